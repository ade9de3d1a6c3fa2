/*
 * Lets the player choose between two languages. onEnter labels the widgets, focuses the Polish
 * button and sets hasBackTarget, which decides whether back may leave the screen. A "setlang..."
 * command applies and saves the choice, reruns onEnter, then either pops this screen or, when
 * there is no back target, clears the current screen and issues the "frontend" command.
 */
package unnamed;

public final class LanguageScreen extends Screen
	implements GameConstants
{
	/**
	 * Set on each onEnter from the host's language: true for any language but 1. It gates
	 * back-button exit and picks where handleCommand goes after a choice.
	 */
	private boolean hasBackTarget;
	
	public LanguageScreen(ScreenManager manager)
	{
		super(manager);
		visible = true;
	}

	public final boolean isModal()
	{
		return true;
	}

	public final void onEnter()
	{
		if(activeItem != null)
			activeItem.loseFocus();
		Widget item = (Widget)itemsByName.get("Polski");
		item.text = Font.loadText(273, null);
		item = (Widget)itemsByName.get("Pycck$");
		item.text = Font.loadText(274, null);
		item = (Widget)itemsByName.get("LANGUAGE");
		item.text = Font.loadText(83, null);
		item = (Widget)itemsByName.get("btn_polish");
		activeItem = item;
		activeItem.gainFocus();
		// With language 1 active neither soft key shows an icon and back is not offered, forcing a
		// choice; otherwise the screen may be left with back.
		if(engine.host.getLanguage() != 1)
		{
			hasBackTarget = true;
			setSoftKeyIcons(NO_ICON, 2);
			String back = "back";
			setSoftKeys("none", back, back);
		} else
		{
			hasBackTarget = false;
			setSoftKeyIcons(NO_ICON, NO_ICON);
			String back = "back";
			setSoftKeys("none", back, back);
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
		// Back is accepted on button 64 or 0x80000, only on a press, only when the base screen did
		// not take the event, and only with a back target.
		if(!handled && (event.button == 64 || event.button == 0x80000) && event.state == 1 && hasBackTarget)
		{
			engine.popScreen();
			handled = true;
		}
		return handled;
	}

	public final boolean handleCommand(Widget item, String command)
	{
		if(command.startsWith("setlang"))
		{
			int language = 0;
			// Any "setlang..." command not ending in "russian" selects language 0.
			if(command.endsWith("russian"))
				language = 1;
			Font.setLanguage(language);
			PersistentToggles toggles = engine.host.toggles;
			toggles.language = language;
			toggles.save();
			// Rerunning onEnter reloads the labels in the new language and recomputes
			// hasBackTarget before the branch below reads it.
			onEnter();
			if(activeItem != null)
				activeItem.loseFocus();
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
			return super.handleCommand(item, command);
		}
	}
}
