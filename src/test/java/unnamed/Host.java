package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import com.ea.sdk.SDKMIDlet;

/** Starts the MIDlet once per test run the way the host does: MicroEmulator, headless. */
final class Host {
    /** Key codes of the left and right soft keys. */
    static final int LEFT_SOFT = -6;
    /**
     * Key codes as MicroEmulator reports them for the soft keys.
     */
    static final int RIGHT_SOFT = -7;

    /**
     * One canvas for the whole run. Every test class shares the MIDlet and its state.
     */
    private static GameCanvas canvas;

    /**
     * synchronized so two callers cannot launch the emulator twice.
     */
    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            // Record stores are kept in memory, so each run starts with no saved progress. The
            // properties come from game.jad.
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
                    "--propertiesjad", "game.jad", "com.ea.sdk.SDKMIDlet" });
            // The canvas alone is not enough: screens must be built before tests read it.
            waitFor(new Check() {
                public boolean ok() {
                    return SDKMIDlet.instance != null
                            && Display.getDisplay(SDKMIDlet.instance).getCurrent() instanceof GameCanvas
                            && ((GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent()).screens != null;
                }
            });
            canvas = (GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent();
        }
        return canvas;
    }

    /** The player presses and releases the key; a few frames run before and after the release. */
    static void press(GameCanvas canvas, int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        // 200 ms lets frames see the key held, and 300 ms lets the release take effect.
        Thread.sleep(200);
        canvas.keyReleased(keyCode);
        Thread.sleep(300);
    }

    /** The player taps the screen at (x, y). */
    static void tap(GameCanvas canvas, int x, int y) throws InterruptedException {
        canvas.pointerPressed(x, y);
        Thread.sleep(200);
        canvas.pointerReleased(x, y);
        Thread.sleep(300);
    }

    /** Waits until the layout's screen is current, idle and no other screen is on its way. */
    static boolean waitForScreen(final GameCanvas canvas, final String name) throws InterruptedException {
        return waitFor(new Check() {
            public boolean ok() {
                Scene s = canvas.screens.currentScreen;
                // State 1 is the idle screen. A waiting nextScreen or pendingCommand means a
                // change is still under way.
                return s != null && name.equals(s.name) && s.state == 1 && canvas.screens.nextScreen == null
                        && canvas.screens.pendingCommand == null;
            }
        });
    }

    static Scene screen() throws Exception {
        return start().screens.currentScreen;
    }

    static Widget item(String name) throws Exception {
        return (Widget) screen().itemsByName.get(name);
    }

    static String text(String name) throws Exception {
        return String.valueOf(item(name).text);
    }

    /** The player presses the key of the game action (Canvas.UP, FIRE...). */
    static void press(int gameAction) throws Exception {
        press(start(), start().getKeyCode(gameAction));
    }

    /** Moves the focus down the menu until the item has it, then selects it. */
    static void choose(String name) throws Exception {
        // At most 8 presses. The assertion then names the item if the focus never reached it.
        for (int i = 0; i < 8 && screen().activeItem != item(name); i++) {
            press(Canvas.DOWN);
        }
        assertEquals(name, screen().activeItem.name);
        press(Canvas.FIRE);
    }

    static void waitFor(String layout) throws Exception {
        assertTrue(layout, waitForScreen(start(), layout));
    }

    interface Check {
        boolean ok();
    }

    /** Waits up to 20 s for the check; false when it never held. */
    static boolean waitFor(Check check) throws InterruptedException {
        // 400 polls of 50 ms make 20 s. The last check after the loop still counts a condition met
        // during the final sleep.
        for (int i = 0; i < 400; i++) {
            if (check.ok()) {
                return true;
            }
            Thread.sleep(50);
        }
        return check.ok();
    }
}
