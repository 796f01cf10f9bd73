import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text box that scrolls, for the about pages and the unlock messages: texts and titles are
 * added in order and wrapped to its width, with a frame of the given colour when asked. One box
 * shows at a time, so the scroll position is shared.
 */
public final class DialogBox {

    private static int scroll;
    private final TextFont font;
    private final int x, y, w, h, anchor;
    private final boolean framed;
    private int color = 6970061;
    private Vector texts = new Vector();
    private Vector titles = new Vector();
    private int height;

    /**
     * anchor places the lines as TextFont does: 0 left, 1 centred, 2 right.
     */
    public DialogBox(TextFont font, int x, int y, int w, int h, int anchor, boolean framed) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.anchor = anchor;
        this.framed = framed;
    }

    /**
     * Scrolls back to the top of the text.
     */
    public static void resetScroll() {
        scroll = 0;
    }

    /**
     * Adds a text; spaced leaves an empty line after it.
     */
    public void addText(String text, boolean spaced) {
        texts.addElement(text);
        titles.addElement(Boolean.FALSE);
        if (spaced) {
            newLine();
        }
    }

    /**
     * Adds a text in the marked style.
     */
    public void addTitle(String text) {
        texts.addElement(text);
        titles.addElement(Boolean.TRUE);
    }

    public void newLine() {
        addText("", false);
    }

    public void setColor(int rgb) {
        color = rgb;
    }

    public void draw(Graphics g) {
        if (framed) {
            g.setColor(0);
            g.fillRect(x, y, w, h);
            g.setColor(color);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
        }
        int margin = TextFont.margin();
        int left = anchor == 0 ? x + margin : anchor == 1 ? x + (w >> 1) : x + w - margin;
        g.setClip(x, y + margin, w, h - (margin << 1));
        int lineY = y + margin - scroll;
        for (int i = 0; i < texts.size(); i++) {
            TextFont.setStyle(titles.elementAt(i) == Boolean.TRUE ? 1 : 0);
            lineY = font.drawText(g, (String) texts.elementAt(i), left, lineY, anchor, w - (margin << 1), 0);
        }
        TextFont.setStyle(0);
        height = lineY + scroll - y - margin;
        g.setClip(0, 0, SpriteUtil.screenWidth, SpriteUtil.screenHeight);
    }

    /**
     * 1 scrolls up, 0 down, half a line at a time, while the text is taller than the box.
     */
    public void scroll(int direction) {
        int step = TextFont.lineHeight() >> 1;
        if (direction == 1) {
            scroll = Math.max(0, scroll - step);
        } else {
            scroll = Math.max(0, Math.min(scroll + step, height - h + (TextFont.margin() << 1)));
        }
    }

    public void release() {
        texts.removeAllElements();
        titles.removeAllElements();
        scroll = 0;
    }
}
