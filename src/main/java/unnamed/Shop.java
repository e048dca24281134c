package unnamed;

/**
 * The shop: mainMenu chooses buying or selling (tradeType 0 or 1), itemMenu lists the items.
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

    void openItemList() {
    }
}
