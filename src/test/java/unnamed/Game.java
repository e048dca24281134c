package unnamed;

import com.fenroto.client.GameMidlet;

/**
 * Starts GameMidlet once per test JVM in MicroEmulator's headless mode and drives it as the device
 * does: key presses and releases, and taps, on the screen.
 */
class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static synchronized GameScreen start() throws Exception {
        if (GameMidlet.mainScreen == null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "com.fenroto.client.GameMidlet", "--propertiesjad", "game.jad"});
                }
            });
            t.setDaemon(true);
            t.start();
            long end = System.currentTimeMillis() + 20000;
            while (GameMidlet.mainScreen == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        return GameMidlet.mainScreen;
    }

    // Waits until gameState is state; false after ms milliseconds.
    static boolean waitFor(int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (GameScreen.gameState != state) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    // One press and release; the game's loop runs two frames on each, however slow its frames.
    static void press(int keyCode) throws InterruptedException {
        int frame = ConnectionChecker.frames;
        GameMidlet.mainScreen.keyPressed(keyCode);
        waitUntil(() -> ConnectionChecker.frames >= frame + 2, 3000);
        int released = ConnectionChecker.frames;
        GameMidlet.mainScreen.keyReleased(keyCode);
        waitUntil(() -> ConnectionChecker.frames >= released + 2, 3000);
    }

    // A key held for as many of the game's frames as ms milliseconds hold at 50 ms a frame.
    static void hold(int keyCode, long ms) throws InterruptedException {
        int frame = ConnectionChecker.frames;
        GameMidlet.mainScreen.keyPressed(keyCode);
        waitUntil(() -> ConnectionChecker.frames >= frame + 1 + ms / 50, ms * 4 + 3000);
        int released = ConnectionChecker.frames;
        GameMidlet.mainScreen.keyReleased(keyCode);
        waitUntil(() -> ConnectionChecker.frames >= released + 2, 3000);
    }

    // Fire until the player walks the map again (state 18, script mode 5).
    static void closeDialogs() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !(GameScreen.gameState == 18 && Dialog2.mode == 5)) {
            press(GameScreen.gameState == 7 ? SOFT_RIGHT : FIRE);
        }
        if (!waitUntil(() -> GameScreen.gameState == 18 && Dialog2.mode == 5, 3000)) {
            throw new AssertionError("not walking, state " + GameScreen.gameState + " mode " + Dialog2.mode);
        }
    }

    // A new game from the title, past its opening, the player free to walk on the first map.
    static GameScreen newGame() throws Exception {
        GameScreen screen = toTitle();
        screen.selectedIndex = 0;
        press(FIRE);
        if (!waitFor(10, 10000)) {
            throw new AssertionError("no opening dialog, state " + GameScreen.gameState);
        }
        closeDialogs();
        return screen;
    }

    static GameScreen inGameScreen() {
        return GameMidlet.mainScreen;
    }

    // The game in play, or a new one.
    static GameScreen inGame() throws Exception {
        start();
        if (GameScreen.player != null && GameScreen.gameState != 1) {
            closeDialogs();
            return GameMidlet.mainScreen;
        }
        return newGame();
    }

    // Stands the player below the NPC, walks up into it and presses fire.
    static Sprite talkTo(String name) throws Exception {
        GameScreen screen = inGame();
        Sprite npc = screen.dialog2.findSprite(name);
        npc.state = 5;
        GameScreen.player.posX = npc.posX;
        GameScreen.player.posY = npc.posY + npc.data.height + 6;
        GameScreen.player.updateCenter();
        screen.centerCamera();
        hold(UP, 300);
        press(FIRE);
        return npc;
    }

    // The in-game menu from the map, on tab.
    static GameScreen openMenu(int tab) throws Exception {
        GameScreen screen = inGame();
        press(SOFT_LEFT);
        if (GameScreen.gameState != 7) {
            throw new AssertionError("no menu, state " + GameScreen.gameState);
        }
        for (int i = 0; i < tab; i++) {
            press(RIGHT);
        }
        return screen;
    }

    // Runs a section of /scene.s on the map in play.
    static GameScreen play(String scene) throws Exception {
        GameScreen screen = inGame();
        screen.dialog2.runScript("/scene.s:" + scene);
        Thread.sleep(150);
        return screen;
    }

    static boolean walking(long ms) throws InterruptedException {
        return waitUntil(() -> GameScreen.gameState == 18 && Dialog2.mode == 5, ms);
    }

    // The colour of the screen at (x, y), as paintScene draws it now.
    static int pixel(int x, int y) {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(360, 360);
        GameMidlet.mainScreen.paintScene(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    // A touch held over a few frames of the game's loop.
    static void tap(int x, int y) throws InterruptedException {
        int frame = ConnectionChecker.frames;
        GameMidlet.mainScreen.pointerPressed(x, y);
        waitUntil(() -> ConnectionChecker.frames >= frame + 3, 3000);
        int released = ConnectionChecker.frames;
        GameMidlet.mainScreen.pointerReleased(x, y);
        waitUntil(() -> ConnectionChecker.frames >= released + 2, 3000);
    }

    static boolean waitUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    // From the sound prompt or any later state, back to the title menu with sound off.
    static GameScreen toTitle() throws Exception {
        GameScreen screen = start();
        if (GameScreen.gameState <= 0 || GameScreen.gameState == 38) {
            if (!waitFor(38, 10000)) {
                throw new AssertionError("no sound prompt, state " + GameScreen.gameState);
            }
            press(SOFT_RIGHT);
        }
        if (!waitFor(1, 15000)) {
            throw new AssertionError("no title menu, state " + GameScreen.gameState);
        }
        return screen;
    }
}
