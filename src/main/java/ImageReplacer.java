/*
 * Event handler that waits for the resource with its key to arrive, then decodes the bytes into an
 * image and stores it in the slot's payload.
 */
import javax.microedition.lcdui.Image;

final class ImageReplacer implements EventHandler {
   private final String key;
   private final ImageSlot target;

   ImageReplacer(String key, ImageSlot target) {
      this.key = key;
      this.target = target;
   }

   // Swaps the received image into the slot when the resource key matches.
   public final void handleEvent(Object event) {
      String resourceKey = (String)((Object[])event)[0];
      byte[] resourceData = (byte[])((Object[])event)[1];
      // The first payload element is kept, and a new two-element array replaces the old one rather
      // than the old one being edited.
      if(resourceKey.equals(this.key) && this.target.payload != null) {
         Object[] replaced = new Object[2];
         replaced[0] = ((Object[])this.target.payload)[0];
         replaced[1] = Image.createImage(resourceData, 0, resourceData.length);
         this.target.payload = replaced;
      }

   }
}
