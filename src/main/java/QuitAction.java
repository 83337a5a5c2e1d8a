final class QuitAction
implements EventHandler {
    @Override
    public final void handleEvent(Object object) {
        AlertDialog.showLoading(true);
        ServerMessages.sendByte((byte)4);
    }
}
