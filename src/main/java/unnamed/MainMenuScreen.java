/*
 * Runs the main menu. onEnter labels the buttons and the exit prompt, sets the play soft keys and
 * focuses new game only when nothing is focused yet. Back (button 64) or the show exitprompt
 * command swaps the soft keys to exit and hide. The play command goes to the hub, or, when no
 * level has been reached (reachedLevel below 0), sets it to 0 and starts the story intro.
 * onDestroy caches a medium green font under "fnt_med_green" if it is absent.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Screen
	implements GameConstants
{
	public MainMenuScreen(ScreenManager manager)
	{
		super(manager);
	}

	public final void onEnter()
	{
		setButtonText("newgame_btn", 131);
		setButtonText("moregames_btn", 105);
		setButtonText("options_btn", 129);
		setButtonText("helpabout_btn", 77);
		setButtonText("highscore_btn", 78);
		setButtonText("exit_btn", 68);
		Widget item = (Widget)itemsByName.get("exit_prompt_text");
		item.text = Font.loadText(69, null);
		item.computeLayout();
		item = (Widget)itemsByName.get("EXIT GAME?");
		item.text = Font.loadText(68, null);
		visible = true;
		// The normal soft-key icons are frames 0 and 3; the exit prompt shows 0 and 1 and hiding it
		// restores 0 and 3.
		setSoftKeyIcons(0, 3);
		String showPrompt = "show exitprompt";
		setSoftKeys("play", showPrompt, showPrompt);
		if(itemsByName.containsKey("title"))
		{
			item = (Widget)itemsByName.get("title");
			item.text = Font.loadText(255, null);
			item.computeLayout();
		}
		if(activeItem == null)
		{
			activeItem = (Widget)itemsByName.get("newgame_btn");
			activeItem.gainFocus();
		}
		if(itemsByName.containsKey("t3subtitle"))
		{
			item = (Widget)itemsByName.get("t3subtitle");
			// The subtitle's frame follows the saved language: language 0 gives frame 1 and
			// language 1 gives frame 2.
			int frame = engine.host.toggles.language + 1;
			item.pressState = (short)frame;
		}
		if(itemsByName.containsKey("three"))
		{
			item = (Widget)itemsByName.get("three");
			item.visible = true;
		}
		super.onEnter();
	}

	public final void updateItems(int elapsed)
	{
		super.updateItems(elapsed);
	}

	public final boolean handleButton(ButtonEvent event)
	{
		if(state != 1)
			return false;
		boolean handled = false;
		handled |= super.handleButton(event);
		// Back opens the exit prompt only if it is hidden, but the press is consumed either way.
		if(event.button == 64 && event.state == 1 && !handled)
		{
			Widget exitPrompt = (Widget)itemsByName.get("exitprompt");
			if(!exitPrompt.visible)
			{
				showItem(exitPrompt);
				setSoftKeyIcons(0, 1);
				String hidePrompt = "hide exitprompt";
				setSoftKeys("exit", hidePrompt, hidePrompt);
			}
			handled = true;
		}
		return handled;
	}

	public final boolean handleCommand(Widget item, String command)
	{
		if(command.equals("play"))
		{
			if(engine.host.scores.reachedLevel >= 0)
			{
				engine.setCommand("hub");
			} else
			{
				engine.host.scores.reachedLevel = 0;
				engine.setCommand("story_intro");
			}
		} else
		if(command.equals("exit"))
		{
			// Exiting stops the SDK main loop directly.
			SDKMIDlet.stopLoop();
		} else
		if(command.equals("show exitprompt"))
		{
			setSoftKeyIcons(0, 1);
			String hidePrompt = "hide exitprompt";
			setSoftKeys("exit", hidePrompt, hidePrompt);
		} else
		if(command.equals("hide exitprompt"))
		{
			setSoftKeyIcons(0, 3);
			String showPrompt = "show exitprompt";
			setSoftKeys("play", showPrompt, showPrompt);
		}
		return super.handleCommand(item, command);
	}

	public final void onDestroy()
	{
		// The key check means the font is built and cached at most once, however often the menu is
		// destroyed.
		if(!engine.imageCache.containsKey("fnt_med_green"))
		{
			byte glyphData[] = ImageLoader.loadBytes(375);
			Image image = ImageLoader.loadImage(376, 377);
			ValueHolder holder = new ValueHolder(Font.createFont(image, glyphData));
			engine.imageCache.put("fnt_med_green", new ImageCacheEntry(holder, image));
		}
	}

	/**
	 * Names the screen lacks are skipped; the text goes to the button's first child, which must
	 * exist.
	 */
	private void setButtonText(String name, int stringId)
	{
		if(itemsByName.containsKey(name))
		{
			Widget button = (Widget)itemsByName.get(name);
			Widget label = (Widget)button.children.elementAt(0);
			label.text = Font.loadText(stringId, null);
		}
	}
}
