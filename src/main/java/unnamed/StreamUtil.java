package unnamed;

import java.io.DataInputStream;

/**
 * Fixed-point scaling for the constant tables and the variable-length int of the binary resources.
 * Reads no interface constant, so the interfaces can use it while they initialise.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    /** x in 8-bit fixed point. */
    public static int scale(int x) {
        // Example: scale(3) is 768 and unscale(768) is 3.
        return x << 8;
    }

    /** The whole part of the fixed-point x. */
    public static int unscale(int x) {
        // The arithmetic shift keeps the sign, so unscale(-1) is -1, not 0, and unscale(-256) is
        // -1.
        return x >> 8;
    }

    /** The variable-length int of the binary resources, as the layout reader reads it. */
    public static int readVarInt(DataInputStream stream) {
        return ScreenManager.readVarInt(stream);
    }
}
