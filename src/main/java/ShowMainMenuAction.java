/**
 * Requests shop items with byte 5, then calls AlertDialog.showDefault(true).
 */
final class ShowMainMenuAction implements EventHandler {
    public final void handleEvent(Object eventData) {
        ServerMessages.requestShopItems((byte) 5);
        AlertDialog.showDefault(true);
    }
}
