package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas of the game: item and task panels, the intro, the sound prompt and the map route.
public class GameScreen extends FullCanvas implements Runnable {

	public static int transitionWidth;
	public static int count;
	public static boolean paused;
	public Image backgroundImage = null;
	public boolean enabled = false;
	public int mapX = 80;
	boolean pending = false;
	static byte keyCode;
	public static byte gameState = -1;
	Image logoImage;
	Image backgroundOverlay;
	static boolean busy = false;
	Image bgImage;

	// Intro animation state
	int[] columnX = {35, 88, 140};
	Image bgImage2 = null;
	Image[] frameImages;
	Image buttonImage = null;
	Image backgroundImage2 = null;
	public static boolean isRunning = true;
	public static int frameIndex2 = 0;
	int[] directionDeltas = {18, 15, -2, 0};

	public static final Font font = Font.getFont(0, 0, 8);
	/**
	 * This depends on font being initialised first, so it must stay declared after font.
	 */
	static final int fontHeight = font.getHeight();
	public static Dialog activeTaskDialog;
	static byte mapLevel;
	static int counter;
	// Translucent ARGB colors
	static int shadeColor = -2013265920;
	static int highlightColor = -1996496004;
	int y;
	int frame;
	int phase;
	int mode;
	static String[] itemNames2;
	static int textColor2 = 0;
	static int[][] playerStats = new int[4][11];
	byte cursorSlot;
	static int[] itemCounts;
	/**
	 * This is loaded when the class is initialised, before any screen is painted.
	 */
	public static Image borderImage = loadImage("border", 5, null);
	static Vector characters = new Vector();
	static Image digit1;
	static int originX = 33;
	static int originY = 35;
	static int panelHeight = 270;
	static MenuList currentScreen;
	static MenuList characterList;
	static TextBox textBox;
	static boolean detailOpen = false;
	static boolean isInSubMenu = false;
	static boolean isReady = true;
	Image iconSheet;
	public static String[] activeTaskLabels;
	public static String[] doneTaskLabels;
	public int dropCount;
	public Image mapImage;
	int[][] mapBounds;

	// Map route state
	int stepX;
	int stepY;
	int startX;
	int startY;
	int endX;
	int endY;
	int curX;
	int curY;
	int remainderX;
	int remainderY;
	int blinkOffset;

