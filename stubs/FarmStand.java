/*
 * FarmStand: part of the stand-in game server (see GameServerStub), for issue 14: the crop farm.
 * It answers from the farms' plots (GameServerStub.Plot) and the request's fields:
 * - 108/1/96 [I ownerId]: the farm, each plot as the VIEWER sees it (rank/bonus/extra = the weeds,
 *   pests and thefts of that viewer on it), after each crop's growth-stage pictures (1/90 area 27
 *   type 1); no such player → 1/97 [Z false, U text].
 * - 108/1/94: the price and the level the next plot needs; 108/1/93: buys it (→ 1/93 [L plotId]
 *   and 1/88), or refuses (→ 1/93 [L 0]: too little money, too low a level, the farm is full).
 * - 108/2/kind [repeat {L plotId [, I itemId for 84/85]}]: on the own farm 84 fertilise, 85 plant,
 *   88 harvest, 89 clear pests, 91 clear weeds, 93 dig, 94 water; on a friend's farm 87 steal,
 *   89/91 clear what others put there, 90 release pests, 92 plant weeds, 94 water. Each plot is
 *   answered with 2/80 (its new state, or the same state with the reason as its message), then 1/88.
 * - 108/1/90 [B 27, B 2, I imageId]: a farm image (seeds in the seed bar) → 1/90 [B 27, B 2, I id,
 *   I len, PNG], the stand-in's blank placeholder.
 * A harvest leaves the soil dry (sent as mode 0 / flag 1): it takes water before the next seed.
 * Each plot-action request is logged as "kind×plots by name" (actions(server)): the client sends
 * them in batches (PacketSender.sendPlotActions), one request per batch.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class FarmStand {
    /** The client draws 4 × 4 plots. */
    static final int MAX_PLOTS = 16;
    /** Growth per minute sent as the plot's cooldown while a crop grows ("s.trưởng: 60 đ/phút"). */
    static final int GROWTH_RATE = 60;

    /** Per stand-in: the plot-action requests received, "85×2 by name", oldest first. */
    private static final Map<GameServerStub, List<String>> ACTIONS = new IdentityHashMap<GameServerStub, List<String>>();

    private FarmStand() {
    }

    /** A copy of the plot-action requests the stand-in received. */
    static List<String> actions(GameServerStub server) {
        synchronized (server) {
            List<String> log = ACTIONS.get(server);
            return log == null ? Collections.<String>emptyList() : new ArrayList<String>(log);
        }
    }

    static void register(GameServerStub server) {
        server.on(108, 1, 96, (s, sub, in) -> farm(server, s, in));
        server.on(108, 1, 94, (s, sub, in) -> plotPrice(s));
        server.on(108, 1, 93, (s, sub, in) -> buyPlot(server, s));
        server.on(108, 1, 90, (s, sub, in) -> image(s, in));
        int[] kinds = {84, 85, 87, 88, 89, 90, 91, 92, 93, 94};
        for (int kind : kinds) {
            server.on(108, 2, kind, (s, sub, in) -> act(server, s, sub, in));
        }
    }

    // ---- the farm ----

    private static void farm(GameServerStub server, GameServerStub.Session s, DataInputStream in) throws IOException {
        GameServerStub.Player owner = server.playersById.get(in.readInt());
        if (owner == null) {
            s.send(new GameServerStub.Out(108).b(1).b(97).z(false).u("Không tìm thấy nông trại này."));
            return;
        }
        stagePictures(server, s);
        long now = System.currentTimeMillis();
        GameServerStub.Out r = new GameServerStub.Out(108).b(1).b(96).i(owner.id).u(owner.name)
                .i(owner.level).u(owner.imageKey).b(owner.farm.plots.size());
        for (GameServerStub.Plot plot : owner.farm.plots) {
            fields(r, plot, s.player.id, now);
        }
        s.send(r);
    }

    /** 1/90 [B 27, B 1, I cropId, B stage 1..5, I len, PNG]: each crop's growth-stage pictures (placeholders). */
    private static void stagePictures(GameServerStub server, GameServerStub.Session s) {
        byte[] png = GameServerStub.placeholderPng();
        for (GameServerStub.Seed seed : server.seeds.values()) {
            for (int stage = 1; stage <= 5 && seed.growSeconds > 0; stage++) {
                s.send(new GameServerStub.Out(108).b(1).b(90).b(GameServerStub.FARM_AREA).b(1).i(seed.id).b(stage)
                        .i(png.length).bytes(png));
            }
        }
    }

    /** A plot as 1/96 and 2/80 carry it, in the order the client reads it, seen by viewerId. */
    private static void fields(GameServerStub.Out r, GameServerStub.Plot p, int viewerId, long now) {
        int rate = p.cropId > 0 && !p.ripe(now) ? GROWTH_RATE : 0;
        r.b(p.index).l(p.version).i(0).l(p.id).i(p.cropId).u(p.cropName)
                .b(p.active).b(p.stage).b(p.score).i(p.count).i(rate)
                .b(times(p.weedsBy, viewerId)).b(times(p.pestsBy, viewerId)).i(times(p.stolenBy, viewerId))
                .i(p.elapsed(now)).i(p.duration).b(0).b(p.dry ? 1 : 0);
    }

    private static int times(Map<Integer, Integer> by, int id) {
        Integer n = by.get(id);
        return n == null ? 0 : n;
    }

    private static void image(GameServerStub.Session s, DataInputStream in) throws IOException {
        byte area = in.readByte();
        byte kind = in.readByte();
        int id = in.readInt();
        byte[] png = GameServerStub.placeholderPng();
        s.send(new GameServerStub.Out(108).b(1).b(90).b(area).b(kind).i(id).i(png.length).bytes(png));
    }

    // ---- buying a plot ----

    static int price(int plots) {
        return 500 * (plots - 5);
    }

    static int level(int plots) {
        return plots - 5;
    }

    private static void plotPrice(GameServerStub.Session s) {
        int n = s.player.farm.plots.size();
        s.send(new GameServerStub.Out(108).b(1).b(94).i(price(n)).i(level(n)));
    }

    private static void buyPlot(GameServerStub server, GameServerStub.Session s) {
        GameServerStub.Player p = s.player;
        int n = p.farm.plots.size();
        if (n >= MAX_PLOTS || p.gold < price(n) || p.level < level(n)) {
            s.send(new GameServerStub.Out(108).b(1).b(93).l(0L));
            return;
        }
        p.gold -= price(n);
        GameServerStub.Plot plot = new GameServerStub.Plot(n, server.nextPlotId++);
        p.farm.plots.add(plot);
        s.send(new GameServerStub.Out(108).b(1).b(93).l(plot.id));
        server.sendStats(s);
    }

    // ---- plot actions ----

    private static void act(GameServerStub server, GameServerStub.Session s, int kind, DataInputStream in)
            throws IOException {
        GameServerStub.Player actor = s.player;
        long now = System.currentTimeMillis();
        int plots = in.available() / (kind == 84 || kind == 85 ? 12 : 8);
        List<String> log = ACTIONS.get(server);
        if (log == null) {
            ACTIONS.put(server, log = new ArrayList<String>());
        }
        log.add(kind + "×" + plots + " by " + actor.name);
        while (in.available() >= 8) {
            long plotId = in.readLong();
            int item = kind == 84 || kind == 85 ? in.readInt() : -1;
            GameServerStub.Player owner = ownerOf(server, plotId);
            if (owner == null) {
                System.err.println("[stand-in] 108/2/" + kind + " on an unknown plot " + plotId + " from " + actor.name);
                continue;
            }
            GameServerStub.Plot plot = owner.farm.plot(plotId);
            String message;
            if (owner == actor) {
                message = ownAction(server, actor, plot, kind, item, now);
            } else if (!owner.friends.contains(actor.id)) {
                message = "Bạn chưa kết bạn với chủ nông trại này";
            } else {
                message = friendAction(server, actor, plot, kind, now);
            }
            System.err.println("[stand-in] 108/2/" + kind + " by " + actor.name + " on plot " + plotId + " of "
                    + owner.name + ": crop " + (plot.cropId == 0 ? "none" : plot.cropName) + " " + message);
            GameServerStub.Out r = new GameServerStub.Out(108).b(2).b(80);
            fields(r, plot, actor.id, now);
            s.send(r.u(message));
        }
        server.sendStats(s);
    }

    private static GameServerStub.Player ownerOf(GameServerStub server, long plotId) {
        for (GameServerStub.Player p : server.playersById.values()) {
            if (p.farm.plot(plotId) != null) {
                return p;
            }
        }
        return null;
    }

    /** The action on the actor's own plot; returns the message for 2/80 ("" = done quietly). */
    private static String ownAction(GameServerStub server, GameServerStub.Player p, GameServerStub.Plot plot,
            int kind, int item, long now) {
        GameServerStub.Seed seed = server.seeds.get(kind == 84 || kind == 85 ? item : plot.cropId);
        switch (kind) {
            case 85:
                if (plot.cropId != 0) {
                    return "Mảnh đất này đã có cây";
                }
                if (plot.dry) {
                    return "Đất khô, hãy tưới nước trước khi gieo hạt";
                }
                if (seed == null || (seed.kind != 1 && seed.kind != 2) || p.amount(seed.id) <= 0) {
                    return "Không còn hạt giống này";
                }
                p.inventory.put(seed.id, p.amount(seed.id) - 1);
                plot.cropId = seed.id;
                plot.cropName = seed.name;
                plot.plantedAt = now;
                plot.duration = seed.growSeconds;
                break;
            case 84:
                if (plot.cropId <= 0 || plot.ripe(now)) {
                    return "Không có cây đang lớn để bón phân";
                }
                if (plot.score != 0) {
                    return "Cây đã được bón phân";
                }
                if (seed == null || seed.kind != 3 || p.amount(seed.id) <= 0) {
                    return "Không còn phân bón này";
                }
                p.inventory.put(seed.id, p.amount(seed.id) - 1);
                plot.score = 1;
                plot.plantedAt -= plot.duration * 250L; // a quarter of the growth at once
                break;
            case 88: {
                if (seed == null || !plot.ripe(now)) {
                    return "Cây chưa đến giai đoạn thu hoạch";
                }
                int amount = Math.max(1, seed.yield - plot.count - plot.active - plot.stage);
                Integer had = p.storage.get(seed.id);
                p.storage.put(seed.id, (had == null ? 0 : had) + amount);
                p.gold += seed.salePrice;
                p.addExp(seed.exp);
                plot.clear();
                plot.dry = true;
                return "+" + amount + " " + seed.name;
            }
            case 93:
                if (plot.cropId == 0) {
                    return "Ô đất này đang trống";
                }
                plot.clear();
                return "";
            case 89:
            case 91:
            case 94:
                return care(p, plot, kind);
            default:
                return "Không làm được việc này trên nông trại của mình";
        }
        plot.version++;
        p.addExp(1);
        return "";
    }

    /** The action of a visitor on a friend's plot. */
    private static String friendAction(GameServerStub server, GameServerStub.Player v, GameServerStub.Plot plot,
            int kind, long now) {
        int tier = plot.duration > 0 ? plot.elapsed(now) * 5 / plot.duration : 0;
        switch (kind) {
            case 87: {
                GameServerStub.Seed seed = server.seeds.get(plot.cropId);
                if (seed == null || !plot.ripe(now)) {
                    return "Cây chưa đến giai đoạn thu hoạch";
                }
                if (times(plot.stolenBy, v.id) > 0) {
                    return "Bạn không thể trộm 2 lần trên cùng một cây";
                }
                if (plot.count >= seed.yield - 1) {
                    return "Cây này đã bị trộm hết";
                }
                plot.count++;
                plot.stolenBy.put(v.id, 1);
                Integer had = v.storage.get(seed.id);
                v.storage.put(seed.id, (had == null ? 0 : had) + 1);
                plot.version++;
                v.addExp(1);
                return "+1 " + seed.name;
            }
            case 92:
                if (plot.cropId <= 0 || tier < 3 || plot.ripe(now)) {
                    return "Bạn không thể thả cỏ vào cây ở giai đoạn này";
                }
                if (times(plot.weedsBy, v.id) >= 3) {
                    return "Bạn đã thả cỏ 3 lần ở giai đoạn này rồi";
                }
                if (plot.active >= 3) {
                    return "Ô đất này đã đầy cỏ";
                }
                plot.active++;
                plot.weedsBy.put(v.id, times(plot.weedsBy, v.id) + 1);
                break;
            case 90:
                if (plot.cropId <= 0 || plot.ripe(now)) {
                    return "Bạn không thể thả sâu vào cây ở giai đoạn này";
                }
                if (times(plot.pestsBy, v.id) >= 3) {
                    return "Bạn đã thả sâu 3 lần ở giai đoạn này rồi";
                }
                if (plot.stage >= 3) {
                    return "Cây này đã đầy sâu";
                }
                plot.stage++;
                plot.pestsBy.put(v.id, times(plot.pestsBy, v.id) + 1);
                break;
            case 89:
            case 91:
            case 94:
                if (kind != 94 && times(kind == 91 ? plot.weedsBy : plot.pestsBy, v.id) > 0) {
                    return "Bạn không thể diệt sâu/cỏ bạn đã thả";
                }
                return care(v, plot, kind);
            default:
                return "Không làm được việc này trên nông trại của bạn bè";
        }
        plot.version++;
        v.addExp(1);
        return "";
    }

    /** Clearing weeds (91) or pests (89), watering (94): the owner or a friend. */
    private static String care(GameServerStub.Player p, GameServerStub.Plot plot, int kind) {
        if (kind == 91) {
            if (plot.active == 0) {
                return "Ô đất này không có cỏ";
            }
            plot.active = 0;
            plot.weedsBy.clear();
        } else if (kind == 89) {
            if (plot.stage == 0) {
                return "Cây này không có sâu";
            }
            plot.stage = 0;
            plot.pestsBy.clear();
        } else {
            if (!plot.dry) {
                return "Đất còn đủ nước";
            }
            plot.dry = false;
        }
        plot.version++;
        p.addExp(1);
        return "";
    }
}
