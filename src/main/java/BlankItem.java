/*
 * A placeholder Item: each accessor returns null, so it supplies no image, overlay, name or text;
 * its public index and icon fields are the only data it holds.
 */
import javax.microedition.lcdui.Image;

public final class BlankItem implements Item {
   public int index;
   public Image icon;

   public final Image getImage() {
      return null;
   }

   public final Image getOverlay() {
      return null;
   }

   public final String getName() {
      return null;
   }

   public final String getSubtitle() {
      return null;
   }

   public final String getDescription() {
      return null;
   }

   public final String getTooltip() {
      return null;
   }
}