	public void paintInfo(Graphics g) {
		int iconSize = 16;
		int col = 24;
		int infoLeft = originX + 30;
		int infoTop = originY + panelHeight - 100 - 14;
		int infoBottom = originY + 101;
		int infoIconCount = iconSheet.getWidth() / iconSize;
		drawFrameEdges(g, originX + 40, originY + 25, 210, 70);
		drawFrameEdges(g, originX + 40, originY + 100, 210, 130);
		if(detailOpen) currentScreen.active = true; else currentScreen.active = false;
		byte[] usables = getUsableItems();
		for(int i = 0; i < 5; i++) {
			// At most 5 rows are shown, starting at scrollTop. The loop stops early when there are
			// no usable items or the list runs out.
			if(usables == null || currentScreen.scrollTop + i > usables.length - 1) break;
			// The sheet holds (id + 1) in row-major order. With a 160-pixel-wide sheet there are
			// 10 icons per row, so id 12 maps to x 48, y 16.
			drawClippedImage(g, iconSheet, infoLeft + 25, infoBottom + 5 + i * col, (usables[currentScreen.scrollTop + i] + 1) % infoIconCount * iconSize, (usables[currentScreen.scrollTop + i] + 1) / infoIconCount * iconSize, iconSize, iconSize);
			int category = itemCounts[usables[currentScreen.scrollTop + i]];
			// Single-digit counts are shifted right by one glyph, taken as a tenth of the digit
			// strip's width.
			drawIntNumber(g, digit1, category, infoLeft + 170 + (category < 10  ? digit1.getWidth() / 10 : 0), infoBottom + 10 + i * col, 3);
			if(usables[currentScreen.scrollTop + i] < 47)
			g.fillRect(originX + 15, originY + 3 + 80 + 5 + 3 + i * 17, 20, 20);
		}
		currentScreen.needsLayout = true;
		currentScreen.layout();
		if(usables != null)
		currentScreen.rowCount = usables.length > 5 ? 5 : usables.length;
		currentScreen.rowHeight = col;
		currentScreen.x = infoLeft + 70;
		currentScreen.y = infoBottom + 5;
		currentScreen.cursorOffset = -2;
		currentScreen.width = 90;
		currentScreen.paint(g);
		if (usables != null && detailOpen) {
			// While the detail is open, selected is used as an index into usables, so it must stay
			// below usables.length.
			textBox.setText(itemNames2[usables[currentScreen.selected]], 120, 50, font.getHeight(), 1, font);
			g.setColor(0xEDECAB);
			textBox.clear();
			textBox.paint(g, infoLeft + 30, 80 - 12, 0xEDECAB, textColor2, false);
		}
		if (isInSubMenu) {
			drawBorderBox(g, originX + 20, originY + 70, 250, 160);
			characterList.active = true;
			// The slot is read before layout, so it reflects the selection as it was at the start
			// of this paint.
			cursorSlot = ((byte) characterList.selected);

			characterList.layout();
			characterList.rowCount = 3;
			characterList.x = originX + 70;
			characterList.y = originY + 80;
			characterList.cursorOffset = -2;
			characterList.width = 90;
			characterList.paint(g);
			// characters must hold a Slot at every index characterList can select. Its
			// characterIndex selects a row of playerStats (0..3).
			int index = ((Slot)characters.elementAt(characterList.selected)).characterIndex;
			drawOutlinedString(g, "生命："+playerStats[index][0]+"/"+playerStats[index][6], originX + 40, originY + 80 + 7 + characterList.contentHeight(), 0, 0xffff00, font);
			drawOutlinedString(g, "魔法："+playerStats[index][1]+"/"+playerStats[index][7], originX + 40, originY + 80 + 8 + characterList.contentHeight() + font.getHeight(), 0, 0xffff00, font);
		}
	}

	// Reveals the background through cells that grow by 3 pixels per frame
	private void paintTransition(Graphics graphics, int cellSize) {
		// Rows and columns are rounded up so a partial cell at the right or bottom edge is still
		// revealed. For example, a height of 360 with cellSize 50 gives 7 rows, and 350 < 360
		// makes it 8.
		int rows = getHeight() / cellSize;
		int cols = getWidth() / cellSize;
		if (rows * cellSize < getHeight()) rows += 1;
		if (cols * cellSize < getWidth()) cols += 1;
		for (int i = 0; i < rows; i++) for (int j = 0; j < cols; j++) {
			// Each clip is a transitionWidth × count rectangle centred in its cell. Redrawing the
			// full background under every clip reveals only those rectangles.
			graphics.setClip(j*cellSize + cellSize/2 - transitionWidth/2, i*cellSize + cellSize/2 - count/2, transitionWidth, count);
			if (backgroundImage != null) graphics.drawImage(backgroundImage, 0, 0, 20);
		}
		transitionWidth += 3;
		count += 3;
		// Once the opening exceeds a cell, the transition ends. It clears paused, drops the image
		// and zeroes both sizes so the next transition starts closed.
		if (count > cellSize) {
			paused = false;
			backgroundImage = null;
			count = 0;
			transitionWidth = 0;
		}
	}

