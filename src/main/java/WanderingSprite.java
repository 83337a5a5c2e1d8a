/*
 * Moves a small two-frame sprite towards a random target inside a bounded area and picks a new
 * nearby target each time it arrives. update advances the animation frame and steps the position 2
 * pixels along whichever axis is farther from the target. draw uses the current frame and the
 * facing direction to choose a 9x8 region from a shared image or its mirrored copy. Both images
 * live in a static array created by the static block and filled by the first instance.
 */
import javax.microedition.lcdui.Image;

public final class WanderingSprite {
    private int frame;
    private long lastMoveTime;
    private boolean facingRight;
    private static Image[] images;
    public int maxX;
    public int maxY;
    public int targetX;
    public int targetY;
    int x;
    int y;

    public WanderingSprite() {
        facingRight = true;
        // Only the first instance loads the image and its mirrored copy; later instances reuse the
        // shared pair.
        if(WanderingSprite.images[0] == null) {
            WanderingSprite.images[0] = ResourceLoader2.loadImageFrom("/common.dat", 2);
            WanderingSprite.images[1] = GameUtils.flipHorizontal(WanderingSprite.images[0]);
        }
    }

    public final void draw(int offsetX, int offsetY) {
        int imageIndex = this.facingRight ? 0 : 1;
        // Frames sit side by side 9 pixels apart, and the sprite is drawn 50 pixels above its y.
        Display.graphics.drawRegion(WanderingSprite.images[imageIndex], 9 * this.frame, 0, 9, 8, 0, this.x, this.y - 50, 0);
    }

    public final void update(long elapsedMillis) {
        long advance = 100;

        // The frame toggles between 0 and 1 once more than 100 ms of the caller's clock have
        // passed since the last toggle.
        if(elapsedMillis - this.lastMoveTime > advance) {
            this.lastMoveTime = elapsedMillis;
            this.frame = (this.frame + 1) % 2;
        }

        // Within 2 pixels on both axes, the sprite snaps to the target and offsets the target on
        // each axis by nextRandom(40) minus 20. The new target is clamped to x in 0..maxX and y in
        // 40..maxY.
        if(GameUtils.abs(this.targetY - this.y) <= 2 && GameUtils.abs(this.targetX - this.x) <= 2) {
            this.x = this.targetX;
            this.y = this.targetY;
            this.targetX += GameUtils.nextRandom(40) - 20;
            this.targetY += GameUtils.nextRandom(40) - 20;
            if(this.targetX < 0) {
                this.targetX = 0;
            }

            if(this.targetX > this.maxX) {
                this.targetX = this.maxX;
            }

            if(this.targetY - 40 < 0) {
                this.targetY = 40;
            }

            if(this.targetY > this.maxY) {
                this.targetY = this.maxY;
            }
        }
        else if(GameUtils.abs(this.targetX - this.x) > GameUtils.abs(this.targetY - this.y)) {
            // When x is farther off, x moves 2 pixels and sets the facing direction, and y then
            // moves by the slope scaled to that step. Example: a target 10 right and 4 down gives
            // x+2, then y += 2*4/8 = 1.
            if(this.targetX > this.x) {
                this.x += 2;
                this.facingRight = true;
            }
            else {
                this.facingRight = false;
                this.x -= 2;
            }

            if(this.targetX != this.x) {
                if(this.targetX > this.x) {
                    this.y += 2 * (this.targetY - this.y) / (this.targetX - this.x);
                }
                else {
                    this.y += 2 * (this.y - this.targetY) / (this.targetX - this.x);
                }
            }
        }
        else {
            // Otherwise y moves 2 pixels and x follows by the matching slope, leaving the facing
            // direction unchanged.
            if(this.targetY > this.y) {
                this.y += 2;
            }
            else {
                this.y -= 2;
            }

            if(this.targetY != this.y) {
                if(this.targetY > this.y) {
                    this.x += 2 * (this.targetX - this.x) / (this.targetY - this.y);
                }
                else {
                    this.x += 2 * (this.x - this.targetX) / (this.targetY - this.y);
                }
            }
        }
    }

    static {
        WanderingSprite.images = new Image[2];
    }
}
