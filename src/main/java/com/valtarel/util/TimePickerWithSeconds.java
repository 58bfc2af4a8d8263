/*
 * Keeps hour, minute and second in its own fields, mirrors them into NumberPickers and reports
 * each change to one OnTimeChangedListener. Picker listeners write the fields through the static
 * accessors and then call notifyTimeChanged; the public setters write the field, update the picker
 * and notify. In 12-hour mode the hour picker shows 1-12 and the AM/PM picker carries the half of
 * the day, while currentHour stays 0-23.
 */
package com.valtarel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.valtarel.paid.R;

import java.util.Calendar;
import java.util.Locale;

import unnamed.AmPmChangeListener;
import unnamed.EmptyTimeChangedListener;
import unnamed.HourValueChangeListener;
import unnamed.MinuteValueChangeListener;

/**
 * A time picker with hours, minutes and seconds: three NumberPickers and, in 12-hour mode, an
 * AM/PM picker (layout time_picker_widget). The hour is kept as 0-23 whatever the display mode.
 * The listeners' names are shifted: AmPmChangeListener serves the hour picker,
 * HourValueChangeListener the minute picker and MinuteValueChangeListener the second picker.
 */
public class TimePickerWithSeconds extends FrameLayout {

    /**
     * Called after each change of the hour, minute or second.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(TimePickerWithSeconds view, int hourOfDay, int minute, int seconds);
    }

    /**
     * 0-23 in both display modes; only updateHourDisplay converts it for display.
     */
    private int currentHour;
    private int currentMinute;
    private int currentSeconds;
    private boolean is24HourView = true;
    /**
     * Whether currentHour is before 12; it feeds the AM/PM picker and is kept up to date in
     * 24-hour mode too.
     */
    private boolean isAm = true;

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private final NumberPicker amPmPicker;

    /**
     * Starts as, and on a null argument returns to, a listener that does nothing, so
     * notifyTimeChanged never has to check for null.
     */
    private OnTimeChangedListener onTimeChangedListener = new EmptyTimeChangedListener();

    public TimePickerWithSeconds(Context context) {
        this(context, null);
    }

    public TimePickerWithSeconds(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePickerWithSeconds(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.time_picker_widget, this, true);

        hourPicker = findViewById(R.id.hour);
        hourPicker.setOnValueChangedListener(new AmPmChangeListener(this));

        minutePicker = findViewById(R.id.minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(TWO_DIGITS);
        minutePicker.setOnValueChangedListener(new HourValueChangeListener(this));

        secondPicker = findViewById(R.id.seconds);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setFormatter(TWO_DIGITS);
        secondPicker.setOnValueChangedListener(new MinuteValueChangeListener(this));

        amPmPicker = findViewById(R.id.amPm);
        amPmPicker.setMinValue(0);
        amPmPicker.setMaxValue(1);
        amPmPicker.setDisplayedValues(new String[]{"AM", "PM"});
        amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // switching AM/PM moves the 24-hour value by 12 hours
                isAm = newVal == 0;
                // Keeps the hour within its half of the day while switching: 9 becomes 21 on PM,
                // 21 becomes 9 on AM, 12 becomes 0 on AM and 0 becomes 12 on PM.
                currentHour = (currentHour % 12) + (isAm ? 0 : 12);
                notifyTimeChanged(TimePickerWithSeconds.this);
            }
        });

        // Starts at the device's current time; the constructor does not notify, and
        // updateHourDisplay runs while is24HourView is still true, so the 0-23 range applies until
        // setIs24HourView changes it.
        Calendar calendar = Calendar.getInstance();
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        currentSeconds = calendar.get(Calendar.SECOND);
        isAm = currentHour < 12;
        updateHourDisplay();
        minutePicker.setValue(currentMinute);
        secondPicker.setValue(currentSeconds);
    }

    /**
     * Static, so it is set before any instance exists and the constructor can use it although it
     * is declared below.
     */
    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    private void updateHourDisplay() {
        if (is24HourView) {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setValue(currentHour);
            amPmPicker.setVisibility(GONE);
        } else {
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
            // Hour 0 is shown as 12 (AM) and 12 as 12 (PM); 13 is shown as 1.
            int hour12 = currentHour % 12;
            hourPicker.setValue(hour12 == 0 ? 12 : hour12);
            amPmPicker.setValue(isAm ? 0 : 1);
            amPmPicker.setVisibility(VISIBLE);
        }
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        onTimeChangedListener = listener == null ? new EmptyTimeChangedListener() : listener;
    }

    public Integer getCurrentHour() {
        return currentHour;
    }

    /**
     * Expects 0-23 whatever the display mode; isAm is derived here, so callers need not set AM/PM
     * separately. A null argument throws NullPointerException on unboxing.
     */
    public void setCurrentHour(Integer hour) {
        currentHour = hour;
        isAm = hour < 12;
        updateHourDisplay();
        notifyTimeChanged(this);
    }

    public Integer getCurrentMinute() {
        return currentMinute;
    }

    public void setCurrentMinute(Integer minute) {
        currentMinute = minute;
        minutePicker.setValue(minute);
        notifyTimeChanged(this);
    }

    public Integer getCurrentSeconds() {
        return currentSeconds;
    }

    public void setCurrentSecond(Integer second) {
        currentSeconds = second;
        secondPicker.setValue(second);
        notifyTimeChanged(this);
    }

    /**
     * Redraws the hour picker but does not notify, since the stored time does not change.
     */
    public void setIs24HourView(Boolean is24) {
        is24HourView = is24;
        updateHourDisplay();
    }

    public boolean is24HourView() {
        return is24HourView;
    }

    // accessors used by the value-change listeners

    public static void setHour(TimePickerWithSeconds picker, int hour) {
        // The static setters change only the field: no picker is updated and no listener is called
        // until notifyTimeChanged.
        picker.currentHour = hour;
    }

    public static int getHour(TimePickerWithSeconds picker) {
        return picker.currentHour;
    }

    public static void setMinute(TimePickerWithSeconds picker, int minute) {
        picker.currentMinute = minute;
    }

    public static void setSecond(TimePickerWithSeconds picker, int second) {
        picker.currentSeconds = second;
    }

    public static boolean is24HourView(TimePickerWithSeconds picker) {
        return picker.is24HourView;
    }

    public static boolean isAm(TimePickerWithSeconds picker) {
        return picker.isAm;
    }

    public static void notifyTimeChanged(TimePickerWithSeconds picker) {
        // Reports the stored fields, not what the pickers show.
        picker.onTimeChangedListener.onTimeChanged(picker, picker.currentHour, picker.currentMinute, picker.currentSeconds);
    }
}
