/*
 * Draws a one-day tide curve over a metre grid and an hour grid, with labels and a marker for one
 * selected sample. setTide stores the sample list and the selected entry, then asks for a redraw.
 * onDraw does nothing until the list is set. After that it rounds the highest sample up to a
 * whole-metre scale, keeps a left column for height labels and a bottom band one text-height tall
 * for hour labels, and places each sample by the time elapsed since the first sample and by its
 * height. The time zone (UTC or device default, from the "use_gmt" preference) and the current
 * time are read once in initTideView, which all three constructors call.
 */
package com.valtarel.tide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import unnamed.TideEntry;

/**
 * View that draws a 24-hour graph of the tide heights passed by
 * {@link #setTide(ArrayList, TideEntry)}.
 */
public class TideView extends View {

    /**
     * Samples plotted left to right by their time offset from element 0; onDraw reads index 0
     * whenever this is non-null, so once set it needs at least one element.
     */
    private ArrayList<TideEntry> tides;
    /**
     * Scratch reference to the sample being plotted in onDraw's curve loop; after a draw it still
     * holds the last sample.
     */
    private TideEntry currentSample;
    /**
     * Entry marked with a vertical line and its height; onDraw dereferences it whenever tides is
     * set, so setTide is expected to supply both together.
     */
    private TideEntry selectedTide;

    /**
     * Pixel insets of the plot area, subtracted from the measured size in onDraw.
     */
    private int topPadding = 5;
    private int bottomPadding = 5;
    private int leftPadding = 5;
    private  int rightPadding = 5;

    private Path curvePath;

    private Paint backgroundPaint;
    private Paint gridPaint;
    private Paint hourGridPaint;
    private Paint labelPaint;
    private Paint hourLabelPaint;
    private Paint selectedPaint;
    private Paint curvePaint;
    private Paint fillPaint;

    /**
     * Reused on each draw and reset to the full view size before the background fill.
     */
    private Rect bounds;

    /**
     * UTC when "use_gmt" is on, otherwise the device default; used to get the calendar dates
     * compared for the selected marker.
     */
    private DateTimeZone zone;
    /**
     * Captured once at construction, so the "today" check in onDraw keeps comparing against the
     * day the view was built.
     */
    private DateTime now;
    private boolean useGmt;
    /**
     * Twenty density-independent pixels converted to pixels (density 2 gives 40 px); used as the
     * font size and as the height of the bottom band kept for hour labels.
     */
    private float textSize;

    /**
     * Recomputed on each draw from the widest height label; the grid, curve and hour marks start
     * this far right of leftPadding.
     */
    private float labelWidth;
    /**
     * Whole metres followed by " m " for axis labels (5 gives "5 m "); the selected format keeps
     * two decimals (2.347 gives "2.35 m").
     */
    private NumberFormat heightFormat;
    private NumberFormat selectedHeightFormat;

    public TideView(Context context) {
        super(context);
        initTideView();
    }

