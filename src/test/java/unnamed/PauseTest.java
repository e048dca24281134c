/*
 * Hiding the game behind another screen pauses it in state 126, showing the screen again does not
 * resume it, and only SOFT_RIGHT returns it to the title's state 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.fenroto.client.GameMidlet;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {

    @Test
    public void hiddenScreenPausesAndRightSoftKeyResumes() throws Exception {
        GameScreen screen = Game.toTitle();
        GameMidlet.display.setCurrent(new Form("call"));
        Game.expect("the pause", Game.state(126), 60);
        GameMidlet.display.setCurrent(screen);
        // Four frames after the screen returns, the state is still 126.
        Game.frames(4);
        assertEquals(126, GameScreen.gameState);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
    }
}
