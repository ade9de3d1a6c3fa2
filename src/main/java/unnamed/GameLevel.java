/*
 * Runs one playable scrolling level on a MIDP canvas: it loads the level's resources in chunks,
 * scrolls and clamps the camera each frame, runs boss-trigger wave fights, and plays scripted boss
 * scenes. loadStateResources does one chunk per call, picked by app.getMode(); modes 3 to 8 load
 * images, create the hero and the level data, sort placements into spawns, set up the map and
 * camera, and then finish loading. During play, updateState calls checkProgress in state 2, which
 * starts fights through startBossFight and spawnWave and ends the level. It then moves the camera
 * by its movement mode, clamps it, and shifts the parallax layers. Scripted scenes in state 3 are
 * driven by sceneId, onLevelEnd, onCommand and setPhase. These methods share the flags
 * inBossFight, cameraLocked and bossActive, the camera window fields, and phase.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLevel extends Game {

    /**
     * AnimationSet objects built by createSprite(int), keyed by Integer sprite id. initResources
     * creates the table, so it must run before any createSprite call.
     */
    public Hashtable spriteCache;
    /**
     * The hero's start point, taken from the centre of the kind-8 placement in load state 6. It is
     * a separate object from hero.position, so hero movement never changes it; onLevelComplete
     * copies it back into the checkpoint.
     */
    private MovingPoint heroStart;
    /**
     * The kind-14 boss spawn whose waves are running. spawnWave matches bossLink against it by
     * reference, not by value.
     */
    private Enemy bossTrigger;
    /**
     * cameraMaxX and cameraMinX bound the camera's X while inBossFight or cameraLocked is set;
     * startBossFight and onLevelEnd each fill them with a window around the view.
     */
    private int cameraMaxX;
    private int cameraMinX;
    /**
     * A copy of the last active kind-7 spawn met in load state 6; each later kind-7 spawn replaces
     * it with a new copy.
     */
    private Unit pickupItem;
    /**
     * The leftmost X the camera may take during free scrolling. It only moves right as the camera
     * advances, so the hero can backtrack a limited distance.
     */
    private int cameraLockX;
    /**
     * The spot that onCommand's default camera move aims at. On level 14, load state 8 derives it
     * from the kind-14 spawn's linked placement.
     */
    public MovingPoint targetPoint;

    /** The side-scrolling player; always the same object as Game.player. */
    private Hero hero;
    /** Camera script phase: 0 idle, 1 camera move, 2 level-9 boss walk, 3 easing back to the hero. */
    private int phase;
    /**
     * The number of the next wave spawnWave will look for. Value 1 means the first wave, built
     * from bullets already alive; placement waves start at 2.
     */
    private int waveIndex;
    /**
     * Set by startBossFight and cleared by spawnWave once a wave search finds no enemies; while it
     * is set, updateState keeps the camera in the fight window.
     */
    private boolean inBossFight;
    /**
     * Set by onLevelEnd for boss scenes and cleared by onLevelComplete; while it is set,
     * checkProgress does not look at boss triggers.
     */
    private boolean cameraLocked;
    /**
     * Set after the last wave of a fight; cleared when a fight starts and when state 3 is entered.
     */
    private boolean waitingForBoss;
    /**
     * Cleared whenever state 3 is entered.
     */
    private boolean dialogOpen;
    /** True while the boss encounter runs; the HUD shows the boss bar then. */
    public boolean bossActive;

    /**
     * Only passes through to Game; the containers are built later by initResources and the content
     * by loadStateResources.
     */
    public GameLevel(GameCanvas engine, int difficulty) {
        super(engine, difficulty);
    }

    /**
     * Creates the containers after the superclass setup. The camera and checkpoint start at the
     * origin until load states 7 and 8 place them.
     */
    public final void initResources() {
        super.initResources();
        spriteCache = new Hashtable(20);
        sprites = new Vector();
        targets = new Vector();
        cameraPosition = new MovingPoint(0, 0);
        checkpoint = new MovingPoint(0, 0);
    }

    /**
     * Collecting garbage before each chunk frees memory for that chunk's allocations. Modes not
     * listed below run only the superclass part.
     */
    public final void loadStateResources() {
        System.gc();
        super.loadStateResources();
        switch (app.getMode()) {
            case 3: {
                System.out.println("Starting load state 3. Free memory: " + Runtime.getRuntime().freeMemory());
                powerupImage = ImageLoader.loadImage(16);
                Image image;
                // The shot image depends on the gun tier: tier 1 uses shot image 3, tier 2 uses 5,
                // and tier 3 uses 4. Any other tier falls back to image 16, the same resource as
                // powerupImage.
                switch (app.scores.pageSet.gunTiers()) {
                    case 1:
                        image = FixedMath.loadShotImage(3);
                        break;
                    case 2:
                        image = FixedMath.loadShotImage(5);
                        break;
                    case 3:
                        image = FixedMath.loadShotImage(4);
                        break;
                    default:
                        image = ImageLoader.loadImage(16);
                }
                blastImage = image;
                barImage = ImageLoader.loadImage(23);
                dotImage = ImageLoader.loadImage(24);
                System.out.println("Starting load state 3.5 Free memory: " + Runtime.getRuntime().freeMemory());
                // sparkAnim plays frames 25 to 26 of set 27 under the name "cannon_explosion".
                FrameRange explosionFrames = new FrameRange(25, 26);
                AnimationSet set;
                (set = new AnimationSet(27)).put("cannon_explosion", explosionFrames);
                this.sparkAnim = new Animation();
                this.sparkAnim.setFrameSet(set);
                return;
            }

            case 4: {
                System.out.println("Starting load state 4. Free memory: " + Runtime.getRuntime().freeMemory());
                // alertAnim and pickupAnim each bind a set with one named frame range to a fixed
                // frame sequence from LookupTables.
                AnimationSet arrowSet = new AnimationSet(103);
                arrowSet.put("arrow", new FrameRange(104, 105));
                alertAnim = new Animation();
                alertAnim.setFrames(LookupTables.arrowSequence, arrowSet);

                System.out.println("Starting load state 4.5 Free memory: " + Runtime.getRuntime().freeMemory());
                AnimationSet arrowBreakSet = new AnimationSet(106);
                arrowBreakSet.put("arrow_break", new FrameRange(107, 108));
                pickupAnim = new Animation();
                pickupAnim.setFrames(LookupTables.arrowBreakSequence, arrowBreakSet);
                return;
            }

            case 5:
                System.out.println("Starting load state 5. Free memory: " + Runtime.getRuntime().freeMemory());
                // player and hero are assigned the same new object, so code using either field
                // sees the same hero. The vehicle variant comes from the level index.
                player = hero = new Hero(this, Vehicle.variantOf(levelIndex));
                System.out.println("Starting load state 5.1 Free memory: " + Runtime.getRuntime().freeMemory());
                // The no-argument createSprite reads hero.variant, so it must run after the hero
                // exists; the sprite and altSprite fields then share one set.
                hero.sprite = hero.altSprite = createSprite();
                hero.initState();
                System.gc();
                System.out.println("Starting load state 5.5 Free memory: " + Runtime.getRuntime().freeMemory());
                // The level index picks the level data resource. Indices not listed here create no
                // level in this state.
                switch(levelIndex) {
                    case 0:
                        createLevel(116);
                        return;
                    case 2:
                        createLevel(118);
                        return;
                    case 3:
                        createLevel(122);
                        return;
                    case 4:
                        createLevel(123);
                        return;
                    case 8:
                        createLevel(120);
                        return;
                    case 9:
                        createLevel(121);
                        return;
                    case 11:
                        createLevel(112);
                        return;
                    case 12:
                        createLevel(114);
                        return;
                    case 13:
                        createLevel(115);
                        return;
                    case 14:
                        createLevel(124);
                        return;
                }
                return;

            case 6:
                System.out.println("Starting load state 6. Free memory: " + Runtime.getRuntime().freeMemory());
                // Active kind-42 spawns of wave 1 are created at load time, queued in spawnQueue
                // and removed from level.spawns. The i-- after removeElementAt keeps the loop from
                // skipping the element that slides into the freed slot.
                for (int i = 0; i < level.spawns.size(); i++) {
                    Enemy enemy;
                    switch ((enemy = (Enemy) level.spawns.elementAt(i)).kind) {

                        case 42:
                            if (enemy.wave != 1) break;
                            this.createEnemy(enemy);
                            spawnQueue.addElement(enemy);
                            level.spawns.removeElementAt(i--);
                            break;
                    }
                    // The enemy variable still holds a spawn that was just removed, so it is still
                    // initialised here. The first active spawn of kind 4, 5 and 7 fills
                    // playerUnit, partnerUnit and reserveUnit; later spawns of those kinds leave
                    // those fields alone.
                    if (enemy.active) {
                        enemy.initState();
                        switch (enemy.kind) {
                            case 4:
                                if (this.playerUnit != null) break;
                                this.playerUnit = (Unit)enemy;
                                break;
                            case 5:
                                if (this.partnerUnit != null) break;
                                this.partnerUnit = (Unit)enemy;
                                break;
                            case 7:
                                if (this.reserveUnit == null) {
                                    this.reserveUnit = (Unit)enemy;
                                }
                                this.pickupItem = new Unit();
                                Unit unit = (Unit)enemy;
                                this.pickupItem.copyFrom(unit);
                                break;
                        }
                    }
                }
                System.out.println("Starting load state 6.5 Free memory: " + Runtime.getRuntime().freeMemory());

                // Placements are walked the same way as spawns: entries consumed here are removed
                // and i-- keeps the index steady.
                for (int i = 0; i < level.placements.size(); i++) {
                    Enemy enemy;
                    switch ((enemy = (Enemy) level.placements.elementAt(i)).kind) {
                        case 8:
                            // Set player position
                            this.hero.position = new MovingPoint(0, 0);
                            this.heroStart = new MovingPoint(0, 0);
                            this.heroStart.currentX = this.hero.position.currentX = enemy.position.currentX + (enemy.hitWidth >> 1);
                            this.heroStart.currentY = this.hero.position.currentY = enemy.position.currentY + (enemy.hitHeight >> 1);
                            level.placements.removeElementAt(i--);
                            break;

                        // Only wave-1 placements of these kinds spawn at load time; placements of
                        // later waves stay in the list for spawnWave to find during a fight.
                        case 6:
                        case 12:
                        case 25:
                        case 30:
                        case 35:
                        case 36:
                        case 37:
                        case 42:
                            if (enemy.wave != 1) break;
                            System.out.println("Spawning enemy");
                            this.createEnemy(enemy);
                            spawnQueue.addElement(enemy);
                            level.placements.removeElementAt(i--);
                            System.out.println("Spawning enemy done");
                            break;
                    }
                    if (enemy.active) {
                        enemy.initState();
                    }
                    // maxScrollY grows to the lowest placement minus one view height, so the
                    // camera can scroll down far enough to show every placement at the bottom
                    // edge.
                    maxScrollY = Math.max(maxScrollY, enemy.position.currentY - FixedMath.toFixed(this.screenHeight));
                }
                return;
            case 7:
                System.out.println("Starting load state 7. Free memory: " + Runtime.getRuntime().freeMemory());
                // Each level index picks its map resources. Levels 8 and 9 share resources 6 and 7
                // and differ only in the third argument to setupMap.
                switch(levelIndex) {
                    case 0:
                    case 2:
                        initMap(12, 13);
                        break;
                    case 3:
                    case 4:
                    case 14:
                        initMap(8, 9);
                        break;
                    case 8:
                        setupMap(6, 7, 0);
                        break;
                    case 9:
                        setupMap(6, 7, 1);
                        break;
                    case 11:
                    case 12:
                    case 13:
                        initMap(10, 11);
                        break;
                }
                // Level 14 neither adds the hero to the sprites nor centres on it; its camera is
                // placed in load state 8 from the boss spawn.
                if (levelIndex != 14) {
                    sprites.addElement(hero);
                    // The camera is centred on the hero and clamped to the level bounds, so a hero
                    // near the left edge still gives cameraPosition.currentX 0, never a negative value.
                    cameraPosition.currentX = Math.min(maxScrollX, Math.max(0, hero.position.currentX - FixedMath.toFixed(screenWidth >> 1)));
                    cameraPosition.currentY = Math.min(maxScrollY, Math.max(0, hero.position.currentY - FixedMath.toFixed(screenHeight >> 1)));
                }
                // Three parallax layers start at the camera position; updateState then shifts each
                // by the camera's horizontal movement scaled by that layer's factor.
                this.cameraLayers = new MovingPoint[3];
                for (int i = 0; i < this.cameraLayers.length; i++) {
                    this.cameraLayers[i] = new MovingPoint(0, 0);
                    this.cameraLayers[i].currentX = this.cameraPosition.currentX;
                    this.cameraLayers[i].currentY = this.cameraPosition.currentY;
                }
                return;
            case 8: {
                System.out.println("Starting load state 8. Free memory: " + Runtime.getRuntime().freeMemory());
                // Normal levels place the checkpoint at the hero and enter state 1. Level 14
                // instead aims the camera at its kind-14 boss spawn and goes straight into a
                // scene.
                if (levelIndex != 14) {
                    this.setCheckpoint(this.hero.position);
                    setGameState(1);
                } else {
                    for (int i = 0; i < level.bossSpawns.size(); i++) {
                        Enemy enemy;
                        if ((enemy = (Enemy) level.bossSpawns.elementAt(i)).kind == 14) {
                            MovingPoint center = new MovingPoint(FixedMath.toInt((enemy.position.currentX + (enemy.drawWidth >> 1))), FixedMath.toInt((enemy.position.currentY + (enemy.drawHeight >> 1))));
                            cameraPosition.currentX = Math.min(maxScrollX, Math.max(0, center.currentX - FixedMath.toFixed(screenWidth >> 1)));
                            cameraPosition.currentY = Math.min(maxScrollY, Math.max(0, center.currentY - FixedMath.toFixed(screenHeight >> 1)));

                            // The target's X is the linked placement's X divided by the level's
                            // third parallax factor, less half the view width, less that factor
                            // times half the view width. Its Y is the linked Y plus half the
                            // spawn's draw height.
                            this.targetPoint = new MovingPoint(FixedMath.toInt(FixedMath.divide(enemy.bossLink.position.currentX, (LookupTables.parallaxFactors[this.levelIndex])[2]) - (viewWidthFixed >> 1) - FixedMath.multiply(((LookupTables.parallaxFactors[this.levelIndex])[2]), viewWidthFixed >> 1)),
                                    FixedMath.toInt((enemy.bossLink.position.currentY + (enemy.drawHeight >> 1))));

                        }
                    }
                    // Stage 28 also stops onLevelEnd from clearing targets on this level.
                    this.sceneId = 28;
                    // Entering state 2 first means that the switch to state 3 comes from state 2,
                    // not from state 3, so setGameState does not start phase 3. Clearing
                    // currentScreen comes between the two switches.
                    this.setGameState(2);
                    this.app.screens.currentScreen = null;
                    this.setGameState(3);
                }
                System.gc();
                // Memory used by the whole load is the drop from lastFreeMemory. The baseline is
                // then updated so the next load measures only its own use, and finishLoad ends
                // loading.
                long freeMemory = Runtime.getRuntime().freeMemory();
                long used = lastFreeMemory - freeMemory;
                System.out.println("End Load. Free memory: " + freeMemory);
                System.out.println("GameEngine used " + used + " bytes to load.");
                lastFreeMemory = freeMemory;
                app.finishLoad();
                return;
            }
        }
    }


    /**
     * A request for the current state returns at once, so no reset work runs and stateTimer keeps
     * counting. Leaving state 3 eases the camera back to the hero through phase 3, except in
     * scenes 20, 4 and 8. Entering state 3 clears the dialog flags, gives control back to the
     * hero, freezes any boss and sets the "dialog" command.
     */
    public final void setGameState(int newState) {
        if (newState == this.gameState) return;
        switch (this.gameState) {
            case 3:
                if (this.sceneId == 20 || this.sceneId == 4 || this.sceneId == 8) break;
                this.setPhase(3);
                break;
        }
        switch (newState) {
            case 3:
                this.dialogOpen = false;
                this.waitingForBoss = false;
                hero.setInputEnabled(true);
                if (this.boss != null) this.boss.frozen = true;
                app.screens.setCommand("dialog");
                break;
        }
        // The superclass change runs after the local setup, and stateTimer is reset last so the
        // new state always starts counting from 0.
        super.setGameState(newState);
        this.stateTimer = 0;
    }


    /**
     * The hero animation keeps running in every state except 11, 6, 7 and 9. When the screens are
     * not running, only the viewport is refreshed and nothing moves.
     */
    public final void updateState(long time) {
        if (this.gameState != 11 && this.gameState != 6 && this.gameState != 7 && this.gameState != 9) {
            hero.animation.update(this.app.frameTime, hero.animSequence);
        }
        if (this.app.screens.isRunning()) {
            // The camera's start position for this frame is kept so that a move that does nothing
            // can be detected and the parallax layers shifted by the real movement.
            int startX = this.cameraPosition.currentX;
            int startY = this.cameraPosition.currentY;
            // Exactly five hit animations are advanced, so hitAnims must hold at least five
            // entries.
            for (int i = 0; i < 5; i++) {
                hitAnims[i].update(this.app.frameTime, 0);
            }
            switch (this.gameState) {
                case 2:
                    // checkProgress runs first, so a fight it starts or a state change it makes
                    // already shapes this frame's camera handling. While phase 3 eases the camera
                    // back, the hero is not followed; when the camera stops, phase returns to 0.
                    checkProgress();
                    if (this.phase == 3) {
                        if (!this.cameraPosition.moving) setPhase(0);
                        break;
                    }
                    // In a fight, an empty target list brings the next wave. Otherwise targets
                    // whose state is 3 or 4 are dropped, and the i-- keeps the index on the
                    // element that slides down.
                    if (this.inBossFight || this.cameraLocked) {
                        if (inBossFight) {
                            if (targets.size() == 0) spawnWave();
                            else for (int i = 0; i < targets.size(); i++)
                                if (((Actor) this.targets.elementAt(i)).state == 3 ||
                                    ((Actor) this.targets.elementAt(i)).state == 4)
                                        targets.removeElementAt(i--);
                        }
                        // While the hero's action is 5, the camera and hero clamps are skipped for
                        // the frame.
                        if (hero.action == 5) break;
                        // The camera follows the hero within the fight window, except when
                        // cameraLocked is set and the boss is of kind 13; then the camera stays
                        // put and only the hero is clamped.
                        if (!this.cameraLocked || this.boss.kind != 13) {
                            this.cameraPosition.currentX = Math.min(Math.max(hero.position.currentX - (viewWidthFixed >> 1), this.cameraMinX), this.cameraMaxX);
                            this.cameraPosition.currentY = hero.position.currentY - (viewHeightFixed >> 1);
                        }
                        // The hero is clamped into the visible rectangle. For example, with the
                        // camera at 1000 and a screen width of 240 in fixed units, the hero's X
                        // stays within 1000 to 1240.
                        hero.position.currentX = Math.max(Math.min(hero.position.currentX, this.cameraPosition.currentX + FixedMath.toFixed(screenWidth)), this.cameraPosition.currentX);
                        hero.position.currentY = Math.max(Math.min(hero.position.currentY, this.cameraPosition.currentY + FixedMath.toFixed(screenHeight)), this.cameraPosition.currentY);
                        break;
                    }
                    if (hero.action == 5) break;
                    // Once the hero has landed at the map's end, the camera stops following. Input
                    // is switched off only after any camera move has finished.
                    if (hero.landed) {
                        if (!this.cameraPosition.moving) hero.setInputEnabled(false);
                        break;
                    }
                    // In free scrolling the camera centres on the hero but never goes left of
                    // cameraLockX.
                    this.cameraPosition.currentX = Math.max(hero.position.currentX - (viewWidthFixed >> 1), this.cameraLockX);
                    this.cameraPosition.currentY = hero.position.currentY - (viewHeightFixed >> 1);
                    // The lock point trails the camera by half of viewWidthFixed, so the allowed
                    // backtrack is at most viewWidthFixed / 2. For example, with viewWidthFixed 40 and the
                    // camera at 500, the lock becomes 480.
                    if (this.cameraPosition.currentX > this.cameraLockX + (viewWidthFixed >> 1)) this.cameraLockX = this.cameraPosition.currentX - (viewWidthFixed >> 1);
                    hero.position.currentX = Math.max(Math.min(hero.position.currentX, this.cameraPosition.currentX + FixedMath.toFixed(screenWidth)), this.cameraPosition.currentX);
                    hero.position.currentY = Math.max(Math.min(hero.position.currentY, this.cameraPosition.currentY + FixedMath.toFixed(screenHeight)), this.cameraPosition.currentY);
                    break;
                case 3:
                    // Phase 1 waits for an onCommand camera move to finish. Phase 2 steps the
                    // boss's own movement, and the camera stays centred on the boss while it
                    // walks.
                    switch (this.phase) {
                        case 1:
                            if (!this.cameraPosition.moving) setPhase(0);
                            break;
                        case 2:
                            boolean wasMoving = this.boss.position.moving;
                            this.boss.position.step();
                            this.boss.bodyAnim.update(this.app.frameTime, 0);
                            if (this.boss.position.moving) {
                                this.cameraPosition.currentX = this.boss.position.currentX - FixedMath.toFixed(screenWidth >> 1);
                                this.cameraPosition.currentY = this.boss.position.currentY - FixedMath.toFixed(screenHeight >> 1);
                                break;
                            }
                            // The frame the boss walk ends, wasMoving is still true. This starts
                            // the boss animation once and aims the camera back at the hero's
                            // centred view.
                            if (!this.boss.position.moving && wasMoving) {
                                this.boss.bodyAnim.start(0, 2, -1);
                                this.cameraPosition.setTarget(FixedMath.toInt((hero.position.currentX - FixedMath.toFixed(screenWidth >> 1))), FixedMath.toInt((hero.position.currentY - FixedMath.toFixed(screenHeight >> 1))));
                                break;
                            }
                            break;
                    }
                    break;
            }
            // The camera's mode, set by whatever started the move, decides how it advances this
            // frame.
            if (this.cameraPosition.moving) {
                MovingPoint camera = this.cameraPosition;
                long nowTick = this.app.nowTick;
                switch (camera.mode) {

                    case 2: {
                        if (nowTick < camera.endTime) {

                            // Mode 2 holds the camera still until its time is up.
                        } else {
                            camera.currentX = camera.targetX;
                            camera.currentY = camera.targetY;
                            camera.moving = false;
                        }
                        // lastTick is updated on every mode-2 frame, including the last one.
                        camera.lastTick = nowTick;
                        break;
                    }
                    // Mode 0 decrements stepsLeft and then moves one stepsLeft-th of the remaining
                    // gap, so the camera travels in even steps. For example, a gap of 140 with
                    // stepsLeft 15 moves 10 per frame, and the frame that brings stepsLeft to 0
                    // snaps to the target.
                    case 0: {

                        if (camera.stepsLeft > 0) {
                            if (--camera.stepsLeft > 0) {
                                camera.currentX = camera.currentX + ((camera.targetX - camera.currentX) / camera.stepsLeft);
                                camera.currentY = camera.currentY + ((camera.targetY - camera.currentY) / camera.stepsLeft);
                            } else {
                                camera.moving = false;
                                camera.currentX = camera.targetX;
                                camera.currentY = camera.targetY;
                            }
                        }
                        break;
                    }

                    // Mode 1 leaves the motion to MovingPoint.step.
                    case 1:
                        camera.step();
                        break;

                    // Mode 3 moves one duration-th of the remaining gap each frame, so the steps
                    // shrink as the camera nears the target. For example, duration 4 and a gap of
                    // 400 move 100, then 75, then about 56. The move ends when integer division
                    // gives zero on both axes, or when halving near the target brings duration to
                    // 1 or less.
                    case 3: {
                        if (camera.duration > 0) {
                            int speedX = (camera.targetX - camera.currentX) / camera.duration;
                            int speedY = (camera.targetY - camera.currentY) / camera.duration;
                            if (speedX == 0 && speedY == 0) {
                                camera.currentX = camera.targetX;
                                camera.currentY = camera.targetY;
                                camera.duration = 0;
                                camera.moving = false;
                            } else {
                                camera.currentX = camera.currentX + speedX;
                                camera.currentY = camera.currentY + speedY;
                            }
                            // Within one pixel of the target: halve the remaining steps
                            if (Math.abs(FixedMath.toInt(camera.targetX) - FixedMath.toInt(camera.currentX)) <= 1 &&
                                Math.abs(FixedMath.toInt(camera.targetY) - FixedMath.toInt(camera.currentY)) <= 1) {
                                camera.duration >>= 1;
                            }
                            if (camera.duration <= 1) {
                                camera.currentX = camera.targetX;
                                camera.currentY = camera.targetY;
                                camera.duration = 0;
                                camera.moving = false;
                            }
                        } else {
                            camera.moving = false;
                        }
                        break;
                    }

                    // Mode 4 places the camera on the target once nowTick reaches endTime. It does
                    // not clear moving itself; the no-change check below ends the move on the next
                    // frame.
                    case 4: {
                        if (camera.lastTick == 0L) {
                            camera.lastTick = nowTick;
                            camera.endTime = nowTick;
                        }
                        int angle = FixedMath.toInt(0);
                        if (nowTick >= camera.endTime) {
                            camera.currentX = camera.targetX;
                            camera.currentY = camera.targetY;
                            break;
                        }
                        camera.currentX = FixedMath.toFixed(FixedMath.curve(angle) * FixedMath.toInt(camera.targetX) >> 6);
                        camera.currentY = FixedMath.toFixed(FixedMath.curve(angle) * FixedMath.toInt(camera.targetY) >> 6);
                        break;
                    }
                }
            }
            // Clamping happens after every movement mode, so no mode can leave the camera outside
            // 0..maxScrollX or 0..maxScrollY.
            this.cameraPosition.currentX = Math.min(maxScrollX, Math.max(0, this.cameraPosition.currentX));
            this.cameraPosition.currentY = Math.min(maxScrollY, Math.max(0, this.cameraPosition.currentY));
            // A move that produced no change this frame, for example because it was clamped at a
            // level edge, is ended so it does not run forever. Mode 2 stands still until its time.
            if (this.cameraPosition.moving && this.cameraPosition.mode != 2 && this.cameraPosition.currentX == startX && this.cameraPosition.currentY == startY) {
                this.cameraPosition.moving = false;
            }
            // dx is the camera's horizontal movement this frame, after clamping. Each layer moves
            // dx times its factor, while every layer copies the camera's Y directly, so only
            // horizontal movement has parallax.
            int dx = this.cameraPosition.currentX - startX;
            for (int j = 0; j < this.cameraLayers.length; j++) {
                // Each layer index j uses column j of the level's cell-size row, so that row must
                // have at least cameraLayers.length (3) entries.
                short offset = (LookupTables.parallaxFactors[this.levelIndex])[j];
                this.cameraLayers[j].currentX = this.cameraLayers[j].currentX + FixedMath.multiply(dx, offset);
                this.cameraLayers[j].currentY = this.cameraPosition.currentY;
            }
            // The superclass update runs with this frame's final camera and layers, and the
            // viewport is refreshed after it.
            super.updateState(time);
            this.updateViewport();
            return;
        }
        this.updateViewport();
    }

    /**
     * Tiles come first, then sprites, then the target arrows; the superclass effects are drawn
     * last, on top of all of them.
     */
    public final void renderEffects(Graphics g) {
        drawTiles(g);
        drawSprites(g);

        for (int i = 0; i < targets.size(); i++) {
            Actor actor;
            if (!(actor = (Actor) targets.elementAt(i)).isOnScreen(this.cameraPosition)) {
                // Arrow at the screen edge pointing to an offscreen target
                int arrowX = Math.max(0, Math.min(FixedMath.toInt(actor.position.currentX - cameraPosition.currentX), screenWidth));
                int arrowY = Math.max(0, Math.min(FixedMath.toInt(actor.position.currentY - cameraPosition.currentY), screenHeight));
                g.setColor(0xff0000);
                if (arrowX == 0) {
                    g.setColor(0);
                    g.fillTriangle(arrowX, arrowY, arrowX + 10, arrowY - 5, arrowX + 10, arrowY + 5);
                    g.setColor(0xff0000);
                    g.fillTriangle(arrowX + 1, arrowY, arrowX + 10 - 1, arrowY - 5 + 1, arrowX + 10 - 1, arrowY + 5 - 1);
                } else {
                    g.setColor(0);
                    g.fillTriangle(arrowX, arrowY, arrowX - 10, arrowY - 5, arrowX - 10, arrowY + 5);
                    g.setColor(0xff0000);
                    g.fillTriangle(arrowX - 1, arrowY, arrowX - 10 + 1, arrowY - 5 + 1, arrowX - 10 + 1, arrowY + 5 - 1);
                }
            }
        }
        super.renderEffects(g);
    }

    public final boolean isBossLevel() {
        return false;
    }

    /**
     * Returns the first placement of the given kind in list order, or null when none matches.
     */
    private Enemy findPlacement(int kind) {
        for (int i = 0; i < level.placements.size(); i++) {
            Enemy enemy;
            if ((enemy = (Enemy) level.placements.elementAt(i)).kind == kind) {
                return enemy;
            }
        }
        return null;
    }

    /**
     * The new actor is centred on the placement's draw box, converted from fixed to whole pixels.
     * The kind picks its class: kinds 25, 30, 35 and 36 are drones with extra arguments 1, 10, 2
     * and 11. Kind 12 always becomes the boss, with variant 1 on level 13. Kind 38 replaces the
     * current boss only when that boss is of kind 12.
     */
    public final Bullet createEnemy(Enemy enemy) {
        if (enemy == null) System.out.println("Placement null!");
        Bullet spawned;

        int x = FixedMath.toInt(enemy.position.currentX + (enemy.drawWidth >> 1));
        int y = FixedMath.toInt(enemy.position.currentY + (enemy.drawHeight >> 1));
        switch (enemy.kind) {
            case 12:
                spawned = new OptimusBoss(this, enemy, x, y);
                if (this.levelIndex == 13) ((OptimusBoss) spawned).variant = 1;
                this.boss = (OptimusBoss) spawned;
                break;
            case 25:
                spawned = new Drone(this, enemy, x, y, 1);
                break;
            case 30:
                spawned = new Drone(this, enemy, x, y, 10);
                break;
            case 35:
                spawned = new Drone(this, enemy, x, y, 2);
                break;
            case 36:
                spawned = new Drone(this, enemy, x, y, 11);
                break;
            case 38:
                spawned = new MegatronBoss(this, enemy, x, y);
                System.out.println("Megatron placement read");
                if (this.boss == null || this.boss.kind != 12) break;
                this.boss = spawned;
                break;
            // Unknown kinds still get a basic drone, so a bad placement never leaves spawned
            // unassigned.
            default:
                System.out.println("Unknown enemy spawn: " + Integer.toString(enemy.kind));
                spawned = new Drone(this, enemy, x, y, 1);
                break;
        }
        // Every spawned actor shares its placement's sprite set, joins sprites and targets the
        // hero. It is returned so callers can queue it or link it to a boss trigger.
        spawned.sprite = spawned.altSprite = enemy.sprite;
        spawned.initState();
        sprites.addElement(spawned);
        spawned.target = this.hero;
        return spawned;
    }

    // ACTOR SPRITES
    public final AnimationSet createSprite(int id) {
        // Hashtable needs object keys, so the id is boxed. A cached id returns the same set object
        // each time.
        Integer key = new Integer(id);

        if (spriteCache.containsKey(key)) return (AnimationSet)spriteCache.get(key);

        AnimationSet set = null;
        // Each known id builds one set with named frame ranges and caches it. An unknown id
        // returns null and caches nothing, so the next call with it returns null again.
        switch(id) {
            case 28:
                set = new AnimationSet(28);

                FrameRange optimusMaster = new FrameRange(29, 30);
                FrameRange optimusAlpha = new FrameRange(31, 32);
                FrameRange optimusCannon = new FrameRange(33, 34);

                set.put("optimus_master", optimusMaster);
                set.put("optimus_alpha", optimusAlpha);
                set.put("optimus_cannon", optimusCannon);
                spriteCache.put(key, set);
                break;
            case 35:
                set = new AnimationSet(35);

                FrameRange sentinelMaster = new FrameRange(36, 37);
                FrameRange sentinelAlpha = new FrameRange(38, 39);

                set.put("sentinel_master", sentinelMaster);
                set.put("sentinel_alpha", sentinelAlpha);

                spriteCache.put(key, set);
                break;
            case 40:
                set = new AnimationSet(40);
                FrameRange dreadbotsMaster = new FrameRange(41, 42);
                FrameRange dreadwindShadow = new FrameRange(45, 46);

                set.put("dreadbots_master", dreadbotsMaster);
                set.put("dreadwind_shadow", dreadwindShadow);

                FrameRange dreadwindAlpha = new FrameRange(43, 44);
                FrameRange dreadwindElectricity = new FrameRange(47, 48);
                set.put("dreadwind_alpha", dreadwindAlpha);
                set.put("dreadwind_electricity", dreadwindElectricity);
                spriteCache.put(key, set);
                break;
            case 49:
                set = new AnimationSet(49);
                FrameRange bumblebeeMaster = new FrameRange(50, 51);
                FrameRange bumblebeeAlpha = new FrameRange(52, 53);

                set.put("bumblebee_master", bumblebeeMaster);
                set.put("bumblebee_alpha", bumblebeeAlpha);
                spriteCache.put(key, set);
                break;
            case 54:
                set = new AnimationSet(54);
                FrameRange megaMaster = new FrameRange(55, 56);
                FrameRange megatronAlpha = new FrameRange(57, 58);
                FrameRange megaElectricity = new FrameRange(59, 60);

                set.put("mega_master", megaMaster);
                set.put("megatron_alpha", megatronAlpha);
                set.put("mega_electricity", megaElectricity);
                spriteCache.put(key, set);
                break;
            case 61:
                set = new AnimationSet(61);
                FrameRange girder = new FrameRange(62, 63);
                FrameRange girderElectricity = new FrameRange(64, 65);

                set.put("girder", girder);
                set.put("girder_electricity", girderElectricity);
                spriteCache.put(key, set);
                break;
            case 66:
                set = new AnimationSet(66);
                FrameRange crate = new FrameRange(67, 68);

                set.put("crate", crate);

                spriteCache.put(key, set);
                break;
            case 69:
                set = new AnimationSet(69);
                FrameRange electricity = new FrameRange(70, 71);

                set.put("electricity", electricity);
                spriteCache.put(key, set);
                break;
            case 75:
                set = new AnimationSet(75);
                FrameRange generatorPaperdoll = new FrameRange(76, 77);
                FrameRange generatorElectricity = new FrameRange(78, 79);

                set.put("generator_paperdoll", generatorPaperdoll);
                set.put("generator_electricity", generatorElectricity);
                spriteCache.put(key, set);
                break;
        }
        return set;
    }

    /**
     * checkProgress combines this test with the hero having reached the trigger's X before a fight
     * starts.
     */
    protected final boolean canSpawn(Enemy enemy) {
        // Only the right-hand limit is checked; an enemy left of checkpoint never counts as
        // offscreen.
        if (enemy.position.currentX > this.checkpoint.currentX) return true;
        return false;
    }

    /**
     * The fight window is centred on the camera at the moment of triggering. For example, with the
     * camera at 1000 and viewWidthFixed 300, the camera may range from 900 to 1100.
     */
    public final void startBossFight(final Enemy trigger) {
        // The boss-fight camera may drift a third of viewWidthFixed either side of where the fight
        // started.
        this.cameraMaxX = this.cameraPosition.currentX + (this.viewWidthFixed / 3);
        this.cameraMinX = this.cameraPosition.currentX - (this.viewWidthFixed / 3);
        this.inBossFight = true;
        this.waitingForBoss = false;
        this.waveIndex = 1;
        this.bossTrigger = trigger;
        spawnWave();
    }

    /**
     * Each call replaces the target list with one wave. The whole body is wrapped in a catch that
     * ignores any exception.
     */
    private void spawnWave() {
       try {
           targets.removeAllElements();
           // Wave 1 collects type-1 actors already alive whose owner is linked to the trigger and
           // links them too. If none match, the method calls itself at once, which goes to wave 2.
           if (this.waveIndex == 1) {
               // First wave: existing bullets whose owner belongs to the trigger
               for (int i = 0; i < this.sprites.size(); i++) {
                   Actor actor;
                   Bullet bullet;
                   if ((actor = (Actor) this.sprites.elementAt(i)).type == 1 &&
                       (bullet = (Bullet) actor).owner != null &&
                       bullet.owner.bossLink == this.bossTrigger) {
                       bullet.bossLink = this.bossTrigger;
                       targets.addElement(bullet);
                   }
               }
               this.waveIndex++;
               if (this.targets.size() == 0) spawnWave();
           } else { // Find the next wave in the placements

               // Later waves create every placement of these kinds that carries the current wave
               // number and is linked to this trigger by reference. activateBoss is called on each
               // created actor before it becomes a target.
               for (int i = 0; i < level.placements.size(); i++) {
                   Enemy enemy;
                   switch ((enemy = (Enemy) level.placements.elementAt(i)).kind) {
                       case 6:
                       case 12:
                       case 25:
                       case 30:
                       case 35:
                       case 36:
                       case 37:
                       case 38: // MegatronBoss
                       case 42:
                           if (enemy.wave != this.waveIndex || enemy.bossLink != this.bossTrigger) break;
                           Bullet bullet = this.createEnemy(enemy);
                           bullet.bossLink = this.bossTrigger;
                           bullet.activateBoss();
                           targets.addElement(bullet);
                           break;
                   }
               }
               // No enemies in this wave ends the fight. The camera eases to the hero at speed 30
               // when the hero's centred view lies right of cameraMinX; otherwise the lock is set
               // at the current camera. The hero is then freed, stopped and shown the go arrow.
               if (this.targets.size() == 0) {
                   this.inBossFight = false;
                   if (this.hero.position.currentX - FixedMath.toFixed(screenWidth >> 1) > this.cameraMinX) {
                       this.cameraPosition.setTargetWithSpeed(FixedMath.toInt((hero.position.currentX - FixedMath.toFixed(screenWidth >> 1))), FixedMath.toInt((hero.position.currentY - FixedMath.toFixed(screenHeight >> 1))), FixedMath.toFixed(30));
                   } else {
                       this.cameraLockX = this.cameraPosition.currentX;
                   }
                   this.hero.setInputEnabled(true);
                   hero.velocity.currentX = 0;
                   hero.velocity.currentY = 0;
                   this.waitingForBoss = true;
                   new MovingPoint();
                   this.showGoArrow();
               }
               // waveIndex advances even when the fight has just ended; startBossFight resets it
               // to 1 for the next trigger.
               this.waveIndex++;
           }
       } catch (Exception e) {

       }
    }

    /**
     * Centres the camera on the hero with the same 0-to-max clamping as load state 7.
     */
    public final void centerCamera() {
        this.cameraPosition.currentX = Math.min(maxScrollX, Math.max(0, this.hero.position.currentX - FixedMath.toFixed(screenWidth >> 1)));
        this.cameraPosition.currentY = Math.min(maxScrollY, Math.max(0, this.hero.position.currentY - FixedMath.toFixed(screenHeight >> 1)));
        // This matches the trailing rule in update(), so the hero can step back half of viewWidthFixed
        // from the centred view.
        this.cameraLockX = this.cameraPosition.currentX - (this.viewWidthFixed >> 1);
    }

    /**
     * Chooses the next boss scene by level. Levels 4, 9 and 13 enter state 3 at once. Levels 2 and
     * 12 only set scene 4 or 20, and checkProgress opens those once the boss is on screen. On
     * level 13, a boss of kind 5 gets scene 24 and any other gets 25. Other levels change nothing.
     */
    public final void updateBossPhase() {
        if (this.levelIndex == 4) {
            this.sceneId = 8;
            this.setGameState(3);
            return;
        }
        if (this.levelIndex == 2) {
            this.sceneId = 4;
            return;
        }
        if (this.levelIndex == 9) {
            this.sceneId = 15;
            this.setGameState(3);
            return;
        }
        if (this.levelIndex == 12) {
            this.sceneId = 20;
            return;
        }
        if (this.levelIndex == 13) {
            if (this.boss.kind == 5) {
                this.sceneId = 24;
                this.setGameState(3);
                return;
            }
            this.sceneId = 25;
            this.setGameState(3);
        }
    }

    /**
     * The checkpoint goes back to the hero's start, health is saved at its maximum, rage is
     * cleared and the display stats copy the saved ones. All fight and lock flags and the camera
     * phase are reset.
     */
    public final void onLevelComplete() {
        this.checkpoint.assign(this.heroStart);
        this.playerStats.savedHealth = hero.maxHealth;
        this.playerStats.savedRage = 0;
        this.displayStats.copyFrom(this.playerStats);
        this.bossActive = false;
        this.inBossFight = this.cameraLocked = false;
        this.phase = 0;
        // The boss triggers touched before are armed again.
        for (int i = 0; i < level.units.size(); i++) {
            Enemy unit = (Enemy) level.units.elementAt(i);
            if (unit.kind == 14) unit.state = 0;
        }
        // centerCamera runs after restart, so it centres on the hero where restart leaves it.
        super.restart();
        centerCamera();
    }

    /**
     * Runs each frame of play: passing an arena's trigger (a kind-14 boss spawn) sets the checkpoint
     * there and starts its waves; a boss whose scene was set without one (levels 2 and 12) opens it
     * once in view; the hero acts again in a boss fight once the camera has settled; a beaten boss
     * leads to the next one's scene (level 13) or the level's end (stage 11); and with no boss, the
     * hero reaching the map's right edge lands there and ends the level.
     */
    private void checkProgress() {
        // Triggers are scanned only outside fights and locked scenes. A trigger fires when it lies
        // right of the checkpoint and the hero has reached its X; the method then returns, so the
        // boss checks wait for the next frame.
        if (!this.inBossFight && !this.cameraLocked) {
            for (int i = 0; i < level.bossSpawns.size(); i++) {
                Enemy trigger = (Enemy) level.bossSpawns.elementAt(i);
                if (canSpawn(trigger) && hero.position.currentX >= trigger.position.currentX) {
                    setCheckpoint(trigger.position);
                    startBossFight(trigger);
                    return;
                }
            }
        }
        // The branches below are tried in order and only the first match runs. A boss still active
        // and not done only has the hero's input given back once the camera has stopped.
        if (this.boss != null && !this.bossActive && (this.sceneId == 4 || this.sceneId == 20) && this.boss.isOnScreen(this.cameraPosition)) {
            setGameState(3);
        } else if (this.bossActive && !this.boss.isDone()) {
            if (hero.paused && !this.cameraPosition.moving) hero.setInputEnabled(true);
        } else if (this.bossActive) {
            // On level 13, a beaten boss hands over to the first remaining kind-12 actor that is
            // not done, which becomes the boss and gets its scene. Otherwise scene 11 ends the
            // level.
            this.bossActive = false;
            for (int i = 0; i < sprites.size(); i++) {
                Actor actor = (Actor) sprites.elementAt(i);
                if (this.levelIndex == 13 && actor.type == 1 && ((Bullet) actor).kind == 12 && !actor.isDone()) {
                    this.boss = (Bullet) actor;
                    updateBossPhase();
                    return;
                }
            }
            this.sceneId = 11;
            setGameState(3);
        } else if (this.boss == null && !hero.landed && hero.position.currentX >= maxScrollX + viewWidthFixed - hero.width) {
            hero.landed = true;
        } else if (hero.landed && hero.paused) {
            this.sceneId = 11;
            setGameState(3);
        }
    }

    /**
     * Modes 0 and 1 aim the camera at the hero's centred view. Any other mode aims at the kind-15
     * placement on level 9, at targetPoint with speed 10 on level 14, and at targetPoint without a
     * speed on other levels. Phase 1 then makes the state-3 update wait until the camera stops.
     */
    public final void onCommand(final int mode) {
        switch (mode) {
            case 0:
            case 1:
                this.cameraPosition.setTarget(FixedMath.toInt((this.hero.position.currentX - FixedMath.toFixed(screenWidth >> 1))), FixedMath.toInt((this.hero.position.currentY - FixedMath.toFixed(screenHeight >> 1))));
                break;
            default:
                if (this.levelIndex == 9) {
                    Actor target = this.findPlacement(15);
                    this.cameraPosition.setTarget(FixedMath.toInt((target.position.currentX - FixedMath.toFixed(screenWidth >> 1))), FixedMath.toInt((target.position.currentY - FixedMath.toFixed(screenHeight >> 1))));
                    break;
                }
                if (this.levelIndex == 14) {
                    this.cameraPosition.setTargetWithSpeed(FixedMath.toInt((this.targetPoint.currentX - FixedMath.toFixed(screenWidth >> 1))), FixedMath.toInt((this.targetPoint.currentY - FixedMath.toFixed(screenHeight >> 1))), FixedMath.toFixed(10));
                    break;
                }
                this.cameraPosition.setTarget(FixedMath.toInt((this.targetPoint.currentX - FixedMath.toFixed(screenWidth >> 1))), FixedMath.toInt((this.targetPoint.currentY - FixedMath.toFixed(screenHeight >> 1))));
                break;
        }
        this.setPhase(1);
    }

    /**
     * Boss scenes other than 19 set a camera window around the hero's centred view. For example,
     * with the hero at 2000 and viewWidthFixed 300, the view starts at 1850 and the window is 1750
     * to 1950. The hero is stopped, the boss unfrozen and marked active, and a boss of kind 5 or
     * 12 is put into mode 1.
     */
    public final void onLevelEnd(int step) {
        switch (sceneId) {
            case 4:
            case 15:
            case 19:
            case 20:
            case 24:
            case 25:
                if (sceneId != 19) {
                    // Lock the camera around the hero for the boss encounter
                    this.cameraLocked = true;
                    this.cameraMaxX = this.hero.position.currentX - (this.viewWidthFixed >> 1) + (this.viewWidthFixed / 3);
                    this.cameraMinX = this.hero.position.currentX - (this.viewWidthFixed >> 1) - (this.viewWidthFixed / 3);
                    this.hero.setInputEnabled(false);
                    this.hero.action = 0;
                    this.boss.frozen = false;
                    this.bossActive = true;
                    if (this.boss.kind == 5) ((OptimusBoss) this.boss).setMode(1);
                    if (this.boss.kind == 12) ((MegatronBoss) this.boss).setMode(1);
                }
                break;
        }
        if (this.sceneId != 21 && this.sceneId != 28) this.clearTargets();
        super.onLevelEnd(step);
    }

    /**
     * The hero's controller is switched off on every call and switched on again only for phase 3.
     * Phase 3 sets up a 15-step mode-0 move to the hero's centred view. Phase 2 on level 9 starts
     * the boss walking to the kind-16 placement at speed 5. Other phases only record the new
     * value.
     */
    public final void setPhase( int newPhase) {
        int oldPhase = this.phase;
        this.getController().setEnabled(false);
        switch (newPhase) {
            case 3:
                MovingPoint camera = this.cameraPosition;
                int heroViewX = FixedMath.toInt((this.hero.position.currentX - FixedMath.toFixed(this.screenWidth >> 1)));
                int heroViewY = FixedMath.toInt((this.hero.position.currentY - FixedMath.toFixed(this.screenHeight >> 1)));
                // Converting to whole pixels and back drops the fraction, so the camera's target
                // always falls on a whole pixel.
                camera.targetX = FixedMath.toFixed(heroViewX);
                camera.targetY = FixedMath.toFixed(heroViewY);
                camera.stepsLeft = 15;
                camera.moving = true;
                camera.mode = 0;
                this.getController().setEnabled(true);
                break;
            case 2:
                if (this.levelIndex == 9) {
                    Actor target = this.findPlacement(16);
                    this.boss.bodyAnim.start(1, 2, -1);
                    this.boss.position.setTargetWithSpeed(FixedMath.toInt(target.position.currentX), FixedMath.toInt(target.position.currentY), FixedMath.toFixed(5));
                }
                break;
        }
        this.phase = newPhase;
    }

    /** Script step type 2 moves the camera script to that phase (the level-9 boss walk). */
    final void onAdvance(int step) {
        setPhase(step);
    }

    /** Drops every off-screen arrow target. */
    private void clearTargets() {
        targets.removeAllElements();
    }

    /** The hero, who carries the camera script's switch. */
    private Hero getController() {
        return hero;
    }

    /** The hero's sprite set: Optimus (28) for character 0, Bumblebee (49) for character 1. */
    private AnimationSet createSprite() {
        return createSprite(hero.variant == 0 ? 28 : 49);
    }

}
