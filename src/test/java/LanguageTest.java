import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 2: the language menu of the first start offers six languages and the choice switches the
 * texts and is saved; Options > Language changes it later and rereads the puzzle titles.
 */
public class LanguageTest {

    @Test
    public void theChosenLanguageIsSavedAndSwitchesEveryText() {
        Phone.start();
        Phone.waitForScreen(2);
        Phone.waitFor("the language menu", () -> SpriteUtil.menuType == 0);
        assertEquals(Phone.text("EN", 5), SpriteUtil.menuTexts[5]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
        assertEquals(Phone.text("DE", 21), SpriteUtil.text21);
        assertArrayEquals(new byte[]{1, 0, 0}, Phone.stored("Tangram_Config", 1));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(4);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(5);
        Phone.waitFor("the main menu", () -> SpriteUtil.menuType == 1);
        assertEquals(Phone.text("DE", 6), SpriteUtil.menuTexts[0]);
        assertEquals(Phone.text("DE", 32), SpriteUtil.puzzles[0].title);

        Phone.choose(18);
        Phone.choose(24);
        Phone.waitFor("the language menu", () -> SpriteUtil.menuType == 0);
        Phone.choose(13);
        Phone.waitFor("the options", () -> SpriteUtil.menuType == 2);
        assertEquals(Phone.text("FR", 16), SpriteUtil.menuTexts[4]);
        assertEquals(Phone.text("FR", 32), SpriteUtil.puzzles[0].title);
        assertEquals(3, Phone.stored("Tangram_Config", 1)[0]);
    }
}
