/*
 * Plays the mini-games end to end: each test logs a player in through Phone, presses key codes on
 * the phone's screens, and then checks two sides, the phone's static UI state (Display, UiScreen,
 * BattleScene, BattleHud, FarmScene) and the records GamesStand keeps for that player on the
 * server. The helpers at the bottom chain into paths: riverside leads into openBetGame, enterTable
 * leads into an arena table, and menu, bet and openFunctions reach items by arrow and fire
 * presses. The phone updates on its own thread, so nearly every check polls through Phone.waitFor
 * instead of reading state once. A seed is set on GamesStand.dice before the key that triggers a
 * roll, catch or shot, which fixes that outcome.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * Issue 18: the mini-games (the bet game, the arena, fishing, archery), driven by the screens' keys
 * against the stand-in (GamesStand). Keys: -5 fire (the screen's centerCommand), -6 left soft key,
 * -7 right soft key (rightCommand); in the radial menu the arrows pick a group (-1 up = group 0,
 * -4 right = 1, -2 down = 2, -3 left = 3) and the right soft key runs it.
 */
public class GamesJobsTest {

    // ---- the bet game ----

    @Test
    public void theBetGameRollsTheDiceAndPaysAWin() throws Exception {
        GameServerStub.Player me = openBetGame("g_bet");
        // The gold is read before betting so the payout can be checked as a difference: with 30
        // staked and a win, me.gold must end at gold + 30.
        long gold = me.gold;
        bet(30);
        stand().dice.setSeed(2); // 9 against 7: a win
        Phone.press(-5);
        waitForTheDice();
        assertEquals("Thắng", message());
        GamesStand.Roll roll = stand().lastRoll(me.id);
        // The screen's private "targets" rows are what the spinning dice slow down to, so row 0
        // must equal the player's dice and row 1 the house's dice from the server's last roll.
        int[][] shown = (int[][]) Phone.field(Display.currentScreen, "targets");
        assertArrayEquals(roll.mine, shown[0]);
        assertArrayEquals(roll.house, shown[1]);
        assertEquals(1, roll.outcome);
        assertEquals(gold + 30, me.gold);
        // The server's gold changes first, and the phone's copy in AppConfig.player catches up
        // only when the result arrives, so this polls instead of asserting.
        Phone.waitFor("the win paid on the phone", () -> AppConfig.player.gold == me.gold);
        // The right soft key and then fire leave the bet game, which must land back on a
        // FarmScreen.
        Phone.press(-7);
        Phone.press(-5);
        Phone.waitFor("the riverside again", () -> Display.currentScreen instanceof FarmScreen);
    }

    @Test
    public void aLostBetIsPaidAndABetAboveTheGoldIsRefused() throws Exception {
        GameServerStub.Player me = openBetGame("g_betlose");
        long gold = me.gold;
        // The stake is one more than the player owns, so the server must refuse it without
        // rolling; the null lastRoll checks that no dice were thrown.
        bet((int) gold + 1);
        Phone.press(-5);
        Phone.waitFor("the refusal", () -> UiScreen.activeSheet instanceof OptionPanel && sheetText().contains("không đủ"));
        assertNull(stand().lastRoll(me.id));
        // Fire closes the refusal panel so the next bet starts from the game screen.
        Phone.press(-5);
        bet(40);
        stand().dice.setSeed(1); // 11 against 12: a loss
        Phone.press(-5);
        waitForTheDice();
        assertEquals("Thua", message());
        assertEquals(gold - 40, me.gold);
        Phone.waitFor("the loss paid on the phone", () -> AppConfig.player.gold == gold - 40);
        // a draw landing one frame after the reset, the first die at speed 0 and its stop behind it
        BetGameScreen game = (BetGameScreen) Display.currentScreen;
        // Pausing the display keeps frames from running while resetGame, tick and setRoundResult
        // are called by hand on this thread.
        Display.paused = true;
        Thread.sleep(200L);
        game.resetGame();
        game.tick();
        int[][][] slots = (int[][][]) Phone.field(game, "slots");
        // The player's first die is taken from slots[0][0][5] of the freshly reset rows, and every
        // other die is 1. The message is compared with localized label 529, not a literal.
        game.setRoundResult(0, 0, new int[] {slots[0][0][5], 1, 1}, new int[] {1, 1, 1});
        // Once unpaused, the display thread must stop the rows on this hand-set result within
        // waitForTheDice's 45 s.
        Display.paused = false;
        waitForTheDice();
        assertEquals(LocalizedStrings.getLabel(529), message());
    }

