// Event handler that calls NetworkManager.sendLogout()

final class MenuReloadAction implements EventHandler {

    /**
     * Any event calls NetworkManager.sendLogout; the object passed in is ignored.
     */
    public final void handleEvent(Object obj) {
        NetworkManager.sendLogout();
    }
}