	public void paintTaskTabs(Graphics g) {
		drawFrameEdges(g, originX + 30, originY + 70, 240, 150);
		int boxX = originX + 30;
		int boxY = originY + 33 - 3;
		int width = 240;
		int height = 25;
		int divX = originX + 145;
		int divTop = originY + 33 - 1;
		int divHeight = 21;
		g.setClip(0, 0, 360, 360);
		g.setColor(0xFC9900);
		g.drawRect(boxX, boxY, width, height);
		g.drawLine(divX, divTop, divX, divTop + divHeight);
		int divY = originY + 73 - 1;
		int divY2 = originY + 216;
		g.drawLine(divX, divY, divX, divY2);
		g.setColor(0xFC9900);
		g.drawString("主线任务", originX + 51 - 8, originY + 33, Graphics.TOP | Graphics.LEFT);
		g.drawString("支线任务", originX + 137 + 23, originY + 33, Graphics.TOP | Graphics.LEFT);
		if(detailOpen) {
			g.setColor(255,236,151);
			// The selected tab's label is redrawn in the highlight colour over the orange one.
			// isReady picks the main or side task list.
			if(isReady) g.drawString("主线任务", originX + 51 - 8, originY + 33, Graphics.TOP | Graphics.LEFT);
			else g.drawString("支线任务", originX + 137 + 23, originY + 33, Graphics.TOP | Graphics.LEFT);
			int width2 = 80;
			currentScreen.active = true;
			if(isReady) {
				if (activeTaskLabels != null) textBox.setText(activeTaskLabels[currentScreen.selected], 160, 97, font.getHeight(), 1, font, false);
				else textBox.setText("没有任务", 160, 97, font.getHeight(), 1, font);
			} else {
				if(doneTaskLabels != null)textBox.setText(doneTaskLabels[currentScreen.selected], 160, 97, font.getHeight(), 1, font, false);
				else textBox.setText("没有任务", 160, 102, font.getHeight(), 1, font);
			}
			currentScreen.rowHeight = 25;
			currentScreen.needsLayout = true;
			currentScreen.layout();
			currentScreen.rowCount = 5;
			currentScreen.x 	= originX + 50 - 10;
			currentScreen.y 	= originY + 75;
			currentScreen.cursorOffset = -2;
			currentScreen.width = width2;
			currentScreen.paint(g);
			g.setColor(255,236,151);
			// The text is rewrapped to 75 pixels wide so it fits in the right half beside the
			// list.
			textBox.setText(textBox.text, 75, 130, font.getHeight(), 1, font);
			textBox.clear();
			textBox.paint(g,	originX + 135 + 30, originY + 80, 0xEDECAB, textColor2, true);
		} else currentScreen.active = false;
	}

	public static void drawBorderBox(Graphics g, int x, int y, int width, int height) {
		// In state 10 the inside is left unfilled and unclipped, so only the frame is drawn over
		// what is already there.
		if(gameState != 10) {
			g.setClip(x, y, width, height);
			g.setColor(0);
			g.fillRect(x + 2, y + 2, width - 4, height - 4);
		}
		int corner = 15;
		// The edges are tiled in 9-pixel steps between the 15-pixel corners. For example, a height
		// of 160 leaves 130, which gives 14 full tiles and a last tile of 4 pixels.
		int rows = (height - corner * 2) / (7 + 2);
		int rowRest = 0;
		if(rows * (7 + 2) < height - corner * 2) {
			rowRest = (height - corner * 2) - rows * (7 + 2);
			rows += 1;
		}
		int cols = (width - corner * 2) / (7 + 2);
		int colRest = 0;
		if(cols * (7 + 2) < width - corner * 2) {
			colRest = (width - corner * 2) - cols * (7 + 2);
			cols += 1;
		}

		for(int i = 0; i < rows; i++) {
			if(i == rows - 1 && rowRest > 0) {
				ImageUtil.drawImageRegion(g, borderImage, 16, 7, 7, rowRest, 2, x, y + corner + (7 + 2) * i);
				ImageUtil.drawImageRegion(g, borderImage, 16, 7, 7, rowRest, 0, x + width - 7, y + corner + (7 + 2) * i);
			} else {
				ImageUtil.drawImageRegion(g, borderImage, 16, 7, 7, 7 + 2, 2, x, y + corner + (7 + 2) * i);
				ImageUtil.drawImageRegion(g, borderImage, 16, 7, 7, 7 + 2, 0, x + width - 7, y + corner + (7 + 2) * i);
			}
		}

		for(int i = 0; i < cols; i++) {
			if(i == cols - 1 && colRest > 0) {
				ImageUtil.drawImageRegion(g, borderImage, 16, 0, colRest, 7, 0, x + corner + (7 + 2) * i, y);
				ImageUtil.drawImageRegion(g, borderImage, 16, 0, colRest, 7, 3, x + corner + (7 + 2) * i, y + height - 7);
			} else {
				ImageUtil.drawImageRegion(g, borderImage, 16, 0, 7 + 2, 7, 0, x + corner + (7 + 2) * i, y);
				ImageUtil.drawImageRegion(g, borderImage, 16, 0, 7 + 2, 7, 3, x + corner + (7 + 2) * i, y + height - 7);
			}
		}

		// Corners are drawn last so they cover the ends of the edge tiles.
		ImageUtil.drawImageRegion(g, borderImage, 0, 0, corner, corner, 0, x, y);
		ImageUtil.drawImageRegion(g, borderImage, 0, 0, corner, corner, 6, x, y + height - corner);
		ImageUtil.drawImageRegion(g, borderImage, 0, 0, corner, corner, 5, x + width - corner, y);
		ImageUtil.drawImageRegion(g, borderImage, 0, 0, corner, corner, 3, x + width - corner, y + height - corner);
	}

