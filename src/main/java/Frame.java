/*
 * Holds an x/y position and two images; the constructor sets only the position, and the images are
 * assigned directly afterward.
 */
import javax.microedition.lcdui.Image;

// An animation frame: a position and two images

public final class Frame {

    public int offsetX;

    public int offsetY;

    public Image image;

    public Image flippedImage;

    public Frame(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
