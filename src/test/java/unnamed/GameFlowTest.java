/*
 * Plays the campaign through the player's keys in the canvas Host started, in name order, each
 * test starting where the one before stopped, beginning on the main menu the front-end run leaves.
 * A level runs in the canvas's Game, which is null outside a level, so the tests fetch it again
 * through game() at each use. Progress is followed through Game's gameState numbers and their
 * layouts: 1 level_intro, 2 ingame, 3 dialog, 6 pause, 7 level_outro, 9 levelend, 10 gameover, 11
 * the tutorial. Where reaching a state by play would take long, the tests set gameState or the
 * scores directly and watch what follows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.LEFT_SOFT;
import static unnamed.Host.RIGHT_SOFT;
import static unnamed.Host.choose;
import static unnamed.Host.item;
import static unnamed.Host.press;
import static unnamed.Host.screen;
import static unnamed.Host.text;
import static unnamed.Host.waitFor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The campaign jobs, in the MIDlet the front-end test leaves on the main menu: the story, a
 * level's screens from its intro to its results or game over, the hub and the shop.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {
    /**
     * Key code of the back key, pressed in the tutorial and in the pause menu.
     */
    private static final int BACK = -8;

    private static GameCanvas canvas() throws Exception {
        return Host.start();
    }

    private static Game game() throws Exception {
        // Fetched anew at each call, since the Game is replaced on restart and dropped when the
        // player leaves a level.
        return canvas().getGame();
    }

    /**
     * The game may be null between levels, so the check guards for it; the assertion message names
     * the state that was never reached.
     */
    private static void waitForState(final int state) throws Exception {
        final GameCanvas canvas = canvas();
        assertTrue("state " + state, Host.waitFor(new Host.Check() {
            public boolean ok() {
                return canvas.game != null && canvas.game.gameState == state;
            }
        }));
    }

    /** Holds the key for the time the crawl takes and returns how far the story text moved. */
    private static int crawlWhileHeld(int gameAction) throws Exception {
        int key = canvas().getKeyCode(gameAction);
        canvas().keyPressed(key);
        // The first 100 ms let the crawl settle into the held speed before the start position is
        // taken; only the 800 ms after it are measured.
        Thread.sleep(100);
        int top = item("textbox").top;
        Thread.sleep(800);
        int moved = top - item("textbox").top;
        canvas().keyReleased(key);
        return moved;
    }

    /** Whether the screen, painted, shows anything other than the pop-up's fill in the rows from y. */
    private static boolean inked(int y, int rows) throws Exception {
        // The whole canvas is painted into an image, and a strip 140 pixels wide from x 18 is
        // read; any pixel whose colour, with alpha masked off, differs from the fill counts as
        // ink.
        Image shot = Image.createImage(canvas().getWidth(), canvas().getHeight());
        canvas().paint(shot.getGraphics());
        int[] pixels = new int[140 * rows];
        shot.getRGB(pixels, 0, 140, 18, y, 140, rows);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) != 0x28283c) {
                return true;
            }
        }
        return false;
    }

    /** The level shows its intro, then its dialogue, which the right soft key skips into play. */
    private static void playFromIntro() throws Exception {
        // Must be called while a level is on its way to its intro.
        waitFor("level_intro");
        waitFor("dialog");
        Host.press(canvas(), RIGHT_SOFT);
        waitForState(2);
        waitFor("ingame");
    }

    @Test
    public void a_playWithNoProgressTellsTheStoryThenStartsTheFirstLevel() throws Exception {
        // -1 means no level has been won yet, so new game tells the story first; test f sets
        // progress and gets the hub instead.
        assertEquals(-1, canvas().scores.reachedLevel);
        choose("newgame_btn");
        waitFor("story_intro");
        assertEquals(Font.loadText(163, null).toString(), text("storyintro_text"));
        // The text moves more than twice as far while UP is held as while DOWN is held.
        assertTrue(crawlWhileHeld(Canvas.UP) > 2 * crawlWhileHeld(Canvas.DOWN));
        // The right soft key pauses the story and, pressed again, resumes it; the left soft key
        // skips it into level 0, whose intro shows its name.
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("pause");
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("story_intro");
        Host.press(canvas(), LEFT_SOFT);
        waitFor("level_intro");
        assertEquals(0, game().levelIndex);
        assertEquals(1, game().gameState);
        assertEquals(name(0), text("LEVEL x"));
    }

    private static String name(int level) {
        // Level names are looked up through LookupTables.levelNameTextIds, indexed by level.
        return Font.loadText(LookupTables.levelNameTextIds[level], null).toString();
    }

    /** The player presses the key in the hub, which then shows the level. */
    private static void move(int gameAction, int level) throws Exception {
        // Each hub move checks which level the hub selects after the key.
        press(gameAction);
        assertEquals(name(level), text("Mission Name variable"));
    }

    private static Widget boxText(String box) throws Exception {
        // A dialogue box's line sits two levels down, in the fnt_sml child of its text child.
        return (Widget) ((Widget) item(box).childrenByName.get("text")).childrenByName.get("fnt_sml");
    }

    @Test
    public void b_theIntroThenTheLevelsDialogueLineByLineOrFastForwardedThenPlay() throws Exception {
        waitFor("dialog");
        // Level 0 plays scene 0: its first line is in the narrator box, and FIRE moves on to the
        // next line in the top box, hiding the narrator.
        assertEquals(3, game().gameState);
        assertEquals(0, game().sceneId);
        assertTrue(item("narrator_box").visible);
        assertEquals(Font.loadText(42, null).toString(), boxText("narrator_box").text.toString());
        press(Canvas.FIRE);
        assertTrue(item("top_box").visible);
        assertFalse(item("narrator_box").visible);
        assertEquals(Font.loadText(85, null).toString(), boxText("top_box").text.toString());
        // The right soft key skips the rest of the scene into play.
        Host.press(canvas(), RIGHT_SOFT);
        waitForState(2);
        waitFor("ingame");

        // A scene with no lines goes straight back to play.
        game().sceneId = 5;
        game().setGameState(3);
        waitForState(2);
        waitFor("ingame");
    }

    @Test
    public void c_theHudFollowsTheGameTakesThePointerAndShowsTheTutorial() throws Exception {
        // Half health and 20000 of the 40000 rage; after three seconds the life mask is 30 wide
        // and the rage mask 25 high, and each energon digit shows the frame of its digit, 1, 2 and
        // 3.
        Vehicle player = game().getPlayer();
        player.health = player.maxHealth / 2;
        player.rage = 20000;
        game().playerStats.energon = 123;
        Thread.sleep(3000);
        assertEquals(30, item("life-bar-mask").width);
        assertEquals(25, item("deepcover-mask").height);
        assertEquals(1, item("eng_hundreds").frameIndex);
        assertEquals(2, item("eng_tens").frameIndex);
        assertEquals(3, item("eng_ones").frameIndex);

        // Pressing at (51, 173) holds key 8 down for as long as the pointer stays, and releasing
        // clears it.
        canvas().pointerPressed(51, 173);
        Thread.sleep(300);
        assertTrue(FixedMath.isKeyDown(8));
        canvas().pointerReleased(51, 173);
        Thread.sleep(300);
        assertFalse(FixedMath.isKeyDown(8));

        // After some seconds of play the first level shows its tutorial steps one by one.
        waitForState(11);
        // The tutorial shows its first step; the back key closes it and play resumes with
        // tutorialActive cleared, and later the next step appears.
        assertTrue(item("tutorial_box").visible);
        assertEquals(Font.loadText(133, null).toString(), text("tutorial_text"));
        Host.press(canvas(), BACK);
        waitForState(2);
        assertFalse(HudScreen.tutorialActive);
        waitForState(11);
        assertEquals(Font.loadText(136, null).toString(), text("tutorial_text"));
        // A tap at (14, 211) closes a tutorial step too.
        Host.tap(canvas(), 14, 211);
        waitForState(2);
    }

    @Test
    public void d_pauseResumesWhereItStoppedTogglesTheSettingsAndRestarts() throws Exception {
        // The hero's x is kept to show that pausing and resuming leave the position unchanged.
        int x = game().getPlayer().position.currentX;
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("pause");
        assertEquals(6, game().gameState);
        boolean sound = canvas().toggles.soundOn;
        boolean vibration = canvas().toggles.vibrationOn;
        // btn_sound and btn_vibration each flip their toggle.
        choose("btn_sound");
        assertEquals(!sound, canvas().toggles.soundOn);
        choose("btn_vibration");
        assertEquals(!vibration, canvas().toggles.vibrationOn);
        // The back key resumes, even from a prompt.
        choose("btn_exit");
        // BACK at the quit prompt resumes play straight away.
        Host.press(canvas(), BACK);
        waitFor("ingame");
        assertEquals(2, game().gameState);
        assertEquals(x, game().getPlayer().position.currentX);

        Host.press(canvas(), RIGHT_SOFT);
        waitFor("pause");
        // Pausing again does not bring back the quit prompt that was open before the resume.
        assertFalse(item("quitprompt").visible);
        choose("btn_restart");
        assertTrue(item("restartprompt").visible);
        // Declining the restart keeps the focus on btn_restart; one DOWN then reaches btn_sound,
        // and choose walks the focus back.
        Host.press(canvas(), RIGHT_SOFT);
        assertFalse(item("restartprompt").visible);
        assertEquals("btn_restart", screen().activeItem.name);
        press(Canvas.DOWN);
        assertEquals("btn_sound", screen().activeItem.name);
        choose("btn_restart");
        // Confirming restarts the level from its intro, in state 1.
        Host.press(canvas(), LEFT_SOFT);
        waitFor("level_intro");
        assertEquals(1, game().gameState);
    }

    @Test
    public void e_aLostLevelEndsInGameOverWhichRetriesFromTheCheckpointOrGoesToTheHub() throws Exception {
        playFromIntro();
        // The level recorded its start as the checkpoint; the hero has since moved on.
        int checkpoint = game().checkpoint.currentX;
        // The hero moves 40 units, in fixed point, past the checkpoint; state 8 ends the level as
        // lost, and the game over screen runs as state 10.
        game().getPlayer().position.currentX += FixedMath.toFixed(40);
        game().setGameState(8);
        waitFor("gameover");
        assertEquals(10, game().gameState);
        // The left soft key retries, and the new intro puts the hero back at the checkpoint x.
        Host.press(canvas(), LEFT_SOFT);
        waitFor("level_intro");
        assertEquals(checkpoint, game().getPlayer().position.currentX);

        playFromIntro();
        game().setGameState(8);
        waitFor("gameover");
        // The right soft key leaves for the hub, which ends the Game.
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("hub");
        assertEquals(null, game());
    }

    @Test
    public void f_playWithProgressOpensTheHub() throws Exception {
        // From the hub, the right soft key returns to the main menu.
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("main");
        // As if the first four levels were won.
        canvas().scores.reachedLevel = 4;
        // With progress recorded, new game opens the hub instead of the story.
        choose("newgame_btn");
        waitFor("hub");
    }

    @Test
    public void g_theHubMovesBetweenAreasAndReachedLevelsOpensTheShopAndRollsOut() throws Exception {
        // Level 4, the furthest reached, is the second of area 1 (levels 3 and 4).
        assertEquals(name(4), text("Mission Name variable"));
        // The expected selections after each key are 4, 4, 3, 3, 3, 0, 3, 3, 3, 4. RIGHT from
        // level 3 gives 3 before the DOWN and 4 after it, so a key's result depends on where the
        // selection is.
        move(Canvas.DOWN, 4);
        move(Canvas.RIGHT, 4);
        move(Canvas.LEFT, 3);
        move(Canvas.LEFT, 3);
        move(Canvas.UP, 3);
        move(Canvas.LEFT, 0);
        move(Canvas.RIGHT, 3);
        move(Canvas.RIGHT, 3);
        move(Canvas.DOWN, 3);
        move(Canvas.RIGHT, 4);

        // The shop opens and closes back to the hub; the left soft key then rolls out into the
        // selected level 4.
        choose("btn_shop");
        waitFor("shop");
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("hub");
        Host.press(canvas(), LEFT_SOFT);
        waitFor("level_intro");
        assertEquals(4, game().levelIndex);
    }

    @Test
    public void h_aWonLevelCountsTheResultsKeepsTheScoreUnlocksTheNextAndOffersTheShop() throws Exception {
        playFromIntro();
        int level = game().levelIndex;
        // State 7 wins the level: the outro shows the complete text, then the results screen runs
        // as state 9.
        game().setGameState(7);
        waitFor("level_outro");
        assertEquals(7, game().gameState);
        assertEquals(Font.loadText(57, null).toString(), text("COMPLETE!"));
        waitFor("levelend");
        assertEquals(9, game().gameState);
        // The score is already in the table and saved when the results appear, while the shown
        // total is still counting up half a second later.
        int score = canvas().scores.table[level][0];
        assertTrue(score > 0);
        Thread.sleep(500);
        assertTrue(Integer.parseInt(text("Total PTS")) < score);
        // Winning level 4 sets reachedLevel to 5, and the saved table holds the same value.
        assertEquals(level + 1, canvas().scores.reachedLevel);
        ScoreTable saved = new ScoreTable(canvas());
        saved.load();
        assertEquals(score, saved.table[level][0]);
        assertEquals(canvas().scores.reachedLevel, saved.reachedLevel);

        // The first left soft key jumps the count to the full score, the second opens the shop
        // prompt, and the third accepts it, ending the Game.
        Host.press(canvas(), LEFT_SOFT);
        assertEquals(String.valueOf(score), text("Total PTS"));
        Host.press(canvas(), LEFT_SOFT);
        assertTrue(item("shopprompt").visible);
        Host.press(canvas(), LEFT_SOFT);
        waitFor("shop");
        assertEquals(null, game());
    }

    @Test
    public void i_theShopSellsAnUpgradeAndRefusesOneWithoutItsPrerequisiteOrTheEnergon() throws Exception {
        // With 250 energon, item 0 costs 100, so buying it leaves 150, saved at once; pressing
        // again shows the already purchased box.
        canvas().scores.energon = 250;
        Host.press(canvas(), LEFT_SOFT);
        assertTrue(item("buy_item_prompt").visible);
        Host.press(canvas(), LEFT_SOFT);
        assertTrue(canvas().scores.pageSet.purchased[0]);
        assertEquals(250 - UpgradeCosts.COSTS[0], canvas().scores.energon);
        ScoreTable saved = new ScoreTable(canvas());
        saved.load();
        assertTrue(saved.pageSet.purchased[0]);
        assertEquals(canvas().scores.energon, saved.energon);
        Host.press(canvas(), LEFT_SOFT);
        assertTrue(item("already_purchased").visible);
        Host.press(canvas(), LEFT_SOFT);

        // Two RIGHTs reach item 2, which is refused for a missing prerequisite. Item 1 then costs
        // 200, more than the 150 left, and is refused for energon, so neither is bought.
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        Host.press(canvas(), LEFT_SOFT);
        assertTrue(item("req_missing_prompt").visible);
        Host.press(canvas(), LEFT_SOFT);
        press(Canvas.LEFT);
        Host.press(canvas(), LEFT_SOFT);
        assertTrue(item("not_enough_energon").visible);
        // The strip from y 90, 14 rows deep, must hold the refusal's text.
        assertTrue("the refusal is written in its box", inked(60 + 30, 14));
        Host.press(canvas(), LEFT_SOFT);
        assertFalse(canvas().scores.pageSet.purchased[1]);
        assertFalse(canvas().scores.pageSet.purchased[2]);
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("hub");
    }

    @Test
    public void j_quitFromThePauseReturnsToTheMenus() throws Exception {
        // The left soft key rolls out of the hub into the selected level; quitting from its pause,
        // once confirmed, goes to the main menu and drops the Game.
        Host.press(canvas(), LEFT_SOFT);
        playFromIntro();
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("pause");
        choose("btn_exit");
        assertTrue(item("quitprompt").visible);
        Host.press(canvas(), LEFT_SOFT);
        waitFor("main");
        assertEquals(null, game());
    }

    @Test
    public void k_afterLevelThirteenComesLevelFourteenWhoseEndingLeadsToTheMenus() throws Exception {
        final GameCanvas canvas = canvas();
        // Progress at 13 makes the hub select level 13.
        canvas().scores.reachedLevel = 13;
        choose("newgame_btn");
        waitFor("hub");
        Host.press(canvas(), LEFT_SOFT);
        playFromIntro();
        assertEquals(13, game().levelIndex);
        game().setGameState(7);
        waitFor("levelend");
        // After level 13's results, two left soft keys start level 14 rather than showing the shop
        // prompt seen in test h; the wait needs that level to be playing, not only set.
        Host.press(canvas(), LEFT_SOFT);
        Host.press(canvas(), LEFT_SOFT);
        assertTrue(Host.waitFor(new Host.Check() {
            public boolean ok() {
                return canvas.game != null && canvas.game.levelIndex == 14 && canvas.isPlaying();
            }
        }));
        waitFor("dialog");
        // Level 14 plays scene 28, and skipping it goes to the main menu and ends the Game.
        assertEquals(28, game().sceneId);
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("main");
        assertEquals(null, game());
    }
}
