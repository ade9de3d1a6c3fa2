package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertically scrolling level. The player's vertical speed eases back to
 * {@code BASE_OFFSET} and the camera follows the player's vertical position,
 * leading it by an amount that grows with the player's speed.
 */
public final class GameLevel2 extends Game implements GameConstants {

    /** Cruising vertical speed, between fastestScrollSpeed and slowestScrollSpeed. */
    private static final int BASE_OFFSET = StreamUtil.scale(-10);
    /** Vertical speed beyond which (faster) the player cannot attack; also scales the camera lead. */
    private static final int BOOST_THRESHOLD = StreamUtil.scale(-12);

    /** Level 2 ctor. */
    public GameLevel2(GameCanvas app, int level) {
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
        switch (this.app.getMode()) {
        	case 3:
            	this.powerupImage = ImageLoader.loadImage(16);
                Image blastImg = null;
                // Page-set indices 1 and 2 choose their own icon. Anything else reuses image 16,
                // the same image as the title.
                switch (super.app.scores.pageSet.gunTiers()) {
                    case 1:
                        blastImg = FixedMath.loadShotImage(4);
                        break;
                    case 2:
                        blastImg = FixedMath.loadShotImage(5);
                        break;
                    default:
                        blastImg =  ImageLoader.loadImage(16);
                }
                this.blastImage = blastImg;
                this.turretImage = ImageLoader.loadImage(18);
                this.gateImage = ImageLoader.loadImage(128);
              break;
        	case 4:
                AnimationSet suvSet = new AnimationSet(94);
                suvSet.put("SUV", new FrameRange(95, 96));
                this.idleAnim = new Animation();
                this.idleAnim.setFrames(LookupTables.rangesM, suvSet);

                AnimationSet mineSet = new AnimationSet(97);
                mineSet.put("mine", new FrameRange(98, 99));
                this.flashAnim = new Animation();
                this.flashAnim.setFrames(LookupTables.rangeOne, mineSet);
                this.flashAnim.start(0,2,-1);
                AnimationSet suvDamageSet = new AnimationSet(100);
                suvDamageSet.put("SUV_DAMAGE", new FrameRange(101, 102));
                this.blinkAnim = new Animation();
                this.blinkAnim.setFrames(LookupTables.rangeSingle, suvDamageSet);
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
        			this.initMap(14, 15);
                	break;
        		}
        		// Case 10 is last, so it needs no break.
        		case 10:
        		{
        			this.initMap(14, 15);
        		}
        	}
            break;
            case 7:
            // The player is created before the scans below so a type-8 entry can set its position.
            this.player = new Player2(this);
            this.player.setupView();
            // The player's health starts full at getMaxHealth().
            this.player.maxHealth = getMaxHealth();
            this.player.health=this.player.maxHealth;
            Enemy en;
            for (int z = 0; z < this.level.spawns.size(); z++) {
            	en=((Enemy)this.level.spawns.elementAt(z));
                switch (en.kind) {

            	 // Types 17 and 22 go into spawnQueue even though createEnemy builds nothing for
            	 // them and returns null.
            	 case 11:
            	 case 17:
            	 case 22:
            	 case 27:
            	 case 28:
            	 {
            		this.createEnemy(en);
 					this.spawnQueue.addElement(en);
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
                       this.bossUnit.initState();
                    }
                    break;
                }
                	case 8:
                	{
                		 // Player start position
                		this.player.position=new MovingPoint(this.screenWidth >> 1,FixedMath.toInt(en.position.currentY));
                		 break;
                	}
                 }
                 // Every entry is initialised, including the one copied as the boss template.
                 en.initState();
             }
             // Units are scanned the same way, so a type-8 unit here overrides a start position
             // taken from spawns.
             for (int z = 0; z < this.level.units.size(); z++) {
            	 en=((Enemy)this.level.units.elementAt(z));
                switch (en.kind) {

            	 case 11:
            	 case 17:
            	 case 22:
            	 case 27:
            	 case 28:
            	 {
            		this.createEnemy(en);
 					this.spawnQueue.addElement(en);

            		break;
            	 }

                 case 4: {
                // Boss unit: build a reusable template from the first encountered
                // boss enemy. Subsequent boss spawns clone from this template.
                if (this.bossUnit == null) {
                    this.bossUnit = new Unit();
                    this.bossUnit.copyFrom((Unit)en);
                    this.bossUnit.initState();
                    }
                    break;
                }
                case 8: {

                	this.player.position=new MovingPoint(this.screenWidth >> 1,FixedMath.toInt(en.position.currentY));
                	 break;
                }
                }
                en.initState();
             }
            break;
            case 8:
                // The x centres the view, for example (480-240)/2 = 120. The y must match the
                // formulas in updateState and reset, or the camera jumps on the first tick.
                this.cameraPosition = new MovingPoint((this.mapWidthPx - this.screenWidth) >> 1,
                        FixedMath.toInt(this.player.position.currentY) - (this.screenHeight - 35)
                        + FixedMath.toInt(FixedMath.divide(FixedMath.multiply(BASE_OFFSET, this.player.hitHeight), BOOST_THRESHOLD)));
                this.sprites.addElement(this.player);
                this.cameraLayers = new MovingPoint[3];
                for (int z = 0; z < this.cameraLayers.length; z++) {
                    this.cameraLayers[z] = new MovingPoint(0, 0);
                }
                this.setCheckpoint(this.player.position);
                // State 1 is entered only after the camera, sprite list and offsets exist.
                this.setGameState(1);
                break;
            case 9:
                this.app.finishLoad();
            	
            break;
        }
    }

    /** Creates a {@link CombatUnit} for enemy types 11, 27 and 28, copies
     *  the source's stats and adds it to the sprite list. Returns null for
     *  other types. */
    public final Bullet createEnemy(final Enemy source) {
        // Only types 11, 27 and 28 build a unit, with variants 6, 8 and 7. Every other type
        // returns null.
        Bullet unit = null;
        switch (source.kind) {
            case 11:
                unit = new CombatUnit(this,source, FixedMath.toInt(source.position.currentX), FixedMath.toInt(source.position.currentY), 6);
                applyEnemyStats(unit,source);
                this.sprites.addElement(unit);
                break;
            case 27:
                unit = new CombatUnit(this,source, FixedMath.toInt(source.position.currentX), FixedMath.toInt(source.position.currentY), 8);
                applyEnemyStats(unit,source);
                this.sprites.addElement(unit);
                break;
            case 28:
                unit = new CombatUnit(this,source, FixedMath.toInt(source.position.currentX), FixedMath.toInt(source.position.currentY), 7);
                applyEnemyStats(unit,source);
                this.sprites.addElement(unit);
                break;
        }
        return unit;
    }

    /** Copy {@code source}'s health and score value to {@code unit} for the
     *  combat enemy types; other types are left alone. */
    private static void applyEnemyStats(Actor unit,Enemy source)
    {
    	switch (source.kind) {
	        case 11:
	        case 17:
	        case 22:
	        case 27:
	        case 28:
	        	// maxHealth is copied from health, so the copy always starts at full health.
	        	unit.health = source.health;
        	    unit.maxHealth = source.health;
	        	unit.scoreValue=source.scoreValue;
	        	break;
	    }

    }
    /** Enter {@code newState} and seed any state-local fields: state 1 gives the
     *  player an empty attachments vector, state 3 shows the dialog and
     *  state 2 sets the player's vertical velocity from the base scroll. */
    public final void setGameState(int newState) {
        super.setGameState(newState);
        switch (newState) {
            case 1:
               this.player.markers =new Vector();
            	break;
            case 3:
                this.app.screens.setCommand("dialog");
                break;
            case 2: {
                this.player.velocity = new MovingPoint(0, FixedMath.toInt(BASE_OFFSET));
                break;
            }
        }
        // The state is set again after the base call, and every change restarts stateTimer.
        this.gameState = newState;
        this.stateTimer = 0;
    }

    /** Per-tick update. Places the camera, then in state 2 eases the
     *  player's vertical speed back to {@code BASE_OFFSET}, updates the
     *  child animations and handles the player's input. */
    public final void updateState(final long now) {

    	// Camera leads the player by an amount that grows with vertical speed
    	this.cameraPosition.currentY=(player.position.currentY-FixedMath.toFixed(this.screenHeight - 35)+FixedMath.divide(FixedMath.multiply(player.velocity.currentY, player.hitHeight), BOOST_THRESHOLD));
        // While a dialog is showing, only the viewport moves; no gameplay runs.
        if (!this.app.screens.isRunning()) {
            this.updateViewport();
            return;
        }

        super.updateState(now);
        switch (this.gameState) {
            case 2:
            {
            	// The road's last screen is the level's end: the outro, then the win (onLevelEnd).
            	if (player.position.currentY < FixedMath.toFixed(this.screenHeight)) {
            		this.sceneId = 11;
            		this.setGameState(3);
            		break;
            	}
            	
            	// Ease vertical speed back to BASE_OFFSET
            	if(player.velocity.currentY!=BASE_OFFSET)
            	{
            	// Moves one scrollSpeedStep per tick toward BASE_OFFSET, snapping once within a step so
            	// it never oscillates. For example, 2.5 steps off takes two steps and then a snap.
            	if(player.velocity.currentY>BASE_OFFSET)
            	{
            		if(Math.abs(player.velocity.currentY-BASE_OFFSET)<scrollSpeedStep)
            			player.velocity.currentY=BASE_OFFSET;
            		else
            			player.velocity.currentY-=scrollSpeedStep;
            	}
            	else if(player.velocity.currentY<BASE_OFFSET)
            	{
            		if(Math.abs(player.velocity.currentY-BASE_OFFSET)<scrollSpeedStep)
            			player.velocity.currentY=BASE_OFFSET;
            		else
            			player.velocity.currentY+=scrollSpeedStep;
            	}
            	}
            	// Every child moves by the player's vertical velocity, whether it is playing or
            	// not, so it keeps pace with the scrolling.
            	for(int z=0;z<this.hitAnims.length;z++)
            	{
            		this.hitAnims[z].update(this.app.frameTime, 0);
                	this.hitAnims[z].position.currentY+=this.player.velocity.currentY;
            	}
                this.player.handleInput();
            	if(FixedMath.isKeyDown(131104))
            	{
            		// A dash starts only if none has started yet and rage is exactly 40000.
            		// This key takes priority over the attack key.
            		if(this.player.dashing==false&&player.rage==40000)
            		{
                        this.player.dashing=true;
                        player.setState(2);
                        player.animation.start(4, 1, 1);
            		}
            	}
            	else if(FixedMath.isKeyDown(513))
            	{
            		// An attack needs a vertical speed above BOOST_THRESHOLD.
            		if(player.velocity.currentY>BOOST_THRESHOLD)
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
    public final void renderEffects(final Graphics g)
    {
        // Drawing order is tiles, sprites, base effects, then playing children on top.
        this.drawTiles(g);
        this.drawSprites(g);
        super.renderEffects(g);

        for(int z=0;z<this.hitAnims.length;z++)
        {
	        if(this.hitAnims[z].playing)
	        	this.hitAnims[z].draw(g, FixedMath.toInt(this.hitAnims[z].position.currentX)-FixedMath.toInt(this.cameraPosition.currentX),
	        		FixedMath.toInt(this.hitAnims[z].position.currentY)-FixedMath.toInt(this.cameraPosition.currentY));
        }

    }
    
    
    /** While a dialog is up, swallow key-release. Otherwise defer to
     *  {@link Game#onKeyReleased}. */
    public final void onKeyReleased(int key, final long now) {
        // Key releases are dropped while a dialog is up; key presses are not filtered.
        if (!this.app.screens.isRunning()) return;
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
         if(en.position.currentY<this.checkpoint.currentY)
             return true;
         else
        	 return false;
    }

    /** Resets the level and places the camera over the player. */
    public final void reset() {
    	super.reset();
    	// Same camera formula as mode 8, so a reset puts the view where a fresh start would.
    	this.cameraPosition =new MovingPoint((this.mapWidthPx-this.screenWidth) >> 1,
    			FixedMath.toInt(player.position.currentY)-(this.screenHeight - 35)+FixedMath.toInt(FixedMath.divide(FixedMath.multiply(BASE_OFFSET, player.hitHeight), BOOST_THRESHOLD)));

    }

}
