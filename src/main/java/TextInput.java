/*
 * A focusable one-line text field with an optional label in a left column of offsetX pixels.
 * Printable keys that UiScreen.dispatchKey hands on are typed at the end of the text; fire (or a
 * tap) opens the native TextBox, whose OK hands the text to submit, which stores it and fires the
 * field's command. Input mode 1 is numeric and 2 a password, drawn as mask characters.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextInput extends Widget {
    public String mask;
    public boolean canSubmit;
    public int offsetX;
    public UiScreen owner;
    private String text = "";
    private String label;
    private int inputMode;

    public TextInput() {
    }

    public TextInput(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text == null ? "" : text;
        refresh();
    }

    public final void submit(String text) {
        setText(text);
        if (command != null) {
            command.invoke(new Object[] {command, this});
        }
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    // The width of the label column left of the box.
    public final void setLabelWidth(int labelWidth) {
        offsetX = labelWidth;
    }

    public final void setInputMode(int mode) {
        inputMode = mode;
        mask = mode == 2 ? "*" : null;
        refresh();
    }

    // Measures the text as drawn, so paintContent can keep its end in view.
    public final void refresh() {
        contentSize.x = AppContext.defaultFont.measureWidth(shownText());
        contentSize.y = AppContext.defaultFont.getGlyphHeight();
    }

    public final void reset() {
        setText("");
        requestFocus();
    }

    private String shownText() {
        if (mask == null) {
            return text;
        }
        StringBuffer masked = new StringBuffer();
        for (int i = text.length(); i > 0; --i) {
            masked.append(mask);
        }
        return masked.toString();
    }

    public void paintContent() {
        SmileyFont font = AppContext.defaultFont;
        int textY = (height - font.getGlyphHeight() >> 1) - padding - border;
        if (label != null) {
            font.drawText(Display.graphics, label, 0, textY, Graphics.LEFT | Graphics.TOP);
        }
        int room = width - offsetX - (padding + border << 1) - 4;
        int clipX = Display.graphics.getClipX(), clipY = Display.graphics.getClipY(), clipW = Display.graphics.getClipWidth(), clipH = Display.graphics.getClipHeight();
        Display.graphics.clipRect(offsetX + 2, 0, room, height);
        font.drawText(Display.graphics, shownText(), offsetX + 2 - Math.max(0, contentSize.x - room), textY, Graphics.LEFT | Graphics.TOP);
        Display.graphics.setClip(clipX, clipY, clipW, clipH);
    }

    protected void paintBorder() {
        UiPainter.drawSelectionRect(this);
    }

    public boolean handleKey(int type, int key) {
        if (type != 0) {
            return false;
        }
        if (key == -5) {
            openEditor();
        } else if (key >= 32) {
            setText(text + (char) key);
        } else if ((key == 8 || key == -8) && text.length() > 0) {
            setText(text.substring(0, text.length() - 1));
        } else {
            return false;
        }
        if (owner != null && key != -5) {
            // the owner screen shows its chat field once it holds text, and hides it when empty
            Command2 changed = new Command2(-6, "", owner);
            owner.handleEvent(new Object[] {changed, this});
        }
        return true;
    }

    public boolean pointerReleased(int px, int py) {
        if (pressed && !dragging && contains(px, py)) {
            pressed = false;
            openEditor();
            return true;
        }
        return super.pointerReleased(px, py);
    }

    private void openEditor() {
        TextBox box = new TextBox(label == null ? "" : label, text, 255,
                inputMode == 1 ? TextField.NUMERIC : inputMode == 2 ? TextField.PASSWORD : TextField.ANY);
        box.addCommand(new Command(Captions.get(6), Command.OK, 0));
        box.addCommand(new Command(Captions.get(0), Command.BACK, 1));
        box.setCommandListener(new TextBoxListener(this, box));
        Display.nativeScreenShown = true;
        javax.microedition.lcdui.Display.getDisplay(Display.app.midlet).setCurrent(box);
    }
}
