/*
 * Runs the action of a command that arrives as an event. handleEvent takes the Command2 from slot
 * 0 of an Object array and branches on its id: it starts DeferredStarter, opens a URL, or clears
 * sheets before a null platform request. Any other id is ignored.
 */
import javax.microedition.io.ConnectionNotFoundException;

/**
 * Handles a command received as event.
 */
public final class EventHandler2 implements EventHandler
{

    public final void showConnectionError()
    {
        // Shows message 82 with a "Yes" command (message 580) of id 1, handled by this instance.
        // Id 1 is the id handleEvent answers by starting DeferredStarter.
        AlertDialog.showDialog(Message.getMessage(82),
                        new Command2(1, Message.getMessage(580), this), null, Command2.CANCEL, true);
    }

    /**
     * Handles a command that has been sent through the event queue.
     *
     * @param event
     *            a command/button as event.
     */
    public final void handleEvent(Object event)
    {
        // The event must be an Object array with a Command2 first; any other shape throws a cast
        // exception here.
        Command2 command = (Command2)((Object[])event)[0];
        switch (command.id)
        {
            case 1:
                AlertDialog.showDefault(true);

                (new Thread(new DeferredStarter())).start();
                return;
            case 2:
            	// command.data must hold the URL string; if the platform cannot open it, the
            	// exception is swallowed.
            	String url = (String) command.data;
            	try {

                    Display.app.midlet.platformRequest(url);
                } catch (ConnectionNotFoundException e) {}
                return;
            case 48:
                try 
                {
                    Display.currentScreen.clearSheets();
                    
                    Display.app.midlet.platformRequest((String)null);
                }
                catch (ConnectionNotFoundException e)
                {
                }
                return;

            default:
                return;
        }
    }
}
