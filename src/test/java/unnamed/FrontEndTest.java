/*
 * Drives the front end of one running game through the player's keys and taps, one test after
 * another in name order, each starting on the screen the one before left. Host starts the MIDlet
 * on the first call and hands every test the same canvas, so the toggles, the score table and the
 * in-memory record store carry over from test to test. Each step sends input through Host, waits
 * for a named layout to become current and idle, then checks the canvas state. It also checks what
 * was saved, by loading a fresh PersistentToggles or ScoreTable.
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

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ea.sdk.SDKMIDlet;

/**
 * The front-end jobs, one after the other in one running MIDlet, driven by the player's keys: the
 * splash, the sound question, the main menu and each screen it opens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
    /**
     * Only the first call starts the emulator; each later call returns that same canvas, so all
     * these tests share one game.
     */
    private static GameCanvas canvas() throws Exception {
        return Host.start();
    }

    @Test
    public void a_theMidletStartsOnTheSplashWithItsLayout() throws Exception {
        final GameCanvas canvas = canvas();
        // The splash can be current before its layout has been read, so the wait also needs its
        // items; the check is polled for up to 20 seconds.
        assertTrue(Host.waitFor(new Host.Check() {
            public boolean ok() {
                Scene s = canvas.screens.currentScreen;
                return s instanceof SplashScreen && s.items != null;
            }
        }));
        assertEquals("frontend", screen().name);
        assertTrue(screen().items.length > 0);
    }

    @Test
    public void b_theSplashAsksForSoundAndYesTurnsMusicOnAndIsKept() throws Exception {
        // The splash goes on to the sound prompt without any input; sound stays off until the
        // prompt is answered.
        waitFor("soundprompt");
        assertEquals(Font.loadText(224, null).toString(), text("soundprompt_text"));
        assertFalse(canvas().toggles.soundOn);
        // Stray taps on the title and the background leave the focus to the keys.
        Host.tap(canvas(), 88, 30);
        Host.tap(canvas(), 88, 100);
        // The left soft key answers yes, and the front end moves on to the main menu.
        Host.press(canvas(), LEFT_SOFT);
        waitFor("main");
        assertTrue(canvas().toggles.soundOn);
        // The sound manager can reach state 1 some frames after the menu appears, so it is polled
        // rather than read once.
        assertTrue(Host.waitFor(new Host.Check() {
            public boolean ok() {
                return SoundManager.getInstance().state == 1;
            }
        }));
        // A new PersistentToggles reads the record store, so this shows the answer was written and
        // not only held in canvas.toggles.
        PersistentToggles saved = new PersistentToggles();
        saved.load();
        assertTrue(saved.soundOn);
    }

    @Test
    public void c_theMainMenuMovesTheFocusAndItsExitPromptCancels() throws Exception {
        assertEquals(Font.loadText(131, null).toString(), text("newgame"));
        // The main menu opens with the focus on the new game button; one DOWN reaches the more
        // games button.
        assertEquals("newgame_btn", screen().activeItem.name);
        press(Canvas.DOWN);
        assertEquals("moregames_btn", screen().activeItem.name);
        // On the main menu the right soft key opens the exit prompt and, pressed again, closes it,
        // leaving the menu current and its focus unchanged.
        Host.press(canvas(), RIGHT_SOFT);
        assertTrue(item("exitprompt").visible);
        Host.press(canvas(), RIGHT_SOFT);
        assertFalse(item("exitprompt").visible);
        assertEquals("main", screen().name);
        assertEquals("moregames_btn", screen().activeItem.name);
        // A tap at this point of the main layout opens the same prompt.
        Host.tap(canvas(), 88, 170);
        assertTrue(item("exitprompt").visible);
        Host.press(canvas(), RIGHT_SOFT);
        assertFalse(item("exitprompt").visible);
    }

    @Test
    public void d_optionsSaveTheTogglesAndResetGameClearsProgressAfterConfirming() throws Exception {
        // choose steps the focus down from where test c left it, at most eight times, before
        // pressing FIRE.
        choose("options_btn");
        waitFor("options");
        // FIRE on the first focused option turns sound off, since test b had turned it on.
        press(Canvas.FIRE);
        assertFalse(canvas().toggles.soundOn);
        assertEquals(Font.loadText(222, null).toString(), text("SOUND"));
        choose("vibration_btn");
        assertFalse(canvas().toggles.vibrationOn);
        // Both toggles are read back from the store, so each change is saved as soon as it is
        // made.
        PersistentToggles saved = new PersistentToggles();
        saved.load();
        assertFalse(saved.soundOn);
        assertFalse(saved.vibrationOn);

        // Progress is seeded so the reset has something to clear.
        canvas().scores.energon = 500;
        canvas().scores.pageSet.purchased[3] = true;
        choose("reset_btn");
        assertTrue(item("resetprompt").visible);
        // The right soft key declines the reset and leaves the energon at 500; FIRE reopens the
        // prompt from the reset button and the left soft key confirms it.
        Host.press(canvas(), RIGHT_SOFT);
        assertEquals(500, canvas().scores.energon);
        press(Canvas.FIRE);
        Host.press(canvas(), LEFT_SOFT);
        assertEquals(0, canvas().scores.energon);
        assertFalse(canvas().scores.pageSet.purchased[3]);
        // A fresh ScoreTable loaded from the store shows that the cleared values were saved, and
        // the options screen stays current afterwards.
        ScoreTable read = new ScoreTable(canvas());
        read.load();
        assertEquals(0, read.energon);
        assertEquals("options", screen().name);
    }

    @Test
    public void e_aLanguageChangesTheTextsAndIsSaved() throws Exception {
        choose("language_btn");
        waitFor("language");
        // Choosing Polish sets language 0 in Font and in the toggles, then returns to the options
        // screen.
        choose("btn_polish");
        waitFor("options");
        assertEquals(0, Font.getLanguage());
        assertEquals(0, canvas().toggles.language);
        assertEquals(Font.loadText(129, null).toString(), text("OPTIONS"));
        // With Font set to -1 the same text id no longer matches the label, so the label was drawn
        // in language 0; language 0 is set back before anything else reads texts.
        Font.setLanguage(-1);
        assertFalse(Font.loadText(129, null).toString().equals(text("OPTIONS")));
        Font.setLanguage(0);
        PersistentToggles saved = new PersistentToggles();
        saved.load();
        assertEquals(0, saved.language);
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("main");
    }

    @Test
    public void f_helpScrollsAndSwitchesToTheAboutTextWithTheVersion() throws Exception {
        choose("helpabout_btn");
        waitFor("helpabout");
        assertEquals(Font.loadText(10, null).toString(), text("fnt_sml"));
        // DOWN is held for 600 ms instead of pressed, so the text box scrolls over several frames;
        // a negative offset means the text has moved up.
        int down = canvas().getKeyCode(Canvas.DOWN);
        canvas().keyPressed(down);
        Thread.sleep(600);
        canvas().keyReleased(down);
        Thread.sleep(200);
        assertTrue(item("textbox").scrollOffset < 0);
        // RIGHT switches the box to the about text, which carries the MIDlet-Version property, and
        // puts the scroll back at the top.
        press(Canvas.RIGHT);
        assertTrue(text("fnt_sml").indexOf(SDKMIDlet.readProperty("MIDlet-Version")) >= 0);
        assertEquals(0, item("textbox").scrollOffset);
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("main");
    }

    @Test
    public void g_highScoresPageThroughTheTableAndResetOnlyAfterConfirming() throws Exception {
        // The top entry of the first two score groups is seeded; each line is shown as the rank, a
        // dot, a space and the score.
        canvas().scores.table[0][0] = 1234;
        canvas().scores.table[1][0] = 77;
        choose("highscore_btn");
        waitFor("highscores");
        Widget first = (Widget) item("Scores group 1").childrenByName.get("scores");
        assertEquals("1. 1234", ((Widget) first.children.elementAt(0)).text.toString());
        press(Canvas.RIGHT);
        assertTrue(item("Scores group 2").visible);
        Widget second = (Widget) item("Scores group 2").childrenByName.get("scores");
        assertEquals("1. 77", ((Widget) second.children.elementAt(0)).text.toString());

        // The reset is declined once, so 77 stays, and then confirmed; afterwards group 2 is zero
        // in memory and group 1 is zero in the store.
        press(Canvas.FIRE);
        assertTrue(item("reset_scores_prompt").visible);
        Host.press(canvas(), RIGHT_SOFT);
        assertEquals(77, canvas().scores.table[1][0]);
        press(Canvas.FIRE);
        Host.press(canvas(), LEFT_SOFT);
        assertEquals(0, canvas().scores.table[1][0]);
        ScoreTable read = new ScoreTable(canvas());
        read.load();
        assertEquals(0, read.table[0][0]);
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("main");
    }

    @Test
    public void h_moreGamesOpensTheModuleAndReturnsToTheMenu() throws Exception {
        // The screen stack depth is taken before the module opens. After the module closes and
        // half a second has passed, the depth must match, so the module leaves no screen behind.
        int stacked = canvas().screens.screenStack.size();
        choose("moregames_btn");
        waitFor("moregames");
        press(Canvas.FIRE);
        waitFor("main");
        Thread.sleep(500);
        assertEquals("main", screen().name);
        assertEquals(stacked, canvas().screens.screenStack.size());
    }
}
