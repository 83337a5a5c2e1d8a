/*
 * Exercises the login screen through the keys, pointer events and menus of the emulated phone
 * against GameServerStub, checking sheets, screens, saved RMS records and server state. Most tests
 * begin with toLoginScreen, which starts the phone, logs out when needed, clears sheets and menus
 * and focuses the name field, so they do not depend on what earlier tests left behind. Logins and
 * sign-ups go through logInKey, which focuses the remember-me box and presses the right soft key,
 * and then pickServer, which fires on the first entry of the server list. A static listener
 * collects the URLs the MIDlet asks the device to open, so the support, rules and download tests
 * can check them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;

/** Issue 12: the jobs of the login screen, driven by its keys and menus, against the stand-in. */
public class LoginJobsTest {
    /** The URLs the MIDlet asked the phone to open (MicroEmulator's platformRequest only logs them). */
    static final Vector<String> requests = new Vector<String>();

    static {
        // Registered once when the class loads. It matches the emulator's log text and keeps
        // everything after the first ": ", which is the URL. Vector is synchronized, so it can be
        // added to from the logging side while tests read it.
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> {
            if (text != null && text.startsWith("MIDlet requests that the device handle the following URL: ")) {
                requests.addElement(text.substring(text.indexOf(": ") + 2));
            }
        });
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsTheServersReason() throws Exception {
        // loginAs gives the account dn_sai the known password dung before the test returns to the
        // login screen.
        Phone.loginAs("dn_sai", "dung");
        toLoginScreen();
        // An empty name must give message 393 and an empty password message 394, without reaching
        // the server list.
        Phone.fill("", "dung");
        logInKey();
        assertEquals(Message.getMessage(393), Phone.sheetText());
        Phone.fill("dn_sai", "");
        logInKey();
        assertEquals(Message.getMessage(394), Phone.sheetText());
        Phone.fill("dn_sai", "sai");
        logInKey();
        pickServer();
        // With a wrong password the server's reason is shown, the screen stays on login and the
        // player is not online.
        Phone.waitFor("the reason", () -> "Sai mật khẩu.".equals(Phone.sheetText()));
        assertTrue(Display.currentScreen instanceof LoginScreen);
        assertFalse(Phone.server.online().contains("dn_sai"));
    }

