/*
 * Sends one text message to an sms:// address in the background: opens the message connection,
 * sends the text and calls the success handler, or the error handler when anything fails.
 * Either handler may be null.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class HttpRequest implements Runnable {
    private final String address;
    private final String text;
    private final EventHandler onSuccess;
    private final EventHandler onError;

    HttpRequest(String address, String text, EventHandler onSuccess, EventHandler onError) {
        this.address = address;
        this.text = text;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    public final void run() {
        MessageConnection connection = null;
        boolean sent = false;
        try {
            connection = (MessageConnection) Connector.open(this.address);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE, this.address);
            message.setPayloadText(this.text);
            connection.send(message);
            sent = true;
        } catch (Exception e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        EventHandler handler = sent ? this.onSuccess : this.onError;
        if (handler != null) {
            handler.handleEvent(null);
        }
    }
}
