/*
 * Saves the waypoint being edited from three text fields. The name is copied as typed, and the
 * latitude and longitude texts are converted to decimal by GeoMath. All three are set on the
 * waypoint at activity.waypointId, and then the route's KML file under /sailgrib/route is
 * rewritten. Because finish sits inside the try, the editor closes only when the write succeeds.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.RouteWaypointEditActivity;

import java.io.File;
import java.io.IOException;

public class SaveWaypointListener implements View.OnClickListener {
	final RouteWaypointEditActivity activity;
	final EditText nameField;
	final EditText latitudeField;
	final EditText longitudeField;

	public SaveWaypointListener(RouteWaypointEditActivity activity, EditText nameField, EditText lat, EditText lon) {
		this.activity = activity;
		this.nameField = nameField;
		latitudeField = lat;
		longitudeField = lon;
	}
	
	@Override
	public void onClick(View v) {
		activity.route.getWaypoints().get(activity.waypointId).setName(nameField.getText().toString());
		// Each conversion runs while its value is set, so if one throws, the values set before it
		// stay changed.
		activity.route.getWaypoints().get(activity.waypointId).setLatitude(GeoMath.convertLatitudeDegMinToDecimal(latitudeField.getText().toString()));
		activity.route.getWaypoints().get(activity.waypointId).setLongitude(GeoMath.convertLongitudeDegMinToDecimal(longitudeField.getText().toString()));
		
		File gpxFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + activity.kmlFileName);
		// On an IOException the user is told and the screen stays open so the save can be retried.
		try {
			RouteKmlFileWriter.writeKmlRouteFile(activity.route.getName(), activity.route.getWaypoints(), gpxFile);
			activity.finish();
		} catch (IOException e) {
			Log.e("com.sailgrib.MyWaypointEditActivity",  "IOException: " + e.getMessage(), e);
			RouteWaypointEditActivity.getLogger(activity).error("MyWaypointEditActivity onCreate IOException: " + e.getMessage());
			Toast.makeText(activity, "Route could not be saved", Toast.LENGTH_LONG).show();
		}			
	}
}
