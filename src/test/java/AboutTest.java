/*
 * Drives the game to the about menu and opens each of its four pages in turn. For each page it
 * checks the page index and the text field shown against the English language file. Page 1's text
 * is also scrolled, with the offset read from DialogBox's private static scroll field by
 * reflection. After each page the right soft key goes back, and the selection is walked up to item
 * 0, because Phone.choose only ever presses DOWN to reach an item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Job 15: the about menu opens four pages with their texts; up and down scroll a text taller
 * than its box, and back returns to the about menu.
 */
public class AboutTest {

    /**
     * getInt(null) reads the field without an instance, which works because scroll is static.
     */
    private static int scroll() throws Exception {
        Field field = DialogBox.class.getDeclaredField("scroll");
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void fourPagesShowTheirTextsAndScroll() throws Exception {
        Phone.toMainMenu();
        Phone.choose(19);
        // Index in the English file of the text each page must show, indexed by page.
        int[] first = {81, 75, 71, 70};
        for (int page = 0; page < 4; page++) {
            Phone.choose(27 + page);
            Phone.waitForScreen(6);
            assertEquals(page, SpriteUtil.aboutPage);
            String shown = page == 0 ? SpriteUtil.text81 : page == 1 ? SpriteUtil.text75 : page == 2 ? SpriteUtil.text71 : SpriteUtil.text70;
            assertEquals(Phone.text("EN", first[page]), shown);
            // Holding DOWN six frames must raise the offset above 0. Holding UP for the longer
            // twenty frames must bring it back to exactly 0, so scrolling stops at the top.
            if (page == 1) {
                assertNotNull(SpriteUtil.dialog);
                Phone.hold(Phone.DOWN, 6);
                int down = scroll();
                assertEquals(true, down > 0);
                Phone.hold(Phone.UP, 20);
                assertEquals(0, scroll());
            }
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitForScreen(5);
            assertEquals(3, SpriteUtil.menuType);
            while (SpriteUtil.selectedMenuItem != 0) {
                Phone.press(Phone.UP);
            }
        }
    }
}
