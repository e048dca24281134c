package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas that also runs as a Runnable. Nearly all state is static, so a second
 * instance would share it with the first.
 */
public class GameScreen extends FullCanvas implements Runnable {
    public static int transitionWidth;
    public static int count;
    public static boolean imageReady;
    public static boolean loadFinished;
    public Image backgroundImage = null;
    public boolean menuOpen = false;
    public int menuY = 80;
    boolean dirty2 = false;
    int animTick = 0;
    boolean isDirty = false;
    static byte keyCode;
    /**
     * Holds -1 until a state is first assigned.
     */
    public static byte gameState = -1;
    int animTimer = 0;
    static boolean paused;

    static  {
        paused = false;
    }
    Image logoImage;
    Image backgroundOverlay;
    static boolean isFirstRun2 = false;
    static boolean busy = false;
    Image bgImage;
    /**
     * Three x positions, 53 and 52 pixels apart.
     */
    int[] columnX = new int[]{35, 88, 140};
    Image bgImage2 = null;
    Image frameImages[];
    Image buttonImage = null;
    Image backgroundImage2 = null;
    public static boolean isRunning = true;
    /**
     * Read only while eventTable is being built. Rows already built keep the old value, because
     * int entries are copied.
     */
    public static int frameDelay = 40;
    public static int frameIndex2 = 0;
    long lastTime = 0L;
    int levelCurve[] = {
        16, 14, 5, 1, -3, -2, 2
    };
    int stepDelays[] = {
        16, 12, 2, -8, -12
    };
    int directionDeltas[] = {
        18, 15, -2, 0
    };
    int panelY = 72;
    /**
     * Instance fields are initialized in source order. levelCurve and directionDeltas must stay
     * declared above this table, or their arrays are still null here and construction throws
     * NullPointerException.
     */
    int eventTable[][] = {
        {
            2, levelCurve[6], 0, levelCurve[6], 1, levelCurve[6], 500
        }, {
            2, levelCurve[2], 0, levelCurve[2], 1, levelCurve[2], frameDelay
        }, {
            2, levelCurve[1], 0, levelCurve[1], 1, levelCurve[1], frameDelay
        }, {
            2, levelCurve[0], 0, levelCurve[0], 1, levelCurve[0], frameDelay, 2
        }, {
            -1, directionDeltas[0], -1, directionDeltas[0], -1, directionDeltas[0], frameDelay
        }, {
            -1, directionDeltas[0], 5, directionDeltas[0], -1, directionDeltas[0], frameDelay
        }, {
            -1, directionDeltas[0], 5, directionDeltas[1], -1, directionDeltas[0], frameDelay
        }, {
            -1, directionDeltas[0], 5, directionDeltas[2], -1, directionDeltas[0], frameDelay
        }, {
            -1, directionDeltas[0], 5, directionDeltas[3], -1, directionDeltas[0], frameDelay
        }, {
            -1, directionDeltas[0], 5, directionDeltas[0], -1, directionDeltas[0], frameDelay
        }, {
            -1, directionDeltas[0], 5, directionDeltas[1], 5, directionDeltas[0], frameDelay, 1
        }, {
            -1, directionDeltas[0], 5, directionDeltas[2], 5, directionDeltas[1], frameDelay
        }, {
            5, directionDeltas[0], 5, directionDeltas[3], 5, directionDeltas[2], frameDelay
        }, {
            5, directionDeltas[1], 5, directionDeltas[0], 5, directionDeltas[3], frameDelay
        }, {
            5, directionDeltas[2], 5, directionDeltas[1], 5, directionDeltas[0], frameDelay
        }, {
            5, directionDeltas[3], 5, directionDeltas[2], 5, directionDeltas[1], frameDelay
        }, {
            5, directionDeltas[0], 5, directionDeltas[3], 5, directionDeltas[2], frameDelay
        }, {
            5, directionDeltas[1], 5, directionDeltas[0], 5, directionDeltas[3], frameDelay
        }, {
            5, directionDeltas[2], 2, levelCurve[0], 5, directionDeltas[0], frameDelay
        }, {
            5, directionDeltas[3], 2, levelCurve[1], 5, directionDeltas[1], frameDelay
        }, {
            5, directionDeltas[0], 2, levelCurve[2], 5, directionDeltas[2], frameDelay
        }, {
            5, directionDeltas[1], 2, levelCurve[3], 5, directionDeltas[3], frameDelay
        }, {
            5, directionDeltas[2], 2, levelCurve[4], 5, directionDeltas[0], frameDelay
        }, {
            5, directionDeltas[3], 2, levelCurve[5], 5, directionDeltas[1], frameDelay
        }, {
            3, levelCurve[0], 2, levelCurve[6], 5, directionDeltas[2], frameDelay
        }, {
            3, levelCurve[1], 2, levelCurve[6], 5, directionDeltas[3], frameDelay
        }, {
            3, levelCurve[2], 2, levelCurve[6], 5, directionDeltas[0], frameDelay
        }, {
            3, levelCurve[3], 2, levelCurve[6], 5, directionDeltas[1], frameDelay
        }, {
            3, levelCurve[4], 2, levelCurve[6], 5, directionDeltas[2], frameDelay
        }, {
            3, levelCurve[5], 2, levelCurve[6], 5, directionDeltas[3], frameDelay
        }, {
            4, levelCurve[0], 2, levelCurve[6], 3, levelCurve[6], frameDelay
        }, {
            4, levelCurve[1], 2, levelCurve[6], 3, levelCurve[6], frameDelay
        }, {
            4, levelCurve[2], 2, levelCurve[6], 3, levelCurve[6], frameDelay
        }, {
            4, levelCurve[6], 2, levelCurve[6], 3, levelCurve[6], 1000
        }
    };
    static boolean editMode = false;
    /**
     * Thirty-three two-entry rows. The first entry is always 0 to 3, and the second is either -1
     * or a positive number.
     */
    static int itemTable[][] = {
        {
            1, 5
        }, {
            1, -1
        }, {
            2, 50
        }, {
            0, 105
        }, {
            2, 130
        }, {
            1, 5
        }, {
            1, -1
        }, {
            1, -1
        }, {
            1, -1
        }, {
            2, 110
        }, {
            1, 30
        }, {
            1, -1
        }, {
            1, -1
        }, {
            1, 110
        }, {
            2, 100
        }, {
            0, 80
        }, {
            3, 10
        }, {
            3, -1
        }, {
            3, -1
        }, {
            2, 10
        }, {
            1, 80
        }, {
            3, 100
        }, {
            0, 180
        }, {
            2, 100
        }, {
            0, 60
        }, {
            2, -1
        }, {
            2, -1
        }, {
            3, 45
        }, {
            1, 20
        }, {
            3, 30
        }, {
            3, -1
        }, {
            3, -1
        }, {
            3, -1
        }
    };
    int menuSelection = 0;
    int pathIndex = 0;
    static boolean gameOver = false;
    public static boolean isGameReady = false;
    int hpTimer = 0;
    static byte phase = 0;
    int battleRound;
    int cursor;
    /**
     * getFont(face, style, size) with 0, 0, 8 is the system face, plain style, small size.
     */
    public static final Font font = Font.getFont(0, 0, 8);
    public static final Font defaultFont;
    public static final Font largeFont;

