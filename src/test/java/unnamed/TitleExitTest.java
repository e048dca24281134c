/*
 * Picks title entry 2 and checks that the exit is requested and GameMidlet.instance is cleared at
 * once.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenroto.client.GameMidlet;

import org.junit.Test;

public class TitleExitTest {

    @Test
    public void exitAtOnceEndsTheMidlet() throws Exception {
        GameScreen screen = Game.toTitle();
        screen.selectedIndex = 2;
        Game.press(Game.FIRE);
        assertTrue(GameScreen.exitRequested);
        assertNull(GameMidlet.instance);
    }
}
