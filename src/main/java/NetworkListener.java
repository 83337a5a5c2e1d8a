// Listener with a handler setter and three lifecycle callbacks

public interface NetworkListener {

    /**
     * Implementations receive a Packet here; wakeWaiters, hide and onDisconnect take no arguments.
     */
    void handle(Packet packet);

    void wakeWaiters();

    void hide();

    void onDisconnect();
}
