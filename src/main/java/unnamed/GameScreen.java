/*
 * Runs the whole game on one full-screen canvas. The constructor reads the .tbd tables into static
 * arrays and starts a thread whose run loop calls handleKeys, update and a blocking repaint each
 * frame, and paintScene does all the drawing. The static gameState selects what those three do,
 * while returnState and resumeState record where menus and the suspended screen go back to. Saves
 * are one record per slot: saveGame writes it, loadGame reads it back in the same field order, and
 * loadSlotInfo reads only the header. Dialog2, AudioManager and Shop are built with this canvas,
 * and the menus they own are refocused or dropped here as states change.
 */
package unnamed;

import com.fenroto.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Full-screen Nokia canvas that also runs as a Runnable. Nearly all state is static, so a second
 * instance would share it with the first.
 * A full-screen canvas that also runs its own fixed-rate update and repaint loop on a separate
 * thread.
 */
public class GameScreen extends FullCanvas implements Runnable {
    /**
     * Size of the reveal rectangle shared by drawTransition and paintTransition. While
     * transitionTimer is above 19, the route phase of update pins it to 360 wide and 0 tall, so
     * the strip reveal starts from full-width bands of no height. paintTransition grows both sides
     * by 3 per frame and zeroes them when it finishes.
     */
    public static int transitionWidth;
    public static int transitionHeight;
    /**
     * Set when update captures the scene into backgroundImage at transitionTimer 20, and cleared
     * by drawTransition once the last band is shown. paintScene draws the strips only while it is
     * set, so route frames in the strip phase without a snapshot paint nothing.
     */
    public static boolean imageReady;
    public static boolean loadFinished;
    /**
     * A 360×360 snapshot of the map and sprites, used as the source for both reveal effects. It is
     * captured only while null, and drawTransition and paintTransition each drop it when they
     * finish, so the next transition captures a fresh one.
     */
    public Image backgroundImage = null;
    public boolean menuOpen = false;
    /**
     * Countdown of the state-18 route sequence. initMapRoute starts it at 80, and it is reset to
     * 80 when it reaches 0. update moves the marker while it is above 49, adds the remainders at
     * 49 and snapshots the scene at 20. Below 19, paintScene switches from the moving animation to
     * the strip reveal. The letterbox effect also decrements and resets it.
     */
    public int transitionTimer = 80;
    boolean dirty2 = false;
    int animTick = 0;
    boolean isDirty = false;
    /**
     * State to go back to when a menu, message or picture closes. showSaveMenu, showLoadMenu and
     * showSoundMenu store the caller's state here, and returnToPrevious and the cancel branches
     * read it. In state 33, a value of 0 or -1 sends the player to the title instead. A finished
     * dialog writes 10.
     */
    static byte returnState;
    /**
     * Selects what handleKeys, update and paintScene do each frame. Values used here: 0 logo, 1
     * title, 2 loading bar, 3 and 4 help text, 5 load slots, 6 save slots, 7 game menu, 10 dialog,
     * 11 and 12 timed messages, 15 battle, 18 map play, 23 camera pan, 24 picture, 25 intro text,
     * 33 sound, 34 to 39 exit and prompt screens, 101 and 109 to 116 menus, 124 sending, 125 pause
     * menu, 126 suspended. It starts at -1, where none of the switches act.
     */
    public static byte gameState = -1;
    int animTimer = 0;
    /**
     * While set, handleKeys ignores all input, and the map states and battle layer paint the cell
     * reveal of paintTransition instead. paintTransition clears the flag once its cells have grown
     * past their size, so setting it starts one reveal that ends on its own.
     */
    static boolean paused;

