final class ShowMainMenuAction implements EventHandler {
    public final void handleEvent(Object eventData) {
        ServerMessages.sendByte((byte) 5);
        AlertDialog.showDefault(true);
    }
}
