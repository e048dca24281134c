package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle screen and the party's skills. skillIds[hero] lists the skill ids a hero has learnt
 * (-1 for none), rows[hero] how many.
 */
public class AudioManager {
    static int skillCount;
    static short[][] skillData;
    static int mode;

    GameScreen screen;
    byte[][] skillIds;
    byte[] rows = new byte[4];
    Menu actionMenu;
    Menu popupMenu;
    boolean bossFight;

    AudioManager(GameScreen screen) {
        this.screen = screen;
    }

    // The hero learns the skill.
    void init(int hero, byte skill, boolean notice) {
        rows[hero]++;
        skillIds[hero][rows[hero]] = skill;
        screen.flags[hero][skill] = true;
        if (notice) {
            screen.dialog2.showMessage(GameScreen.memberNames[hero] + "学会了" + SkillInfo.skillNames[skill], 1000, true, false);
        }
    }

    void update() {
    }

    void paint(Graphics g) {
    }

    void selectAction(int index) {
    }

    void resume() {
    }

    void refreshParty() {
    }
}
