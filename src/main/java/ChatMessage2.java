/*
 * Shows a short-lived floating label, chosen by the constructor as one of four modes: text only
 * (0), text with an icon (1), an icon alone (2), or text with an animated frame strip (3). start
 * stamps the start time. Each update moves the label up 2 pixels, steps the animation and ends the
 * label after 3 seconds by clearing running. paint draws the current mode and skips drawing during
 * part of each blink cycle. When an owner sprite is given, x tracks that sprite's scrolled screen
 * position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatMessage2 extends Background {
    private long startTime;
    private int x;
    private int y;
    private int width;
    private String text;
    private Image icon;
    private Sprite2 animation;
    private long lastFrameTime;
    private int frame;
    private byte mode;    
    public boolean scrolling = true;
    private long lastBlink;
    public boolean blinking = false;
    /**
     * Sprite the label follows horizontally; null for labels placed by coordinates.
     */
    private Sprite owner;

    public ChatMessage2(Sprite owner, String text, Image icon, Sprite2 action) {
        this(owner.x, owner.y, text, icon, null);
        this.owner = owner;
        if (this.owner != null) {        	
            // Replaces the stacked y from the delegated constructor with a point one owner height
            // above the owner, shifted by the farm's vertical scroll.
            this.y = this.owner.y + FarmScene.scrollY - owner.height;
        }
    }

    public ChatMessage2(int x, int y, Image icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
        // Mode 2 draws only the image at (x, y); width stays 0.
        mode = 2;
    }

    public ChatMessage2(int x, int y, String text, Image icon, Sprite2 action) {
        this.icon = icon;
        this.animation = action;
        this.text = (text != null) ? text : "";        
        int extra = 0;
        if (this.icon == null && this.animation == null) {
            this.mode = 0;
        } else if (this.icon != null) {
            extra = this.icon.getWidth();
            this.mode = 1;
        } else if (this.animation != null) {
            extra = this.animation.frameWidth;
            this.mode = 3;
        }
        this.width = AppContext.textFont.measureWidth(this.text) + extra;
        // x moves left by half the total width so the label is centred on the given x: width 60 at
        // x 100 gives x 70. y rises 8 pixels per queued ticker plus one, so with 2 tickers it sits
        // 24 pixels higher.
        this.x = x - (this.width >> 1);
        this.y = y - ((UiScreen.tickers.size() + 1) << 3);
    }

    public final void start() {
        super.start();
        this.lastBlink = this.startTime = System.currentTimeMillis();
    }

    public final void paint() {
        // blinking
        if (blinking) {
            // Blink cycle: drawn for the first 200 ms, skipped from 200 to 300 ms, then the cycle
            // restarts from the current time.
            int elapsed = (int) (System.currentTimeMillis() - lastBlink);
            if (elapsed > 300) {
                this.lastBlink = System.currentTimeMillis();
            } else if (elapsed > 200) {
                return;
            }
        }
        
        switch (mode) {
            case 0x00:
                AppContext.textFont.drawText(Display.graphics, text, this.x + (this.width >> 1), this.y, Graphics.TOP | Graphics.HCENTER);
                break;
            case 0x01:
                AppContext.textFont.drawText(Display.graphics, text, x, y, Graphics.TOP | Graphics.LEFT);
                // The icon is right-aligned to the end of the label and centred on the text line:
                // a 20-pixel icon beside 12-pixel glyphs is drawn 4 pixels above y.
                Display.graphics.drawImage(icon, x + width, y - ((icon.getHeight() - AppContext.textFont.getGlyphHeight()) >> 1), Graphics.RIGHT | Graphics.TOP);
                break;
            case 0x02:
                Display.graphics.drawImage(icon, x, y, 0);
                break;
            case 0x03:
                AppContext.textFont.drawText(Display.graphics, text, x, y, Graphics.TOP | Graphics.LEFT);
                animation.drawFrame(Display.graphics, frame, x + width, y - ((animation.frameHeight - AppContext.textFont.getGlyphHeight()) >> 1), 0, Graphics.RIGHT | Graphics.TOP);
                break;
        }
    }

    public final void update(long delta) {
    	final long now = System.currentTimeMillis();
        
        // Lifetime is measured from start, not from delta. A label that was never started has
        // startTime 0 and ends on its first update.
        if (now - startTime > 3000L) {
            running = false;
            return;
        }
        
        if (scrolling) {
        	y -= 2;
        }
        
        // Frames advance at most once per 200 ms and wrap to 0 at frameCount.
        if (mode == 3 && now - lastFrameTime > 200L) {
            this.lastFrameTime = now;
            if (++this.frame >= this.animation.frameCount) {
                this.frame = 0;
            }
        }
        // follow the owner horizontally
        if (owner != null) {
        	x = owner.x + FarmScene.scrollX - (width >> 1);
        }
    }
}
