/*
 * FriendMenu's options (its command 32): a menu over the current screen with the one option that
 * nothing else offers, switching the receiving of chat on or off (FriendMenu 7).
 */
import java.util.Vector;

final class OptionsMenu {

    public final void onShow(boolean replace) {
        Vector options = new Vector();
        options.addElement(new Command2(7, LocalizedStrings.getLabel(230), FriendMenu.instance));
        Display.currentScreen.showMenu(options, 0);
    }
}
