/*
 * A horizontal strip of fixed-size slots showing items with counts, images or item groups, chosen
 * by the mode passed to populate. The selected slot is tracked in selectedSlot, which handleEvent and
 * getSelectedItem refresh from the focused child. decreaseSelected, removeSelected and removeByName then
 * decrement counts and drop empty slots, relaying the rest and falling back to a default text item
 * when none remain. handleEvent acts only on one platform type or during battle, routing commands
 * to the farm screen, the message sheet or a network packet.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A horizontal list of slots (ImageSlot) holding items, images or
 * item groups
 * 
 */
public final class GameCore extends Container implements EventHandler {

    // what the slots show
    /** Items with a count */
    public static final int ITEMS = 0;
    /** Images */
    public static final int IMAGES = 1;
    /** Item groups */
    public static final int ITEM_GROUPS = 2;

    /** The slot currently selected */
    private ImageSlot selectedSlot;
    /** The screen the strip leaves once it has slid away */
    private UiScreen owner;
    
    /**
     * One of ITEMS, IMAGES or ITEM_GROUPS, set by populate; removeByName and getSelectedItem act
     * only in ITEM_GROUPS.
     */
    public byte mode;
    /** Slot width */
    private int slotWidth = 36;
    /** Slot height */
    private int slotHeight = 36;

    
    /**
     * Shared by all instances; every constructor replaces it and MessageHandler.reset clears it.
     */
    public static Image placeholderImage;

    /**
     * Builds the view that shows a list of elements
     * 
     * @param unusedWidth not used
     * @param unusedHeight not used
     * @param leftCmd the default command
     * @param unusedCommand not used
     * @param cancelCmd the cancel command
     */
    public GameCore(int unusedWidth, int unusedHeight, Command2 leftCmd, Command2 unusedCommand, Command2 cancelCmd) {
        super();
        // A missing cancel command is replaced by one labelled with string 11, with id 0 and this
        // container as its handler argument.
        if (cancelCmd != null) {
            rightCommand = cancelCmd;
        } else {
            rightCommand = new Command2(0, LocalizedStrings.getLabel(11), this);
        }
        if (leftCmd != null) {
            leftCommand = leftCmd;
        }
        // A 5×5 grey image; the 10×10 fill is clipped to the image bounds.
        placeholderImage = Image.createImage(5, 5);
        Graphics g = placeholderImage.getGraphics();
        g.setColor(128, 128, 128);
        g.fillRect(0, 0, 10, 10);
        border = 1;
    }

    public final void paintBorder() {
        // Two nested frames, a darker one inset by 1 and a lighter one inset by 2.
        Display.graphics.setColor(0xACA899);
        Draw.drawRoundBox(1, 1, width - 1, height - 2, Display.graphics);
        Display.graphics.setColor(0xF7F9FD);
        Draw.drawRoundBox(2, 2, width - 3, height - 4, Display.graphics);
    }

    /**
     * Slides the strip off the screen; once it is gone it leaves the given screen's root
     * 
     * @param screen the {@link UiScreen} that showed the strip
     */
    public final void slideOut(UiScreen screen) {
        owner = screen;
        // The strip then slides to one padding below the bottom of the screen.
        targetY = Display.height + UiPainter.padding;
    }


    /**
     * Paints the backing of the slot area
     */
    public final void paintBackground() {
        // The caller's clip is saved and restored so the clip inset by 2 px applies only to the
        // background tiles.
        int clipX = Display.graphics.getClipX();
        int clipY = Display.graphics.getClipY();
        int clipW = Display.graphics.getClipWidth();
        int clipH = Display.graphics.getClipHeight();
        Display.graphics.clipRect(2, 2, width - 4,
                height - 4);
        switch (mode) {
            case GameCore.ITEMS:
            case GameCore.IMAGES:
            case GameCore.ITEM_GROUPS: {
                // Two copies of the tile side by side, the second starting at the first one's
                // width; all three modes draw the same.
                Display.graphics.drawImage(AppContext.images.slotBackground, 0, 2, 0);
                Display.graphics.drawImage(AppContext.images.slotBackground, AppContext.images.slotBackground.getWidth(), 2, 0);
            }
        }
        Display.graphics.setClip(clipX, clipY,
                clipW, clipH);
    }

