/*
 * Drives the farm game's social features end to end through simulated key presses and taps, then
 * checks both what the phone shows and what Phone.server recorded. Most tests log in under their
 * own account name through login, which first resets the static message, friend and chat caches,
 * and seed data with SocialStand's push and add methods. Navigation runs through openMenu, choose,
 * focus and select, and results are read back through the widget tree (rows, descriptions, texts,
 * shown) or through private fields by reflection. Phone.waitFor wraps each check because screens
 * and server react later than the key press. After each test the sheets and chat panel are closed,
 * and after the class the session logs out to the login screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * Issue 17: friends, friend requests, mail (MessageScreen), feedback, the reply to a chat line, the
 * server's dialogs (122) and its notices (45, 100, 20/121), driven through the screens' own keys
 * and menus against the stand-in (SocialStand). Server-pushed packets come from SocialStand's push
 * methods.
 */
public class SocialJobsTest {

    // ---- friends (FriendListScreen, reached from the crop farm's Menu → "Bạn bè tôi") ----

    @Test
    public void theFriendListShowsTwentyAPageAndPagesOn() throws Exception {
        login("soc1");
        // Twenty-four extra friends plus hangxom, whom the page-1 check also finds, make 25 rows:
        // twenty on page 1 and the last five, soc1f20 to soc1f24, on page 2.
        stand().addFriends("soc1", "soc1f", 24);
        openFriendList();
        Container list = (Container) screen().root.getChild(0);
        // Counting rows while the list is still sliding could catch it mid-move, so the test waits
        // until its y equals the title bar height.
        Phone.waitFor("the list to slide under the title", () -> list.y == UiPainter.titleBarHeight);
        assertEquals(20, rows().size());
        assertTrue(texts().contains("Trang-1"));
        select(">>>");
        Phone.waitFor("page 2", () -> texts().contains("Trang-2"));
        assertEquals(asList("soc1f20", "soc1f21", "soc1f22", "soc1f23", "soc1f24"), rows());
        select("<<<");
        Phone.waitFor("page 1", () -> texts().contains("Trang-1") && rows().contains("hangxom"));
    }

    @Test
    public void aMessageToAFriendReachesTheirMailbox() throws Exception {
        login("soc3");
        openFriendList();
        // Fire on the hangxom row opens that row's own menu, from which the message is written.
        rowMenu("hangxom");
        choose("Nhắn tin");
        Phone.waitFor("the text box", () -> UiScreen.activeSheet instanceof MessageDialog);
        type("chao ban soc3");
        // The left soft key sends the typed text.
        Phone.press(-6);
        waitShown("Đã gửi tin nhắn thành công.");
        GameServerStub.Mail mail = lastMail("hangxom");
        assertEquals("soc3", mail.fromName);
        assertEquals("chao ban soc3", mail.text);
        // Folder 2 is where direct messages land, the same folder that mailbox() fills for the Hộp
        // thư tests.
        assertEquals(2, mail.folder);
    }

    @Test
    public void bestFriendsAreSavedOnClosing() throws Exception {
        login("soc4");
        openFriendList();
        rowMenu("hangxom");
        choose("Bạn thân");
        // Leaving the list with a best friend marked brings up a save question instead of closing
        // at once.
        Phone.press(-7);
        waitShown("Bạn có muốn lưu không?");
        Phone.press(-5);
        waitShown("Đã thêm 1 bạn thân.");
        // The server keeps best friends as player ids, so the expected list holds hangxom's id.
        assertEquals(asList(Phone.server.player("hangxom").id), stand().bestFriends("soc4"));
    }

    @Test
    public void aFriendsInfoShowsTheirSheet() throws Exception {
        login("soc5");
        openFriendList();
        // Unlike rowMenu, this focuses the row and uses the left soft key, so the list's general
        // menu opens and its Thông tin acts on the focused friend.
        focus("hangxom");
        openMenu();
        choose("Thông tin");
        Phone.waitFor("the info sheet", () -> UiScreen.activeSheet instanceof MessageDialog2);
        // The sheet's lines are private and read by reflection; the first line is the name and one
        // line carries the level.
        List<String> lines = asList(field(MessageDialog2.class, "lines", UiScreen.activeSheet, String[].class));
        assertEquals("hangxom", lines.get(0));
        assertTrue(lines.toString(), lines.contains("Cấp: " + Phone.server.player("hangxom").level));
    }

