/*
 * Downloads the server list with an HTTP GET, loads and saves it, then calls onSuccess with
 * NetworkManager.serverList. A non-200 response or any IOException shows an alert instead and
 * calls onFailure with null. The connection is closed on both paths.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class FetchTask implements Runnable {
	private final EventHandler onSuccess;
	private final EventHandler onFailure;

	FetchTask(EventHandler onSuccess0, EventHandler onFailure0) {
		onSuccess = onSuccess0;
		onFailure = onFailure0;
	}

	public final void run() {
		HttpConnection conn = null;
		try {
			// The current time is appended as a query string, so every request URL differs.
			conn = (HttpConnection) Connector.open(
					new StringBuffer().append(NetworkManager.serverListUrl)
							.append("?").append(System.currentTimeMillis())
							.toString());

			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "//text plain");
			conn.setRequestProperty("Connection", "close");

			if (conn.getResponseCode() == 200) {
				String data = "";
				final InputStream in = conn.openInputStream();
				int length = (int) conn.getLength();
				if (length != 0) {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					byte chunk[] = new byte[512];
					// A length of -1 means the size is unknown, so reading continues until end of
					// stream. A known length of 1300 is read as 512, 512 and 276 bytes.
					int remaining = length == -1 ? Integer.MAX_VALUE : length;
					while (remaining > 0) {
						int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
						if (n == -1) {
							break;
						}
						buffer.write(chunk, 0, n);
						remaining -= n;
					}
					data = new String(buffer.toByteArray());
				}
				in.close();
				NetworkManager.loadServerList(data);
				LoginScreen.saveServerList();
				if (onSuccess != null) {
					onSuccess.handleEvent(NetworkManager.serverList);
				}
				// Returning here skips the failure alert below; the finally block still closes the
				// connection.
				return;
			}
		} catch (IOException ignore) {
		} finally {
			try {
				conn.close();
			} catch (Exception ignore) {
			}
		}

		AlertDialog.showAlert(Message.getMessage(553), true);
		if (onFailure != null) {
			onFailure.handleEvent(null);
		}
	}
}