    static  {
        defaultFont = Font.getFont(0, 0, 0);
        largeFont = Font.getFont(0, 0, 16);
    }
    /**
     * Static initializers run in source order, so this must stay below the font declaration at the
     * top of this group, or font is still null here.
     */
    static final int fontHeight = font.getHeight();
    TextBox listPanel;
    Thread gameThread;
    public static Dialog soundPlayer;
    /**
     * All five slots start at -1.
     */
    byte keyBuffer[] = {
        -1, -1, -1, -1, -1
    };
    byte dirX;
    byte dirY = 1;
    static byte menuCursor;
    byte animFrame;
    static byte mapLevel;
    int hitFlash;
    /**
     * Blank final: every constructor must assign it exactly once, or the class does not compile.
     */
    final int mapWidth;
    static int pageIndex2;
    static int playerY;

    static {
        playerY = 0;
    }
    static int hashSeedA = -1996496005;
    static int hashSeedB = -1728053248;
    /**
     * Packed ARGB with alpha 0x88 and black RGB. The literal overflows int and is stored as a
     * negative number.
     */
    static int shadowColor = 0x88000000;
    static int overlayColor = -1996496004;
    static int fadeAlpha2;

    static {
        fadeAlpha2 = 0;
    }
    static int fadeSpeed = 50;
    int scrollOffset;
    int countdown;
    int charIndex;
    int pageIndex;
    int selectedIndex;
    int anchorX;
    int anchorY;
    int elapsed;
    int frameIndex;
    byte cycleIndex;
    byte armorType;
    int levelValue;
    boolean hasSaved;
    boolean blockedByNpc;
    boolean blockedByEnemy;
    boolean blockedLeft;
    static boolean extraBarShown;
    boolean isConfirmShown;
    boolean introDone;
    boolean animating;
    int animIndex;
    boolean isDirty2;
    boolean isEnemyTurn;
    boolean isFlashing;
    static boolean isSoundMuted;

