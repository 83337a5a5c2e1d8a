/**
 * Base for deferred work: subclasses implement execute and a time-driven update, and finish marks
 * the work done.
 */
public abstract class Background {
	public boolean done;
	public boolean cancelled = false;

	public abstract void execute();
	public abstract void update(long time);
	
	public void finish(){		
		done = true;
	}
}
