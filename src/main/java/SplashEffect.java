/*
 * Animates ten dots that fly out from a random centre to random targets over ten ticks. After six
 * such rounds the effect stops and passes the next screen id to AlertDialog.showText.
 */
import java.util.Random;

public final class SplashEffect extends Background {
    private int tick;
    private int[] targetX;
    private int[] targetY;    
    private int centerX;
    private int centerY;
    private long lastTime;
    private int count;
    private String nextScreen;
    
    public SplashEffect(String screenId) {
        this.reset();
        this.nextScreen = screenId;
    }

    //khởi tạo lại effect
    private void reset() {
        tick = 0;
        targetX = new int[10]; 
        targetY = new int[10];

        //init point
        Random random = new Random();
        // nextInt can be negative, so each remainder spans both sides. The centre lands within
        // Display.centerX - 21 of the screen middle, and each target within 49 pixels of the
        // centre.
        centerX = (random.nextInt() % (Display.centerX - 20)) + Display.centerX; 
        centerY = (random.nextInt() % (Display.centerY - 20)) + Display.centerY;
        for (int i = 0; i < 10; i++) {
            targetX[i] = (random.nextInt() % 50) + centerX; 
            targetY[i] = (random.nextInt() % 50) + centerY;            
        }
    }

    public final void paint() {
		for (int i = 0; i < 10; i++) {
			// Each dot moves a tenth of the way per tick: at tick 5, a target 40 pixels right of
			// the centre puts the dot 20 pixels right.
			int dotX = centerX + (targetX[i] - centerX) * tick / 10;
			int dotY = centerY + (targetY[i] - centerY) * tick / 10;
			Draw.drawDot(Display.graphics, dotX, dotY, 0x000000);
		}
			
    }
    
    public final void update(long now) {
        if (now - lastTime < 0) {
        	return;
       }
    	
    	
        lastTime = now;
        tick += 1;
        //check if change screen
		if (tick > 10) {
			this.reset();
			count++;
			
			if (count > 5) {
				running = false;
				if (nextScreen != null) AlertDialog.showText(nextScreen, false);
			}
		}
    }
}
