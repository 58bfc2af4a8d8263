/*
 * Lets the user pick a date in a DatePicker dialog and stores it as a zero-padded "year.month.day"
 * string. The fields lastYear, lastMonth and lastDay hold the current date, with the month from 1
 * to 12. They start at today and are overwritten by onSetInitialValue, setDate, an instance-state
 * restore and a close with OK. onBindDialogView copies them into the picker each time the dialog
 * opens. onCreateDialogView creates the picker, and only the dialog callbacks and shownDate read
 * it afterwards.
 */
package com.valtarel.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Preference edited through a DatePicker dialog and persisted as a "yyyy.MM.dd" string, like
 * TimePreference for times.
 */
public class DatePreference extends DialogPreference {
    private int lastYear;
    private int lastMonth; // 1..12
    private int lastDay;
    private DatePicker picker = null;

    public static int getYear(String date) {
        // The dot is escaped because split takes a regex, and a bare dot would match every
        // character and leave no fields. A string with fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        return Integer.parseInt(date.split("\\.")[0]);
    }

    public static int getMonth(String date) {
        return Integer.parseInt(date.split("\\.")[1]);
    }

    public static int getDay(String date) {
        return Integer.parseInt(date.split("\\.")[2]);
    }

    /**
     * Changes only the value shown next time the dialog opens. Nothing is persisted.
     */
    public void setDate(String date) {
        lastYear = getYear(date);
        lastMonth = getMonth(date);
        lastDay = getDay(date);
    }

    public DatePreference(Context ctxt) {
        this(ctxt, null);
    }

    public DatePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public DatePreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        // The default is today's date, with Calendar's 0-based month shifted to 1..12.
        Calendar c = Calendar.getInstance();
        lastYear = c.get(Calendar.YEAR);
        lastMonth = c.get(Calendar.MONTH) + 1;
        lastDay = c.get(Calendar.DAY_OF_MONTH);
        setPositiveButtonText(ctxt.getResources().getString(android.R.string.ok));
        setNegativeButtonText(ctxt.getResources().getString(android.R.string.cancel));
    }

    @Override
    protected View onCreateDialogView() {
        // A new picker is built for every dialog and kept in the field so that onBindDialogView
        // and onDialogClosed can reach it.
        picker = new DatePicker(getContext());
        return picker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // DatePicker months are 0-based, so the stored month is lowered by one; for example,
        // lastMonth 1 becomes 0.
        picker.updateDate(lastYear, lastMonth - 1, lastDay);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancel leaves the fields and the stored value unchanged.
        if (positiveResult) {
            lastYear = picker.getYear();
            lastMonth = picker.getMonth() + 1;
            lastDay = picker.getDayOfMonth();
            // Locale.US keeps the digits ASCII on any device locale; for example, year 5, month 3,
            // day 7 gives "0005.03.07".
            String date = String.format(Locale.US, "%04d.%02d.%02d", lastYear, lastMonth, lastDay);
            // The change listener can veto storing the value, but the fields above are already
            // updated.
            if (callChangeListener(date)) {
                persistString(date);
            }
        }
    }

    private String shownDate() {
        // While the dialog is showing, the picker's unconfirmed choice is saved, so a recreated
        // dialog shows the same date.
        if (picker != null && getDialog() != null && getDialog().isShowing()) {
            return String.format(Locale.US, "%04d.%02d.%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
        }
        return String.format(Locale.US, "%04d.%02d.%02d", lastYear, lastMonth, lastDay);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        DatePreference$SavedState state = new DatePreference$SavedState(superState);
        state.date = shownDate();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state of any other type is handed to the superclass untouched.
        if (!(state instanceof DatePreference$SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        DatePreference$SavedState saved = (DatePreference$SavedState) state;
        if (saved.date != null) {
            // The fields are set before the superclass restore, which can reopen the dialog and so
            // bind these values into the new picker.
            setDate(saved.date);
        }
        super.onRestoreInstanceState(saved.getSuperState());
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String date = null;
        if (restoreValue) {
            // When restoring, the persisted string is used, falling back to the default value.
            date = getPersistedString(defaultValue == null ? null : defaultValue.toString());
        } else if (defaultValue != null) {
            date = defaultValue.toString();
        }
        // Only strings with three dot-separated parts reach setDate; otherwise the fields keep
        // today's date.
        if (date != null && date.split("\\.").length == 3) {
            setDate(date);
        }
    }
}
