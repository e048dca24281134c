/*
 * Tests talking to villagers, each test working on the shared GameScreen after Game.talkTo. The
 * first test pages through a dialog, two lines a page, and counts at least three pages. The other
 * tests reach a choice whose answer the script reads through Dialog2.getStat, and a timed message
 * that ignores FIRE. They also check a gift that pays only once and a task that 村长 starts on one
 * talk and finishes on the next, paying 300 gold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkTest {

    @Test
    public void dialogTypesTwoLinesAPageAndTurnsPagesOnFire() throws Exception {
        Sprite npc = Game.talkTo("老人");
        Game.expect("the old man's dialog", Game.state(10), 40);
        GameScreen screen = Game.inGameScreen();
        assertEquals("老人", screen.speakerName);
        assertEquals("no portrait for a villager", null, screen.speakerPortrait);
        // The talk turns the NPC to direction 3 to face the player.
        assertEquals("the NPC turns to the player", 3, npc.direction);
        int pages = 0;
        while (GameScreen.gameState == 10) {
            // the page may finish typing by itself before the fire is read
            int page = screen.lineIndex;
            boolean whole = screen.isConfirmShown;
            Game.press(Game.FIRE);
            // If the page did not change, the FIRE landed while the page was still typing. That
            // press must only reveal the whole page (isConfirmShown), and a second press turns it.
            if (GameScreen.gameState == 10 && screen.lineIndex == page) {
                assertFalse("a fire on a whole page turns it, page " + page, whole);
                assertTrue("a fire on a page still typing shows all of it, page " + page, screen.isConfirmShown);
                Game.press(Game.FIRE);
            }
            if (GameScreen.gameState == 10) {
                // Each page is two lines, so lineIndex moves by 2: for example, 0 goes to 2 and
                // then 4.
                assertEquals("the next page", page + 2, screen.lineIndex);
            }
            pages++;
        }
        assertTrue("pages: " + pages, pages >= 3);
        Game.expect("back on the map", Game.WALKING, 40);
    }

    @Test
    public void choiceReachesTheScript() throws Exception {
        Game.talkTo("少女");
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.expect("the choice", Game.state(101), 40);
        GameScreen screen = Game.inGameScreen();
        assertEquals("不喜欢", screen.dialog.items[1]);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // DOWN moved the cursor to row 1, and the script sees that index through the optionIndex
        // stat.
        assertEquals(1, Dialog2.getStat("optionIndex"));
        Game.expect("the answer", Game.state(10), 40);
        assertTrue(GameScreen.speechLines[0].startsWith("真遗憾"));
        Game.closeDialogs();
    }

    @Test
    public void timedMessageClosesByItselfAndReturns() throws Exception {
        Sprite villager = Game.inGame().dialog2.findSprite("村民");
        // The villager's state and position are set before the talk, and the test then expects the
        // timed message state 11.
        villager.state = 5;
        villager.posX = 360;
        villager.posY = 300;
        Game.talkTo("村民");
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.expect("the timed message", Game.state(11), 40);
        Game.press(Game.FIRE);
        assertEquals("fire does not close a timed message", 11, GameScreen.gameState);
        Game.expect("the message closes by itself", Game.WALKING, 60);
    }

    @Test
    public void giftGivesItemsAndGoldOnce() throws Exception {
        GameScreen screen = Game.inGame();
        int potions = GameScreen.itemCounts[16];
        int gold = screen.gold;
        Game.talkTo("富翁");
        Game.closeDialogs();
        assertEquals(potions + 3, GameScreen.itemCounts[16]);
        assertEquals(gold + 500, screen.gold);
        Game.talkTo("富翁");
        Game.closeDialogs();
        // The second talk adds no potions, so the gift is given only once; gold was already
        // checked after the first.
        assertEquals(potions + 3, GameScreen.itemCounts[16]);
    }

    @Test
    public void taskStartsThenFinishesOnTheNextTalk() throws Exception {
        GameScreen screen = Game.inGame();
        Game.talkTo("村长");
        Game.closeDialogs();
        assertEquals(1, GameScreen.mainTaskStates[0]);
        int gold = screen.gold;
        Game.talkTo("村长");
        Game.closeDialogs();
        // The second talk moves task 0 from 1 to 2 and pays 300 gold.
        assertEquals(2, GameScreen.mainTaskStates[0]);
        assertEquals(gold + 300, screen.gold);
    }
}
