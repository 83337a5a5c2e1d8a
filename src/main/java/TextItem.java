import javax.microedition.lcdui.Graphics;

// List item that draws marker icons and an extra caption for item lists

final class TextItem extends ListItem {

    /** Width of the featured icon. */
    private int featuredIconWidth;

    /** The caption is drawn only when this is greater than 1. */
    int lineCount;

    /** Caption drawn near the bottom of the item. */
    String label;

    /** The MenuScreen that owns this item. */
    private final MenuScreen owner;

    public TextItem(MenuScreen owner, String label, SmileyFont font) {
        super(label, font);
        this.owner = owner;
        // Caches the featured icon's width for right-aligning it in paintContent.
        this.featuredIconWidth = AppContext.images.featuredIcon.getWidth();
    }

    /** Paints the item and, for item lists, the marker icons and caption. */
    public final void paintContent() {
        super.paintContent();
        // Only owner kind 1 draws anything beyond the base item; other kinds stop after
        // super.paintContent.
        switch (owner.kind) {
            case 1:
                // In this kind the command's data must be a GameItem, or the cast throws.
                GameItem shopEntry = (GameItem) this.command.data;
                if (shopEntry.featured) {
                    // The icon sits featuredIconWidth plus two margins in from the right edge and two
                    // margins down; featured items never also show the badge.
                    Display.graphics.drawImage(AppContext.images.featuredIcon, width - featuredIconWidth - (UiPainter.edgeMargin << 1), UiPainter.edgeMargin << 1, 0);
                } else if (shopEntry.sex != AppConfig.player.gender && shopEntry.sex != -1) {
                    Display.graphics.drawImage(AppContext.images.badgeIcon, width - AppContext.images.badgeIcon.getWidth() - (UiPainter.edgeMargin << 1), UiPainter.edgeMargin << 1, 0);
                }
                if (lineCount > 1) {
                    // The caption is placed at half the item width, one glyph height plus one
                    // margin up from the bottom.
                    AppContext.textFont.drawText(Display.graphics, this.label, width >> 1, (height - AppContext.textFont.getGlyphHeight()) - UiPainter.edgeMargin, Graphics.HCENTER | Graphics.TOP);
                }
                return;
        }
    }
}
