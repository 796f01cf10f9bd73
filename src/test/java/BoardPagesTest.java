/*
 * Plays puzzle 0 round after round, each time forcing the wheel onto one item with Phone.spinTo
 * and checking the rule that item brings into play. Each round then leaves through the pause menu,
 * back to the screen openPuzzle reached, so the next round starts from there. Items 1 to 5 must
 * set boardPage to the item, and any other item leaves it at 0. Between rounds, BouncingSprite
 * objects are also built directly against fixed bounds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 10: the board pages and bonuses that the wheel picks each apply their rule in play.
 */
public class BoardPagesTest {

    private static void playPage(int item) {
        Phone.press(Phone.LEFT_SOFT);
        Phone.spinTo(item);
        assertEquals(item <= 5 ? item : 0, SpriteUtil.boardPage);
    }

    private static void leave() {
        // keys wait while a piece is being placed
        Phone.waitFor("the piece placed", () -> SpriteUtil.dragPanel.mode != 1);
        Phone.press(Phone.RIGHT_SOFT);
        // Pause menu item 45 leads back to the same screen openPuzzle waited for, where playPage
        // expects to start.
        Phone.waitFor("the pause menu", () -> SpriteUtil.menuType == 6);
        Phone.choose(45);
        Phone.waitForScreen(8);
    }

    /**
     * Remaining time in seconds, for example 3 minutes 25 seconds gives 205.
     */
    private static int clock() {
        return SpriteUtil.minutes * 60 + SpriteUtil.seconds;
    }

    @Test
    public void eachPageAndBonusAppliesItsRule() {
        Phone.toMainMenu();
        Phone.openPuzzle(0);

        playPage(1);
        // Page 1 swaps the arrows, so holding LEFT must move the cursor right, as moveCursorTo
        // also allows for.
        int x = SpriteUtil.cursorPos[0];
        Phone.hold(Phone.LEFT, 3);
        assertTrue(SpriteUtil.cursorPos[0] > x);
        leave();

        playPage(2);
        Phone.waitFor("the target hidden", () -> SpriteUtil.targetHidden);
        Phone.placePiece(0);
        assertFalse(SpriteUtil.targetHidden);
        leave();

        playPage(3);
        Phone.pickUp(0);
        // the placement timer is put near its end rather than waited through
        SpriteUtil.timeUnits = 1;
        Phone.waitFor("the piece back in the tray", () -> SpriteUtil.board.pieces[0].inStart && SpriteUtil.heldPiece == -1);
        leave();

        playPage(4);
        // Page 4 must move scanX between frames and copy it into verticalLine[0].
        int scan = Phone.game.scanX;
        Phone.frames(3);
        assertTrue(Phone.game.scanX != scan);
        assertEquals(Phone.game.scanX, SpriteUtil.verticalLine[0]);
        leave();

        playPage(5);
        // Page 5 starts at level 3. A placed piece raises it to 4, and dropping piece 1 right
        // after picking it up, away from its target, brings it back to 3.
        Phone.waitFor("three lights", () -> SpriteUtil.balls != null && BouncingSprite.level == 3);
        Phone.placePiece(0);
        assertEquals(4, BouncingSprite.level);
        Phone.pickUp(1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("a miss", () -> BouncingSprite.level == 3);
        leave();
        // lights start inside bounds away from the corner, and one released leaves the others moving
        BouncingSprite.setBounds(100, 100, 60, 60);
        BouncingSprite light = new BouncingSprite(16448067, (byte) 3);
        new BouncingSprite(4388422, (byte) 3).release();
        // Nothing is asserted here, so these lines pass unless the constructor, release or move
        // throws.
        light.move();

        playPage(6);
        // Page 6 must begin with exactly one of the seven pieces already locked.
        int locked = 0;
        for (int i = 0; i < 7; i++) {
            locked += SpriteUtil.board.pieces[i].locked ? 1 : 0;
        }
        assertEquals(1, locked);
        leave();

        playPage(7);
        Phone.waitFor("the bonus added", () -> SpriteUtil.floatText == null);
        // Once the floating text is gone, page 7 must leave at least 205 seconds and page 9 at
        // most 150.
        assertTrue(clock() >= 205);
        leave();

        playPage(9);
        Phone.waitFor("the penalty taken", () -> SpriteUtil.floatText == null);
        assertTrue(clock() <= 150);
    }
}
