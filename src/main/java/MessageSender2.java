/*
 * Writes queued packets to a socket connection on its own thread. enqueue appends to a shared
 * Vector and wakes the writer. run drains the Vector in order, sends each packet as a
 * length-prefixed frame, and then waits for more. The writer returns once the connection reports
 * it is disconnected; on any exception it notifies the listener and closes the connection, if that
 * connection is still marked connected.
 */
import java.io.IOException;
import java.util.Vector;

public final class MessageSender2 implements Runnable {
	private SocketClient connection;
	private Vector pendingMessages = new Vector();

	public MessageSender2(SocketClient connection) {
		this.connection = connection;
	}

	public final void enqueue(Packet packet) {
		synchronized(this.pendingMessages) {
			this.pendingMessages.addElement(packet);
			this.pendingMessages.notifyAll();
		}
	}

	public final void run() {
		Packet packet;
		SocketClient client;
		byte[] payload = null;

		try {
			while(true) {
				while(true) {
					if(!this.connection.connected) {
						return;
					}

					// The lock stays held while frames are written, so enqueue and clearQueue
					// block until the drained batch is flushed.
					synchronized(this.pendingMessages) {
						while(this.pendingMessages.size() > 0) {
							if(this.connection.connected) {
								packet = (Packet)this.pendingMessages.elementAt(0);
								this.pendingMessages.removeElementAt(0);
								client = this.connection;
								if((payload = packet.toBytes()) != null) {
									if(packet.encrypted) {
										payload = client.clock.encrypt(payload);
									}

									// length prefix covers the payload plus the encryption flag byte
									client.output.writeInt(payload.length + 1);
									client.output.writeByte(packet.encrypted ? 1 : 0);
									client.output.write(payload);
									// bytesSent grows by the payload plus 4 for the length: a
									// 10-byte payload is framed with length 11 and adds 14.
									client.bytesSent += payload.length;
								} else {
									// A packet that yields no bytes goes out as a bare zero length
									// with no flag byte.
									client.output.writeInt(0);
								}

								client.bytesSent += 4;
								client.output.flush();
							}
							else {
								return;
							}
						}

						try {
							// Sleeps until enqueue or clearQueue calls notifyAll; an interrupt
							// only leads to another connection check.
							this.pendingMessages.wait();
						} catch(InterruptedException interrupted) {
						}
					}
				}
			}
		} catch(Exception error) {
			if(this.connection.connected) {
				if(this.connection.listener != null) {
					this.connection.listener.onConnectionLost();
				}
				this.connection.close();
			}
		}
	}

	public final void clearQueue() {
		synchronized(this.pendingMessages) {
			this.pendingMessages.removeAllElements();
			this.pendingMessages.notifyAll();
		}
	}

	protected final void writeHandshake(long value) throws IOException {
		byte[] message = new byte[9];
		message[0] = 9;
		// The value follows the leading byte in big-endian order, most significant byte first.
		message[1] = (byte)((int)(value >>> 56));
		message[2] = (byte)((int)(value >>> 48));
		message[3] = (byte)((int)(value >>> 40));
		message[4] = (byte)((int)(value >>> 32));
		message[5] = (byte)((int)(value >>> 24));
		message[6] = (byte)((int)(value >>> 16));
		message[7] = (byte)((int)(value >>> 8));
		message[8] = (byte)((int)value);
		this.connection.output.write(message);
		this.connection.output.flush();
	}
}
