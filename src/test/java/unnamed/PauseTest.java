package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenroto.client.GameMidlet;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {

    @Test
    public void hiddenScreenPausesAndRightSoftKeyResumes() throws Exception {
        GameScreen screen = Game.toTitle();
        GameMidlet.display.setCurrent(new Form("call"));
        assertTrue(Game.waitFor(126, 3000));
        GameMidlet.display.setCurrent(screen);
        Thread.sleep(200);
        assertEquals(126, GameScreen.gameState);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
    }
}