    // ---- the arena ----

    @Test
    public void theArenaFightRunsToItsResult() throws Exception {
        // Row 2 puts the player at a table with creature 999, and enterTable has already checked
        // the room id for that row.
        GameServerStub.Player me = enterTable("g_fight", 2);
        GamesStand.Table table = stand().table(AppConfig.roomId);
        assertEquals(me.id, table.host.player.id);
        assertEquals("Bắt đầu", fireCaption());
        long gold = me.gold;
        menu("Đặt cược");
        ((MessageDialog) UiScreen.activeSheet).textInput.setText("50");
        Phone.press(-6);
        // BattleScene.bet is the phone's copy of the stake, and table.bet is the server's.
        Phone.waitFor("the bet", () -> BattleScene.bet == 50);
        assertEquals(50, table.bet);
        Phone.waitFor("the start key", () -> "Bắt đầu".equals(fireCaption()) && UiScreen.activeSheet == null);
        Phone.press(-5);
        Phone.waitFor("the fight", () -> BattleScene.betting);
        assertTrue(table.fighting);
        boolean advanced = false;
        // Each pass waits until either the fight has ended or it is this player's turn, then
        // attacks once; the loop ends when BattleScene.betting goes false.
        while (BattleScene.betting) {
            Phone.waitFor("my turn or the end", () -> !BattleScene.betting || myTurn());
            if (!BattleScene.betting) {
                break;
            }
            // The opponent's hp is read before the hit so the wait below can see it drop, or see
            // the fight end.
            int botHp = table.guest.hp;
            Phone.press(-5);
            Phone.press(-7); // "Đánh"
            // Command id 84 marks the skills submenu in group 1. Waiting for it keeps the arrow
            // press from landing in the fight menu that was open before.
            Phone.waitFor("the skills", () -> BattleHud.menuGroups[1].visible && BattleHud.menuGroups[1].command.id == 84);
            Phone.press(advanced ? -3 : -4); // the advanced skill once, then the basic one
            Phone.press(-7);
            advanced = true;
            Phone.waitFor("the hit", () -> table.guest.hp < botHp || !table.fighting);
            // The phone's creature 999 must show the server's hp before the next turn check, or
            // that check could run against stale hp.
            Phone.waitFor("the hit on the phone", () -> FarmScene.findCreature(999).hp == table.guest.hp);
        }
        // The loser must be at 0 hp, and gold moves by the stake of 50 in the winner's direction:
        // from 1000 it ends at 1050 on a win or 950 on a loss.
        int winner = table.lastWinner;
        GamesStand.Fighter loser = table.host.player.id == winner ? table.guest : table.host;
        assertEquals(0, loser.hp);
        assertEquals(winner == me.id ? gold + 50 : gold - 50, me.gold);
        Phone.waitFor("the gold on the phone", () -> AppConfig.player.gold == me.gold);
        Phone.waitFor("the menu before a fight", () -> "Bắt đầu".equals(fireCaption()));
        leaveArena();
        Phone.area(4); // the last hit's animation was cut short: walking must work all the same
        Phone.waitFor("the riverside", () -> FarmScene.stage == 30 && Creature.localPlayer != null
                && ((UiScreen) Display.currentScreen).centerCommand != null);
        int x = Creature.localPlayer.x;
        // At an x of mapPixelWidth - 20 or more the step goes left instead of right, so the player
        // always has room to move.
        int key = x < FarmScene.mapPixelWidth - 20 ? -4 : -3; // one comes in as far right as x 519
        // The key goes through Display.app so it stays held until x changes, and it is released
        // afterwards.
        Display.app.keyPressed(key);
        Phone.waitFor("a step", () -> Creature.localPlayer.x != x);
        Display.app.keyReleased(key);
    }

