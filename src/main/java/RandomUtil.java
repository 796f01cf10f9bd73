import java.util.Random;

/**
 * Random numbers for the game.
 */
public final class RandomUtil {

    private static final Random random = new Random();

    /**
     * A number from min to max, both included.
     */
    public static int range(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static int randomBetween(int min, int max) {
        return range(min, max);
    }
}
