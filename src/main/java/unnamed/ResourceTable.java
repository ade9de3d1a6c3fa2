package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The named parameters level objects may carry (t3.library.lib), read with ParamDef.
 *
 * t3.library.lib format (big-endian): varint count, then count ParamDef records (UTF name, u8 type:
 * 0 string, 1 int, 2 boolean). A level object's values refer to these by index (ParamValue).
 */
public class ResourceTable {

    /** Parameter definitions, in index order. */
    public ParamDef[] defs;

    public ResourceTable(int resId) {
        // ImageLoader throws a RuntimeException when the file is missing, so no table is built.
        DataInputStream in = new DataInputStream(new ImageLoader(resId));
        // The varint count sizes the definition array.
        defs = new ParamDef[StreamUtil.readVarInt(in)];
        for (int i = 0; i < defs.length; i++) {
            defs[i] = ParamDef.read(in);
        }
        try {
            // A failed close is only reported; the definitions are already read.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads a u8 count and that many parameter values of one object. */
    public ParamValue[] readValues(DataInputStream in) throws IOException {
        // The count is one unsigned byte, so an object carries at most 255 values.
        ParamValue[] values = new ParamValue[in.readUnsignedByte()];
        for (int i = 0; i < values.length; i++) {
            // Values are decoded against defs, so the table must be loaded first.
            values[i] = ParamValue.read(in, defs);
        }
        return values;
    }
}