	// Picks the route's end points and splits it into 30 steps
	public void initMapRoute() {
		mapX = 80;
		mapImage = loadImage("map-s", 1, null);
		// A dropCount outside 1..4 keeps the previous end points. Cases 3 and 4 need mapBounds to
		// have at least three rows.
		switch(dropCount) {
		case 1: {
			startX = mapBounds[0][0];
			startY = mapBounds[0][1];
			endX = mapBounds[1][0];
			endY = mapBounds[1][1];
		} break;
		case 2: {
			startX = mapBounds[1][0];
			startY = mapBounds[1][1];
			endX = mapBounds[0][0];
			endY = mapBounds[0][1];
		} break;
		case 3: {
			startX = mapBounds[0][0];
			startY = mapBounds[0][1];
			endX = mapBounds[2][0];
			endY = mapBounds[2][1];
		} break;
		case 4: {
			startX = mapBounds[2][0];
			startY = mapBounds[2][1];
			endX = mapBounds[0][0];
			endY = mapBounds[0][1];
		} break;
		default:
			break;
		}
		int numberStepY = 30;
		// Integer division truncates toward zero, and the remainder keeps the lost part. For
		// example, a distance of 100 over 30 steps gives a step of 3 and a remainder of 10; -100
		// gives -3 and -10.
		stepX = (endX - startX) / numberStepY;
		remainderX = endX - startX - stepX * numberStepY;
		stepY = (endY - startY) / numberStepY;
		remainderY = endY - startY - stepY * numberStepY;
		curX = startX;
		curY = startY;
	}

	public void paintLetterbox(Graphics g) {
		g.setColor(0);
		// Black bars of blinkOffset pixels are drawn at the top and bottom of the 360-pixel
		// screen.
		g.setClip(0, 0, 360, blinkOffset);
		g.fillRect(0, 0, 360, blinkOffset);
		g.setClip(0, 360 - blinkOffset, 360, blinkOffset);
		g.fillRect(0, 360 - blinkOffset, 360, blinkOffset);
	}

	void paintBackground(Graphics g) {
		g.setColor(textColor2);
		g.fillRect(0, 0, 360, 360);
		if(logoImage != null) {
			g.drawImage(logoImage, (360 - logoImage.getWidth()) / 2, 75, 20);
			g.drawImage(backgroundOverlay, (360 - backgroundOverlay.getWidth()) / 2, 100 + (360 - logoImage.getHeight()) / 2, 20);
		}
	}