    @Test
    public void aFriendIsDeletedAfterTheConfirmation() throws Exception {
        login("soc6");
        // One extra friend, soc6f1, so the row being deleted is one this test created.
        stand().addFriends("soc6", "soc6f", 1);
        openFriendList();
        focus("soc6f1");
        openMenu();
        choose("Xóa bạn");
        waitShown("Bạn có chắc muốn xóa soc6f1?");
        Phone.press(-5);
        waitShown("Xóa bạn thành công");
        assertFalse(rows().contains("soc6f1"));
        // Deletion is checked on both sides on the server: neither player keeps the other's id.
        assertFalse(Phone.server.player("soc6").friends.contains(Phone.server.player("soc6f1").id));
        assertFalse(Phone.server.player("soc6f1").friends.contains(Phone.server.player("soc6").id));
    }

    @Test
    public void aFriendIsAskedByName() throws Exception {
        // soc7b only needs to exist so the request has a mailbox to land in; it never logs in.
        account("soc7b");
        login("soc7");
        openFriendList();
        openMenu();
        choose("Kết bạn");
        Phone.waitFor("the name form", () -> UiScreen.activeSheet instanceof MessageDialog);
        type("soc7b");
        Phone.press(-6);
        waitShown("Đã gửi lời mời kết bạn tới soc7b.");
        GameServerStub.Mail request = lastMail("soc7b");
        // Friend requests are stored in folder 1, the folder that
        // friendRequestsAreAcceptedOrDeclined seeds and then empties.
        assertEquals(1, request.folder);
        assertEquals("soc7", request.fromName);
    }

    @Test
    public void friendRequestsAreAcceptedOrDeclined() throws Exception {
        account("soc8");
        account("soc8a");
        account("soc8d");
        // Both requests are seeded before the login, so the request folder counts them as two of
        // two.
        stand().pushMail("soc8", 1, "soc8a", "soc8a muốn kết bạn với bạn.");
        stand().pushMail("soc8", 1, "soc8d", "soc8d muốn kết bạn với bạn.");
        login("soc8");
        toFarm();
        openMenu();
        choose("Bạn bè tôi");
        Phone.waitFor("the folders", () -> screen() instanceof MessageScreen);
        select("Yêu cầu kết bạn (2/2)");
        open("soc8a");
        waitShown("soc8a soc8a muốn kết bạn với bạn.");
        Phone.press(-6); // "Đồng ý"
        waitShown("Bạn và soc8a đã là bạn bè.");
        // Fire dismisses the confirmation so the folder can take the next open.
        Phone.press(-5);
        open("soc8d");
        waitShown("soc8d soc8d muốn kết bạn với bạn.");
        Phone.press(-7); // "Từ chối"
        waitShown("Đã từ chối lời mời kết bạn của soc8d.");
        // After one acceptance and one decline the request folder shows no rows.
        assertEquals(asList(), rows());
        Phone.press(-5);
        openMenu();
        choose("Kết bạn"); // the phone's editor hands its text back over the emptied folder
        Phone.waitFor("the name form", () -> UiScreen.activeSheet instanceof MessageDialog);
        MessageDialog form = (MessageDialog) UiScreen.activeSheet;
        // The editor's OK is fed straight into the form's first input, and the text must stay
        // there even though the folder behind the form is now empty.
        Phone.editorOk(form.optionInputs[0], "soc8d");
        assertEquals("soc8d", form.optionInputs[0].getText());
        GameServerStub.Player me = Phone.server.player("soc8");
        assertTrue(me.friends.contains(Phone.server.player("soc8a").id));
        assertTrue(Phone.server.player("soc8a").friends.contains(me.id));
        assertFalse(me.friends.contains(Phone.server.player("soc8d").id));
        // No mail is left in folder 1: each request was removed, whether it was accepted or
        // declined.
        for (GameServerStub.Mail m : me.mail) {
            assertTrue(m.text, m.folder != 1);
        }
    }

    // ---- community (MessageScreen, the crop farm's Menu → "Cộng đồng") ----

    @Test
    public void readingTheNewsTellsTheServer() throws Exception {
        login("soc9");
        Phone.waitFor("the mail folders of the login", SocialJobsTest::unread); // the welcome mail is news
        openCommunity();
        select("Tin tức (1/1)");
        open("Hệ thống");
        waitShown("Chào mừng soc9 đến với nông trại!");
        Phone.press(-7); // closes it
        Phone.waitFor("the news", () -> UiScreen.activeSheet == null);
        Phone.press(-7); // "Quay lại"
        // The welcome mail is the account's first mail; its read flag on the server is awaited
        // only after the news has been closed and the folder left.
        GameServerStub.Mail welcome = Phone.server.player("soc9").mail.get(0);
        Phone.waitFor("the read receipt", () -> welcome.read);
        // Back on the main menu the news counter has dropped from 1/1 to 0/1.
        Phone.waitFor("the main menu", () -> rows().contains("Tin tức (0/1)"));
    }

