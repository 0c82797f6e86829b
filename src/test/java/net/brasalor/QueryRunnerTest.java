/*
 * Checks QueryRunner's parsing of a reply's Data, which is already stripped of the procedure name
 * and the trailing four characters. parseRecords splits rows on ";n" and fields on ";t" into a
 * caller's list, clearing it first. parseFirstField takes the text before the first ";t" of all
 * the data. Both return 1 on success and -1 on failure.
 */
package net.brasalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parsing a reply's Data: the body "proc" + rows joined by ";n" + ";n;e" reaches the
 * handler as Data without the name and the last four characters.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryRunnerTest {
    QueryRunner runner = new QueryRunner();

    @Test
    public void rowsSplitOnNFieldsOnTAndAnEmptyLastFieldArrivesAsSpace() {
        // body: xPda2_Get_VacantS09:30:00;t공지;t내용;n10:00:00;t둘;t;n;e
        ArrayList<String[]> rows = new ArrayList<String[]>();
        // The second row ends with ";t", so its last field is empty and comes back as a single
        // space, not "".
        assertEquals(1, runner.parseRecords("09:30:00;t공지;t내용;n10:00:00;t둘;t", rows));
        assertEquals(2, rows.size());
        assertArrayEquals(new String[]{"09:30:00", "공지", "내용"}, rows.get(0));
        assertArrayEquals(new String[]{"10:00:00", "둘", " "}, rows.get(1));
    }

    @Test
    public void earlierRowsAreDroppedAndNoDataOrFailureLeavesNone() {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{"old"});
        // Empty data is a success with no rows, while null is a failure; either way, earlier rows
        // are gone.
        assertEquals(1, runner.parseRecords("", rows));
        assertEquals(0, rows.size());
        rows.add(new String[]{"old"});
        assertEquals(-1, runner.parseRecords(null, rows));
        assertEquals(0, rows.size());
    }

    @Test
    public void firstFieldIsTheTextBeforeTheFirstTabMarkOfAllData() {
        String[] f = new String[1];
        assertEquals(1, runner.parseFirstField("OK;t2;n3;t4", f));
        assertEquals("OK", f[0]);
        // A ";n" before the first ";t" is not a separator here, so it stays inside the field.
        assertEquals(1, runner.parseFirstField("A;nB;tC", f));
        assertEquals("A;nB", f[0]);
        // With no ";t" at all, the whole data is the field, and empty data returns -1.
        assertEquals(1, runner.parseFirstField("1234", f));
        assertEquals("1234", f[0]);
        assertEquals(-1, runner.parseFirstField("", f));
    }
}
