/*
 * Waits for an event that is a two-element array of a key and image bytes; when the key equals its
 * own, it decodes the bytes and stores the Image in the holder's image field.
 */
import javax.microedition.lcdui.Image;

final class ImageResponder implements EventHandler {
   private final String key;
   private final ImageHolder holder;

   ImageResponder(ImageHolder holder, String key) {
      this.holder = holder;
      this.key = key;
   }

   public final void handleEvent(Object event) {
      Object[] parts = (Object[])event;
      if(parts.length != 2) {
         return;
      }

      if(((String)parts[0]).equals(this.key)) {
         byte[] data = (byte[])parts[1];
         this.holder.image = Image.createImage(data, 0, data.length);
      }

   }
}
