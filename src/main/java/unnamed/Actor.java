package unnamed;

/**
 * Abstract base for all game objects. Defines position, velocity,
 * collision, health-bar and fixed-point helpers shared by every object.
 *
 * Children override {@link #update}, {@link #init}, and {@link #onCollide}
 * to provide object-specific behaviour. {@link #target} lets an actor
 * track another.
 */
public abstract class Actor implements GameConstants {

	public int facing;
	public int type;
	public int state;

	protected Game game;

	public MovingPoint pos;
	public MovingPoint vel;

	public int drawHeight;
	public int drawWidth;

	public int healthNow;
	public int healthMax;

	public int maxSpeed;
	public int speed;
	public int accel;
	public int scoreValue;
	
	public int shape;

	public int hitOffsetX;
	public int hitOffsetY;
	public int radius;
	public int hitWidth;
	public int hitHeight;
	public int hitTop;
	public int hitBottom;

	public boolean hidden;

	public Actor target;
	public boolean active;
	public int childIndex;
	/** Displayed health-bar fill width. */
	public int barWidth;
	/** Draws this actor relative to {@code view}. */
	public abstract void paint(Graphics gfx,MovingPoint view);
	/**
	 * Test box/box, box/circle or circle/circle overlap. Returns true when the
	 * two actors' hit shapes intersect this frame. An actor facing away from
	 * the other never hits it, unless the other is a type 1 actor of kind 14.
	 */
	public final boolean collidesWith(final Actor other) {

        int dx=other.pos.currentX-this.pos.currentX;
        //Detect collision at front
        if(
              (dx>0&&this.facing==128)||
              (dx<0&&this.facing==0))
        {
            if(other.type!=1)
               return false;
            // Only type-1 actors of kind 14 bypass the facing test. Every type-1 actor must be a
            // Bullet, or this cast throws.
            if(((Bullet)other).kind!=14)
                return false;
        }
        int width=this.hitWidth;
        // The box height includes hitBottom, and the box is moved up by hitBottom.
        int height = this.hitHeight+this.hitBottom;
        // The other's width comes from its radius and its height from hitHeight.
        int xs = other.radius;
        int ys = other.hitHeight;
        int x;
        int y;
        // Positions include this tick's velocity, so the test is made where both actors will be.
        x=(this.pos.currentX + this.vel.currentX + this.hitOffsetX);
		// Facing 128 shifts this box left by half its width.
		if(this.facing==128)
		    x-=this.hitWidth>>1;

        y=(this.pos.currentY + this.vel.currentY + this.hitTop- this.hitBottom);
        int x1s = other.pos.currentX + other.vel.currentX + other.hitOffsetX;
        int y1s= other.pos.currentY + other.vel.currentY + other.hitOffsetY;

		switch (this.shape) {
		case 0:
			switch (other.shape) {
			case 0:
					return (x < x1s + xs)
					&& (x + width > x1s)
					&& (y < y1s + ys)
					&& (y + height > y1s);
			case 1:
				// box/circle
				return (x1s + xs > x) && (x1s - xs < x + width)
						&& (y1s + xs > y) && (y1s - xs < y + height);
			}
			break;
		case 1:
			switch (other.shape) {
			case 0:
				// circle/box
				return (x + this.radius > x1s)
						&& (x - this.radius < x1s + xs)
						&& (y + this.radius > y1s)
						&& (y - this.radius < y1s
								+ ys);
			case 1:
				int r = this.radius + other.radius;
				// Uses an approximate distance, so edge cases near r may differ from the exact
				// Euclidean test.
				int D = Game.approximateDistance(x, y, x1s, y1s);
				return (D < r);
			}
			break;
		}
		// Any shape other than 0 or 1 never collides.
		return false;

	}
	/* Contact hook; no-op by default. */
	public void onContact(Actor target)
	{

	}
	public void onCollide(Actor target)
	{

	}
	public void kill()
	{
        // Base death state. isDone also accepts 3.
        state=4;
	}
	/**
	 * Per-tick logic hook; no-op by default.
	 */
	public void update(final long elapsed) {

	}
	/**
	 * Initialisation hook; no-op by default.
	 */
	public void init() {		
	}
	public final boolean isDone() {
		if (this.state == 4 || this.state == 3)
			return true;
		return false;
	}
	public int right()
	{
		// Sum of y, hitOffsetY and hitHeight: the far y edge of the hit box.
		return this.pos.currentY+this.hitOffsetY+this.hitHeight;
	}
	/** True when the sprite's bounds overlap the current view rectangle. */
	public boolean isOnScreen(final MovingPoint vp) {
		int x = this.pos.currentX - vp.currentX;
		int y = this.pos.currentY - vp.currentY;
		int dw = this.drawWidth >> 1;
		int dh = this.drawHeight >> 1;
		return (x + dw >= 0) && (x - dw <= this.game.tileCountX)
				&& (y + dh >= 0) && (y - dh <= this.game.tileCountY);
	}
	/** Like {@link #isOnScreen} but with an enlarged view rectangle, so
	 *  entities just past the edge count as near. */
	public boolean isNearScreen(final MovingPoint vp) {
		// The margin is half the view width on each side and a quarter of the view height above
		// and below.
		int dw = this.game.tileCountX >> 1;
		int dh = this.game.tileCountY >> 2;
		int x = this.pos.currentX - (vp.currentX - dw);
		int y = this.pos.currentY - (vp.currentY - dh);
		int w = this.drawWidth;
		int h = this.drawHeight;
		return (x + w >= 0) && (x - w <= this.game.tileCountX+ dw<<1)
				&& (y + h >= 0)
				&& (y - h <= this.game.tileCountY + dh<<1);
	}

	
	// Fixed-point helpers

	protected int toInt(int x) {
        return FixedMath.toInt(x);
    }
    protected int toFixed(int x) {
            return FixedMath.toFixed(x);
    }
	protected int multiply(int x, int y) {
		return FixedMath.multiply(x, y);
	}
    protected int sin(int x)
    {
    	return FixedMath.sin(x);
    }
    protected int cos(int x)
    {
        return FixedMath.cos(x);
    }
 

	public void setState(int state) {
              int lastState = this.state;
             this.state = state;
	}
    final void updateBar()
    {
        // Sets the width with no lag; healthMax must be non-zero.
        this.barWidth=this.game.healthBar.widths[0] * this.healthNow / this.healthMax;
    }
    /** Health-bar paint hook; no-op by default. */
    void drawIndicator(Graphics G, MovingPoint vp, int barY) {

    }
    final void drawBelow(Graphics gfx,MovingPoint vp)
    {
        // The bar sits at the bottom of the hit box. drawAbove places it drawHeight above the
        // hit-box top.
        drawIndicator(gfx,vp,toInt(this.pos.currentY - vp.currentY + this.hitOffsetY + this.hitHeight));
    }
    final void drawAbove(Graphics gfx,MovingPoint vp)
    {
        drawIndicator(gfx,vp,toInt(this.pos.currentY - vp.currentY + this.hitOffsetY - this.drawHeight));

    }
}
