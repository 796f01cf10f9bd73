import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 8: the level browser steps one level left and right, jumps ten levels up and down to the
 * page starts, shows availability, goes back with the right soft key and starts a level through
 * the wheel with the left soft key.
 */
public class LevelBrowserTest {

    private static void expectLevel(int level) {
        Phone.waitFor("level " + level, () -> SpriteUtil.targetBoard != null && SpriteUtil.targetBoard.level == level);
    }

    @Test
    public void arrowsStepAndJumpThroughTheLevels() {
        Phone.toMainMenu();
        Phone.openPuzzle(0);
        expectLevel(1);
        assertTrue(SpriteUtil.puzzles[0].isAvailable(1));
        Phone.press(Phone.LEFT);
        expectLevel(1);
        Phone.press(Phone.RIGHT);
        expectLevel(2);
        assertFalse(SpriteUtil.puzzles[0].isAvailable(2));
        Phone.press(Phone.UP);
        expectLevel(11);
        Phone.press(Phone.UP);
        expectLevel(21);
        Phone.press(Phone.UP);
        expectLevel(22);
        Phone.press(Phone.DOWN);
        expectLevel(21);
        Phone.press(Phone.DOWN);
        expectLevel(11);
        Phone.press(Phone.DOWN);
        expectLevel(1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(5);
        assertEquals(5, SpriteUtil.menuType);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(8);
        expectLevel(1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(11);
        assertEquals(1, SpriteUtil.targetBoard.level);
    }
}
