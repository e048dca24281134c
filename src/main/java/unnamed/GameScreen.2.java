package unnamed;

import com.fenroto.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * A full-screen canvas that also runs its own fixed-rate update and repaint loop on a separate
 * thread.
 */
public class GameScreen extends FullCanvas implements Runnable {
    public static int count;
    public boolean dirty = false;
    boolean dirty2 = false;
    boolean isDirty = false;
    public static byte gameState = -1;
    Image logoImage;
    Image gameLogoImage;
    static boolean isFirstRun2 = false;
    static boolean busy = false;
    Image bgImage;
    Image introImage = null;
    Image[] frameImages;
    Image buttonImage = null;
    Image backgroundImage2 = null;
    public static boolean isRunning = true;
    static boolean gameOver = false;
    static byte phase = 0;
    static final int fontHeight = gameFont.getHeight();
    Thread gameThread;
    public static Dialog soundPlayer;
    static byte mapLevel;
    final int mapWidth;
    static int pageIndex2;
    static int playerY;
    static int shadowColor = -2013265920;
    static int fadeAlpha2;
    static int fadeSpeed = 50;
    int scrollOffset;
    int countdown;
    int selectedIndex;
    int frameIndex;
    boolean hasSaved;
    boolean introDone;
    boolean animating;
    int animIndex;
    boolean isDirty2;
    static boolean isSoundMuted;
    static boolean downPressed;
    static boolean isFullscreen;
    static boolean isDebugMode;
    String dialogText;
    int messageTimer;
    static boolean isBossFight = false;
    int damageDealt;
    final String billingInfo;
    String inputText;
    String sendNumber;
    String smsCommand;
    static String bgmFile;
    Image backgroundImage3;
    static Image arrowDownImage;
    static Image backImage;
    static Image bgTile;
    final int maxLevel;
    int currentExp;
    int cursorY;
    static short[] npcIds;
    static int[][] enemyStats;
    static short[][] itemData;
    int cameraX;
    /**
     * enemyFieldCount, itemFieldCount and menuPageSize set how many numeric fields each record has
     * in the .tbd tables.
     */
    static byte enemyFieldCount = 9;
    static byte itemFieldCount = 15;
    static byte menuPageSize = 9;
    static int animPhase;
    Image buttonBackImage;
    Image arrowLeftImage;
    static String[] itemNames;
    static String[] itemNames2;
    boolean[][] flags;
    int gold;
    int[][] slotPositions;
    int[][] encounterTable;
    static int[] itemCounts;
    static int[] itemCounts2;
    static byte[] equipFlags;
    static int[] itemPrices;
    boolean isAttackPending;
    boolean isAutoMode;
    Dialog2 dialog2;
    AudioManager mapView;
    Shop imageCache;
    String pendingMessage;
    boolean canMove;
    boolean canAttack;
    boolean encounterSwitch;
    boolean autoMode;
    int flashTimer;
    int currentMenuIndex;
    int dialogLines;
    int dialogLineIdx;
    static boolean isBattleOver = false;
    int commandIdx;
    boolean helpShown;
    static int panelWidth = 293;
    int skillIndex;
    int skillPage;
    String[] menuItems;
    public static String[] activeTaskNames;
    public static String[] activeTaskIds;
    public static String[] doneTaskNames;
    public static String[] doneTaskIds;
    public static int[] activeTaskStates;
    public static int[] counterB;
    public static String[] tipTexts = {"可以从头上有黄色惊叹号的人那里接到支线任务，完成支线任务可以得到很多额外的奖励。",
            " 有两只小鸟看见一个猎人正在瞄准它们，一只说，你保护现场我去叫警察！",
            " 可以从头上有黄色问号的人那里完成支线任务。",
            "袋鼠：我环保我低碳，我随身携带购物袋。",
            "当打不过某些怪物时，请通过及时从商人处购买并更换装备来提升战斗力。",
            " 狗：高兴的时侯，说我忠诚，不高兴就骂我狗腿子，我真的是感到压力很大。 ",
            "仔细阅读任务提示，就知道该去哪里。",
            "衣不蔽体，是为了展示身材；食不果腹，是为了保持身材。",
            "有些怪物物防低，有些怪物法防低。可以通过不同类型的攻击打击怪物弱点。",
            "指数依山尽， 资金入海流。因无千里目， 输掉一层楼。",
            "1级、10级、15级、20级、25级左右可以更换一次装备。"};
    public static int hintIndex = 0;
    public static TextBox hintBox;
    public static TextBox dialogRenderer;
    public static Image[] dialogImages = new Image[3];
    public static int cellWidth = 30;
    public static int cellHeight = 30;
    public static boolean isHidingUi = false;
    public static boolean isHidingMap = false;
    public static boolean exitAllowed = false;
    public static boolean flying = false;
    public static int hintOffsetX = -60;
    public static int hintShowCount = 0;
    public static boolean isKeyFire = false;
    public static String blankText = " ";
    public static String separatorText = " ";
    public static int buttonWidth = 30;
    public static int buttonHeight = 30;
    public static int panelWidth2 = 40;
    public static int panelHeight2 = 200;
    public boolean isSelectingItem;
    public Menu altItemMenu;
    int blinkTick;
    public boolean isSkillSelecting;
    public Menu altOptionsMenu;
    public int pendingSlot;
    public static int playerGold = 0;
    public static boolean isDetailOpen = false;
    public static int itemCount = 0;
    public Animation hudView;
    int x;
    int y;
    int width;
    static boolean flagB;
    static String playerName2;
    public static int playerExp = 0;
    String leftLabel;
    String rightLabel;
    static Image scrollImage;
    int scrollX1;
    int scrollX2;
    public int dropCount;
    public Animation animation;
    public Image mapImage;
    int[][] mapBounds;
    int stepX;
    int stepY;
    int magicPower;
    int speedStat;
    int endX;
    int endY;
    int curX;
    int curY;
    int endStepX;
    int endStepY;
    boolean isWaitingReply;
    boolean autoMoveEnabled;
    String levelTitle;
    int blinkOffset;

