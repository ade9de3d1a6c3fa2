/*
 * Represents one node in a tree of on-screen elements that is configured from named attributes,
 * measured, positioned, animated and hit-tested. applyAttribute fills the fields first; arrange
 * then resolves edge anchoring and scales design coordinates to the real view, calling
 * computeLayout, which measures children before their parent. update is driven with a time delta
 * each tick and advances scroll inertia, a motion record, a frame loop and an entry or exit
 * transition, then recurses into children and hides an exiting widget once it and its children are
 * idle. show and hide start transitions that cascade down the tree with accumulated delays, and
 * findTarget walks the tree to return the deepest enabled widget under a touch. A phase of 1 means
 * idle; any other phase marks a transition in progress and blocks touch hits.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Widget
implements GameConstants
{
	public Scene screen;
	public String name;
	public String navUp;
	public String navDown;
	public String navLeft;
	public String navRight;
	public String navSelect;
	public String softkeyFirst;
	public String softkeySecond;
	public String image;
	public CompressedText text;
	/**
	 * Filled by Font.wrap: element 0 is the line count, and elements i and i+1 bound line i, so a
	 * wrap with n lines has n+2 entries.
	 */
	public short[] lineOffsets;
	public short transform;
	/**
	 * baseX and baseY keep the declared x and y so arrange can turn them into a distance from the
	 * parent's right or bottom edge when the widget is anchored there; left and top are the
	 * working positions.
	 */
	public short baseX;
	private short baseY;
	public short width;
	public short height;
	public short left;
	public short top;
	/**
	 * Displacement added to left/top while moving or transitioning; it is recomputed from absolute
	 * positions on every transition step.
	 */
	public short offsetX;
	public short offsetY;
	
	/**
	 * 1 is idle, 0 is entering, 2 is exiting, 3 is set by startMove and overwritten by both
	 * transition starters; update animates phases 0, 2 and 3.
	 */
	public short phase;
	public short transIn;
	public short transOut;
	/**
	 * 0 steps frames forward, 1 steps them backward; other values leave frameIndex unchanged.
	 */
	private short animType;
	public short frameInterval;
	/**
	 * Passes left in the frame loop; -1 loops forever.
	 */
	private short repeatCount;
	/**
	 * Transition endpoints in absolute screen coordinates, not relative to the parent.
	 */
	private short startX;
	private short startY;
	private short endX;
	private short endY;
	private short easingType;
	private short easeStrength;
	/**
	 * 0 to 255; findTarget skips children whose alpha is 0.
	 */
	public short alpha;
	private short savedAlpha;
	private short targetAlpha;
	
	public short type;
	public short frameIndex;
	public short pressState;
	public short frameCount;
	/**
	 * Bit 8 measures x from the right edge and 0x20 measures y from the bottom; adding bit 4 or
	 * 0x10 to them stretches the width or height instead. Any of these bits stops arrange scaling
	 * that axis.
	 */
	private short anchor;
	/**
	 * Bit 1 centres horizontally and 8 right-aligns; bit 2 centres vertically and 0x20
	 * bottom-aligns. The position then names that point of the box rather than its top-left
	 * corner.
	 */
	public short alignment;
	private short textId;
	/**
	 * Previous touch point for drag scrolling; -1 means there is none, and arrange resets it.
	 */
	private short lastTouchX;
	private short lastTouchY;
	/**
	 * Smallest size that fits content and children; getWidth and getHeight fall back to these when
	 * the declared size is 0.
	 */
	private short minWidth;
	private short minHeight;
	public short contentWidth;
	public short contentHeight;
	int color;
	
	/**
	 * Both are in 8-bit fixed point (256 per pixel), as the shifts in findTarget and the snap
	 * threshold in update show.
	 */
	public long scrollSpeed;
	public long scrollOffset;
	/**
	 * Sum of all deltas passed to update; nextFrameTime, the delays and the durations are measured
	 * on this same clock.
	 */
	public long elapsedTime;
	
	private long nextFrameTime;
	private long animStartTime;
	/**
	 * Positive while a transition waits to start; update sets it to -1 once the wait has passed.
	 */
	private long delay;
	private long transInDelay;
	private long transOutDelay;
	private long transInDuration;
	private long transOutDuration;
	private long animDuration;
	public boolean moving;
	public boolean enabled;
	public boolean visible;
	private boolean declaredVisible;
	
	
	public boolean exiting;
	public boolean scrolling;
	public boolean allowFocus;
	public boolean focused;
	
	public boolean mask;
	public boolean drawTiled;
	public boolean animating;
	private boolean transitionDone;
	/**
	 * Recomputed on each update from the children; startTransitionOut also sets it on every
	 * ancestor so no ancestor hides before the exit has run.
	 */
	private boolean hasActiveChild;
	
	
	public Widget previousFocus;
	/**
	 * Motion record advanced by update while moving is true: originX/originY is the current
	 * fixed-point position, frameIndex/frameCount the change per time unit, startTime the time it
	 * ends, endTime the last update time and sizeX/sizeY the final position.
	 */
	public ObjectState motion;
	public Image bitmap;
	public FrameRange sprite;
	public ValueHolder fontHolder;
	
	public Widget parent;
	public Vector children;
	public Hashtable childrenByName;
	
    /**
     * Starts idle (phase 1), visible, enabled and opaque. A frameCount of 1 makes a forward loop
     * wrap on every step until a sprite sets the real count, and an easeStrength of 20 gives the
     * back and overshoot easings a strength of 0.2.
     */
    public Widget(String itemName)
    {
        name = itemName;
        children = new Vector();
        childrenByName = new Hashtable(2);
        navSelect = "";
        enabled = true;
        visible = true;
        frameIndex = 0;
        pressState = 0;
        frameCount = 1;
        animType = 0;
        animating = false;
        repeatCount = 0;
        frameInterval = 40;
        offsetX = 0;
        offsetY = 0;
        alpha = 255;
        elapsedTime = 0L;
        phase = 1;
        transIn = 0;
        transOut = 0;
        type = -1;
        easeStrength = 20;
        transform = 0;
    }

    /**
     * Keys are compared one after another, and an unknown key changes nothing. Numeric values are
     * cast to short, so values outside -32768..32767 wrap.
     */
    public final void applyAttribute(Setting setting)
    {
        String key = setting.key;
        if(key.equals("name"))
            name = setting.value;
        else if(key.equals("visible"))
            visible = declaredVisible = setting.flag;
        else if(key.equals("enabled"))
            enabled = setting.flag;
        else if(key.equals("allowFocus"))
            allowFocus = setting.flag;
        else if(key.equals("mask"))
            mask = setting.flag;
        else if(key.equals("type"))
            type = (short)setting.number;
        else if(key.equals("text_id"))
        {
            textId = (short)setting.number;
            // The text is loaded as soon as the id arrives, so later layout can measure it.
            text = Font.loadText(textId, null);
        } else
        if(key.equals("x"))
            left = baseX = (short)setting.number;
        else if(key.equals("y"))
            top = baseY = (short)setting.number;
        else if(key.equals("width"))
            width = (short)setting.number;
        else if(key.equals("height"))
            height = (short)setting.number;
        else if(key.equals("nav_up"))
            navUp = setting.value;
        else if(key.equals("nav_down"))
            navDown = setting.value;
        else if(key.equals("nav_left"))
            navLeft = setting.value;
        else if(key.equals("nav_right"))
            navRight = setting.value;
        else if(key.equals("nav_select"))
            navSelect = setting.value;
        else if(key.equals("nav_back"))
        {
            // accepted but not stored
        }
        else if(key.equals("softkey1"))
            softkeyFirst = setting.value;
        else if(key.equals("softkey2"))
            softkeySecond = setting.value;
        else if(key.equals("trans_in"))
            transIn = (short)setting.number;
        else if(key.equals("trans_in_delay"))
            transInDelay = (short)setting.number;
        else if(key.equals("trans_in_duration"))
            transInDuration = (short)setting.number;
        else if(key.equals("trans_out"))
            transOut = (short)setting.number;
        else if(key.equals("trans_out_delay"))
            transOutDelay = (short)setting.number;
        else if(key.equals("trans_out_duration"))
            transOutDuration = (short)setting.number;
        else if(key.equals("draw_tiled"))
            drawTiled = setting.flag;
        else if(key.equals("anchor"))
        {
            anchor = (short)setting.number;
        } else
        if(key.equals("alignment"))
            alignment = (short)setting.number;
        else
        if(key.equals("image"))
            image = setting.value;
        else
        if(key.equals("color"))
            color = setting.number & 0xffffff;
        else
        if(key.equals("scrolling"))
            scrolling = setting.flag;
    }	
    /**
     * Measures this subtree bottom-up and sets contentWidth/contentHeight and minWidth/minHeight.
     * It does not move any widget.
     */
    public final void computeLayout()
    {
        int outerMinX = 0;
        int outerMinY = 0;
        int outerMaxX = 0;
        int outerMaxY = 0;
        int innerMinX = 0;
        int innerMinY = 0;
        int innerMaxX = 0;
        int innerMaxY = 0;

        // Children are measured first, so the getWidth and getHeight calls below read their fresh
        // minimum sizes.
        for(int i = 0; i < children.size(); i++)
            ((Widget)children.elementAt(i)).computeLayout();

        // The three sources are checked in turn, so a sprite's first frame overrides a bitmap and
        // text overrides both when a font is set.
        contentWidth = contentHeight = 0;
        if(bitmap != null)
        {
            contentWidth = (short)bitmap.getWidth();
            contentHeight = (short)bitmap.getHeight();
        }
        if(sprite != null)
        {
            contentWidth = (short)sprite.widths[0];
            contentHeight = (short)sprite.heights[0];
        }
        if(fontHolder != null)
        {
            Font.setFont(fontHolder.value);
            contentHeight = (short)Font.getHeight();
            // Type 4 wraps text to the parent's width (or its own when it has no parent). For
            // example, lineOffsets {2, 0, 10, 18} gives two lines of 10 and 8 characters; the
            // width is the wider line and the height is twice the font height.
            if(type == 4)
            {
                short maxWidth = parent != null ? parent.getWidth() : getWidth();
                lineOffsets = null;
                lineOffsets = Font.wrap(text, maxWidth);
                short lineCount = lineOffsets[0];
                contentWidth = 0;
                for(int i = 1; i <= lineCount; i++)
                    contentWidth = (short)Math.max(contentWidth, Font.getSubstringWidth(text, lineOffsets[i], lineOffsets[i + 1] - lineOffsets[i]));
                contentHeight *= lineCount;
            } else
            {
                contentWidth = (short)Font.getTextWidth(text);
            }
        }
        // The minimum is the larger of content and declared size, so a declared size never shrinks
        // below the content.
        minWidth = (short)Math.max(contentWidth, width);
        minHeight = (short)Math.max(contentHeight, height);
        // First pass: bounding box of visible children not anchored to the right or bottom,
        // because anchored ones are placed from this widget's size, which is not yet known. The
        // bounds start at 0, so the box always includes the origin: children at x=-5 (width 20)
        // and x=30 (width 10) span -5..40, 45 wide.
        if(children.size() > 0)
        {
            for(int i = 0; i < children.size(); i++)
            {
                Widget child;
                if((child = (Widget)children.elementAt(i)).visible)
                {
                    int childX = child.left;
                    int childY = child.top;

                    if((child.alignment & 1) != 0)
                        childX -= child.getWidth() / 2;
                    else if((child.alignment & 8) != 0)
                        childX -= child.getWidth();
                    if((child.alignment & 2) != 0)
                        childY -= child.getHeight() / 2;
                    else if((child.alignment & 0x20) != 0)
                        childY -= child.getHeight();
                    if((child.anchor & 8) == 0 && (child.anchor & 0x20) == 0)
                    {
                        outerMinX = Math.min(childX, outerMinX);
                        outerMinY = Math.min(childY, outerMinY);
                        outerMaxX = Math.max(childX + child.getWidth(), outerMaxX);
                        outerMaxY = Math.max(childY + child.getHeight(), outerMaxY);
                    }
                }
            }
            // ObjectState is used only as a pair here; originX/originY carry the width and height.
            ObjectState outerSize = new ObjectState(outerMaxX - outerMinX, outerMaxY - outerMinY);
            contentWidth = (short)Math.max(contentWidth, outerSize.originX);
            contentHeight = (short)Math.max(contentHeight, outerSize.originY);
            // Second pass: now that contentWidth/contentHeight exist, anchored children are placed
            // as that size minus their base, and offsets are included. The result only raises the
            // minimum size.
            for(int j = 0; j < children.size(); j++)
            {
                Widget child;
                if((child = (Widget)children.elementAt(j)).visible)
                {
                    int childX = child.left + child.offsetX;
                    int childY = child.top + child.offsetY;
                    if((child.anchor & 0x20) != 0)
                        childY = contentHeight - child.baseY;
                    if((child.anchor & 8) != 0)
                        childX = contentWidth - child.baseX;
                    if((child.alignment & 1) != 0)
                        childX -= child.getWidth() / 2;
                    else if((child.alignment & 8) != 0)
                        childX -= child.getWidth();
                    if((child.alignment & 2) != 0)
                        childY -= child.getHeight() / 2;
                    else if((child.alignment & 0x20) != 0)
                        childY -= child.getHeight();
                    innerMinX = Math.min(childX, innerMinX);
                    innerMinY = Math.min(childY, innerMinY);
                    innerMaxX = Math.max(childX + child.getWidth(), innerMaxX);
                    innerMaxY = Math.max(childY + child.getHeight(), innerMaxY);
                }
            }
            ObjectState innerSize = new ObjectState(innerMaxX - innerMinX, innerMaxY - innerMinY);
            minWidth = (short)Math.max(innerSize.originX, minWidth);
            minHeight = (short)Math.max(innerSize.originY, minHeight);
        }
    }

    /** Height of the content (text lines, image or children). */
    public final int textHeight()
    {
        return contentHeight;
    }

    /** The declared height, the part of the content that shows. */
    public final int visibleHeight()
    {
        return height;
    }

    /**
     * A declared width of 0 means automatic, in which case the measured minimum is returned.
     */
    public final short getWidth()
    {
        if(width == 0)
            return minWidth;
        else
            return width;
    }

    public final short getHeight()
    {
        if(height == 0)
            return minHeight;
        else
            return height;
    }

    /**
     * Unlike getHeight, falls back to contentHeight, which counts only the first-pass children and
     * not bottom-anchored ones.
     */
    public final short getDisplayHeight()
    {
        if(height == 0)
            return contentHeight;
        else
            return height;
    }

    /**
     * Re-measures, then resolves this widget's position and size and recurses. Each child's own
     * arrange re-measures its parent's whole subtree again.
     */
    public final void arrange()
    {
        lastTouchX = -1;
        lastTouchY = -1;
        scrollOffset = scrollSpeed = 0L;

        // The parent is measured so anchoring below can read the parent's current sizes.
        if(parent != null)
            parent.computeLayout();
        else
            computeLayout();

        if(sprite != null)
        {
            frameCount = (short)sprite.frameCounts[0];
        }
        // Restarts a loop that was playing so it picks up the new frame count.
        if(animating && repeatCount != 0)
            startLoop(animType, repeatCount);

        // Bottom anchoring: top = parent height - baseY, e.g. a parent height of 200 and baseY 30
        // give top 170. Without a parent the screen's view height is used.
        if((anchor & 0x20) != 0 && (anchor & 0x10) == 0)
            top = (short)((parent != null ? (int)parent.getDisplayHeight() : screen.viewHeight) - baseY);
        if((anchor & 8) != 0 && (anchor & 4) == 0)
            left = (short)((parent != null ? (parent.width != 0 ? parent.width : parent.contentWidth) : (short)screen.viewWidth) - baseX);
        // Example: viewHeight 320 and layoutHeight 240 give a scale of 4/3, so a top of 60 becomes
        // 80.
        if((anchor & 0x20) == 0 && (anchor & 0x10) == 0)
        {
			// Unanchored coordinates are scaled by the ratio viewSize/offset of the screen in fixed
			// point, mapping design coordinates to the actual screen.
			int scaleY = FixedMath.divide(FixedMath.toFixed(screen.viewHeight), FixedMath.toFixed(screen.layoutHeight));
			top = (short)FixedMath.toInt(FixedMath.multiply(FixedMath.toFixed(top), scaleY));
        }
        if((anchor & 8) == 0 && (anchor & 4) == 0)
        {
            int scaleX = FixedMath.divide(FixedMath.toFixed(screen.viewWidth), FixedMath.toFixed(screen.layoutWidth));
            left = (short)FixedMath.toInt(FixedMath.multiply(FixedMath.toFixed(left), scaleX));
        }
        // Stretching keeps the bottom margin from the design layout: layoutHeight 240, top 20 and
        // height 200 leave a margin of 20, so with viewHeight 320 the height becomes 280.
        if((anchor & 0x20) != 0 && (anchor & 0x10) != 0 && height != 0)
        {
            short topEdge = top;
            int bottomMargin = screen.layoutHeight - (top + height);
            height = (short)((screen.viewHeight - bottomMargin) - topEdge);
        }
        if((anchor & 8) != 0 && (anchor & 4) != 0 && width != 0)
        {
            short leftEdge = left;
            int rightMargin = screen.layoutWidth - (left + width);
            width = (short)((screen.viewWidth - rightMargin) - leftEdge);
        }
        // Children are arranged after this widget so they see its final size.
        for(int i = 0; i < children.size(); i++)
            ((Widget)children.elementAt(i)).arrange();
    }

    /**
     * A widget stays active while transitioning, moving or having an active child; parents use
     * this to delay hiding.
     */
    public final boolean isActive()
    {
        return phase != 1 || moving || hasActiveChild;
    }

    /**
     * Left edge after alignment, e.g. left 100 with width 40 centred gives 80.
     */
    private short getAnchoredX()
    {
        short anchored = left;
        if((alignment & 1) != 0)
            anchored -= getWidth() / 2;
        else if((alignment & 8) != 0)
            anchored -= getWidth();
        return anchored;
    }

    private short getAnchoredY()
    {
        short anchored = top;
        if((alignment & 2) != 0)
            anchored -= getHeight() / 2;
        else if((alignment & 32) != 0)
            anchored -= getHeight();
        return anchored;
    }

    /**
     * Adds the aligned position and offset of each ancestor up to the root; the horizontal sum has
     * no scroll term.
     */
    private short getAbsoluteX()
    {
        short absolute = (short)(getAnchoredX() + offsetX);
        for(Widget widget = parent; widget != null; widget = widget.parent)
            absolute = (short)(absolute + (widget.getAnchoredX() + widget.offsetX + FixedMath.toInt(0L)));

        return absolute;
    }

    /**
     * Same walk as getAbsoluteX, but each ancestor's scroll offset is added as well.
     */
    private short getAbsoluteY()
    {
        short absolute = (short)(getAnchoredY() + offsetY);
        for(Widget widget = parent; widget != null; widget = widget.parent)
            absolute = (short)(absolute + (widget.getAnchoredY() + widget.offsetY + FixedMath.toInt(widget.scrollOffset)));

        return absolute;
    }

    public final void show()
    {
        exiting = false;
        visible = true;
        startTransitionIn(0L);
    }

    /**
     * Visibility is dropped at once only when neither this widget nor any descendant runs an exit;
     * startTransitionOut has already marked this widget when a descendant has one. Otherwise
     * update hides it when everything is idle.
     */
    public final void hide()
    {
        exiting = true;
		
		startTransitionOut(0L);
		
        if(transOut == 0 && !hasActiveChild)
            visible = false;
    }

    /**
     * Steps run in a fixed order: clock, scroll inertia, motion, frame loop, transition, children,
     * then the final hide check, which depends on hasActiveChild as recomputed by the children
     * step.
     */
    public final void update(int delta)
    {
        elapsedTime += delta;

        if(enabled && scrolling)
        {
            // Scrolling applies only when content overflows the declared height. The speed loses
            // 18% per tick.
            if(contentHeight > height)
            {
                scrollOffset -= scrollSpeed;
                scrollSpeed = (scrollSpeed * 82L) / 100L;
                // Overscroll past the top decays toward 0 and snaps to 0 below 256, one pixel.
                if(scrollOffset > 0L)
                {
                    scrollOffset = (scrollOffset * 82L) / 100L;
                    if(scrollOffset < 256L)
                        scrollOffset = 0L;
                }
                // Past the bottom limit the excess shrinks by 18% per tick: with height 100 and
                // content 300 the limit is -51200, so -52200 becomes -52020.
                long minScroll = ((long)height - (long)contentHeight) << 8;
                if(scrollOffset < minScroll)
                    scrollOffset = minScroll - ((minScroll - scrollOffset) * 82L) / 100L;
            }
        }
        if(moving)
        {
            ObjectState motion = this.motion;
            long now = elapsedTime;

            // Time since the previous motion step; the position advances by velocity times this
            // until the end time, then snaps to the target and clears dirty, which ends the
            // motion.
            int step = (int)(now - motion.endTime);
            if(now < motion.startTime)
            {
                motion.originX += motion.frameIndex * step;
                motion.originY += motion.frameCount * step;
            } else
            {
                motion.originX = motion.sizeX;
                motion.originY = motion.sizeY;
                motion.dirty = false;
            }
            motion.endTime = now;
            // The offset is the fixed-point position minus the resting position, so drawing at
            // left+offsetX lands on it.
            offsetX = (short)(FixedMath.toInt(this.motion.originX) - left);
            offsetY = (short)(FixedMath.toInt(this.motion.originY) - top);
            moving = this.motion.dirty;
        }
        if(animating && elapsedTime > nextFrameTime)
        {
            nextFrameTime = elapsedTime + frameInterval;
            // Type 3 scrolls one pixel left per frame and re-enters at the parent's right edge
            // once it is fully off the left.
            if(type == 3 && parent != null)
            {
                offsetX--;
                if(offsetX < -left - getWidth())
                    offsetX = (short)(parent.getWidth() - left);
            } else
            {
                switch(animType)
                {
                case 0:
                    // A wrap uses one repeat; with repeat 1 the loop stops on the last frame after
                    // one pass, and with 2 after two passes.
                    if(++frameIndex >= frameCount)
                    {
                        if(repeatCount != -1)
                            if(--repeatCount <= 0)
                            {
                                frameIndex = (short)(frameCount - 1);
                                animating = false;
                                break;
                            }
                        frameIndex = 0;
                    }
                    break;

                case 1:
                    // Reverse mode mirrors the forward case and stops on frame 0.
                    if(--frameIndex < 0)
                    {
                        if(repeatCount != -1)
                            if(--repeatCount <= 0)
                            {
                                frameIndex = 0;
                                animating = false;
                                break;
                            }
                        frameIndex = (short)(frameCount - 1);
                    }
                    break;
                }
            }
        }
		
        switch(phase)
        {
        case 0:
        case 2:
        case 3:
        {
            int timeElapsed = (int) (elapsedTime - animStartTime);
            int remainingTime = (int) (animDuration - timeElapsed);
            int safeDuration = (int) Math.max(animDuration, 1L);

            // While delay is positive, this only waits. When the wait ends it restarts the clock
            // so the easing starts from 0.
            if (delay > 0L)
            {
                if (timeElapsed >= delay) {
                    animStartTime = elapsedTime;
                    delay = -1L;
                }
            } else {
                ObjectState startPosition = new ObjectState(startX, startY);
                ObjectState endPosition = new ObjectState(endX, endY);
                int dx = startPosition.originX - endPosition.originX;
                int dy = startPosition.originY - endPosition.originY;
                long distance = FixedMath.sqrt(dx * dx + dy * dy);
                int fromX = startPosition.originX;
                int fromY = startPosition.originY;
                int toX = endPosition.originX;
                int toY = endPosition.originY;
                int absDx = Math.abs(fromX - toX);
                int absDy = Math.abs(fromY - toY);
                int angle;
                // direction of travel in 256-step angle units
                if(absDx == 0)
                {
                    if(toY > fromY)
                        angle = 64;
                    else if(toY < fromY)
                        angle = 192;
                    else
                        angle = 0;
                } else
                {
                    // The first-quadrant arctangent of |dy|/|dx| is moved into the quadrant of
                    // travel and wrapped to 0..255.
                    angle = FixedMath.arctan(FixedMath.divide(absDy, absDx));
                    if(toX >= fromX && toY <= fromY)
                        angle = 256 - angle;
                    else
                    if(toX < fromX && toY <= fromY)
                        angle += 128;
                    else
                    if(toX < fromX && toY > fromY)
                        angle = 128 - angle;
                    angle &= 0xff;
                }
                long direction = angle;

                // Elapsed time is clamped to the duration. safeDuration is at least 1, which keeps
                // a zero duration from producing a negative or runaway parameter.
                timeElapsed = Math.min(timeElapsed, safeDuration);
                int eased = 0;
                // easeParam runs from 0 to 1 in fixed point as the elapsed time reaches the
                // duration.
                int easeParam = (int)FixedMath.divideLong(FixedMath.toFixed(timeElapsed), FixedMath.toFixedLong(safeDuration));
                int halfUnit = FixedMath.toFixed(1) / 2;
                int strength = FixedMath.divide(FixedMath.toFixed(easeStrength), FixedMath.toFixed(100));
                if(remainingTime > 0)
                {
                    // Each case turns the straight distance into a distance travelled: 0 is
                    // linear, 1 eases in and out (half sine from -1 to 1, shifted to 0..1), 2
                    // starts slowly, 3 ends slowly, 4 pulls back by up to strength times the
                    // distance over the first 70% and then runs straight, and 5 arrives by 30% and
                    // then overshoots and returns. Any other type, such as 6, leaves eased at 0 so
                    // only alpha changes.
                    switch(easingType)
                    {
                        case 0:
                            eased = ScreenManager.addScaled(0, (int) distance, easeParam);
                            break;

                        case 1:
                            eased = FixedMath.multiply((int) distance, FixedMath.multiply(halfUnit, FixedMath.sin(ScreenManager.addScaled(192, 64, easeParam))) + halfUnit);
                            break;

                        case 2:
                            eased = FixedMath.multiply((int) distance, FixedMath.sin(ScreenManager.addScaled(192, 256, easeParam)) + FixedMath.toFixed(1));
                            break;

                        case 3:
                            eased = FixedMath.multiply((int) distance, FixedMath.sin(ScreenManager.addScaled(0, 64, easeParam)));
                            break;

                        case 4:
                        {
                            int split = FixedMath.divide(FixedMath.toFixed(70), FixedMath.toFixed(100));
                            if (easeParam < split) {
                                eased = (int) FixedMath.multiplyLong(distance, -FixedMath.multiply(FixedMath.sin(ScreenManager.addScaled(0, 128, FixedMath.divide(easeParam, split))), strength));
                                break;
                            }
                            eased = ScreenManager.addScaled(0, (int) distance, FixedMath.divide(easeParam - split, FixedMath.toFixed(1) - split));
                            break;
                        }

                        case 5:
                        {
                            int split = FixedMath.divide(FixedMath.toFixed(30), FixedMath.toFixed(100));
                            if (easeParam < split) {
                                eased = ScreenManager.addScaled(0, (int) distance, FixedMath.divide(easeParam, split));
                                break;
                            }
                            eased = (int) (distance + FixedMath.multiply((int) distance, FixedMath.multiply(FixedMath.sin(ScreenManager.addScaled(0, 128, FixedMath.divide(easeParam - split, FixedMath.toFixed(1) - split))), strength)));
                            break;
                        }

                        default:
                            break;
                    }

                    // Alpha moves linearly from the value saved at the start toward the target.
                    alpha = (short)ScreenManager.addScaled(savedAlpha, targetAlpha, easeParam);
                    if (endX != startX) {
                        // The offset is cleared first so getAbsoluteX returns the resting
                        // position, and the new offset is the start minus that, plus the eased
                        // step along the direction.
                        offsetX = 0;
                        offsetX = (short)(startX - getAbsoluteX() + FixedMath.multiply(eased, FixedMath.cos((int) direction)));
                    }
                    if (endY != startY) {
                        offsetY = 0;
                        offsetY = (short)(startY - getAbsoluteY() + FixedMath.multiply(eased, FixedMath.sin((int) direction)));
                    }
                } else
                {
                    // Once time runs out, the widget snaps exactly to the end and alpha to its
                    // target, then returns to idle.
                    alpha = targetAlpha;
                    if (endX != startX) {
                        offsetX = 0;
                        offsetX = (short) (endX - getAbsoluteX());
                    }
                    if (endY != startY) {
                        offsetY = 0;
                        offsetY = (short) (endY - getAbsoluteY());
                    }
                    // Only an exit transition hides the widget here; an entry leaves it visible.
                    if (exiting & phase == 2)
                        visible = false;

                    phase = 1;
                }
            }
            break;
        }

        default:
            break;
        }
        // Children are updated within this call, so they always use the same delta as their
        // parent.
        hasActiveChild = false;
        if(children.size() > 0)
        {
            for(int i = 0; i < children.size(); i++)
            {
                Widget child;
                (child = (Widget)children.elementAt(i)).update(delta);
                hasActiveChild |= child.isActive();
            }

        }
        // An exiting widget with no exit of its own hides here once all its children are idle.
        if(exiting && phase == 1 && !hasActiveChild)
            visible = false;
    }

    /**
     * parentX/parentY are the parent's accumulated top-left in screen coordinates. Returns the
     * deepest hit descendant, this widget, or null.
     */
    public final Widget findTarget(TouchEvent event, int parentX, int parentY)
    {
        int eventX = event.x;
        int eventY = event.y;

        int originX = offsetX + parentX;
        int originY = offsetY + parentY;

		int widgetX = originX + left;
		int widgetY = originY + top;
		
		if((alignment & 1) != 0)
			widgetX -= getWidth() / 2;
		else if((alignment & 8) != 0)
			widgetX -= getWidth();
		
		if((alignment & 2) != 0)
			widgetY -= getHeight() / 2;
		else if((alignment & 32) != 0)
			widgetY -= getHeight();
		
		// a width without a height makes a round hit area
		boolean round = getWidth() > 0 && getHeight() == 0;

		long dx = FixedMath.toFixed(Math.abs(eventX - widgetX));
		long dy = FixedMath.toFixed(Math.abs(eventY - widgetY));
		long radius = FixedMath.toFixed(getWidth() / 2);
		int distance = (int)FixedMath.fixedSqrt(FixedMath.toInt(FixedMath.multiplyLong(dx, dx)) + FixedMath.toInt(FixedMath.multiplyLong(dy, dy)));
			
        // Only enabled, idle widgets accept hits. The drag below sets scrollSpeed, and update
        // subtracts it, so dragging upward (smaller y) scrolls the content up.
        if(enabled && phase == 1 && (!round
                && eventX >= widgetX
                && eventX <= widgetX + getWidth()
                && eventY >= widgetY
                && eventY <= widgetY + getHeight()
                || round && distance < radius))
        {
            // A drag (action 1) with a previous touch sets the scroll speed from the vertical
            // movement, in 8-bit fixed point, but only if the content overflows.
            if(event.action == 1 && lastTouchX >= 0 && lastTouchY >= 0)
            {
                int touchDiffY = lastTouchY - eventY;
                if(phase == 1 && children.size() > 0)
                {
                    if (contentHeight > getHeight())
                        scrollSpeed = touchDiffY << 8;
                }
            }
            lastTouchX = (short) eventX;
            lastTouchY = (short) eventY;
            
            System.out.println(name);
            // Children are tried in list order and the first hit wins. The parent's scroll offset
            // is added to the y origin passed to them, so hits follow scrolled content.
            for(int i = 0; i < children.size(); i++)
            {
                Widget child;
                Widget target;
                if((child = (Widget)children.elementAt(i)).visible && child.enabled && child.alpha > 0
                        && (target = child.findTarget(event, widgetX, widgetY + (int)(scrollOffset >> 8))) != null)
                    return target;
            }

            return this;
        }
        return null;
    }

    /**
     * The mode is 0 for forward and 1 for reverse. repeat -1 loops forever, and 0 leaves the
     * animation running until a wrap takes it to -1 or below, so it stops after one pass.
     */
    public final void startLoop(int mode, int repeat)
    {
        animating = true;
        animType = (short)mode;
        repeatCount = (short)repeat;
        nextFrameTime = elapsedTime + frameInterval;
    }

    /**
     * Codes 1-3 enter from below the view, 4-6 from above, 7-9 from the right, 10-12 from the
     * left, and 13 fades in. Within each group the easing is linear, ease-out, or overshoot.
     */
    public final void startTransitionIn(long delay)
    {
        scrollSpeed = 0L;
        exiting = false;

        // Offsets are cleared first so the absolute position read next is the resting place, which
        // becomes the end point.
        if(transIn != 0)
        {
            offsetX = 0;
            offsetY = 0;
            startX = getAbsoluteX();
            startY = getAbsoluteY();
            endX = getAbsoluteX();
            endY = getAbsoluteY();
            switch(transIn)
            {
            case 1:
            case 2:
            case 3:
                targetAlpha = 255;
                alpha = 255;
                startY = (short) screen.viewHeight;
                break;

            case 4:
            case 5:
            case 6:
                targetAlpha = 255;
                alpha = 255;
                startY = (short)-getHeight();
                break;

            case 7:
            case 8:
            case 9:
                targetAlpha = 255;
                alpha = 255;
                startX = (short) screen.viewWidth;
                break;

            case 10:
            case 11:
            case 12:
                targetAlpha = 255;
                alpha = 255;
                startX = (short)-getWidth();
                break;

            case 13:
                alpha = 0;
                targetAlpha = 255;
                break;
            }
            int easeType = 6;
            switch(transIn)
            {
            case 1:
            case 4:
            case 7:
            case 10:
                easeType = 0;
                break;

            case 2:
            case 5:
            case 8:
            case 11:
                easeType = 3;
                break;

            case 3:
            case 6:
            case 9:
            case 12:
                easeType = 5;
                break;
            }

            // startMove sets phase 3, so phase is set to 0 afterwards. Delays add up down the
            // tree: a child with transInDelay 50 under a parent with 100 waits 150.
            startMove(easeType, startX, startY, endX, endY, targetAlpha, transInDelay + delay, transInDuration);
            phase = 0;
        }
        for(int i = 0; i < children.size(); i++)
            ((Widget)children.elementAt(i)).startTransitionIn(transInDelay + delay);

    }

    /**
     * Codes mirror those of startTransitionIn: 1-3 leave upward, 4-6 downward, 7-9 to the left,
     * 10-12 to the right, and 13 fades out. The easings are linear, ease-in, or pull-back.
     */
    public final void startTransitionOut(long delay)
    {
        if(transOut != 0)
        {
            Widget widget;
            // Marks every ancestor active so none of them hides before this exit has run.
            for(widget = parent; widget != null; widget = widget.parent)
                widget.hasActiveChild = true;

            // Measured first, because the off-screen targets use minWidth/minHeight; the extra
            // pixel puts the widget fully outside the view.
            computeLayout();
            startX = getAbsoluteX();
            startY = getAbsoluteY();
            endX = startX;
            endY = startY;
            offsetX = 0;
            offsetY = 0;
            targetAlpha = alpha;
            switch(transOut)
            {
            case 1:
            case 2:
            case 3:
                endY = (short)(-minHeight - 1);
                break;

            case 4:
            case 5:
            case 6:
                endY = (short) (screen.viewHeight + 1);
                break;

            case 7:
            case 8:
            case 9:
                endX = (short)(-minWidth - 1);
                break;

            case 10:
            case 11:
            case 12:
                endX = (short) (screen.viewWidth + 1);
                break;

            case 13:
                targetAlpha = 0;
                break;
            }
            int easeType = 6;
            switch(transOut)
            {
            case 1:
            case 4:
            case 7:
            case 10:
                easeType = 0;
                break;

            case 2:
            case 5:
            case 8:
            case 11:
                easeType = 2;
                break;

            case 3:
            case 6:
            case 9:
            case 12:
                easeType = 4;
                break;
            }
            startMove(easeType, startX, startY, endX, endY, targetAlpha, transOutDelay + delay, transOutDuration);
            phase = 2;
            scrollSpeed = 0L;
        }
        for(int i = 0; i < children.size(); i++)
            ((Widget)children.elementAt(i)).startTransitionOut(transOutDelay + delay);

    }

    /**
     * Records the transition and sets the offset so the widget is drawn at the start point at
     * once; the caller then sets the real phase.
     */
    private void startMove(int easing, int fromX, int fromY, int toX, int toY, int toAlpha, long startDelay, long duration)
    {
        if(phase != 1)
        {
        left += offsetX;
        top += offsetY;
        offsetX = 0;
        offsetY = 0;
        }
        
        phase = 3;
        animStartTime = elapsedTime;
        delay = startDelay;
        targetAlpha = (short)toAlpha;
        savedAlpha = this.alpha;
        transitionDone = false;
        easingType = (short)easing;
        animDuration = duration;
        startX = (short)fromX;
        startY = (short)fromY;
        endX = (short)toX;
        endY = (short)toY;
        offsetX = 0;
        offsetY = 0;
        offsetX = (short)(startX - getAbsoluteX());
        offsetY = (short)(startY - getAbsoluteY());
    }

    /**
     * Focus spreads down the tree, but each child checks its own allowFocus, so a child without it
     * stays unfocused. Type 5 shows focus through pressState 1.
     */
    public final void gainFocus()
    {
        if(allowFocus)
        {
            focused = true;
            switch(type)
            {
            case 5:
                pressState = 1;
                break;
            }
            int count = children.size();
            for(int i = 0; i < count; i++)
                ((Widget)children.elementAt(i)).gainFocus();

        }
    }

    /**
     * Clears focus on the whole subtree without checking allowFocus; for type 5, a pressState
     * other than 1 is left unchanged.
     */
    public final void loseFocus()
    {
        focused = false;
        switch(type)
        {
        case 5:
            if(pressState == 1)
                 pressState = 0;
            break;
        }
        int count = children.size();
        for(int i = 0; i < count; i++)
            ((Widget)children.elementAt(i)).loseFocus();

    }
}
