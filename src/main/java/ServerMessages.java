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
         packet.getOutput().writeByte(18);
         packet.getOutput().writeByte(code);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void requestPlayerStats() {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(1);
         packet.getOutput().writeByte(88);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void requestMessages(byte kind, int value, int unused) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(5);
         packet.getOutput().writeByte(1);
         packet.getOutput().writeByte(kind);
         packet.getOutput().writeInt(value);
         packet.getOutput().writeInt(11);
      } catch (IOException e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void deleteMessages(Vector values) {
      if(values == null) {
         AlertDialog.closeDialog();
      } else {
         Packet packet = new Packet(108);

         try {
            packet.getOutput().writeByte(5);
            packet.getOutput().writeByte(7);
            int size = values.size();
            packet.getOutput().writeInt(size);
            int i = size;

            while(--i >= 0) {
               packet.getOutput().writeInt(((Integer)values.elementAt(i)).intValue());
            }
         } catch (IOException e) {
            ;
         }

         Network.connection.send(packet);
         packet.close();
      }
   }

   public static void sendMailToId(int value, String text) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(5);
         packet.getOutput().writeByte(2);
         packet.getOutput().writeInt(value);
         packet.getOutput().writeUTF(text);
      } catch (IOException e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void sendMail(String first, String second) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(5);
         packet.getOutput().writeByte(5);
         packet.getOutput().writeUTF(first);
         packet.getOutput().writeUTF(second);
      } catch (IOException e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void sendText(String text) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(8);
         packet.getOutput().writeByte(9);
         packet.getOutput().writeUTF(text);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
   }

   public static void sendIntByte(int value, byte flag) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(8);
         packet.getOutput().writeByte(7);
         packet.getOutput().writeInt(value);
         packet.getOutput().writeByte(flag);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
   }

   public static void requestPlayerInfo(int value) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(10);
      packet.writeInt(value);
      Network.connection.send(packet);
      packet.close();
   }

   public static void requestCropStorage() {
      sendKeyEvent(108, (byte)18, (byte)120);
   }

   public static void sendKeyBeta() {
      sendKeyEvent(108, (byte)18, (byte)92);
   }

   public static void sellCrop(int first, int second) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(18);
         packet.getOutput().writeByte(93);
         packet.getOutput().writeInt(first);
         packet.getOutput().writeInt(second);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void addFriend(String name) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(6);
         packet.getOutput().writeByte(12);
         packet.getOutput().writeUTF(name);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void requestShopItems(byte value) {
      Packet packet = new Packet(108);

      try {
         packet.writeByte(8);
         packet.writeByte(1);
         packet.writeByte(value);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void sendGifts(Vector items) {
      if(items != null && !items.isEmpty()) {
         Packet packet = new Packet(108);

         try {
            packet.writeByte(9);
            packet.writeByte(26);
            packet.writeInt(items.size());
            int i = items.size();

            while(--i >= 0) {
               GameItem item = (GameItem)items.elementAt(i);
               packet.writeUTF(item.itemKey);
               packet.writeInt(item.wins);
            }
         } catch (Exception e) {
            ;
         }

         Network.connection.send(packet);
         packet.close();
      }
   }

   public static void sendIntText(int value, String text) {
      Packet packet = new Packet(108);

      try {
         packet.writeByte(9);
         packet.writeByte(27);
         packet.writeInt(value);
         packet.writeUTF(text);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void sendChat(String first, String second) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(9);
         packet.getOutput().writeByte(30);
         packet.getOutput().writeUTF(first);
         packet.getOutput().writeUTF(second);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** Declines the friend request of the given sender (108 9/32; accepting is 9/31). */
   public static void declineFriendRequest(String key) {
      Packet packet = new Packet(108);
      packet.writeByte(9);
      packet.writeByte(32);
      packet.writeUTF(key);
      Network.connection.send(packet);
      packet.close();
   }

   public static void acceptFriendRequest(String text) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(9);
         packet.getOutput().writeByte(31);
         packet.getOutput().writeUTF(text);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void buyItem(int value, byte flag) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(2);
      packet.writeInt(value);
      packet.writeByte(flag);
      Network.connection.send(packet);
      packet.close();
   }

   public static void requestInventory() {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(3);
      Network.connection.send(packet);
      packet.close();
   }

   public static void sendStringArray(String[] texts) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(4);
      int length = texts.length;
      packet.writeInt(length);

      for(int i = 0; i < length; ++i) {
         packet.writeUTF(texts[i]);
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void requestPlayerItems(int value) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(5);
      packet.writeInt(value);
      Network.connection.send(packet);
      packet.close();
   }

   public static void requestFriendList(int first, int second, int unused) {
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
      packet.close();
   }

   public static void sendCommandFour(int value) {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(4);
      packet.writeInt(value);
      Network.connection.send(packet);
      packet.close();
   }

   public static void sendCommandFive(int value) {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(5);
      packet.writeInt(value);
      Network.connection.send(packet);
      packet.close();
   }

   public static void saveBestFriends(FriendEntry[] entries) {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(15);

      for(int i = 0; i < entries.length; ++i) {
         packet.writeInt(entries[i].id);
         packet.writeUTF(entries[i].name);
         packet.writeUTF(entries[i].imageKey);
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void removeBestFriends(FriendEntry[] entries) {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(16);
      packet.writeInt(entries.length);

      for(int i = 0; i < entries.length; ++i) {
         packet.writeInt(entries[i].id);
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void sendCommandFourteen() {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(14);
      Network.connection.send(packet);
      packet.close();
   }

   public static void placeBet(int level) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(11);
         packet.getOutput().writeByte(1);
         packet.getOutput().writeInt(level);
      } catch (Exception e) {
         ;
      }

      Network.connection.send(packet);
      packet.close();
   }
}
