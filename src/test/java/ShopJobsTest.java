import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/**
 * Issue 15: the shop, the warehouse, the market stalls and the room lists (ConnectRequest,
 * "SHOP_SCREEN"), driven by the screens' keys against the stand-in (ShopStand keeps the
 * catalogue, the storage, the product store and the stalls; the money is the player's).
 */
public class ShopJobsTest {

    // ---- the shop ----

    @Test
    public void theCropShopShowsItsTabsAnItemAndSellsAQuantity() throws Exception {
        // Each test uses its own account name, so loginAs registers it fresh and it starts with
        // 1000 gold and 5 of item 1.
        GameServerStub.Player me = openFarm("s_seeds");
        FarmScreen2 farm = (FarmScreen2) Display.currentScreen;
        FarmJobsTest.chooseTool(FarmJobsTest.SEEDS); // the seed bar, opened and put away
        // The bar has three slots. After buying, the slot count is checked again, so the purchase
        // must refill a slot and not add a fourth.
        Phone.waitFor("the seed bar", () -> farm.seedMenu != null && farm.seedMenu.getChildCount() == 3);
        Phone.press(-7);
        FarmJobsTest.farmShown("the toolbar", () -> !farm.root.containsChild(farm.seedMenu));
        // The wait above makes sure the seed bar has left the root before the soft-key menu is
        // opened.
        Phone.menu("Cửa hàng");
        Phone.waitFor("the shop's tabs", () -> rows().equals("Cửa hàng hạt giống|Cửa hàng hoa|Cửa hàng phân bón|"));
        Phone.press(-5);
        Phone.waitFor("the seeds", () -> rows().equals("Cà rốt|Bắp cải|Cà chua|"));
        Phone.press(-6);
        Phone.waitFor("the carrot's sheet", () -> UiScreen.activeSheet instanceof MessageDialog2);
        assertTrue(text(), text().startsWith("Cà rốt Giá: 10 thóc Loại: Thu hoạch 1 lần Sản lượng: 5 "));
        Phone.press(-5);
        buy("3");
        Phone.waitFor("the seeds bought", () -> me.amount(1) == 8);
        Phone.waitFor("the carrots in the bar", () -> ((ImageSlot) farm.seedMenu.getChild(0)).count == 8);
        assertEquals(3, farm.seedMenu.getChildCount());
        Phone.waitFor("the receipt", () -> text().equals("Mua 3 Cà rốt thành công"));
        assertEquals(970, me.gold);
        Phone.waitFor("the new balance", () -> AppConfig.player.gold == 970);
        Phone.press(-5);
        Phone.waitFor("the receipt to close", () -> UiScreen.activeSheet == null);
        // The right soft key backs out of the seed list to the shop's tabs.
        Phone.press(-7);
        Phone.waitFor("the tabs again", () -> rows().startsWith("Cửa hàng hạt giống|"));
    }

    @Test
    public void theCropShopRefusesWhatTheMoneyDoesNotCover() throws Exception {
        GameServerStub.Player me = openFarm("s_poor");
        Phone.menu("Cửa hàng");
        Phone.waitFor("the shop's tabs", () -> rows().startsWith("Cửa hàng hạt giống|"));
        Phone.press(-5);
        Phone.waitFor("the seeds", () -> rows().startsWith("Cà rốt|"));
        Phone.press(-5);
        buy("101");
        Phone.waitFor("the refusal", () -> text().equals("Bạn không đủ thóc để mua."));
        assertEquals(1000, me.gold);
        assertEquals(5, me.amount(1));
    }

