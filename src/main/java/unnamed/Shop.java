package unnamed;

/**
 * The shop: mainMenu chooses buying or selling (tradeType 0 or 1), itemMenu lists the items. List
 * entry k is item shopItemIds[k] at price itemPrices[k]; GameScreen trades them.
 */
public class Shop {
    GameScreen screen;
    Menu mainMenu;
    Menu itemMenu;
    Menu optionMenu;
    int tradeType;
    int itemIndex;

    Shop(GameScreen screen) {
        this.screen = screen;
    }

    // The category menu (state 109).
    void open() {
        mainMenu = new Menu(null, GameScreen.buyItemLabels, 0, 0, 2, 1, 120);
        mainMenu.arrange();
        mainMenu.isPopup = true;
        mainMenu.show();
        GameScreen.gameState = 109;
    }

    /**
     * The item list (state 112): for buying the shop's stock at its price (item column 3), for
     * selling what the party owns and does not wear, at half that price.
     */
    void openItemList() {
        int n = 0;
        if (tradeType == 0) {
            for (; n < GameScreen.availableKeys.length; n++) {
                GameScreen.shopItemIds[n] = (byte) GameScreen.availableKeys[n];
                GameScreen.itemPrices[n] = GameScreen.itemValue(GameScreen.availableKeys[n], 3);
            }
        } else {
            screen.refreshAvailableCounts();
            for (int id = 0; id < GameScreen.availableCounts.length; id++) {
                if (GameScreen.availableCounts[id] > 0 && GameScreen.itemValue(id, 3) > 0) {
                    GameScreen.shopItemIds[n] = (byte) id;
                    GameScreen.itemPrices[n++] = GameScreen.itemValue(id, 3) / 2;
                }
            }
        }
        String[] labels = new String[n];
        for (int k = 0; k < n; k++) {
            labels[k] = GameScreen.itemNames[GameScreen.shopItemIds[k]] + "  " + GameScreen.itemPrices[k];
        }
        itemMenu = new Menu(null, labels, 40, 16, 7, 1, 280);
        itemMenu.isPopup = true;
        itemMenu.show();
        itemIndex = 0;
        GameScreen.gameState = 112;
    }
}
