/**
 * Holds the three control points of a quadratic curve and computes points on it in integer
 * arithmetic, at step t out of 40 or out of 80.
 */
public final class MovingBox {

    public int p0x;
    public int p0y;

    public int p1x ;
    public int p1y;

    public int p2x;
    public int p2y;


    public MovingBox(){

    }

    public MovingBox(final int x0, final int y0, final int x1, final int y1, final int x2, final int y2){
        super();
        this.p0x = x0;
        this.p0y = y0;
        this.p1x = x1;
        this.p1y = y1;
        this.p2x = x2;
        this.p2y = y2;
    }

    // Point of the quadratic curve through p0, p1, p2 at step t of 40, in integer arithmetic.
    public final int[] pointAt40(int t) {
        int x;
        int y;
        int s = 40 - t;
        // Every term is scaled by 40 squared and divided back at the end, so the middle weight
        // s*80*t/40 equals 2*s*t. Example: t=20, p0x 0, p1x 40, p2x 80 gives (0+32000+32000)/1600
        // = 40.
        x = s * s * this.p0x + s * 80 * t * this.p1x / 40 + t * t * this.p2x;
        y = s * s * this.p0y + s * 80 * t * this.p1y / 40 + t * t * this.p2y;
        x = x / 1600;
        y = y / 1600;

        return new int[]{x, y};
    }

    // Point of the quadratic curve through p0, p1, p2 at step t of 80, in integer arithmetic.
    public final int[] pointAt80(int t) {
        int x;
        int y;
        int s = 80 - t;
        // The terms here reach about 6400 times a coordinate, so very large coordinates can
        // overflow int.
        x = s * s * this.p0x + s * 160 * t * this.p1x / 80 + t * t * this.p2x;
        y = s * s * this.p0y + s * 160 * t * this.p1y / 80 + t * t * this.p2y;
        x = x / 6400;
        y = y / 6400;
        return new int[]{x, y};

    }
}
