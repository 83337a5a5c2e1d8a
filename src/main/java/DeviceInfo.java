/*
 * Device and account help. Reads the device strings sent at connect (-36) and at login (1), keeps
 * the remember-me flag and the name typed for a lost password, owns the login screen's help,
 * support, exit and rules commands, and handles the server's SMS notices: 35 (the registration SMS
 * dialog), 72 kinds 2/9 (the support number to call) and 73 (the paid SMS for a new password).
 * It is also the navigator that brings the canvas back from the native SMS form.
 */
import javax.microedition.io.ConnectionNotFoundException;

public final class DeviceInfo implements EventHandler {
    public static DeviceInfo handler;
    public static boolean rememberLogin;
    public static String lostPasswordName;
    public static Command2 helpCommand;
    public static Command2 supportCommand;
    public static Command2 exitCommand;
    public static Command2 legalCommand;

    public DeviceInfo() {
        helpCommand = new Command2(0, Message.getMessage(605), this);
        supportCommand = new Command2(1, Message.getMessage(40), this);
        exitCommand = new Command2(2, LocalizedStrings.getLabel(15), this);
        legalCommand = new Command2(3, Message.getMessage(249), this);
    }

    // The first of the properties that the platform has, or "".
    private static String property(String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            String value = System.getProperty(keys[i]);
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    public static String getModel() {
        String platform = property(new String[] {"microedition.platform"});
        return platform.indexOf('/') > 0 ? platform.substring(0, platform.indexOf('/')) : platform;
    }

    // The IMEI, under the names the phone makers use.
    public static String getImei() {
        return property(new String[] {"com.nokia.IMEI", "com.nokia.mid.imei", "com.sonyericsson.imei", "com.samsung.imei", "com.siemens.imei", "com.motorola.IMEI", "phone.imei", "IMEI"});
    }

    // The IMSI.
    public static String getImsi() {
        return property(new String[] {"com.nokia.mid.imsi", "com.sonyericsson.imsi", "com.samsung.imsi", "phone.imsi", "IMSI"});
    }

    public static String getCarrier() {
        return property(new String[] {"com.nokia.mid.networkid", "com.sonyericsson.net.networkname"});
    }

    public static String getPlatform() {
        return property(new String[] {"microedition.platform"});
    }

    // Shown after "Hỗ trợ" on the login screen.
    public static String getVendor() {
        return Display.app.midlet.getAppProperty("MIDlet-Vendor");
    }

    // The third string of the login packet: the client version.
    public static String getClientVersion() {
        return AppConfig.appVersion;
    }

    public static void openLegal() {
        try {
            Display.app.midlet.platformRequest(NetworkManager.legalUrl);
        } catch (ConnectionNotFoundException e) {
            AlertDialog.showAlert(Message.getMessage(223), true);
        }
    }

    // Packet 72 kinds 2 and 9: the support number that the support command asked for.
    public static void callSupport(String number) {
        AlertDialog.closeDialog();
        try {
            Display.app.midlet.platformRequest("tel:" + number);
        } catch (ConnectionNotFoundException e) {
            AlertDialog.showAlert(number, true);
        }
    }

    // Packet 73, the answer to a lost password: the paid SMS with the name goes to the number.
    public final void sendPasswordSms(byte kind, String syntax, String number) {
        AlertDialog.showPrompt(Message.getMessage(435), true);
        NetworkManager.sendSms(syntax + " " + lostPasswordName, "sms://" + number, new PrimaryAction(this), new SecondaryAction(this));
    }

    // Packet 35, the answer to a registration: when flagged, the SMS to confirm the account.
    public final void showRegistration(String text, boolean smsNeeded, String body, String number) {
        if (smsNeeded) {
            new DialogScreen(text, body, number);
        } else {
            AlertDialog.showAlert(text, true);
        }
    }

    public final void handleEvent(Object event) {
        switch (((Command2)((Object[])event)[0]).id) {
            case -1:
                Display.app.show();
                return;
            case 0:
                AlertDialog.showText(Message.getMessage(223), true);
                return;
            case 1:
                NetworkManager.listener = new ReturnToLoginAction(this);
                if (NetworkManager.isConnected()) {
                    NetworkManager.listener.handleEvent(null);
                } else {
                    AlertDialog.showPrompt(Message.getMessage(83), true);
                    NetworkManager.connect();
                }
                return;
            case 2:
                AlertDialog.showConfirm(Message.getMessage(140), new Command2(4, Message.getMessage(580), this), Command2.CANCEL);
                return;
            case 3:
                openLegal();
                return;
            case 4:
                ((goFarm)Display.app.midlet).destroyApp(true);
                return;
        }
    }
}
