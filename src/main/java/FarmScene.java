/*
 * Holds the shared state of the farm scene in static fields and draws it. loadStage picks one of
 * two backdrops by map id: a fixed 3x3 grid of background images, or a scrolling map of 64-pixel
 * tiles. loadTheme names themed tiles and decorations; any image missing from the SpeechBubble2
 * cache is requested by name, and onImageLoaded matches the returned bytes back to a tile or item.
 * Each frame, updateSprites advances the sprites and animals, picks the hover target the local
 * player overlaps, and expires timed interaction effects. The draw methods then paint backdrop,
 * items and depth-sorted sprites under the scroll translation.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScene
{
    /**
     * Rows of indexes into mapTiles; drawMap reads the first six rows, from column startCol
     * onward.
     */
    private static byte[][] tileMap;

    /**
     * Logical map width: loadStage sets 320 for grid stages and stage 35, and 384 for the other
     * tile-map stages.
     */
    public static int mapWidth = 320;

    /**
     * Tile-map size in pixels, from tileMap: (columns - 1) * 64 wide and rows * 64 high.
     */
    public static int mapPixelWidth;

    public static int mapPixelHeight;

    /**
     * Last column index of tileMap; drawMap shrinks its column count so startCol + colCount never
     * exceeds it.
     */
    private static int maxTileColumn;

    /**
     * Names handled without a network request. Entries 1 to 3 map to the built-in house, sign and
     * tree images in loadTheme; a themePath equal to any entry skips tile requests.
     */
    private static String[] specialImageNames = {
            "data,gofarm,bg,default",
            "data,gofarm,bg,default,1house.png",
            "data,gofarm,bg,default,farmsign.png",
            "data,gofarm,bg,default,tree_coconut.png"};

    /**
     * Top-left pixel of each of the nine background images, indexed row * 3 + col, as drawBgTiles
     * reads them.
     */
    private static short[][] tileOffsets = {
            {
            0, 0},
            {
            107, 0},
            {
            213, 0},
            {
            0, 107},
            {
            107, 107},
            {
            213, 107},
            {
            0, 213},
            {
            107, 213},
            {
            213, 213}};

    /**
     * Prefix for themed tile names, built as "<themePath>,<n>.png" by loadTheme and onImageLoaded.
     */
    private static String themePath;

    private static Image[] bgTiles = new Image[9];

    /**
     * Tile images indexed by tileMap values; stages 32 and 35 replace this with a 12-slot array,
     * while the other tile-map stages fill slots 0 to 10.
     */
    private static Image[] mapTiles = new Image[11];

    /**
     * Decorations drawn by drawItems; loadStage empties this, and loadTheme replaces it with the
     * caller's vector itself.
     */
    private static Vector sceneItems = new Vector();

    /**
     * Mixed sprite list: spriteType 1 entries are cast to Creature, 2 to GameItem and 4 to
     * FarmAnimal, and drawSprites skips type 0.
     */
    public static Vector sprites = new Vector();

    /**
     * Stays null until addAnimal first runs; while null, drawSprites paints the sprite list alone.
     */
    public static Vector animals;

    public static BarnScreen barn;

    public static byte stage;

    public static int scrollX;
    public static int scrollY;

    /**
     * On stage 29 only, isBlocked treats any point inside either of these two sprites as blocked.
     */
    private static Sprite blockerA = new Sprite((byte)0, 0, 0, -110, 45, 220, 110, null);
    private static Sprite blockerB = new Sprite((byte)0, 0, 0, 210, 45, 220, 110, null);

    public static Creature selectedCreature;

    public static FarmAnimal selectedAnimal;
    public static GameItem selectedButton;

    /**
     * Rewritten each frame by updateSprites (outside battle) with the sprite the player overlaps;
     * updateSelection draws labels for it and for focusTarget.
     */
    public static Sprite hoverTarget;
    public static Sprite focusTarget;

    /**
     * Cleared while the local player is part of a pending interaction, which hides the hover
     * label; resetInputState sets it again.
     */
    public static boolean interactive = true;

    /**
     * A button temporarily swapped in for the button of the same type, which is kept in
     * pinnedButtonPrevious so clearPinnedButton can put it back.
     */
    private static GameItem pinnedButton;
    private static GameItem pinnedButtonPrevious;

    /**
     * CellInfo entries from startInteraction; updateSprites expires them by phase and age, and
     * drawSprites draws phase-1 icons.
     */
    private static Vector pendingEffects = new Vector();

    /**
     * Gate drawBgTiles and drawMap; loadStage clears both first and sets one only after its images
     * are loaded.
     */
    public static boolean bgReady = false;
    public static boolean mapReady = false;

    public static int letterboxX;
    public static int letterboxY;

    private static int markerX;
    private static int markerY;

    /**
     * Set by startMarker; updateSprites hides the marker once 30 seconds have passed since then.
     */
    private static long lastPulseTime;

    public static boolean markerVisible;

    /**
     * Serialises loadStage and clearMapTiles; clearMapTiles re-enters it from inside loadStage,
     * which Java monitors allow.
     */
    private static Object bgLock = new Object();

    /**
     * Places the three-image marker at the local player's x and 5 pixels above its y, passed
     * through GameUtils.clamp with bounds 100 and 225, and starts the 30-second visibility window.
     */
    public static void startMarker(byte b) {
        markerVisible = true;
        lastPulseTime = System.currentTimeMillis();
        markerX = Creature.localPlayer.x;
        markerY = GameUtils.clamp(Creature.localPlayer.y - 5, 100, 225);
    }

    /**
     * Queues a timed interaction between two creatures. Phase 1 pauses both and shows a status
     * icon at (x, y) until updateSprites releases them after 3000 ms. Phase 2 turns left toward
     * right and plays action 4 (right does the same when mode is 1), and its end actions follow
     * after 2000 ms. updateSprites expires only phases 1 and 2.
     */
    public static void startInteraction(int phase, int x, int y, Creature left, Creature right, byte mode) {
        CellInfo effect = new CellInfo();
        effect.phase = phase;
        effect.timestamp = System.currentTimeMillis();
        effect.left = left;
        effect.right = right;
        effect.mode = mode;
        // Input stays off until resetInputState runs for this effect, so the local player can't
        // act mid-interaction.
        if (effect.left.isLocal || effect.right.isLocal) {
            interactive = false;
            BattleHud.inputEnabled = false;
        }
        switch (phase) {
            case 1:
                effect.x = x;
                effect.y = y;
                left.setPaused(true);
                right.setPaused(true);
                break;
            case 2:
                left.setFacing(right.x);
                left.setAction(4, false);
                if (mode == 1) {
                    right.setFacing(left.x);
                    right.setAction(4, false);
                }
                break;
            default:
                break;
        }
        pendingEffects.addElement(effect);
    }

    /**
     * Loads the backdrop for a map id under bgLock. Ids 1, 2, 27 and 29 fill the 3x3 grid from
     * numbered /bg.dat entries; ids 28 and 30 to 35 load tile images and a tile map. Any other id
     * loads nothing and leaves both ready flags false, so neither backdrop painter draws.
     */
    public static void loadStage(byte mapId, boolean async) {
        synchronized (bgLock) {
            bgReady = false;
            mapReady = false;
            stage = mapId;
            sceneItems.removeAllElements();
            switch (mapId) {
                case 1:
                case 29:
                    // Grid stages drop the tile images and clear mapReady, so drawMap draws
                    // nothing while the grid is shown.
                    clearMapTiles();
                    for (int i = 22; i <= 30; i++) {
                        // Entries 22 to 30 fill grid slots 0 to 8, the slot being i - 22.
                        bgTiles[(i - 22)] = ResourceLoader2.loadImageFrom("/bg.dat", i);
                    }
                    mapWidth = 320;
                    bgReady = true;
                    break;
                case 2:
                    clearMapTiles();
                    for (int i = 12; i <= 20; i++) {
                        bgTiles[(i - 12)] = ResourceLoader2.loadImageFrom("/bg.dat", i);
                    }
                    mapWidth = 320;
                    bgReady = true;
                    break;
                case 27:
                    clearMapTiles();
                    for (int i = 2; i <= 10; i++) {
                        bgTiles[(i - 2)] = ResourceLoader2.loadImageFrom("/bg.dat", i);
                    }
                    // Default decorations for stage 27; drawItems anchors each at its bottom
                    // centre, so these are foot positions.
                    SceneItem item0 = new SceneItem(82, 96);
                    item0.icon = AppContext.images.houseImage;
                    sceneItems.addElement(item0);
                    SceneItem item1 = new SceneItem(290, 265);
                    item1.icon = AppContext.images.treeImage;
                    sceneItems.addElement(item1);
                    SceneItem item2 = new SceneItem(39, 281);
                    item2.icon = AppContext.images.signImage;
                    sceneItems.addElement(item2);
                    mapWidth = 320;
                    bgReady = true;
                    break;
                case 28:
                    clearBgImages();
                    for (int i = 31; i <= 41; i++) {
                        mapTiles[(i - 31)] = ResourceLoader2.loadImageFrom("/bg.dat", i);
                    }
                    tileMap = TileMaps.defaultTiles;
                    // Worked example: a tileMap of 6 rows by 8 columns gives maxTileColumn 7,
                    // mapPixelWidth 7 << 6 = 448 and mapPixelHeight 6 << 6 = 384.
                    maxTileColumn = (tileMap[0].length - 1);
                    mapWidth = 384;
                    mapPixelWidth = (maxTileColumn << 6);
                    mapPixelHeight = (tileMap.length << 6);
                    mapReady = true;
                    break;
                case 30:
                case 31:
                case 33:
                case 34:
                    clearBgImages();
                    for (int i = 31; i <= 41; i++) {
                        mapTiles[(i - 31)] = ResourceLoader2.loadImageFrom("/bg.dat", i);
                    }
                    tileMap = TileMaps.defaultTiles;
                    maxTileColumn = (tileMap[0].length - 1);
                    mapWidth = 384;
                    mapPixelWidth = (maxTileColumn << 6);
                    mapPixelHeight = (tileMap.length << 6);
                    mapReady = true;
                    break;
                case 32:
                    clearBgImages();
                    // These stages use tile index 11, so the array is reallocated to 12 slots
                    // before /bg.dat entries 31 to 42 are loaded.
                    mapTiles = new Image[12];
                    for (int i = 31; i <= 42; i++) {
                        mapTiles[(i - 31)] = ResourceLoader2.loadImageFrom("/bg.dat", i);
                    }
                    tileMap = TileMaps.altTiles;
                    maxTileColumn = (tileMap[0].length - 1);
                    mapWidth = 384;
                    mapPixelWidth = (maxTileColumn << 6);
                    mapPixelHeight = (tileMap.length << 6);
                    mapReady = true;
                    break;
                case 35:
                    clearBgImages();
                    mapTiles = new Image[12];
                    for (int i = 31; i <= 42; i++) {
                        mapTiles[(i - 31)] = ResourceLoader2.loadImageFrom("/bg.dat", i);
                    }
                    tileMap = TileMaps.smallTiles;
                    maxTileColumn = (tileMap[0].length - 1);
                    mapWidth = 320;
                    mapPixelWidth = (maxTileColumn << 6);
                    mapPixelHeight = (tileMap.length << 6);
                    mapReady = true;
            }
            // Stages 32 and 34 call TileMaps.placeObjects after the tile map has been set.
            if ((mapId == 32) || (mapId == 34)) {
                TileMaps.placeObjects();
            }
        }
    }

    /**
     * Chooses which run of nine themed tile numbers a stage uses: 27 uses 0 to 8, 28 uses 9 to 17,
     * 29 uses 18 to 26, and any other stage uses 0 to 8.
     */
    private static int stageBgOffset(int stage) {
        switch (stage) {
            case 27:
                return 0;
            case 28:
                return 9;
            case 29:
                return 18;
        }
        return 0;
    }

    /**
     * Takes an Object[] of {name, bytes} and compares the name, ignoring case, first with the nine
     * tile names expected for the current stage, then with each scene item's name. The first match
     * decodes the image into that slot, caches the bytes under tailName and returns; a message
     * that matches nothing is ignored. Example: with themePath "t" on stage 28, slot 0 expects
     * "t,9.png".
     */
    public static void onImageLoaded(Object msg) {
        Object[] data = (Object[])msg;
        if (data != null) {
            if (data.length == 2) {
                String name = data[0].toString();
                byte[] bytes = (byte[])data[1];
                int offset = stageBgOffset(stage);
                for (int i = 0; i < 9; i++) {
                    String fullName = new StringBuffer().append(themePath).append(",").append(i + offset).append(".png").toString();
                    if (name.toLowerCase().equals(fullName.toLowerCase())) {
                        bgTiles[i] = Image.createImage(bytes, 0, bytes.length);
                        SpeechBubble2.writeImage(tailName(fullName), bytes);
                        return;
                    }
                }
                for (int i = 0; i < sceneItems.size(); i++) {
                    SceneItem item = (SceneItem)sceneItems.elementAt(i);
                    if (item.name.toLowerCase().equals(name.toLowerCase())) {
                        item.icon = Image.createImage(bytes, 0, bytes.length);
                        SpeechBubble2.writeImage(tailName(item.name), bytes);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Scans buttons (spriteType 2) from the end and adds the notice line to the first one whose
     * imageId equals id; if none matches, nothing happens.
     */
    public static void setSpriteText(int id, int line, String text) {
        if (sprites != null) {
            for (int i = sprites.size(); --i >= 0;) {
                Sprite sp = (Sprite)sprites.elementAt(i);
                if (sp.spriteType == 2) {
                    GameItem button = (GameItem)sp;
                    if (button.imageId == id) {
                        sp.addNotice(line, text);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Registers the DispatchAction callback under the key before sending the request, so a reply
     * for that key has a handler to reach.
     */
    private static void requestImage(String key) {
        FriendRegistry.connect();
        MessageDispatcher.getInstance().registerCallback(key, new DispatchAction());
        MessageDispatcher.getInstance().sendRequest(AppConfig.player.id, key);
    }

    /**
     * Cache key for a name: its last 20 characters, or the whole name when it is 20 or shorter.
     * For example, a 25-character name drops its first 5 characters, and names sharing a
     * 20-character tail share one key.
     */
    private static String tailName(String path) {
        int len = path.length();
        if (len <= 20)
            return path;
        return path.substring(len - 20);
    }

    /**
     * Installs a theme: stores the path and adopts newItems as the scene list, then resolves
     * images from the cache or requests the missing ones. bgReady is not changed here; tiles that
     * arrive later fill bgTiles in place through onImageLoaded.
     */
    public static void loadTheme(byte stage, String path, Vector newItems) {
        int size = newItems.size();
        themePath = path;
        sceneItems = newItems;
        // Stage 27 always needs a house: when no item of kind 1 exists, a default one at (82, 96)
        // using the built-in image is appended.
        if (stage == 27) {
            boolean hasHouse = false;
            int i = sceneItems.size();
            while (--i >= 0) {
                if (((SceneItem)sceneItems.elementAt(i)).kind == 1) {
                    hasHouse = true;
                    break;
                }
            }
            if (!hasHouse) {
                SceneItem item = new SceneItem(82, 96);
                item.kind = 1;
                item.icon = AppContext.images.houseImage;
                sceneItems.addElement(item);
            }
        }
        if (!isSpecialImage(themePath)) {
            int tileOffset = stageBgOffset(stage);
            for (int i = 0; i < 9; i++) {
                String fullName = new StringBuffer().append(themePath).append(",").append(i + tileOffset).append(".png").toString();
                Image img = SpeechBubble2.readImage(tailName(fullName));
                if (img == null) {
                    requestImage(fullName);
                } else {
                    try {
                        bgTiles[i] = img;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Loops only over the original size, so an appended default house, whose icon is already
        // set, is not processed again.
        for (int i = 0; i < size; i++) {
            SceneItem item = (SceneItem)sceneItems.elementAt(i);
            Image img;
            if (!isSpecialImage(item.name)) {
                img = SpeechBubble2.readImage(tailName(item.name));
                // The item keeps its current icon until onImageLoaded supplies the requested one,
                // because continue skips the assignment below.
                if (img == null) {
                    requestImage(item.name);
                    continue;
                }
            } else {
                // Built-in names resolve without a request; a special name other than house, sign
                // or tree gives a null icon, which drawItems skips.
                String itemName = item.name;
                if (itemName.toLowerCase().equals(specialImageNames[1].toLowerCase())) {
                    img = AppContext.images.houseImage;
                } else if (itemName.toLowerCase().equals(specialImageNames[2].toLowerCase())) {
                    img = AppContext.images.signImage;
                } else if (itemName.toLowerCase().equals(specialImageNames[3].toLowerCase())) {
                    img = AppContext.images.treeImage;
                } else {
                    img = null;
                }
            }
            item.icon = img;
        }
        FarmScene.stage = stage;
    }

    /**
     * Case-insensitive membership test against specialImageNames.
     */
    private static boolean isSpecialImage(String name) {
        int count = specialImageNames.length;
        for (int i = 0; i < count; i++) {
            if (specialImageNames[i].toLowerCase().equals(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the grid backdrop and then the decorations; drawMap and drawSprites are called
     * separately.
     */
    public static void paint() { drawBgTiles(); drawItems(); }

    public static void setScroll(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    /**
     * Draws the visible tile columns, then the labels and marker. The first translation moves only
     * by the sub-tile remainder. Example: scrollX -150 gives a shift of -150 % 64 = -22 and
     * startCol 150 >> 6 = 2, so column 2 (world x 128) lands at screen x -22.
     */
    public static void drawMap() {
        if (!mapReady)
            return;
        Display.graphics.translate(scrollX % 64, scrollY);
        int startCol = -scrollX >> 6;
        // One column beyond the screen's whole tiles covers the partial tile on each side; a
        // 240-pixel screen gives 3 + 2 = 5 columns.
        int colCount = (Display.width >> 6) + 2;
        if ((startCol + colCount) > maxTileColumn) {
            colCount = maxTileColumn - startCol;
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < colCount; col++) {
                Display.graphics.drawImage(mapTiles[tileMap[row][(col + startCol)]], col << 6, row << 6, 0);
            }
        }
        // (-scrollX) % 64 equals -(scrollX % 64) in Java, so this exactly undoes the first
        // translation before the full scroll is applied for the overlays.
        Display.graphics.translate(-scrollX % 64, -scrollY);
        Display.graphics.translate(scrollX, scrollY);
        updateSelection();
        if (markerVisible) {
            Display.graphics.setColor(16711680);
            // The marker is three copies of the same image: one at the marker point, one 20 pixels
            // right, and one 7 pixels right and 20 pixels up.
            Display.graphics.drawImage(FarmAnimal.extraImage, markerX, markerY, Graphics.HCENTER | Graphics.TOP);
            Display.graphics.drawImage(FarmAnimal.extraImage, markerX + 20, markerY, Graphics.HCENTER | Graphics.TOP);
            Display.graphics.drawImage(FarmAnimal.extraImage, markerX + 7, markerY - 20, Graphics.HCENTER | Graphics.TOP);
        }
        Display.graphics.translate(-scrollX, -scrollY);
    }

    /**
     * Draws the nine grid images at their fixed offsets in world space, then the hover and focus
     * labels in the same translation.
     */
    public static void drawBgTiles() {
        if (!bgReady)
            return;
        Display.graphics.translate(scrollX, scrollY);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int idx = row * 3 + col;
                Display.graphics.drawImage(bgTiles[idx], tileOffsets[idx][0], tileOffsets[idx][1], 0);
            }
        }
        updateSelection();
        Display.graphics.translate(-scrollX, -scrollY);
    }

    /**
     * The hover label shows only while interactive and when the target's selectable equals 1; a
     * depleted FarmAnimal gets paintLabel(true). The focus label is drawn whenever focusTarget is
     * set.
     */
    private static void updateSelection() {
        if (hoverTarget != null && interactive && hoverTarget.selectable == 1) {
            if (hoverTarget.spriteType == 4 && ((FarmAnimal)hoverTarget).isDepleted()) {
                hoverTarget.paintLabel(true);
            } else {
                hoverTarget.paintLabel(false);
            }
        }
        if (focusTarget != null) {
            focusTarget.paintLabel(false);
        }
    }

    /**
     * Exchange sort: for each i from the end, each j below it is compared, and a larger depthY at
     * i is swapped down. Slot i thus ends with the smallest depthY of slots 0..i, leaving depthY
     * decreasing by index. Painters walk from the last index, so smaller depthY is drawn first. An
     * index error from a list that shrinks mid-sort ends the sort early without failing the frame.
     */
    private static void sortByDepth(Vector list) {
        try {
            for (int i = list.size(); --i >= 0;) {
                for (int j = i; --j >= 0;) {
                    Sprite upper = (Sprite)list.elementAt(i);
                    Sprite lower = (Sprite)list.elementAt(j);
                    if (upper.depthY > lower.depthY) {
                        list.setElementAt(lower, i);
                        list.setElementAt(upper, j);
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {}
    }

    /**
     * Updates every sprite and animal and takes as candidate the first one, scanning from the end,
     * that contains the player's centre or one of the four points halfWidth or halfHeight away
     * from it. Sprites are scanned before animals, so an overlapping sprite wins over an animal.
     */
    public static void updateSprites() {
        long time = System.currentTimeMillis();
        Sprite candidate = null;
        Sprite player = Creature.localPlayer;
        int i = sprites.size();
        while (--i >= 0) {
            Sprite sp = (Sprite)sprites.elementAt(i);
            sp.update();
            if ((candidate == null) &&
                    (sp != Creature.localPlayer) &&
                    (sp.containsPoint(player.x, player.y) ||
                    sp.containsPoint(player.x - player.halfWidth, player.y) ||
                    sp.containsPoint(player.x + player.halfWidth, player.y) ||
                    sp.containsPoint(player.x, player.y - player.halfHeight) ||
                    sp.containsPoint(player.x, player.y + player.halfHeight))) {
                candidate = sp;
            }
        }
        if (animals != null) {
            i = animals.size();
            while (--i >= 0) {
                Sprite sp = (Sprite)animals.elementAt(i);
                sp.update();
                if ((candidate == null) &&
                        (sp.containsPoint(player.x, player.y) ||
                        sp.containsPoint(player.x - player.halfWidth, player.y) ||
                        sp.containsPoint(player.x + player.halfWidth, player.y) ||
                        sp.containsPoint(player.x, player.y - player.halfHeight) ||
                        sp.containsPoint(player.x, player.y + player.halfHeight))) {
                    candidate = sp;
                }
            }
        }
        if (!BattleScene.active) {
            hoverTarget = candidate;

            Command2 cmd = null;
            if (BattleHud.inputEnabled) {
                // No target, or a type-3 target, offers the options command. On the boat only
                // buttons (type 2) get the select command, and other targets get none. A target's
                // own clickHandler overrides either choice.
                if ((hoverTarget == null) || (hoverTarget.spriteType == 3)) {
                    cmd = BattleHud.optionsItem;
                } else {
                    if (FarmScreen.onBoat) {
                        if (hoverTarget.spriteType == 2)
                            cmd = BattleHud.selectItem;
                    } else {
                        cmd = BattleHud.selectItem;
                    }
                }
                if ((hoverTarget != null) && (hoverTarget.clickHandler != null))
                    cmd = hoverTarget.clickHandler;
            }
            // The centre command is left alone while in battle or while a menu is busy.
            if (!BattleHud.inBattle && !BattleHud.menuBusy) {
                Display.currentScreen.centerCommand = cmd;
            }
        } else if (!BattleHud.inBattle) {
            Display.currentScreen.centerCommand = BattleScene.currentMenu;
        }

        // Walks backwards so removeElementAt(i) doesn't shift entries still to be visited. An
        // entry not yet old enough hits continue and stays queued.
        i = pendingEffects.size();
        while (--i >= 0) {
            CellInfo effect = (CellInfo)pendingEffects.elementAt(i);
            switch (effect.phase) {
                case 1:
                    if (time - effect.timestamp > 3000L) {
                        effect.left.setPaused(false);
                        effect.right.setPaused(false);
                        effect.left.setAction(1, false);
                        effect.right.setAction(5, false);
                    } else {
                        continue;
                    }
                    break;
                case 2:
                    if (time - effect.timestamp > 2000L) {
                        if (effect.mode == 1) {
                            effect.left.setAction(6, false);
                            effect.right.setAction(6, false);
                        } else {
                            // Mode 1 ends with both creatures playing action 6; any other mode
                            // ends with only the left creature playing action 7.
                            effect.left.setAction(7, false);
                        }
                    } else {
                        continue;
                    }
                    break;
                default:
                    continue;
            }
            resetInputState(effect);
            pendingEffects.removeElementAt(i);
        }
        if (time - lastPulseTime > 30000L) {
            markerVisible = false;
        }
    }

    /**
     * Input comes back only when this effect involved Creature.localPlayer; effects between other
     * creatures leave it as it is.
     */
    private static void resetInputState(CellInfo effect) {
        if ((effect.left == Creature.localPlayer) || (effect.right == Creature.localPlayer)) {
            interactive = true;
            BattleHud.inputEnabled = true;
        }
    }

    /**
     * Shown only in the player's own room with FriendMenu's filter on. It blinks: tick =
     * frameCounter / 2, and it is visible when tick % 15 is 6 to 14, so 18 of every 30 frames.
     */
    public static void drawHint() {
        if ((AppConfig.currentRoomId == AppConfig.player.id) && FriendMenu.instance.useFilter) {
            int tick = Display.frameCounter >> 1;
            if (tick % 15 > 5) {
                Display.graphics.drawImage(AppContext.images.hintImage,
                        Display.width - AppContext.images.hintImage.getWidth() - UiPainter.edgeMargin, 35, 0);
            }
        }
    }

    /**
     * Paints creatures, buttons and animals back to front under the scroll translation, then the
     * phase-1 effect icons. With animals present, two depth-sorted lists are merged from their
     * ends, so a sprite at depthY 100 is painted before an animal at 120. On equal depthY the
     * animal is painted first.
     */
    public static void drawSprites() {
        Display.graphics.translate(scrollX, scrollY);
        if (animals == null) {
            sortByDepth(sprites);
            for (int i = sprites.size(); --i >= 0;) {
                try {
                    Sprite sp = (Sprite)sprites.elementAt(i);
                    if (sp.spriteType != 0) {
                        sp.paint();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {}
            }
        } else {
            sortByDepth(sprites);
            sortByDepth(animals);
            int idx1 = sprites.size() - 1;
            int idx2 = animals.size() - 1;
            while ((idx1 >= 0) && (idx2 >= 0)) {
                Sprite sp1 = (Sprite)sprites.elementAt(idx1);
                Sprite sp2 = (Sprite)animals.elementAt(idx2);
                if (sp1.depthY < sp2.depthY) {
                    idx1--;
                    if (sp1.spriteType != 0)
                        sp1.paint();
                } else {
                    idx2--;
                    sp2.paint();
                }
            }
            for (int i = idx1; i >= 0; i--) {
                Sprite sp = (Sprite)sprites.elementAt(i);
                if (sp.spriteType != 0)
                    sp.paint();
            }
            for (int i = idx2; i >= 0; i--) {
                ((Sprite)animals.elementAt(i)).paint();
            }
        }
        for (int i = pendingEffects.size(); --i >= 0;) {
            CellInfo effect = (CellInfo)pendingEffects.elementAt(i);
            if (effect.phase == 1) {
                // (frameCounter >> 2) % 2 switches between the two status frames every 4 frames.
                int cycle = (Display.frameCounter >> 2) % 2;
                Display.graphics.drawImage(
                        Creature.statusImages[0][cycle],
                        effect.x,
                        effect.y, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        Display.graphics.translate(-scrollX, -scrollY);
    }

    /**
     * Decorations are drawn bottom-centred at (x, y); items whose icon is still null are skipped.
     */
    public static void drawItems() {
        Display.graphics.translate(scrollX, scrollY);
        int i = sceneItems.size();
        while (--i >= 0) {
            SceneItem item = (SceneItem)sceneItems.elementAt(i);
            if (item.icon != null) {
                Display.graphics.drawImage(item.icon, item.x, item.y, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        Display.graphics.translate(-scrollX, -scrollY);
    }

    /**
     * A point is blocked by the stage-29 blockers or by any sprite whose type is neither 1 nor 4,
     * so creatures and animals never block.
     */
    public static boolean isBlocked(int x, int y) {
        if ((stage == 29) && (blockerA.containsPoint(x, y) || blockerB.containsPoint(x, y))) {
            return true;
        }
        int i = sprites.size();
        while (--i >= 0) {
            Sprite sp = (Sprite)sprites.elementAt(i);
            if ((sp.spriteType != 1) && (sp.spriteType != 4)) {
                if (sp.containsPoint(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries points 1 to 9 tenths of the way toward (160, 160), using integer division, and returns
     * the first unblocked one; otherwise it returns (160, 160) without testing it. Example: (60,
     * 200) gives steps (10, -4), so (70, 196) is tried first. The start point itself is never
     * tested.
     */
    public static int[] findFreeSpot(int x, int y) {
        int dx = (160 - x) / 10;
        int dy = (160 - y) / 10;
        for (int i = 1; i < 10; i++) {
            int nx = x + dx * i;
            int ny = y + dy * i;
            if (!isBlocked(nx, ny)) {
                return new int[] { nx, ny };
            }
        }
        return new int[] { 160, 160 };
    }

    /**
     * Keeps at most one button per type: the first same-type button found from the end is replaced
     * in place, and otherwise the item is appended.
     */
    public static void addButton(GameItem item) {
        int i = sprites.size();
        while (--i >= 0) {
            Sprite sp = (Sprite)sprites.elementAt(i);
            if (sp.spriteType == 2) {
                GameItem gi = (GameItem)sp;
                if (gi.type == item.type) {
                    sprites.setElementAt(item, i);
                    return;
                }
            }
        }
        sprites.addElement(item);
    }

    /**
     * Any earlier pin is cleared first, so its original button is restored before the new swap
     * records pinnedButtonPrevious.
     */
    public static void setPinnedButton(GameItem item) {
        if (pinnedButton != null) {
            clearPinnedButton();
        }
        pinnedButton = item;

        int i = sprites.size();
        while (--i >= 0) {
            Sprite sp = (Sprite)sprites.elementAt(i);
            if (sp.spriteType == 2) {
                GameItem gi = (GameItem)sp;
                if (gi.type == item.type) {
                    pinnedButtonPrevious = gi;
                    sprites.setElementAt(item, i);
                    return;
                }
            }
        }
        // With no button to replace, previous is null, so clearPinnedButton removes the pinned
        // button instead of restoring one.
        pinnedButtonPrevious = null;
        sprites.addElement(item);
    }

    /**
     * Finds the button of the pinned type and restores the remembered one or removes the slot. If
     * no button of that type is present, pinnedButton stays set.
     */
    public static void clearPinnedButton() {
        if (pinnedButton == null)
            return;
        int i = sprites.size();
        while (--i >= 0) {
            Sprite sp = (Sprite)sprites.elementAt(i);
            if (sp.spriteType == 2) {
                GameItem gi = (GameItem)sp;
                if (gi.type == pinnedButton.type) {
                    if (pinnedButtonPrevious != null) {
                        sprites.setElementAt(pinnedButtonPrevious, i);
                    } else {
                        sprites.removeElementAt(i);
                    }
                    pinnedButton = null;
                    return;
                }
            }
        }
    }

    /**
     * Empties the farm and barn animal lists but keeps the vectors, so later addAnimal calls reuse
     * them.
     */
    public static void clearAnimals(boolean detail) {
        if (animals != null) {
            animals.removeAllElements();
        }
        if ((barn != null) && (barn.animals != null)) {
            barn.animals.removeAllElements();
        }
    }

    /**
     * Also resets TileMaps.objectsPlaced alongside emptying the sprite list.
     */
    public static void clearSprites() {
        sprites.removeAllElements();
        TileMaps.objectsPlaced = false;
    }

    /**
     * On the boat the lookup goes to FarmScreen; otherwise it searches type-1 sprites by id and
     * returns null when absent.
     */
    public static Creature findCreature(int id) {
        if (FarmScreen.onBoat) {
            return FarmScreen.findCharacter(id);
        }
        int i = sprites.size();
        while (--i >= 0) {
            Sprite sp = (Sprite)sprites.elementAt(i);
            if (sp.spriteType == 1) {
                Creature cr = (Creature)sp;
                if (cr.id == id) {
                    return cr;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first creature, scanning from the end, whose id is not the player's id, or null.
     */
    public static Creature findNonPlayerCreature() {
        int i = sprites.size();
        while (--i >= 0) {
            Sprite sp = (Sprite)sprites.elementAt(i);
            if (sp.spriteType == 1) {
                Creature cr = (Creature)sp;
                if (cr.id != AppConfig.player.id) {
                    return cr;
                }
            }
        }
        return null;
    }

    /**
     * The list is created even when the animal is null. Only an animal whose data.kind is 0, whose
     * getKind() is 1 and whose data.sex is not negative is passed to barn.addAnimal; any other
     * goes to the farm list.
     */
    public static void addAnimal(FarmAnimal animal) {
        if (animals == null) {
            animals = new Vector();
        }
        if (animal == null)
            return;
        if ((animal.data.kind != 0) || (animal.getKind() != 1) ||
                (animal.data.sex < 0)) {
            animals.addElement(animal);
        } else {
            if (animal.data != null) {
                if (animal.data.sex < 0) {
                    addAnimal(animal);
                } else {
                    barn.addAnimal(animal);
                }
            }
        }
    }

    /**
     * Replaces the first farm animal with the same name, under FarmAnimal.lock, and releases
     * images for its kind. notifyAll then wakes threads waiting on that lock, whether or not a
     * match was found.
     */
    public static void updateAnimal(FarmAnimal animal) {
        if ((animal == null) || (animals == null))
            return;
        synchronized (FarmAnimal.lock) {
            for (int i = animals.size(); --i >= 0;) {
                FarmAnimal existing = (FarmAnimal)animals.elementAt(i);
                if (existing.data.name.equals(animal.data.name)) {
                    animals.setElementAt(animal, i);
                    FarmAnimal.releaseUnusedImages(animal.getKind(),
                            (byte)(animal.data.kind - 1),
                            animal.data.sex);
                    break;
                }
            }
            FarmAnimal.lock.notifyAll();
        }
    }

    /**
     * The barn joins the sprite list, so it is updated, hit-tested and painted with the other
     * sprites.
     */
    public static void createBarn() {
        barn = new BarnScreen();
        sprites.addElement(barn);
    }

    /**
     * Searches the farm list first and then the barn; returns null when neither holds the name.
     */
    public static FarmAnimal findAnimal(String name) {
        FarmAnimal found = null;
        if (animals != null) {
            for (int i = animals.size(); --i >= 0;) {
                FarmAnimal visit = (FarmAnimal)animals.elementAt(i);
                if (visit.data.name.equals(name)) {
                    return visit;
                }
            }
        }
        if (barn != null) {
            if ((barn.animals != null) && (!barn.animals.isEmpty())) {
                for (int i = barn.animals.size(); --i >= 0;) {
                    if (((FarmAnimal)barn.animals.elementAt(i)).data.name.equals(name)) {
                        found = (FarmAnimal)barn.animals.elementAt(i);
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Rebuilds the scene with only the local player. y is 125 plus GameUtils.nextRandom(90). When
     * nextRandom(100) exceeds 35 the player starts at x 60 facing right, otherwise at x 255 facing
     * left. keepPos true preserves that spot, and the player's items are then requested from the
     * server.
     */
    public static void spawnCreature() {
        clearSprites();
        Creature cr = new Creature(AppConfig.player.id, 0);
        cr.profile = AppConfig.player.profile;
        cr.y = (125 + GameUtils.nextRandom(90));
        if (GameUtils.nextRandom(100) > 35) {
            cr.x = 60;
            cr.facing = 1;
        } else {
            cr.x = 255;
            cr.facing = -1;
        }
        cr.setItems(cr.items);
        addCreature(cr, true);
        ServerMessages.requestPlayerItems(AppConfig.player.id);
    }

    /**
     * Adds a creature unless its id is already present. For a duplicate, only a profile-0
     * creature's position and facing are copied onto the existing entry.
     */
    public static void addCreature(Creature cr, boolean keepPos) {
        if (FarmScreen.onBoat) {
            FarmScreen.addCharacter(cr);
            return;
        }
        int i = sprites.size();
        while (--i >= 0) {
            Sprite sp = (Sprite)sprites.elementAt(i);
            if (sp.spriteType == 1) {
                Creature existing = (Creature)sp;
                if (existing.id == cr.id) {
                    if (cr.profile == 0) {
                        existing.x = cr.x;
                        existing.y = cr.y;
                        existing.facing = cr.facing;
                    }
                    return;
                }
            }
        }
        // Random placement applies only when keepPos is false: a box for stage 29, or a wide band
        // for profile 0 elsewhere. Other profiles keep their given position.
        if (!keepPos) {
            if (stage == 29) {
                cr.x = (70 + GameUtils.nextRandom(180));
                cr.y = (175 + GameUtils.nextRandom(40));
                cr.facing = (GameUtils.nextRandom(100) > 50 ? 1 : -1);
            } else if (cr.profile == 0) {
                cr.x = (120 + GameUtils.nextRandom(400));
                cr.y = (120 + GameUtils.nextRandom(60));
                cr.facing = (GameUtils.nextRandom(100) > 50 ? 1 : -1);
            }
        }
        cr.snapToGrid();
        // In a battle scene the position is overridden: the local creature goes to x 90 facing
        // right, and others to x 230 facing left.
        if (BattleScene.active) {
            cr.x = 160;
            cr.y = 180;
            cr.x += (70 * (cr.isLocal ? -1 : 1));
            cr.facing = (cr.x < 160 ? 1 : -1);
        }
        sprites.addElement(cr);
        cr.setPaused(false);
        // Adding the player's own creature makes it the local player and turns input back on.
        if (cr.id == AppConfig.player.id) {
            Creature.setLocalPlayer(cr);
            BattleHud.setMenuActive(false);
            BattleHud.inputEnabled = true;
        }
        if (cr.id == AppConfig.clientFlags) {
            AppConfig.networkHandler = cr;
        }
    }

    /**
     * Removes every creature with this id; the backward walk keeps removals from skipping entries.
     */
    public static void removeCreature(int id) {
        if (FarmScreen.onBoat) {
            FarmScreen.removeCharacter(id);
            return;
        }
        int i = sprites.size();
        while (--i >= 0) {
            Sprite sp = (Sprite)sprites.elementAt(i);
            if (sp.spriteType == 1) {
                Creature cr = (Creature)sp;
                if (cr.id == id) {
                    sprites.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Searches the farm list first. When the name is not there the barn is asked; when the farm
     * list was never created, the barn is not searched either.
     */
    public static void removeAnimal(String name) {
        if (animals == null)
            return;
        for (int i = animals.size(); --i >= 0;) {
            FarmAnimal animal = (FarmAnimal)animals.elementAt(i);
            if (animal.data.name.equals(name)) {
                animals.removeElementAt(i);
                FarmAnimal.releaseUnusedImages(animal.getKind(),
                        animal.data.kind,
                        animal.data.sex);
                return;
            }
        }
        if (barn != null) {
            barn.removeAnimal(name);
        }
    }

    /**
     * Merges a server list into the sprites. Each local button is replaced by the remote button
     * with the same imageId, and the slot is dropped when remote.contains(local) is false for the
     * button it held before the swap.
     */
    public static void syncButtons(Vector remote) {
        int i = sprites.size();
        while (--i >= 0) {
            Sprite sp = (Sprite)sprites.elementAt(i);
            if (sp.spriteType == 2) {
                GameItem local = (GameItem)sprites.elementAt(i);
                int j = remote.size();
                while (--j >= 0) {
                    Sprite sp2 = (Sprite)remote.elementAt(j);
                    if (sp2.spriteType == 2) {
                        GameItem rb = (GameItem)remote.elementAt(j);
                        if (rb.imageId == local.imageId) {
                            sprites.setElementAt(rb, i);
                            break;
                        }
                    }
                }
                if (!remote.contains(local)) {
                    sprites.removeElementAt(i);
                }
            }
        }
        i = remote.size();
        while (--i >= 0) {
            GameItem item = (GameItem)remote.elementAt(i);
            // Items with type -1 become creatures: imageId -10002, -10003 and -10004 select
            // creature types 1, 3 and 4, and any other imageId selects 2.
            if (item.type == -1) {
                int type = 2;
                if (item.imageId == -10002) {
                    type = 1;
                } else if (item.imageId == -10003) {
                    type = 3;
                } else if (item.imageId == -10004) {
                    type = 4;
                }
                Creature cr = new Creature(item.imageId, type);
                cr.nameText = item.name;
                cr.flags = item.status;
                // Starts near a random route point with up to 10 pixels of jitter; types 3 and 4
                // use route level 1. addCreature may still move it on stage 29 or for profile 0.
                cr.routeIndex = GameUtils.nextRandom(Creature.routePoints.length);
                if ((type == 3) || (type == 4))
                    cr.routeLevel = 1;
                cr.x = (cr.targetX = Creature.routePoints[cr.routeLevel][cr.routeIndex][0] - 10 +
                        GameUtils.nextRandom(20));
                cr.y = (cr.targetY = Creature.routePoints[cr.routeLevel][cr.routeIndex][1] - 10 +
                        GameUtils.nextRandom(20));
                addCreature(cr, false);
            } else if (!sprites.contains(item)) {
                sprites.addElement(item);
            }
        }
        // Tile-map stages 30 to 34 call TileMaps.placeObjects after every sync.
        if ((stage == 30) || (stage == 31) || (stage == 32) || (stage == 33) ||
                (stage == 34)) {
            TileMaps.placeObjects();
        }
    }

    /**
     * Drops the selection and pin references without touching the sprite list, so a pinned button
     * stays in place.
     */
    public static void resetRefs() {
        selectedCreature = null;
        selectedButton = null;
        hoverTarget = null;
        focusTarget = null;
        pinnedButton = null;
        pinnedButtonPrevious = null;
    }

    public static void initLayer(UiScreen ui) {
        ui.dirty = true;
        ui.font = AppContext.defaultFont;
    }

    /**
     * Marks the screen large when either side exceeds 320, and stores how far each side falls
     * short of 320; a 240x320 screen gives letterboxX 80 and letterboxY 0.
     */
    public static void updateLetterbox() {
        FriendMenu.largeScreen = (Display.width > 320) || (Display.height > 320);
        letterboxX = (Display.width < 320) ? 320 - Display.width : 0;
        letterboxY = (Display.height < 320) ? 320 - Display.height : 0;
    }

    /**
     * On large screens the whole display is filled with black (colour 0).
     */
    public static void drawLetterbox() {
        if (FriendMenu.largeScreen) {
            Display.graphics.setColor(0);
            Display.graphics.fillRect(0, 0, Display.width, Display.height);
        }
    }

    public static void reset() {
        FarmScene.clearBgImages();
        FarmScene.clearMapTiles();
        FarmScene.clearSprites();
    }

    /**
     * bgReady is cleared before the slots are nulled, so drawBgTiles returns early instead of
     * drawing null images.
     */
    private static void clearBgImages() {
        bgReady = false;
        for (int i = 0; i < 9; i++) {
            bgTiles[i] = null;
        }
    }

    private static void clearMapTiles() {
        synchronized (bgLock) {
            mapReady = false;
            for (int i = 0; i < mapTiles.length; i++) {
                mapTiles[i] = null;
            }
        }
    }

    /**
     * Sends a collect request only when currentRoomId is negative, its quotient by 10000 equals
     * farmNumber, the target creature exists, and the player is not on the boat. Java truncates
     * that division, so room id -30005 matches farmNumber -3.
     */
    public static void sendCollect(int farmNumber, int targetId) {
        if (AppConfig.currentRoomId >= 0)
            return;
        if ((AppConfig.currentRoomId / 10000) != farmNumber)
            return;
        Creature target = findCreature(targetId);
        if (target == null)
            return;

        byte mode = 0;
        if (FarmScreen.onBoat) {
            return;
        }
        Packet pkt = new Packet(108);
        // Write errors are ignored, and the packet is sent and closed either way.
        try {
            pkt.getOutput().writeByte(9);
            pkt.getOutput().writeByte(101);
            pkt.getOutput().writeInt(farmNumber);
            pkt.getOutput().writeInt(targetId);
            pkt.getOutput().writeByte(mode);
        } catch (Exception e) {}
        Network.connection.send(pkt);
        pkt.close();
    }
}
