/*
 * Closes the alert dialog, lowers the page count of the owning screen's folder by one when that
 * folder index is non-negative, and redisplays the event's message vector under the screen's
 * title.
 */
import java.util.Vector;

final class DecrementAction
    implements EventHandler
{

    DecrementAction(MessageScreen owner)
    {
        this.owner = owner;
    }
    public final void handleEvent(Object messages)
    {
        AlertDialog.closeDialog();
        byte folder = MessageScreen.folderOf(owner);
        if(folder >= 0)
        {
            MessageScreen.pageCounts[folder]--;
            owner.showMessages((Vector)messages, owner.title);
        }
        ListenerHolder.listener = null;
    }
    private final MessageScreen owner;
}
