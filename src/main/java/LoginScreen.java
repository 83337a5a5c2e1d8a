import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the login and registration form over the farm background and turns its soft-key commands
 * into network actions. The constructor restores saved credentials and calls layoutScreen, which
 * sizes the centred panel, places the fields and rebuilds every Command2; mode 0 is login and mode
 * 1 is registration. handleEvent dispatches on the command id. Login or register first validates
 * the fields, then buildServerList opens a server picker. Picking a server sets the NetworkManager
 * host and port and connects with a listener chosen by mode. updateFieldPositions shifts the
 * fields sideways and the banner above the screen, and tick eases the banner back down.
 */
public final class LoginScreen extends UiScreen implements EventHandler {

    // --- Branding text ---
    private String versionLabel;
    /**
     * Built from AppConfig.appVersion when the screen is created, so that value must be set first.
     * paintContent draws it at the bottom right and skips both subtitle lines when this is null.
     */
    private String appTag = AppConfig.appVersion + " beta";
    /**
     * paintContent draws these two lines at the bottom left, one glyph height apart.
     */
    private String subtitleLine1 = "M\u1ed9t \u1ee9ng d\u1ee5ng c\u1ee7a";
    private String subtitleLine2 = "MXH Acme.";

    // --- Credentials ---
    public static String userName;
    public static String password;

    // --- UI fields ---
    private TextInput nickField;
    private TextInput passField;
    private TextInput repeatPassField;
    private ListItem rememberBox;
    /**
     * 0 while the login form is shown and 1 during registration; commands 1, 2 and 16 act
     * differently depending on it.
     */
    private byte mode = 0;

    // --- Commands ---
    private Command2 loginCommand;
    private Command2 registerCommand;
    private Command2 aboutCommand;
    private Command2 confirmCommand;
    private Command2 cancelCommand;
    private Command2 backCommand;
    private Command2 infoCommand;
    private Command2 settingsCommand;
    private Command2 forgotCommand;

    // --- Layout cache ---
    private ImageTextItem titleLabel;
    /**
     * Set by layoutScreen. They are still 0 when the constructor first creates the text inputs,
     * and layoutScreen then replaces those bounds.
     */
    private int fieldX;
    private int fieldWidth;

    /**
     * Height of the rounded panel behind the fields; buildServerList also uses it as the server
     * picker's height.
     */
    private int contentHeight;
    /**
     * Current y of the banner. tick moves it toward targetScrollY, which layoutScreen sets.
     */
    private int scrollY;
    private int targetScrollY;

    /**
     * When true, drawPanel fills the panel background, draws its frame and shows the version
     * label.
     */
    private boolean showPanel = true;
    /**
     * The server picker built by buildServerList. handleEvent handles its left command (151) and
     * right command (17).
     */
    private AlertDialog serverListForm;
    private Image basicIcon;
    private Image bannerImage;
    private int margin;
    public static boolean enabled = true;
    public long lastRegisterTime;
    /**
     * Resets the slide-in positions and copies the primary host and port into the backup slots. It
     * starts the ScheduledEvent worker only when it is not already running.
     */
    public final void refreshSheet() {
        super.refreshSheet();
        updateFieldPositions();
        NetworkManager.backupHost = NetworkManager.primaryHost;
        NetworkManager.backupPort = NetworkManager.primaryPort;
        if(!ScheduledEvent.running){
            ScheduledEvent.loadEvents();
            ScheduledEvent.startWorker();
        }
    }

