import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScreen2 extends UiScreen {
    private static FarmScreen2 instance;

    private FarmScreen2() {
        super(true);
        this.name = "FARM_SCREEN";

        // Construct the bitmap farm scene
        FarmScene.initLayer(this);

        // Load farm resources (sprites, UI chrome, backgrounds)
        loadImages();
        createEvents();
        // The width is measured once here; the result is not used
        Resources.textFont.stringWidth(Texts.get(57) + ": ");
        Farm.getInstance().isOwnFarm = true;
        selectedMenuIndex = 0;
        selectedPlot = 0;
        cursorX = new SmoothValue();
        cursorY = new SmoothValue();
        createEffects();
        screenHeight = MessageScreen.height - Layout.softkeyHeight;
        if (farmHeight > MessageScreen.height) {
            offsetY = 37 + (screenHeight - 37 - 4 * plotImage.getHeight()) / 2 - 109;
        } else {
            offsetY = 0;
        }
        for (int i = 0; i < plotBusy.length; i++) {
            plotBusy[i] = false;
        }
    }

    public static FarmScreen2 getInstance() {
        if (instance == null) instance = new FarmScreen2();
        return instance;
    }

    // ========== Tools ==========
    // Tool id for each toolbar slot, on the own farm and on a friend's farm
    private static int[] ownToolByMenu = {1, 0, 2, 4, 5, 3};
    private static int[] friendToolByMenu = {6, 7, 2, 4, 8, 3};

    // ========== Images: Plot Grid ==========
    public Image specialCropImage;
    public Image specialCropHiddenImage;
    private Image weedIcon;
    private Image pestIcon;
    private Image plotImage;
    private Image readyPlotImage;
    private Image lockedPlotImage;
    private Image[] specialPlotImages;
    private Image fertilizedOverlay;

    // ========== Images: Tool Icons ==========
    private Image digIcon;
    private Image shopIcon;
    private Image harvestIcon;
    private Image cleanIcon;
    private Image collectIcon;
    private Image storageIcon;
    private Image[] ownToolIcons;
    private Image addWeedsIcon;
    private Image addPestsIcon;
    private Image stealIcon;
    private Image[] friendToolIcons;
    private Image expandPlotImage;

    // ========== Images: Cursor ==========
    private Image[] activeImages;
    private Image[] pressedImages;
    private Image[] currentToolIcons;

    // ========== Layout ==========
    private int farmHeight;
    private int offsetX = MessageScreen.centerX - 160;
    private int offsetY = MessageScreen.centerY - 160;

    // ========== State ==========
    public int state;
    private int selectedMenuIndex;
    private int selectedPlot;
    private int pressedTicks;

    // ========== Command Events ==========
    private Command2 ownMenuCommand;
    private Command2 friendMenuCommand;
    private Command2 exitCommand;
    private Command2 cancelToolCommand;
    private Command2 applyToolCommand;
    private Command2 returnHomeCommand;

    // ========== Farm Data ==========
    public InventoryItem selectedSeed;
    private int screenHeight;

    // ========== Pending Actions ==========
    private Vector pendingActions = new Vector();
    private long batchStartTime;

    // ========== Plot State Tracking ==========
    private boolean plotBusy[] = new boolean[64];
    private long plotStartTimes[] = new long[64];

    // ========== Timing ==========
    private long lastAnimTime;
    private int animFrame = 0;

    private PlayerInfo viewedPlayer;

    // ========== Animation ==========
    private Effect effects[];
    private SmoothValue cursorX;
    private SmoothValue cursorY;

    // ========== Flags ==========
    private boolean showAvatar;
    private boolean compactInfo;

    // ========== Sub-menu ==========
    public ItemBar menu2;
    private ItemBar actionMenu;
    private boolean toolbarHidden;

    // ========== Messages ==========
    private static long messageTimers[] = new long[16];
    private static String messageText[][] = new String[16][];
    private static long lastSyncTime;

    static {
        for (int i = 0; i < messageTimers.length; i++) {
            messageTimers[i] = -1L;
        }
    }

    private void createEffects() {
        int count = Util.random(2) + 2;
        effects = new Effect[count];
        for (int i = 0; i < count; i++) {
            effects[i] = new Effect();
            effects[i].homeX = Util.random(320);
            effects[i].homeY = Util.random(320);
            effects[i].x = effects[i].homeX;
            effects[i].y = effects[i].homeY;
            effects[i].rangeX = 320;
            effects[i].rangeY = 320;
        }
    }

    private synchronized void loadImages() {
        Resources.prepare();
        ResourcePack.open("/farm.dat");
        expandPlotImage = ResourcePack.getImage(0);
        specialCropImage = ResourcePack.getImage(17);
        specialCropHiddenImage = ResourcePack.getImage(18);
        weedIcon = ResourcePack.getImage(43);
        pestIcon = ResourcePack.getImage(42);
        plotImage = ResourcePack.getImage(2);
        readyPlotImage = ResourcePack.getImage(4);
        lockedPlotImage = ResourcePack.getImage(3);
        specialPlotImages = new Image[10];
        for (int i = 32; i <= 41; i++) {
            specialPlotImages[i - 32] = ResourcePack.getImage(i);
        }
        fertilizedOverlay = ResourcePack.getImage(1);
        digIcon = Resources.toolIcons.digIcon;
        shopIcon = Resources.toolIcons.shopIcon;
        harvestIcon = Resources.toolIcons.harvestIcon;
        cleanIcon = Resources.toolIcons.cleanIcon;
        storageIcon = Resources.toolIcons.storageIcon;
        collectIcon = Resources.toolIcons.collectIcon;
        addWeedsIcon = Resources.toolIcons.addWeedsIcon;
        addPestsIcon = Resources.toolIcons.addPestsIcon;
        stealIcon = Resources.toolIcons.stealIcon;
        activeImages = new Image[10];
        activeImages[0] = null;
        activeImages[1] = ResourcePack.getImage(13);
        activeImages[2] = ResourcePack.getImage(11);
        activeImages[3] = null;
        activeImages[4] = ResourcePack.getImage(15);
        activeImages[5] = ResourcePack.getImage(9);
        activeImages[6] = ResourcePack.getImage(7);
        activeImages[7] = ResourcePack.getImage(5);
        activeImages[8] = ResourcePack.getImage(9);
        pressedImages = new Image[10];
        pressedImages[0] = null;
        pressedImages[1] = ResourcePack.getImage(14);
        pressedImages[2] = ResourcePack.getImage(12);
        pressedImages[3] = null;
        pressedImages[4] = ResourcePack.getImage(16);
        pressedImages[5] = ResourcePack.getImage(10);
        pressedImages[6] = ResourcePack.getImage(8);
        pressedImages[7] = ResourcePack.getImage(6);
        pressedImages[8] = ResourcePack.getImage(10);
        farmHeight = 320;
    }

    public final void onAction(Object o) {
        Command2 command = (Command2) ((Object[]) o)[0];
        switch (command.id) {
            case 1: {
                Vector vector = new Vector();
                vector.addElement(new Command2(11, Texts.get(21), this));
                if (Farm.getInstance().isOwnFarm) {
                    vector.addElement(new Command2(12, Texts.get(22), this));
                }
                vector.addElement(new Command2(24, Texts.get(25), GlobalMenu.handler));
                vector.addElement(new Command2(31, Texts.get(23), GlobalMenu.handler));
                vector.addElement(new Command2(0, Texts.get(277), GlobalMenu.handler));
                vector.addElement(new Command2(38, Texts.get(310), GlobalMenu.handler));
                showMenu(vector, 0);
                return;
            }
            case 2: {
                Vector vector = new Vector();
                vector.addElement(GlobalMenu.backCommand);
                vector.addElement(new Command2(38, Texts.get(310), GlobalMenu.handler));
                vector.addElement(exitCommand);
                ((UiScreen) MessageScreen.currentScreen).showMenu(vector, 0);
                return;
            }
            case 3: {
                Command2 confirm = new Command2(8, Texts.get(59), this);
                Popup.confirm(Texts.get(105), confirm, Command2.cancel);
                return;
            }
            case 4: {
                Command2 confirm = new Command2(9, Texts.get(59), this);
                Popup.confirm(Texts.get(86), confirm, Command2.cancel);
                return;
            }
            case 5: {
                // A toolbar slot was chosen
                this.selectedMenuIndex = actionMenu.getSelectedIndex();
                if (this.selectedMenuIndex < 0) {
                    return;
                }
                int tool;
                if (Farm.getInstance().isOwnFarm) {
                    tool = ownToolByMenu[this.selectedMenuIndex];
                } else {
                    tool = friendToolByMenu[this.selectedMenuIndex];
                }
                if (tool == 0) {
                    Popup.setBusy(true);
                    Packet packet = new Packet(108);
                    try {
                        packet.writer().writeByte(15);
                        packet.writer().writeByte(120);
                        packet.writer().writeByte(0);
                        packet.writer().writeByte(100);
                    } catch (Exception e) {}
                    Network.client.send(packet);
                    packet.dispose();
                } else if (tool == 3) {
                    FarmService.openStorage();
                    Popup.setBusy(true);
                } else {
                    state = tool;
                    leftCommand = applyToolCommand;
                    rightCommand = cancelToolCommand;
                    hideToolbar();
                }
                int menuIndex = this.selectedMenuIndex;
                cursorY.value = screenHeight;
                if (Farm.getInstance().isOwnFarm) {
                    currentToolIcons = ownToolIcons;
                    cursorX.value = (MessageScreen.width - 216 >> 1) + menuIndex * 36;
                } else {
                    currentToolIcons = friendToolIcons;
                    cursorX.value = (MessageScreen.width - 180 >> 1) + menuIndex * 36;
                }
                updateCursorTarget();
                return;
            }
            case 6:
                showToolbar();
                return;
            case 7: {
                // Apply the current tool to the selected plot
                if (Farm.getInstance().isOwnFarm && selectedPlot == Farm.getInstance().plotCount) {
                    FarmRequests.requestExpansionInfo();
                }
                if (plotBusy[selectedPlot]) {
                    return;
                }
                pressedTicks = 3;
                int plotIndex = selectedPlot;
                Plot plot;
                if (!isUnlocked(plotIndex) || (plot = Farm.getInstance().getPlot(selectedPlot)) == null) {
                    return;
                }
                switch (state) {
                    case 1:
                        if (isUnlocked(plotIndex) && Farm.getInstance().isOwnFarm && plot.cropId != 0) {
                            if (plot.cropId > 0) {
                                Popup.confirm(Texts.get(109),
                                        new Command2(Texts.get(59), new DigConfirmAction(this, plotIndex, plot)),
                                        Command2.cancel);
                            } else {
                                queueAction(plotIndex, (byte) 93, plot.id, -1);
                            }
                        }
                        break;
                    case 2:
                        if (isReady(plot)) {
                            queueAction(plotIndex, (byte) 94, plot.id, -1);
                        }
                        break;
                    case 4:
                        if (Farm.getInstance().isOwnFarm) {
                            if (plot.cropId > 0) {
                                if (plot.weeds > 0) {
                                    queueAction(plotIndex, (byte) 91, plot.id, -1);
                                } else if (plot.pests > 0) {
                                    queueAction(plotIndex, (byte) 89, plot.id, -1);
                                }
                            }
                        } else if (plot.cropId > 0) {
                            boolean handled = false;
                            if (plot.weeds > 0) {
                                if (plot.weedsAdded == 0) {
                                    queueAction(plotIndex, (byte) 91, plot.id, -1);
                                    handled = true;
                                } else {
                                    showPlotMessage((byte) selectedPlot, Texts.get(498));
                                }
                            }
                            if (!handled && plot.pests > 0) {
                                if (plot.pestsAdded <= 0) {
                                    queueAction(plotIndex, (byte) 89, plot.id, -1);
                                } else {
                                    showPlotMessage((byte) selectedPlot, Texts.get(498));
                                }
                            }
                        }
                        break;
                    case 5:
                        if (Farm.getInstance().isOwnFarm && plot.cropId > 0) {
                            if (plot.stage == 5) {
                                queueAction(plotIndex, (byte) 88, plot.id, -1);
                            } else {
                                showPlotMessage((byte) selectedPlot, Texts.get(111));
                            }
                        }
                        break;
                    case 6:
                        if (!Farm.getInstance().isOwnFarm && plot.cropId > 0) {
                            if (plot.stage < 3 || plot.stage > 4) {
                                showPlotMessage((byte) selectedPlot, Texts.get(112));
                            } else if (plot.weedsAdded >= 3) {
                                showPlotMessage((byte) selectedPlot, Texts.get(113));
                            } else if (plot.weeds < 3) {
                                queueAction(plotIndex, (byte) 92, plot.id, -1);
                            }
                        }
                        break;
                    case 7:
                        if (!Farm.getInstance().isOwnFarm && plot.cropId > 0) {
                            if (plot.stage == 5) {
                                showPlotMessage((byte) selectedPlot, Texts.get(114));
                            } else if (plot.pestsAdded >= 3) {
                                showPlotMessage((byte) selectedPlot, Texts.get(113));
                            } else if (plot.pests < 3) {
                                queueAction(plotIndex, (byte) 90, plot.id, -1);
                            }
                        }
                        break;
                    case 8:
                        if (!Farm.getInstance().isOwnFarm) {
                            if (plot.stage != 5) {
                                showPlotMessage((byte) selectedPlot, Texts.get(111));
                            } else if (plot.stolenCount > 0) {
                                showPlotMessage((byte) selectedPlot, Texts.get(116));
                            } else {
                                queueAction(plotIndex, (byte) 87, plot.id, -1);
                            }
                        }
                        break;
                    case 9:
                        if (Farm.getInstance().isOwnFarm) {
                            if (selectedSeed.kind != 1 && selectedSeed.kind != 2) {
                                if (selectedSeed.kind == 3 && plot.cropId > 0 && plot.fertilized == 0 && plot.stage < 5) {
                                    queueAction(plotIndex, (byte) 84, plot.id, selectedSeed.id);
                                    afterPlanting();
                                }
                            } else if (plot.cropId != 0) {
                                showPlotMessage((byte) selectedPlot,
                                        "M\u1ea3nh \u0111\u1ea5t n\u00e0y \u0111\u00e3 c\u00f3 c\u00e2y");
                            } else {
                                queueAction(plotIndex, (byte) 85, plot.id, selectedSeed.id);
                                afterPlanting();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 8: {
                Popup.setBusy(true);
                int playerId = Session.player.id;
                Packet packet = new Packet(108);
                try {
                    packet.writer().writeByte(1);
                    packet.writer().writeByte(96);
                    packet.writer().writeInt(playerId);
                } catch (Exception e) {}
                Network.client.send(packet);
                packet.dispose();
                Farm.getInstance().reset();
                return;
            }
            case 9: {
                Popup.setBusy(true);
                Farm.getInstance().reset();
                ListScreen.clearCache();
                releaseResources();
                Transition transition = new Transition();
                transition.start();
                UiScreen.transitions.addElement(transition);
                FarmScene.reset();
                new HomeScreen().open(0);
                return;
            }
            case 10:
                closeDialog();
                Popup.setBusy(true);
                FarmRequests.confirmExpansion();
                return;
            case 11: {
                closeMenu();
                showToolbar();
                ListScreen.clearCache();
                ListScreen listScreen = new ListScreen((byte) 27, (byte) 0, (byte) 0);
                listScreen.open(1);
                return;
            }
            case 12:
                Popup.setBusy(true);
                FarmService.openManagement();
                break;
            default:
                break;
        }
    }

    public final void createEvents() {
        ownMenuCommand = new Command2(1, Texts.get(37), this);
        friendMenuCommand = new Command2(2, Texts.get(37), this);
        returnHomeCommand = new Command2(3, Texts.get(60), this);
        exitCommand = new Command2(4, Texts.get(15), this);
        cancelToolCommand = new Command2(6, Texts.get(46), this);
        applyToolCommand = new Command2(7, Texts.get(26), this);
    }

    public final void beginPlanting() {
        state = 9;
        leftCommand = applyToolCommand;
        rightCommand = cancelToolCommand;
        activeImages[state] = selectedSeed.icon;
        pressedImages[state] = selectedSeed.icon;
    }

    public final void showSeedMenu(Vector items, Vector counts) {
        Popup.closeAll();
        if (menu2 == null) {
            menu2 = new ItemBar(36, 36, null, null, null);
        }
        menu2.setBounds(Layout.margin, MessageScreen.height - Layout.softkeyHeight - 40 - Layout.margin,
                MessageScreen.width - (Layout.margin << 1), 40);
        if (items != null && counts != null) {
            menu2.setItems((byte) 0, items, counts, null, new Command2(1, Texts.get(10), menu2), null);
        }
        hideToolbar();
        addComponent(menu2);
    }

    public final void closeSeedMenu() {
        menu2.detach(this);
    }

    public final void hideToolbar() {
        toolbarHidden = true;
        if (actionMenu != null) {
            actionMenu.detach(this);
        }
    }

    private void releaseResources() {
        expandPlotImage = null;
        specialCropImage = null;
        specialCropHiddenImage = null;
        weedIcon = null;
        pestIcon = null;
        plotImage = null;
        readyPlotImage = null;
        lockedPlotImage = null;
        specialPlotImages = null;
        fertilizedOverlay = null;
        digIcon = null;
        shopIcon = null;
        harvestIcon = null;
        cleanIcon = null;
        storageIcon = null;
        collectIcon = null;
        addWeedsIcon = null;
        addPestsIcon = null;
        stealIcon = null;
        ownToolIcons = null;
        friendToolIcons = null;
        for (int i = 0; i < 8; i++) {
            activeImages[i] = null;
            pressedImages[i] = null;
        }
        currentToolIcons = null;
        instance = null;
        Resources.freeImages();
        Resources.freeSprites();
        Resources.freeCache();
        ListScreen.clearCache();
        ItemBar.cache = null;
        System.gc();
    }

    // Uses up one of the selected seeds; the menu is rebuilt when the last one is gone
    private void afterPlanting() {
        if (menu2.getSelectedCount() == 1) {
            menu2.removeSelected();
            showSeedMenu(null, null);
            state = 101;
            return;
        }
        menu2.decreaseSelected();
    }

    public final void showCostDialog(int price, int level) {
        Vector lines = new Vector();
        boolean affordable = true;
        if (Session.player.gold < price) {
            lines.addElement(Texts.get(107) + Util.formatNumber(price) + " " + Texts.get(84));
            affordable = false;
        } else {
            lines.addElement(Texts.get(107) + Util.formatNumber(price) + " " + Texts.get(84));
        }
        if (Session.player.level < level) {
            lines.addElement(Texts.get(108) + level);
            affordable = false;
        } else {
            lines.addElement(Texts.get(108) + level);
        }
        Command2 confirm = null;
        if (affordable) {
            confirm = new Command2(10, Texts.get(59), this);
        }
        String[] text = new String[lines.size()];
        for (int i = 0; i < text.length; i++) {
            text[i] = (String) lines.elementAt(i);
        }
        GlobalMenu.handler.showMessage("", Texts.get(106), text, null, confirm, Command2.cancel, false);
    }

    public static void resetSyncTimer() {
        lastSyncTime = System.currentTimeMillis();
    }

    public final void update() {
        super.update();
        long now = System.currentTimeMillis();
        // Refresh the farm from the server every two minutes
        if (now - lastSyncTime > 120000L) {
            if (Farm.getInstance().isOwnFarm) {
                FarmRequests.requestFarm(Session.player.id);
            } else {
                FarmRequests.requestFarm(Session.friend.id);
            }
            lastSyncTime = now;
        }
        int index = plotBusy.length;
        while (--index >= 0) {
            if (plotBusy[index] && now - plotStartTimes[index] > 5000L) {
                plotBusy[index] = false;
            }
        }
        if (now - lastAnimTime > 100L) {
            animFrame = (animFrame + 1) % 6;
            lastAnimTime = now;
        }
        if (now - batchStartTime >= 1500L && !pendingActions.isEmpty()) {
            FarmRequests.sendActions(pendingActions);
            pendingActions.removeAllElements();
        }
        if (pressedTicks > 0) {
            pressedTicks--;
        }
        if (Farm.getInstance() != null) {
            for (int i = 0; i < Farm.getInstance().plotCount; i++) {
                Plot plot;
                if (Farm.getInstance().plotReady[i] && (plot = Farm.getInstance().getPlot(i)).growTime != 0) {
                    if (!(plot.status == 0 && plot.subStatus == 1)) {
                        plot.updateGrowth();
                        plot.loadImage();
                    }
                }
            }
        }
        int effectIndex = effects.length;
        while (--effectIndex >= 0) {
            effects[effectIndex].update(now);
        }
        cursorX.step();
        cursorY.step();
        cursorX.step();
        cursorY.step();
        if (showAvatar) {
            Avatar.current.update();
        }
        Resources.tick();
    }

    public final void paintBackground() {
        if (FarmScene.overlayEnabled) {
            super.paintBackground();
        }
    }

    public final void hide() {
        super.hide();
        FarmScene.stop();
    }

    public final void paint() {
        FarmScene.beginFrame();
        FarmScene.setOrigin(offsetX, offsetY);
        FarmScene.paint();
        int gridX = 79 + offsetX;
        int gridY = 109 + offsetY;
        int cellWidth = plotImage.getWidth();
        int cellHeight = plotImage.getHeight();
        byte plotCount = Farm.getInstance().plotCount;
        PlotLayout.refresh();
        for (int i = 0; i < plotCount; i++) {
            int x = gridX + i % 4 * cellWidth;
            int y = gridY + i / 4 * cellHeight;
            if (!Farm.getInstance().plotReady[i]) {
                MessageScreen.graphics.drawImage(lockedPlotImage, x, y, 0);
            } else {
                Plot plot = Farm.getInstance().getPlot(i);
                boolean special = plot.cropId == 56 || plot.cropId == 57;
                if (!isReady(plot)) {
                    if (special && specialPlotImages != null) {
                        MessageScreen.graphics.drawImage(specialPlotImages[PlotLayout.indices[i >> 2][i % 4] - 1], x, y, 0);
                    } else {
                        MessageScreen.graphics.drawImage(plotImage, x, y, 0);
                    }
                } else {
                    MessageScreen.graphics.drawImage(readyPlotImage, x, y, 0);
                }
                if (plot.fertilized != 0) {
                    MessageScreen.graphics.drawImage(fertilizedOverlay, x, y, 0);
                }
                if (plot.cropId != 0) {
                    Image cropImage = plot.image;
                    if (cropImage != null) {
                        if (!special || cropImage != getInstance().specialCropHiddenImage) {
                            MessageScreen.graphics.drawImage(cropImage, x + (cellWidth >> 1), y + cellHeight - 3, 33);
                        }
                        BitmapFont font = Resources.numberFont;
                        if (plot.weeds > 0) {
                            MessageScreen.graphics.drawImage(weedIcon, x, y + cellHeight, 36);
                            font.drawString(MessageScreen.graphics, Integer.toString(plot.weeds), x + weedIcon.getWidth(),
                                    y + cellHeight - font.getHeight(), 20);
                        }
                        if (plot.pests > 0) {
                            MessageScreen.graphics.drawImage(pestIcon, x + cellWidth - 6 - pestIcon.getWidth(), y + cellHeight, 36);
                            font.drawString(MessageScreen.graphics, Integer.toString(plot.pests), x + cellWidth - 6,
                                    y + cellHeight - font.getHeight(), 20);
                        }
                    } else {
                        MessageScreen.graphics.setColor(128, 128, 128);
                        MessageScreen.graphics.fillRect(x, y, 10, 10);
                        plot.loadImage();
                    }
                }
                if (plotBusy[i]) {
                    int iconHeight = Sprite.busyIcon.frameHeight;
                    Sprite.busyIcon.drawFrame(MessageScreen.graphics, animFrame, x + (cellWidth >> 1), y - (iconHeight >> 1), 0, 17);
                }
            }
        }
        for (int i = plotCount; i < Farm.getInstance().maxPlots; i++) {
            int x = gridX + i % 4 * cellWidth;
            int y = gridY + i / 4 * cellHeight;
            MessageScreen.graphics.drawImage(lockedPlotImage, x, y, 0);
            if (i == Farm.getInstance().plotCount && Farm.getInstance().isOwnFarm) {
                MessageScreen.graphics.drawImage(expandPlotImage, x, y, 0);
            }
        }
        FarmScene.paintOverlay();
        if (showAvatar) {
            MessageScreen.graphics.translate(FarmScene.cameraX, FarmScene.cameraY);
            Draw.drawBar(3398399, Avatar.current.x - 15, Avatar.current.y - 91 + 10, 30, 4,
                    Session.player.energy, Session.player.maxEnergy, true);
            Avatar.current.paint();
            MessageScreen.graphics.translate(-FarmScene.cameraX, -FarmScene.cameraY);
        }
        viewedPlayer = Farm.getInstance().isOwnFarm ? Session.player : Session.friend;
        if (viewedPlayer != null) {
            Draw.drawPlayerInfo(viewedPlayer, 3, 1, compactInfo);
        }
        // Info box above the selected plot
        if (state > 0 && state <= 9 && state != 3) {
            byte count = Farm.getInstance().plotCount;
            Graphics graphics = MessageScreen.graphics;
            for (int i = 0; i < count; i++) {
                if (messageTimers[i] == -1L) {
                    int x = gridX + i % 4 * cellWidth;
                    int y = gridY + i / 4 * cellHeight;
                    Plot plot = Farm.getInstance().getPlot(i);
                    if (selectedPlot == i && plot.cropId > 0) {
                        if (plot.stage == 5) {
                            if (showsPlotInfo()) {
                                BitmapFont font = Resources.infoFont;
                                int lineHeight = font.getHeight();
                                int boxWidth = font.stringWidth(Texts.get(118)) + 6 + 32;
                                int boxHeight = (lineHeight << 1) + 9;
                                Plot info = Farm.getInstance().getPlot(i);
                                if (info.harvestCount > 0) {
                                    boxHeight += lineHeight + 3;
                                }
                                if (info.stolenCount > 0) {
                                    boxHeight += lineHeight + 3;
                                }
                                int boxX = x + (readyPlotImage.getWidth() - boxWidth >> 1);
                                int boxY = y - boxHeight - 10;
                                if (boxX < 0) {
                                    boxX = 0;
                                }
                                if (boxX + boxWidth > MessageScreen.width) {
                                    boxX = MessageScreen.width - boxWidth;
                                }
                                if (boxY < 0) {
                                    boxY = 0;
                                }
                                if (boxY + boxHeight > MessageScreen.height) {
                                    boxY = MessageScreen.height - boxHeight;
                                }
                                graphics.setColor(16777215);
                                Draw.drawPanel(boxX, boxY, boxWidth, boxHeight, graphics);
                                Image icon = Resources.getCropIcon(info.cropId);
                                int iconY = boxY + (boxHeight - 30 >> 1);
                                if (icon != null) {
                                    graphics.setColor(16777215);
                                    Draw.drawFrame(boxX + 3, iconY, 30, 30, graphics);
                                    graphics.drawImage(icon, boxX + 3, iconY, 0);
                                } else {
                                    graphics.setColor(128, 128, 128);
                                    graphics.fillRect(boxX + 5, iconY + 2, 10, 10);
                                }
                                int textWidth = boxWidth - 32;
                                boxX += 32;
                                int textY = boxY + 3;
                                font.drawString(graphics, Texts.get(4) + ": " + info.cropName,
                                        boxX + (textWidth >> 1), textY, 17);
                                textY += font.getHeight() + 3;
                                if (info.harvestCount > 0) {
                                    font.drawString(graphics, Texts.get(119) + " " + info.harvestCount,
                                            boxX + (textWidth >> 1), textY, 17);
                                    textY += font.getHeight() + 3;
                                }
                                if (info.stolenCount > 0) {
                                    font.drawString(graphics, Texts.get(122) + " " + info.stolenCount,
                                            boxX + (textWidth >> 1), textY, 17);
                                    textY += font.getHeight() + 3;
                                }
                            }
                        } else if (showsPlotInfo()) {
                            Plot info = Farm.getInstance().getPlot(i);
                            String stageText = Texts.get(289) + " " + info.stage;
                            if (MessageScreen.width < 180) {
                                switch (info.stage) {
                                    case 0:
                                        stageText = Texts.get(308);
                                        break;
                                    case 1:
                                        stageText = Texts.get(309) + " I";
                                        break;
                                    case 2:
                                        stageText = Texts.get(309) + " II";
                                        break;
                                    case 3:
                                        stageText = Texts.get(309) + " III";
                                        break;
                                    case 4:
                                        stageText = Texts.get(309) + " IV";
                                        break;
                                    default:
                                        break;
                                }
                            }
                            int stageLength = info.totalGrowth / 5;
                            int stageProgress = info.growth - stageLength * info.stage;
                            String progressLine = stageText + " (" + Util.formatShort(stageProgress) + "/"
                                    + Util.formatShort(stageLength) + ")";
                            String timeLine = Texts.get(290) + ": " + Util.formatShort(info.timeLeft) + Texts.get(291);
                            Image icon = Resources.getCropIcon(info.cropId);
                            int iconWidth = 30;
                            if (icon != null) {
                                iconWidth = icon.getWidth();
                            }
                            BitmapFont font = Resources.infoFont;
                            int lineHeight = font.getHeight();
                            int boxWidth = Util.max(font.stringWidth(progressLine), font.stringWidth(timeLine))
                                    + (Layout.margin << 1) + iconWidth;
                            int boxHeight = (lineHeight + 3) * 3;
                            int boxX = x + (readyPlotImage.getWidth() - boxWidth >> 1);
                            int boxY = y - boxHeight - 10;
                            if (boxX < 0) {
                                boxX = 0;
                            }
                            if (boxX + boxWidth > MessageScreen.width) {
                                boxX = MessageScreen.width - boxWidth;
                            }
                            if (boxY < 0) {
                                boxY = 0;
                            }
                            if (boxY + boxHeight > MessageScreen.height) {
                                boxY = MessageScreen.height - boxHeight;
                            }
                            graphics.setColor(16777215);
                            Draw.drawPanel(boxX, boxY, boxWidth, boxHeight, graphics);
                            int iconY = boxY + (boxHeight - 30 >> 1);
                            if (icon != null) {
                                graphics.drawImage(icon, boxX + 3, iconY, 0);
                            } else {
                                graphics.setColor(128, 128, 128);
                                graphics.fillRect(boxX + 5, iconY + 2, 10, 10);
                            }
                            int textX = boxX + (iconWidth + Layout.margin);
                            int barY = boxY + 4;
                            int barWidth = boxWidth - iconWidth - 6 >> 1;
                            graphics.setColor(5781541);
                            graphics.fillRect(textX, barY, barWidth, lineHeight >> 1);
                            int filled = info.progressPercent * (barWidth - 2) / 100;
                            graphics.setColor(6275294);
                            graphics.fillRect(textX + 1, barY + 1, filled, (lineHeight >> 1) - 2);
                            int textY = barY + ((lineHeight >> 1) + 3);
                            font.drawString(graphics, progressLine, textX, textY, 20);
                            font.drawString(graphics, timeLine, textX, textY + (lineHeight + 3), 20);
                        }
                    }
                }
            }
        }
        paintPlotMessages(gridX, cellWidth, gridY, cellHeight, MessageScreen.graphics);
        switch (state) {
            case 3:
            case 101:
                break;
            default:
                if (state != 100) {
                    Image image;
                    if (pressedTicks > 0) {
                        image = pressedImages[state];
                    } else {
                        image = activeImages[state];
                    }
                    if (image != null) {
                        MessageScreen.graphics.drawImage(image, cursorX.value, cursorY.value, 3);
                    }
                }
                break;
        }
        int effectIndex = effects.length;
        while (--effectIndex >= 0) {
            effects[effectIndex].paint(0, 0);
        }
        Notifications.paint();
    }

    // A plot is ready once its remaining grow time is under a minute
    public static boolean isReady(Plot plot) {
        if (plot.growTime != 0 && (plot.growTime - (System.currentTimeMillis() - plot.updatedAt) / 1000L) / 60L > 0L) {
            return false;
        }
        return true;
    }

    public final boolean keyPressed(int type, int keyCode) {
        if (super.keyPressed(type, keyCode)) {
            return true;
        }
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (type == 0) {
                    boolean moved = false;
                    switch (keyCode) {
                        case -4:
                            if (selectedPlot % 4 != 3) {
                                selectedPlot++;
                            }
                            moved = true;
                            break;
                        case -3:
                            if (selectedPlot % 4 != 0) {
                                selectedPlot--;
                            }
                            moved = true;
                            break;
                        case -2:
                            if (state != 100 && state != 101) {
                                selectedPlot = (selectedPlot + 4) % 16;
                            }
                            moved = true;
                            break;
                        case -1:
                            if (selectedPlot < 4) {
                                selectedPlot = 16 + selectedPlot - 4;
                            } else {
                                selectedPlot -= 4;
                            }
                            moved = true;
                            break;
                        default:
                            break;
                    }
                    if (moved) {
                        updateCursorTarget();
                    }
                    return moved;
                }
                break;
            case 100:
                if (type == 0) {
                    return false;
                }
                break;
            case 101:
                break;
            default:
                return false;
        }
        return false;
    }

    public final void clearBusyPlots() {
        for (int i = 0; i < plotBusy.length; i++) {
            plotBusy[i] = false;
        }
    }

    // Actions of one type are batched; a new type sends the batch at once
    private void queueAction(int plotIndex, byte type, long plotId, int itemId) {
        plotBusy[plotIndex] = true;
        plotStartTimes[plotIndex] = System.currentTimeMillis();
        if (pendingActions.isEmpty()) {
            batchStartTime = System.currentTimeMillis();
        }
        if (!pendingActions.isEmpty() && type != ((FarmAction) pendingActions.lastElement()).type) {
            FarmRequests.sendActions(pendingActions);
            pendingActions.removeAllElements();
        }
        pendingActions.addElement(new FarmAction(type, plotId, itemId));
    }

    private static boolean isUnlocked(int plotIndex) {
        if (plotIndex <= Farm.getInstance().plotCount) {
            return true;
        }
        return false;
    }

    public final void showToolbar() {
        removeComponent(menu2);
        if (toolbarHidden) {
            actionMenu.y = MessageScreen.height;
            actionMenu.targetY = MessageScreen.height - Layout.softkeyHeight - 40 - Layout.margin;
            addComponent(actionMenu);
        }
        toolbarHidden = false;
        MenuItem item;
        if ((item = actionMenu.getItem(selectedMenuIndex)) != null) {
            item.focus();
        } else {
            actionMenu.getItem(0).focus();
        }
        state = 101;
        if (Farm.getInstance().isOwnFarm) {
            actionMenu.secondaryCommand = exitCommand;
            actionMenu.leftCommand = ownMenuCommand;
            return;
        }
        actionMenu.secondaryCommand = returnHomeCommand;
        actionMenu.leftCommand = friendMenuCommand;
    }

    private boolean showsPlotInfo() {
        if (Farm.getInstance().isOwnFarm) {
            if (selectedMenuIndex == 1 || selectedMenuIndex == 3) {
                return false;
            }
        } else if (selectedMenuIndex == 0 || selectedMenuIndex == 1 || selectedMenuIndex == 3) {
            return false;
        }
        return true;
    }

    public final void enter() {
        selectedMenuIndex = 0;
        showAvatar = Farm.getInstance().isOwnFarm && MessageScreen.width > 180;
        compactInfo = Farm.getInstance().isOwnFarm && MessageScreen.width <= 180;
        PlotLayout.refresh();
        removeComponent(actionMenu);
        toolbarHidden = true;
        if (Farm.getInstance().isOwnFarm) {
            if (ownToolIcons == null) {
                ownToolIcons = new Image[6];
                ownToolIcons[0] = digIcon;
                ownToolIcons[1] = shopIcon;
                ownToolIcons[2] = harvestIcon;
                ownToolIcons[3] = cleanIcon;
                ownToolIcons[4] = collectIcon;
                ownToolIcons[5] = storageIcon;
            }
        } else if (friendToolIcons == null) {
            friendToolIcons = new Image[5];
            friendToolIcons[0] = addWeedsIcon;
            friendToolIcons[1] = addPestsIcon;
            friendToolIcons[2] = harvestIcon;
            friendToolIcons[3] = cleanIcon;
            friendToolIcons[4] = stealIcon;
        }
        if (Farm.getInstance().isOwnFarm) {
            currentToolIcons = ownToolIcons;
        } else {
            currentToolIcons = friendToolIcons;
        }
        Vector icons = new Vector();
        for (int i = 0; i < currentToolIcons.length; i++) {
            icons.addElement(currentToolIcons[i]);
        }
        actionMenu = new ItemBar(36, 36, ownMenuCommand, null, exitCommand);
        if (MessageScreen.width > 224) {
            if (currentToolIcons == ownToolIcons) {
                actionMenu.setBounds(MessageScreen.width - 224 >> 1, MessageScreen.height, 224, 40);
            } else {
                actionMenu.setBounds(MessageScreen.width - 195 >> 1, MessageScreen.height, 195, 40);
            }
        } else {
            actionMenu.setBounds(Layout.margin, MessageScreen.height, MessageScreen.width - (Layout.margin << 1), 40);
        }
        actionMenu.setItems((byte) 1, icons, new Vector(), null, new Command2(5, "", this), null);
        showToolbar();
        Transition transition = new Transition();
        transition.start();
        UiScreen.transitions.addElement(transition);
        open(1);
    }

    public final void show() {
        showToolbar();
        super.show();
    }

    private static void setPlotMessage(byte plotIndex, String[] lines) {
        if (plotIndex < 0) {
            return;
        }
        if (plotIndex >= Farm.getInstance().plotCount) {
            return;
        }
        messageTimers[plotIndex] = System.currentTimeMillis();
        messageText[plotIndex] = lines;
    }

    public static void showPlotMessage(byte plotIndex, String text) {
        int maxWidth = MessageScreen.width / 2 - 4;
        BitmapFont font;
        if ((font = Resources.textFont).stringWidth(text) > maxWidth) {
            String[] lines = font.wrap(text, maxWidth);
            getInstance();
            setPlotMessage(plotIndex, lines);
            return;
        }
        getInstance();
        setPlotMessage(plotIndex, new String[]{text});
    }

    // Speech bubbles above plots; each one is shown for four seconds
    private static void paintPlotMessages(int gridX, int cellWidth, int gridY, int cellHeight, Graphics graphics) {
        for (int i = 0; i < Farm.getInstance().plotCount; i++) {
            if (messageTimers[i] != -1L) {
                int x = gridX + i % 4 * cellWidth;
                int y = gridY + (i >> 2) * cellHeight;
                String[] lines = messageText[i];
                int maxWidth = 0;
                for (int k = 0; k < lines.length; k++) {
                    int lineWidth;
                    if ((lineWidth = Resources.textFont.stringWidth(lines[k])) > maxWidth) {
                        maxWidth = lineWidth;
                    }
                }
                maxWidth += 4;
                int lineHeight;
                int boxHeight = (lineHeight = Resources.textFont.getHeight()) * lines.length + 4;
                Draw.drawBubble(graphics, x + (cellWidth >> 1), y, maxWidth, boxHeight, 10);
                for (int k = 0; k < lines.length; k++) {
                    Resources.textFont.drawString(graphics, lines[k], x + (cellWidth >> 1), y - 10 - boxHeight + lineHeight * k, 17);
                }
                if (System.currentTimeMillis() - messageTimers[i] >= 4000L) {
                    messageTimers[i] = -1L;
                }
            }
        }
    }

    public final void moveCursorTo(int x, int y) {
        cursorX.value = x;
        cursorY.value = y;
        updateCursorTarget();
    }

    private void updateCursorTarget() {
        int gridX = 79 + offsetX;
        int gridY = 109 + offsetY;
        int cellWidth = plotImage.getWidth();
        int cellHeight = plotImage.getHeight();
        int targetX = gridX + selectedPlot % 4 * cellWidth + (cellWidth >> 1);
        int targetY = gridY + selectedPlot / 4 * cellHeight + (cellHeight >> 1);
        cursorX.target = targetX;
        cursorY.target = targetY;
    }

    static void queueRemoval(FarmScreen2 screen, int plotIndex, byte type, long plotId, int itemId) {
        screen.queueAction(plotIndex, (byte) 93, plotId, -1);
    }
}