    @Test
    public void theMarketShopSellsAnItemIntoTheWardrobe() throws Exception {
        // The stage number is what the helper's wait compares with FarmScene.stage on arrival.
        GameServerStub.Player me = enterPlace("s_market", "Chợ đầu mối", 33);
        Phone.menu("Cửa hàng");
        Phone.waitFor("the market's shop", () -> rows().equals("Bình tưới|Pháo hoa|Áo sơ mi|"));
        assertEquals("Vật phẩm", screen().title);
        Phone.press(-6);
        Phone.waitFor("the item's sheet", () -> UiScreen.activeSheet instanceof MessageDialog2);
        assertEquals("Bình tưới Giá: 40 thóc Cấp: 1 Hạn sử dụng: 30 Mô tả: Tưới cây nhanh hơn", text());
        // The right soft key closes the sheet, and fire on the focused first row starts buying it.
        // 1000 minus the price of 40 leaves 960, and the item lands in the wardrobe.
        Phone.press(-7);
        Phone.press(-5);
        payAndConfirm();
        Phone.waitFor("the receipt", () -> text().equals("Bạn đã mua Bình tưới."));
        assertEquals(960, me.gold);
        assertNotNull(wear(me, "binhtuoi"));
    }

    @Test
    public void theAnimalShopSellsAnAnimalToTheRanch() throws Exception {
        GameServerStub.Player me = login("s_animal");
        Phone.area(2);
        Phone.waitFor("the ranch", () -> Display.currentScreen instanceof FarmScreen && FarmScene.stage == 34);
        // The animal count is taken before buying, so the new animal sits at that index of the
        // ranch's list.
        LivestockStand.Ranch ranch = LivestockStand.of(Phone.server).ranch(me.id);
        int animals = ranch.animals.size();
        Phone.menu("Cửa hàng thú nuôi");
        Phone.waitFor("the animal shop", () -> rows().equals("Gà|Heo|Bò|"));
        Phone.press(-5);
        // The payment dialog shows a single price, 200, so paying leaves 800 gold.
        Phone.waitFor("the thóc price alone", () -> text().equals("Thanh toán 200"));
        payAndConfirm();
        Phone.waitFor("the chick", () -> ranch.animals.size() == animals + 1);
        assertEquals("Gà", ranch.animals.get(animals).species.name);
        assertEquals(800, me.gold);
        Phone.waitFor("the chick on the ranch", () -> FarmScene.findAnimal(ranch.animals.get(animals).key) != null);
    }

    // ---- the warehouse ----

    @Test
    public void theCropWarehouseSellsSomeThenEverything() throws Exception {
        GameServerStub.Player me = login("s_store");
        // The storage is filled under the server's monitor before the farm opens, so the warehouse
        // lists both rows when it is first shown.
        synchronized (Phone.server) {
            me.storage.put(1, 7);
            me.storage.put(2, 4);
        }
        Phone.area(1);
        FarmJobsTest.farmShown("the farm", () -> GameState.getInstance().isOwnFarm);
        Phone.menu("Nhà kho");
        Phone.waitFor("the storage", () -> rows().equals("Cà rốt|Bắp cải|"));
        assertEquals("Số lượng: 7", row(0).getDescription());
        Phone.press(-5);
        Phone.waitFor("the carrot's sheet", () -> UiScreen.activeSheet instanceof MessageDialog2);
        assertEquals("Cà rốt Số lượng: 7 Giá bán mỗi đơn vị: 3 thóc", text());
        Phone.press(-5);
        // Selling 2 of the 7 at 3 each takes the storage to 5 and the gold from 1000 to 1006.
        type("2");
        Phone.press(-6);
        Phone.waitFor("the sale", () -> me.storage.get(1) == 5 && me.gold == 1006);
        Phone.waitFor("the row", () -> "Số lượng: 5".equals(row(0).getDescription()));
        Phone.press(-5);
        Phone.waitFor("the receipt to close", () -> UiScreen.activeSheet == null);
        // With the receipt closed, the left soft key on the list asks whether to sell everything.
        Phone.press(-6);
        Phone.waitFor("the question", () -> text().equals("Bán tất cả?"));
        Phone.press(-5);
        // Sell-all: the remaining 5 of item 1 at 3 give 15, and the 4 of item 2 give 24 (6 each),
        // so the gold ends at 1045. The client's first item list must also empty.
        Phone.waitFor("everything sold", () -> me.storage.get(2) == 0 && me.storage.get(1) == 0
                && me.gold == 1006 + 5 * 3 + 4 * 6);
        Phone.waitFor("the empty list", () -> rows().isEmpty() && ConnectRequest.itemLists[0].isEmpty());
    }

