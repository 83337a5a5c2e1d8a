/*
 * Decodes incoming server packets for a MIDP client and applies them to shared game state and the
 * screen currently on display. handlePacket reads a group byte and, for most groups, a subcode
 * byte. It then reads the remaining fields in the order the server wrote them, either inline or in
 * a private per-group handler. Results go into static state such as GameState, FarmScene,
 * BattleScene, AppConfig and ConnectRequest.itemLists, or into the current screen after a check of
 * its name. Every field comes from one sequential input stream, so a handler must read fields it
 * does not need to stay aligned with the rest. handlePacket catches and prints any exception, so a
 * malformed packet stops at the first failed read and earlier changes stay in place. Instances
 * also act as an EventHandler that turns an image reply into an Image for one FriendEntry.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Serves two unrelated roles: an instance is an EventHandler bound to one FriendEntry, while the
 * static methods decode all server packets.
 */
public class ImageResponseHandler implements EventHandler {
    /**
     * The friend entry whose image is filled in when a matching reply arrives; it is null for
     * instances made with the no-argument constructor.
     */
    private FriendEntry holder;

    /**
     * Binds the handler to the entry whose imageKey a later reply must match.
     */
    ImageResponseHandler(FriendEntry entry) {
        this.holder = entry;
    }

    /**
     * Expects an Object[] whose first element is a String key and whose second is the encoded
     * image bytes; any other shape fails with a ClassCastException.
     */
    public final void handleEvent(Object o) {
        Object[] reply = (Object[]) o;
        String key = (String) reply[0];
        byte[] data = (byte[]) reply[1];
        // A reply for a different key is ignored, so a stale reply for an entry whose imageKey has
        // since changed does not overwrite its picture.
        if (key.equals(this.holder.imageKey)) {
            // Decodes the whole byte array as an image; if the bytes are not a supported image
            // format, Image.createImage throws and the entry keeps its previous image.
            this.holder.image = Image.createImage(data, 0, data.length);
        }
    }

    /**
     * Creates a handler with no bound entry; handleEvent on such an instance would throw when it
     * reads holder.imageKey.
     */
    public ImageResponseHandler() {}

