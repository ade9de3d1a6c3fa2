package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.LEFT_SOFT;
import static unnamed.Host.RIGHT_SOFT;
import static unnamed.Host.waitFor;

import java.lang.reflect.Field;
import java.util.jar.Manifest;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.ea.sdk.SDKMIDlet;

/**
 * Exit and the next start, after the front-end and campaign tests: progress, settings and the
 * language come back from the record store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestartTest {
    /**
     * Every test works on the canvas the host holds.
     */
    private static GameCanvas canvas() throws Exception {
        return Host.start();
    }

    /** The platform pauses and resumes the MIDlet before its loop has made the world: the loop runs on. */
    @Test
    public void a_aPauseAndResumeWithNoWorldYetLetTheLoopRun() throws Exception {
        waitFor("main");
        SDKMIDlet.pauseGame();
        // Gives the loop time to run while paused.
        Thread.sleep(600);
        GameApp world = canvas().world;
        // With no world at resume, resumeGame must cope on its own.
        canvas().world = null;
        SDKMIDlet.resumeGame();
        // Puts the world back and resumes it by hand, so later tests find it running.
        canvas().world = world;
        world.resume();
        assertFalse(SDKMIDlet.instance.paused);
    }

    /**
     * Runs before b_ by name order; b_ checks the values set here.
     */
    @Test
    public void a_exitFromThePromptEndsTheMidletAndCancelDoesNot() throws Exception {
        waitFor("main");
        // Progress the player made since the last save: exit keeps it.
        canvas().scores.energon = 321;
        canvas().scores.table[5][0] = 4321;
        Host.press(canvas(), RIGHT_SOFT);
        // The first right soft key opens the exit prompt, the second cancels it.
        Host.press(canvas(), RIGHT_SOFT);
        assertTrue(SDKMIDlet.isRunning());
        Host.press(canvas(), RIGHT_SOFT);
        // The left soft key confirms exit.
        Host.press(canvas(), LEFT_SOFT);
        // The MIDlet ends asynchronously, so this polls.
        assertTrue(Host.waitFor(new Host.Check() {
            public boolean ok() {
                return !SDKMIDlet.isRunning();
            }
        }));
    }

    @Test
    public void b_progressAndSettingsAreBackAtTheNextStart() throws Exception {
        // Read before init, which reloads everything from the record store.
        boolean sound = canvas().toggles.soundOn;
        boolean vibration = canvas().toggles.vibrationOn;
        int level = canvas().scores.reachedLevel;
        boolean[] owned = (boolean[]) canvas().scores.pageSet.purchased.clone();
        canvas().init();
        // Never saved here by hand, so exit must have saved them.
        assertEquals(321, canvas().scores.energon);
        assertEquals(4321, canvas().scores.table[5][0]);
        assertEquals(level, canvas().scores.reachedLevel);
        // Above 0, the level reached in earlier tests came back, not a fresh start.
        assertTrue(level > 0);
        assertTrue(java.util.Arrays.equals(owned, canvas().scores.pageSet.purchased));
        assertTrue(owned[0]);
        assertEquals(sound, canvas().toggles.soundOn);
        assertEquals(vibration, canvas().toggles.vibrationOn);
    }

    /** At the next start the saved language applies, unless the Force-Locale property decides. */
    @Test
    public void c_theNextStartTakesTheSavedLanguageOrForceLocale() throws Exception {
        canvas().init();
        assertEquals(0, Font.getLanguage());
        // Reaches the emulator's private manifest to set an application property.
        Field jad = MIDletBridge.getMicroEmulator().getClass().getDeclaredField("jad");
        jad.setAccessible(true);
        Manifest properties = (Manifest) jad.get(MIDletBridge.getMicroEmulator());
        properties.getMainAttributes().putValue("Force-Locale", "ru");
        try {
            // With Force-Locale "ru", the saved language 0 gives way to 1.
            canvas().init();
            assertEquals(1, Font.getLanguage());
        } finally {
            // Removed even if the check fails, so later starts use the saved language.
            properties.getMainAttributes().remove(new java.util.jar.Attributes.Name("Force-Locale"));
        }
    }
}