    public LoginScreen() {
        super(true);
        dirty = true;
        font = AppContext.defaultFont;
        name = "LOGIN_SCREEN";
        margin = UiPainter.smallGap;

        // fieldX and fieldWidth are still 0 here; layoutScreen later gives all three inputs their
        // real bounds.
        nickField = new TextInput(fieldX, Display.centerY - UiPainter.rowSpacing - UiPainter.edgeMargin, fieldWidth, UiPainter.rowSpacing);
        passField = new TextInput(fieldX, Display.centerY, fieldWidth, UiPainter.rowSpacing);
        repeatPassField = new TextInput(fieldX, Display.centerY + UiPainter.rowSpacing + UiPainter.edgeMargin, fieldWidth, UiPainter.rowSpacing);
        rememberBox = new ListItem(ListItem.CHECK);
        titleLabel = new ImageTextItem(Message.getMessage(331), AppContext.textFont);
        // The banner must be loaded before layoutScreen, which reads its height.
        bannerImage = ResourceLoader2.loadImageFrom("/banner.dat", 0);
        layoutScreen(0);
        // The saved nickname and password are read back from the records named nick and pass.
        nickField.setText(SpeechBubble2.readText("nick"));
        passField.setText(SpeechBubble2.readText("pass"));
        // The remember box starts checked whenever a nickname was saved.
        this.rememberBox.toggled = nickField.getText().length() > 0;

        FarmScene.loadStage((byte)1, true);
        FarmScene.setScroll(Display.centerX - 160, Display.centerY - 160);
        FriendMenu.restartHandler = new RestartAction();
        nickField.setFocused(true);

    }

