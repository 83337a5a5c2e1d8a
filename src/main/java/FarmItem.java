import javax.microedition.lcdui.Image;

public final class FarmItem implements Item {
  public int key;
  private int currentId;
  public ImageHolder2[] items;
  private int pageIndex;

  public FarmItem(int rawKey, ImageHolder2[] itemsIn) {
    this.key = -(rawKey % -90000);
    if (itemsIn == null) return;
    this.items = itemsIn;
    if (this.items == null) return;

    if ((this.items[1] != null) && (this.items[1].id == this.currentId)) {
      if (this.items[0].id == this.currentId) {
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
      this.items[0].title = AppContext.itemInfo.lookup(this.items[0].title, GameState.languageCode)[0];
    }
    if (this.items[1] != null) {
      this.items[1].title = AppContext.itemInfo.lookup(this.items[1].title, GameState.languageCode)[0];
    }
  }

  public boolean isItemVisible(boolean checkPrimary) {
    if (this.items == null) return false;
    if (checkPrimary) {
      if (this.items[0] != null) return this.items[0].visible;
    } else if (this.items[1] != null) return this.items[1].visible;

    return false;
  }

  public String getText() {
    return this.pageIndex + "";
  }

  public void setPageIndex(int index) {
    if (index < 0) {
      this.pageIndex = 0;
    } else {
      this.pageIndex = index;
    }
  }

  public Image getImage() {
    return null;
  }

  public Image getAltImage() {
    return null;
  }

  public String getTitle() {
    return "";
  }

  public String getSubtitle() {
    return "";
  }

  public String getHint() {
    return null;
  }

  public String getTooltip() {
    return null;
  }
}
