package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads one asset of GameAssets.FILE_NAMES from the jar; the statics load whole images and byte arrays.
 */
public final class ImageLoader extends InputStream {
    private final InputStream in;

    /** Opens "/" + FILE_NAMES[fileIdx]; a missing file throws a RuntimeException. */
    public ImageLoader(int fileIdx) {
        // The leading slash makes the name relative to the jar's root.
        String path = "/" + GameAssets.FILE_NAMES[fileIdx];
        in = ImageLoader.class.getResourceAsStream(path);
        if (in == null) {
            throw new RuntimeException("Missing resource " + path);
        }
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }

    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    public void close() throws IOException {
        in.close();
    }

    /** The whole file, or null when it is missing or unreadable. */
    public static byte[] loadBytes(int fileIdx) {
        ImageLoader loader = null;
        try {
            loader = new ImageLoader(fileIdx);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reading stops on 0 as well as on -1 (end of stream).
            while ((n = loader.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            // Any failure, including a missing file, is reported and turned into null.
            System.out.println("Cannot read " + fileIdx + ": " + e);
            return null;
        } finally {
            if (loader != null) {
                try {
                    loader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** The image, or null when it is missing or cannot be decoded. */
    public static Image loadImage(int fileIdx) {
        return createImage(loadBytes(fileIdx));
    }

    /**
     * The paletted png drawn with the palette (PLTE and tRNS chunks) of the second png. When either
     * has no palette, the second png as it is.
     */
    public static Image loadImage(int png, int palettePng) {
        byte[] data = loadBytes(png);
        byte[] pal = loadBytes(palettePng);
        if (data == null || pal == null) {
            // With one file unreadable, the palette png is preferred over the paletted one.
            return createImage(pal != null ? pal : data);
        }
        int plte = findChunk(pal, "PLTE");
        // Both files must have a PLTE chunk for the swap to make sense.
        if (plte < 0 || findChunk(data, "PLTE") < 0) {
            return createImage(pal);
        }
        // PLTE goes in first: replaceChunk inserts a missing tRNS right after the PLTE, so the
        // PLTE must already be in place.
        byte[] result = replaceChunk(data, "PLTE", pal, plte);
        int trns = findChunk(pal, "tRNS");
        if (trns >= 0) {
            result = replaceChunk(result, "tRNS", pal, trns);
        }
        return createImage(result);
    }

    /**
     * The paletted png drawn with the given palette of a palette list (each palette: u16 colour count, then
     * that many RGB triples). The png as it is when there is no such palette.
     */
    static Image loadImage(int png, int palette, byte[] palettes) {
        byte[] data = loadBytes(png);
        int pos = 0;
        while (palettes != null && pos + 2 <= palettes.length) {
            // Big-endian u16 colour count.
            int count = ((palettes[pos] & 0xff) << 8) | (palettes[pos + 1] & 0xff);
            // The counter reaches 0 at the wanted palette; an index past the list, or a truncated
            // palette, falls through to the png as it is.
            if (palette-- == 0 && pos + 2 + count * 3 <= palettes.length && data != null
                    && findChunk(data, "PLTE") >= 0) {
                // Length (4), type (4), data, CRC (4): 16 colours give 48 data bytes and a 60-byte
                // chunk.
                byte[] chunk = new byte[12 + count * 3];
                writeInt(chunk, 0, count * 3);
                chunk[4] = 'P';
                chunk[5] = 'L';
                chunk[6] = 'T';
                chunk[7] = 'E';
                System.arraycopy(palettes, pos + 2, chunk, 8, count * 3);
                // The CRC covers type and data but not the length, as PNG requires.
                writeInt(chunk, 8 + count * 3, crc(chunk, 4, 4 + count * 3));
                // The new chunk is at offset 0 of its own array.
                return createImage(replaceChunk(data, "PLTE", chunk, 0));
            }
            pos += 2 + count * 3;
        }
        return createImage(data);
    }

    private static Image createImage(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("Bad image: " + e);
            return null;
        }
    }

    /** Offset of the chunk (its length field) in a png, or -1. */
    private static int findChunk(byte[] png, String type) {
        // Skips the 8-byte PNG signature.
        int pos = 8;
        while (pos + 8 <= png.length) {
            int len = readInt(png, pos);
            if (png[pos + 4] == type.charAt(0) && png[pos + 5] == type.charAt(1)
                    && png[pos + 6] == type.charAt(2) && png[pos + 7] == type.charAt(3)) {
                return pos;
            }
            // Chunk data length plus 12 bytes of length, type and CRC.
            pos += 12 + len;
        }
        return -1;
    }

    /** The png with its chunk of the type replaced by (or, when it has none, given) the chunk at src[at]. */
    private static byte[] replaceChunk(byte[] png, String type, byte[] src, int at) {
        int chunkLen = 12 + readInt(src, at);
        int pos = findChunk(png, type);
        int oldLen = pos < 0 ? 0 : 12 + readInt(png, pos);
        if (pos < 0) {
            // A missing tRNS goes right after the PLTE.
            pos = findChunk(png, "PLTE");
            // Assumes the png has a PLTE; callers check this before.
            pos += 12 + readInt(png, pos);
        }
        // E.g. replacing a 60-byte PLTE with a 36-byte one shrinks the png by 24 bytes.
        byte[] result = new byte[png.length - oldLen + chunkLen];
        System.arraycopy(png, 0, result, 0, pos);
        System.arraycopy(src, at, result, pos, chunkLen);
        System.arraycopy(png, pos + oldLen, result, pos + chunkLen, png.length - pos - oldLen);
        return result;
    }

    private static int readInt(byte[] b, int pos) {
        // Big-endian, as all PNG integers are.
        return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int pos, int v) {
        b[pos] = (byte) (v >> 24);
        b[pos + 1] = (byte) (v >> 16);
        b[pos + 2] = (byte) (v >> 8);
        b[pos + 3] = (byte) v;
    }

    private static int crc(byte[] b, int off, int len) {
        // CRC-32 with the reflected polynomial 0xedb88320, the checksum PNG uses.
        int c = 0xffffffff;
        for (int i = off; i < off + len; i++) {
            c ^= b[i] & 0xff;
            for (int k = 0; k < 8; k++) {
                // -(c & 1) is all ones when the low bit is set and 0 otherwise, so the polynomial
                // is applied without a branch.
                c = (c >>> 1) ^ (0xedb88320 & -(c & 1));
            }
        }
        return ~c;
    }
}
