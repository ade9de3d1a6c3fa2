package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The rules start-up rests on: varints and layouts, fixed point. */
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
        assertEquals(150, varint(0x96, 0x01));
        assertEquals(-1, varint(0xFF, 0xFF, 0xFF, 0xFF, 0x0F));
    }

    @Test
    public void aLayoutIsReadIntoNamedItemsAndAMissingOneLeavesNone() throws Exception {
        GameCanvas canvas = Host.start();
        Scene frontend = canvas.screens.loadScreen("frontend");
        assertEquals(176, frontend.offsetX);
        assertEquals(220, frontend.offsetY);
        assertEquals(8, frontend.items.length);
        assertTrue(frontend.itemsByName.get("logo_ea") instanceof Widget);
        assertEquals(false, ((Widget) frontend.itemsByName.get("teeem")).visible);
        assertNull(canvas.screens.loadScreen("no_such_layout").items);
    }

    @Test
    public void fixedPointTablesAndRootsAndAMissingFile() {
        assertEquals(256, FixedMath.sin(64));
        assertEquals(256, FixedMath.cos(0));
        assertEquals(-256, FixedMath.cos(128));
        assertEquals(32, FixedMath.arctan(256));
        assertEquals(12, FixedMath.sqrt(144));
        assertEquals(FixedMath.toFixed(3L), FixedMath.fixedSqrt(9));
        assertEquals(-1, FixedMath.fileIndex("nothing.bin"));
    }
}
