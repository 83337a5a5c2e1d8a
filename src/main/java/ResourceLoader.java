/**
 * ResourceLoader - Background loading worker.
 * Loads the startup resources and advances the splash screen's progress.
 */
final class ResourceLoader implements Runnable {

    /**
     * Splash screen whose stage counter run advances, and which run marks as loaded at the end.
     */
    private final SplashScreen splash;

    ResourceLoader(SplashScreen splash) {
        this.splash = splash;
    }

    public final void run() {
        // Steps run in order on the calling thread and raise the stage ten times in all.
        // AppContext.init runs twice, with two stage steps between the calls.
        try {
            AppContext.init();
            splash.stage++;
            splash.stage++;
            AppContext.init();
            splash.stage++;

            ResourceLoader2.loadImage(5);
            ResourceLoader2.loadImage(6);
            AppContext.checkBoxImage = ResourceLoader2.loadImage(0);
            AppContext.spinner = new Sprite2(ResourceLoader2.loadImage(7), 6);
            FarmScreen.loadResources();
            splash.stage++;
            splash.stage++;

            FarmScreen2 farm = FarmScreen2.getInstance();
            splash.stage++;
            splash.stage++;

            farm.createCommands();
            splash.stage++;
            splash.stage++;
            splash.stage++;

            // Reached only when every step before it succeeded.
            SplashScreen.setLoaded(splash, true);

        } catch (Exception e) {
            // Any exception ends loading: the stack trace is printed and the splash is not marked
            // loaded.
            e.printStackTrace();
        }
    }
}
