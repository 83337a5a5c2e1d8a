/*
 * A horizontal strip of fixed-size slots showing items with counts, images or item groups, chosen
 * by the mode passed to populate. The selected slot is tracked in selected2, which handleEvent and
 * getSelectedItem refresh from the focused child. refresh, removeSelected and removeByName then
 * decrement counts and drop empty slots, relaying the rest and falling back to a default text item
 * when none remain. handleEvent acts only on one platform type or during battle, routing commands
 * to the farm screen, the message sheet or a network packet.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Горизонтальный список ячеек (ImageSlot) с предметами, изображениями или
 * группами предметов
 * 
 */
public final class GameCore extends Container implements EventHandler {

    // режимы отображения данных на элементе
    /** Предметы с количеством */
    public static final int ITEMS = 0;
    /** Изображения */
    public static final int IMAGES = 1;
    /** Группы предметов */
    public static final int ITEM_GROUPS = 2;

    /** Ссылка на текущую выбранную ячейку */
    private ImageSlot selected2;
    /** Экран, которому передаётся список */
    private UiScreen listener;
    
    /**
     * One of ITEMS, IMAGES or ITEM_GROUPS, set by populate; removeByName and getSelectedItem act
     * only in ITEM_GROUPS.
     */
    public byte mode;
    /** Ширина ячейки */
    private int slotWidth = 36;
    /** Высота ячейки */
    private int slotHeight = 36;

    
    /**
     * Shared by all instances; every constructor replaces it and MessageHandler.reset clears it.
     */
    public static Image placeholderImage;

