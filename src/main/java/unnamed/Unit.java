/*
 * Plays many kinds of placed level objects, chosen by kind: a boss, gates, explosive and pickup
 * items, blockers and triggers. initState picks each kind's animation and draw size, update
 * advances that animation every frame and runs the kind's state changes, and draw renders it by
 * kind. onHit reacts to a touching actor by its type (vehicle 0, bullet 1, projectile 2), takeHit
 * applies damage, and die or setState(3) starts a one-shot explosion that update turns into state
 * 4 (dead) once it ends. Much of the shared state lives in game: sprites, camera, player, HUD and
 * level placements.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Unit extends Enemy implements GameConstants
{
    /**
     * Each kind gets its own instance in initState, so units never share playback state.
     */
    private Animation animation = new Animation();
    private int anchorX;
    private int anchorY;
    /**
     * Milliseconds since the kind's last phase change, increased by the frame time in update.
     */
    private int stateTimer;
    /**
     * Attacks made in the kind 1 unit's current attack round, used to allow a second strike.
     */
    private int stateCounter;
    
    /**
     * The animation is copied into a new object instead of being shared, so the copy and the
     * source play on their own.
     */
    public final void copyFrom(Unit from)
    {
        super.copyFromEntity(from);
        this.animation = new Animation();
        this.animation.copyFrom(from.animation);
        this.stateTimer = from.stateTimer;
        this.anchorX = from.anchorX;
        this.anchorY = from.anchorY;
    }
    
    public final void copyFromEntity(Enemy entity){ super.copyFromEntity(entity); }
    
    public final void draw(Graphics g, MovingPoint viewPoint)
    {
        // Screen position is world position minus the view origin, turned from fixed point to
        // pixels.
        int drawX = toInt(this.position.currentX-viewPoint.currentX);
        int drawY = toInt(this.position.currentY-viewPoint.currentY);
        
        // Dead units draw nothing, not even their hit effect.
        if( this.state != 4 )
        {
            switch( kind )
            {
                // These kinds are never drawn.
                case 17:
                case 46: break;
                
                case 10:
                {
                    // Kind 10 passes 5 as the last draw argument where the kinds below pass 0.
                    this.animation.frameSet.draw(g, 0, this.animation.currentFrame(), drawX, drawY, 20, 5);
                    break;
                }
                
                case 9:
                case 13:
                case 3:
                case 5:
                case 4:
                case 7:
                case 1:
                case 50:
                {
                    this.animation.frameSet.draw(g, 0, this.animation.currentFrame(), drawX, drawY, 20, 0);
                    // Kind 1 also draws an extra layer through drawBelow.
                    if( kind == 1 ) drawBelow(g, viewPoint);
                    break;
                }
                
                case 34:
                {
                    Image img = game.gateImage;
                    if( hasFlag("left")  )
                    {
                        // Anchor 20 is top-left and transform 2 mirrors the image, so a gate
                        // flagged "left" faces the other way.
                        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, drawX, drawY, 20);
                    }
                    else g.drawImage(img, drawX, drawY, 20);
                    break;
                }
                
                case 31:
                {
                    // Only a unit that is done shows its explosion, centred on its hit box;
                    // otherwise the code falls through to the default case.
                    if( this.isDone() )
                    {
                        this.animation.frameSet.draw(g, 0, this.animation.currentFrame(), drawX + toInt(offsetX+width/2), drawY + toInt(offsetY+height/2), 3, 0);
                        break;
                    }
                }
                
                // Kinds not listed, and kind 31 while not done, use the Enemy drawing.
                default: super.draw(g, viewPoint);
                break;
                
                case 33:
                {
                    int flags=0;
                    if( hasFlag("left")  )
                    {
                        flags=2; //mirrored
                    }
                    this.animation.frameSet.draw(g, 0, this.animation.currentFrame(), drawX, drawY, 20, flags);
                    break;
                }
                
                case 29:
                {
                    // Drawn only while its Y lies strictly inside the view's vertical span.
                    if( this.position.currentY > viewPoint.currentY && this.position.currentY < viewPoint.currentY + toFixed(game.screenHeight) )
                    {
                        // The vertical offset scales the distance below the view top by 48 over
                        // the screen height and takes toFixed(24) off, so the image shifts as the
                        // unit crosses the screen.
                        int imageY=drawY+toInt( 48*(this.position.currentY - viewPoint.currentY) / game.screenHeight - toFixed(24) );
                        g.drawImage(this.getFrameImage(), drawX, imageY, 20);
                    }
                    break;
                }
            }
            
            //show fx:
            if( this.childIndex>=0 )
            {
                // childIndex selects a hit effect in game.hitAnims; the effect is drawn at its own
                // position while it plays.
                Animation fx = game.hitAnims[this.childIndex];
                if( fx.playing )
                {
                    fx.frameSet.draw(g, 0, fx.currentFrame(), (toInt(fx.position.currentX-viewPoint.currentX)), (toInt(fx.position.currentY-viewPoint.currentY)), 3, 0);
                }
                else
                {
                    // Once the effect stops, the link is dropped so it is not looked up again.
                    childIndex=-1;
                }
            }
        }
    }
    
    public final void update(long now)
    {
        // Dead units stop updating, so their animation freezes.
        if( this.state == 4 ) return;
        
        // Uses the clock's frame time, not the now argument.
        this.animation.update(game.app.frameTime,0);
        // stateTimer counts the same frame time that drives the animation.
        this.stateTimer += game.app.frameTime;
        
        switch( kind )
        {
            case 1:
            {
                // Kind 1 cycles: sequence 2 loops for 3 seconds, then attack sequence 3 plays
                // once; sequence 0 plays after attacks and after 3 seconds returns to sequence 2.
                if( this.animation.sequenceIndex==2 && this.stateTimer > 3000 )
                {
                    this.stateTimer=0;
                    this.animation.start(3, 1, 1);
                    stateCounter=0;
                }
                
                if( this.animation.sequenceIndex==0 && this.stateTimer > 3000 )
                {
                    this.stateTimer=0;
                    this.animation.start(2, 2, -1);
                }
                
                // On attack frame 13 the hit box is widened by strikeWidening, centred on the
                // unit, for one collision pass. The old values are restored straight after.
                if( this.animation.sequenceIndex==3 )
                {
                    int animFrameIndex=animation.currentFrame();
                    if( animFrameIndex==13 ) //attack happens in this frame
                    {
                        //temporarily widen the hit area around the current position
                        int oldX=this.position.currentX;
                        int oldWidth=width;
                        this.position.currentX-=GameConstants.strikeWidening>>1;
                        width+=GameConstants.strikeWidening;
                        MovingPoint camera=game.getCameraPosition();
                        Actor player=game.getPlayer();
                        // Faces the player before collisions are resolved: 128 when the player is
                        // to the left, 0 otherwise.
                        this.facing = player.position.currentX<this.position.currentX?128:0;
                        
                        // Resolves collisions at once with the widened box, so the player can be
                        // hit on this frame.
                        Game.resolveCollisions(game.level,player,camera);
                        
                        // Restores the box so the widening lasts for this check only.
                        this.position.currentX=oldX;
                        width=oldWidth;
                    }
                }
                
                // Counting after the attack ends: stateCounter 0 becomes 1 and, with
                // megatronCanRetry set, a second attack starts; after it the counter is 2 and
                // sequence 0 follows.
                if( this.animation.sequenceIndex==3 && !this.animation.playing )
                {
                    stateCounter++;
                    this.stateTimer=0;
                    if( megatronCanRetry && stateCounter < 2 ) //chance for second attack
                    {
                        this.animation.start(3, 1, 1);
                        break;
                    }
                    this.animation.start(0, 1, 1);
                }
                
                break;
            }
            
            case 3:
            {
                // Kind 3 waits for its explosion to finish before turning into the next kind or
                // dying.
                if( this.state == 3 && !this.animation.playing )
                {
                    // Turns into nextKind with a hit box covering the pickup frame, and re-centres
                    // so the new frame set sits in the middle of that box. nextKind is set to 3 for
                    // next time.
                    if( nextKind != -1 )
                    {
                        this.state = 0;
                        this.kind = nextKind;
                        nextKind = 3;
                        // Takes the pickup animation so the new kind can start its own sequence
                        // below.
                        this.animation.copyFrom( game.powerupAnim );
                        offsetX = 0;
                        offsetY = 0;
                        width = toFixed(this.animation.frameSet.width);
                        height = toFixed(this.animation.frameSet.height);
                        
                        //move to the appropriate animation:
                        switch( kind )
                        {
                            case 4: this.animation.start(0, 2, -1); break;
                            case 5: this.animation.start(4, 2, -1); break;
                            case 7: this.animation.start(2, 2, -1); break;
                        }
                        
                        //reajuste de tamaño
                        position.currentX=position.currentX+offsetX+(width>>1)-(toFixed(this.animation.frameSet.width>>1));
                        position.currentY=position.currentY+offsetY+(height>>1)-(toFixed(this.animation.frameSet.height>>1));
                        moved=true;
                        
                        break;
                    }
                    // With no next kind set, the unit just dies.
                    this.setState(4); //dead
                    break;
                }
                break;
            }
            
            case 4:
            case 5:
            case 7:
            {
                // Pickups stay alive until their collect animation ends, then become dead.
                if ( this.state == 3 && !this.animation.playing )
                {
                    this.setState(4);
                }
                break;
            }
            
            case 9:
            case 10:
            {
                // Kinds 9 and 10 keep sequence 1 looping while alive.
                if( !this.animation.playing && !this.isDone() ) this.animation.start(1, 2, -1);
                // State 1 marks a hit and lasts one update before going back to 0.
                if( this.state == 1 ) 
                {
                    this.state = 0;
                    break;
                }
                break;
            }
            
            case 13:
            {
                if( this.state == 3 && !this.animation.playing )
                {
                    // When its explosion ends, every unit linked after it through next dies as
                    // well.
                    this.state = 4;
                    for( Enemy linked=this.next; linked!=null; linked=linked.next )
                    {
                        linked.setState(4);
                    }
                    break;
                }
                break;
            }
            
        }
    }
    
    public final void onHit(Actor other)
    {
        // A vehicle touching the unit triggers the kind's effect; units already done ignore it.
        if( !this.isDone() && other.type==0 ) //vehicle
        {
            switch( kind )
            {
                case 24:
                {
                    MovingPoint camera=this.game.getCameraPosition();
                    // Kind 24 looks for any live bullet between the camera's Y and the Y of the
                    // next linked unit; it needs next to be set.
                    boolean bulletInGap=false;
                    for( int i=0 ; i<this.game.sprites.size(); i++ )
                    {
                        Actor actor=(Actor)this.game.sprites.elementAt(i);
                        if (actor.type==1 )
                        {
                            if( !actor.isDone() )
                            {
                                if( actor.position.currentY>camera.currentY && actor.position.currentY<this.next.position.currentY )
                                {
                                    bulletInGap=true;
                                    break;
                                }
                            }
                        }
                        
                    }
                    if( bulletInGap )
                    {
                        // Everything in the gap moves by the Y distance from this unit to its next
                        // one, so the scene jumps past the gap.
                        int blockOffset=this.next.position.currentY-this.position.currentY;
                        other.position.currentY+=blockOffset;
                        for( int i=0 ; i<this.game.sprites.size(); i++ )
                        {
                            Actor actor=(Actor)this.game.sprites.elementAt(i);
                            if( actor.isDone() ) continue;
                            if( actor.position.currentY>camera.currentY && actor.position.currentY<this.next.position.currentY )
                            {
                                if( actor.type==1 ) //bullet
                                {
                                    Bullet bullet=(Bullet)actor;
                                    // Bullets of kinds 6, 7 and 8 follow a leader chain; they are
                                    // moved to its first point instead of being shifted.
                                    if( bullet.kind==6 || bullet.kind==7 || bullet.kind==8 )
                                    {
                                        while( bullet.leader.prev!=null )
                                        {
                                            bullet.leader=bullet.leader.prev;
                                            bullet.position.assign(bullet.leader.position);
                                        }
                                    }
                                    else actor.position.currentY+=blockOffset;
                                }
                                else if( !actor.isOnScreen(camera) ) actor.position.currentY+=blockOffset;
                            }
                        }
                        Vehicle vehicle=(Vehicle)other;
                        for( int i=0 ; i< vehicle.markers.size(); i++ )
                        {
                            ((MovingPoint)(vehicle.markers.elementAt(i))).currentY+=blockOffset;
                        }
                        // The camera moves by the same amount, so the vehicle keeps its place on
                        // screen.
                        this.game.getCameraPosition().currentY+=blockOffset;
                    }
                    break;
                }
                case 46:
                {
                    // The flags are checked one by one, so a unit can update more than one warning
                    // sign.
                    if( this.hasFlag("left") )
                    {
                        game.hud.updateWarningSigns(3);
                    }
                    if( this.hasFlag("right") )
                    {
                        game.hud.updateWarningSigns(2);
                    }
                    if( this.hasFlag("blockedroad") )
                    {
                        game.hud.updateWarningSigns(1);
                    }
                    break;
                }
                case 19:
                {
                    other.takeHit(this);
                    break;
                }
                case 1:
                {
                    // The boss hurts the vehicle only in sequences 2 and 3.
                    if( this.animation.sequenceIndex==2 || this.animation.sequenceIndex==3 )
                    {
                        other.takeHit(this);
                    }
                    break;
                }
                case 4:
                case 5:
                case 7:
                case 31:
                case 33:
                {
                    System.out.println("Hit energon!");
                    this.die();
                    break;
                }
                case 9:
                case 10:
                {
                    other.takeHit(this);
                    this.die();
                    break;
                }
                case 14:
                {
                    // Kind 14 kills itself and every unit of the same kind linked in either
                    // direction.
                    this.setState(4);
                    if( this.prev!=null )
                    {
                        for( Enemy linked=this.prev; linked!=null; linked=linked.prev )
                        {
                            if( linked.kind==this.kind )
                            {
                                linked.setState(4);
                            }
                        }
                    }
                    if( this.next!=null )
                    {
                        for( Enemy linked=this.next; linked!=null; linked=linked.next )
                        {
                            if( linked.kind==this.kind )
                            {
                                linked.setState(4);
                            }
                        }
                    }
                    Vehicle vehicle=(Vehicle)other;
                    // The vehicle's animation comes from the spawn table, picked by its variant.
                    vehicle.animation.start( Anims.spawnTable[0][vehicle.variant], 2, -1 );
                    // When the next linked unit is of another kind, the level gets a target point
                    // based on that unit's position, adjusted by its draw size when it has one.
                    if( this.next!=null && this.next.kind!=this.kind )
                    {
                        MovingPoint targetPoint=new MovingPoint(0,0);
                        targetPoint.assign(this.next.position);
                        if( this.next.drawWidth>0 && this.next.drawHeight>0 )
                        {
                            targetPoint.currentX+=(this.next.drawWidth>>1)-(game.viewWidthFixed-this.next.drawWidth);
                            targetPoint.currentY+=(this.next.drawHeight>>1);
                        }
                        ((GameLevel)game).targetPoint=targetPoint;
                    }
                    System.out.println("Spawn megatron");
                    // Level 13 releases one held placement: the first of kind 38 with nextKind 1.
                    if( game.levelIndex==13 )
                    {
                        for( int i=0; i<game.level.placements.size(); i++ )
                        {
                            Enemy entity=(Enemy)(game.level.placements.elementAt(i));
                            if( entity.kind==38 )
                            {
                                if( entity.nextKind==1 )
                                {
                                    Integer paperdollKey=new Integer(40);
                                    // Clears the cached sprite under key 40 before the enemy is
                                    // created.
                                    if( ((GameLevel)game).spriteCache.containsKey(paperdollKey) )
                                    {
                                        System.out.println("REMOVE DREADBOT PAPERDOLL");
                                        ((GameLevel)game).spriteCache.remove(paperdollKey);
                                    }
                                    System.out.println("Spawning enemy");
                                    game.createEnemy(entity);
                                    game.spawnQueue.addElement(entity);
                                    // The placement is removed and the search stops, so only one
                                    // enemy is spawned.
                                    game.level.placements.removeElementAt(i);
                                    System.out.println("Spawning enemy done");
                                    break;
                                }
                            }
                        }
                    }
                    ((GameLevel)game).updateBossPhase();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        
        if( !this.isDone() && other.type==2 ) //projectile
        {
            CreatureAi projectile = (CreatureAi)other;
            // Only projectiles of variant 0 hurt units; of these kinds only 31, 9 and 10 react.
            if( projectile.variant==0 )
            {
                switch( kind )
                {
                    case 31:
                    case 9:
                    case 10:
                    {
                        this.takeHit(projectile);
                        break;
                    }
                }
            }
        }
        
        if( !this.isDone() && other.type==1 ) //bullet
        {
            Bullet bullet = (Bullet)other;
            switch( kind )
            {
                case 33:
                case 31:
                case 9:
                case 10:
                {
                    // These kinds hit the bullet and explode at once.
                    bullet.takeHit(this);
                    this.die();
                    break;
                }
            }
        }
    }
    
    public final void takeHit(Actor other)
    {
        // Hits between units where either is done are ignored.
        if( this.isDone() || other.isDone() ) return;
        // Outside sequence 0 the boss turns any hit that is not from a projectile back on its
        // source.
        if( kind==1 && this.animation.sequenceIndex!=0 && other.type!=2 )
        {
            other.takeHit(this);
            return;
        }
        switch( other.type )
        {
            case 0: //vehicle
            {
                // Vehicle damage comes from playerAttributes, indexed by vehicle variant and by
                // gun tier plus one; on boss levels no damage is taken, but state is still set to
                // 1.
                if( !game.isBossLevel() )
                {
                    Vehicle vehicle=(Vehicle)other;
                    this.health=Math.max(0, this.health-game.playerAttributes[vehicle.variant] [1+game.app.scores.pageSet.gunTiers()]);
                }
                this.state=1;
                break;
            }
            
            case 2: //projectile
            {
                CreatureAi projectile = (CreatureAi)other;
                // A projectile of variant 0 hurts kinds 9, 10 and 31, and dies in the process.
                if( projectile.variant == 0 && (kind==9 || kind==10 || kind==31) )
                {
                    this.health=Math.max(0, this.health-projectile.damage );
                    this.state=1;
                    projectile.state=4; //dead
                    break;
                }
                // The boss takes projectile damage without entering the hit state.
                if( kind==1 )
                {
                    this.health=Math.max(0, this.health-projectile.damage );
                    break;
                }
                // Projectiles do no damage to other kinds, and the health check is skipped.
                return;
            }
        }
        // Health never goes below 0, since each hit is clamped there.
        if( this.health==0 ) 
        {
            // Kind 3 explodes at zero health and does not clear the attacker's target.
            if ( kind==3 )
            {
                this.setState(3);
                return;
            }
            this.die();
            other.target=null;
        }
    }
    
    private void die()
    {
        switch( kind )
        {
            case 1:
            {
                this.setState(3); //exploding
                // The boss's next linked unit explodes with it.
                if( this.next!=null ) this.next.setState(3);
                break;
            }
            case 33:
            case 31:
            case 9:
            case 10:
            case 3:
            {
                this.setState(3); //exploding
                break;
            }
            case 4:
            case 5:
            case 7:
            {                  
                this.setState(3); //exploding
                break;
            }
            default:
            {
                // Kinds not listed die at once with no explosion, and the destruction count stays
                // the same.
                this.state=4; //dead
            }
        }
    }
    
    public final void setState(int state)
    {
        // Each kind has its own one-shot explosion sequence; kinds 4, 5 and 7 also notify the game
        // at their position.
        switch( state )
        {
            case 3: //exploding
            {
                switch( kind )
                {
                    case 1:
                    {
                        animation.start(1, 1, -1);
                        break;
                    }
                    
                    case 3:
                    {
                        animation.start(1, 1, -1);
                        break;
                    }
                    
                    case 4:
                    {
                        animation.start(1, 1, -1);
                        game.onHit(this.position);
                        break;
                    }
                    
                    case 5:
                    {
                        animation.start(5, 1, -1);
                        game.onCollect(this.position);
                        break;
                    }
                    
                    case 7:
                    {
                        animation.start(3, 1, -1);
                        game.onHeal(this.position);
                        break;
                    }
                    
                    case 13:
                    {
                        animation.start(1, 1, -1);
                        break;
                    }
                    
                    case 9:
                    case 10:
                    {
                        animation.start(2, 1, -1);
                        break;
                    }
                    
                    case 31:
                    {
                        animation.start(0, 1, -1);
                        break;
                    }
                    
                    case 33:
                    {
                        animation.start(1, 1, -1);
                        break;
                    }

                }
                
                // Every change to state 3 counts as one destruction, including kinds without an
                // explosion sequence here.
                game.playerStats.destruction++;
                break;
            }
            case 4: //dead
            {
                break;
            }
        }
        
        // The state is stored last, whatever its value.
        this.state=state;
    }
    
    public final void initState()
    {
        // Kinds not listed keep their existing animation.
        switch( kind )
        {
            case 13:
            {
                AnimationSet frameSet=game.createSprite(69);
                animation = new Animation();
                animation.setFrames(Anims.gateSequences, frameSet);
                animation.start(0, 2, -1);
                break;
            }
            
            case 10:
            case 9:
            {
                animation = new Animation();
                animation.copyFrom(game.explosionAnim);
                break;
            }
            
            case 50:
            {
                AnimationSet frameSet = game.createSprite(61);
                animation = new Animation();
                animation.setFrameSet(frameSet);
                animation.start(0, 2, -1);
                break;
            }
            
            case 31:
            {
                animation = new Animation();
                animation.copyFrom(game.explosionAnim);
                break;
            }
            
            case 1:
            {
                AnimationSet frameSet = game.createSprite(75);
                animation = new Animation();
                animation.setFrames(Anims.bossSequences, frameSet);            
                animation.start(2, 2, -1);
                
                // The boss's damage is fixed at 25 and its bar is refreshed when it starts.
                damage=25;
                updateBar();
                break;
            }
            
            case 3:
            {
                AnimationSet frameSet = game.createSprite(66);
                animation = new Animation();
                animation.setFrames(Anims.powSequences, frameSet);
                animation.start(0, 1, -1);
                break;
            }
            
            case 4:
            {
                animation = new Animation();
                animation.copyFrom(game.powerupAnim);
                animation.start(0, 2, -1);
                break;
            }
            
            case 5:
            {
                animation = new Animation();
                animation.copyFrom(game.powerupAnim);
                animation.start(4, 2, -1);
                break;
            }
            
            case 7:
            {
                animation = new Animation();
                animation.copyFrom(game.powerupAnim);
                animation.start(2, 2, -1);
                break;
            }
        }
        
        // Draw size follows the chosen frame set, in fixed point.
        drawWidth=toFixed(this.animation.frameSet.width);
        drawHeight=toFixed(this.animation.frameSet.height);
    }
    
    public final void drawIndicator( Graphics g, MovingPoint viewPoint, int ypos )
    {
        // Bar X is the unit's screen X plus half its frame width, minus 7 pixels.
        int xpos=toInt(this.position.currentX-viewPoint.currentX)+(this.animation.frameSet.width>>1)-7;
        short frameWidth=game.healthBar.widths[0];
        short frameHeight=game.healthBar.heights[0];
        // The bar fill is scaled to its pixel width. With a width of 30, 50 of 100 health gives
        // 15. barWidth drops by 1 per draw towards fillWidth.
        int fillWidth=frameWidth*health/maxHealth;
        // The drawn bar shrinks towards fillWidth one pixel per draw, so lost health shows for a
        // moment as a band between the two widths.
        if( barWidth > fillWidth )
        {
            barWidth--;
        }
        if( this.health==0 )
        {
            // At zero health the bar shrinks by a further pixel, so two pixels go each draw, and
            // the bar stops drawing once barWidth reaches 0.
            barWidth--;
            if( barWidth>0 )
            {
                game.healthBar.draw(g, xpos, ypos, 0); //frame
                // Each layer is clipped to a width measured from half the frame width left of
                // xpos: layer 2 to barWidth, layer 1 to fillWidth.
                g.setClip(xpos-(frameWidth/2), ypos, barWidth, frameHeight);
                game.healthBar.draw(g, xpos, ypos, 2); //fill
                g.setClip(xpos-(frameWidth/2), ypos, fillWidth, frameHeight);
                game.healthBar.draw(g, xpos, ypos, 1);
                // Restores the full display clip for later drawing.
                g.setClip(0, 0, game.app.displayWidth, game.app.displayHeight); 
                return;
            }
        }
        else
        {
            game.healthBar.draw(g, xpos, ypos, 0); //frame
            g.setClip(xpos-(frameWidth/2), ypos, barWidth, frameHeight);
            game.healthBar.draw(g, xpos, ypos, 2); //fill
            g.setClip(xpos-(frameWidth/2), ypos, fillWidth, frameHeight);
            game.healthBar.draw(g, xpos, ypos, 1);
            g.setClip(0, 0, game.app.displayWidth, game.app.displayHeight); 
        }
    }
}
