package unnamed;

import java.util.Vector;

/**
 * The script engine of the maps: runs a map's script, keeps the named values of the story and the
 * tile events of the map in play. mode is 3 while a script runs, 4 while a map loads and 5 while
 * the player walks.
 */
public class Dialog2 {
    static int mode;
    static Vector entries = new Vector(90);
    static Vector messages = new Vector();
    static String defaultHint = "/start.s";
    static int[] columnX = new int[200];
    static int listSize;
    static String[] names = new String[200];
    static int progress;
    static int total = 1;
    static boolean suspended;
    static int transitionWidth;

    GameScreen screen;
    boolean fromSave;
    String hint = " ";
    int line;

    Dialog2(GameScreen screen) {
        this.screen = screen;
    }

    void init(int m) {
        mode = m;
        listSize = 0;
    }

    void setMode(int m) {
        mode = m;
    }

    void prepare() {
        progress = 0;
    }

    void finish() {
        progress = total;
    }

    // Runs once a tick in the states that show the map or the loading screen.
    void clear() {
    }

    void loadScript(String path) {
        defaultHint = path;
    }

    void runScript(String path) {
    }

    // The script file named by the tile event at (col, row), or null.
    String eventAt(int col, int row) {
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
                return columnX[i];
            }
        }
        return 0;
    }

    static void putInt(String key, int value) {
        for (int i = 0; i < listSize; i++) {
            if (names[i].equals(key)) {
                columnX[i] = value;
                return;
            }
        }
        names[listSize] = key;
        columnX[listSize++] = value;
    }

    void showText(String text) {
    }

    static void showText(String key, int n) {
    }

    void showMessage(String text) {
        showMessage(text, 0, true, false);
    }

    void showMessage(String text, int ms, boolean wait, boolean queue) {
    }

    void addItem(int item, int count, boolean notice) {
        GameScreen.itemCounts[item] += count;
    }

    void addGold(int amount, boolean notice) {
        changeGold(amount, notice);
    }

    void changeGold(int amount, boolean notice) {
        screen.gold += amount;
    }
}
