package unnamed;

/**
 * One member of the party: the hero id, which indexes playerStats, equipIds and memberNames.
 */
public class Slot {
    int heroId;
}
