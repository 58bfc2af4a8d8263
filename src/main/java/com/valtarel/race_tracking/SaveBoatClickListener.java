/*
 * Saves the edit form: after the id and rating parse, every form value is copied into the
 * activity's raceBoat. Arrival becomes a UTC instant in epoch milliseconds built from the
 * activity's arrival parts, or 0. Whether the id in race changed picks a plain update or a
 * renumbering that first checks the new id is unused; success closes the editor and a clash shows
 * an alert.
 */
package com.valtarel.race_tracking;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarel.paid.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;

class SaveBoatClickListener implements View.OnClickListener {
    final EditRaceBoatActivity activity;
    final EditText idText;
    final EditText nameText;
    final EditText skipperText;
    final EditText classText;
    final Spinner polarSpinner;
    final EditText ratingText;
    final TextView colorView;
    final CheckBox displayBox;
    final CheckBox retiredBox;
    final CheckBox arrivedBox;

    SaveBoatClickListener(EditRaceBoatActivity activity, EditText idText, EditText nameText, EditText skipperText,
                          EditText classText, Spinner polarSpinner, EditText ratingText, TextView colorView,
                          CheckBox displayBox, CheckBox retiredBox, CheckBox arrivedBox) {
        this.activity = activity;
        this.idText = idText;
        this.nameText = nameText;
        this.skipperText = skipperText;
        this.classText = classText;
        this.polarSpinner = polarSpinner;
        this.ratingText = ratingText;
        this.colorView = colorView;
        this.displayBox = displayBox;
        this.retiredBox = retiredBox;
        this.arrivedBox = arrivedBox;
    }
    @Override
    public void onClick(View v) {
        // parseInt and parseDouble throw NumberFormatException on an empty or non-numeric id or
        // rating. It is caught here before anything is written, and the save is skipped.
        final int boatIdValue;
        final double ratingValue;
        try {
            boatIdValue = Integer.parseInt(idText.getText().toString());
            ratingValue = Double.parseDouble(ratingText.getText().toString());
        } catch (NumberFormatException e) {
            Log.e(EditRaceBoatActivity.getLogTag(), " " + e.getMessage());
            return;
        }
        activity.raceBoat.setBoat_id_in_race(boatIdValue);
        activity.raceBoat.setName(nameText.getText().toString());
        activity.raceBoat.setSkipper(skipperText.getText().toString());
        activity.raceBoat.setBoat_class(classText.getText().toString());
        // Polar is the selected spinner text, so the blank first entry saves as a single space.
        activity.raceBoat.setPolar(polarSpinner.getSelectedItem().toString());
        activity.raceBoat.setRating(ratingValue);
        // Color is the packed decimal string in the value view, from the load or from
        // ColorPickerSetListener.
        activity.raceBoat.setDisplay_color(colorView.getText().toString());
        activity.raceBoat.setDisplay(displayBox.isChecked());
        activity.raceBoat.setRetired(retiredBox.isChecked());

        activity.raceBoat.setArrived(arrivedBox.isChecked());
        if (arrivedBox.isChecked()) {
            Log.d(EditRaceBoatActivity.getLogTag(), "Saving arrivalTime:" + activity.arrivalYear + " " + activity.arrivalMonth + " " + activity.arrivalDay + " " + activity.arrivalHour + " " + activity.arrivalMinute + " " + activity.arrivalSecond);
            try {
                // Joda rejects out-of-range parts with IllegalFieldValueException; e.g. arrived
                // checked but never picked leaves arrivalMonth at 0, which lands in the catch and
                // saves 0.
                DateTime dt = new DateTime(activity.arrivalYear, activity.arrivalMonth, activity.arrivalDay, activity.arrivalHour, activity.arrivalMinute, activity.arrivalSecond, DateTimeZone.UTC);
                Log.d(EditRaceBoatActivity.getLogTag(), "dt:" + dt.toString());
                activity.raceBoat.setArrival_datetime(dt.getMillis());
            } catch (IllegalFieldValueException e) {
                Log.e(EditRaceBoatActivity.getLogTag(), " " + e.getMessage());
                activity.raceBoat.setArrival_datetime(0);
            }
        } else {
            // 0 marks no arrival, the value the load and ArrivedCheckedListener treat as none.
            activity.raceBoat.setArrival_datetime(0);
        }

        // Save boat to db
        if (activity.boatIdInRace == boatIdValue) {
            activity.db.updateBoat(activity.raceId, activity.raceBoat);
            activity.finish();
        } else {
            // A changed id must be unused in this race; the update also gets the old id, e.g. 7,
            // while raceBoat already carries the new 12.
            if (activity.db.isBoatIdInRaceUnique(activity.raceId, activity.raceBoat.getBoat_id_in_race())) {
                activity.db.updateBoat(activity.raceId, activity.raceBoat, activity.boatIdInRace);
                activity.finish();
            } else {
                // On a clash nothing is written, but raceBoat keeps the edits and the screen stays
                // open so another id can be entered.
                AlertDialog.Builder myAlertDialogBuilder = new AlertDialog.Builder(activity);
                myAlertDialogBuilder.setTitle(activity.getString(R.string.not_saved_duplicated_id));
                myAlertDialogBuilder.setMessage(activity.getString(R.string.message_duplicated_id).replace("$1", activity.raceBoat.getName()));

                myAlertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                myAlertDialogBuilder.setPositiveButton(android.R.string.ok, new DuplicateIdOkListener(this));

                myAlertDialogBuilder.show();
            }
        }
    }
}
