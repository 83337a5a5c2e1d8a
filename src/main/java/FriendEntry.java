/*
 * Friend list entry whose picture loads lazily: getImage shows a placeholder icon and starts one
 * asynchronous request, whose handler later fills the image field.
 */
import javax.microedition.lcdui.Image;

public final class FriendEntry implements Item {
  public int id;
  public String name;
  public byte gender;
  public int level;
  public int count;
  public String imageKey;
  public int energy;
  public int flags;
  public int maxEnergy;
  public boolean visible;
  public long gold;
  public long coins;
  public Image image;
  private boolean loadStarted;
  public int profile;
  public boolean inTeam;
  public int teamId;
  public boolean selfMarked;
  public int markedPlayerId;

  public FriendEntry() {
    this.level = -1;
    this.maxEnergy = 1;
    this.gold = 0L;
    this.coins = 0L;
  }

  public Image getImage() {
    if (this.image != null) return this.image;
    // loadStarted stops repeat requests; until the image arrives every call returns the shared
    // placeholder.
    if (!this.loadStarted && this.imageKey != null)
      this.loadImage(this.imageKey);
    return AppContext.images.newIcon;
  }

  public Image getOverlay() {
    return null;
  }

  public String getName() {
    return this.name;
  }

  public String getDescription() {
    return null;
  }

  public String getSubtitle() {
    return null;
  }

  public String getTooltip() {
    return null;
  }

  public void loadImage(String url) {
    if (url == null) return;

    this.loadStarted = true;
    FriendRegistry.connect();
    // The callback is registered before the request is sent so the reply for this key finds its
    // handler; unlike getImage, this method does not check loadStarted.
    MessageDispatcher.getInstance().registerCallback(url, new ImageResponseHandler(this));
    MessageDispatcher.getInstance().sendRequest(AppConfig.player.id, url);
  }
}
