/*
 * Pop-up grid with one smiley button per code in SmileyFont, which appends the chosen smiley's
 * code to a text input. The constructor cuts each icon from the shared smiley sheet and lays the
 * buttons out five to a row near the bottom of the display. Both soft commands come back to
 * handleEvent: id -1 only closes, and -2 closes and inserts the selected code, using the current
 * screen's text input when none was given.
 */
import javax.microedition.lcdui.Image;

public final class ListSheet extends AlertDialog implements EventHandler {

    private TextInput targetInput;
    public ListSheet(TextInput textInput) {
        super();
        targetInput = textInput;
        rightCommand = new Command2(-1, Captions.get(0), this);
        command = new Command2(-2, Captions.get(7), this);
        for(int i = 0; i < SmileyFont.smileyCodes.length; i++) {
            ListItem item = new ListItem(ListItem.BUTTON);
            item.padding = 1;
            columns=1;
            item.setBounds(0, 0, SmileyFont.smileySize + 4, SmileyFont.smileySize + 4);
            // Icons sit side by side in one row of the sheet, so icon i starts at x = i *
            // smileySize; with a size of 16, the third icon starts at x 32.
            item.setImage(Image.createImage(SmileyFont.smileySheet, i * SmileyFont.smileySize, 0, SmileyFont.smileySize, SmileyFont.smileySize, 0));
            item.text = SmileyFont.smileyCodes[i];
            item.command = command;
            item.focusColor = -13538619;
            addChild(item, false);
        }

        padding = UiPainter.edgeMargin;
        wrapAround = true;
        columns = 5;
        setLayoutMode(2);
        x=1;
        gap=1;
        targetY = Display.height - height - (UiPainter.rowSpacing << 1) - 1;
        y = Display.height - UiPainter.rowSpacing;
        autoSize = true;
        scrollable = true;
        getChild(0).requestFocus();
    }

    public final void paintBackground() {
        Draw.drawFrame(2, 2, width, height, Display.graphics);
    }

    public final void handleEvent(Object event) {
        Object params[] = (Object[]) event;
        Command2 command = (Command2) params[0];
        switch (command.id) {
            case -1:
            close();
            break;

            case -2:
            close();
            if(selected == null)
                return;
            if(targetInput == null){
                if(Display.currentScreen().textInput != null)
                {
                    Display.currentScreen().textInput.canSubmit = true;
                }
                targetInput = Display.currentScreen().textInput;
                if(targetInput == null)
                    return;
            }
            // Existing text is kept. An input that was not submittable is marked submittable and
            // attached to the current screen's root so it becomes visible.
            targetInput.setText(targetInput.getText() + ((ListItem) selected).text);
            targetInput.requestFocus();
            if(!targetInput.canSubmit) {
                targetInput.canSubmit = true;
                Display.currentScreen().addToRoot(targetInput);
            }
        }
    }
}
