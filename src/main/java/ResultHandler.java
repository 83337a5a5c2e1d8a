/*
 * When a message Vector arrives, this bumps the current folder's page count, first raising a
 * negative count to zero. It then clears the shared listener and shows the messages under the
 * screen's title.
 */
import java.util.Vector;

final class ResultHandler implements EventHandler
{

    ResultHandler(MessageScreen screen)
    {
        this.screen = screen;
    }

    public final void handleEvent(Object result)
    {
        byte folder = MessageScreen.folderOf(screen);
        if(MessageScreen.pageCounts[folder] < 0)
            MessageScreen.pageCounts[folder] = 0;
        MessageScreen.pageCounts[folder]++;
        ListenerHolder.listener = null;
        screen.showMessages((Vector)result, screen.title);
    }

    private final MessageScreen screen;
}
