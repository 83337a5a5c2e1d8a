/*
 * Matches each command against caption 6 by its label text and, on a match, sends the TextBox's
 * current string to TextInput.submit. The screen's sheet is then refreshed after every command,
 * whether it matched or not.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// Command listener for a TextBox: hands the entered text to its owner and refreshes the screen

final class TextBoxListener implements CommandListener {

    /** The TextBox whose content will be submitted. */
    private final TextBox textBox;

    /** The parent TextInput that processes the submitted text. */
    private final TextInput owner;

    TextBoxListener(TextInput owner, TextBox textBox) {
        this.owner = owner;
        this.textBox = textBox;
    }

    /** Submits the text for the command labelled with caption 6; always refreshes the screen afterwards. */
    public final void commandAction(Command command, Displayable displayable) {
        // The match compares label strings, so any Command carrying this caption submits, whatever
        // object it is.
        if (command.getLabel().equals(Captions.get(6))) {
            owner.submit(textBox.getString());
        }
        Display.currentScreen.refreshSheet();
        Display.app.show();
    }
}