    /**
     * Computes the panel size and field positions for mode 0 (login) or mode 1 (register). It then
     * creates every command and a new root container, so each call replaces the Command2 objects
     * made by the previous call.
     */
    private void layoutScreen(int layoutMode) {

        String text = Display.width > 240 ? Message.getMessage(331) : Message.getMessage(330) + " " + Message.getMessage(362);

        ImageTextItem label = new ImageTextItem("000000");
        int panelWidth;
        // Panel width is the title text plus the six-digit padding plus two edge margins, capped
        // at screen width minus two margins. For example, with width 240 and margin 4, a 150 px
        // measurement gives 158 and the loop stops after one pass, while 300 px gives 308 and is
        // clamped to 232. Between those cases the padding is trimmed one digit at a time until the
        // panel fits.
        do {
            panelWidth = label.font.measureWidth(text + label.text) + (UiPainter.edgeMargin << 1);
            if (panelWidth >= Display.width) {
                panelWidth = Display.width - (UiPainter.edgeMargin << 1);
                break;
            }
            label.text = label.text.substring(0, label.text.length() - 1);
        } while (panelWidth > Display.width - (UiPainter.edgeMargin << 1) && label.text.length() > 0);

        fieldWidth = panelWidth - (margin << 1);
        // Centres the panel. With width 240, panel 158 and margin 2, fieldX is 41 + 2 = 43 and
        // fieldWidth is 154.
        fieldX = (Display.width - panelWidth >> 1) + margin;

        // Login needs two input rows plus the title and check box; registration needs three input
        // rows and more margins.
        if (layoutMode == 0) {
            contentHeight = UiPainter.edgeMargin * 4 + UiPainter.rowSpacing * 2 + this.titleLabel.height + this.rememberBox.height;
        } else if (layoutMode == 1) {
            contentHeight = UiPainter.edgeMargin * 6 + UiPainter.rowSpacing * 3;
        }

        // Resting y of the banner; screens shorter than 176 px get a smaller gap above it.
        if (Display.height >= 176) {
            targetScrollY = UiPainter.rowSpacing + (UiPainter.smallGap << 1);
        } else {
            targetScrollY = UiPainter.rowSpacing + UiPainter.edgeMargin;
        }

        // top is the password field's y. It is first chosen so that the panel ends one row above
        // the bottom of the screen.
        int top = Display.height - UiPainter.rowSpacing - contentHeight;

        // If the space above the nickname field exceeds the banner height plus its resting y, top
        // moves up by half the excess. For example, with height 320, row 20, margin 4,
        // contentHeight 100, banner 60 and targetScrollY 28: top is 200, the space is 176 > 88, so
        // top becomes 200 - 44 = 156.
        if (Display.width > 240 && Display.height > 240) {
            if (top - UiPainter.rowSpacing - UiPainter.edgeMargin > bannerImage.getHeight() + targetScrollY) {
                top -= top - UiPainter.rowSpacing - UiPainter.edgeMargin - bannerImage.getHeight() - targetScrollY >> 1;
            }
        } else {
            // On smaller screens paintContent draws the banner 20 px higher, so 20 px less free
            // space is required here.
            if (top - UiPainter.rowSpacing - UiPainter.edgeMargin > bannerImage.getHeight() + targetScrollY - 20) {
                top -= top - UiPainter.rowSpacing - UiPainter.edgeMargin - bannerImage.getHeight() - targetScrollY + 20 >> 1;
            }
        }

        // Keeps the nickname field from starting above the top of the screen.
        if (top - UiPainter.rowSpacing - UiPainter.edgeMargin * 3 < 0) {
            top = UiPainter.rowSpacing + UiPainter.edgeMargin * 3;
        }

        // The nickname field sits one row and one margin above the password field, and the repeat
        // field the same distance below it.
        nickField.setBounds(fieldX, top - UiPainter.rowSpacing - UiPainter.edgeMargin, fieldWidth, UiPainter.rowSpacing);
        nickField.setLabel(Message.getMessage(298));
        nickField.setInputMode(3);

        passField.setBounds(fieldX, top, fieldWidth, UiPainter.rowSpacing);
        repeatPassField.setBounds(fieldX, top + UiPainter.rowSpacing + UiPainter.edgeMargin, fieldWidth, UiPainter.rowSpacing);

        passField.setInputMode(2);
        repeatPassField.setInputMode(2);

        this.rememberBox.setText(Message.getMessage(488));
        this.rememberBox.setFonts(AppContext.textFont, AppContext.textFont);
        // The check box takes the repeat field's row, which is hidden in login mode. Its x centres
        // it on its own width.
        this.rememberBox.setBounds((Display.width >> 1) - (this.rememberBox.width >> 1) - UiPainter.edgeMargin,
                                  top + UiPainter.rowSpacing + UiPainter.edgeMargin,
                                  this.rememberBox.width + AppContext.checkBoxImage.getWidth() + UiPainter.smallGap,
                                  this.rememberBox.height);

        Point size = new Point(AppContext.checkBoxImage.getWidth(), AppContext.checkBoxImage.getWidth());
        if (AppContext.checkBoxImage != null) {
            this.rememberBox.setImage(AppContext.checkBoxImage, size, false);
        }

        int labelWidth;
        // All three fields get one label width so that their input areas start at the same x. The
        // width is measured from the third field's label plus five margins.
        if (Display.width >= 240) {
            this.titleLabel.setText(Message.getMessage(331));
            nickField.setLabel(Message.getMessage(298));
            passField.setLabel(Message.getMessage(375));
            repeatPassField.setLabel(Message.getMessage(397));
            labelWidth = AppContext.textFont.measureWidth(Message.getMessage(397)) + UiPainter.edgeMargin * 5;
        } else {
            this.titleLabel.setText(Message.getMessage(330) + " " + Message.getMessage(362));
            nickField.setLabel(Message.getMessage(298));
            passField.setLabel(Message.getMessage(348));
            repeatPassField.setLabel(Message.getMessage(482));
            labelWidth = AppContext.textFont.measureWidth(Message.getMessage(482)) + UiPainter.edgeMargin * 5;
        }

        nickField.setLabelWidth(labelWidth);
        passField.setLabelWidth(labelWidth);
        repeatPassField.setLabelWidth(labelWidth);

        this.titleLabel.setBounds(0, this.rememberBox.y + this.rememberBox.height, Display.width, this.titleLabel.height);
        // 17 is Graphics.HCENTER | Graphics.TOP.
        this.titleLabel.textAlign = 17;

        // The title is added to the current root before root is replaced by a fresh full-screen
        // Container further down.
        Container oldRoot = this.root;
        oldRoot.addChild(this.titleLabel, false);

        registerCommand = new Command2(1, Message.getMessage(385), this);
        // Choosing the right-hand action on the repeat field fires the register command.
        repeatPassField.rightCommand = registerCommand;

        String loginText = Message.getMessage(266);
        String shortText;
        // Narrow screens get abbreviated labels
        if(Display.width <= 128)
            shortText = (shortText = loginText.trim()).equals(Message.getMessage(266)) ?  "\u0110.nhập" : shortText.equals(Message.getMessage(385)) ?  "\u0110.ký" : shortText;
        else shortText = loginText;

        // Each Command2 id is a case label in handleEvent.
        loginCommand = new Command2(2, shortText, this);
        this.centerCommand = loginCommand;
        // The left soft key opens the menu that handleEvent builds for command 3.
        this.leftCommand = new Command2(3, Message.getMessage(275), this);
        forgotCommand = new Command2(4, Message.getMessage(154), this);
        aboutCommand = new Command2(5, Message.getMessage(337), this);
        confirmCommand = new Command2(6, Message.getMessage(580), this);
        cancelCommand = new Command2(7, Message.getMessage(300), this);
        backCommand = new Command2(8, Message.getMessage(222), this);
        infoCommand = new Command2(9, Message.getMessage(139), this);
        settingsCommand = new Command2(11, Message.getMessage(205), this);

        this.root = new Container(0, 0, Display.width, Display.height);
        // Sets the slide-in start positions for the newly laid-out fields.
        updateFieldPositions();
        this.root.autoSize = false;

        // The check box's right action also submits the login.
        this.rememberBox.rightCommand = loginCommand;
        oldRoot.hideChild(repeatPassField);
        versionLabel = Message.getMessage(205) + ": " + DeviceInfo.getVendor();
        addToRoot(nickField);
        addToRoot(passField);
        addToRoot(repeatPassField);
        addToRoot(this.rememberBox);
        addToRoot(this.titleLabel);
        // The server picker shares the panel's width and starts 100 px above the top of the
        // screen.
        serverListForm = new AlertDialog(Display.width - panelWidth >> 1, 0, panelWidth, 120);
        serverListForm.leftCommand = new Command2(151, Message.getMessage(548), this);
        serverListForm.rightCommand = new Command2(17, Message.getMessage(41), this);
        serverListForm.y = -100;
    }

