import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * The test harness: starts the MIDlet in MicroEmulator in this JVM, headless, with its RMS in
 * memory, and plays it through the canvas's keyPressed and keyReleased as a player would.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static SpriteUtil game;

    /**
     * Starts the game from its MIDlet, as the phone starts it.
     */
    public static void start() {
        System.setProperty("java.awt.headless", "true");
        new Thread(() -> Headless.main(new String[]{"--device", "device/tangram.xml", "--rms", "memory",
                "--appclassloader", "system", "KitTANGRAM"})).start();
        waitFor("the canvas", () -> KitTANGRAM.midletDisplay != null && KitTANGRAM.midletDisplay.getCurrent() instanceof SpriteUtil);
        game = (SpriteUtil) KitTANGRAM.midletDisplay.getCurrent();
    }

    /**
     * From a first start to the main menu: English, sound off, past the title screen.
     */
    public static void toMainMenu() {
        start();
        waitForScreen(2);
        press(FIRE);
        waitForScreen(3);
        press(RIGHT_SOFT);
        waitForScreen(4);
        press(FIRE);
        waitForScreen(5);
        waitFor("the main menu", () -> SpriteUtil.menuType == 1 && SpriteUtil.puzzles != null);
    }

    public static void press(int key) {
        game.keyPressed(key);
        frames(2);
        game.keyReleased(key);
        frames(1);
    }

    /**
     * Holds a key down for the given number of frames.
     */
    public static void hold(int key, int count) {
        game.keyPressed(key);
        frames(count);
        game.keyReleased(key);
        frames(1);
    }

    /**
     * Moves the menu selection down to the item with that id and confirms it with fire.
     */
    public static void choose(int item) {
        while (SpriteUtil.menuItems[SpriteUtil.selectedMenuItem] != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * Waits for the game loop to run the given number of frames.
     */
    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            long last = game.lastFrameTime;
            waitFor("a frame", () -> game.lastFrameTime != last);
        }
    }

    public static void waitForScreen(int screen) {
        waitFor("screen " + screen, () -> SpriteUtil.screenState == screen);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what + " (screen " + SpriteUtil.screenState + ")");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
