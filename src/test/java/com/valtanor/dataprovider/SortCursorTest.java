package com.valtanor.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MDSContactFragment shows the dispatchers ordered by status through SortCursor(c, 6, "Status"). */
@RunWith(RobolectricTestRunner.class)
public class SortCursorTest {

    /**
     * Index 3 is "Name" and index 6 is "Status", the columns getString(3) and getInt(6) read
     * below.
     */
    private static final String[] COLUMNS = {"_id", "Fid", "Uid", "Name", "Number", "Type", "Status", "shortNumber", "namePinyin"};

    private static void row(MatrixCursor c, int id, String name, int status) {
        c.addRow(new Object[] {id, "f", "u" + id, name, "n" + id, 2, status, "", name});
    }

    @Test
    public void rowsComeOrderedByStatusAndTiesKeepTheirNameOrder() {
        MatrixCursor c = new MatrixCursor(COLUMNS);
        // Rows go in by name, with statuses 2, 1, 2, 0, 1. Sorting on status gives D0, B1, E1, A2,
        // C2, and equal statuses keep the order they were added in.
        row(c, 1, "A", 2);
        row(c, 2, "B", 1);
        row(c, 3, "C", 2);
        row(c, 4, "D", 0);
        row(c, 5, "E", 1);

        SortCursor sorted = new SortCursor(c, 6, "Status");

        assertEquals(5, sorted.getCount());
        List<String> names = new ArrayList<String>();
        while (sorted.moveToNext()) {
            names.add(sorted.getString(3) + sorted.getInt(6));
        }
        assertEquals(List.of("D0", "B1", "E1", "A2", "C2"), names);
        assertTrue(sorted.isAfterLast());

        // random access as a list adapter does it
        assertTrue(sorted.moveToPosition(3));
        // In the order D, B, E, A, C, position 3 is A, whose _id is 1.
        assertEquals(1L, sorted.getLong(sorted.getColumnIndexOrThrow("_id")));
        assertTrue(sorted.moveToLast());
        assertTrue(sorted.isLast());
        assertEquals("C", sorted.getString(3));
        assertTrue(sorted.moveToPrevious());
        assertEquals(3, sorted.getPosition());
        assertTrue(sorted.moveToFirst());
        assertTrue(sorted.isFirst());
        assertEquals("D", sorted.getString(3));
        // Five rows give positions 0 to 4, so 5 is past the end.
        assertFalse(sorted.moveToPosition(5));
        sorted.close();
        // Closing the sorted cursor also closes the cursor it wraps.
        assertTrue(c.isClosed());
    }
}
