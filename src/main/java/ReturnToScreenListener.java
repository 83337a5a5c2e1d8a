/**
 * Rebuilds the login screen's server list when an event arrives while that screen is current.
 */
final class ReturnToScreenListener implements EventHandler
{
	public final void handleEvent(Object eventData)
	{
		InputHandler currentInput = Display.currentScreen;
		if(currentInput instanceof LoginScreen)
		{
			((LoginScreen)currentInput).buildServerList();
		}
	}
}
