package unnamed;

import java.util.Vector;

/**
 * A projectile or attack body spawned by a boss attack. type picks its hit box, movement and
 * drawing; state 0 is in flight, 1 is holding on a hit, 3 plays an end effect, and 4 is done.
 */
final class CreatureAi extends Actor implements GameConstants {
    byte variant;
    int baseX;
    private int animTimer;
    private int hitCount;
    private int direction;
    private Animation effect;
    int lane;
    BossAttack source;
    private Vector effects;
    private Vector hitTargets;
    public byte type;

    CreatureAi(final Game game, final BossAttack boss, final byte type) {
        super();

        this.effect = new Animation();
        this.kind = 2;
        super.game = game;
        this.source = boss;
        this.type = type;
        this.attackPower = this.source.damage;
        this.boxLocked = 0;

        if (boss.owner != null) {
            // variant takes the owning unit's kind; onContact checks it to skip some bullets and
            // to decide when to stop on enemies.
            this.variant = (byte) this.source.owner.kind;
        }

        this.effects = new Vector();
        this.hitTargets = new Vector();

        switch (type) {
            case 5: {
                this.boxWidth = toFixed(game.chainHead.getWidth() >> 1);
                this.boxHeight = toFixed(game.chainHead.getHeight() >> 1);
                // Box sizes and offsets are fixed-point values; the offsets centre the box around
                // position, and the added term lowers it by the owner's body and box.
                this.boxX = -this.boxWidth >> 2;
                this.boxY = -this.boxHeight >> 2;
                this.boxY += (this.source.owner.bodyHeight >> 1) + this.source.owner.boxY + (this.source.owner.boxHeight >> 1);

                break;
            }
            case 6: {
                this.boxWidth = toFixed(game.beamHead.getWidth());
                this.boxHeight = toFixed(3 * game.beamHead.getHeight() >> 2);
                this.boxX = -this.boxWidth;
                this.boxY = -this.boxHeight >> 1;
                this.boxY += (this.source.owner.bodyHeight >> 1) + this.source.owner.boxY + (this.source.owner.boxHeight >> 1);

                break;
            }
            case 7: {
                this.effect.setFrameSet(super.game.spinFrames);
                // A locked box keeps this size; update() only resizes the box from velocity when
                // boxLocked is 0.
                this.boxLocked = 1;
                this.boxX = -(toFixed(22) >> 1);
                this.boxY = toFixed(22) >> 1;
                this.boxHeight = toFixed(22);
                this.boxWidth = toFixed(22);

                break;
            }
            case 8: {
                final int ownerHeight = this.source.owner.boxHeight;
                this.boxX = -toFixed(10) >> 1;
                this.boxY = this.source.owner.boxY;
                this.boxWidth = toFixed(10);
                this.boxHeight = ownerHeight;

                break;
            }
            case 9: {
                this.boxWidth = toFixed(game.chainHead.getHeight() >> 1);
                this.boxHeight = toFixed(game.chainHead.getWidth() >> 1);
                this.boxX = -this.boxWidth >> 2;
                this.boxY = -this.boxHeight >> 2;

                break;
            }
            case 10: {
                this.boxX = boss.boxX;
                this.boxY = boss.boxY;
                this.boxWidth = boss.boxWidth;
                this.boxHeight = boss.boxHeight;
                this.animTimer = 0;
                // Sets variant to 1 whatever the owner's kind, so the variant 0 enemy rule in
                // onContact does not apply to this type.
                this.variant = 1;

                this.effect.setFrameSet(super.game.burstFrames);

                break;
            }
            default: {
                if (game.isVerticalMode()) {
                    this.boxWidth = this.bodyWidth = toFixed(4);
                    this.boxHeight = this.bodyHeight = toFixed(8);
                    this.boxX = -toFixed(2);
                    this.boxY = -toFixed(4);
                } else {
                    this.boxX = -toFixed(4);
                    this.boxY = -this.source.owner.boxHeight >> 1;
                    this.boxWidth = toFixed(8);
                    this.boxHeight = this.source.owner.boxHeight;
                    this.boxY += (this.source.owner.bodyHeight >> 1) + this.source.owner.boxY + (this.source.owner.boxHeight >> 1);
                }

                if (type == 2) {
                    this.effect.setFrameSet(super.game.burstFrames);
                }

                break;
            }
        }

        this.hitCount = 0;
        this.setState((byte) 0);
    }
    
