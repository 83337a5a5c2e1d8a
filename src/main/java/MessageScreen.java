/*
 * Shows a mailbox screen that keeps five static folder lists of MessageEntry objects, each with a
 * zero-based page counter, and switches between a main menu, a folder submenu and paged message
 * lists. Every user action arrives as a Command2 in handleEvent, dispatched by command id. Most
 * folder views first ask ServerMessages for a page of up to 11 messages and show a busy alert. The
 * reply comes back through showMessages, which merges it into the folder's list and redraws it.
 * Messages opened while unread are queued and reported to the server in one packet when the user
 * leaves or reloads a list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MessageScreen extends UiScreen implements EventHandler {
   /**
    * Static, so every MessageScreen instance shares these folders. addMessages files each entry by
    * its folder value: 1 draft, 2 sent, 3 archived, 4 trash, and any other value into inbox.
    */
   private static Vector inboxMessages = new Vector();
   private static Vector draftMessages = new Vector();
   private static Vector sentMessages = new Vector();
   private static Vector archivedMessages = new Vector();
   private static Vector trashMessages = new Vector();
   private Image inboxIcon;
   private Image trashIcon;
   private Image sentIcon;
   private Image newIcon;
   private Image backIcon;
   private Image profileIcon;
   private Image helpIcon;
   private Image settingsIcon;
   /**
    * Focus position to restore in a menu. It is also set to -1 when nothing was focused on
    * selection.
    */
   private int selectedIndex;
   /**
    * Position of the chosen row in the current menu. Together with screenMode it decides the
    * folder that currentFolder returns.
    */
   private byte tabIndex = 0;
   private Container menuList;
   private Command2 openCommand;
   private Command2 cancelCommand;
   private Command2 saveCommand;
   private Command2 replyCommand;
   private Command2 confirmCommand;
   private Command2 declineCommand;
   private Command2 backCommand;
   private boolean showSent = false;
   private Command2 deleteCommand;
   private MessageEntry selectedMessage;
   private boolean mainMenuShown = true;
   private boolean hasPendingReads;
   private Vector readMessages = new Vector();
   private boolean lastPage;
   /**
    * 0 while the main menu is shown, 1 while the folder submenu is shown.
    */
   private byte screenMode;
   /**
    * True while a message list is on screen. showMessages rebuilds the list only in that state.
    */
   public boolean awaitingSelection;
   private static boolean hasUnread;
   /**
    * Current page per folder id 0..4, zero-based. A page holds 10 messages, so page p starts at
    * server offset p*10.
    */
   public static int[] pageCounts = new int[5];
   public static Image[] icons;
   private static Image bannerImage;

   static {
      ResourceLoader2.setResourcePath("/message.dat");
      bannerImage = ResourceLoader2.loadImage(5);
   }

   /**
    * Sets backCommand as the left command before showMainMenu runs. showMainMenu then clears the
    * left command and replaces the right one, so the main menu starts with only the exit command
    * (105).
    */
   public MessageScreen() {
      super(true);
      this.name = "MESSAGE_SCREEN";
      FarmScene.initLayer(this);
      this.title = LocalizedStrings.getLabel(166);
      this.loadImages();
      this.rightCommand = new Command2(105, LocalizedStrings.getLabel(11), this);
      this.backCommand = new Command2(100, LocalizedStrings.getLabel(37), this);
      this.leftCommand = this.backCommand;
      this.mainMenuShown = false;
      this.hasPendingReads = false;
      this.showMainMenu();
      hasUnread = false;
   }

   /**
    * Cuts one sprite-sheet image into three frames for the shared icons array, then loads the
    * single icons from the same resource file.
    */
   private void loadImages() {
      ResourceLoader2.setResourcePath("/message.dat");
      Sprite2 sheet = new Sprite2(ResourceLoader2.loadImage(6), 3);
      icons = new Image[3];

      for(int i = 0; i < 3; ++i) {
         icons[i] = sheet.getFrame(i);
      }

      ResourceLoader2.setResourcePath("/message.dat");
      bannerImage = ResourceLoader2.loadImage(5);
      this.trashIcon = ResourceLoader2.loadImage(9);
      this.inboxIcon = ResourceLoader2.loadImage(3);
      this.sentIcon = ResourceLoader2.loadImage(4);
      this.newIcon = ResourceLoader2.loadImage(7);
      this.backIcon = ResourceLoader2.loadImage(1);
      this.profileIcon = ResourceLoader2.loadImage(2);
      this.helpIcon = ResourceLoader2.loadImage(0);
      this.settingsIcon = ResourceLoader2.loadImage(8);
   }

   /**
    * Static reset of every folder, every page counter and the unread flag, so the next screen
    * starts with nothing cached.
    */
   public static void clearMessages() {
      if(inboxMessages != null) {
         inboxMessages.removeAllElements();
      }

      if(draftMessages != null) {
         draftMessages.removeAllElements();
      }

      if(sentMessages != null) {
         sentMessages.removeAllElements();
      }

      if(archivedMessages != null) {
         archivedMessages.removeAllElements();
      }

      if(trashMessages != null) {
         trashMessages.removeAllElements();
      }

      if(pageCounts != null) {
         for(int i = 0; i < pageCounts.length; ++i) {
            pageCounts[i] = 0;
         }
      }

      hasUnread = false;
   }

   /**
    * Puts focus back on the remembered row, or on the first row if that index is out of range,
    * before the base class refreshes.
    */
   public final void refreshSheet() {
      if(this.menuList != null && this.menuList.getChildCount() > 0) {
         if(this.selectedIndex >= 0 && this.selectedIndex < this.menuList.getChildCount()) {
            this.menuList.getChild(this.selectedIndex).requestFocus();
         } else {
            this.menuList.getChild(0).requestFocus();
         }
      }

      super.refreshSheet();
   }

   /**
    * Walks the current folder from the end so removals do not shift entries still to be visited.
    * Each selected entry's id is collected, and removeMessageById drops its row and its folder
    * entry. The ids go to the server in one call.
    */
   private void deleteSelectedMessages() {
      Vector messages = this.currentList();
      Vector deletedIds = new Vector();
      int i = messages.size();

      while(--i >= 0) {
         MessageEntry entry = (MessageEntry)messages.elementAt(i);
         if(entry.selected) {
            deletedIds.addElement(new Integer(entry.id));
            this.removeMessageById(entry.id);
         }
      }

      ServerMessages.deleteMessages(deletedIds);
      // If the last page is now empty, it sends itself command 52 to step back a page. Otherwise
      // it re-requests the same page: at page 1 that is offset 10, count 11.
      if(this.menuList.getChildCount() == 0 && this.lastPage) {
         this.handleEvent(new Object[]{new Command2(52, "", this)});
      } else {
         byte folder = this.currentFolder();
         if(folder >= 0) {
            ServerMessages.requestMessages(folder, pageCounts[folder] * 10, 11);
            AlertDialog.showDefault(true);
         }

      }
   }

   /**
    * Removes at most one row, the first whose entry has this id, together with the matching entry
    * in the current folder list. The count is read before removal, so focus jumps to the first row
    * only if at least one row remains.
    */
   private void removeMessageById(int id) {
      if(this.menuList != null) {
         int count = this.menuList.getChildCount();

         for(int i = 0; i < count; ++i) {
            Widget widget = this.menuList.getChild(i);
            if(widget instanceof TextListItem && ((MessageEntry)((TextListItem)widget).data).id == id) {
               this.menuList.removeChild(widget);
               this.menuList.setLayoutMode(1);
               this.removeFromFolder(id);
               if(count > 1) {
                  this.menuList.getChild(0).requestFocus();
               }
               break;
            }
         }

      }
   }

   /**
    * Maps currentFolder to its static list. It returns null when the folder is -1.
    */
   private Vector currentList() {
      Vector messages = null;
      switch(this.currentFolder()) {
      case 0:
         messages = inboxMessages;
         break;
      case 1:
         messages = draftMessages;
         break;
      case 2:
         messages = sentMessages;
         break;
      case 3:
         messages = archivedMessages;
         break;
      case 4:
         messages = trashMessages;
      }

      return messages;
   }

   /**
    * Deletes every entry with this id from the current folder, scanning backwards so indices stay
    * valid after each removal.
    */
   private void removeFromFolder(int id) {
      Vector messages = this.currentList();
      if(messages == null) {
         return;
      }

      int i = messages.size();

      while(--i >= 0) {
         MessageEntry entry = (MessageEntry)messages.elementAt(i);
         if(entry.id == id) {
            messages.removeElementAt(i);
         }
      }

   }

   /**
    * Clears the whole display to white (0xFFFFFF).
    */
   public final void clearBackground() {
      Display.graphics.setColor(16777215);
      Display.graphics.fillRect(0, 0, Display.width, Display.height);
   }

   /**
    * Blinks the banner while unread mail exists. It draws only when frameCounter % 50 is 11..49,
    * so the banner is visible 39 of every 50 frames.
    */
   public static void paintBanner() {
      if(hasUnread && Display.frameCounter % 50 > 10) {
         int offset = 0;
         // Narrow screens under 180 px shift the banner 10 px lower. For example, width 176 with
         // zoneType 27 draws at y 20, and otherwise at y 30.
         if(Display.width < 180) {
            offset = 10;
         }

         if(AppConfig.zoneType == 27) {
            Display.graphics.drawImage(bannerImage, 1, offset + 10, 0);
         } else {
            Display.graphics.drawImage(bannerImage, 1, offset + 20, 0);
         }

      }
   }

   /**
    * Rebuilds the screen as one page of the current folder with an optional pager row. It does
    * nothing if no folder is active.
    */
   private void showList(String listTitle, Vector messages) {
      this.awaitingSelection = true;
      AlertDialog.closeDialog();
      byte folder = this.currentFolder();
      if(folder < 0) {
         return;
      } else {
         this.mainMenuShown = false;
         AlertDialog.closeDialog();
         this.setTitle(listTitle);
         this.resetRoot();
         int count = messages.size();
         if(count > 0) {
            // The list height also subtracts the edge margin to leave room at the bottom. Row id
            // 107 opens the per-message menu in handleEvent.
            this.menuList = buildMenu(new MessageSender(0, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.titleBarHeight - UiPainter.rowSpacing - UiPainter.edgeMargin), messages, (Command2)null, new Command2(107, "Chọn", this), (Command2)null, false, 10);
            Container pager = new Container(0, 0, Display.width, UiPainter.rowSpacing);
            boolean hasPager = false;
            // A previous-page button is offered on any page after the first. Its command 52
            // requests the page before.
            if(pageCounts[folder] > 0) {
               ListItem previousButton = new ListItem("<<<");
               previousButton.textAlign = 17;
               previousButton.setBounds(UiPainter.edgeMargin, UiPainter.edgeMargin, 30, UiPainter.rowSpacing);
               previousButton.command = new Command2(52, LocalizedStrings.getLabel(242), this);
               pager.addChild(previousButton, false);
               hasPager = true;
            }

            // Pages are requested with 11 items but show 10. An 11th entry therefore means another
            // page exists. With 11 entries, lastPage becomes false and a next button (command 53)
            // appears.
            this.lastPage = true;
            if(count >= 11) {
               this.lastPage = false;
               ListItem nextButton = new ListItem(">>>");
               nextButton.textAlign = 17;
               nextButton.setBounds(Display.width - 30 - UiPainter.edgeMargin, UiPainter.edgeMargin, 30, UiPainter.rowSpacing);
               nextButton.command = new Command2(53, LocalizedStrings.getLabel(241), this);
               pager.addChild(nextButton, false);
               hasPager = true;
            }

            if(hasPager) {
               // The page label shows a one-based number, so pageCounts[folder] == 2 displays page
               // 3.
               ImageTextItem pageLabel = new ImageTextItem(LocalizedStrings.getLabel(271) + "-" + (pageCounts[folder] + 1));
               pageLabel.font = AppContext.textFont;
               pageLabel.textAlign = 17;
               pageLabel.setBounds(0, UiPainter.edgeMargin, Display.width, UiPainter.rowSpacing);
               pager.addChild(pageLabel, false);
            }

            if(pager.getChildCount() > 0) {
               this.menuList.addChild(pager, false);
               this.menuList.setLayoutMode(1);
            }

            if(!messages.isEmpty()) {
               this.menuList.getChild(0).requestFocus();
            }

            this.addToRoot(this.menuList);
         } else {
            this.removeFromRoot(this.menuList);
            ImageTextItem emptyLabel = new ImageTextItem(LocalizedStrings.getLabel(202));
            emptyLabel.font = AppContext.textFont;
            emptyLabel.setBounds(0, UiPainter.rowSpacing + UiPainter.titleBarHeight, Display.width, UiPainter.rowSpacing);
            emptyLabel.textAlign = 17;
            this.addToRoot(emptyLabel);
         }

         // Folders 0 and 2 come from the main menu, so their right command 55 returns there.
         // Folders 1, 3 and 4 use 108 to go back to the folder submenu.
         switch(folder) {
         case 0:
         case 2:
            this.rightCommand = new Command2(55, LocalizedStrings.getLabel(226), this);
            break;
         case 1:
         case 3:
         case 4:
            this.rightCommand = new Command2(108, LocalizedStrings.getLabel(226), this);
         }

         this.leftCommand = this.backCommand;
      }
   }

   /**
    * Builds the seven-row main menu in a fixed order. handleEvent's screenMode 0 cases rely on
    * that order: 0 inbox, 1 sent, 2 folder submenu, 3 and 4 text alerts, 5 player info, 6 options.
    */
   private void showMainMenu() {
      this.awaitingSelection = false;
      this.resetRoot();
      this.title = LocalizedStrings.getLabel(277);
      this.screenMode = 0;
      Vector entries = new Vector();
      MessageEntry inboxEntry = new MessageEntry();
      inboxEntry.icon = this.newIcon;
      inboxEntry.label = LocalizedStrings.getLabel(274);
      if(inboxMessages.isEmpty()) {
         inboxEntry.label = inboxEntry.label + " (0)";
      } else {
         inboxEntry.label = inboxEntry.label + this.countLabel(inboxMessages);
      }

      MessageEntry sentEntry = new MessageEntry();
      sentEntry.icon = bannerImage;
      sentEntry.label = LocalizedStrings.getLabel(246);
      if(sentMessages.isEmpty()) {
         sentEntry.label = sentEntry.label + " (0)";
      } else {
         sentEntry.label = sentEntry.label + this.countLabel(sentMessages);
      }

      MessageEntry folderEntry = new MessageEntry();
      folderEntry.icon = this.profileIcon;
      folderEntry.label = LocalizedStrings.getLabel(23);
      // The folder row gets a blinking image when any of the archived, draft or trash lists holds
      // an unread entry.
      boolean folderHasUnread = hasUnreadIn(archivedMessages) || hasUnreadIn(draftMessages) || hasUnreadIn(trashMessages);
      if(folderHasUnread) {
         folderEntry.blinkImage = ResourceLoader2.loadImageFrom("/profile.dat", 26);
      }

      MessageEntry helpEntry = new MessageEntry();
      helpEntry.icon = this.helpIcon;
      helpEntry.label = LocalizedStrings.getLabel(278);
      MessageEntry settingsEntry = new MessageEntry();
      settingsEntry.icon = this.settingsIcon;
      settingsEntry.label = LocalizedStrings.getLabel(307);
      MessageEntry serverEntry = new MessageEntry();
      serverEntry.icon = ResourceLoader2.loadImageFrom("/profile.dat", 16);
      serverEntry.label = AppConfig.player.name;
      MessageEntry optionsEntry = new MessageEntry();
      optionsEntry.icon = ResourceLoader2.loadImageFrom("/common.dat", 8);
      optionsEntry.label = LocalizedStrings.getLabel(229);
      entries.addElement(inboxEntry);
      entries.addElement(sentEntry);
      entries.addElement(folderEntry);
      entries.addElement(helpEntry);
      entries.addElement(settingsEntry);
      entries.addElement(serverEntry);
      entries.addElement(optionsEntry);
      this.removeFromRoot(this.menuList);
      this.menuList = buildMenu(new MessageSender(0, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.titleBarHeight - UiPainter.rowSpacing), entries, (Command2)null, new Command2(50, "Vào", this), (Command2)null, false, 10);
      this.addToRoot(this.menuList);
      // An index of 0 takes the else branch, which focuses the same first row.
      if(this.selectedIndex > 0 && this.selectedIndex < this.menuList.getChildCount()) {
         this.menuList.getChild(this.selectedIndex).requestFocus();
      } else {
         this.menuList.getChild(0).requestFocus();
      }

      this.rightCommand = new Command2(105, LocalizedStrings.getLabel(11), this);
      this.leftCommand = null;
   }

   /**
    * Returns true as soon as any entry in the list is unread. An empty list gives false.
    */
   private static boolean hasUnreadIn(Vector messages) {
      int i = messages.size();

      while(--i >= 0) {
         MessageEntry entry = (MessageEntry)messages.elementAt(i);
         if(!entry.read) {
            return true;
         }
      }

      return false;
   }

   /**
    * Produces " (unread/total)", with the total capped at 10 to match one page. For example, 11
    * entries with 3 unread among the first 10 give " (3/10)".
    */
   private String countLabel(Vector messages) {
      if(messages == null) {
         return " (0)";
      } else {
         int count = messages.size();
         if(count >= 11) {
            count = 10;
         }

         return " (" + countUnread(messages) + "/" + count + ")";
      }
   }

   /**
    * Builds the four-row folder submenu (screenMode 1). The row order archived, draft, trash, back
    * matches tabIndex 0..3 in handleEvent.
    */
   public final void showFolderMenu(boolean showSent) {
      this.awaitingSelection = false;
      this.showSent = showSent;
      AlertDialog.closeDialog();
      this.resetRoot();
      this.title = LocalizedStrings.getLabel(23);
      this.leftCommand = new Command2(15, LocalizedStrings.getLabel(54), FriendMenu.instance);
      // The right command depends on the flag. When it is true, 105 leaves the screen. When it is
      // false, 55 returns to the main menu.
      if(this.showSent) {
         this.rightCommand = new Command2(105, LocalizedStrings.getLabel(11), this);
      } else {
         this.rightCommand = new Command2(55, LocalizedStrings.getLabel(226), this);
      }

      this.screenMode = 1;
      Vector entries = new Vector();
      MessageEntry archivedEntry = new MessageEntry();
      archivedEntry.icon = this.sentIcon;
      archivedEntry.label = LocalizedStrings.getLabel(279);
      if(archivedMessages.isEmpty()) {
         archivedEntry.label = archivedEntry.label + " (0)";
      } else {
         archivedEntry.label = archivedEntry.label + this.countLabel(archivedMessages);
      }

      MessageEntry draftEntry = new MessageEntry();
      draftEntry.icon = this.inboxIcon;
      draftEntry.label = LocalizedStrings.getLabel(275);
      if(draftMessages.isEmpty()) {
         draftEntry.label = draftEntry.label + " (0)";
      } else {
         draftEntry.label = draftEntry.label + this.countLabel(draftMessages);
      }

      MessageEntry trashEntry = new MessageEntry();
      trashEntry.icon = this.trashIcon;
      trashEntry.label = LocalizedStrings.getLabel(276);
      if(trashMessages.isEmpty()) {
         trashEntry.label = trashEntry.label + " (0)";
      } else {
         trashEntry.label = trashEntry.label + this.countLabel(trashMessages);
      }

      MessageEntry backEntry = new MessageEntry();
      backEntry.icon = this.backIcon;
      backEntry.label = LocalizedStrings.getLabel(280);
      entries.addElement(archivedEntry);
      entries.addElement(draftEntry);
      entries.addElement(trashEntry);
      entries.addElement(backEntry);
      this.removeFromRoot(this.menuList);
      this.menuList = buildMenu(new MessageSender(0, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.titleBarHeight - UiPainter.rowSpacing), entries, (Command2)null, new Command2(50, "Vào", this), (Command2)null, false, 10);
      this.addToRoot(this.menuList);
      if(this.selectedIndex > 0 && this.selectedIndex < this.menuList.getChildCount()) {
         this.menuList.getChild(this.selectedIndex).requestFocus();
      } else {
         this.menuList.getChild(0).requestFocus();
      }

   }

   /**
    * Counts unread entries among at most the first 10, the part of a page that is displayed.
    */
   private static int countUnread(Vector messages) {
      int size = messages.size();
      int unread = 0;

      for(int i = 0; i < size && i < 10; ++i) {
         MessageEntry entry = (MessageEntry)messages.elementAt(i);
         if(!entry.read) {
            ++unread;
         }
      }

      return unread;
   }

   /**
    * Builds a scrolling, wrap-around list with one item per entry, using at most the first 10.
    * Each entry's sender is cached with FriendMenu.cacheEntry while building. Null or empty input
    * returns a bare Container.
    */
   private static Container buildMenu(MessageSender bounds, Vector entries, Command2 leftSoftCommand, Command2 itemCommand, Command2 rightSoftCommand, boolean checkable, int pageSize) {
      Container menu = new Container(bounds.x, bounds.y, bounds.size.x, bounds.size.y);
      if(entries != null && !entries.isEmpty()) {
         int count = entries.size();

         for(int i = 0; i < count && i < 10; ++i) {
            MessageEntry entry = (MessageEntry)entries.elementAt(i);
            FriendMenu.cacheEntry(FriendListScreen.friendCache, entry.senderId, entry.sender);
            // Because + binds tighter than <<, the item width is the menu width minus
            // 2*(padding+border). With width 240, padding 2 and border 1, that is 234.
            ProgressItem item = new ProgressItem(entry, 0, 0, menu.width - (menu.padding + menu.border << 1), UiPainter.avatarSize);
            item.normalFont = AppContext.textFont;
            item.hintFont = AppContext.textFont;
            item.textFont = AppContext.textFont;
            item.selectedFont = AppContext.highlightFont;
            item.boldFont = AppContext.boldFont;
            item.command = itemCommand;
            item.leftCommand = null;
            item.rightCommand = null;
            item.setMode((byte)0);
            menu.addChild(item, false);
         }

         menu.scrollY = 0;
         menu.wrapAround = true;
         menu.scrollable = true;
         menu.setLayoutMode(1);
         if(count > 0) {
            menu.setFocused(true);
            menu.getChild(0).requestFocus();
         }

         return menu;
      } else {
         return new Container();
      }
   }

   /**
    * Translates screenMode and tabIndex into a folder id. The main menu gives tab 0 → 0 and tab 1
    * → 2. The submenu gives tab 0 → 3, tab 1 → 1 and tab 2 → 4. Every other case, including the
    * back row, gives -1.
    */
   private byte currentFolder() {
      switch(this.screenMode) {
      case 0:
         switch(this.tabIndex) {
         case 0:
            return 0;
         case 1:
            return 2;
         }

         return -1;
      case 1:
         switch(this.tabIndex) {
         case 0:
            return 3;
         case 1:
            return 1;
         case 2:
            return 4;
         }
      default:
         return -1;
      }
   }

   /**
    * The event must be an Object[] whose first element is the Command2 that fired. Command ids
    * select the action.
    */
   public final void handleEvent(Object event) {
      Command2 command = (Command2)((Object[])event)[0];
      switch(command.id) {
      case 0:
         this.deleteSelectedMessages();
         break;
      case 6:
         if(this.selectedMessage != null) {
            MessageEntry replyTarget = this.selectedMessage;
            // Opens an input dialog whose command 103 carries the message being answered.
            AlertDialog.showInput(LocalizedStrings.getLabel(188) + replyTarget.sender + ":", new Command2(103, LocalizedStrings.getLabel(59), replyTarget, this), Command2.CANCEL, 0);
         }
         break;
      case 24:
         // Assumes the active sheet is the name-entry dialog. Blank or whitespace-only input is
         // ignored and the dialog stays open.
         MessageDialog nameDialog = (MessageDialog)UiScreen.activeSheet;
         String enteredName = nameDialog.getText(0).trim();
         if(!"".equals(enteredName)) {
            AlertDialog.showDefault(true);
            nameDialog.close();
            ServerMessages.addFriend(enteredName);
         }
         break;
      case 50:
         // The focused row becomes the tab. A negative index means nothing was focused, so only
         // the remembered index is cleared.
         this.tabIndex = (byte)this.menuList.getFocusedIndex();
         if(this.tabIndex < 0) {
            this.selectedIndex = -1;
         } else {
            AlertDialog.showDefault(true);
            this.selectedIndex = this.tabIndex;
            switch(this.screenMode) {
            case 0:
               switch(this.tabIndex) {
               case 0:
                  // A folder that already holds messages is shown from memory. An empty one is
                  // fetched from the server through openDialog.
                  if(!inboxMessages.isEmpty()) {
                     this.showList(LocalizedStrings.getLabel(274), inboxMessages);
                  } else {
                     this.openDialog(this.currentFolder(), LocalizedStrings.getLabel(274));
                  }
                  break;
               case 1:
                  if(!sentMessages.isEmpty()) {
                     this.showList(LocalizedStrings.getLabel(246), sentMessages);
                  } else {
                     this.openDialog(this.currentFolder(), LocalizedStrings.getLabel(246));
                  }
                  break;
               case 2:
                  // selectedIndex is 0 while the submenu is built, so its first row gets focus. It
                  // is then set to 2 so the main menu refocuses this row when shown again.
                  this.selectedIndex = 0;
                  this.showFolderMenu(this.showSent);
                  this.selectedIndex = 2;
                  break;
               case 3:
                  AlertDialog.showText(LocalizedStrings.getLabel(355), true);
                  break;
               case 4:
                  AlertDialog.showText(LocalizedStrings.getLabel(355), true);
                  break;
               case 5:
                  ServerMessages.requestPlayerInfo(AppConfig.player.id);
                  AlertDialog.showDefault(true);
                  break;
               case 6:
                  FriendMenu.showOptions();
               }
               break;
            case 1:
               switch(this.tabIndex) {
               case 0:
                  if(!archivedMessages.isEmpty()) {
                     this.showList(LocalizedStrings.getLabel(279), archivedMessages);
                  } else {
                     this.openDialog(this.currentFolder(), LocalizedStrings.getLabel(279));
                  }
                  break;
               case 1:
                  if(!draftMessages.isEmpty()) {
                     this.showList(LocalizedStrings.getLabel(275), draftMessages);
                  } else {
                     this.openDialog(this.currentFolder(), LocalizedStrings.getLabel(275));
                  }
                  break;
               case 2:
                  if(!trashMessages.isEmpty()) {
                     this.showList(LocalizedStrings.getLabel(276), trashMessages);
                  } else {
                     this.openDialog(this.currentFolder(), LocalizedStrings.getLabel(276));
                  }
                  break;
               case 3:
                  // The submenu's fourth row requests the friend list starting at offset 0, with
                  // count 21.
                  FriendListScreen.expectBuddyList();
                  ServerMessages.requestFriendList(AppConfig.player.id, 0, 21);
                  AlertDialog.showDefault(true);
               }
            }
         }
         break;
      case 51:
         // Opening a message marks it read and queues it for a read receipt if it was unread. Its
         // folder value then decides the dialog. Folder 1 removes the row and offers accept (77)
         // or decline (78). Folder 2 offers reply (6). Folder 3 shows nothing. Any other value
         // shows the text with cancel.
         this.selectedMessage = this.selectedMessageItem();
         MessageEntry opened = this.selectedMessage;
         if(opened != null) {
            if(!opened.read) {
               this.hasPendingReads = true;
               this.readMessages.addElement(opened);
            }

            opened.read = true;
            switch(opened.folder) {
            case 1:
               this.removeMessageById(opened.id);
               this.confirmCommand = new Command2(77, LocalizedStrings.getLabel(245), this);
               this.declineCommand = new Command2(78, LocalizedStrings.getLabel(313), this);
               AlertDialog.showMessage(opened.sender + " " + opened.subLabel, this.confirmCommand, null, this.declineCommand);
               break;
            case 2:
               this.replyCommand = new Command2(6, LocalizedStrings.getLabel(67), this);
               AlertDialog.showMessage(opened.subLabel, this.replyCommand, null, Command2.CANCEL);
               break;
            case 3:
               break;
            default:
               AlertDialog.showMessage(opened.subLabel, null, null, Command2.CANCEL);
            }
         }
         break;
      case 52:
         // Steps back one page only if not on the first page. From page 2, it requests offset 10,
         // count 11. The listener is installed before the request is sent.
         byte previousFolder = this.currentFolder();
         if(previousFolder >= 0 && pageCounts[previousFolder] > 0) {
            AlertDialog.showDefault(true);
            ListenerHolder.listener = new DecrementAction(this);
            AlertDialog.showDefault(true);
            ServerMessages.requestMessages(previousFolder, (pageCounts[previousFolder] - 1) * 10, 11);
         }
         break;
      case 53:
         // Requests the next page. From page 0, it requests offset 10, count 11.
         ListenerHolder.listener = new ResultHandler(this);
         AlertDialog.showDefault(true);
         byte nextFolder = this.currentFolder();
         if(nextFolder >= 0) {
            ServerMessages.requestMessages(nextFolder, (pageCounts[nextFolder] + 1) * 10, 11);
         }
         break;
      case 54:
         // Reports pending reads, then reloads the current page with the same offset.
         this.sendReadReceipts();
         ListenerHolder.listener = new ResultListHandler(this);
         byte reloadFolder = this.currentFolder();
         if(reloadFolder >= 0) {
            ServerMessages.requestMessages(reloadFolder, pageCounts[reloadFolder] * 10, 11);
         }

         AlertDialog.showDefault(true);
         break;
      case 55:
         this.sendReadReceipts();
         this.showMainMenu();
         break;
      case 77:
         this.dismissSheet();
         if(this.selectedMessage != null) {
            ServerMessages.acceptFriendRequest(this.selectedMessage.sender);
         }

         break;
      case 78:
         this.dismissSheet();
         if(this.selectedMessage != null) {
            ServerMessages.declineFriendRequest(this.selectedMessage.sender);
         }

         break;
      // Builds the options menu. The delete (54) and open (0) entries are added only when
      // mainMenuShown is false. Id 0 runs deleteSelectedMessages, and id 54 runs the reload
      // branch.
      case 100:
         this.selectedMessage = this.selectedMessageItem();
         Vector options = new Vector();
         this.cancelCommand = new Command2(15, LocalizedStrings.getLabel(54), FriendMenu.instance);
         this.saveCommand = new Command2(35, LocalizedStrings.getLabel(65), FriendMenu.instance);
         this.deleteCommand = new Command2(54, LocalizedStrings.getLabel(167), this);
         this.openCommand = new Command2(0, LocalizedStrings.getLabel(312), this);
         options.addElement(this.cancelCommand);
         options.addElement(this.saveCommand);
         if(!this.mainMenuShown) {
            options.addElement(this.deleteCommand);
            options.addElement(this.openCommand);
         }

         options.addElement(new Command2(109, LocalizedStrings.getLabel(273), this));
         this.showMenu(options, 0);
         break;
      case 102:
         // Assumes the active sheet is a two-field dialog and sends field 0 and field 1 to
         // sendMail.
         MessageDialog pairDialog = (MessageDialog)UiScreen.activeSheet;
         ServerMessages.sendMail(pairDialog.getText(0), pairDialog.getText(1));
         Display.currentScreen.dismissSheet();
         break;
      case 103:
         if(this.selectedMessage != null) {
            MessageDialog replyDialog = (MessageDialog)UiScreen.activeSheet;
            String replyText = replyDialog.textInput.getText();
            // An empty reply sends nothing and leaves the dialog open.
            if(replyText.length() == 0) {
               break;
            }

            ServerMessages.sendMail(this.selectedMessage.sender, replyText);
            replyDialog.close();
         }
         break;
      case 105:
         // Leaving the screen clears the unread flag, so paintBanner stops blinking, and flushes
         // read receipts first.
         hasUnread = false;
         this.sendReadReceipts();
         UiScreen.back((UiScreen)null);
         break;
      case 106:
         if(this.selectedMessage != null) {
            this.selectedMessage.selected = !this.selectedMessage.selected;
         }
         break;
      case 107:
         // The per-message menu offers open (51) and a select toggle (106). The toggle's label
         // depends on whether the entry is already selected.
         this.selectedMessage = this.selectedMessageItem();
         if(this.selectedMessage != null) {
            Vector itemOptions = new Vector();
            itemOptions.addElement(new Command2(51, LocalizedStrings.getLabel(27), this));
            if(this.selectedMessage.selected) {
               itemOptions.addElement(new Command2(106, LocalizedStrings.getLabel(281), this));
            } else {
               itemOptions.addElement(new Command2(106, LocalizedStrings.getLabel(282), this));
            }

            this.showMenu(itemOptions, 2);
         }
         break;
      case 108:
         this.showFolderMenu(this.showSent);
         break;
      case 109:
         this.toggleSelection();
      }

   }

   // reports the messages opened since the last report to the server
   private void sendReadReceipts() {
      // The packet carries two header bytes, the number of ids as an int, then each id as an int.
      // The queue is emptied afterwards, so each opened message is reported once.
      int count;
      if(this.hasPendingReads && (count = this.readMessages.size()) > 0) {
         MessageEntry[] readEntries = new MessageEntry[count];

         for(int i = 0; i < count; ++i) {
            readEntries[i] = (MessageEntry)this.readMessages.elementAt(i);
         }

         if(readEntries != null && readEntries.length != 0) {
            Packet packet = new Packet(108);
            packet.writeByte(5);
            packet.writeByte(4);
            packet.writeInt(readEntries.length);

            for(int i = 0; i < readEntries.length; ++i) {
               packet.writeInt(readEntries[i].id);
            }

            Network.connection.send(packet);
            packet.close();
         }

         this.readMessages.removeAllElements();
      }
   }

   /**
    * Fetches the first page, offset 0 and count 11, of a folder with nothing cached. The listener
    * is installed with the list title before the request goes out.
    */
   private void openDialog(byte folder, String listTitle) {
      ListenerHolder.listener = new ConfirmAction(this, listTitle);
      ServerMessages.requestMessages(folder, 0, 11);
      AlertDialog.showDefault(true);
   }

   /**
    * Returns the entry behind the focused row, or null when the focused widget is not a
    * TextListItem.
    */
   private MessageEntry selectedMessageItem() {
      Widget focused = this.menuList.findFocused(true);
      if(focused instanceof TextListItem) {
         return (MessageEntry)((TextListItem)focused).data;
      } else {
         return null;
      }
   }

   /**
    * Merges a server reply into the current folder and redraws it while a list is on screen. Null
    * input only closes the dialog.
    */
   public final void showMessages(Vector messages, String listTitle) {
      AlertDialog.closeDialog();
      if(messages == null) {
         return;
      } else {
         int count = messages.size();
         if(this.awaitingSelection) {
            // The menu is emptied first, so the removeMessageById calls below find no row, and
            // removeFromFolder does the actual deletion.
            this.menuList.removeAllChildren();
            if(count != 0) {
               Vector folderMessages = null;
               switch(this.currentFolder()) {
               case 0:
                  folderMessages = inboxMessages;
                  break;
               case 1:
                  folderMessages = draftMessages;
                  break;
               case 2:
                  folderMessages = sentMessages;
                  break;
               case 3:
                  folderMessages = archivedMessages;
                  break;
               case 4:
                  folderMessages = trashMessages;
               }

               if(folderMessages != null) {
                  // A single message is added at the front. The oldest entries are trimmed so the
                  // folder ends at 10. With 11 cached, excess is 11 - 9 = 2: two are removed,
                  // leaving 9, and the new one makes 10.
                  if(count == 1) {
                     int excess = folderMessages.size() - (10 - count);
                     if(excess > 0) {
                        for(int i = 0; i < excess; ++i) {
                           int lastId = ((MessageEntry)folderMessages.elementAt(folderMessages.size() - 1)).id;
                           this.removeMessageById(lastId);
                           this.removeFromFolder(lastId);
                        }
                     }
                  } else {
                     // A multi-message reply is a full page, so it replaces the folder's contents.
                     folderMessages.removeAllElements();
                  }
               }
            }
         }

         addMessages(messages);
         if(this.awaitingSelection) {
            switch(this.currentFolder()) {
            case 0:
               this.showList(listTitle, inboxMessages);
               break;
            case 1:
               this.showList(listTitle, draftMessages);
               break;
            case 2:
               this.showList(listTitle, sentMessages);
               break;
            case 3:
               this.showList(listTitle, archivedMessages);
               break;
            case 4:
               this.showList(listTitle, trashMessages);
            }
         }

      }
   }

   /**
    * Files each entry into the list named by its folder value. A lone entry is inserted at index 0
    * as the newest. A batch is appended in the order received. Any unread entry sets the shared
    * unread flag, and this method never clears it.
    */
   public static void addMessages(Vector messages) {
      boolean foundUnread = false;
      int count = messages.size();
      boolean single = count == 1;

      for(int i = 0; i < count; ++i) {
         MessageEntry entry = (MessageEntry)messages.elementAt(i);
         if(!entry.read) {
            foundUnread = true;
         }

         switch(entry.folder) {
         case 1:
            if(single) {
               draftMessages.insertElementAt(entry, 0);
            } else {
               draftMessages.addElement(entry);
            }
            break;
         case 2:
            if(single) {
               sentMessages.insertElementAt(entry, 0);
            } else {
               sentMessages.addElement(entry);
            }
            break;
         case 3:
            if(single) {
               archivedMessages.insertElementAt(entry, 0);
            } else {
               archivedMessages.addElement(entry);
            }
            break;
         case 4:
            if(single) {
               trashMessages.insertElementAt(entry, 0);
            } else {
               trashMessages.addElement(entry);
            }
            break;
         default:
            if(single) {
               inboxMessages.insertElementAt(entry, 0);
            } else {
               inboxMessages.addElement(entry);
            }
         }
      }

      if(foundUnread) {
         hasUnread = true;
      }

   }

   /**
    * Selects every entry in the current folder if at least one is unselected. Otherwise it
    * deselects them all. For example, 3 entries with 2 selected become 3 selected, and pressing
    * again clears all 3.
    */
   private void toggleSelection() {
      Vector messages = null;
      switch(this.currentFolder()) {
      case 0:
         messages = inboxMessages;
         break;
      case 1:
         messages = draftMessages;
         break;
      case 2:
         messages = sentMessages;
         break;
      case 3:
         messages = archivedMessages;
         break;
      case 4:
         messages = trashMessages;
      }

      boolean selectAll = false;
      int i = messages.size();

      while(--i >= 0) {
         MessageEntry entry = (MessageEntry)messages.elementAt(i);
         if(!entry.selected) {
            selectAll = true;
            break;
         }
      }

      int j = messages.size();

      while(--j >= 0) {
         MessageEntry entry = (MessageEntry)messages.elementAt(j);
         entry.selected = selectAll;
      }

   }

   /**
    * Gives code outside the instance the screen's current folder id.
    */
   static byte folderOf(MessageScreen screen) {
      return screen.currentFolder();
   }

   /**
    * Empties only the static list of the screen's current folder, leaving its widgets untouched. A
    * folder of -1 changes nothing.
    */
   static void clearFolder(MessageScreen screen) {
      switch(screen.currentFolder()) {
      case 0:
         inboxMessages.removeAllElements();
         break;
      case 1:
         draftMessages.removeAllElements();
         break;
      case 2:
         sentMessages.removeAllElements();
         break;
      case 3:
         archivedMessages.removeAllElements();
         break;
      case 4:
         trashMessages.removeAllElements();
      }

   }
}
