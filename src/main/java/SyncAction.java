/**
 * Shows a registration prompt on each event. It sends the stored name and password only if more
 * than 2 seconds have passed since the last send, then records the new send time.
 */
final class SyncAction implements EventHandler {
    private final LoginScreen owner;

    SyncAction(LoginScreen loginScreen) {
        owner = loginScreen;
    }

    public final void handleEvent(Object eventDetail) {                         
        AlertDialog.showPrompt(Message.getMessage(386), true);
        if (System.currentTimeMillis() - this.owner.lastRegisterTime > 2000L) {        	
            NetworkManager.sendRegister(LoginScreen.userName, LoginScreen.password);
            this.owner.lastRegisterTime = System.currentTimeMillis();
        }
    }
}
