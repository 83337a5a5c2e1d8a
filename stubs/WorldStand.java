/*
 * WorldStand: part of the stand-in game server (GameServerStub), not of the client. It keeps the
 * world of places: who is in which room (a player's house or ranch, a channel of a public place,
 * an arena table), where each one stands, the people and things of each place (NPCs, the farm
 * items of a house), parties, each player's wardrobe and the leaderboard; it answers the 108
 * group 9 requests of the places, the wardrobe and avatar requests of group 8, the leaderboard
 * (group 7) and the guide (122 {2,7}) from that state, and tells the others in a room who
 * arrives, moves, speaks, acts and leaves.
 *
 * Rooms (the ids the client gets in 9/2): a house or ranch = its owner's id (the client's mode of
 * 108/9/29 tells the two apart); a channel n of a public place (zone -2 riverside, -3 the
 * landlord's house, -4 the boat, -5 the market, -9 the arena) = zone * 10000 - n. 9/1 [zone]
 * enters the first channel with room, 9/1 [full id] that room.
 * Other stands that need to know about rooms (the arena's) call WorldStand.of(server).listen(..).
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WorldStand {
    /** Channels per public place and people per channel. */
    static final int CHANNELS = 3, CAPACITY = 20;

    /** Told after someone entered or left a room (called under the server's lock). */
    interface RoomListener {
        void entered(GameServerStub.Session s, int room);

        void left(GameServerStub.Session s, int room);
    }

    /** An NPC (type -1) or a farm item of a place, as 108/8/8 carries it. */
    static final class Thing {
        final int id;
        final String key, name;
        final int type;
        /** NPC: the menu mask (1 talk, 2 quest, 4 tease, 8 challenge, 16 gift, 32 favour, 64 reward);
         *  item: 1 use, 2 repair, 4 delete, 8 renew. */
        final int status;
        final int x, y;
        /** Durability of an item (0..1000), -1 = for ever. */
        int durability = -1;
        /** Days an item lasts; 0 = no limit. */
        int days;
        int uses;

        Thing(int id, String key, String name, int type, int status, int x, int y) {
            this.id = id;
            this.key = key;
            this.name = name;
            this.type = type;
            this.status = status;
            this.x = x;
            this.y = y;
        }
    }

    /** A wardrobe entry (108/8/3) of a player. */
    static final class Wear {
        final int id, type;
        final String key, name;
        int amount;
        boolean worn;

        Wear(int id, String key, String name, int type, int amount) {
            this.id = id;
            this.key = key;
            this.name = name;
            this.type = type;
            this.amount = amount;
        }
    }

    final GameServerStub server;
    private final List<RoomListener> listeners = new ArrayList<RoomListener>();
    /** Room of each session in a room, and the mode (0 house, 1 ranch) it last asked with 9/29. */
    final Map<GameServerStub.Session, Integer> rooms = new LinkedHashMap<GameServerStub.Session, Integer>();
    final Map<GameServerStub.Session, Integer> modes = new HashMap<GameServerStub.Session, Integer>();
    /** Who each session in a room was (a session kicked by a newer login loses its player). */
    private final Map<GameServerStub.Session, GameServerStub.Player> lastPlayer = new HashMap<GameServerStub.Session, GameServerStub.Player>();
    /** Last point each one walked to (9/5): {x, y}. */
    final Map<String, int[]> positions = new HashMap<String, int[]>();
    /** Last emotion (9/16) each one showed. */
    final Map<String, Integer> emotions = new HashMap<String, Integer>();
    /** Party id (the inviter's id) of each player in a party. */
    final Map<Integer, Integer> parties = new HashMap<Integer, Integer>();
    /** Room chat (9/6), "room name: text", oldest first. */
    final List<String> roomChat = new ArrayList<String>();
    /** Kisses and hits (9/14, 9/15), "kiss a b" / "hit a b". */
    final List<String> interactions = new ArrayList<String>();
    /** NPCs of each public place (by zone) and the farm items of each house (by owner id). */
    final Map<Integer, List<Thing>> placeThings = new HashMap<Integer, List<Thing>>();
    final Map<Integer, List<Thing>> houseThings = new HashMap<Integer, List<Thing>>();
    /** What each player did with each NPC: "quest", "done", gifts given. */
    final Map<String, Integer> gifts = new HashMap<String, Integer>();
    final Map<String, String> quests = new HashMap<String, String>();
    final Map<Integer, List<Wear>> wardrobes = new HashMap<Integer, List<Wear>>();

    private WorldStand(GameServerStub server) {
        this.server = server;
        place(-2, new Thing(-10003, "ongdo", "Ông đồ xúc xắc", -1, 1 | 8, 0, 0));
        place(-2, new Thing(-10005, "babanca", "Bà bán cá", -1, 1 | 2 | 4 | 16 | 32 | 64, 0, 0));
        place(-3, new Thing(-10002, "bahoteo", "Bá hộ Tèo", -1, 1 | 2 | 4 | 8 | 16 | 32 | 64, 0, 0));
        place(-5, new Thing(-10004, "cohangxen", "Cô hàng xén", -1, 1 | 4 | 16, 0, 0));
    }

    static WorldStand of(GameServerStub server) {
        return server.part(WorldStand.class, WorldStand::new);
    }

    /** The handler, after the rooms have let go of the sessions that are gone. */
    private GameServerStub.Handler h(final GameServerStub.Handler handler) {
        return (s, sub, in) -> {
            purge();
            handler.handle(s, sub, in);
        };
    }

    static void register(GameServerStub server) {
        WorldStand w = of(server);
        server.on(108, 9, 29, w.h(w::mode));
        server.on(108, 9, 1, w.h(w::enter));
        server.on(108, 9, 3, w.h(w::leave));
        server.on(108, 9, 5, w.h(w::move));
        server.on(108, 9, 6, w.h(w::say));
        server.on(108, 9, 7, w.h(w::kick));
        server.on(108, 9, 12, w.h(w::act));
        server.on(108, 9, 14, w.h(w::touch));
        server.on(108, 9, 15, w.h(w::touch));
        server.on(108, 9, 16, w.h(w::emotion));
        server.on(108, 9, 17, w.h(w::channels));
        server.on(108, 9, 19, w.h(w::party));
        server.on(108, 9, 20, w.h(w::leaveParty));
        server.on(108, 8, 3, w.h(w::wardrobe));
        server.on(108, 8, 4, w.h(w::wear));
        server.on(108, 8, 5, w.h(w::worn));
        server.on(108, 8, 8, w.h(w::things));
        server.on(108, 7, 1, w.h(w::rankings));
        server.on(108, 7, 2, w.h(w::ranking));
        server.on(122, 2, 7, w.h(w::guide));
    }

    void listen(RoomListener l) {
        listeners.add(l);
    }

    private void place(int zone, Thing t) {
        List<Thing> list = placeThings.get(zone);
        if (list == null) {
            list = new ArrayList<Thing>();
            placeThings.put(zone, list);
        }
        list.add(t);
    }

    // ---- state read access (tests lock the server while they read) ----

    /** Room chat, kisses, hits and challenges so far, in order ("room name: text", "kiss a b"...). */
    List<String> log() {
        synchronized (server) {
            List<String> all = new ArrayList<String>(roomChat);
            all.addAll(interactions);
            return all;
        }
    }

    /** The party (its inviter's id) the player is in, or null. */
    Integer partyOf(int playerId) {
        synchronized (server) {
            return parties.get(playerId);
        }
    }

    /** The room the named player's session is in, or null. */
    Integer roomOf(String name) {
        synchronized (server) {
            for (Map.Entry<GameServerStub.Session, Integer> e : rooms.entrySet()) {
                if (live(e.getKey()) && e.getKey().player.name.equals(name)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    Integer roomOf(GameServerStub.Session s) {
        return live(s) ? rooms.get(s) : null;
    }

    /** The live sessions in the room, in arrival order (a house and its ranch share the id). */
    List<GameServerStub.Session> people(int room) {
        List<GameServerStub.Session> list = new ArrayList<GameServerStub.Session>();
        for (Map.Entry<GameServerStub.Session, Integer> e : rooms.entrySet()) {
            if (e.getValue() == room && live(e.getKey())) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    /** The people in the session's own room (for a house or ranch: in the same mode), itself included. */
    private List<GameServerStub.Session> roomOfSession(GameServerStub.Session s) {
        List<GameServerStub.Session> list = new ArrayList<GameServerStub.Session>();
        Integer room = roomOf(s);
        if (room != null) {
            for (GameServerStub.Session o : people(room)) {
                if (room < 0 || mode(o) == mode(s)) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    /** Sessions that closed without leaving their room leave it now (the others get 9/4). */
    private void purge() {
        for (GameServerStub.Session s : new ArrayList<GameServerStub.Session>(rooms.keySet())) {
            if (!server.sessions.contains(s) || s.player == null) {
                int room = rooms.remove(s);
                modes.remove(s);
                if (s.player != null || lastPlayer.containsKey(s)) {
                    GameServerStub.Player p = s.player != null ? s.player : lastPlayer.get(s);
                    send(room, new GameServerStub.Out(108).b(9).b(4).i(room).i(p.id), null);
                }
                lastPlayer.remove(s);
                for (RoomListener l : new ArrayList<RoomListener>(listeners)) {
                    l.left(s, room);
                }
            }
        }
    }

    /** Sends to everyone in the room except one session (null: everyone). */
    void send(int room, GameServerStub.Out out, GameServerStub.Session except) {
        for (GameServerStub.Session o : people(room)) {
            if (o != except) {
                o.send(out);
            }
        }
    }

    private void sendAround(GameServerStub.Session s, GameServerStub.Out out, boolean self) {
        for (GameServerStub.Session o : roomOfSession(s)) {
            if (self || o != s) {
                o.send(out);
            }
        }
    }

    private boolean live(GameServerStub.Session s) {
        return s.player != null && server.sessions.contains(s);
    }

    private int mode(GameServerStub.Session s) {
        Integer m = modes.get(s);
        return m == null ? 0 : m;
    }

    private GameServerStub.Session sessionOf(int playerId) {
        for (GameServerStub.Session s : server.sessions) {
            if (s.player != null && s.player.id == playerId) {
                return s;
            }
        }
        return null;
    }

    private static void log(String line) {
        System.err.println("[stand-in] " + line);
    }

    // ---- rooms: 9/29, 9/1, 9/3, 9/5, 9/6 ----

    /** 108/9/29 [I mode]: the next own room is the house (0) or the ranch (1). */
    private void mode(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        modes.put(s, in.readInt());
    }

    /** 108/9/1 [I room]: leaves the room the session was in and enters the asked one (9/2). */
    private void enter(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int asked = in.readInt();
        int room;
        if (asked > 0) {
            if (server.playerById(asked) == null) {
                log("108/9/1 to the house of unknown player " + asked);
                return;
            }
            room = asked;
        } else if (asked <= -10000) {
            room = asked;
        } else if (asked <= -2 && asked >= -9) {
            room = asked * 10000 - 1;
            for (int n = 1; n <= CHANNELS; n++) {
                if (people(asked * 10000 - n).size() < CAPACITY) {
                    room = asked * 10000 - n;
                    break;
                }
            }
        } else {
            log("108/9/1 to room " + asked + ", which is no room");
            return;
        }
        moveTo(s, room);
    }

    private void moveTo(GameServerStub.Session s, int room) {
        leaveRoom(s);
        rooms.put(s, room);
        lastPlayer.put(s, s.player);
        List<GameServerStub.Session> here = roomOfSession(s);
        GameServerStub.Out r = new GameServerStub.Out(108).b(9).b(2).i(room).i(room > 0 ? room : 0);
        for (GameServerStub.Session o : here) {
            r.i(o.player.id).u(o.player.name).b(o.player.gender).i(0);
        }
        s.send(r);
        GameServerStub.Out arrived = new GameServerStub.Out(108).b(9).b(1).i(s.player.id).u(s.player.name)
                .b(s.player.gender).i(0);
        for (GameServerStub.Session o : here) {
            if (o != s) {
                o.send(arrived);
            }
        }
        for (RoomListener l : new ArrayList<RoomListener>(listeners)) {
            l.entered(s, room);
        }
    }

    private void leaveRoom(GameServerStub.Session s) {
        Integer old = rooms.get(s);
        if (old == null) {
            return;
        }
        List<GameServerStub.Session> there = roomOfSession(s);
        rooms.remove(s);
        lastPlayer.remove(s);
        GameServerStub.Out left = new GameServerStub.Out(108).b(9).b(4).i(old).i(s.player.id);
        for (GameServerStub.Session o : there) {
            if (o != s) {
                o.send(left);
            }
        }
        for (RoomListener l : new ArrayList<RoomListener>(listeners)) {
            l.left(s, old);
        }
    }

    /** 108/9/3 [I room, I id]: leaves that room (the others get 9/4). */
    private void leave(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int room = in.readInt();
        in.readInt();
        Integer now = rooms.get(s);
        if (now != null && now == room) {
            leaveRoom(s);
        }
    }

    /** 108/9/5 [I room, I id, B facing, I n, n×{S x, S y}]: a walk, passed on to the others. */
    private void move(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int room = in.readInt();
        in.readInt();
        int facing = in.readByte();
        int n = in.readInt();
        GameServerStub.Out r = new GameServerStub.Out(108).b(9).b(5).i(room).i(s.player.id).b(facing).i(n);
        int x = 0, y = 0;
        for (int i = 0; i < n; i++) {
            x = in.readShort();
            y = in.readShort();
            r.b(x >> 8).b(x).b(y >> 8).b(y); // two shorts
        }
        Integer now = rooms.get(s);
        if (now == null || now != room || n <= 0) {
            return;
        }
        positions.put(s.player.name, new int[] {x, y});
        sendAround(s, r, false);
    }

    /** 108/9/6 [I room, U text]: a line said in the room, shown over the speaker to the others. */
    private void say(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int room = in.readInt();
        String text = in.readUTF();
        Integer now = rooms.get(s);
        if (now == null || now != room) {
            return;
        }
        roomChat.add(room + " " + s.player.name + ": " + text);
        sendAround(s, new GameServerStub.Out(108).b(9).b(6).i(room).i(s.player.id).u(s.player.name).u(text), false);
    }

    /** 108/9/7 [I id]: the owner of a house sends a visitor home. */
    private void kick(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        Integer room = roomOf(s);
        GameServerStub.Session other = sessionOf(id);
        if (room == null || room != s.player.id || other == null || other == s
                || !room.equals(roomOf(other)) || mode(other) != mode(s)) {
            log("108/9/7 by " + s.player.name + ", who cannot send " + id + " away");
            return;
        }
        moveTo(other, other.player.id);
    }

    // ---- acting on people: 9/14, 9/15, 9/16, 9/19, 9/20 ----

    /** 108/9/14 or 9/15 [I id]: a kiss or a hit; everyone in the room sees the two (kind 1). */
    private void touch(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        GameServerStub.Session other = sessionOf(id);
        if (other == null || roomOf(s) == null || !roomOf(s).equals(roomOf(other))) {
            return;
        }
        interactions.add((sub == 14 ? "kiss " : "hit ") + s.player.name + " " + other.player.name);
        sendAround(s, new GameServerStub.Out(108).b(9).b(sub).b(1).i(s.player.id).i(id), true);
    }

    /** 108/9/16 [B action]: an emotion of the own character, shown to the others. */
    private void emotion(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int action = in.readByte();
        emotions.put(s.player.name, action);
        sendAround(s, new GameServerStub.Out(108).b(9).b(16).i(s.player.id).b(action), false);
    }

    /** 108/9/19 [I id]: invites someone in the room into the own party; both get 9/19 [party]. */
    private void party(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        GameServerStub.Session other = sessionOf(id);
        if (other == null || other == s || roomOf(s) == null || !roomOf(s).equals(roomOf(other))) {
            return;
        }
        Integer party = parties.get(s.player.id);
        if (party == null) {
            party = s.player.id;
        }
        parties.put(s.player.id, party);
        parties.put(id, party);
        GameServerStub.Out r = new GameServerStub.Out(108).b(9).b(19).i(party);
        s.send(r);
        other.send(r);
    }

    /** 108/9/20: leaves the party; a party of one is over, so its last member gets 9/20 too. */
    private void leaveParty(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Integer party = parties.remove(s.player.id);
        s.send(new GameServerStub.Out(108).b(9).b(20).i(s.player.id));
        if (party == null) {
            return;
        }
        List<Integer> rest = new ArrayList<Integer>();
        for (Map.Entry<Integer, Integer> e : parties.entrySet()) {
            if (e.getValue().equals(party)) {
                rest.add(e.getKey());
            }
        }
        if (rest.size() == 1) {
            parties.remove(rest.get(0));
            GameServerStub.Session last = sessionOf(rest.get(0));
            if (last != null) {
                last.send(new GameServerStub.Out(108).b(9).b(20).i(rest.get(0)));
            }
        }
    }

    // ---- the channels of a place: 9/17 ----

    /** 108/9/17 [I zone]: the channels of that public place, with the people in each. */
    private void channels(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int zone = in.readInt();
        GameServerStub.Out r = new GameServerStub.Out(108).b(9).b(17).i(zone).i(CHANNELS).i(CAPACITY);
        for (int n = 1; n <= CHANNELS; n++) {
            int room = zone * 10000 - n;
            r.i(room).u("Khu vực " + n).i(people(room).size());
        }
        s.send(r);
    }

    // ---- the things of a place: 8/8, and acting on them: 9/12 ----

    /** The NPCs of a public place or the farm items of a house (made on first use). */
    List<Thing> thingsOf(int room) {
        synchronized (server) {
            return listOf(room);
        }
    }

    private List<Thing> listOf(int room) {
        if (room < 0) {
            List<Thing> list = placeThings.get(room / 10000);
            return list != null ? list : Collections.<Thing>emptyList();
        }
        List<Thing> list = houseThings.get(room);
        if (list == null) {
            list = new ArrayList<Thing>();
            Thing well = new Thing(401, "gieng", "Giếng nước", 5, 1 | 2 | 4 | 8, 120, 200);
            well.durability = 1000;
            well.days = 30;
            Thing scarecrow = new Thing(402, "bunhin", "Bù nhìn", 6, 4 | 8, 230, 200);
            scarecrow.days = 7;
            list.add(well);
            list.add(scarecrow);
            houseThings.put(room, list);
        }
        return list;
    }

    private Thing thing(int room, int id) {
        for (Thing t : thingsOf(room)) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** 108/8/8 [I room]: the NPCs and items of the room, as the client's GameItem rows. */
    private void things(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        s.send(thingList(in.readInt()));
    }

    private GameServerStub.Out thingList(int room) {
        List<Thing> list = thingsOf(room);
        GameServerStub.Out r = new GameServerStub.Out(108).b(8).b(8).i(list.size());
        for (Thing t : list) {
            // imageId, key, name, type, x, y, offsetX, offsetY, width, height, expiry, note,
            // image, durability, menu mask
            r.i(t.id).u(t.key).u(t.name).i(t.type).i(t.x).i(t.y).i(-20).i(-12).i(40).i(24)
                    .u(t.days > 0 ? t.days + " ngày" : "").u(t.uses > 0 ? "Đã dùng " + t.uses + " lần" : "")
                    .u(t.key + ".png").i(t.durability).b(t.status);
        }
        return r;
    }

    /** 108/9/12 [I id, B action]: talk to an NPC and the rest, or use a farm item of the house. */
    private void act(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        int action = in.readByte() & 0xff;
        Integer room = roomOf(s);
        Thing t = room != null ? thing(room, id) : null;
        if (t == null || (t.status & action) == 0) {
            log("108/9/12 " + id + "/" + action + " by " + s.player.name + ": no such thing or action here");
            return;
        }
        if (t.type == -1) {
            talk(s, t, action);
        } else if (room == s.player.id) {
            useItem(s, room, t, action);
        } else {
            speak(s, s.player.id, "Đồ của nhà người khác, không dùng được.");
        }
    }

    private void speak(GameServerStub.Session s, int who, String text) {
        sendAround(s, new GameServerStub.Out(108).b(9).b(18).i(who).u(text), true);
    }

    private void talk(GameServerStub.Session s, Thing npc, int action) {
        GameServerStub.Player p = s.player;
        String key = p.name + "/" + npc.id;
        String quest = quests.get(key);
        int given = gifts.containsKey(key) ? gifts.get(key) : 0;
        switch (action) {
            case 1:
                speak(s, npc.id, "Chào " + p.name + ", ta là " + npc.name + ".");
                break;
            case 2:
                if (quest == null) {
                    quests.put(key, "quest");
                    speak(s, npc.id, "Hãy tặng ta một món quà rồi quay lại nhận thưởng.");
                } else {
                    speak(s, npc.id, quest.equals("done") ? "Cháu đã xong việc ta giao." : "Việc ta giao chưa xong đâu.");
                }
                break;
            case 64:
                if ("quest".equals(quest) && given > 0) {
                    quests.put(key, "done");
                    p.gold += 100;
                    p.addExp(10);
                    speak(s, npc.id, "Giỏi lắm! Thưởng cho cháu 100 thóc.");
                    sendStats(s);
                } else {
                    speak(s, npc.id, "Chưa có gì để thưởng cả.");
                }
                break;
            case 4:
                sendAround(s, new GameServerStub.Out(108).b(9).b(16).i(npc.id).b(2), true);
                speak(s, npc.id, "Đừng chọc ta nữa!");
                break;
            case 8:
                interactions.add("challenge " + p.name + " " + npc.name);
                sendAround(s, new GameServerStub.Out(108).b(9).b(15).b(1).i(p.id).i(npc.id), true);
                break;
            case 16:
                gifts.put(key, given + 1);
                speak(s, npc.id, "Cảm ơn " + p.name + "! Đây là món quà thứ " + (given + 1) + ".");
                break;
            default: // 32: a favour, granted to whoever gave a gift
                if (given > 0) {
                    p.energy = p.maxEnergy;
                    speak(s, npc.id, "Được, ta giúp cháu hồi sức.");
                    sendStats(s);
                } else {
                    speak(s, npc.id, "Ta không quen cháu.");
                }
                break;
        }
    }

    private void useItem(GameServerStub.Session s, int room, Thing t, int action) {
        GameServerStub.Player p = s.player;
        switch (action) {
            case 1:
                if (t.durability == 0) {
                    speak(s, p.id, t.name + " hỏng rồi, phải sửa.");
                    return;
                }
                t.uses++;
                if (t.durability > 0) {
                    t.durability = Math.max(0, t.durability - 100);
                }
                p.energy = Math.min(p.maxEnergy, p.energy + 10);
                break;
            case 2:
                if (p.gold < 50) {
                    speak(s, p.id, "Không đủ thóc để sửa.");
                    return;
                }
                p.gold -= 50;
                t.durability = 1000;
                break;
            case 4:
                thingsOf(room).remove(t);
                break;
            default: // 8
                if (p.gold < 20) {
                    speak(s, p.id, "Không đủ thóc để gia hạn.");
                    return;
                }
                p.gold -= 20;
                t.days += 7;
                break;
        }
        sendStats(s);
        sendAround(s, thingList(room), true);
    }

    private void sendStats(GameServerStub.Session s) {
        GameServerStub.Player p = s.player;
        s.send(new GameServerStub.Out(108).b(1).b(88).b(p.gender).i(p.level).i(p.progress()).i(0)
                .l(p.gold).l(p.coins).i(p.maxEnergy).i(p.energy).u(p.name));
    }

    // ---- the wardrobe and the avatar: 8/3, 8/4, 8/5 ----

    List<Wear> wardrobeOf(GameServerStub.Player p) {
        List<Wear> list = wardrobes.get(p.id);
        if (list == null) {
            list = new ArrayList<Wear>();
            list.add(new Wear(201, "aonau", "Áo nâu", 2, 1));
            list.add(new Wear(202, "nonla", "Nón lá", 7, 1));
            list.add(new Wear(301, "binhnuoc", "Bình nước", 1, 3));
            list.add(new Wear(302, "phaohoa", "Pháo hoa", 20, 1));
            wardrobes.put(p.id, list);
        }
        return list;
    }

    /** The player's wardrobe entry of that key, or null. */
    Wear wearOf(GameServerStub.Player p, String key) {
        for (Wear w : wardrobeOf(p)) {
            if (w.key.equals(key)) {
                return w;
            }
        }
        return null;
    }

    /** Drops an item from the player's wardrobe (the shop's discard, 108/8/9); false if not held. */
    boolean removeWear(GameServerStub.Player p, String key) {
        return wardrobeOf(p).remove(wearOf(p, key));
    }

    /** 108/8/3: the own wardrobe, clothes and items (the client keeps the tab's kind). */
    private void wardrobe(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        List<Wear> list = wardrobeOf(s.player);
        GameServerStub.Out r = new GameServerStub.Out(108).b(8).b(3).i(list.size());
        for (Wear w : list) {
            r.i(w.id).u(w.key).u(w.name).i(w.amount).i(0).i(1).i(w.type).b(-1).b(w.worn ? 1 : 0)
                    .u("").u(w.key + ".png").u(w.key + ".png");
        }
        s.send(r);
    }

    /**
     * 108/8/4 [I n, n×U key]: a list of the avatar's parts (clothes, or the built-in parts, which
     * carry an empty key) is the whole set the player wears; one of items alone leaves the clothes
     * on. Each item (the types the client lists under "Vật phẩm") is used once; the room sees what
     * the player wears (8/5). The client reads no answer of its own.
     */
    private void wear(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        List<Wear> list = wardrobeOf(s.player);
        List<Wear> clothes = new ArrayList<Wear>();
        boolean wholeSet = false;
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            Wear w = wearOf(s.player, key);
            if (w == null) {
                wholeSet |= key.isEmpty();
                continue;
            }
            if (w.type == 1 || w.type >= 20 && w.type <= 22) {
                if (--w.amount <= 0) {
                    list.remove(w);
                }
                continue;
            }
            clothes.add(w);
            wholeSet = true;
        }
        if (wholeSet) {
            for (Wear w : list) {
                w.worn = clothes.contains(w);
            }
        }
        sendAround(s, worn(s.player.id), true);
    }

    /** 108/8/5 [I id]: what that player wears (an NPC or nobody: nothing). */
    private void worn(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        s.send(worn(in.readInt()));
    }

    private GameServerStub.Out worn(int id) {
        GameServerStub.Player p = server.playerById(id);
        GameServerStub.Out r = new GameServerStub.Out(108).b(8).b(5).i(id);
        if (p != null) {
            for (Wear w : wardrobeOf(p)) {
                if (w.worn) {
                    r.i(w.id).u(w.key).u(w.name).i(w.amount).i(0).i(1).i(w.type).u(w.key + ".png");
                }
            }
        }
        return r;
    }

    // ---- the leaderboard: 7/1, 7/2 ----

    private static final String[] BOARDS = {"Cấp độ", "Giàu có"};

    /** 108/7/1: the leaderboards. */
    private void rankings(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        GameServerStub.Out r = new GameServerStub.Out(108).b(7).b(1).i(BOARDS.length);
        for (int i = 0; i < BOARDS.length; i++) {
            r.i(i + 1).u(BOARDS[i]).u(i == 0 ? "Theo cấp độ" : "Theo số thóc");
        }
        s.send(r);
    }

    /**
     * 108/7/2 [I board]: the players ranked by level (1) or by their gold (2), answered with
     * 7/2 [U title, I n, n×{I id, U name, U picture key, U the level or the gold shown}].
     */
    private void ranking(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        final int board = in.readInt();
        List<GameServerStub.Player> all = new ArrayList<GameServerStub.Player>(server.accounts.values());
        Collections.sort(all, new Comparator<GameServerStub.Player>() {
            public int compare(GameServerStub.Player a, GameServerStub.Player b) {
                long d = board == 2 ? b.gold - a.gold : b.level != a.level ? b.level - a.level : b.exp - a.exp;
                return d > 0 ? 1 : d < 0 ? -1 : a.name.compareTo(b.name);
            }
        });
        if (board < 1 || board > BOARDS.length) {
            all.clear();
        }
        String title = board >= 1 && board <= BOARDS.length ? BOARDS[board - 1] : "";
        GameServerStub.Out r = new GameServerStub.Out(108).b(7).b(2).u(title).i(Math.min(10, all.size()));
        for (int i = 0; i < all.size() && i < 10; i++) {
            GameServerStub.Player p = all.get(i);
            r.i(p.id).u(p.name).u(p.imageKey).u(board == 2 ? p.gold + " thóc" : "Cấp " + p.level);
        }
        s.send(r);
    }

    // ---- the guide: 122 {2,7} ----

    /** 122/2/7: the guide, one text page (122/2/3 [I id, B closable, I next, U title, U picture key, I n, n×U]). */
    private void guide(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        String[] lines = {
            "Chào " + s.player.name + "!",
            "Bản đồ: chọn nơi muốn đến.",
            "Về nhà: nhà của bạn.",
            "Trồng trọt: ruộng của bạn.",
            "Làng xóm, Bờ sông: gặp người chơi khác.",
        };
        GameServerStub.Out r = new GameServerStub.Out(122).b(2).b(3).i(1).b(1).i(0).u("Hướng dẫn")
                .u("").i(lines.length);
        for (String line : lines) {
            r.u(line);
        }
        s.send(r);
    }
}
