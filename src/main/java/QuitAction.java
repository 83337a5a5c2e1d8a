/**
 * On any event, shows the default alert and calls requestShopItems(4).
 */
final class QuitAction
implements EventHandler {
    @Override
    public final void handleEvent(Object object) {
        AlertDialog.showDefault(true);
        ServerMessages.requestShopItems((byte)4);
    }
}
