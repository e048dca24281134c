package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
  public static int screenState;
  public boolean active = false;
  int[] columnX = {35, 88, 140};
  int cursor;
  public final static Font font = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
  final static int fontHeight = font.getHeight();
  TextBox listPanel;
  static byte menuCursor;
  final int mapWidth;
  static int counter;
  static int popupBgColor = 0x88ffe37c;
  static int fadeSpeed = 50;
  static Image bgTile;
  static String[] itemNames;
  static int accentColor = 0xff9126;
  static int textColor = 0xffffff;
  static int textColor2 = 0;
  static int[][] playerStats = new int[4][11];
  static long[][] expGauge = new long[4][2];
  int gold;
  byte cursorSlot;
  int[][] slotPositions;
  static byte[][] equipIds = new byte[4][6];
  byte[] bagContents;
  byte bagPage;
  static int[] itemCounts2;
  AudioManager mapView;
  static Vector characters = new Vector();
  static Image focusBorder;
  static Image frameImage;
  static Image digit1;
  static Image classImage;
  static Image itemFrameImage;
  static Image coinImage;
  static Image expBarImage;
  static Image cornImage;
  static Image cornImage1;
  static Image portraitImage;
  static Image dotImage;
  static Image operaImage;
  static Image bellImage;
  static Image[] numberImages;
  static int originX = 33;
  static int originY = 35;
  static int panelWidth = 293;
  static int panelHeight = 270;
  static Menu currentScreen;
  static TextBox textBox;
  static int listOffset = 0;
  static boolean detailOpen = false;
  static boolean inSubMenu = false;
  static boolean contextMenuOpen = false;
  static int equipSlot = 0;
  static int equipAction = 0;
  int skillIndex;
  int skillPage;
  Image iconSheet;
  String[] menuItems;
  String levelTitle;

  // Draws a decorative frame from 7px corner tiles and 2px edge tiles of the given image.
  private void drawFrame(Graphics g, Image img, int x, int y, int w, int h)
  {
      ImageUtil.drawRegion(g, img, 0, 0, 7, 7, 0, x, y);
      ImageUtil.drawRegion(g, img, 0, 0, 7, 7, 2, x + w - 7, y);
      ImageUtil.drawRegion(g, img, 7, 0, 7, 4, 0, x + (w >> 1) - 4, y);
      ImageUtil.drawRegion(g, img, 0, 7, 7, 7, 0, x, y + h - 7);
      ImageUtil.drawRegion(g, img, 0, 7, 7, 7, 2, x + w - 7, y + h - 7);
      ImageUtil.drawRegion(g, img, 7, 4, 7, 4, 0, x + (w >> 1) - 4, y + h - 4);
      // The `w - 7 >> 1` expression parses as `(w - 7) >> 1` because shift binds looser than
      // minus, so j is each half's edge length between a corner and the centre piece. For w=25 it
      // is 2, giving one 2px tile per half. For w=28 it is 3, giving one 2px tile plus a 1px tile.
      // Below w=21 it is negative and nothing is drawn.
      int j = (w - 7 >> 1) - 7;
      int l = 0;
      int k1 = j / 2;
      if(k1 * 2 < j)
      {
          k1++;
          l = 1;
      }
      for(int i2 = 0; i2 < k1; i2++)
          if(i2 == k1 - 1 && l != 0)
          {
              ImageUtil.drawRegion(g, img, 12, 8, l, 2, 0, x + 7 + i2 * 2, y + 2);
              ImageUtil.drawRegion(g, img, 12, 8, l, 2, 0, x + (w >> 1) + 3 + i2 * 2, y + 2);
              ImageUtil.drawRegion(g, img, 10, 13, l, 2, 0, x + 7 + i2 * 2, y + h - 5);
              ImageUtil.drawRegion(g, img, 10, 13, l, 2, 0, x + (w >> 1) + 3 + i2 * 2, y + h - 5);
          } else
          {
              ImageUtil.drawRegion(g, img, 12, 8, 2, 2, 0, x + 7 + i2 * 2, y + 2);
              ImageUtil.drawRegion(g, img, 12, 8, 2, 2, 0, x + (w >> 1) + 3 + i2 * 2, y + 2);
              ImageUtil.drawRegion(g, img, 10, 13, 2, 2, 0, x + 7 + i2 * 2, y + h - 5);
              ImageUtil.drawRegion(g, img, 10, 13, 2, 2, 0, x + (w >> 1) + 3 + i2 * 2, y + h - 5);
          }

      // The side edges run in two halves, one from y+7 and one from the vertical middle k. For
      // h=25, j1=5, so each half gets two 2px tiles and a 1px tile.
      int k = (h >> 1) + y;
      int j1 = (h >> 1) - 7;
      int j2 = 0;
      int l2 = j1 / 2;
      if(l2 * 2 < j1)
      {
          l2++;
          j2 = 1;
      }
      for(int l3 = 0; l3 < l2; l3++)
          if(l3 == l2 - 1 && j2 != 0)
          {
              ImageUtil.drawRegion(g, img, 7, 11, 3, j2, 0, x, y + 7 + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 11, 3, j2, 2, x + w - 3, y + 7 + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 13, 3, j2, 0, x, k + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 13, 3, j2, 2, x + w - 3, k + l3 * 2);
          } else
          {
              ImageUtil.drawRegion(g, img, 7, 11, 3, 2, 0, x, y + 7 + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 11, 3, 2, 2, x + w - 3, y + 7 + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 13, 3, 2, 0, x, k + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 13, 3, 2, 2, x + w - 3, k + l3 * 2);
          }

  }

  /**
   * Tabs 0 to 2 share the character summary before their own panel. Any menuCursor outside 0 to 5
   * leaves only the frame and tabs.
   */
  void paintSelected(Graphics graphics)
  {
      drawWindowFrame(graphics, originX, originY, panelWidth, panelHeight);
      drawTabs(graphics, originX + 37, originY + 243);
      if(menuCursor < 3)
      {
          // The character id indexes stats, portraits, number images and 30px-wide class-image
          // columns. It must therefore lie in 0 to 3 to match the 4-row arrays.
          int index = ((Slot) characters.elementAt(cursorSlot)).characterId;
          // The thresholds 5, 10 and 20 cover every value of stat column 8, so levelTitle is
          // always set before it is drawn.
          if(playerStats[index][8] < 5 && playerStats[index][8] < 10)
              levelTitle = "\u83DC\u9E1F";
          else
          if(playerStats[index][8] >= 5 && playerStats[index][8] < 10)
              levelTitle = "\u7EE7\u627F\u4EBA";
          else
          if(playerStats[index][8] >= 10 && playerStats[index][8] < 20)
              levelTitle = "\u7EDF\u6CBB\u8005";
          else
          if(playerStats[index][8] >= 20)
              levelTitle = "\u76EE\u7A7A\u4E00\u5207";

          graphics.setClip(originX + 100, originY + 30, 100, 50);
          ImageUtil.drawText(graphics, levelTitle, originX + 120, originY + 31, 0xff0000, 0);

          ImageUtil.drawImage(graphics, numberImages[index], originX + 21, originY + 24, 0);
          ImageUtil.drawRegion(graphics, classImage, 30 * index, 0, 30, classImage.getHeight(), 0, originX + 102, originY + 18);
          ImageUtil.drawRegion(graphics, classImage, 120, 0, 19, classImage.getHeight(), 0, originX + 155, originY + 16);
          drawIntNumber(graphics, digit1, playerStats[index][8], originX + 180, originY + 19, 4);


          ImageUtil.drawRegion(graphics, coinImage, 0, 0, 31, coinImage.getHeight(), 0, originX + 95, originY + 54);
          // The returned value is used as the drawn width, so the separator and the second number
          // follow the first without a gap.
          int k = drawIntNumber(graphics, digit1, playerStats[index][0], originX + 132, originY + 56, 4);
          ImageUtil.drawImage(graphics, operaImage, originX + 132 + k, originY + 54, 0);

          drawIntNumber(graphics, digit1, playerStats[index][6], originX + 132 + k + 7, originY + 56, 4);


          ImageUtil.drawRegion(graphics, coinImage, 31, 0, 32, coinImage.getHeight(), 0, originX + 95, originY + 69);
          int l = drawIntNumber(graphics, digit1, playerStats[index][1], originX + 132, originY + 71, 4);
          ImageUtil.drawImage(graphics, operaImage, originX + 132 + l, originY + 69, 0);

          drawIntNumber(graphics, digit1, playerStats[index][7], originX + 132 + l + 7, originY + 71, 4);


          // The experience bar is skipped on the bag tab, and the five attribute rows are skipped
          // on the skills tab.
          if(menuCursor != 1)
          {
              ImageUtil.drawRegion(graphics, coinImage, 63, 0, 31, coinImage.getHeight(), 0, originX + 95, originY + 88);

              graphics.setClip(0, 0, getWidth(), getHeight());
              graphics.setColor(92, 0, 15);
              graphics.fillRect(originX + 136, originY + 90, 100, 11);

              // Experience bar: 76px when full, drawn in 6px segments
              long curG2 = expGauge[index][0] * 1000L / expGauge[index][1];
              // This is the fill in thousandths scaled to 76px. Exp 300 of 1200 gives 250, then
              // 19px, which draws three 6px segments plus a 1px piece. expGauge[index][1] must be
              // nonzero, or the long division throws ArithmeticException.
              int curG2X = (int) (76L * curG2 / 1000L);
              int i1 = curG2X / 6;
              int l1 = 0;
              if(i1 * 6 < curG2X)
              {
                  l1 = (curG2X - i1 * 6);
                  i1++;
              }
              for(int i2 = 0; i2 < i1; i2++)
              {
                  if(i2 == i1 - 1 && l1 != 0)
                      ImageUtil.drawRegion(graphics, expBarImage, 14, 0, l1, 7, 2, originX + 136 + i2 * 6, originY + 92);
                  else
                      ImageUtil.drawRegion(graphics, expBarImage, 14, 0, 6, 7, 2, originX + 136 + i2 * 6, originY + 92);
              }

              ImageUtil.drawRegion(graphics, frameImage, 55, 26, 14, 14, 0, originX + 132, originY + 86);
              ImageUtil.drawRegion(graphics, frameImage, 55, 26, 14, 14, 3, originX + 226, originY + 90);

              ImageUtil.drawRegion(graphics, frameImage, 47, 38, 4, 8, 5, originX + 232, originY + 86);
              ImageUtil.drawRegion(graphics, frameImage, 47, 38, 4, 8, 6, originX + 132, originY + 100);

              // 172 >> 1 is 86, which gives ten 8px edge pieces plus a 6px piece. The top row
              // starts at +146 and the bottom row at +140.
              int j4 = 172 >> 1;
              int k4 = j4 / 8;
              int i5 = 0;
              if(k4 * 8 < j4)
                  i5 = j4 - k4 * 8;
              if(i5 > 0)
              {
                  ImageUtil.drawRegion(graphics, frameImage, 55, 41, i5, 4, 0, originX + 132 + 14 + k4 * 8, originY + 86);
                  ImageUtil.drawRegion(graphics, frameImage, 55, 41, i5, 4, 3, originX + 132 + 8 + k4 * 8, originY + 100);
              }
              for(int l5 = 0; l5 < k4; l5++)
              {
                  ImageUtil.drawRegion(graphics, frameImage, 55, 41, 8, 4, 0, originX + 132 + 14 + l5 * 8, originY + 86);
                  ImageUtil.drawRegion(graphics, frameImage, 55, 41, 8, 4, 3, originX + 132 + 8 + l5 * 8, originY + 100);
              }
          }

          ImageUtil.drawImage(graphics, bellImage, originX + 140, originY + 225, 0);

          if(menuCursor != 2)
          {

              // Each icon is a 27px-wide slice of itemFrameImage, and the last one is 26px. The
              // rows show stats 2, 9, 3, 10 and 4.
              ImageUtil.drawRegion(graphics, itemFrameImage, 0, 0, 27, itemFrameImage.getHeight(), 0, originX + 17, originY + 102);
              drawIntNumber(graphics, digit1, playerStats[index][2], originX + 48, originY + 104, 4);

              ImageUtil.drawRegion(graphics, itemFrameImage, 27, 0, 27, itemFrameImage.getHeight(), 0, originX + 17, originY + 125);
              drawIntNumber(graphics, digit1, playerStats[index][9], originX + 48, originY + 127, 4);

              ImageUtil.drawRegion(graphics, itemFrameImage, 54, 0, 27, itemFrameImage.getHeight(), 0, originX + 17, originY + 150);
              drawIntNumber(graphics, digit1, playerStats[index][3], originX + 48, originY + 152, 4);

              ImageUtil.drawRegion(graphics, itemFrameImage, 81, 0, 27, itemFrameImage.getHeight(), 0, originX + 17, originY + 175);
              drawIntNumber(graphics, digit1, playerStats[index][10], originX + 48, originY + 177, 4);

              ImageUtil.drawRegion(graphics, itemFrameImage, 108, 0, 26, itemFrameImage.getHeight(), 0, originX + 17, originY + 200);
              drawIntNumber(graphics, digit1, playerStats[index][4], originX + 48, originY + 202, 4);

          }
      }

      switch(menuCursor)
      {
      case 0: // '\0'
          paintEquipment(graphics);
          break;

      case 1: // '\001'
          paintBag(graphics);
          break;

      case 2: // '\002'
          paintSkills(graphics);
          break;

      case 3: // '\003'
          paintInfo(graphics);
          break;
      case 4: // '\004'
          paintTaskTabs(graphics);
          break;
      case 5: // '\005'
          paintMenu(graphics);
          break;

      default:
          return;
      }
  }

  public void paintEquipment(Graphics graphics)
  {
      int i = ((Slot) characters.elementAt(cursorSlot)).characterId;

      drawFrameEdges(graphics, originX + 100, originY + 110, 152, 110);

      // The portrait sheet is split into four equal columns, one per character id.
      ImageUtil.drawRegion(graphics, portraitImage, i * (portraitImage.getWidth() >> 2), 0, portraitImage.getWidth() >> 2, portraitImage.getHeight(), 0, originX + 156, originY + 141);
      ImageUtil.drawImage(graphics, dotImage, originX + 152, originY + 135, 0);
      ImageUtil.drawImage(graphics, dotImage, originX + 178, originY + 135, 5);
      ImageUtil.drawImage(graphics, dotImage, originX + 178, originY + 171, 3);
      ImageUtil.drawImage(graphics, dotImage, originX + 152, originY + 171, 6);

      drawFrame(graphics, focusBorder, originX + 124, originY + 120, 25, 25);
      drawFrame(graphics, focusBorder, originX + 188, originY + 120, 25, 25);
      drawFrame(graphics, focusBorder, originX + 124, originY + 169, 25, 25);
      drawFrame(graphics, focusBorder, originX + 188, originY + 169, 25, 25);

      ImageUtil.drawImage(graphics, cornImage, originX + 132, originY + 200, 0);
      ImageUtil.drawImage(graphics, cornImage1, originX + 160, originY + 198, 0);
      drawIntNumber(graphics, digit1, gold, originX + 176, originY + 200, 5);

      // This resets the clip so later icons are not cut off by earlier clips.
      graphics.setClip(0, 0, 360, 360);

      int k1 = 16;
      int i2 = 16;
      // The icon sheet holds 16x16 cells in rows of j2 columns. Item id n sits at column n % j2
      // and row n / j2. On a 128px-wide sheet, id 11 is drawn from (48,16).
      int j2 = iconSheet.getWidth() / k1;

      // Each icon is placed 4px inside its 25x25 frame, so the 16px icon sits within the border.
      slotPositions[0][0] = originX + 128;
      slotPositions[0][1] = originY + 124;
      slotPositions[1][0] = originX + 192;
      slotPositions[1][1] = originY + 124;
      slotPositions[2][0] = originX + 128;
      slotPositions[2][1] = originY + 173;
      slotPositions[3][0] = originX + 192;
      slotPositions[3][1] = originY + 173;

      // A negative id marks an empty slot. Only the first four of the six equipment entries are
      // drawn.
      for(int l2 = 0; l2 < 4; l2++)
          if(equipIds[i][l2] >= 0)
              drawClippedImage(graphics, iconSheet, slotPositions[l2][0], slotPositions[l2][1], k1 * (equipIds[i][l2] % j2), i2 * (equipIds[i][l2] / j2), k1, i2);

  }

  private void paintBag(Graphics graphics)
  {
      int i = ((Slot) characters.elementAt(cursorSlot)).characterId;

      drawFrameEdges(graphics, originX + 90, originY + 90, 179, 133);

      int l = 4;
      int i1 = 16;
      int j1 = 16;
      int l1 = iconSheet.getWidth() / i1;

      // slotPositions is shared with paintEquipment and gets new coordinates here. It must already
      // hold at least four x/y pairs.
      slotPositions[0][0] = originX + 140;
      slotPositions[0][1] = originY + 100;
      slotPositions[1][0] = originX + 162;
      slotPositions[1][1] = originY + 100;
      slotPositions[2][0] = originX + 186;
      slotPositions[2][1] = originY + 100;
      slotPositions[3][0] = originX + 207;
      slotPositions[3][1] = originY + 100;

      for(int k2 = 0; k2 < 4; k2++)
      {
          // A 20x20 tile box is centred on each 16px icon, with a 2px margin on every side.
          drawTiledBox(graphics, bgTile, slotPositions[k2][0] - (l >> 1), slotPositions[k2][1] - (l >> 1), i1 + l, i1 + l, false);
          if(menuCursor == 1 && equipSlot == k2)
              drawFrame(graphics, focusBorder, slotPositions[k2][0] - 3, slotPositions[k2][1] - 4, 22, 24);
          if(equipIds[i][k2] >= 0)
              drawClippedImage(graphics, iconSheet, slotPositions[k2][0], slotPositions[k2][1], i1 * (equipIds[i][k2] % l1), j1 * (equipIds[i][k2] / l1), i1, j1);
      }

      if(!detailOpen)
      {
          int i3 = 16;
          int k3 = originX + 139;
          int l3 = originY + 132;
          int i4 = iconSheet.getWidth() / i3;
          for(int k4 = 0; k4 < 4; k4++)
          {
              // bagContents is a field, so each row overwrites it. After the loop it holds the
              // type-3 list.
              bagContents = listItemsByType(k4);
              for(int j5 = 0; j5 < 5; j5++)
              {
                  graphics.setClip(0, 0, 360, 360);
                  graphics.setColor(accentColor);
                  graphics.drawRect(k3 + j5 * 17, originY + 131 + k4 * 17, 17, 17);
                  if(bagContents != null)
                  {
                      if(bagPage < 4)
                      {
                          // Only the first five entries of a type are shown. The remaining cells
                          // use the fixed tile at (64,96), and nothing is drawn when bagPage is 4
                          // or more.
                          if(j5 < bagContents.length)
                              drawClippedImage(graphics, iconSheet, k3 + 1 + j5 * 17, l3 + k4 * 17, i3 * (bagContents[j5] % i4), i3 * (bagContents[j5] / i4), i3, i3);
                          else
                              drawClippedImage(graphics, iconSheet, k3 + 1 + j5 * 17, l3 + k4 * 17, 64, 96, i3, i3);
                      }
                  } else
                  {
                      drawClippedImage(graphics, iconSheet, k3 + 1 + j5 * 17, l3 + k4 * 17, 64, 96, i3, i3);
                  }
              }

          }

      } else
      {
          paintItemPopup(graphics, 20);
      }
  }

  void paintItemPopup(Graphics graphics, int i)
  {
      int k = 16;
      int k1 = originX + 133;
      int l1 = 160;
      int i2 = iconSheet.getWidth() / k;
      // The icon strip is drawn only inside the submenu, with slots 20px apart.
      for(int j = 0; j < 5; j++)
      {
          graphics.setClip(0, 0, 360, 360);
          graphics.setColor(accentColor);
          if(inSubMenu)
          {
              graphics.drawRect(k1 + j * 20, l1, 17, 17);
              if(currentScreen.selectedIndex == j)
                  drawFrame(graphics, focusBorder, k1 - 2 + j * 20, l1 - 3, 22, 24);
              if(bagContents != null)
              {
                  if(bagPage < 4)
                  {
                      if(j < bagContents.length)
                          drawClippedImage(graphics, iconSheet, k1 + 1 + j * (k + 4), l1, k * (bagContents[j] % i2), k * (bagContents[j] / i2), k, k);
                      else
                          drawClippedImage(graphics, iconSheet, k1 + 1 + j * (k + 4), l1, 64, 96, k, k);
                  }
              } else
              {
                  drawClippedImage(graphics, iconSheet, k1 + 1 + j * (k + 4), l1, 64, 96, k, k);
              }
          }
      }

      if(!inSubMenu)
      {
          String s = "";
          String s2 = "";
          int i1 = ((Slot) characters.elementAt(cursorSlot)).characterId;
          switch(equipSlot)
          {
          case 0: // '\0'
              s = "\u6B66\u5668";
              break;

          case 1: // '\001'
              s = "\u76D4\u7532";
              break;

          case 2: // '\002'
              s = "\u9970\u54C1";
              break;

          case 3: // '\003'
              s = "\u9774\u5B50";
              break;

          default:
              break;
          }
          // A value of -1 means no item is equipped, and then the name line is left out.
          if(equipIds[i1][equipSlot] != -1)
              s2 = itemNames[equipIds[i1][equipSlot]];
          else
              s2 = "";
          graphics.setClip(originX + 100, originY + 115, 150, 50);
          ImageUtil.drawText(graphics, "\u7C7B\u578B:" + s, originX + 104, originY + 120, -1, 0xff0000);
          if(!s2.equals(""))
              ImageUtil.drawText(graphics, "\u540D\u79F0:" + s2, originX + 104, originY + 143, -1, 0xff0000);
      }
      if(inSubMenu)
      {
          graphics.setClip(originX + 110, originY + 140, 100, 30);
          // itemCounts2 is indexed by item id, so selectedIndex must stay below
          // bagContents.length.
          if(bagContents != null)
              ImageUtil.drawText(graphics, "\u6570\u91CF:" + itemCounts2[bagContents[currentScreen.selectedIndex]], originX + 114, originY + 145, -1, 0);
      }
      if(detailOpen)
      {
          graphics.setColor(-1);
          textBox.setContent(textBox.text, 100, 45, font.getHeight(), 1, font, false);
          textBox.update();
          textBox.paint(graphics, k1, originY + 170, 0xedecab, textColor2, true);
      }
      if(contextMenuOpen)
      {
          // The menu shifts 15px right per equipment slot. It offers three actions when bag items
          // exist and two otherwise, and equipAction indexes that array.
          int j1 = k1 + equipSlot * 15;
          int j2 = l1 - 15;
          int k2 = 70;
          int l2 = 105;

          String as[];
          if(bagContents != null)
              as = new String[] {
              "\u5378\u4E0B", "\u88C5\u5907", "\u53D6\u6D88"
          };
          else
              as = new String[] {
              "\u5378\u4E0B", "\u53D6\u6D88"
          };
          drawBorderBox(graphics, j1, j2, k2, l2);
          int l = 10;
          // Rows are 27px apart starting 12px below the top. Three rows end at 93px, which fits
          // the 105px box.
          int byte0 = 27;
          graphics.setClip(j1, j2, k2, l2);
          for(int i3 = 0; i3 < as.length; i3++)
          {
              if(equipAction == i3)
              {
                  graphics.setColor(textColor);
                  graphics.drawRect(j1 + l - 1, j2 + 12 + i3 * byte0 - 1, k2 - 19, byte0 - 1);
              }
              graphics.setColor(accentColor);
              graphics.fillRect(j1 + l, j2 + 12 + i3 * byte0, k2 - l - l, byte0 - 2);
              graphics.setColor(textColor2);
              // Anchor 20 is Graphics.TOP | Graphics.LEFT.
              graphics.drawString(as[i3], j1 + l + 3, j2 + 12 + i3 * byte0 + 1, 20);
          }

      }
  }

  public void paintSkills(Graphics graphics)
  {

      int i = ((Slot) characters.elementAt(cursorSlot)).characterId;



      drawFrameEdges(graphics, originX + 25, originY + 110, 250, 113);

      graphics.setClip(0, 0, 360, 360);

      graphics.setColor(252, 153, 0);
      graphics.drawLine(originX + 145, originY + 115, originX + 145, originY + 215);

      graphics.setColor(0xedecab);

      for(int l = 0; l < 4; l++)
      {
          // Skills are paged four at a time, and a negative id ends the list early. skillIds[i]
          // must reach skillPage*4+3 unless a negative id comes first.
          byte byte1 = mapView.skillIds[i][l + skillPage * 4];
          if(byte1 < 0)
              break;
          ImageUtil.drawText(graphics, SkillData.names[byte1], originX + 45, originY + 120 + 24 * l, accentColor, 0);
      }

      if(detailOpen)
      {
          graphics.setColor(0xedecab);
          for(int i1 = 0; i1 < 4; i1++)
          {
              byte byte2 = mapView.skillIds[i][i1 + skillPage * 4];
              if(byte2 < 0)
                  break;
              // Only the selected skill is highlighted, and its description is loaded into the
              // text box.
              if(skillIndex == i1 + skillPage * 4)
              {
                  ImageUtil.drawText(graphics, SkillData.names[byte2], originX + 45, originY + 120 + 24 * i1, 0xedecab, textColor2);
                  textBox.setContent(SkillData.descriptions[byte2], 160, 97, font.getHeight(), 1, font, false);

              }
          }

          graphics.setColor(255, 236, 151);
          textBox.layoutContent(textBox.text, 80, 90, font.getHeight(), 1, font);
          textBox.update();
          // This assignment replaces the lines laid out just above, so the 75px wrap is what gets
          // painted.
          textBox.lines = wrapText(textBox.text, 75);
          textBox.paint(graphics, originX + 159, originY + 120, 0xedecab, 0, false);

      } else
      {
          // Closing the detail also clears the screen's detail flag.
          currentScreen.showingDetail = false;
      }
  }

  public void paintMenu(Graphics graphics)
  {
      for(int i = 0; i < 6; i++)
          drawFrameEdges(graphics, originX + 55, originY + 18 + i * 34, 145, 32);

      graphics.setClip(0, 0, 360, 360);
      // The arguments are FACE_SYSTEM, STYLE_BOLD and SIZE_SMALL.
      graphics.setFont(Font.getFont(0, 1, 8));
      for(int j = 0; j < 6; j++)
          ImageUtil.drawText(graphics, menuItems[j], originX + 82, originY + 23 + j * 34, 0xed7800, 0);

      // The selected entry is redrawn in a lighter colour over its own label. menuItems needs at
      // least six entries.
      if(detailOpen)
          ImageUtil.drawText(graphics, menuItems[listOffset], originX + 82, originY + 23 + listOffset * 34, 0xffec97, 0);
  }
}
