/*
 * Picks a mission on a two-tier map: areas, stepped with the upper arrows, and levels within an
 * area, stepped with the lower arrows, bounded by maxLevelNum, the furthest level reached. onEnter
 * starts at reachedLevel, treating -1 as 0. Every command passes through the base screen first,
 * then moves levelNum or areaNum, refreshes the map and sets needsRefresh so updateItems fixes
 * which arrows are enabled on the next frame. rollout starts the selected level.
 */
package unnamed;

public final class MissionHubScreen extends Screen implements GameConstants
{
	/**
	 * Selected level, 0 to 13; it picks the visible map child and the text ids in refreshMap.
	 */
	private int levelNum;
	/**
	 * Area of the selected level, 0 to 4, matching the five children of "map-back".
	 */
	private int areaNum;
	/**
	 * Reset from reachedLevel on every onEnter; no navigation goes past it or its area.
	 */
	private int maxLevelNum;
	private boolean needsRefresh;

	public MissionHubScreen(ScreenManager manager)
	{
		super(manager);
	}

	/**
	 * Dropping focus makes the next onEnter focus "higher_arrows" again.
	 */
	public final void releaseHighlight()
	{
		if(activeItem != null)
		{
			activeItem.loseFocus();
			activeItem = null;
		}
	}

	public final void onEnter()
	{
		if(activeItem == null)
		{
			activeItem = (Widget)itemsByName.get("higher_arrows");
			activeItem.gainFocus();
		}
		Widget label = (Widget)itemsByName.get("WHEELJACK'S");
		label.text = Font.loadText(249, null);
		label = (Widget)itemsByName.get("Select a Mission and roll out.");
		label.text = Font.loadText(165, null);
		label.computeLayout();
		label = (Widget)itemsByName.get("MISSION HUB");
		label.text = Font.loadText(96, null);
		label.computeLayout();
		setSoftKeyIcons(0, 2);
		String back = "back";
		setSoftKeys("rollout", back, back);
		levelNum = engine.host.scores.reachedLevel;
		if(levelNum == -1)
			levelNum = 0;
		maxLevelNum = levelNum;
		areaNum = LookupTables.areaOfLevel[levelNum];
		refreshMap();
		updateNavArrows();
		needsRefresh = true;
		visible = true;
		super.onEnter();
	}

	public final void updateItems(int elapsed)
	{
		if(needsRefresh)
		{
			updateNavArrows();
			needsRefresh = false;
		}
		super.updateItems(elapsed);
	}

	public final boolean handleCommand(Widget item, String command)
	{
		boolean handled = super.handleCommand(item, command);
		if(command.equals("rollout"))
		{
			engine.host.setLevel(levelNum);
			engine.host.rollout();
		} else
		if(command.equals("next_level"))
		{
			// last level of the area, capped by the furthest unlocked level
			int nextAreaStart = LookupTables.areaFirstLevel[areaNum + 1];
			// areaFirstLevel needs an entry at areaNum + 1 even for the last area. For example,
			// with a next area starting at 6 and maxLevelNum 9, the last reachable level is 5.
			int lastLevel = Math.min(nextAreaStart - 1, maxLevelNum);
			if(levelNum < lastLevel)
				levelNum++;
		} else
		if(command.equals("prev_level"))
		{
			// areaFirstLevel[areaNum] is the first level of the area, so prev_level stops there.
			byte areaStart = LookupTables.areaFirstLevel[areaNum];
			if(levelNum > areaStart)
				levelNum--;
		} else
		if(command.equals("next_area"))
		{
			// Moving to another area always lands on its first level, never past the area of
			// maxLevelNum.
			byte lastArea = LookupTables.areaOfLevel[maxLevelNum];
			if(areaNum < lastArea)
			{
				areaNum++;
				levelNum = LookupTables.areaFirstLevel[areaNum];
			}
		} else
		if(command.equals("prev_area") && areaNum > 0)
		{
			areaNum--;
			levelNum = LookupTables.areaFirstLevel[areaNum];
		}
		// Runs for every command, including ones this screen ignores.
		refreshMap();
		needsRefresh = true;
		return handled;
	}

