/*
 * Loads every stored measurement row on a background AsyncTask, sorts the rows by their date
 * column, and turns eleven value columns into line series and matching lists of raw value strings.
 * When the load finishes, the UI thread shows all series and a list of first-to-last changes, then
 * wires two spinners: one picks a single type or all types, the other picks how many days the x
 * axis shows. refreshGraph is the shared redraw path: it clears the graph, sets x bounds from
 * firstRow, latestRow and dayRange, re-adds series and rebuilds the summary. The destroyed flag
 * keeps the task from loading or touching views once the fragment is destroyed or detached.
 */
package com.elbenor.idealbody;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * All chart state lives in instance fields that LoadDataTask fills off the UI thread. refreshGraph
 * runs only from onPostExecute and from spinner listeners set there, so it reads series and lists
 * that are already fully built.
 */
public final class GraphFragment extends Fragment {

    /**
     * Supplies the row count and the rows, read by 1-based index, that the task loads.
     */
    DatabaseHelper dataStore;
    PreferenceStore prefs;
    View rootView;
    /**
     * Application context of the hosting activity, used for the data store, adapters, toasts and
     * the axis label formatter.
     */
    Context context;
    GraphView graphView;

    /**
     * Both spinners are looked up and wired only in onPostExecute, so they stay null until the
     * first load finishes.
     */
    Spinner dataSpinner;
    Spinner allSpinner;
    ListView listView;

    /**
     * Cleared in onCreateView before the task starts and set in onDestroy or onDetach; the task
     * checks it before loading and again before touching views.
     */
    private Boolean destroyed;
    private ProgressBar progressBar;
    /**
     * Days before the latest row that the x axis shows; 0 means the whole span from first to
     * latest row. dataSpinner sets it to 7, 30 or 0.
     */
    int dayRange = 0;
    /**
     * Indexed by series slot, which is also the allSpinner position, so slot i is drawn with
     * colour i and titled with name i.
     */
    private int[] seriesColors;
    private String[] seriesNames;
    /**
     * Slots 1 to 11 hold one line series per measurement type, in the order of the SpinnerAll
     * entries; spinner position 0 stands for all of them. Each load replaces slots 0 to 11 with
     * new empty series.
     */
    LineGraphSeries<DataPoint>[] series = new LineGraphSeries[12];
    BarGraphSeries<DataPoint>[] barSeries = new BarGraphSeries[12];
    ArrayList<String> summaryLines = new ArrayList<String>();
    /**
     * Raw value strings per type, in the same slot order as series and in date order, so the first
     * and last entries are the earliest and latest values. Only slots 0 to 11 are created on each
     * load.
     */
    ArrayList<String>[] valueLists = new ArrayList[20];

    /**
     * Earliest and latest rows after sorting; column 0 holds the date string. Both are null when
     * there are no rows.
     */
    private String[] firstRow;
    String[] latestRow;
    int rowCount;
    int pendingCount = 0;
    /**
     * Indexed from 1: slot i holds the row from loadRow(context, i). Slot 0 is filled, with a
     * one-element empty date, only when sorting is needed.
     */
    String[][] rows;
    private LoadDataTask loadTask;

    /**
     * Converts a user-entered number to a double. Commas become dots and the digits U+0660 to
     * U+0669 become ASCII digits first, so "72,5" parses as 72.5. Any failure, including null
     * input or text such as "abc", yields 0 instead of throwing, so callers see a bad value and a
     * real 0 alike.
     */
    public static double parseNumber(String numberstring) {
        double numef;
        try {
            // Every comma is replaced, so "1,234.5" becomes "1.234.5", which fails to parse and
            // falls through to 0.
            numberstring = numberstring.replaceAll(",", ".")
                    .replaceAll("\u0661", "1").replaceAll("\u0662", "2")
                    .replaceAll("\u0663", "3").replaceAll("\u0664", "4")
                    .replaceAll("\u0665", "5").replaceAll("\u0666", "6")
                    .replaceAll("\u0667", "7").replaceAll("\u0668", "8")
                    .replaceAll("\u0669", "9").replaceAll("\u0660", "0");
            numef = Double.valueOf(numberstring);
        } catch (Exception e) {
            numef = 0;
        }
        return numef;
    }

    /**
     * Parses a date written as four-digit year, two-digit month and two-digit day separated by
     * dots, giving midnight in the default time zone. A new formatter is built on each call; the
     * method is called from both the background thread and the UI thread.
     */
    public static Date parseDate(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        // Fallback: a string that fails to parse yields the current moment, so the row still
        // plots, at now.
        Date d = new Date();
        try {
            d = f.parse(date);
        } catch (ParseException ignored) {

        }
        return d;
    }