    /**
     * Closes the application through the MIDlet's destroyApp(true).
     */
    private void exitApp() {
        ((goFarm)Display.app.midlet).destroyApp(true);
    }

    /**
     * Lays the form out for three rows, shows the repeat field, hides the check box and title, and
     * restarts the slide-in. centerCommand is set after layoutScreen because layoutScreen resets
     * it to the login command.
     */
    private void switchToRegister() {
        layoutScreen(1);
        this.centerCommand = registerCommand;
        mode = 1;
        nickField.shown = true;
        passField.shown = true;
        repeatPassField.shown = true;
        root.hideChild(rememberBox);
        titleLabel.shown = false;
        updateFieldPositions();
    }

    /**
     * mode is set before the relayout, and the repeat field is hidden in the new root that
     * layoutScreen created.
     */
    private void switchToLogin() {
        mode = 0;
        layoutScreen(0);
        root.hideChild(repeatPassField);
        rememberBox.shown = true;
        titleLabel.shown = true;
        nickField.shown = true;
        passField.shown = true;
        this.centerCommand = loginCommand;
        updateFieldPositions();
    }

    /**
     * Stores the credentials and the remember flag, then installs ConnectAction2 as the network
     * listener. If a connection already exists, the listener runs at once with a null event;
     * otherwise a waiting prompt is shown and connect() is started. handleEvent uses the same
     * pattern for commands 6, 16, 18 and 151.
     */
    public static void login(String name, String pass, boolean remember) {
        DeviceInfo.rememberLogin = remember;
        LoginScreen.userName = name;
        LoginScreen.password = pass;
        NetworkManager.listener = new ConnectAction2();
        if (NetworkManager.isConnected()) {
            NetworkManager.listener.handleEvent(null);
        } else {
            AlertDialog.showPrompt(Message.getMessage(83), true);
            NetworkManager.connect();
        }
    }

