package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
   public static int gameMode;
   public static boolean globalFlag;
   public boolean active = false;
   public int frameDelay = 80;
   int tick = 0;
   static byte previousState;
   public static byte state = -1;
   int step = 0;
   static boolean initialized = false;
   static boolean running = false;
   int[] rowPositions = {35, 88, 140};
   Image[] images;
   Image background = null;
   Image overlay = null;
   long lastTime = 0L;
   int counter;
   public static final Font smallFont = Font.getFont(0, 0, 8);
   static final int fontHeight = smallFont.getHeight();
   public static MusicPlayer musicPlayer;
   static byte menuTab;
   static byte soundSetting;
   static int globalCounter;
   static int translucentColor = -1996496004;
   static int scrollOffset;
   static int interval = 50;
   int scrollY;
   int scrollX;
   int textLine;
   int inputDirection;
   boolean moving;
   boolean blockedByNpc;
   boolean npcTouched;
   boolean eventTriggered;
   boolean textFinished;
   int textPage;
   static boolean upHeld;
   static boolean downHeld;
   static boolean leftHeld;
   static boolean rightHeld;
   String mapName;
   String[] helpLines;
   private boolean helpDone;
   static final String[] soundLabel = {"\u97f3\u6548\uff1a"};
   static final String[] onOffLabels = {"\u5173", "\u5f00"};
   Image mapImage;
   static int[][] levelTable;
   static short[][] itemData;
   TileMap tileMap;
   static int eventIndex = 0;
   static Actor player;
   static Vector actors = new Vector();
   static Vector timedActors = new Vector();
   static int cameraX;
   static int cameraY;
   String touchedNpcName;
   String eventName;
   boolean collided;
   int lastTile;
   static Random random = new Random();
   static String[] itemNames;
   static int[][] heroStats = new int[4][11];
   byte selectedHero;
   static byte[][] equipment = new byte[4][6];
   byte[] equipChoices;
   static int[] ownedItems;
   static int[] itemCounts;
   ListMenu mainMenu;
   ListMenu subMenu;
   ListMenu settingsMenu;
   Script script;
   SkillBook skillBook;
   MapAssets mapAssets;
   public static Hashtable flags = new Hashtable();
   boolean peaceful;
   int encounterSteps;
   int encounterJitter;
   int encounterThreshold;
   int encounterRange;
   static Vector party = new Vector();
   static String[] heroNames = {"\u4f0a\u6069", "\u827e\u54aa", "\u963f\u96c5", "\u675c\u514b"};
   static ListMenu itemList;
   static ListMenu targetList;
   static int optionIndex = 0;
   static boolean inSubMenu = false;
   static boolean inSelection = false;
   static boolean inAction = false;
   static boolean autoMode = true;
   static int equipSlot = 0;
   static int equipAction = 0;
   int skillCursor;
   int skillPage;
   boolean noClip;

   void walk(int direction) {
      player.face(direction);
      int centerX = player.x + player.sprite.width / 2;
      int centerY = player.y + player.sprite.height / 2;
      // The tile event uses the sprite's center, not its top-left corner.
      String tileEvent = script.eventAt(centerX / tileMap.tileWidth, centerY / tileMap.tileHeight);
      int tile = tileIndex(centerX, centerY);
      // run the tile's event once when stepping onto a new tile
      if (lastTile != tile && Script.mode == 5 && tileEvent != null) {
         script.run(new StringBuffer().append("/").append(tileEvent).toString());
      }
      // This is updated after the check, so the event fires only when the center enters a
      // different tile.
      lastTile = tile;
      player.requestedDirection = direction;
      byte newDirection = -1;
      // With noClip the collision test is skipped entirely, so no touch or event flags are set.
      if (player.type == 0 && noClip) {
         moving = false;
         newDirection = player.direction;
         player.face(player.requestedDirection);
      } else if (canMove(player)) {
         moving = false;
         newDirection = player.direction;
         player.face(player.requestedDirection);
      } else {
         if (!blockedByNpc && !eventTriggered) {
            inputDirection = readDirection();
            moving = true;
         } else {
            inputDirection = -1;
         }
         if (inputDirection == -1) {
            player.face(player.requestedDirection);
         } else {
            player.face(inputDirection);
            if (canMove(player)) {
               newDirection = player.direction;
            }
         }
      }
      if (!peaceful && Script.mode == 5) {
         encounterSteps++;
         // random.nextInt() can be negative, so the jitter runs from -(encounterRange - 1) to
         // encounterRange - 1, and encounterRange must not be zero. For example, with a threshold
         // of 20 and a range of 5, the counter resets after anywhere from 17 to 25 steps.
         encounterJitter = random.nextInt() % encounterRange;
         if (encounterSteps > encounterThreshold + encounterJitter) {
            encounterSteps = 0;
         }
      }
      // -1 means no step this call. Facing may still have changed.
      if (newDirection != -1) {
         movePlayer(newDirection);
      }
   }

   void moveHeld() {
      // Only one direction is walked per call, checked in the order up, right, left, down.
      if (upHeld) {
         walk(0);
      } else if (rightHeld) {
         walk(3);
      } else if (leftHeld) {
         walk(2);
      } else if (downHeld) {
         walk(1);
      }
   }

   // checks the next step of an actor against the map and the other actors
   boolean canMove(Actor actor) {
      if (actor.type == 15) {
         return true;
      }
      // While an event is running the player cannot move at all, and touched actors are not
      // checked again.
      if (actor == player && eventTriggered) {
         return false;
      }
      collided = false;
      int nextX = actor.x;
      int nextY = actor.y;
      switch (actor.direction) {
         case 0:
            nextY -= actor.speed;
            break;
         case 1:
            nextY += actor.speed;
            break;
         case 2:
            nextX -= actor.speed;
            break;
         case 3:
            nextX += actor.speed;
            break;
         default:
            break;
      }
      int width = actor.sprite.width;
      int height = actor.sprite.height;
      // The move is refused unless the whole sprite stays strictly inside the map. The top test
      // also keeps one sprite height of margin above nextY.
      if (nextX > 0 && nextY - height > 0 && nextX + width < tileMap.pixelWidth && nextY + height < tileMap.pixelHeight) {
         // The right and bottom cells are inclusive, so a sprite ending exactly on a tile edge
         // also tests the next cell. For example, x 32, width 16 and tileWidth 16 check columns 2
         // and 3.
         int left = nextX / tileMap.tileWidth;
         int top = nextY / tileMap.tileHeight;
         int right = (nextX + actor.sprite.width) / tileMap.tileWidth;
         int bottom = (nextY + actor.sprite.height) / tileMap.tileHeight;
         for (int column = left; column <= right; column++) {
            for (int row = top; row <= bottom; row++) {
               if (!tileMap.isWalkable(column, row)) {
                  if (actor == player) {
                     blockedByNpc = false;
                     npcTouched = false;
                  }
                  return false;
               }
            }
         }
         for (int index = 0; index < actors.size(); index++) {
            Actor other = (Actor) actors.elementAt(index);
            // Actors of types 4, 5, 7, 9, 11, 13 and 14 never block. Type 0 blocks only when it is
            // the player, and type 1 is ignored on either side while peaceful.
            if (!other.equals(actor) && (other.type != 0 || other.equals(player)) && other.type != 4 && other.type != 5 && other.type != 9
                  && other.type != 13 && other.type != 14 && other.type != 11 && other.type != 7 && (other.type != 1 || !peaceful)
                  && (actor.type != 1 || !peaceful)) {
               if (other.intersects(nextX, nextY, actor.sprite.width, actor.sprite.height)) {
                  if (actor.equals(player)) {
                     // Touching a type 1 actor starts its script once. eventTriggered stays set
                     // and holds the player still.
                     if (other.type == 1 && !eventTriggered && Script.mode == 5 && !peaceful) {
                        eventTriggered = true;
                        other.triggered = true;
                        eventName = other.name;
                        script.run(other.script);
                     }
                     if (other.type == 2 || other.type == 3) {
                        blockedByNpc = true;
                        touchedNpcName = other.name;
                     }
                     return false;
                  }
                  if (actor.type == 1 || actor.type == 3 || actor.type == 6 || actor.type == 2) {
                     if (other.equals(player)) {
                        if (actor.type == 1 && !eventTriggered && Script.mode == 5 && !peaceful) {
                           eventTriggered = true;
                           actor.triggered = true;
                           eventName = actor.name;
                           script.run(actor.script);
                        } else {
                           npcTouched = true;
                           touchedNpcName = actor.name;
                        }
                     }
                     return false;
                  }
               }
            }
         }
         if (actor == player) {
            blockedByNpc = false;
         } else if (touchedNpcName == actor.name) {
            npcTouched = false;
            blockedByNpc = false;
         }
         return true;
      }
      return false;
   }

   void updateSoundLabel() {
      // soundSetting indexes onOffLabels and must be 0 or 1.
      String setting = new StringBuffer().append("").append(onOffLabels[soundSetting]).toString();
      soundLabel[0] = "\u58f0\u97f3\uff1a";
      if (settingsMenu != null) {
         settingsMenu.items[0] = new StringBuffer().append(soundLabel[0]).append(setting).toString();
      }
   }

   // turns the actor into a random other direction, on average once every chance calls
   void wander(Actor actor, int chance) {
      int direction = actor.direction;
      // The remainder is zero on average once in chance calls, and chance must not be zero.
      if (random.nextInt() % chance == 0) {
         // This loops until the new direction differs from the current one. Math.abs of
         // Integer.MIN_VALUE stays negative but is divisible by 4, so the result is still 0 to 3.
         for (; direction == actor.direction; direction = Math.abs(random.nextInt()) % 4) {}
      }
      actor.face(direction);
   }

   int tileIndex(int x, int y) {
      // The index is row-major. For example, tiles of 16x16 with 20 columns put point (40, 35) at
      // 2 * 20 + 2 = 42.
      return y / tileMap.tileHeight * tileMap.columns + x / tileMap.tileWidth;
   }

   void updateBounds(Actor actor) {
      short frame = actor.sprite.animations[actor.animation].frameIds[0];
      actor.boundsWidth = actor.sprite.frames[frame].bounds.width;
      actor.boundsHeight = actor.sprite.frames[frame].bounds.height;
      actor.boundsX = actor.x + actor.sprite.frames[frame].bounds.x;
      actor.boundsY = actor.y + actor.sprite.frames[frame].bounds.y;
   }

   boolean isOnScreen(Actor actor) {
      updateBounds(actor);
      // This tests overlap with the 360x360 view using the bounds just refreshed from the first
      // frame of the current animation.
      if (actor.boundsX + actor.boundsWidth > Math.abs(cameraX) && actor.boundsY + actor.boundsHeight > Math.abs(cameraY) && actor.boundsX < Math.abs(cameraX) + 360
            && actor.boundsY < Math.abs(cameraY) + 360) {
         return true;
      }
      return false;
   }

   // keeps the player in the middle of the 360x360 view, clamped to the map
   void centerCamera() {
      // For example, player x 500, width 20 and a map 640 wide give 330, clamped to 280. The lower
      // clamp runs last, so a map narrower than 360 pins the view to 0.
      int left = player.x + player.sprite.width / 2 - 180;
      int top = player.y + player.sprite.height / 2 - 180;
      if (left > tileMap.pixelWidth - 360) {
         left = tileMap.pixelWidth - 360;
      }
      if (left < 0) {
         left = 0;
      }
      if (top > tileMap.pixelHeight - 360) {
         top = tileMap.pixelHeight - 360;
      }
      if (top < 0) {
         top = 0;
      }
      // The camera is stored negated, which is why isOnScreen takes its absolute value to get the
      // view origin.
      cameraX = -left;
      cameraY = -top;
   }

   void movePlayer(int direction) {
      player.move(direction);
      centerCamera();
   }

   /**
    * Mode 0 also stops music and resets game data. Mode 1 keeps both, and any other mode leaves
    * everything as is.
    */
   void unloadLevel(int mode) {
      if (mode == 0 || mode == 1) {
         mainMenu = null;
         subMenu = null;
         mapAssets.ground = null;
         mapAssets.objects = null;
         mapAssets.roof = null;
         mapImage = null;
         mapName = null;
         tileMap = null;
         ImageCache.clear();
         if (mode == 0) {
            if (musicPlayer != null) {
               musicPlayer.stop();
            }
            resetData();
         }
         releaseMenu();
         releaseResources();
         Script.queue.removeAllElements();
         script.line = 0;
         eventIndex = 0;
         script.text = " ";
         flags.clear();
      }
   }

   // adds (sign 1) or removes (sign -1) the stat bonuses of an item
   static void applyItemStats(int hero, int item, int sign) {
      // An empty slot holds -1 and fails this range test, so clearing an empty slot changes
      // nothing.
      if (item >= 0 && item < ownedItems.length) {
         // Only positive bonuses are applied. Item columns 7 to 13 feed stats 6, 7, 2, 3, 4, 9 and
         // 10 in that order.
         if (itemValue(item, 7) > 0) {
            heroStats[hero][6] += sign * itemValue(item, 7);
         }
         if (itemValue(item, 8) > 0) {
            heroStats[hero][7] += sign * itemValue(item, 8);
         }
         if (itemValue(item, 9) > 0) {
            heroStats[hero][2] += sign * itemValue(item, 9);
         }
         if (itemValue(item, 10) > 0) {
            heroStats[hero][3] += sign * itemValue(item, 10);
         }
         if (itemValue(item, 11) > 0) {
            heroStats[hero][4] += sign * itemValue(item, 11);
         }
         if (itemValue(item, 12) > 0) {
            heroStats[hero][9] += sign * itemValue(item, 12);
         }
         if (itemValue(item, 13) > 0) {
            heroStats[hero][10] += sign * itemValue(item, 13);
         }
         // Stats 0 and 1 are clamped to their maxima in 6 and 7, so taking an item off can lower
         // the current values. Putting it back on does not restore them.
         if (heroStats[hero][0] > heroStats[hero][6]) {
            heroStats[hero][0] = heroStats[hero][6];
         }
         if (heroStats[hero][1] > heroStats[hero][7]) {
            heroStats[hero][1] = heroStats[hero][7];
         }
      }
   }

   static int itemValue(int item, int column) {
      return itemData[item][column];
   }

   static int levelValue(int row, int column) {
      return levelTable[row][column];
   }

   // owned items of a usable kind, or null when there are none
   public static byte[] usableItems() {
      int count = 0;
      // Item indexes are stored as bytes, so only indexes below 128 come back unchanged.
      byte[] found = new byte[ownedItems.length];
      for (int item = 0; item < ownedItems.length; item++) {
         // Column 2 is the item kind. Only kinds above 3 with a positive count are listed.
         if (itemValue(item, 2) > 3 && ownedItems[item] > 0) {
            found[count] = (byte) item;
            count++;
         }
      }
      byte[] result;
      if (count > 0) {
         result = new byte[count];
         for (int index = 0; index < count; index++) {
            result[index] = found[index];
         }
      } else {
         result = null;
      }
      return result;
   }

   // draws a number from a strip of ten equally wide digit images, returns the drawn width
   public static int drawLongNumber(Graphics graphics, Image image, long value, int x, int y, int anchor) {
      if (value < 0L) {
         value = 0L;
      }
      int offset = 0;
      int digitWidth = image.getWidth() / 10;
      int height = image.getHeight();
      int digits = 1;
      long[] parts = new long[2];
      parts[0] = value;
      parts[1] = 1L;
      // This finds the digit count and the power of ten of the leading digit. For example, 305
      // gives 3 digits, a leading 3 and a divisor of 100, then 0 and 5.
      while (parts[0] > 9L) {
         digits++;
         parts[0] /= 10L;
         parts[1] *= 10L;
      }
      for (int index = 0; index < digits; index++) {
         if (index == 0) {
            drawRegion(graphics, image, x, y, (int) parts[0] * digitWidth, 0, digitWidth, height);
         } else {
            parts[1] /= 10L;
            drawRegion(graphics, image, x + digitWidth * index, y, (int) (value / parts[1] % 10L * digitWidth), 0, digitWidth, height);
         }
      }
      // The width is digits times a tenth of the strip, regardless of glyph widths.
      return digits * digitWidth;
   }

   public static int drawNumber(Graphics graphics, Image image, int value, int x, int y, int anchor) {
      if (value < 0) {
         value = 0;
      }
      // Glyphs have their own offsets and widths but are advanced by a fixed tenth of the image
      // width.
      int[] digitX = {0, 8, 15, 23, 31, 39, 47, 55, 63, 71};
      int[] digitWidths = {8, 7, 8, 8, 8, 8, 8, 8, 8, 8, 7};
      int offset = 0;
      int digitWidth = image.getWidth() / 10;
      int height = image.getHeight();
      int digits = 1;
      int[] parts = new int[2];
      parts[0] = value;
      parts[1] = 1;
      while (parts[0] > 9) {
         digits++;
         parts[0] /= 10;
         parts[1] *= 10;
      }
      for (int index = 0; index < digits; index++) {
         if (index == 0) {
            drawRegion(graphics, image, x, y, digitX[parts[0]], 0, digitWidths[parts[0]], height);
         } else {
            parts[1] /= 10;
            drawRegion(graphics, image, x + digitWidth * index, y, digitX[value / parts[1] % 10], 0, digitWidths[value / parts[1] % 10], height);
         }
      }
      return digits * digitWidth;
   }

   public static int drawSmallNumber(Graphics graphics, Image image, int value, int x, int y, int anchor) {
      if (value < 0) {
         value = 0;
      }
      // The zero glyph sits at the end of this strip, after 1 to 9.
      int[] digitX = {53, 0, 5, 11, 17, 23, 29, 35, 41, 47};
      int[] digitWidths = {5, 5, 6, 6, 6, 6, 6, 6, 6, 6};
      int offset = 0;
      int digitWidth = image.getWidth() / 10;
      int height = image.getHeight();
      int digits = 1;
      int[] parts = new int[2];
      parts[0] = value;
      parts[1] = 1;
      while (parts[0] > 9) {
         digits++;
         parts[0] /= 10;
         parts[1] *= 10;
      }
      for (int index = 0; index < digits; index++) {
         if (index == 0) {
            drawRegion(graphics, image, x, y, digitX[parts[0]], 0, digitWidths[parts[0]], height);
         } else {
            parts[1] /= 10;
            drawRegion(graphics, image, x + digitWidth * index, y, digitX[value / parts[1] % 10], 0, digitWidths[value / parts[1] % 10], height);
         }
      }
      return digits * digitWidth;
   }

   void updateMenu() {
      if (!inSubMenu) {
         if (isLeftPressed()) {
            // Tabs wrap over 0 to 5. Fire does not open tab 0.
            menuTab = menuTab == 0 ? (byte) 5 : --menuTab;
            requestRedraw();
         } else if (isRightPressed()) {
            menuTab = menuTab == 5 ? (byte) 0 : ++menuTab;
            requestRedraw();
         } else if (isFirePressed() && menuTab != 0) {
            inSubMenu = true;
            requestRedraw();
         } else if (isBackPressed()) {
            releaseMenu();
            state = 18;
            for (int index = 0; index < timedActors.size(); index++) {
               Actor actor = (Actor) timedActors.elementAt(index);
               // The subtraction flips timer between a start time and an elapsed time. For
               // example, a timer started at 1000 and paused at 1500 holds 500, and resuming at
               // 9000 gives 8500, which is 500 ms back. So every pause must be paired with exactly
               // one resume.
               actor.timer = System.currentTimeMillis() - actor.timer;
            }
         }
         switch (menuTab) {
            case 0:
            case 1:
            case 2:
               // Key 11 cycles the shown hero on tabs 0 to 2, wrapping at the party size.
               if (Input.isPressed(11, true)) {
                  selectedHero++;
                  if (selectedHero == party.size()) {
                     selectedHero = 0;
                  }
               }
               break;
            default:
               break;
         }
      } else {
         // Back leaves one level at a time: action, then selection, then the sub-menu.
         if (isBackPressed()) {
            optionIndex = 0;
            if (inSelection) {
               if (inAction) {
                  inAction = false;
               } else {
                  inSelection = false;
               }
            } else {
               inSubMenu = false;
            }
            if (menuTab == 2) {
               skillPage = 0;
               skillCursor = 0;
            }
         }
         switch (menuTab) {
            case 1:
               if (!inSelection) {
                  if (isLeftPressed()) {
                     // Slots cycle through 0 to 3.
                     equipSlot = equipSlot < 1 ? 3 : --equipSlot;
                     requestRedraw();
                  }
                  if (isRightPressed()) {
                     equipSlot = equipSlot > 2 ? 0 : ++equipSlot;
                     requestRedraw();
                  }
                  if (isFirePressed()) {
                     inSelection = true;
                     requestRedraw();
                  }
                  break;
               }
               if (inAction) {
                  if (isUpPressed()) {
                     // equipAction 0 takes the item off, 1 equips the highlighted choice and 2
                     // cancels.
                     equipAction = equipAction < 1 ? 2 : --equipAction;
                  }
                  if (isDownPressed()) {
                     equipAction = equipAction > 1 ? 0 : ++equipAction;
                  }
                  if (isFirePressed()) {
                     inAction = false;
                     int hero = ((PartyMember) party.elementAt(selectedHero)).id;
                     switch (equipAction) {
                        case 0:
                           if (equipment[hero][equipSlot] != -1) {
                              applyItemStats(hero, equipment[hero][equipSlot], -1);
                              equipment[hero][equipSlot] = -1;
                              break;
                           }
                           script.showMessage("\u65e0\u88c5\u5907\u53ef\u5378\u4e0b", 0, true, false);
                           break;
                        case 1:
                           if (equipChoices != null) {
                              // Stat 8 of the hero must reach column 6 of the item before it can
                              // be worn.
                              if (heroStats[hero][8] >= itemValue(equipChoices[itemList.selected], 6)) {
                                 if (equipment[hero][equipSlot] != -1) {
                                    applyItemStats(hero, equipment[hero][equipSlot], -1);
                                    equipment[hero][equipSlot] = -1;
                                 }
                                 applyItemStats(hero, equipment[hero][equipSlot], itemList.selected);
                                 equipment[hero][equipSlot] = equipChoices[itemList.selected];
                                 applyItemStats(hero, equipChoices[itemList.selected], 1);
                                 break;
                              }
                              script.showMessage("\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907", 0, true, false);
                              break;
                           }
                           inAction = false;
                           break;
                        case 2:
                           inAction = false;
                           break;
                        default:
                           break;
                     }
                     // The choice list is rebuilt after every action, so names and counts follow
                     // the change. Entry 0 is always the unequip label, so two choices give three
                     // labels.
                     equipChoices = equipmentFor(equipSlot);
                     if (equipChoices != null) {
                        String[] labels = new String[equipChoices.length + 1];
                        for (int index = 0; index < labels.length - 1; index++) {
                           if (index == 0) {
                              labels[0] = "\u5378\u4e0b\u88c5\u5907";
                           }
                           labels[index + 1] = new StringBuffer().append(itemNames[equipChoices[index]]).append("*")
                                 .append(itemCounts[equipChoices[index]]).toString();
                        }
                        itemList.setItems(null, labels, 24, 22, 4, 1, 75, 2);
                        break;
                     }
                     String[] labels = new String[1];
                     labels[0] = "\u5378\u4e0b\u88c5\u5907";
                     itemList.setItems(null, labels, 24, 22, 4, 1, 75, 2);
                  }
                  break;
               }
               itemList.updateGrid();
               requestRedraw();
               if (isFirePressed()) {
                  inAction = true;
                  equipAction = 0;
               }
               break;
            case 2:
               {
                  int hero = ((PartyMember) party.elementAt(selectedHero)).id;
                  if (isUpPressed()) {
                     // The cursor runs from 0 to counts inclusive, with four entries per page. For
                     // example, with counts 6, pressing up from 0 wraps to 6 on page 1.
                     if (skillCursor == 0) {
                        skillPage = skillBook.counts[hero] / 4;
                     } else if (skillCursor % 4 == 0 && skillPage >= 0) {
                        skillPage--;
                     }
                     skillCursor--;
                     skillCursor = skillCursor < 0 ? (int) skillBook.counts[hero] : skillCursor;
                     requestRedraw();
                     break;
                  }
                  if (isDownPressed()) {
                     if (skillCursor == skillBook.counts[hero]) {
                        skillPage = 0;
                     } else if ((skillCursor + 1) % 4 == 0) {
                        skillPage++;
                     }
                     skillCursor++;
                     skillCursor = skillCursor > skillBook.counts[hero] ? 0 : skillCursor;
                     requestRedraw();
                  }
                  break;
               }
            case 3:
               if (!inSelection) {
                  itemList.updateList();
                  if (isFirePressed()) {
                     byte[] usable = usableItems();
                     // Item id 49 is refused here before a target is chosen.
                     if (usable != null && usable[itemList.selected] == 49) {
                        script.showMessage("\u4efb\u52a1\u7269\u54c1\uff0c\u4e0d\u80fd\u4f7f\u7528", 0, true, false);
                        return;
                     }
                     inSelection = true;
                     String[] names = new String[party.size()];
                     for (int index = 0; index < party.size(); index++) {
                        names[index] = heroNames[((PartyMember) party.elementAt(index)).id];
                     }
                     targetList.setItems(null, names, 5, 5, 1, 1, 5, 50);
                  }
                  break;
               }
               targetList.updateList();
               if (isFirePressed()) {
                  int hero = ((PartyMember) party.elementAt(selectedHero)).id;
                  byte[] usable = usableItems();
                  // The list is read again because the last item may have been used up. It is null
                  // when none remain.
                  if (usable == null) {
                     script.showMessage("\u7a77\u4eba\uff0c\u5305\u91cc\u6ca1\u6709\u9053\u5177\u53ef\u4ee5\u5403\u4e86\u3002",
                           0, true, false);
                     break;
                  }
                  byte item = usable[itemList.selected];
                  useItem(hero, item);
                  inSelection = false;
                  requestRedraw();
                  script.showMessage(new StringBuffer().append(heroNames[hero]).append("\u4f7f\u7528\u4e86").append(itemNames[item])
                        .toString(), 0, true, false);
               }
               break;
            case 4:
               if (isLeftPressed()) {
                  autoMode = true;
                  requestRedraw();
               } else if (isRightPressed()) {
                  autoMode = false;
                  requestRedraw();
               }
               itemList.updateList();
               break;
            case 5:
               if (isUpPressed()) {
                  // Options wrap over 0 to 5.
                  optionIndex = optionIndex == 0 ? 5 : --optionIndex;
                  break;
               }
               if (isDownPressed()) {
                  optionIndex = optionIndex == 5 ? 0 : ++optionIndex;
                  break;
               }
               if (isFirePressed()) {
                  switch (optionIndex) {
                     case 0:
                        releaseMenu();
                        state = 18;
                        for (int index = 0; index < timedActors.size(); index++) {
                           Actor actor = (Actor) timedActors.elementAt(index);
                           actor.timer = System.currentTimeMillis() - actor.timer;
                        }
                        break;
                     case 1:
                        saveGame();
                        break;
                     case 2:
                        loadGame();
                        // Timers are flipped after a load just as on resume.
                        for (int index = 0; index < timedActors.size(); index++) {
                           Actor actor = (Actor) timedActors.elementAt(index);
                           actor.timer = System.currentTimeMillis() - actor.timer;
                        }
                        break;
                     case 3:
                        openOptions();
                        break;
                     case 4:
                        helpLines = wrapText(helpText[0], 145);
                        scrollY = 0;
                        textFinished = false;
                        textPage = 0;
                        state = 4;
                        helpDone = false;
                        break;
                     case 5:
                        // The current state is kept so state 39 can return to it.
                        previousState = state;
                        state = 39;
                        break;
                     default:
                        break;
                  }
               }
               break;
            default:
               break;
         }
      }
   }
}
