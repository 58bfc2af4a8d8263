/*
 * Save button listener for the degrees-minutes-seconds point editor. It reads the hemisphere radio
 * groups and the degree, minute and second pickers for each axis, and GeoMath's DegMinSec
 * conversions turn them into decimal coordinates. The result is stored in the edited point of the
 * first polygon in the activity's noGoZone, and the zone is then saved to its KML file. Point
 * index, zone, folder and file name are taken from the activity at click time. The editor closes
 * only when the file write succeeds.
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
import com.valtarel.paid.NoGoZoneKmlFileWriter;
import com.valtarel.paid.NoGoZonePointEditActivityDMS;

import java.io.File;
import java.io.IOException;

public class DmsSavePointClickListener implements View.OnClickListener {
	final NoGoZonePointEditActivityDMS activity;
	/**
	 * Views from the editor's layout. Their values are read on each click, not captured when the
	 * listener is built.
	 */
	final RadioGroup latHemisphereGroup;
	final RadioGroup lonHemisphereGroup;
	final NumberPicker latDegreePicker;
	final NumberPicker latMinutePicker;
	final NumberPicker latSecondPicker;

	final NumberPicker lonDegreePicker;
	final NumberPicker lonMinutePicker;
	final NumberPicker lonSecondPicker;

	public DmsSavePointClickListener(NoGoZonePointEditActivityDMS activity,
			RadioGroup latHemisphereGroup, RadioGroup lonHemisphereGroup,
			NumberPicker latDegreePicker, NumberPicker latMinutePicker,
			NumberPicker latSecondPicker, NumberPicker lonDegreePicker,
			NumberPicker lonMinutePicker, NumberPicker lonSecondPicker) {
		super();
		this.activity = activity;
		this.latHemisphereGroup = latHemisphereGroup;
		this.lonHemisphereGroup = lonHemisphereGroup;
		this.latDegreePicker = latDegreePicker;
		this.latMinutePicker = latMinutePicker;
		this.latSecondPicker = latSecondPicker;
		this.lonDegreePicker = lonDegreePicker;
		this.lonMinutePicker = lonMinutePicker;
		this.lonSecondPicker = lonSecondPicker;
	}

	@Override
	public void onClick(View v) {

		// The checked id is mapped to a child index and then to the RadioButton, so its label text
		// is passed to GeoMath as the hemisphere.
		int selectedLatHemisphere = latHemisphereGroup
				.getCheckedRadioButtonId();

		// find the radiobutton by returned id
		View radioLatHemisphereButton = latHemisphereGroup
				.findViewById(selectedLatHemisphere);

		int idxLat = latHemisphereGroup.indexOfChild(radioLatHemisphereButton);

		RadioButton rrrr = (RadioButton) latHemisphereGroup.getChildAt(idxLat);
		String latHemisphereText = rrrr.getText().toString();

		int selectedLonHemisphere = lonHemisphereGroup
				.getCheckedRadioButtonId();

		// find the radiobutton by returned id
		View radioLonHemisphereButton = lonHemisphereGroup
				.findViewById(selectedLonHemisphere);

		int idxLon = lonHemisphereGroup.indexOfChild(radioLonHemisphereButton);

		RadioButton sssss = (RadioButton) lonHemisphereGroup.getChildAt(idxLon);
		String lonHemisphereText = sssss.getText().toString();

		// Degrees, minutes and seconds are combined by GeoMath, which also applies the hemisphere
		// from the label text.
		double latitudePoint = GeoMath.convertLatitudeDegMinSecToDecimal(
				latDegreePicker.getValue(), latMinutePicker.getValue(), latSecondPicker.getValue(), latHemisphereText);
		double longitudePoint = GeoMath.convertLongitudeDegMinSecToDecimal(
				lonDegreePicker.getValue(), lonMinutePicker.getValue(), lonSecondPicker.getValue(), lonHemisphereText);

		// Only the first polygon is edited, and pointId must be a valid index into its point list.
		activity.noGoZone.getPolygons().get(0).getPoints()
				.get(activity.pointId).setLatitude(latitudePoint);
		activity.noGoZone.getPolygons().get(0).getPoints()
				.get(activity.pointId).setLongitude(longitudePoint);

		// Point 0 is repeated as the last entry to close the ring, so both copies are updated. For
		// example, with four stored points, indices 0 and 3 get the same coordinates.
		if (activity.pointId == 0) {
			int selectedId;
			// shift to the end of the list

			selectedId = activity.noGoZone.getPolygons().get(0).getPoints().size() - 1;
			// With a single stored point, the last index is 0 itself and needs no second write.
			if (selectedId > 0){
				activity.noGoZone.getPolygons().get(0).getPoints().get(selectedId).setLatitude(latitudePoint);
				activity.noGoZone.getPolygons().get(0).getPoints().get(selectedId).setLongitude(longitudePoint);
			}
		}

		// The target path is <external storage>/<folderName>/<kmlFileName>. The whole zone is
		// rewritten, not just this point.
		File newGpxFile = new File(Environment.getExternalStorageDirectory()
				+ "/" + activity.folderName + "/" + activity.kmlFileName);

		try {
			NoGoZoneKmlFileWriter.writeKmlNoGoZoneFile(activity.noGoZone, newGpxFile);
		}
		catch (IOException ex) {
			// A failed write is logged and shown to the user. The editor stays open so the
			// point can be saved again.
			Log.e("com.sailgrib.NoGoZonePointEditActivity", "IOException: " + ex.getMessage(), ex);
			NoGoZonePointEditActivityDMS.getLogger(activity).error(
					"NoGoZonePointEditActivity onCreate ExcIOExceptioneption: " + ex.getMessage());
			Toast.makeText(activity, "Could not save the zone file: " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
			return;
		}

		// Reached only after a successful write.
		activity.finish();
	}
}
