import javax.microedition.lcdui.Image;

public final class ContactItem implements Item {
  public int kind;
  public String label;
  public String subLabel;
  Image image;
  Image blinkImage;
  String overrideLabel;
  public int badge;
  public byte type;
  boolean online;
  public boolean selected;

  public ContactItem() {
    this.type = 0;
  }

  public Image getImage() {
    if (this.image != null) return this.image;
    return MessageScreen.icons[this.selected ? 1 : 0];
  }

  public Image getAltImage() {
    if ((this.blinkImage != null) && (GameState.frameTick % 30 > 5)) {
      return this.blinkImage;
    }
    if (this.badge != 0) {
      if (this.online) return AppContext.messageScreen.onlineBadge;

      return AppContext.messageScreen.offlineBadge;
    }

    return null;
  }

  public String getTitle() {
    if (this.overrideLabel != null) return this.overrideLabel;
    if (this.type == 5) return "H\u1ec7 th\u1ed1ng";
    return this.label;
  }

  public String getSubtitle() {
    return this.subLabel;
  }

  public String getHint() {
    return "";
  }

  public String getTooltip() {
    return null;
  }
}
