/**
 * The fixed 240x320 layout of the play screen.
 */
public interface Layout {
    /**
     * Top-left corner {x, y} of the 220x220 board; target pieces are stored relative to it.
     */
    int[] origin = {10, 25};
    /**
     * Resting top of the tray frame, below the board and partly off screen; drawTray slides it
     * up into view while no piece is carried.
     */
    int trayTop = 280;
    /**
     * Heights of the result texts and of the prompt under them.
     */
    int infoY = 100;
    int messageY = 140;
}
