/*
 * Tests that a game saved from the map menu comes back exactly, whether it is loaded from that
 * menu or from the title. A snapshot of position, gold, item 49 and the first main task is taken
 * after one talk and a short walk, and then saved to slot one. The test then changes those values
 * on purpose and loads the slot again, checking each value against the snapshot. The second save,
 * made after the load, must pass through the overwrite prompt. That save stores the same snapshot,
 * so the load from the title is checked against the same numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveLoadTest {

    // From the map: the menu's system tab, entry 1 (load) or 2 (save).
    static void system(int entry) throws Exception {
        Game.openMenu(5);
        Game.press(Game.FIRE);
        // DOWN is pressed once per step, so an entry of 2 moves two rows before the second FIRE
        // picks the row.
        for (int i = 0; i < entry; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    @Test
    public void saveChangeAndLoadFromTheMenuAndTheTitle() throws Exception {
        GameScreen screen = Game.inGame();
        // Talking to 村长 sets main task 0 to 1 (see TalkTest), so the snapshot holds task state 1
        // and the check after loading expects 1, not 0.
        Game.talkTo("村长");
        Game.closeDialogs();
        Game.hold(Game.DOWN, 7);
        int x = GameScreen.player.posX;
        int y = GameScreen.player.posY;
        int gold = screen.gold;
        int letters = GameScreen.itemCounts[49];

        system(2);
        assertEquals(6, GameScreen.gameState);
        assertEquals("存档一： 没有存档", screen.saveMenu.items[0]);
        Game.press(Game.FIRE);
        assertEquals("游戏已保存", GameScreen.messageLines[0]);
        Game.expect("back on the map", Game.WALKING, 60);

        Game.hold(Game.RIGHT, 11);
        // Each of these values is set away from the snapshot, so the asserts after the load can
        // only pass if the slot really restores them.
        screen.gold -= 1000;
        GameScreen.itemCounts[49] = 0;
        GameScreen.mainTaskStates[0] = 0;

        system(1);
        assertEquals(5, GameScreen.gameState);
        assertEquals("存档一：  宁静村", screen.loadMenu.items[0]);
        // Slot two was never written, so firing on it must leave the game in the load list, state
        // 5.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("an empty slot loads nothing", 5, GameScreen.gameState);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertEquals("读取", screen.loadConfirmMenu.items[0]);
        Game.press(Game.FIRE);
        Game.expect("loaded from the menu", Game.WALKING, 100);
        assertEquals(gold, screen.gold);
        assertEquals(x, GameScreen.player.posX);
        assertEquals(y, GameScreen.player.posY);
        assertEquals(letters, GameScreen.itemCounts[49]);
        assertEquals(1, GameScreen.mainTaskStates[0]);
        assertEquals(2, GameScreen.characters.size());
        assertEquals("宁静村", screen.caption);
        assertTrue("NPCs are back", screen.dialog2.findSprite("村长") != null);

        // Slot one is taken now, so the save goes through the overwrite menu before the message
        // appears.
        system(2);
        Game.press(Game.FIRE);
        assertEquals("确定覆盖存档", screen.overwriteMenu.items[0]);
        Game.press(Game.FIRE);
        assertEquals("游戏已保存", GameScreen.messageLines[0]);
        Game.expect("back on the map after overwriting", Game.WALKING, 60);

        Game.openMenu(5);
        Game.press(Game.FIRE);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        // SOFT_LEFT in this load list leads to the title menu, state 1, which the next assert
        // checks.
        Game.press(Game.SOFT_LEFT);
        assertEquals(1, GameScreen.gameState);
        // Title entry 1 opens the load list, as TitleMenuTest shows; the three FIREs open it, pick
        // slot one and confirm the load.
        screen.selectedIndex = 1;
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.expect("loaded from the title", Game.WALKING, 100);
        assertEquals(gold, screen.gold);
        assertEquals(x, GameScreen.player.posX);
    }
}
