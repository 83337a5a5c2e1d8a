// Passes the event object on to FarmScene

final class DispatchAction implements EventHandler {

    /**
     * Hands the event object to FarmScene.onImageLoaded unchanged, without checking its type.
     */
    public final void handleEvent(Object event) {
        FarmScene.onImageLoaded(event);
    }
}