    @Test
    public void theProductStoreSellsPacksAndSellsEverything() throws Exception {
        GameServerStub.Player me = login("s_goods");
        Phone.area(2);
        Phone.waitFor("the ranch", () -> Display.currentScreen instanceof FarmScreen && FarmScene.stage == 34);
        java.util.Map<Integer, ShopStand.Product> store = ShopStand.of(Phone.server).products(me.id);
        Phone.menu("Nhà kho");
        // The barn list is recognised by its last row only; one up-press moves the focus before
        // fire opens it.
        Phone.waitFor("the barns", () -> rows().endsWith("|Nhà kho|"));
        Phone.press(-1);
        Phone.press(-5);
        Phone.waitFor("the products", () -> rows().equals("Trứng gà (12)|Sữa bò (6)|"));
        Phone.press(-5);
        Phone.choose("Bán");
        type("5");
        Phone.press(-6);
        // Selling 5 of 12 eggs leaves 7 and adds 15 (5 at 3 each), giving 1015.
        Phone.waitFor("the eggs sold", () -> store.get(701).count == 7 && rows().startsWith("Trứng gà (7)|"));
        assertEquals(1015, me.gold);
        Phone.press(-5);
        Phone.choose("Đóng hộp");
        type("3");
        Phone.press(-6);
        // Boxing 3 takes 3 eggs, so the row drops from 7 to 4, and the pack entry counts 3.
        Phone.waitFor("the eggs boxed", () -> store.get(711).count == 3 && rows().startsWith("Trứng gà (4)|"));
        Phone.press(-6);
        Phone.choose("Bán tất cả");
        Phone.waitFor("the question", () -> text().equals("Bán tất cả?"));
        Phone.press(-5);
        // Sell-all: 4 eggs at 3 give 12 and 6 of the second product at 8 give 48, so the gold ends
        // at 1075.
        Phone.waitFor("all sold", () -> store.get(701).count == 0 && store.get(702).count == 0
                && me.gold == 1015 + 4 * 3 + 6 * 8);
        Phone.waitFor("the empty list", () -> rows().isEmpty());
    }

    @Test
    public void theWarehouseDiscardsItemsToTheLast() throws Exception {
        GameServerStub.Player me = enterPlace("s_discard", "Chợ đầu mối", 33);
        // The item is present before the discard, so its absence later can only come from the
        // discard.
        assertNotNull(wear(me, "binhnuoc"));
        Phone.standClear(new int[] {40, 120}); // the own character's menu on fire
        Phone.press(-5);
        // The character's HUD menu needs two buttons in turn, each picked by an arrow and done
        // with the right soft key, before the warehouse categories open.
        hud(-1, 19);
        hud(-3, 20);
        Phone.waitFor("the warehouse", () -> rows().equals("Trồng trọt|Chăn nuôi|Thời trang|Vật phẩm|"));
        Phone.press(-1);
        Phone.press(-5);
        // The first discard leaves another item behind, so the goods sheet closes and the list
        // must take the keys again before the second discard.
        discard();
        Phone.waitFor("the item gone", () -> wear(me, "binhnuoc") == null);
        assertNotNull(wear(me, "phaohoa"));
        Phone.waitFor("the goods closed", () -> UiScreen.activeSheet == null);
        Phone.press(-2); // the warehouse list takes the keys again, on "Vật phẩm"
        Phone.waitFor("the row", () -> rows().length() > 0);
        synchronized (Phone.server) { // the stand-in answers once the phone shows its "Xin chờ..."
            Phone.press(-5);
        }
        discard();
        Phone.waitFor("the last item gone", () -> wear(me, "phaohoa") == null);
    }

