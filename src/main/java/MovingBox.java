/**
 * Holds the three control points of a quadratic curve and computes points on it in integer
 * arithmetic, at step t out of 40 or out of 80.
 */
public final class MovingBox {

    public int startX;
    public int startY;

    public int controlX ;
    public int controlY;

    public int endX;
    public int endY;


    public MovingBox(){

    }

    public MovingBox(final int startX, final int startY, final int controlX, final int controlY, final int endX, final int endY){
        super();
        this.startX = startX;
        this.startY = startY;
        this.controlX = controlX;
        this.controlY = controlY;
        this.endX = endX;
        this.endY = endY;
    }

    // Point of the quadratic curve through p0, p1, p2 at step t of 40, in integer arithmetic.
    public final int[] pointAt(int t) {
        int x;
        int y;
        int s = 40 - t;
        // Every term is scaled by 40 squared and divided back at the end, so the middle weight
        // s*80*t/40 equals 2*s*t. Example: t=20, startX 0, controlX 40, endX 80 gives (0+32000+32000)/1600
        // = 40.
        x = s * s * this.startX + s * 80 * t * this.controlX / 40 + t * t * this.endX;
        y = s * s * this.startY + s * 80 * t * this.controlY / 40 + t * t * this.endY;
        x = x / 1600;
        y = y / 1600;

        return new int[]{x, y};
    }

    // Point of the quadratic curve through p0, p1, p2 at step t of 80, in integer arithmetic.
    public final int[] orbitAt(int t) {
        int x;
        int y;
        int s = 80 - t;
        // The terms here reach about 6400 times a coordinate, so very large coordinates can
        // overflow int.
        x = s * s * this.startX + s * 160 * t * this.controlX / 80 + t * t * this.endX;
        y = s * s * this.startY + s * 160 * t * this.controlY / 80 + t * t * this.endY;
        x = x / 6400;
        y = y / 6400;
        return new int[]{x, y};

    }
}
