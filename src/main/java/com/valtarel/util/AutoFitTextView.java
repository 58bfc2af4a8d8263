/*
 * Picks the largest whole pixel text size from 8 up to maxTextSize at which the text still fits
 * inside the view's padding. adjustTextSize runs after every text change, view resize, setTextSize
 * call and cache toggle, and binary-searches with a TextFitChecker, where a negative answer means
 * the size fits. The static accessors give that checker the paint, width limit and line spacing.
 * Results are cached by text length, and the cache is cleared whenever the maximum size or the
 * view size changes.
 */
package com.valtarel.util;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import unnamed.AutoFitTextSizer;
import unnamed.TextFitChecker;

/**
 * TextView whose text size shrinks (down to minTextSize) so that its text fits the view.
 */
public class AutoFitTextView extends TextView {

    private static final int MIN_TEXT_SIZE = 8;

    private TextPaint paint;
    private float maxTextSize;
    private float spacingMult = 1.0f;
    private float spacingAdd = 0.0f;
    private int widthLimit;
    /**
     * Only right and bottom are ever set, so the checker gets a rectangle from (0,0) to the usable
     * width and height.
     */
    private final RectF availableSpace = new RectF();
    private TextFitChecker sizeTester;
    private boolean initialized;
    private boolean enableSizeCache = true;
    /**
     * Maps text length to the size found for it, so two texts of equal length, such as "WWWW" and
     * "iiii", reuse one size.
     */
    private final android.util.SparseIntArray sizeCache = new android.util.SparseIntArray();

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The paint is copied once here, so later changes to the view's own paint do not reach
        // this copy.
        paint = new TextPaint(getPaint());
        // The size from XML or the theme, in pixels, becomes the upper bound of the search.
        maxTextSize = getTextSize();
        sizeTester = new AutoFitTextSizer(this);
        // Java runs overridden methods during the TextView constructor, before this class's fields
        // are assigned; until this line, adjustTextSize returns at once.
        initialized = true;
    }

    public static TextPaint getTextPaint(AutoFitTextView view) {
        return view.paint;
    }

    public static int getWidthLimit(AutoFitTextView view) {
        return view.widthLimit;
    }

    public static float getSpacingMult(AutoFitTextView view) {
        return view.spacingMult;
    }

    public static float getSpacingAdd(AutoFitTextView view) {
        return view.spacingAdd;
    }

    /** Remembers the size found for each text length when enabled (the default). */
    public void setEnableSizeCache(boolean enable) {
        enableSizeCache = enable;
        sizeCache.clear();
        adjustTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Stored so the fit checker can reach the spacing through the static getters.
        spacingMult = mult;
        spacingAdd = add;
    }

    @Override
    public void setTextSize(float size) {
        // Unlike TextView.setTextSize(float), which takes sp, the value here is used directly as
        // the pixel upper bound, and super.setTextSize is only ever called with the chosen size.
        maxTextSize = size;
        sizeCache.clear();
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
        // The cache is cleared on every size callback, even when width and height are unchanged.
        sizeCache.clear();
        if (w != oldw || h != oldh) adjustTextSize();
    }

    private void adjustTextSize() {
        if (!initialized) return;
        // Available space is the measured size minus compound padding; it is 0 or less before the
        // first layout, and the method then returns without changing anything.
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        widthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (widthLimit <= 0 || heightLimit <= 0) return;
        availableSpace.right = widthLimit;
        availableSpace.bottom = heightLimit;
        int key = getText().length();
        if (enableSizeCache && sizeCache.get(key, -1) != -1) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeCache.get(key));
            return;
        }
        // The search assumes fitting is monotonic. With a maximum of 20: mid 14 fits (best 14),
        // mid 17 fails, mid 15 fits (best 15), mid 16 fails, giving 15. If nothing fits, or the
        // maximum is below 8, best stays 8.
        int lo = MIN_TEXT_SIZE, hi = (int) maxTextSize, best = lo;
        while (lo <= hi) {
            // The unsigned shift halves the sum without the sign error a plain division would show
            // on int overflow.
            int mid = (lo + hi) >>> 1;
            if (sizeTester.fitsTextSize(mid, availableSpace) < 0) {
                best = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        // Only a computed result is stored; the early return above skips both this line and the
        // search.
        if (enableSizeCache) sizeCache.put(key, best);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
    }
}
