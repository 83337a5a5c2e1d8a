/*
 * The MIDlet entry point, which sets the app up on first start and resumes it afterwards. If no
 * screen is current and no app exists, startApp creates and starts the display loop and reads the
 * ProviderId and MIDlet-Version properties. It then loads fonts, images and the shared menu
 * commands, applies the compact theme and starts the splash screen. pauseApp and destroyApp set
 * the shared paused and running flags, and destroyApp also closes the network connection.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class goFarm extends MIDlet {
    public void startApp() {
		Displayable current = javax.microedition.lcdui.Display.getDisplay(this).getCurrent();
		
		if(current == null) {
			if(Display.app == null) {
				Display.create(this).start();
				
				// parseInt throws if ProviderId is missing or is not a number.
				NetworkManager.clientVersion = Integer.parseInt(Display.app.midlet.getAppProperty("ProviderId"));
				AppContext.init();
				
				ResourceLoader2.loadImage(5);
				ResourceLoader2.loadImage(6);
				
				AppContext.checkBoxImage = ResourceLoader2.loadImage(0);
				AppContext.spinner = new Sprite2(ResourceLoader2.loadImage(7), 6);
				
				DeviceInfo.handler = new DeviceInfo();
				
				AppConfig.appVersion = Display.app.midlet.getAppProperty("MIDlet-Version");
				
				FriendMenu.instance = new FriendMenu();
				
				FarmScene.updateLetterbox();
				FriendMenu.communityCommand = new Command2(0, LocalizedStrings.getLabel(277), FriendMenu.instance);
				
				new Command2(1, LocalizedStrings.getLabel(72), FriendMenu.instance);
				
				AppContext.init();
				
				UiPainter.applyCompactTheme(((byte)1));
				new SplashScreen().open(0);
			}

			Display.app.show();
		}
		else {
			// A screen already being current means this is a resume, so clearing paused lets the
			// loop run again.
			Display.paused = false;
			Display.app.show();
		}
    }

    public void pauseApp() {
    	Display.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        Display.running = false;
        if(Network.connection != null) {
            Network.connection.close();
        }
        if(Display.app != null) {
            Display.app.midlet.notifyDestroyed();
        }
        // With app cleared, a later startApp would build everything again.
        Display.app = null;
        ScheduledEvent.running = false;
    }
}
