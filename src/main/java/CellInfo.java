public final class CellInfo {
    public int cellRow, cellCol, cellIndex;
    public long timestamp;
    public byte flags;
    public Creature rightCell, leftCell;
}
