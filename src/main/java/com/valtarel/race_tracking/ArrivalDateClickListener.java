/*
 * Opens a date picker when the arrival date button is clicked; ArrivalDateSetListener receives the
 * chosen date and writes it through this object's activity and dateText fields.
 */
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
        // The picker opens on today's UTC date without changing the stored date fields.
        DateTime now = new DateTime().withZone(DateTimeZone.UTC);

        // DatePickerDialog months run 0 to 11 while Joda's run 1 to 12, so 1 is subtracted, e.g.
        // Joda month 3 opens the picker at 2.
        DatePickerDialog datePicker = new DatePickerDialog(activity,
                new ArrivalDateSetListener(this), now.getYear(), now.getMonthOfYear() -1, now.getDayOfMonth());
        datePicker.show();
    }
}
