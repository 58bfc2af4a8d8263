/*
 * Chooses the largest whole pixel size from MIN_TEXT_SIZE up to maxTextSize for which the
 * TextFitTester reports a fit (a negative result). adjustTextSize runs after every text change,
 * resize and setTextSize call. The static accessors expose the paint, the text rectangle, the
 * width limit and the line spacing to the tester built in the constructor. There is no cache, so
 * each call repeats the full search.
 */
package com.valtarel.util;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import unnamed.AutoResizeTextFitter;
import unnamed.TextFitTester;

/**
 * TextView whose text size shrinks (down to MIN_TEXT_SIZE px) until its text fits the view; the
 * size set by setTextSize is the largest tried. Fitting is measured by AutoResizeTextFitter.
 */
public class AutoResizeTextView extends TextView {

    private static final int MIN_TEXT_SIZE = 8;

    private TextPaint paint;
    /**
     * Never written in this class; it is exposed through getTextRect for the tester's use.
     */
    private final RectF textRect = new RectF();
    private final RectF availableSpace = new RectF();
    private float maxTextSize;
    private float spacingMult = 1.0f;
    private float spacingAdd = 0.0f;
    private int widthLimit;
    private TextFitTester sizeTester;
    private boolean initialized;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new TextPaint(getPaint());
        maxTextSize = getTextSize();
        sizeTester = new AutoResizeTextFitter(this);
        // Overrides called from the TextView constructor run before this point, and the flag makes
        // adjustTextSize ignore them.
        initialized = true;
    }

    public static TextPaint getTextPaint(AutoResizeTextView view) {
        return view.paint;
    }

    public static RectF getTextRect(AutoResizeTextView view) {
        return view.textRect;
    }

    public static int getWidthLimit(AutoResizeTextView view) {
        return view.widthLimit;
    }

    public static float getSpacingMult(AutoResizeTextView view) {
        return view.spacingMult;
    }

    public static float getSpacingAdd(AutoResizeTextView view) {
        return view.spacingAdd;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        spacingMult = mult;
        spacingAdd = add;
    }

    @Override
    public void setTextSize(float size) {
        // The value is taken as pixels and becomes the upper bound; the applied size is whatever
        // the search then picks.
        maxTextSize = size;
        adjustTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-fits only when a dimension actually changed.
        if (w != oldw || h != oldh) adjustTextSize();
    }

    private void adjustTextSize() {
        if (!initialized) return;
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        widthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first measure both limits are 0 or less, and the text size is then left as it
        // is.
        if (widthLimit <= 0 || heightLimit <= 0) return;
        availableSpace.right = widthLimit;
        availableSpace.bottom = heightLimit;
        // From 8 to a maximum of 40 there are 33 candidates, so the search needs at most 6 calls
        // to checkFit. When the maximum is under 8 the loop is skipped and 8 is applied.
        int lo = MIN_TEXT_SIZE, hi = (int) maxTextSize, best = lo;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (sizeTester.checkFit(mid, availableSpace) < 0) {
                best = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
    }
}
