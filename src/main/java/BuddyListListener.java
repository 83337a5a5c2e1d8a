import java.util.Vector;

final class BuddyListListener implements EventHandler
{
	public final void handleEvent(Object buddyList)
	{
		((UiScreen)GameCanvas.currentScreen).dismissSheet();
		Vector v = (Vector)buddyList;
		// reuse the buddy screen when it is already shown
		FriendListScreen screen;
		if(((UiScreen)GameCanvas.currentScreen).name.equals("BUDDY_SCREEN"))
		{
			screen = (FriendListScreen)GameCanvas.currentScreen;
		}
		else
		{
			screen = new FriendListScreen();
		}
		
		screen.populateList(v);
		screen.slide(0, true);
		Requests.pending = null;
	}
}
