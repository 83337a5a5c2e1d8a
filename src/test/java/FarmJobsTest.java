/*
 * Plays the crop farm through the phone's keys against GameServerStub and checks each job on both
 * sides: the player's farm on the server and the plots the client shows. Plot contents a job needs
 * are written into the server's player, under its lock, before the farm opens. The helpers walk
 * the area map to the farm, wait until it is idle and fully shown, move the toolbar focus and the
 * plot cursor with keys, and read private screen fields by reflection. Plot indexes run four to a
 * row, which is how applyTo turns a number into row and column moves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Issue 14 (and issue 11's done criterion): the jobs of the crop farm (area map → "Trồng trọt",
 * FarmScreen2) against the stand-in, through the screens' own keys. Plot states the stand-in needs
 * for a job (a ripe crop, weeds...) are set on its state as test data before the farm is opened.
 */
public class FarmJobsTest {
    // toolbar slots of the own farm: dig, seed bag, water, clean, harvest, storage
    static final int DIG = 0, SEEDS = 1, WATER = 2, CLEAN = 3, HARVEST = 4;
    // toolbar slots of a friend's farm: weeds, pests, water, clean, steal
    static final int WEEDS = 0, PESTS = 1, STEAL = 4;

    /**
     * The player starts at level 12 with 12 experience so the status line's percentage after one
     * planting is known. After Cà rốt is picked from the seed bar and applied to plot 0, the
     * server must show crop 1 there with 4 of item 1 left. The client must show the same crop with
     * a 120 s duration, and the status line must be drawn at 3,1 in the bold font.
     */
    @Test
    public void registerLogInEnterTheOwnFarmAndPlantASeed() throws Exception {
        GameServerStub.Player me = login("farm_plant");
        synchronized (Phone.server) {
            me.level = 12;
            me.exp = 12; // planting adds one: 13 of 1200 is 1.08%
        }
        FarmScreen2 farm = enterFarm();
        assertEquals(me.farm.plots.size(), GameState.getInstance().plotCount);
        assertEquals(me.farm.plots.get(0).id, GameState.getInstance().getPlot(0).id);

        chooseTool(SEEDS);
        // A fresh player's seed bar is expected to hold three entries.
        Phone.waitFor("the seed bar", () -> farm.seedMenu != null && farm.seedMenu.getChildCount() == 3);
        pickSeed(farm, "Cà rốt");
        applyTo(0);
        Phone.waitFor("the planted plot", () -> me.farm.plots.get(0).cropId == 1);
        assertEquals(4, me.amount(1));
        Phone.waitFor("the plot on the screen", () -> GameState.getInstance().getPlot(0).cropId == 1
                && GameState.getInstance().getPlot(0).duration == 120);
        // The player's name is part of the status line only on screens wider than 180 pixels.
        String line = (Display.width > 180 ? "farm_plant" : "") + " Lv.12 : 1.08%";
        Phone.waitFor("\"" + line + "\" in the status line", () -> textDrawn(AppContext.boldFont, line, 3, 1));
    }

    /**
     * A half-grown Bắp cải on plot 1 must arrive with its name, about 150 s elapsed, tier 2,
     * cooldown 60, and some time left in the current stage. The seed bag icon is checked in the
     * screen's real pixels. Exiting asks for confirmation, and fire returns to the area map.
     */
    @Test
    public void theOwnFarmShowsItsPlotsAndTimersAndIsLeft() throws Exception {
        GameServerStub.Player me = login("farm_look");
        grow(me, 1, 2, 150); // Bắp cải, 300 s, half grown
        enterFarm();
        CardState plot = GameState.getInstance().getPlot(1);
        assertEquals(2, plot.cropId);
        assertEquals("Bắp cải", plot.cropName);
        // Elapsed counts from the server's plantedAt, so it keeps growing while the test runs; ten
        // seconds of slack covers the login and the farm's opening.
        assertTrue(plot.elapsed >= 150 && plot.elapsed < 160);
        assertEquals(2, plot.tier);
        assertEquals(60, plot.cooldown);
        assertTrue(plot.hoursLeft > 0 || plot.minutesLeft > 0); // time left in this stage
        assertTrue("the toolbar's seed bag is drawn", toolDrawn(SEEDS, AppContext.shopIcon));

        Phone.press(-7); // "Thoát"
        Phone.waitFor("the confirmation", () -> UiScreen.activeSheet != null);
        Phone.press(-5);
        Phone.waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
    }

