/*
 * Keeps the game server endpoint and the one shared Network.connection, and writes the client's
 * outgoing request packets. The static block lets app properties replace the default host, port
 * and server list address when the class loads. connect tears down any old connection and wires a
 * fresh SocketClient to the protocol listener, receiver and sender. The send methods build a
 * Packet with a request code and push it through Network.connection, so they need connect to have
 * run. loadServerList turns fetched text into server entries.
 */
import java.util.Vector;

public final class NetworkManager {
  public static boolean connecting;
  public static EventHandler listener;
  /**
   * Default endpoint; the static block may replace both hosts and ports.
   */
  public static int primaryPort = 19123;
  public static String primaryHost = "203.0.113.10";
  public static String backupHost = "203.0.113.10";
  public static int backupPort = 19123;
  private static byte connectionState = 0;
  public static int clientVersion = 0;
  public static String serverListUrl = "http://config.example/serverlist.txt";
  public static String legalUrl = "http://portal.example/index.php/staticpage/legal";
  public static Vector serverList = new Vector();

  // JAD keys ServerHost, ServerPort and ServerListUrl point the addresses above elsewhere.
  static {
    // Skipped when no app is running; a non-numeric ServerPort makes parseInt throw during class
    // loading, and a ServerHost value also becomes FriendRegistry.HOST.
    if (Display.app != null) {
      String host = Display.app.midlet.getAppProperty("ServerHost");
      String port = Display.app.midlet.getAppProperty("ServerPort");
      String url = Display.app.midlet.getAppProperty("ServerListUrl");
      if (host != null) primaryHost = backupHost = FriendRegistry.HOST = host.trim();
      if (port != null) primaryPort = backupPort = Integer.parseInt(port.trim());
      if (url != null) serverListUrl = url.trim();
    }
  }

  /**
   * True only for a live connection to backupHost and backupPort; a connection to any other
   * endpoint counts as not connected.
   */
  public static boolean isConnected() {
    return ((Network.connection != null) && Network.connection.connected
        && backupHost.equals(Network.connection.host)
        && backupPort == Network.connection.port);
  }

  public static void connect() {
    // Closing first keeps one connection at a time.
    disconnect();
    Network.connection = new SocketClient();
    Network.connection.listener = ProtocolFactory.getInstance();
    Network.connection.setReceiver(new PingHandler(Network.connection));
    Network.connection.setSender(new MessageSender2(Network.connection));
    Network.connection.connect(backupHost, backupPort);
  }

  public static void disconnect() {
    if (Network.connection != null) {
      Network.connection.close();
      // Cleared after close so the dropped client no longer points at the protocol handler.
      Network.connection.listener = null;
      Network.connection = null;
    }
  }

  public static void sendClientInfo() {
    // Code -36 carries a 0 byte, clientVersion, the device model, four system properties joined by
    // ';', screen width and height, the fixed fields 'vi', ' ' and '0', and the RefCode app
    // property.
    Packet packet = new Packet(-36, true);
    packet.writeByte(0);
    packet.writeShort(clientVersion);
    packet.writeUTF(DeviceInfo.getModel());
    packet.writeUTF(new StringBuffer()
        .append(System.getProperty("microedition.platform")).append(";")
        .append(System.getProperty("microedition.configuration"))
        .append(";")
        .append(System.getProperty("microedition.profiles"))
        .append(";")
        .append(System.getProperty("microedition.hostname"))
        .toString());
    packet.writeShort(Display.width);
    packet.writeShort(Display.height);
    packet.writeUTF("vi");
    packet.writeUTF(" ");
    packet.writeUTF("0");
    packet.writeUTF(Display.app.midlet
        .getAppProperty("RefCode"));
    Network.connection.send(packet);
  }

