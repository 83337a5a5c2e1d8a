import javax.microedition.lcdui.Image;

public final class BlankItem implements Item {
   public int index;
   public Image icon;

   public final Image getIcon() {
      return null;
   }

   public final Image getSmallIcon() {
      return null;
   }

   public final String getTitle() {
      return null;
   }

   public final String getSubtitle() {
      return null;
   }

   public final String getDescription() {
      return null;
   }

   public final String getHint() {
      return null;
   }
}
