// Event handler: shows a prompt and notifies the friend menu.
final class ShowSupportMessageAction implements EventHandler {

   public final void handleEvent(Object eventData) {
      String label = Message.getMessage(552);
      AlertDialog.showPrompt(label, true);
      FriendMenu.sendDecline();
   }
}
