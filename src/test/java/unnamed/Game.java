package unnamed;

import com.fenroto.client.GameMidlet;

import java.util.function.BooleanSupplier;

/**
 * Starts GameMidlet once per test JVM in MicroEmulator's headless mode and drives it as the device
 * does: key presses and releases, and taps, on the screen. Every wait counts the game's frames
 * (ConnectionChecker.frames), however slow the machine runs them.
 */
class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    // The player walks the map: state 18, script mode 5.
    static final BooleanSupplier WALKING = () -> GameScreen.gameState == 18 && Dialog2.mode == 5;

    static synchronized GameScreen start() throws Exception {
        if (GameMidlet.mainScreen == null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "360", "360",
                            "com.fenroto.client.GameMidlet", "--propertiesjad", "game.jad"});
                }
            });
            t.setDaemon(true);
            t.start();
            // before the game's loop runs there are no frames to count: a wide time limit only
            long end = System.currentTimeMillis() + 120000;
            while (GameMidlet.mainScreen == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        return GameMidlet.mainScreen;
    }

    static BooleanSupplier state(int state) {
        return () -> GameScreen.gameState == state;
    }

    // Waits until the condition holds, for at most this many of the game's frames. The only time
    // limit is a safety net for a loop that has stopped: a minute without a new frame.
    static boolean waitUntil(BooleanSupplier condition, int frames) throws InterruptedException {
        int last = ConnectionChecker.frames;
        int end = last + frames;
        long stall = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            int now = ConnectionChecker.frames;
            if (now >= end || GameMidlet.instance == null) {
                return condition.getAsBoolean();
            }
            if (now != last) {
                last = now;
                stall = System.currentTimeMillis() + 60000;
            } else if (System.currentTimeMillis() > stall) {
                return condition.getAsBoolean();
            }
            Thread.sleep(5);
        }
        return true;
    }

    // Fails, saying what the game shows, unless the condition holds within this many frames.
    static void expect(String what, BooleanSupplier condition, int frames) throws InterruptedException {
        if (!waitUntil(condition, frames)) {
            throw new AssertionError(what + ": not within " + frames + " frames; " + seen());
        }
    }

    static String seen() {
        return "state " + GameScreen.gameState + ", script mode " + Dialog2.mode + ", battle mode " + AudioManager.mode
                + (GameScreen.player == null ? "" : ", player at " + GameScreen.player.posX + "," + GameScreen.player.posY);
    }

    // Lets the game run this many frames.
    static void frames(int frames) throws InterruptedException {
        waitUntil(() -> false, frames);
    }

    // One press and release; the game's loop runs two frames on each.
    static void press(int keyCode) throws InterruptedException {
        GameMidlet.mainScreen.keyPressed(keyCode);
        frames(2);
        GameMidlet.mainScreen.keyReleased(keyCode);
        frames(2);
    }

    // A key held for this many of the game's frames.
    static void hold(int keyCode, int frames) throws InterruptedException {
        GameMidlet.mainScreen.keyPressed(keyCode);
        frames(frames);
        GameMidlet.mainScreen.keyReleased(keyCode);
        frames(2);
    }

    // A touch held over a few frames of the game's loop.
    static void tap(int x, int y) throws InterruptedException {
        GameMidlet.mainScreen.pointerPressed(x, y);
        frames(3);
        GameMidlet.mainScreen.pointerReleased(x, y);
        frames(2);
    }

    // Fire until the player walks the map again (state 18, script mode 5).
    static void closeDialogs() throws InterruptedException {
        int end = ConnectionChecker.frames + 600;
        while (ConnectionChecker.frames < end && !WALKING.getAsBoolean()) {
            press(GameScreen.gameState == 7 ? SOFT_RIGHT : FIRE);
        }
        expect("walking after the dialogs", WALKING, 60);
    }

    // A new game from the title, past its opening, the player free to walk on the first map.
    static GameScreen newGame() throws Exception {
        GameScreen screen = toTitle();
        screen.selectedIndex = 0;
        press(FIRE);
        expect("the opening dialog", state(10), 200);
        closeDialogs();
        calm(screen);
        return screen;
    }

    // The slime wanders and chases the player, and its touch starts a battle: it stands still
    // unless a test moves it, so that no battle comes by chance.
    static void calm(GameScreen screen) {
        Sprite slime = screen.dialog2.findSprite("史莱姆");
        if (slime != null) {
            slime.state = 5;
        }
    }

    static GameScreen inGameScreen() {
        return GameMidlet.mainScreen;
    }

    // The game in play, or a new one.
    static GameScreen inGame() throws Exception {
        start();
        if (GameScreen.player != null && GameScreen.gameState != 1) {
            closeDialogs();
            calm(GameMidlet.mainScreen);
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
        hold(UP, 7);
        press(FIRE);
        return npc;
    }

    // The in-game menu from the map, on tab.
    static GameScreen openMenu(int tab) throws Exception {
        GameScreen screen = inGame();
        press(SOFT_LEFT);
        if (GameScreen.gameState != 7) {
            throw new AssertionError("no menu, " + seen());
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
        frames(3);
        return screen;
    }

    // The colour of the screen at (x, y), as paintScene draws it now.
    static int pixel(int x, int y) {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(360, 360);
        GameMidlet.mainScreen.paintScene(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    // From the sound prompt or any later state, back to the title menu with sound off.
    static GameScreen toTitle() throws Exception {
        GameScreen screen = start();
        if (GameScreen.gameState <= 0 || GameScreen.gameState == 38) {
            expect("the sound prompt", state(38), 200);
            press(SOFT_RIGHT);
        }
        expect("the title menu", state(1), 300);
        return screen;
    }
}
