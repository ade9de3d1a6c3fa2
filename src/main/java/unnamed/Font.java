package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's bitmap fonts, its text table and its record store.
 *
 * Font metrics (.rff, big-endian): u8 line height, s8 extra spacing after each glyph, u16 glyph
 * count, then per glyph u16 Unicode character, u16 x, u16 y, u8 width. Each glyph is the
 * line height tall at (x, y) in the font's png. A character without a glyph advances like a space.
 *
 * Text table: one UTF-8 resource per language, /lang.txt for the default language (-1),
 * /lang_pl.txt (0) and /lang_ru.txt (1). Line n (counting from 0) is text id n, taken as it is; the two
 * characters \0 mark where substituteInt/substituteOne put their value. A missing table or line
 * gives empty text.
 *
 * Records: slot n is record n + 1 of the record store "t3save".
 */
public final class Font {
    private static final String[] LANGUAGE_FILES = {"/lang_pl.txt", "/lang_ru.txt"};
    private static final String DEFAULT_TEXTS = "/lang.txt";
    private static final String STORE_NAME = "t3save";

    private static int language = -1;
    private static String[] texts;
    /** The font that drawing and measuring use. */
    private static Font current;
    /** The Graphics that drawString and drawLines draw to. */
    private static Graphics graphics;
    /** Stands in for a font whose png or metrics could not be loaded; made on first use. */
    private static Font system;

    private final Image image;
    private final javax.microedition.lcdui.Font systemFont;
    private int lineHeight;
    private int spacing;
    private char[] chars;
    private short[] glyphX;
    private short[] glyphY;
    private byte[] glyphW;
    private int spaceWidth;

    private Font(Image image, byte[] rff) {
        // Fewer than 4 bytes cannot hold the header, so the small plain system font is used. chars
        // stays null, so glyph() must only be reached once image is known to be non-null, as
        // charWidth and drawSubstring check.
        if (image == null || rff == null || rff.length < 4) {
            this.image = null;
            systemFont = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                    javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
            lineHeight = systemFont.getHeight();
            return;
        }
        this.image = image;
        systemFont = null;
        lineHeight = rff[0] & 0xff;
        // This byte is signed, so a negative value draws text tighter. charWidth adds it to every
        // character except a line feed, including characters with no glyph.
        spacing = rff[1];
        int count = ((rff[2] & 0xff) << 8) | (rff[3] & 0xff);
        chars = new char[count];
        glyphX = new short[count];
        glyphY = new short[count];
        glyphW = new byte[count];
        // Without a space glyph, a space is a third of the line height and at least 1: height 14
        // gives 4. A space entry in the metrics replaces this with its own width.
        spaceWidth = Math.max(1, lineHeight / 3);
        // Parsing stops at the glyph count or at the end of the data, whichever comes first. Each
        // entry is 7 bytes, so 3 glyphs need 4 + 21 = 25 bytes. Entries the data cannot fill stay
        // as character 0 at (0, 0) with width 0.
        for (int i = 0, p = 4; i < count && p + 7 <= rff.length; i++, p += 7) {
            chars[i] = (char) (((rff[p] & 0xff) << 8) | (rff[p + 1] & 0xff));
            glyphX[i] = (short) (((rff[p + 2] & 0xff) << 8) | (rff[p + 3] & 0xff));
            glyphY[i] = (short) (((rff[p + 4] & 0xff) << 8) | (rff[p + 5] & 0xff));
            glyphW[i] = rff[p + 6];
            if (chars[i] == ' ') {
                spaceWidth = glyphW[i] & 0xff;
            }
        }
    }

    // ---- fonts ----

    /** A font handle for the png and its .rff metrics. */
    public static Object createFont(Image image, byte[] rff) {
        return new Font(image, rff);
    }

    /** Makes the font current; anything that is not a font selects the system font. */
    public static void setFont(Object font) {
        // null leaves font() to fall back on the shared system font.
        current = font instanceof Font ? (Font) font : null;
    }

    /** Sets the Graphics that drawString and drawLines draw to. */
    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    private static Font font() {
        if (current != null) {
            return current;
        }
        if (system == null) {
            system = new Font(null, null);
        }
        return system;
    }

