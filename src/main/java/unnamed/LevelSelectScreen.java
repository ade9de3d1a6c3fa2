package unnamed;

import java.util.Vector;

/**
 * Shows the saved high scores for one level at a time, levelIndex 0 through 13, and offers a
 * confirmed reset of all scores.
 */
public final class LevelSelectScreen extends Screen implements GameConstants
{
	private int levelIndex;

	public LevelSelectScreen(ScreenManager screenmanager)
	{
		super(screenmanager);
		visible = true;
		levelIndex = 0;
	}

	public final boolean handleCommand(Widget widget, String s)
	{
		// Level paging bounds are hard-coded to 0..13; the arrows are refreshed even when the
		// index did not move, so a press at either end still resets their frames.
		if(s.equals("next_level"))
		{
			if(levelIndex < 13)
			{
				levelIndex++;
				// The mask transition is set before the groups swap, so the outgoing and incoming
				// groups slide with the same effect; 7 is used going forward, 10 going back.
				setLevelMask(7);
				updateScoreGroups();
			}
			updateArrows();
		} else
		if(s.equals("prev_level"))
		{
			if(levelIndex > 0)
			{
				levelIndex--;
				setLevelMask(10);
				updateScoreGroups();
			}
			updateArrows();
		} else
		if(s.equals("confirm_reset_scores"))
		{
			engine.host.scores.clearTable();
			engine.host.scores.save();
			// After a reset only the group currently shown is redrawn; the hidden one is rebuilt
			// by updateScoreGroups when the level next changes.
			Widget widget1 = (Widget)itemsByName.get("Scores group 1");
			Widget widget2 = (Widget)itemsByName.get("Scores group 2");
			if(widget1.visible)
				refreshScores(widget1);
			else
				refreshScores(widget2);
			// Restores the normal focus range (start 8, span 2) that was narrowed to 0..1 while
			// the prompt was up.
			setFocusRange(8, 2);
		} else
		if(s.equals("hide reset_scores_prompt"))
		{
			setFocusRange(8, 2);
			String s1 = "back";
			String s2 = "show reset_scores_prompt";
			setNavTargets("show reset_scores_prompt", s1, s1);
		} else
		if(s.equals("show reset_scores_prompt"))
		{
			setFocusRange(0, 1);
			String s3 = "hide reset_scores_prompt";
			String s4 = "confirm_reset_scores,hide reset_scores_prompt";
			setNavTargets("confirm_reset_scores,hide reset_scores_prompt", s3, s3);
		}
		return super.handleCommand(widget, s);
	}

	public final void onEnter()
	{
		setFocusRange(8, 2);
		String s = "back";
		String s1 = "show reset_scores_prompt";
		setNavTargets("show reset_scores_prompt", s, s);
		activeItem = (Widget)itemsByName.get("arrows");
		activeItem.gainFocus();
		Widget widget = (Widget)itemsByName.get("HIGH SCORES");
		int i = 78;
		CompressedText computedlayout = null;
		widget.text = Font.loadText(i, computedlayout);
		widget = (Widget)itemsByName.get("RESET SCORES?");
		widget.text = Font.loadText(151, computedlayout);
		widget.computeLayout();
		refreshScores((Widget)itemsByName.get("Scores group 1"));
		updateArrows();
		super.onEnter();
	}

