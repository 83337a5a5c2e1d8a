import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ServerMessages {
   public Image image;

   public ServerMessages(Image image) {
      this.image = image;
   }

   public ServerMessages() {
   }

   public static void sendKeyEvent(int type, byte group, byte code) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(18);
         packet.dataStream().writeByte(code);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendHandshake() {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(1);
         packet.dataStream().writeByte(88);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendPosition(byte kind, int value, int unused) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(5);
         packet.dataStream().writeByte(1);
         packet.dataStream().writeByte(kind);
         packet.dataStream().writeInt(value);
         packet.dataStream().writeInt(11);
      } catch (IOException e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendIntVector(Vector values) {
      if(values == null) {
         AlertDialog.closeDialog();
      } else {
         Packet packet = new Packet(108);

         try {
            packet.dataStream().writeByte(5);
            packet.dataStream().writeByte(7);
            int size = values.size();
            packet.dataStream().writeInt(size);
            int i = size;

            while(--i >= 0) {
               packet.dataStream().writeInt(((Integer)values.elementAt(i)).intValue());
            }
         } catch (IOException e) {
            ;
         }

         Network.connection.send(packet);
         packet.release();
      }
   }

   public static void sendIntAndString(int value, String text) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(5);
         packet.dataStream().writeByte(2);
         packet.dataStream().writeInt(value);
         packet.dataStream().writeUTF(text);
      } catch (IOException e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendStringPair(String first, String second) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(5);
         packet.dataStream().writeByte(5);
         packet.dataStream().writeUTF(first);
         packet.dataStream().writeUTF(second);
      } catch (IOException e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendText(String text) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(8);
         packet.dataStream().writeByte(9);
         packet.dataStream().writeUTF(text);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
   }

   public static void sendIntByte(int value, byte flag) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(8);
         packet.dataStream().writeByte(7);
         packet.dataStream().writeInt(value);
         packet.dataStream().writeByte(flag);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
   }

   public static void sendValue(int value) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(10);
      packet.writeInt(value);
      Network.connection.send(packet);
      packet.release();
   }

   public static void sendKeyAlpha() {
      sendKeyEvent(108, (byte)18, (byte)120);
   }

   public static void sendKeyBeta() {
      sendKeyEvent(108, (byte)18, (byte)92);
   }

   public static void sendIntPair(int first, int second) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(18);
         packet.dataStream().writeByte(93);
         packet.dataStream().writeInt(first);
         packet.dataStream().writeInt(second);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendName(String name) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(6);
         packet.dataStream().writeByte(12);
         packet.dataStream().writeUTF(name);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendByte(byte value) {
      Packet packet = new Packet(108);

      try {
         packet.writeByte(8);
         packet.writeByte(1);
         packet.writeByte(value);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendCreatureList(Vector items) {
      if(items != null && !items.isEmpty()) {
         Packet packet = new Packet(108);

         try {
            packet.writeByte(9);
            packet.writeByte(26);
            packet.writeInt(items.size());
            int i = items.size();

            while(--i >= 0) {
               GameItem item = (GameItem)items.elementAt(i);
               packet.writeUtf(item.itemKey);
               packet.writeInt(item.wins);
            }
         } catch (Exception e) {
            ;
         }

         Network.connection.send(packet);
         packet.release();
      }
   }

   public static void sendIntText(int value, String text) {
      Packet packet = new Packet(108);

      try {
         packet.writeByte(9);
         packet.writeByte(27);
         packet.writeInt(value);
         packet.writeString(text);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendTwoStrings(String first, String second) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(9);
         packet.dataStream().writeByte(30);
         packet.dataStream().writeUTF(first);
         packet.dataStream().writeUTF(second);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   /** Declines the friend request of the given sender (108 9/32; accepting is 9/31). */
   public static void sendDeclineKey(String key) {
      Packet packet = new Packet(108);
      packet.writeByte2(9);
      packet.writeByte2(32);
      packet.writeUtf(key);
      Network.connection.send(packet);
      packet.close();
   }

   public static void sendString(String text) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(9);
         packet.dataStream().writeByte(31);
         packet.dataStream().writeUTF(text);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendIntAndByte(int value, byte flag) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(2);
      packet.writeInt(value);
      packet.writeByte(flag);
      Network.connection.send(packet);
      packet.release();
   }

   public static void sendCommandThree() {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(3);
      Network.connection.send(packet);
      packet.release();
   }

   public static void sendStringArray(String[] texts) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(4);
      int length = texts.length;
      packet.writeInt(length);

      for(int i = 0; i < length; ++i) {
         packet.writeString(texts[i]);
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendIntCommand(int value) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(5);
      packet.writeInt(value);
      Network.connection.send(packet);
      packet.release();
   }

   public static void sendMove(int first, int second, int unused) {
      if(second < 0) {
         return;
      }

      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(1);
      packet.writeInt(first);
      packet.writeInt(second);
      packet.writeInt(21);
      Network.connection.send(packet);
      packet.release();
   }

   public static void sendCommandFour(int value) {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(4);
      packet.writeInt(value);
      Network.connection.send(packet);
      packet.release();
   }

   public static void sendCommandFive(int value) {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(5);
      packet.writeInt(value);
      Network.connection.send(packet);
      packet.release();
   }

   public static void sendItemUpdates(FriendEntry[] entries) {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(15);

      for(int i = 0; i < entries.length; ++i) {
         packet.writeInt(entries[i].id);
         packet.writeString(entries[i].name);
         packet.writeString(entries[i].imageKey);
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendItemRemovals(FriendEntry[] entries) {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(16);
      packet.writeInt(entries.length);

      for(int i = 0; i < entries.length; ++i) {
         packet.writeInt(entries[i].id);
      }

      Network.connection.send(packet);
      packet.release();
   }

   public static void sendCommandFourteen() {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(14);
      Network.connection.send(packet);
      packet.release();
   }

   public static void sendLevel(int level) {
      Packet packet = new Packet(108);

      try {
         packet.dataStream().writeByte(11);
         packet.dataStream().writeByte(1);
         packet.dataStream().writeInt(level);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.release();
   }
}
