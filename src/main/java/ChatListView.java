/*
 * Lays out and paints a scrolling chat log where each entry is a NamedList holding a sender name
 * and its text lines. setMessages trims the list to the owner screen's limit, totals the content
 * height and scrolls to the newest entry. paintContent then draws, for each entry in order, the
 * name line, the text lines and a gap. Messages from the local player have their name drawn in the
 * highlight font.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
public final class ChatListView extends TextListPanel {
   private final ClassicViewScreen owner;

   public ChatListView(ClassicViewScreen screen) {
      this.owner = screen;
   }

   public final void setMessages(Vector messages) {
      if(messages == null) {
         return;
      }
      this.font = AppContext.defaultFont;
      // Drop the oldest third once the limit is exceeded
      if(messages.size() > ClassicViewScreen.getMaxMessages(this.owner)) {
         // Trims the caller's vector itself, once per call; e.g. with a limit of 10 and 11
         // messages, 3 are removed, leaving 8.
         int dropCount = ClassicViewScreen.getMaxMessages(this.owner) / 3;
         for(int i = 0; i < dropCount; ++i) {
            messages.removeElementAt(0);
         }
      }

      this.renderedItems = messages;
      int size = this.renderedItems.size();
      contentSize.y = 0;
      int index = size;

      // Each entry's height is one name line plus one text line per value, with itemSpacing
      // between entries but not after the last.
      while(--index >= 0) {
         contentSize.y += AppContext.defaultFont.getGlyphHeight();
         NamedList message = (NamedList)this.renderedItems.elementAt(index);
         contentSize.y += message.values.length * AppContext.textFont.getGlyphHeight();
         if(index < size - 1) {
            contentSize.y += this.itemSpacing;
         }
      }

      if(this.scrollable) {
         this.scrollToEnd();
      }

      // This value is negative when the content is shorter than the view.
      this.scrollLimit = contentSize.y - height;
   }

   public final void paintContent() {
      // Draws in content coordinates; the matching translate at the end undoes the scroll offset.
      Display.graphics.translate(-scrollX, -scrollY);
      int size = this.renderedItems.size();
      int top = 0;

      int lineCount = 0;
      for(int i = 0; i < size; ++i) {
         lineCount += ((NamedList)this.renderedItems.elementAt(i)).values.length;
      }

      // Shift the text up slightly when the lines nearly fill the screen
      if(lineCount >= Display.height / (AppContext.textFont.getGlyphHeight() + this.itemSpacing) - 2) {
         // E.g. with a screen 320 high, glyph height 14 and spacing 2, the threshold is 320 / 16 -
         // 2 = 18 lines.
         top = -4;
      }

      for(int i = 0; i < size; ++i) {
         NamedList message = (NamedList)this.renderedItems.elementAt(i);
         boolean ownMessage = AppConfig.player.name.equals(message.name);
         if(ownMessage) {
            AppContext.highlightFont.drawText(Display.graphics, message.name + ": ", 0, top, Graphics.LEFT | Graphics.TOP);
         } else {
            AppContext.textFont.drawText(Display.graphics, message.name + ": ", 0, top, Graphics.LEFT | Graphics.TOP);
         }

         int lineY = top + AppContext.textFont.getGlyphHeight();
         SmileyFont font = AppContext.textFont;

         for(int line = 0; line < message.values.length; ++line) {
            font.drawText(Display.graphics, message.values[line], 0, lineY, Graphics.LEFT | Graphics.TOP);
            lineY += font.getGlyphHeight();
         }

         top = lineY + this.itemSpacing;
      }

      Display.graphics.translate(scrollX, scrollY);
   }

   // Scrolls to the newest message at the bottom.
   public final void scrollToEnd() {
      // Clamped at 0, so a short log stays at the top.
      scrollY = Math.max(0, contentSize.y - height);
   }
}
