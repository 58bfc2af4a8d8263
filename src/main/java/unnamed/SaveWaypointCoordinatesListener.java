/*
 * Saves the waypoint being edited from a form made of a name field, two hemisphere radio groups,
 * and degree, minute and second pickers for each axis. The name and the decimal coordinates from
 * GeoMath replace those of the waypoint at activity.waypointId in the in-memory route. The whole
 * route is then rewritten to its KML file under /sailgrib/route, and the screen closes only if
 * that write succeeds.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.RouteWaypointEditActivity;

import java.io.File;
import java.io.IOException;

public class SaveWaypointCoordinatesListener implements View.OnClickListener {
	final RouteWaypointEditActivity activity;
	final EditText nameField;
	final RadioGroup latHemisphereGroup;
	final RadioGroup lonHemisphereGroup;
	final NumberPicker latDegreePicker;
	final NumberPicker latMinutePicker;
	final NumberPicker latSecondPicker;
	final NumberPicker lonDegreePicker;
	final NumberPicker lonMinutePicker;
	final NumberPicker lonSecondPicker;

	public SaveWaypointCoordinatesListener(RouteWaypointEditActivity activity, EditText nameField, RadioGroup latHem, RadioGroup lonHem, NumberPicker latDegree, NumberPicker latMinute, NumberPicker latSecond, NumberPicker lonDegree, NumberPicker lonMinute, NumberPicker lonSecond) {
		this.activity = activity;
		this.nameField = nameField;
		latHemisphereGroup = latHem;
		lonHemisphereGroup = lonHem;
		latDegreePicker = latDegree;
		latMinutePicker = latMinute;
		latSecondPicker = latSecond;
		lonDegreePicker = lonDegree;
		lonMinutePicker = lonMinute;
		lonSecondPicker = lonSecond;
	}

	@Override
	public void onClick(View v) {
		// The name is changed first, so it stays changed in memory even if a later step fails.
		activity.route.getWaypoints().get(activity.waypointId).setName(nameField.getText().toString());

		// Get checked hemispheres
		int midLatitude = latHemisphereGroup.getCheckedRadioButtonId();    		    		
		// The checked button is found by id, turned into a child index and fetched back, and its
		// label text is what GeoMath receives as the hemisphere. A button must be checked, because
		// with none getCheckedRadioButtonId gives -1.
		View radioLatButton  = latHemisphereGroup.findViewById(midLatitude);    		    		
		int idxLat = latHemisphereGroup.indexOfChild(radioLatButton);    		    		
		RadioButton btnLat = (RadioButton) latHemisphereGroup.getChildAt(idxLat);    		    		
		String selectLat = (String) btnLat.getText();    		    		
		
		int midLongitude = lonHemisphereGroup.getCheckedRadioButtonId();    		    		
		View radioLonButton  = lonHemisphereGroup.findViewById(midLongitude);    		    		
		int idxLon = lonHemisphereGroup.indexOfChild(radioLonButton);    		    		
		RadioButton btnLon = (RadioButton) lonHemisphereGroup.getChildAt(idxLon);    		    		
		String selectLon = (String) btnLon.getText();

		// Convert waypoint coordinates from sexagesimal to decimal
    	double wpLat = GeoMath.convertLatitudeDegMinToDecimal(latDegreePicker.getValue(), latMinutePicker.getValue(), latSecondPicker.getValue(), selectLat);
    	double wpLon = GeoMath.convertLongitudeDegMinToDecimal(lonDegreePicker.getValue(), lonMinutePicker.getValue(), lonSecondPicker.getValue(), selectLon);

    	// Set waypoint coordinates
    	activity.route.getWaypoints().get(activity.waypointId).setLatitude(wpLat);
    	activity.route.getWaypoints().get(activity.waypointId).setLongitude(wpLon);
		
		File gpxFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + activity.kmlFileName);
		// A failed write is logged and reported, and the activity stays open.
		try {
			RouteKmlFileWriter.writeKmlRouteFile(activity.route.getName(), activity.route.getWaypoints(), gpxFile);
		} catch (IOException e) {
			Log.e("com.sailgrib.MyWaypointEditActivity",  "IOException: " + e.getMessage(), e);
			RouteWaypointEditActivity.getLogger(activity).error("MyWaypointEditActivity onCreate IOException: " + e.getMessage());
			Toast.makeText(activity, "Could not save the route file: " + e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}			
		// Reached only after a successful write, since the catch returns.
		activity.finish();					
	}
}
