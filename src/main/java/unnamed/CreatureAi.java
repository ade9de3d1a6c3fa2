/*
 * Runs one boss-attack body from spawn to removal: the constructor sizes its hit box from aiType
 * and the owner, update advances it each frame by state, onCollide damages what it touches and
 * picks whether it stops, holds or passes through, and draw renders it by state and aiType. The
 * owner is reached through source, and the attack's damage is copied at creation. update and
 * onCollide move state among 0, 1, 3 and 4, and draw renders nothing in state 4. Type-6 hit sparks
 * live in effects, and off boss levels hitTargets keeps any actor from being damaged twice by the
 * same body.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A projectile or attack body spawned by a boss attack. aiType picks its hit box, movement and
 * drawing; state 0 is in flight, 1 is holding on a hit, 3 plays an end effect, and 4 is done.
 */
final class CreatureAi extends Actor implements GameConstants {
    /**
     * Takes the owner's type, or 1 for type 10; onCollide lets type-13 bullets through when it is
     * 5, and only variant 0 stops on enemy kinds 9, 10 and 31.
     */
    byte variant;
    /**
     * Fixed-point x where the trail of types 5 and 6 starts; drawTrail draws the head image there,
     * and this class never assigns it.
     */
    int baseX;
    /**
     * Time summed from frameTime during the type-5 hold; reset on the first hit and each time it
     * passes 200.
     */
    private int animTimer;
    /**
     * Counts the 200-tick steps of the type-5 hold; passing 2 ends the actor, and draw shows frame
     * hitCount - 1 of the counter digits.
     */
    private int hitCount;
    /**
     * +1 or -1 from the sign of velocity.targetX, refreshed only inside drawTrail, so it is 0
     * until the first trail is drawn; sparks and the hold counter use it as a sideways offset.
     */
    private int direction;
    /**
     * Holds the flash animation for type 7 and the explosion for types 2 and 10; state 3 plays it
     * before the actor ends.
     */
    private Animation effect;
    int lane;
    /** Random heading jitter of a type-2 missile, set by BossAttack. */
    int angle;
    BossAttack source;
    /**
     * Spark animations from type-6 hits, updated and pruned in state 0 and drawn beside the beam.
     */
    private Vector effects;
    /**
     * Actors already damaged off boss levels, compared with equals.
     */
    private Vector hitTargets;
    public byte aiType;
    int damage;
    /**
     * 1 keeps the constructor's box size; at 0, update resizes the box to the velocity each frame.
     * Only type 7 sets it.
     */
    private int boxLocked;

