// Event handler that displays a text message in an alert dialog

final class StringActionHandler implements EventHandler {

    /** The text message to display. */
    private final String message;

    /**
     * The owner is not kept; only the message is stored.
     */
    StringActionHandler(ProtocolFactory owner, String message) {
        this.message = message;
    }

    public final void handleEvent(Object obj) {
        String message;
        // Shows the stored message through AlertDialog.showText with false, ignoring the event
        // object.
        AlertDialog.showText(message = this.message, false);
    }
}
