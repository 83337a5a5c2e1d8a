// Listener with a handler setter and three lifecycle callbacks

public interface NetworkListener {

    /**
     * Implementations receive a Packet here; show, hide and update take no arguments.
     */
    void setHandler(Packet packet);

    void show();

    void hide();

    void update();
}
