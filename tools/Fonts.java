/*
 * Renders the game's bitmap fonts from DejaVu Sans into src/main/resources:
 *   fnt_sml.png/.rff       small font, line height 11, white (DejaVu Sans 9 px)
 *   fnt_med.png/.rff       medium font, line height 14, white (DejaVu Sans Bold 11 px)
 *   fnt_med_green.png      the fnt_med sheet in green
 *   font_mg.png/.rff       the "more games" font, line height 12, white (DejaVu Sans 10 px)
 *   font_mg_yellow.png     the font_mg sheet in yellow
 *
 * Formats (read by Font and ImageLoader):
 *   .rff   big-endian: u8 line height, s8 extra spacing after each glyph, u16 glyph count,
 *          count x {u16 Unicode char, u16 x, u16 y, u8 width}; a glyph is the line height tall
 *          at (x, y) in the png and width is its advance
 *   .png   paletted (colour type 3), 1 bit: index 0 transparent, index 1 the glyph colour, so a
 *          coloured sheet's PLTE and tRNS fit the white sheet of the same font
 * Glyphs are packed in rows of a sheet at most 256 px wide, text anti-aliasing off; ASCII, Latin-1,
 * Polish, Cyrillic and some punctuation, less what DejaVu lacks.
 * The source is plain ASCII (Unicode escapes), so it compiles under any default encoding.
 * Run: java tools/Fonts.java   (from the repo root)
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import javax.imageio.ImageIO;

public class Fonts {
    /**
     * The fonts are read from this fixed path.
     */
    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
    static final File OUT = new File("src/main/resources");
    static final int SHEET_WIDTH = 256;

    public static void main(String[] args) throws Exception {
        // Set before any AWT use, so it runs with no display.
        System.setProperty("java.awt.headless", "true");
        // Sorted and without duplicates, so the Latin-1 letters also listed below, and ©, go in
        // once.
        TreeSet<Character> chars = new TreeSet<>();
        for (char c = 32; c <= 126; c++) chars.add(c);
        for (char c = 0xa0; c <= 0xff; c++) chars.add(c);
        // Polish letters A, C, E, L, N, O, S, Z and Z with dot above, capital and small
        for (char c : "\u0104\u0105\u0106\u0107\u0118\u0119\u0141\u0142\u0143\u0144\u00d3\u00f3\u015a\u015b\u0179\u017a\u017b\u017c".toCharArray()) chars.add(c);
        for (char c = 0x400; c <= 0x45f; c++) chars.add(c);
        // Dashes, curly and low quotes, guillemets, ellipsis, bullet, trademark and copyright
        for (char c : "\u2013\u2014\u2018\u2019\u201c\u201d\u201e\u00ab\u00bb\u2026\u2022\u2122\u00a9".toCharArray()) chars.add(c);

        BufferedImage sml = render("fnt_sml", "DejaVuSans.ttf", 9f, 11, 0, chars);
        write(sml, 0xffffff, "fnt_sml.png");
        BufferedImage med = render("fnt_med", "DejaVuSans-Bold.ttf", 11f, 14, 0, chars);
        write(med, 0xffffff, "fnt_med.png");
        // The green sheet shares fnt_med.rff, so it needs no render of its own.
        write(med, 0x66ff66, "fnt_med_green.png");
        BufferedImage mg = render("font_mg", "DejaVuSans.ttf", 10f, 12, 0, chars);
        write(mg, 0xffffff, "font_mg.png");
        write(mg, 0xffdd33, "font_mg_yellow.png");
    }

    /** Draws the glyphs into a sheet (white on transparent) and writes name.rff; returns the sheet. */
    static BufferedImage render(String name, String file, float size, int lineHeight, int spacing,
            TreeSet<Character> chars) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + file)).deriveFont(size);
        // Room for 2048 / lineHeight rows (186 at 11 px); the used part is cut out at the end.
        BufferedImage sheet = new BufferedImage(SHEET_WIDTH, 2048, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        // With anti-aliasing off, pixels are fully on or off, so the 1-bit png keeps every glyph
        // pixel.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // Whole-pixel metrics keep charWidth an integer advance.
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g.setFont(font);
        g.setColor(Color.WHITE);
        FontMetrics fm = g.getFontMetrics();
        // Baseline low enough for accented capitals (\u00d3 \u0179 \u0419), high enough for descenders (accents give way).
        FontRenderContext frc = g.getFontRenderContext();
        // Pixel bounds above the baseline have a negative y; negated, it is the height of the
        // tallest accented capital.
        int above = -font.createGlyphVector(frc, "\u00d3\u0179\u0419").getPixelBounds(frc, 0, 0).y;
        Rectangle desc = font.createGlyphVector(frc, "gjpqy").getPixelBounds(frc, 0, 0);
        // The smallest of accent height, ascent and room left for descenders. At line height 11
        // with descenders reaching 3 px down, the baseline is at most 8, and taller accents are
        // clipped.
        int baseline = Math.min(Math.min(above, fm.getAscent()), lineHeight - (desc.y + desc.height));
        List<int[]> glyphs = new ArrayList<>();
        int x = 0, y = 0;
        for (char c : chars) {
            // Characters DejaVu lacks are skipped, so glyph counts differ by font.
            if (!font.canDisplay(c)) continue;
            int w = fm.charWidth(c);
            // The width is stored in one unsigned byte.
            if (w > 255) throw new IllegalStateException(name + ": glyph too wide " + (int) c);
            // Wraps to the next row; a glyph never straddles two rows.
            if (x + w > SHEET_WIDTH) {
                x = 0;
                y += lineHeight;
            }
            // The clip keeps overhangs out of neighbouring cells.
            g.setClip(x, y, w, lineHeight);
            g.drawString(String.valueOf(c), x, y + baseline);
            glyphs.add(new int[] {c, x, y, w});
            x += w;
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(lineHeight);
        out.writeByte(spacing);
        // Count, char, x and y are u16; y stays under 2048.
        out.writeShort(glyphs.size());
        for (int[] glyph : glyphs) {
            out.writeShort(glyph[0]);
            out.writeShort(glyph[1]);
            out.writeShort(glyph[2]);
            out.writeByte(glyph[3]);
        }
        Files.write(new File(OUT, name + ".rff").toPath(), bytes.toByteArray());
        System.out.println(name + ".rff: " + glyphs.size() + " glyphs, line height " + lineHeight
                + ", baseline " + baseline + ", " + file + " " + size);
        // Crops to the last used row.
        return sheet.getSubimage(0, 0, SHEET_WIDTH, y + lineHeight);
    }

    /** Writes the sheet as a 1-bit paletted png: index 0 transparent, index 1 the rgb colour. */
    static void write(BufferedImage sheet, int rgb, String file) throws Exception {
        // Each cast keeps the low 8 bits of one channel.
        byte r = (byte) (rgb >> 16), gr = (byte) (rgb >> 8), b = (byte) rgb;
        // Index 0 gets alpha 0, so it is transparent; index 1 is the opaque colour.
        IndexColorModel cm = new IndexColorModel(1, 2, new byte[] {0, r}, new byte[] {0, gr},
                new byte[] {0, b}, new byte[] {0, (byte) 255});
        BufferedImage img = new BufferedImage(sheet.getWidth(), sheet.getHeight(),
                BufferedImage.TYPE_BYTE_BINARY, cm);
        for (int y = 0; y < sheet.getHeight(); y++)
            for (int x = 0; x < sheet.getWidth(); x++)
                img.getRaster().setSample(x, y, 0, (sheet.getRGB(x, y) >>> 24) >= 128 ? 1 : 0);
        File f = new File(OUT, file);
        ImageIO.write(img, "png", f);
        System.out.println(file + ": " + f.length() + " bytes, " + img.getWidth() + "x" + img.getHeight());
    }
}
