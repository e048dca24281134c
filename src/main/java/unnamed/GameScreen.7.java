package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
	public static int count;

	public static boolean paused;

	boolean dirty2 = false;

	public static byte gameState = -1;

	static boolean isFirstRun2 = false;

	static boolean busy = false;

	public static boolean isRunning = true;

	static boolean editMode = false;

	int pathIndex = 0;

	static boolean gameOver = false;

	public static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);

	static final int fontHeight = font.getHeight();

	static boolean extraBarShown;

	static boolean isBossFight = false;

	static Sprite player;

	static Vector sprites = new Vector();

	static int cameraX2;

	static int cameraY;

	static int textColor = 16777215;

	static int textColor2 = 0;

	Dialog2 dialog2;

	public static boolean isKeyFire = false;

	public static String blankText = " ";

	public static String separatorText = " ";

	public static int panelWidth2 = 40;

	public static int panelHeight2 = 200;

	String leftLabel;

	String rightLabel;

	static Image scrollImage;

	int scrollX1;

	int scrollX2;

	public Animation animation;

	public Image mapImage;

	int curX;

	int curY;

	void handleInput(Graphics graphics) {
		this.leftLabel = null;
		this.rightLabel = null;
		// The clip is reset to the full 360x360 screen, so labels are never cut off by a clip left
		// over from earlier drawing.
		graphics.setClip(0, 0, 360, 360);
		switch (gameState) {
		case 3:
		case 5:
		case 6:
		case 33:
		case 101:
		case 108:
		case 109:
		case 111:
		case 112:
		case 126:
			this.rightLabel = "\u8fd4\u56de";
			break;
		case 7:
			this.rightLabel = "\u8fd4\u56de";
			break;
		case 15:
			if (AudioManager.mode == 2 || AudioManager.mode == 6 || AudioManager.mode == 18)
				this.rightLabel = "\u8fd4\u56de";
			break;
		case 18:
			this.leftLabel = "\u83dc\u5355";
			this.rightLabel = "\u5546\u57ce";
			if (!isBossFight)
				this.rightLabel = "";
			break;
		case 24:
		case 25:
			this.rightLabel = "\u7ee7\u7eed";
			break;
		case 36:
			this.rightLabel = "\u8fd4\u56de";
			this.leftLabel = "\u786e\u5b9a";
			break;
		case 39:
			this.rightLabel = "\u8fd4\u56de";
			this.leftLabel = "\u786e\u5b9a";
			break;

		case 114:
		case 115:
			this.leftLabel = "\u786e\u5b9a";
			this.rightLabel = "\u8fd4\u56de";
			break;
		default:
			break;
		}

		// Labels sit on the bottom text line. With a 15 px font, lineY is 345, or 310 when the
		// extra bar is raised; state 126 ignores the bar.
		int lineY = 360 - fontHeight;
		if (extraBarShown && gameState != 126)
			lineY = 360 - fontHeight - 35;
		// shadow pass, then the labels themselves one pixel offset
		graphics.setColor(textColor2);
		if (this.leftLabel != null)
			graphics.drawString(this.leftLabel, 2, lineY - 2, 20);
		if (this.rightLabel != null && (!this.rightLabel.equals("\u8fd4\u56de") || gameState == 114 || gameState == 115 || gameState == 39))
			graphics.drawString(this.rightLabel, 360 - font.stringWidth(this.rightLabel) - 2, lineY - 2, 20);
		graphics.setColor(textColor);
		if (this.leftLabel != null)
			graphics.drawString(this.leftLabel, 3, lineY - 1, 20);
		if (this.rightLabel != null)
			if (this.rightLabel.equals("\u8fd4\u56de") && gameState != 114 && gameState != 115 && gameState != 39) {
				drawBottomBar(graphics);
			} else {
				graphics.drawString(this.rightLabel, 360 - font.stringWidth(this.rightLabel) - 1, lineY - 1, 20);
			}

	}

	void drawSprites(Graphics graphics) {
		int[] isMotion = new int[sprites.size()];
		int[] index = new int[sprites.size()];
		int i;
		for (i = 0; i < isMotion.length; i++) {
			isMotion[i] = ((Sprite) sprites.elementAt(i)).posY + ((Sprite) sprites.elementAt(i)).animation.baseY;
			// Type 7 gets a key of -50, so it sorts first and is drawn beneath every other sprite.
			if (((Sprite) sprites.elementAt(i)).type == 7)
				isMotion[i] = -50;
			index[i] = i;
		}
		// selection sort by baseline so sprites further down are drawn on top
		for (i = 0; i < sprites.size() - 1; ++i) {
			int bestY = isMotion[i];
			int bestIndex = index[i];
			int m = i;
			for (int j = i + 1; j < sprites.size(); ++j)
				if (isMotion[j] < bestY) {
					bestY = isMotion[j];
					bestIndex = index[j];
					m = j;
				}
			isMotion[m] = isMotion[i];
			isMotion[i] = bestY;
			index[m] = index[i];
			index[i] = bestIndex;
		}
		for (i = 0; i < index.length; i++) {
			Sprite sprite = (Sprite) sprites.elementAt(index[i]);
			if (editMode) {
				// Edit mode draws only layers 0 and 64, shifted by (-30, -60).
				if ((sprite.layer == 0 || sprite.layer == 64) && isOnScreen(sprite))
					sprite.draw(graphics, sprite.posX + cameraX2 - 30, sprite.posY + cameraY - 60);
			} else if (sprite.type == 4 || sprite.type == 9 || sprite.type == 15 || sprite.type == 11 || sprite.type == 13 || sprite.type == 14) {
				continue;
			} else if (isOnScreen(sprite)) {
				sprite.draw(graphics, sprite.posX + cameraX2, sprite.posY + cameraY);
			}
			if (isKeyFire && sprite.type == 12) {
				graphics.setClip(0, 0, 360, 360);

				graphics.setColor(16711680);
				// Two rings are centred on the sprite, with radii panelWidth2 (40) and
				// panelHeight2 (200).
				graphics.drawArc(sprite.posX + sprite.width / 2 + cameraX2 - panelWidth2, sprite.posY + sprite.height / 2 + cameraY - panelWidth2, panelWidth2 * 2, panelWidth2 * 2, 0, 360);
				graphics.drawArc(sprite.posX + sprite.width / 2 + cameraX2 - panelHeight2, sprite.posY + sprite.height / 2 + cameraY - panelHeight2, panelHeight2 * 2, panelHeight2 * 2, 0, 360);
				if (Dialog2.status == 5)
					if ((player.centerX - (sprite.posX + sprite.width / 2)) * (player.centerX - (sprite.posX + sprite.width / 2)) + (player.centerY - (sprite.posY + sprite.height / 2)) * (player.centerY - (sprite.posY + sprite.height / 2)) < panelWidth2 * panelWidth2) {
						isKeyFire = false;
						System.out.println("\u8fdb\u5165\u89c6\u7ebf");
						this.dialog2.showMessage(blankText);
						separatorText = "";
						this.pathIndex = 0;
						// The player is moved to (482, 503) and set to state 1 when the range is
						// entered.
						player.posX = 482;
						player.posY = 503;
						player.setState(1);
					} else if ((player.posX - (sprite.posX + sprite.width / 2)) * (player.posX - (sprite.posX + sprite.width / 2)) + (player.posY - (sprite.posY + sprite.height / 2)) * (player.posY - (sprite.posY + sprite.height / 2)) > panelHeight2 * panelHeight2) {
						isKeyFire = false;
						System.out.println("\u8ddf\u8e2a\u5931\u8d25");
						this.dialog2.showMessage(blankText);
						separatorText = "";
						this.pathIndex = 0;
					} else if (!gameOver) {
						isKeyFire = false;
						this.dialog2.showMessage(separatorText);
						separatorText = "";
						this.pathIndex = 0;
					}
			}
		}
	}

	void drawScroll(Graphics graphics) {
		// Nothing is drawn until scrollImage is set.
		if (scrollImage == null)
			return;
		ImageUtil.drawImage(graphics, scrollImage, this.scrollX1, 0, 0);
		ImageUtil.drawImage(graphics, scrollImage, this.scrollX2, 0, 0);
	}

	void drawOverlays(Graphics graphics) {
		int[] isMotion = new int[sprites.size()];
		int[] index = new int[sprites.size()];
		int i;
		for (i = 0; i < isMotion.length; i++) {
			isMotion[i] = ((Sprite) sprites.elementAt(i)).posY + ((Sprite) sprites.elementAt(i)).animation.baseY;
			index[i] = i;
		}
		for (i = 0; i < index.length; i++) {
			Sprite sprite = (Sprite) sprites.elementAt(index[i]);
			if (sprite.type == 9 || sprite.type == 14 || sprite.type == 13 || sprite.type == 15)
				if (sprite.type == 15) {
					sprite.draw(graphics, sprite.posX + cameraX2, sprite.posY + cameraY);
				} else if (isOnScreen(sprite)) {
					sprite.draw(graphics, sprite.posX + cameraX2, sprite.posY + cameraY);
				}
		}
	}

	void drawItems(Graphics graphics) {
		int[] isMotion = new int[sprites.size()];
		int[] index = new int[sprites.size()];
		int i;
		for (i = 0; i < isMotion.length; i++) {
			isMotion[i] = ((Sprite) sprites.elementAt(i)).posY + ((Sprite) sprites.elementAt(i)).animation.baseY;
			index[i] = i;
		}
		for (i = 0; i < index.length; i++) {
			Sprite sprite = (Sprite) sprites.elementAt(index[i]);
			if (sprite.type == 11) {
				if (isOnScreen(sprite))
					sprite.draw(graphics, sprite.posX + cameraX2, sprite.posY + cameraY);
			}
		}
	}

	public void paint(Graphics graphics) {
		paintScene(graphics);
	}

	private void drawAnimation(Graphics graphics, int g_RefCount) {
		// The animation is created once, on the first call. Later g_RefCount values are ignored.
		if (this.animation == null) {
			this.animation = new Animation(g_RefCount);
			this.animation.load("fxc", "fxc", null);
		}
		// Action 0 is reselected every call, so the current frame always indexes that action.
		this.animation.setAction(0);
		graphics.setClip(0, 0, 360, 360);
		graphics.setColor(0);
		ImageUtil.drawImage(graphics, this.mapImage, 0, 0, 0);
		this.animation.draw(graphics, this.curX, this.curY);
		this.animation.frame++;
		// wrap around after the last frame of the current action
		if (this.animation.frame > this.animation.data.actions[this.animation.actionIndex].frameCount - 1)
			this.animation.frame = 0;
	}
}