    /**
     * Two plantings in a row must reach the server together. Right after the second key press plot
     * 2 is still empty, and once plot 3 is planted plot 2 is too. The stub's action log must show
     * one action 85 covering two plots.
     */
    @Test
    public void actionsOfOneKindGoOutInOneBatch() throws Exception {
        GameServerStub.Player me = login("farm_batch");
        FarmScreen2 farm = enterFarm();
        chooseTool(SEEDS);
        pickSeed(farm, "Cà rốt");
        applyTo(2);
        applyTo(3);
        // Read straight after the key press, while the client still holds the batch.
        assertEquals(0, me.farm.plots.get(2).cropId); // still queued
        Phone.waitFor("the batch", () -> me.farm.plots.get(3).cropId == 1);
        assertEquals(1, me.farm.plots.get(2).cropId);
        assertTrue(FarmStand.actions(Phone.server).contains("85×2 by farm_batch"));
    }

    /**
     * A Cà chua planted 10 s ago is fertilised with the Phân bón entry of the seed bar. The server
     * must set the plot's score to 1 and leave one of item 5. The client's elapsed time must jump
     * to at least 150 s, well past the 10 s actually grown.
     */
    @Test
    public void fertilisingAGrowingCropSpeedsItUp() throws Exception {
        GameServerStub.Player me = login("farm_fertilise");
        grow(me, 0, 3, 10); // Cà chua, 600 s
        FarmScreen2 farm = enterFarm();
        chooseTool(SEEDS);
        pickSeed(farm, "Phân bón");
        applyTo(0);
        Phone.waitFor("the fertilised plot", () -> me.farm.plots.get(0).score == 1);
        assertEquals(1, me.amount(5));
        Phone.waitFor("the plot on the screen", () -> GameState.getInstance().getPlot(0).score == 1
                && GameState.getInstance().getPlot(0).elapsed >= 150);
    }

    /**
     * Cà rốt takes 120 s, as the first test's plot shows, so one planted 200 s ago is ripe.
     * Harvesting must empty the plot and mark it dry, store 5 of item 1, and raise the client's
     * gold by exactly 3.
     */
    @Test
    public void harvestingARipePlotFillsTheStorageAndPaysAndDriesTheSoil() throws Exception {
        GameServerStub.Player me = login("farm_harvest");
        grow(me, 4, 1, 200); // Cà rốt, ripe
        enterFarm();
        // Gold is read after the farm opens, so only the harvest's payment counts.
        long gold = AppConfig.player.gold;
        useTool(HARVEST, 4);
        Phone.waitFor("the harvest", () -> me.farm.plots.get(4).cropId == 0 && me.farm.plots.get(4).dry);
        assertEquals(Integer.valueOf(5), me.storage.get(1));
        Phone.waitFor("the money", () -> AppConfig.player.gold == gold + 3);
        Phone.waitFor("the empty plot", () -> GameState.getInstance().getPlot(4).cropId == 0);
    }

    /**
     * A dry plot arrives on the client with flag 1. Watering must clear dry on the server and
     * bring the flag back to 0.
     */
    @Test
    public void wateringDrySoil() throws Exception {
        GameServerStub.Player me = login("farm_water");
        synchronized (Phone.server) {
            me.farm.plots.get(5).dry = true;
        }
        enterFarm();
        assertEquals(1, GameState.getInstance().getPlot(5).flag);
        useTool(WATER, 5);
        Phone.waitFor("the watered plot", () -> !me.farm.plots.get(5).dry);
        Phone.waitFor("the plot on the screen", () -> GameState.getInstance().getPlot(5).flag == 0);
    }

    /**
     * Plot 0 gets weeds (active 2) and pests (stage 1). The clean tool first clears only the
     * weeds, leaving the pests. The second application waits until the client shows the weeds gone
     * and the plot is no longer busy, because a busy plot takes no new action.
     */
    @Test
    public void clearingWeedsThenPests() throws Exception {
        GameServerStub.Player me = login("farm_clean");
        grow(me, 0, 2, 100);
        synchronized (Phone.server) {
            me.farm.plots.get(0).active = 2;
            me.farm.plots.get(0).stage = 1;
        }
        enterFarm();
        useTool(CLEAN, 0);
        Phone.waitFor("the weeds cleared", () -> me.farm.plots.get(0).active == 0);
        assertEquals(1, me.farm.plots.get(0).stage);
        Phone.waitFor("the plot on the screen", () -> GameState.getInstance().getPlot(0).active == 0 && !busy(0));
        applyTo(0);
        Phone.waitFor("the pests cleared", () -> me.farm.plots.get(0).stage == 0);
    }