    CreatureAi(final Game game, final BossAttack attack, final byte aiType) {
        super();

        this.effect = new Animation();
        this.type = 2;
        super.game = game;
        this.source = attack;
        this.aiType = aiType;
        // Copied once, so a later change to the attack's damage does not reach a body already
        // spawned.
        this.damage = this.source.damage;
        this.boxLocked = 0;

        if (attack.owner != null) {
            // variant takes the owning unit's type; onCollide checks it to skip some bullets and
            // to decide when to stop on enemies.
            this.variant = (byte) this.source.owner.type;
        }

        this.effects = new Vector();
        this.hitTargets = new Vector();

        // Offsets place the box relative to position; cases 5, 6, 8 and the non-boss default read
        // source.owner, so they need an owner.
        switch (aiType) {
            case 5: {
                // Half the bar image per axis, then moved down by half the owner's drawHeight plus
                // its offsetY and half its height; for a 40 x 12 image the box is 20 x 6.
                this.width = toFixed(game.barImage.getWidth() >> 1);
                this.height = toFixed(game.barImage.getHeight() >> 1);
                this.offsetX = -this.width >> 2;
                this.offsetY = -this.height >> 2;
                this.offsetY += (this.source.owner.drawHeight >> 1) + this.source.owner.offsetY + (this.source.owner.height >> 1);

                break;
            }
            case 6: {
                // offsetX of minus the full width puts the box wholly to the left of position, and
                // its height is three quarters of the image.
                this.width = toFixed(game.mineImage.getWidth());
                this.height = toFixed(3 * game.mineImage.getHeight() >> 2);
                this.offsetX = -this.width;
                this.offsetY = -this.height >> 1;
                this.offsetY += (this.source.owner.drawHeight >> 1) + this.source.owner.offsetY + (this.source.owner.height >> 1);

                break;
            }
            case 7: {
                this.effect.copyFrom(super.game.flashAnim);
                // Locked at 22 x 22 centred on position, so update never stretches it.
                this.boxLocked = 1;
                this.offsetX = -(toFixed(22) >> 1);
                this.offsetY = -(toFixed(22) >> 1);
                this.height = toFixed(22);
                this.width = toFixed(22);

                break;
            }
            case 8: {
                final int ownerHeight = this.source.owner.height;
                // A 10-wide box centred on x that spans the owner's full height from the owner's
                // top offset.
                this.offsetX = -toFixed(10) >> 1;
                this.offsetY = this.source.owner.offsetY;
                this.width = toFixed(10);
                this.height = ownerHeight;

                break;
            }
            case 9: {
                // Width and height come from the bar image swapped, giving an upright box.
                this.width = toFixed(game.barImage.getHeight() >> 1);
                this.height = toFixed(game.barImage.getWidth() >> 1);
                this.offsetX = -this.width >> 2;
                this.offsetY = -this.height >> 2;

                break;
            }
            case 10: {
                this.offsetX = attack.offsetX;
                this.offsetY = attack.offsetY;
                this.width = attack.width;
                this.height = attack.height;
                this.animTimer = 0;
                // Sets variant to 1 whatever the owner's kind, so the variant 0 enemy rule in
                // onCollide does not apply to this type.
                this.variant = 1;

                this.effect.copyFrom(super.game.explosionAnim);

                break;
            }
            default: {
                // On boss levels a fixed 4 x 8 box centred on position, also used as draw size.
                if (game.isBossLevel()) {
                    this.width = this.drawWidth = toFixed(4);
                    this.height = this.drawHeight = toFixed(8);
                    this.offsetX = -toFixed(2);
                    this.offsetY = -toFixed(4);
                } else {
                    // The minus and plus half-height terms nearly cancel, so the box top ends near
                    // the owner's offsetY plus half its drawHeight, 8 wide and as tall as the
                    // owner.
                    this.offsetX = -toFixed(4);
                    this.offsetY = -this.source.owner.height >> 1;
                    this.width = toFixed(8);
                    this.height = this.source.owner.height;
                    this.offsetY += (this.source.owner.drawHeight >> 1) + this.source.owner.offsetY + (this.source.owner.height >> 1);
                }

                if (aiType == 2) {
                    this.effect.copyFrom(super.game.explosionAnim);
                }

                break;
            }
        }

        this.hitCount = 0;
        this.setState((byte) 0);
    }
    
    /**
     * Only targets 1 and 3 get extra work; any other value is stored as given.
     */
    private void setState(final byte state) {
        switch (state) {
            case 1: {
                // Entering state 1 through setState goes straight to state 4. onCollide sets state
                // 1 directly, so the hold used by type 5 still happens.
                this.setState((byte) 4);

                break;
            }
            case 3: {
                switch (this.aiType) {
                    // Off boss levels a type-2 body stops and restarts the explosion; on boss
                    // levels it only restarts effect and keeps its velocity.
                    case 2: {
                        if (!super.game.isBossLevel()) {
                            this.effect.copyFrom(super.game.explosionAnim);
                            this.effect.start(5, 1, -1);
                            super.velocity.currentX = (super.velocity.currentY = 0);
                            super.state = state;

                            return;
                        }

                        this.effect.start(4, 1, -1);
                        super.state = state;

                        return;
                    }
                    case 11: {
                        // Type 11 stops in place and plays its own effect from the start.
                        super.velocity.currentX = (super.velocity.currentY = 0);
                        this.effect.start(7, 1, -1);
                        super.state = state;

                        return;
                    }
                    default: {
                        // The nested call sets 4, but the next line writes 3 back, so these types
                        // go through update's state 3 branch, which ends them once effect is not
                        // playing.
                        this.setState((byte) 4);
                        super.state = state;

                        return;
                    }
                }
            }
        }

        super.state = state;
    }

