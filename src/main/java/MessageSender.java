/**
 * Holds a position and a size, and provides static senders that each build a packet of type 122:
 * two sub-command bytes followed by int or boolean arguments. Each sender then sends the packet on
 * Network.connection and closes it. A write exception is caught and ignored, and the send and
 * close still run.
 */
public class MessageSender {
  public int x;
  public int y;
  public Point size;
  
  public MessageSender(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.size = new Point(w, h);
  }
  
  public MessageSender() {}
  
  
  /** 122 1/2: answers a yes/no prompt. */
  public static void sendAnswer(int promptId, boolean accept) {
    Packet pkt = new Packet(122);
    try {
      pkt.getOutput().writeByte(1);
      pkt.getOutput().writeByte(2);
      pkt.getOutput().writeInt(promptId);
      pkt.getOutput().writeBoolean(accept);
    } catch (Exception e) {}
    Network.connection.send(pkt);
    pkt.close();
  }
  
  /**
   * Sub-command 2/3 carries a single entity id.
   */
  public static void sendId(int entityId) {
    Packet pkt = new Packet(122);
    try {
      pkt.getOutput().writeByte(2);
      pkt.getOutput().writeByte(3);
      pkt.getOutput().writeInt(entityId);
    } catch (Exception e) {}
    Network.connection.send(pkt);
    pkt.close();
  }
  
  /** 122 2/6: votes for a choice. */
  public static void sendVote(int targetId, int choiceId) {
    Packet pkt = new Packet(122);
    try {
      pkt.getOutput().writeByte(2);
      pkt.getOutput().writeByte(6);
      pkt.getOutput().writeInt(targetId);
      pkt.getOutput().writeInt(choiceId);
    } catch (Exception e) {}
    Network.connection.send(pkt);
    pkt.close();
  }
  
}
