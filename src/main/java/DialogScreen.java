/*
 * The SMS registration dialog, opened when the server answers a registration (packet 35) with an
 * SMS that confirms the account. It shows the server's text. "Gửi" sends the SMS body to the number
 * in the background (ClosingAction on success, ExitAction2 on failure); "Nhắn tin" asks the server
 * for the text to send from the phone's own SMS editor (ErrorAction); "Không" closes it
 * (ClearAction).
 */
public final class DialogScreen implements EventHandler {
    private String body;
    private String number;

    DialogScreen(String text, String body, String number) {
        this.body = body;
        this.number = number;
        AlertDialog.showDialog(text, new Command2(1, LocalizedStrings.getLabel(65), new ErrorAction(this)), new Command2(0, LocalizedStrings.getLabel(66), this), new Command2(2, Message.getMessage(300), new ClearAction(this)), true);
    }

    public final void handleEvent(Object event) {
        submit(this);
    }

    static void submit(DialogScreen dialog) {
        ((UiScreen) Display.currentScreen).dismissSheet();
        AlertDialog.showPrompt(Message.getMessage(435), true);
        NetworkManager.sendSms(dialog.body, "sms://" + dialog.number, new ClosingAction(dialog), new ExitAction2(dialog));
    }

    // Closes the dialog without sending.
    static void dismiss(String text) {
        ((UiScreen) Display.currentScreen).dismissSheet();
    }

    static String getBody(DialogScreen dialog) {
        return dialog.body;
    }

    static String getNumber(DialogScreen dialog) {
        return dialog.number;
    }
}
