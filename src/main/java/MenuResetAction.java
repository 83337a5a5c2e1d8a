// Event handler that calls NetworkManager.sendLogout()

final class MenuResetAction implements EventHandler {

    /**
     * The owner argument is not stored.
     */
    MenuResetAction(ProtocolFactory owner) {
    }

    /**
     * Every event sends a logout through NetworkManager; the event object is unused.
     */
    public final void handleEvent(Object obj) {
        NetworkManager.sendLogout();
    }
}
