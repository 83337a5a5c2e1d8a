import java.util.Vector;

/**
* Shows the messages of a finished search in the screen and clears the pending search.
*/
final class ResultListHandler implements EventHandler {
 ResultListHandler(MessageScreen screen) {
     this.screen = screen;
 }

 @Override
 public final void handleEvent(Object event) {
     AlertDialog.closeDialog();
     byte folder = MessageScreen.folderOf(this.screen);
     if (MessageScreen.pageCounts[folder] < 0) //neu tin nhắn đang phân trang -> set = 0
     {
    	 MessageScreen.pageCounts[folder] = 0;
     }
     
     Vector results = (Vector)event;
     if (!results.isEmpty()) { //nếu kết quả trả về có tin nhắn
         MessageScreen.clearFolder(this.screen); //xóa hộp tin nhắn bên client
         this.screen.showMessages(results, this.screen.title);
     }

     ListenerHolder.listener = null;
 }

 private final MessageScreen screen;
}
