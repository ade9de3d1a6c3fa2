/*
 * Fills the level-start banner: the title text id comes from levelNameTextIds at the game's level
 * index and is loaded into the title's existing text. gameState 1 sets the "GET READY!" text, 7
 * sets "COMPLETE!", and any other state leaves both untouched.
 */
package unnamed;

public final class LevelStartScreen extends Screen implements GameConstants
{
	public LevelStartScreen(ScreenManager manager)
	{
		super(manager);
	}

	public final void onEnter()
	{
		short levelNameIds[] = LookupTables.levelNameTextIds;
		Game game = engine.host.getGame();
        Widget title = (Widget)itemsByName.get("LEVEL x");
        int nameId = levelNameIds[game.levelIndex];
        CompressedText existingText = title.text;
        Font.loadText(nameId, existingText);
        title.computeLayout();
        if(game.gameState == 1)
        {
            Widget banner = (Widget)itemsByName.get("GET READY!");
            banner.text = Font.loadText(73, null);
        } else
        if(game.gameState == 7)
        {
            Widget banner = (Widget)itemsByName.get("COMPLETE!");
            banner.text = Font.loadText(57, null);
        }
    }
}
