package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy actor that can follow a chain of path enemies, steer toward its
 * {@code target} and draw its own health bar.
 *
 * While {@code leader} is set the actor heads for the leader's follower and,
 * on arrival, moves on along the chain ({@link #followLeader()}).
 * {@link #steerToward(int)} and {@link #steerAndAvoid(int)} move it relative
 * to its target instead.
 */
public class Bullet extends Actor {

    int kind;
    int spawnCount;
    long startTime;
    private int lastGap;  /* vertical gap to the target seen last time */
    int nearGap;  /* lower bound of the horizontal distance to the target */
    int farGap;  /* upper bound of the horizontal distance to the target */
    boolean mirrored;  /* sprite flip flag */
    int pathSpeed;  /* speed used when heading for the next path enemy */
    int animSequence;
    private boolean spawned;  /* copy of the template unit already spawned */
    Animation bodyAnim = new Animation();  /* body animation */
    Animation trailAnim = new Animation();  /* trail animation */
    Enemy leader;  /* path enemy currently followed */
    Enemy follower;  /* next path enemy to head for */
    Enemy owner;  /* placement this actor was made from */
    Enemy bossLink;  /* boss-fight trigger this actor fights for */
    AnimationSet sprite;  /* sprite set from the placement */
    AnimationSet altSprite;  /* alternative sprite set */
    boolean frozen;  /* held still, e.g. while a dialog runs */


    public Bullet() {}

    /**
     * Creates an actor of type 1 at the screen centre that follows the
     * chain of path enemies starting at {@code leader}.
     */
    public Bullet(Game game, Enemy leader) {
        this.type = 1;
        this.kind = 0;
        this.game = game;
        this.leader = leader;
        this.owner = leader;
        // Starts at the screen centre. For example, a 240x320 screen gives (120, 160).
        this.position = new MovingPoint(game.screenWidth >> 1, game.screenHeight >> 1);
        this.maxSpeed = game.enemyAttributes[0][1];
        this.shape = 0;
        // 0x05<<10 is 5120. height on the next line uses the same value.
        this.width = 0x05<<10;
        this.height = 0x05<<10;
        this.velocity = new MovingPoint(0, 0);
        this.accel = game.enemyAttributes[0][2];
        this.spawned = false;
        if(game.isBossLevel())
            this.trailAnim.setFrameSet(game.flashAnim.frameSet);
        // A negative index means no child animation is attached, so paint skips drawing one.
        this.childIndex = -1;
    }

    /** Adds {@link #accel} to {@link #speed} and clamps it to &plusmn;{@link #maxSpeed}. */
    final void updateSpeed() {
        this.speed += this.accel;
        // Clamps speed into [-maxSpeed, maxSpeed]. With maxSpeed 100, a speed of 130 becomes 100
        // and -130 becomes -100.
        this.speed = Math.max(-this.maxSpeed, Math.min(this.maxSpeed, this.speed));
    }

    /** Increases {@link #speed} by {@link LookupTables#speedGrowth} times itself. */
    final void accelerate() {
        // The increase is proportional to the current speed, so a speed of zero stays zero.
        this.speed += FixedMath.multiply(LookupTables.speedGrowth, this.speed);
    }


    /** Draws the body animation and, if set, the attached child animation. */
    @Override
    public void draw(Graphics g, MovingPoint viewPoint) {
        int x = toInt(this.position.currentX - viewPoint.currentX);
        int y = toInt(this.position.currentY - viewPoint.currentY);

        // Sprite transform depends on the facing and the mirrored flag
        int flip;
        // The mirrored flag swaps the mapping. Facing 0 gives transform 0 and any other facing
        // gives 2, and mirrored reverses both.
        if (this.mirrored) {
            flip = (this.facing == 0) ? 2 : 0;
        } else {
            flip = (this.facing == 0) ? 0 : 2;
        }

        this.bodyAnim.frameSet.draw(g, this.animSequence, this.bodyAnim.currentFrame(),
                x, y,
                3, flip);
        if(this.childIndex >= 0)
        {
            Animation hitAnim;
            hitAnim=this.game.hitAnims[this.childIndex];
            hitAnim.draw(g, toInt(hitAnim.position.currentX - viewPoint.currentX),
                                        toInt(hitAnim.position.currentY - viewPoint.currentY));
        }


    }

    /**
     * Draws the health bar. {@link #barWidth} lags behind
     * {@code healthBar.widths[0]*health/maxHealth}, shrinking by one
     * pixel per call so the player sees damage propagate.
     */
    final void drawIndicator(Graphics g, MovingPoint vp, int barY) {
        int x = toInt(this.position.currentX - vp.currentX);
        int y = barY;
        FrameRange bar = super.game.healthBar;
        int fullWidth = bar.widths[0];
        int barHeight = bar.heights[0];
        // Integer division truncates, and maxHealth must be non-zero. For example, width 40 with
        // 55 of 100 health gives 22.
        int fillWidth = fullWidth * this.health / this.maxHealth;
        // Any health above zero shows at least 2 pixels. For example, 40*2/100 = 0 becomes 2, and
        // the lag bar snaps to 2 as well.
        if (fillWidth == 0 && this.health > 0) {
            fillWidth = 2;
            this.barWidth = 2;
        }
        // The lag bar only shrinks here, by one pixel per call.
        if (this.barWidth > fillWidth) this.barWidth--;
        // At zero health the lag bar empties at once instead of shrinking.
        if (this.health == 0) this.barWidth = 0;
        // Layers are drawn in order: frame 0, frame 2 clipped to the lag width, frame 1 clipped to
        // the current width, then the clip is reset. This way the current fill covers the lag fill.
        bar.draw(g, x, y, 0);
        g.setClip(x - fullWidth / 2, y, this.barWidth, barHeight);
        bar.draw(g, x, y, 2);
        g.setClip(x - fullWidth / 2, y, fillWidth, barHeight);
        bar.draw(g, x, y, 1);
        g.setClip(0, 0, super.game.screenWidth, super.game.screenHeight);
    }

    @Override
    public void onCollide(Actor other) {
        // Done actors (state 3 or 4) ignore all further collisions.
        if (this.isDone()) return;

        if (other.type == 2 || other.type == 0) {
            super.game.onHit(this.position);
        }

        // This method does not reduce health itself. Clearing other.target stops the other actor
        // from tracking this one.
        if(this.health<=0)
        {
            this.kill();
            other.target=null;
        }

    }

    @Override
    public void kill() {
        super.game.playerStats.kills++;
        // Uses state 3 rather than the base state 4. isDone treats both as done.
        this.state = 3;
    }


    // -- State machines ---------------------------------------------------
    /**
     * Moves along the chain of path enemies: once the leader is below the
     * camera, heads for the leader's follower, and on arrival advances to
     * the next one in the chain.
     */
    final void followLeader()
    {
        //Chain follow logics
        if( this.leader!=null && !this.isDone())
        {
            // With no follower, it waits until the leader's y passes the camera's y. If the leader
            // has no follower, it retries on the next call.
            if(this.follower==null)
            {
                MovingPoint camera=super.game.getCameraPosition();
                if(this.leader.position.currentY>camera.currentY)
                {
                    this.follower= this.leader.next;
                    //Starts following next available
                    if(this.follower!=null)
                        this.position.setTargetWithSpeed(
                            toInt(this.follower.position.currentX),
                            toInt(this.follower.position.currentY),
                            this.pathSpeed);
                }
            }
            else
            {
                // When pos is no longer changing, the actor has reached its target. It then
                // advances one link and heads for the next follower.
                if(!this.position.changing)
                {
                    this.leader=this.follower;
                    // A null follower sends the next call back to the camera wait above.
                    this.follower=this.leader.next;
                    if(this.follower!=null)
                    this.position.setTargetWithSpeed(
                        toInt(this.follower.position.currentX),
                        toInt(this.follower.position.currentY),
                            this.pathSpeed);
                }
                // Steps on every call while following, including the arrival call.
                this.position.step();
            }
        }
    }

    /**
     * Once the trail animation has stopped, spawns a single copy of the
     * game's template unit at this actor's position and registers it with
     * the level's units, bullets and effects vectors.
     */
    final void spawnFollower() {
        // Runs only once per actor and only after the trail animation has stopped.
        if (this.trailAnim.playing || this.spawned) return;

        Unit unit = new Unit();
        // game.bossUnit must already be set, or there is nothing to copy.
        unit.copyFrom(super.game.bossUnit);
        // Places the unit half its radius to the left and centred on this actor's hit box
        // vertically.
        unit.position = new MovingPoint(FixedMath.toInt(this.position.currentX) - toInt(unit.width / 2), FixedMath.toInt(this.position.currentY) + toInt(this.offsetY) - (toInt(this.height) >> 1));
        // The same unit goes into all three vectors, so removing it needs all three.
        super.game.level.units.addElement(unit);
        super.game.level.allSprites.addElement(unit);
        super.game.level.enemies.addElement(unit);
        this.spawned = true;

    }
    /**
     * Keeps the horizontal distance {@code dx} to the target between
     * {@link #nearGap} and {@link #farGap}; inside that range lines up
     * vertically with the target. Returns true once lined up.
     */
    final boolean steerToward(int dx) {
        if (this.target != null) {
            int angle;
            int verticalGap;
            int direction;
            angle = Game.directionBetween(this.position, this.target.position);
            // Vertical gap between the two hit-box centres, where each centre is position + offsetY
            // + height/2.
            verticalGap = Math.abs((this.target.position.currentY + this.target.offsetY + (this.target.height >> 1)) - (this.position.currentY + this.offsetY + (this.height >> 1)));
            // +1 when the target's centre has the greater y. A tie gives -1.
            direction = (this.target.position.currentY + this.target.offsetY + (this.target.height >> 1)) - (this.position.currentY + this.offsetY + (this.height >> 1)) > 0 ? 1 : -1;
            this.velocity.currentY = multiply(this.speed, sin(angle));
            // dx minus both half radii is the edge-to-edge gap, compared in fixed point. Too close
            // moves away and too far moves closer.
            if (dx - ((this.width >> 1) + (this.target.width >> 1)) < toFixed(this.nearGap)) {
                this.velocity.currentX = -multiply(this.speed, cos(angle));
            } else if (dx - ((this.width >> 1) + (this.target.width >> 1)) > toFixed(this.farGap)) {
                this.velocity.currentX = multiply(this.speed, cos(angle));
            } else {
                this.velocity.currentX = 0;
                // Inside the band it moves vertically by at most the remaining gap, so it never
                // overshoots. For example, a gap of 3 with speed 10 moves 3.
                this.velocity.currentY = direction * Math.min(verticalGap, this.speed);
                // Counts as lined up within half its own hit height.
                if (verticalGap < (this.height >> 1)) {
                    this.velocity.currentY = 0;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closes in horizontally until within a sixteenth of the screen width,
     * then lines up vertically with the target; when the vertical gap stops
     * changing, steps sideways instead. Returns true on contact.
     */
    final boolean steerAndAvoid(int dx) {
        if (this.target != null)
        {
            int angle;
            int verticalGap;
            int direction;
            boolean facesTarget;
            facesTarget=true;
            angle = Game.directionBetween(this.position, this.target.position);
            verticalGap = Math.abs((this.target.position.currentY + this.target.offsetY + (this.target.height >> 1)) - (this.position.currentY + this.offsetY + (this.height >> 1)));
            direction = (this.target.position.currentY + this.target.offsetY + (this.target.height >> 1)) - (this.position.currentY + this.offsetY + (this.height >> 1)) > 0 ? 1 : -1;
            this.velocity.currentY = multiply(this.speed, sin(angle));
            int edgeGap = (dx-((this.width >> 1) + (this.target.width >> 1)));
            // A sixteenth of the screen width. For example, 240 gives a 15-pixel gap.
            if (edgeGap > toFixed(super.game.screenWidth >> 4)) {
                this.velocity.currentX = multiply(this.speed, cos(angle));
            }
            else{
                this.velocity.currentX = 0;
                this.velocity.currentY = 0;
                this.facing = this.position.currentX < this.target.position.currentX ? 0 : 128;
                // Velocity is zeroed first because collidesWith adds velocity, so this tests the
                // current positions.
                if(this.collidesWith(this.target)) return true;
                this.velocity.currentY = direction * Math.min(verticalGap,this.speed);
                // Vertical gap unchanged since last time: step sideways
                if(verticalGap==this.lastGap)
                {
                    facesTarget=false;
                    this.velocity.currentY = 0;
                    direction= this.position.currentX<this.target.position.currentX?-1:1;
                    this.velocity.currentX = direction*this.speed;
                    this.facing = this.position.currentX < this.target.position.currentX ? 128 : 0;
                }
                // Remembered for the next call. It starts at 0, so a first gap of exactly 0
                // already counts as unchanged.
                this.lastGap=verticalGap;
            }
            // Faces the target unless it is stepping sideways: 0 when the target has the greater
            // x, otherwise 128.
            if(facesTarget)
                this.facing = this.position.currentX < this.target.position.currentX ? 0 : 128;

        }
        return false;
    }

    /** Joins a boss fight at once: no longer held still and active. */
    public void activateBoss() {
        this.frozen = false;
        this.active = true;
    }

    public void reset() {}

    @Override
    protected final int toInt(int x) {
        return FixedMath.toInt(x);
    }

    @Override
    protected final int toFixed(int x) {
        return FixedMath.toFixed(x);
    }

    @Override
    protected final int multiply(int x, int y) {
        return FixedMath.multiply(x, y);
    }

    @Override
    protected final int sin(int x) {
        return FixedMath.sin(x);
    }

    @Override
    protected final int cos(int x) {
        return FixedMath.cos(x);
    }
}
