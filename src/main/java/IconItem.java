/*
 * An item with a name, room id, slot and value, all set at construction, that shows one icon
 * shared by every instance. The icon is loaded from common.dat by the first instance. Overlay,
 * description, subtitle and tooltip are always null.
 */
import javax.microedition.lcdui.Image;

public final class IconItem implements Item {
    public int roomId;
    private String label;
    public int slot;
    public int value;
    public static Image icon;

    public IconItem(int roomId, String label, int slot, int value) {
        this.roomId = roomId;
        this.label = label;
        this.slot = slot;
        this.value = value;
        if(IconItem.icon == null) {
            IconItem.icon = ResourceLoader2.loadImageFrom("/common.dat", 5);
        }
    }

    public final Image getImage() {
        return IconItem.icon;
    }

    public final Image getOverlay() {
        return null;
    }

    public final String getName() {
        return this.label;
    }

    public final String getDescription() {
        return null;
    }

    public final String getSubtitle() {
        return null;
    }

    public final String getTooltip() {
        return null;
    }
}
