/*
 * Drives an enemy unit that alternates between idling and an attack phase on a timer. During the
 * attack phase it fires its BossAttack on particular animation frames, and once killed it plays a
 * death animation. Each update advances the attack and movement first, then handles the current
 * state: 2 is attacking, 3 is dying, and any other state animates until nextActionTime passes and
 * setState(2) is called. nextActionTime is the only gate both for starting an attack phase and for
 * repeating a shot. Hits lower health by the source actor's type before passing to the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CombatUnit extends Transformer implements GameConstants {
	private BossAttack attack;
	private Animation shieldAnim = new Animation();

	/**
	 * kind selects a row of game.enemyAttributes. Column 0 is health, 1 and 2 are the hit size, and 7 is the
	 * attack interval.
	 */
	public CombatUnit(final Game game, final Enemy enemy, final int x, final int y, final int kind) {
        super(game, enemy);
		this.type = 1;
		this.game = game;
		this.kind = kind;
		this.position = new MovingPoint(x, y);
		this.hitWidth = this.game.enemyAttributes[kind][1];
		this.hitHeight = this.game.enemyAttributes[kind][2];
		this.attackInterval = this.game.enemyAttributes[kind][7];
		this.health = this.maxHealth = this.game.enemyAttributes[kind][0];
		this.stepCount = 0;
		this.velocity = new MovingPoint(0, 0);
		switch(kind) {
		case 6:
			// Only kinds 6, 7 and 8 create an attack object here; the kind is passed on to it.
			this.attack = new BossAttack(this.game, this, 6, 0);
			break;
		case 7:
			this.attack = new BossAttack(this.game, this, 7, 0);
			break;
		case 8:
			this.attack = new BossAttack(this.game, this, 8, 0);
		}

		// Hit box in fixed point, 25 by 45 pixels, spanning from 12 left and 35 above the
		// position.
		this.offsetX = FixedMath.toFixed(-12);
		this.offsetY = FixedMath.toFixed(-35);
		this.width = FixedMath.toFixed(25);
		this.height = FixedMath.toFixed(45);
		this.bodyAnim.copyFrom(this.game.idleAnim);
		this.deathAnim.copyFrom(this.game.explosionAnim);
		this.shieldAnim.copyFrom(this.game.blinkAnim);
		this.bodyAnim.start(0, 2, -1);
		this.climbSpeed = GameConstants.startClimbSpeed;
	}

	/**
	 * Screen position is the world position minus the camera point view, converted to pixels.
	 */
	public final void draw(final Graphics g, final MovingPoint view) {
		final int screenX = FixedMath.toInt(this.position.currentX - view.currentX);
		final int screenY = FixedMath.toInt(this.position.currentY - view.currentY);
		// Once done, only the death animation is drawn; the attack is drawn in both cases.
		if(!this.isDone()) {
			this.bodyAnim.frameSet.draw(g, 0, this.bodyAnim.currentFrame(), screenX, screenY, 3, 0);
			if (this.shieldAnim.playing)
				this.shieldAnim.frameSet.draw(g, 0, this.shieldAnim.currentFrame(), screenX, screenY, 3, 0);
			this.drawAbove(g, view);
		} else {
			this.deathAnim.frameSet.draw(g, 0, this.deathAnim.currentFrame(), screenX, screenY, 3, 0);
		}

		this.attack.draw(g, view);
	}

	public final void update(final long now) {
		// The attack and movement advance every frame, before and regardless of the state logic.
		this.attack.update(now);
		this.updateMovement();
		switch(this.state) {
		case 2:
			this.bodyAnim.update(this.game.app.frameTime, 0);
			switch(this.kind) {
			case 6:
				// Fire on the first frame that matches one of the step codes
				for(int i = 0; i < LookupTables.attackFrames.length; ++i) {
					if(LookupTables.attackFrames[i] == this.bodyAnim.currentFrame() && now > super.nextActionTime) {
						this.attack.startAttack();
						// Pushing nextActionTime out by the matching frame's duration stops the
						// same frame from firing twice.
						super.nextActionTime = now + this.bodyAnim.frameSet.sequences[0].frames[this.bodyAnim.currentFrame()].duration;
						break;
					}
				}
				break;
			case 7:
				if(19 == this.bodyAnim.currentFrame() && now > super.nextActionTime) {
					this.attack.startAttack();
					super.nextActionTime = now + this.bodyAnim.frameSet.sequences[0].frames[this.bodyAnim.currentFrame()].duration;
				}
				break;
			case 8:
				// Kind 8 keeps firing on every frame from 24 onward, with shots spaced by
				// attackInterval.
				if(this.bodyAnim.currentFrame() >= 24 && now > super.nextActionTime) {
					this.attack.startAttack();
					super.nextActionTime = now + this.attackInterval;
				}

				// This runs only while the unit is below the player. If it is below the target's
				// bounds, climbSpeed rises by climbSpeedStep up to maxClimbSpeed. If it is above the target's
				// top, climbSpeed falls by a quarter of climbSpeedStep, but not below minClimbSpeed.
				if(this.position.currentY > this.game.getPlayer().position.currentY) {
					final Actor player = this.game.getPlayer();
					if(this.position.currentY > player.position.currentY + player.offsetY + player.height) {
						this.climbSpeed = Math.min(this.climbSpeed + GameConstants.climbSpeedStep, GameConstants.maxClimbSpeed);
					} else if(this.position.currentY < player.position.currentY + player.offsetY) {
						this.climbSpeed = Math.max(this.climbSpeed - (GameConstants.climbSpeedStep >> 2), GameConstants.minClimbSpeed);
					}
				}
			}

			// When the attack sequence stops playing, the unit returns to idle and waits a full
			// attackInterval.
			if(!this.bodyAnim.playing) {
				this.setState(0);
				super.nextActionTime = now + this.attackInterval;
			}
			break;
		case 3:
			this.deathAnim.update(this.game.app.frameTime, 0);
			this.updateDeath();
			break;
		default:
			this.bodyAnim.update(this.game.app.frameTime, 0);
		}

		if(this.shieldAnim.playing) {
			this.shieldAnim.update(this.game.app.frameTime, 0);
		}

		// State 2 is excluded so the attack sequence is not restarted every frame while it plays.
		if(!this.isDone() && now > super.nextActionTime && this.state != 2) {
			this.setState(2);
		}

	}

	public final void takeHit(final Actor other) {
		if(!this.isDone() && !other.isDone()) {
			switch(other.type) {
			case 0:
				// Damage is a quarter of the other's maxHealth by integer division, so maxHealth
				// 30 deals 7, and health is clamped at 0.
				this.health = Math.max(0, this.health - other.maxHealth / 4);
				break;
			case 1:
			case 3:
			default:
				break;
			case 2:
				this.health = Math.max(0, this.health - ((CreatureAi)other).damage);
				this.shieldAnim.start(0, 1, -1);
				break;
			case 4:
				final Enemy enemy;
				// Enemies of kinds 9, 10, 31, 32 and 33 drop health straight to 0; other type-4
				// enemies deal no damage here.
				if((enemy = (Enemy)other).kind == 9 || enemy.kind == 10 || enemy.kind == 31 || enemy.kind == 32 || enemy.kind == 33) {
					this.health = 0;
				}
			}

			// The superclass handling runs after health is updated, for every type, as long as
			// neither actor is done.
			super.takeHit(other);
		}

	}

	public final void kill() {
		super.kill();
		// State 3 makes update drive the death animation and updateDeath instead of the body
		// animation.
		this.state = 3;
		this.deathAnim.start(3, 1, 1);
	}

	public final void setState(final int newState) {
		switch(newState) {
		case 0:
			// Case 0 restarts the idle sequence only if it has stopped, then falls through to the
			// break.
			if(!this.bodyAnim.playing) {
				this.bodyAnim.start(0, 2, -1);
			}
		case 1:
		default:
			break;
		case 2:
			// Each attacking kind plays its own sequence; other kinds keep the current animation
			// but still enter state 2.
			switch(this.kind) {
			case 6:
				this.bodyAnim.start(1, 1, -1);
				break;
			case 7:
				this.bodyAnim.start(2, 1, -1);
				break;
			case 8:
				this.bodyAnim.start(3, 1, -1);
			}
		}

		this.state = newState;
	}
}
