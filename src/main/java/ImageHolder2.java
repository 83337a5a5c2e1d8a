import javax.microedition.lcdui.Image;

public final class ImageHolder2 implements Item {
  public int id;
  public String name;
  public String note;
  public String detail;
  private Image image;
  private boolean loadStarted;
  public boolean friend;
  private boolean scaled;

  public Image getImage() {
    if (this.image != null) return this.image;
    if (!this.loadStarted)
      this.loadImage(this.note);

    return AppContext.images.newIcon;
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
      this.loadImage(this.note);
    }
    return AppContext.images.newIcon;
  }

  public Image getOverlay() {
    return null;
  }

  public String getName() {
    return this.name;
  }

  public String getDescription() {
    return this.detail;
  }

  public String getSubtitle() {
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
