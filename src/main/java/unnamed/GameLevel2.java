package unnamed;

import java.util.Vector;

/**
 * Vertically scrolling level. The player's vertical speed eases back to
 * {@code BASE_OFFSET} and the camera follows the player's vertical position,
 * leading it by an amount that grows with the player's speed.
 */
public final class GameLevel2 extends Game implements GameConstants {

    /** Level 2 ctor. */
    public GameLevel2(FixedMath app, int level) {
        super(app, level);
    }

    /** Allocate the sprite list. */
    public final void initResources() {
        super.initResources();
        // A new vector is created, so this level always starts with an empty sprite list.
        this.sprites = new Vector();
    }
    /**
     * Loads the images, animations and objects needed for the host's
     * current mode.
     */
    public final void loadStateResources() {
        super.loadStateResources();
        switch (this.host.getMode()) {
        	case 3:
            	this.titleImage = ImageLoader.loadImage(16);
                Image iconImg = null;
                // Page-set indices 1 and 2 choose their own icon. Anything else reuses image 16,
                // the same image as the title.
                switch (super.host.scoreTable.pageSet.index()) {
                    case 1:
                        iconImg = FixedMath.loadImage(4);
                        break;
                    case 2:
                        iconImg = FixedMath.loadImage(5);
                        break;
                    default:
                        iconImg =  ImageLoader.loadImage(16);
                }
                this.iconImage = iconImg;
                this.bannerImage = ImageLoader.loadImage(18);
                this.panelImage = ImageLoader.loadImage(128);
              break;
        	case 4:
                AnimationSet mineSet = new AnimationSet(94);
                mineSet.add("SUV", new FrameRange(95, 96));
                this.dialogAnim = new Animation();
                this.dialogAnim.setFrames(LookupTables.rangesM, mineSet);

                AnimationSet loseSet = new AnimationSet(97);
                loseSet.add("mine", new FrameRange(98, 99));
                this.mineAnim = new Animation();
                this.mineAnim.setFrames(LookupTables.rangeOne, loseSet);
                this.mineAnim.start(0,2,-1);
                AnimationSet counterSet = new AnimationSet(100);
                counterSet.add("SUV_DAMAGE", new FrameRange(101, 102));
                this.damageAnim = new Animation();
                this.damageAnim.setFrames(LookupTables.rangeSingle, counterSet);
        		break;
        	case 5:

        		break;
            case 6:
        	// Only level indices 1, 5, 6, 7 and 10 build a level here.
        	switch(this.levelIndex)
        	{
        	   case 1:
        		   this.createLevel(117);
        		   break;
        	   case 5:
        		   this.createLevel(110);
        		   break;
        	   case 6:
        		   this.createLevel(111);
        		   break;
        	   case 7:
        		   this.createLevel(119);
        		   break;
        	   case 10:
        	   {
        		   this.createLevel(113);
        		   break;

        	   }
        	}
           	switch(this.levelIndex)
        	{
        		case 1:
        		case 5:
        		case 6:
        		case 7:
        		{
        			this.spawnStage(14, 15);
                	break;
        		}
        		// Case 10 is last, so it needs no break.
        		case 10:
        		{
        			this.spawnStage(14, 15);
        		}
        	}
            break;
            case 7:
            // The player is created before the scans below so a type-8 entry can set its position.
            this.player = new Player2(this);
            this.player.setupView();
            // The player's health starts full at getAttackPower().
            this.player.healthMax = getAttackPower();
            this.player.healthNow=this.player.healthMax;
            Enemy en;
            for (int z = 0; z < this.level.spawns.size(); z++) {
            	en=((Enemy)this.level.spawns.elementAt(z));
                switch (en.enemyType) {

            	 // Types 17 and 22 go into enemyList even though createEnemy builds nothing for
            	 // them and returns null.
            	 case 11:
            	 case 17:
            	 case 22:
            	 case 27:
            	 case 28:
            	 {
            		this.createEnemy((Enemy)en);
 					this.enemyList.addElement(en);
            		break;
            	 }
                   // Only the first type-4 entry becomes the boss template; later ones are
                   // ignored. The cast requires type-4 entries to be Units.
                   case 4: {
                   // Boss unit: build a reusable template from the first encountered
                   // boss enemy. Subsequent boss spawns clone from this template.
                   if (this.bossUnit == null) {
                       this.bossUnit = new Unit();
                       this.bossUnit.copyFrom((Unit)en);
                       this.bossUnit.init();
                    }
                    break;
                }
                	case 8:
                	{
                		 // Player start position
                		this.player.pos=new MovingPoint(this.screenWidth >> 1,FixedMath.toInt(en.pos.currentY));
                		 break;
                	}
                 }
                 // Every entry is initialised, including the one copied as the boss template.
                 en.init();
             }
             // Units are scanned the same way, so a type-8 unit here overrides a start position
             // taken from spawns.
             for (int z = 0; z < this.level.units.size(); z++) {
            	 en=((Enemy)this.level.units.elementAt(z));
                switch (en.enemyType) {

            	 case 11:
            	 case 17:
            	 case 22:
            	 case 27:
            	 case 28:
            	 {
            		this.createEnemy((Enemy)en);
 					this.enemyList.addElement(en);

            		break;
            	 }

                 case 4: {
                // Boss unit: build a reusable template from the first encountered
                // boss enemy. Subsequent boss spawns clone from this template.
                if (this.bossUnit == null) {
                    this.bossUnit = new Unit();
                    this.bossUnit.copyFrom((Unit)en);
                    this.bossUnit.init();
                    }
                    break;
                }
                case 8: {

                	this.player.pos=new MovingPoint(this.screenWidth >> 1,FixedMath.toInt(en.pos.currentY));
                	 break;
                }
                }
                en.init();
             }
            break;
            case 8:
                // The x centres the view, for example (480-240)/2 = 120. The y must match the
                // formulas in updateState and reset, or the camera jumps on the first tick.
                this.cameraPosition = new MovingPoint((this.viewWidth - this.screenWidth) >> 1,
                        FixedMath.toScreen(this.player.pos.currentY) - (this.screenHeight - 35)
                        + FixedMath.toInt(FixedMath.divide(FixedMath.multiply(BASE_OFFSET, this.player.hitHeight), BOOST_THRESHOLD)));
                this.sprites.addElement(this.player);
                this.offsets = new MovingPoint[3];
                for (int z = 0; z < this.offsets.length; z++) {
                    this.offsets[z] = new MovingPoint(0, 0);
                }
                this.focusOn(this.player.pos);
                // State 1 is entered only after the camera, sprite list and offsets exist.
                this.setGameState(1);
                break;
            case 9:
                FixedMath host2 = this.host;
                ((FixedMath)host2).refresh();
            	
            break;
        }
    }

