package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Access to the running MIDlet and character decoding.
 */
public final class Platform {
    public static MIDlet midlet;

    private Platform() {
    }

    public static void init(MIDlet m) {
        midlet = m;
    }

    /** A one-byte character as Unicode; single-byte text is ISO-8859-1, whose codes are Unicode's. */
    public static short toUnicode(int c) {
        // The mask maps a negative byte to 0..255, e.g. -1 becomes 255.
        return (short) (c & 0xff);
    }
}
