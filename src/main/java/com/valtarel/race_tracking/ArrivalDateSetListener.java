/*
 * Handles the date picked for arrival: prints it in the date field and stores year, month and day
 * on the activity, where Save combines them with the time parts.
 */
package com.valtarel.race_tracking;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class ArrivalDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ArrivalDateClickListener parent;

    ArrivalDateSetListener(ArrivalDateClickListener parent) {this.parent = parent;}
    public void onDateSet(DatePicker view, int yearSet, int monthSet,
                          int daySet) {

        // The picker's month is 0-based, so 1 is added for Joda and for arrivalMonth, e.g. 11
        // becomes 12.
        DateTime dt = new DateTime(yearSet,monthSet+1,daySet,0,0,0, DateTimeZone.UTC);
        parent.dateText.setText(parent.activity.dateFormatter.print(dt));

        parent.activity.arrivalYear = yearSet;
        parent.activity.arrivalMonth = monthSet+1;
        parent.activity.arrivalDay = daySet;
    }
}
