/**
 * Turns off the setting with the given code
 *  
 */

final class DisableAction implements EventHandler {

    private final int code;
    
    DisableAction(int settingCode){
        code = settingCode;
    }

    public final void handleEvent(Object target) {
		// Mirrors EnableAction with the flag off; the sheet is closed only after sending.
		MessageSender.sendAnswer(code, false);
		Display.currentScreen.dismissSheet();
    }

}