    @Test
    public void theMailboxPagesByTen() throws Exception {
        // Twelve mails: page 1 shows thu 1 to thu 10, and page 2 shows thu 11 and thu 12.
        mailbox("soc10", "soc10b", 12);
        openCommunity();
        select("Hộp thư");
        Phone.waitFor("page 1", () -> texts().contains("Trang-1"));
        assertEquals(10, rows().size());
        select(">>>");
        Phone.waitFor("page 2", () -> texts().contains("Trang-2"));
        assertEquals(asList("thu 11", "thu 12"), descriptions());
        select("<<<");
        // The return to page 1 is shown by thu 1 coming back, not only by the page label.
        Phone.waitFor("page 1 again", () -> texts().contains("Trang-1") && descriptions().contains("thu 1"));
    }

    @Test
    public void deletingMarkedMailReloadsTheSamePage() throws Exception {
        // Worked case: of 12 mails, two are marked and deleted, leaving 10 on the server, so the
        // reloaded first page shows thu 3 to thu 12 and holds exactly ten.
        mailbox("soc11", "soc11b", 12);
        openCommunity();
        select("Hộp thư");
        Phone.waitFor("page 1", () -> descriptions().contains("thu 1"));
        mark("thu 1");
        mark("thu 2");
        openMenu();
        choose("Xóa tin nhắn");
        // thu 12 was on page 2 before the deletion, so seeing it here shows the page was reloaded
        // rather than just redrawn.
        Phone.waitFor("the page again", () -> descriptions().contains("thu 12"));
        assertEquals(10, descriptions().size());
        assertFalse(descriptions().contains("thu 1"));
        assertEquals(10, Phone.server.player("soc11").mail.size());
    }

    @Test
    public void theNewsReloadsAfterADeletionAndPagesOn() throws Exception {
        account("soc20");
        account("soc20b");
        // Fourteen news items go into folder 0 before the login, enough to fill two pages of ten
        // even after two are deleted.
        for (int i = 1; i <= 14; i++) {
            stand().pushMail("soc20", 0, "soc20b", "tin " + i);
        }
        login("soc20");
        openCommunity();
        select("Tin tức");
        Phone.waitFor("page 1", () -> descriptions().contains("tin 1"));
        mark("tin 1");
        mark("tin 2");
        openMenu();
        choose("Xóa tin nhắn");
        // The reloaded page is still full at ten rows, refilled from later items.
        Phone.waitFor("the page again", () -> descriptions().size() == 10 && !descriptions().contains("tin 1"));
        select(">>>");
        // tin 14 on page 2 shows that paging follows the shortened list.
        Phone.waitFor("page 2", () -> texts().contains("Trang-2") && descriptions().contains("tin 14"));
        select("<<<");
        Phone.waitFor("page 1 again", () -> descriptions().contains("tin 3"));
    }

    @Test
    public void aMailIsAnsweredFromTheMailbox() throws Exception {
        // A single mail from soc12b; answering it writes back to the sender without a name being
        // typed.
        mailbox("soc12", "soc12b", 1);
        openCommunity();
        select("Hộp thư");
        open("soc12b");
        waitShown("thu 1");
        Phone.press(-6); // "Trả lời"
        Phone.waitFor("the answer box", () -> UiScreen.activeSheet instanceof MessageDialog);
        type("cam on");
        Phone.press(-6);
        waitShown("Đã gửi tin nhắn thành công.");
        // The answer becomes the last mail in soc12b's box, with soc12 as the sender.
        GameServerStub.Mail answer = lastMail("soc12b");
        assertEquals("soc12", answer.fromName);
        assertEquals("cam on", answer.text);
    }

    @Test
    public void aMailIsWrittenToANameFoundBySearch() throws Exception {
        mailbox("soc13", "soc13b", 1);
        openCommunity();
        select("Hộp thư"); // the rows put soc13b into the names the search knows
        Phone.waitFor("the mailbox", () -> rows().contains("soc13b"));
        openMenu();
        choose("Nhắn tin");
        Phone.waitFor("the form", () -> UiScreen.activeSheet instanceof MessageDialog);
        MessageDialog form = (MessageDialog) UiScreen.activeSheet;
        form.optionInputs[0].submit("soc13"); // the phone's editor returns the typed prefix
        // Submitting a prefix makes the form look up matching names and offer them in a menu.
        Phone.waitFor("the names found", () -> UiScreen.activeSheet instanceof ActionMenu);
        select("soc13b");
        Phone.waitFor("the name filled in", () -> "soc13b".equals(form.optionInputs[0].getText()));
        // Down moves from the name field to the text field.
        Phone.press(-2);
        type("hen gap lai");
        Phone.press(-6); // "Gửi"
        waitShown("Đã gửi tin nhắn thành công.");
        assertEquals("hen gap lai", lastMail("soc13b").text);
    }

