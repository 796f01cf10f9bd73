import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animation cut from one sprite sheet by one of GameData's three table groups. Each mode is
 * an animation: row 0 {id, flag}, flag 1 looping, then steps {layoutId, dx, dy, ms}; a layout is
 * row 0 {id}, then {rectId, dx, dy, 0}; a rect is {id, x, y, w, h} on the sheet. Styles are
 * copies of the sheet stacked below it.
 */
public final class AnimatedSprite {

    /**
     * -1 draws nothing.
     */
    public int mode;
    /**
     * Step of the current mode being shown, 0 first.
     */
    public int frame;
    private final Image sheet;
    private final int[][][] animations, layouts;
    private final int[][] rects;
    private int styleHeight, style;
    private long start;
    private boolean done;

    public AnimatedSprite(Image sheet, int[][][] animations, int[][][] layouts, int[][] rects, int mode) {
        this.sheet = sheet;
        this.animations = animations;
        this.layouts = layouts;
        this.rects = rects;
        for (int i = 0; i < rects.length; i++) {
            styleHeight = Math.max(styleHeight, rects[i][2] + rects[i][4]);
        }
        setMode(mode);
    }

    /**
     * Starts a mode from its first step, in style 0.
     */
    public void setMode(int m) {
        mode = m;
        frame = 0;
        style = 0;
        done = false;
        start = System.currentTimeMillis();
    }

    public void setStyle(int n) {
        style = n;
    }

    /**
     * True once the mode's animation has run through, a looping one at least once.
     */
    public boolean isDone() {
        advance();
        return done;
    }

    public void draw(Graphics g, int x, int y) {
        advance();
        if (mode == -1) {
            return;
        }
        int[] step = animations[mode][frame + 1];
        int[][] layout = layouts[step[0]];
        for (int i = 1; i < layout.length; i++) {
            int[] rect = rects[layout[i][0]];
            g.drawRegion(sheet, rect[1], rect[2] + style * styleHeight, rect[3], rect[4], Sprite.TRANS_NONE,
                    x + step[1] + layout[i][1], y + step[2] + layout[i][2], Graphics.TOP | Graphics.LEFT);
        }
    }

    private void advance() {
        if (mode == -1) {
            return;
        }
        int[][] steps = animations[mode];
        long total = 0;
        for (int i = 1; i < steps.length; i++) {
            total += steps[i][3];
        }
        long time = System.currentTimeMillis() - start;
        if (time >= total) {
            done = true;
            if (steps[0][1] != 1) {
                frame = steps.length - 2;
                return;
            }
            time %= total;
        }
        frame = 0;
        while (time >= steps[frame + 1][3]) {
            time -= steps[frame + 1][3];
            frame++;
        }
    }
}
