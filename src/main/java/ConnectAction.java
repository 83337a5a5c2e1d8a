final class ConnectAction
implements EventHandler {
    public final void handleEvent(Object event) {
        event = new ConnectRequest((byte)28, (byte)1, (byte)2);
        ((ConnectRequest)event).open(1, true);
    }
}
