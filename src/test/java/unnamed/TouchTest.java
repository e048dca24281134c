/*
 * Tests that screen taps act as soft keys. A tap at (340, 340) answers the sound prompt with sound
 * off and also leaves the sound menu, while a tap on the load list's 返回 label returns to the
 * title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TouchTest {

    @Test
    public void tapsActAsSoftKeys() throws Exception {
        GameScreen screen = Game.start();
        Game.expect("the sound prompt", Game.state(38), 200);
        Game.tap(340, 340);
        assertEquals("the right area of the sound prompt: sound off", 0, GameScreen.soundSetting);
        Game.expect("the title menu", Game.state(1), 300);
        screen.selectedIndex = 1;
        Game.press(Game.FIRE);
        assertEquals(5, GameScreen.gameState);
        int w = GameScreen.font.stringWidth("返回");
        // The tap aims inside the label drawn against the right and bottom edges at 360. Example:
        // with w 24 and fontHeight 16, it taps (336, 352).
        Game.tap(360 - w, 360 - GameScreen.fontHeight / 2);
        assertEquals("the right label goes back", 1, GameScreen.gameState);
        screen.selectedIndex = 3;
        Game.press(Game.FIRE);
        assertEquals(33, GameScreen.gameState);
        Game.tap(340, 340);
        assertEquals("the sound menu's corner goes back", 1, GameScreen.gameState);
    }
}
