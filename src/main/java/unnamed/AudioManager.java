package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle screen (state 15) and the party's skills. skillIds[hero] lists the skill ids a hero
 * has learnt, lastSkill[hero] is the index of the last (-1 for none).
 *
 * mode: 1 a hero chooses from actionMenu, 2 a skill and 6 an item from popupMenu, 18 a target, 4
 * the enemies act, 5 the battle is won, 7 lost, 8 escaped, 9 over once its messages were shown. Damage comes from the stat tables: a hero's playerStats
 * (0 HP, 1 MP, 2 attack, 3 defence, 4 speed, 9 magic, 10 resistance) and an enemy's row of
 * enemyStats (0 gold, 1 experience, 2 HP, 3 MP, 4 attack, 5 defence, 6 speed, 7 magic, 8
 * resistance). A skill's row of skillData is 1 hero, 2 MP cost, 3 power, 4 level learnt, 5 target
 * (0 one enemy, 1 all enemies, 2 one hero).
 */
public class AudioManager {
    static int skillCount;
    static short[][] skillData;
    static int mode;
    static final String[] actions = {"攻击", "技能", "道具", "逃跑"};

    GameScreen screen;
    byte[][] skillIds;
    byte[] lastSkill = new byte[4];
    Menu actionMenu;
    Menu popupMenu;
    boolean bossFight;

    int[] enemies;
    int[] enemyHp;
    int[] heroes;
    int turn;
    int target;
    int chosen;
    int choiceMode;
    boolean onHeroes;
    Vector messages = new Vector();
    int frame;

    AudioManager(GameScreen screen) {
        this.screen = screen;
    }

    // The hero learns the skill.
    void learnSkill(int hero, byte skill, boolean notice) {
        lastSkill[hero]++;
        skillIds[hero][lastSkill[hero]] = skill;
        screen.skillLearned[hero][skill] = true;
        if (notice) {
            say(GameScreen.memberNames[hero] + "学会了" + SkillInfo.skillNames[skill]);
        }
    }

    // A battle against the rows of the enemy table.
    void start(int[] enemyRows) {
        enemies = enemyRows;
        enemyHp = new int[enemyRows.length];
        for (int i = 0; i < enemyRows.length; i++) {
            enemyHp[i] = GameScreen.enemyStats[enemyRows[i]][2];
        }
        refreshParty();
        turn = -1;
        messages.removeAllElements();
        GameScreen.battleActive = true;
        GameScreen.gameState = 15;
        screen.playMusic(2);
        say(EnemyInfo.names[enemies[0]] + "出现了！");
        nextHero();
    }

    // The heroes of the party, in its order.
    void refreshParty() {
        heroes = new int[GameScreen.characters.size()];
        for (int i = 0; i < heroes.length; i++) {
            heroes[i] = ((Slot) GameScreen.characters.elementAt(i)).heroId;
        }
    }

    void say(String text) {
        messages.addElement(text);
    }

    int hp(int hero) {
        return GameScreen.playerStats[hero][0];
    }

    // The next living hero chooses; after the last one the enemies act.
    void nextHero() {
        do {
            turn++;
        } while (turn < heroes.length && hp(heroes[turn]) <= 0);
        if (turn >= heroes.length) {
            mode = 4;
            return;
        }
        actionMenu = new Menu(null, actions, 20, 270, 2, 2, 200);
        actionMenu.isPopup = true;
        actionMenu.show();
        popupMenu = null;
        mode = 1;
    }

    /**
     * Runs a frame of the battle. Both of the screen's per-frame calls land here (handleKeys before
     * the frame's keys came in, update after); it runs once a frame, on that frame's keys.
     */
    void update() {
        if (frame == ConnectionChecker.frames) {
            return;
        }
        frame = ConnectionChecker.frames;
        if (!messages.isEmpty()) {
            String text = (String) messages.elementAt(0);
            messages.removeElementAt(0);
            screen.dialog2.showMessage(text, 900, true, false);
            return;
        }
        switch (mode) {
            case 1:
                actionMenu.update();
                break;
            case 2:
            case 6:
                popupMenu.update();
                if (GameScreen.isCancelPressed()) {
                    backToChoice(1);
                } else if (GameScreen.isConfirmPressed()) {
                    choose(popupMenu.getSelectedIndex());
                }
                break;
            case 18:
                if (GameScreen.isUpPressed() || GameScreen.isLeftPressed()) {
                    target = nextTarget(target, -1);
                } else if (GameScreen.isDownPressed() || GameScreen.isRightPressed()) {
                    target = nextTarget(target, 1);
                } else if (GameScreen.isCancelPressed()) {
                    backToChoice(choiceMode);
                } else if (GameScreen.isConfirmPressed()) {
                    act();
                }
                break;
            case 4:
                enemiesAct();
                break;
            case 5:
                end();
                break;
            case 7:
                screen.showReviveMenu();
                break;
            case 8:
                leave(2);
                break;
            case 9:
                leave(1);
                break;
            default:
                break;
        }
    }