    public GameScreen() {
        this.mapWidth = 2;
        this.scrollOffset = 0;
        this.countdown = 60;
        this.frameIndex = 0;
        this.animIndex = 0;
        this.dialogText = "";
        this.messageTimer = 0;
        this.damageDealt = 1;
        this.billingInfo = "信息费1元/条（此处共需发1条，合计1元），不含通信费。客服：010-12345678";
        this.inputText = "";
        this.sendNumber = "";
        this.smsCommand = "";
        this.gold = 500;
        this.slotPositions = new int[5][2];
        this.encounterTable = new int[5][2];
        this.isAttackPending = false;
        this.isAutoMode = false;
        this.canMove = true;
        this.canAttack = true;
        this.encounterSwitch = false;
        this.autoMode = false;
        this.flashTimer = 0;
        this.currentMenuIndex = 0;
        this.dialogLines = 50;
        this.dialogLineIdx = 30;
        this.commandIdx = 0;
        this.skillIndex = 0;
        this.skillPage = 0;
        this.menuItems = new String[]{"返回游戏", "读取进度", "储存进度", "声音设置", "游戏帮助", "回主菜单"};
        this.isSelectingItem = false;
        this.blinkTick = 0;
        this.isSkillSelecting = false;
        this.scrollX1 = 0;
        this.scrollX2 = 0;
        this.dropCount = 0;
        this.animation = null;
        this.mapBounds = new int[][]{{270, 240}, {60, 150}, {60, 60}};
        this.stepX = 0;
        this.stepY = 0;
        this.magicPower = 0;
        this.speedStat = 0;
        this.endX = 0;
        this.endY = 0;
        this.curX = 0;
        this.curY = 0;
        this.endStepX = 0;
        this.endStepY = 0;
        this.isWaitingReply = false;
        this.levelTitle = "";
        this.blinkOffset = 0;
        this.dialog2 = new Dialog2(this);
        this.mapView = new AudioManager(this);
        this.imageCache = new Shop(this);
        pageIndex2 = 116;
        playerY = 116;
        int half = (panelWidth >> 1) - 3;
        // (293 >> 1) - 3 = 146 - 3 = 143; maxLevel, cursorY and currentExp all start from this
        // same value, and they change if panelWidth changes.
        this.maxLevel = half;
        this.cursorY = half;
        this.currentExp = half;
        // SMS billing settings come from the application properties
        if (isBossFight) {
            try {
                if (isDirty) {
                    this.sendNumber = "13900000000";
                } else {
                    this.sendNumber = GameMidlet.readAppProperty("SendNo");
                }

                this.smsCommand = GameMidlet.readAppProperty("smsCMD");
                this.pendingMessage = GameMidlet.readAppProperty("URL");
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
        }

        // fadeAlpha2 is the target frame period in milliseconds that run() sleeps towards; at 50
        // ms that caps the loop at about 20 frames per second.
        fadeAlpha2 = fadeSpeed;
        this.gameThread = new Thread(this);
        // The frame thread starts before the item, NPC, enemy, skill and mission tables and the
        // title images are loaded, so early frames can run against unset tables. Any exception in
        // a frame is caught in run() and the loop simply goes on to the next frame.
        this.gameThread.start();
        this.loadItems();
        this.loadNpcs();
        this.loadEnemies();
        this.loadSkills();
        this.loadMissions();
        this.initImages();
    }

    long secondsSince(long start) {
        // The result is truncated to whole seconds; for example, 1999 ms elapsed gives 1.
        return (System.currentTimeMillis() - start) / 1000L;
    }

    void saveSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("GameSet", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Only mapLevel is stored, as one byte; any other setting is not kept across runs.
            out.writeByte(mapLevel);
            byte[] data = bytes.toByteArray();
            // The store holds a single record. The first added record gets ID 1, so later saves
            // overwrite record 1 rather than adding more.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
            bytes.close();
            out.close();
        } catch (Exception e) {
            ImageUtil.printError(e);
        }

    }

