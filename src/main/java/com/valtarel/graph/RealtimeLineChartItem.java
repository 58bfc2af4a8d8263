/*
 * Shows one list row with a real-time line chart of a value over time, plus three cascaded moving
 * averages. addEntry feeds each raw sample into yAvg0, then passes yAvg0's average into yAvg1 and
 * yAvg2, and appends one point per average to datasets 0, 1 and 2 of mChartData. getView inflates
 * or reuses the row, binds that same data, fills the title, both average panels and their progress
 * bars, and sets up axes and gestures on every call. The averages are created on the first
 * addEntry, so a getView call before any sample leaves the title and panel labels as inflated.
 */
package com.valtarel.graph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.valtarel.paid.R;

import java.util.Locale;

import unnamed.ChartFitRunnable;
import unnamed.ChartViews;

/**
 * A chart item with three smoothing levels, sharing mChartData and visibleXRangeMaximum with its
 * parent class.
 */
public class RealtimeLineChartItem extends ChartItem {

    private Typeface regularFont;

    private Typeface lightFont;

    /**
     * Holder of the views bound by the most recent getView call; getViewHolder exposes it.
     */
    private ChartViews viewHolder;

    /**
     * visibleXRangeMaximum as of the last scheduled refit; it starts at 0, so the first getView
     * with a nonzero range schedules a refit.
     */
    private int lastVisibleRange;

    private Context context;
    private TimeAxisValueFormatter timeFormatter;
    /**
     * yAvg0 smooths raw samples, and yAvg1 and yAvg2 smooth yAvg0's output; all three are null
     * until the first addEntry.
     */
    private MovingAverage yAvg0;
    private MovingAverage yAvg1;
    private MovingAverage yAvg2;
    /**
     * Window lengths, printed in the panels as seconds below 120 and as rounded minutes otherwise;
     * multiplied by sampleInterval when the averages are created.
     */
    private int window0;
    private int window1;
    private int window2;
    private int sampleInterval;
    private int decimals;

    private int defaultCount = 1;

    /**
     * X of the newest sample; getView scrolls to it while realTime is true.
     */
    private float currentX;

    private boolean realTime = true;

    private boolean stylingEnabled = false;
    private boolean verboseLogging = false;
    private boolean logLocation = false;
    private boolean displayAverages;

    /**
     * yAvg0's average after the newest sample; it is plotted as dataset 0 and drives both progress
     * bars.
     */
    private float latestAvg;
    private Description description;
    private String title;
    private String unit;
    private int heightDp;
    private long startTimestamp;
    private YAxis leftAxis;

    private static final String TAG = "RealtimeLineChartItem";

    /**
     * Only stores the settings and loads the two fonts from the app assets; no views are touched
     * until getView.
     */
    public RealtimeLineChartItem(String p_title, String p_unit, int p_decimals, int p_height, int p_sampleInterval,
                                 int p_window_length0, int p_window_length1, int p_window_length2, long p_startTimestamp, ChartData<?> cd, Context c) {
        super(cd);
        context = c;
        title=p_title;
        unit=p_unit;
        decimals=p_decimals;
        heightDp=p_height;
        sampleInterval = p_sampleInterval;
        window0 = p_window_length0;
        window1 = p_window_length1;
        window2 = p_window_length2;
        startTimestamp = p_startTimestamp;

        // Load custom fonts
        regularFont = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
        lightFont = Typeface.createFromAsset(c.getAssets(), "OpenSans-Light.ttf");
    }

    @Override
    public int getItemType() {
        // Constant type code identifying this kind of chart item.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, Context c) {

        // Lookups run only when a row is first inflated; the holder is kept as the view's tag so a
        // recycled view skips every findViewById.
        if(convertView == null) {

            viewHolder = new ChartViews();
            convertView = LayoutInflater.from(c).inflate(R.layout.list_item_realtime_linechart, null);
            viewHolder.chart = (LineChart) convertView.findViewById(R.id.chart);
            Log.d(TAG, "getView() called " + position + " / " + convertView.toString());
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.title.setText(title);
            viewHolder.title.setTypeface(regularFont);

            viewHolder.topPanel = (LinearLayout) convertView.findViewById(R.id.top_panel);
            viewHolder.label1 = (TextView) convertView.findViewById(R.id.label1);
            viewHolder.label1.setTypeface(regularFont);
            viewHolder.label2 = (TextView) convertView.findViewById(R.id.label2);
            viewHolder.label2.setTypeface(regularFont);
            viewHolder.label3 = (TextView) convertView.findViewById(R.id.label3);
            viewHolder.label3.setTypeface(regularFont);
            viewHolder.label4 = (TextView) convertView.findViewById(R.id.label4);
            viewHolder.label4.setTypeface(regularFont);
            ChartViews.setProgressBar1(viewHolder, (ProgressBar) convertView.findViewById(R.id.progress1));

            viewHolder.bottomPanel = (LinearLayout) convertView.findViewById(R.id.bottom_panel);
            viewHolder.label5 = (TextView) convertView.findViewById(R.id.label5);
            viewHolder.label5.setTypeface(regularFont);
            viewHolder.label6 = (TextView) convertView.findViewById(R.id.label6);
            viewHolder.label6.setTypeface(regularFont);
            viewHolder.label7 = (TextView) convertView.findViewById(R.id.label7);
            viewHolder.label7.setTypeface(regularFont);
            viewHolder.label8 = (TextView) convertView.findViewById(R.id.label8);
            viewHolder.label8.setTypeface(regularFont);
            ChartViews.setProgressBar2(viewHolder, (ProgressBar) convertView.findViewById(R.id.progress2));

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ChartViews) convertView.getTag();
        }

