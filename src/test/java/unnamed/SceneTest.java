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
        assertEquals(0, GameScreen.playerGold);
        assertEquals(600, GameScreen.dialogImages[0].getWidth());
        int width = GameScreen.cellWidth;
        Thread.sleep(300);
        assertTrue("pans", GameScreen.cellWidth < width);
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.walking(2000));
        assertEquals(null, GameScreen.dialogImages[0]);
    }

    @Test
    public void pictureTextAndStillPictureEndingByTime() throws Exception {
        Game.play("text");
        assertEquals(24, GameScreen.gameState);
        assertTrue(GameScreen.dialogRenderer.text.startsWith("传说中"));
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.walking(2000));
        Game.play("still");
        assertEquals(24, GameScreen.gameState);
        assertEquals(360, GameScreen.dialogImages[0].getWidth());
        assertTrue("the still picture closes by itself", Game.walking(3000));
    }

    @Test
    public void introTextIsTypedUntilSkipped() throws Exception {
        GameScreen screen = Game.play("intro");
        assertEquals(25, GameScreen.gameState);
        assertTrue(GameScreen.introLines[0].startsWith("那一年"));
        Thread.sleep(500);
        assertTrue("typed", screen.charIndex > 0 || screen.frameIndex > 0);
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.walking(2000));
    }

    @Test
    public void viewScrollsAndComesBack() throws Exception {
        int camera = GameScreen.cameraX2;
        Game.play("scroll");
        assertTrue(Game.waitUntil(() -> GameScreen.cameraX2 == camera - 96, 6000));
        assertTrue(Game.walking(8000));
        assertEquals(camera, GameScreen.cameraX2);
    }

    @Test
    public void travelRouteThenStripReveal() throws Exception {
        GameScreen screen = Game.play("route");
        assertTrue(screen.dirty);
        assertNotNull(screen.mapImage);
        assertTrue("the reveal", Game.waitUntil(() -> GameScreen.imageReady, 15000));
        assertTrue(Game.walking(15000));
        assertFalse(screen.dirty);
    }

    @Test
    public void cellReveal() throws Exception {
        Game.play("reveal");
        assertTrue(GameScreen.paused || Game.walking(10));
        assertTrue(Game.waitUntil(() -> !GameScreen.paused, 3000));
    }

    @Test
    public void whiteFlash() throws Exception {
        GameScreen screen = Game.play("flash");
        assertTrue(screen.isFlashOn);
        assertTrue(Game.waitUntil(() -> screen.flashTick % 2 == 0 && Game.pixel(180, 180) == 0xffffff, 1000));
        assertTrue(Game.waitUntil(() -> !screen.isFlashOn && !screen.flashActive, 2000));
    }

    @Test
    public void letterboxBarsDuringTheScene() throws Exception {
        GameScreen screen = Game.play("bars");
        assertTrue(Game.waitUntil(() -> screen.blinkOffset == 30, 2000));
        assertEquals(0, Game.pixel(180, 10));
        assertTrue(Game.waitFor(10, 2000));
        Game.closeDialogs();
        assertEquals(0, GameScreen.playerExp);
    }

    @Test
    public void scrollingBackdropOverAHiddenMap() throws Exception {
        GameScreen screen = Game.play("backdrop");
        assertEquals(3, GameScreen.playerExp);
        assertTrue(GameScreen.isHidingMap);
        int x = screen.scrollX1;
        Thread.sleep(200);
        assertTrue("scrolls", screen.scrollX1 < x);
        Game.closeDialogs();
        assertFalse(GameScreen.isHidingMap);
        assertEquals(0, GameScreen.playerExp);
    }

    @Test
    public void hiddenSpritesAndMap() throws Exception {
        Game.play("hide");
        assertTrue(GameScreen.isHidingUi);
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
        int[] least = {x};
        assertTrue(Game.waitUntil(() -> {
            least[0] = Math.min(least[0], teller.posX);
            return GameScreen.gameState == 18 && Dialog2.mode == 5;
        }, 8000));
        assertTrue("walked left", least[0] < x - 20);
        assertEquals("and back", x, teller.posX);
        assertFalse(teller.scripted);
    }

    @Test
    public void actionPlayedThreeTimes() throws Exception {
        GameScreen screen = Game.inGame();
        Sprite teller = screen.dialog2.findSprite("说书人");
        Game.play("act");
        assertTrue(teller.playingAction || Game.walking(10));
        assertTrue(Game.walking(8000));
        assertFalse(teller.playingAction);
        assertEquals(teller.defaultAction, teller.currentAction);
    }

    @Test
    public void timedSpriteWalksThenStops() throws Exception {
        GameScreen screen = Game.inGame();
        Sprite villager = screen.dialog2.findSprite("村民");
        Game.play("timed");
        assertEquals(6, villager.state);
        assertTrue(Game.waitUntil(() -> villager.state == 4, 8000));
    }
}
