import javax.microedition.lcdui.Image;

public final class ImageHolder2 implements Item {
  public int id;
  public String title;
  public String url;
  public String subtitle;
  private Image image;
  private boolean loadStarted;
  public boolean visible;
  private boolean scaled;

  public Image getImage() {
    if (this.image != null) return this.image;
    if (!this.loadStarted)
      this.loadImage(this.url);

    return AppContext.messageScreen.newIcon;
  }

  public Image getScaledImage(boolean shouldFlip) {
    if (this.image != null) {
      if (shouldFlip && !this.scaled) {
        this.scaled = true;
        this.image = GameUtils.flipHorizontal(this.image);
      }
      return this.image;
    }

    if (!this.loadStarted) {
      this.loadImage(this.url);
    }
    return AppContext.messageScreen.newIcon;
  }

  public Image getAltImage() {
    return null;
  }

  public String getTitle() {
    return this.title;
  }

  public String getSubtitle() {
    return this.subtitle;
  }

  public String getHint() {
    return null;
  }

  public String getTooltip() {
    return null;
  }

  private Image loadImage(String imageUrl) {
    if (imageUrl == null) return null;

    this.loadStarted = true;
    FriendRegistry.connect();
    MessageDispatcher.getInstance().registerCallback(imageUrl, new ImageResultHandler(this));
    MessageDispatcher.getInstance().sendRequest(this.id, imageUrl);
    return null;
  }

  static Image setImage(ImageHolder2 instance, Image image) {
    instance.image = image;
    return image;
  }
}
