/*
 * Adapts a Crop for display in a list, supplying image, lock overlay, name and description through
 * ListEntry. The style picks the image cache for 0 and 1 and the icon cache for 2, with a
 * style-specific empty image when itemId is 0. The growth and regrowth times are stored in seconds
 * and also split into hours, minutes and days via GameUtils.splitDuration. Once buildCaption has
 * produced a price line, it replaces the description.
 */
import javax.microedition.lcdui.Image;

/**
 * A list entry with an image, a name and a description.
 * 
 */

public final class ImageHolder extends Crop implements Item {

    /** Image display mode */
    public byte style = 0;
    public int count2;
    public byte regrows;
    /** The price line built by buildCaption */
    private String caption;
    /** Growth time in seconds */
    private int growTime;
    /** Regrowth time in seconds */
    public int regrowTime;
    /** Growth time split: hours past the whole days, minutes, days */
    public byte growHours;
    public byte growMinutes;
    public byte growDays;
    /** Regrowth time split the same way */
    public byte regrowHours;
    public byte regrowMinutes;
    public byte regrowDays;
    public int basePrice = 1;

    /**
     * Constructor for the given image display mode
     * 
     * @param style display mode
     */
    public ImageHolder(byte style) {
        // label starts empty so getName returns a non-null string for non-negative types.
        label = "";
        this.style = style;
        switch (this.style) {
            case 0: 
            case 1: {
                if (itemId != 0) {
                    Image temp = AppContext.getImage(itemId);
                    // Images no wider than minImageWidth count as absent, the same test
                    // Crop.loadImage uses.
                    if (temp != null && temp.getWidth() <= AppContext.minImageWidth) {
                        temp = null;
                    }
                    image = temp;
                } 
                // Splits the current codes into their byte fields.
                setGrowTime(growTime);
                setRegrowTime(regrowTime);
            } return;
            case 2: {
                if (itemId != 0) {
                    Image temp = AppContext.getIcon(itemId);
                    if (temp != null && temp.getWidth() <= AppContext.minImageWidth) {
                        temp = null;
                    }
                    image = temp;
                    return;
                } 
            } break;
            default: {
                String tooltip = null;
                if (tooltip != null && tooltip.length() != 0) {
                    FriendRegistry.connect();
                    MessageDispatcher.getInstance().registerCallback(tooltip, new ImageResponder(this, tooltip));
                    break;
                }
            } return;
        }
    }

    /**
     * Sets the growth time
     * 
     * @param seconds growth time in seconds
     */
    public final void setGrowTime(int seconds) {
        growTime = seconds;
        // Only bytes 0, 1 and 3 of the split are kept, so splitDuration must return at least four
        // entries.
        byte[] parts = GameUtils.splitDuration(growTime);
        growHours = parts[0];
        growMinutes = parts[1];
        growDays = parts[3];
    }

    /**
     * Sets the regrowth time
     * 
     * @param seconds regrowth time in seconds
     */
    public final void setRegrowTime(int seconds) {
        // Same split as setGrowTime, stored in the regrow fields.
        regrowTime = seconds;
        byte[] parts = GameUtils.splitDuration(regrowTime);
        regrowHours = parts[0];
        regrowMinutes = parts[1];
        regrowDays = parts[3];
    }

    /**
     * @see ListEntry#getImage()
     */
    public final Image getImage() {
        // With no item each style has its own empty image; other styles fall through to the stored
        // image.
        if (itemId == 0) {
            switch(style) {
                case 0: return AppContext.images.emptyImage;
                case 1: return AppContext.images.emptyImage;
                case 2: return AppContext.images.emptyImage;
            }
        } else {
            // Looked up in the cache on every call instead of reading the image field; styles
            // other than 0 to 2 return the field.
            switch(style) {
                case 0:
                case 1: return AppContext.getImage(itemId);
                case 2: return AppContext.getIcon(itemId);
            }
        }
        return image;
    }

    /**
     * @see ListEntry#getOverlay()
     */
    public final Image getOverlay() {
        // Locked when the item's level exceeds the level in server info, e.g. level 5 against 3
        // shows the lock; itemId 0 never does.
        if (itemId > 0 && level > AppConfig.player.level) {
            return AppContext.images.lockedImage;
        }
        return null;
    }

    /**
     * @see ListEntry#getName()
     */
    public final String getName() {
        // A negative type shows a fixed label per style, or an empty string for other styles.
        if (type < 0) {
            switch(style) {
                case 0: return LocalizedStrings.getLabel(126);
                case 1: return LocalizedStrings.getLabel(127);
                case 2: return LocalizedStrings.getLabel(128);
            }
            return "";
        }
        return label;
    }

    /**
     * @see ListEntry#getSubtitle()
     */
    public final String getSubtitle() {
        return null;
    }

    /**
     * @see ListEntry#getDescription()
     */
    public final String getDescription() {
        // A built caption takes precedence over the description.
        if (caption != null) {
            return caption;
        }
        return description;
    }

    /**
     * @see ListEntry#getTooltip()
     */
    public final String getTooltip() {
        return null;
    }

    public final void buildCaption() {
		// With count 1200 and total 50 the caption is label 0, ": ", 1200 as formatted by
		// formatWithDots, a space and label 84, followed by " (", the formatted 50, a space, label
		// 251 and ")".
		if (count > 0) {
			caption = new StringBuffer().append(LocalizedStrings.getLabel(0)).append(": ").append(
                    GameUtils.formatWithDots(count)).append(" ").append(LocalizedStrings
					.getLabel(84)).toString();
        }
        // With a total but no count the caption uses the total alone with label 251; with neither
        // positive, any earlier caption is kept.
        if (total > 0) {
            if (count > 0) {
				caption = new StringBuffer().append(caption).append(" (").append(
                        GameUtils.formatWithDots(total)).append(" ").append(LocalizedStrings
						.getLabel(251)).append(")").toString();
                return;
            }
			caption = new StringBuffer().append(LocalizedStrings.getLabel(0)).append(": ").append(
                    GameUtils.formatWithDots(total)).append(" ").append(LocalizedStrings
                    .getLabel(251)).toString();
        }
    }

}
