/**
 * Closes the current dialog, shows a message and sends a pair of values
 *  
 */
final class ClosingAction implements EventHandler {

    /**
     * Dialog whose two values are sent when the action fires.
     */
    private final DialogScreen owner;
    
    ClosingAction(DialogScreen dialog){
        owner = dialog;
    }

    public final void handleEvent(Object target) {
        ((UiScreen) Display.currentScreen).dismissSheet();
        String msg = Message.getMessage(387);
        AlertDialog.showText(msg, false);
        // The pair is read from the owner only after the sheet is closed and message 387 is shown,
        // and is sent first value then second.
        NetworkManager.sendStringPair(DialogScreen.getBody(owner), DialogScreen.getNumber(owner));
    }

}
