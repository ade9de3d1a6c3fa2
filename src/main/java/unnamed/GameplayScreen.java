package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameplayScreen extends Screen
	implements GameConstants
{
	public GameplayScreen(ScreenManager screenmanager)
	{
		super(screenmanager);
		visible = true;
	}

	public final boolean isModal()
	{
		return false;
	}

	public final void onEnter()
	{
		// Loads the level, builds two fonts from the same glyph data with different images, and
		// hands them to the game engine; slot 2 gets the second one.
		engine.host.loadLevel();
        byte bydata[] = ImageLoader.loadBytes(380);
        Image image = ImageLoader.loadImage(381);
        ValueHolder valueholder = new ValueHolder(Font.createFont(image, bydata));
        Image image1 = ImageLoader.loadImage(381, 382);
        ValueHolder valueholder1 = new ValueHolder(Font.createFont(image1, bydata));
        Object aobj[] = {
            valueholder.value, valueholder.value, valueholder1.value, valueholder.value, valueholder.value
        };
        engine.host.engine.setResources(aobj);
        engine.host.engine.setCommand("mnu");
    }

    public final void onResume()
    {
        engine.host.unloadLevel();
        // Leaving restores the shared small font in all five slots.
        Object font = ((ImageCacheEntry)engine.imageCache.get("fnt_sml")).sprite.value;
        Object aobj[] = {
            font, font, font, font, font
        };
        engine.host.engine.setResources(aobj);
    }

    public final boolean handleButton(ButtonEvent buttonevent)
    {
        if(state != 1)
        {
            return false;
        } else
        {
            // Only presses (state 1) are forwarded to the game engine.
            if(buttonevent.state == 1)
                engine.host.engine.pressKey(buttonevent.button);
            return super.handleButton(buttonevent);
        }
    }

    public final boolean handlePointer(TouchEvent touchevent)
    {
        // Modifier 0 forwards pointer input; 1 and 2 map to the notify show and hide calls.
        switch(touchevent.modifiers)
        {
        case 0:
            engine.host.engine.pointerEvent(touchevent.type, touchevent.code);
            break;

        case 1:
            Engine.showNotify();
            break;

        case 2:
            Engine.hideNotify();
            break;
        }
        return true;
    }

    public final void updateItems(int i)
    {
        super.updateItems(i);
        // The game runs only while the engine reports paused; once that stops, this screen pops
        // itself, once.
        if(engine.host.engine.isPaused())
            engine.host.engine.runFrame();
        else
        if(state == 1 && engine.previousScreen == null)
            engine.popScreen();
    }

    public final void paint(Graphics graphics, int i, int j, int k)
    {
        super.paint(graphics, i, j, k);
        if(engine.host.engine.isPaused())
            engine.host.engine.paint(graphics);
    }
}
