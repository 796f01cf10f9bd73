/*
 * Checks MathUtil's overlap, point-in-triangle, rectangle and page-start helpers on hand-built
 * coordinates. It then builds fresh Board objects to test all seven pieces under all eight
 * rotations. Corner sets from getCells are compared between rotations without regard to order.
 * Each outline point of a piece, with its eight neighbours, must fall inside one of the piece's
 * triangles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The geometry that snapping, fitting and overlaps rest on.
 */
public class GeometryTest {

    /**
     * overlaps takes each triangle with its own offset, so this is the unshifted position.
     */
    private static final int[] ZERO = {0, 0};

    @Test
    public void trianglesThatOnlyTouchDoNotOverlap() {
        // a and b share the diagonal from (20, 0) to (0, 20). Touching along it or at a corner, or
        // lying apart, must not count as overlap. Shifting b one pixel left, or a by (5, 5), must
        // count.
        int[][] a = {{0, 0}, {20, 0}, {0, 20}};
        int[][] b = {{20, 0}, {0, 20}, {20, 20}};
        assertFalse(MathUtil.overlaps(a, ZERO, b, ZERO));
        assertFalse(MathUtil.overlaps(a, ZERO, a, new int[]{20, 0}));
        assertFalse(MathUtil.overlaps(a, ZERO, a, new int[]{20, 20}));
        assertTrue(MathUtil.overlaps(a, ZERO, b, new int[]{-1, 0}));
        assertTrue(MathUtil.overlaps(a, ZERO, a, new int[]{5, 5}));
        assertFalse(MathUtil.overlaps(a, ZERO, a, new int[]{40, 0}));
    }

    @Test
    public void aPointOnTheEdgeOfATriangleCollides() {
        // Edge points count: (10, 10) lies on the hypotenuse x + y = 20, while (11, 10), with a
        // sum of 21, lies outside. For inRect at x 10, y 25, 220 by 220, the far corner (230, 245)
        // is inside and x 231 is not.
        int[] a = {0, 0}, b = {20, 0}, c = {0, 20};
        assertNotEquals(0, MathUtil.collides(a, b, c, new int[]{10, 10}));
        assertNotEquals(0, MathUtil.collides(a, b, c, new int[]{5, 5}));
        assertEquals(0, MathUtil.collides(a, b, c, new int[]{11, 10}));
        assertTrue(MathUtil.inRect(new int[]{230, 245}, 10, 25, 220, 220));
        assertFalse(MathUtil.inRect(new int[]{231, 100}, 10, 25, 220, 220));
    }

    @Test
    public void pagesStartEveryTenLevels() {
        // The expected values fit (level - 1) / 10 * 10 + 1, for example 20 gives 11 and 22 gives
        // 21.
        assertEquals(1, MathUtil.pageStart(1));
        assertEquals(1, MathUtil.pageStart(10));
        assertEquals(11, MathUtil.pageStart(11));
        assertEquals(11, MathUtil.pageStart(20));
        assertEquals(21, MathUtil.pageStart(22));
    }

    /**
     * A new Board for each call, so a rotation set for one case never carries into the next.
     */
    private static int[][] corners(int index, int rotation) {
        Board board = new Board(1, true, 0);
        board.setRotation(index, rotation);
        return board.pieces[index].getCells();
    }

    /**
     * Order-free comparison: with equal lengths, every corner of a must appear somewhere in b.
     */
    private static boolean sameCorners(int[][] a, int[][] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int[] p : a) {
            boolean found = false;
            for (int[] q : b) {
                found |= p[0] == q[0] && p[1] == q[1];
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * getSize minus one is the coordinate used to turn and mirror corners below.
     */
    private static int last(int index, int rotation) {
        Board board = new Board(1, true, 0);
        board.setRotation(index, rotation);
        return board.pieces[index].getSize() - 1;
    }

    @Test
    public void turnsFollowTheImagesThatGetPieceImageTurns() {
        for (int index = 0; index < 7; index++) {
            for (int rotation = 0; rotation < 8; rotation++) {
                int[][] cells = corners(index, rotation);
                // Pieces 3 and 5 must have four corners, the others three.
                assertEquals(index == 3 || index == 5 ? 4 : 3, cells.length);
                int last = last(index, rotation);
                int[][] expected = new int[cells.length][];
                // A clockwise turn maps (x, y) to (last - y, x), so a corner at (0, 0) goes to
                // (last, 0). Piece 5 takes this check only from rotations 0 and 1, and from
                // rotations 0 to 3 against r + 4 with the mirror (x, y) to (x, last - y).
                if (rotation < 6 && (index != 5 || rotation < 2)) {
                    // two steps on: the same image turned 90 degrees clockwise
                    for (int i = 0; i < cells.length; i++) {
                        expected[i] = new int[]{last - cells[i][1], cells[i][0]};
                    }
                    assertTrue("piece " + index + " turn " + rotation, sameCorners(expected, corners(index, rotation + 2)));
                }
                if (index == 5 && rotation < 4) {
                    // four steps on: turned 180 degrees and mirrored
                    for (int i = 0; i < cells.length; i++) {
                        expected[i] = new int[]{cells[i][0], last - cells[i][1]};
                    }
                    assertTrue("turn " + rotation, sameCorners(expected, corners(5, rotation + 4)));
                }
            }
        }
    }

    @Test
    public void outlinePointsLieInsideThePieceAndNotOnItsBorder() {
        // The point itself and every neighbour one pixel away must each lie in some triangle of
        // the piece, so no outline point sits on the piece's border.
        for (int index = 0; index < 7; index++) {
            for (int rotation = 0; rotation < 8; rotation++) {
                Board board = new Board(1, true, 0);
                board.setRotation(index, rotation);
                Piece piece = board.pieces[index];
                piece.x = 100;
                piece.y = 100;
                for (int[] point : piece.outline) {
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dy = -1; dy <= 1; dy++) {
                            boolean inside = false;
                            // Shapes are numbered from 1 to shapeCount.
                            for (int n = 1; n <= piece.shapeCount; n++) {
                                int[][] shape = piece.getShape(n);
                                inside |= MathUtil.collides(shape[0], shape[1], shape[2], new int[]{point[0] + dx, point[1] + dy}) != 0;
                            }
                            assertTrue("piece " + index + " turn " + rotation, inside);
                        }
                    }
                }
            }
        }
    }
}
