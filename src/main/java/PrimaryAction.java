/**
 * Shows message 350 in an alert whenever it handles an event.
 */
final class PrimaryAction implements EventHandler {
   PrimaryAction(DeviceInfo owner) {
   }

   public final void handleEvent(Object event) {
      AlertDialog.showAlert(Message.getMessage(350), true);
   }
}
