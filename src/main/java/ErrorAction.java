/**
 * Shows a message and sends code 1
 *  
 */
final class ErrorAction implements EventHandler {

    ErrorAction(DialogScreen dialog){
    }

    public final void handleEvent(Object target) {
        // Message 363 is shown as a prompt rather than plain text, and code 1 is sent right after.
        String msg = Message.getMessage(363);
        AlertDialog.showPrompt(msg, false);
        NetworkManager.sendCode(1);
    }

}
