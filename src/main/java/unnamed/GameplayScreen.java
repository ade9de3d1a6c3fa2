/*
 * Bridges the screen system to an embedded engine reached through engine.host.engine. On entry it
 * builds fonts from loaded assets, hands them over as a five-slot resource array and issues the
 * "mnu" command. On resume it has the host unload the level and refills all five slots with the
 * cached small font. Each frame, while the engine reports paused, updateItems advances it and
 * paint draws it over the screen's own widgets; button and pointer input are forwarded to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameplayScreen extends Screen
	implements GameConstants
{
	public GameplayScreen(ScreenManager manager)
	{
		super(manager);
		visible = true;
	}

	public final boolean isModal()
	{
		return false;
	}

	/**
	 * Both fonts share one glyph table and differ only in image: the second is loaded from assets
	 * 381 and 382 together. Slot 2 of the array gets that second font and the other four slots get
	 * the first.
	 */
	public final void onEnter()
	{
		engine.host.enterMoreGames();
        byte glyphData[] = ImageLoader.loadBytes(380);
        Image image = ImageLoader.loadImage(381);
        ValueHolder font = new ValueHolder(Font.createFont(image, glyphData));
        Image altImage = ImageLoader.loadImage(381, 382);
        ValueHolder altFont = new ValueHolder(Font.createFont(altImage, glyphData));
        Object fonts[] = {
            font.value, font.value, altFont.value, font.value, font.value
        };
        engine.host.engine.setResources(fonts);
        engine.host.engine.setCommand("mnu");
    }

    /**
     * Needs a "fnt_sml" entry in the image cache; a missing one makes the cast and field access
     * fail.
     */
    public final void onResume()
    {
        engine.host.unloadLevel();
        Object font = ((ImageCacheEntry)engine.imageCache.get("fnt_sml")).font.value;
        Object fonts[] = {
            font, font, font, font, font
        };
        engine.host.engine.setResources(fonts);
    }

    public final boolean handleButton(ButtonEvent event)
    {
        if(state != 1)
        {
            return false;
        } else
        {
            // Only presses (state 1) reach the engine, but every event in state 1 still goes on to
            // the base screen.
            if(event.state == 1)
                engine.host.engine.pressKey(event.button);
            return super.handleButton(event);
        }
    }

    public final boolean handlePointer(TouchEvent touch)
    {
        switch(touch.action)
        {
        case 0:
            engine.host.engine.pointerEvent(touch.x, touch.y);
            break;

        case 1:
            Engine.showNotify();
            break;

        case 2:
            Engine.hideNotify();
            break;
        }
        // Every touch is reported as consumed, whatever its action, so none falls through to other
        // handling.
        return true;
    }

    public final void updateItems(int elapsed)
    {
        super.updateItems(elapsed);
        // The game runs only while the engine reports paused; once that stops, this screen pops
        // itself, once.
        if(engine.host.engine.isPaused())
            engine.host.engine.runFrame();
        else
        if(state == 1 && engine.nextScreen == null)
            engine.popScreen();
    }

    public final void paint(Graphics g, int x, int y, int alpha)
    {
        super.paint(g, x, y, alpha);
        // The screen's widgets are painted first, so the engine's frame lands on top of them.
        if(engine.host.engine.isPaused())
            engine.host.engine.paint(g);
    }
}
