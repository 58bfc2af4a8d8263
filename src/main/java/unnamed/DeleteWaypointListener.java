/*
 * Deletes the waypoint at activity.waypointId from the route held by the editor, then saves every
 * remaining waypoint to the route's KML file under /sailgrib/route. An IOException from the writer
 * is logged to logcat and to the activity's logger, but does not stop the editor from finishing,
 * so the user gets no sign that the save failed.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.RouteWaypointEditActivity;

import java.io.File;
import java.io.IOException;

public class DeleteWaypointListener implements View.OnClickListener {
	final RouteWaypointEditActivity activity;
	
	public DeleteWaypointListener(RouteWaypointEditActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		// Delete waypoint
		activity.route.removeWaypoint(activity.waypointId);
		// Save file
		File routeFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + activity.kmlFileName);
		try {
			RouteKmlFileWriter.writeKmlRouteFile(activity.route.getName(), activity.route.getWaypoints(), routeFile);
		} catch (IOException e) {
			Log.e("com.sailgrib.MyWaypointEditActivity",  "IOException: " + e.getMessage(), e);
			RouteWaypointEditActivity.getLogger(activity).error("MyWaypointEditActivity onCreate IOException: " + e.getMessage());
		}			
		activity.finish();					
	}
}
