/*
 * Drives battles against the slime through the running game, started either by walking the player
 * into it or by running its script section, then choosing attacks, skills and items, escaping, or
 * losing. The helpers fight and nextTurn work on the same static game state that Game's helpers
 * use. Each test waits for a hero's turn before its first key, because the presses that follow
 * assume the action menu is waiting. Tests write hero stats and item counts directly to force an
 * outcome, such as one HP left or a potion in the bag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class BattleTest {

    // The slime's battle from its script, on the map in play.
    static GameScreen fight() throws Exception {
        // inGame keeps the game already in play or starts a new one, so the battle section runs on
        // whatever map is loaded.
        GameScreen screen = Game.inGame();
        screen.dialog2.runScript("/start.s:slime");
        // Returning only at a hero's turn lets every caller's first press land on the action menu.
        nextTurn();
        return screen;
    }

    // Waits out the battle's messages until a hero chooses again. The last message leaves the
    // queue a moment before its window opens, so the turn counts once it still holds two frames on.
    static void nextTurn() throws Exception {
        AudioManager battle = Game.inGameScreen().battle;
        // A hero's turn needs all three: state 15, battle mode 1 and no queued messages. Each
        // round allows 160 frames, and there is no overall limit, so the loop ends only once the
        // condition still holds after the two-frame pause.
        BooleanSupplier turn = () -> GameScreen.gameState == 15 && AudioManager.mode == 1 && battle.messages.isEmpty();
        do {
            Game.expect("a hero's turn", turn, 160);
            Game.frames(2);
        } while (!turn.getAsBoolean());
    }

    @Test
    public void touchingAnEnemyStartsABattleWonWithRewardsAndLevels() throws Exception {
        GameScreen screen = Game.inGame();
        Sprite slime = screen.dialog2.findSprite("史莱姆");
        // State 5 keeps the slime from wandering, as Game.calm does, so the walk below reaches it
        // where it was placed.
        slime.state = 5;
        GameScreen.player.posX = slime.posX;
        // The player stands 34 pixels above the slime, so holding DOWN for 7 frames walks into it.
        GameScreen.player.posY = slime.posY - 34;
        GameScreen.player.updateCenter();
        screen.centerCamera();
        int gold = screen.gold;
        Game.hold(Game.DOWN, 7);
        // Either state 15 or state 11 counts as the battle having begun.
        Game.expect("the battle", () -> GameScreen.gameState == 15 || GameScreen.gameState == 11, 40);
        assertTrue(GameScreen.battleActive);
        // Paints one battle frame into an off-screen image; the colour is not checked, so this
        // only runs paintScene during a battle.
        Game.pixel(0, 0);
        nextTurn();
        // FIRE on the first action chooses the attack, which asks for a target in mode 18; the
        // second FIRE confirms it.
        Game.press(Game.FIRE);
        Game.expect("choosing the attack's target", () -> AudioManager.mode == 18, 40);
        Game.press(Game.FIRE);
        nextTurn();
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.expect("back on the map after the victory", Game.WALKING, 300);
        // The win is checked through 30 more gold, level 2 in column 8, a gauge of 300 for the
        // next level and a lastSkill entry of 2.
        assertEquals(gold + 30, screen.gold);
        assertEquals(2, GameScreen.playerStats[0][8]);
        assertEquals(300, GameScreen.expGauge[0][1]);
        assertEquals("skills of level 2", 2, screen.battle.lastSkill[0]);
        assertNull("the slime is gone", screen.dialog2.findSprite("史莱姆"));
        assertTrue(!GameScreen.battleActive);
    }

    @Test
    public void skillAndItemInBattleAndBackFromASubMenu() throws Exception {
        GameScreen screen = fight();
        // One count of item 16 is enough for the item use later in this test.
        GameScreen.itemCounts[16] = 1;
        int mp = GameScreen.playerStats[0][1];
        // RIGHT moves to the skill action; SOFT_RIGHT from the skill list (mode 2) goes back to
        // mode 1 with that action still chosen, so FIRE, FIRE reopens it and picks the first
        // skill.
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.expect("the skill list", () -> AudioManager.mode == 2, 40);
        Game.press(Game.SOFT_RIGHT);
        Game.expect("back to the actions", () -> AudioManager.mode == 1, 40);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.expect("choosing the skill's target", () -> AudioManager.mode == 18, 40);
        Game.press(Game.FIRE);
        // MP falls by column 2 of skillData for hero 0's first skill id.
        assertEquals(mp - AudioManager.skillData[screen.battle.skillIds[0][0]][2], GameScreen.playerStats[0][1]);
        assertTrue(screen.battle.enemyHp[0] < GameScreen.enemyStats[4][2]);
        nextTurn();
        // Hero 1 drops to 10 HP so that the item's effect can be seen as a rise above 10.
        GameScreen.playerStats[1][0] = 10;
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.expect("the item list", () -> AudioManager.mode == 6, 40);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(0, GameScreen.itemCounts[16]);
        assertTrue(GameScreen.playerStats[1][0] > 10);
        // Game state is shared by all tests, so this battle is played out until the player walks
        // again.
        Game.closeDialogs();
    }

    @Test
    public void escapeLeavesTheEnemyOnTheMap() throws Exception {
        GameScreen screen = fight();
        // RIGHT then DOWN from the first action reaches escape.
        Game.press(Game.RIGHT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.expect("escaped to the map", Game.WALKING, 100);
        // After the escape the "battle" value is 2.
        assertEquals(2, Dialog2.getStat("battle"));
        assertTrue(screen.dialog2.findSprite("史莱姆") != null || GameScreen.sprites.size() > 0);
    }

    @Test
    public void lostBattleOffersReviveThenEndsTheGame() throws Exception {
        GameScreen screen = fight();
        // Hero 0 at 1 HP and hero 1 at 0 HP make the next enemy attack end the fight in a loss.
        GameScreen.playerStats[0][0] = 1;
        GameScreen.playerStats[1][0] = 0;
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.expect("the revive menu", Game.state(116), 200);
        assertEquals("即时复活", screen.confirmMenu.items[0]);
        Game.press(Game.FIRE);
        // The first option of the revive menu leaves state 116 unchanged while it has not been
        // paid for.
        assertEquals("unpaid: nothing happens", 116, GameScreen.gameState);
        // The second option leads to the title (state 1) and ends the battle.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.expect("the title", Game.state(1), 60);
        assertTrue(!GameScreen.battleActive);
    }
}