    @Test
    public void newMailOnTheFarmShowsTheUnreadBanner() throws Exception {
        login("soc14");
        Phone.waitFor("the mail folders of the login", SocialJobsTest::unread); // the welcome mail is news
        openCommunity();
        Phone.press(-7); // "Đóng"
        Phone.waitFor("the farm", () -> "FARM_SCREEN".equals(screen().name));
        // Opening Cộng đồng cleared the unread flag, so a later banner can only come from the
        // pushed mail.
        assertFalse(unread());
        // Folder 2 mail pushed while the farm is shown sets the flag again.
        stand().pushMail("soc14", 2, "hangxom", "chao soc14");
        Phone.waitFor("the banner", SocialJobsTest::unread);
        openMenu();
        choose("Cộng đồng");
        Phone.waitFor("the community", () -> rows().contains("Hộp thư (1/1)"));
        // Viewing the community, whose mailbox row now reads 1/1, clears the flag once more.
        assertFalse(unread());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        login("soc15");
        openCommunity();
        select("Góp ý");
        Phone.waitFor("the feedback box", () -> UiScreen.activeSheet instanceof MessageDialog);
        type("tro choi hay");
        Phone.press(-6);
        waitShown("Chân thành cảm ơn sự góp ý của bạn");
        // Feedback is stored as name, colon and text, and it may arrive after the thank-you is
        // shown, hence the wait.
        Phone.waitFor("the feedback on the server", () -> stand().feedback().contains("soc15: tro choi hay"));
    }

    // ---- public chat (ChatScreen, the farm's Menu → "Chức năng.." → "Kênh chat c.cộng") ----

    @Test
    public void aChatLineIsAnsweredByPickingIt() throws Exception {
        login("soc23");
        toFarm();
        openMenu();
        choose("Chức năng..");
        choose("Kênh chat c.cộng");
        // The chat panel is up once the focused widget's parent is a ChatScreen; that parent is
        // the panel used below.
        Phone.waitFor("the chat's field", () -> screen().root.findFocused(true).parent instanceof ChatScreen);
        stand().pushChat("hangxom", "ai muon doi hat giong?");
        Widget chat = screen().root.findFocused(true).parent;
        // The panel's centre command reads Chọn once a line is there to pick.
        Phone.waitFor("the line picked (centre \"Chọn\")", () -> ChatScreen.messages.size() == 1
                && "Chọn".equals(chat.command.label));
        tapCentre();
        Phone.waitFor("the answer form", () -> UiScreen.activeSheet instanceof MessageForm);
        type("toi day");
        tapCentre(); // "Trả lời"
        // lastChat gives an empty line while the log is empty, so this check keeps waiting instead
        // of throwing; the header pairs sender and receiver for a private line.
        Phone.waitFor("the private line", () -> lastChat().header.equals("soc23>hangxom"));
        assertEquals("toi day", lastChat().text);
        // The player's own answer is added to the shown lines, making two.
        Phone.waitFor("it shown back", () -> ChatScreen.messages.size() == 2);
    }

    // ---- the server's dialogs (packet 122 → Sprite.handlePacket) ----

    @Test
    public void aServerQuestionIsAnsweredYesOrNo() throws Exception {
        login("soc16");
        // Each question carries an id, 1601 and then 1602, which the server records together with
        // the answer.
        stand().pushQuestion("soc16", 1601, "Bạn có muốn nhận quà?", false);
        waitShown("Bạn có muốn nhận quà?");
        Phone.press(-5); // "Đồng ý"
        waitShown("Bạn đã đồng ý.");
        // Dismisses the acknowledgement before the next question is pushed.
        Phone.press(-5);
        stand().pushQuestion("soc16", 1602, "Đổi quà lấy thóc?", false);
        waitShown("Đổi quà lấy thóc?");
        Phone.press(-7); // "Không"
        waitShown("Bạn đã từ chối.");
        // Both ids are recorded, with yes and no in the order they were answered.
        assertEquals(asList("1/2 1601 yes", "1/2 1602 no"), stand().answers("soc16"));
    }

    @Test
    public void aServerFormIsSentWhenEveryFieldIsFilled() throws Exception {
        login("soc17");
        // Two fields, Tuổi and Tên; only the first is filled at first, so the form has to refuse.
        stand().pushForm("soc17", 1701, "Đăng ký thi", new String[]{"Tuổi", "Tên"}, new boolean[]{true, false});
        Phone.waitFor("the form", () -> UiScreen.activeSheet instanceof MessageForm);
        MessageForm form = (MessageForm) UiScreen.activeSheet;
        type("12");
        tapCentre(); // "Xong"
        waitShown("Nhập đầy đủ các ô!");
        Phone.press(-5);
        // After the warning is closed, the same form instance comes back with 12 still in its
        // first field.
        Phone.waitFor("the form again", () -> UiScreen.activeSheet == form);
        // Down moves to the second field.
        Phone.press(-2);
        type("Lan");
        tapCentre();
        waitShown("Đã nhận: 12, Lan");
        // The server receives the two field values joined by a bar, in field order.
        assertEquals(asList("2/4 1701 12|Lan"), stand().answers("soc17"));
    }