    public static int getHeight() {
        return font().lineHeight;
    }

    public static int getTextWidth(CompressedText text) {
        return getSubstringWidth(text, 0, length(text));
    }

    public static int getSubstringWidth(CompressedText text, int start, int len) {
        Font f = font();
        int w = 0;
        for (int i = start; i < start + len; i++) {
            w += f.charWidth(charAt(text, i));
        }
        return w;
    }

    /**
     * Breaks the text into lines no wider than maxW, at spaces and line feeds. [0] is the line count
     * n, [1..n] the line starts and [n + 1] the text length.
     */
    public static short[] wrap(CompressedText text, int maxW) {
        Font f = font();
        int len = length(text);
        // Every line takes at least one character, so there are at most len lines, or 1 when len
        // is 0. That means len + 2 entries always hold them.
        short[] starts = new short[len + 2];
        int n = 0;
        int start = 0;
        // The n == 0 test makes empty text still give one line starting at 0, so the result is {1,
        // 0, 0}.
        while (start < len || n == 0) {
            starts[++n] = (short) start;
            int w = 0;
            int lastBreak = -1;
            int i = start;
            while (i < len) {
                char c = charAt(text, i);
                if (c == '\n') {
                    // A line feed always ends the line, and the next line starts just after it.
                    lastBreak = i;
                    break;
                }
                w += f.charWidth(c);
                if (c == ' ') {
                    lastBreak = i;
                }
                // The i > start test keeps at least one character on every line. A character wider
                // than maxW still moves start forward, so the outer loop always ends.
                if (w > maxW && i > start) {
                    break;
                }
                i++;
            }
            if (i >= len) {
                start = len;
            } else if (lastBreak >= start) {
                // At the last space the overflowing word moves down, and the space stays at the
                // end of this line for drawLines to trim.
                start = lastBreak + 1;
            } else {
                // A word wider than the line is cut where it overflows.
                start = i;
            }
        }
        short[] result = new short[n + 2];
        System.arraycopy(starts, 0, result, 0, n + 1);
        result[0] = (short) n;
        result[n + 1] = (short) len;
        return result;
    }

    public static void drawString(CompressedText text, int x, int y, int anchor) {
        drawSubstring(text, 0, length(text), x, y, anchor);
    }

