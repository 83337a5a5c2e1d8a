/**
 * Sends online status 1 to the server when the event fires.
 */
final class ExitAction implements EventHandler {
	
    ExitAction(LoginScreen loginScreen) {    	
    }

    public final void handleEvent(Object eventDetail) {
        NetworkManager.sendOnlineStatus(1);
        
    }
}
