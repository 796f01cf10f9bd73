import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 7: Play shows the overall and the challenge percentage; the puzzle list shows ten
 * puzzles, the open ones with their progress, 8 and 9 as ??? while locked, and a locked one
 * does not open.
 */
public class PuzzleListTest {

    @Test
    public void openPuzzlesShowProgressAndLockedOnesDoNotOpen() {
        Phone.toMainMenu();
        Phone.choose(17);
        assertEquals(Phone.text("EN", 30) + "\\n(0%)", SpriteUtil.menuTexts[0]);
        assertEquals(Phone.text("EN", 31) + "\\n(0%)", SpriteUtil.menuTexts[1]);
        Phone.choose(31);
        assertEquals(10, SpriteUtil.menuItems.length);
        assertEquals(Phone.text("EN", 32) + " (0/22)", SpriteUtil.menuTexts[0]);
        assertEquals(Phone.text("EN", 33) + " (0/4)", SpriteUtil.menuTexts[1]);
        assertEquals(Phone.text("EN", 34), SpriteUtil.menuTexts[2]);
        assertEquals("???", SpriteUtil.menuTexts[8]);
        assertEquals("???", SpriteUtil.menuTexts[9]);
        Phone.choose(35);
        Phone.frames(3);
        assertEquals(5, SpriteUtil.screenState);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(8);
        assertEquals(1, SpriteUtil.currentPuzzleIndex);
    }
}
