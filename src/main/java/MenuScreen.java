/*
 * Shows a panel that slides in from the right and lists either friends or game items, with the
 * panel's behaviour set by the kind byte (0 to 5). The constructor picks a width and soft commands
 * and places the panel just off screen, with targetX set to its resting position. setItems (or
 * showItems for kind 4) rebuilds itemList with one 60-pixel row per entry, and each row's Command2
 * carries that entry as its data. Every command comes back through handleEvent, which branches
 * first on kind and then on command id; the same id means different things in different kinds.
 * Multi-step actions keep their state in selectedItems, pendingItem and pendingObject, and close()
 * starts the slide out that update() finishes by dismissing the sheet.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuScreen extends AlertDialog implements EventHandler {
    /**
     * Chooses the panel width, the soft commands, how rows are built in setItems and which branch
     * of handleEvent runs; kinds 0 and 3 list FriendEntry objects, kinds 1, 2 and 5 list GameItem
     * objects, and kind 4 lists rooms built by showItems.
     */
    public byte kind;

    /**
     * Backing list of entries; removeItemsNamed assumes the child at index i of itemList belongs
     * to element i of this Vector.
     */
    private Vector items = new Vector();
    private Container itemList = new Container();
    private int selectedIndex;

    private int tileWidth;
    /**
     * Static, so every instance shares it; each constructor overwrites the value left by the
     * previous panel.
     */
    private static int panelWidth = 100;
    /**
     * Holds the entries picked for a batch action: in kind 0, friends marked for removal by id 5;
     * in kind 1, items toggled by id 1. setSelectedItems replaces the Vector itself.
     */
    private Vector selectedItems = new Vector();
    /**
     * Snapshot of the selection passed to setSelectedItems; kind 1's id 3 rebuilds selectedItems
     * from it when changes are thrown away.
     */
    private Vector allItems = new Vector();
    /**
     * Set only by close() and reset in the constructor; once true, handleEvent ignores every event
     * while the panel slides out.
     */
    private boolean closed = false;
    /**
     * Set by kind 1's toggle (id 1), so the back command asks for confirmation instead of closing
     * silently.
     */
    private boolean confirmPending = false;
    /**
     * In kind 2, the GameItem waiting for a price choice; in kind 3, the focused row widget that
     * the option menu acts on.
     */
    private Object pendingObject;
    /**
     * Created by showItems with a command (id 3) that carries the list type; kind 4's id 2 swaps
     * it for the input field of the dialog it opens.
     */
    private TextInput numberInput;
    /**
     * When true, update() reloads every row's image on each call; setItems turns it off for kind 0
     * lists longer than 20 entries.
     */
    private boolean thumbnailsEnabled;
    /**
     * Computed when the class is initialized, from the tile width minus an edge margin on each
     * side, so panelTile must be loaded before the first MenuScreen is created; the constructor's
     * own init() call comes later.
     */
    private static final int itemWidth = AppContext.images.panelTile.getWidth()
            - (UiPainter.edgeMargin << 1);
    /**
     * In kinds 1 and 5, the GameItem whose row menu was opened; the details and discard steps read
     * it.
     */
    private Object pendingItem;

    /**
     * Sets size, start position, initial selection and soft commands for the given kind; rows are
     * added later by setItems or showItems.
     */
    public MenuScreen(byte kind) {
        this.kind = kind;

        // Width per kind: 0 and 3 use 100; 4 uses 130, or the full display less two margins when
        // the display is 130 or narrower (width 120, margin 4 gives 112); every other kind uses
        // 70.
        switch (kind) {
        case 0:
        case 3:
            panelWidth = 100;
            break;
        case 4:
            if (Display.width > 130) {
                panelWidth = 130;
            } else {
                panelWidth = Display.width - (UiPainter.edgeMargin << 1);
            }
            break;
        default:
            panelWidth = 70;
        }

        // Starts just off the right edge and slides in to its target position.
        setBounds(Display.width, 1, panelWidth, Display.height - UiPainter.rowSpacing - 2);
        // The panel rests flush with the right edge; on a 240-wide display with width 100 it
        // slides from x=240 to x=140.
        targetX = Display.width - panelWidth;

        selectedIndex = AppConfig.loginState;
        // items is still the empty initial Vector here, so size()-1 is -1 and any non-negative
        // loginState falls back to 0.
        if (selectedIndex > items.size() - 1) {
            selectedIndex = 0;
        }

        AppContext.images.init();
        tileWidth = AppContext.images.panelTile.getWidth();

        // Command id 0 is the back/close action in every kind's handler; kind 4 also gets a left
        // command, id 6, which opens its room options menu.
        switch (this.kind) {
        case 0:
        case 5:
            rightCommand = new Command2(0, LocalizedStrings.getLabel(11), this);
            break;
        case 1:
        case 2:
        case 3:
            rightCommand = new Command2(0, LocalizedStrings.getLabel(46), this);
            break;
        case 4:
            rightCommand = new Command2(0, LocalizedStrings.getLabel(11), this);
            leftCommand = new Command2(6, LocalizedStrings.getLabel(37), this);
            break;
        default:
        }

        closed = false;
        thumbnailsEnabled = true;
    }

    /**
     * Clears other sheets before the panel shows itself. In zone 27 it also hides the farm toolbar
     * and sets the farm screen state; close() shows the toolbar again.
     */
    public final void onShow(boolean visible) {
        Display.currentScreen.clearSheets();
        super.onShow(visible);

        if (AppConfig.zoneType == 27) {
            FarmScreen2.getInstance().hideToolbar();
            FarmScreen2.getInstance().state = 3;
        }
    }

    /**
     * Throws away the current rows and builds a new list from the given Vector using this panel's
     * kind, then lays it out and shows it. Kind 4 has no case here, so for that kind the new
     * container is never added; its rows come from showItems.
     */
    public final void setItems(Vector items) {
        this.items = items;
        removeAllChildren();

        if (itemList != null) {
            itemList.removeAllChildren();
            itemList = null;
        }

        // The list is inset by an edge margin on each side. Its content height reserves two extra
        // 60-pixel rows, so 10 entries give 720 pixels.
        itemList = new Container(0, 1, width
                - (UiPainter.edgeMargin << 1), height
                - (UiPainter.edgeMargin << 1));
        int size = items.size();
        itemList.setContentSize(width, (size + 2) * 60);

        Command2 command;

        switch (kind) {
        case 0:
            // Two fixed icons taken from the profile archive; they are used only when per-friend
            // thumbnails are off.
            Image actionImage = ResourceLoader2.loadImageFrom("/profile.dat", 58);
            Image statusImage = ResourceLoader2.loadImageFrom("/profile.dat", 57);
            // Large lists get static status icons instead of loading every avatar.
            if (size > 20) {
                thumbnailsEnabled = false;
            }

            ListItem listItem;

            for (int i = 0; i < size; i++) {
                FriendEntry friendEntry = (FriendEntry) this.items
                        .elementAt(i);

                // The player's own entry gets no row, so here the row indices can fall behind the
                // indices into items.
                if (friendEntry.id != AppConfig.player.id) {
                    FriendMenu.cacheEntry(FriendListScreen.friendCache,
                            friendEntry.id, friendEntry.name);
                    // The main command (id 4) opens the friend option menu; createItem stores the
                    // FriendEntry as its data, and update() and handleEvent read it back from
                    // there.
                    listItem = createItem(itemWidth, 60, friendEntry.name,
                            null, new Command2(4, LocalizedStrings.getLabel(247),
                                    this), friendEntry, 0);
                    if (!thumbnailsEnabled) {
                        // Gender 1 gets statusImage and any other value gets actionImage.
                        if (friendEntry.gender == 1) {
                            listItem.setImage(statusImage);
                        } else {
                            listItem.setImage(actionImage);
                        }
                    }

                    itemList.addChild(listItem, false);
                }
            }

            layoutItems();
            break;
        case 1:
            for (int i = 0; i < size; i++) {
                GameItem gameItem = (GameItem) this.items.elementAt(i);

                // The main command's label depends on the item's featured flag; the same choice is
                // made again when the row is toggled in handleEvent.
                if (gameItem.featured) {
                    command = new Command2(1, LocalizedStrings.getLabel(254),
                            this);
                } else {
                    command = new Command2(1, LocalizedStrings.getLabel(255),
                            this);
                }

                // Kind 1 rows: the left command (id 5) opens the details/discard menu and the main
                // command (id 1) toggles the item in selectedItems.
                listItem = createItem(itemWidth, 60, "", new Command2(5,
                        "Menu", this), command, gameItem, 1);
                itemList.addChild(listItem, false);
            }

            layoutItems();
            break;
        case 2:
            for (int i = 0; i < size; i++) {
                GameItem gameItem = (GameItem) this.items.elementAt(i);
                // Kind 2 rows: the left command (id 2) opens the item's own menu and the main
                // command (id 1) opens the chooser built from fertilizeCommand and healCommand.
                listItem = createItem(itemWidth, 60, "", new Command2(2,
                        LocalizedStrings.getLabel(79), this), new Command2(1,
                        LocalizedStrings.getLabel(247), this), gameItem, 0);
                itemList.addChild(listItem, false);
            }

            layoutItems();
            break;
        case 3:
            for (int i = 0; i < size; i++) {
                FriendEntry friendEntry = (FriendEntry) this.items
                        .elementAt(i);

                if (friendEntry.id != AppConfig.player.id) {
                    FriendMenu.cacheEntry(FriendListScreen.friendCache,
                            friendEntry.id, friendEntry.name);
                    // Same as the kind 0 rows, but with no gender icons, so thumbnails stay on
                    // whatever the list size.
                    listItem = createItem(itemWidth, 60, friendEntry.name,
                            null, new Command2(4, LocalizedStrings.getLabel(247),
                                    this), friendEntry, 0);
                    itemList.addChild(listItem, false);
                }
            }

            layoutItems();
            break;
        case 5:
            for (int i = 0; i < size; i++) {
                command = new Command2(1, LocalizedStrings.getLabel(255), this);

                GameItem item = (GameItem) this.items.elementAt(i);
                // Kind 5 rows: the left command (id 3) opens the details/discard menu and the main
                // command (id 1) removes the item straight away.
                listItem = createItem(itemWidth, 60, "", new Command2(
                        3, "Menu", this), command, item, 1);
                itemList.addChild(listItem, false);
            }

            layoutItems();
        }
    }

    /**
     * Builds kind 4's room list. The type is stored as an Integer on numberInput's command and on
     * every row, and later turns a typed number into a room id.
     */
    public final void showItems(int type, Vector items) {
        this.items = items;
        removeAllChildren();

        if (itemList != null) {
            itemList.removeAllChildren();
            itemList = null;
        }

        Integer typeValue = new Integer(type);
        numberInput = new TextInput();
        numberInput.command = new Command2(
                3, LocalizedStrings.getLabel(59), this);
        numberInput.command.data = typeValue;

        itemList = new Container(0, 1,
                width - (UiPainter.edgeMargin << 1),
                height - (UiPainter.edgeMargin << 1));
        int size = items.size();
        itemList.setContentSize(width, (size + 2) * 60);

        switch (kind) {
        case 4:
            // When the current screen shows a title, the panel moves down one row spacing and
            // shrinks by the same amount, so its bottom edge stays put.
            if (Display.currentScreen.title != null) {
                targetY = y += UiPainter.rowSpacing;
                height -= UiPainter.rowSpacing;
            }

            // Replaces the empty container with the menu built from items; its rows are
            // ProgressItems whose main command (id 1) joins the room for that row.
            itemList = ConnectRequest.createMenu(new MessageSender(0,
                    UiPainter.edgeMargin, width - (UiPainter.edgeMargin << 1), height
                            - (UiPainter.edgeMargin << 1))
                    , items, null, new Command2(1,
                            LocalizedStrings.getLabel(140), this), null, false,
                    UiPainter.avatarSize);
            int rowIndex = itemList.getChildCount();

            // Walks the rows from last to first, giving each style 1 and overwriting its command
            // data with the type; the join step reads the room from the row's own data field, not
            // from the command.
            while (--rowIndex >= 0) {
                ProgressItem progressItem = (ProgressItem) itemList.getChild(rowIndex);
                progressItem.style = 1;
                progressItem.command.data = typeValue;
            }

            layoutItems();
        }
    }

    /**
     * Resets scrolling, applies layout modes 2 and then 1, turns on scrolling with wrap-around,
     * adds the list to the panel, focuses the first row if there is one, and shows the panel. With
     * an empty list nothing gets focus.
     */
    private void layoutItems() {
        if (itemList == null) {
            return;
        }

        itemList.scrollY = 0;
        itemList.scrollX = 0;
        itemList.setLayoutMode(2);
        itemList.setLayoutMode(1);
        itemList.scrollable = true;
        itemList.wrapAround = true;
        addChild(itemList, false);
        if (itemList.getChildCount() > 0) {
            itemList.getChild(0).requestFocus();
        }

        onShow(true);
    }

    /**
     * Builds one selectable text row, always 60 pixels tall, and attaches data to both commands so
     * handlers can read the entry from whichever command fires. command must not be null;
     * extraCommand may be.
     */
    private ListItem createItem(int width, int height, String text,
            Command2 extraCommand, Command2 command, Object data, int count) {
        TextItem textItem = new TextItem(this, text, AppContext.defaultFont);
        textItem.setBounds(0, 0, width, 60);
        textItem.imageAlign = 32;
        textItem.textAlign = 17;
        textItem.imageGap = 2;
        textItem.border = 1;
        textItem.padding = 0;
        textItem.font = AppContext.defaultFont;
        textItem.focusFont = AppContext.highlightFont;
        textItem.command = command;
        textItem.command.data = data;
        textItem.leftCommand = extraCommand;
        textItem.focusColor = -13538619;
        if (extraCommand != null) {
            extraCommand.data = data;
        }

        // A count above 1 shows as a number label; every call in this class passes 0 or 1, so the
        // label ends up null.
        textItem.lineCount = count;
        if (count > 1) {
            textItem.label = Integer.toString(count);
        } else {
            textItem.label = null;
        }

        return textItem;
    }

    /**
     * After the base update, optionally refreshes row images and checks whether the closing slide
     * has finished.
     */
    public final void update() {
        super.update();
        if (thumbnailsEnabled) {
            ListItem listItem;
            GameItem gameItem;
            Image image;
            // The row's entry comes from its main command's data, set in createItem; kind 4 has no
            // case, so its rows are never touched here.
            int count = itemList.getChildCount();

            switch (kind) {
            case 0:
            case 3:
                // Kinds 0 and 3 ask each FriendEntry for its current image, so avatars that load
                // later appear on a following update.
                while (--count >= 0) {
                    listItem = (ListItem) itemList.getChild(count);
                    FriendEntry friendEntry = (FriendEntry) listItem.command.data;
                    image = friendEntry.getImage();
                    listItem.setImage(image);
                }

                break;
            case 1:
            case 2:
            case 5:
                // Item kinds look up each icon by imageId through the shared icon cache.
                while (--count >= 0) {
                    listItem = (ListItem) itemList.getChild(count);
                    gameItem = (GameItem) listItem.command.data;
                    image = AppContext.getItemIcon(gameItem.imageId, false);
                    listItem.setImage(image);
                }
            }
        }

        // Once slid fully off screen, the sheet is dismissed.
        if (x > Display.width
                && this.equals(UiScreen.activeSheet)) {
            Display.currentScreen.dismissSheet();
        }
    }

    /**
     * Fills the panel with panelTile repeated across the width, clipped to the interior inset by 2
     * pixels on every side, then restores the caller's clip.
     */
    public final void paintBackground() {
        int clipX = Display.graphics.getClipX();
        int clipY = Display.graphics.getClipY();
        int clipWidth = Display.graphics.getClipWidth();
        int clipHeight = Display.graphics.getClipHeight();
        Display.graphics.clipRect(2, 2, width - 4, height - 4);
        // One extra tile covers the remainder: width 100 with 32-pixel tiles draws 4 tiles (128
        // pixels), and the clip trims the overflow. An anchor of 0 is treated as top-left.
        int count = width / tileWidth + 1;

        for (int i = 0; i < count; i++) {
            Display.graphics.drawImage(AppContext.images.panelTile, tileWidth * i,
                    0, 0);
        }

        Display.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * data is an Object[] whose first element is the Command2 that fired. The branch is chosen by
     * kind, then by command id; breaking to handled has the same effect as returning.
     */
    public final void handleEvent(Object data) {
        if (closed) {
            return;
        }

        handled:
        switch (kind) {
        case 0:
            Object[] args = (Object[]) data;
            MenuScreen screen = this;
            Command2 selectedCommand = ((Command2) args[0]);

            switch (selectedCommand.id) {
            // Back: if friends are marked for removal, it asks whether to apply them (id 6) or
            // discard them (id 7); otherwise it closes at once.
            case 0:
                if ((selectedItems != null)
                        & (selectedItems.size() > 0)) {
                    AlertDialog.showConfirm(LocalizedStrings.getLabel(257), new Command2(6,
                            LocalizedStrings.getLabel(59), screen), new Command2(
                            7, LocalizedStrings.getLabel(46), screen));
                } else {
                    screen.close();
                }
                return;
            // Requests the profile of the friend at selectedIndex, which id 4 recorded before
            // opening the menu, and shows the waiting dialog.
            case 3:
                if (!screen.items.isEmpty()) {
                    FriendEntry friend = (FriendEntry) ((TextItem) screen.itemList
                            .getChild(screen.selectedIndex)).command.data;
                    ServerMessages.requestPlayerInfo(friend.id);
                    AlertDialog.showDefault(true);
                    return;
                }
                break;
            // Records the focused row before opening the option menu, so the menu actions (ids 10,
            // 3 and 5) act on that row.
            case 4:
                screen.selectedIndex = screen.itemList.getFocusedIndex();
                screen.showMenu();
                break handled;
            // Moves the row's FriendEntry into selectedItems and removes the row. Focus stays at
            // the same index, or moves back one if the last row went: with 3 rows, removing index
            // 2 leaves 2 and focuses index 1.
            case 5:
                if (screen.selectedIndex >= 0) {
                    screen.selectedItems.addElement(((TextItem) screen.itemList
                            .getChild(screen.selectedIndex)).command.data);
                    screen.itemList.removeChild(screen.itemList
                            .getChild(screen.selectedIndex));
                    int count = screen.itemList.getChildCount();
                    if (count != 0) {
                        if (screen.selectedIndex < count) {
                            screen.itemList.getChild(screen.selectedIndex).requestFocus();
                        } else {
                            screen.itemList.getChild(screen.selectedIndex - 1)
                                    .requestFocus();
                        }
                    }
                }
                break;
            // Sends every marked friend in one removal request, empties the shared best-friend
            // list entirely and closes.
            case 6:
                Display.currentScreen.dismissSheet();
                FriendEntry[] entries = new FriendEntry[screen.selectedItems
                        .size()];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = (FriendEntry) screen.selectedItems
                            .elementAt(i);
                }

                ServerMessages.removeBestFriends(entries);
                FriendListScreen.bestFriends.removeAllElements();
                screen.close();
                break handled;
            // Discards the marks; the removed rows are not put back, because the panel closes.
            case 7:
                screen.selectedItems.removeAllElements();
                Display.currentScreen.dismissSheet();
                screen.close();
                return;
            // Closes the menu sheet and hands the friend at selectedIndex to FriendMenu.
            case 10:
                if (!screen.items.isEmpty()) {
                    Display.currentScreen.dismissSheet();
                    FriendEntry friendEntry = (FriendEntry) ((TextItem) screen.itemList
                            .getChild(screen.selectedIndex)).command.data;
                    FriendMenu.dispatch(friendEntry);
                }
                break;
            }

            return;
        case 1:
            Object selectedItem;
            Vector list;
            screen = this;
            args = (Object[]) data;
            selectedCommand = ((Command2) args[0]);
            switch (selectedCommand.id) {
            // Back: once something has been toggled, the confirm offers id 2 (send the selection)
            // and id 3 (restore the original selection); otherwise it closes.
            case 0:
                if (screen.kind == 2) {
                    screen.close();
                } else {
                    if (screen.confirmPending) {
                        AlertDialog.showConfirm(LocalizedStrings.getLabel(257), new Command2(2,
                                LocalizedStrings.getLabel(59), screen), new Command2(3,
                                LocalizedStrings.getLabel(46), screen));
                    } else {
                        screen.close();
                    }
                }
                return;
            // Toggles the focused item, but only if its sex matches the player's gender or is -1.
            // Otherwise a message is shown and the selection is left alone. confirmPending is set
            // before any of these checks.
            case 1:
                screen.confirmPending = true;
                selectedItem = screen.itemList.findFocused(true);
                if (!(selectedItem instanceof TextItem)) {
                    return;
                }

                TextItem selectedTextItem = (TextItem) selectedItem;
                if (selectedTextItem.command != null
                        && selectedTextItem.command.data != null) {
                    GameItem gameItem = (GameItem) selectedTextItem.command.data;
                    if (gameItem.sex == AppConfig.player.gender
                            || gameItem.sex == -1) {
                        ScreenRouter.toggleSelection(screen.selectedItems, gameItem, true);

                        if (screen.kind == 1) {
                            if (gameItem.featured) {
                                selectedTextItem.command.label = LocalizedStrings
                                        .getLabel(254);
                            } else {
                                selectedTextItem.command.label = LocalizedStrings
                                        .getLabel(255);
                            }
                        }
                    } else {
                        String msg = LocalizedStrings.getLabel(215);
                        AlertDialog.showText(msg, true);
                    }
                }
                return;
            // Collects the itemKey of every selected item, skipping null keys, and sends them as
            // one array only if at least one key remains; the panel closes and the sheet is
            // dismissed in every case.
            case 2:
                list = screen.selectedItems;
                int selectedCount = list.size();

                Vector keys = new Vector();
                String[] keysToSend;

                if (selectedCount > 0) {
                    int index;
                    GameItem item;
                    for (index = 0; index < selectedCount; ++index) {
                        item = (GameItem) screen.selectedItems
                                .elementAt(index);
                        String key = item.itemKey;
                        if (key != null) {
                            keys.addElement(key);
                        }
                    }
                    keysToSend = new String[keys.size()];
                    if (keysToSend.length > 0) {
                        for (index = 0; index < keysToSend.length; index++) {
                            keysToSend[index] = (String) keys
                                    .elementAt(index);
                        }

                        ServerMessages.sendStringArray(keysToSend);
                    }
                }

                screen.close();
                Display.currentScreen.dismissSheet();
                return;
            // Rebuilds the selection from the snapshot, walking backwards so the order reverses
            // ([a,b,c] becomes [c,b,a]), then adds the default items for the player's gender.
            case 3:
                screen.selectedItems.removeAllElements();
                int index = screen.allItems.size();
                while (--index >= 0) {
                    screen.selectedItems.addElement(screen.allItems
                            .elementAt(index));
                }

                Creature.addDefaultItems(screen.selectedItems,
                        AppConfig.player.gender);
                screen.close();
                Display.currentScreen.dismissSheet();
                return;
            case 4:
                if (screen.pendingItem != null
                        && (screen.pendingItem instanceof GameItem)) {
                    GameItem gameItem = (GameItem) screen.pendingItem;
                    gameItem.showDetails(null, null, null);
                    return;
                }
                break;
            // Opens a two-entry menu for the row's item: id 4 shows details and id 6 asks to
            // discard it; pendingItem remembers the item between these steps.
            case 5:
                if (selectedCommand.data != null) {
                    screen.pendingItem = selectedCommand.data;
                    list = new Vector();
                    list.addElement(new Command2(4,
                            LocalizedStrings.getLabel(79), screen));
                    list.addElement(new Command2(6, "Hủy bỏ",
                            screen));
                    Display.currentScreen.showMenu(list, 0);
                    return;
                }
                break;
            case 6:
                if (screen.pendingItem != null) {
                    AlertDialog.showConfirm("Bạn muốn hủy ", new Command2(7,
                            "Ok", screen), Command2.CANCEL);
                    return;
                }
                break;
            // Dismisses the confirm and refuses to discard an item the local player still has;
            // otherwise it sends the key and removes every row with that key.
            case 7:
                Display.currentScreen.dismissSheet();
                if (screen.pendingItem != null
                        && (screen.pendingItem instanceof GameItem)) {
                    GameItem gameItem = (GameItem) screen.pendingItem;
                    selectedItem = gameItem.itemKey;

                    if (Creature.localPlayer.hasItem(
                            (String) selectedItem)) {
                        String msg = "Không thể hủy đồ đang sử dụng";
                        AlertDialog.showText(msg, true);
                    } else {
                        ServerMessages.sendText((String) selectedItem);
                        screen
                                .removeItemsNamed((String) selectedItem);
                    }
                    return;
                }
                break;
            default:
                return;
            }
            return;
        case 2:
            screen = this;
            args = (Object[]) data;
            selectedCommand = ((Command2) args[0]);
            switch (selectedCommand.id) {
            // Back also clears any pinned item, both in the scene and in ScreenRouter.
            case 0:
                FarmScene.clearPinnedButton();
                ScreenRouter.pinnedItem = null;
                screen.close();
                return;
            // Opens a menu that holds fertilizeCommand (id 3) and healCommand (id 4), both
            // carrying the focused row's item. The menu's right command (id 6) returns here and
            // restores focus.
            case 1:
                screen.selectedIndex = screen.itemList.getFocusedIndex();
                selectedItem = screen.itemList.findFocused(true);
                if (!(selectedItem instanceof TextItem)) {
                    return;
                }
                list = new Vector();
                Command2 fertilizeCommand = new Command2(3,
                        LocalizedStrings.getLabel(256), screen);
                fertilizeCommand.data = ((Widget) selectedItem).command.data;
                Command2 healCommand = new Command2(4,
                        LocalizedStrings.getLabel(28), screen);
                healCommand.data = ((Widget) selectedItem).command.data;
                list.addElement(fertilizeCommand);
                list.addElement(healCommand);
                Display.currentScreen.showMenu(list,
                        2);
                SelectableListScreen menu = Display.currentScreen.menu;
                if (menu != null) {
                    menu.rightCommand = new Command2(6,
                            LocalizedStrings.getLabel(46), screen);
                }
                return;
            // Shows the item's own menu with ids 8 and 9, which cases 8 and 9 below send back to 3
            // and 4.
            case 2:
                if (selectedCommand.data == null
                        || !(selectedCommand.data instanceof GameItem)) {
                    return;
                }
                GameItem gameItem = (GameItem) selectedCommand.data;
                healCommand = new Command2(
                        9, LocalizedStrings.getLabel(28), screen);
                fertilizeCommand = new Command2(
                        8, LocalizedStrings.getLabel(256), screen);
                fertilizeCommand.data = gameItem;
                healCommand.data = gameItem;
                gameItem.showMenu(false, fertilizeCommand, healCommand,
                        null);
                return;
            // Returns focus to the row recorded by id 1, if that index is still in range, and pins
            // the item.
            case 3:
                screen.requestFocus();
                if ((screen.selectedIndex >= 0)
                        && (screen.selectedIndex < screen.itemList
                                .getChildCount())) {
                    screen.itemList.getChild(screen.selectedIndex)
                            .requestFocus();
                }

                gameItem = (GameItem) selectedCommand.data;
                FarmScene.setPinnedButton(gameItem);
                ScreenRouter.pinnedItem = gameItem;
                return;
            // Shows the waiting dialog, remembers the item and opens the price choice with the
            // item's wins and losses as the two costs. The choice comes back through id 7.
            case 4:
                AlertDialog.showDefault(true);
                gameItem = (GameItem) selectedCommand.data;
                screen.pendingObject = gameItem;
                Command2 cancel = new Command2(7,
                        LocalizedStrings.getLabel(28), screen);
                int[] costs = new int[] { gameItem.wins, gameItem.losses };
                ConnectRequest.showPriceDialog(costs, cancel);
                return;
            // Expects the chosen price as an Integer[2] and sends the item's imageId with the
            // second value as a byte; anything else, or a missing item, returns after only
            // restoring focus.
            case 5:
                Display.currentScreen.dismissSheet();
                screen.requestFocus();
                if ((screen.selectedIndex >= 0)
                        && (screen.selectedIndex < screen.itemList
                                .getChildCount())) {
                    screen.itemList.getChild(screen.selectedIndex)
                            .requestFocus();
                }

                if (screen.pendingObject == null
                        || !(screen.pendingObject instanceof GameItem)) {
                    return;
                }

                gameItem = (GameItem) screen.pendingObject;
                Integer[] values = (Integer[]) selectedCommand.data;
                if ((values == null) || (values.length != 2)) {
                    return;
                }

                FarmScene.clearPinnedButton();
                ScreenRouter.pinnedItem = null;
                ServerMessages.sendIntByte(gameItem.imageId,
                        values[1].byteValue());
                return;
            case 6:
                if (Display.currentScreen.menu != null) {
                    SelectableListScreen.goBack();
                }

                screen.requestFocus();
                if ((screen.selectedIndex >= 0)
                        && (screen.selectedIndex < screen.itemList
                                .getChildCount())) {
                    screen.itemList.getChild(screen.selectedIndex)
                            .requestFocus();
                }
                return;
            // Wraps the chosen price data into an id 5 command behind a confirmation.
            case 7:
                Command2 availableCommand = new Command2(
                        5, LocalizedStrings.getLabel(28), screen);
                availableCommand.data = selectedCommand.data;
                AlertDialog.showConfirm(LocalizedStrings.getLabel(225), availableCommand,
                        Command2.CANCEL);
                return;
            // Changes the id on this same command object and fires it again, so it runs id 3's
            // pinning path. The object keeps id 3 from now on.
            case 8:
                Display.currentScreen.dismissSheet();
                selectedCommand.id = 3;
                selectedCommand.invoke(new Object[] { selectedCommand });
                return;
            // Same rerouting as id 8, into the price flow of id 4.
            case 9:
                Display.currentScreen.dismissSheet();
                selectedCommand.id = 4;
                selectedCommand.invoke(new Object[] { selectedCommand });
                break;
            }

            return;
        case 3:
            screen = this;
            args = (Object[]) data;
            selectedCommand = ((Command2) args[0]);
            switch (selectedCommand.id) {
            case 0:
                screen.close();
                return;
            // Visits the friend in the remembered row, first setting the visiting flag and zone
            // type that the dispatch reads.
            case 1:
                if (screen.pendingObject != null) {
                    Display.currentScreen.dismissSheet();
                    TextItem textItem = (TextItem) screen.pendingObject;
                    ScreenRouter.visitingFriend = true;
                    AppConfig.zoneType = 29;
                    FriendMenu.dispatch((FriendEntry) textItem.command.data);
                    return;
                }
                break;
            // Remembers the focused row widget and opens the menu with ids 1 (visit), 5 (profile)
            // and 6 (message).
            case 4:
                screen.pendingObject = screen.itemList
                        .findFocused(true);
                if (screen.pendingObject != null) {
                    screen.showMenu();
                    return;
                }
                break;
            case 5:
                if (screen.pendingObject != null) {
                    TextItem textItem = (TextItem) screen.pendingObject;
                    ServerMessages.requestPlayerInfo(((FriendEntry) textItem.command.data).id);
                    AlertDialog.showDefault(true);
                    return;
                }
                break;
            case 6:
                if (screen.pendingObject != null) {
                    FriendMenu.showMessage(((FriendEntry) ((Widget) screen.pendingObject).command.data).name);
                }

                return;
            }

            return;
        case 4:
            screen = this;
            args = (Object[]) data;
            selectedCommand = ((Command2) args[0]);
            switch (selectedCommand.id) {
            case 0:
                screen.close();
                return;
            // Joins the focused room: it leaves the current room, enters the row's roomId and
            // records it as current.
            case 1:
                selectedItem = screen.itemList
                        .findFocused(true);
                if (selectedItem != null) {
                    Display.currentScreen.dismissSheet();
                    IconItem profile = (IconItem) ((ProgressItem) selectedItem).data;
                    PacketSender.leaveRoom(AppConfig.currentRoomId,
                            AppConfig.player.id);
                    PacketSender.enterRoom(profile.roomId);
                    AppConfig.currentRoomId = profile.roomId;
                    AlertDialog.showDefault(true);
                    return;
                }
                break;
            // showInput must run first so activeSheet is the new MessageDialog. Its input then
            // gets the id 3 command that carries the type, and numberInput points at it so id 3
            // reads the text that was typed.
            case 2:
                AlertDialog.showInput(LocalizedStrings.getLabel(508), null, Command2.CANCEL, 1);
                MessageDialog messageDialog = (MessageDialog) UiScreen.activeSheet;
                messageDialog.textInput.command = screen.numberInput.command;
                screen.numberInput = messageDialog.textInput;
                return;
            // Turns the typed number into a room id as type*10000 minus the number; type 3 and 25
            // give 29975. Text that is not a number is caught and ignored, and negative numbers
            // are ignored too.
            case 3:
                if (screen.numberInput != null) {
                    String text = screen.numberInput.getText();
                    try {
                        int value = Integer.parseInt(text);
                        if (value < 0) {
                            return;
                        }

                        Display.currentScreen.clearSheets();
                        int level = ((Integer) screen.numberInput.command.data)
                                .intValue();
                        PacketSender.leaveRoom(AppConfig.currentRoomId,
                                AppConfig.player.id);
                        PacketSender.enterRoom(
                                level * 10000 - value);
                        AppConfig.currentRoomId = level * 10000 - value;
                        AlertDialog.showDefault(true);
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            // The left command's options menu: id 2 opens number entry and id 7 sends the fixed
            // request below.
            case 6:
                list = new Vector();
                list.addElement(new Command2(
                        2, LocalizedStrings.getLabel(508), screen));
                list.addElement(new Command2(
                        7, LocalizedStrings.getLabel(167), screen));
                Display.currentScreen.showMenu(list, 0);
                return;
            case 7:
                PacketSender.sendCommand9_17(-2);
                AlertDialog.showDefault(true);
                return;
            default:
                return;
            }
            return;
        case 5:
            screen = this;
            args = (Object[]) data;
            selectedCommand = ((Command2) args[0]);
            switch (selectedCommand.id) {
            case 0:
                screen.close();
                return;
            // Removes the item straight away: it sends its key as a one-element array, then drops
            // the focused row and the item from items. Nothing happens if no row is focused.
            case 1:
                if (selectedCommand.data != null
                        && (selectedCommand.data instanceof GameItem)) {
                    int index = screen.itemList.getFocusedIndex();
                    if (index >= 0) {
                        GameItem gameItem = (GameItem) selectedCommand.data;
                        String[] keysToRemove = new String[] { gameItem.itemKey };
                        ServerMessages.sendStringArray(keysToRemove);
                        screen.itemList.removeChild(screen.itemList.getChild(index));
                        screen.items.removeElement(gameItem);
                        screen.itemList.setLayoutMode(1);
                    }
                    return;
                }
                break;
            case 2:
                if (screen.pendingItem != null
                        && (screen.pendingItem instanceof GameItem)) {
                    GameItem gameItem = (GameItem) screen.pendingItem;
                    gameItem.showDetails(null, null, null);
                    return;
                }
                break;
            // Same details/discard menu as kind 1, but with ids 2 and 4, which lead to confirm id
            // 5.
            case 3:
                if (selectedCommand.data != null) {
                    screen.pendingItem = selectedCommand.data;
                    list = new Vector();
                    list.addElement(new Command2(2,
                            LocalizedStrings.getLabel(79), screen));
                    list.addElement(new Command2(4, "Hủy bỏ",
                            screen));
                    Display.currentScreen.showMenu(list, 0);
                    return;
                }
                break;
            case 4:
                if (screen.pendingItem != null) {
                    AlertDialog.showConfirm("Bạn muốn hủy ", new Command2(5,
                            "Ok", screen), Command2.CANCEL);
                    return;
                }
                break;
            // Unlike kind 1's discard, no in-use check is made before the key is sent and its rows
            // are removed.
            case 5:
                Display.currentScreen.dismissSheet();
                if (screen.pendingItem != null
                        && (screen.pendingItem instanceof GameItem)) {
                    GameItem gameItem = (GameItem) screen.pendingItem;
                    selectedItem = gameItem.itemKey;
                    ServerMessages.sendText((String) selectedItem);
                    screen
                            .removeItemsNamed((String) selectedItem);
                    return;
                }
                break;
            default:
                return;
            }
            return;
        default:
            return;
        }
    }

    /**
     * Walks items from the end, so removing an element never shifts an index still to be visited.
     * The child at the same index is removed from itemList, and focus moves to the row now at that
     * index, or to the new last row: with 4 rows, removing index 3 focuses index 2.
     */
    private void removeItemsNamed(String name) {
        if (items != null) {
            int index = items.size();

            while (--index >= 0) {
                GameItem gameItem = (GameItem) items
                        .elementAt(index);

                if (gameItem.itemKey.equals(name)) {
                    items.removeElementAt(index);
                    itemList.removeChild(itemList.getChild(index));
                    itemList.setLayoutMode(1);
                    int count = itemList.getChildCount();
                    if (count == 0) {
                        continue;
                    }
                    if (index >= count) {
                        itemList.getChild(count - 1)
                                .requestFocus();
                    } else {
                        itemList.getChild(index).requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Keeps the caller's Vector as the live selection and copies its elements into allItems, which
     * kind 1 uses to restore the selection.
     */
    public final void setSelectedItems(Vector items) {
        selectedItems = items;
        int size = selectedItems.size();
        allItems.removeAllElements();

        for (int i = 0; i < size; ++i) {
            allItems.addElement(selectedItems.elementAt(i));
        }
    }

    // Slides the panel off the right edge; it is dismissed once out of view.
    public final void close() {
        // Blocks further events and sends the slide past the right edge; update() dismisses the
        // sheet once x is greater than Display.width.
        closed = true;
        targetX = Display.width + 1;
        if (AppConfig.zoneType == 27) {
            FarmScreen2.getInstance().showToolbar();
        }
    }

    /**
     * Builds the option menu for friend kinds; the ids match the handlers for kind 0 (10, 3, 5)
     * and kind 3 (1, 5, 6). Any other kind gets an empty menu.
     */
    private void showMenu() {
        Vector options = new Vector();
        switch (kind) {
        case 0:
            options.addElement(new Command2(10,
                    LocalizedStrings.getLabel(53), this));
            options.addElement(new Command2(3,
                    LocalizedStrings.getLabel(79), this));
            options.addElement(new Command2(5,
                    LocalizedStrings.getLabel(258), this));
            break;
        case 3:
            options.addElement(new Command2(1,
                    LocalizedStrings.getLabel(327), this));
            options.addElement(new Command2(5,
                    LocalizedStrings.getLabel(79), this));
            options.addElement(new Command2(6,
                    LocalizedStrings.getLabel(54), this));
            break;
        }

        Display.currentScreen.showMenu(options, 2);
    }
}