    /**
     * Each state's branch runs once per call; state 4 has no branch, so nothing happens there.
     */
    public final void update(final long time) {
        switch (super.state) {
            case 0: {
                // i-- after a removal revisits the index the next spark shifted into, so none is
                // skipped.
                for (int i = 0; i < this.effects.size(); ++i) {
                    final Animation animation = (Animation) this.effects.elementAt(i);
                    final long frameTime = super.game.app.frameTime;
                    animation.update(frameTime, 0);
                    if (!animation.playing) {
                        this.effects.removeElementAt(i--);
                    }
                }

                // Ends the body once its fixed-point position leaves the camera rectangle, except
                // a type-6 beam with sparks still playing, which stops instead so they can finish.
                if (super.position.currentX < super.game.getCameraPosition().currentX || super.position.currentX > super.game.getCameraPosition().currentX + toFixed(super.game.screenWidth) || super.position.currentY < super.game.getCameraPosition().currentY || super.position.currentY > super.game.getCameraPosition().currentY + toFixed(super.game.screenHeight)) {
                    if (this.aiType == 6 && this.effects.size() != 0) {
                        super.velocity.currentX = (super.velocity.currentY = 0);
                    } else {
                        this.setState((byte) 4);
                    }
                }

                // Facing is 0 when moving right and 128 otherwise, including when standing still.
                super.facing = ((super.velocity.currentX > 0) ? 0 : 128);
                // The box is resized along the faster axis to one frame's travel: velocity (-600,
                // 100) sets width to 600. Type 9 instead raises its top and grows its height by
                // |vy| every frame, so its box keeps lengthening. Equal speeds change nothing.
                if (this.boxLocked == 0 && this.aiType != 8 && this.aiType != 10) {
                    if (Math.abs(super.velocity.currentX) < Math.abs(super.velocity.currentY)) {
                        if (this.aiType == 9) {
                            super.offsetY -= Math.abs(super.velocity.currentY);
                            super.height += Math.abs(super.velocity.currentY);
                        } else {
                            super.height = Math.abs(super.velocity.currentY);
                        }
                    } else if (Math.abs(super.velocity.currentY) < Math.abs(super.velocity.currentX)) {
                        super.width = Math.abs(super.velocity.currentX);
                    }
                }

                if (this.aiType == 7) {
                    this.effect.update(super.game.app.frameTime, 0);
                    break;
                }

                // Type 8 ends when its source or owner is gone, else it sits beside the owner.
                if (this.aiType == 8) {
                    if (this.source == null || this.source.owner == null) {
                        super.state = 4;
                        break;
                    }

                    final CombatUnit combatUnit = (CombatUnit)this.source.owner;
                    // Left of the owner's position it goes 5 pixels outside the box's left edge;
                    // otherwise 5 pixels outside its right edge, at the owner's y.
                    if (super.position.currentX < combatUnit.position.currentX) {
                        super.position = new MovingPoint(this.toInt(combatUnit.position.currentX) + this.toInt(combatUnit.offsetX) - 5, this.toInt(combatUnit.position.currentY));
                    } else {
                        super.position = new MovingPoint(this.toInt(combatUnit.position.currentX) + this.toInt(combatUnit.offsetX) + this.toInt(combatUnit.width) + 5, this.toInt(combatUnit.position.currentY));
                    }

                    // Ends once the owner's body animation reaches frame 34.
                    if (combatUnit.bodyAnim.currentFrame() >= 34) {
                        super.state = 4;
                        break;
                    }

                    break;
                } else {
                    // Starts effect on a frame when it is not playing; once it reports playing,
                    // the body moves to state 3 to play it out.
                    if (this.aiType == 10) {
                        if (this.effect.playing) {
                            this.setState((byte) 3);
                            break;
                        }

                        this.effect.start(5, 1, -1);
                        break;
                    } else {
                        if (this.aiType == 6) {
                            // A beam lasts only while the actor that fired it is still in
                            // play.
                            if (this.source.owner.isDone()) {
                                this.setState((byte) 4);
                                return;
                            }
                            break;
                        }

                        break;
                    }
                }
            } case 1: {
                switch (this.aiType) {
                    case 5: {
                        // Hold of type 5: e.g. three passes of 200 raise hitCount to 3, which ends
                        // it.
                        this.animTimer = (int)(this.animTimer + super.game.app.frameTime);

                        if (this.animTimer > 200) {
                            ++this.hitCount;
                            if (this.hitCount > 2) {
                                this.setState((byte) 4);
                            }
                            this.animTimer = 0;

                            break;
                        }

                        break;
                    }
                    case 6: {
                        // Advances the Game's sparkAnim itself, not a copy, and ends when it stops
                        // playing.
                        super.game.sparkAnim.update(super.game.app.frameTime, 0);
                        if (!super.game.sparkAnim.playing) {
                            this.setState((byte) 4);
                        }

                        break;
                    }
                }

                break;
            }
            case 3: {
                // Plays effect to its end, then finishes.
                this.effect.update(super.game.app.frameTime, 0);
                if (!this.effect.playing) {
                    this.setState((byte) 4);
                }

                break;
            }
        }
    }
    
