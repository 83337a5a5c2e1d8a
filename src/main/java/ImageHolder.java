/*
 * Adapts a Crop for display in a list, supplying image, lock overlay, name and description through
 * ListEntry. The style picks the image cache for 0 and 1 and the icon cache for 2, with a
 * style-specific empty image when itemId is 0. Label codes are stored whole and also split into
 * bytes 0, 1 and 3 via GameUtils.splitDuration. Once buildCaption has produced a quantity line, it
 * replaces the description.
 */
import javax.microedition.lcdui.Image;

/**
 * Элемент с изображением, названием и описанием для отображения в списке.
 * 
 */

public final class ImageHolder extends Crop implements Item {

    /** Режим отображения изображения */
    public byte style = 0;
    public int count2;
    public byte hasGrowth;
    /** Подпись с количеством */
    private String caption;
    /** Код верхней подписи */
    private int topCode;
    /** Код нижней подписи */
    public int bottomCode;
    /** Байты кода верхней подписи */
    public byte topByte0;
    public byte topByte1;
    public byte topByte3;
    /** Байты кода нижней подписи */
    public byte bottomByte0;
    public byte bottomByte1;
    public byte bottomByte3;
    public int basePrice = 1;

    /**
     * Конструктор для указанного режима отображения изображения  
     * 
     * @param style режим отображения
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
                setTopCode(topCode);
                setBottomCode(bottomCode);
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
     * Устанавливает код верхней подписи
     * 
     * @param st код подписи
     */
    public final void setTopCode(int st) {
        topCode = st;
        // Only bytes 0, 1 and 3 of the split are kept, so splitDuration must return at least four
        // entries.
        byte[] codeBytes = GameUtils.splitDuration(topCode);
        topByte0 = codeBytes[0];
        topByte1 = codeBytes[1];
        topByte3 = codeBytes[3];
    }

    /**
     * Устанавливает код нижней подписи
     * 
     * @param st код подписи
     */
    public final void setBottomCode(int st) {
        // Same split as setTopCode, stored in the bottom fields.
        bottomCode = st;
        byte[] codeBytes = GameUtils.splitDuration(bottomCode);
        bottomByte0 = codeBytes[0];
        bottomByte1 = codeBytes[1];
        bottomByte3 = codeBytes[3];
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
