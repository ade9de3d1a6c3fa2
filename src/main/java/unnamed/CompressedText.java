/*
 * Stores text as bytes in data, starting at offset and holding length characters, either one byte
 * per character or two bytes per character with the high byte first; the low seven bits of flags
 * choose which. Constructors fill the buffer from a String or a char array, or leave an empty
 * buffer of a given capacity, and charAt and toString read it back by that encoding. The
 * substitute methods build a new instance from a template by replacing backslash escapes with
 * parameter texts, and every run they copy goes through copyChars.
 */
package unnamed;

/// UTILITY CLASS TO HANDLE COMPRESSED AND NON-COMPRESSED TEXT
public final class CompressedText {

    /**
     * Encoding codes live in the low seven bits of flags; E_CHARS_NOT_INITIALIZED is a separate
     * top bit, so masking with E_CHARS_ENCODING_MASK strips it before any comparison.
     */
    static final int E_CHARS_UNICODE = 0;
    static final int E_CHARS_NORMAL = 1;
    static final int E_CHARS_ENCODING_MASK = 0x7f;
    static final int E_CHARS_NOT_INITIALIZED = 0x80;

    /**
     * Returns the bytes written to dst, which callers add to their write position; dstSize is
     * counted in the destination encoding, e.g. 5 characters give 10 bytes for E_CHARS_UNICODE. A
     * one-byte source widened into a two-byte destination is read unsigned, values above 0x7f go
     * through Platform.toUnicode, and each result is written high byte first; matching encodings
     * are copied raw with System.arraycopy.
     */
    private static int copyChars(byte[] src, int srcPos, byte[] dst, int dstPos, int charCount, int srcEnc, int dstEnc) {
        int i, dstSize;
        short c;
        dstSize = (dstEnc == E_CHARS_UNICODE) ? charCount << 1 : charCount;
        if (srcEnc != dstEnc && (srcEnc != E_CHARS_NORMAL || dstEnc == E_CHARS_UNICODE))
            // convertir a dos bytes por caracter
            for (i = srcPos; i < srcPos + charCount; ++i) {
                if ((c = (short) (src[i] & 0xff)) > 0x7f) c = Platform.toUnicode(c);
                dst[dstPos++] = (byte) ((c >> 8) & 0xFF);
                dst[dstPos++] = (byte) (c & 0xFF);
            }
        else System.arraycopy(src, srcPos, dst, dstPos, dstSize);
        return dstSize;
    }

    public CompressedText() {
    }

    /**
     * Keeps only the low eight bits of each char, so storage is one byte per character; length is
     * a short, so the String must not exceed 32767 characters.
     */
    public CompressedText(String s) {
        flags = E_CHARS_NORMAL;
        offset = 0;
        length = (short) s.length();
        data = new byte[length];
        for (int i = 0; i < length; ++i) {
            data[i] = (byte) (s.charAt(i));
        }
    }

    /**
     * Stores the first count chars as two bytes each, high byte first, e.g. 'A' (0x0041) becomes
     * 0x00, 0x41.
     */
    public CompressedText(char chars[], int count) {
        flags = E_CHARS_UNICODE;
        offset = 0;
        length = (short) count;
        data = new byte[count << 1];
        for (int i = 0; i < count; ++i) {
            data[i << 1] = (byte) ((chars[i] >> 8) & 0xFF);
            data[(i << 1) + 1] = (byte) (chars[i] & 0xFF);
        }
    }

    /**
     * Reserves room for maxSize characters, doubled to bytes for two-byte encoding, with length 0;
     * the not-initialized bit sits beside the encoding and getEncoding masks it off.
     */
    public CompressedText(int maxSize, int encoding) {
        flags = (byte) (E_CHARS_NOT_INITIALIZED | encoding);
        data = new byte[(encoding == E_CHARS_UNICODE) ? (maxSize << 1) : maxSize];
        offset = 0;
        length = 0;
    }

    /**
     * Returns the character unsigned in a short; a two-byte character at or above 0x8000 comes
     * back negative, and a cast to char recovers it.
     */
    final short charAt(int index) {
        if ((flags & E_CHARS_ENCODING_MASK) == E_CHARS_UNICODE) {
            index = offset + (index << 1);
            return (short) ((((data[index] & 0xff) << 8)) | (data[index + 1] & 0xff));
        } else return (short) (data[offset + index] & 0xff);
    }