    /**
     * Entry point for one received packet: the first byte selects a group and most groups read a
     * second subcode byte, after which fields are consumed in wire order. Cases with no matching
     * subcode simply return, which leaves any unread bytes in the packet.
     */
    public static void handlePacket(Packet packet) {
        try {
            // The group byte must be read before anything else; every branch below assumes the
            // stream is positioned just after it.
            switch (packet.getInput().readByte()) {
                case -1:
                    // Group -1 carries no payload; the client shows its own current clock in
                    // milliseconds as an alert.
                    AlertDialog.showText(Long.toString(System.currentTimeMillis()), false);
                    return;
                case 1:
                    handleGamePacket(packet);
                    break;
                // Group 2 handles plot updates inline, with its own try so a failed read here ends
                // the outer switch through the break in the catch instead of reaching the outer
                // handler.
                case 2:
                    {
                        try {
                            switch (packet.getInput().readByte()) {
                                // Subcode 79 appends a new plot whose id is the received value,
                                // but only when the player is viewing someone else's farm
                                // (isOwnFarm false).
                                case 79:
                                    {
                                        int timestamp = packet.getInput().readInt();
                                        if (!GameState.getInstance().isOwnFarm) {
                                            CardState cardState = new CardState();
                                            // The plot is added first so that plotCount - 1 names
                                            // its index; with 3 existing plots the new one lands
                                            // at index 3.
                                            GameState.getInstance().addPlot(cardState);
                                            int cardIndex = GameState.getInstance().plotCount - 1;
                                            cardState.reset();
                                            cardState.id = timestamp;
                                            // Busy markers are cleared before the new slot is
                                            // flagged as loaded, matching the order used by group
                                            // 1 subcodes 92 and 93.
                                            FarmScreen2.getInstance().clearBusyPlots();
                                            GameState.getInstance().plotLoaded[cardIndex] = true;
                                        }
                                        return;
                                    }
                                // Subcode 80 refreshes one plot. It is applied only when the
                                // incoming pause time is not older than the stored one and the
                                // plot id matches, so out-of-order or mismatched updates are
                                // dropped.
                                case 80:
                                    {
                                        GameState state = GameState.getInstance();
                                        byte cardNumber = packet.getInput().readByte();
                                        long pauseTime = packet.getInput().readLong();
                                        // The plot number comes straight from the packet and
                                        // indexes GameState's plots with no range check here.
                                        CardState card = state.getPlot((int) cardNumber);
                                        // Example: a stored pauseTime of 1000 accepts updates
                                        // stamped 1000 or later; one stamped 999 is dropped before
                                        // any further field is read.
                                        if (pauseTime >= card.pauseTime) {
                                            card.pauseTime = pauseTime;
                                            // An int sits between the pause time and the plot id
                                            // and is skipped.
                                            packet.getInput().readInt();
                                            long timestamp = packet.getInput().readLong();
                                            // The packet names the plot by number and also by id;
                                            // if the id differs, the plot has been replaced since
                                            // the update was sent, and the remaining fields are
                                            // left unread.
                                            if (card.id == timestamp) {
                                                card.cropId = packet.getInput().readInt();
                                                card.cropName = packet.getInput().readUTF();
                                                card.active = packet.getInput().readByte();
                                                card.stage = packet.getInput().readByte();
                                                card.score = packet.getInput().readByte();
                                                card.count = packet.getInput().readInt();
                                                card.cooldown = packet.getInput().readInt();
                                                card.rank = packet.getInput().readByte();
                                                card.bonus = packet.getInput().readByte();
                                                card.extra = packet.getInput().readInt();
                                                card.elapsed = packet.getInput().readInt();
                                                card.duration = packet.getInput().readInt();
                                                card.mode = packet.getInput().readByte();
                                                card.flag = packet.getInput().readByte();
                                                // The trailing message is shown over the plot only
                                                // when it is non-empty.
                                                String message = packet.getInput().readUTF();
                                                if (message != null && !message.equals("")) {
                                                    FarmScreen2.getInstance();
                                                    FarmScreen2.showPlotMessage(cardNumber, message);
                                                }
                                                FarmScreen2.getInstance().clearBusyPlots();
                                                // Resets the local timer base to now so that the
                                                // countdown derived in updateTimer starts from the
                                                // moment this update arrived.
                                                card.secondsSince = 0;
                                                card.startTime = System.currentTimeMillis();
                                                card.updateTimer();
                                                card.updateIcon();
                                            }
                                        }
                                        return;
                                    }
                                default:
                                    return;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                // Groups 3 to 9, 11 and 15 are delegated to private handlers that read their own
                // subcode byte.
                case 3:
                    handleCardPacket(packet);
                    break;
                case 4:
                    handleFarmPacket(packet);
                    break;
                case 5:
                    handleMessagePacket(packet);
                    break;
                case 6:
                    handleFriendPacket(packet);
                    break;
                case 7:
                    handleRankPacket(packet);
                    break;
                case 8:
                    handleInventoryPacket(packet);
                    break;
                case 9:
                    handleSessionPacket(packet);
                    break;
                // Group 10 handles launches of a creature's launcher; subcode 7 is the server's
                // answer to a launch and subcode 8 carries the result.
                case 10:
                    {
                        switch (packet.getInput().readByte()) {
                            case 7:
                                {
                                    int creatureId = packet.getInput().readInt();
                                    byte accepted = packet.getInput().readByte();
                                    // When the answer concerns the local player, the waiting
                                    // dialog is closed; an accepted launch starts the player's
                                    // existing launcher, if one exists.
                                    if (creatureId == AppConfig.player.id) {
                                        AlertDialog.closeDialog();
                                        if (accepted == 1) {
                                            if (Creature.localPlayer.launcher != null) {
                                                Creature.localPlayer.launcher.launch();
                                            }
                                            return;
                                        }
                                        // On rejection the battle menu is restored, and the reason
                                        // text, present only in this branch, is shown when
                                        // non-empty.
                                        BattleHud.restoreMenu();
                                        String message = packet.getInput().readUTF();
                                        if (message.length() > 0) {
                                            AlertDialog.showAlert(message, true);
                                        }
                                        return;
                                    }
                                    // For any other creature, an accepted launch builds a fresh
                                    // Launcher at the creature's position and pauses the creature
                                    // while it runs; rejections for other creatures are ignored.
                                    Creature creature = FarmScene.findCreature(creatureId);
                                    if (creature != null && accepted == 1) {
                                        creature.launcher = new Launcher(creature.x, creature.y, -1, creature);
                                        creature.launcher.launch();
                                        creature.setPaused(true);
                                    }
                                    return;
                                }
                            case 8:
                                {
                                    // Results apply only to a known creature that already has a
                                    // launcher; otherwise the rest of the packet is left unread.
                                    Creature creature = FarmScene.findCreature(packet.getInput().readInt());
                                    if (creature != null && creature.launcher != null) {
                                        byte kind = packet.getInput().readByte();
                                        // Kind 1 carries a full result: a value, title, text,
                                        // amount and extra string, passed to setResult in the
                                        // argument order shown. Other kinds carry only a title,
                                        // with zeros and empty strings filled in.
                                        if (kind == 1) {
                                            int value = packet.getInput().readInt();
                                            String title = packet.getInput().readUTF();
                                            String text = packet.getInput().readUTF();
                                            int amount = packet.getInput().readInt();
                                            String extra = packet.getInput().readUTF();
                                            creature.launcher.setResult(kind, title, value, title, amount, extra, text);
                                            return;
                                        }
                                        String title = packet.getInput().readUTF();
                                        creature.launcher.setResult(kind, title, 0, "", 0, "", "");
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                case 11:
                    handleBetPacket(packet);
                    break;
                case 15:
                    handleMenuPacket(packet);
                    break;
                // Group 18 covers shop list updates; its own try prints and swallows failures so
                // they do not reach the outer catch.
                case 18:
                    {
                        try {
                            switch (packet.getInput().readByte()) {
                                case 92:
                                    {
                                        // Subcode 92 resets a list by id, but only if the shop
                                        // screen is showing; otherwise the id is read and dropped.
                                        int listId = packet.getInput().readInt();
                                        if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                                            ((ConnectRequest) Display.currentScreen).resetList(listId);
                                        }
                                        return;
                                    }
                                case 93:
                                    {
                                        // Subcode 93 reports a sale as result, item id and sold
                                        // quantity, applied to the open shop screen only.
                                        int result = packet.getInput().readInt();
                                        int itemId = packet.getInput().readInt();
                                        int soldQuantity = packet.getInput().readInt();
                                        if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                                            ((ConnectRequest) Display.currentScreen).applyUpdate(result, itemId, soldQuantity);
                                        }
                                        return;
                                    }
                                // Subcode 120 delegates to handleShopPacket; the break leaves the
                                // inner switch and the break after it leaves the group.
                                case 120:
                                    handleShopPacket(packet);
                                    break;
                                default:
                                    return;
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                // Group 19 drives the battle scene: readiness, bets, turns, results, arena lists,
                // stats and attacks. Most subcodes first check that the packet's room id equals
                // AppConfig.roomId.
                case 19:
                    {
                        switch (packet.getInput().readByte()) {
                            case 1:
                                {
                                    // Subcode 1 updates one fighter's ready flag. A remote fighter
                                    // becomes the selected one, while a local fighter has its
                                    // dialog closed; the menu is redrawn even when the room or
                                    // creature does not match.
                                    int roomId = packet.getInput().readInt();
                                    int creatureId = packet.getInput().readInt();
                                    byte readyFlag = packet.getInput().readByte();
                                    Creature creature = FarmScene.findCreature(creatureId);
                                    if (roomId == AppConfig.roomId && creature != null) {
                                        creature.ready = readyFlag == 1;
                                        if (creature.isLocal) {
                                            AlertDialog.closeDialog();
                                        } else {
                                            BattleScene.selectedId = creature.id;
                                        }
                                    }
                                    BattleScene.showMenu();
                                    return;
                                }
                            case 2:
                                {
                                    // Subcode 2 skips one int and stores the current bet.
                                    AlertDialog.closeDialog();
                                    packet.getInput().readInt();
                                    BattleScene.bet = packet.getInput().readInt();
                                    return;
                                }
                            case 3:
                                {
                                    AlertDialog.closeDialog();
                                    // Subcode 3 passes the turn id to BattleScene only when the
                                    // room matches; the dialog is closed in either case.
                                    if (packet.getInput().readInt() == AppConfig.roomId) {
                                        BattleScene.onTurn(packet.getInput().readInt());
                                        return;
                                    }
                                    break;
                                }
                            case 5:
                                {
                                    // Subcode 5 ends a round: betting stops, the winner's id picks
                                    // image 0 (win) or 1 (loss) from BattleScene.loadImages, and
                                    // the local player plays action 1 or 5 accordingly.
                                    BattleScene.betting = false;
                                    int winnerId = packet.getInput().readInt();
                                    // The winner's name string is read and discarded.
                                    packet.getInput().readUTF();
                                    Image[] images = BattleScene.loadImages();
                                    Image image;
                                    if (winnerId == AppConfig.player.id) {
                                        image = images[0];
                                        Creature.localPlayer.setAction(1, true);
                                    } else {
                                        image = images[1];
                                        Creature.localPlayer.setAction(5, true);
                                    }
                                    // Screen offsets default to zero and are taken from the map's
                                    // scroll only when the public map is showing, so the effect is
                                    // placed in screen coordinates.
                                    int[] offset = {0, 0};
                                    if (Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY)) {
                                        offset = ((FarmScreen) Display.currentScreen).getScrollOffset();
                                    }
                                    // The effect is centred horizontally above the player: with x
                                    // 100, an image 40 wide and scroll 0, its left edge is 100 -
                                    // 20 = 80, and its top sits 75 pixels plus the image height
                                    // above the player's y.
                                    ChatMessage2 effect = new ChatMessage2(Creature.localPlayer.x - (image.getWidth() >> 1) - offset[0],
                                            Creature.localPlayer.y - 75 - image.getHeight() - offset[1], image);
                                    effect.scrolling = false;
                                    effect.start();
                                    BattleScene.addEffect(effect);
                                    // After the result the ready flag is cleared on one side: the
                                    // local player when it was not their turn, otherwise the first
                                    // non-player creature found.
                                    if (!BattleScene.myTurn) {
                                        Creature.localPlayer.ready = false;
                                    } else {
                                        Creature opponent = FarmScene.findNonPlayerCreature();
                                        if (opponent != null) {
                                            opponent.ready = false;
                                        }
                                    }
                                    BattleScene.showMenu();
                                    return;
                                }
                            // Subcode 6 lists arena rooms: each entry carries an item id, two
                            // skipped ints, a player count with that many (id, name, note)
                            // records, a skipped byte and a stake value.
                            case 6:
                                {
                                    Vector items = new Vector();
                                    int count = packet.getInput().readInt();
                                    for (int i = 0; i < count; i++) {
                                        int itemId = packet.getInput().readInt();
                                        packet.getInput().readInt();
                                        packet.getInput().readInt();
                                        int playerCount = packet.getInput().readInt();
                                        ImageHolder2[] players = null;
                                        if (playerCount > 0) {
                                            // The player array is allocated only when there is at
                                            // least one player and always has two slots, so an
                                            // entry with one player leaves slot 1 null and an
                                            // entry with none passes null to FarmItem.
                                            players = new ImageHolder2[2];
                                        }
                                        for (int j = 0; j < playerCount; j++) {
                                            int playerId = packet.getInput().readInt();
                                            String name = packet.getInput().readUTF();
                                            String note = packet.getInput().readUTF();
                                            // only the first two players are kept
                                            if (j < 2) {
                                                players[j] = new ImageHolder2();
                                                players[j].id = playerId;
                                                players[j].isFriend = FriendListScreen.isFriend(playerId);
                                                players[j].name = name;
                                                players[j].imageKey = note;
                                            }
                                        }
                                        packet.getInput().readByte();
                                        int value = packet.getInput().readInt();
                                        FarmItem farmItem = new FarmItem(itemId, players);
                                        farmItem.setStake(value);
                                        items.addElement(farmItem);
                                    }
                                    // With zero entries nothing is shown. Otherwise the open shop
                                    // screen is reused, or a new list screen with a fixed title is
                                    // created, before the entries are loaded into tabs and slid
                                    // in.
                                    if (count > 0) {
                                        ConnectRequest connectRequest;
                                        if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                                            connectRequest = (ConnectRequest) Display.currentScreen;
                                        } else {
                                            connectRequest = new ConnectRequest((byte) -1, (byte) 5, (byte) -1);
                                            connectRequest.title = "L\u00f4i \u0111\u00e0i";
                                        }
                                        connectRequest.openListWithTabs(items);
                                        connectRequest.slide(1, false);
                                        return;
                                    }
                                    break;
                                }
                            case 7:
                                {
                                    // Subcode 7 starts a betting phase: it sets the target fighter
                                    // and the time left in whole seconds, e.g. 15500 ms becomes
                                    // 15.
                                    AlertDialog.closeDialog();
                                    if (AppConfig.roomId == packet.getInput().readInt()) {
                                        packet.getInput().readInt();
                                        BattleScene.targetId = packet.getInput().readInt();
                                        BattleScene.timeLeft = packet.getInput().readInt() / 1000;
                                        // Stat records run to the end of the packet; each is an id
                                        // and a skipped long, followed by hp, max hp, mp, max mp
                                        // and exp, which are read only for a known creature.
                                        while (packet.getInput().available() > 0) {
                                            int creatureId = packet.getInput().readInt();
                                            packet.getInput().readLong();
                                            Creature creature = FarmScene.findCreature(creatureId);
                                            if (creature != null) {
                                                creature.hp = packet.getInput().readInt();
                                                creature.maxHp = packet.getInput().readInt();
                                                creature.mp = packet.getInput().readInt();
                                                creature.maxMp = packet.getInput().readInt();
                                                creature.exp = packet.getInput().readInt();
                                            }
                                        }
                                        BattleScene.startBet();
                                        return;
                                    }
                                    break;
                                }
                            case 8:
                                {
                                    // Subcode 8 resyncs the battle: it stores the active fighter
                                    // and bet, then reads fixed-size fighter records until the
                                    // packet is exhausted.
                                    if (packet.getInput().readInt() == AppConfig.roomId) {
                                        int activeFighter = packet.getInput().readInt();
                                        BattleScene.bet = packet.getInput().readInt();
                                        while (packet.getInput().available() > 0) {
                                            int creatureId = packet.getInput().readInt();
                                            // All six fields of a record are read before the
                                            // creature lookup, so an unknown creature leaves the
                                            // stream aligned.
                                            byte readyFlag = packet.getInput().readByte();
                                            int hp = packet.getInput().readInt();
                                            int level = packet.getInput().readInt();
                                            int mp = packet.getInput().readInt();
                                            int bonus = packet.getInput().readInt();
                                            Creature creature = FarmScene.findCreature(creatureId);
                                            if (creature != null) {
                                                creature.ready = readyFlag == 1;
                                                // setMp and setHp receive the fields named bonus and
                                                // level, then mp and hp are assigned directly; the
                                                // order is kept as written because the setters run
                                                // before the direct assignments.
                                                creature.setMp(bonus);
                                                creature.setHp(level);
                                                creature.mp = mp;
                                                creature.hp = hp;
                                                if (!creature.isLocal) {
                                                    // Every non-local fighter in the record list becomes
                                                    // the selected one in turn, so the last remote
                                                    // record wins.
                                                    BattleScene.selectedId = creature.id;
                                                }
                                            }
                                        }
                                        BattleScene.setCurrentTurn(activeFighter);
                                        BattleScene.showMenu();
                                        return;
                                    }
                                    break;
                                }
                            case 9:
                                {
                                    // Subcode 9 skips an int and, when the next id is the local
                                    // player, asks for the room list with -9, the zone value that
                                    // session subcode 2 derives from room ids -90000 and below.
                                    packet.getInput().readInt();
                                    if (packet.getInput().readInt() == AppConfig.player.id) {
                                        PacketSender.requestArenaRooms(-9);
                                        return;
                                    }
                                    break;
                                }
                            case 10:
                                {
                                    // Subcode 10 applies one attack: the attacker's new hp and mp,
                                    // the defender's new hp, mp and hp loss, and a marked fighter
                                    // with a value; the dialog closes even when the room does not
                                    // match.
                                    int roomId = packet.getInput().readInt();
                                    AlertDialog.closeDialog();
                                    if (roomId == AppConfig.roomId) {
                                        int attackerId = packet.getInput().readInt();
                                        int attackerHp = packet.getInput().readInt();
                                        int attackerMp = packet.getInput().readInt();
                                        int defenderId = packet.getInput().readInt();
                                        int defenderHp = packet.getInput().readInt();
                                        int defenderMp = packet.getInput().readInt();
                                        int markedId = packet.getInput().readInt();
                                        int markValue = packet.getInput().readInt();
                                        int hpLoss = packet.getInput().readInt();
                                        BattleScene.setAttackerStats(attackerId, attackerHp, attackerMp, 0);
                                        BattleScene.damageFighter(defenderId, defenderHp, defenderMp, hpLoss);
                                        BattleScene.setFighterTarget(markedId, markValue);
                                        return;
                                    }
                                    break;
                                }
                            case 11:
                                {
                                    // Subcode 11 reads item records to the end of the packet and
                                    // groups them by image and type through addGrouped, so the
                                    // panel receives GameItem arrays rather than single items.
                                    Vector groups = new Vector();
                                    while (packet.getInput().available() > 0) {
                                        GameItem gameItem = new GameItem();
                                        gameItem.imageId = packet.getInput().readInt();
                                        gameItem.itemKey = packet.getInput().readUTF();
                                        gameItem.name = packet.getInput().readUTF();
                                        gameItem.sellPrice = packet.getInput().readInt();
                                        gameItem.buyPrice = packet.getInput().readInt();
                                        gameItem.level = packet.getInput().readInt();
                                        gameItem.type = packet.getInput().readInt();
                                        gameItem.sex = packet.getInput().readByte();
                                        // Any non-zero byte marks the item as featured.
                                        if (packet.getInput().readByte() == 0) {
                                            gameItem.featured = false;
                                        } else {
                                            gameItem.featured = true;
                                        }
                                        gameItem.note = packet.getInput().readUTF();
                                        gameItem.imageUrl = packet.getInput().readUTF();
                                        gameItem.imageName = packet.getInput().readUTF();
                                        addGrouped(groups, gameItem);
                                    }
                                    AlertDialog.closeDialog();
                                    // The grouped panel is shown only on the public map while a
                                    // battle is active; otherwise the parsed items are dropped.
                                    if (Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY) && BattleScene.active) {
                                        ((FarmScreen) Display.currentScreen).showPanel(groups);
                                        return;
                                    }
                                    break;
                                }
                            case 12:
                                {
                                    // Subcode 12 updates one player's hp and mp if the creature is
                                    // present, and passes the name and a value to the public map
                                    // screen if that screen is showing.
                                    int creatureId = packet.getInput().readInt();
                                    String name = packet.getInput().readUTF();
                                    int plotValue = packet.getInput().readInt();
                                    int hp = packet.getInput().readInt();
                                    int mp = packet.getInput().readInt();
                                    Creature creature = FarmScene.findCreature(creatureId);
                                    if (creature != null) {
                                        creature.setHp(hp);
                                        creature.setMp(mp);
                                    }
                                    if (Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY)) {
                                        ((FarmScreen) Display.currentScreen).onPlayerUpdate(creatureId, name, plotValue);
                                    }
                                    break;
                                }
                            case 13:
                                {
                                    // Subcode 13 starts the fight animation with a fight id and a
                                    // hit count; two trailing strings are read and ignored.
                                    if (packet.getInput().readInt() == AppConfig.roomId) {
                                        int fightId = packet.getInput().readInt();
                                        int hits = packet.getInput().readInt();
                                        packet.getInput().readUTF();
                                        packet.getInput().readUTF();
                                        BattleScene.startFightAnimation(fightId, hits);
                                        return;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                // Unknown groups are ignored without reading further.
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group 11: results for the bet game screen. Subcode 2 resets the game and subcode 3 delivers
     * a round result with two int arrays.
     */
    private static void handleBetPacket(Packet packet) throws IOException {
        switch (packet.getInput().readByte()) {
            case 2:
                // Applies only when the bet game screen is current; otherwise the packet is
                // ignored.
                if (Display.currentScreen.name.equals(BetGameScreen.gameScreenId)) {
                    ((BetGameScreen) Display.currentScreen).resetGame();
                    return;
                }
                break;
            case 3:
                {
                    int outcome = packet.getInput().readInt();
                    int winnings = packet.getInput().readInt();
                    // Array lengths are bounded by the bytes left, 4 per int; a claimed count of
                    // 10 with only 20 bytes left throws and ends the whole packet.
                    int targetCount = readLength(packet, 4);
                    int[] targetNumbers = new int[targetCount];
                    for (int i = 0; i < targetCount; i++) {
                        targetNumbers[i] = packet.getInput().readInt();
                    }
                    int slotCount = readLength(packet, 4);
                    int[] slotNumbers = new int[slotCount];
                    for (int i = 0; i < slotCount; i++) {
                        slotNumbers[i] = packet.getInput().readInt();
                    }
                    // The arrays are always parsed, even when the bet screen is not showing, but
                    // are delivered only to that screen.
                    if (Display.currentScreen.name.equals(BetGameScreen.gameScreenId)) {
                        ((BetGameScreen) Display.currentScreen).setRoundResult(outcome, winnings, targetNumbers, slotNumbers);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Group 5: message folder listings (subcode 1) and send or delete results (subcodes 2 and 5).
     */
    private static void handleMessagePacket(Packet packet) throws IOException {
        switch (packet.getInput().readByte()) {
            case 1:
                {
                    byte folder = packet.getInput().readByte();
                    Vector list = new Vector();
                    int count = packet.getInput().readInt();
                    for (int i = 0; i < count; i++) {
                        MessageEntry messageEntry = new MessageEntry();
                        messageEntry.id = packet.getInput().readInt();
                        messageEntry.senderId = packet.getInput().readInt();
                        messageEntry.subLabel = packet.getInput().readUTF();
                        // The same string is stored as both sender and label; a long field after
                        // the read flag is skipped.
                        messageEntry.sender = messageEntry.label = packet.getInput().readUTF();
                        messageEntry.read = packet.getInput().readBoolean();
                        packet.getInput().readLong();
                        messageEntry.folder = folder;
                        list.addElement(messageEntry);
                    }
                    // On the message screen a pending one-shot listener takes the list and is then
                    // cleared; without a listener the screen shows the list under its current
                    // title. Off that screen the list is stored through MessageScreen.addMessages.
                    if (Display.currentScreen.name.equals("MESSAGE_SCREEN")) {
                        if (ListenerHolder.listener != null) {
                            ListenerHolder.listener.handleEvent(list);
                            ListenerHolder.listener = null;
                            return;
                        }
                        MessageScreen messageScreen = (MessageScreen) Display.currentScreen;
                        messageScreen.showMessages(list, messageScreen.title);
                        return;
                    }
                    MessageScreen.addMessages(list);
                    return;
                }
            case 2:
            case 5:
                {
                    // Both subcodes share one outcome flag, shown as localized label 232 on
                    // success and 240 on failure.
                    boolean success = packet.getInput().readBoolean();
                    AlertDialog.closeDialog();
                    if (success) {
                        AlertDialog.showAlert(LocalizedStrings.getLabel(232), false);
                        return;
                    }
                    AlertDialog.showAlert(LocalizedStrings.getLabel(240), false);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Group 6: friend lists and friend actions.
     */
    private static void handleFriendPacket(Packet packet) throws IOException {
        switch (packet.getInput().readByte()) {
            case 1:
                {
                    // Subcode 1 sets the friend list mode before delivering the list to the
                    // registered listener, if any; without a listener the parsed list is
                    // discarded.
                    FriendListScreen.mode = 1;
                    AlertDialog.closeDialog();
                    int count = packet.getInput().readInt();
                    Vector list = new Vector();
                    for (int i = 0; i < count; i++) {
                        FriendEntry friendEntry = new FriendEntry();
                        friendEntry.id = packet.getInput().readInt();
                        friendEntry.name = packet.getInput().readUTF();
                        friendEntry.imageKey = packet.getInput().readUTF();
                        // A trailing boolean on each friend record is read and ignored.
                        packet.getInput().readBoolean();
                        list.addElement(friendEntry);
                    }
                    if (ListenerHolder.listener != null) {
                        ListenerHolder.listener.handleEvent(list);
                    }
                    return;
                }
            case 3:
            case 12:
                {
                    // Subcodes 3 and 12 skip an id and a flag, close the current sheet and show
                    // the server's text.
                    packet.getInput().readInt();
                    packet.getInput().readBoolean();
                    Display.currentScreen.dismissSheet();
                    AlertDialog.showAlert(packet.getInput().readUTF(), false);
                    return;
                }
            case 7:
                {
                    // Subcode 7 is the outcome of removing a friend: byte 0 shows failure label
                    // 292 as a flagged alert and marks the active sheet dismissed and closable by
                    // touch; otherwise label 293 is shown and the friend is removed from the buddy
                    // screen if it is open.
                    int friendId = packet.getInput().readInt();
                    if (packet.getInput().readByte() == 0) {
                        AlertDialog.showAlert(LocalizedStrings.getLabel(292), true);
                        UiScreen.activeSheet.dismissed = true;
                        UiScreen.activeSheet.closeOnTouch = true;
                        return;
                    }
                    AlertDialog.showAlert(LocalizedStrings.getLabel(293), false);
                    if (Display.currentScreen.name.equals("BUDDY_SCREEN")) {
                        ((FriendListScreen) Display.currentScreen).removeFriend(friendId);
                    }
                    break;
                }
            case 14:
                {
                    // Subcode 14 carries a best-friends list for an owner id; it replaces the
                    // static list only when the owner is the local player, but every record is
                    // still read.
                    AlertDialog.closeDialog();
                    int ownerId = packet.getInput().readInt();
                    if (ownerId == AppConfig.player.id) {
                        FriendListScreen.bestFriends.removeAllElements();
                    }
                    while (packet.getInput().available() > 0) {
                        FriendEntry friendEntry = new FriendEntry();
                        friendEntry.id = packet.getInput().readInt();
                        friendEntry.name = packet.getInput().readUTF();
                        friendEntry.imageKey = packet.getInput().readUTF();
                        if (ownerId == AppConfig.player.id) {
                            FriendListScreen.bestFriends.addElement(friendEntry);
                        }
                    }
                    // The list screen opens with the static best-friends list even when the packet
                    // was for another owner, in which case it shows the previous contents.
                    FriendMenu.showListScreen(0, FriendListScreen.bestFriends);
                    return;
                }
            case 15:
                {
                    // Subcode 15 shows the server's text; byte 0 selects the flagged alert and the
                    // same dismissed and touch-close flags as subcode 7.
                    if (packet.getInput().readByte() == 0) {
                        AlertDialog.showAlert(packet.getInput().readUTF(), true);
                        UiScreen.activeSheet.dismissed = true;
                        UiScreen.activeSheet.closeOnTouch = true;
                        return;
                    }
                    AlertDialog.showAlert(packet.getInput().readUTF(), false);
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Group 15: subcode 91 shows a server message over a closed sheet, and subcode 120 builds the
     * seed list.
     */
    private static void handleMenuPacket(Packet packet) throws IOException {
        switch (packet.getInput().readByte()) {
            case 91:
                {
                    Display.currentScreen.dismissSheet();
                    String message = packet.getInput().readUTF();
                    AlertDialog.showAlert(message, false);
                    break;
                }
            case 120:
                {
                    int count = packet.getInput().readInt();
                    Vector list = new Vector();
                    Vector amounts = new Vector();
                    // In zone type 28, two built-in entries with ids -1 and -2 and labels 135 and
                    // 136 are placed first, each with amount -1, so real items follow them.
                    if (AppConfig.zoneType == 28) {
                        Crop cropEntry = new Crop();
                        cropEntry.itemId = -1;
                        cropEntry.label = LocalizedStrings.getLabel(135);
                        cropEntry.level = 0;
                        cropEntry.image = null;
                        list.addElement(cropEntry);
                        amounts.addElement(new Integer(-1));
                        Crop cropEntry2 = new Crop();
                        cropEntry2.itemId = -2;
                        cropEntry2.label = LocalizedStrings.getLabel(136);
                        cropEntry2.level = 0;
                        cropEntry2.image = null;
                        list.addElement(cropEntry2);
                        amounts.addElement(new Integer(-1));
                    }
                    for (int i = 0; i < count; i++) {
                        Crop cropEntry = new Crop();
                        cropEntry.itemId = packet.getInput().readInt();
                        cropEntry.label = packet.getInput().readUTF();
                        cropEntry.kind = packet.getInput().readByte();
                        int amount = packet.getInput().readInt();
                        // Entries with a zero or negative amount are read but left out, and only
                        // kept entries load their image; the list and amounts vectors stay
                        // index-aligned.
                        if (amount > 0) {
                            list.addElement(cropEntry);
                            amounts.addElement(new Integer(amount));
                            cropEntry.loadImage();
                        }
                    }
                    // The list is shown only in zone type 27; in other zones the built list is
                    // dropped.
                    if (AppConfig.zoneType == 27) {
                        FarmScreen2.getInstance().showSeedMenu(list, amounts);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Loads the shop's first item list from group 18 subcode 120. It acts in zone type 27, or on
     * the shop screen when that screen's subMode is 4, and otherwise leaves the packet unread.
     */
    private static void handleShopPacket(Packet packet) throws IOException {
        boolean showShop = AppConfig.zoneType == 27;
        ConnectRequest connectRequest = null;
        // The assignment inside the condition runs only when the zone is not 27, so in zone 27
        // connectRequest stays null even if the shop screen is open, and a new screen is built
        // below.
        if (!showShop && Display.currentScreen.name.equals("SHOP_SCREEN")
                && (connectRequest = (ConnectRequest) Display.currentScreen).subMode == 4) {
            showShop = true;
        }
        if (showShop) {
            if (connectRequest == null) {
                connectRequest = new ConnectRequest((byte) 27, (byte) 1, (byte) 0);
            }
            // The count is bounded by the remaining bytes at one byte per element before the list
            // is cleared, so an invalid count throws without touching the existing list.
            int count = readLength(packet, 1);
            // The shared first slot is created on first use and cleared on later uses, so the list
            // object is reused across refreshes.
            if (ConnectRequest.itemLists[0] == null) {
                ConnectRequest.itemLists[0] = new Vector(count);
            }
            ConnectRequest.itemLists[0].removeAllElements();
            for (int i = 0; i < count; i++) {
                ImageHolder imageHolder = new ImageHolder((byte) 0);
                imageHolder.itemId = packet.getInput().readInt();
                imageHolder.label = packet.getInput().readUTF();
                imageHolder.price = packet.getInput().readInt();
                imageHolder.quantity = packet.getInput().readInt();
                imageHolder.level = 0;
                // The description is localized label 9 followed by ": " and the quantity, e.g.
                // label + ": 12".
                imageHolder.description = LocalizedStrings.getLabel(9) + ": " + imageHolder.quantity;
                ConnectRequest.itemLists[0].addElement(imageHolder);
            }
            // The sheet is dismissed only after all items are parsed, then the screen refreshes
            // and opens on tab 0.
            Display.currentScreen.dismissSheet();
            connectRequest.refreshItems();
            connectRequest.open(0);
        }
    }

    /**
     * Group 4: animal and farm-object data, with its own catch that prints failures.
     */
    private static void handleFarmPacket(Packet packet) {
        try {
            switch (packet.getInput().readByte()) {
                // Subcode 1 reads a purchasable animal list to the end of the packet; one long per
                // record is skipped.
                case 1:
                    {
                        Vector list = new Vector();
                        while (packet.getInput().available() > 0) {
                            AnimalData animalData = new AnimalData();
                            animalData.id = packet.getInput().readInt();
                            animalData.description = packet.getInput().readUTF();
                            animalData.sex = (byte) packet.getInput().readInt();
                            animalData.price = packet.getInput().readInt();
                            animalData.value = packet.getInput().readInt();
                            animalData.expiry = packet.getInput().readLong();
                            animalData.cooldown = packet.getInput().readLong();
                            packet.getInput().readLong();
                            animalData.subtitle = packet.getInput().readUTF();
                            animalData.url = packet.getInput().readUTF();
                            list.addElement(animalData);
                        }
                        Display.currentScreen.dismissSheet();
                        // The list is shown only when the room is the player's own (room id equals
                        // player id), isOnline() is false and the scene is stage 34, the stage
                        // session subcode 2 loads for non-negative rooms when offline.
                        if (AppConfig.roomId == AppConfig.player.id && !AppConfig.isOnline() && FarmScene.stage == 34) {
                            ConnectRequest.itemLists[0] = list;
                            ConnectRequest connectRequest = new ConnectRequest((byte) 28, (byte) 0, (byte) 6);
                            connectRequest.loadCategory(0);
                            connectRequest.slide(1, true);
                        }
                        return;
                    }
                // Subcode 2 adds one animal to the scene under the same offline stage-34
                // condition, after closing the current sheet; two longs and a trailing int are
                // skipped.
                case 2:
                    {
                        Display.currentScreen.dismissSheet();
                        AnimalData animalData = new AnimalData();
                        animalData.ownerId = packet.getInput().readInt();
                        animalData.id = packet.getInput().readInt();
                        animalData.kind = (byte) packet.getInput().readInt();
                        animalData.subtitle = packet.getInput().readUTF();
                        animalData.name = packet.getInput().readUTF();
                        animalData.sex = (byte) packet.getInput().readInt();
                        animalData.price = packet.getInput().readInt();
                        animalData.nickname = packet.getInput().readUTF();
                        animalData.birthTime = packet.getInput().readLong();
                        animalData.expiry = packet.getInput().readLong();
                        packet.getInput().readLong();
                        packet.getInput().readLong();
                        animalData.weight = packet.getInput().readInt();
                        animalData.happiness = packet.getInput().readInt();
                        animalData.health = packet.getInput().readInt();
                        packet.getInput().readInt();
                        if (!AppConfig.isOnline() && FarmScene.stage == 34) {
                            FarmScene.addAnimal(FarmAnimal.create(animalData));
                        }
                        return;
                    }
                case 3:
                    {
                        // Subcode 3 replaces all animals: the scene is cleared first and then
                        // refilled, so outside the offline stage-34 case the scene is left empty.
                        int count = packet.getInput().readInt();
                        FarmScene.clearAnimals(false);
                        boolean inOwnFarm = !AppConfig.isOnline() && FarmScene.stage == 34;
                        for (int i = 0; i < count; i++) {
                            AnimalData animalData = new AnimalData();
                            animalData.ownerId = packet.getInput().readInt();
                            animalData.id = packet.getInput().readInt();
                            animalData.kind = (byte) packet.getInput().readInt();
                            animalData.subtitle = packet.getInput().readUTF();
                            animalData.name = packet.getInput().readUTF();
                            animalData.description = packet.getInput().readUTF();
                            animalData.sex = (byte) packet.getInput().readInt();
                            animalData.price = packet.getInput().readInt();
                            animalData.nickname = packet.getInput().readUTF();
                            animalData.birthTime = packet.getInput().readLong();
                            animalData.expiry = packet.getInput().readLong();
                            packet.getInput().readLong();
                            packet.getInput().readLong();
                            animalData.weight = packet.getInput().readInt();
                            animalData.happiness = packet.getInput().readInt();
                            animalData.health = packet.getInput().readInt();
                            packet.getInput().readInt();
                            animalData.flags = packet.getInput().readByte();
                            if (inOwnFarm) {
                                FarmScene.addAnimal(FarmAnimal.create(animalData));
                            }
                        }
                        break;
                    }
                case 4:
                    {
                        // Subcode 4 skips an id and passes the time-of-day value to FarmAnimal.
                        packet.getInput().readInt();
                        FarmAnimal.onTimeOfDay(packet.getInput().readInt());
                        break;
                    }
                case 5:
                    {
                        // Subcodes 5 and 6 skip an id, then look up or remove an animal by its
                        // string key.
                        packet.getInput().readInt();
                        FarmAnimal visit = FarmScene.findAnimal(packet.getInput().readUTF());
                        if (visit != null) {
                            visit.startEffect((byte) 1);
                        }
                        return;
                    }
                case 6:
                    {
                        packet.getInput().readInt();
                        FarmScene.removeAnimal(packet.getInput().readUTF());
                        break;
                    }
                case 8:
                    {
                        // Subcode 8 updates animals by key. A known animal may change type first,
                        // and later fields are written to whichever object results; an unknown one
                        // has the same field sequence read and discarded.
                        int count = packet.getInput().readInt();
                        for (int i = 0; i < count; i++) {
                            FarmAnimal visit = FarmScene.findAnimal(packet.getInput().readUTF());
                            FarmAnimal current = visit;
                            FarmAnimal changed;
                            if (visit != null) {
                                // changeType returns a replacement object or null; on null the
                                // original animal keeps its type and receives the updates.
                                FarmAnimal changeType = FarmAnimal.changeType(current, (byte) packet.getInput().readInt());
                                if (changeType != null) {
                                    current = changeType;
                                }
                                current.data.birthTime = packet.getInput().readLong();
                                current.data.expiry = packet.getInput().readLong();
                                packet.getInput().readLong();
                                packet.getInput().readLong();
                                current.data.weight = packet.getInput().readInt();
                                current.data.happiness = packet.getInput().readInt();
                                current.data.health = packet.getInput().readInt();
                                current.data.description = packet.getInput().readUTF();
                                String speech = packet.getInput().readUTF();
                                // Speech is shown only when it contains more than whitespace.
                                if (speech.trim().length() > 0) {
                                    current.say(speech);
                                }
                                current.data.flags = packet.getInput().readByte();
                                // Only a type change reports the new object to the scene; plain
                                // field updates act on the object already there.
                                changed = changeType != null ? current : null;
                            } else {
                                // Skip sequence: type int, four longs, three ints, two strings and
                                // a flag byte, the same layout the known-animal branch reads.
                                packet.getInput().readInt();
                                packet.getInput().readLong();
                                packet.getInput().readLong();
                                packet.getInput().readLong();
                                packet.getInput().readLong();
                                packet.getInput().readInt();
                                packet.getInput().readInt();
                                packet.getInput().readInt();
                                packet.getInput().readUTF();
                                packet.getInput().readUTF();
                                packet.getInput().readByte();
                                changed = null;
                            }
                            if (changed != null) {
                                FarmScene.updateAnimal(changed);
                            }
                        }
                        break;
                    }
                case 9:
                    {
                        int count = packet.getInput().readInt();
                        for (int i = 0; i < count; i++) {
                            FarmAnimal visit = FarmScene.findAnimal(packet.getInput().readUTF());
                            if (visit != null) {
                                // Java evaluates arguments left to right, so the command int is
                                // read before its string, as on the wire; unknown keys consume the
                                // same pair.
                                visit.handleCommand(packet.getInput().readInt(), packet.getInput().readUTF());
                            } else {
                                packet.getInput().readInt();
                                packet.getInput().readUTF();
                            }
                        }
                        break;
                    }
                case 10:
                    {
                        // Subcode 10 builds farm buttons, each with detail lines built after all
                        // fields are set, and syncs them only in the offline stage-34 case.
                        int count = packet.getInput().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            GameItem gameItem = new GameItem();
                            gameItem.imageId = packet.getInput().readInt();
                            gameItem.itemKey = packet.getInput().readUTF();
                            gameItem.name = packet.getInput().readUTF();
                            gameItem.type = packet.getInput().readInt();
                            gameItem.quantity = packet.getInput().readInt();
                            gameItem.cost = packet.getInput().readInt();
                            gameItem.buyPrice = packet.getInput().readInt();
                            gameItem.sellPrice = packet.getInput().readInt();
                            gameItem.minLevel = packet.getInput().readInt();
                            gameItem.maxLevel = packet.getInput().readInt();
                            gameItem.location = packet.getInput().readUTF();
                            gameItem.note = packet.getInput().readUTF();
                            gameItem.imageName = packet.getInput().readUTF();
                            gameItem.rating = packet.getInput().readInt();
                            gameItem.status = packet.getInput().readByte();
                            gameItem.buildDetailLines();
                            list.addElement(gameItem);
                        }
                        if (!AppConfig.isOnline() && FarmScene.stage == 34) {
                            FarmScene.syncButtons(list);
                        }
                        return;
                    }
                case 11:
                    {
                        // Subcode 11 builds a ranked list in which entries with rank 0 or less are
                        // dropped, and shows it in the shop's first list slot.
                        Display.currentScreen.dismissSheet();
                        int count = packet.getInput().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            GameItem gameItem = new GameItem();
                            gameItem.imageId = packet.getInput().readInt();
                            gameItem.name = packet.getInput().readUTF();
                            gameItem.infoText = gameItem.note = packet.getInput().readUTF();
                            gameItem.imageUrl = packet.getInput().readUTF();
                            gameItem.rank = packet.getInput().readInt();
                            gameItem.wins = packet.getInput().readInt();
                            // The subtitle joins name and rank, e.g. name "Hen" with rank 3 gives
                            // "Hen (3)".
                            gameItem.subtitle = gameItem.name + " (" + gameItem.rank + ")";
                            gameItem.status = packet.getInput().readByte();
                            if (gameItem.rank > 0) {
                                list.addElement(gameItem);
                            }
                        }
                        ConnectRequest.itemLists[0] = list;
                        // An open shop screen is refreshed in place, and its subMode becomes 3
                        // unless it is 4; otherwise a new screen in mode 3 is created and slid in.
                        if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                            ConnectRequest connectRequest = (ConnectRequest) Display.currentScreen;
                            if (connectRequest.subMode != 4) {
                                connectRequest.subMode = 3;
                            }
                            connectRequest.refreshItems();
                            break;
                        }
                        ConnectRequest connectRequest = new ConnectRequest((byte) 28, (byte) 1, (byte) 3);
                        connectRequest.refreshItems();
                        connectRequest.slide(1, true);
                        break;
                    }
                case 12:
                case 14:
                    {
                        // Subcodes 12 and 14 report a new count for one item on the open shop
                        // screen.
                        int itemId = packet.getInput().readInt();
                        int count = packet.getInput().readInt();
                        if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                            ((ConnectRequest) Display.currentScreen).updateItemCount(itemId, count);
                        }
                        return;
                    }
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group 1: player stats, farm themes, resource records, plot purchases and the farm snapshot,
     * with its own catch that prints failures.
     */
    private static void handleGamePacket(Packet packet) {
        try {
            switch (packet.getInput().readByte()) {
                case 88:
                    {
                        // Subcode 88 overwrites the local player's stats, then shows floating
                        // deltas for gold, coins and stars and a banner when the level rose.
                        FriendEntry self = AppConfig.player;
                        int oldLevel = self.level;
                        long oldGold = self.gold;
                        long oldCoins = self.coins;
                        self.gender = packet.getInput().readByte();
                        self.level = packet.getInput().readInt();
                        self.count = packet.getInput().readInt();
                        // The star change arrives as a delta, while gold and coins arrive as
                        // totals and their deltas are computed against the old values.
                        int starDelta = packet.getInput().readInt();
                        self.gold = packet.getInput().readLong();
                        self.coins = packet.getInput().readLong();
                        self.maxEnergy = packet.getInput().readInt();
                        self.energy = packet.getInput().readInt();
                        self.name = packet.getInput().readUTF();
                        long goldDelta = self.gold - oldGold;
                        long coinDelta = self.coins - oldCoins;
                        // A gold popup needs a non-zero previous total, so the first load after
                        // startup, when gold is 0, shows no popup. A rise from 500 to 650 shows
                        // label 80 followed by 150, and a drop shows e.g. "-150".
                        if (oldGold != 0L && goldDelta != 0L) {
                            ChatMessage2 text = new ChatMessage2(Display.centerX, Display.centerY,
                                    goldDelta > 0L ? LocalizedStrings.getLabel(80) + goldDelta : Long.toString(goldDelta),
                                    AppContext.images.goldIcon, null);
                            text.start();
                            UiScreen.tickers.addElement(text);
                        }
                        if (oldCoins != 0L && coinDelta != 0L) {
                            ChatMessage2 text = new ChatMessage2(Display.centerX, Display.centerY - 10,
                                    coinDelta > 0L ? LocalizedStrings.getLabel(80) + coinDelta : Long.toString(coinDelta),
                                    null, new Sprite2(AppContext.images.coinSheet, 5, true));
                            text.start();
                            UiScreen.tickers.addElement(text);
                        }
                        if (starDelta != 0) {
                            ChatMessage2 text = new ChatMessage2(Display.centerX, Display.centerY + 10,
                                    starDelta > 0 ? LocalizedStrings.getLabel(80) + starDelta : Long.toString(starDelta),
                                    null, new Sprite2(AppContext.images.starSheet, 5, true));
                            text.start();
                            UiScreen.tickers.addElement(text);
                        }
                        // A level of -1 means no level has been known yet, so the banner appears
                        // only on a real increase.
                        if (oldLevel != -1 && self.level > oldLevel) {
                            ScrollBanner banner = new ScrollBanner(LocalizedStrings.getLabel(99) + AppConfig.player.level + "!!!");
                            banner.start();
                            UiScreen.tickers.addElement(banner);
                        }
                        return;
                    }
                case 89:
                    {
                        // Subcode 89 carries a farm theme for an owner. A non-empty theme is
                        // followed by scene items until the packet ends; an empty theme only
                        // enters the farm screen in zone 27 when it is not already showing.
                        int ownerId = packet.getInput().readInt();
                        String theme = packet.getInput().readUTF();
                        if (theme.length() > 0) {
                            Vector list = new Vector();
                            while (packet.getInput().available() > 0) {
                                SceneItem farmStageEntry = new SceneItem();
                                farmStageEntry.name = packet.getInput().readUTF();
                                farmStageEntry.kind = packet.getInput().readByte();
                                farmStageEntry.id = packet.getInput().readInt();
                                farmStageEntry.level = packet.getInput().readInt();
                                list.addElement(farmStageEntry);
                            }
                            switch (AppConfig.zoneType) {
                                case 27:
                                    // In zone 27 the theme is applied only if the owner is
                                    // whoever's farm is being viewed: the local player on one's
                                    // own farm, the visited player otherwise. Zone 28 applies it
                                    // unconditionally.
                                    if (GameState.getInstance().isOwnFarm && ownerId == AppConfig.player.id
                                            || !GameState.getInstance().isOwnFarm && ownerId == AppConfig.visitedPlayer.id) {
                                        FarmScene.loadTheme((byte) 27, theme, list);
                                    }
                                    break;
                                case 28:
                                    FarmScene.loadTheme((byte) 28, theme, list);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (AppConfig.zoneType == 27 && !Display.currentScreen.name.equals("FARM_SCREEN")) {
                            FarmScreen2.getInstance().enter();
                        }
                        return;
                    }
                case 90:
                    {
                        try {
                            // Subcode 90 delivers resource data under category 27: kind 1 is a
                            // typed record and kind 2 an image, each with a length-prefixed
                            // payload; empty payloads are skipped.
                            byte category = packet.getInput().readByte();
                            byte kind = packet.getInput().readByte();
                            if (category == 27) {
                                switch (kind) {
                                    case 1:
                                        {
                                            int recordId = packet.getInput().readInt();
                                            byte recordType = packet.getInput().readByte();
                                            byte[] payload = readPayload(packet);
                                            if (payload.length > 0) {
                                                AppContext.applyRecord(recordId, recordType, payload);
                                            }
                                            return;
                                        }
                                    case 2:
                                        {
                                            int imageId = packet.getInput().readInt();
                                            byte[] payload = readPayload(packet);
                                            if (payload.length > 0) {
                                                AppContext.applyImage(imageId, payload);
                                            }
                                            return;
                                        }
                                    default:
                                        return;
                                }
                            }
                            return;
                        } catch (IOException e) {
                            break;
                        }
                    }
                case 91:
                    {
                        // Subcode 91 asks for the player's own farm again when the code is 27 or
                        // 29.
                        switch (packet.getInput().readInt()) {
                            case 27:
                            case 29:
                                PacketSender.requestFarm(AppConfig.player.id);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 92:
                    {
                        // Subcode 92 adds a plot on a visited farm and subcode 93 adds one on the
                        // player's own farm; a zero id means failure and shows label 50.
                        long timestamp = packet.getInput().readLong();
                        if (timestamp != 0L) {
                            if (!GameState.getInstance().isOwnFarm) {
                                CardState cardState = new CardState();
                                GameState.getInstance().addPlot(cardState);
                                int cardIndex = GameState.getInstance().plotCount - 1;
                                cardState.reset();
                                cardState.id = timestamp;
                                FarmScreen2.getInstance().clearBusyPlots();
                                GameState.getInstance().plotLoaded[cardIndex] = true;
                            }
                            Display.currentScreen.dismissSheet();
                            break;
                        }
                        AlertDialog.showAlert(LocalizedStrings.getLabel(50), false);
                        break;
                    }
                case 93:
                    {
                        long timestamp = packet.getInput().readLong();
                        if (timestamp != 0L) {
                            if (GameState.getInstance().isOwnFarm) {
                                CardState cardState = new CardState();
                                GameState.getInstance().addPlot(cardState);
                                int cardIndex = GameState.getInstance().plotCount - 1;
                                cardState.reset();
                                cardState.id = timestamp;
                                FarmScreen2.getInstance().clearBusyPlots();
                                GameState.getInstance().plotLoaded[cardIndex] = true;
                            }
                            Display.currentScreen.dismissSheet();
                            break;
                        }
                        AlertDialog.showAlert(LocalizedStrings.getLabel(50), false);
                        break;
                    }
                case 94:
                    {
                        // Subcode 94 shows a cost dialog with a price and level.
                        int price = packet.getInput().readInt();
                        int level = packet.getInput().readInt();
                        FarmScreen2.getInstance().showCostDialog(price, level);
                        break;
                    }
                // Subcode 96 is a full farm snapshot. It decides whose farm it is, fills that
                // owner's entry and every plot, then either stays on an already-matching farm
                // screen or loads stage 27 and enters the farm screen.
                case 96:
                    {
                        FarmScreen2.getInstance();
                        // The previous side and ids are captured before they are overwritten, so
                        // the already-showing check below compares against the farm that was on
                        // screen.
                        boolean wasOwnSide = GameState.getInstance().isOwnFarm;
                        int ownId = AppConfig.player.id;
                        int visitedId = AppConfig.visitedPlayer != null ? AppConfig.visitedPlayer.id : 0;
                        int farmOwnerId = packet.getInput().readInt();
                        if (AppConfig.visitedPlayer == null) {
                            AppConfig.visitedPlayer = new FriendEntry();
                        }
                        FriendEntry owner;
                        // A player id of 0 (not yet known) or an id equal to the owner treats the
                        // farm as one's own.
                        if (AppConfig.player.id != 0 && AppConfig.player.id != farmOwnerId) {
                            GameState.getInstance().isOwnFarm = false;
                            owner = AppConfig.visitedPlayer;
                        } else {
                            GameState.getInstance().isOwnFarm = true;
                            owner = AppConfig.player;
                        }
                        owner.id = farmOwnerId;
                        owner.name = packet.getInput().readUTF();
                        owner.level = packet.getInput().readInt();
                        owner.imageKey = packet.getInput().readUTF();
                        GameState state = GameState.getInstance();
                        byte cardTotal = packet.getInput().readByte();
                        long currentTimeMillis = System.currentTimeMillis();
                        // GameState is resized to the plot total before plots are fetched by
                        // number.
                        GameState.getInstance().resize(cardTotal);
                        for (int i = 0; i < cardTotal; i++) {
                            byte cardNumber = packet.getInput().readByte();
                            // Plot numbers come from the packet; each is used both for getPlot and
                            // as the plotLoaded index.
                            CardState card = GameState.getInstance().getPlot((int) cardNumber);
                            card.pauseTime = packet.getInput().readLong();
                            packet.getInput().readInt();
                            card.id = packet.getInput().readLong();
                            card.cropId = packet.getInput().readInt();
                            card.cropName = packet.getInput().readUTF();
                            card.active = packet.getInput().readByte();
                            card.stage = packet.getInput().readByte();
                            card.score = packet.getInput().readByte();
                            card.count = packet.getInput().readInt();
                            card.cooldown = packet.getInput().readInt();
                            card.rank = packet.getInput().readByte();
                            card.bonus = packet.getInput().readByte();
                            card.extra = packet.getInput().readInt();
                            card.elapsed = packet.getInput().readInt();
                            card.duration = packet.getInput().readInt();
                            card.mode = packet.getInput().readByte();
                            card.flag = packet.getInput().readByte();
                            card.secondsSince = 0;
                            // All plots share one timestamp taken before the loop, so their timers
                            // start from the same instant.
                            card.startTime = currentTimeMillis;
                            card.updateTimer();
                            card.updateIcon();
                            state.plotLoaded[cardNumber] = true;
                        }
                        FarmScreen2.resetSyncTimer();
                        // already showing this farm
                        if (Display.currentScreen.name.equals("FARM_SCREEN") && (!wasOwnSide || farmOwnerId == ownId)
                                && (wasOwnSide || farmOwnerId == visitedId)) {
                            return;
                        }
                        FarmScene.loadStage((byte) 27, true);
                        // The outgoing bytes 1, 89 and 27 followed by the owner id match the group
                        // 1, subcode 89 layout decoded above; the packet is closed only after it
                        // is sent.
                        Packet request = new Packet(108);
                        request.writeByte(1);
                        request.writeByte(89);
                        request.writeByte(27);
                        request.writeInt(farmOwnerId);
                        Network.connection.send(request);
                        request.close();
                        FarmScreen2.getInstance().clearBusyPlots();
                        FarmScreen2.getInstance().enter();
                        return;
                    }
                case 97:
                    {
                        // Subcode 97 closes the dialog and, on failure only, shows the message in
                        // a panel whose OK command runs ErrorHandler.
                        boolean success = packet.getInput().readBoolean();
                        String message = packet.getInput().readUTF();
                        AlertDialog.closeDialog();
                        if (!success) {
                            Command2 okAction = new Command2("OK", new ErrorHandler());
                            OptionPanel optionPanel = new OptionPanel(message, null, okAction, null, 0);
                            optionPanel.show(true);
                        }
                        return;
                    }
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group 3: a seed purchase result (subcode 94) and three seed or item catalogues (subcodes 121
     * to 123) for the shop screen.
     */
    private static void handleCardPacket(Packet packet) {
        try {
            switch (packet.getInput().readByte()) {
                case 94:
                    {
                        // The sheet is closed before the outcome flag is read, so both branches
                        // start from a closed sheet.
                        Display.currentScreen.dismissSheet();
                        if (packet.getInput().readBoolean()) {
                            Crop cropEntry = new Crop();
                            cropEntry.itemId = packet.getInput().readInt();
                            cropEntry.label = packet.getInput().readUTF();
                            cropEntry.level = packet.getInput().readInt();
                            int amount = packet.getInput().readInt();
                            // The alert reads label 28, the amount, the item label and label 104,
                            // separated by spaces.
                            AlertDialog.showAlert(LocalizedStrings.getLabel(28) + " " + amount + " " + cropEntry.label + " "
                                    + LocalizedStrings.getLabel(104), false);
                            cropEntry.loadImage();
                            if (AppConfig.zoneType == 27) {
                                // Any failure while adding to the seed menu is ignored so that the
                                // purchase alert still stands.
                                try {
                                    FarmScreen2.getInstance().seedMenu.addOrIncrement(cropEntry, amount);
                                } catch (Exception e) {
                                }
                            }
                            return;
                        }
                        // On failure the server's text is shown as a flagged alert, with the
                        // active sheet marked dismissed and closable by touch.
                        String message = packet.getInput().readUTF();
                        AlertDialog.showAlert(message, true);
                        UiScreen.activeSheet.dismissed = true;
                        UiScreen.activeSheet.closeOnTouch = true;
                        break;
                    }
                case 120:
                    return;
                case 121:
                    {
                        // Subcodes 121, 122 and 123 each fill one shop slot (0, 1 or 2) with
                        // ImageHolders of matching type; the first two share a record layout and
                        // 123 ends with a description string.
                        int count = packet.getInput().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            ImageHolder imageHolder = new ImageHolder((byte) 0);
                            imageHolder.itemId = packet.getInput().readInt();
                            imageHolder.label = packet.getInput().readUTF();
                            imageHolder.count = packet.getInput().readInt();
                            imageHolder.total = packet.getInput().readInt();
                            // buildCaption runs as soon as count and total are set, before the
                            // level and prices are read.
                            imageHolder.buildCaption();
                            imageHolder.level = packet.getInput().readByte();
                            imageHolder.price = packet.getInput().readInt();
                            imageHolder.kind = packet.getInput().readByte();
                            imageHolder.basePrice = packet.getInput().readInt();
                            imageHolder.regrows = packet.getInput().readByte();
                            imageHolder.quantity = packet.getInput().readInt();
                            imageHolder.setGrowTime(packet.getInput().readInt());
                            imageHolder.setRegrowTime(packet.getInput().readInt());
                            list.addElement(imageHolder);
                        }
                        // The shop screen is reused if open, otherwise a new one is created, and
                        // it opens on tab 1 after its category is loaded.
                        Display.currentScreen.dismissSheet();
                        ConnectRequest connectRequest;
                        if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                            connectRequest = (ConnectRequest) Display.currentScreen;
                        } else {
                            connectRequest = new ConnectRequest((byte) 27, (byte) 0, (byte) 0);
                        }
                        ConnectRequest.itemLists[0] = list;
                        connectRequest.loadCategory(0);
                        connectRequest.open(1);
                        return;
                    }
                case 122:
                    {
                        int count = packet.getInput().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            ImageHolder imageHolder = new ImageHolder((byte) 1);
                            imageHolder.itemId = packet.getInput().readInt();
                            imageHolder.label = packet.getInput().readUTF();
                            imageHolder.count = packet.getInput().readInt();
                            imageHolder.total = packet.getInput().readInt();
                            imageHolder.buildCaption();
                            imageHolder.level = packet.getInput().readByte();
                            imageHolder.price = packet.getInput().readInt();
                            imageHolder.kind = packet.getInput().readByte();
                            imageHolder.basePrice = packet.getInput().readInt();
                            imageHolder.regrows = packet.getInput().readByte();
                            imageHolder.quantity = packet.getInput().readInt();
                            imageHolder.setGrowTime(packet.getInput().readInt());
                            imageHolder.setRegrowTime(packet.getInput().readInt());
                            list.addElement(imageHolder);
                        }
                        Display.currentScreen.dismissSheet();
                        ConnectRequest connectRequest;
                        if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                            connectRequest = (ConnectRequest) Display.currentScreen;
                        } else {
                            connectRequest = new ConnectRequest((byte) 27, (byte) 0, (byte) 0);
                        }
                        ConnectRequest.itemLists[1] = list;
                        connectRequest.loadCategory(1);
                        connectRequest.open(1);
                        return;
                    }
                case 123:
                    {
                        int count = packet.getInput().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            ImageHolder imageHolder = new ImageHolder((byte) 2);
                            imageHolder.itemId = packet.getInput().readInt();
                            imageHolder.label = packet.getInput().readUTF();
                            imageHolder.count = packet.getInput().readInt();
                            imageHolder.total = packet.getInput().readInt();
                            imageHolder.buildCaption();
                            imageHolder.level = packet.getInput().readByte();
                            imageHolder.price = packet.getInput().readInt();
                            imageHolder.kind = packet.getInput().readByte();
                            imageHolder.description = packet.getInput().readUTF();
                            list.addElement(imageHolder);
                        }
                        Display.currentScreen.dismissSheet();
                        ConnectRequest connectRequest;
                        if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                            connectRequest = (ConnectRequest) Display.currentScreen;
                        } else {
                            connectRequest = new ConnectRequest((byte) 27, (byte) 0, (byte) 0);
                        }
                        ConnectRequest.itemLists[2] = list;
                        connectRequest.loadCategory(2);
                        connectRequest.open(1);
                        return;
                    }
                default:
                    break;
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a length-prefixed byte block; the length is validated against the remaining bytes
     * before the array is allocated.
     */
    private static byte[] readPayload(Packet packet) throws IOException {
        byte[] array = new byte[readLength(packet, 1)];
        packet.getInput().read(array);
        return array;
    }

    // reads an element count and checks it against the bytes left in the packet
    private static int readLength(Packet packet, int elementSize) throws IOException {
        int length = packet.getInput().readInt();
        if (length < 0 || length > packet.getInput().available() / elementSize) {
            throw new IOException("Invalid length: " + length);
        }
        return length;
    }

    /**
     * Group 8: item lists, single items and player messages for shop, profile and scene screens.
     */
    private static void handleInventoryPacket(Packet packet) throws IOException {
        switch (packet.getInput().readByte()) {
            case 1:
                {
                    // Subcode 1 reads items to the end of the packet under a category byte.
                    byte category = packet.getInput().readByte();
                    Vector list = new Vector();
                    while (packet.getInput().available() > 0) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.getInput().readInt();
                        gameItem.name = packet.getInput().readUTF();
                        gameItem.type = packet.getInput().readByte();
                        gameItem.sex = packet.getInput().readByte();
                        gameItem.cost = packet.getInput().readInt();
                        gameItem.quantity = packet.getInput().readInt();
                        gameItem.level = packet.getInput().readInt();
                        gameItem.losses = packet.getInput().readInt();
                        gameItem.wins = packet.getInput().readInt();
                        // The duration is in seconds and shown as whole hours by integer division,
                        // e.g. 7200 gives "2h" and 5000 gives "1h".
                        gameItem.location = packet.getInput().readInt() / 3600 + "h";
                        gameItem.power = packet.getInput().readInt();
                        gameItem.note = packet.getInput().readUTF();
                        gameItem.imageUrl = packet.getInput().readUTF();
                        gameItem.imageName = packet.getInput().readUTF();
                        gameItem.updateText();
                        list.addElement(gameItem);
                    }
                    AlertDialog.closeDialog();
                    // On the shop screen, categories other than 4 that do not exceed the slot
                    // count go into slot category - 1 (category 2 goes to slot 1); category 4 and
                    // larger values fall back to slot 0.
                    if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                        if (category != 4 && category <= ConnectRequest.itemLists.length) {
                            ConnectRequest.itemLists[category - 1] = list;
                            ((ConnectRequest) Display.currentScreen).loadCategory(category - 1);
                            return;
                        }
                        ConnectRequest.itemLists[0] = list;
                        ((ConnectRequest) Display.currentScreen).loadCategory(0);
                        return;
                    }
                    // Off the shop screen the list goes to slot 0 and categories 4, 5 and 6 choose
                    // a screen of mode 2, 5 or 7; no other category creates a screen.
                    ConnectRequest.itemLists[0] = list;
                    ConnectRequest connectRequest = null;
                    if (category == 4) {
                        connectRequest = new ConnectRequest((byte) -1, (byte) 0, (byte) 2);
                    } else if (category == 5) {
                        connectRequest = new ConnectRequest((byte) -1, (byte) 0, (byte) 5);
                    } else if (category == 6) {
                        connectRequest = new ConnectRequest((byte) -1, (byte) 0, (byte) 7);
                    }
                    connectRequest.loadCategory(0);
                    connectRequest.slide(1, true);
                    return;
                }
            case 2:
                {
                    // Subcode 2 sends one item to the shop screen or to the local player on the
                    // profile screen; on any other screen it is dropped.
                    AlertDialog.closeDialog();
                    GameItem gameItem = new GameItem();
                    gameItem.imageId = packet.getInput().readInt();
                    gameItem.itemKey = packet.getInput().readUTF();
                    gameItem.name = packet.getInput().readUTF();
                    gameItem.quantity = packet.getInput().readInt();
                    gameItem.cost = packet.getInput().readInt();
                    gameItem.level = packet.getInput().readInt();
                    gameItem.type = packet.getInput().readInt();
                    gameItem.sex = packet.getInput().readByte();
                    gameItem.imageUrl = packet.getInput().readUTF();
                    gameItem.imageName = packet.getInput().readUTF();
                    gameItem.updateText();
                    if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                        ((ConnectRequest) Display.currentScreen).applyEntry(gameItem);
                        return;
                    }
                    if (Display.currentScreen.name.equals("PROFILE_SCREEN")) {
                        Creature.localPlayer.addItem(gameItem);
                        return;
                    }
                    break;
                }
            case 3:
                {
                    // Subcode 3 filters by the storage tab: the fashion tab keeps types below 30
                    // other than 1, 20, 21 and 22, while the other tab keeps only those four
                    // types. A type 5 item shows on the fashion tab and a type 20 item on the
                    // other.
                    int count = packet.getInput().readInt();
                    Vector list = new Vector();
                    for (int i = 0; i < count; i++) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.getInput().readInt();
                        gameItem.itemKey = packet.getInput().readUTF();
                        gameItem.name = packet.getInput().readUTF();
                        gameItem.quantity = packet.getInput().readInt();
                        gameItem.cost = packet.getInput().readInt();
                        gameItem.level = packet.getInput().readInt();
                        gameItem.type = packet.getInput().readInt();
                        gameItem.sex = packet.getInput().readByte();
                        if (packet.getInput().readByte() == 1) {
                            gameItem.featured = true;
                        } else {
                            gameItem.featured = false;
                        }
                        gameItem.location = packet.getInput().readUTF();
                        gameItem.imageUrl = packet.getInput().readUTF();
                        gameItem.imageName = packet.getInput().readUTF();
                        gameItem.updateText();
                        if (StorageState.fashionTab
                                ? gameItem.type < 30 && gameItem.type != 1 && gameItem.type != 20 && gameItem.type != 21 && gameItem.type != 22
                                : gameItem.type == 1 || gameItem.type == 20 || gameItem.type == 21 || gameItem.type == 22) {
                            list.addElement(gameItem);
                        }
                    }
                    AlertDialog.closeDialog();
                    ScreenRouter.showList(list);
                    return;
                }
            case 4:
                return;
            // Subcode 5 delivers a creature's items, first to a one-shot FriendMenu listener as
            // {Integer id, list}, which is then cleared, and otherwise to the creature in the
            // scene.
            case 5:
                {
                    Vector list = new Vector();
                    int creatureId = packet.getInput().readInt();
                    while (packet.getInput().available() > 0) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.getInput().readInt();
                        gameItem.itemKey = packet.getInput().readUTF();
                        gameItem.name = packet.getInput().readUTF();
                        gameItem.quantity = packet.getInput().readInt();
                        gameItem.cost = packet.getInput().readInt();
                        gameItem.level = packet.getInput().readInt();
                        gameItem.type = packet.getInput().readInt();
                        gameItem.imageName = packet.getInput().readUTF();
                        gameItem.featured = true;
                        gameItem.updateText();
                        list.addElement(gameItem);
                    }
                    if (FriendMenu.instance.listener != null) {
                        FriendMenu.instance.listener.handleEvent(new Object[]{new Integer(creatureId), list});
                        FriendMenu.instance.listener = null;
                        return;
                    }
                    Creature creature = FarmScene.findCreature(creatureId);
                    if (creature != null) {
                        creature.setItems(list);
                    }
                    return;
                }
            case 6:
                {
                    // Subcode 6 skips a byte, reads items to the end, clears all sheets and shows
                    // a menu only when the room id is positive and isOnline() is true.
                    packet.getInput().readByte();
                    Vector list = new Vector();
                    while (packet.getInput().available() > 0) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.getInput().readInt();
                        gameItem.name = packet.getInput().readUTF();
                        gameItem.type = packet.getInput().readInt();
                        gameItem.quantity = packet.getInput().readInt();
                        gameItem.cost = packet.getInput().readInt();
                        gameItem.buyPrice = packet.getInput().readInt();
                        gameItem.sellPrice = packet.getInput().readInt();
                        gameItem.minLevel = packet.getInput().readInt();
                        gameItem.maxLevel = packet.getInput().readInt();
                        gameItem.losses = packet.getInput().readInt();
                        gameItem.wins = packet.getInput().readInt();
                        gameItem.location = packet.getInput().readInt() / 3600 + "h";
                        gameItem.power = packet.getInput().readInt();
                        gameItem.note = packet.getInput().readUTF();
                        gameItem.imageUrl = packet.getInput().readUTF();
                        gameItem.imageName = packet.getInput().readUTF();
                        gameItem.buildDetailLines();
                        gameItem.updateText();
                        list.addElement(gameItem);
                    }
                    Display.currentScreen.clearSheets();
                    if (AppConfig.roomId > 0 && AppConfig.isOnline()) {
                        MenuScreen cardScreen = new MenuScreen((byte) 2);
                        cardScreen.setItems(list);
                        cardScreen.onShow(true);
                        return;
                    }
                    break;
                }
            case 7:
                {
                    // Subcode 7 adds one scene button, but only when isOnline() is true.
                    AlertDialog.closeDialog();
                    GameItem gameItem = new GameItem();
                    gameItem.imageId = packet.getInput().readInt();
                    gameItem.itemKey = packet.getInput().readUTF();
                    gameItem.name = packet.getInput().readUTF();
                    gameItem.type = packet.getInput().readInt();
                    gameItem.quantity = packet.getInput().readInt();
                    gameItem.cost = packet.getInput().readInt();
                    gameItem.buyPrice = packet.getInput().readInt();
                    gameItem.sellPrice = packet.getInput().readInt();
                    gameItem.minLevel = packet.getInput().readInt();
                    gameItem.maxLevel = packet.getInput().readInt();
                    gameItem.location = packet.getInput().readUTF();
                    gameItem.note = packet.getInput().readUTF();
                    gameItem.imageName = packet.getInput().readUTF();
                    gameItem.rating = packet.getInput().readInt();
                    gameItem.status = packet.getInput().readByte();
                    gameItem.buildDetailLines();
                    if (AppConfig.isOnline()) {
                        FarmScene.addButton(gameItem);
                        return;
                    }
                    break;
                }
            case 8:
                {
                    // Subcode 8 lists placed objects, recording each position both as current and
                    // as its start before updateBounds uses the size fields.
                    int count = packet.getInput().readInt();
                    Vector list = new Vector();
                    for (int i = 0; i < count; i++) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.getInput().readInt();
                        gameItem.itemKey = packet.getInput().readUTF();
                        gameItem.name = packet.getInput().readUTF();
                        gameItem.type = packet.getInput().readInt();
                        gameItem.posX = gameItem.x = packet.getInput().readInt();
                        gameItem.posY = gameItem.y = packet.getInput().readInt();
                        gameItem.offsetX = packet.getInput().readInt();
                        gameItem.offsetY = packet.getInput().readInt();
                        gameItem.width = packet.getInput().readInt();
                        gameItem.height = packet.getInput().readInt();
                        gameItem.updateBounds();
                        gameItem.location = packet.getInput().readUTF();
                        gameItem.note = packet.getInput().readUTF();
                        gameItem.imageName = packet.getInput().readUTF();
                        gameItem.rating = packet.getInput().readInt();
                        gameItem.status = packet.getInput().readByte();
                        gameItem.buildDetailLines();
                        list.addElement(gameItem);
                        // If the archery target currently selected is in the list while the local
                        // player is aiming, the scene's focus target is cleared.
                        if (gameItem.imageId == SpeechBubble2.selectedId && Creature.localPlayer.bowAim != null) {
                            FarmScene.focusTarget = null;
                        }
                    }
                    if (AppConfig.isOnline()) {
                        FarmScene.syncButtons(list);
                        return;
                    }
                    break;
                }
            case 9:
                {
                    // Subcode 9 shows a text over the local player.
                    String label = packet.getInput().readUTF();
                    Creature.localPlayer.showMessage(label);
                    return;
                }
            case 10:
                {
                    AlertDialog.closeDialog();
                    // Subcode 10 collects strings to the end of the packet and opens a paged
                    // screen only if at least one string arrived.
                    int screenId = packet.getInput().readInt();
                    String title = packet.getInput().readUTF();
                    byte kind = packet.getInput().readByte();
                    Vector list = new Vector();
                    while (packet.getInput().available() > 0) {
                        list.addElement(packet.getInput().readUTF());
                    }
                    int size = list.size();
                    if (size > 0) {
                        String[] array = new String[size];
                        for (int i = 0; i < size; i++) {
                            array[i] = (String) list.elementAt(i);
                        }
                        FriendMenu.instance.showPagedScreen(screenId, kind, title, array, null, null, null);
                        return;
                    }
                    break;
                }
            case 11:
                {
                    // Subcode 11 queues a value and text on each listed creature that is present;
                    // all records are read either way.
                    int count = packet.getInput().readInt();
                    for (int i = 0; i < count; i++) {
                        int creatureId = packet.getInput().readInt();
                        int value = packet.getInput().readInt();
                        String text = packet.getInput().readUTF();
                        Creature creature = FarmScene.findCreature(creatureId);
                        if (creature != null) {
                            creature.queueDialog(value, text);
                        }
                    }
                    return;
                }
            case 12:
                {
                    // Subcode 12 stores a new image key for the local player only.
                    int playerId = packet.getInput().readInt();
                    String imageKey = packet.getInput().readUTF();
                    if (playerId == AppConfig.player.id) {
                        AppConfig.player.imageKey = imageKey;
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Group 9: room sessions, covering joins, room entry, leaving, movement, chat, interactions,
     * stall seats, profiles, archery and collection.
     */
    private static void handleSessionPacket(Packet packet) throws IOException {
        switch (packet.getInput().readByte()) {
            case 1:
                {
                    // Subcode 1 announces a creature joining. It is not added in the room id > 0,
                    // offline case; otherwise it is added, its items are requested and the local
                    // player's position is sent as a one-point path.
                    int creatureId = packet.getInput().readInt();
                    String nickname = packet.getInput().readUTF();
                    byte status = packet.getInput().readByte();
                    packet.getInput().readInt();
                    Creature creature = new Creature(creatureId, 0);
                    creature.friend = FriendListScreen.isFriend(creatureId);
                    creature.nameText = nickname;
                    creature.gender = status;
                    if (AppConfig.roomId > 0 && !AppConfig.isOnline()) {
                        return;
                    }
                    FarmScene.addCreature(creature, false);
                    ServerMessages.requestPlayerItems(creatureId);
                    // A single-point path: one row holding the local player's current x and y.
                    short[][] path = new short[1][2];
                    path[0][0] = (short) Creature.localPlayer.x;
                    path[0][1] = (short) Creature.localPlayer.y;
                    PacketSender.sendPath(AppConfig.roomId, Creature.localPlayer.id, (byte) Creature.localPlayer.facing, 1, path);
                    return;
                }
            case 2:
                {
                    // Subcode 2 enters a room: the ids are stored first because the rest of the
                    // step branches on AppConfig.roomId.
                    int roomId = packet.getInput().readInt();
                    AppConfig.currentRoomId = AppConfig.roomId = roomId;
                    int ownerId = packet.getInput().readInt();
                    AppConfig.roomOwnerId = ownerId;
                    if (AppConfig.player.id == ownerId) {
                        AppConfig.ownRoomId = roomId;
                    }
                    // Menus, trail, marker, sprites and focus are reset before the new scene
                    // loads, so nothing from the previous room carries over.
                    BattleHud.resetMenus();
                    Creature.trailSent = false;
                    FarmScene.markerVisible = false;
                    if (Creature.localPlayer != null) {
                        Creature.localPlayer.startTime = System.currentTimeMillis();
                    }
                    FarmScene.clearSprites();
                    BattleHud.menuBusy = false;
                    FarmScene.focusTarget = null;
                    // Visiting here means a positive room id while isOnline() is false; in that
                    // case only the local player is added from the member list below.
                    boolean visiting = AppConfig.roomId > 0 && !AppConfig.isOnline();
                    if (!visiting) {
                        // When not visiting, the outgoing bytes 8, 8 and the room id match the
                        // group 8, subcode 8 layout this class decodes as the placed-object list.
                        Packet request = new Packet(108);
                        try {
                            request.getOutput().writeByte(8);
                            request.getOutput().writeByte(8);
                            request.getOutput().writeInt(roomId);
                        } catch (Exception e) {}
                        Network.connection.send(request);
                    }
                    // Negative room ids name public zones by integer division toward zero: -90001
                    // / 10000 gives -9 (battle), and -45000 / 10000 gives -4 (the boat scene).
                    if (roomId < 0) {
                        int zone = roomId / 10000;
                        // Leaving the boat state before the zone switch lets the -4 branch
                        // re-enter it cleanly.
                        if (FarmScreen.onBoat) {
                            FarmScreen.onBoat = false;
                            FarmScreen.resetState();
                        }
                        BattleScene.active = zone == -9;
                        switch (zone) {
                            case -9:
                                BattleScene.load();
                                // Each zone opens the map screen with its stage if another screen
                                // is showing, reloads only when the map shows a different stage,
                                // and then redraws the background.
                                if (!Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY)) {
                                    FarmScene.loadStage((byte) 35, true);
                                    new FarmScreen().open(1);
                                } else if (FarmScene.stage != 35) {
                                    FarmScene.loadStage((byte) 35, true);
                                }
                                ((FarmScreen) Display.currentScreen).updateBackground();
                                break;
                            case -5:
                                if (!Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY)) {
                                    FarmScene.loadStage((byte) 33, true);
                                    new FarmScreen().open(1);
                                } else if (FarmScene.stage != 33) {
                                    FarmScene.loadStage((byte) 33, true);
                                }
                                ((FarmScreen) Display.currentScreen).updateBackground();
                                break;
                            case -4:
                                if (!Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY)) {
                                    FarmScreen.onBoat = true;
                                    FarmScene.loadStage((byte) 32, true);
                                    new FarmScreen().open(1);
                                } else if (!FarmScreen.onBoat) {
                                    FarmScreen.onBoat = true;
                                    FarmScene.loadStage((byte) 32, true);
                                }
                                ((FarmScreen) Display.currentScreen).updateBackground();
                                // Entering the boat zone empties the shared fish basket.
                                Launcher.fishBasket.removeAllElements();
                                break;
                            case -3:
                                if (!Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY)) {
                                    FarmScene.loadStage((byte) 31, true);
                                    new FarmScreen().open(1);
                                } else if (FarmScene.stage != 31) {
                                    FarmScene.loadStage((byte) 31, true);
                                }
                                ((FarmScreen) Display.currentScreen).updateBackground();
                                break;
                            case -2:
                                if (!Display.currentScreen.name.equals(FarmScreen.PUBLIC_MAP_KEY)) {
                                    FarmScene.loadStage((byte) 30, true);
                                    new FarmScreen().open(1);
                                } else if (FarmScene.stage != 30) {
                                    FarmScene.loadStage((byte) 30, true);
                                }
                                ((FarmScreen) Display.currentScreen).updateBackground();
                                break;
                            default:
                                break;
                        }
                    } else if (AppConfig.isOnline()) {
                        // Online with a non-negative room id: switch to zone 29 and open the
                        // profile router unless it is already open.
                        if (!Display.currentScreen.name.equals("PROFILE_SCREEN")) {
                            AppConfig.zoneType = 29;
                            ScreenRouter screenRouter = new ScreenRouter();
                            screenRouter.open(1);
                            screenRouter.refresh();
                        }
                    } else {
                        // Offline with a non-negative room id: load the home stage 34 with the
                        // local player, barn and screen, then request the room's animals with
                        // bytes 4, 3, which match the group 4, subcode 3 layout above.
                        FarmScene.clearSprites();
                        FarmScene.loadStage((byte) 34, true);
                        Creature self = new Creature(AppConfig.player.id, 0);
                        self.nameText = AppConfig.player.name;
                        self.gender = AppConfig.player.gender;
                        ServerMessages.requestPlayerItems(self.id);
                        FarmScene.createBarn();
                        new FarmScreen().open(1);
                        FarmScene.addCreature(self, false);
                        ((FarmScreen) Display.currentScreen).updateBackground();
                        Packet request = new Packet(108);
                        try {
                            request.getOutput().writeByte(4);
                            request.getOutput().writeByte(3);
                            request.getOutput().writeInt(AppConfig.roomId);
                        } catch (Exception e) {}
                        Network.connection.send(request);
                        request.close();
                    }
                    if (FarmScreen.onBoat) {
                        FarmScreen.loadResources();
                    }
                    if (FarmScene.stage == 33) {
                        FarmScreen.selectedSlot = -1;
                        PacketSender.requestSeats();
                    }
                    // The remaining bytes are member records; all are read, but a visiting session
                    // adds only the local player.
                    while (packet.getInput().available() > 0) {
                        int creatureId = packet.getInput().readInt();
                        String nickname = packet.getInput().readUTF();
                        byte status = packet.getInput().readByte();
                        packet.getInput().readInt();
                        Creature creature = new Creature(creatureId, 0);
                        creature.friend = FriendListScreen.isFriend(creatureId);
                        creature.nameText = nickname;
                        creature.gender = status;
                        if (visiting && creatureId == AppConfig.player.id || !visiting) {
                            FarmScene.addCreature(creature, false);
                            ServerMessages.requestPlayerItems(creatureId);
                        }
                    }
                    if (Display.currentScreen.name.equals("PROFILE_SCREEN")) {
                        ((ScreenRouter) Display.currentScreen).refresh();
                    }
                    // The welcome effect and the closed dialog come last, after the room has been
                    // fully built.
                    StripeBackground welcomeEffect = new StripeBackground();
                    welcomeEffect.start();
                    UiScreen.tickers.addElement(welcomeEffect);
                    AlertDialog.closeDialog();
                    return;
                }
            case 4:
                {
                    // Subcode 4 removes a creature from the current room and, in stage 33, frees
                    // the first of the three stall seats it held and asks for fresh seat data.
                    int roomId = packet.getInput().readInt();
                    int creatureId = packet.getInput().readInt();
                    if (roomId == AppConfig.roomId) {
                        FarmScene.removeCreature(creatureId);
                        if (FarmScene.stage == 33) {
                            for (int i = 0; i < 3; i++) {
                                if (FarmScreen.stallSeats[i] != null && FarmScreen.stallSeats[i].occupantId == creatureId) {
                                    PacketSender.requestSeats();
                                    FarmScreen.stallSeats[i].setOccupant(0, "");
                                    break;
                                }
                            }
                            PacketSender.requestSeats();
                        }
                    }
                    if (Display.currentScreen.name.equals("PROFILE_SCREEN")) {
                        BattleHud.setMenuActive(false);
                        ((ScreenRouter) Display.currentScreen).refresh();
                        return;
                    }
                    break;
                }
            case 5:
                {
                    // Subcode 5 moves a remote creature along a path; during battle the packet is
                    // ignored before any field is read.
                    if (BattleScene.active) {
                        return;
                    }
                    int roomId = packet.getInput().readInt();
                    int creatureId = packet.getInput().readInt();
                    if (roomId == AppConfig.roomId) {
                        byte moveType = packet.getInput().readByte();
                        // Each point is two shorts, 4 bytes, so a count larger than the remaining
                        // bytes divided by 4 throws before any allocation.
                        int length = readLength(packet, 4);
                        short[][] path = new short[length][2];
                        for (int i = 0; i < length; i++) {
                            path[i][0] = packet.getInput().readShort();
                            path[i][1] = packet.getInput().readShort();
                        }
                        Creature creature = FarmScene.findCreature(creatureId);
                        if (creature != null && !creature.isLocal) {
                            // The path is copied into the creature and trailIndex is reset to -1,
                            // so following restarts from the beginning; local creatures ignore
                            // server paths.
                            creature.trailPoints = new short[length][2];
                            for (int i = 0; i < length; i++) {
                                creature.trailPoints[i][0] = path[i][0];
                                creature.trailPoints[i][1] = path[i][1];
                            }
                            creature.nextFacing = moveType;
                            creature.trailIndex = -1;
                        }
                        return;
                    }
                    break;
                }
            case 6:
                {
                    // Subcode 6 is room chat; the sender name is skipped, and the text is appended
                    // only for the current room while chat is enabled.
                    int roomId = packet.getInput().readInt();
                    int senderId = packet.getInput().readInt();
                    packet.getInput().readUTF();
                    String message = packet.getInput().readUTF();
                    if (AppConfig.roomId == roomId && AppConfig.chatEnabled) {
                        BattleHud.appendMessage(senderId, message);
                        return;
                    }
                    break;
                }
            case 9:
                {
                    AlertDialog.closeDialog();
                    // Subcode 9 opens a friend menu of mode 3 with id, name and image key records.
                    int count = packet.getInput().readInt();
                    Vector list = new Vector();
                    for (int i = 0; i < count; i++) {
                        FriendEntry friendEntry = new FriendEntry();
                        friendEntry.id = packet.getInput().readInt();
                        friendEntry.name = packet.getInput().readUTF();
                        friendEntry.imageKey = packet.getInput().readUTF();
                        list.addElement(friendEntry);
                    }
                    MenuScreen cardScreen = new MenuScreen((byte) 3);
                    cardScreen.setItems(list);
                    cardScreen.onShow(true);
                    return;
                }
            case 14:
                {
                    // Subcodes 14 and 15 start an interaction between two creatures present in the
                    // scene; 14 passes no position.
                    byte kind = packet.getInput().readByte();
                    int firstId = packet.getInput().readInt();
                    int secondId = packet.getInput().readInt();
                    Creature creature = FarmScene.findCreature(firstId);
                    Creature other = FarmScene.findCreature(secondId);
                    if (creature != null && other != null) {
                        FarmScene.startInteraction(2, 0, 0, creature, other, kind);
                        return;
                    }
                    break;
                }
            case 15:
                {
                    byte kind = packet.getInput().readByte();
                    int firstId = packet.getInput().readInt();
                    int secondId = packet.getInput().readInt();
                    Creature creature = FarmScene.findCreature(firstId);
                    Creature other = FarmScene.findCreature(secondId);
                    if (creature != null && other != null) {
                        // Subcode 15 uses the midpoint, since + binds tighter than >>: x values
                        // 100 and 200 give 150.
                        FarmScene.startInteraction(1, creature.x + other.x >> 1, creature.y + other.y >> 1, creature, other, kind);
                        return;
                    }
                    break;
                }
            case 16:
                {
                    int creatureId = packet.getInput().readInt();
                    byte action = packet.getInput().readByte();
                    Creature creature = FarmScene.findCreature(creatureId);
                    // Remote creatures take any action, but the local one takes only action 7 from
                    // the server.
                    if (creature != null && (!creature.isLocal || action == 7)) {
                        creature.setAction(action, false);
                        return;
                    }
                    break;
                }
            case 17:
                {
                    // Subcode 17 builds icon items that all share one value read once before the
                    // records; a zero or negative count shows nothing and reads no further.
                    int listId = packet.getInput().readInt();
                    int count = packet.getInput().readInt();
                    if (count > 0) {
                        int shared = packet.getInput().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            // Arguments are evaluated left to right, so the int, string and int
                            // are read in wire order.
                            list.addElement(new IconItem(packet.getInput().readInt(), packet.getInput().readUTF(), packet.getInput().readInt(),
                                    shared));
                        }
                        MenuScreen cardScreen = new MenuScreen((byte) 4);
                        cardScreen.showItems(listId, list);
                        cardScreen.onShow(true);
                        return;
                    }
                    break;
                }
            case 18:
                {
                    // Subcode 18 plays action 2 on a creature and shows its text.
                    int creatureId = packet.getInput().readInt();
                    String text = packet.getInput().readUTF();
                    Creature creature = FarmScene.findCreature(creatureId);
                    if (creature != null) {
                        creature.setAction(2, false);
                        creature.showMessage(text);
                        return;
                    }
                    break;
                }
            case 19:
                BattleHud.joinTeam(packet.getInput().readInt());
                return;
            case 20:
                {
                    packet.getInput().readInt();
                    BattleHud.leaveTeam();
                    return;
                }
            case 23:
                {
                    // Subcode 23 resets the stall seats and refills them. Records with an
                    // out-of-range index or an empty seat are read but skipped, so later records
                    // stay aligned.
                    if (packet.getInput().readInt() == AppConfig.roomId) {
                        int count = packet.getInput().readInt();
                        FarmScreen.clear();
                        for (int i = 0; i < count; i++) {
                            int plotIndex = packet.getInput().readInt();
                            int occupantId = packet.getInput().readInt();
                            String occupantName = packet.getInput().readUTF();
                            if (plotIndex < 0 || plotIndex >= FarmScreen.stallSeats.length || FarmScreen.stallSeats[plotIndex] == null) {
                                continue;
                            }
                            FarmScreen.stallSeats[plotIndex].setOccupant(occupantId, occupantName);
                        }
                        return;
                    }
                    break;
                }
            case 24:
                {
                    AlertDialog.closeDialog();
                    // Subcode 24 records the chosen seat even when the claim does not apply; the
                    // seat is filled with the local player's name only for the current room and
                    // the local player.
                    int roomId = packet.getInput().readInt();
                    int occupantId = packet.getInput().readInt();
                    int plotIndex = packet.getInput().readInt();
                    FarmScreen.selectedSlot = plotIndex;
                    if (AppConfig.roomId == roomId && occupantId == AppConfig.player.id && plotIndex >= 0
                            && plotIndex < FarmScreen.stallSeats.length && FarmScreen.stallSeats[plotIndex] != null) {
                        FarmScreen.stallSeats[plotIndex].setOccupant(occupantId, AppConfig.player.name);
                        return;
                    }
                    break;
                }
            case 25:
                {
                    // Subcode 25 lists a player's items to the end of the packet and opens a
                    // screen in mode 3 for oneself or mode 4 for another player.
                    int playerId = packet.getInput().readInt();
                    String playerName = packet.getInput().readUTF();
                    Vector list = new Vector();
                    boolean isSelf = playerId == AppConfig.player.id;
                    while (packet.getInput().available() > 0) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.getInput().readInt();
                        gameItem.itemKey = packet.getInput().readUTF();
                        gameItem.name = packet.getInput().readUTF();
                        gameItem.type = packet.getInput().readByte();
                        boolean featured = packet.getInput().readBoolean();
                        // The featured mark is honoured only for the local player's own list.
                        if (isSelf && featured) {
                            gameItem.featured = true;
                        }
                        gameItem.sex = packet.getInput().readByte();
                        gameItem.buyPrice = packet.getInput().readInt();
                        gameItem.sellPrice = packet.getInput().readInt();
                        gameItem.level = packet.getInput().readInt();
                        gameItem.wins = packet.getInput().readInt();
                        gameItem.rating = packet.getInput().readInt();
                        // The rating field doubles as a duration in seconds, shown as whole hours,
                        // e.g. 10800 gives "3h".
                        gameItem.location = gameItem.rating / 3600 + "h";
                        gameItem.power = packet.getInput().readInt();
                        gameItem.note = packet.getInput().readUTF();
                        // updateText runs before the image URL and name are read.
                        gameItem.updateText();
                        gameItem.imageUrl = packet.getInput().readUTF();
                        gameItem.imageName = packet.getInput().readUTF();
                        list.addElement(gameItem);
                    }
                    ConnectRequest connectRequest = new ConnectRequest((byte) -1, (byte) 0,
                            playerId == AppConfig.player.id ? (byte) 3 : (byte) 4);
                    ConnectRequest.itemLists[0] = list;
                    connectRequest.ownerId = playerId;
                    connectRequest.ownerName = playerName;
                    connectRequest.loadCategory(0);
                    connectRequest.slide(1, true);
                    return;
                }
            case 28:
                {
                    // Subcode 28 removes an entry from the open shop and shows the text over the
                    // player, using the local player directly when the id is one's own.
                    int playerId = packet.getInput().readInt();
                    String label = packet.getInput().readUTF();
                    if (Display.currentScreen.name.equals("SHOP_SCREEN")) {
                        ((ConnectRequest) Display.currentScreen).removeEntry(playerId, label);
                    }
                    Creature player;
                    if (AppConfig.player.id == playerId) {
                        player = Creature.localPlayer;
                    } else {
                        player = FarmScene.findCreature(playerId);
                    }
                    if (player != null) {
                        player.showMessage(label);
                        return;
                    }
                    break;
                }
            case 30:
                {
                    // Subcode 30 adds chat lines as sender and text pairs; when chat is disabled,
                    // none are read or added.
                    int count = packet.getInput().readInt();
                    for (int i = 0; i < count && AppConfig.chatEnabled; i++) {
                        ChatScreen.addMessage(packet.getInput().readUTF(), packet.getInput().readUTF());
                    }
                    return;
                }
            case 32:
                {
                    // Subcode 32 sets text on sprites by two ints and a string per record.
                    int count = packet.getInput().readInt();
                    for (int i = 0; i < count; i++) {
                        FarmScene.setSpriteText(packet.getInput().readInt(), packet.getInput().readInt(), packet.getInput().readUTF());
                    }
                    return;
                }
            case 33:
                {
                    // Subcode 33 handles an archery result. For the local player a non-zero value
                    // shows on the aim and clears the action command, while zero resets the aim,
                    // restores the archery commands and alerts the text. For a remote creature a
                    // non-zero value creates a new aim bubble selecting the sprite.
                    int creatureId = packet.getInput().readInt();
                    int spriteId = packet.getInput().readInt();
                    String text = packet.getInput().readUTF();
                    int value = packet.getInput().readInt();
                    Creature creature = FarmScene.findCreature(creatureId);
                    if (creature != null) {
                        if (creature.isLocal) {
                            AlertDialog.closeDialog();
                            if (value != 0) {
                                if (creature.bowAim != null) {
                                    creature.bowAim.show(value, text);
                                    BattleHud.clearActionCommand();
                                    return;
                                }
                                break;
                            }
                            if (creature.bowAim != null) {
                                creature.bowAim.reset();
                            }
                            BattleHud.setArcheryCommands();
                            AlertDialog.showAlert(text, true);
                            return;
                        }
                        if (value != 0) {
                            creature.bowAim = new SpeechBubble2(creature);
                            creature.bowAim.selectSprite(spriteId, value, text);
                            return;
                        }
                    }
                    break;
                }
            case 34:
                {
                    // Subcode 34 ends aiming: the local player resets its aim and archery
                    // commands, while a remote creature is unpaused and loses its aim.
                    Creature creature = FarmScene.findCreature(packet.getInput().readInt());
                    if (creature == null) {
                        break;
                    }
                    if (creature.isLocal) {
                        if (creature.bowAim != null) {
                            creature.bowAim.reset();
                            BattleHud.setArcheryCommands();
                            return;
                        }
                        break;
                    }
                    creature.setPaused(false);
                    creature.bowAim = null;
                    break;
                }
            case 101:
                // Subcode 101 passes two ints to the scene's collect request.
                FarmScene.sendCollect(packet.getInput().readInt(), packet.getInput().readInt());
                return;
            default:
                break;
        }
    }

    /**
     * Group 7: ranking lists.
     */
    private static void handleRankPacket(Packet packet) throws IOException {
        switch (packet.getInput().readByte()) {
            case 1:
                {
                    // Subcode 1 builds ranking entries that share one icon loaded from the common
                    // resource file, and shows them only when the count is positive.
                    AlertDialog.closeDialog();
                    int count = packet.getInput().readInt();
                    if (count > 0) {
                        Image image = ResourceLoader2.loadImageFrom("/common.dat", 20);
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            ItemInfo rankEntry = new ItemInfo();
                            rankEntry.id = packet.getInput().readInt();
                            rankEntry.name = packet.getInput().readUTF();
                            rankEntry.detail = packet.getInput().readUTF();
                            rankEntry.kind = 1;
                            rankEntry.icon = image;
                            list.addElement(rankEntry);
                        }
                        FriendMenu.instance.showItemList((byte) 2, -1, "B\u1ea3ng x\u1ebfp h\u1ea1ng", list, true, false, null, null, null);
                        return;
                    }
                    break;
                }
            case 2:
                {
                    // Subcode 2 shows a titled list; an empty count passes null so the screen
                    // still opens with the title.
                    AlertDialog.closeDialog();
                    String title = packet.getInput().readUTF();
                    int count = packet.getInput().readInt();
                    if (count > 0) {
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            ImageHolder2 entry = new ImageHolder2();
                            entry.id = packet.getInput().readInt();
                            entry.name = packet.getInput().readUTF();
                            entry.imageKey = packet.getInput().readUTF();
                            entry.detail = packet.getInput().readUTF();
                            list.addElement(entry);
                        }
                        FriendMenu.showBulkList(title, list);
                        return;
                    }
                    FriendMenu.showBulkList(title, null);
                    break;
                }
            default:
                break;
        }
    }

    // groups items with the same image and type into arrays
    private static void addGrouped(Vector list, GameItem gameItem) {
        // Null inputs leave the vector unchanged.
        if (list != null && gameItem != null) {
            int i = list.size();
            while (--i >= 0) {
                GameItem[] group = (GameItem[]) list.elementAt(i);
                if (group[0].imageId == gameItem.imageId && group[0].type == gameItem.type) {
                    // Arrays are fixed-size, so a match copies the group into one slot larger and
                    // replaces it at the same index: a group of 2 becomes 3 with the new item
                    // last.
                    GameItem[] merged = new GameItem[group.length + 1];
                    System.arraycopy(group, 0, merged, 0, group.length);
                    merged[group.length] = gameItem;
                    list.setElementAt(merged, i);
                    return;
                }
            }
            list.addElement(new GameItem[]{gameItem});
        }
    }
}
