import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 3, 4 and 5: the sound question turns sound on with the left soft key and its box shrinks
 * away to the title screen, whose fire opens the main menu.
 */
public class TitleAndMenuTest {

    @Test
    public void soundOnThenTitleThenMainMenu() {
        Phone.start();
        Phone.waitForScreen(2);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
        assertEquals(Phone.text("EN", 21), SpriteUtil.dialogText);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(SpriteUtil.soundOn);
        Phone.waitForScreen(4);
        assertFalse(SpriteUtil.dialogShown);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(5);
        Phone.waitFor("the main menu", () -> SpriteUtil.menuType == 1);
        assertArrayEquals(new int[]{16, 17, 18, 19, 20, 21}, SpriteUtil.menuItems);
        for (int i = 0; i < 6; i++) {
            assertEquals(Phone.text("EN", 6 + i), SpriteUtil.menuTexts[i]);
        }
    }
}
