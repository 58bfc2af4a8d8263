package com.valtarel.race_tracking;

import android.view.View;
import android.widget.EditText;

import com.valtarel.util.TimePickerWithSecondsDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class ArrivalTimeClickListener implements View.OnClickListener {
    final EditRaceBoatActivity activity;
    final EditText timeText;

    ArrivalTimeClickListener(EditRaceBoatActivity activity, EditText timeText) {
        this.activity = activity;
        this.timeText = timeText;
    }
    @Override
    public void onClick(View v) {
        // The time fields are overwritten with the current UTC time, and the picker starts there.
        // A dismissed picker leaves these values in place for Save.
        DateTime now = new DateTime().withZone(DateTimeZone.UTC);
        activity.arrivalHour = now.getHourOfDay();
        activity.arrivalMinute = now.getMinuteOfHour();
        activity.arrivalSecond = now.getSecondOfMinute();

        TimePickerWithSecondsDialog datePicker = new TimePickerWithSecondsDialog(activity,
                new ArrivalTimeSetListener(this), activity.arrivalHour, activity.arrivalMinute, activity.arrivalSecond, true);
        datePicker.show();
    }
}
