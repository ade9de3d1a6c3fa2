package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The rules the menus rest on: command strings and text lookup. */
public class MenuRulesTest {
    /** A screen that records the commands it is offered and takes those starting with "mine". */
    private static Scene recorder(ScreenManager manager, final Vector seen) {
        return new Scene(manager) {
            public boolean handleCommand(Widget item, String command) {
                seen.addElement(command);
                return command.startsWith("mine") || super.handleCommand(item, command);
            }
        };
    }

    @Test
    public void commandsAreSplitAtCommasAndOfferedToTheScreenFirst() throws Exception {
        ScreenManager manager = new ScreenManager(Host.start(), 176, 220);
        Vector seen = new Vector();
        Scene scene = recorder(manager, seen);
        assertTrue(manager.runCommands(scene, null, "mine a,other,mine b"));
        assertEquals("[mine a, other, mine b]", seen.toString());

        seen.removeAllElements();
        assertFalse(manager.runCommands(scene, null, "unknown"));
        assertFalse(manager.runCommands(scene, null, ""));
        assertTrue(manager.runCommands(scene, null, "mine,"));
        assertEquals("[unknown, , mine]", seen.toString());
    }

    @Test
    public void builtInCommandsShowHideSwitchAndGoBack() throws Exception {
        ScreenManager manager = new ScreenManager(Host.start(), 176, 220);
        Scene options = manager.loadScreen("options");
        manager.setScreen(options);
        Widget prompt = (Widget) options.itemsByName.get("resetprompt");
        assertTrue(manager.runCommands(options, options.activeItem, "show resetprompt"));
        assertTrue(prompt.visible);
        assertSame(prompt, options.activeItem);
        assertTrue(manager.runCommands(options, options.activeItem, "hide resetprompt"));
        assertFalse(prompt.visible);
        assertEquals("sound_btn", options.activeItem.name);

        assertTrue(manager.runCommands(options, options.activeItem, "set language"));
        assertEquals("language", manager.previousScreen.name);
        assertSame(options, manager.screenStack.peek());
        manager.previousScreen = null;
        manager.currentScreen = manager.loadScreen("language");
        assertTrue(manager.runCommands(manager.currentScreen, null, "back"));
        assertSame(options, manager.previousScreen);
        assertTrue(manager.screenStack.isEmpty());
    }

    @Test
    public void textsAreLookedUpByIdAndTakeTheirValueAtTheMarker() {
        Font.setLanguage(1);
        assertEquals("Русский", Font.loadText(274, null).toString());
        Font.setLanguage(-1);
        assertEquals("Polski", Font.loadText(273, null).toString());
        assertEquals("", Font.loadText(9999, null).toString());
        String about = Font.loadText(5, null).substituteOne(new CompressedText("9.8.7")).toString();
        assertTrue(about.indexOf("9.8.7") > 0);
        assertEquals(-1, about.indexOf('\\'));
        String cost = Font.loadText(31, null).substituteInt(250).toString();
        assertTrue(cost, cost.indexOf("250") >= 0 && cost.indexOf('\\') < 0);
    }
}