    protected void hideNotify() {
        // Remember the interrupted state before switching to state 126
        if (gameState != 126) {
            phase = gameState;
            gameState = 126;
        }
        // Sound is stopped and the player reference dropped only when mapLevel is non-zero; with
        // mapLevel 0 the player is left as it is.
        if (mapLevel != 0) {
            soundPlayer.stop();
            soundPlayer = null;

        }
    }

    protected void showNotify() {
    }

    void loadItems() {
        java.io.DataInputStream stream = null;

        try {
            try {
                stream = new java.io.DataInputStream(this.getClass().getResourceAsStream("/item.tbd"));
                this.cameraX = stream.readInt();
                // The item count is kept in cameraX. Each record is a short (field 0), a UTF name,
                // shorts for fields 1 to itemFieldCount - 1, then a second UTF string. Changing
                // itemFieldCount changes how item.tbd is parsed.
                itemData = new short[this.cameraX][itemFieldCount];
                itemNames = new String[this.cameraX];
                itemNames2 = new String[this.cameraX];
                // These four arrays are only sized here and stay zero-filled; nothing in this
                // method reads values into them.
                itemCounts = new int[this.cameraX];
                itemCounts2 = new int[this.cameraX];
                equipFlags = new byte[this.cameraX];
                itemPrices = new int[this.cameraX];

                for (int i = 0; i < this.cameraX; ++i) {
                    itemData[i][0] = stream.readShort();
                    itemNames[i] = stream.readUTF();

                    for (int j = 1; j < itemFieldCount; ++j) {
                        itemData[i][j] = stream.readShort();
                    }

                    itemNames2[i] = stream.readUTF();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    void loadNpcs() {
        java.io.DataInputStream stream = null;

        try {
            try {
                stream = new java.io.DataInputStream(this.getClass().getResourceAsStream("/npc.tbd"));
                int total = stream.readInt();
                npcIds = new short[total];
                Sprite.npcNames = new String[total];
                Sprite.npcTitles = new String[total];
                Sprite.npcTexts = new String[total];
                Sprite.npcTypes = new byte[total];
                Sprite.npcLevels = new byte[total];

                // Each NPC record is a short ID, three UTF strings (name, title, text), then a
                // type byte and a level byte, in that order.
                for (int i = 0; i < total; ++i) {
                    npcIds[i] = stream.readShort();
                    Sprite.npcNames[i] = stream.readUTF();
                    Sprite.npcTitles[i] = stream.readUTF();
                    Sprite.npcTexts[i] = stream.readUTF();
                    Sprite.npcTypes[i] = stream.readByte();
                    Sprite.npcLevels[i] = stream.readByte();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    void loadEnemies() {
        java.io.DataInputStream stream = null;

        try {
            try {
                stream = new java.io.DataInputStream(this.getClass().getResourceAsStream("/enemy.tbd"));
                EnemyInfo.count = stream.readInt();
                enemyStats = new int[EnemyInfo.count][enemyFieldCount];
                EnemyInfo.names = new String[EnemyInfo.count];
                EnemyInfo.titles = new String[EnemyInfo.count];
                EnemyInfo.descriptions = new String[EnemyInfo.count];
                EnemyInfo.levels = new int[EnemyInfo.count];

                // Each enemy record is an int (field 0), a UTF name, ints for fields 1 to
                // enemyFieldCount - 1, two UTF strings and a final int level.
                for (int i = 0; i < EnemyInfo.count; ++i) {
                    enemyStats[i][0] = stream.readInt();
                    EnemyInfo.names[i] = stream.readUTF();

                    for (int j = 1; j < enemyFieldCount; ++j) {
                        enemyStats[i][j] = stream.readInt();
                    }

                    EnemyInfo.titles[i] = stream.readUTF();
                    EnemyInfo.descriptions[i] = stream.readUTF();
                    EnemyInfo.levels[i] = stream.readInt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    void loadSkills() {
        java.io.DataInputStream stream = null;

        try {
            try {
                stream = new java.io.DataInputStream(this.getClass().getResourceAsStream("/skill.tbd"));
                AudioManager.skillCount = stream.readInt();
                // Skill records reuse menuPageSize (9) as their field count, so changing the menu
                // page size also changes how skill.tbd is parsed.
                AudioManager.skillData = new short[AudioManager.skillCount][menuPageSize];
                // Per-skill levels and flags are kept for 4 rows, one entry per skill in each row.
                this.mapView.skillLevels = new byte[4][AudioManager.skillCount];
                this.flags = new boolean[4][AudioManager.skillCount];
                SkillInfo.skillNames = new String[AudioManager.skillCount];
                SkillInfo.skillDescs = new String[AudioManager.skillCount];
                SkillInfo.skillTexts = new String[AudioManager.skillCount];
                SkillInfo.skillHints = new String[AudioManager.skillCount];

                // Each skill record is a short (field 0), a UTF name, shorts for fields 1 to
                // menuPageSize - 1, then three UTF strings.
                for (int i = 0; i < AudioManager.skillCount; ++i) {
                    AudioManager.skillData[i][0] = stream.readShort();
                    SkillInfo.skillNames[i] = stream.readUTF();

                    for (int j = 1; j < menuPageSize; ++j) {
                        AudioManager.skillData[i][j] = stream.readShort();
                    }

                    SkillInfo.skillDescs[i] = stream.readUTF();
                    SkillInfo.skillTexts[i] = stream.readUTF();
                    SkillInfo.skillHints[i] = stream.readUTF();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    void loadMissions() {
        DataInputStream stream = null;

        try {
            try {
                stream = new DataInputStream(this.getClass().getResourceAsStream("/mission.tbd"));
                int activeTotal = stream.readInt();
                activeTaskNames = new String[activeTotal];
                activeTaskIds = new String[activeTotal];
                // activeTaskStates and counterB are sized to match the two task lists but are not
                // filled from the files.
                activeTaskStates = new int[activeTotal];

                for (int i = 0; i < activeTotal; ++i) {
                    activeTaskNames[i] = stream.readUTF();
                    activeTaskIds[i] = stream.readUTF();
                }

                // The first stream is closed by hand before the variable is reused, because the
                // finally block below can only close whichever stream the variable holds last.
                stream.close();
                stream = new DataInputStream(this.getClass().getResourceAsStream("/mission2.tbd"));
                int doneTotal = stream.readInt();
                doneTaskNames = new String[doneTotal];
                doneTaskIds = new String[doneTotal];
                counterB = new int[doneTotal];

                for (int i = 0; i < doneTotal; ++i) {
                    doneTaskNames[i] = stream.readUTF();
                    doneTaskIds[i] = stream.readUTF();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    void initImages() {
        this.logoImage = this.loadImage("logo360", 6, null);
        this.gameLogoImage = this.loadImage("gamelogo", 6, null);
        backImage = this.loadImage("back", 0, null);
        bgTile = this.loadImage("bgframe", 1, null);
        this.arrowLeftImage = this.loadImage("arrow_l", 1, null);
        animPhase = 0;
        bgmFile = "/kaishi.mid";
        // The state is set last, so the loop only moves on to state 0 once the title images and
        // the music file name are in place.
        gameState = 0;
    }

    void resetLevel() {
        this.helpShown = false;
        // The title images are released so they can be collected; the menu images below are loaded
        // only when they are not already held.
        this.logoImage = null;
        this.gameLogoImage = null;
        this.introImage = null;
        this.buttonImage = null;
        this.backgroundImage2 = null;
        this.frameImages = null;
        this.bgImage = null;
        this.helpShown = false;
        bgmFile = "/kaishi.mid";

        if (this.backgroundImage3 == null) {
            this.backgroundImage3 = this.loadImage("cover", 4, null);
        }

        if (this.buttonBackImage == null) {
            this.buttonBackImage = this.loadImage("option", 4, null);
        }

        if (this.arrowLeftImage == null) {
            this.arrowLeftImage = this.loadImage("arrow_l", 1, null);
        }

        if (bgTile == null) {
            bgTile = this.loadImage("bgframe", 1, null);
        }

        if (arrowDownImage == null) {
            arrowDownImage = this.loadImage("arrow_d", 1, null);
        }

        if (backImage == null) {
            backImage = this.loadImage("back", 0, null);
        }

        this.playMusic(1);
        animPhase = 0;
        this.isDirty2 = false;
        this.selectedIndex = 0;
        gameState = 1;
    }

    void startScene(boolean loadSaved, int slot) {
        this.isDirty2 = false;
        // The state is set to -1 before the title images are dropped and the cache is cleared, so
        // no frame draws state 1 with released images.
        gameState = -1;
        this.backgroundImage3 = null;
        this.buttonBackImage = null;
        ImageUtil.clear();
        if (loadSaved) {
            this.startLevel(loadSaved, slot);
        } else {
            // A new game starts with an empty dialog entry list (initial capacity 90) and a fresh
            // level 0; a loaded game passes the slot straight to startLevel.
            Dialog2.entries = new Vector(90);
            this.dialog2.init(3);
            this.scrollOffset = 0;
            this.animating = false;
            this.animIndex = 0;
            this.startLevel(false, 0);
            animPhase = 0;
        }

    }

    public void run() {
        while (!this.introDone) {
            long start = System.currentTimeMillis();

            try {
                this.update2();
                // The flag is cleared before the follow-up work runs, so the send and the resets
                // happen once for each time it is set, even if ConnectionChecker throws.
                if (isBattleOver) {
                    isBattleOver = false;
                    ConnectionChecker.send(this.commandIdx);
                    ConnectionChecker.finish();
                    this.hasSaved = false;
                    isFullscreen = false;
                    isDebugMode = false;
                    downPressed = false;
                    isSoundMuted = false;
                    this.commandIdx = 0;
                }

                ImageUtil.update();
                this.update();
                this.repaintNow();
            } catch (Exception e) {
                e.printStackTrace();
            }

            long elapsed = System.currentTimeMillis() - start;
            // Only the unused part of the frame period is slept; a frame that took 50 ms or more
            // is followed by the next one at once, with no catch-up.
            if (elapsed < (long) fadeAlpha2) {
                try {
                    Thread.sleep((long) fadeAlpha2 - elapsed);
                } catch (Exception e) {
                }
            }
        }

        // The loop only stops once introDone is set; the application quits from this thread after
        // that.
        GameMidlet.quit();
    }
}
