final class DeferredStarter implements Runnable {
    DeferredStarter(EventHandler2 controller) {
    }

    public final void run() {
        NetworkManager.startFetch(new ReturnToScreenListener(this), null);
    }
}
