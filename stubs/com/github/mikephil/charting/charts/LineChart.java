// Stand-in for MPAndroidChart 3.0.x's LineChart (com.github.mikephil.charting.charts), not served by any
// registry: a View that draws the LineDataSets of its LineData as lines over a visible x window, with a left
// y axis, x labels from the axis formatter, grid lines, legend and description. Dragging moves the window.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    private LineData mData;
    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis is kept and enabled but never drawn in this stub, unlike MPAndroidChart,
     * which draws an enabled right axis with its own labels.
     */
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDrawGridBackground = true;
    private boolean mAutoScaleMinMax = false;
    private float mVisibleXRangeMaximum = Float.NaN;
    private float mViewLeftX = Float.NaN; // left edge of the visible x window; NaN = show from the data start
    private float mLastTouchX;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(1f);
        mAxisRight.setEnabled(true);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    /** The widest x range shown at once; older values scroll out to the left. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Moves the visible window so that its left edge is at xValue (kept within the data). */
    public void moveViewToX(float xValue) {
        mViewLeftX = xValue;
        invalidate();
    }

    /** Resets the view to show all data. */
    public void fitScreen() {
        mViewLeftX = Float.NaN;
        mVisibleXRangeMaximum = Float.NaN;
        invalidate();
    }

    // {xMin, xMax} of the data, or null without entries
    private float[] xBounds() {
        if (mData == null) return null;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                min = Math.min(min, x);
                max = Math.max(max, x);
            }
        }
        return min > max ? null : new float[] {min, max};
    }

    /** {from, to} of the visible x window. */
    float[] visibleXWindow() {
        float[] b = xBounds();
        if (b == null) return null;
        float range = b[1] - b[0];
        if (!Float.isNaN(mVisibleXRangeMaximum) && mVisibleXRangeMaximum > 0 && mVisibleXRangeMaximum < range) {
            range = mVisibleXRangeMaximum;
        }
        float left = Float.isNaN(mViewLeftX) ? b[0] : mViewLeftX;
        left = Math.max(b[0], Math.min(left, b[1] - range));
        return new float[] {left, left + range};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float w = getWidth(), h = getHeight();
        float[] win = visibleXWindow();
        textPaint.setTextSize(12f * density);
        textPaint.setColor(Color.BLACK);
        if (win == null) {
            canvas.drawText("No chart data available.", w / 2f - 80f * density, h / 2f, textPaint);
            return;
        }
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        // Every data set is scaled against this one y range here, whatever its axis dependency;
        // MPAndroidChart scales each set by the axis it depends on.
        for (ILineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (mAutoScaleMinMax && (e.getX() < win[0] || e.getX() > win[1])) continue;
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (yMin > yMax) {
            yMin = 0f;
            yMax = 1f;
        }
        if (yMax - yMin < Math.max(mAxisLeft.getGranularity(), 1e-6f)) {
            yMin -= Math.max(mAxisLeft.getGranularity(), 1f) / 2f;
            yMax += Math.max(mAxisLeft.getGranularity(), 1f) / 2f;
        }
        float pad = (yMax - yMin) * 0.1f;
        yMin -= pad;
        yMax += pad;

        float left = mAxisLeft.isEnabled() ? 48f * density : 8f * density;
        float right = w - 8f * density;
        float top = 24f * density;
        float bottom = h - (mXAxis.isEnabled() ? 40f * density : 8f * density);
        if (right <= left || bottom <= top) return;
        if (mDrawGridBackground) {
            Paint bg = new Paint();
            bg.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, bg);
        }
        float xSpan = Math.max(win[1] - win[0], 1e-6f);
        float ySpan = yMax - yMin;

        // y axis: five labels and grid lines
        textPaint.setTextSize(mAxisLeft.getTextSize() * density);
        textPaint.setColor(mAxisLeft.getTextColor());
        if (mAxisLeft.getTypeface() != null) textPaint.setTypeface(mAxisLeft.getTypeface());
        for (int k = 0; k <= 4; k++) {
            float v = yMin + ySpan * k / 4f;
            float py = bottom - (bottom - top) * k / 4f;
            if (mAxisLeft.isDrawGridLinesEnabled()) canvas.drawLine(left, py, right, py, gridPaint);
            if (mAxisLeft.isEnabled()) canvas.drawText(mAxisLeft.getFormattedLabel(v), 2f * density, py, textPaint);
        }
        // x axis: four labels and grid lines
        textPaint.setTextSize(mXAxis.getTextSize() * density);
        textPaint.setColor(mXAxis.getTextColor());
        for (int k = 0; k <= 3; k++) {
            float v = win[0] + xSpan * k / 3f;
            float px = left + (right - left) * k / 3f;
            if (mXAxis.isDrawGridLinesEnabled()) canvas.drawLine(px, top, px, bottom, gridPaint);
            if (mXAxis.isEnabled()) {
                String label = mXAxis.getFormattedLabel(v);
                float tw = textPaint.measureText(label);
                float tx = Math.max(0f, Math.min(px - tw / 2f, w - tw));
                canvas.drawText(label, tx, bottom + 16f * density, textPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) canvas.drawLine(left, bottom, right, bottom, gridPaint);

        // the lines
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (ILineDataSet set : mData.getDataSets()) {
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            Path path = new Path();
            boolean started = false;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - win[0]) / xSpan * (right - left);
                float py = bottom - (e.getY() - yMin) / ySpan * (bottom - top);
                if (!started) {
                    path.moveTo(px, py);
                    started = true;
                } else {
                    path.lineTo(px, py);
                }
                if (set.isDrawCirclesEnabled()) {
                    Paint c = new Paint(Paint.ANTI_ALIAS_FLAG);
                    c.setColor(set.getCircleColor());
                    // Every circle is drawn solid, ignoring the hole setting; MPAndroidChart draws
                    // circles with a hole by default.
                    canvas.drawCircle(px, py, set.getCircleRadius(), c);
                }
            }
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();

        // legend (top left) and description (bottom right)
        if (mLegend.isEnabled()) {
            textPaint.setTextSize(mLegend.getTextSize() * density);
            textPaint.setColor(mLegend.getTextColor());
            float lx = left;
            for (ILineDataSet set : mData.getDataSets()) {
                Paint form = new Paint();
                form.setColor(set.getColor());
                form.setStrokeWidth(3f * density);
                // The legend form is always a short line here, whatever Legend.setForm chose;
                // MPAndroidChart draws the chosen form, a square by default.
                canvas.drawLine(lx, top - 8f * density, lx + 16f * density, top - 8f * density, form);
                lx += 20f * density;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, lx, top - 4f * density, textPaint);
                lx += textPaint.measureText(label) + 12f * density;
            }
        }
        if (mDescription != null && mDescription.isEnabled() && mDescription.getText() != null) {
            textPaint.setTextSize(mDescription.getTextSize() * density);
            textPaint.setColor(mDescription.getTextColor());
            float tw = textPaint.measureText(mDescription.getText());
            canvas.drawText(mDescription.getText(), right - tw, bottom - 4f * density, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only dragging is handled: setScaleYEnabled and setPinchZoom change nothing here and taps
        // highlight nothing, unlike MPAndroidChart, which also zooms by gesture.
        if (!mTouchEnabled || !mDragEnabled) return super.onTouchEvent(event);
        float[] win = visibleXWindow();
        if (win == null) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastTouchX;
                mLastTouchX = event.getX();
                float width = Math.max(1f, getWidth());
                moveViewToX(win[0] - dx / width * (win[1] - win[0]));
                return true;
            default:
                return true;
        }
    }
}