    /**
     * Each tick adds half the remaining gap, so moving from -60 toward 28, scrollY goes -16, 6,
     * 17, 22.
     */
    public final void tick() {
        super.tick();
        if (targetScrollY != scrollY) {
            scrollY += targetScrollY - scrollY >> 1;
        }
    }

    /**
     * Nothing is painted until FarmScene reports that its background is ready.
     */
    public final void paint() {
        if (FarmScene.bgReady) {
            super.paint();
        }
    }

    /**
     * The farm letterbox and tiles form the background instead of a plain fill.
     */
    public final void clearBackground() {
        FarmScene.drawLetterbox();
        FarmScene.drawBgTiles();
    }

    public final void paintContent() {

        // The banner is drawn 20 px higher unless the screen is at least 240 px wide and taller
        // than 240 px, matching the 20 px allowance in layoutScreen.
        if (Display.width >= 240) {
            if (Display.height > 240) {
                drawPanel(Display.graphics, Display.centerX, this.scrollY, 17);
            } else {
                drawPanel(Display.graphics, Display.centerX, this.scrollY - 20, 17);
            }
        } else {
            drawPanel(Display.graphics, Display.centerX, this.scrollY - 20, 17);
        }

        if (this.appTag != null) {
            // The tag sits one row plus one glyph height above the bottom. On screens at least 240
            // px tall the second subtitle line shares that y; smaller screens draw both subtitle
            // lines a few pixels lower.
            int tagY = Display.height - UiPainter.rowSpacing - AppContext.defaultFont.getGlyphHeight() - 1;
            if (Display.height >= 240) {
                AppContext.defaultFont.drawText(Display.graphics, this.subtitleLine1, 1, Display.height - UiPainter.rowSpacing - 2 * AppContext.defaultFont.getGlyphHeight() - 1, Graphics.LEFT | Graphics.TOP);
                AppContext.defaultFont.drawText(Display.graphics, this.subtitleLine2, 1, Display.height - UiPainter.rowSpacing - AppContext.defaultFont.getGlyphHeight() - 1, Graphics.LEFT | Graphics.TOP);
            } else {
                AppContext.defaultFont.drawText(Display.graphics, this.subtitleLine1, 1, Display.height - UiPainter.rowSpacing - 2 * AppContext.defaultFont.getGlyphHeight() + 5, Graphics.LEFT | Graphics.TOP);
                AppContext.defaultFont.drawText(Display.graphics, this.subtitleLine2, 1, Display.height - UiPainter.rowSpacing - AppContext.defaultFont.getGlyphHeight() + 1, Graphics.LEFT | Graphics.TOP);
            }

            AppContext.defaultFont.drawText(Display.graphics, this.appTag, Display.width - 1, tagY, Graphics.RIGHT | Graphics.TOP);
        }

        // Child widgets are drawn last, so they appear over the banner and the panel.
        super.paintContent();
    }

