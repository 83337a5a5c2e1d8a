/*
 * Drives the livestock place end to end through key presses on the emulated phone and checks each
 * visible result against the ranch that LivestockStand keeps on the server side. Every test first
 * calls enterRanch under its own login name, so each test works on its own ranch. enterRanch walks
 * the area map to the ranch and waits until every server animal appears in FarmScene. Tests then
 * open an animal's round menu with openAnimalMenu, pick a button with choose and fire it with the
 * right soft key. They poll with Phone.waitFor because the screen only changes when server replies
 * arrive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Issue 16: the jobs of the livestock place (area map → "Chăn nuôi"), against the stand-in's
 * ranch (LivestockStand: each new ranch starts with hens "Gà 1" (female adult), "Gà 2" (male
 * adult), "Gà 3" (young), the egg "Gà 4" in the nest, the sick piglet "Heo 5" and the cow "Bò 6").
 */
public class LivestockJobsTest {

    @Test
    public void theRanchShowsEachAnimalWithItsStageAndItsInfo() throws Exception {
        LivestockStand.Ranch ranch = enterRanch("chuong_xem");
        // A single timestamp for the whole loop, so stage(now) is computed against the same moment
        // for every animal.
        long now = System.currentTimeMillis();
        // Each server animal must map onto a shown FarmAnimal: species code as data.id, current
        // stage as data.kind and the same sex. The key is the assertion message, so a failure
        // names the animal.
        for (LivestockStand.Animal a : ranch.animals) {
            FarmAnimal shown = animal(a.key);
            assertEquals(a.key, a.species.code, shown.data.id);
            assertEquals(a.key, a.stage(now), shown.data.kind);
            assertEquals(a.key, a.sex, shown.data.sex);
        }
        // The ranch has six animals but FarmScene.animals holds five, and the egg Gà 4 is expected
        // as the first entry of the barn's own list.
        assertEquals(5, FarmScene.animals.size());
        assertSame(animal("Gà 4"), FarmScene.barn.animals.elementAt(0));
        // each zone and age present loaded its images (sex 0 = AppContext's "Male" groups)
        assertNotNull(AppContext.zone1Egg);
        assertNotNull(AppContext.zone1YoungStand1);
        assertNotNull(AppContext.zone1AdultMaleStand1);
        assertNotNull(AppContext.zone1AdultFemaleStand1);
        assertNotNull(AppContext.zone2YoungStand1);
        assertNotNull(AppContext.zone3AdultMaleStand1);

        // choose presses the given arrow and returns the right soft key command now on offer.
        // Pressing -7 then performs it.
        openAnimalMenu(animal("Gà 1"));
        assertEquals("Thông tin", choose(-1).label);
        Phone.press(-7);
        Phone.waitFor("the info sheet", () -> UiScreen.activeSheet instanceof MessageDialog2);
        // The sheet keeps its text in a private lines array, read by reflection and joined with |
        // so that runs of whole lines can be matched.
        String info = String.join("|", (String[]) Phone.field(UiScreen.activeSheet, "lines"));
        // The hunger value is left open because it depends on how much time has passed.
        assertTrue(info, info.contains("Tên: Gà 1|Giống: Cái|Sức khỏe: 1000/1000|Đói bụng: "));
        assertTrue(info, info.contains("Trọng lượng: 2.000g"));
        // endsWith pins the lifespan as the sheet's last line.
        assertTrue(info, info.endsWith("|Tuổi thọ: 4h"));
    }

