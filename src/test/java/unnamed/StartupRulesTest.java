/*
 * Checks the pieces start-up reads with: StreamUtil's varints, the layouts ScreenManager turns
 * into named items, the focus rule for a button inside a hidden box, and FixedMath's tables and
 * roots. The hidden-box test writes a tiny element by hand, using the indexes of ScreenManager's
 * private field table. It then feeds that element to the private readElement through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** The rules start-up rests on: varints and layouts (and the focus they give), fixed point. */
public class StartupRulesTest {
    private static int varint(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return StreamUtil.readVarInt(new DataInputStream(new ByteArrayInputStream(b)));
    }

    @Test
    public void varintsReadLowBitsFirstAndSignExtendTheLastByte() {
        assertEquals(5, varint(0x05));
        // Seven bits per byte, low bits first: 0x16 + (1 << 7) = 22 + 128 = 150.
        assertEquals(150, varint(0x96, 0x01));
        // Four bytes of seven set bits and a last byte of 0x0F give 32 set bits, read as -1.
        assertEquals(-1, varint(0xFF, 0xFF, 0xFF, 0xFF, 0x0F));
    }

    @Test
    public void aLayoutIsReadIntoNamedItemsAndAMissingOneLeavesNone() throws Exception {
        GameCanvas canvas = Host.start();
        Scene frontend = canvas.screens.loadScreen("frontend");
        assertEquals(176, frontend.layoutWidth);
        assertEquals(220, frontend.layoutHeight);
        assertEquals(8, frontend.items.length);
        assertTrue(frontend.itemsByName.get("logo_ea") instanceof Widget);
        assertEquals(false, ((Widget) frontend.itemsByName.get("teeem")).visible);
        // A name with no layout still gives a Scene, with its items left null.
        assertNull(canvas.screens.loadScreen("no_such_layout").items);
    }

    /** The index of the field in the layouts' header. */
    private static int field(Setting[] defs, String key) {
        int i = 0;
        // If the key is not among the fields, the loop runs past the end of the array and throws.
        while (!defs[i].key.equals(key)) {
            i++;
        }
        return i;
    }

    @Test
    public void aButtonInAHiddenBoxTakesNoFocus() throws Exception {
        ScreenManager manager = new ScreenManager(Host.start(), 176, 220);
        Field defsField = ScreenManager.class.getDeclaredField("fieldDefs");
        defsField.setAccessible(true);
        Setting[] defs = (Setting[]) defsField.get(manager);
        // The varint -1 from the test above, which ends an element's list of fields.
        byte[] end = { -1, -1, -1, -1, 15 };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(field(defs, "visible"));
        out.writeBoolean(false);
        out.write(end);
        // One child follows the box's fields, and the 0 after the child's own fields gives it
        // none.
        out.write(1);
        out.write(field(defs, "type"));
        out.write(5);
        out.write(field(defs, "image"));
        out.writeUTF("main_button");
        out.write(field(defs, "allowFocus"));
        out.writeBoolean(true);
        out.write(end);
        out.write(0);
        Method read = ScreenManager.class.getDeclaredMethod("readElement", DataInputStream.class, Scene.class,
                Setting[].class, Widget.class);
        read.setAccessible(true);
        Scene scene = new Scene(manager);
        Widget box = (Widget) read.invoke(manager, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())),
                scene, defs, null);
        assertEquals(5, ((Widget) box.children.elementAt(0)).type);
        // The button asks for focus but sits in a box read as invisible, so the scene's focus
        // stays null.
        assertNull(scene.activeItem);
    }

    @Test
    public void fixedPointTablesAndRootsAndAMissingFile() {
        // 256 stands for 1 and angles run 256 to a full turn: a quarter turn has sine 1, half a
        // turn has cosine -1, and arctan of 1 is an eighth turn, 32.
        assertEquals(256, FixedMath.sin(64));
        assertEquals(256, FixedMath.cos(0));
        assertEquals(-256, FixedMath.cos(128));
        assertEquals(32, FixedMath.arctan(256));
        // sqrt is the plain integer root, while fixedSqrt(9) gives 3 in fixed point.
        assertEquals(12, FixedMath.sqrt(144));
        assertEquals(FixedMath.toFixed(3L), FixedMath.fixedSqrt(9));
        // A file name with no index gives -1.
        assertEquals(-1, FixedMath.fileIndex("nothing.bin"));
    }
}