    /**
     * Конструктор представления для вывода списка элементов
     * 
     * @param mw не используется
     * @param mh не используется
     * @param afc команда по умолчанию
     * @param xfc не используется
     * @param canc команда отмены
     */
    public GameCore(int mw, int mh, Command2 afc, Command2 xfc, Command2 canc) {
        super();
        // A missing cancel command is replaced by one labelled with string 11, with id 0 and this
        // container as its handler argument.
        if (canc != null) {
            rightCommand = canc;
        } else {
            rightCommand = new Command2(0, LocalizedStrings.getLabel(11), this);
        }
        if (afc != null) {
            leftCommand = afc;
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
     * Устанавливает экран, которому передаётся список
     * 
     * @param lst объект типа {@link GameScreen}, вызвавший вывод окна на экран
     */
    public final void slideOut(UiScreen lst) {
        listener = lst;
        // The strip then slides to one padding below the bottom of the screen.
        targetY = Display.height + UiPainter.padding;
    }


    /**
     * Прорисовка подложки области с ячейками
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
        // Once it has slid below the screen the strip hands itself to the listener's
        // dispatchCenter; with no listener nothing happens.
        if (y > Display.height && listener != null) {
            listener.removeFromRoot(this);
        }
    }

    /**
     * Добавляет ячейку по умолчанию, когда список данных пустой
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
     * Заполняет список ячейками
     * 
     * @param md режим
     * @param vl список элементов
     * @param sl список количеств элементов
     * @param ok не используется
     * @param along команда для ячеек
     * @param close команда отмены для ячеек
     */
    public final void populate(byte md, Vector vl, Vector sl, Command2 ok, Command2 along, Command2 close) {
        int j;
        mode = md;
        // Old slots are removed before the width is set from the new count.
        removeAllChildren();
        selected2 = null;

        int len = vl.size();
        // Width leaves room for two extra slots, e.g. 3 elements at 36 px give 180 px; height is
        // unchanged.
        setSize(slotWidth * (vl.size() + 2),
                height);
        if (len == 0) {
            // An empty list shows the default text item instead of slots.
            addDefaultItem();
        } else {
            ImageSlot slot;
            GameItem[] items;
            for (int i = 0; i < len; i++) {
                // This plain slot is replaced in every known mode; an unknown mode keeps it.
                slot = new ImageSlot(this);
                switch (mode) {
                    case ITEMS: {
                        // vl and sl are parallel: element i of sl is the Integer count for the
                        // Crop at i.
                        slot = new ImageSlot(this, (Crop) vl.elementAt(i), ((Integer) sl.elementAt(i)).intValue());
                    } break;
                    case IMAGES: {
                        slot = new ImageSlot(this, (Image) vl.elementAt(i), 0);
                    } break;
                    case ITEM_GROUPS: {
                        items = (GameItem[]) vl.elementAt(i);
                        // The slot payload is the pair {group, emptyImage}, which getSelectedItem
                        // and removeByName unpack; its count is the group size.
                        slot = new ImageSlot(this, new Object[] { items, AppContext.emptyImage }, items.length);
                        // items[0] must exist, so an empty group throws here.
                        String imgKey = items[0].imageUrl;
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
                slot.command = along;
                slot.leftCommand = null;
                slot.rightCommand = close;
                addChild(slot, false);
            }
            wrapAround = true;
            autoSize = true;
            setLayoutMode(0);
        }
        // The first child, slot or default item, takes focus.
        j = getChildCount();
        if (j > 0) {
            getChild(0).requestFocus();
        }
    }
    
    /**
     * Добавляет предмет или увеличивает счётчик количества предметов
     *  
     * @param info Предмет
     * @param count Количество предметов
     */
    public final void addOrIncrement(Crop info, int count){
        // Looks for an ImageSlot whose Crop has the same itemId as info; the first match gets
        // count added to its count, e.g. 3 plus 2 gives 5.
        int j = getChildCount();
        for (int i = 0; i < j; i++){
            Widget refresh = getChild(i);
            if ((refresh instanceof ImageSlot)) {
                ImageSlot slot = (ImageSlot)refresh;
                if (slot.payload instanceof Crop) {
                    int curr;
                    Crop show = (Crop) slot.payload;
                    curr = slot.count;
                    if (show.itemId == info.itemId) {
                        curr = curr + count;
                        // The new count is stored in the slot, so planting and the next addition
                        // start from it.
                        slot.count = curr;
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

        j = getChildCount();
        if (j > 0){
            getChild(0).requestFocus();
        }
    }

    /**
     * Уменьшает счётчик количества предметов в выбранной ячейке
     */
    public final void decreaseSelected(){
        if (selected2 != null) {
            // Acts on the slot last captured by handleEvent or getSelectedItem; at zero the slot
            // is removed.
            selected2.count--;
            if (selected2.count <= 0) {
                removeSelected();
            }
        }
    }

    /**
     * Возвращает последний непустой предмет из ячейки в фокусе
     * @return выбранный {@link GameItem}
     */
    public final GameItem getSelectedItem(){
        // Only item groups hold GameItem arrays; other modes return null.
        if (mode == 2) {
            Widget refresh = findFocused(true);
            if (refresh instanceof ImageSlot) {
                selected2 = (ImageSlot) refresh;
            }
            if (selected2 != null) {
                GameItem[] inf = (GameItem[]) ((Object[])
                        selected2.payload)[0];
                int index = inf.length;
                // Scans from the end so the last non-null entry wins, e.g. {a, b, null} gives b
                // after removeByName has nulled the third entry.
                while (--index >= 0) {
                    if (inf[index] != null) {
                        return inf[index];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Удаляет выбранную ячейку и перестраивает список
     */
    public final void removeSelected() {
        // relayout then repacks the remaining slots and moves focus to the first.
        removeChild(selected2);
        relayout();
    }

    /**
     * Перерасположение ячеек
     */
    private void relayout() {
    	int i = getChildCount();
        Widget child;
        for (int j = 0; j < i; j++) {
            child = getChild(j);
            // Unlike populate, slots are placed at y 0 with no 2 px gap: x = padding + 36j.
            child.setBounds(UiPainter.padding + j * slotWidth, 0, slotWidth,
                    slotHeight);
        }
        if (i > 0){
            getChild(0).requestFocus();
        } else {
            // When the last slot is gone the default text item comes back.
            addDefaultItem();
        }
    }

    /**
     * Обработчик команд списка
     * 
     * @param data массив, первый элемент которого - команда
     */
    public final void handleEvent(Object data) {
        // The focused slot is captured first, so this command and later refresh and getCounter
        // calls use it.
        Widget refresh = findFocused(true);
        if (refresh instanceof ImageSlot) {
            selected2 = (ImageSlot) refresh;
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
                        ((UiScreen) Display.currentScreen).removeFromRoot(this);
                    } else {
                        FarmScreen2.getInstance().showToolbar();
                    }
                    return;
                }
                case 1: {
                	// Id 1 needs a selected slot whose payload is a Crop; it becomes the farm
                	// screen's plot status before plant mode starts.
                	if (selected2 != null) {
                		FarmScreen2.getInstance().closeSeedMenu();
                		FarmScreen2.getInstance().selectedSeed = (Crop) selected2.payload;
                		FarmScreen2.getInstance().showDetails(selected2.getDescription(),
                				selected2.getCaption());
                		FarmScreen2.getInstance().beginPlanting();
    					return;
                	}
                } break;
                case 2: {
                    AlertDialog.showDefault(true);
                    // In group mode byte 6 is sent and the strip goes to the active screen;
                    // otherwise the farm menu returns and a connect request with the shown
                    // arguments runs.
                    if (mode == 2) {
                    	ServerMessages.requestShopItems((byte) 6);
                        AlertDialog.showDefault(true);
                        ((UiScreen) Display.currentScreen).removeFromRoot(this);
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
        if (selected2 != null) {
            return selected2.count;
        }
        return 0;
    }
    
    /**
     * Удаление предмета по ключу из ячеек
     * @param name ключ игрового предмета
     */
    public final void removeByName(String name) {
        // Only group mode stores item keys in its slots.
        if (mode != ITEM_GROUPS) {
            return;
        }
        int childCount = getChildCount();
        // Walks slots from last to first, so removing one does not shift the indexes still to be
        // visited.
        while (--childCount >= 0) {
            // The default text item, shown when no slot is left, holds no items.
            if (!(getChild(childCount) instanceof ImageSlot)) {
                continue;
            }
            ImageSlot slot = (ImageSlot) getChild(childCount);
            GameItem[] item = (GameItem[]) ((Object[]) slot.payload)[0];
            boolean match = false;
            int index = item.length;
            while (--index >= 0) {
                // Matches the last entry with the key; only that one entry is nulled per slot,
                // even if the key appears twice.
                if (item[index] != null && item[index].itemKey.equals(name)) {
                    match = true;
                    break;
                }
            }
            if (match) {
            	item[index] = null;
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