	public final boolean handleButton(ButtonEvent buttonevent)
	{
		// Input is ignored unless the screen is in state 1.
		if(state != 1)
			return false;
		Widget widget = (Widget)itemsByName.get("arrow_l");
		Widget widget1 = (Widget)itemsByName.get("arrow_r");
		// Buttons 4 and 8 only animate the left and right arrows here, pressed frame while held;
		// the actual paging arrives through onAction.
		if(((ButtonEvent) (buttonevent)).button == 4)
			Screen.setArrowFrame(widget, ((ButtonEvent) (buttonevent)).state != 0 ? 0 : 1);
		if(((ButtonEvent) (buttonevent)).button == 8)
			Screen.setArrowFrame(widget1, ((ButtonEvent) (buttonevent)).state != 0 ? 0 : 1);
		if(super.handleButton(buttonevent))
			return true;
		if(((ButtonEvent) (buttonevent)).button == 64 && ((ButtonEvent) (buttonevent)).state == 1)
		{
			engine.popScreen();
			return true;
		}
		// Buttons 32 and 16 open the reset prompt, but only if it does not already hold focus, so
		// repeated presses do not re-show it.
		if((((ButtonEvent) (buttonevent)).button == 32 || ((ButtonEvent) (buttonevent)).button == 16) && ((ButtonEvent) (buttonevent)).state == 1)
		{
			Widget widget2 = (Widget)itemsByName.get("reset_scores_prompt");
			if(widget2 != activeItem)
			{
				show("reset_scores_prompt");
				setFocusRange(0, 1);
				String s = "hide reset_scores_prompt";
				String s1 = "confirm_reset_scores,hide reset_scores_prompt";
				setNavTargets("confirm_reset_scores,hide reset_scores_prompt", s, s);
				return true;
			}
		}
		return false;
	}

	/**
	 * The level name label lives either under the group's "level mask" child or directly on the
	 * group, depending on how the group is built.
	 */
	private void refreshScores(Widget widget)
	{
		Widget widget1;
		if(widget.attributes.containsKey("level mask"))
			widget1 = (Widget)((Widget)widget.attributes.get("level mask")).attributes.get("LEVEL NAME");
		else
			widget1 = (Widget)widget.attributes.get("LEVEL NAME");
		int i = LookupTables.codeSeq[levelIndex];
		CompressedText computedlayout1 = null;
		widget1.text = Font.loadText(i, computedlayout1);
		widget1.computeLayout();
		Widget widget2 = (Widget)widget.attributes.get("scores");
		Vector vector = ((Widget) (widget2)).children;
		for(int j = 0; j < vector.size(); j++)
		{
			widget1 = (Widget)vector.elementAt(j);
			// Each child of "scores" gets its rank and score, e.g. child 0 shows "1. " followed by
			// scores[levelIndex][0]; the table needs at least as many entries per level as there
			// are children.
			widget1.text = new CompressedText((new StringBuffer()).append(j + 1).append(". ").append(engine.host.scores.table[levelIndex][j]).toString());
		}

	}

	private void updateScoreGroups()
	{
		Widget widget = (Widget)itemsByName.get("Scores group 1");
		Widget widget1 = (Widget)itemsByName.get("Scores group 2");
		// odd levels go to the second group so the two groups alternate
		if((levelIndex & 1) == 1)
		{
			refreshScores(widget1);
			widget1.show();
			widget.hide();
		} else
		{
			refreshScores(widget);
			widget.show();
			widget1.hide();
		}
	}

	private void updateArrows()
	{
		Widget widget = (Widget)itemsByName.get("arrow_l");
		Widget widget1 = (Widget)itemsByName.get("arrow_r");
		// Left is disabled at level 0 and right at level 13, matching the bounds in onAction.
		Screen.setArrowEnabled(widget, levelIndex != 0);
		Screen.setArrowEnabled(widget1, levelIndex != 13);
		Screen.setArrowFrame(widget1, 0);
		Screen.setArrowFrame(widget, 0);
	}

	private void setLevelMask(int i)
	{
		Widget widget = (Widget)itemsByName.get("Scores group 1");
		Widget widget1 = (Widget)itemsByName.get("Scores group 2");
		Widget widget2 = (Widget)widget.attributes.get("level mask");
		widget2.transIn = (short)i;
		widget2.transOut = (short)i;
		widget2 = (Widget)widget1.attributes.get("level mask");
		widget2.transIn = (short)i;
		widget2.transOut = (short)i;
	}


}
