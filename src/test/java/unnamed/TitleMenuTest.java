/*
 * Tests the title menu: moving the cursor wraps over seven entries, entry 4 opens help text that
 * scrolls by itself, and entry 1 opens the load list with empty slots. SOFT_RIGHT returns from
 * both screens to the title, state 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest {

    @Test
    public void upAndDownWrapOverTheSevenEntries() throws Exception {
        GameScreen screen = Game.toTitle();
        screen.selectedIndex = 0;
        // UP from entry 0 wraps to entry 6, and DOWN from 6 wraps back to 0, so the menu has seven
        // entries.
        Game.press(Game.UP);
        assertEquals(6, screen.selectedIndex);
        Game.press(Game.DOWN);
        assertEquals(0, screen.selectedIndex);
    }

    @Test
    public void introductionScrollsByItselfAndBackReturns() throws Exception {
        GameScreen screen = Game.toTitle();
        screen.selectedIndex = 4;
        Game.press(Game.FIRE);
        assertEquals(3, GameScreen.gameState);
        assertTrue(screen.helpLines.length > 10);
        // A negative scrollOffset shows the help text, more than ten lines long, moving up without
        // any key press.
        Game.expect("scrolled up", () -> screen.scrollOffset < 0, 12);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
    }

    @Test
    public void loadListShowsEmptySlotsAndBackReturns() throws Exception {
        GameScreen screen = Game.toTitle();
        screen.selectedIndex = 1;
        Game.press(Game.FIRE);
        assertEquals(5, GameScreen.gameState);
        assertEquals("存档一： 没有存档", screen.loadMenu.items[0]);
        // With no saves, FIRE on slot one stays in the load list, state 5.
        Game.press(Game.FIRE);
        assertEquals("an empty slot loads nothing", 5, GameScreen.gameState);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
    }
}
