import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13: the challenge plays two levels on one clock: after the first, the next target shows,
 * fire plays it, and both are stored once the second is solved.
 */
public class ChallengeTest {

    @Test
    public void aPairIsPlayedOnOneClockAndBothLevelsAreStored() {
        Phone.toMainMenu();
        Phone.choose(17);
        Phone.choose(32);
        Phone.waitForScreen(8);
        Phone.waitFor("the first pair", () -> SpriteUtil.targetBoard != null);
        assertEquals(10, SpriteUtil.currentPuzzleIndex);
        assertEquals(3, SpriteUtil.puzzles[10].levelCount());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(10);
        Phone.solve();
        Phone.waitFor("the next target", () -> SpriteUtil.targetBoard.level == 2 && SpriteUtil.board.state == 2);
        assertEquals(1, SpriteUtil.board.level);
        int clock = SpriteUtil.minutes * 60 + SpriteUtil.seconds;
        Phone.press(Phone.FIRE);
        Phone.waitFor("the second level", () -> SpriteUtil.subState == 1);
        assertTrue(SpriteUtil.minutes * 60 + SpriteUtil.seconds <= clock);
        assertTrue(SpriteUtil.board.pieces[0].inStart);
        Phone.solve();
        Phone.waitFor("the result", () -> SpriteUtil.subState == 3 && SpriteUtil.retryMode);
        Phone.waitFor("both levels stored", () -> SpriteUtil.puzzles[10].solvedCount() == 2);
        assertEquals((byte) 0xC0, Phone.stored("Tangram_Gameplay", 11)[0]);
    }
}
