package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ea.sdk.SDKMIDlet;

/**
 * The side-scrolling levels, in the MIDlet the campaign test leaves on the main menu: each level is
 * rolled out as the hub does it, and its frames are run and painted here one by one with the
 * MIDlet's own loop held. Places are in pixels; the maps are the ones tools/levels.py writes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelPlayTest {
    /**
     * Level indexes rolled out by the first test. Each one also picks the row of
     * LookupTables.parallaxFactors that its layers are checked against.
     */
    private static final int[] SIDE_LEVELS = { 0, 2, 3, 4, 8, 9, 11, 12, 13 };
    static GameCanvas canvas;
    private static long now;
    private static Graphics screen;

    /**
     * Starts the host and waits for the main menu, then pauses the MIDlet so that only frames()
     * drives the game from here on.
     */
    @BeforeClass
    public static void holdTheLoop() throws Exception {
        canvas = Host.start();
        Host.waitFor("main");
        SDKMIDlet.instance.paused = true;
        // Lets the MIDlet's loop reach the pause before the test starts calling tick and update
        // itself.
        Thread.sleep(700);
        // Game time is taken from the wall clock once. From then on it moves only by 83 ms a
        // frame, so the tests count frames, not real time.
        now = System.currentTimeMillis();
        // An off-screen target the size of the canvas, so that every frame is painted.
        screen = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
    }

    /**
     * Quits any game left running and gives the quit 30 frames. It then hands the frames back to
     * the MIDlet and waits for the main menu.
     */
    @AfterClass
    public static void backToTheMenus() throws Exception {
        if (canvas.game != null) {
            ((GameApp) canvas.screens).quitGame();
        }
        frames(30);
        canvas.world.resume();
        SDKMIDlet.instance.paused = false;
        Host.waitFor("main");
    }

    /** Runs n frames of 83 ms as the MIDlet's loop does: the input, the app's update, the paint. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Fixed step: 12 frames are 996 ms and 13 are 1079 ms.
            now += 83;
            canvas.tick();
            canvas.world.update(now);
            canvas.paint(screen);
        }
    }

    /** Holds the key of the game action for n frames (a tap reads as held for at least 40 ms). */
    static void hold(int gameAction, int n) throws InterruptedException {
        key(canvas.getKeyCode(gameAction), n);
    }

    /**
     * Press, n frames, release. The 50 ms sleep covers the 40 ms a tap counts as held, and the
     * frame after it lets the game see the release, so one call spends n + 1 frames.
     */
    static void key(int keyCode, int n) throws InterruptedException {
        canvas.keyPressed(keyCode);
        frames(n);
        canvas.keyReleased(keyCode);
        Thread.sleep(50);
        frames(1);
    }

    /** Runs frames until the check holds, at most n. */
    static boolean until(Host.Check check, int n) {
        // The check runs before each frame, so a check that already holds runs no frame. The
        // result is the check after the last frame.
        for (int i = 0; i < n && !check.ok(); i++) {
            frames(1);
        }
        return check.ok();
    }

    static Host.Check state(final int state) {
        return new Host.Check() {
            public boolean ok() {
                // The screens must be running too, so a state set under a screen that is still
                // opening does not count.
                return canvas.game != null && canvas.game.gameState == state && canvas.screens.isRunning();
            }
        };
    }

    /** Skips the dialogue on screen by its right soft key. */
    static void skipDialogue() throws InterruptedException {
        // State 3 is the dialogue. Up to 20 presses of the right soft key, two frames each, and
        // then play (state 2) must follow within 20 frames.
        for (int i = 0; i < 20 && canvas.game.gameState == 3; i++) {
            key(Host.RIGHT_SOFT, 2);
        }
        assertTrue(until(state(2), 20));
    }

    /** Rolls the level out (from the menus), lets its intro run and skips its opening dialogue into play. */
    private static GameLevel play(int level) throws InterruptedException {
        // The side levels run as GameLevel.
        return (GameLevel) rollOut(level);
    }

    /** Rolls the level out as the hub does and plays it from its opening dialogue. */
    static Game rollOut(int level) throws InterruptedException {
        // A game left by an earlier test is quit and given 20 frames, so every rollout starts from
        // the menus.
        if (canvas.game != null) {
            ((GameApp) canvas.screens).quitGame();
            frames(20);
        }
        canvas.setLevel(level);
        canvas.rollout();
        // The intro must reach the opening dialogue within 100 frames.
        assertTrue(until(state(3), 100));
        skipDialogue();
        // Once the level is in play, no screen left on the stack may still be visible.
        for (int i = 0; i < canvas.screens.screenStack.size(); i++) {
            assertFalse("painted beneath the level", ((Scene) canvas.screens.screenStack.elementAt(i)).visible);
        }
        return canvas.game;
    }

    private static Hero hero() {
        return (Hero) canvas.game.player;
    }

    static int x(Actor actor) {
        // Positions are fixed point with 8 fraction bits: 12288 >> 8 is 48 pixels.
        return actor.position.currentX >> 8;
    }

    /** Walks right until the hero reaches x, or n frames have passed. */
    private static void walk(int x, int n) throws InterruptedException {
        int key = canvas.getKeyCode(Canvas.RIGHT);
        canvas.keyPressed(key);
        // Stops at x, after n frames, or as soon as the game leaves play.
        for (int i = 0; i < n && x(hero()) < x && canvas.game.gameState == 2; i++) {
            frames(1);
        }
        canvas.keyReleased(key);
        Thread.sleep(50);
        frames(1);
    }

    /** Walks right to x, striking whatever stops the hero (a crate, a robot). */
    private static void walkTo(int x, int n) throws InterruptedException {
        // n counts bursts of four frames, not frames. A burst that gains no pixel means something
        // holds the hero, so he strikes it before going on.
        for (int i = 0; i < n && x(hero()) < x && canvas.game.gameState == 2; i++) {
            int from = x(hero());
            walk(x, 4);
            if (x(hero()) == from && canvas.game.gameState == 2) {
                strike();
            }
        }
    }

    /** One strike: the attack sequence plays through and lands. */
    private static void strike() throws InterruptedException {
        // One frame of fire, its release frame, then 13 more; the first test shows the action back
        // at 0 after these.
        hold(Canvas.FIRE, 1);
        frames(13);
    }

    /** The live robots (type 1) in play. */
    private static int robots() {
        int count = 0;
        for (int i = 0; i < canvas.game.sprites.size(); i++) {
            Actor actor = (Actor) canvas.game.sprites.elementAt(i);
            count += actor.type == 1 && !actor.isDone() ? 1 : 0;
        }
        return count;
    }

    /** Turns to the nearest live robot and strikes, until the check holds or none is left. */
    private static void fight(Host.Check done) throws InterruptedException {
        // At most 60 rounds. Because robots() > 0, the search below always finds one, so nearest
        // is never null at the turn.
        for (int i = 0; i < 60 && robots() > 0 && !done.ok() && canvas.game.gameState == 2; i++) {
            Actor nearest = null;
            for (int j = 0; j < canvas.game.sprites.size(); j++) {
                Actor actor = (Actor) canvas.game.sprites.elementAt(j);
                // On a tie, the earlier actor in sprites is kept.
                if (actor.type == 1 && !actor.isDone() && (nearest == null
                        || Math.abs(x(actor) - x(hero())) < Math.abs(x(nearest) - x(hero())))) {
                    nearest = actor;
                }
            }
            // One frame on the key turns the hero toward the robot before the strike.
            hold(x(nearest) < x(hero()) ? Canvas.LEFT : Canvas.RIGHT, 1);
            strike();
        }
    }

    private static Host.Check kills(final int kills) {
        return new Host.Check() {
            public boolean ok() {
                return canvas.game.playerStats.kills >= kills;
            }
        };
    }

    private static Host.Check beaten(final Actor robot) {
        return new Host.Check() {
            public boolean ok() {
                return robot.isDone();
            }
        };
    }

    /** Walks into the arena of the trigger and fights until its waves are beaten. */
    private static void clearArena(int trigger) throws InterruptedException {
        // Ten pixels past the trigger sets the arena off. The arena is clear when no target is
        // left.
        walkTo(x((Enemy) canvas.game.level.bossSpawns.elementAt(trigger)) + 10, 200);
        fight(new Host.Check() {
            public boolean ok() {
                return canvas.game.targets.isEmpty();
            }
        });
    }

    private static Enemy placement(int kind) {
        return placement(canvas.game.level.allSprites, kind);
    }

    /** The first placement of the kind in the list, or null. */
    static Enemy placement(Vector list, int kind) {
        // Every element is cast to Enemy, so any other type in the list throws.
        for (int i = 0; i < list.size(); i++) {
            Enemy enemy = (Enemy) list.elementAt(i);
            if (enemy.kind == kind) {
                return enemy;
            }
        }
        return null;
    }

    @Test
    public void a_theHeroWalksAndStrikesAndTheCameraFollowsWithoutGoingBackAndTheLayersScroll() throws Exception {
        for (int l = 0; l < SIDE_LEVELS.length; l++) {
            GameLevel game = play(SIDE_LEVELS[l]);
            int heroX = x(hero());
            // The places of the three layers before the walk.
            int[] layers = new int[3];
            for (int j = 0; j < 3; j++) {
                layers[j] = game.cameraLayers[j].currentX;
            }
            int camera = game.cameraPosition.currentX;
            hold(Canvas.RIGHT, 12);
            assertTrue(x(hero()) > heroX + 30);
            int moved = game.cameraPosition.currentX - camera;
            assertTrue(moved > 0);
            for (int j = 0; j < 3; j++) {
                // Each layer moves by the camera's move times its level's parallax factor, within
                // 30.
                int expected = FixedMath.multiply(moved, LookupTables.parallaxFactors[SIDE_LEVELS[l]][j]);
                assertTrue(Math.abs(game.cameraLayers[j].currentX - layers[j] - expected) <= 15 * 2);
            }
            int farthest = game.cameraPosition.currentX;
            heroX = x(hero());
            hold(Canvas.LEFT, 12);
            assertTrue(x(hero()) < heroX);
            // Walking back may pull the camera back by no more than half the view's width.
            assertTrue(game.cameraPosition.currentX >= farthest - (game.viewWidthFixed >> 1));
            // 128 is the facing after a move left; the road tests show 0 after a move right.
            assertEquals(128, hero().facing);
            hold(Canvas.FIRE, 1);
            // The strike shows at once as action 2 on sequence 2, and it is over 13 frames later.
            assertEquals(2, hero().action);
            assertEquals(2, hero().animation.sequenceIndex);
            frames(13);
            assertEquals(0, hero().action);
        }
    }

    @Test
    public void b_dronesComeInWavesTheArenaHoldsTheCameraAndEachKillCounts() throws Exception {
        GameLevel game = play(3);
        Enemy trigger = (Enemy) game.level.bossSpawns.elementAt(0);
        // Ten pixels past the first trigger opens its arena with a wave of two.
        walkTo(x(trigger) + 10, 200);
        assertEquals(2, game.targets.size());
        int health = hero().health;
        // 80 frames (6640 ms) of standing still, so the drones can land a hit.
        frames(80);
        assertTrue("the drones strike", hero().health < health);

        int kills = game.playerStats.kills;
        fight(kills(kills + 2));
        assertEquals(kills + 2, game.playerStats.kills);
        // Two frames for the next wave to come in once the last robot of the first is down.
        frames(2);
        assertEquals("wave 2", 2, game.targets.size());
        int camera = game.cameraPosition.currentX;
        hold(Canvas.RIGHT, 40);
        // While a wave is up, 40 frames of walking right may move the camera by no more than a
        // third of the view's width.
        assertTrue("held", game.cameraPosition.currentX <= camera + game.viewWidthFixed / 3);
        fight(kills(kills + 4));
        assertEquals(kills + 4, game.playerStats.kills);
        frames(2);
        assertEquals(0, game.targets.size());
        // With the waves beaten, the same walk carries the camera past that bound.
        hold(Canvas.RIGHT, 40);
        assertTrue("let go", game.cameraPosition.currentX > camera + game.viewWidthFixed / 3);
    }

    @Test
    public void c_cratesPickupsHazardsWallsAndTheGeneratorActAsTheirKindsSay() throws Exception {
        GameLevel game = play(4);
        Unit crate = (Unit) placement(3);
        // walk stops early only on reaching x, so an x short of the crate shows that the crate
        // blocked.
        walk(x(crate), 100);
        assertTrue("the crate stops the hero", x(hero()) < x(crate));
        strike();
        frames(12);
        // The struck crate turns into a pickup of kind 5.
        assertEquals("the crate holds energon", 5, crate.kind);
        // Energon starts from zero so the count below is exact. Each pickup adds 10, or 11 with
        // the coin bonus.
        canvas.scores.energon = 0;
        int energon = canvas.scores.energon;
        int step = canvas.scores.pageSet.hasCoinBonus() ? 11 : 10;
        // Health of 100 leaves room for the heal to show. The heal adds a fifth of maxHealth, e.g.
        // 100 + 500 / 5 = 200.
        health(100);
        walk(420, 60);
        frames(10);
        // Two pickups by x 420 give two steps of energon, rage at 10000 and the heal.
        assertEquals(energon + 2 * step, canvas.scores.energon);
        assertEquals(10000, hero().rage);
        assertEquals(100 + hero().maxHealth / 5, hero().health);
        walk(445, 10);
        assertTrue("the road sign", ((Widget) game.hud.itemsByName.get("warning_arrow_right")).visible);
        // Up into the upper lane, where a wall stops the hero short of x 480; then down again.
        hold(Canvas.UP, 20);
        walk(560, 40);
        assertTrue("the wall stops the upper lane", x(hero()) < 480);
        hold(Canvas.DOWN, 20);
        Unit hazard = (Unit) placement(9);
        // Full health, so the loss below is exactly the hazard's damage.
        health(hero().maxHealth);
        walk(x(hazard), 100);
        assertTrue(x(hero()) >= x(hazard));
        frames(20);
        assertEquals(hero().maxHealth - hazard.damage, hero().health);
        assertTrue("it blew up", hazard.isDone());

        // Both arenas are cleared before the generator.
        clearArena(0);
        clearArena(1);
        Unit generator = (Unit) placement(1);
        Enemy gate = generator.next;
        walk(x(generator) - 40, 200);
        // Health is refilled before each strike so that the hero outlasts the generator.
        for (int i = 0; i < 40 && !generator.isDone(); i++) {
            health(hero().maxHealth);
            strike();
        }
        frames(20);
        assertTrue(generator.isDone());
        // The gates are the chain that hangs from the generator by next. Each must be in state 4
        // once the generator is done.
        for (Enemy e = gate; e != null; e = e.next) {
            assertEquals(4, e.state);
        }
        // The map's end, past x 1900, opens dialogue scene 8. After it the level is won (state 9).
        walkTo(1900, 200);
        assertTrue(until(state(3), 10));
        assertEquals(8, game.sceneId);
        skipLines();
        assertTrue(until(state(9), 80));
    }

    private static void health(int health) {
        hero().health = health;
    }

    /** Reads the dialogue on screen line by line with the fire key until the level leaves it. */
    static void skipLines() throws InterruptedException {
        // Unlike skipDialogue, this reads with the fire key and stops as soon as the game leaves
        // the dialogue or is gone.
        for (int i = 0; i < 20 && canvas.game != null && canvas.game.gameState == 3; i++) {
            hold(Canvas.FIRE, 2);
            frames(3);
        }
    }

    @Test
    public void d_theBossComesAtItsTriggerItsBarFollowsItsHealthAndBeatingItWinsTheLevel() throws Exception {
        GameLevel game = play(9);
        Bullet boss = game.boss;
        // The boss waits frozen until its scene.
        assertTrue(boss.frozen);
        clearArena(0);
        clearArena(1);
        // The boss's place, near x 1520, opens scene 15. After it the fight is on and the boss
        // moves.
        walkTo(1520, 300);
        assertTrue(until(state(3), 10));
        assertEquals(15, game.sceneId);
        skipLines();
        assertTrue(until(state(2), 40));
        assertTrue(game.bossActive);
        assertFalse(boss.frozen);
        Widget bar = (Widget) game.hud.itemsByName.get("boss_bar");
        frames(10);
        assertTrue(bar.visible);
        Widget fill = (Widget) game.hud.itemsByName.get("boss_fill_mask");
        int full = fill.width;
        // Strikes until the first damage, at most 30 rounds, turning toward the boss each time.
        for (int i = 0; i < 30 && boss.health == boss.maxHealth; i++) {
            hold(x(boss) < x(hero()) ? Canvas.LEFT : Canvas.RIGHT, 2);
            strike();
        }
        frames(2);
        assertTrue(fill.width < full);
        // The fill is the full width scaled by the health left and rounded down: 60 * 75 / 100 =
        // 45.
        assertEquals(full * boss.health / boss.maxHealth, fill.width);
        fight(beaten(boss));
        assertTrue(until(state(3), 20));
        // Scene 11 closes a won level, here and in the other end tests.
        assertEquals(11, game.sceneId);
        skipLines();
        assertTrue(until(state(9), 80));
    }

    @Test
    public void e_theHeroLosesAllHisHealthAndTheGameIsOverRetryGoesToTheCheckpointAndRestartToTheStart() throws Exception {
        GameLevel game = play(2);
        int start = x(hero());
        Enemy trigger = (Enemy) game.level.bossSpawns.elementAt(0);
        walkTo(x(trigger) + 10, 200);
        // At health 1, the arena's robots finish the hero within 100 frames.
        health(1);
        assertTrue(until(state(10), 100));
        assertEquals(0, hero().health);
        assertEquals("gameover", canvas.screens.currentScreen.name);

        // The left soft key on the game-over screen retries. The hero starts again on the
        // trigger's x.
        key(Host.LEFT_SOFT, 2);
        assertTrue(until(state(3), 100));
        skipDialogue();
        assertEquals("retry: the checkpoint", x(trigger), x(hero()));
        // The right soft key opens the pause menu. Down one entry, fire and then the left soft key
        // restart the level at the hero's first x.
        key(Host.RIGHT_SOFT, 2);
        frames(10);
        assertEquals("pause", canvas.screens.currentScreen.name);
        hold(Canvas.DOWN, 1);
        hold(Canvas.FIRE, 1);
        key(Host.LEFT_SOFT, 2);
        assertTrue(until(state(3), 100));
        skipDialogue();
        assertEquals("restart: the start", start, x(hero()));
    }

    @Test
    public void f_levelThirteensTwoBossesFallAndLevelFourteenOpensOnTheBoss() throws Exception {
        GameLevel game = play(13);
        clearArena(0);
        clearArena(1);
        walkTo(1520, 300);
        assertTrue(until(state(3), 10));
        assertEquals(24, game.sceneId);
        skipLines();
        assertTrue(until(state(2), 40));
        Bullet optimus = game.boss;
        assertEquals(5, optimus.kind);
        // Backs off left for 40 frames, then takes one frame right to face the boss again.
        hold(Canvas.LEFT, 40);
        hold(Canvas.RIGHT, 1);
        health(hero().maxHealth);
        // Full health so the hero lasts; at most 60 strikes.
        for (int i = 0; i < 60 && !optimus.isDone(); i++) {
            strike();
        }
        assertTrue("Optimus falls with the hero well left of Megatron", x(hero()) < 1410);
        assertTrue(until(state(3), 20));
        assertEquals(25, game.sceneId);
        // Scene 25 brings in the second boss, kind 12, as game.boss.
        assertEquals(12, game.boss.kind);
        skipLines();
        assertTrue(until(state(2), 40));
        health(hero().maxHealth);
        fight(beaten(game.boss));
        assertTrue(until(state(3), 20));
        assertEquals(11, game.sceneId);
        skipLines();
        assertTrue(until(state(9), 80));

        // Two left soft keys from the level-end screen start level 14. Its opening must already
        // show its first boss spawn on screen.
        key(Host.LEFT_SOFT, 2);
        frames(10);
        key(Host.LEFT_SOFT, 2);
        assertTrue(until(state(3), 200));
        assertEquals(14, canvas.game.levelIndex);
        assertEquals(28, canvas.game.sceneId);
        Enemy spawn = (Enemy) canvas.game.level.bossSpawns.elementAt(0);
        assertTrue(spawn.isOnScreen(canvas.game.cameraPosition));
    }

    @Test
    public void g_theStrikeReachesHalfABodyAheadAndOnlyForwardsAndOnlyFirmObjectsStopTheHero() throws Exception {
        GameLevel game = play(3);
        Actor drone = null;
        // Takes the first type-1 actor in sprites. With none, the loop runs past the end and
        // throws.
        for (int i = 0; drone == null; i++) {
            Actor actor = (Actor) game.sprites.elementAt(i);
            drone = actor.type == 1 ? actor : null;
        }
        // Widths are fixed point as well, so body is half the hero's width in the same units as
        // the positions.
        int body = hero().width >> 1;
        int droneLeft = drone.position.currentX + drone.offsetX;
        // Nothing moves while the boxes are set by hand.
        hero().velocity.currentX = drone.velocity.currentX = 0;
        // One pixel (256) inside the reach; the same place one pixel further out, below, misses.
        hero().position.currentX = droneLeft - 2 * body + 256;
        assertTrue(hero().collidesWith(drone));
        // 128 faces left, away from the drone.
        hero().facing = 128;
        assertFalse("turned away", hero().collidesWith(drone));
        hero().facing = 0;
        hero().position.currentX = droneLeft - 2 * body - 256;
        assertFalse("out of reach", hero().collidesWith(drone));

        Enemy crate = placement(3);
        Enemy pickup = placement(5);
        // The crate has solid false and still stops the hero; the pickup has solid true and lets
        // him through.
        assertFalse(crate.solid);
        assertTrue(pickup.solid);
        // One pixel short of touching, moving right at 2 pixels a frame.
        hero().position.currentX = crate.position.currentX - body - 256;
        hero().velocity.currentX = 2 << 8;
        Game.resolveCollisions(game.level, hero(), game.cameraPosition);
        assertEquals("the crate stops him", 0, hero().velocity.currentX);
        hero().position.currentX = pickup.position.currentX - body - 256;
        hero().velocity.currentX = 2 << 8;
        Game.resolveCollisions(game.level, hero(), game.cameraPosition);
        assertEquals("a pickup does not", 2 << 8, hero().velocity.currentX);
    }

    @Test
    public void h_hitsCostHealthAndARobotOrTheHeroWithNoneLeftIsDefeated() throws Exception {
        GameLevel game = play(3);
        walkTo(x((Enemy) game.level.bossSpawns.elementAt(0)) + 10, 200);
        Bullet drone = (Bullet) game.targets.elementAt(0);
        int health = drone.health;
        drone.takeHit(hero());
        // A strike from the hero costs a quarter of his maxHealth, e.g. 400 / 4 = 100.
        assertEquals(health - hero().maxHealth / 4, drone.health);
        int kills = game.playerStats.kills;
        // This loop ends only while every hit lowers the health.
        while (drone.health > 0) {
            drone.takeHit(hero());
        }
        // The kill counts once, and the drone leaves sprites within two frames.
        assertEquals(3, drone.state);
        assertEquals(kills + 1, game.playerStats.kills);
        frames(2);
        assertFalse(game.sprites.contains(drone));

        Bullet other = (Bullet) game.targets.elementAt(game.targets.size() - 1);
        health(100);
        // A robot's shot costs its owner's damage. A hit taken at exactly that health leaves 0 and
        // gameState 8.
        hero().takeHit(other);
        assertEquals(100 - other.owner.damage, hero().health);
        health(other.owner.damage);
        hero().takeHit(other);
        assertEquals(0, hero().health);
        assertEquals(8, game.gameState);
    }

    @Test
    public void i_anArenaSendsItsOwnWavesOneAfterAnotherThenLetsTheHeroGoOn() throws Exception {
        GameLevel game = play(3);
        Enemy trigger = (Enemy) game.level.bossSpawns.elementAt(0);
        int robots = robots();
        // Starts the first arena directly, without walking to it.
        game.startBossFight(trigger);
        assertEquals(2, game.targets.size());
        // With both robots forced into state 4, the next wave comes in within 3 frames.
        for (int i = 0; i < 2; i++) {
            ((Actor) game.targets.elementAt(i)).state = 4;
        }
        frames(3);
        assertEquals(2, game.targets.size());
        for (int i = 0; i < 2; i++) {
            Bullet robot = (Bullet) game.targets.elementAt(i);
            assertSame(trigger, robot.bossLink);
            assertEquals(2, robot.owner.wave);
            assertFalse(robot.frozen);
        }
        // The second wave takes the first's place in the count.
        assertEquals(robots, robots());
        ((Actor) game.targets.elementAt(0)).state = 4;
        ((Actor) game.targets.elementAt(1)).state = 4;
        frames(3);
        assertEquals(0, game.targets.size());
        assertTrue("the go-on arrow", game.alertAnim.playing && game.alertVisible);
        // With both waves done there is no target, two fewer robots remain, and the arrow plays.
        assertEquals(robots - 2, robots());
    }

    @Test
    public void j_theMapReaderSortsTheObjectsAndLinksThem() throws Exception {
        GameLevel game = play(4);
        // A new reading of the map, apart from the lists the running level uses.
        ActorLists map = new ActorLists(game, 123, game.resources);
        Enemy start = (Enemy) map.placements.elementAt(0);
        assertEquals(8, start.kind);
        assertEquals(48 << 8, start.position.currentX);
        assertEquals(32 << 8, start.width);
        // The start marker and the trigger are kept out of allSprites.
        assertFalse(map.allSprites.contains(start));
        Enemy trigger = (Enemy) map.bossSpawns.elementAt(0);
        assertEquals(14, trigger.kind);
        assertFalse(map.allSprites.contains(trigger));
        int linked = 0;
        for (int i = 0; i < map.placements.size(); i++) {
            linked += ((Enemy) map.placements.elementAt(i)).bossLink == trigger ? 1 : 0;
        }
        // Four placements name the first trigger as their bossLink.
        assertEquals(4, linked);

        Enemy generator = null;
        Enemy sign = null;
        for (int i = 0; i < map.units.size(); i++) {
            Enemy unit = (Enemy) map.units.elementAt(i);
            assertTrue(unit instanceof Unit);
            assertTrue(map.allSprites.contains(unit));
            generator = unit.kind == 1 ? unit : generator;
            sign = unit.kind == 46 ? unit : sign;
        }
        int gates = 0;
        // A chain of four gates runs on from the generator by next, each linked back by prev.
        for (Enemy gate = generator.next; gate != null; gate = gate.next) {
            assertEquals(13, gate.kind);
            assertTrue(gate.prev.next == gate);
            gates++;
        }
        assertEquals(4, gates);
        // The sign faces right only, is solid and starts inactive.
        assertTrue(sign.hasFlag("right"));
        assertFalse(sign.hasFlag("left"));
        assertTrue(sign.solid);
        assertFalse(sign.active);
    }

    @Test
    public void k_aResetAfterACheckpointBringsBackOnlyWhatLiesBeyondIt() throws Exception {
        GameLevel game = play(3);
        Enemy first = (Enemy) game.level.bossSpawns.elementAt(0);
        Enemy second = (Enemy) game.level.bossSpawns.elementAt(1);
        assertTrue(game.canSpawn(first));
        // With a checkpoint at the second trigger, neither trigger can spawn again, but the
        // placements beyond it still can.
        game.setCheckpoint(second.position);
        assertFalse(game.canSpawn(first));
        assertFalse(game.canSpawn(second));
        assertTrue("the second arena's last wave", game.canSpawn((Enemy) game.level.placements.lastElement()));
        // The reset brings back only the one robot beyond the checkpoint and puts the hero on the
        // checkpoint.
        game.reset();
        assertEquals(1, robots());
        assertEquals(second.position.currentX, hero().position.currentX);
    }
}
