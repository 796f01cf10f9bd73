/*
 * Calls the private checkUnlocks and totalPercent through reflection on eleven fresh puzzles of
 * ten levels each, and traces which solved counts open which puzzles and which message number
 * comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * The progress rules of checkUnlocks, through the puzzles' solved levels: the thresholds that
 * open puzzles 2 to 9, the messages they announce, the percentages and the availability of
 * levels.
 */
public class UnlockRulesTest {

    /**
     * checkUnlocks is private and static, so it is invoked on null after setAccessible; it returns
     * a message number, or -1 when nothing is announced.
     */
    private static int checkUnlocks(boolean announce) throws Exception {
        Method method = SpriteUtil.class.getDeclaredMethod("checkUnlocks", boolean.class);
        method.setAccessible(true);
        return (Integer) method.invoke(null, announce);
    }

    private static int totalPercent() throws Exception {
        Method method = SpriteUtil.class.getDeclaredMethod("totalPercent");
        method.setAccessible(true);
        return (Integer) method.invoke(null);
    }

    private static void solve(int puzzle, int levels) {
        for (int level = 1; level <= levels; level++) {
            SpriteUtil.puzzles[puzzle].setSolvedLevel(level);
        }
    }

    /**
     * Runs before each test, so every test starts with nothing solved, puzzle 0 current and no
     * pending choice.
     */
    @Before
    public void tenPuzzlesOfTenLevels() {
        SpriteUtil.puzzles = new Puzzle[11];
        for (int i = 0; i < 11; i++) {
            SpriteUtil.puzzles[i] = new Puzzle(i, "t" + i, 10, new int[10]);
        }
        SpriteUtil.currentPuzzleIndex = 0;
        SpriteUtil.pendingChoice = false;
    }

    @Test
    public void aPuzzleOpensAboveSixtyPercentOfTheOnesBefore() throws Exception {
        assertEquals(-1, checkUnlocks(false));
        assertFalse(SpriteUtil.puzzles[0].locked);
        assertFalse(SpriteUtil.puzzles[10].locked);
        solve(0, 7);
        solve(1, 6);
        // Seven of ten solved in puzzle 0 but only six in puzzle 1 keep puzzle 2 locked; one more
        // level in puzzle 1 opens it and returns 2.
        assertEquals(-1, checkUnlocks(true));
        assertTrue(SpriteUtil.puzzles[2].locked);
        solve(1, 7);
        assertEquals(2, checkUnlocks(true));
        assertEquals(2, SpriteUtil.unlockedPuzzle);
        solve(2, 7);
        solve(3, 7);
        // With announce false, opening puzzle 4 still returns -1, while puzzle 5, after an empty
        // puzzle 4, stays locked.
        assertEquals(-1, checkUnlocks(false));
        assertFalse(SpriteUtil.puzzles[4].locked);
        assertTrue(SpriteUtil.puzzles[5].locked);
    }

    @Test
    public void finishingAPuzzleAndTheSecretPuzzlesAnnounceTheirMessages() throws Exception {
        assertTrue(SpriteUtil.puzzles[1].markSolved(1) == false);
        solve(1, 9);
        // markSolved is true only for the call that completes the puzzle, here level 10 after
        // levels 1 to 9, and not on a repeat.
        assertTrue(SpriteUtil.puzzles[1].markSolved(10));
        assertFalse(SpriteUtil.puzzles[1].markSolved(10));
        SpriteUtil.pendingChoice = true;
        assertEquals(1, checkUnlocks(true));
        for (int i = 0; i <= 7; i++) {
            solve(i, 10);
        }
        assertEquals(100, totalPercent());
        // Full puzzles 0 to 7 give 100 percent even with puzzles 8 to 10 unsolved, and they open
        // puzzle 9 with message 3.
        assertEquals(3, checkUnlocks(true));
        assertFalse(SpriteUtil.puzzles[9].locked);
        solve(10, 10);
        assertEquals(4, checkUnlocks(true));
        assertFalse(SpriteUtil.puzzles[8].locked);
        SpriteUtil.currentPuzzleIndex = 9;
        solve(8, 10);
        // With puzzle 9 current, finishing puzzle 8 announces nothing; message 5 comes once puzzle
        // 9 is full too.
        assertEquals(-1, checkUnlocks(true));
        solve(9, 10);
        assertEquals(5, checkUnlocks(true));
    }

    @Test
    public void progressThatRoundsToNothingShowsOnePercent() throws Exception {
        SpriteUtil.puzzles[0] = new Puzzle(0, "t0", 200, new int[200]);
        solve(0, 1);
        // One level in a 200-level puzzle rounds to zero percent, but the result shows 1.
        assertEquals(1, totalPercent());
    }

    @Test
    public void aLevelIsOpenOnceTheOneBeforeIsSolvedAndTheChallengeCountsPairs() {
        Puzzle puzzle = SpriteUtil.puzzles[0];
        assertTrue(puzzle.isAvailable(1));
        assertFalse(puzzle.isAvailable(2));
        puzzle.setSolvedLevel(1);
        assertTrue(puzzle.isAvailable(2));
        assertFalse(puzzle.isAvailable(11));
        assertFalse(puzzle.isAvailable(0));
        // Puzzle 10 reports 5 levels from its 10, while puzzle 0 reports all 10.
        assertEquals(5, SpriteUtil.puzzles[10].levelCount());
        assertEquals(10, puzzle.levelCount());
    }
}
