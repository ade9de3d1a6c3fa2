/*
 * Checks the campaign's bookkeeping without running the game. It covers which upgrades a PageSet
 * allows given the ones owned, and how ScoreTable places a score in one row of its table. It also
 * covers the field order that ScoreTable and the canvas's toggles write to records 0 and 1. The
 * save test uses its own ScoreTable on the host's store, then saves the canvas's table again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The rules the campaign rests on: upgrade prerequisites, the score table and the saved records. */
public class ProgressRulesTest {
    @Test
    public void anUpgradeNeedsTheTierBeforeItInItsGroupOnly() {
        PageSet owned = new PageSet();
        int[] groupStarts = {0, 5, 8, 10, 11, 16, 18};
        for (int i = 0; i < groupStarts.length; i++) {
            // The first id of each group needs nothing, while ids 1 and 17 need 0 and 16 before
            // them.
            assertTrue(owned.hasPrerequisites(groupStarts[i]));
        }
        assertFalse(owned.hasPrerequisites(1));
        assertFalse(owned.hasPrerequisites(17));
        owned.unlock(0);
        owned.unlock(1);
        assertTrue(owned.hasPrerequisites(2));
        // Owning 0 and 1 does not help 6, whose group starts at 5.
        assertFalse(owned.hasPrerequisites(6));
        owned.unlock(5);
        owned.unlock(11);
        owned.unlock(10);
        // The owned ids are 0, 1, 5, 10 and 11: two in the first group and one in each of the
        // others, which the counts and the bonus read back.
        assertEquals(2, owned.shieldTiers());
        assertEquals(1, owned.gunTiers());
        assertEquals(1, owned.lifeTiers());
        assertTrue(owned.hasCoinBonus());
    }

    @Test
    public void aScoreGoesInOrderAndOneBelowTheLastIsRefused() throws Exception {
        ScoreTable scores = new ScoreTable(Host.start());
        int[] row = scores.table[3];
        assertEquals(0, scores.insertScore(3, 50));
        assertEquals(0, scores.insertScore(3, 80));
        assertEquals(1, scores.insertScore(3, 60));
        assertEquals(80, row[0]);
        assertEquals(60, row[1]);
        assertEquals(50, row[2]);
        scores.insertScore(3, 40);
        scores.insertScore(3, 30);
        assertEquals(-1, scores.insertScore(3, 20));
        // The row is now 80, 60, 50, 40, 30. A 20 falls below the last and is refused, while a 30
        // ties the last and is placed at index 4.
        assertEquals(4, scores.insertScore(3, 30));
        assertEquals(30, row[4]);
        // Other rows are left alone.
        assertEquals(0, scores.table[2][0]);
    }

    /** Progress: energon, the level reached, one flag per upgrade, then the table row by row. */
    @Test
    public void theProgressAndSettingsRecordsKeepTheirFieldOrder() throws Exception {
        GameCanvas canvas = Host.start();
        ScoreTable scores = new ScoreTable(canvas);
        scores.energon = 640;
        scores.reachedLevel = 7;
        scores.pageSet.unlock(18);
        scores.table[13][4] = 99;
        scores.save();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Font.loadRecord(0)));
        assertEquals(640, in.readInt());
        assertEquals(7, in.readInt());
        for (int i = 0; i < PageSet.COUNT; i++) {
            assertEquals(i == 18, in.readBoolean());
        }
        // The table is 14 rows of 5, so skipping 69 ints makes the next one table[13][4], the
        // last, and the record ends after it.
        for (int i = 0; i < 14 * 5 - 1; i++) {
            in.readInt();
        }
        assertEquals(99, in.readInt());
        assertEquals(-1, in.read());

        canvas.toggles.save();
        in = new DataInputStream(new ByteArrayInputStream(Font.loadRecord(1)));
        assertEquals(canvas.toggles.vibrationOn, in.readBoolean());
        assertEquals(canvas.toggles.language, in.readInt());
        assertEquals(canvas.toggles.soundOn, in.readBoolean());
        // Record 0 is written again from the canvas's own table, replacing what this test's
        // ScoreTable saved.
        canvas.scores.save();
    }
}
