import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

/**
 * Test helper: the real goFarm MIDlet running in MicroEmulator (org.microemu.app.Headless, in this
 * JVM, with the system class loader so tests see its classes) against one stand-in game server on a
 * free port. The emulator holds one MIDlet per JVM, so every test shares them; start() is idempotent.
 */
public final class Phone {
    public static GameServerStub server;

    private Phone() {
    }

    /** Starts the stand-in and the MIDlet (once), and waits for the login screen. */
    public static synchronized GameServerStub start() throws Exception {
        if (server == null) {
            server = GameServerStub.start(0);
            String settings = read("/goFarm.jad").replace("19123", String.valueOf(server.port()));
            File jad = File.createTempFile("goFarm", ".jad");
            jad.deleteOnExit();
            OutputStream out = new FileOutputStream(jad);
            out.write(settings.getBytes("UTF-8"));
            out.close();
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "goFarm",
                    "--propertiesjad", jad.getPath()});
            waitFor("the login screen", () -> Display.currentScreen instanceof LoginScreen);
        }
        return server;
    }

    /** Polls the condition every 50 ms until it holds, or fails after 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000L;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen: "
                        + (Display.currentScreen == null ? null : Display.currentScreen.name) + ")");
            }
            Thread.sleep(50L);
        }
    }

    /** Presses and releases a key on the canvas, as the phone's keypad does. */
    public static void press(int keyCode) {
        Display.app.keyPressed(keyCode);
        Display.app.keyReleased(keyCode);
    }

    /** Fires command id of the current screen into the screen's own handler, as its soft keys do. */
    public static void command(int id) {
        Command2 command = new Command2(id, "", Display.currentScreen);
        command.invoke(new Object[]{command, null});
    }

    /**
     * Logs in as name through the login screen, registering the account there first when the
     * stand-in has none, and waits for the area map (past the new-player greeting of a first login).
     */
    public static void loginAs(String name, String password) throws Exception {
        LoginJobsTest.toLoginScreen();
        boolean firstLogin = server.player(name) == null;
        if (firstLogin) {
            command(1);
            fill(name, password, password);
            command(1);
            pickServer();
            waitFor("the account " + name, () -> server.player(name) != null);
            waitFor("the registration notice", () -> UiScreen.activeSheet != null);
            ((UiScreen) Display.currentScreen).clearSheets();
            command(2);
        }
        fill(name, password, null);
        command(2);
        pickServer();
        waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
        if (firstLogin) {
            waitFor("the new-player greeting", () -> UiScreen.activeSheet instanceof OptionPanel
                    && ((OptionPanel) UiScreen.activeSheet).style == 0);
            press(-5);
            waitFor("the greeting to close", () -> UiScreen.activeSheet == null);
        }
    }

    /** Types the texts into the login screen's shown fields, top to bottom. */
    static void fill(String... texts) {
        Container root = Display.currentScreen.root;
        int field = 0;
        for (int i = 0; i < root.getChildCount() && field < texts.length; i++) {
            Widget child = root.getChild(i);
            if (child instanceof TextInput && child.shown && texts[field] != null) {
                ((TextInput) child).setText(texts[field++]);
            }
        }
    }

    /** Waits for the server list that login and register open, and picks its first server. */
    static void pickServer() throws Exception {
        waitFor("the server list", () -> UiScreen.activeSheet != null);
        command(16);
    }

    /** Moves the area map's marker to the area and picks it with fire. */
    static void area(int index) throws Exception {
        waitFor("the area map", () -> Display.currentScreen instanceof AreaSelectScreen);
        java.lang.reflect.Field selected = AreaSelectScreen.class.getDeclaredField("selectedArea");
        selected.setAccessible(true);
        for (int i = 0; i < 8 && selected.getInt(null) != index; i++) {
            press(-2);
        }
        press(-5);
    }

    /** Opens the screen's "Menu" (left soft key) and fires the item with that caption. */
    static void menu(String caption) throws Exception {
        press(-6);
        choose(caption);
    }

    /** Moves down the open soft-key menu to the caption and fires it. */
    static void choose(String caption) throws Exception {
        waitFor("the menu", () -> Display.currentScreen.menu != null);
        java.util.Vector<?> items = (java.util.Vector<?>) field(Display.currentScreen.menu, "items");
        int index = 0;
        while (index < items.size() && !caption.equals(((Command2) items.elementAt(index)).label)) {
            index++;
        }
        org.junit.Assert.assertTrue(caption + " in the menu", index < items.size());
        for (int i = 0; i < index; i++) {
            press(-2);
        }
        press(-5);
    }

    /**
     * Puts the player by the target, at the first spot beside it where the scene's reach takes it
     * before any other sprite (again while the characters around move), until the scene offers it.
     */
    static void standBy(Sprite target) throws Exception {
        waitFor("to stand by " + target, () -> {
            for (int[] d : new int[][] {{2, -3}, {0, 2}, {-25, -3}, {29, -3}}) {
                if (reached(target.x + d[0], target.y + d[1]) == target) {
                    Creature.localPlayer.x = target.x + d[0];
                    Creature.localPlayer.y = target.y + d[1];
                    return FarmScene.hoverTarget == target;
                }
            }
            return false;
        });
    }

    /**
     * Moves the player to the next of the spots while something is in reach, until fire would
     * open the own character's menu.
     */
    static void standClear(int[]... spots) throws Exception {
        int[] next = {0, Display.frameCounter - 2}; // the next spot, the frame of the last move
        waitFor("a spot with nothing in reach", () -> {
            if (Display.frameCounter < next[1] + 2) {
                return false; // the scene has not yet looked at the last spot
            }
            if (next[0] == 0 || FarmScene.hoverTarget != null) {
                int[] spot = spots[next[0]++ % spots.length];
                Creature.localPlayer.x = spot[0];
                Creature.localPlayer.y = spot[1];
                next[1] = Display.frameCounter;
                return false;
            }
            return ((UiScreen) Display.currentScreen).centerCommand == BattleHud.optionsItem;
        });
    }

    /** The sprite that FarmScene.updateSprites would take as in reach of a player at x, y. */
    private static Sprite reached(int x, int y) {
        Creature p = Creature.localPlayer;
        for (java.util.Vector<?> list : new java.util.Vector<?>[] {FarmScene.sprites, FarmScene.animals}) {
            Object[] all = list == null ? new Object[0] : list.toArray();
            for (int i = all.length; --i >= 0;) {
                Sprite sp = (Sprite) all[i];
                if (sp != p && (sp.containsPoint(x, y) || sp.containsPoint(x - p.halfWidth, y) || sp.containsPoint(x + p.halfWidth, y)
                        || sp.containsPoint(x, y - p.halfHeight) || sp.containsPoint(x, y + p.halfHeight))) {
                    return sp;
                }
            }
        }
        return null;
    }

    /** Fire opens the phone's editor on the field; its OK hands the text back to the game. */
    static void editorOk(TextInput field, String text) throws Exception {
        press(-5);
        javax.microedition.lcdui.Display lcdui = javax.microedition.lcdui.Display.getDisplay(Display.app.midlet);
        waitFor("the phone's editor", () -> lcdui.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) lcdui.getCurrent();
        box.setString(text);
        new TextBoxListener(field, box).commandAction(new Command(Captions.get(6), Command.OK, 0), box);
    }

    /** The text of the active sheet when it is an OptionPanel, its lines joined by spaces; else "". */
    static String sheetText() throws Exception {
        AlertDialog sheet = UiScreen.activeSheet;
        return sheet instanceof OptionPanel ? String.join(" ", (String[]) field(sheet, "lines")) : "";
    }

    /** The value of the object's field, declared in its class or a superclass. */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static String read(String resource) throws Exception {
        InputStream in = Phone.class.getResourceAsStream(resource);
        byte[] data = new byte[in.available()];
        int n = in.read(data);
        in.close();
        return new String(data, 0, n, "UTF-8");
    }
}
