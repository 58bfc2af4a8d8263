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
        // The picker starts at the current UTC time; the time fields change only when a time is set.
        // A dismissed picker leaves the existing values in place for Save.
        DateTime now = new DateTime().withZone(DateTimeZone.UTC);

        TimePickerWithSecondsDialog datePicker = new TimePickerWithSecondsDialog(activity,
                new ArrivalTimeSetListener(this), now.getHourOfDay(), now.getMinuteOfHour(), now.getSecondOfMinute(), true);
        datePicker.show();
    }
}
