/*
 * Runs the four-slot pop-up menu and the soft keys of the farm and battle scenes, and turns arrow
 * keys into player movement. init builds the shared Command2 objects, the icons and the four
 * MenuGroup slots, and the other methods rely on it having run first. Handlers fill the slots with
 * setItem or setIcon, call MenuGroup.setLayout, then setMenuActive, which flips inBattle and
 * rewires currentScreen's soft keys. handleEvent dispatches on Command2.id to open sub-menus, send
 * Packet(108) messages, or enter fishing and archery modes marked by menuBusy. Chat lines pass
 * through onChat or appendMessage into history, where consecutive lines from one sender are
 * merged.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * All state is static; the single instance exists only so that it can be passed as the
 * EventHandler of every command built here.
 */
public final class BattleHud implements EventHandler {

    /**
     * Indexed by keyUp..keyRight (1 to 4), so slot 0 is never written; handleKey sets the flags
     * and handleKeyInput reads them each tick.
     */
    public static boolean[] keyHeld = new boolean[5];
    public static byte keyUp = 1, keyDown = 2, keyLeft = 3, keyRight = 4;

    /**
     * These commands are built once in init and reused; their ids are the case labels that
     * handleEvent dispatches on.
     */
    public static Command2 selectItem, optionsItem, shootCommand;
    static Command2 chatItem, bestFriendsItem, warehouseItem, mailItem, emotionsItem, actionsItem, functionsItem, kickItem, addFriendItem, giftItem, infoItem, myInfoItem;
    static Command2 leaveTeamItem, fishingItem, archeryItem;
    private static Command2 laughItem, angryItem, cryItem, emotionsPage2Item, emotionsPage3Item, worriedItem, winkItem, confusedItem, sparkleItem, cheerItem, sleepyItem, hurtItem;
    static Command2 useItem, repairItem, deleteItem, extendItem, kissItem, hitItem, teamItem, castItem, backCommand, fishBasketItem, cancelCommand;

    /**
     * Four reusable slots; handleKey maps key -1 to slot 0, -2 to slot 2, -3 to slot 3 and -4 to
     * slot 1, the same codes that drive up, down, left and right movement.
     */
    static MenuGroup[] menuGroups = new MenuGroup[4];
    /**
     * Filled once in init from the profile.dat resource; handlers refer to icons by index, so the
     * index-to-resource mapping in init must stay in step with them.
     */
    private static Image[] menuIcons = new Image[13];
    /**
     * Screen whose left, center and right commands the HUD overwrites; it can be null, which
     * setMenuActive checks.
     */
    public static UiScreen currentScreen;

    /**
     * Holds NamedList entries, one per run of consecutive chat lines from the same sender.
     */
    public static Vector history = new Vector();
    /**
     * Normal soft-key commands that are put back whenever the menu closes or a fishing or archery
     * mode ends.
     */
    public static Command2 menuLeft, menuRight;
    private static BattleHud instance;
    /**
     * inBattle is true while the menu slots are open, and handleKey then uses the arrows to pick
     * slots instead of moving; inputEnabled gates handleKeyInput.
     */
    public static boolean inBattle = false, inputEnabled = true;
    /**
     * When set, handleKeyInput hands the arrow keys to this sprite instead of walking the player.
     */
    public static MovableSprite steeredBoat;
    public static boolean inProfile;
    /**
     * Set on entering fishing or archery mode and cleared by restoreMenu or the archery cancel
     * command.
     */
    public static boolean menuBusy = false;

    /**
     * instance must be created first because every command below receives it as its handler.
     */
    public static void init() {

        instance = new BattleHud();

        chatItem = new Command2(8, LocalizedStrings.getLabel(76), instance);
        bestFriendsItem = new Command2(9, LocalizedStrings.getLabel(249), instance);
        warehouseItem = new Command2(19, "Nhà kho", instance);
        mailItem = new Command2(11, LocalizedStrings.getLabel(246), instance);
        emotionsItem = new Command2(32, LocalizedStrings.getLabel(176), instance);
        actionsItem = new Command2(33, LocalizedStrings.getLabel(518), instance);
        // Uses label 310 with its last two characters cut off, so the label must be at least two
        // characters long or substring throws.
        functionsItem = new Command2(40, LocalizedStrings.getLabel(310).substring(0, LocalizedStrings.getLabel(310).length() - 2), instance);
        infoItem = new Command2(15, LocalizedStrings.getLabel(63), instance);
        // Same label as infoItem, but id 16 asks for the local player's own info rather than the
        // selected creature's.
        myInfoItem = new Command2(16, LocalizedStrings.getLabel(63), instance);
        leaveTeamItem = new Command2(17, LocalizedStrings.getLabel(521), instance);
        addFriendItem = new Command2(13, LocalizedStrings.getLabel(54), instance);
        useItem = new Command2(25, LocalizedStrings.getLabel(304), instance);
        repairItem = new Command2(26, LocalizedStrings.getLabel(305), instance);
        deleteItem = new Command2(27, LocalizedStrings.getLabel(36), instance);
        extendItem = new Command2(28, LocalizedStrings.getLabel(306), instance);
        laughItem = new Command2(35, LocalizedStrings.getLabel(502), instance);
        angryItem = new Command2(36, LocalizedStrings.getLabel(503), instance);
        cryItem = new Command2(37, LocalizedStrings.getLabel(500), instance);
        emotionsPage2Item = new Command2(59, "Khác..", instance);
        emotionsPage3Item = new Command2(60, "Khác..", instance);
        worriedItem = new Command2(61, "Băn khoăn", instance);
        winkItem = new Command2(62, "Nháy mắt", instance);
        confusedItem = new Command2(63, "Ngơ ngác", instance);
        sparkleItem = new Command2(64, "Long lanh", instance);
        cheerItem = new Command2(65, "Hoan hô", instance);
        sleepyItem = new Command2(66, "Ngủ gục", instance);
        hurtItem = new Command2(67, "Đau", instance);
        giftItem = new Command2(14, LocalizedStrings.getLabel(70), instance);
        kickItem = new Command2(12, LocalizedStrings.getLabel(248), instance);
        kissItem = new Command2(38, LocalizedStrings.getLabel(504), instance);
        hitItem = new Command2(39, LocalizedStrings.getLabel(505), instance);
        teamItem = new Command2(41, LocalizedStrings.getLabel(520), instance);
        fishingItem = new Command2(68, "Câu cá", instance);
        castItem = new Command2(69, "Thả câu", instance);
        backCommand = new Command2(70, LocalizedStrings.getLabel(46), instance);
        fishBasketItem = new Command2(71, LocalizedStrings.getLabel(326), instance);
        archeryItem = new Command2(72, "Bắn cung", instance);
        shootCommand = new Command2(73, "Bắn", instance);
        cancelCommand = new Command2(74, LocalizedStrings.getLabel(46), instance);
        selectItem = new Command2(22, LocalizedStrings.getLabel(10), instance);
        optionsItem = new Command2(6, LocalizedStrings.getLabel(247), instance);

        // The path must be set before the loadImage calls, which read their images from it.
        ResourceLoader2.setResourcePath("/profile.dat");
        menuIcons[0] = ResourceLoader2.loadImage(12);
        menuIcons[1] = ResourceLoader2.loadImage(11);
        menuIcons[2] = ResourceLoader2.loadImage(15);
        menuIcons[3] = ResourceLoader2.loadImage(18);
        menuIcons[4] = ResourceLoader2.loadImage(19);
        menuIcons[5] = ResourceLoader2.loadImage(16);
        menuIcons[6] = ResourceLoader2.loadImage(23);
        menuIcons[7] = ResourceLoader2.loadImage(22);
        menuIcons[8] = ResourceLoader2.loadImage(13);
        menuIcons[9] = ResourceLoader2.loadImage(21);
        menuIcons[10] = ResourceLoader2.loadImage(14);
        menuIcons[11] = ResourceLoader2.loadImage(17);
        menuIcons[12] = ResourceLoader2.loadImage(20);

        // The slots are created once here and then refilled in place by each menu.
        for (int i = 0; i < 4; i++) {
            menuGroups[i] = new MenuGroup();
        }
    }

