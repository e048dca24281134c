/*
 * Checks the midlet on the running game: a second startApp keeps the same screen shown, the vendor
 * property comes from the JAD, and shutdown clears the instance and the sound player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fenroto.client.GameMidlet;

import org.junit.Test;

public class GameMidletTest {

    @Test
    public void showsTheScreenOnceReadsPropertiesAndShutsDown() throws Exception {
        GameScreen screen = Game.toTitle();
        assertSame(screen, GameMidlet.display.getCurrent());
        GameMidlet.instance.startApp();
        assertSame(screen, GameMidlet.display.getCurrent());
        assertEquals("fenroto", GameMidlet.getProperty("MIDlet-Vendor"));
        GameMidlet.instance.openUrl();
        // With instance null, Game.waitUntil returns as soon as its condition fails, so no wait
        // can be used after this.
        GameMidlet.shutdown();
        assertNull(GameMidlet.instance);
        assertNull(GameScreen.soundPlayer);
    }
}
