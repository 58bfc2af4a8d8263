/*
 * Dialog handler that either adds a first waypoint at once or, when create_route_from_action_menu
 * is true, only shows a centred toast explaining how to place points. In both paths it finishes by
 * setting the activity's mapMode to 1. It reads and writes fields of the activity held by its
 * SaveRouteClickListener owner, and uses the owner's context for toasts.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

import org.osmdroid.util.GeoPoint;

class WaypointAddListener implements DialogInterface.OnClickListener {
    final SaveRouteClickListener owner;

    WaypointAddListener(SaveRouteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Add a waypoint where the map was touched (at map center if waypoint_add_at_screen_center is true)
        if (!MainActivity.getPrefs(this.owner.activity).getBoolean("create_route_from_action_menu", false)) {
            // The touched point is used only when screen-centre mode is off and a touch was
            // recorded; otherwise the map centre is copied.
            if (!MainActivity.getPrefs(this.owner.activity).getBoolean("waypoint_add_at_screen_center", false) && this.owner.activity.touchedPoint != null) {
                this.owner.activity.newWaypoint = new GeoPoint(this.owner.activity.touchedPoint);
            } else {
                this.owner.activity.newWaypoint = new GeoPoint((GeoPoint) this.owner.activity.mapView.getMapCenter());
            }

            // The waypoint index is reset to 0 and passed as the position for addWaypoint below.
            this.owner.activity.waypointIndex = 0;
            //snap to the closest beacon within a zoom dependent distance (-2 when there is none)
            int sid = MainActivity.getBeaconDatabase(this.owner.activity).getClosestBeaconIdLessThanMaxDist(this.owner.activity.newWaypoint.getLatitude(), this.owner.activity.newWaypoint.getLongitude(), 0.5 * (14.0 / Math.max(1, Math.min(14, this.owner.activity.mapView.getZoomLevel()))));
            if (sid != -2) {
                // A matched beacon's own coordinates and name replace the chosen point.
                this.owner.activity.route.addWaypoint(this.owner.activity.waypointIndex, MainActivity.getBeaconDatabase(this.owner.activity).getBeaconLatitude(sid), MainActivity.getBeaconDatabase(this.owner.activity).getBeaconLongitude(sid), MainActivity.getBeaconDatabase(this.owner.activity).getBeaconName(sid));
            } else {
                this.owner.activity.route.addWaypoint(this.owner.activity.waypointIndex, this.owner.activity.newWaypoint.getLatitude(), this.owner.activity.newWaypoint.getLongitude());
            }

            this.owner.activity.drawRouteWaypoints(this.owner.activity.mapView, this.owner.activity.route);
            this.owner.activity.mapView.invalidate();
        } else {
            if (!MainActivity.getPrefs(owner.activity).getBoolean("waypoint_add_at_screen_center", false)) {
                Toast tst = Toast.makeText(owner.context, this.owner.activity.getString(R.string.route_editor_instructions_tap), Toast.LENGTH_SHORT);
                TextView tv = tst.getView().findViewById(android.R.id.message);
                // The text is centred only when the default message view is found.
                if (tv != null) {
                    tv.setGravity(Gravity.CENTER);
                }
                tst.show();
            } else {
                Toast tst = Toast.makeText(owner.context, this.owner.activity.getString(R.string.route_editor_instructions_screen_center), Toast.LENGTH_SHORT);
                TextView tv = tst.getView().findViewById(android.R.id.message);
                if (tv != null) {
                    tv.setGravity(Gravity.CENTER);
                }
                tst.show();
            }
        }

        // Set on both paths, after either the waypoint is added or the toast is shown.
        owner.activity.mapMode = 1;


    }
}