    /** Creates a {@link CombatUnit} for enemy types 11, 27 and 28, copies
     *  the source's stats and adds it to the sprite list. Returns null for
     *  other types. */
    public final Bullet createEnemy(final Enemy source) {
        // Only types 11, 27 and 28 build a unit, with variants 6, 8 and 7. Every other type
        // returns null.
        Bullet proj = null;
        switch (source.enemyType) {
            case 11:
                proj = new CombatUnit(this,source, FixedMath.toInt(source.pos.currentX), FixedMath.toInt(source.pos.currentY), 6);
                applyEnemyStats(proj,source);
                this.sprites.addElement(proj);
                break;
            case 27:
                proj = new CombatUnit(this,source, FixedMath.toInt(source.pos.currentX), FixedMath.toInt(source.pos.currentY), 8);
                applyEnemyStats(proj,source);
                this.sprites.addElement(proj);
                break;
            case 28:
                proj = new CombatUnit(this,source, FixedMath.toInt(source.pos.currentX), FixedMath.toInt(source.pos.currentY), 7);
                applyEnemyStats(proj,source);
                this.sprites.addElement(proj);
                break;
        }
        return proj;
    }

    /** Copy {@code source}'s health and score value to {@code p} for the
     *  combat enemy types; other types are left alone. */
    private static void applyEnemyStats(Actor p,Enemy source)
    {
    	switch (source.enemyType) {
	        case 11:
	        case 17:
	        case 22:
	        case 27:
	        case 28:
	        	// healthMax is copied from healthNow, so the copy always starts at full health.
	        	p.healthNow = source.healthNow;
        	    p.healthMax = source.healthNow;
	        	p.scoreValue=source.scoreValue;
	        	break;
	    }

    }
    /** Enter {@code s} and seed any state-local fields: state 1 gives the
     *  player an empty attachments vector, state 3 shows the dialog and
     *  state 2 sets the player's vertical velocity from the base scroll. */
    public final void setGameState(int s) {
        super.setGameState(s);
        switch (s) {
            case 1:
               this.player.attachments =new Vector();
            	break;
            case 3:
                this.host.dialogScene.show("dialog");
                break;
            case 2: {
                this.player.vel = new MovingPoint(0, FixedMath.toInt(BASE_OFFSET));
                break;
            }
        }
        // The state is set again after the base call, and every change restarts stateTimer.
        this.gameState = s;
        this.stateTimer = 0;
    }