    /** "Hủy bỏ" on the focused item of the goods, once they open, and "Bạn muốn hủy" confirmed. */
    private static void discard() throws Exception {
        // The goods open as a MenuScreen sheet; its left soft-key menu holds the discard item,
        // which is chosen by its caption.
        Phone.waitFor("the goods", () -> UiScreen.activeSheet instanceof MenuScreen);
        Phone.press(-6);
        Phone.choose("Hủy bỏ");
        Phone.waitFor("the question", () -> text().equals("Bạn muốn hủy"));
        Phone.press(-5);
    }

    // ---- the market stalls ----

    @Test
    public void aStallIsRentedAndItsChosenPricedGoodsPutOnSaleUnderItsName() throws Exception {
        GameServerStub.Player me = enterPlace("s_stall", "Chợ đầu mối", 33);
        standBy(0);
        Phone.waitFor("the renting key", () -> "Thuê sạp".equals(screen().centerCommand.label));
        Phone.press(-5);
        Phone.waitFor("the question", () -> text().equals("Bạn muốn thuê sạp hàng này?"));
        Phone.press(-5);
        // Seat 0 of the current room is the one rented. Confirming sets its occupant to this
        // player and charges ShopStand.RENT out of the 1000.
        ShopStand.Stall stall = ShopStand.of(Phone.server).seats(AppConfig.roomId)[0];
        Phone.waitFor("the seat rented", () -> stall.occupantId == me.id);
        assertEquals(1000 - ShopStand.RENT, me.gold);
        Phone.waitFor("the manager's key", () -> "Quản lý".equals(screen().centerCommand.label));
        Phone.press(-5);
        Phone.waitFor("the own stall", () -> rows().equals("Áo nâu|Nón lá|Bình nước|Pháo hoa|"));
        assertEquals("Cửa hàng của s_stall", screen().title);
        Phone.press(-5);
        // Pricing the first row at 25 also marks it chosen. The overlay must stay narrower than a
        // quarter of the row so the text remains visible.
        type("25");
        Phone.press(-6);
        Phone.waitFor("the price", () -> "Định giá: 25 thóc".equals(row(0).getDescription()));
        Widget priced = ((Container) Phone.field(screen(), "itemMenu")).getChild(0);
        assertTrue(row(0).getOverlay().getWidth() < priced.width / 4); // the chosen mark leaves the row's text in view
        Phone.press(-6);
        // Unchoosing and then finishing sends an empty selection, which brings the nothing-chosen
        // text and leaves onSale empty.
        Phone.choose("Bỏ chọn");
        Phone.press(-6);
        Phone.choose("Hoàn tất");
        Phone.waitFor("nothing chosen", () -> text().equals("Chưa chọn vật phẩm"));
        assertTrue(stall.onSale.isEmpty());
        Phone.press(-5);
        Phone.press(-6);
        Phone.choose("Chọn");
        Phone.press(-6);
        Phone.choose("Hoàn tất");
        // Choosing the row again and finishing puts the one priced item on sale, stored by its key
        // at price 25.
        Phone.waitFor("the goods on sale", () -> text().equals("Sạp của bạn bày bán 1 món hàng."));
        assertEquals(Integer.valueOf(25), stall.onSale.get("aonau"));
        Phone.press(-5);
        Phone.waitFor("the text to close", () -> UiScreen.activeSheet == null);
        Phone.press(-6);
        Phone.choose("Đặt tên cửa hàng");
        type("Sạp Tư");
        Phone.press(-6);
        Phone.waitFor("the stall's name", () -> "Sạp Tư".equals(stall.name));
        assertNotNull(wear(me, "aonau"));
    }

