/*
 * Switches the arrival section when the arrived box changes: checked shows the date and time
 * controls and hides the hint and retired box, unchecked does the reverse. Checking fills the
 * fields from the boat's stored arrival, and unchecking clears them and sets the in-memory arrival
 * to 0. The activity's arrival parts are not touched, so Save uses whatever onResume or the
 * pickers last set.
 */
package com.valtarel.race_tracking;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class ArrivedCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EditRaceBoatActivity activity;
    final Button dateButton;
    final Button timeButton;
    final EditText dateText;
    final EditText timeText;
    final TextView hintView;
    final CheckBox retiredBox;

    ArrivedCheckedListener(EditRaceBoatActivity activity, Button dateButton, Button timeButton, EditText dateText,
                           EditText timeText, TextView hintView, CheckBox retiredBox) {
        this.activity = activity;
        this.dateButton = dateButton;
        this.timeButton = timeButton;
        this.dateText = dateText;
        this.timeText = timeText;
        this.hintView = hintView;
        this.retiredBox = retiredBox;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            dateButton.setVisibility(View.VISIBLE);
            timeButton.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
            retiredBox.setVisibility(View.GONE);

            // Arrival is epoch milliseconds in UTC and 0 means none, so the fields get text only
            // for a positive value.
            DateTime dt = new DateTime(activity.raceBoat.getArrival_datetime()).withZone(DateTimeZone.UTC);
            if (activity.raceBoat.getArrival_datetime() > 0) {
                dateText.setText(activity.dateFormatter.print(dt));
                timeText.setText(activity.timeFormatter.print(dt) +" UTC");
            } else {
                dateText.setText(" ");
                timeText.setText(" ");
            }

        } else {
            dateButton.setVisibility(View.GONE);
            timeButton.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            retiredBox.setVisibility(View.VISIBLE);

            dateText.setText(" ");
            timeText.setText(" ");

            // Only the in-memory boat changes here; nothing reaches the database until Save.
            activity.raceBoat.setArrival_datetime(0);

        }
    }
}
