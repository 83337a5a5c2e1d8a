/*
 * The player's house ("PROFILE_SCREEN", scene stage 29), opened when the player enters a house in
 * home mode. It shows the room and the people in it, moves the player with the keys through
 * BattleHud, and has the main menu and the way out to the area map. Its statics are the house's
 * flags, the wardrobe list and the marking of the items that are worn or chosen.
 */
import java.util.Vector;

public final class ScreenRouter extends UiScreen {
    public static boolean transitionPending, pending, needsRefresh, visitingFriend;
    public static GameItem pinnedItem;
    private Command2 exitCommand;
    private ScrollState scrollX = new ScrollState();
    private ScrollState scrollY = new ScrollState();

    public ScreenRouter() {
        super(true);
        this.name = "PROFILE_SCREEN";
        FarmScene.initLayer(this);
        createTextInput(true);
        FarmScene.loadStage((byte)29, true);
        this.leftCommand = new Command2(0, LocalizedStrings.getLabel(37), this);
        this.rightCommand = this.exitCommand = new Command2(1, LocalizedStrings.getLabel(15), this);
    }

    public final void refreshSheet() {
        super.refreshSheet();
        refresh();
    }

    // Binds the house's soft keys to BattleHud again after the people in the room changed.
    public final void refresh() {
        BattleHud.currentScreen = this;
        BattleHud.menuLeft = this.leftCommand;
        BattleHud.menuRight = this.exitCommand;
    }

    public static void clearStack() {
        screenStack.removeAllElements();
    }

    // The wardrobe: the items of the reply to 108 {8,3}, to choose from; the choice starts from
    // what the player wears, and saving sends that whole set.
    public static void showList(Vector items) {
        MenuScreen screen = new MenuScreen((byte)1);
        screen.setItems(items);
        screen.setSelectedItems(Creature.localPlayer.items);
        screen.onShow(true);
    }

    // Marks the item and puts it in the list in place of the one of the same type; with toggle
    // set, a marked item is unmarked and taken out instead.
    public static void toggleSelection(Vector list, GameItem item, boolean toggle) {
        if (toggle && item.featured) {
            item.featured = false;
            list.removeElement(item);
            return;
        }
        for (int i = list.size(); --i >= 0;) {
            GameItem other = (GameItem)list.elementAt(i);
            if (other.type == item.type) {
                other.featured = false;
                list.removeElementAt(i);
            }
        }
        item.featured = true;
        list.addElement(item);
    }

    public final void onSubmit(String text) {
        BattleHud.onChat(text);
    }

    public final void handleEvent(Object event) {
        switch (((Command2)((Object[])event)[0]).id) {
            case 0: {
                Vector items = new Vector();
                items.addElement(new Command2(24, LocalizedStrings.getLabel(25), FriendMenu.instance));
                items.addElement(new Command2(31, LocalizedStrings.getLabel(23), FriendMenu.instance));
                items.addElement(new Command2(38, LocalizedStrings.getLabel(310), FriendMenu.instance));
                items.addElement(new Command2(0, LocalizedStrings.getLabel(277), FriendMenu.instance));
                showMenu(items, 0);
                return;
            }
            case 1:
                AlertDialog.showConfirm(LocalizedStrings.getLabel(86), new Command2(2, LocalizedStrings.getLabel(59), this), Command2.CANCEL);
                return;
            case 2: {
                AlertDialog.showDefault(true);
                PacketSender.leaveRoom(AppConfig.currentRoomId, AppConfig.player.id);
                AppConfig.zoneType = 0;
                FarmScene.clearSprites();
                FarmScene.reset();
                new AreaSelectScreen().open(0);
                return;
            }
            default:
                super.handleEvent(event);
        }
    }

    public final boolean handleKey(int action, int keyCode) {
        if (super.handleKey(action, keyCode)) {
            return true;
        }
        BattleHud.handleKey(action, keyCode);
        return false;
    }

    public final void tick() {
        super.tick();
        BattleHud.handleKeyInput();
        FarmScene.updateSprites();
        if (Creature.localPlayer != null) {
            this.scrollX.target = GameUtils.clamp(Creature.localPlayer.x - Display.centerX, 0, FarmScene.letterboxX);
            this.scrollY.target = GameUtils.clamp(Creature.localPlayer.y - Display.centerY, 0, FarmScene.letterboxY);
        }
        this.scrollX.update();
        this.scrollY.update();
    }

    public final void paint() {
        if (FarmScene.bgReady) {
            super.paint();
        }
    }

    public final void resetLayout() {
        super.resetLayout();
        FarmScene.updateLetterbox();
    }

    public final void clearBackground() {
        FarmScene.drawLetterbox();
        FarmScene.setScroll(-this.scrollX.current, -this.scrollY.current);
        FarmScene.drawBgTiles();
        FarmScene.drawSprites();
        BattleHud.updateMenuPositions();
    }
}