    @Test
    public void aServerListIsAnsweredByTheItemOrTheVote() throws Exception {
        login("soc18");
        // A plain list: fire on an item answers with that item.
        stand().pushList("soc18", 1801, "Chọn quà", new String[]{"Hạt giống", "Phân bón"}, false);
        Phone.waitFor("the list", () -> UiScreen.activeSheet instanceof ActionMenu);
        select("Phân bón");
        waitShown("Bạn đã chọn Phân bón.");
        Phone.press(-5);
        // For the vote list, the item is focused and the left soft key sends it.
        stand().pushList("soc18", 1802, "Bình chọn", new String[]{"Lúa", "Ngô"}, true);
        Phone.waitFor("the vote", () -> UiScreen.activeSheet instanceof ActionMenu);
        focus("Lúa");
        Phone.press(-6); // "Vote"
        waitShown("Bạn đã chọn Lúa.");
        assertEquals(asList("2/6 1801 Phân bón", "2/6 1802 Lúa"), stand().answers("soc18"));
    }

    @Test
    public void aServerQuestionIsAnsweredByText() throws Exception {
        login("soc19");
        stand().pushInput("soc19", 1901, "Câu đố", "Đoán xem", new String[]{"Con gì kêu meo meo?"});
        Phone.waitFor("the question", () -> UiScreen.activeSheet instanceof MessageDialog2);
        // The title, prompt and question are lines of one sheet, which shown() joins with spaces.
        assertTrue(shown(), shown().startsWith("Câu đố Đoán xem Con gì kêu meo meo?"));
        tapCentre(); // "Trả lời" with nothing typed
        waitShown("Nhập câu trả lời");
        Phone.press(-5);
        // The same kind of sheet returns after the warning, ready for the typed answer.
        Phone.waitFor("the question again", () -> UiScreen.activeSheet instanceof MessageDialog2);
        type("con meo");
        tapCentre();
        waitShown("Đã nhận câu trả lời: con meo");
        assertEquals(asList("1/9 1901 con meo"), stand().answers("soc19"));
    }

    @Test
    public void aServerTextPagesOnAndBack() throws Exception {
        login("soc20");
        // Two pages: the first ends with Tưới nước, the second with Thu hoạch.
        stand().pushPages("soc20", 2001, new String[]{"Hướng dẫn 1", "Gieo hạt", "Tưới nước"},
                new String[]{"Hướng dẫn 2", "Thu hoạch"});
        Phone.waitFor("page 1", () -> shown().contains("Tưới nước"));
        // The sheet's fire command reads >>> on the first page and <<< on the second, so fire
        // moves forward and then back.
        assertEquals(">>>", UiScreen.activeSheet.command.label);
        Phone.press(-5);
        Phone.waitFor("page 2", () -> shown().contains("Thu hoạch"));
        assertEquals("<<<", UiScreen.activeSheet.command.label);
        Phone.press(-5);
        Phone.waitFor("page 1 again", () -> shown().contains("Gieo hạt"));
    }

    // ---- notices, toasts, downloads and reminders (MessageHandler) ----

