package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * The script engine of the maps. mode is 3 while a script runs, 4 while a map loads and 5 while
 * the player walks; stepScript() runs the script a tick at a time in the states that show the map.
 *
 * A script is a UTF-8 text file, one command a line, its words split by spaces (the last word of a
 * text command takes the rest of the line, its parts split by '|'). A line "@name" marks a section;
 * a script path may name one ("/start.s:elder"). The commands up to the first other one set up
 * the map (map, player, npc, event); a game loaded from a save runs only those, without player.
 */
public class Dialog2 {
    static int mode;
    static Vector entries = new Vector(90);
    static Vector messages = new Vector();
    static String scriptPath = "/start.s";
    // The story values: names are fixed, so a save keeps the values by index.
    static final String[] names = {"ST", "optionIndex", "key", "opening", "gift", "task", "battle"};
    static int[] storyValues = new int[names.length];
    static int listSize = names.length;
    static int progress;
    static int total = 1;
    static boolean suspended;
    static int loadStatus;

    GameScreen screen;
    boolean fromSave;
    String hint = " ";
    String[] lines = new String[0];
    int line;
    // where call returns to: the lines and the line after the call
    Vector calls = new Vector();
    int entryX = -1;
    int entryY;
    int entryDirection;

    Dialog2(GameScreen screen) {
        this.screen = screen;
    }

    // A new game: no story values yet.
    void init(int m) {
        mode = m;
        for (int i = 0; i < storyValues.length; i++) {
            storyValues[i] = 0;
        }
    }

    void setMode(int m) {
        mode = m;
    }

    // Before a game is loaded: the story values are kept again, the loading screen shows a tip.
    void prepare() {
        listSize = names.length;
        progress = 0;
        total = 1;
        GameScreen.showRandomHint();
    }

    void finish() {
        suspended = false;
    }

    // A map's script from its top: its setup runs on the loading screen.
    void loadScript(String path) {
        scriptPath = path;
        lines = read(path);
        line = 0;
        total = 1;
        while (total < lines.length && isSetup(lines[total - 1])) {
            total++;
        }
        progress = 0;
        mode = 3;
    }

    // Runs the section that path names, on the map in play.
    void runScript(String path) {
        int at = path.indexOf(':');
        String file = at < 0 ? path : path.substring(0, at);
        lines = read(file);
        line = 0;
        if (at >= 0) {
            String label = "@" + path.substring(at + 1);
            while (line < lines.length && !lines[line].equals(label)) {
                line++;
            }
        }
        mode = 3;
    }

