/*
 * Shows a line of text with an optional sprite image beside or above it, sized from the larger of
 * its normal and focus fonts. The constructor, setText and setFonts recompute the size, and
 * paintContent then places the image and text according to imageAlign and textAlign, restoring any
 * clip it narrowed. Showing the widget arms a one-second timer through startScrollTimer. update
 * then turns that timer into a leftward scroll of scrollOffset, two pixels per call, once the
 * widget sits at its target position. A second after the text end passes, it resets, or in
 * scrollMode 1 sends the widget off to the left and clears UiScreen.toast.
 */
import javax.microedition.lcdui.Image;

public class ImageTextItem extends Widget {

  public String text;

  public Sprite2 image;

  /**
   * Index of the sprite frame drawn; update advances it and wraps it to 0 at the sprite's
   * frameCount.
   */
  public int imageFrame = 0;

  /**
   * Modes 2 and 4 add a two-pixel vertical bounce every twelfth frame, and modes 1 and 4 stop
   * update from advancing frames.
   */
  public byte imageMode = 0;

  public boolean animated = false;

  public int textAlign = 20;

  public int imageAlign = 8;

  public int imageGap = 2;

  /**
   * Horizontal text offset; it starts at 0, only decreases while scrolling and is reset to 0 after
   * the pause.
   */
  private int scrollOffset = 0;

  /**
   * Pixels of text that do not fit; scrolling pauses once scrollOffset drops below its negative.
   */
  private int scrollLimit = 0;

  private boolean scrollPending = false;

  public boolean scrollOnShow = true;

  public SmileyFont font = AppContext.defaultFont;

  public SmileyFont focusFont = AppContext.defaultFont;

  /**
   * Chooses which font's glyph height centres right-aligned text; the constructor leaves it false.
   */
  private boolean focusMetrics = false;

  /**
   * Value 1 fills the background, measures the scroll limit from the whole text width, and moves
   * the widget off-screen when the pause ends.
   */
  public byte scrollMode = 0;

  private long scrollStartTime;

  /**
   * -1 means no scroll timer is armed; pauseDelay uses the same convention for the pause timer.
   */
  private long scrollDelay = -1L;

  private long pauseStartTime;

  private long pauseDelay = -1L;

  public ImageTextItem() {
  }

  public ImageTextItem(String text) {
    this(text, UiPainter.themeMode == 0 ? AppContext.defaultFont : AppContext.defaultFont);
  }

  public ImageTextItem(String text, SmileyFont font) {
    this(text, font, font);
  }

  private ImageTextItem(String text, SmileyFont font, SmileyFont focusFont) {
    this.font = font;
    // A null focus font falls back to the normal font, so later measuring never uses a null font.
    this.focusFont = (focusFont == null) ? font : focusFont;
    this.padding = UiPainter.edgeMargin;
    this.selectable = false;
    // setText calls updateSize, so both fonts and the padding must be assigned before this call.
    setText(text);
    this.focusMetrics = false;
  }

  /**
   * Uses the wider and taller of the two fonts so the size does not change when focus swaps fonts.
   * For example, with text widths 40 and 44, a 16-pixel frame, gap 2, padding 3 and border 1,
   * content width is 62 and width is 70.
   */
  private void updateSize() {
    this.contentSize.y = Math.max(this.font.getGlyphHeight(), this.focusFont.getGlyphHeight());
    if (this.text != null) {
      this.contentSize.x = Math.max(this.font.measureWidth(this.text), this.focusFont.measureWidth(this.text));
    }
    if (this.image != null) {
      this.contentSize.x += (this.image.frameWidth + this.imageGap);
      this.contentSize.y = Math.max(this.image.frameHeight, this.contentSize.y);
    }
    this.height = this.contentSize.y + 2 * (this.padding + this.border);
    this.width = this.contentSize.x + 2 * (this.padding + this.border);
  }

  public final void setText(String text) {
    this.text = text;
    updateSize();
  }

  public final void setFonts(SmileyFont font, SmileyFont focusFont) {
    this.font = font;
    this.focusFont = (focusFont == null) ? font : focusFont;
    updateSize();
  }

  public final void setImage(Image img) {
    if (img == null)
      return;
    // The whole image becomes a single frame.
    setImage(img, new Point(img.getWidth(), img.getHeight()), false);
  }

