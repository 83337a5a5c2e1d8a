// Listener of a socket: each packet read, and three connection events

public interface NetworkListener {

    /**
     * Implementations receive a Packet here; onConnected, onConnectionLost and onConnectFailed take no arguments.
     */
    void handle(Packet packet);

    void onConnected();

    void onConnectionLost();

    void onConnectFailed();
}
