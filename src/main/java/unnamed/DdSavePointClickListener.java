/*
 * Save button listener for the decimal-degree point editor. It reads the two hemisphere radio
 * groups and the degree and decimal pickers, and GeoMath converts them into decimal coordinates.
 * Those coordinates are written into the edited point of the first polygon in the activity's zone,
 * and the zone is then saved to its KML file. The point index, zone, folder and file name come
 * from the activity at click time. The editor finishes only after a successful write.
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
import com.valtarel.paid.NoGoZonePointEditActivityDD;

import java.io.File;
import java.io.IOException;

public class DdSavePointClickListener implements View.OnClickListener {
	final NoGoZonePointEditActivityDD activity;
	/**
	 * References to the editor's views. Their current state is read on each click, not when the
	 * listener is built.
	 */
	final RadioGroup latHemisphereGroup;
	final RadioGroup lonHemisphereGroup;
	final NumberPicker latDegreePicker;
	final NumberPicker latDecimalPicker;
	final NumberPicker lonDegreePicker;
	final NumberPicker lonDecimalPicker;

	public DdSavePointClickListener(NoGoZonePointEditActivityDD activity, RadioGroup latHemisphereGroup,
			RadioGroup lonHemisphereGroup, NumberPicker latDegreePicker, NumberPicker latDecimalPicker,
			NumberPicker lonDegreePicker, NumberPicker lonDecimalPicker) {
		super();
		this.activity = activity;
		this.latHemisphereGroup = latHemisphereGroup;
		this.lonHemisphereGroup = lonHemisphereGroup;
		this.latDegreePicker = latDegreePicker;
		this.latDecimalPicker = latDecimalPicker;
		this.lonDegreePicker = lonDegreePicker;
		this.lonDecimalPicker = lonDecimalPicker;
	}

	@Override
	public void onClick(View v) {

		// The checked button's id is mapped to its child index and then to the RadioButton. That
		// lets its label text, not an id, be passed to GeoMath as the hemisphere.
		int selectedLatHemisphere = latHemisphereGroup.getCheckedRadioButtonId();

		// find the radiobutton by returned id
		View radioLatHemisphereButton = latHemisphereGroup.findViewById(selectedLatHemisphere);

		int idxLat = latHemisphereGroup.indexOfChild(radioLatHemisphereButton);

		RadioButton rrrr = (RadioButton) latHemisphereGroup.getChildAt(idxLat);
		String latHemisphereText = rrrr.getText().toString();

		int selectedLonHemisphere = lonHemisphereGroup.getCheckedRadioButtonId();

		// find the radiobutton by returned id
		View radioLonHemisphereButton = lonHemisphereGroup.findViewById(selectedLonHemisphere);

		int idxLon = lonHemisphereGroup.indexOfChild(radioLonHemisphereButton);

		RadioButton sssss = (RadioButton) lonHemisphereGroup.getChildAt(idxLon);
		String lonHemisphereText = sssss.getText().toString();

		// Degrees and the decimal part come from separate pickers. How the decimal picker's value
		// is scaled and signed by the hemisphere is left to GeoMath.
		double latitudePoint = GeoMath.convertLatitudeDegDecimalToDecimal(latDegreePicker.getValue(),
				latDecimalPicker.getValue(), latHemisphereText);
		double longitudePoint = GeoMath.convertLongitudeDegDecimalToDecimal(lonDegreePicker.getValue(),
				lonDecimalPicker.getValue(), lonHemisphereText);

		// Only the first polygon is edited, and pointId must be a valid index into its point list.
		activity.zone.getPolygons().get(0).getPoints().get(activity.pointId)
				.setLatitude(latitudePoint);
		activity.zone.getPolygons().get(0).getPoints().get(activity.pointId)
				.setLongitude(longitudePoint);

		// Point 0 is also stored as the last entry, which closes the ring, so editing it must
		// update both copies. For example, with five stored points, indices 0 and 4 get the same
		// coordinates.
		if (activity.pointId == 0) {
			int selectedId;
			// we need to shift too the end of the list

			selectedId = activity.zone.getPolygons().get(0).getPoints().size() - 1;
			// With a single stored point, index 0 is also the last one, so there is no second copy
			// to write.
			if (selectedId > 0){
				activity.zone.getPolygons().get(0).getPoints().get(selectedId).setLatitude(latitudePoint);
				activity.zone.getPolygons().get(0).getPoints().get(selectedId).setLongitude(longitudePoint);
			}
		}

		File newGpxFile = new File(Environment.getExternalStorageDirectory() + "/" + activity.folderName + "/"
				+ activity.kmlFileName);
		// The whole zone is written, not just the edited point.
		try {
			NoGoZoneKmlFileWriter.writeKmlNoGoZoneFile(activity.zone, newGpxFile);
		}
		catch (IOException ex) {
			// A failed write is logged and shown to the user. The editor stays open so the
			// point can be saved again.
			Log.e("com.sailgrib.NoGoZonePointEditActivity", "IOException: " + ex.getMessage(), ex);
			NoGoZonePointEditActivityDD.getLogger(activity).error(
					"NoGoZonePointEditActivity onCreate ExcIOExceptioneption: " + ex.getMessage());
			Toast.makeText(activity, "Could not save the zone file: " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
			return;
		}
		// Reached only when the write succeeded.
		activity.finish();

	}
}
