import java.util.Vector;

public class TextListPanel extends Widget {
    private String[] items;
    private int itemAnchor;
    protected SmileyFont itemRenderer;
    public int itemSpacing;
    public int scrollLimit;
    public Vector renderedItems;

    public TextListPanel() {
        this.itemAnchor = 20;
        this.itemSpacing = 3;
        this.items = new String[0];
        this.margin = UiPainter.edgeMargin;
        this.focusable = true;
    }

    public final void paintItems() {
        if (this.renderedItems == null && this.items != null) {
            int y = 0;
            for (int index = 0; index < this.items.length; index++) {
                // horizontal anchor point: centered (17), right-aligned (24), otherwise the left edge
                int anchorX = this.itemAnchor == 17 ? this.width >> 1 : (this.itemAnchor == 24 ? this.width - this.margin : 0);

                if (y - this.scrollOffset + this.itemRenderer.getGlyphHeight() >= 0) {
                    this.itemRenderer.drawText(Display.graphics, this.items[index], anchorX - this.scrollX, y - this.scrollOffset, this.itemAnchor);
                }

                y = (y + this.itemRenderer.getGlyphHeight()) + this.itemSpacing;
                if (y - this.scrollOffset > this.viewHeight) {
                    return;
                }
            }
        }
    }

    public final boolean handleScrollKey(int action, int keyCode) {
        if (keyCode == -2 && this.scrollBar.value > this.viewHeight - 2 * this.margin && this.scrollY < this.scrollLimit) {
            this.setBounds(this.x + this.margin, this.scrollY + this.viewHeight - 2 * this.margin, this.width - 2 * this.margin, this.itemRenderer.getGlyphHeight());
            return true;
        } else if (keyCode == -1 && this.scrollBar.value > this.viewHeight - 2 * this.margin && this.scrollY > 0) {
            this.setBounds(this.x + this.margin, this.scrollY - this.itemRenderer.getGlyphHeight(), this.width - 2 * this.margin, this.itemRenderer.getGlyphHeight());
            return true;
        } else {
            return false;
        }
    }
}