        // Set data
        viewHolder.chart.setData((LineData) mChartData);

        // Show the current average in the title
        if (yAvg0 != null) {
            // The title carries the shortest-window average once samples exist; until then it
            // keeps the plain title set at inflation.
            viewHolder.title.setText(title + ": " + formatValue((float) yAvg0.getAvg()) + unit);
        }

        // Update average panel
        if (yAvg1 != null) {
            viewHolder.label1.setText(formatValue((float) yAvg1.getAvg()) + unit);

            int progress = 0;

            // Bar position of latestAvg within yAvg1's min..max, e.g. max 10, min 0, latestAvg 7
            // gives 100 - (int)(3/10*100) = 70; a zero span skips the division and leaves the bar
            // at 0.
            if (yAvg1.getMax() - yAvg1.getMin() != 0) progress = 100 - (int) ((yAvg1.getMax() - latestAvg) / (yAvg1.getMax() - yAvg1.getMin()) * 100);

            ChartViews.getProgressBar1(viewHolder).setProgress(progress);
            // Below 120 the window is shown in seconds, e.g. "90"; otherwise it is rounded to
            // minutes, e.g. 150 / 60 = 2.5 rounds to 3.
            if (window1 < 120) {
                viewHolder.label2.setText(window1 + " " + context.getString(R.string.txt_sec));
            } else {
                long interval_min = Math.round(window1 / 60d);
                viewHolder.label2.setText(interval_min + " " + context.getString(R.string.txt_min));
            }
            viewHolder.label3.setText(formatValue((float) yAvg1.getMin()) + unit);
            viewHolder.label4.setText(formatValue((float) yAvg1.getMax()) + unit);
        }

        // Update average panel
        if (yAvg2 != null) {
            viewHolder.label5.setText(formatValue((float) yAvg2.getAvg()) + unit);

            int progress = 0;

            // Same position formula as the upper panel, measured against yAvg2's longer-window
            // range.
            if (yAvg2.getMax() - yAvg2.getMin() != 0) progress = 100 - (int) ((yAvg2.getMax() - latestAvg) / (yAvg2.getMax() - yAvg2.getMin()) * 100);

            ChartViews.getProgressBar2(viewHolder).setProgress(progress);
            if (window2 < 120) {
                viewHolder.label6.setText(window2 + " " + context.getString(R.string.txt_sec));
            } else {
                long interval_min = Math.round(window2 / 60d);
                viewHolder.label6.setText(interval_min + " " + context.getString(R.string.txt_min));
            }
            viewHolder.label7.setText(formatValue((float) yAvg2.getMin()) + unit);
            viewHolder.label8.setText(formatValue((float) yAvg2.getMax()) + unit);

        }

        if (stylingEnabled) {
            Log.d(TAG, "Applying styling");
        }

