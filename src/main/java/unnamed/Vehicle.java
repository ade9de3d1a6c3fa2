package unnamed;

import java.util.Vector;

/**
 * Base of the player actors (type 0): Player2 on vehicle levels and Hero on side-scrolling
 * levels. Holds what Game reads from the player: health, rage, the character variant and the
 * actor the player is focused on.
 */
public abstract class Vehicle extends Actor {

    /** Rage (dash charge), 0 to 40000; each hit taken by an enemy adds 10000. */
    public int rage;
    /** Playable character: 0 Optimus, 1 Bumblebee; the row of Game.playerAttributes. */
    public int variant;
    /** Actor the player is currently engaging; cleared by Game.reset. */
    public Actor focusActor;
    /** Trail points (MovingPoint) left behind the vehicle. */
    public Vector markers = new Vector();
    /** BossAttack emitters owned by the player. */
    public Vector attacks = new Vector();
    public AnimationSet frameSet;
    public Animation animation = new Animation();
    /** While true, update does not read the keys. */
    public boolean paused;
    public boolean dashing;
    /** Largest backward speed (absolute). */
    public int maxBack;
    public int scroll;
    /** Speed change per key press. */
    public int moveStep;
    public int maxY;
    /** Last steering key code. */
    public int moveDir;

    public Vehicle() {
        // Set here so every player subclass is type 0 before its own constructor body runs.
        this.type = 0;
    }

    /**
     * Character for a level: the levels alternate between the two characters, odd levels (as
     * the level select's alternating score groups) being Bumblebee's.
     */
    public static int variantOf(int levelId) {
        // Only the low bit counts: level 0 gives 0 (Optimus), level 13 gives 1 (Bumblebee), and -1
        // gives 1.
        return levelId & 1;
    }

    /**
     * Puts the player at {@code point} (a checkpoint) with the given health and rage, stopped
     * and idle.
     */
    public void placeAt(MovingPoint point, int hp, int rage) {
        this.position.assign(point);
        // Zeroed so no speed from before the move carries past the checkpoint.
        this.velocity.currentX = 0;
        this.velocity.currentY = 0;
        this.health = hp;
        this.rage = rage;
        // State 0 is the idle state this method promises.
        this.state = 0;
    }

    /** A contact in Game's pair test (a ram) is passed on to the other actor, as Unit.onHit does. */
    public void onHit(Actor other) {
        // The player deals nothing itself; the other actor's takeHit decides the outcome.
        other.takeHit(this);
    }

    /** Builds the animation over {@link #frameSet} for the current character. */
    public abstract void setupView();

    /** Reads the keys and steers; called once a frame while not paused. */
    public abstract void handleInput();

    /** Plays the attack animation. */
    public abstract void beginAttack();

}
