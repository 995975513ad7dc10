package com.elbenor.idealbody;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Drives MainActivity as a user would: starts it, taps its views and reads what it shows. */
final class Ui {
    static final int[] FIELDS = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5,
            R.id.et6, R.id.et7, R.id.et8, R.id.et9, R.id.et10};

    /** Starts MainActivity as in a new process, whose static fields hold their first values. */
    static MainActivity start() {
        // Static fields keep their values between tests in one JVM, so they are reset to the
        // values a new process starts with.
        MainActivity.lastCalcResult = "";
        MainActivity.currentFragmentTag = "FRAGMENT MAIN";
        MainActivity.fabMenuOpen = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main thread, frames and animations included. */
    static void idle() {
        // Runs tasks due within the next second, including delayed ones and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets a background load finish and post its result. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Makes up to 500 tries of 10 ms, about 5 seconds. It returns quietly when time runs out,
        // and the caller's assertions then fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static void nav(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static void click(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Fills the fields in order: height, neck, biceps, chest, forearm, wrist, waist, hips, thigh, calf. */
    static void type(MainActivity activity, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) activity.findViewById(FIELDS[i])).setText(i < values.length ? values[i] : "");
        }
    }

    /** Opens the FAB menu and taps its calculate button. */
    static void calculate(MainActivity activity) {
        click(activity, R.id.fab);
        // fab1 calculates, and the last fab tap closes the menu so the next call can open it.
        click(activity, R.id.fab1);
        click(activity, R.id.fab);
    }

    static String text(MainActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static String toast() {
        // Toasts use a custom view whose text sits in R.id.text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static PreferenceStore prefs() {
        return new PreferenceStore(app());
    }

    static String[] row(int id) {
        return new DatabaseHelper(app()).loadRow(app(), id);
    }

    static int rows() {
        return new DatabaseHelper(app()).countRows(app());
    }

    static String daysAgo(int days) {
        // The day length is a long, so large day counts do not overflow the int.
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** Stores a history row the way calculate() does: the date first, then each column by position. */
    static void insertRow(String date, String... columnsAndValues) {
        DatabaseHelper db = new DatabaseHelper(app());
        ContentValues values = new ContentValues();
        values.put("data", date);
        // Only the date is inserted. The new row is then addressed by the row count, which matches
        // its id only when ids run 1 to n without gaps. For example, with two rows stored the new
        // one is position 3.
        db.getWritableDatabase().insert("dataTable", null, values);
        db.close();
        int position = db.countRows(app());
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            db.updateColumn(app(), position, columnsAndValues[i], columnsAndValues[i + 1]);
        }
    }
}