    void backToChoice(int m) {
        mode = m;
        if (m == 1) {
            popupMenu = null;
            actionMenu.focus();
        }
    }

    // The action menu's choice: attack, skill, item or escape.
    void selectAction(int index) {
        int hero = heroes[turn];
        chosen = -1;
        switch (index) {
            case 0:
                chooseTarget(1, false);
                break;
            case 1:
                if (lastSkill[hero] < 0) {
                    say("没有可以使用的技能");
                    break;
                }
                String[] names = new String[lastSkill[hero] + 1];
                for (int i = 0; i < names.length; i++) {
                    names[i] = SkillInfo.skillNames[skillIds[hero][i]] + " " + skillData[skillIds[hero][i]][2];
                }
                openPopup(names, 2);
                break;
            case 2:
                byte[] items = GameScreen.usableItems();
                if (items == null) {
                    say("没有可以使用的道具");
                    break;
                }
                String[] labels = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    labels[i] = GameScreen.itemNames[items[i]] + "*" + GameScreen.itemCounts[items[i]];
                }
                openPopup(labels, 6);
                break;
            default:
                escape();
                break;
        }
    }

    void openPopup(String[] labels, int m) {
        popupMenu = new Menu(null, labels, 20, 230, 4, 1, 200);
        popupMenu.isPopup = true;
        popupMenu.show();
        mode = m;
    }

    // A skill or an item from the popup list.
    void choose(int index) {
        int hero = heroes[turn];
        if (mode == 2) {
            int skill = skillIds[hero][index];
            if (GameScreen.playerStats[hero][1] < skillData[skill][2]) {
                say("魔法不足");
                return;
            }
            chosen = skill;
            chooseTarget(2, skillData[skill][5] == 2);
        } else {
            chosen = GameScreen.usableItems()[index];
            chooseTarget(6, true);
        }
    }

    // The target: a living enemy, or for a heal or an item one of the party.
    void chooseTarget(int from, boolean heroSide) {
        choiceMode = from;
        onHeroes = heroSide;
        target = heroSide ? turn : nextTarget(-1, 1);
        mode = 18;
    }

    int nextTarget(int t, int step) {
        if (onHeroes) {
            return (t + step + heroes.length) % heroes.length;
        }
        int i = t;
        do {
            i = (i + step + enemies.length) % enemies.length;
        } while (enemyHp[i] <= 0);
        return i;
    }

    // The chosen action on the chosen target.
    void act() {
        int hero = heroes[turn];
        int[] s = GameScreen.playerStats[hero];
        String name = GameScreen.memberNames[hero];
        if (choiceMode == 6) {
            screen.useItem(heroes[target], chosen);
            say(name + "使用了" + GameScreen.itemNames[chosen]);
        } else if (choiceMode == 2) {
            short[] skill = skillData[chosen];
            s[1] -= skill[2];
            if (skill[5] == 2) {
                int[] t = GameScreen.playerStats[heroes[target]];
                t[0] = Math.min(t[6], t[0] + skill[3] + s[9]);
                say(name + "使用" + SkillInfo.skillNames[chosen] + "，" + GameScreen.memberNames[heroes[target]] + "恢复了生命");
            } else {
                for (int i = 0; i < enemies.length; i++) {
                    if (enemyHp[i] > 0 && (skill[5] == 1 || i == target)) {
                        hit(i, skill[3] + s[9] - GameScreen.enemyStats[enemies[i]][8], name + "使用" + SkillInfo.skillNames[chosen]);
                    }
                }
            }
        } else {
            hit(target, s[2] * 2 - GameScreen.enemyStats[enemies[target]][5], name + "攻击");
        }
        if (allDown()) {
            mode = 5;
        } else {
            nextHero();
        }
    }

    void hit(int enemy, int damage, String what) {
        damage = Math.max(1, damage);
        enemyHp[enemy] = Math.max(0, enemyHp[enemy] - damage);
        say(what + "，" + EnemyInfo.names[enemies[enemy]] + "受到" + damage + "点伤害");
    }

    boolean allDown() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemyHp[i] > 0) {
                return false;
            }
        }
        return true;
    }

    // Each living enemy strikes the living hero with the most HP.
    void enemiesAct() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemyHp[i] <= 0) {
                continue;
            }
            int hero = -1;
            for (int k = 0; k < heroes.length; k++) {
                if (hp(heroes[k]) > 0 && (hero < 0 || hp(heroes[k]) > hp(hero))) {
                    hero = heroes[k];
                }
            }
            if (hero < 0) {
                break;
            }
            int[] e = GameScreen.enemyStats[enemies[i]];
            int damage = Math.max(1, e[4] * 2 - GameScreen.playerStats[hero][3]);
            GameScreen.playerStats[hero][0] = Math.max(0, hp(hero) - damage);
            say(EnemyInfo.names[enemies[i]] + "攻击，" + GameScreen.memberNames[hero] + "受到" + damage + "点伤害");
        }
        for (int k = 0; k < heroes.length; k++) {
            if (hp(heroes[k]) > 0) {
                turn = -1;
                nextHero();
                return;
            }
        }
        mode = 7;
        say("全军覆没……");
    }

    // Escape works for a hero faster than every enemy.
    void escape() {
        int speed = GameScreen.playerStats[heroes[turn]][4];
        for (int i = 0; i < enemies.length; i++) {
            if (enemyHp[i] > 0 && GameScreen.enemyStats[enemies[i]][6] >= speed) {
                say("逃跑失败");
                nextHero();
                return;
            }
        }
        say("成功逃跑了");
        mode = 8;
    }

    // The battle is won: experience, gold and level ups.
    void end() {
        int exp = 0;
        int gold = 0;
        for (int i = 0; i < enemies.length; i++) {
            gold += GameScreen.enemyStats[enemies[i]][0];
            exp += GameScreen.enemyStats[enemies[i]][1];
        }
        screen.dialog2.changeGold(gold, false);
        say("战斗胜利！获得经验" + exp + "，金钱" + gold);
        for (int k = 0; k < heroes.length; k++) {
            int hero = heroes[k];
            if (hp(hero) <= 0) {
                continue;
            }
            GameScreen.expGauge[hero][0] += exp;
            if (GameScreen.expGauge[hero][0] >= GameScreen.expGauge[hero][1]) {
                screen.levelUp(hero);
                say(GameScreen.memberNames[hero] + "升到了" + GameScreen.playerStats[hero][8] + "级");
                learn(hero);
            }
        }
        mode = 9;
    }

    // The skills of the hero's new level.
    void learn(int hero) {
        for (int i = 0; i < skillCount; i++) {
            if (skillData[i][1] == hero && skillData[i][4] == GameScreen.playerStats[hero][8] && !screen.skillLearned[hero][i]) {
                learnSkill(hero, (byte) i, true);
            }
        }
    }

    // Back to the map: the script that started the battle goes on, "battle" holding 1 (won) or 2
    // (escaped).
    void leave(int result) {
        mode = 0;
        actionMenu = null;
        popupMenu = null;
        GameScreen.battleActive = false;
        GameScreen.gameState = 18;
        screen.playMusic(1);
        Dialog2.putInt("battle", result);
        screen.dialog2.setMode(3);
    }

    // The lost battle ends the game in play: back to the title.
    void resume() {
        mode = 0;
        GameScreen.battleActive = false;
        screen.showTitleMenu();
        screen.unloadLevel(0);
    }

    void paint(Graphics g) {
        if (enemies == null) {
            return;
        }
        g.setClip(0, 0, 360, 360);
        g.setColor(0x202040);
        g.fillRect(0, 0, 360, 360);
        Image picture = GameScreen.loadImage("enemy", 3, null);
        for (int i = 0; i < enemies.length; i++) {
            int y = 40 + i * 70;
            if (enemyHp[i] > 0) {
                ImageUtil.drawImage(g, picture, 50, y, 0);
            }
            g.setClip(0, 0, 360, 360);
            g.setColor(mode == 18 && !onHeroes && target == i ? GameScreen.colorYellow : GameScreen.textColor);
            g.drawString(EnemyInfo.names[enemies[i]] + " " + enemyHp[i], 20, y + 36, Graphics.TOP | Graphics.LEFT);
        }
        for (int k = 0; k < heroes.length; k++) {
            int hero = heroes[k];
            int y = 30 + k * 60;
            g.setColor(mode == 18 && onHeroes && target == k ? GameScreen.colorYellow : k == turn ? GameScreen.highlightColor : GameScreen.textColor);
            g.drawString(GameScreen.memberNames[hero] + " Lv" + GameScreen.playerStats[hero][8], 210, y, Graphics.TOP | Graphics.LEFT);
            g.drawString("生命 " + hp(hero) + "/" + GameScreen.playerStats[hero][6], 210, y + 18, Graphics.TOP | Graphics.LEFT);
            g.drawString("魔法 " + GameScreen.playerStats[hero][1] + "/" + GameScreen.playerStats[hero][7], 210, y + 36, Graphics.TOP | Graphics.LEFT);
        }
        if (mode == 1 && actionMenu != null) {
            actionMenu.paint(g);
        }
        if ((mode == 2 || mode == 6) && popupMenu != null) {
            popupMenu.paint(g);
        }
    }
}
