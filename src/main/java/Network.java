/**
 * Holds the shared static socket connection that packet senders use.
 */
public final class Network {
  public static SocketClient connection;
}
