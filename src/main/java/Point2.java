/**
 * Mutable integer x,y pair; the three-argument constructor ignores its third value.
 */
public final class Point2 {
  public int x;
  public int y;

  public Point2() {
    this.x = 0;
    this.y = 0;
  }

  public Point2(int x, int y, int z) {
    this.x = x;
    this.y = y;
  }
}
