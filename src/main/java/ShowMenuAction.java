// Action that opens the menu screen

final class ShowMenuAction implements EventHandler {

    /**
     * Ignores the event object; each call builds a fresh MenuScreen2 and shows it with true.
     */
    public final void handleEvent(Object obj) {
        new MenuScreen2().show(true);
    }
}
