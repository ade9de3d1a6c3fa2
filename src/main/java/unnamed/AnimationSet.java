package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * Animation frames built from pieces of named sprite sheets (FrameRanges), read from a
 * .paperdoll.bin resource. The sheets are attached by name with put after loading.
 *
 * .paperdoll.bin format (big-endian, read with DataInputStream):
 * <pre>
 * u8  partCount;  partCount x UTF partName      sheet names, in piece index order
 * s16 width, s16 height                         size of the frame box
 * u8  sequenceCount
 * sequenceCount x { u16 frameCount,
 *   frameCount x { u16 duration (ms), u8 pieceCount,
 *     pieceCount x { u8 part, u16 sheetFrame, s16 x, s16 y, u8 transform } } }
 * </pre>
 * A piece's x and y place the sheet frame's top-left corner inside the frame box; its transform
 * is a Sprite transform applied before the one the frame is drawn with.
 */
public class AnimationSet {

    /** One frame: its duration and the sheet pieces it is drawn from. */
    public static final class Frame {
        public int duration;
        /**
         * Parallel arrays with one entry per piece: sheet part index, frame within that sheet,
         * top-left inside the box, and Sprite transform.
         */
        public byte[] parts;
        public short[] sheetFrames;
        public short[] pieceX;
        public short[] pieceY;
        public byte[] transforms;
    }

    /** A list of frames. */
    public static final class Sequence {
        public Frame[] frames;
    }

    // Sprite transform matrices {a, b, c, d}: x' = a*x + b*y, y' = c*x + d*y.
    private static final int[][] MATRICES = {
        { 1, 0, 0, 1 }, { 1, 0, 0, -1 }, { -1, 0, 0, 1 }, { -1, 0, 0, -1 },
        { 0, 1, 1, 0 }, { 0, -1, 1, 0 }, { 0, 1, -1, 0 }, { 0, -1, -1, 0 }
    };

    /**
     * partNames and ranges always have the same length, and put grows both together.
     */
    public String[] partNames = new String[0];
    public FrameRange[] ranges = new FrameRange[0];
    public Sequence[] sequences = new Sequence[0];
    /** Size of the frame box. */
    public int width;
    public int height;

    public AnimationSet() {
    }

