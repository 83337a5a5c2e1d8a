/*
 * Popup list of Command2 items that sizes itself to its labels, places itself above the bottom
 * icon strip and lets the user pick an entry by pointer or by keys. setItems must run before
 * painting or input, because it sets the size, position and item list that paintContent,
 * itemIndexAt and handleKey read. Picking an entry hides the popup through the current screen,
 * unless the list was replaced since it was first set, and then invokes the entry's command with
 * itself as the event.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
public final class SelectableListScreen extends Container implements EventHandler {
   public Widget scroller;
   private SmileyFont itemFont = AppContext.defaultFont;
   private SmileyFont fallbackFont = AppContext.defaultFont;
   private Vector items;
   private int itemHeight;
   private int selectedIndex = 0;
   /**
    * Set when setItems swaps one non-null list for another; activateSelected consumes it once.
    */
   public boolean itemsChanged = false;

   public SelectableListScreen() {
      // E.g. a glyph height of 12 and an edge margin of 3 give rows 18 pixels high.
      this.itemHeight = Math.max(this.itemFont.getGlyphHeight(), this.fallbackFont.getGlyphHeight()) + 2 * UiPainter.edgeMargin;
      this.padding = 1;
      this.border = 3;
      this.rightCommand = new Command2(0, Captions.get(0), this);
      this.command = new Command2(2, Captions.get(7), this);
      this.autoSize = true;
      this.scrollable = true;
   }

   public final void setItems(Vector itemsList, int align) {
      this.selectedIndex = 0;
      this.pressed = false;
      if (this.items != null && this.items != itemsList) {
         this.itemsChanged = true;
      }

      this.items = itemsList;
      int count = itemsList.size();
      this.itemHeight = Math.max(this.itemFont.getGlyphHeight(), this.fallbackFont.getGlyphHeight()) + 2 * UiPainter.edgeMargin;
      this.contentSize.y = count * this.itemHeight;
      // The shift binds after the addition, so this adds 2 * (border + padding); e.g. 5 rows of 18
      // with border 3 and padding 1 give 90 + 8 = 98, capped at Display.maxHeight.
      if (this.contentSize.y + (this.border + this.padding << 1) > Display.maxHeight) {
         this.height = Display.maxHeight;
      } else {
         this.height = this.contentSize.y + (this.border + this.padding << 1);
      }

      int index = count;
      while (--index >= 0) {
         Command2 command = (Command2)itemsList.elementAt(index);
         int textWidth = this.itemFont.measureWidth(command.label);
         this.contentSize.x = this.contentSize.x > textWidth ? this.contentSize.x : textWidth;
      }

      // The content is never narrower than Display.centerX, so the popup is at least that wide
      // plus its frame.
      if (this.contentSize.x < Display.centerX) {
         this.contentSize.x = Display.centerX;
      }

      this.width = this.contentSize.x + 2 * (this.padding + this.border);
      // The popup starts at the top of the icon strip, and targetY sits just above it, one pixel
      // clear of the strip.
      this.targetY = Display.height - UiPainter.iconSize - this.height - 1;
      this.y = Display.height - UiPainter.iconSize;
      // Align 0 pins the left edge at x 1, align 1 pins the right edge to the screen edge, and any
      // other value centres the popup.
      if (align == 0) {
         this.x = 1;
         this.targetX = 1;
      } else if (align == 1) {
         this.x = Display.width - this.width;
         this.targetX = this.x;
      } else {
         this.x = Display.centerX - (this.width >> 1);
         this.targetX = this.x;
      }
   }

   public final void paintContent() {
      Display.graphics.translate(-scrollX, -scrollY);
      if (this.items != null && !this.items.isEmpty()) {
         int count = this.items.size();

         for (int row = 0; row < count; ++row) {
            // The selected row gets a gradient whose colours change while pressed, plus an accent
            // outline drawn over its label.
            if (this.selectedIndex == row) {
               GradientRenderer.drawGradientCached(Display.graphics,
                  this.pressed ? UiPainter.amberColor : UiPainter.borderColor,
                  this.pressed ? UiPainter.orangeColor : UiPainter.darkShadowColor,
                  0, row * this.itemHeight,
                  this.width - (this.padding + this.border << 1) - 1,
                  this.itemHeight - 1, false);
            }

            this.itemFont.drawText(Display.graphics, ((Command2)this.items.elementAt(row)).label, UiPainter.edgeMargin, row * this.itemHeight + UiPainter.edgeMargin, Graphics.LEFT | Graphics.TOP);
            if (this.selectedIndex == row) {
               Display.graphics.setColor(UiPainter.accentColor);
               Display.graphics.drawRect(0, row * this.itemHeight, this.width - (this.padding + this.border << 1) - 1, this.itemHeight - 1);
            }

            // Icons are right-aligned to the inner right edge of the frame.
            if (((Command2)this.items.elementAt(row)).icon != null) {
               Display.graphics.drawImage(((Command2)this.items.elementAt(row)).icon, this.width - (this.padding + this.border << 1) - 1, row * this.itemHeight + UiPainter.edgeMargin, Graphics.RIGHT | Graphics.TOP);
            }
         }
      }

      Display.graphics.translate(scrollX, scrollY);
   }

   public final boolean handlePointer(int pointerX, int pointerY) {
      // A miss keeps the old selection but clears pressed, so a later release cannot activate.
      int index = this.itemIndexAt(pointerX, pointerY);
      this.selectedIndex = index >= 0 ? index : this.selectedIndex;
      this.pressed = index >= 0;
      return super.handlePointer(pointerX, pointerY);
   }

   public final boolean pointerDragged(int pointerX, int pointerY) {
      // Once the parent reports a drag, the press is cancelled, so releasing afterwards does not
      // activate.
      if (super.pointerDragged(pointerX, pointerY)) {
         this.pressed = false;
         return true;
      } else {
         return false;
      }
   }

   public final boolean pointerReleased(int pointerX, int pointerY) {
      int itemIndex = this.itemIndexAt(pointerX, pointerY);
      // Activates only when released on the selected row while still pressed and not dragging;
      // otherwise the parent handles the release.
      if (this.selectedIndex == itemIndex) {
         this.selectedIndex = itemIndex;
         if (this.pressed && !this.dragging) {
            this.activateSelected();
            return true;
         }

         this.pressed = false;
      }

      return super.pointerReleased(pointerX, pointerY);
   }

   private int itemIndexAt(int pointerX, int pointerY) {
      if (this.items != null && !this.items.isEmpty()) {
         int count = this.items.size();

         for (int row = 0; row < count; ++row) {
            // Maps screen coordinates to content coordinates; e.g. with y 100, padding 1, scrollY
            // 0 and row height 18, pointerY 140 gives 39, which falls inside row 2 (36 to 54).
            // Both band edges are exclusive, so a point exactly on a row boundary hits no row.
            if (pointerX - this.x - this.padding + scrollX > 0
               && pointerX - this.x - this.padding + scrollX < this.width
               && pointerY - this.y - this.padding + scrollY > row * this.itemHeight
               && pointerY - this.y - this.padding + scrollY < row * this.itemHeight + this.itemHeight) {
               return row;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   public final boolean handleKey(int action, int keyCode) {
      // Key codes -3 and -4 are consumed with no effect.
      if (keyCode != -3 && keyCode != -4) {
         if (keyCode == -5) {
            // Action 1 activates and clears pressed; any other action only sets pressed, which
            // changes the highlight.
            if (action == 1) {
               this.activateSelected();
               this.pressed = false;
            } else {
               this.pressed = true;
            }

            return true;
         } else {
            boolean moved = false;
            // Code -2 moves down and code -1 moves up, each only on action 0 and wrapping at the
            // ends; the new row is then scrolled into view. The method returns false for any key
            // that moved nothing.
            if (keyCode == -2 && action == 0) {
               if (this.items != null && !this.items.isEmpty()) {
                  if (this.selectedIndex < this.items.size() - 1) {
                     ++this.selectedIndex;
                  } else {
                     this.selectedIndex = 0;
                  }

                  moved = true;
               }
            } else if (keyCode == -1 && action == 0 && this.items != null && !this.items.isEmpty()) {
               if (this.selectedIndex > 0) {
                  --this.selectedIndex;
               } else {
                  this.selectedIndex = this.items.size() - 1;
               }

               moved = true;
            }

            if (moved) {
               this.scrollIntoView(0, this.selectedIndex * this.itemHeight, this.width - (this.border + this.padding << 1), this.itemHeight);
            }

            return moved;
         }
      } else {
         return true;
      }
   }

   protected final void paintBorder() {
      super.paintBorder();
      UiPainter.drawPanelBorder(this);
   }

   public final void paintBackground() {
      UiPainter.drawPanelFill(this);
   }

   public static void goBack() {
      Display.currentScreen.hideMenu();
   }

   private void activateSelected() {
      // A selection out of range does nothing.
      if (this.items != null && this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
         // After the list has been replaced, one activation leaves the popup shown and resets the
         // flag; later activations hide the popup before invoking.
         if (!this.itemsChanged) {
            Display.currentScreen.hideMenu();
         } else {
            this.itemsChanged = false;
         }

         ((Command2)this.items.elementAt(this.selectedIndex)).invoke(new Command2[]{(Command2)this.items.elementAt(this.selectedIndex)});
      }
   }

public final void handleEvent(Object event) {
	Command2 cmd = (Command2)((Object[])event)[0];
	// Id 0 is the right command and hides the popup; id 2 is the centre command and activates the
	// selected row.
	switch(cmd.id) {
	case 0:
		goBack();
		return;
	case 2:
		activateSelected();
		break;
	default:
	}
}
}
