/*
 * Dialog click handler that wipes all stored results for a TableFragment. For non-guest users it
 * drops and recreates dataTable through a fresh DatabaseHelper, then empties the fragment's row
 * list and table layout; guests, marked by the APP_IS_GUEST preference, get a long custom toast
 * instead and nothing is deleted. It uses the fragment's package-visible fields, so the fragment
 * must have created its view first.
 */
package com.elbenor.idealbody;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
        final TableFragment fragment;  //TableFragment нужен для обращения к тому массиву строк, который нужно обнулить

        ResetConfirmListener(final TableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            String text;
            // Only a click whose which value is 0 does anything; every other value is ignored.
            if (which == 0) {
                if (!fragment.prefs.getBoolean("APP_IS_GUEST", false)) {
                    // пересоздаем таблицу заново
                    fragment.dbHelper.helper = new DatabaseHelper(fragment.context);
                    // Replaces the helper field of the fragment's DatabaseHelper with this new
                    // helper.
                    SQLiteDatabase db = fragment.dbHelper.helper.getWritableDatabase();
                    db.execSQL("DROP TABLE dataTable");
                    // Must keep the same columns as DatabaseHelper.onCreate, which does not run
                    // again for an existing database.
                    db.execSQL(
                            "create table dataTable ("
                                    + "id integer primary key autoincrement,"
                                    + "data text,"
                                    + "t0 text,"
                                    + "t1 text,"
                                    + "t2 text,"
                                    + "t3 text,"
                                    + "t4 text,"
                                    + "t5 text,"
                                    + "t6 text,"
                                    + "t7 text,"
                                    + "t8 text,"
                                    + "t9 text,"
                                    + "t10 text,"
                                    + "t11 text,"
                                    + "t12 text,"
                                    + "t13 text,"
                                    + "t14 text"
                                    + ");");
                    fragment.dbHelper.helper.close();
                    // Emptying both the list and the layout leaves no loaded rows in memory or on
                    // screen.
                    fragment.rows.clear();
                    fragment.table.removeAllViews();
                } else {
                    text = fragment.getString(R.string.text_dialog_guest);   // get from string res
                    LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
                    View toastLayout = inflater.inflate(R.layout.toast_layout, (ViewGroup) fragment.getActivity().findViewById(R.id.toast_layout_root));

                    TextView textView = toastLayout.findViewById(R.id.text);
                    textView.setText(text);
                    Toast toast = new Toast(fragment.context);
                    // Anchored bottom-center and raised by a y offset of 35 from the bottom edge.
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 35);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(toastLayout);
                    toast.show();
                }
            }
        }
    }
