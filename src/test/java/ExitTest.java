/*
 * Changes one option, returns to the main menu and chooses exit, which must show a question with
 * English text 85. The right soft key closes the question and stays on screen 5. Fire then reopens
 * it, and a second fire ends the game. The config record is read only after a short sleep.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 17: exit asks first; back closes the question, yes saves the settings and ends the game.
 */
public class ExitTest {

    @Test
    public void yesSavesTheSettingsAndEnds() {
        Phone.toMainMenu();
        Phone.choose(18);
        Phone.choose(26);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> SpriteUtil.menuType == 1);
        Phone.choose(21);
        assertTrue(SpriteUtil.dialogShown);
        assertEquals(Phone.text("EN", 85), SpriteUtil.dialogText);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the question closed", () -> !SpriteUtil.dialogShown);
        assertEquals(5, SpriteUtil.screenState);
        // The exit item is still selected after the question closes, so fire confirms it again.
        Phone.press(Phone.FIRE);
        assertTrue(SpriteUtil.dialogShown);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the end", () -> SpriteUtil.screenState == 12);
        // The pause leaves time for the settings to be written before the record is read.
        Phone.sleep(500);
        assertArrayEquals(new byte[]{0, 1, 0}, Phone.stored("Tangram_Config", 1));
    }
}
