final class ResetAction implements EventHandler {
	
    ResetAction(LoginScreen loginScreen) {    	
    }

    public final void handleEvent(Object eventDetail) {
        AlertDialog.showPrompt(Message.getMessage(552), true);
        NetworkManager.sendPing();
        LoginScreen.enabled = true;
    }
}