  public final void setImage(Image img, Point frameSize, boolean animated) {
    if (img == null)
      return;
    this.image = new Sprite2(img, frameSize.x, frameSize.y, animated);
    this.imageFrame = 0;
    // This replaces contentSize with the frame size without recomputing width and height, which
    // stay as they were until the next setText or setFonts.
    this.contentSize = new Point(frameSize.x, frameSize.y);
  }

  public void paintContent() {
    // With neither image nor text, an empty string is drawn and the method returns before the clip
    // is saved.
    if (this.image == null && (this.text == null || this.text.length() == 0)) {
      ((this.focused ? this.focusFont : this.font)).drawText(Display.graphics, "", (this.textAlign == 17) ? ((this.width >> 1) - this.padding) : this.scrollOffset, 0, this.textAlign);
      return;
    }
    // The clip is saved because the side-image branch narrows it with clipRect, and it is restored
    // at the end.
    int clipX = Display.graphics.getClipX(), clipY = Display.graphics.getClipY(), clipW = Display.graphics.getClipWidth(), clipH = Display.graphics.getClipHeight();
    if (this.image != null) {
      if (this.text == null || "".equals(this.text)) {
        int imgY = (this.height >> 1) - this.padding - this.border;
        int bounceOffset = (this.animated && (this.imageMode == 2 || this.imageMode == 4) && Display.frameCounter % 12 == 0) ? 2 : 0;
        this.image.drawFrame(Display.graphics, this.imageFrame, (this.width >> 1) - this.padding - this.border, imgY + bounceOffset, 0, 3);
        return;
      } else if (this.imageAlign == 32) {
        int maxFontHeight = Math.max(this.font.getGlyphHeight(), this.focusFont.getGlyphHeight());
        // Centres the image in the area above the text row: height 40, padding plus border 4 and
        // font height 12 give (40 - 8 - 12) >> 1 = 10.
        int imgY = (this.height - (this.padding + this.border << 1) - maxFontHeight) >> 1;
        int bounceOffset = (this.animated && (this.imageMode == 2 || this.imageMode == 4) && Display.frameCounter % 12 == 0) ? 2 : 0;
        this.image.drawFrame(Display.graphics, this.imageFrame, (this.width >> 1) - this.padding - this.border, imgY + bounceOffset, 0, 3);
      } else {
        // imageAlign 4 anchors the image at the right inner edge; any other value puts it at x =
        // 1. The clip then excludes the image strip so scrolled text never draws over the image.
        int imgX = (this.imageAlign == 4) ? (this.width - (this.padding + this.border << 1)) : 1;
        int bounceOffset = (this.animated && (this.imageMode == 2 || this.imageMode == 4) && Display.frameCounter % 12 == 0) ? 2 : 0;
        this.image.drawFrame(Display.graphics, this.imageFrame, imgX, bounceOffset, 0, (this.imageAlign == 8) ? 20 : 24);
        if (this.imageAlign == 8) {
          Display.graphics.clipRect(this.image.frameWidth, 0, this.width - this.image.frameWidth - (this.padding << 1) - this.imageGap, this.height);
        } else if (this.imageAlign == 4) {
          Display.graphics.clipRect(0, 0, this.width - this.image.frameWidth - (this.padding << 1) - this.imageGap, this.height);
        }
      }
    }
    if (this.textAlign == 24) {
      // With a right-side image, the text anchor moves left by the frame width plus the gap.
      if (this.image == null) {
        ((this.focused ? this.focusFont : this.font)).drawText(Display.graphics, this.text, this.width - (this.padding << 1),
                (this.height >> 1) - ((this.focusMetrics ? this.focusFont.getGlyphHeight() : this.font.getGlyphHeight()) >> 1) - UiPainter.edgeMargin,
                this.textAlign);
      } else {
        ((this.focused ? this.focusFont : this.font)).drawText(Display.graphics, this.text, (this.imageAlign == 8) ? (this.width - (this.padding << 1)) : (this.width - (this.padding << 1) - this.image.frameWidth - this.imageGap), (this.height >> 1) - ((this.focusMetrics ? this.focusFont.getGlyphHeight() : this.font.getGlyphHeight()) >> 1) - UiPainter.edgeMargin, this.textAlign);
      }
    } else {
      // Centred text ignores scrolling. With imageAlign 8, the scroll offset is shifted past the
      // image; otherwise the text width is subtracted from half the width.
      int textX = (this.textAlign == 17) ? ((this.width >> 1) - this.padding - this.border)
              : ((this.imageAlign == 8) ? (this.scrollOffset + ((this.image == null) ? 0 : (this.image.frameWidth + this.imageGap))) : ((this.width >> 1) - (this.focused ? this.focusFont : this.font).measureWidth(this.text) - UiPainter.edgeMargin));
      int maxFontHeight = Math.max(this.font.getGlyphHeight(), this.focusFont.getGlyphHeight());
      // imageAlign 32 puts the text on the bottom row below the image; otherwise it is vertically
      // centred using the current font's height.
      int textY = (this.imageAlign == 32) ? (this.height - (this.border + this.padding << 1) - maxFontHeight) : (this.height >> 1) - ((this.focused ? this.focusFont : this.font).getGlyphHeight() >> 1) - UiPainter.edgeMargin;
      ((this.focused ? this.focusFont : this.font)).drawText(Display.graphics, this.text, textX, textY, this.textAlign);
    }
    Display.graphics.setClip(clipX, clipY, clipW, clipH);
  }

