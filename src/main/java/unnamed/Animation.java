package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one action of an Animation2: the action, the frame in it, and the ticks spent on that
 * frame.
 */
public class Animation {
    Animation2 data;
    int actionIndex;
    int frame;
    int frameIndex;
    int tick;

    // The route's animation; the number is the route it is made for.
    Animation(int route) {
    }

    // Loads /action/<name>.an with the single frame image <image>.
    void load(String name, String image, String mask) {
        data = GameScreen.loadAnimation(name, new String[] {image}, mask == null ? null : new String[] {mask});
    }

    void setAction(int action) {
        if (action != actionIndex) {
            actionIndex = action;
            frame = 0;
            tick = 0;
        }
    }

    void draw(Graphics g, int x, int y) {
        Animation2.Action action = data.actions[actionIndex];
        frameIndex = frame % action.frameCount;
        ImageUtil.drawImage(g, data.frames[action.images[frameIndex]], x, y, 0);
    }

    void paint(Graphics g, int x, int y) {
        draw(g, x, y);
    }
}
