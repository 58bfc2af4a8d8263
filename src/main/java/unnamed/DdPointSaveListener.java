/*
 * Saves a point entered as whole degrees plus a decimal part. Each hemisphere is read from the
 * label of the checked radio button, and the number picker values go to GeoMath, which turns them
 * into decimal degrees. The result is written into the edited point of the zone's first polygon.
 * Editing point 0 also moves the last point so the ring stays closed, and then the whole zone is
 * written to its KML file. The editor closes only when that write succeeds, so after a failure the
 * user can correct the input and press save again.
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
import com.valtarel.slow_zone.SlowZonePointEditActivityDD;

import java.io.File;
import java.io.IOException;

/*
 Listener activated when the user clicks on the save button of the DD point editor.
 */
public class DdPointSaveListener implements View.OnClickListener {
    /**
     * Shared editor activity: it supplies the zone, the index of the point being edited, and the
     * folder and file names for the output path.
     */
    final SlowZonePointEditActivityDD editor;

    /**
     * GeoMath receives the visible label text of the checked button, not its id, so renaming a
     * label changes what the converter is given.
     */
    final RadioGroup latHemisphereGroup;
    final RadioGroup lonHemisphereGroup;
    /**
     * Picker values are passed to GeoMath as plain integers, with no scaling done here.
     */
    final NumberPicker latDegrees;
    final NumberPicker latDecimals;
    final NumberPicker lonDegrees;
    final NumberPicker lonDecimals;

    public DdPointSaveListener(SlowZonePointEditActivityDD editor, RadioGroup latHemisphereGroup, RadioGroup lonHemisphereGroup, NumberPicker latDegrees, NumberPicker latDecimals, NumberPicker lonDegrees, NumberPicker lonDecimals) {
        this.editor = editor;
        this.latHemisphereGroup = latHemisphereGroup;
        this.lonHemisphereGroup = lonHemisphereGroup;
        this.latDegrees = latDegrees;
        this.latDecimals = latDecimals;
        this.lonDegrees = lonDegrees;
        this.lonDecimals = lonDecimals;
    }

    @Override
    public void onClick(View arg0) {
        int selectedId = latHemisphereGroup.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        latHemisphereGroup.findViewById(selectedId);
        // The checked id is turned into a child index and then back into a view. This needs a
        // checked button: with none checked the id is -1, no child is found, and getText throws a
        // NullPointerException.
        int radioId = latHemisphereGroup.indexOfChild(latHemisphereGroup.findViewById(selectedId));
        RadioButton latSelectedRadioButton = (RadioButton) latHemisphereGroup.getChildAt(radioId);
        String latHemisphere = latSelectedRadioButton.getText().toString();
        int selectedonId = lonHemisphereGroup.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        lonHemisphereGroup.findViewById(selectedonId);
        radioId = lonHemisphereGroup.indexOfChild(lonHemisphereGroup.findViewById(selectedonId));
        RadioButton lonSelectedRadioButton = (RadioButton) lonHemisphereGroup.getChildAt(radioId);
        String lonHemesphere = lonSelectedRadioButton.getText().toString();

        // Latitude and longitude go through separate GeoMath converters, and each one takes its
        // own hemisphere text.
        double latDdLat = GeoMath.convertLatitudeDegDecimalToDecimal(latDegrees.getValue(), latDecimals.getValue(), latHemisphere);
        double latDDlon = GeoMath.convertLongitudeDegDecimalToDecimal(lonDegrees.getValue(), lonDecimals.getValue(), lonHemesphere);

        (editor.slowZone.getPolygons().get(0)).getPoints().get(editor.pointId).setLatitude(latDdLat);
        (editor.slowZone.getPolygons().get(0)).getPoints().get(editor.pointId).setLongitude(latDDlon);
        //If this is the first point, set the last point at the same position
        if (editor.pointId == 0) {
            // In the stored ring the first and last points hold the same position, so both move
            // together. For example, with five stored points, index 4 gets the same coordinates as
            // index 0.
            int indexLastPoint = (editor.slowZone.getPolygons().get(0)).getPoints().size() - 1;
            // A one-point polygon has last index 0, which is the point already set, so it is
            // skipped.
            if (indexLastPoint > 0) {
                (editor.slowZone.getPolygons().get(0)).getPoints().get(indexLastPoint).setLatitude(latDdLat);
                (editor.slowZone.getPolygons().get(0)).getPoints().get(indexLastPoint).setLongitude(latDDlon);
            }
        }

        // write the new KML file
        File kmlSlowZoneFile = new File(Environment.getExternalStorageDirectory() + "/" + editor.folderName + "/" + editor.kmlFileName);
        // A failed write is logged and reported. The in-memory zone keeps the edit, and the editor
        // stays open.
        try {
            // The path is external storage, then folderName, then kmlFileName, and the write
            // replaces the file with the whole zone.
            SlowZoneKmlFileWriter.writeKmlSlowZoneFile(editor.slowZone, kmlSlowZoneFile);
        } catch (IOException e) {
            Log.e(SlowZonePointEditActivityDD.getTag(), "IOException: " + e.getMessage(), e);
            editor.getLogger().error("SlowZonePointEditActivity onCreate ExcIOExceptioneption: " + e.getMessage());
            Toast.makeText(editor, "Could not save the zone file: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Runs only after a successful write.
        editor.finish();

    }
}
