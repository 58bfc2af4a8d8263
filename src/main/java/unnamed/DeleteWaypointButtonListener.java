/*
 * Removes the edited waypoint from the in-memory route, rewrites the whole route as KML under
 * /sailgrib/route on external storage, and closes the waypoint editor. The removal comes before
 * the write, so a failed write leaves the route changed in memory but not on disk. The IOException
 * is only logged, and the screen closes either way.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.RouteWaypointEditActivity;

import java.io.File;
import java.io.IOException;

public class DeleteWaypointButtonListener implements View.OnClickListener {
	final RouteWaypointEditActivity activity;
	
	public DeleteWaypointButtonListener(RouteWaypointEditActivity a) {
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