    /** Draws lines 1..n of a wrap result, one line height apart; anchor applies to the block. */
    public static void drawLines(CompressedText text, short[] lines, int n, int x, int y, int anchor) {
        int h = getHeight();
        if ((anchor & Graphics.VCENTER) != 0) {
            // The anchor applies to the whole block: 3 lines of height 12 centred on y start at y
            // - 18. BASELINE is handled like BOTTOM.
            y -= n * h / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= n * h;
        }
        // Each line is drawn top-anchored at its own y, and only the horizontal part of the anchor
        // is passed on.
        int lineAnchor = (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP;
        for (int i = 1; i <= n; i++) {
            // lines[n + 1] holds the text length, so the last line needs no special case.
            int end = lines[i + 1];
            // Trailing spaces and the line feed stay off the line so it aligns on its words.
            while (end > lines[i] && (charAt(text, end - 1) == ' ' || charAt(text, end - 1) == '\n')) {
                end--;
            }
            drawSubstring(text, lines[i], end - lines[i], x, y + (i - 1) * h, lineAnchor);
        }
    }

    private static void drawSubstring(CompressedText text, int start, int len, int x, int y, int anchor) {
        Graphics g = graphics;
        if (g == null) {
            return;
        }
        Font f = font();
        int w = getSubstringWidth(text, start, len);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // BASELINE is handled like BOTTOM here too, so the top of the text sits one full line
            // height above y.
            y -= f.lineHeight / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= f.lineHeight;
        }
        if (f.image == null) {
            StringBuffer sb = new StringBuffer(len);
            for (int i = start; i < start + len; i++) {
                sb.append(charAt(text, i));
            }
            g.setFont(f.systemFont);
            g.drawString(sb.toString(), x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        for (int i = start; i < start + len; i++) {
            char c = charAt(text, i);
            int glyphIndex = f.glyph(c);
            if (glyphIndex >= 0) {
                int gw = f.glyphW[glyphIndex] & 0xff;
                g.drawRegion(f.image, f.glyphX[glyphIndex], f.glyphY[glyphIndex], gw, f.lineHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            // A character with no glyph draws nothing but still advances by the space width plus
            // spacing.
            x += f.charWidth(c);
        }
    }

    private int glyph(char c) {
        // This is a linear search per character, and when a character appears twice the first
        // entry wins.
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private int charWidth(char c) {
        if (c == '\n') {
            return 0;
        }
        if (image == null) {
            return systemFont.charWidth(c);
        }
        int glyphIndex = glyph(c);
        return (glyphIndex >= 0 ? glyphW[glyphIndex] & 0xff : spaceWidth) + spacing;
    }

    private static int length(CompressedText text) {
        return text == null ? 0 : text.length();
    }

    private static char charAt(CompressedText text, int i) {
        int c = text.charAt(i) & 0xffff;
        // Unicode text is taken as it is. In other encodings, only characters above 0x7f go
        // through Platform.toUnicode.
        if (c > 0x7f && text.getEncoding() != CompressedText.E_CHARS_UNICODE) {
            c = Platform.toUnicode(c) & 0xffff;
        }
        return (char) c;
    }

    // ---- text ----

    /** 0 Polish, 1 Russian, -1 the default; loads that language's text table. */
    public static void setLanguage(int lang) {
        language = lang;
        texts = null;
        // Any language other than 0 or 1 loads the default table.
        String name = lang >= 0 && lang < LANGUAGE_FILES.length ? LANGUAGE_FILES[lang] : DEFAULT_TEXTS;
        InputStream in = null;
        try {
            in = Font.class.getResourceAsStream(name);
            if (in == null) {
                System.out.println("Missing text table " + name);
                // On failure the table is left empty rather than null, so loadText does not reload
                // it on every call.
                texts = new String[0];
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, n);
            }
            String all = new String(out.toByteArray(), "UTF-8");
            // There is one line more than there are line feeds, so a final line feed gives an
            // empty last entry.
            int count = 1;
            for (int i = 0; i < all.length(); i++) {
                if (all.charAt(i) == '\n') {
                    count++;
                }
            }
            String[] lines = new String[count];
            int start = 0;
            for (int i = 0; i < count; i++) {
                int end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                // A CR before each LF is dropped, so CRLF files give the same texts as LF files.
                int lineEnd = end > start && all.charAt(end - 1) == '\r' ? end - 1 : end;
                lines[i] = all.substring(start, lineEnd);
                start = end + 1;
            }
            texts = lines;
        } catch (Exception e) {
            e.printStackTrace();
            texts = new String[0];
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static int getLanguage() {
        return language;
    }

    /** Text id in the current language; fills dst in place when it is given. */
    public static CompressedText loadText(int id, CompressedText dst) {
        if (texts == null) {
            // The table is loaded on first use, in the language last set (-1 until setLanguage is
            // called).
            setLanguage(language);
        }
        String s = id >= 0 && id < texts.length ? texts[id] : "";
        char[] chars = s.toCharArray();
        CompressedText text = new CompressedText(chars, chars.length);
        if (dst == null) {
            return text;
        }
        // dst takes the new text's data array and length, and its offset is reset to 0.
        dst.flags = text.flags;
        dst.data = text.data;
        dst.offset = 0;
        dst.length = text.length;
        return dst;
    }

    // ---- record store ----

    /** Writes the slot's record, creating the store and the records before it as needed. */
    public static void saveRecord(int slot, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            int id = slot + 1;
            // Record ids start at 1 and are handed out in order, so empty records are added until
            // the slot's id exists. For slot 2 in a new store, records 1, 2 and 3 are added, then
            // record 3 is set.
            while (rs.getNextRecordID() <= id) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    /** The slot's record, or null when it is missing or empty. */
    public static byte[] loadRecord(int slot) {
        RecordStore rs = null;
        try {
            // A store that was never saved is not created here. The exception that follows gives
            // null.
            rs = RecordStore.openRecordStore(STORE_NAME, false);
            byte[] data = rs.getRecord(slot + 1);
            return data != null && data.length > 0 ? data : null;
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