    @Test
    public void anotherPlayersStallTakesFeedbackAndSells() throws Exception {
        GameServerStub.Player me = login("s_buyer");
        GameServerStub.Player seller = Phone.server.player("hangxom");
        // Seat 1 of the market is set up under the server lock before the buyer arrives, so the
        // client receives it when entering.
        ShopStand.Stall stall = ShopStand.of(Phone.server).seats(-50001)[1];
        synchronized (Phone.server) {
            stall.occupantId = seller.id;
            stall.onSale.put("nonla", 30);
        }
        long sellerGold = seller.gold;
        goTo("Chợ đầu mối", 33);
        standBy(1);
        // Both conditions must hold: the client's copy of seat 1 shows the seller, and the centre
        // key offers to buy.
        Phone.waitFor("the seller's seat", () -> FarmScreen.stallSeats[1].occupantId == seller.id
                && "Mua hàng".equals(screen().centerCommand.label));
        Phone.press(-5);
        Phone.waitFor("the seller's stall", () -> rows().equals("Nón lá|"));
        Phone.press(-6);
        Phone.choose("Gửi t.nhắn");
        type("Bán rẻ thôi");
        Phone.press(-6);
        Phone.waitFor("the feedback", () -> mailed(seller, me, "Bán rẻ thôi"));
        Phone.waitFor("the receipt", () -> text().length() > 0);
        Phone.press(-5);
        Phone.waitFor("the receipt to close", () -> UiScreen.activeSheet == null);
        Phone.press(-5);
        payAndConfirm();
        // One item at 30 takes the buyer from 1000 to 970 and pays the seller exactly 30. The item
        // leaves the seller's wardrobe and its row leaves the stall list.
        Phone.waitFor("the sale", () -> wear(me, "nonla").amount == 2);
        assertEquals(970, me.gold);
        assertEquals(sellerGold + 30, seller.gold);
        assertNull(wear(seller, "nonla"));
        Phone.waitFor("the row taken off", () -> rows().isEmpty());
    }

    // ---- the room lists ----

    @Test
    public void theRankingListVisitsAPlayerShowsTheirInfoAndAsksThemAsAFriend() throws Exception {
        login("s_rank");
        Phone.area(5);
        Phone.waitFor("the leaderboards", () -> UiScreen.activeSheet instanceof ActionMenu);
        pickRow("Cấp độ");
        // The first ranked row is checked by name and its description shows the level.
        Phone.waitFor("the ranking", () -> rows().startsWith("hangxom|"));
        assertEquals("Cấp 3", row(0).getDescription());
        Phone.press(-5);
        Phone.choose("Xem t.tin");
        Phone.waitFor("hangxom's info", () -> text().contains("hangxom"));
        Phone.press(-7);
        Phone.press(-5);
        Phone.choose("Kết bạn");
        Phone.waitFor("the question", () -> text().endsWith(" hangxom"));
        Phone.press(-5);
        Phone.waitFor("the request", () -> text().equals("hangxom đã là bạn của bạn."));
        Phone.press(-5);
        Phone.waitFor("the sheet closed", () -> UiScreen.activeSheet == null);
        Phone.press(-5);
        Phone.choose("Thăm nhà");
        Phone.waitFor("hangxom's house", () -> Display.currentScreen instanceof ScreenRouter);
        assertEquals(Integer.valueOf(Phone.server.player("hangxom").id), WorldStand.of(Phone.server).roomOf("s_rank"));
    }

