package unnamed;

public final class LevelStartScreen extends Screen implements GameConstants
{
	public LevelStartScreen(ScreenManager screenmanager)
	{
		super(screenmanager);
	}

	public final void onEnter()
	{
		// The level title is loaded into the widget's existing text.
		short aword0[] = LookupTables.codeSeq;
		Game gameplayinfo = engine.host.getGame();
        Widget widget = (Widget)itemsByName.get("LEVEL x");
        int i = aword0[gameplayinfo.levelIndex];
        CompressedText computedlayout = widget.text;
        Font.loadText(i, computedlayout);
        widget.computeLayout();
        // Phase 1 shows the start banner and phase 7 the completion banner; other phases leave
        // both unchanged.
        if(gameplayinfo.gameState == 1)
        {
            Widget widget1 = (Widget)itemsByName.get("GET READY!");
            CompressedText computedlayout1 = null;
            widget1.text = Font.loadText(73, computedlayout1);
        } else
        if(gameplayinfo.gameState == 7)
        {
            Widget widget2 = (Widget)itemsByName.get("COMPLETE!");
            CompressedText computedlayout2 = null;
            widget2.text = Font.loadText(57, computedlayout2);
        }
    }
}
