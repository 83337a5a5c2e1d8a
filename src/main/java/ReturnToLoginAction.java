/**
 * Shows the default alert, then sends network code 2.
 */
final class ReturnToLoginAction implements EventHandler {

	ReturnToLoginAction(DeviceInfo device) {
	}
	
	public final void handleEvent(Object event) {
		AlertDialog.showDefault(true);
		NetworkManager.sendCode(2);
	}

}
