/*
 * Builds the end-of-run screen: onEnter fills the heading and prompt widgets with loaded text,
 * focuses the centre box and wires the soft keys to the retry and backtohub commands that
 * handleCommand acts on. Retry asks the app to prepare and then restarts the current game, and
 * buttons are ignored unless state is 1.
 */
package unnamed;

public final class GameOverScreen extends Screen 
implements GameConstants
// Game over screen, offering a retry or a return to the hub.
{
  public GameOverScreen(ScreenManager engine)
  {
    super(engine);
  }

  public final void onEnter()
  {
    setSoftKeyIcons(0, 1);
    String backHub = "backtohub";
    String retry = "retry";
    // The back key also sends backtohub, so backing out of this screen returns to the hub.
    setSoftKeys(retry, backHub, backHub);

    Widget heading = (Widget)itemsByName.get("GAME OVER");
    heading.text = Font.loadText(71, null);
    heading.computeLayout();

    Widget text = (Widget)itemsByName.get("Retry?");
    text.text = Font.loadText(156, null);
    text.computeLayout();

    activeItem = (Widget)itemsByName.get("centerbox");
    activeItem.gainFocus();
    super.onEnter();
  }

  public final boolean handleCommand(Widget item, String command)
  {
    if (command.equals("retry"))
    {
      ((GameApp)engine).prepareRetry();
      engine.canvas.getGame().restart();
      return true;
    }
    else if (command.equals("backtohub"))
    {
      goToHub();
      return true;
    }
    return super.handleCommand(item, command);
  }

  public final boolean handleButton(ButtonEvent event)
  {
    if (state != 1) return false;
    return super.handleButton(event);
  }
}
