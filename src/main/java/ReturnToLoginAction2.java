/**
 * Sends -4 through PacketSender.sendCommand9_17, then calls AlertDialog.showDefault(true).
 */
final class ReturnToLoginAction2 implements EventHandler {
    public final void handleEvent(Object eventData) {
        PacketSender.sendCommand9_17(-4);
        AlertDialog.showDefault(true);
    }
}