    public TideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTideView();
    }

    public TideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTideView();
    }

    /**
     * Assign the given tide samples and the selected {@link TideEntry} as the
     * source data for this view.
     */
    public void setTide(ArrayList<TideEntry> tides, TideEntry selectedTide) {
        // Stores the caller's list and entry themselves, so later changes to that list show up on
        // the next redraw.
        this.tides = tides;
        this.selectedTide = selectedTide;

        // Tells accessibility services the content changed; invalidate then schedules onDraw with
        // the new data.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        invalidate();
    }

    /**
     * Builds every Paint once so onDraw allocates none, and fixes the time zone choice for this
     * view's lifetime.
     */
    protected void initTideView() {

        setFocusable(true);

        Resources res = getResources();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(res.getColor(R.color.tide_background));
        backgroundPaint.setStrokeWidth(1);
        backgroundPaint.setStyle(Style.FILL_AND_STROKE);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(res.getColor(R.color.tide_grid_line));
        gridPaint.setStrokeWidth(2);
        gridPaint.setStyle(Style.FILL_AND_STROKE);

        hourGridPaint = new Paint();
        hourGridPaint.setAntiAlias(true);
        hourGridPaint.setColor(res.getColor(R.color.tide_grid_line_dot));
        hourGridPaint.setStrokeWidth(2);
        hourGridPaint.setStyle(Style.STROKE);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(res.getColor(R.color.tide_text_light));
        labelPaint.setTextAlign(Align.LEFT);
        labelPaint.setStyle(Style.FILL);
        labelPaint.setStrokeWidth(1);
        // density * 20 converts 20 dp to pixels; selectedPaint below repeats the same value.
        textSize = res.getDisplayMetrics().density * 20;
        labelPaint.setTextSize(textSize);

        hourLabelPaint = new Paint();
        hourLabelPaint.setAntiAlias(true);
        hourLabelPaint.setColor(res.getColor(R.color.tide_text_light));
        hourLabelPaint.setTextAlign(Align.CENTER);
        hourLabelPaint.setStyle(Style.FILL);
        hourLabelPaint.setStrokeWidth(1);
        hourLabelPaint.setTextSize(textSize);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(res.getColor(R.color.tide_selected_point));
        selectedPaint.setTextAlign(Align.CENTER);
        selectedPaint.setStyle(Style.FILL);
        selectedPaint.setStrokeWidth(4);
        textSize = res.getDisplayMetrics().density * 20;
        selectedPaint.setTextSize(textSize);

        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setTextAlign(Align.CENTER);
        curvePaint.setStyle(Style.STROKE);
        curvePaint.setColor(res.getColor(R.color.tide_prediction));
        curvePaint.setStrokeWidth(4);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        // A corner radius of 1 slightly rounds the joins between the straight curve segments.
        curvePaint.setPathEffect(new CornerPathEffect(1));

        curvePath = new Path();
        curvePath.setFillType(Path.FillType.EVEN_ODD);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(res.getColor(R.color.tide_prediction_fill));

        heightFormat = new DecimalFormat("#0 m ");
        selectedHeightFormat =  new DecimalFormat("#0.00 m");

        // At construction the view has no size yet; onDraw resets this rectangle to the real size
        // before using it.
        bounds = new Rect(0, 0, getWidth(), getHeight());

        final Context appContext = SailGribApp.getAppContext();
        // Read only here, so a change to "use_gmt" affects views created afterwards.
        useGmt = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("use_gmt", false);
        now = new DateTime();
        if (useGmt) {
            zone = DateTimeZone.UTC;
        } else {
            zone = DateTimeZone.getDefault();
        }
    }

    /**
     * Both dimensions go through measureSize, so under an unconstrained parent the view is 200 by
     * 200 pixels.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pass the incoming specs through to set the view size
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    /**
     * Helper method to calculate the view size for either height or width.
     */
    private int measureSize(int measureSpec) {
        // EXACTLY and AT_MOST both return the full spec size, so wrap_content under an AT_MOST
        // parent fills all the space offered.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            // no constraint from the parent: use a default size
            return 200;
        }
        return specSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Without this guard the size and index reads below would fail on a null list.
        if (tides == null) {
            // Tide hasn't been given yet, skip drawing this frame
            return;
        }

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // 5: left margin
        // 5: right margin
        final int plotWidth = width - leftPadding - rightPadding;
        final int plotHeight = height - topPadding - bottomPadding;

        // Scan for the highest sample; because it starts at 0, an all-negative list gives 0 and so
        // a 1 m scale.
        double actualMaxHeight = 0;
        for (int i = 0; i < tides.size(); i++) {
            if(tides.get(i).height >= actualMaxHeight) {
                actualMaxHeight = tides.get(i).height;
            }
        }
        // round(x + 0.5) lifts the scale to the next whole metre above the peak: 4.3 gives
        // round(4.8) = 5, and 4.0 gives round(4.5) = 5, so the peak never touches the top edge.
        final double maxHeight = Math.round(actualMaxHeight + 0.5) ;

        // The label for maxHeight has the most digits of any axis label, so its width is enough
        // for the whole label column.
        labelWidth = labelPaint.measureText(heightFormat.format(maxHeight));

        int tmpPlotWidth = (int) (plotWidth - labelWidth);

        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(bounds, backgroundPaint);


        // Pixels per metre over the plot height minus the hour-label band: plotHeight 300,
        // textSize 40 and maxHeight 5 give 52 px per metre.
        float vscale = (float) ((plotHeight - textSize) / maxHeight);
        // Pixels per hour across the width left after the label column.
        float hscale = (float) tmpPlotWidth / 24f;

        //draw lines for each height
        for (int i = 1; i <= (int) maxHeight; i++) {
            // Row i sits vscale * i below the top and stands for height maxHeight - i; up to 6 m
            // every row is drawn, above that only even heights: maxHeight 9 draws rows for 8, 6,
            // 4, 2 and 0 m.
            if((int) maxHeight <= 6) {
                // if we have 6m or less
                canvas.drawLine(leftPadding + labelWidth, topPadding + (vscale * i),
                        leftPadding + tmpPlotWidth + labelWidth, topPadding + (vscale * i), gridPaint);
            } else if(((maxHeight-i) % 2) == 0)  {
                canvas.drawLine(leftPadding + labelWidth, topPadding + (vscale * i),
                        leftPadding + tmpPlotWidth + labelWidth, topPadding + (vscale * i), gridPaint);
            }
        } //end for

        // draw height text, every 2m above 6m
        for (int i = 1; i <= (int) maxHeight; i++) {
            // Uses the same rule and the same y as the grid loop, so each label sits on its own
            // line; the last row (i = maxHeight) is the 0 m baseline.
            double hauteur = (maxHeight - i);
            if((int) maxHeight <= 6) {
                // if we have 6m or less
                canvas.drawText(heightFormat.format(maxHeight - i), leftPadding, topPadding + (vscale * i), labelPaint);
            } else if((hauteur) % 2 == 0)  {
                canvas.drawText(heightFormat.format(maxHeight - i), leftPadding, topPadding + (vscale * i), labelPaint);
            }
        } //end for

        //draw lines for each hour
        for (int i = 0; i <= 24; i++) {
            // Twenty-five vertical lines, hours 0 through 24, from the top inset down to the
            // baseline above the label band.
            canvas.drawLine(leftPadding + labelWidth + (hscale * i), topPadding,
                    leftPadding + labelWidth + hscale * i , topPadding
                            + plotHeight - textSize, hourGridPaint);
        } //end for

        //draw hour text every 2 hours
        for (int i = 0; i <= 24; i+=2) {
            // Even hours only, with the text baseline at y = plotHeight inside the bottom band.
            canvas.drawText(Integer.toString(i), leftPadding + labelWidth + (hscale * i), plotHeight, hourLabelPaint);
        } //end for

        // rewind empties the path but keeps its storage, so the same Path is reused on every draw.
        curvePath.rewind();

        // The curve starts at the left edge of the plot, at the first sample's height above the
        // baseline.
        curvePath.moveTo(leftPadding + labelWidth, (float) (topPadding + plotHeight - textSize
                - tides.get(0).height * vscale));

        // Reference instant; every later x is its offset from this, measured as a fraction of one
        // day.
        final long firstMillis = tides.get(0).time.withZone(zone).getMillis();

        for (int i = 1; i < tides.size(); i++) {
            currentSample = tides.get(i);

            // Fraction of a day times the plot width: a sample 6 h after the first, with
            // tmpPlotWidth 480, lands 0.25 * 480 = 120 px right of the label column.
            final float x = leftPadding + labelWidth + ((currentSample.time.withZone(zone).getMillis() - firstMillis)
                    / ((float) (DateUtils.DAY_IN_MILLIS)) * tmpPlotWidth);
            // Same mapping as the grid: height 0 on the baseline, maxHeight at topPadding.
            final float y = (float) (topPadding + plotHeight - textSize - (vscale * currentSample.height));

            curvePath.lineTo(x, y);
            canvas.drawPath(curvePath, curvePaint);
        } //end for

        // The marker is drawn only when the selected entry's calendar date in zone matches the
        // date captured in now.
        boolean showSelectedDate = selectedTide.time.withZone(zone).toLocalDate().equals(now.withZone(zone).toLocalDate());

        // draw line and height for selected tide sample
        if (showSelectedDate) {
            // Same time-to-x mapping as the curve, so the marker lines up with the plotted point.
            final float selectedX = leftPadding + labelWidth + ((selectedTide.time.withZone(zone).getMillis() - firstMillis)
                    / ((float) (DateUtils.DAY_IN_MILLIS)) * tmpPlotWidth);
            final float selectedY = (float) (topPadding + plotHeight - textSize - (vscale * selectedTide.height));
            // Vertical bar from the baseline up to the selected height.
            canvas.drawLine(selectedX, (topPadding + plotHeight - textSize),
                    selectedX, selectedY, selectedPaint);

            Double selectedHeight = selectedTide.height;
            // The x is capped at tmpPlotWidth, and the y is held at least one text-height down
            // while normally sitting 5 px above the point, so the centred text stays inside the
            // view near the right and top edges.
            canvas.drawText(selectedHeightFormat.format(selectedHeight),
                    Math.min(tmpPlotWidth , selectedX),
                    Math.max(textSize , selectedY - 5)
                    , selectedPaint);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // The superclass first fills the event as usual; the return value then decides whether the
        // event counts as fully populated.
        super.dispatchPopulateAccessibilityEvent(event);

        if (isShown()) {
            // When we're visible, this high-level view does all of the speaking
            // for its children.
            return true;
        } else {
            // When we're not visible, fall back and let any visible children
            // speak for themselves.
            return false;
        }
    }

}
