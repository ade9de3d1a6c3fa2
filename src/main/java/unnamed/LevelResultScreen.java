/*
 * Shows the end-of-level score breakdown and counts it up. onEnter derives six point categories
 * from the game's stats and fills the rows. pendingPoints holds what each row still has to count;
 * updateItems drains it and shows the total as totalScore minus what is still pending. The first
 * result_done skips the count. After the count, result_done either starts level 14 once level 13
 * is done or reveals the shop prompt with go_shop and go_hub choices.
 */
package unnamed;

public final class LevelResultScreen extends Screen implements GameConstants
{
	/**
	 * Seven slots in the row order of onEnter's rowNames; slot 6, the total, is always 0, so the
	 * drain loop in updateItems stops there.
	 */
	private int pendingPoints[];
	/**
	 * Sum of the six categories, fixed in onEnter; the shown total is derived from it each frame.
	 */
	private int totalScore;
	/**
	 * True until updateItems finds nothing left to drain; while it is true, result_done only
	 * finishes the count.
	 */
	private boolean counting;

	public LevelResultScreen(ScreenManager manager)
	{
		super(manager);
		counting = true;
		totalScore = 0;
		pendingPoints = new int[7];
	}

	public final void onEnter()
	{
		Game game = ((GameApp)super.engine).host.getGame();
        int energonPoints = game.playerStats.energon;
        int destructionPoints = game.playerStats.destruction;
        int enemyPoints = 10 * game.playerStats.kills;
        // Health points scale the health left to 500, e.g. 30 left of a 60 maximum gives 250;
        // maxHealth must not be zero.
        int healthPoints = 500 * game.getPlayer().health / game.getPlayer().maxHealth;
        int timePoints = game.getSecondsLeft();
        int levelIndex = super.engine.host.getGame().levelIndex;
        int bossPoints = LookupTables.bossBonus[levelIndex];
        totalScore = (energonPoints + destructionPoints + enemyPoints + healthPoints + timePoints + bossPoints);
        // Text ids go to the children of "desc col" in order, so that column must not have more
        // than seven children.
        int labelIds[] = {
            66, 75, 82, 226, 65, 25, 240
        };
        Widget descColumn = (Widget)itemsByName.get("desc col");
        for(int i = 0; i < descColumn.children.size(); i++)
        {
            Widget label = (Widget)descColumn.children.elementAt(i);
            label.text = Font.loadText(labelIds[i], null);
        }

        Widget title = (Widget)itemsByName.get("LEVEL X-X CLEAR");
        title.text = Font.loadText(91, null);
        String rowNames[] = {
            "Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS", "Total PTS"
        };
        // The row order differs from the sums above: each row gets the points named after it;
        // total starts at 0 and counts up in update.
        int rowPoints[] = {
            enemyPoints, healthPoints, destructionPoints, timePoints, energonPoints, bossPoints, 0
        };
        for(int i = 0; i < 7; i++)
        {
            pendingPoints[i] = rowPoints[i];
            String text = Integer.toString(rowPoints[i]);
            Widget row = (Widget)itemsByName.get(rowNames[i]);
            row.text = new CompressedText(text);
            row.computeLayout();
        }

        // A level weight of 0 hides the boss row; otherwise its label comes from bossNameIds, indexed by
        // level.
        if(bossPoints == 0)
        {
            Widget bossLabel = (Widget)itemsByName.get("[Boss] Bonus");
            Widget bossRow = (Widget)itemsByName.get("Boss PTS");
            bossLabel.visible = false;
            bossRow.visible = false;
        } else
        {
            int level = super.engine.host.getGame().levelIndex;
            int bossNameIds[] = {
                0, 0, 27, 0, 0, 0, 0, 0, 0, 26, 
                0, 0, 27, 28
            };
            ((Widget)itemsByName.get("[Boss] Bonus")).text = Font.loadText(bossNameIds[level], null);
        }
        setSoftKeyIcons(0, NO_ICON);
        setSoftKeys("result_done", "none", "result_done");
        if(itemsByName.containsKey("shop_prompt_text"))
        {
            Widget shopPrompt = (Widget)itemsByName.get("shop_prompt_text");
            CompressedText existingText = shopPrompt.text;
            // Loads the prompt text into the widget's existing CompressedText instead of replacing
            // it.
            Font.loadText(92, existingText);
            shopPrompt.computeLayout();
        }
        activeItem = (Widget)itemsByName.get("centerbox");
    }

    public final boolean handleButton(ButtonEvent event)
    {
        if(state != 1)
            return false;
        else
            return super.handleButton(event);
    }

    public final boolean handleCommand(Widget item, String command)
    {
        if(command.equals("result_done"))
            if(counting)
            {
                // With every slot zeroed, the next update shows each row as 0 and the full
                // totalScore, then clears counting because the loop reaches row 6.
                for(int i = 0; i < pendingPoints.length; i++)
                    pendingPoints[i] = 0;

            } else
            if(super.engine.host.getGame().levelIndex == 13)
            {
                visible = true;
                super.engine.host.setLevel(14);
                super.engine.host.rollout();
            } else
            {
                show("shopprompt");
                hide("centerbox");
                setSoftKeyIcons(0, 1);
                String hubCommand = "go_hub";
                setSoftKeys("go_shop", hubCommand, hubCommand);
            }
        else
        if(command.equals("go_shop"))
        {
            GameApp app = (GameApp)super.engine;
            // The shop is reached by leaving "returnToShop" on the app as a pending command with
            // transitioning cleared.
            app.pendingCommand = "returnToShop";
            app.transitioning = false;
        } else
        if(command.equals("go_hub"))
            goToHub();
        // Every command, including the ones above, also goes to the base screen, whose result is
        // returned.
        return super.handleCommand(item, command);
    }

    public final void updateItems(int elapsed)
    {
        if(state == 1)
        {
            // drain the first non-empty category by up to 10 points per frame
            int row = 0;
            do
            {
                // row stops at the first non-zero category or at 6, the total row.
                if(pendingPoints[row] != 0 || row >= 6)
                    break;
                row++;
            } while(true);
            // Rows are shown as what is still pending, so they count down while the total counts
            // up. For example, with totalScore 300 and only 25 enemy points pending, the enemy row
            // shows 25, 15, 5, 0 and the total shows 275, 285, 295, 300.
            if(row < 6)
            {
                int drained = Math.min(10, pendingPoints[row]);
                pendingPoints[row] -= drained;
            } else
            {
                counting = false;
            }
            String rowNames[] = {
                "Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS"
            };
            int shownTotal = totalScore;
            for(int i = 0; i < rowNames.length; i++)
            {
                shownTotal -= pendingPoints[i];
                Widget label = (Widget)itemsByName.get(rowNames[i]);
                String text = String.valueOf(pendingPoints[i]);
                label.text = new CompressedText(text);
                label.computeLayout();
            }

            Widget totalLabel = (Widget)itemsByName.get("Total PTS");
            String totalText = String.valueOf(shownTotal);
            totalLabel.text = new CompressedText(totalText);
            totalLabel.computeLayout();
        }
        super.updateItems(elapsed);
    }
}
