/*
 * Shows or hides the arrival section when the retired box changes. Checking hides the label,
 * arrived box and date and time controls; unchecking brings back the label and box and, if arrived
 * is checked, the controls. Only visibility changes: the arrived box keeps its checked state and
 * the boat's arrival is untouched, so Save still reads both boxes as they are.
 */
package com.valtarel.race_tracking;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

class RetiredCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EditRaceBoatActivity activity;
    final TextView arrivalLabel;
    final CheckBox arrivedBox;
    final Button dateButton;
    final Button timeButton;
    final EditText dateText;
    final EditText timeText;

    RetiredCheckedListener(EditRaceBoatActivity activity, TextView arrivalLabel, CheckBox arrivedBox,
                           Button dateButton, Button timeButton, EditText dateText, EditText timeText) {
        this.activity = activity;
        this.arrivalLabel = arrivalLabel;
        this.arrivedBox = arrivedBox;
        this.dateButton = dateButton;
        this.timeButton = timeButton;
        this.dateText = dateText;
        this.timeText = timeText;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each arrival view is hidden whatever its current state, including the date and time
        // controls that only show while arrived is checked.
        if (isChecked) {
            arrivalLabel.setVisibility(View.GONE);
            arrivedBox.setVisibility(View.GONE);
            dateButton.setVisibility(View.GONE);
            timeButton.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        } else {
            // The label and the arrived box come back. The date and time controls come back too
            // when arrived is already checked; otherwise ArrivedCheckedListener shows them later.
            arrivalLabel.setVisibility(View.VISIBLE);
            arrivedBox.setVisibility(View.VISIBLE);
            if (arrivedBox.isChecked()) {
                dateButton.setVisibility(View.VISIBLE);
                timeButton.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            }
        }
    }
}
