package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The shop upgrades the player owns, saved with the score table. */
public class PageSet {

    /** Number of upgrades in the shop. */
    public static final int COUNT = 19;

    /**
     * First item of each upgrade group; within a group item i needs item i - 1.
     * Groups: 0-4 shield, 5-7 gun, 8-9 arm, 10 force, 11-15 life, 16-17 weapon, 18 force.
     */
    private static final int[] GROUP_STARTS = {0, 5, 8, 10, 11, 16, 18};

    /** Shield tiers: armor bonus outside boss levels. */
    private static final int SHIELD_FIRST = 0;
    private static final int SHIELD_LAST = 4;
    /** Gun tiers: select the shot image. */
    private static final int GUN_FIRST = 5;
    private static final int GUN_LAST = 7;
    /** Life tiers: armor bonus on boss levels. */
    private static final int LIFE_FIRST = 11;
    private static final int LIFE_LAST = 15;
    /** The single upgrade that makes each energon pickup worth 11 instead of 10. */
    private static final int COIN_BONUS = 10;

    /** purchased[i] is true once upgrade i has been bought. */
    public boolean[] purchased;

    /** Nothing owned. */
    public PageSet() {
        this.purchased = new boolean[COUNT];
        this.reset();
    }

    /** Forget every purchase. */
    public final void reset() {
        for (int i = 0; i < COUNT; i++) {
            this.purchased[i] = false;
        }
    }

    /** Write one boolean per upgrade. Companion of {@link #read}. */
    public final void write(DataOutputStream out) throws IOException {
        // read must take the same COUNT booleans in the same order; changing COUNT changes the
        // saved layout.
        for (int i = 0; i < COUNT; i++) {
            out.writeBoolean(this.purchased[i]);
        }
    }

    /** Read one boolean per upgrade. Companion of {@link #write}. */
    public final void read(DataInputStream in) throws IOException {
        for (int i = 0; i < COUNT; i++) {
            this.purchased[i] = in.readBoolean();
        }
    }

    /** True when the item starts its group or the item before it in the group is owned. */
    public final boolean hasPrerequisites(int item) {
        // Group starts have no prerequisite.
        for (int group = 0; group < GROUP_STARTS.length; group++) {
            if (GROUP_STARTS[group] == item) {
                return true;
            }
        }
        // Item 0 is a group start, so item - 1 is never negative for items 0..18.
        return this.purchased[item - 1];
    }

    /** Mark the item as bought. */
    public final void unlock(int item) {
        // No prerequisite check here; hasPrerequisites is separate.
        this.purchased[item] = true;
    }

    /** True when the energon bonus upgrade is owned. */
    public final boolean hasCoinBonus() {
        // Upgrade 10 forms a group of its own, so it needs nothing before it.
        return this.purchased[COIN_BONUS];
    }

    /** Shield tiers owned, 0..5. */
    public final int shieldTiers() {
        return this.countOwned(SHIELD_FIRST, SHIELD_LAST);
    }

    /** Life tiers owned, 0..5. */
    public final int lifeTiers() {
        return this.countOwned(LIFE_FIRST, LIFE_LAST);
    }

    /** Gun tiers owned, 0..3: picks the player's shot image. */
    public final int gunTiers() {
        return this.countOwned(GUN_FIRST, GUN_LAST);
    }

    private int countOwned(int first, int last) {
        int n = 0;
        // Both ends are inclusive: items 0..4 give up to 5 shield tiers.
        for (int i = first; i <= last; i++) {
            if (this.purchased[i]) {
                n++;
            }
        }
        return n;
    }
}
