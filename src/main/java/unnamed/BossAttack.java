/*
 * An Actor that spawns projectiles on behalf of an owner actor and adds them to game.sprites. The
 * constructor fixes damage from game tables or from the owning bullet's owner, chosen by
 * attackType. Each update moves the attack onto its owner (except types 15 and 16) and fires at
 * most one volley, and only when startAttack has set state to 2. The volley's shape, spawn offsets
 * and speeds depend on attackType, on isBossLevel and on a ±1 direction. Types 0, 1, 2, 4, 5 and
 * 10 push nextAttackTime forward to throttle later volleys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BossAttack extends Actor
{
    /**
     * Set only by the constructor; update never changes it, so it stays 0 for type 13 and for
     * types the constructor's switch does not list.
     */
    int damage;
    /**
     * Besides supplying the position, the owner's type, facing, width, velocity and (for type 17)
     * variant shape every volley. update dereferences it for all types except 15 and 16, so it
     * must be non-null by the first update.
     */
    Actor owner;
    /**
     * Picks both the damage rule and the spawn pattern. Types 3 and 13 have damage rules but no
     * case in update, so they never spawn anything.
     */
    int attackType;
    /**
     * Earliest time, on the same clock as update's now, at which a volley may fire. It starts at
     * 0, so the first volley is never held back.
     */
    protected long nextAttackTime;
    /**
     * Counts every shot spawned by this attack. Types 2 and 11 use its parity to alternate sides
     * or heights, and type 16 adds three per volley.
     */
    private int shotCount;

    /**
     * Damage comes from a table row chosen by attackType, indexed by gunTier for types 0, 1, 2, 5
     * and 17. Types 3, 4, 6 to 9, 12, 14, 15 and 16 cast owner to Bullet, so for those the owner
     * must be a Bullet or the constructor throws ClassCastException. An unlisted type leaves
     * damage at 0.
     */
    public BossAttack(Game game, Actor owner, int attackType, int gunTier)
    {
        this.type = 3;
        this.game = game;
        this.owner = owner;
        this.attackType = attackType;
        // State 0 is idle; update fires only after startAttack sets 2.
        this.state = 0;
        // With a null owner the position is left as Actor set it.
        if (this.owner != null) {
            this.position = owner.position.copy();
        }

        switch (this.attackType)
        {
            case 0:
                this.damage = this.game.weaponAttributes[0][gunTier];
                break;
            case 1:
                this.damage = this.game.weaponAttributes[1][gunTier];
                break;
            case 2:
                this.damage = this.game.weaponAttributes[2][gunTier];
                break;
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
                // For bullet types the damage is that of the actor that fired the bullet. A zero
                // there is replaced by 25; any other value, including a negative one, is kept as
                // is.
                this.damage = ((Bullet) this.owner).owner.damage;
                if (this.damage == 0) {
                    this.damage = 25;
                }
                break;
            case 5:
                this.damage = this.game.weaponAttributes[5][gunTier];
                break;
            case 10:
                // Types 10 and 11 read fixed enemy-table cells, so gunTier has no effect on them.
                this.damage = this.game.enemyAttributes[5][6];
                break;
            case 11:
                this.damage = this.game.enemyAttributes[1][3];
                break;
            case 13:
                this.damage = 0;
                break;
            case 15:
            case 16:
                this.damage = ((Bullet) this.owner).owner.getStat("shockwave_ranged_damage");
                break;
            case 17:
                // Type 17 reads weapon row 6, not row 17.
                this.damage = this.game.weaponAttributes[6][gunTier];
                break;
        }
    }

    public void update(long now)
    {
        // Types 15 and 16 keep their own position between volleys. Every other type snaps to the
        // owner's current point first, so its shots spawn relative to where the owner is now.
        if ((this.attackType != 15) && (this.attackType != 16))
        {
            this.position.currentX = this.owner.position.currentX;
            this.position.currentY = this.owner.position.currentY;
        }

        // Only state 2 triggers a volley; any other state makes update do nothing beyond the
        // position snap.
        switch (this.state)
        {
            case 2:
                // State is reset before the time check. A request blocked by nextAttackTime is
                // therefore dropped, not retried on later updates, until startAttack is called
                // again.
                this.state = 0;
                if (this.nextAttackTime > now) {
                    return;
                }
                // direction the shots travel in, depending on the owner and whose turn it is
                int direction = 0;
                // direction is +1 or -1 and flips both spawn offsets and velocities, so the same
                // pattern can fire toward either side.
                if (this.game.isBossLevel()) {
                    // On boss levels an owner of type 0 fires with +1 and any other type with -1.
                    // Elsewhere facing 0 gives +1.
                    direction = this.owner.type == 0 ? 1 : -1;
                } else {
                    direction = this.owner.facing == 0 ? 1 : -1;
                }

                switch (this.attackType)
                {
                    // Off boss levels type 0 spawns nothing and only sets the 300 ms cooldown. On
                    // a boss level with player health 0 it spawns two shots 15 left and 15 right
                    // of centre (x=100 gives 85 and 115). Otherwise both shots spawn at x+5. All
                    // of them move straight along y at TWIN_SHOT_SPEED, negated by direction.
                    case 0:
                        if (this.game.isBossLevel())
                        {
                            Actor shot;
                            if (this.game.getPlayer().health == 0)
                            {
                                (shot = new CreatureAi(this.game, this, (byte) 12)).position = new MovingPoint(toInt(this.position.currentX) - 15, toInt(this.position.currentY));
                                shot.velocity = new MovingPoint(0, -GameConstants.TWIN_SHOT_SPEED * direction);
                                this.game.sprites.addElement(shot);
                                this.shotCount += 1;

                                (shot = new CreatureAi(this.game, this, (byte) 12)).position = new MovingPoint(toInt(this.position.currentX) + 15, toInt(this.position.currentY));
                                shot.velocity = new MovingPoint(0, -GameConstants.TWIN_SHOT_SPEED * direction);
                                this.game.sprites.addElement(shot);
                                this.shotCount += 1;
                            }
                            else
                            {
                                // Both iterations use the same spawn point, so the two shots start
                                // stacked.
                                for (int loop = 0; loop < 2; loop++) {
                                    (shot = new CreatureAi(this.game, this, (byte) 12)).position = new MovingPoint(toInt(this.position.currentX) + 5, toInt(this.position.currentY));
                                    shot.velocity = new MovingPoint(0, -GameConstants.TWIN_SHOT_SPEED * direction);
                                    this.game.sprites.addElement(shot);
                                    this.shotCount += 1;
                                }
                            }
                        }
                        this.nextAttackTime = (now + 300L);
                        break;
                    // Six shots per volley, spawned only on boss levels; the 350 ms cooldown is
                    // set either way.
                    case 1:
                        if (this.game.isBossLevel()) {
                            for (int loop = 0; loop < 6; loop++)
                            {
                                Actor shot;
                                if (this.game.getPlayer().health == 0)
                                {
                                    // Alternating sides, growing outwards. The loop values 0 to 5
                                    // give x offsets +3, -3, +6, -6, +9, -9 and y offsets 0, 0, 1,
                                    // 1, 2, 2. The spawn is then pulled 32 units against direction
                                    // (direction << 5).
                                    int spawnX = toInt(this.position.currentX) + 3 * (loop / 2 + 1) * (loop % 2 == 0 ? 1 : -1);
                                    int spawnY = toInt(this.position.currentY) + 1 * (loop / 2);
                                    (shot = new CreatureAi(this.game, this, (byte) 1)).position = new MovingPoint(spawnX, spawnY - (direction << 5));
                                    shot.velocity = new MovingPoint(0, -GameConstants.SPREAD_SHOT_SPEED * direction);
                                    this.game.sprites.addElement(shot);
                                    this.shotCount += 1;
                                }
                                else
                                {
                                    // Loop values 0 to 5 give x offsets +5, +6, +7, -5, -6, -7,
                                    // all 20 above the owner.
                                    int spawnX = toInt(this.position.currentX) + (5 + loop % 3) * (loop < 3 ? 1 : -1);
                                    int spawnY = toInt(this.position.currentY) - 20;
                                    (shot = new CreatureAi(this.game, this, (byte) 1)).position = new MovingPoint(spawnX, spawnY);
                                    shot.velocity = new MovingPoint(0, -GameConstants.SPREAD_SHOT_SPEED * direction);
                                    this.game.sprites.addElement(shot);
                                    this.shotCount += 1;
                                }
                            }
                        }
                        this.nextAttackTime = (now + 350L);
                        break;
                    // One shot per volley, on boss levels only. Because this type adds exactly one
                    // shot per volley, the parity of shotCount makes the side alternate: even
                    // counts spawn right (+11 or +9), odd counts left.
                    case 2:
                        if (this.game.isBossLevel())
                        {
                            CreatureAi shot;
                            if (this.game.getPlayer().health == 0) {
                                int centreX = toInt(this.position.currentX);
                                int side = this.shotCount % 2 == 0 ? 11 : -11;
                                (shot = new CreatureAi(this.game, this, (byte) 2)).position = new MovingPoint(centreX + side, toInt(this.position.currentY));
                                shot.velocity = new MovingPoint(0, -GameConstants.ALTERNATING_SHOT_SPEED * direction);
                                // Random fixed-point angle below 3 whole units, drawn separately
                                // for each shot.
                                shot.angle = randomRange(3);
                                this.game.sprites.addElement(shot);
                                this.shotCount += 1;
                            } else {
                                int centreX = toInt(this.position.currentX);
                                int side = this.shotCount % 2 == 0 ? 9 : -9;
                                (shot = new CreatureAi(this.game, this, (byte) 2)).position = new MovingPoint(centreX + side, toInt(this.position.currentY));
                                shot.velocity = new MovingPoint(0, -GameConstants.ALTERNATING_SHOT_SPEED * direction);
                                shot.angle = randomRange(3);
                                this.game.sprites.addElement(shot);
                                this.shotCount += 1;
                            }
                        }

                        this.nextAttackTime = (now + 175L);
                        break;
                    case 4:
                    {
                        CreatureAi shot;
                        (shot = new CreatureAi(this.game, this, (byte) 5)).position = new MovingPoint(toInt(this.position.currentX) + 70 * direction, toInt(this.position.currentY) + 5);
                        // The shot spawns 70 ahead in the direction of fire and 5 below. Its
                        // offsetX is pulled back by half the owner's width plus a random amount
                        // under 5 units.
                        shot.offsetX -= (this.owner.width >> 1) + randomRange(5);
                        shot.velocity = new MovingPoint(25 * direction, 0);
                        // baseX keeps the spawn x, taken after the position is set and before the
                        // shot moves.
                        shot.baseX = shot.position.currentX;
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        // A 5000 ms cooldown, the longest of any type.
                        this.nextAttackTime = (now + 5000L);
                        break;
                    }
                    case 5:
                    {
                        CreatureAi shot;
                        (shot = new CreatureAi(this.game, this, (byte) 6)).position = new MovingPoint(toInt(this.position.currentX) + 70 * direction, toInt(this.position.currentY));
                        shot.position.targetY = 0;
                        shot.position.targetX = 0;
                        // Like type 4, but with no vertical offset and with the random term
                        // applied in the opposite sense (added, and only when direction is -1).
                        shot.offsetX -= this.owner.width >> 1;
                        shot.velocity = new MovingPoint(25 * direction, 0);
                        // Only the left-facing shot adds a random offset to offsetX.
                        if (direction == -1) {
                            shot.offsetX += randomRange(5);
                        }
                        shot.baseX = shot.position.currentX;
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        this.nextAttackTime = (now + 5000L);
                        break;
                    }
                    case 6:
                    {
                        Actor shot;
                        (shot = new CreatureAi(this.game, this, (byte) 1)).position = new MovingPoint(toInt(this.position.currentX), toInt(this.position.currentY) + 32);
                        // One shot 32 below the owner, falling at the owner's vertical speed plus
                        // 5. This type sets no cooldown, so it fires on every startAttack.
                        shot.velocity = new MovingPoint(0, toInt(this.owner.velocity.currentY) + 5);
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        break;
                    }
                    case 7:
                    {
                        Actor shot;
                        (shot = new CreatureAi(this.game, this, (byte) 7)).position = new MovingPoint(toInt(this.position.currentX), toInt(this.position.currentY) + 32);
                        // A stationary shot 32 below the owner, with no cooldown.
                        shot.velocity = new MovingPoint(0, 0);
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        break;
                    }
                    // Two stationary shots at the owner's height, flanking its horizontal extent:
                    // the left one 5 before x+offsetX, the right one 5 past x+offsetX+width.
                    case 8:
                    {
                        Actor shot;
                        (shot = new CreatureAi(this.game, this, (byte) 8)).position = new MovingPoint(toInt(this.position.currentX) + toInt(this.owner.offsetX) - 5, toInt(this.owner.position.currentY));
                        shot.velocity = new MovingPoint(0, 0);
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        (shot = new CreatureAi(this.game, this, (byte) 8)).position = new MovingPoint(toInt(this.position.currentX) + toInt(this.owner.offsetX) + toInt(this.owner.width) + 5, toInt(this.owner.position.currentY));
                        shot.velocity = new MovingPoint(0, 0);
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        break;
                    }
                    // Two shots 15 to either side and 54 below, both moving down at 25, with no
                    // cooldown.
                    case 9:
                    {
                        Actor shot;
                        (shot = new CreatureAi(this.game, this, (byte) 9)).position = new MovingPoint(toInt(this.position.currentX) + 15, toInt(this.position.currentY) + 54);
                        shot.velocity = new MovingPoint(0, 25);
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        (shot = new CreatureAi(this.game, this, (byte) 9)).position = new MovingPoint(toInt(this.position.currentX) - 15, toInt(this.position.currentY) + 54);
                        shot.velocity = new MovingPoint(0, 25);
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        break;
                    }
                    // One shot 70 ahead and 30 above, moving at 15 per direction sideways and at
                    // the owner's vertical speed. offsetX loses half the owner's width but regains
                    // a random amount under 30 units.
                    case 10:
                    {
                        Actor shot;
                        (shot = new CreatureAi(this.game, this, (byte) 0)).position = new MovingPoint(toInt(this.position.currentX) + 70 * direction, toInt(this.position.currentY) - 30);
                        shot.velocity = new MovingPoint(15 * direction, toInt(this.owner.velocity.currentY));
                        // The sign differs from types 4 and 5: subtracting (width/2 - random) adds
                        // the random part back.
                        shot.offsetX -= (this.owner.width >> 1) - randomRange(30);
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        // Type 10 is the only enemy-table type with a cooldown (300 ms).
                        this.nextAttackTime = (now + 300L);
                        break;
                    }
                    case 11:
                    {
                        // No cooldown. Spawn height and random range alternate with shotCount
                        // parity: even counts use 20 above and a range under 20, odd counts use 15
                        // and a range under 15.
                        Actor shot = new CreatureAi(this.game, this, (byte) 2);
                        int offset = 20;
                        if ((this.shotCount & 0x1) != 0) {
                            offset = 15;
                        }
                        shot.position = new MovingPoint(toInt(this.position.currentX) + 15 * direction, toInt(this.position.currentY) - offset);
                        shot.velocity = new MovingPoint(15 * direction, toInt(this.owner.velocity.currentY));
                        shot.offsetX -= (this.owner.width >> 1) - randomRange(offset);
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        break;
                    }
                    // Same as type 10 with 45 ahead, 15 above, a random range under 15 and no
                    // cooldown.
                    case 12:
                    {
                        Actor shot;
                        (shot = new CreatureAi(this.game, this, (byte) 0)).position = new MovingPoint(toInt(this.position.currentX) + 45 * direction, toInt(this.position.currentY) - 15);
                        shot.velocity = new MovingPoint(15 * direction, toInt(this.owner.velocity.currentY));
                        shot.offsetX -= (this.owner.width >> 1) - randomRange(15);
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        break;
                    }
                    // Same as type 12 but 30 above and with a random range under 30.
                    case 14:
                    {
                        Actor shot;
                        (shot = new CreatureAi(this.game, this, (byte) 0)).position = new MovingPoint(toInt(this.position.currentX) + 45 * direction, toInt(this.position.currentY) - 30);
                        shot.velocity = new MovingPoint(15 * direction, toInt(this.owner.velocity.currentY));
                        shot.offsetX -= (this.owner.width >> 1) - randomRange(30);
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        break;
                    }
                    // One shot at this attack's own position, moving with this attack's own
                    // velocity. This attack's position does not follow the owner, so whatever
                    // moves it decides where the shots appear.
                    case 15:
                    {
                        CreatureAi shot;
                        (shot = new CreatureAi(this.game, this, (byte) 11)).position = new MovingPoint(toInt(this.position.currentX), toInt(this.position.currentY));
                        // game.reserve() is called once for every shot created in types 15 and 16.
                        this.game.reserve();
                        shot.velocity = new MovingPoint(toInt(this.velocity.currentX), toInt(this.velocity.currentY));
                        shot.variant = 5;
                        shot.offsetX += this.owner.width >> 1;
                        shot.lane = 0;
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                        break;
                    }
                    // Fires the type 15 shot plus two spread shots, so shotCount grows by three
                    // per volley.
                    case 16:
                    {
                        CreatureAi shot;
                        (shot = new CreatureAi(this.game, this, (byte) 11)).position = new MovingPoint(toInt(this.position.currentX), toInt(this.position.currentY));
                        this.game.reserve();
                        shot.velocity = new MovingPoint(toInt(this.velocity.currentX), toInt(this.velocity.currentY));
                        shot.variant = 5;
                        shot.offsetX += this.owner.width >> 1;
                        shot.lane = 0;
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;

                        CreatureAi secondaryShot;
                        (secondaryShot = new CreatureAi(this.game, this, (byte) 11)).position = new MovingPoint(toInt(this.position.currentX), toInt(this.position.currentY));
                        this.game.reserve();
                        // The spread shots use the cos and sin of the angles 8 and 248, scaled by
                        // separate random magnitudes under 15 units for x and for y. Their
                        // directions therefore wobble from shot to shot.
                        int speedRange = 15;
                        int xShare = this.cos(8);
                        int xSpeed = multiply(xShare, randomRange(speedRange));
                        int yShare = this.sin(8);
                        int ySpeed = multiply(yShare, randomRange(speedRange));
                        secondaryShot.velocity = new MovingPoint(toInt(xSpeed), toInt(ySpeed));
                        secondaryShot.variant = 5;
                        secondaryShot.offsetX += this.owner.width >> 1;
                        // Only the first spread shot has its targetY zeroed.
                        secondaryShot.position.targetY = 0;
                        secondaryShot.lane = 0;
                        this.game.sprites.addElement(secondaryShot);
                        this.shotCount += 1;
                        secondaryShot = new CreatureAi(this.game, this, (byte) 11);
                        secondaryShot.position = new MovingPoint(toInt(this.position.currentX), toInt(this.position.currentY));
                        this.game.reserve();
                        secondaryShot.velocity = new MovingPoint(toInt(multiply(this.cos(248), randomRange(15))), toInt(multiply(this.sin(248), randomRange(15))));
                        secondaryShot.variant = 5;
                        secondaryShot.offsetX += this.owner.width >> 1;
                        secondaryShot.lane = 0;
                        this.game.sprites.addElement(secondaryShot);
                        this.shotCount += 1;
                        break;
                    }
                    // The owner must be a Vehicle whenever its type is 0, or the cast below throws
                    // ClassCastException.
                    case 17:
                        Actor shot = new CreatureAi(this.game, this, (byte) 12);
                        // Spawn offsets depend on the owner's variant only when owner.type is 0;
                        // otherwise the shot keeps its default position from CreatureAi.
                        if (this.owner.type == 0) {
                            // Variant 0 spawns 45 ahead and 24 above, variant 1 spawns 35 ahead
                            // and 9 above. offsetX is corrected by the same height, converted to
                            // fixed point; other variants keep the default position.
                            switch (((Vehicle)this.owner).variant) {
                                case 0:
                                    shot.position = new MovingPoint(FixedMath.toInt(this.position.currentX) + 45 * direction, FixedMath.toInt(this.position.currentY) - 24);
                                    shot.offsetX -= (this.owner.width >> 1) - FixedMath.toFixed(24);
                                    break;
                                case 1:
                                    shot.position = new MovingPoint(FixedMath.toInt(this.position.currentX) + 35 * direction, FixedMath.toInt(this.position.currentY) - 9);
                                    shot.offsetX -= (this.owner.width >> 1) - FixedMath.toFixed(9);
                                    break;
                            }
                            shot.position.targetY = 0;
                        }
                        // Horizontal speed is 15 per direction plus the owner's vertical speed,
                        // whatever the branch above did. No cooldown is set.
                        shot.velocity = new MovingPoint(15 * direction, FixedMath.toInt(this.owner.velocity.currentY));
                        this.game.sprites.addElement(shot);
                        this.shotCount += 1;
                }
        }
    }
    /**
     * Draws nothing; the attack has no image of its own.
     */
    public void draw(Graphics g, MovingPoint view) {
    }
    /**
     * Arms exactly one volley for the next update. Calling it several times before that update
     * still yields a single volley.
     */
    void startAttack()
    {
        this.state = 2;
    }

    /** A random fixed-point amount from 0 up to, not including, {@code n} whole units. */
    protected final int randomRange(int n)
    {
        // The unsigned shift clears the sign bit, so the remainder is never negative. For n=3 the
        // result lies in [0, toFixed(3)).
        return (this.game.random.nextInt() >>> 1) % toFixed(n);
    }

}