    @Test
    public void noticesToastsAndDownloadsShowAsSent() throws Exception {
        login("soc21");
        SocialStand stand = stand();
        stand.pushText("soc21", "Máy chủ bảo trì lúc 10h");
        waitShown("Máy chủ bảo trì lúc 10h");
        // The notice closes on a touch; here fire closes it before the toast is pushed.
        Phone.waitFor("the notice to close on touch", () -> UiScreen.activeSheet.closeOnTouch);
        Phone.press(-5);
        stand.pushToast("soc21", "Chúc mừng năm mới");
        Phone.waitFor("the toast", () -> UiScreen.toast != null && "Chúc mừng năm mới".equals(UiScreen.toast.text));
        ImageTextItem toast = UiScreen.toast;
        // inner is the gap from the toast's edge to its text: padding plus border.
        int inner = toast.padding + toast.border;
        // Worked example: targetY 100, padding 2, border 1, height 20, glyph height 10 and edge
        // margin 2 give 100 + 3 + 10 - 5 - 2 = 106, the row where the text sits centred in the
        // strip.
        int textY = toast.targetY + inner + (toast.height >> 1) - (toast.font.getGlyphHeight() >> 1) - UiPainter.edgeMargin;
        // its opening words show at the strip's left before the text scrolls out
        Phone.waitFor("the toast's opening words", () -> java.util.stream.IntStream.rangeClosed(0, inner)
                .anyMatch(x -> FarmJobsTest.textDrawn(toast.font, "Chúc mừng", x, textY)));
        // The download notice keeps its link in FriendMenu's private downloadUrl and offers Tải on
        // the left soft key.
        stand.pushDownload("soc21", "Có phiên bản mới", "http://127.0.0.1/gofarm.jad");
        waitShown("Có phiên bản mới");
        assertEquals("Tải", UiScreen.activeSheet.leftCommand.label);
        assertEquals("http://127.0.0.1/gofarm.jad", field(FriendMenu.class, "downloadUrl", FriendMenu.instance, String.class));
        Phone.press(-7);
        stand.pushBanner("soc21", "Sự kiện thu hoạch");
        // The banner is not a sheet; it is found among the screen's tickers by its class name.
        Phone.waitFor("the banner", () -> UiScreen.tickers.toString().contains("ScrollBanner"));
        stand.pushPasswordResult("soc21", "Đổi mật khẩu thành công");
        waitShown("Đổi mật khẩu thành công");
        Phone.press(-5);
        // The successful result shows with style 0, and the failed one below uses style 1.
        stand.pushResult("soc21", 20, 5, true, "Nạp thành công");
        waitShown("Nạp thành công");
        assertEquals(0, ((OptionPanel) UiScreen.activeSheet).style);
        Phone.press(-5);
        stand.pushResult("soc21", 121, 9, false, "Nạp thất bại");
        waitShown("Nạp thất bại");
        assertEquals(1, ((OptionPanel) UiScreen.activeSheet).style); // the red alert
    }

    @Test
    public void aReminderIsKeptAndShownWhileDue() throws Exception {
        login("soc22");
        long now = System.currentTimeMillis();
        // The reminder's time is one second before now, so it is already due when notifyDueEvents
        // is called below.
        stand().pushReminder("soc22", 2201, now - 1000L, 5000L, "Hội chợ đang mở");
        Phone.waitFor("the saved reminders", () -> {
            // Reminders are saved as UTF-8 text in record 1 of the event_list store.
            byte[] saved = SpeechBubble2.readRecord("event_list", 1);
            return saved != null && new String(saved, "UTF-8").contains("Hội chợ đang mở");
        });
        assertTrue(ScheduledEvent.running); // KeepAliveTask calls notifyDueEvents every 30 s
        // Called directly so the test need not wait for the periodic call.
        ScheduledEvent.notifyDueEvents();
        // The due reminder shows as the toast.
        assertEquals("Hội chợ đang mở", UiScreen.toast.text);
    }

    /** Sheets that outlive a screen change (closeOnTouch) would outlive the test: they go. */
    @After
    public void closeTheSheets() {
        // With no current screen there are no sheets or chat panel to close.
        if (Display.currentScreen != null) {
            Display.currentScreen.clearSheets();
            closeChat();
        }
    }

