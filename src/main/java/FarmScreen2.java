/*
 * Runs the farm screen, a single object from getInstance that draws a four-column plot grid over a
 * scrolled scene for the player's own farm or a visited friend's, as GameState.isOwnFarm says.
 * Choosing a toolbar slot fires command 5, which turns the slot into a tool state. The arrow keys
 * then move a cursor between plots, and the apply command, id 7, checks the plot's fields and
 * queues a typed action or shows a speech bubble. Queued actions wait in pendingActions until
 * update sends them; update also ages busy markers, steps plot timers and asks for the farm again
 * every two minutes. clearBackground paints every frame, with per-plot bubbles kept in static
 * arrays so showPlotMessage can be called without a screen reference. The state field links these
 * parts: 1 to 9 are tools and 101 means the toolbar has focus, and it picks both the cursor image
 * and the allowed actions.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScreen2 extends UiScreen {
    /**
     * The one shared screen; getInstance creates it on demand, and releaseResources clears it so
     * the next call builds and loads everything again.
     */
    private static FarmScreen2 instance;

    /**
     * Field initialisers have already run after super(true), before this body. Order matters
     * below: loadImages sets plotImage and farmHeight, which the offsetY calculation reads, and
     * createCommands must run before enter and showToolbar use the commands.
     */
    private FarmScreen2() {
        super(true);
        this.name = "FARM_SCREEN";

        // Construct the bitmap farm scene
        FarmScene.initLayer(this);

        // Load farm resources (sprites, UI chrome, backgrounds)
        loadImages();
        createCommands();
        // The width is measured once here; the result is not used
        AppContext.textFont.measureWidth(LocalizedStrings.getLabel(57) + ": ");
        // A newly built screen sets the shared flag to the player's own farm; enter, handleEvent
        // and painting read it later.
        GameState.getInstance().isOwnFarm = true;
        selectedMenuIndex = 0;
        selectedPlot = 0;
        cursorX = new ScrollState();
        cursorY = new ScrollState();
        createEffects();
        // The bottom of the farm area, above the soft-key row; case 5 of handleEvent also uses it
        // as the cursor's starting y.
        screenHeight = Display.height - UiPainter.rowSpacing;
        // When the 320-pixel scene is taller than the display, the grid of four rows is centred
        // between y = 37 and screenHeight. Example: height 300, rowSpacing 20 and 40-pixel cells
        // give 37 + (280 - 37 - 160) / 2 - 109 = -31, so the grid top lands at 109 - 31 = 78.
        if (farmHeight > Display.height) {
            offsetY = 37 + (screenHeight - 37 - 4 * plotImage.getHeight()) / 2 - 109;
        } else {
            offsetY = 0;
        }
        // No plot starts with a spinner or a blocked apply.
        for (int i = 0; i < plotBusy.length; i++) {
            plotBusy[i] = false;
        }
    }

    /**
     * Creates the screen on the first call; showPlotMessage calls this only so that the screen
     * exists.
     */
    public static FarmScreen2 getInstance() {
        if (instance == null) instance = new FarmScreen2();
        return instance;
    }

    // ========== Tools ==========
    // Tool id for each toolbar slot, on the own farm and on a friend's farm
    private static int[] ownToolByMenu = {1, 0, 2, 4, 5, 3};
    /**
     * The index is the toolbar slot and the value becomes state. Values 0 and 3 are the exception:
     * case 5 of handleEvent acts on them at once instead of entering a tool mode. With the icon
     * order set in enter, own slots map dig 1, shop 0, harvest 2, clean 4, collect 5, storage 3,
     * and friend slots map 6, 7, 2, 4, 8.
     */
    private static int[] friendToolByMenu = {6, 7, 2, 4, 8, 3};

    // ========== Images: Plot Grid ==========
    public Image specialCropImage;
    /**
     * clearBackground compares a plot's icon with this image by identity: on a special plot that
     * icon is not drawn.
     */
    public Image specialCropHiddenImage;
    private Image weedIcon;
    private Image pestIcon;
    /**
     * Its width and height set the grid cell size used for painting, for cursor placement and in
     * the constructor's offsetY calculation.
     */
    Image plotImage;
    Image readyPlotImage;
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
    /**
     * activeImages and pressedImages are indexed by state, and the cursor uses the pressed one
     * while pressedTicks is above zero. Entries 0 and 3 stay null, so those states draw no cursor,
     * and entry 9 is filled with the seed image by beginPlanting.
     */
    private Image[] pressedImages;
    /**
     * Points at ownToolIcons or friendToolIcons, matching the farm being shown.
     */
    private Image[] currentToolIcons;

    // ========== Layout ==========
    private int farmHeight;
    /**
     * offsetX and offsetY shift the 320 by 320 scene and the plot grid, whose top-left corner is
     * at (79 + offsetX, 109 + offsetY). offsetX centres the scene horizontally; the constructor
     * replaces the initial offsetY.
     */
    private int offsetX = Display.centerX - 160;
    private int offsetY = Display.centerY - 160;

    // ========== State ==========
    public int state;
    /**
     * The last chosen toolbar slot; showToolbar gives that slot focus again, and showsPlotInfo
     * reads it to decide whether an info box is shown.
     */
    private int selectedMenuIndex;
    /**
     * Grid index under the cursor, in column selectedPlot % 4 and row selectedPlot / 4; keyPressed
     * keeps it within 0..15.
     */
    private int selectedPlot;
    /**
     * Set to 3 when a tool is applied and counted down by update, so the pressed cursor image
     * shows for three ticks.
     */
    private int pressedTicks;

    // ========== Command Events ==========
    private Command2 ownMenuCommand;
    /**
     * Each command's id selects the handleEvent case that runs when the command fires.
     */
    private Command2 friendMenuCommand;
    private Command2 exitCommand;
    private Command2 cancelToolCommand;
    private Command2 applyToolCommand;
    private Command2 returnHomeCommand;

    // ========== Farm Data ==========
    public Crop selectedSeed;
    private int screenHeight;

    // ========== Pending Actions ==========
    private Vector pendingActions = new Vector();
    /**
     * Time the current batch in pendingActions began; update sends the batch once it is 1.5 s old.
     */
    private long batchStartTime;

    // ========== Plot State Tracking ==========
    private boolean plotBusy[] = new boolean[64];
    /**
     * plotBusy marks a plot whose action was just queued: the plot shows a spinner and ignores
     * apply, and update clears the mark five seconds after the time stored here. Both arrays hold
     * 64 entries, while the grid uses at most 16.
     */
    private long plotStartTimes[] = new long[64];

    // ========== Timing ==========
    private long lastAnimTime;
    /**
     * Spinner frame in 0..5, advanced at most every 100 ms by update.
     */
    private int animFrame = 0;

    /**
     * Set on every paint to the player whose info panel is drawn: the local player on the own
     * farm, otherwise the visited one.
     */
    private FriendEntry viewedPlayer;

    // ========== Animation ==========
    private WanderingSprite effects[];
    /**
     * Painting places the cursor at current, and updateCursorTarget sets only target; update calls
     * ScrollState.update on both axes each tick.
     */
    private ScrollState cursorX;
    private ScrollState cursorY;

    // ========== Flags ==========
    private boolean showAvatar;
    /**
     * enter sets showAvatar and compactInfo from the width, on the own farm only. Above 180 pixels
     * the avatar is drawn; at 180 or below the player info is drawn compact. On a friend's farm
     * both are false.
     */
    private boolean compactInfo;

    // ========== Sub-menu ==========
    public GameCore seedMenu;
    /**
     * The toolbar; enter builds a new one on every entry. seedMenu is the seed bar that
     * showSeedMenu creates once and then reuses.
     */
    private GameCore actionMenu;
    /**
     * True while the toolbar is sliding away or gone; showToolbar puts it back in place only when
     * this is set.
     */
    private boolean toolbarHidden;

    // ========== Messages ==========
    private static long messageTimers[] = new long[16];
    /**
     * Speech bubbles per plot index. A timer of -1 means no bubble; any other value is the time
     * the bubble was set, and messageText holds its wrapped lines.
     */
    private static String messageText[][] = new String[16][];
    /**
     * Time of the last farm request; update sends another once two minutes have passed.
     */
    private static long lastSyncTime;

    static {
        // Every slot starts with no bubble.
        for (int i = 0; i < messageTimers.length; i++) {
            messageTimers[i] = -1L;
        }
    }

    /**
     * Makes nextRandom(2) + 2 sprites. Each one gets a random target inside the 320 by 320 scene,
     * and its position is set equal to that target, so position and target agree from the start.
     */
    private void createEffects() {
        int count = GameUtils.nextRandom(2) + 2;
        effects = new WanderingSprite[count];
        for (int i = 0; i < count; i++) {
            effects[i] = new WanderingSprite();
            effects[i].targetX = GameUtils.nextRandom(320);
            effects[i].targetY = GameUtils.nextRandom(320);
            effects[i].x = effects[i].targetX;
            effects[i].y = effects[i].targetY;
            effects[i].maxX = 320;
            effects[i].maxY = 320;
        }
    }

    /**
     * Loads plot and cursor images by index from the farm resource file and copies the tool icons
     * from AppContext; AppContext.init runs before any of those fields are read. Images 32 to 41
     * fill specialPlotImages slots 0 to 9. farmHeight is set to 320, the scene height the
     * constructor compares with the display.
     */
    private synchronized void loadImages() {
        AppContext.init();
        ResourceLoader2.setResourcePath("/farm.dat");
        expandPlotImage = ResourceLoader2.loadImage(0);
        specialCropImage = ResourceLoader2.loadImage(17);
        specialCropHiddenImage = ResourceLoader2.loadImage(18);
        weedIcon = ResourceLoader2.loadImage(43);
        pestIcon = ResourceLoader2.loadImage(42);
        plotImage = ResourceLoader2.loadImage(2);
        readyPlotImage = ResourceLoader2.loadImage(4);
        lockedPlotImage = ResourceLoader2.loadImage(3);
        specialPlotImages = new Image[10];
        for (int i = 32; i <= 41; i++) {
            specialPlotImages[i - 32] = ResourceLoader2.loadImage(i);
        }
        fertilizedOverlay = ResourceLoader2.loadImage(1);
        digIcon = AppContext.images.digIcon;
        shopIcon = AppContext.images.shopIcon;
        harvestIcon = AppContext.images.harvestIcon;
        cleanIcon = AppContext.images.cleanIcon;
        storageIcon = AppContext.images.storageIcon;
        collectIcon = AppContext.images.collectIcon;
        addWeedsIcon = AppContext.images.addWeedsIcon;
        addPestsIcon = AppContext.images.addPestsIcon;
        stealIcon = AppContext.images.stealIcon;
        activeImages = new Image[10];
        activeImages[0] = null;
        activeImages[1] = ResourceLoader2.loadImage(13);
        activeImages[2] = ResourceLoader2.loadImage(11);
        activeImages[3] = null;
        activeImages[4] = ResourceLoader2.loadImage(15);
        activeImages[5] = ResourceLoader2.loadImage(9);
        activeImages[6] = ResourceLoader2.loadImage(7);
        activeImages[7] = ResourceLoader2.loadImage(5);
        activeImages[8] = ResourceLoader2.loadImage(9);
        pressedImages = new Image[10];
        pressedImages[0] = null;
        pressedImages[1] = ResourceLoader2.loadImage(14);
        pressedImages[2] = ResourceLoader2.loadImage(12);
        pressedImages[3] = null;
        pressedImages[4] = ResourceLoader2.loadImage(16);
        pressedImages[5] = ResourceLoader2.loadImage(10);
        pressedImages[6] = ResourceLoader2.loadImage(8);
        pressedImages[7] = ResourceLoader2.loadImage(6);
        pressedImages[8] = ResourceLoader2.loadImage(10);
        farmHeight = 320;
    }

    /**
     * Dispatches on the id of the Command2 held in element 0 of the event array. The ids come from
     * createCommands, from the menus built here, from the toolbar item command created in enter
     * (5) and from showCostDialog (10). Every case ends on its own, so no step is shared between
     * cases.
     */
    public final void handleEvent(Object event) {
        Command2 command = (Command2) ((Object[]) event)[0];
        switch (command.id) {
            case 1: {
                // Own-farm menu. The entry with id 12, the storage request, is added only on the
                // own farm; ids 24, 31, 0 and 38 are handled by FriendMenu.
                Vector vector = new Vector();
                vector.addElement(new Command2(11, LocalizedStrings.getLabel(21), this));
                if (GameState.getInstance().isOwnFarm) {
                    vector.addElement(new Command2(12, LocalizedStrings.getLabel(22), this));
                }
                vector.addElement(new Command2(24, LocalizedStrings.getLabel(25), FriendMenu.instance));
                vector.addElement(new Command2(31, LocalizedStrings.getLabel(23), FriendMenu.instance));
                vector.addElement(new Command2(0, LocalizedStrings.getLabel(277), FriendMenu.instance));
                vector.addElement(new Command2(38, LocalizedStrings.getLabel(310), FriendMenu.instance));
                showMenu(vector, 0);
                return;
            }
            case 2: {
                // Friend-farm menu, shown on whichever screen is current.
                Vector vector = new Vector();
                vector.addElement(FriendMenu.communityCommand);
                vector.addElement(new Command2(38, LocalizedStrings.getLabel(310), FriendMenu.instance));
                vector.addElement(exitCommand);
                Display.currentScreen.showMenu(vector, 0);
                return;
            }
            case 3: {
                // Asks before going home; confirming fires id 8.
                Command2 confirm = new Command2(8, LocalizedStrings.getLabel(59), this);
                AlertDialog.showConfirm(LocalizedStrings.getLabel(105), confirm, Command2.CANCEL);
                return;
            }
            case 4: {
                // Asks before leaving; confirming fires id 9.
                Command2 confirm = new Command2(9, LocalizedStrings.getLabel(59), this);
                AlertDialog.showConfirm(LocalizedStrings.getLabel(86), confirm, Command2.CANCEL);
                return;
            }
            case 5: {
                // A toolbar slot was chosen
                this.selectedMenuIndex = actionMenu.getFocusedIndex();
                // A negative index means no slot has focus, so nothing changes.
                if (this.selectedMenuIndex < 0) {
                    return;
                }
                int tool;
                if (GameState.getInstance().isOwnFarm) {
                    tool = ownToolByMenu[this.selectedMenuIndex];
                } else {
                    tool = friendToolByMenu[this.selectedMenuIndex];
                }
                // Tool 0 opens a wait dialog and sends a request packet at once, instead of
                // entering a tool mode.
                if (tool == 0) {
                    AlertDialog.showDefault(true);
                    Packet packet = new Packet(108);
                    try {
                        packet.getOutput().writeByte(15);
                        packet.getOutput().writeByte(120);
                        packet.getOutput().writeByte(0);
                        packet.getOutput().writeByte(100);
                    } catch (Exception e) {}
                    Network.connection.send(packet);
                    packet.close();
                } else if (tool == 3) {
                    ServerMessages.requestCropStorage();
                    AlertDialog.showDefault(true);
                } else {
                    // Any other tool becomes the state: the soft keys switch to apply and cancel,
                    // and the toolbar slides away.
                    state = tool;
                    leftCommand = applyToolCommand;
                    centerCommand = cancelToolCommand;
                    hideToolbar();
                }
                // The cursor is placed on the chosen toolbar slot and its target set to the
                // selected plot. The toolbar is centred in 36-pixel steps, six slots wide (216) on
                // the own farm and five (180) on a friend's. Example: a 240-pixel display, own
                // farm, slot 2 gives (240 - 216) / 2 + 72 = 84.
                int menuIndex = this.selectedMenuIndex;
                cursorY.current = screenHeight;
                if (GameState.getInstance().isOwnFarm) {
                    currentToolIcons = ownToolIcons;
                    cursorX.current = (Display.width - 216 >> 1) + menuIndex * 36;
                } else {
                    currentToolIcons = friendToolIcons;
                    cursorX.current = (Display.width - 180 >> 1) + menuIndex * 36;
                }
                updateCursorTarget();
                return;
            }
            case 6:
                showToolbar();
                return;
            case 7: {
                // Apply the current tool to the selected plot
                if (GameState.getInstance().isOwnFarm && selectedPlot == GameState.getInstance().plotCount) {
                    PacketSender.requestExpansionInfo();
                }
                // A queued action on this plot blocks another one until update clears the mark
                // after 5 s or clearBusyPlots runs.
                if (plotBusy[selectedPlot]) {
                    return;
                }
                // Shows the pressed cursor image for the next three update calls.
                pressedTicks = 3;
                int plotIndex = selectedPlot;
                CardState plot;
                // isUnlocked accepts indices up to and including plotCount, and a null plot also
                // ends the action. getPlot runs only when the plot is unlocked.
                if (!isUnlocked(plotIndex) || (plot = GameState.getInstance().getPlot(selectedPlot)) == null) {
                    return;
                }
                // Each case checks the plot's fields for the active tool. It then queues an action
                // type for the plot id or shows a bubble over the plot; when a check fails without
                // a message, nothing happens.
                switch (state) {
                    case 1:
                        // Tool 1 acts on the own farm only. A cropId above zero first asks for
                        // confirmation through a SendHandler; a negative cropId queues type 93 at
                        // once; an empty plot (0) is ignored.
                        if (isUnlocked(plotIndex) && GameState.getInstance().isOwnFarm && plot.cropId != 0) {
                            if (plot.cropId > 0) {
                                AlertDialog.showConfirm(LocalizedStrings.getLabel(109),
                                        new Command2(LocalizedStrings.getLabel(59), new SendHandler(this, plotIndex, plot)),
                                        Command2.CANCEL);
                            } else {
                                queueAction(plotIndex, (byte) 93, plot.id, -1);
                            }
                        }
                        break;
                    case 2:
                        // Tool 2 queues type 94 only when isReady finds less than a minute of
                        // growth left.
                        if (isReady(plot)) {
                            queueAction(plotIndex, (byte) 94, plot.id, -1);
                        }
                        break;
                    case 4:
                        // Tool 4 handles active, drawn beside weedIcon, before stage, drawn beside
                        // pestIcon, so one press queues at most one of them. On the own farm it
                        // queues 91 or 89 with no further checks.
                        if (GameState.getInstance().isOwnFarm) {
                            if (plot.cropId > 0) {
                                if (plot.active > 0) {
                                    queueAction(plotIndex, (byte) 91, plot.id, -1);
                                } else if (plot.stage > 0) {
                                    queueAction(plotIndex, (byte) 89, plot.id, -1);
                                }
                            }
                        } else if (plot.cropId > 0) {
                            // On a friend's farm, rank must be 0 for type 91 and bonus at most 0
                            // for type 89; otherwise the same bubble is shown. handled stops a
                            // queued 91 from also queuing 89, while a refused 91 still lets 89 be
                            // tried.
                            boolean handled = false;
                            if (plot.active > 0) {
                                if (plot.rank == 0) {
                                    queueAction(plotIndex, (byte) 91, plot.id, -1);
                                    handled = true;
                                } else {
                                    showPlotMessage((byte) selectedPlot, LocalizedStrings.getLabel(498));
                                }
                            }
                            if (!handled && plot.stage > 0) {
                                if (plot.bonus <= 0) {
                                    queueAction(plotIndex, (byte) 89, plot.id, -1);
                                } else {
                                    showPlotMessage((byte) selectedPlot, LocalizedStrings.getLabel(498));
                                }
                            }
                        }
                        break;
                    case 5:
                        if (GameState.getInstance().isOwnFarm && plot.cropId > 0) {
                            // Tool 5 acts only on the own farm and only on tier 5 plots; a plot of
                            // any other tier gets a bubble.
                            if (plot.tier == 5) {
                                queueAction(plotIndex, (byte) 88, plot.id, -1);
                            } else {
                                showPlotMessage((byte) selectedPlot, LocalizedStrings.getLabel(111));
                            }
                        }
                        break;
                    case 6:
                        if (!GameState.getInstance().isOwnFarm && plot.cropId > 0) {
                            // Tool 6 on a friend's farm needs tier 3 or 4 and rank below 3. It
                            // queues 92 only while active is below 3. Example: tier 4, rank 1 and
                            // active 2 queue 92; active 3 does nothing.
                            if (plot.tier < 3 || plot.tier > 4) {
                                showPlotMessage((byte) selectedPlot, LocalizedStrings.getLabel(112));
                            } else if (plot.rank >= 3) {
                                showPlotMessage((byte) selectedPlot, LocalizedStrings.getLabel(113));
                            } else if (plot.active < 3) {
                                queueAction(plotIndex, (byte) 92, plot.id, -1);
                            }
                        }
                        break;
                    case 7:
                        if (!GameState.getInstance().isOwnFarm && plot.cropId > 0) {
                            // Tool 7 follows tool 6 with different checks: it refuses tier 5, uses
                            // bonus in place of rank and stage in place of active, and queues 90.
                            if (plot.tier == 5) {
                                showPlotMessage((byte) selectedPlot, LocalizedStrings.getLabel(114));
                            } else if (plot.bonus >= 3) {
                                showPlotMessage((byte) selectedPlot, LocalizedStrings.getLabel(113));
                            } else if (plot.stage < 3) {
                                queueAction(plotIndex, (byte) 90, plot.id, -1);
                            }
                        }
                        break;
                    case 8:
                        if (!GameState.getInstance().isOwnFarm) {
                            // Tool 8 needs a tier 5 plot with extra at 0 and does not test cropId.
                            if (plot.tier != 5) {
                                showPlotMessage((byte) selectedPlot, LocalizedStrings.getLabel(111));
                            } else if (plot.extra > 0) {
                                showPlotMessage((byte) selectedPlot, LocalizedStrings.getLabel(116));
                            } else {
                                queueAction(plotIndex, (byte) 87, plot.id, -1);
                            }
                        }
                        break;
                    case 9:
                        if (GameState.getInstance().isOwnFarm) {
                            // Tool 9 plants selectedSeed, which beginPlanting expects to be set.
                            // Kinds 1 and 2 need an empty plot (cropId 0) and queue 85. Kind 3
                            // needs a growing plot with score 0 below tier 5 and queues 84. Other
                            // kinds do nothing, and a seed is used up through afterPlanting only
                            // when an action is queued.
                            if (selectedSeed.kind != 1 && selectedSeed.kind != 2) {
                                if (selectedSeed.kind == 3 && plot.cropId > 0 && plot.score == 0 && plot.tier < 5) {
                                    queueAction(plotIndex, (byte) 84, plot.id, selectedSeed.itemId);
                                    afterPlanting();
                                }
                            } else if (plot.cropId != 0) {
                                // A fixed text rather than a localized label, shown when the plot
                                // already holds a crop.
                                showPlotMessage((byte) selectedPlot,
                                        "M\u1ea3nh \u0111\u1ea5t n\u00e0y \u0111\u00e3 c\u00f3 c\u00e2y");
                            } else {
                                queueAction(plotIndex, (byte) 85, plot.id, selectedSeed.itemId);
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
                // Going home: sends a request carrying the player's id behind a wait dialog, then
                // resets GameState.
                AlertDialog.showDefault(true);
                int playerId = AppConfig.player.id;
                Packet packet = new Packet(108);
                try {
                    packet.getOutput().writeByte(1);
                    packet.getOutput().writeByte(96);
                    packet.getOutput().writeInt(playerId);
                } catch (Exception e) {}
                Network.connection.send(packet);
                packet.close();
                GameState.getInstance().reset();
                return;
            }
            case 9: {
                // Leaving the farm clears the game state and the request lists, drops this
                // screen's images and the singleton, starts a stripe transition and opens the area
                // selection screen.
                AlertDialog.showDefault(true);
                GameState.getInstance().reset();
                ConnectRequest.clearAll();
                releaseResources();
                StripeBackground transition = new StripeBackground();
                transition.start();
                UiScreen.tickers.addElement(transition);
                FarmScene.reset();
                new AreaSelectScreen().open(0);
                return;
            }
            case 10:
                // Confirmed expansion, fired from the dialog built by showCostDialog.
                dismissSheet();
                AlertDialog.showDefault(true);
                PacketSender.confirmExpansion();
                return;
            case 11: {
                // Closes the menu, brings the toolbar back and opens a request list screen.
                hideMenu();
                showToolbar();
                ConnectRequest.clearAll();
                ConnectRequest listScreen = new ConnectRequest((byte) 27, (byte) 0, (byte) 0);
                listScreen.open(1);
                return;
            }
            case 12:
                // Storage request from the own-farm menu; it breaks instead of returning, with the
                // same effect.
                AlertDialog.showDefault(true);
                ServerMessages.requestCropStorage();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the commands once. The own and friend menu commands share a label but fire different
     * ids, so they open different menus.
     */
    public final void createCommands() {
        ownMenuCommand = new Command2(1, LocalizedStrings.getLabel(37), this);
        friendMenuCommand = new Command2(2, LocalizedStrings.getLabel(37), this);
        returnHomeCommand = new Command2(3, LocalizedStrings.getLabel(60), this);
        exitCommand = new Command2(4, LocalizedStrings.getLabel(15), this);
        cancelToolCommand = new Command2(6, LocalizedStrings.getLabel(46), this);
        applyToolCommand = new Command2(7, LocalizedStrings.getLabel(26), this);
    }

    /**
     * Enters planting mode with selectedSeed, which must be set first. The seed image replaces
     * both cursor images for state 9, so pressing shows no separate image.
     */
    public final void beginPlanting() {
        state = 9;
        leftCommand = applyToolCommand;
        centerCommand = cancelToolCommand;
        activeImages[state] = selectedSeed.image;
        pressedImages[state] = selectedSeed.image;
    }

    /**
     * Closes any dialog and shows the seed bar in a 40-pixel strip above the soft keys, inset by
     * edgeMargin on each side. With both vectors given the bar is refilled; if either is null it
     * keeps its items, which afterPlanting relies on. The toolbar is hidden while the bar is
     * shown.
     */
    public final void showSeedMenu(Vector items, Vector counts) {
        AlertDialog.closeDialog();
        if (seedMenu == null) {
            seedMenu = new GameCore(36, 36, null, null, null);
        }
        // Example: height 320, rowSpacing 20 and edgeMargin 2 put the bar at y = 320 - 20 - 40 - 2
        // = 258.
        seedMenu.setBounds(UiPainter.edgeMargin, Display.height - UiPainter.rowSpacing - 40 - UiPainter.edgeMargin,
                Display.width - (UiPainter.edgeMargin << 1), 40);
        if (items != null && counts != null) {
            seedMenu.populate((byte) GameCore.ITEMS, items, counts, null, new Command2(1, LocalizedStrings.getLabel(10), seedMenu), null);
        }
        hideToolbar();
        addToRoot(seedMenu);
    }

    /**
     * Slides the seed bar away; showSeedMenu must have created it before this is called.
     */
    public final void closeSeedMenu() {
        seedMenu.slideOut(this);
    }

    /**
     * The flag is set even if the toolbar doesn't exist yet, so the next showToolbar re-adds the
     * toolbar and places it again.
     */
    public final void hideToolbar() {
        toolbarHidden = true;
        if (actionMenu != null) {
            actionMenu.slideOut(this);
        }
    }

    /**
     * Clears references to the farm images, the tool icon arrays, the cursor image entries 0 to 7
     * and the singleton, clears the shared AppContext caches and request lists, then hints the
     * collector. Only case 9 of handleEvent calls it, on the way to another screen.
     */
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
        AppContext.clearImages();
        AppContext.clearData();
        AppContext.clearIcons();
        ConnectRequest.clearAll();
        GameCore.placeholderImage = null;
        System.gc();
    }

    // Uses up one of the selected seeds; the menu is rebuilt when the last one is gone
    private void afterPlanting() {
        // A count of 1 means the seed just used was the last one. Its entry is removed, the bar is
        // shown again with the items it has left, and state becomes 101 so no tool stays active.
        if (seedMenu.getSelectedCount() == 1) {
            seedMenu.removeSelected();
            showSeedMenu(null, null);
            state = 101;
            return;
        }
        seedMenu.decreaseSelected();
    }

    /**
     * Builds the expansion cost text: a price line and a level line, both always shown. If gold is
     * below price or the player's level is below level, confirm stays null and only cancel is
     * offered; otherwise confirm fires id 10. Example: price 5000 with 4000 gold leaves only
     * cancel.
     */
    public final void showCostDialog(int price, int level) {
        Vector lines = new Vector();
        boolean affordable = true;
        if (AppConfig.player.gold < price) {
            lines.addElement(LocalizedStrings.getLabel(107) + GameUtils.formatWithDots(price) + " " + LocalizedStrings.getLabel(84));
            affordable = false;
        } else {
            lines.addElement(LocalizedStrings.getLabel(107) + GameUtils.formatWithDots(price) + " " + LocalizedStrings.getLabel(84));
        }
        if (AppConfig.player.level < level) {
            lines.addElement(LocalizedStrings.getLabel(108) + level);
            affordable = false;
        } else {
            lines.addElement(LocalizedStrings.getLabel(108) + level);
        }
        Command2 confirm = null;
        if (affordable) {
            confirm = new Command2(10, LocalizedStrings.getLabel(59), this);
        }
        // Copies the Vector into the String array the text screen takes.
        String[] text = new String[lines.size()];
        for (int i = 0; i < text.length; i++) {
            text[i] = (String) lines.elementAt(i);
        }
        FriendMenu.instance.showTextScreen("", LocalizedStrings.getLabel(106), text, null, confirm, Command2.CANCEL, false);
    }

    /**
     * Moves the next automatic refresh to two minutes from now.
     */
    public static void resetSyncTimer() {
        lastSyncTime = System.currentTimeMillis();
    }

    /**
     * Runs once per tick, in this order: periodic farm request, expiry of busy marks, spinner
     * frame, batch sending, pressed countdown, plot timers, effects, cursor, avatar and shared
     * tickers.
     */
    public final void update() {
        super.update();
        long now = System.currentTimeMillis();
        // Refresh the farm from the server every two minutes
        if (now - lastSyncTime > 120000L) {
            if (GameState.getInstance().isOwnFarm) {
                PacketSender.requestFarm(AppConfig.player.id);
            } else {
                PacketSender.requestFarm(AppConfig.visitedPlayer.id);
            }
            lastSyncTime = now;
        }
        // A plot busy for over 5 s loses its spinner and accepts actions again.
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
        // Sends the batch once it is 1.5 s old; queueAction sends earlier when the action type
        // changes.
        if (now - batchStartTime >= 1500L && !pendingActions.isEmpty()) {
            PacketSender.sendPlotActions(pendingActions);
            pendingActions.removeAllElements();
        }
        if (pressedTicks > 0) {
            pressedTicks--;
        }
        // Steps the timer and icon of each loaded plot below plotCount with a nonzero duration,
        // skipping plots whose mode is 0 and flag is 1.
        if (GameState.getInstance() != null) {
            for (int i = 0; i < GameState.getInstance().plotCount; i++) {
                CardState plot;
                if (GameState.getInstance().plotLoaded[i] && (plot = GameState.getInstance().getPlot(i)).duration != 0) {
                    if (!(plot.mode == 0 && plot.flag == 1)) {
                        plot.updateTimer();
                        plot.updateIcon();
                    }
                }
            }
        }
        int effectIndex = effects.length;
        while (--effectIndex >= 0) {
            effects[effectIndex].update(now);
        }
        // Each axis is stepped twice per tick.
        cursorX.update();
        cursorY.update();
        cursorX.update();
        cursorY.update();
        if (showAvatar) {
            Creature.localPlayer.update();
        }
        AppContext.tickAll();
    }

    /**
     * Clears the background only when FriendMenu.largeScreen is set.
     */
    public final void paintBackground() {
        if (FriendMenu.largeScreen) {
            super.clearBackground();
        }
    }

    /**
     * Resets the scene's references after the base hide.
     */
    public final void hide() {
        super.hide();
        FarmScene.resetRefs();
    }

    /**
     * Paints the whole frame back to front: scene, plot grid, expansion slots, hint, avatar,
     * player info, info box, bubbles, cursor, effects and banner. Plot i sits at column i % 4 and
     * row i / 4 from (79 + offsetX, 109 + offsetY). Example: with 40-pixel cells and zero offsets,
     * plot 6 is drawn at (159, 149).
     */
    public final void clearBackground() {
        paintBackground();
        FarmScene.drawLetterbox();
        FarmScene.setScroll(offsetX, offsetY);
        FarmScene.paint();
        int gridX = 79 + offsetX;
        int gridY = 109 + offsetY;
        int cellWidth = plotImage.getWidth();
        int cellHeight = plotImage.getHeight();
        byte plotCount = GameState.getInstance().plotCount;
        // ShapeGrid.fillGrid runs before the loop reads ShapeGrid.grid for special plots.
        ShapeGrid.fillGrid();
        for (int i = 0; i < plotCount; i++) {
            int x = gridX + i % 4 * cellWidth;
            int y = gridY + i / 4 * cellHeight;
            // A plot without loaded data is drawn locked.
            if (!GameState.getInstance().plotLoaded[i]) {
                Display.graphics.drawImage(lockedPlotImage, x, y, 0);
            } else {
                CardState plot = GameState.getInstance().getPlot(i);
                // cropId 56 and 57 mark special plots. While not ready they use the
                // specialPlotImages entry picked by ShapeGrid.grid at their row and column minus
                // one, so grid values 1..10 pick slots 0..9.
                boolean special = plot.cropId == 56 || plot.cropId == 57;
                if (!isReady(plot)) {
                    if (special && specialPlotImages != null) {
                        Display.graphics.drawImage(specialPlotImages[ShapeGrid.grid[i >> 2][i % 4] - 1], x, y, 0);
                    } else {
                        Display.graphics.drawImage(plotImage, x, y, 0);
                    }
                } else {
                    Display.graphics.drawImage(readyPlotImage, x, y, 0);
                }
                // A nonzero score adds the fertilized overlay.
                if (plot.score != 0) {
                    Display.graphics.drawImage(fertilizedOverlay, x, y, 0);
                }
                if (plot.cropId != 0) {
                    Image cropImage = plot.icon;
                    if (cropImage != null) {
                        // On a special plot the hidden crop image is skipped, but its counts below
                        // are still drawn.
                        if (!special || cropImage != getInstance().specialCropHiddenImage) {
                            Display.graphics.drawImage(cropImage, x + (cellWidth >> 1), y + cellHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        SmileyFont font = AppContext.boldFont;
                        // active is drawn with weedIcon at the bottom-left and stage with pestIcon
                        // at the bottom-right, each with its number in the bold font.
                        if (plot.active > 0) {
                            Display.graphics.drawImage(weedIcon, x, y + cellHeight, Graphics.LEFT | Graphics.BOTTOM);
                            font.drawText(Display.graphics, Integer.toString(plot.active), x + weedIcon.getWidth(),
                                    y + cellHeight - font.getGlyphHeight(), Graphics.LEFT | Graphics.TOP);
                        }
                        if (plot.stage > 0) {
                            Display.graphics.drawImage(pestIcon, x + cellWidth - 6 - pestIcon.getWidth(), y + cellHeight, Graphics.LEFT | Graphics.BOTTOM);
                            font.drawText(Display.graphics, Integer.toString(plot.stage), x + cellWidth - 6,
                                    y + cellHeight - font.getGlyphHeight(), Graphics.LEFT | Graphics.TOP);
                        }
                    } else {
                        // While there is no icon, a grey square marks the plot and updateIcon is
                        // called again on each frame.
                        Display.graphics.setColor(128, 128, 128);
                        Display.graphics.fillRect(x, y, 10, 10);
                        plot.updateIcon();
                    }
                }
                // Spinner centred above the plot while an action on it is queued.
                if (plotBusy[i]) {
                    int iconHeight = AppContext.spinner.frameHeight;
                    AppContext.spinner.drawFrame(Display.graphics, animFrame, x + (cellWidth >> 1), y - (iconHeight >> 1), 0, 17);
                }
            }
        }
        // Slots from plotCount up to maxPlots are drawn locked. On the own farm the first of them
        // also shows the expansion image; this is the index that case 7 of handleEvent treats as
        // the expansion slot.
        for (int i = plotCount; i < GameState.getInstance().maxPlots; i++) {
            int x = gridX + i % 4 * cellWidth;
            int y = gridY + i / 4 * cellHeight;
            Display.graphics.drawImage(lockedPlotImage, x, y, 0);
            if (i == GameState.getInstance().plotCount && GameState.getInstance().isOwnFarm) {
                Display.graphics.drawImage(expandPlotImage, x, y, 0);
            }
        }
        FarmScene.drawHint();
        if (showAvatar) {
            // The avatar uses scene coordinates, so the graphics origin is moved by the scene
            // scroll and moved back afterwards; the energy bar sits above the avatar.
            Display.graphics.translate(FarmScene.scrollX, FarmScene.scrollY);
            Draw.drawStatBar(3398399, Creature.localPlayer.x - 15, Creature.localPlayer.y - 91 + 10, 30, 4,
                    AppConfig.player.energy, AppConfig.player.maxEnergy, true);
            Creature.localPlayer.paint();
            Display.graphics.translate(-FarmScene.scrollX, -FarmScene.scrollY);
        }
        viewedPlayer = GameState.getInstance().isOwnFarm ? AppConfig.player : AppConfig.visitedPlayer;
        if (viewedPlayer != null) {
            Draw.drawPlayerInfo(viewedPlayer, 3, 1, compactInfo);
        }
        // Info box above the selected plot
        if (state > 0 && state <= 9 && state != 3) {
            byte count = GameState.getInstance().plotCount;
            Graphics graphics = Display.graphics;
            for (int i = 0; i < count; i++) {
                if (messageTimers[i] == -1L) {
                    int x = gridX + i % 4 * cellWidth;
                    int y = gridY + i / 4 * cellHeight;
                    CardState plot = GameState.getInstance().getPlot(i);
                    if (selectedPlot == i && plot.cropId > 0) {
                        // The tier 5 box shows the crop name, plus count and extra lines only when
                        // they are above zero, each adding lineHeight + 3 to the height. Its width
                        // fits label 118 plus a 32-pixel icon column.
                        if (plot.tier == 5) {
                            if (showsPlotInfo()) {
                                SmileyFont font = AppContext.textFont;
                                int lineHeight = font.getGlyphHeight();
                                int boxWidth = font.measureWidth(LocalizedStrings.getLabel(118)) + 6 + 32;
                                int boxHeight = (lineHeight << 1) + 9;
                                CardState info = GameState.getInstance().getPlot(i);
                                if (info.count > 0) {
                                    boxHeight += lineHeight + 3;
                                }
                                if (info.extra > 0) {
                                    boxHeight += lineHeight + 3;
                                }
                                // The box is centred over the plot 10 pixels above it, then kept
                                // on the display. The right and bottom clamps run last, so they
                                // win when the box is larger than the display.
                                int boxX = x + (readyPlotImage.getWidth() - boxWidth >> 1);
                                int boxY = y - boxHeight - 10;
                                if (boxX < 0) {
                                    boxX = 0;
                                }
                                if (boxX + boxWidth > Display.width) {
                                    boxX = Display.width - boxWidth;
                                }
                                if (boxY < 0) {
                                    boxY = 0;
                                }
                                if (boxY + boxHeight > Display.height) {
                                    boxY = Display.height - boxHeight;
                                }
                                graphics.setColor(16777215);
                                Draw.drawTiled(boxX, boxY, boxWidth, boxHeight, graphics);
                                Image icon = AppContext.getIcon(info.cropId);
                                int iconY = boxY + (boxHeight - 30 >> 1);
                                if (icon != null) {
                                    graphics.setColor(16777215);
                                    Draw.drawFrame(boxX + 3, iconY, 30, 30, graphics);
                                    graphics.drawImage(icon, boxX + 3, iconY, 0);
                                } else {
                                    graphics.setColor(128, 128, 128);
                                    graphics.fillRect(boxX + 5, iconY + 2, 10, 10);
                                }
                                // Text lines are centred in the part of the box to the right of
                                // the icon column.
                                int textWidth = boxWidth - 32;
                                boxX += 32;
                                int textY = boxY + 3;
                                font.drawText(graphics, LocalizedStrings.getLabel(4) + ": " + info.cropName,
                                        boxX + (textWidth >> 1), textY, Graphics.HCENTER | Graphics.TOP);
                                textY += font.getGlyphHeight() + 3;
                                if (info.count > 0) {
                                    font.drawText(graphics, LocalizedStrings.getLabel(119) + " " + info.count,
                                            boxX + (textWidth >> 1), textY, Graphics.HCENTER | Graphics.TOP);
                                    textY += font.getGlyphHeight() + 3;
                                }
                                if (info.extra > 0) {
                                    font.drawText(graphics, LocalizedStrings.getLabel(122) + " " + info.extra,
                                            boxX + (textWidth >> 1), textY, Graphics.HCENTER | Graphics.TOP);
                                    textY += font.getGlyphHeight() + 3;
                                }
                            }
                        } else if (showsPlotInfo()) {
                            CardState info = GameState.getInstance().getPlot(i);
                            // For other tiers a stage label is built. On displays narrower than
                            // 180 pixels a short form is used, with a Roman numeral for tiers 1 to
                            // 4.
                            String stageText = LocalizedStrings.getLabel(289) + " " + info.tier;
                            if (Display.width < 180) {
                                switch (info.tier) {
                                    case 0:
                                        stageText = LocalizedStrings.getLabel(308);
                                        break;
                                    case 1:
                                        stageText = LocalizedStrings.getLabel(309) + " I";
                                        break;
                                    case 2:
                                        stageText = LocalizedStrings.getLabel(309) + " II";
                                        break;
                                    case 3:
                                        stageText = LocalizedStrings.getLabel(309) + " III";
                                        break;
                                    case 4:
                                        stageText = LocalizedStrings.getLabel(309) + " IV";
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Each of five stages lasts duration / 5 seconds, and the progress is
                            // the time spent in the current tier. Example: duration 1000, tier 2,
                            // elapsed 450 and secondsSince 30 give 480 - 400 = 80, shown as
                            // (80/200).
                            int stageLength = info.duration / 5;
                            int stageProgress = info.elapsed + info.secondsSince - stageLength * info.tier;
                            String progressLine = stageText + " (" + GameUtils.formatWithCommas(stageProgress) + "/"
                                    + GameUtils.formatWithCommas(stageLength) + ")";
                            String timeLine = LocalizedStrings.getLabel(290) + ": " + GameUtils.formatWithCommas(info.cooldown) + LocalizedStrings.getLabel(291);
                            Image icon = AppContext.getIcon(info.cropId);
                            int iconWidth = 30;
                            if (icon != null) {
                                iconWidth = icon.getWidth();
                            }
                            SmileyFont font = AppContext.textFont;
                            int lineHeight = font.getGlyphHeight();
                            // The width fits the longer text line plus edgeMargin on each side
                            // plus the icon width, which is 30 when there is no icon.
                            int boxWidth = GameUtils.max(font.measureWidth(progressLine), font.measureWidth(timeLine))
                                    + (UiPainter.edgeMargin << 1) + iconWidth;
                            int boxHeight = (lineHeight + 3) * 3;
                            int boxX = x + (readyPlotImage.getWidth() - boxWidth >> 1);
                            int boxY = y - boxHeight - 10;
                            if (boxX < 0) {
                                boxX = 0;
                            }
                            if (boxX + boxWidth > Display.width) {
                                boxX = Display.width - boxWidth;
                            }
                            if (boxY < 0) {
                                boxY = 0;
                            }
                            if (boxY + boxHeight > Display.height) {
                                boxY = Display.height - boxHeight;
                            }
                            graphics.setColor(16777215);
                            Draw.drawTiled(boxX, boxY, boxWidth, boxHeight, graphics);
                            int iconY = boxY + (boxHeight - 30 >> 1);
                            if (icon != null) {
                                graphics.drawImage(icon, boxX + 3, iconY, 0);
                            } else {
                                graphics.setColor(128, 128, 128);
                                graphics.fillRect(boxX + 5, iconY + 2, 10, 10);
                            }
                            int textX = boxX + (iconWidth + UiPainter.edgeMargin);
                            int barY = boxY + 4;
                            // The progress bar covers the top half of the first line and is half
                            // as wide as the text area; its fill is percent of the inner width.
                            // Example: boxWidth 160 and iconWidth 30 give (160 - 30 - 6) >> 1 =
                            // 62, and percent 50 fills 50 * 60 / 100 = 30 pixels.
                            int barWidth = boxWidth - iconWidth - 6 >> 1;
                            graphics.setColor(5781541);
                            graphics.fillRect(textX, barY, barWidth, lineHeight >> 1);
                            int filled = info.percent * (barWidth - 2) / 100;
                            graphics.setColor(6275294);
                            graphics.fillRect(textX + 1, barY + 1, filled, (lineHeight >> 1) - 2);
                            int textY = barY + ((lineHeight >> 1) + 3);
                            font.drawText(graphics, progressLine, textX, textY, Graphics.LEFT | Graphics.TOP);
                            font.drawText(graphics, timeLine, textX, textY + (lineHeight + 3), Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            }
        }
        // Bubbles are drawn after the info boxes, so they appear on top.
        paintPlotMessages(gridX, cellWidth, gridY, cellHeight, Display.graphics);
        // States 3, 100 and 101 draw no cursor. Other states draw the pressed or active image for
        // the state, skipping null entries.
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
                        Display.graphics.drawImage(image, cursorX.current, cursorY.current, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
        }
        int effectIndex = effects.length;
        while (--effectIndex >= 0) {
            effects[effectIndex].draw(0, 0);
        }
        MessageScreen.paintBanner();
    }

    // A plot is ready once its remaining grow time is under a minute
    public static boolean isReady(CardState plot) {
        // Remaining seconds are duration minus elapsed minus the seconds since startTime. Integer
        // division by 60 truncates toward zero, so under 60 s left, an overdue plot or a duration
        // of 0 all count as ready. Example: 600 - 500 - 45 = 55, and 55 / 60 = 0, so the plot is
        // ready.
        if (plot.duration != 0 && (plot.duration - plot.elapsed - (System.currentTimeMillis() - plot.startTime) / 1000L) / 60L > 0L) {
            return false;
        }
        return true;
    }

    /**
     * The base screen gets each key first. In states 0..9, a press of type 0 with one of the four
     * codes below moves selectedPlot within the 4 by 4 grid and re-targets the cursor; any other
     * key or state returns false.
     */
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
                        // -4 moves right and -3 left within the row. At the row's edge the plot
                        // stays the same, but the key still counts as a move.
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
                        // -2 moves down and -1 moves up, wrapping between the first and fourth
                        // rows of 16 cells whatever plotCount is. Example: down from 13 gives 17 %
                        // 16 = 1, and up from 1 gives 16 + 1 - 4 = 13.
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

    /**
     * Clears every busy mark at once, without waiting out the five-second expiry in update.
     */
    public final void clearBusyPlots() {
        for (int i = 0; i < plotBusy.length; i++) {
            plotBusy[i] = false;
        }
    }

    // The seed picked from the seed bar is named at the top of the screen
    public final void showDetails(String description, String caption) {
        showToast(caption);
    }

    // Actions of one type are batched; a new type sends the batch at once
    private void queueAction(int plotIndex, byte type, long plotId, int itemId) {
        plotBusy[plotIndex] = true;
        plotStartTimes[plotIndex] = System.currentTimeMillis();
        if (pendingActions.isEmpty()) {
            batchStartTime = System.currentTimeMillis();
        }
        if (!pendingActions.isEmpty() && type != ((Message) pendingActions.lastElement()).kind) {
            PacketSender.sendPlotActions(pendingActions);
            pendingActions.removeAllElements();
            batchStartTime = System.currentTimeMillis();
        }
        pendingActions.addElement(new Message(type, plotId, itemId));
    }

    /**
     * Indices up to plotCount count as unlocked, including plotCount itself, the expansion slot.
     */
    private static boolean isUnlocked(int plotIndex) {
        if (plotIndex <= GameState.getInstance().plotCount) {
            return true;
        }
        return false;
    }

    /**
     * Removes the seed bar. If the toolbar was hidden, it is put back just below the display with
     * its target at the bottom strip. Focus goes to the last chosen slot, or to slot 0 when that
     * index has no child. state becomes 101, so no cursor is drawn, and the soft keys differ
     * between own and friend farms.
     */
    public final void showToolbar() {
        removeFromRoot(seedMenu);
        if (toolbarHidden) {
            removeFromRoot(actionMenu); // still there while it slides away: added once only
            actionMenu.y = Display.height;
            actionMenu.targetY = Display.height - UiPainter.rowSpacing - 40 - UiPainter.edgeMargin;
            addToRoot(actionMenu);
        }
        toolbarHidden = false;
        Widget item = actionMenu.getChild(selectedMenuIndex);
        if (item != null) {
            item.requestFocus();
        } else {
            actionMenu.getChild(0).requestFocus();
        }
        state = 101;
        if (GameState.getInstance().isOwnFarm) {
            actionMenu.rightCommand = exitCommand;
            actionMenu.leftCommand = ownMenuCommand;
            return;
        }
        actionMenu.rightCommand = returnHomeCommand;
        actionMenu.leftCommand = friendMenuCommand;
    }

    /**
     * Hides the info box for slots 1 and 3 on the own farm, and for slots 0, 1 and 3 on a friend's
     * farm.
     */
    private boolean showsPlotInfo() {
        if (GameState.getInstance().isOwnFarm) {
            if (selectedMenuIndex == 1 || selectedMenuIndex == 3) {
                return false;
            }
        } else if (selectedMenuIndex == 0 || selectedMenuIndex == 1 || selectedMenuIndex == 3) {
            return false;
        }
        return true;
    }

    /**
     * Prepares the screen on each entry. It resets the slot, picks the avatar and info layout from
     * the width, builds the icon set for the farm type once, and replaces the toolbar with a new
     * GameCore whose item command, id 5, reaches handleEvent. The old toolbar is removed while
     * actionMenu still refers to it. toolbarHidden is then set so that showToolbar slides the new
     * one in, and the screen opens behind a stripe transition.
     */
    public final void enter() {
        selectedMenuIndex = 0;
        showAvatar = GameState.getInstance().isOwnFarm && Display.width > 180;
        compactInfo = GameState.getInstance().isOwnFarm && Display.width <= 180;
        ShapeGrid.fillGrid();
        removeFromRoot(actionMenu);
        toolbarHidden = true;
        if (GameState.getInstance().isOwnFarm) {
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
        if (GameState.getInstance().isOwnFarm) {
            currentToolIcons = ownToolIcons;
        } else {
            currentToolIcons = friendToolIcons;
        }
        Vector icons = new Vector();
        for (int i = 0; i < currentToolIcons.length; i++) {
            icons.addElement(currentToolIcons[i]);
        }
        actionMenu = new GameCore(36, 36, ownMenuCommand, null, exitCommand);
        // Above 224 pixels the toolbar is centred, 224 wide for six icons or 195 for five;
        // otherwise it spans the display minus margins. It starts at y = Display.height, below the
        // visible area.
        if (Display.width > 224) {
            if (currentToolIcons == ownToolIcons) {
                actionMenu.setBounds(Display.width - 224 >> 1, Display.height, 224, 40);
            } else {
                actionMenu.setBounds(Display.width - 195 >> 1, Display.height, 195, 40);
            }
        } else {
            actionMenu.setBounds(UiPainter.edgeMargin, Display.height, Display.width - (UiPainter.edgeMargin << 1), 40);
        }
        actionMenu.populate((byte) GameCore.IMAGES, icons, new Vector(), null, new Command2(5, "", this), null);
        showToolbar();
        StripeBackground transition = new StripeBackground();
        transition.start();
        UiScreen.tickers.addElement(transition);
        open(1);
    }

    /**
     * Brings the toolbar back before the base show runs, so returning here gives the toolbar focus
     * and sets state to 101.
     */
    public final void show() {
        showToolbar();
        super.show();
    }

    /**
     * Ignores indices outside 0..plotCount - 1. Otherwise it replaces any bubble on that plot and
     * restarts its four-second timer.
     */
    private static void setPlotMessage(byte plotIndex, String[] lines) {
        if (plotIndex < 0) {
            return;
        }
        if (plotIndex >= GameState.getInstance().plotCount) {
            return;
        }
        messageTimers[plotIndex] = System.currentTimeMillis();
        messageText[plotIndex] = lines;
    }

    /**
     * Text wider than half the display minus 4 is wrapped to that width. Example: on a 176-pixel
     * display each line is at most 84 pixels wide.
     */
    public static void showPlotMessage(byte plotIndex, String text) {
        int maxWidth = Display.width / 2 - 4;
        SmileyFont font = AppContext.textFont;
        if (font.measureWidth(text) > maxWidth) {
            String[] lines = font.wrapText(text, maxWidth);
            getInstance();
            setPlotMessage(plotIndex, lines);
            return;
        }
        getInstance();
        setPlotMessage(plotIndex, new String[]{text});
    }

    // Speech bubbles above plots; each one is shown for four seconds
    private static void paintPlotMessages(int gridX, int cellWidth, int gridY, int cellHeight, Graphics graphics) {
        // Each bubble is as wide as its widest line plus 4 and as tall as its lines plus 4. It is
        // drawn by Draw.drawTooltip at the plot's top centre, and its text rows start boxHeight +
        // 10 above the plot. The four-second expiry is checked while painting, so a bubble goes on
        // the first paint after that.
        for (int i = 0; i < GameState.getInstance().plotCount; i++) {
            if (messageTimers[i] != -1L) {
                int x = gridX + i % 4 * cellWidth;
                int y = gridY + (i >> 2) * cellHeight;
                String[] lines = messageText[i];
                int maxWidth = 0;
                for (int k = 0; k < lines.length; k++) {
                    int lineWidth = AppContext.textFont.measureWidth(lines[k]);
                    if (lineWidth > maxWidth) {
                        maxWidth = lineWidth;
                    }
                }
                maxWidth += 4;
                int lineHeight;
                int boxHeight = (lineHeight = AppContext.textFont.getGlyphHeight()) * lines.length + 4;
                Draw.drawTooltip(graphics, x + (cellWidth >> 1), y, maxWidth, boxHeight, 10);
                for (int k = 0; k < lines.length; k++) {
                    AppContext.textFont.drawText(graphics, lines[k], x + (cellWidth >> 1), y - 10 - boxHeight + lineHeight * k, Graphics.HCENTER | Graphics.TOP);
                }
                if (System.currentTimeMillis() - messageTimers[i] >= 4000L) {
                    messageTimers[i] = -1L;
                }
            }
        }
    }

    /**
     * Jumps the cursor to the given point and aims it at the selected plot.
     */
    public final void moveCursorTo(int x, int y) {
        cursorX.current = x;
        cursorY.current = y;
        updateCursorTarget();
    }

    /**
     * Aims the cursor at the centre of the selected cell. Example: zero offsets and 40-pixel cells
     * give plot 6 the target (79 + 80 + 20, 109 + 40 + 20) = (179, 169).
     */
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

    /**
     * Always queues type 93 with no item for plotIndex on the given screen; the type and itemId
     * arguments are not read. This lets code outside the class reach the private queueAction.
     */
    static void queueDig(FarmScreen2 screen, int plotIndex, byte type, long plotId, int itemId) {
        screen.queueAction(plotIndex, (byte) 93, plotId, -1);
    }
}