    static String[] read(String path) {
        Vector v = new Vector();
        try {
            InputStream in = Dialog2.class.getResourceAsStream(path);
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String l = text.substring(start, end).trim();
                if (l.length() > 0 && !l.startsWith("#")) {
                    v.addElement(l);
                }
                start = end + 1;
            }
        } catch (Exception e) {
            ImageUtil.printError(e);
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    static boolean isSetup(String l) {
        return l.startsWith("map ") || l.startsWith("player ") || l.startsWith("npc ") || l.startsWith("event ");
    }

    /**
     * Runs the script while mode is 3: on the loading screen one setup command a tick, on the map
     * until a command opens another screen or waits.
     */
    void stepScript() {
        while (mode == 3 && (GameScreen.gameState == 18 || GameScreen.gameState == 2)) {
            if (line >= lines.length) {
                end();
                return;
            }
            String l = lines[line];
            if (GameScreen.gameState == 2) {
                if (!isSetup(l)) {
                    GameScreen.gameState = 18;
                    GameScreen.captionOffset = -60;
                    if (fromSave) {
                        end();
                        return;
                    }
                    continue;
                }
                progress++;
                line++;
                run(l);
                return;
            }
            line++;
            run(l);
        }
    }

    // The script is over: the player walks again; a called section returns to its caller.
    void end() {
        if (!calls.isEmpty()) {
            Object[] back = (Object[]) calls.lastElement();
            calls.removeElementAt(calls.size() - 1);
            lines = (String[]) back[0];
            line = ((Integer) back[1]).intValue();
            return;
        }
        mode = 5;
        line = lines.length;
        fromSave = false;
        entryX = -1;
        screen.eventTriggered = false;
        GameScreen.gameState = 18;
    }

    static String word(String[] w, int i) {
        return i < w.length ? w[i] : "";
    }

    static int number(String[] w, int i) {
        return Integer.parseInt(word(w, i));
    }

    void run(String l) {
        if (l.startsWith("@")) {
            return;
        }
        String[] w = split(l);
        String c = w[0];
        String rest = l.indexOf(' ') < 0 ? "" : l.substring(l.indexOf(' ') + 1);
        if (c.equals("map")) {
            screen.loadMap(w[1]);
            screen.caption = word(w, 2);
            GameScreen.captionOffset = -60;
        } else if (c.equals("player")) {
            if (entryX >= 0) {
                place(GameScreen.player, entryX, entryY, entryDirection);
            } else if (!fromSave) {
                place(GameScreen.player, number(w, 1), number(w, 2), number(w, 3));
            }
            screen.centerCamera();
        } else if (c.equals("npc")) {
            // npc name row x y direction state script
            Sprite sp = new Sprite(number(w, 2), w[1], number(w, 3), number(w, 4), word(w, 7));
            sp.setDirection(number(w, 5));
            sp.state = number(w, 6);
            GameScreen.sprites.addElement(sp);
        } else if (c.equals("event")) {
            entries.addElement(new String[] {w[1], w[2], w[3]});
        } else if (c.equals("load")) {
            // load script [x y direction]: another map, the player at (x, y)
            entryX = w.length > 4 ? number(w, 2) : -1;
            entryY = w.length > 4 ? number(w, 3) : 0;
            entryDirection = w.length > 4 ? number(w, 4) : 0;
            int keep = entryX;
            loadScript(w[1]);
            entryX = keep;
            GameScreen.gameState = 2;
            GameScreen.showRandomHint();
        } else if (c.equals("say")) {
            String[] p = parts(rest);
            say(p[0], p.length > 1 ? p[1] : "");
        } else if (c.equals("ask")) {
            screen.optionItems = parts(rest);
            screen.message = "";
            putInt("optionIndex", -1);
            screen.showOptionMenu();
        } else if (c.equals("case")) {
            if (getStat("optionIndex") == number(w, 1)) {
                jump(w[2]);
            }
        } else if (c.equals("if")) {
            if (getStat(w[1]) == number(w, 2)) {
                jump(w[3]);
            }
        } else if (c.equals("set")) {
            putInt(w[1], number(w, 2));
        } else if (c.equals("goto")) {
            jump(w[1]);
        } else if (c.equals("msg")) {
            // msg ms text: closes after ms milliseconds, or on fire when ms is 0
            showMessage(rest.substring(rest.indexOf(' ') + 1), number(w, 1), true, false);
        } else if (c.equals("give")) {
            addItem(number(w, 1), number(w, 2), true);
        } else if (c.equals("gold")) {
            addGold(number(w, 1), true);
        } else if (c.equals("task")) {
            // task main|side index state: 0 hidden, 1 started, 2 done
            if (w[1].equals("main")) {
                GameScreen.mainTaskStates[number(w, 2)] = number(w, 3);
            } else {
                GameScreen.sideTaskStates[number(w, 2)] = number(w, 3);
            }
        } else if (c.equals("join")) {
            // join hero: the hero joins the party
            Slot slot = new Slot();
            slot.heroId = number(w, 1);
            GameScreen.characters.addElement(slot);
            GameScreen.joinedHeroes.addElement(slot);
            showMessage(GameScreen.memberNames[slot.heroId] + "加入了队伍", 1000, true, false);
        } else if (c.equals("call")) {
            calls.addElement(new Object[] {lines, new Integer(line)});
            runScript(w[1]);
        } else if (c.equals("end")) {
            end();
        } else {
            runScene(c, w, rest);
        }
    }

    // The commands of scenes, shops and battles.
    void runScene(String c, String[] w, String rest) {
        GameScreen g = screen;
        if (c.equals("shop")) {
            g.shop.open();
        } else if (c.equals("battle")) {
            // battle row...: a battle against rows of the enemy table; the script waits for its end
            int[] rows = new int[w.length - 1];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = number(w, i + 1);
            }
            mode = 4;
            g.battle.start(rows);
        } else if (c.equals("remove")) {
            GameScreen.sprites.removeElement(findSprite(w[1]));
        } else if (c.equals("picture")) {
            // picture kind ms image... : kind 0 pans three images, 5 shows the text, others one still image
            GameScreen.pictureKind = number(w, 1);
            if (GameScreen.pictureKind == 5) {
                GameScreen.pictureTextBox = new TextBox(rest.substring(rest.indexOf(' ', rest.indexOf(' ') + 1) + 1), 320, 180,
                        GameScreen.font.getHeight(), 1, GameScreen.font);
            } else {
                for (int i = 0; i < 3; i++) {
                    GameScreen.pictureImages[i] = w.length > 3 + i ? GameScreen.loadImage(w[3 + i], 1, null) : null;
                }
            }
            GameScreen.picturePan = 30;
            GameScreen.pictureScroll = 30;
            openScene(24, number(w, 2));
        } else if (c.equals("intro")) {
            GameScreen.introLines = GameScreen.wrapText(rest, 330);
            g.charIndex = 0;
            g.lineIndex = 0;
            g.animTimer = 0;
            openScene(25, 0);
        } else if (c.equals("scroll")) {
            // scroll dx dy speed: the view moves, then the script goes on
            g.scrollRemainingX = number(w, 1);
            g.scrollRemainingY = number(w, 2);
            g.scrollSpeed = number(w, 3);
            GameScreen.gameState = 23;
        } else if (c.equals("route")) {
            // route n effect: the travel route n on the world map, then the strip reveal
            g.routeIndex = number(w, 1);
            GameScreen.sceneEffect = number(w, 2);
            g.initMapRoute();
            g.routeActive = true;
            mode = 4;
        } else if (c.equals("reveal")) {
            g.backgroundImage = GameScreen.loadImage(w[1], 1, null);
            GameScreen.transitionWidth = 0;
            GameScreen.transitionHeight = 0;
            GameScreen.paused = true;
        } else if (c.equals("flash")) {
            g.isFlashOn = true;
            g.flashTick = number(w, 1);
            g.flashActive = true;
            g.camera.flashTime = number(w, 1);
        } else if (c.equals("bars")) {
            GameScreen.sceneEffect = number(w, 1);
            g.letterboxHeight = 0;
        } else if (c.equals("backdrop")) {
            // backdrop image, or backdrop off
            if (w[1].equals("off")) {
                GameScreen.sceneEffect = 0;
            } else {
                GameScreen.scrollImage = GameScreen.loadImage(w[1], 1, null);
                g.scrollX1 = 0;
                g.scrollX2 = GameScreen.scrollImage.getWidth();
                GameScreen.sceneEffect = 3;
            }
        } else if (c.equals("hide")) {
            if (w[1].equals("map")) {
                GameScreen.isHidingMap = number(w, 2) == 1;
            } else {
                GameScreen.isHidingUi = number(w, 2) == 1;
            }
        } else if (c.equals("walk")) {
            // walk name direction steps: the script waits until the sprite has walked
            Sprite sp = findSprite(w[1]);
            sp.setDirection(number(w, 2));
            sp.stepCount = 0;
            sp.stepLimit = number(w, 3);
            sp.looping = false;
            sp.scripted = true;
            g.walkingSpriteName = sp.name;
            mode = 4;
        } else if (c.equals("act")) {
            // act name action times: the script waits until the action was played
            Sprite sp = findSprite(w[1]);
            sp.action = sp.currentAction = (byte) number(w, 2);
            sp.repeatCount = number(w, 3);
            sp.loopFrame = sp.loopEnd = 0;
            sp.frame = 0;
            sp.playingAction = true;
            GameScreen.actingSpriteName = sp.name;
            mode = 4;
        } else if (c.equals("timed")) {
            // timed name state ticks: states 6 (walks), 13 and 14 (play an action) end in state 4
            Sprite sp = findSprite(w[1]);
            sp.state = number(w, 2);
            sp.timerLimit = number(w, 3);
            sp.timer = 0;
        } else if (c.equals("patrol")) {
            findSprite(w[1]).state = 12;
            g.pathIndex = 0;
            g.patrolWaitTicks = 0;
            GameScreen.isPatrolling = true;
        } else if (c.equals("guard")) {
            // guard caught|done: the rings of the type 12 sprite watch the player
            String[] p = parts(rest);
            GameScreen.guardCaughtText = p[0];
            GameScreen.guardDoneText = p.length > 1 ? p[1] : " ";
            GameScreen.guardWatching = true;
        }
    }

