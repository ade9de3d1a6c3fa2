/*
 * Runs one level of the game. It loads attribute tables and effect animations in stages, then on
 * each frame drives a state machine whose play state updates sprites, resolves collisions and
 * moves them. It also draws a tile map, static objects, enemies and sprites against a scrolling
 * camera. setGameState runs exit steps for the old state and entry steps for the new one, and
 * updateState moves between states when stateTimer passes its limits. Collision tests use each
 * actor's next position (position plus velocity), so a velocity zeroed during resolution cancels
 * that frame's move, which is applied only after all tests. setCheckpoint stores a copy of the
 * stats in displayStats, and reset copies it back into playerStats.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Positions, velocities and scroll limits are kept in fixed point and converted with
 * FixedMath.toFixed/toInt. Tile indices and screen offsets are whole pixels.
 */
public class Game implements GameConstants
{
    /**
     * Free heap recorded when loading begins (mode 0). Entering state 2 prints how much of it was
     * used since then.
     */
    long lastFreeMemory;
    int frameCounter;
    public int screenWidth;
    public int screenHeight;
    public int viewWidthFixed;
    public int viewHeightFixed;
    /**
     * Filled by loadEnemyAttributes: 15 records of 10 numbers each.
     */
    public int[][] enemyAttributes;
    /**
     * Filled by loadWeaponsAndArmor: 7 rows of 4 unsigned 16-bit values.
     */
    public int[][] weaponAttributes;
    /**
     * Two rows of 5 values. Row 0 is used off boss levels and row 1 on boss levels. getMaxHealth
     * picks column tiers − 1, and getDefense reads column 4.
     */
    private int[][] armorAttributes;
    /**
     * Two rows, selected by player.variant, of 7 values each; column 0 is the base health.
     */
    public int[][] playerAttributes;
    GameCanvas app;
    /**
     * Active actors of the level. updateState updates, collides and moves them. On non-boss levels
     * drawSprites reorders this vector by bottomY, so index order can change between frames.
     */
    public Vector sprites;
    /**
     * Live stats for the current attempt; reset overwrites them from displayStats.
     */
    public GameStats playerStats;
    /**
     * Copy of the stats taken at the last checkpoint by setCheckpoint, which reset restores.
     */
    public GameStats displayStats;
    /**
     * Starts at 0. Values handled here: 1 shows level_intro, 2 is play, 3 follows the intro, 6
     * shows the pause screen, 7 shows level_outro, 8 waits and then goes to 10, 9 shows levelend,
     * 10 shows gameover and 11 shows a tutorial dialog.
     */
    public int gameState;
    int unlockCount;
    public int levelIndex;
    ActorLists level;
    ResourceTable resources;
    Image powerupImage;
    Image blastImage;
    Image hitImage;
    Image barImage;
    Image dotImage;
    Animation idleAnim;
    Animation blinkAnim;
    Animation flashAnim;
    Image mineImage;
    Image rocketImage;
    Image turretImage;
    Image gateImage;
    FrameRange idleRange;
    /** Digit sheet (eng-numbers): frame n shows the digit n. */
    FrameRange counterDigits;
    Animation powerupAnim;
    Animation explosionAnim;
    Animation sparkAnim;
    public Animation pickupAnim;
    public Animation alertAnim;
    /**
     * Recomputed on each play frame: true while a kind 1, state 0 enemy is on screen. It gates
     * drawing of pickupAnim and keeps that animation running.
     */
    public boolean pickupVisible;
    /**
     * Turned on by showGoArrow, and off once the alert's run with sequenceIndex 1 finishes.
     */
    public boolean alertVisible;
    public FrameRange healthBar;
    /**
     * Five pooled hit effects sharing one frame set. hitAnimIndex is the next slot spawnEffect
     * overwrites, cycling 0 to 4.
     */
    public Animation[] hitAnims;
    private int hitAnimIndex;
    /**
     * Chosen from a per-level table when the intro times out; onLevelEnd branches on it.
     */
    public int sceneId;
    public HudScreen hud;
    public boolean respawning;
    public boolean stateChanging;
    Unit playerUnit;
    Unit partnerUnit;
    Unit reserveUnit;
    int pauseDepth;
    public Bullet boss;
    public Vector targets;
    public int killCount;
    public int highScore;
    public int elapsedTicks;
    public int bonusPoints;
    /**
     * Grows by app.frameTime on every updateState call; the 1000 and 3000 limits there compare
     * against it.
     */
    protected int stateTimer;
    /**
     * Top-left of the view in fixed point. reset rebuilds it centred on the player and clamped to
     * 0..maxScrollX and 0..maxScrollY.
     */
    protected MovingPoint cameraPosition;
    protected Vehicle player;
    private FrameRange tileMap;
    private int layerIndex;
    protected int mapWidthPx;
    /**
     * Largest camera offsets in fixed point, computed by setupMap as map size minus screen size
     * and never below 0.
     */
    protected int maxScrollX;
    protected int maxScrollY;
    private int tileCols;
    private int tileRows;
    private int tileSize;
    /**
     * Pixel offset, 0 or negative, at which the first visible tile column or row is drawn; set by
     * updateViewport.
     */
    private int scrollRemainderX;
    private int scrollRemainderY;
    private int camPixelX;
    private int camPixelY;
    /**
     * Exclusive end indices of the tile columns and rows drawTiles covers.
     */
    private int tileEndX;
    private int tileEndY;
    /**
     * Number of tiles needed to span the screen, rounded up.
     */
    private int screenTilesX;
    private int screenTilesY;
    private int lastCamPixelX;
    private int lastCamPixelY;
    /**
     * Cameras used for objects whose layer is 0 or more. reset lines all of them up with
     * cameraPosition.
     */
    protected MovingPoint[] cameraLayers;
    /**
     * Where reset places the player; updated by setCheckpoint.
     */
    protected MovingPoint checkpoint;
    /**
     * Enemies that reset passes to createEnemy when canSpawn allows.
     */
    protected Vector spawnQueue;
    private MovingPoint spawnOrigin;
    protected boolean ready;
    protected int spawnSeed;
    /**
     * Next tutorial step for enterDialog. reset sets it back to 0.
     */
    private int dialogCounter;
    /**
     * Tutorial step shown when state 11 is entered.
     */
    private int pendingDialog;
    private boolean bossTriggered;
    /**
     * Frames left before onPause runs; 0 means no pause is pending.
     */
    public byte pauseCountdown;
    /**
     * Recomputed at the start of each updateState: true while the dialog or pause screen is
     * current or a tutorial is active.
     */
    public static boolean paused;
    public Unit bossUnit;
    public Random random;

    /**
     * Uses currentX and currentY as stored, so the result is in the same fixed-point units as the
     * positions.
     */
    public static int distanceBetween(final MovingPoint from, final MovingPoint to) {
        return approximateDistance(from.currentX, from.currentY, to.currentX, to.currentY);
    }

    // Approximate Euclidean distance: about 0.96 * larger delta + 0.4 * smaller delta
    public static int approximateDistance(final int x1, final int y1, final int x2, final int y2) {
        final int deltaX = Math.abs(x1 - x2);
        final int deltaY = Math.abs(y1 - y2);
        int larger = deltaX;
        int smaller = deltaY;
        // Swap so that larger holds the bigger delta. On a tie deltaX stays in larger, which gives
        // the same result.
        if (larger < smaller) {
            larger = deltaY;
            smaller = deltaX;
        }
        // The shifts weight larger by 256 + 8 − 16 − 2 = 246 and smaller by 128 − 32 + 8 − 2 =
        // 102, then divide by 256. For deltas 100 and 50: (24600 + 5100) >> 8 = 116, against a
        // true distance near 112. Equal points give 0.
        return (larger << 8) + (larger << 3) - (larger << 4) - (larger << 1) + (smaller << 7) - (smaller << 5) + (smaller << 3) - (smaller << 1) >> 8;
    }