    public AnimationSet(int animDataRes) {
        DataInputStream in = new DataInputStream(new ImageLoader(animDataRes));
        try {
            int partCount = in.readUnsignedByte();
            partNames = new String[partCount];
            // Each slot stays null until put attaches the sheet for that part name.
            ranges = new FrameRange[partCount];
            for (int i = 0; i < partCount; i++) {
                partNames[i] = in.readUTF();
            }
            width = in.readShort();
            height = in.readShort();
            sequences = new Sequence[in.readUnsignedByte()];
            for (int s = 0; s < sequences.length; s++) {
                Sequence seq = new Sequence();
                seq.frames = new Frame[in.readUnsignedShort()];
                for (int f = 0; f < seq.frames.length; f++) {
                    Frame frame = new Frame();
                    frame.duration = in.readUnsignedShort();
                    int pieceCount = in.readUnsignedByte();
                    frame.parts = new byte[pieceCount];
                    frame.sheetFrames = new short[pieceCount];
                    frame.pieceX = new short[pieceCount];
                    frame.pieceY = new short[pieceCount];
                    frame.transforms = new byte[pieceCount];
                    for (int p = 0; p < pieceCount; p++) {
                        frame.parts[p] = (byte)in.readUnsignedByte();
                        frame.sheetFrames[p] = (short)in.readUnsignedShort();
                        frame.pieceX[p] = in.readShort();
                        frame.pieceY[p] = in.readShort();
                        frame.transforms[p] = (byte)in.readUnsignedByte();
                    }
                    seq.frames[f] = frame;
                }
                sequences[s] = seq;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Attaches the sheet for the part called name; a name the data does not list is appended. */
    public void put(String name, FrameRange range) {
        for (int i = 0; i < partNames.length; i++) {
            if (partNames[i].equals(name)) {
                ranges[i] = range;
                return;
            }
        }
        // Appends the name and its sheet at the same index in both arrays.
        String[] names = new String[partNames.length + 1];
        FrameRange[] sheets = new FrameRange[ranges.length + 1];
        System.arraycopy(partNames, 0, names, 0, partNames.length);
        System.arraycopy(ranges, 0, sheets, 0, ranges.length);
        names[partNames.length] = name;
        sheets[ranges.length] = range;
        partNames = names;
        ranges = sheets;
    }

    /** Shares the frame data of src and takes its own copy of the sheet list. */
    public void copyFrom(AnimationSet src) {
        // Frames are shared, so a change to a Frame shows in both sets. A put on the copy leaves
        // src's sheet list untouched.
        partNames = new String[src.partNames.length];
        System.arraycopy(src.partNames, 0, partNames, 0, partNames.length);
        ranges = new FrameRange[src.ranges.length];
        System.arraycopy(src.ranges, 0, ranges, 0, ranges.length);
        sequences = src.sequences;
        width = src.width;
        height = src.height;
    }

    /**
     * Draws frame of sequence seq. The frame box is placed at (x, y) by the Graphics anchor after
     * the Sprite transform is applied to the whole frame.
     */
    public void draw(Graphics g, int seq, int frame, int x, int y, int anchor, int transform) {
        int[] m = MATRICES[transform];
        // Box size after the transform: a quarter turn swaps width and height.
        int boxW = m[0] != 0 ? width : height;
        int boxH = m[0] != 0 ? height : width;
        if ((anchor & Graphics.HCENTER) != 0) {
            // For example, a box 40 wide with HCENTER moves x left by 20.
            x -= boxW >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= boxW;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= boxH >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= boxH;
        }
        Frame f = sequences[seq].frames[frame];
        for (int p = 0; p < f.parts.length; p++) {
            FrameRange sheet = ranges[f.parts[p]];
            int sheetFrame = f.sheetFrames[p];
            int[] pm = MATRICES[f.transforms[p]];
            int w = pm[0] != 0 ? sheet.widths[sheetFrame] : sheet.heights[sheetFrame];
            int h = pm[0] != 0 ? sheet.heights[sheetFrame] : sheet.widths[sheetFrame];
            // Piece centre relative to the box centre, in half pixels.
            int cx = 2 * f.pieceX[p] + w - width;
            int cy = 2 * f.pieceY[p] + h - height;
            // Turns the piece's centre offset with the outer transform. The piece's own size swaps
            // on a quarter turn, just like the box.
            int tx = m[0] * cx + m[1] * cy;
            int ty = m[2] * cx + m[3] * cy;
            int tw = m[0] != 0 ? w : h;
            int th = m[0] != 0 ? h : w;
            // The box centre plus the turned offset, minus half the turned piece size, halved back
            // to whole pixels.
            int left = x + ((boxW + tx - tw) >> 1);
            int top = y + ((boxH + ty - th) >> 1);
            sheet.drawFrame(g, left, top, sheetFrame, Graphics.TOP | Graphics.LEFT,
                    combine(transform, f.transforms[p]));
        }
    }

    /** The Sprite transform equal to applying inner first and then outer. */
    private static int combine(int outer, int inner) {
        int[] a = MATRICES[outer];
        int[] b = MATRICES[inner];
        int m0 = a[0] * b[0] + a[1] * b[2];
        int m1 = a[0] * b[1] + a[1] * b[3];
        int m2 = a[2] * b[0] + a[3] * b[2];
        int m3 = a[2] * b[1] + a[3] * b[3];
        for (int i = 0; i < MATRICES.length; i++) {
            int[] c = MATRICES[i];
            if (c[0] == m0 && c[1] == m1 && c[2] == m2 && c[3] == m3) {
                return i;
            }
        }
        return 0;
    }
}
