final class ConnectAction
implements EventHandler {
    public final void handleEvent(Object object) {
        object = new ConnectRequest((byte)28, (byte)1, (byte)2);
        ((ConnectRequest)object).open(1, true);
    }
}
