/**
 * Closes the current dialog and shows a message
 *  
 */
final class ExitAction2 implements EventHandler {

    ExitAction2(DialogScreen dialog){
    }

    /**
     * The active screen must be a UiScreen; its sheet is closed first, then message 46 is shown
     * as plain text.
     */
    public final void handleEvent(Object target) {
        ((UiScreen) Display.currentScreen).dismissSheet();
        String msg = Message.getMessage(46);
        AlertDialog.showText(msg, false);
    }

}
