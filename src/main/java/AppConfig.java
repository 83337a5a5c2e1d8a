/**
 * Holds the client's shared session state as static fields: room ids, the player and
 * visited-player entries, zone type, flags, the network handler and login state. isOnline returns
 * false only while setMode has stored 1. loadStatus needs player to be set first, because its
 * record keys begin with the player's name.
 */
public final class AppConfig {

    public static int currentRoomId;
    public static String appVersion;
    public static int serverPort;
    public static FriendEntry player;
    public static FriendEntry visitedPlayer;
    public static byte zoneType;
    public static int clientFlags;
    // The room the server last confirmed (reply 9/2); currentRoomId changes as soon as another room is asked for.
    public static int roomId;
    public static int roomOwnerId;
    public static int ownRoomId;

    public static boolean chatEnabled = true;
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
        return player.name + ".";
    }

    public static void loadStatus() {
        try {
            // Keys are the player's name, a dot and a label. Any exception, including one from a
            // null player, is swallowed and leaves loginState unchanged.
            loginState = SpeechBubble2.readInt(buildBaseUrl() + LocalizedStrings.getLabel(190));
            SpeechBubble2.readInt(buildBaseUrl() + LocalizedStrings.getLabel(189)).intValue();
        } catch (Exception exception) {

        }
    }
}
