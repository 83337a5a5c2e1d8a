/*
 * Shows the logo and a waiting message with cycling dots while resources load on a background
 * thread, then opens the login screen. refreshSheet starts the ResourceLoader thread, and
 * setLoaded marks loading as done. tick switches to the login screen only once loading is marked
 * done and more than 40 ticks have passed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends UiScreen
{
	private boolean loaded;
	public int stage;
	private String[] greetings;
	private int greetingIndex;
	private long lastTickTime;
	private int tickCount;
	private Image logoImage;
	
	public SplashScreen()
	{
		this.loaded = false;
		this.stage = 0;
		this.greetings = new String[3];
		this.greetingIndex = 0;
		this.name = "SPLASH_SCREEN";
		
		this.logoImage = ResourceLoader2.loadImageFrom("/logo.dat", 0);
		// Holds a frame count, not milliseconds, and paces the dot animation.
		this.lastTickTime = Display.frameCounter;
		
		this.greetings[0] = "Xin ch\u1edd.";
		this.greetings[1] = "Xin ch\u1edd..";
		this.greetings[2] = "Xin ch\u1edd...";
		
		AppContext.init();
	}
	
	public final void refreshSheet()
	{
		ResourceLoader resourceLoader = new ResourceLoader(this);
		new Thread(resourceLoader).start();
	}
	
	public void tick()
	{
		super.tick();
		
		// Both conditions are needed: a fast load still shows the splash for at least 41 ticks.
		if(this.tickCount > 40 && this.loaded)
		{
			// Releases the logo before the login screen opens.
			this.logoImage = null;
			new LoginScreen().open(0);
		}
		
		// The greeting advances every 9 frames, cycling through one, two and three dots.
		if(Display.frameCounter - this.lastTickTime > 8L)
		{
			this.lastTickTime = Display.frameCounter;
			this.greetingIndex = (this.greetingIndex + 1) % 3;
		}
		
		++this.tickCount;
	}
	
	public final void clearBackground()
	{
		super.clearBackground();
		Display.graphics.setColor(0);
		
		SmileyFont font = AppContext.highlightFont;
		Display.graphics.fillRect(0, 0, Display.width, Display.height);
		
		int textY;
		if(logoImage != null)
		{
			Display.graphics.drawImage(logoImage, Display.width >> 1, Display.height >> 1, Graphics.VCENTER | Graphics.HCENTER);
			textY = Display.centerY + (logoImage.getHeight() >> 1) + 10;
		}
		else
		{
			textY = Display.centerY;
		}
		
		// measured on the first greeting so the text does not shift as dots are added
		int textX = Display.centerX - (font.measureWidth(greetings[0]) >> 1);
		font.drawText(Display.graphics, greetings[greetingIndex], textX, textY, Graphics.TOP | Graphics.LEFT);
		// The version string is right-aligned near the bottom right corner.
		font.drawText(Display.graphics, AppConfig.appVersion, Display.width - 2, Display.height - 15, Graphics.TOP | Graphics.RIGHT);
	}
	
	public final boolean dispatchKey(int keyCode)
	{
		// Every key is consumed, so input does nothing during the splash.
		return true;
	}
	
	static boolean setLoaded(SplashScreen splashScreen, boolean loaded)
	{
		// Sets loaded to true whatever flag is passed, and returns true.
		splashScreen.loaded = true;
		return true;
	}
}
