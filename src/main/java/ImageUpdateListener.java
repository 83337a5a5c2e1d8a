/*
 * Applies image bytes from an event to a dialog: when the event's id equals the one given at
 * construction, the bytes are decoded into the dialog's image and its content, visible and bounds
 * heights grow to fit.
 */
import javax.microedition.lcdui.Image;

final class ImageUpdateListener implements EventHandler {
    private final String key;
    private final MessageDialog2 screen;
    ImageUpdateListener(MessageDialog2 screen, String imageId) {
        this.screen = screen;
        this.key = imageId;
    }
    public final void handleEvent(Object event) {
        Object[] respParams = (Object[])event;
        String imageId = (String)respParams[0];
        byte[] imgData = (byte[])respParams[1];
        if (imageId.equals(this.key)) {
            screen.setImage(Image.createImage(imgData, 0, imgData.length));
            // Each height swaps 10 px for the image height, so a 60 px image adds 50.
            screen.contentHeight = screen.contentHeight - 10 + screen.getImage().getHeight();
            screen.visibleHeight = screen.visibleHeight - 10 + screen.getImage().getHeight();
            screen.setBounds(screen.x, screen.y, screen.width, screen.height - 10 +
                    screen.getImage().getHeight());
        }
    }
}
