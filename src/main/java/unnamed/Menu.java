/*
 * Menu keeps string entries in a grid of colCount columns and shows rowCount rows of them,
 * starting at the row scrollTop. update reads the arrow keys through GameScreen and fire through
 * ConnectionChecker, moves selectedIndex with wrap-around, then calls layout so the selected row
 * stays among the shown rows and sets dirty. paint draws only that window of rows, as a bordered
 * popup box or over a black screen. setItems sets the sizes that layout, update and paint divide
 * and multiply by, so it runs before any of them.
 */
package unnamed;

import com.fenroto.client.GameMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list of entries drawn in rows and columns. The arrow keys move the cursor, scrolling past the
 * rows shown; fire hands the choice to GameScreen.onMenuSelect(menu, 0, index).
 */
public class Menu {
    String[] items;
    int x;
    int y;
    int width;
    int rowCount;
    int colCount;
    int rowHeight;
    int gap;
    int selectedIndex;
    int focusIndex;
    int scrollTop;
    int cursorOffset;
    boolean active;
    boolean visible;
    boolean busy;
    boolean waitsForKey = true;
    boolean fullWidth;
    boolean isPopup;
    boolean needsLayout;
    boolean returnsToParent;
    boolean showingDetail;
    boolean dirty;

    Menu(Object owner, String[] items, int x, int y, int rows, int cols, int width) {
        setItems(owner, items, x, y, rows, cols, width, 4);
    }

    void setItems(Object owner, String[] items, int x, int y, int rows, int cols, int width, int gap) {
        this.items = items == null ? new String[0] : items;
        this.x = x;
        this.y = y;
        this.rowCount = rows;
        // colCount is at least 1 because layout, contentHeight, update and paint divide by it.
        this.colCount = cols < 1 ? 1 : cols;
        this.width = width;
        this.gap = gap;
        this.rowHeight = GameScreen.fontHeight + 8;
        // A selection still inside the new list is kept; one past its end goes back to 0.
        if (selectedIndex >= this.items.length) {
            selectedIndex = 0;
        }
        layout();
    }

    // Centres the menu on the screen.
    void arrange() {
        if (fullWidth) {
            // 12 pixels of margin each side give a width of 336, and arrange then sets x to 12.
            width = 360 - 2 * 12;
        }
        x = (360 - width) / 2;
        y = (360 - getHeight()) / 2;
    }

    // Scrolls so that the selected entry is on a shown row.
    void layout() {
        int row = selectedIndex / colCount;
        if (row < scrollTop) {
            scrollTop = row;
        }
        // With rowCount 3, scrollTop 0, colCount 2 and selectedIndex 7, the row is 3, so scrollTop
        // becomes 3 - 3 + 1 = 1 and rows 1 to 3 are shown.
        if (rowCount > 0 && row >= scrollTop + rowCount) {
            scrollTop = row - rowCount + 1;
        }
        needsLayout = false;
    }

    void refresh() {
        layout();
        dirty = true;
    }

    void show() {
        visible = true;
        active = true;
    }

    void focus() {
        active = true;
        focusIndex = selectedIndex;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    int getHeight() {
        return rowCount * rowHeight;
    }

    // Height of the rows that hold entries.
    int contentHeight() {
        int rows = (items.length + colCount - 1) / colCount;
        // Five entries in two columns fill three rows, capped at rowCount.
        return Math.min(rows, rowCount) * rowHeight;
    }

    void update() {
        if (!active || items.length == 0) {
            return;
        }
        int old = selectedIndex;
        if (GameScreen.isUpPressed()) {
            // Up and down step a whole row and wrap to the other end: with five entries in two
            // columns, up from 1 gives 4 and down from 3 gives 0.
            selectedIndex = selectedIndex - colCount < 0 ? items.length - 1 : selectedIndex - colCount;
        } else if (GameScreen.isDownPressed()) {
            selectedIndex = selectedIndex + colCount >= items.length ? 0 : selectedIndex + colCount;
        } else if (colCount > 1 && GameScreen.isLeftPressed()) {
            selectedIndex = selectedIndex == 0 ? items.length - 1 : selectedIndex - 1;
        } else if (colCount > 1 && GameScreen.isRightPressed()) {
            selectedIndex = selectedIndex == items.length - 1 ? 0 : selectedIndex + 1;
        } else if (ConnectionChecker.isKeyPressed(4, false) || ConnectionChecker.isKeyPressed(16, false) || ConnectionChecker.isKeyPressed(9, false)) {
            // fire stays readable for the screen's own keys in this frame
            focusIndex = selectedIndex;
            // This branch returns before the change check, so a choice neither scrolls nor sets
            // dirty.
            GameMidlet.mainScreen.onMenuSelect(this, 0, selectedIndex);
            return;
        }
        if (old != selectedIndex) {
            focusIndex = selectedIndex;
            layout();
            dirty = true;
        }
    }

    void paint(Graphics g) {
        if (items.length == 0) {
            return;
        }
        Font font = GameScreen.font;
        g.setClip(0, 0, 360, 360);
        if (isPopup) {
            GameScreen.drawBorderBox(g, x - 6, y - 6, width + 12, getHeight() + 12);
        } else if (visible) {
            g.setColor(0);
            g.fillRect(0, 0, 360, 360);
        }
        g.setFont(font);
        int colWidth = width / colCount;
        // The first shown entry is scrollTop * colCount, and the loop stops at the end of the last
        // shown row or of the list.
        for (int i = scrollTop * colCount; i < items.length && i < (scrollTop + rowCount) * colCount; i++) {
            int row = i / colCount - scrollTop;
            int cx = x + (i % colCount) * colWidth;
            int cy = y + row * rowHeight;
            g.setClip(0, 0, 360, 360);
            if (i == selectedIndex && active) {
                g.setColor(GameScreen.highlightColor);
                g.fillRect(cx + cursorOffset, cy + cursorOffset, colWidth - gap, rowHeight - 2);
            } else if (!isPopup) {
                g.setColor(GameScreen.highlightColor);
                g.drawRect(cx, cy, colWidth - gap, rowHeight - 2);
            }
            // The clip cuts long text at the cell's edge, gap pixels before the next column.
            g.setClip(cx, cy, colWidth - gap, rowHeight);
            g.setColor(i == selectedIndex && active ? GameScreen.colorBlack : GameScreen.textColor);
            // The text is centred in the rowHeight - 2 pixels that the cursor fill and outline
            // cover.
            g.drawString(items[i], cx + 4, cy + (rowHeight - 2 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 360, 360);
    }
}
