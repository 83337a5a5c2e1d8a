/**
 * Sends packet 108 with bytes 4 and 1 on the shared connection, closes it, then shows the default
 * alert.
 */
final class DisconnectHandler implements EventHandler {
  public void handleEvent(Object event) {
    Packet packet = new Packet(108);
    try {
      packet.getOutput().writeByte(4);
      packet.getOutput().writeByte(1);
    } catch (Exception exception) {

    }
    Network.connection.send(packet);
    packet.close();
    AlertDialog.showDefault(true);
  }
}
