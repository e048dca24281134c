package unnamed;

/**
 * The texts of the rows of /enemy.tbd, as GameScreen.loadEnemies reads them; the numbers of each
 * row are in GameScreen.enemyStats. Rows 0 to 3 are the heroes.
 */
public class EnemyInfo {
    static int count;
    static String[] names;
    static String[] titles;
    static String[] descriptions;
    static int[] levels;
}
