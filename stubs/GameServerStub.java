/*
 * GameServerStub: a stand-in for goFarm's online game server, for running and testing the client
 * on this machine. It is not the real server and not part of the client: it speaks the client's
 * protocol on 127.0.0.1, keeps every account, profile, farm, inventory, friendship, mail and chat
 * line in memory, and answers each request from that state and the request's fields.
 *
 * One port serves everything: a connection that starts with 0x09 is a client socket (the 9-byte
 * handshake, then frames `int size, byte type, body`, type 1 decrypted with Clock(seed)); the
 * game socket and the resource socket of FriendRegistry are told apart only by what they ask. A
 * connection that starts with "GET " is HTTP (the server list of the ServerListUrl setting).
 * Frames back are plain (type 0), body = opcode + payload as Packet.toBytes gives.
 *
 * Requests are dispatched on their opcode, and for the 108/122 envelopes on (group, sub-code):
 * see the on(...) table in the constructor; later packets add a line there and a method. A request
 * with no handler is logged to stderr and left unanswered. Payment paths answer unpaid.
 *
 * Run: java -cp target/classes:target/test-classes GameServerStub [port]   (default 19123)
 * Tests: GameServerStub s = GameServerStub.start(0); s.port(); s.player("name"); s.stop();
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class GameServerStub {
    public static final int DEFAULT_PORT = 19123;
    /** The name the server list (64 and HTTP) gives this server. */
    public static final String SERVER_NAME = "Máy chủ thử";
    /** Number of plots of a new farm (the client's GameState starts with 6). */
    static final int START_PLOTS = 6;
    /** A fictional SMS number for the payment paths: nothing is ever paid or granted here. */
    static final String SMS_NUMBER = "0000";
    /** A fictional support line (72 code 2): the client dials it with platformRequest("tel:..."). */
    static final String SUPPORT_NUMBER = "0000";
    static final int FARM_AREA = 27;

    /** Handles one request: the session, the envelope's sub-code (-1 without envelope) and the rest. */
    interface Handler {
        void handle(Session s, int sub, DataInputStream in) throws IOException;
    }

    // ---- state (guarded by this) ----
    final Map<String, Player> accounts = new LinkedHashMap<String, Player>();
    final Map<Integer, Player> playersById = new HashMap<Integer, Player>();
    final Map<Integer, Seed> seeds = new LinkedHashMap<Integer, Seed>();
    final List<ChatLine> chatLog = new ArrayList<ChatLine>();
    final List<Session> sessions = new ArrayList<Session>();
    int nextPlayerId = 1001;
    long nextPlotId = 500001L;
    int nextMailId = 1;

    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
    /** The stand-in's parts (WorldStand, ShopStand, ...), one of each class. */
    private final Map<Class<?>, Object> parts = new HashMap<Class<?>, Object>();
    private final java.util.Set<Integer> openBeforeLogin = new java.util.HashSet<Integer>();
    private final ServerSocket server;
    private volatile boolean running = true;
    private static byte[] placeholderPng;

    private GameServerStub(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // connection, account, server list (ProtocolFactory's codes)
        on(-36, this::clientInfo);
        on(35, this::register);
        on(1, this::login);
        on(64, this::serverList);
        // payment paths: they run to where they ask to pay and end unpaid
        on(44, this::topUpMethods);
        on(72, this::smsRequest);
        on(73, this::forgotPassword);
        // resource socket (MessageDispatcher.sendRequest)
        on(110, this::resource);
        // 108 group 1: profile and farm
        on(108, 1, 88, this::ownStats);
        on(108, 1, 91, this::openArea);
        on(108, 1, 89, this::farmTheme);
        // 108/1/96, 1/93, 1/94 and group 2 (plot actions): FarmStand
        // 108 group 5: mail; 6: friends; 9: chat; 15: seed bar
        on(108, 5, 1, this::mailFolder);
        on(108, 6, 1, this::friendList);
        on(108, 9, 30, this::chat);
        on(108, 15, 120, this::seedList);

        // the catalogue: id, name, kind (1 seed, 2 flower, 3 fertiliser), growth s, price, sale price, exp, yield
        seed(1, "Cà rốt", 1, 120, 10, 3, 2, 5);
        seed(2, "Bắp cải", 1, 300, 20, 6, 4, 5);
        seed(3, "Cà chua", 1, 600, 30, 9, 6, 6);
        seed(4, "Hoa hồng", 2, 900, 50, 15, 10, 4);
        seed(5, "Phân bón", 3, 0, 15, 0, 0, 0);
        // a neighbour that exists from the start, so a new player has a friend and a farm to visit
        Player neighbour = createPlayer("hangxom", "hangxom");
        neighbour.hasCharacter = true;
        neighbour.level = 3;
        long now = System.currentTimeMillis();
        plantAt(neighbour.farm.plots.get(0), seeds.get(1), now - 120000L);
        plantAt(neighbour.farm.plots.get(1), seeds.get(2), now - 60000L);
        WorldStand.register(this);
        SocialStand.register(this);
        LivestockStand.register(this);
        AccountStand.register(this);
        LoginStand.register(this);
        FarmStand.register(this);
        ShopStand.register(this);
        GamesStand.register(this);
    }

    // ---- in-process API ----

    /** Starts a stand-in on 127.0.0.1 (port 0 = a free port) and returns it once it accepts. */
    public static GameServerStub start(int port) throws IOException {
        final GameServerStub stub = new GameServerStub(port);
        Thread t = new Thread(stub::acceptLoop, "stand-in accept " + stub.port());
        t.setDaemon(true);
        t.start();
        return stub;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Session s : new ArrayList<Session>(sessions)) {
                s.close();
            }
        }
    }

    public synchronized Player player(String name) {
        return accounts.get(name);
    }

    public synchronized Player playerById(int id) {
        return playersById.get(id);
    }

    public synchronized Collection<Player> players() {
        return Collections.unmodifiableCollection(new ArrayList<Player>(accounts.values()));
    }

    public synchronized List<ChatLine> chatLog() {
        return Collections.unmodifiableList(new ArrayList<ChatLine>(chatLog));
    }

    public synchronized Map<Integer, Seed> seeds() {
        return Collections.unmodifiableMap(seeds);
    }

    /** Names of the players with a logged-in session. */
    public synchronized List<String> online() {
        List<String> names = new ArrayList<String>();
        for (Session s : sessions) {
            if (s.player != null) {
                names.add(s.player.name);
            }
        }
        return names;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GameServerStub stub = new GameServerStub(port);
        System.out.println("goFarm stand-in game server on 127.0.0.1:" + stub.port()
                + " (game, resources, http://127.0.0.1:" + stub.port() + "/serverlist.txt)");
        stub.acceptLoop();
    }

    // ---- state model ----

    public static final class Player {
        public final int id;
        public final String name;
        public String password;
        /** false until the first login has been answered (that login opens NewPlayerScreen). */
        public boolean hasCharacter;
        public byte gender;
        public int level = 1;
        public int exp;
        public int stars;
        int starsReported;
        public long gold = 1000;
        public long coins;
        public int energy = 100;
        public int maxEnergy = 100;
        public String imageKey;
        public final Farm farm;
        /** Items to use (seeds, fertiliser): item id -> amount. */
        public final Map<Integer, Integer> inventory = new LinkedHashMap<Integer, Integer>();
        /** Harvested goods: crop id -> amount. */
        public final Map<Integer, Integer> storage = new LinkedHashMap<Integer, Integer>();
        public final List<Integer> friends = new ArrayList<Integer>();
        public final List<Mail> mail = new ArrayList<Mail>();
        /** The setting flags the server keeps (code -> on), answered with 122/1/2. */
        public final Map<Integer, Boolean> settings = new LinkedHashMap<Integer, Boolean>();

        Player(int id, String name, String password, Farm farm) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.farm = farm;
            this.imageKey = "avatar" + id;
        }

        /** Experience towards the next level, in hundredths of a percent (the status bar's rank). */
        public int progress() {
            return exp * 10000 / (level * 100);
        }

        void addExp(int amount) {
            exp += amount;
            while (exp >= level * 100) {
                exp -= level * 100;
                level++;
            }
        }

        int amount(Integer item) {
            Integer n = inventory.get(item);
            return n == null ? 0 : n;
        }
    }

    public static final class Farm {
        public final int ownerId;
        /** Decoration theme sent in 108/1/89; empty = none. */
        public String theme = "";
        public final List<Plot> plots = new ArrayList<Plot>();

        Farm(int ownerId) {
            this.ownerId = ownerId;
        }

        public Plot plot(long id) {
            for (Plot p : plots) {
                if (p.id == id) {
                    return p;
                }
            }
            return null;
        }
    }

    /**
     * One plot, in the client's CardState names (F.md): active = weeds, stage = pests, score =
     * fertilised, count = times stolen from, mode/flag = status (0/1 = dry soil). FarmStand sends
     * them in wire order (108/1/96 and 2/80) with the growth rate (cooldown, 60 while growing) and
     * what the viewer did (rank/bonus/extra = its weedsBy/pestsBy/stolenBy).
     */
    public static final class Plot {
        public final int index;
        public final long id;
        /** Raised on every change; the client applies 2/80 only if it is not older than its own. */
        public long version = 1;
        public int cropId;
        public String cropName = "";
        public long plantedAt;
        public int duration;
        public byte active, stage, score, mode, flag;
        public int count;
        /** The soil needs water before a seed goes in (after a harvest). */
        public boolean dry;
        /** Visitor id -> weeds planted, pests released, times stolen on the crop now growing. */
        public final Map<Integer, Integer> weedsBy = new HashMap<Integer, Integer>(),
                pestsBy = new HashMap<Integer, Integer>(), stolenBy = new HashMap<Integer, Integer>();

        Plot(int index, long id) {
            this.index = index;
            this.id = id;
        }

        /** Seconds grown, capped at the growth time. */
        public int elapsed(long now) {
            if (cropId <= 0 || duration <= 0) {
                return 0;
            }
            return (int) Math.min(duration, Math.max(0L, (now - plantedAt) / 1000L));
        }

        public boolean ripe(long now) {
            return cropId > 0 && elapsed(now) >= duration;
        }

        void clear() {
            cropId = 0;
            cropName = "";
            plantedAt = 0;
            duration = 0;
            active = stage = score = mode = flag = 0;
            count = 0;
            weedsBy.clear();
            pestsBy.clear();
            stolenBy.clear();
            version++;
        }
    }

    public static final class Seed {
        public final int id, kind, growSeconds, price, salePrice, exp, yield;
        public final String name;

        Seed(int id, String name, int kind, int growSeconds, int price, int salePrice, int exp, int yield) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.growSeconds = growSeconds;
            this.price = price;
            this.salePrice = salePrice;
            this.exp = exp;
            this.yield = yield;
        }
    }

    public static final class Mail {
        public final int id;
        public final byte folder;
        public final int fromId;
        public final String fromName, text;
        public final long time;
        public boolean read;

        Mail(int id, byte folder, int fromId, String fromName, String text, long time) {
            this.id = id;
            this.folder = folder;
            this.fromId = fromId;
            this.fromName = fromName;
            this.text = text;
            this.time = time;
        }
    }

    public static final class ChatLine {
        public final long time;
        public final int fromId;
        public final String header, text;

        ChatLine(long time, int fromId, String header, String text) {
            this.time = time;
            this.fromId = fromId;
            this.header = header;
            this.text = text;
        }
    }

    /** One client connection (game or resource socket). */
    public final class Session {
        final Socket socket;
        final Clock clock;
        final DataOutputStream out;
        Player player;
        int area;

        Session(Socket socket, Clock clock) throws IOException {
            this.socket = socket;
            this.clock = clock;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        /** Sends one plain frame; a dead socket is left to its reader thread. */
        void send(Out reply) {
            byte[] body = reply.bytes();
            synchronized (out) {
                try {
                    out.writeInt(body.length + 1);
                    out.writeByte(0);
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A reply under construction: opcode + payload through the project's Packet. */
    static final class Out {
        private final Packet packet;
        private final DataOutputStream o;

        Out(int code) {
            packet = new Packet(code);
            o = packet.getOutput();
        }

        Out b(int v) {
            try { o.writeByte(v); } catch (IOException e) { throw new UncheckedIOException(e); }
            return this;
        }

        Out z(boolean v) {
            try { o.writeBoolean(v); } catch (IOException e) { throw new UncheckedIOException(e); }
            return this;
        }

        Out i(int v) {
            try { o.writeInt(v); } catch (IOException e) { throw new UncheckedIOException(e); }
            return this;
        }

        Out l(long v) {
            try { o.writeLong(v); } catch (IOException e) { throw new UncheckedIOException(e); }
            return this;
        }

        Out u(String v) {
            try { o.writeUTF(v == null ? "" : v); } catch (IOException e) { throw new UncheckedIOException(e); }
            return this;
        }

        Out bytes(byte[] v) {
            try { o.write(v); } catch (IOException e) { throw new UncheckedIOException(e); }
            return this;
        }

        byte[] bytes() {
            return packet.toBytes();
        }
    }

    // ---- transport ----

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "stand-in " + socket.getRemoteSocketAddress());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            int first = in.read();
            if (first == 'G') {
                serveHttp(socket, in);
                return;
            }
            if (first != 9) {
                log("not a client handshake (first byte " + first + "), closing");
                return;
            }
            session = new Session(socket, new Clock(in.readLong()));
            synchronized (this) {
                sessions.add(session);
            }
            while (running) {
                int size = in.readInt();
                if (size <= 0) {
                    continue; // an empty frame: the size alone
                }
                if (size > (1 << 20)) {
                    log("frame of " + size + " bytes, closing");
                    return;
                }
                int type = in.readUnsignedByte();
                byte[] body = new byte[size - 1];
                in.readFully(body);
                if (type == 1 && body.length > 0) {
                    body = session.clock.decrypt(body);
                    if (body == null) {
                        log("undecryptable frame of " + (size - 1) + " bytes, ignored");
                        continue;
                    }
                }
                if (body.length > 0) {
                    dispatch(session, new Packet(body));
                }
            }
        } catch (EOFException | SocketException e) {
            // the client went away
        } catch (IOException e) {
            log("connection error: " + e);
        } finally {
            if (session != null) {
                synchronized (this) {
                    sessions.remove(session);
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void dispatch(Session s, Packet packet) {
        DataInputStream in = packet.getInput();
        int code = packet.opcode;
        String name = Integer.toString(code);
        int sub = -1;
        try {
            int key;
            if (code == 108 || code == 122) {
                int group = in.readByte();
                sub = in.readByte();
                name = code + "/" + group + "/" + sub;
                key = key(code, group, sub);
            } else {
                key = key(code);
            }
            Handler h = handlers.get(key);
            if (h == null) {
                log("unhandled " + name + " (" + in.available() + " more bytes)" + who(s));
                return;
            }
            if ((code == 108 || code == 122) && s.player == null && !openBeforeLogin.contains(key)) {
                log("ignored " + name + " before login");
                return;
            }
            h.handle(s, sub, in);
        } catch (Exception e) {
            log("bad request " + name + who(s) + ": " + e);
        }
    }

    private static int key(int code) {
        return (code & 0xff) << 16 | 0xffff;
    }

    private static int key(int code, int group, int sub) {
        return (code & 0xff) << 16 | (group & 0xff) << 8 | (sub & 0xff);
    }

    void on(int code, Handler h) {
        handlers.put(key(code), h);
    }

    void on(int code, int group, int sub, Handler h) {
        handlers.put(key(code, group, sub), h);
    }

    /** The part of that class, made by make on first use. */
    <T> T part(Class<T> kind, java.util.function.Function<GameServerStub, T> make) {
        synchronized (parts) {
            Object part = parts.get(kind);
            if (part == null) {
                parts.put(kind, part = make.apply(this));
            }
            return kind.cast(part);
        }
    }

    /** Lets a 108/122 request through before login (the login screen sends some). */
    void openBeforeLogin(int code, int group, int sub) {
        openBeforeLogin.add(key(code, group, sub));
    }

    private static String who(Session s) {
        return s.player != null ? " from " + s.player.name : "";
    }

    private static void log(String line) {
        System.err.println("[stand-in] " + line);
    }

    /** The address the client reached this server at (it names it for the resource socket). */
    private static String host(Session s) {
        return s.socket.getLocalAddress().getHostAddress();
    }

    private void serveHttp(Socket socket, InputStream in) throws IOException {
        String request = "G" + readLine(in);
        String line;
        do {
            line = readLine(in);
        } while (line != null && line.length() > 0);
        String[] parts = request.split(" ");
        String path = parts.length > 1 ? parts[1] : "";
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        // under /stream/ the body goes out with no Content-Length, ended by the close alone
        boolean streamed = path.startsWith("/stream/");
        if (streamed) {
            path = path.substring("/stream".length());
        }
        OutputStream out = socket.getOutputStream();
        byte[] body;
        String status;
        if (parts[0].equals("GET") && path.equals("/serverlist.txt")) {
            // name|host:port, as NetworkManager.loadServerList reads it; ASCII, as the client
            // decodes it with the platform's default charset
            String host = socket.getLocalAddress().getHostAddress();
            body = (ascii(SERVER_NAME) + "|" + host + ":" + port()).getBytes(StandardCharsets.US_ASCII);
            status = "200 OK";
        } else {
            body = "not found".getBytes(StandardCharsets.US_ASCII);
            status = "404 Not Found";
        }
        String head = "HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\n"
                + (streamed ? "" : "Content-Length: " + body.length + "\r\n") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static String ascii(String s) {
        return Normalizer.normalize(s.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD)
                .replaceAll("[^\\x20-\\x7e]", "");
    }

    // ---- state helpers ----

    private void seed(int id, String name, int kind, int grow, int price, int sale, int exp, int yield) {
        seeds.put(id, new Seed(id, name, kind, grow, price, sale, exp, yield));
    }

    Player createPlayer(String name, String password) {
        int id = nextPlayerId++;
        Farm farm = new Farm(id);
        for (int i = 0; i < START_PLOTS; i++) {
            farm.plots.add(new Plot(i, nextPlotId++));
        }
        Player p = new Player(id, name, password, farm);
        p.inventory.put(1, 5);
        p.inventory.put(2, 3);
        p.inventory.put(5, 2);
        accounts.put(name, p);
        playersById.put(id, p);
        return p;
    }

    private static void plantAt(Plot plot, Seed seed, long when) {
        plot.cropId = seed.id;
        plot.cropName = seed.name;
        plot.plantedAt = when;
        plot.duration = seed.growSeconds;
        plot.version++;
    }

    private Session sessionOf(Player p) {
        for (Session s : sessions) {
            if (s.player == p) {
                return s;
            }
        }
        return null;
    }

    // ---- connection, account, server list ----

    /** -36: client info (version, model, platform, screen, language, RefCode); answered by the ack. */
    private void clientInfo(Session s, int sub, DataInputStream in) throws IOException {
        s.send(new Out(-36).b(1));
    }

    /** 35 [U user, U pass]: creates the account; the answer is 35 (text, no SMS needed). */
    private void register(Session s, int sub, DataInputStream in) throws IOException {
        String name = in.readUTF().trim();
        String pass = in.readUTF();
        String text;
        if (name.length() == 0 || pass.length() == 0) {
            text = "Tên đăng nhập và mật khẩu không được để trống.";
        } else if (accounts.containsKey(name)) {
            text = "Tên đăng nhập " + name + " đã có người dùng.";
        } else if (AccountStand.smsRegistration(this, s, name)) {
            return; // registration by a paid SMS: the account waits for an SMS that is never paid here
        } else {
            Player p = createPlayer(name, pass);
            Player neighbour = accounts.get("hangxom");
            if (neighbour != null && neighbour != p) {
                p.friends.add(neighbour.id);
                neighbour.friends.add(p.id);
            }
            p.mail.add(new Mail(nextMailId++, (byte) 0, 0, "Hệ thống",
                    "Chào mừng " + name + " đến với nông trại!", System.currentTimeMillis()));
            text = "Đăng ký thành công tài khoản " + name + ". Mời bạn đăng nhập.";
        }
        s.send(new Out(35).u(text).z(false).u("").u(""));
    }

    /** 1 [U user, U pass, U info, U RefCode, U firmware, U os, U carrier, U maker]: 3 or 4. */
    private void login(Session s, int sub, DataInputStream in) throws IOException {
        String name = in.readUTF().trim();
        String pass = in.readUTF();
        Player p = accounts.get(name);
        if (name.length() == 0 || pass.length() == 0) {
            s.send(new Out(4).u("Tên đăng nhập và mật khẩu không được để trống."));
            return;
        }
        if (p == null) {
            s.send(new Out(4).u("Tài khoản " + name + " không tồn tại."));
            return;
        }
        if (!p.password.equals(pass)) {
            s.send(new Out(4).u("Sai mật khẩu."));
            return;
        }
        Session old = sessionOf(p);
        if (old != null && old != s) {
            old.send(new Out(10).u("Tài khoản đã đăng nhập từ nơi khác."));
            old.player = null;
            old.close();
        }
        s.player = p;
        s.send(new Out(3).i(p.id).u("").u(p.name).z(p.hasCharacter).b(p.gender).u(host(s)).i(port()));
        p.hasCharacter = true;
    }

    /** 64: the server list, this server alone. */
    private void serverList(Session s, int sub, DataInputStream in) throws IOException {
        s.send(new Out(64).i(1).u(SERVER_NAME).u(host(s)).i(port()).i(0).i(0));
    }

    // ---- payment paths: answered unpaid, nothing is granted ----

    /** 44: the top-up methods; the only one is an SMS to a fictional number that is never paid. */
    private void topUpMethods(Session s, int sub, DataInputStream in) throws IOException {
        s.send(new Out(44).b(0).u("Nạp thóc qua SMS").u("GF NAP ").u(SMS_NUMBER));
    }

    /** 72 [B code]: code 1 (SMS registration) gets the SMS text to send; the account is not changed. */
    private void smsRequest(Session s, int sub, DataInputStream in) throws IOException {
        int code = in.readByte();
        if (code == 2) { // the support number the login screen's "Gọi tổng đài" calls
            s.send(new Out(72).b(2).u(SUPPORT_NUMBER));
            return;
        }
        if (code != 1) {
            log("unhandled 72 code " + code + who(s));
            return;
        }
        s.send(new Out(72).b(1).u("GF DK"));
    }

    /** 73 [B 1]: forgot password: the paid-SMS notice; the password is never reset here. */
    private void forgotPassword(Session s, int sub, DataInputStream in) throws IOException {
        in.readByte();
        s.send(new Out(73).b(1).u("GF MK").u(SMS_NUMBER));
    }

    // ---- resource socket ----

    /** 110 [I id, B 2, U key]: a blank placeholder PNG under the asked key (sub-code 2). */
    private void resource(Session s, int sub, DataInputStream in) throws IOException {
        in.readInt();
        in.readByte();
        String key = in.readUTF();
        byte[] png = placeholderPng();
        s.send(new Out(110).b(2).u(key).i(png.length).bytes(png));
    }

    static synchronized byte[] placeholderPng() {
        if (placeholderPng == null) {
            int w = 24, h = 24;
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                DeflaterOutputStream z = new DeflaterOutputStream(raw);
                for (int y = 0; y < h; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < w; x++) {
                        int c = x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 0xa0 : 0xe0;
                        z.write(c);
                        z.write(c);
                        z.write(c);
                    }
                }
                z.close();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(png);
                d.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
                ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
                DataOutputStream hd = new DataOutputStream(ihdr);
                hd.writeInt(w);
                hd.writeInt(h);
                hd.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB
                chunk(d, "IHDR", ihdr.toByteArray());
                chunk(d, "IDAT", raw.toByteArray());
                chunk(d, "IEND", new byte[0]);
                placeholderPng = png.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return placeholderPng;
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- 108 group 1: profile, farm ----

    /** 108/1/88: own stats. */
    private void ownStats(Session s, int sub, DataInputStream in) throws IOException {
        sendStats(s);
    }

    void sendStats(Session s) {
        Player p = s.player;
        int starDelta = p.stars - p.starsReported;
        p.starsReported = p.stars;
        s.send(new Out(108).b(1).b(88).b(p.gender).i(p.level).i(p.progress()).i(starDelta)
                .l(p.gold).l(p.coins).i(p.maxEnergy).i(p.energy).u(p.name));
    }

    /** 108/1/91 [I area]: enters an area; the answer names it (27/29 make the client ask for its farm). */
    private void openArea(Session s, int sub, DataInputStream in) throws IOException {
        s.area = in.readInt();
        s.send(new Out(108).b(1).b(91).i(s.area));
    }

    /** 108/1/89 [B area, I ownerId]: the farm's decoration theme (empty: none). */
    private void farmTheme(Session s, int sub, DataInputStream in) throws IOException {
        in.readByte();
        int ownerId = in.readInt();
        Player owner = playersById.get(ownerId);
        s.send(new Out(108).b(1).b(89).i(ownerId).u(owner != null ? owner.farm.theme : ""));
    }

    // ---- 108 group 5: mail ----

    /** 108/5/1 [B folder, I offset, I count]: one page of a mail folder. */
    private void mailFolder(Session s, int sub, DataInputStream in) throws IOException {
        byte folder = in.readByte();
        int offset = in.readInt();
        int count = in.readInt();
        List<Mail> inFolder = new ArrayList<Mail>();
        for (Mail m : s.player.mail) {
            if (m.folder == folder) {
                inFolder.add(m);
            }
        }
        List<Mail> page = page(inFolder, offset, count);
        Out r = new Out(108).b(5).b(1).b(folder).i(page.size());
        for (Mail m : page) {
            r.i(m.id).i(m.fromId).u(m.text).u(m.fromName).z(m.read).l(m.time);
        }
        s.send(r);
    }

    private static <T> List<T> page(List<T> all, int offset, int count) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = Math.max(from, Math.min(all.size(), from + Math.max(0, count)));
        return all.subList(from, to);
    }

    // ---- 108 group 6: friends ----

    /** 108/6/1 [I ownerId, I offset, I count]: a page of the owner's friends. */
    private void friendList(Session s, int sub, DataInputStream in) throws IOException {
        Player owner = playersById.get(in.readInt());
        int offset = in.readInt();
        int count = in.readInt();
        List<Integer> ids = owner != null ? owner.friends : Collections.<Integer>emptyList();
        List<Integer> page = page(ids, offset, count);
        Out r = new Out(108).b(6).b(1).i(page.size());
        for (Integer id : page) {
            Player f = playersById.get(id);
            r.i(f.id).u(f.name).u(f.imageKey).z(sessionOf(f) != null);
        }
        s.send(r);
    }

    // ---- 108 group 9: chat ----

    /**
     * 108/9/30 [U header, U text]: a public line goes to every logged-in client, the sender too;
     * "me>name" is a private reply and goes to the sender and that player. The header is rebuilt
     * from the sender's own name.
     */
    private void chat(Session s, int sub, DataInputStream in) throws IOException {
        String header = in.readUTF();
        String text = in.readUTF();
        int arrow = header.indexOf('>');
        String target = arrow >= 0 ? header.substring(arrow + 1) : null;
        String line = target != null ? s.player.name + ">" + target : s.player.name;
        chatLog.add(new ChatLine(System.currentTimeMillis(), s.player.id, line, text));
        for (Session other : new ArrayList<Session>(sessions)) {
            if (other.player != null
                    && (target == null || other == s || other.player.name.equals(target))) {
                other.send(new Out(108).b(9).b(30).i(1).u(line).u(text));
            }
        }
    }

    // ---- 108 group 15: seed bar ----

    /** 108/15/120 [B offset, B count]: the seeds and fertiliser the player holds: id, name, kind, amount. */
    private void seedList(Session s, int sub, DataInputStream in) throws IOException {
        int offset = in.readByte();
        int count = in.readByte() & 0xff;
        List<Seed> held = new ArrayList<Seed>();
        for (Seed seed : seeds.values()) {
            if (s.player.amount(seed.id) > 0) {
                held.add(seed);
            }
        }
        List<Seed> page = page(held, offset, count);
        Out r = new Out(108).b(15).b(120).i(page.size());
        for (Seed seed : page) {
            r.i(seed.id).u(seed.name).b(seed.kind).i(s.player.amount(seed.id));
        }
        s.send(r);
    }
}
