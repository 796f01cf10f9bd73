import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 6: the quick level draws a random level of an open puzzle; fire draws another, the right
 * soft key goes back and the left soft key plays it.
 */
public class QuickLevelTest {

    @Test
    public void fireDrawsAnotherLevelOfAnOpenPuzzle() {
        Phone.toMainMenu();
        Phone.choose(16);
        Phone.waitForScreen(9);
        Phone.waitFor("a level", () -> SpriteUtil.targetBoard != null);
        for (int i = 0; i < 3; i++) {
            Board shown = SpriteUtil.targetBoard;
            assertFalse(SpriteUtil.puzzles[SpriteUtil.currentPuzzleIndex].locked);
            Phone.press(Phone.FIRE);
            Phone.waitFor("another level", () -> SpriteUtil.targetBoard != null && SpriteUtil.targetBoard != shown);
            assertNotEquals(shown.level, SpriteUtil.targetBoard.level);
        }
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(5);
        Phone.choose(16);
        Phone.waitForScreen(9);
        Phone.waitFor("a level", () -> SpriteUtil.targetBoard != null);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(10);
        assertTrue(SpriteUtil.board.level == SpriteUtil.targetBoard.level);
    }
}
