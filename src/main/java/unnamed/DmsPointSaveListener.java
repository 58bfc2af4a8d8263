/*
 * Saves a point entered as degrees, minutes and seconds. Each hemisphere is taken from the text of
 * its checked radio button, and GeoMath turns each axis into decimal degrees. The result is stored
 * into the edited point of polygon 0, and editing point 0 also updates the last point so the ring
 * stays closed. The zone is then written to a KML file whose directory comes from kmlDirectory.
 * The activity finishes only when the write succeeds, and otherwise the error is logged and shown.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valtarel.paid.GeoMath;
import com.valtarel.slow_zone.SlowZoneKmlFileWriter;
import com.valtarel.slow_zone.SlowZonePointEditActivityDMS;

import java.io.File;
import java.io.IOException;

public class DmsPointSaveListener implements View.OnClickListener {
    /**
     * Editor activity that holds the zone, pointId, kmlDirectory and kmlFileName that this save
     * reads.
     */
    final SlowZonePointEditActivityDMS editor;
    final RadioGroup latHemisphereGroup;
    final RadioGroup lonHemisphereGroup;
    /**
     * Picker integers are handed to GeoMath as they are; any range limits come from how the
     * pickers were set up.
     */
    final NumberPicker latDegrees;
    final NumberPicker latMinutes;
    final NumberPicker latSeconds;
    final NumberPicker lonDegrees;
    final NumberPicker lonMinutes;
    final NumberPicker lonSeconds;

    public DmsPointSaveListener(SlowZonePointEditActivityDMS editor, RadioGroup latHemisphereGroup, RadioGroup lonHemisphereGroup, NumberPicker latDegrees, NumberPicker latMinutes, NumberPicker latSeconds, NumberPicker lonDegrees, NumberPicker lonMinutes, NumberPicker lonSeconds) {
        this.editor = editor;
        this.latHemisphereGroup = latHemisphereGroup;
        this.lonHemisphereGroup = lonHemisphereGroup;
        this.latDegrees = latDegrees;
        this.latMinutes = latMinutes;
        this.latSeconds = latSeconds;
        this.lonDegrees = lonDegrees;
        this.lonMinutes = lonMinutes;
        this.lonSeconds = lonSeconds;
    }

    @Override
    public void onClick(View arg0) {
        int selectedId = latHemisphereGroup.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        latHemisphereGroup.findViewById(selectedId);
        // Reading the label needs a checked button. An unchecked group returns id -1, the lookup
        // gives no child, and getText throws a NullPointerException.
        int radioId = latHemisphereGroup.indexOfChild(latHemisphereGroup.findViewById(selectedId));
        RadioButton latSelectedRadioButton = (RadioButton) latHemisphereGroup.getChildAt(radioId);
        // GeoMath gets this label text as given, so the wording of the radio buttons feeds
        // straight into the conversion.
        String latHemesphere = latSelectedRadioButton.getText().toString();

        int selectedonId = lonHemisphereGroup.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        lonHemisphereGroup.findViewById(selectedonId);
        radioId = lonHemisphereGroup.indexOfChild(lonHemisphereGroup.findViewById(selectedonId));
        RadioButton lonSelectedRadioButton = (RadioButton) lonHemisphereGroup.getChildAt(radioId);
        String lonHemesphere = lonSelectedRadioButton.getText().toString();

        // The seconds picker is the third argument of each call; the converters return decimal
        // degrees, which are stored without rounding.
        double latDdLat = GeoMath.convertLatitudeDegMinSecToDecimal(latDegrees.getValue(), latMinutes.getValue(), latSeconds.getValue(), latHemesphere);
        double latDDlon = GeoMath.convertLongitudeDegMinSecToDecimal(lonDegrees.getValue(), lonMinutes.getValue(), lonSeconds.getValue(), lonHemesphere);

        (editor.slowZone.getPolygons().get(0)).getPoints().get(editor.pointId).setLatitude(latDdLat);
        (editor.slowZone.getPolygons().get(0)).getPoints().get(editor.pointId).setLongitude(latDDlon);
        //If this is the first point, set the last point at the same position
        if (editor.pointId == 0) {
            // In the stored ring the first and last points share a position, so both are moved.
            // For example, in a four-point ring, index 3 takes index 0's new coordinates.
            int indexLastPoint = (editor.slowZone.getPolygons().get(0)).getPoints().size() - 1;
            // A single-point polygon has last index 0, which is the point already updated.
            if (indexLastPoint > 0) {
                (editor.slowZone.getPolygons().get(0)).getPoints().get(indexLastPoint).setLatitude(latDdLat);
                (editor.slowZone.getPolygons().get(0)).getPoints().get(indexLastPoint).setLongitude(latDDlon);
            }
        }
        // write the new KML file
        File kmlSlowZoneFile = new File(Environment.getExternalStorageDirectory() + "/" + editor.kmlDirectory + "/" + editor.kmlFileName);
        // This editor builds the path from kmlDirectory. A failed write is logged and reported,
        // the in-memory zone keeps the edit, and the editor stays open.
        try {
            // The whole zone is rewritten from memory, so pending changes to other points are
            // saved too.
            SlowZoneKmlFileWriter.writeKmlSlowZoneFile(editor.slowZone, kmlSlowZoneFile);
        } catch (IOException e) {
            Log.e(SlowZonePointEditActivityDMS.getTag(), "IOException: " + e.getMessage(), e);
            // Unlike the other editors, the logger here comes from a static getter that is given
            // the activity.
            SlowZonePointEditActivityDMS.getLogger(editor).error("SlowZonePointEditActivity onCreate ExcIOExceptioneption: " + e.getMessage());
            Toast.makeText(editor, "Could not save the zone file: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Runs only after a successful write.
        editor.finish();
    }

}
