/**
 * Shows a waiting prompt, then sends the stored login name, password and client version.
 */
final class ConnectAction2 implements EventHandler {
	
    public final void handleEvent(Object eventDetail) {
        AlertDialog.showPrompt(Message.getMessage(265), true);
        NetworkManager.sendLogin(LoginScreen.userName, LoginScreen.password, DeviceInfo.getClientVersion());
    }
}
