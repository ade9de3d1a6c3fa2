/*
 * A screen built from Widget items that it updates, paints and routes input to. Key presses and
 * touches pick or use activeItem and hand that item's command list for the key to
 * engine.runCommands. Show and hide commands move focus through each item's previousFocus. state
 * becomes 0 on start, 2 on stop, and 1 once updateItems finds no active item; select actions run
 * only in state 1. paint draws items from last to first, recursing into their children, and
 * restores the caller's clip afterwards.
 */
package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

public class Scene
implements GameConstants
{
    /**
     * Runs the command lists and supplies the screen size used for clipping.
     */
    public ScreenManager engine;
    /**
     * The item whose navigation commands keys run. Touch hits, showItem and hideItem replace it.
     */
    public Widget activeItem;
    public String name;
    public int layoutWidth;
    public int layoutHeight;
    public int viewWidth;
    public int viewHeight;
    private int lastPointerY;
    /**
     * Vertical movement added up since the last press. On release, 20 or more over a scrolling
     * item counts as a scroll rather than a tap.
     */
    private int dragDistance;
    private int velocityX;
    private int velocityY;
    /**
     * 0 while starting, 1 once every item has settled, 2 after stop.
     */
    public int state;
    private long pressTime;
    private long dragTime;
    public boolean finished;
    public boolean visible;
    /**
     * Hit-tested from index 0 upwards but painted from the last index down. Index 0 is therefore
     * drawn on top and also wins touches.
     */
    public Widget[] items;
    public Hashtable itemCache;
    /**
     * Name lookup used by show and hide.
     */
    public Hashtable itemsByName;

    public Scene(ScreenManager engine)
    {
        this.engine = engine;
        this.visible = false;
        this.itemsByName = new Hashtable(20);
        this.itemCache = new Hashtable(20);
    }

    public void onEnter() {}
    public void onPause() {}
    public void onResume() {}
    public void onDestroy() {}

    public void updateItems(int tick)
    {
        // Assume finished; any item still active clears the flag.
        this.finished = true;

        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] == null) {
                System.out.println(new StringBuffer().append("Null item: ").append(this.name).toString());
            }
            this.items[i].update(tick);
            if (this.items[i].isActive()) {
                this.finished = false;
            }
        }

        // Sets state 1 whatever the state was before, including 2 from stop.
        if (this.finished) {
            this.state = 1;
        }
    }

    /**
     * Button codes are single bits: 1, 2, 4 and 8 for up, down, left and right, 16 for select, 32
     * and 64 for the two softkeys. Only events with state 1 and a non-null activeItem act. It
     * returns true only when runCommands reports that it handled the list.
     */
    public boolean handleButton(ButtonEvent buttonEvent)
    {
        int button = buttonEvent.button;
        if (buttonEvent.state == 1 && this.activeItem != null)
        {
            switch (button)
            {
                case 1:
                    if (this.engine.runCommands(this, this.activeItem, this.activeItem.navUp)) {
                        return true;
                    }
                    break;
                case 2:
                    if (this.engine.runCommands(this, this.activeItem, this.activeItem.navDown)) {
                        return true;
                    }
                    break;
                case 4:
                    if (this.engine.runCommands(this, this.activeItem, this.activeItem.navLeft)) {
                        return true;
                    }
                    break;
                case 8:
                    if (this.engine.runCommands(this, this.activeItem, this.activeItem.navRight)) {
                        return true;
                    }
                    break;
                case 16:
                    // Select also needs the item in phase 1 and the scene settled in state 1, so
                    // it is ignored during transitions.
                    if ((this.activeItem.phase == 1) && (this.state == 1)) {
                        if (this.engine.runCommands(this, this.activeItem, this.activeItem.navSelect)) {
                            return true;
                        }
                    }
                    break;
                case 32:
                    if (this.engine.runCommands(this, this.activeItem, this.activeItem.softkeyFirst)) {
                        return true;
                    }
                    break;
                case 64:
                    if (this.activeItem != null)
                    {
                        if (this.engine.runCommands(this, this.activeItem, this.activeItem.softkeySecond)) {
                            return true;
                        }
                    }
            }
        }

        return false;
    }

    public boolean handlePointer(TouchEvent touch)
    {
        Widget previousItem = this.activeItem;
        boolean handled = false;
        Widget candidate;
        switch (touch.action)
        {
            // action 0 is press, 1 is drag and 2 is release; drag distance adds up only
            // vertical movement.
            case 0:
                // A press resets the drag measures, so each gesture is measured on its own.
                this.lastPointerY = touch.y;
                this.pressTime = touch.timestamp;
                this.dragTime = 0L;
                this.dragDistance = 0;
                break;
            case 1:
                this.dragDistance += Math.abs(touch.y - this.lastPointerY);
                this.dragTime = touch.timestamp - this.pressTime;
                this.lastPointerY = touch.y;
                break;
            case 2:
                this.velocityX = (int)(0L / Math.max(this.dragTime, 1L));
                this.velocityY = (int)(0L / Math.max(this.dragTime, 1L));
                this.dragTime = 0L;
        }

        // The new target is the first enabled, visible, non-transparent item whose findTarget
        // returns a widget, which may be a child of it.
        this.activeItem = null;
        for (int i = 0; i < this.items.length; i++)
        {
            Widget item;
            if (((item = this.items[i]).enabled) && (item.visible) && (item.alpha > 0))
            {
                if ((candidate = item.findTarget(touch, 0, 0)) != null)
                {
                    this.activeItem = candidate;
                    break;
                }
            }
        }
        // True whenever either item is non-null. The old item loses focus and the new one gains it
        // even when both are the same widget.
        if (((this.activeItem == null) && (previousItem != null)) || ((previousItem == null) && (this.activeItem != null)) || ((this.activeItem != null) && (previousItem != null)))
        {
            if (previousItem != null) {
                previousItem.loseFocus();
            }
            if (this.activeItem != null) {
                this.activeItem.gainFocus();
            }
        }
        // A touch on nothing leaves the keys the item they had, unlit as after a tap.
        if (this.activeItem == null) {
            this.activeItem = previousItem;
            return false;
        }

        // Only a release can trigger the select action; presses and drags only move focus.
        if ((touch.action == 2) && (this.activeItem != null))
        {
            if ((this.activeItem.phase == 1) && (this.state == 1))
            {
                // Focus is dropped before running the command, so the highlight disappears after a
                // tap.
                this.activeItem.loseFocus();
                // Items still moving or fully faded ignore the tap. Example: press at y=100, drag
                // to 112, then to 95, release. dragDistance is 12+17=29, so a scrolling item
                // treats this as a scroll and runs nothing.
                if ((this.activeItem.moving) || (this.activeItem.alpha <= 0)) {
                    handled = false;
                } else if ((this.activeItem.scrolling) && ((this.dragDistance >= 20) || (this.velocityX >= 100) || (this.velocityY >= 100)))
                {
                    handled = false;
                }
                else
                {
                    handled = this.engine.runCommands(this, this.activeItem, this.activeItem.navSelect);
                }
            }
        }
        return handled;
    }

    /**
     * Recognises "show <name>" and "hide <name>", with the space as part of the prefix. These
     * return true even when no item has that name; any other command returns false.
     */
    public boolean handleCommand(Widget item, String command)
    {
        if (command.startsWith("show "))
        {
            show(command.substring(5));
            return true;
        }
        if (command.startsWith("hide "))
        {
            hide(command.substring(5));
            return true;
        }
        return false;
    }

    public final void show(String itemName)
    {
        Widget target = (Widget)this.itemsByName.get(itemName);
        if (target != null) {
            showItem(target);
        }
    }

    /**
     * Saves the current activeItem as the item's previousFocus before taking focus, so hideItem
     * can hand it back.
     */
    public final void showItem(Widget item)
    {
        item.show();
        item.gainFocus();
        item.previousFocus = this.activeItem;
        this.activeItem = item;
    }

    public final void hide(String itemName)
    {
        Widget target = (Widget)this.itemsByName.get(itemName);
        if (target != null) {
            hideItem(target);
        }
    }

    public final void hideItem(Widget item)
    {
        // Focus returns unless it has moved on to another item (a tap or the screen may have
        // dropped the hidden item's highlight, or the focus itself).
        if ((item.focused || this.activeItem == null || this.activeItem == item) && (item.previousFocus != null)) {
            item.previousFocus.gainFocus();
            this.activeItem = item.previousFocus;
        }
        item.hide();
    }

    /**
     * Only visible items transition, all with zero delay. Hidden items stay hidden.
     */
    public final void start()
    {
        this.state = 0;
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].visible) {
                this.items[i].startTransitionIn(0L);
            }
        }
    }

    public final void stop()
    {
        this.state = 2;
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].visible) {
                this.items[i].startTransitionOut(0L);
            }
        }
    }

    public void onFocus() {}

    /**
     * Items are drawn from the last to the first. Before each one the clip is widened to the full
     * screen, so a clip left by one item cannot cut off the next.
     */
    public void paint(Graphics g, int x, int y, int alpha)
    {
        Font.setGraphics(g);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = this.items.length - 1; i >= 0; i--)
        {
            Widget item = this.items[i];

            g.setClip(0, 0, this.engine.screenWidth, this.engine.screenHeight);
            if (item.visible) {
                paintItem(g, item, x, y, alpha);
            }
        }
        // Gives the caller back its own clip.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void paintItem(Graphics g, Widget item, int x, int y, int alpha)
    {
        try
        {
            // Screen position is the passed origin plus the item's offset and its left/top. Alpha
            // is scaled by the item's own alpha: a scene alpha of 255 and an item alpha of 128
            // give 128, and a negative item alpha counts as 0.
            int finalX = x + item.offsetX;
            int finalY = y + item.offsetY;
            int finalAlpha = alpha * Math.max(item.alpha, 0) / 255;
            finalX += item.left;
            finalY += item.top;
            int anchor;
            // Alignment bits: 1 centres horizontally, 8 aligns right, 2 centres vertically, 0x20
            // aligns to the bottom. Text types 2 and 4 express the horizontal part through the
            // Graphics anchor (20 TOP|LEFT, 17 TOP|HCENTER, 24 TOP|RIGHT). Other types keep
            // TOP|LEFT and shift x and y by their own size instead.
            switch (item.type)
            {
                case 2:
                case 4:
                    anchor = 20;
                    if ((item.alignment & 1) != 0) {
                        anchor = 17;
                    } else if ((item.alignment & 8) != 0) {
                        anchor = 24;
                    }
                    if ((item.alignment & 2) != 0)
                    {
                        // Vertical centring moves text up by half its height in lines. Type 4
                        // stores its line count in lineOffsets[0], so 3 lines at font height 12
                        // move up 18.
                        short lineCount = 1;
                        if (item.type == 4) {
                            lineCount = item.lineOffsets[0];
                        }
                        Font.setFont(item.fontHolder.value);
                        finalY -= lineCount * Font.getHeight() / 2;
                    }
                    else if ((item.alignment & 0x20) != 0)
                    {
                        Font.setFont(item.fontHolder.value);
                        finalY -= Font.getHeight();
                    }
                    break;
                default:
                    anchor = 20;
                    if ((item.alignment & 1) != 0) {
                        finalX -= item.getWidth() / 2;
                    } else if ((item.alignment & 8) != 0) {
                        finalX -= item.getWidth();
                    }
                    if ((item.alignment & 2) != 0) {
                        finalY -= item.getHeight() / 2;
                    } else if ((item.alignment & 0x20) != 0) {
                        finalY -= item.getHeight();
                    }
            }
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            // Tiles repeat in contentWidth by contentHeight steps until the item's size is
            // covered, so a 100-wide item with 40-wide content draws at 0, 40 and 80. Both steps
            // must be positive for these loops to end.
            if (item.drawTiled) {
                for (int i = 0; i < item.getHeight(); i += item.contentHeight) {
                    for (int j = 0; j < item.getWidth(); j += item.contentWidth) {
                        drawShape(g, item, finalX + j, finalY + i, finalAlpha, anchor);
                    }
                }
            } else {
                drawShape(g, item, finalX, finalY, finalAlpha, anchor);
            }
            // Children are painted last to first with the parent's clip restored before each one.
            // Their y is shifted by the parent's scrollOffset, converted to whole units.
            if (item.children.size() > 0)
            {
                for (int i = item.children.size() - 1; i >= 0; i--)
                {
                    Widget child = (Widget)item.children.elementAt(i);

                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    if (child.visible)
                    {
                        // A masked parent calls drawMask over its own bounds before every visible
                        // child.
                        if (item.mask) {
                            FixedMath.drawMask(g, finalX, finalY, item.getWidth(), item.getHeight());
                        }
                        paintItem(g, child, (int) (finalX + FixedMath.toFixed(0L)), (int) (finalY + FixedMath.toInt(item.scrollOffset)), finalAlpha);
                    }
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // The afterPaint hook runs for scrolling parents only, after their children are
                // drawn.
                if (item.scrolling) {
                    afterPaint(item, finalY);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println(new StringBuffer().append("Rending error ").append(item.name).append(item.text).toString());
        }
    }

    private static void drawShape(Graphics g, Widget item, int x, int y, int alpha, int anchor)
    {
        // Anything below full opacity is skipped entirely rather than blended, so a fading item
        // vanishes as soon as its alpha drops under 255.
        if (alpha < 255) {
            return;
        }
        try
        {
            // The item names fillrect and the four triangle names are drawn as shapes in
            // item.color. The name is checked before the type, so these names override the type
            // switch.
            if (item.name.compareTo("fillrect") == 0)
            {
                g.setColor(item.color);
                g.fillRect(x, y, item.getWidth(), item.getHeight());
                return;
            }
            if (item.name.equals("right_triangle"))
            {
                g.setColor(item.color);
                g.fillTriangle(x, y, x, y + item.getHeight(), x + item.getWidth(), y + item.getHeight() / 2);
                return;
            }
            if (item.name.equals("left_triangle"))
            {
                g.setColor(item.color);
                g.fillTriangle(x, y + item.getHeight() / 2, x + item.getWidth(), y, x + item.getWidth(), y + item.getHeight());

                return;
            }
            if (item.name.compareTo("up_triangle") == 0)
            {
                g.setColor(item.color);
                g.fillTriangle(x + item.getWidth() / 2, y, x, y + item.getHeight(), x + item.getWidth(), y + item.getHeight());
                return;
            }
            if (item.name.compareTo("down_triangle") == 0)
            {
                g.setColor(item.color);
                g.fillTriangle(x, y, x + item.getWidth(), y, x + item.getWidth() / 2, y + item.getHeight());
                return;
            }
            switch (item.type)
            {
                case 0:
                    g.drawRegion(item.bitmap, 0, 0, item.bitmap.getWidth(), item.bitmap.getHeight(), item.transform, x, y, anchor);
                    break;
                case 1:
                case 5:
                    // Sprite frames are laid out in rows of frameCounts[0]: pressState 1, 4 frames
                    // per row and frameIndex 2 give frame 6.
                    int frame = item.pressState * item.sprite.frameCounts[0] + item.frameIndex;
                    item.sprite.drawFrame(g, x, y, frame, anchor);
                    break;
                case 2:
                case 3:
                    Font.setFont(item.fontHolder.value);
                    Font.drawString(item.text, x, y, anchor);
                    break;
                case 4:
                    Font.setFont(item.fontHolder.value);
                    Font.drawLines(item.text, item.lineOffsets, item.lineOffsets[0], x, y, anchor);
            }
        }
        catch (Exception e)
        {
            System.out.println(item.name);
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses, given a scrolling item and its final y.
     */
    public void afterPaint(Widget item, int y) {}
}
