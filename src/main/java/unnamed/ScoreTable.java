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
 * Together with {@link #index}, {@link #value} and {@link #pageSet} it is
 * round-tripped through record 0 by {@link #save()} / {@link #load()}.
 */
public final class ScoreTable implements GameConstants {

    public int index;
    public int value;
    public PageSet pageSet;
    public int[][] table;
    private GameCanvas host;

    /** Allocate the table rows and reset. */
    public ScoreTable(GameCanvas app) {
        host = app;
        this.pageSet = new PageSet();
        // 14 rows of 5 scores. save writes all 70 cells.
        this.table = new int[14][];
        for (int z = 0; z < this.table.length; z++) {
            this.table[z] = new int[5];
        }
        // reset leaves the table untouched; only clearTable zeroes it.
        this.reset();
    }


    /** Set value=-1, index=0, and reset the page set. */
    public final void reset() {
        this.value = -1;
        this.index = 0;
        this.pageSet.reset();
    }

    /**
     * Encode this table into a ByteArray and commit via
     * {@link Font#writeRecord}. Always returns true.
     */
    public final boolean save() {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);

        try
        {
            // Field order is index, value, page set, table. load must read in exactly this order.
            dataoutputstream.writeInt(this.index);
            dataoutputstream.writeInt(this.value);

            this.pageSet.write(dataoutputstream);
            this.writeTable(dataoutputstream);

            byte abyte0[] = bytearrayoutputstream.toByteArray();
            Font.writeRecord(0, abyte0);
        }
        catch (IOException ioexception)
        {
            // A failed write is only printed; save still returns true.
            ioexception.printStackTrace();
        }
        return true;
    }

    /** Pull serialized state from {@link Font#readRecord}. Returns true on
     *  full deserialization, false on missing/corrupt record. */
    public final boolean load() {
        byte abyte0[] = Font.readRecord(0);
        // A missing record returns false with every field unchanged.
        if(abyte0==null)
            return false;
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);

        try
        {
            this.index=datainputstream.readInt();
            this.value=datainputstream.readInt();
            this.pageSet.read(datainputstream);
            this.readTable(datainputstream);

        }
        catch (Exception exception)
        {
            // Fields read before the failure keep their new values.
            exception.printStackTrace();
            return false;
        }
        return true;
    }
    /** Zero every cell in {@link #table}. */
    public final void clearTable() {
        for (int z = 0; z < this.table.length; z++) {
            for (int j = 0; j < this.table[z].length; j++) {
                this.table[z][j] = 0;
            }
        }
    }

    /**
     * Sorted-insert score; returns index of insertion or -1 if the score is
     * below the row's last entry. The row is sorted descending; insertion
     * bubbles the new entry up to its proper position.
     */
    public final int insertScore(int stage, final int score) {
        int temp = this.table[stage].length;
        // A score equal to the last entry is still inserted. stage must be within 0..13.
        if (score < this.table[stage][temp - 1]) return -1;
        this.table[stage][temp - 1] = score;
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
    private void readTable(DataInputStream datainputstream)
            throws IOException
    {
        for (int z = 0; z < this.table.length; z++)
        {
            for (int j = 0; j < this.table[z].length; j++)
                this.table[z][j] = datainputstream.readInt();
        }

    }

    /** Encode {@link #table} as row-major ints. Companion of {@link #readTable}. */
    private void writeTable(DataOutputStream dataoutputstream)
            throws IOException
    {
        for (int z = 0; z < this.table.length; z++)
        {
            for (int j = 0; j < this.table[z].length; j++)
                dataoutputstream.writeInt(this.table[z][j]);
        }
    }
}
