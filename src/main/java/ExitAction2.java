/**
 * Закрывает текущий диалог и показывает сообщение
 *  
 */
final class ExitAction2 implements ActionHandler {

    ExitAction2(DialogScreen pi){
    }

    /**
     * The active screen must be a GameScreen; its sheet is closed first, then message 46 is shown
     * as plain text.
     */
    public final void handleEvent(Object target) {
        ((GameScreen) MainCanvas.getActiveScreen()).dismissSheet();
        String msg = MessageStrings.get(46);
        MessageSheet.showText(msg, false);
    }

}
