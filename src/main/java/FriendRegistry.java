/**
 * Holds one shared socket connection to a fixed host and port. connect creates it only if none
 * exists, makes the dispatcher its listener, adds a ping receiver and a sender, then connects.
 * disconnect closes it, detaches the listener and clears the dispatcher's callbacks.
 */
public final class FriendRegistry {
    public static String HOST = "203.0.113.18";
    public static int PORT = 19123;
    public static SocketClient connection;

    public static void connect() {
        if (connection != null) {
            return;
        }
        connection = new SocketClient();
        connection.listener = MessageDispatcher.getInstance();
        connection.setReceiver(new PingHandler(connection));
        connection.setSender(new MessageSender2(connection));
        connection.connect(HOST, PORT);
        MessageDispatcher.getInstance().waitBriefly();
    }
    
    public static void disconnect() {
        if (connection != null) {
            connection.close();
            connection.listener = null;
            connection = null;
            MessageDispatcher.getInstance().clearCallbacks();
        }
    }
}