    /**
     * Fills all four slots with bag, pass, attack and emotions; setMenuActive then highlights slot
     * 2 because it is visible.
     */
    public static void showBattleMenu() {
        menuGroups[0].setItem(new Command2(80, "Túi đồ", instance));
        menuGroups[1].setItem(new Command2(81, "Bỏ lượt", instance));
        menuGroups[2].setItem(new Command2(82, "Đánh", instance));
        menuGroups[3].setItem(new Command2(32, "Cảm xúc", instance));
        MenuGroup.setLayout(menuGroups, 2);
        setMenuActive(true);
    }

    /**
     * Keeps only two skill choices in slots 1 and 3. setMenuActive finds slot 2 hidden and falls
     * back to slot 0, which is also hidden, so nothing gets highlighted until the explicit
     * selection of slot 3.
     */
    public static void showSkillMenu() {
        menuGroups[0].visible = menuGroups[2].visible = false;
        menuGroups[1].setItem(new Command2(84, "Chiêu cao cấp", instance));
        menuGroups[3].setItem(new Command2(83, "Chiêu cơ bản", instance));
        MenuGroup.setLayout(menuGroups, 2);
        setMenuActive(true);
        selectMenuGroup(3);
    }

    /**
     * Ends fishing mode: shows the launcher's player name as a speech bubble when one exists,
     * drops the launcher and restores the left and right soft keys.
     */
    public static void restoreMenu() {
        menuBusy = false;
        if (Creature.localPlayer.launcher != null && Creature.localPlayer.launcher.playerName != null) {
            Creature.localPlayer.showMessage(Creature.localPlayer.launcher.playerName);
        }
        Creature.localPlayer.launcher = null;
        currentScreen.rightCommand = menuRight;
        currentScreen.leftCommand = menuLeft;
    }

    /**
     * Fishing soft keys: the right key casts and the center key goes back.
     */
    public static void setFishingCommands() {
        currentScreen.rightCommand = castItem;
        currentScreen.centerCommand = backCommand;
    }

    /**
     * Removes the action key after a cast, leaving the normal right command on the center key.
     */
    public static void clearActionCommand() {
        currentScreen.rightCommand = null;
        currentScreen.centerCommand = menuRight;
    }

    /**
     * Archery soft keys; also clears the scene's focus target.
     */
    public static void setArcheryCommands() {
        currentScreen.rightCommand = shootCommand;
        currentScreen.centerCommand = cancelCommand;
        FarmScene.focusTarget = null;
    }

    /**
     * Opens or closes the menu. inBattle is updated before the null check, so arrow routing
     * switches even when no screen is attached.
     */
    public static void setMenuActive(boolean active) {
        BattleHud.inBattle = active;
        if (currentScreen == null) return; // the crop farm entered before any place: no screen holds the HUD's soft keys yet

        if (active) {
            // A fresh id-7 command closes the menu; the left key is cleared, and the right key is
            // set later by selectMenuGroup.
            currentScreen.centerCommand = new Command2(7, LocalizedStrings.getLabel(46), instance);
            currentScreen.leftCommand = null;
        } else {
            // Closing restores the normal keys and drops every selection, so callers that still
            // need the selected creature or animal must use it before calling this.
            currentScreen.centerCommand = menuRight;
            currentScreen.rightCommand = menuRight;
            currentScreen.leftCommand = menuLeft;
            FarmScene.selectedCreature = null;
            FarmScene.selectedButton = null;
            FarmScene.selectedAnimal = null;
        }

        // Highlights are cleared here so that only selectMenuGroup ever sets one.
        for (int i = 0; i < 4; i++) {
            menuGroups[i].moving = active ? (byte) 1 : (byte) 0;
            menuGroups[i].highlighted = false;
        }

        if (!active) return;
        // Slot 2 is preferred as the first selection. If slots 2 and 0 are both hidden, nothing is
        // highlighted and the right key keeps whatever it held before.
        if (menuGroups[2].visible) {
            selectMenuGroup(2);
        } else {
            selectMenuGroup(0);
        }
    }

