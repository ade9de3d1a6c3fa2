package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.ea.sdk.SDKMIDlet;

/**
 * The front-end jobs, one after the other in one running MIDlet, driven by the player's keys: the
 * splash, the sound question, the main menu and each screen it opens, exit, and the next start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;

    private static GameCanvas canvas() throws Exception {
        return Host.start();
    }

    private static Scene screen() throws Exception {
        return canvas().screens.currentScreen;
    }

    private static Widget item(String name) throws Exception {
        return (Widget) screen().itemsByName.get(name);
    }

    private static String text(String name) throws Exception {
        return String.valueOf(item(name).text);
    }

    private static void press(int gameAction) throws Exception {
        Host.press(canvas(), canvas().getKeyCode(gameAction));
    }

    /** Moves the focus down the menu until the item has it, then selects it. */
    private static void choose(String name) throws Exception {
        for (int i = 0; i < 8 && screen().activeItem != item(name); i++) {
            press(Canvas.DOWN);
        }
        assertEquals(name, screen().activeItem.name);
        press(Canvas.FIRE);
    }

    private static void waitFor(String layout) throws Exception {
        assertTrue(layout, Host.waitForScreen(canvas(), layout));
    }

    @Test
    public void a_theMidletStartsOnTheSplashWithItsLayout() throws Exception {
        final GameCanvas canvas = canvas();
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
        waitFor("soundprompt");
        assertEquals(Font.loadText(224, null).toString(), text("soundprompt_text"));
        assertFalse(canvas().toggles.flipped);
        Host.press(canvas(), LEFT_SOFT);
        waitFor("main");
        assertTrue(canvas().toggles.flipped);
        assertTrue(Host.waitFor(new Host.Check() {
            public boolean ok() {
                return SoundManager.getInstance().state == 1;
            }
        }));
        PersistentToggles saved = new PersistentToggles();
        saved.load();
        assertTrue(saved.flipped);
    }

    @Test
    public void c_theMainMenuMovesTheFocusAndItsExitPromptCancels() throws Exception {
        assertEquals(Font.loadText(131, null).toString(), text("newgame"));
        assertEquals("newgame_btn", screen().activeItem.name);
        press(Canvas.DOWN);
        assertEquals("moregames_btn", screen().activeItem.name);
        Host.press(canvas(), RIGHT_SOFT);
        assertTrue(item("exitprompt").visible);
        Host.press(canvas(), RIGHT_SOFT);
        assertFalse(item("exitprompt").visible);
        assertEquals("main", screen().name);
        assertEquals("moregames_btn", screen().activeItem.name);
        Host.tap(canvas(), 88, 170);
        assertTrue(item("exitprompt").visible);
        Host.press(canvas(), RIGHT_SOFT);
        assertFalse(item("exitprompt").visible);
    }

    @Test
    public void d_optionsSaveTheTogglesAndResetGameClearsProgressAfterConfirming() throws Exception {
        choose("options_btn");
        waitFor("options");
        press(Canvas.FIRE);
        assertFalse(canvas().toggles.flipped);
        assertEquals(Font.loadText(222, null).toString(), text("SOUND"));
        choose("vibration_btn");
        assertFalse(canvas().toggles.enabled);
        PersistentToggles saved = new PersistentToggles();
        saved.load();
        assertFalse(saved.flipped);
        assertFalse(saved.enabled);

        canvas().scores.index = 500;
        canvas().scores.pageSet.purchased[3] = true;
        choose("reset_btn");
        assertTrue(item("resetprompt").visible);
        Host.press(canvas(), RIGHT_SOFT);
        assertEquals(500, canvas().scores.index);
        press(Canvas.FIRE);
        Host.press(canvas(), LEFT_SOFT);
        assertEquals(0, canvas().scores.index);
        assertFalse(canvas().scores.pageSet.purchased[3]);
        ScoreTable read = new ScoreTable(canvas());
        read.load();
        assertEquals(0, read.index);
        assertEquals("options", screen().name);
    }

    @Test
    public void e_aLanguageChangesTheTextsAndIsSaved() throws Exception {
        choose("language_btn");
        waitFor("language");
        choose("btn_polish");
        waitFor("options");
        assertEquals(0, Font.getLanguage());
        assertEquals(0, canvas().toggles.slot);
        assertEquals(Font.loadText(129, null).toString(), text("OPTIONS"));
        Font.setLanguage(-1);
        assertFalse(Font.loadText(129, null).toString().equals(text("OPTIONS")));
        Font.setLanguage(0);
        PersistentToggles saved = new PersistentToggles();
        saved.load();
        assertEquals(0, saved.slot);
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("main");
    }

    @Test
    public void f_helpScrollsAndSwitchesToTheAboutTextWithTheVersion() throws Exception {
        choose("helpabout_btn");
        waitFor("helpabout");
        assertEquals(Font.loadText(10, null).toString(), text("fnt_sml"));
        int down = canvas().getKeyCode(Canvas.DOWN);
        canvas().keyPressed(down);
        Thread.sleep(600);
        canvas().keyReleased(down);
        Thread.sleep(200);
        assertTrue(item("textbox").scrollOffset < 0);
        press(Canvas.RIGHT);
        assertTrue(text("fnt_sml").indexOf(SDKMIDlet.readProperty("MIDlet-Version")) >= 0);
        assertEquals(0, item("textbox").scrollOffset);
        Host.press(canvas(), RIGHT_SOFT);
        waitFor("main");
    }

    @Test
    public void g_highScoresPageThroughTheTableAndResetOnlyAfterConfirming() throws Exception {
        canvas().scores.table[0][0] = 1234;
        canvas().scores.table[1][0] = 77;
        choose("highscore_btn");
        waitFor("highscores");
        Widget first = (Widget) item("Scores group 1").attributes.get("scores");
        assertEquals("1. 1234", ((Widget) first.children.elementAt(0)).text.toString());
        press(Canvas.RIGHT);
        assertTrue(item("Scores group 2").visible);
        Widget second = (Widget) item("Scores group 2").attributes.get("scores");
        assertEquals("1. 77", ((Widget) second.children.elementAt(0)).text.toString());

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
        int stacked = canvas().screens.screenStack.size();
        choose("moregames_btn");
        waitFor("moregames");
        assertTrue(canvas().engine.isPaused());
        press(Canvas.FIRE);
        waitFor("main");
        Thread.sleep(500);
        assertEquals("main", screen().name);
        assertEquals(stacked, canvas().screens.screenStack.size());
    }

    @Test
    public void i_exitFromThePromptEndsTheMidletAndCancelDoesNot() throws Exception {
        Host.press(canvas(), RIGHT_SOFT);
        Host.press(canvas(), RIGHT_SOFT);
        assertTrue(SDKMIDlet.isRunning());
        Host.press(canvas(), RIGHT_SOFT);
        Host.press(canvas(), LEFT_SOFT);
        assertTrue(Host.waitFor(new Host.Check() {
            public boolean ok() {
                return !SDKMIDlet.isRunning();
            }
        }));
    }

    /** At the next start the saved language applies, unless the Force-Locale property decides. */
    @Test
    public void j_theNextStartTakesTheSavedLanguageOrForceLocale() throws Exception {
        canvas().init();
        assertEquals(0, Font.getLanguage());
        Field jad = MIDletBridge.getMicroEmulator().getClass().getDeclaredField("jad");
        jad.setAccessible(true);
        Manifest properties = (Manifest) jad.get(MIDletBridge.getMicroEmulator());
        properties.getMainAttributes().putValue("Force-Locale", "ru");
        try {
            canvas().init();
            assertEquals(1, Font.getLanguage());
        } finally {
            properties.getMainAttributes().remove(new java.util.jar.Attributes.Name("Force-Locale"));
        }
    }
}
