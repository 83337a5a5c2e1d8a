final class QuitAction
implements EventHandler {
    QuitAction() {
    }

    @Override
    public final void handleEvent(Object object) {
        AlertDialog.showLoading(true);
        ServerMessages.sendByte((byte)4);
    }
}
