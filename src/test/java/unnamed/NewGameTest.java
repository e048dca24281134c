/*
 * Starts a new game from the title menu and checks what it sets up: the opening dialog with a
 * speaker's portrait, the first map's caption, each hero's starting stats taken from the table,
 * the gold, the item arrays and the shop stock, and the menu opening on its first tab.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameGivesThePartyOfTheHeroTable() throws Exception {
        GameScreen screen = Game.toTitle();
        screen.selectedIndex = 0;
        Game.press(Game.FIRE);
        // The loading state 2 may already be over, so state 10 within 20 frames also passes.
        Game.expect("the loading screen", () -> GameScreen.gameState == 2 || GameScreen.gameState == 10, 20);
        Game.expect("the opening dialog", Game.state(10), 100);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.expect("艾咪 speaks", () -> "艾咪".equals(screen.speakerName), 40);
        assertEquals("a hero speaks beside a portrait", 60, screen.speakerPortrait.getWidth());
        Game.closeDialogs();
        assertEquals("宁静村", screen.caption);
        for (int hero = 0; hero < 4; hero++) {
            // For heroes 0 to 3, columns 2, 3 and 8 of enemyStats give playerStats columns 6, 1
            // and 10, each hero starts at level 1, and slot 0 starts empty.
            assertEquals(GameScreen.enemyStats[hero][2], GameScreen.playerStats[hero][6]);
            assertEquals(GameScreen.enemyStats[hero][3], GameScreen.playerStats[hero][1]);
            assertEquals(GameScreen.enemyStats[hero][8], GameScreen.playerStats[hero][10]);
            assertEquals(1, GameScreen.playerStats[hero][8]);
            assertEquals(-1, GameScreen.equipIds[hero][0]);
        }
        assertEquals(5000, screen.gold);
        assertEquals(GameScreen.itemNames.length, GameScreen.itemCounts.length);
        assertArrayEquals("the shop stock: ids 33 to 47 marked in column 4",
                new int[] {33, 34, 35, 36, 37, 38, 39, 40}, GameScreen.availableKeys);
        Game.press(Game.SOFT_LEFT);
        assertEquals("the status tab of the in-game menu", 7, GameScreen.gameState);
        assertEquals(0, GameScreen.menuCursor);
    }
}
