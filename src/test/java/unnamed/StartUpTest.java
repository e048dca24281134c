package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartUpTest {

    @Test
    public void logoSoundPromptIntroThenTitle() throws Exception {
        Game.start();
        assertTrue("logo, then the sound prompt", Game.waitFor(38, 10000));
        Game.press(Game.SOFT_RIGHT);
        assertTrue("the intro animation", Game.waitFor(37, 3000) || GameScreen.gameState == 1);
        assertTrue("the title menu", Game.waitFor(1, 15000));
        assertEquals("sound off", 0, GameScreen.mapLevel);
    }
}
