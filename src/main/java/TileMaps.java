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

    /**
     * The ranch (stage 34) has one fixed object: its feeding trough, the sprite of kind 6 that
     * BattleHud offers "Cho ăn" on (108 {4,4,room,1}) and FarmScreen.setTroughEmpty shows empty (on)
     * or filled (off); the animals walk to it (FarmAnimal.onTimeOfDay). The market (stage 33) has
     * the three stall seats (ToggleButton) that 108/9/23 fills and a player rents (9/24). The other
     * maps hold none.
     */
    public static void placeObjects() {
        if (!objectsPlaced && FarmScene.stage == 34) {
            FarmScene.sprites.addElement(new Sprite((byte) 6, 224, 290, -20, -10, 40, 20, AppContext.onIcon));
        }
        if (!objectsPlaced && FarmScene.stage == 33) {
            for (int i = 0; i < FarmScreen.stallSeats.length; i++) {
                FarmScreen.stallSeats[i] = new ToggleButton(140 + 150 * i, 250, i, LocalizedStrings.getLabel(536),
                        ResourceLoader2.loadImageFrom("/barn.dat", 72));
                FarmScene.sprites.addElement(FarmScreen.stallSeats[i]);
            }
        }
        objectsPlaced = true;
    }
}
