// Event handler with no behavior

final class NoOpAction implements EventHandler {

    /**
     * The owner argument is ignored, and handleEvent has an empty body.
     */
    NoOpAction(ProtocolFactory owner) {
    }

    /** Does nothing when triggered. */
    public final void handleEvent(Object obj) {
    }
}
