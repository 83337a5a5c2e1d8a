final class DeferredStarter implements Runnable {
    DeferredStarter(ScreenController controller) {
    }

    public final void run() {
        NetworkManager.startFetch(new ReturnToScreenListener(this), null);
    }
}
