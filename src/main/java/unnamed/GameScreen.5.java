package unnamed;

import com.fenroto.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Game canvas
public class GameScreen extends FullCanvas implements Runnable {
    public static int frameCount;
    public static int lastKey;
    public static boolean paused;
    public static boolean started;
    public boolean dirty = false;
    public int menuY = 80;
    boolean dirty2 = false;
    int keyDelay = 0;
    static byte previousState;
    public static byte gameState = -1;
    int sceneFrame = 0;
    static boolean exitRequested = false;
    static boolean fontLoaded = false;
    int[] ICON_SLOT_XS = {35, 88, 140};
    Image buttonImage = null;
    Image buttonImageB = null;
    long startTime = 0L;
    int[] shakeOffsets = {16, 14, 5, 1, -3, -2, 2};
    int rowY = 72;
    static boolean closing = false;
    static byte resumeState = 0;
    int battleRound;
    int cursor;
    /**
     * 字体
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final int fontHeight = font.getHeight();  // 字体的高度
    public static Dialog soundPlayer;
    byte startSubState;
    static byte mapLevel;
    final int barHeight;
    static int scrollSpeed = 50;
    int scrollLine;
    int textMargin;
    int lineOffset;
    int previousIndex;
    int selectedIndex;
    int animTimer;
    int touchMode;
    int pageIndex;
    boolean blockedByNpc;
    boolean blockedByEnemy;
    static boolean extraBarShown;
    boolean ySlide;
    boolean introPlayed;
    boolean canFlyDown;
    int helpTimer;
    static boolean movedLeft;
    static boolean movedRight;
    static boolean movedUp;
    static boolean movedDown;
    String caption;
    String[] helpLines;
    static String[] dialogLines2;
    private boolean isOnStartFrame;
    int serviceIndex;
    byte actionType;
    byte expBoost;
    int goldBoost;
    String randomDigits;
    String sendNumber;
    String randomDigits1;
    Image cachedImageA;
    Image cachedImageB;
    Image cachedImageC;
    Image cachedImageD;
    static Sprite player;
    static Vector vector = new Vector<>();
    String baseName;
    /**
     * One row per party position, four at most, with 11 stat columns each.
     */
    static int[][] partyStats = new int[4][11];
    int gold;
    static int[] itemCounts2;
    static byte[] itemIds;
    static int[] itemPrices;
    Image promptImage;
    static int lastSelectIdx = 0;
    Menu menu1;
    Menu choiceMenu;
    Menu equipScreen;
    Menu gameMenu;
    Menu menu2;
    Menu battleMenu;
    Menu menu8;
    Dialog2 dialog2;
    Animation2 sprite;
    Shop shop;
    boolean instantSave;
    boolean encounterSwitch;
    boolean autoMode;
    boolean helpShown;
    static Vector party = new Vector<>();
    static boolean canFly = false;
    public static boolean autoMode2 = false;
    public static boolean airshipAvailable = false;
    public static int hintOffsetX = -60;
    public static int hintShowCount = 0;
    public boolean canFlyLeft;
    public Menu altItemMenu;
    public boolean canFlyUp;
    public Menu altOptionsMenu;
    public static boolean isDetailOpen = false;
    public static int itemCount = 0;
    int hudTop;
    int hudRight;

