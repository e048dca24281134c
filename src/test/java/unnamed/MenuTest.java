/*
 * Works through the in-game menu's six tabs (status, equipment, skills, items, tasks, system) by
 * key presses and taps. Each test opens the menu from the map with Game.openMenu and, except the
 * last, leaves it with SOFT_RIGHT presses until state 18, so that the next test finds the player
 * walking. The last test ends at the title with the player cleared, which makes Game.inGame start
 * a new game afterwards. Some tests set item counts directly or talk to an NPC first to get the
 * items they need.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void tabsWrapHeroesCycleAndRightSoftKeyLeaves() throws Exception {
        GameScreen screen = Game.openMenu(0);
        // The party shown in the menu holds two heroes.
        assertEquals(2, GameScreen.characters.size());
        Game.press(Game.LEFT);
        // Tabs run from 0 to 5 and wrap: LEFT from 0 goes to 5, and RIGHT from 5 goes back to 0.
        assertEquals(5, GameScreen.menuCursor);
        Game.press(Game.RIGHT);
        assertEquals(0, GameScreen.menuCursor);
        // Key code 48 is the MIDP 0 key, and it moves cursorSlot from 0 to 1.
        Game.press(48);
        assertEquals(1, screen.cursorSlot);
        // The tap is measured from originX and originY, so it hits the same spot on any screen
        // offset.
        Game.tap(GameScreen.originX + 150, GameScreen.originY + 230);
        assertEquals("the tap on the change-role picture", 0, screen.cursorSlot);
        // A frame is painted first, so levelTitle is read as paintScene leaves it.
        Game.pixel(0, 0);
        assertEquals("菜鸟", screen.levelTitle);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(18, GameScreen.gameState);
    }

    @Test
    public void equipChecksLevelAndUnequips() throws Exception {
        // This talk comes first; item 0, the sword equipped below, is never set by this test
        // itself.
        Game.talkTo("富翁");
        Game.closeDialogs();
        int attack = GameScreen.playerStats[0][2];
        // One count of item 33 puts a second choice in the list.
        GameScreen.itemCounts[33] = 1;
        Game.openMenu(1);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // UP from the first choice wraps to the last one, whose description must be item 33's own.
        Game.press(Game.UP);
        assertEquals("the last choice shows its own item", GameScreen.itemDescs[33], GameScreen.textBox.text);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Slot 0 now holds item 0, and the hero's attack rises by 5.
        assertEquals("the sword", 0, GameScreen.equipIds[0][0]);
        assertEquals(attack + 5, GameScreen.playerStats[0][2]);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // -1 marks an empty slot, and the attack returns to its earlier value.
        assertEquals(-1, GameScreen.equipIds[0][0]);
        assertEquals(attack, GameScreen.playerStats[0][2]);
        // Unequipping the empty slot again shows a message in state 11; FIRE returns to the menu
        // (state 7).
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(11, GameScreen.gameState);
        assertEquals("无装备可卸下", GameScreen.messageLines[0]);
        Game.press(Game.FIRE);
        assertEquals(7, GameScreen.gameState);
        Game.press(Game.SOFT_RIGHT);
        // Slot choice wraps, so LEFT from slot 0 reaches slot 3.
        Game.press(Game.LEFT);
        assertEquals(3, GameScreen.equipSlot);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Item 33's level requirement is above this hero's level, so slot 3 stays empty.
        assertEquals("等级不足无法装备", GameScreen.messageLines[0]);
        Game.press(Game.FIRE);
        assertEquals(-1, GameScreen.equipIds[0][3]);
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(18, GameScreen.gameState);
    }

    @Test
    public void skillsWithTheirDescription() throws Exception {
        Game.openMenu(2);
        Game.press(Game.FIRE);
        Game.pixel(0, 0);
        // Hero 0's first skill is id 25, and its description comes from SkillInfo.skillDescs.
        assertEquals(25, Game.inGameScreen().battle.skillIds[0][0]);
        assertEquals(SkillInfo.skillDescs[25], GameScreen.textBox.text);
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void itemsRestoreRefuseTheQuestItemAndTheEmptyBag() throws Exception {
        GameScreen screen = Game.inGame();
        GameScreen.itemCounts[16] = 1;
        GameScreen.itemCounts[49] = 1;
        // HP 60 below the maximum; item 16 then leaves it 10 below, so it restores 50.
        GameScreen.playerStats[0][0] = GameScreen.playerStats[0][6] - 60;
        Game.openMenu(3);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(GameScreen.playerStats[0][6] - 10, GameScreen.playerStats[0][0]);
        assertEquals(0, GameScreen.itemCounts[16]);
        assertEquals("伊恩使用了小药水", GameScreen.messageLines[0]);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // Item 49 is refused with a message and its count is not used up.
        assertEquals("任务物品，不能使用", GameScreen.messageLines[0]);
        Game.press(Game.FIRE);
        // refreshPanel rebuilds the list after the count change, so the bag shows as empty.
        GameScreen.itemCounts[49] = 0;
        screen.refreshPanel();
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("穷人，包里没有道具可以吃了。", GameScreen.messageLines[0]);
        Game.press(Game.FIRE);
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(18, GameScreen.gameState);
    }

    @Test
    public void mainAndSideTasks() throws Exception {
        Game.talkTo("村长");
        Game.closeDialogs();
        Game.openMenu(4);
        Game.press(Game.FIRE);
        // The main tasks list starts with the village chief's task, given by the talk above; RIGHT
        // switches to side tasks, which hold none.
        assertEquals("村长的嘱托", GameScreen.tabList.items[0]);
        Game.pixel(0, 0);
        assertEquals(GameScreen.mainTaskDescs[0], GameScreen.textBox.text);
        Game.press(Game.RIGHT);
        assertEquals("没有任务", GameScreen.tabList.items[0]);
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void systemSoundHelpAndBackToTheTitle() throws Exception {
        Game.openMenu(5);
        Game.press(Game.FIRE);
        // The fourth system option opens state 33, and SOFT_RIGHT returns to state 7 with
        // systemOption reset to 0.
        for (int i = 0; i < 3; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        assertEquals(33, GameScreen.gameState);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(7, GameScreen.gameState);
        assertEquals(0, GameScreen.systemOption);
        // From option 0 the fifth option opens state 4, drawn once before SOFT_RIGHT leaves it.
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        assertEquals(4, GameScreen.gameState);
        Game.pixel(0, 0);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(7, GameScreen.gameState);
        // UP then FIRE reaches state 39, where SOFT_LEFT leads to the title and clears the player.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertEquals(39, GameScreen.gameState);
        Game.press(Game.SOFT_LEFT);
        assertEquals(1, GameScreen.gameState);
        assertNull(GameScreen.player);
    }
}
