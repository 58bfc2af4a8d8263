/*
 * Save handler for BeaconEditActivityDMS. On a click it takes the label of the checked button in
 * each hemisphere group. It passes that label with the degree, minute and second picker values to
 * GeoMath's DegMinSec converters to get decimal latitude and longitude. It names an unnamed beacon
 * after the current UTC time, then inserts a new beacon or updates the existing one field by
 * field, and finishes the activity. The constructor only stores widget references; every value is
 * read when the button is pressed.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valtarel.beacon.BeaconEditActivityDMS;
import com.valtarel.paid.GeoMath;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class BeaconEditDMSSaveListener implements View.OnClickListener {

    private final BeaconEditActivityDMS activity;
    private final RadioGroup latitudeHemisphere;
    private final RadioGroup longitudeHemisphere;
    /**
     * Integer pickers; their raw values go to GeoMath without any fractional part.
     */
    private final NumberPicker latDegrees;
    private final NumberPicker latMinutes;
    private final NumberPicker latSeconds;
    private final NumberPicker lonDegrees;
    private final NumberPicker lonMinutes;
    private final NumberPicker lonSeconds;
    private final EditText nameField;
    private final EditText commentField;
    private final EditText lightField;
    /**
     * Indexed by imageSpinner's selected position, so it must list the same items in the same
     * order as the spinner.
     */
    private final String[] imageNames;
    private final Spinner imageSpinner;

    public BeaconEditDMSSaveListener(BeaconEditActivityDMS activity, RadioGroup latitudeHemisphere, RadioGroup longitudeHemisphere, NumberPicker latDegrees, NumberPicker latMinutes, NumberPicker latSeconds, NumberPicker lonDegrees, NumberPicker lonMinutes, NumberPicker lonSeconds, EditText nameField, EditText commentField, EditText lightField, String[] imageNames, Spinner imageSpinner) {
        this.activity = activity;
        this.latitudeHemisphere = latitudeHemisphere;
        this.longitudeHemisphere = longitudeHemisphere;
        this.latDegrees = latDegrees;
        this.latMinutes = latMinutes;
        this.latSeconds = latSeconds;
        this.lonDegrees = lonDegrees;
        this.lonMinutes = lonMinutes;
        this.lonSeconds = lonSeconds;
        this.nameField = nameField;
        this.commentField = commentField;
        this.lightField = lightField;
        this.imageNames = imageNames;
        this.imageSpinner = imageSpinner;
    }

    @Override
    public void onClick(View v) {
        //radio groups

        //latitude
        int selectedIdLat = latitudeHemisphere.getCheckedRadioButtonId();

        // A button must be checked: with none, the id is -1 and the chain from findViewById to
        // getChildAt has no valid child to return.
        View latitudeHemisphereSelectedRadioButton = latitudeHemisphere.findViewById(selectedIdLat);
        int idx_lat = latitudeHemisphere.indexOfChild(latitudeHemisphereSelectedRadioButton);
        RadioButton latitudeHemisphereSelectedRadioButtonReplica = (RadioButton) latitudeHemisphere.getChildAt(idx_lat);
        // The label text is what GeoMath receives as the hemisphere, so it depends on the radio
        // button strings, not on their ids.
        String selection_lat = latitudeHemisphereSelectedRadioButtonReplica.getText().toString();
        //longitude
        int selectedIdLong = longitudeHemisphere.getCheckedRadioButtonId();

        // Same lookup for the longitude group, which also needs a checked button.
        View longitudeHemisphereSelectedRadioButton = longitudeHemisphere.findViewById(selectedIdLong);
        int idx_long = longitudeHemisphere.indexOfChild(longitudeHemisphereSelectedRadioButton);
        RadioButton longitudeHemisphereSelectedRadioButtonReplica = (RadioButton) longitudeHemisphere.getChildAt(idx_long);
        String selection_long = longitudeHemisphereSelectedRadioButtonReplica.getText().toString();

        // latitude to decimal degree
        double latitude = GeoMath.convertLatitudeDegMinSecToDecimal(this.latDegrees.getValue(), this.latMinutes.getValue(), this.latSeconds.getValue(), selection_lat);

        // longitude to decimal degrees
        double longitude = GeoMath.convertLongitudeDegMinSecToDecimal(this.lonDegrees.getValue(), this.lonMinutes.getValue(), this.lonSeconds.getValue(), selection_long);

        //handle empty name
        if (this.nameField.getText().toString().length() == 0) {
            //set name to the current date/time in UTC time
            //get date/time in UTC
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // The formatter prints in UTC whatever the device zone is. The name becomes WP_
            // followed by eight date digits, an underscore and six time digits.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String tmp= sdf.format(Calendar.getInstance().getTime());
            // Putting the generated name into the field means both save branches read it back
            // through getText().
            this.nameField.setText("WP_"+tmp);

        }
        //save in db
        //case of insertion
        if (BeaconEditActivityDMS.getBeaconId(activity) == -1) {
            // Insert branch for id -1: the activity's beacon object gets every field before it is
            // passed to insertBeacon.
            BeaconEditActivityDMS.getBeacon(activity).setName(this.nameField.getText().toString());
            BeaconEditActivityDMS.getBeacon(activity).setComment(this.commentField.getText().toString());
            BeaconEditActivityDMS.getBeacon(activity).setLight(this.lightField.getText().toString());
            BeaconEditActivityDMS.getBeacon(activity).setLatitude(latitude);
            BeaconEditActivityDMS.getBeacon(activity).setLongitude(longitude);
            //save filename
            String image_filename = imageNames[imageSpinner.getSelectedItemPosition()] + ".png";//add extension now
            // .png is appended here, so imageNames holds names without an extension.
            BeaconEditActivityDMS.getBeacon(activity).setImage_filename(image_filename);
            //insert in beacon db
            BeaconEditActivityDMS.getDb(activity).insertBeacon(BeaconEditActivityDMS.getBeacon(activity));
        } else {
            // Update branch: each field is written by its own call keyed by the same id, with the
            // values the insert branch would use.
            BeaconEditActivityDMS.getDb(activity).updateBeaconName(BeaconEditActivityDMS.getBeaconId(activity), this.nameField.getText().toString());
            BeaconEditActivityDMS.getDb(activity).updateBeaconComment(BeaconEditActivityDMS.getBeaconId(activity), this.commentField.getText().toString());
            BeaconEditActivityDMS.getDb(activity).updateBeaconLight(BeaconEditActivityDMS.getBeaconId(activity), this.lightField.getText().toString());
            BeaconEditActivityDMS.getDb(activity).updateBeaconLocation(BeaconEditActivityDMS.getBeaconId(activity), latitude, longitude);
            //save filename
            String image_filename = imageNames[imageSpinner.getSelectedItemPosition()] + ".png";//add extension now
            BeaconEditActivityDMS.getDb(activity).updateBeaconImageFilename(BeaconEditActivityDMS.getBeaconId(activity), image_filename);

        }
        // Reached after either branch, so the activity closes once the database calls have
        // returned.
        activity.finish();
    }
}
