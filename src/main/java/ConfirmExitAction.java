/**
 * Sends -3 through PacketSender.sendCommand9_17, then calls AlertDialog.showDefault(true).
 */
final class ConfirmExitAction implements EventHandler {
    public final void handleEvent(Object eventData) {
        PacketSender.sendCommand9_17(-3);
        AlertDialog.showDefault(true);
    }
}
