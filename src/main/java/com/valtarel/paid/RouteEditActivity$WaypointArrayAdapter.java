/*
 * Renders one list row per waypoint of the route being edited, taking display settings and
 * distance data from the owning RouteEditActivity. For each position, getView fills in the id, the
 * name and both coordinates from the waypoint list, and picks an icon from the waypoint's altitude
 * value. It then asks the activity's route for distances and bearing at that same index. The list
 * and the route are built from the same waypoints by RouteEditActivity.loadRoute, which assigns
 * route within the same call that installs this adapter.
 */
package com.valtarel.paid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RouteEditActivity$WaypointArrayAdapter extends ArrayAdapter<Waypoint> {
    private final Context context;
    private final List<Waypoint> waypoints;
	/**
	 * Owning screen; getView reads its coordinateFormat and route fields on every call rather than
	 * keeping copies.
	 */
	final RouteEditActivity activity;

    public RouteEditActivity$WaypointArrayAdapter(RouteEditActivity activity, Context context, int textViewResourceId, List<Waypoint> objects) {
        super(context, R.layout.waypoint_row, objects);
		this.activity = activity;
        this.context = context;
        this.waypoints = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated from waypoint_row on every call; attachToRoot false gives it the
        // parent's layout parameters without adding it, since the ListView adds returned rows
        // itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.waypoint_row, parent, false);
	    ImageView waypointIcon = (ImageView) rowView.findViewById(R.id.waypointIcon);
        TextView idView = (TextView) rowView.findViewById(R.id.waypointId);
        TextView nameView = (TextView) rowView.findViewById(R.id.waypointName);
        TextView latitudeView = (TextView) rowView.findViewById(R.id.waypointLatitude);
        TextView longitudeView = (TextView) rowView.findViewById(R.id.waypointLongitude);
	    TextView nextDistanceView = (TextView) rowView.findViewById(R.id.nextDistance);
	    TextView bearingView = (TextView) rowView.findViewById(R.id.bearing);
	    TextView fromStartView = (TextView) rowView.findViewById(R.id.fromStart);
	    TextView toFinishView = (TextView) rowView.findViewById(R.id.toFinish);

	    idView.setText(Integer.toString(waypoints.get(position).getId()));
        nameView.setText(waypoints.get(position).getName());
	    
		// The DectoDegMin text is the default and is replaced only when the stored format is
		// exactly "dd" (DectoDec) or "dms" (DectoDegMinSec). Any other value, including the
		// preference default "ddm", keeps it.
		String dmmString = GeoMath.convertLatitudeDectoDegMin(waypoints.get(position).getLatitude());
		if (activity.coordinateFormat.equals("dd")) {
			dmmString = GeoMath.convertLatitudeDectoDec(waypoints.get(position).getLatitude());
		} else if (activity.coordinateFormat.equals("dms")) {
			dmmString = GeoMath.convertLatitudeDectoDegMinSec(waypoints.get(position).getLatitude());
		}
        latitudeView.setText(dmmString);
	    
		dmmString = GeoMath.convertLongitudeDectoDegMin(waypoints.get(position).getLongitude());
		if (activity.coordinateFormat.equals("dd")) {
			dmmString = GeoMath.convertLongitudeDectoDec(waypoints.get(position).getLongitude());
		} else if (activity.coordinateFormat.equals("dms")) {
			dmmString = GeoMath.convertLongitudeDectoDegMinSec(waypoints.get(position).getLongitude());
		}
        longitudeView.setText(dmmString);
	    
	    waypointIcon.setImageResource(R.drawable.waypoint);
	    // The icon is chosen by exact altitude value: -3, -2 and -1 give the green start, finish
	    // and plain icons; 1, 2 and 3 give the red plain, start and finish icons; any other value
	    // keeps the default set just above.
	    if (waypoints.get(position).getAltitude() == -3)
	        waypointIcon.setImageResource(R.drawable.waypoint_start_green);
	    else if (waypoints.get(position).getAltitude() == -2)
	        waypointIcon.setImageResource(R.drawable.waypoint_finish_green);
	    else if (waypoints.get(position).getAltitude() == -1)
	        waypointIcon.setImageResource(R.drawable.waypoint_green);
	    else if (waypoints.get(position).getAltitude() == 1)
	        waypointIcon.setImageResource(R.drawable.waypoint_red);
	    else if (waypoints.get(position).getAltitude() == 2)
	        waypointIcon.setImageResource(R.drawable.waypoint_start_red);
	    else if (waypoints.get(position).getAltitude() == 3)
	        waypointIcon.setImageResource(R.drawable.waypoint_finish_red);
	    
	    // A negative distance to the end blanks both columns. Otherwise the distance from start is
	    // the route length minus it, e.g. length 12.5 and 4.0 to finish show "4.0" and "8.5".
	    // String.format uses the default locale, so the separator may be a comma.
	    double toFinish = activity.route.getDistanceToEnd(position);
	    if (toFinish >= 0) {
	        toFinishView.setText(String.format("%.1f",toFinish));
	        fromStartView.setText(String.format("%.1f",activity.route.getLength()-toFinish));
	    } else {
	        toFinishView.setText("");
	        fromStartView.setText("");
	    }
	    double distNextConstraint = activity.route.getDistanceToNextConstraintWaypoint(position);
	    double bearingNextConstraint = activity.route.getBearingToNextConstraintWaypoint(position);
	    // Only a strictly positive distance fills these columns, so zero blanks them like a
	    // negative value. The bearing is rounded to whole degrees with a degree sign, e.g. 237.6
	    // shows "238°".
	    if (distNextConstraint > 0) {
	        nextDistanceView.setText(String.format("%.1f",distNextConstraint));
	        bearingView.setText(String.format("%.0f\u00b0",bearingNextConstraint));
	    } else {
	        nextDistanceView.setText("");
	        bearingView.setText("");
	    }

        return rowView;
    }
}
