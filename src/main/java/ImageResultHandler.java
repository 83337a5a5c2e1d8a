/*
 * Decodes an event's image bytes and hands the image to the owner only if the event's key still
 * equals the owner's imageKey.
 */
import javax.microedition.lcdui.Image;

final class ImageResultHandler implements EventHandler {
    private final ImageHolder2 owner;

    ImageResultHandler(ImageHolder2 owner) {
        this.owner = owner;
    }

    public final void handleEvent(Object event) {
        Object[] result = (Object[])event;
        String key = (String)result[0];
        byte[] data = (byte[])result[1];
        if (key.equals(this.owner.imageKey)) {
            ImageHolder2.setImage(this.owner, Image.createImage(data, 0, data.length));
        }
    }
}
