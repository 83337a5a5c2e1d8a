// Event handler: shows a prompt and sends packet 122 {2, 8} through FriendMenu.sendDecline.
final class ShowSupportMessageAction implements EventHandler {

   public final void handleEvent(Object eventData) {
      String label = Message.getMessage(552);
      AlertDialog.showPrompt(label, true);
      FriendMenu.sendDecline();
   }
}
