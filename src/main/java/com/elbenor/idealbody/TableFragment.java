/*
 * Fragment that shows every stored result as a table. onCreateView sets up the shared fields and
 * starts LoadTableTask; its worker thread reads rows from DatabaseHelper and builds one TableRow
 * per result into the synchronized rows list, and onPostExecute moves them into the TableLayout on
 * the UI thread. onDestroy and onDetach set the cancelled flag, cancel the task and empty the list
 * and the layout. ResetConfirmListener reuses these fields.
 */
package com.elbenor.idealbody;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"ConstantConditions"})
public final class TableFragment extends Fragment {

    private ProgressBar progressBar;
    private LoadTableTask loadTask;
    TableLayout table;
    DatabaseHelper dbHelper;
    View titleView;
    String[] currentRow;
    List<TableRow> rows;
    Context context;
    PreferenceStore prefs;
    private Boolean cancelled;

    LocaleHelper localeHelper = new LocaleHelper();

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragmentTable = inflater.inflate(R.layout.fragment_data, null);
        context = getActivity().getApplicationContext();
        prefs = new PreferenceStore(context);
        dbHelper = new DatabaseHelper(context);
        // The task adds rows on its worker thread while onDestroy and onDetach clear the list.
        rows = Collections.synchronizedList(new ArrayList<TableRow>());

        table = fragmentTable.findViewById(R.id.score_table);
        titleView = fragmentTable.findViewById(R.id.txt1);
        progressBar = fragmentTable.findViewById(R.id.progressBar);
        // Cleared before the task starts, because the loader stops at the first row where it finds
        // the flag set.
        cancelled = false;

        loadTask = new LoadTableTask();
        loadTask.execute(fragmentTable);

        MainActivity.currentFragmentTag = "FRAGMENT TABLE";
        ((MainActivity) this.getActivity()).updateFabForFragment();
        return fragmentTable;
    }

    // создаем класс для фоновой загрузки	 табл.
    private final class LoadTableTask extends AsyncTask {

        // выполняем в бэкграунде
        private Void loadRows() {
            // проходим по числу строк
            for (int rowNumber = 1; rowNumber <= dbHelper.countRows(context); rowNumber++) {
                // Checked before each row, so cancelling stops loading at a row boundary.
                if (cancelled) {
                    break;
                }

                // Ids 1 up to the row count are requested in turn, and countRows runs again before
                // each pass; with 4 rows, ids 1 to 4 are loaded.
                currentRow = dbHelper.loadRow(context, rowNumber);

                // A failure while building this row, such as a null cell value, drops only this
                // row, and the empty catch moves on to the next id.
                try {
                    // loadRow returns 21 entries, but only the first 13 become cells, matching its
                    // filled indexes 0 to 12.
                    String[] currentCell = currentRow;
                    // создаем новую стоку для таблицы
                    TableRow tRow = new TableRow(context);

                    // создаем ячейки
                    TextView[] cell = new TextView[currentCell.length];

                    // проходим по всем элементам в строке (13 элементов)
                    for (int k = 0; k < 13; k++) {
                        // создаем ячейку
                        cell[k] = new TextView(context);
                        // задаем лэйаут
                        cell[k].setBackgroundResource(R.drawable.cell_shape);
                        cell[k].setPadding(5, 5, 5, 5);
                        // Every cell gets the same LayoutParams object taken from the title view.
                        ViewGroup.LayoutParams params = titleView.getLayoutParams();
                        cell[k].setLayoutParams(params);
                        // вставляем в ячейку значение из таблицы
                        if (k == 5) {
                            // "0" shows the man label; any other value, "X" included, shows the
                            // woman label.
                            if (currentCell[k].equals("0")) { //0 - это код мужчины, 1 - женщина
                                cell[k].setText(getResources().getString(R.string.Man));
                            } else {
                                cell[k].setText(getResources().getString(R.string.Woman));
                            }
                        } else {
                            cell[k].setText(currentCell[k]);
                        }
                        cell[k].setTextColor(getResources().getColor(R.color.windowBackground));
                        // добавляем ячейку в строку
                        tRow.addView(cell[k]);
                    }
                    // добавили рассчитанную строку в массив rows
                    rows.add(tRow);
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            // Rows are only built here; they are attached to the table later, in onPostExecute on
            // the UI thread.
            return loadRows();
        }

        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute((Void) result);
            // Cleared first so that rows already in the layout are not duplicated.
            table.removeAllViews();
            //Вставить строки в таблицу
            for (TableRow tRow : rows) {
                if (!cancelled) {
                    table.addView(tRow);
                } else {
                    break;
                }
            }
            // Hidden even when the loop stopped early; onPreExecute showed it before the worker
            // started.
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Set before cancelling, so both the worker loop and onPostExecute stop at their next
        // check.
        cancelled = true;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        rows.clear();
        if (table != null) {
            table.removeAllViews();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Same teardown as onDestroy; running it twice changes nothing further.
        cancelled = true;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        rows.clear();
        if (table != null) {
            table.removeAllViews();
        }
    }
}
