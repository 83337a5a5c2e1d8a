/*
 * Holds an x/y position and two images; the constructor sets only the position, and the images are
 * assigned directly afterward.
 */
import javax.microedition.lcdui.Image;

// An animation frame: a position and two images

public final class Frame {

    public int x;

    public int y;

    public Image normalImage;

    public Image activeImage;

    public Frame(int screenX, int screenY) {
        this.x = screenX;
        this.y = screenY;
    }
}
