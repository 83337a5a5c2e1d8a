/*
 * Routes command ids from the game's dialogs and menus to server requests, follow-up dialogs and
 * screens, and keeps a local friend-name cache. handleEvent receives an Object[] whose first
 * element is a Command2 and switches on its id. Many branches read UiScreen.activeSheet as the
 * dialog that raised the command, so they only work while that dialog is still on top. Commands
 * created with the static instance, and the static helpers that build them, send their
 * confirmations back into handleEvent. The show* methods wrap dialog constructors, pass this as
 * handler and set the dismissed and closeOnTouch flags.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class FriendMenu implements EventHandler, CommandListener {

    /**
     * Handler for most commands created here, so it must be set before showOptions, showMessage,
     * showFilteredList or showDownload run.
     */
    public static FriendMenu instance;

    /**
     * Called by resetPending with a null event once the player has been cleared.
     */
    public static EventHandler restartHandler;

    public static Command2 communityCommand;

    public EventHandler listener;
    /**
     * Written by showDownload on the shared instance and read back by command 26, so the URL must
     * be set before that command fires.
     */
    private String downloadUrl;
    public static boolean largeScreen;

    /**
     * Set by commands 41 and 42 together with the flag sent to the server, so local and server
     * state change together.
     */
    public boolean useFilter;

    public static void resetPending() {
        AppConfig.player = null;
        if (FriendMenu.restartHandler != null) {
            FriendMenu.restartHandler.handleEvent(null);
        }
    }

    /**
     * The action depends on AppConfig.zoneType, and zones other than 0 and 27 to 33 do nothing. A
     * null entry is ignored. Zones 28 to 33 first leave the current room, which needs
     * AppConfig.player to be non-null.
     */
    public static void dispatch(FriendEntry entry) {
        if (entry == null) {
            return;
        }
        switch (AppConfig.zoneType) {
            case 0:
                PacketSender.enterRoom(entry.id);
                AlertDialog.showDefault(true);
                return;

            case 27:
                PacketSender.requestFarm(entry.id);
                AlertDialog.showDefault(true);
                return;

            case 28:
            case 29:
                // The leave request is skipped when currentRoomId equals serverPort.
                if (AppConfig.currentRoomId != AppConfig.serverPort) {
                    PacketSender.leaveRoom(AppConfig.currentRoomId, AppConfig.player.id);
                }
                PacketSender.enterRoom(entry.id);
                AlertDialog.showDefault(true);
                return;

            case 30:
            case 31:
            case 33:
                if (AppConfig.currentRoomId != AppConfig.serverPort) {
                    PacketSender.leaveRoom(AppConfig.currentRoomId, AppConfig.player.id);
                }
                // Only zones 30, 31 and 33 mark the router for refresh before entering the room.
                ScreenRouter.needsRefresh = true;
                PacketSender.enterRoom(entry.id);
                AlertDialog.showDefault(true);
                return;

            default:
                return;
        }
    }

    public static void showOptions() {
        // Confirming the input sends id 17 back to handleEvent, which sends the typed text in
        // packet 101.
        Command2 command = new Command2(17, LocalizedStrings.getLabel(59), instance);
        AlertDialog.showInput(LocalizedStrings.getLabel(229), command, Command2.CANCEL, 0);
    }

    /**
     * A non-array event or a first element that is not a Command2 throws ClassCastException. Ids
     * 1, 2, 11, 13, 14, 20, 21 and 27 have no branch and do nothing.
     */
    public final void handleEvent(Object event) {
        Command2 cmd = (Command2) ((Object[]) event)[0];

        switch (cmd.id) {
            case 0:
                new MessageScreen().slide(1, true);
                return;

            case 3:
                // cmd.data must hold the recipient id as an Integer. The dialog is dismissed even
                // when the text is empty, and in that case no mail is sent.
                if (UiScreen.activeSheet instanceof MessageDialog) {
                    MessageDialog input = (MessageDialog) UiScreen.activeSheet;
                    Display.currentScreen.dismissSheet();
                    if (input.getText(0).length() != 0) {
                        ServerMessages.sendMailToId(((Integer) cmd.data).intValue(), input.getText(0));
                        AlertDialog.showDefault(true);
                    }
                    return;
                }
                return;

            case 4: {
                // Three text fields, read back by command 18 as username, new password and
                // confirmation.
                Command2 retryCommand = new Command2(18, LocalizedStrings.getLabel(59), instance);
                String[] labels = new String[3];
                labels[0] = LocalizedStrings.getLabel(234);
                labels[1] = LocalizedStrings.getLabel(235);
                labels[2] = LocalizedStrings.getLabel(18);
                int[] types = {2, 2, 2};
                AlertDialog.showForm(LocalizedStrings.getLabel(236), labels, types, retryCommand, Command2.CANCEL);
                return;
            }
            case 5:
                ServerMessages.requestPlayerInfo(AppConfig.player.id);
                AlertDialog.showDefault(true);
                return;

            case 6:
                ServerMessages.sendCommandFourteen();
                AlertDialog.showDefault(true);
                return;

            case 7: {
                // The prompt text depends on the current chatEnabled value. Confirming fires
                // command 19, which flips it.
                Command2 okCommand = new Command2(19, LocalizedStrings.getLabel(59), instance);
                if (AppConfig.chatEnabled) {
                    AlertDialog.showConfirm(LocalizedStrings.getLabel(237), okCommand, Command2.CANCEL);
                    return;
                }
                AlertDialog.showConfirm(LocalizedStrings.getLabel(238), okCommand, Command2.CANCEL);
                return;
            }
            case 8: {
                SpeechBubble2.clearStores();
                String msg = LocalizedStrings.getLabel(239);
                AlertDialog.showAlert(msg, false);
                return;
            }
            case 9:
                PacketSender.sendPing();
                AlertDialog.showDefault(true);
                return;

            case 10:
                showOptions();
                return;

            case 12:
                AlertDialog.showDefault(true);
                // Requests the friend list with arguments 0 and 21, then installs the result
                // handler and list mode that take the reply.
                ServerMessages.requestFriendList(AppConfig.player.id, 0, 21);
                ListenerHolder.listener = new VectorResultHandler();
                FriendListScreen.mode = 1;
                return;

            case 15: {
                // Two text fields of type 0. Command 16 reads only the first one as the friend
                // name.
                Command2 submitCommand = new Command2(16, LocalizedStrings.getLabel(59), this);
                String[] labels = new String[2];
                labels[0] = LocalizedStrings.getLabel(266);
                labels[1] = LocalizedStrings.getLabel(166);
                int[] types = new int[2];
                types[1] = 0;
                types[0] = 0;
                AlertDialog.showForm(LocalizedStrings.getLabel(54), labels, types, submitCommand, Command2.CANCEL);
                return;
            }
            case 16: {
                // An empty name keeps the dialog open. Otherwise it is closed before the request
                // goes out.
                if (UiScreen.activeSheet == null || !(UiScreen.activeSheet instanceof MessageDialog)) {
                    return;
                }
                MessageDialog input = (MessageDialog) UiScreen.activeSheet;
                String name = input.getText(0);
                if (name.length() <= 0) {
                    return;
                }
                input.close();
                AlertDialog.showDefault(true);
                ServerMessages.addFriend(name);
                return;
            }
            case 17: {
                // Casts without a type check, so the top sheet must be a MessageDialog or null.
                MessageDialog input = (MessageDialog) UiScreen.activeSheet;
                if (input == null) {
                    return;
                }
                String name = input.getText(0);
                if (name.length() <= 0) {
                    return;
                }
                Packet pkt = new Packet(101);
                try {
                    // A write failure is ignored and the packet is still sent.
                    pkt.getOutput().writeUTF(name);
                } catch (Exception e) {
                }
                Network.connection.send(pkt);
                pkt.close();
                AlertDialog.showAlert(LocalizedStrings.getLabel(499), true);
                return;
            }
            case 18: {
                MessageDialog input = (MessageDialog) UiScreen.activeSheet;
                String username = input.getText(0);
                String newPass = input.getText(1);
                String confirmPass = input.getText(2);
                // Rejects a mismatch or an empty new password. For example, "abc" and "abc" is
                // sent, while "abc" and "abd" shows label 233 and keeps the form.
                if (!confirmPass.equals(newPass) || "".equals(newPass)) {
                     String err = LocalizedStrings.getLabel(233);
                    AlertDialog.showAlert(err, false);
                } else {
                    // All sheets are cleared before packet 100 is built. It carries the player id,
                    // the username and the new password, in that order.
                    Display.currentScreen.clearSheets();
                    int playerId = AppConfig.player.id;
                    Packet pkt = new Packet(100);
                    try {
                        pkt.getOutput().writeInt(playerId);
                        pkt.getOutput().writeUTF(username);
                        pkt.getOutput().writeUTF(newPass);
                    } catch (Exception e) {
                    }
                    Network.connection.send(pkt);
                    pkt.close();
                }
                return;
            }
            case 19:
                AppConfig.chatEnabled = !AppConfig.chatEnabled;
                Display.currentScreen.dismissSheet();
                return;

            case 22:
                // Uses the cached best-friend list when it has entries. Otherwise it asks the
                // server for it.
                if (FriendListScreen.bestFriends.size() > 0) {
                    showListScreen(0, FriendListScreen.bestFriends);
                } else {
                    ServerMessages.sendCommandFourteen();
                    AlertDialog.showDefault(true);
                }
                return;

            case 23:
                sendDecline();
                return;

            case 24:
                AlertDialog.showDefault(true);
                SpecialArea.open();
                return;

            case 25: {
                // Incomplete fields show label 296 and leave the form open. Only a complete form
                // is sent and then closed.
                if (UiScreen.activeSheet == null || !(UiScreen.activeSheet instanceof MessageForm)) {
                    return;
                }
                MessageForm form = (MessageForm) UiScreen.activeSheet;
                if (!form.areFieldsFilled()) {
                    AlertDialog.showAlert(LocalizedStrings.getLabel(296), false);
                    return;
                }
                MessageForm.sendRequest(form);
                form.close();
                return;
            }
            case 26:
                try {
                    Display.currentScreen.dismissSheet();
                    // The sheet is dismissed before the platform request, so a
                    // ConnectionNotFoundException leaves nothing on screen.
                    Display.app.midlet.platformRequest(instance.downloadUrl);
                } catch (ConnectionNotFoundException e) {
                    return;
                }
                return;

            case 28:
                // Zone 27 asks about the visited player and zone 29 passes currentRoomId as the
                // id. Other zones send nothing, but the default dialog is still shown.
                switch (AppConfig.zoneType) {
                    case 27:
                        ServerMessages.requestPlayerInfo(AppConfig.visitedPlayer.id);
                        break;
                    case 29:
                        ServerMessages.requestPlayerInfo(AppConfig.currentRoomId);
                        break;
                }
                AlertDialog.showDefault(true);
                return;

            case 29: {
                // Commands 29 and 30 behave the same way: a null id is skipped.
                Integer id = (Integer) cmd.data;
                if (id != null) {
                    MessageSender.sendId(id.intValue());
                    AlertDialog.showDefault(true);
                }
                return;
            }
            case 30: {
                Integer id = (Integer) cmd.data;
                if (id != null) {
                    MessageSender.sendId(id.intValue());
                    AlertDialog.showDefault(true);
                }
                return;
            }
            case 31: {
                MessageScreen folder = new MessageScreen();
                folder.showFolderMenu(true);
                folder.slide(1, true);
                return;
            }
            case 32:
                new OptionsMenu().onShow(true);
                return;

            case 33: {
                if (UiScreen.activeSheet == null || !(UiScreen.activeSheet instanceof MessageDialog)) {
                    return;
                }
                MessageDialog input = (MessageDialog) UiScreen.activeSheet;
                // The first option input's text becomes the prefix filter over friendCache.
                if (input.optionInputs.length > 0) {
                    showFilteredList(FriendListScreen.friendCache, input.optionInputs[0].getText());
                }
                return;
            }
            case 34: {
                // The focused ProgressItem's name is copied into the dialog beneath the list. The
                // list is closed first so that activeSheet becomes that underlying dialog.
                AlertDialog activeDialog = UiScreen.activeSheet;
                if (activeDialog == null) {
                    return;
                }
                Widget widget = activeDialog.findFocused(true);
                if (widget == null || !(widget instanceof ProgressItem)) {
                    return;
                }
                ProgressItem item = (ProgressItem) widget;
                activeDialog.close();
                if (UiScreen.activeSheet != null && UiScreen.activeSheet instanceof MessageDialog) {
                    MessageDialog input = (MessageDialog) UiScreen.activeSheet;
                    if (input.optionInputs != null && input.optionInputs.length > 0) {
                        input.optionInputs[0].setText(((ItemInfo) item.data).name);
                    }
                }
                return;
            }
            case 35: {
                // Opens a two-field form whose confirm is command 36. Its first field then gets
                // command 33, so a search can fill in the recipient through command 34.
                AlertDialog.showForm("Nh\u1eafn tin", new String[]{" G\u1eedi t\u1edbi : ", "Tin nh\u1eafn:"}, new int[]{0, 0}, new Command2(36, "", this), Command2.CANCEL);
                if (UiScreen.activeSheet == null) {
                    return;
                }
                MessageDialog input = (MessageDialog) UiScreen.activeSheet;
                TextInput searchInput = input.optionInputs[0];
                searchInput.command = new Command2(33, "T.ki\u1ebfm", instance);
                if (UiScreen.activeSheet.leftCommand != null) {
                    UiScreen.activeSheet.leftCommand.label = "G\u1eedi";
                    return;
                }
                return;
            }
            case 36: {
                if (UiScreen.activeSheet != null && UiScreen.activeSheet instanceof MessageDialog) {
                    MessageDialog input = (MessageDialog) UiScreen.activeSheet;
                    // Field 0 is the recipient name and field 1 the body. The sheet is dismissed
                    // whether or not a MessageDialog was on top.
                    ServerMessages.sendMail(input.getText(0), input.getText(1));
                }
                Display.currentScreen.dismissSheet();
                return;
            }
            case 37:
                Display.currentScreen.dismissSheet();
                if (cmd.data != null) {
                    // data is the string that showMessage stored, which is sent as the name to
                    // add.
                    String targetName = (String) cmd.data;
                    AlertDialog.showDefault(true);
                    ServerMessages.addFriend(targetName);
                }
                return;

            case 38: {
                // Six-entry menu. Each entry routes back here under ids 39, 4, 8, 23, 40 and 7.
                Vector actions = new Vector();
                actions.addElement(new Command2(39, LocalizedStrings.getLabel(24), instance));
                actions.addElement(new Command2(4, LocalizedStrings.getLabel(62), instance));
                actions.addElement(new Command2(8, LocalizedStrings.getLabel(231), instance));
                actions.addElement(new Command2(23, LocalizedStrings.getLabel(294), instance));
                actions.addElement(new Command2(40, LocalizedStrings.getLabel(555), instance));
                actions.addElement(new Command2(7, LocalizedStrings.getLabel(230), instance));
                Display.currentScreen.showMenu(actions, 0);
                return;
            }
            case 39: {
                // Same packet 122 layout as sendDecline, but with second byte 7 instead of 8.
                Packet pkt = new Packet(122);
                try {
                    pkt.getOutput().writeByte(2);
                    pkt.getOutput().writeByte(7);
                } catch (Exception ignore) {
                }
                Network.connection.send(pkt);
                pkt.close();
                AlertDialog.showDefault(true);
                return;
            }
            case 40: {
                ChatScreen chat = new ChatScreen();
                chat.open();
                return;
            }
            case 41:
                useFilter = false;
                PacketSender.sendFlag(false);
                return;

            case 42:
                useFilter = true;
                PacketSender.sendFlag(true);
                return;

            case 43: {
                // Any failure ends silently, such as no focused item or an item whose data is not
                // ItemInfo. The vote goes to menu.targetId with the item's id.
                if (!(UiScreen.activeSheet instanceof ActionMenu)) {
                    return;
                }
                ActionMenu menu = (ActionMenu) UiScreen.activeSheet;
                try {
                    ProgressItem selected = (ProgressItem) menu.findFocused(true);
                    ItemInfo info = (ItemInfo) selected.data;
                    MessageSender.sendVote(menu.targetId, info.id);
                    AlertDialog.showDefault(true);
                    return;
                } catch (Exception ignore) {
                    return;
                }
            }
        }
    }

    /**
     * Returns early for a null or empty cache. The enumeration walks the cache values, which are
     * names as stored by cacheEntry. Matches are case-sensitive prefix matches, so the filter "An"
     * keeps "Anh" and drops "Bao" and "anh". Each match becomes a kind-1 ItemInfo with the same
     * icon.
     */
    private static void showFilteredList(Hashtable cache, String filter) {
        if (cache == null || cache.size() <= 0) {
            return;
        }

        Enumeration keys = cache.elements();
        Vector results = new Vector();
        int total = cache.size();
        int added = 0;
        // Loaded once per call and shared by every row.
        Image icon = ResourceLoader2.loadImageFrom("/common.dat", 13);

        // At most 100 names matching the prefix; an empty filter matches all
        for (int i = 0; i < total && added < 100; i++) {
            String name = (String) keys.nextElement();
            if (name.startsWith(filter) || filter.equals("")) {
                ItemInfo item = new ItemInfo();
                item.id = 0;
                item.name = name;
                item.subtitle = "";
                item.kind = 1;
                item.icon = icon;
                item.url = "";
                item.detail = "";
                results.addElement(item);
                added++;
            }
        }

        int count = results.size();
        if (count > 0) {
            // Selecting a row fires command 34, which copies the name into the open message form.
            // No list appears when nothing matches.
            instance.showItemList((byte) 0, -1, LocalizedStrings.getLabel(311), results, true, false, null, new Command2(34, LocalizedStrings.getLabel(10), instance), Command2.CANCEL);
        }
    }

    /**
     * The record holds int id and UTF name pairs read until the stream is exhausted. Existing
     * contents are cleared only when the record has data, so a missing or empty record keeps the
     * old entries. A read error is printed, and pairs read before it stay in the table.
     */
    public static void loadCache(Hashtable target) {
        try {
            if (target == null) {
                target = new Hashtable();
            }

            byte[] data = SpeechBubble2.readRecord("cachedFriendListRMS", 1);
            if (data == null || data.length == 0) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            if (dis.available() > 0) {
                target.clear();
            }

            while (dis.available() > 0) {
                 int id = dis.readInt();
                 String name = dis.readUTF();
                target.put(new Integer(id), name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores non-positive ids and the player's own id, which needs AppConfig.player to be
     * non-null. An existing name for an id is never overwritten.
     */
    public static void cacheEntry(Hashtable target, int id, String name) {
        if (id <= 0 || id == AppConfig.player.id) {
            return;
        }

        // Holds at most 500 entries; when full, one entry is dropped first
        if (target == null) {
            target = new Hashtable();
        } else if (target.size() >= 500) {
            Enumeration keys = target.keys();
            target.remove(keys.nextElement());
        }

        Integer key = new Integer(id);
        Object existing = target.get(key);
        if (existing == null) {
            target.put(key, name);
        }
    }

    /**
     * The confirm command carries the string as data, and command 37 passes it to addFriend, so
     * the argument acts as the name to add.
     */
    public static void showMessage(String message) {
        Command2 retry = new Command2(37, LocalizedStrings.getLabel(59), instance);
        retry.data = message;
        AlertDialog.showConfirm(new StringBuffer().append(LocalizedStrings.getLabel(58)).append(" ").append(message).toString(), retry, Command2.CANCEL);
    }

    public static void showListScreen(int focusIndex, Vector items) {
        Display.currentScreen.clearSheets();
        MenuScreen screen = new MenuScreen((byte) 0);
        screen.setItems(items);
        screen.onShow(true);
    }

    // the player list screen, e.g. the ranking table of 108/7/2; "Danh sách rỗng" when there is none
    public static void showBulkList(String title, Vector items) {
        // The title must be set before openList, and slide then animates the screen in.
        ConnectRequest request = new ConnectRequest((byte) -1, (byte) 2, (byte) -1);
        request.title = title;
        request.openList(items);
        request.slide(1, true);
    }

    public final void showScreen(Vector rows, byte type, String title, String[] buttons, Command2 cmd1, Command2 cmd2, Command2 cmd3, boolean flag) {
        // Both flags are forced to false. Only cmd2 reaches the dialog.
        AlertDialog dialog = new MessageDialog2(this, rows, type, title, buttons, null, cmd2, null);
        dialog.dismissed = false;
        dialog.closeOnTouch = false;
        dialog.onShow(true);
    }

    public final void showPagedScreen(int startIndex, byte type, String title, String[] buttons, Command2 cmd1, Command2 cmd2, Command2 cmd3) {
        // Both flags are forced to true, and no commands reach the dialog.
        AlertDialog dialog = new MessageDialog2(this, startIndex, type, title, buttons, null, null, null);
        dialog.dismissed = true;
        dialog.closeOnTouch = true;
        dialog.onShow(true);
    }

    public final void showImageScreen(Image image, String title, String[] buttons, Command2 cmd1, Command2 cmd2, Command2 cmd3, boolean flag) {
        AlertDialog dialog = new MessageDialog2(this, image, title, buttons, cmd1, cmd2, cmd3);
        // The caller's flag sets both dismissed and closeOnTouch, as in the other screens below.
        dialog.dismissed = flag;
        dialog.closeOnTouch = flag;
        dialog.onShow(true);
    }

    public final void showTextScreen(String prompt, String body, String[] buttons, Command2 cmd1, Command2 cmd2, Command2 cmd3, boolean flag) {
        AlertDialog dialog = new MessageDialog2(this, prompt, body, buttons, cmd1, cmd2, cmd3);
        dialog.dismissed = flag;
        dialog.closeOnTouch = flag;
        dialog.onShow(true);
    }

    public final void showBinaryScreen(int id, String prompt, String[] buttons, byte[] data, boolean flag, Command2 cmd1, Command2 cmd2, Command2 cmd3) {
        AlertDialog dialog = new MessageForm(id, prompt, buttons, data, cmd1, cmd2, null);
        dialog.dismissed = flag;
        dialog.closeOnTouch = flag;
        dialog.onShow(true);
    }

    /**
     * Platform commands are ignored. Every action here arrives through handleEvent.
     */
    public final void commandAction(Command command, Displayable displayable) {
    }

    public final void showDownload(String message, String downloadUrl, boolean flag) {
        // Stored on instance rather than this because command 26 reads instance.downloadUrl.
        instance.downloadUrl = downloadUrl;
        AlertDialog.showMessage(message, new Command2(26, "T\u1ea3i", this), null, Command2.CANCEL);
        // Assumes the message just shown is now activeSheet.
        UiScreen.activeSheet.dismissed = flag;
        UiScreen.activeSheet.closeOnTouch = flag;
    }

    public final void showItemList(byte listType, int index, String title, Vector items, boolean flag, boolean flag2, Command2 cmd1, Command2 cmd2, Command2 cmd3) {
        // A null or empty list shows nothing.
        if (items == null || items.isEmpty()) {
            return;
        }
        ActionMenu menu = new ActionMenu(this, listType, index, title, items, flag2, cmd1, cmd2, cmd3);
        menu.dismissed = flag;
        menu.closeOnTouch = flag;
        menu.onShow(true);
    }

    public final void showInputScreen(int mode, String label, String initialValue, String[] options, boolean allowEmpty, boolean immediateSubmit) {
        AlertDialog dialog = new MessageDialog2(this, mode, label, options, initialValue, immediateSubmit);
        // allowEmpty is copied into both dismissed and closeOnTouch.
        dialog.dismissed = allowEmpty;
        dialog.closeOnTouch = allowEmpty;
        dialog.onShow(true);
    }

    public static void sendDecline() {
        // Packet 122 with bytes 2 and 8. A write error is ignored and the packet is still sent.
        Packet pkt = new Packet(122);
        try {
            pkt.getOutput().writeByte(2);
            pkt.getOutput().writeByte(8);
        } catch (Exception ignore) {
        }
        Network.connection.send(pkt);
        pkt.close();
        AlertDialog.showDefault(true);
    }
}
