/*
 * Scrollable list of strings drawn with a SmileyFont, one string per line, with lines stacked by
 * glyph height plus itemSpacing.
 */
import java.util.Vector;

public class TextListPanel extends Widget {
    private String[] items;
    private int itemAnchor;
    protected SmileyFont font;
    public int itemSpacing;
    public int scrollLimit;
    public Vector renderedItems;

    public TextListPanel() {
        // 20 matches neither anchor case in paintContent, so items start at the left edge.
        this.itemAnchor = 20;
        this.itemSpacing = 3;
        this.items = new String[0];
        this.padding = UiPainter.edgeMargin;
        this.selectable = true;
    }

    public void paintContent() {
        // Nothing is painted once renderedItems is set. Items lying wholly above the viewport are
        // skipped, and the loop ends as soon as the next line starts below the visible height;
        // with glyph height 10 and spacing 3, lines sit at 0, 13 and 26.
        if (this.renderedItems == null && this.items != null) {
            int y = 0;
            for (int index = 0; index < this.items.length; index++) {
                // horizontal anchor point: centered (17), right-aligned (24), otherwise the left edge
                int anchorX = this.itemAnchor == 17 ? this.width >> 1 : (this.itemAnchor == 24 ? this.width - this.padding : 0);

                if (y - this.scrollY + this.font.getGlyphHeight() >= 0) {
                    this.font.drawText(Display.graphics, this.items[index], anchorX - this.scrollX, y - this.scrollY, this.itemAnchor);
                }

                y = (y + this.font.getGlyphHeight()) + this.itemSpacing;
                if (y - this.scrollY > this.height) {
                    return;
                }
            }
        }
    }

    public final boolean handleKey(int action, int keyCode) {
        // Key -2 scrolls forward by one padded page and -1 back by one glyph line, only while the
        // content is taller than the padded area and scrollY stays between 0 and scrollLimit; true
        // means the key was used.
        if (keyCode == -2 && this.contentSize.y > this.height - 2 * this.padding && this.scrollY < this.scrollLimit) {
            this.scrollIntoView(this.x + this.padding, this.scrollY + this.height - 2 * this.padding, this.width - 2 * this.padding, this.font.getGlyphHeight());
            return true;
        } else if (keyCode == -1 && this.contentSize.y > this.height - 2 * this.padding && this.scrollY > 0) {
            this.scrollIntoView(this.x + this.padding, this.scrollY - this.font.getGlyphHeight(), this.width - 2 * this.padding, this.font.getGlyphHeight());
            return true;
        } else {
            return false;
        }
    }
}
