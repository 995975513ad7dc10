/*
 * Turns ten typed measurements into an ideal value for each field and a score between 10 and 100,
 * then writes each field's difference and ideal back into the field itself. calculate is the hub.
 * It needs fields one, four and six to parse as non-zero. It saves the raw texts to preferences
 * and, for non-guests, to a history database row, then picks one of two formula sets from the
 * stored APP_PREFERENCES_Spinner3 choice and scores the deviations. Because results replace the
 * inputs, a second run sees text that toD reads as 0, which is how the fragment tells a finished
 * calculation from missing input. loadInputs, called from onCreateView, restores the saved texts,
 * and onStart locks or unlocks the fields with the same prefix test.
 */
package com.elbenor.idealbody;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;


public final class CalculatorFragment extends Fragment implements View.OnClickListener{

    /**
     * Ten entry fields bound from et1..et10 in onCreateView; after calculate each one also holds
     * its own difference and ideal.
     */
    EditText firstInput;
    EditText secondInput;
    EditText thirdInput;
    EditText fourthInput;
    EditText fifthInput;
    EditText sixthInput;
    EditText seventhInput;
    EditText eighthInput;
    EditText ninthInput;
    EditText tenthInput;
    /**
     * Score label; loadInputs hides it and calculate shows it once the three required fields parse
     * as non-zero.
     */
    TextView resultView;
    /**
     * Application context from onCreateView, passed to the toast and to every database call.
     */
    private Context appContext;
    // intermediate estimates of the ten measurements and their ideal values
    private double primary1, primary2, primary3, primary4, primary5, primary6, primary7, primary8, primary9, primary10,
            secondary1, secondary2, secondary3, secondary4, secondary5, secondary6, secondary7, secondary8, secondary9, secondary10,
            tertiary1, tertiary2, tertiary3, tertiary4, tertiary5, tertiary6, tertiary7, tertiary8, tertiary9, tertiary10,
            ideal1, ideal2, ideal3, ideal4, ideal5, ideal6, ideal7, ideal8, ideal9, ideal10;
    /**
     * Per-field penalty, |ideal × (ideal − entered)| / 100, or 0 when the field parses to 0; the
     * ten are summed into totalScore.
     */
    private double deviation1, deviation2, deviation3, deviation4, deviation5, deviation6, deviation7, deviation8, deviation9, deviation10;
    /**
     * Final score, clamped into 10..100 before it is shown and stored.
     */
    private double totalScore;
    /**
     * Ten signed difference strings in field order, rebuilt by computeDifferenceStrings on each
     * run that reaches the scoring step.
     */
    private ArrayList<String> differenceTexts = new ArrayList<>();
    /**
     * History store; calculate reads its latest row and may append a new one.
     */
    private DatabaseHelper historyDb;
    /**
     * Preference wrapper that holds the guest flag, the saved inputs under APP_et* and APP_2et*,
     * and the formula choice.
     */
    PreferenceStore prefs;


    /**
     * With true, 17 gives 0.96, 19 gives 1 and 21 gives 1.05. With false the neutral band is
     * 15..17 inclusive, so 16 gives 1. A NaN value fails every comparison and keeps the default of
     * 1.
     */
    private static double correctionFactor(Boolean b, double v) {
        // correction factor from the sixth measurement; the flag selects the threshold set
        double a = 1;
        if (b) {
            if (v < 18) a = .96;
            else if (v >= 18 && v <= 20) a = 1;
            else if (v > 20) a = 1.05;
        } else {
            if (v < 15) a = .96;
            else if (v >= 15 && v <= 17) a = 1;
            else if (v > 17) a = 1.05;
        }
        return a;
    }

    /**
     * Colours a difference red when it starts with '+', which means the ideal is above the entered
     * value, and blue otherwise, including negative differences and the unsigned zero.
     */
    private static ForegroundColorSpan signColorSpan(String startWithSign) {
        final ForegroundColorSpan red = new ForegroundColorSpan(Color.RED);
        final ForegroundColorSpan blue = new ForegroundColorSpan(Color.BLUE);
        return startWithSign.startsWith("+") ? red : blue;
    }

    /**
     * Only positive values get an explicit '+'; negatives already carry '-' from String.format,
     * and zero gets no sign.
     */
    private static String signPrefix(Double v) {
        return v > 0 ? "+" : "";
    }