    public final void update() {
        super.update();
        // Once it has slid below the screen the strip removes itself from the owner's
        // root; with no owner nothing happens.
        if (y > Display.height && owner != null) {
            owner.removeFromRoot(this);
        }
    }

    /**
     * Adds the default slot when the data list is empty
     */
    private void addDefaultItem() {
        // Fills the whole strip with label 138; its command has id 2 and is also stored as this
        // container's command, and its cancel has id 0.
        ImageTextItem defItem = new ImageTextItem(LocalizedStrings.getLabel(138));
        defItem.setBounds(0, 0, width, height);
        defItem.textAlign = 17;
        defItem.font = defItem.focusFont = AppContext.textFont;
        defItem.rightCommand = new Command2(0, LocalizedStrings.getLabel(11), this);
        defItem.command = command = new Command2(2,
                LocalizedStrings.getLabel(59), this);
        addChild(defItem, false);
    }

    /**
     * Fills the list with slots
     * 
     * @param newMode the mode
     * @param elements the list of elements
     * @param counts the list of element counts
     * @param ok not used
     * @param slotCommand the command for the slots
     * @param slotCancel the cancel command for the slots
     */
    public final void populate(byte newMode, Vector elements, Vector counts, Command2 ok, Command2 slotCommand, Command2 slotCancel) {
        int count;
        mode = newMode;
        // Old slots are removed before the width is set from the new count.
        removeAllChildren();
        selectedSlot = null;

        int len = elements.size();
        // Width leaves room for two extra slots, e.g. 3 elements at 36 px give 180 px; height is
        // unchanged.
        setSize(slotWidth * (elements.size() + 2),
                height);
        if (len == 0) {
            // An empty list shows the default text item instead of slots.
            addDefaultItem();
        } else {
            ImageSlot slot;
            GameItem[] group;
            for (int i = 0; i < len; i++) {
                // This plain slot is replaced in every known mode; an unknown mode keeps it.
                slot = new ImageSlot(this);
                switch (mode) {
                    case ITEMS: {
                        // elements and counts are parallel: element i of counts is the Integer
                        // count for the Crop at i.
                        slot = new ImageSlot(this, (Crop) elements.elementAt(i), ((Integer) counts.elementAt(i)).intValue());
                    } break;
                    case IMAGES: {
                        slot = new ImageSlot(this, (Image) elements.elementAt(i), 0);
                    } break;
                    case ITEM_GROUPS: {
                        group = (GameItem[]) elements.elementAt(i);
                        // The slot payload is the pair {group, emptyImage}, which getSelectedItem
                        // and removeByName unpack; its count is the group size.
                        slot = new ImageSlot(this, new Object[] { group, AppContext.emptyImage }, group.length);
                        // group[0] must exist, so an empty group throws here.
                        String imgKey = group[0].imageUrl;
                        final ImageSlot groupSlot = slot;
                        if (imgKey != null) {
                            FriendRegistry.connect();
                            // The callback for the image key is registered before the request is
                            // sent.
                            MessageDispatcher.getInstance().registerCallback(imgKey, new ImageReplacer(imgKey, groupSlot));
                            MessageDispatcher.getInstance().sendRequest(AppConfig.player.id, imgKey);
                        }
                    } break;
                }
                // x = padding + 36i + 2i, so slots sit 2 px apart, e.g. with padding 4 the slot at
                // i = 2 starts at 80; y is (height − 36) >> 1, centring the slot, since
                // subtraction binds tighter than shift.
                slot.setBounds(UiPainter.padding + i * slotWidth + (i << 1), height - slotHeight >> 1, slotWidth, slotHeight);
                slot.command = slotCommand;
                slot.leftCommand = null;
                slot.rightCommand = slotCancel;
                addChild(slot, false);
            }
            wrapAround = true;
            autoSize = true;
            setLayoutMode(0);
        }
        // The first child, slot or default item, takes focus.
        count = getChildCount();
        if (count > 0) {
            getChild(0).requestFocus();
        }
    }
    
