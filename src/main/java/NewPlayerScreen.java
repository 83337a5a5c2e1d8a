/*
 * Opened over the area map after login when the profile has no character yet (login reply 3).
 * It greets the new player; "Tiếp" starts the session as a returning player's login does: the
 * stats, the five mail folders, the saved status and the friend-name cache. No request that would
 * create the character is in this client.
 */
final class NewPlayerScreen implements EventHandler {

    public final void open(boolean replace) {
        AlertDialog.showDialog(LocalizedStrings.getLabel(61), null, new Command2(0, LocalizedStrings.getLabel(315), this), null, replace);
    }

    public final void handleEvent(Object event) {
        Display.currentScreen.dismissSheet();
        ProtocolFactory.startSession();
    }
}
