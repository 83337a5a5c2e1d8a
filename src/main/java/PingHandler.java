/*
 * Reads length-prefixed packets from a socket connection and hands each one to the connection's
 * listener until the connection drops or a read ends the loop. Each frame is an int size, a type
 * byte, then size-1 body bytes. A body of type 1 is passed through the connection clock's decrypt
 * before it is wrapped in a Packet.
 */
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class PingHandler implements Runnable {
    private Vector queue;
    private SocketClient connection;

    public PingHandler(final SocketClient connection) {
        super();
        this.queue = new Vector(10);
        this.connection = connection;
    }

    public final void run() {
        try {
            while(this.connection.connected) {
                int size = this.connection.input.readInt();
                Packet receivedPacket;
                // A size of -1 or an empty body ends the loop. A size of 0 makes remaining
                // negative and also ends it.
                if(size == -1) {
                    receivedPacket = null;
                }
                else {
                    final int remaining = size - 1;
                    byte type = (byte) this.connection.input.read();
                    if(remaining < 0) {
                        break;
                    }

                    // The body is read in chunks of at most 1024 bytes and gathered in a buffer. A
                    // read returning -1 stops early and leaves the packet shorter.
                    byte[] chunk = new byte[Math.min(remaining, 1024)];
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);

                    int index = 0;
                    int bytesRead = 0;

                    while(index != -1 && bytesRead < remaining) {
                        index = this.connection.input.read(chunk, 0, Math.min(chunk.length, remaining - bytesRead));
                        if(index > 0) {
                            buffer.write(chunk, 0, index);
                            bytesRead += index;
                        }
                    }

                    byte[] data = buffer.toByteArray();

                    if(remaining == 0) {
                        receivedPacket = null;
                    }
                    else {
                        Packet packet;
                        if(type == 1) {
                            packet = new Packet(this.connection.clock.decrypt(data));
                        }
                        else {
                            packet = new Packet(data);
                        }

                        // bytesReceived grows by remaining plus 4 for each packet, so a size of 11
                        // adds 14.
                        this.connection.bytesReceived += 4 + remaining;
                        receivedPacket = packet;
                    }
                }

                if(receivedPacket == null) {
                    break;
                }
                this.connection.listener.handle(receivedPacket);
            }
        }
        catch(Exception e) {}

        // If the connection still counts as connected when reading stops, the listener is told
        // the connection is lost, and the connection is closed from this thread.
        if(this.connection.connected) {
            if(this.connection.listener != null) {
                this.connection.listener.onConnectionLost();
            }
            this.connection.close();
        }
    }
}
