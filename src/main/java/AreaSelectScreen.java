/*
 * Shows a map of seven areas and lets the player move a highlight between them, scroll the view to
 * it, and enter the chosen one. The static selectedArea links the parts: handleKey changes it,
 * tick scrolls the background toward that area's position, clearBackground draws a labelled box
 * and pointer over it, and handleEvent's center command acts on it. Entering an area shows the
 * loading dialog and sends that area's network request, or for area 3 opens a local list. Leaving
 * takes two steps: the right command asks for confirmation, and the confirmed command saves
 * friendCache to a record store and then clears friend, message and chat state.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AreaSelectScreen
extends UiScreen
implements EventHandler {
    /**
     * Index into areaNames and areaPositions, kept within 0..6 by handleKey. It is static, so it
     * survives new instances of this screen and is set back to 0 only by the confirmed exit
     * (command 4).
     */
    private static int selectedArea = 0;
    private String[] areaNames = new String[]{LocalizedStrings.getLabel(319), LocalizedStrings.getLabel(320), LocalizedStrings.getLabel(321), LocalizedStrings.getLabel(322), LocalizedStrings.getLabel(501), LocalizedStrings.getLabel(323), LocalizedStrings.getLabel(25)};
    /**
     * One x,y pair per entry of areaNames, in the same order, in map coordinates. The pointer tip
     * is drawn at this point, and tick centers the view on it.
     */
    private int[][] areaPositions = new int[][]{{51, 173}, {155, 250}, {270, 145}, {162, 87}, {260, 50}, {160, 160}, {60, 54}};
    /**
     * Smoothed scroll offsets: tick sets each target and calls update, which moves current;
     * clearBackground draws with current.
     */
    private ScrollState scrollX = new ScrollState();
    private ScrollState scrollY = new ScrollState();

    /**
     * Right asks to leave, center enters the selected area, and left passes command 39 to
     * FriendMenu. The constructor also resets the zone type and the transition and battle flags
     * before loading stage 2.
     */
    public AreaSelectScreen() {
        super(true);
        this.name = "AREA_SELECT_SCREEN";
        FarmScene.initLayer(this);
        this.rightCommand = new Command2(1, LocalizedStrings.getLabel(15), (EventHandler)this);
        this.centerCommand = new Command2(2, LocalizedStrings.getLabel(10), (EventHandler)this);
        this.leftCommand = new Command2(39, LocalizedStrings.getLabel(24), (EventHandler)FriendMenu.instance);
        AppConfig.zoneType = 0;
        ScreenRouter.transitionPending = false;
        BattleScene.active = false;
        FarmScene.loadStage((byte)2, true);
        AppConfig.setMode(0);
    }

    public final void handleEvent(Object event) {
        // The event is an Object array whose first element is the Command2 that fired.
        Command2 command = (Command2)((Object[])event)[0];
        switch (command.id) {
            case 1: {
                // The dialog's command 4 comes back to this handler, which does the actual exit.
                AlertDialog.showConfirm(LocalizedStrings.getLabel(86), new Command2(4, LocalizedStrings.getLabel(15), this), Command2.CANCEL);
                break;
            }
            case 4: {
                selectedArea = 0;
                FriendMenu.instance.useFilter = false;
                MessageScreen.clearMessages();
                FriendMenu.resetPending();
                // Store the cached friend names before leaving.
                Hashtable cache = FriendListScreen.friendCache;
                // The byte stream is a run of pairs: an int key, then the name written as UTF. For
                // example, entry 42 → "Ann" adds 4 bytes for the int, a 2-byte length of 3, and 3
                // bytes of text. Any exception, such as a cast failure on a non-Integer key, is
                // printed and the exit still goes on.
                try {
                    if (cache != null && !cache.isEmpty()) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream = new DataOutputStream(stream);
                        Enumeration keys = cache.keys();
                        while (keys.hasMoreElements()) {
                            Integer key = (Integer)keys.nextElement();
                            String name = (String)cache.get(key);
                            dataOutputStream.writeInt(key.intValue());
                            dataOutputStream.writeUTF(name);
                        }
                        byte[] bytes = stream.toByteArray();
                        // The old store is deleted before writing, so only the latest snapshot
                        // remains. When the cache is empty nothing runs here, and the previous
                        // store is left untouched.
                        if (bytes != null && bytes.length > 0) {
                            SpeechBubble2.deleteStore("cachedFriendListRMS");
                            SpeechBubble2.writeRecord("cachedFriendListRMS", bytes);
                        }
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Must come after serialization, because the loop above reads friendCache.
                FriendListScreen.clearCaches();
                FriendRegistry.disconnect();
                ChatScreen.messages.removeAllElements();
                System.gc();
                break;
            }
            case 2: {
                // Areas 0 and 2 differ only in zone type, the sendCommand9_29 argument and the
                // setMode value. Both then enter the player's own room. Area 4 enters room -2.
                switch (selectedArea) {
                    case 0: {
                        AlertDialog.showDefault(true);
                        AppConfig.zoneType = 29;
                        PacketSender.sendCommand9_29(0);
                        AppConfig.setMode(0);
                        PacketSender.enterRoom(AppConfig.player.id);
                        break;
                    }
                    case 2: {
                        AlertDialog.showDefault(true);
                        AppConfig.zoneType = 28;
                        PacketSender.sendCommand9_29(1);
                        AppConfig.setMode(1);
                        PacketSender.enterRoom(AppConfig.player.id);
                        break;
                    }
                    case 4: {
                        AlertDialog.showDefault(true);
                        AppConfig.zoneType = 30;
                        PacketSender.enterRoom(-2);
                        break;
                    }
                    case 1: {
                        AlertDialog.showDefault(true);
                        // Packet 108 carries the bytes 1 and 91 and the int 27. A write exception
                        // is ignored, and the packet is still sent and closed.
                        Packet packet = new Packet(108);
                        try {
                            packet.getOutput().writeByte(1);
                            packet.getOutput().writeByte(91);
                            packet.getOutput().writeInt(27);
                        }
                        catch (Exception exception) {}
                        Network.connection.send(packet);
                        packet.close();
                        AppConfig.zoneType = 27;
                        FarmScene.spawnCreature();
                        break;
                    }
                    case 5: {
                        // Unlike the other branches, this one sends its packet before it shows the
                        // loading dialog.
                        Packet packet = new Packet(108);
                        try {
                            packet.getOutput().writeByte(7);
                            packet.getOutput().writeByte(1);
                        }
                        catch (Exception exception) {}
                        Network.connection.send(packet);
                        packet.close();
                        AlertDialog.showDefault(true);
                        break;
                    }
                    case 6: {
                        AlertDialog.showDefault(true);
                        SpecialArea.open();
                        break;
                    }
                    case 3: {
                        // Area 3 waits for no server reply. It builds three entries with ids 0 to
                        // 2 and kind 1, all sharing image 5 from common.dat, and FriendMenu shows
                        // them as list type 3.
                        Vector items = new Vector();
                        Image image = ResourceLoader2.loadImageFrom("/common.dat", 5);
                        ItemInfo first = new ItemInfo();
                        first.id = 0;
                        first.icon = image;
                        first.name = LocalizedStrings.getLabel(514);
                        first.kind = 1;
                        ItemInfo second = new ItemInfo();
                        second.id = 1;
                        second.icon = image;
                        second.name = LocalizedStrings.getLabel(531);
                        second.kind = 1;
                        ItemInfo third = new ItemInfo();
                        third.id = 2;
                        third.icon = image;
                        third.name = "L\u00f4i \u0111\u00e0i";
                        third.kind = 1;
                        items.addElement(first);
                        items.addElement(second);
                        items.addElement(third);
                        FriendMenu.instance.showItemList((byte)3, -1, LocalizedStrings.getLabel(322), items, true, false, null, null, null);
                    }
                }
                System.gc();
                break;
            }
        }
    }

    public final void paint() {
        // Nothing is painted until FarmScene reports that the background is ready.
        if (FarmScene.bgReady) {
            super.paint();
        }
    }

    public final void resetLayout() {
        super.resetLayout();
        FarmScene.updateLetterbox();
    }

    /**
     * The graphics are translated by the negative scroll so that areaPositions can be used as map
     * coordinates. The final translate undoes this, so later painting is not shifted.
     */
    public final void clearBackground() {
        FarmScene.drawLetterbox();
        FarmScene.setScroll(-this.scrollX.current, -this.scrollY.current);
        FarmScene.drawBgTiles();
        Display.graphics.translate(-this.scrollX.current, -this.scrollY.current);
        int i = 0;
        while (i < this.areaNames.length) {
            if (i == selectedArea) {
                // The box is the text width plus 24 px, centered on the area's x. For text 60 px
                // wide, the box is 84 px and starts at x-42. Its top sits 32 px above the point,
                // and the text starts 28 px above it.
                int boxWidth = AppContext.textFont.measureWidth(this.areaNames[i]) + 24;
                SpeechBubble.drawBox(0xFFFFFF, this.areaPositions[i][0] - (boxWidth >> 1), this.areaPositions[i][1] - 4 - 28, boxWidth, 22);
                AppContext.textFont.drawText(Display.graphics, this.areaNames[i], this.areaPositions[i][0], this.areaPositions[i][1] - 28, Graphics.HCENTER | Graphics.TOP);
                // (frameCounter>>2)%2 switches between 0 and 1 every four frames, so the pointer
                // bobs by one pixel.
                Display.graphics.drawImage(AppContext.images.pointer, this.areaPositions[i][0], this.areaPositions[i][1] + (Display.frameCounter >> 2) % 2, Graphics.HCENTER | Graphics.BOTTOM);
            }
            ++i;
        }
        Display.graphics.translate(this.scrollX.current, this.scrollY.current);
    }

    public final void tick() {
        super.tick();
        // The target puts the area at screen center, clamped to 0..letterboxX. For area 2 at x=270
        // with centerX 120, the target is 150 unless letterboxX is smaller.
        this.scrollX.target = GameUtils.clamp(this.areaPositions[selectedArea][0] - Display.centerX, 0, FarmScene.letterboxX);
        this.scrollY.target = GameUtils.clamp(this.areaPositions[selectedArea][1] - Display.centerY, 0, FarmScene.letterboxY);
        this.scrollX.update();
        this.scrollY.update();
    }

    public final boolean handleKey(int action, int keyCode) {
        if (super.handleKey(action, keyCode)) {
            return true;
        }
        // Key events with action 1 are ignored. Any other action may move the selection, yet the
        // method still returns false.
        if (action == 1) return false;
        switch (keyCode) {
            // Steps backward. Going below 0 wraps to 6, the last index of the seven areas.
            case -4: 
            case -1: {
                if (--selectedArea < 0) {
                    selectedArea = 6;
                }
                break;
            }
            case -3: 
            case -2: {
                // Steps forward. The modulo wraps index 6 back to 0.
                selectedArea = ++selectedArea % this.areaNames.length;
            }
        }
        return false;
    }
}
