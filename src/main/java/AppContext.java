/*
 * The static hub of fonts, shared images and per-id image caches. init builds every SmileyFont from
 * the device font (glyph sheets rendered at start-up), the smiley sheet and the shared images, and
 * points ResourceLoader2 at the default pack. The caches fill from the server: images by id (90/27/2,
 * asked once per id with PacketSender.requestImage), records by id and type (90/27/1: type 0 an
 * item's icon, types 1-5 a crop's growth stages) and images by name (from the image server, handed
 * in through Dispatcher). Until an image arrives the getters hand back the 1x1 loadingImage. The
 * animal images of the three barn zones load, release and reload in groups from /barn.dat.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppContext {
    // Readers reach the shared images through this instance (they are statics of this class).
    public static AppContext images = new AppContext();

    // White text edged in black, black text, bold white, yellow and grey.
    public static SmileyFont defaultFont, textFont, boldFont, highlightFont, disabledFont;

    public static int textColor = 0xffffff;
    // An image no wider than this is the placeholder of one still loading.
    public static int minImageWidth = 1;

    /** Default-pack entry 0 (a strip of square check-box frames) and the 6-frame spinner of entry 7. */
    public static Image checkBoxImage;
    public static Sprite2 spinner;

    public static Image loadingImage, emptyImage, lockedImage, pointer;
    public static Image goldCounterIcon, coinCounterSheet, spinnerSheet, tileImage, bubbleSheet, slotBackground;
    public static Image featuredIcon, badgeIcon, goldIcon, gemIcon, rowIcon, bullet, moreArrow;
    public static Image framePanel, panelTile, frameImage, cornerImage, badgeImage, largeIcon;
    public static Image houseImage, treeImage, signImage, hintImage, coinSheet, starSheet;
    public static Image digIcon, shopIcon, harvestIcon, cleanIcon, storageIcon, collectIcon, addWeedsIcon,
            addPestsIcon, stealIcon;
    public static Image onIcon, offIcon, extraIcon, newIcon;
    public static Image cropBarnIcon, animalBarnIcon, productBarnIcon;
    public static Image[] overlays;
    public static Sprite2 badge;

    /**
     * Set before any image is built, so calls to init after the first return at once, including
     * the one that load makes. A throw partway through init still leaves this true, and later
     * calls do not retry.
     */
    private static boolean ready;
    /**
     * Decoded images keyed by an Integer id, filled by applyImage and read by getImage(int).
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * Keyed by id << 4 | type, so types 0 to 15 keep their keys apart. For example, record 12 of
     * type 3 is stored under 12 * 16 + 3 = 195.
     */
    private static Hashtable recordCache = new Hashtable();
    /**
     * Keyed by name. The mirrored copy of an image sits under "~" followed by the name, beside the
     * plain one.
     */
    private static Hashtable namedCache = new Hashtable();
    /**
     * Marks both Integer ids and String names that have already been asked for. An Integer never
     * equals a String, so the two kinds cannot collide, and clearTargets resets both at once.
     */
    private static Hashtable requested = new Hashtable();

    public static void init() {
        if (ready) {
            return;
        }
        ready = true;
        ResourceLoader2.setResourcePath("/basic.dat");
        // An edge of 0 gives a white font without an outline, and the three recoloured fonts below
        // are built on top of it.
        SmileyFont white = buildFont(Font.STYLE_PLAIN, 0xFFFFFFFF, 0);
        defaultFont = buildFont(Font.STYLE_PLAIN, 0xFFFFFFFF, 0xFF000000);
        textFont = new SmileyFont(white, 0xFF000000);
        boldFont = buildFont(Font.STYLE_BOLD, 0xFFFFFFFF, 0);
        highlightFont = new SmileyFont(white, 0xFFFAC200);
        disabledFont = new SmileyFont(white, 0xFF9A9A9A);

        // Each face fills a square cell as high as one glyph of the plain font, and the 25 cells
        // sit side by side.
        int size = white.getGlyphHeight();
        // For example, a glyph height of 14 gives a sheet 350 pixels wide and 14 high.
        Image smileys = Image.createImage(25 * size, size);
        Graphics g = smileys.getGraphics();
        // Magenta is the key colour that keyOut turns transparent. It must differ from the yellow
        // and black that the faces use, or parts of the faces would vanish too.
        g.setColor(0xff00ff);
        g.fillRect(0, 0, 25 * size, size);
        for (int i = 0; i < 25; i++) {
            g.setColor(0xffd200);
            // The face is a yellow disc with a diameter one less than the cell, so it never
            // touches the next cell.
            g.fillArc(i * size, 0, size - 1, size - 1, 0, 360);
            g.setColor(0);
            // The eyes are 1×2 marks at one third and two thirds of the cell. With size 12 they
            // sit at x offsets 4 and 7 and at y 4.
            g.fillRect(i * size + size / 3, size / 3, 1, 2);
            g.fillRect(i * size + size * 2 / 3 - 1, size / 3, 1, 2);
            // The mouth sweeps 140 degrees from a start angle that grows by 5 per face. Face 0
            // starts at 200 degrees and face 24 at 320, so all 25 faces differ.
            g.drawArc(i * size + size / 4, size / 4, size / 2, size / 2, 200 + i * 5, 140);
        }
        SmileyFont.smileySize = size;
        SmileyFont.smileySheet = keyOut(smileys, 0xff00ff);

        // A mutable 1×1 image, white by MIDP rule. Its width matches minImageWidth. getItemIcon
        // checks for this exact instance, so the getters must go on returning this one object.
        loadingImage = Image.createImage(1, 1);
        // An alpha byte of 0 makes this 16×16 image fully transparent. rowIcon, slotBackground and
        // cornerImage below are built the same way.
        emptyImage = blank(16, 16, 0);
        lockedImage = blank(10, 12, 0xFF7F7F7F);
        pointer = blank(10, 10, 0xFFFF3000);
        goldCounterIcon = blank(10, 10, 0xFFFFE080);
        coinCounterSheet = blank(70, 14, 0xFFFFE080);
        spinnerSheet = blank(28, 14, 0xFFFFFFFF);
        tileImage = blank(16, 4, 0xFFC8C4C2);
        bubbleSheet = blank(5, 11, 0xFFFFFFFF);
        slotBackground = blank(16, 16, 0);
        featuredIcon = blank(12, 12, 0xFFFAC200);
        badgeImage = blank(12, 12, 0xFFFAC200);
        hintImage = blank(12, 12, 0xFFFAC200);
        badgeIcon = blank(8, 8, 0xFFFF0000);
        goldIcon = blank(12, 12, 0xFFFFD700);
        gemIcon = blank(12, 12, 0xFF40C0FF);
        rowIcon = blank(16, 16, 0);
        bullet = blank(6, 6, 0xFFFFFFFF);
        moreArrow = blank(9, 5, 0xFFFFFFFF);
        framePanel = blank(8, 8, 0xFF4B769A);
        panelTile = blank(64, 320, 0xFF222830);
        frameImage = blank(8, 8, 0xFF222830);
        cornerImage = blank(10, 10, 0);
        largeIcon = blank(32, 32, 0xFF9A9A9A);
        houseImage = blank(48, 48, 0xFF8B5A2B);
        treeImage = blank(32, 48, 0xFF2E8B57);
        signImage = blank(20, 20, 0xFFD2B48C);
        coinSheet = blank(60, 12, 0xFFFFD700);
        starSheet = blank(60, 12, 0xFFFFD700);
        badge = new Sprite2(blank(12, 24, 0xFFFF3000), 2);
        // the farm's tool icons: two 36×32 frames side by side (normal, focused), as ImageSlot cuts them
        digIcon = blank(72, 32, 0xFF8B5A2B);
        shopIcon = blank(72, 32, 0xFFFAC200);
        harvestIcon = blank(72, 32, 0xFFFF9000);
        cleanIcon = blank(72, 32, 0xFF40C0FF);
        storageIcon = blank(72, 32, 0xFFA0522D);
        collectIcon = blank(72, 32, 0xFF7FD000);
        addWeedsIcon = blank(72, 32, 0xFF2E8B57);
        addPestsIcon = blank(72, 32, 0xFF800080);
        stealIcon = blank(72, 32, 0xFF404040);
        onIcon = blank(8, 8, 0xFF00C000);
        offIcon = blank(8, 8, 0xFF7F7F7F);
        extraIcon = blank(12, 12, 0xFFFAC200);
        // The array holds a single green 10×10 square.
        overlays = new Image[] { blank(10, 10, 0xFF00C000) };
        // The only image that init reads from a data file. It is entry 7 of /message.dat, named
        // directly rather than through the default pack.
        newIcon = ResourceLoader2.loadImageFrom("/message.dat", 7);
    }

    /** The game's sprites: the hub, then every creature image and the splash frames. */
    public static void load() {
        // init guards itself with ready, so load can be called whether or not init has already
        // run.
        init();
        Creature.loadImages();
        Launcher.loadImages();
    }

    /**
     * Renders the device font's glyphs (ASCII and the Vietnamese letters) one under another. An
     * edge colour other than 0 outlines each glyph, so that white text reads on light panels too.
     */
    private static SmileyFont buildFont(int style, int color, int edge) {
        // The small proportional device font. Its metrics set the cell height and the glyph widths
        // below.
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_SMALL);
        // '?' takes index 0, ahead of the printable ASCII range, where it appears again.
        StringBuffer chars = new StringBuffer("?");
        // Codes 32 to 126 add 95 characters.
        for (char c = ' '; c < 127; c++) {
            chars.append(c);
        }
        // The Latin-1 letters from À to ÿ add 64 characters.
        for (char c = '\u00c0'; c <= '\u00ff'; c++) {
            chars.append(c);
        }
        // Twelve more Vietnamese letters.
        chars.append("\u0102\u0103\u0110\u0111\u0128\u0129\u0168\u0169\u01a0\u01a1\u01af\u01b0");
        // Codes 1EA0 to 1EF9 add 90 characters, bringing the total count to 262.
        for (char c = '\u1ea0'; c <= '\u1ef9'; c++) {
            chars.append(c);
        }
        int count = chars.length();
        // two rows above the device font's ascent hold the marks over the Vietnamese capitals
        int height = f.getHeight() + 2;
        int width = 1;
        // Each glyph's advance width is kept in one byte.
        byte[] widths = new byte[count];
        for (int i = 0; i < count; i++) {
            widths[i] = (byte) f.charWidth(chars.charAt(i));
            // The sheet is as wide as the widest glyph. Starting at 1 keeps the width at least 1
            // even if every character reports a width of 0.
            width = Math.max(width, widths[i]);
        }
        // The glyphs are stacked in one column, with glyph i at y = i * height. For example, a
        // cell height of 14 makes the sheet 262 * 14 = 3668 pixels tall.
        Image sheet = Image.createImage(width, count * height);
        Graphics g = sheet.getGraphics();
        // A black background lets the threshold below tell ink from empty space by one channel.
        g.setColor(0);
        g.fillRect(0, 0, width, count * height);
        g.setColor(0xffffff);
        g.setFont(f);
        for (int i = 0; i < count; i++) {
            // Each glyph is drawn 2 pixels down from its cell top, which leaves the two spare rows
            // above it free.
            g.drawChar(chars.charAt(i), 0, i * height + 2, Graphics.TOP | Graphics.LEFT);
        }
        int[] pixels = new int[width * count * height];
        sheet.getRGB(pixels, 0, width, 0, 0, width, count * height);
        for (int i = pixels.length; --i >= 0;) {
            // Only the low byte, the blue channel, is tested. A pixel brighter than 0x5f takes the
            // font colour and any other becomes fully transparent, so faint antialiased pixels
            // drop out.
            pixels[i] = (pixels[i] & 0xff) > 0x5f ? color : 0;
        }
        // When edge is 0 the loop condition fails at once and no outline is drawn. Pixels only
        // change from 0 to edge, and the test looks only for the font colour, so an edge pixel
        // never spreads further and the scan order does not matter.
        for (int i = pixels.length; edge != 0 && --i >= 0;) {
            // y is the row inside the glyph's own cell, not the row on the sheet. This keeps the
            // up and down checks from reaching into the next glyph. For example, with width 8 and
            // height 14, i = 250 gives x = 2, sheet row 31 and cell row 3.
            int x = i % width, y = i / width % height;
            // A transparent pixel becomes edge when any of its four direct neighbours, left,
            // right, above or below, is glyph ink.
            if (pixels[i] == 0 && (x > 0 && pixels[i - 1] == color || x < width - 1 && pixels[i + 1] == color
                    || y > 0 && pixels[i - width] == color || y < height - 1 && pixels[i + width] == color)) {
                pixels[i] = edge;
            }
        }
        return new SmileyFont(chars.toString(), widths, height,
                Image.createRGBImage(pixels, width, count * height, true), 0);
    }

    private static Image keyOut(Image src, int key) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = pixels.length; --i >= 0;) {
            // The alpha byte is ignored in the comparison. Matching pixels become 0, which is
            // fully transparent because the image is built with alpha.
            if ((pixels[i] & 0xffffff) == key) {
                pixels[i] = 0;
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    private static Image blank(int width, int height, int argb) {
        // The top byte of argb is alpha, since the image is created with alpha processing.
        int[] pixels = new int[width * height];
        for (int i = pixels.length; --i >= 0;) {
            pixels[i] = argb;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    // ---- per-id caches, filled by packet 90/27 ----

    public static void applyImage(int imageId, byte[] png) {
        // The PNG is decoded as soon as it arrives, and a later answer for the same id replaces
        // the earlier image. If decoding throws, nothing is stored and getImage goes on returning
        // loadingImage.
        imageCache.put(new Integer(imageId), Image.createImage(png, 0, png.length));
    }

    public static void applyRecord(int recordId, byte recordType, byte[] payload) {
        // The record is decoded as an image. Its key packs the id and the type as described on the
        // cache above.
        recordCache.put(new Integer(recordId << 4 | recordType), Image.createImage(payload, 0, payload.length));
    }

    public static Image getImage(int itemId) {
        Integer key = new Integer(itemId);
        Image im = (Image) imageCache.get(key);
        if (im != null) {
            return im;
        }
        // Hashtable.put returns the previous value, which is null only the first time. So each id
        // is requested once until clearTargets empties the table.
        if (requested.put(key, key) == null) {
            PacketSender.requestImage(itemId);
        }
        return loadingImage;
    }

    /** The item's icon record, else its image. */
    public static Image getIcon(int itemId) {
        // Type 0 is the icon record. For example, item 7 looks up key 112.
        Image im = (Image) recordCache.get(new Integer(itemId << 4));
        // Without an icon record, the item's image is used. That lookup may itself send the
        // one-time request.
        return im != null ? im : getImage(itemId);
    }

    public static Image getItemIcon(int iconId, boolean flipped) {
        Image im = getIcon(iconId);
        // The placeholder is never mirrored. A real image is flipped again on every call, because
        // nothing here stores the flipped result.
        return flipped && im != loadingImage ? GameUtils.flipHorizontal(im) : im;
    }

    public static Image getStageImage(int cropLevel, int tier) {
        // A stage record is never requested here, so this returns the placeholder until
        // applyRecord stores it. For example, level 3 and tier 2 read key 50.
        Image im = (Image) recordCache.get(new Integer(cropLevel << 4 | tier));
        return im != null ? im : loadingImage;
    }

    /** An image by name from the image server; the flipped copy is made once the image is here. */
    public static Image getImage(String name, boolean flipped) {
        // A flipped request looks under "~" and the name first, so the mirrored image is stored
        // apart from the plain one.
        Image im = (Image) namedCache.get(flipped ? "~" + name : name);
        if (im != null) {
            return im;
        }
        // The mirror is made only once, from the plain image, and then stored so later calls find
        // it directly.
        if (flipped && (im = (Image) namedCache.get(name)) != null) {
            namedCache.put("~" + name, im = GameUtils.flipHorizontal(im));
            return im;
        }
        // Built-in items carry an empty name: there is nothing to download for them.
        if (name.length() > 0 && requested.put(name, name) == null) {
            // The callback is registered under the name before the request goes out. The request
            // carries the player's id together with the name.
            FriendRegistry.connect();
            MessageDispatcher.getInstance().registerCallback(name, new Dispatcher());
            MessageDispatcher.getInstance().sendRequest(AppConfig.player.id, name);
        }
        // Until the plain image arrives through post, both flipped and plain calls return the
        // placeholder. The flipped copy is made on the first flipped call after that.
        return loadingImage;
    }

    /** The image server's answer {name, png} for getImage(String, boolean). */
    public static void post(Object event) {
        // parts[0] is used as the cache key as it stands, so it must equal the name that was
        // requested.
        Object[] parts = (Object[]) event;
        byte[] data = (byte[]) parts[1];
        // A repeated answer overwrites the image. An existing "~" copy stays as it was.
        namedCache.put(parts[0], Image.createImage(data, 0, data.length));
    }

    /** Per frame: the shared images hold no animation state of their own. */
    public static void tickAll() {
    }

    public static void clearImages() {
        // Only the images are dropped. The marks in requested stay, so getImage returns
        // loadingImage for a cleared id without asking again until clearTargets runs.
        imageCache.clear();
    }

    public static void clearIcons() {
        recordCache.clear();
    }

    public static void clearData() {
        namedCache.clear();
    }

    /** Forgets which ids and names were asked for, so they are asked again. */
    public static void clearTargets() {
        requested.clear();
    }

    public static void resetGame() {
        // The three caches are cleared, but requested is not. Names and ids asked for earlier are
        // not requested again until clearTargets is called.
        clearImages();
        clearIcons();
        clearData();
    }

    // ---- the animal images of the barn zones (/barn.dat 76-144) ----

    public static Image zone1Egg, zone1Egg2, zone1EggUnknownSex, zone1Hatch1, zone1Hatch2;
    public static Image zone1YoungStand1, zone1YoungStand1Flipped, zone1YoungStand2, zone1YoungStand2Flipped,
            zone1YoungEat1, zone1YoungEat1Flipped, zone1YoungEat2, zone1YoungEat2Flipped;
    public static Image zone1AdultLegs1, zone1AdultLegs1Flipped, zone1AdultLegs2, zone1AdultLegs2Flipped;
    public static Image zone1AdultMaleHead, zone1AdultMaleHeadFlipped, zone1AdultMaleTail1,
            zone1AdultMaleTail1Flipped, zone1AdultMaleTail2, zone1AdultMaleTail2Flipped, zone1AdultMaleStand1,
            zone1AdultMaleStand1Flipped, zone1AdultMaleStand2, zone1AdultMaleStand2Flipped, zone1AdultMaleEat1,
            zone1AdultMaleEat1Flipped, zone1AdultMaleEat2, zone1AdultMaleEat2Flipped;
    public static Image zone1AdultFemaleHead1, zone1AdultFemaleHead1Flipped, zone1AdultFemaleHead2,
            zone1AdultFemaleHead2Flipped, zone1AdultFemaleEatHead, zone1AdultFemaleEatHeadFlipped,
            zone1AdultFemaleTail1, zone1AdultFemaleTail1Flipped, zone1AdultFemaleTail2,
            zone1AdultFemaleTail2Flipped, zone1AdultFemaleStand1, zone1AdultFemaleStand1Flipped,
            zone1AdultFemaleStand2, zone1AdultFemaleStand2Flipped, zone1AdultFemaleEat, zone1AdultFemaleEatFlipped;
    public static Image zone2YoungStand1, zone2YoungStand1Flipped, zone2YoungStand2, zone2YoungStand2Flipped,
            zone2YoungEat1, zone2YoungEat1Flipped, zone2YoungEat2, zone2YoungEat2Flipped;
    public static Image zone2AdultLegs1, zone2AdultLegs1Flipped, zone2AdultLegs2, zone2AdultLegs2Flipped,
            zone2AdultTail1, zone2AdultTail1Flipped, zone2AdultTail2, zone2AdultTail2Flipped;
    public static Image zone2AdultMaleHead, zone2AdultMaleHeadFlipped, zone2AdultMaleStand1,
            zone2AdultMaleStand1Flipped, zone2AdultMaleStand2, zone2AdultMaleStand2Flipped, zone2AdultMaleEat1,
            zone2AdultMaleEat1Flipped, zone2AdultMaleEat2, zone2AdultMaleEat2Flipped;
    public static Image zone2AdultFemaleHead, zone2AdultFemaleHeadFlipped, zone2AdultFemaleStand1,
            zone2AdultFemaleStand1Flipped, zone2AdultFemaleStand2, zone2AdultFemaleStand2Flipped,
            zone2AdultFemaleEat1, zone2AdultFemaleEat1Flipped, zone2AdultFemaleEat2, zone2AdultFemaleEat2Flipped;
    public static Image zone3YoungHead, zone3YoungHeadFlipped, zone3YoungLegs1, zone3YoungLegs1Flipped,
            zone3YoungLegs2, zone3YoungLegs2Flipped, zone3YoungTail1, zone3YoungTail1Flipped, zone3YoungTail2,
            zone3YoungTail2Flipped, zone3YoungStand1, zone3YoungStand1Flipped, zone3YoungStand2,
            zone3YoungStand2Flipped, zone3YoungEat1, zone3YoungEat1Flipped, zone3YoungEat2, zone3YoungEat2Flipped;
    public static Image zone3AdultTail1, zone3AdultTail1Flipped, zone3AdultTail2, zone3AdultTail2Flipped;
    public static Image zone3AdultMaleHead, zone3AdultMaleHeadFlipped, zone3AdultMaleLegs1,
            zone3AdultMaleLegs1Flipped, zone3AdultMaleLegs2, zone3AdultMaleLegs2Flipped, zone3AdultMaleStand1,
            zone3AdultMaleStand1Flipped, zone3AdultMaleStand2, zone3AdultMaleStand2Flipped, zone3AdultMaleEat1,
            zone3AdultMaleEat1Flipped, zone3AdultMaleEat2, zone3AdultMaleEat2Flipped;
    public static Image zone3AdultFemaleHead, zone3AdultFemaleHeadFlipped, zone3AdultFemaleLegs1,
            zone3AdultFemaleLegs1Flipped, zone3AdultFemaleLegs2, zone3AdultFemaleLegs2Flipped,
            zone3AdultFemaleStand1, zone3AdultFemaleStand1Flipped, zone3AdultFemaleStand2,
            zone3AdultFemaleStand2Flipped, zone3AdultFemaleEat1, zone3AdultFemaleEat1Flipped, zone3AdultFemaleEat2,
            zone3AdultFemaleEat2Flipped;

    private static Image barn(int index) {
        // Images load by their index in /barn.dat, and each call decodes the entry again.
        return ResourceLoader2.loadImageFrom("/barn.dat", index);
    }

    private static Image flip(Image src) {
        // Each call makes a new mirrored image, so every flipped field below holds its own copy.
        return GameUtils.flipHorizontal(src);
    }

    public static void loadZone1EggImages() {
        zone1Egg = barn(76);
        zone1Egg2 = barn(77);
        zone1EggUnknownSex = barn(78);
    }

    public static void loadZone1HatchImages() {
        zone1Hatch1 = barn(79);
        zone1Hatch2 = barn(80);
    }

    /**
     * This one call clears both the egg and the hatch images.
     */
    public static void releaseZone1EggImages() {
        zone1Egg = zone1Egg2 = zone1EggUnknownSex = zone1Hatch1 = zone1Hatch2 = null;
    }

    public static void loadZone1YoungImages() {
        // The assignment inside the call stores the plain image first, and then its mirror is made
        // from it.
        zone1YoungStand1Flipped = flip(zone1YoungStand1 = barn(81));
        zone1YoungStand2Flipped = flip(zone1YoungStand2 = barn(82));
        zone1YoungEat1Flipped = flip(zone1YoungEat1 = barn(83));
        zone1YoungEat2Flipped = flip(zone1YoungEat2 = barn(84));
    }

    public static void releaseZone1YoungImages() {
        zone1YoungStand1 = zone1YoungStand1Flipped = zone1YoungStand2 = zone1YoungStand2Flipped = null;
        zone1YoungEat1 = zone1YoungEat1Flipped = zone1YoungEat2 = zone1YoungEat2Flipped = null;
    }

    /**
     * Legs 85 and 86 serve both the male and the female adults. Loading either set decodes them
     * again.
     */
    public static void reloadZone1AdultSharedImages() {
        zone1AdultLegs1Flipped = flip(zone1AdultLegs1 = barn(85));
        zone1AdultLegs2Flipped = flip(zone1AdultLegs2 = barn(86));
    }

    public static void loadZone1AdultMaleImages() {
        reloadZone1AdultSharedImages();
        zone1AdultMaleHeadFlipped = flip(zone1AdultMaleHead = barn(87));
        zone1AdultMaleTail1Flipped = flip(zone1AdultMaleTail1 = barn(88));
        zone1AdultMaleTail2Flipped = flip(zone1AdultMaleTail2 = barn(89));
        zone1AdultMaleStand1Flipped = flip(zone1AdultMaleStand1 = barn(90));
        zone1AdultMaleStand2Flipped = flip(zone1AdultMaleStand2 = barn(91));
        zone1AdultMaleEat1Flipped = flip(zone1AdultMaleEat1 = barn(92));
        zone1AdultMaleEat2Flipped = flip(zone1AdultMaleEat2 = barn(93));
    }

    public static void releaseZone1AdultMaleImages() {
        // This also clears the shared legs, which the female set uses too. If female images are
        // still on screen, call reloadZone1AdultSharedImages or loadZone1AdultFemaleImages again.
        zone1AdultLegs1 = zone1AdultLegs1Flipped = zone1AdultLegs2 = zone1AdultLegs2Flipped = null;
        zone1AdultMaleHead = zone1AdultMaleHeadFlipped = zone1AdultMaleTail1 = zone1AdultMaleTail1Flipped = null;
        zone1AdultMaleTail2 = zone1AdultMaleTail2Flipped = zone1AdultMaleStand1 = zone1AdultMaleStand1Flipped = null;
        zone1AdultMaleStand2 = zone1AdultMaleStand2Flipped = zone1AdultMaleEat1 = zone1AdultMaleEat1Flipped = null;
        zone1AdultMaleEat2 = zone1AdultMaleEat2Flipped = null;
    }

    public static void loadZone1AdultFemaleImages() {
        reloadZone1AdultSharedImages();
        zone1AdultFemaleHead1Flipped = flip(zone1AdultFemaleHead1 = barn(94));
        zone1AdultFemaleHead2Flipped = flip(zone1AdultFemaleHead2 = barn(95));
        zone1AdultFemaleEatHeadFlipped = flip(zone1AdultFemaleEatHead = barn(96));
        zone1AdultFemaleTail1Flipped = flip(zone1AdultFemaleTail1 = barn(97));
        zone1AdultFemaleTail2Flipped = flip(zone1AdultFemaleTail2 = barn(98));
        zone1AdultFemaleStand1Flipped = flip(zone1AdultFemaleStand1 = barn(99));
        zone1AdultFemaleStand2Flipped = flip(zone1AdultFemaleStand2 = barn(100));
        zone1AdultFemaleEatFlipped = flip(zone1AdultFemaleEat = barn(101));
    }

    public static void releaseZone1AdultFemaleImages() {
        // This clears the shared legs as well, so the male set loses them in the same way.
        zone1AdultLegs1 = zone1AdultLegs1Flipped = zone1AdultLegs2 = zone1AdultLegs2Flipped = null;
        zone1AdultFemaleHead1 = zone1AdultFemaleHead1Flipped = zone1AdultFemaleHead2 = zone1AdultFemaleHead2Flipped = null;
        zone1AdultFemaleEatHead = zone1AdultFemaleEatHeadFlipped = zone1AdultFemaleTail1 = zone1AdultFemaleTail1Flipped = null;
        zone1AdultFemaleTail2 = zone1AdultFemaleTail2Flipped = zone1AdultFemaleStand1 = zone1AdultFemaleStand1Flipped = null;
        zone1AdultFemaleStand2 = zone1AdultFemaleStand2Flipped = zone1AdultFemaleEat = zone1AdultFemaleEatFlipped = null;
    }

    public static void loadZone2YoungImages() {
        zone2YoungStand1Flipped = flip(zone2YoungStand1 = barn(102));
        zone2YoungStand2Flipped = flip(zone2YoungStand2 = barn(103));
        zone2YoungEat1Flipped = flip(zone2YoungEat1 = barn(104));
        zone2YoungEat2Flipped = flip(zone2YoungEat2 = barn(105));
    }

    public static void releaseZone2YoungImages() {
        zone2YoungStand1 = zone2YoungStand1Flipped = zone2YoungStand2 = zone2YoungStand2Flipped = null;
        zone2YoungEat1 = zone2YoungEat1Flipped = zone2YoungEat2 = zone2YoungEat2Flipped = null;
    }

    /**
     * Legs and tails 106 to 109 serve both sexes in zone 2. Each of the two release methods clears
     * them.
     */
    public static void reloadZone2AdultSharedImages() {
        zone2AdultLegs1Flipped = flip(zone2AdultLegs1 = barn(106));
        zone2AdultLegs2Flipped = flip(zone2AdultLegs2 = barn(107));
        zone2AdultTail1Flipped = flip(zone2AdultTail1 = barn(108));
        zone2AdultTail2Flipped = flip(zone2AdultTail2 = barn(109));
    }

    private static void releaseZone2AdultSharedImages() {
        // This is called by both the male and the female release. Releasing one sex therefore
        // empties the shared parts for the other.
        zone2AdultLegs1 = zone2AdultLegs1Flipped = zone2AdultLegs2 = zone2AdultLegs2Flipped = null;
        zone2AdultTail1 = zone2AdultTail1Flipped = zone2AdultTail2 = zone2AdultTail2Flipped = null;
    }

    public static void loadZone2AdultMaleImages() {
        reloadZone2AdultSharedImages();
        zone2AdultMaleHeadFlipped = flip(zone2AdultMaleHead = barn(110));
        zone2AdultMaleStand1Flipped = flip(zone2AdultMaleStand1 = barn(111));
        zone2AdultMaleStand2Flipped = flip(zone2AdultMaleStand2 = barn(112));
        zone2AdultMaleEat1Flipped = flip(zone2AdultMaleEat1 = barn(113));
        zone2AdultMaleEat2Flipped = flip(zone2AdultMaleEat2 = barn(114));
    }

    public static void releaseZone2AdultMaleImages() {
        releaseZone2AdultSharedImages();
        zone2AdultMaleHead = zone2AdultMaleHeadFlipped = zone2AdultMaleStand1 = zone2AdultMaleStand1Flipped = null;
        zone2AdultMaleStand2 = zone2AdultMaleStand2Flipped = zone2AdultMaleEat1 = zone2AdultMaleEat1Flipped = null;
        zone2AdultMaleEat2 = zone2AdultMaleEat2Flipped = null;
    }

    public static void loadZone2AdultFemaleImages() {
        reloadZone2AdultSharedImages();
        zone2AdultFemaleHeadFlipped = flip(zone2AdultFemaleHead = barn(115));
        zone2AdultFemaleStand1Flipped = flip(zone2AdultFemaleStand1 = barn(116));
        zone2AdultFemaleStand2Flipped = flip(zone2AdultFemaleStand2 = barn(117));
        zone2AdultFemaleEat1Flipped = flip(zone2AdultFemaleEat1 = barn(118));
        zone2AdultFemaleEat2Flipped = flip(zone2AdultFemaleEat2 = barn(119));
    }

    public static void releaseZone2AdultFemaleImages() {
        releaseZone2AdultSharedImages();
        zone2AdultFemaleHead = zone2AdultFemaleHeadFlipped = zone2AdultFemaleStand1 = zone2AdultFemaleStand1Flipped = null;
        zone2AdultFemaleStand2 = zone2AdultFemaleStand2Flipped = zone2AdultFemaleEat1 = zone2AdultFemaleEat1Flipped = null;
        zone2AdultFemaleEat2 = zone2AdultFemaleEat2Flipped = null;
    }

    public static void loadZone3YoungImages() {
        zone3YoungHeadFlipped = flip(zone3YoungHead = barn(120));
        zone3YoungLegs1Flipped = flip(zone3YoungLegs1 = barn(121));
        zone3YoungLegs2Flipped = flip(zone3YoungLegs2 = barn(122));
        zone3YoungTail1Flipped = flip(zone3YoungTail1 = barn(123));
        zone3YoungTail2Flipped = flip(zone3YoungTail2 = barn(124));
        zone3YoungStand1Flipped = flip(zone3YoungStand1 = barn(125));
        zone3YoungStand2Flipped = flip(zone3YoungStand2 = barn(126));
        zone3YoungEat1Flipped = flip(zone3YoungEat1 = barn(127));
        zone3YoungEat2Flipped = flip(zone3YoungEat2 = barn(128));
    }

    public static void releaseZone3YoungImages() {
        zone3YoungHead = zone3YoungHeadFlipped = zone3YoungLegs1 = zone3YoungLegs1Flipped = null;
        zone3YoungLegs2 = zone3YoungLegs2Flipped = zone3YoungTail1 = zone3YoungTail1Flipped = null;
        zone3YoungTail2 = zone3YoungTail2Flipped = zone3YoungStand1 = zone3YoungStand1Flipped = null;
        zone3YoungStand2 = zone3YoungStand2Flipped = zone3YoungEat1 = zone3YoungEat1Flipped = null;
        zone3YoungEat2 = zone3YoungEat2Flipped = null;
    }

    /**
     * Tails 129 and 130 are shared by both sexes in zone 3.
     */
    public static void reloadZone3AdultSharedImages() {
        zone3AdultTail1Flipped = flip(zone3AdultTail1 = barn(129));
        zone3AdultTail2Flipped = flip(zone3AdultTail2 = barn(130));
    }

    public static void loadZone3AdultMaleImages() {
        reloadZone3AdultSharedImages();
        zone3AdultMaleHeadFlipped = flip(zone3AdultMaleHead = barn(131));
        zone3AdultMaleLegs1Flipped = flip(zone3AdultMaleLegs1 = barn(132));
        zone3AdultMaleLegs2Flipped = flip(zone3AdultMaleLegs2 = barn(133));
        zone3AdultMaleStand1Flipped = flip(zone3AdultMaleStand1 = barn(134));
        zone3AdultMaleStand2Flipped = flip(zone3AdultMaleStand2 = barn(135));
        zone3AdultMaleEat1Flipped = flip(zone3AdultMaleEat1 = barn(136));
        zone3AdultMaleEat2Flipped = flip(zone3AdultMaleEat2 = barn(137));
    }

    public static void releaseZone3AdultMaleImages() {
        // This clears the shared tails that the female set also draws. The female release below
        // does the same to the male set.
        zone3AdultTail1 = zone3AdultTail1Flipped = zone3AdultTail2 = zone3AdultTail2Flipped = null;
        zone3AdultMaleHead = zone3AdultMaleHeadFlipped = zone3AdultMaleLegs1 = zone3AdultMaleLegs1Flipped = null;
        zone3AdultMaleLegs2 = zone3AdultMaleLegs2Flipped = zone3AdultMaleStand1 = zone3AdultMaleStand1Flipped = null;
        zone3AdultMaleStand2 = zone3AdultMaleStand2Flipped = zone3AdultMaleEat1 = zone3AdultMaleEat1Flipped = null;
        zone3AdultMaleEat2 = zone3AdultMaleEat2Flipped = null;
    }

    public static void loadZone3AdultFemaleImages() {
        reloadZone3AdultSharedImages();
        zone3AdultFemaleHeadFlipped = flip(zone3AdultFemaleHead = barn(138));
        zone3AdultFemaleLegs1Flipped = flip(zone3AdultFemaleLegs1 = barn(139));
        zone3AdultFemaleLegs2Flipped = flip(zone3AdultFemaleLegs2 = barn(140));
        zone3AdultFemaleStand1Flipped = flip(zone3AdultFemaleStand1 = barn(141));
        zone3AdultFemaleStand2Flipped = flip(zone3AdultFemaleStand2 = barn(142));
        zone3AdultFemaleEat1Flipped = flip(zone3AdultFemaleEat1 = barn(143));
        zone3AdultFemaleEat2Flipped = flip(zone3AdultFemaleEat2 = barn(144));
    }

    public static void releaseZone3AdultFemaleImages() {
        zone3AdultTail1 = zone3AdultTail1Flipped = zone3AdultTail2 = zone3AdultTail2Flipped = null;
        zone3AdultFemaleHead = zone3AdultFemaleHeadFlipped = zone3AdultFemaleLegs1 = zone3AdultFemaleLegs1Flipped = null;
        zone3AdultFemaleLegs2 = zone3AdultFemaleLegs2Flipped = zone3AdultFemaleStand1 = zone3AdultFemaleStand1Flipped = null;
        zone3AdultFemaleStand2 = zone3AdultFemaleStand2Flipped = zone3AdultFemaleEat1 = zone3AdultFemaleEat1Flipped = null;
        zone3AdultFemaleEat2 = zone3AdultFemaleEat2Flipped = null;
    }
}