    /** The chat panel's "Đóng" (it stays in the farm's root and would take the farm's arrow keys). */
    static void closeChat() {
        Container root = screen().root;
        // Walking from the last child down keeps the remaining indices valid if closing removes
        // the panel from root.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChild(i) instanceof ChatScreen) {
                Command2 close = root.getChild(i).leftCommand;
                close.invoke(new Object[] {close, root.getChild(i)});
            }
        }
    }

    /** Back to the login screen, where the MIDlet starts (StartTest expects it). */
    @AfterClass
    public static void logOut() throws Exception {
        NetworkManager.logoutIfConnected();
        // Waits until the logout has brought the login screen back.
        Phone.waitFor("the login screen", () -> Display.currentScreen instanceof LoginScreen);
    }

    // ---- helpers ----

    static SocialStand stand() {
        return SocialStand.of(Phone.server);
    }

    static UiScreen screen() {
        return Display.currentScreen;
    }

    /** From the area map: "Trồng trọt" (the arrow keys to area 1, "Chọn"), until the own farm shows. */
    static void toFarm() throws Exception {
        // selectedArea is a private static field, read by reflection with a null target.
        Field area = AreaSelectScreen.class.getDeclaredField("selectedArea");
        area.setAccessible(true);
        while (area.getInt(null) != 1) {
            // Down steps through the areas until area 1 is selected.
            Phone.press(-2);
        }
        Phone.command(2);
        // The farm counts as shown only when the phone's first plot has the id of the server's
        // first plot for the logged-in player, so a farm left from an earlier login does not pass.
        long plot = Phone.server.player(AppConfig.player.name).farm.plots.get(0).id;
        FarmJobsTest.farmShown("the farm and its plots", () -> GameState.getInstance().getPlot(0).id == plot);
    }

    /**
     * Logs in as name (password "pw"). The message folders, names and chat lines of the last account
     * are cleared first, as the area map's "Thoát" does (Phone.loginAs only drops the connection).
     */
    static void login(String name) throws Exception {
        Phone.start();
        MessageScreen.clearMessages();
        FriendListScreen.clearCaches();
        ChatScreen.messages.removeAllElements();
        Phone.loginAs(name, "pw");
    }

    static void openFriendList() throws Exception {
        toFarm();
        openMenu();
        choose("Bạn bè tôi");
        // Bạn bè tôi opens the folder screen first; the friend list is one of its rows, and the
        // wait holds until the list has rows.
        Phone.waitFor("the folders", () -> screen() instanceof MessageScreen);
        select("Danh sách bạn bè");
        Phone.waitFor("the friend list", () -> screen() instanceof FriendListScreen && !rows().isEmpty());
    }

    static void openCommunity() throws Exception {
        toFarm();
        openMenu();
        choose("Cộng đồng");
        // Góp ý is a fixed row of the community menu, so its presence means the menu has loaded.
        Phone.waitFor("the community", () -> screen() instanceof MessageScreen && rows().contains("Góp ý"));
    }

    /** An account made on the stand-in (with its character, so it logs straight in; password "pw"). */
    static void account(String name) throws Exception {
        Phone.start();
        // The lookup and the creation run under the server's lock as one step; an existing name is
        // left as it is.
        synchronized (Phone.server) {
            if (Phone.server.player(name) == null) {
                Phone.server.createPlayer(name, "pw").hasCharacter = true;
            }
        }
    }

    /** A new account with n mails "thu 1".."thu n" from another in its mailbox, then its login. */
    static void mailbox(String to, String from, int n) throws Exception {
        account(to);
        account(from);
        // Worked case: n = 3 puts thu 1, thu 2 and thu 3 into folder 2, in that order, before the
        // login.
        for (int i = 1; i <= n; i++) {
            stand().pushMail(to, 2, from, "thu " + i);
        }
        login(to);
    }

    /** The left soft key ("Menu"). */
    static void openMenu() throws Exception {
        Phone.press(-6);
        Phone.waitFor("the menu", () -> screen().menu != null);
    }

    /** Moves the open menu's highlight to the caption and presses fire, as the keypad does. */
    static void choose(String caption) throws Exception {
        // items is private, so the menu's command list is read by reflection.
        Vector<?> items = field(SelectableListScreen.class, "items", screen().menu, Vector.class);
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            // The loop does not stop at a match, so when two items share a caption the last one is
            // chosen.
            if (caption.equals(((Command2) items.elementAt(i)).label)) {
                index = i;
            }
        }
        assertTrue("no " + caption + " in the menu", index >= 0);
        // Down is pressed index times, so the highlight is expected to start on the first item
        // when the menu opens.
        for (int i = 0; i < index; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        // A submenu such as Chức năng.. replaces the item vector instead of closing the menu, so
        // either outcome ends the wait.
        Phone.waitFor("the menu to close or change", () -> screen().menu == null
                || field(SelectableListScreen.class, "items", screen().menu, Vector.class) != items);
    }

    /** Moves the focus down with the arrow key to the row (or button) whose title starts with caption. */
    static void focus(String caption) throws Exception {
        // At most 60 down presses, 20 ms apart, before giving up.
        for (int i = 0; i < 60; i++) {
            // An open sheet takes the keys, so its focus is checked instead of the screen's.
            Container c = UiScreen.activeSheet != null ? UiScreen.activeSheet : screen().root;
            // Prefix matching lets Tin tức find a row shown as Tin tức (1/1).
            if (label(c.findFocused(true)).startsWith(caption)) {
                return;
            }
            Phone.press(-2);
            Thread.sleep(20);
        }
        throw new AssertionError("no row " + caption + " in " + rows() + texts() + " on " + screen().getClass().getName() + " " + screen().root.x + " menu " + screen().menu + " sheet " + UiScreen.activeSheet);
    }

    static void select(String caption) throws Exception {
        focus(caption);
        Phone.press(-5);
    }

    /** A row's own menu (fire on the row). */
    static void rowMenu(String caption) throws Exception {
        select(caption);
        Phone.waitFor("the row's menu", () -> screen().menu != null);
    }

    /** A mail row: fire, then "Xem". */
    static void open(String sender) throws Exception {
        rowMenu(sender);
        choose("Xem");
    }

    /** A mail row: fire, then "Đánh dấu". */
    static void mark(String text) throws Exception {
        // Mail rows are matched by description, their text, because rows can share one sender
        // name; at most 30 down presses are made.
        for (int i = 0; i < 30 && !text.equals(((TextListItem) screen().root.findFocused(true)).data.getDescription()); i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        Phone.waitFor("the row's menu", () -> screen().menu != null);
        choose("Đánh dấu");
    }

    /** Taps the middle of the soft-key bar (the centre command), as on a touch screen. */
    static void tapCentre() {
        // Half the width and four pixels above the bottom edge is the middle of the soft-key bar.
        Display.app.pointerPressed(Display.width / 2, Display.height - 4);
        Display.app.pointerReleased(Display.width / 2, Display.height - 4);
    }

    static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Each character is pressed as its own key code.
            Phone.press(text.charAt(i));
        }
    }

    static void waitShown(String text) throws Exception {
        // The description is built once, so it reports what was shown when the wait began.
        Phone.waitFor("\"" + text + "\" (shown: " + shown() + ")", () -> shown().contains(text));
    }

    /** The text of the active sheet (a message panel or a dialog's lines). */
    static String shown() throws Exception {
        AlertDialog d = UiScreen.activeSheet;
        if (d instanceof OptionPanel) {
            return String.join(" ", field(OptionPanel.class, "lines", d, String[].class));
        }
        if (d instanceof MessageDialog2) {
            return String.join(" ", field(MessageDialog2.class, "lines", d, String[].class));
        }
        // Any other sheet, or none, gives an empty string, so contains checks fail until a
        // matching sheet is up.
        return "";
    }

    /** The titles of the list rows on the screen (or the active sheet). */
    static List<String> rows() {
        List<String> names = new ArrayList<String>();
        // An open sheet's rows are listed instead of the screen's, so menus and lists of found
        // names can be read.
        collect(UiScreen.activeSheet != null ? UiScreen.activeSheet : screen().root, names, null);
        return names;
    }

    /** The descriptions (mail texts) of the rows on the screen. */
    static List<String> descriptions() {
        List<String> lines = new ArrayList<String>();
        // Only the screen is searched here, never a sheet.
        collect(screen().root, null, lines);
        return lines;
    }

    /** The labels (page numbers, buttons) on the screen. */
    static List<String> texts() {
        List<String> labels = new ArrayList<String>();
        collectTexts(screen().root, labels);
        return labels;
    }

    private static void collect(Widget w, List<String> names, List<String> lines) {
        // A row with data adds its name or its description, and its children are not walked.
        if (w instanceof TextListItem && ((TextListItem) w).data != null) {
            if (names != null) {
                names.add(((TextListItem) w).data.getName());
            }
            if (lines != null) {
                lines.add(((TextListItem) w).data.getDescription());
            }
        } else if (w instanceof Container) {
            for (int i = 0; i < ((Container) w).getChildCount(); i++) {
                collect(((Container) w).getChild(i), names, lines);
            }
        }
    }

    private static void collectTexts(Widget w, List<String> labels) {
        if (w instanceof ImageTextItem) {
            labels.add(((ImageTextItem) w).text);
        }
        // Rows are not entered, so their inner labels stay out of the page and button labels.
        if (w instanceof Container && !(w instanceof TextListItem)) {
            for (int i = 0; i < ((Container) w).getChildCount(); i++) {
                collectTexts(((Container) w).getChild(i), labels);
            }
        }
    }

    static String label(Widget w) {
        if (w instanceof TextListItem && ((TextListItem) w).data != null) {
            return ((TextListItem) w).data.getName();
        }
        // Widgets without a title give an empty string, which only an empty caption would match.
        return w instanceof ImageTextItem ? ((ImageTextItem) w).text : "";
    }

    /** MessageScreen's unread flag: the blinking banner the farm paints. */
    static boolean unread() throws Exception {
        // hasUnread is static, so it is read with a null target.
        return field(MessageScreen.class, "hasUnread", null, Boolean.class);
    }

    static GameServerStub.ChatLine lastChat() {
        List<GameServerStub.ChatLine> log = Phone.server.chatLog();
        // An empty log yields a blank line, so callers can compare its header without a null
        // check.
        return log.isEmpty() ? new GameServerStub.ChatLine(0L, 0, "", "") : log.get(log.size() - 1);
    }

    static GameServerStub.Mail lastMail(String name) {
        List<GameServerStub.Mail> mail = Phone.server.player(name).mail;
        // An empty mailbox makes get throw.
        return mail.get(mail.size() - 1);
    }

    static <T> T field(Class<?> owner, String name, Object of, Class<T> type) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        // cast throws ClassCastException if the field holds another type.
        return type.cast(f.get(of));
    }

    @SafeVarargs
    static <T> List<T> asList(T... items) {
        // The list is fixed-size and compares by its elements, so assertEquals can match it
        // against rows() and the server's lists.
        return java.util.Arrays.asList(items);
    }
}
