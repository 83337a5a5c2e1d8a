/**
 * Paints a wipe of black bars 30 pixels tall and 1.5 screen widths long, with every other row
 * shifted right by 30. start places the bars at the right edge, and each update moves them left by
 * a quarter of the width. running is cleared once the offset reaches -1.5 widths, which takes 10
 * updates on a 240-pixel screen.
 */
public final class StripeBackground extends Background {
  private int stripeOffset;

  public final void start() {
    this.running = true;
    this.stripeOffset = Display.width;
  }

  public final void paint() {
    int clipX = Display.graphics.getClipX();
    int clipY = Display.graphics.getClipY();
    int clipW = Display.graphics.getClipWidth();
    int clipH = Display.graphics.getClipHeight();
    Display.graphics.setClip(0, 0, Display.width, Display.height);
    Display.graphics.setColor(0);
    int yIndex = -1;
    while (++yIndex < (Display.height / 30) + 1) {
      Display.graphics.fillRect(this.stripeOffset + 30 * (yIndex % 2), yIndex * 30,
          (Display.width * 3) / 2, 30);
    }
    Display.graphics.setClip(clipX, clipY, clipW, clipH);
  }

  public final void update(long elapsed) {
    this.stripeOffset -= Display.width >> 2;
    if (this.stripeOffset <= -((Display.width * 3) / 2)) {
      this.running = false;
    }
  }
}
