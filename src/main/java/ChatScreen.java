/*
 * Shows a bottom panel of chat lines above a one-line input field. addMessage keeps a rolling list
 * of 50 lines under lock and raises needsRefresh, so the next update selects the newest line and
 * scrolls to it. Keys step the selection, and clampScroll keeps the selected line inside the
 * panel. handleEvent broadcasts typed text, opens a reply form for the selected sender, or closes
 * the panel. After any send, sending blocks further sends for five seconds while paintContent
 * counts down.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatScreen extends Container implements EventHandler {
  /**
   * Shared by every ChatScreen; addMessage keeps each element's index equal to its position, and
   * the selection code compares index with selectedIndex.
   */
  public static Vector messages = new Vector();
  private int selectedIndex;
  private ScrollState scroller;
  private TextInput inputField;
  /**
   * Upper draw limit: a line whose top is up to one glyph height above the panel is still drawn,
   * so it slides out instead of vanishing.
   */
  private int minY;
  public static Image iconImage;
  private Command2 listCommand;
  private Command2 sendCommand;
  private Command2 backCommand;
  /**
   * Set by command 1 to the line matching selectedIndex; command 2 replies to its sender.
   */
  private ChatMessage selectedMessage;
  /**
   * Guards addMessage and the clear in command 0; notifyAll there wakes threads waiting on it.
   */
  private static final Object lock = new Object();
  private boolean sending;
  private long sendStartTime;

  private static boolean needsRefresh;
  private Image backgroundTile;

  public ChatScreen() {
    int panelHeight;
    this.minY = -AppContext.defaultFont.getGlyphHeight();
    this.selectedIndex = 0;
    this.scroller = new ScrollState();
    // Screens taller than 180 pixels use the fixed Display.largeHeight; smaller ones give the
    // panel everything below the title bar.
    panelHeight = Display.height > 180 ? Display.largeHeight
        : Display.height - UiPainter.titleBarHeight;
    setBounds(1, Display.height - panelHeight - UiPainter.rowSpacing,
        Display.width - 2, panelHeight);
    // One row high at the panel bottom, inset four margins on the left and eight margins narrower
    // than the panel, so it is centred.
    this.inputField = new TextInput(UiPainter.edgeMargin << 2, this.height
        - UiPainter.rowSpacing - UiPainter.edgeMargin - 1, this.width
        - (UiPainter.edgeMargin << 3), UiPainter.rowSpacing);
    addChild(this.inputField, false);
    iconImage = ResourceLoader2.loadImageFrom("/common.dat", 17);
    if (backgroundTile == null) {
      // Tile filled with a single colour sampled from the third row of the surface
      int[] pixels = new int[30 * 30];
      int row[] = new int[3 * AppContext.images.framePanel.getWidth()];
      int imageWidth = AppContext.images.framePanel.getWidth();
      // Index 2.5 widths into the buffer is row 2, column width/2: for a 40-pixel-wide image, 80 +
      // 20 = 100, column 20 of the third row.
      int targetRow = (imageWidth << 1) + (imageWidth >> 1);
      AppContext.images.framePanel.getRGB(row, 0, AppContext.images.framePanel.getWidth(), 0,
          0, AppContext.images.framePanel.getWidth(), 3);
      for (int i = 0; i < pixels.length; i++) {
        pixels[i] = row[targetRow];
      }
      backgroundTile = Image.createRGBImage(pixels, 30, 30, true);
    }
    // handleEvent switches on these ids: 1 opens the reply form, 2 sends a reply, 3 broadcasts, 0
    // closes, 4 cancels the form and 5 is the field's own command.
    this.listCommand = new Command2(1, LocalizedStrings.getLabel(10), this);
    this.sendCommand = new Command2(2, LocalizedStrings.getLabel(67), this);
    this.backCommand = new Command2(3, LocalizedStrings.getLabel(76), this);
    this.leftCommand = new Command2(0, LocalizedStrings.getLabel(11), this);
    this.command = this.backCommand;
    this.inputField.command = new Command2(5, "", this);
  }

  public static void addMessage(String sender, String text) {
    synchronized (lock) {
      int count = messages.size();
      // At 50 lines, elements 1..49 move to 0..48 with their index renumbered, the oldest is
      // dropped and the new line takes slot 49, so the size stays 50.
      if (count >= 50) {
        int i;
        for (i = 0; i < count - 1; i++) {
          ChatMessage msg = (ChatMessage) messages.elementAt(i + 1);
          msg.index = i;
          messages.setElementAt(msg, i);
        }
        messages.setElementAt(new ChatMessage(count - 1, sender, text), count - 1);
      } else {
        messages.addElement(new ChatMessage(count, sender, text));
      }
      needsRefresh = true;
    }
  }

  /**
   * With action 0, codes -1 and -2 move the selection with wrap-around and show the list command,
   * while -3 and -4 are swallowed; other keys reach the container.
   */
  public final boolean handleKey(int keyAction, int keyCode) {
    if (keyAction == 0) {
      switch (keyCode) {
        case -3:
        case -4:
          return true;
        case -1: {
          this.selectedIndex--;
          if (this.selectedIndex < 0) {
            this.selectedIndex = messages.size() - 1;
          }
          clampScroll();
          this.command = this.listCommand;
          return true;
        }
        case -2: {
          this.selectedIndex++;
          if (this.selectedIndex >= messages.size()) {
            this.selectedIndex = 0;
          }
          clampScroll();
          this.command = this.listCommand;
          return true;
        }
      }
    }
    if (!this.inputField.focused) {
      this.inputField.reset();
    }
    // Any key outside codes -5 to -1 puts the broadcast command back while the list command is
    // showing.
    if (this.command.id == this.listCommand.id) {
      if (keyCode != -5 && keyCode != -3 && keyCode != -4 && keyCode != -1
          && keyCode != -2) {
        this.command = this.backCommand;
      }
    }
    return super.handleKey(keyAction, keyCode);
  }

  /**
   * totalHeight is the bottom of the selected line in list coordinates; adding scroller.target
   * gives its bottom on screen, and the target moves only when that leaves the visible band.
   */
  private void clampScroll() {
    if (this.selectedIndex >= 0 && this.selectedIndex < messages.size()) {
      int totalHeight = 0;
      int selectedHeight = ((ChatMessage) messages.elementAt(this.selectedIndex)).height;
      for (int i = 0; i <= this.selectedIndex; i++) {
        totalHeight += ((ChatMessage) messages.elementAt(i)).height;
      }
      // With heights of 20, selected index 3 and target -70, the bottom is at 80 - 70 = 10, so the
      // target becomes -60 + edgeMargin, putting the line's top at edgeMargin.
      if ((totalHeight + this.scroller.target) <= 16) {
        this.scroller.target = -totalHeight + selectedHeight
            + UiPainter.edgeMargin;
      } else if ((totalHeight + this.scroller.target) > (this.height
          - UiPainter.rowSpacing - 10)) {
        this.scroller.target = -totalHeight
            + ((this.height - UiPainter.titleBarHeight) - 10);
      }
    }
  }

  public final void paintBackground() {
    int clipX;
    int clipY;
    int clipW;
    int clipH;
    int x;
    int lineY;
    clipX = Display.graphics.getClipX();
    clipY = Display.graphics.getClipY();
    clipW = Display.graphics.getClipWidth();
    clipH = Display.graphics.getClipHeight();
    Display.graphics.clipRect(1, 1, this.width - 2, this.height - 2);
    // Tiles one past width/30 and height/30 so partial tiles cover the edges: a 238-pixel width
    // draws 8 columns, from 0 to 210.
    x = (this.width / 30) + 1;
    while (--x >= 0) {
      int y = (this.height / 30) + 1;
      while (--y >= 0) {
        Display.graphics.drawImage(backgroundTile, x * 30, y * 30, 0);
      }
    }
    Display.graphics.setClip(clipX, clipY, clipW, clipH);
    Display.graphics.setColor(11315353);
    Draw.drawRoundBox(0, 0, this.width, this.height, Display.graphics);
    Display.graphics.setColor(0xFFFFFF);
    Draw.drawRoundBox(1, 1, this.width - 2, this.height - 2, Display.graphics);
    Display.graphics.clipRect(UiPainter.edgeMargin << 1, UiPainter.edgeMargin,
        Display.width - (UiPainter.edgeMargin << 2), this.height
            - (UiPainter.edgeMargin << 1));
    int y = this.scroller.current;
    int count = messages.size();
    for (int i = 0; i < count; i++) {
      ChatMessage msg = (ChatMessage) messages.elementAt(i);
      // y is the line's top on screen; lines outside minY..height are skipped but still advance y.
      if ((y >= this.minY) && (y < this.height)) {
        boolean isSelected = this.selectedIndex == msg.index;
        Display.graphics.translate(UiPainter.edgeMargin, y);
        AppContext.defaultFont.drawText(Display.graphics, msg.name,
            20, UiPainter.edgeMargin, Graphics.LEFT | Graphics.TOP);
        int headerWidth = AppContext.defaultFont.measureWidth(msg.name)
            + UiPainter.edgeMargin;
        // The first wrapped line follows the name; later lines start at x 20, one glyph height
        // plus 1 pixel apart.
        AppContext.textFont.drawText(Display.graphics, msg.lines[0], headerWidth
            + 20, UiPainter.edgeMargin, Graphics.LEFT | Graphics.TOP);
        lineY = AppContext.textFont.getGlyphHeight() + 1;
        for (int j = 1; j < msg.lines.length; j++) {
          AppContext.textFont.drawText(Display.graphics, msg.lines[j],
              20, lineY, Graphics.LEFT | Graphics.TOP);
          lineY += AppContext.textFont.getGlyphHeight() + 1;
        }
        if (isSelected) {
          Display.graphics.drawImage(iconImage, UiPainter.edgeMargin << 1, 5, 0);
        }
        Display.graphics.translate(-UiPainter.edgeMargin, -y);
      }
      y += msg.height;
    }
    Display.graphics.setClip(clipX, clipY, clipW, clipH);
  }

  public final void paintContent() {
    int remaining;
    super.paintContent();
    if (this.sending) {
      // Whole seconds left: 2300 ms elapsed gives 5 - 2 = 3.
      remaining = (int) (5L
          - (System.currentTimeMillis() - this.sendStartTime) / 1000L);
      AppContext.defaultFont.drawText(Display.graphics, new StringBuffer()
          .append("Xin ch\u1edd...").append(remaining).toString(), Display.centerX,
          this.inputField.y + UiPainter.edgeMargin, Graphics.HCENTER | Graphics.TOP);
    }
  }

  public final void update() {
    super.update();
    this.scroller.update();
    if (needsRefresh) {
      needsRefresh = false;
      this.selectedIndex = messages.size() - 1;
      this.command = this.listCommand;
      clampScroll();
    }
    if (this.sending) {
      // The field stays empty during the block, which ends once 5000 ms have passed.
      this.inputField.setText("");
      if ((System.currentTimeMillis() - this.sendStartTime) >= 5000L) {
        this.sending = false;
      }
    }
  }

  public final void handleEvent(Object eventData) {
    Command2 command = (Command2) ((Object[])eventData)[0];
    int i;
    switch (command.id) {
      case 5: {
        // the field's centre (a tap, the phone editor's OK): typed text is sent, otherwise the
        // panel's command runs (a picked line opens the reply form)
        Command2 next = this.inputField.getText().length() > 0 ? this.backCommand : this.command;
        next.invoke(new Object[] {next, this.inputField});
        return;
      }
      case 0: {
        synchronized (lock) {
          // Closes the panel and drops all lines under lock before waking waiters.
          Display.currentScreen.removeFromRoot(this);
          messages.removeAllElements();
          lock.notifyAll();
        }
        break;
      }
      case 1: {
        if (this.sending) {
          break;
        }
        i = messages.size();
        // Scans from the newest line for the index equal to selectedIndex; with no match,
        // selectedMessage becomes null.
        while (true) {
          if (--i >= 0) {
            ChatMessage chatMessage = (ChatMessage) messages.elementAt(i);
            if (chatMessage.index != this.selectedIndex) {
              continue;
            }
            this.selectedMessage = chatMessage;
          } else {
            this.selectedMessage = null;
          }
          // Only another player's line opens the reply form, titled with the sender, with cancel
          // (4) and send (2) commands; every path here returns.
          if (this.selectedMessage != null
              && !trimSender(this.selectedMessage.name).equals(AppConfig.player.name)) {
            this.command = this.sendCommand;
            FriendMenu.instance.showBinaryScreen(
                -1,
                new StringBuffer().append("G\u1eedi: ")
                    .append(trimSender(this.selectedMessage.name)).toString(), null,
                new byte[] { 0 }, true, new Command2(4, Command2.CANCEL.label,
                    this), this.command, null);
          }
          return;
        }
      }
      case 2: {
        if (this.sending) {
          break;
        }
        // Needs a picked line and the form field in command.data; the name sent is
        // 'player>recipient'.
        if ((this.selectedMessage != null) && (command.data != null)) {
          String inputText;
          String sender;
          inputText = ((TextInput) command.data).getText();
          if (inputText.length() > 0) {
            Display.currentScreen.dismissSheet();
            sender = trimSender(this.selectedMessage.name);
            if (!sender.equals(AppConfig.player.name)) {
              ServerMessages.sendChat(new StringBuffer()
                  .append(AppConfig.player.name).append(">").append(sender)
                  .toString(), inputText);
            }
            this.sending = true;
            this.sendStartTime = System.currentTimeMillis();
          }
        }
        this.inputField.setText("");
        this.command = this.listCommand;
        break;
      }
      case 4: {
        Display.currentScreen.dismissSheet();
        this.command = this.backCommand;
        break;
      }
      case 3: {
        if (this.sending) {
          break;
        }
        if (this.inputField.getText().length() > 0) {
          ServerMessages.sendChat(AppConfig.player.name,
              this.inputField.getText());
          this.inputField.setText("");
          this.sending = true;
          this.sendStartTime = System.currentTimeMillis();
        }
        break;
      }
    }
  }

  /**
   * Keeps the part before the first '>', so 'ab>cd' gives 'ab'; names without '>', or starting
   * with it, come back whole.
   */
  private static String trimSender(String raw) {
    int pos = raw.indexOf(">");
    if (pos > 0) {
      raw = raw.substring(0, pos);
    }
    return raw;
  }

  public final void open() {
    Display.currentScreen.addToRoot(this);
    this.inputField.reset();
  }
}
