/*
 * Declares two image getters and four text getters; AnimalData shows that any of them may return
 * null.
 */
import javax.microedition.lcdui.Image;

// Common interface for entries that supply images and texts

public interface Item {

    Image getImage();
    Image getOverlay();
    String getName();
    String getDescription();
    String getSubtitle();
    String getTooltip();

}
