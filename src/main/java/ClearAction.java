/**
 * Passes the screen an empty value
 * 
 */
final class ClearAction implements EventHandler {

    ClearAction(DialogScreen dialog){
    }

    public final void handleEvent(Object target) {
        // Closes the dialog; the text is not used.
        DialogScreen.dismiss((String) null);
    }

}
