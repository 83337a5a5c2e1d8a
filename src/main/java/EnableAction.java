/**
 * Включает настройку с заданным кодом
 *  
 */
final class EnableAction implements ActionHandler {

    private final int code;
    
    EnableAction(int type){
        code = type;
    }

    public final void handleEvent(Object target) {
        // Sends the stored setting code with the flag on, then closes the sheet; activeScreen must
        // be a GameScreen.
        OptionRequests.sendFlagged(code, true);
        ((GameScreen) MainCanvas.activeScreen).dismissSheet();
    }

}
