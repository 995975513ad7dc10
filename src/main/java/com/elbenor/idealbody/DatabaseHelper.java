/*
 * SQLite store with one table, dataTable, in the database myDB; each row has an autoincrement id,
 * a data column and fifteen text columns t0 to t14. Every helper method creates its own
 * DatabaseHelper, stores it in the helper field, opens a writable database, does one query or
 * update and closes that helper before returning, so no connection is kept between calls.
 * Counting, updating one cell by id and reading one id's values into a fixed-order array are the
 * operations offered.
 */
package com.elbenor.idealbody;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Overwritten by every method here and by ResetConfirmListener, so it refers to whichever
     * helper was opened last.
     */
    DatabaseHelper helper;

    public DatabaseHelper(final Context context) {
        // With version 1 and an empty onUpgrade, raising the version would leave an existing
        // table's columns unchanged.
        super(context, "myDB", null, 1);    // Создали объект для создания и управления версиями БД
    }

    /**
     * Runs only when myDB does not exist yet; its column list must stay identical to the one
     * ResetConfirmListener uses when it recreates the table.
     */
    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        Log.d("db", "--- onCreate database ---");
        // Создаем таблицу с полями
        sqLiteDatabase.execSQL("create table dataTable ("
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
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase,
                                final int oldVersion,
                                final int newVersion) {
    }

    // Проверка на количество записей в таблице
    public final int countRows(final Context context) {
        int rowsCount;
        helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Counts by fetching every row and reading the cursor size, so an empty table gives 0.
        Cursor c = db.query("dataTable", null, null,
                null, null, null, null);
        rowsCount = c.getCount();
        c.close();
        helper.close();
        return rowsCount;
    }

    // Обновление столбца записи по id
    public final void updateColumn(final Context context, final int id, final String column, final String data) {
        helper = new DatabaseHelper(context);
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = helper.getWritableDatabase();
        cv.put(column, data);
        // Only the row whose id matches is changed, and nothing is written when no row has that
        // id; column must be an existing column name. Example: id 3, column t2 and data 70 set t2
        // of row 3 to 70.
        db.update("dataTable", cv, "id =" + String.valueOf(id), null);
        helper.close();
    }

    // Загрузка результата по id
    public final String[] loadRow(final Context context, final int id) {
        // Twenty-one slots start as "X"; only indexes 0 to 12 are ever filled, so the rest stay
        // "X", and all stay "X" when no row has the id.
        String[] res = new String[] {
                "X", "X", "X", "X", "X", "X", "X", "X", "X", "X", "X", "X",
                "X", "X", "X", "X", "X", "X", "X", "X", "X" };
        helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query("dataTable", null, null,
                null, null, null, null);
        // Scans every row and copies the one whose id matches; an empty table skips the loop.
        if (c.moveToFirst()) {
            // определяем номера столбцов по имени в выборке
            int idColIndex = c.getColumnIndex("id");
            int dateColIndex = c.getColumnIndex("data");
            int t0ColIndex = c.getColumnIndex("t0");
            int t1ColIndex = c.getColumnIndex("t1");
            int t2ColIndex = c.getColumnIndex("t2");
            int t3ColIndex = c.getColumnIndex("t3");
            int t4ColIndex = c.getColumnIndex("t4");
            int t5ColIndex = c.getColumnIndex("t5");
            int t6ColIndex = c.getColumnIndex("t6");
            int t7ColIndex = c.getColumnIndex("t7");
            int t8ColIndex = c.getColumnIndex("t8");
            int t9ColIndex = c.getColumnIndex("t9");
            int t10ColIndex = c.getColumnIndex("t10");
            int t11ColIndex = c.getColumnIndex("t11");
            do {
                if (c.getInt(idColIndex) == id) {
                    // Output order differs from column order: index 0 is data, 1 to 4 are t1, t4,
                    // t6 and t11, and 5 to 12 are t0, t2, t3, t5, t7, t8, t9 and t10; t12 to t14
                    // are never read, and TableFragment treats index 5 as the sex code.
                    res[0] = c.getString(dateColIndex);
                    res[1] = c.getString(t1ColIndex);
                    res[2] = c.getString(t4ColIndex);
                    res[3] = c.getString(t6ColIndex);
                    res[4] = c.getString(t11ColIndex);
                    res[5] = c.getString(t0ColIndex);
                    res[6] = c.getString(t2ColIndex);
                    res[7] = c.getString(t3ColIndex);
                    res[8] = c.getString(t5ColIndex);
                    res[9] = c.getString(t7ColIndex);
                    res[10] = c.getString(t8ColIndex);
                    res[11] = c.getString(t9ColIndex);
                    res[12] = c.getString(t10ColIndex);
                }
            } while (c.moveToNext());
        }
        c.close();
        helper.close();
        return res;
    }
}