    @Test
    public void theArenaCameraFollowsThePlayerDown() throws Exception {
        enterTable("g_down", 2);
        // The screen's scrollY holds the camera, whose target must follow the player's new y.
        ScrollState camera = (ScrollState) Phone.field(Display.currentScreen, "scrollY");
        Creature.localPlayer.y = 277; // as low as a step takes him
        int bottom = 6 * 64 - Display.height; // the arena's six rows of 64-pixel tiles
        // The target is 277 - centerY - 45, capped at the map's bottom: with a height of 320 and
        // centerY 160, bottom is 64 and 277 - 160 - 45 = 72, so the target is 64.
        Phone.waitFor("the camera down", () -> camera.target == Math.min(277 - Display.centerY - 45, bottom));
    }

    @Test
    public void theGuestGetsReadyAndSkipsATurn() throws Exception {
        // At row 0 the player is the guest and creature 999 hosts, so fire first offers "Sẵn sàng"
        // and then toggles it to "Thôi".
        GameServerStub.Player me = enterTable("g_guest", 0);
        GamesStand.Table table = stand().table(AppConfig.roomId);
        assertEquals(999, table.host.player.id);
        assertEquals("Sẵn sàng", fireCaption());
        Phone.press(-5);
        Phone.waitFor("ready", () -> "Thôi".equals(fireCaption()));
        assertTrue(table.guest.ready);
        Phone.waitFor("the host starts and hits first", () -> BattleScene.betting && myTurn());
        // The host hits first, so by the player's first turn the guest's hp is below its maximum
        // and the phone shows the same value.
        assertTrue(table.guest.hp < table.guest.maxHp);
        assertEquals(table.guest.hp, Creature.localPlayer.hp);
        // Fire opens the fight menu, right picks group 1, and the right soft key runs it; the turn
        // then passes to 999 after a confirmation.
        Phone.press(-5);
        Phone.press(-4);
        Phone.press(-7); // "Bỏ lượt"
        Phone.waitFor("the confirmation", () -> UiScreen.activeSheet instanceof OptionPanel);
        Phone.press(-5);
        Phone.waitFor("the turn passed", () -> table.turn == 999);
        assertEquals(me.id, table.guest.player.id);
        // Leaving while the fight is on must record creature 999 as the winner.
        leaveArena(); // in the middle of the fight: lost
        Phone.waitFor("the loss recorded", () -> table.lastWinner == 999);
    }

    @Test
    public void theHostChasesTheOpponentOff() throws Exception {
        // At row 3 the player hosts and 999 is the guest. "Đuổi" must empty the server's guest
        // slot and remove the creature from the phone.
        enterTable("g_chase", 3);
        GamesStand.Table table = stand().table(AppConfig.roomId);
        assertEquals(999, table.guest.player.id);
        menu("Đuổi");
        Phone.waitFor("the opponent gone", () -> FarmScene.findCreature(999) == null);
        assertNull(table.guest);
        leaveArena();
    }

