/*
 * Title entry 6 asks before quitting (state 34), and SOFT_LEFT there goes back to the title.
 * Answering SOFT_RIGHT leads to state 35, where SOFT_LEFT ends the midlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenroto.client.GameMidlet;

import org.junit.Test;

public class TitleQuitTest {

    @Test
    public void exitAsksThenShowsMoreGamesThenQuits() throws Exception {
        GameScreen screen = Game.toTitle();
        screen.selectedIndex = 6;
        Game.press(Game.FIRE);
        assertEquals(34, GameScreen.gameState);
        Game.press(Game.SOFT_LEFT);
        assertEquals("否 goes back", 1, GameScreen.gameState);
        // selectedIndex is still 6, so FIRE opens the quit prompt again.
        Game.press(Game.FIRE);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(35, GameScreen.gameState);
        Game.press(Game.SOFT_LEFT);
        assertNull(GameMidlet.instance);
    }
}