    @Test
    public void theNestListsItsEggsAndTheAnimalsGrowUp() throws Exception {
        LivestockStand.Ranch ranch = enterRanch("chuong_lon");
        // Fire next to the barn opens the nest's list, and a second fire opens the info of its
        // first entry, the egg.
        Phone.standBy(FarmScene.barn);
        Phone.press(-5);
        Phone.waitFor("the nest's list", () -> UiScreen.activeSheet instanceof ActionMenu);
        Phone.press(-5);
        Phone.waitFor("the egg's info", () -> UiScreen.activeSheet instanceof MessageDialog2);
        String info = String.join("|", (String[]) Phone.field(UiScreen.activeSheet, "lines"));
        assertTrue(info, info.contains("Tên: Gà 4|Giống: Cái|"));
        ((UiScreen) Display.currentScreen).dismissSheet();

        // time passes on the stand-in; the place's minute timer asks 4/8
        FarmAnimal young = animal("Gà 3");
        LivestockStand.Animal egg = ranch.animal("Gà 4"), chick = ranch.animal("Gà 3");
        // Moving bornAt back by the species' young and adult ages makes the server report the egg
        // as young and the chick as adult on its next answer, without waiting in real time.
        egg.bornAt -= egg.species.youngAt;
        chick.bornAt -= chick.species.adultAt;
        // Dropping the egg images first means the final wait can only pass once the refresh has
        // loaded egg images again.
        AppContext.releaseZone1EggImages();
        // Zeroing the private lastRanchRefresh makes the screen's minute timer treat a refresh as
        // overdue, so the next tick asks the server at once.
        field(Display.currentScreen, "lastRanchRefresh", 0L);
        // The grown chick arrives as a new FarmAnimal object, so it is compared by identity with
        // the one captured before, and its kind must now be 2.
        Phone.waitFor("the chick grown up", () -> animal("Gà 3") != young && animal("Gà 3").data.kind == 2);
        assertTrue(FarmScene.animals.contains(animal("Gà 3")));
        Phone.waitFor("the egg hatches", () -> AppContext.zone1Hatch1 != null && AppContext.zone1Egg != null);
    }

    @Test
    public void feedingThePoultryAndFillingTheTrough() throws Exception {
        LivestockStand.Ranch ranch = enterRanch("chuong_an");
        LivestockStand.Animal hen = ranch.animal("Gà 1");
        // fedAt is moved back a thousand hunger periods, far enough that the hen is certainly
        // hungry.
        hen.fedAt -= 1000 * LivestockStand.HUNGER_MS;
        int weight = hen.weight;
        openAnimalMenu(animal("Gà 1"));
        assertEquals("Cho ăn", choose(-4).label);
        Phone.press(-7);
        // The wait is on data.health reaching 0, which matches the server hunger of 0 checked two
        // lines below.
        Phone.waitFor("the hen fed", () -> animal("Gà 1").data.health == 0);
        assertTrue(FarmScene.markerVisible);
        assertEquals(0, hen.hunger(System.currentTimeMillis()));
        assertTrue(hen.weight > weight);

        // Scans every sprite for kind 6. If several match, the last one wins.
        Sprite trough = null;
        for (int i = 0; i < FarmScene.sprites.size(); i++) {
            if (((Sprite) FarmScene.sprites.elementAt(i)).kind == 6) {
                trough = (Sprite) FarmScene.sprites.elementAt(i);
            }
        }
        assertNotNull("the ranch has a trough", trough);
        // An empty trough shows onIcon, and after filling it switches to offIcon.
        assertSame(AppContext.onIcon, trough.icon);
        Phone.standBy(trough);
        Phone.press(-5);
        // The trough's menu opens through the same BattleHud round menu that animals use.
        Phone.waitFor("the trough menu", () -> BattleHud.inBattle);
        assertEquals("Cho ăn", BattleHud.menuGroups[0].command.label);
        Phone.press(-7);
        // trough is reassigned in the loop and so cannot be captured by the lambda, hence this
        // final copy.
        Sprite filled = trough;
        Phone.waitFor("the trough filled", () -> filled.icon == AppContext.offIcon);
        assertTrue(ranch.troughFilledAt > 0);
        // Filling the trough also feeds the piglet, whose server hunger now reads 0.
        assertEquals(0, ranch.animal("Heo 5").hunger(System.currentTimeMillis()));
    }

    @Test
    public void aTonicHealsASickAnimal() throws Exception {
        LivestockStand.Ranch ranch = enterRanch("chuong_thuoc");
        FarmAnimal piglet = animal("Heo 5");
        // data.happiness carries the server health, 600 for the sick piglet.
        assertEquals(600, piglet.data.happiness);
        openAnimalMenu(piglet);
        assertEquals("Tiêm thuốc bổ", choose(-2).label);
        Phone.press(-7);
        // After the tonic the health is full and the shown flags equal exactly SELL | TEASE.
        Phone.waitFor("the piglet healed", () -> animal("Heo 5").data.happiness == 1000
                && animal("Heo 5").data.flags == (LivestockStand.SELL | LivestockStand.TEASE));
        assertEquals(1000, ranch.animal("Heo 5").health);
    }

