package com.valtarel.race_tracking;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class ArrivalDateClickListener implements View.OnClickListener {
    final EditRaceBoatActivity activity;
    final EditText dateText;

    ArrivalDateClickListener(EditRaceBoatActivity activity, EditText dateText) {
        this.activity = activity;
        this.dateText = dateText;
    }
    @Override
    public void onClick(View v) {
        // The date fields are reset to today's UTC date before the picker opens. If the picker is
        // dismissed they keep today, while the text still shows the earlier date.
        DateTime now = new DateTime().withZone(DateTimeZone.UTC);
        activity.arrivalYear = now.getYear();
        activity.arrivalMonth = now.getMonthOfYear();
        activity.arrivalDay = now.getDayOfMonth();

        DatePickerDialog datePicker = new DatePickerDialog(activity,
                new ArrivalDateSetListener(this), activity.arrivalYear, activity.arrivalMonth -1, activity.arrivalDay);
        datePicker.show();
    }
}
