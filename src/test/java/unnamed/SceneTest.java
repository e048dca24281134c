/*
 * Plays short named scripts with Game.play and checks what each scene effect does to the shared
 * GameScreen state while it runs and after it ends. The covered effects are panning and still
 * pictures, picture text, typed intro lines, camera scrolling, a travel route, reveals, a white
 * flash, letterbox bars, a scrolling backdrop and hidden sprites. The last three tests check
 * scripted sprite walking, repeated actions and a timed walk. Most tests use the right soft key or
 * Game.closeDialogs to end a scene, or wait for it to end by itself. They then expect the player
 * to be walking again, with the effect flags cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneTest {

    @Test
    public void picturePansAndTheRightSoftKeySkips() throws Exception {
        Game.play("pan");
        assertEquals(24, GameScreen.gameState);
        assertEquals(0, GameScreen.pictureKind);
        assertEquals(600, GameScreen.pictureImages[0].getWidth());
        // The start value is kept so that the next condition can see picturePan fall, which shows
        // the 600-wide picture moving.
        int width = GameScreen.picturePan;
        Game.expect("pans", () -> GameScreen.picturePan < width, 20);
        Game.press(Game.SOFT_RIGHT);
        Game.expect("skipped", Game.WALKING, 40);
        // After a skip the picture slot is cleared, so it no longer holds the image.
        assertEquals(null, GameScreen.pictureImages[0]);
    }

    @Test
    public void pictureTextAndStillPictureEndingByTime() throws Exception {
        Game.play("text");
        assertEquals(24, GameScreen.gameState);
        assertTrue(GameScreen.pictureTextBox.text.startsWith("传说中"));
        Game.press(Game.SOFT_RIGHT);
        Game.expect("skipped", Game.WALKING, 40);
        // The earlier scene must have returned to walking first, so this script starts from the
        // map.
        Game.play("still");
        assertEquals(24, GameScreen.gameState);
        assertEquals(360, GameScreen.pictureImages[0].getWidth());
        // No key is pressed here: the still picture must close on its own.
        Game.expect("the still picture closes by itself", Game.WALKING, 60);
    }

    @Test
    public void introTextIsTypedUntilSkipped() throws Exception {
        GameScreen screen = Game.play("intro");
        assertEquals(25, GameScreen.gameState);
        assertTrue(GameScreen.introLines[0].startsWith("那一年"));
        // Either counter moving off zero shows that typing has begun: charIndex counts within a
        // line and lineIndex counts across lines.
        Game.expect("typed", () -> screen.charIndex > 0 || screen.lineIndex > 0, 20);
        Game.press(Game.SOFT_RIGHT);
        Game.expect("skipped", Game.WALKING, 40);
    }

    @Test
    public void viewScrollsAndComesBack() throws Exception {
        int camera = GameScreen.cameraX;
        Game.play("scroll");
        // The camera must reach exactly 96 pixels left of where it began, and the assert after the
        // scene needs it back at the same start value.
        Game.expect("the view scrolls", () -> GameScreen.cameraX == camera - 96, 120);
        Game.expect("and comes back", Game.WALKING, 160);
        assertEquals(camera, GameScreen.cameraX);
    }

    @Test
    public void travelRouteThenStripReveal() throws Exception {
        GameScreen screen = Game.play("route");
        assertTrue(screen.routeActive);
        assertNotNull(screen.mapImage);
        // The route's map image must be ready before the route ends, and routeActive falls to
        // false once the player walks again.
        Game.expect("the reveal", () -> GameScreen.imageReady, 300);
        Game.expect("the route ends", Game.WALKING, 300);
        assertFalse(screen.routeActive);
    }

    @Test
    public void cellReveal() throws Exception {
        Game.play("reveal");
        // The reveal can finish before this check runs, so walking is also accepted here.
        assertTrue(GameScreen.paused || Game.WALKING.getAsBoolean());
        Game.expect("the reveal ends", () -> !GameScreen.paused, 60);
    }

    @Test
    public void whiteFlash() throws Exception {
        GameScreen screen = Game.play("flash");
        assertTrue(screen.isFlashOn);
        // Both parts are tested in the same poll: an even flashTick together with a white centre
        // pixel shows a white frame was drawn. The next wait needs both flash flags cleared.
        Game.expect("a white frame", () -> screen.flashTick % 2 == 0 && Game.pixel(180, 180) == 0xffffff, 20);
        Game.expect("the flash ends", () -> !screen.isFlashOn && !screen.flashActive, 40);
    }

    @Test
    public void letterboxBarsDuringTheScene() throws Exception {
        GameScreen screen = Game.play("bars");
        Game.expect("the bars close in", () -> screen.letterboxHeight == 30, 40);
        // Once letterboxHeight reaches 30, row 10 lies inside the top bar, so that pixel must be
        // black.
        assertEquals(0, Game.pixel(180, 10));
        Game.expect("the dialog between the bars", Game.state(10), 40);
        Game.closeDialogs();
        // Closing the dialog that runs between the bars also resets sceneEffect to 0.
        assertEquals(0, GameScreen.sceneEffect);
    }

    @Test
    public void scrollingBackdropOverAHiddenMap() throws Exception {
        GameScreen screen = Game.play("backdrop");
        // The backdrop scene runs as sceneEffect 3 and hides the map. Both the flag and the effect
        // must clear when its dialog closes.
        assertEquals(3, GameScreen.sceneEffect);
        assertTrue(GameScreen.isHidingMap);
        int x = screen.scrollX1;
        Game.expect("scrolls", () -> screen.scrollX1 < x, 10);
        Game.closeDialogs();
        assertFalse(GameScreen.isHidingMap);
        assertEquals(0, GameScreen.sceneEffect);
    }

    @Test
    public void hiddenSpritesAndMap() throws Exception {
        Game.play("hide");
        assertTrue(GameScreen.isHidingUi);
        // While sprites and UI are hidden the game sits in state 10; closing the dialog clears
        // isHidingUi.
        assertEquals(10, GameScreen.gameState);
        Game.closeDialogs();
        assertFalse(GameScreen.isHidingUi);
    }

    @Test
    public void spriteWalksItsStepsAndTheScriptWaits() throws Exception {
        GameScreen screen = Game.inGame();
        Sprite teller = screen.dialog2.findSprite("说书人");
        int x = teller.posX;
        Game.play("walk");
        // An array is used because the lambda can only change the contents of an effectively final
        // local. It keeps the smallest posX seen in any poll, so a walk out and back still shows
        // how far the sprite went.
        int[] least = {x};
        Game.expect("the walk ends", () -> {
            least[0] = Math.min(least[0], teller.posX);
            return Game.WALKING.getAsBoolean();
        }, 160);
        // Example: starting at posX 200, the sprite must reach below 180 at some poll, then end at
        // exactly 200.
        assertTrue("walked left", least[0] < x - 20);
        assertEquals("and back", x, teller.posX);
        assertFalse(teller.scripted);
    }

    @Test
    public void actionPlayedThreeTimes() throws Exception {
        GameScreen screen = Game.inGame();
        Sprite teller = screen.dialog2.findSprite("说书人");
        Game.play("act");
        // The three plays may already be over before this check, so walking is also accepted.
        assertTrue(teller.playingAction || Game.WALKING.getAsBoolean());
        Game.expect("the actions end", Game.WALKING, 160);
        assertFalse(teller.playingAction);
        // Once the actions end, the sprite is back on its defaultAction.
        assertEquals(teller.defaultAction, teller.currentAction);
    }

    @Test
    public void timedSpriteWalksThenStops() throws Exception {
        GameScreen screen = Game.inGame();
        Sprite villager = screen.dialog2.findSprite("村民");
        Game.play("timed");
        // The timed walk puts the villager in state 6 at once; the test then waits for state 4,
        // which marks the stop.
        assertEquals(6, villager.state);
        Game.expect("the villager stops", () -> villager.state == 4, 160);
    }
}