    /**
     * Shows msg in the custom toast_layout view, centred at the bottom and 35 pixels up, for the
     * long duration. It reads the activity's inflater, so the fragment must be attached.
     */
    private void showToast(String msg) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View toastView = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
        ((TextView) toastView.findViewById(R.id.text)).setText(msg);
        Toast toast = new Toast(appContext);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Reads APP_IS_GUEST, which is false when unset; it decides which preference keys hold the
     * inputs and whether history is written.
     */
    public final Boolean isGuest() {
        return prefs.getBoolean("APP_IS_GUEST", false);
    }

    /**
     * Maps commas to dots and Arabic-Indic digits to ASCII before parsing, so "١٧٠,٥" reads as
     * 170.5. Any parse failure returns 0.0. That includes empty text and result text such as "+2.0
     * 32.0", whose inner space makes Double.valueOf throw. Callers treat 0 as "not entered".
     */
    private static double toD(final String text) {
        double res;
        try {
            res = Double.valueOf(text
                    .replaceAll(",", ".")
                .replaceAll("١", "1")
                .replaceAll("٢", "2")
                .replaceAll("٣", "3")
                .replaceAll("٤", "4")
                .replaceAll("٥", "5")
                .replaceAll("٦", "6")
                .replaceAll("٧", "7")
                .replaceAll("٨", "8")
                .replaceAll("٩", "9")
                .replaceAll("٠", "0")
            );
        } catch (Exception e) {
            res = 0.0;
        }
        return res;
    }

