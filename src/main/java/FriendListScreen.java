/*
 * Shows the player's friends one page at a time. populateList receives up to 21 server entries,
 * shows 20, and treats a 21st as a sign that a next page exists, adding pager buttons to match.
 * Rows, menus, dialogs and pager buttons all send numbered Command2s back to handleEvent.
 * Best-friend picks collect in newBestFriends and reach the server only when the user confirms on
 * leaving (command 1, then 18). The static mode, page, bestFriends and friendCache are shared
 * across instances and with other classes. AreaSelectScreen saves friendCache on exit and then
 * calls clearCaches.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class FriendListScreen
extends UiScreen {
    /**
     * Only value 1 has any branches in this class, and reset always sets it back to 1.
     */
    public static byte mode = 1;
    /**
     * Zero-based page index; static, and set back to 0 by reset.
     */
    private static int page = 0;
    /**
     * Backs the rows: index i here matches child i of list, and getSelectedItem and removeFriend
     * rely on that.
     */
    private Vector items = new Vector();
    private Container list = new Container();
    /**
     * Captured when a menu opens; later menu and dialog commands act on it.
     */
    private FriendEntry selected;
    public static Vector bestFriends = new Vector();
    /**
     * Created lazily by command 17, committed by command 18, and emptied by reset.
     */
    private Vector newBestFriends;
    /**
     * Maps Integer id to name. populateList fills it for each shown entry, and isFriend reads it.
     */
    public static Hashtable friendCache = new Hashtable();

    public FriendListScreen() {
        super(true);
        this.name = "BUDDY_SCREEN";
        FarmScene.initLayer(this);
        this.rightCommand = new Command2(1, LocalizedStrings.getLabel(11), (EventHandler)this);
        this.leftCommand = new Command2(0, LocalizedStrings.getLabel(37), (EventHandler)this);
        this.initTitle();
        this.reset();
    }

    public final void handleEvent(Object event) {
        Command2 command = (Command2)((Object[])event)[0];
        switch (command.id) {
            // Command 23 is fired by a row. It opens a menu with commands 2 and 3, plus 17 in mode
            // 1.
            case 23: {
                this.selected = this.getSelectedItem();
                if (this.selected == null) break;
                Vector menu = new Vector();
                menu.addElement((Object)new Command2(2, LocalizedStrings.getLabel(53), (EventHandler)this));
                menu.addElement((Object)new Command2(3, LocalizedStrings.getLabel(65), (EventHandler)this));
                switch (FriendListScreen.mode) {
                    case 1: {
                        menu.addElement((Object)new Command2(17, LocalizedStrings.getLabel(249), (EventHandler)this));
                        break;
                    }
                }
                this.showMenu(menu, 2);
                break;
            }
            case 2: {
                FriendMenu.dispatch(this.selected);
                break;
            }
            case 19: {
                if (this.selected == null) break;
                ServerMessages.requestPlayerInfo(this.selected.id);
                AlertDialog.showDefault(true);
                break;
            }
            // Duplicates are not checked, so picking the same friend twice appends it twice.
            case 17: {
                if (this.selected == null) break;
                if (this.newBestFriends == null) {
                    this.newBestFriends = new Vector();
                }
                this.newBestFriends.addElement((Object)this.selected);
                break;
            }
            case 25: {
                this.back(null);
                return;
            }
            // Back handling: pending picks first ask to save (18) or discard (25). Otherwise mode
            // 1 resets and leaves, and any other mode switches to mode 1 and requests the current
            // page.
            case 1: {
                if (this.newBestFriends != null && this.newBestFriends.size() > 0) {
                    AlertDialog.showConfirm(LocalizedStrings.getLabel(257), new Command2(18, LocalizedStrings.getLabel(59), (EventHandler)this), new Command2(25, LocalizedStrings.getLabel(46), (EventHandler)this));
                    break;
                }
                if (FriendListScreen.mode == 1) {
                    this.reset();
                    this.back(null);
                    return;
                }
                FriendListScreen.mode = 1;
                ServerMessages.requestFriendList(AppConfig.player.id, page * 21, 21);
                AlertDialog.showDefault(true);
                break;
            }
            // Menu entries are only added in mode 1, so other modes get an empty menu.
            case 0: {
                this.selected = this.getSelectedItem();
                Vector menu = new Vector();
                switch (FriendListScreen.mode) {
                    case 1: {
                        menu.addElement((Object)new Command2(19, LocalizedStrings.getLabel(63), (EventHandler)this));
                        menu.addElement((Object)new Command2(22, LocalizedStrings.getLabel(70), (EventHandler)this));
                        menu.addElement((Object)new Command2(15, LocalizedStrings.getLabel(54), (EventHandler)FriendMenu.instance));
                        menu.addElement((Object)new Command2(13, LocalizedStrings.getLabel(169), (EventHandler)this));
                    }
                }
                this.showMenu(menu, 0);
                break;
            }
            case 20: {
                AlertDialog.showDefault(true);
                switch (FriendListScreen.mode) {
                    case 1: {
                        // The listener is installed before the request, so the reply is routed to
                        // BuddyListListener.
                        FriendListScreen.expectBuddyList();
                        // page is incremented first. Going to page 2 requests offset 40 with count
                        // 21, so an extra entry tells whether page 3 exists.
                        ServerMessages.requestFriendList(AppConfig.player.id, ++page * 20, 21);
                        AlertDialog.showDefault(true);
                        break;
                    }
                }
                break;
            }
            case 21: {
                AlertDialog.showDefault(true);
                switch (FriendListScreen.mode) {
                    case 1: {
                        // When the decrement goes below zero, no request is sent.
                        if (--page < 0) break;
                        FriendListScreen.expectBuddyList();
                        ServerMessages.requestFriendList(AppConfig.player.id, page * 20, 21);
                        AlertDialog.showDefault(true);
                        break;
                    }
                }
                break;
            }
            case 22: {
                AlertDialog.showText(LocalizedStrings.getLabel(355), false);
                break;
            }
            case 10: {
                AlertDialog.showText(LocalizedStrings.getLabel(355), false);
                break;
            }
            // Only reached from the confirm at 293, which requires newBestFriends to be non-empty.
            // Each pick is added to the shared bestFriends and sent in one array, and reset then
            // clears the pending list.
            case 18: {
                FriendEntry[] entries = new FriendEntry[this.newBestFriends.size()];
                int count = entries.length;
                int i = 0;
                while (i < count) {
                    FriendEntry entry = (FriendEntry)this.newBestFriends.elementAt(i);
                    FriendListScreen.bestFriends.addElement((Object)entry);
                    entries[i] = entry;
                    ++i;
                }
                ServerMessages.saveBestFriends(entries);
                this.reset();
                this.back(null);
                break;
            }
            // Confirmation from command 13. It sends packet 108 with the bytes 6 and 7 and the
            // friend's id.
            case 14: {
                this.dismissSheet();
                if (this.selected == null) break;
                int friendId = this.selected.id;
                Packet packet = new Packet(108);
                packet.writeByte(6);
                packet.writeByte(7);
                packet.writeInt(friendId);
                Network.connection.send(packet);
                packet.close();
                break;
            }
            case 13: {
                if (this.selected == null) break;
                String question = new StringBuffer().append(LocalizedStrings.getLabel(267)).append(" ").append(this.selected.name).append("?").toString();
                AlertDialog.showConfirm(question, new Command2(14, LocalizedStrings.getLabel(59), (EventHandler)this), Command2.CANCEL);
                break;
            }
            case 3: {
                if (this.selected == null) break;
                int friendId = this.selected.id;
                String friendName = this.selected.name;
                String string = new StringBuffer().append(LocalizedStrings.getLabel(65)).append(" (").append(friendName).append(")").toString();
                // The friend's id rides on the command as an Integer, so FriendMenu's handler
                // knows whom the typed text is for.
                AlertDialog.showInput(string, new Command2(3, LocalizedStrings.getLabel(66), new Integer(friendId), (EventHandler)FriendMenu.instance), Command2.CANCEL, 0);
                break;
            }
            case 4: {
                if (this.selected == null) break;
                AlertDialog.showDefault(true);
                ServerMessages.sendCommandFour(this.selected.id);
                break;
            }
            case 5: {
                if (this.selected == null) break;
                AlertDialog.showDefault(true);
                ServerMessages.sendCommandFive(this.selected.id);
            }
        }
    }

    /**
     * Replaces the single global listener, so the next list reply goes to BuddyListListener.
     */
    public static void expectBuddyList() {
        ListenerHolder.listener = new BuddyListListener();
    }

    public final void clearBackground() {
        Display.graphics.setColor(0xFFFFFF);
        Display.graphics.fillRect(0, 0, Display.width, Display.height);
    }

    private void initTitle() {
        switch (FriendListScreen.mode) {
            case 1: {
                this.title = LocalizedStrings.getLabel(23);
            }
        }
    }

    /**
     * Rebuilds the list container on every call, removing the old one from the root first. The
     * passed Vector becomes items and is trimmed in place, so the two stay aligned.
     */
    public final void populateList(Vector items) {
        this.initTitle();
        int size;
        int shown = size = items.size();
        this.removeFromRoot(this.list);
        // Placed at y = Display.height, with targetY at the title bar height.
        this.list = new Container(0, Display.height, Display.width, Display.height - UiPainter.titleBarHeight - UiPainter.rowSpacing);
        this.list.targetY = UiPainter.titleBarHeight;
        this.items = items;
        // A 21st entry only signals that a further page exists.
        if (size == 21) {
            shown = 20;
            items.removeElementAt(20);
        }
        int i = 0;
        while (i < shown) {
            FriendEntry friendEntry = (FriendEntry)items.elementAt(i);
            FriendMenu.cacheEntry(FriendListScreen.friendCache, friendEntry.id, friendEntry.name);
            // Shift binds looser than +, so the width is the list width minus 2×(padding+border).
            // For example, 240 - 2×(2+1) = 234.
            ProgressItem item = new ProgressItem(friendEntry, 0, 0, this.list.width - (this.list.padding + this.list.border << 1), UiPainter.avatarSize + UiPainter.edgeMargin);
            item.normalFont = AppContext.textFont;
            item.textFont = AppContext.defaultFont;
            item.selectedFont = AppContext.highlightFont;
            item.hintFont = AppContext.defaultFont;
            item.command = new Command2(23, LocalizedStrings.getLabel(10), (EventHandler)this);
            this.list.addChild(item, false);
            ++i;
        }
        if (FriendListScreen.mode == 1) {
            ListItem nextButton = new ListItem(">>>");
            // 17 is Graphics.HCENTER | Graphics.TOP (1 | 16).
            nextButton.textAlign = 17;
            nextButton.setBounds(Display.width - 70 - UiPainter.edgeMargin, 0, 70, 25);
            nextButton.command = new Command2(20, "", (EventHandler)this);
            nextButton.normalColor = -13538619;
            ListItem prevButton = new ListItem("<<<");
            prevButton.textAlign = 17;
            prevButton.setBounds(UiPainter.edgeMargin, 0, 70, 25);
            prevButton.command = new Command2(21, "", (EventHandler)this);
            prevButton.normalColor = -13538619;
            ImageTextItem pageLabel = new ImageTextItem(new StringBuffer().append(LocalizedStrings.getLabel(271)).append("-").append(FriendListScreen.mode == 1 ? page + 1 : 1).toString());
            pageLabel.setBounds(0, 0, Display.width, 25);
            pageLabel.textAlign = 17;
            pageLabel.font = AppContext.textFont;
            Container itemList = new Container(0, 0, 70, 25);
            // The previous button appears only when page > 0, and the next button only when 21
            // entries arrived. The pager row, with the page label (page+1), is added only if
            // either button is present.
            int pageIndex = FriendListScreen.mode == 1 ? page : 1;
            boolean hasPager = false;
            if (pageIndex > 0) {
                hasPager = true;
                itemList.addChild(prevButton, false);
            }
            if (FriendListScreen.mode == 1) {
                if (size == 21) {
                    itemList.addChild(nextButton, false);
                    hasPager = true;
                }
            } else if (size == 21) {
                itemList.addChild(nextButton, false);
                hasPager = true;
            }
            if (hasPager) {
                itemList.addChild(pageLabel, false);
                this.list.addChild(itemList, false);
            }
        }
        this.list.padding = 0;
        this.list.scrollY = 0;
        this.list.scrollable = true;
        this.list.selectable = true;
        this.list.setLayoutMode(1);
        // size counts entries before trimming. Focus goes to the first row only when at least one
        // entry arrived.
        if (FriendListScreen.mode == 1 && size > 0) {
            this.list.setFocused(true);
            this.list.getChild(0).requestFocus();
        }
        this.addToRoot(this.list);
        this.list.requestFocus();
    }

    /**
     * Maps the focused child index to an entry. The pager row's index is past the end of items, so
     * it yields null, as does an empty list.
     */
    private FriendEntry getSelectedItem() {
        if (this.items.isEmpty()) {
            return null;
        }
        int index = this.list.getFocusedIndex();
        if (index >= 0 && index < this.items.size()) {
            return (FriendEntry)this.items.elementAt(index);
        }
        return null;
    }

    /**
     * Removes only the first match, along with the row at the same index. The server removal
     * request is sent even when the id is not in the list, using an entry that carries only the
     * id.
     */
    public final void removeFriend(int friendId) {
        if (this.items != null) {
            int count = this.items.size();
            int i = 0;
            while (i < count) {
                FriendEntry friendEntry = (FriendEntry)this.items.elementAt(i);
                if (friendEntry.id == friendId) {
                    this.items.removeElementAt(i);
                    this.list.removeChild(this.list.getChild(i));
                    this.list.setLayoutMode(1);
                    break;
                }
                ++i;
            }
        }
        FriendEntry[] array = new FriendEntry[1];
        array[0] = new FriendEntry();
        array[0].id = friendId;
        ServerMessages.removeBestFriends(array);
    }

    private void reset() {
        FriendListScreen.mode = 1;
        page = 0;
        if (this.newBestFriends != null) {
            this.newBestFriends.removeAllElements();
        }
        if (this.items != null) {
            this.items.removeAllElements();
        }
    }

    /**
     * Empties both shared collections; AreaSelectScreen calls this after saving friendCache.
     */
    public static void clearCaches() {
        bestFriends.removeAllElements();
        friendCache.clear();
    }

    /**
     * True only for ids cached from pages shown since the last clearCaches.
     */
    public static boolean isFriend(int id) {
        if (friendCache.get(new Integer(id)) != null) {
            return true;
        }
        return false;
    }
}
