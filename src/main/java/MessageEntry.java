/*
 * A message-list row for Item views: the image falls back to a shared icon chosen by selected, the
 * overlay blinks or shows an online or offline badge, and the name prefers an override label, then
 * a fixed label for folder 5.
 */
import javax.microedition.lcdui.Image;

public final class MessageEntry implements Item {
  public int senderId;
  public String label;
  public String subLabel;
  Image icon;
  Image blinkImage;
  String overrideLabel;
  public int badge;
  public byte folder;
  boolean online;
  public boolean selected;

  public MessageEntry() {
    this.folder = 0;
  }

  public Image getImage() {
    if (this.icon != null) return this.icon;
    return MessageScreen.icons[this.selected ? 1 : 0];
  }

  public Image getOverlay() {
    // Frames 6-29 of every 30 show the blink image and frames 0-5 skip it, so it flashes.
    if ((this.blinkImage != null) && (Display.frameCounter % 30 > 5)) {
      return this.blinkImage;
    }
    if (this.badge != 0) {
      if (this.online) return AppContext.images.onIcon;

      return AppContext.images.offIcon;
    }

    return null;
  }

  public String getName() {
    if (this.overrideLabel != null) return this.overrideLabel;
    if (this.folder == 5) return "H\u1ec7 th\u1ed1ng";
    return this.label;
  }

  public String getDescription() {
    return this.subLabel;
  }

  public String getSubtitle() {
    return "";
  }

  public String getTooltip() {
    return null;
  }

  public int id;
  public String sender;
  public boolean read;
}
