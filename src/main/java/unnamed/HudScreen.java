/*
 * Drives the in-game HUD: onEnter runs once, caching bar widgets and their full mask sizes and
 * registering itself as game.hud so the game can trigger flashes, tutorials and warning signs.
 * Each updateItems call turns focused touch areas into a key bitmask for FixedMath, then redraws
 * the rage, life, energon and boss bars from player and level stats. The life fill hides when life
 * drops and returns once lifeFillTimer reaches 250, while masks grow one pixel per update. Soft
 * keys switch between pause and tutorial commands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudScreen extends Screen 
implements GameConstants
{
  private Game game;
  /**
   * Life mask width from the previous updateLifeBar call; a smaller new width counts as a drop,
   * and advanceLifeFill restores the mask to this value.
   */
  private int lifeShown;
  /**
   * Full mask sizes read from the layout in onEnter; bar values are scaled against them, and
   * lifeFillTimer counts elapsed time since the last life drop.
   */
  private int lifeMaskMax, deepMaskMax, bossMaskMax,
    lifeFillTimer;
  private Widget engBar, engSquare, lifeFill, lifeSpark, 
    deepFill;
  private boolean initialized = false;

  static
  {
    FixedMath.init(40);
  }

  public HudScreen(ScreenManager engine)
  {
    super(engine);
    game = ((GameApp)engine).canvas.getGame();
  }

  public final void onEnter()
  {
    // The HUD is only set up once.
    
    if (initialized)
      return;
    
    // Reset the fade of the HUD items.
    
    if (super.engine.canvas.getGame().stateChanging)
      for (int index = 0; index < items.length; index++)
      {
        Widget item = items[index];
        
        // The boss bar and tutorial box are left as they are.
        
        if (!item.name.equals("tutorial_box")
          && !item.name.equals("boss_bar"))
          resetFade(item);
      }
    
    lifeFillTimer = 250;
    // These reads must precede updateLifeBar and updateDeepBar, which change the mask sizes; read
    // later they could record a partial bar as full.
    lifeMaskMax = ((Widget)itemsByName.get("life-bar-mask")).width;
    deepMaskMax = ((Widget)itemsByName.get("deepcover-mask")).height;
    bossMaskMax = ((Widget)itemsByName.get("boss_fill_mask")).width;
    // Registers this HUD with the game so the game can call showLifeSpark, refresh and the other HUD
    // methods.
    game.hud = this;

    // Cached for the flash helpers; startFlash and endFlash skip null widgets.
    engBar = (Widget)itemsByName.get("eng-bar");
    engSquare = (Widget)itemsByName.get("eng-square");
    lifeFill = (Widget)itemsByName.get("life-fill");
    lifeSpark = (Widget)itemsByName.get("life-spark");
    deepFill = (Widget)itemsByName.get("deep-fill");

    setSoftKeyIcons(6, 7);

    // Guarded because a layout may lack the warning items; updateWarningSigns uses the same guard.
    if (itemsByName.containsKey("warning_arrow_left"))
      ((Widget)itemsByName.get("warning_arrow_left")).pressState = 2;

    Widget leftKey = (Widget)this.itemsByName.get("vkey_left");
    Widget rightKey = (Widget)this.itemsByName.get("vkey_right");
    Widget downKey = (Widget)this.itemsByName.get("vkey_down");
    leftKey.frameIndex = 1;
    rightKey.frameIndex = 3;
    downKey.frameIndex = 2;
    Widget topRightHolder = (Widget)this.itemsByName.get("dpad_holder_tr");
    Widget bottomLeftHolder = (Widget)this.itemsByName.get("dpad_holder_bl");
    Widget bottomRightHolder = (Widget)this.itemsByName.get("dpad_holder_br");
    topRightHolder.pressState = 5;
    bottomRightHolder.pressState = 3;
    bottomLeftHolder.pressState = 6;
    
    setSoftKeys("", "pause", "pause");

    // Bars are sized from current stats, then the fill is hidden and advanceLifeFill(1000) pushes
    // lifeFillTimer past 250 so the fill shows again with the mask set to lifeShown.
    updateDeepBar();
    updateLifeBar();
    ((Widget)itemsByName.get("life-fill")).visible = false;
    advanceLifeFill(1000);
    initialized = true;
    super.onEnter();
  }

  public final void clearKeys()
  {
    FixedMath.setKeys(0);
  }

  public final boolean handleCommand(Widget item, String command)
  {
    // Both tutorial commands close the dialog; every command, including pause, still falls through
    // to the base handler.
    if (command.equals("advance_tutorial"))
      super.engine.canvas.getGame().exitDialog();
    else if (command.equals("dismiss_tutorial"))
      super.engine.canvas.getGame().exitDialog();
    else if (command.equals("pause"))
    {
      // Clearing the key mask first keeps a held touch direction from staying down while paused.
      FixedMath.setKeys(0);
      super.engine.canvas.getGame().onPause();
    }
    return super.handleCommand(item, command);
  }

  public final void updateItems(int elapsed)
  {
    // Each touch area sets the bits of its directions: up 1, down 2, left 4, right 8, ok 16, fire
    // 32, right soft key 64, so a focused upleft_touch_area gives 1 | 4 = 5.
    int keys = 0;

    Widget upTouch = (Widget)this.itemsByName.get("up_touch_area");
    Widget downTouch = (Widget)this.itemsByName.get("down_touch_area");
    Widget leftTouch = (Widget)this.itemsByName.get("left_touch_area");
    Widget rightTouch = (Widget)this.itemsByName.get("right_touch_area");
    Widget upLeftTouch = (Widget)this.itemsByName.get("upleft_touch_area");
    Widget upRightTouch = (Widget)this.itemsByName.get("upright_touch_area");
    Widget downLeftTouch = (Widget)this.itemsByName.get("downleft_touch_area");
    Widget downRightTouch = (Widget)this.itemsByName.get("downright_touch_area");
    Widget rsk = (Widget)this.itemsByName.get("vkey_rsk");
    Widget lsk = (Widget)this.itemsByName.get("vkey_lsk");
    Widget ok = (Widget)this.itemsByName.get("vkey_ok");
    Widget fire = (Widget)this.itemsByName.get("vkey_fire");

    if (upTouch.focused || upLeftTouch.focused || upRightTouch.focused)
    {
      keys |= 1;
      System.out.println("up");
    }
    if (downTouch.focused || downLeftTouch.focused || downRightTouch.focused)
    {
      keys |= 2;
      System.out.println("down");
    }
    if (leftTouch.focused || upLeftTouch.focused || downLeftTouch.focused)
    {
      keys |= 4;
      System.out.println("left");
    }
    if (rightTouch.focused || upRightTouch.focused || downRightTouch.focused)
    {
      keys |= 8;
      System.out.println("right");
    }
    if (rsk.focused)
    {
      keys |= 64;
      System.out.println("rsk");
    }
    if (lsk.focused || fire.focused)
    {
      keys |= 32;
      System.out.println("fire");
    }
    if (ok.focused)
    {
      keys |= 16;
      System.out.println("ok");
    }
    FixedMath.setKeys(keys);

    Widget upButton = (Widget)this.itemsByName.get("vkey_up");
    Widget downButton = (Widget)this.itemsByName.get("vkey_down");
    Widget leftButton = (Widget)this.itemsByName.get("vkey_left");
    Widget rightButton = (Widget)this.itemsByName.get("vkey_right");
    // The virtual keys are drawn from the mask just stored, so a diagonal touch lights both of its
    // direction keys.
    upButton.pressState = (short)(FixedMath.isKeyDown(1)? 1 : 0);
    downButton.pressState = (short)(FixedMath.isKeyDown(2)? 1 : 0);
    leftButton.pressState = (short)(FixedMath.isKeyDown(4)? 1 : 0);
    rightButton.pressState = (short)(FixedMath.isKeyDown(8)? 1 : 0);

    // Update the deep fill.

    Game game = ((GameApp)super.engine).canvas.getGame();
    // rage is scaled over 40000; for example deepMaskMax 80 and rage 20000 gives 40. The
    // bar flashes once it is full.
    int height = deepMaskMax * game.getPlayer().rage 
      / 40000;

    // The flash starts only from an idle widget on frame 0, so a full bar does not restart it
    // every update.
    if (height == deepMaskMax && !this.deepFill.animating
       && this.deepFill.frameIndex == 0)
      startFlash(this.deepFill);

    // Update the energon display.

    int energon = super.engine.canvas.getGame().playerStats.energon;

    Widget engOnes = (Widget)this.itemsByName.get("eng_ones");
    Widget engTens = (Widget)this.itemsByName.get("eng_tens");
    Widget engHundreds = (Widget)this.itemsByName.get("eng_hundreds");
    // Digits are split by place: energon 205 gives ones 5, tens 0, hundreds 2.
    engOnes.frameIndex = (short)(energon % 10);
    engTens.frameIndex = (short)((energon / 10) % 10);
    engHundreds.frameIndex = (short)((energon / 100) % 10);

    // A zero digit gets frame 10 when the value reaches that place and stays frame 0 when it does
    // not, so 205 shows tens as frame 10 while 5 keeps tens and hundreds at frame 0.
    if (engOnes.frameIndex == 0 && energon >= 10)
      engOnes.frameIndex = 10;
    if (engTens.frameIndex == 0 && energon >= 100)
      engTens.frameIndex = 10;
    if (engHundreds.frameIndex == 0 && energon >= 1000)
      engHundreds.frameIndex = 10;

    updateLifeBar();
    updateDeepBar();

    // Update the boss bar.

    Game levelGame = ((GameApp)super.engine).canvas.getGame();
    // Boss bar updates run only when isBossLevel() is false, where the game is cast to GameLevel,
    // and only in state 1.
    if (!levelGame.isBossLevel())
    {
      GameLevel level = (GameLevel)levelGame;

      if (this.state == 1)
      {
        Widget bossLevelBar = (Widget)this.itemsByName.get("boss_bar");

        // Show the boss bar only while a boss is active.

        if (!bossLevelBar.visible && level.bossActive)
          bossLevelBar.show();
        else if (bossLevelBar.visible && !level.bossActive)
          bossLevelBar.hide();

        if (level.bossActive)
        {
          Widget fill = (Widget)this.itemsByName.get("boss_fill_mask");
          Widget drain = (Widget)this.itemsByName.get("boss_fill_drain_mask");
          Widget gradient = (Widget)fill.children.elementAt(0);

          // Width is health scaled to the full mask: mask 120, health 30 and maxHealth 200 give
          // 18.
          int size = this.bossMaskMax * level.boss.health 
            / level.boss.maxHealth;

          // A living boss whose share rounds down to 0, such as health 1 of 200, keeps a 2-pixel
          // bar, and its drain snaps to match.
          if (level.boss.health > 0 && size == 0)
          {
            size = 2;
            level.boss.barWidth = 2;
          }
          drain.visible = size > 0;
          gradient.visible = size > 0;
          fill.width = (short)size;
          // The drain trails the fill, shrinking one pixel per update until it meets size, but
          // jumps up at once when size grows; from 40 to 18 it takes 22 updates.
          if (level.boss.barWidth > size)
            level.boss.barWidth--;
          else level.boss.barWidth = size;
          drain.width = (short)level.boss.barWidth;
          gradient.scrollSpeed = (short)size;
        }
      }
    }

    // After the fill timer advances, endFlash restarts the loop of any flash widget that has
    // stopped on its last frame.
    advanceLifeFill(elapsed);
    endFlash(engBar);
    endFlash(this.engSquare);
    endFlash(this.lifeFill);
    endFlash(this.lifeSpark);
    endFlash(this.deepFill);
    super.updateItems(elapsed);
  }

  private void updateLifeBar()
  {
    Game game = ((GameApp)super.engine).canvas.getGame();
    Widget lifeMask = (Widget)itemsByName.get("life-bar-mask");
    Widget lifeBar = (Widget)itemsByName.get("life-bar");

    Widget bar = lifeBar;
    // scrollSpeed follows the current fill width: baseX 10, lifeMaskMax 60 and a 30-pixel share
    // give 10 - 60 + 30 + 1 = -19.
    bar.scrollSpeed 
      = (short)(lifeBar.baseX - lifeMaskMax
      + (lifeMaskMax * game.getPlayer().health / game.getPlayer().maxHealth) + 1);
    
    int size = lifeMaskMax * game.getPlayer().health 
        / game.getPlayer().maxHealth;
    // Visibility uses lifeShown from the previous call, so a bar that reaches 0 hides one update
    // later.
    lifeMask.visible = lifeShown > 0;
    
    // The mask only grows one pixel per update; a drop hides the fill and restarts lifeFillTimer,
    // and advanceLifeFill shows it again after 250 more.
    if (size > lifeMask.width)
      lifeMask.width++;
    else if (size < lifeShown)
    {
      lifeFillTimer = 0;
      ((Widget)this.itemsByName.get("life-fill")).visible = false;
    }
    lifeShown = size;
    lifeMask.computeLayout();
  }
  
  public final void refreshLifeMask()
  {
    Game game = ((GameApp)super.engine).canvas.getGame();
    Widget lifeMask = (Widget)itemsByName.get("life-bar-mask");
    // Sets the mask to the current health share in one step, skipping the one-pixel growth of
    // updateLifeBar.
    lifeMask.width = (short)(lifeMaskMax * game.getPlayer().health 
      / game.getPlayer().maxHealth);
  }

  private void updateDeepBar()
  {
    Game game = ((GameApp)super.engine).canvas.getGame();
    Widget mask = (Widget)itemsByName.get("deepcover-mask");
    int height
      = deepMaskMax * game.getPlayer().rage 
        / 40000;
    // Visibility comes from the unclamped height, so rage that scales to 0 hides the mask even
    // though height is then raised to 4.
    mask.visible = height > 0;
    if (height < 4)
      height = 4;
    // The mask grows one pixel per call but shrinks straight to the target; its first child is
    // placed at the new mask height.
    if (height > mask.height)
      mask.height++;
    else mask.height = (short)height;
    ((Widget)mask.children.elementAt(0)).top
      = mask.height;
  }

  public final boolean handleButton(ButtonEvent event)
  {
    return super.handleButton(event);
  }

  private static void startFlash(Widget widget)
  {
    if (widget != null)
    {
      widget.frameInterval = 100;
      if (!widget.animating)
        widget.startLoop(0, 1);
    }
  }

  private static void endFlash(Widget widget)
  {
    // Only an idle widget resting on its last frame is restarted, so a flash still running is left
    // alone.
    if (widget != null && !widget.animating 
      && widget.frameIndex == widget.frameCount - 1)
      widget.startLoop(1, 1);
  }

  public final void paint(Graphics g, int offX, int offY, int alpha)
  {
    // Any pauseDepth other than 0 hides the whole HUD.
    if (super.engine.canvas.getGame().pauseDepth != 0)
      return;
    super.paint(g, offX, offY, alpha);
  }

  public final void showLifeSpark()
  {
    startFlash(lifeFill);
    startFlash(lifeSpark);
  }

  public final void showDeepFill()
  {
    startFlash(deepFill);
  }

  public final void showEngineBars()
  {
    startFlash(engBar);
    startFlash(engSquare);
  }

  /**
   * Static, so it is shared by every HudScreen; set by showTutorial and cleared by hideTutorial.
   */
  public static boolean tutorialActive = false;

  /**
   * step indexes the chosen list, which has five entries when isBossLevel() is true and six
   * otherwise; a step outside it throws ArrayIndexOutOfBoundsException.
   */
  public final void showTutorial(int step)
  {
    tutorialActive = true;
    FixedMath.setKeys(0);

    // The fixed camera mode has its own tutorial texts.

    int[] textIds 
      = game.isBossLevel()?  
        (new int[]{228, 231, 234, 238, 236})
      : (new int[]{133, 136, 139, 142, 144, 146});

    Widget box = (Widget)itemsByName.get("tutorial_box");
    Widget text = (Widget)itemsByName.get("tutorial_text");
    text.text = Font.loadText(textIds[step], null);
    text.computeLayout();
    showItem(box);
    setSoftKeyIcons(4, NO_ICON);

    // The left soft key advances, the back key dismisses, and the empty right command disables the
    // right key through this class's setSoftKeys.
    setSoftKeys("advance_tutorial", "", "dismiss_tutorial");
  }

  public final void hideTutorial()
  {
    tutorialActive = false;
    hideItem((Widget)itemsByName.get("tutorial_box"));
    setSoftKeyIcons(6, 7);
    setSoftKeys("", "pause", "pause");
  }
  
  public final void reload()
  {
    reloadItems();
  }
  
  public final void updateWarningSigns(int sign)
  {
    // sign 0 hides everything, 1 shows the exclamation, 2 the right arrow, 3 the left arrow; any
    // nonzero value shows the backer, so a value above 3 shows the backer alone.
    if (itemsByName.containsKey("warning_sign"))
    {
      Widget leftArrow = (Widget)itemsByName.get("warning_arrow_left");
      Widget rightArrow = (Widget)itemsByName.get("warning_arrow_right");
      Widget exclamation = (Widget)itemsByName.get("warning_exclaim");
      Widget background = (Widget)itemsByName.get("warning_backer");
      
      leftArrow.visible = sign == 3;
      rightArrow.visible = sign == 2;
      exclamation.visible = sign == 1;
      background.visible = sign != 0;
    }
  }
  
  private void resetFade(Widget item)
  {
    item.transIn = 0;
    for (int index = 0; index < item.children.size(); index++)
      resetFade((Widget)item.children.elementAt(index));
  }

  private void advanceLifeFill(int elapsed)
  {
    lifeFillTimer += elapsed;
    Widget bar = (Widget)itemsByName.get("life-fill");
    
    // When the fill reappears the mask snaps to lifeShown; for example a drop sets lifeFillTimer
    // to 0, four 60-unit updates bring it to 240 and the fifth to 300, which shows the fill.
    if (!bar.visible)
    {
      bar.visible = lifeFillTimer >= 250;
      if (bar.visible)
      {
        ((Widget)itemsByName.get("life-bar-mask")).width 
          = (short)lifeShown;
      }
    }
    else bar.visible = lifeFillTimer >= 250;
  }
  
  final void setSoftKeys(String left, String right, 
    String back)
  {
    Widget leftKey = (Widget)itemsByName.get("vkey_lsk");
    Widget rightKey = (Widget)itemsByName.get("vkey_rsk");
    leftKey.navSelect = left;
    rightKey.navSelect = right;
    // An empty right command disables the right virtual key and stops it taking focus, as during
    // tutorials.
    rightKey.enabled = !right.equals("");
    rightKey.allowFocus = rightKey.enabled;
    super.setSoftKeys(left, right, back);
  }
  
  public final boolean handlePointer(TouchEvent event)
  {
    // Returns false only in state 1 when the base handler declines; in any other state the event
    // counts as handled without reaching the base class.
    if (state == 1 && !super.handlePointer(event))
      return false;
    return true;
  }
}
