/*
 * Builds a modal list dialog of ItemInfo rows and turns the chosen row into a client action. The
 * constructor sizes the dialog from the row texts, or fills the screen in compact mode. It then
 * picks one Command2 template, either the supplied default or one chosen by kind, and gives each
 * row of kind 1 its own copy carrying that row's ItemInfo as data. When such a command fires,
 * handleEvent reads the ItemInfo back from the focused row and branches on the command id: a
 * download prompt or vote, a packet 108 send, entering a room, or opening a farm list or animal
 * info.
 */
import java.util.Vector;

/**
 * ActionMenu - dialog listing items; selecting an item fires the command chosen by kind.
 * Extends AlertDialog
 */
final class ActionMenu extends AlertDialog implements EventHandler {

    /**
     * Container with one row per item; selectedItem searches it for the focused row.
     */
    private Container list;
    /**
     * Id from the caller. In the id 0 branch a non-negative value sends a vote for the chosen
     * item, and a negative one skips the vote.
     */
    int targetId;

    private ActionMenu(FriendMenu eventHandler, byte kind, int id, String name, Vector items,
               boolean compact, Command2 leftCmd, Command2 defaultCmd, Command2 rightCmd, byte extra) {
        targetId = id;

        // Compact mode fills the screen less one margin on every side. The y coordinate starts at
        // Display.height, and the intended top is stored in targetY.
        if (compact) {
            // Compact mode
            setBounds(UiPainter.edgeMargin, Display.height,
                      Display.width - (UiPainter.edgeMargin << 1),
                      Display.height - (UiPainter.edgeMargin << 1));
            targetY = UiPainter.edgeMargin;
        } else {
            // Calculate dialog size based on content
            int baseH = 70 + (UiPainter.edgeMargin << 1);
            // Height starts from a fixed 70 plus two margins and grows by one text line plus a
            // margin for each item, plus one more line. For example, margin 4, glyph height 14 and
            // three items give 78 + 4 * 18 = 150.
            int dialogH = baseH;
            int maxTextWidth = 0;

            if (items != null && !items.isEmpty()) {
                // Both the name and the subtitle are measured, each plus 80, so a long subtitle
                // widens the dialog as much as a long name.
                for (int i = 0; i < items.size(); i++) {
                    int textW = AppContext.textFont.measureWidth(((ItemInfo) items.elementAt(i)).name) + 80;
                    if (textW > maxTextWidth) maxTextWidth = textW;
                    textW = AppContext.textFont.measureWidth(((ItemInfo) items.elementAt(i)).subtitle) + 80;
                    if (textW > maxTextWidth) maxTextWidth = textW;
                }
            }
            // Adds four margins and 50 to the widest text. With margin 4, a 100 px name gives 180
            // + 16 + 50 = 246.
            int dialogW = maxTextWidth + (UiPainter.edgeMargin << 2) + 50;

            // If the width is still above the screen width after this clamp, the second check
            // below sets it to the screen width less two margins.
            if (dialogW > Display.width) {
                dialogW = Display.width - (UiPainter.edgeMargin << 1) + 50;
            }

            if (items != null) {
                dialogH = baseH + (items.size() + 1) * (AppContext.textFont.getGlyphHeight() + UiPainter.edgeMargin);
            }

            // Height is capped at Display.maxHeight, so a long list scrolls inside the container
            // instead of growing the dialog.
            if (dialogH > Display.maxHeight) {
                dialogH = Display.maxHeight;
            }
            if (dialogW > Display.width) {
                dialogW = Display.width - (UiPainter.edgeMargin << 1);
            }

            setBounds(Display.centerX - (dialogW >> 1), Display.height, dialogW, dialogH);
            // Shift binds looser than minus, so this is (Display.height - dialogH) / 2, which
            // centres the dialog vertically; for example, 320 - 150 gives 85.
            targetY = Display.height - dialogH >> 1;
        }

        // Set menu soft keys
        if (rightCmd != null) {
            // The right soft key falls back to CANCEL when no right command is given.
            rightCommand = rightCmd;
        } else {
            rightCommand = Command2.CANCEL;
        }
        Command2 itemCmd = null;
        // A caller-supplied default command wins. Otherwise kind 1 to 6 maps to command ids 0 to
        // 5, each handled by this dialog, and kind 4 gets its own label. Any other kind leaves
        // itemCmd null.
        if (defaultCmd != null) {
            itemCmd = defaultCmd;
        } else {
            switch (kind) {
                case 1:
                    itemCmd = new Command2(0, LocalizedStrings.getLabel(10), this);
                    break;
                case 2:
                    itemCmd = new Command2(1, LocalizedStrings.getLabel(10), this);
                    break;
                case 3:
                    itemCmd = new Command2(2, LocalizedStrings.getLabel(10), this);
                    break;
                case 4:
                    itemCmd = new Command2(3, LocalizedStrings.getLabel(247), this);
                    break;
                case 5:
                    itemCmd = new Command2(4, LocalizedStrings.getLabel(10), this);
                    break;
                case 6:
                    itemCmd = new Command2(5, LocalizedStrings.getLabel(10), this);
                    break;
                default:
                    break;
            }
        }
        if (leftCmd != null) {
            leftCommand = leftCmd;
        }

        // Title header
        ImageTextItem titleWidget = new ImageTextItem(name);
        titleWidget.font = AppContext.textFont;
        titleWidget.textAlign = 17;
        titleWidget.setBounds(0, 0, width, UiPainter.titleBarHeight);
        titleWidget.selectable = false;
        addChild(titleWidget, false);
        // Layout runs after the title is added so that its height is set before the list frame
        // below is computed from it.
        layoutChildren();

        // Create item list with padding
        MessageSender frame = new MessageSender(5, 5 + titleWidget.height, width - 15, height - 15 - titleWidget.height);
        Container itemList = new Container(frame.x, frame.y, frame.size.x, frame.size.y);

        // Add ListItem entries
        if (items != null && !items.isEmpty()) {
            int count = items.size();
            for (int j = 0; j < count; j++) {
                // Each row spans the list width less padding and border on both sides. Since +
                // binds tighter than <<, padding 2 and border 1 take 6 px.
                ItemInfo entry = (ItemInfo) items.elementAt(j);

                // Create widget for list item
                ProgressItem listItem = new ProgressItem(
                    entry, 0, 0,
                    itemList.width - (itemList.padding + itemList.border << 1),
                    UiPainter.avatarSize);

                listItem.normalFont = AppContext.defaultFont;
                listItem.selectedFont = AppContext.highlightFont;
                listItem.textFont = AppContext.textFont;
                listItem.boldFont = AppContext.textFont;

                // Only kind 1 entries get a command
                if (entry.kind == 1) {
                    // Rows of any kind other than 1 get no command, use the disabled font and are
                    // not selectable. A focused row without a command makes selectedItem return
                    // null.
                    listItem.hintFont = AppContext.defaultFont;
                    // Each row gets a fresh copy of the template, so its data field can hold that
                    // row's own ItemInfo.
                    listItem.command = new Command2(
                        itemCmd.id,
                        itemCmd.label,
                        itemCmd.listener);
                    listItem.command.data = items.elementAt(j);
                    // A non-empty url relabels the row's command. In handleEvent id 0, the url
                    // then leads to the download prompt instead of a vote.
                    if (entry.url != null && !entry.url.equals("")) {
                        listItem.command.label = LocalizedStrings.getLabel(302);
                    }
                } else {
                    listItem.hintFont = AppContext.disabledFont;
                    listItem.selectable = false;
                }
                listItem.leftCommand = null;
                listItem.rightCommand = null;
                listItem.setMode((byte) 0);
                itemList.addChild(listItem, false);
            }

            // Rows touch, scroll, wrap around and stack in one column
            itemList.gap = 0;
            itemList.scrollable = true;
            itemList.wrapAround = true;
            itemList.setLayoutMode(1);
        } else {
            // Create empty panel
            itemList = new Container();
        }
        // With no items, an empty default Container replaces the sized one, so the dialog shows
        // only the title.
        list = itemList;
        this.addChild(list, false);
        layoutChildren();

        // Focus starts on the first row when there is one.
        if (list.getChildCount() > 0) {
            list.getChild(0).requestFocus();
        }
    }

