package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Score table and persistent state blob.
 *
 * {@link #table} holds 14 rows of five scores, each sorted descending.
 * Together with {@link #energon}, {@link #reachedLevel} and {@link #pageSet} it is
 * round-tripped through record 0 by {@link #save()} / {@link #load()}.
 */
public final class ScoreTable implements GameConstants {

    public int energon;
    public int reachedLevel;
    public PageSet pageSet;
    public int[][] table;
    private GameCanvas host;

    /** Allocate the table rows and reset. */
    public ScoreTable(GameCanvas app) {
        host = app;
        this.pageSet = new PageSet();
        // 14 rows of 5 scores. save writes all 70 cells.
        this.table = new int[14][];
        for (int row = 0; row < this.table.length; row++) {
            this.table[row] = new int[5];
        }
        // reset leaves the table untouched; only clearTable zeroes it.
        this.reset();
    }


    /** Set reachedLevel=-1, energon=0, and reset the page set. */
    public final void reset() {
        this.reachedLevel = -1;
        this.energon = 0;
        this.pageSet.reset();
    }

    /**
     * Encode this table into a ByteArray and commit via
     * {@link Font#writeRecord}. Always returns true.
     */
    public final boolean save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try
        {
            // Field order is energon, reachedLevel, page set, table. load must read in exactly this order.
            out.writeInt(this.energon);
            out.writeInt(this.reachedLevel);

            this.pageSet.write(out);
            this.writeTable(out);

            byte data[] = bytes.toByteArray();
            Font.saveRecord(0, data);
        }
        catch (IOException e)
        {
            // A failed write is only printed; save still returns true.
            e.printStackTrace();
        }
        return true;
    }

    /** Pull serialized state from {@link Font#readRecord}. Returns true on
     *  full deserialization, false on missing/corrupt record. */
    public final boolean load() {
        byte data[] = Font.loadRecord(0);
        // A missing record returns false with every field unchanged.
        if(data==null)
            return false;
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytes);

        try
        {
            this.energon=in.readInt();
            this.reachedLevel=in.readInt();
            this.pageSet.read(in);
            this.readTable(in);

        }
        catch (Exception e)
        {
            // Fields read before the failure keep their new values.
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /** Zero every cell in {@link #table}. */
    public final void clearTable() {
        for (int row = 0; row < this.table.length; row++) {
            for (int j = 0; j < this.table[row].length; j++) {
                this.table[row][j] = 0;
            }
        }
    }

    /**
     * Sorted-insert score; returns index of insertion or -1 if the score is
     * below the row's last entry. The row is sorted descending; insertion
     * bubbles the new entry up to its proper position.
     */
    public final int insertScore(int stage, final int score) {
        int rowLength = this.table[stage].length;
        // A score equal to the last entry is still inserted. stage must be within 0..13.
        if (score < this.table[stage][rowLength - 1]) return -1;
        this.table[stage][rowLength - 1] = score;
        int i = this.table[stage].length - 1;
        // Bubble up to keep sorted descending
        while (i > 0 && this.table[stage][i] > this.table[stage][i - 1]) {
            int tmp = this.table[stage][i];
            this.table[stage][i] = this.table[stage][i - 1];
            this.table[stage][i - 1] = tmp;
            i--;
        }
        return i;
    }

    /** Decode {@link #table} from row-major ints. Companion of {@link #writeTable}. */
    private void readTable(DataInputStream in)
            throws IOException
    {
        for (int row = 0; row < this.table.length; row++)
        {
            for (int j = 0; j < this.table[row].length; j++)
                this.table[row][j] = in.readInt();
        }

    }

    /** Encode {@link #table} as row-major ints. Companion of {@link #readTable}. */
    private void writeTable(DataOutputStream out)
            throws IOException
    {
        for (int row = 0; row < this.table.length; row++)
        {
            for (int j = 0; j < this.table[row].length; j++)
                out.writeInt(this.table[row][j]);
        }
    }
}
