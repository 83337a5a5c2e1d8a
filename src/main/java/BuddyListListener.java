/*
 * Handles a received buddy list by closing any open sheet, filling the buddy screen (the one
 * already shown, if any), sliding it in, then clearing the held listener.
 */
import java.util.Vector;

final class BuddyListListener implements EventHandler
{
	public final void handleEvent(Object buddyList)
	{
		Display.currentScreen.dismissSheet();
		Vector friends = (Vector)buddyList;
		// reuse the buddy screen when it is already shown
		FriendListScreen screen;
		if(Display.currentScreen.name.equals("BUDDY_SCREEN"))
		{
			screen = (FriendListScreen)Display.currentScreen;
		}
		else
		{
			screen = new FriendListScreen();
		}
		
		screen.populateList(friends);
		screen.slide(0, true);
		ListenerHolder.listener = null;
	}
}