    /**
     * Paint dialog background.
     */
    public final void paintBackground() {
        Draw.drawRoundBox(2, 2, width, height, Display.graphics);
    }

    /**
     * Returns the ItemInfo stored in the focused row's command data. It returns null when nothing
     * is focused or the focused row has no command or no data.
     */
    private ItemInfo selectedItem() {
        Widget item = list.findFocused(true);
        if (item != null && item.command != null && item.command.data != null) {
            return (ItemInfo) item.command.data;
        }
        return null;
    }


    /**
     * The event is an Object[] whose first element is the fired Command2, and its id chooses the
     * action. Each branch returns without acting when no item is selected.
     */
    public final void handleEvent(Object event) {
        ItemInfo item;
        Object[] arr = (Object[]) event;
        Command2 cmd = (Command2) arr[0];

        switch (cmd.id) {
            case 0:
                item = selectedItem();
                if (item == null) return;
                close();

                // Open download dialog
                if (item.url != null && !item.url.equals("")) {
                    // A non-empty url takes precedence over the vote; the prompt text is
                    // "Download: " followed by the url.
                    FriendMenu.instance.showDownload((new StringBuffer()).append("Download: ").append(item.url).toString(), item.url, true);
                    return;
                }
                if (targetId >= 0) {
                    MessageSender.sendVote(targetId, item.id);
                    AlertDialog.showDefault(true);
                    return;
                }
                break;
            case 1:
                item = selectedItem();
                if (item == null) return;
                close();

                // Sends packet 108 with bytes 7 and 2 followed by the item id as an int. An
                // exception while writing is caught, and the packet is still sent and closed.
                int farmId = item.id;
                // command108 type=07, subtype=02
                Packet pkt = new Packet(108);
                try {
                    pkt.getOutput().writeByte(7);
                    pkt.getOutput().writeByte(2);
                    pkt.getOutput().writeInt(farmId);
                }
                catch (Exception e) {
                }
                Network.connection.send(pkt);
                pkt.close();

                AlertDialog.showDefault(true);
                return;
            case 2:
                item = selectedItem();
                if (item == null) return;

                // The id is narrowed to a byte, and values 0, 1 and 2 each enter a room or request
                // arena rooms. Any other value does nothing. Unlike the other branches, this one
                // dismisses the current sheet instead of calling close().
                switch ((byte) item.id) {
                    case 0:
                        AppConfig.zoneType = 31;
                        PacketSender.enterRoom(-3);
                        Display.currentScreen.dismissSheet();
                        AlertDialog.showDefault(true);
                        return;
                    case 1:
                        AppConfig.zoneType = 33;
                        PacketSender.enterRoom(-5);
                        Display.currentScreen.dismissSheet();
                        AlertDialog.showDefault(true);
                        return;
                    case 2:
                        // The arena request leaves AppConfig.zoneType unchanged.
                        PacketSender.requestArenaRooms(-9);
                        Display.currentScreen.dismissSheet();
                        AlertDialog.showDefault(true);
                        break;
                    default:
                        break;
                }
                return;
            case 3:

                return;
            case 4:
                item = selectedItem();
                if (item == null) return;
                close();

                // Item id 0 opens the animal list and id 1 the character list; any other id only
                // closes the dialog.
                if (item.id == 0) {
                    FarmScreen.showAnimalList(false, 0);
                    return;
                }
                if (item.id == 1) {
                    FarmScreen.showCharacterList();
                    return;
                }
                break;
            case 5:
                item = selectedItem();
                if (item == null) return;
                close();

                // The animal is looked up by the item's key rather than its id.
                FarmAnimal.showInfo(FarmScene.findAnimal(item.key));
                break;
            default:
                break;
        }
    }

    /**
     * Constructor that passes 0 as the final byte.
     */
    ActionMenu(FriendMenu eventHandler, byte kind, int id, String name, Vector items,
               boolean compact, Command2 leftCmd, Command2 defaultCmd, Command2 rightCmd) {
        this(eventHandler, kind, id, name, items, compact, leftCmd, defaultCmd, rightCmd, (byte) 0);
    }
}
