/**
 * Shows a prompt, requests the server list again and re-enables the login screen.
 */
final class ResetAction implements EventHandler {
	
    public final void handleEvent(Object eventDetail) {
        AlertDialog.showPrompt(Message.getMessage(552), true);
        NetworkManager.requestServerList();
        LoginScreen.enabled = true;
    }
}
