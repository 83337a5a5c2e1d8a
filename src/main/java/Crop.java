/*
 * Holds an item's id, level, label, counts, size and description, and loads its image on demand:
 * loadImage picks the image or icon cache by type and keeps the result only if it is wider than
 * the configured minimum.
 */
import javax.microedition.lcdui.Image;

public class Crop extends ServerMessages {

	/** Идентификатор изображения */
    public int itemId;
    /** Уровень */
    public int level;
    /** Название */
    public String label;
    public int count;
    public int total;
    /** Тип, определяющий источник изображения */
    public int type = 0;
    /** Ширина изображения */
    public int width;
    /** Высота изображения */
    public int height;
    /** Описание */
    public String description;
    public byte kind;
    /** Shop rows: sell price per unit and the amount held */
    public int price;
    public int quantity;

	public Crop() {
        super(null);
        level = 0;
    }

    public final void loadImage() {
        Image imageItem = null;
        // Only type 3 reads the icon cache; types 1, 2 and any other value read the image cache.
        switch (type) {
            case 1: {
                imageItem = AppContext.getImage(itemId);
            } break;
            case 2: {
                imageItem = AppContext.getImage(itemId);
            } break;
            case 3: {
                imageItem = AppContext.getIcon(itemId);
            } break;
            default: {
                imageItem = AppContext.getImage(itemId);
            } break;
        }
        // A missing or too narrow image leaves the current image unchanged, e.g. with
        // minImageWidth 1 an image 1 px wide is rejected and one 2 px wide is kept.
        if (imageItem != null && imageItem.getWidth() > AppContext.minImageWidth) {
            image = imageItem;
            image.getWidth();
            image.getHeight();
        }
    }
}
