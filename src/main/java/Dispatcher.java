/**
 * Forwards the event object to AppContext.
 */
final class Dispatcher implements EventHandler
{

public final void handleEvent(Object event)
{
    AppContext.post(event);
}
}
