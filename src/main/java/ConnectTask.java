/*
 * Reconnects a socket client to a given host and port on its own thread, then reports the outcome
 * to the client's listener.
 */
import java.io.IOException;

final class ConnectTask implements Runnable {
	private final String host;
	private final int port;
	private final SocketClient connection;

	ConnectTask(SocketClient conn, String host0, int port0) {
		connection = conn;
		host = host0;
		port = port0;
	}

	public final void run() {
		// Any previous socket is closed first. On failure the socket is closed again before
		// onConnectFailed runs.
		this.connection.close();
		try {
			SocketClient.openSocket(connection, host, port);
			if (connection.listener != null) {
				connection.listener.onConnected();
			}
		} catch (IOException e) {
			if (connection.listener != null) {
				connection.close();
				connection.listener.onConnectFailed();
			}	
		}
	}
}
