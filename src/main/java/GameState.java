import java.util.Vector;

public final class GameState
{
    public byte initialCapacity;
    public byte count;
    public byte cardCount;
    public byte plotCount;
    public byte slotCount;
    public boolean dirty;
    private Vector entries;
    public boolean[] flags;
    public boolean[] cardsSeen;
    public boolean[] plotReady;
    public boolean[] slotUsed;
    public boolean isOwnFarm;
    public boolean ownSide;
    private static GameState instance;

    private GameState() {
		this.initialCapacity = 16;
		this.slotCount = this.plotCount = this.cardCount = this.count = 6;
		this.dirty = false;
		this.entries = new Vector((int)this.initialCapacity);
		this.slotUsed = this.plotReady = this.cardsSeen = this.flags = new boolean[100];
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
			this.flags[i] = false;
		}
	}

    public static GameState get() { return getInstance(); }

    public final CardState getPlot(final int n) { return getEntry(n); }

    public final CardState getCard(final int n) { return getEntry(n); }

    public final CardState getEntry(final int n) {
		if (this.entries.size() > n) {
			return (CardState)this.entries.elementAt(n);
		}
		return null;
	}

    public final void addCard(final CardState cardState) { addEntry(cardState); }

    public final void addEntry(final CardState cardState) {
		this.slotCount = this.plotCount = this.cardCount = ++this.count;
		this.entries.addElement(cardState);
	}

    public final void allocate(final byte b) { resize(b); }

    // Replaces all entries with b fresh ones
    public final void resize(final byte b) {
		this.slotCount = this.plotCount = this.cardCount = this.count = b;
		this.entries = new Vector((int)b);
		for (int i = 0; i < this.count; ++i) {
			final CardState cardState = new CardState();
			this.entries.addElement(cardState);
		}
	}

    // Leaving a farm: forget its plots until the next farm state arrives
    public final void reset() {
		this.clearFlags();
		this.entries.removeAllElements();
	}
}