    @Test
    public void theArenaShopSellsABottleThatTheBagUsesInTheFight() throws Exception {
        // At row 1 the player is host, so the bottle's healing is checked on table.host.
        GameServerStub.Player me = enterTable("g_bag", 1);
        long gold = me.gold;
        menu("Cửa hàng");
        Phone.waitFor("the arena shop", () -> Display.currentScreen instanceof ConnectRequest && UiScreen.activeSheet == null);
        Phone.press(-5); // "Mua" on "Bình máu"
        Phone.waitFor("the prices", () -> UiScreen.activeSheet != null);
        Phone.press(-5); // the price in thóc
        Phone.waitFor("the confirmation", () -> UiScreen.activeSheet instanceof OptionPanel);
        Phone.press(-5); // "Mua"
        Phone.waitFor("the bottle", () -> stand().bag(me).size() == 1);
        // The bottle costs 60, taken from the server's gold before the receipt is shown.
        assertEquals(gold - 60, me.gold);
        Phone.waitFor("the receipt", () -> UiScreen.activeSheet instanceof OptionPanel);
        Phone.press(-5);
        Phone.press(-7); // "Đóng"
        Phone.waitFor("back at the table", () -> "Bắt đầu".equals(fireCaption()));
        Phone.press(-5);
        GamesStand.Table table = stand().table(AppConfig.roomId);
        Phone.waitFor("the fight", () -> myTurn());
        Phone.press(-5);
        Phone.press(-7);
        Phone.press(-7); // a hit, then the other one hits back
        // The first right press opens the attack and the second runs it, after which the other
        // side's hit lowers the host's hp.
        Phone.waitFor("hit back", () -> myTurn() && table.host.hp < table.host.maxHp);
        Phone.press(-5);
        // Up picks group 0 of the fight menu, which holds the bag.
        Phone.press(-1);
        Phone.press(-7); // "Túi đồ"
        Phone.waitFor("the bag", () -> ((UiScreen) Display.currentScreen).root.findFocused(true) instanceof ImageSlot);
        Phone.press(-5); // "Sử dụng"
        Phone.waitFor("the bottle used", () -> stand().bag(me).isEmpty());
        // Using the bottle restores the host to full hp on the server, then on the phone.
        assertEquals(table.host.maxHp, table.host.hp);
        Phone.waitFor("the health on the phone", () -> Creature.localPlayer.hp == table.host.maxHp);
        // Once the bottle is gone, the first child of the screen's bagPanel is no longer an
        // ImageSlot.
        Phone.waitFor("the empty bag", () -> !(((Container) Phone.field(Display.currentScreen, "bagPanel")).getChild(0) instanceof ImageSlot));
        ((FarmScreen) Display.currentScreen).onPlayerUpdate(me.id, "binhmau", 0); // the use (19/12) told again
        // After the repeated update, closing the bag and leaving the arena must still work.
        Phone.press(-7); // "Đóng"
        leaveArena();
    }

    @Test
    public void outOfTurnAnEmptyBetAndOverTheGoldAreRefused() throws Exception {
        GameServerStub.Player me = enterTable("g_refuse", 4);
        GamesStand.Table table = stand().table(AppConfig.roomId);
        menu("Đặt cược");
        ((MessageDialog) UiScreen.activeSheet).textInput.setText("");
        Phone.press(-6);
        Phone.waitFor("the refusal of no amount", () -> UiScreen.activeSheet instanceof OptionPanel);
        assertEquals("Số tiền cược không hợp lệ", sheetText());
        Phone.press(-5);
        Phone.waitFor("the refusal closed", () -> UiScreen.activeSheet == null);
        menu("Đặt cược");
        ((MessageDialog) UiScreen.activeSheet).textInput.setText(String.valueOf(me.gold + 1));
        Phone.press(-6);
        Phone.waitFor("the refusal", () -> UiScreen.activeSheet instanceof OptionPanel);
        assertEquals("Bạn không đủ tiền để cược", sheetText());
        assertEquals(-1, table.bet);
        Phone.press(-5);
        // The server's delay is raised to 8 s so the opponent's turn lasts long enough for keys
        // pressed out of turn. The finally block sets it back to 800 even when an assertion fails.
        stand().delayMs = 8000L;
        try {
            Phone.waitFor("the start key", () -> "Bắt đầu".equals(fireCaption()) && UiScreen.activeSheet == null);
            Phone.press(-5);
            Phone.waitFor("the fight", () -> BattleScene.betting && myTurn());
            Phone.press(-5);
            Phone.press(-7);
            Phone.press(-7); // my hit; now it is the other one's turn for eight seconds
            Phone.waitFor("its turn", () -> table.turn == 999 && !BattleScene.myTurn && !BattleScene.targetIsMe // 19/3 handled: it closes an open fight menu
                    && "Chọn".equals(fireCaption()));
            int hp = table.guest.hp;
            Phone.press(-5);
            Phone.press(-7); // "Đánh" out of turn
            Phone.waitFor("the banner", () -> banner("Chưa đến lượt"));
            // Id 81 is the fight's menu itself, not the skills submenu (84), so out of turn no
            // skills were offered.
            assertEquals(81, BattleHud.menuGroups[1].command.id); // the fight's menu, no skills
            // The guest's hp is unchanged, so the out-of-turn attack reached nothing.
            assertEquals(hp, table.guest.hp);
            Phone.press(-5); // "Thôi": closes the fight's menu
            Phone.waitFor("my turn again", () -> myTurn()); // its hit lands before the leaving
        } finally {
            stand().delayMs = 800L;
        }
        leaveArena();
    }

