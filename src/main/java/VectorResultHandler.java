import java.util.Vector;

/**
 * Shows the received Vector in a new FriendListScreen, slides that screen in, then clears
 * ListenerHolder.listener.
 */
final class VectorResultHandler implements EventHandler {

    public final void handleEvent(Object event) {
        Vector vector = (Vector)event;
        FriendListScreen screen = new FriendListScreen();
        screen.populateList(vector);
        screen.slide(0, true);
        ListenerHolder.listener = null;
    }
}
