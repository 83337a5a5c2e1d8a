final class RestartAction implements EventHandler {
	
    RestartAction(LoginScreen loginScreen) {
    }

    public final void handleEvent(Object eventDetail) {
    	NetworkManager.logoutIfConnected();    	
    }
}
