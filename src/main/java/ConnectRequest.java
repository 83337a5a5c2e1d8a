/*
 * Runs one list screen for several jobs, chosen by mode and subMode: shop category tabs and item
 * lists, sale and storage lists, a barn summary, a player list and a room list. The builders
 * (buildTabs, loadCategory, refreshItems, openList, openListWithTabs) reset the root and install a
 * fresh itemMenu from createMenu, whose rows carry Command2 objects. The numeric ids of those
 * commands drive handleEvent, which dispatches on mode and subMode to handleItemCommand,
 * handleTabCommand, handleBarnCommand, handleSelection or inline cases. A purchase runs row
 * command, handleAmount, showPriceDialog, then a confirm command with id 17 that sends the
 * request. Items live in the static itemLists shared with code outside this class; server replies
 * come back through applyUpdate, resetList, updateItemCount and removeEntry.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ConnectRequest extends UiScreen {
   /**
    * Top-level selector read by handleEvent, clearBackground and the constructor: 0 builds buy
    * commands, 1 builds sell commands, 2 handles rows holding ImageHolder2 entries, 5 handles rows
    * holding FarmItem entries.
    */
   private byte mode;
   /**
    * Second selector. It picks which list a builder makes and which handler a command reaches. It
    * is public, and handleBarnCommand case 7 resets it to 2 unless it is 4.
    */
   public byte subMode;
   /**
    * Only the value 27 is tested. It makes buildTabs offer three ImageHolder categories, opens a
    * quantity input before buying, and sends shop requests as raw packets.
    */
   private byte kind;
   /**
    * Index of the tab last chosen. buildTabs puts focus back on it when it lies within the tab
    * count, and loadCategory and showItemDetail use it to pick filters and preview gender.
    */
   private int selectedTab;
   /**
    * Category or storage tab currently shown. In mode 1 subMode 4 it picks both the commands
    * refreshItems builds and the handler that events are routed to.
    */
   private int tabIndex;
   /**
    * Shop item under the cursor, captured by getSelectedShopItem. Later commands such as the sell
    * input, the quantity input and id 17 read it after the dialog has closed.
    */
   private Crop selectedItem;
   /**
    * List container currently on screen. Each builder replaces it, and most handlers read its
    * focused row, so a builder must have run before commands arrive.
    */
   private Container itemMenu;
   /**
    * Rebuilt with id 17 each time a price option is confirmed, carrying that option's data. The
    * purchase handlers clear its data once they have sent the request.
    */
   private Command2 cmdConfirmBuy;
   private Command2 cmdCancel;
   private Command2 cmdClose;
   private Command2 cmdView;
   private Command2 cmdBuy;
   private Command2 cmdSelect;
   private Command2 cmdBackToTabs;
   private Command2 cmdSell;
   private Command2 cmdConfirmSell;
   private Command2 cmdSellAll;
   /**
    * Three category vectors shared by every instance and filled outside this class. Index 0 feeds
    * the sale and storage paths. clearAll empties the vectors but keeps them in place, so they can
    * be filled again.
    */
   public static Vector[] itemLists = new Vector[3];
   /**
    * Vector whose order matches the menu rows. getSelectedShopItem and getSelectedBarnEntry map
    * the focused row index straight to an element, and computeTotalValue sums it.
    */
   private Vector currentItems;
   /**
    * Formatted total value, drawn by clearBackground in mode 1 subModes 0 and 3 and quoted in the
    * sell-all confirmation.
    */
   private String priceText = "";
   /**
    * Static backdrop loaded by the constructor for some subModes. clearAll drops it when the
    * screen is left.
    */
   public static Image backgroundImage;
   /**
    * Holds the single entry shown in the avatar preview of showItemDetail. It is created only in
    * setItems, so the handlers that clear it rely on setItems having run.
    */
   private Vector selectedList;
   /**
    * List handed in through setItems. applyEntry toggles entries in it and then adds the default
    * items for the player's gender.
    */
   private Vector items;
   /**
    * Entry under the cursor in GameItem-based lists. Command id 62 from a detail screen uses it
    * without reading the focus again.
    */
   private GameItem selectedEntry;
   /**
    * Row data of the player list in mode 2, captured when the option menu opens.
    */
   private ImageHolder2 selectedFriend;
   /**
    * Barn entry under the cursor, captured by case 0 or 60 of handleBarnCommand and read by the
    * buy and id 17 cases.
    */
   private AnimalData selectedBarn;
   /**
    * Room entry under the cursor in mode 5.
    */
   private FarmItem selectedRoom;
   /**
    * Text field of the last input sheet. It is captured right after showInput so the follow-up
    * command can read what was typed after the sheet closes.
    */
   private TextInput inputField;
   /**
    * Set when a price is entered in subMode 3. hasUnsavedPrices reads it, and sendPricedItems
    * resets it.
    */
   private boolean pricesEdited;
   /**
    * Owner whose list is shown. removeEntry only acts on replies for this id, and mail goes to it.
    */
   public int ownerId;
   /**
    * Appended to titles in subModes 3 and 4. When null, the menu of subMode 4 fills it in as "ID-"
    * plus ownerId.
    */
   public String ownerName;
   /**
    * Set once an item is toggled or sent from a storage tab. handleSelection sends the full key
    * list on close only when it is set.
    */
   private boolean selectionChanged;
   /**
    * The seven tab rows of subMode 1 are built once and cached, so rebuilding the tabs does not
    * load their images again.
    */
   private GameItem tabSalon;
   private GameItem tabMenHair;
   private GameItem tabWomenHair;
   private GameItem tabMenFashion;
   private GameItem tabWomenFashion;
   private GameItem tabShoes;
   private GameItem tabItems;

   /**
    * Stores the selectors, builds the commands shared by every mode, then adds the commands and
    * the first list that mode and subMode need. Commands built here stay null in modes that skip
    * them.
    */
   public ConnectRequest(byte kind, byte mode, byte subMode) {
      super(true);
      this.name = "SHOP_SCREEN";
      FarmScene.initLayer(this);
      this.kind = kind;
      this.mode = mode;
      this.subMode = subMode;
      // The close command starts out as the right soft key, and later builders switch between it
      // and cmdBackToTabs.
      this.rightCommand = this.cmdClose = new Command2(1, LocalizedStrings.getLabel(11), this);
      this.cmdView = new Command2(0, LocalizedStrings.getLabel(27), this);
      this.cmdCancel = new Command2(5, LocalizedStrings.getLabel(46), this);
      this.cmdBackToTabs = new Command2(7, LocalizedStrings.getLabel(226), this);
      // Mode 0 gets buy commands and mode 1 gets sell commands. Other modes keep only the shared
      // commands and fill the screen later through openList or openListWithTabs.
      switch(mode) {
      case 0:
         if(subMode == 1) {
            // subMode 1 replaces the view command with one showing a different label but the same
            // id 0.
            this.cmdView = new Command2(0, LocalizedStrings.getLabel(214), this);
         }

         this.cmdConfirmBuy = new Command2(3, LocalizedStrings.getLabel(28), this);
         this.cmdBuy = new Command2(60, LocalizedStrings.getLabel(28), this);
         this.cmdSelect = new Command2(6, LocalizedStrings.getLabel(10), this);
         // subModes 2, 4 and 7 build nothing yet and wait for loadCategory. subMode 3 only loads
         // the backdrop. The rest, 0, 1, 5 and 6, build tabs at once.
         switch(subMode) {
         case 2:
         case 4:
         case 7:
            break;
         case 3:
            backgroundImage = ResourceLoader2.loadImageFrom("/common.dat", 21);
            break;
         default:
            this.buildTabs();
         }

         this.title = LocalizedStrings.getLabel(21);
         break;
      case 1:
         this.title = LocalizedStrings.getLabel(22);
         this.cmdSell = new Command2(50, LocalizedStrings.getLabel(32), this);
         this.cmdConfirmSell = new Command2(53, LocalizedStrings.getLabel(32), this);
         this.cmdSellAll = new Command2(52, LocalizedStrings.getLabel(33), this);
         // subMode 2 builds tabs and then falls into case 3's break. subMode 3 builds nothing.
         // subMode 4 also loads the backdrop. subModes 0 and 1 get no cmdSelect here.
         switch(subMode) {
         case 2:
            this.cmdSelect = new Command2(6, LocalizedStrings.getLabel(10), this);
            this.buildTabs();
         case 3:
            break;
         case 4:
            backgroundImage = ResourceLoader2.loadImageFrom("/common.dat", 21);
            this.cmdSelect = new Command2(6, LocalizedStrings.getLabel(10), this);
            this.buildTabs();
         }
      }

   }

   /**
    * Applies a removal reply. It closes any alert, ignores replies for another owner, and removes
    * every row whose GameItem itemKey matches.
    */
   public final void removeEntry(int ownerId, String itemKey) {
      AlertDialog.closeDialog();
      if(ownerId == this.ownerId) {
         int index;
         // Walks from the last row down so that a removal does not shift rows not yet visited. The
         // loop update re-runs the layout after each step.
         for(index = this.itemMenu.getChildCount(); --index >= 0; this.itemMenu.setLayoutMode(1)) {
            GameItem entry = (GameItem)((TextListItem)this.itemMenu.getChild(index)).data;
            if(entry.itemKey.equals(itemKey)) {
               this.itemMenu.removeChild(this.itemMenu.getChild(index));
            }
         }
      }

   }

   /**
    * Shows player rows, or a centred empty-list label when the list is null or empty. The row
    * command id 1 opens the option menu of mode 2.
    */
   public final void openList(Vector list) {
      this.resetRoot();
      if(list != null && !list.isEmpty()) {
         this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), list, (Command2)null, new Command2(1, LocalizedStrings.getLabel(247), this), (Command2)null, false, UiPainter.avatarSize);
         int count = this.itemMenu.getChildCount();

         // Stops at the first row whose id is the local player's. Only that row loses its command,
         // so selecting yourself does nothing.
         for(int i = 0; i < count; ++i) {
            ProgressItem row = (ProgressItem)this.itemMenu.getChild(i);
            ImageHolder2 friend = (ImageHolder2)row.data;
            // the player's own entry gets no command
            if(friend.id == AppConfig.player.id) {
               row.command = null;
               break;
            }
         }

         this.itemMenu.scrollY = 0;
         this.addToRoot(this.itemMenu);
         if(this.itemMenu.getChildCount() > 0) {
            this.itemMenu.getChild(0).requestFocus();
         }
      } else {
         ImageTextItem emptyLabel = new ImageTextItem(LocalizedStrings.getLabel(513), AppContext.textFont);
         emptyLabel.textAlign = 17;
         emptyLabel.setBounds(0, UiPainter.rowSpacing << 2, Display.width, UiPainter.rowSpacing);
         this.addToRoot(emptyLabel);
      }

      // Id 0 on the right soft key makes mode 2 go back.
      this.rightCommand = new Command2(0, LocalizedStrings.getLabel(11), this);
   }

   /**
    * Like openList but with no empty check. Rows get a fixed height of 60, style 5 and a literal
    * label, and the left soft key gets id 2. The list is expected to hold ProgressItem rows.
    */
   public final void openListWithTabs(Vector list) {
      this.resetRoot();
      this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), list, (Command2)null, new Command2(1, LocalizedStrings.getLabel(247), this), (Command2)null, false, UiPainter.avatarSize);
      int count = this.itemMenu.getChildCount();

      for(int i = 0; i < count; ++i) {
         ProgressItem row = (ProgressItem)this.itemMenu.getChild(i);
         row.setBounds(row.x, row.y, row.width, 60);
         row.style = 5;
         // createMenu gives every row the same Command2 object, so this sets one shared label on
         // each pass.
         row.command.label = "Chọn";
      }

      this.itemMenu.setLayoutMode(1);
      this.itemMenu.scrollY = 0;
      this.addToRoot(this.itemMenu);
      if(this.itemMenu.getChildCount() > 0) {
         this.itemMenu.getChild(0).requestFocus();
      }

      this.rightCommand = new Command2(0, LocalizedStrings.getLabel(11), this);
      this.leftCommand = new Command2(2, "Menu", this);
   }

   /**
    * Builds the tab list for the current subMode or kind and puts focus back on the remembered
    * tab. entryCount is the number of tabs built, and only it limits selectedTab.
    */
   private void buildTabs() {
      this.resetRoot();
      Vector entries = new Vector();
      int entryCount = 0;
      if(this.subMode == 1) {
         entryCount = 7;
         // Sets the resource path before the loadImage calls that follow in this branch.
         ResourceLoader2.setResourcePath("/profile.dat");
         if(this.tabSalon == null) {
            this.tabSalon = new GameItem();
            this.tabSalon.image = ResourceLoader2.loadImage(91);
            this.tabSalon.name = LocalizedStrings.getLabel(221);
            // A sex of -1 is the value the gender checks in this class treat as fitting either
            // gender.
            this.tabSalon.sex = -1;
            this.tabSalon.updateText();
         }

         if(this.tabMenHair == null) {
            this.tabMenHair = new GameItem();
            this.tabMenHair.image = ResourceLoader2.loadImage(57);
            this.tabMenHair.name = LocalizedStrings.getLabel(259);
            this.tabMenHair.sex = -1;
            this.tabMenHair.updateText();
         }

         if(this.tabWomenHair == null) {
            this.tabWomenHair = new GameItem();
            this.tabWomenHair.image = ResourceLoader2.loadImage(58);
            this.tabWomenHair.name = LocalizedStrings.getLabel(260);
            this.tabWomenHair.sex = -1;
            this.tabWomenHair.updateText();
         }

         if(this.tabMenFashion == null) {
            this.tabMenFashion = new GameItem();
            this.tabMenFashion.image = ResourceLoader2.loadImage(55);
            this.tabMenFashion.name = LocalizedStrings.getLabel(261);
            this.tabMenFashion.sex = -1;
            this.tabMenFashion.updateText();
         }

         if(this.tabWomenFashion == null) {
            this.tabWomenFashion = new GameItem();
            this.tabWomenFashion.image = ResourceLoader2.loadImage(56);
            this.tabWomenFashion.name = LocalizedStrings.getLabel(262);
            this.tabWomenFashion.sex = -1;
            this.tabWomenFashion.updateText();
         }

         if(this.tabShoes == null) {
            this.tabShoes = new GameItem();
            this.tabShoes.image = ResourceLoader2.loadImage(59);
            this.tabShoes.name = LocalizedStrings.getLabel(263);
            this.tabShoes.sex = -1;
            this.tabShoes.updateText();
         }

         if(this.tabItems == null) {
            this.tabItems = new GameItem();
            this.tabItems.image = ResourceLoader2.loadImage(89);
            this.tabItems.name = LocalizedStrings.getLabel(264);
            this.tabItems.sex = -1;
            this.tabItems.updateText();
         }

         entries.addElement(this.tabSalon);
         entries.addElement(this.tabMenHair);
         entries.addElement(this.tabWomenHair);
         entries.addElement(this.tabMenFashion);
         entries.addElement(this.tabWomenFashion);
         entries.addElement(this.tabShoes);
         entries.addElement(this.tabItems);
      } else if(this.subMode == 2) {
         this.title = LocalizedStrings.getLabel(542);
         // Both arrays are read at indexes 0 to 2, one per barn row built below.
         int[] counts = FarmAnimal.countAnimals();
         int[] values = FarmAnimal.totalValues();
         entryCount = 3;
         AnimalData cropBarn = new AnimalData();
         if(AppContext.cropBarnIcon == null) {
            AppContext.cropBarnIcon = ResourceLoader2.loadImageFrom("/barn.dat", 45);
         }

         cropBarn.image = AppContext.cropBarnIcon;
         cropBarn.description = LocalizedStrings.getLabel(563) + " (" + counts[0] + ")";
         // The subtitle shows that barn's total value, formatted by GameUtils.formatWithDots.
         cropBarn.subtitle = LocalizedStrings.getLabel(31) + ": " + GameUtils.formatWithDots((long)values[0]) + " " + LocalizedStrings.getLabel(84);
         AnimalData animalBarn = new AnimalData();
         animalBarn.description = LocalizedStrings.getLabel(564) + " (" + counts[1] + ")";
         animalBarn.subtitle = LocalizedStrings.getLabel(31) + ": " + GameUtils.formatWithDots((long)values[1]) + " " + LocalizedStrings.getLabel(84);
         if(AppContext.animalBarnIcon == null) {
            AppContext.animalBarnIcon = ResourceLoader2.loadImageFrom("/barn.dat", 51);
         }

         animalBarn.image = AppContext.animalBarnIcon;
         AnimalData productBarn = new AnimalData();
         productBarn.description = LocalizedStrings.getLabel(565) + " (" + counts[2] + ")";
         productBarn.subtitle = LocalizedStrings.getLabel(31) + ": " + GameUtils.formatWithDots((long)values[2]) + " " + LocalizedStrings.getLabel(84);
         if(AppContext.productBarnIcon == null) {
            AppContext.productBarnIcon = ResourceLoader2.loadImageFrom("/barn.dat", 10);
         }

         productBarn.image = AppContext.productBarnIcon;
         // The fourth row has no count or value. Selecting it in handleBarnCommand asks for
         // product storage, but only in the player's own room.
         AnimalData sellEntry = new AnimalData();
         sellEntry.description = LocalizedStrings.getLabel(22);
         sellEntry.image = ResourceLoader2.loadImageFrom("/barn.dat", 72);
         entries.addElement(cropBarn);
         entries.addElement(animalBarn);
         entries.addElement(productBarn);
         entries.addElement(sellEntry);
         // priceText is the sum of the three barn values. For example, 100, 250 and 0 give the
         // text for 350.
         this.priceText = GameUtils.formatWithDots((long)(values[0] + values[1] + values[2]));
      } else if(this.subMode == 4) {
         // Storage tabs: four rows sharing one icon, and the right soft key closes the screen.
         entryCount = 4;
         this.rightCommand = this.cmdClose;
         Image storageIcon = ResourceLoader2.loadImageFrom("/barn.dat", 72);
         this.title = "Nhà kho";
         GameItem cropsEntry = new GameItem();
         // An imageId of -1 on the first row is the marker handleSelection checks to recognise
         // this tab list and handle its commands itself.
         cropsEntry.imageId = -1;
         cropsEntry.name = "Trồng trọt";
         cropsEntry.image = storageIcon;
         cropsEntry.updateText();
         GameItem livestockEntry = new GameItem();
         livestockEntry.name = "Chăn nuôi";
         livestockEntry.image = storageIcon;
         livestockEntry.updateText();
         GameItem fashionEntry = new GameItem();
         fashionEntry.name = "Thời trang";
         fashionEntry.image = storageIcon;
         fashionEntry.updateText();
         GameItem goodsEntry = new GameItem();
         goodsEntry.name = "Vật phẩm";
         goodsEntry.image = storageIcon;
         goodsEntry.updateText();
         entries.addElement(cropsEntry);
         entries.addElement(livestockEntry);
         entries.addElement(fashionEntry);
         entries.addElement(goodsEntry);
      } else if(this.kind == 27) {
         entryCount = 3;
         ImageHolder firstCategory = new ImageHolder((byte)0);
         ImageHolder secondCategory = new ImageHolder((byte)1);
         ImageHolder thirdCategory = new ImageHolder((byte)2);
         thirdCategory.type = -1;
         secondCategory.type = -1;
         firstCategory.type = -1;
         entries.addElement(firstCategory);
         entries.addElement(secondCategory);
         entries.addElement(thirdCategory);
      }

      // Every tab row carries cmdSelect (id 6), so choosing a tab goes through the tab handlers of
      // the current mode.
      this.itemMenu = createMenu(new MessageSender(-Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), entries, (Command2)null, this.cmdSelect, (Command2)null, false, UiPainter.avatarSize);
      this.itemMenu.scrollY = 0;
      this.addToRoot(this.itemMenu);
      // When selectedTab is out of range, focus goes to row 0. For example, selectedTab 5 with
      // entryCount 3 focuses the first row. With no entries, row 0 is the empty-list label.
      if(this.selectedTab < 0 || this.selectedTab >= entryCount) {
         this.itemMenu.getChild(0).requestFocus();
      } else {
         this.itemMenu.getChild(this.selectedTab).requestFocus();
      }

   }

   // Asks for shop category `category` (3/121 seeds, 3/122 flowers, 3/123 fertiliser); the reply opens its list
   public final void requestCategory(int category) {
      // Writes four bytes, 3, 121 plus category, 0 and 100, the same layout that handleItemCommand
      // case 6 sends.
      Packet packet = new Packet(108);

      try {
         packet.getOutput().writeByte(3);
         packet.getOutput().writeByte(121 + category);
         packet.getOutput().writeByte(0);
         packet.getOutput().writeByte(100);
      } catch (Exception e) {
      }

      // The packet is sent even when a write failed, since the exception is swallowed, and it is
      // closed after sending.
      Network.connection.send(packet);
      packet.close();
   }

   /**
    * A null list is ignored. The first non-null call also creates selectedList, which the preview
    * paths need.
    */
   public final void setItems(Vector list) {
      if(list != null) {
         if(this.selectedList == null) {
            this.selectedList = new Vector();
         }

         this.items = list;
      }
   }

   /**
    * Builds a scrolling container with one ProgressItem per entry. The three commands are shared
    * by all rows rather than copied, and an empty or null list gives a single message label near
    * the bottom instead of rows.
    */
   public static Container createMenu(MessageSender bounds, Vector entries, Command2 primaryCommand, Command2 command, Command2 secondaryCommand, boolean flag, int rowHeight) {
      Container list = new Container(bounds.x, bounds.y, bounds.size.x, bounds.size.y);
      if(entries != null && !entries.isEmpty()) {
         int count = entries.size();

         for(int i = 0; i < count; ++i) {
            Item data = (Item)entries.elementAt(i);
            // Addition binds tighter than the shift, so this is width minus twice (padding plus
            // border). For example, width 240, padding 2 and border 1 give 234.
            int rowWidth = list.width - (list.padding + list.border << 1);
            ProgressItem row = new ProgressItem(data, 0, 0, rowWidth, rowHeight);
            row.normalFont = AppContext.textFont;
            row.hintFont = AppContext.defaultFont;
            row.selectedFont = AppContext.highlightFont;
            row.boldFont = AppContext.boldFont;
            row.command = command;
            row.leftCommand = primaryCommand;
            row.rightCommand = secondaryCommand;
            Crop shopItem;
            // A Crop with a positive count gets a row 6 pixels taller and the badge animation.
            if(data instanceof Crop && (shopItem = (Crop)data).count > 0) {
               row.height = rowHeight + 6;
               row.setAnimation(AppContext.images.badge, AppContext.images.badge.frameCount);
            }

            row.setMode((byte)0);
            list.addChild(row, false);
         }

         // Lists wrap around and scroll from the top. Layout mode 1 is applied after all rows are
         // added.
         list.scrollY = 0;
         list.wrapAround = true;
         list.scrollable = true;
         list.setLayoutMode(1);
         return list;
      } else {
         ImageTextItem emptyLabel = new ImageTextItem(LocalizedStrings.getLabel(541), AppContext.textFont);
         emptyLabel.setBounds(0, Display.height - (UiPainter.rowSpacing << 1), Display.width, UiPainter.rowSpacing);
         emptyLabel.textAlign = 17;
         list.addChild(emptyLabel, false);
         return list;
      }
   }

   /**
    * Replaces the screen with the items of one category. The row commands and titles depend on
    * subMode, and the back-to-tabs key is the default that several subModes swap for close.
    */
   public final void loadCategory(int category) {
      this.resetRoot();
      this.rightCommand = this.cmdBackToTabs;
      Vector list;
      switch(this.subMode) {
      case 0:
         // Row command id 2 reaches handleItemCommand, which opens a quantity input for kind 27.
         list = itemLists[category];
         this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), list, this.cmdView, new Command2(2, LocalizedStrings.getLabel(28), this), (Command2)null, false, UiPainter.avatarSize);
         break;
      case 1:
         // subMode 1 filters rows out of the cached lists by tab, matching the category mapping in
         // handleTabCommand case 6. Tabs 0, 5 and 6 read list 0, tabs 1 and 2 read list 2, and
         // tabs 3 and 4 read list 1.
         Vector filtered = new Vector();
         if(this.selectedTab >= 0 && this.selectedTab <= 6) {
            int index;
            switch(this.selectedTab) {
            case 0:
               this.title = LocalizedStrings.getLabel(221);
               index = itemLists[0].size();
               // The source is walked from the end, so filtered ends up reversed. A source [a, b,
               // c] that all match gives [c, b, a].
               while(--index >= 0) {
                  GameItem entry = (GameItem)itemLists[0].elementAt(index);
                  if(entry.type == 4) {
                     filtered.addElement(entry);
                  }
               }
               break;
            case 1:
               this.title = LocalizedStrings.getLabel(259);
               index = itemLists[2].size();
               while(--index >= 0) {
                  GameItem entry = (GameItem)itemLists[2].elementAt(index);
                  // Male tabs accept sex 1, female tabs accept sex 0, and both accept -1.
                  if((entry.type == 2 || entry.type == 3) && (entry.sex == 1 || entry.sex == -1)) {
                     filtered.addElement(entry);
                  }
               }
               break;
            case 2:
               this.title = LocalizedStrings.getLabel(260);
               index = itemLists[2].size();
               while(--index >= 0) {
                  GameItem entry = (GameItem)itemLists[2].elementAt(index);
                  if((entry.type == 2 || entry.type == 3) && (entry.sex == 0 || entry.sex == -1)) {
                     filtered.addElement(entry);
                  }
               }
               break;
            case 3:
               this.title = LocalizedStrings.getLabel(261);
               index = itemLists[1].size();
               while(--index >= 0) {
                  GameItem entry = (GameItem)itemLists[1].elementAt(index);
                  if((entry.type == 7 || entry.type == 8 || entry.type == 10) && (entry.sex == 1 || entry.sex == -1)) {
                     filtered.addElement(entry);
                  }
               }
               break;
            case 4:
               this.title = LocalizedStrings.getLabel(262);
               index = itemLists[1].size();
               while(--index >= 0) {
                  GameItem entry = (GameItem)itemLists[1].elementAt(index);
                  if((entry.type == 7 || entry.type == 8 || entry.type == 10) && (entry.sex == 0 || entry.sex == -1)) {
                     filtered.addElement(entry);
                  }
               }
               break;
            case 5:
               this.title = LocalizedStrings.getLabel(263);
               index = itemLists[0].size();
               while(--index >= 0) {
                  GameItem entry = (GameItem)itemLists[0].elementAt(index);
                  if(entry.type == 9) {
                     filtered.addElement(entry);
                  }
               }
               break;
            case 6:
               this.title = LocalizedStrings.getLabel(264);
               index = itemLists[0].size();
               while(--index >= 0) {
                  GameItem entry = (GameItem)itemLists[0].elementAt(index);
                  // The last tab takes every item from list 0 that is not type 9 or type 4, the
                  // types of tabs 5 and 0.
                  if(entry.type != 9 && entry.type != 4) {
                     filtered.addElement(entry);
                  }
               }
               break;
            default:
               break;
            }
         }

         // Tabs 1 and 2 use rows 10 pixels taller than the others.
         if(this.selectedTab != 1 && this.selectedTab != 2) {
            this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), filtered, this.cmdView, this.cmdBuy, (Command2)null, false, UiPainter.avatarSize);
         } else {
            this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), filtered, this.cmdView, this.cmdBuy, (Command2)null, false, UiPainter.avatarSize + 10);
         }
         break;
      case 2:
         this.title = LocalizedStrings.getLabel(264);
         list = itemLists[category];
         this.rightCommand = this.cmdClose;
         this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), list, this.cmdView, new Command2(60, LocalizedStrings.getLabel(28), this), (Command2)null, false, UiPainter.avatarSize);
         break;
      case 3:
         this.title = LocalizedStrings.getLabel(540) + this.ownerName;
         list = itemLists[category];
         this.rightCommand = this.cmdClose;
         // Rows here have a primary command id 0, which opens the option menu of subMode 3, and a
         // row command id 65, which asks for a price.
         this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), list, new Command2(0, LocalizedStrings.getLabel(37), this), new Command2(65, "Định giá", this), (Command2)null, false, UiPainter.avatarSize);
         break;
      case 4:
         this.title = LocalizedStrings.getLabel(540) + this.ownerName;
         list = itemLists[category];
         this.rightCommand = this.cmdClose;
         // Primary id 2 opens the owner option menu, and row id 60 starts a purchase.
         this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), list, new Command2(2, LocalizedStrings.getLabel(37), this), new Command2(60, LocalizedStrings.getLabel(28), this), (Command2)null, false, UiPainter.avatarSize);
         break;
      case 5:
         this.title = LocalizedStrings.getLabel(566);
         list = itemLists[category];
         this.rightCommand = this.cmdClose;
         this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), list, this.cmdView, new Command2(60, LocalizedStrings.getLabel(28), this), (Command2)null, false, UiPainter.avatarSize);
         break;
      case 6:
         this.title = LocalizedStrings.getLabel(549);
         list = itemLists[category];
         this.rightCommand = this.cmdClose;
         // Row views come from the left soft key, so rows get no primary command.
         this.leftCommand = new Command2(0, LocalizedStrings.getLabel(27), this);
         this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), list, (Command2)null, new Command2(60, LocalizedStrings.getLabel(28), this), (Command2)null, false, UiPainter.avatarSize);
         break;
      case 7:
         this.title = "Shop GoKu";
         list = itemLists[category];
         this.rightCommand = this.cmdClose;
         this.itemMenu = createMenu(new MessageSender(Display.leftMargin, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), list, this.cmdView, new Command2(60, LocalizedStrings.getLabel(28), this), (Command2)null, false, UiPainter.avatarSize);
         break;
      default:
         break;
      }

      this.itemMenu.scrollY = 0;
      // After the switch, tabIndex and currentItems follow the category. In subMode 1 the rows
      // come from the filtered vector, and its handlers read the row's own data instead of this
      // index mapping.
      this.tabIndex = category;
      this.currentItems = itemLists[category];
      this.addToRoot(this.itemMenu);
      if(this.itemMenu.getChildCount() > 0) {
         this.itemMenu.getChild(0).requestFocus();
      }

   }

   /**
    * Rebuilds the sale or storage list from itemLists[0]. currentItems must be set before
    * computeTotalValue, which sums it.
    */
   public final void refreshItems() {
      this.currentItems = itemLists[0];
      this.priceText = GameUtils.formatWithDots((long)this.computeTotalValue());
      this.resetRoot();
      // In storage, the commands depend on the tab, matching the routing in handleEvent. Tab 0
      // goes to handleItemCommand, tab 1 to handleBarnCommand, and tabs 2 and 3 to the inline
      // cases.
      if(this.subMode == 4) {
         this.rightCommand = this.cmdBackToTabs;
         switch(this.tabIndex) {
         case 0:
            // Primary id 8 asks to sell everything, and the row command views the item.
            this.itemMenu = createMenu(new MessageSender(0, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), itemLists[0], new Command2(8, LocalizedStrings.getLabel(33), this), this.cmdView, this.cmdBackToTabs, false, UiPainter.avatarSize);
            break;
         case 1:
            // Primary id 8 opens the menu of handleBarnCommand, and row id 61 builds actions from
            // the entry's status bits.
            this.itemMenu = createMenu(new MessageSender(0, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), itemLists[0], new Command2(8, LocalizedStrings.getLabel(37), this), new Command2(61, LocalizedStrings.getLabel(247), this), this.cmdBackToTabs, false, UiPainter.avatarSize);
            break;
         case 2:
            // Primary id 0 opens the discard and info menu, and row id 1 toggles or sends the
            // item.
            this.itemMenu = createMenu(new MessageSender(0, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), itemLists[0], new Command2(0, "Menu", this), new Command2(1, LocalizedStrings.getLabel(10), this), this.cmdBackToTabs, false, UiPainter.avatarSize);
            break;
         case 3:
            this.itemMenu = createMenu(new MessageSender(0, UiPainter.titleBarHeight, Display.width, Display.height - UiPainter.rowSpacing - UiPainter.titleBarHeight), itemLists[0], new Command2(0, "Menu", this), new Command2(1, LocalizedStrings.getLabel(255), this), this.cmdBackToTabs, false, UiPainter.avatarSize);
         }
      } else if(this.subMode == 3) {
         this.leftCommand = new Command2(8, LocalizedStrings.getLabel(37), this);
         this.rightCommand = this.cmdBackToTabs;
         this.itemMenu = createMenu(new MessageSender(0, UiPainter.rowSpacing + UiPainter.titleBarHeight + 2, Display.width, Display.height - 42 - UiPainter.titleBarHeight), itemLists[0], (Command2)null, new Command2(61, LocalizedStrings.getLabel(247), this), this.cmdBackToTabs, false, UiPainter.avatarSize);
      } else {
         this.leftCommand = new Command2(8, LocalizedStrings.getLabel(33), this);
         this.rightCommand = new Command2(1, LocalizedStrings.getLabel(11), this);
         this.itemMenu = createMenu(new MessageSender(0, UiPainter.rowSpacing + UiPainter.titleBarHeight + 2, Display.width, Display.height - 42 - UiPainter.titleBarHeight), itemLists[0], (Command2)null, this.cmdView, this.cmdClose, false, UiPainter.avatarSize);
      }

      this.addToRoot(this.itemMenu);
      if(this.itemMenu.getChildCount() > 0) {
         this.itemMenu.getChild(0).requestFocus();
      }

   }

   /**
    * Removes only the last row whose itemKey matches, then re-runs the layout and focuses row 0
    * when any rows remain.
    */
   private void removeItemByName(String itemKey) {
      int index = this.itemMenu.getChildCount();

      while(--index >= 0) {
         GameItem entry = (GameItem)((TextListItem)this.itemMenu.getChild(index)).data;
         if(entry.itemKey.equals(itemKey)) {
            this.itemMenu.removeChild(this.itemMenu.getChild(index));
            break;
         }
      }

      if(this.itemMenu.getChildCount() > 0) {
         this.itemMenu.setLayoutMode(1);
         this.itemMenu.getChild(0).requestFocus();
      }

   }

   /**
    * Opens a detail screen for an entry. In subMode 3 it shows quantity and note; otherwise it
    * shows price, gender, power, level, a gender warning and note. The price and note come from
    * entry, the other lines from selectedEntry, and callers pass the focused entry, which is also
    * selectedEntry.
    */
   private void showItemDetail(GameItem entry) {
      if(entry != null) {
         if(this.subMode == 3) {
            String[] lines = new String[2];
            lines[0] = LocalizedStrings.getLabel(9) + ": " + entry.rank;
            lines[1] = LocalizedStrings.getLabel(354) + ": " + entry.note;
            if(entry.image != null) {
               FriendMenu.instance.showImageScreen(entry.image, entry.name, lines, (Command2)null, (Command2)null, (Command2)null, true);
               return;
            }

            FriendMenu.instance.showTextScreen(entry.imageUrl, entry.name, lines, (Command2)null, (Command2)null, (Command2)null, true);
         } else {
            Vector lines = new Vector();
            String pricePrefix = LocalizedStrings.getLabel(0) + ": ";
            // wins is the gold price and losses the second currency. For example, wins 500 and
            // losses 2 give "<label 0>: 500 <label 84>, 2 <label 251>"; with wins 0 only the
            // second part is shown.
            if(entry.wins > 0) {
               String priceLine = pricePrefix + entry.wins + " " + LocalizedStrings.getLabel(84);
               if(entry.losses > 0) {
                  priceLine = priceLine + ", " + entry.losses + " " + LocalizedStrings.getLabel(251);
               }

               lines.addElement(priceLine);
            } else if(entry.losses > 0) {
               lines.addElement(pricePrefix + entry.losses + " " + LocalizedStrings.getLabel(251));
            }

            if(this.subMode == 1) {
               // The default text names both genders. sex 1 or 0 narrows it to one of them.
               String genderLine = LocalizedStrings.getLabel(352) + ": " + LocalizedStrings.getLabel(212) + "-" + LocalizedStrings.getLabel(213);
               if(this.selectedEntry.sex == 1) {
                  genderLine = LocalizedStrings.getLabel(352) + ": " + LocalizedStrings.getLabel(212);
               } else if(this.selectedEntry.sex == 0) {
                  genderLine = LocalizedStrings.getLabel(352) + ": " + LocalizedStrings.getLabel(213);
               }

               lines.addElement(genderLine);
            }

            // Type 1 items show power with an "hp" suffix; other types use a different label.
            if(this.selectedEntry.type == 1) {
               lines.addElement(LocalizedStrings.getLabel(567) + ": " + this.selectedEntry.power + "hp");
            } else {
               lines.addElement(LocalizedStrings.getLabel(57) + ": " + this.selectedEntry.power);
            }

            lines.addElement(LocalizedStrings.getLabel(353) + ": " + this.selectedEntry.level);
            // The warning is added only for items tied to the gender the player does not have.
            if(this.selectedEntry.sex >= 0 && this.selectedEntry.sex != AppConfig.player.gender) {
               lines.addElement(LocalizedStrings.getLabel(265));
            }

            if(entry.note != null && entry.note.length() > 0) {
               lines.addElement(LocalizedStrings.getLabel(354) + ": " + entry.note);
            }

            int lineCount = lines.size();
            if(lineCount > 0) {
               String[] text = new String[lineCount];

               for(int i = 0; i < lineCount; ++i) {
                  text[i] = (String)lines.elementAt(i);
               }

               // subMode 1 previews selectedList on an avatar, with a gender taken from the tab.
               // Tabs 1 and 3 use 1, tabs 2 and 4 use 0. The buy command id 62 then reuses
               // selectedEntry.
               if(this.subMode == 1) {
                  byte gender = entry.sex;
                  byte previewGender;
                  switch(this.selectedTab) {
                  case 1:
                  case 3:
                     previewGender = 1;
                     break;
                  case 2:
                  case 4:
                     previewGender = 0;
                     break;
                  default:
                     // items for the other gender are previewed on the opposite avatar
                     previewGender = gender != -1 && gender != AppConfig.player.gender ? (AppConfig.player.gender == 0 ? (byte)1 : (byte)0) : AppConfig.player.gender;
                     break;
                  }

                  FriendMenu.instance.showScreen(this.selectedList, previewGender, entry.name, text, null, new Command2(62, LocalizedStrings.getLabel(28), this), (Command2)null, false);
                  return;
               }

               // Other subModes show a text screen keyed by the item's image URL, also with a buy
               // command id 62.
               FriendMenu.instance.showTextScreen(entry.imageUrl, entry.name, text, (Command2)null, new Command2(62, LocalizedStrings.getLabel(28), this), (Command2)null, false);
            }
         }
      }
   }

   /**
    * Paints the screen white. In mode 1 subModes 0 and 3 it then draws a label, the gold icon and
    * priceText in one line under the title bar.
    */
   public final void clearBackground() {
      Display.graphics.setColor(16777215);
      Display.graphics.fillRect(0, 0, Display.width, Display.height);
      switch(this.mode) {
      case 1:
         switch(this.subMode) {
         case 0:
         case 3:
            int y = UiPainter.titleBarHeight + UiPainter.edgeMargin;
            int x = UiPainter.edgeMargin;
            String label = LocalizedStrings.getLabel(31) + ": ";
            AppContext.textFont.drawText(Display.graphics, label, x, y, 0);
            // x moves past each drawn part. With edgeMargin 4, a label 40 wide and an icon 12
            // wide, the icon lands at 44 and the total at 56.
            x += AppContext.textFont.measureWidth(label);
            Display.graphics.drawImage(AppContext.images.goldIcon, x, y, 0);
            x += AppContext.images.goldIcon.getWidth();
            AppContext.textFont.drawText(Display.graphics, this.priceText, x, y, 0);
            break;
         default:
            break;
         }
      default:
         break;
      }

   }

   /**
    * Maps the focused row index to the same index in currentItems and copies the row's image onto
    * that item. No focus, a bad cast or an index past the vector all give null.
    */
   private Crop getSelectedShopItem() {
      try {
         int index = this.itemMenu.getFocusedIndex();
         if(index < 0) {
            return null;
         }

         TextListItem row = (TextListItem)this.itemMenu.getChild(index);
         Crop item = (Crop)this.currentItems.elementAt(index);
         item.image = row.data.getImage();
         return item;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Same index mapping as getSelectedShopItem, without the image copy. Any exception gives null.
    */
   private AnimalData getSelectedBarnEntry() {
      try {
         int index = this.itemMenu.getFocusedIndex();
         return index < 0 ? null : (AnimalData)this.currentItems.elementAt(index);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Reads the first field of the active input sheet. Empty or non-numeric text, or no such sheet,
    * gives 0, which callers treat as no amount.
    */
   private static int readIntInput() {
      int value;
      try {
         value = Integer.parseInt(((MessageDialog)UiScreen.activeSheet).getText(0));
      } catch (Exception e) {
         value = 0;
      }

      return value;
   }

   /**
    * Shows a currency picker with one option for each positive price among the first two: gold at
    * index 0, the gem currency at index 1. It does nothing when no price is positive. Every caller
    * in this class passes two-element arrays.
    */
   public static void showPriceDialog(int[] prices, Command2 command) {
      if(prices != null && prices.length != 0) {
         boolean hasPrice = false;

         for(int i = 0; i < prices.length; ++i) {
            if(prices[i] > 0) {
               hasPrice = true;
            }
         }

         if(!hasPrice) {
            return;
         }

         // The dialog is 150 wide unless the screen is not wider than that. On a 128-wide screen
         // with edgeMargin 4 it is 120 wide.
         AlertDialog dialog = new AlertDialog(0, 0, 150 < Display.width ? 150 : Display.width - (UiPainter.edgeMargin << 1), 80);
         dialog.padding = UiPainter.edgeMargin;
         ImageTextItem header = new ImageTextItem(LocalizedStrings.getLabel(351));
         header.textAlign = 17;
         dialog.addChild(header, false);
         // The panel is child 1, so the price options start at child 2.
         dialog.addChild(new ProgressBarPanel(), false);

         for(int i = 0; i < 2; ++i) {
            if(prices[i] > 0) {
               ListItem option = new ListItem();
               if(i == 1) {
                  Image gemIcon = AppContext.images.gemIcon;
                  option.setImage(gemIcon, new Point(gemIcon.getHeight(), gemIcon.getHeight()), true);
                  option.imageAlign = 3;
                  option.setPadding(-1, 4);
                  option.focusColor = -13538619;
               } else if(i == 0) {
                  option.setImage(AppContext.images.goldIcon);
                  option.imageAlign = 2;
                  option.focusColor = -13538619;
               }

               option.setText(" " + GameUtils.formatWithDots((long)prices[i]));
               // Each option gets its own command with the caller's id and listener. Its data is
               // {caller's data, currency index}, so the confirm handlers read the currency from
               // element 1. For example, a gem option with multiplier 3 carries {3, 1}.
               option.command = new Command2(command.id, LocalizedStrings.getLabel(28), command.listener);
               option.command.data = new Integer[]{(Integer)command.data, new Integer(i)};
               dialog.addChild(option, false);
            }
         }

         dialog.rightCommand = Command2.CANCEL;
         dialog.getChild(1).requestFocus();
         // The dialog is placed just below the screen, with targetY at the centred position. With
         // a height of 320 and a dialog of 80, targetY is 120.
         dialog.setBounds(Display.width - dialog.width >> 1, Display.height, dialog.width, dialog.height);
         dialog.targetY = Display.height - dialog.height >> 1;
         dialog.setLayoutMode(1);
         dialog.scrollable = true;
         dialog.show(true);
         // Focus ends on the first price option, not the separator.
         dialog.getChild(2).requestFocus();
      }
   }

   /**
    * Every event is an Object[] whose element 0 is the Command2. Routing goes by mode, then
    * subMode, and some subModes are handled inline.
    */
   public final void handleEvent(Object event) {
      switch(this.mode) {
      case 0:
         switch(this.subMode) {
         case 0:
            this.handleItemCommand(event);
            return;
         case 1:
            this.handleTabCommand(event);
            return;
         case 2:
         // Shop lists of subModes 2 and 7: id 0 views, 1 leaves, 60 (row) and 62 (detail screen)
         // open the price dialog, 4 confirms the chosen price, and 17 sends the purchase with the
         // item's imageId and the currency.
         case 7: {
            Command2 command = (Command2)((Object[])event)[0];
            switch(command.id) {
            case 0:
               this.selectedEntry = this.getSelectedEntry();
               if(this.selectedEntry != null) {
                  this.showItemDetail(this.selectedEntry);
               }
               return;
            case 1:
               clearAll();
               this.back((UiScreen)null);
               return;
            case 4:
               this.cmdConfirmBuy = new Command2(17, LocalizedStrings.getLabel(28), this);
               this.cmdConfirmBuy.data = command.data;
               AlertDialog.showConfirm(LocalizedStrings.getLabel(225), this.cmdConfirmBuy, Command2.CANCEL);
               return;
            case 17:
               if(this.selectedEntry != null && command.data != null) {
                  Integer[] choice = (Integer[])command.data;
                  if(choice == null || choice.length != 2) {
                     return;
                  }

                  ServerMessages.buyItem(this.selectedEntry.imageId, choice[1].byteValue());
                  this.dismissSheet();
               }

               this.cmdConfirmBuy.data = null;
               return;
            case 60:
               this.selectedEntry = this.getSelectedEntry();
               if(this.selectedEntry != null) {
                  // Items for the other gender are refused with a message before any price dialog
                  // opens.
                  if(this.selectedEntry.sex != -1 && this.selectedEntry.sex != AppConfig.player.gender) {
                     AlertDialog.showText(LocalizedStrings.getLabel(215), true);
                  } else {
                     this.handleAmount(new int[]{this.selectedEntry.wins, this.selectedEntry.losses}, 1);
                  }
               }
               return;
            case 62:
               if(this.selectedEntry != null) {
                  if(this.selectedEntry.sex != -1 && this.selectedEntry.sex != AppConfig.player.gender) {
                     AlertDialog.showText(LocalizedStrings.getLabel(215), true);
                  } else {
                     this.handleAmount(new int[]{this.selectedEntry.wins, this.selectedEntry.losses}, 1);
                  }
               }
               return;
            default:
               return;
            }
         }
         // Price-setting list: the player sets a price on entries, marks them, and sends the
         // marked ones with sendPricedItems.
         case 3: {
            Command2 command = (Command2)((Object[])event)[0];
            switch(command.id) {
            case 0:
               this.selectedEntry = this.getSelectedEntry();
               if(this.selectedEntry != null) {
                  Vector options = new Vector();
                  // The first menu action toggles the mark. Its label depends on whether the entry
                  // is already marked.
                  if(this.selectedEntry.featured) {
                     options.addElement(new Command2(67, LocalizedStrings.getLabel(281), this));
                  } else {
                     options.addElement(new Command2(67, LocalizedStrings.getLabel(10), this));
                  }

                  options.addElement(new Command2(72, LocalizedStrings.getLabel(79), this));
                  options.addElement(new Command2(68, LocalizedStrings.getLabel(545), this));
                  options.addElement(new Command2(73, LocalizedStrings.getLabel(546), this));
                  this.showMenu(options, 0);
               }
               return;
            case 1:
               // Leaving with marked, edited entries asks first: id 70 sends and then leaves, id
               // 71 leaves without sending.
               FarmScreen.selectedSlot = -1;
               if(this.hasUnsavedPrices()) {
                  AlertDialog.showConfirm(LocalizedStrings.getLabel(257), new Command2(70, Command2.OK.label, this), new Command2(71, Command2.CANCEL.label, this));
               } else {
                  clearAll();
                  this.back((UiScreen)null);
               }
               return;
            case 65:
               this.selectedEntry = this.getSelectedEntry();
               if(this.selectedEntry != null) {
                  AlertDialog.showInput(LocalizedStrings.getLabel(538) + ": " + this.selectedEntry.name, new Command2(66, LocalizedStrings.getLabel(59), this), Command2.CANCEL, 1);
                  // The input sheet has just been shown, so activeSheet is that dialog and its
                  // field can be kept for id 66.
                  this.inputField = ((MessageDialog)UiScreen.activeSheet).textInput;
               }
               return;
            case 66:
               if(this.selectedEntry != null) {
                  try {
                     // The edit flag is set before parsing, so even rejected input counts as an
                     // edit. A positive price is stored in wins, shown in infoText and marks the
                     // entry. Zero, negative or non-numeric input leaves the sheet open.
                     this.pricesEdited = true;
                     int price = Integer.parseInt(this.inputField.getText());
                     if(price > 0) {
                        this.selectedEntry.wins = price;
                        this.selectedEntry.infoText = LocalizedStrings.getLabel(538) + ": " + GameUtils.formatWithDots((long)price) + " " + LocalizedStrings.getLabel(84);
                        this.selectedEntry.featured = true;
                        Display.currentScreen.dismissSheet();
                     }
                  } catch (Exception e) {
                  }
               }
               return;
            case 67:
               if(this.selectedEntry != null) {
                  // Toggling the mark alone does not set pricesEdited.
                  this.selectedEntry.featured = !this.selectedEntry.featured;
               }
               return;
            case 68:
               this.sendPricedItems();
               return;
            case 70:
               this.sendPricedItems();
               clearAll();
               this.back((UiScreen)null);
               return;
            case 71:
               clearAll();
               this.back((UiScreen)null);
               return;
            case 72:
               if(this.selectedEntry != null) {
                  this.showItemDetail(this.selectedEntry);
               }
               return;
            case 73:
               AlertDialog.showInput(LocalizedStrings.getLabel(546), new Command2(74, LocalizedStrings.getLabel(59), this), Command2.CANCEL, 0);
               this.inputField = ((MessageDialog)UiScreen.activeSheet).textInput;
               return;
            case 74:
               try {
                  this.dismissSheet();
                  String text = this.inputField.getText();
                  if(text.length() > 0) {
                     ServerMessages.sendText(text);
                  }
               } catch (Exception e) {
               }
               return;
            default:
               return;
            }
         }
         // Another owner's list: id 0 views, 2 opens the mail and message menu, 3 and 5 write a
         // message, 17 sends the chosen item with the selected slot, and 73 and 74 send mail to
         // ownerId.
         case 4: {
            Command2 command = (Command2)((Object[])event)[0];
            switch(command.id) {
            case 0:
               this.selectedEntry = this.getSelectedEntry();
               if(this.selectedEntry != null) {
                  // Types 1, 20, 21 and 22 keep the previous preview list. Other types replace it
                  // with just this entry.
                  if(this.selectedEntry.type != 1 && this.selectedEntry.type != 20 && this.selectedEntry.type != 21 && this.selectedEntry.type != 22) {
                     this.selectedList.removeAllElements();
                     this.selectedList.addElement(this.selectedEntry);
                  }

                  this.showItemDetail(this.selectedEntry);
               }
               return;
            case 1:
               clearAll();
               this.back((UiScreen)null);
               return;
            case 2: {
               this.selectedEntry = this.getSelectedEntry();
               Vector options = new Vector();
               options.addElement(new Command2(72, LocalizedStrings.getLabel(79), this));
               if(this.ownerName == null) {
                  this.ownerName = "ID-" + this.ownerId;
               }

               options.addElement(new Command2(73, LocalizedStrings.getLabel(552), this));
               options.addElement(new Command2(3, LocalizedStrings.getLabel(553), this));
               this.showMenu(options, 0);
               return;
            }
            case 3:
               FriendMenu.instance.showBinaryScreen(-1, LocalizedStrings.getLabel(553), null, new byte[]{0}, false, Command2.CANCEL, new Command2(5, LocalizedStrings.getLabel(59), this), (Command2)null);
               return;
            case 4:
               this.cmdConfirmBuy = new Command2(17, LocalizedStrings.getLabel(28), this);
               this.cmdConfirmBuy.data = command.data;
               AlertDialog.showConfirm(LocalizedStrings.getLabel(225), this.cmdConfirmBuy, Command2.CANCEL);
               return;
            case 5:
               if(command.data != null) {
                  String message = ((TextInput)command.data).getText();
                  if(message.length() > 0) {
                     this.dismissSheet();
                     // The chat line is the player's name, ">" and the owner's name. The chat
                     // screen opens even when the message is empty.
                     ServerMessages.sendChat(AppConfig.player.name + ">" + this.ownerName, message);
                  }

                  ChatScreen chat = new ChatScreen();
                  chat.open();
               }
               return;
            case 17:
               this.dismissSheet();
               if(this.selectedEntry != null) {
                  // This purchase sends the selected farm slot and the item key, not a currency
                  // choice.
                  ServerMessages.sendIntText(FarmScreen.selectedSlot, this.selectedEntry.itemKey);
                  AlertDialog.showDefault(true);
               }

               this.cmdConfirmBuy.data = null;
               return;
            case 60:
               this.selectedEntry = this.getSelectedEntry();
               if(this.selectedEntry != null) {
                  if(this.selectedEntry.sex != -1 && this.selectedEntry.sex != AppConfig.player.gender) {
                     AlertDialog.showText(LocalizedStrings.getLabel(215), true);
                  } else {
                     this.handleAmount(new int[]{this.selectedEntry.wins, this.selectedEntry.losses}, 1);
                  }
               }
               return;
            case 62:
               if(this.selectedEntry != null) {
                  if(this.selectedEntry.sex != -1 && this.selectedEntry.sex != AppConfig.player.gender) {
                     AlertDialog.showText(LocalizedStrings.getLabel(215), true);
                  } else {
                     this.handleAmount(new int[]{this.selectedEntry.wins, this.selectedEntry.losses}, 1);
                  }
               }
               return;
            case 72:
               if(this.selectedEntry != null) {
                  this.showItemDetail(this.selectedEntry);
               }
               return;
            case 73:
               AlertDialog.showInput(LocalizedStrings.getLabel(548), new Command2(74, LocalizedStrings.getLabel(59), this), Command2.CANCEL, 0);
               this.inputField = ((MessageDialog)UiScreen.activeSheet).textInput;
               return;
            case 74:
               if(this.inputField != null && this.inputField.getText().length() > 0) {
                  ServerMessages.sendMailToId(this.ownerId, this.inputField.getText());
               }

               this.dismissSheet();
               return;
            default:
               return;
            }
         }
         // subMode 5 handles the same ids as subModes 2 and 7.
         case 5: {
            Command2 command = (Command2)((Object[])event)[0];
            switch(command.id) {
            case 0:
               this.selectedEntry = this.getSelectedEntry();
               if(this.selectedEntry != null) {
                  this.showItemDetail(this.selectedEntry);
               }
               return;
            case 1:
               clearAll();
               this.back((UiScreen)null);
               return;
            case 4:
               this.cmdConfirmBuy = new Command2(17, LocalizedStrings.getLabel(28), this);
               this.cmdConfirmBuy.data = command.data;
               AlertDialog.showConfirm(LocalizedStrings.getLabel(225), this.cmdConfirmBuy, Command2.CANCEL);
               return;
            case 17:
               if(this.selectedEntry != null && command.data != null) {
                  Integer[] choice = (Integer[])command.data;
                  if(choice == null || choice.length != 2) {
                     return;
                  }

                  ServerMessages.buyItem(this.selectedEntry.imageId, choice[1].byteValue());
                  this.dismissSheet();
               }

               this.cmdConfirmBuy.data = null;
               return;
            case 60:
               this.selectedEntry = this.getSelectedEntry();
               if(this.selectedEntry != null) {
                  if(this.selectedEntry.sex != -1 && this.selectedEntry.sex != AppConfig.player.gender) {
                     AlertDialog.showText(LocalizedStrings.getLabel(215), true);
                  } else {
                     this.handleAmount(new int[]{this.selectedEntry.wins, this.selectedEntry.losses}, 1);
                  }
               }
               return;
            case 62:
               if(this.selectedEntry != null) {
                  if(this.selectedEntry.sex != -1 && this.selectedEntry.sex != AppConfig.player.gender) {
                     AlertDialog.showText(LocalizedStrings.getLabel(215), true);
                  } else {
                     this.handleAmount(new int[]{this.selectedEntry.wins, this.selectedEntry.losses}, 1);
                  }
               }
               return;
            default:
               return;
            }
         }
         case 6:
            this.handleBarnCommand(event);
            return;
         default:
            return;
         }
      // Mode 1: subMode 0 sells items, 1 browses tabs, 2 and 3 are barn lists, and 4 is storage.
      // In storage, handleSelection takes events while the tab list is shown, and after that
      // tabIndex picks the handler.
      case 1:
         switch(this.subMode) {
         case 0:
            this.handleItemCommand(event);
            return;
         case 1:
            this.handleTabCommand(event);
            return;
         case 2:
         case 3:
            this.handleBarnCommand(event);
            return;
         case 4:
            if(this.handleSelection(event)) {
               return;
            }

            switch(this.tabIndex) {
            case 0:
               this.handleItemCommand(event);
               return;
            case 1:
               this.handleBarnCommand(event);
               return;
            case 2:
            // Storage tabs 2 and 3 share these ids: 0 opens a menu, 1 toggles or sends the item, 2
            // and 3 discard it, 4 shows details, 7 returns to the tabs.
            case 3: {
               Command2 command = (Command2)((Object[])event)[0];
               switch(command.id) {
               case 0: {
                  this.selectedEntry = this.getSelectedEntry();
                  Vector options = new Vector();
                  // The menu commands reuse ids 2 and 4, which this same switch handles as discard
                  // and info.
                  options.addElement(new Command2(2, "Hủy", this));
                  options.addElement(new Command2(4, "Xem t.tin", this));
                  this.showMenu(options, 0);
                  return;
               }
               case 1:
                  this.selectedEntry = this.getSelectedEntry();
                  if(this.selectedEntry != null) {
                     this.selectionChanged = true;
                     switch(this.tabIndex) {
                     case 2:
                        ScreenRouter.toggleSelection(Creature.localPlayer.items, this.selectedEntry, true);
                        // After the toggle, the entry's featured flag decides which label the
                        // focused row shows.
                        if(this.selectedEntry.featured) {
                           this.itemMenu.findFocused(true).command.label = LocalizedStrings.getLabel(254);
                        } else {
                           this.itemMenu.findFocused(true).command.label = LocalizedStrings.getLabel(255);
                        }
                        break;
                     case 3:
                        // On tab 3 the single key is sent at once and the row is removed.
                        ServerMessages.sendStringArray(new String[]{this.selectedEntry.itemKey});
                        this.removeItemByName(this.selectedEntry.itemKey);
                        break;
                     default:
                        break;
                     }
                  }
                  return;
               case 2:
                  if(this.selectedEntry != null) {
                     AlertDialog.showConfirm("Bạn muốn hủy ", new Command2(3, "Ok", this), Command2.CANCEL);
                  }
                  return;
               case 3:
                  Display.currentScreen.dismissSheet();
                  if(this.selectedEntry != null && this.selectedEntry instanceof GameItem) {
                     String itemKey = this.selectedEntry.itemKey;
                     // Items the player is using cannot be discarded. Otherwise the key is sent
                     // and the entry leaves both itemLists[0] and the menu.
                     if(Creature.localPlayer.hasItem(itemKey)) {
                        AlertDialog.showText("Không thể hủy đồ đang sử dụng", true);
                        return;
                     }

                     ServerMessages.sendText(itemKey);
                     itemLists[0].removeElement(this.selectedEntry);
                     this.removeItemByName(this.selectedEntry.itemKey);
                  }
                  return;
               case 4:
                  if(this.selectedEntry != null) {
                     this.selectedEntry.showDetails((Command2)null, (Command2)null, (Command2)null);
                  }
                  return;
               case 7:
                  this.resetRoot();
                  this.buildTabs();
                  return;
               default:
                  return;
               }
            }
            default:
               return;
            }
         default:
            return;
         }
      // Player list: id 0 goes back, 1 opens a menu of visit, info and message, and 2, 5 and 6 act
      // on the player captured when the menu opened.
      case 2: {
         Command2 command = (Command2)((Object[])event)[0];
         switch(command.id) {
         case 0:
            this.back((UiScreen)null);
            return;
         case 1: {
            Widget focused;
            this.selectedFriend = (focused = this.itemMenu.findFocused(true)) instanceof TextListItem ? (ImageHolder2)((TextListItem)focused).data : null;
            Vector options = new Vector();
            options.addElement(new Command2(2, LocalizedStrings.getLabel(327), this));
            options.addElement(new Command2(5, LocalizedStrings.getLabel(79), this));
            options.addElement(new Command2(6, LocalizedStrings.getLabel(54), this));
            Display.currentScreen.showMenu(options, 2);
            return;
         }
         case 2:
            if(this.selectedFriend != null) {
               FriendEntry friend = new FriendEntry();
               friend.id = this.selectedFriend.id;
               // Routing flags are set before dispatch, so the router handles the visit.
               ScreenRouter.pending = true;
               AppConfig.zoneType = 29;
               FriendMenu.dispatch(friend);
            }
            return;
         case 5:
            if(this.selectedFriend != null) {
               ServerMessages.requestPlayerInfo(this.selectedFriend.id);
               AlertDialog.showDefault(true);
            }
            return;
         case 6:
            if(this.selectedFriend != null) {
               FriendMenu.showMessage(this.selectedFriend.name);
            }
            return;
         default:
            return;
         }
      }
      // Room list: id 1 enters the focused room, 9 and 10 enter a room by number, 13 refreshes the
      // list, and 0 and 3 leave to the area screen.
      case 5: {
         Command2 command = (Command2)((Object[])event)[0];
         switch(command.id) {
         case 0:
            AlertDialog.showConfirm("Bạn muốn thoát?", new Command2(3, "OK", this), Command2.CANCEL);
            return;
         case 1:
            this.selectedRoom = this.getSelectedRoom();
            if(this.selectedRoom != null) {
               // Java's remainder keeps the sign of the dividend, so for room 90009 this is -90009
               // % 10000 = -9, and the player leaves that room before entering the next.
               if(-AppConfig.currentRoomId % 10000 == -9) {
                  PacketSender.leaveRoom(AppConfig.currentRoomId, AppConfig.player.id);
               }

               // Room ids are encoded as negative targets, so room 5 becomes -90005.
               PacketSender.enterRoom(-90000 - this.selectedRoom.id);
               this.selectedRoom = null;
               AlertDialog.showDefault(true);
            }
            return;
         case 2: {
            this.selectedRoom = this.getSelectedRoom();
            Vector options = new Vector();
            options.addElement(new Command2(13, "Cập nhật", this));
            options.addElement(new Command2(9, "Đến phòng số", this));
            this.showMenu(options, 0);
            return;
         }
         case 3:
            (new AreaSelectScreen()).open(1);
            return;
         case 9:
            AlertDialog.showInput("Nhập phòng cần đến", new Command2(10, "Ok", this), Command2.CANCEL, 1);
            this.inputField = ((MessageDialog)UiScreen.activeSheet).textInput;
            return;
         case 10:
            try {
               int room = Integer.parseInt(this.inputField.getText());
               // Numbers above 1000 are refused. Otherwise room 12 is entered as -90000 - 12 + 1 =
               // -90011. Non-numeric input is ignored.
               if(room > 1000) {
                  AlertDialog.showText("Số phòng phải nhỏ hơn 1000", true);
                  return;
               }

               PacketSender.leaveRoom(AppConfig.currentRoomId, AppConfig.player.id);
               PacketSender.enterRoom(-90000 - room + 1);
               AlertDialog.showDefault(true);
            } catch (Exception e) {
            }
            return;
         case 13:
            PacketSender.requestArenaRooms(-9);
            AlertDialog.showDefault(true);
            return;
         default:
            return;
         }
      }
      default:
         return;
      }
   }

   /**
    * Handles events while the storage tab list built by buildTabs is shown, recognised by the
    * imageId of -1 on its first row. It returns true when it consumed the event and false
    * otherwise.
    */
   private boolean handleSelection(Object event) {
      if(this.itemMenu.getChildCount() > 0 && this.itemMenu.getChild(0) instanceof TextListItem && ((TextListItem)this.itemMenu.getChild(0)).data instanceof GameItem && ((GameItem)((TextListItem)this.itemMenu.getChild(0)).data).imageId == -1) {
         switch(((Command2)((Object[])event)[0]).id) {
         case 1:
            String[] keys;
            // On close, the whole list of keys the player holds is sent, but only when something
            // was toggled and the list is not empty.
            if(this.selectionChanged && (keys = new String[Creature.localPlayer.items.size()]).length > 0) {
               for(int i = 0; i < keys.length; ++i) {
                  keys[i] = ((GameItem)Creature.localPlayer.items.elementAt(i)).itemKey;
               }

               ServerMessages.sendStringArray(keys);
            }

            clearAll();
            this.back((UiScreen)null);
            break;
         default:
            // Any other id opens the focused tab, falling back to row 0 with no focus, and asks
            // the server for that tab's data while a wait dialog shows.
            int index = this.itemMenu.getFocusedIndex();
            if(index < 0) {
               this.itemMenu.getChild(0).requestFocus();
               index = 0;
            }

            this.tabIndex = index;
            this.selectedTab = index;
            StorageState.fashionTab = true;
            switch(index) {
            case 0:
               ServerMessages.requestCropStorage();
               break;
            case 1:
               PacketSender.requestProductStorage();
               break;
            case 2:
               ServerMessages.requestInventory();
               break;
            case 3:
               // Tab 3 uses the same inventory request as tab 2, but clears the fashion flag
               // first.
               StorageState.fashionTab = false;
               ServerMessages.requestInventory();
               break;
            default:
               break;
            }

            AlertDialog.showDefault(true);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * True only when a price was edited and at least one row is still marked.
    */
   private boolean hasUnsavedPrices() {
      if(this.pricesEdited) {
         int index = this.itemMenu.getChildCount();

         while(--index >= 0) {
            GameItem entry = (GameItem)((TextListItem)this.itemMenu.getChild(index)).data;
            if(entry.featured) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Sends every marked entry with a positive price. The rows are walked from the end, so the
    * vector lists them in reverse. With none, a message is shown instead. The edit flag is reset
    * in both cases.
    */
   private void sendPricedItems() {
      Vector gifts = new Vector();
      int index = this.itemMenu.getChildCount();

      while(--index >= 0) {
         GameItem entry = (GameItem)((TextListItem)this.itemMenu.getChild(index)).data;
         if(entry.featured && entry.wins > 0) {
            gifts.addElement(entry);
         }
      }

      if(!gifts.isEmpty()) {
         ServerMessages.sendGifts(gifts);
         AlertDialog.showDefault(true);
      } else {
         AlertDialog.showText(LocalizedStrings.getLabel(544), true);
      }

      this.pricesEdited = false;
   }

   /**
    * Tab browsing in subMode 1: it opens tabs, views entries in the avatar preview, and buys
    * through the same price dialog and id 17 flow as the shop lists.
    */
   private void handleTabCommand(Object event) {
      Command2 command = (Command2)((Object[])event)[0];
      switch(command.id) {
      case 0:
         this.selectedEntry = this.getSelectedEntry();
         if(this.selectedEntry == null) {
            return;
         }

         this.selectedList.removeAllElements();
         this.selectedList.addElement(this.selectedEntry);
         this.showItemDetail(this.selectedEntry);
         return;
      case 1:
         clearAll();
         this.back((UiScreen)null);
         return;
      case 4:
         this.cmdConfirmBuy = new Command2(17, LocalizedStrings.getLabel(28), this);
         this.cmdConfirmBuy.data = command.data;
         AlertDialog.showConfirm(LocalizedStrings.getLabel(225), this.cmdConfirmBuy, Command2.CANCEL);
         return;
      // The tab maps to a 1-based category that indexes itemLists one lower. Tab 3 gives category
      // 2 and list 1, which is shown at once if cached; otherwise requestShopItems(2) runs behind
      // a wait dialog.
      case 6: {
         this.selectedTab = this.itemMenu.getFocusedIndex();
         int category;
         if(this.subMode == 1) {
            switch(this.selectedTab) {
            case 0:
            case 5:
            case 6:
               category = 1;
               break;
            case 1:
            case 2:
               category = 3;
               break;
            case 3:
            case 4:
               category = 2;
               break;
            default:
               category = 0;
               break;
            }
         } else {
            // Outside subMode 1 the category is 0, so no list is loaded or requested and only the
            // wait dialog shows.
            category = 0;
         }

         if(category > 0 && itemLists != null && itemLists[category - 1] != null && !itemLists[category - 1].isEmpty()) {
            this.loadCategory(category - 1);
            return;
         }

         AlertDialog.showDefault(true);
         if(this.subMode == 1) {
            ServerMessages.requestShopItems((byte)category);
         }
         return;
      }
      // Returning to the tabs empties the preview and every cached list, so the next tab is
      // fetched again.
      case 7: {
         this.resetRoot();
         this.rightCommand = this.cmdClose;
         this.leftCommand = null;
         this.selectedList.removeAllElements();
         int index = itemLists.length;

         while(--index >= 0) {
            if(itemLists[index] != null) {
               itemLists[index].removeAllElements();
            }
         }

         switch(this.mode) {
         case 0:
            this.title = LocalizedStrings.getLabel(21);
            this.buildTabs();
            break;
         default:
            break;
         }
         return;
      }
      case 17:
         if(this.selectedEntry != null && command.data != null) {
            Integer[] choice = (Integer[])command.data;
            if(choice == null || choice.length != 2) {
               return;
            }

            // Unlike the shop lists, the sheet stays and a wait dialog is shown.
            ServerMessages.buyItem(this.selectedEntry.imageId, choice[1].byteValue());
            AlertDialog.showDefault(true);
         }

         this.cmdConfirmBuy.data = null;
         return;
      case 60:
         this.selectedEntry = this.getSelectedEntry();
         if(this.selectedEntry != null) {
            if(this.selectedEntry.sex != -1 && this.selectedEntry.sex != AppConfig.player.gender) {
               AlertDialog.showText(LocalizedStrings.getLabel(215), true);
               return;
            }

            this.handleAmount(new int[]{this.selectedEntry.wins, this.selectedEntry.losses}, 1);
         }
         return;
      case 62:
         if(this.selectedEntry != null) {
            if(this.selectedEntry.sex != -1 && this.selectedEntry.sex != AppConfig.player.gender) {
               AlertDialog.showText(LocalizedStrings.getLabel(215), true);
               return;
            }

            this.handleAmount(new int[]{this.selectedEntry.wins, this.selectedEntry.losses}, 1);
         }
         return;
      default:
         return;
      }
   }

   /**
    * For subModes 3 and 4, every entry of itemLists[0] with that imageId gets the image, not only
    * the first match.
    */
   public final void setItemImage(Image image, int itemId) {
      switch(this.subMode) {
      case 3:
      case 4:
         if(itemLists != null && itemLists[0] != null) {
            int index = itemLists[0].size();

            while(--index >= 0) {
               GameItem entry = (GameItem)itemLists[0].elementAt(index);
               if(entry.imageId == itemId) {
                  entry.image = image;
               }
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * Multiplies the prices in place, then opens showPriceDialog with a confirm command id 4. For
    * example, {200, 3} with multiplier 4 becomes {800, 12}. subModes 0 and 6 put the multiplier in
    * the command's data, subModes 1, 2, 4, 5 and 7 leave it null, and any other subMode gets a
    * command with id -1.
    */
   private void handleAmount(int[] prices, int multiplier) {
      if(prices != null && prices.length != 0) {
         Command2 confirm = new Command2(4, LocalizedStrings.getLabel(59), this);
         switch(this.subMode) {
         case 0:
         case 6:
            confirm.data = new Integer(multiplier);
            break;
         case 1:
         case 2:
         case 4:
         case 5:
         case 7:
            break;
         default:
            confirm = new Command2(-1, LocalizedStrings.getLabel(28), this);
            break;
         }

         for(int i = 0; i < prices.length; ++i) {
            prices[i] *= multiplier;
         }

         showPriceDialog(prices, confirm);
      }
   }

   /**
    * Toggles the entry in the list from setItems, then adds the default items for the player's
    * gender. setItems must have run first.
    */
   public final void applyEntry(GameItem entry) {
      if(entry != null) {
         ScreenRouter.toggleSelection(this.items, entry, false);
         Creature.addDefaultItems(this.items, AppConfig.player.gender);
      }
   }

   /**
    * Reads the focused row's own data instead of an index, so it works for filtered lists too. A
    * focus that is not a TextListItem gives null.
    */
   private GameItem getSelectedEntry() {
      Widget focused = this.itemMenu.findFocused(true);
      return focused instanceof TextListItem ? (GameItem)((TextListItem)focused).data : null;
   }

   /**
    * Returns a room only in mode 5 and only when the focused widget is a ProgressItem.
    */
   private FarmItem getSelectedRoom() {
      Widget focused;
      return this.mode == 5 && (focused = this.itemMenu.findFocused(true)) instanceof ProgressItem ? (FarmItem)((ProgressItem)focused).data : null;
   }

   /**
    * Handles commands for shop and sale item lists. Buying for kind 27 goes: id 2 or 3 opens a
    * quantity input, 60 reads the amount, handleAmount, 4, then 17 sends the packet.
    */
   private void handleItemCommand(Object event) {
      Command2 command = (Command2)((Object[])event)[0];
      switch(command.id) {
      case 0:
         this.selectedItem = this.getSelectedShopItem();
         if(this.selectedItem == null) {
            return;
         }

         // Mode 0 shows a shop detail: prices, growth details for styles 0 and 1, or just note and
         // level for style 2. Its buy command id 3 reopens the quantity input.
         if(this.mode == 0) {
            ImageHolder crop = (ImageHolder)this.selectedItem;
            Vector lines = new Vector();
            if(crop.count > 0 || crop.total > 0) {
               String pricePrefix = LocalizedStrings.getLabel(0) + ": ";
               String priceLine;
               if(crop.count > 0) {
                  priceLine = pricePrefix + crop.count + " " + LocalizedStrings.getLabel(84);
                  if(crop.total > 0) {
                     priceLine = priceLine + ", " + crop.total + " " + LocalizedStrings.getLabel(251);
                  }
               } else {
                  priceLine = pricePrefix + crop.total + " " + LocalizedStrings.getLabel(251);
               }

               lines.addElement(priceLine);
            }

            switch(crop.style) {
            case 0:
            case 1: {
               lines.addElement(LocalizedStrings.getLabel(1) + ": " + LocalizedStrings.getLabel(3) + " " + crop.kind + " " + LocalizedStrings.getLabel(2));
               lines.addElement(LocalizedStrings.getLabel(4) + ": " + crop.quantity);
               String harvestLine = LocalizedStrings.getLabel(5) + ": ";
               if(crop.growHours > 0 || crop.growDays > 0) {
                  // Days are folded into hours. growDays 1 and growHours 2 give 26, followed by
                  // label 141, and any minutes are appended after it.
                  harvestLine = harvestLine + (crop.growHours + crop.growDays * 24) + LocalizedStrings.getLabel(141);
               }

               if(crop.growMinutes > 0) {
                  harvestLine = harvestLine + crop.growMinutes + LocalizedStrings.getLabel(142);
               }

               lines.addElement(harvestLine);
               if(crop.regrows > 0) {
                  String growLine = LocalizedStrings.getLabel(6) + ": ";
                  if(crop.regrowHours > 0 || crop.regrowDays > 0) {
                     growLine = growLine + (crop.regrowHours + crop.regrowDays * 24) + LocalizedStrings.getLabel(141);
                  }

                  if(crop.regrowMinutes > 0) {
                     growLine = growLine + crop.regrowMinutes + LocalizedStrings.getLabel(142);
                  }

                  lines.addElement(growLine);
               }

               int priceChange;
               String sellLine;
               if((priceChange = (byte)(crop.price - crop.basePrice) * 100 / crop.basePrice) >= 0) {
                  sellLine = LocalizedStrings.getLabel(7) + ": " + crop.price + " " + LocalizedStrings.getLabel(84);
               } else {
                  sellLine = LocalizedStrings.getLabel(7) + ": " + crop.price + " " + LocalizedStrings.getLabel(84);
               }

               lines.addElement(sellLine);
               // The total line is price times quantity. For example, 15 times 4 gives 60.
               lines.addElement(LocalizedStrings.getLabel(8) + ": " + GameUtils.formatWithDots((long)(crop.price * crop.quantity)));
               if(crop.description != null && !crop.description.equals("")) {
                  lines.addElement(LocalizedStrings.getLabel(354) + ": " + crop.description);
               }

               // A level line is added only when the item needs a higher level than the player
               // has.
               if(crop.level > AppConfig.player.level) {
                  lines.addElement(LocalizedStrings.getLabel(145) + crop.level);
               }
               break;
            }
            case 2:
               if(crop.description != null && !crop.description.equals("")) {
                  lines.addElement(LocalizedStrings.getLabel(354) + ": " + crop.description);
               }

               if(crop.level > AppConfig.player.level) {
                  lines.addElement(LocalizedStrings.getLabel(145) + crop.level);
               }
               break;
            default:
               break;
            }

            int lineCount = lines.size();
            if(lineCount > 0) {
               String[] text = new String[lineCount];

               for(int i = 0; i < lineCount; ++i) {
                  text[i] = (String)lines.elementAt(i);
               }

               FriendMenu.instance.showImageScreen(crop.image, crop.label, text, (Command2)null, new Command2(3, LocalizedStrings.getLabel(28), this), (Command2)null, false);
            }

            return;
         }

         // Mode 1 shows quantity and sale price, with the sell command id 50.
         if(this.mode == 1) {
            Crop item = this.selectedItem;
            String[] text = new String[2];
            text[0] = LocalizedStrings.getLabel(9) + ": " + item.quantity;
            text[1] = LocalizedStrings.getLabel(7) + ": " + item.price + " " + LocalizedStrings.getLabel(84);
            FriendMenu.instance.showImageScreen(item.image, item.label, text, (Command2)null, this.cmdSell, (Command2)null, false);
            return;
         }
         break;
      case 1:
         FarmScreen2.getInstance().open(1);
         return;
      case 2:
         this.selectedItem = this.getSelectedShopItem();
         if(this.kind == 27) {
            // The quantity field starts at "1", and confirming it sends id 60 through cmdBuy.
            AlertDialog.showInput(LocalizedStrings.getLabel(9), this.cmdBuy, Command2.CANCEL, 1);
            if(activeSheet instanceof MessageDialog) {
               ((MessageDialog)activeSheet).textInput.setText("1");
               return;
            }
         }
         break;
      case 3:
         if(this.selectedItem == null) {
            return;
         }

         if(this.kind == 27) {
            AlertDialog.showInput(LocalizedStrings.getLabel(9), this.cmdBuy, Command2.CANCEL, 1);
            if(activeSheet instanceof MessageDialog) {
               ((MessageDialog)activeSheet).textInput.setText("1");
               return;
            }
         }
         break;
      case 4:
         this.cmdConfirmBuy = new Command2(17, LocalizedStrings.getLabel(28), this);
         this.cmdConfirmBuy.data = command.data;
         AlertDialog.showConfirm(LocalizedStrings.getLabel(225), this.cmdConfirmBuy, Command2.CANCEL);
         return;
      case 17:
         if(this.selectedItem != null && command.data != null) {
            Integer[] choice = (Integer[])command.data;
            if(choice == null || choice.length != 2) {
               return;
            }

            if(this.kind == 27) {
               // choice[0] is the amount typed at the quantity input, since subMode 0 stores it as
               // the multiplier. Typing 5 and picking the gem option sends quantity 5 and currency
               // 1.
               int itemId = this.selectedItem.itemId;
               int quantity = choice[0].intValue();
               byte currency = choice[1].byteValue();
               Packet packet = new Packet(108);

               try {
                  packet.getOutput().writeByte(3);
                  packet.getOutput().writeByte(94);
                  packet.getOutput().writeInt(itemId);
                  packet.getOutput().writeInt(quantity);
                  packet.getOutput().writeByte(currency);
               } catch (Exception e) {
               }

               Network.connection.send(packet);
               packet.close();
            }

            AlertDialog.showDefault(true);
         }

         // There is no break here, so execution continues into case 5 and closes the sheets.
         this.cmdConfirmBuy.data = null;
      case 5:
         this.clearSheets();
         return;
      case 6: {
         int index = this.itemMenu.getFocusedIndex();
         if(index < 0) {
            return;
         }

         this.selectedTab = index;
         // A cached tab is shown at once. Otherwise kind 27 sends the list request, and a wait
         // dialog shows either way.
         if(itemLists[index] != null && !itemLists[index].isEmpty()) {
            this.loadCategory(index);
            this.rightCommand = this.cmdBackToTabs;
            return;
         }

         if(this.kind == 27) {
            int listType;
            switch(index) {
            case 0:
               listType = 121;
               break;
            case 1:
               listType = 122;
               break;
            case 2:
               listType = 123;
               break;
            default:
               // An index outside 0 to 2 requests the same list as index 0.
               listType = 121;
               break;
            }

            Packet packet = new Packet(108);

            try {
               packet.getOutput().writeByte(3);
               packet.getOutput().writeByte(listType);
               packet.getOutput().writeByte(0);
               packet.getOutput().writeByte(100);
            } catch (Exception e) {
            }

            Network.connection.send(packet);
            packet.close();
         }

         AlertDialog.showDefault(true);
         return;
      }
      // Empties every cached list, then rebuilds the tabs in mode 0 and in mode 1 subMode 4. Other
      // mode 1 subModes put back the existing menu after the reset.
      case 7: {
         this.resetRoot();
         this.rightCommand = this.cmdClose;
         this.leftCommand = null;
         int index = itemLists.length;

         while(--index >= 0) {
            if(itemLists[index] != null) {
               itemLists[index].removeAllElements();
            }
         }

         switch(this.mode) {
         case 0:
            this.title = LocalizedStrings.getLabel(21);
            this.buildTabs();
            return;
         case 1:
            if(this.subMode == 4) {
               this.buildTabs();
               return;
            }

            this.addToRoot(this.itemMenu);
            break;
         default:
            break;
         }
         return;
      }
      case 8: {
         Command2 confirm = new Command2(9, LocalizedStrings.getLabel(59), this);
         AlertDialog.showConfirm(LocalizedStrings.getLabel(33) + "?", confirm, Command2.CANCEL);
         return;
      }
      // Selling everything is only sent when itemLists[0] holds items.
      case 9:
         if(itemLists[0] != null && !itemLists[0].isEmpty()) {
            AlertDialog.showDefault(true);
            ServerMessages.sendKeyBeta();
            return;
         }
         break;
      case 50:
         // The sale quantity starts at "1", and confirming it sends id 53.
         if(this.selectedItem != null) {
            AlertDialog.showInput(LocalizedStrings.getLabel(153), this.cmdConfirmSell, this.cmdCancel, 1);

            try {
               if(activeSheet instanceof MessageDialog) {
                  ((MessageDialog)activeSheet).textInput.setText("1");
               }
               return;
            } catch (Exception e) {
               return;
            }
         }
         break;
      case 51: {
         String message = LocalizedStrings.getLabel(155) + this.priceText + ".";
         AlertDialog.showConfirm(message, this.cmdSellAll, this.cmdCancel);
         return;
      }
      case 52:
         AlertDialog.showDefault(true);
         ServerMessages.sendCommandFourteen();
         return;
      case 53:
         if(this.selectedItem == null) {
            return;
         }

         try {
            MessageDialog dialog = (MessageDialog)UiScreen.activeSheet;
            // The typed text is parsed as the quantity, and a non-numeric value ends the command
            // without sending.
            ServerMessages.sellCrop(this.selectedItem.itemId, Integer.parseInt(dialog.getText(0)));
            AlertDialog.showDefault(true);
            return;
         } catch (Exception e) {
            return;
         }
      case 60: {
         // The amount read from the input sheet multiplies both prices. Zero, meaning empty or
         // invalid text, does nothing.
         int amount = readIntInput();
         if(amount > 0 && this.selectedItem != null) {
            this.handleAmount(new int[]{this.selectedItem.count, this.selectedItem.total}, amount);
            return;
         }
         break;
      }
      case 74:
         this.selectedItem = this.getSelectedShopItem();
         if(this.selectedItem != null) {
            try {
               AlertDialog.showDefault(true);
               // Sells the whole quantity of the focused item.
               ServerMessages.sellCrop(this.selectedItem.itemId, this.selectedItem.quantity);
               return;
            } catch (Exception e) {
               return;
            }
         }
         break;
      default:
         super.handleEvent(event);
         break;
      }

   }

   /**
    * Applies a sale reply. result 0 shows an error; any other value subtracts soldQuantity from
    * the first item with that id in each list, updates priceText and plays the coin animation.
    */
   public final void applyUpdate(int result, int itemId, int soldQuantity) {
      this.clearSheets();
      if(result == 0) {
         AlertDialog.showText(LocalizedStrings.getLabel(50), true);
      } else {
         AlertDialog.showAlert(LocalizedStrings.getLabel(49), false);

         for(int listIndex = 0; listIndex < itemLists.length; ++listIndex) {
            if(itemLists[listIndex] != null) {
               int count = itemLists[listIndex].size();

               for(int i = 0; i < count; ++i) {
                  Crop item = (Crop)itemLists[listIndex].elementAt(i);
                  if(item.itemId == itemId) {
                     // Quantity 10 with 4 sold leaves 6 and updates the description. Selling all
                     // 10 removes the item. The break right after keeps the loop from reading the
                     // shifted vector.
                     item.quantity -= soldQuantity;
                     item.description = LocalizedStrings.getLabel(9) + ": " + item.quantity;
                     if(item.quantity <= 0) {
                        itemLists[listIndex].removeElement(item);
                     }
                     break;
                  }
               }
            }
         }

         this.priceText = GameUtils.formatWithDots((long)this.computeTotalValue());
         if(result != 0) {
            CoinAnimation.play(result);
         }

      }
   }

   /**
    * On success, itemLists[0] and the total are cleared. The rows are removed in both cases.
    */
   public final void resetList(int result) {
      if(result == 0) {
         AlertDialog.showText(LocalizedStrings.getLabel(50), true);
      } else {
         AlertDialog.showAlert(LocalizedStrings.getLabel(49), false);
         itemLists[0].removeAllElements();
         this.priceText = "0";
      }

      this.clearSheets();
      this.itemMenu.removeAllChildren();
   }

   /**
    * Sets the count of the first entry from the end with that imageId. A count of zero or less
    * removes both the entry and the row at the same index, which relies on rows matching
    * itemLists[0] one to one. Otherwise the subtitle becomes the name followed by the count, such
    * as "name (3)".
    */
   public final void updateItemCount(int itemId, int count) {
      this.dismissSheet();
      if(itemLists[0] != null) {
         int index = itemLists[0].size();

         while(--index >= 0) {
            GameItem entry = (GameItem)itemLists[0].elementAt(index);
            if(entry.imageId == itemId) {
               entry.rank = count;
               if(entry.rank <= 0) {
                  itemLists[0].removeElementAt(index);
                  this.itemMenu.removeChild(this.itemMenu.getChild(index));
                  this.itemMenu.setLayoutMode(1);
               } else {
                  entry.subtitle = entry.name + " (" + entry.rank + ")";
               }

               this.priceText = GameUtils.formatWithDots((long)this.computeTotalValue());
               return;
            }
         }
      }

   }

   /**
    * subMode 0 sums price times quantity, and subMode 3 sums rank times wins. Other subModes give
    * 0. For example, items 5×20 and 3×10 total 130.
    */
   private int computeTotalValue() {
      int total = 0;
      int count = this.currentItems.size();
      switch(this.subMode) {
      case 0:
         for(int i = 0; i < count; ++i) {
            Crop item = (Crop)this.currentItems.elementAt(i);
            total += item.price * item.quantity;
         }
         break;
      case 3:
         for(int i = 0; i < count; ++i) {
            GameItem entry = (GameItem)this.currentItems.elementAt(i);
            total += entry.rank * entry.wins;
         }
         break;
      default:
         break;
      }

      return total;
   }

   /**
    * Empties each shared list and drops the backdrop. The array and its vectors stay, so later
    * fills reuse them.
    */
   public static void clearAll() {
      backgroundImage = null;
      if(itemLists != null) {
         for(int i = 0; i < itemLists.length; ++i) {
            if(itemLists[i] != null) {
               itemLists[i].removeAllElements();
            }
         }
      }

   }

   /**
    * Handles barn and product lists: detail, purchase of barn entries, opening the barns, and
    * selling or packing products by status bits.
    */
   private void handleBarnCommand(Object event) {
      Command2 command = (Command2)((Object[])event)[0];
      switch(command.id) {
      case 0: {
         this.selectedBarn = this.getSelectedBarnEntry();
         if(this.selectedBarn == null) {
            return;
         }

         AnimalData entry = this.selectedBarn;
         Vector lines = new Vector();
         if(entry.price > 0 || entry.value > 0) {
            String pricePrefix = LocalizedStrings.getLabel(0) + ": ";
            String priceLine;
            if(entry.price > 0) {
               priceLine = pricePrefix + entry.price + " " + LocalizedStrings.getLabel(84);
               if(entry.value > 0) {
                  priceLine = priceLine + ", " + entry.value + " " + LocalizedStrings.getLabel(251);
               }
            } else {
               priceLine = pricePrefix + entry.value + " " + LocalizedStrings.getLabel(251);
            }

            lines.addElement(priceLine);
         }

         // Parts 3, 0 and 1 are appended in that order, each only when positive. Part 2 is not
         // shown, and the line is added only when some part was appended.
         byte[] parts = GameUtils.splitDuration(entry.expiry);
         String duration = "";
         boolean hasDuration = false;
         if(parts[3] > 0) {
            duration = duration + parts[3] + LocalizedStrings.getLabel(165);
            hasDuration = true;
         }

         if(parts[0] > 0) {
            duration = duration + parts[0] + LocalizedStrings.getLabel(141);
            hasDuration = true;
         }

         if(parts[1] > 0) {
            duration = duration + parts[1] + LocalizedStrings.getLabel(142);
            hasDuration = true;
         }

         if(hasDuration) {
            lines.addElement(LocalizedStrings.getLabel(147) + duration);
         }

         boolean hasSecondDuration = false;
         byte[] secondParts = GameUtils.splitDuration(entry.cooldown);
         String secondDuration = "";
         if(secondParts[3] > 0) {
            secondDuration = secondDuration + secondParts[3] + LocalizedStrings.getLabel(165);
            hasSecondDuration = true;
         }

         if(secondParts[0] > 0) {
            secondDuration = secondDuration + secondParts[0] + LocalizedStrings.getLabel(141);
            hasSecondDuration = true;
         }

         if(secondParts[1] > 0) {
            secondDuration = secondDuration + secondParts[1] + LocalizedStrings.getLabel(142);
            hasSecondDuration = true;
         }

         if(hasSecondDuration) {
            lines.addElement(LocalizedStrings.getLabel(149) + secondDuration);
         }

         lines.addElement(LocalizedStrings.getLabel(354) + ": " + entry.subtitle);
         int lineCount = lines.size();
         if(lineCount > 0) {
            String[] text = new String[lineCount];

            for(int i = 0; i < lineCount; ++i) {
               text[i] = (String)lines.elementAt(i);
            }

            // The detail screen's buy command id 2 reuses selectedBarn in case 2.
            FriendMenu.instance.showImageScreen(entry.image, entry.description, text, (Command2)null, new Command2(2, LocalizedStrings.getLabel(28), this), (Command2)null, false);
         }

         return;
      }
      case 1:
         clearAll();
         this.back((UiScreen)null);
         return;
      case 2:
         if(this.selectedBarn != null) {
            this.handleAmount(new int[]{this.selectedBarn.price, this.selectedBarn.value}, 1);
            return;
         }
         break;
      case 4:
         this.cmdConfirmBuy = new Command2(17, LocalizedStrings.getLabel(28), this);
         this.cmdConfirmBuy.data = command.data;
         AlertDialog.showConfirm(LocalizedStrings.getLabel(225), this.cmdConfirmBuy, Command2.CANCEL);
         return;
      case 5:
         this.clearSheets();
         return;
      case 6:
         // The first three rows open the animal list for barns 1 to 3. The fourth asks for product
         // storage only while the player is in their own room.
         switch(this.itemMenu.getFocusedIndex()) {
         case 0:
            FarmScreen.showAnimalList(false, 1);
            break;
         case 1:
            FarmScreen.showAnimalList(false, 2);
            break;
         case 2:
            FarmScreen.showAnimalList(false, 3);
            break;
         case 3:
            if(AppConfig.currentRoomId == AppConfig.player.id) {
               this.rightCommand = this.cmdBackToTabs;
               PacketSender.requestProductStorage();
               AlertDialog.showDefault(true);
            } else {
               AlertDialog.showText(LocalizedStrings.getLabel(568), true);
            }
            break;
         default:
            break;
         }
         return;
      case 7:
         this.leftCommand = null;
         this.rightCommand = this.cmdClose;
         // Going back keeps storage in subMode 4. Every other subMode returns to the barn summary.
         if(this.subMode != 4) {
            this.subMode = 2;
         }

         this.buildTabs();
         return;
      case 8: {
         this.selectedEntry = this.getSelectedEntry();
         Vector options = new Vector();
         options.addElement(new Command2(68, LocalizedStrings.getLabel(79), this));
         options.addElement(new Command2(73, LocalizedStrings.getLabel(33), this));
         this.showMenu(options, 0);
         return;
      }
      case 17:
         if(this.selectedBarn != null && command.data != null) {
            Integer[] choice = (Integer[])command.data;
            if(choice == null || choice.length != 2) {
               return;
            }

            int barnId = this.selectedBarn.id;
            choice[0].intValue();
            byte currency = choice[1].byteValue();
            Packet packet = new Packet(108);

            try {
               // Writes 4, 2, the barn id and the chosen currency.
               packet.getOutput().writeByte(4);
               packet.getOutput().writeByte(2);
               packet.getOutput().writeInt(barnId);
               packet.getOutput().writeByte(currency);
            } catch (Exception e) {
            }

            Network.connection.send(packet);
            packet.close();
            AlertDialog.showDefault(true);
         }

         this.cmdConfirmBuy.data = null;
         return;
      case 60:
         this.selectedBarn = this.getSelectedBarnEntry();
         if(this.selectedBarn != null) {
            this.handleAmount(new int[]{this.selectedBarn.price, this.selectedBarn.value}, 1);
            return;
         }
         break;
      case 61:
         this.selectedEntry = this.getSelectedEntry();
         if(this.selectedEntry != null) {
            Vector options = new Vector();
            // the status bits select which actions are offered
            if((this.selectedEntry.status & 1) != 0) {
               options.addElement(new Command2(65, LocalizedStrings.getLabel(32), this));
            }

            if((this.selectedEntry.status & 2) != 0) {
               options.addElement(new Command2(67, LocalizedStrings.getLabel(33), this));
            }

            if((this.selectedEntry.status & 16) != 0) {
               options.addElement(new Command2(62, LocalizedStrings.getLabel(569), this));
            }

            if((this.selectedEntry.status & 4) != 0) {
               options.addElement(new Command2(63, LocalizedStrings.getLabel(570), this));
            }

            if((this.selectedEntry.status & 8) != 0) {
               options.addElement(new Command2(64, LocalizedStrings.getLabel(571), this));
            }

            this.showMenu(options, 2);
         }

         return;
      case 62:
         if(this.selectedEntry != null) {
            // Ids 62, 63 and 64 each ask for a quantity, and their confirms 70, 71 and 72 share
            // one handler below.
            AlertDialog.showInput(LocalizedStrings.getLabel(569) + " " + this.selectedEntry.name, new Command2(70, "Ok", this), Command2.CANCEL, 1);
            this.inputField = ((MessageDialog)UiScreen.activeSheet).textInput;
            return;
         }
         break;
      case 63:
         if(this.selectedEntry != null) {
            AlertDialog.showInput(LocalizedStrings.getLabel(570) + " " + this.selectedEntry.name, new Command2(71, LocalizedStrings.getLabel(59), this), Command2.CANCEL, 1);
            this.inputField = ((MessageDialog)UiScreen.activeSheet).textInput;
            return;
         }
         break;
      case 64:
         if(this.selectedEntry != null) {
            AlertDialog.showInput(LocalizedStrings.getLabel(571) + " " + this.selectedEntry.name, new Command2(72, LocalizedStrings.getLabel(59), this), Command2.CANCEL, 1);
            this.inputField = ((MessageDialog)UiScreen.activeSheet).textInput;
            return;
         }
         break;
      case 65:
         this.selectedEntry = this.getSelectedEntry();
         if(this.selectedEntry != null) {
            AlertDialog.showInput(LocalizedStrings.getLabel(32) + " " + this.selectedEntry.name, new Command2(66, LocalizedStrings.getLabel(59), this), Command2.CANCEL, 1);
            this.inputField = ((MessageDialog)UiScreen.activeSheet).textInput;
            return;
         }
         break;
      case 66:
         this.dismissSheet();
         if(this.selectedEntry != null && this.inputField != null) {
            try {
               int quantity = Integer.parseInt(this.inputField.getText());
               // Quantities above the held count are refused. Non-numeric text ends the command
               // quietly.
               if(quantity > this.selectedEntry.rank) {
                  AlertDialog.showText(LocalizedStrings.getLabel(572), true);
                  return;
               }

               PacketSender.sellProduct(this.selectedEntry.imageId, quantity);
               AlertDialog.showDefault(true);
               return;
            } catch (Exception e) {
               return;
            }
         }
         break;
      case 67:
         AlertDialog.showConfirm(LocalizedStrings.getLabel(33) + "?", new Command2(69, LocalizedStrings.getLabel(59), this), Command2.CANCEL);
         return;
      case 68:
         this.showItemDetail(this.getSelectedEntry());
         return;
      case 69:
         this.dismissSheet();
         if(this.selectedEntry != null) {
            // Sells with quantity -1, the value case 74 sends for each entry.
            PacketSender.sellProduct(this.selectedEntry.imageId, -1);
            AlertDialog.showDefault(true);
            return;
         }
         break;
      case 70:
      case 71:
      case 72:
         this.dismissSheet();
         if(this.selectedEntry != null && this.inputField != null) {
            try {
               int quantity = Integer.parseInt(this.inputField.getText());
               // The quantity must be between 1 and the held count. With 10 held, 11 or 0 shows
               // the error.
               if(quantity <= this.selectedEntry.rank && quantity > 0) {
                  PacketSender.packProduct(this.selectedEntry.imageId, quantity);
                  AlertDialog.showDefault(true);
               } else {
                  AlertDialog.showText(LocalizedStrings.getLabel(572), true);
               }
            } catch (Exception e) {
            }
         }
         return;
      case 73:
         if(itemLists[0] != null && itemLists[0].size() > 0) {
            AlertDialog.showConfirm(LocalizedStrings.getLabel(33) + "?", new Command2(74, LocalizedStrings.getLabel(59), this), Command2.CANCEL);
            return;
         }
         break;
      case 74:
         if(itemLists[0] != null && itemLists[0].size() > 0) {
            int index = itemLists[0].size();

            // Sends one sale with quantity -1 for every entry, last to first, then shows a single
            // wait dialog.
            while(--index >= 0) {
               GameItem entry = (GameItem)itemLists[0].elementAt(index);
               PacketSender.sellProduct(entry.imageId, -1);
            }

            AlertDialog.showDefault(true);
         }
         break;
      default:
         break;
      }

   }
}
