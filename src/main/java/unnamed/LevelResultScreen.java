package unnamed;

public final class LevelResultScreen extends Screen implements GameConstants
{
	private int pendingPoints[];
	private int totalScore;
	private boolean countingDone;

	public LevelResultScreen(ScreenManager screenmanager)
	{
		super(screenmanager);
		countingDone = true;
		totalScore = 0;
		// One slot per row: enemies, health, destruction, time, energon, boss, total.
		pendingPoints = new int[7];
	}

	public final void onEnter()
	{
		itemsByName.get("fnt_sml");
		Game gameplayinfo = ((GameApp)super.engine).host.getGame();
        int i = gameplayinfo.playerStats.speed;
        int j = gameplayinfo.playerStats.coins;
        int k = 10 * ((Game) (gameplayinfo)).playerStats.lives;
        // Health points scale the time left to 500, e.g. 30 left of a 60 limit gives 250;
        // timeLimit must not be zero.
        int l = 500 * ((Game) (gameplayinfo)).getPlayer().health / ((Game) (gameplayinfo)).getPlayer().maxHealth;
        int i1 = gameplayinfo.getElapsedSeconds();
        int j1 = super.engine.host.getGame().levelIndex;
        int k1 = LookupTables.weights[j1];
        totalScore = (i + j + k + l + i1 + k1);
        int ai[] = {
            66, 75, 82, 226, 65, 25, 240
        };
        Widget widget = (Widget)itemsByName.get("desc col");
        for(int l1 = 0; l1 < widget.children.size(); l1++)
        {
            Widget widget8 = (Widget)widget.children.elementAt(l1);
            CompressedText computedlayout = null;
            widget8.text = Font.loadText(ai[l1], computedlayout);
        }

        Widget widget1 = (Widget)itemsByName.get("LEVEL X-X CLEAR");
        CompressedText computedlayout1 = null;
        widget1.text = Font.loadText(91, computedlayout1);
        String as[] = {
            "Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS", "Total PTS"
        };
        // The row order differs from the sums above: pickups fill the enemies row and kills the
        // energon row; total starts at 0 and counts up in update.
        int ai1[] = {
            k, l, j, i1, i, k1, 0
        };
        for(int i2 = 0; i2 < 7; i2++)
        {
            pendingPoints[i2] = ai1[i2];
            String s = Integer.toString(ai1[i2]);
            Widget widget9 = (Widget)itemsByName.get(as[i2]);
            widget9.text = new CompressedText(s);
            widget9.computeLayout();
        }

        // A level weight of 0 hides the boss row; otherwise its label comes from ai2, indexed by
        // level.
        if(k1 == 0)
        {
            Widget widget2 = (Widget)itemsByName.get("[Boss] Bonus");
            Widget widget4 = (Widget)itemsByName.get("Boss PTS");
            widget2.visible = false;
            widget4.visible = false;
        } else
        {
            int j2 = super.engine.host.getGame().levelIndex;
            int ai2[] = {
                0, 0, 27, 0, 0, 0, 0, 0, 0, 26, 
                0, 0, 27, 28
            };
            ((Widget)itemsByName.get("[Boss] Bonus")).text = Font.loadText(ai2[j2], computedlayout1);
        }
        setFocusRange(0, 11);
        setNavTargets("result_done", "none", "result_done");
        if(itemsByName.containsKey("shop_prompt_text"))
        {
            Widget widget3 = (Widget)itemsByName.get("shop_prompt_text");
            int k2 = 92;
            // Loads into the widget's existing text rather than replacing it.
            CompressedText computedlayout2 = widget3.text;
            Font.loadText(k2, computedlayout2);
            widget3.computeLayout();
        }
        activeItem = (Widget)itemsByName.get("centerbox");
    }

    public final boolean handleButton(ButtonEvent buttonevent)
    {
        if(state != 1)
            return false;
        else
            return super.handleButton(buttonevent);
    }

    public final boolean handleCommand(Widget widget, String s)
    {
        if(s.equals("result_done"))
            if(countingDone)
            {
                for(int i = 0; i < pendingPoints.length; i++)
                    pendingPoints[i] = 0;

            } else
            if(super.engine.host.getGame().levelIndex == 13)
            {
                visible = true;
                int j = 14;
                super.engine.host.setLevel(j);
                super.engine.host.rollout();
            } else
            {
                show("shopprompt");
                hide("centerbox");
                setFocusRange(0, 1);
                String s1 = "go_hub";
                String s2 = "go_shop";
                setNavTargets("go_shop", s1, s1);
            }
        else
        if(s.equals("go_shop"))
        {
            GameApp gameapp = (GameApp)super.engine;
            // The shop is reached through a pending command picked up by GameApp, not a screen
            // push.
            gameapp.pendingCommand = "returnToShop";
            gameapp.transitioning = false;
        } else
        if(s.equals("go_hub"))
            goToHub();
        return super.handleCommand(widget, s);
    }

    public final void updateItems(int i)
    {
        if(state == 1)
        {
            // drain the first non-empty category by up to 10 points per frame
            int j = 0;
            do
            {
                // j stops at the first non-zero category or at 6, the total row.
                if(pendingPoints[j] != 0 || j >= 6)
                    break;
                j++;
            } while(true);
            if(j < 6)
            {
                // Up to 10 points drain per frame, e.g. 25 pending shows 15, then 5, then 0.
                int k = Math.min(10, pendingPoints[j]);
                pendingPoints[j] -= k;
            } else
            {
                countingDone = false;
            }
            String as[] = {
                "Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS"
            };
            // The total shown is totalScore minus whatever has not drained yet, so it climbs as
            // each row falls.
            int l = totalScore;
            for(int i1 = 0; i1 < as.length; i1++)
            {
                l -= pendingPoints[i1];
                Widget widget = (Widget)itemsByName.get(as[i1]);
                String s = String.valueOf(pendingPoints[i1]);
                widget.text = new CompressedText(s);
                widget.computeLayout();
            }

            Widget widget1 = (Widget)itemsByName.get("Total PTS");
            String s1 = String.valueOf(l);
            widget1.text = new CompressedText(s1);
            widget1.computeLayout();
        }
        super.updateItems(i);
    }
}
