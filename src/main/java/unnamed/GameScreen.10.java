package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

    public static int count;
    public Image backgroundImage = null;
    static boolean busy = false;
    int[] columnX = {35, 88, 140};
    public static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    static final int fontHeight = font.getHeight();
    static byte menuCursor = 0;
    static int overlayColor = -1996496004;
    int charIndex;
    int pageIndex;
    int selectedIndex;
    static Image bgmIconImage;
    Camera camera;
    static Sprite player;
    static Random random = new Random();
    static String[] itemNames;
    static String[] itemNames2;
    byte cursorSlot;
    /**
     * Indexed [characterIndex][equip slot]; -1 means nothing equipped.
     */
    static byte[][] equipIds = new byte[4][6];
    byte[] bagContents;
    static int[] itemCounts2;
    static Vector characters = new Vector();
    static Image frameImage;
    static Image menuItem0;
    static Image menuItem1;
    static Image chestImage;
    static int originY = 35;
    static Menu currentScreen;
    static TextBox textBox;
    static int listOffset = 0;
    static boolean inSubMenu = false;
    static boolean isReady = true;
    static int equipSlot = 0;
    public static String[] activeTaskNames;
    public static String[] activeTaskIds;
    public static String[] activeTaskLabels;
    public static String[] doneTaskNames;
    public static String[] doneTaskIds;
    public static String[] doneTaskLabels;
    /**
     * Parallel to activeTaskNames and activeTaskIds; 0 hides a task.
     */
    public static int[] activeTaskStates;
    /**
     * Plays the same role for the done lists as activeTaskStates does for the active lists.
     */
    public static int[] counterB;
    public static int hintIndex = 0;
    public static TextBox hintBox;
    public Animation hudView;

    public static void showRandomHint() {
        // The remainder can be negative, so abs keeps the index in 0..length-1; MIN_VALUE % length
        // is never MIN_VALUE, so abs cannot stay negative.
        hintIndex = Math.abs(random.nextInt() % tipTexts.length);
        hintBox = null;
        hintBox = new TextBox(tipTexts[hintIndex], 320, 150, font
                .getHeight(), 1, font);
    }

    void refreshPanel() {
        switch (menuCursor) {
            case 1:
                if (!inSubMenu) {
                    int slot = ((Slot) characters.elementAt(cursorSlot)).characterIndex;
                    // An id of -1 marks an empty slot; a blank string clears the text box instead
                    // of showing the last item.
                    if (equipIds[slot][equipSlot] != -1) {
                        textBox.setText(itemNames2[equipIds[slot][equipSlot]],
                                70, 50,
                                font.getHeight(), 1, font);
                    } else {
                        textBox.setText(" ",
                                70,
                                50,
                                font.getHeight(), 1, font);
                    }
                    bagContents = listItemsByType((equipSlot));
                    if (bagContents != null) {
                        // Entry 0 is the fixed first label, so bag item k is shown at index k+1 as
                        // name*count, for example "name*3".
                        String[] labels = new String[bagContents.length + 1];
                        for (int i = 0; i < labels.length - 1; i++) {
                            if (i == 0) {
                                labels[0] = "卸下装备";
                            }
                            labels[i + 1] = itemNames[bagContents[i]] + "*" + itemCounts2[bagContents[i]];
                        }
                        currentScreen.setItems(null, labels, 24,
                                22, 4, 1, 75, 2);
                    } else {
                        String[] labels = new String[1];
                        labels[0] = "卸下装备";
                        currentScreen.setItems(null, labels,
                                24, 22, 4, 1, 75, 2);
                    }

                }
                if (inSubMenu) {
                    bagContents = listItemsByType((equipSlot));
                    if (bagContents != null) {
                        // Depends on bagContents having just been rebuilt for the same equipSlot.
                        textBox.setText(itemNames2[bagContents[currentScreen.selectedIndex]], 70, 50, font
                                .getHeight(), 1, font);
                    }

                }
                break;
            case 3:
                byte[] bagItems = getUsableItems();
                if (bagItems != null) {
                    String[] labels = new String[bagItems.length];
                    for (int i = 0; i < labels.length; i++) {
                        labels[i] = itemNames[bagItems[i]];
                    }
                    currentScreen.setItems(null,
                            labels, 15,
                            originY + 102, 4, 1, 78, 2);
                } else {
                    String[] labels = {"没有道具"};
                    currentScreen.setItems(null, labels,
                            15, originY + 102, 4, 1, 78, 2);
                }
                textBox.setText("   ", 70, 50, font.getHeight(), 1, font);
                break;
            case 4:
                String[] tabels;
                // Cleared on every refresh of this tab, so after the active list is built,
                // doneTaskLabels stays null.
                doneTaskLabels = null;
                // Chooses between the active and done task lists.
                if (isReady) {
                    int cnt = 0;
                    // Every nonzero state is counted, but only states 1 and 2 are copied. Nonzero
                    // states are therefore expected to be just 1 or 2, which keeps tabels full and
                    // aligned with activeTaskLabels by position.
                    for (int i = 0; i < activeTaskStates.length; i++) {
                        if (activeTaskStates[i] != 0) {
                            cnt++;
                        }
                    }
                    if (cnt != 0) {
                        tabels = new String[cnt];
                        int m = 0;
                        for (int i = 0; i < activeTaskStates.length; i++) {
                            if (activeTaskStates[i] == 1) {
                                tabels[m] = activeTaskNames[i];
                                m++;
                            }
                            if (activeTaskStates[i] == 2) {
                                tabels[m] = activeTaskNames[i];
                                m++;
                            }
                        }
                        activeTaskLabels = null;
                        activeTaskLabels = new String[cnt];

                        int k = 0;
                        for (int i = 0; i < activeTaskStates.length; i++) {
                            if (activeTaskStates[i] != 0) {
                                activeTaskLabels[k] = activeTaskIds[i];
                                k++;
                            }
                        }
                        currentScreen.setItems(null, tabels, 22,
                                5, 7, 1, 80, 0);
                        // Puts the cursor on the last listed task. For example, states {0,1,2,0}
                        // list entries 1 and 2 and select index 1.
                        currentScreen.selectedIndex = cnt - 1;
                        currentScreen.refresh();
                    } else {
                        String[] labels = new String[1];
                        labels[0] = "没有任务";
                        currentScreen.setItems(null, labels,
                                22, 5, 7, 1, 80, 0);
                    }
                } else {
                    int cnt = 0;
                    for (int i = 0; i < counterB.length; i++) {
                        if (counterB[i] != 0) {
                            cnt++;
                        }
                    }
                    if (cnt != 0) {
                        tabels = new String[cnt];
                        int m = 0;
                        for (int i = 0; i < counterB.length; i++) {
                            if (counterB[i] == 1) {
                                tabels[m] = doneTaskNames[i];
                                m++;
                            }
                            if (counterB[i] == 2) {
                                tabels[m] = doneTaskNames[i];
                                m++;
                            }
                        }
                        doneTaskLabels = null;
                        doneTaskLabels = new String[cnt];
                        int k = 0;
                        for (int i = 0; i < counterB.length; i++) {
                            if (counterB[i] != 0) {
                                doneTaskLabels[k] = doneTaskIds[i];
                                k++;
                            }
                        }
                        currentScreen.setItems(null, tabels, 22,
                                5, 7, 1, 80, 0);
                        currentScreen.selectedIndex = cnt - 1;
                        currentScreen.refresh();
                    } else {
                        String[] labels = new String[1];
                        labels[0] = "没有任务";
                        currentScreen.setItems(null, labels,
                                22, 5, 7, 1, 80, 0);
                    }
                }
                break;
            case 5:
                listOffset = 0;
                break;
            default:
                break;
        }
    }

    // Returns the direction (0-3) in which the ground beside the player is clear, or -1 if none.
    int findOpenDirection() {
        int offset = 32;
        if (player.dir == 0 || player.dir == 1) {
            boolean line0 = camera.isClear(player.posX + player.bounds.width / 2 - offset,
                    player.posY + player.bounds.height / 2 - ((player.dir == 0) ? offset / 2 : -offset / 2));
            boolean line1 = camera.isClear(player.posX + player.bounds.width / 2 - offset / 2,
                    player.posY + player.bounds.height / 2 - ((player.dir == 0) ? offset / 2 : -offset / 2));
            boolean line2 = camera.isClear(player.posX + player.bounds.width / 2 + offset,
                    player.posY + player.bounds.height / 2 - ((player.dir == 0) ? offset / 2 : -offset / 2));
            boolean line3 = camera.isClear(player.posX + player.bounds.width / 2 + offset / 2,
                    player.posY + player.bounds.height / 2 - ((player.dir == 0) ? offset / 2 : -offset / 2));

            boolean line4 = camera.isClear(player.posX + player.bounds.width / 2 - offset, player.posY + player.bounds.height / 2);
            boolean line5 = camera.isClear(player.posX + player.bounds.width / 2 - offset / 2, player.posY + player.bounds.height / 2);
            boolean line6 = camera.isClear(player.posX + player.bounds.width / 2 + offset, player.posY + player.bounds.height / 2);
            boolean line7 = camera.isClear(player.posX + player.bounds.width / 2 + offset / 2, player.posY + player.bounds.height / 2);
            if (line0 && line4 && line1 && line5) {
                return 0;
            } else if (line2 && line6 && line3 && line7) {
                return 1;
            } else {
                return -1;
            }
        } else if (player.dir == 2 || player.dir == 3) {
            boolean line8 = camera.isClear(player.posX + player.bounds.width / 2 + ((player.dir == 3) ? offset / 2 : -offset / 2), player.posY + player.bounds.height / 2 - offset);
            boolean line9 = camera.isClear(player.posX + player.bounds.width / 2 + ((player.dir == 3) ? offset / 2 : -offset / 2), player.posY + player.bounds.height / 2 - offset / 2);
            boolean line10 = camera.isClear(player.posX + player.bounds.width / 2 + ((player.dir == 3) ? offset / 2 : -offset / 2), player.posY + player.bounds.height / 2 + offset);
            boolean line11 = camera.isClear(player.posX + player.bounds.width / 2 + ((player.dir == 3) ? offset / 2 : -offset / 2), player.posY + player.bounds.height / 2 + offset / 2);

            boolean line12 = camera.isClear(player.posX + player.bounds.width / 2, player.posY + player.bounds.height / 2 - offset);
            boolean line13 = camera.isClear(player.posX + player.bounds.width / 2, player.posY + player.bounds.height / 2 - offset / 2);
            boolean line14 = camera.isClear(player.posX + player.bounds.width / 2, player.posY + player.bounds.height / 2 + offset);
            boolean line15 = camera.isClear(player.posX + player.bounds.width / 2, player.posY + player.bounds.height / 2 + offset / 2);

            if (line8 && line12 && line9 && line13) {
                return 2;
            } else if (line10 && line14 && line11 && line15) {
                return 3;
            } else {
                return -1;
            }
        }
        return -1;
    }

    public void closePanel() {
        loadImages2();
        // Must be set before refreshPanel so the case 5 branch runs and resets listOffset.
        menuCursor = 5;
        refreshPanel();
    }

    /**
     * Left half of the image is the corner piece and right half the edge piece. Nothing is drawn
     * unless w is wider than half and h is taller than the image.
     */
    static void drawTiledBox(Graphics graphics, Image image, int x, int y, int w, int h, boolean showIcon) {
        int half = image.getWidth() / 2;
        int height = image.getHeight();
        if (w > half && h > height) {
            // Starts at k=1, so the first tile sits beside the corner. The last tile can overlap
            // the far corner; for example, half 16 and w 80 put tiles at x+16..x+64, where the
            // right corner also sits. Corners are drawn after the edges, so they cover the
            // overlap.
            for (int k = 1; k < w / half; k++) {
                ImageUtil.drawRegion(graphics, image, half, 0, half, height,
                        0, x + half * k, y);
                ImageUtil.drawRegion(graphics, image, half, 0, half, height,
                        3, x + half * k, y + h - height);
            }
            for (int k = 1; k < h / height; k++) {
                ImageUtil.drawRegion(graphics, image, half, 0, half, height,
                        6, x, y + height * k);
                ImageUtil.drawRegion(graphics, image, half, 0, half, height,
                        5, x + w - half, y + height * k);
            }

            ImageUtil.drawRegion(graphics, image, 0, 0, half, height,
                    0, x, y);
            ImageUtil.drawRegion(graphics, image, 0, 0, half, height,
                    2, x + w - half, y);
            ImageUtil.drawRegion(graphics, image, 0, 0, half, height,
                    1, x, y + h - height);
            ImageUtil.drawRegion(graphics, image, 0, 0, half, height,
                    3, x + w - half, y + h - height);

            if (showIcon) {
                ImageUtil.drawRegion(graphics, bgmIconImage, 0, 0, bgmIconImage.getWidth(), bgmIconImage.getHeight(),
                        0, x, y + h - bgmIconImage.getHeight());
                ImageUtil.drawRegion(graphics, bgmIconImage, 0, 0, bgmIconImage.getWidth(), bgmIconImage.getHeight(),
                        2, x + w - bgmIconImage.getWidth(), y + h - bgmIconImage.getHeight());
            }
        }
    }

    public static void drawWindowFrame(Graphics graphics, int x, int y, int w, int h) {
        int cornerSize = 6;
        int tileSize = 8;
        // Edge strips run between 8-pixel corners. For example, h 100 gives 10 strips of 8 from
        // y+8, then a 4-pixel remainder at y+88.
        int rowCount = (h - 16) / tileSize;
        int rowRemainder = 0;
        if (rowCount * tileSize < h) {
            rowRemainder = (h - rowCount * tileSize) - 16;
        }
        int colCount = (w - 16) / tileSize;
        int colRemainder = 0;
        if (colCount * tileSize < w) {
            colRemainder = (w - colCount * tileSize) - 16;
        }

        // The background is tiled first, and partial tiles are taken from the top-left of
        // chestImage. For example, w 100 with a 32-wide tile gives 3 full columns plus 4 pixels.
        int tileW = chestImage.getWidth();
        int tileH = chestImage.getHeight();
        int tilesAcross = w / tileW;
        int tilesDown = h / tileH;
        int remW = 0;
        int remH = 0;
        if (tileW * tilesAcross < w) {
            remW = w - tileW * tilesAcross;
        }
        if (tileH * tilesDown < h) {
            remH = h - tileH * tilesDown;
        }

        if (remH != 0 && remW != 0) {
            ImageUtil.drawRegion(graphics, chestImage, 0, 0, remW, remH,
                    0, x + tileW * tilesAcross, y + tileH * tilesDown);
        }
        if (remW != 0) {
            for (int t = 0; t < tilesDown; t++) {
                ImageUtil.drawRegion(graphics, chestImage, 0, 0, remW, tileH, 0, x + tileW * tilesAcross, y + tileH * t);
            }
        }
        for (int t = 0; t < tilesAcross; t++) {
            if (remH != 0) {
                ImageUtil.drawRegion(graphics, chestImage, 0, 0, tileW, remH, 0, x + tileW * t, y + tileH * tilesDown);
            }
            for (int u = 0; u < tilesDown; u++) {
                ImageUtil.drawImage(graphics, chestImage, x + tileW * t, y + tileH * u, 0);
            }
        }

        if (rowRemainder != 0) {
            ImageUtil.drawRegion(graphics, frameImage, 47, 26, cornerSize, rowRemainder,
                    0, x, y + tileSize * rowCount + 8);
            ImageUtil.drawRegion(graphics, frameImage, 47, 26, cornerSize, rowRemainder,
                    2, w + x - cornerSize, y + tileSize * rowCount + 8);
        }
        for (int t = 0; t < rowCount; t++) {
            ImageUtil.drawRegion(graphics, frameImage, 47, 26, cornerSize, tileSize,
                    0, x, y + tileSize * t + 8);
            ImageUtil.drawRegion(graphics, frameImage, 47, 26, cornerSize, tileSize,
                    2, w + x - cornerSize, y + tileSize * t + 8);
        }
        if (colRemainder != 0) {
            ImageUtil.drawRegion(graphics, frameImage, 47, 26, cornerSize,
                    colRemainder, 5, x + tileSize * colCount + 8, y);
            ImageUtil.drawRegion(graphics, frameImage, 47, 26, cornerSize,
                    colRemainder, 7, x + tileSize * colCount + 8, h + y - cornerSize);
        }
        for (int t = 0; t < colCount; t++) {
            ImageUtil.drawRegion(graphics, frameImage, 47, 26, cornerSize, tileSize,
                    5, x + tileSize * t + 8, y);
            ImageUtil.drawRegion(graphics, frameImage, 47, 26, cornerSize, tileSize,
                    7, x + tileSize * t + 8, h + y - cornerSize);
        }

        ImageUtil.drawRegion(graphics, frameImage, 47, 38, 8, 8, 0, x, y);
        ImageUtil.drawRegion(graphics, frameImage, 47, 38, 8, 8, 1, x, h + y - 8);
        ImageUtil.drawRegion(graphics, frameImage, 47, 38, 8, 8, 2, w + x - 8, y);
        ImageUtil.drawRegion(graphics, frameImage, 47, 38, 8, 8, 3, w + x - 8, h + y - 8);
        // The 47x46 ornaments reach past the box: the left ones start 6 pixels out and the right
        // ones end 7 pixels past x+w.
        ImageUtil.drawRegion(graphics, frameImage, 0, 0, 47, 46, 0, x - 6, y - 6);
        ImageUtil.drawRegion(graphics, frameImage, 0, 0, 47, 46, 1, x - 6, h + y - 40);
        ImageUtil.drawRegion(graphics, frameImage, 0, 0, 47, 46, 2, w + x - 40, y - 6);
        ImageUtil.drawRegion(graphics, frameImage, 0, 0, 47, 46, 3, w + x - 40, h + y - 40);
        // A 56-pixel piece and its mirror meet at x+w/2, forming a 112-wide cap that rises 19
        // pixels above the top.
        ImageUtil.drawRegion(graphics, frameImage, 47, 0, 56, 26, 0, x + w / 2 - 56, y - 19);
        ImageUtil.drawRegion(graphics, frameImage, 47, 0, 56, 26, 2, x + w / 2, y - 19);
        ImageUtil.drawRegion(graphics, frameImage, 47, 0, 56, 26, 1, x + w / 2 - 56, h + y - 7);
        ImageUtil.drawRegion(graphics, frameImage, 47, 0, 56, 26, 3, x + w / 2, h + y - 7);
    }

    // Draws the six menu tabs; the tab at menuCursor uses the wider highlighted strip.
    private void drawTabs(Graphics graphics, int x, int y) {
        int gap = 4;
        int tabW = menuItem0.getWidth() / 6;
        int selW = menuItem1.getWidth() / 6;
        // Maps tab position to strip column; tab 4 uses column 0.
        int[] order = {1, 2, 3, 4, 0, 5};

        for (int t = 0; t < 6; t++) {
            if (t == menuCursor) {
                if (t != 5) {
                    ImageUtil.drawRegion(graphics, menuItem1, selW * order[t], 0, selW,
                            menuItem1.getHeight(), 0, x + t * (tabW + gap), y + menuItem0.getHeight() - menuItem1.getHeight());
                } else {
                    ImageUtil.drawRegion(graphics, menuItem1, selW * t, 0, menuItem1.getWidth() - selW * t,
                            menuItem1.getHeight(), 0, x + t * (tabW + gap), y + menuItem0.getHeight() - menuItem1.getHeight());
                }
            } else if (t < menuCursor) {
                ImageUtil.drawRegion(graphics, menuItem0, tabW * order[t], 0, tabW, menuItem0.getHeight(), 0, x + (tabW + gap) * t, y);
            } else {
                // Tabs after the selected one shift right by selW - tabW. With tabW 20, selW 28
                // and gap 4, tab 3 lands at x+80 instead of x+72.
                ImageUtil.drawRegion(graphics, menuItem0, tabW * order[t], 0, tabW, menuItem0.getHeight(), 0, x + (tabW + gap) * (t - 1) + selW + gap, y);
            }
        }
    }

    public static void drawFrameEdges(Graphics graphics, int x, int y, int w, int h) {
        ImageUtil.drawRegion(graphics, frameImage, 55, 26, 14, 14,
                0, x, y);
        ImageUtil.drawRegion(graphics, frameImage, 55, 26, 14, 14,
                2, w + x - 14, y);
        ImageUtil.drawRegion(graphics, frameImage, 55, 26, 14, 14,
                1, x, y + h - 14);
        ImageUtil.drawRegion(graphics, frameImage, 55, 26, 14, 14,
                3, w + x - 14, y + h - 14);
        // The 8x4 strip fills between the 14x14 corners. For example, w 90 leaves 62: 7 full
        // strips plus a 6-pixel piece at x+70.
        int innerW = w - 28;
        int rem = 0;
        int steps = innerW / 8;
        if (steps * 8 < innerW) {
            rem = innerW - steps * 8;
        }
        if (rem != 0) {
            ImageUtil.drawRegion(graphics, frameImage, 55, 41, rem, 4,
                    0, x + 14 + steps * 8, y);
            ImageUtil.drawRegion(graphics, frameImage, 55, 41, rem, 4,
                    1, x + 14 + steps * 8, y + h - 4);
        }
        for (int s = 0; s < steps; s++) {
            ImageUtil.drawRegion(graphics, frameImage, 55, 41, 8, 4,
                    0, x + 14 + s * 8, y);
            ImageUtil.drawRegion(graphics, frameImage, 55, 41, 8, 4,
                    1, x + 14 + s * 8, y + h - 4);
        }
        int innerH = h - 28;
        int remV = 0;
        int stepsV = innerH / 8;
        if (stepsV * 8 < innerH) {
            remV = innerH - stepsV * 8;
        }
        if (remV != 0) {
            // Transforms 6 and 5 turn the 4-pixel-high source on its side, which is why the right
            // edge sits at x+w-4.
            ImageUtil.drawRegion(graphics, frameImage, 55, 41, remV, 4,
                    6, x, y + 14 + stepsV * 8);
            ImageUtil.drawRegion(graphics, frameImage, 55, 41, remV, 4,
                    5, x + w - 4, y + 14 + stepsV * 8);
        }
        for (int v = 0; v < stepsV; v++) {
            ImageUtil.drawRegion(graphics, frameImage, 55, 41, 8, 4,
                    6, x, y + 14 + v * 8);
            ImageUtil.drawRegion(graphics, frameImage, 55, 41, 8, 4,
                    5, x + w - 4, y + 14 + v * 8);
        }
    }
}
