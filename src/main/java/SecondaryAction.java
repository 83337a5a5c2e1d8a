final class SecondaryAction implements EventHandler {
   SecondaryAction(DeviceInfo owner) {
   }

   public final void handleEvent(Object event) {
      AlertDialog.show(Message.getMessage(291), true);
   }
}