	public final boolean handleButton(ButtonEvent event)
	{
		if(state != 1)
			return false;
		if(event.button == 64 && event.state == 1)
		{
			engine.popScreen();
			return true;
		}
		if(activeItem != null && (activeItem.name.equals("higher_arrows") || activeItem.name.equals("lower_arrows")) && (event.button == 4 || event.button == 8))
		{
			Widget rightArrow = (Widget)activeItem.childrenByName.get("arrow_r");
			Widget leftArrow = (Widget)activeItem.childrenByName.get("arrow_l");
			// With an arrow group focused, a left or right event in state 0 puts that arrow in
			// frame 2 before the base screen handles it.
			if(event.button == 8 && event.state == 0)
				Screen.setArrowFrame(rightArrow, 2);
			else
			if(event.button == 4 && event.state == 0)
				Screen.setArrowFrame(leftArrow, 2);
		}
		return super.handleButton(event);
	}

	private void refreshMap()
	{
		Widget item;
		int k;
		if(itemsByName.containsKey("map"))
		{
			item = (Widget)itemsByName.get("map");
			// The map has one child per level and the backdrop one per area; only the selected one
			// stays visible.
			for(k = 0; k < 14; k++)
				((Widget)item.children.elementAt(k)).visible = k == levelNum;

			item = (Widget)itemsByName.get("map-back");
			for(k = 0; k < 5; k++)
				((Widget)item.children.elementAt(k)).visible = k == LookupTables.areaOfLevel[levelNum];

		}
		short levelNameIds[] = LookupTables.levelNameTextIds;
		// Description text ids per level, 14 entries indexed by levelNum; areaNameIds gives the area name
		// per tier, 5 entries.
		int descriptionIds[] = {
			51, 53, 56, 98, 100, 17, 19, 58, 59, 60, 
			33, 35, 40, 39
		};
		int areaNameIds[] = {
			41, 101, 23, 245, 45
		};
		item = (Widget)itemsByName.get("AREA VARIABLE");
		item.text = Font.loadText(areaNameIds[LookupTables.areaOfLevel[levelNum]], null);
		item.computeLayout();
		// The description widget is optional; the other two labels must exist.
		if((item = (Widget)itemsByName.get("Mission Description Variable")) != null)
		{
			item.text = Font.loadText(descriptionIds[levelNum], null);
			item.computeLayout();
		}
		item = (Widget)itemsByName.get("Mission Name variable");
		item.text = Font.loadText(levelNameIds[levelNum], null);
		item.computeLayout();
	}

	private void updateNavArrows()
	{
		Widget upperArrows = (Widget)itemsByName.get("higher_arrows");
		Widget lowerArrows = (Widget)itemsByName.get("lower_arrows");
		Widget leftArrow = (Widget)upperArrows.childrenByName.get("arrow_l");
		Widget rightArrow = (Widget)upperArrows.childrenByName.get("arrow_r");
		// Area arrows are disabled at area 0 and at the area of the furthest level reached.
		if(areaNum == 0)
			Screen.setArrowEnabled(leftArrow, false);
		else
			Screen.setArrowEnabled(leftArrow, true);
		byte lastArea = LookupTables.areaOfLevel[maxLevelNum];
		if(areaNum == lastArea)
			Screen.setArrowEnabled(rightArrow, false);
		else
			Screen.setArrowEnabled(rightArrow, true);
		leftArrow = (Widget)lowerArrows.childrenByName.get("arrow_l");
		rightArrow = (Widget)lowerArrows.childrenByName.get("arrow_r");
		// Level arrows use the same bounds as prev_level and next_level in handleCommand.
		if(levelNum == LookupTables.areaFirstLevel[areaNum])
			Screen.setArrowEnabled(leftArrow, false);
		else
			Screen.setArrowEnabled(leftArrow, true);
		int nextAreaStart = LookupTables.areaFirstLevel[areaNum + 1];
		int lastLevel = Math.min(nextAreaStart - 1, maxLevelNum);
		if(levelNum == lastLevel)
			Screen.setArrowEnabled(rightArrow, false);
		else
			Screen.setArrowEnabled(rightArrow, true);
	}
}
