package unnamed;

/**
 * Enemy robot of the side-scrolling levels: walks up to its target (the hero) and
 * strikes it in melee.
 */
public class Drone extends Transformer {

    /**
     * A robot at pixel point (x, y) made from {@code enemy}; {@code statRow} is its row of
     * Game.enemyAttributes (column 0 health, 1 top speed, 2 acceleration, 7 attack interval in ms)
     * and its kind. The hit box is the placement's, kept where it was around the new position.
     */
    public Drone(Game game, Enemy enemy, int x, int y, int statRow) {
        super(game, enemy);
        // kind is the stat row, which is what frameRanges switches on.
        this.kind = statRow;
        this.position = new MovingPoint(x, y);
        this.velocity = new MovingPoint(0, 0);
        // Health and movement come from the stat table, not from the placement's own health.
        this.health = this.maxHealth = game.enemyAttributes[statRow][0];
        this.maxSpeed = game.enemyAttributes[statRow][1];
        this.accel = game.enemyAttributes[statRow][2];
        this.attackInterval = game.enemyAttributes[statRow][7];
        this.scoreValue = enemy.scoreValue;
        this.shape = enemy.shape;
        // Keeps the hit box at the same absolute place. A placement at 100 with offset 8 and a
        // robot at 120 gives offset -12.
        this.offsetX = enemy.position.currentX + enemy.offsetX - this.position.currentX;
        this.offsetY = enemy.position.currentY + enemy.offsetY - this.position.currentY;
        this.width = enemy.width;
        this.height = enemy.height;
        this.boxWidth = enemy.width;
        this.hitWidth = enemy.hitWidth;
        this.hitHeight = enemy.hitHeight;
        this.drawWidth = enemy.drawWidth;
        this.drawHeight = enemy.drawHeight;
    }

    /** Alive and idle, at rest, with its body animation over {@link #sprite} looping. */
    public void initState() {
        this.state = 0;
        this.speed = 0;
        this.velocity.currentX = 0;
        this.velocity.currentY = 0;
        this.bodyAnim.setFrames(this.frameRanges(), this.sprite);
        this.bodyAnim.start(0, 2, -1);
    }

    /**
     * Frame ranges of the body animation: 0 idle, 1 walk, 2 strike. The four drone rows 1, 2, 10
     * and 11 use LookupTables.rangesC, rangesD, rangesE and rangesF in that order (all share the
     * idle and walk ranges of the dreadbot sheet).
     */
    protected short[][] frameRanges() {
        switch (this.kind) {
            case 2:
                return LookupTables.rangesD;
            case 10:
                return LookupTables.rangesE;
            case 11:
                return LookupTables.rangesF;
            default:
                return LookupTables.rangesC;
        }
    }

    /**
     * State 0 closes in on the target (Bullet.steerAndAvoid) and, on contact once the attack
     * interval has passed, starts an attack (state 2): the strike lands when the one-shot body
     * animation ends, if the target is still touched. State 3 is the death. A frozen robot, or one
     * not yet active still well off the screen, neither moves nor animates (GameLevel may move it
     * itself); an active one (a boss in its fight) acts wherever it stands.
     */
    public void update(long now) {
        // A dying robot keeps moving and finishing its death even when frozen or off screen.
        if (this.state == 3) {
            this.updateMovement();
            this.updateDeath();
            return;
        }
        if (this.frozen || !this.active && !this.isNearScreen(this.game.cameraPosition)) {
            this.velocity.currentX = 0;
            this.velocity.currentY = 0;
            return;
        }
        // The animation advances only for a robot that passes the checks above.
        this.bodyAnim.update(this.game.app.frameTime, this.animSequence);
        switch (this.state) {
            case 2:
                this.velocity.currentX = 0;
                this.velocity.currentY = 0;
                // The strike is resolved only once, when the one-shot strike animation stops.
                if (!this.bodyAnim.playing) {
                    if (this.collidesWith(this.target)) {
                        this.target.takeHit(this);
                    }
                    this.setState(0);
                    // The next attack is timed from the end of the strike, not its start.
                    this.nextActionTime = now + this.attackInterval;
                }
                break;
            default:
                this.updateSpeed();
                // Passes the horizontal distance to the target. The result tells whether the two
                // touch.
                boolean touching = this.steerAndAvoid(Math.abs(this.target.position.currentX - this.position.currentX));
                // Strictly later, so an attack cannot start on the exact ms the interval ends.
                if (touching && now > this.nextActionTime) {
                    this.setState(2);
                    break;
                }
                int sequence = (this.velocity.currentX != 0 || this.velocity.currentY != 0) ? 1 : 0;
                // Restarting only on a change keeps the walk or idle loop from resetting every
                // frame.
                if (this.bodyAnim.sequenceIndex != sequence) {
                    this.bodyAnim.start(sequence, 2, -1);
                }
        }
    }

    /** 0 loops the idle sequence, 2 plays the strike sequence once. */
    public void setState(int newState) {
        switch (newState) {
            case 0:
                this.bodyAnim.start(0, 2, -1);
                break;
            case 2:
                this.bodyAnim.start(2, 1, -1);
                break;
        }
        this.state = newState;
    }

    /**
     * Projectiles (type 2) cost their damage, the player (type 0) a quarter of its maximum
     * health; Transformer.takeHit kills at zero health.
     */
    public void takeHit(Actor other) {
        // A finished robot takes no further damage and skips Transformer.takeHit.
        if (this.isDone()) {
            return;
        }
        switch (other.type) {
            case 0:
                // A player with maxHealth 100 costs 25 per hit. Health never drops below 0.
                this.health = Math.max(0, this.health - other.maxHealth / 4);
                break;
            case 2:
                this.health = Math.max(0, this.health - ((CreatureAi) other).damage);
                break;
        }
        // Called after health is lowered, so Transformer.takeHit sees the new value.
        super.takeHit(other);
    }
}
