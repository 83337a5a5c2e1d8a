/*
 * Tile maps of the public map stages: six rows of 64x64 tiles, each value an index into
 * FarmScene's mapTiles (/bg.dat 31-41 for defaultTiles, 31-42 for altTiles and smallTiles).
 * placeObjects adds the map's fixed objects to the scene once after its sprites were cleared.
 */
public class TileMaps {
    public static byte[][] defaultTiles = {
        { 0, 0, 1, 0, 0, 1, 0, 0, 0 },
        { 2, 2, 2, 2, 2, 2, 2, 2, 2 },
        { 3, 4, 3, 3, 5, 3, 3, 4, 3 },
        { 6, 6, 6, 6, 6, 6, 6, 6, 6 },
        { 7, 8, 7, 7, 9, 7, 8, 7, 7 },
        { 10, 10, 10, 10, 10, 10, 10, 10, 10 }
    };
    public static byte[][] altTiles = {
        { 0, 1, 0, 0, 1, 0, 0, 1, 0 },
        { 2, 2, 2, 11, 2, 2, 2, 2, 2 },
        { 3, 4, 3, 11, 5, 3, 3, 4, 3 },
        { 6, 6, 6, 11, 6, 6, 6, 6, 6 },
        { 7, 8, 7, 11, 9, 7, 8, 7, 7 },
        { 10, 10, 10, 10, 10, 10, 10, 10, 10 }
    };
    public static byte[][] smallTiles = {
        { 0, 1, 0, 0, 1, 0 },
        { 2, 2, 11, 2, 2, 2 },
        { 3, 4, 11, 5, 3, 3 },
        { 6, 6, 11, 6, 6, 6 },
        { 7, 8, 11, 9, 7, 7 },
        { 10, 10, 10, 10, 10, 10 }
    };
    public static boolean objectsPlaced;

    /** The maps hold no fixed objects besides their tiles, so placing them only marks it done. */
    public static void placeObjects() {
        objectsPlaced = true;
    }
}
