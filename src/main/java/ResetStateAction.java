final class ResetStateAction implements EventHandler {
    public final void handleEvent(Object eventData) {
        AlertDialog.showDefault(true);
        AppConfig.zoneType = 32;
        PacketSender.enterRoom(-4);
    }
}