    // ---- fishing and archery ----

    @Test
    public void fishingCatchesAFishIntoTheBasket() throws Exception {
        GameServerStub.Player me = riverside("g_fish");
        // The left soft key opens the menu that holds "Bến thuyền".
        Phone.press(-6);
        menu("Bến thuyền");
        // roomId / 10000 == -4 is Java's truncating division, so an id such as -40001 gives -4;
        // the player must also be steering the boat.
        Phone.waitFor("the boat", () -> AppConfig.roomId / 10000 == -4 && UiScreen.activeSheet == null
                && BattleHud.steeredBoat != null && BattleHud.steeredBoat.host == Creature.localPlayer);
        openFunctions();
        Phone.press(-7); // "Khác"
        Phone.waitFor("the river's items", () -> BattleHud.menuGroups[3].command == BattleHud.fishingItem);
        Phone.press(-3);
        Phone.press(-7); // "Câu cá"
        Phone.waitFor("the rod", () -> Creature.localPlayer.launcher != null);
        assertEquals("Thả câu", ((UiScreen) Display.currentScreen).rightCommand.label);
        stand().dice.setSeed(4); // a catch
        Phone.press(-7);
        Phone.waitFor("the catch in the basket", () -> Launcher.fishBasket.size() == 1);
        List<GamesStand.Fish> basket = stand().basket(me.id);
        assertEquals(1, basket.size());
        // The phone's basket holds SavedProfile entries whose name and score carry the fish's name
        // and grams from the server.
        SavedProfile fish = (SavedProfile) Launcher.fishBasket.elementAt(0);
        assertEquals(basket.get(0).name, fish.name);
        assertEquals(basket.get(0).grams, fish.score);
        Phone.waitFor("the line back", () -> "Thả câu".equals(label(((UiScreen) Display.currentScreen).rightCommand)));
        Phone.press(-6); // "Giỏ cá"
        Phone.waitFor("the basket", () -> UiScreen.activeSheet instanceof ActionMenu);
        // The basket list shows the grams as the focused item's name.
        assertEquals(String.valueOf(fish.score), ((TextListItem) UiScreen.activeSheet.findFocused(true)).data.getName());
        Phone.press(-7);
        Phone.waitFor("the basket closed", () -> UiScreen.activeSheet == null);
        Phone.press(-5); // "Thôi" puts the rod away
        Phone.waitFor("the rod away", () -> Creature.localPlayer.launcher == null);
        assertEquals("Kênh", label(((UiScreen) Display.currentScreen).rightCommand));
    }

