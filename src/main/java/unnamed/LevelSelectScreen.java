/*
 * Browses stored high scores level by level, levels 0 to 13, and offers a reset. Two score groups
 * alternate: stepping to a level refills the group matching its parity and shows it while hiding
 * the other. Before that, setLevelMask gives both masks the same transition, 7 going forward and
 * 10 going back. The reset prompt is driven by commands that swap soft-key icons and actions.
 * Confirming clears and saves the score table and refreshes whichever group is visible.
 */
package unnamed;

import java.util.Vector;

public final class LevelSelectScreen extends Screen implements GameConstants
{
	/**
	 * Level whose scores are shown, kept within 0 to 13 by the next and previous commands; it
	 * indexes both the name table and the score table.
	 */
	private int levelIndex;

	public LevelSelectScreen(ScreenManager manager)
	{
		super(manager);
		visible = true;
		levelIndex = 0;
	}

	public final boolean handleCommand(Widget item, String command)
	{
		if(command.equals("next_level"))
		{
			if(levelIndex < 13)
			{
				levelIndex++;
				setLevelMask(7);
				updateScoreGroups();
			}
			// Runs even when the index is at a bound, so the arrow frames are reset after every
			// press.
			updateArrows();
		} else
		if(command.equals("prev_level"))
		{
			if(levelIndex > 0)
			{
				levelIndex--;
				setLevelMask(10);
				updateScoreGroups();
			}
			updateArrows();
		} else
		if(command.equals("confirm_reset_scores"))
		{
			engine.host.scores.clearTable();
			engine.host.scores.save();
			Widget firstGroup = (Widget)itemsByName.get("Scores group 1");
			Widget secondGroup = (Widget)itemsByName.get("Scores group 2");
			if(firstGroup.visible)
				refreshScores(firstGroup);
			else
				refreshScores(secondGroup);
			// Restores the normal soft-key icons (frames 8 and 2) that were 0 and 1 while
			// the prompt was up.
			setSoftKeyIcons(8, 2);
		} else
		if(command.equals("hide reset_scores_prompt"))
		{
			setSoftKeyIcons(8, 2);
			String back = "back";
			setSoftKeys("show reset_scores_prompt", back, back);
		} else
		if(command.equals("show reset_scores_prompt"))
		{
			setSoftKeyIcons(0, 1);
			String hidePrompt = "hide reset_scores_prompt";
			setSoftKeys("confirm_reset_scores,hide reset_scores_prompt", hidePrompt, hidePrompt);
		}
		return super.handleCommand(item, command);
	}

	public final void onEnter()
	{
		setSoftKeyIcons(8, 2);
		String back = "back";
		setSoftKeys("show reset_scores_prompt", back, back);
		activeItem = (Widget)itemsByName.get("arrows");
		activeItem.gainFocus();
		Widget label = (Widget)itemsByName.get("HIGH SCORES");
		label.text = Font.loadText(78, null);
		label = (Widget)itemsByName.get("RESET SCORES?");
		label.text = Font.loadText(151, null);
		label.computeLayout();
		refreshScores((Widget)itemsByName.get("Scores group 1"));
		updateArrows();
		super.onEnter();
	}

	public final boolean handleButton(ButtonEvent event)
	{
		if(state != 1)
			return false;
		Widget leftArrow = (Widget)itemsByName.get("arrow_l");
		Widget rightArrow = (Widget)itemsByName.get("arrow_r");
		// Event state 0 puts the arrow in frame 1 and any other state in frame 0. This happens
		// before the base screen sees the event, so the arrow reacts even when the event is
		// consumed.
		if(event.button == 4)
			Screen.setArrowFrame(leftArrow, event.state != 0 ? 0 : 1);
		if(event.button == 8)
			Screen.setArrowFrame(rightArrow, event.state != 0 ? 0 : 1);
		if(super.handleButton(event))
			return true;
		if(event.button == 64 && event.state == 1)
		{
			engine.popScreen();
			return true;
		}
		// Buttons 32 and 16 open the reset prompt, unless the prompt is already the active item.
		if((event.button == 32 || event.button == 16) && event.state == 1)
		{
			Widget prompt = (Widget)itemsByName.get("reset_scores_prompt");
			if(prompt != activeItem)
			{
				show("reset_scores_prompt");
				setSoftKeyIcons(0, 1);
				String hidePrompt = "hide reset_scores_prompt";
				setSoftKeys("confirm_reset_scores,hide reset_scores_prompt", hidePrompt, hidePrompt);
				return true;
			}
		}
		return false;
	}

	private void refreshScores(Widget group)
	{
		Widget label;
		// The level name label sits under "level mask" when the group has one, and directly in the
		// group otherwise.
		if(group.childrenByName.containsKey("level mask"))
			label = (Widget)((Widget)group.childrenByName.get("level mask")).childrenByName.get("LEVEL NAME");
		else
			label = (Widget)group.childrenByName.get("LEVEL NAME");
		int nameId = LookupTables.levelNameTextIds[levelIndex];
		label.text = Font.loadText(nameId, null);
		label.computeLayout();
		Widget scores = (Widget)group.childrenByName.get("scores");
		Vector rows = scores.children;
		// Each row reads as rank then score, for example "1. 500". The number of rows decides how
		// many entries of table[levelIndex] are read, so that row of the table needs at least that
		// many.
		for(int j = 0; j < rows.size(); j++)
		{
			label = (Widget)rows.elementAt(j);
			label.text = new CompressedText((new StringBuffer()).append(j + 1).append(". ").append(engine.host.scores.table[levelIndex][j]).toString());
		}

	}

	private void updateScoreGroups()
	{
		Widget firstGroup = (Widget)itemsByName.get("Scores group 1");
		Widget secondGroup = (Widget)itemsByName.get("Scores group 2");
		// odd levels go to the second group so the two groups alternate
		if((levelIndex & 1) == 1)
		{
			refreshScores(secondGroup);
			secondGroup.show();
			firstGroup.hide();
		} else
		{
			refreshScores(firstGroup);
			firstGroup.show();
			secondGroup.hide();
		}
	}

	private void updateArrows()
	{
		Widget leftArrow = (Widget)itemsByName.get("arrow_l");
		Widget rightArrow = (Widget)itemsByName.get("arrow_r");
		// Each arrow is disabled at its end of the 0 to 13 range, and both return to frame 0.
		Screen.setArrowEnabled(leftArrow, levelIndex != 0);
		Screen.setArrowEnabled(rightArrow, levelIndex != 13);
		Screen.setArrowFrame(rightArrow, 0);
		Screen.setArrowFrame(leftArrow, 0);
	}

	/**
	 * Gives the masks in both groups the same transition for entering and leaving, so whichever
	 * group appears or disappears uses it.
	 */
	private void setLevelMask(int transition)
	{
		Widget firstGroup = (Widget)itemsByName.get("Scores group 1");
		Widget secondGroup = (Widget)itemsByName.get("Scores group 2");
		Widget mask = (Widget)firstGroup.childrenByName.get("level mask");
		mask.transIn = (short)transition;
		mask.transOut = (short)transition;
		mask = (Widget)secondGroup.childrenByName.get("level mask");
		mask.transIn = (short)transition;
		mask.transOut = (short)transition;
	}


}
