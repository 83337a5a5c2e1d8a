/*
 * Draws a button on one of four sides, either as a centred icon or as a boxed text label. setItem
 * or setIcon chooses the mode and the bound command. setLayout then gives all four groups their
 * start and end offsets and marks them moving. draw is called every frame: it halves the remaining
 * distance on each call and bobs highlighted buttons using the frame counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A menu button on one of four sides that slides between two offsets

public final class MenuGroup {

    /** Whether the button is highlighted; highlighted buttons bob and use the selected font. */
    public boolean highlighted;

    /** Whether the group is visible. */
    public boolean visible;

    /** The command bound to this group button. */
    public Command2 command;
    /**
     * Only drawn in mode 0; setItem switches mode but leaves any earlier icon in place.
     */
    private Image icon;
    /** Rendering mode: 0 = icon image, 1 = text label. */
    private byte mode;

    /** Animation state: 0 = idle, 1 = moving. */
    public byte moving;

    /** Current animated X position. */
    private int currentX;

    /** Current animated Y position. */
    private int currentY;

    /** X offset the slide animation starts from. */
    private int startX;

    /** Y offset the slide animation starts from. */
    private int startY;

    /** X offset the slide animation moves toward. */
    private int targetX;

    /** Y offset the slide animation moves toward. */
    private int targetY;

    /** Offsets for layout 2: [top, right, bottom, left] x [startX, startY, targetX, targetY]. */
    private static byte[][] OFFSETS_SMALL = {{0, -5, 0, -20}, {5, 0, 25, 0}, {0, 5, 0, 20}, {-5, 0, -25, 0}};

    /** Offsets for layout 0. */
    private static byte[][] OFFSETS_LARGE = {{0, -15, 0, -35}, {15, 0, 45, 0}, {0, 15, 0, 35}, {-15, 0, -45, 0}};
    /** Label text drawn when in text mode. */
    private String label;

    public MenuGroup() {
        this.highlighted = false;
        this.visible = true;
    }

    /** Assigns a command and enables text-label mode for this menu group. */
    public final void setItem(Command2 command) {
        this.mode = 1;
        this.visible = true;
        this.command = command;
        // The label string is taken at assignment, so reassigning command.label afterwards does
        // not change what is drawn.
        this.label = command.label;
    }

    /** Assigns an icon image and enables icon mode for this menu group. */
    public final void setIcon(Image icon, Command2 command) {
        this.mode = 0;
        this.visible = true;
        this.icon = icon;
        this.command = command;
    }

    /** Applies the offsets of layout 0 or 2 and starts the slide animation for all four groups. */
    public static void setLayout(MenuGroup[] groups, int layout) {
        // Example: in layout 0 the group at index 0 starts at (0,-15) and slides to (0,-35).
        // Layouts other than 0 and 2 keep the previous offsets but still restart the slide below.
        if (layout == 0) {
            for (int i = 0; i < 4; i++) {
                groups[i].startX = OFFSETS_LARGE[i][0];
                groups[i].startY = OFFSETS_LARGE[i][1];
                groups[i].targetX = OFFSETS_LARGE[i][2];
                groups[i].targetY = OFFSETS_LARGE[i][3];
            }
        } else if (layout == 2) {
            for (int i = 0; i < 4; i++) {
                groups[i].startX = OFFSETS_SMALL[i][0];
                groups[i].startY = OFFSETS_SMALL[i][1];
                groups[i].targetX = OFFSETS_SMALL[i][2];
                groups[i].targetY = OFFSETS_SMALL[i][3];
            }
        }
        // Every group snaps to its start offset and is marked moving, so calling this
        // mid-animation restarts the slide.
        for (int i = 0; i < 4; i++) {
            groups[i].currentX = groups[i].startX;
            groups[i].currentY = groups[i].startY;
            groups[i].moving = 1;
        }
    }

    /** Draws the menu group button at the given center position, advancing the slide animation. */
    public final void draw(int centerX, int centerY) {
        if (moving == 1) {
            // Each frame moves half the remaining distance, using an arithmetic shift. Example
            // from -15 toward -35: dy is -10, -5, -3, -1, -1, then 0 at -35, which ends the slide.
            int dx = targetX - currentX >> 1;
            int dy = targetY - currentY >> 1;
            currentX += dx;
            currentY += dy;
            if (dx == 0 && dy == 0) {
                // A remaining +1 halves to 0, so the end offset is set here.
                currentX = targetX;
                currentY = targetY;
                moving = 0;
            }
        }
        int drawX = currentX + centerX;
        int drawY = currentY + centerY;
        // phase runs 0,1,2,3,2,1 over six frames, a 3-pixel bob for highlighted buttons; the
        // others stay at 0.
        int phase = 0;
        if (highlighted) {
            phase = Display.frameCounter % 6;
            if (phase >= 3) {
                phase = 6 - phase;
            }
        }
        Display.graphics.translate(drawX, drawY);
        if (mode == 0) {
            // Anchor 3 is HCENTER|VCENTER, so the icon is centred on the translated point.
            Display.graphics.drawImage(icon, 0, phase, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // The label box is 18 pixels wider than the label text and 18 pixels tall,
            // white-filled with the shared bubble outline.
            int width = AppContext.textFont.measureWidth(label) + 18;
            SpeechBubble.drawBox(0xffffff, -(width >> 1), -2 - 10 + phase, width, 18);
            SmileyFont font;
            if (highlighted) {
                font = AppContext.highlightFont;
            } else {
                font = AppContext.textFont;
            }
            // The selected font marks highlighted buttons, and the text bobs by the same phase as
            // its box.
            font.drawText(Display.graphics, label, 0, -10 + phase, Graphics.HCENTER | Graphics.TOP);
        }
        Display.graphics.translate(-drawX, -drawY);
    }
}