    @Test
    public void theArenaRoomListUpdatesAndGoesToARoomByNumber() throws Exception {
        login("s_rooms");
        Phone.area(3);
        Phone.waitFor("the village list", () -> UiScreen.activeSheet instanceof ActionMenu);
        pickRow("Lôi đài");
        Phone.waitFor("the rooms", () -> Display.currentScreen instanceof ConnectRequest && !rows().isEmpty());
        Object list = Phone.field(Display.currentScreen, "itemMenu");
        Phone.press(-6);
        Phone.choose("Cập nhật");
        // Updating rebuilds the list, so a new itemMenu object replaces the one captured before.
        Phone.waitFor("the list again", () -> Phone.field(Display.currentScreen, "itemMenu") != list);
        Phone.press(-6);
        Phone.choose("Đến phòng số");
        type("1001");
        Phone.press(-6);
        Phone.waitFor("the limit", () -> text().equals("Số phòng phải nhỏ hơn 1000"));
        Phone.press(-5);
        Phone.press(-6);
        Phone.choose("Đến phòng số");
        type("3");
        Phone.press(-6);
        Phone.waitFor("room 3", () -> Display.currentScreen instanceof FarmScreen && AppConfig.currentRoomId == -90002);
        assertEquals(Integer.valueOf(-90002), WorldStand.of(Phone.server).roomOf("s_rooms"));
    }

    // ---- helpers ----

    static GameServerStub.Player login(String name) throws Exception {
        Phone.loginAs(name, "pw");
        return Phone.server.player(name);
    }

    /** Logs in and opens the own crop farm ("Trồng trọt"). */
    static GameServerStub.Player openFarm(String name) throws Exception {
        GameServerStub.Player me = login(name);
        Phone.area(1);
        FarmJobsTest.farmShown("the farm", () -> GameState.getInstance().isOwnFarm);
        return me;
    }

    /** Logs in and goes to a place of the village list ("Làng xóm"). */
    static GameServerStub.Player enterPlace(String name, String place, int stage) throws Exception {
        GameServerStub.Player me = login(name);
        goTo(place, stage);
        return me;
    }

    static void goTo(String place, int stage) throws Exception {
        // Area 3 opens the village list; the wait ends only when a FarmScreen shows the requested
        // stage.
        Phone.area(3);
        Phone.waitFor("the village list", () -> UiScreen.activeSheet instanceof ActionMenu);
        pickRow(place);
        Phone.waitFor(place, () -> Display.currentScreen instanceof FarmScreen && FarmScene.stage == stage);
    }

    /** Moves the focus of the open list sheet down to the row of that name and fires it. */
    static void pickRow(String name) throws Exception {
        // At most 20 down-presses. The focused row is checked before each press, so a row that
        // already has the focus is fired without moving.
        for (int i = 0; i < 20; i++) {
            Widget row = UiScreen.activeSheet.findFocused(true);
            if (row instanceof TextListItem && name.equals(((TextListItem) row).data.getName())) {
                Phone.press(-5);
                return;
            }
            Phone.press(-2);
        }
        throw new AssertionError("no row " + name);
    }

    /** Types the amount into the quantity dialog, then pays in thóc and says yes. */
    static void buy(String amount) throws Exception {
        // The left soft key submits the typed quantity, which leads on to the payment dialog.
        type(amount);
        Phone.press(-6);
        payAndConfirm();
    }

    /** Picks the thóc price of the payment dialog ("Thanh toán") and answers "Bạn có muốn mua không?". */
    static void payAndConfirm() throws Exception {
        // Fire first takes the focused price and then answers yes; each step waits for its own
        // dialog text, in that order.
        Phone.waitFor("the payment", () -> text().startsWith("Thanh toán "));
        Phone.press(-5);
        Phone.waitFor("the question", () -> text().equals("Bạn có muốn mua không?"));
        Phone.press(-5);
    }

    /** Types into the open input dialog's field. */
    static void type(String text) throws Exception {
        // Input dialogs give an empty text(), so their field is reached directly through
        // textInput.
        Phone.waitFor("the input", () -> UiScreen.activeSheet instanceof MessageDialog);
        ((MessageDialog) UiScreen.activeSheet).textInput.setText(text);
    }

