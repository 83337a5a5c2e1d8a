/**
 * On any event, builds ConnectRequest(28, 1, 2) and calls slide(1, true).
 */
final class ConnectAction
implements EventHandler {
    public final void handleEvent(Object event) {
        new ConnectRequest((byte)28, (byte)1, (byte)2).slide(1, true);
    }
}