        // Adjust chart height
        View viewHolderView = viewHolder.chart;
        ViewGroup.LayoutParams layoutParams = viewHolderView.getLayoutParams();
        // Converts heightDp to pixels for the current screen density, e.g. 200 dp at density 2.0
        // becomes 400 px.
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics());
        viewHolderView.setLayoutParams(layoutParams);

        // Enable description text
        viewHolder.chart.getDescription().setEnabled(true);

        // Set a description
        description = new Description();
        // The description stays enabled but its text is empty, so no caption text is drawn.
        description.setText("");
        description.setTextSize(15f);
        viewHolder.chart.setDescription(description);

        // Enable touch gestures
        viewHolder.chart.setTouchEnabled(true);

        // Enable scaling and dragging
        viewHolder.chart.setDragEnabled(true);
        // Only horizontal drag and zoom are allowed; the Y range is instead refit to the visible
        // points by setAutoScaleMinMaxEnabled below.
        viewHolder.chart.setScaleYEnabled(false);

        viewHolder.chart.setDrawGridBackground(false);

        viewHolder.chart.setPinchZoom(true);

        // Set a background
        viewHolder.chart.setBackgroundColor(Color.LTGRAY);

        Legend l = viewHolder.chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTypeface(regularFont);
        l.setTextColor(Color.BLUE);

        XAxis xAxis = viewHolder.chart.getXAxis();
        // This position is replaced by BOTTOM a few lines later, and the later call is the one
        // that takes effect.
        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setTypeface(lightFont);
        xAxis.setTextColor(Color.BLUE);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setCenterAxisLabels(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(true);

        // A new formatter on each call, given startTimestamp as its reference for x-axis labels.
        timeFormatter = new TimeAxisValueFormatter();
        timeFormatter.setStartTimestamp(startTimestamp);
        xAxis.setValueFormatter(timeFormatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-45f);

        leftAxis = viewHolder.chart.getAxisLeft();
        leftAxis.setTypeface(regularFont);
        leftAxis.setTextSize(14f);
        leftAxis.setTextColor(Color.BLUE);
        leftAxis.setGranularity(1f);

        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = viewHolder.chart.getAxisRight();
        rightAxis.setEnabled(false);
        viewHolder.chart.setAutoScaleMinMaxEnabled(true);
        // The x axis uses units 1000 times finer than visibleXRangeMaximum, e.g. a range of 60
        // allows at most 60000 x units in view.
        viewHolder.chart.setVisibleXRangeMaximum(visibleXRangeMaximum * 1000f);

        // moveViewToX puts the left edge of the viewport at currentX; with realTime off, the
        // user's drag position is kept.
        if (realTime) viewHolder.chart.moveViewToX(currentX);

        viewHolder.chart.invalidate();

        // Refit the chart shortly after the visible range changed
        boolean change = visibleXRangeMaximum != lastVisibleRange;
        // Posts the refit only when the range has changed, so repeated getView calls with the same
        // range don't queue repeated refits.
        if (change) {
            lastVisibleRange = visibleXRangeMaximum;
            // A Handler built without arguments uses the calling thread's looper, so the refit
            // runs about 10 ms later on this thread.
            Handler myHandler = new Handler();
            myHandler.postDelayed(new ChartFitRunnable(this), 10);
        }

        if (displayAverages) {
            // GONE rather than INVISIBLE, so hidden panels take no space and the chart moves up.
            viewHolder.topPanel.setVisibility(View.VISIBLE);
            viewHolder.bottomPanel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topPanel.setVisibility(View.GONE);
            viewHolder.bottomPanel.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void addEntry(float x, float y, int ty, boolean newRotation, boolean resetGraph) {
        // Averages are built lazily with window times sampleInterval, e.g. 30 * 2 = 60; only the
        // first call's resetGraph reaches their constructors.
        if (yAvg0 == null) yAvg0 = new MovingAverage(window0 * sampleInterval, resetGraph);
        if (yAvg1 == null) yAvg1 = new MovingAverage(window1 * sampleInterval, resetGraph);
        if (yAvg2 == null) yAvg2 = new MovingAverage(window2 * sampleInterval, resetGraph);
        currentX = x;
        // Order matters: latestAvg must be read after yAvg0 takes the new sample, because yAvg1
        // and yAvg2 are fed that average, not the raw y.
        yAvg0.newNum(y, newRotation);
        latestAvg = (float) yAvg0.getAvg();
        if (logLocation || verboseLogging) Log.d(TAG, "Processing location - mYAvg0 = " + (float) yAvg0.getAvg() + " / " + yAvg0.getCount() + " / " + yAvg0.getWindow());
        yAvg1.newNum(latestAvg, newRotation);
        if (verboseLogging) Log.d(TAG, "mYAvg1 = " + (float) yAvg1.getAvg() + " / " + yAvg1.getCount() + " / " + yAvg1.getWindow() );
        yAvg2.newNum(latestAvg, newRotation);
        if (verboseLogging) Log.d(TAG, "mYAvg2 = " + (float) yAvg2.getAvg() + " / " + yAvg2.getCount() + " / " + yAvg2.getWindow() );

        // All three points share currentX and go to datasets 0, 1 and 2, so mChartData is expected
        // to hold at least three datasets in that order.
        Entry eFeet = new Entry(currentX, latestAvg);
        mChartData.addEntry(eFeet, 0);
        Entry eAvg1 = new Entry(currentX, (float) yAvg1.getAvg());
        mChartData.addEntry(eAvg1, 1);
        Entry eAvg2 = new Entry(currentX, (float) yAvg2.getAvg());
        mChartData.addEntry(eAvg2, 2);

    }

    /**
     * Any decimals value other than 0 or 1, including negatives, gives two places, e.g. 3.456 with
     * decimals 1 gives "3.5"; Locale.US keeps a period as the decimal separator.
     */
    private String formatValue(float value) {
        if (decimals == 0) {
            return String.format(Locale.US, "%.00f", value);
        } else if (decimals == 1) {
            return String.format(Locale.US, "%.01f", value);
        } else {
            return String.format(Locale.US, "%.02f", value);
        }
    }

    /**
     * Returns null until getView has run at least once.
     */
    public static ChartViews getViewHolder(RealtimeLineChartItem i) { return i.viewHolder; }

    @Override
    public void setDisplayAverages(boolean d) { this.displayAverages = d; }

    @Override
    public void setMx(float mx) { this.currentX = mx; }

    @Override
    public void setRealTime(boolean realTime) { this.realTime = realTime; }
}
