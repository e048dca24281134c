package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile map. The file is, in DataOutputStream order: UTF tileset image name (under /map), short
 * tile width, short tile height, short columns, short rows, then rows*columns bytes of the back
 * layer, as many of the front layer and as many of walkability (0 walkable). Tile 0 of the front
 * layer is empty; tile n is the n-th tile of the tileset image, row by row.
 */
public class Camera {
    Image tileset;
    int tileWidth;
    int tileHeight;
    int columns;
    int rows;
    int pixelWidth;
    int pixelHeight;
    byte[] back;
    byte[] front;
    byte[] walls;
    int offsetX;
    int offsetY;
    int viewWidth;
    int viewHeight;
    int flashTime;

    Camera(String path, int viewWidth, int viewHeight, boolean first) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        load(path, first);
    }

    void load(String path, boolean first) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            tileset = GameScreen.loadImage(in.readUTF(), 2, null);
            tileWidth = in.readShort();
            tileHeight = in.readShort();
            columns = in.readShort();
            rows = in.readShort();
            back = new byte[columns * rows];
            front = new byte[columns * rows];
            walls = new byte[columns * rows];
            in.readFully(back);
            in.readFully(front);
            in.readFully(walls);
            in.close();
        } catch (Exception e) {
            ImageUtil.printError(e);
        }
        pixelWidth = columns * tileWidth;
        pixelHeight = rows * tileHeight;
    }

    boolean isWalkable(int c, int r) {
        return c >= 0 && r >= 0 && c < columns && r < rows && walls[r * columns + c] == 0;
    }

    // Whether the map point (x, y) is on a walkable tile.
    boolean isClear(int x, int y) {
        return x >= 0 && y >= 0 && isWalkable(x / tileWidth, y / tileHeight);
    }

    void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    void paintBack(Graphics g, int x, int y) {
        paintLayer(g, back, x, y, false);
    }

    void paintFront(Graphics g, int x, int y) {
        paintLayer(g, front, x, y, true);
    }

    void paintLayer(Graphics g, byte[] layer, int x, int y, boolean skipEmpty) {
        if (tileset == null) {
            return;
        }
        int perRow = tileset.getWidth() / tileWidth;
        int c0 = Math.max(0, offsetX / tileWidth);
        int r0 = Math.max(0, offsetY / tileHeight);
        for (int r = r0; r < rows && r <= r0 + viewHeight / tileHeight + 1; r++) {
            for (int c = c0; c < columns && c <= c0 + viewWidth / tileWidth + 1; c++) {
                int t = layer[r * columns + c] & 0xff;
                if (skipEmpty && t == 0) {
                    continue;
                }
                ImageUtil.drawRegion(g, tileset, t % perRow * tileWidth, t / perRow * tileHeight, tileWidth, tileHeight, 0,
                        x + c * tileWidth - offsetX, y + r * tileHeight - offsetY);
            }
        }
    }
}
