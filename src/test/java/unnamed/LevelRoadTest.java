package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.LevelPlayTest.canvas;
import static unnamed.LevelPlayTest.frames;
import static unnamed.LevelPlayTest.key;
import static unnamed.LevelPlayTest.placement;
import static unnamed.LevelPlayTest.rollOut;
import static unnamed.LevelPlayTest.skipDialogue;
import static unnamed.LevelPlayTest.skipLines;
import static unnamed.LevelPlayTest.state;
import static unnamed.LevelPlayTest.until;
import static unnamed.LevelPlayTest.x;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The vertical levels, driven as LevelPlayTest drives the side levels: rolled out as the hub does it,
 * every frame run and painted here with the MIDlet's loop held. Places are in pixels; the map is
 * tools/levels.py's road, the same on the five levels.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelRoadTest {
    /**
     * The key code sent to close a tutorial box.
     */
    private static final int BACK = -8;

    @BeforeClass
    public static void holdTheLoop() throws Exception {
        // Shares the side levels' setup and teardown, which set canvas.
        LevelPlayTest.holdTheLoop();
    }

    @AfterClass
    public static void backToTheMenus() throws Exception {
        LevelPlayTest.backToTheMenus();
    }

    private static Player2 player() {
        return (Player2) canvas.game.player;
    }

    private static int y(Actor actor) {
        return actor.position.currentY >> 8;
    }

    /** Runs n frames, closing the first level's tutorial boxes by the back key. */
    private static void run(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            frames(1);
            // State 11 is a tutorial box. Closing it takes key's two frames, so run may spend more
            // than n frames.
            if (canvas.game.gameState == 11) {
                key(BACK, 1);
            }
        }
    }

    /** Holds the key of the game action (the dash's left soft key by its code) for n frames. */
    private static void press(int gameAction, int n) throws InterruptedException {
        // Host.LEFT_SOFT is a key code, not a game action, so it is sent as it is.
        int code = gameAction == Host.LEFT_SOFT ? gameAction : canvas.getKeyCode(gameAction);
        canvas.keyPressed(code);
        run(n);
        canvas.keyReleased(code);
        // No frame follows the release; the next run or frames call sees it.
        Thread.sleep(50);
    }

    /** Drives on, steering into the lane of x, until the player is above y (at most n frames). */
    private static void driveTo(int x, int y, int n) throws InterruptedException {
        int held = 0;
        // Stops once above y (up the road is a smaller y), after n frames, or when play ends.
        for (int i = 0; i < n && y(player()) > y && canvas.game.gameState == 2; i++) {
            int dx = x - x(player());
            // Within 6 pixels of the lane no key is held, so the player does not swing across it.
            int key = Math.abs(dx) <= 6 ? 0 : canvas.getKeyCode(dx < 0 ? Canvas.LEFT : Canvas.RIGHT);
            // The held key changes only when the wanted one differs. The old key is released
            // first, with the 50 ms a release needs.
            if (key != held) {
                if (held != 0) {
                    canvas.keyReleased(held);
                    Thread.sleep(50);
                }
                if (key != 0) {
                    canvas.keyPressed(key);
                }
                held = key;
            }
            run(1);
        }
        // Leaves no key held.
        if (held != 0) {
            canvas.keyReleased(held);
            Thread.sleep(50);
        }
    }

    /** The first live SUV made from the placement kind, or null. */
    private static CombatUnit suv(int kind) {
        for (int i = 0; i < canvas.game.sprites.size(); i++) {
            Actor actor = (Actor) canvas.game.sprites.elementAt(i);
            // Matches on the placement's kind, not the unit's own: the SUV from placement kind 11
            // has kind 6.
            if (actor instanceof CombatUnit && ((CombatUnit) actor).owner.kind == kind && !actor.isDone()) {
                return (CombatUnit) actor;
            }
        }
        return null;
    }

    /** Shots in play fired by the attack, or by any attack of the owner when source is null. */
    private static int shots(BossAttack source, Actor owner) {
        int count = 0;
        for (int i = 0; i < canvas.game.sprites.size(); i++) {
            Actor actor = (Actor) canvas.game.sprites.elementAt(i);
            // && binds before ||. With source null, any shot whose attack belongs to owner counts.
            if (actor instanceof CreatureAi && (((CreatureAi) actor).source == source
                    || source == null && ((CreatureAi) actor).source.owner == owner)) {
                count++;
            }
        }
        return count;
    }

    private static BossAttack gun(int i) {
        return (BossAttack) player().attacks.elementAt(i);
    }

    private static Turret turret() {
        for (int i = 0; i < canvas.game.sprites.size(); i++) {
            if (canvas.game.sprites.elementAt(i) instanceof Turret) {
                return (Turret) canvas.game.sprites.elementAt(i);
            }
        }
        return null;
    }

    /** Holds the key of the game action for n frames; returns how far down the screen the player is then. */
    private static int onScreen(int gameAction, int n) throws InterruptedException {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        run(n);
        // Screen y is the player's y less the camera's, read before the release.
        int y = y(player()) - (canvas.game.cameraPosition.currentY >> 8);
        canvas.keyReleased(canvas.getKeyCode(gameAction));
        Thread.sleep(50);
        return y;
    }

    /** Adds the source's shots in play that seen lacks; returns how many seen holds. */
    private static int seen(Vector seen, BossAttack source) {
        // Collects across frames, so a shot that has left play still counts once.
        for (int j = 0; j < canvas.game.sprites.size(); j++) {
            Object actor = canvas.game.sprites.elementAt(j);
            if (actor instanceof CreatureAi && ((CreatureAi) actor).source == source && !seen.contains(actor)) {
                seen.addElement(actor);
            }
        }
        return seen.size();
    }

    @Test
    public void a_thePlayerSteersChangesSpeedWithinItsLimitsAndTheCameraLeads() throws Exception {
        Game game = rollOut(1);
        assertTrue(game instanceof GameLevel2);
        Player2 p = player();
        int x = x(p);
        int y = y(p);
        press(Canvas.RIGHT, 4);
        assertTrue(x(p) > x);
        // 0 faces right and 128 faces left.
        assertEquals(0, p.facing);
        x = x(p);
        press(Canvas.LEFT, 8);
        assertTrue(x(p) < x);
        assertEquals(128, p.facing);
        // The road runs up the screen, so y falls while driving.
        assertTrue("it drives up the road", y(p) < y);

        int fast = onScreen(Canvas.UP, 20);
        assertEquals(GameConstants.fastestScrollSpeed, p.velocity.currentY);
        int slow = onScreen(Canvas.DOWN, 30);
        assertEquals(GameConstants.slowestScrollSpeed, p.velocity.currentY);
        // A faster speed puts the player higher on the screen: the camera leads by the speed.
        assertTrue("the camera leads by the speed", fast < slow);
        assertTrue(fast > 30 && slow + 30 < canvas.getHeight());
    }

    @Test
    public void b_theFullDashFiresAllThreeGunsTheFireKeyTheMainOneAndShotsHurtTheSuvs() throws Exception {
        rollOut(5);
        Player2 p = player();
        // A short drive into the lane at x 136 before the dash.
        driveTo(136, 3050, 20);
        // 40000 is a full charge.
        p.rage = 40000;
        press(Host.LEFT_SOFT, 3);
        assertTrue(p.dashing);
        assertEquals(2, p.state);
        assertTrue(shots(gun(0), null) > 0 && shots(gun(1), null) > 0 && shots(gun(2), null) > 0);
        run(10);
        // The charge drains by at least 4 per ms: 40000 - 10 * 4 * 83 = 36680.
        assertTrue("it drains", p.rage <= 40000 - 10 * 4 * 83);
        // Too little for one more frame, so the dash ends and the charge stays at 0.
        p.rage = 100;
        run(1);
        assertFalse(p.dashing);
        assertEquals(0, p.rage);
        // 25 frames for the state to fall back to 0.
        run(25);
        assertEquals(0, p.state);

        // Fire alone fires only the main gun, gun 1, six shots to a volley.
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        run(2);
        assertEquals(2, p.state);
        assertEquals(6, shots(gun(1), null));
        assertEquals(0, shots(gun(0), null) + shots(gun(2), null));
        final CombatUnit suv = suv(11);
        driveTo(88, 2000, 200);
        // Drives into the lane of the SUV from placement kind 11, fire held, until its health
        // drops.
        driveTo(x(suv), 1850, 200);
        assertTrue(until(new Host.Check() {
            public boolean ok() {
                return suv.health < suv.maxHealth;
            }
        }, 200));
        // Fire stays held through the drive and is released here.
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        Thread.sleep(50);
    }

    @Test
    public void c_suvsFireAndHitTakeDamageDieAndCountAndLeaveTheirPickup() throws Exception {
        Game game = rollOut(6);
        final CombatUnit suv = suv(11);
        assertEquals(6, suv.kind);
        driveTo(88, 2000, 200);
        driveTo(x(suv), 1950, 200);
        final int full = player().health;
        assertTrue("it fires", until(new Host.Check() {
            public boolean ok() {
                return shots(null, suv) > 0;
            }
        }, 60));
        assertTrue("and hits", until(new Host.Check() {
            public boolean ok() {
                return player().health < full;
            }
        }, 60));
        // Every hit from the SUV costs its owner's damage, so the loss is a whole multiple of it.
        assertEquals(0, (full - player().health) % suv.owner.damage);
        int kills = game.playerStats.kills;
        int units = game.level.units.size();
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        int health = suv.health;
        assertTrue(until(new Host.Check() {
            public boolean ok() {
                return suv.health < suv.maxHealth;
            }
        }, 60));
        // Each hit from the player costs the main gun's damage at the current tier.
        assertEquals(0, (health - suv.health) % game.weaponAttributes[1][canvas.scores.pageSet.gunTiers()]);
        assertTrue(until(new Host.Check() {
            public boolean ok() {
                return suv.isDone();
            }
        }, 200));
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(3, suv.state);
        assertTrue("it counts", game.playerStats.kills > kills);
        assertTrue("the death plays", until(new Host.Check() {
            public boolean ok() {
                return !canvas.game.sprites.contains(suv);
            }
        }, 40));
        // The SUV's pickup joins the units as the last one, kind 4.
        assertTrue("it leaves its pickup", game.level.units.size() > units);
        assertEquals(4, ((Enemy) game.level.units.lastElement()).kind);
    }

    @Test
    public void d_theTurretSwitchSetsATurretThatTracksAndFiresAndTheOtherSwitchRemovesIt() throws Exception {
        rollOut(7);
        assertNull(turret());
        // The switch near y 1890 sets a turret on the next frame.
        driveTo(88, 1890, 300);
        run(1);
        final Turret turret = turret();
        assertNotNull(turret);
        assertTrue(until(new Host.Check() {
            public boolean ok() {
                return shots(turret, null) > 0;
            }
        }, 30));
        assertTrue("it holds the player's height", Math.abs(y(turret) - y(player())) < 20);
        press(Canvas.LEFT, 4);
        run(8);
        assertTrue("it follows the player's lane", Math.abs(x(turret) - x(player())) < 8);
        // The other switch, near y 1190, removes it.
        driveTo(88, 1190, 300);
        run(1);
        assertNull(turret());
        // Lost and retried, the level has its switches again.
        player().health = 1;
        // A hit from the first kind-32 placement at health 1 ends the game.
        player().takeHit(placement(canvas.game.level.allSprites, 32));
        assertTrue(until(state(10), 30));
        // The left soft key retries, and the switch must work again.
        key(Host.LEFT_SOFT, 2);
        assertTrue(until(state(3), 100));
        skipDialogue();
        driveTo(88, 1890, 300);
        run(1);
        assertNotNull("a retry brings the switch back", turret());
    }

    @Test
    public void e_pickupsMinesAndTheRoadsObjectsActAsTheirKindsSay() throws Exception {
        Game game = rollOut(10);
        Player2 p = player();
        // Health of 100 leaves room for the heal to show.
        p.health = 100;
        int rage = p.rage;
        // Energon starts from zero. A pickup adds 10, or 11 with the coin bonus.
        canvas.scores.energon = 0;
        int step = canvas.scores.pageSet.hasCoinBonus() ? 11 : 10;
        // The pickups by y 2830 give at least 10000 rage, one step of energon and a fifth of
        // maxHealth.
        driveTo(88, 2830, 100);
        run(2);
        assertTrue(p.rage >= rage + 10000);
        assertEquals(step, canvas.scores.energon);
        assertEquals(100 + p.maxHealth / 5, p.health);

        // Road hazards cost shares of the variant's first attribute. With a base of 200, a mine
        // costs 40, the divider and a drum 10 each, and a wreck 50.
        int base = game.playerAttributes[p.variant][0];
        Unit mine = (Unit) placement(game.level.units, 9);
        p.health = p.maxHealth;
        driveTo(40, y(mine) - 40, 100);
        assertTrue(mine.isDone());
        assertEquals(p.maxHealth - base / 5, p.health);

        Enemy divider = placement(game.level.units, 34);
        // Beside the divider, then steering right into it until a hit lands.
        driveTo(40, y(divider) + 50, 100);
        p.health = p.maxHealth;
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        for (int i = 0; i < 20 && p.health == p.maxHealth; i++) {
            run(1);
        }
        canvas.keyReleased(canvas.getKeyCode(Canvas.RIGHT));
        Thread.sleep(50);
        assertTrue("pushed back out", x(p) < x(divider));
        assertEquals(p.maxHealth - base / 20, p.health);

        Unit drum = (Unit) placement(game.level.units, 31);
        driveTo(40, y(drum) - 30, 100);
        assertTrue(drum.isDone());
        // Health was not refilled after the divider, so the drum's share adds to that loss.
        assertEquals(p.maxHealth - base / 20 * 2, p.health);

        Enemy wreck = placement(game.level.allSprites, 32);
        p.health = p.maxHealth;
        driveTo(40, y(wreck) + 80, 100);
        for (int i = 0; i < 10 && p.health == p.maxHealth; i++) {
            run(1);
        }
        assertEquals(p.maxHealth - base / 4, p.health);
        // With health refilled every frame, the wreck outlasts the contact.
        for (int i = 0; i < 12; i++) {
            p.health = p.maxHealth;
            run(1);
        }
        assertFalse("a wreck stays", wreck.isDone());

        Enemy barrier = placement(game.level.allSprites, 20);
        p.health = p.maxHealth;
        driveTo(40, y(barrier) - 30, 30);
        // The barrier pushes the player out to more than 24 pixels right of it.
        assertTrue("pushed out to the middle", x(p) > x(barrier) + 24);
        assertEquals(p.maxHealth - base / 20, p.health);

        Enemy sign = placement(game.level.units, 46);
        Unit block = (Unit) placement(game.level.units, 24);
        driveTo(88, y(sign) - 10, 300);
        assertTrue(((Widget) game.hud.itemsByName.get("warning_exclaim")).visible);
        p.health = p.maxHealth;
        assertTrue("an SUV is in view", suv(11) != null || suv(27) != null || suv(28) != null);
        boolean sent = false;
        // Stops on the send-back, after 60 frames, or once the player is within 40 pixels below
        // the block.
        for (int i = 0; i < 60 && !sent && y(p) > y(block) - 40; i++) {
            int last = y(p);
            run(1);
            sent = y(p) > last + 100;
        }
        assertTrue("sent back", sent);
    }

    @Test
    public void f_theRoadsEndWinsTheLevel() throws Exception {
        Game game = rollOut(5);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        // Fire and full speed held, with health refilled every frame, until the end's dialogue (at
        // most 600 frames).
        for (int i = 0; i < 600 && game.gameState != 3; i++) {
            player().health = player().maxHealth;
            run(1);
        }
        canvas.keyReleased(canvas.getKeyCode(Canvas.UP));
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(3, game.gameState);
        assertEquals(11, game.sceneId);
        skipLines();
        // After the lines the state is 7, then 9 with the level-end screen.
        assertEquals(7, game.gameState);
        assertTrue(until(state(9), 80));
        assertEquals("levelend", canvas.screens.currentScreen.name);
    }

    @Test
    public void g_losingAllHealthEndsTheGame() throws Exception {
        rollOut(6);
        player().health = 1;
        // Health 1, then a drive in the lane at x 40 until something hits.
        driveTo(40, 2550, 100);
        assertTrue(until(state(10), 30));
        assertEquals(0, player().health);
        assertEquals(3, player().state);
        assertEquals("gameover", canvas.screens.currentScreen.name);
    }

    /** The distinct shots each of the player's three guns has in play over this frame and n more. */
    private static int[] fired(int n) throws InterruptedException {
        Vector[] seen = { new Vector(), new Vector(), new Vector() };
        // Reads before every frame and once after, so shots over n + 1 frames are counted.
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < 3; k++) {
                seen(seen[k], gun(k));
            }
            run(1);
        }
        int[] count = new int[3];
        for (int k = 0; k < 3; k++) {
            count[k] = seen(seen[k], gun(k));
        }
        return count;
    }

    @Test
    public void h_speedEasesBackToCruiseAndSteeringIsBoundByTheSpeedAndStartsOverOnReversing() throws Exception {
        rollOut(6);
        Player2 p = player();
        int cruise = p.velocity.currentY;
        assertEquals(StreamUtil.scale(-10), cruise);
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        run(20);
        canvas.keyReleased(canvas.getKeyCode(Canvas.UP));
        Thread.sleep(50);
        // Speed stays at full for up to 3 frames after the release, then eases back one step at a
        // time.
        for (int i = 0; i < 3 && p.velocity.currentY == GameConstants.fastestScrollSpeed; i++) {
            run(1);
        }
        assertEquals(GameConstants.fastestScrollSpeed + GameConstants.scrollSpeedStep, p.velocity.currentY);
        // 60 frames bring it all the way back to cruise.
        run(60);
        assertEquals(cruise, p.velocity.currentY);

        // Starts left of the middle, so the run right stops short of the kerb's wall.
        press(Canvas.LEFT, 2);
        run(1);
        int right = canvas.getKeyCode(Canvas.RIGHT);
        int left = canvas.getKeyCode(Canvas.LEFT);
        // The player reads the keys twice a frame (its update, then the level's), so a step twice.
        canvas.keyPressed(right);
        run(1);
        assertEquals(2 * p.moveStep, p.velocity.currentX);
        run(10);
        // The cap on sideways speed is a third of the cruise speed's size plus a quarter of
        // maxBack.
        assertEquals(-cruise / 3 + p.maxBack / 4, p.velocity.currentX);
        // Pressing left with right still held reverses.
        canvas.keyPressed(left);
        run(1);
        assertEquals("a reversal starts from still", -2 * p.moveStep, p.velocity.currentX);
        run(10);
        assertEquals(cruise / 3 - p.maxBack / 4, p.velocity.currentX);
        canvas.keyReleased(left);
        canvas.keyReleased(right);
        Thread.sleep(50);
        // With both keys released, two frames stop the sideways move.
        run(2);
        assertEquals("no key, no sideways move", 0, p.velocity.currentX);
    }

    @Test
    public void i_theDashNeedsAFullChargeWhichRefillsWithTimeAndItShieldsThePlayer() throws Exception {
        Game game = rollOut(7);
        Player2 p = player();
        driveTo(136, 3050, 20);
        // 1000 short of full, so pressing does not dash.
        p.rage = 39000;
        canvas.keyPressed(Host.LEFT_SOFT);
        run(2);
        assertFalse(p.dashing);
        // The charge refills by 1 per ms: 2 frames add 166.
        assertEquals(39000 + 2 * 83, p.rage);
        // 50 short of full. One frame fills it, capped at 40000, and the key still held starts the
        // dash.
        p.rage = 39950;
        run(1);
        assertEquals(40000, p.rage);
        assertTrue(p.dashing);
        canvas.keyReleased(Host.LEFT_SOFT);
        Thread.sleep(50);
        int health = p.health;
        // While dashing, a wreck's hit costs nothing.
        p.takeHit(placement(game.level.allSprites, 32));
        assertEquals(health, p.health);
    }

    @Test
    public void j_eachGunFiresAtItsOwnRate() throws Exception {
        rollOut(10);
        Player2 p = player();
        driveTo(136, 3050, 20);
        p.rage = 40000;
        canvas.keyPressed(Host.LEFT_SOFT);
        run(1);
        canvas.keyReleased(Host.LEFT_SOFT);
        Thread.sleep(50);
        // Waits for the main gun's first volley, so the frame count starts at it.
        assertTrue(until(new Host.Check() {
            public boolean ok() {
                return shots(gun(1), null) > 0;
            }
        }, 5));
        // 12 frames of 83 ms from the first volley: two shots every 300 ms (frames 0, 4, 8), six every
        // 350 ms (0, 5, 10), one every 175 ms (0, 3, 6, 9).
        int[] shots = fired(11);
        assertEquals(3 * 2, shots[0]);
        assertEquals(3 * 6, shots[1]);
        assertEquals(4, shots[2]);
    }

    @Test
    public void k_aTurretFiresTwoSecondsAfterItLocksOnAndLocksOnAgainFiveAndAHalfSecondsLater() throws Exception {
        rollOut(7);
        driveTo(88, 1950, 300);
        // Down is held throughout.
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        assertTrue(until(new Host.Check() {
            public boolean ok() {
                return turret() != null;
            }
        }, 30));
        final Turret turret = turret();
        int first = 0;
        while (shots(turret, null) == 0 && first < 40) {
            run(1);
            first++;
        }
        // 25 frames are 2075 ms, the first count past 2000 (24 frames are 1992 ms).
        assertEquals("2000 ms of 83 ms frames", 25, first);
        Vector shots = new Vector();
        // The first shot may still be in play and count in seen, so the loop waits for a second
        // distinct shot.
        int second = 0;
        while (seen(shots, turret) < 2 && second < 100) {
            run(1);
            second++;
        }
        canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
        Thread.sleep(50);
        // 67 frames are 5561 ms, the first count past 5500. Relocking 5500 ms after the lock and
        // firing 2000 ms later puts the second shot 5500 ms after the first.
        assertEquals("5500 ms from the lock, then 2000 ms", 67, second);
    }

    @Test
    public void l_aMineHurtsByItsHealthAndTheDividerNotWithinASecondOfTheWall() throws Exception {
        Game game = rollOut(10);
        Player2 p = player();
        int base = game.playerAttributes[p.variant][0];
        Unit mine = (Unit) placement(game.level.units, 9);
        // A mine hurts in proportion to its health: at half health, base / 5 * 50 / 100, e.g. 200
        // gives 20.
        mine.health = mine.maxHealth / 2;
        p.health = p.maxHealth;
        p.takeHit(mine);
        assertEquals("a mine at half health", p.maxHealth - base / 5 * 50 / 100, p.health);
        // A kind-20 hit, then at once a kind-34 hit, which does nothing.
        p.takeHit(placement(game.level.allSprites, 20));
        p.health = p.maxHealth;
        p.takeHit(placement(game.level.units, 34));
        assertEquals("kind 34 within a second of kind 20", p.maxHealth, p.health);
        // 13 frames are 1079 ms, past the second (12 frames are 996 ms).
        run(13);
        p.takeHit(placement(game.level.units, 34));
        assertEquals("a second later", p.maxHealth - base / 20, p.health);
    }

    @Test
    public void m_anSuvOnAChainDrivesAlongItsPoints() throws Exception {
        rollOut(6);
        Enemy start = placement(canvas.game.level.spawns, 28);
        final CombatUnit suv = suv(28);
        driveTo(88, 1800, 200);
        Enemy point = start.next;
        // Moves to the next point each time the SUV sits exactly on the current one; null means it
        // has passed the chain's end.
        for (int i = 0; i < 120 && point != null && !suv.isDone(); i++) {
            run(1);
            if (suv.position.currentX == point.position.currentX && suv.position.currentY == point.position.currentY) {
                point = point.next;
            }
        }
        assertNull("it reached both points", point);
    }

    @Test
    public void n_theKerbsWallsHoldThePlayerOnTheRoad() throws Exception {
        rollOut(1);
        Player2 p = player();
        press(Canvas.LEFT, 18);
        // The box's edge is x plus offsetX in pixels. The walls stand 16 pixels inside each screen
        // edge.
        assertEquals("held by the left kerb's wall", 16, x(p) + (p.offsetX >> 8));
        press(Canvas.RIGHT, 24);
        // (p.offsetX + p.width) >> 8 is the right edge, as + binds before >>.
        assertEquals(canvas.game.screenWidth - 16, x(p) + (p.offsetX + p.width >> 8));
    }

    @Test
    public void o_rammingAnSuvCostsEachSideItsShare() throws Exception {
        Game game = rollOut(10);
        Player2 p = player();
        CombatUnit suv = suv(11);
        driveTo(88, 1960, 200);
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        int health = p.health;
        int kills = game.playerStats.kills;
        // Frame by frame at full speed into its lane until the contact, which no shot shares.
        for (int i = 0; i < 60 && !suv.isDone(); i++) {
            // Health is read before each frame, so the loss measured is that of the contact frame
            // alone.
            health = p.health;
            // y(p) - 1 lets driveTo run just one frame.
            driveTo(x(suv), y(p) - 1, 1);
        }
        canvas.keyReleased(canvas.getKeyCode(Canvas.UP));
        Thread.sleep(50);
        // The ram destroys an SUV whose maxHealth is at most a quarter of the player's, and it
        // costs the player a twentieth of the SUV's maxHealth.
        assertTrue("a quarter of the player's maximum health", suv.isDone() && suv.maxHealth <= p.maxHealth / 4);
        assertEquals("a twentieth of the SUV's", suv.maxHealth / 20, health - p.health);
        assertTrue(game.playerStats.kills > kills);
    }

    /** Puts an SUV's type-7 blast (drawn 22 pixels high on its place) dy pixels from the player's top edge. */
    private static boolean blastHits(BossAttack blaster, int dy) throws InterruptedException {
        Player2 p = player();
        CreatureAi blast = new CreatureAi(canvas.game, blaster, (byte) 7);
        // The player's top edge next frame (position plus velocity plus offsetY), then dy pixels
        // down.
        blast.position = new MovingPoint(x(p), (p.position.currentY + p.velocity.currentY + p.offsetY >> 8) + dy);
        // Held still, so only the player's move matters.
        blast.velocity = new MovingPoint(0, 0);
        canvas.game.sprites.addElement(blast);
        int health = p.health;
        run(1);
        // Taken out again so that later frames do not meet it.
        canvas.game.sprites.removeElement(blast);
        return p.health < health;
    }

    @Test
    public void p_aShotsBoxLiesOnWhatIsDrawnAndStretchesAlongItsFlight() throws Exception {
        Game game = rollOut(5);
        BossAttack blaster = new BossAttack(game, suv(11), 7, 0);
        // 20 pixels above the edge misses; 5 pixels over it hits.
        assertFalse("drawn clear above the player", blastHits(blaster, -20));
        assertTrue("drawn over his top edge", blastHits(blaster, 5));

        CreatureAi shot = new CreatureAi(game, gun(1), (byte) 1);
        shot.position = new MovingPoint(x(player()), y(player()));
        shot.velocity = new MovingPoint(6, 0);
        int height = shot.height;
        // One update stretches the box along the flight by the velocity (6 << 8 = 1536) and leaves
        // the height as it was.
        shot.update(0);
        assertEquals("sideways, it stretches sideways", 6 << 8, shot.width);
        assertEquals(height, shot.height);
    }
}
