// Event handler that calls NetworkManager.sendLogout()

final class MenuResetAction implements EventHandler {

    /**
     * Every event sends a logout through NetworkManager; the event object is unused.
     */
    public final void handleEvent(Object obj) {
        NetworkManager.sendLogout();
    }
}
