package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A figure on the map: the player or an NPC. Directions are 0 left, 1 right, 2 up, 3 down; the
 * animation's actions 0 to 3 are the walk in those directions.
 */
public class Sprite {
    // The NPC table, one entry per row of /npc.tbd.
    static String[] npcNames;
    static String[] npcTitles;
    static String[] npcAnimations;
    static byte[] npcTypes;
    static byte[] npcLevels;

    Animation2 data;
    String animationName;
    String[] frameNames;
    String name;
    String script;
    int type;
    int state;
    int layer;
    int hp;
    int posX;
    int posY;
    int col;
    int row;
    int centerX;
    int centerY;
    int speed = 4;
    byte direction = 3;
    int requestedDirection;
    byte action = 3;
    byte currentAction = 3;
    int defaultAction = 3;
    int frame;
    boolean moving;
    boolean isHero;
    boolean triggered;
    int boundsX;
    int boundsY;
    int boundsWidth;
    int boundsHeight;
    // scripted walk
    boolean scripted;
    boolean looping;
    int stepCount;
    int stepLimit;
    // patrol step
    boolean walkDone;
    int walked;
    // chase
    int targetX = -1;
    int targetY = -1;
    int chaseTick;
    int chaseDelay = 2;
    // action played n times
    boolean playingAction;
    int repeatCount;
    int loopFrame;
    int loopEnd;
    // timers
    boolean cooldownActive;
    int cooldown;
    int timer;
    int timerLimit;
    long timestamp;
    long startDelay;

    // The hero sprite of hero id; keys move it, never the NPC logic.
    Sprite(int id) {
        name = GameScreen.memberNames[id];
        animationName = GameScreen.resourceNames[id];
        frameNames = GameScreen.animFrameNames[id];
        isHero = true;
        reset();
    }

    // An NPC of row npc of the NPC table.
    Sprite(int npc, String name, int x, int y, String script) {
        this.name = name;
        this.type = Sprite.npcTypes[npc];
        this.script = script;
        this.posX = x;
        this.posY = y;
        animationName = npcAnimations[npc];
        frameNames = new String[] {npcAnimations[npc]};
        reset();
    }

    // The centre, and the 16-pixel cell it is in.
    void updateCenter() {
        centerX = posX + data.width / 2;
        centerY = posY + data.height / 2;
        col = centerX >> 4;
        row = centerY >> 4;
    }

    void setDirection(int d) {
        direction = (byte) d;
        action = (byte) d;
    }

    void setState(int s) {
        state = s;
    }

    // One step of speed pixels in direction d.
    void move(int d) {
        setDirection(d);
        switch (d) {
            case 0: posX -= speed; break;
            case 1: posX += speed; break;
            case 2: posY -= speed; break;
            case 3: posY += speed; break;
            default: break;
        }
        moving = true;
        updateCenter();
    }

    // One step of a scripted walk along the current direction, showing the given action.
    void step(int a) {
        move(direction);
        action = (byte) a;
    }

    // One step of a patrol row: walkDone turns true once n pixels were walked in direction d.
    void walk(int d, int n) {
        move(d);
        walked += speed;
        walkDone = walked >= n;
        if (walkDone) {
            walked = 0;
        }
    }

    byte nextDirection(int d) {
        return (byte) (d == 0 ? 2 : d == 2 ? 1 : d == 1 ? 3 : 0);
    }

    boolean hasTarget() {
        return targetX >= 0 && targetY >= 0;
    }

    // One step toward the point, along the axis with the longer way; the target is dropped once
    // reached.
    void moveToward(int x, int y) {
        int dx = x - centerX;
        int dy = y - centerY;
        if (Math.abs(dx) < speed && Math.abs(dy) < speed) {
            targetX = targetY = -1;
            return;
        }
        if (Math.abs(dx) >= Math.abs(dy)) {
            setDirection(dx < 0 ? 0 : 1);
        } else {
            setDirection(dy < 0 ? 2 : 3);
        }
    }

    // The direction from this sprite toward the cell (c, r).
    int directionTo(int c, int r, int d) {
        int dx = c - col;
        int dy = r - row;
        if (dx == 0 && dy == 0) {
            return d == 0 ? 1 : d == 1 ? 0 : d == 2 ? 3 : 2;
        }
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? 0 : 1;
        }
        return dy < 0 ? 2 : 3;
    }

    boolean isInRange(Sprite other) {
        int dx = other.centerX - centerX;
        int dy = other.centerY - centerY;
        return dx * dx + dy * dy < 120 * 120;
    }

    boolean isFacing(Sprite other) {
        int dx = other.centerX - centerX;
        int dy = other.centerY - centerY;
        switch (direction) {
            case 0: return dx < 0 && Math.abs(dy) <= Math.abs(dx);
            case 1: return dx > 0 && Math.abs(dy) <= Math.abs(dx);
            case 2: return dy < 0 && Math.abs(dx) <= Math.abs(dy);
            default: return dy > 0 && Math.abs(dx) <= Math.abs(dy);
        }
    }

    boolean intersects(int x, int y, int w, int h) {
        return x < posX + data.width && posX < x + w && y < posY + data.height && posY < y + h;
    }

    // A walking sprite shows the next frame of its action.
    void advanceFrame(int a) {
        currentAction = (byte) a;
        frame = (frame + 1) % data.actions[a].frameCount;
    }

    // A standing sprite shows the first frame of its action, unless it plays an action.
    void setImage(int a) {
        currentAction = (byte) a;
        if (playingAction) {
            frame = (frame + 1) % data.actions[a].frameCount;
        } else {
            frame = 0;
        }
    }

    void draw(Graphics g, int x, int y) {
        Animation2.Action a = data.actions[currentAction];
        ImageUtil.drawImage(g, data.frames[a.images[frame % a.frameCount]], x, y, 0);
    }

    // Back to standing still, as on a newly loaded map; a released animation is loaded again.
    void reset() {
        if (data == null) {
            data = GameScreen.loadAnimation(animationName, frameNames, null);
        }
        scripted = false;
        playingAction = false;
        moving = false;
        triggered = false;
        frame = 0;
        updateCenter();
    }

    void release() {
        data = null;
    }
}
