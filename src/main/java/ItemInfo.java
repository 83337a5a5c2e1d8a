/*
 * One row of a server or area item list (ActionMenu): id, title (name), second line (subtitle),
 * top-right label (detail), hint (extra), a download link (url) and the animal key of the animal
 * lists. Only kind 1 rows can be chosen. Drawn by ProgressItem through Item.
 */
import javax.microedition.lcdui.Image;

public final class ItemInfo implements Item {

    public int id;

    public String name;

    public String subtitle = "";

    public String detail;

    public String extra;

    /** 1 = the row can be chosen */
    public byte kind;

    /** Non-empty: the row is a download link */
    public String url;

    public String key;

    public int count;

    public Image icon;

    public final Image getImage() {
        return icon;
    }

    public final Image getOverlay() {
        return null;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return subtitle;
    }

    public final String getSubtitle() {
        return detail;
    }

    public final String getTooltip() {
        return extra;
    }
}