    /**
     * Only actor is tested at its next position (pos + vel). Shape 0 is a box with width and
     * height from the offset corner. Shape 1 uses width as a radius around the offset point. Any
     * other shape never collides.
     */
    private static boolean collidesWith(final Enemy enemy, final Actor actor) {
        final MovingPoint velocity = actor.velocity;
        final int w0 = actor.width;
        final int h0 = actor.height;
        final int x0 = actor.position.currentX + velocity.currentX + actor.offsetX;
        final int y0 = actor.position.currentY + velocity.currentY + actor.offsetY;
        final int x2 = enemy.position.currentX + enemy.offsetX;
        final int y2 = enemy.position.currentY + enemy.offsetY;
        final int w2 = enemy.width;
        final int h2 = enemy.height;
        switch (actor.shape) {
            case 0: {
                switch (enemy.shape) {
                    case 0: {
                        // The comparisons are strict, so boxes that only share an edge do not
                        // collide.
                        return x0 < x2 + w2 && x0 + w0 > x2 && y0 < y2 + h2 && y0 + h0 > y2;
                    }
                    case 1: {
                        // A circle enemy is tested by its bounding square, centred on (x2, y2)
                        // with half-side w2, against the actor's box; h2 is not used.
                        return x2 + w2 > x0 && x2 - w2 < x0 + w0 && y2 + w2 > y0 && y2 - w2 < y0 + h0;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 1: {
                switch (enemy.shape) {
                    case 0: {
                        // The actor's circle becomes its bounding square, with half-side equal to
                        // its width, tested against the enemy's box.
                        return x0 + actor.width > x2 && x0 - actor.width < x2 + w2 && y0 + actor.width > y2 && y0 - actor.width < y2 + h2;
                    }
                    case 1: {
                        // Two circles collide when the approximate centre distance is below the
                        // sum of their radii: radii 10 and 6 collide at distance 15 but not at 16.
                        final int r = actor.width + w2;
                        return approximateDistance(x0, y0, x2, y2) < r;
                    }
                    default: {
                        return false;
                    }
                }
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Tests one actor against each entry of level.allSprites, skipping done or far-off actors and
     * entries. On a hit the entry's onCollide runs before the actor's. A non-solid entry zeroes
     * the actor's velocity, and once the actor's onCollide has run the scan ends, so later entries
     * are not tested. Each entry is cast to Enemy.
     */
    public static void resolveCollisions(final ActorLists level, final Actor actor, final MovingPoint camera) {
        if (actor.isDone() || !actor.isNearScreen(camera)) {
            return;
        }
        final MovingPoint velocity = actor.velocity;
        for (int i = 0; i < level.allSprites.size(); ++i) {
            final Enemy enemy = (Enemy)level.allSprites.elementAt(i);
            if (!enemy.isDone() && enemy.isNearScreen(camera)) {
                if (collidesWith(enemy, actor)) {
                    boolean stopped = false;
                    enemy.onCollide(actor);
                    if (!enemy.solid) {
                        velocity.currentY = 0;
                        velocity.currentX = 0;
                        stopped = true;
                    }
                    actor.onCollide(enemy);
                    if (stopped) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Direction from one point to another on a 256-step circle. When both points share an x, the
     * result is 64 if to has the larger y, 192 if it has the smaller y, and 0 if the points are
     * equal.
     */
    public static int directionBetween(final MovingPoint from, final MovingPoint to) {
        final int fromX = from.currentX;
        final int fromY = from.currentY;
        final int toX = to.currentX;
        final int toY = to.currentY;
        final int dx = Math.abs(fromX - toX);
        final int dy = Math.abs(fromY - toY);
        // A dx of 0 is handled separately, so FixedMath.divide never gets a zero divisor.
        if (dx == 0) {
            if (toY > fromY) {
                return 64;
            }
            if (toY < fromY) {
                return 192;
            }
            return 0;
        }
        else {
            // tableAngle gives the angle inside one quadrant from the dy/dx ratio. The branches
            // below mirror or rotate it into the quadrant where point to lies relative to point from.
            byte angle = FixedMath.tableAngle(FixedMath.divide(dy, dx));
            if (toX >= fromX && toY <= fromY) {
                angle = (byte)(256 - angle);
            }
            else if (toX < fromX && toY <= fromY) {
                angle += 128;
            }
            else if (toX < fromX && toY > fromY) {
                angle = (byte)(128 - angle);
            }
            return angle;
        }
    }

    /**
     * Creates the per-level containers but no images or tables; createForLevel follows with
     * initResources. gameState is still 0 here, so setGameState(0) returns at its equality check
     * and runs no exit or entry steps.
     */
    public Game(final GameCanvas app, final int levelIndex) {
        this.playerStats = new GameStats();
        this.pickupAnim = new Animation();
        this.alertAnim = new Animation();
        this.spawnQueue = new Vector();
        this.dialogCounter = 0;
        this.pendingDialog = 0;
        this.bossTriggered = false;
        this.pauseCountdown = 0;
        this.app = app;
        this.levelIndex = levelIndex;
        this.setGameState(0);
    }

    /**
     * Needs app.displayWidth and app.displayHeight to be set. It also creates the checkpoint
     * point, spawnOrigin, the random source and a displayStats copy of playerStats.
     */
    public void initResources() {
        screenWidth = app.displayWidth;
        // The logical height is the display's. Map scrolling limits and tile counts in setupMap
        // depend on this value.
        screenHeight = app.displayHeight;
        viewWidthFixed = FixedMath.toFixed(screenWidth);
        viewHeightFixed = FixedMath.toFixed(screenHeight);
        checkpoint = new MovingPoint(0, 0);
        displayStats = new GameStats();
        displayStats.copyFrom(playerStats);
        final MovingPoint lastCamPos = new MovingPoint(0, 0);
        spawnOrigin = new MovingPoint(0, 0);
        random = new Random();
    }

    /**
     * Does one loading stage per call, chosen by app.getMode(). Mode 0 frees screens and cached
     * images and records free memory. Mode 1 reads the attribute tables, and mode 2 builds the
     * effect images and animations. Other modes do nothing.
     */
    public void loadStateResources() {
        switch (app.getMode()) {
            case 0: {
                app.screens.screenStack.removeAllElements();
                app.screens.imageCache.clear();
                // The collection runs before freeMemory is read, so the baseline leaves out the
                // screens and images just released.
                System.gc();
                lastFreeMemory = Runtime.getRuntime().freeMemory();
                System.out.println(new StringBuffer().append("Begin Load. Free memory: ").append(lastFreeMemory).toString());
                break;
            }
            case 1: {
                loadEnemyAttributes();
                loadWeaponsAndArmor();
                loadPlayerAttributes();
                break;
            }
            case 2: {
                final AnimationSet powerupSet = new AnimationSet(80);
                final FrameRange powerupRange = new FrameRange(81, 82);
                powerupSet.put("powerup", powerupRange);
                powerupAnim = new Animation();
                powerupAnim.setFrames(LookupTables.powerupRanges, powerupSet);
                hitImage = ImageLoader.loadImage(17);
                mineImage = ImageLoader.loadImage(19);
                rocketImage = ImageLoader.loadImage(20);
                idleRange = new FrameRange(21, 22);
                counterDigits = new FrameRange(224, 225);
                final AnimationSet explosionSet = new AnimationSet(89);
                final FrameRange explosionRange = new FrameRange(90, 91);
                final FrameRange blastRange = new FrameRange(92, 93);
                explosionSet.put("EXPLOSIONS", explosionRange);
                explosionSet.put("BLASTMARK", blastRange);
                explosionAnim = new Animation();
                explosionAnim.setFrames(LookupTables.explosionRanges, explosionSet);
                final FrameRange hitRange = new FrameRange(73, 74);
                final AnimationSet hitSet = new AnimationSet(72);
                hitSet.put("melee_hit", hitRange);
                // Each of the five animations has its own position, so up to five hit effects can
                // show at once.
                hitAnims = new Animation[5];
                for (int i = 0; i < 5; ++i) {
                    hitAnims[i] = new Animation();
                    hitAnims[i].position = new MovingPoint(0, 0);
                    hitAnims[i].setFrameSet(hitSet);
                }
                healthBar = new FrameRange(190, 191);
                break;
            }
        }
    }

    /**
     * Runs exit steps for the state being left, then stores newState and runs its entry steps.
     * Asking for the current state again returns early, so entry steps do not rerun.
     */
    public void setGameState(final int newState) {
        if (this.gameState == newState) {
            return;
        }
        switch (this.gameState) {
            case 1: {
                stateChanging = false;
                break;
            }
            case 6: {
                app.screens.clearScreen();
                stateChanging = true;
                hud = null;
                System.gc();
                break;
            }
            // No break here: leaving state 7 also runs the state 11 exit steps, which call
            // hud.hideTutorial, so hud must be set.
            case 7: {
                alertVisible = false;
                pickupVisible = false;
            }
            case 11: {
                hud.hideTutorial();
                stateChanging = true;
                break;
            }
        }
        this.gameState = newState;
        switch (this.gameState) {
            case 2: {
                // Level 14 enters play without resumeOrStart and without the memory report.
                if (levelIndex != 14) {
                    resumeOrStart();
                    final long freeMemory = Runtime.getRuntime().freeMemory();
                    System.out.println(new StringBuffer().append(lastFreeMemory - freeMemory).append(" bytes between end of load and hud display.").toString());
                    break;
                }
                break;
            }
            case 6: {
                System.gc();
                app.screens.clearScreen();
                app.screens.setCommand("pause");
                break;
            }
            case 11: {
                // Flashes at the pointer, then shows tutorial page pendingDialog. enterDialog and
                // the rage check on levels 0 and 1 set pendingDialog before switching here.
                app.flashAt(app.pointerX, app.pointerY, 100L);
                hud.showTutorial(pendingDialog);
                break;
            }
            case 9: {
                app.screens.setCommand("levelend");
                break;
            }
            case 10: {
                app.screens.clearScreen();
                app.screens.setCommand("gameover");
                alertVisible = false;
                break;
            }
            case 1: {
                app.screens.setCommand("level_intro");
                break;
            }
            case 7: {
                alertVisible = false;
                final int energon = playerStats.energon;
                final int destruction = playerStats.destruction;
                final int kills = playerStats.kills;
                // The score adds energon, destruction, kills × 10, health scaled to 0–500, seconds left
                // and the level weight. For example, 50 + 20 + 3×10 + 60×500/100 = 400, before
                // time and weight. maxHealth must be non-zero.
                final int score = energon + destruction + kills * 10 + player.health * 500 / player.maxHealth + getSecondsLeft() + LookupTables.bossBonus[levelIndex];
                final ScoreTable scores = app.scores;
                // reachedLevel becomes at least levelIndex + 1 and at most 13. With reachedLevel 3
                // and levelIndex 4 it becomes 5; with levelIndex 13 it is capped at 13.
                scores.reachedLevel = Math.max(scores.reachedLevel, levelIndex + 1);
                scores.reachedLevel = Math.min(scores.reachedLevel, 13);
                app.scores.insertScore(levelIndex, score);
                // The whole score is also added to the stored energon total, which is capped at
                // 999: 990 + 50 gives 999.
                scores.energon += score;
                app.scores.energon = Math.min(app.scores.energon, 999);
                // Scores are saved before the outro screen is requested.
                app.scores.save();
                app.screens.setCommand("level_outro");
                break;
            }
        }
    }

    /**
     * Per-frame driver. The frameTime argument goes to actor and unit updates, while the timers
     * here use app.frameTime.
     */
    public void updateState(final long frameTime) {
        if (app.screens.currentScreen.name.equals("dialog") || app.screens.currentScreen.name.equals("pause") || HudScreen.tutorialActive) {
            Game.paused = true;
        }
        else {
            Game.paused = false;
        }
        stateTimer += (int)app.frameTime;
        switch (gameState) {
            case 1: {
                if (stateTimer > 3000) {
                    // One entry per levelIndex 0–13; onLevelEnd reads the chosen sceneId later.
                    final int[] introStages = { 0, 2, 3, 6, 7, 9, 10, 12, 13, 14, 17, 18, 19, 23 };
                    sceneId = introStages[levelIndex];
                    setGameState(3);
                }
                break;
            }
            case 2: {
                // Play frames need the HUD. Until it exists, the rest of the frame is skipped,
                // including the pauseCountdown step.
                if (hud == null) {
                    return;
                }
                hud.updateWarningSigns(0);
                // Removal steps i back so the element that shifts into slot i is not skipped.
                // While the camera moves, type 2 actors with aiType 6 are forced into state 4 and
                // dropped in the same pass.
                for (int i = 0; i < sprites.size(); ++i) {
                    final Actor actor = (Actor)sprites.elementAt(i);
                    if (cameraPosition.moving && actor.type == 2 && ((CreatureAi)actor).aiType == 6) {
                        actor.setState(4);
                    }
                    if (actor.state == 4) {
                        sprites.removeElementAt(i--);
                    }
                }
                // Every actor updates before any collision test, so the tests see this frame's
                // velocities.
                for (int i = 0; i < sprites.size(); ++i) {
                    ((Actor)sprites.elementAt(i)).update(frameTime);
                }
                // Actors are tested against level objects; type 2 actors are tested only on boss
                // levels.
                for (int i = 0; i < sprites.size(); ++i) {
                    final Actor actor = (Actor)sprites.elementAt(i);
                    if (isBossLevel() || actor.type != 2) {
                        resolveCollisions(level, actor, cameraPosition);
                    }
                }
                pickupVisible = false;
                // Units update here. A kind 1 unit also takes hits from overlapping type 2 actors,
                // each of which is cast to CreatureAi.
                for (int i = 0; i < level.units.size(); ++i) {
                    final Actor entry = (Actor)level.units.elementAt(i);
                    entry.update(frameTime);
                    final Unit unit = (Unit)entry;
                    if (unit.kind == 1) {
                        for (int j = 0; j < sprites.size(); ++j) {
                            final Actor actor = (Actor)sprites.elementAt(j);
                            if (actor.type == 2) {
                                if (collidesWith(unit, actor)) {
                                    final CreatureAi creature = (CreatureAi)actor;
                                    // Only sources with attackType 5 or 11 damage a kind 1 unit.
                                    // Anchor 11 also stops moving on contact.
                                    if (creature.source.attackType == 5 || creature.source.attackType == 11) {
                                        if (creature.source.attackType == 11) {
                                            creature.velocity.currentY = 0;
                                            creature.velocity.currentX = 0;
                                        }
                                        unit.onHit(creature);
                                    }
                                }
                            }
                        }
                    }
                }
                // Walks the enemies backwards. Any on-screen kind 1 enemy in state 0 keeps the
                // pickup marker visible. The marker is moved to such an enemy only when it is not
                // already playing.
                for (int i = level.enemies.size() - 1; i >= 0; --i) {
                    final Enemy enemy = (Enemy)level.enemies.elementAt(i);
                    if (enemy.kind == 1 && enemy.state == 0 && enemy.isOnScreen(cameraPosition)) {
                        pickupVisible = true;
                        if (!pickupAnim.playing) {
                            final MovingPoint enemyPosition = enemy.position;
                            pickupAnim.position = new MovingPoint(0, 0);
                            pickupAnim.position.assign(enemyPosition);
                            pickupAnim.start(0, 1, 1);
                        }
                    }
                }
                // Each unordered pair is tested once, because j starts at i + 1. A pair is skipped
                // when either side is off screen, when a type 2 meets another type 2 or the type
                // equal to its variant, when either is type 3 or done, or when either passes
                // through and neither is type 4.
                for (int i = 0; i < sprites.size(); ++i) {
                    final Actor first = (Actor)sprites.elementAt(i);
                    for (int j = i + 1; j < sprites.size(); ++j) {
                        final Actor second = (Actor)sprites.elementAt(j);
                        final boolean bossLevel = isBossLevel();
                        if (!first.isNearScreen(cameraPosition) || !second.isNearScreen(cameraPosition)) {
                            continue;
                        }
                        if (first.type == 2 && (second.type == 2 || second.type == ((CreatureAi)first).variant)) {
                            continue;
                        }
                        if (second.type == 2 && (first.type == 2 || first.type == ((CreatureAi)second).variant)) {
                            continue;
                        }
                        if (first.type == 3 || second.type == 3) {
                            continue;
                        }
                        if (first.isDone() || second.isDone()) {
                            continue;
                        }
                        if ((first.passThrough || second.passThrough) && first.type != 4 && second.type != 4) {
                            continue;
                        }
                        boolean hit = false;
                        final int w1 = first.width;
                        final int h1 = first.height;
                        final int w2 = second.width;
                        final int h2 = second.height;
                        // Unlike collidesWith, both sides are tested at their next positions,
                        // position plus velocity.
                        final int x0 = first.position.currentX + first.velocity.currentX + first.offsetX;
                        final int y0 = first.position.currentY + first.velocity.currentY + first.offsetY;
                        final int x2 = second.position.currentX + second.velocity.currentX + second.offsetX;
                        final int y2 = second.position.currentY + second.velocity.currentY + second.offsetY;
                        switch (first.shape) {
                            case 0: {
                                switch (second.shape) {
                                    case 0: {
                                        hit = (x0 < x2 + w2 && x0 + w1 > x2 && y0 < y2 + h2 && y0 + h1 > y2);
                                        break;
                                    }
                                    case 1: {
                                        hit = (x2 + w2 > x0 && x2 - w2 < x0 + w1 && y2 + w2 > y0 && y2 - w2 < y0 + h1);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                switch (second.shape) {
                                    case 0: {
                                        hit = (x0 + first.width > x2 && x0 - first.width < x2 + w2 && y0 + first.width > y2 && y0 - first.width < y2 + h2);
                                        break;
                                    }
                                    case 1: {
                                        final int r = first.width + second.width;
                                        hit = (approximateDistance(x0, y0, x2, y2) < r);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        if (hit) {
                            if (first.type != 2 && second.type != 2) {
                                if (!bossLevel) {
                                    // On non-boss levels, overlap in X at the current positions
                                    // (velocity left out) means the contact came from vertical
                                    // movement, so both Y velocities are zeroed; otherwise both X
                                    // velocities are. A box at x 0 with width 10 and a box at x 5
                                    // overlap in X, so both stop vertically.
                                    final boolean overlapsX = first.position.currentX + first.offsetX < second.position.currentX + w2 + second.offsetX && first.position.currentX + w1 + first.offsetX > second.position.currentX + second.offsetX;
                                    if (overlapsX) {
                                        second.velocity.currentY = 0;
                                        first.velocity.currentY = 0;
                                    }
                                    else {
                                        second.velocity.currentX = 0;
                                        first.velocity.currentX = 0;
                                    }
                                }
                                else {
                                    // Boss levels resolve only a type 0 against a type 1. Any
                                    // other pair reaches continue and skips both onCollide calls.
                                    if (first.type != 0 || second.type != 1) {
                                        if (second.type != 0 || first.type != 1) {
                                            continue;
                                        }
                                    }
                                    // aBase is the type 0 side and aOverlay the type 1 side; the
                                    // side-contact branch casts the overlay to Bullet.
                                    final Actor aBase = (first.type == 0) ? first : second;
                                    final Actor aOverlay = (first.type == 1) ? first : second;
                                    final int left = Math.max(aBase.position.currentX + aBase.offsetX, aOverlay.position.currentX + aOverlay.offsetX);
                                    final int top = Math.max(aBase.position.currentY + aBase.offsetY, aOverlay.position.currentY + aOverlay.offsetY);
                                    final int right = Math.min(aBase.position.currentX + aBase.offsetX + aBase.width, aOverlay.position.currentX + aOverlay.offsetX + aOverlay.width);
                                    final int bottom = Math.min(aBase.position.currentY + aBase.offsetY + aBase.height, aOverlay.position.currentY + aOverlay.offsetY + aOverlay.height);
                                    // overlapWidth and overlapHeight are the sides of the overlap rectangle.
                                    // A wider-than-tall overlap is treated as vertical contact.
                                    final int overlapWidth = Math.abs(right - left);
                                    final int overlapHeight = Math.abs(bottom - top);
                                    int mx = 0;
                                    int my = 0;
                                    // When the overlay is moving toward a target, its speed is
                                    // split by each axis's share of the remaining path. For distX
                                    // 30, distY 10 and speed 8: mx = (7680 / 40) * 8 >> 8 = 6 and
                                    // my = (2560 / 40) * 8 >> 8 = 2.
                                    if (aOverlay.position.moving) {
                                        final int targetX = aOverlay.position.targetX;
                                        final int currentX = aOverlay.position.currentX;
                                        final int targetY = aOverlay.position.targetY;
                                        final int currentY = aOverlay.position.currentY;
                                        final int speed = aOverlay.position.speed;
                                        final int distX = Math.abs(targetX - currentX);
                                        final int distY = Math.abs(targetY - currentY);
                                        mx = (distX << 8) / (distX + distY) * speed >> 8;
                                        my = (distY << 8) / (distX + distY) * speed >> 8;
                                    }
                                    if (overlapWidth > overlapHeight) {
                                        // Base lower than the overlay: the base's Y velocity
                                        // carries the overlay, and the base's Y velocity gains my,
                                        // clamped with slowestScrollSpeed. Both sides get onHit.
                                        if (aBase.position.currentY + aBase.offsetY > aOverlay.position.currentY + aOverlay.offsetY) {
                                            aOverlay.position.currentY += aBase.velocity.currentY;
                                            aBase.velocity.currentY = Math.min(GameConstants.slowestScrollSpeed, aBase.velocity.currentY + my);
                                            aOverlay.onHit(aBase);
                                            aBase.onHit(aOverlay);
                                        }
                                        else {
                                            // Base higher than the overlay: the overlay moves the
                                            // opposite way, and the base loses my, bounded below
                                            // by fastestScrollSpeed. Only the overlay gets onHit.
                                            aOverlay.position.currentY -= aBase.velocity.currentY;
                                            aBase.velocity.currentY = Math.max(GameConstants.fastestScrollSpeed, aBase.velocity.currentY - my);
                                            aOverlay.onHit(aBase);
                                        }
                                    }
                                    else {
                                        // Side contact: dx is the base's X velocity less the
                                        // overlay's X share. The base stops in X and is moved by
                                        // mx, while the overlay is moved by dx.
                                        final int dx = aBase.velocity.currentX - mx;
                                        final Bullet carrier = (Bullet)aOverlay;
                                        // drag the linked chain along with the overlay
                                        if (carrier.follower != null && carrier.follower.next != null) {
                                            // The first follower moves by dx and the carrier is
                                            // retargeted at it with pathSpeed. When the chain has
                                            // a third link, the second follower moves by half of
                                            // dx.
                                            carrier.follower.position.currentX += dx;
                                            carrier.position.setTargetWithSpeed(FixedMath.toInt(carrier.follower.position.currentX), FixedMath.toInt(carrier.follower.position.currentY), carrier.pathSpeed);
                                            if (carrier.follower.next.next != null) {
                                                carrier.follower.next.position.currentX += dx >> 1;
                                            }
                                        }
                                        aOverlay.onHit(aBase);
                                        aBase.onHit(aOverlay);
                                        aBase.velocity.currentX = 0;
                                        aBase.position.currentX += mx;
                                        aOverlay.position.currentX += dx;
                                    }
                                    // The hit effect appears at the centre of the overlap
                                    // rectangle, in the same units as the positions.
                                    spawnEffect(left + (right - left >> 1), top + (bottom - top >> 1));
                                }
                            }
                            // Every hit that was not skipped reaches this point; first is told
                            // before second.
                            first.onCollide(second);
                            second.onCollide(first);
                        }
                    }
                }
                // Velocities are applied only now, after every test has had its chance to zero
                // them.
                for (int i = 0; i < sprites.size(); ++i) {
                    final Actor actor = (Actor)sprites.elementAt(i);
                    actor.position.currentX += actor.velocity.currentX;
                    actor.position.currentY += actor.velocity.currentY;
                }
                // timeLeftMs counts down in milliseconds and can go below zero. getSecondsLeft
                // reports 0 once it does.
                playerStats.timeLeftMs -= (int)app.frameTime;
                // The marker animation stops on any frame in which no marker enemy was seen.
                if (!pickupVisible) {
                    pickupAnim.playing = false;
                }
                // The marker first runs start(0, 1, 1). When that run ends it is restarted with
                // start(1, 2, -1), and it keeps updating while visible.
                if (pickupAnim.playing) {
                    pickupAnim.update(app.frameTime, 0);
                    if (!pickupAnim.playing) {
                        pickupAnim.start(1, 2, -1);
                    }
                }
                // The alert plays its first run, then start(1, 2, 4). alertVisible turns off when
                // the run with sequenceIndex 1 ends.
                if (alertAnim.playing) {
                    alertAnim.update(app.frameTime, 0);
                    if (!alertAnim.playing) {
                        if (alertAnim.sequenceIndex != 1) {
                            alertAnim.start(1, 2, 4);
                        }
                        else {
                            alertVisible = false;
                        }
                    }
                }
                if (levelIndex == 1 || levelIndex == 0) {
                    // The first level of each kind teaches the controls: tutorial steps 0-3 show
                    // in turn, each after 4 s of play.
                    if (dialogCounter < 4 && stateTimer > 4000) {
                        // The break leaves the rest of this frame's level checks, including the
                        // rage test, to later frames.
                        enterDialog();
                        break;
                    }
                    // 40000 is the cap that onHit enforces, so this test fires after enough hits,
                    // four from zero at +10000 each. bossTriggered limits it to one dialog per
                    // Game object.
                    if (player.rage == 40000 && !bossTriggered) {
                        bossTriggered = true;
                        if (isBossLevel()) {
                            pendingDialog = 4;
                        }
                        else {
                            pendingDialog = 5;
                        }
                        setGameState(11);
                    }
                    break;
                }
                break;
            }
            case 7: {
                // The outro state moves to level end once stateTimer passes 3000.
                if (stateTimer > 3000) {
                    setGameState(9);
                    break;
                }
                break;
            }
            case 8: {
                // State 8 moves to game over once stateTimer passes 1000.
                if (stateTimer > 1000) {
                    setGameState(10);
                    break;
                }
                break;
            }
            default: {
                break;
            }
        }
        // pauseCountdown counts frames. When it reaches zero, onPause runs; it only acts in state
        // 2, where it moves to state 6 and saves.
        if (pauseCountdown != 0) {
            --pauseCountdown;
            if (pauseCountdown == 0) {
                onPause();
            }
        }
    }

    /**
     * Draws the pickup marker relative to the camera, and the alert at its stored screen position
     * without a camera offset.
     */
    public void renderEffects(final Graphics g) {
        if (pickupVisible){
            // Both points are converted from fixed point before they are subtracted; the constant
            // pixel offsets are then added.
            pickupAnim.frameSet.draw(g, pickupAnim.sequenceIndex, pickupAnim.currentFrame(), FixedMath.toInt(pickupAnim.position.currentX) - FixedMath.toInt(cameraPosition.currentX) + 63, FixedMath.toInt(pickupAnim.position.currentY) - FixedMath.toInt(cameraPosition.currentY) - 30, 17, 0);
        }
        if (alertVisible) {
            alertAnim.frameSet.draw(g, alertAnim.sequenceIndex, alertAnim.currentFrame(), FixedMath.toInt(alertAnim.position.currentX), FixedMath.toInt(alertAnim.position.currentY), 10, 0);
        }
        // While pauseCountdown runs, a repaint is requested after every draw so frames keep coming.
        if (pauseCountdown != 0) {
            app.repaint();
        }
    }

    /**
     * Starts the next pooled hit animation at (x, y) and returns the slot used. With five slots,
     * the sixth call reuses slot 0 and restarts whatever it was showing.
     */
    public final int spawnEffect(final int x, final int y) {
        final int slot = hitAnimIndex;
        hitAnims[slot].position.currentX = x;
        hitAnims[slot].position.currentY = y;
        hitAnims[slot].start(0, 1, 1);
        hitAnimIndex = (hitAnimIndex + 1) % 5;
        return slot;
    }

    /**
     * Only the play state pauses: it enters state 6, which shows the pause screen, and then saves
     * progress.
     */
    public void onPause() {
        if (gameState == 2) {
            setGameState(6);
            app.saveProgress();
        }
    }

    /**
     * Returns to play from any state. If sound is on, it also restarts the level music, even when
     * play was already current.
     */
    public void onResume() {
        setGameState(2);
        if (app.toggles.soundOn) {
            playLevelMusic();
        }
    }

    /**
     * Key releases are ignored.
     */
    public void onKeyReleased(final int scanCode, final long frameTime) {
    }

    /**
     * Does nothing unless app.screens.isRunning(); codes other than the three below are ignored.
     */
    public void onKeyPressed(final int scanCode, final long frameTime) {
        if (!app.screens.isRunning()) {
            return;
        }
        switch (scanCode) {
            // All three codes act only in state 2, and all call onPause.
            case 64:
            case 262144:
            case 524288: {
                if (gameState == 2) {
                    onPause();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Reads 2 × 7 unsigned 16-bit values from resource 0, in DataInputStream's big-endian order.
     * On a failed read the error is logged, the current row keeps zeros past the failure and later
     * rows stay null. The stream is closed in finally either way.
     */
    private void loadPlayerAttributes() {
        ImageLoader resource = null;
        try {
            resource = new ImageLoader(0);
            final DataInputStream in = new DataInputStream(resource);
            playerAttributes = new int[2][];
            for (int i = 0; i < 2; ++i) {
                playerAttributes[i] = new int[7];
                playerAttributes[i][0] = in.readUnsignedShort();
                playerAttributes[i][1] = in.readUnsignedShort();
                playerAttributes[i][2] = in.readUnsignedShort();
                playerAttributes[i][3] = in.readUnsignedShort();
                playerAttributes[i][4] = in.readUnsignedShort();
                playerAttributes[i][5] = in.readUnsignedShort();
                playerAttributes[i][6] = in.readUnsignedShort();
            }
        }
        catch (Exception ex) {
            System.out.println("ERROR in GameEngine.loadPlayerAttributes");
        }
        finally {
            closeQuietly(resource);
        }
    }

    /**
     * Each record is 15 bytes: fields 0, 1, 2, 4 and 7 are 16-bit and the other five are single
     * bytes. The read order must match the resource layout exactly.
     */
    private void loadEnemyAttributes() {
        ImageLoader resource = null;
        try {
            resource = new ImageLoader(1);
            final DataInputStream in = new DataInputStream(resource);
            enemyAttributes = new int[15][];
            for (int i = 0; i < 15; ++i) {
                enemyAttributes[i] = new int[10];
                enemyAttributes[i][0] = in.readUnsignedShort();
                enemyAttributes[i][1] = in.readUnsignedShort();
                enemyAttributes[i][2] = in.readUnsignedShort();
                enemyAttributes[i][3] = in.readUnsignedByte();
                enemyAttributes[i][4] = in.readUnsignedShort();
                enemyAttributes[i][5] = in.readUnsignedByte();
                enemyAttributes[i][6] = in.readUnsignedByte();
                enemyAttributes[i][7] = in.readUnsignedShort();
                enemyAttributes[i][8] = in.readUnsignedByte();
                enemyAttributes[i][9] = in.readUnsignedByte();
            }
        }
        catch (Exception ex) {
            System.out.println("ERROR in GameEngine.loadEnemyAttributes");
        }
        finally {
            closeQuietly(resource);
        }
    }

    /**
     * Weapons come from resource 2 as 7 × 4 shorts and armour from resource 3 as 2 × 5 shorts.
     * Each value has its own try, so a failed read logs, leaves that cell 0 and the loop goes on.
     * An exception outside those reads ends the method with a stack trace.
     */
    private void loadWeaponsAndArmor() {
        try {
            final ImageLoader weaponStream = new ImageLoader(2);
            DataInputStream in = new DataInputStream(weaponStream);
            weaponAttributes = new int[7][];
            for (int i = 0; i < 7; ++i) {
                weaponAttributes[i] = new int[4];
                for (int j = 0; j < 4; ++j) {
                    try {
                        weaponAttributes[i][j] = in.readUnsignedShort();
                    }
                    catch (Exception ex) {
                        System.out.println("ERROR in GameEngine.loadWeaponsAndArmor - the weapon part");
                    }
                }
            }
            // The weapon stream is closed before the armour stream opens.
            in.close();
            final ImageLoader armorStream = new ImageLoader(3);
            in = new DataInputStream(armorStream);
            // Row 0 is used off boss levels and row 1 on boss levels (see getMaxHealth and
            // getDefense).
            armorAttributes = new int[2][];
            for (int k = 0; k < 2; ++k) {
                armorAttributes[k] = new int[5];
                for (int l = 0; l < 5; ++l) {
                    try {
                        final int value = in.readUnsignedShort();
                        armorAttributes[k][l] = value;
                    }
                    catch (Exception ex) {
                        System.out.println("ERROR in GameEngine.loadWeaponsAndArmor - the armor part");
                    }
                }
            }
            in.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Close errors are swallowed, so a finally block cannot replace the outcome of the load.
     */
    private static void closeQuietly(final ImageLoader resource) {
        if (resource != null) {
            try {
                resource.close();
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Uses layer 0 of the tile set.
     */
    public final void initMap(final int pngIndex, final int pckIndex) {
        setupMap(pngIndex, pckIndex, 0);
    }

    /**
     * Reads the tile size and grid of the layer, then derives the scroll limits and screen
     * coverage; screenWidth and screenHeight must already be set. Example: 40 columns of 16 px
     * make a 640 px map, so a 240 px screen gives maxScrollX = toFixed(400), while a map narrower
     * than the screen gives 0.
     */
    public final void setupMap(final int pngIndex, final int pckIndex, final int layer) {
        tileMap = new FrameRange(pngIndex, pckIndex);
        layerIndex = layer;
        tileSize = tileMap.sizes[layerIndex];
        tileCols = tileMap.columns[layerIndex];
        tileRows = tileMap.rows[layerIndex];
        maxScrollX = FixedMath.toFixed(Math.max(tileCols * tileSize - screenWidth, 0));
        maxScrollY = FixedMath.toFixed(Math.max(tileRows * tileSize - screenHeight, 0));
        mapWidthPx = tileCols * tileSize;
        // Rounds up: 240 / 16 gives 15 tiles and 250 gives 16.
        screenTilesX = ((screenWidth % tileSize == 0) ? (screenWidth / tileSize) : (screenWidth / tileSize + 1));
        screenTilesY = ((screenHeight % tileSize == 0) ? (screenHeight / tileSize) : (screenHeight / tileSize + 1));
    }

    /**
     * Turns the camera into whole pixels and computes the tile window for drawTiles; it must run
     * after the camera moves and before drawTiles.
     */
    public final void updateViewport() {
        camPixelX = FixedMath.toInt(cameraPosition.currentX);
        camPixelY = FixedMath.toInt(cameraPosition.currentY);
        // Java's % keeps the sign of the left operand, so a camera at 37 px with 16 px tiles gives
        // −5, and the first column starts 5 px past the left edge.
        scrollRemainderX = -camPixelX % tileSize;
        scrollRemainderY = -camPixelY % tileSize;
        tileEndX = camPixelX / tileSize + screenTilesX;
        tileEndY = camPixelY / tileSize + screenTilesY;
        // A partial first tile needs one more tile: camera 37 with 15 screen tiles gives 2 + 15 +
        // 1 = 18, which is then capped at tileCols.
        if (scrollRemainderX != 0) {
            ++tileEndX;
        }
        if (scrollRemainderY != 0) {
            ++tileEndY;
        }
        if (tileEndX > tileCols) {
            tileEndX = tileCols;
        }
        if (tileEndY > tileRows) {
            tileEndY = tileRows;
        }
        if (camPixelX != lastCamPixelX || camPixelY != lastCamPixelY) {
            lastCamPixelX = camPixelX;
            lastCamPixelY = camPixelY;
        }
    }

    /**
     * Draws from tile (camPixelY / tileSize, camPixelX / tileSize) up to tileEndY and tileEndX,
     * starting at the remainder offsets; x returns to scrollRemainderX at each new row.
     */
    public final void drawTiles(final Graphics g) {
        int x = scrollRemainderX;
        int y = scrollRemainderY;
        for (int row = camPixelY / tileSize; row < tileEndY; ++row) {
            for (int col = camPixelX / tileSize; col < tileEndX; ++col) {
                tileMap.drawTile(g, x, y, layerIndex, row, col, 20, 0);
                x += tileSize;
            }
            x = scrollRemainderX;
            y += tileSize;
        }
        // The clip stays intersected with the display area for the drawing that follows.
        g.clipRect(0, 0, app.displayWidth, app.displayHeight);
    }

    /**
     * Returns the nearest sprite that actor collides with. Candidates must have a different type, not
     * be type 2 or 3, and have hp above zero. Ties keep the earlier entry. Returns null when none
     * qualify.
     */
    public final Actor findNearestSprite(final Actor actor) {
        int min = Integer.MAX_VALUE;
        Actor nearest = null;
        for (int i = 0; i < sprites.size(); ++i) {
            final Actor other = (Actor)sprites.elementAt(i);
            if (actor.collidesWith(other)) {
                if (other.type != actor.type) {
                    if (other.type != 2) {
                        if (other.type != 3) {
                            final int health = other.health;
                            if (health > 0) {
                                final int distance = distanceBetween(actor.position, other.position);
                                if (distance < min) {
                                    min = distance;
                                    nearest = other;
                                }
                            }
                        }
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Considers kind 3 units not in state 4 and live kind 1 units. They are ranked by distance to
     * the unit's hit-box centre, but only among units whose box overlaps actor's attack box.
     */
    public final Unit findNearestTarget(final Actor actor) {
        int min = Integer.MAX_VALUE;
        // nearest starts as a new Unit and is returned only if its game field is set; otherwise
        // the method returns null.
        Unit nearest = new Unit();
        for (int i = 0; i < level.units.size(); ++i) {
            final Unit candidate = (Unit)level.units.elementAt(i);
            if ((candidate.state != 4 && candidate.kind == 3) || (candidate.kind == 1 && candidate.health > 0)) {
                // Distance is computed before the hit test, from the actor's offset point to the
                // candidate's hit-box centre.
                final int distance = approximateDistance(actor.position.currentX + actor.offsetX, actor.position.currentY + actor.offsetY, candidate.position.currentX + (candidate.hitWidth >> 1), candidate.position.currentY + (candidate.hitHeight >> 1));
                boolean hit = false;
                final MovingPoint velocity = actor.velocity;
                final int w0 = actor.boxWidth;
                // The attack box is boxWidth wide and starts boxOffset above the actor's top, so
                // its height grows by the same amount.
                final int h0 = actor.height + actor.boxOffset;
                int x0 = actor.position.currentX + velocity.currentX + actor.offsetX;
                final int y0 = actor.position.currentY + velocity.currentY + actor.offsetY - actor.boxOffset;
                // with facing 128 the hit box is shifted back by half its width
                if (actor.facing == 128) {
                    x0 -= w0 >> 1;
                }
                final int x2 = candidate.position.currentX + candidate.offsetX;
                final int y2 = candidate.position.currentY + candidate.offsetY;
                final int w2 = candidate.width;
                final int h2 = candidate.height;
                switch (actor.shape) {
                    case 0: {
                        switch (candidate.shape) {
                            case 0: {
                                hit = (x0 < x2 + w2 && x0 + w0 > x2 && y0 < y2 + h2 && y0 + h0 > y2);
                                break;
                            }
                            case 1: {
                                hit = (x2 + w2 > x0 && x2 - w2 < x0 + w0 && y2 + w2 > y0 && y2 - w2 < y0 + h0);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (candidate.shape) {
                            case 0: {
                                hit = (x0 + actor.width > x2 && x0 - actor.width < x2 + w2 && y0 + actor.width > y2 && y0 - actor.width < y2 + h2);
                                break;
                            }
                            case 1: {
                                final int r = actor.width + w2;
                                hit = (approximateDistance(x0, y0, x2, y2) < r);
                                break;
                            }
                        }
                        break;
                    }
                }
                if (hit && distance < min) {
                    min = distance;
                    nearest = candidate;
                }
            }
        }
        if (nearest.game != null) {
            return nearest;
        }
        return null;
    }

    /** Builds the level's object lists from a placements resource. */
    public final void createLevel(final int resourceId) {
        // Creates a new resource table, and ActorLists fills the level's lists from resourceId;
        // earlier lists are replaced.
        resources = new ResourceTable(109);
        level = new ActorLists(this, resourceId, resources);
    }

    /**
     * Static objects are drawn first, each with its layer's camera. On non-boss levels other than
     * 14, sprites are sorted by bottomY and merged with on-screen enemies, so lower items are
     * drawn later. Otherwise type 2 sprites are drawn, then the other sprites, then all enemies in
     * list order.
     */
    public final void drawSprites(final Graphics g) {
        for (int i = 0; i < level.staticObjects.size(); ++i) {
            final Enemy object = (Enemy)level.staticObjects.elementAt(i);
            MovingPoint camera;
            if (object.layer >= 0) {
                camera = cameraLayers[object.layer];
            }
            else {
                camera = cameraPosition;
            }
            object.draw(g, camera);
        }
        if (!isBossLevel() && levelIndex != 14) {
            int drawnIndex = 0;
            boolean allDrawn = false;
            // insertion sort of the actors by their bottomY() key
            for (int j = 1; j < sprites.size(); ++j) {
                final Actor actor = (Actor)sprites.elementAt(j);
                int k;
                for (k = j; k > 0 && ((Actor)sprites.elementAt(k - 1)).bottomY() > actor.bottomY(); --k) {
                    sprites.setElementAt(sprites.elementAt(k - 1), k);
                }
                sprites.setElementAt(actor, k);
            }
            // Needs at least one sprite; on these levels reset adds the player.
            Actor nextActor = (Actor)sprites.elementAt(0);
            for (int l = 0; l < level.enemies.size(); ++l) {
                final Enemy enemy = (Enemy)level.enemies.elementAt(l);
                MovingPoint enemyCamera;
                if (enemy.layer >= 0) {
                    enemyCamera = cameraLayers[enemy.layer];
                }
                else {
                    enemyCamera = cameraPosition;
                }
                if (enemy.isOnScreen(enemyCamera)) {
                    if (!allDrawn) {
                        // draw the actors that lie before this enemy first
                        boolean drawing = true;
                        while (drawing) {
                            // Sprites are merged with enemies by bottomY(): each sprite is drawn
                            // before the first enemy whose bottomY() is greater. Depth order holds
                            // only if enemies are stored in ascending bottomY().
                            if (enemy.bottomY() > nextActor.bottomY()) {
                                if (nextActor.isOnScreen(cameraPosition)) {
                                    nextActor.draw(g, cameraPosition);
                                }
                                ++drawnIndex;
                                if (drawnIndex < sprites.size()) {
                                    nextActor = (Actor)sprites.elementAt(drawnIndex);
                                    continue;
                                }
                                allDrawn = true;
                                drawing = false;
                                continue;
                            }
                            drawing = false;
                        }
                    }
                    enemy.draw(g, enemyCamera);
                }
            }
            // Sprites not yet drawn come after all enemies. Off-screen ones are skipped, except
            // type 2, which is drawn regardless.
            for (int i = drawnIndex; i < sprites.size(); ++i) {
                final Actor actor = (Actor)sprites.elementAt(i);
                if (!actor.isOnScreen(cameraPosition)) {
                    if (actor.type != 2) {
                        continue;
                    }
                }
                actor.draw(g, cameraPosition);
            }
        }
        else {
            // Boss levels and level 14 skip the depth sort. Enemies draw last, all with
            // cameraPosition and without an on-screen test.
            for (int i = 0; i < sprites.size(); ++i) {
                final Actor actor = (Actor)sprites.elementAt(i);
                if (actor.type == 2) {
                    actor.draw(g, cameraPosition);
                }
            }
            for (int i = 0; i < sprites.size(); ++i) {
                final Actor actor = (Actor)sprites.elementAt(i);
                if (actor.type != 2) {
                    actor.draw(g, cameraPosition);
                }
            }
            for (int i = 0; i < level.enemies.size(); ++i) {
                final Enemy enemy = (Enemy)level.enemies.elementAt(i);
                enemy.draw(g, cameraPosition);
            }
        }
    }

    /**
     * Stores the respawn point and the player's current health and rage, then copies playerStats
     * into displayStats for reset to restore.
     */
    public final void setCheckpoint(final MovingPoint checkpoint) {
        this.checkpoint.assign(checkpoint);
        playerStats.savedHealth = player.health;
        playerStats.savedRage = player.rage;
        displayStats.copyFrom(playerStats);
    }

    public void restart() {
        reset();
    }

    /** The pause menu's restart; a level whose only checkpoint is its start just resets. */
    public void onLevelComplete() {
        restart();
    }

    /**
     * Does nothing on level 14. Otherwise it rebuilds the level at the checkpoint: sprites hold
     * only the player, and queued and placed objects are revived if canSpawn allows. The player is
     * placed with the saved health and rage, the camera is centred, the stats are restored and the
     * intro state starts again.
     */
    public void reset() {
        if (levelIndex != 14) {
            boss = null;
            player.focusActor = null;
            alertVisible = false;
            pickupVisible = false;
            cameraPosition.currentX = spawnOrigin.currentX;
            cameraPosition.currentY = spawnOrigin.currentY;
            ready = false;
            respawning = false;
            dialogCounter = 0;
            sprites.removeAllElements();
            // targets may be null; sprites may not.
            if (targets != null) {
                targets.removeAllElements();
            }
            sprites.addElement(player);
            System.gc();
            // The camera is replaced here, and its position is set from the player further down.
            cameraPosition = new MovingPoint(0, 0);
            // Queued enemies are handed to createEnemy again when canSpawn allows.
            for (int i = 0; i < spawnQueue.size(); ++i) {
                final Enemy queued = (Enemy)spawnQueue.elementAt(i);
                final boolean spawnable = canSpawn(queued);
                if (spawnable) {
                    createEnemy(queued);
                }
            }
            for (int j = 0; j < level.staticObjects.size(); ++j) {
                final Enemy object = (Enemy)level.staticObjects.elementAt(j);
                final boolean spawnable = canSpawn(object);
                if (spawnable) {
                    object.setState(0);
                    // A subKind 3 object of kind 4, 5 or 7 becomes a non-solid kind 3 pickup that
                    // keeps its old kind in subKind. Its subKind is then no longer 3, so later
                    // resets do not convert it again.
                    if (object.subKind == 3) {
                        final boolean becomesPickup = object.kind == 4 || object.kind == 5 || object.kind == 7;
                        if (becomesPickup) {
                            object.subKind = object.kind;
                            object.kind = 3;
                            object.solid = false;
                            // Re-centres the pickup on the old box: the offset and half the box
                            // are subtracted, and half the powerup frame, converted to fixed
                            // point, is added.
                            object.position.currentX = object.position.currentX - object.offsetX - (object.width >> 1) + FixedMath.toFixed(powerupAnim.frameSet.width >> 1);
                            object.position.currentY = object.position.currentY - object.offsetY - (object.height >> 1) + FixedMath.toFixed(powerupAnim.frameSet.height >> 1);
                        }
                    }
                    object.initState();
                    object.health = object.maxHealth;
                }
            }
            for (int k = 0; k < level.enemies.size(); ++k) {
                final Enemy enemy = (Enemy)level.enemies.elementAt(k);
                // Kind 21 enemies are left as they are.
                if (enemy.kind == 21) {
                    continue;
                }
                final boolean spawnable = canSpawn(enemy);
                if (!spawnable) {
                    continue;
                }
                // subKind 49 enemies are removed from allSprites, units and enemies; k is stepped
                // back so the next enemy is not skipped.
                if (enemy.subKind != 49) {
                    enemy.setState(0);
                    if (enemy.subKind == 3) {
                        final boolean becomesPickup = enemy.kind == 4 || enemy.kind == 5 || enemy.kind == 7;
                        if (becomesPickup) {
                            enemy.subKind = enemy.kind;
                            enemy.kind = 3;
                            enemy.solid = false;
                            enemy.position.currentX = enemy.position.currentX - enemy.offsetX - (enemy.width >> 1) + FixedMath.toFixed(powerupAnim.frameSet.width >> 1);
                            enemy.position.currentY = enemy.position.currentY - enemy.offsetY - (enemy.height >> 1) + FixedMath.toFixed(powerupAnim.frameSet.height >> 1);
                        }
                    }
                    enemy.initState();
                    enemy.health = enemy.maxHealth;
                }
                else {
                    level.allSprites.removeElement(enemy);
                    level.units.removeElement(enemy);
                    level.enemies.removeElementAt(k--);
                }
            }
            player.placeAt(checkpoint, displayStats.savedHealth, displayStats.savedRage);
            // The camera is centred on the player and clamped to 0..maxScroll in fixed point. A
            // player at 500 px on a 240 px screen gives 380 px, which is then capped at
            // maxScrollX.
            cameraPosition.currentX = Math.min(maxScrollX, Math.max(0, player.position.currentX - FixedMath.toFixed(screenWidth >> 1)));
            cameraPosition.currentY = Math.min(maxScrollY, Math.max(0, player.position.currentY - FixedMath.toFixed(screenHeight >> 1)));
            // Every parallax camera starts at the same point as the main camera.
            if (cameraLayers != null) {
                for (int l = 0; l < cameraLayers.length; ++l) {
                    cameraLayers[l].currentX = cameraPosition.currentX;
                    cameraLayers[l].currentY = cameraPosition.currentY;
                }
            }
            playerStats.copyFrom(displayStats);
            // With sound on, progress is saved and then loaded straight back.
            if (app.toggles.soundOn) {
                app.saveProgress();
                app.loadProgress();
            }
            setGameState(1);
        }
    }

    /**
     * Each hit adds 10000 rage up to the 40000 cap, which updateState checks for on levels 0 and
     * 1; hud must be set.
     */
    public final void onHit(final MovingPoint point) {
        player.rage = Math.min(player.rage + 10000, 40000);
        new MovingPoint(FixedMath.toInt(point.currentX) - FixedMath.toInt(cameraPosition.currentX), FixedMath.toInt(point.currentY) - FixedMath.toInt(cameraPosition.currentY));
        hud.showDeepFill();
    }

    /**
     * Adds 11 energon with the page set's coin bonus, 10 without, to both the level stats and the
     * stored total, and caps the total at 999; hud must be set.
     */
    public final void onCollect(final MovingPoint point) {
        playerStats.energon += app.scores.pageSet.hasCoinBonus() ? 11 : 10;
        final ScoreTable scores = app.scores;
        scores.energon += (app.scores.pageSet.hasCoinBonus() ? 11 : 10);
        app.scores.energon = Math.min(app.scores.energon, 999);
        new MovingPoint(FixedMath.toInt(point.currentX) - FixedMath.toInt(cameraPosition.currentX), FixedMath.toInt(point.currentY) - FixedMath.toInt(cameraPosition.currentY));
        hud.showEngineBars();
    }

    public final void onHeal(final MovingPoint point) {
        // Heals 20% of maxHealth with integer division (150 gives +30), never above maxHealth.
        player.health = Math.min(player.maxHealth, player.health + player.maxHealth * 20 / 100);
        new MovingPoint(FixedMath.toInt(point.currentX) - FixedMath.toInt(cameraPosition.currentX), FixedMath.toInt(point.currentY) - FixedMath.toInt(cameraPosition.currentY));
        hud.showLifeSpark();
    }

    /**
     * The alert starts at the right screen edge, a fifth of the way down; renderEffects draws it
     * without a camera offset.
     */
    public final void showGoArrow() {
        alertAnim.position = new MovingPoint(screenWidth, screenHeight / 5);
        alertAnim.start(0, 1, 1);
        alertVisible = true;
    }

    /**
     * Maps level indexes 0–14 to one of two subclasses, then runs initResources. Any other value
     * leaves game null, so the initResources call throws a NullPointerException.
     */
    public static Game createForLevel(final int level, final GameCanvas app) {
        Game game = null;
        switch (level) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14: {
                game = new GameLevel(app, level);
                break;
            }
            case 1:
            case 5:
            case 6:
            case 7:
            case 10: {
                game = new GameLevel2(app, level);
                break;
            }
        }
        game.initResources();
        return game;
    }

    /** Hook run before each shockwave shot is made. */
    public static void reserve() {
    }

    /**
     * The page shown is the counter's value before the increment, so the first call shows step 0.
     */
    public final void enterDialog() {
        pendingDialog = dialogCounter++;
        setGameState(11);
    }

    /**
     * Only the dialog state returns to play; in other states nothing happens.
     */
    public final void exitDialog() {
        if (gameState == 11) {
            setGameState(2);
        }
    }

    /**
     * player must be set, and player.variant must be 0 or 1 to pick a row.
     */
    private int getBaseHealth() {
        return playerAttributes[player.variant][0];
    }

    /**
     * Boss levels add from armour row 1 by lifeTiers, and other levels from row 0 by shieldTiers.
     * Tier n uses column n − 1, and tier 0 adds nothing. Base 100 with shieldTiers 2 gives 100 +
     * armorAttributes[0][1].
     */
    public final int getMaxHealth() {
        int health = getBaseHealth();
        final PageSet pageSet = app.scores.pageSet;
        if (isBossLevel()) {
            if (pageSet.lifeTiers() > 0) {
                health += armorAttributes[1][pageSet.lifeTiers() - 1];
            }
        }
        else if (pageSet.shieldTiers() > 0) {
            health += armorAttributes[0][pageSet.shieldTiers() - 1];
        }
        return health;
    }

    /**
     * Base health plus column 4 of the level's armour row, whatever the tiers are.
     */
    public final int getDefense() {
        final int armorRow = (isBossLevel() ? 1 : 0);
        final int baseHealth = getBaseHealth();
        return baseHealth + armorAttributes[armorRow][4];
    }

    public void onLevelEnd(final int step) {
        // sceneId 15 at step 0 goes back to play. Otherwise 11 and 8 go to the outro state,
        // and 28 leaves the screen.
        if (sceneId != 15 || step != 0) {
            if (sceneId == 11 || sceneId == 8) {
                setGameState(7);
                return;
            }
            if (sceneId == 28) {
                app.screens.back();
                return;
            }
        }
        setGameState(2);
    }

    public final boolean advanceScript(final int currentStep, final Vector selectionOptions) {
        // On the last option the level end is handled. true is returned only when that left the
        // screen (sceneId 28).
        if (currentStep == selectionOptions.size() - 1) {
            onLevelEnd(currentStep);
            if (sceneId == 28) {
                return true;
            }
        }
        else {
            runScriptStep(currentStep + 1, selectionOptions);
        }
        return false;
    }

    /**
     * Dispatches the option's action: 1 passes actionArg to onCommand, 2 calls onAdvance(2) and 3
     * calls onCommand(-1); other actions do nothing. Both hooks are empty in this class.
     */
    public final void runScriptStep(final int step, final Vector options) {
        switch (((MenuOption)options.elementAt(step)).action) {
            case 1: {
                onCommand(((MenuOption)options.elementAt(step)).actionArg);
                break;
            }
            case 2: {
                onAdvance(2);
                break;
            }
            case 3: {
                onCommand(-1);
                break;
            }
        }
    }

    /**
     * Returns at once while the ingame screen is current or a screen switch is pending. Otherwise
     * it clears the screen. Levels 0 and 1 with an existing hud reuse it and restart it; other
     * cases request a new ingame screen.
     */
    public final void resumeOrStart() {
        if (app.screens.currentScreen != null) {
            if (app.screens.currentScreen.name.equals("ingame") || app.screens.nextScreen != null) {
                return;
            }
        }
        app.screens.clearScreen();
        System.gc();
        if (hud == null || levelIndex > 1) {
            app.screens.setCommand("ingame");
        }
        else {
            app.screens.setScreen(hud);
            hud.refreshLifeMask();
            hud.visible = true;
            hud.start();
        }
    }

    /**
     * Each level index 0–14 maps to one sound id, with some ids shared; other values play nothing.
     */
    public final void playLevelMusic() {
        switch (levelIndex) {
            case 0: {
                app.playSound(383);
                break;
            }
            case 2: {
                app.playSound(388);
                break;
            }
            case 3:
            case 4: {
                app.playSound(387);
                break;
            }
            case 1:
            case 5:
            case 6: {
                app.playSound(385);
                break;
            }
            case 7:
            case 8:
            case 9: {
                app.playSound(388);
                break;
            }
            case 10:
            case 11:
            case 12:
            case 13: {
                app.playSound(384);
                break;
            }
            case 14: {
                app.playSound(386);
                break;
            }
        }
    }

    /**
     * Default hook: returns a new Bullet and does not use enemy.
     */
    public Bullet createEnemy(final Enemy enemy) {
        return new Bullet();
    }

    /**
     * Default hook: returns an empty AnimationSet whatever id is.
     */
    public AnimationSet createSprite(final int id) {
        return new AnimationSet();
    }

    /**
     * Default false. It selects the collision rules in updateState, the draw order, the armour row
     * and the dialog chosen at the rage cap.
     */
    public boolean isBossLevel() {
        return false;
    }

    public final MovingPoint getCameraPosition() {
        return cameraPosition;
    }

    public final Vehicle getPlayer() {
        return player;
    }

    /**
     * Whole seconds left in timeLeftMs: 45500 ms gives 45. Zero or negative gives 0.
     */
    public final int getSecondsLeft() {
        if (playerStats.timeLeftMs > 0) {
            return playerStats.timeLeftMs / 1000;
        }
        return 0;
    }

    /**
     * Default hook: every object is allowed to respawn on reset.
     */
    protected boolean canSpawn(final Enemy enemy) {
        return true;
    }

    /**
     * Empty hook that runScriptStep calls for actions 1 and 3.
     */
    void onCommand(final int optionValue) {
    }

    /**
     * Empty hook that runScriptStep calls for action 2.
     */
    void onAdvance(final int step) {
    }
}
