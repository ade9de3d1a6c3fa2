/*
 * Holds a fixed-point position and a target it can move toward. The int constructor and setTarget
 * convert whole units with FixedMath.toFixed, while setTargetWithSpeed shifts by 8 bits. step
 * moves currentX and currentY toward the target by speed, and moving and changing stay true until
 * it arrives.
 */
package unnamed;

public final class MovingPoint implements GameConstants {
    public int currentX;
    public int currentY;

    public int targetX;
    public int targetY;
    public int stepsLeft;
    public int duration;
    public long lastTick;
    public long endTime;
    public boolean moving;
    /**
     * Total travel per step in fixed-point units, shared between the axes by step.
     */
    public int speed;
    public boolean changing;
    /**
     * 3 after setTarget, 1 after setTargetWithSpeed; nothing in this class reads it.
     */
    public int mode;

    public MovingPoint() {
        this.currentY = 0;
        this.currentX = 0;
    }

    public MovingPoint(final int x, final int y) {
        this.currentX = this.targetX = FixedMath.toFixed(x);
        this.currentY = this.targetY = FixedMath.toFixed(y);
    }
    /**
     * Round-trips the current position through FixedMath.toInt and back; the copy's target equals
     * that position and its other fields start at their defaults.
     */
    public final MovingPoint copy() {
        return new MovingPoint(FixedMath.toInt(this.currentX), FixedMath.toInt(this.currentY));
    }

    /**
     * Only the current coordinates are taken; targets, speed and flags stay as they were.
     */
    public final void assign(final MovingPoint other) {
        this.currentX = other.currentX;
        this.currentY = other.currentY;
    }

    /**
     * Sets no speed, so step moves at whatever speed was set last.
     */
    public final void setTarget(final int x, final int y) {
        this.targetX = FixedMath.toFixed(x);
        this.targetY = FixedMath.toFixed(y);
        this.duration = 15;
        this.moving = true;

        if (this.duration == 0) {
            this.currentX = this.targetX;
            this.currentY = this.targetY;
        }
        this.mode = 3;
    }

    /**
     * speed 0 puts the point on the target at once, leaving step nothing to do.
     */
    public final void setTargetWithSpeed(final int x, final int y, final int speed) {
        this.targetX = x << 8;
        this.targetY = y << 8;
        this.speed = speed;

        if (speed == 0) {
            this.currentX = this.targetX;
            this.currentY = this.targetY;
        }
        this.moving = true;
        this.changing = true;
        this.mode = 1;
    }

    // Moves toward the target by speed, split between the axes by their remaining distance.
    public final void step() {
        this.changing = false;
        this.moving = false;

        // At the target both flags stay false and nothing moves.
        if (this.currentX != this.targetX || this.currentY != this.targetY) {
            this.changing = true;
            this.moving = true;
            final int distX = Math.abs(this.targetX - this.currentX);
            final int distY = Math.abs(this.targetY - this.currentY);
            // Each axis gets speed in proportion to its share of the remaining distance: distances
            // 300 and 100 with speed 256 give steps 192 and 64. Distances must stay below 2^23 so
            // distX << 8 fits in an int.
            final int stepX = (distX << 8) / (distX + distY) * this.speed >> 8;
            final int stepY = (distY << 8) / (distX + distY) * this.speed >> 8;

            if (this.targetX - this.currentX > 0) {
                // Clamping to the target stops overshoot on the last step.
                this.currentX = Math.min(this.currentX + stepX, this.targetX);
            } else {
                this.currentX = Math.max(this.currentX - stepX, this.targetX);
            }
            if (this.targetY - this.currentY > 0) {
                this.currentY = Math.min(this.currentY + stepY, this.targetY);
            } else {
                this.currentY = Math.max(this.currentY - stepY, this.targetY);
            }

            if (this.currentX == this.targetX && this.currentY == this.targetY) {
                this.changing = false;
                this.moving = false;
            }
        }
    }
}
