/**
 * Закрывает текущий диалог, показывает сообщение и отправляет пару значений
 *  
 */
final class ClosingAction implements ActionHandler {

    /**
     * Dialog whose two values are sent when the action fires.
     */
    private final DialogScreen owner;
    
    ClosingAction(DialogScreen pi){
        owner = pi;
    }

    public final void handleEvent(Object target) {
        ((GameScreen) MainCanvas.getActiveScreen()).dismissSheet();
        String msg = MessageStrings.get(387);
        MessageSheet.showText(msg, false);
        // The pair is read from the owner only after the sheet is closed and message 387 is shown,
        // and is sent first value then second.
        RequestSender.sendStringPair(DialogScreen.getFirstValue(owner), DialogScreen.getSecondValue(owner));
    }

}
