/**
 * A set of levels with its lock and the levels solved so far. Puzzle 10, the challenge, is
 * browsed and played in pairs of levels.
 */
public final class Puzzle {

    public boolean locked = true;
    public String title;
    public int total;
    public int solvedLevels;
    private final int index;
    /**
     * Non-zero for each solved level, level 1 first.
     */
    private final int[] results;

    public Puzzle(int index, String title, int levels, int[] results) {
        this.index = index;
        this.title = title;
        this.total = levels;
        this.results = results;
    }

    /**
     * Entries of the level browser: the levels, or the pairs of levels for the challenge.
     */
    public int levelCount() {
        return index == 10 ? total >> 1 : total;
    }

    public int solvedCount() {
        return solvedLevels;
    }

    /**
     * Level 1 is open, and so is each level whose previous level, or itself, has been solved.
     */
    public boolean isAvailable(int level) {
        return level >= 1 && level <= total && (level == 1 || results[level - 2] != 0 || results[level - 1] != 0);
    }

    /**
     * Records a level solved in play; true when this solve finishes the puzzle.
     */
    public boolean markSolved(int level) {
        boolean fresh = results[level - 1] == 0;
        setSolvedLevel(level);
        return fresh && solvedLevels == total;
    }

    /**
     * Records a solved level, as read from the store or from play.
     */
    public void setSolvedLevel(int level) {
        if (results[level - 1] == 0) {
            results[level - 1] = 1;
            solvedLevels++;
        }
    }

    public void reset() {
        for (int i = 0; i < results.length; i++) {
            results[i] = 0;
        }
        solvedLevels = 0;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }
}
