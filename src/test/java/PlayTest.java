import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 10 and 6: a random level played to its end. A drop off the board is a miss that costs two
 * seconds; every piece picked up, turned, carried and dropped onto the target locks and scores;
 * the solved board shows the result, and fire draws a new random level.
 */
public class PlayTest {

    @Test
    public void piecesDroppedOnTheTargetLockUntilTheLevelIsSolved() {
        Phone.playQuickLevel();
        Phone.waitFor("play", () -> SpriteUtil.subState == 1);
        assertEquals(3, SpriteUtil.minutes);

        Piece piece = SpriteUtil.board.pieces[3];
        Phone.pickUp(3);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("a miss", () -> "-2".equals(SpriteUtil.floatText));
        assertEquals(3, SpriteUtil.heldPiece);
        assertFalse(piece.locked);
        assertEquals(1, piece.kind);
        Phone.waitFor("the penalty", () -> SpriteUtil.floatText == null);
        assertTrue(SpriteUtil.minutes * 60 + SpriteUtil.seconds <= 178);

        Phone.placePiece(3);
        Phone.solve();
        assertEquals(2, piece.kind);
        Phone.waitFor("the result", () -> SpriteUtil.subState == 3);
        assertTrue(SpriteUtil.board.solved);
        int level = SpriteUtil.board.level;
        Phone.waitFor("the result text", () -> SpriteUtil.slideX == 120);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(9);
        Phone.waitFor("a new level", () -> SpriteUtil.targetBoard != null);
        assertNotEquals(null, SpriteUtil.targetBoard);
        assertTrue(SpriteUtil.board == null);
    }
}
