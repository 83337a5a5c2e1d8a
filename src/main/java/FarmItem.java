import javax.microedition.lcdui.Image;

public final class FarmItem implements Item {
  public int id;
  private int currentId;
  public ImageHolder2[] items;
  private int pageIndex;

  public FarmItem(int rawKey, ImageHolder2[] itemsIn) {
    this.id = -(rawKey % -90000);
    if (itemsIn == null) return;
    this.items = itemsIn;
    if (this.items == null) return;

    if ((this.items[1] != null) && (this.items[1].id == this.currentId)) {
      if ((this.items[0] != null) && (this.items[0].id == this.currentId)) {
        this.items[1] = null;
      } else {
        ImageHolder2 tempItem = this.items[0];
        this.items[0] = this.items[1];
        this.items[1] = tempItem;
      }
    } else if ((this.items[0] != null) && (this.items[0].id != this.currentId)) {
      this.currentId = this.items[0].id;
    } else if ((this.items[0] == null) && (this.items[1] != null)) {
      this.items[0] = this.items[1];
      this.currentId = this.items[0].id;
    } else if ((this.items[0] != null) && (this.items[1] == null)) {
      this.currentId = this.items[0].id;
    } else if ((this.items[0] == null) && (this.items[1] == null)) {
      this.currentId = -1;
    }

    if (this.items == null) return;
    if (this.items[0] != null) {
      this.items[0].name = AppContext.textFont.wrapText(this.items[0].name, Display.width >> 1)[0];
    }
    if (this.items[1] != null) {
      this.items[1].name = AppContext.textFont.wrapText(this.items[1].name, Display.width >> 1)[0];
    }
  }

  public boolean hasBadge(boolean checkPrimary) {
    if (this.items == null) return false;
    if (checkPrimary) {
      if (this.items[0] != null) return this.items[0].friend;
    } else if (this.items[1] != null) return this.items[1].friend;

    return false;
  }

  public String getLevel() {
    return this.pageIndex + "";
  }

  public void setValue(int index) {
    if (index < 0) {
      this.pageIndex = 0;
    } else {
      this.pageIndex = index;
    }
  }

  public Image getImage() {
    return null;
  }

  public Image getOverlay() {
    return null;
  }

  public String getName() {
    return "";
  }

  public String getDescription() {
    return "";
  }

  public String getSubtitle() {
    return null;
  }

  public String getTooltip() {
    return null;
  }
}
