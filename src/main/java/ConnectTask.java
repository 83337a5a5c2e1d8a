import java.io.IOException;

final class ConnectTask implements Runnable {
	private final String url;
	private final int port;
	private final SocketClient connection;

	ConnectTask(SocketClient conn, String address, int port0) {
		connection = conn;
		url = address;
		port = port0;
	}

	public final void run() {
		this.connection.close();
		try {
			SocketClient.openSocket(connection, url, port);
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
