/*
 * Receives network lifecycle callbacks and incoming packets as one shared listener, decoding each
 * packet by opcode with fields read in a fixed order. Connection handling shares NetworkManager's
 * static state: redirects set backupHost, backupPort and connecting, and onConnectFailed uses
 * connecting to fall back to the primary host once. A pending NetworkManager.listener is run when
 * a -36 packet reports success. A successful login stores or clears the saved credentials, builds
 * the player entry and opens the first screens, while opcodes not listed go to MessageHandler. Any
 * exception while decoding is printed and the rest of that packet is dropped.
 */
import java.util.Vector;


// Dispatches incoming server packets.
public final class ProtocolFactory implements NetworkListener {
    /**
     * Shows connection errors and receives command 2 from the dialog built for packet 72.
     */
    private EventHandler2 dispatcher = new EventHandler2();
    private static ProtocolFactory instance;

    /** A login's start of the session: the stats, the five mail folders, the saved status and the friend-name cache. */
    static void startSession() {
        ServerMessages.requestPlayerStats();
        ServerMessages.requestMessages((byte) 4, 0, 11);
        ServerMessages.requestMessages((byte) 1, 0, 11);
        ServerMessages.requestMessages((byte) 3, 0, 11);
        ServerMessages.requestMessages((byte) 2, 0, 11);
        ServerMessages.requestMessages((byte) 0, 0, 11);
        AppConfig.loadStatus();
        FriendMenu.loadCache(FriendListScreen.friendCache);
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ProtocolFactory getInstance() {
        if (instance == null) {
            instance = new ProtocolFactory();
        }
        return instance;
    }

    public final void onConnected() {
        NetworkManager.sendClientInfo();
        // Clearing this flag also stops packet 64 from rebuilding the login screen's server list.
        LoginScreen.enabled = false;
    }

    public final void onConnectFailed() {
        // When no redirect is in progress, the failure is reported. Otherwise the client falls
        // back to the primary host with connecting cleared, so a second failure reports the error.
        if (!NetworkManager.connecting) {
            this.dispatcher.showConnectionError();
            return;
        }
        // The listener set here is run and cleared when a -36 packet reports result 1.
        NetworkManager.listener = new MenuReloadAction();
        NetworkManager.backupHost = NetworkManager.primaryHost;
        NetworkManager.backupPort = NetworkManager.primaryPort;
        NetworkManager.connecting = false;
        NetworkManager.connect();
    }

    /**
     * Tears down session state (messages, screen, caches, scene references and any boat state) and
     * drops any pending listener.
     */
    public final void onConnectionLost() {
        MessageHandler.getInstance().onConnectionLost();
        MessageScreen.clearMessages();
        new LoginScreen().open(0);
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        GradientRenderer.clearCaches();
        FarmScene.resetRefs();
        if (FarmScreen.onBoat) {
            FarmScreen.resetState();
            FarmScreen.onBoat = false;
        }
        NetworkManager.listener = null;
    }

    public final void handle(Packet packet) {
        try {
            switch (packet.opcode) {
                case 32: {
                    // A redirect carries an unused int, then the host and port.
                    boolean redirect = packet.getInput().readBoolean();
                    if (redirect) {
                        packet.getInput().readInt();
                        String host = packet.getInput().readUTF();
                        int port = packet.getInput().readInt();
                        NetworkManager.listener = new MenuReloadAction();
                        // If the client already points at this host and port, it does not
                        // reconnect, so a redirect to the same server is not repeated.
                        if (host.equals(NetworkManager.backupHost) && port == NetworkManager.backupPort) {
                            return;
                        }
                        NetworkManager.backupHost = host;
                        NetworkManager.backupPort = port;
                        // connecting is set so that a failure here falls back to the primary host
                        // in onConnectFailed.
                        NetworkManager.connecting = true;
                        Network.connection.close();
                        NetworkManager.connect();
                    }
                    return;
                }

                case 33: {
                    boolean accepted = packet.getInput().readBoolean();
                    if (accepted) {
                        NetworkManager.connecting = true;
                    } else {
                        // A refusal carries another host and port. The client shows the prompt,
                        // reconnects and logs in again with the stored name and password,
                        // remembering the login when a saved password exists.
                        NetworkManager.backupHost = packet.getInput().readUTF();
                        NetworkManager.backupPort = packet.getInput().readInt();
                        String message = Message.getMessage(352);
                        AlertDialog.showPrompt(message, false);
                        NetworkManager.connect();
                        LoginScreen.login(LoginScreen.userName, LoginScreen.password,
                                SpeechBubble2.readPlainText("pass") != null);
                    }
                    break;
                }

                case 72: {
                    // The first byte is the kind. A value of -1 means a second byte holds the kind
                    // and no text follows, which leaves s null.
                    byte b = packet.getInput().readByte();
                    String s;
                    if (b == -1) {
                        b = packet.getInput().readByte();
                        s = null;
                    } else {
                        s = packet.getInput().readUTF();
                    }
                    switch (b) {
                        case 1:
                            try {
                                Display.currentScreen.dismissSheet();
                                // When s is null, StringBuffer appends the text "null" to the
                                // body.
                                Display.app.midlet.platformRequest(new StringBuffer().append("sms:?body=").append(s)
                                        .toString());
                            } catch (Exception e) {
                                // fall back to showing the text when the platform cannot open the SMS editor
                                SmsComposeForm textBox = new SmsComposeForm(Message.getMessage(222), s, DeviceInfo.handler,
                                        javax.microedition.lcdui.Display.getDisplay(Display.app.midlet));
                                Display.nativeScreenShown = true;
                                javax.microedition.lcdui.Display.getDisplay(Display.app.midlet).setCurrent(textBox);
                            }
                            break;
                        case 2:
                        case 9:
                            DeviceInfo.callSupport(s);
                            break;
                        case 3:
                        case 10:
                            AlertDialog.showDialog(Message.getMessage(30), null,
                                    new Command2(2, Message.getMessage(337), s, this.dispatcher), null, true);
                            break;
                        default:
                            break;
                    }
                    break;
                }

                case 73: {
                    byte b = packet.getInput().readByte();
                    String s1 = packet.getInput().readUTF();
                    String s2 = packet.getInput().readUTF();
                    // Passes the kind byte and two strings in the order they are read.
                    DeviceInfo.handler.sendPasswordSms(b, s1, s2);
                    break;
                }

                case 3: {
                    // These defaults are replaced below by the packet's own host and port, and
                    // they remain if reading fails before that point.
                    FriendRegistry.HOST = NetworkManager.backupHost;
                    FriendRegistry.PORT = 19129;
                    try {
                        // Credentials are saved or deleted according to the remember flag. Store
                        // errors are ignored so the login goes on.
                        if (DeviceInfo.rememberLogin) {
                            SpeechBubble2.writeText("nick", LoginScreen.userName);
                            SpeechBubble2.writeText("pass", LoginScreen.password);
                        } else {
                            SpeechBubble2.deleteStore("nick");
                            SpeechBubble2.deleteStore("pass");
                        }
                    } catch (Exception ignored) {
                    }
                    NetworkManager.requestServerList();
                    try {
                        AppConfig.player = new FriendEntry();
                        // Field order: id, a skipped string, name, whether the player exists,
                        // gender, then the friend host and port.
                        AppConfig.player.id = packet.getInput().readInt();
                        packet.getInput().readUTF();
                        AppConfig.player.name = packet.getInput().readUTF();
                        boolean playerExists = packet.getInput().readBoolean();
                        AppConfig.player.gender = packet.getInput().readByte();
                        FriendRegistry.HOST = packet.getInput().readUTF();
                        FriendRegistry.PORT = packet.getInput().readInt();
                        FriendRegistry.connect();
                        FarmScene.reset();
                        new AreaSelectScreen().open(0);
                        // A new account opens the creation screen, and an existing one starts the
                        // session.
                        if (!playerExists) {
                            new NewPlayerScreen().open(true);
                        } else {
                            startSession();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;
                }

                case 44: {
                    AlertDialog.closeDialog();
                    Vector<ProviderEntry> vector = new Vector<>();
                    // Entries repeat until the input is empty. Kinds 2 and 4 carry an extra
                    // priority byte before the three strings.
                    while (packet.getInput().available() > 0) {
                        byte b1 = packet.getInput().readByte();
                        ProviderEntry providerEntry = new ProviderEntry(b1);
                        if (b1 == 2 || b1 == 4) {
                            providerEntry.priority = packet.getInput().readByte();
                        }
                        providerEntry.title = packet.getInput().readUTF();
                        providerEntry.providerId = packet.getInput().readUTF();
                        providerEntry.providerName = packet.getInput().readUTF();
                        vector.addElement(providerEntry);
                    }
                    // The pending flag is cleared before the list screen slides in.
                    Packet.pending = false;
                    ProviderListScreen listScreen = new ProviderListScreen();
                    listScreen.setEntries(vector);
                    listScreen.slide(1, true);
                    break;
                }

                case 4: {
                    String message = packet.getInput().readUTF();
                    AlertDialog.showAlert(message, true);
                    break;
                }

                case 35: {
                    String s4 = packet.getInput().readUTF();
                    boolean flag1 = packet.getInput().readBoolean();
                    String s7 = packet.getInput().readUTF();
                    String s10 = packet.getInput().readUTF();
                    DeviceInfo.handler.showRegistration(s4, flag1, s7, s10);
                    break;
                }

                case 74: {
                    String s5 = packet.getInput().readUTF();
                    String s8 = packet.getInput().readUTF();
                    String s11 = packet.getInput().readUTF();
                    NetworkManager.sendSms(s5, new StringBuffer().append("sms://").append(s8).toString(), new StringActionHandler(this, s11), new NoOpAction(this));
                    break;
                }

                case -36: {
                    byte result = packet.getInput().readByte();
                    // Result 1 runs the pending listener once and clears it, and any other result
                    // shows the connection error.
                    if (result == 1) {
                        if (NetworkManager.listener != null) {
                            NetworkManager.listener.handleEvent(null);
                            NetworkManager.listener = null;
                        }
                    } else {
                        this.dispatcher.showConnectionError();
                    }
                    break;
                }

                case 64: {
                    AlertDialog.closeDialog();
                    int count = packet.getInput().readInt();
                    Vector<LocalizedStrings> servers = new Vector<>();
                    for (int i = 0; i < count; i++) {
                        // Java evaluates arguments left to right, so each server reads as two
                        // trimmed strings followed by three ints.
                        servers.addElement(new LocalizedStrings(packet.getInput().readUTF().trim(), packet.getInput().readUTF().trim(),
                                packet.getInput().readInt(), packet.getInput().readInt(), packet.getInput().readInt()));
                    }
                    NetworkManager.serverList = servers;
                    LoginScreen.saveServerList();
                    // The list is rebuilt only on an enabled login screen, and onConnected clears
                    // that flag.
                    if ((Display.currentScreen instanceof LoginScreen) && LoginScreen.enabled) {
                        ((LoginScreen) Display.currentScreen).buildServerList();
                    }
                    break;
                }

                case 71: {
                    Display.currentScreen.dismissSheet();
                    // A byte is read and ignored before the text.
                    packet.getInput().readByte();
                    String text = packet.getInput().readUTF();
                    AlertDialog.showText(text, false);
                    break;
                }

                case 10: {
                    String message = packet.getInput().readUTF();
                    Display.currentScreen.clearSheets();
                    AlertDialog.showAlert(message, true);
                    // The flags go on whichever sheet is active after showAlert.
                    UiScreen.activeSheet.closeOnTouch = true;
                    UiScreen.activeSheet.dismissed = true;
                    break;
                }

                default:
                    // Opcodes not listed above go to MessageHandler.
                    MessageHandler.getInstance().handle(packet);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("");
        }
    }
}
