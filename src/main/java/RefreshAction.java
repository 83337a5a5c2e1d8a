final class RefreshAction implements EventHandler {
    private final LoginScreen owner;

    RefreshAction(LoginScreen loginScreen2) {
        owner = loginScreen2;
    }

    public final void handleEvent(Object eventDetail) {
        owner.buildServerList();
    }
}