    /**
     * Draws the banner horizontally centred at x with its top at y. The panel spans the fields
     * plus one margin on each side, starts 5 px above the nickname field and is contentHeight
     * tall; its frame is 2 px wider on each side.
     */
    private void drawPanel(Graphics graphics, int x, int y, int anchor) {
        graphics.drawImage(bannerImage, x, y, Graphics.HCENTER | Graphics.TOP);

        if (showPanel) {
            Display.graphics.setColor(4945818);
            Display.graphics.fillRoundRect(Display.width - fieldWidth - (margin << 1) >> 1, nickField.y - 5,
                    fieldWidth + (margin << 1), contentHeight, UiPainter.cornerRadius, UiPainter.cornerRadius);
            UiPainter.drawRoundedFrame((Display.width - fieldWidth - (margin << 1) >> 1) - 2, nickField.y - 5,
                    fieldWidth + (margin << 1) + 4, contentHeight);
            // The vendor version label is drawn at the top-right corner.
            AppContext.defaultFont.drawText(Display.graphics, versionLabel, Display.width - 2, 1, Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * Places the nickname field, repeat field and check box at x = -fieldX and the password field
     * at screen width plus fieldX. It also moves the banner one full banner height above the top,
     * from where tick brings it down to targetScrollY.
     */
    private void updateFieldPositions() {
        nickField.x = -fieldX;
        passField.x = Display.width + fieldX;
        repeatPassField.x = -fieldX;
        rememberBox.x = -fieldX;
        scrollY = -bannerImage.getHeight();
    }

    /**
     * After a menu closes, the form is rebuilt in the mode that matches the title: a visible title
     * means login, a hidden title means registration.
     */
    public final void hideMenu() {
        super.hideMenu();
        FarmScene.updateLetterbox();
        if (titleLabel.shown) {
            layoutScreen(0);
            switchToLogin();
        } else {
            layoutScreen(1);
            switchToRegister();
        }
    }

    /**
     * The record holds the entry count, then for each entry the name and host as UTF strings and
     * the port as an int; loadServerList reads the same layout. The old store is deleted before
     * the new record is written, and exceptions are ignored.
     */
    public static void saveServerList() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            int size = NetworkManager.serverList.size();
            out.writeInt(size);

            for (int i = 0; i < size; i++) {
                LocalizedStrings entry = (LocalizedStrings)NetworkManager.serverList.elementAt(i);
                out.writeUTF(entry.name);
                out.writeUTF(entry.host);
                out.writeInt(entry.port);
            }

            out.close();
            SpeechBubble2.deleteStore("server_list");
            SpeechBubble2.writeRecord("server_list", stream.toByteArray());
        } catch (Exception exception) {
        }
    }

    /**
     * Rebuilds NetworkManager.serverList from the stored record and returns true only when the
     * record parses fully. After an IOException, entries read before the error stay in the list.
     * With no record, one default entry using the primary host and port is added and false is
     * returned.
     */
    private static boolean loadServerList() {
        NetworkManager.serverList.removeAllElements();
        byte[] result = SpeechBubble2.readRecord("server_list", 1);
        if (result != null) {
            try {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(result));
                for (int count = stream.readInt(), i = 0; i < count; i++) {
                    LocalizedStrings entry = new LocalizedStrings(stream.readUTF(), stream.readUTF(), stream.readInt(), 0, 0);
                    NetworkManager.serverList.addElement(entry);
                }
                stream.close();
                return true;
            } catch (IOException ioexception) {
                return false;
            }
        }
        NetworkManager.serverList.addElement(new LocalizedStrings("Máy chủ 1", NetworkManager.primaryHost, NetworkManager.primaryPort, 3500, 0));
        return false;
    }

