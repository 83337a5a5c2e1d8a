/*
 * Holds an item's id, level, label, counts, size and description, and loads its image on demand:
 * loadImage picks the image or icon cache by type and keeps the result only if it is wider than
 * the configured minimum.
 */
import javax.microedition.lcdui.Image;

public class Crop extends ServerMessages {

	/** Image id */
    public int itemId;
    /** Level */
    public int level;
    /** Name */
    public String label;
    public int count;
    public int total;
    /** Type that picks the image source */
    public int type = 0;
    /** Image width */
    public int width;
    /** Image height */
    public int height;
    /** Description */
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
        Image loaded = null;
        // Only type 3 reads the icon cache; types 1, 2 and any other value read the image cache.
        switch (type) {
            case 1: {
                loaded = AppContext.getImage(itemId);
            } break;
            case 2: {
                loaded = AppContext.getImage(itemId);
            } break;
            case 3: {
                loaded = AppContext.getIcon(itemId);
            } break;
            default: {
                loaded = AppContext.getImage(itemId);
            } break;
        }
        // A missing or too narrow image leaves the current image unchanged, e.g. with
        // minImageWidth 1 an image 1 px wide is rejected and one 2 px wide is kept.
        if (loaded != null && loaded.getWidth() > AppContext.minImageWidth) {
            image = loaded;
            image.getWidth();
            image.getHeight();
        }
    }
}
