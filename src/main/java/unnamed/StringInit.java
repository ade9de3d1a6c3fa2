/*
 * Creates a 100-character one-byte text buffer when this class initializes.
 */
package unnamed;

public final class StringInit {

    static {
        new CompressedText(100, CompressedText.E_CHARS_NORMAL);
    }

}
