/**
 * Holds constant tables for seven pieces and for three frame-animation families. Each piece has a
 * three-number tray entry and two point lists: a grid list and a Strip45 list of equal length.
 * Each family links three levels by id. Rects are {id, x, y, width, height}, layouts have rows
 * that place rect ids at positions, and animations have rows that name a layout and carry a time.
 * The drag, sprite and scene tables all follow this shape. Interface fields are implicitly public
 * static final, so every implementer shares these same arrays, and their elements can still be
 * written.
 */
public interface GameData {
    /**
     * Every pieceNStrip and its pieceNStrip45 hold the same number of points (7, 7, 3, 4, 3, 4 and
     * 4 for pieces 0 to 6), so an edit to one needs a matching point in the other.
     */
    int[] piece0Tray = {4, 2, 0};
    /**
     * Strip points lie on a 26-unit grid, with 13 used as a half step in pieces 5 and 6.
     */
    int[][] piece0Strip = {{52, 0}, {52, 26}, {26, 26}, {52, 52}, {26, 52}, {26, 26}, {0, 52}};
    int[][] piece0Strip45 = {{0, 18}, {18, 36}, {36, 18}, {36, 54}, {54, 36}, {36, 18}, {72, 18}};
    int[] piece1Tray = {146, 2, 4};
    int[][] piece1Strip = {{0, 0}, {26, 0}, {26, 26}, {52, 0}, {52, 26}, {26, 26}, {52, 52}};
    int[][] piece1Strip45 = {{18, 0}, {36, 18}, {18, 36}, {54, 36}, {36, 54}, {18, 36}, {18, 72}};
    int[] piece2Tray = {67, 20, 0};
    int[][] piece2Strip = {{0, 0}, {26, 26}, {0, 26}};
    int[][] piece2Strip45 = {{27, 0}, {27, 36}, {9, 18}};
    int[] piece3Tray = {83, 5, 1};
    /**
     * Here the Strip45 points equal the Strip points turned 45 degrees. (26,0) becomes about
     * (18.4,18.4), truncated to 18, and (0,26) becomes (-18.4,18.4). Shifting x by 18 then gives
     * {18,0}, {36,18}, {0,18} and {18,36}.
     */
    int[][] piece3Strip = {{0, 0}, {26, 0}, {0, 26}, {26, 26}};
    int[][] piece3Strip45 = {{18, 0}, {36, 18}, {0, 18}, {18, 36}};
    int[] piece4Tray = {114, 18, 4};
    /**
     * Piece 4 follows the same 45-degree turn, shifted by 18 in x and 9 in y, which lands (0,0) on
     * {18,9}.
     */
    int[][] piece4Strip = {{0, 0}, {26, 0}, {0, 26}};
    int[][] piece4Strip45 = {{18, 9}, {36, 27}, {0, 27}};
    int[] piece5Tray = {170, 2, 0};
    int[][] piece5Strip = {{13, 0}, {39, 26}, {13, 26}, {39, 52}};
    int[][] piece5Strip45 = {{36, 0}, {36, 36}, {18, 18}, {18, 54}};
    int[] piece6Tray = {0, 5, 5};
    int[][] piece6Strip = {{13, 0}, {39, 26}, {13, 26}, {13, 52}};
    int[][] piece6Strip45 = {{36, 0}, {36, 36}, {18, 18}, {0, 36}};
    int[] largeTriangleSize = {53, 73};
    int[] smallTriangleSize = {27, 37};
    int[] squareSize = {27, 37};
    int[] parallelogramSize = {53, 55};
    int[] mediumTriangleSize = {53, 37};
    /**
     * Drag rect rows read as {id, x, y, width, height}; the id equals the row's index in
     * dragRects, so appending a rect keeps older ids valid.
     */
    int[] dragRect0 = {0, 9, 9, 21, 23};
    /**
     * The x values rise from 9 to 446 while y stays at 13 or less, so the twelve rects lie left to
     * right in one horizontal band.
     */
    int[] dragRect1 = {1, 52, 13, 16, 16};
    int[] dragRect2 = {2, 85, 4, 29, 33};
    int[] dragRect3 = {3, 127, 8, 26, 26};
    int[] dragRect4 = {4, 161, 1, 37, 39};
    int[] dragRect5 = {5, 204, 5, 31, 32};
    int[] dragRect6 = {6, 242, 2, 37, 35};
    int[] dragRect7 = {7, 284, 5, 31, 31};
    int[] dragRect8 = {8, 327, 3, 28, 33};
    int[] dragRect9 = {9, 365, 6, 28, 27};
    int[] dragRect10 = {10, 408, 4, 23, 27};
    int[] dragRect11 = {11, 446, 7, 23, 24};
    int[][] dragRects = {dragRect0, dragRect1, dragRect2, dragRect3, dragRect4, dragRect5, dragRect6, dragRect7, dragRect8, dragRect9, dragRect10, dragRect11};
    /**
     * Layout rows after the header are {rectId, x, y, 0}. The last field is 0 in every layout row
     * of this file, and a drag layout holds one, two or three rects.
     */
    int[][] dragLayout0 = {{0}, {dragRect10[0], 5, 15, 0}};
    int[][] dragLayout1 = {{1}, {dragRect0[0], 0, 11, 0}, {dragRect2[0], 11, 3, 0}};
    int[][] dragLayout2 = {{2}, {dragRect10[0], 0, 8, 0}, {dragRect1[0], 15, 0, 0}, {dragRect3[0], 22, 11, 0}};
    int[][] dragLayout3 = {{3}, {dragRect10[0], 20, 5, 0}, {dragRect8[0], 20, 15, 0}};
    int[][] dragLayout4 = {{4}, {dragRect1[0], 8, 28, 0}, {dragRect2[0], 17, 12, 0}};
    int[][] dragLayout5 = {{5}, {dragRect3[0], 5, 23, 0}, {dragRect4[0], 12, 7, 0}, {dragRect0[0], 42, 2, 0}};
    int[][] dragLayout6 = {{6}, {dragRect5[0], 4, 20, 0}, {dragRect6[0], 12, 7, 0}};
    int[][] dragLayout7 = {{7}, {dragRect7[0], 6, 22, 0}, {dragRect10[0], 18, 13, 0}};
    /**
     * Index here must equal each layout's row-0 id, since drag animations refer to layouts
     * through dragLayout*[0][0].
     */
    int[][][] dragLayouts = {dragLayout0, dragLayout1, dragLayout2, dragLayout3, dragLayout4, dragLayout5, dragLayout6, dragLayout7};
    /**
     * Animation row 0 is {animationId, flag}; the remaining rows are {layoutId, 0, 0, time}. Here
     * the outer entries get 50 and the inner ones 100.
     */
    int[][] dragAnimation0 = {{0, 0}, {dragLayout0[0][0], 0, 0, 50}, {dragLayout1[0][0], 0, 0, 100}, {dragLayout2[0][0], 0, 0, 100}, {dragLayout3[0][0], 0, 0, 50}};
    /**
     * dragAnimation0 plays layouts 0 to 3 and dragAnimation1 plays layouts 4 to 7, each for 50 +
     * 100 + 100 + 50 = 300 time units.
     */
    int[][] dragAnimation1 = {{1, 0}, {dragLayout4[0][0], 0, 0, 50}, {dragLayout5[0][0], 0, 0, 100}, {dragLayout6[0][0], 0, 0, 100}, {dragLayout7[0][0], 0, 0, 50}};
    int[][][] dragAnimations = {dragAnimation0, dragAnimation1};
    /**
     * Same {id, x, y, width, height} shape as the drag rects, indexed by id through spriteRects.
     */
    int[] spriteRect0 = {0, 44, 0, 41, 48};
    /**
     * Id order differs from left-to-right order here: rect1 starts at x 0 and rect0 at x 44, so a
     * lookup has to go by id rather than by x.
     */
    int[] spriteRect1 = {1, 0, 0, 42, 47};
    int[] spriteRect2 = {2, 86, 0, 44, 47};
    int[] spriteRect3 = {3, 131, 2, 46, 46};
    int[][] spriteRects = {spriteRect0, spriteRect1, spriteRect2, spriteRect3};
    /**
     * Each animSet wraps a single sprite rect at (0, 0), one set per rect, and each set id equals
     * its rect id.
     */
    int[][] animSet0 = {{0}, {spriteRect0[0], 0, 0, 0}};
    int[][] animSet1 = {{1}, {spriteRect1[0], 0, 0, 0}};
    int[][] animSet2 = {{2}, {spriteRect2[0], 0, 0, 0}};
    int[][] animSet3 = {{3}, {spriteRect3[0], 0, 0, 0}};
    int[][][] animSets = {animSet0, animSet1, animSet2, animSet3};
    int[][] stepSet0 = {{0, 1}, {animSet0[0][0], 0, 0, 50}};
    /**
     * Alternates sets 0 and 3 for 50 + 500 + 200 + 500 = 1250 time units.
     */
    int[][] stepSet1 = {{1, 0}, {animSet0[0][0], 0, 0, 50}, {animSet3[0][0], 0, 0, 500}, {animSet0[0][0], 0, 0, 200}, {animSet3[0][0], 0, 0, 500}};
    /**
     * Unlike the layout rows, these rows carry nonzero middle fields, ranging from -2 to 2. The
     * eight steps total 7 × 50 + 200 = 550 time units.
     */
    int[][] stepSet2 = {{2, 1}, {animSet1[0][0], -2, -1, 50}, {animSet0[0][0], 0, -2, 50}, {animSet2[0][0], 2, -1, 50}, {animSet3[0][0], 0, 0, 50}, {animSet1[0][0], -2, -2, 50}, {animSet0[0][0], 0, 0, 50}, {animSet2[0][0], 2, -2, 50}, {animSet0[0][0], 0, 0, 200}};
    int[][][] stepSets = {stepSet0, stepSet1, stepSet2};
    /**
     * Tile rows share the {id, x, y, width, height} shape, and each id equals its index in tiles,
     * from 0 to 26.
     */
    int[] tile0 = {0, 198, 36, 43, 52};
    int[] tile1 = {1, 161, 68, 29, 18};
    int[] tile2 = {2, 4, 10, 16, 13};
    int[] tile3 = {3, 24, 7, 17, 17};
    int[] tile4 = {4, 44, 4, 18, 24};
    int[] tile5 = {5, 69, 8, 6, 11};
    int[] tile6 = {6, 83, 8, 18, 6};
    int[] tile7 = {7, 136, 9, 21, 13};
    int[] tile8 = {8, 110, 8, 22, 14};
    int[] tile9 = {9, 161, 7, 21, 16};
    int[] tile10 = {10, 185, 10, 23, 12};
    int[] tile11 = {11, 1, 119, 77, 15};
    int[] tile12 = {12, 81, 106, 76, 20};
    int[] tile13 = {13, 175, 98, 28, 42};
    int[] tile14 = {14, 215, 99, 31, 31};
    int[] tile15 = {15, 60, 30, 21, 23};
    int[] tile16 = {16, 43, 59, 23, 23};
    int[] tile17 = {17, 81, 31, 19, 23};
    int[] tile18 = {18, 103, 31, 20, 26};
    int[] tile19 = {19, 127, 31, 24, 21};
    int[] tile20 = {20, 154, 31, 22, 28};
    int[] tile21 = {21, 178, 31, 17, 29};
    int[] tile22 = {22, 212, 6, 19, 28};
    int[] tile23 = {23, 9, 34, 20, 20};
    int[] tile24 = {24, 71, 60, 20, 21};
    int[] tile25 = {25, 36, 32, 20, 20};
    int[] tile26 = {26, 5, 62, 32, 39};
    int[][] tiles = {tile0, tile1, tile2, tile3, tile4, tile5, tile6, tile7, tile8, tile9, tile10, tile11, tile12, tile13, tile14, tile15, tile16, tile17, tile18, tile19, tile20, tile21, tile22, tile23, tile24, tile25, tile26};
    /**
     * Every scene layout starts with tile0 and then tile1 placed 6 to the right of it and 47 below
     * it, for example (17,0) then (23,47), or (17,4) then (23,51) in sceneLayout12.
     */
    int[][] sceneLayout0 = {{0}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile7[0], 29, 11, 0}, {tile2[0], 32, 26, 0}, {tile15[0], 0, 51, 0}, {tile16[0], 53, 52, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout1 = {{1}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile8[0], 28, 10, 0}, {tile5[0], 37, 30, 0}, {tile15[0], 2, 50, 0}, {tile16[0], 51, 50, 0}, {tile11[0], 3, 77, 0}};
    /**
     * Layouts 2 and 3 place six tiles where the others place seven, so a reader of these tables
     * cannot assume a fixed row count.
     */
    int[][] sceneLayout2 = {{2}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile7[0], 29, 11, 0}, {tile23[0], 15, 51, 0}, {tile19[0], 30, 35, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout3 = {{3}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile8[0], 28, 10, 0}, {tile15[0], 2, 50, 0}, {tile19[0], 31, 33, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout4 = {{4}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile7[0], 29, 11, 0}, {tile3[0], 32, 26, 0}, {tile20[0], 0, 35, 0}, {tile24[0], 45, 52, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout5 = {{5}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile9[0], 29, 9, 0}, {tile3[0], 32, 26, 0}, {tile20[0], 0, 34, 0}, {tile24[0], 45, 52, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout6 = {{6}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile9[0], 29, 9, 0}, {tile3[0], 32, 26, 0}, {tile20[0], 2, 37, 0}, {tile24[0], 46, 52, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout7 = {{7}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile9[0], 28, 8, 0}, {tile5[0], 37, 30, 0}, {tile15[0], 2, 50, 0}, {tile16[0], 51, 50, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout8 = {{8}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile7[0], 28, 10, 0}, {tile6[0], 32, 30, 0}, {tile15[0], 0, 48, 0}, {tile16[0], 52, 48, 0}, {tile11[0], 3, 77, 0}};
    /**
     * Most layouts end with tile11 at (3,77). Layout 9 uses tile12 at (3,70), layout 14 moves
     * tile11 to (3,81), and layouts 15 and 16 end with tile14 and tile13 instead.
     */
    int[][] sceneLayout9 = {{9}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile10[0], 28, 10, 0}, {tile6[0], 32, 30, 0}, {tile15[0], 0, 45, 0}, {tile16[0], 52, 45, 0}, {tile12[0], 3, 70, 0}};
    int[][] sceneLayout10 = {{10}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile8[0], 28, 10, 0}, {tile5[0], 37, 28, 0}, {tile21[0], 5, 30, 0}, {tile24[0], 45, 52, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout11 = {{11}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile8[0], 28, 10, 0}, {tile5[0], 37, 28, 0}, {tile22[0], 7, 30, 0}, {tile24[0], 45, 52, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout12 = {{12}, {tile0[0], 17, 4, 0}, {tile1[0], 23, 51, 0}, {tile10[0], 28, 15, 0}, {tile2[0], 32, 32, 0}, {tile15[0], 0, 45, 0}, {tile25[0], 50, 45, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout13 = {{13}, {tile0[0], 17, 1, 0}, {tile1[0], 23, 48, 0}, {tile10[0], 28, 12, 0}, {tile2[0], 32, 29, 0}, {tile15[0], 0, 46, 0}, {tile25[0], 50, 40, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout14 = {{14}, {tile0[0], 17, 1, 0}, {tile1[0], 23, 48, 0}, {tile9[0], 28, 10, 0}, {tile3[0], 32, 29, 0}, {tile15[0], 2, 50, 0}, {tile25[0], 52, 33, 0}, {tile11[0], 3, 81, 0}};
    int[][] sceneLayout15 = {{15}, {tile0[0], 17, 1, 0}, {tile1[0], 23, 48, 0}, {tile9[0], 28, 10, 0}, {tile3[0], 32, 29, 0}, {tile15[0], 6, 52, 0}, {tile25[0], 52, 25, 0}, {tile14[0], 25, 73, 0}};
    int[][] sceneLayout16 = {{16}, {tile0[0], 17, 1, 0}, {tile1[0], 23, 48, 0}, {tile9[0], 28, 10, 0}, {tile3[0], 32, 29, 0}, {tile15[0], 6, 52, 0}, {tile25[0], 52, 19, 0}, {tile13[0], 27, 70, 0}};
    /**
     * Negative x values here (-2, and -8 in layout 18) place a tile to the left of the layout
     * origin.
     */
    int[][] sceneLayout17 = {{17}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile10[0], 29, 11, 0}, {tile3[0], 32, 26, 0}, {tile20[0], -2, 33, 0}, {tile24[0], 47, 51, 0}, {tile11[0], 3, 77, 0}};
    int[][] sceneLayout18 = {{18}, {tile0[0], 17, 0, 0}, {tile1[0], 23, 47, 0}, {tile9[0], 29, 9, 0}, {tile3[0], 32, 26, 0}, {tile26[0], -8, 22, 0}, {tile24[0], 49, 50, 0}, {tile11[0], 3, 77, 0}};
    int[][][] sceneLayouts = {sceneLayout0, sceneLayout1, sceneLayout2, sceneLayout3, sceneLayout4, sceneLayout5, sceneLayout6, sceneLayout7, sceneLayout8, sceneLayout9, sceneLayout10, sceneLayout11, sceneLayout12, sceneLayout13, sceneLayout14, sceneLayout15, sceneLayout16, sceneLayout17, sceneLayout18};
    /**
     * Row 0 of each action is {id, flag}. The flag is 1 for actions 0, 1, 3 and 7 and 0 for the
     * rest. Action 0 shows layout 0 for 10000 and layout 1 for 1000, 11000 in all.
     */
    int[][] sceneAction0 = {{0, 1}, {sceneLayout0[0][0], 0, 0, 10000}, {sceneLayout1[0][0], 0, 0, 1000}};
    int[][] sceneAction1 = {{1, 1}, {sceneLayout2[0][0], 0, 0, 8000}, {sceneLayout3[0][0], 0, 0, 1000}};
    /**
     * Cycles layouts 6, 4, 5, 4, 5 and 6 at 100 each, 600 in all.
     */
    int[][] sceneAction2 = {{2, 0}, {sceneLayout6[0][0], 0, 0, 100}, {sceneLayout4[0][0], 0, 0, 100}, {sceneLayout5[0][0], 0, 0, 100}, {sceneLayout4[0][0], 0, 0, 100}, {sceneLayout5[0][0], 0, 0, 100}, {sceneLayout6[0][0], 0, 0, 100}};
    int[][] sceneAction3 = {{3, 1}, {sceneLayout7[0][0], 0, 0, 5000}, {sceneLayout8[0][0], 0, 0, 2000}, {sceneLayout7[0][0], 0, 0, 3000}, {sceneLayout8[0][0], 0, 0, 1000}};
    /**
     * Replays layout 9 with its middle fields stepping through (1,4), (2,6) and (3,4), then holds
     * layouts 7 and 8 with 3 in the second field. The total is 50 + 100 + 200 + 100 + 3000 + 1000
     * = 4450.
     */
    int[][] sceneAction4 = {{4, 0}, {sceneLayout9[0][0], 0, 0, 50}, {sceneLayout9[0][0], 1, 4, 100}, {sceneLayout9[0][0], 2, 6, 200}, {sceneLayout9[0][0], 3, 4, 100}, {sceneLayout7[0][0], 3, 0, 3000}, {sceneLayout8[0][0], 3, 0, 1000}};
    /**
     * Alternates layouts 10 and 11 for 200, 200, 100, 200, 200 and 100, 1000 in all.
     */
    int[][] sceneAction5 = {{5, 0}, {sceneLayout10[0][0], 0, 0, 200}, {sceneLayout11[0][0], 0, 0, 200}, {sceneLayout10[0][0], 0, 0, 100}, {sceneLayout11[0][0], 0, 0, 200}, {sceneLayout10[0][0], 0, 0, 200}, {sceneLayout11[0][0], 0, 0, 100}};
    /**
     * Runs layouts 12 to 16 and back, with the third field going 0, 0, 4, 8, 13, 15, 13, 8, 4, 0,
     * 0, symmetric about the middle layout16 row. The total is 3 × 100 + 8 × 50 = 700.
     */
    int[][] sceneAction6 = {{6, 0}, {sceneLayout12[0][0], 0, 0, 100}, {sceneLayout13[0][0], 0, 0, 100}, {sceneLayout14[0][0], 0, 4, 50}, {sceneLayout15[0][0], 0, 8, 50}, {sceneLayout16[0][0], 0, 13, 50}, {sceneLayout16[0][0], 0, 15, 50}, {sceneLayout16[0][0], 0, 13, 50}, {sceneLayout15[0][0], 0, 8, 50}, {sceneLayout14[0][0], 0, 4, 50}, {sceneLayout13[0][0], 0, 0, 50}, {sceneLayout12[0][0], 0, 0, 100}};
    /**
     * Holds layout 18 for 10000 between short frames of 100, 50 and 100, for 10300 in all.
     */
    int[][] sceneAction7 = {{7, 1}, {sceneLayout6[0][0], 0, 0, 100}, {sceneLayout4[0][0], 0, 0, 50}, {sceneLayout17[0][0], 0, 0, 50}, {sceneLayout18[0][0], 0, 0, 10000}, {sceneLayout4[0][0], 0, 0, 100}};
    /**
     * The index of each action equals the id in its row 0, from 0 to 7, matching how layouts are
     * listed by id.
     */
    int[][][] sceneActions = {sceneAction0, sceneAction1, sceneAction2, sceneAction3, sceneAction4, sceneAction5, sceneAction6, sceneAction7};
}