    /**
     * The dig tool on a growing crop asks first. The crop must still be on the server while the
     * confirmation is open, and only fire removes it.
     */
    @Test
    public void diggingAPlotAfterTheConfirmation() throws Exception {
        GameServerStub.Player me = login("farm_dig");
        grow(me, 2, 2, 10);
        enterFarm();
        useTool(DIG, 2);
        Phone.waitFor("the confirmation", () -> UiScreen.activeSheet != null);
        assertEquals(2, me.farm.plots.get(2).cropId);
        Phone.press(-5);
        Phone.waitFor("the dug plot", () -> me.farm.plots.get(2).cropId == 0);
        Phone.waitFor("the plot on the screen", () -> GameState.getInstance().getPlot(2).cropId == 0);
    }

    /**
     * Slot 6 is one past the six plots of a new farm, so applying a tool there offers to buy it.
     * The dialog lists price 500 and level 1. Accepting must add a seventh plot on the server and
     * bring the gold down to 500, and the client must show the new plot with the server's id and
     * the new gold.
     */
    @Test
    public void buyingAPlotAfterItsRequirements() throws Exception {
        GameServerStub.Player me = login("farm_buyer");
        enterFarm();
        useTool(WATER, 6); // the plot after the last one
        Phone.waitFor("the requirements", () -> UiScreen.activeSheet instanceof MessageDialog2);
        assertEquals("[Mua ô đất, Giá tiền: 500 thóc, Cấp yêu cầu: 1]", texts(UiScreen.activeSheet));
        Phone.press(-5); // "OK"
        Phone.waitFor("the new plot", () -> me.farm.plots.size() == 7);
        assertEquals(500L, me.gold);
        Phone.waitFor("the plot on the screen", () -> GameState.getInstance().plotCount == 7
                && GameState.getInstance().getPlot(6) != null && GameState.getInstance().getPlot(6).id == me.farm.plots.get(6).id);
        Phone.waitFor("the money", () -> AppConfig.player.gold == 500L);
    }

    /**
     * The gold drops to 100 while the purchase dialog is open, so the server refuses when it is
     * accepted. The failure message must show, and neither side may gain a plot or lose gold.
     */
    @Test
    public void aPlotTheMoneyDoesNotCoverIsRefused() throws Exception {
        GameServerStub.Player me = login("farm_poor");
        enterFarm();
        useTool(WATER, 6);
        Phone.waitFor("the requirements", () -> UiScreen.activeSheet instanceof MessageDialog2);
        synchronized (Phone.server) {
            me.gold = 100; // spent meanwhile
        }
        Phone.press(-5);
        Phone.waitFor("the refusal", () -> UiScreen.activeSheet instanceof OptionPanel
                && texts(UiScreen.activeSheet).equals("[Giao dịch thất bại.]"));
        assertEquals(6, me.farm.plots.size());
        assertEquals(6, GameState.getInstance().plotCount);
        assertEquals(100L, me.gold);
    }

    /**
     * A ripe Cà rốt on the friend's plot 0 is stolen once. The thief's storage gets 1 of item 1,
     * the plot's count becomes 1, and the client marks the plot with extra 1. A second try is
     * refused on the phone with a bubble, so the server's count stays 1. Going home must show the
     * own farm with a toolbar other than the friend's and the own plot ids.
     */
    @Test
    public void stealingOnceFromAFriendsRipePlotThenGoingHome() throws Exception {
        GameServerStub.Player me = login("farm_thief");
        GameServerStub.Player friend = Phone.server.player("hangxom");
        grow(friend, 0, 1, 200); // a ripe Cà rốt
        enterFarm();
        visitFriend("hangxom");
        useTool(STEAL, 0);
        Phone.waitFor("the theft", () -> Integer.valueOf(1).equals(me.storage.get(1)));
        assertEquals(1, friend.farm.plots.get(0).count);
        Phone.waitFor("the plot on the screen", () -> GameState.getInstance().getPlot(0).extra == 1 && !busy(0));
        applyTo(0); // a second time: refused on the phone
        assertEquals("Bạn không thể trộm 2 lần trên cùng một cây", plotMessage(0));
        assertEquals(1, friend.farm.plots.get(0).count);

        putToolAway();
        // The friend's toolbar object is kept so the wait below can tell the farm was rebuilt as
        // the own one, not just flagged as own.
        Object friendsToolbar = field("actionMenu").get(Display.currentScreen);
        Phone.press(-7); // "Trở về"
        Phone.waitFor("the confirmation", () -> UiScreen.activeSheet != null);
        Phone.press(-5);
        farmShown("the own farm", () -> GameState.getInstance().isOwnFarm
                && field("actionMenu").get(Display.currentScreen) != friendsToolbar);
        assertEquals(me.farm.plots.get(0).id, GameState.getInstance().getPlot(0).id);
    }

