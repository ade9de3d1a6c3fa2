package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Turret extends BossAttack
// Pattern part of bosses that try to shoot the player.
// The Turret follows the player, and once close enough and
// its attack timer has run out, counts down and fires a
// projectile.
{
  private int countdownTime;
  private Animation strikeAnim;

  Turret(Game game)
  {
    // Arguments 13 and 0 go to the BossAttack constructor; type 3 marks this attack as a turret.
    super(game, null, 13, 0);
    type = 3;
    this.game = game;
    
    // Fixed camera uses a square box the size of the player's height, centred on its position;
    // otherwise a 4:1 wide box of four player heights by two, centred on the player's offset.
    if (game.isBossLevel())
    {
      width = game.getPlayer().height;
      height = width;
      offsetX = -(width >> 1);
      offsetY = offsetX;
    }
    else
    {
      width = game.getPlayer().height << 2;
      height = width >> 1;
      offsetX = game.getPlayer().offsetX - (width >> 1);
      offsetY = game.getPlayer().offsetY - (height >> 1);
    }

    strikeAnim = new Animation();
    strikeAnim.setFrames(AnimationIds.TURRET, game.explosionAnim.frameSet);
    strikeAnim.start(6, 1, 0);
    
    // Starts at half the screen width horizontally; vertically at the camera's y plus the screen
    // height, lifted by the box's scaled vertical offset.
    position = new MovingPoint(game.screenWidth >> 1, 
      FixedMath.toInt(game.getCameraPosition().currentY)
      + game.screenHeight - toInt(offsetY));
    velocity = new MovingPoint(0, 0);
  }

  public final void draw(Graphics g, MovingPoint cam)
  {
    // Both axes are scaled with getScreenX, so the same scale applies horizontally and vertically.
    int screenX = toInt(position.currentX - cam.currentX);
    int screenY = toInt(position.currentY - cam.currentY);
    
    // Nothing is drawn while the attack is busy.
    if (!isDone())
    {
      // Store the last clipping rectangle, so that we can 
      // reset it at the end of the drawing operation.
      
      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      int oldClipWidth = g.getClipWidth();
      int oldClipHeight = g.getClipHeight();

      if (game.isBossLevel())
      {
        // Four clips, one per quarter-cell corner, so drawGrid only shows the box corners; the
        // extra 4 pixels on the far cells keep the right and bottom border lines inside the clip.
        int x = screenX + toInt(offsetX);
        int y = screenY + toInt(offsetY);
        int w = toInt(width >> 2);
        int h = toInt(height >> 2);
      
        g.setClip(x, y, w, h); 
        drawGrid(g, cam);
        g.setClip(x + (w * 3), y, w + 4, h);
        drawGrid(g, cam);
        g.setClip(x, y + (h * 3), w, h + 4);
        drawGrid(g, cam);
        g.setClip(x + (w * 3), y + (h * 3), w + 4, h + 4); 
        drawGrid(g, cam);
        g.setClip(oldClipX,
          oldClipY, oldClipWidth, oldClipHeight);
      }
      else
      {
        // The slanted box is clipped into thirds; the -3 and -10 shifts follow the 10-pixel lean
        // of the lower edge drawn in drawGrid.
        int x = screenX + toInt(offsetX / 2);
        int y = screenY + toInt(offsetY);
        int w = toInt(width / 3);
        int h = toInt(height / 3);

        g.setClip(x - 3, y, w, h); 
        drawGrid(g, cam);
        g.setClip(x + (w << 1), y, w + 3, h);
        drawGrid(g, cam);
        g.setClip(x - 10, y + (h << 1), w, h + 3);
        drawGrid(g, cam);
        g.setClip(x + (w << 1) - 10, y + (h << 1), w + 3, h + 3); 
        drawGrid(g, cam);
        // The clip is restored before the effect so the animation is not cut to the last corner.
        g.setClip(oldClipX,
          oldClipY, oldClipWidth, oldClipHeight);
    
        strikeAnim.draw(g, screenX, screenY + 30);
      }
    }
  }

  private void drawGrid(Graphics g, MovingPoint cam)
  {
    g.setColor(0xFFFF00);
    
    // Change the grid colour.
    
    if (state == 2 && countdownTime < 1000 && countdownTime / 250 % 2 == 0 || countdownTime >= 1000)
      g.setColor(0xFF0000);
    
    // Draw the box in fixed camera.

    if (game.isBossLevel())
    {
      int x = toInt(position.currentX - cam.currentX + offsetX);
      int y = toInt(position.currentY - cam.currentY + offsetY);
      int w = toInt(width);
      int h = toInt(height);

      // Draw the border.

      g.drawRect(x, y, w - 1, h - 1);
      g.drawRect(x + 2, y + 2, w - 5, h - 5);

      // Draw the cross.

      g.drawLine(x + 7, y + 7, x + w - 7, y + h - 7);
      g.drawLine(x + w - 7, y + 7, x + 7, y + h - 7);
    }

    // Draw the slanted box in non-fixed camera.

    else
    {
      int x = toInt(position.currentX - cam.currentX + (offsetX / 2));
      int y = toInt(position.currentY - cam.currentY + offsetY);
      int w = toInt(width);
      int h = toInt(height);

      // Draw the outer border.

      g.drawLine(x, y, x - 10, y + h);
      g.drawLine(x, y,     x + w, y);
      g.drawLine(x - 10, y + h, x - 10 + w, y + h);
      g.drawLine(x + w, y,     x + w - 10, y + h);

      // Draw the inner border.

      g.drawLine(x + 2,      y + 2,          x - 10 + 3,        y + h - 2); // L
      g.drawLine(x + 2,      y + 2,          x + w - 2,         y + 2);     // T
      g.drawLine(x - 10 + 2, y + h - 2, x - 10 + w - 2,    y + h - 2); // B
      g.drawLine(x + w - 3, y + 2,          x + w - 10 - 2, y + h - 2); // R

      // Draw the cross.
      
      g.drawLine(x + 7, y + 7, x + w - 7 - 10, y + h - 7);
      g.drawLine(x + w - 7, y + 7, x + 7 - 10, y + h - 7);
    }
  }

  public final void update(long now)
  // Follow the player and count down to the attack.
  //   state = 2 - counting down to the attack
  {
    // Follow the player and establish when to attack.

    MovingPoint playerPos;
    // Tracking and the countdown trigger only run while not busy; when busy and outside the level
    // the turret goes to state 4.
    if (!isDone())
    {
      int dx = FixedMath.toInt((playerPos = game.getPlayer().position).currentX) 
        - FixedMath.toInt(position.currentX);
      int dy = FixedMath.toInt(playerPos.currentY) 
        - FixedMath.toInt(position.currentY);
      int distance = FixedMath.sqrt(dx * dx + dy * dy);
      // nextAttackTime is a millisecond cooldown; after a trigger it resets to 5500, so attacks
      // start at least 5.5 s apart.
      nextAttackTime -= game.app.frameTime;
      
      if (Math.abs(distance) < Math.abs(GameConstants.fastestScrollSpeed)
       && nextAttackTime <= 0)
      {
        state = 2;
        nextAttackTime = 5500;
      }
      
      if (state != 2)
        position.setTargetWithSpeed(FixedMath.toInt(playerPos.currentX), 
          FixedMath.toInt(playerPos.currentY), Math.abs(GameConstants.fastestScrollSpeed));
      else if (game.isBossLevel())
        position.setTargetWithSpeed(FixedMath.toInt(position.currentX), 
          FixedMath.toInt(playerPos.currentY), Math.abs(GameConstants.fastestScrollSpeed));
      position.step();
    }
    else if (!isOnScreen(game.getCameraPosition()))
      state = 4;
    
    // Dictate actions.
    
    switch (state)  
    {
      // Count down to the attack.
      case 2 : 
        countdownTime += game.app.frameTime;
        
        // The firing effect starts 100 ms before the shot at 2000 ms, and only if no effect is
        // already playing.
        if (countdownTime > 1900 && !strikeAnim.playing)
          strikeAnim.start(6, 1, 1);

        // Attack when the countdown is over.
        
        if (countdownTime > 2000)
        {
          // Resetting countdownTime to 0 is needed so the next countdown and the colour flicker start
          // again from zero.
          startAttack();
          state = 0;
          countdownTime = 0;
        }
        break;
    }
    
    strikeAnim.update(now, 0);
  }

  final void startAttack()
  {
    Actor projectile = new CreatureAi(game, this, (byte)10);
    // The projectile gets a copy so moving it does not move the turret.
    projectile.position = position.copy();
    projectile.velocity = new MovingPoint(0, 0);
    game.sprites.addElement(projectile);
  }
  
  public final int getBoxTop()
  {
    return position.currentY + offsetY;
  }
}
