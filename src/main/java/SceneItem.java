/*
 * A Sprite with name, id, level and alignment fields. Its drawIcon translates to the sprite's
 * position, draws the icon bottom-centred there, sets a colour and runs Sprite's own drawIcon.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneItem extends Sprite {

   public String name;
   public int id;
   public int level;
   public byte alignment;

   public SceneItem(int x, int y) {
      super((byte)0, x, y, 0, 0, 0, 0, null);
   }

   public SceneItem() {
      super((byte)0, 0, 0, 0, 0, 0, 0, null);
   }

   public final void drawIcon() {
      Display.graphics.translate(this.x, this.y);
      Display.graphics.drawImage(super.icon, 0, 0, Graphics.HCENTER | Graphics.BOTTOM);
      Display.graphics.setColor(16777215);
      super.drawIcon();
      // Undoing the translation keeps later drawing in screen coordinates.
      Display.graphics.translate(-this.x, -this.y);
   }
}
