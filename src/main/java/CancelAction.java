/**
 * Sends -2 through PacketSender.sendCommand9_17, then calls AlertDialog.showDefault(true).
 */
final class CancelAction implements EventHandler {
    public final void handleEvent(Object eventData) {
        PacketSender.sendCommand9_17(-2);
        AlertDialog.showDefault(true);
    }
}
