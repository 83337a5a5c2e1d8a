/*
 * Drives the logged-in game through its account jobs end to end: answering server questions,
 * toggling chat, clearing record stores, changing the password, fetching a new version, logging
 * out, exiting, and the SMS registration and payment paths. Each test logs in through Phone
 * against the shared GameServerStub and presses keys or calls screen handlers. It then polls both
 * the client's static state and the server's player records with Phone.waitFor. The helpers read
 * private fields by reflection, wait for the sheet whose text is expected, and swap the
 * MicroEmulator host for a proxy so destroy and SMS calls can be observed without ending the
 * shared MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

/** Issue 19: the jobs of the settings, the account and the payment paths, end to end. */
public class AccountJobsTest {
    /** What the phone was asked to open (platformRequest), as MicroEmulator reports it. */
    static final List<String> opened = Collections.synchronizedList(new ArrayList<String>());

    static {
        // Every message the emulator's UI reports is collected, whatever its level, and asked()
        // searches this list for the notice that platformRequest produces. The listener is added
        // once when the class loads, so entries pile up across all tests in the class.
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> opened.add(text));
    }

    /**
     * The same question for setting id 7001 is pushed twice. The first is answered with the
     * sheet's left command (Đồng ý, fired by -5) and must store true in the server's settings map,
     * then show the acknowledgement. The second is answered with the right command (Không, -7) and
     * must store false, so both answers are proven to reach the server, not just the screen.
     */
    @Test
    public void theServerKeepsTheSettingsAnsweredOnOrOff() throws Exception {
        Phone.loginAs("acc_flags", "pw");
        GameServerStub.Player me = Phone.server.player("acc_flags");
        SocialStand.of(Phone.server).pushQuestion("acc_flags", 7001, "Cho bạn bè vào nhà?", false);
        waitForSheet("Cho bạn bè vào nhà?");
        assertEquals("Đồng ý", UiScreen.activeSheet.command.label);
        Phone.press(-5);
        Phone.waitFor("the flag on", () -> Boolean.TRUE.equals(me.settings.get(7001)));
        // The flag is checked on the server first and the client's acknowledgement second; both
        // must be seen before the question is pushed again.
        waitForSheet("Bạn đã đồng ý.");
        SocialStand.of(Phone.server).pushQuestion("acc_flags", 7001, "Cho bạn bè vào nhà?", false);
        waitForSheet("Cho bạn bè vào nhà?");
        assertEquals("Không", UiScreen.activeSheet.rightCommand.label);
        Phone.press(-7);
        Phone.waitFor("the flag off", () -> Boolean.FALSE.equals(me.settings.get(7001)));
    }

    /**
     * Chat starts enabled. Choosing the toggle from the settings menu shows the label 237 sheet,
     * and firing it must clear AppConfig.chatEnabled and close the sheet. The second pass shows
     * label 238 and turns chat back on, so the test leaves chat enabled for the tests after it.
     */
    @Test
    public void receivingChatIsSwitchedOffAndOnHere() throws Exception {
        Phone.loginAs("acc_chat", "pw");
        AppConfig.chatEnabled = true;
        settings();
        Phone.choose("Bật/tắt chat");
        waitForSheet(LocalizedStrings.getLabel(237));
        Phone.press(-5);
        Phone.waitFor("chat off", () -> !AppConfig.chatEnabled && UiScreen.activeSheet == null);
        // The toast is pushed after the chat line, so once the toast is shown the client has
        // already handled the line; only then is the message count compared with this one.
        int lines = ChatScreen.messages.size();
        SocialStand.of(Phone.server).pushChat("hangxom", "khong hien");
        SocialStand.of(Phone.server).pushToast("acc_chat", "sau dong chat");
        Phone.waitFor("the toast after the line", () -> UiScreen.toast != null && "sau dong chat".equals(UiScreen.toast.text));
        assertEquals(lines, ChatScreen.messages.size()); // a line that arrives is not shown
        settings();
        Phone.choose("Bật/tắt chat");
        waitForSheet(LocalizedStrings.getLabel(238));
        Phone.press(-5);
        Phone.waitFor("chat on", () -> AppConfig.chatEnabled && UiScreen.activeSheet == null);
    }

    /**
     * A record store named after the account is written so there is something to delete. After the
     * clear-data job, the only stores allowed to remain are nick and pass, and record 1 of nick
     * must hold the same bytes as before.
     */
    @Test
    public void clearingTheDataKeepsOnlyTheSavedLogin() throws Exception {
        Phone.loginAs("acc_rms", "pw");
        SpeechBubble2.writeRecord("acc_rms.test", new byte[]{1});
        byte[] nick = SpeechBubble2.readRecord("nick", 1);
        settings();
        Phone.choose("Xóa dữ liệu");
        waitForSheet(LocalizedStrings.getLabel(239));
        String[] left = RecordStore.listRecordStores();
        // RecordStore.listRecordStores returns null when no store exists, which the loop treats as
        // nothing left.
        for (int i = 0; left != null && i < left.length; i++) {
            assertTrue(left[i], left[i].equals("nick") || left[i].equals("pass"));
        }
        assertTrue(java.util.Arrays.equals(nick, SpeechBubble2.readRecord("nick", 1)));
    }

    /**
     * The form's three fields are the current password, the new one and the new one again. The
     * first submission has mismatched new fields and must be refused on the phone with the
     * server's password unchanged; the second must change it. After that, logging in with the old
     * password gets the wrong-password sheet and logging in with the new one succeeds.
     */
    @Test
    public void aChangedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
        Phone.loginAs("acc_pass", "cu123");
        settings();
        Phone.choose("Đổi m.khẩu");
        fillForm("cu123", "moi456", "moi45");
        Phone.press(-6); // "OK": the retyped password differs, refused here
        waitForSheet(LocalizedStrings.getLabel(233));
        assertEquals("cu123", Phone.server.player("acc_pass").password);
        // The refusal sheet is closed by hand so the form under it takes the second set of texts.
        UiScreen.activeSheet.close();
        fillForm("cu123", "moi456", "moi456");
        Phone.press(-6);
        waitForSheet("Đổi mật khẩu thành công. Lần đăng nhập sau hãy dùng mật khẩu mới.");
        assertEquals("moi456", Phone.server.player("acc_pass").password);

        NetworkManager.logoutIfConnected();
        Phone.waitFor("the login screen", () -> Display.currentScreen instanceof LoginScreen);
        Phone.fill("acc_pass", "cu123");
        // On the login screen command 2 submits the login, after which a server is picked.
        Phone.command(2);
        Phone.pickServer();
        waitForSheet("Sai mật khẩu.");
        Phone.loginAs("acc_pass", "moi456");
    }

    /**
     * Firing the message 30 sheet must make the phone request goFarm.jad on the local server's
     * port. The check reads the emulator's report of that platformRequest rather than anything on
     * screen.
     */
    @Test
    public void theNewVersionOpensTheLinkTheServerSends() throws Exception {
        Phone.loginAs("acc_new", "pw");
        settings();
        Phone.choose("Tải phiên bản mới");
        waitForSheet(Message.getMessage(30));
        Phone.press(-5);
        String url = "http://127.0.0.1:" + Phone.server.port() + "/goFarm.jad";
        Phone.waitFor("the phone asked to open " + url, () -> asked(url));
    }

    /**
     * The right soft key on the logged-in screen asks for confirmation (label 86). Confirming must
     * return to LoginScreen and also remove the account from the server's online set, which
     * happens asynchronously, hence the poll.
     */
    @Test
    public void loggingOutGoesBackToTheLoginScreen() throws Exception {
        Phone.loginAs("acc_out", "pw");
        assertTrue(Phone.server.online().contains("acc_out"));
        Phone.press(-7);
        waitForSheet(LocalizedStrings.getLabel(86));
        Phone.press(-5);
        Phone.waitFor("the login screen", () -> Display.currentScreen instanceof LoginScreen);
        Phone.waitFor("the stand-in to see acc_out go", () -> !Phone.server.online().contains("acc_out"));
    }

    /**
     * A refused login keeps the client's socket, which is captured here together with the server's
     * session count. The exit path then goes through the login screen's commands to the message
     * 140 confirmation. Firing it runs goFarm.destroyApp under a proxy host that records
     * notifyDestroyed instead of acting on it. The test then checks that destroy was requested,
     * that the socket reports itself closed, and that the server lost one session.
     */
    @Test
    public void exitClosesTheConnection() throws Exception {
        Phone.loginAs("acc_exit", "pw");
        NetworkManager.logoutIfConnected();
        Phone.waitFor("the login screen", () -> Display.currentScreen instanceof LoginScreen);
        Phone.fill("acc_exit", "sai");
        Phone.command(2);
        Phone.pickServer();
        waitForSheet("Sai mật khẩu."); // a refused login leaves the socket open
        SocketClient socket = Network.connection;
        // Counted while the refused login still holds its socket, so exactly one session should
        // disappear after exit.
        int open = sessions();
        UiScreen.activeSheet.close();
        Phone.command(3);
        Phone.choose(Message.getMessage(205));
        Phone.choose(LocalizedStrings.getLabel(15));
        waitForSheet(Message.getMessage(140));

        // goFarm.destroyApp ends the MIDlet through notifyDestroyed: the host below records it
        // instead, so the shared MIDlet stays usable for the other tests.
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        // The current host, thread context, canvas and reminder flag are saved before firing so
        // the finally block can put each one back, even if the press throws.
        MIDletContext context = MIDletBridge.getMIDletContext();
        List<String> told = new ArrayList<String>();
        MIDletBridge.setMicroEmulator(host(host, told, false));
        MIDletBridge.setThreadMIDletContext(new MIDletContext()); // notifyDestroyed ends this one
        Display app = Display.app;
        boolean reminders = ScheduledEvent.running;
        try {
            Phone.press(-5);
        } finally {
            MIDletBridge.setMicroEmulator(host);
            MIDletBridge.setThreadMIDletContext(context);
            restore(app, reminders);
        }
        assertTrue(told.toString(), told.contains("notifyDestroyed"));
        assertFalse(socket.connected);
        Phone.waitFor("the stand-in to see the socket close", () -> sessions() == open - 1);
    }

    /**
     * With SMS registration switched on in AccountStand, registering shows the SMS dialog. The
     * first round sends in the background, which this phone cannot do, and must end on message 46;
     * the second round declines. Neither round may leave an account named acc_smsdk on the server.
     * The finally block turns the mode off and puts the login screen back in login mode for the
     * tests that follow.
     */
    @Test
    public void theSmsRegistrationDialogEndsUnpaid() throws Exception {
        AccountStand stand = AccountStand.of(Phone.start());
        stand.smsRegistration = true;
        try {
            smsRegistration("acc_smsdk");
            Phone.press(-5); // "Gửi": the SMS in the background, which this phone cannot send
            waitForSheet(Message.getMessage(46));
            // smsRegistration zeroes the register throttle, so the same name can be registered
            // again at once.
            smsRegistration("acc_smsdk");
            Phone.press(-7); // "Không"
            Phone.waitFor("the dialog closed", () -> UiScreen.activeSheet == null);
            assertNull(Phone.server.player("acc_smsdk"));
        } finally {
            stand.smsRegistration = false;
            loginMode();
        }
    }

    /**
     * The dialog's left command must open the device's SMS editor with body GF DK, which the
     * emulator reports. Under a host that throws ConnectionNotFoundException for sms: requests,
     * the game shows its own SmsComposeForm instead. Sending from that form must show an Alert
     * with caption 13, and cancelling must return the display to the game canvas with no native
     * screen flagged. Neither path may create the account.
     */
    @Test
    public void theSmsOfPacket72GoesToTheEditorOrItsFormAndIsNotSent() throws Exception {
        AccountStand stand = AccountStand.of(Phone.start());
        stand.smsRegistration = true;
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        try {
            smsRegistration("acc_sms72");
            Phone.press(-6); // "Nhắn tin": 72 {1} asks the server for the text, 72 {1, text} opens the editor
            Phone.waitFor("the SMS editor", () -> asked("sms:?body=GF DK"));

            // a phone that cannot open the editor gets the game's own SMS form
            MIDletBridge.setMicroEmulator(host(host, new ArrayList<String>(), true));
            smsRegistration("acc_sms72");
            Phone.press(-6);
            // The form and alert are LCDUI screens set on the MIDlet's own Display, which the
            // sheet helpers do not see, so this Display is polled directly.
            javax.microedition.lcdui.Display lcdui = javax.microedition.lcdui.Display.getDisplay(Display.app.midlet);
            Phone.waitFor("the SMS form", () -> lcdui.getCurrent() instanceof SmsComposeForm);
            SmsComposeForm form = (SmsComposeForm) lcdui.getCurrent();
            ((javax.microedition.lcdui.TextField) form.get(0)).setString("0000");
            form.commandAction((Command) Phone.field(form, "sendCommand"), form);
            Phone.waitFor("the failure", () -> lcdui.getCurrent() instanceof Alert
                    && Captions.get(13).equals(((Alert) lcdui.getCurrent()).getString()));
            form.commandAction((Command) Phone.field(form, "cancelCommand"), form);
            Phone.waitFor("the game back", () -> lcdui.getCurrent() == Display.app && !Display.nativeScreenShown);
            assertNull(Phone.server.player("acc_sms72"));
        } finally {
            MIDletBridge.setMicroEmulator(host);
            stand.smsRegistration = false;
            loginMode();
        }
    }

    /**
     * Area 6 opens the provider list titled label 209. Firing the focused entry must end on the
     * label 211 sheet, with the player's gold on the server unchanged.
     */
    @Test
    public void theBanksTopUpSmsIsNotSentAndGrantsNothing() throws Exception {
        Phone.loginAs("acc_bank", "pw");
        long gold = Phone.server.player("acc_bank").gold;
        Phone.area(6);
        Phone.waitFor("the top-up choices", () -> Display.currentScreen instanceof ProviderListScreen);
        assertEquals(LocalizedStrings.getLabel(209), Display.currentScreen.title);
        Phone.press(-5);
        waitForSheet(LocalizedStrings.getLabel(211));
        assertEquals(gold, Phone.server.player("acc_bank").gold);
    }

    /**
     * The server pushes a background SMS request carrying a success text, followed by a plain
     * notice. Once the notice shows, the request has been taken. The test then waits until no
     * thread has HttpRequest on its stack and checks that the success text never appeared and the
     * gold did not change.
     */
    @Test
    public void theBackgroundSmsOfPacket74EndsOnItsErrorHandler() throws Exception {
        Phone.loginAs("acc_sms74", "pw");
        long gold = Phone.server.player("acc_sms74").gold;
        AccountStand.of(Phone.server).pushSms("acc_sms74", "GF MUA 100", "0000", "Bạn đã mua 100 thóc.");
        // a notice after it shows once the client has taken the SMS request (one reader, in order)
        SocialStand.of(Phone.server).pushText("acc_sms74", "Tin sau");
        waitForSheet("Tin sau");
        Phone.waitFor("the SMS thread to end", () -> !sending());
        assertFalse(sheetTexts(), sheetTexts().contains("Bạn đã mua 100 thóc."));
        assertEquals(gold, Phone.server.player("acc_sms74").gold);
    }

    // ---- helpers ----

    /** Whether the phone was asked to open exactly this URL (MicroEmulator reports it so). */
    static boolean asked(String url) {
        // Compares the whole notice text, so a requested URL that only starts with the given one
        // does not count.
        return opened.contains("MIDlet requests that the device handle the following URL: " + url);
    }

    static UiScreen screen() {
        return Display.currentScreen;
    }

    /**
     * Wraps the poll so a timeout names the expected text and lists every open sheet's text beside
     * the original failure message.
     */
    static void waitForSheet(String text) throws Exception {
        try {
            Phone.waitFor("the sheet", () -> Phone.sheetText().equals(text));
        } catch (AssertionError e) {
            throw new AssertionError("no sheet \"" + text + "\" in " + sheetTexts() + " (" + e.getMessage() + ")");
        }
    }

    /** The texts of the open sheets, the active one last. */
    static String sheetTexts() throws Exception {
        // UiScreen keeps its sheets in a private static Vector, read here by reflection. An
        // OptionPanel contributes its lines joined by spaces and any other sheet its toString.
        // Each entry ends with " | ", so an empty or missing stack gives an empty string.
        StringBuilder all = new StringBuilder();
        Field f = UiScreen.class.getDeclaredField("sheets");
        f.setAccessible(true);
        Vector<?> sheets = (Vector<?>) f.get(null);
        for (int i = 0; sheets != null && i < sheets.size(); i++) {
            Object sheet = sheets.elementAt(i);
            all.append(sheet instanceof OptionPanel ? String.join(" ", (String[]) Phone.field(sheet, "lines")) : sheet).append(" | ");
        }
        return all.toString();
    }

    /** "Chức năng..": the settings menu that the farm's, the places' and the house's menus open (FriendMenu 38). */
    static void settings() throws Exception {
        // Builds the menu command with id 38 and label 310, owned by FriendMenu.instance, and
        // invokes it with itself as the first argument. The settings menu is ready once the
        // current screen has one.
        Command2 functions = new Command2(38, LocalizedStrings.getLabel(310), FriendMenu.instance);
        functions.invoke(new Object[]{functions, null});
        Phone.waitFor("the settings menu", () -> screen().menu != null);
    }

    /** Types the texts into the fields of the form (MessageDialog) on top. */
    static void fillForm(String... texts) throws Exception {
        // Each text goes to the input at the same index, so the texts must not outnumber the
        // form's inputs.
        Phone.waitFor("the form", () -> UiScreen.activeSheet instanceof MessageDialog);
        for (int i = 0; i < texts.length; i++) {
            ((MessageDialog) UiScreen.activeSheet).optionInputs[i].setText(texts[i]);
        }
    }

    /** Registers name on the login screen; the stand-in in SMS-registration mode answers with the SMS dialog. */
    static void smsRegistration(String name) throws Exception {
        // Logs out first when another screen is shown, then clears leftover sheets. A hidden
        // repeat-password field means login mode, so command 1 switches to registration; after the
        // name and the password twice are filled in, command 1 sends.
        if (!(Display.currentScreen instanceof LoginScreen)) {
            NetworkManager.logoutIfConnected();
            Phone.waitFor("the login screen", () -> Display.currentScreen instanceof LoginScreen);
        }
        ((UiScreen) Display.currentScreen).clearSheets();
        if (!((TextInput) Phone.field(Display.currentScreen, "repeatPassField")).shown) {
            Phone.command(1);
        }
        Phone.fill(name, "pw", "pw");
        ((LoginScreen) Display.currentScreen).lastRegisterTime = 0; // the screen sends one registration per 2 s
        Phone.command(1);
        Phone.pickServer();
        waitForSheet("Để hoàn tất đăng ký tài khoản " + name + ", hãy gửi tin nhắn GF DK " + name + " tới 0000.");
    }

    /** Leaves the login screen as Phone.loginAs expects it: login mode, no sheet, no registration just sent. */
    static void loginMode() throws Exception {
        // Waits for the login screen with no native screen shown, since an SMS form or alert may
        // still be up after the SMS tests.
        Phone.waitFor("the game back", () -> Display.currentScreen instanceof LoginScreen && !Display.nativeScreenShown);
        ((UiScreen) Display.currentScreen).clearSheets();
        // A shown repeat field means registration mode, which command 2 turns back into login
        // mode.
        if (((TextInput) Phone.field(Display.currentScreen, "repeatPassField")).shown) {
            Phone.command(2);
        }
        ((LoginScreen) Display.currentScreen).lastRegisterTime = 0;
    }

    /**
     * Reads under the server's lock, the same lock the tests take when they change the stub, so
     * the size is not read mid-change.
     */
    static int sessions() {
        synchronized (Phone.server) {
            return Phone.server.sessions.size();
        }
    }

    /** Whether a background SMS (HttpRequest) is being sent. */
    static boolean sending() {
        // Scans every live thread's stack for a frame of class HttpRequest. The answer is a
        // snapshot and can change right after it is taken.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("HttpRequest")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The emulator host with notifyDestroyed and destroyMIDletContext only recorded, and, when
     * noSms, a phone that cannot open an "sms:" request.
     */
    static MicroEmulator host(MicroEmulator real, List<String> told, boolean noSms) {
        // A dynamic proxy over the MicroEmulator interface. notifyDestroyed and
        // destroyMIDletContext are only recorded and return null; when noSms is set, sms: platform
        // requests throw ConnectionNotFoundException; every other call goes to the real host.
        // Exceptions from the real method are unwrapped from InvocationTargetException, so callers
        // see the original type.
        return (MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(), new Class<?>[]{MicroEmulator.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("notifyDestroyed") || name.equals("destroyMIDletContext")) {
                        told.add(name);
                        return null;
                    }
                    if (noSms && name.equals("platformRequest") && ((String) args[0]).startsWith("sms:")) {
                        throw new javax.microedition.io.ConnectionNotFoundException("no SMS editor");
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /** Undoes what goFarm.destroyApp did to the shared MIDlet: the canvas, its loop, the reminders. */
    static void restore(Display app, boolean reminders) throws Exception {
        // The canvas reference, the reminder flag and MIDlet's private destroyed flag are
        // restored, and the canvas loop is told to run again. If the frame counter has not moved
        // after 300 ms, the loop is taken as stopped and app.start() begins it anew.
        Display.app = app;
        ScheduledEvent.running = reminders;
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        destroyed.setBoolean(app.midlet, false);
        int frames = Display.frameCounter;
        Display.running = true;
        Thread.sleep(300);
        if (Display.frameCounter == frames) {
            app.start();
        }
    }
}
