package unnamed;

/**
 * Frame ranges (first, last) of shared animations, by sequence index.
 */
public class AnimationIds {

    /**
     * Turret strike, drawn from the shared explosion set (Game.explosionAnim): rows 0-5 are that
     * set's own ranges (LookupTables.explosionRanges), row 6 the blast played where the turret's shot lands.
     */
    public static final short[][] TURRET = {
        { 0, 2 }, { 3, 3 }, { 4, 15 }, { 16, 18 }, { 19, 20 }, { 21, 26 }, { 4, 15 }
    };
}