    /**
     * Each skip below returns before any damage is dealt.
     */
    public final void onCollide(final Actor actor) {
        // The cast relies on type 1 actors being Bullet.
        if (this.variant == 5 && actor.type == 1 && ((Bullet)actor).kind == 13) {
            return;
        }

        // Off boss levels type 2 ignores actors already in state 3, and a body holding in state 1
        // ignores everything.
        if (!super.game.isBossLevel() && this.aiType == 2 && actor.state == 3) {
            return;
        }

        if (!super.game.isBossLevel() && super.state == 1) {
            return;
        }

        // Boss levels apply damage on every contact; elsewhere each actor is hit once per body.
        if (super.game.isBossLevel()) {
            actor.takeHit(this);
        } else {
            for (int i = 0; i < this.hitTargets.size(); ++i) {
                if (actor.equals(this.hitTargets.elementAt(i))) {
                    return;
                }
            }

            actor.takeHit(this);
            this.hitTargets.addElement(actor);
        }

        switch (this.aiType) {
            case 5: {
                // First hit of type 5 freezes it and starts the hold; state is assigned directly,
                // not through setState.
                if (super.state == 1) {
                    break;
                }

                this.animTimer = 0;
                super.state = 1;
                super.velocity.currentX = (super.velocity.currentY = 0);

                break;
            }

            case 6: {
                // A type-6 beam keeps going and leaves a spark at the hit position in whole units.
                final Animation animation = new Animation();
                animation.copyFrom(super.game.sparkAnim);
                animation.position = new MovingPoint(FixedMath.toInt(super.position.currentX), FixedMath.toInt(super.position.currentY));
                animation.start(0, 1, 1);
                this.effects.addElement(animation);

                break;
            }
            default: {
                if (!super.game.isBossLevel() && this.aiType != 2) {
                    // The effect spawns one frame's travel plus one box width ahead in the
                    // direction of motion, and its returned index is stored on the struck actor.
                    final int dir = (super.velocity.currentX > 0) ? 1 : -1;
                    actor.childIndex = super.game.spawnEffect(super.position.currentX + super.velocity.currentX + dir * this.width, super.position.currentY);
                }

                // Enemies stop the body only for variant 0 and kinds 9, 10 or 31; other enemies
                // let it pass. Any non-enemy actor stops it.
                if (actor.type == 4) {
                    final Enemy enemy = (Enemy)actor;
                    if (this.variant == 0 && (enemy.kind == 9 || enemy.kind == 10 || enemy.kind == 31)) {
                        this.setState((byte) 3);
                    }

                    break;
                }

                this.setState((byte) 3);
                break;
            }
        }
    }

