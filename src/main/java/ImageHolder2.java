/*
 * Player picture item with lazy loading like a friend entry, plus an optional horizontally
 * mirrored view; setImage is how the loaded picture is stored.
 */
import javax.microedition.lcdui.Image;

public final class ImageHolder2 implements Item {
  public int id;
  public String name;
  public String imageKey;
  public String detail;
  private Image image;
  private boolean loadStarted;
  public boolean isFriend;
  private boolean flipped;

  public Image getImage() {
    if (this.image != null) return this.image;
    if (!this.loadStarted)
      this.loadImage(this.imageKey);

    return AppContext.images.newIcon;
  }

  public Image getImage(boolean flip) {
    if (this.image != null) {
      // The flipped flag makes mirroring happen once; afterwards getImage returns the mirrored
      // picture even without flip.
      if (flip && !this.flipped) {
        this.flipped = true;
        this.image = GameUtils.flipHorizontal(this.image);
      }
      return this.image;
    }

    if (!this.loadStarted) {
      this.loadImage(this.imageKey);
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

  private Image loadImage(String imageKey) {
    // A null key leaves loadStarted false, so each getImage call retries and keeps returning the
    // placeholder.
    if (imageKey == null) return null;

    this.loadStarted = true;
    FriendRegistry.connect();
    MessageDispatcher.getInstance().registerCallback(imageKey, new ImageResultHandler(this));
    // The request is tagged with this holder's id rather than the local player's.
    MessageDispatcher.getInstance().sendRequest(this.id, imageKey);
    return null;
  }

  static Image setImage(ImageHolder2 instance, Image image) {
    instance.image = image;
    return image;
  }
}