    /**
     * Adds an item or raises the item count
     *  
     * @param info the item
     * @param count the number of items
     */
    public final void addOrIncrement(Crop info, int count){
        // Looks for an ImageSlot whose Crop has the same itemId as info; the first match gets
        // count added to its count, e.g. 3 plus 2 gives 5.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++){
            Widget child = getChild(i);
            if ((child instanceof ImageSlot)) {
                ImageSlot slot = (ImageSlot)child;
                if (slot.payload instanceof Crop) {
                    int total;
                    Crop crop = (Crop) slot.payload;
                    total = slot.count;
                    if (crop.itemId == info.itemId) {
                        total = total + count;
                        // The new count is stored in the slot, so planting and the next addition
                        // start from it.
                        slot.count = total;
                        return;
                    }
                }
            }
        }

        // With no match a new slot is placed at the padding offset and y 0, with command id 1,
        // which handleEvent treats as planting.
        ImageSlot slot = new ImageSlot(this, info, count);
        slot.setBounds(UiPainter.padding, 0, slotWidth, slotHeight);
        slot.command = new Command2(1, LocalizedStrings.getLabel(10), this);
        slot.border = 2;
        addChild(slot, false);
        wrapAround = true;
        autoSize = true;
        setLayoutMode(0);

        childCount = getChildCount();
        if (childCount > 0){
            getChild(0).requestFocus();
        }
    }

    /**
     * Lowers the item count of the selected slot
     */
    public final void decreaseSelected(){
        if (selectedSlot != null) {
            // Acts on the slot last captured by handleEvent or getSelectedItem; at zero the slot
            // is removed.
            selectedSlot.count--;
            if (selectedSlot.count <= 0) {
                removeSelected();
            }
        }
    }

    /**
     * Returns the last non-empty item of the focused slot
     * @return the selected {@link GameItem}
     */
    public final GameItem getSelectedItem(){
        // Only item groups hold GameItem arrays; other modes return null.
        if (mode == ITEM_GROUPS) {
            Widget focusedChild = findFocused(true);
            if (focusedChild instanceof ImageSlot) {
                selectedSlot = (ImageSlot) focusedChild;
            }
            if (selectedSlot != null) {
                GameItem[] group = (GameItem[]) ((Object[])
                        selectedSlot.payload)[0];
                int index = group.length;
                // Scans from the end so the last non-null entry wins, e.g. {a, b, null} gives b
                // after removeByName has nulled the third entry.
                while (--index >= 0) {
                    if (group[index] != null) {
                        return group[index];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes the selected slot and lays the list out again
     */
    public final void removeSelected() {
        // relayout then repacks the remaining slots and moves focus to the first.
        removeChild(selectedSlot);
        relayout();
    }

    /**
     * Places the slots again
     */
    private void relayout() {
    	int count = getChildCount();
        Widget child;
        for (int i = 0; i < count; i++) {
            child = getChild(i);
            // Unlike populate, slots are placed at y 0 with no 2 px gap: x = padding + 36i.
            child.setBounds(UiPainter.padding + i * slotWidth, 0, slotWidth,
                    slotHeight);
        }
        if (count > 0){
            getChild(0).requestFocus();
        } else {
            // When the last slot is gone the default text item comes back.
            addDefaultItem();
        }
    }

    /**
     * Handles the list's commands
     * 
     * @param data an array whose first element is the command
     */
    public final void handleEvent(Object data) {
        // The focused slot is captured first, so this command and later decreaseSelected and
        // getSelectedCount calls use it.
        Widget focusedChild = findFocused(true);
        if (focusedChild instanceof ImageSlot) {
            selectedSlot = (ImageSlot) focusedChild;
        }
        // data must be an Object[] whose first element is the MenuCommand.
        Command2 command = ((Command2) ((Object[]) data)[0]);
        // Commands act only on platform type 27 or while a battle is active; otherwise nothing
        // happens.
        if (AppConfig.zoneType == 27 || BattleScene.active) {
            switch (command.id) {
                case 0: {
                    // Id 0 hands the strip to the active screen in battle, otherwise returns to
                    // the farm menu actions.
                    if (BattleScene.active) {
                        Display.currentScreen.removeFromRoot(this);
                    } else {
                        FarmScreen2.getInstance().showToolbar();
                    }
                    return;
                }
                case 1: {
                	// Id 1 needs a selected slot whose payload is a Crop; it becomes the farm
                	// screen's plot status before plant mode starts.
                	if (selectedSlot != null) {
                		FarmScreen2.getInstance().closeSeedMenu();
                		FarmScreen2.getInstance().selectedSeed = (Crop) selectedSlot.payload;
                		FarmScreen2.getInstance().showDetails(selectedSlot.getDescription(),
                				selectedSlot.getCaption());
                		FarmScreen2.getInstance().beginPlanting();
    					return;
                	}
                } break;
                case 2: {
                    AlertDialog.showDefault(true);
                    // In group mode byte 6 is sent and the strip goes to the active screen;
                    // otherwise the farm menu returns and a connect request with the shown
                    // arguments runs.
                    if (mode == ITEM_GROUPS) {
                    	ServerMessages.requestShopItems((byte) 6);
                        AlertDialog.showDefault(true);
                        Display.currentScreen.removeFromRoot(this);
                        return;
                    }
                    FarmScreen2.getInstance().showToolbar();
                    ConnectRequest request = new ConnectRequest((byte) 27, (byte) 0, (byte) 0);
                    request.requestCategory(1);
                } return;
                case 3: {
                    AlertDialog.showDefault(true);
                    // Id 3 carries {Crop recipe, TargetRef} as its command data.
                    Object[] extra = (Object[]) command.data;
                    Crop recipe = (Crop) extra[0];
                    AnimalData item = (AnimalData) extra[1];
                    int itemId = recipe.itemId;
                    int[] targets = new int[1];
                    targets[0] = item.id;
                    // Layout after code 108: bytes 15 and 91, the recipe's int itemId, an int
                    // count of 1 and the target id; e.g. itemId 5 and target 9 give 108, 15, 91,
                    // 0, 0, 0, 5, 0, 0, 0, 1, 0, 0, 0, 9.
                    Packet packet = new Packet(108);
                    try {
                        packet.getOutput().writeByte(15);
                        packet.getOutput().writeByte(91);
                        packet.getOutput().writeInt(itemId);
                        packet.getOutput().writeInt(targets.length);
                        for (int i = 0; i < targets.length; i++) {
                            packet.getOutput().writeInt(targets[i]);
                        }
                    } catch (Exception e) {
                    }
                    Network.connection.send(packet);
                    // The packet's streams are closed only after send returns.
                    packet.close();
                } break;
            }
        }
    }

    /**
     * Count of the last captured slot, or 0 when none has been captured.
     */
    public final int getSelectedCount() {
        if (selectedSlot != null) {
            return selectedSlot.count;
        }
        return 0;
    }
    
    /**
     * Removes an item from the slots by its key
     * @param name the game item's key
     */
    public final void removeByName(String name) {
        // Only group mode stores group keys in its slots.
        if (mode != ITEM_GROUPS) {
            return;
        }
        int childCount = getChildCount();
        // Walks slots from last to first, so removing one does not shift the indexes still to be
        // visited.
        while (--childCount >= 0) {
            // The default text group, shown when no slot is left, holds no items.
            if (!(getChild(childCount) instanceof ImageSlot)) {
                continue;
            }
            ImageSlot slot = (ImageSlot) getChild(childCount);
            GameItem[] group = (GameItem[]) ((Object[]) slot.payload)[0];
            boolean match = false;
            int index = group.length;
            while (--index >= 0) {
                // Matches the last entry with the key; only that one entry is nulled per slot,
                // even if the key appears twice.
                if (group[index] != null && group[index].itemKey.equals(name)) {
                    match = true;
                    break;
                }
            }
            if (match) {
            	group[index] = null;
                // e.g. a group of 2 reaches count 0 after two matching calls and its slot is
                // dropped.
                slot.count--;
                if (slot.count <= 0) {
                    removeChild(slot);
                    relayout();
                }
            }
        }
    }
}
