/*
 * Tuning constants for the game, each set once when the interface initializes, mostly by passing a
 * raw number through StreamUtil.scale. It extends GameAssets and LookupTables, so an implementing
 * class sees these values and the lookup tables without qualification. Fields are initialized in
 * the order written, so the shot speeds at the end can read fastestScrollSpeed declared above
 * them, and the static init methods run within that same initialization.
 */
package unnamed;

public interface GameConstants extends GameAssets, LookupTables {

    int initialSpeed = StreamUtil.scale(90);
    int spawnRate = StreamUtil.scale(80);
    int jumpHeight = StreamUtil.scale(14);
    int gravity = StreamUtil.scale(75);
    int maxFallSpeed = StreamUtil.scale(52);
    int frameDelay = StreamUtil.scale(15);
    int hitRadius = StreamUtil.scale(73);
    int minDistance = StreamUtil.scale(5);
    int startDelay = initStartDelay();
    int endDelay = initEndDelay();
    int ammoCount = StreamUtil.scale(80);
    int cooldownTicks = StreamUtil.scale(8);
    int reloadTicks = StreamUtil.scale(75);
    int blastRadius = StreamUtil.scale(65);
    int respawnTicks = StreamUtil.scale(30);
    int bossHealth = StreamUtil.scale(150);
    int dashTicks = StreamUtil.scale(5);

    /**
     * Each row is a pair whose first number never exceeds its second.
     */
    short[][] hitboxTable = {
        {0, 3}, {4, 15}, {16, 20}, {23, 30}, {31, 33}, {46, 51}, {52, 56},
        {34, 45}, {62, 70}, {71, 76}, {57, 58}, {59, 61}, {75, 76}, {71, 75}
    };
    short[] hitboxIndices = {41, 54, 67};
    int shieldTicks = StreamUtil.scale(90);
    int turnSpeed = StreamUtil.scale(72);
    int turnDelay = StreamUtil.scale(14);
    int fireRate = StreamUtil.scale(75);
    int burstCount = StreamUtil.scale(52);
    int scoreBonus = StreamUtil.scale(20);
    int hitStun = StreamUtil.scale(80);
    int comboWindow = StreamUtil.scale(3);
    int arenaWidth = StreamUtil.scale(100);
    int strikeWidening = initStrikeWidening();
    int shotSpeed = StreamUtil.scale(90);
    int altitude = StreamUtil.scale(80);
    int lives = StreamUtil.scale(8);
    int invulnTicks = StreamUtil.scale(75);
    int missileRate = StreamUtil.scale(65);
    int coinValue = StreamUtil.scale(30);
    int fuelMax = StreamUtil.scale(150);
    int spawnOffset = StreamUtil.scale(0);
    /**
     * The raw arguments put the start speed, -9, between the slowest, -4, and the fastest, -15;
     * the climb speeds 7, 10 and 12 are ordered the same way.
     */
    int startScrollSpeed = initStartScrollSpeed();
    int slowestScrollSpeed = StreamUtil.scale(-4);
    int fastestScrollSpeed = StreamUtil.scale(-15);
    /**
     * Integer division after scaling, so a scaled value below 8 gives a step of 0.
     */
    int scrollSpeedStep = StreamUtil.scale(1) / 8;
    int startClimbSpeed = StreamUtil.scale(10);
    int minClimbSpeed = StreamUtil.scale(7);
    int maxClimbSpeed = StreamUtil.scale(12);
    /**
     * Integer division, so a startClimbSpeed below 10 gives 0.
     */
    int climbSpeedStep = (startClimbSpeed / 10);
    /**
     * unscale(-fastestScrollSpeed) goes back to the unscaled amount; if it is 15, this gives (15+5)*3/2 =
     * 30.
     */
    int TWIN_SHOT_SPEED = (StreamUtil.unscale(-fastestScrollSpeed) + 5) * 3 / 2;
    /**
     * With the same unscaled value of 15 this gives (15+7)*3/2 = 33, and the next line (15+2)*3/2
     * = 51/2 = 25, the product being formed before the truncating division.
     */
    int SPREAD_SHOT_SPEED = (StreamUtil.unscale(-fastestScrollSpeed) + 7) * 3 / 2;
    int ALTERNATING_SHOT_SPEED = (StreamUtil.unscale(-fastestScrollSpeed) + 2) * 3 / 2;
    static int initStartDelay() {
        return StreamUtil.scale(87);
    }

    static int initEndDelay() {
        return StreamUtil.scale(90);
    }

    static int initStrikeWidening() {
        return StreamUtil.scale(77);
    }

    static int initStartScrollSpeed() {
        return StreamUtil.scale(-9);
    }
}