    @Test
    public void archeryHitsAnotherPlayerAndTheRoomSeesIt() throws Exception {
        GameServerStub.Player me = riverside("g_arrow");
        // A second client joins the same room so there is a player to shoot at and someone to see
        // the hit.
        WorldJobsTest.Peer peer = WorldJobsTest.Peer.in("g_target", AppConfig.roomId);
        try {
            Phone.waitFor("the other player", () -> FarmScene.findCreature(peer.id) != null);
            Creature target = FarmScene.findCreature(peer.id);
            // Two spots 110 pixels left of the target, one 10 below and one 20 above, are given to
            // Phone.standClear before the bow is opened each time.
            int[][] spots = {{target.x - 110, target.y + 10}, {target.x - 110, target.y - 20}};
            Phone.standClear(spots);
            // Facing is set directly so the player faces the target.
            Creature.localPlayer.facing = 1;
            openFunctions();
            assertEquals(BattleHud.archeryItem, BattleHud.menuGroups[2].command);
            Phone.press(-7); // "Bắn cung"
            Phone.waitFor("the bow", () -> Creature.localPlayer.bowAim != null);
            int frame = Display.frameCounter;
            // Waiting for at least two more frames makes the bow run while it aims at nobody
            // before it is put away.
            Phone.waitFor("a frame aiming at nobody", () -> Display.frameCounter > frame + 1);
            Phone.press(-5); // "Thôi" puts the bow away
            Phone.waitFor("the bow away", () -> Creature.localPlayer.bowAim == null);
            assertEquals("Kênh", label(((UiScreen) Display.currentScreen).rightCommand));
            Phone.standClear(spots);
            openFunctions();
            Phone.press(-7); // "Bắn cung"
            Phone.waitFor("the bow", () -> Creature.localPlayer.bowAim != null);
            aimAt(target);
            stand().dice.setSeed(2); // a hit
            Phone.press(-7); // "Bắn"
            // State 2 is reached once the arrow has flown; mode 2 and the message then report a
            // hit.
            Phone.waitFor("the arrow", () -> (Integer) Phone.field(Creature.localPlayer.bowAim, "state") == 2);
            assertEquals(2, Phone.field(Creature.localPlayer.bowAim, "mode"));
            assertEquals("Trúng rồi!", Phone.field(Creature.localPlayer.bowAim, "message"));
            // The server's shot count for the player must read {1, 1} after this hit.
            assertArrayEquals(new int[] {1, 1}, stand().shots(me.id));
            // The peer must receive the shot, carrying the shooter's id first and the target's id
            // second.
            java.io.DataInputStream seen = peer.await(9, 33);
            assertEquals(me.id, seen.readInt());
            assertEquals(peer.id, seen.readInt());
        } finally {
            // The peer is closed even when an assertion fails.
            peer.close();
        }
    }

    // ---- helpers ----

    private static GamesStand stand() {
        // Every call fetches the GamesStand bound to the current Phone.server, so nothing is
        // cached between tests.
        return GamesStand.of(Phone.server);
    }

    /** Logs in and walks into the riverside, where ông đồ xúc xắc stands. */
    private static GameServerStub.Player riverside(String name) throws Exception {
        Phone.loginAs(name, "pw");
        Phone.area(4);
        // Creature -10003 is the dice master the bet game starts from, so the wait covers his
        // arrival as well as the player's.
        Phone.waitFor("the riverside", () -> Display.currentScreen instanceof FarmScreen && FarmScene.stage == 30
                && FarmScene.findCreature(-10003) != null && Creature.localPlayer != null);
        return Phone.server.player(name);
    }

    /** Riverside, then ông đồ's "Hành động" → "Thách đấu": the bet game. */
    private static GameServerStub.Player openBetGame(String name) throws Exception {
        GameServerStub.Player me = riverside(name);
        // Fire next to the master opens his radial menu; right then picks group 1, whose command
        // id 45 marks his actions.
        Creature master = FarmScene.findCreature(-10003);
        Phone.standBy(master);
        Phone.press(-5);
        Phone.waitFor("his menu", () -> BattleHud.inBattle);
        Phone.press(-4);
        Phone.press(-7); // "Hành động"
        Phone.waitFor("his actions", () -> BattleHud.menuGroups[1].command.id == 45);
        Phone.press(-4);
        Phone.press(-7); // "Thách đấu"
        Phone.waitFor("the bet game", () -> Display.currentScreen instanceof BetGameScreen);
        return me;
    }

