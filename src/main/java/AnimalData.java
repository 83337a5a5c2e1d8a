/*
 * Holds the fields of one animal record and implements Item: getName returns description and
 * getDescription returns subtitle, while overlay, subtitle and tooltip are always null. getImage
 * loads lazily. The first call with a url registers an ImageLoadCallback for that url and sends a
 * request. It returns null until image is filled in.
 */
import javax.microedition.lcdui.Image;

// Data record for an animal entry; its image is requested on first use

public final class AnimalData implements Item {

    public int id;

    public String name;

    public int level;

    public byte kind;

    public byte rarity;

    public int value;

    public int price;

    public String description;

    public long expiry;

    public long cooldown;

    public int width;

    public int height;

    public int slot;

    public String subtitle;

    public byte category;

    public byte sex;

    public int happiness;

    public int health;

    public int weight;

    public String nickname;

    public int ownerId;

    public long birthTime;

    /** Menu choices offered for the animal: 1 feed, 2 sell, 4 tonic, 8 tease. */
    public int flags;

    /** Resource requested when the image is first needed. */
    public String url;

    public String path;

    /** Loaded image. */
    public Image image;

    /** Whether a load request is currently in progress. */
    private boolean loading;

    public final Image getImage() {
        if (this.image != null || this.loading) {
            return this.image;
        }
        // With no url nothing is requested, and each call returns null.
        if (url != null) {
            // Nothing in this class clears loading, so each record sends at most one request from
            // here.
            loading = true;
            FriendRegistry.connect();
            MessageDispatcher.getInstance().registerCallback(url, new ImageLoadCallback(this));
            MessageDispatcher.getInstance().sendRequest(AppConfig.player.id, url);
        }
        return this.image;
    }

    public final Image getOverlay() {
        return null;
    }

    public final String getName() {
        return this.description;
    }

    public final String getDescription() {
        return this.subtitle;
    }

    public final String getSubtitle() {
        return null;
    }

    public final String getTooltip() {
        return null;
    }
}
