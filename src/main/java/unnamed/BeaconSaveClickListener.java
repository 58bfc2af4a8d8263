/*
 * Saves the beacon being edited when its save control is clicked. onClick reads the label of the
 * checked button in each hemisphere group and combines it with the degree and minute pickers
 * through GeoMath to get decimal latitude and longitude. It fills in a time-stamped name if the
 * name field is empty. When the activity reports beacon id -1, it fills the activity's beacon
 * object and inserts it; otherwise it updates each column of the stored row by id. Either way, it
 * then finishes the activity.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valtarel.beacon.BeaconEditActivityDD;
import com.valtarel.paid.GeoMath;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class BeaconSaveClickListener implements View.OnClickListener {
    final BeaconEditActivityDD activity;
    final RadioGroup latitudeHemisphere;
    final NumberPicker latitudeDegrees;
    final NumberPicker latitudeMinutes;
    final RadioGroup longitudeHemisphere;
    final NumberPicker longitudeDegrees;
    final NumberPicker longitudeMinutes;
    final EditText nameField;
    final EditText commentField;
    final EditText lightField;
    /**
     * Indexed by imageSpinner's selected position, so the array and the spinner's items must list
     * the images in the same order.
     */
    final String[] imageNames;
    final Spinner imageSpinner;

    /**
     * Both hemisphere groups come first, then latitude degrees and minutes, then longitude degrees
     * and minutes; a caller that swaps these mixes up the coordinates with no error.
     */
    public BeaconSaveClickListener(BeaconEditActivityDD activity, RadioGroup latitudeHemisphere, RadioGroup longitudeHemisphere, NumberPicker latitudeDegrees, NumberPicker latitudeMinutes, NumberPicker longitudeDegrees, NumberPicker longitudeMinutes, EditText nameField, EditText commentField, EditText lightField, String[] imageNames, Spinner imageSpinner) {

        this.activity = activity;
        this.latitudeHemisphere = latitudeHemisphere;
        this.longitudeHemisphere = longitudeHemisphere;
        this.latitudeDegrees = latitudeDegrees;
        this.latitudeMinutes = latitudeMinutes;
        this.longitudeDegrees = longitudeDegrees;
        this.longitudeMinutes = longitudeMinutes;
        this.nameField = nameField;
        this.commentField = commentField;
        this.lightField = lightField;
        this.imageNames = imageNames;
        this.imageSpinner = imageSpinner;
    }

    @Override
    public void onClick(View v) {
        // Get lat degrees and minutes from number pickers
        double latDecimal;
        double lonDecimal;

        // get selected radio button from radioGroup
        int selectedId = latitudeHemisphere.getCheckedRadioButtonId();

        // find the radiobutton by returned id
        View radioButton = latitudeHemisphere.findViewById(selectedId);

        // Turns the checked id into a child index and reads that child back, so a button in the
        // group must be checked before save is clicked.
        int idx = latitudeHemisphere.indexOfChild(radioButton);

        // Find which radioButton is checked by id
        RadioButton r = (RadioButton) latitudeHemisphere.getChildAt(idx);
        // From here on this local String hides the RadioGroup field of the same name; GeoMath
        // receives the button's visible label text as the hemisphere.
        String latitudeHemisphere = r.getText().toString();

        // get selected radio button from radioGroup
        int selectedId2 = longitudeHemisphere.getCheckedRadioButtonId();

        // find the radiobutton by returned id
        View radioButton2 = longitudeHemisphere.findViewById(selectedId2);

        int idx2 = longitudeHemisphere.indexOfChild(radioButton2);

        // Find which radioButton is checked by id
        RadioButton r2 = (RadioButton) longitudeHemisphere.getChildAt(idx2);
        // Like the latitude case, this hides the longitude RadioGroup field with the label of its
        // checked button.
        String longitudeHemisphere = r2.getText().toString();

        // Convert to decimal format lat / long
        latDecimal = GeoMath.convertLatitudeDegDecimalToDecimal(latitudeDegrees.getValue(), latitudeMinutes.getValue(), latitudeHemisphere);
        // NumberPicker.getValue returns an int, so degrees and minutes reach GeoMath as whole
        // numbers.
        lonDecimal = GeoMath.convertLongitudeDegDecimalToDecimal(longitudeDegrees.getValue(), longitudeMinutes.getValue(), longitudeHemisphere);

        // Update database

        if (nameField.getText().toString().length() == 0) {
            // Add name and comment field based on current time
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // Formatting in UTC makes the generated name independent of the device time zone; a
            // click at 14:05:09 UTC gives a name ending in _140509.
            s.setTimeZone(TimeZone.getTimeZone("UTC"));
            String formattedDate = s.format(Calendar.getInstance().getTime());

            // The generated name is written back into the field, so the insert or update below
            // reads it just like a typed name.
            nameField.setText("WP_" + formattedDate);
        }
        // The activity uses -1 to mean a beacon not yet stored; any other value is treated as the
        // id of the row to update.
        if (BeaconEditActivityDD.getBeaconId(activity) == -1) {
            // We need to insert a new beacon into the database
            BeaconEditActivityDD.getBeacon(activity).setName(nameField.getText().toString());
            BeaconEditActivityDD.getBeacon(activity).setComment(commentField.getText().toString());
            BeaconEditActivityDD.getBeacon(activity).setLight(lightField.getText().toString());
            BeaconEditActivityDD.getBeacon(activity).setLatitude(latDecimal);
            BeaconEditActivityDD.getBeacon(activity).setLongitude(lonDecimal);
            // The stored image is a file name built from the chosen entry, so an entry named buoy
            // is saved as buoy.png.
            String imageFilename = this.imageNames[this.imageSpinner.getSelectedItemPosition()] + ".png";
            BeaconEditActivityDD.getBeacon(activity).setImage_filename(imageFilename);

            BeaconEditActivityDD.getDb(activity).insertBeacon(BeaconEditActivityDD.getBeacon(activity));
        } else {
            // update the existing beacon into the database
            BeaconEditActivityDD.getDb(activity).updateBeaconName(BeaconEditActivityDD.getBeaconId(activity), nameField.getText().toString());
            BeaconEditActivityDD.getDb(activity).updateBeaconComment(BeaconEditActivityDD.getBeaconId(activity), commentField.getText().toString());
            BeaconEditActivityDD.getDb(activity).updateBeaconLight(BeaconEditActivityDD.getBeaconId(activity), lightField.getText().toString());
            BeaconEditActivityDD.getDb(activity).updateBeaconLocation(BeaconEditActivityDD.getBeaconId(activity), latDecimal, lonDecimal);
            String imageFilename = this.imageNames[this.imageSpinner.getSelectedItemPosition()] + ".png";
            BeaconEditActivityDD.getDb(activity).updateBeaconImageFilename(BeaconEditActivityDD.getBeaconId(activity), imageFilename);

        }
        // The editor closes on both paths, right after the database calls return.
        activity.finish();
    }
}