    static {
        isSoundMuted = false;
    }
    static boolean downPressed;

    static {
        downPressed = false;
    }
    static boolean isFullscreen;

    static {
        isFullscreen = false;
    }
    static boolean isDebugMode;

    static {
        isDebugMode = false;
    }
    public static String playerName;
    String message;
    String dialogText;
    String caption;
    String dialogText2;
    int messageTimer;
    String mapName;
    static String goalName;
    String menuItems2[];
    String helpLines[];
    static String menuItems3[];
    static String dialogLines2[];
    /**
     * Runs during class initialization, before any constructor. Static fields declared below this
     * line still hold their default values while wrapText executes.
     */
    static String introLines[] = wrapText("asdsadsadasdsadasdsadsadsadsadsadsadasdsadsadasdsadsadsadsadsadasdsadsadsadsadsa", 330);
    private boolean isInputLocked;
    /**
     * Final fixes only the array reference; its elements can still be reassigned.
     */
    static final String introTexts[] = {
        " \n\n\n\u6E38\u620F\u4ECB\u7ECD\uFF1A\n\u80CC\u8D1F\u7740\u5E1D\u56FD\u7684\u547D\u8FD0\uFF0C\u516C\u4E3B\u963F\u96C5\u5BFB\u627E\u5C01\u5370\u7740\u5DE8\u5927\u529B\u91CF\u7684\u9ED1\u6697\u4E4B\u5251\uFF0C\u9752\u6885\u7AF9\u9A6C\u7684\u4F0A\u6069\u548C\u827E\u7C73\u627F\u8F7D\u7740\u5B88\u62A4\u5C01\u5370\u7684\u5BBF\u547D\u3002\u547D\u8FD0\u7684\u78B0\u649E\uFF0C\u4F7F\u5F97\u4E16\u754C\u518D\u4E5F\u65E0\u6CD5\u5B89\u5B81\uFF0C\u4E00\u573A\u6B63\u4E49\u4E0E\u90AA\u6076\u7684\u8F83\u91CF\u5373\u5C06\u5F00\u59CB\u3002\u8FD9\u4E00\u5207\uFF0C\u90FD\u4ECE\u90A3\u63A0\u8FC7\u5C0F\u6751\u5E84\u4E0A\u7A7A\u7684\u5DE8\u5927\u9634\u5F71\u5F00\u59CB\u4E86\u3002\n\n- \u64CD\u4F5C\u65B9\u6CD5 -\n\u65B9\u5411\u952E\u4E0A\uFF1A\n\u4EBA\u7269\u5F80\u4E0A\u79FB\u52A8 \n\n\u65B9\u5411\u952E\u4E0B\uFF1A\n\u4EBA\u7269\u5F80\u4E0B\u79FB\u52A8\n\n\u65B9\u5411\u952E\u5DE6\uFF1A\n\u4EBA\u7269\u5F80\u5DE6\u79FB\u52A8\n\n\u65B9\u5411\u952E\u53F3\uFF1A\n\u4EBA\u7269\u5F80\u53F3\u79FB\u52A8 \n\n\u5DE6\u8F6F\u952E\uFF1A\n\u6E38\u620F\u83DC\u5355\u53CA\u786E\u5B9A\n\n\u53F3\u8F6F\u952E\uFF1A\n\u53D6\u6D88 \n\n\u786E\u5B9A\u952E\uFF1A\n\u5BF9\u8BDD\n\n\u6CE8\u610F\uFF1A\n\u672C\u6E38\u620F\u4E0D\u652F\u6301\u952E\u76D8\u64CD\u4F5C\n\u672C\u6E38\u620F\u53EA\u652F\u6301\u7AD6\u5C4F\u4F7F\u7528", " \n\u5C01\u5370\u4F20\u8BF4-\u9ED1\u5251\u4E4B\u7AE0\n\n\u7248\u672C\u53F7\uFF1A\nV1.0.0\n\n\u661F\u8FB0\u5DE5\u4F5C\u5BA4\u7248\u6743\u6240\u6709\n\n\u5BA2\u670D\u7535\u8BDD\uFF1A\n010\uFF0D55501234\n\n\u90AE\u7BB1\uFF1A\nhelp@mail.example"
    };
    static String noTaskText = "\u6682\u65E0\u4EFB\u52A1";
    static String noQuestText = "\u6682\u65E0\u4EFB\u52A1";
    static final String soundLabels[] = {
        "\u97F3\u6548\uFF1A"
    };
    static final String onOffLabels[] = {
        "\u5173", "\u5F00"
    };
    /**
     * Both elements start null until filled, and the length matches the two entries of
     * archiveLabels.
     */
    static String archiveSlots[] = new String[2];
    static String archiveLabels[] = {
        "\u5B58\u6863\u4E00\uFF1A", "\u5B58\u6863\u4E8C\uFF1A"
    };
    static final String buyEquipLabels[] = {
        "\u8D2D\u4E70\u88C5\u5907", "\u5356\u51FA\u88C5\u5907"
    };
    static final String buyItemLabels[] = {
        "\u8D2D\u4E70\u9053\u5177", "\u5356\u51FA\u9053\u5177"
    };
    static final String buyOptionLabels[] = {
        "\u8D2D\u4E70", "\u8BF4\u660E", "\u53D6\u6D88"
    };
    static final String sellOptionLabels[] = {
        "\u5356\u51FA", "\u8BF4\u660E", "\u53D6\u6D88"
    };
    static final String equipOptionLabels[] = {
        "\u9009\u62E9\u88C5\u5907", "\u5378\u4E0B\u88C5\u5907"
    };
    static final String undoErrorTexts[] = {
        "\u64A4\u9000\u5931\u8D25\uFF01", "\u65E0\u6CD5\u64A4\u9000\uFF01"
    };
    static final String expBonusTexts[] = {
        "\u53CC\u500D\u6218\u6597\u7ECF\u9A8C\u5956\u52B1", "\u56DB\u500D\u6218\u6597\u7ECF\u9A8C\u5956\u52B1"
    };
    static final String uiCoinTexts[] = {
        "\u5982\u4F55\u83B7\u5F97UI\u5E01", "UI\u5E01\u7684\u4F5C\u7528", "UI\u5E01\u6570\u91CF", "\u5DF2\u53D1\u9001\u77ED\u4FE1", "\u8FD4\u56DE"
    };
    static final String returnOptionLabels[] = {
        "\u8D2D\u4E70", "\u8BF4\u660E", "\u8FD4\u56DE"
    };
    static final String elementShopLabels[] = {
        "\u8D2D\u4E70\u5730\u4E4B\u6781", "\u8D2D\u4E70\u6C34\u4E4B\u6781", "\u8D2D\u4E70\u706B\u4E4B\u6781", "\u8D2D\u4E70\u91D1\u4E4B\u6781", "\u8D2D\u4E70\u5149\u4E4B\u6781", "\u8D2D\u4E70\u6697\u4E4B\u6781", "\u8BF4\u660E", "\u8FD4\u56DE"
    };
    static final String enterOptionLabels[] = {
        "\u8FDB\u5165", "\u8BF4\u660E", "\u79BB\u5F00"
    };
    static final String smsBonusTexts[] = {
        "\u53D1\u9001\u4E00\u6761\u77ED\u4FE1\u5C06\u6218\u6597\u83B7\u5F97\u7684\u7ECF\u9A8C\u503C\u8C03\u6574\u4E3A\u521D\u59CB\u8BBE\u5B9A\u503C\u76842\u500D\uFF01", "\u53D1\u9001\u4E00\u6761\u77ED\u4FE1\u5C06\u6218\u6597\u83B7\u5F97\u7684\u7ECF\u9A8C\u503C\u8C03\u6574\u4E3A\u521D\u59CB\u8BBE\u5B9A\u503C\u76844\u500D\uFF01"
    };
    static final String smsResultTexts[] = {
        "\u7ECF\u9A8C\u5DF2\u8C03\u6574\u4E3A\u521D\u59CB\u8BBE\u5B9A\u503C\u76842\u500D\uFF0C\u8BF7\u7EE7\u7EED\u6E38\u620F", "\u7ECF\u9A8C\u5DF2\u8C03\u6574\u4E3A\u521D\u59CB\u8BBE\u5B9A\u503C\u76844\u500D\uFF0C\u8BF7\u7EE7\u7EED\u6E38\u620F"
    };
    static boolean isBossFight = false;
    int menuKind;
    int damageDealt;
    byte actionType;
    byte expBoost;
    int score;
    String currentMessage;
    /**
     * Blank final: must be assigned once in every constructor.
     */
    final String billingInfo;
    String[] choiceLabels;
    String inputText;
    String sendNumber;
    String smsCommand;
    static String bgmFile;
    Image backgroundImage3;
    Image background;
    static Image arrowDownImage;
    static Image backImage;
    Image bgImageA;
    Image bgImageB;
    Image bgImageC;
    Image bgImageD;
    Image effectImage;
    static Image bgTile;
    static Image bgmIconImage;
    /**
     * Blank final: must be assigned once in every constructor.
     */
    final int maxLevel;
    int currentExp;
    int cursorY;
    int hpRecover;
    int levelBonus;
    static short npcIds[];
    static int enemyStats[][];
    static short itemData[][];
    int cameraX;
    /**
     * Byte fields cap these counts at 127.
     */
    static byte enemyFieldCount = 9;
    static byte itemFieldCount = 15;
    static byte menuPageSize = 9;
    static int animPhase;
    Image buttonBackImage;
    Image arrowLeftImage;
    Camera camera;
    static int spriteCount = 0;
    static Sprite player;
    /**
     * Static, so the list outlives any one screen. Each Vector call is synchronized, but a loop
     * over the elements is not atomic as a whole if another thread changes the list meanwhile.
     */
    static Vector sprites = new Vector();
    static Vector effectPool = new Vector();
    static int cameraX2;
    static int cameraY;
    String hintText;
    static boolean hideHud;
    String baseName;
    String errorText;
    boolean collided;
    boolean flashActive;
    boolean isFlashOn;
    int flashTick;
    int lastCell;
    int initialX;
    int initialY;
    int rewardExp;
    int rewardItem;
    byte rewardType;
    int savedX;
    int savedY;
    /**
     * One generator shared by every caller in the class.
     */
    static Random random = new Random();
    /**
     * Row i holds the single name found at resourceNames[i]. Reordering or extending one array
     * requires the same change in the other.
     */
    static final String animFrameNames[][] = {
        {
            "r011"
        }, {
            "r0031"
        }, {
            "r0021"
        }
    };
    static final String resourceNames[] = {
        "r011", "r0031", "r0021"
    };
    /**
     * Entry i matches the single name in resourceGroups[i]. Keep the two in step.
     */
    static final String resourcePaths[] = {
        "r1_h", "r1_h"
    };
    static final String resourceGroups[][] = {
        {
            "r1_h"
        }, {
            "r1_h"
        }
    };
    static String itemNames[];
    static String itemNames2[];
    static int highlightColor = 16748838;
    /**
     * Packed 0xRRGGBB: 65280 is 0x00FF00 and 255 is 0x0000FF.
     */
    static int colorGreen = 65280;
    static int colorBlue = 255;
    static int textColor = 0xffffff;
    static int textColor2 = 0;
    static int colorYellow = 0xffff00;
    static int colorRed = 0xff0000;
    /**
     * Four rows, the same count as memberNames has entries. Keep the counts equal if a member is
     * added or removed.
     */
    static int playerStats[][] = new int[4][11];
    /**
     * Four rows like playerStats. Long entries hold values beyond the int range.
     */
    static long expGauge[][] = new long[4][2];
    boolean flags[][];
    int gold;
    byte cursorSlot;
    byte selectedItem;
    int slotPositions[][];
    int encounterTable[][];
    /**
     * Four rows like playerStats. A byte only holds -128 to 127, so larger ids do not fit.
     */
    static byte equipIds[][] = new byte[4][6];
    byte bagContents[];
    byte bagPage;
    static byte inventoryCounts[];
    static int itemCounts[];
    static int itemCounts2[];
    static byte equipFlags[];
    static int itemPrices[];
    static int availableKeys[];
    boolean isAttackPending;
    boolean isAutoMode;
    int attackCount;
    int defendCount;
    Image iconFrames[];
    Image cursorArrowImage;
    boolean inPlay;
    int leftDelta;
    int rightDelta;
    int selectedItemIdx;
    static int lastSelectIdx = 0;
    Menu dialog;
    Menu battleScreen;
    Menu dialogMenu;
    Menu factionAlignMenu;
    Menu activeMenu;
    Menu equipScreen;
    Menu gameMenu;
    Menu helpMenu;
    Menu battleMenu;
    Menu confirmMenu;
    Dialog2 dialog2;
    AudioManager mapView;
    Shop imageCache;
    /**
     * Static table: cached images stay referenced, and cannot be collected, until their entries
     * are removed.
     */
    public static Hashtable imageCache2 = new Hashtable();
    String pendingMessage;
    boolean canMove;
    boolean canAttack;
    boolean encounterSwitch;
    boolean autoMode;
    int flashTimer;
    int menuTarget;
    int dialogLines;
    int dialogLineIdx;
    static boolean isBattleOver = false;
    int commandIdx;
    static int paletteColors[] = {
        11456494, 12879693, 16763955, 16685312, 15792546, 0xffffff
    };
    /**
     * Loaded during class initialization, so the image is requested before any GameScreen exists.
     * Static fields declared after this line are still at their defaults during the call.
     */
    public static Image borderImage = loadImage("border", 5, null);
    boolean helpShown;
    static Vector characters = new Vector();
    static Image focusBorder;
    static Image frameImage;
    static Image digit0;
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
    static Image menuItem0;
    static Image menuItem1;
    static Image chestImage;
    static Image cImage;
    static Image bellImage;
    static Vector effectQueue = new Vector();
    static Image numberImages[];
    /**
     * Final fixes the reference only; the single element can still be overwritten.
     */
    final static int seedValues[] = {
        136215
    };
    /**
     * Four names. The four-row arrays playerStats, expGauge and equipIds share this count.
     */
    static String memberNames[] = {
        "\u4F0A\u6069", "\u827E\u54AA", "\u963F\u96C5", "\u675C\u514B"
    };
    static int originX = 33;
    static int originY = 35;
    static int panelWidth = 293;
    static int panelHeight = 270;
    static Menu currentScreen;
    static Menu characterList;
    static TextBox textBox;
    static int listOffset = 0;
    static boolean detailOpen = false;
    static boolean inSubMenu = false;
    static boolean contextMenuOpen = false;
    static boolean isReady = true;
    static int equipSlot = 0;
    static int equipAction = 0;
    int skillIndex;
    int skillPage;
    Image iconSheet;
    static boolean isGamePaused = false;
    static boolean isQuitRequested = false;
    static boolean inBattle = false;
    String menuItems[];
    public static String activeTaskNames[];
    public static String activeTaskIds[];
    public static String activeTaskLabels[];
    public static String doneTaskNames[];
    public static String doneTaskIds[];
    public static String doneTaskLabels[];
    public static int activeTaskStates[];
    public static int counterB[];
    public static boolean autoMode2 = false;
    public static boolean isFirstRun = true;

}
