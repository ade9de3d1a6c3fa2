package unnamed;

/**
 * Mission picker: the player moves between areas and the levels inside them, never past the
 * furthest level reached.
 */
public final class MissionHubScreen extends Screen implements GameConstants
{
	private int levelNum;
	private int areaNum;
	private int maxLevelNum;
	private boolean needsRefresh;

	public MissionHubScreen(ScreenManager screenmanager)
	{
		super(screenmanager);
	}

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
			// Focus is only reset when nothing is highlighted, so returning to the hub keeps the
			// previous selection.
			activeItem = (Widget)itemsByName.get("higher_arrows");
			activeItem.gainFocus();
		}
		Widget widget = (Widget)itemsByName.get("WHEELJACK'S");
		int i = 249;
		CompressedText computedlayout = null;
		widget.text = Font.loadText(i, computedlayout);
		widget = (Widget)itemsByName.get("Select a Mission and roll out.");
		widget.text = Font.loadText(165, computedlayout);
		widget.computeLayout();
		widget = (Widget)itemsByName.get("MISSION HUB");
		widget.text = Font.loadText(96, computedlayout);
		widget.computeLayout();
		setFocusRange(0, 2);
		String s = "back";
		String s1 = "rollout";
		setNavTargets("rollout", s, s);
		// currentLevel of -1 means no level has been started yet and is treated as level 0.
		levelNum = engine.host.scores.value;
		if(levelNum == -1)
			levelNum = 0;
		// maxLevelNum caps every forward move in onAction and updateNavArrows.
		maxLevelNum = levelNum;
		areaNum = LookupTables.tierIndex[levelNum];
		refreshMap();
		updateNavArrows();
		// The arrow states are applied again on the next update, after super.onEnter has run.
		needsRefresh = true;
		visible = true;
		super.onEnter();
	}

	public final void updateItems(int i)
	{
		if(needsRefresh)
		{
			updateNavArrows();
			needsRefresh = false;
		}
		super.updateItems(i);
	}

	public final boolean handleCommand(Widget widget, String s)
	{
		// The base handler runs first; its result is returned after the hub state has been
		// changed.
		boolean flag = super.handleCommand(widget, s);
		if(s.equals("rollout"))
		{
			engine.host.setLevel(levelNum);
			engine.host.rollout();
		} else
		if(s.equals("next_level"))
		{
			// last level of the area, capped by the furthest unlocked level
			int baseaddr = LookupTables.stepCounts[areaNum + 1];
			int elementsize = 1;
			int i = java.lang.Math.min(baseaddr - elementsize, maxLevelNum);
			if(levelNum < i)
				levelNum++;
		} else
		if(s.equals("prev_level"))
		{
			// stepCounts[areaNum] is the first level of the area, so prev_level stops there.
			byte byte0 = LookupTables.stepCounts[areaNum];
			if(levelNum > byte0)
				levelNum--;
		} else
		if(s.equals("next_area"))
		{
			// An area is reachable only up to the area containing the furthest level; entering an
			// area lands on its first level.
			byte byte1 = LookupTables.tierIndex[maxLevelNum];
			if(areaNum < byte1)
			{
				areaNum++;
				levelNum = LookupTables.stepCounts[areaNum];
			}
		} else
		if(s.equals("prev_area") && areaNum > 0)
		{
			areaNum--;
			levelNum = LookupTables.stepCounts[areaNum];
		}
		refreshMap();
		needsRefresh = true;
		return flag;
	}

	public final boolean handleButton(ButtonEvent buttonevent)
	{
		if(state != 1)
			return false;
		if(((ButtonEvent) (buttonevent)).button == 64 && ((ButtonEvent) (buttonevent)).state == 1)
		{
			engine.popScreen();
			return true;
		}
		if(activeItem != null && (activeItem.name.equals("higher_arrows") || activeItem.name.equals("lower_arrows")) && (((ButtonEvent) (buttonevent)).button == 4 || ((ButtonEvent) (buttonevent)).button == 8))
		{
			Widget widget = (Widget)activeItem.attributes.get("arrow_r");
			Widget widget1 = (Widget)activeItem.attributes.get("arrow_l");
			// A press (state 0) on left or right shows the arrow in frame 2.
			if(((ButtonEvent) (buttonevent)).button == 8 && ((ButtonEvent) (buttonevent)).state == 0)
				Screen.setArrowFrame(widget, 2);
			else
			if(((ButtonEvent) (buttonevent)).button == 4 && ((ButtonEvent) (buttonevent)).state == 0)
				Screen.setArrowFrame(widget1, 2);
		}
		return super.handleButton(buttonevent);
	}

	private void refreshMap()
	{
		Widget widget;
		int k;
		if(itemsByName.containsKey("map"))
		{
			widget = (Widget)itemsByName.get("map");
			// Exactly one of the 14 level markers and one of the 5 area backdrops is made visible.
			for(k = 0; k < 14; k++)
				((Widget)widget.children.elementAt(k)).visible = k == levelNum;

			widget = (Widget)itemsByName.get("map-back");
			for(k = 0; k < 5; k++)
				((Widget)widget.children.elementAt(k)).visible = k == LookupTables.tierIndex[levelNum];

		}
		CompressedText computedlayout = null;
		short aword0[] = LookupTables.codeSeq;
		// Description text ids per level, 14 entries indexed by levelNum; ai1 gives the area name
		// per tier, 5 entries.
		int ai[] = {
			51, 53, 56, 98, 100, 17, 19, 58, 59, 60, 
			33, 35, 40, 39
		};
		int ai1[] = {
			41, 101, 23, 245, 45
		};
		widget = (Widget)itemsByName.get("AREA VARIABLE");
		widget.text = Font.loadText(ai1[LookupTables.tierIndex[levelNum]], computedlayout);
		widget.computeLayout();
		// The description widget is optional and only filled when present.
		if((widget = (Widget)itemsByName.get("Mission Description Variable")) != null)
		{
			widget.text = Font.loadText(ai[levelNum], computedlayout);
			widget.computeLayout();
		}
		widget = (Widget)itemsByName.get("Mission Name variable");
		widget.text = Font.loadText(aword0[levelNum], computedlayout);
		widget.computeLayout();
	}

	private void updateNavArrows()
	{
		Widget widget = (Widget)itemsByName.get("higher_arrows");
		Widget widget1 = (Widget)itemsByName.get("lower_arrows");
		Widget widget2 = (Widget)widget.attributes.get("arrow_l");
		Widget widget3 = (Widget)widget.attributes.get("arrow_r");
		if(areaNum == 0)
			Screen.setArrowEnabled(widget2, false);
		else
			Screen.setArrowEnabled(widget2, true);
		byte byte0 = LookupTables.tierIndex[maxLevelNum];
		if(areaNum == byte0)
			Screen.setArrowEnabled(widget3, false);
		else
			Screen.setArrowEnabled(widget3, true);
		widget2 = (Widget)widget1.attributes.get("arrow_l");
		widget3 = (Widget)widget1.attributes.get("arrow_r");
		// The lower arrows use the same limits as next_level and prev_level, so an arrow is
		// disabled exactly when the move would do nothing.
		if(levelNum == LookupTables.stepCounts[areaNum])
			Screen.setArrowEnabled(widget2, false);
		else
			Screen.setArrowEnabled(widget2, true);
		int i = LookupTables.stepCounts[areaNum + 1];
		int j = 1;
		int l = java.lang.Math.min(i - j, maxLevelNum);
		if(levelNum == l)
			Screen.setArrowEnabled(widget3, false);
		else
			Screen.setArrowEnabled(widget3, true);
	}
}
