package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of text wrapped to a width (GameScreen.wrapText) and shown in a box of a given height. A
 * text taller than the box scrolls up a line at a time on update(); clear() goes back to the top.
 */
public class TextBox {
    String text;
    String[] lines;
    int width;
    int height;
    int lineHeight;
    int lineGap;
    Font font;
    int firstLine;
    int tick;

    TextBox(String text, int width, int height, int lineHeight, int lineGap, Font font) {
        setText(text, width, height, lineHeight, lineGap, font);
    }

    // The same text again keeps its scroll position.
    void setText(String text, int width, int height, int lineHeight, int lineGap, Font font) {
        if (text == null) {
            text = "";
        }
        if (!text.equals(this.text) || width != this.width) {
            lines = GameScreen.wrapText(text, width);
            firstLine = 0;
            tick = 0;
        }
        this.text = text;
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
        this.lineGap = lineGap;
        this.font = font;
    }

    void setText(String text, int width, int height, int lineHeight, int lineGap, Font font, boolean keep) {
        setText(text, width, height, lineHeight, lineGap, font);
    }

    int getWidth() {
        return width;
    }

    int shownLines() {
        return Math.max(1, height / (lineHeight + lineGap));
    }

    // Scrolls one line every 20 calls while lines are hidden below, then starts again at the top.
    void update() {
        if (lines.length <= shownLines()) {
            return;
        }
        if (++tick >= 20) {
            tick = 0;
            firstLine = firstLine + shownLines() < lines.length ? firstLine + 1 : 0;
        }
    }

    void clear() {
        firstLine = 0;
        tick = 0;
    }

    void paint(Graphics g, int x, int y, int color, int outlineColor, boolean outlined) {
        g.setFont(font);
        for (int i = 0; i < shownLines() && firstLine + i < lines.length; i++) {
            int ly = y + i * (lineHeight + lineGap);
            g.setClip(x - 1, ly - 1, width + 4, lineHeight + 2);
            if (outlined) {
                ImageUtil.drawString(g, lines[firstLine + i], x, ly, color, outlineColor);
            } else {
                g.setColor(color);
                g.drawString(lines[firstLine + i], x, ly, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, 360, 360);
    }
}
