/*
 * Wrapper over one private SharedPreferences file that reads values with caller defaults and
 * writes each value through its own editor.
 */
package com.elbenor.idealbody;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    SharedPreferences prefs;

    public PreferenceStore(final Context context) {
        // Every key in the app shares this one file.
        prefs = context.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE);
    }

    public final int getInt(final String key, final int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * defValue is unboxed, so passing null throws.
     */
    public final Boolean getBoolean(final String key, final Boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public final String getCalcResult() {
        // Reads the fixed PREF_CALC_RESULT key, with an empty default.
        return prefs.getString("PREF_CALC_RESULT", "");
    }

    public final String getString(final String key, final String defValue) {
        return prefs.getString(key, defValue);
    }

    public final void putInt(final String key, final int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply saves to disk asynchronously, while later reads through prefs already see the new
        // value.
        editor.apply();
    }

    public final void putBoolean(final String key, final Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    @SuppressWarnings({"SameParameterValue"})
    public final void putString(final String key, final String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
