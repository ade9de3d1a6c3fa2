package unnamed;

/**
 * Mutable per-run counters.
 */
public final class GameStats {

    public int speed=0;
    public int lives = 0;

    public int coins = 0;
    /**
     * Starts at 300000, while every other counter starts at zero.
     */
    public int limit = 300000;

    public int bonus = 0;

    public int bonusCount = 0;

    /** Overwrite every counter with values from {@code src}. */
    public final void copyFrom(GameStats src) {
        // Copies all six counters; a new field must be added here too.
        this.speed=src.speed;
    	this.lives = src.lives;
        this.coins = src.coins;
        this.limit = src.limit;
        this.bonus = src.bonus;
        this.bonusCount = src.bonusCount;
    }

}
