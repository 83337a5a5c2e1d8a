// Event handler that calls NetworkManager.sendLogout()

final class MenuReloadAction implements EventHandler {

    /**
     * The owner argument is discarded.
     */
    MenuReloadAction(ProtocolFactory owner) {
    }

    /**
     * Any event calls NetworkManager.sendLogout; the object passed in is ignored.
     */
    public final void handleEvent(Object obj) {
        NetworkManager.sendLogout();
    }
}
