/**
 * One of the seven tangram pieces: its place, its turn and its geometry in that turn. The
 * geometry comes from GameData's tables: piece i has a point strip at 0 degrees and one at 45,
 * whose consecutive triples are its triangles, drawn in an image of the kind's size. Rotation 0
 * to 7 turns in 45-degree steps as getPieceImage turns the images: odd rotations use the
 * 45-degree strip, and each step of two turns it 90 degrees clockwise; piece 5 is also mirrored
 * from rotation 4 on.
 */
public final class Piece {

    private static final int[][][][] strips = {
            {GameData.piece0Strip, GameData.piece0Strip45}, {GameData.piece1Strip, GameData.piece1Strip45},
            {GameData.piece2Strip, GameData.piece2Strip45}, {GameData.piece3Strip, GameData.piece3Strip45},
            {GameData.piece4Strip, GameData.piece4Strip45}, {GameData.piece5Strip, GameData.piece5Strip45},
            {GameData.piece6Strip, GameData.piece6Strip45}};
    private static final int[][] sizes = {GameData.largeTriangleSize, GameData.largeTriangleSize,
            GameData.smallTriangleSize, GameData.squareSize, GameData.smallTriangleSize,
            GameData.parallelogramSize, GameData.mediumTriangleSize};

    public int x, y, rotation;
    /**
     * Score of the next placement: 0 gives 5 seconds, 1 (after a missed drop) 2, and 2 (once
     * scored) nothing.
     */
    public int kind;
    /**
     * placed: put away, no longer drawn nor moved; inStart: waiting in the tray; locked: snapped
     * onto the target.
     */
    public boolean placed, inStart, locked;
    public int shapeCount;
    /**
     * Points inside the piece, one in each triangle, that must all land inside the target.
     */
    public int[][] outline;
    /**
     * Every point of the strip: the corners and the middles of the edges, where other pieces
     * snap.
     */
    public int[][] snapPoints;
    /**
     * The point held under the cursor: the middle of the corners.
     */
    public int[] grabOffset;

    private final int index;
    private int[][] points, cells;
    private int size;

    public Piece(int index) {
        this.index = index;
        refresh();
    }

    /**
     * Triangle n, from 1 to shapeCount, as {a, b, c}.
     */
    public int[][] getShape(int n) {
        return new int[][]{points[n - 1], points[n], points[n + 1]};
    }

    /**
     * The corners, three or four.
     */
    public int[][] getCells() {
        return cells;
    }

    public int[] getPosition() {
        return new int[]{x, y};
    }

    /**
     * Side of the piece's square image in the current turn.
     */
    public int getSize() {
        return size;
    }

    /**
     * Works the geometry out again for the current rotation.
     */
    public void refresh() {
        int[][] strip = strips[index][rotation & 1];
        size = sizes[index][rotation & 1];
        int last = size - 1;
        points = new int[strip.length][];
        for (int i = 0; i < strip.length; i++) {
            int px = strip[i][0];
            int py = strip[i][1];
            for (int turn = 0; turn < rotation >> 1; turn++) {
                int t = px;
                px = last - py;
                py = t;
            }
            if (index == 5 && rotation >= 4) {
                px = last - px;
            }
            points[i] = new int[]{px, py};
        }
        shapeCount = points.length - 2;
        outline = new int[shapeCount][];
        for (int i = 0; i < shapeCount; i++) {
            outline[i] = new int[]{(points[i][0] + points[i + 1][0] + points[i + 2][0]) / 3,
                    (points[i][1] + points[i + 1][1] + points[i + 2][1]) / 3};
        }
        int distinct = 0;
        int corners = 0;
        int[][] found = new int[points.length][];
        boolean[] corner = new boolean[points.length];
        for (int i = 0; i < points.length; i++) {
            boolean seen = false;
            for (int j = 0; j < distinct; j++) {
                seen |= found[j][0] == points[i][0] && found[j][1] == points[i][1];
            }
            if (!seen) {
                found[distinct++] = points[i];
            }
        }
        // A point is a corner unless it lies between two other points on one line.
        for (int i = 0; i < distinct; i++) {
            corner[i] = true;
            for (int a = 0; a < distinct; a++) {
                for (int b = 0; b < distinct; b++) {
                    int[] p = found[i], pa = found[a], pb = found[b];
                    if (a != i && b != i && (pb[0] - pa[0]) * (p[1] - pa[1]) == (pb[1] - pa[1]) * (p[0] - pa[0])
                            && (p[0] - pa[0]) * (p[0] - pb[0]) + (p[1] - pa[1]) * (p[1] - pb[1]) < 0) {
                        corner[i] = false;
                    }
                }
            }
            if (corner[i]) {
                corners++;
            }
        }
        snapPoints = new int[distinct][];
        cells = new int[corners][];
        grabOffset = new int[2];
        corners = 0;
        for (int i = 0; i < distinct; i++) {
            snapPoints[i] = found[i];
            if (corner[i]) {
                cells[corners++] = found[i];
                grabOffset[0] += found[i][0];
                grabOffset[1] += found[i][1];
            }
        }
        grabOffset[0] /= corners;
        grabOffset[1] /= corners;
    }

    /**
     * The piece is back at its home in the tray: in play again, unscored.
     */
    public void saveHome() {
        placed = false;
        kind = 0;
    }

    /**
     * Puts the piece away, off the board.
     */
    public void release() {
        placed = true;
    }

    /**
     * Follows every scored drop: after a miss the next placement scores less.
     */
    public void markDone() {
        if (kind == 0) {
            kind = 1;
        }
    }
}