    /** Walks the player onto the market's stall seat until the fire key would act on it. */
    static void standBy(int seat) throws Exception {
        // The seat must exist on the client and be among the scene's sprites, since Phone.standBy
        // measures reach only against that list and the animals.
        Phone.waitFor("the seat", () -> FarmScreen.stallSeats[seat] != null && FarmScene.sprites.contains(FarmScreen.stallSeats[seat]));
        Phone.standBy(FarmScreen.stallSeats[seat]);
    }

    /** Picks the button of the open HUD menu by its arrow key and does it (right soft key). */
    static void hud(int arrow, int command) throws Exception {
        // The command id must show on the right soft key before it is pressed, so the press acts
        // on the chosen button.
        Phone.waitFor("the HUD menu", () -> BattleHud.inBattle);
        Phone.press(arrow);
        Phone.waitFor("the HUD button", () -> screen().rightCommand != null && screen().rightCommand.id == command);
        Phone.press(-7);
    }

    static UiScreen screen() {
        return (UiScreen) Display.currentScreen;
    }

    /**
     * The names of the screen's list rows, each followed by '|', once the list takes the keys: the
     * list is built on the network thread, and its first row gets the focus last.
     */
    static String rows() throws Exception {
        // Screens other than ConnectRequest have no list here and give an empty string.
        Object menu = screen() instanceof ConnectRequest ? Phone.field(screen(), "itemMenu") : null;
        // While the focus is outside the list, the rows are still being added, so the method
        // returns empty and exact-match waits never see a half-built list.
        if (menu != null && ((Container) menu).getChildCount() > 0 && screen().root.findFocused(true).parent != menu) {
            return "";
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; menu != null && i < ((Container) menu).getChildCount(); i++) {
            Widget row = ((Container) menu).getChild(i);
            // Children that are not TextListItem are skipped.
            if (row instanceof TextListItem) {
                names.append(((TextListItem) row).data.getName()).append('|');
            }
        }
        return names.toString();
    }

    static Item row(int index) throws Exception {
        // Fails with a cast or index error unless the screen is a ConnectRequest whose list has
        // that many rows.
        return ((TextListItem) ((Container) Phone.field(screen(), "itemMenu")).getChild(index)).data;
    }

    /** The open sheet's text, its lines joined by one space (a payment dialog: header and prices). */
    static String text() throws Exception {
        AlertDialog sheet = UiScreen.activeSheet;
        StringBuilder text = new StringBuilder();
        // Option and message sheets keep their text in a lines array read by reflection. Input
        // dialogs give nothing. Other sheets, such as the payment dialog, join their ImageTextItem
        // texts.
        if (sheet instanceof OptionPanel || sheet instanceof MessageDialog2) {
            for (String line : (String[]) Phone.field(sheet, "lines")) {
                text.append(' ').append(line);
            }
        } else if (sheet != null && !(sheet instanceof MessageDialog)) {
            for (int i = 0; i < sheet.getChildCount(); i++) {
                if (sheet.getChild(i) instanceof ImageTextItem) {
                    text.append(' ').append(((ImageTextItem) sheet.getChild(i)).text);
                }
            }
        }
        // Every piece was prefixed with a space, so collapsing whitespace runs and trimming leaves
        // single spacing; no sheet gives an empty string.
        return text.toString().replaceAll("\\s+", " ").trim();
    }

    /** Whether the player got a mail with that text from that sender. */
    static boolean mailed(GameServerStub.Player to, GameServerStub.Player from, String text) {
        synchronized (Phone.server) {
            for (GameServerStub.Mail m : to.mail) {
                if (m.fromId == from.id && m.text.equals(text)) {
                    return true;
                }
            }
            return false;
        }
    }

    static WorldStand.Wear wear(GameServerStub.Player p, String key) {
        synchronized (Phone.server) {
            // Returns the first wardrobe entry with that key, or null when the player has none.
            for (WorldStand.Wear w : WorldStand.of(Phone.server).wardrobeOf(p)) {
                if (w.key.equals(key)) {
                    return w;
                }
            }
            return null;
        }
    }
}