    /** Per-tick update. Places the camera, then in state 2 eases the
     *  player's vertical speed back to {@code BASE_OFFSET}, updates the
     *  child animations and handles the player's input. */
    public final void updateState(final long dtMilli) {

    	// Camera leads the player by an amount that grows with vertical speed
    	this.cameraPosition.currentY=(player.pos.currentY-FixedMath.toFixed(this.screenHeight - 35)+FixedMath.divide(FixedMath.multiply(player.vel.currentY, player.hitHeight), BOOST_THRESHOLD));
        // While a dialog is showing, only the viewport moves; no gameplay runs.
        if (!this.host.dialogScene.isDone()) {
            this.updateViewport();
            return;
        }

        int lastY = this.cameraPosition.currentY;
        super.updateState(dtMilli);
        switch (this.gameState) {
            case 2:
            {
            	
            	// Ease vertical speed back to BASE_OFFSET
            	if(player.vel.currentY!=BASE_OFFSET)
            	{
            	// Moves one TICKSCALE per tick toward BASE_OFFSET, snapping once within a step so
            	// it never oscillates. For example, 2.5 steps off takes two steps and then a snap.
            	if(player.vel.currentY>BASE_OFFSET)
            	{
            		if(Math.abs(player.vel.currentY-BASE_OFFSET)<TICKSCALE)
            			player.vel.currentY=BASE_OFFSET;
            		else
            			player.vel.currentY-=TICKSCALE;
            	}
            	else if(player.vel.currentY<BASE_OFFSET)
            	{
            		if(Math.abs(player.vel.currentY-BASE_OFFSET)<TICKSCALE)
            			player.vel.currentY=BASE_OFFSET;
            		else
            			player.vel.currentY+=TICKSCALE;
            	}
            	}
            	// Every child moves by the player's vertical velocity, whether it is playing or
            	// not, so it keeps pace with the scrolling.
            	for(int z=0;z<this.children.length;z++)
            	{
            		this.children[z].update(this.host.clock, 0);
                	this.children[z].position.currentY+=this.player.vel.currentY;
            	}
                this.player.handleInput();
            	if(FixedMath.isKeyHeld(131104))
            	{
            		// A dash starts only if none has started yet and dashCounter is exactly 40000.
            		// This key takes priority over the attack key.
            		if(this.player.dashed==false&&player.dashCounter==40000)
            		{
                        this.player.dashed=true;
                        player.setState(2);
                        player.animation.start(4, 1, 1);
            		}
            	}
            	else if(FixedMath.isKeyHeld(513))
            	{
            		// An attack needs a vertical speed above BOOST_THRESHOLD.
            		if(player.vel.currentY>BOOST_THRESHOLD)
                	{
            			this.player.beginAttack();
                	}
            	}
             }
            break;
           }
            // The viewport updates in every game state, not only state 2.
            this.updateViewport();
    }


    /** Draws tiles, sprites and the base overlay, then every playing
     *  child animation. */
    public final void renderEffects(final Graphics G)
    {
        // Drawing order is tiles, sprites, base effects, then playing children on top.
        this.drawTiles(G);
        this.drawSprites(G);
        super.renderEffects(G);

        for(int z=0;z<this.children.length;z++)
        {
	        if(this.children[z].playing)
	        	this.children[z].draw(G, FixedMath.toScreen(this.children[z].position.currentX)-FixedMath.toScreen(this.cameraPosition.currentX),
	        		FixedMath.toScreen(this.children[z].position.currentY)-FixedMath.toScreen(this.cameraPosition.currentY));
        }

    }
    
    
    public final void resumeGame() {
        super.resumeGame();

    }

    /** Defers to {@link Game#onShow()}. */
    public final void onShow() {
        super.onShow();
    }

    /** While a dialog is up, swallow key-release. Otherwise defer to
     *  {@link Game#onKeyReleased}. */
    public final void onKeyReleased(int key, final long now) {
        // Key releases are dropped while a dialog is up; key presses are not filtered.
        if (!this.host.dialogScene.isDone()) return;
        int gameState = this.gameState;
        super.onKeyReleased(key, now);
    }

    /** Level 2 accepts all key presses forward to {@link Game#onKeyPressed}. */
    public final void onKeyPressed(int key, final long now) {
      super.onKeyPressed(key, now);
     }

    
    /** Always true for this level. */
    public final boolean isBossLevel() {
        // Returning true makes each Bullet attach the trail frames when constructed.
        return true;
    }

    /** An enemy may spawn once it is above the spawn boundary. */
    protected final boolean canSpawn(Enemy en) {
         // Strictly above the boundary: an enemy exactly on it does not spawn.
         if(en.pos.currentY<this.boundary.currentY)
             return true;
         else
        	 return false;
    }

    /** Resets the level and places the camera over the player. */
    public final void reset() {
    	super.reset();
    	// Same camera formula as mode 8, so a reset puts the view where a fresh start would.
    	this.cameraPosition =new MovingPoint((this.viewWidth-this.screenWidth) >> 1,
    			FixedMath.toScreen(player.pos.currentY)-(this.screenHeight - 35)+FixedMath.toInt(FixedMath.divide(FixedMath.multiply(BASE_OFFSET, player.hitHeight), BOOST_THRESHOLD)));

    }

}
