/*
 * Checks the menu layer against a real ScreenManager and the layouts it loads. It covers how a
 * command string is split and routed, and what the built-in commands do to focus, visibility and
 * the screen stack. It also covers how a box takes its size from its children, how show and hide
 * run a transition, and how texts are found by id and filled in. Each test builds its own manager
 * or widgets on the canvas Host.start returns, so the tests share only the host and Font's
 * language setting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The rules the menus rest on: command strings, text lookup, the items' layout and transitions. */
public class MenuRulesTest {
    /** A screen that records the commands it is offered and takes those starting with "mine". */
    private static Scene recorder(ScreenManager manager, final Vector seen) {
        return new Scene(manager) {
            public boolean handleCommand(Widget item, String command) {
                seen.addElement(command);
                // Any command not starting with "mine" goes on to Scene's own handleCommand, so
                // built-in commands still work through the recorder.
                return command.startsWith("mine") || super.handleCommand(item, command);
            }
        };
    }

    @Test
    public void commandsAreSplitAtCommasAndOfferedToTheScreenFirst() throws Exception {
        ScreenManager manager = new ScreenManager(Host.start(), 176, 220);
        Vector seen = new Vector();
        Scene scene = recorder(manager, seen);
        // The three pieces are offered in order, including "other", which this screen does not
        // take; the call still returns true, with two of the pieces taken.
        assertTrue(manager.runCommands(scene, null, "mine a,other,mine b"));
        assertEquals("[mine a, other, mine b]", seen.toString());

        seen.removeAllElements();
        assertFalse(manager.runCommands(scene, null, "unknown"));
        assertFalse(manager.runCommands(scene, null, ""));
        // The empty command is still offered once as "", but the empty piece after a trailing
        // comma is never offered, as the recorded list shows.
        assertTrue(manager.runCommands(scene, null, "mine,"));
        assertEquals("[unknown, , mine]", seen.toString());
    }

    @Test
    public void builtInCommandsShowHideSwitchAndGoBack() throws Exception {
        ScreenManager manager = new ScreenManager(Host.start(), 176, 220);
        Scene options = manager.loadScreen("options");
        manager.setScreen(options);
        Widget prompt = (Widget) options.itemsByName.get("resetprompt");
        // show makes the prompt visible and moves focus onto it; hide below puts focus back on
        // sound_btn.
        assertTrue(manager.runCommands(options, options.activeItem, "show resetprompt"));
        assertTrue(prompt.visible);
        assertSame(prompt, options.activeItem);
        assertTrue(manager.runCommands(options, options.activeItem, "hide resetprompt"));
        assertFalse(prompt.visible);
        assertEquals("sound_btn", options.activeItem.name);

        // set queues the language screen in nextScreen and pushes the current screen, so back can
        // return to it.
        assertTrue(manager.runCommands(options, options.activeItem, "set language"));
        assertEquals("language", manager.nextScreen.name);
        assertSame(options, manager.screenStack.peek());
        // The switch is done by hand here instead of by the frame loop, so that back runs on the
        // language screen.
        manager.nextScreen = null;
        manager.currentScreen = manager.loadScreen("language");
        assertTrue(manager.runCommands(manager.currentScreen, null, "back"));
        assertSame(options, manager.nextScreen);
        assertTrue(manager.screenStack.isEmpty());

        Scene scores = manager.loadScreen("highscores");
        assertNull(scores.activeItem);
        // A layout with no focused item gets one from select, even on a screen that is not
        // current.
        manager.runCommands(scores, null, "select arrows");
        assertSame(scores.itemsByName.get("arrows"), scores.activeItem);
    }

    @Test
    public void theHelpScreenOnTopOfTheStackIsBusyUntilItIsIdle() throws Exception {
        GameApp app = new GameApp(Host.start(), 176, 220);
        Screen help = (Screen) app.loadScreen("helpabout");
        app.screenStack.push(help);
        assertTrue(help.isBusy());
        // With state set to 1 the screen is no longer busy, though it is still on top of the
        // stack.
        help.state = 1;
        assertFalse(help.isBusy());
    }

    /** An item with the fields (name, number pairs) set as a layout sets them. */
    private static Widget item(Object... fields) {
        Widget item = new Widget("");
        for (int i = 0; i < fields.length; i += 2) {
            item.applyAttribute(new Setting((String) fields[i], ((Integer) fields[i + 1]).intValue()));
        }
        return item;
    }

    @Test
    public void aBoxIsAsLargeAsItsItemsAndARightOrBottomAnchoredOneCountsFromItsOwnPlace() {
        Widget box = item("x", 150, "y", 150);
        box.children.addElement(item("width", 100, "height", 10));
        // The second child counts back from its own place to end at x 20 and y 10, so both
        // children fit in 100 by 10; the box's own x and y of 150 add nothing to its size.
        box.children.addElement(item("x", 20, "y", 10, "width", 20, "height", 10, "anchor", 8 | 0x20));
        box.computeLayout();
        assertEquals(100, box.getWidth());
        assertEquals(10, box.getHeight());
    }

    @Test
    public void transitionsShowTheirWholeCourse() {
        // Sliding up out of view (2: speeding up), with no transition in: shown, on its way, then gone.
        Widget slide = item("y", 100, "height", 10, "trans_out", 2, "trans_out_duration", 300);
        slide.hide();
        assertTrue(slide.visible);
        // update takes elapsed time. After 150 of 300 ms the item has moved up past 90 but not
        // wholly above the top (-10 for a height of 10), and 200 ms more ends the transition and
        // hides it.
        slide.update(150);
        int y = slide.top + slide.offsetY;
        assertTrue("y " + y, y < 90 && y > -11);
        slide.update(200);
        assertFalse(slide.visible);
        // A fade in is half way at half its time; with no duration it ends at once.
        Widget fade = item("trans_in", 13, "trans_in_duration", 300);
        fade.show();
        fade.update(150);
        // 255 * 150 / 300 is 127.5, kept as 127.
        assertEquals(127, fade.alpha);
        Widget quick = item("trans_in", 13, "trans_in_duration", 0);
        quick.show();
        quick.update(20);
        assertEquals(255, quick.alpha);
        assertFalse(quick.isActive());
    }

    @Test
    public void textsAreLookedUpByIdAndTakeTheirValueAtTheMarker() {
        Font.setLanguage(1);
        assertEquals("Русский", Font.loadText(274, null).toString());
        Font.setLanguage(-1);
        assertEquals("Polski", Font.loadText(273, null).toString());
        // An id with no text gives an empty text, not an error.
        assertEquals("", Font.loadText(9999, null).toString());
        // The marker, which holds a backslash, is replaced by the version string, which lands
        // after the start of the text.
        String about = Font.loadText(5, null).substituteOne(new CompressedText("9.8.7")).toString();
        assertTrue(about.indexOf("9.8.7") > 0);
        assertEquals(-1, about.indexOf('\\'));
        String cost = Font.loadText(31, null).substituteInt(250).toString();
        assertTrue(cost, cost.indexOf("250") >= 0 && cost.indexOf('\\') < 0);
    }
}
