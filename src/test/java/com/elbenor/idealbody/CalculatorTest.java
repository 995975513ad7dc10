/*
 * Checks the calculator screen end to end through the Ui helpers. Each test starts a fresh
 * MainActivity, types into the ten fields, taps the FAB menu and reads back the score line, the
 * per-field strings and the stored history row. After a calculation each field shows its
 * difference from the ideal followed by the ideal, and the field is locked, so a second run needs
 * the fields cleared first. The expected numbers pin the formula: height 180, chest 100 and wrist
 * 20 give 65.77%, and each other case moves one of these.
 */
package com.elbenor.idealbody;

import static com.elbenor.idealbody.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Strips the localized prefix and its space from the score line, leaving for example "65.77%".
     */
    private static String score(MainActivity activity) {
        return text(activity, R.id.txt100).replace(activity.getString(R.string.prop1) + " ", "");
    }

    /**
     * Opens the FAB menu, clears every field with fab3 and closes the menu before typing. After a
     * calculation the fields hold result strings and are not focusable, and calculating over a
     * shown result only warns.
     */
    private static void recalculate(MainActivity activity, String... values) {
        click(activity, R.id.fab);
        click(activity, R.id.fab3);
        click(activity, R.id.fab);
        type(activity, values);
        calculate(activity);
    }

    @Test
    public void calculateShowsStoresAndLocks() {
        MainActivity activity = start();
        type(activity, "180", "", "", "100", "", "20");
        calculate(activity);

        assertEquals(activity.getString(R.string.prop1) + " 65.77%", text(activity, R.id.txt100));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt100).getVisibility());
        // Height and wrist come back unchanged with a 0.0 difference, and the empty neck field
        // shows its ideal 43.1 with 0.0. Chest 100 against the ideal 127.0 shows +27.0, the ideal
        // minus the input.
        assertEquals("0.0 180.0", text(activity, R.id.et1));
        assertEquals("0.0 43.1", text(activity, R.id.et2));
        assertEquals("+27.0 127.0", text(activity, R.id.et4));
        assertEquals("0.0 20.0", text(activity, R.id.et6));
        assertFalse(activity.findViewById(R.id.et1).isFocusable());

        // Row 1 is the first stored calculation: the date as yyyy.MM.dd, then height, chest,
        // wrist, the score with its percent sign and the sex index, 0 for a man.
        String[] row = row(1);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), row[0]);
        assertEquals("180", row[1]);
        assertEquals("100", row[2]);
        assertEquals("20", row[3]);
        assertEquals("65.77%", row[4]);
        assertEquals("0", row[5]);
        // The score is also kept without the percent sign, both in preferences and in the static
        // lastCalcResult.
        assertEquals("65.77", prefs().getCalcResult());
        assertEquals("65.77", MainActivity.lastCalcResult);
    }

    @Test
    public void doneOnTheLastFieldCalculates() {
        MainActivity activity = start();
        type(activity, "180", "", "", "100", "", "20");
        ((EditText) activity.findViewById(R.id.et10)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("65.77", score(activity).replace("%", ""));
        assertEquals(1, rows());
    }

    @Test
    public void missingRequiredFieldOrShownResultOnlyWarns() {
        MainActivity activity = start();
        // Wrist is left empty here, so the calculation stops with the err toast and stores
        // nothing.
        type(activity, "180", "", "", "100");
        calculate(activity);
        assertEquals(activity.getString(R.string.err), toast());
        assertEquals(0, rows());

        type(activity, "180", "", "", "100", "", "20");
        calculate(activity);
        // The second tap finds a result already shown and only warns, and the row count stays at
        // one.
        calculate(activity);
        assertEquals(activity.getString(R.string.calc_already), toast());
        assertEquals(1, rows());
    }

    @Test
    public void editBringsInputsBackAndClearEmpties() {
        MainActivity activity = start();
        type(activity, "180", "40", "", "100", "", "20");
        calculate(activity);

        // fab2 restores the raw inputs and unlocks the fields, so empty fields come back empty
        // rather than showing their ideals.
        click(activity, R.id.fab);
        click(activity, R.id.fab2);
        assertEquals("180", text(activity, R.id.et1));
        assertEquals("40", text(activity, R.id.et2));
        assertEquals("", text(activity, R.id.et3));
        assertTrue(activity.findViewById(R.id.et1).isFocusable());

        // fab3 empties and unlocks all ten fields and hides the score line.
        click(activity, R.id.fab3);
        for (int field : FIELDS) {
            assertEquals("", text(activity, field));
            assertTrue(activity.findViewById(field).isFocusable());
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txt100).getVisibility());
    }

    @Test
    public void wristBandsScaleTheIdealsForBothSexes() {
        MainActivity activity = start();
        // man: below 18, 18 to 20, above 20
        recalculate(activity, "180", "", "", "100", "", "17");
        // Wrist 17 and 21 give neck ideals of 38.8 and 46.2, against 43.1 for wrist 20, so each
        // band scales the ideals by a different amount.
        assertEquals("0.0 38.8", text(activity, R.id.et2));
        recalculate(activity, "180", "", "", "100", "", "21");
        assertEquals("0.0 46.2", text(activity, R.id.et2));

        // The sex is read from APP_PREFERENCES_Spinner3 when calculating, so writing the
        // preference switches to the woman's ideals without touching the UI.
        prefs().putInt("APP_PREFERENCES_Spinner3", 1);
        // woman: below 15, 15 to 17, above 17
        recalculate(activity, "170", "", "", "90", "", "14");
        assertEquals("0.0 29.8", text(activity, R.id.et2));
        recalculate(activity, "170", "", "", "90", "", "16");
        assertEquals("0.0 33.0", text(activity, R.id.et2));
        // Chest 90 against the woman's ideal of 96.3 at wrist 16 gives +6.3.
        assertEquals("+6.3 96.3", text(activity, R.id.et4));
        recalculate(activity, "170", "", "", "90", "", "18");
        assertEquals("0.0 36.8", text(activity, R.id.et2));
    }

    @Test
    public void scoreFormulaDependsOnOptionalFieldsAndIsClamped() {
        MainActivity activity = start();
        // A neck of 43.1, equal to its ideal, lifts the score from 65.77% to 79.54%, so a filled
        // optional field changes the result.
        recalculate(activity, "180", "43.1", "", "100", "", "20");
        assertEquals("79.54%", score(activity));
        // A chest equal to its ideal of 127 scores 100.00%. A chest of 300 falls to the 10.00%
        // floor, and a neck of 80 does not lift it above that.
        recalculate(activity, "180", "", "", "127", "", "20");
        assertEquals("100.00%", score(activity));
        recalculate(activity, "180", "", "", "300", "", "20");
        assertEquals("10.00%", score(activity));
        recalculate(activity, "180", "80", "", "300", "", "20");
        assertEquals("10.00%", score(activity));
    }

    @Test
    public void decimalCommaAndArabicIndicDigitsAreRead() {
        MainActivity activity = start();
        // A decimal comma and non-ASCII digits must still be read, and the score must match that
        // of the plain-digit inputs.
        type(activity, "180,0", "", "", "\u0661\u0660\u0660", "", "\u0662\u0660");
        calculate(activity);
        assertEquals("65.77%", score(activity));
    }

    @Test
    public void sameDaySameInputsStoreOneRow() {
        MainActivity activity = start();
        type(activity, "180", "", "", "100", "", "20");
        calculate(activity);
        click(activity, R.id.fab);
        click(activity, R.id.fab2);
        // Recalculating the restored inputs on the same day leaves one row, while changing the
        // chest to 101 adds a second row.
        click(activity, R.id.fab1);
        assertEquals(1, rows());

        click(activity, R.id.fab2);
        type(activity, "180", "", "", "101", "", "20");
        click(activity, R.id.fab1);
        assertEquals(2, rows());
        assertEquals("101", row(2)[2]);
    }
}
