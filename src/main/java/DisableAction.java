/**
 * Выключает настройку с заданным кодом
 *  
 */

final class DisableAction implements ActionHandler {

    private final int code;
    
    DisableAction(int type){
        code = type;
    }

    public final void handleEvent(Object target) {
		// Mirrors EnableAction with the flag off; the sheet is closed only after sending.
		OptionRequests.sendFlagged(code, false);
		((GameScreen) MainCanvas.activeScreen).dismissSheet();
    }

}
