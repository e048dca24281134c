package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image loading and the drawing helpers of the screen. Image drawing opens the clip to the whole
 * 360x360 screen; text drawing keeps the clip the caller set.
 */
public class ImageUtil {
    static final int textAnchor = Graphics.TOP | Graphics.LEFT;
    static Random random = new Random();

    // A .p file is a PNG.
    static Image createImage(String path) throws java.io.IOException {
        return Image.createImage(path);
    }

    // The mask file (.pt) carries no data of its own here: the PNG holds its transparency.
    static Image createMaskedImage(String path, String maskPath) throws java.io.IOException {
        return Image.createImage(path);
    }

    /**
     * Draws the w x h region at (sx, sy) of img with one of the MIDP transforms (0 to 7), its top
     * left corner at (x, y). A region reaching past the image is cut to the image.
     */
    static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        if (img == null) {
            return;
        }
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if (w <= 0 || h <= 0 || sx < 0 || sy < 0) {
            return;
        }
        g.setClip(0, 0, 360, 360);
        g.drawRegion(img, sx, sy, w, h, transform, x, y, textAnchor);
    }

    static void drawImage(Graphics g, Image img, int x, int y, int transform) {
        if (img != null) {
            drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
        }
    }

    static void drawIcon(Graphics g, Image img, int x, int y, int transform) {
        drawImage(g, img, x, y, transform);
    }

    // Text in color, with a one-pixel outline in outlineColor.
    static void drawString(Graphics g, String s, int x, int y, int color, int outlineColor) {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, textAnchor);
        g.drawString(s, x + 1, y, textAnchor);
        g.drawString(s, x, y - 1, textAnchor);
        g.drawString(s, x, y + 1, textAnchor);
        g.setColor(color);
        g.drawString(s, x, y, textAnchor);
    }

    // Fills a rectangle with a translucent 0xAARRGGBB colour.
    static void fillAlphaRect(Graphics g, int argb, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.setClip(0, 0, 360, 360);
        g.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    // A number from min up to, not including, max.
    static int random(int min, int max) {
        return min + Math.abs(random.nextInt() % (max - min));
    }

    static void printError(Exception e) {
        e.printStackTrace();
    }

    static void resetInput() {
        ConnectionChecker.reset();
    }

    // Runs once a frame, after the keys of the frame were handled.
    static void update() {
        ConnectionChecker.nextFrame();
    }

    static void clear() {
        clearImages();
        resetInput();
    }

    // Drops the cached images and animations.
    static void clearImages() {
        GameScreen.imageCache.clear();
        collectGarbage();
    }

    static void collectGarbage() {
        System.gc();
    }
}
