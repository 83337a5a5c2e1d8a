/**
 * Closes the active sheet when the Command2 in the first slot of the event array has id -1 or -2.
 * Any other id does nothing.
 */
final class ErrorHandler implements EventHandler {
	
    public final void handleEvent(final Object event) {
        switch(((Command2) ((Object[]) event)[0]).id) {
            case -2:
            case -1: {
                UiScreen.activeSheet.close();
                break;
            }
        }
    }
}
