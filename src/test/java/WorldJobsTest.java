/*
 * Drives the game client's world screens end to end and checks the outcome on both sides. Each
 * test logs in through Phone, presses keys and waits on the client's static state (Display,
 * AppConfig, FarmScene, BattleHud, UiScreen) until a condition holds, then compares it with the
 * server's view from Phone.server and WorldStand. The private helpers wrap recurring key
 * sequences. area and point walk the area map, act and ownMenu open the HUD's radial menu that
 * radial then picks from, and pickRow, rows, menuCaptions, sheetText and said read list, menu,
 * sheet and speech state, often by reflection on private fields. Peer is a second player on a raw
 * socket: its constructor opens the connection and starts a reader thread that queues frames, in
 * logs it into a room, send and sendPlain write frames, and await consumes queued frames until one
 * matches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Issue 13: the jobs of the area map and of the places (FarmScreen, the house ScreenRouter, the
 * HUD menus of BattleHud), driven by the screens' keys against the stand-in (WorldStand); a second
 * player is a plain-socket Peer.
 */
public class WorldJobsTest {

    // ---- the area map ----

    @Test
    public void theMapMovesBetweenAreasAndGoesHome() throws Exception {
        // Login leaves the client on the area map, which point waits for before moving the marker.
        Phone.loginAs("w_home", "pw");
        point(0);
        // Two presses of -2 from index 0 must land on 2, so each press moves the marker by exactly
        // one area.
        Phone.press(-2);
        Phone.press(-2);
        assertEquals(2, selectedArea());
        // From 2, three presses of -1 give 2 → 1 → 0 → 6, so moving back past index 0 wraps to the
        // last area, 6.
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-1);
        assertEquals(6, selectedArea());
        // Area 0 is the own house: the checks below show its room id is the player's own id on
        // both the server and the client.
        area(0);
        Phone.waitFor("the house", () -> Display.currentScreen instanceof ScreenRouter && Creature.localPlayer != null);
        int id = Phone.server.player("w_home").id;
        assertEquals(Integer.valueOf(id), world().roomOf("w_home"));
        assertEquals(id, AppConfig.roomId);
        // Besides being a ScreenRouter, the house screen must carry the name PROFILE_SCREEN.
        assertEquals("PROFILE_SCREEN", ((UiScreen) Display.currentScreen).name);
        // The local player is created before the id from the server is set, so this waits for the
        // id rather than checking it once.
        Phone.waitFor("the own character", () -> Creature.localPlayer.id == id);
        // Leaving the house asks for confirmation first; -5 accepts it, and the server must then
        // show the player in no room at all.
        Phone.press(-7);
        Phone.waitFor("the confirmation", () -> UiScreen.activeSheet instanceof OptionPanel);
        Phone.press(-5);
        Phone.waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
        Phone.waitFor("the house left", () -> world().roomOf("w_home") == null);
    }

    /**
     * Area 4 is a place rather than a house. Its room id -20001 must match on the server and in
     * AppConfig.currentRoomId, and the place's scene must load its non-player creatures, such as
     * -10005.
     */
    @Test
    public void theRiversideIsAPlaceWithItsPeople() throws Exception {
        Phone.loginAs("w_river", "pw");
        area(4);
        Phone.waitFor("the riverside", () -> Display.currentScreen instanceof FarmScreen && FarmScene.stage == 30);
        assertEquals(Integer.valueOf(-20001), world().roomOf("w_river"));
        assertEquals(-20001, AppConfig.currentRoomId);
        Phone.waitFor("the riverside's NPCs", () -> FarmScene.findCreature(-10005) != null);
        // In a place the right soft key is relabelled to open the channel menu.
        assertEquals("Kênh", ((UiScreen) Display.currentScreen).rightCommand.label);
    }

    @Test
    public void theGuideOpensFromTheLeftSoftKey() throws Exception {
        // With nothing selected right after login, -6 opens a guide sheet, and its text greets the
        // account by name.
        Phone.loginAs("w_guide", "pw");
        Phone.press(-6);
        Phone.waitFor("the guide", () -> UiScreen.activeSheet instanceof MessageDialog2);
        // The assertion message is the whole sheet text, so a failure shows what was actually on
        // the sheet.
        assertTrue(sheetText(), sheetText().startsWith("Hướng dẫn|Chào w_guide!|Bản đồ: chọn nơi muốn đến."));
    }

    // ---- a place ----

    @Test
    public void thePlacesMenuGoesHome() throws Exception {
        // Checks the full left-soft-key menu of the riverside in order, then goes home through its
        // first entry and the confirmation.
        Phone.loginAs("w_menu", "pw");
        area(4);
        Phone.waitFor("the riverside", () -> Display.currentScreen instanceof FarmScreen && Creature.localPlayer != null);
        Phone.press(-6);
        assertEquals("[Về nhà, Tiền trang, Bạn bè tôi, Chức năng.., Cộng đồng, T.Tin khu vực, Shop bờ sông, Bến thuyền]",
                menuCaptions().toString());
        Phone.choose("Về nhà");
        Phone.waitFor("the confirmation", () -> UiScreen.activeSheet instanceof OptionPanel);
        Phone.press(-5);
        Phone.waitFor("the house", () -> Display.currentScreen instanceof ScreenRouter);
        // Going home puts the player in the room whose id is his own player id, as in the first
        // test.
        assertEquals(Integer.valueOf(Phone.server.player("w_menu").id), world().roomOf("w_menu"));
    }

    @Test
    public void leavingAPlaceTellsTheOthers() throws Exception {
        // A second player is placed in the same room before leaving, so that the leave notice 108
        // group 9 sub 4 can be read from his socket.
        Phone.loginAs("w_leave", "pw");
        area(4);
        Phone.waitFor("the riverside", () -> Display.currentScreen instanceof FarmScreen && Creature.localPlayer != null);
        Peer peer = Peer.in("w_leave2", world().roomOf("w_leave"));
        try {
            Phone.press(-7);
            assertEquals("[Kênh chat c.cộng, Kênh khu vực, Thoát]", menuCaptions().toString());
            Phone.choose("Thoát");
            Phone.waitFor("the confirmation", () -> UiScreen.activeSheet instanceof OptionPanel);
            Phone.press(-5);
            Phone.waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
            // The notice carries the room id, then the id of the player who left; the reads must
            // happen in that order.
            DataInputStream left = peer.await(9, 4);
            assertEquals(-20001, left.readInt());
            assertEquals(Phone.server.player("w_leave").id, left.readInt());
            // When a player leaves a place, the server records him as being in no room.
            assertNull(world().roomOf("w_leave"));
        } finally {
            peer.close();
        }
    }

    @Test
    public void othersArriveMoveAndLeaveAndTheAreaInfoListsThem() throws Exception {
        // A guest joins by socket, walks and leaves, and each step must show up in the host's
        // scene; the area info sheet must list both names.
        Phone.loginAs("w_host", "pw");
        area(4);
        Phone.waitFor("the riverside", () -> Display.currentScreen instanceof FarmScreen && Creature.localPlayer != null);
        int room = world().roomOf("w_host");
        Peer peer = Peer.in("w_guest", room);
        try {
            Phone.waitFor("the guest", () -> FarmScene.findCreature(peer.id) != null);
            Creature guest = FarmScene.findCreature(peer.id);
            assertEquals("w_guest", guest.nameText);
            // Walk frame fields: room, creature id, then a byte 1, an int 1 and the target x and y
            // as shorts. The waits below only check that x and y arrive.
            peer.send(9, 5, room, peer.id, (byte) 1, 1, (short) 300, (short) 170);
            Phone.waitFor("the guest to walk there", () -> guest.x == 300 && guest.y == 170);
            Phone.press(-6);
            Phone.choose("T.Tin khu vực");
            Phone.waitFor("the area list", () -> UiScreen.activeSheet instanceof MessageDialog2);
            // The two names may be listed in either order, so the pattern accepts both.
            assertTrue(sheetText(), sheetText().matches("Khu vực 1\\|(w_host\\|w_guest|w_guest\\|w_host)"));
            Phone.press(-5);
            // 108 group 9 sub 3 with room and id removes the guest from the host's scene.
            peer.send(9, 3, room, peer.id);
            Phone.waitFor("the guest to leave", () -> FarmScene.findCreature(peer.id) == null);
        } finally {
            peer.close();
        }
    }

    // ---- chat ----

    @Test
    public void thePublicChannelReachesTheOtherPlayer() throws Exception {
        // The public channel goes to another player in the same place as 108 group 9 sub 30 with
        // an int, then the sender's name and the text.
        Phone.loginAs("w_chat", "pw");
        area(4);
        Phone.waitFor("the riverside", () -> Display.currentScreen instanceof FarmScreen && Creature.localPlayer != null);
        Peer peer = Peer.in("w_chat2", world().roomOf("w_chat"));
        try {
            Phone.press(-7);
            Phone.choose("Kênh chat c.cộng");
            typeAndSend("chaoca");
            // await drops every queued frame before the match, so the guest's earlier entry
            // packets cannot be read here.
            DataInputStream line = peer.await(9, 30);
            assertEquals(1, line.readInt());
            assertEquals("w_chat", line.readUTF());
            assertEquals("chaoca", line.readUTF());
            peer.send(9, 30, "w_chat2", "chaoban");
            // ChatScreen.messages holds the own line and then the answer, so size 2 means the
            // reply arrived and index 1 is its entry.
            Phone.waitFor("the answer", () -> ChatScreen.messages.size() == 2);
            assertEquals("w_chat2", ((ChatMessage) ChatScreen.messages.elementAt(1)).name);
        } finally {
            peer.close();
        }
    }

    @Test
    public void theAreaChannelListMovesToAnotherChannel() throws Exception {
        // Area 3 first opens a list of houses; picking the landlord's house enters it, and the
        // channel menu then switches it to its second channel.
        Phone.loginAs("w_channel", "pw");
        area(3);
        Phone.waitFor("the village list", () -> UiScreen.activeSheet instanceof ActionMenu);
        pickRow("Nhà Bá hộ Tèo");
        Phone.waitFor("the landlord's house", () -> Display.currentScreen instanceof FarmScreen && Creature.localPlayer != null);
        Phone.press(-7);
        Phone.choose("Kênh khu vực");
        Phone.waitFor("the channel list", () -> UiScreen.activeSheet instanceof MenuScreen);
        pickRow("Khu vực 2");
        // Changing channels changes the room id while the client stays on a FarmScreen; the server
        // must agree on -30002.
        Phone.waitFor("channel 2", () -> AppConfig.roomId == -30002);
        assertEquals(Integer.valueOf(-30002), world().roomOf("w_channel"));
        assertTrue(Display.currentScreen instanceof FarmScreen);
    }

    @Test
    public void theAreaChatAndItsEmoteWords() throws Exception {
        // Text typed straight into a place is an area line, 108 group 9 sub 6, carrying the room,
        // the sender's id, the name and the text.
        Phone.loginAs("w_say", "pw");
        area(4);
        Phone.waitFor("the riverside", () -> Display.currentScreen instanceof FarmScreen && Creature.localPlayer != null);
        int room = world().roomOf("w_say");
        Peer peer = Peer.in("w_say2", room);
        try {
            typeAndSend("xinchao");
            DataInputStream line = peer.await(9, 6);
            assertEquals(room, line.readInt());
            assertEquals(Phone.server.player("w_say").id, line.readInt());
            assertEquals("w_say", line.readUTF());
            assertEquals("xinchao", line.readUTF());
            peer.send(9, 6, room, "chaoban");
            // BattleHud.history keeps the lines seen in the place: the own line first, then the
            // answer.
            Phone.waitFor("the answer in the history", () -> BattleHud.history.size() == 2);
            assertEquals("w_say2", ((NamedList) BattleHud.history.elementAt(1)).name);
            // chatEnabled is static, so the finally block restores it, or later tests would see no
            // chat lines.
            AppConfig.chatEnabled = false; // "Bật/tắt chat" off: lines that arrive are not shown
            peer.send(9, 6, room, "khonghien");
            // Frames on one socket are handled in order, so once this walk shows up the muted line
            // before it has been processed too. Only then does the history check prove that the
            // line was dropped.
            peer.send(9, 5, room, peer.id, (byte) 1, 1, (short) 300, (short) 170);
            Creature other = FarmScene.findCreature(peer.id);
            Phone.waitFor("the walk after the line", () -> other.x == 300 && other.y == 170);
            assertEquals("[chaoban]", Arrays.toString(((NamedList) BattleHud.history.lastElement()).values));
        } finally {
            AppConfig.chatEnabled = true;
            peer.close();
        }
    }

    @Test
    public void anEmoteWordCallsTheOwnAnimals() throws Exception {
        // Area 2 is the own ranch, where the player's hens appear in the scene.
        Phone.loginAs("w_emote", "pw");
        area(2);
        Phone.waitFor("the hens of the ranch", () -> hen() != null);
        // Typing this line makes a hen of the player's own ranch head for the player. Its private
        // targetX must land within 60 of the player's x, and the server log must record the line
        // as "<id> w_emote: cuc cu".
        typeAndSend("cuc cu");
        Field target = FarmAnimal.class.getDeclaredField("targetX");
        target.setAccessible(true);
        int x = target.getInt(hen());
        assertTrue(x + " near " + Creature.localPlayer.x, Math.abs(x - Creature.localPlayer.x) <= 60);
        String said = Phone.server.player("w_emote").id + " w_emote: cuc cu";
        Phone.waitFor("the line at the stand-in", () -> world().log().contains(said));
    }

    // ---- acting on a character ----

    @Test
    public void aPlayerCanBeAskedAsFriendAndLookedUp() throws Exception {
        // Asking a player as friend sends him 108 group 5 sub 1 and stores a mail from the asker
        // in folder 1 of his mailbox. The info entry of the same radial menu then shows his name
        // and level.
        Phone.loginAs("w_friendly", "pw");
        Peer peer = enterRiversideWith("w_friend2");
        try {
            act(FarmScene.findCreature(peer.id));
            radial("Kết bạn");
            peer.await(5, 1);
            Phone.waitFor("the answer", () -> UiScreen.activeSheet != null);
            // Closes the answer sheet; act waits for no open sheet before it opens the next menu.
            Phone.press(-5);
            assertTrue(Phone.server.player("w_friend2").mail.stream()
                    .anyMatch(m -> m.folder == 1 && m.fromName.equals("w_friendly")));
            act(FarmScene.findCreature(peer.id));
            radial("Thông tin");
            Phone.waitFor("the info sheet", () -> UiScreen.activeSheet instanceof MessageDialog2);
            assertTrue(sheetText(), sheetText().startsWith("w_friend2|Cấp: 1"));
        } finally {
            peer.close();
        }
    }

    @Test
    public void aKissAndAHitAreSeenByBoth() throws Exception {
        Phone.loginAs("w_kiss", "pw");
        // The kiss and the hit both come from the "Hành động" submenu of the radial menu. Each is
        // sent to the other player and written to the server log.
        Peer peer = enterRiversideWith("w_kiss2");
        try {
            int me = Phone.server.player("w_kiss").id;
            act(FarmScene.findCreature(peer.id));
            radial("Hành động");
            radial("Hôn");
            DataInputStream kiss = peer.await(9, 14);
            // The first byte of the kiss frame is read and not checked; the ids of the kisser and
            // the kissed player follow.
            kiss.readByte();
            assertEquals(me, kiss.readInt());
            assertEquals(peer.id, kiss.readInt());
            // The kiss takes over the scene for a while. interactive goes false and must come back
            // true before act can stand by the peer again.
            Phone.waitFor("the kiss on the client", () -> !FarmScene.interactive);
            Phone.waitFor("the kiss to end", () -> FarmScene.interactive);
            act(FarmScene.findCreature(peer.id));
            radial("Hành động");
            radial("Đánh");
            peer.await(9, 15);
            assertTrue(world().log().contains("kiss w_kiss w_kiss2"));
            assertTrue(world().log().contains("hit w_kiss w_kiss2"));
        } finally {
            peer.close();
        }
    }

    @Test
    public void aPartyIsFormedAndLeft() throws Exception {
        // The asker becomes the party's lead: the peer receives 108 group 9 sub 19 with the
        // asker's id, and the server maps the peer to that id.
        Phone.loginAs("w_party", "pw");
        Peer peer = enterRiversideWith("w_party2");
        try {
            int me = Phone.server.player("w_party").id;
            act(FarmScene.findCreature(peer.id));
            radial("Hành động");
            radial("Tổ đội");
            assertEquals(me, peer.await(9, 19).readInt());
            Phone.waitFor("the party on the client", () -> AppConfig.player.inTeam);
            assertEquals(Integer.valueOf(me), world().partyOf(peer.id));
            ownMenu();
            radial("Chức năng");
            radial("Khác");
            radial("Hủy tổ đội");
            Phone.waitFor("the party to end", () -> !AppConfig.player.inTeam);
            // Leaving the party notifies the peer with 108 group 9 sub 20, and the server must
            // then list neither player in a party.
            peer.await(9, 20);
            Phone.waitFor("the party gone at the stand-in", () -> world().partyOf(me) == null && world().partyOf(peer.id) == null);
        } finally {
            peer.close();
        }
    }

    @Test
    public void theOwnerSendsAVisitorHome() throws Exception {
        // The visitor enters the owner's house, whose room id is the owner's AppConfig.roomId.
        Phone.loginAs("w_owner", "pw");
        area(0);
        Phone.waitFor("the house", () -> Display.currentScreen instanceof ScreenRouter && Creature.localPlayer != null);
        final Peer peer = Peer.in("w_visitor", AppConfig.roomId);
        try {
            Phone.waitFor("the visitor", () -> FarmScene.findCreature(peer.id) != null);
            Creature visitor = FarmScene.findCreature(peer.id);
            // off the house's things (at x 120 and 230), which stand before him in the scene's reach
            peer.send(9, 5, AppConfig.roomId, peer.id, (byte) 1, 1, (short) 175, (short) 190);
            // The visitor is moved away from the house's items first, so that standing by him
            // reaches him and not one of them.
            Phone.waitFor("the visitor to walk there", () -> visitor.x == 175 && visitor.y == 190);
            act(visitor);
            radial("Hành động");
            radial("Đuổi");
            // The eviction notice 108 group 9 sub 2 carries the visitor's own id.
            assertEquals(peer.id, peer.await(9, 2).readInt());
            Phone.waitFor("the visitor to go", () -> FarmScene.findCreature(peer.id) == null);
            // An evicted visitor ends up in the room numbered with his own id, which is his own
            // house.
            assertEquals(Integer.valueOf(peer.id), world().roomOf("w_visitor"));
        } finally {
            peer.close();
        }
    }

    @Test
    public void anEmotionIsShownToTheOthers() throws Exception {
        Phone.loginAs("w_laugh", "pw");
        // An emotion chosen from the own menu reaches the others as 108 group 9 sub 16, with the
        // player's id and then a byte; "Cười" must send 1.
        Peer peer = enterRiversideWith("w_laugh2");
        try {
            ownMenu();
            radial("Cảm xúc");
            radial("Cười");
            DataInputStream emotion = peer.await(9, 16);
            assertEquals(Phone.server.player("w_laugh").id, emotion.readInt());
            assertEquals(1, emotion.readByte());
        } finally {
            peer.close();
        }
    }

    @Test
    public void theLandlordTalksGivesAQuestAndRewardsIt() throws Exception {
        // Walks the landlord's quest in order: greeting, quest, gift, reward. Each step waits for
        // his speech bubble to change before the next act, because act needs the previous menu to
        // be closed.
        Phone.loginAs("w_quest", "pw");
        area(3);
        Phone.waitFor("the village list", () -> UiScreen.activeSheet instanceof ActionMenu);
        pickRow("Nhà Bá hộ Tèo");
        // -10002 is the landlord's creature id in his house's scene.
        Phone.waitFor("the landlord", () -> FarmScene.findCreature(-10002) != null && Creature.localPlayer != null);
        Creature landlord = FarmScene.findCreature(-10002);
        act(landlord);
        radial("Nói chuyện");
        Phone.waitFor("the greeting", () -> said(landlord).startsWith("Chào w_quest"));
        act(landlord);
        radial("Nhiệm vụ");
        Phone.waitFor("the quest", () -> said(landlord).startsWith("Hãy tặng"));
        act(landlord);
        radial("Hành động");
        radial("Tặng quà");
        Phone.waitFor("the thanks", () -> said(landlord).startsWith("Cảm ơn"));
        // Reads the server's gold just before claiming, so the check tests only the 100 added by
        // the reward, on the client and on the server.
        long gold = Phone.server.player("w_quest").gold;
        act(landlord);
        radial("Nhận thưởng");
        Phone.waitFor("the reward", () -> AppConfig.player.gold == gold + 100);
        assertEquals(gold + 100, Phone.server.player("w_quest").gold);
    }

    @Test
    public void theLandlordCanBeTeasedChallengedAndAskedAFavour() throws Exception {
        // Three actions on the landlord. Two are checked through his speech bubble, and the
        // challenge through the server log and then the scene losing interaction.
        Phone.loginAs("w_tease", "pw");
        area(3);
        Phone.waitFor("the village list", () -> UiScreen.activeSheet instanceof ActionMenu);
        pickRow("Nhà Bá hộ Tèo");
        Phone.waitFor("the landlord", () -> FarmScene.findCreature(-10002) != null && Creature.localPlayer != null);
        Creature landlord = FarmScene.findCreature(-10002);
        act(landlord);
        radial("Hành động");
        radial("Chọc tức");
        Phone.waitFor("the complaint", () -> said(landlord).startsWith("Đừng chọc"));
        act(landlord);
        radial("Hành động");
        radial("Nhờ vả");
        Phone.waitFor("the refusal", () -> said(landlord).startsWith("Ta không quen"));
        act(landlord);
        radial("Hành động");
        radial("Thách đấu");
        Phone.waitFor("the challenge", () -> world().log().contains("challenge w_tease Bá hộ Tèo"));
        Phone.waitFor("the fight cloud", () -> !FarmScene.interactive);
    }

    // ---- farm items in the world ----

    @Test
    public void aFarmItemOfTheHouseIsUsedRenewedRepairedAndDeleted() throws Exception {
        // Item 401 in the house is used, renewed, repaired and deleted in turn. Each step waits
        // for the new state of the scene's button before the next act.
        Phone.loginAs("w_well", "pw");
        area(0);
        // button returns null until the item's sprite is in the scene, so this also waits for the
        // house to load.
        Phone.waitFor("the well", () -> button(401) != null && Creature.localPlayer != null);
        GameServerStub.Player me = Phone.server.player("w_well");
        act(button(401));
        radial("Sử dụng");
        // After use the item's rating drops to 900; repair later brings it back to 1000.
        Phone.waitFor("the used well", () -> button(401) != null && button(401).rating == 900);
        long gold = me.gold;
        act(button(401));
        radial("Gia hạn");
        // Renewal shows up in the button's location text as "37 ngày" and takes 20 gold from the
        // server's record.
        Phone.waitFor("the renewed well", () -> button(401) != null && "37 ngày".equals(button(401).location));
        assertEquals(gold - 20, me.gold);
        act(button(401));
        radial("Sửa chữa");
        Phone.waitFor("the repaired well", () -> button(401) != null && button(401).rating == 1000);
        act(button(401));
        radial("Xóa");
        Phone.waitFor("the well to go", () -> button(401) == null);
        // Deleting the item leaves one other item of the player on the server.
        assertEquals(1, world().thingsOf(me.id).size());
    }

    // ---- the own character's menu ----

    @Test
    public void theWardrobeShowsClothesOrItems() throws Exception {
        // Each wardrobe round trip (wardrobe, then useAndSave) reopens the tab, fires on the
        // focused row, and saves.
        Phone.loginAs("w_wear", "pw");
        area(0);
        Phone.waitFor("the house", () -> Display.currentScreen instanceof ScreenRouter && Creature.localPlayer != null);
        wardrobe("Thời trang");
        assertEquals("[Áo nâu, Nón lá]", rows().toString());
        GameServerStub.Player me = Phone.server.player("w_wear");
        useAndSave();
        // The shirt must be worn on the server, per ShopJobsTest.wear, and drawn on the local
        // avatar.
        Phone.waitFor("the shirt worn", () -> ShopJobsTest.wear(me, "aonau").worn);
        Phone.waitFor("the shirt on the avatar", () -> Creature.localPlayer.hasItem("aonau"));
        wardrobe("Vật phẩm");
        assertEquals("[Bình nước, Pháo hoa]", rows().toString());
        useAndSave();
        // Using one bottle brings the server's amount to 2.
        Phone.waitFor("a water bottle used", () -> ShopJobsTest.wear(me, "binhnuoc").amount == 2);
        wardrobe("Thời trang");
        // -2 moves the focus from the first row (the shirt) to the hat.
        Phone.press(-2);
        useAndSave(); // the hat too: the whole set sent, the shirt stays on
        Phone.waitFor("the hat worn", () -> ShopJobsTest.wear(me, "nonla").worn);
        assertTrue(ShopJobsTest.wear(me, "aonau").worn);
        wardrobe("Thời trang");
        // The focus is back on the first row, the shirt, so firing takes it off.
        useAndSave(); // "Cất" on the shirt
        Phone.waitFor("the shirt taken off", () -> !ShopJobsTest.wear(me, "aonau").worn);
        assertTrue(ShopJobsTest.wear(me, "nonla").worn);
    }

    /**
     * Opens a wardrobe tab through the own menu's "Nhà kho" submenu. The tab counts as open once a
     * MenuScreen sheet is up.
     */
    private static void wardrobe(String tab) throws Exception {
        ownMenu();
        radial("Nhà kho");
        radial(tab);
        Phone.waitFor(tab, () -> UiScreen.activeSheet instanceof MenuScreen);
    }

    /** Fire ("Dùng" / "Cất") on the focused row of the wardrobe, then "Thôi" and "OK" to save. */
    private static void useAndSave() throws Exception {
        // Fire on the focused row, then -7 ("Thôi") brings up the save question, and the second -5
        // answers it.
        Phone.press(-5);
        Phone.press(-7);
        // The exact question text is required; any other sheet leaves this waiting until
        // Phone.waitFor gives up.
        Phone.waitFor("the question", () -> Phone.sheetText().equals("Bạn có muốn lưu không?"));
        Phone.press(-5);
        Phone.waitFor("the wardrobe closed", () -> UiScreen.activeSheet == null);
    }

    @Test
    public void theOwnMenuOpensTheWarehouseAndTheBestFriends() throws Exception {
        // Both entries of the own menu are reached from inside the house: "Bạn thân" opens a
        // MenuScreen sheet and the warehouse switches to a SHOP_SCREEN.
        Phone.loginAs("w_store", "pw");
        area(0);
        Phone.waitFor("the house", () -> Display.currentScreen instanceof ScreenRouter && Creature.localPlayer != null);
        ownMenu();
        radial("Bạn thân");
        // The sheets are cleared directly, because ownMenu waits until no sheet is open.
        Phone.waitFor("the best friends", () -> UiScreen.activeSheet instanceof MenuScreen);
        ((UiScreen) Display.currentScreen).clearSheets();
        ownMenu();
        radial("Nhà kho");
        // The first "Nhà kho" opens the submenu; the second picks the entry of the same caption
        // inside it.
        radial("Nhà kho");
        Phone.waitFor("the warehouse", () -> Display.currentScreen instanceof ConnectRequest);
        assertEquals("SHOP_SCREEN", ((UiScreen) Display.currentScreen).name);
    }

    @Test
    public void aBestFriendsInfoIsTheFocusedOnesAfterAnotherLeftTheGroup() throws Exception {
        // Seeds two friends, then saves the last two entries of the server's friend list as best
        // friends. The map is changed while holding the server's lock, so the server cannot read
        // it halfway.
        Phone.loginAs("w_best", "pw");
        SocialStand social = SocialStand.of(Phone.server);
        social.addFriends("w_best", "w_bestf", 2);
        synchronized (Phone.server) { // as if both were saved with "Bạn thân"
            GameServerStub.Player me = Phone.server.player("w_best");
            ((java.util.Map<Integer, java.util.List<Integer>>) Phone.field(social, "bestFriends")).put(me.id,
                    new java.util.ArrayList<Integer>(me.friends.subList(me.friends.size() - 2, me.friends.size())));
        }
        area(0);
        Phone.waitFor("the house", () -> Display.currentScreen instanceof ScreenRouter && Creature.localPlayer != null);
        ownMenu();
        radial("Bạn thân");
        // Waits for both rows, so the delete below starts on the first of them.
        Phone.waitFor("the best friends", () -> UiScreen.activeSheet instanceof MenuScreen && rows().size() == 2);
        Phone.press(-5); // w_bestf1
        Phone.choose("Xóa khỏi nhóm");
        // The delete is done once the soft-key menu has closed.
        Phone.waitFor("the menu closed", () -> Display.currentScreen.menu == null);
        Phone.press(-5); // w_bestf2, now the first row
        Phone.choose("Xem t.tin");
        Phone.waitFor("the info sheet", () -> UiScreen.activeSheet instanceof MessageDialog2);
        // The info shown must be the friend now first in the list, not the one removed.
        assertTrue(sheetText(), sheetText().startsWith("w_bestf2|"));
    }

    @Test
    public void theOwnMenuShowsTheChatHistoryTheOwnInfoAndTheMailbox() throws Exception {
        // Runs three entries of the own menu in a place; the "alo" line comes first so the chat
        // history holds an own entry.
        Phone.loginAs("w_self", "pw");
        area(4);
        Phone.waitFor("the riverside", () -> Display.currentScreen instanceof FarmScreen && Creature.localPlayer != null);
        typeAndSend("alo");
        ownMenu();
        radial("Chức năng");
        radial("Chat");
        Phone.waitFor("the chat history", () -> Display.currentScreen instanceof ClassicViewScreen);
        assertEquals("w_self", ((NamedList) BattleHud.history.lastElement()).name);
        // -7 leaves the chat history and returns to the place.
        Phone.press(-7);
        Phone.waitFor("the place again", () -> Display.currentScreen instanceof FarmScreen);
        ownMenu();
        radial("Chức năng");
        radial("Thông tin");
        Phone.waitFor("the own info", () -> UiScreen.activeSheet instanceof MessageDialog2);
        assertTrue(sheetText(), sheetText().startsWith("w_self|Cấp: 1"));
        // Closes the info sheet, since ownMenu needs no sheet open.
        Phone.press(-7);
        ownMenu();
        radial("Chức năng");
        radial("Hộp thư");
        Phone.waitFor("the mailbox", () -> Display.currentScreen instanceof MessageScreen);
    }

    // ---- helpers ----

    private static WorldStand world() {
        // WorldStand.of is called on each use, so helpers and tests share the same server's world
        // view.
        return WorldStand.of(Phone.server);
    }

    /** Moves the area map's marker down to the area and picks it with fire. */
    private static void area(int index) throws Exception {
        // point first waits for the area map, so this can follow a login or a return to the map.
        point(index);
        Phone.press(-5);
    }

    /**
     * Presses down at most 8 times and stops when the marker is on the index. If the index is
     * never reached, it returns without failing, and the test's later waits fail instead.
     */
    private static void point(int index) throws Exception {
        Phone.waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
        for (int i = 0; i < 8 && selectedArea() != index; i++) {
            Phone.press(-2);
        }
    }

    private static int selectedArea() throws Exception {
        // The marker is a private static field of AreaSelectScreen, so it is read with a null
        // instance.
        Field selected = AreaSelectScreen.class.getDeclaredField("selectedArea");
        selected.setAccessible(true);
        return selected.getInt(null);
    }

    /** The captions of the open soft-key menu. */
    private static Vector menuCaptions() throws Exception {
        // Waits for the menu to open, then reads the private item Vector it holds through the
        // SelectableListScreen field. Each item is a Command2 whose label is taken in order.
        Phone.waitFor("a menu", () -> ((UiScreen) Display.currentScreen).menu != null);
        Field items = SelectableListScreen.class.getDeclaredField("items");
        items.setAccessible(true);
        Vector captions = new Vector();
        for (Object item : (Vector) items.get(((UiScreen) Display.currentScreen).menu)) {
            captions.addElement(((Command2) item).label);
        }
        return captions;
    }

    /** Moves the focus of the open list sheet down to the row of that name and fires it. */
    private static void pickRow(String name) throws Exception {
        // Moves down one row per try, for up to 20 rows, and fires on the first focused row whose
        // name matches. Row names are the data names of TextListItem rows and the string form of
        // any other widget.
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            Widget row = UiScreen.activeSheet.findFocused(true);
            String label = row instanceof TextListItem ? ((TextListItem) row).data.getName() : String.valueOf(row);
            if (name.equals(label)) {
                Phone.press(-5);
                return;
            }
            seen.append(label).append('|');
            Phone.press(-2);
        }
        // The failure lists every label passed over, separated by '|'.
        fail("no row " + name + " in " + seen);
    }

    /** Enters the riverside (channel 1) and lets a second player come in too. */
    private static Peer enterRiversideWith(String other) throws Exception {
        // The peer enters whichever room the client is in (AppConfig.roomId). Waiting for the peer
        // in the scene means act can find him right away.
        area(4);
        Phone.waitFor("the riverside", () -> Display.currentScreen instanceof FarmScreen && Creature.localPlayer != null);
        final Peer peer = Peer.in(other, AppConfig.roomId);
        Phone.waitFor(other, () -> FarmScene.findCreature(peer.id) != null);
        return peer;
    }

    /** Stands by the target until the scene offers it, then fire opens the HUD menu on it. */
    private static void act(final Sprite target) throws Exception {
        // Refuses to start while a HUD menu or sheet is still open, so a leftover menu cannot take
        // the key presses.
        Phone.waitFor("no open menu", () -> !BattleHud.inBattle && UiScreen.activeSheet == null);
        Phone.standBy(target);
        // The center command turns into BattleHud.selectItem only once the scene offers the
        // target. Firing earlier would open the own menu instead.
        Phone.waitFor("the target's menu on fire", () -> ((UiScreen) Display.currentScreen).centerCommand == BattleHud.selectItem);
        Phone.press(-5);
        Phone.waitFor("the HUD menu", () -> BattleHud.inBattle);
    }

    /** Picks the radial menu's item with the arrow key of its side and the right soft key. */
    private static void radial(String caption) throws Exception {
        // The keys follow the order of menuGroups: group 0 uses -1, group 1 -4, group 2 -2 and
        // group 3 -3.
        int[] keys = {-1, -4, -2, -3};
        StringBuilder seen = new StringBuilder();
        for (int g = 0; g < 4; g++) {
            Command2 item = BattleHud.menuGroups[g].command;
            // Hidden groups and groups without a command are skipped, and every visible caption is
            // gathered for the failure message.
            if (BattleHud.menuGroups[g].visible && item != null) {
                seen.append(item.label).append('|');
                if (caption.equals(item.label)) {
                    Phone.press(keys[g]);
                    // Pressing the side's key only selects the item: the right soft key must then
                    // carry its caption, and -7 confirms it.
                    assertEquals(caption, ((UiScreen) Display.currentScreen).rightCommand.label);
                    Phone.press(-7);
                    return;
                }
            }
        }
        fail("no " + caption + " in the menu " + seen);
    }

    /** Stands where nothing is under the player; fire then opens the own character's menu. */
    private static void ownMenu() throws Exception {
        // Stands clear of everything, trying the four listed points through Phone.standClear, so
        // that fire opens the own character's menu rather than a target's.
        Phone.waitFor("no open menu", () -> !BattleHud.inBattle && UiScreen.activeSheet == null);
        Phone.standClear(new int[] {60, 160}, new int[] {300, 180}, new int[] {180, 230}, new int[] {400, 140});
        Phone.press(-5);
        Phone.waitFor("the own menu", () -> BattleHud.inBattle);
    }

    /** What the creature says now. */
    private static String said(Creature creature) throws Exception {
        // The speech bubble sits in Creature's private message field, and its text in
        // SpeechBubble's private lines array.
        Field message = Creature.class.getDeclaredField("message");
        message.setAccessible(true);
        Object bubble = message.get(creature);
        if (bubble == null) {
            // Returns "" when no bubble is up, so startsWith checks inside waits simply keep
            // waiting.
            return "";
        }
        Field lines = SpeechBubble.class.getDeclaredField("lines");
        lines.setAccessible(true);
        StringBuilder text = new StringBuilder();
        for (String line : (String[]) lines.get(bubble)) {
            // Lines are joined with single spaces, so a text wrapped over several lines still
            // matches a prefix that spans the break.
            text.append(text.length() > 0 ? " " : "").append(line);
        }
        return text.toString();
    }

    /** The scene's button (a farm item) of that id, or null. */
    private static GameItem button(int id) {
        // Scans from the last sprite to the first, so when several items share the id, the one
        // added last is returned.
        for (int i = FarmScene.sprites.size(); --i >= 0;) {
            Object sprite = FarmScene.sprites.elementAt(i);
            if (sprite instanceof GameItem && ((GameItem) sprite).imageId == id) {
                return (GameItem) sprite;
            }
        }
        return null;
    }

    /** The names of the rows of the open item list sheet (MenuScreen). */
    private static Vector rows() throws Exception {
        // Reads the private items Vector of the open MenuScreen and keeps each item's getName in
        // row order.
        Field items = MenuScreen.class.getDeclaredField("items");
        items.setAccessible(true);
        Vector names = new Vector();
        for (Object item : (Vector) items.get(UiScreen.activeSheet)) {
            names.addElement(((Item) item).getName());
        }
        return names;
    }

    /** A hen (kind 1) of the own ranch in the scene. */
    private static FarmAnimal hen() {
        Vector animals = FarmScene.animals;
        // A null animal list counts as no hen. A match needs kind 1 and an owner id equal to the
        // local player's id.
        for (int i = 0; animals != null && i < animals.size(); i++) {
            FarmAnimal animal = (FarmAnimal) animals.elementAt(i);
            if (animal.getKind() == 1 && animal.data.ownerId == AppConfig.player.id) {
                return animal;
            }
        }
        return null;
    }

    /** Types the text on the keypad into the focused field; fire opens the phone's editor, OK sends. */
    private static void typeAndSend(String text) throws Exception {
        // Each character is pressed as a key code, so the keypad types it into the focused field.
        for (int i = 0; i < text.length(); i++) {
            Phone.press(text.charAt(i));
        }
        final TextInput field = (TextInput) ((UiScreen) Display.currentScreen).root.findFocused(true);
        // The focused widget must be a TextInput holding exactly the typed text before
        // Phone.editorOk confirms it.
        assertEquals(text, field.getText());
        Phone.editorOk(field, text);
    }

    /** The title and lines of the open text sheet, joined by '|'. */
    private static String sheetText() throws Exception {
        // Reads the open MessageDialog2's private lines, trims each and joins them with '|'. That
        // is why the assertions write "title|line|line".
        Field lines = MessageDialog2.class.getDeclaredField("lines");
        lines.setAccessible(true);
        StringBuilder text = new StringBuilder();
        for (String line : (String[]) lines.get(UiScreen.activeSheet)) {
            text.append(text.length() > 0 ? "|" : "").append(line.trim());
        }
        return text.toString();
    }

    /** A second player on a plain socket, speaking the protocol as the stand-in reads it. */
    static final class Peer {
        /**
         * One socket per peer; close ends it, and the reader thread then stops.
         */
        final Socket socket;
        final DataOutputStream out;
        /**
         * Filled by the reader thread and drained by await; frames that await skips are lost for
         * good.
         */
        final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
        /**
         * Set by in from the login reply and used as the peer's creature id in the scenes.
         */
        int id;

        /**
         * Connects to the port of the server that Phone.start returns, then writes byte 9 and the
         * current time in milliseconds as the first bytes.
         */
        Peer() throws Exception {
            socket = new Socket("127.0.0.1", Phone.start().port());
            out = new DataOutputStream(socket.getOutputStream());
            out.writeByte(9);
            out.writeLong(System.currentTimeMillis());
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        // Each incoming frame is an int length that counts one extra byte, then
                        // that byte (skipped), then length - 1 body bytes. The thread stops on any
                        // exception, such as the socket closing.
                        byte[] frame = new byte[in.readInt() - 1];
                        in.readByte();
                        in.readFully(frame);
                        received.add(frame);
                    }
                } catch (Exception end) {
                    // closed
                }
            });
            // A daemon thread, so a peer left open does not keep the JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        /** Registers the account if needed, logs in and enters the room. */
        static Peer in(String name, int room) throws Exception {
            // Registration (code 35) happens only when the server has no player of that name, and
            // the password is the name.
            Peer peer = new Peer();
            if (Phone.server.player(name) == null) {
                peer.sendPlain(35, name, name);
                peer.await(35);
            }
            peer.sendPlain(1, name, name, "", "", "", "", "", "");
            // The login reply, code 3, starts with the player id.
            peer.id = peer.await(3).readInt();
            // Enters the room with 108 group 9 sub 1 and waits for sub 2 before returning, so
            // callers can count on the peer being in the room.
            peer.send(9, 1, room);
            peer.await(9, 2);
            return peer;
        }

        /**
         * Each field's runtime type chooses how it is written: Integer as int, Short as short,
         * Byte as byte. Anything else is cast to String and written as UTF, so a Long or a null
         * fails.
         */
        void sendPlain(int code, Object... fields) throws Exception {
            Packet p = new Packet(code);
            for (Object f : fields) {
                if (f instanceof Integer) {
                    p.getOutput().writeInt((Integer) f);
                } else if (f instanceof Short) {
                    p.getOutput().writeShort((Short) f);
                } else if (f instanceof Byte) {
                    p.getOutput().writeByte((Byte) f);
                } else {
                    p.getOutput().writeUTF((String) f);
                }
            }
            byte[] body = p.toBytes();
            // Writing is locked on the stream, so the length, the 0 byte and the body of one frame
            // are never interleaved with another thread's frame.
            synchronized (out) {
                out.writeInt(body.length + 1);
                out.writeByte(0);
                out.write(body);
                out.flush();
            }
        }

        /** Sends 108 {group, sub, fields...}. */
        void send(int group, int sub, Object... fields) throws Exception {
            // The group and sub go first as single bytes, then the caller's fields are copied
            // after them.
            Object[] all = new Object[fields.length + 2];
            all[0] = (byte) group;
            all[1] = (byte) sub;
            System.arraycopy(fields, 0, all, 2, fields.length);
            sendPlain(108, all);
        }

        /** The payload of the next packet with this code (and 108 group/sub), skipping others. */
        DataInputStream await(int code, int... groupSub) throws Exception {
            // One 10-second deadline covers the whole search. Skipped frames use up the same
            // budget, and once it runs out poll returns null and the call fails.
            long end = System.currentTimeMillis() + 10000L;
            while (true) {
                byte[] frame = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (frame == null) {
                    throw new AssertionError("no packet " + code + " " + Arrays.toString(groupSub));
                }
                Packet p = new Packet(frame);
                DataInputStream in = p.getInput();
                // Only the low byte of the code is compared. Group and sub are read only when at
                // least two are given, and the && chain stops reading at the first mismatch.
                if ((p.opcode & 0xff) == (code & 0xff) && (groupSub.length < 2
                        || in.readByte() == groupSub[0] && in.readByte() == groupSub[1])) {
                    return in;
                }
            }
        }

        /**
         * Java picks this fixed-arity overload over the varargs one for two ints. So await(9, 2)
         * always means 108 group 9 sub 2, and a plain code with one extra int cannot be asked for.
         */
        DataInputStream await(int group, int sub) throws Exception {
            return await(108, group, sub);
        }

        /**
         * Closing the socket makes the reader's next read throw, which ends its loop.
         */
        void close() throws Exception {
            socket.close();
        }
    }
}
