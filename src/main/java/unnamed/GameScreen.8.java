package unnamed;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

    //过渡图片
        public Image backgroundImage = null;

    public boolean dirty = false;

    public int menuY = 80;
        boolean dirty2 = false;

        static byte keyCode;

    public static byte gameState = -1;
        int animTimer = 0;
        static boolean isFirstRun2 = false;
        static boolean busy = false;
        Image backgroundImage2 = null;

    public static boolean isRunning = true;
        static boolean editMode = false;
        static boolean gameOver = false;

        int cursor;

    /**
     * Font.getFont(0, 0, 8) is the system face, plain style, small size. fontHeight is computed
     * from it once at class load.
     */
    public static final Font font = Font.getFont(0, 0, 8);

    static final int fontHeight = font.getHeight();
    TextBox listPanel;

        byte dirX; //typewriter stage of the current dialog page

        static byte mapLevel;

        static int shadowColor = -2013265920;

        static int overlayColor = -1996496004;

        static int fadeAlpha2;

        int scrollOffset;

        int charIndex; //characters shown of the current line
        int anchorX;    //offset of the "next page" arrow
        int frameIndex;    //current line
        static boolean extraBarShown;
        boolean isConfirmShown;
        boolean isFlashing;

        String caption;
        String dialogText2;

        int messageTimer;
        static String[] menuItems3;

        static String[] dialogLines2;
        /**
         * Wrapped once at class load to a 330 px width; frameIndex indexes these lines in state
         * 25.
         */
        static String[] introLines = wrapText("asdsadsadasdsadasdsadsadsadsadsadsadasdsadsadasdsadsadsadsadsadasdsadsadsadsadsa", 330);

        static final String[] soundLabels = {
            "\u97f3\u6548\uff1a"        };
        static final String[] onOffLabels = {
            "\u5173", "\u5f00"        };
        String currentMessage;

        static Image arrowDownImage;

        Image bgImageA;
        Image bgImageB;
        Image bgImageC;
        Image bgImageD;

        static int animPhase;

        Image arrowLeftImage;
        Camera camera;
        static int cameraX2;
        static int cameraY;

        boolean isFlashOn;

        int flashTick;

        static String[] itemNames;
        static String[] itemNames2;
        static int highlightColor = 16748838;
        static int textColor = 16777215;
        static int textColor2 = 0;
        static int colorYellow = 16776960;

        int gold;

        static byte[] equipFlags;
        static int[] itemPrices;

        Image cursorArrowImage;

    Menu dialog;
    Menu dialogMenu;
    Menu activeMenu;
    Menu equipScreen;
    Menu gameMenu;
    Menu helpMenu;
    Menu battleMenu;
    Menu confirmMenu;
    Menu pauseMenu;
    AudioManager mapView;
    Shop imageCache;
        boolean helpShown;

        static Image cImage;

        static int originX = 33;
        static int originY = 35;
        static int panelWidth = 293;
        static int panelHeight = 270;
        static boolean isQuitRequested = false;

        static boolean inBattle = false;
    public static TextBox hintBox;
    public static TextBox dialogRenderer;
    public static Image[] dialogImages = new Image[3];
    /**
     * cellWidth and cellHeight are also used as the frame counters for the state 24 animation.
     */
    public static int cellWidth = 30;
    public static int cellHeight = 30;
    public static boolean isHidingUi = false;
    public static boolean isHidingMap = false;
    /**
     * Starts at -60 so the caption begins 60 px to the right of its resting spot.
     */
    public static int hintOffsetX = -60;
    public static int hintShowCount = 0;

    public boolean isSelectingItem;
    public Menu altItemMenu;
        int blinkTick;
    public boolean isSkillSelecting;
    public Menu altOptionsMenu;
    public static int playerGold = 0;
    public static boolean isDetailOpen = false;
    public static int itemCount = 0;
        public Animation hudView;

    public static int playerExp = 0;
    public int dropCount;
        int blinkOffset;

        void drawProgress(Graphics graphics) {

            graphics.setColor(0);
            graphics.fillRect(0, 0, 360, 360);

            // While Dialog2 is suspended only the black screen is drawn.
            if (Dialog2.suspended) {
                return;
            }

            if (hintBox != null) {
                hintBox.draw(graphics, 20/*x*/, 40/*y*/, 16753679, 0, false);
            }

            final int boder = 52; //frame x
            final int progBoxW = 246; //frame width
            final int progBoxH = 20; //frame height
            final int x = 53; //bar x
            final int y = 206; //bar y
            final int w = 19; //bar height
            // Filled width scales progress onto the 246 px frame: progress 50 of total 100 gives
            // 123 px.
            final int h = Dialog2.progress * progBoxW / Dialog2.total; //loaded width

            graphics.setClip(48, 201, progBoxW + 20, progBoxH + 60);
            graphics.setColor(textColor);
            graphics.drawRect(boder, y - 1, progBoxW, progBoxH);
            graphics.setColor(highlightColor);
            graphics.fillRect(x, y, h, w);

            if (hudView != null) {
                hudView.paint(graphics, x + h + 1, y - 20);
                hudView.tick++;
                short delay = hudView.data.frames[hudView.frameIndex].duration;
                // tick cycles through 0 … duration - 1 of the current frame. Advancing frameIndex
                // is not done here.
                if (hudView.tick > delay - 1) {
                    hudView.tick = 0;
                }
            }
        }

        void drawDialog(Graphics graphics, int bY, int bH) {
            //画对话框旁边的头像和名字
            if (bgImageA != null) {
                // In battle, messageTimer picks the speaker. At 0, the name sits beside the left
                // portrait; otherwise it is right-aligned against the right portrait. bgImageB,
                // bgImageC and bgImageD are drawn here as well as bgImageA.
                if (inBattle) {
                    if (messageTimer == 0) {
                        ImageUtil.drawImage(graphics, bgImageD, 360 - bgImageD.getWidth(), 360 - bgImageD.getHeight() - 50, 0);
                        ImageUtil.drawImage(graphics, bgImageA, 0, 360 - bgImageA.getHeight() - 50, 2);
                    } else {
                        ImageUtil.drawImage(graphics, bgImageC, 0, 360 - bgImageC.getHeight() - 50, 2);
                        ImageUtil.drawImage(graphics, bgImageB, 360 - bgImageB.getWidth(), 360 - bgImageB.getHeight() - 50, 0);
                    }

                    if (messageTimer == 0) {
                        // Names are drawn just above the box, at bY - 2 - fontHeight.
                        drawOutlinedString(graphics, dialogText2, 10 + bgImageA.getWidth(), bY - 2 - fontHeight, textColor, 0, font);
                    } else {
                        drawOutlinedString(graphics, dialogText2, 360 - bgImageB.getWidth() - font.stringWidth(dialogText2), bY - 2 - fontHeight, textColor, 0, font);
                    }
                } else if (isQuitRequested) {
                    ImageUtil.drawImage(graphics, bgImageA, 0, 360 - bgImageA.getHeight() - 60, 2);
                    // Names longer than two characters get a different x than short ones, in both
                    // the left and the right layout.
                    if (dialogText2.length() > 2) {
                        drawOutlinedString(graphics, dialogText2, bgImageA.getWidth() - 20, bY - 2 - fontHeight, textColor, 0, font);
                    } else {
                        drawOutlinedString(graphics, dialogText2, 10 + bgImageA.getWidth(), bY - 2 - fontHeight, textColor, 0, font);
                    }
                } else {
                    ImageUtil.drawImage(graphics, bgImageA, 360 - bgImageA.getWidth(), 360 - bgImageA.getHeight() - 60, 0);
                    if (dialogText2.length() > 2) {
                        drawOutlinedString(graphics, dialogText2, 0, bY - 2 - fontHeight, textColor, 0, font);
                    } else {
                        drawOutlinedString(graphics, dialogText2, 360 - bgImageA.getWidth() - font.stringWidth(dialogText2), bY - 2 - fontHeight, textColor, 0, font);
                    }
                }
            } else {
                drawOutlinedString(graphics, dialogText2, 10, bY - 2 - fontHeight, textColor, 0, font);
            }

            //画对话框
            graphics.setClip(7, bY, 346, bH);
            graphics.setColor(0);
            graphics.fillRect(7, bY, 346, bH);
            drawBorderBox(graphics, 0, bY, 360, bH);

            //"next page" arrow
            if (isConfirmShown) {
                graphics.setClip(345, 340 + anchorX, arrowDownImage.getWidth(), arrowDownImage.getHeight());
                graphics.drawImage(arrowDownImage, 345, 340 + anchorX, 20);
            }

            //画对话框文字
            int displayX = 10, tempY2 = bY + (bH - ((fontHeight + 2) << 1) >> 1) + 3;
            graphics.setClip(displayX, tempY2, 360, 50);
            graphics.setColor(0XFFFFFF);
            // dirX steps 0 → 1 → 2: type the first line, type the second line, then show both. One
            // character is added per paint, and charIndex stays within the current line's length
            // so substring never overruns.
            if (dirX == 0) { //typing the first line
                int len = dialogLines2[frameIndex].length();
                if (charIndex <= len - 1) {
                    charIndex++;
                    graphics.drawString(dialogLines2[frameIndex].substring(0, charIndex), displayX,
                            tempY2 + ((frameIndex - frameIndex) * fontHeight), 20);
                } else { //这里判断是否换行
                    // No return here: the dirX == 1 block below runs in the same call and draws
                    // the finished first line, so there is no blank frame between the two stages.
                    dirX++;
                    charIndex = 0;
                }
            }

            if (dirX == 1) { //typing the second line
                graphics.drawString(dialogLines2[frameIndex], displayX, tempY2
                        + ((frameIndex - frameIndex) * fontHeight), 20);
                // If only the current line is left, the page ends after one line. The arrow is
                // shown and frameIndex + 1 is never read, so frameIndex must already be below
                // dialogLines2.length.
                if (dialogLines2.length - frameIndex < 2) {
                    isConfirmShown = true;
                    return;
                }
                int len = dialogLines2[frameIndex + 1].length();
                if (charIndex <= len - 1) {
                    charIndex++;
                    graphics.drawString(dialogLines2[frameIndex + 1].substring(0, charIndex),
                            displayX, tempY2 + (((frameIndex + 1) - frameIndex) * fontHeight), 20);
                } else { //这里判断是否换行
                    dirX++;
                    charIndex = 0;
                }
            }
            // This stage reads frameIndex and frameIndex + 1, which is only reached after the
            // check above found at least two lines left.
            if (dirX == 2) {
                isConfirmShown = true;
                //both lines complete
                for (int i = 0; i < 2; i++) {
                    graphics.drawString(dialogLines2[frameIndex + i], displayX, tempY2
                            + (((frameIndex + i) - frameIndex) * fontHeight), 20);
                }
            }
        }

        //reveals backgroundImage in horizontal strips
        private void drawTransition(Graphics graphics, int strips) {
            for (int i = 0; i < strips; i++) {
                graphics.setClip(0, i * 360 / strips, transitionWidth, count);
                graphics.drawImage(backgroundImage, 0, 0, 20); //top|left
            }
            // The band grows 2 px per call. With 10 strips each band is 36 px, so count takes the
            // values 0, 2 … 36 over 19 calls, then reaches 38 and the transition ends.
            count += 2;
            if (count > 360 / strips) {
                // Clearing imageReady together with the image stops paintScene from calling this
                // again with a null backgroundImage.
                backgroundImage = null;
                count = 0;
                imageReady = false;
            }
        }

        public static int transitionWidth;

        public static int count;

        public static boolean paused;

        public static boolean imageReady;



        public void paintScene(final Graphics g) {

            // State 18 while dirty bypasses all other drawing, including soft keys and the flash.
            // menuY below 19 switches from the drop animation to the strip reveal.
            if (gameState == 18 && dirty) {

                if (menuY < 19) {
                    if (imageReady) {
                        drawTransition(g, 10);
                    }
                } else {
                    drawAnimation(g, dropCount);
                }
                return;
            }
            g.setFont(font);

            if (camera != null) {
                camera.setOffset(-cameraX2, -cameraY);
            }

//游戏模式操作
            switch (gameState) {
                // This first switch draws the world layer for the listed states. The second switch
                // then draws each state's UI on top, so their order matters.
                case 1:
                    drawTitle(g);
                    break;
                case 7:
                case 10:
                case 11:
                case 12:
                case 18:
                case 23:
                case 33:
                case 101:
                case 109:
                case 111:
                case 112:
                case 114:
                case 115:
                case 116:
                case 125:
                    if (paused) {
                        paintTransition(g, 30);
                    } else {
                        // In state 11 with keyCode 15, the break leaves both the map layer and the
                        // caption undrawn for this frame.
                        if (keyCode == 15
                                && GameScreen.gameState == 11) {
                            break;
                        }

                        g.setColor(0);
                        g.fillRect(0, 0, 360, 360);
                        if (!editMode) {
                            if (!isHidingUi) {
                                if (!isHidingMap) {
                                    if (camera != null) {
                                        camera.paintBack(g, 0, 0);
                                    }
                                }
                                if (playerExp == 3) {
                                    drawScroll(g);
                                }
                                drawSprites(g);
                                if (!isHidingMap) {
                                    if (camera != null) {
                                        camera.paintFront(g, 0, 0);
                                    }
                                }
                                drawItems(g);
                                drawOverlays(g);
                                if (playerExp == 1) {
                                    paintLetterbox(g);
                                }
                            }

                        } else {
                            drawSprites(g);
                        }

                    }

//sliding caption in the top right corner
                    if (caption != null && !dirty) {
                        // The caption slides in from the right and then up: x is shifted by
                        // hintOffsetX until that reaches 3, and y drops by hintOffsetX - 100 once
                        // past 100. From -60 it moves 2 px per frame; at 120 the text sits at y =
                        // -18.
                        drawOutlinedString(g, caption, 360 - font.stringWidth(caption) - (hintOffsetX < 3 ? hintOffsetX : 3), 2 - (hintOffsetX < 100 ? 0 : hintOffsetX - 100), 0, 16776960, font);
                        if (hintOffsetX < 500)  {
                            hintOffsetX += 2;
                            // After 50 showings the caption is held at offset 80, which keeps it
                            // on screen because the upward shift only starts past 100.
                            if (hintShowCount > 50 && hintOffsetX > 80) {
                                hintOffsetX = 80;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // The extra bar sits between the world layer and the per-state UI. While paused it
            // shows the transition instead of mapView.
            if (extraBarShown) {
                g.setClip(0, 0, 360, 360);
                if (paused) {
                    paintTransition(g, 30);
                } else {
                    mapView.paint(g);
                }
            }

//游戏模式操作
            switch (gameState) {
                case 0:
                    paintBackground(g);
                    break;
                case 2:
                    drawProgress(g);
                    break;
                case 3:
                    drawCreditsScreen(g);
                    break;
                case 4:
                    drawMenuBox(g);
                    break;

                case 5:
                    if (!isSkillSelecting) {
                        gameMenu.paint(g);
                    } else {
                        altOptionsMenu.paint(g);
                    }
                    break;
                case 6:
                    if (!isSelectingItem) {
                        equipScreen.paint(g);
                    } else {
                        altItemMenu.paint(g);
                    }
                    break;
                case 7:
                    paintSelected(g);
                    break;
                case 10:
                    // For playerExp 1 the dialog box is raised by blinkOffset.
                    if (playerExp == 1) {
                        drawDialog(g, 300 - blinkOffset, 60);
                    } else {
                        drawDialog(g, 300, 60);
                    }

                    break;
                case 11:
                case 12:
                    if (keyCode == 7) {
                        paintSelected(g);
                    }
                    if (isFlashing) {
                        g.setColor(0);
                        g.setClip(0, 0, 360, 360);
                        g.fillRect(0, 0, 360, 360);
                    }
                    if (activeMenu != null && menuItems3.length > 0) {
                        activeMenu.paint(g);
                    }
                    g.setClip(0, 0, 360, 360);
                    if (!activeMenu.busy) {
                        blinkTick++;
                        // The continue prompt shows for 8 of every 15 frames, and only once the
                        // menu has finished and is not busy.
                        if (blinkTick % 15 < 8 && activeMenu.finished) {
                            ImageUtil.drawString(g, "\u6309\u786e\u5b9a\u952e\u7ee7\u7eed",
                                    (360 - font.stringWidth("\u6309\u786e\u5b9a\u952e\u7ee7\u7eed")) / 2, activeMenu.y + activeMenu.getHeight() + 20, 0XFFFF00, 0);
                        }
                    }
                    break;
                case 24:
                    g.setColor(0);
                    g.setClip(0, 0, 360, 360);
                    g.fillRect(0, 0, 360, 360);
                    if (playerGold == 0) {
                        // The first image pans left as cellWidth shrinks. With width 600 the
                        // factor is (600 - 240) / 180 = 2, so x goes from -420 at cellWidth 30 to
                        // -480 at 0. The second image slides right to 0 over the same frames.
                        ImageUtil.drawImage(g, dialogImages[0], (-120 - (((dialogImages[0].getWidth() - 240) / 180) * (180 - cellWidth))), 60, 0);
                        ImageUtil.drawImage(g, dialogImages[1], 0 - cellWidth, 40, 0);
                        cellWidth -= 2;
                        if (cellWidth < 0) {
                            cellWidth = 0;
                        }
                        // Once the slide ends, the third image scrolls up 1 px per frame. Starting
                        // from 30, cellHeight passes 600 after 571 frames and the state returns.
                        // cellWidth and cellHeight are not reset in this method.
                        if (cellWidth == 0) {
                            ImageUtil.fillAlphaRect(g, 1711276032, 0, 40, 360, 220);
                            g.setClip(0, 0, 360, 360);
                            g.drawImage(dialogImages[2], 10, 260 - cellHeight, 0);
                            cellHeight += 1;
                            if (cellHeight > 600) {
                                returnToPrevious();
                            }
                        }
                    } else {
                        if (playerGold == 5) {
                            dialogRenderer.setup(dialogRenderer.text, dialogRenderer.getWidth(), 180, font.getHeight(), 1, font);
                            dialogRenderer.update();
                            dialogRenderer.draw(g, 20, 70, 15592619, textColor2, true);
                        } else {
                            ImageUtil.drawImage(g, dialogImages[0], 0, 40, 0);
                        }
                    }
                    g.setClip(0, 0, 240, 320);
                    ImageUtil.drawString(g, "\u6309\u53f3\u8f6f\u952e\u8df3\u8fc7", 90, 10, 0XFFFF00, 0);
                    break;
                case 25:
                    // The first two animTimer values show only black before the intro text starts.
                    if (animTimer < 2) {
                        g.setColor(0);
                        g.setClip(0, 0, 360, 360);
                        g.fillRect(0, 0, 360, 360);
                    } else {
//typewriter intro text
                        int boxY = 100, boxH = 30;
                        int len = introLines[frameIndex].length();
                        int displayX = 25, tempY2 = boxY + (boxH - ((fontHeight + 2) << 1) >> 1) + 3;
                        g.setClip(0, 0, 360, 360);
                        g.setColor(0XFFFFFF);
                        // Drawing comes before the increment, so the first frame of each line
                        // shows nothing. At the last line charIndex stops at its length and the
                        // full text stays shown.
                        g.drawString(introLines[frameIndex].substring(0, charIndex), displayX,
                                tempY2 + (frameIndex * fontHeight), 20);
//这里判断是否换行
                        if (charIndex <= len - 1) {
                            charIndex++;
                        } else {
                            if (frameIndex < introLines.length - 1) {
                                frameIndex++;
                                charIndex = 0;
                            }
                        }
                        g.setClip(0, 0, 240, 320);
                        ImageUtil.drawString(g, "\u6309\u53f3\u8f6f\u952e\u8df3\u8fc7", 90, 10, 0XFFFF00, 0);
                    }
                    break;
                case 33:
                    if (!helpShown) {
                        dialogMenu.paint(g);
                        animPhase++;
//bouncing arrows on both sides of the menu
                        int tempY2 = 118;
                        int leftX = dialogMenu.x - 30;
                        int rightX = dialogMenu.x + dialogMenu.width + 10;
                        // Both arrows move 3 px outward for 5 frames and then 3 px inward for 5,
                        // so each swings 6 px every 10 frames.
                        if (animPhase % 10 < 5) {
                            leftX -= 3;
                            rightX += 3;
                        } else {
                            leftX += 3;
                            rightX -= 3;
                        }
                        ImageUtil.drawRegion(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 2, leftX, tempY2 + ((100 - arrowLeftImage.getHeight()) >> 1));
                        ImageUtil.drawRegion(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 0, rightX, tempY2 + ((100 - arrowLeftImage.getHeight()) >> 1));
                    } else {
//sound setting
                        drawWindowFrame(g, originX, originY, panelWidth, panelHeight);
                        drawTabs(g, originX + 37, originY + 243);
                        drawFrameEdges(g, originX + 45, originY + 50, 160, 140);
                        g.setClip(0, 0, 360, 360);
                        // mapLevel indexes the two-entry onOffLabels, so it must be 0 or 1.
                        String valueText = "" + onOffLabels[mapLevel];
                        // The array reference is final but its entry is not; this overwrites
                        // soundLabels[0] on every paint.
                        soundLabels[0] = "\u58f0\u97f3\uff1a";
                        ImageUtil.drawString(g, soundLabels[0] + valueText, originX + 80, 140, highlightColor, textColor2);
                        ImageUtil.drawImage(g, cImage, originX + 60, 144, 0);
                        ImageUtil.drawImage(g, cImage, originX + 185, 144, 2);

                    }
                    break;
                case 34:
                    g.setClip(0, 0, 360, 360);
                    g.setColor(0);
                    g.fillRect(0, 0, 360, 360);
                    g.setColor(0XFFFFFF);
                    g.drawString("\u786e\u8ba4\u9000\u51fa", (360 - font.stringWidth("\u786e\u8ba4\u9000\u51fa"))>>1, 180
                            , 0);
                    paintConfirmLabels(g);
                    break;
                case 35:
                    // Loaded on first use and kept for later paints.
                    if (cursorArrowImage == null) {
                        cursorArrowImage = loadImage("last", 6, null);
                    }
                    g.setClip(0, 0, 360, 360);
                    g.setColor(0);
                    g.fillRect(0, 0, 360, 360);
                    g.drawImage(cursorArrowImage, (360 - cursorArrowImage.getWidth())>>1, (360 - cursorArrowImage.getHeight())>>1, 0);
                    g.setColor(0XFFFFFF);
                    g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", ((360 - font.stringWidth("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f"))>>1), 150, 0);
                    g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", ((360 - font.stringWidth("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f"))>>1), 180, 0);
                    g.drawString("wap.mobilegames.example", ((360 - font.stringWidth("wap.mobilegames.example"))>>1), 210, 0);
                    paintConfirmLabels(g);
                    break;
                case 36:
                    g.setClip(0, 0, 360, 360);
                    g.setColor(0);
                    g.fillRect(0, 0, 360, 360);
                    g.setColor(0XFFFFFF);
                    g.drawString("\u8fde\u63a5\u7f51\u7edc", ((360 - font.stringWidth("\u8fde\u63a5\u7f51\u7edc"))>>1), 150, 0);
                    g.drawString("\u5e76\u9000\u51fa\u6e38\u620f", ((360 - font.stringWidth("\u5e76\u9000\u51fa\u6e38\u620f"))>>1), 180, 0);
                    drawSoftKeys(g);
                    break;
                case 37:
                    paintIntro(g);
                    break;
                case 38:
                    paintSoundPrompt(g);
                    break;
                case 39:
                    g.setClip(0, 0, 360, 360);
                    g.setColor(0);
                    g.fillRect(0, 0, 360, 360);
                    g.setColor(0XFFFFFF);
                    g.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355", ((360 - font.stringWidth("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355"))>>1), 180, 0);
                    drawSoftKeys(g);
                    break;
                case 101:
                    if (dialog != null) {
                        dialog.paint(g);
                    }
                    break;
                case 109:
                    imageCache.mainMenu.paint(g);
                    break;
                case 110:
                    drawTextList(g);
                    break;
                case 111:
                case 112:
                    imageCache.itemMenu.paint(g);
                    g.setClip(0, 0, 360, 360);
                    g.setColor(colorYellow);
                    String msg = "\u5f53\u524d\u91d1\u94b1\uff1a" + gold;

                    drawBorderBox(g, 70, 240, 220, 100);
                    if (listPanel == null ||
                            itemNames2[equipFlags[imageCache.itemMenu.selectedIndex]] != listPanel.text) {
                        listPanel = new TextBox(itemNames2[equipFlags[imageCache.itemMenu.selectedIndex]], 175, 70, font.getHeight(), 1, font);
                    }
                    listPanel.reset();
                    listPanel.update();
                    listPanel.draw(g, 90, 255, 16776960, 0, false);

                    if (isDetailOpen) {
                        drawBorderBox(g, 37, 5, 293, 214);
                        g.setClip(37 + 10, 5, 313, 224);
                        ImageUtil.drawString(g, itemNames[equipFlags[imageCache.selectedItem]], 170, 30, colorYellow, 0);
                        ImageUtil.drawString(g, "\u6570\u91cf\uff1a" + itemCount, 55, 50, colorYellow, 0);
                        // Total price is count times unit price, for example 3 × 50 = 150. The
                        // name lookup goes through equipFlags, but the price lookup uses
                        // selectedItem directly.
                        ImageUtil.drawString(g, "\u4ef7\u94b1\uff1a" + itemCount * itemPrices[imageCache.selectedItem], 55, 75, colorYellow, 0);
                        ImageUtil.drawString(g, "\u6309\u5de6\u53f3\u952e\u9009\u62e9\u6570\u91cf", 55, 110, 5043455, 0);
                        if (imageCache.mode == 0) {
                            ImageUtil.drawString(g, "\u6309\u786e\u5b9a\u952e\u8d2d\u4e70", 55, 135, 5043455, 0);
                        } else {
                            ImageUtil.drawString(g, "\u6309\u786e\u5b9a\u952e\u5356\u51fa", 55, 135, 5043455, 0);
                        }
                        ImageUtil.drawString(g, msg, 55, 160, colorYellow, 0);
                    }
                    break;
                case 114:
                    if (helpMenu != null) {
                        helpMenu.paint(g);
                    }
                    break;
                case 115:
                    // The prompt message is hidden when the first menu item is either of the two
                    // fixed toggle labels.
                    if (!(battleMenu.items[0]).equals("\u5173\u95ed\u9047\u654c\u5f00\u5173") && !(battleMenu.items[0]).equals("\u5f00\u542f\u9047\u654c\u5f00\u5173")) {
                        drawOutlinedString(g, currentMessage, (360 - font.stringWidth(currentMessage)) >> 1, (360 - (fontHeight << 1)) - 5, 0, 0XFFFF00, font);
                    }
                    if (battleMenu != null) {
                        battleMenu.paint(g);
                    }
                    break;
                case 116:
                    drawOutlinedString(g, currentMessage, (360 - font.stringWidth(currentMessage)) >> 1, (360 - (fontHeight << 1)) - 5, 0, 0XFFFF00, font);
                    if (confirmMenu != null) {
                        confirmMenu.paint(g);
                    }
                    break;
                case 124:
                    drawSendingMessage(g);
                    break;
                case 125:
                    if (pauseMenu != null) {
                        pauseMenu.paint(g);
                    }
                    break;
                case 126:
                    g.setClip(0, 0, 360, 360);
                    g.setColor(0);
                    g.fillRect(0, 0, 360, 360);
                    ImageUtil.drawString(g, "\u6682\u505c\u4e2d", ((360 - font.stringWidth("\u6682\u505c\u4e2d"))) / 2, 180, textColor2, textColor);
                    ImageUtil.drawString(g, "\u6309\u53f3\u8f6f\u952e\u8fd4\u56de", ((360 - font.stringWidth("\u6309\u53f3\u8f6f\u952e\u8fd4\u56de"))) / 2, 180 + font.getHeight() + 5, textColor2, textColor);
                    break;
                default:
                    break;
            }

//软键
            if (!dirty) {
                drawSoftKeys(g);
            }

//闪动动画
            if (isFlashOn && (flashTick % 2) == 0) {
                g.setColor(0XFFFFFF);
                g.setClip(0, 0, 360, 360);
                g.fillRect(0, 0, 360, 360);
            }

        } // end paint
}
