/*
 * Opens a waypoint editor for an item tapped in the route editor's list. The editor class is
 * chosen from the activity's coordinateFormat: "dms" and "dd" each have their own activity, and
 * any other value falls back to RouteWaypointEditActivityDDM. The editor receives the KML file
 * name given at construction and the tapped list position as the waypoint id.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.RouteEditActivity;
import com.valtarel.paid.RouteWaypointEditActivityDD;
import com.valtarel.paid.RouteWaypointEditActivityDDM;
import com.valtarel.paid.RouteWaypointEditActivityDMS;

public class WaypointItemClickListener implements AdapterView.OnItemClickListener {
	final RouteEditActivity activity;
	final String fileName;
	
	public WaypointItemClickListener(RouteEditActivity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}		
	
	public void onItemClick(AdapterView<?> av, View v, int position,long id) {
		Intent myIntent = null;
		if (activity.coordinateFormat.equals("dms")) {			
			myIntent = new Intent(v.getContext(), RouteWaypointEditActivityDMS.class);
		} else if (activity.coordinateFormat.equals("dd")) {
			myIntent = new Intent(v.getContext(), RouteWaypointEditActivityDD.class);
		} else {
			myIntent = new Intent(v.getContext(), RouteWaypointEditActivityDDM.class);
		}
		myIntent.putExtra("myKmlFileName", fileName);
		myIntent.putExtra("myWaypointId", position);
		activity.startActivity(myIntent);
	}
}
