/*
 * Checks the history table. Two calculations, one for each sex, are stored and the table screen is
 * opened, where a background load fills score_table with one TableRow per stored row. On that
 * screen the FAB opens a progressTable dialog whose first item resets the history, which guest
 * mode refuses.
 */
package com.elbenor.idealbody;

import static com.elbenor.idealbody.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TableTest {

    /** Stores a man's and a woman's calculation, then opens the table. */
    private static TableLayout twoRowsOnTheTable(MainActivity activity) throws InterruptedException {
        type(activity, "180", "", "", "100", "", "20");
        calculate(activity);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_add, 0);
        idle();
        type(activity, "170", "", "", "90", "", "16");
        calculate(activity);
        nav(activity, R.id.nav_slideshow);
        TableLayout table = activity.findViewById(R.id.score_table);
        // The table fills from a background load, so it is polled until both rows are in.
        waitUntil(() -> table.getChildCount() == 2);
        return table;
    }

    private static void chooseReset(MainActivity activity) {
        click(activity, R.id.fab);
        // On the table screen the FAB opens an AlertDialog rather than the calculator's menu.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.progressTable), shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0);
        idle();
    }

    @Test
    public void tableShowsEachStoredRow() throws InterruptedException {
        MainActivity activity = start();
        TableLayout table = twoRowsOnTheTable(activity);
        assertEquals(2, table.getChildCount());
        TableRow man = (TableRow) table.getChildAt(0);
        TableRow woman = (TableRow) table.getChildAt(1);
        // Each row has 13 cells: cell 1 is the height, cell 4 the score and cell 5 the sex shown
        // by name rather than as 0 or 1. The last cell is as wide as the header's txt1.
        assertEquals(13, man.getChildCount());
        int columnWidth = activity.findViewById(R.id.txt1).getWidth();
        assertTrue(columnWidth > 0);
        assertEquals(columnWidth, man.getChildAt(12).getWidth());
        assertEquals("180", ((TextView) man.getChildAt(1)).getText().toString());
        assertEquals("65.77%", ((TextView) man.getChildAt(4)).getText().toString());
        assertEquals(activity.getString(R.string.Man), ((TextView) man.getChildAt(5)).getText().toString());
        assertEquals(activity.getString(R.string.Woman), ((TextView) woman.getChildAt(5)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void resetEmptiesTableAndDatabase() throws InterruptedException {
        MainActivity activity = start();
        TableLayout table = twoRowsOnTheTable(activity);
        chooseReset(activity);
        // Reset empties both the table on screen and the database.
        assertEquals(0, table.getChildCount());
        assertEquals(0, rows());

        nav(activity, R.id.nav_home);
        type(activity, "180", "", "", "100", "", "20");
        calculate(activity);
        // After a reset, the next calculation is stored as id 1 again.
        assertEquals("180", row(1)[1]);
    }

    @Test
    public void guestCannotReset() throws InterruptedException {
        MainActivity activity = start();
        TableLayout table = twoRowsOnTheTable(activity);
        // Guest mode is set straight in preferences. Reset then only shows text_dialog_guest, and
        // both rows remain.
        prefs().putBoolean("APP_IS_GUEST", true);
        chooseReset(activity);
        assertEquals(activity.getString(R.string.text_dialog_guest), toast());
        assertEquals(2, table.getChildCount());
        assertEquals(2, rows());
    }
}
