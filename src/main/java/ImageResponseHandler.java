import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImageResponseHandler implements EventHandler {
    private FriendEntry holder;

    ImageResponseHandler(FriendEntry entry) {
        this.holder = entry;
    }

    public final void handleEvent(Object o) {
        Object[] array = (Object[]) o;
        String s = (String) array[0];
        byte[] data = (byte[]) array[1];
        if (s.equals(this.holder.imageKey)) {
            this.holder.image = Image.createImage(data, 0, data.length);
        }
    }

    public ImageResponseHandler() {}

    public static void handlePacket(Packet packet) {
        try {
            switch (packet.input().readByte()) {
                case -1:
                    AlertDialog.showText(Long.toString(System.currentTimeMillis()), false);
                    return;
                case 1:
                    handleGamePacket(packet);
                    break;
                case 2:
                    {
                        try {
                            switch (packet.input().readByte()) {
                                case 79:
                                    {
                                        int timestamp = packet.input().readInt();
                                        if (!GameState.getInstance().isOwnFarm) {
                                            CardState cardState = new CardState();
                                            GameState.getInstance().addPlot(cardState);
                                            int cardIndex = GameState.getInstance().plotCount - 1;
                                            cardState.reset();
                                            cardState.timestamp = cardState.id = timestamp;
                                            FarmScreen2.getInstance().clearBusy();
                                            GameState.getInstance().plotLoaded[cardIndex] = true;
                                        }
                                        return;
                                    }
                                case 80:
                                    {
                                        GameState state = GameState.getInstance();
                                        byte cardNumber = packet.input().readByte();
                                        long pauseTime = packet.input().readLong();
                                        CardState card = state.getPlot((int) cardNumber);
                                        if (pauseTime >= card.pauseTime) {
                                            card.pauseTime = pauseTime;
                                            packet.input().readInt();
                                            long timestamp = packet.input().readLong();
                                            if (card.timestamp == timestamp) {
                                                card.level = card.cropId = packet.input().readInt();
                                                card.cropName = packet.input().readUTF();
                                                card.active = packet.input().readByte();
                                                card.stage = packet.input().readByte();
                                                card.score = packet.input().readByte();
                                                card.count = packet.input().readInt();
                                                card.cooldown = packet.input().readInt();
                                                card.rank = packet.input().readByte();
                                                card.bonus = packet.input().readByte();
                                                card.extra = packet.input().readInt();
                                                card.elapsed = packet.input().readInt();
                                                card.duration = packet.input().readInt();
                                                card.mode = packet.input().readByte();
                                                card.flag = packet.input().readByte();
                                                String message = packet.input().readUTF();
                                                if (message != null && !message.equals("")) {
                                                    FarmScreen2.getInstance();
                                                    FarmScreen2.showMessage(cardNumber, message);
                                                }
                                                FarmScreen2.getInstance().clearBusy();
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
                case 10:
                    {
                        switch (packet.input().readByte()) {
                            case 7:
                                {
                                    int creatureId = packet.input().readInt();
                                    byte accepted = packet.input().readByte();
                                    if (creatureId == AppConfig.serverInfo.id) {
                                        AlertDialog.closeDialog();
                                        if (accepted == 1) {
                                            if (Creature.player.bubble != null) {
                                                Creature.player.bubble.reset();
                                            }
                                            return;
                                        }
                                        BattleHud.closeTrade();
                                        String message = packet.input().readUTF();
                                        if (message.length() > 0) {
                                            AlertDialog.showAlert(message, true);
                                        }
                                        return;
                                    }
                                    Creature creature = FarmScene.findCreature(creatureId);
                                    if (creature != null && accepted == 1) {
                                        creature.bubble = new Launcher(creature.x, creature.y, -1, creature);
                                        creature.bubble.reset();
                                        creature.setBusy(true);
                                    }
                                    return;
                                }
                            case 8:
                                {
                                    Creature creature = FarmScene.findCreature(packet.input().readInt());
                                    if (creature != null && creature.bubble != null) {
                                        byte kind = packet.input().readByte();
                                        if (kind == 1) {
                                            int value = packet.input().readInt();
                                            String title = packet.input().readUTF();
                                            String text = packet.input().readUTF();
                                            int amount = packet.input().readInt();
                                            String extra = packet.input().readUTF();
                                            creature.bubble.update(kind, title, value, title, amount, extra, text);
                                            return;
                                        }
                                        String title = packet.input().readUTF();
                                        creature.bubble.update(kind, title, 0, "", 0, "", "");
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
                case 18:
                    {
                        try {
                            switch (packet.input().readByte()) {
                                case 92:
                                    {
                                        int listId = packet.input().readInt();
                                        if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
                                            ((ConnectRequest) Display.currentScreen).resetList(listId);
                                        }
                                        return;
                                    }
                                case 93:
                                    {
                                        int first = packet.input().readInt();
                                        int second = packet.input().readInt();
                                        int third = packet.input().readInt();
                                        if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
                                            ((ConnectRequest) Display.currentScreen).applyUpdate(first, second, third);
                                        }
                                        return;
                                    }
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
                case 19:
                    {
                        switch (packet.input().readByte()) {
                            case 1:
                                {
                                    int roomId = packet.input().readInt();
                                    int creatureId = packet.input().readInt();
                                    byte hidden = packet.input().readByte();
                                    Creature creature = FarmScene.findCreature(creatureId);
                                    if (roomId == AppConfig.roomId && creature != null) {
                                        creature.ready = hidden == 1;
                                        if (creature.isNpc) {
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
                                    AlertDialog.closeDialog();
                                    packet.input().readInt();
                                    BattleScene.bet = packet.input().readInt();
                                    return;
                                }
                            case 3:
                                {
                                    AlertDialog.closeDialog();
                                    if (packet.input().readInt() == AppConfig.roomId) {
                                        BattleScene.onTurn(packet.input().readInt());
                                        return;
                                    }
                                    break;
                                }
                            case 5:
                                {
                                    BattleScene.betting = false;
                                    int winnerId = packet.input().readInt();
                                    packet.input().readUTF();
                                    Image[] images = BattleScene.loadImages();
                                    Image image;
                                    if (winnerId == AppConfig.serverInfo.id) {
                                        image = images[0];
                                        Creature.player.setAction(1, true);
                                    } else {
                                        image = images[1];
                                        Creature.player.setAction(5, true);
                                    }
                                    int[] offset = {0, 0};
                                    if (((UiScreen) Display.currentScreen).name.equals(FarmScreen.farmScreenId)) {
                                        offset = ((FarmScreen) Display.currentScreen).getOffset();
                                    }
                                    ChatMessage2 effect = new ChatMessage2(Creature.player.x - (image.getWidth() >> 1) - offset[0],
                                            Creature.player.y - 75 - image.getHeight() - offset[1], image);
                                    effect.scrolling = false;
                                    effect.show();
                                    BattleScene.addEffect(effect);
                                    if (!BattleScene.myTurn) {
                                        Creature.player.ready = false;
                                    } else {
                                        Creature opponent = FarmScene.findNonPlayerCreature();
                                        if (opponent != null) {
                                            opponent.ready = false;
                                        }
                                    }
                                    BattleScene.showMenu();
                                    return;
                                }
                            case 6:
                                {
                                    Vector items = new Vector();
                                    int count = packet.input().readInt();
                                    for (int i = 0; i < count; i++) {
                                        int itemId = packet.input().readInt();
                                        packet.input().readInt();
                                        packet.input().readInt();
                                        int playerCount = packet.input().readInt();
                                        ImageHolder2[] players = null;
                                        if (playerCount > 0) {
                                            players = new ImageHolder2[2];
                                        }
                                        for (int j = 0; j < playerCount; j++) {
                                            int playerId = packet.input().readInt();
                                            String name = packet.input().readUTF();
                                            String note = packet.input().readUTF();
                                            // only the first two players are kept
                                            if (j < 2) {
                                                players[j] = new ImageHolder2();
                                                players[j].id = playerId;
                                                players[j].friend = FriendListScreen.isFriend(playerId);
                                                players[j].name = name;
                                                players[j].note = note;
                                            }
                                        }
                                        packet.input().readByte();
                                        int value = packet.input().readInt();
                                        FarmItem farmItem = new FarmItem(itemId, players);
                                        farmItem.setValue(value);
                                        items.addElement(farmItem);
                                    }
                                    if (count > 0) {
                                        ConnectRequest connectRequest;
                                        if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
                                            connectRequest = (ConnectRequest) Display.currentScreen;
                                        } else {
                                            connectRequest = new ConnectRequest((byte) -1, (byte) 5, (byte) -1);
                                            connectRequest.title = "L\u00f4i \u0111\u00e0i";
                                        }
                                        connectRequest.openListWithTabs(items);
                                        connectRequest.showPage(1, false);
                                        return;
                                    }
                                    break;
                                }
                            case 7:
                                {
                                    AlertDialog.closeDialog();
                                    if (AppConfig.roomId == packet.input().readInt()) {
                                        packet.input().readInt();
                                        BattleScene.targetId = packet.input().readInt();
                                        BattleScene.timeLeft = packet.input().readInt() / 1000;
                                        while (packet.input().available() > 0) {
                                            int creatureId = packet.input().readInt();
                                            packet.input().readLong();
                                            Creature creature = FarmScene.findCreature(creatureId);
                                            if (creature != null) {
                                                creature.offsetY2 = packet.input().readInt();
                                                creature.scaleX = packet.input().readInt();
                                                creature.scaleY = packet.input().readInt();
                                                creature.speed = packet.input().readInt();
                                                creature.exp = packet.input().readInt();
                                            }
                                        }
                                        BattleScene.startBet();
                                        return;
                                    }
                                    break;
                                }
                            case 8:
                                {
                                    if (packet.input().readInt() == AppConfig.roomId) {
                                        int activeFighter = packet.input().readInt();
                                        BattleScene.bet = packet.input().readInt();
                                        while (packet.input().available() > 0) {
                                            int creatureId = packet.input().readInt();
                                            byte hidden = packet.input().readByte();
                                            int hp = packet.input().readInt();
                                            int level = packet.input().readInt();
                                            int mp = packet.input().readInt();
                                            int bonus = packet.input().readInt();
                                            Creature creature = FarmScene.findCreature(creatureId);
                                            if (creature != null) {
                                                creature.ready = hidden == 1;
                                                creature.setBonus(bonus);
                                                creature.setLevel(level);
                                                creature.scaleY = mp;
                                                creature.offsetY2 = hp;
                                                if (!creature.isNpc) {
                                                    BattleScene.selectedId = creature.id;
                                                }
                                            }
                                        }
                                        BattleScene.setActiveFighter(activeFighter);
                                        BattleScene.showMenu();
                                        return;
                                    }
                                    break;
                                }
                            case 9:
                                {
                                    packet.input().readInt();
                                    if (packet.input().readInt() == AppConfig.serverInfo.id) {
                                        PacketSender.sendCommand19_6(-9);
                                        return;
                                    }
                                    break;
                                }
                            case 10:
                                {
                                    int roomId = packet.input().readInt();
                                    AlertDialog.closeDialog();
                                    if (roomId == AppConfig.roomId) {
                                        int value1 = packet.input().readInt();
                                        int value2 = packet.input().readInt();
                                        int value3 = packet.input().readInt();
                                        int value4 = packet.input().readInt();
                                        int value5 = packet.input().readInt();
                                        int value6 = packet.input().readInt();
                                        int value7 = packet.input().readInt();
                                        int value8 = packet.input().readInt();
                                        int value9 = packet.input().readInt();
                                        BattleScene.setFighterPosition(value1, value2, value3, 0);
                                        BattleScene.damageFighter(value4, value5, value6, value9);
                                        BattleScene.setFighterTarget(value7, value8);
                                        return;
                                    }
                                    break;
                                }
                            case 11:
                                {
                                    Vector groups = new Vector();
                                    while (packet.input().available() > 0) {
                                        GameItem gameItem = new GameItem();
                                        gameItem.imageId = packet.input().readInt();
                                        gameItem.itemKey = packet.input().readUTF();
                                        gameItem.name = packet.input().readUTF();
                                        gameItem.sellPrice = packet.input().readInt();
                                        gameItem.buyPrice = packet.input().readInt();
                                        gameItem.level = packet.input().readInt();
                                        gameItem.type = packet.input().readInt();
                                        gameItem.sex = packet.input().readByte();
                                        if (packet.input().readByte() == 0) {
                                            gameItem.featured = false;
                                        } else {
                                            gameItem.featured = true;
                                        }
                                        gameItem.note = packet.input().readUTF();
                                        gameItem.imageUrl = packet.input().readUTF();
                                        gameItem.imageName = packet.input().readUTF();
                                        addGrouped(groups, gameItem);
                                    }
                                    AlertDialog.closeDialog();
                                    if (((UiScreen) Display.currentScreen).name.equals(FarmScreen.farmScreenId) && BattleScene.active) {
                                        ((FarmScreen) Display.currentScreen).showItems(groups);
                                        return;
                                    }
                                    break;
                                }
                            case 12:
                                {
                                    int creatureId = packet.input().readInt();
                                    String name = packet.input().readUTF();
                                    int plotValue = packet.input().readInt();
                                    int level = packet.input().readInt();
                                    int bonus = packet.input().readInt();
                                    Creature creature = FarmScene.findCreature(creatureId);
                                    if (creature != null) {
                                        creature.setLevel(level);
                                        creature.setBonus(bonus);
                                    }
                                    if (((UiScreen) Display.currentScreen).name.equals(FarmScreen.farmScreenId)) {
                                        ((FarmScreen) Display.currentScreen).updatePlot(creatureId, name, plotValue);
                                    }
                                    break;
                                }
                            case 13:
                                {
                                    if (packet.input().readInt() == AppConfig.roomId) {
                                        int fightId = packet.input().readInt();
                                        int hits = packet.input().readInt();
                                        packet.input().readUTF();
                                        packet.input().readUTF();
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
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleBetPacket(Packet packet) throws IOException {
        switch (packet.input().readByte()) {
            case 2:
                if (((UiScreen) Display.currentScreen).name.equals(BetGameScreen.gameScreenId)) {
                    ((BetGameScreen) Display.currentScreen).resetGame();
                    return;
                }
                break;
            case 3:
                {
                    int first = packet.input().readInt();
                    int second = packet.input().readInt();
                    int length = readLength(packet, 4);
                    int[] array = new int[length];
                    for (int i = 0; i < length; i++) {
                        array[i] = packet.input().readInt();
                    }
                    int length2 = readLength(packet, 4);
                    int[] array2 = new int[length2];
                    for (int i = 0; i < length2; i++) {
                        array2[i] = packet.input().readInt();
                    }
                    if (((UiScreen) Display.currentScreen).name.equals(BetGameScreen.gameScreenId)) {
                        ((BetGameScreen) Display.currentScreen).setRoundResult(first, second, array, array2);
                    }
                    break;
                }
            default:
                break;
        }
    }

    private static void handleMessagePacket(Packet packet) throws IOException {
        switch (packet.input().readByte()) {
            case 1:
                {
                    byte folder = packet.input().readByte();
                    Vector list = new Vector();
                    int count = packet.input().readInt();
                    for (int i = 0; i < count; i++) {
                        MessageEntry messageEntry = new MessageEntry();
                        messageEntry.id = packet.input().readInt();
                        messageEntry.kind = packet.input().readInt();
                        messageEntry.subLabel = packet.input().readUTF();
                        messageEntry.sender = messageEntry.label = messageEntry.key = packet.input().readUTF();
                        messageEntry.read = packet.input().readBoolean();
                        packet.input().readLong();
                        messageEntry.folder = folder;
                        list.addElement(messageEntry);
                    }
                    if (((UiScreen) Display.currentScreen).name.equals("MESSAGE_SCREEN")) {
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
                    boolean success = packet.input().readBoolean();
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

    private static void handleFriendPacket(Packet packet) throws IOException {
        switch (packet.input().readByte()) {
            case 1:
                {
                    FriendListScreen.mode = 1;
                    AlertDialog.closeDialog();
                    int count = packet.input().readInt();
                    Vector list = new Vector();
                    for (int i = 0; i < count; i++) {
                        FriendEntry friendEntry = new FriendEntry();
                        friendEntry.id = packet.input().readInt();
                        friendEntry.name = packet.input().readUTF();
                        friendEntry.imageKey = packet.input().readUTF();
                        packet.input().readBoolean();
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
                    packet.input().readInt();
                    packet.input().readBoolean();
                    ((UiScreen) Display.currentScreen).dismissSheet();
                    AlertDialog.showAlert(packet.input().readUTF(), false);
                    return;
                }
            case 7:
                {
                    int friendId = packet.input().readInt();
                    if (packet.input().readByte() == 0) {
                        AlertDialog.showAlert(LocalizedStrings.getLabel(292), true);
                        UiScreen.activeSheet.dismissed = true;
                        UiScreen.activeSheet.closeOnTouch = true;
                        return;
                    }
                    AlertDialog.showAlert(LocalizedStrings.getLabel(293), false);
                    if (((UiScreen) Display.currentScreen).name.equals("BUDDY_SCREEN")) {
                        ((FriendListScreen) Display.currentScreen).removeFriend(friendId);
                    }
                    break;
                }
            case 14:
                {
                    AlertDialog.closeDialog();
                    int ownerId = packet.input().readInt();
                    if (ownerId == AppConfig.serverInfo.id) {
                        FriendListScreen.selectedFriends.removeAllElements();
                    }
                    while (packet.input().available() > 0) {
                        FriendEntry friendEntry = new FriendEntry();
                        friendEntry.id = packet.input().readInt();
                        friendEntry.name = packet.input().readUTF();
                        friendEntry.imageKey = packet.input().readUTF();
                        if (ownerId == AppConfig.serverInfo.id) {
                            FriendListScreen.selectedFriends.addElement(friendEntry);
                        }
                    }
                    FriendMenu.showListScreen(0, FriendListScreen.selectedFriends);
                    return;
                }
            case 15:
                {
                    if (packet.input().readByte() == 0) {
                        AlertDialog.showAlert(packet.input().readUTF(), true);
                        UiScreen.activeSheet.dismissed = true;
                        UiScreen.activeSheet.closeOnTouch = true;
                        return;
                    }
                    AlertDialog.showAlert(packet.input().readUTF(), false);
                    return;
                }
            default:
                break;
        }
    }

    private static void handleMenuPacket(Packet packet) throws IOException {
        switch (packet.input().readByte()) {
            case 91:
                {
                    ((UiScreen) Display.currentScreen).dismissSheet();
                    String message = packet.input().readUTF();
                    AlertDialog.showAlert(message, false);
                    break;
                }
            case 120:
                {
                    int count = packet.input().readInt();
                    Vector list = new Vector();
                    Vector amounts = new Vector();
                    if (AppConfig.platformType == 28) {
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
                        cropEntry.itemId = packet.input().readInt();
                        cropEntry.label = packet.input().readUTF();
                        cropEntry.kind = packet.input().readByte();
                        int amount = packet.input().readInt();
                        if (amount > 0) {
                            list.addElement(cropEntry);
                            amounts.addElement(new Integer(amount));
                            cropEntry.init();
                        }
                    }
                    if (AppConfig.platformType == 27) {
                        FarmScreen2.getInstance().showSeedMenu(list, amounts);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    private static void handleShopPacket(Packet packet) throws IOException {
        boolean showShop = AppConfig.platformType == 27;
        ConnectRequest connectRequest = null;
        if (!showShop && ((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")
                && (connectRequest = (ConnectRequest) Display.currentScreen).subMode == 4) {
            showShop = true;
        }
        if (showShop) {
            if (connectRequest == null) {
                connectRequest = new ConnectRequest((byte) 27, (byte) 1, (byte) 0);
            }
            int count = readLength(packet, 1);
            if (ConnectRequest.itemLists[0] == null) {
                ConnectRequest.itemLists[0] = new Vector(count);
            }
            ConnectRequest.itemLists[0].removeAllElements();
            for (int i = 0; i < count; i++) {
                ImageHolder imageHolder = new ImageHolder((byte) 0);
                imageHolder.itemId = packet.input().readInt();
                imageHolder.label = packet.input().readUTF();
                imageHolder.price = packet.input().readInt();
                imageHolder.quantity = packet.input().readInt();
                imageHolder.level = 0;
                imageHolder.description = LocalizedStrings.getLabel(9) + ": " + imageHolder.quantity;
                ConnectRequest.itemLists[0].addElement(imageHolder);
            }
            ((UiScreen) Display.currentScreen).dismissSheet();
            connectRequest.refreshItems();
            connectRequest.open(0);
        }
    }

    private static void handleFarmPacket(Packet packet) {
        try {
            switch (packet.input().readByte()) {
                case 1:
                    {
                        Vector list = new Vector();
                        while (packet.input().available() > 0) {
                            AnimalData animalData = new AnimalData();
                            animalData.id = packet.input().readInt();
                            animalData.description = packet.input().readUTF();
                            animalData.sex = (byte) packet.input().readInt();
                            animalData.price = packet.input().readInt();
                            animalData.value = packet.input().readInt();
                            animalData.expiry = packet.input().readLong();
                            animalData.cooldown = packet.input().readLong();
                            packet.input().readLong();
                            animalData.subtitle = packet.input().readUTF();
                            animalData.url = packet.input().readUTF();
                            list.addElement(animalData);
                        }
                        ((UiScreen) Display.currentScreen).dismissSheet();
                        if (AppConfig.roomId == AppConfig.serverInfo.id && !AppConfig.isOnline() && FarmScene.stage == 34) {
                            ConnectRequest.itemLists[0] = list;
                            ConnectRequest connectRequest = new ConnectRequest((byte) 28, (byte) 0, (byte) 6);
                            connectRequest.loadCategory(0);
                            connectRequest.showPage(1, true);
                        }
                        return;
                    }
                case 2:
                    {
                        ((UiScreen) Display.currentScreen).dismissSheet();
                        AnimalData animalData = new AnimalData();
                        animalData.ownerId = packet.input().readInt();
                        animalData.id = packet.input().readInt();
                        animalData.kind = (byte) packet.input().readInt();
                        animalData.subtitle = packet.input().readUTF();
                        animalData.name = packet.input().readUTF();
                        animalData.sex = (byte) packet.input().readInt();
                        animalData.price = packet.input().readInt();
                        animalData.nickname = packet.input().readUTF();
                        animalData.birthTime = packet.input().readLong();
                        animalData.expiry = packet.input().readLong();
                        packet.input().readLong();
                        packet.input().readLong();
                        animalData.weight = packet.input().readInt();
                        animalData.happiness = packet.input().readInt();
                        animalData.health = packet.input().readInt();
                        packet.input().readInt();
                        if (!AppConfig.isOnline() && FarmScene.stage == 34) {
                            FarmScene.addVisit(FarmAnimal.create(animalData));
                        }
                        return;
                    }
                case 3:
                    {
                        int count = packet.input().readInt();
                        FarmScene.clearOverlay(false);
                        boolean inOwnFarm = !AppConfig.isOnline() && FarmScene.stage == 34;
                        for (int i = 0; i < count; i++) {
                            AnimalData animalData = new AnimalData();
                            animalData.ownerId = packet.input().readInt();
                            animalData.id = packet.input().readInt();
                            animalData.kind = (byte) packet.input().readInt();
                            animalData.subtitle = packet.input().readUTF();
                            animalData.name = packet.input().readUTF();
                            animalData.description = packet.input().readUTF();
                            animalData.sex = (byte) packet.input().readInt();
                            animalData.price = packet.input().readInt();
                            animalData.nickname = packet.input().readUTF();
                            animalData.birthTime = packet.input().readLong();
                            animalData.expiry = packet.input().readLong();
                            packet.input().readLong();
                            packet.input().readLong();
                            animalData.weight = packet.input().readInt();
                            animalData.happiness = packet.input().readInt();
                            animalData.health = packet.input().readInt();
                            packet.input().readInt();
                            animalData.flags = packet.input().readByte();
                            if (inOwnFarm) {
                                FarmScene.addVisit(FarmAnimal.create(animalData));
                            }
                        }
                        break;
                    }
                case 4:
                    {
                        packet.input().readInt();
                        FarmAnimal.onTimeOfDay(packet.input().readInt());
                        break;
                    }
                case 5:
                    {
                        packet.input().readInt();
                        FarmAnimal visit = FarmScene.findVisit(packet.input().readUTF());
                        if (visit != null) {
                            visit.startEffect((byte) 1);
                        }
                        return;
                    }
                case 6:
                    {
                        packet.input().readInt();
                        FarmScene.removeVisit(packet.input().readUTF());
                        break;
                    }
                case 8:
                    {
                        int count = packet.input().readInt();
                        for (int i = 0; i < count; i++) {
                            FarmAnimal visit = FarmScene.findVisit(packet.input().readUTF());
                            FarmAnimal current = visit;
                            FarmAnimal changed;
                            if (visit != null) {
                                FarmAnimal changeType = FarmAnimal.changeType(current, (byte) packet.input().readInt());
                                if (changeType != null) {
                                    current = changeType;
                                }
                                current.data.birthTime = packet.input().readLong();
                                current.data.expiry = packet.input().readLong();
                                packet.input().readLong();
                                packet.input().readLong();
                                current.data.weight = packet.input().readInt();
                                current.data.happiness = packet.input().readInt();
                                current.data.health = packet.input().readInt();
                                current.data.description = packet.input().readUTF();
                                String speech = packet.input().readUTF();
                                if (speech.trim().length() > 0) {
                                    current.say(speech);
                                }
                                current.data.flags = packet.input().readByte();
                                changed = changeType != null ? current : null;
                            } else {
                                packet.input().readInt();
                                packet.input().readLong();
                                packet.input().readLong();
                                packet.input().readLong();
                                packet.input().readLong();
                                packet.input().readInt();
                                packet.input().readInt();
                                packet.input().readInt();
                                packet.input().readUTF();
                                packet.input().readUTF();
                                packet.input().readByte();
                                changed = null;
                            }
                            if (changed != null) {
                                FarmScene.updateVisit(changed);
                            }
                        }
                        break;
                    }
                case 9:
                    {
                        int count = packet.input().readInt();
                        for (int i = 0; i < count; i++) {
                            FarmAnimal visit = FarmScene.findVisit(packet.input().readUTF());
                            if (visit != null) {
                                visit.handleCommand(packet.input().readInt(), packet.input().readUTF());
                            } else {
                                packet.input().readInt();
                                packet.input().readUTF();
                            }
                        }
                        break;
                    }
                case 10:
                    {
                        int count = packet.input().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            GameItem gameItem = new GameItem();
                            gameItem.imageId = packet.input().readInt();
                            gameItem.itemKey = packet.input().readUTF();
                            gameItem.name = packet.input().readUTF();
                            gameItem.type = packet.input().readInt();
                            gameItem.quantity = packet.input().readInt();
                            gameItem.cost = packet.input().readInt();
                            gameItem.buyPrice = packet.input().readInt();
                            gameItem.sellPrice = packet.input().readInt();
                            gameItem.minLevel = packet.input().readInt();
                            gameItem.maxLevel = packet.input().readInt();
                            gameItem.location = packet.input().readUTF();
                            gameItem.note = packet.input().readUTF();
                            gameItem.imageName = packet.input().readUTF();
                            gameItem.rating = packet.input().readInt();
                            gameItem.status = packet.input().readByte();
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
                        ((UiScreen) Display.currentScreen).dismissSheet();
                        int count = packet.input().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            GameItem gameItem = new GameItem();
                            gameItem.imageId = packet.input().readInt();
                            gameItem.name = packet.input().readUTF();
                            gameItem.infoText = gameItem.note = packet.input().readUTF();
                            gameItem.imageUrl = packet.input().readUTF();
                            gameItem.rank = packet.input().readInt();
                            gameItem.wins = packet.input().readInt();
                            gameItem.subtitle = gameItem.name + " (" + gameItem.rank + ")";
                            gameItem.status = packet.input().readByte();
                            if (gameItem.rank > 0) {
                                list.addElement(gameItem);
                            }
                        }
                        ConnectRequest.itemLists[0] = list;
                        if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
                            ConnectRequest connectRequest = (ConnectRequest) Display.currentScreen;
                            if (connectRequest.subMode != 4) {
                                connectRequest.subMode = 3;
                            }
                            connectRequest.refreshItems();
                            break;
                        }
                        ConnectRequest connectRequest = new ConnectRequest((byte) 28, (byte) 1, (byte) 3);
                        connectRequest.refreshItems();
                        connectRequest.showPage(1, true);
                        break;
                    }
                case 12:
                case 14:
                    {
                        int itemId = packet.input().readInt();
                        int count = packet.input().readInt();
                        if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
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

    private static void handleGamePacket(Packet packet) {
        try {
            switch (packet.input().readByte()) {
                case 88:
                    {
                        FriendEntry self = AppConfig.serverInfo;
                        int oldLevel = self.level;
                        long oldGold = self.gold;
                        long oldCoins = self.coins;
                        self.gender = packet.input().readByte();
                        self.level = packet.input().readInt();
                        self.count = packet.input().readInt();
                        int starDelta = packet.input().readInt();
                        self.gold = packet.input().readLong();
                        self.coins = packet.input().readLong();
                        self.maxEnergy = packet.input().readInt();
                        self.energy = packet.input().readInt();
                        self.name = packet.input().readUTF();
                        long goldDelta = self.gold - oldGold;
                        long coinDelta = self.coins - oldCoins;
                        if (oldGold != 0L && goldDelta != 0L) {
                            ChatMessage2 text = new ChatMessage2(Display.originX, Display.originY,
                                    goldDelta > 0L ? LocalizedStrings.getLabel(80) + goldDelta : Long.toString(goldDelta),
                                    AppContext.context.goldIcon, null);
                            text.show();
                            UiScreen.tickers.addElement(text);
                        }
                        if (oldCoins != 0L && coinDelta != 0L) {
                            ChatMessage2 text = new ChatMessage2(Display.originX, Display.originY - 10,
                                    coinDelta > 0L ? LocalizedStrings.getLabel(80) + coinDelta : Long.toString(coinDelta),
                                    null, new Sprite2(AppContext.context.coinEvent, 5, true));
                            text.show();
                            UiScreen.tickers.addElement(text);
                        }
                        if (starDelta != 0) {
                            ChatMessage2 text = new ChatMessage2(Display.originX, Display.originY + 10,
                                    starDelta > 0 ? LocalizedStrings.getLabel(80) + starDelta : Long.toString(starDelta),
                                    null, new Sprite2(AppContext.context.altIcon, 5, true));
                            text.show();
                            UiScreen.tickers.addElement(text);
                        }
                        if (oldLevel != -1 && self.level > oldLevel) {
                            ScrollBanner banner = new ScrollBanner(LocalizedStrings.getLabel(99) + AppConfig.serverInfo.level + "!!!");
                            banner.show();
                            UiScreen.tickers.addElement(banner);
                        }
                        return;
                    }
                case 89:
                    {
                        int ownerId = packet.input().readInt();
                        String theme = packet.input().readUTF();
                        if (theme.length() > 0) {
                            Vector list = new Vector();
                            while (packet.input().available() > 0) {
                                SceneItem farmStageEntry = new SceneItem();
                                farmStageEntry.name = packet.input().readUTF();
                                farmStageEntry.kind = packet.input().readByte();
                                farmStageEntry.id = packet.input().readInt();
                                farmStageEntry.level = packet.input().readInt();
                                list.addElement(farmStageEntry);
                            }
                            switch (AppConfig.platformType) {
                                case 27:
                                    if (GameState.getInstance().isOwnFarm && ownerId == AppConfig.serverInfo.id
                                            || !GameState.getInstance().isOwnFarm && ownerId == AppConfig.clientInfo.id) {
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
                        if (AppConfig.platformType == 27 && !((UiScreen) Display.currentScreen).name.equals("FARM_SCREEN")) {
                            FarmScreen2.getInstance().openMainMenu();
                        }
                        return;
                    }
                case 90:
                    {
                        try {
                            byte category = packet.input().readByte();
                            byte kind = packet.input().readByte();
                            if (category == 27) {
                                switch (kind) {
                                    case 1:
                                        {
                                            int recordId = packet.input().readInt();
                                            byte recordType = packet.input().readByte();
                                            byte[] payload = readPayload(packet);
                                            if (payload.length > 0) {
                                                AppContext.applyRecord(recordId, recordType, payload);
                                            }
                                            return;
                                        }
                                    case 2:
                                        {
                                            int imageId = packet.input().readInt();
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
                        switch (packet.input().readInt()) {
                            case 27:
                            case 29:
                                PacketSender.sendCommand96(AppConfig.serverInfo.id);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 92:
                    {
                        long timestamp = packet.input().readLong();
                        if (timestamp != 0L) {
                            if (!GameState.getInstance().isOwnFarm) {
                                CardState cardState = new CardState();
                                GameState.getInstance().addPlot(cardState);
                                int cardIndex = GameState.getInstance().plotCount - 1;
                                cardState.reset();
                                cardState.timestamp = cardState.id = timestamp;
                                FarmScreen2.getInstance().clearBusy();
                                GameState.getInstance().plotLoaded[cardIndex] = true;
                            }
                            ((UiScreen) Display.currentScreen).dismissSheet();
                            break;
                        }
                        AlertDialog.showAlert(LocalizedStrings.getLabel(50), false);
                        break;
                    }
                case 93:
                    {
                        long timestamp = packet.input().readLong();
                        if (timestamp != 0L) {
                            if (GameState.getInstance().isOwnFarm) {
                                CardState cardState = new CardState();
                                GameState.getInstance().addPlot(cardState);
                                int cardIndex = GameState.getInstance().plotCount - 1;
                                cardState.reset();
                                cardState.timestamp = cardState.id = timestamp;
                                FarmScreen2.getInstance().clearBusy();
                                GameState.getInstance().plotLoaded[cardIndex] = true;
                            }
                            ((UiScreen) Display.currentScreen).dismissSheet();
                            break;
                        }
                        AlertDialog.showAlert(LocalizedStrings.getLabel(50), false);
                        break;
                    }
                case 94:
                    {
                        int first = packet.input().readInt();
                        int second = packet.input().readInt();
                        FarmScreen2.getInstance().showRequirementDialog(first, second);
                        break;
                    }
                case 96:
                    {
                        FarmScreen2.getInstance();
                        boolean wasOwnSide = GameState.getInstance().isOwnFarm;
                        int ownId = AppConfig.serverInfo.id;
                        int visitedId = AppConfig.clientInfo != null ? AppConfig.clientInfo.id : 0;
                        int farmOwnerId = packet.input().readInt();
                        if (AppConfig.clientInfo == null) {
                            AppConfig.clientInfo = new FriendEntry();
                        }
                        FriendEntry owner;
                        if (AppConfig.serverInfo.id != 0 && AppConfig.serverInfo.id != farmOwnerId) {
                            GameState.getInstance().isOwnFarm = false;
                            owner = AppConfig.clientInfo;
                        } else {
                            GameState.getInstance().isOwnFarm = true;
                            owner = AppConfig.serverInfo;
                        }
                        owner.id = farmOwnerId;
                        owner.name = packet.input().readUTF();
                        owner.level = packet.input().readInt();
                        owner.imageKey = packet.input().readUTF();
                        GameState state = GameState.getInstance();
                        byte cardTotal = packet.input().readByte();
                        long currentTimeMillis = System.currentTimeMillis();
                        GameState.getInstance().resize(cardTotal);
                        for (int i = 0; i < cardTotal; i++) {
                            byte cardNumber = packet.input().readByte();
                            CardState card = GameState.getInstance().getPlot((int) cardNumber);
                            card.pauseTime = packet.input().readLong();
                            packet.input().readInt();
                            card.timestamp = card.id = packet.input().readLong();
                            card.level = card.cropId = packet.input().readInt();
                            card.cropName = packet.input().readUTF();
                            card.active = packet.input().readByte();
                            card.stage = packet.input().readByte();
                            card.score = packet.input().readByte();
                            card.count = packet.input().readInt();
                            card.cooldown = packet.input().readInt();
                            card.rank = packet.input().readByte();
                            card.bonus = packet.input().readByte();
                            card.extra = packet.input().readInt();
                            card.elapsed = packet.input().readInt();
                            card.duration = packet.input().readInt();
                            card.mode = packet.input().readByte();
                            card.flag = packet.input().readByte();
                            card.secondsSince = 0;
                            card.startTime = currentTimeMillis;
                            card.updateTimer();
                            card.updateIcon();
                            state.plotLoaded[cardNumber] = true;
                        }
                        FarmScreen2.resetSaveTimer();
                        // already showing this farm
                        if (((UiScreen) Display.currentScreen).name.equals("FARM_SCREEN") && (!wasOwnSide || farmOwnerId == ownId)
                                && (wasOwnSide || farmOwnerId == visitedId)) {
                            return;
                        }
                        FarmScene.loadStage((byte) 27, true);
                        Packet request = new Packet(108);
                        request.writeByte(1);
                        request.writeByte(89);
                        request.writeByte(27);
                        request.writeInt(farmOwnerId);
                        Network.connection.send(request);
                        request.release();
                        FarmScreen2.getInstance().clearBusy();
                        FarmScreen2.getInstance().openMainMenu();
                        return;
                    }
                case 97:
                    {
                        boolean success = packet.input().readBoolean();
                        String message = packet.input().readUTF();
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

    private static void handleCardPacket(Packet packet) {
        try {
            switch (packet.input().readByte()) {
                case 94:
                    {
                        ((UiScreen) Display.currentScreen).dismissSheet();
                        if (packet.input().readBoolean()) {
                            Crop cropEntry = new Crop();
                            cropEntry.itemId = packet.input().readInt();
                            cropEntry.label = packet.input().readUTF();
                            cropEntry.level = packet.input().readInt();
                            int amount = packet.input().readInt();
                            AlertDialog.showAlert(LocalizedStrings.getLabel(28) + " " + amount + " " + cropEntry.label + " "
                                    + LocalizedStrings.getLabel(104), false);
                            cropEntry.init();
                            if (AppConfig.platformType == 27) {
                                try {
                                    FarmScreen2.getInstance().menu2.addOrIncrement(cropEntry, amount);
                                } catch (Exception e) {
                                }
                            }
                            return;
                        }
                        String message = packet.input().readUTF();
                        AlertDialog.showAlert(message, true);
                        UiScreen.activeSheet.dismissed = true;
                        UiScreen.activeSheet.closeOnTouch = true;
                        break;
                    }
                case 120:
                    return;
                case 121:
                    {
                        int count = packet.input().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            ImageHolder imageHolder = new ImageHolder((byte) 0);
                            imageHolder.itemId = packet.input().readInt();
                            imageHolder.label = packet.input().readUTF();
                            imageHolder.count = packet.input().readInt();
                            imageHolder.total = packet.input().readInt();
                            imageHolder.recalc();
                            imageHolder.level = packet.input().readByte();
                            imageHolder.price = packet.input().readInt();
                            imageHolder.kind = packet.input().readByte();
                            imageHolder.basePrice = packet.input().readInt();
                            imageHolder.hasGrowth = packet.input().readByte();
                            imageHolder.quantity = packet.input().readInt();
                            imageHolder.setPrice(packet.input().readInt());
                            imageHolder.setQuantity(packet.input().readInt());
                            list.addElement(imageHolder);
                        }
                        ((UiScreen) Display.currentScreen).dismissSheet();
                        ConnectRequest connectRequest;
                        if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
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
                        int count = packet.input().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            ImageHolder imageHolder = new ImageHolder((byte) 1);
                            imageHolder.itemId = packet.input().readInt();
                            imageHolder.label = packet.input().readUTF();
                            imageHolder.count = packet.input().readInt();
                            imageHolder.total = packet.input().readInt();
                            imageHolder.recalc();
                            imageHolder.level = packet.input().readByte();
                            imageHolder.price = packet.input().readInt();
                            imageHolder.kind = packet.input().readByte();
                            imageHolder.basePrice = packet.input().readInt();
                            imageHolder.hasGrowth = packet.input().readByte();
                            imageHolder.quantity = packet.input().readInt();
                            imageHolder.setPrice(packet.input().readInt());
                            imageHolder.setQuantity(packet.input().readInt());
                            list.addElement(imageHolder);
                        }
                        ((UiScreen) Display.currentScreen).dismissSheet();
                        ConnectRequest connectRequest;
                        if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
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
                        int count = packet.input().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            ImageHolder imageHolder = new ImageHolder((byte) 2);
                            imageHolder.itemId = packet.input().readInt();
                            imageHolder.label = packet.input().readUTF();
                            imageHolder.count = packet.input().readInt();
                            imageHolder.total = packet.input().readInt();
                            imageHolder.recalc();
                            imageHolder.level = packet.input().readByte();
                            imageHolder.price = packet.input().readInt();
                            imageHolder.kind = packet.input().readByte();
                            imageHolder.description = packet.input().readUTF();
                            list.addElement(imageHolder);
                        }
                        ((UiScreen) Display.currentScreen).dismissSheet();
                        ConnectRequest connectRequest;
                        if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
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

    private static byte[] readPayload(Packet packet) throws IOException {
        byte[] array = new byte[readLength(packet, 1)];
        packet.input().read(array);
        return array;
    }

    // reads an element count and checks it against the bytes left in the packet
    private static int readLength(Packet packet, int elementSize) throws IOException {
        int length = packet.input().readInt();
        if (length < 0 || length > packet.input().available() / elementSize) {
            throw new IOException("Invalid length: " + length);
        }
        return length;
    }

    private static void handleInventoryPacket(Packet packet) throws IOException {
        switch (packet.input().readByte()) {
            case 1:
                {
                    byte category = packet.input().readByte();
                    Vector list = new Vector();
                    while (packet.input().available() > 0) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.input().readInt();
                        gameItem.name = packet.input().readUTF();
                        gameItem.type = packet.input().readByte();
                        gameItem.sex = packet.input().readByte();
                        gameItem.cost = packet.input().readInt();
                        gameItem.quantity = packet.input().readInt();
                        gameItem.level = packet.input().readInt();
                        gameItem.losses = packet.input().readInt();
                        gameItem.wins = packet.input().readInt();
                        gameItem.location = packet.input().readInt() / 3600 + "h";
                        gameItem.power = packet.input().readInt();
                        gameItem.note = packet.input().readUTF();
                        gameItem.imageUrl = packet.input().readUTF();
                        gameItem.imageName = packet.input().readUTF();
                        gameItem.buildText();
                        list.addElement(gameItem);
                    }
                    AlertDialog.closeDialog();
                    if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
                        if (category != 4 && category <= ConnectRequest.itemLists.length) {
                            ConnectRequest.itemLists[category - 1] = list;
                            ((ConnectRequest) Display.currentScreen).loadCategory(category - 1);
                            return;
                        }
                        ConnectRequest.itemLists[0] = list;
                        ((ConnectRequest) Display.currentScreen).loadCategory(0);
                        return;
                    }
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
                    connectRequest.showPage(1, true);
                    return;
                }
            case 2:
                {
                    AlertDialog.closeDialog();
                    GameItem gameItem = new GameItem();
                    gameItem.imageId = packet.input().readInt();
                    gameItem.itemKey = packet.input().readUTF();
                    gameItem.name = packet.input().readUTF();
                    gameItem.quantity = packet.input().readInt();
                    gameItem.cost = packet.input().readInt();
                    gameItem.level = packet.input().readInt();
                    gameItem.type = packet.input().readInt();
                    gameItem.sex = packet.input().readByte();
                    gameItem.imageUrl = packet.input().readUTF();
                    gameItem.imageName = packet.input().readUTF();
                    gameItem.buildText();
                    if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
                        ((ConnectRequest) Display.currentScreen).applyEntry(gameItem);
                        return;
                    }
                    if (((UiScreen) Display.currentScreen).name.equals("PROFILE_SCREEN")) {
                        Creature.player.addItem(gameItem);
                        return;
                    }
                    break;
                }
            case 3:
                {
                    int count = packet.input().readInt();
                    Vector list = new Vector();
                    for (int i = 0; i < count; i++) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.input().readInt();
                        gameItem.itemKey = packet.input().readUTF();
                        gameItem.name = packet.input().readUTF();
                        gameItem.quantity = packet.input().readInt();
                        gameItem.cost = packet.input().readInt();
                        gameItem.level = packet.input().readInt();
                        gameItem.type = packet.input().readInt();
                        gameItem.sex = packet.input().readByte();
                        if (packet.input().readByte() == 1) {
                            gameItem.featured = true;
                        } else {
                            gameItem.featured = false;
                        }
                        gameItem.location = packet.input().readUTF();
                        gameItem.imageUrl = packet.input().readUTF();
                        gameItem.imageName = packet.input().readUTF();
                        gameItem.buildText();
                        if (StorageState.fullRefresh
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
            case 5:
                {
                    Vector list = new Vector();
                    int creatureId = packet.input().readInt();
                    while (packet.input().available() > 0) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.input().readInt();
                        gameItem.itemKey = packet.input().readUTF();
                        gameItem.name = packet.input().readUTF();
                        gameItem.quantity = packet.input().readInt();
                        gameItem.cost = packet.input().readInt();
                        gameItem.level = packet.input().readInt();
                        gameItem.type = packet.input().readInt();
                        gameItem.imageName = packet.input().readUTF();
                        gameItem.featured = true;
                        gameItem.buildText();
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
                    packet.input().readByte();
                    Vector list = new Vector();
                    while (packet.input().available() > 0) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.input().readInt();
                        gameItem.name = packet.input().readUTF();
                        gameItem.type = packet.input().readInt();
                        gameItem.quantity = packet.input().readInt();
                        gameItem.cost = packet.input().readInt();
                        gameItem.buyPrice = packet.input().readInt();
                        gameItem.sellPrice = packet.input().readInt();
                        gameItem.minLevel = packet.input().readInt();
                        gameItem.maxLevel = packet.input().readInt();
                        gameItem.losses = packet.input().readInt();
                        gameItem.wins = packet.input().readInt();
                        gameItem.location = packet.input().readInt() / 3600 + "h";
                        gameItem.power = packet.input().readInt();
                        gameItem.note = packet.input().readUTF();
                        gameItem.imageUrl = packet.input().readUTF();
                        gameItem.imageName = packet.input().readUTF();
                        gameItem.buildDetailLines();
                        gameItem.buildText();
                        list.addElement(gameItem);
                    }
                    ((UiScreen) Display.currentScreen).clearSheets();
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
                    AlertDialog.closeDialog();
                    GameItem gameItem = new GameItem();
                    gameItem.imageId = packet.input().readInt();
                    gameItem.itemKey = packet.input().readUTF();
                    gameItem.name = packet.input().readUTF();
                    gameItem.type = packet.input().readInt();
                    gameItem.quantity = packet.input().readInt();
                    gameItem.cost = packet.input().readInt();
                    gameItem.buyPrice = packet.input().readInt();
                    gameItem.sellPrice = packet.input().readInt();
                    gameItem.minLevel = packet.input().readInt();
                    gameItem.maxLevel = packet.input().readInt();
                    gameItem.location = packet.input().readUTF();
                    gameItem.note = packet.input().readUTF();
                    gameItem.imageName = packet.input().readUTF();
                    gameItem.rating = packet.input().readInt();
                    gameItem.status = packet.input().readByte();
                    gameItem.buildDetailLines();
                    if (AppConfig.isOnline()) {
                        FarmScene.addButton(gameItem);
                        return;
                    }
                    break;
                }
            case 8:
                {
                    int count = packet.input().readInt();
                    Vector list = new Vector();
                    for (int i = 0; i < count; i++) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.input().readInt();
                        gameItem.itemKey = packet.input().readUTF();
                        gameItem.name = packet.input().readUTF();
                        gameItem.type = packet.input().readInt();
                        gameItem.posX = gameItem.x = packet.input().readInt();
                        gameItem.posY = gameItem.y = packet.input().readInt();
                        gameItem.offsetX = packet.input().readInt();
                        gameItem.offsetY = packet.input().readInt();
                        gameItem.width = packet.input().readInt();
                        gameItem.height = packet.input().readInt();
                        gameItem.updateBounds();
                        gameItem.location = packet.input().readUTF();
                        gameItem.note = packet.input().readUTF();
                        gameItem.imageName = packet.input().readUTF();
                        gameItem.rating = packet.input().readInt();
                        gameItem.status = packet.input().readByte();
                        gameItem.buildDetailLines();
                        list.addElement(gameItem);
                        if (gameItem.imageId == SpeechBubble2.selectedId && Creature.player.overlay != null) {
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
                    String label = packet.input().readUTF();
                    Creature.player.setLabel(label);
                    return;
                }
            case 10:
                {
                    AlertDialog.closeDialog();
                    int screenId = packet.input().readInt();
                    String title = packet.input().readUTF();
                    byte kind = packet.input().readByte();
                    Vector list = new Vector();
                    while (packet.input().available() > 0) {
                        list.addElement(packet.input().readUTF());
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
                    int count = packet.input().readInt();
                    for (int i = 0; i < count; i++) {
                        int creatureId = packet.input().readInt();
                        int value = packet.input().readInt();
                        String text = packet.input().readUTF();
                        Creature creature = FarmScene.findCreature(creatureId);
                        if (creature != null) {
                            creature.say(value, text);
                        }
                    }
                    return;
                }
            case 12:
                {
                    int playerId = packet.input().readInt();
                    String imageKey = packet.input().readUTF();
                    if (playerId == AppConfig.serverInfo.id) {
                        AppConfig.serverInfo.imageKey = imageKey;
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    private static void handleSessionPacket(Packet packet) throws IOException {
        switch (packet.input().readByte()) {
            case 1:
                {
                    int creatureId = packet.input().readInt();
                    String nickname = packet.input().readUTF();
                    byte status = packet.input().readByte();
                    packet.input().readInt();
                    Creature creature = new Creature(creatureId, 0);
                    creature.friend = FriendListScreen.isFriend(creatureId);
                    creature.nameText = nickname;
                    creature.itemLevel = status;
                    if (AppConfig.roomId > 0 && !AppConfig.isOnline()) {
                        return;
                    }
                    FarmScene.addCreature(creature, false);
                    ServerMessages.sendIntCommand(creatureId);
                    short[][] path = new short[1][2];
                    path[0][0] = (short) Creature.player.x;
                    path[0][1] = (short) Creature.player.y;
                    PacketSender.sendShortGrid(AppConfig.roomId, Creature.player.id, (byte) Creature.player.facing, 1, path);
                    return;
                }
            case 2:
                {
                    int roomId = packet.input().readInt();
                    AppConfig.buildNumber = AppConfig.roomId = roomId;
                    int ownerId = packet.input().readInt();
                    AppConfig.roomOwnerId = ownerId;
                    if (AppConfig.serverInfo.id == ownerId) {
                        AppConfig.ownRoomId = roomId;
                    }
                    BattleHud.reset();
                    Creature.trailSent = false;
                    FarmScene.markerVisible = false;
                    if (Creature.player != null) {
                        Creature.player.startTime = System.currentTimeMillis();
                    }
                    FarmScene.clearSprites();
                    BattleHud.menuBusy = false;
                    FarmScene.focusTarget = null;
                    boolean visiting = AppConfig.roomId > 0 && !AppConfig.isOnline();
                    if (!visiting) {
                        Packet request = new Packet(108);
                        try {
                            request.output().writeByte(8);
                            request.output().writeByte(8);
                            request.output().writeInt(roomId);
                        } catch (Exception e) {}
                        Network.connection.send(request);
                    }
                    if (roomId < 0) {
                        int zone = roomId / 10000;
                        if (FarmScreen.isNightMode) {
                            FarmScreen.isNightMode = false;
                            FarmScreen.clearPlots();
                        }
                        BattleScene.active = zone == -9;
                        switch (zone) {
                            case -9:
                                BattleScene.load();
                                if (!((UiScreen) Display.currentScreen).name.equals(FarmScreen.farmScreenId)) {
                                    FarmScene.loadStage((byte) 35, true);
                                    new FarmScreen().open(1);
                                } else if (FarmScene.stage != 35) {
                                    FarmScene.loadStage((byte) 35, true);
                                }
                                ((FarmScreen) Display.currentScreen).refreshScreen();
                                break;
                            case -5:
                                if (!((UiScreen) Display.currentScreen).name.equals(FarmScreen.farmScreenId)) {
                                    FarmScene.loadStage((byte) 33, true);
                                    new FarmScreen().open(1);
                                } else if (FarmScene.stage != 33) {
                                    FarmScene.loadStage((byte) 33, true);
                                }
                                ((FarmScreen) Display.currentScreen).refreshScreen();
                                break;
                            case -4:
                                if (!((UiScreen) Display.currentScreen).name.equals(FarmScreen.farmScreenId)) {
                                    FarmScreen.isNightMode = true;
                                    FarmScene.loadStage((byte) 32, true);
                                    new FarmScreen().open(1);
                                } else if (!FarmScreen.isNightMode) {
                                    FarmScreen.isNightMode = true;
                                    FarmScene.loadStage((byte) 32, true);
                                }
                                ((FarmScreen) Display.currentScreen).refreshScreen();
                                Launcher.savedEntries.removeAllElements();
                                break;
                            case -3:
                                if (!((UiScreen) Display.currentScreen).name.equals(FarmScreen.farmScreenId)) {
                                    FarmScene.loadStage((byte) 31, true);
                                    new FarmScreen().open(1);
                                } else if (FarmScene.stage != 31) {
                                    FarmScene.loadStage((byte) 31, true);
                                }
                                ((FarmScreen) Display.currentScreen).refreshScreen();
                                break;
                            case -2:
                                if (!((UiScreen) Display.currentScreen).name.equals(FarmScreen.farmScreenId)) {
                                    FarmScene.loadStage((byte) 30, true);
                                    new FarmScreen().open(1);
                                } else if (FarmScene.stage != 30) {
                                    FarmScene.loadStage((byte) 30, true);
                                }
                                ((FarmScreen) Display.currentScreen).refreshScreen();
                                break;
                            default:
                                break;
                        }
                    } else if (AppConfig.isOnline()) {
                        if (!((UiScreen) Display.currentScreen).name.equals("PROFILE_SCREEN")) {
                            AppConfig.platformType = 29;
                            ScreenRouter screenRouter = new ScreenRouter();
                            screenRouter.open(1);
                            screenRouter.refresh();
                        }
                    } else {
                        FarmScene.clearSprites();
                        FarmScene.loadStage((byte) 34, true);
                        Creature self = new Creature(AppConfig.serverInfo.id, 0);
                        self.nameText = AppConfig.serverInfo.name;
                        self.itemLevel = AppConfig.serverInfo.gender;
                        ServerMessages.sendIntCommand(self.id);
                        FarmScene.createOverlay();
                        new FarmScreen().open(1);
                        FarmScene.addCreature(self, false);
                        ((FarmScreen) Display.currentScreen).refreshScreen();
                        int currentRoom = AppConfig.roomId;
                        Packet request = new Packet(108);
                        try {
                            request.output().writeByte(4);
                            request.output().writeByte(3);
                            request.output().writeInt(currentRoom);
                        } catch (Exception e) {}
                        Network.connection.send(request);
                        request.release();
                    }
                    if (FarmScreen.isNightMode) {
                        FarmScreen.refreshPlots();
                    }
                    if (FarmScene.stage == 33) {
                        FarmScreen.selectedSlot = -1;
                        PacketSender.requestSeats();
                    }
                    while (packet.input().available() > 0) {
                        int creatureId = packet.input().readInt();
                        String nickname = packet.input().readUTF();
                        byte status = packet.input().readByte();
                        packet.input().readInt();
                        Creature creature = new Creature(creatureId, 0);
                        creature.friend = FriendListScreen.isFriend(creatureId);
                        creature.nameText = nickname;
                        creature.itemLevel = status;
                        if (visiting && creatureId == AppConfig.serverInfo.id || !visiting) {
                            FarmScene.addCreature(creature, false);
                            ServerMessages.sendIntCommand(creatureId);
                        }
                    }
                    if (((UiScreen) Display.currentScreen).name.equals("PROFILE_SCREEN")) {
                        ((ScreenRouter) Display.currentScreen).refresh();
                    }
                    StripeBackground welcomeEffect = new StripeBackground();
                    welcomeEffect.show();
                    UiScreen.tickers.addElement(welcomeEffect);
                    AlertDialog.closeDialog();
                    return;
                }
            case 4:
                {
                    int roomId = packet.input().readInt();
                    int creatureId = packet.input().readInt();
                    if (roomId == AppConfig.roomId) {
                        FarmScene.removeCreature(creatureId);
                        if (FarmScene.stage == 33) {
                            for (int i = 0; i < 3; i++) {
                                if (FarmScreen.plots[i] != null && FarmScreen.plots[i].occupantId == creatureId) {
                                    PacketSender.requestSeats();
                                    FarmScreen.plots[i].setOccupant(0, "");
                                    break;
                                }
                            }
                            PacketSender.requestSeats();
                        }
                    }
                    if (((UiScreen) Display.currentScreen).name.equals("PROFILE_SCREEN")) {
                        BattleHud.refreshHud(false);
                        ((ScreenRouter) Display.currentScreen).refresh();
                        return;
                    }
                    break;
                }
            case 5:
                {
                    if (BattleScene.active) {
                        return;
                    }
                    int roomId = packet.input().readInt();
                    int creatureId = packet.input().readInt();
                    if (roomId == AppConfig.roomId) {
                        byte moveType = packet.input().readByte();
                        int length = readLength(packet, 4);
                        short[][] path = new short[length][2];
                        for (int i = 0; i < length; i++) {
                            path[i][0] = packet.input().readShort();
                            path[i][1] = packet.input().readShort();
                        }
                        Creature creature = FarmScene.findCreature(creatureId);
                        if (creature != null && !creature.isNpc) {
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
                    int roomId = packet.input().readInt();
                    int senderId = packet.input().readInt();
                    packet.input().readUTF();
                    String message = packet.input().readUTF();
                    if (AppConfig.roomId == roomId && AppConfig.isEnabled) {
                        BattleHud.appendMessage(senderId, message);
                        return;
                    }
                    break;
                }
            case 9:
                {
                    AlertDialog.closeDialog();
                    int count = packet.input().readInt();
                    Vector list = new Vector();
                    for (int i = 0; i < count; i++) {
                        FriendEntry friendEntry = new FriendEntry();
                        friendEntry.id = packet.input().readInt();
                        friendEntry.name = packet.input().readUTF();
                        friendEntry.imageKey = packet.input().readUTF();
                        list.addElement(friendEntry);
                    }
                    MenuScreen cardScreen = new MenuScreen((byte) 3);
                    cardScreen.setItems(list);
                    cardScreen.onShow(true);
                    return;
                }
            case 14:
                {
                    byte kind = packet.input().readByte();
                    int firstId = packet.input().readInt();
                    int secondId = packet.input().readInt();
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
                    byte kind = packet.input().readByte();
                    int firstId = packet.input().readInt();
                    int secondId = packet.input().readInt();
                    Creature creature = FarmScene.findCreature(firstId);
                    Creature other = FarmScene.findCreature(secondId);
                    if (creature != null && other != null) {
                        FarmScene.startInteraction(1, creature.x + other.x >> 1, creature.y + other.y >> 1, creature, other, kind);
                        return;
                    }
                    break;
                }
            case 16:
                {
                    int creatureId = packet.input().readInt();
                    byte action = packet.input().readByte();
                    Creature creature = FarmScene.findCreature(creatureId);
                    if (creature != null && (!creature.isNpc || action == 7)) {
                        creature.setAction(action, false);
                        return;
                    }
                    break;
                }
            case 17:
                {
                    int listId = packet.input().readInt();
                    int count = packet.input().readInt();
                    if (count > 0) {
                        int shared = packet.input().readInt();
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            list.addElement(new IconItem(packet.input().readInt(), packet.input().readUTF(), packet.input().readInt(),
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
                    int creatureId = packet.input().readInt();
                    String text = packet.input().readUTF();
                    Creature creature = FarmScene.findCreature(creatureId);
                    if (creature != null) {
                        creature.setAction(2, false);
                        creature.speak(text);
                        return;
                    }
                    break;
                }
            case 19:
                BattleHud.setSelection(packet.input().readInt());
                return;
            case 20:
                {
                    packet.input().readInt();
                    BattleHud.resetInputState();
                    return;
                }
            case 23:
                {
                    if (packet.input().readInt() == AppConfig.roomId) {
                        int count = packet.input().readInt();
                        FarmScreen.clear();
                        for (int i = 0; i < count; i++) {
                            int plotIndex = packet.input().readInt();
                            int occupantId = packet.input().readInt();
                            String occupantName = packet.input().readUTF();
                            if (plotIndex < 0 || plotIndex >= FarmScreen.plots.length || FarmScreen.plots[plotIndex] == null) {
                                continue;
                            }
                            FarmScreen.plots[plotIndex].setOccupant(occupantId, occupantName);
                        }
                        return;
                    }
                    break;
                }
            case 24:
                {
                    AlertDialog.closeDialog();
                    int roomId = packet.input().readInt();
                    int occupantId = packet.input().readInt();
                    int plotIndex = packet.input().readInt();
                    FarmScreen.selectedSlot = plotIndex;
                    if (AppConfig.roomId == roomId && occupantId == AppConfig.serverInfo.id && plotIndex >= 0
                            && plotIndex < FarmScreen.plots.length && FarmScreen.plots[plotIndex] != null) {
                        FarmScreen.plots[plotIndex].setOccupant(occupantId, AppConfig.serverInfo.name);
                        return;
                    }
                    break;
                }
            case 25:
                {
                    int playerId = packet.input().readInt();
                    String playerName = packet.input().readUTF();
                    Vector list = new Vector();
                    boolean isSelf = playerId == AppConfig.serverInfo.id;
                    while (packet.input().available() > 0) {
                        GameItem gameItem = new GameItem();
                        gameItem.imageId = packet.input().readInt();
                        gameItem.itemKey = packet.input().readUTF();
                        gameItem.name = packet.input().readUTF();
                        gameItem.type = packet.input().readByte();
                        boolean featured = packet.input().readBoolean();
                        if (isSelf && featured) {
                            gameItem.featured = true;
                        }
                        gameItem.sex = packet.input().readByte();
                        gameItem.buyPrice = packet.input().readInt();
                        gameItem.sellPrice = packet.input().readInt();
                        gameItem.level = packet.input().readInt();
                        gameItem.wins = packet.input().readInt();
                        gameItem.rating = packet.input().readInt();
                        gameItem.location = gameItem.rating / 3600 + "h";
                        gameItem.power = packet.input().readInt();
                        gameItem.note = packet.input().readUTF();
                        gameItem.buildText();
                        gameItem.imageUrl = packet.input().readUTF();
                        gameItem.imageName = packet.input().readUTF();
                        list.addElement(gameItem);
                    }
                    ConnectRequest connectRequest = new ConnectRequest((byte) -1, (byte) 0,
                            playerId == AppConfig.serverInfo.id ? (byte) 3 : (byte) 4);
                    ConnectRequest.itemLists[0] = list;
                    connectRequest.shopId = playerId;
                    connectRequest.playerId = playerName;
                    connectRequest.loadCategory(0);
                    connectRequest.showPage(1, true);
                    return;
                }
            case 28:
                {
                    int playerId = packet.input().readInt();
                    String label = packet.input().readUTF();
                    if (((UiScreen) Display.currentScreen).name.equals("SHOP_SCREEN")) {
                        ((ConnectRequest) Display.currentScreen).removeEntry(playerId, label);
                    }
                    Creature player;
                    if (AppConfig.serverInfo.id == playerId) {
                        player = Creature.player;
                    } else {
                        player = FarmScene.findCreature(playerId);
                    }
                    if (player != null) {
                        player.setLabel(label);
                        return;
                    }
                    break;
                }
            case 30:
                {
                    int count = packet.input().readInt();
                    for (int i = 0; i < count && AppConfig.isEnabled; i++) {
                        ChatScreen.addMessage(packet.input().readUTF(), packet.input().readUTF());
                    }
                    return;
                }
            case 32:
                {
                    int count = packet.input().readInt();
                    for (int i = 0; i < count; i++) {
                        FarmScene.setSpriteText(packet.input().readInt(), packet.input().readInt(), packet.input().readUTF());
                    }
                    return;
                }
            case 33:
                {
                    int creatureId = packet.input().readInt();
                    int spriteId = packet.input().readInt();
                    String text = packet.input().readUTF();
                    int value = packet.input().readInt();
                    Creature creature = FarmScene.findCreature(creatureId);
                    if (creature != null) {
                        if (creature.isNpc) {
                            AlertDialog.closeDialog();
                            if (value != 0) {
                                if (creature.overlay != null) {
                                    creature.overlay.show(value, text);
                                    BattleHud.openItem();
                                    return;
                                }
                                break;
                            }
                            if (creature.overlay != null) {
                                creature.overlay.reset();
                            }
                            BattleHud.closeItem();
                            AlertDialog.showAlert(text, true);
                            return;
                        }
                        if (value != 0) {
                            creature.overlay = new SpeechBubble2(creature);
                            creature.overlay.selectSprite(spriteId, value, text);
                            return;
                        }
                    }
                    break;
                }
            case 34:
                {
                    Creature creature = FarmScene.findCreature(packet.input().readInt());
                    if (creature == null) {
                        break;
                    }
                    if (creature.isNpc) {
                        if (creature.overlay != null) {
                            creature.overlay.reset();
                            BattleHud.closeItem();
                            return;
                        }
                        break;
                    }
                    creature.setBusy(false);
                    creature.overlay = null;
                    break;
                }
            case 101:
                FarmScene.applySceneEvent(packet.input().readInt(), packet.input().readInt());
                return;
            default:
                break;
        }
    }

    private static void handleRankPacket(Packet packet) throws IOException {
        switch (packet.input().readByte()) {
            case 1:
                {
                    AlertDialog.closeDialog();
                    int count = packet.input().readInt();
                    if (count > 0) {
                        Image image = ResourceLoader2.loadImageFrom("/common.dat", 20);
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            ItemInfo rankEntry = new ItemInfo();
                            rankEntry.id = packet.input().readInt();
                            rankEntry.name = packet.input().readUTF();
                            rankEntry.detail = packet.input().readUTF();
                            rankEntry.kind = 1;
                            rankEntry.icon = image;
                            list.addElement(rankEntry);
                        }
                        FriendMenu.instance.showListDialog((byte) 2, -1, "B\u1ea3ng x\u1ebfp h\u1ea1ng", list, true, false, null, null, null);
                        return;
                    }
                    break;
                }
            case 2:
                {
                    AlertDialog.closeDialog();
                    String title = packet.input().readUTF();
                    int count = packet.input().readInt();
                    if (count > 0) {
                        Vector list = new Vector();
                        for (int i = 0; i < count; i++) {
                            ImageHolder2 entry = new ImageHolder2();
                            entry.id = packet.input().readInt();
                            entry.name = packet.input().readUTF();
                            entry.note = packet.input().readUTF();
                            entry.detail = packet.input().readUTF();
                            list.addElement(entry);
                        }
                        FriendMenu.showRanking(title, list);
                        return;
                    }
                    FriendMenu.showRanking(title, null);
                    break;
                }
            default:
                break;
        }
    }

    // groups items with the same image and type into arrays
    private static void addGrouped(Vector list, GameItem gameItem) {
        if (list != null && gameItem != null) {
            int i = list.size();
            while (--i >= 0) {
                GameItem[] group = (GameItem[]) list.elementAt(i);
                if (group[0].imageId == gameItem.imageId && group[0].type == gameItem.type) {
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
