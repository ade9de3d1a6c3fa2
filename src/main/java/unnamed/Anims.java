package unnamed;

/**
 * Frame ranges (first, last) of the level-object animations, by sequence index.
 */
public class Anims {

    /** Vehicle animation sequence played on the generator boss's spawn: by vehicle row (character). */
    public static final int[][] spawnTable = { { 1, 1 } };

    /** Electric gate (fence): 0 sparking loop, 1 breaking. */
    public static final short[][] gateSequences = { { 0, 3 }, { 4, 9 } };

    /** Generator boss: 0 idle, 1 exploding, 2 charging loop, 3 attack (frame 13 strikes). */
    public static final short[][] bossSequences = { { 0, 3 }, { 19, 26 }, { 4, 7 }, { 8, 18 } };

    /** Crate: 0 standing, 1 breaking open. */
    public static final short[][] powSequences = { { 0, 0 }, { 1, 6 } };
}
