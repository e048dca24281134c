/*
 * The tests call the game's methods directly rather than through keys, and some set static arrays
 * first (levels, stats, item counts, worn equipment) to build the case to check. Several tests put
 * those arrays back afterwards, because every test shares one running game.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the jobs rest on, on the running game's own code. */
public class RulesTest {

    @Test
    public void wrapTextBreaksAtTheWidthAndAtNewLines() throws Exception {
        Game.start();
        // Width of one wide glyph, so w * 2 fits exactly two of them.
        int w = GameScreen.font.charWidth('好');
        // Five glyphs at two per line give lines of 2, 2 and 1.
        assertArrayEquals(new String[] {"好好", "好好", "好"}, GameScreen.wrapText("好好好好好", w * 2));
        assertArrayEquals(new String[] {"ab", "cd"}, GameScreen.wrapText("ab\ncd", 300));
        // Text inside braces adds no width, so "a" and "c" fit on one line two glyphs wide.
        assertEquals("braces take no width", 1, GameScreen.wrapText("a{bbbbbbbbbbbbbbbbbbbbbbbbbbbbbb}c", w * 2).length);
        assertEquals(0, GameScreen.wrapText("", 100).length);
    }

    @Test
    public void levelUpCostsAndScalingKeepEquipmentBonusesOut() throws Exception {
        GameScreen screen = Game.inGame();
        int[] levels = {5, 10, 20, 30, 51};
        // Each cost pairs with the level at the same index, and all are computed for hero 2.
        long[] costs = {568, 2260, 9000, 50000, 4890000};
        for (int i = 0; i < levels.length; i++) {
            GameScreen.playerStats[2][8] = levels[i];
            assertEquals(costs[i], screen.calcUpgradeCost(2));
        }
        GameScreen.playerStats[0][8] = 1;
        GameScreen.playerStats[0][2] = 100;
        // With the sword worn and its bonus applied, attack is 105; levelUp scales only the base
        // 100 by 108% to 108, then adds the 5 back, giving 113.
        GameScreen.equipIds[0][0] = 0;
        GameScreen.applyItemStats(0, 0, 1);
        screen.levelUp(0);
        assertEquals(2, GameScreen.playerStats[0][8]);
        assertEquals("100 scaled by 108%, then the sword's 5", 113, GameScreen.playerStats[0][2]);
        assertEquals(300, GameScreen.expGauge[0][1]);
        // A level-up also refills HP to the new maximum.
        assertEquals(GameScreen.playerStats[0][6], GameScreen.playerStats[0][0]);
    }

    @Test
    public void itemsRestoreByAmountAndPercentWithinTheMaximum() throws Exception {
        GameScreen screen = Game.inGame();
        int[] s = GameScreen.playerStats[1];
        GameScreen.itemCounts[16] = 2;
        GameScreen.itemCounts[18] = 1;
        // Ten HP below the maximum; item 16 restores more than that, and the result is held at the
        // maximum.
        s[0] = s[6] - 10;
        screen.useItem(1, 16);
        assertEquals("no more than the maximum", s[6], s[0]);
        s[0] = 1;
        // Item 18 restores half the maximum: from 1 HP to 1 + s[6] / 2.
        screen.useItem(1, 18);
        assertEquals(1 + s[6] / 2, s[0]);
        assertEquals(1, GameScreen.itemCounts[16]);
        assertEquals(0, GameScreen.itemCounts[18]);
        s[0] = s[6];
        // Item 5 raises the maximum HP; with HP filled to it, taking the item off must pull HP
        // down to the lower maximum.
        GameScreen.applyItemStats(1, 5, 1);
        s[0] = s[6];
        GameScreen.applyItemStats(1, 5, -1);
        assertEquals("taking armour off lowers HP to the new maximum", s[6], s[0]);
        GameScreen.applyItemStats(1, -1, -1);
    }

    @Test
    public void equipmentListsMatchRoleKindAndWhatIsNotWorn() throws Exception {
        GameScreen screen = Game.inGame();
        GameScreen.itemCounts[0] = 1;
        GameScreen.itemCounts[4] = 1;
        GameScreen.itemCounts[36] = 2;
        // cursorSlot 0 makes hero 0 the one whose role filters the lists.
        screen.cursorSlot = 0;
        byte[] weapons = screen.listItemsByType(0);
        assertTrue(contains(weapons, 0));
        // Item 4 is a weapon for another hero's role, so it is left out; boots (id 36) suit any
        // hero.
        assertFalse("another hero's sword", contains(weapons, 4));
        byte[] boots = screen.listItemsByType(3);
        assertTrue("any hero's boots", contains(boots, 36));
        GameScreen.equipIds[0][0] = 0;
        assertFalse("worn", contains(screen.listItemsByType(0), 0));
        // The slot is emptied again so the shared game is left as it was.
        GameScreen.equipIds[0][0] = -1;
    }

