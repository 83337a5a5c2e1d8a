/*
 * Provides a form for writing and sending a text message. It has a phone number field, a message
 * field prefilled with the given text, and Send and Cancel commands handled by commandAction.
 * Cancel hands control back through the navigator handler. Send checks the number, opens an sms
 * connection and sends one text message. It shows an alert on failure and always closes the
 * connection afterwards.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsComposeForm extends Form implements CommandListener {
    
    private TextField phoneField;
    
    private TextField messageField;
    
    private Command sendCommand;
    
    private Command cancelCommand;
    
    private EventHandler navigator;
    
    private Display display;

    public SmsComposeForm(String title, String text, EventHandler handler, Display lcdDisplay) {
        super(title);
        // Phone numbers are limited to 15 characters and the message to 600.
        phoneField = new TextField(Captions.get(14) + ":", "", 15, TextField.PHONENUMBER);
        messageField = new TextField(Captions.get(10) + ":", text, 600, TextField.ANY);
        sendCommand = new Command(Captions.get(9), Command.OK, 0);	
        cancelCommand = new Command(Captions.get(8), Command.EXIT, 1);   
        this.navigator = handler;
        
        append(this.phoneField);
        append(this.messageField);
        addCommand(this.sendCommand);
        addCommand(this.cancelCommand);
        
        this.display = lcdDisplay;
        setCommandListener(this);
    }

    //Method hnadling command Send, Cancel
    public final void commandAction(Command command, Displayable d) {
        MessageConnection msgConnection = null;
        
        if (command == cancelCommand) {
            // The navigator receives a two-element array: a Command2 with id -1 bound to the
            // navigator, and this form.
            navigator.handleEvent(new Object[]{new Command2(-1, "", navigator), this});
        } else if (command == sendCommand) {
            String phoneNumber = phoneField.getString();
            String msgText = messageField.getString();
            Alert msg;
            // An empty number shows a 2-second alert and returns before any connection is opened.
            if (phoneNumber.equals("")) {
                msg = new Alert(Captions.get(12));
                msg.setString(Captions.get(15));
                msg.setTimeout(2000);
                display.setCurrent(msg);
                return;
            }
            
            try {
                msgConnection = (MessageConnection) Connector.open("sms://" + phoneNumber);
            } catch (Exception ex) {
                msg = new Alert("Alert");
                msg.setString(Captions.get(11));
                msg.setTimeout(2000);
                display.setCurrent(msg);
            }
            try {
                TextMessage textMsg = (TextMessage) msgConnection.newMessage(MessageConnection.TEXT_MESSAGE);
                textMsg.setAddress("sms://" + phoneNumber);
                textMsg.setPayloadText(msgText);
                msgConnection.send(textMsg);
            } catch (Exception e) {
                Alert alert = new Alert(Captions.get(12), "", null, AlertType.INFO);
                // This failure alert stays until the user dismisses it, unlike the 2-second alerts
                // above.
                alert.setTimeout(Alert.FOREVER);
                alert.setString(Captions.get(13));
                display.setCurrent(alert);
            } finally {
                // The connection is closed whether sending succeeds or fails; errors from close
                // are ignored.
                try {
                    if (msgConnection != null) {
                        msgConnection.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
