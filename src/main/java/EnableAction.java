/**
 * Turns on the setting with the given code
 *  
 */
final class EnableAction implements EventHandler {

    private final int code;
    
    EnableAction(int settingCode){
        code = settingCode;
    }

    public final void handleEvent(Object target) {
        // Sends the stored setting code with the flag on, then closes the current screen's sheet.
        MessageSender.sendAnswer(code, true);
        Display.currentScreen.dismissSheet();
    }

}
