package unnamed;

final class Unit extends Entity implements Constants
{
    private Animation animation = new Animation();
    private int anchorX;
    private int anchorY;
    private int stateTimer;
    private int stateCounter;
    
    public final void copyFrom(Unit from)
    {
        super.copyFromEntity(from);
        this.animation = new Animation();
        this.animation.copyFrom(from.animation);
        this.stateTimer = from.stateTimer;
        this.anchorX = from.anchorX;
        this.anchorY = from.anchorY;
    }
    
    public final void copyFromEntity(Entity entity){ super.copyFromEntity(entity); }
    
    /**
     * Nothing is drawn in state 4, which means dead. Attached effects are also skipped then.
     */
    public final void draw(Graphics g, MovingPoint viewPoint)
    {
        int drawX = scale(this.position.x-viewPoint.x);
        int drawY = scale(this.position.y-viewPoint.y);
        
        if( this.state != 4 )
        {
            switch( kind )
            {
                case 17:
                case 46: break;
                
                case 10:
                {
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
                    if( kind == 1 ) drawOverlay(g, viewPoint);
                    break;
                }
                
                case 34:
                {
                    Image img = level.icon;
                    if( hasFlag("left")  )
                    {
                        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, drawX, drawY, 20);
                    }
                    else g.drawImage(img, drawX, drawY, 20);
                    break;
                }
                
                case 31:
                {
                    // When not dead, control falls through to the default drawing, which sits
                    // before case 33 in the source order.
                    if( this.isDead() )
                    {
                        this.animation.frameSet.draw(g, 0, this.animation.currentFrame(), drawX + scale(spawnX+spawnW/2), drawY + scale(spawnY+spawnH/2), 3, 0);
                        break;
                    }
                }
                
                default: super.draw(g, viewPoint);
                break;
                
                case 33:
                {
                    int flags=0;
                    if( hasFlag(new String("left"))  )
                    {
                        flags=2; //mirrored
                    }
                    this.animation.frameSet.draw(g, 0, this.animation.currentFrame(), drawX, drawY, 20, flags);
                    break;
                }
                
                case 29:
                {
                    if( this.position.y > viewPoint.y && this.position.y < viewPoint.y + scaleSize(level.anchorH) )
                    {
                        // Shifts the image by up to 48 units in proportion to how far down the
                        // view it is, starting from -24. Half way down, the term is 0.
                        int off=drawY+scale( 48*(this.position.y - viewPoint.y) / level.anchorH - scaleSize(24) );
                        g.drawImage(this.getFrameImage().frame, drawX, off, 20);
                    }
                    break;
                }
            }
            
            //show fx:
            if( this.attachIndex>=0 )
            {
                Animation fx = level.effects[this.attachIndex];
                if( fx.playing )
                {
                    fx.frameSet.draw(g, 0, fx.currentFrame(), (scale(fx.position.x-viewPoint.x)), (scale(fx.position.y-viewPoint.y)), 3, 0);
                }
                else
                {
                    // The attached effect has finished, so the link to it is dropped.
                    attachIndex=-1;
                }
            }
        }
    }
    
    public final void update(long delta)
    {
        if( this.state == 4 ) return;
        
        // Uses the level clock's delta, not the delta argument.
        this.animation.update(level.clock.delta,0);
        this.stateTimer += level.clock.delta;
        
        switch( kind )
        {
            case 1:
            {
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
                
                // On attack frame 13 the hit box is widened by bossPhaseTicks, centred on the
                // unit, for one collision pass. The old values are restored straight after.
                if( this.animation.sequenceIndex==3 )
                {
                    int animFrameIndex=animation.currentFrame();
                    if( animFrameIndex==13 ) //attack happens in this frame
                    {
                        //temporarily widen the hit area around the current position
                        int oldX=this.position.x;
                        int oldSpawnW=spawnW;
                        this.position.x-=Constants.bossPhaseTicks>>1;
                        spawnW+=Constants.bossPhaseTicks;
                        MovingPoint player=level.getCameraPoint();
                        GameObject collizionator=level.getBase();
                        this.facing = collizionator.position.x<this.position.x?128:0;
                        
                        Game.resolveCollision(level.entities,collizionator,player);
                        
                        this.position.x=oldX;
                        spawnW=oldSpawnW;
                    }
                }
                
                if( this.animation.sequenceIndex==3 && !this.animation.playing )
                {
                    stateCounter++;
                    this.stateTimer=0;
                    // A finished attack may repeat once when megatronCanRetry is set. Otherwise
                    // the unit returns to sequence 0.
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
                if( this.state == 3 && !this.animation.playing )
                {
                    // Turns into nextKind, placed at the level dock, and re-centres so the new
                    // frame set sits in the middle of the dock rect. nextKind is set to 3 for next
                    // time.
                    if( nextKind != -1 )
                    {
                        this.state = 0;
                        this.kind = nextKind;
                        nextKind = 3;
                        this.animation.setFrameSet( level.frameSet );
                        spawnX = level.dockX;
                        spawnY = level.dockY;
                        spawnW = level.dockW;
                        spawnH = level.dockH;
                        
                        //move to the appropriate animation:
                        switch( kind )
                        {
                            case 4: this.animation.start(0, 2, -1); break;
                            case 5: this.animation.start(4, 2, -1); break;
                            case 7: this.animation.start(2, 2, -1); break;
                        }
                        
                        //reajuste de tamaño
                        position.x=position.x+spawnX+(spawnW>>1)-(scaleSize(this.animation.frameSet.width>>1));
                        position.y=position.y+spawnY+(spawnH>>1)-(scaleSize(this.animation.frameSet.height>>1));
                        moved=true;
                        
                        break;
                    }
                    // A dead kind-3 unit with no replacement kind is marked dead.
                    this.setState(4); //dead
                    break;
                }
                break;
            }
            
            case 4:
            case 5:
            case 7:
            {
                if ( this.state == 3 && !this.animation.playing )
                {
                    this.setState(4);
                }
                break;
            }
            
            case 9:
            case 10:
            {
                if( !this.animation.playing && !this.isDead() ) this.animation.start(1, 2, -1);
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
                    this.state = 4;
                    // Marks dead every entity after this one in the chain.
                    for( Entity ts=this.next; ts!=null; ts=ts.next )
                    {
                        ts.setState(4);
                    }
                    break;
                }
                break;
            }
            
        }
    }
    
    public final void onHit(GameObject other)
    {
        if( !this.isDead() && other.category==0 ) //vehicle
        {
            switch( kind )
            {
                case 24:
                {
                    MovingPoint groundPoint=this.level.getCameraPoint();
                    boolean carA=false;
                    for( int a=0 ; a<this.level.objects.size(); a++ )
                    {
                        GameObject go=(GameObject)this.level.objects.elementAt(a);
                        if (go.category==1 )
                        {
                            if( !go.isDead() )
                            {
                                if( go.position.y>groundPoint.y && go.position.y<this.next.position.y )
                                {
                                    carA=true;
                                    break;
                                }
                            }
                        }
                        
                    }
                    if( carA )
                    {
                        // Shifts the vehicle, the squad members, the camera and the objects
                        // between the camera and next by the gap to next, so the whole scene moves
                        // past the block together.
                        int blockOffset=this.next.position.y-this.position.y;
                        other.position.y+=blockOffset;
                        for( int a=0 ; a<this.level.objects.size(); a++ )
                        {
                            GameObject go=(GameObject)this.level.objects.elementAt(a);
                            if( go.isDead() ) continue;
                            if( go.position.y>groundPoint.y && go.position.y<this.next.position.y )
                            {
                                if( go.category==1 ) //bullet
                                {
                                    Bullet bullet=(Bullet)go;
                                    if( bullet.kind==6 || bullet.kind==7 || bullet.kind==8 )
                                    {
                                        // Rewinds chained bullets of kinds 6 to 8 to their first
                                        // segment instead of shifting them.
                                        while( bullet.head.prev!=null )
                                        {
                                            bullet.head=bullet.head.prev;
                                            bullet.position.assign(bullet.head.position);
                                        }
                                    }
                                    else go.position.y+=blockOffset;
                                }
                                else if( go.isOffscreen(groundPoint) ) go.position.y+=blockOffset;
                            }
                        }
                        Vehicle squad=(Squad)other;
                        for( int a=0 ; a< squad.members.size(); a++ )
                        {
                            ((MovingPoint)(squad.members.elementAt(a))).y+=blockOffset;
                        }
                        this.level.getCameraPoint().y+=blockOffset;
                    }
                    break;
                }
                case 46:
                {
                    if( this.hasFlag("left") )
                    {
                        level.triggers.fire(3);
                    }
                    if( this.hasFlag("right") )
                    {
                        level.triggers.fire(2);
                    }
                    if( this.hasFlag("blockedroad") )
                    {
                        level.triggers.fire(1);
                    }
                    break;
                }
                case 19:
                {
                    other.onHitBy(this);
                    break;
                }
                case 1:
                {
                    if( this.animation.sequenceIndex==2 || this.animation.sequenceIndex==3 )
                    {
                        other.onHitBy(this);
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
                    other.onHitBy(this);
                    this.die();
                    break;
                }
                case 14:
                {
                    Unit megatron=this;
                    megatron.setState(4);
                    if( megatron.prev!=null )
                    {
                        // Kills every linked unit of the same kind in both directions before the
                        // boss spawns.
                        for( Entity ts=megatron.prev; ts!=null; ts=ts.prev )
                        {
                            if( ts.kind==megatron.kind )
                            {
                                ts.setState(4);
                            }
                        }
                    }
                    if( megatron.next!=null )
                    {
                        for( Entity ts=megatron.next; ts!=null; ts=ts.next )
                        {
                            if( ts.kind==megatron.kind )
                            {
                                ts.setState(4);
                            }
                        }
                    }
                    Vehicle vehicle=(Vehicle)other;
                    vehicle.animation.start( Anims.spawnTable[0][vehicle.row], 2, -1 );
                    if( megatron.next!=null && megatron.next.kind!=megatron.kind )
                    {
                        MovingPoint targetPoint=new MovingPoint(0,0);
                        targetPoint.assign(megatron.next.position);
                        if( megatron.next.width>0 && megatron.next.height>0 )
                        {
                            // Aims the camera target at the next entity of a different kind,
                            // adjusted by its size and the level width.
                            targetPoint.x+=(megatron.next.width>>1)-(level.width-megatron.next.width);
                            targetPoint.y+=(megatron.next.height>>1);
                        }
                        ((Level)level).targetPoint=targetPoint;
                    }
                    System.out.println("Spawn megatron");
                    if( level.levelId==13 )
                    {
                        for( int i=0; i<level.entities.items.size(); i++ )
                        {
                            Entity entity=(Entity)(level.entities.items.elementAt(i));
                            if( entity.kind==38 )
                            {
                                if( entity.nextKind==1 )
                                {
                                    Integer toRemove=new Integer(40);
                                    if( ((Level)level).spriteCache.containsKey(toRemove) )
                                    {
                                        System.out.println("REMOVE DREADBOT PAPERDOLL");
                                        ((Level)level).spriteCache.remove(toRemove);
                                    }
                                    System.out.println("Spawning enemy");
                                    level.spawnEnemy(entity);
                                    level.pending.addElement(entity);
                                    // Removes the entity by index and then breaks, so skipping
                                    // over a shifted element never happens.
                                    level.entities.items.removeElementAt(i);
                                    System.out.println("Spawning enemy done");
                                    break;
                                }
                            }
                        }
                    }
                    ((Level)level).updateBossPhase();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        
        if( !this.isDead() && other.category==2 ) //projectile
        {
            Projectile projectile = (Projectile)other;
            if( projectile.damageType==0 )
            {
                switch( kind )
                {
                    case 31:
                    case 9:
                    case 10:
                    {
                        this.onHitBy(projectile);
                        break;
                    }
                }
            }
        }
        
        if( !this.isDead() && other.category==1 ) //bullet
        {
            Bullet bullet = (Bullet)other;
            switch( kind )
            {
                case 33:
                case 31:
                case 9:
                case 10:
                {
                    bullet.onHitBy(this);
                    this.die();
                    break;
                }
            }
        }
    }
    
    public final void onHitBy(GameObject other)
    {
        if( this.isDead() || other.isDead() ) return;
        // A kind-1 unit outside sequence 0 reflects non-projectile hits back at the attacker.
        if( kind==1 && this.animation.sequenceIndex!=0 && other.category!=2 )
        {
            other.onHitBy(this);
            return;
        }
        switch( other.category )
        {
            case 0: //vehicle
            {
                if( !level.isFixedCamera() )
                {
                    Vehicle vehicle=(Vehicle)other;
                    // Damage is looked up by the vehicle's row and its 1-based column. Health is
                    // clamped at 0, and the hit never costs health when the camera is fixed.
                    this.health=Math.max(0, this.health-level.costs[vehicle.row] [1+(vehicle.column-1)]);
                }
                this.state=1;
                break;
            }
            
            case 2: //projectile
            {
                Projectile projectile = (Projectile)other;
                if( projectile.damageType == 0 && (kind==9 || kind==10 || kind==31) )
                {
                    this.health=Math.max(0, this.health-projectile.damage );
                    this.state=1;
                    projectile.state=4; //dead
                    break;
                }
                if( kind==1 )
                {
                    this.health=Math.max(0, this.health-projectile.damage );
                    break;
                }
                // Projectiles that do not apply to this kind do nothing, and the death check is
                // skipped.
                return;
            }
        }
        if( this.health==0 ) 
        {
            // A kind-3 unit explodes instead of dying through die(), so it can turn into another
            // kind later.
            if ( kind==3 )
            {
                this.setState(3);
                return;
            }
            this.die();
            other.carrier=null;
        }
    }
    
    private void die()
    {
        switch( kind )
        {
            case 1:
            {
                this.setState(3); //exploding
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
                this.state=4; //dead
            }
        }
    }
    
    /**
     * Entering state 3 starts the kind's explosion animation and adds one to the tally. Dock kinds
     * also tell the level where they were.
     */
    public final void setState(int state)
    {
        int myLastState=this.state;
        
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
                        level.onDockA(this.position);
                        break;
                    }
                    
                    case 5:
                    {
                        animation.start(5, 1, -1);
                        level.onDockB(this.position);
                        break;
                    }
                    
                    case 7:
                    {
                        animation.start(3, 1, -1);
                        level.onDockC(this.position);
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
                
                level.tally.count++;
                break;
            }
            case 4: //dead
            {
                break;
            }
        }
        
        this.state=state;
    }
    
    public final void initState()
    {
        switch( kind )
        {
            case 13:
            {
                FrameSet frameSet=level.getFrameSet(69);
                animation = new Animation();
                animation.setFrames(Anims.gateSequences, frameSet);
                animation.start(0, 2, -1);
                break;
            }
            
            case 10:
            case 9:
            {
                animation = new Animation();
                animation.setFrameSet(level.spawnFrameSet);
                break;
            }
            
            case 50:
            {
                FrameSet frameSet = level.getFrameSet(61);
                animation = new Animation();
                animation.setFrameSet(frameSet);
                animation.start(0, 2, -1);
                break;
            }
            
            case 31:
            {
                animation = new Animation();
                animation.setFrameSet(level.spawnFrameSet);
                break;
            }
            
            case 1:
            {
                FrameSet frameSet = level.getFrameSet(75);
                animation = new Animation();
                animation.setFrames(Anims.bossSequences, frameSet);            
                animation.start(2, 2, -1);
                
                damage=25;
                scaleBar();
                break;
            }
            
            case 3:
            {
                FrameSet frameSet = level.getFrameSet(66);
                animation = new Animation();
                animation.setFrames(Anims.powSequences, frameSet);
                animation.start(0, 1, -1);
                break;
            }
            
            case 4:
            {
                animation = new Animation();
                animation.setFrameSet(level.frameSet);
                animation.start(0, 2, -1);
                break;
            }
            
            case 5:
            {
                animation = new Animation();
                animation.setFrameSet(level.frameSet);
                animation.start(4, 2, -1);
                break;
            }
            
            case 7:
            {
                animation = new Animation();
                animation.setFrameSet(level.frameSet);
                animation.start(2, 2, -1);
                break;
            }
        }
        
        // The size is taken from whichever frame set the switch left in place. Kinds not listed
        // keep their current animation.
        width=scaleSize(this.animation.frameSet.width);
        height=scaleSize(this.animation.frameSet.height);
    }
    
    public final void drawHealthBar( Graphics g, MovingPoint viewPoint, int ypos )
    {
        int xpos=scale(this.position.x-viewPoint.x)+(this.animation.frameSet.width>>1)-7;
        short width=level.hud.barWidths[0];
        short height=level.hud.barHeights[0];
        // The bar fill is scaled to its pixel width. With a width of 30, 50 of 100 health gives
        // 15. barValue drops by 1 per draw towards this value.
        int value=width*health/maxHealth;
        if( barValue > value )
        {
            barValue--;
        }
        // After death the bar keeps shrinking by one each draw and stops being drawn once it
        // reaches 0.
        if( this.health==0 )
        {
            barValue--;
            if( barValue>0 )
            {
                level.hud.drawPart(g, xpos, ypos, 0); //frame
                g.drawBar(xpos-(width/2), ypos, 0, height);
                level.hud.drawPart(g, xpos, ypos, 2); //fill
                g.drawBar(xpos-(width/2), ypos, value, height);
                level.hud.drawPart(g, xpos, ypos, 1);
                g.drawBar(0, 0, level.clock.x, level.clock.y); 
                return;
            }
        }
        else
        {
            level.hud.drawPart(g, xpos, ypos, 0); //frame
            g.drawBar(xpos-(width/2), ypos, barValue, height);
            level.hud.drawPart(g, xpos, ypos, 2); //fill
            g.drawBar(xpos-(width/2), ypos, value, height);
            level.hud.drawPart(g, xpos, ypos, 1);
            g.drawBar(0, 0, level.clock.x, level.clock.y); 
        }
    }
}
