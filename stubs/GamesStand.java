/*
 * GamesStand: part of the stand-in game server (stubs/, see GameServerStub), not of the client.
 * It answers the mini-games from the request and its own state, and keeps the money they move:
 *   bet game   11/1 [I bet] -> 11/2 (the dice roll) + 11/3 [I outcome, I winnings, the player's
 *              3 dice, ông Năm's 3 dice]; outcome 1 win (+bet), 0 draw, -1 loss (-bet, 1/88).
 *   fishing    10/7 (cast) -> 10/7 [I id, B 1] and, after a bite, 10/8 the catch (kind 1) or the
 *              one that got away (kind 0); the catches are kept per player.
 *   archery    9/33 [I target, I x, I y] -> 9/33 [I shooter, I target, U text, I 2 hit | 1 miss].
 *   arena      the tables are WorldStand rooms -90000-k (the client shows "Kv. k+1"); the first to
 *              sit is the host (bets, starts, chases off), the second the guest (gets ready). At
 *              table Kv.1 the stand-in's own fighter waits as host; at any other table it sits
 *              down as guest beside a player who is alone, and is ready at once.
 *              19/6 the tables · 19/2 [I room, I bet] · 19/1 [I room, B ready] · 19/7 [I room] start
 *              · 19/10 [I room, I mp spent] attack · 19/4 skip · 19/9 [I room, I id] chase off ·
 *              19/11 the battle bag (the arena shop's items in WorldStand's wardrobe) · 19/12 [U key]
 *              use one: "binhmau" +100 hp, "binhmana" +50 mp. Turns: 19/8 + 19/3; hits:
 *              19/10 + 19/13; the end: 19/5 [I winner, U text], the loser pays the bet to the
 *              winner, 1/88 to each player.
 * Outcomes come from `dice` (a Random a test may seed) and the request's fields; nothing is paid.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class GamesStand implements WorldStand.RoomListener {
    /** The arena's rooms: -90000 - k for table k (ConnectRequest, FarmItem, the "Kv." label). */
    static final int ARENA = -90000, TABLES = 5;
    /** The table where the stand-in's own fighter waits as host. */
    static final int FIGHTER_TABLE = 0;
    static final int TURN_MS = 30000;
    /**
     * Every answer leaves after this much network time: the client shows its waiting sheet just
     * after it sends (BattleScene, BattleHud), so an answer faster than that would find no sheet
     * to close and leave it open.
     */
    static final long LATENCY_MS = 100L;

    /** A catch of the fish basket, as 10/8 sent it. */
    public static final class Fish {
        public final String name;
        public final int grams;

        Fish(String name, int grams) {
            this.name = name;
            this.grams = grams;
        }
    }

    /** A fighter at a table: a player's session, or the stand-in's own fighter (session null). */
    public static final class Fighter {
        public final GameServerStub.Player player;
        final GameServerStub.Session session;
        public boolean ready;
        public int hp, maxHp, mp, maxMp;

        Fighter(GameServerStub.Player player, GameServerStub.Session session) {
            this.player = player;
            this.session = session;
        }
    }

    /** One arena table (room -90000 - k). */
    public static final class Table {
        public final int room;
        public Fighter host, guest;
        public int bet = -1;
        public boolean fighting;
        /** The id of the fighter whose turn it is (0 outside a fight). */
        public int turn;
        /** Counts the turns: a timer or a move planned for an older turn is dropped. */
        int turnNo;
        /** The winner of the last fight (0 = none yet). */
        public int lastWinner;

        Table(int room) {
            this.room = room;
        }

        public Fighter fighter(int id) {
            return host != null && host.player.id == id ? host : guest != null && guest.player.id == id ? guest : null;
        }

        Fighter other(Fighter f) {
            return f == host ? guest : host;
        }
    }

    /** The last roll of the bet game: the player's dice, the house's dice, the outcome. */
    public static final class Roll {
        public final int[] mine, house;
        public final int outcome, bet;

        Roll(int[] mine, int[] house, int outcome, int bet) {
            this.mine = mine;
            this.house = house;
            this.outcome = outcome;
            this.bet = bet;
        }
    }

    private static final String[] FISH = {"Cá rô", "Cá chép", "Cá trê", "Cá lóc", "Cá trắm"};
    private static final int[] FISH_GRAMS = {150, 900, 600, 1200, 2000};

    final GameServerStub server;
    final WorldStand world;
    /** Every outcome is drawn from this; a test may seed it. */
    public final Random dice = new Random();
    /** Delay of the fish bite and of the stand-in fighter's moves (a test may change it). */
    public long delayMs = 800L;
    /** The stand-in's own fighter (not an account: no one logs in as it). */
    public final GameServerStub.Player sparring;
    final Map<Integer, Table> tables = new LinkedHashMap<Integer, Table>();
    final Map<Integer, List<Fish>> baskets = new LinkedHashMap<Integer, List<Fish>>();
    final Map<Integer, Roll> rolls = new LinkedHashMap<Integer, Roll>();
    /** Shots (index 0) and hits (index 1) of each player's archery. */
    final Map<Integer, int[]> shots = new LinkedHashMap<Integer, int[]>();
    /** The battle items (ShopStand's category 6): key -> {hp, mp} it gives back in a fight. */
    private static final String[] BATTLE_ITEMS = {"binhmau", "binhmana"};
    private static final int[][] BATTLE_EFFECTS = {{100, 0}, {0, 50}};
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in games");
        t.setDaemon(true);
        return t;
    });

    private GamesStand(GameServerStub server) {
        this.server = server;
        this.world = WorldStand.of(server);
        this.sparring = new GameServerStub.Player(999, "Võ sĩ Sáu", "", new GameServerStub.Farm(999));
        this.sparring.gold = 100000;
    }

    static void register(GameServerStub server) {
        GamesStand g = of(server);
        g.world.listen(g);
        server.on(108, 11, 1, g::betGame);
        server.on(108, 10, 7, g::cast);
        server.on(108, 9, 33, g::shoot);
        server.on(108, 19, 6, g::tableList);
        server.on(108, 19, 1, g::ready);
        server.on(108, 19, 2, g::bet);
        server.on(108, 19, 7, g::start);
        server.on(108, 19, 10, g::attack);
        server.on(108, 19, 4, g::skip);
        server.on(108, 19, 9, g::chaseOff);
        server.on(108, 19, 11, g::bag);
        server.on(108, 19, 12, g::useItem);
        for (int k = 0; k < TABLES; k++) {
            g.table(ARENA - k);
        }
        Table own = g.tables.get(ARENA - FIGHTER_TABLE);
        own.host = g.fighter(g.sparring, null);
    }

    static GamesStand of(GameServerStub server) {
        return server.part(GamesStand.class, GamesStand::new);
    }

    // ---- state read access (tests) ----

    public List<Fish> basket(int playerId) {
        synchronized (server) {
            List<Fish> b = baskets.get(playerId);
            return b == null ? new ArrayList<Fish>() : new ArrayList<Fish>(b);
        }
    }

    public Roll lastRoll(int playerId) {
        synchronized (server) {
            return rolls.get(playerId);
        }
    }

    public int[] shots(int playerId) {
        synchronized (server) {
            int[] n = shots.get(playerId);
            return n == null ? new int[2] : n.clone();
        }
    }

    public Table table(int room) {
        synchronized (server) {
            Table t = tables.get(room);
            if (t == null) {
                t = new Table(room);
                tables.put(room, t);
            }
            prune(t);
            return t;
        }
    }

    /** The battle items (the arena shop's, 108 {8,1,6}) the player holds: their wardrobe entries. */
    public List<WorldStand.Wear> bag(GameServerStub.Player p) {
        synchronized (server) {
            List<WorldStand.Wear> list = new ArrayList<WorldStand.Wear>();
            for (WorldStand.Wear w : world.wardrobeOf(p)) {
                if (battleItem(w.key) != null && w.amount > 0) {
                    list.add(w);
                }
            }
            return list;
        }
    }

    // ---- bet game (BetGameScreen, ông Năm nổ) ----

    /** 11/1 [I bet]: three dice each; the higher sum wins the bet, equal sums are a draw. */
    private void betGame(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int bet = in.readInt();
        GameServerStub.Player p = s.player;
        if (bet <= 0 || bet > p.gold) {
            notice(s, bet <= 0 ? "Bạn chưa đặt cược" : "Bạn không đủ thóc để cược " + bet);
            return;
        }
        int[] mine = {roll(), roll(), roll()};
        int[] house = {roll(), roll(), roll()};
        int diff = sum(mine) - sum(house);
        int outcome = diff > 0 ? 1 : diff < 0 ? -1 : 0;
        p.gold += outcome * bet;
        rolls.put(p.id, new Roll(mine, house, outcome, bet));
        send(s, out(11, 2));
        GameServerStub.Out r = out(11, 3).i(outcome).i(outcome * bet).i(3);
        for (int d : mine) {
            r.i(d);
        }
        r.i(3);
        for (int d : house) {
            r.i(d);
        }
        send(s, r);
        if (outcome < 0) {
            stats(s); // the lost bet; a win BetGameScreen adds to the gold itself when the dice stop
        }
    }

    private int roll() {
        return 1 + dice.nextInt(6);
    }

    private static int sum(int[] dice) {
        return dice[0] + dice[1] + dice[2];
    }

    // ---- fishing (the boat, Launcher) ----

    /** 10/7: the line is cast; after a bite 10/8 brings the catch, which goes into the basket. */
    private void cast(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        final GameServerStub.Player p = s.player;
        final GameServerStub.Session session = s;
        GameServerStub.Out accepted = out(10, 7).i(p.id).b(1);
        send(s, accepted);
        sendToRoom(s, accepted);
        final int kind = dice.nextInt(5);
        final int grams = kind == 0 ? 0 : FISH_GRAMS[kind] / 2 + dice.nextInt(FISH_GRAMS[kind]);
        later(new Runnable() {
            public void run() {
                GameServerStub.Out r = out(10, 8).i(p.id);
                if (kind == 0) {
                    r.b(0).u("Cá sổng mất rồi!");
                } else {
                    List<Fish> b = baskets.get(p.id);
                    if (b == null) {
                        b = new ArrayList<Fish>();
                        baskets.put(p.id, b);
                    }
                    b.add(new Fish(FISH[kind], grams));
                    r.b(1).i(grams).u(FISH[kind]).u("Bạn câu được " + FISH[kind] + " nặng " + grams + " g")
                            .i(1).u("Bến thuyền");
                }
                send(session, r);
                sendToRoom(session, r);
            }
        });
    }

    // ---- archery (SpeechBubble2) ----

    /** 9/33 [I target, I x, I y]: one shot at a character or an object; the dice tell hit or miss. */
    private void shoot(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int target = in.readInt();
        in.readInt();
        in.readInt();
        int[] n = shots.get(s.player.id);
        if (n == null) {
            n = new int[2];
            shots.put(s.player.id, n);
        }
        boolean hit = dice.nextInt(100) < 50;
        n[0]++;
        if (hit) {
            n[1]++;
        }
        GameServerStub.Out r = out(9, 33).i(s.player.id).i(target).u(hit ? "Trúng rồi!" : "Trượt rồi!").i(hit ? 2 : 1);
        send(s, r);
        sendToRoom(s, r);
    }

    // ---- arena ----

    /** 19/6 [I _]: the tables: room, fighters (id, name, "Sẵn sàng" when ready), the bet. */
    private void tableList(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        GameServerStub.Out r = out(19, 6).i(tables.size());
        for (Table t : tables.values()) {
            prune(t);
            int n = (t.host != null ? 1 : 0) + (t.guest != null ? 1 : 0);
            r.i(t.room).i(0).i(0).i(n);
            for (Fighter f : new Fighter[] {t.host, t.guest}) {
                if (f != null) {
                    r.i(f.player.id).u(f.player.name).u(f.ready ? "Sẵn sàng" : "");
                }
            }
            r.b(0).i(Math.max(0, t.bet));
        }
        send(s, r);
    }

    /** WorldStand: someone sat down in a room; at an arena table they fight or watch. */
    public void entered(GameServerStub.Session s, int room) {
        if (!arena(room)) {
            return;
        }
        Table t = table(room);
        for (Table other : tables.values()) {
            if (other != t && other.fighter(s.player.id) != null) {
                leave(other, other.fighter(s.player.id));
            }
        }
        if (t.host == null) {
            t.host = fighter(s.player, s);
            if (t.room != ARENA - FIGHTER_TABLE) {
                t.guest = fighter(sparring, null);
                t.guest.ready = true;
            }
        } else if (t.guest == null) {
            t.guest = fighter(s.player, s);
        }
        for (Fighter f : new Fighter[] {t.host, t.guest}) {
            if (f != null && f.session == null) {
                send(s, out(9, 1).i(f.player.id).u(f.player.name).b(f.player.gender).i(0));
            }
        }
        sendState(t);
    }

    /** WorldStand: someone left a room; a fighter who leaves a fight loses it. */
    public void left(GameServerStub.Session s, int room) {
        if (arena(room)) {
            Table t = table(room);
            Fighter f = t.fighter(s.player.id);
            if (f != null) {
                leave(t, f);
            }
        }
    }

    /** 19/1 [I room, B ready]: the guest is ready (or not); the stand-in's fighter then starts. */
    private void ready(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Table t = table(in.readInt());
        boolean ready = in.readByte() == 1;
        if (t.guest == null || t.guest.session != s || t.fighting) {
            return;
        }
        t.guest.ready = ready;
        sendToTable(t, out(19, 1).i(t.room).i(s.player.id).b(ready ? 1 : 0));
        if (ready && t.host.session == null) {
            final Table table = t;
            later(new Runnable() {
                public void run() {
                    if (!table.fighting && table.guest != null && table.guest.ready) {
                        startFight(table);
                    }
                }
            });
        }
    }

    /** 19/2 [I room, I amount]: the host's bet, at most what each fighter holds. */
    private void bet(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Table t = table(in.readInt());
        int amount = in.readInt();
        if (t.host == null || t.host.session != s || t.fighting) {
            notice(s, "Chỉ chủ bàn được đặt cược trước trận");
            return;
        }
        if (amount < 0 || amount > s.player.gold || t.guest != null && amount > t.guest.player.gold) {
            notice(s, "Không đặt được " + amount + " thóc");
            return;
        }
        t.bet = amount;
        sendToTable(t, out(19, 2).i(t.room).i(amount));
    }

    /** 19/7 [I room]: the host starts once the guest is ready. */
    private void start(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Table t = table(in.readInt());
        if (t.host == null || t.host.session != s || t.fighting) {
            return;
        }
        if (t.guest == null || !t.guest.ready) {
            notice(s, "Đối thủ chưa sẵn sàng");
            return;
        }
        startFight(t);
    }

    /** 19/10 [I room, I mp]: the acting fighter hits; mp > 0 is the advanced skill, spending it. */
    private void attack(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Table t = table(in.readInt());
        int points = in.readInt();
        if (t.fighting && t.turn == s.player.id) {
            hit(t, t.fighter(s.player.id), points);
        } else {
            notice(s, "Chưa đến lượt"); // closes the client's waiting sheet
        }
    }

    /** 19/4: the acting fighter passes. */
    private void skip(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Table t = tableOf(s);
        if (t != null && t.fighting && t.turn == s.player.id) {
            nextTurn(t, t.other(t.fighter(s.player.id)));
        }
    }

    /** 19/9 [I room, I id]: the host chases someone off the table before a fight. */
    private void chaseOff(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Table t = table(in.readInt());
        int id = in.readInt();
        Fighter f = t.fighter(id);
        if (t.host == null || t.host.session != s || t.fighting || f == null || f == t.host) {
            return;
        }
        if (f.session != null) {
            send(f.session, out(19, 9).i(t.room).i(id));
        }
        leave(t, f);
    }

    /** 19/11: the battle bag: one row per unit of each battle item held (the client groups them). */
    private void bag(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        GameServerStub.Out r = out(19, 11);
        for (WorldStand.Wear w : bag(s.player)) {
            int[] effect = battleItem(w.key);
            for (int i = 0; i < w.amount; i++) {
                r.i(w.id).u(w.key).u(w.name).i(0).i(60).i(1).i(w.type).b(-1).b(0)
                        .u(effect[0] > 0 ? "Hồi " + effect[0] + " máu" : "Hồi " + effect[1] + " mana").u("").u(w.key + ".png");
            }
        }
        send(s, r);
    }

    /** 19/12 [U key]: uses one battle item in a fight; it gives back hp or mp and is used up. */
    private void useItem(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        String key = in.readUTF();
        Table t = tableOf(s);
        WorldStand.Wear held = null;
        for (WorldStand.Wear w : bag(s.player)) {
            held = w.key.equals(key) ? w : held;
        }
        if (t == null || !t.fighting || held == null) {
            notice(s, t == null || !t.fighting ? "Chỉ dùng được trong trận" : "Bạn không còn vật phẩm này");
            return;
        }
        Fighter f = t.fighter(s.player.id);
        int[] effect = battleItem(key);
        f.hp = Math.min(f.maxHp, f.hp + effect[0]);
        f.mp = Math.min(f.maxMp, f.mp + effect[1]);
        if (--held.amount == 0) {
            world.wardrobeOf(s.player).remove(held);
        }
        sendToTable(t, out(19, 12).i(s.player.id).u(key).i(held.type).i(f.hp).i(f.mp));
    }

    // ---- the fight ----

    private void startFight(Table t) {
        t.fighting = true;
        t.lastWinner = 0;
        GameServerStub.Out r = out(19, 7).i(t.room).i(0).i(t.host.player.id).i(TURN_MS);
        for (Fighter f : new Fighter[] {t.host, t.guest}) {
            f.maxHp = f.hp = 50 + 10 * f.player.level;
            f.maxMp = f.mp = 20;
            r.i(f.player.id).l(0).i(f.hp).i(f.maxHp).i(f.mp).i(f.maxMp).i(f.player.exp);
        }
        sendToTable(t, r);
        nextTurn(t, t.host);
    }

    private void nextTurn(final Table t, final Fighter f) {
        t.turn = f.player.id;
        final int no = ++t.turnNo;
        f.mp = Math.min(f.maxMp, f.mp + 5);
        sendState(t);
        sendToTable(t, out(19, 3).i(t.room).i(f.player.id));
        if (f.session == null) {
            later(new Runnable() {
                public void run() {
                    if (t.fighting && t.turnNo == no) {
                        hit(t, f, f.mp >= 15 && dice.nextBoolean() ? f.mp : 0);
                    }
                }
            });
        } else {
            later.schedule(new Runnable() {
                public void run() {
                    synchronized (server) {
                        if (t.fighting && t.turnNo == no) {
                            nextTurn(t, t.other(f)); // the time is up: the turn passes
                        }
                    }
                }
            }, TURN_MS + 2000L, TimeUnit.MILLISECONDS);
        }
    }

    /** One hit: 8-15 hp, plus the mp spent on the advanced skill; the last hit ends the fight. */
    private void hit(Table t, Fighter a, int points) {
        Fighter d = t.other(a);
        int spent = Math.max(0, Math.min(points, a.mp));
        int damage = 8 + dice.nextInt(8) + spent;
        a.mp -= spent;
        d.hp = Math.max(0, d.hp - damage);
        sendToTable(t, out(19, 10).i(t.room).i(a.player.id).i(a.hp).i(a.mp).i(d.player.id).i(d.hp).i(d.mp)
                .i(d.player.id).i(0).i(damage));
        sendToTable(t, out(19, 13).i(t.room).i(spent > 0 ? 10 : 11).i(spent > 0 ? 3 : 1).u("").u(""));
        if (d.hp == 0) {
            endFight(t, a, d);
        } else {
            nextTurn(t, d);
        }
    }

    /** The winner takes the bet from the loser (as much as the loser holds). */
    private void endFight(Table t, Fighter winner, Fighter loser) {
        t.fighting = false;
        t.turn = 0;
        t.turnNo++;
        t.lastWinner = winner.player.id;
        long stake = Math.min(Math.max(0, t.bet), loser.player.gold);
        loser.player.gold -= stake;
        winner.player.gold += stake;
        winner.player.addExp(5);
        sendToTable(t, out(19, 5).i(winner.player.id).u(winner.player.name + " thắng " + stake + " thóc"));
        t.guest.ready = t.guest.session == null;
        for (Fighter f : new Fighter[] {t.host, t.guest}) {
            if (f.session != null) {
                stats(f.session);
            }
        }
        sendState(t);
    }

    /** A fighter leaves the table (chased off, gone, or moved to another table). */
    private void leave(Table t, Fighter f) {
        if (t.fighting) {
            endFight(t, t.other(f), f);
        }
        if (f == t.host) {
            t.host = t.guest;
            t.guest = null;
        } else {
            t.guest = null;
        }
        if (f.session == null) {
            sendToTable(t, out(9, 4).i(t.room).i(f.player.id));
        }
        if (t.host != null && t.host.session == null && t.room != ARENA - FIGHTER_TABLE) {
            sendToTable(t, out(9, 4).i(t.room).i(t.host.player.id));
            t.host = null;
        }
        if (t.host == null && t.room == ARENA - FIGHTER_TABLE) {
            t.host = fighter(sparring, null);
        }
        if (t.host != null) {
            t.host.ready = false;
            sendState(t);
        }
        t.bet = t.host == null ? -1 : t.bet;
    }

    /** 19/8: the host (before a fight) or the acting fighter, the bet, and each fighter. */
    private void sendState(Table t) {
        GameServerStub.Out r = out(19, 8).i(t.room).i(t.fighting ? t.turn : t.host.player.id).i(t.bet);
        for (Fighter f : new Fighter[] {t.host, t.guest}) {
            if (f != null) {
                r.i(f.player.id).b(f.ready ? 1 : 0).i(f.hp).i(f.hp).i(f.mp).i(f.mp);
            }
        }
        sendToTable(t, r);
    }

    // ---- helpers ----

    private Fighter fighter(GameServerStub.Player p, GameServerStub.Session s) {
        Fighter f = new Fighter(p, s);
        f.maxHp = f.hp = 50 + 10 * p.level;
        f.maxMp = f.mp = 20;
        return f;
    }

    /** Drops the fighters whose connection is gone (the client logged out or closed). */
    private void prune(Table t) {
        for (Fighter f : new Fighter[] {t.host, t.guest}) {
            if (f != null && f.session != null && (!server.sessions.contains(f.session) || f.session.player != f.player)) {
                leave(t, f);
            }
        }
    }

    private Table tableOf(GameServerStub.Session s) {
        for (Table t : tables.values()) {
            if (t.fighter(s.player.id) != null) {
                return t;
            }
        }
        return null;
    }

    private static int[] battleItem(String key) {
        for (int i = 0; i < BATTLE_ITEMS.length; i++) {
            if (BATTLE_ITEMS[i].equals(key)) {
                return BATTLE_EFFECTS[i];
            }
        }
        return null;
    }

    private static boolean arena(int room) {
        return room <= ARENA && room > ARENA - 10000;
    }

    private void sendToTable(Table t, GameServerStub.Out r) {
        for (GameServerStub.Session o : world.people(t.room)) {
            send(o, r);
        }
    }

    /** To the others in the sender's room (the game of one is seen by those around). */
    private void sendToRoom(GameServerStub.Session s, GameServerStub.Out r) {
        Integer room = world.roomOf(s);
        if (room != null) {
            for (GameServerStub.Session o : world.people(room)) {
                if (o != s) {
                    send(o, r);
                }
            }
        }
    }

    private void later(final Runnable task) {
        later.schedule(new Runnable() {
            public void run() {
                synchronized (server) {
                    task.run();
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** 45/0: a text sheet (closes the client's waiting dialog). */
    private void notice(GameServerStub.Session s, String text) {
        send(s, new GameServerStub.Out(45).b(0).b(0).u(text));
    }

    /** Sends after the network time (one queue: the answers keep their order). */
    private void send(final GameServerStub.Session s, final GameServerStub.Out r) {
        later.schedule(new Runnable() {
            public void run() {
                s.send(r);
            }
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    /** 1/88 after the answers before it. */
    private void stats(final GameServerStub.Session s) {
        later.schedule(new Runnable() {
            public void run() {
                synchronized (server) {
                    server.sendStats(s);
                }
            }
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    private static GameServerStub.Out out(int group, int sub) {
        return new GameServerStub.Out(108).b(group).b(sub);
    }
}
