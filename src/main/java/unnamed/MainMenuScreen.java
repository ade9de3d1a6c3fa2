package unnamed;

import com.ea.sdk.SDKMIDlet;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Screen
	implements GameConstants
{
	public MainMenuScreen(ScreenManager screenmanager)
	{
		super(screenmanager);
	}

	public final void onEnter()
	{
		setButtonText("newgame_btn", 131);
		setButtonText("moregames_btn", 105);
		setButtonText("options_btn", 129);
		setButtonText("helpabout_btn", 77);
		setButtonText("highscore_btn", 78);
		setButtonText("exit_btn", 68);
		Widget widget = (Widget)itemsByName.get("exit_prompt_text");
		CompressedText computedlayout = null;
		widget.text = Font.loadText(69, computedlayout);
		widget.computeLayout();
		widget = (Widget)itemsByName.get("EXIT GAME?");
		widget.text = Font.loadText(68, computedlayout);
		visible = true;
		// Normal focus range is 0..3; the exit prompt narrows it to 0..1 and hiding it restores
		// 0..3.
		setFocusRange(0, 3);
		String s = "show exitprompt";
		String s1 = "play";
		setNavTargets("play", s, s);
		if(itemsByName.containsKey("title"))
		{
			widget = (Widget)itemsByName.get("title");
			widget.text = Font.loadText(255, computedlayout);
			widget.computeLayout();
		}
		if(activeItem == null)
		{
			activeItem = (Widget)itemsByName.get("newgame_btn");
			activeItem.gainFocus();
		}
		if(itemsByName.containsKey("t3subtitle"))
		{
			widget = (Widget)itemsByName.get("t3subtitle");
			// The subtitle frame follows the language slot, offset by one.
			int j = engine.host.toggles.slot + 1;
			widget.pressState = (short)j;
		}
		if(itemsByName.containsKey("three"))
		{
			widget = (Widget)itemsByName.get("three");
			widget.visible = true;
		}
		super.onEnter();
	}

	public final void updateItems(int i)
	{
		super.updateItems(i);
	}

	public final boolean handleButton(ButtonEvent buttonevent)
	{
		if(state != 1)
			return false;
		boolean flag = false;
		flag |= super.handleButton(buttonevent);
		// Back opens the exit prompt only when the base handler did not take the key; it is always
		// reported as handled.
		if(((ButtonEvent) (buttonevent)).button == 64 && ((ButtonEvent) (buttonevent)).state == 1 && !flag)
		{
			Widget widget = (Widget)itemsByName.get("exitprompt");
			if(!widget.visible)
			{
				showItem(widget);
				setFocusRange(0, 1);
				String s = "hide exitprompt";
				String s1 = "exit";
				setNavTargets("exit", s, s);
			}
			flag = true;
		}
		return flag;
	}

	public final boolean handleCommand(Widget widget, String s)
	{
		if(s.equals("play"))
		{
			// A negative currentLevel means a new game, which starts at level 0 through the story
			// intro.
			if(engine.host.scores.value >= 0)
			{
				engine.setCommand("hub");
			} else
			{
				engine.host.scores.value = 0;
				engine.setCommand("story_intro");
			}
		} else
		if(s.equals("exit"))
		{
			SDKMIDlet.stopLoop();
		} else
		if(s.equals("show exitprompt"))
		{
			setFocusRange(0, 1);
			String s1 = "hide exitprompt";
			String s2 = "exit";
			setNavTargets("exit", s1, s1);
		} else
		if(s.equals("hide exitprompt"))
		{
			setFocusRange(0, 3);
			String s3 = "show exitprompt";
			String s4 = "play";
			setNavTargets("play", s3, s3);
		}
		return super.handleCommand(widget, s);
	}

	public final void onDestroy()
	{
		// The font is built once and cached under its name.
		if(!engine.imageCache.containsKey("fnt_med_green"))
		{
			byte bydata[] = ImageLoader.loadBytes(375);
			Image image = ImageLoader.loadImage(376, 377);
			ValueHolder holder = new ValueHolder(Font.createFont(image, bydata));
			engine.imageCache.put("fnt_med_green", new ImageCacheEntry(holder, image));
		}
	}

	private void setButtonText(String s, int i)
	{
		if(itemsByName.containsKey(s))
		{
			Widget widget = (Widget)itemsByName.get(s);
			// The label is the button's first child; missing buttons are skipped.
			Widget widget1 = (Widget)widget.children.elementAt(0);
			CompressedText computedlayout = null;
			widget1.text = Font.loadText(i, computedlayout);
		}
	}
}