    @Test
    public void teasingAnAnimalCostsItHealth() throws Exception {
        LivestockStand.Ranch ranch = enterRanch("chuong_choc");
        openAnimalMenu(animal("Bò 6"));
        assertEquals("Chọc phá", choose(-4).label);
        Phone.press(-7);
        // The cow must end at 900, both in the scene and on the server.
        Phone.waitFor("the cow's health", () -> animal("Bò 6").data.happiness == 900);
        assertEquals(900, ranch.animal("Bò 6").health);
        boolean complained = false;
        // toArray takes a snapshot, so the loop does not walk the live ticker list while the UI
        // may change it.
        for (Object t : UiScreen.tickers.toArray()) {
            complained |= t instanceof ChatMessage2 && "Bò 6 bực mình!".equals(Phone.field(t, "text"));
        }
        assertTrue("the cow complains", complained);
    }

    @Test
    public void sellingAsksFirstThenRemovesTheAnimalAndFreesItsImages() throws Exception {
        LivestockStand.Ranch ranch = enterRanch("chuong_ban");
        GameServerStub.Player me = Phone.server.player("chuong_ban");
        // Gold before the sale, so the exact price added can be checked.
        long gold = me.gold;
        // a young animal: the warning, and "Thôi" sells nothing
        openAnimalMenu(animal("Gà 3"));
        assertEquals("Bán", choose(-3).label);
        Phone.press(-7);
        // A young animal draws a warning first, and the right soft key ("Thôi") cancels it.
        assertTrue(confirmText().startsWith("Thú chưa trưởng thành"));
        Phone.press(-7);
        Phone.waitFor("the question closed", () -> UiScreen.activeSheet == null);
        assertNotNull(ranch.animal("Gà 3"));

        LivestockStand.Animal cock = ranch.animal("Gà 2");
        // The price is read before the sale, since the animal is gone afterwards.
        int value = cock.value();
        openAnimalMenu(animal("Gà 2"));
        assertEquals("Bán", choose(-3).label);
        Phone.press(-7);
        assertEquals("Bạn muốn bán thú nuôi?", confirmText());
        // Fire accepts the question and the sale goes through.
        Phone.press(-5);
        Phone.waitFor("the cock gone", () -> FarmScene.findAnimal("Gà 2") == null);
        assertNull(ranch.animal("Gà 2"));
        assertEquals(gold + value, me.gold);
        // The server's gold changes first and the client copy follows on a later message, so it is
        // polled.
        Phone.waitFor("the gold shown", () -> AppConfig.player.gold == me.gold);
        // the last adult of sex 1 took its images; the hen kept the shared legs
        assertNull(AppContext.zone1AdultFemaleStand1);
        assertNotNull(AppContext.zone1AdultLegs1);
        assertNotNull(AppContext.zone1AdultMaleStand1);
    }

    @Test
    public void theAnimalShopListAndTheWarehouse() throws Exception {
        enterRanch("chuong_kho");
        Phone.menu("Cửa hàng thú nuôi");
        // The animal shop opens as a ConnectRequest screen, and its first item list holds the
        // rows.
        Phone.waitFor("the animal shop", () -> Display.currentScreen instanceof ConnectRequest);
        Vector rows = ConnectRequest.itemLists[0];
        assertEquals(3, rows.size());
        assertEquals("Gà", ((AnimalData) rows.elementAt(0)).description);
        // Row two's price must equal buyPrice of species 20001 in LivestockStand's table.
        assertEquals(LivestockStand.of(Phone.server).species.get(20001).buyPrice, ((AnimalData) rows.elementAt(1)).price);

        // The right soft key leaves the shop for the ranch again.
        Phone.press(-7);
        Phone.waitFor("back in the ranch", () -> Display.currentScreen instanceof FarmScreen);
        Phone.menu("Nhà kho");
        Phone.waitFor("the warehouse", () -> Display.currentScreen instanceof ConnectRequest);
        String rowsShown = "";
        // The warehouse rows live in the private itemMenu container of the screen.
        Container list = (Container) Phone.field(Display.currentScreen, "itemMenu");
        for (int i = 0; i < list.getChildCount(); i++) {
            rowsShown += ((TextListItem) list.getChild(i)).data.getName() + "|";
        }
        // The counts follow from the starting ranch: Gà 1 to Gà 4 make four chickens, plus one pig
        // and one cow. startsWith allows more rows after these three.
        assertTrue(rowsShown, rowsShown.startsWith("Chuồng gà (4)|Chuồng heo (1)|Chuồng bò (1)|"));
    }

