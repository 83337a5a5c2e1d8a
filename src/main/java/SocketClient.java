/*
 * TCP client that opens a socket, writes a handshake, starts a sender thread and a receiver
 * thread, and exposes the streams and a Clock seeded from the connection time. The sender and
 * receiver must be set before a connection opens, because openSocket uses both. Outgoing packets
 * are queued on the sender rather than written directly. close tears everything down and resets
 * the byte counters.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient {
   private SocketConnection connection;
   private MessageSender2 sender;
   private PingHandler receiver;
   public DataOutputStream output;
   public Clock clock;
   public DataInputStream input;
   public int bytesReceived;
   public int bytesSent;
   public boolean closed = false;
   public boolean connected;
   public NetworkListener listener;
   public String host;
   public int port;

   public final void setReceiver(PingHandler receiver) {
      this.receiver = receiver;
   }

   public final void setSender(MessageSender2 protocol) {
      this.sender = protocol;
   }

   /**
    * Returns at once; the connection is made on a new thread.
    */
   public final void connect(String host, int port) {
      (new Thread(new ConnectTask(this, host, port))).start();
   }

   public final void send(Packet packet) {
      this.sender.enqueue(packet);
   }

   /**
    * Never throws: each stream close swallows IOException, and the whole teardown is wrapped in a
    * catch. The queue is cleared first, which drops any packets not yet sent.
    */
   public final void close() {
      try {
         this.host = null;
         this.port = -1;
         this.connected = false;
         if(this.sender != null) {
            this.sender.clearQueue();
         }

         if(this.output != null) {
            try {
               this.output.close();
            } catch (IOException e) {
            }
            this.output = null;
         }

         if(this.input != null) {
            try {
               this.input.close();
            } catch (IOException e) {
            }
            this.input = null;
         }

         if(this.connection != null) {
            this.connection.close();
            this.connection = null;
         }

         this.bytesSent = 0;
         this.bytesReceived = 0;
      } catch (Exception e) {
      }
   }

   static void openSocket(SocketClient client, String host, int port) throws IOException {
      // Any IOException from here propagates and leaves host, port and connected unchanged.
      client.connection = (SocketConnection)Connector.open(new StringBuffer().append("socket://").append(host).append(":").append(port).toString());
      client.output = client.connection.openDataOutputStream();
      client.input = client.connection.openDataInputStream();
      long now = System.currentTimeMillis();
      // The same timestamp goes into the handshake and the Clock, and the handshake is written
      // before the sender thread starts.
      client.sender.writeHandshake(now);
      client.clock = new Clock(now);
      client.connected = true;
      (new Thread(client.sender)).start();
      (new Thread(client.receiver)).start();
      // host and port are recorded only after both threads have started.
      client.host = host;
      client.port = port;
   }
}
