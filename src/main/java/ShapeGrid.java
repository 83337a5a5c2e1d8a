/**
 * Builds a 4x4 tile map of the farm plots that hold an unripe crop with id 56 or 57. It first
 * marks each such plot 1, then stamps full rectangles of marked plots with corner, edge and
 * interior values from 2 to 10. The last 0/1 map and the last stamped result are cached, so when
 * the marked plots have not changed, the cached result is copied back instead of searching again.
 * grid is the public output; the other two grids are internal caches.
 */
public final class ShapeGrid {
    public static int[][] grid = new int[4][4];
    /**
     * The 0/1 map from the previous call, used to detect change.
     */
    private static int[][] previousGrid = new int[4][4];
    /**
     * The stamped result from the last full search.
     */
    private static int[][] baseGrid = new int[4][4];

    /**
     * Pairs of {rows, columns}, ordered from largest area to smallest, matching the shapes below
     * index for index.
     */
    private static int[][] shapeSizes = new int[][]{
        {4, 4}, {3, 4}, {4, 3}, {3, 3}, {2, 4}, {4, 2}, {2, 3}, {3, 2}, {2, 2}
    };

    private static int[][][] shapes = new int[][][]{
        {
            {2, 3, 3, 4},
            {5, 6, 6, 7},
            {5, 6, 6, 7},
            {8, 9, 9, 10}
        },
        {
            {2, 3, 3, 4},
            {5, 6, 6, 7},
            {8, 9, 9, 10}
        },
        {
            {2, 3, 4},
            {5, 6, 7},
            {5, 6, 7},
            {8, 9, 10}
        },
        {
            {2, 3, 4},
            {5, 6, 7},
            {8, 9, 10}
        },
        {
            {2, 3, 3, 4},
            {8, 9, 9, 10}
        },
        {
            {2, 4},
            {5, 7},
            {5, 7},
            {8, 10}
        },
        {
            {2, 3, 4},
            {8, 9, 10}
        },
        {
            {2, 4},
            {5, 7},
            {8, 10}
        },
        {
            {2, 4},
            {8, 10}
        }
    };

    public static void fillGrid() {
        for (int index = 0; index < GameState.getInstance().plotCount; ++index) {
            // Plots fill the grid row by row; e.g. plot 9 lands at row 2, column 1. plotCount must
            // not exceed 16.
            int row = index >> 2;
            int col = index % 4;
            grid[row][col] = 0;
            CardState card;
            if (GameState.getInstance().plotLoaded[index]
                    && !FarmScreen2.isReady(card = GameState.getInstance().getPlot(index))
                    && (card.cropId == 56 || card.cropId == 57)) {
                grid[row][col] = 1;
            }
        }

        boolean unchanged = true;
        for (int r = 0; r < 4; ++r) {
            for (int c = 0; c < 4; ++c) {
                if (grid[r][c] != previousGrid[r][c]) {
                    unchanged = false;
                    break;
                }
            }
        }

        // Before the first change all three grids are zero, so a farm with no such plots yields an
        // all-zero grid.
        if (unchanged) {
            for (int r = 0; r < 4; ++r) {
                System.arraycopy(baseGrid[r], 0, grid[r], 0, 4);
            }
            return;
        }

        for (int r = 0; r < 4; ++r) {
            System.arraycopy(grid[r], 0, previousGrid[r], 0, 4);
        }

        // Replace every fully occupied rectangle with the tile indices of the matching shape.
        for (int shapeIdx = 0; shapeIdx < 9; ++shapeIdx) {
            // Tries every top-left corner where the shape fits; e.g. a shape of 3 rows and 2
            // columns tries start rows 0-1 and start columns 0-2.
            for (int startR = 0; startR < 5 - shapeSizes[shapeIdx][0]; ++startR) {
                for (int startC = 0; startC < 5 - shapeSizes[shapeIdx][1]; ++startC) {
                    boolean canPlace = true;
                    scan:
                    for (int r = startR; r < startR + shapeSizes[shapeIdx][0]; ++r) {
                        for (int c = startC; c < startC + shapeSizes[shapeIdx][1]; ++c) {
                            // Cells already stamped hold 2 to 10, not 1, so a rectangle that
                            // overlaps an earlier, larger shape is rejected and each plot is
                            // stamped at most once.
                            if (grid[r][c] == 0 || grid[r][c] != 1) {
                                canPlace = false;
                                break scan;
                            }
                        }
                    }

                    if (canPlace) {
                        for (int i = 0; i < shapeSizes[shapeIdx][0]; ++i) {
                            System.arraycopy(shapes[shapeIdx][i], 0, grid[startR + i], startC, shapeSizes[shapeIdx][1]);
                        }
                    }
                }
            }
        }

        // Caches the stamped result for later calls that see an unchanged map.
        for (int r = 0; r < 4; ++r) {
            System.arraycopy(grid[r], 0, baseGrid[r], 0, 4);
        }
    }
}