  /** Code 1: logs in. */
  public static void sendLogin(String user, String pass, String info) {
    // Code 1 carries user, password, info and RefCode, then four device identifier strings; the
    // packet is closed once sent.
    Packet packet = new Packet(1, true);
    packet.writeUTF(user);
    packet.writeUTF(pass);
    packet.writeUTF(info);
    packet.writeUTF(Display.app.midlet
        .getAppProperty("RefCode"));
    String imei = DeviceInfo.getImei();
    String imsi = DeviceInfo.getImsi();
    String operator = DeviceInfo.getCarrier();
    String hardware = DeviceInfo.getPlatform();
    packet.writeUTF(imei);
    packet.writeUTF(imsi);
    packet.writeUTF(operator);
    packet.writeUTF(hardware);
    Network.connection.send(packet);
    packet.close();
  }

  /** Code 35: registers a new account. */
  public static void sendRegister(String user, String pass) {
    Packet packet = new Packet(35, true);
    packet.writeUTF(user);
    packet.writeUTF(pass);
    Network.connection.send(packet);
    packet.close();
  }

  /** Sends a text message in the background. */
  public static void sendSms(String text, String address,
      EventHandler onSuccess, EventHandler onError) {
    // Runs on its own thread, so the caller returns at once and the handlers are called from that
    // thread.
    new Thread(new HttpRequest(address, text, onSuccess, onError)).start();
  }

  public static void sendStringPair(String str1, String str2) {
    Packet packet = new Packet(57);
    packet.writeUTF(str1);
    packet.writeUTF(str2);
    Network.connection.send(packet);
  }

  public static void sendOnlineStatus(int status) {
    Packet packet = new Packet(73);
    packet.writeByte(status);
    Network.connection.send(packet);
  }

  public static void sendCode(int code) {
    Packet packet = new Packet(72);
    packet.writeByte(code);
    Network.connection.send(packet);
  }

  public static void sendLogout() {
    Packet packet = new Packet(33);
    packet.writeUTF(null);
    Network.connection.send(packet);
    packet.close();
  }

  public static void logoutIfConnected() {
    // Does nothing unless connected to the configured endpoint; otherwise it drops the connection,
    // opens the login screen, and clears the gradient caches and the listener.
    if (isConnected()) {
      disconnect();
      (new LoginScreen()).open(0);
      GradientRenderer.clearCaches();
      listener = null;
    }
  }

  /** Code 64: asks for the server list. */
  public static void requestServerList() {
    Packet packet = new Packet(64);
    Network.connection.send(packet);
    packet.close();
  }

  public static void startFetch(EventHandler onSuccess, EventHandler onError) {
    new Thread(new FetchTask(onSuccess, onError)).start();
  }

  /**
   * Expects 'name|host:port' entries separated by ';': 'A|h:1;B|h:2' gives two, a lone entry gives
   * one, and an empty string gives none. The list is cleared first, so entries never build up
   * across calls.
   */
  public static void loadServerList(String data) {
    serverList.removeAllElements();
    String url;
    if ((data.indexOf(";") == -1) && (data.length() > 0)) {
      url = data;
      serverList.addElement(parseServerEntry(url));
    } else {
      while (data.indexOf(";") != -1) {
        url = data.substring(0, data.indexOf(";"));
        serverList.addElement(parseServerEntry(url));
        data = data.substring(data.indexOf(";") + 1);
        // Adds the last entry when it has no trailing ';'; with 'A|h:1;' the remainder is empty,
        // so only one entry is added.
        if ((data.indexOf(";") == -1) && (data.length() > 0)) {
          serverList.addElement(parseServerEntry(data));
        }
      }
    }
  }

  /**
   * Splits at the first '|' and then the first ':', and trims the rest as the port. A missing
   * separator makes substring throw, and a non-numeric port makes parseInt throw.
   */
  private static LocalizedStrings parseServerEntry(String entry) {
    LocalizedStrings server = null;
    String name = entry.substring(0, entry.indexOf("|"));
    entry = entry.substring(entry.indexOf("|") + 1);
    String host = entry.substring(0, entry.indexOf(":"));
    entry = entry.substring(entry.indexOf(":") + 1);
    int port = Integer.parseInt(entry.trim());
    server = new LocalizedStrings(name, host, port, 0, 0);
    return server;
  }
}
