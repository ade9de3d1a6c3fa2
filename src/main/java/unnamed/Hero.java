package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player of the side-scrolling levels (GameLevel): Optimus or Bumblebee in robot form.
 */
public class Hero extends Vehicle {

    /** Sprite set of the character (createSprite(28) Optimus, createSprite(49) Bumblebee). */
    public AnimationSet sprite;
    public AnimationSet altSprite;
    /** Sequence of {@link #sprite} the animation plays from. */
    public int animSequence;
    /** Current action: 0 free, 2 attacking, 5 defeated (GameLevel then leaves the camera alone). */
    public int action;
    /** Set once the hero has come to rest on the level's end point; GameLevel then takes input away. */
    public boolean landed;

    public Hero(Game game, int character) {
        this.game = game;
        this.type = 0;
        this.variant = character;
        this.position = new MovingPoint(0, 0);
        this.velocity = new MovingPoint(0, 0);
        this.shape = 0;
        this.facing = 0;
        // Horizontal step per update; vertical walking uses half of it.
        this.moveStep = toFixed(3);
    }

    /**
     * Full health (Game.getMaxHealth, which reads this hero as the player), no rage, idle, and
     * a hit box of the sprite's frame size centred on the position.
     */
    public void initState() {
        this.maxHealth = this.game.getMaxHealth();
        this.health = this.maxHealth;
        this.rage = 0;
        this.state = 0;
        this.action = 0;
        this.landed = false;
        this.paused = false;
        this.animSequence = 0;
        this.drawWidth = toFixed(this.sprite.width);
        this.drawHeight = toFixed(this.sprite.height);
        this.hitWidth = this.drawWidth;
        this.hitHeight = this.drawHeight;
        this.width = this.hitWidth;
        this.height = this.hitHeight;
        // The attack box reaches half a body width in front of the hero.
        this.boxWidth = this.drawWidth + (this.drawWidth >> 1);
        // Negative half-size offsets centre the hit box on the position.
        this.offsetX = -(this.width >> 1);
        this.offsetY = -(this.height >> 1);
        this.setupView();
    }

    /** Frame ranges of the character (LookupTables.rangesA Optimus, rangesB Bumblebee); idle loop. */
    public void setupView() {
        this.frameSet = this.sprite;
        this.animation = new Animation();
        this.animation.setFrames(this.variant == 0 ? LookupTables.rangesA : LookupTables.rangesB, this.frameSet);
        this.animation.start(0, 2, -1);
    }

    /** Back at a checkpoint (Game.reset): a defeated hero is free to act again. */
    public void placeAt(MovingPoint point, int hp, int rage) {
        super.placeAt(point, hp, rage);
        this.action = 0;
        this.landed = false;
        this.paused = false;
        // Restarts the idle loop, since a defeat may have left another sequence playing.
        this.animation.start(0, 2, -1);
    }

    /** Takes input away (velocity stops) or gives it back. */
    public void setInputEnabled(boolean enabled) {
        // A paused hero skips handleInput in update, so it stays still until enabled again.
        this.paused = !enabled;
        if (!enabled) {
            this.velocity.currentX = 0;
            this.velocity.currentY = 0;
        }
    }

    /**
     * GameLevel's camera script calls this on each phase change (on only while the camera eases
     * back to the hero). The hero's input is not tied to it: setInputEnabled switches it around the
     * dialogues and boss fights, so the hero still walks once the camera has settled.
     */
    public void setEnabled(boolean enabled) {
    }

    public void update(long now) {
        // State 3 is set only on defeat; a defeated hero neither strikes nor reads input.
        if (this.state == 3) {
            return;
        }
        // The strike lands only after the attack sequence has finished playing, then the hero
        // returns to idle.
        if (this.action == 2 && !this.animation.playing) {
            this.strike();
            this.action = 0;
            this.animation.start(0, 2, -1);
        }
        // While attacking (action 2) input is ignored, so the hero cannot walk or attack again
        // mid-swing.
        if (!this.paused && this.action == 0) {
            this.handleInput();
        }
    }