    /**
     * Per-frame input handler that dispatches on gameState. It does nothing while paused or while
     * ConnectionChecker is not ready. Several states check more than one key, so combinations
     * pressed in one frame can all take effect in order.
     */
    void update2() {

        if (paused) {
            return;
        }

        // Until ConnectionChecker is ready, no key is handled. In state 18, hintShowCount counts
        // these frames, and on exactly the 50th it sets hintOffsetX to minus the caption width.
        // For example, a 60 px caption gives -60. caption must be non-null by then. The counter
        // goes back to 0 on any ready overworld frame, so the count starts over after each one.
        if (!ConnectionChecker.isReady()) {
            if (gameState == 18) {
                hintShowCount++;
                if (hintShowCount == 50) {
                    hintOffsetX = -font.stringWidth(caption);
                }
            }
            return;
        }

        switch (gameState) {
            case 1:
                // Seven entries, 0..6, wrap both ways: up from 0 gives 6, and down from 6 gives 0.
                // previousIndex keeps the entry being left.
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

                // The confirm key is read after movement, so a move and a confirm in one frame act
                // on the new entry.
                if (isMenuPressed()) {
                    switch (selectedIndex) {
                        case 0:
                            startScene(false, 0);
                            break;
                        case 1:
                            showLoadMenu();
                            break;
                        case 2: // 退出游戏
                            // The exit flag is set and data saved before quit is called.
                            exitRequested = true;
                            GameMidlet.instance.saveData();
                            GameMidlet.quit();
                            break;

                        case 3:
                            showSoundMenu();
                            break;

                        case 4:
                        case 5:
                            // Entries 4 and 5 map to introTexts[0] and introTexts[1]. Wrap width
                            // is 360 minus textMargin; for example, a margin of 20 gives 340.
                            // State 3 then handles scrolling.
                            helpLines = wrapText(introTexts[selectedIndex - 4], 360 - textMargin);
                            scrollLine = 0;
                            canFlyDown = false;
                            helpTimer = 0;
                            isOnStartFrame = true;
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
                // reactivates gameMenu, staying in state 5.
                if (canFlyUp) {
                    altOptionsMenu.update();
                    if (isCancelPressed()) {
                        canFlyUp = false;
                        gameMenu.activate();
                    }
                    break;
                }
                gameMenu.update();
                if (isCancelPressed()) {
                    // Cancel returns to the state that opened this screen. Returning to state 7
                    // needs refreshPanel first. States 6 and 33 follow the same rule.
                    gameState = previousState;
                    if (gameState == 7) {
                        refreshPanel();
                    }
                }
                break;

            case 6:
                // canFlyLeft picks which of the two menus gets input. Cancel leaves state 6 in
                // either case.
                if (canFlyLeft) {
                    altItemMenu.update();
                } else {
                    equipScreen.update();
                }
                if (isCancelPressed()) {
                    gameState = previousState;
                    if (gameState == 7) {
                        refreshPanel();
                    }
                }
                break;

            case 7:
                handleMenuInput();
                break;

            // Dialog text is shown two lines per page. The first menu press sets ySlide and picks
            // startSubState: 2 when at least two lines remain from pageIndex, otherwise 1. The
            // next press turns the page or closes the dialog.
            case 10:
                if (isMenuPressed()) {
                    if (!ySlide) {
                        ySlide = true;
                        if (dialogLines2.length - pageIndex >= 2) {
                            startSubState = 2;
                        } else {
                            startSubState = 1;
                        }
                    } else {
                        // The page turns only while lines exist past this pair. For example, with
                        // 5 lines pageIndex goes 0, 2, 4. At 4, 5-4=1 gives startSubState 1, and
                        // since 4 < 3 fails, the dialog then closes.
                        if (pageIndex < dialogLines2.length - 2) {
                            ySlide = false;
                            pageIndex += 2;
                            startSubState = 0;
                            lineOffset = 0;
                        } else {
                            // This is the last page. The four cached images are released and a
                            // collection is requested before the overworld takes over.
                            // changeMode(3) is skipped when Dialog2.mode is already 5.
                            previousState = 10;
                            if (Dialog2.mode != 5) {
                                dialog2.changeMode(3);
                            }
                            canFly = false;
                            cachedImageA = null;
                            cachedImageB = null;
                            cachedImageC = null;
                            cachedImageD = null;
                            gameState = 18;
                            System.gc();
                        }
                    }
                }
                break;

            case 11:
                // The screen cannot be dismissed until animTimer has run down to 0 or below. State
                // 24 uses the same rule with cancel.
                if (isMenuPressed() && animTimer <= 0) {
                    returnToPrevious();
                }
                break;

            case 15:
                sprite.update();
                break;

            // overworld
            case 18:
                if (paused) {
                    return;
                }

                hintShowCount = 0;
                // Overworld keys act only in Dialog2.mode 5. In any other mode, state 18 ignores
                // input.
                if (Dialog2.mode == 5) {
                    // Turn the player towards the pressed direction
                    if (isLeftPressed()) {
                        player.setDirection(0);
                        movedLeft = true;
                    }

                    if (isRightPressed()) {
                        player.setDirection(1);
                        movedRight = true;
                    }

                    if (isUpPressed()) {
                        player.setDirection(2);
                        movedUp = true;
                    }

                    if (isDownPressed()) {
                        player.setDirection(3);
                        movedDown = true;
                    }

                    // Back toggles flight through setAutoPlay only when airshipAvailable is set.
                    // Otherwise it returns from update2, so select, menu and talk input pressed in
                    // the same frame are dropped.
                    if (isBackPressed()) {
                        if (!airshipAvailable) {
                            return;
                        }
                        if (autoMode2) {
                            System.out.println(" \u964d\u843d~~~");
                            setAutoPlay(false);
                        } else {
                            System.out.println(" \u5f00\u98de\u673a~~~");
                            setAutoPlay(true);
                        }
                    }

                    // Every sprite timestamp is set to the current time before the menu in state 7
                    // opens.
                    if (isSelectPressed()) {
                        loadImages2();

                        for (int i = 0; i < vector.size(); i++) {
                            ((Sprite) vector.elementAt(i)).timestamp = System.currentTimeMillis();
                        }

                        gameState = 7;
                        // This break skips the talk check for this frame.
                        break;
                    }

                    if (isCancelPressed()) {}

                    // Talking needs the player to be blocked by an NPC or an enemy. The sprite
                    // looked up by baseName may be null, and then nothing happens.
                    if (isMenuPressed() && (blockedByEnemy || blockedByNpc)) {
                        Sprite s = dialog2.findSprite(baseName);
                        if (s != null) {
                            // A sprite in state 8 whose name is the same String object as baseName
                            // is turned to direction 0 and put in state 5.
                            if (s.state == 8 && s.name == baseName) {
                                s.setDirection(0);
                                s.state = 5;
                            }

                            if (s.script != null) {
                                // The sprite turns toward the player's cell unless its y is 133.
                                // Its script then runs either way.
                                if (Dialog2.mode == 5 && s.y != 133) {
                                    s.setDirection(s.directionTo(player.col, player.row, player.dir));
                                }
                                dialog2.runScript(s.script);
                            }
                        }
                    }
                }
                break;

            case 24:
                if (isCancelPressed() && animTimer <= 0) {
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
                // 335) leaves at any time. Both drop choiceMenu, and a previousState of 0 or -1
                // means there is nothing to return to, so resetLevel runs instead.
                if (isMenuPressed() && helpShown) {
                    choiceMenu = null;
                    if (previousState != 0 && previousState != -1) {
                        gameState = previousState;
                        if (gameState == 7) {
                            refreshPanel();
                        }
                    } else {
                        resetLevel();
                    }
                }

                if (isCancelPressed() || isInside(battleRound, cursor, 334, 335, 16, 14)) {
                    choiceMenu = null;
                    if (previousState != 0 && previousState != -1) {
                        gameState = previousState;
                        if (gameState == 7) {
                            refreshPanel();
                        }
                    } else {
                        resetLevel();
                    }
                }

                // Down or left steps mapLevel within 0..1. From 0 it becomes 1 and starts music
                // with playMusic(1). From 1 it wraps to 0, and the player is closed and set to
                // null. The rewind/play branch is reached only from -1.
                if (isDownPressed() || isLeftPressed()) {
                    if (mapLevel < 1) {
                        mapLevel++;
                        if (mapLevel != 0) {
                            playMusic(1);
                        } else {
                            soundPlayer.rewind();
                            soundPlayer.play();
                        }
                    } else {
                        mapLevel = 0;
                        soundPlayer.close();
                        soundPlayer = null;
                    }
                    // Settings are saved and the label refreshed after every change, so the stored
                    // level always matches the player.
                    saveSettings();
                    updateSoundLabel();
                }
                // This breaks unless up or right is pressed. Pressing both directions in one frame
                // applies both steps, leaving mapLevel where it began.
                if (!isUpPressed() && !isRightPressed()) {
                    break;
                }
                // Up or right walks the other way. From 1 it drops to 0 and closes the player.
                // From 0 it jumps to 1 and starts music. Rewind/play runs only when mapLevel
                // started above 1.
                if (mapLevel > 0) {
                    mapLevel--;
                    if (mapLevel > 0) {
                        soundPlayer.rewind();
                        soundPlayer.play();
                    } else {
                        soundPlayer.close();
                        soundPlayer = null;
                    }
                } else {
                    mapLevel = 1;
                    playMusic(1);
                }
                saveSettings();
                updateSoundLabel();
                break;

            case 34:
                if (isCancelPressed()) {
                    gameState = 35;
                }

                // From state 34, cancel goes to 35 and menu goes back to state 1.
                if (isMenuPressed()) {
                    gameState = 1;
                }
                break;

            case 35:
                if (isCancelPressed()) {
                    introPlayed = true;
                }

                // Data is saved before quitting. Cancel here only sets introPlayed and stays in
                // state 35.
                if (isMenuPressed()) {
                    GameMidlet.instance.saveData();
                    GameMidlet.quit();
                    exitRequested = true;
                }
                break;

            case 36:
                // promptImage is released on either way out.
                if (isCancelPressed()) {
                    gameState = 1;
                    promptImage = null;
                }

                if (isMenuPressed()) {
                    gameState = 35;
                    promptImage = null;
                }
                break;

            case 38:
                // Cancel, or a hit on the 16x14 area at (334, 335), leaves with mapLevel 0.
                if (isCancelPressed() || isInside(battleRound, cursor, 334, 335, 16, 14)) {
                    mapLevel = 0;
                    leaveScreen();
                }
                // Select, or a hit on the area at (26, 335), leaves with mapLevel 1. If both
                // happen in one frame, leaveScreen runs twice and mapLevel ends at 1.
                if (!isSelectPressed() && !isInside(battleRound, cursor, 26, 335, 16, 14)) {
                    break;
                }
                mapLevel = 1;
                leaveScreen();
                break;

            case 39:
                if (isCancelPressed()) {
                    gameState = 18;

                    // Turn the stored pause times back into start times
                    for (int i = 0; i < vector.size(); i++) {
                        Sprite s = (Sprite) vector.elementAt(i);
                        s.timestamp = System.currentTimeMillis() - s.timestamp;
                    }
                    promptImage = null;
                }

                // The order is resetLevel, then the title state, then Tools.reset, then
                // resetGame(0).
                if (isMenuPressed()) {
                    promptImage = null;
                    resetLevel();
                    gameState = 1;
                    Tools.reset();
                    resetGame(0);
                }
                break;

            case 101:
                menu1.update();
                // The menu gets this frame's update before cancel drops it, and cancel always
                // returns to the overworld. State 109 does the same with shop.mainMenu.
                if (isCancelPressed()) {
                    menu1 = null;
                    gameState = 18;
                }
                break;

            case 109:
                shop.mainMenu.update();
                if (isCancelPressed()) {
                    shop.mainMenu = null;
                    gameState = 18;
                }
                break;

            case 110:
                // Send the purchase SMS and apply what was bought
                if (isSelectPressed()) {
                    // State 124 is set before the send. Every success and failure branch then
                    // moves to state 18, except a successful action 9 or 16, which stays in 124.
                    // An actionType with no case also stays in 124.
                    gameState = 124;

                    switch (actionType) {
                        case 0:
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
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
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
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
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
                                gameState = 18;
                                goldBoost = 1;
                                dialog2.showMessage("\u91d1\u94b1\u6389\u843d\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 3:
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
                                gameState = 18;
                                goldBoost = 2;
                                dialog2.showMessage("\u91d1\u94b1\u6389\u843d\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 4:
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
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
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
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
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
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
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
                                gameState = 18;
                                // Each party position gets two upgradePiece calls.
                                for (int i = 0; i < party.size(); i++) {
                                    upgradePiece(i);
                                    upgradePiece(i);
                                }
                                dialog2.showMessage("\u5168\u89d2\u8272\u7b49\u7ea7\u63d0\u53472\u7ea7\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
                                        0, true, false);
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 8:
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
                                gameState = 18;
                                // Five random items
                                for (int i = 0; i < 5; i++) {
                                    int slot = 0;
                                    int itemId = Tools.random(0, 47);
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
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
                                int start = 0;
                                // For each member, stat columns 6 and 7 are copied into columns 0
                                // and 1. For example, a row with [6]=120 and [7]=40 ends with
                                // [0]=120 and [1]=40. partyStats has 4 rows, so a party larger
                                // than 4 would throw here.
                                for (int i = 0; i < party.size(); i++) {
                                    int member = i;
                                    partyStats[member][0] = partyStats[member][6];
                                    partyStats[member][1] = partyStats[member][7];
                                }
                                sprite.refreshParty();
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 16:
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 17:
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
                                gameState = 18;
                                encounterSwitch = true;
                                break;
                            }
                            gameState = 18;
                            dialog2.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
                            break;

                        case 18:
                            if (SmsSender.send(sendNumber, randomDigits, randomDigits1)) {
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
                    // Cancel after the select handling above still applies in the same frame.
                    // Action 9 goes back to state 15 and returns at once, so the hudTop keys are
                    // skipped. Every other action goes to 115.
                    if (actionType == 9) {
                        gameState = 15;
                        return;
                    }
                    gameState = 115;
                }

                // hudTop moves one step per press and stays within 0..hudRight.
                if (isLeftPressed() && hudTop > 0) {
                    hudTop--;
                }

                if (isRightPressed() && hudTop < hudRight) {
                    hudTop++;
                }
                break;

            case 111:
                shop.confirmMenu.update();
                // Cancel closes the confirm menu and gives input back to the item list in state
                // 112.
                if (isCancelPressed()) {
                    shop.confirmMenu = null;
                    shop.itemMenu.activate();
                    gameState = 112;
                }
                break;

            case 112:
                // While the detail view is open, up/down pick a quantity. Up stops at 0.
                if (isDetailOpen) {
                    if (isUpPressed()) {
                        itemCount--;
                        if (itemCount < 0) {
                            itemCount = 0;
                        }
                    }
                    if (isDownPressed()) {
                        itemCount++;
                        // When shop.mode is not 0, the count is capped at
                        // itemCounts2[itemIds[shop.selected]]. For example, with that value at 3,
                        // pressing down at 3 stays at 3. Mode 0 applies no cap here.
                        if (shop.mode != 0) {
                            if (itemCount > itemCounts2[itemIds[shop.selected]]) {
                                itemCount = itemCounts2[itemIds[shop.selected]];
                            }
                        } else if (gold - itemPrices[shop.selected] * itemCount < 0) {}
                    }
                }

                shop.itemMenu.update();

                if (isCancelPressed()) {
                    // The first cancel only closes the detail view and resets the count to 0. A
                    // second cancel drops itemMenu and returns to the main shop menu in state 109.
                    if (isDetailOpen) {
                        isDetailOpen = false;
                        itemCount = 0;
                        break;
                    }
                    shop.itemMenu = null;
                    shop.mainMenu.activate();
                    gameState = 109;
                }
                break;

            case 115:
                if (isMenuPressed()) {
                    // serviceIndex picks the service and the menu entry picks the action. Entry 1
                    // shows the offer text and entry 2 backs out to menu2 in state 114. Service 7
                    // uses entries 6 and 7 instead.
                    int index = battleMenu.getSelected();
                    switch (serviceIndex) {
                        case 1:  // 经验
                            switch (index) {
                                case 1:
                                    // Which text is shown depends on the current level, 0 or 1. At
                                    // level 2, nothing is shown. goldBoost and lastSelectIdx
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
                                    menu2.activate();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:  // 金钱
                            switch (index) {
                                case 1:
                                    if (goldBoost == 0) {
                                        dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u91d1\u94b1\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
                                                0, true, false);
                                        break;
                                    }
                                    if (goldBoost == 1) {
                                        dialog2.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u91d1\u94b1\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff01",
                                                0, true, false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    menu2.activate();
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
                                    menu2.activate();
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
                                    menu2.activate();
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
                                    menu2.activate();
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
                                    menu2.activate();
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
                                    menu2.activate();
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
                                    menu2.activate();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 9:  // 遇敌开关
                            switch (index) {
                                case 0:
                                    // Entry 0 toggles autoMode and relabels menu2.items[9], but
                                    // only after encounterSwitch has been set by a successful
                                    // action 17.
                                    if (encounterSwitch) {
                                        if (autoMode) {
                                            autoMode = false;
                                            menu2.items[9] = "\u9047\u654c\u5f00\u5173(\u5df2\u5173\u95ed)";
                                        } else {
                                            autoMode = true;
                                            menu2.items[9] = "\u9047\u654c\u5f00\u5173(\u5df2\u5f00\u542f)";
                                        }
                                        battleMenu = null;
                                        menu2.activate();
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
                                    menu2.activate();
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
                                    menu2.activate();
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

                // The selection handling above can null battleMenu in this same frame when it
                // backs out to state 114. That is why this check is needed before update.
                if (battleMenu != null) {
                    battleMenu.update();
                }

                // Cancel always backs out to menu2 in state 114, even after a selection in the
                // same frame.
                if (isCancelPressed()) {
                    battleMenu = null;
                    menu2.activate();
                    gameState = 114;
                }
                break;

            case 116:
                if (isMenuPressed()) {
                    // Entry 1 resumes the sprite and returns to state 15. Other entries leave the
                    // menu open.
                    switch (menu8.getSelected()) {
                        case 1:
                            gameState = 15;
                            sprite.resume();
                            menu8 = null;
                            break;
                        default:
                            break;
                    }
                }
                // Choosing entry 1 sets menu8 to null before this point, so the check keeps update
                // from running on a closed menu.
                if (menu8 != null) {
                    menu8.update();
                }
                break;

            case 126:
                // When resumeState is 25, returnToPrevious runs with sceneFrame reset. gameState
                // is then set to resumeState anyway. Music restarts only when mapLevel is nonzero:
                // track 2 when extraBarShown is set, otherwise track 1.
                if (isCancelPressed()) {
                    if (resumeState == 25) {
                        sceneFrame = 0;
                        returnToPrevious();
                    }

                    gameState = resumeState;
                    if (mapLevel != 0) {
                        if (extraBarShown) {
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

}
