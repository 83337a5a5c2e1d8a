/**
 * Mutable record: phase, position, timestamp, mode, and left and right Creatures.
 */
public final class CellInfo {
    public int phase, x, y;
    public long timestamp;
    public byte mode;
    public Creature right, left;
}
