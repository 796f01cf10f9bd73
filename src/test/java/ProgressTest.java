/*
 * Seeds the gameplay store with progress from an earlier run, checks which puzzles that opens,
 * then solves level 4 of puzzle 7 to finish that puzzle. The stored bits, the finished-puzzle
 * message and its replacement by the message for a locked next puzzle are then checked in the
 * order the dialogs appear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12: progress stored by an earlier run is read at the start and opens puzzles; solving the
 * last level of a puzzle stores its bit and shows message 1, whose next puzzle, when locked,
 * turns it into message 6.
 */
public class ProgressTest {

    /**
     * Builds a 16-byte progress record whose first two bytes carry the solved-level bits and whose
     * other bytes stay zero.
     */
    private static byte[] solved(int first, int second) {
        byte[] record = new byte[16];
        record[0] = (byte) first;
        record[1] = (byte) second;
        return record;
    }

    @Test
    public void finishingAPuzzleIsStoredAndAnnounced() {
        Phone.start();
        byte[] three = solved(0xE0, 0);
        // Puzzle 0 is full, puzzles 1 to 7 have three solved levels each (0xE0 counts as 3), and
        // the last three records are empty.
        Phone.store("Tangram_Gameplay", solved(0xFF, 0xFF), three, three, three, three, three, three, three,
                solved(0, 0), solved(0, 0), solved(0, 0));
        Phone.toMainMenuFromStart();
        for (int i = 0; i <= 7; i++) {
            assertFalse(SpriteUtil.puzzles[i].locked);
        }
        assertTrue(SpriteUtil.puzzles[8].locked);
        assertEquals(3, SpriteUtil.puzzles[7].solvedCount());

        Phone.openPuzzle(7);
        for (int i = 1; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.waitFor("level 4", () -> SpriteUtil.targetBoard != null && SpriteUtil.targetBoard.level == 4);
        Phone.press(Phone.LEFT_SOFT);
        Phone.spinTo(0);
        Phone.solve();
        Phone.waitFor("the result text", () -> SpriteUtil.subState == 3 && SpriteUtil.slideX == 120);
        Phone.waitFor("the puzzle finished", () -> SpriteUtil.pendingChoice);
        Phone.press(Phone.FIRE);
        Phone.waitFor("message 1", () -> SpriteUtil.unlockMessage == 1 && SpriteUtil.dialog != null);
        // Solving level 4 adds the next bit, so 0xE0 becomes 0xF0.
        assertEquals((byte) 0xF0, Phone.stored("Tangram_Gameplay", 8)[0]);
        assertEquals(4, SpriteUtil.puzzles[7].solvedCount());
        DialogBox finished = SpriteUtil.dialog;
        Phone.press(Phone.LEFT_SOFT);
        // Puzzle 8 is still locked, so the next dialog is message 6.
        Phone.waitFor("message 6", () -> SpriteUtil.unlockMessage == 6 && SpriteUtil.dialog != null);
        assertNotSame(finished, SpriteUtil.dialog);
        assertEquals(Phone.text("EN", 58), SpriteUtil.text58);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(5);
    }
}
