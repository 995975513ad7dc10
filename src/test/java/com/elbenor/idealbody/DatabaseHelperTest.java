/*
 * Checks the layout that loadRow returns: a 21-slot array that reorders the stored t columns after
 * the date. Slots with no column, and every slot of an id with no row, read "X".
 */
package com.elbenor.idealbody;

import static com.elbenor.idealbody.Ui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void loadRowOrdersSlotsAndMarksMissingIds() {
        insertRow("2026.01.02", "t0", "1", "t1", "h", "t2", "n", "t3", "b", "t4", "c", "t5", "f",
                "t6", "w", "t7", "wa", "t8", "hi", "t9", "th", "t10", "ca", "t11", "r");

        String[] row = row(1);
        assertEquals(21, row.length);
        // t1, t4, t6 and t11 come first, followed by t0 and then the remaining columns in order.
        // Slot 13 onward has no column.
        assertArrayEquals(new String[]{"2026.01.02", "h", "c", "w", "r", "1", "n", "b", "f", "wa", "hi", "th", "ca"},
                Arrays.copyOf(row, 13));
        assertEquals("X", row[13]);

        String[] missing = new String[21];
        Arrays.fill(missing, "X");
        assertArrayEquals(missing, row(2));
    }
}