    /**
     * Sets up a Bắp cải on the friend's plot 1 and a cleared, dry plot 2. Opening the seed bar and
     * leaving it with -7 must bring the farm back to its idle toolbar. On the friend's farm, weeds
     * and then pests go on plot 1; the weeds are counted under the visitor's id in weedsBy and
     * both show on the client as rank and bonus. Watering plot 2 must clear its dryness.
     */
    @Test
    public void plantingWeedsReleasingPestsAndWateringOnAFriendsFarm() throws Exception {
        GameServerStub.Player me = login("farm_prank");
        GameServerStub.Player friend = Phone.server.player("hangxom");
        grow(friend, 1, 2, 200); // Bắp cải in stage 3 of 5
        synchronized (Phone.server) {
            friend.farm.plots.get(2).clear();
            friend.farm.plots.get(2).dry = true;
        }
        FarmScreen2 farm = enterFarm();
        chooseTool(SEEDS); // the seed bar, put away before the toolbar has slid out
        Phone.waitFor("the seed bar", () -> farm.seedMenu != null && farm.root.containsChild(farm.seedMenu));
        Phone.press(-7);
        farmShown("the toolbar", () -> true);
        visitFriend("hangxom"); // the arrows move the cursor there
        useTool(WEEDS, 1);
        Phone.waitFor("the weeds", () -> friend.farm.plots.get(1).active == 1 && GameState.getInstance().getPlot(1).active == 1 && !busy(1));
        useTool(PESTS, 1);
        Phone.waitFor("the pests", () -> friend.farm.plots.get(1).stage == 1);
        assertEquals(Integer.valueOf(1), friend.farm.plots.get(1).weedsBy.get(me.id));
        Phone.waitFor("the marks on the screen", () -> GameState.getInstance().getPlot(1).rank == 1
                && GameState.getInstance().getPlot(1).bonus == 1);
        Phone.waitFor("the crop's picture, which the counts are drawn with", () -> GameState.getInstance().getPlot(1).icon != null);
        useTool(WATER, 2);
        Phone.waitFor("the watered plot", () -> !friend.farm.plots.get(2).dry);
    }

    @Test
    public void aFarmThatFailsToLoadShowsItsMessage() throws Exception {
        // The first login leaves farm_gone on the server with an id to add as a friend; the second
        // login is the player who visits.
        GameServerStub.Player gone = login("farm_gone");
        GameServerStub.Player me = login("farm_host");
        synchronized (Phone.server) {
            me.friends.add(gone.id);
        }
        enterFarm();
        openFriendList("farm_gone");
        // The account is removed after the friend list is open and before Thăm bạn is chosen, so
        // the visit must fail with the not-found message, which fire closes.
        synchronized (Phone.server) { // the account is closed meanwhile
            Phone.server.playersById.remove(gone.id);
            Phone.server.accounts.remove("farm_gone");
        }
        menuPick("Thăm bạn");
        Phone.waitFor("the message", () -> UiScreen.activeSheet instanceof OptionPanel
                && texts(UiScreen.activeSheet).equals("[Không tìm thấy nông trại này.]"));
        Phone.press(-5); // "OK"
        Phone.waitFor("the message to close", () -> UiScreen.activeSheet == null);
    }

