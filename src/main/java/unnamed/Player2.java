/*
 * Runs a key-controlled vehicle each frame. update first advances the three BossAttack objects. It
 * then reads keys through handleInput unless paused, trades rage against dashing, advances the
 * animation and keeps a trail of markers while sequence 1 or 5 plays. Last it runs the idle state
 * 0 or the timed attack state 2. onCollide moves the vehicle against some enemy kinds and passes
 * hits to takeDamage, which takes health using the per-variant base value from playerAttributes
 * and sets game state 8 once health reaches zero. animation and frameSet are assigned in
 * setupView, not in the constructor.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Player2 extends Vehicle {
    /**
     * Countdown for state 2. setState(2) sets it to 1700 and update lowers it by frameTime,
     * stopping at zero.
     */
    private int stateTimer;
    /**
     * Row of LookupTables.jitterOffsets used by draw. update advances it in state 0.
     */
    private int jitterIndex;
    /**
     * Time, compared with update's now, after which jitterIndex moves to the next row.
     */
    private long nextJitterTime;
    /**
     * Set to 1000 after an enemy kind 20 or 34 hit and lowered by frameTime in update. Those kinds
     * only do damage while it is zero or below.
     */
    private int contactCooldown;

    public Player2(Game world) {
        this.type = 0;
        this.state = 0;
        this.game = world;
        // Starts at a quarter of the screen size. For example, a width of 240 gives 60.
        this.position = new MovingPoint(world.screenWidth >> 2, world.screenHeight >> 2);
        // Used in handleInput as the fixed part of the sideways speed limit.
        this.maxBack = Math.abs(GameConstants.fastestScrollSpeed);
        this.scroll = 0;
        this.velocity = new MovingPoint(0, toInt(GameConstants.startScrollSpeed));
        this.hitWidth = toFixed(28);
        this.hitHeight = toFixed(60);
        // Negative half sizes, so position is the centre of the hit box: left edge = position +
        // offsetX.
        this.offsetX = -(this.hitWidth >> 1);
        this.offsetY = -(this.hitHeight >> 1);
        this.width = this.hitWidth;
        this.height = this.hitHeight;
        this.facing = 192;
        this.dashing = false;
        // All three attacks share the same gun tier. In state 2, update starts index 1 every frame
        // and starts all of them while dashing.
        int gunTier = this.game.app.scores.pageSet.gunTiers();
        this.attacks = new Vector();
        this.attacks.addElement(new BossAttack(this.game, this, 0, gunTier));
        this.attacks.addElement(new BossAttack(this.game, this, 1, gunTier));
        this.attacks.addElement(new BossAttack(this.game, this, 2, gunTier));
        // Amount added to or taken from velocity on each frame a movement key is held.
        this.moveStep = 256;
        this.maxY = this.game.maxScrollY;
        this.moveDir = 0;
        this.stateTimer = 0;
        this.markers = new Vector();
    }

    public final void setupView() {
        // The variant chosen here is also the row that takeDamage reads from
        // game.playerAttributes.
        if (Vehicle.variantOf(this.game.levelIndex) == 0) {
            this.frameSet = new AnimationSet(83);
            FrameRange range = new FrameRange(84, 85);
            this.frameSet.put("OptimusTD", range);
            this.variant = 0;
        } else {
            this.frameSet = new AnimationSet(86);
            FrameRange range = new FrameRange(87, 88);
            this.frameSet.put("bumblebeeTD", range);
            this.variant = 1;
        }
        this.animation = new Animation();
        this.animation.setFrames(LookupTables.vehicleRanges, this.frameSet);
        this.animation.start(0, 1, 1);
    }

    // draws the attacks, the marker trail and the current frame
    public final void draw(Graphics g, MovingPoint focus) {
        // Converts the fixed-point world position into a position relative to focus.
        int screenX = toInt(this.position.currentX - focus.currentX);
        int screenY = toInt(this.position.currentY - focus.currentY);
        // The per-frame jitter from jitterOffsets applies only in sequences 0 and 6.
        if (this.animation.sequenceIndex == 0 || this.animation.sequenceIndex == 6) {
            screenX += LookupTables.jitterOffsets[this.jitterIndex][0];
            screenY += LookupTables.jitterOffsets[this.jitterIndex][1];
        }
        // Attacks are painted before the vehicle frame at the end, so the frame covers them.
        for (int i = 0; i < this.attacks.size(); i++) {
            ((BossAttack) this.attacks.elementAt(i)).draw(g, focus);
        }
        // draw the marker trail lines
        if (this.animation.sequenceIndex == 1 || this.animation.sequenceIndex == 5) {
            g.setColor(0x999999);
            for (int i = 0; i < this.markers.size(); i++) {
                MovingPoint marker = (MovingPoint) this.markers.elementAt(i);
                // Marker x is used without a camera shift, while y is shifted by the camera's y
                // position.
                int x1 = FixedMath.toInt(marker.currentX);

                int y1 = FixedMath.toInt(marker.currentY) - FixedMath.toInt(this.game.getCameraPosition().currentY);

                int x2 = FixedMath.toInt(marker.currentX);

                int y2 = FixedMath.toInt(marker.currentY)
                        - FixedMath.toInt(this.game.getCameraPosition().currentY)
                        + 30;
                g.drawLine(x1, y1, x2, y2);
            }
        }
        this.frameSet.draw(g, 0, this.animation.currentFrame(), screenX, screenY, 3, 0);
    }

    public final void update(long now) {
        // Attacks update even while paused, because the paused flag only skips handleInput.
        for (int i = 0; i < this.attacks.size(); i++) {
            ((BossAttack) this.attacks.elementAt(i)).update(now);
        }
        if (!this.paused) {
            this.handleInput();
        }
        if (this.game.gameState == 2) {
            // In game state 2, velocity.currentY is held no higher than slowestScrollSpeed.
            this.velocity.currentY = Math.min(this.velocity.currentY, GameConstants.slowestScrollSpeed);
        }
        if (this.dashing) {
            // A dash drains rage four times as fast as rest refills it. With a frameTime of 50, a
            // full 40000 lasts 200 frames of dashing and takes 800 frames to refill.
            this.rage = (int) Math.max(0L, this.rage - (this.game.app.frameTime << 2));
            if (this.rage == 0) {
                this.dashing = false;
                // The dash ends on the frame rage reaches zero, and sequence 8 starts once.
                this.animation.start(8, 1, -1);
            }
        } else {
            this.rage = (int) Math.min(40000L, this.rage + this.game.app.frameTime);
        }
        long dt = this.game.app.frameTime;
        this.animation.update(dt, 0);
        if (this.animation.sequenceIndex == 4) {
            // While sequence 4 plays, velocity moves one toFixed(1) step per frame toward
            // fastestScrollSpeed and is clamped there.
            this.velocity.currentY = Math.max(GameConstants.fastestScrollSpeed, this.velocity.currentY - this.toFixed(1));
        }
        // maintain the marker trail
        if (this.animation.sequenceIndex == 1 || this.animation.sequenceIndex == 5) {
            boolean addMarker = false;
            // An empty trail always gets a first pair of markers.
            if (this.markers.size() == 0) {
                addMarker = true;
            } else {
                MovingPoint last = (MovingPoint) this.markers
                        .elementAt(this.markers.size() - 1);
                int lastY = FixedMath.toInt(last.currentY);

                int curY = FixedMath.toInt(this.position.currentY);
                // A new pair is added once the newest marker lies more than 30 units below the
                // vehicle. For example, lastY 200 and curY 165 gives 200 > 195, so a pair is
                // added.
                if (lastY > curY + 30) {
                    addMarker = true;
                }
            }
            if (addMarker) {
                int baseX = this.toInt(this.position.currentX + this.offsetX);
                // Each step adds two markers at random x offsets across the hit box width, taken
                // modulo the width minus one.
                for (int i = 0; i < 2; i++) {
                    int spread = Math.abs(this.game.random.nextInt())
                            % (this.toInt(this.width) - 1);
                    MovingPoint dot = new MovingPoint(baseX + spread,
                            this.toInt(this.position.currentY + this.offsetY + this.height));
                    this.markers.addElement(dot);
                }
            }
            for (int i = 0; i < this.markers.size(); i++) {
                MovingPoint dot = (MovingPoint) this.markers.elementAt(i);
                int topY = FixedMath.toInt(dot.currentY);

                int threshold = FixedMath.toInt(this.game.getCameraPosition().currentY)
                        + this.game.screenHeight;
                // Markers below the camera's y position plus the screen height are dropped. The
                // i-- keeps the loop from skipping the element that moves into the removed slot.
                if (topY > threshold) {
                    this.markers.removeElementAt(i);
                    i--;
                }
            }
        }
        switch (this.state) {
            case 0:
                // Restarts the idle loop, sequence 6 if dashing or 0 if not, whenever the current
                // sequence has finished.
                if (!this.animation.playing) {
                    this.animation.start(this.dashing ? 6 : 0, 2, -1);
                }
                if (this.nextJitterTime < now) {
                    // Wraps so jitterIndex always stays a valid row of jitterOffsets, which render
                    // reads for the jitter offset.
                    this.jitterIndex = (this.jitterIndex + 1) % LookupTables.jitterOffsets.length;
                    // The frame delay shrinks as velocity.currentY moves away from slowestScrollSpeed,
                    // so the jitter cycles faster the further it has been pushed toward fastestScrollSpeed.
                    this.nextJitterTime = now + 300L - 200
                            * (this.velocity.currentY - GameConstants.slowestScrollSpeed)
                            / GameConstants.fastestScrollSpeed;
                }
                break;
            case 2:
                // This runs on every frame spent in state 2, not only when the state is entered.
                for (int i = 0; i < this.attacks.size(); i++) {
                    BossAttack attack = (BossAttack) this.attacks.elementAt(i);
                    if (this.dashing || i == 1) {
                        attack.startAttack();
                    }
                }
                if (!this.animation.playing) {
                    this.animation.start(this.dashing ? 7 : 2, 2, -1);
                }
                // For example, 1700 with a frameTime of 50 reaches zero after 34 frames.
                this.stateTimer = (int) Math.max(0L, this.stateTimer - this.game.app.frameTime);
                // While dashing, state 2 is kept even after the timer runs out.
                if (this.stateTimer == 0 && !this.dashing) {
                    this.setState(0);
                }
        }
        if (this.contactCooldown > 0) {
            // Counts down only while positive, so it can end slightly below zero. That still
            // counts as ready.
            this.contactCooldown = (int) ((long) this.contactCooldown - this.game.app.frameTime);
        }
    }

    public final void handleInput() {
        if (FixedMath.isKeyDown(1793)) {
            // Holding this key pushes velocity toward fastestScrollSpeed, which the clamp treats
            // as the lower bound. The other key pushes it up to slowestScrollSpeed.
            this.velocity.currentY -= this.moveStep;
            this.velocity.currentY = Math.max(GameConstants.fastestScrollSpeed,
                    this.velocity.currentY);
        } else if (FixedMath.isKeyDown(114690)) {
            this.velocity.currentY += this.moveStep;
            this.velocity.currentY = Math.min(GameConstants.slowestScrollSpeed,
                    this.velocity.currentY);
        }
        if (FixedMath.isKeyDown(18692)) {
            // If the previous moveDir is one of these values, including 8 from the opposite
            // branch, sideways speed is reset so the turn starts from zero.
            if (this.moveDir == 8 || this.moveDir == 8192
                    || this.moveDir == 1024 || this.moveDir == 65536) {
                this.velocity.currentX = 0;
            }
            this.facing = 128;
            this.velocity.currentX -= this.moveStep;
            // The leftward limit depends on velocity.currentY, so the allowed sideways speed
            // changes with the vertical speed.
            this.velocity.currentX = Math.max(this.velocity.currentY / 3
                    - this.maxBack / 4, this.velocity.currentX);
            this.moveDir = 4;
            // While sequence 3, the hit animation from takeDamage, is playing, it is not replaced
            // by a turning animation.
            if (this.animation.sequenceIndex != 3) {
                if (this.dashing) {
                    this.animation.start(11, 1, -1);
                } else {
                    this.animation.start(9, 1, -1);
                }
            }
        } else if (FixedMath.isKeyDown(74760)) {
            if (this.moveDir == 4 || this.moveDir == 2048
                    || this.moveDir == 256 || this.moveDir == 16384) {
                this.velocity.currentX = 0;
            }
            this.facing = 0;
            this.velocity.currentX += this.moveStep;
            // Mirror of the left limit: -velocity.currentY / 3 + maxBack / 4.
            this.velocity.currentX = Math.min(-this.velocity.currentY / 3
                    + this.maxBack / 4, this.velocity.currentX);
            this.moveDir = 8;
            if (this.animation.sequenceIndex != 3) {
                if (this.dashing) {
                    this.animation.start(12, 1, -1);
                } else {
                    this.animation.start(10, 1, -1);
                }
            }
        } else {
            // With no side key held, sideways motion stops at once rather than slowing down.
            this.velocity.currentX = 0;
        }
        // Holding either key calls setState(2) every frame, which resets stateTimer to 1700, so
        // the attack lasts as long as the key is held.
        if (FixedMath.isKeyDown(16) || FixedMath.isKeyDown(4096)) {
            this.setState(2);
        }
    }

    public final void setState(int newState) {
        switch (newState) {
            case 0:
                this.animation.start(this.dashing ? 6 : 0, 2, -1);
                break;
            case 2:
                this.stateTimer = 1700;
                if (this.dashing) {
                    // Skips the restart if the right sequence is already playing, so repeated
                    // calls do not reset it to its first frame.
                    if (this.animation.sequenceIndex != 7) {
                        this.animation.start(7, 2, -1);
                    }
                } else if (this.animation.sequenceIndex != 2) {
                    this.animation.start(2, 2, -1);
                }
        }
        // Other state values, such as 3 set after death, are stored without any animation change.
        this.state = newState;
    }

    public final void onCollide(Actor other) {
        // While isDone() is true, every contact is ignored.
        if (this.isDone()) {
            return;
        }
        // Contacts with other actor types are ignored.
        switch (other.type) {
            case 1:
                // Bullets whose own isDone() is true are skipped.
                if (other.isDone()) {
                    break;
                }
                Bullet bullet = (Bullet) other;
                // Only kind 4 bullets hurt the vehicle here, and each is removed after one hit.
                if (bullet.kind == 4) {
                    this.takeDamage(other);
                    bullet.remove();
                }
                break;
            case 4:
                Enemy enemy = (Enemy) other;
                switch (enemy.kind) {
                    case 20:
                        // Pushes the vehicle out to the right of the enemy when it is on the left
                        // half of the screen, and to the left when it is on the right half. At
                        // exactly the centre it is not moved.
                        if (FixedMath.toInt(this.position.currentX) < this.game.screenWidth >> 1) {
                            int hitEdge = enemy.position.currentX + enemy.offsetX + enemy.width;
                            // Puts the vehicle's left edge, position + offsetX, on the enemy's
                            // right edge.
                            this.position.currentX = hitEdge - this.offsetX;
                        } else if (FixedMath.toInt(this.position.currentX) > this.game.screenWidth >> 1) {
                            int hitEdge = enemy.position.currentX + enemy.offsetX;
                            this.position.currentX = hitEdge - this.width - this.offsetX;
                        }
                        this.velocity.currentX = 0;
                        this.takeDamage(other);
                        // These cases return before other.remove(), so the enemy stays in play; only
                        // kinds 39 and 40 are removed.
                        return;
                    case 31:
                    case 33:
                        // Moves velocity one unit toward fastestScrollSpeed with no clamp.
                        this.velocity.currentY -= this.toFixed(1);
                        this.takeDamage(other);
                        return;
                    case 32:
                        this.takeDamage(other);
                        return;
                    case 34:
                        // Compares the centres of the two hit boxes to decide which side the
                        // vehicle is pushed out to.
                        boolean playerOnLeft = this.position.currentX + this.offsetX + (this.width >> 1) < other.position.currentX + other.offsetX
                                + (other.width >> 1);
                        if (playerOnLeft) {
                            this.position.currentX = other.position.currentX + other.offsetX - this.offsetX
                                    - this.width;
                        } else {
                            this.position.currentX = other.position.currentX + other.offsetX + other.width
                                    - this.offsetX;
                        }
                        this.takeDamage(other);
                        return;
                    case 39:
                        // Kind 39 adds a Turret of the enemy's turretKind to the sprite list. The
                        // enemy is then removed below.
                        Turret turret = new Turret(this.game);
                        turret.type = enemy.turretKind;
                        this.game.sprites.addElement(turret);
                        break;
                    case 40:
                        // Removes every type 3 sprite whose attackType is 13. The i-- keeps the
                        // next sprite from being skipped.
                        for (int i = 0; i < this.game.sprites.size(); i++) {
                            Actor actor = (Actor) this.game.sprites.elementAt(i);
                            if (actor.type == 3 && ((BossAttack) actor).attackType == 13) {
                                this.game.sprites.removeElementAt(i);
                                i--;
                            }
                        }
                        break;
                    default:
                        // Other enemy kinds do nothing and stay in play.
                        return;
                }
                other.remove();
                break;
        }
    }

    public final void takeDamage(Actor other) {
        // No damage is taken while isDone() is true or during a dash.
        if (this.isDone() || this.dashing) {
            return;
        }
        // Base value for this variant that sets each hit's damage.
        int dmgBase = this.game.playerAttributes[this.variant][0];
        switch (other.type) {
            case 1:
                if (((Bullet) other).kind == 4) {
                    // Damage scales with the bullet's remaining health. For example, health 50 of
                    // 100 gives a ratio of 50, and a dmgBase of 200 gives 200 / 5 * 50 / 100 = 20.
                    // Dividing by 5 first drops any remainder.
                    int healthRatio = other.health * 100 / other.maxHealth;
                    int dmg = dmgBase / 5 * healthRatio / 100;
                    this.health = Math.max(0, this.health - dmg);
                    // A kind 4 hit pushes the view one scaled unit back toward slowestScrollSpeed.
                    this.velocity.currentY = Math.min(GameConstants.slowestScrollSpeed,
                            this.velocity.currentY + this.toFixed(1));
                } else {
                    // Other bullets take a twentieth of the bullet's own maxHealth.
                    this.health = Math.max(0, this.health - other.maxHealth / 20);
                }
                break;
            case 2:
                int damage = ((CreatureAi) other).damage;
                this.health = Math.max(0, this.health - damage);
                break;
            case 4:
                switch (((Enemy) other).kind) {
                    case 9:
                    case 10:
                        int healthRatio = other.health * 100 / other.maxHealth;
                        int dmg = dmgBase / 5 * healthRatio / 100;
                        this.health = Math.max(0, this.health - dmg);
                        this.velocity.currentY = Math.min(GameConstants.slowestScrollSpeed,
                                this.velocity.currentY + this.toFixed(1));
                        break;
                    case 20:
                    case 34:
                        // The cooldown allows at most one contact hit from these kinds every 1000
                        // frame-time units. The effect appears on the side of the vehicle that
                        // faces the other actor.
                        if (this.contactCooldown <= 0) {
                            this.health = Math.max(0, this.health - dmgBase / 20);
                            if (this.position.currentX > other.position.currentX) {
                                this.game.spawnEffect(this.position.currentX + this.offsetX, this.position.currentY + this.offsetY);
                            } else {
                                this.game.spawnEffect(this.position.currentX + this.offsetX + this.width, this.position.currentY + this.offsetY);
                            }
                            this.contactCooldown = 1000;
                        }
                        break;
                    case 31:
                    case 33:
                        this.health = Math.max(0, this.health - dmgBase / 20);
                        break;
                    case 32:
                        this.health = Math.max(0, this.health - dmgBase / 4);
                }
        }
        // Any call that gets past the first check ends here. A type with no matching case takes no
        // health but still plays the hit animation and vibrates.
        if (this.health <= 0) {
            this.game.setGameState(8);
            // update has no case for state 3, so neither the idle nor the attack behaviour runs
            // after death.
            this.state = 3;
        } else {
            this.animation.start(3, 1, 1);
            this.game.app.startVibration();
        }
    }

    /** Damage hook: takeDamage. */
    public final void takeHit(Actor other) {
        this.takeDamage(other);
    }

    public final void setPaused(boolean paused) {
        // Only handleInput is skipped while paused. Attacks, rage and animation still update.
        this.paused = paused;
    }

    /**
     * Sequences 1 and 5 are the ones for which update and draw keep and show the marker trail.
     */
    public final void beginAttack() {
        if (this.dashing) {
            this.animation.start(5, 1, -1);
        } else {
            this.animation.start(1, 1, -1);
        }
    }

    public final void placeAt(MovingPoint point, int hp, int rage) {
        // After the base placement, health is set to maxHealth whatever hp is passed, and any dash
        // is cancelled.
        super.placeAt(point, hp, rage);
        this.health = this.maxHealth;
        this.dashing = false;
        // Restarts the idle animation through setState. This uses animation, which this class
        // assigns in setupView.
        this.setState(0);
    }

}
