/**
 * When run, starts a NetworkManager fetch with a new ReturnToScreenListener and a null second
 * argument.
 */
final class DeferredStarter implements Runnable {
    public final void run() {
        NetworkManager.startFetch(new ReturnToScreenListener(), null);
    }
}