    // Shows a scene state; it goes back to the map, and the script on, by itself or on the right
    // soft key.
    void openScene(int state, int ms) {
        GameScreen.returnState = GameScreen.gameState;
        screen.closeDelay = ms;
        screen.elapsed = 0;
        GameScreen.gameState = (byte) state;
    }

    void place(Sprite sp, int x, int y, int direction) {
        sp.posX = x;
        sp.posY = y;
        sp.setDirection(direction);
        sp.updateCenter();
    }

    void jump(String label) {
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals("@" + label)) {
                line = i + 1;
                return;
            }
        }
    }

    static String[] split(String l) {
        Vector v = new Vector();
        int start = 0;
        while (start < l.length()) {
            int end = l.indexOf(' ', start);
            if (end < 0) {
                end = l.length();
            }
            if (end > start) {
                v.addElement(l.substring(start, end));
            }
            start = end + 1;
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    static String[] parts(String text) {
        Vector v = new Vector();
        int start = 0;
        while (true) {
            int end = text.indexOf('|', start);
            if (end < 0) {
                v.addElement(text.substring(start));
                break;
            }
            v.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    // Speech of speaker in the dialog box, two lines a page; a hero speaks beside a portrait.
    void say(String speaker, String text) {
        screen.speakerName = speaker;
        screen.speakerPortrait = null;
        for (int i = 0; i < GameScreen.memberNames.length; i++) {
            if (GameScreen.memberNames[i].equals(speaker)) {
                screen.speakerPortrait = GameScreen.loadImage("rolehead" + i, 4, null);
            }
        }
        GameScreen.speechLines = GameScreen.wrapText(text, 330);
        screen.lineIndex = 0;
        screen.charIndex = 0;
        screen.typingStage = 0;
        screen.isConfirmShown = false;
        GameScreen.gameState = 10;
    }

    // The file of the tile event at (col, row), or null.
    String eventAt(int col, int row) {
        for (int i = 0; i < entries.size(); i++) {
            String[] e = (String[]) entries.elementAt(i);
            if (Integer.parseInt(e[0]) == col && Integer.parseInt(e[1]) == row) {
                return e[2];
            }
        }
        return null;
    }

    Sprite findSprite(String name) {
        for (int i = 0; i < GameScreen.sprites.size(); i++) {
            Sprite sp = (Sprite) GameScreen.sprites.elementAt(i);
            if (sp.name != null && sp.name.equals(name)) {
                return sp;
            }
        }
        return null;
    }

    static int getStat(String key) {
        for (int i = 0; i < listSize; i++) {
            if (names[i].equals(key)) {
                return storyValues[i];
            }
        }
        return 0;
    }

    static void putInt(String key, int value) {
        for (int i = 0; i < listSize; i++) {
            if (names[i].equals(key)) {
                storyValues[i] = value;
            }
        }
    }

    // After a choice: the script goes on.
    void resumeScript(String text) {
        mode = 3;
    }

    static void setStoryValue(String key, int value) {
        putInt(key, value);
    }

    void showMessage(String text) {
        showMessage(text, 0, true, false);
    }

    /**
     * A short message (state 11) that closes after ms milliseconds, or on fire when ms is 0, and
     * goes back to the state that was showing.
     */
    void showMessage(String text, int ms, boolean wait, boolean queue) {
        GameScreen.messageLines = GameScreen.wrapText(text, 260);
        screen.activeMenu = new Menu(null, GameScreen.messageLines, 0, 0, GameScreen.messageLines.length, 1, 280);
        screen.activeMenu.arrange();
        screen.activeMenu.isPopup = true;
        screen.activeMenu.waitsForKey = ms <= 0;
        if (GameScreen.gameState != 11) {
            GameScreen.returnState = GameScreen.gameState;
        }
        screen.closeDelay = ms;
        screen.elapsed = 0;
        GameScreen.gameState = 11;
    }

    void addItem(int item, int count, boolean notice) {
        GameScreen.itemCounts[item] += count;
        if (notice) {
            showMessage("获得" + GameScreen.itemNames[item] + "*" + count, 1000, true, false);
        }
    }

    void addGold(int amount, boolean notice) {
        changeGold(amount, notice);
    }

    void changeGold(int amount, boolean notice) {
        screen.gold += amount;
        if (notice) {
            showMessage("获得金钱" + amount, 1000, true, false);
        }
    }
}
