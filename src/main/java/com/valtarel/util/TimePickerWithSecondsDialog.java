/*
 * Wraps the seconds time picker in a dialog whose title follows the picked time and whose positive
 * button delivers it. The dialog is the picker's listener, to retitle on each change, and the
 * click listener of the positive button only, so onClick need not check which button was pressed.
 */
package com.valtarel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.valtarel.paid.R;

import java.util.Locale;

/**
 * An AlertDialog holding a TimePickerWithSeconds (layout time_picker_dialog). The "set" button
 * hands the picked hour, minute and second to the OnTimeSetListener.
 */
public class TimePickerWithSecondsDialog extends AlertDialog implements DialogInterface.OnClickListener,
        TimePickerWithSeconds.OnTimeChangedListener {

    /**
     * Receives the time when the user confirms it.
     */
    public interface OnTimeSetListener {
        void onTimeSet(TimePickerWithSeconds view, int hourOfDay, int minute, int seconds);
    }

    private final TimePickerWithSeconds timePicker;
    private final OnTimeSetListener callback;

    public TimePickerWithSecondsDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                                       int seconds, boolean is24HourView) {
        super(context);
        this.callback = callBack;

        setButton(BUTTON_POSITIVE, context.getString(R.string.time_picker_time_set), this);
        // With a null listener the button only dismisses the dialog, without a callback.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.time_picker_cancel), (OnClickListener) null);

        View view = LayoutInflater.from(context).inflate(R.layout.time_picker_dialog, null);
        setView(view);
        timePicker = view.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSecond(seconds);
        // Registered after the initial values are set, so those setters notified the picker's
        // empty default listener; the title is therefore set once explicitly below.
        timePicker.setOnTimeChangedListener(this);
        updateTitle(hourOfDay, minute, seconds);
    }

    public TimePickerWithSeconds getTimePicker() {
        return timePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a callback the positive button only closes the dialog.
        if (callback != null) {
            timePicker.clearFocus();
            callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                    timePicker.getCurrentSeconds());
        }
    }

    @Override
    public void onTimeChanged(TimePickerWithSeconds view, int hourOfDay, int minute, int seconds) {
        updateTitle(hourOfDay, minute, seconds);
    }

    private void updateTitle(int hour, int minute, int seconds) {
        // Shows the 0-23 hour even in 12-hour mode, e.g. 21:05:09 for 9:05:09 PM.
        setTitle(String.format(Locale.US, "%02d:%02d:%02d", hour, minute, seconds));
    }
}