    /**
     * Screen position is world position minus view; states and types without a case draw nothing.
     */
    public final void draw(final Graphics graphics, final MovingPoint view) {
        switch (super.state) {
            case 0: {
                switch (this.aiType) {
                    case 0: {
                        if (super.game.isBossLevel()) {
                            // Anchor 3 is HCENTER | VCENTER, so the image is centred on position.
                            graphics.drawImage(super.game.powerupImage, this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY), 3);
                            break;
                        }

                        // Transform 5 is Sprite.TRANS_ROT90, turning the image a quarter turn off
                        // boss levels.
                        graphics.drawRegion(super.game.powerupImage, 0, 0, super.game.powerupImage.getWidth(), super.game.powerupImage.getHeight(), 5, this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY), 3);
                        break;
                    } case 1: {
                        if (super.game.isBossLevel()) {
                            graphics.drawImage(super.game.blastImage, this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY), 3);
                            break;
                        }

                        graphics.drawRegion(super.game.blastImage, 0, 0, super.game.blastImage.getWidth(), super.game.blastImage.getHeight(), 5, this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY), 3);
                        break;
                    } case 5: {
                        this.drawTrail(graphics, super.game.barImage, super.game.dotImage, view);
                        break;
                    } case 6: {
                        this.drawTrail(graphics, super.game.mineImage, super.game.rocketImage, view);

                        for (int i = 0; i < this.effects.size(); ++i) {
                            final Animation animation = (Animation) this.effects.elementAt(i);
                            final int effectX = FixedMath.toInt(animation.position.currentX - view.currentX);
                            final int effectY = FixedMath.toInt(animation.position.currentY - view.currentY);

                            // Each spark sits half a rocket image width along direction and 15
                            // pixels above its stored point.
                            animation.draw(graphics, effectX + (super.game.rocketImage.getWidth() >> 1) * this.direction, effectY - 15);
                        }

                        break;
                    } case 7: {
                        // Frame of the flash drawn 11 pixels higher with anchor 17, TOP | HCENTER.
                        this.effect.frameSet.draw(graphics, 0, this.effect.currentFrame(), this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY) - 11, 17, 0);
                        break;
                    } case 12: {
                        if (super.game.isBossLevel()) {
                            graphics.drawImage(super.game.turretImage, this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY), 3);

                            break;
                        }

                        graphics.drawRegion(super.game.turretImage, 0, 0, super.game.turretImage.getWidth(), super.game.turretImage.getHeight(), 5, this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY), 3);
                        break;
                    } case 9: {
                        final Image link = super.game.dotImage;

                        final int xPos = FixedMath.toInt(this.position.currentX);
                        final int chainTop = FixedMath.toInt(this.source.owner.position.currentY) + 54;
                        // Links run down from 54 below the owner, every half link width; e.g.
                        // chain top 154, body y 194 and an 8-wide link give 10 links, and a body
                        // above the top draws none.
                        final int linkCount = (FixedMath.toInt(this.position.currentY) - chainTop) / (link.getWidth() >> 1);

                        for (int k = 0; k < linkCount; ++k) {
                            // Rotated by TRANS_ROT90, so each link's width lies vertically and
                            // neighbours overlap by half.
                            graphics.drawRegion(link, 0, 0, link.getWidth(), link.getHeight(), 5, xPos - FixedMath.toInt(view.currentX), chainTop - FixedMath.toInt(view.currentY) + (link.getWidth() >> 1) * k, 17);
                        }

                        break;
                    } case 11: {
                        this.effect.draw(graphics, this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY));
                        break;
                    } case 2: {
                        if (super.game.isBossLevel()) {
                            graphics.drawImage(super.game.hitImage, this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY), 3);

                            break;
                        }

                        // TRANS_ROT90 when moving right, TRANS_ROT270 otherwise, so the image
                        // points along travel.
                        final int transform = (super.velocity.currentX > 0) ? 5 : 6;
                        graphics.drawRegion(super.game.hitImage, 0, 0, super.game.hitImage.getWidth(), super.game.hitImage.getHeight(), transform, this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY), 3);

                        break;
                    }
                }

                break;
            } case 3: {
                switch (this.aiType) {
                    case 10: {
                        // The end effect is drawn in state 3 only for types 10, 11 and 2.
                        this.effect.frameSet.draw(graphics, 0, this.effect.currentFrame(), this.toInt(super.position.currentX - view.currentX), this.toInt(super.position.currentY - view.currentY), 3, 0);
                        break;
                    } case 11: {
                        this.effect.draw(graphics, FixedMath.toInt(super.position.currentX) - FixedMath.toInt(view.currentX), FixedMath.toInt(super.position.currentY) - FixedMath.toInt(view.currentY));

                        break;
                    } case 2: {
                        this.effect.frameSet.draw(graphics, 0, this.effect.currentFrame(), FixedMath.toInt(super.position.currentX) - FixedMath.toInt(view.currentX), FixedMath.toInt(super.position.currentY) - FixedMath.toInt(view.currentY), 3, 0);

                        break;
                    }
                }

                break;
            } case 1: {
                switch (this.aiType) {
                    case 5: {
                        this.drawTrail(graphics, super.game.barImage, super.game.dotImage, view);

                        final int x = this.toInt(super.position.currentX - view.currentX);
                        final int y = this.toInt(super.position.currentY - view.currentY);

                        switch (this.aiType) {
                            case 5: {
                                // Draws digit frame hitCount - 1 one dot image width beyond the
                                // tip, along direction, after the first count.
                                if (this.hitCount > 0) {
                                    super.game.counterDigits.drawFrame(graphics, x + this.direction * super.game.dotImage.getWidth(), y, this.hitCount - 1, 3);
                                }

                                break;
                            }
                        }

                        break;
                    }
                }

                break;
            }
        }
    }

    // Draws the head image, then repeats the segment image from it up to the front of the hit box.
    private void drawTrail(final Graphics graphics, final Image headImage, final Image linkImage, final MovingPoint view) {
        final int startX = this.toInt(this.baseX - view.currentX);
        // The trail ends at the front of the hit box. This uses direction as it was before the
        // assignment below updates it, so a turn shows one frame later.
        final int endX = this.toInt(super.position.currentX - view.currentX + this.offsetX + this.direction * (this.width >> 1));
        final int y = this.toInt(super.position.currentY - view.currentY);
        // Transform 0 is no change and 2 is Sprite.TRANS_MIRROR, picked below to match direction.
        int transform = 0;
        this.direction = ((super.velocity.targetX > 0) ? 1 : -1);
        // Segments start at the head's outer edge, e.g. startX 50 with a 20-wide head and
        // direction 1 gives 60.
        int segmentStart = startX + this.direction * (headImage.getWidth() >> 1);

        if (this.aiType == 5) {
            // Type 5 starts segments from the head's centre instead.
            segmentStart -= this.direction * (headImage.getWidth() >> 1);
            transform = ((this.direction == -1) ? 0 : 2);
        } else if (this.aiType == 6) {
            // Type 6 clips drawing to the span between the head's back edge and the box front, so
            // links past the front are hidden.
            final int clipEdge = FixedMath.toInt(super.position.currentX - view.currentX + this.offsetX + this.direction * (this.width >> 1));
            if (this.direction > 0) {
                graphics.setClip(startX - (headImage.getWidth() >> 1), 0, clipEdge - (startX - (headImage.getWidth() >> 1)), super.game.screenHeight);
            } else {
                graphics.setClip(clipEdge + headImage.getWidth(), 0, startX - clipEdge, super.game.screenHeight);
            }

            transform = ((this.direction == 1) ? 0 : 2);
        }

        // Head drawn centred on startX, y.
        graphics.drawRegion(headImage, 0, 0, headImage.getWidth(), headImage.getHeight(), transform, startX, y, 3);

        // One link every half link width until the front; start 60, front 100 and an 8-wide link
        // draw 10 links. linkImage needs a width of at least 2 for the step to be positive.
        for (int k = 0, length = Math.abs(endX - segmentStart); k < length; k += linkImage.getWidth() >> 1) {
            final int segmentX = segmentStart + this.direction * k;

            if (this.direction > 0) {
                // Anchor LEFT | VCENTER when moving right and RIGHT | VCENTER when moving left, so
                // links extend away from the head.
                graphics.drawRegion(linkImage, 0, 0, linkImage.getWidth(), linkImage.getHeight(), transform, segmentX, y, 6);
            } else {
                graphics.drawRegion(linkImage, 0, 0, linkImage.getWidth(), linkImage.getHeight(), transform, segmentX, y, 10);
            }
        }

        // Restores a full-screen clip so the type-6 clip does not limit later drawing.
        graphics.setClip(0, 0, super.game.screenWidth, super.game.screenHeight);
    }
}
