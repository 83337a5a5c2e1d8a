/**
 * Shows the default alert, then builds packet 108 holding the bytes 9 and 24, the build number,
 * the server info id and the owner's slot. It sends the packet over the shared connection and then
 * closes the packet.
 */
final class SyncHandler implements EventHandler {
    private final RequestSender owner;

    SyncHandler(final RequestSender owner) {
        this.owner = owner;
    }

    public final void handleEvent(final Object event) {
        AlertDialog.showDefault(true);

        int buildNumber = AppConfig.currentRoomId;
        int infoId = AppConfig.player.id;
        final int slot = RequestSender.getSlot(this.owner);

        final Packet packet = new Packet(108);
        try {
            packet.getOutput().writeByte(9);
            packet.getOutput().writeByte(24);
            packet.getOutput().writeInt(buildNumber);
            packet.getOutput().writeInt(infoId);
            packet.getOutput().writeInt(slot);
        }
        catch(Exception ex) {
        }

        Network.connection.send(packet);
        packet.close();
    }
}
