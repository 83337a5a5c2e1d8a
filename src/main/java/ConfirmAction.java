/*
 * Closes the alert dialog, marks the owning screen as awaiting a selection, and shows the message
 * vector passed as the event under the given tag.
 */
import java.util.Vector;

final class ConfirmAction
    implements EventHandler
{
    ConfirmAction(MessageScreen owner, String tag)
    {
        this.owner = owner;
        this.tag = tag;
    }
    public final void handleEvent(Object messages)
    {
        AlertDialog.closeDialog();
        byte folder = MessageScreen.folderOf(owner);
        owner.awaitingSelection = true;
        if(folder >= 0)
        {
            // A negative page count is raised to zero, and a count of zero or more is kept.
            if(MessageScreen.pageCounts[folder] < 0)
            {
                MessageScreen.pageCounts[folder] = 0;
            }
            owner.showMessages((Vector)messages, tag);
        }
        ListenerHolder.listener = null;
    }
    private final MessageScreen owner;
    private final String tag;
}