    static  {
        paused = false;
    }
    Image logoImage;
    Image gameLogoImage;
    static boolean isFirstRun2 = false;
    static boolean busy = false;
    Image soundPromptImage;
    /**
     * Horizontal centres of the three intro columns. paintIntro adds renderX 92, so column 0 lands
     * at x 127 on screen.
     */
    int[] columnX = new int[]{35, 88, 140};
    Image cutsceneBackground = null;
    Image frameImages[];
    Image logo51Image = null;
    Image logo52Image = null;
    /**
     * Stays true until update's state-37 loop has played past the last row of cutsceneFrames. On
     * the first paint after it turns false, paintIntro calls showTitleMenu. Nothing in this class
     * sets it back to true.
     */
    public static boolean cutscenePlaying = true;
    /**
     * Read only while cutsceneFrames is being built. Rows already built keep the old value, because
     * int entries are copied.
     */
    public static int frameDelay = 40;
    /**
     * Row of cutsceneFrames being shown. update increments it after each row's delay. When
     * playback ends it equals the row count, 34, which is why paintIntro skips drawing for values
     * above 33.
     */
    public static int cutsceneFrame = 0;
    long lastTime = 0L;
    /**
     * Vertical offsets added to the column centre when drawing images 0 to 4 in the intro. Rows
     * refer to entries by index, so changing a value here moves every row that uses it. Entry 6
     * (value 2) is the resting height used by the first and last rows.
     */
    int cutsceneYOffsets[] = {
        16, 14, 5, 1, -3, -2, 2
    };
    int stepDelays[] = {
        16, 12, 2, -8, -12
    };
    /**
     * When paired with image 5 these are markers, not offsets. paintIntro compares the row's
     * second value with them: 18 draws logo51Image, 15 draws frameImages[5], -2 draws logo52Image
     * and 0 draws nothing. The comparisons run in that order, so if two entries held the same
     * value the earlier branch would always win.
     */
    int logo5Variants[] = {
        18, 15, -2, 0
    };
    int panelY = 72;
    /**
     * Instance fields are initialized in source order. cutsceneYOffsets and logo5Variants must stay
     * declared above this table, or their arrays are still null here and construction throws
     * NullPointerException.
     */
    int cutsceneFrames[][] = {
        {
            2, cutsceneYOffsets[6], 0, cutsceneYOffsets[6], 1, cutsceneYOffsets[6], 500
        }, {
            2, cutsceneYOffsets[2], 0, cutsceneYOffsets[2], 1, cutsceneYOffsets[2], frameDelay
        }, {
            2, cutsceneYOffsets[1], 0, cutsceneYOffsets[1], 1, cutsceneYOffsets[1], frameDelay
        }, {
            2, cutsceneYOffsets[0], 0, cutsceneYOffsets[0], 1, cutsceneYOffsets[0], frameDelay, 2
        }, {
            -1, logo5Variants[0], -1, logo5Variants[0], -1, logo5Variants[0], frameDelay
        }, {
            -1, logo5Variants[0], 5, logo5Variants[0], -1, logo5Variants[0], frameDelay
        }, {
            -1, logo5Variants[0], 5, logo5Variants[1], -1, logo5Variants[0], frameDelay
        }, {
            -1, logo5Variants[0], 5, logo5Variants[2], -1, logo5Variants[0], frameDelay
        }, {
            -1, logo5Variants[0], 5, logo5Variants[3], -1, logo5Variants[0], frameDelay
        }, {
            -1, logo5Variants[0], 5, logo5Variants[0], -1, logo5Variants[0], frameDelay
        }, {
            -1, logo5Variants[0], 5, logo5Variants[1], 5, logo5Variants[0], frameDelay, 1
        }, {
            -1, logo5Variants[0], 5, logo5Variants[2], 5, logo5Variants[1], frameDelay
        }, {
            5, logo5Variants[0], 5, logo5Variants[3], 5, logo5Variants[2], frameDelay
        }, {
            5, logo5Variants[1], 5, logo5Variants[0], 5, logo5Variants[3], frameDelay
        }, {
            5, logo5Variants[2], 5, logo5Variants[1], 5, logo5Variants[0], frameDelay
        }, {
            5, logo5Variants[3], 5, logo5Variants[2], 5, logo5Variants[1], frameDelay
        }, {
            5, logo5Variants[0], 5, logo5Variants[3], 5, logo5Variants[2], frameDelay
        }, {
            5, logo5Variants[1], 5, logo5Variants[0], 5, logo5Variants[3], frameDelay
        }, {
            5, logo5Variants[2], 2, cutsceneYOffsets[0], 5, logo5Variants[0], frameDelay
        }, {
            5, logo5Variants[3], 2, cutsceneYOffsets[1], 5, logo5Variants[1], frameDelay
        }, {
            5, logo5Variants[0], 2, cutsceneYOffsets[2], 5, logo5Variants[2], frameDelay
        }, {
            5, logo5Variants[1], 2, cutsceneYOffsets[3], 5, logo5Variants[3], frameDelay
        }, {
            5, logo5Variants[2], 2, cutsceneYOffsets[4], 5, logo5Variants[0], frameDelay
        }, {
            5, logo5Variants[3], 2, cutsceneYOffsets[5], 5, logo5Variants[1], frameDelay
        }, {
            3, cutsceneYOffsets[0], 2, cutsceneYOffsets[6], 5, logo5Variants[2], frameDelay
        }, {
            3, cutsceneYOffsets[1], 2, cutsceneYOffsets[6], 5, logo5Variants[3], frameDelay
        }, {
            3, cutsceneYOffsets[2], 2, cutsceneYOffsets[6], 5, logo5Variants[0], frameDelay
        }, {
            3, cutsceneYOffsets[3], 2, cutsceneYOffsets[6], 5, logo5Variants[1], frameDelay
        }, {
            3, cutsceneYOffsets[4], 2, cutsceneYOffsets[6], 5, logo5Variants[2], frameDelay
        }, {
            3, cutsceneYOffsets[5], 2, cutsceneYOffsets[6], 5, logo5Variants[3], frameDelay
        }, {
            4, cutsceneYOffsets[0], 2, cutsceneYOffsets[6], 3, cutsceneYOffsets[6], frameDelay
        }, {
            4, cutsceneYOffsets[1], 2, cutsceneYOffsets[6], 3, cutsceneYOffsets[6], frameDelay
        }, {
            4, cutsceneYOffsets[2], 2, cutsceneYOffsets[6], 3, cutsceneYOffsets[6], frameDelay
        }, {
            4, cutsceneYOffsets[6], 2, cutsceneYOffsets[6], 3, cutsceneYOffsets[6], 1000
        }
    };
    /**
     * When set, paintScene skips the map layers. drawSprites then draws only sprites on layer 0 or
     * 64, shifted 30 px left and 60 px up, in place of the normal type filtering.
     */
    static boolean editMode = false;
    /**
     * Thirty-three rows of {direction, distance}, played in order by the state-12 sprite while
     * isPatrolling is set. A distance of -1 is a pause row of about 21 ticks. Other distances go
     * to Sprite.walk, which reports completion through walkDone.
     */
    static int patrolPath[][] = {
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
    /**
     * Ticks spent on the current pause row of patrolPath; reset to 0 when the row advances.
     */
    int patrolWaitTicks = 0;
    /**
     * Current row of patrolPath. drawSprites also sets it back to 0 whenever a guard check ends,
     * so the next patrol starts from the first row.
     */
    int pathIndex = 0;
    /**
     * update clears it after the last row of patrolPath. While guardWatching is still set,
     * drawSprites treats the clearing as the guard route finishing without catching the player.
     */
    static boolean isPatrolling = false;
    public static boolean isGameReady = false;
    int hpTimer = 0;
    /**
     * State that was active when hideNotify switched to state 126; cancel in state 126 returns to
     * it. hideNotify leaves it alone when already in 126, so a second hide keeps the original
     * state.
     */
    static byte resumeState = 0;
    /**
     * Last pointer-down position, cleared to (0, 0) on release. Until then, states 33 and 38 test
     * it against small hit areas every frame. The strict bounds of isInside keep the cleared (0,
     * 0) from hitting any of those areas.
     */
    int touchX;
    int touchY;
    /**
     * Small system font used for nearly all text layout. fontHeight and introLines are initialised
     * from it during class loading, so it must stay declared above them.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font defaultFont;
    public static final Font largeFont;

    static  {
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }
    /**
     * Height of font, captured once at class load. Every line step, soft-key baseline and wrap
     * calculation uses this value.
     */
    static final int fontHeight = font.getHeight();
    /**
     * Description box for the highlighted shop item. paintScene rebuilds it only when the selected
     * description is a different String object from the one it holds. update advances it each
     * frame while it is non-null.
     */
    TextBox listPanel;
    Thread gameThread;
    public static Dialog soundPlayer;
    byte keyBuffer[] = {
        -1, -1, -1, -1, -1
    };
    /**
     * Stage of the two-line typewriter in drawDialog: 0 types line lineIndex, 1 types line
     * lineIndex + 1, and 2 shows both complete. The first confirm in state 10 jumps it straight to
     * 1 or 2, which finishes the typing.
     */
    byte typingStage;
    byte dirY = 1;
    /**
     * Selected tab of the game menu, 0 to 5, wrapping at both ends. Tabs 0 to 2 show the hero
     * header. refreshPanel and updateMenu branch on it, and drawTabs highlights it.
     */
    static byte menuCursor;
    byte animFrame;
    /**
     * Sound off or on as 0 or 1. It indexes onOffLabels and is the only value saveSettings writes.
     * playMusic starts nothing while it is 0.
     */
    static byte soundSetting;
    int hitFlash;
    final int mapWidth;
    static int pageIndex2;
    static int playerY;

    static {
        playerY = 0;
    }
    static int hashSeedA = -1996496005;
    static int hashSeedB = -1728053248;
    static int shadowColor = 0x88000000;
    static int overlayColor = -1996496004;
    /**
     * Target length of one frame in ms; run sleeps away whatever the frame did not use. The timers
     * in update count down by it, but substitute defaultFramePeriod when it is 1, so a period of 1
     * still counts 50 ms per tick.
     */
    static int framePeriod;

    static {
        framePeriod = 0;
    }
    static int defaultFramePeriod = 50;
    /**
     * Vertical shift of the help text, 0 or negative. The paint methods move it 3 px per paint, so
     * the scroll speed follows the frame rate.
     */
    int scrollOffset;
    /**
     * Total horizontal margin subtracted from the 360 px screen when wrapping title help text,
     * which gives 300 px lines.
     */
    int textMargin;
    /**
     * Number of characters already revealed on the line being typed, in drawDialog and in the
     * state-25 intro. It goes back to 0 at each new line.
     */
    int charIndex;
    int previousIndex;
    int selectedIndex;
    /**
     * Bounce offset, 0 to 4, of the next-page arrow that drawDialog places at y 340 plus this
     * value. update advances it in state 10.
     */
    int arrowOffsetY;
    /**
     * Time in ms after which states 11 and 24 close on their own while update adds up elapsed.
     * With 0 they never time out, and their close key works only while it is 0 or less.
     */
    int closeDelay;
    /**
     * Accumulated ms in the timed states 11, 24 and 25; returnToPrevious resets it to 0.
     */
    int elapsed;
    /**
     * First line of the current dialog page in speechLines, advanced by 2 per page. State 25
     * reuses it as the intro line being typed. returnToPrevious resets it.
     */
    int lineIndex;
    byte cycleIndex;
    byte armorType;
    /**
     * Direction chosen by findOpenDirection when the player is blocked, or -1. walk tries it in
     * place of the pressed direction.
     */
    int sideStepDirection;
    boolean isSideStepping;
    /**
     * canMove sets this when the player runs into a type 2 or 3 sprite. Together with blockerName
     * it lets the confirm key in state 18 talk to that sprite. It is cleared on the player's next
     * free step or when a tile blocks.
     */
    boolean blockedByNpc;
    /**
     * Set when a moving sprite of type 2, 3 or 6 runs into the player, or a type-1 sprite that
     * cannot trigger does. It also enables talking, to the sprite named in blockerName.
     */
    boolean blockedByEnemy;
    /**
     * Set when the player and a type-1 sprite touch in dialog mode 5. From then on canMove refuses
     * every player step, and no other type-1 trigger fires. GameScreen itself never clears it.
     */
    boolean eventTriggered;
    /**
     * While set, update skips sprite movement and timers, and the battle layer is painted over the
     * map. The soft keys also move up 35 px and drawBackButton sits higher. Resuming from state
     * 126 then restarts the battle track.
     */
    static boolean battleActive;
    boolean isConfirmShown;
    /**
     * Ends run's loop at the next pass, after which the thread calls GameMidlet.shutdown. Here
     * only the cancel key in state 35 sets it.
     */
    boolean stopRequested;
    /**
     * False while the help text scrolls up on its own. Once true, the up and left keys steer
     * scrolling through scrollDirection.
     */
    boolean autoScrollDone;
    /**
     * 0 still, 1 back toward the top, 2 further down. handleInput sets it and keyReleased clears
     * it in state 3, so scrolling there lasts only while the key is held.
     */
    int scrollDirection;
    /**
     * When true, the help screens skip automatic scrolling. showTitleMenu and startScene both
     * clear it.
     */
    boolean isDirty2;
    boolean isEnemyTurn;
    boolean isFlashing;
    /**
     * Held-direction flags, set by handleKeys in state 18. run clears all four when a key release
     * is processed. moveHeld reads them in update, so the player keeps walking each tick until a
     * release.
     */
    static boolean leftHeld;

    static {
        leftHeld = false;
    }
    static boolean rightHeld;

    static {
        rightHeld = false;
    }
    static boolean upHeld;

    static {
        upHeld = false;
    }
    static boolean downHeld;

    static {
        downHeld = false;
    }
    public static String playerName;
    /**
     * Script text handed to dialog2.resumeScript when the option popup of state 101 closes with a
     * choice.
     */
    String message;
    /**
     * Header string of the last save read, either by loadGame or by loadSlotInfo when it builds a
     * slot label.
     */
    String savedCaption;
    /**
     * Place name slid in at the top right in the map states. It is also written as the save header
     * for every slot except 2. It must be non-null when saving, since writeUTF throws on null.
     */
    String caption;
    /**
     * Name drawn above the dialog box. Its length decides where it goes: more than two characters
     * moves it further left.
     */
    String speakerName;
    /**
     * In battle dialogs, 0 draws speakerPortrait on the left and bgImageD on the right, with the
     * name beside the left image. Any other value draws bgImageC and bgImageB, with the name
     * against the right one.
     */
    int messageTimer;
    /**
     * Name of a sprite walking a one-shot script; when that script ends, update sets the dialog
     * mode to 3. It is compared with equals.
     */
    String walkingSpriteName;
    /**
     * Name of a sprite playing a counted action; when its repeats run out, update sets the dialog
     * mode to 3.
     */
    static String actingSpriteName;
    String optionItems[];
    String helpLines[];
    /**
     * Lines of the timed message. States 11 and 12 paint activeMenu only when this holds at least
     * one line.
     */
    static String messageLines[];
    /**
     * Wrapped lines of the current dialog, shown two per page starting from lineIndex.
     */
    static String speechLines[];
    /**
     * Built at class load by wrapText at 330 px, so font and fontHeight must already be
     * initialised above it. State 25 types it out line by line.
     */
    static String introLines[] = wrapText("asdsadsadasdsadasdsadsadsadsadsadsadasdsadsadasdsadsadsadsadsadasdsadsadsadsadsa", 330);
    private boolean openedFromTitle;
    /**
     * Two help pages. Title entries 4 and 5 show entries 0 and 1 wrapped at 300 px, and the
     * in-game system tab shows entry 0 wrapped at 145 px.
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
     * Slot labels for the save and load menus, refilled by loadSlotInfo each time one of those
     * menus opens. Its length of 2 is the number of slots both menus list.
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
    final String billingInfo;
    String[] choiceLabels;
    String inputText;
    /**
     * Destination and command passed to SmsSender.send. The constructor fills them from
     * application properties only when isBossFight is already set; otherwise they stay empty
     * strings.
     */
    String sendNumber;
    String smsCommand;
    static String bgmFile;
    Image coverImage;
    Image background;
    static Image arrowDownImage;
    static Image backImage;
    Image speakerPortrait;
    Image bgImageB;
    Image bgImageC;
    Image bgImageD;
    Image effectImage;
    static Image bgTile;
    static Image bgmIconImage;
    final int maxLevel;
    int currentExp;
    int cursorY;
    int scrollShiftX;
    int scrollShiftY;
    static short npcIds[];
    static int enemyStats[][];
    static short itemData[][];
    /**
     * Number of item records read from item.tbd. Every per-item array is sized from it, including
     * the itemCounts list that saves write and read.
     */
    int itemTypeCount;
    /**
     * Byte fields cap these counts at 127.
     * enemyFieldCount, itemFieldCount and skillFieldCount set how many numeric fields each record has
     * in the .tbd tables.
     */
    static byte enemyFieldCount = 9;
    static byte itemFieldCount = 15;
    static byte skillFieldCount = 9;
    /**
     * Shared counter whose meaning depends on the state: the logo timer in state 0, the 0 to 10
     * arrow sway on the title, the 0 to 60 step in state 2, the 0 to 3 world cycle, and the arrow
     * bounce in state 33.
     */
    static int animPhase;
    Image titleOptionsImage;
    Image arrowLeftImage;
    Camera camera;
    static int spriteCount = 0;
    /**
     * The controlled sprite. startLevel or loadGame rebuilds it from the first Slot in characters,
     * and loadMap puts it back into sprites after the sprite list is cleared.
     */
    static Sprite player;
    /**
     * All sprites of the current map. Their order in the Vector does not affect drawing, because
     * drawSprites sorts by baseline on each paint. canMove scans every entry for collisions.
     */
    static Vector sprites = new Vector();
    /**
     * Sprites with a timed state. update returns each one to state 1 once more than 60 s have
     * passed since timestamp plus startDelay, and removes it from the pool. Opening and closing
     * the menu rewrite these timestamps.
     */
    static Vector effectPool = new Vector();
    /**
     * Camera offset, stored as a value of 0 or below: screen x = world x + cameraX. centerCamera
     * keeps it between 0 and minus (map size - 360). Saves store it as a short.
     */
    static int cameraX;
    static int cameraY;
    String scriptPath;
    /**
     * While set, the direction, back, select and cancel helpers report no press. Select and cancel
     * are still reported in state 126.
     */
    static boolean keysBlocked;
    /**
     * Name of the sprite the player last bumped into. handleKeys and canMove compare it by
     * identity (==), so it only matches the very String object taken from that sprite.
     */
    String blockerName;
    /**
     * Name of the type-1 sprite whose touch started the current event. update freezes that
     * sprite's script while the dialog is not in mode 5.
     */
    String triggerName;
    boolean collided;
    /**
     * When set, update counts camera.flashTime down to 0 and then clears the flag.
     */
    boolean flashActive;
    /**
     * Full-screen white flash. paintScene fills white on even flashTick values while update counts
     * flashTick down, so a start of 6 gives white frames at 4, 2 and 0.
     */
    boolean isFlashOn;
    int flashTick;
    /**
     * Tile index under the player's centre at the previous walk call. A tile event runs only when
     * this changes.
     */
    int lastCell;
    /**
     * Camera position as read from the save. loadGame keeps it beside savedPlayerX/Y,
     * savedDirection and savedX/Y, which hold the player position, facing and pan at load time.
     */
    int initialX;
    int initialY;
    int savedPlayerX;
    int savedPlayerY;
    byte savedDirection;
    int savedX;
    int savedY;
    /**
     * Shared generator for wandering, encounter jitter and hints. nextInt can be negative, so
     * callers take a remainder and, where an index is needed, its absolute value.
     */
    static Random random = new Random();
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
    static String itemDescs[];
    static int highlightColor = 16748838;
    static int colorGreen = 65280;
    static int colorBlue = 255;
    static int textColor = 0xffffff;
    static int colorBlack = 0;
    static int colorYellow = 0xffff00;
    static int colorRed = 0xff0000;
    /**
     * Stats per hero id. Columns 0 and 1 are current values capped by the maxima in 6 and 7.
     * Column 8 is the level, column 5 starts at 0, and 2, 3, 4, 9 and 10 are the other stats. New
     * games copy them from enemyStats rows 0 to 3. levelUp scales 6, 7, 2, 3, 4, 9 and 10, then
     * refills 0 and 1.
     */
    static int playerStats[][] = new int[4][11];
    /**
     * Per hero, {progress, needed}. The menu bar fills by progress × 1000 / needed, so needed must
     * stay above 0. New games start it at 1, and levelUp sets it from calcUpgradeCost.
     */
    static long expGauge[][] = new long[4][2];
    boolean skillLearned[][];
    /**
     * 500 when constructed, 5000 on a new game, otherwise read from the save.
     */
    int gold;
    /**
     * Position in characters of the hero shown in the game menu, not a hero id. Key 11 cycles it,
     * wrapping at characters.size().
     */
    byte cursorSlot;
    byte selectedItem;
    /**
     * Screen positions of the four equipment slots. paintEquipment and paintBag each rewrite them
     * on every paint with their own layouts.
     */
    int slotPositions[][];
    int encounterTable[][];
    /**
     * Four rows like playerStats. A byte only holds -128 to 127, so larger ids do not fit.
     * Indexed [hero id][equip slot]; -1 means nothing equipped.
     */
    static byte equipIds[][] = new byte[4][6];
    /**
     * Item ids from listItemsByType for the current equipment slot, or null when none match.
     * paintBag overwrites it while drawing, so after a paint of the bag overview it holds the list
     * for type 3.
     */
    byte bagContents[];
    byte bagPage;
    /**
     * Cached result of usableItems; useItem refreshes it when an item runs out.
     */
    static byte usableItemIds[];
    /**
     * Owned count per item id, with equipped items still counted here. A new game replaces it with
     * a fresh array, and a load fills it from the save.
     */
    static int itemCounts[];
    /**
     * Owned count minus the copies equipped in slots 0 to 4 of any hero, rebuilt by
     * refreshAvailableCounts. For example, 2 owned with one equipped gives 1.
     */
    static int availableCounts[];
    /**
     * Maps a shop list index to an item id. startLevel writes into its first entries, one byte
     * each, the ids from 33 to 47 whose field 4 is 0.
     */
    static byte shopItemIds[];
    /**
     * Unit price per shop list index; buying subtracts it and selling adds it once per unit.
     */
    static int itemPrices[];
    /**
     * Int copy of the ids startLevel collected; left unchanged when none qualify.
     */
    static int availableKeys[];
    boolean isAttackPending;
    boolean isAutoMode;
    int attackCount;
    int defendCount;
    Image iconFrames[];
    Image moreGamesImage;
    boolean inPlay;
    int leftDelta;
    int rightDelta;
    int selectedItemIdx;
    static int lastSelectIdx = 0;
    Menu dialog;
    Menu battleScreen;
    Menu soundMenu;
    Menu factionAlignMenu;
    Menu activeMenu;
    Menu saveMenu;
    Menu loadMenu;
    Menu helpMenu;
    Menu battleMenu;
    Menu confirmMenu;
    Dialog2 dialog2;
    AudioManager battle;
    Shop shop;
    /**
     * Cache of decoded images and Animation2 objects, keyed by resource path plus mask path.
     * loadImage adds only level-3 images on first load. clearCaches and the end of a route empty
     * it.
     */
    public static Hashtable imageCache = new Hashtable();
    String pendingMessage;
    boolean canMove;
    boolean canAttack;
    boolean encounterSwitch;
    boolean autoMode;
    int encounterSteps;
    int encounterJitter;
    int encounterThreshold;
    int encounterRange;
    /**
     * Set by keyReleased on the event thread and consumed by run on the loop thread, which then
     * clears the held flags. releasedKey carries the key code across.
     */
    static boolean keyReleasePending = false;
    int releasedKey;
    static int paletteColors[] = {
        11456494, 12879693, 16763955, 16685312, 15792546, 0xffffff
    };
    /**
     * Loaded during class initialisation through loadImage, which uses imageCache. imageCache is
     * declared above, so it already exists when this runs. drawBorderBox draws from this image.
     */
    public static Image borderImage = loadImage("border", 5, null);
    boolean helpShown;
    /**
     * Party as Slot entries holding hero ids; index 0 is the hero the player sprite is built from.
     * Saves write the heroIds in this order.
     */
    static Vector characters = new Vector();
    static Image focusBorder;
    static Image frameImage;
    static Image digit0;
    static Image digit1;
    static Image classImage;
    static Image statLabelsImage;
    static Image gaugeLabelsImage;
    static Image expBarImage;
    static Image cornImage;
    static Image cornImage1;
    static Image portraitImage;
    static Image dotImage;
    static Image separatorImage;
    static Image menuItem0;
    static Image menuItem1;
    static Image menuBgImage;
    static Image soundArrowImage;
    static Image changeRoleImage;
    /**
     * Second Slot list, saved and loaded beside characters. A new game puts its first Slot in both
     * lists.
     */
    static Vector joinedHeroes = new Vector();
    static Image roleHeadImages[];
    final static int seedValues[] = {
        136215
    };
    /**
     * Display names indexed by hero id.
     */
    static String memberNames[] = {
        "\u4F0A\u6069", "\u827E\u54AA", "\u963F\u96C5", "\u675C\u514B"
    };
    /**
     * Top-left corner of the game menu window; originY, panelWidth and panelHeight give the rest.
     * Most menu drawing is placed relative to these.
     */
    static int originX = 33;
    static int originY = 35;
    static int panelWidth = 293;
    static int panelHeight = 270;
    static Menu tabList;
    static Menu characterList;
    static TextBox textBox;
    /**
     * Highlighted row of the system tab, 0 to 5, matching menuItems. It resets to 0 when that tab
     * opens or a cancel backs out.
     */
    static int systemOption = 0;
    /**
     * Menu nesting: detailOpen means a tab has been entered, inSubMenu a list inside it, and
     * contextMenuOpen the action popup. Cancel in updateMenu closes the innermost open level.
     */
    static boolean detailOpen = false;
    static boolean inSubMenu = false;
    static boolean contextMenuOpen = false;
    /**
     * Chooses the main task list when true and the side list when false, in the task tab.
     */
    static boolean mainTabSelected = true;
    /**
     * Equipment slot under the cursor, 0 to 3. equipAction is the popup row: 0 unequip, 1 equip, 2
     * cancel.
     */
    static int equipSlot = 0;
    static int equipAction = 0;
    /**
     * Selected skill, from 0 to the hero's battle.lastSkill. skillPage is the page of four skills
     * being shown.
     */
    int skillIndex;
    int skillPage;
    Image iconSheet;
    static boolean isGamePaused = false;
    static boolean portraitOnLeft = false;
    /**
     * Selects the two-portrait battle layout in drawDialog.
     */
    static boolean inBattle = false;
    String menuItems[];
    /**
     * Task names and texts read from mission.tbd and mission2.tbd. mainTaskLabels and
     * sideTaskLabels hold the texts of the visible tasks, rebuilt by refreshPanel.
     */
    public static String mainTaskNames[];
    public static String mainTaskDescs[];
    public static String mainTaskLabels[];
    public static String sideTaskNames[];
    public static String sideTaskDescs[];
    public static String sideTaskLabels[];
    /**
     * Parallel to mainTaskNames and mainTaskDescs; 0 hides a task.
     */
    public static int mainTaskStates[];
    /**
     * Plays the same role for the side lists as mainTaskStates does for the main lists.
     */
    public static int sideTaskStates[];
    /**
     * When set, walk moves the player with no collision test. setInFlight keeps autoMode equal to
     * it, and loadMap applies it again after loading a map.
     */
    public static boolean inFlight = false;
    public static boolean isFirstRun = true;

    public boolean routeActive = false;
    /**
     * Loading tips. showRandomHint picks one for hintBox, which drawProgress shows.
     */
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
    public static TextBox pictureTextBox;
    /**
     * Images for the state-24 picture screen. returnToPrevious drops all three on its general
     * path.
     */
    public static Image[] pictureImages = new Image[3];
    /**
     * picturePan and pictureScroll are also used as the frame counters for the state 24 animation.
     */
    public static int picturePan = 30;
    public static int pictureScroll = 30;
    /**
     * isHidingUi hides the map and sprites in the map states. isHidingMap hides only the map
     * layers, including in the route snapshot.
     */
    public static boolean isHidingUi = false;
    public static boolean isHidingMap = false;
    /**
     * Flags saved with the game. canFly lets the back key toggle flight in state 18.
     */
    public static boolean exitAllowed = false;
    public static boolean canFly = false;
    /**
     * Slide position of the caption; -60 starts it off to the right. paintScene adds 2 per frame
     * up to 500. After 50 frames in which ConnectionChecker is not ready, handleKeys sets it to
     * minus the caption width.
     */
    public static int captionOffset = -60;
    /**
     * Frames in state 18 during which ConnectionChecker was not ready; any ready frame resets it.
     * Above 50 it holds the caption at offset 80.
     */
    public static int idleFrames = 0;
    /**
     * Turns on the guard check in drawSprites for type-12 sprites. Whichever outcome comes first
     * clears it, shows a message and restarts the patrol from row 0.
     */
    public static boolean guardWatching = false;
    /**
     * guardCaughtText is shown when the player is caught or gets too far away, and guardDoneText
     * when the patrol ends first. Each outcome then empties guardDoneText.
     */
    public static String guardCaughtText = " ";
    public static String guardDoneText = " ";
    public static int buttonWidth = 30;
    public static int buttonHeight = 30;
    /**
     * Distances in px from the guard's centre: inside guardSightRadius the player is caught, and
     * beyond guardLoseRadius the chase is lost. drawSprites compares squared distances, so 40
     * becomes 1600.
     */
    public static int guardSightRadius = 40;
    public static int guardLoseRadius = 200;
    /**
     * True while the overwrite popup has input in state 6; overwriteMenu is that popup.
     */
    public boolean confirmingOverwrite;
    public Menu overwriteMenu;
    int blinkTick;
    /**
     * True while the load popup has input in state 5; pendingSlot holds the slot it will load.
     */
    public boolean confirmingLoad;
    public Menu loadConfirmMenu;
    public int pendingSlot;
    /**
     * Layout of state 24: 0 is the three-image pan, 5 the scrolling text box, and any other value
     * a single still image.
     */
    public static int pictureKind = 0;
    /**
     * Shop quantity panel. While it is open, up and down change itemCount, and the next selection
     * buys or sells that many.
     */
    public static boolean isDetailOpen = false;
    public static int itemCount = 0;
    public Animation hudView;
    int x;
    int y;
    int width;
    static boolean flagB;
    static String playerName2;
    /**
     * Map effect: 0 none, 1 letterbox bars, 2 a darkened route snapshot, 3 a two-copy scrolling
     * image.
     */
    public static int sceneEffect = 0;
    /**
     * Soft-key texts set during the last paint. pointerReleased sizes its touch areas from them,
     * so touches follow what was drawn.
     */
    String leftLabel;
    String rightLabel;
    static Image scrollImage;
    /**
     * X positions of the two copies of scrollImage. update moves both 1 px left per tick, and
     * whichever falls off the left edge jumps behind the other.
     */
    int scrollX1;
    int scrollX2;
    /**
     * Route on the travel map, 1 to 4. initMapRoute reads it, and drawAnimation passes it to the
     * Animation it creates.
     */
    public int routeIndex;
    public Animation animation;
    public Image mapImage;
    /**
     * End points of the routes on the map image: routes 1 and 2 link rows 0 and 1, routes 3 and 4
     * link rows 0 and 2.
     */
    int[][] routePoints;
    /**
     * Marker movement per tick on the route. remainderX and remainderY add what the integer
     * division left off.
     */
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
    /**
     * Height of each black bar for sceneEffect 1, capped at 30. The dialog box is raised by the
     * same amount.
     */
    int letterboxHeight;
   /**
    * While set, update returns at once, so no script, sprite or timer advances. Input and painting
    * still run.
    */
   public static boolean modifying;
   /**
    * Content of the state-110 text list. linesPerPage, page and lastPage decide which lines
    * drawTextList shows.
    */
   String[] textLines;
   /**
    * Distance the camera still has to pan in state 23. Positive values decrease cameraX or cameraY
    * by up to scrollSpeed per tick, and negative values increase them. When both reach 0 the game
    * returns to state 18.
    */
   int scrollRemainingX;
   int scrollRemainingY;
   int scrollSpeed;
   int linesPerPage;
   int page;
   int lastPage;
   int remainderX;
   int remainderY;
    public static boolean started;
    static boolean exitRequested = false;
    static boolean fontLoaded = false;
    static boolean closing = false;
    /**
     * Set by a successful action-4 purchase in state 110.
     */
    boolean instantSave;
    /**
     * Position moved by left and right in state 110, kept between 0 and hudRight.
     */
    int hudTop;
    int hudRight;
	int renderTick = 0;
	Menu pauseMenu;
	int frame;
	int mode;
	/**
	 * Route start point chosen by initMapRoute.
	 */
	int startX;
	int startY;


    /**
     * Builds the helper objects, starts the loop thread, then reads the data tables and title
     * images. The thread starts before the tables are read, while gameState is still -1, so those
     * first frames run with none of the state switches acting. initImages then sets state 0 to
     * begin the logo.
     */
    public GameScreen() {
        this.mapWidth = 2;
        this.scrollOffset = 0;
        this.textMargin = 60;
        this.lineIndex = 0;
        this.scrollDirection = 0;
        this.savedCaption = "";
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
        this.encounterSteps = 0;
        this.encounterJitter = 0;
        this.encounterThreshold = 50;
        this.encounterRange = 30;
        this.releasedKey = 0;
        this.skillIndex = 0;
        this.skillPage = 0;
        this.menuItems = new String[]{"返回游戏", "读取进度", "储存进度", "声音设置", "游戏帮助", "回主菜单"};
        this.confirmingOverwrite = false;
        this.blinkTick = 0;
        this.confirmingLoad = false;
        this.scrollX1 = 0;
        this.scrollX2 = 0;
        this.routeIndex = 0;
        this.animation = null;
        this.routePoints = new int[][]{{270, 240}, {60, 150}, {60, 60}};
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
        this.letterboxHeight = 0;
        // Dialog2, AudioManager and Shop receive this canvas. They exist before loadSkills runs,
        // which fills battle.skillIds.
        this.dialog2 = new Dialog2(this);
        this.battle = new AudioManager(this);
        this.shop = new Shop(this);
        pageIndex2 = 116;
        playerY = 116;
        // half is (293 >> 1) - 3 = 143, the starting value of maxLevel, cursorY and currentExp.
        int half = (panelWidth >> 1) - 3;
        this.maxLevel = half;
        this.cursorY = half;
        this.currentExp = half;
        // SMS billing settings come from the application properties
        if (isBossFight) {
            try {
                if (isDirty) {
                    this.sendNumber = "13900000000";
                } else {
                    this.sendNumber = GameMidlet.getProperty("SendNo");
                }

                this.smsCommand = GameMidlet.getProperty("smsCMD");
                this.pendingMessage = GameMidlet.getProperty("URL");
            } catch (Exception e) {
                ImageUtil.printError(e);
            }
        }

        // framePeriod is the target frame period in milliseconds that run() sleeps towards; at 50
        // ms that caps the loop at about 20 frames per second.
        framePeriod = defaultFramePeriod;
        this.gameThread = new Thread(this);
        this.gameThread.start();
        this.loadItems();
        this.loadNpcs();
        this.loadEnemies();
        this.loadSkills();
        this.loadMissions();
        this.initImages();
    }

    /**
     * Whole seconds since start, truncated: 1999 ms gives 1.
     */
    long secondsSince(long start) {
        return (System.currentTimeMillis() - start) / 1000L;
    }

    /**
     * Writes the settings into record 1 of the GameSet store, adding the record the first time.
     * Any failure is only reported, and the setting is then simply not kept.
     */
    void saveSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("GameSet", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Only soundSetting is stored, as one byte; any other setting is not kept across runs.
            out.writeByte(soundSetting);
            byte[] data = bytes.toByteArray();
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

    /**
     * The platform calls this when the canvas is hidden. It moves into the suspended state 126,
     * whose cancel key restores resumeState and restarts the music.
     */
    protected void hideNotify() {
        // Remember the interrupted state before switching to state 126
        if (gameState != 126) {
            resumeState = gameState;
            gameState = 126;
        }
        // Sound is stopped and the player reference dropped only when soundSetting is non-zero; with
        // soundSetting 0 the player is left as it is.
        if (soundSetting != 0) {
            soundPlayer.stop();
            soundPlayer = null;

        }
    }

    protected void showNotify() {
    }

    /**
     * Reads item.tbd into itemData, itemNames and itemDescs, and sizes the count, price and shop
     * arrays from the record count. A read error is printed, and records not yet read stay as
     * zeros and nulls. If the count itself cannot be read, the arrays are not created.
     */
    void loadItems() {
        java.io.DataInputStream stream = null;

        try {
            try {
                stream = new java.io.DataInputStream(this.getClass().getResourceAsStream("/item.tbd"));
                this.itemTypeCount = stream.readInt();
                // The item count is kept in itemTypeCount. Each record is a short (field 0), a UTF name,
                // shorts for fields 1 to itemFieldCount - 1, then a second UTF string. Changing
                // itemFieldCount changes how item.tbd is parsed.
                itemData = new short[this.itemTypeCount][itemFieldCount];
                itemNames = new String[this.itemTypeCount];
                itemDescs = new String[this.itemTypeCount];
                itemCounts = new int[this.itemTypeCount];
                availableCounts = new int[this.itemTypeCount];
                shopItemIds = new byte[this.itemTypeCount];
                itemPrices = new int[this.itemTypeCount];

                for (int i = 0; i < this.itemTypeCount; ++i) {
                    itemData[i][0] = stream.readShort();
                    itemNames[i] = stream.readUTF();

                    for (int j = 1; j < itemFieldCount; ++j) {
                        itemData[i][j] = stream.readShort();
                    }

                    itemDescs[i] = stream.readUTF();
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

    /**
     * Reads npc.tbd: an int count, then for each NPC a short id, three UTF strings and two bytes.
     * The results go into npcIds and Sprite's static name, title, animation, type and level
     * arrays.
     */
    void loadNpcs() {
        java.io.DataInputStream stream = null;

        try {
            try {
                stream = new java.io.DataInputStream(this.getClass().getResourceAsStream("/npc.tbd"));
                int total = stream.readInt();
                npcIds = new short[total];
                Sprite.npcNames = new String[total];
                Sprite.npcTitles = new String[total];
                Sprite.npcAnimations = new String[total];
                Sprite.npcTypes = new byte[total];
                Sprite.npcLevels = new byte[total];

                for (int i = 0; i < total; ++i) {
                    npcIds[i] = stream.readShort();
                    Sprite.npcNames[i] = stream.readUTF();
                    Sprite.npcTitles[i] = stream.readUTF();
                    Sprite.npcAnimations[i] = stream.readUTF();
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

    /**
     * Reads enemy.tbd. Each record is an int, a UTF name, enemyFieldCount - 1 more ints, two UTF
     * strings and a level int. Rows 0 to 3 of enemyStats also supply the starting stats of the
     * four heroes in startLevel, so editing the first four records changes new-game hero stats.
     */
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

    /**
     * Reads skill.tbd and sizes the per-hero skill tables from its count, so battle must already
     * exist. Saves store skillCount entries per hero, so the count must not change between saving
     * and loading.
     */
    void loadSkills() {
        java.io.DataInputStream stream = null;

        try {
            try {
                stream = new java.io.DataInputStream(this.getClass().getResourceAsStream("/skill.tbd"));
                AudioManager.skillCount = stream.readInt();
                // Skill records reuse skillFieldCount (9) as their field count, so changing the menu
                // page size also changes how skill.tbd is parsed.
                AudioManager.skillData = new short[AudioManager.skillCount][skillFieldCount];
                this.battle.skillIds = new byte[4][AudioManager.skillCount];
                this.skillLearned = new boolean[4][AudioManager.skillCount];
                SkillInfo.skillNames = new String[AudioManager.skillCount];
                SkillInfo.skillDescs = new String[AudioManager.skillCount];
                SkillInfo.skillTexts = new String[AudioManager.skillCount];
                SkillInfo.skillHints = new String[AudioManager.skillCount];

                // Each skill record is a short (field 0), a UTF name, shorts for fields 1 to
                // skillFieldCount - 1, then three UTF strings.
                for (int i = 0; i < AudioManager.skillCount; ++i) {
                    AudioManager.skillData[i][0] = stream.readShort();
                    SkillInfo.skillNames[i] = stream.readUTF();

                    for (int j = 1; j < skillFieldCount; ++j) {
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

    /**
     * Reads two files in turn: mission.tbd for the main list and mission2.tbd for the side list,
     * each an int count followed by name and description UTF pairs. The first stream is closed
     * before the second opens, and finally closes whichever is current.
     */
    void loadMissions() {
        DataInputStream stream = null;

        try {
            try {
                stream = new DataInputStream(this.getClass().getResourceAsStream("/mission.tbd"));
                int activeTotal = stream.readInt();
                mainTaskNames = new String[activeTotal];
                mainTaskDescs = new String[activeTotal];
                // mainTaskStates and sideTaskStates are sized to match the two task lists but are not
                // filled from the files.
                mainTaskStates = new int[activeTotal];

                for (int i = 0; i < activeTotal; ++i) {
                    mainTaskNames[i] = stream.readUTF();
                    mainTaskDescs[i] = stream.readUTF();
                }

                stream.close();
                stream = new DataInputStream(this.getClass().getResourceAsStream("/mission2.tbd"));
                int doneTotal = stream.readInt();
                sideTaskNames = new String[doneTotal];
                sideTaskDescs = new String[doneTotal];
                sideTaskStates = new int[doneTotal];

                for (int i = 0; i < doneTotal; ++i) {
                    sideTaskNames[i] = stream.readUTF();
                    sideTaskDescs[i] = stream.readUTF();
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

    /**
     * Loads the first logo images and background art, names the title music, and sets state 0. In
     * that state update runs the logo timer and paintBackground shows the logos.
     */
    void initImages() {
        this.logoImage = this.loadImage("logo360", 6, null);
        this.gameLogoImage = this.loadImage("gamelogo", 6, null);
        backImage = this.loadImage("back", 0, null);
        bgTile = this.loadImage("bgframe", 1, null);
        this.arrowLeftImage = this.loadImage("arrow_l", 1, null);
        animPhase = 0;
        bgmFile = "/kaishi.mid";
        gameState = 0;
    }

    /**
     * Releases the intro images, loads any missing title art, starts track 1 (bgmFile) when sound
     * is on, and enters state 1 with the first entry selected. Calling it again reloads only the
     * images that are null.
     */
    void showTitleMenu() {
        this.helpShown = false;
        this.logoImage = null;
        this.gameLogoImage = null;
        this.cutsceneBackground = null;
        this.logo51Image = null;
        this.logo52Image = null;
        this.frameImages = null;
        this.soundPromptImage = null;
        this.helpShown = false;
        bgmFile = "/kaishi.mid";

        if (this.coverImage == null) {
            this.coverImage = this.loadImage("cover", 4, null);
        }

        if (this.titleOptionsImage == null) {
            this.titleOptionsImage = this.loadImage("option", 4, null);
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

    /**
     * Leaves the title. It drops the title art and cached images, then either loads a slot or
     * starts a new game with fresh Dialog2 entries and help-scroll state. In both cases startLevel
     * moves to state 2.
     */
    void startScene(boolean loadSaved, int slot) {
        this.isDirty2 = false;
        gameState = -1;
        this.coverImage = null;
        this.titleOptionsImage = null;
        ImageUtil.clear();
        if (loadSaved) {
            this.startLevel(loadSaved, slot);
        } else {
            Dialog2.entries = new Vector(90);
            this.dialog2.init(3);
            this.scrollOffset = 0;
            this.autoScrollDone = false;
            this.scrollDirection = 0;
            this.startLevel(false, 0);
            animPhase = 0;
        }

    }

    /**
     * Body of the loop thread. Each pass handles keys, processes a pending release, advances
     * ImageUtil and the game, repaints synchronously, then sleeps for the rest of framePeriod. A
     * 20 ms pass with a 50 ms period sleeps 30 ms; a 70 ms pass does not sleep. An exception in
     * one pass is printed and the loop continues.
     */
    public void run() {
        while (!this.stopRequested) {
            long start = System.currentTimeMillis();

            try {
                this.handleKeys();
                // The flag is cleared before the follow-up work runs, so the release and the resets
                // happen once for each time it is set, even if ConnectionChecker throws.
                if (keyReleasePending) {
                    keyReleasePending = false;
                    ConnectionChecker.releaseKey(this.releasedKey);
                    ConnectionChecker.clearPending();
                    this.isSideStepping = false;
                    upHeld = false;
                    downHeld = false;
                    rightHeld = false;
                    leftHeld = false;
                    this.releasedKey = 0;
                }

                // ImageUtil advances after key handling and before the game logic on each pass.
                ImageUtil.update();
                this.update();
                this.repaintNow();
            } catch (Exception e) {
                e.printStackTrace();
            }

            long elapsed = System.currentTimeMillis() - start;
            if (elapsed < framePeriod) {
                try {
                    Thread.sleep(framePeriod - elapsed);
                } catch (Exception e) {
                }
            }
        }

        // The loop only stops once stopRequested is set; the application quits from this thread after
        // that.
        GameMidlet.shutdown();
    }

   /**
    * One game tick. It steps scripts in states 0, 2, 15 and 18, moves and animates sprites in the
    * map states outside battle, and runs the scroll effect. The per-state timers in the second
    * switch come next, and the two flash counters last.
    */
   void update() {
      if (modifying) {
         return;
      }

      // The shop description box advances every tick, whatever the state, as long as it exists.
      if (this.listPanel != null) {
         this.listPanel.update();
      }

      switch(gameState) {
         case 0:
         case 2:
         case 15:
         case 18:
            this.dialog2.stepScript();
            break;
         default:
            break;
      }

      if (gameState > 9 && !battleActive && gameState != 114 && gameState != 115 && gameState != 110 && gameState != 24 && gameState != 11 && gameState != 33) {
         int j;
         Sprite sp;
         // timed sprites fall back to state 1 once their delay has run out
         for(j = 0; j < effectPool.size(); ++j) {
            sp = (Sprite)effectPool.elementAt(j);
            if (this.secondsSince(sp.timestamp + sp.startDelay) > 60L) {
               sp.state = 1;
               sp.startDelay = 0L;
               effectPool.removeElementAt(j);
            }
         }

         if (gameState != 33) {
            // animPhase cycles 0, 1, 2, 3, 0 here, one step per world tick.
            animPhase = animPhase < 3 ? ++animPhase : 0;
         }

         // cycleIndex wraps to 0 after armorType - 1. An armorType of 0 or 1 keeps it at 0.
         this.cycleIndex = this.cycleIndex < this.armorType - 1 ? (byte)(this.cycleIndex + 1) : 0;

         // moving is cleared for every sprite first. At the frame step near the end of the loop,
         // only sprites whose moving flag was set again during this tick advance their animation.
         for(j = 0; j < sprites.size(); ++j) {
            sp = (Sprite)sprites.elementAt(j);
            sp.moving = false;
         }

         // Held keys walk the player only in state 18, while the dialog is in mode 5, the player
         // is not in state 4 and keys are not blocked.
         if (gameState == 18 && Dialog2.mode == 5 && player.state != 4 && !keysBlocked) {
            this.moveHeld();
         }

         // Checked again after moveHeld, because its walk calls can run tile scripts.
         if (battleActive) {
            return;
         }

         for(j = 0; j < sprites.size(); ++j) {
            sp = (Sprite)sprites.elementAt(j);
            if (sp.cooldownActive) {
               // The cooldown drops by framePeriod, or by defaultFramePeriod when framePeriod is 1, and is
               // clamped at 0 rather than going negative. For example, 120 with a step of 50 gives
               // 70, then 20, then 0, and the cooldown ends.
               if (sp.cooldown >= (framePeriod == 1 ? defaultFramePeriod : framePeriod)) {
                  sp.cooldown -= framePeriod == 1 ? defaultFramePeriod : framePeriod;
               } else {
                  sp.cooldown = 0;
                  sp.cooldownActive = false;
               }
            }

            if (sp.scripted) {
               // stepCount++ <= stepLimit allows stepLimit + 1 steps; with stepLimit 3 the sprite
               // steps at counts 0 to 3. A looping sprite that cannot move undoes the increment,
               // so the blocked step is retried and not lost.
               if (sp.stepCount++ <= sp.stepLimit) {
                  // The player is recognised by name identity and moves through movePlayer, which
                  // also re-centres the camera.
                  if (sp.name == player.name) {
                     this.movePlayer(sp.direction);
                  } else if (Dialog2.mode != 5 && sp.name == this.triggerName) {
                     if (sp.looping) {
                        --sp.stepCount;
                     }
                  } else {
                     sp.setDirection(sp.direction);
                     if (this.canMove(sp)) {
                        sp.step(sp.action);
                     } else if (sp.looping) {
                        --sp.stepCount;
                     }
                  }
               } else if (!sp.looping) {
                  // A finished one-shot script stops the sprite on frame 0. If it was the sprite
                  // named by walkingSpriteName, the dialog moves on to mode 3.
                  sp.scripted = false;
                  sp.frame = 0;
                  if (sp.name.equals(this.walkingSpriteName)) {
                     this.dialog2.setMode(3);
                  }
               } else {
                  sp.direction = sp.nextDirection(sp.direction);
                  sp.stepCount = 0;
               }
            } else {
               // Free NPCs in state 1 follow their target if they have one. Otherwise they chase
               // the player when in range and facing him with no event or auto mode active.
               // Failing that, they turn at random when ImageUtil.random(0, 20) returns 0, or keep
               // walking.
               if (sp.state == 1 && !sp.isHero) {
                  if (sp.hasTarget()) {
                     sp.moveToward(sp.targetX, sp.targetY);
                     this.updateSprite(sp);
                  } else if (sp.isInRange(player) && sp.isFacing(player) && Dialog2.mode == 5 && !this.eventTriggered && !this.autoMode) {
                     // chase the player's centre every chaseDelay ticks
                     if (sp.chaseTick >= sp.chaseDelay) {
                        sp.chaseTick = 0;
                        sp.moveToward(player.posX + (player.data.width >> 1), player.posY + (player.data.height >> 1));
                     } else {
                        ++sp.chaseTick;
                     }

                     this.updateSprite(sp);
                  } else if (ImageUtil.random(0, 20) == 0) {
                     sp.setDirection(ImageUtil.random(0, 4));
                  } else {
                     this.updateSprite(sp);
                  }
               }

               // State-6 sprites walk for timerLimit ticks, then switch to state 4 on frame 0.
               if (sp.state == 6 && sp.timerLimit > 0) {
                  this.updateSprite(sp);
                  ++sp.timer;
                  if (sp.timer >= sp.timerLimit) {
                     sp.timer = 0;
                     this.updateSpriteState(sp, 4);
                  }
               }

               if (sp.state == 10) {
                  this.updateSprite(sp);
               }

               // States 14 and 13 play actions 2 and 3 for timerLimit ticks through
               // runSpriteEffect.
               if (sp.state == 14 && sp.timerLimit > 0) {
                  this.runSpriteEffect(sp, 2);
               }

               if (sp.state == 13 && sp.timerLimit > 0) {
                  this.runSpriteEffect(sp, 3);
               }

               // While isPatrolling is set, the sprite plays patrolPath row by row: column 0 is
               // the direction and column 1 the walk argument. A negative column 1 holds the row
               // while patrolWaitTicks counts 0 to 20, and it advances on the next tick. After the
               // last row it wraps to 0 and clears isPatrolling.
               if (sp.state == 12 && isPatrolling) {
                  System.out.println(this.pathIndex);
                  sp.setDirection(patrolPath[this.pathIndex][0]);
                  if (patrolPath[this.pathIndex][1] < 0) {
                     if (this.patrolWaitTicks > 20) {
                        if (this.pathIndex < patrolPath.length - 1) {
                           ++this.pathIndex;
                        } else {
                           this.pathIndex = 0;
                           isPatrolling = false;
                        }

                        this.patrolWaitTicks = 0;
                     } else {
                        ++this.patrolWaitTicks;
                     }
                  } else {
                     sp.walk(patrolPath[this.pathIndex][0], patrolPath[this.pathIndex][1]);
                     if (sp.walkDone) {
                        if (this.pathIndex < patrolPath.length - 1) {
                           ++this.pathIndex;
                        } else {
                           this.pathIndex = 0;
                           isPatrolling = false;
                        }
                     }
                  }
               }
            }

            // A sprite playing an action counts one repeat each time it reaches its last frame
            // while loopFrame equals loopEnd. At zero repeats it returns to defaultAction, and if
            // it is actingSpriteName the dialog moves to mode 3.
            if (sp.playingAction) {
               short frames = sp.data.actions[sp.currentAction].frameCount;
               if (sp.frame == frames - 1) {
                  if (sp.loopFrame == sp.loopEnd) {
                     --sp.repeatCount;
                  }

                  if (sp.repeatCount <= 0) {
                     sp.playingAction = false;
                     sp.currentAction = (byte)sp.defaultAction;
                     sp.action = (byte)sp.defaultAction;
                     sp.frame = 0;
                     if (sp.name.equals(actingSpriteName)) {
                        this.dialog2.setMode(3);
                     }
                  }
               }
            }

            // Moving sprites advance their animation. Sprites that did not move, and those in
            // states 4, 13 and 14, just show the image of their action.
            if (sp.moving && sp.state != 4 && sp.state != 13 && sp.state != 14) {
               sp.advanceFrame(sp.action);
            } else {
               sp.setImage(sp.action);
            }
         }
      }

      // two copies of the image scroll left and wrap around
      if (sceneEffect == 3) {
         this.scrollX1 -= 1;
         this.scrollX2 -= 1;
         // With a 400 px image, copy 1 has its right edge at 360 when it reaches x -40, so copy 2
         // is placed at 360 to follow it. update reads scrollImage's width here, so the image must
         // be loaded before sceneEffect becomes 3.
         if (this.scrollX1 == 360 - scrollImage.getWidth()) {
            this.scrollX2 = 360;
         }

         if (this.scrollX2 == 360 - scrollImage.getWidth()) {
            this.scrollX1 = 360;
         }

         // A copy that is fully off the left edge jumps to just behind the other one.
         if (this.scrollX1 == 0 - scrollImage.getWidth()) {
            this.scrollX1 = this.scrollX2 + scrollImage.getWidth();
         }

         if (this.scrollX2 == 0 - scrollImage.getWidth()) {
            this.scrollX2 = this.scrollX1 + scrollImage.getWidth();
         }
      }

      switch(gameState) {
         case 0:
            if (animPhase < 30) {
               if (animPhase == 30) {
                  this.logoImage = this.loadImage("flogo", 6, null);
               }

               ++animPhase;
               break;
            }

            // After 30 ticks of logo, the sound prompt of state 38 follows.
            gameState = 38;
            break;
         case 1:
            // animPhase counts 0 to 10 and restarts, which drives the arrow sway in drawTitle.
            if (animPhase < 10) {
               ++animPhase;
               break;
            }

            animPhase = 0;
            break;
         case 2:
            // Loading-screen counter: +3 per tick, back to 0 above 60.
            animPhase += 3;
            if (animPhase > 60) {
               animPhase = 0;
            }
            break;
         case 10:
            // arrowOffsetY cycles 0 to 4.
            if (gameState == 10 && this.arrowOffsetY++ > 3) {
               this.arrowOffsetY = 0;
            }
            break;
         case 11:
            // Returns to the previous state after closeDelay ms of accumulated tick time. A closeDelay
            // of 0 never times out.
            this.elapsed += framePeriod == 1 ? defaultFramePeriod : framePeriod;
            if (this.closeDelay > 0 && this.elapsed >= this.closeDelay) {
               this.returnToPrevious();
            }
            break;
         case 15:
            this.battle.update();
            break;
         case 18:
            // The route sequence runs while routeActive is set. The marker moves while
            // transitionTimer is above 49, the remainders land at 49, and the scene is captured at
            // 20. At 0 everything resets and the dialog resumes with mode 3, unless it is in mode
            // 5.
            if (this.routeActive) {
               if (this.transitionTimer > 0) {
                  if (this.transitionTimer > 49) {
                     this.curX += this.stepX;
                     this.curY += this.stepY;
                  }

                  if (this.transitionTimer == 49) {
                     if (this.remainderX != 0) {
                        this.curX += this.remainderX;
                     }

                     if (this.remainderY != 0) {
                        this.curY += this.remainderY;
                     }
                  }

                  if (this.transitionTimer > 19) {
                     // Above 19, the reveal rectangle is pinned to full width and zero height,
                     // ready for drawTransition.
                     if (transitionWidth != 360) {
                        transitionWidth = 360;
                     }

                     if (transitionHeight != 0) {
                        transitionHeight = 0;
                     }
                  }

                  // capture the current scene once for the transition
                  if (this.transitionTimer == 20 && this.backgroundImage == null) {
                     imageReady = true;
                     this.backgroundImage = Image.createImage(360, 360);
                     Graphics graphics = this.backgroundImage.getGraphics();
                     if (!isHidingMap) {
                        if (this.camera != null) {
                           this.camera.paintBack(graphics, 0, 0);
                        }

                        if (sceneEffect == 2) {
                           ImageUtil.fillAlphaRect(graphics, 1442775040, 0, 0, 360, 360);
                        }
                     }

                     this.drawSprites(graphics);
                     if (!isHidingMap && this.camera != null) {
                        this.camera.paintFront(graphics, 0, 0);
                     }
                  }
               } else {
                  // The timer has reached 0, so the route state and images are cleared. The action
                  // cache is emptied only if an animation was created.
                  System.out.println("重置");
                  if (Dialog2.mode != 5) {
                     this.dialog2.setMode(3);
                  }

                  this.routeActive = false;
                  this.transitionTimer = 80;
                  this.mapImage = null;
                  this.backgroundImage = null;
                  if (this.animation != null) {
                     System.out.println("回收");
                     imageCache.clear();
                     this.animation = null;
                  }
               }

               --this.transitionTimer;
            }

            // The letterbox bars grow while transitionTimer is above 75. The timer is sent back to
            // 80 when it drops to 75, so the bars stay at 30 once grown.
            if (sceneEffect == 1) {
               if (this.transitionTimer > 75) {
                  // letterboxHeight grows by 8 per tick and is capped at 30: 8, 16, 24, 30.
                  this.letterboxHeight += 8;
                  if (this.letterboxHeight >= 30) {
                     this.letterboxHeight = 30;
                  }

                  System.out.println(this.letterboxHeight);
               } else {
                  this.transitionTimer = 80;
               }

               --this.transitionTimer;
               break;
            }

            // Without the letterbox effect, the bars collapse at once.
            this.letterboxHeight = 0;
            break;
         case 23:
            // scroll the view by the remaining distance, scrollSpeed per tick
            if (this.scrollRemainingX == 0 && this.scrollRemainingY == 0) {
               this.dialog2.setMode(3);
               gameState = 18;
               break;
            }

            // Each axis moves by scrollSpeed until less than one step remains, then by the rest:
            // 10 px at speed 4 moves 4, 4, 2. scrollShift changes together with the camera, and
            // saves write scrollShift.
            if (this.scrollRemainingX > 0) {
               if (this.scrollRemainingX >= this.scrollSpeed) {
                  this.scrollRemainingX -= this.scrollSpeed;
                  this.scrollShiftX -= this.scrollSpeed;
                  cameraX -= this.scrollSpeed;
               } else {
                  this.scrollShiftX -= this.scrollRemainingX;
                  cameraX -= this.scrollRemainingX;
                  this.scrollRemainingX = 0;
               }
            }

            if (this.scrollRemainingX < 0) {
               if (this.scrollRemainingX <= -this.scrollSpeed) {
                  this.scrollRemainingX += this.scrollSpeed;
                  this.scrollShiftX += this.scrollSpeed;
                  cameraX += this.scrollSpeed;
               } else {
                  this.scrollShiftX += this.scrollRemainingX;
                  cameraX += this.scrollRemainingX;
                  this.scrollRemainingX = 0;
               }
            }

            if (this.scrollRemainingY > 0) {
               if (this.scrollRemainingY >= this.scrollSpeed) {
                  this.scrollRemainingY -= this.scrollSpeed;
                  this.scrollShiftY -= this.scrollSpeed;
                  cameraY -= this.scrollSpeed;
               } else {
                  this.scrollShiftY -= this.scrollRemainingY;
                  cameraY -= this.scrollRemainingY;
                  this.scrollRemainingY = 0;
               }
            }

            if (this.scrollRemainingY < 0) {
               if (this.scrollRemainingY <= -this.scrollSpeed) {
                  this.scrollRemainingY += this.scrollSpeed;
                  this.scrollShiftY += this.scrollSpeed;
                  cameraY += this.scrollSpeed;
                  break;
               }

               this.scrollShiftY += this.scrollRemainingY;
               cameraY += this.scrollRemainingY;
               this.scrollRemainingY = 0;
            }
            break;
         // Same timeout as state 11: the picture closes after closeDelay ms, unless closeDelay is
         // 0.
         case 24:
            this.elapsed += framePeriod == 1 ? defaultFramePeriod : framePeriod;
            if (this.closeDelay > 0 && this.elapsed >= this.closeDelay) {
               this.returnToPrevious();
            }
            break;
         case 25:
            // animTimer counts up to 20; paintScene keeps the screen black until it reaches 2.
            if (this.animTimer < 20) {
               ++this.animTimer;
            }

            this.elapsed += framePeriod == 1 ? defaultFramePeriod : framePeriod;
            break;
         case 37:
            // This loop blocks update until every cutscene frame is painted. serviceRepaints
            // forces each frame out before the sleep. Each frame waits its own delay from column
            // 6, then is topped up so that at least frameDelay ms pass between frames.
            this.loadImages();

            // play the cutscene frames, each with its own delay
            while(cutscenePlaying) {
               this.repaint();
               this.serviceRepaints();

               try {
                  // Row delay from column 6: 500 ms for the first row, 1000 ms for the last,
                  // frameDelay for the rest.
                  Thread.sleep(this.cutsceneFrames[cutsceneFrame][6]);
               } catch (Exception e) {
               }

               ++cutsceneFrame;
               // The first row only records the time. Later rows sleep again if less than
               // frameDelay has passed since the previous row.
               if (this.lastTime == 0L) {
                  this.lastTime = System.currentTimeMillis();
               } else {
                  long elapsed = System.currentTimeMillis() - this.lastTime;
                  if (elapsed < frameDelay) {
                     try {
                        Thread.sleep(frameDelay - elapsed);
                     } catch (Exception e) {
                     }
                  }

                  this.lastTime = System.currentTimeMillis();
               }

               if (cutsceneFrame >= this.cutsceneFrames.length) {
                  cutscenePlaying = false;
               }
            }
            break;
         default:
            break;
      }

      // The flash counters run in every state, after the state logic.
      if (this.flashActive) {
         if (this.camera.flashTime > 0) {
            --this.camera.flashTime;
         } else {
            this.flashActive = false;
         }
      }

      if (this.isFlashOn) {
         if (this.flashTick > 0) {
            --this.flashTick;
         } else {
            this.isFlashOn = false;
         }
      }
   }

   /**
    * Draws s in col2 over four copies in col1, each offset by one pixel, which gives an outline.
    * The clip is set to the text box plus a few pixels and left that way, so callers that draw
    * more must set their own clip.
    */
   static void drawOutlinedString(Graphics g, String s, int x, int y, int col1, int col2, Font font) {
      g.setClip(x - 1, y - 1, font.stringWidth(s) + 5, font.getHeight() + 5);
      g.setColor(col1);
      g.drawString(s, x - 1, y, ImageUtil.textAnchor);
      g.drawString(s, x + 1, y, ImageUtil.textAnchor);
      g.drawString(s, x, y - 1, ImageUtil.textAnchor);
      g.drawString(s, x, y + 1, ImageUtil.textAnchor);
      g.setColor(col2);
      g.drawString(s, x, y, ImageUtil.textAnchor);
   }

   /**
    * Draws the cover, the selected title entry and the two swaying arrows at y 312. `tw - tw >> 1`
    * parses as (tw - tw) >> 1, so the source x is 0. `360 - tw >> 1` centres the strip: one 200 px
    * wide starts at x 80.
    */
   void drawTitle(Graphics g) {
      g.setClip(0, 0, 360, 360);
      g.setColor(0);
      g.fillRect(0, 0, 360, 360);
      int gapWidth = 10;
      int arrowWidth = 18;
      int tw = this.titleOptionsImage.getWidth();
      // titleOptionsImage holds 7 items stacked vertically; selectedIndex picks the row.
      int item_h = this.titleOptionsImage.getHeight() / 7;
      int left = 360 - tw >> 1;
      int top = 312;
      int x1 = left - arrowWidth - gapWidth;
      int x2 = left + tw + 15;
      // arrows beside the selected item sway back and forth
      if (animPhase % 10 < 5) {
         // At animPhase 3 the arrows sit 3 px outward. From 5 to 9 they move inward by phase % 5,
         // and 10 counts as 0.
         x1 -= animPhase % 5;
         x2 += animPhase % 5;
      } else {
         x1 += animPhase % 5;
         x2 -= animPhase % 5;
      }

      g.setClip(0, 0, 360, 360);
      g.drawImage(this.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      ImageUtil.drawRegion(g, this.titleOptionsImage, tw - tw >> 1, this.selectedIndex * item_h, tw, item_h, 0, 360 - tw >> 1, top - 2);
      ImageUtil.drawRegion(g, this.arrowLeftImage, 0, 0, this.arrowLeftImage.getWidth(), this.arrowLeftImage.getHeight(), 2, x1, top + (item_h - this.arrowLeftImage.getHeight() >> 1));
      ImageUtil.drawRegion(g, this.arrowLeftImage, 0, 0, this.arrowLeftImage.getWidth(), this.arrowLeftImage.getHeight(), 0, x2, top + (item_h - this.arrowLeftImage.getHeight() >> 1));
   }

   /**
    * Full-screen sending notice centred on the 360 px screen, shown in state 124.
    */
   void drawSendingMessage(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 360, 360);
      g.setColor(16777215);
      g.setClip(0, 0, 360, 360);
      g.drawString("发送中...", 360 - font.stringWidth("发送中...") >> 1, 360 - fontHeight >> 1, Graphics.TOP | Graphics.LEFT);
   }

   void drawTextList(Graphics g) {
      g.setClip(0, 0, 360, 360);
      g.setColor(0);
      g.fillRect(0, 0, 360, 360);
      g.setColor(16777215);

      for(int i = 0; i < this.textLines.length; ++i) {
         int textY = 20 + i * fontHeight - this.linesPerPage * fontHeight * this.page;
         if (textY >= 20 && textY <= 360 - (fontHeight << 1) - 4) {
            g.drawString(this.textLines[i], 20, textY, Graphics.TOP | Graphics.LEFT);
         }
      }

      if (this.page < this.lastPage) {
         ImageUtil.drawRegion(g, arrowDownImage, 0, 0, 13, 13, 0, 181, 360 - fontHeight);
      }

      if (this.page > 0) {
         ImageUtil.drawRegion(g, arrowDownImage, 0, 0, 13, 13, 1, 166, 360 - fontHeight);
      }

   }

   /**
    * Title help screen. The text scrolls itself up 3 px per paint until its bottom passes 297,
    * which is 360 minus the 63 px bottom margin; 30 lines of 18 px (540 px) stop at offset -246.
    * After that the keys scroll within the same bounds, and arrows show where more text lies.
    */
   private void drawCreditsScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 360, 360);
      int startX = 28;
      int startY = 30;
      int bottomMargin = 63;
      drawBorderBox(g, 0, 0, 360, 360);
      int distance = 3;
      // scroll up on its own until the last line is shown, then follow the keys
      if (!this.autoScrollDone && !this.isDirty2) {
         if (this.helpLines.length * (fontHeight + 4) + this.scrollOffset >= 297) {
            this.scrollOffset -= distance;
         } else {
            this.autoScrollDone = true;
         }
      }

      if (this.autoScrollDone) {
         // scrollDirection comes from handleInput: 1 scrolls back toward the top and 2 further down,
         // each within the same bounds as above.
         if (this.scrollDirection == 1 && this.scrollOffset < 0) {
            this.scrollOffset += distance;
         }

         if (this.scrollDirection == 2 && this.helpLines.length * (fontHeight + 4) + this.scrollOffset >= 297) {
            this.scrollOffset -= distance;
         }
      }

      g.setColor(16777215);
      g.setClip(0, startY, 360, 360 - bottomMargin);

      for(int i = 0; i < this.helpLines.length; ++i) {
         int textY = i * (fontHeight + 4) + 30;
         g.drawString(this.helpLines[i], startX, textY + this.scrollOffset, Graphics.TOP | Graphics.LEFT);
      }

      if (this.autoScrollDone) {
         if (this.scrollOffset < 0) {
            ImageUtil.drawRegion(g, arrowDownImage, 0, 0, arrowDownImage.getWidth(), arrowDownImage.getHeight(), 1, (360 - arrowDownImage.getWidth()) / 2, 10);
         }

         if (this.helpLines.length * (fontHeight + 4) + this.scrollOffset >= 297) {
            ImageUtil.drawIcon(g, arrowDownImage, (360 - arrowDownImage.getWidth()) / 2, 340, 0);
         }
      }

   }

   /**
    * In-game help inside the menu window. The text scrolls up 3 px per paint until text height
    * plus offset drops below 70. At that point autoScrollDone is set and immediately cleared, with
    * the offset back at 0, so the text starts scrolling again from the top.
    */
   private void drawMenuBox(Graphics g) {
      int boxWidth = panelWidth;
      int boxHeight = panelHeight;
      int lineGap = 4;
      int distance = 3;
      if (!this.autoScrollDone && !this.isDirty2) {
         if (this.helpLines.length * (fontHeight + lineGap) + this.scrollOffset >= 70) {
            this.scrollOffset -= distance;
         } else {
            this.autoScrollDone = true;
         }
      }

      if (this.autoScrollDone) {
         this.autoScrollDone = false;
         this.scrollOffset = 0;
      }

      if (this.autoScrollDone) {
         if (this.scrollDirection == 1 && this.scrollOffset < 0) {
            this.scrollOffset += distance;
         }

         if (this.scrollDirection == 2 && this.helpLines.length * (fontHeight + lineGap) + this.scrollOffset >= 297) {
            this.scrollOffset -= distance;
         }
      }

      this.drawWindowFrame(g, originX, originY, boxWidth, boxHeight);
      this.drawTabs(g, originX + 37, originY + 243);
      g.setClip(0, 0, 360, 360);
      g.setClip(originX, originY + 40, boxWidth, 160);
      g.setColor(textColor);

      for(int i = 0; i < this.helpLines.length; ++i) {
         int textY = i * (fontHeight + lineGap) + 30;
         g.drawString(this.helpLines[i], 100, textY + this.scrollOffset, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Draws the back image in the bottom-right corner: 17 px up normally, 84 px up during a battle
    * outside state 126.
    */
   static void drawBackButton(Graphics g) {
      int bottomOffset = 17;
      if (battleActive && gameState != 126) {
         bottomOffset = 84;
      }

      g.setClip(0, 360 - bottomOffset, 360, backImage.getHeight());
      g.drawImage(backImage, 360 - backImage.getWidth() - 10, 360 - bottomOffset, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Input for help states 3 and 4. Cancel returns to the title when the help was opened from it,
    * otherwise to the game menu with its panel refreshed. Once auto-scroll has finished, up
    * selects scrolling back and left selects scrolling on.
    */
   private void handleInput() {
      if (ConnectionChecker.check(10, true)) {
         ImageUtil.resetInput();
         if (this.openedFromTitle) {
            gameState = 1;
         } else {
            gameState = 7;
            this.refreshPanel();
         }
      }

      if (this.autoScrollDone) {
         if (isUpPressed()) {
            this.scrollDirection = 1;
         } else if (isLeftPressed()) {
            this.scrollDirection = 2;
         }
      }

   }

   // splits text into lines no wider than maxWidth; text inside {} takes no width
   public static String[] wrapText(String text, int maxWidth) {
      int start = 0;
      int lastBreak = 0;
      int width = 0;
      boolean skip = false;
      boolean hasContent = false;
      Vector textVector = new Vector(90);

      // Width accumulates for each visible character except the first, which only sets hasContent.
      // '{' starts a skipped run before its own width would count, and '}' ends it afterwards, so
      // the braces themselves take no width.
      for(int i = 0; i < text.length(); ++i) {
         if (text.charAt(i) == '{') {
            skip = true;
         }

         if (!skip) {
            if (!hasContent) {
               hasContent = true;
            } else {
               width += font.charWidth(text.charAt(i));
            }
         }

         if (text.charAt(i) == '}') {
            skip = false;
         }

         // A line breaks before character i. For example, with maxWidth 20 and 6-pixel characters,
         // "abcdef" gives "abcd" and "ef". A '\n' stays at the head of the next piece.
         if (width >= maxWidth || text.charAt(i) == '\n') {
            lastBreak = i;
            textVector.addElement(new String(text.substring(start, lastBreak)));
            start = i;
            width = 0;
         }
      }

      // Whatever follows the last break becomes the final piece, without its leading newline.
      // Empty text produces an empty array.
      if (lastBreak < text.length()) {
         if (text.charAt(lastBreak) == '\n') {
            ++lastBreak;
         }

         textVector.addElement(new String(text.substring(lastBreak, text.length())));
      }

      String[] splitText = new String[textVector.size()];

      for(int i = 0; i < textVector.size(); ++i) {
         splitText[i] = (String)textVector.elementAt(i);
         // Earlier pieces that start with a newline lose it here; the last piece was already
         // handled above.
         if (i != textVector.size() - 1 && splitText[i].charAt(0) == '\n') {
            splitText[i] = splitText[i].substring(1, splitText[i].length());
         }
      }

      return splitText;
   }

   /**
    * Common entry for a new game and a loaded one. It resets the party lists and camera, builds
    * the shop id list and lets dialog2 prepare. It then either loads the slot or sets up new-game
    * stats, gear, skills, tasks and items and runs /start.s. Finally dialog2 finishes and story
    * value key is set to 1.
    */
   void startLevel(boolean fromSave, int slotIndex) {
      inFlight = false;
      isGamePaused = false;
      gameState = 2;
      animPhase = 0;
      this.dialog2.fromSave = fromSave;
      characters.removeAllElements();
      joinedHeroes.removeAllElements();
      cameraY = 0;
      cameraX = cameraY;
      int availableCount = 0;

      // Collects ids 33..47 whose item data field 4 is 0; shopItemIds must have room for all 15.
      for(int i = 33; i <= 47; ++i) {
         if (this.itemValue(i, 4) == 0) {
            shopItemIds[availableCount] = (byte)i;
            ++availableCount;
         }
      }

      // availableKeys is replaced only when at least one id qualified.
      if (availableCount > 0) {
         availableKeys = new int[availableCount];

         for(int i = 0; i < availableCount; ++i) {
            availableKeys[i] = shopItemIds[i];
         }
      }

      this.dialog2.prepare();
      if (fromSave) {
         this.loadGame(slotIndex);
      } else {
         // New game: hero 0 alone in both party lists, every purchase flag off, and lastSelectIdx
         // at 1.
         player = new Sprite(0);
         player.hp = 0;
         Slot slot = new Slot();
         slot.heroId = 0;
         characters.addElement(slot);
         joinedHeroes.addElement(slot);
         this.expBoost = 0;
         this.autoMode = false;
         this.encounterSwitch = false;
         flagB = false;
         this.score = 0;
         lastSelectIdx = 1;

         for(int i = 0; i < 4; ++i) {
            // Columns 6 and 0 (and 7 and 1) start equal; levelUp relies on 6 and 7 being the
            // source it scales.
            playerStats[i][6] = playerStats[i][0] = enemyValue(i, 2);
            playerStats[i][7] = playerStats[i][1] = enemyValue(i, 3);
            playerStats[i][2] = enemyValue(i, 4);
            playerStats[i][3] = enemyValue(i, 5);
            playerStats[i][4] = enemyValue(i, 6);
            playerStats[i][9] = enemyValue(i, 7);
            playerStats[i][10] = enemyValue(i, 8);
            playerStats[i][8] = 1;
            playerStats[i][5] = 0;
         }

         // Needed exp starts at 1, which keeps the menu bar's division defined until the first
         // level-up sets a real cost.
         for(int i = 0; i < expGauge.length; ++i) {
            expGauge[i][0] = 0;
            expGauge[i][1] = 1;
         }

         // Every skill slot and lastSkill start at -1 before any skill is learned.
         for(int i = 0; i < 4; ++i) {
            for(int j = 0; j < AudioManager.skillCount; ++j) {
               this.battle.skillIds[i][j] = -1;
            }

            this.battle.lastSkill[i] = -1;
         }

         // No gear: all six equipment ids are -1, which applyItemStats and the paint code treat as
         // empty.
         for(int i = 0; i < 4; ++i) {
            for(int j = 0; j < 6; ++j) {
               equipIds[i][j] = -1;
            }

            for(int j = 0; j < AudioManager.skillCount; ++j) {
               this.skillLearned[i][j] = false;
            }
         }

         for(int i = 0; i < mainTaskStates.length; ++i) {
            mainTaskStates[i] = 0;
         }

         for(int i = 0; i < sideTaskStates.length; ++i) {
            sideTaskStates[i] = 0;
         }

         // A new game starts with 5000 gold and no items.
         this.gold = 5000;
         itemCounts = null;
         availableCounts = null;
         // Sized from itemTypeCount; loadGame reads this many counts, so itemTypeCount must not change
         // between save and load.
         itemCounts = new int[this.itemTypeCount];
         availableCounts = new int[this.itemTypeCount];
         this.battle.learnSkill(0, (byte)25, false);
         this.dialog2.loadScript("/start.s");
      }

      // Runs after both paths, so a loaded game also gets story value key set to 1.
      this.dialog2.finish();
      Dialog2.setStoryValue("key", 1);
   }

   /**
    * Reads a slot written by saveGame, field by field in the same order. It fills the party lists,
    * story values, camera, player, gold, items, per-hero gear, skills, stats and exp, pans,
    * purchase flags, tasks and the two map flags, then loads the saved script. An empty slot sets
    * loadStatus 3 and returns. Any exception is swallowed and keeps whatever was read so far.
    */
   void loadGame(int slotIndex) {
      try {
         RecordStore store = RecordStore.openRecordStore("huanjing" + slotIndex, true);
         if (store.getNumRecords() <= 0) {
            Dialog2.loadStatus = 3;
            store.closeRecordStore();
            return;
         }

         Dialog2.loadStatus = 5;
         Dialog2.messages.removeAllElements();
         ImageUtil.clearImages();
         this.dialog2.hint = " ";
         this.repaintNow();
         // Only record 1 is used. Its first field is the header caption that the slot list also
         // shows.
         DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
         this.savedCaption = dis.readUTF();
         this.caption = this.savedCaption;

         Slot entry;
         int characterCount = dis.readInt();
         for(int j = 0; j < characterCount; ++j) {
            entry = new Slot();
            entry.heroId = dis.readInt();
            characters.addElement(entry);
         }

         int effectCount = dis.readInt();
         for(int j = 0; j < effectCount; ++j) {
            entry = new Slot();
            entry.heroId = dis.readInt();
            joinedHeroes.addElement(entry);
         }

         // The story value count is a short and indexes Dialog2.storyValues directly, so that
         // array must be at least this long.
         int columnCount = dis.readShort();
         for(int j = 0; j < columnCount; ++j) {
            Dialog2.storyValues[j] = dis.readInt();
         }

         // The player is rebuilt from the first saved Slot, so a save with an empty party cannot
         // load.
         player = new Sprite(((Slot)characters.elementAt(0)).heroId);
         player.hp = 0;
         cameraX = dis.readShort();
         cameraY = dis.readShort();
         player.posX = dis.readShort();
         player.posY = dis.readShort();
         player.direction = dis.readByte();
         this.initialX = cameraX;
         this.initialY = cameraY;
         this.scriptPath = dis.readUTF();
         this.gold = dis.readInt();

         // itemCounts keeps its existing length of itemTypeCount, so the saved list must be
         // exactly that long.
         for(int j = 0; j < itemCounts.length; ++j) {
            itemCounts[j] = dis.readInt();
         }

         for(int j = 0; j < 4; ++j) {
            for(int i = 0; i < 6; ++i) {
               equipIds[j][i] = dis.readByte();
            }

            for(int i = 0; i < AudioManager.skillCount; ++i) {
               this.battle.skillIds[j][i] = dis.readByte();
               this.skillLearned[j][i] = dis.readBoolean();
            }

            this.battle.lastSkill[j] = dis.readByte();

            for(int i = 0; i < 11; ++i) {
               playerStats[j][i] = dis.readInt();
            }

            for(int i = 0; i < 2; ++i) {
               expGauge[j][i] = dis.readLong();
            }
         }

         this.scrollShiftX = dis.readInt();
         this.scrollShiftY = dis.readInt();
         this.expBoost = dis.readByte();
         this.encounterSwitch = dis.readBoolean();
         this.score = dis.readInt();
         this.canMove = dis.readBoolean();

         for(int j = 0; j < mainTaskStates.length; ++j) {
            mainTaskStates[j] = dis.readInt();
         }

         for(int j = 0; j < sideTaskStates.length; ++j) {
            sideTaskStates[j] = dis.readInt();
         }

         // The loaded position, facing and pan are copied into the saved fields.
         this.savedPlayerX = player.posX;
         this.savedPlayerY = player.posY;
         this.savedDirection = player.direction;
         this.savedX = this.scrollShiftX;
         this.savedY = this.scrollShiftY;
         exitAllowed = dis.readBoolean();
         canFly = dis.readBoolean();
         this.dialog2.loadScript(this.scriptPath);
         dis.close();
         store.closeRecordStore();
         ImageUtil.clearImages();
         Dialog2.loadStatus = 3;
      } catch (Exception e) {
      }

   }

   /**
    * Writes the game into record 1 of the slot's store, in exactly the order loadGame reads it;
    * any change to one side must be made to the other. Success and failure each show a short
    * message.
    */
   public void saveGame(int slotIndex) {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         if (slotIndex == 2) {
            // Slot 2 gets a completion header in place of the caption: story stat ST × 100 / 92,
            // so ST 46 gives 50%.
            dos.writeUTF("完成度 " + Dialog2.getStat("ST") * 100 / 92 + "%");
         } else {
            dos.writeUTF(this.caption);
         }

         int characterCount = characters.size();
         dos.writeInt(characterCount);

         Slot entry;
         for(int j = 0; j < characterCount; ++j) {
            entry = (Slot)characters.elementAt(j);
            dos.writeInt(entry.heroId);
         }

         int effectCount = joinedHeroes.size();
         dos.writeInt(effectCount);

         for(int j = 0; j < effectCount; ++j) {
            entry = (Slot)joinedHeroes.elementAt(j);
            dos.writeInt(entry.heroId);
         }

         dos.writeShort(Dialog2.listSize);

         for(int j = 0; j < Dialog2.listSize; ++j) {
            dos.writeInt(Dialog2.storyValues[j]);
         }

         // Camera and player position are written as shorts, so values outside -32768 to 32767
         // wrap.
         dos.writeShort(cameraX);
         dos.writeShort(cameraY);
         dos.writeShort(player.posX);
         dos.writeShort(player.posY);
         dos.writeByte(player.direction);
         dos.writeUTF(this.scriptPath);
         dos.writeInt(this.gold);

         for(int j = 0; j < itemCounts.length; ++j) {
            dos.writeInt(itemCounts[j]);
         }

         for(int j = 0; j < 4; ++j) {
            for(int i = 0; i < 6; ++i) {
               dos.writeByte(equipIds[j][i]);
            }

            for(int i = 0; i < AudioManager.skillCount; ++i) {
               dos.writeByte(this.battle.skillIds[j][i]);
               dos.writeBoolean(this.skillLearned[j][i]);
            }

            dos.writeByte(this.battle.lastSkill[j]);

            for(int i = 0; i < playerStats[j].length; ++i) {
               dos.writeInt(playerStats[j][i]);
            }

            for(int i = 0; i < expGauge[j].length; ++i) {
               dos.writeLong(expGauge[j][i]);
            }
         }

         dos.writeInt(this.scrollShiftX);
         dos.writeInt(this.scrollShiftY);
         dos.writeByte(this.expBoost);
         dos.writeBoolean(this.encounterSwitch);
         dos.writeInt(this.score);
         dos.writeBoolean(this.canMove);

         for(int j = 0; j < mainTaskStates.length; ++j) {
            dos.writeInt(mainTaskStates[j]);
         }

         for(int j = 0; j < sideTaskStates.length; ++j) {
            dos.writeInt(sideTaskStates[j]);
         }

         dos.writeBoolean(exitAllowed);
         dos.writeBoolean(canFly);
         // The store is created if missing, and record 1 is replaced when present.
         RecordStore store = RecordStore.openRecordStore("huanjing" + slotIndex, true);
         byte[] data = baos.toByteArray();
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
         baos.close();
         dos.close();
         this.dialog2.showMessage("游戏已保存", 800, true, false);
      } catch (Exception e) {
         e.printStackTrace();
         this.dialog2.showMessage("存档失败", 800, true, false);
      }
   }

   /**
    * True when the slot's store holds a record. Opening it with create set makes an empty store
    * for a slot that had none. Any error counts as no save.
    */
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

   /**
    * Flight and autoMode change together. autoMode also stops encounter counting in walk and lets
    * type-1 sprites pass in canMove.
    */
   public void setInFlight(boolean enabled) {
      if (enabled) {
         inFlight = true;
         this.autoMode = true;
      } else {
         inFlight = false;
         this.autoMode = false;
      }

   }

   /**
    * Exp needed for the next level, chosen by bands of the current level in column 8. Level 0 →
    * 100; 1 → 300; 5 → 400 + 120 × 7 / 5 = 568; 9 → 1300; 10 → 700 + 1200 × 13 / 10 = 2260; 19 →
    * 15500; 20 → 9000; 29 → 170000; 30 → 50000. Above 50, Math.max holds the divisor at 1.
    */
   long calcUpgradeCost(int hero) {
      long cost = 0L;
      if (playerStats[hero][8] == 0) {
         cost = 100L;
      } else if (playerStats[hero][8] == 1) {
         cost = 300L;
      } else if (playerStats[hero][8] < 9) {
         cost = 400 + 120 * (playerStats[hero][8] + 2) / (10 - playerStats[hero][8]);
      } else if (playerStats[hero][8] == 9) {
         cost = 1300L;
      } else if (playerStats[hero][8] < 19) {
         cost = 700 + 1200 * (playerStats[hero][8] + 3) / (20 - playerStats[hero][8]);
      } else if (playerStats[hero][8] == 19) {
         cost = 15500L;
      } else if (playerStats[hero][8] < 29) {
         cost = 1000 + 4000 * playerStats[hero][8] / (30 - playerStats[hero][8]);
      } else if (playerStats[hero][8] == 29) {
         cost = 170000L;
      } else if (playerStats[hero][8] <= 49) {
         cost = 10000 + 20000 * (playerStats[hero][8] + 10) / (50 - playerStats[hero][8]);
      } else {
         cost = 10000 + 80000 * (playerStats[hero][8] + 10) / Math.max(1, 51 - playerStats[hero][8]);
      }

      return cost;
   }

   /**
    * Raises one hero a level. The cost is taken before the level increments, so it is the cost of
    * the level being left. Gear bonuses from slots 0 to 4 are removed, the base stats scaled by
    * the growth table, the bonuses applied again, and the current values refilled to the new
    * maxima.
    */
   void levelUp(int hero) {
      expGauge[hero][1] = this.calcUpgradeCost(hero);
      expGauge[hero][0] = 0L;
      playerStats[hero][8]++;
      int[] growthPercents = new int[7];

      int base;
      for(base = 0; base < 5; ++base) {
         // applyItemStats ignores empty slots (-1), so only worn items are removed.
         this.applyItemStats(hero, equipIds[hero][base], -1);
      }

      // Growth per stat is a percent over base. Below level 40 it depends on the hero id; levels
      // 40 to 49 use 101 for all, and 50 to 59 use 108 over 105. A max of 200 at 105% becomes 210.
      // Integer division drops fractions, so a stat of 10 at 104% stays 10.
      base = 100;
      if (playerStats[hero][8] < 40) {
         switch(hero) {
         case 0:
         case 3:
            growthPercents[0] = 108;
            growthPercents[1] = 103;
            growthPercents[2] = 108;
            growthPercents[3] = 104;
            growthPercents[4] = 100;
            growthPercents[5] = 101;
            growthPercents[6] = 101;
            break;
         case 1:
            growthPercents[0] = 104;
            growthPercents[1] = 103;
            growthPercents[2] = 104;
            growthPercents[3] = 103;
            growthPercents[4] = 104;
            growthPercents[5] = 103;
            growthPercents[6] = 103;
            break;
         case 2:
            growthPercents[0] = 105;
            growthPercents[1] = 105;
            growthPercents[2] = 105;
            growthPercents[3] = 105;
            growthPercents[4] = 105;
            growthPercents[5] = 105;
            growthPercents[6] = 105;
            break;
         case 4:
            growthPercents[0] = 106;
            growthPercents[1] = 103;
            growthPercents[2] = 106;
            growthPercents[3] = 103;
            growthPercents[4] = 102;
            growthPercents[5] = 104;
            growthPercents[6] = 102;
            break;
         case 5:
            growthPercents[0] = 102;
            growthPercents[1] = 108;
            growthPercents[2] = 106;
            growthPercents[3] = 102;
            growthPercents[4] = 100;
            growthPercents[5] = 110;
            growthPercents[6] = 103;
            break;
         default:
            break;
         }
      } else if (playerStats[hero][8] < 50) {
         for(int j = 0; j < 7; ++j) {
            growthPercents[j] = 101;
         }
      } else if (playerStats[hero][8] < 60) {
         for(int j = 0; j < 7; ++j) {
            growthPercents[j] = 108;
         }

         base = 105;
      }

      playerStats[hero][6] = playerStats[hero][6] * growthPercents[0] / base;
      playerStats[hero][7] = playerStats[hero][7] * growthPercents[1] / base;
      playerStats[hero][2] = playerStats[hero][2] * growthPercents[2] / base;
      playerStats[hero][3] = playerStats[hero][3] * growthPercents[3] / base;
      playerStats[hero][4] = playerStats[hero][4] * growthPercents[4] / base;
      playerStats[hero][9] = playerStats[hero][9] * growthPercents[5] / base;
      playerStats[hero][10] = playerStats[hero][10] * growthPercents[6] / base;

      for(int slotId = 0; slotId < 5; ++slotId) {
         this.applyItemStats(hero, equipIds[hero][slotId], 1);
      }

      // The level-up refills the current values to the new maxima.
      playerStats[hero][0] = playerStats[hero][6];
      playerStats[hero][1] = playerStats[hero][7];
      switch(hero) {
      case 0:
         if (playerStats[hero][8] == 5) {
         }

         if (playerStats[hero][8] == 10) {
         }
         break;
      case 1:
         if (playerStats[hero][8] == 5) {
         }

         if (playerStats[hero][8] == 10) {
         }
         break;
      default:
         break;
      }
   }

   /**
    * Switches to a new map. It clears sprites and caches, resets the camera and pans, re-adds the
    * player, then creates the Camera once or reloads it. Finally it resets the player and sets the
    * dialog to mode 3. It always returns true.
    */
   boolean loadMap(String mapFile) {
      System.out.println("mapFile--" + mapFile);
      this.dialog2.entries.removeAllElements();
      isHidingUi = false;
      this.encounterSteps = 0;
      this.dialog2.setMode(4);
      cameraY = 0;
      cameraX = 0;
      this.scrollShiftY = 0;
      this.scrollShiftX = 0;
      this.clearCaches();
      this.inPlay = false;
      cameraY = 0;
      cameraX = cameraY;
      this.attackCount = 0;
      this.autoMode = false;
      this.encounterSteps = 0;
      isFirstRun = true;
      this.iconFrames = null;
      this.scriptPath = Dialog2.scriptPath;
      sprites.addElement(player);
      if (this.camera == null) {
         this.camera = new Camera("/map" + mapFile, 360, 360, true);
      } else {
         this.camera.load("/map" + mapFile, false);
      }

      player.reset();
      // isFirstRun was set true above, so this only depends on inFlight.
      if (isFirstRun && inFlight) {
         this.setInFlight(true);
      }

      this.dialog2.setMode(3);
      return true;
   }

   /**
    * Runs on the event thread and only records the key in ConnectionChecker; the loop thread acts
    * on it in handleKeys.
    */
   public void keyPressed(int keyCode) {
      ConnectionChecker.pressKey(keyCode);
      ConnectionChecker.update();
   }

   /**
    * Also runs on the event thread. The release is handed over through keyReleasePending, and run
    * processes it before the next tick.
    */
   public void keyReleased(int keyCode) {
      keyReleasePending = true;
      this.releasedKey = keyCode;
      if (gameState == 3) {
         this.scrollDirection = 0;
      }

   }

   public static boolean isSelectPressed() {
      // Key 9 is ignored while keysBlocked is set, except in state 126.
      return ConnectionChecker.isKeyPressed(9, true) && (!keysBlocked || gameState == 126);
   }

   /**
    * Key 10, blocked like select while keysBlocked is set outside state 126.
    */
   public static boolean isCancelPressed() {
      return ConnectionChecker.isKeyPressed(10, true) && (!keysBlocked || gameState == 126);
   }

   public static boolean isConfirmPressed() {
      // True for select, key 4 or key 16; only the select part is gated by keysBlocked.
      return !isSelectPressed() && !ConnectionChecker.isKeyPressed(4, true) && !ConnectionChecker.isKeyPressed(16, true) ? false : true;
   }

   public static boolean isUpPressed() {
      // Each direction accepts either of two key ids and is suppressed while keysBlocked is set.
      return !ConnectionChecker.isKeyPressed(0, true) && !ConnectionChecker.isKeyPressed(13, true) ? false : !keysBlocked;
   }

   public static boolean isLeftPressed() {
      return !ConnectionChecker.isKeyPressed(1, true) && !ConnectionChecker.isKeyPressed(19, true) ? false : !keysBlocked;
   }

   public static boolean isDownPressed() {
      return !ConnectionChecker.isKeyPressed(2, true) && !ConnectionChecker.isKeyPressed(15, true) ? false : !keysBlocked;
   }

   public static boolean isRightPressed() {
      return !ConnectionChecker.isKeyPressed(3, true) && !ConnectionChecker.isKeyPressed(17, true) ? false : !keysBlocked;
   }

   /**
    * Key 20 only, blocked while keysBlocked is set.
    */
   public static boolean isBackPressed() {
      return !ConnectionChecker.isKeyPressed(20, true) ? false : !keysBlocked;
   }

   /**
    * Records the touch point for the hit tests in handleKeys and tells ConnectionChecker that a
    * touch is down.
    */
   protected void pointerPressed(int x, int y) {
      this.touchX = x;
      this.touchY = y;
      ConnectionChecker.touch(true);
   }

   /**
    * Turns taps into key presses. The change-role button of the game menu (tabs 0 to 2) presses
    * key 48, the left label key 6, the right label key 7, and the back corner of state 11 key 7.
    * Label areas use the labels from the last paint, along the bottom text line.
    */
   protected void pointerReleased(int x, int y) {
      int bottomY = 360 - fontHeight;
      if (gameState == 7 && menuCursor < 3 && this.isInside(x, y, originX + 140, originY + 225, 100, 20)) {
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

      if (gameState == 11 && this.isInside(x, y, 360 - font.stringWidth("返回") - 2, bottomY, font.stringWidth("返回"), fontHeight)) {
         ConnectionChecker.pressKey(7);
         ConnectionChecker.update();
      }

      this.touchX = 0;
      this.touchY = 0;
      ConnectionChecker.touch(false);
   }

   /**
    * Strict bounds on all sides, so edge pixels count as outside: left 334 with width 16 hits x
    * 335 to 349.
    */
   boolean isInside(int x, int y, int left, int top, int w, int h) {
      return x > left && x < left + w && y > top && y < top + h;
   }

    /**
     * Per-frame input for the current state, called by run before update. Nothing is handled while
     * paused or until ConnectionChecker is ready. Most states act only on keys reported as pressed
     * this frame.
     */
    void handleKeys() {

        if (paused) {
            return;
        }

        // Until ConnectionChecker is ready, no key is handled. In state 18, idleFrames counts
        // these frames, and on exactly the 50th it sets captionOffset to minus the caption width.
        // For example, a 60 px caption gives -60. caption must be non-null by then. The counter
        // goes back to 0 on any ready overworld frame, so the count starts over after each one.
        if (!ConnectionChecker.isReady()) {
            if (gameState == 18) {
                idleFrames++;
                if (idleFrames == 50) {
                    captionOffset = -font.stringWidth(caption);
                }
            }
            return;
        }

        switch (gameState) {
            case 1:
                // Seven title entries, wrapping 0 to 6: new game, load, quit, sound, two help
                // pages, and the confirm screen of state 34.
                if (isUpPressed()) {
                    previousIndex = selectedIndex;
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 6;
                    }
                } else if (isDownPressed()) {
                    previousIndex = selectedIndex;
                    selectedIndex++;
                    if (selectedIndex > 6) {
                        selectedIndex = 0;
                    }
                }

                if (isConfirmPressed()) {
                    switch (selectedIndex) {
                        case 0:
                            startScene(false, 0);
                            break;
                        case 1:
                            showLoadMenu();
                            break;
                        case 2: // 退出游戏
                            exitRequested = true;
                            // The settings are saved before the application shuts down.
                            saveSettings();
                            GameMidlet.shutdown();
                            break;

                        case 3:
                            showSoundMenu();
                            break;

                        case 4:
                        case 5:
                            // Help pages are wrapped to 360 - textMargin = 300 px and start
                            // scrolling from the top.
                            helpLines = wrapText(introTexts[selectedIndex - 4], 360 - textMargin);
                            scrollOffset = 0;
                            autoScrollDone = false;
                            scrollDirection = 0;
                            openedFromTitle = true;
                            gameState = 3;
                            break;
                        case 6:
                            gameState = 34;
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 3:
            case 4:
                handleInput();
                break;

            case 5:
                // While the alternate options submenu is open, cancel closes only that submenu and
                // reactivates loadMenu, staying in state 5.
                if (confirmingLoad) {
                    loadConfirmMenu.update();
                    if (isCancelPressed()) {
                        confirmingLoad = false;
                        loadMenu.focus();
                    }
                    break;
                }
                // Cancel returns to the state the load menu was opened from, and refreshes the
                // game menu panel when that state is 7.
                loadMenu.update();
                if (isCancelPressed()) {
                    gameState = returnState;
                    if (gameState == 7) {
                        refreshPanel();
                    }
                }
                break;

            case 6:
                // confirmingOverwrite picks which of the two menus gets input. Cancel leaves state 6 in
                // either case.
                if (confirmingOverwrite) {
                    overwriteMenu.update();
                } else {
                    saveMenu.update();
                }
                if (isCancelPressed()) {
                    gameState = returnState;
                    if (gameState == 7) {
                        refreshPanel();
                    }
                }
                break;

            case 7:
                updateMenu();
                break;

            // Dialog text is shown two lines per page. The first menu press sets isConfirmShown and picks
            // typingStage: 2 when at least two lines remain from lineIndex, otherwise 1. The
            // next press turns the page or closes the dialog.
            case 10:
                if (isConfirmPressed()) {
                    if (!isConfirmShown) {
                        isConfirmShown = true;
                        if (speechLines.length - lineIndex >= 2) {
                            typingStage = 2;
                        } else {
                            typingStage = 1;
                        }
                    } else {
                        // The page turns only while lines exist past this pair. For example, with
                        // 5 lines lineIndex goes 0, 2, 4. At 4, 5-4=1 gives typingStage 1, and
                        // since 4 < 3 fails, the dialog then closes.
                        if (lineIndex < speechLines.length - 2) {
                            isConfirmShown = false;
                            lineIndex += 2;
                            typingStage = 0;
                            charIndex = 0;
                        } else {
                            // This is the last page. The four cached images are released and a
                            // collection is requested before the overworld takes over.
                            // dialog2.setMode(3) is skipped when Dialog2.mode is already 5.
                            returnState = 10;
                            if (Dialog2.mode != 5) {
                                dialog2.setMode(3);
                            }
                            portraitOnLeft = false;
                            speakerPortrait = null;
                            bgImageB = null;
                            bgImageC = null;
                            bgImageD = null;
                            gameState = 18;
                            System.gc();
                        }
                    }
                }
                break;

            case 11:
                if (isConfirmPressed() && closeDelay <= 0) {
                    returnToPrevious();
                }
                break;

            case 15:
                battle.update();
                break;

            // overworld
            case 18:
                if (paused) {
                    return;
                }

                // Any ready frame in state 18 resets the idle counter that holds the caption.
                idleFrames = 0;
                if (Dialog2.mode == 5) {
                    // Turn the player towards the pressed direction
                    if (isLeftPressed()) {
                        player.setDirection(0);
                        leftHeld = true;
                    }

                    if (isRightPressed()) {
                        player.setDirection(1);
                        rightHeld = true;
                    }

                    if (isUpPressed()) {
                        player.setDirection(2);
                        upHeld = true;
                    }

                    if (isDownPressed()) {
                        player.setDirection(3);
                        downHeld = true;
                    }

                    // Back toggles flight through setInFlight only when canFly is set.
                    // Otherwise it returns from handleKeys, so select, menu and talk input pressed in
                    // the same frame are dropped.
                    if (isBackPressed()) {
                        if (!canFly) {
                            return;
                        }
                        if (inFlight) {
                            System.out.println(" \u964d\u843d~~~");
                            setInFlight(false);
                        } else {
                            System.out.println(" \u5f00\u98de\u673a~~~");
                            setInFlight(true);
                        }
                    }

                    // Opening the menu stamps every timed sprite with the current time.
                    if (isSelectPressed()) {
                        openGameMenu();

                        for (int i = 0; i < effectPool.size(); i++) {
                            ((Sprite) effectPool.elementAt(i)).timestamp = System.currentTimeMillis();
                        }

                        gameState = 7;
                        break;
                    }

                    if (isCancelPressed()) {}

                    // Talking needs the player to be blocked by an NPC or an enemy. The sprite
                    // looked up by blockerName may be null, and then nothing happens.
                    if (isConfirmPressed() && (blockedByEnemy || blockedByNpc)) {
                        Sprite s = dialog2.findSprite(blockerName);
                        if (s != null) {
                            // A sprite in state 8 whose name is the same String object as blockerName
                            // is turned to direction 0 and put in state 5.
                            if (s.state == 8 && s.name == blockerName) {
                                s.setDirection(0);
                                s.state = 5;
                            }

                            if (s.script != null) {
                                if (Dialog2.mode == 5 && s.posY != 133) {
                                    s.setDirection(s.directionTo(player.col, player.row, player.direction));
                                }
                                dialog2.runScript(s.script);
                            }
                        }
                    }
                }
                break;

            case 24:
                if (isCancelPressed() && closeDelay <= 0) {
                    returnToPrevious();
                }
                break;

            case 25:
                if (isCancelPressed()) {
                    returnToPrevious();
                }
                break;

            case 33:
                // Menu leaves only once helpShown is set. Cancel or a hit on the area at (334,
                // 335) leaves at any time. Both drop soundMenu, and a returnState of 0 or -1
                // means there is nothing to return to, so showTitleMenu runs instead.
                if (isConfirmPressed() && helpShown) {
                    soundMenu = null;
                    if (returnState != 0 && returnState != -1) {
                        gameState = returnState;
                        if (gameState == 7) {
                            refreshPanel();
                        }
                    } else {
                        showTitleMenu();
                    }
                }

                if (isCancelPressed() || isInside(touchX, touchY, 334, 335, 16, 14)) {
                    soundMenu = null;
                    if (returnState != 0 && returnState != -1) {
                        gameState = returnState;
                        if (gameState == 7) {
                            refreshPanel();
                        }
                    } else {
                        showTitleMenu();
                    }
                }

                // Down or left steps soundSetting within 0..1. From 0 it becomes 1 and starts music
                // with playMusic(1). From 1 it wraps to 0, and the player is closed and set to
                // null. The rewind/play branch is reached only from -1.
                if (isDownPressed() || isLeftPressed()) {
                    if (soundSetting < 1) {
                        soundSetting++;
                        if (soundSetting != 0) {
                            playMusic(1);
                        } else {
                            soundPlayer.rewind();
                            soundPlayer.play();
                        }
                    } else {
                        soundSetting = 0;
                        soundPlayer.close();
                        soundPlayer = null;
                    }
                    saveSettings();
                    updateSoundLabel();
                }
                // This breaks unless up or right is pressed. Pressing both directions in one frame
                // applies both steps, leaving soundSetting where it began.
                if (!isUpPressed() && !isRightPressed()) {
                    break;
                }
                // Up or right walks the other way. From 1 it drops to 0 and closes the player.
                // From 0 it jumps to 1 and starts music. Rewind/play runs only when soundSetting
                // started above 1.
                if (soundSetting > 0) {
                    soundSetting--;
                    if (soundSetting > 0) {
                        soundPlayer.rewind();
                        soundPlayer.play();
                    } else {
                        soundPlayer.close();
                        soundPlayer = null;
                    }
                } else {
                    soundSetting = 1;
                    playMusic(1);
                }
                saveSettings();
                updateSoundLabel();
                break;

            case 34:
                // State 34: cancel moves on to the quit screen of state 35, and confirm returns to
                // the title.
                if (isCancelPressed()) {
                    gameState = 35;
                }

                if (isConfirmPressed()) {
                    gameState = 1;
                }
                break;

            case 35:
                if (isCancelPressed()) {
                    stopRequested = true;
                }

                // Data is saved before quitting. Cancel here only sets stopRequested and stays in
                // state 35.
                if (isConfirmPressed()) {
                    saveSettings();
                    GameMidlet.shutdown();
                    exitRequested = true;
                }
                break;

            case 36:
                // moreGamesImage is released on either way out.
                if (isCancelPressed()) {
                    gameState = 1;
                    moreGamesImage = null;
                }

                if (isConfirmPressed()) {
                    gameState = 35;
                    moreGamesImage = null;
                }
                break;

            case 38:
                // Cancel, or a hit on the 16x14 area at (334, 335), leaves with soundSetting 0.
                if (isCancelPressed() || isInside(touchX, touchY, 334, 335, 16, 14)) {
                    soundSetting = 0;
                    applySoundChoice();
                }
                // Select, or a hit on the area at (26, 335), leaves with soundSetting 1. If both
                // happen in one frame, applySoundChoice runs twice and soundSetting ends at 1.
                if (!isSelectPressed() && !isInside(touchX, touchY, 26, 335, 16, 14)) {
                    break;
                }
                soundSetting = 1;
                applySoundChoice();
                break;

            case 39:
                // Cancel in state 39 goes back to the map.
                if (isCancelPressed()) {
                    gameState = 18;

                    // Turn the stored pause times back into start times
                    for (int i = 0; i < effectPool.size(); i++) {
                        Sprite s = (Sprite) effectPool.elementAt(i);
                        s.timestamp = System.currentTimeMillis() - s.timestamp;
                    }
                    moreGamesImage = null;
                }

                // The order is showTitleMenu, then the title state, then ImageUtil.clear, then
                // unloadLevel(0).
                if (isConfirmPressed()) {
                    moreGamesImage = null;
                    showTitleMenu();
                    gameState = 1;
                    ImageUtil.clear();
                    unloadLevel(0);
                }
                break;

            case 101:
                // Option popup: onMenuSelect handles the choice. Cancel drops the popup and
                // returns to the map without resuming the script.
                dialog.update();
                if (isCancelPressed()) {
                    dialog = null;
                    gameState = 18;
                }
                break;

            case 109:
                // Shop main menu: cancel closes the shop and returns to the map.
                shop.mainMenu.update();
                if (isCancelPressed()) {
                    shop.mainMenu = null;
                    gameState = 18;
                }
                break;

            case 110:
                // Send the purchase SMS and apply what was bought
                if (isSelectPressed()) {
                    gameState = 124;

                    // actionType selects the purchase. gameState is set to 124 first. Each case
                    // then calls SmsSender.send and applies its effect on success. Nearly every
                    // branch ends in state 18 with a result or failure message, but success in
                    // cases 9 and 16 leaves gameState at 124.
                    switch (actionType) {
                        case 0:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                expBoost = 1;
                                dialog2.showMessage("\u7ecf\u9a8c\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 1:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                expBoost = 2;
                                dialog2.showMessage("\u7ecf\u9a8c\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 2:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                score = 1;
                                dialog2.showMessage("\u91d1\u94b1\u6389\u843d\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 3:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                score = 2;
                                dialog2.showMessage("\u91d1\u94b1\u6389\u843d\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 4:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                instantSave = true;
                                dialog2.showMessage("\u6e38\u620f\u5df2\u7ecf\u53ef\u4ee5\u5373\u65f6\u5b58\u6863\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 5:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                lastSelectIdx = 1;
                                dialog2.showMessage("\u6218\u529b\u83b7\u5f97\u4ee5\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a2\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 6:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                lastSelectIdx = 2;
                                dialog2.showMessage("\u6218\u529b\u83b7\u5f97\u4ee5\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a5\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 7:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                // Each party position gets two levelUp calls.
                                for (int i = 0; i < characters.size(); i++) {
                                    levelUp(i);
                                    levelUp(i);
                                }
                                dialog2.showMessage("\u5168\u89d2\u8272\u7b49\u7ea7\u63d0\u53472\u7ea7\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 8:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                // Five random items
                                for (int i = 0; i < 5; i++) {
                                    int slot = 0;
                                    // random(0, 47) picks the item id for each of the five items.
                                    int itemId = ImageUtil.random(0, 47);
                                    dialog2.addItem(itemId, 1, false);
                                }
                                dialog2.showMessage("\u5df2\u6210\u529f\u8d2d\u4e70\u300a\u9a91\u58eb\u300b\u5e78\u798f\u5927\u793c\u5305\uff0c\u5f97\u52305\u6837\u7269\u54c1\u8bf7\u67e5\u6536",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 9:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                int start = 0;
                                // For each member, stat columns 6 and 7 are copied into columns 0
                                // and 1. For example, a row with [6]=120 and [7]=40 ends with
                                // [0]=120 and [1]=40. playerStats has 4 rows, so a party larger
                                // than 4 would throw here.
                                for (int i = 0; i < characters.size(); i++) {
                                    int member = i;
                                    playerStats[member][0] = playerStats[member][6];
                                    playerStats[member][1] = playerStats[member][7];
                                }
                                battle.refreshParty();
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 16:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 17:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                encounterSwitch = true;
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 18:
                            if (SmsSender.send(sendNumber, inputText, smsCommand)) {
                                gameState = 18;
                                dialog2.addGold(20000, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        default:
                            break;
                    }
                }
                // 【取消发送信息】
                if (isCancelPressed()) {
                    // Cancel returns to battle for action 9, otherwise to state 115.
                    if (actionType == 9) {
                        gameState = 15;
                        return;
                    }
                    gameState = 115;
                }

                // Left and right move hudTop between 0 and hudRight.
                if (isLeftPressed() && hudTop > 0) {
                    hudTop--;
                }

                if (isRightPressed() && hudTop < hudRight) {
                    hudTop++;
                }
                break;

            case 111:
                // Cancel in the option popup returns focus to the item list in state 112.
                shop.optionMenu.update();
                if (isCancelPressed()) {
                    shop.optionMenu = null;
                    shop.itemMenu.focus();
                    gameState = 112;
                }
                break;

            case 112:
                // With the quantity panel open, up lowers itemCount, not below 0, and down raises
                // it.
                if (isDetailOpen) {
                    if (isUpPressed()) {
                        itemCount--;
                        if (itemCount < 0) {
                            itemCount = 0;
                        }
                    }
                    if (isDownPressed()) {
                        itemCount++;
                        // When shop.tradeType is not 0, the count is capped at
                        // availableCounts[shopItemIds[shop.itemIndex]]. For example, with that value at 3,
                        // pressing down at 3 stays at 3. Mode 0 applies no cap here.
                        if (shop.tradeType != 0) {
                            if (itemCount > availableCounts[shopItemIds[shop.itemIndex]]) {
                                itemCount = availableCounts[shopItemIds[shop.itemIndex]];
                            }
                        } else if (gold - itemPrices[shop.itemIndex] * itemCount < 0) {}
                    }
                }

                // The item list still takes input while the quantity panel is open.
                shop.itemMenu.update();

                // The first cancel closes the quantity panel and resets the count. A second cancel
                // closes the item list and refocuses the shop's main menu in state 109.
                if (isCancelPressed()) {
                    if (isDetailOpen) {
                        isDetailOpen = false;
                        itemCount = 0;
                        break;
                    }
                    shop.itemMenu = null;
                    shop.mainMenu.focus();
                    gameState = 109;
                }
                break;

            case 115:
                if (isConfirmPressed()) {
                    // menuKind picks the service and the menu entry picks the action. Entry 1
                    // shows the offer text and entry 2 backs out to helpMenu in state 114. Service 7
                    // uses entries 6 and 7 instead.
                    int index = battleMenu.getSelectedIndex();
                    switch (menuKind) {
                        case 1:  // 经验
                            switch (index) {
                                case 1:
                                    // Which text is shown depends on the current level, 0 or 1. At
                                    // level 2, nothing is shown. score and lastSelectIdx
                                    // follow the same rule.
                                    if (expBoost == 0) {
                                        dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
                                                0, true, false);
                                        break;
                                    }
                                    if (expBoost == 1) {
                                        dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff01",
                                                0, true, false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    helpMenu.focus();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:  // 金钱
                            switch (index) {
                                case 1:
                                    if (score == 0) {
                                        dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u91d1\u94b1\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
                                                0, true, false);
                                        break;
                                    }
                                    if (score == 1) {
                                        dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u91d1\u94b1\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff01",
                                                0, true, false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    helpMenu.focus();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:  // 即时存档
                            switch (index) {
                                case 1:
                                    dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u83b7\u5f97\u7684\u5373\u65f6\u5b58\u6863\u7684\u529f\u80fd\uff01",
                                            0, true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    helpMenu.focus();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 4:  // 战力
                            switch (index) {
                                case 1:
                                    if (lastSelectIdx == 0) {
                                        dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u6218\u529b\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
                                                0, true, false);
                                        break;
                                    }
                                    if (lastSelectIdx == 1) {
                                        dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u6218\u529b\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff01",
                                                0, true, false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    helpMenu.focus();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            switch (index) {
                                case 1:
                                    dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u5168\u4f53\u89d2\u8272\u7b49\u7ea7\u63d0\u53472\u7ea7",
                                            0, true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    helpMenu.focus();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 6:
                            switch (index) {
                                case 1:
                                    dialog2.showMessage("\u8d2d\u4e70\u300a\u9a91\u58eb\u300b\u5e78\u798f\u5927\u793c\u5305\uff0c\u968f\u673a\u83b7\u5f975\u4ef6\u7269\u54c1\u9053\u5177",
                                            0, true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    helpMenu.focus();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 7:
                            switch (index) {
                                case 6:
                                    dialog2.showMessage("\u8d2d\u4e70\u9876\u7ea7\u9b54\u77f3\u4e00\u9897", 0, true, false);
                                    break;
                                case 7:
                                    battleMenu = null;
                                    helpMenu.focus();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;

                        case 8:
                            switch (index) {
                                case 1:
                                    dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u5f97\u5230\u6728\u677f2\u5757",
                                            0, true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    helpMenu.focus();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 9:  // 遇敌开关
                            switch (index) {
                                case 0:
                                    // Entry 0 toggles autoMode and relabels helpMenu.items[9], but
                                    // only after encounterSwitch has been set by a successful
                                    // action 17.
                                    if (encounterSwitch) {
                                        if (autoMode) {
                                            autoMode = false;
                                            helpMenu.items[9] = "\u9047\u654c\u5f00\u5173(\u5df2\u5173\u95ed)";
                                        } else {
                                            autoMode = true;
                                            helpMenu.items[9] = "\u9047\u654c\u5f00\u5173(\u5df2\u5f00\u542f)";
                                        }
                                        battleMenu = null;
                                        helpMenu.focus();
                                        gameState = 114;
                                    }
                                    break;
                                case 1:
                                    if (encounterSwitch) {
                                        dialog2.showMessage("\u5f00\u542f\u9047\u654c\u5f00\u5173\u9047\u5230\u654c\u4eba\u5c06\u4e0d\u4f1a\u8fdb\u5165\u6218\u6597\uff0c\u5173\u95ed\u6062\u590d\u6b63\u5e38",
                                                0, true, false);
                                        break;
                                    }
                                    dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u8d2d\u4e70\u9047\u654c\u5f00\u5173\u529f\u80fd",
                                            0, true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    helpMenu.focus();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;

                        case 10:  // 金钱
                            switch (index) {
                                case 1:
                                    dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u5f97\u523020000G", 0, true,
                                            false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    helpMenu.focus();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }

                // battleMenu is null after a back-out above, so it is checked before its update.
                if (battleMenu != null) {
                    battleMenu.update();
                }

                // Cancel always backs out to helpMenu in state 114, even after a selection in the
                // same frame.
                if (isCancelPressed()) {
                    battleMenu = null;
                    helpMenu.focus();
                    gameState = 114;
                }
                break;

            case 116:
                if (isConfirmPressed()) {
                    switch (confirmMenu.getSelectedIndex()) {
                        case 1:
                            gameState = 15;
                            battle.resume();
                            confirmMenu = null;
                            break;
                        default:
                            break;
                    }
                }
                // Choosing entry 1 sets confirmMenu to null before this point, so the check keeps update
                // from running on a closed menu.
                if (confirmMenu != null) {
                    confirmMenu.update();
                }
                break;

            case 126:
                // When resumeState is 25, returnToPrevious runs with closeDelay reset. gameState
                // is then set to resumeState anyway. Music restarts only when soundSetting is nonzero:
                // track 2 when battleActive is set, otherwise track 1.
                if (isCancelPressed()) {
                    if (resumeState == 25) {
                        closeDelay = 0;
                        returnToPrevious();
                    }

                    gameState = resumeState;
                    if (soundSetting != 0) {
                        if (battleActive) {
                            playMusic(2);
                            break;
                        }
                        playMusic(1);
                    }
                }
                break;

            default:
                break;
        }
    }
	/**
	 * Handles a menu choice. selector is compared by identity with each menu this canvas holds to
	 * decide what the choice means. Only eventType 0 is handled: shop categories and items, load
	 * and save slots with their confirm popups, the script option popup, and the battle action
	 * menu.
	 */
	void onMenuSelect(Object selector, int eventType, int selectedIndex)
	{
		switch (eventType)
		{
			// 选择
			case 0:
				// 如果选中选项是商店的总菜单
				if (selector == shop.mainMenu)
				{
					// 设置物品栏分类类型
					shop.tradeType = selectedIndex;
					// 创建对应的物品栏
					shop.openItemList();
				}
				// 选中物品栏中的物品
				else if (selector == shop.itemMenu)
				{
					// 获得选中物品的编号
					shop.itemIndex = shop.itemMenu.getSelectedIndex();
					shop.optionMenu = null;
					// Choosing an item always returns to state 112. The first choice opens the
					// quantity panel; a second choice while the panel is open completes the trade
					// for itemCount units.
					gameState =112;
					if(!this.isDetailOpen){
						//显示详细信息 
						this.isDetailOpen = true;
					}else{
						//如果是在购买
						if(shop.tradeType ==0){
							//判断是否有足够的钱
							if(this.gold-this.itemPrices[shop.itemIndex]*this.itemCount<0){
								//如果钱不够
								dialog2.showMessage("真遗憾，钱不够！",0,true,false);
								this.isDetailOpen = false;
								this.itemCount =0;
								return;
							}else{
								// 否则 进行交易 算金币  更新库存 
								for(int i=0;i<this.itemCount;i++){
									// Buying charges itemPrices[itemIndex] and adds one item of id
									// shopItemIds[itemIndex] per unit, so 3 units at 50 make three
									// changeGold(-50) calls and three addItem calls. The check
									// above compares gold with the full total first, so a purchase
									// is all or nothing.
									dialog2.changeGold(-itemPrices[shop.itemIndex],false);
									dialog2.addItem(shopItemIds[shop.itemIndex],1,false);
								}
								if(this.itemCount!=0){
									dialog2.showMessage("购买成功！",0,true,false); 
								}
								this.isDetailOpen = false;
								this.itemCount =0;
							}
						}else{
							//如果是出售
							for(int i=0;i<this.itemCount;i++){
								// Selling credits the unit price once per unit. In state 112,
								// itemCount is capped at availableCounts for this item, so
								// equipped copies are not sold.
								dialog2.changeGold(itemPrices[shop.itemIndex],false);
								// The shop list index is mapped through shopItemIds to the stock
								// index.
								itemCounts[shopItemIds[shop.itemIndex]]--;
							}
							if(this.itemCount!=0){
								dialog2.showMessage("卖出成功！",0,true,false); 
							}
							isDetailOpen = false;
							this.itemCount =0;
						}
					}
				}
				else if (selector == this.loadMenu)
				{
					
					// Only a slot that holds a record opens the load confirmation; choosing an
					// empty slot does nothing.
					if(hasSave(selectedIndex)){
						  pendingSlot = selectedIndex;
						  this.confirmingLoad =true;
					      String[] menuLabels = new String[]{"读取","取消"}; 
					      loadConfirmMenu = new Menu(null,menuLabels,0,240,menuLabels.length,1,130);
					      loadConfirmMenu.show();
					      loadConfirmMenu.isPopup=true;
					      
					}
				}
				else if (selector == this.loadConfirmMenu){
					if(selectedIndex==0){
						// 读取选中的存档
						releaseImages();
						this.loadMenu = null;
						clearCaches();
						startScene(true,pendingSlot);
										
					}else{
						// 取消则返回读档菜单
						this.confirmingLoad =false;
						loadMenu.focus();
					}
					
				}else if(selector == this.overwriteMenu){
					if(selectedIndex==0){
						// 存到停留的档
						saveGame(saveMenu.focusIndex); 
						releaseImages();
					}else{
						// 取消则返回存档菜单
						confirmingOverwrite=false;
						saveMenu.focus();
					} 
				}else if(selector == this.saveMenu)
				{
					try {
						// Opening the slot's store, creating it if needed, shows whether a save
						// exists. An existing save asks for confirmation, and an empty slot is
						// written at once.
						RecordStore recordStore = RecordStore.openRecordStore(new StringBuffer()
								.append("huanjing").append(selectedIndex)
								.toString(),true);
						int recordNumber = recordStore.getNumRecords();
						recordStore.closeRecordStore();
						if(recordNumber>0){
							confirmingOverwrite =true;
						      String[] menuLabels = new String[]{"确定覆盖存档","取消覆盖存档"}; 
						      overwriteMenu = new Menu(null,menuLabels,0,240,menuLabels.length,1,130);
						      overwriteMenu.show();
						      overwriteMenu.isPopup=true;
						}else
							//else执行存档
						{
							saveGame(selectedIndex);
							releaseImages();
						}
						
						
					} catch (RecordStoreFullException r) {
						r.printStackTrace();
					} catch (RecordStoreNotFoundException rt) {
					rt.printStackTrace();
					} catch (RecordStoreException rt) {
						rt.printStackTrace();
					}
				}
				else if (selector == this.dialog)
				{
					// The picked option is stored as story value optionIndex before the script
					// resumes with message, back in state 18.
					int selectedOption = dialog.getSelectedIndex();
					dialog = null; 
					gameState = 18;
					Dialog2.putInt("optionIndex", selectedOption);
					dialog2.resumeScript(message);
				}
				else if (selector == this.battle.actionMenu)
				{
					battle.selectAction(selectedIndex);
				}
				break;
		}
	}

	/**
	 * Goes back to the screen recorded in returnState and refocuses its menu.
	 */
	void returnToPrevious()
	{
		// An open battle popup regains focus first and is marked for redraw.
		if(this.battle.popupMenu!=null){
			battle.popupMenu.focus();
			battle.popupMenu.dirty = true;
		}
		activeMenu = null;
		elapsed = 0;
		if (!battleActive)
			dialog2.setMode(3);
		ImageUtil.collectGarbage();

		// Returning to the shop: after buying, the item list stays; after selling, openItemList
		// rebuilds it in state 109.
		if (returnState == 112)
		{
			if(shop.tradeType ==0){
				gameState = 112;
				shop.itemMenu.focus();
			}else{
				shop.itemMenu = null;
				gameState =109;
				shop.openItemList();
			}
		}
		else if(returnState == 6){
			// 从存档菜单返回
			this.saveMenu =null;
			gameState = 18;
		}else
		{
			// Any other return state is restored directly, and the picture images are dropped.
			gameState = returnState;
			pictureImages[0] = null;
			pictureImages[1] = null;
			pictureImages[2] = null;
		}
		// These return states refocus their menu, which must still exist.
		if (returnState == 115)
		{
			battleMenu.focus();
		}
		if (returnState == 125)
		{
			pauseMenu.focus();
		}
		if (returnState == 111)
		{
			shop.optionMenu.focus();
		}
		// animTimer and lineIndex restart, so the next state-25 or dialog run begins from the
		// start.
		animTimer = 0;
		lineIndex = 0;
		
	}

	/**
	 * Builds the label for one save slot from its header string, or the no-save text when the
	 * store is empty. Reading creates the store if it is missing. An error leaves the label as it
	 * was.
	 */
	public void loadSlotInfo(int index)
	{

		try
		{
			RecordStore fileRecordStore = RecordStore.openRecordStore(
					new StringBuffer().append("huanjing").append(index).toString(), true);
			if (fileRecordStore.getNumRecords() <= 0)
			{
				archiveSlots[index] = new StringBuffer().append(
						archiveLabels[index]).append(" ").append("没有存档").toString();
				fileRecordStore.closeRecordStore();
				return;
			}
			byte[] loadBytes = fileRecordStore.getRecord(1);
			ByteArrayInputStream loadArrayInputStream = new ByteArrayInputStream(
					loadBytes);
			DataInputStream loadDataInputStream = new DataInputStream(
					loadArrayInputStream);
			savedCaption = loadDataInputStream.readUTF();

			archiveSlots[index] = new StringBuffer().append(
					archiveLabels[index]).append("  ").append(savedCaption).toString();

			loadDataInputStream.close();
			fileRecordStore.closeRecordStore();
			loadArrayInputStream.close();
			loadDataInputStream.close();
			loadBytes = null;
			loadArrayInputStream = null;
			loadDataInputStream = null;
			ImageUtil.collectGarbage();
		} catch (Exception e)
		{
		}
	}

	/**
	 * hero is a row of playerStats, item an item id. Types 4 and 5 add columns 7 and 8 as flat values;
	 * types 6 and 7 add them as percents of the maxima in columns 6 and 7, e.g. 30 of a 200 max
	 * gives 60.
	 */
	void useItem(int hero, int item)
	{
		if (itemValue(item, 2) == 4 || itemValue(item, 2) == 5)
		{
			playerStats[hero][0] += itemValue(item, 7);
			playerStats[hero][1] += itemValue(item, 8);
		}
		if (itemValue(item, 2) == 6 || itemValue(item, 2) == 7)
		{
			playerStats[hero][0] += itemValue(item, 7) * playerStats[hero][6] / 100;
			playerStats[hero][1] += itemValue(item, 8) * playerStats[hero][7] / 100;
		}
		// Both values are then capped at their maxima, so healing never goes past them.
		if (playerStats[hero][0] > playerStats[hero][6])
		{
			playerStats[hero][0] = playerStats[hero][6];
		}
		if (playerStats[hero][1] > playerStats[hero][7])
		{
			playerStats[hero][1] = playerStats[hero][7];
		}
		// Outside battle, using an item returns to the game menu state.
		if (!battleActive)
		{
			gameState = 7;
		}
		// The owned count drops by one. When it reaches 0, the cached usable list is rebuilt and
		// the selection pulled back inside it, unless the list is now null.
		itemCounts[item]--;
		if (itemCounts[item] <= 0)
		{
			usableItemIds = usableItems();// 库存中当前可用物品的更新
			// 如果选中的道具超出了 现物品的范围
			if(usableItemIds != null){
				if (this.selectedItem > usableItemIds.length - 1)
				{
					this.selectedItem = (byte) (usableItemIds.length - 1);
				}
			}
		}
	}

	/**
	 * Copies the owned counts, then subtracts one for each item worn by any of the four heroes in
	 * slots 0 to 4.
	 */
	void refreshAvailableCounts()
	{
		for (int i = 0; i < availableCounts.length; i++)
		{
			availableCounts[i] = itemCounts[i];
		}
		// 减去已装备的物品
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 5; j++)
			{
				if (equipIds[i][j] >= 0)
				{
					availableCounts[equipIds[i][j]]--;
				}
			}
		}
	}

	// 释放图片函数
	void releaseImages()
	{
		// References are cleared so collectGarbage can reclaim them; openGameMenu reloads whatever
		// is null.
		frameImage = null;
		// Every reference dropped here is one that openGameMenu reloads on the next open.
		focusBorder = null;
		digit0 = null;
		digit1 = null;
		classImage = null;
		statLabelsImage = null;
		changeRoleImage = null;
		gaugeLabelsImage = null;
		expBarImage = null;
		cornImage = null;
		cornImage1 = null;
		portraitImage = null;
		dotImage = null;
		separatorImage = null;
		menuItem0 = null;
		menuItem1 = null;
		iconSheet = null;
		menuBgImage = null;
		soundArrowImage = null;
		if (roleHeadImages != null)
		{
			for (int i = 0; i < roleHeadImages.length; i++)
			{
				roleHeadImages[i] = null;
			}
			roleHeadImages = null;
		}
		ImageUtil.collectGarbage();
	}

	/**
	 * Prepares the game menu. It loads every missing menu image and the four role heads, makes
	 * fresh tab and character lists and a text box, and records 18 as the state to return to. It
	 * then enters state 7 on tab 0 with the first party member.
	 */
	void openGameMenu()
	{
		// 如果是第一次进入
		if (frameImage == null)
			frameImage = GameScreen.loadImage("caidan", 4, null);
		if (focusBorder == null)
			focusBorder = GameScreen.loadImage("focusBorder", 4, null);
		if (digit0 == null)
			digit0 = GameScreen.loadImage("number0", 4, null);
		if (digit1 == null)
			digit1 = GameScreen.loadImage("number1", 4, null);
		if (classImage == null)
			classImage = GameScreen.loadImage("roleNames", 4, null);
		if (statLabelsImage == null)
			statLabelsImage = loadImage("state0", 4, null);
		if (changeRoleImage == null)
			changeRoleImage = loadImage("changerole", 4, null);
		if (gaugeLabelsImage == null)
			gaugeLabelsImage = GameScreen.loadImage("state1", 4, null);
		if (expBarImage == null)
			expBarImage = loadImage("expBorder", 4, null);
		if (cornImage == null)
			cornImage = loadImage("corn", 4, null);
		if (cornImage1 == null)
			cornImage1 = loadImage("corn1", 4, null);
		if (portraitImage == null)
			portraitImage = loadImage("ren", 4, null);
		if (dotImage == null)
			dotImage = loadImage("pointer", 4, null);
		if (separatorImage == null)
			separatorImage = loadImage("opera", 4, null);
		if (menuItem0 == null)
			menuItem0 = loadImage("menuItem0", 4, null);
		if (menuItem1 == null)
			menuItem1 = loadImage("menuItem1", 4, null);
		if (menuBgImage == null)
			menuBgImage = loadImage("menuBg", 4, null);
		if (soundArrowImage == null)
			soundArrowImage = loadImage("c", 4, null);
		if (iconSheet == null)
			iconSheet = GameScreen.loadImage("armicon", 1, null);

		if (roleHeadImages == null)
		{
			roleHeadImages = new Image[4];
			for (int i = 0; i < roleHeadImages.length; i++)
			{
				roleHeadImages[i] = loadImage(new StringBuffer().append(
						"roleHead").append(i).toString(), 4, null);
			}
		}
		tabList = new Menu(null, null, 0, 0, 1, 1, 10);
		characterList = new Menu(null, null, 0, 0, 1, 1, 10);
		textBox = new TextBox("                   ", 95, 165, font
				.getHeight(), 1, font);
		detailOpen = false;
		mainTabSelected = true;
		returnState = 18;
		gameState = 7;
		menuCursor = 0;
		cursorSlot = 0;
	}

	/**
	 * Refreshes both slot labels, builds the save menu and enters state 6, recording the calling
	 * state in returnState.
	 */
	void showSaveMenu()
	{
		confirmingOverwrite = false;
		for (int i = 0; i < archiveSlots.length; i++)
		{
			loadSlotInfo(i);
		}
		saveMenu = new Menu(null, new String[]{archiveSlots[0], archiveSlots[1]}, 0, 0, 3, 1, 335);
		saveMenu.fullWidth = true;
		saveMenu.arrange();
		saveMenu.show();
		saveMenu.focus();
		saveMenu.returnsToParent = true;
		returnState = gameState;
		gameState = 6;
	}

	/**
	 * Builds the sound menu with the current on/off label and enters state 33 with helpShown
	 * unchanged. That state draws this menu only while helpShown is false.
	 */
	void showSoundMenu()
	{
		soundMenu = new Menu(null, soundLabels, 0, 0, 1, 1, 110);
		updateSoundLabel();
		soundMenu.returnsToParent = true;
		soundMenu.arrange();
		soundMenu.show();
		soundMenu.focus();
		returnState = gameState;
		gameState = 33;
	}

	/**
	 * Enters state 33 with helpShown set. That state then draws the framed on/off panel instead of
	 * soundMenu, and confirm can leave it.
	 */
	void showHelp()
	{
		helpShown = true;
		returnState = gameState;
		gameState = 33;
	}

	/**
	 * Two-entry popup in state 116; choosing entry 1 resumes the battle in state 15.
	 * currentMessage shows damageDealt, which the constructor sets to 1.
	 */
	void showReviveMenu()
	{
		String[] reviveOptions = new String[2];
		reviveOptions[0] = "即时复活";
		reviveOptions[1] = "退出游戏";
		confirmMenu = new Menu(null, reviveOptions, 0, 40, 2, 1, 100);
		confirmMenu.isPopup = true;
		confirmMenu.show();
		gameState = 116;
		currentMessage = new StringBuffer().append("每条短信资费").append(damageDealt)
				.append("元").toString();
	}

	/**
	 * Refreshes both slot labels and enters state 5 with a new load menu, recording the calling
	 * state.
	 */
	void showLoadMenu()
	{
		confirmingLoad = false;
		for (int i = 0; i < archiveSlots.length; i++)
		{
			loadSlotInfo(i);
		}
		// 用于读档
		if (returnState == 1)
		{
			loadMenu = new Menu(null, archiveSlots, 0, 0, 3, 1, 335);
		} else
		{
			loadMenu = new Menu(null, archiveSlots, 0, 0, 3, 1, 335);
		}
		loadMenu.returnsToParent = true;
		loadMenu.fullWidth = true;
		loadMenu.arrange();
		loadMenu.show();
		loadMenu.focus();
		returnState = gameState;
		gameState = 5;
	}

	/**
	 * Shows optionItems as a popup in state 101. onMenuSelect resumes the script with the choice,
	 * and cancel returns to state 18.
	 */
	void showOptionMenu()
	{
		dialog = new Menu(null, optionItems, 0, 100, optionItems.length, 1, 130);
		dialog.show();
		dialog.isPopup = true;
		gameState = 101;
	}

	byte[] listItemsByType(int t)
	{
		refreshAvailableCounts();
		int hero = ((Slot) characters.elementAt(cursorSlot)).heroId;
		int options = 0;
		byte[] parsedOptions = null;
		byte[] temp = new byte[8];
		for (int i = 0; i < itemCounts.length; i++)
		{
			if (itemValue(i, 2) <= 3 && availableCounts[i] > 0)
			{
				if (hero == 4)
					hero = 0;
				if (itemValue(i, 1) == hero || itemValue(i, 1) == 99)
				{
					if (itemValue(i, 2) == t && t < 4
							|| itemValue(i, 2) == -1 && t == 4)
					{
						temp[options] = (byte) i;
						options++;
					}
				}
			}
		}
		if (options > 0)
		{
			parsedOptions = new byte[options];
			for (int i = 0; i < options; i++)
			{
				parsedOptions[i] = temp[i];
			}
		}
		return parsedOptions;
	}

	void applyToSprite(Sprite sprite, int direction)
	{
		sprite.setDirection(direction);
	}

	void updateSprite(Sprite sprite)
	{
		if (canMove(sprite))
		{
			sprite.move(sprite.direction);
		} else
		{
			wander(sprite, 1);
			if (canMove(sprite))
			{
				sprite.move(sprite.direction);
			}
		}
	}

	// 只绘制图片中 (x, y) 起 width*height 的区域到 (x1, y1)
	public static void drawClippedImage(Graphics g, Image src, int x1, int y1,
			int x, int y, int width, int height)
	{
		g.setClip(x1, y1, width, height);
		g.drawImage(src, x1 - x, y1 - y, Graphics.LEFT | Graphics.TOP);
	}

	void repaintNow()
	{
		repaint();
		serviceRepaints();
	}

	// 设定index的状态播放出对应的音乐
	void playMusic(int index)
	{
		// Music plays only when soundSetting is above 0; any current player is closed before a new one
		// is made.
		if (soundSetting > 0)
		{
			if (soundPlayer != null)
			{
				soundPlayer.close();
				soundPlayer = null;
			}
			String filename = null;
			switch (index)
			{
			case 1:
				filename = bgmFile;
				break;
			case 2:
				if (battle.bossFight)
				{
					filename = "/zhandou.mid";
				} else
				{
					filename = "/zhandou.mid";
				}
				break;
			case 3:
				filename = "/logo.mid";
				break;
			}
			if (index == 3)
			{
				soundPlayer = new Dialog(filename, 1);
			} else
			{
				soundPlayer = new Dialog(filename, -1);
			}
			soundPlayer.play();
		}
	}

	/**
	 * 导入图片 默认加上 .p <BR>
	 * 按 level 对应地放在不同的文件夹下 <BR>
	 * 出错时返回 2x2 的空图片
	 * 
	 * @param filename
	 *            图片名
	 * @param level
	 *            0 根目录... 1 gameRes 2 map 3 action 4 Ui 5 fightUi 6 logo
	 * @param maskFile
	 *            附加的 .pt 图名 可为 null
	 * @return 图片
	 */
	public static Image loadImage(String filename, int level, String maskFile)
	{
		Image image = null;
		String byteFile = null, maskfilePath = null;// 默认null
		if (filename != null)
			filename = filename.toLowerCase();
		if (maskFile != null)
			maskFile = maskFile.toLowerCase();
		try
		{
			switch (level)
			{
			case 0:
				byteFile = new StringBuffer().append("/").append(filename).append(
						".p").toString();
				break;
			case 1:
				byteFile = new StringBuffer().append("/gameRes/").append(filename)
						.append(".p").toString();
				break;
			case 2:
				byteFile = new StringBuffer().append("/map").append(filename)
						.toString();
				break;
			case 3:
				byteFile = new StringBuffer().append("/action/").append(filename)
						.append(".p").toString();
				break;
			case 4:
				byteFile = new StringBuffer().append("/Ui/").append(filename)
						.append(".p").toString();
				break;
			case 5:
				byteFile = new StringBuffer().append("/fightUi/").append(filename)
						.append(".p").toString();
				break;
			case 6:
				byteFile = new StringBuffer().append("/logo/").append(filename)
						.append(".p").toString();
				break;
			}
			// 如果有组件的路径
			if (maskFile != null)
			{
				switch (level)
				{
				case 0:
					maskfilePath = new StringBuffer().append("/").append(maskFile)
							.append(".pt").toString();
					break;
				case 1:
					maskfilePath = new StringBuffer().append("/gameRes/").append(
							maskFile).append(".pt").toString();
					break;
				case 2:
					maskfilePath = new StringBuffer().append("/map").append(
							maskFile).append(".pt").toString();
					break;
				case 3:
					maskfilePath = new StringBuffer().append("/action/").append(
							maskFile).append(".pt").toString();
					break;
				case 4:
					maskfilePath = new StringBuffer().append("/Ui/").append(maskFile)
							.append(".pt").toString();
					break;
				}
			}
			Object buffImage = null;
			String key;// 缓存用的键值
			if (maskFile == null)
			{
				key = byteFile;
			} else
			{
				key = new StringBuffer().append(byteFile).append(maskfilePath)
						.toString();
			}

			if (imageCache.containsKey(key))
			{
				buffImage = imageCache.get(key);
				if (buffImage == null)// 如果保存后被弄成了null；
				{
					if (maskFile == null)
						image = ImageUtil.createImage(byteFile);
					else
						image = ImageUtil.createMaskedImage(byteFile, maskfilePath);
					imageCache.put(key, image);
				} else
				{
					image = (Image) buffImage;
				}
			} else
			{
				System.out.println(new StringBuffer().append(byteFile).append(
						"  asdf fdfd ").toString());
				// ----------------------
				if (maskFile == null)
					image = ImageUtil.createImage(byteFile);
				else
					image = ImageUtil.createMaskedImage(byteFile, maskfilePath);
				if (level == 3)// 目前只招式用缓存
					imageCache.put(key, image);
			}
			return image;
		} catch (Exception e)
		{
			// 读取失败时用一张空白小图代替
			e.printStackTrace();
			return Image.createImage(2, 2);
		}
	}

	static Animation2 loadAnimation(String filename, String[] images,
			String[] masks)
	{
		Animation2 anim;
		String key = new StringBuffer().append("/action/").append(
				filename.toLowerCase()).append(".an").toString();
		// The cache key appends masks through String.valueOf, which for an array gives an
		// identity string, so a lookup hits only for the same array instance, or when both calls
		// pass null.
		if (imageCache.containsKey(new StringBuffer().append(key).append(
				masks).toString()))
		{
			anim = (Animation2) imageCache.get(new StringBuffer().append(key)
					.append(masks).toString());
			// A cached animation whose frames were cleared is reloaded frame by frame from the
			// names in images at level 3, with masks when masks is given.
			if (anim.frames == null)
			{
				anim.frames = new Image[images.length];
				for (int i = 0; i < images.length; i++)
				{
					if (masks == null)
						anim.frames[i] = GameScreen.loadImage(images[i], 3,
								null);
					else
						anim.frames[i] = GameScreen.loadImage(images[i], 3,
								masks[i]);
				}
			}
		} else
		{
			anim = Animation2.load(key, images, masks);
			imageCache.put(new StringBuffer().append(key).append(masks)
					.toString(), anim);
		}
		return anim;
	}

	void clearCaches()
	{
		// 垃圾回收
		for (int i = 0; i < sprites.size(); i++)
		{
			((Sprite) sprites.elementAt(i)).release();
		}
		sprites.removeAllElements();
		effectPool.removeAllElements();
		imageCache.clear();
		ImageUtil.collectGarbage();
	}

	void paintConfirmLabels(Graphics g)
	{
		leftLabel = null;
		rightLabel = null;
		g.setClip(0, 0, 360, 360);
		int y = 360 - fontHeight;
		switch (gameState)
		{
		case 34:
			rightLabel = "是";
			leftLabel = "否";
			drawOutlinedString(g, leftLabel, 2, y - 5, colorGreen, 0, font);
			drawOutlinedString(g, rightLabel, 360
					- font.stringWidth(rightLabel) - 2, y - 5, colorRed, 0,
					font);
			break;
		case 35: 
			rightLabel = "退出";
			leftLabel = "确定";
			drawOutlinedString(g, leftLabel, 2, y - 5, colorRed, 0, font);
			drawOutlinedString(g, rightLabel, 360
					- font.stringWidth(rightLabel) - 2, y - 5, colorGreen, 0,
					font);
			break;
		}
	}

	void paintSoftKeys(Graphics graphics) {
		this.leftLabel = null;
		this.rightLabel = null;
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

		int lineY = 360 - fontHeight;
		if (battleActive && gameState != 126)
			lineY = 360 - fontHeight - 35;
		// shadow pass, then the labels themselves one pixel offset
		graphics.setColor(colorBlack);
		if (this.leftLabel != null)
			graphics.drawString(this.leftLabel, 2, lineY - 2, Graphics.TOP | Graphics.LEFT);
		if (this.rightLabel != null && (!this.rightLabel.equals("\u8fd4\u56de") || gameState == 114 || gameState == 115 || gameState == 39))
			graphics.drawString(this.rightLabel, 360 - font.stringWidth(this.rightLabel) - 2, lineY - 2, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(textColor);
		if (this.leftLabel != null)
			graphics.drawString(this.leftLabel, 3, lineY - 1, Graphics.TOP | Graphics.LEFT);
		if (this.rightLabel != null)
			if (this.rightLabel.equals("\u8fd4\u56de") && gameState != 114 && gameState != 115 && gameState != 39) {
				drawBackButton(graphics);
			} else {
				graphics.drawString(this.rightLabel, 360 - font.stringWidth(this.rightLabel) - 1, lineY - 1, Graphics.TOP | Graphics.LEFT);
			}

	}

	void drawSprites(Graphics graphics) {
		int[] sortKeys = new int[sprites.size()];
		int[] index = new int[sprites.size()];
		int i;
		for (i = 0; i < sortKeys.length; i++) {
			sortKeys[i] = ((Sprite) sprites.elementAt(i)).posY + ((Sprite) sprites.elementAt(i)).data.baseY;
			if (((Sprite) sprites.elementAt(i)).type == 7)
				sortKeys[i] = -50;
			index[i] = i;
		}
		// selection sort by baseline so sprites further down are drawn on top
		for (i = 0; i < sprites.size() - 1; ++i) {
			int bestY = sortKeys[i];
			int bestIndex = index[i];
			int m = i;
			for (int j = i + 1; j < sprites.size(); ++j)
				if (sortKeys[j] < bestY) {
					bestY = sortKeys[j];
					bestIndex = index[j];
					m = j;
				}
			sortKeys[m] = sortKeys[i];
			sortKeys[i] = bestY;
			index[m] = index[i];
			index[i] = bestIndex;
		}
		for (i = 0; i < index.length; i++) {
			Sprite sprite = (Sprite) sprites.elementAt(index[i]);
			if (editMode) {
				if ((sprite.layer == 0 || sprite.layer == 64) && isOnScreen(sprite))
					sprite.draw(graphics, sprite.posX + cameraX - 30, sprite.posY + cameraY - 60);
			} else if (sprite.type == 4 || sprite.type == 9 || sprite.type == 15 || sprite.type == 11 || sprite.type == 13 || sprite.type == 14) {
				continue;
			} else if (isOnScreen(sprite)) {
				sprite.draw(graphics, sprite.posX + cameraX, sprite.posY + cameraY);
			}
			if (guardWatching && sprite.type == 12) {
				graphics.setClip(0, 0, 360, 360);

				graphics.setColor(colorRed);
				// Two rings are centred on the sprite, with radii guardSightRadius (40) and
				// guardLoseRadius (200).
				graphics.drawArc(sprite.posX + sprite.data.width / 2 + cameraX - guardSightRadius, sprite.posY + sprite.data.height / 2 + cameraY - guardSightRadius, guardSightRadius * 2, guardSightRadius * 2, 0, 360);
				graphics.drawArc(sprite.posX + sprite.data.width / 2 + cameraX - guardLoseRadius, sprite.posY + sprite.data.height / 2 + cameraY - guardLoseRadius, guardLoseRadius * 2, guardLoseRadius * 2, 0, 360);
				if (Dialog2.mode == 5)
					if ((player.centerX - (sprite.posX + sprite.data.width / 2)) * (player.centerX - (sprite.posX + sprite.data.width / 2)) + (player.centerY - (sprite.posY + sprite.data.height / 2)) * (player.centerY - (sprite.posY + sprite.data.height / 2)) < guardSightRadius * guardSightRadius) {
						guardWatching = false;
						System.out.println("\u8fdb\u5165\u89c6\u7ebf");
						this.dialog2.showMessage(guardCaughtText);
						guardDoneText = "";
						this.pathIndex = 0;
						player.posX = 482;
						player.posY = 503;
						player.setState(1);
					} else if ((player.posX - (sprite.posX + sprite.data.width / 2)) * (player.posX - (sprite.posX + sprite.data.width / 2)) + (player.posY - (sprite.posY + sprite.data.height / 2)) * (player.posY - (sprite.posY + sprite.data.height / 2)) > guardLoseRadius * guardLoseRadius) {
						guardWatching = false;
						System.out.println("\u8ddf\u8e2a\u5931\u8d25");
						this.dialog2.showMessage(guardCaughtText);
						guardDoneText = "";
						this.pathIndex = 0;
					} else if (!isPatrolling) {
						guardWatching = false;
						this.dialog2.showMessage(guardDoneText);
						guardDoneText = "";
						this.pathIndex = 0;
					}
			}
		}
	}

	void drawScroll(Graphics graphics) {
		if (scrollImage == null)
			return;
		ImageUtil.drawImage(graphics, scrollImage, this.scrollX1, 0, 0);
		ImageUtil.drawImage(graphics, scrollImage, this.scrollX2, 0, 0);
	}

	void drawOverlays(Graphics graphics) {
		int[] sortKeys = new int[sprites.size()];
		int[] index = new int[sprites.size()];
		int i;
		for (i = 0; i < sortKeys.length; i++) {
			sortKeys[i] = ((Sprite) sprites.elementAt(i)).posY + ((Sprite) sprites.elementAt(i)).data.baseY;
			index[i] = i;
		}
		for (i = 0; i < index.length; i++) {
			Sprite sprite = (Sprite) sprites.elementAt(index[i]);
			if (sprite.type == 9 || sprite.type == 14 || sprite.type == 13 || sprite.type == 15)
				if (sprite.type == 15) {
					sprite.draw(graphics, sprite.posX + cameraX, sprite.posY + cameraY);
				} else if (isOnScreen(sprite)) {
					sprite.draw(graphics, sprite.posX + cameraX, sprite.posY + cameraY);
				}
		}
	}

	void drawItems(Graphics graphics) {
		int[] sortKeys = new int[sprites.size()];
		int[] index = new int[sprites.size()];
		int i;
		for (i = 0; i < sortKeys.length; i++) {
			sortKeys[i] = ((Sprite) sprites.elementAt(i)).posY + ((Sprite) sprites.elementAt(i)).data.baseY;
			index[i] = i;
		}
		for (i = 0; i < index.length; i++) {
			Sprite sprite = (Sprite) sprites.elementAt(index[i]);
			if (sprite.type == 11) {
				if (isOnScreen(sprite))
					sprite.draw(graphics, sprite.posX + cameraX, sprite.posY + cameraY);
			}
		}
	}

	public void paint(Graphics graphics) {
		paintScene(graphics);
	}

	private void drawAnimation(Graphics graphics, int route) {
		// The animation is created once, on the first call. Later route values are ignored.
		if (this.animation == null) {
			this.animation = new Animation(route);
			this.animation.load("fxc", "fxc", null);
		}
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

        void drawProgress(Graphics graphics) {

            graphics.setColor(0);
            graphics.fillRect(0, 0, 360, 360);

            if (Dialog2.suspended) {
                return;
            }

            if (hintBox != null) {
                hintBox.paint(graphics, 20/*x*/, 40/*y*/, 16753679, 0, false);
            }

            final int frameX = 52; //frame x
            final int progBoxW = 246; //frame width
            final int progBoxH = 20; //frame height
            final int x = 53; //bar x
            final int y = 206; //bar y
            final int barHeight = 19; //bar height
            final int fillWidth = Dialog2.progress * progBoxW / Dialog2.total; //loaded width

            graphics.setClip(48, 201, progBoxW + 20, progBoxH + 60);
            graphics.setColor(textColor);
            graphics.drawRect(frameX, y - 1, progBoxW, progBoxH);
            graphics.setColor(highlightColor);
            graphics.fillRect(x, y, fillWidth, barHeight);

            if (hudView != null) {
                hudView.paint(graphics, x + fillWidth + 1, y - 20);
                hudView.tick++;
                short delay = hudView.data.actions[hudView.actionIndex].durations[hudView.frameIndex];
                if (hudView.tick > delay - 1) {
                    hudView.tick = 0;
                }
            }
        }

        void drawDialog(Graphics graphics, int bY, int bH) {
            //画对话框旁边的头像和名字
            if (speakerPortrait != null) {
                // In battle, messageTimer picks the speaker. At 0, the name sits beside the left
                // portrait; otherwise it is right-aligned against the right portrait. bgImageB,
                // bgImageC and bgImageD are drawn here as well as speakerPortrait.
                if (inBattle) {
                    if (messageTimer == 0) {
                        ImageUtil.drawImage(graphics, bgImageD, 360 - bgImageD.getWidth(), 360 - bgImageD.getHeight() - 50, 0);
                        ImageUtil.drawImage(graphics, speakerPortrait, 0, 360 - speakerPortrait.getHeight() - 50, 2);
                    } else {
                        ImageUtil.drawImage(graphics, bgImageC, 0, 360 - bgImageC.getHeight() - 50, 2);
                        ImageUtil.drawImage(graphics, bgImageB, 360 - bgImageB.getWidth(), 360 - bgImageB.getHeight() - 50, 0);
                    }

                    if (messageTimer == 0) {
                        drawOutlinedString(graphics, speakerName, 10 + speakerPortrait.getWidth(), bY - 2 - fontHeight, textColor, 0, font);
                    } else {
                        drawOutlinedString(graphics, speakerName, 360 - bgImageB.getWidth() - font.stringWidth(speakerName), bY - 2 - fontHeight, textColor, 0, font);
                    }
                } else if (portraitOnLeft) {
                    ImageUtil.drawImage(graphics, speakerPortrait, 0, 360 - speakerPortrait.getHeight() - 60, 2);
                    if (speakerName.length() > 2) {
                        drawOutlinedString(graphics, speakerName, speakerPortrait.getWidth() - 20, bY - 2 - fontHeight, textColor, 0, font);
                    } else {
                        drawOutlinedString(graphics, speakerName, 10 + speakerPortrait.getWidth(), bY - 2 - fontHeight, textColor, 0, font);
                    }
                } else {
                    ImageUtil.drawImage(graphics, speakerPortrait, 360 - speakerPortrait.getWidth(), 360 - speakerPortrait.getHeight() - 60, 0);
                    if (speakerName.length() > 2) {
                        drawOutlinedString(graphics, speakerName, 0, bY - 2 - fontHeight, textColor, 0, font);
                    } else {
                        drawOutlinedString(graphics, speakerName, 360 - speakerPortrait.getWidth() - font.stringWidth(speakerName), bY - 2 - fontHeight, textColor, 0, font);
                    }
                }
            } else {
                drawOutlinedString(graphics, speakerName, 10, bY - 2 - fontHeight, textColor, 0, font);
            }

            //画对话框
            graphics.setClip(7, bY, 346, bH);
            graphics.setColor(0);
            graphics.fillRect(7, bY, 346, bH);
            drawBorderBox(graphics, 0, bY, 360, bH);

            //"next page" arrow
            if (isConfirmShown) {
                graphics.setClip(345, 340 + arrowOffsetY, arrowDownImage.getWidth(), arrowDownImage.getHeight());
                graphics.drawImage(arrowDownImage, 345, 340 + arrowOffsetY, Graphics.TOP | Graphics.LEFT);
            }

            //画对话框文字
            int displayX = 10, textY = bY + (bH - ((fontHeight + 2) << 1) >> 1) + 3;
            graphics.setClip(displayX, textY, 360, 50);
            graphics.setColor(0XFFFFFF);
            // typingStage steps 0 → 1 → 2: type the first line, type the second line, then show both. One
            // character is added per paint, and charIndex stays within the current line's length
            // so substring never overruns.
            if (typingStage == 0) { //typing the first line
                int len = speechLines[lineIndex].length();
                if (charIndex <= len - 1) {
                    charIndex++;
                    graphics.drawString(speechLines[lineIndex].substring(0, charIndex), displayX,
                            textY + ((lineIndex - lineIndex) * fontHeight), Graphics.TOP | Graphics.LEFT);
                } else { //这里判断是否换行
                    // No return here: the typingStage == 1 block below runs in the same call and draws
                    // the finished first line, so there is no blank frame between the two stages.
                    typingStage++;
                    charIndex = 0;
                }
            }

            if (typingStage == 1) { //typing the second line
                graphics.drawString(speechLines[lineIndex], displayX, textY
                        + ((lineIndex - lineIndex) * fontHeight), Graphics.TOP | Graphics.LEFT);
                // If only the current line is left, the page ends after one line. The arrow is
                // shown and lineIndex + 1 is never read, so lineIndex must already be below
                // speechLines.length.
                if (speechLines.length - lineIndex < 2) {
                    isConfirmShown = true;
                    return;
                }
                int len = speechLines[lineIndex + 1].length();
                if (charIndex <= len - 1) {
                    charIndex++;
                    graphics.drawString(speechLines[lineIndex + 1].substring(0, charIndex),
                            displayX, textY + (((lineIndex + 1) - lineIndex) * fontHeight), Graphics.TOP | Graphics.LEFT);
                } else { //这里判断是否换行
                    typingStage++;
                    charIndex = 0;
                }
            }
            // This stage reads lineIndex and lineIndex + 1, which is only reached after the
            // check above found at least two lines left.
            if (typingStage == 2) {
                isConfirmShown = true;
                //both lines complete
                for (int i = 0; i < 2; i++) {
                    graphics.drawString(speechLines[lineIndex + i], displayX, textY
                            + (((lineIndex + i) - lineIndex) * fontHeight), Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        //reveals backgroundImage in horizontal strips
        private void drawTransition(Graphics graphics, int strips) {
            for (int i = 0; i < strips; i++) {
                graphics.setClip(0, i * 360 / strips, transitionWidth, transitionHeight);
                graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The band grows 2 px per call. With 10 strips each band is 36 px, so transitionHeight takes the
            // values 0, 2 … 36 over 19 calls, then reaches 38 and the transition ends.
            transitionHeight += 2;
            if (transitionHeight > 360 / strips) {
                backgroundImage = null;
                transitionHeight = 0;
                imageReady = false;
            }
        }



        public void paintScene(final Graphics g) {

            // State 18 while routeActive bypasses all other drawing, including soft keys and the flash.
            // transitionTimer below 19 switches from the drop animation to the strip reveal.
            if (gameState == 18 && routeActive) {

                if (transitionTimer < 19) {
                    if (imageReady) {
                        drawTransition(g, 10);
                    }
                } else {
                    drawAnimation(g, routeIndex);
                }
                return;
            }
            g.setFont(font);

            if (camera != null) {
                camera.setOffset(-cameraX, -cameraY);
            }

//游戏模式操作
            switch (gameState) {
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
                        // In state 11 with returnState 15, the break leaves both the map layer and the
                        // caption undrawn for this frame.
                        if (returnState == 15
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
                                if (sceneEffect == 3) {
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
                                if (sceneEffect == 1) {
                                    paintLetterbox(g);
                                }
                            }

                        } else {
                            drawSprites(g);
                        }

                    }

//sliding caption in the top right corner
                    if (caption != null && !routeActive) {
                        // The caption slides in from the right and then up: x is shifted by
                        // captionOffset until that reaches 3, and y drops by captionOffset - 100 once
                        // past 100. From -60 it moves 2 px per frame; at 120 the text sits at y =
                        // -18.
                        drawOutlinedString(g, caption, 360 - font.stringWidth(caption) - (captionOffset < 3 ? captionOffset : 3), 2 - (captionOffset < 100 ? 0 : captionOffset - 100), 0, colorYellow, font);
                        if (captionOffset < 500)  {
                            captionOffset += 2;
                            if (idleFrames > 50 && captionOffset > 80) {
                                captionOffset = 80;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // The extra bar sits between the world layer and the per-state UI. While paused it
            // shows the transition instead of the battle.
            if (battleActive) {
                g.setClip(0, 0, 360, 360);
                if (paused) {
                    paintTransition(g, 30);
                } else {
                    battle.paint(g);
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
                    if (!confirmingLoad) {
                        loadMenu.paint(g);
                    } else {
                        loadConfirmMenu.paint(g);
                    }
                    break;
                case 6:
                    if (!confirmingOverwrite) {
                        saveMenu.paint(g);
                    } else {
                        overwriteMenu.paint(g);
                    }
                    break;
                case 7:
                    paintGameMenu(g);
                    break;
                case 10:
                    // For sceneEffect 1 the dialog box is raised by letterboxHeight.
                    if (sceneEffect == 1) {
                        drawDialog(g, 300 - letterboxHeight, 60);
                    } else {
                        drawDialog(g, 300, 60);
                    }

                    break;
                case 11:
                case 12:
                    if (returnState == 7) {
                        paintGameMenu(g);
                    }
                    if (isFlashing) {
                        g.setColor(0);
                        g.setClip(0, 0, 360, 360);
                        g.fillRect(0, 0, 360, 360);
                    }
                    if (activeMenu != null && messageLines.length > 0) {
                        activeMenu.paint(g);
                    }
                    g.setClip(0, 0, 360, 360);
                    if (activeMenu != null && !activeMenu.busy) {
                        blinkTick++;
                        // The continue prompt shows for 8 of every 15 frames, and only once the
                        // menu waits for a key and is not busy.
                        if (blinkTick % 15 < 8 && activeMenu.waitsForKey) {
                            ImageUtil.drawString(g, "\u6309\u786e\u5b9a\u952e\u7ee7\u7eed",
                                    (360 - font.stringWidth("\u6309\u786e\u5b9a\u952e\u7ee7\u7eed")) / 2, activeMenu.y + activeMenu.getHeight() + 20, colorYellow, 0);
                        }
                    }
                    break;
                case 24:
                    g.setColor(0);
                    g.setClip(0, 0, 360, 360);
                    g.fillRect(0, 0, 360, 360);
                    if (pictureKind == 0) {
                        // The first image pans left as picturePan shrinks. With width 600 the
                        // factor is (600 - 240) / 180 = 2, so x goes from -420 at picturePan 30 to
                        // -480 at 0. The second image slides right to 0 over the same frames.
                        ImageUtil.drawImage(g, pictureImages[0], (-120 - (((pictureImages[0].getWidth() - 240) / 180) * (180 - picturePan))), 60, 0);
                        ImageUtil.drawImage(g, pictureImages[1], 0 - picturePan, 40, 0);
                        picturePan -= 2;
                        if (picturePan < 0) {
                            picturePan = 0;
                        }
                        // Once the slide ends, the third image scrolls up 1 px per frame. Starting
                        // from 30, pictureScroll passes 600 after 571 frames and the state returns.
                        // picturePan and pictureScroll are not reset in this method.
                        if (picturePan == 0) {
                            ImageUtil.fillAlphaRect(g, 1711276032, 0, 40, 360, 220);
                            g.setClip(0, 0, 360, 360);
                            g.drawImage(pictureImages[2], 10, 260 - pictureScroll, 0);
                            pictureScroll += 1;
                            if (pictureScroll > 600) {
                                returnToPrevious();
                            }
                        }
                    } else {
                        if (pictureKind == 5) {
                            pictureTextBox.setText(pictureTextBox.text, pictureTextBox.getWidth(), 180, font.getHeight(), 1, font);
                            pictureTextBox.update();
                            pictureTextBox.paint(g, 20, 70, 15592619, colorBlack, true);
                        } else {
                            ImageUtil.drawImage(g, pictureImages[0], 0, 40, 0);
                        }
                    }
                    g.setClip(0, 0, 240, 320);
                    ImageUtil.drawString(g, "\u6309\u53f3\u8f6f\u952e\u8df3\u8fc7", 90, 10, colorYellow, 0);
                    break;
                case 25:
                    if (animTimer < 2) {
                        g.setColor(0);
                        g.setClip(0, 0, 360, 360);
                        g.fillRect(0, 0, 360, 360);
                    } else {
//typewriter intro text
                        int boxY = 100, boxH = 30;
                        int len = introLines[lineIndex].length();
                        int displayX = 25, textY = boxY + (boxH - ((fontHeight + 2) << 1) >> 1) + 3;
                        g.setClip(0, 0, 360, 360);
                        g.setColor(0XFFFFFF);
                        g.drawString(introLines[lineIndex].substring(0, charIndex), displayX,
                                textY + (lineIndex * fontHeight), Graphics.TOP | Graphics.LEFT);
//这里判断是否换行
                        if (charIndex <= len - 1) {
                            charIndex++;
                        } else {
                            if (lineIndex < introLines.length - 1) {
                                lineIndex++;
                                charIndex = 0;
                            }
                        }
                        g.setClip(0, 0, 240, 320);
                        ImageUtil.drawString(g, "\u6309\u53f3\u8f6f\u952e\u8df3\u8fc7", 90, 10, colorYellow, 0);
                    }
                    break;
                case 33:
                    if (!helpShown) {
                        soundMenu.paint(g);
                        animPhase++;
//bouncing arrows on both sides of the menu
                        int arrowBandY = 118;
                        int leftX = soundMenu.x - 30;
                        int rightX = soundMenu.x + soundMenu.width + 10;
                        if (animPhase % 10 < 5) {
                            leftX -= 3;
                            rightX += 3;
                        } else {
                            leftX += 3;
                            rightX -= 3;
                        }
                        ImageUtil.drawRegion(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 2, leftX, arrowBandY + ((100 - arrowLeftImage.getHeight()) >> 1));
                        ImageUtil.drawRegion(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 0, rightX, arrowBandY + ((100 - arrowLeftImage.getHeight()) >> 1));
                    } else {
//sound setting
                        drawWindowFrame(g, originX, originY, panelWidth, panelHeight);
                        drawTabs(g, originX + 37, originY + 243);
                        drawFrameEdges(g, originX + 45, originY + 50, 160, 140);
                        g.setClip(0, 0, 360, 360);
                        // soundSetting indexes the two-entry onOffLabels, so it must be 0 or 1.
                        String valueText = "" + onOffLabels[soundSetting];
                        soundLabels[0] = "\u58f0\u97f3\uff1a";
                        ImageUtil.drawString(g, soundLabels[0] + valueText, originX + 80, 140, highlightColor, colorBlack);
                        ImageUtil.drawImage(g, soundArrowImage, originX + 60, 144, 0);
                        ImageUtil.drawImage(g, soundArrowImage, originX + 185, 144, 2);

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
                    if (moreGamesImage == null) {
                        moreGamesImage = loadImage("last", 6, null);
                    }
                    g.setClip(0, 0, 360, 360);
                    g.setColor(0);
                    g.fillRect(0, 0, 360, 360);
                    g.drawImage(moreGamesImage, (360 - moreGamesImage.getWidth())>>1, (360 - moreGamesImage.getHeight())>>1, 0);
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
                    paintSoftKeys(g);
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
                    paintSoftKeys(g);
                    break;
                case 101:
                    if (dialog != null) {
                        dialog.paint(g);
                    }
                    break;
                case 109:
                    shop.mainMenu.paint(g);
                    break;
                case 110:
                    drawTextList(g);
                    break;
                case 111:
                case 112:
                    shop.itemMenu.paint(g);
                    g.setClip(0, 0, 360, 360);
                    g.setColor(colorYellow);
                    String msg = "\u5f53\u524d\u91d1\u94b1\uff1a" + gold;

                    drawBorderBox(g, 70, 240, 220, 100);
                    if (listPanel == null ||
                            itemDescs[shopItemIds[shop.itemMenu.selectedIndex]] != listPanel.text) {
                        listPanel = new TextBox(itemDescs[shopItemIds[shop.itemMenu.selectedIndex]], 175, 70, font.getHeight(), 1, font);
                    }
                    listPanel.clear();
                    listPanel.update();
                    listPanel.paint(g, 90, 255, colorYellow, 0, false);

                    if (isDetailOpen) {
                        drawBorderBox(g, 37, 5, 293, 214);
                        g.setClip(37 + 10, 5, 313, 224);
                        ImageUtil.drawString(g, itemNames[shopItemIds[shop.itemIndex]], 170, 30, colorYellow, 0);
                        ImageUtil.drawString(g, "\u6570\u91cf\uff1a" + itemCount, 55, 50, colorYellow, 0);
                        // Total price is count times unit price, for example 3 × 50 = 150. The
                        // name lookup goes through shopItemIds, but the price lookup uses
                        // selectedItem directly.
                        ImageUtil.drawString(g, "\u4ef7\u94b1\uff1a" + itemCount * itemPrices[shop.itemIndex], 55, 75, colorYellow, 0);
                        ImageUtil.drawString(g, "\u6309\u5de6\u53f3\u952e\u9009\u62e9\u6570\u91cf", 55, 110, 5043455, 0);
                        if (shop.tradeType == 0) {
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
                    if (battleMenu != null && !(battleMenu.items[0]).equals("\u5173\u95ed\u9047\u654c\u5f00\u5173") && !(battleMenu.items[0]).equals("\u5f00\u542f\u9047\u654c\u5f00\u5173")) {
                        drawOutlinedString(g, currentMessage, (360 - font.stringWidth(currentMessage)) >> 1, (360 - (fontHeight << 1)) - 5, 0, colorYellow, font);
                    }
                    if (battleMenu != null) {
                        battleMenu.paint(g);
                    }
                    break;
                case 116:
                    drawOutlinedString(g, currentMessage, (360 - font.stringWidth(currentMessage)) >> 1, (360 - (fontHeight << 1)) - 5, 0, colorYellow, font);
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
                    ImageUtil.drawString(g, "\u6682\u505c\u4e2d", ((360 - font.stringWidth("\u6682\u505c\u4e2d"))) / 2, 180, colorBlack, textColor);
                    ImageUtil.drawString(g, "\u6309\u53f3\u8f6f\u952e\u8fd4\u56de", ((360 - font.stringWidth("\u6309\u53f3\u8f6f\u952e\u8fd4\u56de"))) / 2, 180 + font.getHeight() + 5, colorBlack, textColor);
                    break;
                default:
                    break;
            }

//软键
            if (!routeActive) {
                paintSoftKeys(g);
            }

//闪动动画
            if (isFlashOn && (flashTick % 2) == 0) {
                g.setColor(0XFFFFFF);
                g.setClip(0, 0, 360, 360);
                g.fillRect(0, 0, 360, 360);
            }

        }

   void walk(int direction) {
      player.setDirection(direction);
      int centerX = player.posX + player.data.width / 2;
      int centerY = player.posY + player.data.height / 2;
      String tileEvent = dialog2.eventAt(centerX / camera.tileWidth, centerY / camera.tileHeight);
      int tile = tileIndex(centerX, centerY);
      // run the tile's event once when stepping onto a new tile
      if (lastCell != tile && Dialog2.mode == 5 && tileEvent != null) {
         dialog2.runScript(new StringBuffer().append("/").append(tileEvent).toString());
      }
      lastCell = tile;
      player.requestedDirection = direction;
      byte newDirection = -1;
      // With inFlight the collision test is skipped entirely, so no touch or event flags are set.
      if (player.type == 0 && inFlight) {
         isSideStepping = false;
         newDirection = player.direction;
         player.setDirection(player.requestedDirection);
      } else if (canMove(player)) {
         isSideStepping = false;
         newDirection = player.direction;
         player.setDirection(player.requestedDirection);
      } else {
         if (!blockedByNpc && !eventTriggered) {
            sideStepDirection = findOpenDirection();
            isSideStepping = true;
         } else {
            sideStepDirection = -1;
         }
         if (sideStepDirection == -1) {
            player.setDirection(player.requestedDirection);
         } else {
            player.setDirection(sideStepDirection);
            if (canMove(player)) {
               newDirection = player.direction;
            }
         }
      }
      if (!autoMode && Dialog2.mode == 5) {
         encounterSteps++;
         encounterJitter = random.nextInt() % encounterRange;
         if (encounterSteps > encounterThreshold + encounterJitter) {
            encounterSteps = 0;
         }
      }
      if (newDirection != -1) {
         movePlayer(newDirection);
      }
   }

   void moveHeld() {
      if (upHeld) {
         walk(2);
      } else if (rightHeld) {
         walk(1);
      } else if (leftHeld) {
         walk(0);
      } else if (downHeld) {
         walk(3);
      }
   }

   // checks the next step of an actor against the map and the other actors
   boolean canMove(Sprite actor) {
      if (actor.type == 15) {
         return true;
      }
      if (actor == player && eventTriggered) {
         return false;
      }
      collided = false;
      int nextX = actor.posX;
      int nextY = actor.posY;
      switch (actor.direction) {
         case 2:
            nextY -= actor.speed;
            break;
         case 3:
            nextY += actor.speed;
            break;
         case 0:
            nextX -= actor.speed;
            break;
         case 1:
            nextX += actor.speed;
            break;
         default:
            break;
      }
      int width = actor.data.width;
      int height = actor.data.height;
      if (nextX > 0 && nextY - height > 0 && nextX + width < camera.pixelWidth && nextY + height < camera.pixelHeight) {
         int left = nextX / camera.tileWidth;
         int top = nextY / camera.tileHeight;
         int right = (nextX + actor.data.width) / camera.tileWidth;
         int bottom = (nextY + actor.data.height) / camera.tileHeight;
         for (int column = left; column <= right; column++) {
            for (int row = top; row <= bottom; row++) {
               if (!camera.isWalkable(column, row)) {
                  if (actor == player) {
                     blockedByNpc = false;
                     blockedByEnemy = false;
                  }
                  return false;
               }
            }
         }
         for (int index = 0; index < sprites.size(); index++) {
            Sprite other = (Sprite) sprites.elementAt(index);
            if (!other.equals(actor) && (other.type != 0 || other.equals(player)) && other.type != 4 && other.type != 5 && other.type != 9
                  && other.type != 13 && other.type != 14 && other.type != 11 && other.type != 7 && (other.type != 1 || !autoMode)
                  && (actor.type != 1 || !autoMode)) {
               if (other.intersects(nextX, nextY, actor.data.width, actor.data.height)) {
                  if (actor.equals(player)) {
                     if (other.type == 1 && !eventTriggered && Dialog2.mode == 5 && !autoMode) {
                        eventTriggered = true;
                        other.triggered = true;
                        triggerName = other.name;
                        dialog2.runScript(other.script);
                     }
                     if (other.type == 2 || other.type == 3) {
                        blockedByNpc = true;
                        blockerName = other.name;
                     }
                     return false;
                  }
                  if (actor.type == 1 || actor.type == 3 || actor.type == 6 || actor.type == 2) {
                     if (other.equals(player)) {
                        if (actor.type == 1 && !eventTriggered && Dialog2.mode == 5 && !autoMode) {
                           eventTriggered = true;
                           actor.triggered = true;
                           triggerName = actor.name;
                           dialog2.runScript(actor.script);
                        } else {
                           blockedByEnemy = true;
                           blockerName = actor.name;
                        }
                     }
                     return false;
                  }
               }
            }
         }
         if (actor == player) {
            blockedByNpc = false;
         } else if (blockerName == actor.name) {
            blockedByEnemy = false;
            blockedByNpc = false;
         }
         return true;
      }
      return false;
   }

   void updateSoundLabel() {
      String setting = new StringBuffer().append("").append(onOffLabels[soundSetting]).toString();
      soundLabels[0] = "\u58f0\u97f3\uff1a";
      if (soundMenu != null) {
         soundMenu.items[0] = new StringBuffer().append(soundLabels[0]).append(setting).toString();
      }
   }

   // turns the actor into a random other direction, on average once every chance calls
   void wander(Sprite actor, int chance) {
      int direction = actor.direction;
      if (random.nextInt() % chance == 0) {
         for (; direction == actor.direction; direction = Math.abs(random.nextInt()) % 4) {}
      }
      actor.setDirection(direction);
   }

   int tileIndex(int x, int y) {
      return y / camera.tileHeight * camera.columns + x / camera.tileWidth;
   }

   void updateBounds(Sprite actor) {
      actor.boundsWidth = actor.data.width;
      actor.boundsHeight = actor.data.height;
      actor.boundsX = actor.posX;
      actor.boundsY = actor.posY;
   }

   boolean isOnScreen(Sprite actor) {
      updateBounds(actor);
      if (actor.boundsX + actor.boundsWidth > Math.abs(cameraX) && actor.boundsY + actor.boundsHeight > Math.abs(cameraY) && actor.boundsX < Math.abs(cameraX) + 360
            && actor.boundsY < Math.abs(cameraY) + 360) {
         return true;
      }
      return false;
   }

   // keeps the player in the middle of the 360x360 view, clamped to the map
   void centerCamera() {
      int left = player.posX + player.data.width / 2 - 180;
      int top = player.posY + player.data.height / 2 - 180;
      if (left > camera.pixelWidth - 360) {
         left = camera.pixelWidth - 360;
      }
      if (left < 0) {
         left = 0;
      }
      if (top > camera.pixelHeight - 360) {
         top = camera.pixelHeight - 360;
      }
      if (top < 0) {
         top = 0;
      }
      cameraX = -left;
      cameraY = -top;
   }

   void movePlayer(int direction) {
      player.move(direction);
      centerCamera();
   }

   void unloadLevel(int mode) {
      if (mode == 0 || mode == 1) {
         dialog = null;
         battleScreen = null;
         mapImage = null;
         walkingSpriteName = null;
         camera = null;
         ImageUtil.clear();
         if (mode == 0) {
            if (soundPlayer != null) {
               soundPlayer.stop();
            }
            resetData();
         }
         releaseImages();
         clearCaches();
         Dialog2.entries.removeAllElements();
         dialog2.line = 0;
         spriteCount = 0;
         dialog2.hint = " ";
         Dialog2.listSize = 0;
      }
   }

   // clears what the game in play holds, before the title menu returns
   void resetData() {
      characters.removeAllElements();
      joinedHeroes.removeAllElements();
      effectPool.removeAllElements();
      player = null;
      caption = null;
   }

   // a timed sprite whose time is up changes to state s, 4 being gone from play
   void updateSpriteState(Sprite sp, int s) {
      sp.setState(s);
      sp.frame = 0;
   }

   // plays action n of the sprite for timerLimit ticks, then ends it like a timed sprite
   void runSpriteEffect(Sprite sp, int n) {
      sp.playingAction = true;
      sp.currentAction = (byte) n;
      sp.action = (byte) n;
      if (++sp.timer >= sp.timerLimit) {
         sp.timer = 0;
         sp.playingAction = false;
         updateSpriteState(sp, 4);
      }
   }

   // adds (sign 1) or removes (sign -1) the stat bonuses of an item
   static void applyItemStats(int hero, int item, int sign) {
      if (item >= 0 && item < itemCounts.length) {
         if (itemValue(item, 7) > 0) {
            playerStats[hero][6] += sign * itemValue(item, 7);
         }
         if (itemValue(item, 8) > 0) {
            playerStats[hero][7] += sign * itemValue(item, 8);
         }
         if (itemValue(item, 9) > 0) {
            playerStats[hero][2] += sign * itemValue(item, 9);
         }
         if (itemValue(item, 10) > 0) {
            playerStats[hero][3] += sign * itemValue(item, 10);
         }
         if (itemValue(item, 11) > 0) {
            playerStats[hero][4] += sign * itemValue(item, 11);
         }
         if (itemValue(item, 12) > 0) {
            playerStats[hero][9] += sign * itemValue(item, 12);
         }
         if (itemValue(item, 13) > 0) {
            playerStats[hero][10] += sign * itemValue(item, 13);
         }
         if (playerStats[hero][0] > playerStats[hero][6]) {
            playerStats[hero][0] = playerStats[hero][6];
         }
         if (playerStats[hero][1] > playerStats[hero][7]) {
            playerStats[hero][1] = playerStats[hero][7];
         }
      }
   }

   static int itemValue(int item, int column) {
      return itemData[item][column];
   }

   static int enemyValue(int row, int column) {
      return enemyStats[row][column];
   }

   // owned items of a usable kind, or null when there are none
   public static byte[] usableItems() {
      int count = 0;
      byte[] found = new byte[itemCounts.length];
      for (int item = 0; item < itemCounts.length; item++) {
         if (itemValue(item, 2) > 3 && itemCounts[item] > 0) {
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
      int digitWidth = image.getWidth() / 10;
      int height = image.getHeight();
      int digits = 1;
      long[] parts = new long[2];
      parts[0] = value;
      parts[1] = 1L;
      while (parts[0] > 9L) {
         digits++;
         parts[0] /= 10L;
         parts[1] *= 10L;
      }
      for (int index = 0; index < digits; index++) {
         if (index == 0) {
            drawClippedImage(graphics, image, x, y, (int) parts[0] * digitWidth, 0, digitWidth, height);
         } else {
            parts[1] /= 10L;
            drawClippedImage(graphics, image, x + digitWidth * index, y, (int) (value / parts[1] % 10L * digitWidth), 0, digitWidth, height);
         }
      }
      return digits * digitWidth;
   }

   public static int drawNumber(Graphics graphics, Image image, int value, int x, int y, int anchor) {
      if (value < 0) {
         value = 0;
      }
      int[] digitX = {0, 8, 15, 23, 31, 39, 47, 55, 63, 71};
      int[] digitWidths = {8, 7, 8, 8, 8, 8, 8, 8, 8, 8, 7};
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
            drawClippedImage(graphics, image, x, y, digitX[parts[0]], 0, digitWidths[parts[0]], height);
         } else {
            parts[1] /= 10;
            drawClippedImage(graphics, image, x + digitWidth * index, y, digitX[value / parts[1] % 10], 0, digitWidths[value / parts[1] % 10], height);
         }
      }
      return digits * digitWidth;
   }

   public static int drawSmallNumber(Graphics graphics, Image image, int value, int x, int y, int anchor) {
      if (value < 0) {
         value = 0;
      }
      int[] digitX = {53, 0, 5, 11, 17, 23, 29, 35, 41, 47};
      int[] digitWidths = {5, 5, 6, 6, 6, 6, 6, 6, 6, 6};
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
            drawClippedImage(graphics, image, x, y, digitX[parts[0]], 0, digitWidths[parts[0]], height);
         } else {
            parts[1] /= 10;
            drawClippedImage(graphics, image, x + digitWidth * index, y, digitX[value / parts[1] % 10], 0, digitWidths[value / parts[1] % 10], height);
         }
      }
      return digits * digitWidth;
   }

   void updateMenu() {
      if (!detailOpen) {
         if (isLeftPressed()) {
            menuCursor = menuCursor == 0 ? 5 : --menuCursor;
            refreshPanel();
         } else if (isRightPressed()) {
            menuCursor = menuCursor == 5 ? 0 : ++menuCursor;
            refreshPanel();
         } else if (isConfirmPressed() && menuCursor != 0) {
            detailOpen = true;
            refreshPanel();
         } else if (isCancelPressed()) {
            releaseImages();
            gameState = 18;
            for (int index = 0; index < effectPool.size(); index++) {
               Sprite actor = (Sprite) effectPool.elementAt(index);
               actor.timestamp = System.currentTimeMillis() - actor.timestamp;
            }
         }
         switch (menuCursor) {
            case 0:
            case 1:
            case 2:
               if (ConnectionChecker.isKeyPressed(11, true)) {
                  cursorSlot++;
                  if (cursorSlot == characters.size()) {
                     cursorSlot = 0;
                  }
               }
               break;
            default:
               break;
         }
      } else {
         if (isCancelPressed()) {
            systemOption = 0;
            if (inSubMenu) {
               if (contextMenuOpen) {
                  contextMenuOpen = false;
               } else {
                  inSubMenu = false;
               }
            } else {
               detailOpen = false;
            }
            if (menuCursor == 2) {
               skillPage = 0;
               skillIndex = 0;
            }
         }
         switch (menuCursor) {
            case 1:
               if (!inSubMenu) {
                  if (isLeftPressed()) {
                     equipSlot = equipSlot < 1 ? 3 : --equipSlot;
                     refreshPanel();
                  }
                  if (isRightPressed()) {
                     equipSlot = equipSlot > 2 ? 0 : ++equipSlot;
                     refreshPanel();
                  }
                  if (isConfirmPressed()) {
                     inSubMenu = true;
                     refreshPanel();
                  }
                  break;
               }
               if (contextMenuOpen) {
                  if (isUpPressed()) {
                     equipAction = equipAction < 1 ? 2 : --equipAction;
                  }
                  if (isDownPressed()) {
                     equipAction = equipAction > 1 ? 0 : ++equipAction;
                  }
                  if (isConfirmPressed()) {
                     contextMenuOpen = false;
                     int hero = ((Slot) characters.elementAt(cursorSlot)).heroId;
                     switch (equipAction) {
                        case 0:
                           if (equipIds[hero][equipSlot] != -1) {
                              applyItemStats(hero, equipIds[hero][equipSlot], -1);
                              equipIds[hero][equipSlot] = -1;
                              break;
                           }
                           dialog2.showMessage("\u65e0\u88c5\u5907\u53ef\u5378\u4e0b", 0, true, false);
                           break;
                        case 1:
                           if (bagContents != null) {
                              if (playerStats[hero][8] >= itemValue(bagContents[tabList.selectedIndex], 6)) {
                                 if (equipIds[hero][equipSlot] != -1) {
                                    applyItemStats(hero, equipIds[hero][equipSlot], -1);
                                    equipIds[hero][equipSlot] = -1;
                                 }
                                 applyItemStats(hero, equipIds[hero][equipSlot], tabList.selectedIndex);
                                 equipIds[hero][equipSlot] = bagContents[tabList.selectedIndex];
                                 applyItemStats(hero, bagContents[tabList.selectedIndex], 1);
                                 break;
                              }
                              dialog2.showMessage("\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907", 0, true, false);
                              break;
                           }
                           contextMenuOpen = false;
                           break;
                        case 2:
                           contextMenuOpen = false;
                           break;
                        default:
                           break;
                     }
                     // The choice list is rebuilt after every action, so names and counts follow
                     // the change. An empty choice list keeps the single unequip label.
                     bagContents = listItemsByType(equipSlot);
                     if (bagContents != null) {
                        String[] labels = new String[bagContents.length];
                        for (int index = 0; index < labels.length; index++) {
                           labels[index] = new StringBuffer().append(itemNames[bagContents[index]]).append("*")
                                 .append(availableCounts[bagContents[index]]).toString();
                        }
                        tabList.setItems(null, labels, 24, 22, 4, 1, 75, 2);
                        break;
                     }
                     String[] labels = new String[1];
                     labels[0] = "\u5378\u4e0b\u88c5\u5907";
                     tabList.setItems(null, labels, 24, 22, 4, 1, 75, 2);
                  }
                  break;
               }
               tabList.update();
               refreshPanel();
               if (isConfirmPressed()) {
                  contextMenuOpen = true;
                  equipAction = 0;
               }
               break;
            case 2:
               {
                  int hero = ((Slot) characters.elementAt(cursorSlot)).heroId;
                  if (isUpPressed()) {
                     if (skillIndex == 0) {
                        skillPage = battle.lastSkill[hero] / 4;
                     } else if (skillIndex % 4 == 0 && skillPage >= 0) {
                        skillPage--;
                     }
                     skillIndex--;
                     skillIndex = skillIndex < 0 ? battle.lastSkill[hero] : skillIndex;
                     refreshPanel();
                     break;
                  }
                  if (isDownPressed()) {
                     if (skillIndex == battle.lastSkill[hero]) {
                        skillPage = 0;
                     } else if ((skillIndex + 1) % 4 == 0) {
                        skillPage++;
                     }
                     skillIndex++;
                     skillIndex = skillIndex > battle.lastSkill[hero] ? 0 : skillIndex;
                     refreshPanel();
                  }
                  break;
               }
            case 3:
               if (!inSubMenu) {
                  tabList.update();
                  if (isConfirmPressed()) {
                     byte[] usable = usableItems();
                     if (usable != null && usable[tabList.selectedIndex] == 49) {
                        dialog2.showMessage("\u4efb\u52a1\u7269\u54c1\uff0c\u4e0d\u80fd\u4f7f\u7528", 0, true, false);
                        return;
                     }
                     inSubMenu = true;
                     String[] names = new String[characters.size()];
                     for (int index = 0; index < characters.size(); index++) {
                        names[index] = memberNames[((Slot) characters.elementAt(index)).heroId];
                     }
                     characterList.setItems(null, names, 5, 5, 1, 1, 5, 50);
                  }
                  break;
               }
               characterList.update();
               if (isConfirmPressed()) {
                  int hero = ((Slot) characters.elementAt(cursorSlot)).heroId;
                  byte[] usable = usableItems();
                  if (usable == null) {
                     dialog2.showMessage("\u7a77\u4eba\uff0c\u5305\u91cc\u6ca1\u6709\u9053\u5177\u53ef\u4ee5\u5403\u4e86\u3002",
                           0, true, false);
                     break;
                  }
                  byte item = usable[tabList.selectedIndex];
                  useItem(hero, item);
                  inSubMenu = false;
                  refreshPanel();
                  dialog2.showMessage(new StringBuffer().append(memberNames[hero]).append("\u4f7f\u7528\u4e86").append(itemNames[item])
                        .toString(), 0, true, false);
               }
               break;
            case 4:
               if (isLeftPressed()) {
                  mainTabSelected = true;
                  refreshPanel();
               } else if (isRightPressed()) {
                  mainTabSelected = false;
                  refreshPanel();
               }
               tabList.update();
               break;
            case 5:
               if (isUpPressed()) {
                  systemOption = systemOption == 0 ? 5 : --systemOption;
                  break;
               }
               if (isDownPressed()) {
                  systemOption = systemOption == 5 ? 0 : ++systemOption;
                  break;
               }
               if (isConfirmPressed()) {
                  switch (systemOption) {
                     case 0:
                        releaseImages();
                        gameState = 18;
                        for (int index = 0; index < effectPool.size(); index++) {
                           Sprite actor = (Sprite) effectPool.elementAt(index);
                           actor.timestamp = System.currentTimeMillis() - actor.timestamp;
                        }
                        break;
                     case 1:
                        showLoadMenu();
                        break;
                     case 2:
                        showSaveMenu();
                        for (int index = 0; index < effectPool.size(); index++) {
                           Sprite actor = (Sprite) effectPool.elementAt(index);
                           actor.timestamp = System.currentTimeMillis() - actor.timestamp;
                        }
                        break;
                     case 3:
                        showSoundMenu();
                        break;
                     case 4:
                        helpLines = wrapText(introTexts[0], 145);
                        scrollOffset = 0;
                        autoScrollDone = false;
                        scrollDirection = 0;
                        gameState = 4;
                        openedFromTitle = false;
                        break;
                     case 5:
                        returnState = gameState;
                        gameState = 39;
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

    public static void showRandomHint() {
        hintIndex = Math.abs(random.nextInt() % tipTexts.length);
        hintBox = null;
        hintBox = new TextBox(tipTexts[hintIndex], 320, 150, font
                .getHeight(), 1, font);
    }

    void refreshPanel() {
        switch (menuCursor) {
            case 1:
                if (!inSubMenu) {
                    int hero = ((Slot) characters.elementAt(cursorSlot)).heroId;
                    if (equipIds[hero][equipSlot] != -1) {
                        textBox.setText(itemDescs[equipIds[hero][equipSlot]],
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
                        // Bag item k is entry k, shown as name*count, for example "name*3"; the
                        // selection indexes bagContents.
                        String[] labels = new String[bagContents.length];
                        for (int i = 0; i < labels.length; i++) {
                            labels[i] = itemNames[bagContents[i]] + "*" + availableCounts[bagContents[i]];
                        }
                        tabList.setItems(null, labels, 24,
                                22, 4, 1, 75, 2);
                    } else {
                        String[] labels = new String[1];
                        labels[0] = "卸下装备";
                        tabList.setItems(null, labels,
                                24, 22, 4, 1, 75, 2);
                    }

                }
                if (inSubMenu) {
                    bagContents = listItemsByType((equipSlot));
                    if (bagContents != null) {
                        textBox.setText(itemDescs[bagContents[tabList.selectedIndex]], 70, 50, font
                                .getHeight(), 1, font);
                    }

                }
                break;
            case 3:
                byte[] bagItems = usableItems();
                if (bagItems != null) {
                    String[] labels = new String[bagItems.length];
                    for (int i = 0; i < labels.length; i++) {
                        labels[i] = itemNames[bagItems[i]];
                    }
                    tabList.setItems(null,
                            labels, 15,
                            originY + 102, 4, 1, 78, 2);
                } else {
                    String[] labels = {"没有道具"};
                    tabList.setItems(null, labels,
                            15, originY + 102, 4, 1, 78, 2);
                }
                textBox.setText("   ", 70, 50, font.getHeight(), 1, font);
                break;
            case 4:
                String[] taskNames;
                // Cleared on every refresh of this tab, so after the active list is built,
                // sideTaskLabels stays null.
                sideTaskLabels = null;
                if (mainTabSelected) {
                    int cnt = 0;
                    // Every nonzero state is counted, but only states 1 and 2 are copied. Nonzero
                    // states are therefore expected to be just 1 or 2, which keeps taskNames full and
                    // aligned with mainTaskLabels by position.
                    for (int i = 0; i < mainTaskStates.length; i++) {
                        if (mainTaskStates[i] != 0) {
                            cnt++;
                        }
                    }
                    if (cnt != 0) {
                        taskNames = new String[cnt];
                        int m = 0;
                        for (int i = 0; i < mainTaskStates.length; i++) {
                            if (mainTaskStates[i] == 1) {
                                taskNames[m] = mainTaskNames[i];
                                m++;
                            }
                            if (mainTaskStates[i] == 2) {
                                taskNames[m] = mainTaskNames[i];
                                m++;
                            }
                        }
                        mainTaskLabels = null;
                        mainTaskLabels = new String[cnt];

                        int k = 0;
                        for (int i = 0; i < mainTaskStates.length; i++) {
                            if (mainTaskStates[i] != 0) {
                                mainTaskLabels[k] = mainTaskDescs[i];
                                k++;
                            }
                        }
                        tabList.setItems(null, taskNames, 22,
                                5, 7, 1, 80, 0);
                        tabList.selectedIndex = cnt - 1;
                        tabList.refresh();
                    } else {
                        String[] labels = new String[1];
                        labels[0] = "没有任务";
                        tabList.setItems(null, labels,
                                22, 5, 7, 1, 80, 0);
                    }
                } else {
                    int cnt = 0;
                    for (int i = 0; i < sideTaskStates.length; i++) {
                        if (sideTaskStates[i] != 0) {
                            cnt++;
                        }
                    }
                    if (cnt != 0) {
                        taskNames = new String[cnt];
                        int m = 0;
                        for (int i = 0; i < sideTaskStates.length; i++) {
                            if (sideTaskStates[i] == 1) {
                                taskNames[m] = sideTaskNames[i];
                                m++;
                            }
                            if (sideTaskStates[i] == 2) {
                                taskNames[m] = sideTaskNames[i];
                                m++;
                            }
                        }
                        sideTaskLabels = null;
                        sideTaskLabels = new String[cnt];
                        int k = 0;
                        for (int i = 0; i < sideTaskStates.length; i++) {
                            if (sideTaskStates[i] != 0) {
                                sideTaskLabels[k] = sideTaskDescs[i];
                                k++;
                            }
                        }
                        tabList.setItems(null, taskNames, 22,
                                5, 7, 1, 80, 0);
                        tabList.selectedIndex = cnt - 1;
                        tabList.refresh();
                    } else {
                        String[] labels = new String[1];
                        labels[0] = "没有任务";
                        tabList.setItems(null, labels,
                                22, 5, 7, 1, 80, 0);
                    }
                }
                break;
            case 5:
                systemOption = 0;
                break;
            default:
                break;
        }
    }

    // Returns the direction (0-3) in which the ground beside the player is clear, or -1 if none.
    int findOpenDirection() {
        int offset = 32;
        if (player.direction == 2 || player.direction == 3) {
            boolean line0 = camera.isClear(player.posX + player.data.width / 2 - offset,
                    player.posY + player.data.height / 2 - ((player.direction == 2) ? offset / 2 : -offset / 2));
            boolean line1 = camera.isClear(player.posX + player.data.width / 2 - offset / 2,
                    player.posY + player.data.height / 2 - ((player.direction == 2) ? offset / 2 : -offset / 2));
            boolean line2 = camera.isClear(player.posX + player.data.width / 2 + offset,
                    player.posY + player.data.height / 2 - ((player.direction == 2) ? offset / 2 : -offset / 2));
            boolean line3 = camera.isClear(player.posX + player.data.width / 2 + offset / 2,
                    player.posY + player.data.height / 2 - ((player.direction == 2) ? offset / 2 : -offset / 2));

            boolean line4 = camera.isClear(player.posX + player.data.width / 2 - offset, player.posY + player.data.height / 2);
            boolean line5 = camera.isClear(player.posX + player.data.width / 2 - offset / 2, player.posY + player.data.height / 2);
            boolean line6 = camera.isClear(player.posX + player.data.width / 2 + offset, player.posY + player.data.height / 2);
            boolean line7 = camera.isClear(player.posX + player.data.width / 2 + offset / 2, player.posY + player.data.height / 2);
            if (line0 && line4 && line1 && line5) {
                return 0;
            } else if (line2 && line6 && line3 && line7) {
                return 1;
            } else {
                return -1;
            }
        } else if (player.direction == 0 || player.direction == 1) {
            boolean line8 = camera.isClear(player.posX + player.data.width / 2 + ((player.direction == 1) ? offset / 2 : -offset / 2), player.posY + player.data.height / 2 - offset);
            boolean line9 = camera.isClear(player.posX + player.data.width / 2 + ((player.direction == 1) ? offset / 2 : -offset / 2), player.posY + player.data.height / 2 - offset / 2);
            boolean line10 = camera.isClear(player.posX + player.data.width / 2 + ((player.direction == 1) ? offset / 2 : -offset / 2), player.posY + player.data.height / 2 + offset);
            boolean line11 = camera.isClear(player.posX + player.data.width / 2 + ((player.direction == 1) ? offset / 2 : -offset / 2), player.posY + player.data.height / 2 + offset / 2);

            boolean line12 = camera.isClear(player.posX + player.data.width / 2, player.posY + player.data.height / 2 - offset);
            boolean line13 = camera.isClear(player.posX + player.data.width / 2, player.posY + player.data.height / 2 - offset / 2);
            boolean line14 = camera.isClear(player.posX + player.data.width / 2, player.posY + player.data.height / 2 + offset);
            boolean line15 = camera.isClear(player.posX + player.data.width / 2, player.posY + player.data.height / 2 + offset / 2);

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
        openGameMenu();
        // Must be set before refreshPanel so the case 5 branch runs and resets systemOption.
        menuCursor = 5;
        refreshPanel();
    }

    static void drawTiledBox(Graphics graphics, Image image, int x, int y, int w, int h, boolean showIcon) {
        int half = image.getWidth() / 2;
        int height = image.getHeight();
        if (w > half && h > height) {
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
        // menuBgImage. For example, w 100 with a 32-wide tile gives 3 full columns plus 4 pixels.
        int tileW = menuBgImage.getWidth();
        int tileH = menuBgImage.getHeight();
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
            ImageUtil.drawRegion(graphics, menuBgImage, 0, 0, remW, remH,
                    0, x + tileW * tilesAcross, y + tileH * tilesDown);
        }
        if (remW != 0) {
            for (int t = 0; t < tilesDown; t++) {
                ImageUtil.drawRegion(graphics, menuBgImage, 0, 0, remW, tileH, 0, x + tileW * tilesAcross, y + tileH * t);
            }
        }
        for (int t = 0; t < tilesAcross; t++) {
            if (remH != 0) {
                ImageUtil.drawRegion(graphics, menuBgImage, 0, 0, tileW, remH, 0, x + tileW * t, y + tileH * tilesDown);
            }
            for (int u = 0; u < tilesDown; u++) {
                ImageUtil.drawImage(graphics, menuBgImage, x + tileW * t, y + tileH * u, 0);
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
        ImageUtil.drawRegion(graphics, frameImage, 0, 0, 47, 46, 0, x - 6, y - 6);
        ImageUtil.drawRegion(graphics, frameImage, 0, 0, 47, 46, 1, x - 6, h + y - 40);
        ImageUtil.drawRegion(graphics, frameImage, 0, 0, 47, 46, 2, w + x - 40, y - 6);
        ImageUtil.drawRegion(graphics, frameImage, 0, 0, 47, 46, 3, w + x - 40, h + y - 40);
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
      // minus, so halfEdge is each half's edge length between a corner and the centre piece. For w=25 it
      // is 2, giving one 2px tile per half. For w=28 it is 3, giving one 2px tile plus a 1px tile.
      // Below w=21 it is negative and nothing is drawn.
      int halfEdge = (w - 7 >> 1) - 7;
      int lastTileWidth = 0;
      int edgeTiles = halfEdge / 2;
      if(edgeTiles * 2 < halfEdge)
      {
          edgeTiles++;
          lastTileWidth = 1;
      }
      for(int i2 = 0; i2 < edgeTiles; i2++)
          if(i2 == edgeTiles - 1 && lastTileWidth != 0)
          {
              ImageUtil.drawRegion(g, img, 12, 8, lastTileWidth, 2, 0, x + 7 + i2 * 2, y + 2);
              ImageUtil.drawRegion(g, img, 12, 8, lastTileWidth, 2, 0, x + (w >> 1) + 3 + i2 * 2, y + 2);
              ImageUtil.drawRegion(g, img, 10, 13, lastTileWidth, 2, 0, x + 7 + i2 * 2, y + h - 5);
              ImageUtil.drawRegion(g, img, 10, 13, lastTileWidth, 2, 0, x + (w >> 1) + 3 + i2 * 2, y + h - 5);
          } else
          {
              ImageUtil.drawRegion(g, img, 12, 8, 2, 2, 0, x + 7 + i2 * 2, y + 2);
              ImageUtil.drawRegion(g, img, 12, 8, 2, 2, 0, x + (w >> 1) + 3 + i2 * 2, y + 2);
              ImageUtil.drawRegion(g, img, 10, 13, 2, 2, 0, x + 7 + i2 * 2, y + h - 5);
              ImageUtil.drawRegion(g, img, 10, 13, 2, 2, 0, x + (w >> 1) + 3 + i2 * 2, y + h - 5);
          }

      // The side edges run in two halves, one from y+7 and one from the vertical middle midY. For
      // h=25, halfSide=5, so each half gets two 2px tiles and a 1px tile.
      int midY = (h >> 1) + y;
      int halfSide = (h >> 1) - 7;
      int lastTileHeight = 0;
      int sideTiles = halfSide / 2;
      if(sideTiles * 2 < halfSide)
      {
          sideTiles++;
          lastTileHeight = 1;
      }
      for(int l3 = 0; l3 < sideTiles; l3++)
          if(l3 == sideTiles - 1 && lastTileHeight != 0)
          {
              ImageUtil.drawRegion(g, img, 7, 11, 3, lastTileHeight, 0, x, y + 7 + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 11, 3, lastTileHeight, 2, x + w - 3, y + 7 + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 13, 3, lastTileHeight, 0, x, midY + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 13, 3, lastTileHeight, 2, x + w - 3, midY + l3 * 2);
          } else
          {
              ImageUtil.drawRegion(g, img, 7, 11, 3, 2, 0, x, y + 7 + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 11, 3, 2, 2, x + w - 3, y + 7 + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 13, 3, 2, 0, x, midY + l3 * 2);
              ImageUtil.drawRegion(g, img, 7, 13, 3, 2, 2, x + w - 3, midY + l3 * 2);
          }

  }

  void paintGameMenu(Graphics graphics)
  {
      drawWindowFrame(graphics, originX, originY, panelWidth, panelHeight);
      drawTabs(graphics, originX + 37, originY + 243);
      if(menuCursor < 3)
      {
          int index = ((Slot) characters.elementAt(cursorSlot)).heroId;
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
          ImageUtil.drawString(graphics, levelTitle, originX + 120, originY + 31, colorRed, 0);

          ImageUtil.drawImage(graphics, roleHeadImages[index], originX + 21, originY + 24, 0);
          ImageUtil.drawRegion(graphics, classImage, 30 * index, 0, 30, classImage.getHeight(), 0, originX + 102, originY + 18);
          ImageUtil.drawRegion(graphics, classImage, 120, 0, 19, classImage.getHeight(), 0, originX + 155, originY + 16);
          drawNumber(graphics, digit1, playerStats[index][8], originX + 180, originY + 19, 4);


          ImageUtil.drawRegion(graphics, gaugeLabelsImage, 0, 0, 31, gaugeLabelsImage.getHeight(), 0, originX + 95, originY + 54);
          int hpWidth = drawNumber(graphics, digit1, playerStats[index][0], originX + 132, originY + 56, 4);
          ImageUtil.drawImage(graphics, separatorImage, originX + 132 + hpWidth, originY + 54, 0);

          drawNumber(graphics, digit1, playerStats[index][6], originX + 132 + hpWidth + 7, originY + 56, 4);


          ImageUtil.drawRegion(graphics, gaugeLabelsImage, 31, 0, 32, gaugeLabelsImage.getHeight(), 0, originX + 95, originY + 69);
          int mpWidth = drawNumber(graphics, digit1, playerStats[index][1], originX + 132, originY + 71, 4);
          ImageUtil.drawImage(graphics, separatorImage, originX + 132 + mpWidth, originY + 69, 0);

          drawNumber(graphics, digit1, playerStats[index][7], originX + 132 + mpWidth + 7, originY + 71, 4);


          if(menuCursor != 1)
          {
              ImageUtil.drawRegion(graphics, gaugeLabelsImage, 63, 0, 31, gaugeLabelsImage.getHeight(), 0, originX + 95, originY + 88);

              graphics.setClip(0, 0, getWidth(), getHeight());
              graphics.setColor(92, 0, 15);
              graphics.fillRect(originX + 136, originY + 90, 100, 11);

              // Experience bar: 76px when full, drawn in 6px segments
              long expPermille = expGauge[index][0] * 1000L / expGauge[index][1];
              int expFillWidth = (int) (76L * expPermille / 1000L);
              int segmentCount = expFillWidth / 6;
              int lastSegmentWidth = 0;
              if(segmentCount * 6 < expFillWidth)
              {
                  lastSegmentWidth = (expFillWidth - segmentCount * 6);
                  segmentCount++;
              }
              for(int i2 = 0; i2 < segmentCount; i2++)
              {
                  if(i2 == segmentCount - 1 && lastSegmentWidth != 0)
                      ImageUtil.drawRegion(graphics, expBarImage, 14, 0, lastSegmentWidth, 7, 2, originX + 136 + i2 * 6, originY + 92);
                  else
                      ImageUtil.drawRegion(graphics, expBarImage, 14, 0, 6, 7, 2, originX + 136 + i2 * 6, originY + 92);
              }

              ImageUtil.drawRegion(graphics, frameImage, 55, 26, 14, 14, 0, originX + 132, originY + 86);
              ImageUtil.drawRegion(graphics, frameImage, 55, 26, 14, 14, 3, originX + 226, originY + 90);

              ImageUtil.drawRegion(graphics, frameImage, 47, 38, 4, 8, 5, originX + 232, originY + 86);
              ImageUtil.drawRegion(graphics, frameImage, 47, 38, 4, 8, 6, originX + 132, originY + 100);

              int edgeLength = 172 >> 1;
              int edgePieces = edgeLength / 8;
              int edgeRest = 0;
              if(edgePieces * 8 < edgeLength)
                  edgeRest = edgeLength - edgePieces * 8;
              if(edgeRest > 0)
              {
                  ImageUtil.drawRegion(graphics, frameImage, 55, 41, edgeRest, 4, 0, originX + 132 + 14 + edgePieces * 8, originY + 86);
                  ImageUtil.drawRegion(graphics, frameImage, 55, 41, edgeRest, 4, 3, originX + 132 + 8 + edgePieces * 8, originY + 100);
              }
              for(int l5 = 0; l5 < edgePieces; l5++)
              {
                  ImageUtil.drawRegion(graphics, frameImage, 55, 41, 8, 4, 0, originX + 132 + 14 + l5 * 8, originY + 86);
                  ImageUtil.drawRegion(graphics, frameImage, 55, 41, 8, 4, 3, originX + 132 + 8 + l5 * 8, originY + 100);
              }
          }

          ImageUtil.drawImage(graphics, changeRoleImage, originX + 140, originY + 225, 0);

          if(menuCursor != 2)
          {

              // Each icon is a 27px-wide slice of statLabelsImage, and the last one is 26px. The
              // rows show stats 2, 9, 3, 10 and 4.
              ImageUtil.drawRegion(graphics, statLabelsImage, 0, 0, 27, statLabelsImage.getHeight(), 0, originX + 17, originY + 102);
              drawNumber(graphics, digit1, playerStats[index][2], originX + 48, originY + 104, 4);

              ImageUtil.drawRegion(graphics, statLabelsImage, 27, 0, 27, statLabelsImage.getHeight(), 0, originX + 17, originY + 125);
              drawNumber(graphics, digit1, playerStats[index][9], originX + 48, originY + 127, 4);

              ImageUtil.drawRegion(graphics, statLabelsImage, 54, 0, 27, statLabelsImage.getHeight(), 0, originX + 17, originY + 150);
              drawNumber(graphics, digit1, playerStats[index][3], originX + 48, originY + 152, 4);

              ImageUtil.drawRegion(graphics, statLabelsImage, 81, 0, 27, statLabelsImage.getHeight(), 0, originX + 17, originY + 175);
              drawNumber(graphics, digit1, playerStats[index][10], originX + 48, originY + 177, 4);

              ImageUtil.drawRegion(graphics, statLabelsImage, 108, 0, 26, statLabelsImage.getHeight(), 0, originX + 17, originY + 200);
              drawNumber(graphics, digit1, playerStats[index][4], originX + 48, originY + 202, 4);

          }
      }

      switch(menuCursor)
      {
      case 0:
          paintEquipment(graphics);
          break;

      case 1:
          paintBag(graphics);
          break;

      case 2:
          paintSkills(graphics);
          break;

      case 3:
          paintItemsTab(graphics);
          break;
      case 4:
          paintTaskTabs(graphics);
          break;
      case 5:
          paintSystemTab(graphics);
          break;

      default:
          return;
      }
  }

  public void paintEquipment(Graphics graphics)
  {
      int hero = ((Slot) characters.elementAt(cursorSlot)).heroId;

      drawFrameEdges(graphics, originX + 100, originY + 110, 152, 110);

      ImageUtil.drawRegion(graphics, portraitImage, hero * (portraitImage.getWidth() >> 2), 0, portraitImage.getWidth() >> 2, portraitImage.getHeight(), 0, originX + 156, originY + 141);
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
      drawNumber(graphics, digit1, gold, originX + 176, originY + 200, 5);

      graphics.setClip(0, 0, 360, 360);

      int iconW = 16;
      int iconH = 16;
      // The icon sheet holds 16x16 cells in rows of iconCols columns. Item id n sits at column n % iconCols
      // and row n / iconCols. On a 128px-wide sheet, id 11 is drawn from (48,16).
      int iconCols = iconSheet.getWidth() / iconW;

      slotPositions[0][0] = originX + 128;
      slotPositions[0][1] = originY + 124;
      slotPositions[1][0] = originX + 192;
      slotPositions[1][1] = originY + 124;
      slotPositions[2][0] = originX + 128;
      slotPositions[2][1] = originY + 173;
      slotPositions[3][0] = originX + 192;
      slotPositions[3][1] = originY + 173;

      for(int l2 = 0; l2 < 4; l2++)
          if(equipIds[hero][l2] >= 0)
              drawClippedImage(graphics, iconSheet, slotPositions[l2][0], slotPositions[l2][1], iconW * (equipIds[hero][l2] % iconCols), iconH * (equipIds[hero][l2] / iconCols), iconW, iconH);

  }

  private void paintBag(Graphics graphics)
  {
      int hero = ((Slot) characters.elementAt(cursorSlot)).heroId;

      drawFrameEdges(graphics, originX + 90, originY + 90, 179, 133);

      int boxPad = 4;
      int iconW = 16;
      int iconH = 16;
      int iconCols = iconSheet.getWidth() / iconW;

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
          drawTiledBox(graphics, bgTile, slotPositions[k2][0] - (boxPad >> 1), slotPositions[k2][1] - (boxPad >> 1), iconW + boxPad, iconW + boxPad, false);
          if(menuCursor == 1 && equipSlot == k2)
              drawFrame(graphics, focusBorder, slotPositions[k2][0] - 3, slotPositions[k2][1] - 4, 22, 24);
          if(equipIds[hero][k2] >= 0)
              drawClippedImage(graphics, iconSheet, slotPositions[k2][0], slotPositions[k2][1], iconW * (equipIds[hero][k2] % iconCols), iconH * (equipIds[hero][k2] / iconCols), iconW, iconH);
      }

      if(!detailOpen)
      {
          int bagIconSize = 16;
          int bagX = originX + 139;
          int bagY = originY + 132;
          int bagIconCols = iconSheet.getWidth() / bagIconSize;
          for(int k4 = 0; k4 < 4; k4++)
          {
              bagContents = listItemsByType(k4);
              for(int j5 = 0; j5 < 5; j5++)
              {
                  graphics.setClip(0, 0, 360, 360);
                  graphics.setColor(highlightColor);
                  graphics.drawRect(bagX + j5 * 17, originY + 131 + k4 * 17, 17, 17);
                  if(bagContents != null)
                  {
                      if(bagPage < 4)
                      {
                          if(j5 < bagContents.length)
                              drawClippedImage(graphics, iconSheet, bagX + 1 + j5 * 17, bagY + k4 * 17, bagIconSize * (bagContents[j5] % bagIconCols), bagIconSize * (bagContents[j5] / bagIconCols), bagIconSize, bagIconSize);
                          else
                              drawClippedImage(graphics, iconSheet, bagX + 1 + j5 * 17, bagY + k4 * 17, 64, 96, bagIconSize, bagIconSize);
                      }
                  } else
                  {
                      drawClippedImage(graphics, iconSheet, bagX + 1 + j5 * 17, bagY + k4 * 17, 64, 96, bagIconSize, bagIconSize);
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
      int iconSize = 16;
      int stripX = originX + 133;
      int stripY = 160;
      int iconCols = iconSheet.getWidth() / iconSize;
      tabList.active = inSubMenu;
      for(int j = 0; j < 5; j++)
      {
          graphics.setClip(0, 0, 360, 360);
          graphics.setColor(highlightColor);
          if(inSubMenu)
          {
              graphics.drawRect(stripX + j * 20, stripY, 17, 17);
              if(tabList.selectedIndex == j)
                  drawFrame(graphics, focusBorder, stripX - 2 + j * 20, stripY - 3, 22, 24);
              if(bagContents != null)
              {
                  if(bagPage < 4)
                  {
                      if(j < bagContents.length)
                          drawClippedImage(graphics, iconSheet, stripX + 1 + j * (iconSize + 4), stripY, iconSize * (bagContents[j] % iconCols), iconSize * (bagContents[j] / iconCols), iconSize, iconSize);
                      else
                          drawClippedImage(graphics, iconSheet, stripX + 1 + j * (iconSize + 4), stripY, 64, 96, iconSize, iconSize);
                  }
              } else
              {
                  drawClippedImage(graphics, iconSheet, stripX + 1 + j * (iconSize + 4), stripY, 64, 96, iconSize, iconSize);
              }
          }
      }

      if(!inSubMenu)
      {
          String slotTypeName = "";
          String itemName = "";
          int hero = ((Slot) characters.elementAt(cursorSlot)).heroId;
          switch(equipSlot)
          {
          case 0:
              slotTypeName = "\u6B66\u5668";
              break;

          case 1:
              slotTypeName = "\u76D4\u7532";
              break;

          case 2:
              slotTypeName = "\u9970\u54C1";
              break;

          case 3:
              slotTypeName = "\u9774\u5B50";
              break;

          default:
              break;
          }
          if(equipIds[hero][equipSlot] != -1)
              itemName = itemNames[equipIds[hero][equipSlot]];
          else
              itemName = "";
          graphics.setClip(originX + 100, originY + 115, 150, 50);
          ImageUtil.drawString(graphics, "\u7C7B\u578B:" + slotTypeName, originX + 104, originY + 120, -1, colorRed);
          if(!itemName.equals(""))
              ImageUtil.drawString(graphics, "\u540D\u79F0:" + itemName, originX + 104, originY + 143, -1, colorRed);
      }
      if(inSubMenu)
      {
          graphics.setClip(originX + 110, originY + 140, 100, 30);
          // availableCounts is indexed by item id, so selectedIndex must stay below
          // bagContents.length.
          if(bagContents != null)
              ImageUtil.drawString(graphics, "\u6570\u91CF:" + availableCounts[bagContents[tabList.selectedIndex]], originX + 114, originY + 145, -1, 0);
      }
      if(detailOpen)
      {
          graphics.setColor(-1);
          textBox.setText(textBox.text, 100, 45, font.getHeight(), 1, font, false);
          textBox.update();
          textBox.paint(graphics, stripX, originY + 170, 0xedecab, colorBlack, true);
      }
      if(contextMenuOpen)
      {
          int boxX = stripX + equipSlot * 15;
          int boxY = stripY - 15;
          int boxW = 70;
          int boxH = 105;

          String actionLabels[];
          if(bagContents != null)
              actionLabels = new String[] {
              "\u5378\u4E0B", "\u88C5\u5907", "\u53D6\u6D88"
          };
          else
              actionLabels = new String[] {
              "\u5378\u4E0B", "\u53D6\u6D88"
          };
          drawBorderBox(graphics, boxX, boxY, boxW, boxH);
          int inset = 10;
          int rowHeight = 27;
          graphics.setClip(boxX, boxY, boxW, boxH);
          for(int i3 = 0; i3 < actionLabels.length; i3++)
          {
              if(equipAction == i3)
              {
                  graphics.setColor(textColor);
                  graphics.drawRect(boxX + inset - 1, boxY + 12 + i3 * rowHeight - 1, boxW - 19, rowHeight - 1);
              }
              graphics.setColor(highlightColor);
              graphics.fillRect(boxX + inset, boxY + 12 + i3 * rowHeight, boxW - inset - inset, rowHeight - 2);
              graphics.setColor(colorBlack);
              graphics.drawString(actionLabels[i3], boxX + inset + 3, boxY + 12 + i3 * rowHeight + 1, Graphics.TOP | Graphics.LEFT);
          }

      }
  }

  public void paintSkills(Graphics graphics)
  {

      int hero = ((Slot) characters.elementAt(cursorSlot)).heroId;



      drawFrameEdges(graphics, originX + 25, originY + 110, 250, 113);

      graphics.setClip(0, 0, 360, 360);

      graphics.setColor(252, 153, 0);
      graphics.drawLine(originX + 145, originY + 115, originX + 145, originY + 215);

      graphics.setColor(0xedecab);

      for(int l = 0; l < 4; l++)
      {
          byte skillId = battle.skillIds[hero][l + skillPage * 4];
          if(skillId < 0)
              break;
          ImageUtil.drawString(graphics, SkillInfo.skillNames[skillId], originX + 45, originY + 120 + 24 * l, highlightColor, 0);
      }

      if(detailOpen)
      {
          graphics.setColor(0xedecab);
          for(int i1 = 0; i1 < 4; i1++)
          {
              byte skillId = battle.skillIds[hero][i1 + skillPage * 4];
              if(skillId < 0)
                  break;
              if(skillIndex == i1 + skillPage * 4)
              {
                  ImageUtil.drawString(graphics, SkillInfo.skillNames[skillId], originX + 45, originY + 120 + 24 * i1, 0xedecab, colorBlack);
                  textBox.setText(SkillInfo.skillDescs[skillId], 160, 97, font.getHeight(), 1, font, false);

              }
          }

          graphics.setColor(255, 236, 151);
          textBox.setText(textBox.text, 80, 90, font.getHeight(), 1, font);
          textBox.update();
          textBox.lines = wrapText(textBox.text, 75);
          textBox.paint(graphics, originX + 159, originY + 120, 0xedecab, 0, false);

      } else
      {
          tabList.showingDetail = false;
      }
  }

  public void paintSystemTab(Graphics graphics)
  {
      for(int i = 0; i < 6; i++)
          drawFrameEdges(graphics, originX + 55, originY + 18 + i * 34, 145, 32);

      graphics.setClip(0, 0, 360, 360);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      for(int j = 0; j < 6; j++)
          ImageUtil.drawString(graphics, menuItems[j], originX + 82, originY + 23 + j * 34, 0xed7800, 0);

      if(detailOpen)
          ImageUtil.drawString(graphics, menuItems[systemOption], originX + 82, originY + 23 + systemOption * 34, 0xffec97, 0);
  }

	public void paintItemsTab(Graphics g) {
		int iconSize = 16;
		int rowHeight = 24;
		int infoLeft = originX + 30;
		int listTop = originY + 101;
		int infoIconCount = iconSheet.getWidth() / iconSize;
		drawFrameEdges(g, originX + 40, originY + 25, 210, 70);
		drawFrameEdges(g, originX + 40, originY + 100, 210, 130);
		if(detailOpen) tabList.active = true; else tabList.active = false;
		byte[] usables = usableItems();
		for(int i = 0; i < 5; i++) {
			if(usables == null || tabList.scrollTop + i > usables.length - 1) break;
			drawClippedImage(g, iconSheet, infoLeft + 25, listTop + 5 + i * rowHeight, (usables[tabList.scrollTop + i] + 1) % infoIconCount * iconSize, (usables[tabList.scrollTop + i] + 1) / infoIconCount * iconSize, iconSize, iconSize);
			int owned = itemCounts[usables[tabList.scrollTop + i]];
			drawNumber(g, digit1, owned, infoLeft + 170 + (owned < 10  ? digit1.getWidth() / 10 : 0), listTop + 10 + i * rowHeight, 3);
			if(usables[tabList.scrollTop + i] < 47)
			g.fillRect(originX + 15, originY + 3 + 80 + 5 + 3 + i * 17, 20, 20);
		}
		tabList.needsLayout = true;
		tabList.layout();
		if(usables != null)
		tabList.rowCount = usables.length > 5 ? 5 : usables.length;
		tabList.rowHeight = rowHeight;
		tabList.x = infoLeft + 70;
		tabList.y = listTop + 5;
		tabList.cursorOffset = -2;
		tabList.width = 90;
		tabList.paint(g);
		if (usables != null && detailOpen) {
			textBox.setText(itemDescs[usables[tabList.selectedIndex]], 120, 50, font.getHeight(), 1, font);
			g.setColor(0xEDECAB);
			textBox.clear();
			textBox.paint(g, infoLeft + 30, 80 - 12, 0xEDECAB, colorBlack, false);
		}
		if (inSubMenu) {
			drawBorderBox(g, originX + 20, originY + 70, 250, 160);
			characterList.active = true;
			cursorSlot = (byte) characterList.selectedIndex;

			characterList.layout();
			characterList.rowCount = 3;
			characterList.x = originX + 70;
			characterList.y = originY + 80;
			characterList.cursorOffset = -2;
			characterList.width = 90;
			characterList.paint(g);
			// characters must hold a Slot at every index characterList can select. Its
			// heroId selects a row of playerStats (0..3).
			int index = ((Slot)characters.elementAt(characterList.selectedIndex)).heroId;
			drawOutlinedString(g, "生命："+playerStats[index][0]+"/"+playerStats[index][6], originX + 40, originY + 80 + 7 + characterList.contentHeight(), 0, colorYellow, font);
			drawOutlinedString(g, "魔法："+playerStats[index][1]+"/"+playerStats[index][7], originX + 40, originY + 80 + 8 + characterList.contentHeight() + font.getHeight(), 0, colorYellow, font);
		}
	}

	// Reveals the background through cells that grow by 3 pixels per frame
	private void paintTransition(Graphics graphics, int cellSize) {
		int rows = getHeight() / cellSize;
		int cols = getWidth() / cellSize;
		if (rows * cellSize < getHeight()) rows += 1;
		if (cols * cellSize < getWidth()) cols += 1;
		for (int i = 0; i < rows; i++) for (int j = 0; j < cols; j++) {
			// Each clip is a transitionWidth × transitionHeight rectangle centred in its cell. Redrawing the
			// full background under every clip reveals only those rectangles.
			graphics.setClip(j*cellSize + cellSize/2 - transitionWidth/2, i*cellSize + cellSize/2 - transitionHeight/2, transitionWidth, transitionHeight);
			if (backgroundImage != null) graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		transitionWidth += 3;
		transitionHeight += 3;
		if (transitionHeight > cellSize) {
			paused = false;
			backgroundImage = null;
			transitionHeight = 0;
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
			// mainTabSelected picks the main or side task list.
			if(mainTabSelected) g.drawString("主线任务", originX + 51 - 8, originY + 33, Graphics.TOP | Graphics.LEFT);
			else g.drawString("支线任务", originX + 137 + 23, originY + 33, Graphics.TOP | Graphics.LEFT);
			int width2 = 80;
			tabList.active = true;
			if(mainTabSelected) {
				if (mainTaskLabels != null) textBox.setText(mainTaskLabels[tabList.selectedIndex], 160, 97, font.getHeight(), 1, font, false);
				else textBox.setText("没有任务", 160, 97, font.getHeight(), 1, font);
			} else {
				if(sideTaskLabels != null)textBox.setText(sideTaskLabels[tabList.selectedIndex], 160, 97, font.getHeight(), 1, font, false);
				else textBox.setText("没有任务", 160, 102, font.getHeight(), 1, font);
			}
			tabList.rowHeight = 25;
			tabList.needsLayout = true;
			tabList.layout();
			tabList.rowCount = 5;
			tabList.x 	= originX + 50 - 10;
			tabList.y 	= originY + 75;
			tabList.cursorOffset = -2;
			tabList.width = width2;
			tabList.paint(g);
			g.setColor(255,236,151);
			textBox.setText(textBox.text, 75, 130, font.getHeight(), 1, font);
			textBox.clear();
			textBox.paint(g,	originX + 135 + 30, originY + 80, 0xEDECAB, colorBlack, true);
		} else tabList.active = false;
	}

	public static void drawBorderBox(Graphics g, int x, int y, int width, int height) {
		if(gameState != 10) {
			g.setClip(x, y, width, height);
			g.setColor(0);
			g.fillRect(x + 2, y + 2, width - 4, height - 4);
		}
		int corner = 15;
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
				ImageUtil.drawRegion(g, borderImage, 16, 7, 7, rowRest, 2, x, y + corner + (7 + 2) * i);
				ImageUtil.drawRegion(g, borderImage, 16, 7, 7, rowRest, 0, x + width - 7, y + corner + (7 + 2) * i);
			} else {
				ImageUtil.drawRegion(g, borderImage, 16, 7, 7, 7 + 2, 2, x, y + corner + (7 + 2) * i);
				ImageUtil.drawRegion(g, borderImage, 16, 7, 7, 7 + 2, 0, x + width - 7, y + corner + (7 + 2) * i);
			}
		}

		for(int i = 0; i < cols; i++) {
			if(i == cols - 1 && colRest > 0) {
				ImageUtil.drawRegion(g, borderImage, 16, 0, colRest, 7, 0, x + corner + (7 + 2) * i, y);
				ImageUtil.drawRegion(g, borderImage, 16, 0, colRest, 7, 3, x + corner + (7 + 2) * i, y + height - 7);
			} else {
				ImageUtil.drawRegion(g, borderImage, 16, 0, 7 + 2, 7, 0, x + corner + (7 + 2) * i, y);
				ImageUtil.drawRegion(g, borderImage, 16, 0, 7 + 2, 7, 3, x + corner + (7 + 2) * i, y + height - 7);
			}
		}

		ImageUtil.drawRegion(g, borderImage, 0, 0, corner, corner, 0, x, y);
		ImageUtil.drawRegion(g, borderImage, 0, 0, corner, corner, 6, x, y + height - corner);
		ImageUtil.drawRegion(g, borderImage, 0, 0, corner, corner, 5, x + width - corner, y);
		ImageUtil.drawRegion(g, borderImage, 0, 0, corner, corner, 3, x + width - corner, y + height - corner);
	}

	// Picks the route's end points and splits it into 30 steps
	public void initMapRoute() {
		transitionTimer = 80;
		mapImage = loadImage("map-s", 1, null);
		// A routeIndex outside 1..4 keeps the previous end points. Cases 3 and 4 need routePoints to
		// have at least three rows.
		switch(routeIndex) {
		case 1: {
			startX = routePoints[0][0];
			startY = routePoints[0][1];
			endX = routePoints[1][0];
			endY = routePoints[1][1];
		} break;
		case 2: {
			startX = routePoints[1][0];
			startY = routePoints[1][1];
			endX = routePoints[0][0];
			endY = routePoints[0][1];
		} break;
		case 3: {
			startX = routePoints[0][0];
			startY = routePoints[0][1];
			endX = routePoints[2][0];
			endY = routePoints[2][1];
		} break;
		case 4: {
			startX = routePoints[2][0];
			startY = routePoints[2][1];
			endX = routePoints[0][0];
			endY = routePoints[0][1];
		} break;
		default:
			break;
		}
		int routeSteps = 30;
		stepX = (endX - startX) / routeSteps;
		remainderX = endX - startX - stepX * routeSteps;
		stepY = (endY - startY) / routeSteps;
		remainderY = endY - startY - stepY * routeSteps;
		curX = startX;
		curY = startY;
	}

	public void paintLetterbox(Graphics g) {
		g.setColor(0);
		// Black bars of letterboxHeight pixels are drawn at the top and bottom of the 360-pixel
		// screen.
		g.setClip(0, 0, 360, letterboxHeight);
		g.fillRect(0, 0, 360, letterboxHeight);
		g.setClip(0, 360 - letterboxHeight, 360, letterboxHeight);
		g.fillRect(0, 360 - letterboxHeight, 360, letterboxHeight);
	}

	void paintBackground(Graphics g) {
		g.setColor(colorBlack);
		g.fillRect(0, 0, 360, 360);
		if(logoImage != null) {
			g.drawImage(logoImage, (360 - logoImage.getWidth()) / 2, 75, Graphics.TOP | Graphics.LEFT);
			g.drawImage(gameLogoImage, (360 - gameLogoImage.getWidth()) / 2, 100 + (360 - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	void applySoundChoice() {
		if(soundSetting == 1) {
			if (returnState == 0) playMusic(3);
			else playMusic(1);
		} else {
			if(soundPlayer != null)soundPlayer.close();
			soundPlayer = null;
		}
		gameState = 37;
		saveSettings();
	}

	private void loadImages() {
		// The intro images are loaded only once; cutsceneBackground being non-null marks them as loaded.
		if(cutsceneBackground == null) {
			cutsceneBackground = loadImage("bg", 6, null);
			frameImages = new Image[6];
			for(int i = 0; i < 6; i++)
				frameImages[i] = loadImage("logo" + i, 6, null);
			logo51Image = loadImage("logo51", 6, null);
			logo52Image = loadImage("logo52", 6, null);
		}
	}

	void paintSoundPrompt(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, 360, 360);
		g.fillRect(0, 0, 360, 360);
		if(!busy) paintBackground(g);
		if (soundPromptImage == null) soundPromptImage = loadImage("soundask", 6, null);
		final String TIPS = "是否开启音效";
		g.setColor(0xffffff);
		g.drawString(TIPS, 360 - font.stringWidth(TIPS) >> 1, 360 - soundPromptImage.getHeight() - 40 , 0);
		for (int x = 0; x <= 360; x += 40) ImageUtil.drawRegion(g, soundPromptImage, 0, 0, soundPromptImage.getWidth(), 7 - 2,      0, x, 360 - soundPromptImage.getHeight() - 10);
		ImageUtil.drawRegion(g, soundPromptImage, 0, 7 - 2, soundPromptImage.getWidth() >> 1, 22,    0,            2, 360 - soundPromptImage.getHeight());
		ImageUtil.drawRegion(g, soundPromptImage, soundPromptImage.getWidth() >> 1,  7 - 2, soundPromptImage.getWidth() >> 1 , 22,  0,   360 - soundPromptImage.getWidth() / 2 - 2, 360 - soundPromptImage.getHeight());
	}

	private void paintIntro(Graphics g) {
		g.setClip(0, 0, 360, 360);
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		g.drawImage(cutsceneBackground, (360 - cutsceneBackground.getWidth()) >> 1, (360 - cutsceneBackground.getHeight()) >> 1, 0);
		if(!cutscenePlaying)
			showTitleMenu();
		int renderX = 92;
		int renderY = 70;
		int actualH = 100;
		for(int i = 0; i < 3; i++) {
			if(cutsceneFrame > 33) continue;
			if(cutsceneFrames[cutsceneFrame][i * 2] != -1) {
				int drawX = columnX[i];
				if(cutsceneFrames[cutsceneFrame][i * 2] == 3)
					drawX = columnX[0];
				else
					if(cutsceneFrames[cutsceneFrame][i * 2] == 4)
						drawX = columnX[2];
				// For image 5, the second value is matched against logo5Variants to choose which
				// image to draw.
				if(cutsceneFrames[cutsceneFrame][i * 2] == 5) {
					int xNudge[] = {
							0, -1, -1
					};
					if(cutsceneFrames[cutsceneFrame][i * 2 + 1] == logo5Variants[0])
						g.drawImage(logo51Image, drawX + xNudge[i] + renderX, 70 + renderY + 3, Graphics.HCENTER | Graphics.TOP);
					else
						if(cutsceneFrames[cutsceneFrame][i * 2 + 1] == logo5Variants[1])
							g.drawImage(frameImages[cutsceneFrames[cutsceneFrame][i * 2]], drawX + renderX, actualH + renderY, Graphics.HCENTER | Graphics.VCENTER);
						else
							if(cutsceneFrames[cutsceneFrame][i * 2 + 1] == logo5Variants[2])
								g.drawImage(logo52Image, drawX + xNudge[i] + renderX, 70 + renderY + 2, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawImage(frameImages[cutsceneFrames[cutsceneFrame][i * 2]], drawX + renderX, (actualH + cutsceneFrames[cutsceneFrame][i * 2 + 1]) + renderY, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}
}
