package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A placed level object or marker (type 4), read from the level file. {@code kind} selects what it
 * does; Unit adds the interactive behaviour.
 */
public class Enemy extends Actor {

    /** What this placement is: hero start, robot spawn, wall, hazard, turret switch and so on. */
    public int kind;
    /** Secondary kind; 3 turns a pickup into a crate, 49 drops the object on reset. */
    public int subKind;
    /** A non-solid object cancels the move of an actor touching it. */
    public boolean solid;
    /** Parallax layer (0..2) of a static object, or -1 to use the main camera. */
    public int layer;
    /** Arena wave this robot spawn belongs to. */
    public int wave;
    /** The boss-fight trigger this placement belongs to. */
    public Enemy bossLink;
    /** Sprite set handed to the robot spawned from this placement. */
    public AnimationSet sprite;
    /** Still picture of a decor object. */
    public Image image;
    /** Attack kind of the turret a kind-39 switch creates. */
    public int turretKind;
    /** Next and previous placement of the chain this one belongs to. */
    public Enemy next;
    public Enemy prev;
    /** Kind this object turns into after it explodes, or -1 for none. */
    public int nextKind;
    /** Damage dealt on contact. */
    public int damage;
    /** Set once the object has been moved off its placed position. */
    public boolean moved;
    /** Lets the generator boss repeat its attack once. */
    public boolean megatronCanRetry;
    /** Parameter definitions of the level file and this object's parameter values. */
    public ParamDef[] paramDefs;
    public ParamValue[] params;

    public Enemy() {
        // Defaults: main camera layer, no next kind, no attached child, active.
        this.type = 4;
        this.layer = -1;
        this.nextKind = -1;
        this.childIndex = -1;
        this.active = true;
        this.position = new MovingPoint(0, 0);
        this.velocity = new MovingPoint(0, 0);
    }

    /**
     * Draws the object's picture, or else the first frame of its sprite set, with its top-left
     * corner at the position. A "left" flag mirrors it.
     */
    public void draw(Graphics g, MovingPoint view) {
        // Objects in state 4 are not drawn.
        if (this.state == 4) return;
        // Position and view are fixed point; the shift gives screen pixels.
        int x = toInt(this.position.currentX - view.currentX);
        int y = toInt(this.position.currentY - view.currentY);
        // Sprite transform 2 is a horizontal mirror.
        int transform = hasFlag("left") ? 2 : 0;
        if (this.image != null) {
            // Anchor 20 is TOP | LEFT. A picture is used in preference to the sprite set.
            g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), transform, x, y, 20);
        } else if (this.sprite != null) {
            // Sequence 0, frame 0.
            this.sprite.draw(g, 0, 0, x, y, 20, transform);
        }
    }

    /** A contact found by Game.resolveCollisions; Unit reacts to it in onHit. */
    public void onCollide(Actor other) {
        onHit(other);
    }

    /** Back to the placed state: still, unmoved, with no attached effect. */
    public void initState() {
        this.velocity = new MovingPoint(0, 0);
        this.childIndex = -1;
        this.barWidth = 0;
        // Only objects with health update their bar.
        if (this.maxHealth > 0) {
            updateBar();
        }
    }

    /** The object's still picture. */
    public Image getFrameImage() {
        return this.image;
    }

    /**
     * True when the object has a boolean parameter called {@code name} set to true, or an int
     * parameter of that name that is not 0.
     */
    public boolean hasFlag(String name) {
        // Either array missing means no flag.
        if (this.params == null || this.paramDefs == null) return false;
        for (int i = 0; i < this.params.length; i++) {
            ParamValue param = this.params[i];
            // paramIndex indexes the level file's shared definitions.
            ParamDef def = this.paramDefs[param.paramIndex];
            if (def.name.equals(name)) {
                // A matching name of another type does not end the search; a later parameter of
                // that name can still match.
                switch (def.type) {
                    case 1: return param.intValue != 0;
                    case 2: return param.boolValue;
                }
            }
        }
        return false;
    }

    /** Value of the int parameter called {@code name}, or 0 when the object has none. */
    public int getStat(String name) {
        if (this.params == null || this.paramDefs == null) return 0;
        for (int i = 0; i < this.params.length; i++) {
            ParamValue param = this.params[i];
            // The first parameter with that name wins, whatever its type.
            if (this.paramDefs[param.paramIndex].name.equals(name)) {
                return param.intValue;
            }
        }
        return 0;
    }

    /** Copies the placement data of {@code from}; the position is a new point. */
    public void copyFromEntity(Enemy from) {
        this.game = from.game;
        this.type = from.type;
        this.state = from.state;
        this.facing = from.facing;
        this.active = from.active;
        this.passThrough = from.passThrough;
        // Position and velocity are new points, so the copy moves independently. The sprite,
        // image, parameter arrays and links are shared with from.
        this.position = new MovingPoint(0, 0);
        this.position.assign(from.position);
        this.velocity = new MovingPoint(0, 0);
        this.velocity.assign(from.velocity);
        this.drawWidth = from.drawWidth;
        this.drawHeight = from.drawHeight;
        this.health = from.health;
        this.maxHealth = from.maxHealth;
        this.scoreValue = from.scoreValue;
        this.shape = from.shape;
        this.offsetX = from.offsetX;
        this.offsetY = from.offsetY;
        this.width = from.width;
        this.height = from.height;
        this.hitWidth = from.hitWidth;
        this.hitHeight = from.hitHeight;
        this.boxWidth = from.boxWidth;
        this.boxOffset = from.boxOffset;
        this.childIndex = from.childIndex;
        this.barWidth = from.barWidth;
        this.kind = from.kind;
        this.subKind = from.subKind;
        this.solid = from.solid;
        this.layer = from.layer;
        this.wave = from.wave;
        this.bossLink = from.bossLink;
        this.sprite = from.sprite;
        this.image = from.image;
        this.turretKind = from.turretKind;
        // The copy points into from's chain, but nothing in the chain points back to it.
        this.next = from.next;
        this.prev = from.prev;
        this.nextKind = from.nextKind;
        this.damage = from.damage;
        this.moved = from.moved;
        this.megatronCanRetry = from.megatronCanRetry;
        this.paramDefs = from.paramDefs;
        this.params = from.params;
    }

}
