import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 16: the link screen goes back to the menu before two seconds pass; after them the phone
 * is asked to open the link and the game ends.
 */
public class MoreGamesTest {

    @Test
    public void backBeforeTwoSecondsElseTheLinkOpensAndTheGameEnds() {
        Phone.toMainMenu();
        Phone.choose(20);
        Phone.waitForScreen(7);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(5);
        assertEquals(1, SpriteUtil.menuType);
        Phone.choose(20);
        Phone.waitForScreen(7);
        long shown = System.currentTimeMillis();
        Phone.waitFor("the end", () -> SpriteUtil.screenState == 12);
        assertEquals(true, System.currentTimeMillis() - shown >= 1800);
    }
}
