/*
 * Places one piece on level 1 of puzzle 0 with the wheel forced to item 0, then opens the pause
 * menu four times. Continue must keep the piece locked. Restart must unlock it, return it to the
 * tray and set the clock to 3:00. The options toggle the hint flag, the quit item opens dialog
 * type 2, which the right soft key closes, and the leave item returns to the level browser with
 * the board set to null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 11: the pause menu continues, restarts with the pieces back in the tray and the clock at
 * 3:00, opens the options, asks before quitting and leaves for the level browser.
 */
public class PauseTest {

    /**
     * Waits for both values so that choose acts on the pause menu's items.
     */
    private static void pause() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the pause menu", () -> SpriteUtil.subState == 2 && SpriteUtil.menuType == 6);
    }

    @Test
    public void pauseContinuesRestartsAndLeaves() {
        Phone.toMainMenu();
        Phone.openPuzzle(0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.spinTo(0);
        Phone.placePiece(0);

        pause();
        Phone.choose(43);
        Phone.waitFor("play", () -> SpriteUtil.subState == 1);
        assertTrue(SpriteUtil.board.pieces[0].locked);

        pause();
        Phone.choose(44);
        Phone.waitFor("play", () -> SpriteUtil.subState == 1);
        assertFalse(SpriteUtil.board.pieces[0].locked);
        assertTrue(SpriteUtil.board.pieces[0].inStart);
        assertEquals(3, SpriteUtil.minutes);
        assertEquals(0, SpriteUtil.seconds);

        pause();
        Phone.choose(18);
        Phone.waitFor("the options", () -> SpriteUtil.menuType == 7);
        // The flag is recorded first because the test does not fix its starting value.
        boolean hints = SpriteUtil.hintOn;
        Phone.choose(26);
        assertEquals(!hints, SpriteUtil.hintOn);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the pause menu", () -> SpriteUtil.menuType == 6);
        Phone.choose(21);
        assertTrue(SpriteUtil.dialogShown);
        assertEquals(2, SpriteUtil.dialogType);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the dialog closed", () -> !SpriteUtil.dialogShown);
        Phone.choose(45);
        Phone.waitForScreen(8);
        assertTrue(SpriteUtil.board == null);
    }
}
