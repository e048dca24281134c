package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Animation data loaded from an .an file under /action/: the frame images, and the actions, each a
 * list of frames with their durations in ticks.
 *
 * An .an file is, in DataOutputStream order: short width, short height, short baseY, short action
 * count, then per action a short frame count and per frame a short image index and a short
 * duration.
 */
public class Animation2 {
    Image[] frames;
    Action[] actions;
    int width;
    int height;
    int baseY;

    static class Action {
        short frameCount;
        short[] images;
        short[] durations;
    }

    static Animation2 load(String path, String[] images, String[] masks) {
        Animation2 anim = new Animation2();
        try {
            DataInputStream in = new DataInputStream(Animation2.class.getResourceAsStream(path));
            anim.width = in.readShort();
            anim.height = in.readShort();
            anim.baseY = in.readShort();
            anim.actions = new Action[in.readShort()];
            for (int i = 0; i < anim.actions.length; i++) {
                Action action = new Action();
                action.frameCount = in.readShort();
                action.images = new short[action.frameCount];
                action.durations = new short[action.frameCount];
                for (int j = 0; j < action.frameCount; j++) {
                    action.images[j] = in.readShort();
                    action.durations[j] = in.readShort();
                }
                anim.actions[i] = action;
            }
            in.close();
        } catch (Exception e) {
            ImageUtil.printError(e);
        }
        anim.frames = new Image[images.length];
        for (int i = 0; i < images.length; i++) {
            anim.frames[i] = GameScreen.loadImage(images[i], 3, masks == null ? null : masks[i]);
        }
        return anim;
    }
}
