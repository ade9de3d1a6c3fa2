package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base for all game objects. Defines position, velocity,
 * collision, health-bar and fixed-point helpers shared by every object.
 *
 * Children override {@link #update}, {@link #initState}, and {@link #onCollide}
 * to provide object-specific behaviour. {@link #target} lets an actor
 * track another.
 */
public abstract class Actor implements GameConstants {

	public int facing;
	public int type;
	public int state;

	protected Game game;

	public MovingPoint position;
	public MovingPoint velocity;

	public int drawHeight;
	public int drawWidth;

	public int health;
	public int maxHealth;

	public int maxSpeed;
	public int speed;
	public int accel;
	public int scoreValue;
	
	public int shape;

	public int offsetX;
	public int offsetY;
	public int width;
	public int hitWidth;
	public int hitHeight;
	public int height;
	public int boxOffset;
	public int boxWidth;

	public boolean passThrough;

	public Actor target;
	public boolean active;
	public int childIndex;
	/** Displayed health-bar fill width. */
	public int barWidth;
	/** Draws this actor relative to {@code view}. */
	public abstract void draw(Graphics gfx,MovingPoint view);
	/**
	 * Test box/box, box/circle or circle/circle overlap. Returns true when the
	 * two actors' hit shapes intersect this frame. An actor facing away from
	 * the other never hits it, unless the other is a type 1 actor of kind 14.
	 */
	public final boolean collidesWith(final Actor other) {

        int dx=other.position.currentX-this.position.currentX;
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
        int boxW=this.boxWidth;
        // The box height includes boxOffset, and the box is moved up by boxOffset.
        int boxH = this.height+this.boxOffset;
        // The other's width comes from its width and its height from height.
        int otherWidth = other.width;
        int otherHeight = other.height;
        int x;
        int y;
        // Positions include this tick's velocity, so the test is made where both actors will be.
        x=(this.position.currentX + this.velocity.currentX + this.offsetX);
		// Facing 128 shifts this box left by half its width.
		if(this.facing==128)
		    x-=this.boxWidth>>1;

        y=(this.position.currentY + this.velocity.currentY + this.offsetY- this.boxOffset);
        int otherX = other.position.currentX + other.velocity.currentX + other.offsetX;
        int otherY= other.position.currentY + other.velocity.currentY + other.offsetY;

		switch (this.shape) {
		case 0:
			switch (other.shape) {
			case 0:
					return (x < otherX + otherWidth)
					&& (x + boxW > otherX)
					&& (y < otherY + otherHeight)
					&& (y + boxH > otherY);
			case 1:
				// box/circle
				return (otherX + otherWidth > x) && (otherX - otherWidth < x + boxW)
						&& (otherY + otherWidth > y) && (otherY - otherWidth < y + boxH);
			}
			break;
		case 1:
			switch (other.shape) {
			case 0:
				// circle/box
				return (x + this.width > otherX)
						&& (x - this.width < otherX + otherWidth)
						&& (y + this.width > otherY)
						&& (y - this.width < otherY
								+ otherHeight);
			case 1:
				int r = this.width + other.width;
				// Uses an approximate distance, so edge cases near r may differ from the exact
				// Euclidean test.
				int distance = Game.approximateDistance(x, y, otherX, otherY);
				return (distance < r);
			}
			break;
		}
		// Any shape other than 0 or 1 never collides.
		return false;

	}
	/* Contact hook; no-op by default. */
	public void onContact(Actor other)
	{

	}
	public void onCollide(Actor other)
	{

	}
	/** Hook for a hit from another actor in Game's pair test, besides onCollide; no-op by default. */
	public void onHit(Actor other)
	{

	}
	/** Damage hook, called by whatever hits this actor; no-op by default. */
	public void takeHit(Actor source)
	{

	}
	/** Takes the actor out of play (state 4) without counting it as a kill. */
	public void remove()
	{
		this.state = 4;
	}
	public void kill()
	{
        // Base death state. isDone also accepts 3.
        state=4;
	}
	/**
	 * Per-tick logic hook; no-op by default.
	 */
	public void update(final long now) {

	}
	/**
	 * Initialisation hook; no-op by default.
	 */
	public void initState() {		
	}
	public final boolean isDone() {
		if (this.state == 4 || this.state == 3)
			return true;
		return false;
	}
	public int bottomY()
	{
		// Sum of y, offsetY and height: the far y edge of the hit box.
		return this.position.currentY+this.offsetY+this.height;
	}
	/** True when the sprite's bounds overlap the current view rectangle. */
	public boolean isOnScreen(final MovingPoint vp) {
		int x = this.position.currentX - vp.currentX;
		int y = this.position.currentY - vp.currentY;
		int dw = this.drawWidth >> 1;
		int dh = this.drawHeight >> 1;
		return (x + dw >= 0) && (x - dw <= this.game.viewWidthFixed)
				&& (y + dh >= 0) && (y - dh <= this.game.viewHeightFixed);
	}
	/** Like {@link #isOnScreen} but with an enlarged view rectangle, so
	 *  entities just past the edge count as near. */
	public boolean isNearScreen(final MovingPoint vp) {
		// The margin is half the view width on each side and a quarter of the view height above
		// and below.
		int dw = this.game.viewWidthFixed >> 1;
		int dh = this.game.viewHeightFixed >> 2;
		int x = this.position.currentX - (vp.currentX - dw);
		int y = this.position.currentY - (vp.currentY - dh);
		int w = this.drawWidth;
		int h = this.drawHeight;
		return (x + w >= 0) && (x - w <= this.game.viewWidthFixed+ (dw<<1))
				&& (y + h >= 0)
				&& (y - h <= this.game.viewHeightFixed + (dh<<1));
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
             this.state = state;
	}
    final void updateBar()
    {
        // Sets the width with no lag; maxHealth must be non-zero.
        this.barWidth=this.game.healthBar.widths[0] * this.health / this.maxHealth;
    }
    /** Health-bar paint hook; no-op by default. */
    void drawIndicator(Graphics g, MovingPoint vp, int barY) {

    }
    final void drawBelow(Graphics gfx,MovingPoint vp)
    {
        // The bar sits at the bottom of the hit box. drawAbove places it drawHeight above the
        // hit-box top.
        drawIndicator(gfx,vp,toInt(this.position.currentY - vp.currentY + this.offsetY + this.height));
    }
    final void drawAbove(Graphics gfx,MovingPoint vp)
    {
        drawIndicator(gfx,vp,toInt(this.position.currentY - vp.currentY + this.offsetY - this.drawHeight));

    }
}
