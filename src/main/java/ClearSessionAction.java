/**
 * Sends -5 through PacketSender.sendCommand9_17, then calls AlertDialog.showDefault(true).
 */
final class ClearSessionAction implements EventHandler {
    public final void handleEvent(Object eventData) {
        PacketSender.sendCommand9_17(-5);
        AlertDialog.showDefault(true);
    }
}
