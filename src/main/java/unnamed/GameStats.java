/*
 * Holds six counters with their starting values; copyFrom overwrites every one of them from
 * another instance, so one set of values can be restored into another.
 */
package unnamed;

/**
 * Mutable per-run counters.
 */
public final class GameStats {

    public int energon=0;
    public int kills = 0;

    public int destruction = 0;
    /**
     * Starts at 300000 milliseconds, which is five minutes.
     */
    public int timeLeftMs = 300000;

    public int savedHealth = 0;

    public int savedRage = 0;

    /** Overwrite every counter with values from {@code src}. */
    public final void copyFrom(GameStats src) {
        this.energon=src.energon;
    	this.kills = src.kills;
        this.destruction = src.destruction;
        this.timeLeftMs = src.timeLeftMs;
        this.savedHealth = src.savedHealth;
        this.savedRage = src.savedRage;
    }

}
