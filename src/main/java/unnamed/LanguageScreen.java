package unnamed;

public final class LanguageScreen extends Screen
	implements GameConstants
{
	private boolean hasBackTarget;
	
	public LanguageScreen(ScreenManager screenmanager)
	{
		super(screenmanager);
		visible = true;
	}

	/**
	 * Modal, so screens beneath it do not take input.
	 */
	public final boolean isModal()
	{
		return true;
	}

	public final void onEnter()
	{
		if(activeItem != null)
			activeItem.loseFocus();
		Widget widget = (Widget)itemsByName.get("Polski");
		CompressedText computedlayout = null;
		widget.text = Font.loadText(273, computedlayout);
		widget = (Widget)itemsByName.get("Pycck$");
		widget.text = Font.loadText(274, computedlayout);
		widget = (Widget)itemsByName.get("LANGUAGE");
		widget.text = Font.loadText(83, computedlayout);
		widget = (Widget)itemsByName.get("btn_polish");
		activeItem = widget;
		activeItem.gainFocus();
		// With language 1 active the range shrinks to 11..11 and back is not offered, forcing a
		// choice; otherwise the screen may be left with back.
		if(engine.host.getLanguage() != 1)
		{
			hasBackTarget = true;
			setFocusRange(11, 2);
			String s = "back";
			String s1 = "none";
			setNavTargets("none", s, s);
		} else
		{
			hasBackTarget = false;
			setFocusRange(11, 11);
			String s2 = "back";
			String s3 = "none";
			setNavTargets("none", s2, s2);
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
		// Back (64 or 0x80000) only closes the screen when hasBackTarget is set and the base
		// handler did not consume the key.
		if(!flag && (((ButtonEvent) (buttonevent)).button == 64 || ((ButtonEvent) (buttonevent)).button == 0x80000) && ((ButtonEvent) (buttonevent)).state == 1 && hasBackTarget)
		{
			engine.popScreen();
			flag = true;
		}
		return flag;
	}

	public final boolean handleCommand(Widget widget, String s)
	{
		if(s.startsWith("setlang"))
		{
			int i = 0;
			// Any setlang action not ending in "russian" selects language 0.
			if(s.endsWith("russian"))
				i = 1;
			else
				s.endsWith("polish");
			Font.setLanguage(i);
			PersistentToggles toggles = engine.host.toggles;
			int j = i;
			toggles.slot = j;
			toggles.save();
			// Re-entering reloads the labels in the new language before the screen is left.
			onEnter();
			if(activeItem != null)
				activeItem.loseFocus();
			// Without a back target the engine restarts the frontend instead of popping, since
			// nothing lies beneath to return to.
			if(!hasBackTarget)
			{
				engine.host.toggles.save();
				engine.currentScreen = null;
				engine.setCommand("frontend");
			} else
			{
				engine.popScreen();
			}
			return true;
		} else
		{
			return super.handleCommand(widget, s);
		}
	}
}
