/*
 * Chooses the first waypoint of the route being edited and inserts it at index zero, using state
 * reached through the SaveRouteClickListener that built this listener. The position comes from
 * NMEA coordinates when the preferences allow it and a nonzero position is known. Otherwise it
 * starts from the last map location or the map center, then refines that through the best enabled
 * coarse provider or the passive provider. It then names the waypoint with a timestamp, redraws
 * the route and sets routeEditMode to 1.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

import org.osmdroid.util.GeoPoint;

public class LocateWaypointClickListener
    implements android.content.DialogInterface.OnClickListener
{

    LocateWaypointClickListener(SaveRouteClickListener saveroutecliclistener)
    {
        saveListener = saveroutecliclistener;
    }

    public void onClick(DialogInterface dialog, int i)
    {
        // NMEA coordinates count as known when either latitude or longitude is nonzero, so a fix
        // at exactly 0,0 is treated as absent. This branch also needs nmea_enabled true and
        // gps_source other than "0".
        if (MainActivity.getSharedPrefs(saveListener.activity).getBoolean("nmea_enabled", false) && Integer.parseInt(MainActivity.getSharedPrefs(saveListener.activity).getString("gps_source", "0")) != 0 && (MainActivity.getNmeaLatitude(saveListener.activity) != 0.0D || MainActivity.getNmeaLongitude(saveListener.activity) != 0.0D))
        {
            // This GeoPoint constructor takes integer microdegrees, so 43.123456 degrees becomes
            // 43123456 after multiplying by 1e6 and truncating toward zero.
            saveListener.activity.newWaypoint = new GeoPoint((int)(MainActivity.getNmeaLatitude(saveListener.activity) * 1000000D), (int)(MainActivity.getNmeaLongitude(saveListener.activity) * 1000000D));
        } else
        if (Integer.parseInt(MainActivity.getSharedPrefs(saveListener.activity).getString("gps_source", "0")) == 3 && (MainActivity.getNmeaLatitude(saveListener.activity) != 0.0D || MainActivity.getNmeaLongitude(saveListener.activity) != 0.0D))
        {
            // Reached when gps_source is "3" even though nmea_enabled is false.
            saveListener.activity.newWaypoint = new GeoPoint((int)(MainActivity.getNmeaLatitude(saveListener.activity) * 1000000D), (int)(MainActivity.getNmeaLongitude(saveListener.activity) * 1000000D));
        } else
        {
            saveListener.activity.criteria = new Criteria();
            // getBestProvider returns only enabled providers.
            saveListener.activity.criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            saveListener.activity.locationManager = (LocationManager)saveListener.activity.getSystemService(Context.LOCATION_SERVICE);
            saveListener.activity.locationProvider = saveListener.activity.locationManager.getBestProvider(saveListener.activity.criteria, true);
            // The point chosen here stays in place if the provider lookups below find nothing.
            if (saveListener.activity.lastLocation != null)
            {
                saveListener.activity.newWaypoint = new GeoPoint(saveListener.activity.lastLocation);
            } else
            {
                saveListener.activity.newWaypoint = new GeoPoint((GeoPoint)saveListener.activity.mapView.getMapCenter());
            }
            if (saveListener.activity.locationProvider != null)
            {
                // Without either location permission the method returns at this point. No waypoint
                // is added, nothing is redrawn and routeEditMode keeps its value.
                if (ActivityCompat.checkSelfPermission(saveListener.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(saveListener.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                Location lastKnownLocation = saveListener.activity.locationManager.getLastKnownLocation(saveListener.activity.locationProvider);
                if (lastKnownLocation != null)
                {
                    saveListener.activity.newWaypoint = new GeoPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                } else
                {
                    // The passive provider serves as a second source of a last known fix.
                    lastKnownLocation = saveListener.activity.locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (lastKnownLocation != null)
                    {
                        saveListener.activity.newWaypoint = new GeoPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                    } else
                    {
                        // The earlier fallback point is still used.
                        Toast.makeText(MainActivity.getContext(saveListener.activity), saveListener.activity.getString(R.string.route_editor_message_unknown_gps_position), Toast.LENGTH_LONG).show();
                    }
                }
            } else
            {
                // No enabled provider was found, so the fallback point is used and the user is
                // told there is no GPS.
                Toast.makeText(MainActivity.getContext(saveListener.activity), saveListener.activity.getString(R.string.route_editor_message_no_gps), Toast.LENGTH_LONG).show();
            }
        }
        // Index 0 puts this waypoint at the start of the route.
        saveListener.activity.waypointIndex = 0;
        // The name is the my-position string followed by the activity's dateFormat rendering of
        // its calendar time.
        saveListener.activity.route.addWaypoint(saveListener.activity.waypointIndex.intValue(), saveListener.activity.newWaypoint.getLatitude(), saveListener.activity.newWaypoint.getLongitude(), saveListener.activity.getString(R.string.route_editor_myPosition_waypoint_name) + saveListener.activity.dateFormat.format(saveListener.activity.calendar.getTime()));
        saveListener.activity.drawRouteWaypoints(saveListener.activity.mapView, saveListener.activity.route);
        saveListener.activity.mapView.invalidate();
        saveListener.activity.routeEditMode = 1;
    }

    final SaveRouteClickListener saveListener;
}
