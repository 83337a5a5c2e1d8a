/**
 * Base for timed screen effects: start sets running, the screen calls update(time) and paint each
 * frame while running, and finish (or the effect itself) clears it.
 */
public abstract class Background {
	public boolean running;
	public boolean cancelled = false;

	public void start(){
		running = true;
	}
	public abstract void update(long time);
	public abstract void paint();
	
	public void finish(){		
		running = false;
	}
}
