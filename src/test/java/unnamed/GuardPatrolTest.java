/*
 * Starts the guard's patrol from the "patrol" scene and follows it in stages: the sight rings, the
 * dialogs they bring up, the walk along its path, and the end where pathIndex goes back to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GuardPatrolTest {

    @Test
    public void guardPatrolsWithSightRingsUntilItsPathEnds() throws Exception {
        GameScreen screen = Game.inGame();
        Sprite guard = screen.dialog2.findSprite("守卫");
        int y = guard.posY;
        Game.play("patrol");
        // Guard state 12 is the patrol state this scene sets.
        assertEquals(12, guard.state);
        assertTrue(GameScreen.isPatrolling);
        Game.expect("the rings watch, then tell the player lost or caught", () -> !GameScreen.guardWatching, 60);
        Game.closeDialogs();
        // A pathIndex past 2 together with a smaller posY shows the guard moving up its path.
        Game.expect("the guard walks its path", () -> screen.pathIndex > 2, 100);
        assertTrue(guard.posY < y);
        // The result is not checked here; the assertion below reports the row reached if the
        // patrol has not ended.
        Game.waitUntil(() -> !GameScreen.isPatrolling, 1600);
        assertFalse("the path ends; still at row " + screen.pathIndex + ", " + Game.seen(), GameScreen.isPatrolling);
        assertEquals(0, screen.pathIndex);
    }
}