    /**
     * Pressing toward a hidden slot is ignored and keeps the current highlight; otherwise the
     * right soft key becomes the chosen slot's command, so that key fires the highlighted item.
     */
    private static void selectMenuGroup(int groupIndex) {
        if (!menuGroups[groupIndex].visible) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            menuGroups[i].highlighted = false;
        }

        currentScreen.rightCommand = menuGroups[groupIndex].command;
        menuGroups[groupIndex].highlighted = true;
    }

    // state 0 is a key press, any other value a release
    public static void handleKey(int state, int keyCode) {
        // While the menu is open, only presses pick slots; releases and other keys are ignored and
        // keyHeld is left untouched.
        if (inBattle) {
            if (state == 0) {
                switch (keyCode) {
                    case -1:
                        selectMenuGroup(0);
                        return;
                    case -2:
                        selectMenuGroup(2);
                        return;
                    case -3:
                        selectMenuGroup(3);
                        return;
                    case -4:
                        selectMenuGroup(1);
                        return;
                    default:
                        return;
                }
            }
            return;
        }
        // Outside the menu, a press sets and a release clears the matching held flag; codes other
        // than -1 to -4 are ignored.
        switch (keyCode) {
            case -1:
                keyHeld[keyUp] = (state == 0);
                return;
            case -2:
                keyHeld[keyDown] = (state == 0);
                return;
            case -3:
                keyHeld[keyLeft] = (state == 0);
                return;
            case -4:
                keyHeld[keyRight] = (state == 0);
                return;
        }
    }

    /**
     * Draws visible slots around an anchor: above the selected item, or 45 pixels above the
     * player, shifted by the scroll offset. For example, a player at (100, 200) with scroll (-40,
     * -60) draws at (60, 95).
     */
    public static void updateMenuPositions() {
        if (inBattle) {
            int x, y;
            if (FarmScene.selectedButton != null) {
                x = FarmScene.selectedButton.posX;
                y = FarmScene.selectedButton.posY - FarmScene.selectedButton.height;
            } else {
                x = Creature.localPlayer.x;
                y = Creature.localPlayer.y - 45;
            }
            for (int i = 0; i < 4; i++) {
                if (menuGroups[i].visible) {
                    menuGroups[i].draw(x + FarmScene.scrollX, y + FarmScene.scrollY);
                }
            }
        }
    }

    /**
     * Checked in priority order: input disabled or slide in progress, then bow aiming, then boat
     * steering, and only then walking.
     */
    public static void handleKeyInput() {
        if (!BattleHud.inputEnabled || BattleScene.slideActive) {
            return;
        }
        if (Creature.localPlayer.bowAim != null) {
            Creature.localPlayer.bowAim.update();
            return;
        }
        if (steeredBoat != null) {
            steeredBoat.steerByKeys();
            return;
        }
        // Tries a straight 4-pixel step first; if tryMove reports it blocked, it tries a diagonal
        // to one side and then to the other, so the player slides around corners. Each direction
        // is tested on its own, so up plus left can both move in one tick.
        if (keyHeld[keyUp] && !Creature.localPlayer.tryMove(0, -4, 0) && !Creature.localPlayer.tryMove(-4, -2, -1)) {
            Creature.localPlayer.tryMove(4, -2, 1);
        }
        if (keyHeld[keyDown] && !Creature.localPlayer.tryMove(0, 4, 0) && !Creature.localPlayer.tryMove(-4, 2, -1)) {
            Creature.localPlayer.tryMove(4, 2, 1);
        }
        // Left and right fall back to stepping 2 pixels up or down while moving sideways.
        if (keyHeld[keyLeft] && !Creature.localPlayer.tryMove(-4, 0, -1) && !Creature.localPlayer.tryMove(-4, -2, 0)) {
            Creature.localPlayer.tryMove(-4, 2, 0);
        }
        if (keyHeld[keyRight] && !Creature.localPlayer.tryMove(4, 0, 1) && !Creature.localPlayer.tryMove(4, -2, 0)) {
            Creature.localPlayer.tryMove(4, 2, 0);
        }
    }

    /**
     * Changes only local state; the leave-team request to the server is sent by command 17.
     */
    public static void leaveTeam() {
        AppConfig.player.inTeam = false;
        AppConfig.player.teamId = -1;
    }

    /**
     * The event is an Object[] whose first element is the fired Command2. Cases that open a
     * sub-menu end with setLayout and setMenuActive(true), and action cases usually end with
     * setMenuActive(false).
     */
    public final void handleEvent(Object event) {
        Command2 command = (Command2) ((Object[]) event)[0];
        switch (command.id) {
            case -10:
                setMenuActive(false);
                break;
            // Options menu: four icon slots laid out with mode 0.
            case 6:
                menuGroups[0].setIcon(menuIcons[3], warehouseItem);
                menuGroups[1].setIcon(menuIcons[1], bestFriendsItem);
                menuGroups[2].setIcon(menuIcons[12], functionsItem);
                menuGroups[3].setIcon(menuIcons[10], emotionsItem);
                MenuGroup.setLayout(menuGroups, 0);
                setMenuActive(true);
                break;
            // The close command made by setMenuActive. The target is unpaused or unfrozen first,
            // because setMenuActive(false) nulls those selections.
            case 7:
                if (FarmScene.selectedCreature != null) {
                FarmScene.selectedCreature.setPaused(false);
            }
            if (FarmScene.selectedAnimal != null) {
                FarmScene.selectedAnimal.setFrozen(false);
            }
            setMenuActive(false);
            break;
            case 8:
                new ClassicViewScreen().slide(0, true);
                setMenuActive(false);
                break;
            // Sends the request and shows the default wait dialog while the answer is pending.
            case 9:
                ServerMessages.sendCommandFourteen();
                AlertDialog.showDefault(true);
                setMenuActive(false);
                break;
            // Works only on the profile screen: it opens the fashion inventory and returns at
            // once. Anywhere else it shows label 543 and leaves the menu open.
            case 10:
                {
                    if (Display.currentScreen.name.equals("PROFILE_SCREEN")) {
                        inProfile = StorageState.fashionTab = true;
                        ScreenRouter.clearStack();
                        ServerMessages.requestInventory();
                        AlertDialog.showDefault(true);
                        setMenuActive(false);
                        return;
                    }
                    AlertDialog.showText(LocalizedStrings.getLabel(543), false);
                    break;
                }
            case 11:
                new MessageScreen().slide(1, true);
                setMenuActive(false);
                break;
            // Kick: sub-command 9/7 with the target id. A write failure is swallowed and the
            // packet is still sent.
            case 12:
                if (FarmScene.selectedCreature != null) {
                int netId = FarmScene.selectedCreature.id;
                Packet packet = new Packet(108);
                try {
                        packet.getOutput().writeByte(9);
                        packet.getOutput().writeByte(7);
                        packet.getOutput().writeInt(netId);
                    } catch (Exception e) {
                    }
                    Network.connection.send(packet);
                    packet.close();
                }
                setMenuActive(false);
                break;
            case 13:
                if (FarmScene.selectedCreature != null) {
                ServerMessages.addFriend(FarmScene.selectedCreature.nameText);
            }
            setMenuActive(false);
            break;
            // Gift only shows an alert and does not send anything.
            case 14:
                {
                    AlertDialog.showText(LocalizedStrings.getLabel(355), false);
                    setMenuActive(false);
                    break;
                }
            case 15:
                if (FarmScene.selectedCreature != null) {
                ServerMessages.requestPlayerInfo(FarmScene.selectedCreature.id);
                AlertDialog.showDefault(true);
            }
            setMenuActive(false);
            break;
            case 16:
                ServerMessages.requestPlayerInfo(AppConfig.player.id);
                setMenuActive(false);
                break;
            // Leave team: sub-command 9/20 with no payload.
            case 17:
                {
                    Packet packet = new Packet(108);
                    try {
                        packet.getOutput().writeByte(9);
                        packet.getOutput().writeByte(20);
                    } catch (Exception e) {
                    }
                    Network.connection.send(packet);
                    packet.close();
                    setMenuActive(false);
                    break;
                }
            // Same inventory request as command 10, but with the fashion tab off.
            case 18:
                inProfile = StorageState.fashionTab = false;
            ServerMessages.requestInventory();
            AlertDialog.showDefault(true);
            setMenuActive(false);
            break;
            // Warehouse sub-menu uses slots 0, 1 and 3 only; slot 2 stays hidden.
            case 19:
                for (int i = 0; i < 4; i++) menuGroups[i].visible = false;
                menuGroups[0].setItem(new Command2(10, LocalizedStrings.getLabel(535), this));
                menuGroups[1].setItem(new Command2(18, LocalizedStrings.getLabel(264), this));
                menuGroups[3].setItem(new Command2(20, "Nhà kho", this));
                MenuGroup.setLayout(menuGroups, 2);
                setMenuActive(true);
                break;
            case 20:
                {
                    ConnectRequest screen = new ConnectRequest((byte) -1, (byte) 1, (byte) 4);
                    screen.slide(1, true);
                    setMenuActive(false);
                    break;
                }
            // Builds a context menu for the hovered object by its kind: 1 creature, 4 animal, 5
            // barn, 6 feeder, anything else a GameItem. hoverTarget must be non-null here.
            case 22:
                if (FarmScene.hoverTarget.kind == 1) {
                    // Profile 0 gets the social menu; any other profile gets a menu built from its
                    // flag bits.
                    if (((Creature) FarmScene.hoverTarget).profile == 0) {
                        FarmScene.selectedCreature = (Creature) FarmScene.hoverTarget;
                        menuGroups[0].setIcon(menuIcons[4], addFriendItem);
                        menuGroups[1].setIcon(menuIcons[5], infoItem);
                        menuGroups[2].setIcon(menuIcons[11], actionsItem);
                        menuGroups[3].setIcon(menuIcons[10], emotionsItem);
                        MenuGroup.setLayout(menuGroups, 0);
                    } else {
                        FarmScene.selectedCreature = (Creature) FarmScene.hoverTarget;
                        // The creature is paused and the player turned toward it so it stays put
                        // while the menu is open.
                        FarmScene.selectedCreature.setPaused(true);
                        Creature.localPlayer.setFacing(FarmScene.selectedCreature.x);
                        int flags = FarmScene.selectedCreature.flags;
                        for (int i = 0; i < 4; i++) menuGroups[i].visible = false;
                        // Bits 1, 2 and 64 decide slots 0, 3 and 2, and their commands 42, 43 and
                        // 48 later send those same bit values; the actions sub-menu in slot 1 is
                        // always present.
                        if ((flags & 1) != 0) menuGroups[0].setItem(new Command2(42, LocalizedStrings.getLabel(516), this));
                        if ((flags & 2) != 0) menuGroups[3].setItem(new Command2(43, LocalizedStrings.getLabel(307), this));
                        if ((flags & 64) != 0) menuGroups[2].setItem(new Command2(48, LocalizedStrings.getLabel(517), this));
                        menuGroups[1].setItem(new Command2(49, LocalizedStrings.getLabel(518), this));
                        MenuGroup.setLayout(menuGroups, 2);
                    }
                    setMenuActive(true);
                } else if (FarmScene.hoverTarget.kind == 4) {
                    FarmScene.selectedAnimal = (FarmAnimal) FarmScene.hoverTarget;
                    FarmScene.selectedAnimal.setFrozen(true);
                    for (int i = 0; i < 4; i++) menuGroups[i].visible = false;
                    // slot packs the available actions from slot 0 upward, with info always first.
                    // With flags 1 and 4, for example, info goes to 0, feed to 1, tonic to 2, and
                    // slot 3 stays hidden.
                    int slot = 0;
                    menuGroups[slot++].setItem(new Command2(56, "Thông tin", this));
                    if ((FarmScene.selectedAnimal.data.flags & 1) != 0) menuGroups[slot++].setItem(new Command2(50, "Cho ăn", this));
                    if ((FarmScene.selectedAnimal.data.flags & 8) != 0) menuGroups[slot++].setItem(new Command2(54, "Chọc phá", this));
                    if ((FarmScene.selectedAnimal.data.flags & 2) != 0) menuGroups[slot++].setItem(new Command2(53, "Bán", this));
                    if ((FarmScene.selectedAnimal.data.flags & 4) != 0) menuGroups[slot].setItem(new Command2(52, "Tiêm thuốc bổ", this));
                    MenuGroup.setLayout(menuGroups, 2);
                    setMenuActive(true);
                } else if (FarmScene.hoverTarget.kind == 5) {
                    // A barn with animals opens the animal list; an empty barn opens no menu.
                    BarnScreen barn = (BarnScreen) FarmScene.hoverTarget;
                    if (barn.animals != null && !barn.animals.isEmpty()) {
                        FarmScreen.showAnimalList(true, -1);
                        break;
                    }
                } else if (FarmScene.hoverTarget.kind == 6) {
                    for (int i = 0; i < 4; i++) menuGroups[i].visible = false;
                    menuGroups[0].setIcon(menuIcons[6], new Command2(58, "Cho ăn", this));
                    MenuGroup.setLayout(menuGroups, 2);
                    setMenuActive(true);
                } else {
                    // Bits of status decide delete (4), repair (2), use (1) and extend (8).
                    FarmScene.selectedButton = (GameItem) FarmScene.hoverTarget;
                    for (int i = 0; i < 4; i++) menuGroups[i].visible = false;
                    if ((FarmScene.selectedButton.status & 4) != 0) menuGroups[0].setIcon(menuIcons[8], deleteItem);
                    if ((FarmScene.selectedButton.status & 2) != 0) menuGroups[1].setIcon(menuIcons[7], repairItem);
                    if ((FarmScene.selectedButton.status & 1) != 0) menuGroups[2].setIcon(menuIcons[6], useItem);
                    if ((FarmScene.selectedButton.status & 8) != 0) menuGroups[3].setIcon(menuIcons[9], extendItem);
                    MenuGroup.setLayout(menuGroups, 0);
                    setMenuActive(true);
                    // Set after setMenuActive, because opening the menu clears the left key.
                    currentScreen.leftCommand = new Command2(29, LocalizedStrings.getLabel(79), this);
                }
                break;
            // Commands 25 to 28 send the item's imageId with the same bit that enabled the option.
            case 25:
                if (FarmScene.selectedButton != null) {
                PacketSender.sendTargetAction(FarmScene.selectedButton.imageId, (byte) 1);
            }
            setMenuActive(false);
            break;
            case 26:
                if (FarmScene.selectedButton != null) {
                PacketSender.sendTargetAction(FarmScene.selectedButton.imageId, (byte) 2);
            }
            setMenuActive(false);
            break;
            case 27:
                if (FarmScene.selectedButton != null) {
                PacketSender.sendTargetAction(FarmScene.selectedButton.imageId, (byte) 4);
            }
            setMenuActive(false);
            break;
            case 28:
                if (FarmScene.selectedButton != null) {
                PacketSender.sendTargetAction(FarmScene.selectedButton.imageId, (byte) 8);
            }
            setMenuActive(false);
            break;
            case 29:
                if (FarmScene.selectedButton != null) {
                FarmScene.selectedButton.showMenu(true, null, null, null);
            }
            break;
            // Emotion page 1. Slot 2 leads to page 2 (id 59), which in turn leads to page 3 (id
            // 60).
            case 32:
                menuGroups[0].setItem(laughItem);
                menuGroups[1].setItem(angryItem);
                menuGroups[2].setItem(emotionsPage2Item);
                menuGroups[3].setItem(cryItem);
                MenuGroup.setLayout(menuGroups, 2);
                setMenuActive(true);
                break;
            // Slot 0 becomes kick if the local player owns the room, team invite if not in a team,
            // and otherwise stays hidden.
            case 33:
                menuGroups[0].visible = false;
                if (AppConfig.roomOwnerId == AppConfig.player.id) {
                    menuGroups[0].setItem(kickItem);
                } else if (!AppConfig.player.inTeam) {
                    menuGroups[0].setItem(teamItem);
                }
                menuGroups[1].setItem(kissItem);
                menuGroups[2].setItem(giftItem);
                menuGroups[3].setItem(hitItem);
                MenuGroup.setLayout(menuGroups, 2);
                setMenuActive(true);
                break;
            // Emotion commands play a local action code; ids 35 to 37 map to actions 1 to 3.
            case 35:
                Creature.localPlayer.setAction(1, true);
                setMenuActive(false);
                break;
            case 36:
                Creature.localPlayer.setAction(2, true);
                setMenuActive(false);
                break;
            case 37:
                Creature.localPlayer.setAction(3, true);
                setMenuActive(false);
                break;
            // Kiss: sub-command 9/14 with the target id; hit, the next case, uses 9/15.
            case 38: if (FarmScene.selectedCreature != null) {
                int netId = FarmScene.selectedCreature.id;
                Packet packet = new Packet(108);
                try {
                        packet.getOutput().writeByte(9);
                        packet.getOutput().writeByte(14);
                        packet.getOutput().writeInt(netId);
                    } catch (Exception e) {
                    }
                    Network.connection.send(packet);
                    packet.close();
                }
                setMenuActive(false);
                break;
            case 39:
                if (FarmScene.selectedCreature != null) {
                int netId = FarmScene.selectedCreature.id;
                Packet packet = new Packet(108);
                try {
                        packet.getOutput().writeByte(9);
                        packet.getOutput().writeByte(15);
                        packet.getOutput().writeInt(netId);
                    } catch (Exception e) {
                    }
                    Network.connection.send(packet);
                    packet.close();
                }
                setMenuActive(false);
                break;
            // Slot 2 varies: a generic "other" handler while in a team, a different one on stage
            // 32, and archery otherwise.
            case 40:
                if (AppConfig.player.inTeam) {
                    menuGroups[2].setItem(new Command2("Khác", new ResetAction2()));
                } else if (FarmScene.stage == 32) {
                    menuGroups[2].setItem(new Command2("Khác", new TertiaryHandler()));
                } else {
                    menuGroups[2].setItem(archeryItem);
                }
                menuGroups[0].setItem(chatItem);
                menuGroups[1].setItem(myInfoItem);
                menuGroups[3].setItem(mailItem);
                MenuGroup.setLayout(menuGroups, 2);
                setMenuActive(true);
                break;
            // Team invite: sub-command 9/19 with the target id.
            case 41: if (FarmScene.selectedCreature != null) {
                int netId = FarmScene.selectedCreature.id;
                Packet packet = new Packet(108);
                try {
                        packet.getOutput().writeByte(9);
                        packet.getOutput().writeByte(19);
                        packet.getOutput().writeInt(netId);
                    } catch (Exception e) {
                    }
                    Network.connection.send(packet);
                    packet.close();
                }
                setMenuActive(false);
                break;
            // Commands 42 to 48 send the NPC's id with bit values 1 to 64, matching the flags that
            // offered them.
            case 42:
                PacketSender.sendTargetAction(FarmScene.selectedCreature.id, (byte) 1);
            setMenuActive(false);
            break;
            case 43:
                PacketSender.sendTargetAction(FarmScene.selectedCreature.id, (byte) 2);
            setMenuActive(false);
            break;
            case 44:
                PacketSender.sendTargetAction(FarmScene.selectedCreature.id, (byte) 4);
            setMenuActive(false);
            break;
            // A profile-3 creature opens the betting screen instead of sending bit 8.
            case 45:
                if (FarmScene.selectedCreature.profile == 3) new BetGameScreen().slide(1, true);
            else PacketSender.sendTargetAction(FarmScene.selectedCreature.id, (byte) 8);
            setMenuActive(false);
            break;
            case 46:
                PacketSender.sendTargetAction(FarmScene.selectedCreature.id, (byte) 16);
            setMenuActive(false);
            break;
            case 47:
                PacketSender.sendTargetAction(FarmScene.selectedCreature.id, (byte) 32);
            setMenuActive(false);
            break;
            case 48:
                PacketSender.sendTargetAction(FarmScene.selectedCreature.id, (byte) 64);
            setMenuActive(false);
            break;
            // Action sub-menu of an NPC, from flag bits 4, 8, 16 and 32; bit 8 or profile 3
            // enables command 45.
            case 49:
                for (int i = 0; i < 4; i++) menuGroups[i].visible = false;
            if ((FarmScene.selectedCreature.flags & 4) != 0) menuGroups[0].setItem(new Command2(44, LocalizedStrings.getLabel(511), this));
            if ((FarmScene.selectedCreature.flags & 8) != 0 || FarmScene.selectedCreature.profile == 3) menuGroups[1].setItem(new Command2(45, LocalizedStrings.getLabel(512), this));
            if ((FarmScene.selectedCreature.flags & 16) != 0) menuGroups[2].setItem(new Command2(46, LocalizedStrings.getLabel(70), this));
            if ((FarmScene.selectedCreature.flags & 32) != 0) menuGroups[3].setItem(new Command2(47, LocalizedStrings.getLabel(519), this));
            MenuGroup.setLayout(menuGroups, 2);
            setMenuActive(true);
            break;
            // Feeds only when the hovered target is still an animal whose getKind is 1; the
            // request carries the room id and 0.
            case 50:
                if (FarmScene.hoverTarget != null && FarmScene.hoverTarget.kind == 4 && ((FarmAnimal) FarmScene.hoverTarget).getKind() == 1) {
                PacketSender.feedAnimals(AppConfig.currentRoomId, 0);
            }
            setMenuActive(false);
            break;
            // Tonic: sub-command 4/5 with the animal's id and name.
            case 52: if (FarmScene.hoverTarget != null && FarmScene.hoverTarget.kind == 4) {
                FarmAnimal animal = (FarmAnimal) FarmScene.hoverTarget;
                int netId = animal.data.id;
                String petKey = animal.data.name;
                Packet packet = new Packet(108);

                try {
                        packet.getOutput().writeByte(4);
                        packet.getOutput().writeByte(5);
                        packet.getOutput().writeInt(netId);
                        packet.getOutput().writeUTF(petKey);
                    } catch (Exception e) {
                    }
                    Network.connection.send(packet);
                    packet.close();
                }
                setMenuActive(false);
                break;
            // Sell asks for confirmation first. Animals of data kind 2 get a plain question,
            // others get a low-price warning; the confirmation fires command 57.
            case 53:
                if (FarmScene.hoverTarget != null && FarmScene.hoverTarget.kind == 4) {
                FarmAnimal animal = (FarmAnimal) FarmScene.hoverTarget;
                if (animal.data.kind == 2) {
                    AlertDialog.showConfirm("Bạn muốn bán thú nuôi?", new Command2(57, LocalizedStrings.getLabel(59), this), Command2.CANCEL);
                } else {
                    AlertDialog.showConfirm("Thú chưa trưởng thành, giá bán sẽ rất thấp, bạn có đồng ý không ?", new Command2(57, LocalizedStrings.getLabel(59), this), Command2.CANCEL);
                }
            }
            setMenuActive(false);
            break;
            // Tease: sub-command 4/15 with the animal's id and name.
            case 54: if (FarmScene.hoverTarget != null && FarmScene.hoverTarget.kind == 4) {
                FarmAnimal animal = (FarmAnimal) FarmScene.hoverTarget;
                int netId = animal.data.id;
                String petKey = animal.data.name;
                Packet packet = new Packet(108);

                try {
                        packet.getOutput().writeByte(4);
                        packet.getOutput().writeByte(15);
                        packet.getOutput().writeInt(netId);
                        packet.getOutput().writeUTF(petKey);
                    } catch (Exception e) {
                    }
                    Network.connection.send(packet);
                    packet.close();
                }
                setMenuActive(false);
                break;
            case 56:
                if (FarmScene.hoverTarget != null && FarmScene.hoverTarget.kind == 4) {
                FarmAnimal.showInfo((FarmAnimal) FarmScene.hoverTarget);
            }
            setMenuActive(false);
            break;
            // The confirm sheet is dismissed, then sell is sent as 4/6 carrying only the name. The
            // menu was already closed by command 53.
            case 57: Display.currentScreen.dismissSheet();

                if (FarmScene.hoverTarget != null && FarmScene.hoverTarget.kind == 4) {
                String petKey = ((FarmAnimal) FarmScene.hoverTarget).data.name;

                Packet packet = new Packet(108);
                try {
                        packet.getOutput().writeByte(4);
                        packet.getOutput().writeByte(6);
                        packet.getOutput().writeUTF(petKey);
                    } catch (Exception e) {
                    }
                    Network.connection.send(packet);
                    packet.close();
                }
                break;
            case 58:
                PacketSender.feedAnimals(AppConfig.currentRoomId, 1);
            setMenuActive(false);
            break;
            // Emotion page 2; slot 2 leads on to page 3.
            case 59: menuGroups[0].setItem(worriedItem);
            menuGroups[1].setItem(winkItem);
            menuGroups[2].setItem(emotionsPage3Item);
            menuGroups[3].setItem(confusedItem);
            MenuGroup.setLayout(menuGroups, 2);
            setMenuActive(true);
            break;
            case 60: menuGroups[0].setItem(sparkleItem);
            menuGroups[1].setItem(cheerItem);
            menuGroups[2].setItem(hurtItem);
            menuGroups[3].setItem(sleepyItem);
            MenuGroup.setLayout(menuGroups, 2);
            setMenuActive(true);
            break;
            // Ids 61 to 67 map to local actions 8 to 14.
            case 61:
                Creature.localPlayer.setAction(8, true);
            setMenuActive(false);
            break;
            case 62:
                Creature.localPlayer.setAction(9, true);
            setMenuActive(false);
            break;
            case 63:
                Creature.localPlayer.setAction(10, true);
            setMenuActive(false);
            break;
            case 64:
                Creature.localPlayer.setAction(11, true);
            setMenuActive(false);
            break;
            case 65:
                Creature.localPlayer.setAction(12, true);
            setMenuActive(false);
            break;
            case 66:
                Creature.localPlayer.setAction(13, true);
            setMenuActive(false);
            break;
            case 67:
                Creature.localPlayer.setAction(14, true);
            setMenuActive(false);
            break;
            // Closes the menu first, because setMenuActive(false) resets the soft keys, and then
            // installs the fishing keys over them with a launcher at the player's position.
            case 68: setMenuActive(false);
            menuBusy = true;
            Creature.localPlayer.launcher = new Launcher(Creature.localPlayer.x, Creature.localPlayer.y, -1, Creature.localPlayer);
            currentScreen.leftCommand = fishBasketItem;
            currentScreen.rightCommand = castItem;
            currentScreen.centerCommand = backCommand;
            break;
            // A cast submits once; the right key is then removed so it cannot fire again until the
            // mode is restarted.
            case 69:
                if (Creature.localPlayer.launcher != null) {
                Creature.localPlayer.launcher.submitScore();
                currentScreen.rightCommand = null;
                currentScreen.centerCommand = menuRight;
            }
            break;
            case 70:
                restoreMenu();
            break;
            // An empty basket shows label 356 and returns. Otherwise each entry is copied into an
            // ItemInfo, walking the vector from its last element to its first.
            case 71:
                {
                    if (Launcher.fishBasket.isEmpty()) {
                        AlertDialog.showText(LocalizedStrings.getLabel(356), false);
                        return;
                    }
                    Vector items = new Vector();
                    int index = Launcher.fishBasket.size();
                    while (--index >= 0) {
                        SavedProfile entry = (SavedProfile) Launcher.fishBasket.elementAt(index);
                        ItemInfo info = new ItemInfo();
                        info.name = String.valueOf(entry.score);
                        info.detail = entry.name;
                        info.count = entry.count;
                        info.kind = 1;
                        info.extra = entry.location;
                        items.addElement(info);
                    }
                    FriendMenu.instance.showItemList((byte) 0, -1, LocalizedStrings.getLabel(326), items, false, false, null, new Command2("", null), null);
                    break;
                }
            // Archery mode: as with fishing, the menu closes before the aiming soft keys are
            // installed.
            case 72: setMenuActive(false);
            menuBusy = true;
            Creature.localPlayer.bowAim = new SpeechBubble2(Creature.localPlayer);
            currentScreen.leftCommand = null;
            currentScreen.rightCommand = shootCommand;
            currentScreen.centerCommand = cancelCommand;
            break;
            case 73:
                if (Creature.localPlayer.bowAim != null) {
                Creature.localPlayer.bowAim.interact();
            }
            break;
            // Leaves archery mode and undoes everything command 72 set up.
            case 74:
                menuBusy = false;
            Creature.localPlayer.bowAim = null;
            currentScreen.rightCommand = menuRight;
            currentScreen.leftCommand = menuLeft;
            FarmScene.focusTarget = null;
            break;
            // On the public map, updatePanel returning true means the bag was handled locally;
            // otherwise the bag is requested from the server.
            case 80: setMenuActive(false);
            if (Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY) && ((FarmScreen) Display.currentScreen).updatePanel()) {
                return;
            }
            PacketSender.requestBattleBag();
            AlertDialog.showDefault(true);
            break;
            // Passing needs the player's turn and a confirmation, which fires command 85.
            case 81:
                if (!BattleScene.myTurn) {
                    ScrollBanner.show("Chưa đến lượt");
                    break;
                }
                AlertDialog.showConfirm("Bạn muốn bỏ lượt?",
                    new Command2(85, "OK", this),
                    Command2.CANCEL);
                break;
            // With 0 mp, attack sends a basic attack (value 0) at once; otherwise the skill menu
            // opens.
            case 82: if (!BattleScene.myTurn) {
                ScrollBanner.show("Chưa đến lượt");
                break;
            }
            if (Creature.localPlayer.mp == 0) {
                setMenuActive(false);
                PacketSender.sendAttack(AppConfig.currentRoomId, 0);
                AlertDialog.showDefault(true);
                return;
            }
            showSkillMenu();
            break;
            case 83: if (!BattleScene.myTurn) {
                ScrollBanner.show("Chưa đến lượt");
                break;
            }
            setMenuActive(false);
            PacketSender.sendAttack(AppConfig.currentRoomId, 0);
            AlertDialog.showDefault(true);
            break;
            // Advanced attack sends the player's current mp value, while the basic attack in
            // command 83 sends 0.
            case 84: if (!BattleScene.myTurn) {
                ScrollBanner.show("Chưa đến lượt");
                break;
            }
            setMenuActive(false);
            PacketSender.sendAttack(AppConfig.currentRoomId, Creature.localPlayer.mp);
            AlertDialog.showDefault(true);
            break;
            // Pass turn: sub-command 19/4, after which the menu and the confirm sheet are closed.
            case 85: {
                Packet packet = new Packet(108);
                try {
                    packet.getOutput().writeByte(19);
                    packet.getOutput().writeByte(4);
                } catch (Exception e) {
                }
                Network.connection.send(packet);
                packet.close();
                setMenuActive(false);
                Display.currentScreen.dismissSheet();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the text above the player first. Three exact phrases also call relocateAnimals with
     * groups 1 to 3, and the text is sent in every case.
     */
    public static void onChat(String text) {
        Creature.localPlayer.showMessage(text);
        if (text.equals("cuc cu")) {
            FarmAnimal.relocateAnimals(1);
        } else if (text.equals("ec ec")) {
            FarmAnimal.relocateAnimals(2);
        } else if (text.equals("um bo")) {
            FarmAnimal.relocateAnimals(3);
        }
        {
            // Chat packet 9/6 carries the current room id followed by the text.
            int roomId = AppConfig.currentRoomId;
            Packet packet = new Packet(108);
            try {
                packet.getOutput().writeByte(9);
                packet.getOutput().writeByte(6);
                packet.getOutput().writeInt(roomId);
                packet.getOutput().writeUTF(text);
            } catch (Exception e) {
            }
            Network.connection.send(packet);
            packet.close();
        }
        appendHistory(Creature.localPlayer.nameText, text);
        // Refreshes the chat list only when it is the screen on show.
        if (Display.currentScreen.name.equals("CLASSIC_VIEW")) {
            ((ClassicViewScreen) Display.currentScreen).refreshList();
        }
    }

    public static void joinTeam(int teamId) {
        AppConfig.player.teamId = teamId;
        AppConfig.player.inTeam = true;
    }

    /**
     * lastElement throws on an empty vector; that is caught, so entry stays null and a new entry
     * is started.
     */
    private static void appendHistory(String sender, String text) {
        NamedList entry = null;
        try {
            entry = (NamedList) history.lastElement();
        } catch (Exception e) {
        }
        // A new sender starts a new entry, and the number of entries is not limited.
        if (entry == null || !entry.name.equals(sender)) {
            entry = new NamedList(sender, AppContext.defaultFont.wrapText(text, Display.textWidth));
            history.addElement(entry);
            return;
        } else {
            String[] lines = AppContext.defaultFont.wrapText(text, Display.textWidth);
            String[] values = new String[entry.values.length + lines.length];
            System.arraycopy(entry.values, 0, values, 0, entry.values.length);
            System.arraycopy(lines, 0, values, entry.values.length, lines.length);
            entry.values = values;
            if (entry.values.length > 10) {
                values = new String[10];
                System.arraycopy(entry.values, entry.values.length - 10, values, 0, 10);
                entry.values = values;
            }
            return;
        }
    }

    /**
     * Messages from ids that findCreature cannot match are dropped entirely, with no bubble and no
     * history line.
     */
    public static void appendMessage(int creatureId, String text) {
        Creature creature;
        if ((creature = FarmScene.findCreature(creatureId)) != null && creature.id == creatureId) {
            creature.showMessage(text);
            appendHistory(creature.nameText, text);
            if (Display.currentScreen.name.equals("CLASSIC_VIEW")) {
                ((ClassicViewScreen) Display.currentScreen).refreshList();
            }
        }
    }

    public static void clearHistory() {
        history.removeAllElements();
    }

    /**
     * The menu is closed only when a screen exists, so with no screen inBattle keeps its value;
     * chat history, scene sprites and animals are cleared either way.
     */
    public static void resetMenus() {
        if (BattleHud.currentScreen != null) {
            setMenuActive(false);
        }
        history.removeAllElements();
        FarmScene.sprites.removeAllElements();
        FarmScene.clearAnimals(false);
    }
}
