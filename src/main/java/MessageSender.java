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
  
  
  public static void sendFlagged(int id, boolean flag) {
    Packet pkt = new Packet(122);
    try {
      pkt.openStream().writeByte(1);
      pkt.openStream().writeByte(2);
      pkt.openStream().writeInt(id);
      pkt.openStream().writeBoolean(flag);
    } catch (Exception e) {}
    Network.connection.send(pkt);
    pkt.finish();
  }
  
  public static void sendId(int entityId) {
    Packet pkt = new Packet(122);
    try {
      pkt.openStream().writeByte(2);
      pkt.openStream().writeByte(3);
      pkt.openStream().writeInt(entityId);
    } catch (Exception e) {}
    Network.connection.send(pkt);
    pkt.finish();
  }
  
  public static void sendIdPair(int first, int second) {
    Packet pkt = new Packet(122);
    try {
      pkt.openStream().writeByte(2);
      pkt.openStream().writeByte(6);
      pkt.openStream().writeInt(first);
      pkt.openStream().writeInt(second);
    } catch (Exception e) {}
    Network.connection.send(pkt);
    pkt.finish();
  }
  
}