    /** Walks with the direction keys (sequence 1 while walking, 0 when still); fire attacks. */
    public void handleInput() {
        int vx = 0;
        int vy = 0;
        if (FixedMath.isKeyDown(18692)) {
            vx = -this.moveStep;
            // Any facing other than 0 draws mirrored.
            this.facing = 128;
        } else if (FixedMath.isKeyDown(74760)) {
            vx = this.moveStep;
            this.facing = 0;
        }
        if (FixedMath.isKeyDown(1793)) {
            vy = -(this.moveStep >> 1);
        } else if (FixedMath.isKeyDown(114690)) {
            vy = this.moveStep >> 1;
        }
        boolean walking = vx != 0 || vy != 0;
        // The sequence is restarted only when the hero starts or stops walking, so a held key does
        // not restart it every update.
        boolean wasWalking = this.velocity.currentX != 0 || this.velocity.currentY != 0;
        this.velocity.currentX = vx;
        this.velocity.currentY = vy;
        if (walking != wasWalking) {
            this.animation.start(walking ? 1 : 0, 2, -1);
        }
        // Either key attacks; beginAttack zeroes the velocity just set above.
        if (FixedMath.isKeyDown(16) || FixedMath.isKeyDown(4096)) {
            this.beginAttack();
        }
    }

    /** Stops and plays the attack sequence once; when it ends, update lands the strike. */
    public void beginAttack() {
        this.velocity.currentX = 0;
        this.velocity.currentY = 0;
        this.action = 2;
        this.animation.start(2, 1, -1);
    }

    /**
     * The attack lands on every live robot (type 1) and every level object with health left (a
     * crate, a hazard, the generator) the attack box touches.
     */
    private void strike() {
        // Only type 1 sprites are struck, and only while they are not done.
        for (int i = 0; i < this.game.sprites.size(); i++) {
            Actor actor = (Actor) this.game.sprites.elementAt(i);
            if (actor.type == 1 && !actor.isDone() && this.collidesWith(actor)) {
                actor.takeHit(this);
            }
        }
        for (int i = 0; i < this.game.level.units.size(); i++) {
            Actor unit = (Actor) this.game.level.units.elementAt(i);
            // Objects already at zero health are skipped, so a broken crate is not hit again.
            if (unit.health > 0 && !unit.isDone() && this.collidesWith(unit)) {
                unit.takeHit(this);
            }
        }
    }

    /**
     * A robot's strike (type 1) costs its placement's damage, a projectile (type 2) or a level
     * object (type 4, e.g. the generator's strike) its damage; at zero health the hero is
     * defeated and the level lost.
     */
    public void takeHit(Actor source) {
        // Hits on a defeated hero are ignored, so setGameState(8) is called only once.
        if (this.state == 3 || this.action == 5) {
            return;
        }
        switch (source.type) {
            case 1:
                // Health is clamped at 0, so large damage never makes it negative.
                this.health = Math.max(0, this.health - ((Bullet) source).owner.damage);
                break;
            case 2:
                this.health = Math.max(0, this.health - ((CreatureAi) source).damage);
                break;
            case 4:
                this.health = Math.max(0, this.health - ((Enemy) source).damage);
                break;
        }
        if (this.health <= 0) {
            this.action = 5;
            this.state = 3;
            this.velocity.currentX = 0;
            this.velocity.currentY = 0;
            this.game.setGameState(8);
        }
    }

    public void draw(Graphics g, MovingPoint view) {
        int x = toInt(this.position.currentX - view.currentX);
        int y = toInt(this.position.currentY - view.currentY);
        // Only facing 0 passes transform 0; any other facing passes 2.
        this.animation.frameSet.draw(g, this.animSequence, this.animation.currentFrame(), x, y, 3, this.facing == 0 ? 0 : 2);
    }
}
