/*
 * Provides a settings dialog that stores a time of day as a zero-padded "HH:mm" string.
 * onSetInitialValue parses the persisted or default string into lastHour and lastMinute.
 * onCreateDialogView builds a TimePicker, and onBindDialogView seeds it from those fields in
 * 24-hour mode. When the dialog closes with OK, the picker's values are written back to the fields
 * and persisted if the change listener accepts them. picker is assigned only in
 * onCreateDialogView, so binding and closing depend on that call having run first.
 */
package com.valtarel.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePreference extends DialogPreference {
    private int lastHour=0;
    private int lastMinute=0;
    private TimePicker picker=null;

    /**
     * Parses the text before the first colon, so "7:30" gives 7. A non-numeric part throws
     * NumberFormatException.
     */
    public static int getHour(String time){
        String[] ti=time.split(":");
        return Integer.parseInt(ti[0]);
    }

    /**
     * Needs a colon in the input; "7" splits into a single element, so index 1 throws.
     */
    public static int getMinute(String time){
        String[] ti=time.split(":");
        return Integer.parseInt(ti[1]);
    }

    /**
     * These setters change only the cached fields that the next dialog bind shows. They do not
     * persist anything.
     */
    public void setHour(String time){
        String[] ti=time.split(":");
        lastHour = Integer.parseInt(ti[0]);
    }

    public void setMinute(String time){
        String[] ti=time.split(":");
        lastMinute = Integer.parseInt(ti[1]);
    }

    public void setTime(String time){
        String[] ti=time.split(":");
        lastHour = Integer.parseInt(ti[0]);
        lastMinute = Integer.parseInt(ti[1]);
    }

    public TimePreference(Context ctxt) {
        this(ctxt, null);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public TimePreference(Context ctxt, AttributeSet attrs,
                          int defStyle) {
        super(ctxt, attrs, defStyle);
        setPositiveButtonText(ctxt.getResources().getString(android.R.string.ok));
        setNegativeButtonText(ctxt.getResources().getString(android.R.string.cancel));
    }
  

    @Override
    protected View onCreateDialogView() {
        picker=new TimePicker(getContext());
        return(picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        picker.setCurrentHour(lastHour);
        picker.setCurrentMinute(lastMinute);
        picker.setIs24HourView(true);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

            if (positiveResult) {
            lastHour=picker.getCurrentHour();
            lastMinute=picker.getCurrentMinute();

            // Pads both parts to two digits, so hour 9 and minute 5 become "09:05".
            String time=String.format("%02d", lastHour)+":"+String.format("%02d", lastMinute);

            // If the listener rejects the value, nothing is persisted, but lastHour and lastMinute
            // already hold the picked time.
            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String time=null;

        // When restoring, a missing default falls back to "12:00". The non-restore path calls
        // toString on defaultValue and so expects a non-null default.
        if (restoreValue) {
            if (defaultValue==null) {
                time=getPersistedString("12:00");
            }
            else {
                time=getPersistedString(defaultValue.toString());
            }
        }
        else {
            time=defaultValue.toString();
        }

        lastHour=getHour(time);
        lastMinute=getMinute(time);
    }
}
