/**
 * Passes the screen an empty value
 * 
 */
final class ClearAction implements EventHandler {

    ClearAction(DialogScreen dialog){
    }

    public final void handleEvent(Object target) {
        // The cast selects the String overload of submit for a null argument.
        DialogScreen.submit((String) null);
    }

}