    /**
     * The farm menu's Cửa hàng and Nhà kho entries must each open a ConnectRequest screen. Between
     * them the farm is entered again and must reach the idle toolbar state 101.
     */
    @Test
    public void theFarmMenuOpensTheShopAndTheWarehouse() throws Exception {
        login("farm_shopper");
        FarmScreen2 farm = enterFarm();
        Phone.press(-6); // "Menu"
        menuPick("Cửa hàng");
        Phone.waitFor("the shop", () -> Display.currentScreen instanceof ConnectRequest);
        farm.enter(); // back on the farm, as the shop's own back does (issue 15)
        Phone.waitFor("the farm", () -> Display.currentScreen == farm && farm.state == 101);
        Phone.press(-6);
        menuPick("Nhà kho");
        Phone.waitFor("the warehouse", () -> Display.currentScreen instanceof ConnectRequest);
    }

    // ---- helpers ----

    static GameServerStub.Player login(String name) throws Exception {
        Phone.loginAs(name, "pw");
        return Phone.server.player(name);
    }

    /** Test data: a crop of seedId on the player's plot, planted secondsAgo. */
    static void grow(GameServerStub.Player p, int plot, int seedId, int secondsAgo) {
        synchronized (Phone.server) {
            GameServerStub.Seed seed = Phone.server.seeds.get(seedId);
            GameServerStub.Plot target = p.farm.plots.get(plot);
            target.clear();
            target.cropId = seed.id;
            target.cropName = seed.name;
            target.duration = seed.growSeconds;
            target.plantedAt = System.currentTimeMillis() - secondsAgo * 1000L;
            target.version++;
        }
    }

