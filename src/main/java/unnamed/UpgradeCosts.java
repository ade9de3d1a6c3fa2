package unnamed;

/** Energon price of each of the 19 shop upgrades, indexed like UpgradeShopScreen's itemIndex. */
public class UpgradeCosts {

    /**
     * Groups (tiers rise in price): 0-4 shield, 5-7 gun, 8-9 arm, 10 force, 11-15 life,
     * 16-17 weapon, 18 force. Every price is at most 999, the most energon the player can hold.
     */
    public static final int[] COSTS = {
        100, 200, 300, 450, 600,
        150, 300, 500,
        200, 400,
        250,
        100, 200, 300, 450, 600,
        300, 550,
        800
    };

    /**
     * Not instantiated. COSTS has exactly 19 entries, so an index outside 0 to 18 throws
     * ArrayIndexOutOfBoundsException.
     */
    private UpgradeCosts() {
    }
}
