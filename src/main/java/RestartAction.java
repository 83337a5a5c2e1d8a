/**
 * Calls NetworkManager.logoutIfConnected when the event fires.
 */
final class RestartAction implements EventHandler {
	
    public final void handleEvent(Object eventDetail) {
    	NetworkManager.logoutIfConnected();    	
    }
}
