/**
 * Shows message 291 in an alert whenever it handles an event.
 */
final class SecondaryAction implements EventHandler {
   SecondaryAction(DeviceInfo owner) {
   }

   public final void handleEvent(Object event) {
      AlertDialog.showAlert(Message.getMessage(291), true);
   }
}