    @Test
    public void registerByKeysThenLogInWithTheNewAccount() throws Exception {
        toLoginScreen();
        Phone.fill("dn_moi", "mk");
        logInKey(); // refused first: the name does not exist yet
        pickServer();
        Phone.waitFor("the refusal", () -> "Tài khoản dn_moi không tồn tại.".equals(Phone.sheetText()));
        clearSheets();
        choose("Đăng ký"); // the form opens on its name field, not on the hidden remember-me box
        Phone.fill("dn_moi", "mk", "mk");
        // -2 moves focus forward, as in focus(), and the two presses come before the right soft
        // key submits the form.
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-7); // "Đăng ký" on the retype field
        pickServer();
        Phone.waitFor("the account", () -> Phone.server.player("dn_moi") != null);
        // The server stored the typed password as typed.
        assertEquals("mk", Phone.server.player("dn_moi").password);
        Phone.waitFor("the notice", () -> Phone.sheetText().startsWith("Đăng ký thành công"));
        clearSheets();
        choose("Đăng nhập"); // the name and password of the sign-up stay: typed again all the same
        Phone.fill("dn_moi", "mk");
        logInKey();
        pickServer();
        Phone.waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
        // Label 61 is the greeting a new player gets on the area map.
        Phone.waitFor("the new-player greeting", () -> LocalizedStrings.getLabel(61).equals(Phone.sheetText()));
        assertTrue(Phone.server.online().contains("dn_moi"));
        Phone.press(-5); // "Tiếp"
        // After "Tiếp" the stats arrive, and a new account starts with 1000 gold.
        Phone.waitFor("the stats", () -> AppConfig.player.gold == 1000L);
    }

    @Test
    public void aPlayerWithACharacterGetsStatsAndMailOnTheAreaMap() throws Exception {
        Phone.loginAs("dn_cu", "mk");
        toLoginScreen();
        // The inbox is emptied, so the welcome mail found later can only come from this login.
        MessageScreen.clearMessages();
        Phone.fill("", "mk");
        Display.app.pointerPressed(Display.width / 2, 15); // the window's focusing click, on the header
        Display.app.pointerReleased(Display.width / 2, 15);
        for (char c : "dn_cu".toCharArray()) {
            Phone.press(c); // typed into "Tên", focused from the start
        }
        logInKey();
        pickServer();
        Phone.waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
        // Client gold must reach the server's value for this player.
        Phone.waitFor("the stats (108/1/88)", () -> AppConfig.player.gold == Phone.server.player("dn_cu").gold);
        assertEquals(Phone.server.player("dn_cu").level, AppConfig.player.level);
        Phone.waitFor("the welcome mail (108/5/1)", () -> {
            // inboxMessages is a private static Vector, read with a null target.
            for (Object o : (Vector<?>) field(MessageScreen.class, null, "inboxMessages")) {
                if (((MessageEntry) o).subLabel.startsWith("Chào mừng dn_cu")) {
                    return true;
                }
            }
            return false;
        });
        assertNull(UiScreen.activeSheet); // no new-player greeting
    }

    /** A screen with no content (as the splash screen) takes a tap and slides in. */
    @Test
    public void aScreenWithoutContentTakesATapAndSlidesIn() throws Exception {
        toLoginScreen();
        // A bare UiScreen is tapped before it has any content, and open(1) must still make it the
        // current screen. The login screen is reopened before the assertion so later tests find
        // it.
        UiScreen login = Display.currentScreen;
        UiScreen blank = new UiScreen();
        blank.pointerPressed(5, 5);
        blank.pointerReleased(5, 5);
        blank.open(1);
        UiScreen shown = Display.currentScreen;
        login.open(0);
        assertEquals(blank, shown);
    }

    /** A wrap-around form whose fields are all hidden ends a focus move; a grid of empty cells lays out. */
    @Test(timeout = 20000)
    public void formsWithNothingShownEndFocusMovesAndLayOut() throws Exception {
        // Both children are hidden, so a wrap-around focus move has nothing to land on and must
        // return false. The timeout fails the test if it loops instead.
        Container form = new Container(0, 0, 100, 100);
        form.wrapAround = true;
        form.addChild(new Widget(), false);
        form.addChild(new Widget(), false);
        form.getChild(0).shown = form.getChild(1).shown = false;
        assertFalse(form.handleKey(0, -2));
        // Zero columns in layout mode 2 must be corrected to 1.
        form.columns = 0;
        form.setLayoutMode(2);
        assertEquals(1, form.columns);
    }

    @Test
    public void rememberMeKeepsTheLoginForTheNextStartOrForgetsIt() throws Exception {
        Phone.loginAs("dn_nho", "mk");
        toLoginScreen();
        Phone.fill("dn_nho", "mk");
        setRemember(true);
        logInKey();
        pickServer();
        Phone.waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
        // readText returns the saved "nick" and "pass" records, or null once they are forgotten.
        assertEquals("dn_nho", SpeechBubble2.readText("nick"));
        assertEquals("mk", SpeechBubble2.readText("pass"));
        toLoginScreen(); // a new LoginScreen, built as at start-up
        // fields() writes each shown text input followed by a space, then the toggle: "dn_nho mk
        // true".
        assertEquals("dn_nho mk true", fields());

        setRemember(false);
        logInKey();
        pickServer();
        Phone.waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
        assertNull(SpeechBubble2.readText("nick"));
        assertNull(SpeechBubble2.readText("pass"));
        toLoginScreen();
        // An empty name and password leave two spaces before "false".
        assertEquals("  false", fields());
    }

    @Test
    public void typedFieldsOutlastTheMenuAndTheRegisterForm() throws Exception {
        toLoginScreen();
        Phone.fill("dn_go", "mk");
        setRemember(true);
        // The menu is opened and closed without a choice, and the typed fields must survive it.
        Phone.press(-6); // "Menu", closed again without a choice
        Phone.waitFor("the menu", () -> Display.currentScreen.menu != null);
        Phone.press(-7);
        Phone.waitFor("the menu to close", () -> Display.currentScreen.menu == null);
        assertEquals("dn_go mk true", fields());
        // Switching to the register form and back must keep the fields too.
        choose("Đăng ký");
        choose("Đăng nhập");
        assertEquals("dn_go mk true", fields());
        setRemember(false); // the later logins remember nothing
    }

    @Test
    public void serverListUpdatesOverTheSocket() throws Exception {
        toLoginScreen();
        // With the saved list deleted the client falls back to its built-in default, whose first
        // entry is "Máy chủ 1".
        SpeechBubble2.deleteStore("server_list");
        Phone.fill("dn_ds", "mk");
        logInKey();
        Phone.waitFor("the default list", () -> "Máy chủ 1".equals(firstServer()));
        Phone.press(-6); // "Cập nhật" (151 → 64)
        Phone.waitFor("the server's list", () -> GameServerStub.SERVER_NAME.equals(firstServer()));
        // The saved record holds count 1, then the server's name, host and port, in savedList's
        // format.
        assertEquals("1 " + GameServerStub.SERVER_NAME + " 127.0.0.1:" + Phone.server.port(), savedList());
        Phone.press(-7); // "Thôi"
        Phone.waitFor("the list to close", () -> UiScreen.activeSheet == null);
    }

    @Test
    public void serverListUpdatesOverHttpAlsoAfterAFailedConnection() throws Exception {
        toLoginScreen();
        SpeechBubble2.deleteStore("server_list");
        // Command 152 fetches the list from serverListUrl over HTTP.
        Phone.command(152);
        Phone.waitFor("the list from the URL", () -> "May chu thu".equals(firstServer()));
        assertEquals("1 May chu thu 127.0.0.1:" + Phone.server.port(), savedList());
        clearSheets();

        // Opening and then closing a socket on port 0 leaves a local port with nothing listening,
        // so connecting there fails.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        NetworkManager.serverList.removeAllElements();
        // The list is replaced by that single unreachable server and saved, so pickServer tries it
        // and the login hits a connection error.
        NetworkManager.serverList.addElement(new LocalizedStrings("Tắt", "127.0.0.1", gone.getLocalPort(), 0, 0));
        LoginScreen.saveServerList();
        String url = NetworkManager.serverListUrl;
        try {
            Phone.fill("dn_http", "mk");
            logInKey();
            pickServer();
            Phone.waitFor("the connection error", () -> Message.getMessage(82).equals(Phone.sheetText()));
            NetworkManager.serverListUrl = url.replace("/serverlist.txt", "/stream/serverlist.txt"); // no length
            Phone.press(-6); // "Có": fetch the list again
            Phone.waitFor("the list from the URL", () -> "May chu thu".equals(firstServer()));
            assertEquals("1 May chu thu 127.0.0.1:" + Phone.server.port(), savedList());
            Phone.press(-5); // this server answers
            Phone.waitFor("the stand-in's answer", () -> "Tài khoản dn_http không tồn tại.".equals(Phone.sheetText()));
        } finally {
            // Restores the URL and points both ports back at the live server, so later tests can
            // connect.
            NetworkManager.serverListUrl = url;
            NetworkManager.primaryPort = NetworkManager.backupPort = Phone.server.port();
        }
    }

    @Test
    public void forgotPasswordEndsAtThePaidSmsAndResetsNothing() throws Exception {
        Phone.loginAs("dn_quen", "mk");
        toLoginScreen();
        // Message 154 is the caption of the forgot-password entry.
        choose(Message.getMessage(154));
        Phone.waitFor("the name dialog", () -> UiScreen.activeSheet instanceof MessageDialog);
        for (char c : "dn_quen".toCharArray()) {
            Phone.press(c);
        }
        Phone.press(-6); // OK
        Phone.waitFor("the phone check", () -> Message.getMessage(356).equals(Phone.sheetText()));
        Phone.press(-6); // "Có" → 73 → the paid SMS, which this phone cannot send
        Phone.waitFor("the unpaid end", () -> Message.getMessage(291).equals(Phone.sheetText()));
        // The typed name is kept in DeviceInfo.lostPasswordName, and the server password stays
        // unchanged.
        assertEquals("dn_quen", DeviceInfo.lostPasswordName);
        assertEquals("mk", Phone.server.player("dn_quen").password);
    }

    @Test
    public void aboutShowsTheProgramAndItsVersion() throws Exception {
        toLoginScreen();
        choose("Hỗ trợ");
        choose("Giới thiệu");
        Phone.waitFor("the about text", () -> UiScreen.activeSheet instanceof MessageDialog2);
        // The about sheet's private lines, read through the class where the field is declared.
        String[] lines = (String[]) field(MessageDialog2.class, UiScreen.activeSheet, "lines");
        assertEquals("Giới thiệu", lines[0]);
        assertTrue(lines[1].endsWith(": goFarm"));
        assertTrue(lines[2].endsWith(": 1.0.0"));
    }

    @Test
    public void supportCallsTheNumberTheServerGives() throws Exception {
        toLoginScreen();
        // Cleared, so only URLs requested by this action count.
        requests.clear();
        choose("Hỗ trợ");
        choose("Gọi tổng đài");
        Phone.waitFor("the call", () -> requests.contains("tel:" + GameServerStub.SUPPORT_NUMBER));
    }

    @Test
    public void rulesOpenTheLegalPage() throws Exception {
        toLoginScreen();
        requests.clear();
        choose("Hỗ trợ");
        choose("Quy định");
        Phone.waitFor("the legal page", () -> requests.contains(NetworkManager.legalUrl));
    }

    @Test
    public void newVersionOpensTheServersDownloadLink() throws Exception {
        toLoginScreen();
        requests.clear();
        choose("Hỗ trợ");
        choose("Tải phiên bản mới");
        Phone.waitFor("the link dialog", () -> Message.getMessage(30).equals(Phone.sheetText()));
        Phone.press(-5); // OK
        // The download link is built from the live server's port.
        Phone.waitFor("the download", () -> requests.contains("http://127.0.0.1:" + Phone.server.port() + "/goFarm.jad"));
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        toLoginScreen();
        choose("Trợ giúp");
        Phone.waitFor("the help", () -> Message.getMessage(223).replace('\n', ' ').equals(Phone.sheetText()));
    }

    @Test
    public void exitAsksFirst() throws Exception {
        toLoginScreen();
        choose("Hỗ trợ");
        choose("Thoát");
        Phone.waitFor("the question", () -> Message.getMessage(140).equals(Phone.sheetText()));
        Command2 yes = UiScreen.activeSheet.command; // fire: "Có" would end the shared MIDlet
        assertEquals("Có", yes.label);
        // The yes command is wired to DeviceInfo.handler with id 4 but is never fired.
        assertTrue(yes.listener == DeviceInfo.handler && yes.id == 4);
        Phone.press(-7); // the right soft key says no
        Phone.waitFor("the question to close", () -> UiScreen.activeSheet == null);
    }

    @Test
    public void aRedirectReconnectsAndLogsInOnTheOtherServer() throws Exception {
        Phone.loginAs("dn_chuyen", "mk");
        UiScreen here = Display.currentScreen;
        // A second server started on port 0, so it listens on any free port.
        GameServerStub other = GameServerStub.start(0);
        try {
            // The first server redirects dn_chuyen to the other server, and redirect is expected
            // to return 1.
            assertEquals(1, LoginStand.redirect(Phone.server, "dn_chuyen", other));
            Phone.waitFor("the login there", () -> other.online().contains("dn_chuyen"));
            Phone.waitFor("its area map", () -> Display.currentScreen instanceof AreaSelectScreen && Display.currentScreen != here);
            Phone.waitFor("its stats", () -> AppConfig.player.gold == 1000L);
            // The connection's port shows that the live connection now goes to the other server.
            assertEquals(other.port(), Network.connection.port);
            assertFalse(Phone.server.online().contains("dn_chuyen"));
        } finally {
            // The player is logged out before the other server stops.
            NetworkManager.logoutIfConnected();
            SpeechBubble2.deleteStore("server_list"); // the other server's list: back to this one
            other.stop();
        }
    }

    // ---- helpers ----

    /** Back on the login screen in login mode, no sheet or menu, the name field focused. */
    static void toLoginScreen() throws Exception {
        // Phone.start prepares the phone. Logging out is needed only when another screen is
        // showing.
        Phone.start();
        if (!(Display.currentScreen instanceof LoginScreen)) {
            NetworkManager.logoutIfConnected();
        }
        Phone.waitFor("the login screen", () -> Display.currentScreen instanceof LoginScreen);
        clearSheets();
        if (Display.currentScreen.menu != null) {
            Display.currentScreen.hideMenu();
        }
        // In mode 1 the menu offers "Đăng nhập", which switches back to login mode.
        if (((Byte) field(LoginScreen.class, Display.currentScreen, "mode")) == 1) {
            choose("Đăng nhập");
        }
        // Up to four -1 presses move focus back until the first text input is focused. The cap
        // ends the loop if it never gets there.
        for (int i = 0; i < 4 && Display.currentScreen.root.findFocused(true) != firstField(); i++) {
            Phone.press(-1);
        }
    }

    static Widget firstField() {
        // Returns the first TextInput among the root's children, or null when there is none.
        Container root = Display.currentScreen.root;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChild(i) instanceof TextInput) {
                return root.getChild(i);
            }
        }
        return null;
    }

    static void clearSheets() {
        ((UiScreen) Display.currentScreen).clearSheets();
    }

    /** The right soft key on the remember-me box, where login mode offers "Đăng nhập". */
    static void logInKey() throws Exception {
        clearSheets();
        focus(ListItem.class);
        Phone.press(-7);
    }

    static void focus(Class<?> kind) throws Exception {
        // At most four forward presses, and the assertion fails the test if focus never reaches
        // the kind asked for.
        for (int i = 0; i < 4 && !kind.isInstance(Display.currentScreen.root.findFocused(true)); i++) {
            Phone.press(-2);
        }
        assertTrue(kind.isInstance(Display.currentScreen.root.findFocused(true)));
    }

    static void setRemember(boolean on) throws Exception {
        focus(ListItem.class);
        // Fire toggles the box, so it is pressed only when the state differs.
        if (((ListItem) Display.currentScreen.root.findFocused(true)).toggled != on) {
            Phone.press(-5);
        }
    }

    /** Name, password and remember-me of the login screen shown. */
    static String fields() {
        StringBuilder sb = new StringBuilder();
        Container root = Display.currentScreen.root;
        for (int i = 0; i < root.getChildCount(); i++) {
            Widget w = root.getChild(i);
            if (w instanceof TextInput && w.shown) {
                sb.append(((TextInput) w).getText()).append(' ');
            } else if (w instanceof ListItem) {
                sb.append(((ListItem) w).toggled);
            }
        }
        return sb.toString();
    }

    /** The server list (it opens after login/register), then fire on its first server. */
    static void pickServer() throws Exception {
        // The list counts as open once a sheet has a focused ListItem.
        Phone.waitFor("the server list", () -> firstServer() != null);
        Phone.press(-5);
    }

    static String firstServer() throws Exception {
        // Null when no sheet is open or the focused widget is not a ListItem. Right after the list
        // opens, the focused item is the first server.
        Widget w = UiScreen.activeSheet == null ? null : UiScreen.activeSheet.findFocused(true);
        return w instanceof ListItem ? ((ListItem) w).text : null;
    }

    /** The RMS record "server_list": count, then name host:port of the first entry. */
    static String savedList() throws Exception {
        // Reads record 1 as an int count, a UTF name, a UTF host and an int port. Only the first
        // entry is read.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(SpeechBubble2.readRecord("server_list", 1)));
        return in.readInt() + " " + in.readUTF() + " " + in.readUTF() + ":" + in.readInt();
    }

    /** Opens the Menu (left soft key) unless a menu is open, and picks the caption by keys. */
    static void choose(String caption) throws Exception {
        if (Display.currentScreen.menu == null) {
            Phone.press(-6);
            Phone.waitFor("the menu", () -> Display.currentScreen.menu != null);
        }
        // Reads the open menu's private items and finds the caption's index. The assertion fails
        // if the caption is missing, and otherwise -2 is pressed that many times before fire.
        Vector<?> items = (Vector<?>) field(SelectableListScreen.class, Display.currentScreen.menu, "items");
        int index = 0;
        while (index < items.size() && !caption.equals(((Command2) items.elementAt(index)).label)) {
            index++;
        }
        assertTrue("no " + caption + " in the menu", index < items.size());
        for (int i = 0; i < index; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    static Object field(Class<?> c, Object o, String name) throws Exception {
        // getDeclaredField on the given class, so the field may be private as long as it is
        // declared there. Pass null as o for static fields.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
