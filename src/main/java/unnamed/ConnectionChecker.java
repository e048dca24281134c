package unnamed;

/**
 * The key state. The device's key codes are turned into the key ids the screen asks for: 0/13 up,
 * 1/19 left, 2/15 down, 3/17 right, 4/16 fire, 9 left soft key, 10 right soft key, 11 change hero,
 * 20 back. A press is read in the frame after it came (nextFrame turns the page), once when read
 * with consume, so one press acts once.
 */
public class ConnectionChecker {
    static boolean[] pressed = new boolean[21];
    static boolean[] incoming = new boolean[21];
    static int pendingCode;
    static boolean pending;
    static boolean touched;
    static int frames;

    static int keyId(int code) {
        switch (code) {
            case -1: return 0;
            case -3: return 1;
            case -2: return 2;
            case -4: return 3;
            case -5: return 4;
            case 50: return 13;
            case 52: return 19;
            case 56: return 15;
            case 54: return 17;
            case 53: return 16;
            case -6: case 6: return 9;
            case -7: case 7: return 10;
            case 48: return 11;
            case 42: return 20;
            default: return -1;
        }
    }

    static synchronized void pressKey(int code) {
        pendingCode = code;
        pending = true;
    }

    // Takes the key handed over by pressKey.
    static synchronized void update() {
        if (pending) {
            pending = false;
            int id = keyId(pendingCode);
            if (id >= 0) {
                incoming[id] = true;
            }
        }
    }

    // A key was released: it is no longer pressed in this frame.
    static synchronized void releaseKey(int code) {
        int id = keyId(code);
        if (id >= 0) {
            pressed[id] = false;
        }
    }

    static synchronized void clearPending() {
        pending = false;
    }

    // Once a frame: the presses that came since the last frame are the ones read now.
    static synchronized void nextFrame() {
        frames++;
        boolean[] frame = pressed;
        pressed = incoming;
        incoming = frame;
        for (int i = 0; i < incoming.length; i++) {
            incoming[i] = false;
        }
    }

    // The screen is touched from pointerPressed to pointerReleased.
    static synchronized void touch(boolean down) {
        touched = down;
    }

    // True while a press of this frame waits to be read or the screen is touched.
    static synchronized boolean isReady() {
        if (touched) {
            return true;
        }
        for (int i = 0; i < pressed.length; i++) {
            if (pressed[i]) {
                return true;
            }
        }
        return false;
    }

    static synchronized boolean isKeyPressed(int id, boolean consume) {
        boolean down = pressed[id];
        if (consume) {
            pressed[id] = false;
        }
        return down;
    }

    static boolean check(int id, boolean consume) {
        return isKeyPressed(id, consume);
    }

    static synchronized void reset() {
        for (int i = 0; i < pressed.length; i++) {
            pressed[i] = false;
            incoming[i] = false;
        }
        pending = false;
    }
}
