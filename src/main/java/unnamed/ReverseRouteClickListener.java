/*
 * When clicked, replaces the route being edited with a reversed copy, then rebuilds the name field
 * and waypoint list from that copy.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.R;
import com.valtarel.paid.Route;
import com.valtarel.paid.RouteEditActivity;
import com.valtarel.paid.RouteEditActivity$WaypointArrayAdapter;
import com.valtarel.paid.Waypoint;

import java.util.List;

public class ReverseRouteClickListener implements View.OnClickListener {
	final RouteEditActivity activity;

	public ReverseRouteClickListener(RouteEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Route reverseRoute = new Route();
		//add waypoint in reverse order
		for (int i = activity.route.getWaypointsCount() - 1; i >= 0; i--) {
			reverseRoute.addWaypoint(activity.route.getWaypoints().get(i));
		}
		//change name
		reverseRoute.setName(activity.route.getName() + activity.getString(R.string.copy_text));
		// The activity's route is swapped before the screen refresh, so the name field and the new
		// adapter show the reversed copy.
		activity.route = reverseRoute;
		//update screen
		activity.routeNameEdit.setText(activity.route.getName().toString());
		List<Waypoint> waypoints = activity.route.getWaypoints();
		activity.waypointAdapter = new RouteEditActivity$WaypointArrayAdapter(activity, activity.context, R.layout.waypoint_row, waypoints);
		activity.waypointList.setAdapter(activity.waypointAdapter);
	}
}
