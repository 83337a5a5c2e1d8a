/**
 * Asks the owning login screen to rebuild its server list.
 */
final class RefreshAction implements EventHandler {
    private final LoginScreen owner;

    RefreshAction(LoginScreen loginScreen) {
        owner = loginScreen;
    }

    public final void handleEvent(Object eventDetail) {
        owner.buildServerList();
    }
}
