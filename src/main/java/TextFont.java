import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts with the phone's own font. Style 0 is plain white, style 1 the marked
 * style (locked puzzles, prompts): bold yellow. A text breaks its lines at the two characters
 * backslash and n, and the wrapping calls also at the given width.
 */
public final class TextFont {

    private static final int[] colors = {0xFFFFFF, 0xFFD040};
    private static final Font[] fonts = new Font[2];
    private static int size;
    private static int style;

    /**
     * size is a Font size: 0 medium, 8 small, 16 large.
     */
    public TextFont(int size) {
        TextFont.size = size;
    }

    private static Font font() {
        if (fonts[style] == null) {
            fonts[style] = Font.getFont(Font.FACE_SYSTEM, style == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size);
        }
        return fonts[style];
    }

    public static int lineHeight() {
        return font().getHeight();
    }

    /**
     * Distance from one line of text to the next.
     */
    public static int lineGap() {
        return lineHeight() + 2;
    }

    public static int margin() {
        return 4;
    }

    public static void setStyle(int newStyle) {
        style = newStyle;
    }

    /**
     * Drops the font kept for a style, so it is fetched again on its next use.
     */
    public static void clearCache(int oldStyle) {
        fonts[oldStyle] = null;
    }

    /**
     * anchor 0 puts x at the left of each line, 1 in its middle, 2 at its right.
     */
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        drawText(g, text, x, y, anchor, 0, 0);
    }

    /**
     * Draws the text wrapped at wrap pixels (0: only at line breaks), spacing pixels added
     * between lines, and returns the y under it.
     */
    public int drawText(Graphics g, String text, int x, int y, int anchor, int wrap, int spacing) {
        Vector lines = lines(text, wrap);
        g.setFont(font());
        g.setColor(colors[style]);
        int position = anchor == 0 ? Graphics.LEFT : anchor == 1 ? Graphics.HCENTER : Graphics.RIGHT;
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y, Graphics.TOP | position);
            y += lineHeight() + spacing;
        }
        return y;
    }

    public int textHeight(String text, int wrap, int spacing) {
        return lines(text, wrap).size() * (lineHeight() + spacing);
    }

    public int textWidth(String text) {
        Vector lines = lines(text, 0);
        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            width = Math.max(width, font().stringWidth((String) lines.elementAt(i)));
        }
        return width;
    }

    private static Vector lines(String text, int wrap) {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int end = text.indexOf("\\n", start);
            String paragraph = end == -1 ? text.substring(start) : text.substring(start, end);
            String line = "";
            int word = 0;
            // Words are added one by one while the line still fits; a word wider than wrap stands
            // alone.
            while (wrap > 0 && word < paragraph.length()) {
                int space = paragraph.indexOf(' ', word);
                String next = paragraph.substring(word, space == -1 ? paragraph.length() : space);
                String joined = line.length() == 0 ? next : line + " " + next;
                if (line.length() > 0 && font().stringWidth(joined) > wrap) {
                    lines.addElement(line);
                    line = next;
                } else {
                    line = joined;
                }
                word = space == -1 ? paragraph.length() : space + 1;
            }
            lines.addElement(wrap > 0 ? line : paragraph);
            if (end == -1) {
                return lines;
            }
            start = end + 2;
        }
    }
}