	void leaveScreen() {
		if(mapLevel == 1) {
			if (keyCode == 0) playMusic(3);
			else playMusic(1);
		} else {
			if(activeTaskDialog != null)activeTaskDialog.dismiss();
			activeTaskDialog = null;
		}
		// The state changes and settings are saved whichever branch ran.
		gameState = 37;
		saveSettings();
	}

	private void loadImages() {
		// The intro images are loaded only once; bgImage2 being non-null marks them as loaded.
		if(bgImage2 == null) {
			bgImage2 = loadImage("bg", 6, null);
			frameImages = new Image[6];
			for(int i = 0; i < 6; i++)
				frameImages[i] = loadImage("logo" + i, 6, null);
			buttonImage = loadImage("logo51", 6, null);
			backgroundImage2 = loadImage("logo52", 6, null);
		}
	}

	void paintSoundPrompt(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, 360, 360);
		g.fillRect(0, 0, 360, 360);
		if(!busy) paintBackground(g);
		if (bgImage == null) bgImage = loadImage("soundask", 6, null);
		final String TIPS = "是否开启音效";
		g.setColor(0xffffff);
		// Subtraction binds tighter than the shift, so x is (360 - textWidth) / 2.
		g.drawString(TIPS, 360 - font.stringWidth(TIPS) >> 1, 360 - bgImage.getHeight() - 40 , 0);
		for (int x = 0; x <= 360; x += 40) ImageUtil.drawImageRegion(g, bgImage, 0, 0, bgImage.getWidth(), 7 - 2,      0, x, 360 - bgImage.getHeight() - 10);
		ImageUtil.drawImageRegion(g, bgImage, 0, 7 - 2, bgImage.getWidth() >> 1, 22,    0,            2, 360 - bgImage.getHeight());
		ImageUtil.drawImageRegion(g, bgImage, bgImage.getWidth() >> 1,  7 - 2, bgImage.getWidth() >> 1 , 22,  0,   360 - bgImage.getWidth() / 2 - 2, 360 - bgImage.getHeight());
	}

	private void paintIntro(Graphics g) {
		g.setClip(0, 0, 360, 360);
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		g.drawImage(bgImage2, (360 - bgImage2.getWidth()) >> 1, (360 - bgImage2.getHeight()) >> 1, 0);
		if(!isRunning)
			resetLevel();
		int renderX = 92;
		int renderY = 70;
		int actualH = 100;
		for(int i = 0; i < 3; i++) {
			// Past frame 33, every column is skipped, so nothing is drawn over the background.
			if(frameIndex2 > 33) continue;
			// Each event row holds an (image, offset) pair per column, and -1 leaves the column
			// empty. Images 3 and 4 are forced to the left or right column.
			if(eventTable[frameIndex2][i * 2] != -1) {
				int drawX = columnX[i];
				if(eventTable[frameIndex2][i * 2] == 3)
					drawX = columnX[0];
				else
					if(eventTable[frameIndex2][i * 2] == 4)
						drawX = columnX[2];
				// For image 5, the second value is matched against directionDeltas to choose which
				// image to draw.
				if(eventTable[frameIndex2][i * 2] == 5) {
					int arm[] = {
							0, -1, -1
					};
					if(eventTable[frameIndex2][i * 2 + 1] == directionDeltas[0])
						g.drawImage(buttonImage, drawX + arm[i] + renderX, 70 + renderY + 3, 0x11);
					else
						if(eventTable[frameIndex2][i * 2 + 1] == directionDeltas[1])
							g.drawImage(frameImages[eventTable[frameIndex2][i * 2]], drawX + renderX, actualH + renderY, 3);
						else
							if(eventTable[frameIndex2][i * 2 + 1] == directionDeltas[2])
								g.drawImage(backgroundImage2, drawX + arm[i] + renderX, 70 + renderY + 2, 0x11);
				} else {
					g.drawImage(frameImages[eventTable[frameIndex2][i * 2]], drawX + renderX, (actualH + eventTable[frameIndex2][i * 2 + 1]) + renderY, 3);
				}
			}
		}
	}

}