    private void setState(final byte state) {
        switch (state) {
            case 1: {
                // Entering state 1 through setState goes straight to state 4. onContact sets state
                // 1 directly, so the hold used by type 5 still happens.
                this.setState((byte) 4);

                break;
            }
            case 3: {
                switch (this.type) {
                    case 2: {
                        if (!super.game.isVerticalMode()) {
                            this.effect.setFrameSet(super.game.burstFrames);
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
                        super.velocity.currentX = (super.velocity.currentY = 0);
                        this.effect.start(7, 1, -1);
                        super.state = state;

                        return;
                    }
                    default: {
                        // Types with no end effect finish at once: the nested call sets state 4,
                        // then this line overwrites it with 3, and update() in state 3 then waits
                        // for the effect to stop.
                        this.setState((byte) 4);
                        super.state = state;

                        return;
                    }
                }
            }
        }

        super.state = state;
    }

    public final void update(final long time) {
        switch (super.state) {
            case 0: {
                // Loops backward one index after each removal, so the element after a removed one
                // is not skipped.
                for (int i = 0; i < this.effects.size(); ++i) {
                    final Animation animation = (Animation) this.effects.elementAt(i);
                    final long frameTime = (long) (super.game.clock.delta | 0x0);
                    animation.update(frameTime, 0);
                    if (!animation.playing) {
                        this.effects.removeElementAt(i--);
                    }
                }

                // Leaving the camera's view ends the shot, except for a type 6 beam that is still
                // showing sparks; that one stops moving until they finish.
                if (super.position.currentX < super.game.getCamera().currentX || super.position.currentX > super.game.getCamera().currentX + toFixed(super.game.screenWidth) || super.position.currentY < super.game.getCamera().currentY || super.position.currentY > super.game.getCamera().currentY + toFixed(super.game.screenHeight)) {
                    if (this.type == 6 && this.effects.size() != 0) {
                        super.velocity.currentX = (super.velocity.currentY = 0);
                    } else {
                        this.setState((byte) 4);
                    }
                }

                // 128 marks a mirrored sprite for motion to the left or none.
                super.mirror = ((super.velocity.currentX > 0) ? 0 : 128);
                if (this.boxLocked == 0 && this.type != 8 && this.type != 10) {
                    // The box stretches along the main axis by this frame's velocity, so a fast
                    // shot cannot pass through a target between frames. Type 9 grows upward,
                    // keeping its bottom edge in place.
                    if (super.position.targetX < super.position.targetY) {
                        if (this.type == 9) {
                            super.boxY -= Math.abs(super.velocity.currentY);
                            super.boxHeight += Math.abs(super.velocity.currentY);
                        } else {
                            super.boxHeight = Math.abs(super.velocity.currentY);
                        }
                    } else if (super.position.targetY < super.position.targetX) {
                        super.boxWidth = Math.abs(super.velocity.currentX);
                    }
                }

                if (this.type == 7) {
                    this.effect.update((long) (super.game.clock.delta | 0x0), 0);
                    break;
                }

                if (this.type == 8) {
                    if (this.source == null || this.source.owner == null) {
                        super.state = 4;
                        break;
                    }

                    final CombatUnit combatUnit = (CombatUnit)this.source.owner;
                    if (super.position.currentX < combatUnit.position.currentX) {
                        // Type 8 stays fixed to the owner's side, 5 units beyond its box edge, and
                        // ends once the owner's animation reaches frame 34 or the owner is gone.
                        super.position = new MovingPoint(this.fromFixed(combatUnit.position.currentX) + this.fromFixed(combatUnit.boxX) - 5, this.fromFixed(combatUnit.position.currentY));
                    } else {
                        super.position = new MovingPoint(this.fromFixed(combatUnit.position.currentX) + this.fromFixed(combatUnit.boxX) + this.fromFixed(combatUnit.boxWidth) + 5, this.fromFixed(combatUnit.position.currentY));
                    }

                    if (combatUnit.animation.currentFrame() >= 34) {
                        super.state = 4;
                        break;
                    }

                    break;
                } else {
                    if (this.type == 10) {
                        if (this.effect.playing) {
                            this.setState((byte) 3);
                            break;
                        }

                        this.effect.start(5, 1, -1);
                        break;
                    } else {
                        if (this.type == 6) {
                            // A beam lasts only while the active attacker is still using attack
                            // type 6.
                            if (super.game.getActiveAttacker().attackType != 6) {
                                this.setState((byte) 4);
                                return;
                            }
                            break;
                        }

                        break;
                    }
                }
            } case 1: {
                switch (this.type) {
                    case 5: {
                        this.animTimer = (int)(this.animTimer + super.game.clock.delta);

                        // A held chain counts up once every 200 time units and is released after
                        // the third count.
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
                        super.game.sparkAnimation.update((long) (super.game.clock.delta | 0x0), 0);
                        if (!super.game.sparkAnimation.playing) {
                            this.setState((byte) 4);
                        }

                        break;
                    }
                }

                break;
            }
            case 3: {
                this.effect.update((long) (super.game.clock.delta | 0x0), 0);
                if (!this.effect.playing) {
                    this.setState((byte) 4);
                }

                break;
            }
        }
    }
    
    public final void onContact(final Actor actor) {
        if (this.variant == 5 && actor.kind == 1 && ((Bullet)actor).bulletType == 13) {
            return;
        }

        // In horizontal mode, an aimed shot does not hit targets that are already in state 3, and
        // nothing is hit while holding in state 1.
        if (!super.game.isVerticalMode() && this.type == 2 && actor.state == 3) {
            return;
        }

        if (!super.game.isVerticalMode() && super.state == 1) {
            return;
        }

        if (super.game.isVerticalMode()) {
            actor.takeHit(this);
        } else {
            // In horizontal mode each actor is hit at most once for the life of this object;
            // vertical mode hits again on every contact.
            for (int i = 0; i < this.hitTargets.size(); ++i) {
                if (actor.equals(this.hitTargets.elementAt(i))) {
                    return;
                }
            }

            actor.takeHit(this);
            this.hitTargets.addElement(actor);
        }

        switch (this.type) {
            case 5: {
                if (super.state == 1) {
                    break;
                }

                this.animTimer = 0;
                super.state = 1;
                super.velocity.currentX = (super.velocity.currentY = 0);

                break;
            }

            case 6: {
                final Animation animation = new Animation();
                animation.copyFrom(super.game.sparkAnimation);
                animation.position = new MovingPoint(FixedMath.fixedToInt(super.position.currentX), FixedMath.fixedToInt(super.position.currentY));
                animation.start(0, 1, 1);
                this.effects.addElement(animation);

                break;
            }
            default: {
                if (!super.game.isVerticalMode() && this.type != 2) {
                    final int dir = (super.velocity.currentX > 0) ? 1 : -1;
                    // The impact appears at the leading edge one frame ahead: position plus
                    // velocity plus the box width in the direction of travel.
                    actor.impact = ((GameLevel)super.game).spawnImpact(super.position.currentX + super.velocity.currentX + dir * this.boxWidth, super.position.currentY);
                }

                if (actor.kind == 4) {
                    final Enemy enemy = (Enemy)actor;
                    // With variant 0, only enemies of type 9, 10 or 31 stop the shot; other
                    // enemies are passed through.
                    if (this.variant == 0 && (enemy.enemyType == 9 || enemy.enemyType == 10 || enemy.enemyType == 31)) {
                        this.setState((byte) 3);
                    }

                    break;
                }

                this.setState((byte) 3);
                break;
            }
        }
    }

    public final void draw(final Graphics graphics, final MovingPoint movingPoint) {
        switch (super.state) {
            case 0: {
                switch (this.type) {
                    case 0: {
                        if (super.game.isVerticalMode()) {
                            graphics.drawImage(super.game.shotImage, this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY), 3);
                            break;
                        }

                        graphics.drawRegion(super.game.shotImage, 0, 0, super.game.shotImage.getWidth(), super.game.shotImage.getHeight(), 5, this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY), 3);
                        break;
                    } case 1: {
                        if (super.game.isVerticalMode()) {
                            graphics.drawImage(super.game.altShotImage, this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY), 3);
                            break;
                        }

                        graphics.drawRegion(super.game.altShotImage, 0, 0, super.game.altShotImage.getWidth(), super.game.altShotImage.getHeight(), 5, this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY), 3);
                        break;
                    } case 5: {
                        this.drawTrail(graphics, super.game.chainHead, super.game.chainLink, movingPoint);
                        break;
                    } case 6: {
                        this.drawTrail(graphics, super.game.beamHead, super.game.beamLink, movingPoint);

                        for (int i = 0; i < this.effects.size(); ++i) {
                            final Animation animation = (Animation) this.effects.elementAt(i);
                            final int effectX = FixedMath.fixedToInt(animation.position.currentX - movingPoint.currentX);
                            final int effectY = FixedMath.fixedToInt(animation.position.currentY - movingPoint.currentY);

                            // Sparks are shifted half a link along the beam and raised by 15
                            // pixels.
                            animation.draw(graphics, effectX + (super.game.beamLink.getWidth() >> 1) * this.direction, effectY - 15);
                        }

                        break;
                    } case 7: {
                        this.effect.frameSet.drawFrame(graphics, 0, this.effect.currentFrame(), this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY) - 11, 17, 0);
                        break;
                    } case 12: {
                        if (super.game.isVerticalMode()) {
                            graphics.drawImage(super.game.extraShotImage, this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY), 3);

                            break;
                        }

