/*
 * Drives the merchant's shop through its menus. It buys two of item 33, then tries a purchase with
 * one gold too few, then sells one sword back. Gold and item counts on the shared GameScreen are
 * checked after each step. The shop main menu is state 109 and the item list is state 112;
 * SOFT_RIGHT steps back through them to the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {

    @Test
    public void buyTwoSellOneAndTooLittleGold() throws Exception {
        GameScreen screen = Game.inGame();
        Game.talkTo("商人");
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(109, GameScreen.gameState);
        assertEquals("购买道具", screen.shop.mainMenu.items[0]);
        Game.press(Game.FIRE);
        assertEquals(112, GameScreen.gameState);
        // The buy list's first row is item 33, so price and the owned count are read for that row.
        assertEquals(33, GameScreen.shopItemIds[0]);
        int price = GameScreen.itemPrices[0];
        int gold = screen.gold;
        int swords = GameScreen.itemCounts[33];
        Game.press(Game.FIRE);
        assertTrue(GameScreen.isDetailOpen);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        // Two DOWN presses in the detail view leave the quantity at 2, and the purchase takes 2 *
        // price.
        assertEquals(2, GameScreen.itemCount);
        Game.pixel(0, 0);
        Game.press(Game.FIRE);
        assertEquals("购买成功！", GameScreen.messageLines[0]);
        assertEquals(gold - 2 * price, screen.gold);
        assertEquals(swords + 2, GameScreen.itemCounts[33]);
        Game.press(Game.FIRE);
        assertEquals(112, GameScreen.gameState);

        // Gold is set one short of a single item, so buying one must fail and leave gold
        // unchanged.
        screen.gold = price - 1;
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("真遗憾，钱不够！", GameScreen.messageLines[0]);
        assertEquals(price - 1, screen.gold);
        Game.press(Game.FIRE);

        Game.press(Game.SOFT_RIGHT);
        assertEquals(109, GameScreen.gameState);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        int k = 0;
        // The sell list's order is not assumed: the loop moves down until the row holding item 33
        // is found.
        while (GameScreen.shopItemIds[k] != 33) {
            Game.press(Game.DOWN);
            k++;
        }
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        // The three DOWN presses stop at the owned count. Example: with swords 0 the player owns
        // 2, so the quantity stays 2 and UP then leaves 1 to sell.
        assertEquals("selling is capped by what is owned", swords + 2, GameScreen.itemCount);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertEquals("卖出成功！", GameScreen.messageLines[0]);
        assertEquals(swords + 1, GameScreen.itemCounts[33]);
        // Each sword sells for price / 2 with integer division. Example: price 75 and swords 0
        // give 74 + 1 * 37 = 111.
        assertEquals(price - 1 + (swords + 1) * (price / 2), screen.gold);
        Game.press(Game.FIRE);
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
        Game.expect("out of the shop", Game.WALKING, 40);
    }
}
