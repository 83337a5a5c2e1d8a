/*
 * Builds a scrolling dialog whose size comes from the measured title and the wrapped text lines,
 * set up by one private constructor that every public constructor chains to. The public
 * constructors differ in what they put above the text: a server-fetched content image with a text
 * input that posts a packet, a fixed-height item preview filled from a vector, or a given image.
 * handleKey records held scroll keys in scrollPressed, update turns them into a ScrollState target
 * between 0 and contentHeight - visibleHeight, and paintBackground shifts the text rows by the
 * scroll offset on each frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Dialog with a title, bulleted text lines, an optional image or item preview and an optional text input.
final class MessageDialog2 extends AlertDialog implements EventHandler {

   /**
    * Items previewed above the text. paintBackground reserves 70 px for them, or 40 on screens 210
    * px tall or less, unless an icon is set, which takes priority.
    */
   private Vector items;
   /**
    * Mode byte passed to Creature both when default items are added and when they are drawn.
    */
   private byte listMode;
   private Image icon;
   /**
    * Y of the separator under the title, recomputed on every paint.
    */
   private int lineY;
   private TextInput input;
   /**
    * Holds the scroll offset: current shifts every text row up, and target is set by update.
    */
   private ScrollState scroller;
   /**
    * Height of the text area actually shown, capped to the screen. The bounds set in the private
    * constructor are 40 px taller than this.
    */
   public int visibleHeight;
   /**
    * Uncapped text height. When it differs from visibleHeight, the text scrolls and the more arrow
    * blinks.
    */
   int contentHeight;
   private SmileyFont font;
   private String[] lines;
   /**
    * Held state of the two scroll keys: index 0 scrolls back and index 1 scrolls forward.
    * handleKey writes these flags and update reads them.
    */
   private boolean[] scrollPressed;
   /**
    * Chooses which Creature draw call paintBackground makes on the next frame.
    */
   private boolean itemsLoaded = false;
   /**
    * Final width chosen in the private constructor, used for all painting instead of the bounds
    * width.
    */
   private int dialogWidth;

   /**
    * Text-input dialog: the center command (id 0) carries the target id as an Integer, which
    * handleEvent unboxes when it sends the text.
    */
   public MessageDialog2(FriendMenu friendMenu, int id, String content, String[] texts, String title, boolean fullScreen) {
      this(friendMenu, title, texts, Command2.CANCEL, null, null, 10);
      this.font = AppContext.defaultFont;
      this.command = new Command2(0, LocalizedStrings.getLabel(67), this);
      this.command.data = new Integer(id);
      this.requestContent(content);
      // Full screen spans the display height less one row and sets contentHeight to that height
      // minus the input strip. Otherwise the bounds grow by the input strip and are centred again
      // vertically.
      if(fullScreen) {
         int height = Display.height - UiPainter.rowSpacing;
         this.contentHeight = height - (UiPainter.rowSpacing + (UiPainter.edgeMargin << 1));
         this.setBounds(this.x, 0, this.dialogWidth, height);
      } else {
         // this.height is visibleHeight + 40 from the private constructor; e.g. 100 + 40 plus a 20
         // px row and two 4 px margins gives 168.
         int height = this.height + UiPainter.rowSpacing + (UiPainter.edgeMargin << 1);
         this.setBounds(this.x, Display.centerY - (height >> 1), this.dialogWidth, height);
      }

      // The input sits just below the visible text area, inset by one margin and four margins
      // narrower than the dialog.
      this.input = new TextInput(UiPainter.edgeMargin, this.visibleHeight + 2, this.dialogWidth - (UiPainter.edgeMargin << 2), UiPainter.rowSpacing);
      this.addChild(this.input, false);
   }

   /**
    * Default items are added at once, and the request for the player's items is answered through a
    * ListUpdateListener that replaces FriendMenu.instance's listener for this dialog and id.
    */
   public MessageDialog2(FriendMenu friendMenu, int id, byte mode, String title, String[] texts, Command2 left, Command2 center, Command2 right) {
      this(friendMenu, title, texts, left, center, right, 70);
      this.listMode = mode;
      this.items = new Vector();
      Creature.addDefaultItems(this.items, this.listMode);
      ServerMessages.requestPlayerItems(id);
      FriendMenu.instance.listener = new ListUpdateListener(this, id);
   }

   /**
    * Keeps the caller's vector itself, so the default items Creature adds go into that same
    * vector.
    */
   public MessageDialog2(FriendMenu friendMenu, Vector items, byte mode, String title, String[] texts, Command2 left, Command2 center, Command2 right) {
      this(friendMenu, title, texts, left, center, right, 70);
      this.items = items;
      this.listMode = mode;
      Creature.addDefaultItems(this.items, mode);
   }

   public MessageDialog2(FriendMenu friendMenu, String content, String title, String[] texts, Command2 left, Command2 center, Command2 right) {
      this(friendMenu, title, texts, left, center, right, 10);
      this.requestContent(content);
   }

   /**
    * The header height is the image height, or 1 when there is no image.
    */
   public MessageDialog2(FriendMenu friendMenu, Image image, String title, String[] texts, Command2 left, Command2 center, Command2 right) {
      this(friendMenu, title, texts, left, center, right, image != null?image.getHeight():1);
      this.icon = image;
   }

   /**
    * Sizes and centres the dialog, wraps texts into lines and installs commands. headerHeight is
    * the space kept above the text: 10 for text dialogs, 70 for item previews and the image height
    * for images.
    */
   private MessageDialog2(FriendMenu friendMenu, String title, String[] texts, Command2 left, Command2 center, Command2 right, int headerHeight) {
      super();
      int minWidth = Display.minDialogWidth;
      int textWidth;
      // Width of the widest text line including the bullet and its gap, or zero when texts is null
      // or empty.
      if(texts != null && texts.length != 0) {
         int bulletWidth = AppContext.images.bullet.getWidth() + UiPainter.edgeMargin;
         int widest = 0;

         for(int idx = 0; idx < texts.length; ++idx) {
            int lineWidth = AppContext.defaultFont.measureWidth(texts[idx]) + bulletWidth;
            if(lineWidth > widest) {
               widest = lineWidth;
            }
         }

         textWidth = widest;
      } else {
         textWidth = 0;
      }

      int bodyWidth = textWidth + (UiPainter.edgeMargin << 1);
      int titleWidth = AppContext.defaultFont.measureWidth(title) + (UiPainter.edgeMargin << 1);
      // Takes the larger of the body and title widths and raises it to minWidth. If it is still
      // wider than the display, it becomes the display width minus two margins; e.g. 260 on a 240
      // px display with margin 4 gives 232.
      int width = bodyWidth > titleWidth?bodyWidth:titleWidth;
      if(width < minWidth) {
         width = minWidth;
      }

      if(width > Display.width) {
         width = Display.width - (UiPainter.edgeMargin << 1);
      }

      SmileyFont wrapFont = AppContext.defaultFont;
      Vector vector = new Vector();
      // Lines wrap to the width minus four margins.
      int wrapWidth = width - (UiPainter.edgeMargin << 2);

      for(int idx = 0; texts != null && idx < texts.length; ++idx) {
         String[] wrapped = wrapFont.wrapText(texts[idx], wrapWidth);
         int count = wrapped.length;

         for(int part = 0; part < count; ++part) {
            if(part > 0) {
               // trailing spaces mark continuation lines, which are drawn without a bullet
               wrapped[part] = new StringBuffer().append(wrapped[part]).append("     ").toString();
            }

            vector.addElement(wrapped[part]);
         }
      }

      String[] wrappedLines = new String[vector.size()];

      for(int idx = 0; idx < wrappedLines.length; ++idx) {
         wrappedLines[idx] = (String)vector.elementAt(idx);
      }

      // Adds one row per line plus one for the title; e.g. header 10, margin 4, three lines, glyph
      // 12 and row spacing 20 give 18 + 4×16 + 20 = 102.
      this.visibleHeight = headerHeight + (UiPainter.edgeMargin << 1);
      if(wrappedLines != null) {
         this.visibleHeight += (wrappedLines.length + 1) * (AppContext.defaultFont.getGlyphHeight() + UiPainter.edgeMargin) + UiPainter.rowSpacing;
         this.contentHeight = this.visibleHeight;
      }

      // Screens 210 px tall or less keep two margins free, and taller ones cap at
      // Display.maxHeight. contentHeight keeps the uncapped value so the text can scroll.
      int limit = Display.height <= 210?Display.height - (UiPainter.edgeMargin << 1):Display.maxHeight;
      this.visibleHeight = this.visibleHeight > limit?limit:this.visibleHeight;
      super.setBounds(Display.centerX - (width >> 1), Display.centerY - (this.visibleHeight >> 1), this.dialogWidth = width, this.visibleHeight + 40);
      this.scrollPressed = new boolean[2];
      this.rightCommand = Command2.CANCEL;
      // lines[0] holds the title, drawn centred, and the wrapped lines follow it, shifted up by
      // one index.
      this.lines = new String[wrappedLines.length + 1];
      System.arraycopy(wrappedLines, 0, this.lines, 1, wrappedLines.length);
      this.lines[0] = title;
      this.scroller = new ScrollState();
      // A null argument leaves the existing command in place, and the right command defaults to
      // CANCEL.
      if(left != null) {
         this.leftCommand = left;
      }

      if(center != null) {
         this.command = center;
      }

      if(right != null) {
         this.rightCommand = right;
      }

   }

   /**
    * Skips null, empty and single-space content. Otherwise AppConfig.player must be set, as its id
    * goes into the request.
    */
   private void requestContent(String content) {
      if(content != null && content.length() != 0 && !" ".equals(content)) {
         FriendRegistry.connect();
         // The callback keyed by content is registered before the request is sent, so it is in
         // place when the reply arrives.
         MessageDispatcher.getInstance().registerCallback(content, new ImageUpdateListener(this, content));
         MessageDispatcher.getInstance().sendRequest(AppConfig.player.id, content);
      }
   }

   /**
    * Swaps height for the super call and restores it afterwards, so the border frames only the
    * text area plus the input strip and leaves out the extra 40 px of the bounds.
    */
   public final void paintBorder() {
      int inputHeight = 0;
      if(this.input != null) {
         inputHeight = UiPainter.rowSpacing + (UiPainter.edgeMargin << 1);
      }

      int savedHeight = this.height;
      this.height = this.visibleHeight + inputHeight;
      super.paintBorder();
      this.height = savedHeight;
   }

   public final void paintBackground() {
      int clipX = Display.graphics.getClipX();
      int clipY = Display.graphics.getClipY();
      int clipW = Display.graphics.getClipWidth();
      int clipH = Display.graphics.getClipHeight();
      int extra = this.input != null?UiPainter.rowSpacing + (UiPainter.edgeMargin << 1):0;
      // Drawing is clipped 2 px inside the frame. clipRect intersects with the clip saved above,
      // which is restored at the end.
      Display.graphics.clipRect(2, 2, this.dialogWidth - 4, this.visibleHeight + extra - 4);
      Draw.drawTiled(2, 2, this.dialogWidth, this.visibleHeight + extra, Display.graphics);
      // With an input present, the text is clipped again so it stops above the input strip.
      if(extra != 0) {
         Display.graphics.clipRect(2, 2, this.dialogWidth - 4, this.visibleHeight - 4);
      }

      // textY moves with the scroll offset and y does not, so the icon, items and title stay fixed
      // while the rows scroll.
      int textY = UiPainter.edgeMargin - this.scroller.current;
      int y = UiPainter.edgeMargin;
      int bulletX = UiPainter.edgeMargin << 1;
      int textOffset = AppContext.images.bullet.getWidth() + 2;
      int bulletHeight = AppContext.images.bullet.getHeight();
      if(this.font == null) {
         this.font = AppContext.defaultFont;
      }

      int lineH = this.font.getGlyphHeight() + UiPainter.edgeMargin;
      if(this.icon != null) {
         // Shift binds looser than minus, so this computes (dialogWidth - iconWidth) / 2 and
         // centres the icon.
         Display.graphics.drawImage(this.icon, this.dialogWidth - this.icon.getWidth() >> 1, y, 0);
         y += this.icon.getHeight() + UiPainter.edgeMargin;
         textY += this.icon.getHeight() + UiPainter.edgeMargin;
      } else if(this.items != null) {
         // Small screens get a 40 px item strip and others get 70 px, and the rows below start one
         // margin under it either way.
         if(Display.height <= 210) {
            int lastClipX = Display.graphics.getClipX();
            int lastClipY = Display.graphics.getClipY();
            int lastClipW = Display.graphics.getClipWidth();
            int lastClipH = Display.graphics.getClipHeight();
            Display.graphics.clipRect(0, y, Display.width, 40);
            // drawItems runs on each frame until it returns false. After that, drawWideItem runs
            // on each frame while it returns true, and a false from it switches back to drawItems.
            if(!this.itemsLoaded) {
               this.itemsLoaded = !Creature.drawItems(this.items, this.listMode, this.dialogWidth >> 1, y + 70, 1, false, 0, 0, null);
            } else {
               this.itemsLoaded = Creature.drawWideItem(this.items, this.dialogWidth >> 1, y + 70, 1, false, 0, null);
            }

            Display.graphics.setClip(lastClipX, lastClipY, lastClipW, lastClipH);
            textY += 40 + UiPainter.edgeMargin;
            y += 40 + UiPainter.edgeMargin;
         } else {
            if(!this.itemsLoaded) {
               this.itemsLoaded = !Creature.drawItems(this.items, this.listMode, this.dialogWidth >> 1, y + 70, 1, false, 0, 0, null);
            } else {
               this.itemsLoaded = Creature.drawWideItem(this.items, this.dialogWidth >> 1, y + 70, 1, false, 0, null);
            }

            textY += 70 + UiPainter.edgeMargin;
            y += 70 + UiPainter.edgeMargin;
         }
      }

      if(this.lines != null && this.lines.length > 0) {
         AppContext.defaultFont.drawText(Display.graphics, this.lines[0], this.dialogWidth >> 1, y + (UiPainter.edgeMargin << 1), Graphics.HCENTER | Graphics.TOP);
         // The separator sits one line below the title, drawn as two mirrored 50 px gradients that
         // meet at the centre.
         this.lineY = y + (UiPainter.edgeMargin << 1) + lineH;
         GradientRenderer.drawGradientCached(Display.graphics, 104906, 6815742, (this.dialogWidth >> 1) - 50, this.lineY, 50, 1, true);
         GradientRenderer.drawGradientCached(Display.graphics, 6815742, 104906, this.dialogWidth >> 1, this.lineY, 50, 1, true);
         int lastClipX = Display.graphics.getClipX();
         int lastClipY = Display.graphics.getClipY();
         int lastClipW = Display.graphics.getClipWidth();
         int lastClipH = Display.graphics.getClipHeight();
         // Rows are clipped to start below the separator, so scrolled rows never cover the title.
         Display.graphics.clipRect(0, y + (UiPainter.edgeMargin << 2) + lineH, this.dialogWidth, this.height);
         int rowY = textY + (lineH + (UiPainter.edgeMargin << 2));
         int len = this.lines.length;

         for(int i = 1; i < len; ++i) {
            // Only the first part of each text gets a bullet. A line whose own text ends in five
            // spaces is also drawn without one.
            if(!this.lines[i].endsWith("     ")) {
               Display.graphics.drawImage(AppContext.images.bullet, bulletX, rowY + bulletHeight, 0);
            }

            this.font.drawText(Display.graphics, this.lines[i], bulletX + textOffset, rowY, 0);
            rowY += lineH;
         }

         Display.graphics.setClip(lastClipX, lastClipY, lastClipW, lastClipH);
      }

      Display.graphics.setClip(clipX, clipY, clipW, clipH);
      // The arrow blinks: (frameCounter >> 1) % 20 exceeds 5 for 14 of its 20 values, so it shows
      // on 28 of every 40 frames.
      if(this.contentHeight != this.visibleHeight && (Display.frameCounter >> 1) % 20 > 5) {
         Display.graphics.drawImage(AppContext.images.moreArrow, this.dialogWidth - AppContext.images.moreArrow.getWidth() >> 1, this.visibleHeight + 1 + extra, 0);
      }

   }

   public final void update() {
      super.update();
      if(this.lines != null) {
         // Holding back lowers the target by 10 until current reaches 0. Holding forward raises it
         // by 10 until the last row is shown, then pins it at contentHeight - visibleHeight.
         if(this.scrollPressed[0]) {
            if(this.scroller.current > 0) {
               this.scroller.target = this.scroller.current - 10;
            } else {
               this.scroller.target = 0;
            }
         }

         if(this.scrollPressed[1]) {
            if(this.scroller.current + this.visibleHeight < this.contentHeight) {
               this.scroller.target = this.scroller.current + 10;
            } else {
               this.scroller.target = this.contentHeight - this.visibleHeight;
            }
         }

         // Two calls per frame apply ScrollState's step toward the target twice.
         this.scroller.update();
         this.scroller.update();
      }

   }

   /**
    * Key -2 drives index 1 and key -1 drives index 0. State 0 sets the flag and any other state
    * clears it, and the key is always passed on to AlertDialog.
    */
   public final boolean handleKey(int state, int key) {
      switch(key) {
      case -2:
         this.scrollPressed[1] = state == 0;
         break;
      case -1:
         this.scrollPressed[0] = state == 0;
      }

      return super.handleKey(state, key);
   }

   /**
    * The event is an Object[] whose first element is the Command2. Only id 0 with an input present
    * is acted on; anything else is ignored.
    */
   public final void handleEvent(Object event) {
      Command2 command = (Command2)((Object[])event)[0];
      switch(command.id) {
      case 0:
         if(this.input != null) {
            String text = this.input.getText();
            // Empty text shows an alert and keeps the dialog open.
            if(text.length() == 0) {
               AlertDialog.showAlert(LocalizedStrings.getLabel(506), true);
               return;
            }

            // command.data is the Integer set by the text-input constructor.
            int targetId = ((Integer)command.data).intValue();
            // Packet 122 holds bytes 1 and 9, the target int, then the text. A write failure is
            // ignored and the packet is still sent.
            Packet packet = new Packet(122);
            try {
               packet.getOutput().writeByte(1);
               packet.getOutput().writeByte(9);
               packet.getOutput().writeInt(targetId);
               packet.getOutput().writeUTF(text);
            } catch (Exception e) {
            }
            Network.connection.send(packet);
            // The packet is closed after sending, and then the dialog closes.
            packet.close();
            this.close();
         }
         break;
      default:
         return;
      }

   }

   /**
    * When set, the icon is painted in place of the items.
    */
   public final void setImage(Image image) { this.icon = image; }
   public final Image getImage() { return this.icon; }
   public final void setItems(Vector items) { this.items = items; }
   public final Vector getItems() { return this.items; }
   public final byte getCurrentList() { return this.listMode; }
}