    /**
     * Fills the list view with one line per type: the change from the first to the last value, and
     * that change in percent. n is an allSpinner position: 0 summarises every type from 1 to 11
     * that has values, and any other n summarises only that type. Example: first 80 and last 76
     * give diff -4.0 and dif 76*100/80 - 100 = -5.0, shown after the type name as "-4.0 ~ -5.0%".
     */
    private void buildSummary(int n) {
        summaryLines = new ArrayList<String>();
        // Type labels indexed like valueLists, so z[n] names type n.
        String[] z = getResources().getStringArray(R.array.SpinnerAll);
        int end, start;
        double diff, dif;
        if (n != 0) {
            // No values for this type: the list is emptied
            if (valueLists[(n)] == null || valueLists[(n)].isEmpty() || valueLists[(n)].equals("null")) {
                // The empty adapter also clears lines left over from an earlier selection.
                listView.setAdapter(new InfoListAdapter(getActivity(), context, summaryLines));
                return;
            }
            // Values are in date order, so start is the earliest and end the latest. With a single
            // value, start equals end and the line shows 0.0 and 0.0%.
            end = valueLists[(n)].size() - 1;
            start = 0;
            diff = (parseNumber(valueLists[(n)].get(end)) - parseNumber(valueLists[(n)].get(start)));
            // Percent change relative to the first value. When the first value parses as 0, the
            // division gives Infinity or NaN, which String.format prints as that text instead of a
            // number.
            dif = ((parseNumber(valueLists[(n)].get(end)) * 100) / (parseNumber(valueLists[(n)].get(start))) - 100);
            // String.format uses the default locale, so the decimal separator can be a comma.
            summaryLines.add(z[(n)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
        } else {
            // Calculate summary for each datapoint type
            if (valueLists[(1)] != null && !valueLists[(1)].isEmpty() && !valueLists[(1)].equals("null")) {
                end = valueLists[(1)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(1)].get(end)) - parseNumber(valueLists[(1)].get(start)));
                dif = ((parseNumber(valueLists[(1)].get(end)) * 100) / (parseNumber(valueLists[(1)].get(start))) - 100);
                summaryLines.add(z[(1)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
            if (valueLists[(2)] != null && !valueLists[(2)].isEmpty() && !valueLists[(2)].equals("null")) {
                end = valueLists[(2)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(2)].get(end)) - parseNumber(valueLists[(2)].get(start)));
                dif = ((parseNumber(valueLists[(2)].get(end)) * 100) / (parseNumber(valueLists[(2)].get(start))) - 100);
                summaryLines.add(z[(2)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
            if (valueLists[(3)] != null && !valueLists[(3)].isEmpty() && !valueLists[(3)].equals("null")) {
                end = valueLists[(3)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(3)].get(end)) - parseNumber(valueLists[(3)].get(start)));
                dif = ((parseNumber(valueLists[(3)].get(end)) * 100) / (parseNumber(valueLists[(3)].get(start))) - 100);
                summaryLines.add(z[(3)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
            if (valueLists[(4)] != null && !valueLists[(4)].isEmpty() && !valueLists[(4)].equals("null")) {
                end = valueLists[(4)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(4)].get(end)) - parseNumber(valueLists[(4)].get(start)));
                dif = ((parseNumber(valueLists[(4)].get(end)) * 100) / (parseNumber(valueLists[(4)].get(start))) - 100);
                summaryLines.add(z[(4)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
            if (valueLists[(5)] != null && !valueLists[(5)].isEmpty() && !valueLists[(5)].equals("null")) {
                end = valueLists[(5)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(5)].get(end)) - parseNumber(valueLists[(5)].get(start)));
                dif = ((parseNumber(valueLists[(5)].get(end)) * 100) / (parseNumber(valueLists[(5)].get(start))) - 100);
                summaryLines.add(z[(5)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
            if (valueLists[(6)] != null && !valueLists[(6)].isEmpty() && !valueLists[(6)].equals("null")) {
                end = valueLists[(6)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(6)].get(end)) - parseNumber(valueLists[(6)].get(start)));
                dif = (parseNumber(valueLists[(6)].get(end)) * 100 / (parseNumber(valueLists[(6)].get(start))) - 100);
                summaryLines.add(z[(6)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
            if (valueLists[(7)] != null && !valueLists[(7)].isEmpty() && !valueLists[(7)].equals("null")) {
                end = valueLists[(7)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(7)].get(end)) - parseNumber(valueLists[(7)].get(start)));
                dif = ((parseNumber(valueLists[(7)].get(end)) * 100) / (parseNumber(valueLists[(7)].get(start))) - 100);
                summaryLines.add(z[(7)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
            if (valueLists[(8)] != null && !valueLists[(8)].isEmpty() && !valueLists[(8)].equals("null")) {
                end = valueLists[(8)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(8)].get(end)) - parseNumber(valueLists[(8)].get(start)));
                dif = (parseNumber(valueLists[(8)].get(end)) * 100 / (parseNumber(valueLists[(8)].get(start))) - 100);
                summaryLines.add(z[(8)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
            if (valueLists[(9)] != null && !valueLists[(9)].isEmpty() && !valueLists[(9)].equals("null")) {
                end = valueLists[(9)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(9)].get(end)) - parseNumber(valueLists[(9)].get(start)));
                dif = (parseNumber(valueLists[(9)].get(end)) * 100 / (parseNumber(valueLists[(9)].get(start))) - 100);
                summaryLines.add(z[(9)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
            if (valueLists[(10)] != null && !valueLists[(10)].isEmpty() && !valueLists[(10)].equals("null")) {
                end = valueLists[(10)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(10)].get(end)) - parseNumber(valueLists[(10)].get(start)));
                dif = (parseNumber(valueLists[(10)].get(end)) * 100 / (parseNumber(valueLists[(10)].get(start))) - 100);
                summaryLines.add(z[(10)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
            if (valueLists[(11)] != null && !valueLists[(11)].isEmpty() && !valueLists[(11)].equals("null")) {
                end = valueLists[(11)].size() - 1;
                start = 0;
                diff = (parseNumber(valueLists[(11)].get(end)) - parseNumber(valueLists[(11)].get(start)));
                dif = (parseNumber(valueLists[(11)].get(end)) * 100 / (parseNumber(valueLists[(11)].get(start))) - 100);
                summaryLines.add(z[(11)] + ":    " + String.format("%.1f", diff) + " ~ " + String.format("%.1f", dif) + "%");
            }
        }
        // A new adapter over the newly built list replaces the previous one.
        InfoListAdapter adapter = new InfoListAdapter(getActivity(), context, summaryLines);
        listView.setAdapter(adapter);
    }

    /**
     * Adds series i with its colour, legend title and visible point markers. Empty series are
     * skipped, so a type without values gets no legend entry. series[i] must already exist, which
     * holds once LoadDataTask has run.
     */
    private void showSeries(int i) {
        graphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
        if (!series[i].isEmpty()) {
            series[i].setColor(seriesColors[i]);
            series[i].setTitle(seriesNames[i]);
            series[i].setDrawDataPoints(true);
            series[i].setDataPointsRadius(5);
            graphView.addSeries(series[i]);
        }
    }

    /**
     * Sets manual x-axis bounds, in milliseconds, from the dates of firstRow and latestRow. With
     * no rows nothing is set, because both rows are null then.
     */
    public void configureViewport() {
        if (rowCount > 0) {
            Date latestDate = parseDate(latestRow[0]);
            Date firstDate = parseDate(firstRow[0]);
            // dayRange days before the latest date, minus 100 s; with dayRange 7 that is latest
            // minus 604,800,000 minus 100,000 ms. The trailing 1000L makes the last multiplication
            // long, and the int product before it fits for 7 and 30.
            Date leftTime = new Date(latestDate.getTime() - dayRange * 24 * 60 * 60 * 1000L - 100000L);
            // x values are millisecond times, so the formatter renders the labels as dates.
            graphView.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(context));
            graphView.getGridLabelRenderer().setNumHorizontalLabels(3);
            graphView.getGridLabelRenderer().setNumVerticalLabels(10);
            if (dayRange != 0) {
                // Example for dayRange 7: the left edge is 7 days plus 200 s before the latest
                // date, and the right edge is one day plus 100 s after it.
                graphView.getViewport().setMinX(leftTime.getTime() - 100000);
                graphView.getViewport().setMaxX(latestDate.getTime() + 86400000 + 100000);
            } else {
                // When every row has the same date, first and latest are equal; one day is added
                // on each side so the range is not zero wide.
                if (firstDate.equals(latestDate)) {
                    Date tmpDate = new Date(firstDate.getTime() - 24 * 60 * 60 * 1000);
                    graphView.getViewport().setMinX(tmpDate.getTime());
                    graphView.getViewport().setMaxX(latestDate.getTime() + 86400000);
                } else {
                    // With several dates and dayRange 0, the axis spans first to latest date with
                    // 100 s of margin on each side.
                    graphView.getViewport().setMinX(firstDate.getTime() - 100000);
                    graphView.getViewport().setMaxX(latestDate.getTime() + 100000);
                }
            }
            // Without this, GraphView fits the x range to the data and ignores the bounds set
            // above.
            graphView.getViewport().setXAxisBoundsManual(true);
        }
    }

    /**
     * Redraws for an allSpinner position. It clears the graph, resets the bounds from dayRange,
     * then adds either every series (position 0) or only the chosen one, and rebuilds the summary.
     * It runs on the UI thread from onPostExecute and from the spinner listeners.
     */
    public void refreshGraph(int selectedItemPosition) {
        // Removing first keeps series from the previous selection off the graph.
        graphView.removeAllSeries();
        configureViewport();
        if (selectedItemPosition == 0) {
            showSeries(1);
            showSeries(2);
            showSeries(3);
            showSeries(4);
            showSeries(5);
            showSeries(6);
            showSeries(7);
            showSeries(8);
            showSeries(9);
            showSeries(10);
            showSeries(11);
            buildSummary(0);
        } else {
            showSeries(selectedItemPosition);
            buildSummary(selectedItemPosition);
        }
        graphView.getLegendRenderer().setVisible(true);
        graphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
    }

    /**
     * Looks up views and reads resources, then starts the load. The chart and spinners are wired
     * only when the load finishes. destroyed is cleared before execute so the task treats the
     * fragment as live.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_graph, null);
        destroyed = false;
        context = getActivity().getApplicationContext();
        prefs = new PreferenceStore(context);
        dataStore = new DatabaseHelper(context);
        graphView = rootView.findViewById(R.id.graph);
        listView = rootView.findViewById(R.id.lvRez);
        progressBar = rootView.findViewById(R.id.progressBar2);
        // Names and colours are read before the task starts, because showSeries looks them up by
        // series index.
        seriesNames = getResources().getStringArray(R.array.SpinnerAll);
        seriesColors = getResources().getIntArray(R.array.colorzz);
        // A new task on each view creation, since an AsyncTask instance can be executed only once.
        loadTask = new LoadDataTask();
        // The argument is not read by doInBackground.
        loadTask.execute(new Integer[]{0});
        MainActivity.currentFragmentTag = "FRAGMENT GRAPH";
        ((MainActivity) getActivity()).hideBackButton();
        return rootView;
    }

    /**
     * Marks the fragment as gone and cancels the load with interruption. A cancelled AsyncTask
     * calls onCancelled instead of onPostExecute, so no spinners are wired.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (loadTask != null)
            loadTask.cancel(true);
    }

    /**
     * Repeats the steps of onDestroy. Cancelling a task that is already cancelled or finished
     * returns false and changes nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        destroyed = true;
        if (loadTask != null)
            loadTask.cancel(true);
    }

    /**
     * Raw AsyncTask. onPreExecute shows the progress bar; doInBackground reads and sorts rows and
     * builds series and value lists off the UI thread; onPostExecute hides the bar, draws and
     * wires the spinners.
     */
    final class LoadDataTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // When the fragment is already gone, all loading is skipped and the method returns
            // null.
            if (!destroyed) {
                Date currentDate;
                rowCount = dataStore.countRows(context);
                // rowCount + 1 slots let rows be indexed from 1 to rowCount.
                rows = new String[rowCount + 1][];
                // New series and lists on every load, so nothing carries over from a previous
                // load.
                series[0] = new LineGraphSeries<DataPoint>();
                series[1] = new LineGraphSeries<DataPoint>();
                series[2] = new LineGraphSeries<DataPoint>();
                series[3] = new LineGraphSeries<DataPoint>();
                series[4] = new LineGraphSeries<DataPoint>();
                series[5] = new LineGraphSeries<DataPoint>();
                series[6] = new LineGraphSeries<DataPoint>();
                series[7] = new LineGraphSeries<DataPoint>();
                series[8] = new LineGraphSeries<DataPoint>();
                series[9] = new LineGraphSeries<DataPoint>();
                series[10] = new LineGraphSeries<DataPoint>();
                series[11] = new LineGraphSeries<DataPoint>();

                valueLists[0] = new ArrayList<String>();
                valueLists[1] = new ArrayList<String>();
                valueLists[2] = new ArrayList<String>();
                valueLists[3] = new ArrayList<String>();
                valueLists[4] = new ArrayList<String>();
                valueLists[5] = new ArrayList<String>();
                valueLists[6] = new ArrayList<String>();
                valueLists[7] = new ArrayList<String>();
                valueLists[8] = new ArrayList<String>();
                valueLists[9] = new ArrayList<String>();
                valueLists[10] = new ArrayList<String>();
                valueLists[11] = new ArrayList<String>();

                // Tapping a point shows its date and value in a custom toast, but only while a
                // single type is selected (allSpinner position above 0). allSpinner is assigned in
                // onPostExecute before any series reaches the graph, so it is set by the time a
                // tap arrives.
                series[1].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        // x is stored in milliseconds; DateFormat.format accepts a Number and
                        // treats it as a millisecond time.
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            // The y value is printed as a plain double, so 72.5 shows as "72.5".
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            // Placed at the bottom centre, 35 px above the bottom edge.
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                // Same handler as for series 1; each of the eleven series gets its own copy.
                series[2].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                series[3].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                series[4].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                series[5].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                series[6].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                series[7].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                series[8].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                series[9].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                series[10].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                series[11].setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series tapped, DataPointInterface dataPoint) {
                        String msg = DateFormat.getDateInstance().format(dataPoint.getX());
                        if (allSpinner.getSelectedItemPosition() > 0) {
                            View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout,
                                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            text.setText(msg + " : " + String.valueOf(dataPoint.getY()));

                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });

                {
                    Boolean sorted = true;

                    // Load all rows
                    for (int i = 1; i <= rowCount; i++) {
                        // loadRow is called with indexes 1 to rowCount, matching the slots of
                        // rows.
                        rows[i] = dataStore.loadRow(context, i);
                    }

                    // Detect unsorted rows
                    for (int i = 1; i < rowCount; i++) {
                        // Compares neighbouring rows; a single pair out of order is enough to
                        // trigger the sort.
                        if (parseDate(rows[i][0]).getTime() > parseDate(rows[i + 1][0]).getTime()) {
                            sorted = false;
                            break;
                        }
                    }

                    // If rows are unsorted, fill slot 0 with an empty date and sort all rows by date
                    if (!sorted) {
                        // Arrays.sort compares every slot, including index 0, which is still null
                        // at this point, so slot 0 is filled first. The comparator compares the
                        // date strings as text. With zero-padded year.month.day strings, text
                        // order is the same as date order. The empty date sorts before every row,
                        // so after sorting slots 1 to rowCount, which the loops below read, hold
                        // every row in date order.
                        rows[0] = new String[]{""};
                        Arrays.sort(rows, new Comparator<String[]>() {
                            @Override
                            public int compare(String[] a, String[] b) {
                                return a[0].compareTo(b[0]);
                            }
                        });
                    }
                }
                // The last slot holds the latest row, whether the rows were sorted here or were
                // already in order.
                latestRow = rows[rowCount];
                // firstRow is the earliest row of the sorted array; with no rows it is null.
                firstRow = rows[Math.min(1, rowCount)];
                // The viewport belongs to the UI thread, so the bounds are set there.
                graphView.post(new Runnable() {
                    @Override
                    public void run() {
                        configureViewport();
                    }
                });
                // Each row adds one point to each series whose column holds a value. Blank, null
                // or "null" columns are skipped, so series can differ in length.
                for (int i = 1; i <= rowCount; i++) {
                    currentDate = parseDate(rows[i][0]);
                    Date latestDate = parseDate(latestRow[0]);
                    Date leftBound = new Date(latestDate.getTime() - dayRange * 24 * 60 * 60 * 1000L - 100000L);
                    // The result is not used: every row is plotted
                    currentDate.after(leftBound);
                    // Column 0 holds the date. Value columns map to series out of step: column 1
                    // to series 1, 6 to 2, 7 to 3, 4 to 4, 2 to 5, 8 to 6, 3 to 7, 9 to 8, 10 to
                    // 9, 11 to 10 and 12 to 11.
                    if (rows[(i)][1] != null && !rows[(i)][1].isEmpty() && !rows[(i)][1].equals("null")) {
                        // appendData expects x values in non-decreasing order, which the date sort
                        // provides. false keeps the view from scrolling, and rowCount + 1 is more
                        // than the points any series can get, so none are dropped.
                        series[1].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(rows[(i)][1])), false, rowCount + 1);
                        // The raw string is kept so buildSummary can parse it again, in the same
                        // date order.
                        valueLists[1].add(rows[(i)][1]);
                    }
                    if (rows[(i)][6] != null && !rows[(i)][6].isEmpty() && !rows[(i)][6].equals("null")) {
                        series[2].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(rows[(i)][6])), false, rowCount + 1);
                        valueLists[2].add(rows[(i)][6]);
                    }
                    if (rows[(i)][7] != null && !rows[(i)][7].isEmpty() && !rows[(i)][7].equals("null")) {
                        series[3].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(rows[(i)][7])), false, rowCount + 1);
                        valueLists[3].add(rows[(i)][7]);
                    }
                    if (rows[(i)][4] != null && !rows[(i)][4].isEmpty() && !rows[(i)][4].equals("null")) {
                        // Column 4 can carry a percent sign. It is stripped before both plotting
                        // and storing, so "23%" becomes "23" and buildSummary parses a plain
                        // number.
                        String val = rows[(i)][4].replace("%", "");
                        series[4].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(val)), false, rowCount + 1);
                        valueLists[4].add(val);
                    }
                    if (rows[(i)][2] != null && !rows[(i)][2].isEmpty() && !rows[(i)][2].equals("null")) {
                        series[5].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(rows[(i)][2])), false, rowCount + 1);
                        valueLists[5].add(rows[(i)][2]);
                    }
                    if (rows[(i)][8] != null && !rows[(i)][8].isEmpty() && !rows[(i)][8].equals("null")) {
                        series[6].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(rows[(i)][8])), false, rowCount + 1);
                        valueLists[6].add(rows[(i)][8]);
                    }
                    if (rows[(i)][3] != null && !rows[(i)][3].isEmpty() && !rows[(i)][3].equals("null")) {
                        series[7].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(rows[(i)][3])), false, rowCount + 1);
                        valueLists[7].add(rows[(i)][3]);
                    }
                    if (rows[(i)][9] != null && !rows[(i)][9].isEmpty() && !rows[(i)][9].equals("null")) {
                        series[8].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(rows[(i)][9])), false, rowCount + 1);
                        valueLists[8].add(rows[(i)][9]);
                    }
                    if (rows[(i)][10] != null && !rows[(i)][10].isEmpty() && !rows[(i)][10].equals("null")) {
                        series[9].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(rows[(i)][10])), false, rowCount + 1);
                        valueLists[9].add(rows[(i)][10]);
                    }
                    if (rows[(i)][11] != null && !rows[(i)][11].isEmpty() && !rows[(i)][11].equals("null")) {
                        series[10].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(rows[(i)][11])), false, rowCount + 1);
                        valueLists[10].add(rows[(i)][11]);
                    }
                    if (rows[(i)][12] != null && !rows[(i)][12].isEmpty() && !rows[(i)][12].equals("null")) {
                        series[11].appendData(new DataPoint(parseDate(rows[(i)][0]), parseNumber(rows[(i)][12])), false, rowCount + 1);
                        valueLists[11].add(rows[(i)][12]);
                    }
                }
            }
            // The result is ignored; onPostExecute checks only destroyed.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // o is null here, so the cast succeeds.
            super.onPostExecute((Void) o);
            if (!destroyed) {

                progressBar.setVisibility(View.INVISIBLE);

                // The first draw shows all types with the default dayRange of 0.
                refreshGraph(0);

                // Spinner All -> selects one data type, or all of them
                allSpinner = rootView.findViewById(R.id.spinnerAll);
                // Position 0 matches the all-types graph just drawn.
                allSpinner.setSelection(0);
                allSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long id) {
                        // The spinner position is used directly as the series index.
                        refreshGraph(selectedItemPosition);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Spinner Dates -> Selects the date range, one week, one month, all dates...
                dataSpinner = rootView.findViewById(R.id.spinnerData);
                // Position 2 means all dates, which matches the dayRange of 0 used by the first
                // draw.
                dataSpinner.setSelection(2);
                dataSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long id) {

                        // Positions above 2 leave dayRange unchanged.
                        switch (selectedItemPosition) {
                            case 0: {
                                dayRange = 7;
                                break;
                            }
                            case 1: {
                                dayRange = 30;
                                break;
                            }
                            case 2: {
                                // Last case, so the switch ends here.
                                dayRange = 0;
                            }
                        }
                        // Redraws with the current type selection; allSpinner was assigned above,
                        // so it is set when this runs.
                        refreshGraph(allSpinner.getSelectedItemPosition());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
    }
}
