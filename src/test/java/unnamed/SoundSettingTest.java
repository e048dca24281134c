/*
 * Opens the title's sound menu (entry 3, state 33) and switches sound on with LEFT, which starts
 * music and stores the setting. The setting is read back from the "GameSet" record store as byte 0
 * of record 1. RIGHT then turns sound off and clears the player, and SOFT_RIGHT returns to the
 * title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundSettingTest {

    @Test
    public void togglesSoundSavesItAndReturns() throws Exception {
        GameScreen screen = Game.toTitle();
        screen.selectedIndex = 3;
        Game.press(Game.FIRE);
        assertEquals(33, GameScreen.gameState);
        Game.press(Game.LEFT);
        assertEquals(1, GameScreen.soundSetting);
        Game.expect("music plays", () -> GameScreen.soundPlayer != null, 100);
        assertEquals("声音：开", screen.soundMenu.items[0]);
        // The store is opened without create (false), so it must already exist after the toggle.
        RecordStore store = RecordStore.openRecordStore("GameSet", false);
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
        Game.press(Game.RIGHT);
        assertEquals(0, GameScreen.soundSetting);
        assertNull("music stopped", GameScreen.soundPlayer);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
    }
}