    /**
     * Opens the server picker. Child 0 of the form holds the title and separator, and child 1
     * holds the server list. handleEvent case 16 uses child 1's focused index as the serverList
     * index, which works because items are added in list order.
     */
    public final void buildServerList() {
        loadServerList();
        if (basicIcon == null) {
            basicIcon = ResourceLoader2.loadImageFrom("/basic.dat", 0);
        }
        serverListForm.removeAllChildren();

        ImageTextItem label = new ImageTextItem(Message.getMessage(428), AppContext.textFont);
        label.setBounds(0, 0, serverListForm.width, label.height);
        label.textAlign = 17;

        ProgressBarPanel separator = new ProgressBarPanel();
        separator.setBounds(0, label.height, serverListForm.width, separator.height);
        int headerHeight = label.height + separator.height;
        Container list = new Container(0, 0, serverListForm.width, headerHeight);

        list.addChild(label, false);
        list.addChild(separator, false);

        Container scroll = new Container(0, label.height + 2, serverListForm.width, serverListForm.height - headerHeight - 2);
        int size = NetworkManager.serverList.size();

        for (int i = 0; i < size; i++) {
            LocalizedStrings entry = (LocalizedStrings)NetworkManager.serverList.elementAt(i);
            ListItem item = new ListItem();
            item.setImage(basicIcon);
            item.setFonts(AppContext.textFont, AppContext.textFont);
            item.text = entry.name;
            // Choosing an item fires command 16.
            item.command = new Command2(16, Message.getMessage(337), this);
            item.normalColor = -13538619;
            item.setBounds(0, i * UiPainter.rowSpacing + 2, serverListForm.width, UiPainter.rowSpacing);
            scroll.addChild(item, false);
        }

        // The form starts above the screen. Its height is then set to the panel's height and
        // targetY to just above the nickname field, so it comes to rest over the panel.
        serverListForm.setBounds(Display.width - serverListForm.width >> 1, -(Display.height - serverListForm.height >> 1), serverListForm.width, serverListForm.height);
        serverListForm.height = contentHeight;
        serverListForm.targetY = nickField.y - UiPainter.edgeMargin;

        serverListForm.addChild(list, false);

        serverListForm.addChild(scroll, false);
        scroll.setLayoutMode(0);

        serverListForm.setLayoutMode(0);
        scroll.wrapAround = true;
        serverListForm.show(true);
        // The first server is focused so that one entry is selected when the picker opens.
        if (scroll.getChildCount() > 0) {
            scroll.getChild(0).setFocused(true);
        }
    }

