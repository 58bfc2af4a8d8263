package com.valtarel.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SeekBarPreference whose int value is a number of tenths (stored with putInt, shown by the
 * caller divided by 10, e.g. 15 for 1.5 nm).
 */
public class SeekBarDecimalPreference extends SeekBarPreference {

    public SeekBarDecimalPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarDecimalPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