    static boolean contains(byte[] list, int id) {
        // A null list is treated as containing nothing.
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i] == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPressIsReadOnceInTheFrameAfterItCame() throws Exception {
        Game.start();
        // the game's loop reads and turns the key state too; it waits while this test holds it
        synchronized (ConnectionChecker.class) {
            ConnectionChecker.reset();
            // -5 is the fire key, read through index 4 below.
            ConnectionChecker.pressKey(-5);
            ConnectionChecker.update();
            // A press only becomes readable after nextFrame.
            assertFalse("not before the frame turns", ConnectionChecker.isReady());
            ConnectionChecker.nextFrame();
            // A false second argument reads the key without using it up; true uses it up, so a
            // second true read fails.
            assertTrue(ConnectionChecker.isKeyPressed(4, false));
            assertTrue(ConnectionChecker.isKeyPressed(4, true));
            assertFalse("read once", ConnectionChecker.isKeyPressed(4, true));
            // Key 53 (the MIDP 5 key) is read as index 16, and it is gone after two frame turns,
            // so a press lasts one frame only.
            ConnectionChecker.pressKey(53);
            ConnectionChecker.update();
            ConnectionChecker.nextFrame();
            ConnectionChecker.nextFrame();
            assertFalse("gone after its frame", ConnectionChecker.isKeyPressed(16, true));
            // Code 99 maps to no key, so even after a frame turn nothing is ready.
            ConnectionChecker.pressKey(99);
            ConnectionChecker.update();
            ConnectionChecker.nextFrame();
            assertFalse("an unknown key is no key", ConnectionChecker.isReady());
        }
    }

    @Test
    public void scriptsBranchCallReturnAndEndOnAMissingFile() throws Exception {
        GameScreen screen = Game.inGame();
        Dialog2 script = screen.dialog2;
        // Splitting on "|" keeps the empty part after a trailing bar.
        assertArrayEquals(new String[] {"a", "b c", ""}, Dialog2.parts("a|b c|"));
        // Setting "gift" to 0 first lets the script's own change to 1 be seen.
        Dialog2.putInt("gift", 0);
        script.runScript("/start.s:gift");
        Game.expect("the gift's dialog", Game.state(10), 40);
        assertEquals(1, Dialog2.getStat("gift"));
        Game.closeDialogs();
        Dialog2.putInt("nothing", 5);
        assertEquals("an unknown value is 0", 0, Dialog2.getStat("nothing"));
        script.runScript("/missing.s");
        Game.expect("a missing script just ends", Game.WALKING, 40);
        int gold = screen.gold;
        script.runScript("/start.s:story");
        Game.expect("the story's dialog", Game.state(10), 40);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // The story's call opens the scene in state 24 and pushes one entry on calls; the gold is
        // unchanged.
        Game.expect("the call runs the scene", Game.state(24), 40);
        assertEquals(1, script.calls.size());
        assertEquals(gold, screen.gold);
        // With the call entry removed there is nothing to return to, so leaving the scene ends the
        // whole script.
        script.calls.removeAllElements();
        Game.press(Game.SOFT_RIGHT);
        Game.expect("the called section ends the script", Game.WALKING, 60);
    }

    @Test
    public void mapWalkabilityAndTileEvents() throws Exception {
        GameScreen screen = Game.inGame();
        Camera map = screen.camera;
        // isWalkable takes tile coordinates: the border column 0 and negative columns are not
        // walkable, nor is the house at (7, 13).
        assertFalse("the border", map.isWalkable(0, 5));
        assertFalse("off the map", map.isWalkable(-1, 5));
        assertFalse(map.isClear(-5, 100));
        assertTrue(map.isClear(100, 100));
        assertFalse("the house", map.isWalkable(7, 13));
        // Tile (23, 10) carries the exit's script section; a tile without an event gives null.
        assertEquals("start.s:exit", screen.dialog2.eventAt(23, 10));
        assertNull(screen.dialog2.eventAt(5, 5));
    }

    @Test
    public void anEmptySlotLoadsNothing() throws Exception {
        GameScreen screen = Game.inGame();
        // Slot 1 holds no save, so its label reads as empty, loadGame sets loadStatus to 3, and
        // the gold stays as it was.
        assertFalse(screen.hasSave(1));
        screen.loadSlotInfo(1);
        assertEquals("存档二： 没有存档", GameScreen.archiveSlots[1]);
        int gold = screen.gold;
        screen.loadGame(1);
        assertEquals(3, Dialog2.loadStatus);
        assertEquals(gold, screen.gold);
    }
}
