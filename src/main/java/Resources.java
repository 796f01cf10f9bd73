import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The screen loader. Every screen change passes through loadStep, one step a frame: the texts,
 * the images that the screen draws, then its starting state. release frees what the screen
 * being left holds.
 */
public final class Resources {

    /**
     * True on the frame at which updateLoadingScreen loads the texts of the screen being loaded.
     */
    public static boolean loadTexts;
    /**
     * The logo of the loading screen.
     */
    public static Image logoImage;
    private static final int steps = 4;
    private static int step;

    /**
     * Runs the next loading step of screen; true once the screen is ready.
     */
    public static boolean loadStep(int screen) {
        loadTexts = step == 0;
        try {
            if (step == 1) {
                loadScreenImages(screen);
            } else if (step == 2 && screen >= 8 && screen <= 10) {
                loadImages(screen == 10, true, false);
            } else if (step == 3) {
                startScreen(screen);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (++step < steps) {
            return false;
        }
        step = 0;
        return true;
    }

    /**
     * True while a screen is being loaded, the time the loading screen shows.
     */
    public static boolean isLoading(int screen) {
        return step > 0;
    }

    public static int progress() {
        return step * 100 / steps;
    }

    private static Image image(String name) throws IOException {
        return Image.createImage("/" + name + ".png");
    }

    private static void loadScreenImages(int screen) throws IOException {
        if (screen == 2 || screen == 3 || screen >= 5 && screen <= 10) {
            SpriteUtil.backgroundImage = image("images/background");
        }
        if (screen >= 4 && screen <= 6) {
            SpriteUtil.logoImage = image("logos/logo");
        }
        if (screen == 2 || screen == 5 || screen == 10) {
            SpriteUtil.menuArrowUp = image("sprites/menuArrows");
            SpriteUtil.menuArrowDown = Image.createImage(SpriteUtil.menuArrowUp, 0, 0, SpriteUtil.menuArrowUp.getWidth(),
                    SpriteUtil.menuArrowUp.getHeight(), Sprite.TRANS_MIRROR_ROT180);
        }
        if (screen == 8 || screen == 9 || screen == 10) {
            SpriteUtil.topImage = image("images/top");
        }
        if (screen == 10 || screen == 11) {
            SpriteUtil.hintBar = new AnimatedSprite(image("sprites/hint"), GameData.sceneActions, GameData.sceneLayouts, GameData.tiles, 0);
        }
        switch (screen) {
            case 1:
                SpriteUtil.splashImage = image("images/splash");
                break;
            case 2:
            case 5:
                SpriteUtil.menuButtonImage = image("sprites/box1");
                Image box = image("sprites/box2");
                SpriteUtil.buttonCapLeft = Image.createImage(box, box.getWidth() - 40, 0, 40, box.getHeight(), 0);
                SpriteUtil.buttonCapRight = Image.createImage(box, 0, 0, 40, box.getHeight(), 0);
                break;
            case 4:
                SpriteUtil.titleBackground = image("images/end");
                break;
            case 6:
                SpriteUtil.aboutImage = image("images/about");
                break;
            case 8:
                SpriteUtil.numberBoxEnabled = image("sprites/numberOn");
                SpriteUtil.numberBoxDisabled = image("sprites/numberOff");
                SpriteUtil.arrowEnabled = image("sprites/arrowOn");
                SpriteUtil.arrowDisabled = image("sprites/arrowOff");
                break;
            case 10:
                SpriteUtil.trayFrame = image("images/frame");
                SpriteUtil.boxImage = image("images/board");
                SpriteUtil.flashImage = image("images/flash");
                SpriteUtil.cursorImages = new Image[4];
                for (int i = 0; i < 4; i++) {
                    SpriteUtil.cursorImages[i] = image("sprites/cursor" + i);
                }
                SpriteUtil.dragPanel = new AnimatedSprite(image("sprites/drag"), GameData.dragAnimations, GameData.dragLayouts, GameData.dragRects, -1);
                SpriteUtil.clockTimer = new AnimatedSprite(image("sprites/clock"), GameData.stepSets, GameData.animSets, GameData.spriteRects, 0);
                break;
            case 11:
                SpriteUtil.leftIcon = image("sprites/iconLeft");
                SpriteUtil.rightIcon = image("sprites/iconRight");
                SpriteUtil.wheelBase = image("sprites/wheelBase");
                SpriteUtil.wheelCover = image("sprites/wheelCover");
                SpriteUtil.digit0 = image("sprites/item0");
                SpriteUtil.digit1 = image("sprites/item1");
                SpriteUtil.digit2 = image("sprites/item2");
                SpriteUtil.digit3 = image("sprites/item3");
                SpriteUtil.digit4 = image("sprites/item4");
                SpriteUtil.digit5 = image("sprites/item5");
                SpriteUtil.digit6 = image("sprites/item6");
                SpriteUtil.digit7 = image("sprites/item7");
                SpriteUtil.digit8 = image("sprites/item8");
                SpriteUtil.digit9 = image("sprites/item9");
                SpriteUtil.digit10 = image("sprites/item10");
                break;
            default:
                break;
        }
    }

    /**
     * The state a screen starts in, set once its texts and images are there.
     */
    private static void startScreen(int screen) {
        // The splash, the link screen and the blinking prompts time themselves from here.
        SpriteUtil.menuTimer = System.currentTimeMillis();
        switch (screen) {
            case 3:
                SpriteUtil.showDialog(0);
                break;
            case 5:
                SpriteUtil.puzzlesDirty = true;
                break;
            case 8:
                // The browser opens at the first level, which also starts the first pair.
                SpriteUtil.requestedLevel = 1;
                break;
            case 11:
                SpriteUtil.wheelItems = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
                SpriteUtil.wheelIndex = 0;
                SpriteUtil.spinOffset = 35;
                SpriteUtil.spinCounter = -1;
                SpriteUtil.wheelChoice = -1;
                SpriteUtil.speedingUp = false;
                break;
            default:
                break;
        }
    }

    /**
     * Frees the images of every screen, and what play leaves behind when it is left: its boards,
     * sprites and message box. The target stays while the game goes on towards play.
     */
    public static void release() {
        SpriteUtil.splashImage = SpriteUtil.titleBackground = SpriteUtil.logoImage = SpriteUtil.backgroundImage = null;
        SpriteUtil.boxImage = SpriteUtil.topImage = SpriteUtil.trayFrame = SpriteUtil.flashImage = SpriteUtil.aboutImage = null;
        SpriteUtil.menuButtonImage = SpriteUtil.buttonCapLeft = SpriteUtil.buttonCapRight = null;
        SpriteUtil.menuArrowUp = SpriteUtil.menuArrowDown = null;
        SpriteUtil.numberBoxEnabled = SpriteUtil.numberBoxDisabled = SpriteUtil.arrowEnabled = SpriteUtil.arrowDisabled = null;
        SpriteUtil.leftIcon = SpriteUtil.rightIcon = SpriteUtil.wheelBase = SpriteUtil.wheelCover = null;
        SpriteUtil.cursorImages = null;
        releaseImages(true, true, true);
        if (SpriteUtil.previousScreenState == 10) {
            SpriteUtil.board = null;
            SpriteUtil.releaseBouncers();
            SpriteUtil.clearDialog();
        }
        if (SpriteUtil.nextScreenState != 10 && SpriteUtil.nextScreenState != 11) {
            SpriteUtil.targetBoard = null;
        }
    }

    /**
     * Frees piece image sets A (the player's), B (the target's) and C (the player's while a pair
     * goes on).
     */
    public static void releaseImages(boolean a, boolean b, boolean c) {
        if (a) {
            SpriteUtil.pieceImagesA = null;
        }
        if (b) {
            SpriteUtil.pieceImagesB = null;
        }
        if (c) {
            SpriteUtil.pieceImagesC = null;
        }
    }

    public static void loadImages(boolean a, boolean b, boolean c) {
        try {
            if (a) {
                SpriteUtil.pieceImagesA = pieceImages("a");
            }
            if (b) {
                SpriteUtil.pieceImagesB = pieceImages("b");
            }
            if (c) {
                SpriteUtil.pieceImagesC = pieceImages("c");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two images a piece: 2n at 0 degrees and 2n + 1 at 45.
     */
    private static Image[] pieceImages(String set) throws IOException {
        Image[] images = new Image[14];
        for (int i = 0; i < images.length; i++) {
            images[i] = image("pieces/" + set + i);
        }
        return images;
    }
}
