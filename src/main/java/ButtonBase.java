/*
 * Draws a sprite's icon with a white speech bubble of text above it. setText must run before
 * drawIcon, because it builds the lines and the bubble size that drawIcon reads. Short text stays
 * on one line; long text is wrapped to a fixed width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ButtonBase extends Sprite {
    private String[] lines;
    private int bubbleWidth;
    private int bubbleHeight = 0;

    public ButtonBase(int x, int y, int offsetX, int offsetY, int width, int height, Image icon) {
        // Kind 3 is not among the selectable kinds in Sprite(byte), so these sprites start with
        // selectable 0.
        super((byte) 3, x, y, offsetX, offsetY, width, height, icon);
    }    

    public final void setText(String text) {
        lines = new String[]{text};
        bubbleWidth = AppContext.defaultFont.measureWidth(text) + 6;
        bubbleHeight = 18;
        // Up to 90 pixels the text stays one 18-pixel line. Wider text is capped at 80 and wrapped
        // at 80 less twice edgeMargin, and the height becomes lines times (glyph height plus
        // edgeMargin).
        if (bubbleWidth > 90) {
            bubbleWidth = 80;
            lines = AppContext.defaultFont.wrapText(text, bubbleWidth - (UiPainter.edgeMargin << 1));
            bubbleHeight = lines.length * (AppContext.defaultFont.getGlyphHeight() + UiPainter.edgeMargin);
        }
    }

    public final void drawIcon() {
        super.drawIcon();
        // The bubble is centred on x + 2 and its bottom sits 62 pixels above y. The text starts 2
        // pixels below the bubble's top.
        SpeechBubble.drawBox(0xFFFFFF, x + (bubbleWidth >> 1) * -1 + 2, y - 62 - bubbleHeight, bubbleWidth, bubbleHeight);
        int textY = y - 60 - bubbleHeight;
        for (int i = 0; i < lines.length; i++) {
            AppContext.textFont.drawText(Display.graphics, lines[i], x + 2, textY, Graphics.TOP | Graphics.HCENTER);
            textY += AppContext.defaultFont.getGlyphHeight() + UiPainter.edgeMargin;
        }
    }
}
