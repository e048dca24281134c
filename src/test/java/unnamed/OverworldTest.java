/*
 * Walks the first map on a new game: the player moves and turns, the camera follows, the left wall
 * stops both player and camera, a villager wanders, and the exit on the right loads the forest,
 * whose own exit leads back to the village beside its exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OverworldTest {

    @Test
    public void walkingTheMapsWallsNpcsAndExits() throws Exception {
        GameScreen screen = Game.newGame();
        Sprite villager = screen.dialog2.findSprite("村民");
        int vx = villager.posX;
        int vy = villager.posY;

        int x = GameScreen.player.posX;
        int camera = GameScreen.cameraX;
        // Nine frames of LEFT move the player more than 20 pixels, and direction becomes 0.
        Game.hold(Game.LEFT, 9);
        assertTrue("walks", GameScreen.player.posX < x - 20);
        assertEquals(0, GameScreen.player.direction);
        assertTrue("the camera follows", GameScreen.cameraX > camera);
        // Sixty-one more frames reach the wall, which stops the player between x 24 and 30 with
        // the camera at 0.
        Game.hold(Game.LEFT, 61);
        assertTrue("stopped by the left wall", GameScreen.player.posX >= 24 && GameScreen.player.posX < 30);
        assertEquals(0, GameScreen.cameraX);

        assertTrue("an NPC wanders", villager.posX != vx || villager.posY != vy);
        // it also chases the player, so it stands aside for the walk to the exit
        villager.state = 5;
        villager.posX = 60;
        villager.posY = 420;

        // The key stays held with no release until the caption changes, up to 600 frames, because
        // the walk to the exit takes longer than any fixed hold used elsewhere.
        screen.keyPressed(Game.RIGHT);
        boolean forest = Game.waitUntil(() -> "森林".equals(screen.caption), 600);
        assertTrue("the exit loads the forest, " + Game.seen() + " npc " + screen.blockedByNpc + " " + screen.blockerName, forest);
        screen.keyReleased(Game.RIGHT);
        Game.expect("the forest's script ends", () -> Dialog2.mode == 5, 60);
        assertTrue("at the forest's entry", GameScreen.player.posX >= 30 && GameScreen.player.posX < 60);
        screen.keyPressed(Game.LEFT);
        Game.expect("and back", () -> "宁静村".equals(screen.caption), 300);
        screen.keyReleased(Game.LEFT);
        Game.expect("the village's script ends", () -> Dialog2.mode == 5, 60);
        assertTrue("beside the village's exit", GameScreen.player.posX <= 516 && GameScreen.player.posX > 490);
    }
}
