/*
 * Shows the preference row with a SeekBar under it and keeps the chosen int in mCurrentValue,
 * which it persists as an int. Bar progress runs from 0 to max minus min and is shifted by
 * mMinValue to give the value. fit snaps that value to the interval and clamps it.
 * onSetInitialValue supplies the first value, and onBindView pushes it into the bar at every bind.
 * A user drag goes through onProgressChanged, which asks the listener and persists each step.
 * Releasing the bar calls notifyChanged so the row is rebound.
 */
package com.valtarel.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import android.preference.Preference;

/**
 * A preference holding an int chosen on a seek bar, stored with putInt (read it with getInt).
 * XML attributes: android:max (default 100), android:defaultValue, and in the app namespace
 * (xmlns:sailgrib="http://schemas.android.com/apk/res-auto") min (default 0) and interval
 * (default 1): the value is kept within [min, max] and rounded to a multiple of interval.
 * A change is offered to the OnPreferenceChangeListener first; if it refuses, nothing is stored.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    /**
     * The attributes are read by namespace URI straight from the AttributeSet, without a
     * styleable.
     */
    private static final String ANDROIDNS = "http://schemas.android.com/apk/res/android";
    private static final String APPNS = "http://schemas.android.com/apk/res-auto";
    /**
     * 50 is both the starting value and the fallback when android:defaultValue is missing.
     */
    private static final int DEFAULT_VALUE = 50;

    private int mMaxValue = 100;
    private int mMinValue = 0;
    private int mInterval = 1;
    private int mCurrentValue = DEFAULT_VALUE;
    private SeekBar mSeekBar;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValuesFromXml(attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setValuesFromXml(attrs);
    }

    private void setValuesFromXml(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        mMaxValue = attrs.getAttributeIntValue(ANDROIDNS, "max", 100);
        mMinValue = attrs.getAttributeIntValue(APPNS, "min", 0);
        // An interval of zero or below becomes 1, which makes fit skip rounding.
        mInterval = Math.max(1, attrs.getAttributeIntValue(APPNS, "interval", 1));
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The row becomes child 0 and the bar child 1, and onBindView finds the bar by that index.
        View row = super.onCreateView(parent);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(row);
        mSeekBar = new SeekBar(getContext());
        // The bar runs from 0 to max minus min; for example, min 5 and max 30 give 0..25.
        mSeekBar.setMax(mMaxValue - mMinValue);
        layout.addView(mSeekBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // If child 1 is not a SeekBar, mSeekBar becomes null and the bar updates are skipped.
        View bar = ((ViewGroup) view).getChildAt(1);
        mSeekBar = bar instanceof SeekBar ? (SeekBar) bar : null;
        if (mSeekBar != null) {
            // The listener is detached while the bar is set up and reattached afterwards, so only
            // later changes reach onProgressChanged.
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setMax(mMaxValue - mMinValue);
            // The value is shown as an offset from min; for example, value 20 with min 5 gives
            // progress 15.
            mSeekBar.setProgress(mCurrentValue - mMinValue);
            mSeekBar.setEnabled(isEnabled());
            mSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        return ta.getInt(index, DEFAULT_VALUE);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // A restored value is not passed through fit.
            mCurrentValue = getPersistedInt(mCurrentValue);
        } else {
            int value = defaultValue instanceof Integer ? (Integer) defaultValue : mCurrentValue;
            mCurrentValue = value;
            // Without a restore, the default is persisted at once.
            persistInt(value);
        }
    }

    /**
     * Keeps a value within [min, max], rounded to the nearest multiple of the interval.
     */
    private int fit(int value) {
        if (mInterval > 1) {
            // The value is rounded to the nearest multiple; with interval 5, 12 gives 2.4, which
            // rounds to 2 and becomes 10, while 13 gives 2.6, rounds to 3 and becomes 15. The
            // result is then clamped to [min, max].
            value = Math.round((float) value / mInterval) * mInterval;
        }
        return Math.max(mMinValue, Math.min(mMaxValue, value));
    }

    /**
     * Sets and stores the value (the change listener is not asked).
     */
    public void setProgress(int value) {
        mCurrentValue = fit(value);
        persistInt(mCurrentValue);
        if (mSeekBar != null) {
            mSeekBar.setProgress(mCurrentValue - mMinValue);
        }
        // notifyChanged makes the row rebind and refresh its display.
        notifyChanged();
    }

    public int getProgress() {
        return mCurrentValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as setProgress or the reset below, stop here, so they are
        // neither offered to the listener nor persisted.
        if (!fromUser) {
            return;
        }
        // For example, progress 13 with min 5 and interval 5 gives 18, which becomes 20.
        int newValue = fit(progress + mMinValue);
        if (!callChangeListener(newValue)) {
            // A refused change puts the bar back on the stored value; that call is not from the
            // user, so it stops at the check above.
            seekBar.setProgress(mCurrentValue - mMinValue);
            return;
        }
        mCurrentValue = newValue;
        persistInt(newValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The rebind triggered here sets the bar to the fitted value, which can differ from the
        // raw drag position.
        notifyChanged();
    }
}
