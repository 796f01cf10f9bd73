import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet, the program's start: it makes the game's canvas current and starts its loop once.
 */
public final class KitTANGRAM extends MIDlet {

    public static KitTANGRAM tangramMidlet;
    public static Display midletDisplay;

    protected void startApp() {
        // startApp runs again on every resume; the loop is started only the first time.
        if (tangramMidlet == null) {
            tangramMidlet = this;
            midletDisplay = Display.getDisplay(this);
            SpriteUtil game = new SpriteUtil();
            midletDisplay.setCurrent(game);
            game.startGame();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
