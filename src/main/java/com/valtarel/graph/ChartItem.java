/*
 * Abstract base for one chart row: a subclass reports its type code and builds the view, while
 * this class holds the chart data and the display settings that the setters assign. addEntry
 * appends one point to a chosen data set of the held data.
 */
package com.valtarel.graph;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

public abstract class ChartItem {

    /**
     * Bar chart
     */
    protected static final int TYPE_BARCHART = 0;

    /**
     * Line chart
     */
    protected static final int TYPE_LINECHART = 1;

    /**
     * Pie chart
     */
    protected static final int TYPE_PIECHART = 2;

    /**
     * Real time line chart
     */
    protected static final int TYPE_REALTIMELINECHART = 3;

    /**
     * Type code for a second line-chart variant; the five type codes 0 to 4 are all distinct.
     */
    protected static final int TYPE_LINECHART2 = 4;

    /**
     * the chart data
     */
    protected ChartData<?> mChartData;

    public int visibleXRangeMaximum;
    protected float mX;
    protected boolean isRealTime;
    protected boolean displayaverages;
    protected int chartHeight;

    /**
     * Keeps the given data by reference; addEntry needs it to be non-null, and the no-argument
     * constructor leaves it null.
     */
    public ChartItem(ChartData<?> cd) {
        this.mChartData = cd;
    }

    /**
     * Default constructor.
     */
    public ChartItem() {
    }

    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);

    /**
     * Wraps (x, y) in an Entry and adds it to the data set at index datasetnumber; linechart2 and
     * atransition are ignored in this base version.
     */
    public void addEntry(float x, float y, int datasetnumber, boolean linechart2, boolean atransition) {
        mChartData.addEntry(new Entry(x, y), datasetnumber);
    }

    public void setVisibleXRangeMaximum(int n) {
        this.visibleXRangeMaximum = n;
    }

    public void setDisplayAverages(boolean b) {
        this.displayaverages = b;
    }

    public void setMx(float m) {
        this.mX = m;
    }

    public void setChartHeight(int h) {
        this.chartHeight = h;
    }

    public void setRealTime(boolean rt) {
        this.isRealTime = rt;
    }

}
