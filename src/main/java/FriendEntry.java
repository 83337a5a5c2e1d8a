import javax.microedition.lcdui.Image;

public final class FriendEntry implements Item {
  public int ordinal;
  public String title;
  public byte state;
  public int selectedIndex;
  public int count;
  public String imageUrl;
  public int position;
  public int flags;
  public int scale;
  public boolean visible;
  public long lastUpdate;
  public long expireTime;
  public Image image;
  private boolean loadStarted;

  public FriendEntry() {
    this.selectedIndex = -1;
    this.scale = 1;
    this.lastUpdate = 0L;
    this.expireTime = 0L;
  }

  public Image getImage() {
    if (this.image != null) return this.image;
    if (!this.loadStarted && this.imageUrl != null)
      this.loadImage(this.imageUrl);
    return AppContext.messageScreen.newIcon;
  }

  public Image getAltImage() {
    return null;
  }

  public String getTitle() {
    return this.title;
  }

  public String getSubtitle() {
    return null;
  }

  public String getHint() {
    return null;
  }

  public String getTooltip() {
    return null;
  }

  public void loadImage(String url) {
    if (url == null) return;

    this.loadStarted = true;
    FriendRegistry.connect();
    MessageDispatcher.getInstance().registerCallback(url, new ImageResponseHandler(this));
    MessageDispatcher.getInstance().sendRequest(AppConfig.serverInfo.requestType, url);
  }
}
