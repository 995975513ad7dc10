/*
 * Checks the progress graph. Rows are inserted straight into the database, the activity is
 * started, and the graph screen is opened from the drawer, where a background load fills the
 * GraphView and the summary list below it. Each stored column becomes one series whose points sit
 * at the row's date. spinnerAll narrows the display to one series and spinnerData sets the visible
 * range. Summary lines give the change from the earliest to the latest value, coloured by
 * direction, and a tap on a point shows its date and value in a toast.
 */
package com.elbenor.idealbody;

import static com.elbenor.idealbody.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    /**
     * Parses the yyyy.MM.dd string back to millis at local midnight. Rows store only the date, so
     * this matches the x value a point gets.
     */
    private static long day(int daysAgo) throws Exception {
        return new SimpleDateFormat("yyyy.MM.dd").parse(daysAgo(daysAgo)).getTime();
    }

    private static GraphView openGraph(MainActivity activity) throws InterruptedException {
        nav(activity, R.id.nav_manage);
        GraphView graph = activity.findViewById(R.id.graph);
        // The series arrive from a background load, so the graph is polled until it has any.
        waitUntil(() -> !graph.getSeries().isEmpty());
        return graph;
    }

    private static List<DataPointInterface> points(Series<?> series) {
        List<DataPointInterface> points = new ArrayList<>();
        // Infinite bounds return every point of the series, in x order.
        for (Iterator<? extends DataPointInterface> it = series.getValues(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY); it.hasNext(); ) {
            points.add(it.next());
        }
        return points;
    }

    private static String line(MainActivity activity, int position) {
        return (String) ((ListView) activity.findViewById(R.id.lvRez)).getAdapter().getItem(position);
    }

    private static void choose(MainActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    @Test
    public void graphShowsSeriesSummaryRangesAndTaps() throws Exception {
        // Height, chest, wrist and score columns make four series and four summary lines. The
        // chest going from 100 to 96 reads -4.0 and -4.0% of the first value.
        insertRow(daysAgo(10), "t1", "180", "t4", "100", "t6", "20", "t11", "65.77%");
        insertRow(daysAgo(1), "t1", "182", "t4", "96", "t6", "20", "t11", "70.00%");
        MainActivity activity = start();
        GraphView graph = openGraph(activity);

        assertEquals(4, graph.getSeries().size());
        assertEquals(4, ((ListView) activity.findViewById(R.id.lvRez)).getAdapter().getCount());
        assertEquals(activity.getString(R.string.chest) + ":    -4.0 ~ -4.0%", line(activity, 2));
        // The progress bar hides once the load has posted its result.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar2).getVisibility());

        // Position 5 of spinnerAll keeps only the chest series and its summary line.
        choose(activity, R.id.spinnerAll, 5);
        assertEquals(1, graph.getSeries().size());
        assertEquals(activity.getString(R.string.chest), graph.getSeries().get(0).getTitle());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lvRez)).getAdapter().getCount());

        choose(activity, R.id.spinnerData, 0);
        // Ranges 0 and 1 both end at the latest point, day(1). They start 7 or 30 days before it,
        // less a 200000 ms margin.
        assertEquals(day(1) - 7 * 86400000L - 200000, graph.getViewport().getMinX(false), 0);
        choose(activity, R.id.spinnerData, 1);
        assertEquals(day(1) - 30 * 86400000L - 200000, graph.getViewport().getMinX(false), 0);

        choose(activity, R.id.spinnerData, 2);
        // Drawing once lays out the plot area, which the content bounds read below depend on.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        // At full range the latest chest point, 96, is both rightmost and lowest, so it sits at
        // the bottom-right corner of the plot area.
        float x = graph.getGraphContentLeft() + graph.getGraphContentWidth();
        float y = graph.getGraphContentTop() + graph.getGraphContentHeight();
        long now = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The toast formats x with the default DateFormat and y as a double.
        assertEquals(DateFormat.getDateInstance().format(day(1)) + " : 96.0", toast());
    }

    @Test
    public void rowsStoredOutOfDateOrderArePlottedOnceInDateOrder() throws Exception {
        // Rows are stored out of date order, so their ids differ from the date order the graph
        // must follow.
        insertRow(daysAgo(1), "t4", "96");
        insertRow(daysAgo(10), "t4", "100");
        insertRow(daysAgo(5), "t4", "98");
        MainActivity activity = start();
        GraphView graph = openGraph(activity);

        List<DataPointInterface> chest = points(graph.getSeries().get(0));
        assertEquals(3, chest.size());
        assertEquals(day(10), chest.get(0).getX(), 0);
        assertEquals(day(5), chest.get(1).getX(), 0);
        assertEquals(day(1), chest.get(2).getX(), 0);
        // At full range the viewport starts 100000 ms before the earliest point.
        assertEquals(day(10) - 100000, graph.getViewport().getMinX(false), 0);
        // The summary compares the earliest and latest dates, 100 and 96, rather than the first
        // and last stored rows.
        assertEquals(activity.getString(R.string.chest) + ":    -4.0 ~ -4.0%", line(activity, 0));
    }

    @Test
    public void summaryColoursFallsBlueAndRisesRed() throws Exception {
        insertRow(daysAgo(3), "t1", "180", "t4", "100");
        insertRow(daysAgo(2), "t1", "182", "t4", "96");
        MainActivity activity = start();
        openGraph(activity);
        ListView list = activity.findViewById(R.id.lvRez);

        // Height rises from 180 to 182, so its body is red. Chest falls from 100 to 96, so its
        // body is blue.
        assertEquals(Color.RED, bodyColor(list, 0));
        assertEquals(Color.BLUE, bodyColor(list, 1));
    }

    private static int bodyColor(ListView list, int position) {
        // Each item splits its line at ": " into a title and a spanned body, and the colour is
        // read from the body's first ForegroundColorSpan.
        View item = list.getAdapter().getView(position, null, list);
        assertEquals(((String) list.getAdapter().getItem(position)).split(": ")[0] + ": ",
                ((TextView) item.findViewById(R.id.text_list_title)).getText().toString());
        Spanned body = (Spanned) ((TextView) item.findViewById(R.id.text_list_body)).getText();
        ForegroundColorSpan[] spans = body.getSpans(0, body.length(), ForegroundColorSpan.class);
        assertTrue(spans.length > 0);
        return spans[0].getForegroundColor();
    }
}
