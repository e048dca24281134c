package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas implements Runnable {
   public static int count;
   public static boolean paused;
   public static boolean imageReady;
   public Image backgroundImage = null;
   public boolean dirty = false;
   public int menuY = 80;
   int animTick = 0;
   static byte subMode;
   public static byte gameState = -1;
   int animTimer = 0;
   Image buttonImage = null;
   Image backgroundImage2 = null;
   int panelY = 72;
   int battleRound;
   int cursor;
   public static final Font font = Font.getFont(0, 0, 8);
   static final int fontHeight = font.getHeight();
   static byte menuCursor;
   static int pageIndex2;
   static int shadowColor = -2013265920;
   static int overlayColor = -1996496004;
   int animIndex;
   String dialogText;
   String caption;
   byte expBoost;
   int score;
   int hpRecover;
   int mpRecover;
   int slotCount;
   static int stageTimer;
   Camera camera;
   static Sprite player;
   static Vector sprites = new Vector();
   static int cameraX2;
   static int cameraY;
   String hintText;
   static boolean hideHud;
   int initialX;
   int initialY;
   int rewardExp;
   int rewardItem;
   byte rewardType;
   int savedX;
   int savedY;
   static int[][] playerStats = new int[4][11];
   static long[][] expGauge = new long[4][2];
   boolean[][] flags;
   int gold;
   static byte[][] equipIds = new byte[4][6];
   static int[] itemCounts;
   static int[] itemCounts2;
   static byte[] equipFlags;
   static int[] availableKeys;
   int attackCount;
   Image[] iconFrames;
   boolean inPlay;
   static int lastSelectIdx = 0;
   Dialog2 dialog2;
   AudioManager mapView;
   boolean canMove;
   boolean encounterSwitch;
   boolean autoMode;
   int flashTimer;
   static boolean isBattleOver = false;
   int commandIdx;
   static Vector characters = new Vector();
   static Vector effectQueue = new Vector();
   static int originX2 = 33;
   static int originY2 = 35;
   static boolean isGamePaused = false;
   public static int[] activeTaskStates;
   public static int[] counterB;
   public static boolean autoMode2 = false;
   public static boolean isFirstRun = true;
   public static boolean isHidingUi = false;
   public static boolean exitAllowed = false;
   public static boolean flying = false;
   static boolean flagB;
   String leftLabel;
   String rightLabel;

   /**
    * Order matters: fromSave is set before prepare, and the vectors are cleared before loadGame or
    * the new-game branch appends to them.
    */
   void startLevel(boolean fromSave, int slotIndex) {
      autoMode2 = false;
      isGamePaused = false;
      gameState = 2;
      stageTimer = 0;
      this.dialog2.fromSave = fromSave;
      characters.removeAllElements();
      effectQueue.removeAllElements();
      cameraY = 0;
      cameraX2 = cameraY;
      int availableCount = 0;

      // Collects ids 33..47 whose item data field 4 is 0; equipFlags must have room for all 15.
      for(int i = 33; i <= 47; ++i) {
         if (this.getItemData(i, 4) == 0) {
            equipFlags[availableCount] = (byte)i;
            ++availableCount;
         }
      }

      // When no id qualifies, availableKeys keeps whatever array it held before.
      if (availableCount > 0) {
         availableKeys = new int[availableCount];

         for(int i = 0; i < availableCount; ++i) {
            availableKeys[i] = equipFlags[i];
         }
      }

      this.dialog2.prepare();
      if (fromSave) {
         this.loadGame(slotIndex);
      } else {
         player = new Sprite(0);
         player.hp = 0;
         // The same Slot instance goes into both vectors, so a change to its value shows in both.
         Slot slot = new Slot();
         slot.value = 0;
         characters.addElement(slot);
         effectQueue.addElement(slot);
         this.expBoost = 0;
         this.autoMode = false;
         this.encounterSwitch = false;
         flagB = false;
         this.score = 0;
         lastSelectIdx = 1;

         for(int i = 0; i < 4; ++i) {
            // Columns 6 and 0 (and 7 and 1) start equal; upgradePiece relies on 6 and 7 being the
            // source it scales.
            playerStats[i][6] = playerStats[i][0] = getItemLevel(i, 2);
            playerStats[i][7] = playerStats[i][1] = getItemLevel(i, 3);
            playerStats[i][2] = getItemLevel(i, 4);
            playerStats[i][3] = getItemLevel(i, 5);
            playerStats[i][4] = getItemLevel(i, 6);
            playerStats[i][9] = getItemLevel(i, 7);
            playerStats[i][10] = getItemLevel(i, 8);
            playerStats[i][8] = 1;
            playerStats[i][5] = 0;
         }

         for(int i = 0; i < expGauge.length; ++i) {
            expGauge[i][0] = 0;
            // Level starts at 1 with progress 0 against a threshold of 1.
            expGauge[i][1] = 1;
         }

         for(int i = 0; i < 4; ++i) {
            for(int j = 0; j < AudioManager.mapSlots; ++j) {
               this.mapView.tiles[i][j] = -1;
            }

            this.mapView.rows[i] = -1;
         }

         for(int i = 0; i < 4; ++i) {
            for(int j = 0; j < 6; ++j) {
               equipIds[i][j] = -1;
            }

            for(int j = 0; j < AudioManager.mapSlots; ++j) {
               this.flags[i][j] = false;
            }
         }

         for(int i = 0; i < activeTaskStates.length; ++i) {
            activeTaskStates[i] = 0;
         }

         for(int i = 0; i < counterB.length; ++i) {
            counterB[i] = 0;
         }

         this.gold = 5000;
         itemCounts = null;
         itemCounts2 = null;
         // Sized from slotCount; loadGame reads this many counts, so slotCount must not change
         // between save and load.
         itemCounts = new int[this.slotCount];
         itemCounts2 = new int[this.slotCount];
         this.mapView.init(0, (byte)25, false);
         this.dialog2.loadScript("/start.s");
      }

      this.dialog2.finish();
      Dialog2.showText("key", 1);
   }

   /**
    * Reads the record in exactly the field order saveGame writes it; any change to one method's
    * order, count or field width must be made in the other, or every later field is misread.
    */
   void loadGame(int slotIndex) {
      try {
         // Opening with create set to true makes an empty store when none exists, which is handled
         // as "no save" just below.
         RecordStore store = RecordStore.openRecordStore("huanjing" + slotIndex, true);
         if (store.getNumRecords() <= 0) {
            Dialog2.transitionWidth = 3;
            store.closeRecordStore();
            return;
         }

         Dialog2.transitionWidth = 5;
         Dialog2.messages.removeAllElements();
         ImageUtil.clearImages();
         this.dialog2.hint = " ";
         this.repaintNow();
         byte[] data = store.getRecord(1);
         ByteArrayInputStream bais = new ByteArrayInputStream(data);
         DataInputStream dis = new DataInputStream(bais);
         this.dialogText = dis.readUTF();
         this.caption = this.dialogText;

         Slot entry;
         int characterCount = dis.readInt();
         for(int j = 0; j < characterCount; ++j) {
            entry = new Slot();
            entry.value = dis.readInt();
            characters.addElement(entry);
         }

         int effectCount = dis.readInt();
         for(int j = 0; j < effectCount; ++j) {
            entry = new Slot();
            entry.value = dis.readInt();
            effectQueue.addElement(entry);
         }

         // The count is saved as a short, so at most 32767 entries round-trip.
         int columnCount = dis.readShort();
         for(int j = 0; j < columnCount; ++j) {
            Dialog2.columnX[j] = dis.readInt();
         }

         // Needs at least one character entry in the record, or elementAt(0) throws and the rest
         // of the load is skipped.
         int startValue = ((Slot)characters.elementAt(0)).value;
         player = new Sprite(startValue);
         player.hp = 0;
         cameraX2 = dis.readShort();
         cameraY = dis.readShort();
         player.posX = dis.readShort();
         player.posY = dis.readShort();
         player.facing = dis.readByte();
         this.initialX = cameraX2;
         this.initialY = cameraY;
         this.hintText = dis.readUTF();
         this.gold = dis.readInt();

         // Reads as many ints as itemCounts currently holds, so its length must equal the length
         // it had when the slot was saved.
         for(int j = 0; j < itemCounts.length; ++j) {
            itemCounts[j] = dis.readInt();
         }

         for(int j = 0; j < 4; ++j) {
            for(int i = 0; i < 6; ++i) {
               equipIds[j][i] = dis.readByte();
            }

            for(int i = 0; i < AudioManager.mapSlots; ++i) {
               this.mapView.tiles[j][i] = dis.readByte();
               this.flags[j][i] = dis.readBoolean();
            }

            this.mapView.rows[j] = dis.readByte();

            // Fixed at 11 and 2 here, while saveGame writes the array lengths; both match only
            // while playerStats and expGauge keep their declared shapes.
            for(int i = 0; i < 11; ++i) {
               playerStats[j][i] = dis.readInt();
            }

            for(int i = 0; i < 2; ++i) {
               expGauge[j][i] = dis.readLong();
            }
         }

         this.hpRecover = dis.readInt();
         this.mpRecover = dis.readInt();
         this.expBoost = dis.readByte();
         this.encounterSwitch = dis.readBoolean();
         this.score = dis.readInt();
         this.canMove = dis.readBoolean();

         for(int j = 0; j < activeTaskStates.length; ++j) {
            activeTaskStates[j] = dis.readInt();
         }

         for(int j = 0; j < counterB.length; ++j) {
            counterB[j] = dis.readInt();
         }

         // Snapshot of the loaded position and recovery values, taken after all reads so it
         // reflects the save, not the defaults.
         this.rewardExp = player.posX;
         this.rewardItem = player.posY;
         this.rewardType = player.facing;
         this.savedX = this.hpRecover;
         this.savedY = this.mpRecover;
         exitAllowed = dis.readBoolean();
         flying = dis.readBoolean();
         this.dialog2.loadScript(this.hintText);
         dis.close();
         store.closeRecordStore();
         ImageUtil.clearImages();
         Dialog2.transitionWidth = 3;
      } catch (Exception e) {
      }

   }

   /**
    * Writes one record per slot store; the layout must stay in step with loadGame.
    */
   public void saveGame(int slotIndex) {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         if (slotIndex == 2) {
            // Slot 2 stores a completion caption instead of the current one; integer math, so a
            // stat of 46 gives 46*100/92 = 50%.
            dos.writeUTF("完成度 " + Dialog2.getStat("ST") * 100 / 92 + "%");
         } else {
            dos.writeUTF(this.caption);
         }

         int characterCount = characters.size();
         dos.writeInt(characterCount);

         Slot entry;
         for(int j = 0; j < characterCount; ++j) {
            entry = (Slot)characters.elementAt(j);
            dos.writeInt(entry.value);
         }

         int effectCount = effectQueue.size();
         dos.writeInt(effectCount);

         for(int j = 0; j < effectCount; ++j) {
            entry = (Slot)effectQueue.elementAt(j);
            dos.writeInt(entry.value);
         }

         dos.writeShort(Dialog2.listSize);

         for(int j = 0; j < Dialog2.listSize; ++j) {
            dos.writeInt(Dialog2.columnX[j]);
         }

         // writeShort keeps only the low 16 bits and readShort sign-extends, so these coordinates
         // round-trip only within -32768..32767.
         dos.writeShort(cameraX2);
         dos.writeShort(cameraY);
         dos.writeShort(player.posX);
         dos.writeShort(player.posY);
         dos.writeByte(player.facing);
         dos.writeUTF(this.hintText);
         dos.writeInt(this.gold);

         for(int j = 0; j < itemCounts.length; ++j) {
            dos.writeInt(itemCounts[j]);
         }

         for(int j = 0; j < 4; ++j) {
            for(int i = 0; i < 6; ++i) {
               dos.writeByte(equipIds[j][i]);
            }

            for(int i = 0; i < AudioManager.mapSlots; ++i) {
               dos.writeByte(this.mapView.tiles[j][i]);
               dos.writeBoolean(this.flags[j][i]);
            }

            dos.writeByte(this.mapView.rows[j]);

            for(int i = 0; i < playerStats[j].length; ++i) {
               dos.writeInt(playerStats[j][i]);
            }

            for(int i = 0; i < expGauge[j].length; ++i) {
               dos.writeLong(expGauge[j][i]);
            }
         }

         dos.writeInt(this.hpRecover);
         dos.writeInt(this.mpRecover);
         dos.writeByte(this.expBoost);
         dos.writeBoolean(this.encounterSwitch);
         dos.writeInt(this.score);
         dos.writeBoolean(this.canMove);

         for(int j = 0; j < activeTaskStates.length; ++j) {
            dos.writeInt(activeTaskStates[j]);
         }

         for(int j = 0; j < counterB.length; ++j) {
            dos.writeInt(counterB[j]);
         }

         dos.writeBoolean(exitAllowed);
         dos.writeBoolean(flying);
         RecordStore store = RecordStore.openRecordStore("huanjing" + slotIndex, true);
         byte[] data = baos.toByteArray();
         // The slot's data always lives in record 1: overwrite it if present, otherwise add it as
         // the first record.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
         baos.close();
         dos.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Outside the try, so this message is shown whether or not the write succeeded.
      this.dialog2.showMessage("游戏已保存", 800, true, false);
   }

   boolean hasSave(int slotIndex) {
      boolean result = false;

      try {
         RecordStore store = RecordStore.openRecordStore("huanjing" + slotIndex, true);
         if (store.getNumRecords() > 0) {
            result = true;
         } else {
            result = false;
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

      return result;
   }

   public void setAutoPlay(boolean enabled) {
      if (enabled) {
         autoMode2 = true;
         this.autoMode = true;
      } else {
         autoMode2 = false;
         this.autoMode = false;
      }

   }

   /**
    * Cost depends only on the level in column 8, in bands. Level 5 gives 400 + 120*7/5 = 568;
    * level 10 gives 700 + 1200*13/10 = 2260; level 20 gives 1000 + 4000*20/10 = 9000; level 30
    * gives 10000 + 20000*40/20 = 50000.
    */
   long calcUpgradeCost(int pieceIndex) {
      long cost = 0L;
      if (playerStats[pieceIndex][8] == 0) {
         cost = 100L;
      } else if (playerStats[pieceIndex][8] == 1) {
         cost = 300L;
      } else if (playerStats[pieceIndex][8] < 9) {
         cost = (long)(400 + 120 * (playerStats[pieceIndex][8] + 2) / (10 - playerStats[pieceIndex][8]));
      } else if (playerStats[pieceIndex][8] == 9) {
         cost = 1300L;
      } else if (playerStats[pieceIndex][8] < 19) {
         cost = (long)(700 + 1200 * (playerStats[pieceIndex][8] + 3) / (20 - playerStats[pieceIndex][8]));
      } else if (playerStats[pieceIndex][8] == 19) {
         cost = 15500L;
      } else if (playerStats[pieceIndex][8] < 29) {
         cost = (long)(1000 + 4000 * playerStats[pieceIndex][8] / (30 - playerStats[pieceIndex][8]));
      } else if (playerStats[pieceIndex][8] == 29) {
         cost = 170000L;
      } else if (playerStats[pieceIndex][8] <= 49) {
         cost = (long)(10000 + 20000 * (playerStats[pieceIndex][8] + 10) / (50 - playerStats[pieceIndex][8]));
      } else {
         cost = (long)(10000 + 80000 * (playerStats[pieceIndex][8] + 10) / (51 - playerStats[pieceIndex][8]));
      }

      return cost;
   }

   /**
    * Cost is computed before the level is raised, so the new threshold in expGauge[1] is the cost
    * for the level being left.
    */
   void upgradePiece(int pieceIndex) {
      expGauge[pieceIndex][1] = this.calcUpgradeCost(pieceIndex);
      expGauge[pieceIndex][0] = 0L;
      playerStats[pieceIndex][8]++;
      int[] resistances = new int[7];

      int base;
      // Strips the bonuses of equip slots 0..4 before scaling so they are not multiplied along
      // with the base stats; slot 5 is not touched.
      for(base = 0; base < 5; ++base) {
         this.applyItemBonus(pieceIndex, equipIds[pieceIndex][base], -1);
      }

      base = 100;
      if (playerStats[pieceIndex][8] < 40) {
         switch(pieceIndex) {
         case 0:
         case 3:
            resistances[0] = 108;
            resistances[1] = 103;
            resistances[2] = 108;
            resistances[3] = 104;
            resistances[4] = 100;
            resistances[5] = 101;
            resistances[6] = 101;
            break;
         case 1:
            resistances[0] = 104;
            resistances[1] = 103;
            resistances[2] = 104;
            resistances[3] = 103;
            resistances[4] = 104;
            resistances[5] = 103;
            resistances[6] = 103;
            break;
         case 2:
            resistances[0] = 105;
            resistances[1] = 105;
            resistances[2] = 105;
            resistances[3] = 105;
            resistances[4] = 105;
            resistances[5] = 105;
            resistances[6] = 105;
            break;
         case 4:
            resistances[0] = 106;
            resistances[1] = 103;
            resistances[2] = 106;
            resistances[3] = 103;
            resistances[4] = 102;
            resistances[5] = 104;
            resistances[6] = 102;
            break;
         case 5:
            resistances[0] = 102;
            resistances[1] = 108;
            resistances[2] = 106;
            resistances[3] = 102;
            resistances[4] = 100;
            resistances[5] = 110;
            resistances[6] = 103;
            break;
         default:
            break;
         }
      } else if (playerStats[pieceIndex][8] < 50) {
         for(int j = 0; j < 7; ++j) {
            resistances[j] = 101;
         }
      } else if (playerStats[pieceIndex][8] < 60) {
         for(int j = 0; j < 7; ++j) {
            resistances[j] = 108;
         }

         base = 105;
      }

      // Integer percentage scaling, truncating. A stat of 200 with 108 and base 100 becomes 216;
      // in the 50..59 band 108/105 turns 200 into 205.
      playerStats[pieceIndex][6] = playerStats[pieceIndex][6] * resistances[0] / base;
      playerStats[pieceIndex][7] = playerStats[pieceIndex][7] * resistances[1] / base;
      playerStats[pieceIndex][2] = playerStats[pieceIndex][2] * resistances[2] / base;
      playerStats[pieceIndex][3] = playerStats[pieceIndex][3] * resistances[3] / base;
      playerStats[pieceIndex][4] = playerStats[pieceIndex][4] * resistances[4] / base;
      playerStats[pieceIndex][9] = playerStats[pieceIndex][9] * resistances[5] / base;
      playerStats[pieceIndex][10] = playerStats[pieceIndex][10] * resistances[6] / base;

      // Re-adds the slot bonuses on top of the scaled stats, undoing the removal above.
      for(int slotId = 0; slotId < 5; ++slotId) {
         this.applyItemBonus(pieceIndex, equipIds[pieceIndex][slotId], 1);
      }

      // Columns 0 and 1 are refilled from the freshly scaled 6 and 7, matching how startLevel sets
      // them equal.
      playerStats[pieceIndex][0] = playerStats[pieceIndex][6];
      playerStats[pieceIndex][1] = playerStats[pieceIndex][7];
      switch(pieceIndex) {
      case 0:
         if (playerStats[pieceIndex][8] == 5) {
         }

         if (playerStats[pieceIndex][8] == 10) {
         }
         break;
      case 1:
         if (playerStats[pieceIndex][8] == 5) {
         }

         if (playerStats[pieceIndex][8] == 10) {
         }
         break;
      default:
         break;
      }
   }

   /**
    * Mode 4 is set for the duration of the load and mode 3 once it is done.
    */
   boolean loadMap(String mapFile) {
      System.out.println("mapFile--" + mapFile);
      this.dialog2.entries.removeAllElements();
      isHidingUi = false;
      this.flashTimer = 0;
      this.dialog2.setMode(4);
      cameraY = 0;
      cameraX2 = 0;
      this.mpRecover = 0;
      this.hpRecover = 0;
      this.clearCaches();
      this.inPlay = false;
      cameraY = 0;
      cameraX2 = cameraY;
      this.attackCount = 0;
      this.autoMode = false;
      this.flashTimer = 0;
      isFirstRun = true;
      this.iconFrames = null;
      this.hintText = Dialog2.defaultHint;
      // Appends the player on every call; sprites is not cleared in this method.
      sprites.addElement(player);
      // The Camera is built once and reloaded for later maps.
      if (this.camera == null) {
         this.camera = new Camera("/map" + mapFile, 360, 360, true);
      } else {
         this.camera.load("/map" + mapFile, false);
      }

      player.reset();
      // isFirstRun was set true above, so this only depends on autoMode2.
      if (isFirstRun && autoMode2) {
         this.setAutoPlay(true);
      }

      this.dialog2.setMode(3);
      return true;
   }

   public void keyPressed(int keyCode) {
      ConnectionChecker.pressKey(keyCode);
      ConnectionChecker.update();
   }

   public void keyReleased(int keyCode) {
      isBattleOver = true;
      this.commandIdx = keyCode;
      if (gameState == 3) {
         this.animIndex = 0;
      }

   }

   public static boolean isSelectPressed() {
      // Key 9 is ignored while hideHud is set, except in state 126.
      return ConnectionChecker.isKeyHeld(9, true) && (!hideHud || gameState == 126);
   }

   public static boolean isCancelPressed() {
      return ConnectionChecker.isKeyHeld(10, true) && (!hideHud || gameState == 126);
   }

   public static boolean isMenuPressed() {
      // True for select, key 4 or key 16; only the select part is gated by hideHud.
      return !isSelectPressed() && !ConnectionChecker.isKeyHeld(4, true) && !ConnectionChecker.isKeyHeld(16, true) ? false : true;
   }

   public static boolean isUpPressed() {
      // Each direction accepts either of two key ids and is suppressed while hideHud is set.
      return !ConnectionChecker.isKeyHeld(0, true) && !ConnectionChecker.isKeyHeld(13, true) ? false : !hideHud;
   }

   public static boolean isLeftPressed() {
      return !ConnectionChecker.isKeyHeld(1, true) && !ConnectionChecker.isKeyHeld(19, true) ? false : !hideHud;
   }

   public static boolean isDownPressed() {
      return !ConnectionChecker.isKeyHeld(2, true) && !ConnectionChecker.isKeyHeld(15, true) ? false : !hideHud;
   }

   public static boolean isRightPressed() {
      return !ConnectionChecker.isKeyHeld(3, true) && !ConnectionChecker.isKeyHeld(17, true) ? false : !hideHud;
   }

   public static boolean isBackPressed() {
      return !ConnectionChecker.isKeyHeld(20, true) ? false : !hideHud;
   }

   protected void pointerPressed(int x, int y) {
      this.battleRound = x;
      this.cursor = y;
   }

   protected void pointerReleased(int x, int y) {
      // Soft labels sit on the bottom text row of a 360-pixel-wide layout; left taps send key 6,
      // right taps key 7.
      int bottomY = 360 - fontHeight;
      if (gameState == 7 && menuCursor < 3 && this.isInside(x, y, originX2 + 140, originY2 + 225, 100, 20)) {
         ConnectionChecker.pressKey(48);
         ConnectionChecker.update();
      }

      if (this.leftLabel != null && font != null && this.isInside(x, y, 2, bottomY, font.stringWidth(this.leftLabel), fontHeight)) {
         ConnectionChecker.pressKey(6);
         ConnectionChecker.update();
      }

      if (this.rightLabel != null && font != null && this.isInside(x, y, 360 - font.stringWidth(this.rightLabel) - 2, bottomY, font.stringWidth(this.rightLabel), fontHeight)) {
         ConnectionChecker.pressKey(7);
         ConnectionChecker.update();
      }

      // State 11 has a fixed right label, so its tap area is measured from that text rather than
      // rightLabel.
      if (gameState == 11 && this.isInside(x, y, 360 - font.stringWidth("返回") - 2, bottomY, font.stringWidth("返回"), fontHeight)) {
         ConnectionChecker.pressKey(7);
         ConnectionChecker.update();
      }

      this.battleRound = 0;
      this.cursor = 0;
   }

   /**
    * Bounds are exclusive: with left 2 and width 30, only x from 3 to 31 counts, and taps on the
    * edge are missed.
    */
   boolean isInside(int x, int y, int left, int top, int w, int h) {
      return x > left && x < left + w && y > top && y < top + h;
   }
}