  public void paintBackground() {
    // The background is painted only in scrollMode 1, with a colour chosen by themeMode.
    if (this.scrollMode == 1) {
      if (UiPainter.themeMode == 0) {
        Display.graphics.setColor(UiPainter.redColor);
      } else {
        Display.graphics.setColor(802440);
      }
      Display.graphics.fillRect(0, 0, this.width, this.height);
    }
  }

  public final void startScrollTimer(long unusedDelay) {
    int textWidth = focusFont.measureWidth(text);
    if (scrollMode == 0) {
      // Overflow is the focus-font width minus the inner width and any image strip: text 120,
      // width 80, padding 4, frame 16 and gap 2 give 120 - 54 = 66. Only a positive limit arms the
      // timer, so text that fits never scrolls.
      scrollLimit = textWidth - (width - (padding << 1) - ((image != null && textAlign != 1) ? (imageGap + image.frameWidth) : 0));
    } else {
      scrollLimit = textWidth;
    }
    if (scrollLimit > 0 && width > 0) {
      this.scrollStartTime = System.currentTimeMillis();
      this.scrollDelay = 1000L;
    }
  }

  private void pauseScroll(int pauseMs) {
    this.scrollPending = false;
    // This clears scrollPending and starts the pause timer; the reset happens in update when the
    // pause expires.
    this.pauseStartTime = System.currentTimeMillis();
    this.pauseDelay = pauseMs;
  }

  public void update() {
    super.update();
    long now = System.currentTimeMillis();
    if (this.scrollDelay != -1L && now - this.scrollStartTime >= this.scrollDelay) {
      this.scrollDelay = -1L;
      this.scrollPending = true;
    }
    if (this.pauseDelay != -1L && now - this.pauseStartTime >= this.pauseDelay) {
      this.pauseDelay = -1L;
      if (this.scrollMode == 1) {
        // Sets the target x to minus the height; once x gets there, the check below clears
        // UiScreen.toast.
        this.targetX = -this.height;
      } else {
        // scrollPending is already false, so the text stays at the start until startScrollTimer
        // runs again.
        this.scrollOffset = 0;
      }
    }
    // Scrolling waits until the widget is at rest at its target. With limit 66, the offset goes
    // -2, -4 and so on to -68, and that 34th step starts the pause.
    if (this.scrollPending && this.x == this.targetX && this.y == this.targetY) {
      this.scrollOffset -= 2;
      if (this.scrollOffset < -this.scrollLimit) {
        pauseScroll(1000);
      }
    }
    if (this.x <= -this.height)
      UiScreen.toast = null;
    // Frames advance on every third display frame and wrap to 0.
    if (Display.frameCounter % 3 == 0 && this.image != null && this.animated && this.imageMode != 1 && this.imageMode != 4) {
      this.imageFrame++;
      if (this.imageFrame >= this.image.frameCount)
        this.imageFrame = 0;
    }
  }

  public void onShow() {
    super.onShow();
    if (this.scrollOnShow) {
      startScrollTimer(1000L);
    }
  }

  public void onHide() {
    super.onHide();
    if (this.scrollOnShow && this.scrollPending) {
      // A zero pause makes the next update reset the offset, or in scrollMode 1 move the widget
      // away.
      pauseScroll(0);
    }
  }
}
