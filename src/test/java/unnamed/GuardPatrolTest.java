package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GuardPatrolTest {

    @Test
    public void guardPatrolsWithSightRingsUntilItsPathEnds() throws Exception {
        GameScreen screen = Game.inGame();
        Sprite guard = screen.dialog2.findSprite("守卫");
        int y = guard.posY;
        Game.play("patrol");
        assertEquals(12, guard.state);
        assertTrue(GameScreen.gameOver);
        assertTrue("the rings watch, then tell the player lost or caught",
                Game.waitUntil(() -> !GameScreen.isKeyFire, 3000));
        Game.closeDialogs();
        assertTrue(Game.waitUntil(() -> screen.pathIndex > 2, 5000));
        assertTrue(guard.posY < y);
        assertTrue("the path ends, row " + screen.pathIndex, Game.waitUntil(() -> !GameScreen.gameOver, 150000));
        assertEquals(0, screen.pathIndex);
    }
}
