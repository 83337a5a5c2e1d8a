/*
 * Pairs two player holders into one list item, moving a player into slot 0 and cutting names to
 * one line at construction; the display getters return empty or null.
 */
import javax.microedition.lcdui.Image;

public final class FarmItem implements Item {
  public int id;
  private int currentId;
  public ImageHolder2[] players;
  private int stake;

  public FarmItem(int rawKey, ImageHolder2[] players) {
    // The remainder keeps the dividend's sign, so rawKey 180007 gives 7 and id -7, while -180007
    // gives id 7.
    this.id = -(rawKey % -90000);
    if (players == null) return;
    this.players = players;
    if (this.players == null) return;

    // currentId is still 0 here: if slot 1 and slot 0 both have id 0, slot 1 is dropped, otherwise
    // the two are swapped. Needs at least two elements.
    if ((this.players[1] != null) && (this.players[1].id == this.currentId)) {
      if ((this.players[0] != null) && (this.players[0].id == this.currentId)) {
        this.players[1] = null;
      } else {
        ImageHolder2 tempItem = this.players[0];
        this.players[0] = this.players[1];
        this.players[1] = tempItem;
      }
    } else if ((this.players[0] != null) && (this.players[0].id != this.currentId)) {
      this.currentId = this.players[0].id;
    } else if ((this.players[0] == null) && (this.players[1] != null)) {
      // Slot 1 is copied, not moved, so the same holder then fills both slots.
      this.players[0] = this.players[1];
      this.currentId = this.players[0].id;
    } else if ((this.players[0] != null) && (this.players[1] == null)) {
      this.currentId = this.players[0].id;
    } else if ((this.players[0] == null) && (this.players[1] == null)) {
      this.currentId = -1;
    }

    if (this.players == null) return;
    if (this.players[0] != null) {
      // Keeps only the first line that fits half the screen width.
      this.players[0].name = AppContext.textFont.wrapText(this.players[0].name, Display.width >> 1)[0];
    }
    if (this.players[1] != null) {
      this.players[1].name = AppContext.textFont.wrapText(this.players[1].name, Display.width >> 1)[0];
    }
  }

  public boolean isFriend(boolean first) {
    if (this.players == null) return false;
    if (first) {
      if (this.players[0] != null) return this.players[0].isFriend;
    } else if (this.players[1] != null) return this.players[1].isFriend;

    return false;
  }

  public String getStakeText() {
    return this.stake + "";
  }

  public void setStake(int stake) {
    // Negative stakes clamp to 0, so getStakeText never shows a minus sign.
    if (stake < 0) {
      this.stake = 0;
    } else {
      this.stake = stake;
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
