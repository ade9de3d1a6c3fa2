package unnamed;

/**
 * Base of the enemy robots made from a level placement: attack timing, climbing speed, death
 * animation and the health check after a hit.
 */
public class Transformer extends Bullet {

    /** Milliseconds between two attacks. */
    public int attackInterval;
    /** Movement steps taken since the robot was made. */
    public int stepCount;
    /** Climbing speed, in fixed point per frame; the robot moves up the road at this speed. */
    public int climbSpeed;
    /** Absolute time (ms) before which no new attack starts. */
    public long nextActionTime;
    /** Animation played while dying (state 3). */
    public Animation deathAnim = new Animation();

    public Transformer(Game game, Enemy enemy) {
        super(game, enemy);
    }

    /**
     * Sets this frame's velocity: up at {@link #climbSpeed} from the first frame the robot is on the
     * screen, still while it waits up the road and once it is dying. A robot whose placement starts a
     * chain drives along the chain at that speed instead (Bullet.followLeader). Game adds the
     * velocity to the position after the collision pass.
     */
    void updateMovement() {
        // && binds before ||. A robot that has not moved yet and is off screen waits without
        // counting a step, so stepCount stays 0 until it is first seen.
        if (this.isDone() || this.stepCount == 0 && !this.isOnScreen(this.game.getCameraPosition())) {
            this.velocity.currentX = 0;
            this.velocity.currentY = 0;
            return;
        }
        this.velocity.currentX = 0;
        // followLeader takes its speed from pathSpeed, and the upward velocity stays 0 so the
        // chain alone moves the robot.
        if (this.owner.next != null) {
            this.velocity.currentY = 0;
            this.pathSpeed = this.climbSpeed;
            this.followLeader();
        } else {
            this.velocity.currentY = -this.climbSpeed;
        }
        // Counts only frames that reached movement, which is what lets the off-screen wait above
        // end once.
        this.stepCount++;
    }

    /**
     * Once the death animation has finished, leaves a copy of the level's bossUnit template (a
     * vehicle level's pickup) where the robot was and sets state 4 so Game removes the robot.
     */
    void updateDeath() {
        // Polled each frame in state 3. The template copy and state 4 happen only once the
        // animation has stopped playing.
        if (!this.deathAnim.playing) {
            if (this.game.bossUnit != null) {
                this.spawnFollower();
            }
            this.state = 4;
        }
    }

    /** A contact in Game's pair test (a ram) is passed on to the other actor, as Unit.onHit does. */
    public void onHit(Actor other) {
        other.takeHit(this);
    }

    /**
     * Called after a subclass has taken the damage off {@link #health}: at health 0 the robot
     * dies and whatever hit it stops tracking it.
     */
    public void takeHit(Actor other) {
        // !isDone() keeps a hit on an already dying robot from killing it again. Health below zero
        // is clamped to 0.
        if (this.health <= 0 && !this.isDone()) {
            this.health = 0;
            this.kill();
            other.target = null;
        }
    }
}