    /**
     * A backslash followed by a character from '0' to 'Z' is replaced by the matching param entry,
     * a doubled backslash yields one backslash, and any other backslash pair is kept verbatim. The
     * result turns two-byte when a parameter's encoding is neither the template's nor one-byte.
     * The escape must index a non-null entry inside param.
     */
    private CompressedText substitute(CompressedText param[]) {
        int i, j, dstSize, dstPos, srcPos, opByte, currentChar, charCount, srcByteShift, dstByteShift;
        CompressedText recipient;
        opByte = flags & E_CHARS_ENCODING_MASK;
        recipient = new CompressedText();
        recipient.flags = (byte) opByte;
        recipient.offset = 0;
        recipient.length = 0;
        dstSize = 0;
        for (i = 0; i < param.length; ++i) {
            if (param[i] != null) {
                // Size guess: each non-null parameter replaces a two-character escape, so it adds
                // its length minus 2; e.g. "Score " plus backslash and '0' (8 characters) with
                // "120" gives 8 + 1 = 9.
                dstSize += (param[i].length - 2);
                opByte = param[i].flags & E_CHARS_ENCODING_MASK;
                if (opByte != recipient.flags && opByte != E_CHARS_NORMAL) recipient.flags = E_CHARS_UNICODE;
            }
        }
        dstByteShift = (recipient.flags == E_CHARS_UNICODE) ? 1 : 0;
        if (dstSize < 0) dstSize = 0;
        // Addition binds tighter than the shift, so this is (length + dstSize) characters
        // converted to bytes.
        recipient.data = new byte[length + dstSize << dstByteShift];
        // From here dstSize marks the source index where the next uncopied literal run starts.
        charCount = dstSize = dstPos = 0;
        srcByteShift = (flags & E_CHARS_ENCODING_MASK) == E_CHARS_UNICODE ? 1 : 0;
        for (srcPos = 0; srcPos < length; ++srcPos) {
            opByte = offset + (srcPos << srcByteShift);
            if ((flags & E_CHARS_ENCODING_MASK) == E_CHARS_UNICODE)
                currentChar = (short) ((((data[opByte] & 0xff) << 8)) | (data[opByte + 1] & 0xff));
            else currentChar = (short) (data[opByte] & 0xff);
            // A backslash first flushes the literal run from dstSize up to it.
            if (currentChar == '\\') {
                // copiar fragmento
                charCount = (short) (srcPos - dstSize);
                // Grows to the exact size needed when the estimate falls short, as when one
                // parameter is used twice.
                if (dstPos + (charCount << dstByteShift) > recipient.data.length) {
                    byte tmp[] = new byte[dstPos + (charCount << dstByteShift)];
                    System.arraycopy(recipient.data, 0, tmp, 0, dstPos);
                    recipient.data = tmp;
                }
                dstPos += copyChars(data, offset + (dstSize << srcByteShift), recipient.data, dstPos, charCount, flags & E_CHARS_ENCODING_MASK, recipient.flags);
                // `\\x`?
                dstSize = srcPos++;
                if (srcPos < length) {
                    j = opByte + (1 << srcByteShift);
                    if ((flags & E_CHARS_ENCODING_MASK) == E_CHARS_UNICODE)
                        currentChar = (short) ((((data[j] & 0xff) << 8)) | (data[j + 1] & 0xff));
                    else currentChar = (short) (data[j] & 0xff);
                    // The second backslash becomes the start of the next run, and the loop
                    // increment skips it so it is not read as a new escape.
                    if (currentChar == '\\') {
                        // saltar conversion
                        dstSize = srcPos;
                        // no hacer nada
                    } else if (currentChar >= '0' && currentChar <= 'Z') {
                        // copiar parametro
                        opByte = currentChar - '0';
                        // The escape character picked param[c - '0']: digits give 0-9, other
                        // characters up to 'Z' give their code minus 48, e.g. 'A' gives 17.
                        if (dstPos + (param[opByte].length << dstByteShift) > recipient.data.length) {
                            byte tmp[] = new byte[dstPos + (param[opByte].length << dstByteShift)];
                            System.arraycopy(recipient.data, 0, tmp, 0, dstPos);
                            recipient.data = tmp;
                        }
                        dstPos += copyChars(param[opByte].data, param[opByte].offset, recipient.data, dstPos, param[opByte].length, param[opByte].flags & E_CHARS_ENCODING_MASK, recipient.flags);
                        // The literal run resumes after the escape character.
                        dstSize = srcPos + 1;
                    }
                }
            }
        }
        // Copies the tail after the last escape, then trims the buffer to the bytes written and
        // converts that count back to characters.
        charCount = (short) (length - dstSize);
        if (dstPos + (charCount << dstByteShift) > recipient.data.length) {
            byte tmp[] = new byte[dstPos + (charCount << dstByteShift)];
            System.arraycopy(recipient.data, 0, tmp, 0, dstPos);
            recipient.data = tmp;
        }
        dstPos += copyChars(data, offset + (dstSize << srcByteShift), recipient.data, dstPos, charCount, flags & E_CHARS_ENCODING_MASK, recipient.flags);
        if (dstPos < recipient.data.length) {
            byte tmp[] = new byte[dstPos];
            System.arraycopy(recipient.data, 0, tmp, 0, dstPos);
            recipient.data = tmp;
        }
        recipient.length = (short) (dstPos >> dstByteShift);
        return recipient;
    }

    /**
     * In one-byte encoding, values above 127 go through Platform.toUnicode; two-byte values are
     * cast straight to char.
     */
    public final String toString() {
        short c;
        StringBuffer result = new StringBuffer(length);
        for (int i = 0; i < length; ++i) {
            c = charAt(i);
            result.append((char) ((c > 127 && (flags & E_CHARS_ENCODING_MASK) != E_CHARS_UNICODE) ? Platform.toUnicode(c) : c));
        }
        return result.toString();
    }

    public final int length() {
        return length;
    }

    public final int getEncoding() {
        return flags & E_CHARS_ENCODING_MASK;
    }

    /**
     * Writes the number in decimal as one-byte text into escape 0, e.g. 42 into "x" plus backslash
     * and '0' gives "x42".
     */
    public final CompressedText substituteInt(int value) {
        return substitute(new CompressedText[]{new CompressedText(value + "")});
    }

    /**
     * Fills escape 0 with value; a null value adds nothing to the size estimate.
     */
    public final CompressedText substituteOne(CompressedText value) {
        return substitute(new CompressedText[]{value});
    }

    /**
     * Low seven bits hold the encoding; bit 0x80 marks a buffer made by the capacity constructor.
     */
    byte flags;
    byte[] data;
    /**
     * Byte index in data where the text starts; length counts characters, not bytes.
     */
    int offset;
    short length;
}
