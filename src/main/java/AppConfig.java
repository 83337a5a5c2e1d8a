public final class AppConfig {

    public static int buildNumber;
    public static String appName;
    public static int serverPort;
    public static FriendEntry serverInfo;
    public static FriendEntry clientInfo;
    public static byte platformType;
    public static int clientFlags;
    // Set by room reply 9/2: roomId is buildNumber (the current room) under its other name.
    public static int roomId;
    public static int roomOwnerId;
    public static int ownRoomId;

    public static boolean isEnabled = true;
    public static Creature networkHandler;
    public static int loginState = 0;
    private static int mode = 0;

    public static void setMode(int mode) {
        AppConfig.mode = mode;
    }

    public static boolean isOnline() {
        if(mode == 1) return false;
        else return true;
    }

    private static String buildBaseUrl() {
        return serverInfo.name + ".";
    }

    public static void loadStatus() {
        try {
            loginState = SpeechBubble2.readInt(buildBaseUrl() + LocalizedStrings.getLabel(190));
            SpeechBubble2.readInt(buildBaseUrl() + LocalizedStrings.getLabel(189)).intValue();
        } catch (Exception exception) {

        }
    }
}