                        graphics.drawRegion(super.game.extraShotImage, 0, 0, super.game.extraShotImage.getWidth(), super.game.extraShotImage.getHeight(), 5, this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY), 3);
                        break;
                    } case 9: {
                        final Image headImage = super.game.chainHead, linkImage = super.game.chainLink;

                        final MovingPoint view = movingPoint;
                        final Image link = linkImage;
                        final Graphics target = graphics;
                        final CreatureAi self = this;

                        final int xPos = FixedMath.fixedToPixel(self.position.currentX);
                        final int chainTop = FixedMath.fixedToPixel(self.source.owner.position.currentY) + 54;
                        // The chain runs down from 54 pixels below the owner to this object, one
                        // link every half link width.
                        final int linkCount = (FixedMath.fixedToPixel(self.position.currentY) - chainTop) / (link.getWidth() >> 1);

                        for (int k = 0; k < linkCount; ++k) {
                            target.drawRegion(link, 0, 0, link.getWidth(), link.getHeight(), 5, xPos - FixedMath.fixedToPixel(view.currentX), chainTop - FixedMath.fixedToPixel(view.currentY) + (link.getWidth() >> 1) * k, 17);
                        }

                        break;
                    } case 11: {
                        this.effect.draw(graphics, this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY));
                        break;
                    } case 2: {
                        if (super.game.isVerticalMode()) {
                            graphics.drawImage(super.game.aimedShotImage, this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY), 3);

                            break;
                        }

                        final int transform = (super.velocity.currentX > 0) ? 5 : 6;
                        graphics.drawRegion(super.game.aimedShotImage, 0, 0, super.game.aimedShotImage.getWidth(), super.game.aimedShotImage.getHeight(), transform, this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY), 3);

                        break;
                    }
                }

                break;
            } case 3: {
                switch (this.type) {
                    case 10: {
                        this.effect.frameSet.drawFrame(graphics, 0, this.effect.currentFrame(), this.fromFixed(super.position.currentX - movingPoint.currentX), this.fromFixed(super.position.currentY - movingPoint.currentY), 3, 0);
                        break;
                    } case 11: {
                        final Animation effect = this.effect;
                        effect.draw(graphics, FixedMath.fixedToPixel(super.position.currentX) - FixedMath.fixedToPixel(movingPoint.currentX), FixedMath.fixedToPixel(super.position.currentY) - FixedMath.fixedToPixel(movingPoint.currentY));

                        break;
                    } case 2: {
                        this.effect.frameSet.drawFrame(graphics, 0, this.effect.currentFrame(), FixedMath.fixedToPixel(super.position.currentX) - FixedMath.fixedToPixel(movingPoint.currentX), FixedMath.fixedToPixel(super.position.currentY) - FixedMath.fixedToPixel(movingPoint.currentY), 3, 0);

                        break;
                    }
                }

                break;
            } case 1: {
                switch (this.type) {
                    case 5: {
                        this.drawTrail(graphics, super.game.chainHead, super.game.chainLink, movingPoint);

                        final int x = this.fromFixed(super.position.currentX - movingPoint.currentX);
                        final int y = this.fromFixed(super.position.currentY - movingPoint.currentY);

                        switch (this.type) {
                            case 5: {
                                if (this.hitCount > 0) {
                                    // The number shown is one less than hitCount, so nothing is
                                    // drawn until the first count.
                                    super.game.counterDigits.drawNumber(graphics, x + this.direction * super.game.chainLink.getWidth(), y, this.hitCount - 1, 3);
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
    private void drawTrail(final Graphics graphics, final Image image, final Image image2, final MovingPoint movingPoint) {
        final int startX = this.fromFixed(this.baseX - movingPoint.currentX);
        // The trail ends at the front of the hit box. This uses direction as it was before line
        // 643 updates it, so a turn shows one frame later.
        final int endX = this.fromFixed(super.position.currentX - movingPoint.currentX + this.boxX + this.direction * (this.boxWidth >> 1));
        final int y = this.fromFixed(super.position.currentY - movingPoint.currentY);
        int transform = 0;
        this.direction = ((super.velocity.targetX > 0) ? 1 : -1);
        int segmentStart = startX + this.direction * (image.getWidth() >> 1);

        if (this.type == 5) {
            segmentStart -= this.direction * (image.getWidth() >> 1);
            transform = ((this.direction == -1) ? 0 : 2);
        } else if (this.type == 6) {
            // The beam is clipped at its front edge so links are not drawn beyond it; the clip is
            // reset to the full screen at the end.
            final int clipEdge = FixedMath.fixedToInt(super.position.currentX - movingPoint.currentX + this.boxX + this.direction * (this.boxWidth << 1));
            if (this.direction > 0) {
                graphics.setClip(startX - (image.getWidth() >> 1), 0, clipEdge - (startX - (image.getWidth() >> 1)), super.game.screenHeight);
            } else {
                graphics.setClip(clipEdge + image.getWidth(), 0, startX - clipEdge, super.game.screenHeight);
            }

            transform = ((this.direction == 1) ? 0 : 2);
        }

        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, startX, y, 3);

        // Links are drawn every half link width, so each one overlaps the one before it.
        for (int k = 0, length = Math.abs(endX - segmentStart); k < length; k += image2.getWidth() >> 1) {
            final int segmentX = segmentStart + this.direction * k;

            if (this.direction > 0) {
                graphics.drawRegion(image2, 0, 0, image2.getWidth(), image2.getHeight(), transform, segmentX, y, 6);
            } else {
                graphics.drawRegion(image2, 0, 0, image2.getWidth(), image2.getHeight(), transform, segmentX, y, 10);
            }
        }

        graphics.setClip(0, 0, super.game.screenWidth, super.game.screenHeight);
    }
}
