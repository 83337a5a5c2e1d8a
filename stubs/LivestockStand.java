/*
 * LivestockStand: part of the stand-in game server (stubs/, see GameServerStub), not of the client.
 * It keeps each player's ranch (the livestock place, 108 {9,29,1} + {9,1,ownId}): its animals with
 * kind (species code, code / 10000 = the zone the client draws), sex, age (stage from the time of
 * birth), weight, hunger and health, and whether the pen is open; and answers the client's
 * group-4 requests from that state:
 *   4/1 the animal catalogue rows · 4/3 [I room] the ranch's animals · 4/8 [I room] their updates
 *   4/4 [I room, I 0|1] feed the poultry / fill the trough · 4/5 [I code, U key] a tonic
 *   4/15 [I code, U key] tease · 4/6 [U key] sell (gold credited, 1/88 follows) · 9/8 [B 0|1] the pen.
 * Nothing here is paid with money: feed, tonic and selling move in-game gold only.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LivestockStand {
    /** Hunger rises by one point (of 1000) every this many ms since the last meal. */
    static final long HUNGER_MS = 3600L;
    /** Menu mask of AnimalData.flags: 1 feed, 2 sell, 4 tonic, 8 tease. */
    static final int FEED = 1, SELL = 2, TONIC = 4, TEASE = 8;


    /** One species of the catalogue (4/1); code / 10000 is its zone (1 poultry, 2 pigs, 3 cattle). */
    public static final class Species {
        public final int code, buyPrice, salePrice, adultWeight;
        public final String name;
        /** ms from birth to the young stage, to the adult stage and to the end of its life. */
        public final long youngAt, adultAt, lifespan;

        Species(int code, String name, int buyPrice, int salePrice, int adultWeight, long youngAt, long adultAt) {
            this.lifespan = 30 * adultAt;
            this.code = code;
            this.name = name;
            this.buyPrice = buyPrice;
            this.salePrice = salePrice;
            this.adultWeight = adultWeight;
            this.youngAt = youngAt;
            this.adultAt = adultAt;
        }

        public int zone() {
            return code / 10000;
        }
    }

    /** One animal of a ranch. */
    public static final class Animal {
        public final String key;
        public final Species species;
        /** 0 female ("Cái" on the info sheet), 1 male ("Đực"), -1 not known yet (an egg). */
        public byte sex;
        public long bornAt;
        /** grams */
        public int weight;
        public long fedAt;
        /** 0 .. 1000 ("Sức khỏe"). */
        public int health = 1000;
        public String nickname = "";

        Animal(String key, Species species, byte sex, long bornAt, int weight) {
            this.key = key;
            this.species = species;
            this.sex = sex;
            this.bornAt = bornAt;
            this.weight = weight;
            this.fedAt = bornAt;
        }

        /** 0 egg / newborn, 1 young, 2 adult. */
        public byte stage(long now) {
            long age = now - bornAt;
            return (byte) (age >= species.adultAt ? 2 : age >= species.youngAt ? 1 : 0);
        }

        /** 0 (fed) .. 1000 (starving). */
        public int hunger(long now) {
            return (int) Math.min(1000L, Math.max(0L, (now - fedAt) / HUNGER_MS));
        }

        /** What the client may offer (AnimalData.flags); never all four, the menu has four places. */
        public int flags(long now) {
            int f = SELL | (health < 1000 ? TONIC : TEASE);
            if (species.zone() == 1 && stage(now) > 0) {
                f |= FEED;
            }
            return f;
        }

        /** The sale price in gold: poultry is priced per gram, the others per kilogram. */
        public int value() {
            return species.zone() == 1 ? species.salePrice * weight : species.salePrice * (weight / 1000);
        }

        String state(long now) {
            int h = hunger(now);
            return h >= 700 ? "Đói" : h >= 300 ? "Hơi đói" : "No";
        }
    }

    /** A player's ranch: the room of 108/9/2 is the owner's id. */
    public static final class Ranch {
        public final int ownerId;
        public final List<Animal> animals = new ArrayList<Animal>();
        public boolean penClosed;
        /** Numbers the animals' names (their keys) in this ranch. */
        int nextNumber = 1;
        /** When the trough was last filled (0 = never). */
        public long troughFilledAt;

        Ranch(int ownerId) {
            this.ownerId = ownerId;
        }

        public Animal animal(String key) {
            for (Animal a : animals) {
                if (a.key.equals(key)) {
                    return a;
                }
            }
            return null;
        }
    }

    private final GameServerStub server;
    final Map<Integer, Species> species = new LinkedHashMap<Integer, Species>();
    final Map<Integer, Ranch> ranches = new LinkedHashMap<Integer, Ranch>();

    private LivestockStand(GameServerStub server) {
        this.server = server;
        long min = 60000L;
        // the client shows poultry weights in g and prices per g, the others per kg
        species(10001, "Gà", 200, 1, 2500, 2 * min, 10 * min);
        species(20001, "Heo", 800, 40, 90000, 5 * min, 30 * min);
        species(30001, "Bò", 2000, 60, 300000, 10 * min, 60 * min);
    }

    static void register(GameServerStub server) {
        LivestockStand stand = of(server);
        server.on(108, 4, 1, stand::catalogue);
        server.on(108, 4, 3, stand::ranchAnimals);
        server.on(108, 4, 8, stand::updates);
        server.on(108, 4, 4, stand::feed);
        server.on(108, 4, 5, stand::tonic);
        server.on(108, 4, 15, stand::tease);
        server.on(108, 4, 6, stand::sell);
        server.on(108, 9, 8, stand::pen);
    }

    // ---- in-process API (tests): lock the server, as its handlers do ----

    /** The stand of a running stand-in. */
    public static LivestockStand of(GameServerStub server) {
        return server.part(LivestockStand.class, LivestockStand::new);
    }

    /** The player's ranch, stocked with the starter animals on first use. */
    public Ranch ranch(int ownerId) {
        synchronized (server) {
            Ranch r = ranches.get(ownerId);
            if (r == null) {
                r = new Ranch(ownerId);
                ranches.put(ownerId, r);
                long now = System.currentTimeMillis();
                Species chicken = species.get(10001), pig = species.get(20001), cow = species.get(30001);
                add(r, chicken, (byte) 0, now - chicken.adultAt, 2000);
                add(r, chicken, (byte) 1, now - chicken.adultAt, 2200);
                add(r, chicken, (byte) 0, now - chicken.youngAt, 600);
                add(r, chicken, (byte) 0, now, 60);
                add(r, pig, (byte) 1, now - pig.youngAt, 30000).health = 600;
                add(r, cow, (byte) 0, now - cow.adultAt, 280000);
            }
            return r;
        }
    }

    /** Adds an animal of that species to the ranch (also for the shop's 4/2). */
    public Animal add(Ranch r, Species s, byte sex, long bornAt, int weight) {
        synchronized (server) {
            Animal a = new Animal(s.name + " " + r.nextNumber++, s, sex, bornAt, weight);
            r.animals.add(a);
            return a;
        }
    }

    /**
     * Shows a new animal (the shop's 4/2 answer): 4/2 [I owner, I code, I stage, U state, U key,
     * I sex, I price, U nickname, L born, L life left, L 0, L 0, I weight, I health, I hunger, I 0],
     * then its 4/8 update, which carries the menu flags 4/2 has no room for.
     */
    public void sendBought(GameServerStub.Session s, Ranch ranch, Animal a) {
        synchronized (server) {
            long now = System.currentTimeMillis();
            s.send(new GameServerStub.Out(108).b(4).b(2).i(ranch.ownerId).i(a.species.code).i(a.stage(now))
                    .u(a.state(now)).u(a.key).i(a.sex).i(a.species.salePrice).u(a.nickname).l(a.bornAt)
                    .l(lifeLeft(a, now)).l(0).l(0).i(a.weight).i(a.health).i(a.hunger(now)).i(0));
            sendUpdates(s, java.util.Collections.singletonList(a), "");
        }
    }

    private void species(int code, String name, int buyPrice, int salePrice, int adultWeight, long youngAt, long adultAt) {
        species.put(code, new Species(code, name, buyPrice, salePrice, adultWeight, youngAt, adultAt));
    }

    // ---- requests ----

    /**
     * 108/4/1: the catalogue, rows {I code, U name, I sex (-1 either), I price, I gold price (0: none),
     * L lifespan (s), L time to adulthood (s), L 0, U sale price, U image key}.
     */
    private void catalogue(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        GameServerStub.Out r = new GameServerStub.Out(108).b(4).b(1);
        for (Species sp : species.values()) {
            r.i(sp.code).u(sp.name).i(-1).i(sp.buyPrice).i(0).l(sp.lifespan / 1000L).l(sp.adultAt / 1000L).l(0)
                    .u("Bán: " + sp.salePrice + (sp.zone() == 1 ? "/g" : "/kg")).u("animal" + sp.code);
        }
        s.send(r);
    }

    /**
     * 108/4/3 [I room]: every animal of the ranch (room = owner id). The three ints after the times
     * are weight, health and hunger: the info sheet shows them as "Trọng lượng", "Sức khỏe" and
     * "Đói bụng" (AnimalData weight, happiness, health).
     */
    private void ranchAnimals(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Ranch ranch = ranch(in.readInt());
        long now = System.currentTimeMillis();
        GameServerStub.Out r = new GameServerStub.Out(108).b(4).b(3).i(ranch.animals.size());
        for (Animal a : ranch.animals) {
            r.i(ranch.ownerId).i(a.species.code).i(a.stage(now)).u(a.state(now)).u(a.key).u(a.species.name)
                    .i(a.sex).i(a.species.salePrice).u(a.nickname).l(a.bornAt).l(lifeLeft(a, now)).l(0).l(0)
                    .i(a.weight).i(a.health).i(a.hunger(now)).i(0).b(a.flags(now));
        }
        s.send(r);
    }

    /** 108/4/8 [I room]: the current state of every animal (stage, weight, hunger, health). */
    private void updates(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Ranch ranch = ranch(in.readInt());
        sendUpdates(s, ranch.animals, "");
    }

    private void sendUpdates(GameServerStub.Session s, List<Animal> animals, String speech) {
        long now = System.currentTimeMillis();
        GameServerStub.Out r = new GameServerStub.Out(108).b(4).b(8).i(animals.size());
        for (Animal a : animals) {
            r.u(a.key).i(a.stage(now)).l(a.bornAt).l(lifeLeft(a, now)).l(0).l(0)
                    .i(a.weight).i(a.health).i(a.hunger(now)).u(a.species.name).u(speech).b(a.flags(now));
        }
        s.send(r);
    }

    /** "Tuổi thọ": the seconds the animal has left to live. */
    private static long lifeLeft(Animal a, long now) {
        return Math.max(0L, a.bornAt + a.species.lifespan - now) / 1000L;
    }

    /**
     * 108/4/4 [I room, I 0|1]: 0 scatters grain for the poultry, 1 fills the trough of the others;
     * the animals fed lose their hunger and gain weight. Answered by 4/4 [I room, I what] (the
     * client walks the animals to the food) and their updates.
     */
    private void feed(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int room = in.readInt();
        int what = in.readInt();
        Ranch ranch = ranch(s.player.id);
        long now = System.currentTimeMillis();
        List<Animal> fed = new ArrayList<Animal>();
        for (Animal a : ranch.animals) {
            if ((a.species.zone() == 1) == (what == 0) && a.stage(now) > 0) {
                a.weight = Math.min(a.species.adultWeight, a.weight + a.species.adultWeight / 20);
                a.fedAt = now;
                fed.add(a);
            }
        }
        if (what != 0) {
            ranch.troughFilledAt = now;
        }
        s.send(new GameServerStub.Out(108).b(4).b(4).i(room).i(what));
        if (!fed.isEmpty()) {
            sendUpdates(s, fed, "");
        }
    }

    /** 108/4/5 [I code, U key]: a tonic heals the animal; 4/5 [I room, U key] shows the effect. */
    private void tonic(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        in.readInt();
        Ranch ranch = ranch(s.player.id);
        Animal a = ranch.animal(in.readUTF());
        if (a == null) {
            return;
        }
        a.health = 1000;
        s.send(new GameServerStub.Out(108).b(4).b(5).i(ranch.ownerId).u(a.key));
        sendUpdates(s, java.util.Collections.singletonList(a), "");
    }

    /** 108/4/15 [I code, U key]: teasing costs the animal health; it complains (4/9 command 1). */
    private void tease(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        in.readInt();
        Ranch ranch = ranch(s.player.id);
        Animal a = ranch.animal(in.readUTF());
        if (a == null) {
            return;
        }
        a.health = Math.max(0, a.health - 100);
        s.send(new GameServerStub.Out(108).b(4).b(9).i(1).u(a.key).i(1).u(a.key + " bực mình!"));
        sendUpdates(s, java.util.Collections.singletonList(a), "");
    }

    /** 108/4/6 [U key]: sells the animal for its value; 4/6 [I room, U key] removes it, 1/88 follows. */
    private void sell(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Ranch ranch = ranch(s.player.id);
        Animal a = ranch.animal(in.readUTF());
        if (a == null) {
            return;
        }
        ranch.animals.remove(a);
        s.player.gold += a.value();
        s.send(new GameServerStub.Out(108).b(4).b(6).i(ranch.ownerId).u(a.key));
        server.sendStats(s);
    }

    /** 108/9/8 [B 1 closed | 0 open]: the pen of the own ranch; no answer. */
    private void pen(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        ranch(s.player.id).penClosed = in.readByte() != 0;
    }
}