    /** From the area map: "Trồng trọt", "Chọn"; waits for the own farm and its toolbar. */
    static FarmScreen2 enterFarm() throws Exception {
        // Reads AreaSelectScreen's static selectedArea by reflection, presses -2 up to seven times
        // until area 1 is selected, then fires.
        Field area = AreaSelectScreen.class.getDeclaredField("selectedArea");
        area.setAccessible(true);
        for (int i = 0; i < 7 && area.getInt(null) != 1; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        return farmShown("the own farm", () -> GameState.getInstance().isOwnFarm);
    }

    /**
     * Waits for the farm as a player sees it before pressing on: which holds, the stripes wiped
     * away, the toolbar slid in and no dialog over it. The farm's last answer (its decorations,
     * 108/1/89) lands while the stripes run; had the player left by then, it opens the farm again.
     */
    static FarmScreen2 farmShown(String what, Callable<Boolean> which) throws Exception {
        // One poll checks, in order, that a farm screen is current and meets the caller's
        // condition, that no sheet is open and that the state is 101. It then checks that no
        // StripeBackground ticker is still running and that the toolbar has reached its target y.
        // Any unmet part makes the poll try again.
        Phone.waitFor(what, () -> {
            if (!(Display.currentScreen instanceof FarmScreen2) || !which.call() || UiScreen.activeSheet != null
                    || ((FarmScreen2) Display.currentScreen).state != 101) {
                return false;
            }
            for (Object ticker : UiScreen.tickers.toArray()) { // the game thread drops tickers meanwhile
                if (ticker instanceof StripeBackground && ((Background) ticker).running) {
                    return false;
                }
            }
            Widget toolbar = (Widget) field("actionMenu").get(Display.currentScreen);
            return toolbar.y == toolbar.targetY;
        });
        // Returns whichever farm screen is current when the poll succeeds.
        return (FarmScreen2) Display.currentScreen;
    }

    /** In the seed bar (15/120), moves to the item of that name and fires it. */
    static void pickSeed(FarmScreen2 farm, String name) throws Exception {
        // Waits for a non-empty seed bar attached to the farm, then presses -4 up to six times
        // until the focused slot's crop has that label. Fire then chooses it, and the farm must
        // enter state 9 with that seed selected.
        Phone.waitFor("the seed bar", () -> farm.seedMenu != null && farm.root.containsChild(farm.seedMenu)
                && farm.seedMenu.getChildCount() > 0);
        for (int i = 0; i < 6 && !name.equals(((Crop) ((ImageSlot) farm.seedMenu.findFocused(false)).payload).label); i++) {
            Phone.press(-4);
        }
        Phone.press(-5);
        Phone.waitFor("the chosen seed", () -> farm.state == 9 && name.equals(farm.selectedSeed.label));
    }

    /**
     * Chooses the tool and applies it to the plot at once.
     */
    static void useTool(int slot, int plot) throws Exception {
        chooseTool(slot);
        applyTo(plot);
    }

    /** Fire ("Thôi") puts the tool away and the toolbar comes back. */
    static void putToolAway() throws Exception {
        FarmScreen2 farm = (FarmScreen2) Display.currentScreen;
        // In a tool's state, fire is Thôi; state 101 means the toolbar is back.
        Phone.press(-5);
        Phone.waitFor("the toolbar", () -> farm.state == 101);
    }

    /** Moves the toolbar's focus to the slot and fires it. */
    static void chooseTool(int slot) throws Exception {
        // A tool still chosen is put away first so the toolbar takes the keys. -4 is pressed up to
        // eight times until the focus is on the slot; the assertion stops the test there rather
        // than firing another tool.
        FarmScreen2 farm = (FarmScreen2) Display.currentScreen;
        if (farm.state != 101) {
            putToolAway();
        }
        GameCore toolbar = (GameCore) field("actionMenu").get(farm);
        for (int i = 0; i < 8 && toolbar.getFocusedIndex() != slot; i++) {
            Phone.press(-4);
        }
        assertEquals(slot, toolbar.getFocusedIndex());
        Phone.press(-5);
    }

    /** Moves the cursor to the plot with the arrow keys and applies the tool (left soft key). */
    static void applyTo(int plot) throws Exception {
        // Waits until neither the toolbar nor the seed bar is attached before pressing any key.
        // The cursor index is row times 4 plus column, so -2 is pressed until the row matches,
        // then -4 or -3 moves the column up or down. Example: for plot 6 from plot 0, the row loop
        // stops on row 1 and the column loop raises column 0 to 2 with two presses of -4.
        Field selected = field("selectedPlot");
        FarmScreen2 farm = (FarmScreen2) Display.currentScreen;
        Widget toolbar = (Widget) field("actionMenu").get(farm);
        Phone.waitFor("the bars to slide away", () -> !farm.root.containsChild(toolbar)
                && (farm.seedMenu == null || !farm.root.containsChild(farm.seedMenu)));
        for (int i = 0; i < 4 && selected.getInt(farm) / 4 != plot / 4; i++) {
            Phone.press(-2);
        }
        for (int i = 0; i < 4 && selected.getInt(farm) % 4 != plot % 4; i++) {
            Phone.press(selected.getInt(farm) % 4 < plot % 4 ? -4 : -3);
        }
        assertEquals(plot, selected.getInt(farm));
        Phone.press(-6);
    }

    /** Farm menu "Bạn bè tôi" → "Danh sách bạn bè" → the friend's row, and its menu opened. */
    static void openFriendList(String friend) throws Exception {
        // From the farm menu, Bạn bè tôi opens the folders screen, where three presses of -2 and
        // fire open the friend list. -2 is then pressed up to ten times until the selected row has
        // the friend's name, and fire opens it.
        Phone.press(-6); // "Menu"
        menuPick("Bạn bè tôi");
        Phone.waitFor("the friends' folders", () -> Display.currentScreen instanceof MessageScreen);
        for (int i = 0; i < 3; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        Phone.waitFor("the friend list", () -> Display.currentScreen instanceof FriendListScreen
                && selectedFriend() != null);
        for (int i = 0; i < 10 && !friend.equals(selectedFriend().name); i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    static FriendEntry selectedFriend() throws Exception {
        // FriendListScreen's private getSelectedItem is called on the current screen by
        // reflection.
        java.lang.reflect.Method m = FriendListScreen.class.getDeclaredMethod("getSelectedItem");
        m.setAccessible(true);
        return (FriendEntry) m.invoke(Display.currentScreen);
    }

    /** Visits the friend's farm from the friend list and waits for it. */
    static void visitFriend(String friend) throws Exception {
        openFriendList(friend);
        menuPick("Thăm bạn");
        // The friend's server id tells their farm apart from any other farm that is not the own
        // one.
        int id = Phone.server.player(friend).id;
        farmShown("the friend's farm", () -> !GameState.getInstance().isOwnFarm && AppConfig.visitedPlayer.id == id);
    }

    /** In the soft-key menu of the current screen, moves to the entry and fires it. */
    static void menuPick(String label) throws Exception {
        // The menu's private items vector and selectedIndex are read at each step; -2 is pressed
        // up to ten times until the selected Command2 has the label, then fire runs it.
        Phone.waitFor("the menu", () -> Display.currentScreen.menu != null);
        SelectableListScreen menu = Display.currentScreen.menu;
        Field items = SelectableListScreen.class.getDeclaredField("items");
        Field index = SelectableListScreen.class.getDeclaredField("selectedIndex");
        items.setAccessible(true);
        index.setAccessible(true);
        for (int i = 0; i < 10 && !label.equals(((Command2) ((java.util.Vector) items.get(menu))
                .elementAt(index.getInt(menu))).label); i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    /** The lines a dialog shows. */
    static String texts(Object dialog) throws Exception {
        // Looks up lines on the dialog's own class, so it works only where that class declares the
        // field itself. The result is in Arrays.toString form, such as [a, b].
        Field f = dialog.getClass().getDeclaredField("lines");
        f.setAccessible(true);
        return java.util.Arrays.toString((Object[]) f.get(dialog));
    }

    /** The bubble shown over a plot. */
    static String plotMessage(int plot) throws Exception {
        // messageText is a static array holding one line array per plot; the plot's lines are
        // joined with spaces.
        return String.join(" ", ((String[][]) field("messageText").get(null))[plot]);
    }

    /** Whether the phone's screen shows the tool's icon at the centre of its toolbar slot. */
    static boolean toolDrawn(int slot, javax.microedition.lcdui.Image icon) throws Exception {
        // The sampled pixel is at 18,16 inside the icon and at the same offset from the slot's
        // content corner, after the toolbar's and the cell's padding and border plus 2 more pixels
        // down. Up to 20 samples, 50 ms apart, give a repaint time to land. Only RGB is compared;
        // the alpha byte is masked off.
        GameCore toolbar = (GameCore) field("actionMenu").get(Display.currentScreen);
        Phone.waitFor("the toolbar in place", () -> toolbar.y == toolbar.targetY);
        Widget cell = toolbar.getChild(slot);
        int x = toolbar.x + toolbar.padding + toolbar.border + cell.x + cell.padding + cell.border + 18;
        int y = toolbar.y + toolbar.padding + toolbar.border + cell.y + cell.padding + cell.border + 2 + 16;
        int[] want = new int[1];
        icon.getRGB(want, 0, 1, 18, 16, 1, 1);
        javax.microedition.lcdui.Image screen = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay()
                .getDisplayImage();
        int[] got = new int[1];
        for (int i = 0; i < 20 && (got[0] & 0xffffff) != (want[0] & 0xffffff); i++) {
            Thread.sleep(50L);
            screen.getRGB(got, 0, 1, x, y, 1, 1);
        }
        return (got[0] & 0xffffff) == (want[0] & 0xffffff);
    }

    /** Whether the phone's screen shows the text in the font with its top left at x, y. */
    static boolean textDrawn(SmileyFont font, String text, int x, int y) {
        // Renders the text off-screen on a 0xff00ff background, then compares it pixel by pixel
        // with the same-size region of the device screen at x, y. Background-coloured pixels are
        // skipped, so only the glyphs' own pixels must match and whatever the game draws behind
        // them does not matter. Alpha is ignored.
        int w = font.measureWidth(text), h = font.getGlyphHeight();
        javax.microedition.lcdui.Image want = javax.microedition.lcdui.Image.createImage(w, h);
        javax.microedition.lcdui.Graphics g = want.getGraphics();
        g.setColor(0xff00ff);
        g.fillRect(0, 0, w, h);
        font.drawText(g, text, 0, 0, 0);
        int[] glyphs = new int[w * h], got = new int[w * h];
        want.getRGB(glyphs, 0, w, 0, 0, w, h);
        org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(got, 0, w, x, y, w, h);
        for (int i = 0; i < glyphs.length; i++) {
            if ((glyphs[i] & 0xffffff) != 0xff00ff && (glyphs[i] & 0xffffff) != (got[i] & 0xffffff)) {
                return false;
            }
        }
        return true;
    }

    /** A plot waiting for the stand-in's answer to an action takes no other until it comes. */
    private static boolean busy(int plot) throws Exception {
        // plotBusy holds one flag per plot of the current farm screen, indexed like the plots.
        return ((boolean[]) field("plotBusy").get(Display.currentScreen))[plot];
    }

    /**
     * Looks up a field declared on FarmScreen2 and makes it accessible; callers read it from the
     * screen, or from null for static fields.
     */
    static Field field(String name) throws Exception {
        Field f = FarmScreen2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