    /** "Đặt cược" (left soft key), the amount, OK; the play key shows once a bet is set. */
    private static void bet(int amount) throws Exception {
        // The left soft key opens the amount dialog and confirms the typed amount; the play key
        // appears only after the server accepts the bet.
        Phone.press(-6);
        Phone.waitFor("the amount", () -> UiScreen.activeSheet instanceof MessageDialog);
        ((MessageDialog) UiScreen.activeSheet).textInput.setText(String.valueOf(amount));
        Phone.press(-6);
        Phone.waitFor("the play key", () -> ((UiScreen) Display.currentScreen).centerCommand != null);
    }

    /** The rows slow down to the stand-in's dice at their own pace (up to the screen's 45 s). */
    private static void waitForTheDice() throws Exception {
        // The loop polls every 50 ms until the screen's message is set and fails once 45 s have
        // passed without it.
        for (long end = System.currentTimeMillis() + 45000L; message() == null; Thread.sleep(50L)) {
            assertTrue("the dice did not stop", System.currentTimeMillis() < end);
        }
    }

    private static String message() throws Exception {
        // The message stays null while the dice are still rolling.
        return (String) Phone.field(Display.currentScreen, "message");
    }

    /** The village list's "Lôi đài", then the table of that row. */
    private static GameServerStub.Player enterTable(String name, int row) throws Exception {
        Phone.loginAs(name, "pw");
        Phone.area(3);
        Phone.waitFor("the village list", () -> UiScreen.activeSheet instanceof ActionMenu);
        // Two presses down reach "Lôi đài" in the village list, and fire opens the list of tables.
        Phone.press(-2);
        Phone.press(-2); // "Lôi đài"
        Phone.press(-5);
        Phone.waitFor("the tables", () -> Display.currentScreen instanceof ConnectRequest && !ShopJobsTest.rows().isEmpty());
        // Each press down moves one row, so row n takes n presses from the first table.
        for (int i = 0; i < row; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        // At GamesStand.FIGHTER_TABLE the first fire caption is "Sẵn sàng"; at any other row it is
        // "Bắt đầu".
        String first = row == GamesStand.FIGHTER_TABLE ? "Sẵn sàng" : "Bắt đầu";
        Phone.waitFor("the table", () -> FarmScene.stage == 35 && FarmScene.findCreature(999) != null
                && first.equals(fireCaption()));
        // The room id is ARENA minus the row.
        assertEquals(GamesStand.ARENA - row, AppConfig.roomId);
        // This passes only when roomId % 10000 equals -row; Java's remainder keeps the sign, so a
        // negative id such as -30002 gives -2 and a label of "Kv.3".
        assertEquals("Kv." + (row + 1), "Kv." + (1 - AppConfig.roomId % 10000));
        return Phone.server.player(name);
    }

    /** My turn on the stand-in and on the phone, whose fire key shows "Chọn" (the fight's menu). */
    private static boolean myTurn() {
        // The server's turn alone is not enough, because the phone lags behind it; the phone must
        // also show its turn with no sheet open and "Chọn" on fire.
        return stand().table(AppConfig.roomId).turn == Creature.localPlayer.id && BattleScene.myTurn
                && UiScreen.activeSheet == null && "Chọn".equals(fireCaption());
    }

    /** "Kênh" (right soft key) → "Thoát" → OK: back to the area map; a fight going on is lost. */
    private static void leaveArena() throws Exception {
        // The right soft key would act on an open radial menu or sheet, so both must be closed
        // first.
        Phone.waitFor("no open menu", () -> !BattleHud.inBattle && UiScreen.activeSheet == null);
        Phone.press(-7);
        menu("Thoát");
        Phone.waitFor("the confirmation", () -> UiScreen.activeSheet instanceof OptionPanel);
        Phone.press(-5);
        Phone.waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
    }

    private static String fireCaption() {
        // A screen without a center command gives null.
        return label(((UiScreen) Display.currentScreen).centerCommand);
    }

    private static String label(Command2 c) {
        return c == null ? null : c.label;
    }

    /** The own radial menu (fire with nothing in reach), then "Chức năng". */
    private static void openFunctions() throws Exception {
        // The center command equals optionsItem only when nothing is in reach, so fire opens the
        // player's own radial menu.
        Phone.waitFor("nothing in reach", () -> ((UiScreen) Display.currentScreen).centerCommand == BattleHud.optionsItem);
        Phone.press(-5);
        Phone.waitFor("the own menu", () -> BattleHud.inBattle);
        Phone.press(-7); // "Chức năng"
        Phone.waitFor("the functions", () -> BattleHud.menuGroups[0].command == BattleHud.chatItem);
    }

    /** Holds the arrow keys that move the bow's aim towards the target (he may walk) until he is in sight. */
    private static void aimAt(Creature target) throws Exception {
        // Each 20 ms pass, for at most 500 passes, compares the aim's end with a point two pixels
        // above the target and holds the arrow for each axis that is more than 3 pixels off. A dx
        // of 10 and a dy of -1 hold only right.
        MovingBox aim = (MovingBox) Phone.field(Creature.localPlayer.bowAim, "pointer");
        int[] keys = {-4, -3, -2, -1};
        boolean[] held = new boolean[4];
        for (int i = 0; i < 500 && FarmScene.focusTarget != target; i++) {
            int dx = target.x - aim.endX;
            int dy = target.y - 2 - aim.endY;
            boolean[] want = {dx > 3, dx < -3, dy > 3, dy < -3};
            for (int k = 0; k < 4; k++) {
                // Only changes are sent, so a key that is already held is not pressed again.
                if (want[k] != held[k]) {
                    if (want[k]) {
                        Display.app.keyPressed(keys[k]);
                    } else {
                        Display.app.keyReleased(keys[k]);
                    }
                    held[k] = want[k];
                }
            }
            Thread.sleep(20);
        }
        // Every key still held is released so no arrow stays down for the next step.
        for (int k = 0; k < 4; k++) {
            if (held[k]) {
                Display.app.keyReleased(keys[k]);
            }
        }
        assertEquals(target, FarmScene.focusTarget);
    }

    /** Opens the screen's Menu (left soft key) and picks the item with that caption. */
    private static void menu(String caption) throws Exception {
        // The left soft key is pressed only when no menu is open, since pressing it again could
        // close the menu.
        if (((UiScreen) Display.currentScreen).menu == null) {
            Phone.press(-6);
        }
        Phone.waitFor("the menu", () -> ((UiScreen) Display.currentScreen).menu != null);
        Vector items = (Vector) Phone.field(((UiScreen) Display.currentScreen).menu, "items");
        for (int i = 0; i < items.size(); i++) {
            if (caption.equals(((Command2) items.elementAt(i)).label)) {
                // The item at index i is reached by i presses down, which assumes focus starts on
                // the first item.
                for (int k = 0; k < i; k++) {
                    Phone.press(-2);
                }
                Phone.press(-5);
                return;
            }
        }
        // A caption missing from the menu fails the test instead of pressing a wrong item.
        fail("no " + caption + " in the menu");
    }

    /** The lines of the open OptionPanel, joined by a space. */
    private static String sheetText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (String line : (String[]) Phone.field(UiScreen.activeSheet, "lines")) {
            // Each line is trimmed and joined by a single space, with no space before the first
            // line.
            text.append(text.length() > 0 ? " " : "").append(line.trim());
        }
        return text.toString();
    }

    private static boolean banner(String text) throws Exception {
        // A snapshot from toArray is walked, and a banner counts only when its whole joined text
        // matches.
        for (Object t : UiScreen.tickers.toArray()) {
            if (t instanceof ScrollBanner && text.equals(String.join(" ", (String[]) Phone.field(t, "lines")))) {
                return true;
            }
        }
        return false;
    }
}
