/*
 * Encodes client requests into packets and sends them over Network.connection. Each static method
 * builds a Packet of type 108, writes a group byte and a command byte that select the request,
 * then the arguments in a fixed order, and passes the packet to Network.connection.send; most then
 * call close(). Some write through getOutput() inside a try that discards write exceptions, so a
 * failed write still sends the bytes already written; others call the packet's own write methods
 * with no try. The Image field and the two constructors are separate from the senders, which are
 * all static.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ServerMessages {
   /**
    * Set only by the one-argument constructor; none of the static senders read it.
    */
   public Image image;

   public ServerMessages(Image image) {
      this.image = image;
   }

   public ServerMessages() {
   }

   /**
    * Writes the fixed group byte 18 and then command; requestCropStorage sends command 120 and
    * sendKeyBeta sends 92 through it. A write exception is discarded and the packet is still sent.
    */
   public static void sendKeyEvent(int opcode, byte group, byte command) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(18);
         packet.getOutput().writeByte(command);
      } catch (Exception e) {
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 1/88: asks for the own player's stats. */
   public static void requestPlayerStats() {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(1);
         packet.getOutput().writeByte(88);
      } catch (Exception e) {
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 5/1: a page of a mail folder; the count sent is always 11. */
   public static void requestMessages(byte folder, int offset, int unused) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(5);
         packet.getOutput().writeByte(1);
         // Payload after 5/1: the folder as one byte, then offset and the fixed count as four-byte
         // ints.
         packet.getOutput().writeByte(folder);
         packet.getOutput().writeInt(offset);
         packet.getOutput().writeInt(11);
      } catch (IOException e) {
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 5/7: deletes the given messages; with null it only closes the dialog. */
   public static void deleteMessages(Vector ids) {
      // A null vector sends nothing; an empty vector still sends 5/7 with a count of 0.
      if(ids == null) {
         AlertDialog.closeDialog();
      } else {
         Packet packet = new Packet(108);

         try {
            packet.getOutput().writeByte(5);
            packet.getOutput().writeByte(7);
            int size = ids.size();
            packet.getOutput().writeInt(size);
            // Ids go out last to first after the count: a vector [4, 7, 9] is sent as 3, 9, 7, 4.
            // Each element must be an Integer; any other type throws ClassCastException, which the
            // IOException catch doesn't take, so the method exits before anything is sent.
            int i = size;

            while(--i >= 0) {
               packet.getOutput().writeInt(((Integer)ids.elementAt(i)).intValue());
            }
         } catch (IOException e) {
         }

         Network.connection.send(packet);
         packet.close();
      }
   }

   /** 108 5/2: a message to the player with the given id. */
   public static void sendMailToId(int playerId, String text) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(5);
         packet.getOutput().writeByte(2);
         // The recipient id goes before the text; sendMail uses command 5 and a name instead.
         packet.getOutput().writeInt(playerId);
         packet.getOutput().writeUTF(text);
      } catch (IOException e) {
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 5/5: a message to the player with the given name. */
   public static void sendMail(String recipient, String text) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(5);
         packet.getOutput().writeByte(5);
         // Wire order is the recipient name, then the body text, both as UTF strings.
         packet.getOutput().writeUTF(recipient);
         packet.getOutput().writeUTF(text);
      } catch (IOException e) {
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void sendText(String text) {
      Packet packet = new Packet(108);

      try {
         // Group 8, command 9, then the text alone; any write exception is discarded and the
         // packet still goes out.
         packet.getOutput().writeByte(8);
         packet.getOutput().writeByte(9);
         packet.getOutput().writeUTF(text);
      } catch (Exception e) {
      }

      Network.connection.send(packet);
   }

   public static void sendIntByte(int value, byte flag) {
      Packet packet = new Packet(108);

      try {
         // Group 8, command 7, then value as a four-byte int and flag as one byte, seven bytes
         // counting the two header bytes.
         packet.getOutput().writeByte(8);
         packet.getOutput().writeByte(7);
         packet.getOutput().writeInt(value);
         packet.getOutput().writeByte(flag);
      } catch (Exception e) {
      }

      Network.connection.send(packet);
   }

   /** 108 8/10: asks for a player's info. */
   public static void requestPlayerInfo(int playerId) {
      Packet packet = new Packet(108);
      // Writes go straight through the Packet's own methods, which need no try block here, so
      // these calls can throw no checked exception.
      packet.writeByte(8);
      packet.writeByte(10);
      packet.writeInt(playerId);
      Network.connection.send(packet);
      packet.close();
   }

   /** 108 18/120: asks for the crop storage. */
   public static void requestCropStorage() {
      sendKeyEvent(108, (byte)18, (byte)120);
   }

   public static void sendKeyBeta() {
      sendKeyEvent(108, (byte)18, (byte)92);
   }

   /** 108 18/93: sells a quantity of a crop from the storage. */
   public static void sellCrop(int itemId, int quantity) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(18);
         // Item id, then quantity, each as a four-byte int.
         packet.getOutput().writeByte(93);
         packet.getOutput().writeInt(itemId);
         packet.getOutput().writeInt(quantity);
      } catch (Exception e) {
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 6/12: asks the named player to be a friend. */
   public static void addFriend(String name) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(6);
         packet.getOutput().writeByte(12);
         packet.getOutput().writeUTF(name);
      } catch (Exception e) {
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 8/1: asks for the items of a shop category. */
   public static void requestShopItems(byte category) {
      Packet packet = new Packet(108);

      try {
         // This try can only catch unchecked exceptions, since the same Packet methods are called
         // without one elsewhere.
         packet.writeByte(8);
         packet.writeByte(1);
         packet.writeByte(category);
      } catch (Exception e) {
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 9/26 */
   public static void sendGifts(Vector items) {
      // A null or empty vector sends nothing at all.
      if(items != null && !items.isEmpty()) {
         Packet packet = new Packet(108);

         try {
            packet.writeByte(9);
            packet.writeByte(26);
            packet.writeInt(items.size());
            // The count comes first, then each item's itemKey and wins from last to first: items A
            // with 3 and B with 1 go out as 2, B, 1, A, 3. An element that isn't a GameItem throws
            // ClassCastException, which the catch takes, so the packet is still sent with the
            // pairs written so far.
            int i = items.size();

            while(--i >= 0) {
               GameItem item = (GameItem)items.elementAt(i);
               packet.writeUTF(item.itemKey);
               packet.writeInt(item.wins);
            }
         } catch (Exception e) {
         }

         Network.connection.send(packet);
         packet.close();
      }
   }

   public static void sendIntText(int value, String text) {
      Packet packet = new Packet(108);

      try {
         // Group 9, command 27: value as a four-byte int, then the text.
         packet.writeByte(9);
         packet.writeByte(27);
         packet.writeInt(value);
         packet.writeUTF(text);
      } catch (Exception e) {
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 9/30: a public chat line; the sender is "name" or "name>target". */
   public static void sendChat(String sender, String text) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(9);
         packet.getOutput().writeByte(30);
         packet.getOutput().writeUTF(sender);
         packet.getOutput().writeUTF(text);
      } catch (Exception e) {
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

   /** 108 9/31: accepts the friend request of the given sender. */
   public static void acceptFriendRequest(String key) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(9);
         packet.getOutput().writeByte(31);
         packet.getOutput().writeUTF(key);
      } catch (Exception e) {
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 8/2: buys an item with the given currency. */
   public static void buyItem(int itemId, byte currency) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(2);
      // Item id as four bytes, then the currency as one byte.
      packet.writeInt(itemId);
      packet.writeByte(currency);
      Network.connection.send(packet);
      packet.close();
   }

   /** 108 8/3: asks for the inventory. */
   public static void requestInventory() {
      Packet packet = new Packet(108);
      // Header only: this request takes no arguments.
      packet.writeByte(8);
      packet.writeByte(3);
      Network.connection.send(packet);
      packet.close();
   }

   public static void sendStringArray(String[] texts) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(4);
      // The count, then the strings from first to last, unlike deleteMessages and sendGifts, which
      // go last to first. A null array throws NullPointerException here, before anything is sent.
      int length = texts.length;
      packet.writeInt(length);

      for(int i = 0; i < length; ++i) {
         packet.writeUTF(texts[i]);
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 8/5: asks for the items a player wears. */
   public static void requestPlayerItems(int playerId) {
      Packet packet = new Packet(108);
      packet.writeByte(8);
      packet.writeByte(5);
      packet.writeInt(playerId);
      Network.connection.send(packet);
      packet.close();
   }

   /** 108 6/1: a page of a player's friends; the count sent is always 21. */
   public static void requestFriendList(int ownerId, int offset, int unused) {
      // A negative offset sends nothing; offset 0 asks for the first page.
      if(offset < 0) {
         return;
      }

      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(1);
      packet.writeInt(ownerId);
      packet.writeInt(offset);
      packet.writeInt(21);
      Network.connection.send(packet);
      packet.close();
   }

   public static void sendCommandFour(int value) {
      Packet packet = new Packet(108);
      // Group 6, command 4 and one int; sendCommandFive differs only in using command 5.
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

   /** 108 6/15 */
   public static void saveBestFriends(FriendEntry[] entries) {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      // Entries go first to last as id, name and imageKey, with no count in front; an empty array
      // sends just 6/15.
      packet.writeByte(15);

      for(int i = 0; i < entries.length; ++i) {
         packet.writeInt(entries[i].id);
         packet.writeUTF(entries[i].name);
         packet.writeUTF(entries[i].imageKey);
      }

      Network.connection.send(packet);
      packet.close();
   }

   /** 108 6/16 */
   public static void removeBestFriends(FriendEntry[] entries) {
      Packet packet = new Packet(108);
      packet.writeByte(6);
      packet.writeByte(16);
      // Unlike saveBestFriends, this writes the entry count first and then only the ids, first to
      // last.
      packet.writeInt(entries.length);

      for(int i = 0; i < entries.length; ++i) {
         packet.writeInt(entries[i].id);
      }

      Network.connection.send(packet);
      packet.close();
   }

   public static void sendCommandFourteen() {
      Packet packet = new Packet(108);
      // Header only: group 6, command 14.
      packet.writeByte(6);
      packet.writeByte(14);
      Network.connection.send(packet);
      packet.close();
   }

   /** 108 11/1: the bet of the bet game. */
   public static void placeBet(int bet) {
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(11);
         packet.getOutput().writeByte(1);
         // The bet is the only argument, written as a four-byte int.
         packet.getOutput().writeInt(bet);
      } catch (Exception e) {
      }

      Network.connection.send(packet);
      packet.close();
   }
}
