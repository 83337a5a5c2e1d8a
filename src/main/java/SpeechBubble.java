import javax.microedition.lcdui.Graphics;

// Chat bubble UI element for in-game speech and notifications
public final class SpeechBubble {

    /** Word-wrapped lines of text in the bubble. */
    private String[] lines;

    /** Width of the bubble in pixels. */
    public int width;

    /** Height of the bubble in pixels. */
    public int height;

    /** Line height of the bubble text. */
    private int lineHeight;

    /** Sets the bubble text and auto-wraps into the minimum number of lines that fits. */
    public final void setText(String text) {
        // Rows of text are spaced one pixel closer than the font's glyph height.
        this.lineHeight = AppContext.textFont.getGlyphHeight() - 1;
        this.width = AppContext.textFont.measureWidth(text);
        if (this.width > 80) {
            // Tries widths from the full text width down to 40 in steps of 10; if none passes,
            // this.width keeps the full text width.
            for (int width = this.width; width >= 40; width -= 10) {
                // Estimates the wrapped block's height as text area over width
                // (this.width*lineHeight/width) and takes the first width whose integer
                // width-to-height ratio is at most 2. Example: text 200 wide with lineHeight 12:
                // at 90 the ratio is 90/26=3, at 80 it is 80/30=2, so 80 is chosen.
                int height = width / (this.width * this.lineHeight / width);
                if (height <= 2) {
                    this.width = width;
                    break;
                }
            }
            // After wrapping at the chosen width, width is replaced by the widest resulting line
            // so the bubble fits the text.
            this.lines = AppContext.textFont.wrapText(text, this.width);
            this.width = 0;
            for (int i = 0; i < this.lines.length; i++) {
                int lineWidth = AppContext.textFont.measureWidth(this.lines[i]);
                if (this.width < lineWidth) {
                    this.width = lineWidth;
                }
            }
            // Multi-line bubbles get 8 pixels of vertical padding; the single-line branch gets 10.
            this.height = this.lines.length * this.lineHeight + 8;
        } else {
            this.lines = new String[1];
            this.lines[0] = text;
            this.height = this.lineHeight + 10;
        }
        // Adds 10 pixels of horizontal padding, but content narrower than 30 gets a fixed 40-pixel
        // bubble: 25 becomes 40, 30 becomes 40, 60 becomes 70.
        this.width = this.width < 30 ? 40 : this.width + 10;
    }

    /** Paints the bubble above the given anchor point, with an optional downward-pointing tail. */
    public final void paint(int anchorX, int anchorY, boolean hasTail) {
        // Nothing is drawn until setText has run.
        if (this.lines == null) {
            return;
        }
        // Centres the bubble on anchorX and puts its bottom 6 pixels above anchorY, leaving room
        // for the tail; drawing stays in bubble-local coordinates until the closing translate.
        int left = anchorX - (this.width >> 1);
        int top = anchorY - this.height - 6;
        Display.graphics.translate(left, top);
        Display.graphics.setColor(0xf3f1ef);
        Display.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
        for (int i = 0; i < this.lines.length; i++) {
            // Each line is placed at half the bubble width, lineHeight apart, starting 2
            // pixels from the top.
            AppContext.textFont.drawText(Display.graphics, this.lines[i], this.width >> 1, 2 + i * this.lineHeight, Graphics.HCENTER | Graphics.TOP);
        }

        if (hasTail) {
            // The tail goes at the bubble's horizontal middle, which is always positive since
            // width is at least 40; -1 fails drawBorder's tailX > 0 test, so no tail is drawn.
            drawBorder(this.width, this.height, this.width >> 1);
        } else {
            drawBorder(this.width, this.height, -1);
        }
        Display.graphics.translate(-left, -top);
    }

    /** Draws the rounded bubble border and an optional downward tail at the given anchor. */
    private static void drawBorder(int width, int height, int tailX) {
        // Outer edges are black and the edges one pixel in are white. The straight sides stop 3
        // pixels short of each corner, where 2x2 corner cells from bubbleSheet are drawn.
        Display.graphics.setColor(0x00000);
        Display.graphics.drawLine(3, 0, width - 4, 0);
        Display.graphics.fillRect(0, 3, 1, height - 6);
        Display.graphics.fillRect(3, height - 1, width - 6, 1);
        Display.graphics.fillRect(width - 1, 3, 1, height - 6);
        Display.graphics.setColor(0xffffff);
        Display.graphics.drawLine(3, 1, width - 4, 1);
        Display.graphics.fillRect(1, 3, 1, height - 6);
        Display.graphics.fillRect(3, height - 2, width - 6, 1);
        Display.graphics.fillRect(width - 2, 3, 1, height - 6);
        Display.graphics.drawRegion(AppContext.images.bubbleSheet, 0, 0, 2, 2, 0, 1, 1, 0);
        Display.graphics.drawRegion(AppContext.images.bubbleSheet, 2, 0, 2, 2, 0, width - 3, 1, 0);
        Display.graphics.drawRegion(AppContext.images.bubbleSheet, 0, 2, 2, 2, 0, 1, height - 3, 0);
        Display.graphics.drawRegion(AppContext.images.bubbleSheet, 2, 2, 2, 2, 0, width - 3, height - 3, 0);
        // The tail is a 5x7 cell from bubbleSheet, starting two pixels above the bottom so it
        // covers the border there; only a positive tailX draws it.
        if (tailX > 0) {
            Display.graphics.drawRegion(AppContext.images.bubbleSheet, 0, 4, 5, 7, 0, tailX, height - 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** Draws a filled border rectangle at the given position (no tail). */
    public static void drawBox(int fillColor, int x, int y, int width, int height) {
        // Shares drawBorder with paint, so boxes and bubbles get the same outline; the translate
        // pair leaves the caller's origin unchanged.
        Display.graphics.translate(x, y);
        Display.graphics.setColor(fillColor);
        Display.graphics.fillRect(2, 2, width - 4, height - 4);
        drawBorder(width, height, -1);
        Display.graphics.translate(-x, -y);
    }
}