    /**
     * One decimal in the default locale, so the separator may be a comma; if formatting throws,
     * the result is an empty string.
     */
    private static String fmt1(Double v) {
        try {
            return String.format("%.1f", v);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Two decimals, used for the score in the label, in the history row and in preferences.
     */
    private static String fmt2(Double v) {
        try {
            return String.format("%.2f", v);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stops the fields from being edited while they show results. On Android setFocusable(false)
     * also clears focusability in touch mode, which is why enableInputs has to set both flags
     * back.
     */
    private void disableInputs() {
        firstInput.setFocusable(false);
        secondInput.setFocusable(false);
        thirdInput.setFocusable(false);
        fourthInput.setFocusable(false);
        fifthInput.setFocusable(false);
        sixthInput.setFocusable(false);
        seventhInput.setFocusable(false);
        eighthInput.setFocusable(false);
        ninthInput.setFocusable(false);
        tenthInput.setFocusable(false);
    }

    /**
     * For each field, formats ideal minus entered with one decimal, prefixed by signPrefix, or
     * writes "0.0" when the entry parses to 0. For example, entered 30 with ideal 32 gives "+2.0".
     * It must run after the ideals are set and before calculate overwrites the fields.
     */
    private void computeDifferenceStrings() {
        differenceTexts.clear();
        differenceTexts.add(toD(firstInput.getText().toString()) == 0 ? "0.0" : signPrefix(ideal1 - toD(firstInput.getText().toString())) + String.format("%.1f", (ideal1 - toD(firstInput.getText().toString()))));
        differenceTexts.add(toD(secondInput.getText().toString()) == 0 ? "0.0" : signPrefix(ideal2 - toD(secondInput.getText().toString())) + String.format("%.1f", (ideal2 - toD(secondInput.getText().toString()))));
        differenceTexts.add(toD(thirdInput.getText().toString()) == 0 ? "0.0" : signPrefix(ideal3 - toD(thirdInput.getText().toString())) + String.format("%.1f", (ideal3 - toD(thirdInput.getText().toString()))));
        differenceTexts.add(toD(fourthInput.getText().toString()) == 0 ? "0.0" : signPrefix(ideal4 - toD(fourthInput.getText().toString())) + String.format("%.1f", (ideal4 - toD(fourthInput.getText().toString()))));
        differenceTexts.add(toD(fifthInput.getText().toString()) == 0 ? "0.0" : signPrefix(ideal5 - toD(fifthInput.getText().toString())) + String.format("%.1f", (ideal5 - toD(fifthInput.getText().toString()))));
        differenceTexts.add(toD(sixthInput.getText().toString()) == 0 ? "0.0" : signPrefix(ideal6 - toD(sixthInput.getText().toString())) + String.format("%.1f", (ideal6 - toD(sixthInput.getText().toString()))));
        differenceTexts.add(toD(seventhInput.getText().toString()) == 0 ? "0.0" : signPrefix(ideal7 - toD(seventhInput.getText().toString())) + String.format("%.1f", (ideal7 - toD(seventhInput.getText().toString()))));
        differenceTexts.add(toD(eighthInput.getText().toString()) == 0 ? "0.0" : signPrefix(ideal8 - toD(eighthInput.getText().toString())) + String.format("%.1f", (ideal8 - toD(eighthInput.getText().toString()))));
        differenceTexts.add(toD(ninthInput.getText().toString()) == 0 ? "0.0" : signPrefix(ideal9 - toD(ninthInput.getText().toString())) + String.format("%.1f", (ideal9 - toD(ninthInput.getText().toString()))));
        differenceTexts.add(toD(tenthInput.getText().toString()) == 0 ? "0.0" : signPrefix(ideal10 - toD(tenthInput.getText().toString())) + String.format("%.1f", (ideal10 - toD(tenthInput.getText().toString()))));
    }


    /**
     * Undoes disableInputs. Both flags are restored because a field that is focusable but not
     * focusable in touch mode cannot be tapped into.
     */
    public final void enableInputs() {
        firstInput.setFocusable(true);
        secondInput.setFocusable(true);
        thirdInput.setFocusable(true);
        fourthInput.setFocusable(true);
        fifthInput.setFocusable(true);
        sixthInput.setFocusable(true);
        seventhInput.setFocusable(true);
        eighthInput.setFocusable(true);
        ninthInput.setFocusable(true);
        tenthInput.setFocusable(true);

        firstInput.setFocusableInTouchMode(true);
        secondInput.setFocusableInTouchMode(true);
        thirdInput.setFocusableInTouchMode(true);
        fourthInput.setFocusableInTouchMode(true);
        fifthInput.setFocusableInTouchMode(true);
        sixthInput.setFocusableInTouchMode(true);
        seventhInput.setFocusableInTouchMode(true);
        eighthInput.setFocusableInTouchMode(true);
        ninthInput.setFocusableInTouchMode(true);
        tenthInput.setFocusableInTouchMode(true);
    }

    public final void calculate() {

        // Only fields one, four and six are required; the other seven count as skipped when they
        // parse to 0. Saving happens before the try block, so the inputs and any history row stay
        // even if the later computation throws.
        if (toD(firstInput.getText().toString()) != 0 && toD(fourthInput.getText().toString()) != 0 && toD(sixthInput.getText().toString()) != 0) {
            resultView.setVisibility(View.VISIBLE);
            // Non-guests keep their inputs under APP_et*, the keys loadInputs reads back for them;
            // guests get a notice instead.
            if (!isGuest()) {
                prefs.putString("APP_et1", firstInput.getText().toString());
                prefs.putString("APP_et2", secondInput.getText().toString());
                prefs.putString("APP_et3", thirdInput.getText().toString());
                prefs.putString("APP_et4", fourthInput.getText().toString());
                prefs.putString("APP_et5", fifthInput.getText().toString());
                prefs.putString("APP_et6", sixthInput.getText().toString());
                prefs.putString("APP_et7", seventhInput.getText().toString());
                prefs.putString("APP_et8", eighthInput.getText().toString());
                prefs.putString("APP_et9", ninthInput.getText().toString());
                prefs.putString("APP_et10", tenthInput.getText().toString());

                // Adding to DB
                if (!isGuest()) {
                    // Loads the row at position countRows and compares its date in column 0 and
                    // its stored texts with today's date and the current fields. Fields one to ten
                    // map to columns 1, 6, 7, 2, 8, 3, 9, 10, 11, 12. A new row is added only when
                    // something differs, so repeating the same inputs on the same day adds
                    // nothing.
                    String[] row = historyDb.loadRow(appContext, historyDb.countRows(appContext));
                    // yyyy.MM.dd in the default locale; the same string is stored and compared
                    // against row[0].
                    String currentDataString = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
                    boolean valuesAreNeedToBeUpdated =
                            !((currentDataString.equals(row[0]))
                                    && (firstInput.getText().toString().equals(row[1]))
                                    && (secondInput.getText().toString().equals(row[6]))
                                    && (thirdInput.getText().toString().equals(row[7]))
                                    && (fourthInput.getText().toString().equals(row[2]))
                                    && (fifthInput.getText().toString().equals(row[8]))
                                    && (sixthInput.getText().toString().equals(row[3]))
                                    && (seventhInput.getText().toString().equals(row[9]))
                                    && (eighthInput.getText().toString().equals(row[10]))
                                    && (ninthInput.getText().toString().equals(row[11]))
                                    && (tenthInput.getText().toString().equals(row[12])));
                    if (valuesAreNeedToBeUpdated) {
                        // Inserts a row holding only today's date, then fills t0..t10 through
                        // updateColumn at the new row count. t0 records the formula choice and
                        // t1..t10 the raw field texts. The insert must come before countRows so
                        // that rowPosition points at the new row.
                        historyDb.helper = new DatabaseHelper(appContext);
                        ContentValues values = new ContentValues();
                        SQLiteDatabase writableDatabase = historyDb.helper.getWritableDatabase();
                        values.put("data", currentDataString);
                        writableDatabase.insert("dataTable", null, values);
                        historyDb.helper.close();
                        int rowPosition = historyDb.countRows(appContext);
                        historyDb.updateColumn(appContext, rowPosition, "t0", String.valueOf(prefs.getInt("APP_PREFERENCES_Spinner3", 0)));
                        historyDb.updateColumn(appContext, rowPosition, "t1", firstInput.getText().toString());
                        historyDb.updateColumn(appContext, rowPosition, "t2", secondInput.getText().toString());
                        historyDb.updateColumn(appContext, rowPosition, "t3", thirdInput.getText().toString());
                        historyDb.updateColumn(appContext, rowPosition, "t4", fourthInput.getText().toString());
                        historyDb.updateColumn(appContext, rowPosition, "t5", fifthInput.getText().toString());
                        historyDb.updateColumn(appContext, rowPosition, "t6", sixthInput.getText().toString());
                        historyDb.updateColumn(appContext, rowPosition, "t7", seventhInput.getText().toString());
                        historyDb.updateColumn(appContext, rowPosition, "t8", eighthInput.getText().toString());
                        historyDb.updateColumn(appContext, rowPosition, "t9", ninthInput.getText().toString());
                        historyDb.updateColumn(appContext, rowPosition, "t10", tenthInput.getText().toString());
                    }
                }
            } else {
                showToast(getString(R.string.text_dialog_guest));
            }
            // APP_2et* is written for every user, guests included, and is the key set loadInputs
            // reads in guest mode.
            prefs.putString("APP_2et1", firstInput.getText().toString());
            prefs.putString("APP_2et2", secondInput.getText().toString());
            prefs.putString("APP_2et3", thirdInput.getText().toString());
            prefs.putString("APP_2et4", fourthInput.getText().toString());
            prefs.putString("APP_2et5", fifthInput.getText().toString());
            prefs.putString("APP_2et6", sixthInput.getText().toString());
            prefs.putString("APP_2et7", seventhInput.getText().toString());
            prefs.putString("APP_2et8", eighthInput.getText().toString());
            prefs.putString("APP_2et9", ninthInput.getText().toString());
            prefs.putString("APP_2et10", tenthInput.getText().toString());
            try {
                // Choice 0 blends three estimates for each measurement. The primary values scale
                // field four, the secondary values scale field six, and the tertiary values scale
                // field one, except tertiary5 and tertiary8, which reuse the secondary values.
                // Ideals one and six are the entered values themselves.
                if (prefs.getInt("APP_PREFERENCES_Spinner3", 0) == 0)
                {
                    primary1 = toD(firstInput.getText().toString());
                    primary2 = toD(fourthInput.getText().toString()) * 0.38;
                    primary3 = toD(fourthInput.getText().toString()) * 0.36;
                    primary4 = toD(fourthInput.getText().toString()) * 1;
                    primary5 = toD(fourthInput.getText().toString()) * 0.3;
                    primary6 = toD(sixthInput.getText().toString());
                    primary7 = toD(fourthInput.getText().toString()) * 0.75;
                    primary8 = toD(fourthInput.getText().toString()) * 0.9;
                    primary9 = toD(fourthInput.getText().toString()) * 0.54;
                    primary10 = toD(fourthInput.getText().toString()) * 0.36;
                    secondary1 = toD(firstInput.getText().toString());
                    secondary2 = toD(sixthInput.getText().toString()) * 2.41;
                    secondary3 = toD(sixthInput.getText().toString()) * 2.41;
                    secondary4 = toD(sixthInput.getText().toString()) * 6.5;
                    secondary5 = toD(sixthInput.getText().toString()) * 1.89;
                    secondary6 = toD(sixthInput.getText().toString());
                    secondary7 = toD(sixthInput.getText().toString()) * 4.55;
                    secondary8 = toD(sixthInput.getText().toString()) * 5.53;
                    secondary9 = toD(sixthInput.getText().toString()) * 3.45;
                    secondary10 = toD(sixthInput.getText().toString()) * 2.22;
                    tertiary1 = toD(firstInput.getText().toString());
                    tertiary2 = toD(firstInput.getText().toString()) * 0.23;
                    tertiary3 = toD(firstInput.getText().toString()) * 0.23;
                    tertiary4 = toD(firstInput.getText().toString()) * 0.62;
                    tertiary5 = secondary5;
                    tertiary6 = toD(sixthInput.getText().toString());
                    tertiary7 = toD(firstInput.getText().toString()) * 0.45;
                    tertiary8 = secondary8;
                    tertiary9 = toD(firstInput.getText().toString()) * 0.34;
                    tertiary10 = toD(firstInput.getText().toString()) * 0.23;
                    // Passing true selects the 18..20 band. For example, with a sixth
                    // reading of 22 the factor is 1.05, so every derived ideal grows by 5%.
                    double factor = correctionFactor(true, toD(sixthInput.getText().toString()));
                    ideal1 = toD(firstInput.getText().toString());
                    // With field one at 170, field four at 16 and field six at 19, the factor is
                    // 1. Then primary2 is 6.08, secondary2 is 45.79 and tertiary2 is 39.1, so
                    // ideal2 = (12.16 + 137.37 + 117.3) / 8 ≈ 33.35.
                    ideal2 = (primary2 * 2 + secondary2 * 3 + tertiary2 * 3) / 8 * factor;
                    ideal3 = (primary3 + secondary3 * 2 + tertiary3 * 2) / 5 * factor;
                    ideal4 = (secondary4 * 2 + tertiary4 * 2) / 4 * factor * 1.051;
                    ideal5 = (primary5 + secondary5 * 2 + tertiary5 * 2) / 5 * factor;
                    ideal6 = toD(sixthInput.getText().toString());
                    ideal7 = (primary7 + secondary7 * 2 + tertiary7 * 2) / 5 * factor * 1.045;
                    ideal8 = (primary8 + secondary8 * 2 + tertiary8 * 2) / 5 * factor;
                    ideal9 = (primary9 + secondary9 * 2 + tertiary9 * 2) / 5 * factor;
                    ideal10 = (primary10 + secondary10 * 2 + tertiary10 * 3) / 6 * factor;
                } else {
                    // Every other choice derives the ideals from fields one and six only; field
                    // four is still required by the entry check and is compared against ideal4.
                    primary1 = toD(firstInput.getText().toString());
                    primary2 = toD(firstInput.getText().toString()) * 0.20;
                    primary3 = toD(firstInput.getText().toString()) * 0.19;
                    primary4 = toD(firstInput.getText().toString()) * 0.53;
                    primary5 = toD(firstInput.getText().toString()) * 0.15;
                    primary6 = toD(sixthInput.getText().toString());
                    primary7 = toD(firstInput.getText().toString()) * 0.38;
                    primary8 = toD(firstInput.getText().toString()) * 0.53;
                    primary9 = toD(firstInput.getText().toString()) * 0.28;
                    primary10 = toD(firstInput.getText().toString()) * 0.21;
                    secondary1 = toD(firstInput.getText().toString());
                    secondary2 = toD(sixthInput.getText().toString()) * 2;
                    secondary3 = toD(sixthInput.getText().toString()) * 1.94;
                    // secondary4, secondary7 and secondary8 all build on secondary2, so each one
                    // scales with field six.
                    secondary4 = secondary2 * 2 * 1.6;
                    secondary5 = toD(firstInput.getText().toString()) * .15;
                    secondary6 = toD(sixthInput.getText().toString());
                    secondary7 = secondary2 * 2;
                    secondary8 = secondary7 * 1.6;
                    secondary9 = toD(firstInput.getText().toString()) * 0.28;
                    secondary10 = toD(sixthInput.getText().toString()) * 2.04;
                    // Passing false selects the 15..17 band. This branch averages only
                    // two estimates per measurement.
                    double factor = correctionFactor(false, toD(sixthInput.getText().toString()));
                    ideal1 = toD(firstInput.getText().toString());
                    // With field one at 160 and field six at 16, the factor is 1. ideal2 = (32 +
                    // 32) / 2 = 32, and ideal4 = (84.8 + 102.4) / 2 = 93.6.
                    ideal2 = (primary2 + secondary2) / 2 * factor;
                    ideal3 = (primary3 + secondary3) / 2 * factor * 0.931;
                    ideal4 = (primary4 + secondary4) / 2 * factor;
                    ideal5 = (primary5 + secondary5) / 2 * factor;
                    ideal6 = toD(sixthInput.getText().toString());
                    ideal7 = (primary7 + secondary7) / 2 * factor * 1.045;
                    ideal8 = (primary8 + secondary8) / 2 * factor;
                    ideal9 = (primary9 + secondary9) / 2 * factor;
                    ideal10 = (primary10 + secondary10) / 2 * factor;
                }
                // getting deviation between entered and calculated values
                computeDifferenceStrings();
                totalScore = 10;
                // The deviations for fields one and six always come out as 0, because ideal1 and
                // ideal6 equal the entries. For another field, ideal 33.35 with entry 35 gives
                // |33.35 × −1.65| / 100 ≈ 0.55.
                if (toD(firstInput.getText().toString()) != 0) {
                    deviation1 = Math.abs((ideal1) * ((ideal1) - toD(firstInput.getText().toString())) / 100);
                } else {
                    deviation1 = 0;
                    totalScore -=1;
                }
                if (toD(secondInput.getText().toString()) != 0) {
                    deviation2 = Math.abs(ideal2 * (ideal2 - toD(secondInput.getText().toString())) / 100);
                } else {
                    deviation2 = 0;
                    totalScore -=1;
                }
                if (toD(thirdInput.getText().toString()) != 0) {
                    deviation3 = Math.abs(ideal3 * (ideal3 - toD(thirdInput.getText().toString())) / 100);
                } else {
                    deviation3 = 0;
                    totalScore -=1;
                }
                if (toD(fourthInput.getText().toString()) != 0) {
                    deviation4 = Math.abs(ideal4 * (ideal4 - toD(fourthInput.getText().toString())) / 100);
                } else {
                    deviation4 = 0;
                    totalScore -=1;
                }
                if (toD(fifthInput.getText().toString()) != 0) {
                    deviation5 = Math.abs(ideal5 * (ideal5 - toD(fifthInput.getText().toString())) / 100);
                } else {
                    deviation5 = 0;
                    totalScore -=1;
                }
                if (toD(sixthInput.getText().toString()) != 0) {
                    deviation6 = Math.abs(ideal6 * (ideal6 - toD(sixthInput.getText().toString())) / 100);
                } else {
                    deviation6 = 0;
                    totalScore -=1;
                }
                if (toD(seventhInput.getText().toString()) != 0) {
                    deviation7 = Math.abs(ideal7 * (ideal7 - toD(seventhInput.getText().toString())) / 100);
                } else {
                    deviation7 = 0;
                    totalScore -=1;
                }
                if (toD(eighthInput.getText().toString()) != 0) {
                    deviation8 = Math.abs(ideal8 * (ideal8 - toD(eighthInput.getText().toString())) / 100);
                } else {
                    deviation8 = 0;
                    totalScore -=1;
                }
                if (toD(ninthInput.getText().toString()) != 0) {
                    deviation9 = Math.abs(ideal9 * (ideal9 - toD(ninthInput.getText().toString())) / 100);
                } else {
                    deviation9 = 0;
                    totalScore -=1;
                }
                if (toD(tenthInput.getText().toString()) != 0) {
                    deviation10 = Math.abs(ideal10 * (ideal10 - toD(tenthInput.getText().toString())) / 100);
                } else {
                    deviation10 = 0;
                    totalScore -=1;
                }
                // When any optional field was entered, the score is 105.21 minus 0.75 times the
                // deviation sum. A sum of 20 gives 90.21, while a sum of 2 gives 103.71, which is
                // capped at 100. Scores of 99.9 and above become 100, and anything below 10 is
                // raised to 10.
                if (toD(secondInput.getText().toString()) != 0 || toD(thirdInput.getText().toString()) != 0 || toD(fifthInput.getText().toString()) != 0 || toD(seventhInput.getText().toString()) != 0 || toD(eighthInput.getText().toString()) != 0 || toD(ninthInput.getText().toString()) != 0 || toD(tenthInput.getText().toString()) != 0) {

                    totalScore = 105.21 - 0.75 * (deviation1 + deviation2 + deviation3 + deviation4 + deviation5 + deviation6 + deviation7 + deviation8 + deviation9 + deviation10);
                    if (totalScore >= 99.9) {
                        totalScore = 100;
                    }
                    if (totalScore < 10) {
                        totalScore = 10;
                    }
                } else { //only three indicators

                    // With only the required fields, the deviations for fields one and six are 0,
                    // so the score is 100 minus the field-four deviation, clamped the same way.
                    totalScore = 100 - (deviation1 + deviation2 + deviation3 + deviation4 + deviation5 + deviation6 + deviation7 + deviation8 + deviation9 + deviation10);
                    if (totalScore >= 99.9) {
                        totalScore = 100;
                    }
                    if (totalScore < 10) {
                        totalScore = 10;
                    }
                }
                // The label shows the prop1 string, the score with two decimals and a percent
                // sign.
                resultView.setText(String.format("%s %s%%", getResources().getString(R.string.prop1), fmt2(totalScore)));
                // countRows is read again here, so t11 lands on the row just added, or on the
                // latest existing row when no new row was needed.
                int resultRow = historyDb.countRows(appContext);
                if (!isGuest()) {
                    historyDb.updateColumn(appContext, resultRow, "t11", fmt2(totalScore) + "%");
                    // Writes through the wrapper's underlying SharedPreferences; apply saves
                    // asynchronously.
                    SharedPreferences.Editor editor = prefs.prefs.edit();
                    editor.putString("PREF_CALC_RESULT", fmt2(totalScore));
                    editor.apply();
                }

                // Also set for guests; MainActivity reads it through a static field.
                MainActivity.lastCalcResult = fmt2(totalScore);

                // Each field becomes "difference ideal", such as "+2.0 32.0", with only the
                // difference coloured; a single builder is cleared and reused for all ten fields.
                SpannableStringBuilder editable = new SpannableStringBuilder();
                editable.append(differenceTexts.get(0)).append(" ").append(fmt1(ideal1));
                editable.setSpan(signColorSpan(differenceTexts.get(0)), 0, differenceTexts.get(0).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                firstInput.setText(editable);

                editable.clear();
                editable.append(differenceTexts.get(1)).append(" ").append(fmt1(ideal2));
                editable.setSpan(signColorSpan(differenceTexts.get(1)), 0, differenceTexts.get(1).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                secondInput.setText(editable);

                editable.clear();
                editable.append(differenceTexts.get(2)).append(" ").append(fmt1(ideal3));
                editable.setSpan(signColorSpan(differenceTexts.get(2)), 0, differenceTexts.get(2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                thirdInput.setText(editable);

                editable.clear();
                editable.append(differenceTexts.get(3)).append(" ").append(fmt1(ideal4));
                editable.setSpan(signColorSpan(differenceTexts.get(3)), 0, differenceTexts.get(3).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                fourthInput.setText(editable);

                editable.clear();
                editable.append(differenceTexts.get(4)).append(" ").append(fmt1(ideal5));
                editable.setSpan(signColorSpan(differenceTexts.get(4)), 0, differenceTexts.get(4).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                fifthInput.setText(editable);

                editable.clear();
                editable.append(differenceTexts.get(5)).append(" ").append(fmt1(ideal6));
                editable.setSpan(signColorSpan(differenceTexts.get(5)), 0, differenceTexts.get(5).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sixthInput.setText(editable);

                editable.clear();
                editable.append(differenceTexts.get(6)).append(" ").append(fmt1(ideal7));
                editable.setSpan(signColorSpan(differenceTexts.get(6)), 0, differenceTexts.get(6).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                seventhInput.setText(editable);

                editable.clear();
                editable.append(differenceTexts.get(7)).append(" ").append(fmt1(ideal8));
                editable.setSpan(signColorSpan(differenceTexts.get(7)), 0, differenceTexts.get(7).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                eighthInput.setText(editable);

                editable.clear();
                editable.append(differenceTexts.get(8)).append(" ").append(fmt1(ideal9));
                editable.setSpan(signColorSpan(differenceTexts.get(8)), 0, differenceTexts.get(8).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ninthInput.setText(editable);

                editable.clear();
                editable.append(differenceTexts.get(9)).append(" ").append(fmt1(ideal10));
                editable.setSpan(signColorSpan(differenceTexts.get(9)), 0, differenceTexts.get(9).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tenthInput.setText(editable);
                editable.clear();


                // Locks the fields while they show results. onStart and the else branch of
                // calculate detect this state by the "0.0 " prefix, or fmt1's own zero.
                disableInputs();

            } catch (Exception e) {
                // Any exception after the inputs were saved only shows the generic error toast;
                // the fields keep whatever state they had reached.
                showToast(getResources().getString(R.string.err));
            }
        } else {

            // A required field parsed to 0, so either input is missing or the fields already show
            // results. After a run, fields one and six always begin with a zero difference, so
            // that prefix on both means calc_already; anything else is treated as an input error.
            if (!firstInput.getText().toString().isEmpty() &&
                    !sixthInput.getText().toString().isEmpty() &&
                    (firstInput.getText().toString().replace(",", ".").startsWith("0.0 ") || firstInput.getText().toString().startsWith(fmt1(0.0) + " ")) &&
                    (sixthInput.getText().toString().replace(",", ".").startsWith("0.0 ") || sixthInput.getText().toString().startsWith(fmt1(0.0) + " "))
            )
            {
                showToast(getResources().getString(R.string.calc_already));
            } else {
                showToast(getResources().getString(R.string.err));
            }
        }
    }

    /**
     * Refills the fields from the guest or non-guest key set, with empty text when a key is unset,
     * and hides the score until the next calculate. It uses prefs and the bound views, so
     * onCreateView calls it only after both exist.
     */
    public final void loadInputs() {
        resultView.setVisibility(View.INVISIBLE);
        if (!isGuest()) {
            firstInput.setText(prefs.getString("APP_et1", ""));
            secondInput.setText(prefs.getString("APP_et2", ""));
            thirdInput.setText(prefs.getString("APP_et3", ""));
            fourthInput.setText(prefs.getString("APP_et4", ""));
            fifthInput.setText(prefs.getString("APP_et5", ""));
            sixthInput.setText(prefs.getString("APP_et6", ""));
            seventhInput.setText(prefs.getString("APP_et7", ""));
            eighthInput.setText(prefs.getString("APP_et8", ""));
            ninthInput.setText(prefs.getString("APP_et9", ""));
            tenthInput.setText(prefs.getString("APP_et10", ""));
        } else {
            firstInput.setText(prefs.getString("APP_2et1", ""));
            secondInput.setText(prefs.getString("APP_2et2", ""));
            thirdInput.setText(prefs.getString("APP_2et3", ""));
            fourthInput.setText(prefs.getString("APP_2et4", ""));
            fifthInput.setText(prefs.getString("APP_2et5", ""));
            sixthInput.setText(prefs.getString("APP_2et6", ""));
            seventhInput.setText(prefs.getString("APP_2et7", ""));
            eighthInput.setText(prefs.getString("APP_2et8", ""));
            ninthInput.setText(prefs.getString("APP_2et9", ""));
            tenthInput.setText(prefs.getString("APP_2et10", ""));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater infl, ViewGroup vg, Bundle savedInstanceState) {
        // The preference and history helpers are created here because loadInputs and calculate use
        // them.
        appContext = getActivity().getApplicationContext();
        prefs = new PreferenceStore(appContext);
        historyDb = new DatabaseHelper(appContext);
        View rootView = infl.inflate(R.layout.fragment_main2, null); //  inflate view
        resultView = rootView.findViewById(R.id.txt100);
        firstInput = rootView.findViewById(R.id.et1);
        secondInput = rootView.findViewById(R.id.et2);
        thirdInput = rootView.findViewById(R.id.et3);
        fourthInput = rootView.findViewById(R.id.et4);
        fifthInput = rootView.findViewById(R.id.et5);
        sixthInput = rootView.findViewById(R.id.et6);
        seventhInput = rootView.findViewById(R.id.et7);
        eighthInput = rootView.findViewById(R.id.et8);
        ninthInput = rootView.findViewById(R.id.et9);
        tenthInput = rootView.findViewById(R.id.et10);
        // Only the tenth field's keyboard Done action triggers calculate.
        tenthInput.setOnEditorActionListener(new EditorActionListener(this));
        loadInputs();
        // Registers this fragment's tag with MainActivity and asks the activity to refresh its
        // floating action button.
        MainActivity.currentFragmentTag = "FRAGMENT MAIN";
        ((MainActivity) getActivity()).updateFabForFragment();
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public final void onStart() {
        super.onStart();
        // Checks both decimal separators and fmt1's own zero, because fmt1 output depends on the
        // locale (an Arabic one gives "٠٫٠ ").
        if ((firstInput.getText().toString().startsWith("0,0 ") || firstInput.getText().toString().startsWith("0.0 ") || firstInput.getText().toString().startsWith(fmt1(0.0) + " ")))
        {
            // Field one is checked because its result text always begins with a zero difference.
            disableInputs();
        }
        else
        {
            enableInputs();
        }
    }


    @Override
    public final void onClick(View v) {


    }
}
