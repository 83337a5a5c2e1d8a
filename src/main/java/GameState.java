/*
 * Holds one lazily created shared instance with a farm's plot states, kept as a Vector of
 * CardState, plus a fixed array of 100 plotLoaded flags. resize rebuilds the plots, addPlot
 * appends one, and reset clears the flags and the plots. getPlot returns null for any index at or
 * past the end.
 */
import java.util.Vector;

public final class GameState
{
    public byte maxPlots;
    public byte plotCount;
    public boolean dirty;
    private Vector plots;
    public boolean[] plotLoaded;
    public boolean isOwnFarm;
    private static GameState instance;

    private GameState() {
		this.maxPlots = 16;
		// plotCount starts at 6 while plots is still empty, so the two disagree until resize is
		// called.
		this.plotCount = 6;
		this.dirty = false;
		this.plots = new Vector((int)this.maxPlots);
		this.plotLoaded = new boolean[100];
		this.clearFlags();
	}

    public static GameState getInstance() {
		if (GameState.instance == null) {
			GameState.instance = new GameState();
		}
		return GameState.instance;
	}

    public final void clearFlags() {
		for (int i = 0; i < 100; ++i) {
			this.plotLoaded[i] = false;
		}
	}

    public final CardState getPlot(final int index) {
		if (this.plots.size() > index) {
			return (CardState)this.plots.elementAt(index);
		}
		return null;
	}

    public final void addPlot(final CardState cardState) {
		// plotCount is a byte, so incrementing it past 127 wraps to a negative value.
		++this.plotCount;
		this.plots.addElement(cardState);
	}

    // Replaces all plots with count fresh ones
    public final void resize(final byte count) {
		this.plotCount = count;
		this.plots = new Vector((int)count);
		for (int i = 0; i < this.plotCount; ++i) {
			final CardState cardState = new CardState();
			this.plots.addElement(cardState);
		}
	}

    // Leaving a farm: forget its plots until the next farm state arrives
    public final void reset() {
		this.clearFlags();
		// plotCount is left unchanged, so after a reset it no longer matches the empty vector.
		this.plots.removeAllElements();
	}
}
