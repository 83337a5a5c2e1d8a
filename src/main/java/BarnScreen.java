/*
 * Shows a barn sprite with its housed farm animals drawn between two barn images, so the animals
 * appear in front of the door image and behind the wall image. Adding or removing an animal
 * rearranges every housed animal into fixed slots relative to the barn origin. onUpdate and
 * drawIcon walk the same list each frame. The animal list is created lazily on the first addAnimal
 * and stays null until then.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BarnScreen extends Sprite {
   /**
    * Null until the first addAnimal; every reader here checks for null first.
    */
   public Vector animals;
   private int doorX = -15;
   private int wallX = -20;
   private int doorY = -20;
   private int wallY = -17;
   private Image[] barnImages;

   public BarnScreen() {
      super((byte)5, 111, 283, -38, -30, 77, 38, (Image)null);
      // The resource path must be set before the two loadImage calls, which read from it.
      ResourceLoader2.setResourcePath("/barn.dat");
      this.barnImages = new Image[2];
      this.barnImages[0] = ResourceLoader2.loadImage(73);
      this.barnImages[1] = ResourceLoader2.loadImage(74);
   }

   public final void addAnimal(FarmAnimal animal) {
      if(this.animals == null) {
         this.animals = new Vector();
      }

      // Each housed animal is forced to facing 1 before it joins the layout.
      animal.facing = 1;
      this.animals.addElement(animal);
      this.layoutAnimals();
   }

   public final void removeAnimal(String id) {
      if(this.animals != null) {
         int index = this.animals.size();
         
         // Scans from the end and removes only the first match, then releases that animal's images
         // by kind, data kind and sex. The layout is redone even when no animal matched.
         while(--index >= 0) {
            FarmAnimal animal = (FarmAnimal)this.animals.elementAt(index);
            if(animal.data.name.equals(id)) {
               this.animals.removeElementAt(index);
               FarmAnimal.releaseUnusedImages(animal.getKind(), animal.data.kind, animal.data.sex);
               break;
            }
         }
            
         this.layoutAnimals();
         
      }
   }

   private void layoutAnimals() {
      int[][] positions;
      switch(this.animals.size()) {
      case 0:
         return;
      case 1:
         positions = new int[][]{{-7, -25}};
         break;
      case 2:
         positions = new int[][]{{-3, -25}, {-13, -25}};
         break;
      case 3:
         positions = new int[][]{{-3, -25}, {-13, -24}, {-10, -30}};
         break;
      // Four or more animals use the four-slot table; e.g. with six animals, indices 0-3 get the
      // four slots and indices 4 and 5 both sit at (-4, -29).
      default:
         positions = new int[][]{{-3, -25}, {-13, -24}, {-13, -29}, {-4, -29}};
      }

      for(int i = 0; i < positions.length; ++i) {
         FarmAnimal animal = (FarmAnimal)this.animals.elementAt(i);
         animal.x = positions[i][0];
         animal.y = positions[i][1];
      }

      // Any extra animals share the last position
      int index = this.animals.size();

      while(--index >= positions.length) {
         FarmAnimal animal = (FarmAnimal)this.animals.elementAt(index);
         animal.x = positions[positions.length - 1][0];
         animal.y = positions[positions.length - 1][1];
      }
   }

   public final void onUpdate() {
      if(this.animals != null) {
         int index = this.animals.size();

         while(--index >= 0) {
            ((FarmAnimal)this.animals.elementAt(index)).update();
         }
      }

   }

   public final void drawIcon() {
      // The offsets below are relative to the barn position; the translate at the end restores the
      // origin for later drawing.
      Display.graphics.translate(this.x, this.y);
      Display.graphics.drawImage(this.barnImages[0], this.doorX, this.doorY, 0);
      if(this.animals != null) {
         int index = this.animals.size();

         while(--index >= 0) {
            ((FarmAnimal)this.animals.elementAt(index)).drawIcon();
         }
      }

      Display.graphics.drawImage(this.barnImages[1], this.wallX, this.wallY, 0);
      Display.graphics.translate(-this.x, -this.y);
   }
}
