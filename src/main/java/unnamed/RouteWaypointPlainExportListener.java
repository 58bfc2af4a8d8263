/*
 * Same flow as RouteWaypointExportListener, but passes false as the final addWaypoint argument. It
 * snaps the new waypoint to the nearest beacon within a zoom-dependent radius, inserts it at
 * activity.waypointIndex, redraws the route, and rewrites the route's KML file on external
 * storage.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.RouteKmlFileWriter;

import java.io.File;
import java.io.IOException;

public class RouteWaypointPlainExportListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public RouteWaypointPlainExportListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // search radius shrinks as the map zooms in; -2 means no beacon was found within it
        int nearestPoiId = MainActivity.getBeaconDb(activity).getClosestBeaconIdLessThanMaxDist(activity.contextMenuLocation.getLatitude(), activity.contextMenuLocation.getLongitude(), ((14D / Math.max(1, Math.min(14, activity.mapView.getZoomLevel()))) * 0.5D));
        if (nearestPoiId != -2) {
            // When a beacon is found, the waypoint takes the beacon's coordinates and name.
            // Otherwise it uses the raw context-menu position and the overload without a name.
            activity.route.addWaypoint(activity.waypointIndex.intValue(), MainActivity.getBeaconDb(activity).getBeaconLatitude(nearestPoiId), MainActivity.getBeaconDb(activity).getBeaconLongitude(nearestPoiId), MainActivity.getBeaconDb(activity).getBeaconName(nearestPoiId), false);
        } else {
            activity.route.addWaypoint(activity.waypointIndex.intValue(), activity.contextMenuLocation.getLatitude(), activity.contextMenuLocation.getLongitude(), false);
        }
        activity.drawRouteWaypoints(activity.mapView, activity.route);
        String folder_path = android.os.Environment.getExternalStorageDirectory() + activity.routeFolderPath;
        File folder = new File(folder_path);
        // The folder is created when missing so the KML file can be written into it. mkdir creates
        // only the last path level.
        if (!folder.exists()) {
            folder.mkdir();
        }

        String filename = activity.route.getName() + ".kml";
        // The file name comes from the route name, so a route named "Trip" gives
        // <folder>/Trip.kml, and every waypoint added to that route targets the same file.
        File cible = new File(android.os.Environment.getExternalStorageDirectory() + activity.routeFolderPath + "/" + filename);

        try {
            RouteKmlFileWriter.writeKmlRouteFile(activity.route.getName(), activity.route.getWaypoints(), cible);
        } catch (IOException e) {
            Log.e(MainActivity.getTag(), "IOException: " + e.getMessage(), e);
            MainActivity.getLogger().error("MainActivity onContextItemSelected, IOException: " + e.getMessage());
        }

        activity.mapView.invalidate();
    }
}
