/*
 * Fills a dialog's list when a two-element event's Integer id equals the one given at
 * construction: the items are replaced, sorted, then completed with defaults for the current list.
 * Any other event is ignored.
 */
import java.util.Vector;

final class ListUpdateListener implements EventHandler {
    private final MessageDialog2 screen;
    private final int listId;

    ListUpdateListener(MessageDialog2 screen, int loadId) {
        this.screen = screen;
        this.listId = loadId;
    }
    public final void handleEvent(Object event) {
        Object[] respParams = (Object[])event;
        if (respParams.length != 2) {
            return;
        }
        Integer loadId = (Integer)respParams[0];
        if (loadId.intValue() == listId) {
            screen.setItems((Vector)respParams[1]);
            Creature.sortItems(screen.getItems());
            Creature.addDefaultItems(screen.getItems(), screen.getCurrentList());
        }
    }
}
