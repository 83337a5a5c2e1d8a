/*
 * ShopStand: part of the stand-in game server (stubs/, see GameServerStub), not of the client.
 * It keeps the shop's catalogue with its prices, each player's crop storage (Player.storage),
 * goods of the livestock (the product store) and what each player offers at a market stall, and
 * answers the shop, warehouse and stall requests from that state and the player's money:
 *   3/121-123 [B offset, B count] the crop shop's tabs (seeds, flowers, fertiliser, from the
 *   stand-in's seed catalogue) · 3/94 [I id, I qty, B currency] buy seeds · 8/1 [B category] an
 *   item shop (4 market, 5 riverside, 6 arena) · 8/2 [I id, B currency] buy an item (it goes to
 *   the wardrobe that WorldStand keeps) · 4/2 [I species, B currency] buy an animal (added to the
 *   ranch LivestockStand keeps) · 18/120 the crop storage · 18/93 [I id, I qty] sell · 18/92 sell
 *   all · 4/11 the product store · 4/12 [I id, I qty | -1] sell products · 4/14 [I id, I qty]
 *   pack products into boxes, bottles or crates · 8/9 [U text] discard a held item by its key,
 *   otherwise name one's stall · market (zone -5): 9/23 the three seats · 9/24 [I room, I id,
 *   I seat] rent a seat · 9/25 [I room, I seat] a seat's stall · 9/26 [I n, n×{U key, I price}]
 *   put goods on the own stall · 9/27 [I seat, U key] buy from a stall.
 * Currency 0 is thóc (Player.gold), 1 is gold (Player.coins); nothing here is paid with money,
 * and a purchase the player cannot afford is refused with the reason.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopStand {
    /** Seats of the market's stalls, thóc a seat costs to rent. */
    static final int SEATS = 3, RENT = 50;
    /** Product menu bits (GameItem.status of 4/11): 1 sell, 2 sell all, 4 bottle, 8 crate, 16 box. */
    static final int SELL = 1, SELL_ALL = 2, BOTTLE = 4, CRATE = 8, BOX = 16;


    /** An item of the item shops (8/1): it goes to the wardrobe when bought. */
    static final class Goods {
        final int id, category, type, sex, price, goldPrice, level, days, power;
        final String key, name, note;

        Goods(int id, int category, String key, String name, int type, int sex, int price, int goldPrice,
                int level, int days, int power, String note) {
            this.id = id;
            this.category = category;
            this.key = key;
            this.name = name;
            this.type = type;
            this.sex = sex;
            this.price = price;
            this.goldPrice = goldPrice;
            this.level = level;
            this.days = days;
            this.power = power;
            this.note = note;
        }
    }

    /** Goods of the livestock in a player's product store (4/11). */
    public static final class Product {
        public final int id, price, status;
        public final String name, note;
        public int count;
        /** The product packing turns this one into (0 = none). */
        final int packedId;

        Product(int id, String name, String note, int price, int status, int count, int packedId) {
            this.id = id;
            this.name = name;
            this.note = note;
            this.price = price;
            this.status = status;
            this.count = count;
            this.packedId = packedId;
        }
    }

    /** One seat of a market room: who rents it, the stall's name and its goods (key -> price). */
    public static final class Stall {
        public int occupantId;
        public String name = "";
        public final Map<String, Integer> onSale = new LinkedHashMap<String, Integer>();
    }

    private final GameServerStub server;
    final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
    final Map<Integer, Map<Integer, Product>> products = new LinkedHashMap<Integer, Map<Integer, Product>>();
    /** Market room -> its seats. */
    final Map<Integer, Stall[]> markets = new LinkedHashMap<Integer, Stall[]>();
    /** Each player's stall name (8/9), shown when they rent a seat. */
    final Map<Integer, String> stallNames = new LinkedHashMap<Integer, String>();

    private ShopStand(GameServerStub server) {
        this.server = server;
        // id, category, key, name, type, sex (-1 either), thóc, gold, level, days, power, note
        goods(401, 4, "binhtuoi", "Bình tưới", 20, -1, 40, 0, 1, 30, 0, "Tưới cây nhanh hơn");
        goods(402, 4, "phaohoa", "Pháo hoa", 20, -1, 120, 2, 1, 0, 0, "Bắn pháo hoa ở chợ");
        goods(403, 4, "aosomi", "Áo sơ mi", 2, 1, 300, 0, 2, 30, 0, "Áo của nam");
        goods(501, 5, "cancau", "Cần câu", 5, -1, 80, 0, 1, 30, 0, "Câu cá ở bờ sông");
        goods(502, 5, "moicau", "Mồi câu", 21, -1, 5, 0, 1, 0, 0, "Mồi cho cần câu");
        goods(601, 6, "binhmau", "Bình máu", 1, -1, 60, 0, 1, 0, 100, "Hồi 100 máu");
        goods(602, 6, "binhmana", "Bình mana", 1, -1, 60, 0, 1, 0, 50, "Hồi 50 mana");
    }

    static void register(GameServerStub server) {
        ShopStand stand = of(server);
        server.on(108, 3, 121, stand::cropShop);
        server.on(108, 3, 122, stand::cropShop);
        server.on(108, 3, 123, stand::cropShop);
        server.on(108, 3, 94, stand::buySeeds);
        server.on(108, 8, 1, stand::itemShop);
        server.on(108, 8, 2, stand::buyGoods);
        server.on(108, 4, 2, stand::buyAnimal);
        server.on(108, 18, 120, stand::storage);
        server.on(108, 18, 93, stand::sell);
        server.on(108, 18, 92, stand::sellAll);
        server.on(108, 4, 11, stand::productStore);
        server.on(108, 4, 12, stand::sellProducts);
        server.on(108, 4, 14, stand::pack);
        server.on(108, 8, 9, stand::discardOrName);
        server.on(108, 9, 23, stand::seats);
        server.on(108, 9, 24, stand::rent);
        server.on(108, 9, 25, stand::stall);
        server.on(108, 9, 26, stand::putOnSale);
        server.on(108, 9, 27, stand::buyFromStall);
        WorldStand.of(server).listen(new WorldStand.RoomListener() {
            public void entered(GameServerStub.Session s, int room) {
            }

            public void left(GameServerStub.Session s, int room) {
                stand.vacate(s.player.id, room);
            }
        });
    }

    // ---- in-process API (tests): lock the server, as its handlers do ----

    /** The stand of a running stand-in. */
    public static ShopStand of(GameServerStub server) {
        return server.part(ShopStand.class, ShopStand::new);
    }

    /** The player's product store, stocked with a few goods of the livestock on first use. */
    public Map<Integer, Product> products(int playerId) {
        synchronized (server) {
            Map<Integer, Product> store = products.get(playerId);
            if (store == null) {
                store = new LinkedHashMap<Integer, Product>();
                products.put(playerId, store);
                product(store, new Product(701, "Trứng gà", "Trứng của gà mái", 3, SELL | SELL_ALL | BOX, 12, 711));
                product(store, new Product(702, "Sữa bò", "Sữa tươi", 8, SELL | SELL_ALL | BOTTLE | CRATE, 6, 712));
                product(store, new Product(711, "Hộp trứng", "Trứng đã đóng hộp", 5, SELL | SELL_ALL, 0, 0));
                product(store, new Product(712, "Chai sữa", "Sữa đã đóng chai", 12, SELL | SELL_ALL, 0, 0));
            }
            return store;
        }
    }

    /** The seats of a market room (made on first use). */
    public Stall[] seats(int room) {
        synchronized (server) {
            Stall[] seats = markets.get(room);
            if (seats == null) {
                seats = new Stall[SEATS];
                for (int i = 0; i < SEATS; i++) {
                    seats[i] = new Stall();
                }
                markets.put(room, seats);
            }
            return seats;
        }
    }

    // ---- the crop shop: 3/121-123, 3/94 ----

    /** 3/121 seeds, 3/122 flowers, 3/123 fertiliser: the seed catalogue's rows of that kind. */
    private void cropShop(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int kind = sub - 120;
        List<GameServerStub.Seed> rows = new ArrayList<GameServerStub.Seed>();
        for (GameServerStub.Seed seed : server.seeds.values()) {
            if (seed.kind == kind) {
                rows.add(seed);
            }
        }
        GameServerStub.Out r = new GameServerStub.Out(108).b(3).b(sub).i(rows.size());
        for (GameServerStub.Seed seed : rows) {
            // I id, U name, I thóc, I gold (0 = not sold for gold), B level, I sale price, B harvests
            r.i(seed.id).u(seed.name).i(seed.price).i(0).b(1).i(seed.salePrice).b(1);
            if (kind == 3) {
                r.u("Bón cho cây mau lớn");
            } else {
                // I base price, B regrows, I yield, I growth s, I regrowth s
                r.i(seed.salePrice).b(0).i(seed.yield).i(seed.growSeconds).i(0);
            }
        }
        s.send(r);
    }

    /** 3/94: buys qty of a seed; 3/94 [Z true, I id, U name, I kind, I qty] or [Z false, U why]. */
    private void buySeeds(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        GameServerStub.Seed seed = server.seeds.get(in.readInt());
        int qty = in.readInt();
        byte currency = in.readByte();
        GameServerStub.Player p = s.player;
        String refused = seed == null || qty <= 0 ? "Không có mặt hàng này."
                : currency != 0 ? "Mặt hàng này không bán bằng gold."
                : p.gold < (long) seed.price * qty ? "Bạn không đủ thóc để mua." : null;
        if (refused != null) {
            s.send(new GameServerStub.Out(108).b(3).b(94).z(false).u(refused));
            return;
        }
        p.gold -= (long) seed.price * qty;
        p.inventory.put(seed.id, p.amount(seed.id) + qty);
        s.send(new GameServerStub.Out(108).b(3).b(94).z(true).i(seed.id).u(seed.name).i(seed.kind).i(qty));
        server.sendStats(s);
    }

    // ---- the item shops: 8/1, 8/2; an animal: 4/2 ----

    /** 8/1 [B category]: [B category, *{item}] (the client opens the shop of that category). */
    private void itemShop(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        byte category = in.readByte();
        GameServerStub.Out r = new GameServerStub.Out(108).b(8).b(1).b(category);
        for (Goods g : goods.values()) {
            if (g.category == category) {
                // I id, U name, B type, B sex, I cost, I quantity, I days ("Hạn sử dụng"), I gold, I thóc,
                // I seconds, I hp given (type 1) or level ("Cấp"), U note, U image url, U image name
                r.i(g.id).u(g.name).b(g.type).b(g.sex).i(g.price).i(1).i(g.days).i(g.goldPrice).i(g.price)
                        .i(g.days * 86400).i(g.type == 1 ? g.power : g.level).u(g.note).u(g.key + ".png")
                        .u(g.key + ".png");
            }
        }
        s.send(r);
    }

    /** 8/2: buys one item into the wardrobe; the new balance (1/88) and a line of text answer it. */
    private void buyGoods(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Goods g = goods.get(in.readInt());
        byte currency = in.readByte();
        GameServerStub.Player p = s.player;
        int cost = g == null ? 0 : currency == 0 ? g.price : g.goldPrice;
        String refused = g == null || cost <= 0 ? "Không có mặt hàng này."
                : g.sex >= 0 && g.sex != p.gender ? "Bạn không thể mua đồ của người khác giới."
                : (currency == 0 ? p.gold : p.coins) < cost
                        ? (currency == 0 ? "Bạn không đủ thóc để mua." : "Bạn không đủ gold để mua.") : null;
        if (refused != null) {
            text(s, refused);
            return;
        }
        if (currency == 0) {
            p.gold -= cost;
        } else {
            p.coins -= cost;
        }
        give(p, g.id, g.key, g.name, g.type);
        server.sendStats(s);
        text(s, "Bạn đã mua " + g.name + ".");
    }

    /** 4/2 [I species, B currency]: a young animal of that species for its price; 4/2 [the animal], 1/88. */
    private void buyAnimal(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        LivestockStand ranches = LivestockStand.of(server);
        LivestockStand.Species sp = ranches.species.get(in.readInt());
        byte currency = in.readByte();
        GameServerStub.Player p = s.player;
        if (sp == null || currency != 0) {
            text(s, sp == null ? "Không có con giống này." : "Con giống chỉ bán bằng thóc.");
            return;
        }
        if (p.gold < sp.buyPrice) {
            text(s, "Bạn không đủ thóc để mua.");
            return;
        }
        p.gold -= sp.buyPrice;
        LivestockStand.Ranch ranch = ranches.ranch(p.id);
        long now = System.currentTimeMillis();
        ranches.sendBought(s, ranch, ranches.add(ranch, sp, (byte) (ranch.animals.size() % 2), now,
                sp.adultWeight / 50));
        server.sendStats(s);
    }

    // ---- the crop storage: 18/120, 18/93, 18/92 ----

    /** 18/120: [I n, n×{I crop id, U name, I sale price, I amount}] of the harvested crops held. */
    private void storage(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        List<GameServerStub.Seed> held = new ArrayList<GameServerStub.Seed>();
        for (Map.Entry<Integer, Integer> e : s.player.storage.entrySet()) {
            if (e.getValue() > 0 && server.seeds.containsKey(e.getKey())) {
                held.add(server.seeds.get(e.getKey()));
            }
        }
        GameServerStub.Out r = new GameServerStub.Out(108).b(18).b(120).i(held.size());
        for (GameServerStub.Seed seed : held) {
            r.i(seed.id).u(seed.name).i(seed.salePrice).i(s.player.storage.get(seed.id));
        }
        s.send(r);
    }

    /** 18/93 [I crop, I qty]: sells; 18/93 [I thóc earned (0 = refused), I crop, I qty sold], 1/88. */
    private void sell(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int crop = in.readInt();
        int qty = in.readInt();
        Map<Integer, Integer> storage = s.player.storage;
        Integer held = storage.get(crop);
        GameServerStub.Seed seed = server.seeds.get(crop);
        if (seed == null || held == null || qty <= 0 || qty > held) {
            s.send(new GameServerStub.Out(108).b(18).b(93).i(0).i(crop).i(0));
            return;
        }
        storage.put(crop, held - qty);
        int earned = qty * seed.salePrice;
        s.player.gold += earned;
        s.send(new GameServerStub.Out(108).b(18).b(93).i(earned).i(crop).i(qty));
        server.sendStats(s);
    }

    /** 18/92: sells the whole storage; 18/92 [I thóc earned] (0 = nothing sold), 1/88. */
    private void sellAll(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int earned = 0;
        for (Map.Entry<Integer, Integer> e : s.player.storage.entrySet()) {
            GameServerStub.Seed seed = server.seeds.get(e.getKey());
            if (seed != null && e.getValue() > 0) {
                earned += e.getValue() * seed.salePrice;
                e.setValue(0);
            }
        }
        s.player.gold += earned;
        s.send(new GameServerStub.Out(108).b(18).b(92).i(earned));
        if (earned > 0) {
            server.sendStats(s);
        }
    }

    // ---- the product store: 4/11, 4/12, 4/14 ----

    /** 4/11: [I n, n×{I id, U name, U note, U image, I count, I price, B menu bits}] of the goods held. */
    private void productStore(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        List<Product> held = new ArrayList<Product>();
        for (Product pr : products(s.player.id).values()) {
            if (pr.count > 0) {
                held.add(pr);
            }
        }
        GameServerStub.Out r = new GameServerStub.Out(108).b(4).b(11).i(held.size());
        for (Product pr : held) {
            r.i(pr.id).u(pr.name).u(pr.note).u("product" + pr.id + ".png").i(pr.count).i(pr.price).b(pr.status);
        }
        s.send(r);
    }

    /** 4/12 [I id, I qty, -1 = all]: sells for thóc; 4/12 [I id, I count left], 1/88 when sold. */
    private void sellProducts(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Product pr = products(s.player.id).get(in.readInt());
        int qty = in.readInt();
        if (pr == null) {
            return;
        }
        if (qty == -1) {
            qty = pr.count;
        }
        if (qty > 0 && qty <= pr.count && (pr.status & SELL) != 0) {
            pr.count -= qty;
            s.player.gold += qty * pr.price;
            s.send(new GameServerStub.Out(108).b(4).b(12).i(pr.id).i(pr.count));
            server.sendStats(s);
        } else {
            s.send(new GameServerStub.Out(108).b(4).b(12).i(pr.id).i(pr.count));
        }
    }

    /** 4/14 [I id, I qty]: packs qty units into the packed product; 4/14 [I id, I count left]. */
    private void pack(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Map<Integer, Product> store = products(s.player.id);
        Product pr = store.get(in.readInt());
        int qty = in.readInt();
        if (pr == null) {
            return;
        }
        Product packed = store.get(pr.packedId);
        if (packed != null && qty > 0 && qty <= pr.count) {
            pr.count -= qty;
            packed.count += qty;
        }
        s.send(new GameServerStub.Out(108).b(4).b(14).i(pr.id).i(pr.count));
    }

    // ---- 8/9: discard an item, or name the own stall ----

    /** 8/9 [U text]: a held item's key drops that item; any other text names the stall (8/9 [U name]). */
    private void discardOrName(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        String text = in.readUTF();
        if (WorldStand.of(server).removeWear(s.player, text)) {
            for (Stall[] seats : markets.values()) {
                for (Stall st : seats) {
                    if (st.occupantId == s.player.id) {
                        st.onSale.remove(text);
                    }
                }
            }
            return;
        }
        stallNames.put(s.player.id, text);
        for (Stall[] seats : markets.values()) {
            for (Stall st : seats) {
                if (st.occupantId == s.player.id) {
                    st.name = text;
                }
            }
        }
        s.send(new GameServerStub.Out(108).b(8).b(9).u(text));
    }

    // ---- the market stalls: 9/23-9/27 ----

    /** 9/23: [I room, I n, n×{I seat, I occupant (0 = free), U name}] of the asker's room. */
    private void seats(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        Integer room = WorldStand.of(server).roomOf(s);
        if (room != null) {
            s.send(seatList(room));
        }
    }

    private GameServerStub.Out seatList(int room) {
        Stall[] seats = seats(room);
        GameServerStub.Out r = new GameServerStub.Out(108).b(9).b(23).i(room).i(seats.length);
        for (int i = 0; i < seats.length; i++) {
            GameServerStub.Player p = server.playerById(seats[i].occupantId);
            r.i(i).i(p == null ? 0 : p.id).u(p == null ? "" : seats[i].name.length() > 0 ? seats[i].name : p.name);
        }
        return r;
    }

    /** 9/24 [I room, I id, I seat]: rents a free seat for RENT thóc; 9/24 [I room, I id, I seat], others 9/23. */
    private void rent(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int room = in.readInt();
        in.readInt();
        int seat = in.readInt();
        GameServerStub.Player p = s.player;
        Integer here = WorldStand.of(server).roomOf(s);
        Stall[] seats = here == null || here != room || room / 10000 != -5 ? null : seats(room);
        String refused = seats == null || seat < 0 || seat >= seats.length ? "Bạn không ở chợ."
                : seats[seat].occupantId != 0 ? "Sạp này đã có người thuê."
                : seatOf(p.id, room) >= 0 ? "Bạn đã thuê một sạp rồi."
                : p.gold < RENT ? "Bạn không đủ thóc để thuê sạp." : null;
        if (refused != null) {
            text(s, refused);
            return;
        }
        p.gold -= RENT;
        Stall st = seats[seat];
        st.occupantId = p.id;
        st.name = stallNames.containsKey(p.id) ? stallNames.get(p.id) : "";
        st.onSale.clear();
        s.send(new GameServerStub.Out(108).b(9).b(24).i(room).i(p.id).i(seat));
        server.sendStats(s);
        WorldStand.of(server).send(room, seatList(room), s);
    }

    /**
     * 9/25 [I room, I seat]: the stall of that seat; [I owner, U name, *{item}]. The owner sees every
     * item of the wardrobe (those on sale marked, with their price), the others only what is on sale.
     */
    private void stall(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int room = in.readInt();
        int seat = in.readInt();
        Stall[] seats = seats(room);
        if (seat < 0 || seat >= seats.length || seats[seat].occupantId == 0) {
            text(s, "Sạp này còn trống.");
            return;
        }
        Stall st = seats[seat];
        GameServerStub.Player owner = server.playerById(st.occupantId);
        boolean own = owner.id == s.player.id;
        GameServerStub.Out r = new GameServerStub.Out(108).b(9).b(25).i(owner.id).u(owner.name);
        for (WorldStand.Wear w : WorldStand.of(server).wardrobeOf(owner)) {
            Integer price = st.onSale.get(w.key);
            if (own || price != null) {
                // I id, U key, U name, B type, Z on sale, B sex, I buy, I sell, I level, I price,
                // I seconds, I power, U note, U image url, U image name
                r.i(w.id).u(w.key).u(w.name).b(w.type).z(price != null).b(-1).i(0).i(0).i(1)
                        .i(price == null ? 0 : price).i(0).i(0).u("Số lượng: " + w.amount)
                        .u(w.key + ".png").u(w.key + ".png");
            }
        }
        s.send(r);
    }

    /** 9/26 [I n, n×{U key, I price}]: the own stall offers these items (held ones) at those prices. */
    private void putOnSale(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int n = in.readInt();
        Map<String, Integer> offer = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < n; i++) {
            String key = in.readUTF();
            int price = in.readInt();
            if (wear(s.player, key) != null && price > 0) {
                offer.put(key, price);
            }
        }
        Integer room = WorldStand.of(server).roomOf(s);
        int seat = room == null ? -1 : seatOf(s.player.id, room);
        if (seat < 0) {
            text(s, "Bạn chưa thuê sạp.");
            return;
        }
        Stall st = seats(room)[seat];
        st.onSale.clear();
        st.onSale.putAll(offer);
        text(s, "Sạp của bạn bày bán " + offer.size() + " món hàng.");
    }

    /**
     * 9/27 [I seat, U key]: buys the item from that seat's stall in the buyer's room: the price goes
     * to the seller, the item to the buyer's wardrobe; 9/28 [I seller, U key] takes the row off the
     * stall (ConnectRequest.removeEntry), then 1/88 and a line of text.
     */
    private void buyFromStall(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int seat = in.readInt();
        String key = in.readUTF();
        Integer room = WorldStand.of(server).roomOf(s);
        Stall st = room == null || seat < 0 || seat >= SEATS ? null : seats(room)[seat];
        GameServerStub.Player seller = st == null ? null : server.playerById(st.occupantId);
        Integer price = seller == null ? null : st.onSale.get(key);
        WorldStand.Wear w = price == null ? null : wear(seller, key);
        GameServerStub.Player p = s.player;
        String refused = w == null ? "Món hàng này không còn bán." : seller.id == p.id ? "Đây là sạp của bạn."
                : p.gold < price ? "Bạn không đủ thóc để mua." : null;
        if (refused != null) {
            text(s, refused);
            return;
        }
        p.gold -= price;
        seller.gold += price;
        if (--w.amount <= 0) {
            WorldStand.of(server).removeWear(seller, key);
            st.onSale.remove(key);
        }
        give(p, w.id, w.key, w.name, w.type);
        if (!st.onSale.containsKey(key)) {
            s.send(new GameServerStub.Out(108).b(9).b(28).i(seller.id).u(key));
        }
        server.sendStats(s);
        text(s, "Bạn đã mua " + w.name + " giá " + price + " thóc.");
        for (GameServerStub.Session o : WorldStand.of(server).people(room)) {
            if (o.player != null && o.player.id == seller.id) {
                server.sendStats(o);
            }
        }
    }

    /** Frees the seat a player leaves behind. */
    void vacate(int playerId, int room) {
        int seat = seatOf(playerId, room);
        if (seat >= 0) {
            Stall st = seats(room)[seat];
            st.occupantId = 0;
            st.name = "";
            st.onSale.clear();
        }
    }

    // ---- helpers ----

    private int seatOf(int playerId, int room) {
        Stall[] seats = markets.get(room);
        for (int i = 0; seats != null && i < seats.length; i++) {
            if (seats[i].occupantId == playerId) {
                return i;
            }
        }
        return -1;
    }

    private WorldStand.Wear wear(GameServerStub.Player p, String key) {
        for (WorldStand.Wear w : WorldStand.of(server).wardrobeOf(p)) {
            if (w.key.equals(key)) {
                return w;
            }
        }
        return null;
    }

    private void give(GameServerStub.Player p, int id, String key, String name, int type) {
        WorldStand.Wear held = wear(p, key);
        if (held != null) {
            held.amount++;
        } else {
            WorldStand.of(server).wardrobeOf(p).add(new WorldStand.Wear(id, key, name, type, 1));
        }
    }

    /** 15/91 [U text]: a line the client shows in a dialog (the refusals and confirmations). */
    private static void text(GameServerStub.Session s, String line) {
        s.send(new GameServerStub.Out(108).b(15).b(91).u(line));
    }

    private void goods(int id, int category, String key, String name, int type, int sex, int price, int goldPrice,
            int level, int days, int power, String note) {
        goods.put(id, new Goods(id, category, key, name, type, sex, price, goldPrice, level, days, power, note));
    }

    private static void product(Map<Integer, Product> store, Product pr) {
        store.put(pr.id, pr);
    }
}
