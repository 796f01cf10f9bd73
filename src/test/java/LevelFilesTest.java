/*
 * Opens the puzzle files 0.bin to 10.bin straight from the resources and replays every level onto
 * a Board with setPiece, then checks it with the game's own geometry. A file is a level count byte
 * followed, for each level, by a '#' byte and seven pieces of three bytes each: rotation, x, y.
 * The stream must end right after the last level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;

import org.junit.Test;

/**
 * The level files: each level lays seven pieces inside the board that overlap nowhere by the
 * game's own test, so that the player's pieces can be placed on all of them.
 */
public class LevelFilesTest {

    @Test
    public void everyLevelFitsTheBoardWithoutOverlaps() throws Exception {
        for (int puzzle = 0; puzzle <= 10; puzzle++) {
            DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/puzzles/" + puzzle + ".bin"));
            // A count equal to '#' would be mistaken for a level marker. Puzzle 0 needs more than
            // 20 levels, since the level browser test reaches level 22, and puzzle 10 an even
            // count, as its levels are played in pairs.
            int count = in.read();
            assertTrue(count > 0 && count != '#');
            if (puzzle == 0) {
                assertTrue(count > 20);
            }
            if (puzzle == 10) {
                assertEquals(0, count % 2);
            }
            for (int level = 1; level <= count; level++) {
                assertEquals('#', in.read());
                Board board = new Board(level, false, 1);
                for (int i = 0; i < 7; i++) {
                    int rotation = in.read();
                    // Rotation is read first but passed last; the array's reads run left to right,
                    // so x is read before y.
                    board.setPiece(i, new int[]{in.read(), in.read(), rotation});
                    assertTrue(rotation < 8);
                    board.pieces[i].refresh();
                }
                for (int i = 0; i < 7; i++) {
                    Piece piece = board.pieces[i];
                    // Every corner, offset by the piece's x and y, must lie in the 220 by 220
                    // board, edges included.
                    for (int[] corner : piece.getCells()) {
                        assertTrue(MathUtil.inRect(new int[]{corner[0] + piece.x, corner[1] + piece.y}, 0, 0, 220, 220));
                    }
                    // the cursor reaches the grab point: it keeps 20 pixels from the screen's edges
                    int grabX = Layout.origin[0] + piece.x + piece.grabOffset[0];
                    assertTrue(grabX >= 20 && grabX <= 210);
                    // Each pair of pieces is tested once, every triangle of one against every
                    // triangle of the other.
                    for (int j = i + 1; j < 7; j++) {
                        for (int m = 1; m <= piece.shapeCount; m++) {
                            for (int n = 1; n <= board.pieces[j].shapeCount; n++) {
                                assertFalse("puzzle " + puzzle + " level " + level + " pieces " + i + ", " + j,
                                        MathUtil.overlaps(piece.getShape(m), piece.getPosition(), board.pieces[j].getShape(n),
                                                board.pieces[j].getPosition()));
                            }
                        }
                    }
                }
            }
            // -1 means no byte follows the last level.
            assertEquals(-1, in.read());
            in.close();
        }
    }
}
