/*
 * Singleton network listener that reads a leading type byte from each incoming packet and routes
 * it either to a text alert or, as keyed resource data, to a callback registered for that key.
 * Each callback is removed when it fires, so it runs at most once. sendRequest writes requests
 * under the same lock that waitBriefly waits on and onConnected signals.
 */
import java.util.Hashtable;

public final class MessageDispatcher implements NetworkListener {
   private static MessageDispatcher instance;
   private Hashtable callbacks = new Hashtable();
   private final Object lock = new Object();

   public final void registerCallback(String key, EventHandler callback) {
      this.callbacks.put(key, callback);
   }

   public final void clearCallbacks() {
      this.callbacks.clear();
   }

   public static MessageDispatcher getInstance() {
      if(instance == null) {
         instance = new MessageDispatcher();
      }

      return instance;
   }

   /**
    * Blocks for up to one second, or until onConnected wakes all waiters.
    */
   public final void waitBriefly() {
      try {
         synchronized(this.lock) {
            this.lock.wait(1000L);
         }
      } catch (InterruptedException e) {
      }

   }

public final void handle(Packet packet) {
	String key;
	EventHandler callback;
	int length;
	byte[] data;

	// Any exception while reading ends handling quietly.
	try {
		switch(packet.getInput().readByte()) {
		// Type 1 shows the text, then marks the active sheet as dismissed and closable by touch.
		case 1:
			key = packet.getInput().readUTF();
			AlertDialog.showText(key, true);
			UiScreen.activeSheet.dismissed = true;
			UiScreen.activeSheet.closeOnTouch = true;
			break;
		case 2:
		case 4:
			key = packet.getInput().readUTF();
			// The length must be positive and fit in the remaining input; otherwise the data is
			// skipped.
			if ((length = packet.getInput().readInt()) > 0 && length <= packet.getInput().available()) {
				data = new byte[length];
				packet.getInput().read(data);
				// The callback is removed before it is called, so a later packet with the same key
				// finds none.
				if (key != null && (callback = (EventHandler)callbacks.remove(key)) != null) {
					callback.handleEvent(new Object[]{key, data});
				}
			}
			break;
		case 3:
			key = packet.getInput().readUTF();
			int count = packet.getInput().readInt();
			packet.getInput().readInt();
			// A count above available / 4 cannot fit, since each file needs at least a four-byte
			// length.
			if (count < 0 || count > packet.getInput().available() / 4) {
				break;
			}
			byte[][] files = new byte[count][];
			for (int i = 0; i < count; ++i) {
				if ((length = packet.getInput().readInt()) > 0 && length <= packet.getInput().available()) {
					files[i] = new byte[length];
					packet.getInput().read(files[i]);
				}
			}
		}
		packet.close();
	} catch (Exception e) {
	}
}

   public final void onConnectionLost() {
      FriendRegistry.disconnect();
   }

   public final void onConnected() {
      synchronized(this.lock) {
         this.lock.notifyAll();
      }
   }

   public final void onConnectFailed() {
      FriendRegistry.disconnect();
   }

   public final void sendRequest(int type, String key) {
      synchronized(this.lock) {
         Packet packet;
         (packet = new Packet(110)).writeInt(type);
         packet.writeByte(2);
         packet.writeUTF(key);
         FriendRegistry.connection.send(packet);
         packet.close();
      }
   }
}
