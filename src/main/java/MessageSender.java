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
  
  
  public static void sendAnswer(int id, boolean flag) {
    Packet pkt = new Packet(122);
    try {
      pkt.getOutput().writeByte(1);
      pkt.getOutput().writeByte(2);
      pkt.getOutput().writeInt(id);
      pkt.getOutput().writeBoolean(flag);
    } catch (Exception e) {}
    Network.connection.send(pkt);
    pkt.close();
  }
  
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
  
  public static void sendVote(int first, int second) {
    Packet pkt = new Packet(122);
    try {
      pkt.getOutput().writeByte(2);
      pkt.getOutput().writeByte(6);
      pkt.getOutput().writeInt(first);
      pkt.getOutput().writeInt(second);
    } catch (Exception e) {}
    Network.connection.send(pkt);
    pkt.close();
  }
  
}