    /**
     * event is an Object[] whose first element is the Command2 that fired; its id selects the
     * action.
     */
    public final void handleEvent(Object event) {
        switch (((Command2)((Object[])event)[0]).id) {
            case 0:
            case 10:
                exitApp();
                return;
            // In mode 1, command 1 checks for an empty name, then an empty password, then a
            // mismatched repeat, in that order, before opening the server picker. In mode 0 it
            // switches to registration.
            case 1: {
                    if (mode == 1) {
                        // The name is stored lowercased and trimmed; the password is stored as
                        // typed.
                        userName = nickField.getText().toLowerCase().trim();
                        password = passField.getText();
                        String repeat = repeatPassField.getText();
                        if (userName.equals("")) {
                            nickField.requestFocus();
                            AlertDialog.showAlert(Message.getMessage(132), false);
                        } else if (password.equals("")) {
                            passField.requestFocus();
                            AlertDialog.showAlert(Message.getMessage(133), false);
                        } else if (password.equals(repeat)) {
                            buildServerList();
                        } else {
                            repeatPassField.requestFocus();
                            AlertDialog.showAlert(Message.getMessage(322), false);
                        }
                    } else {
                        switchToRegister();
                    }
                }
                return;
            // Command 2 mirrors command 1 for login and switches back to login when used in
            // registration mode.
            case 2: {
                    if (mode == 0) {
                        userName = nickField.getText().toLowerCase().trim();
                        password = passField.getText();
                        if (userName.equals("")) {
                            nickField.requestFocus();
                            AlertDialog.showAlert(Message.getMessage(393), false);
                        } else if (password.equals("")) {
                            passField.requestFocus();
                            AlertDialog.showAlert(Message.getMessage(394), false);
                        } else {
                            buildServerList();
                        }
                    } else {
                        switchToLogin();
                    }
                }
                return;
            // The menu's first entry switches to the other mode.
            case 3: {
                    Vector vector = new Vector();
                    vector.addElement(mode == 0 ? registerCommand : loginCommand);
                    vector.addElement(forgotCommand);
                    vector.addElement(settingsCommand);
                    vector.addElement(DeviceInfo.helpCommand);
                    vector.addElement(infoCommand);
                    showMenu(vector, 0);
                }
                return;
            // Opens an input dialog whose action is command 5.
            case 4: {
                    MessageDialog dialog = new MessageDialog(Message.getMessage(519) + ":", aboutCommand, Command2.CANCEL, 0);
                    pushSheet(dialog);
                }
                return;
            // Reads the name from the active sheet, which is expected to be the dialog opened by
            // command 4. A non-empty name brings up a confirmation with commands 6 and 7; an empty
            // one shows an alert.
            case 5: {
                    MessageDialog dialog;
                    if ((DeviceInfo.lostPasswordName = (dialog = (MessageDialog)UiScreen.activeSheet).textInput.getText()) != null && DeviceInfo.lostPasswordName.length() != 0) {
                        AlertDialog.showDialog(Message.getMessage(356), confirmCommand, null, cancelCommand, true);
                    } else {
                        AlertDialog.showAlert(Message.getMessage(178), true);
                    }
                }
                return;
            // After confirmation, connects if needed and runs ExitAction with this screen.
            case 6: {
                    AlertDialog.showDefault(true);
                    NetworkManager.listener = new ExitAction(this);
                    if (NetworkManager.isConnected()) {
                        NetworkManager.listener.handleEvent(null);
                    } else {
                        AlertDialog.showPrompt(Message.getMessage(83), true);
                        NetworkManager.connect();
                    }
                }
                return;
            case 7:
                AlertDialog.showAlert(Message.getMessage(174), true);
                return;
            // Shows the MIDlet name and client version, followed by two fixed messages.
            case 8: {
                    String[] lines = new String[]{
                        Message.getMessage(371) + ": " + Display.app.midlet.getAppProperty("MIDlet-Name"),
                        Message.getMessage(557) + ": " + DeviceInfo.getClientVersion(),
                        Message.getMessage(353), Message.getMessage(354)
                    };
                    FriendMenu.instance.showTextScreen("", Message.getMessage(222), lines, null, null, null, false);
                }
                return;
            case 9:
                DeviceInfo.openLegal();
                return;
            // Settings menu; its last entry, command 18, is handled below.
            case 11: {
                    Vector vector = new Vector();
                    vector.addElement(backCommand);
                    vector.addElement(DeviceInfo.supportCommand);
                    vector.addElement(DeviceInfo.exitCommand);
                    vector.addElement(DeviceInfo.legalCommand);
                    vector.addElement(new Command2(18, LocalizedStrings.getLabel(294), this));
                    showMenu(vector, 0);
                }
                return;
            // Applies the chosen server to both the primary and backup host and port, and drops
            // the current connection. It then logs in (mode 0) or runs SyncAction (mode 1),
            // connecting first if needed.
            case 16: {
                    Container item = (Container)serverListForm.getChild(1);
                    LocalizedStrings entry;
                    NetworkManager.primaryHost = NetworkManager.backupHost = (entry = (LocalizedStrings)NetworkManager.serverList.elementAt(item.getFocusedIndex())).host;
                    NetworkManager.primaryPort = NetworkManager.backupPort = entry.port;
                    NetworkManager.disconnect();
                    if (mode == 0) {
                        login(userName, password, rememberBox.toggled);
                    } else if (mode == 1) {
                        NetworkManager.listener = new SyncAction(this);
                        if (NetworkManager.isConnected()) {
                            NetworkManager.listener.handleEvent(null);
                        } else {
                            AlertDialog.showPrompt(Message.getMessage(83), true);
                            NetworkManager.connect();
                        }
                    }
                }
                return;
            case 17:
                serverListForm.close();
                return;
            case 18:
                NetworkManager.listener = new ShowSupportMessageAction();
                if (NetworkManager.isConnected()) {
                    NetworkManager.listener.handleEvent(null);
                } else {
                    AlertDialog.showPrompt(Message.getMessage(83), true);
                    NetworkManager.connect();
                }
                return;
            // 151 is the server picker's left command.
            case 151:
                NetworkManager.listener = new ResetAction();
                if (NetworkManager.isConnected()) {
                    NetworkManager.listener.handleEvent(null);
                } else {
                    AlertDialog.showPrompt(Message.getMessage(83), true);
                    NetworkManager.connect();
                }
                return;
            case 152:
                // 152 starts a fetch whose result goes to RefreshAction.
                NetworkManager.startFetch(new RefreshAction(this), null);
                return;
            default:
                super.handleEvent(event);
        }
    }
}
