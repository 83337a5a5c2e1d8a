/*
 * SocialStand: part of the stand-in game server (see GameServerStub), for issue 17: friends,
 * friend requests, mail, feedback, the server's dialogs and notices. It keeps its state per stand-in and
 * answers from that state and the request's fields. The push* methods are for tests: they send a
 * server-driven packet (a question, a form, a text sheet, a notice...) built from their arguments
 * to the logged-in session of a player, as the real server would on its own.
 *
 * Mail folders (the client's MessageScreen): 0 news "Tin tức", 1 friend requests, 2 mailbox
 * "Hộp thư", 3 gifts, 4 notices. A friend request is a mail in the target's folder 1 whose sender
 * name is the key the client answers with (108/9/31 accept, 108/9/32 decline).
 *
 * Answers leave after LATENCY_MS, as over a phone network: the client sends a request and then
 * shows its "Xin chờ..." sheet, which the answer closes; an instant answer would overtake it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SocialStand {
    static final long LATENCY_MS = 100L;
    private static final ScheduledExecutorService NETWORK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in social latency");
        t.setDaemon(true);
        return t;
    });

    /** A dialog the stand-in sent (122) and, for a list, the items it offered (ids 1..n). */
    static final class Dialog {
        final int id;
        final String title;
        final List<String> items = new ArrayList<String>();

        Dialog(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    private final GameServerStub server;
    /** player id -> ids of the best friends saved with 108/6/15 */
    private final Map<Integer, List<Integer>> bestFriends = new LinkedHashMap<Integer, List<Integer>>();
    /** player id -> the answers to the stand-in's dialogs, "<code> <id> <answer>" in arrival order */
    private final Map<Integer, List<String>> answers = new LinkedHashMap<Integer, List<String>>();
    /** feedback texts (packet 101), "<name>: <text>" */
    private final List<String> feedback = new ArrayList<String>();
    /** dialog id -> the dialog (text sheet pages are dialogs too, one per page id) */
    private final Map<Integer, Dialog> dialogs = new LinkedHashMap<Integer, Dialog>();
    /** page id -> {title, lines...} of a paged text sheet */
    private final Map<Integer, String[]> pages = new LinkedHashMap<Integer, String[]>();

    private SocialStand(GameServerStub server) {
        this.server = server;
    }

    static void register(GameServerStub server) {
        SocialStand s = of(server);
        server.on(108, 5, 2, s::mailToId);
        server.on(108, 5, 4, s::markRead);
        server.on(108, 5, 5, s::mailToName);
        server.on(108, 5, 7, s::deleteMail);
        server.on(108, 6, 7, s::removeFriend);
        server.on(108, 6, 12, s::requestFriend);
        server.on(108, 6, 14, s::bestFriendList);
        server.on(108, 6, 15, s::saveBestFriends);
        server.on(108, 6, 16, s::dropBestFriends);
        server.on(108, 8, 10, s::playerInfo);
        server.on(108, 9, 31, s::acceptRequest);
        server.on(108, 9, 32, s::declineRequest);
        server.on(101, s::feedback);
        server.on(122, 1, 2, s::answerQuestion);
        server.on(122, 1, 9, s::answerInput);
        server.on(122, 2, 3, s::page);
        server.on(122, 2, 4, s::answerForm);
        server.on(122, 2, 6, s::answerChoice);
    }

    /** The social state of a stand-in (tests read it). */
    public static SocialStand of(GameServerStub server) {
        return server.part(SocialStand.class, SocialStand::new);
    }

    // ---- state read access (tests) ----

    public List<Integer> bestFriends(String name) {
        synchronized (server) {
            return new ArrayList<Integer>(list(bestFriends, server.player(name).id));
        }
    }

    public List<String> answers(String name) {
        synchronized (server) {
            return new ArrayList<String>(list(answers, server.player(name).id));
        }
    }

    public List<String> feedback() {
        synchronized (server) {
            return new ArrayList<String>(feedback);
        }
    }

    // ---- 108 group 5: mail ----

    /** 108/5/2 [I toId, U text]: mail to a player by id (a friend); answered 5/2 [Z delivered]. */
    private void mailToId(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        GameServerStub.Player to = server.playersById.get(in.readInt());
        String text = in.readUTF();
        if (to != null) {
            mail(to, 2, s.player, text);
        }
        reply(s, new GameServerStub.Out(108).b(5).b(2).z(to != null));
    }

    /** 108/5/5 [U toName, U text]: mail to a player by name (reply, compose); answered 5/5 [Z delivered]. */
    private void mailToName(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        GameServerStub.Player to = server.accounts.get(in.readUTF().trim());
        String text = in.readUTF();
        if (to != null) {
            mail(to, 2, s.player, text);
        }
        reply(s, new GameServerStub.Out(108).b(5).b(5).z(to != null));
    }

    /** 108/5/4 [I n, n×I id]: the client opened these mails. */
    private void markRead(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        List<Integer> ids = ids(in);
        for (GameServerStub.Mail m : s.player.mail) {
            if (ids.contains(m.id)) {
                m.read = true;
            }
        }
    }

    /** 108/5/7 [I n, n×I id]: deletes these mails; the client asks for the page again itself. */
    private void deleteMail(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        List<Integer> ids = ids(in);
        for (Iterator<GameServerStub.Mail> it = s.player.mail.iterator(); it.hasNext();) {
            if (ids.contains(it.next().id)) {
                it.remove();
            }
        }
    }

    // ---- 108 group 6: friends ----

    /** 108/6/7 [I friendId]: ends the friendship both ways; 6/7 [I friendId, B ok]. */
    private void removeFriend(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        GameServerStub.Player friend = server.playersById.get(id);
        boolean ok = friend != null && s.player.friends.remove(Integer.valueOf(id));
        if (ok) {
            friend.friends.remove(Integer.valueOf(s.player.id));
            list(bestFriends, s.player.id).remove(Integer.valueOf(id));
            list(bestFriends, id).remove(Integer.valueOf(s.player.id));
        }
        reply(s, new GameServerStub.Out(108).b(6).b(7).i(id).b(ok ? 1 : 0));
    }

    /**
     * 108/6/12 [U name]: a friend request: a mail in the named player's folder 1 (sent to them at
     * once when they are online); 6/12 [I id, Z sent, U text].
     */
    private void requestFriend(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        String name = in.readUTF().trim();
        GameServerStub.Player me = s.player;
        GameServerStub.Player to = server.accounts.get(name);
        String text;
        boolean sent = false;
        if (to == null) {
            text = "Không tìm thấy người chơi " + name + ".";
        } else if (to == me) {
            text = "Bạn không thể kết bạn với chính mình.";
        } else if (me.friends.contains(to.id)) {
            text = to.name + " đã là bạn của bạn.";
        } else if (request(to, me.name) != null) {
            text = "Bạn đã gửi lời mời kết bạn tới " + to.name + ".";
        } else {
            mail(to, 1, me, me.name + " muốn kết bạn với bạn.");
            text = "Đã gửi lời mời kết bạn tới " + to.name + ".";
            sent = true;
        }
        reply(s, new GameServerStub.Out(108).b(6).b(12).i(to != null ? to.id : 0).z(sent).u(text));
    }

    /** 108/6/14: the best friends: 6/14 [I ownId, *{I id, U name, U imageKey}]. */
    private void bestFriendList(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        GameServerStub.Out r = new GameServerStub.Out(108).b(6).b(14).i(s.player.id);
        for (Integer id : list(bestFriends, s.player.id)) {
            GameServerStub.Player f = server.playersById.get(id);
            r.i(f.id).u(f.name).u(f.imageKey);
        }
        reply(s, r);
    }

    /** 108/6/15 *{I id, U name, U imageKey}: saves best friends (friends only); 6/15 [B ok, U text]. */
    private void saveBestFriends(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        List<Integer> best = list(bestFriends, s.player.id);
        List<String> refused = new ArrayList<String>();
        int added = 0;
        while (in.available() > 0) {
            int id = in.readInt();
            String name = in.readUTF();
            in.readUTF();
            if (!s.player.friends.contains(id)) {
                refused.add(name);
            } else if (!best.contains(id)) {
                best.add(id);
                added++;
            }
        }
        if (!refused.isEmpty()) {
            reply(s, new GameServerStub.Out(108).b(6).b(15).b(0).u("Không phải bạn của bạn: " + String.join(", ", refused)));
        } else {
            reply(s, new GameServerStub.Out(108).b(6).b(15).b(1).u("Đã thêm " + added + " bạn thân."));
        }
    }

    /** 108/6/16 [I n, n×I id]: these are no longer best friends (the client sends it after 6/7). */
    private void dropBestFriends(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        list(bestFriends, s.player.id).removeAll(ids(in));
    }

    /** 108/9/31 [U name]: accepts that player's friend request; 6/3 [I id, Z ok, U text]. */
    private void acceptRequest(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        String name = in.readUTF();
        GameServerStub.Player me = s.player;
        GameServerStub.Player from = server.accounts.get(name);
        GameServerStub.Mail request = request(me, name);
        if (from == null || request == null) {
            reply(s, new GameServerStub.Out(108).b(6).b(3).i(0).z(false).u("Không có lời mời kết bạn của " + name + "."));
            return;
        }
        me.mail.remove(request);
        if (!me.friends.contains(from.id)) {
            me.friends.add(from.id);
            from.friends.add(me.id);
        }
        mail(from, 4, me, me.name + " đã đồng ý kết bạn với bạn.");
        reply(s, new GameServerStub.Out(108).b(6).b(3).i(from.id).z(true).u("Bạn và " + from.name + " đã là bạn bè."));
    }

    /** 108/9/32 [U name]: declines that player's friend request; 6/3 [I id, Z false, U text]. */
    private void declineRequest(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        String name = in.readUTF();
        GameServerStub.Player from = server.accounts.get(name);
        GameServerStub.Mail request = request(s.player, name);
        if (request != null) {
            s.player.mail.remove(request);
        }
        reply(s, new GameServerStub.Out(108).b(6).b(3).i(from != null ? from.id : 0).z(false)
                .u(request != null ? "Đã từ chối lời mời kết bạn của " + name + "." : "Không có lời mời kết bạn của " + name + "."));
    }

    // ---- 108 group 8: a player's info ----

    /** 108/8/10 [I id]: the player's info sheet: 8/10 [I id, U name, B gender, *{U line}]. */
    private void playerInfo(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        GameServerStub.Player p = server.playersById.get(in.readInt());
        if (p == null) {
            reply(s, new GameServerStub.Out(45).b(0).b(1).u("Không tìm thấy người chơi."));
            return;
        }
        boolean online = false;
        for (GameServerStub.Session o : server.sessions) {
            online |= o.player == p;
        }
        reply(s, new GameServerStub.Out(108).b(8).b(10).i(p.id).u(p.name).b(p.gender)
                .u("Cấp: " + p.level).u("Thóc: " + p.gold).u("Bạn bè: " + p.friends.size())
                .u(online ? "Đang trực tuyến" : "Không trực tuyến"));
    }

    // ---- 101: feedback ----

    /** 101 [U text]: kept; the client thanks the player itself. */
    private void feedback(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        String text = in.readUTF();
        if (s.player != null) {
            feedback.add(s.player.name + ": " + text);
        }
    }

    // ---- 122: the answers to the server's dialogs ----

    /** 122/1/2 [I id, Z yes]: the answer to a question (122/1/1). */
    private void answerQuestion(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        boolean yes = in.readBoolean();
        if (dialogs.containsKey(id)) {
            s.player.settings.put(id, yes); // a setting the server keeps (EnableAction/DisableAction)
        }
        answered(s, "1/2", id, yes ? "yes" : "no", yes ? "Bạn đã đồng ý." : "Bạn đã từ chối.");
    }

    /** 122/1/9 [I id, U text]: the text typed into an input dialog (122/1/9). */
    private void answerInput(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        String text = in.readUTF();
        answered(s, "1/9", id, text, "Đã nhận câu trả lời: " + text);
    }

    /** 122/2/4 [I id, I n, n×U]: the values of a form (122/2/4). */
    private void answerForm(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        int n = in.readInt();
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            values.add(in.readUTF());
        }
        String joined = String.join("|", values);
        answered(s, "2/4", id, joined, "Đã nhận: " + String.join(", ", values));
    }

    /** 122/2/6 [I listId, I itemId]: the item picked in a list (122/1/5 or the vote 122/1/15). */
    private void answerChoice(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        int item = in.readInt();
        Dialog d = dialogs.get(id);
        String name = d != null && item >= 1 && item <= d.items.size() ? d.items.get(item - 1) : null;
        if (name == null) {
            reply(s, new GameServerStub.Out(45).b(0).b(1).u("Lựa chọn không hợp lệ."));
            return;
        }
        answered(s, "2/6", id, name, "Bạn đã chọn " + name + ".");
    }

    /** 122/2/3 [I pageId]: a page of a text sheet; unknown pages are not answered. */
    private void page(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        if (pages.containsKey(id)) {
            reply(s, page(id));
        }
    }

    private void answered(GameServerStub.Session s, String code, int id, String answer, String text) {
        if (!dialogs.containsKey(id)) {
            reply(s, new GameServerStub.Out(45).b(0).b(1).u("Hộp thoại đã hết hạn."));
            return;
        }
        list(answers, s.player.id).add(code + " " + id + " " + answer);
        reply(s, new GameServerStub.Out(45).b(0).b(1).u(text));
    }

    // ---- pushes (tests): what the server sends on its own ----

    /** 122/1/1: a yes/no question; the player answers with 122/1/2. */
    public void pushQuestion(String to, int id, String text, boolean closable) {
        synchronized (server) {
            dialogs.put(id, new Dialog(id, text));
            send(to, new GameServerStub.Out(122).b(1).b(1).i(id).b(closable ? 1 : 0).u(text));
        }
    }

    /** 122/2/4: a form of labelled fields (numeric or not); the player answers with 122/2/4. */
    public void pushForm(String to, int id, String title, String[] labels, boolean[] numeric) {
        synchronized (server) {
            dialogs.put(id, new Dialog(id, title));
            GameServerStub.Out r = new GameServerStub.Out(122).b(2).b(4).i(id).b(1).u(title).b(labels.length);
            for (int i = 0; i < labels.length; i++) {
                r.u(labels[i]).b(numeric[i] ? 1 : 0);
            }
            send(to, r);
        }
    }

    /**
     * 122/1/5 (vote false) or 122/1/15 (vote true): a list to pick from; item ids are 1..n; the
     * player answers with 122/2/6. An item with a url offers a download instead.
     */
    public void pushList(String to, int id, String title, String[] items, boolean vote) {
        synchronized (server) {
            Dialog d = new Dialog(id, title);
            GameServerStub.Out r = new GameServerStub.Out(122).b(1).b(vote ? 15 : 5).i(id).b(1).b(0).u(title)
                    .i(items.length);
            for (int i = 0; i < items.length; i++) {
                d.items.add(items[i]);
                r.i(i + 1).u(items[i]).u("").u("").u("").b(1).u("");
            }
            dialogs.put(id, d);
            send(to, r);
        }
    }

    /**
     * 122/1/9 [I id, B closable, B submit at once, U title, U picture key ("": none), I n, n×U line]:
     * a question answered by typing, the prompt its first line; the player answers with 122/1/9.
     */
    public void pushInput(String to, int id, String title, String prompt, String[] lines) {
        synchronized (server) {
            dialogs.put(id, new Dialog(id, title));
            GameServerStub.Out r = new GameServerStub.Out(122).b(1).b(9).i(id).b(1).b(0).u(title).u("")
                    .i(lines.length + 1).u(prompt);
            for (String line : lines) {
                r.u(line);
            }
            send(to, r);
        }
    }

    /**
     * 122/2/3: a text sheet of pages with ids firstId, firstId+1...; each page = {title, lines...}.
     * The first page is sent; its arrow asks for the next (the last page's for the one before).
     */
    public void pushPages(String to, int firstId, String[]... sheetPages) {
        synchronized (server) {
            for (int i = 0; i < sheetPages.length; i++) {
                pages.put(firstId + i, sheetPages[i]);
                dialogs.put(firstId + i, new Dialog(firstId + i, sheetPages[i][0]));
            }
            send(to, page(firstId));
        }
    }

    /** Sends an answer after the network's latency (one thread, so answers keep their order). */
    private static void reply(final GameServerStub.Session s, final GameServerStub.Out packet) {
        NETWORK.schedule(() -> s.send(packet), LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    /** 122/2/3 [I id, B closable, I arrow target, U title, U picture key ("": none), I n, n×U line]. */
    private GameServerStub.Out page(int id) {
        String[] page = pages.get(id);
        int target = pages.containsKey(id + 1) ? id + 1 : pages.containsKey(id - 1) ? id - 1 : 0;
        GameServerStub.Out r = new GameServerStub.Out(122).b(2).b(3).i(id).b(1).i(target).u(page[0]).u("")
                .i(page.length - 1);
        for (int i = 1; i < page.length; i++) {
            r.u(page[i]);
        }
        return r;
    }

    /** 45/0 [B closable, U text]: a text sheet. */
    public void pushText(String to, String text) {
        push(to, new GameServerStub.Out(45).b(0).b(1).u(text));
    }

    /** 45/1 [U text]: a toast. */
    public void pushToast(String to, String text) {
        push(to, new GameServerStub.Out(45).b(1).u(text));
    }

    /** 45/2 [B closable, U text, U url]: a new version to download. */
    public void pushDownload(String to, String text, String url) {
        push(to, new GameServerStub.Out(45).b(2).b(1).u(text).u(url));
    }

    /** 45/5 [U text]: a scrolling banner. */
    public void pushBanner(String to, String text) {
        push(to, new GameServerStub.Out(45).b(5).u(text));
    }

    /**
     * 45/10: reminders, each {I id, U _, I type 0, L start (ms), L duration (ms), U title, U _,
     * U _, I _, I _}; the client keeps them and reminds the player while they are due.
     */
    public void pushReminder(String to, int id, long start, long duration, String title) {
        push(to, new GameServerStub.Out(45).b(10).i(1).i(id).u("").i(0).l(start).l(duration).u(title).u("").u("")
                .i(0).i(0));
    }

    /** 20 or 121 [B sub 5..9, Z plain, U text]: a result message (plain text or alert). */
    public void pushResult(String to, int code, int sub, boolean plain, String text) {
        push(to, new GameServerStub.Out(code).b(sub).z(plain).u(text));
    }

    /** 100 [U text]: the result text of a password change. */
    public void pushPasswordResult(String to, String text) {
        push(to, new GameServerStub.Out(100).u(text));
    }

    /** 108/9/30 [I 1, U name, U text]: a public chat line of another player, to everyone logged in. */
    public void pushChat(String from, String text) {
        synchronized (server) {
            GameServerStub.Player p = server.player(from);
            server.chatLog.add(new GameServerStub.ChatLine(System.currentTimeMillis(), p.id, p.name, text));
            for (GameServerStub.Session s : server.sessions) {
                if (s.player != null) {
                    s.send(new GameServerStub.Out(108).b(9).b(30).i(1).u(p.name).u(text));
                }
            }
        }
    }

    /** A mail from one player to another in a folder (sent at once when the addressee is online). */
    public void pushMail(String to, int folder, String from, String text) {
        synchronized (server) {
            mail(server.player(to), folder, server.player(from), text);
        }
    }

    /** Test set-up: n players prefix1..prefixN (password = name), each a friend of name. */
    public void addFriends(String name, String prefix, int n) {
        synchronized (server) {
            GameServerStub.Player p = server.player(name);
            for (int i = 1; i <= n; i++) {
                GameServerStub.Player f = server.player(prefix + i);
                if (f == null) {
                    f = server.createPlayer(prefix + i, prefix + i);
                }
                if (!p.friends.contains(f.id)) {
                    p.friends.add(f.id);
                    f.friends.add(p.id);
                }
            }
        }
    }

    // ---- helpers ----

    private void push(String to, GameServerStub.Out packet) {
        synchronized (server) {
            send(to, packet);
        }
    }

    private void send(String to, GameServerStub.Out packet) {
        GameServerStub.Session s = session(to);
        if (s == null) {
            throw new IllegalStateException(to + " is not logged in");
        }
        s.send(packet);
    }

    private GameServerStub.Session session(String name) {
        for (GameServerStub.Session s : server.sessions) {
            if (s.player != null && s.player.name.equals(name)) {
                return s;
            }
        }
        return null;
    }

    /** Adds a mail to a folder; an online addressee gets it at once as a one-mail 5/1. */
    private void mail(GameServerStub.Player to, int folder, GameServerStub.Player from, String text) {
        GameServerStub.Mail m = new GameServerStub.Mail(server.nextMailId++, (byte) folder, from.id, from.name, text,
                System.currentTimeMillis());
        to.mail.add(m);
        GameServerStub.Session s = session(to.name);
        if (s != null) {
            reply(s, new GameServerStub.Out(108).b(5).b(1).b(folder).i(1)
                    .i(m.id).i(m.fromId).u(m.text).u(m.fromName).z(m.read).l(m.time));
        }
    }

    private static GameServerStub.Mail request(GameServerStub.Player to, String fromName) {
        for (GameServerStub.Mail m : to.mail) {
            if (m.folder == 1 && m.fromName.equals(fromName)) {
                return m;
            }
        }
        return null;
    }

    private static List<Integer> ids(DataInputStream in) throws IOException {
        int n = in.readInt();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            ids.add(in.readInt());
        }
        return ids;
    }

    private static <T> List<T> list(Map<Integer, List<T>> map, int id) {
        List<T> l = map.get(id);
        if (l == null) {
            l = new ArrayList<T>();
            map.put(id, l);
        }
        return l;
    }
}
