import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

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
     * Writes a record store as an earlier run of the game left it: one record each.
     */
    public static void store(String name, byte[]... records) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            for (int i = 0; i < records.length; i++) {
                store.addRecord(records[i], 0, records[i].length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Record id of a store, as the game last wrote it.
     */
    public static byte[] stored(String name, int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] record = store.getRecord(id);
            store.closeRecordStore();
            return record;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Text index of a language file, as the player reads it.
     */
    public static String text(String language, int index) {
        try {
            return Files.readAllLines(Paths.get("src/main/resources/texts_" + language + ".txt")).get(index);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * From a first start to the main menu: English, sound off, past the title screen.
     */
    public static void toMainMenu() {
        start();
        toMainMenuFromStart();
    }

    public static void toMainMenuFromStart() {
        waitForScreen(2);
        press(FIRE);
        waitForScreen(3);
        press(RIGHT_SOFT);
        waitForScreen(4);
        press(FIRE);
        waitForScreen(5);
        waitFor("the main menu", () -> SpriteUtil.menuType == 1 && SpriteUtil.puzzles != null);
        frames(2);
    }

    /**
     * From a first start through the main menu's quick level into play.
     */
    public static void playQuickLevel() {
        toMainMenu();
        choose(16);
        waitForScreen(9);
        waitFor("a level", () -> SpriteUtil.targetBoard != null);
        press(LEFT_SOFT);
        waitForScreen(10);
    }

    /**
     * From the main menu through Play and Puzzles to the level browser of a puzzle.
     */
    public static void openPuzzle(int puzzle) {
        choose(17);
        choose(31);
        waitFor("the puzzle list", () -> SpriteUtil.menuType == 5);
        choose(33 + puzzle);
        waitForScreen(8);
        waitFor("the first level", () -> SpriteUtil.targetBoard != null);
    }

    /**
     * On the wheel screen: spins, lets go at full speed and starts play once it stops. The test
     * fills the wheel with the one item it wants the wheel to stop on.
     */
    public static void spinTo(int item) {
        waitForScreen(11);
        java.util.Arrays.fill(SpriteUtil.wheelItems, item);
        press(FIRE);
        waitFor("full speed", () -> SpriteUtil.spinCounter == 10);
        press(FIRE);
        waitFor("the wheel's choice", () -> SpriteUtil.wheelChoice != -1 && SpriteUtil.wheelItemsText != null);
        press(LEFT_SOFT);
        waitForScreen(10);
        waitFor("play", () -> SpriteUtil.subState == 1);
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
     * Moves the cursor with the arrow keys to within a step of (x, y), holding a key for long
     * ways; page 1 swaps left and right.
     */
    public static void moveCursorTo(int x, int y) {
        for (int tries = 0; tries < 300; tries++) {
            int dx = x - SpriteUtil.cursorPos[0];
            int dy = y - SpriteUtil.cursorPos[1];
            if (Math.abs(dx) <= 3 && Math.abs(dy) <= 3) {
                return;
            }
            boolean across = Math.abs(dx) > 3;
            int key = across ? (dx < 0) != (SpriteUtil.boardPage == 1) ? LEFT : RIGHT : dy < 0 ? UP : DOWN;
            int far = Math.abs(across ? dx : dy);
            game.keyPressed(key);
            // a hold moves 2 pixels a frame, and 6 once it has lasted 400 ms
            frames(far > 24 ? 4 + (far - 12) / 6 : 1);
            game.keyReleased(key);
            frames(1);
        }
        throw new AssertionError("the cursor did not reach " + x + ", " + y);
    }

    /**
     * Plays piece i of the player's board onto piece i of the target: picks it up from the tray
     * unless it is in hand,
     * turns it with fire until it lies as the target's does, carries it there and drops it with
     * the left soft key.
     */
    public static void placePiece(int i) {
        Piece piece = SpriteUtil.board.pieces[i];
        Piece target = SpriteUtil.targetBoard.pieces[i];
        if (SpriteUtil.heldPiece != i) {
            pickUp(i);
        }
        while (piece.rotation != target.rotation) {
            int rotation = piece.rotation;
            sleep(450);
            press(FIRE);
            waitFor("a turn", () -> piece.rotation != rotation);
        }
        moveCursorTo(target.x + piece.grabOffset[0], target.y + piece.grabOffset[1]);
        press(LEFT_SOFT);
        waitFor("piece " + i + " locked", () -> piece.locked && SpriteUtil.heldPiece == -1);
    }

    /**
     * Picks piece i up from the tray once the tray has risen into view.
     */
    public static void pickUp(int i) {
        Piece piece = SpriteUtil.board.pieces[i];
        waitFor("the tray", () -> SpriteUtil.trayY + SpriteUtil.trayFrame.getHeight() <= SpriteUtil.screenHeight - 10);
        moveCursorTo(piece.x + piece.grabOffset[0], piece.y + piece.grabOffset[1]);
        waitFor("piece " + i + " under the cursor", () -> SpriteUtil.hoverPiece == i);
        press(FIRE);
        waitFor("piece " + i + " in hand", () -> SpriteUtil.heldPiece == i);
    }

    /**
     * Places every piece that is not yet locked.
     */
    public static void solve() {
        waitFor("play", () -> SpriteUtil.subState == 1);
        for (int i = 0; i < 7; i++) {
            if (!SpriteUtil.board.pieces[i].locked) {
                placePiece(i);
            }
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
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

    /**
     * Waits for a screen and for two frames of it, as a player waits to see it before pressing.
     */
    public static void waitForScreen(int screen) {
        waitFor("screen " + screen, () -> SpriteUtil.screenState == screen);
        frames(2);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what + " (screen " + SpriteUtil.screenState + ")");
            }
            sleep(10);
        }
    }
}