    @Test
    public void closingAndOpeningThePen() throws Exception {
        LivestockStand.Ranch ranch = enterRanch("chuong_cua");
        Phone.menu("Đóng cửa chuồng");
        // Closing the pen is seen on the server, and on the client it turns on FriendMenu's filter
        // and sets the current room to the player's own id.
        Phone.waitFor("the pen closed", () -> ranch.penClosed);
        assertTrue(FriendMenu.instance.useFilter);
        assertEquals(AppConfig.player.id, AppConfig.currentRoomId);
        Phone.menu("Mở cửa chuồng");
        Phone.waitFor("the pen open", () -> !ranch.penClosed);
        assertFalse(FriendMenu.instance.useFilter);
    }

    // ---- helpers ----

    /**
     * Logs in and, on the area map, moves to "Chăn nuôi" and picks it ("Chọn"); waits for the
     * ranch with every animal of the stand-in's ranch shown.
     */
    static LivestockStand.Ranch enterRanch(String name) throws Exception {
        Phone.loginAs(name, name);
        // selectedArea is a private static field, read with a null target. Each -2 press steps the
        // selection until it equals 2.
        java.lang.reflect.Field area = AreaSelectScreen.class.getDeclaredField("selectedArea");
        area.setAccessible(true);
        while (area.getInt(null) != 2) {
            Phone.press(-2);
        }
        // Command 2 picks the highlighted area.
        Phone.command(2);
        // Both the screen type and FarmScene.stage 34 are required before the ranch counts as
        // entered.
        Phone.waitFor("the ranch", () -> Display.currentScreen instanceof FarmScreen && FarmScene.stage == 34);
        // The server ranch is looked up by the player's server id, not by the login name.
        LivestockStand.Ranch ranch = LivestockStand.of(Phone.server).ranch(Phone.server.player(name).id);
        // Waiting on every key ensures each animal is in the scene before the test starts.
        for (LivestockStand.Animal a : ranch.animals) {
            animal(a.key);
        }
        return ranch;
    }

    /**
     * Polls until the scene knows the key, then looks it up again. The object returned can be
     * replaced later when the server sends a new one, as in the grow-up test.
     */
    static FarmAnimal animal(String key) throws Exception {
        Phone.waitFor("the animal " + key, () -> FarmScene.findAnimal(key) != null);
        return FarmScene.findAnimal(key);
    }

    /** Stands by the animal and presses fire: its action menu opens around the player. */
    static void openAnimalMenu(FarmAnimal a) throws Exception {
        Phone.standBy(a);
        Phone.press(-5);
        Phone.waitFor("the animal menu", () -> BattleHud.inBattle);
    }

    /** Picks the menu button by its arrow key; the right soft key then does it. */
    static Command2 choose(int arrow) {
        // The arrow moves focus around the round menu, and the right soft key command then
        // reflects the focused button.
        Phone.press(arrow);
        return ((UiScreen) Display.currentScreen).rightCommand;
    }

    static String confirmText() throws Exception {
        // Waits for the OptionPanel question and joins its lines with spaces.
        Phone.waitFor("the question", () -> UiScreen.activeSheet instanceof OptionPanel);
        return String.join(" ", (String[]) Phone.field(UiScreen.activeSheet, "lines"));
    }

    static void field(Object o, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there, though it may be private.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
