import java.util.Vector;

public final class GameState
{
    public byte initialCapacity;
    public byte count;
    public boolean dirty;
    private Vector entries;
    public boolean[] flags;
    private static GameState instance;

    private GameState() {
		this.initialCapacity = 16;
		this.count = 6;
		this.dirty = false;
		this.entries = new Vector((int)this.initialCapacity);
		this.flags = new boolean[100];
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

    public final CardState getEntry(final int n) {
		if (this.entries.size() > n) {
			return (CardState)this.entries.elementAt(n);
		}
		return null;
	}

    public final void addEntry(final CardState cardState) {
		++this.count;
		this.entries.addElement(cardState);
	}

    // Replaces all entries with b fresh ones
    public final void resize(final byte b) {
		this.count = b;
		this.entries = new Vector((int)b);
		for (int i = 0; i < this.count; ++i) {
			final CardState cardState = new CardState();
			this.entries.addElement(cardState);
		}
	}
}
