package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one .png cut into frames by its .pck, with optional animations and tile maps.
 *
 * .pck format (big-endian, read with DataInputStream):
 * <pre>
 * u16 frameCount
 * frameCount x { s16 x, s16 y, s16 width, s16 height }   source rectangle of each frame
 * u8  animCount
 * animCount  x { u16 firstFrame, u16 lastFrame }        animations (0 = the whole sheet is one)
 * u8  layerCount
 * layerCount x { u16 tileSize, u16 columns, u16 rows,
 *                rows x columns x u16 frame }           tile maps, row by row; 0xFFFF is no tile
 * </pre>
 */
public class FrameRange {

    /** The sheet image. */
    public Image image;
    /** Source rectangle of each frame in the image. */
    public short[] frameX;
    public short[] frameY;
    public short[] widths;
    public short[] heights;
    /** First and last frame of each animation, two entries per animation. */
    public short[] sequences;
    /** Number of frames in each animation. */
    public int[] frameCounts;
    /** Tile size, column count and row count of each tile map layer. */
    public int[] sizes;
    public int[] columns;
    public int[] rows;
    /** Frame index of every cell of each tile map layer, row by row. */
    public short[][] cells;

    public FrameRange(int pngIndex, int pckIndex) {
        this.image = ImageLoader.loadImage(pngIndex);
        DataInputStream in = new DataInputStream(new ImageLoader(pckIndex));
        try {
            // This is an unsigned count, so a sheet can have up to 65535 frames.
            int count = in.readUnsignedShort();
            frameX = new short[count];
            frameY = new short[count];
            widths = new short[count];
            heights = new short[count];
            for (int i = 0; i < count; i++) {
                frameX[i] = in.readShort();
                frameY[i] = in.readShort();
                widths[i] = in.readShort();
                heights[i] = in.readShort();
            }
            int animCount = in.readUnsignedByte();
            if (animCount == 0) {
                // With no animations, the whole sheet is one animation, frames 0 to count - 1.
                sequences = new short[] { 0, (short)(count - 1) };
                frameCounts = new int[] { count };
            } else {
                sequences = new short[animCount * 2];
                frameCounts = new int[animCount];
                for (int i = 0; i < animCount; i++) {
                    sequences[i * 2] = (short)in.readUnsignedShort();
                    sequences[i * 2 + 1] = (short)in.readUnsignedShort();
                    // The range is inclusive, so frames 4 to 7 count as 4.
                    frameCounts[i] = sequences[i * 2 + 1] - sequences[i * 2] + 1;
                }
            }
            int layerCount = in.readUnsignedByte();
            sizes = new int[layerCount];
            columns = new int[layerCount];
            rows = new int[layerCount];
            cells = new short[layerCount][];
            for (int l = 0; l < layerCount; l++) {
                sizes[l] = in.readUnsignedShort();
                columns[l] = in.readUnsignedShort();
                rows[l] = in.readUnsignedShort();
                cells[l] = new short[columns[l] * rows[l]];
                for (int c = 0; c < cells[l].length; c++) {
                    // readShort turns 0xFFFF into -1, which drawTile treats as an empty cell.
                    cells[l][c] = in.readShort();
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Draws one frame at (x, y) with the given Graphics anchor. */
    public void drawFrame(Graphics g, int x, int y, int frame, int anchor) {
        drawFrame(g, x, y, frame, anchor, 0);
    }

    /** Draws one frame at (x, y) with a Graphics anchor and a Sprite transform. */
    public void drawFrame(Graphics g, int x, int y, int frame, int anchor, int transform) {
        // frame must be a valid index. The transform is a Sprite transform, applied by drawRegion
        // before anchoring.
        g.drawRegion(image, frameX[frame], frameY[frame], widths[frame], heights[frame],
                transform, x, y, anchor);
    }

    /** Draws one part (frame) of a bar centred on x with its top at y. */
    public void draw(Graphics g, int x, int y, int part) {
        drawFrame(g, x, y, part, Graphics.HCENTER | Graphics.TOP, 0);
    }

    /** Draws the tile at (row, col) of a tile map layer; empty cells draw nothing. */
    public void drawTile(Graphics g, int x, int y, int layer, int row, int col, int anchor, int transform) {
        // Cells are stored row by row, so row 2, column 3 of a 10-column layer is cell 23.
        int frame = cells[layer][row * columns[layer] + col];
        // Empty cells are negative, and only non-negative frames are drawn.
        if (frame >= 0) {
            drawFrame(g, x, y, frame, anchor, transform);
        }
    }
}
