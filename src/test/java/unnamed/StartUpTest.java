/*
 * Runs the game from start: the logo leads to the sound prompt (state 38), and SOFT_RIGHT answers
 * it with sound off. The game then passes through the intro to the title (state 1).
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartUpTest {

    @Test
    public void logoSoundPromptIntroThenTitle() throws Exception {
        Game.start();
        Game.expect("logo, then the sound prompt", Game.state(38), 200);
        Game.press(Game.SOFT_RIGHT);
        // The intro state 37 may already have passed by the time this is polled, so the title
        // state 1 is also accepted.
        Game.expect("the intro animation", () -> GameScreen.gameState == 37 || GameScreen.gameState == 1, 60);
        Game.expect("the title menu", Game.state(1), 300);
        assertEquals("sound off", 0, GameScreen.soundSetting);
    }
}
