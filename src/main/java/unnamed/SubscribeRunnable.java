/*
 * Self-rescheduling task that, while the service's reconnect flag is set, picks a center point and
 * radius and starts an internet AIS subscription task for them on the thread-pool executor. In
 * navigation it centers on the current position with the radius preference; otherwise on the
 * stored w4d center and radius. A latitude and longitude both equal to zero count as no position
 * and fall back to other sources. It reposts itself on the w4d subscribe handler after every run.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.paid.R;

import org.osmdroid.util.GeoPoint;

public class SubscribeRunnable implements Runnable {

    final ExternalDataService service;

    public SubscribeRunnable(ExternalDataService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Log.d(ExternalDataService.getTag2(), "w4d_subscribe_runnableCode - starting");
        if (ExternalDataService.isW4dReconnect(service)) {
            double lastLat;
            double lastLon;
            int radius;
            // In navigation the radius comes from "ais_over_internet_radius", defaulting to the
            // integer parsed from a string resource.
            if (ExternalDataService.getPreferences(service).getBoolean("in_navigation", false)) {

                // in navigation, center on the current position

                radius = ExternalDataService.getPreferences(service).getInt("ais_over_internet_radius", Integer.parseInt(service.getString(R.string.ais_over_internet_radius_default)));
                lastLat = ExternalDataService.getLatitude(service);
                lastLon = ExternalDataService.getLongitude(service);
                // Fallback order: current fix, then the last known point, then the stored map
                // center with built-in defaults of 46.134 and -1.194, widened from float to
                // double. The last known point is used without a null check, so
                // fetchLastKnownPoint must return a point.
                if (ExternalDataService.getLatitude(service) == 0 && ExternalDataService.getLongitude(service) == 0) {
                    GeoPoint lastKnownGeoPoint = ExternalDataService.fetchLastKnownPoint(service);
                    lastLat = lastKnownGeoPoint.getLatitude();
                    lastLon = lastKnownGeoPoint.getLongitude();
                    if (lastLat == 0 && lastLon == 0) {
                        lastLat = ExternalDataService.getPreferences(service).getFloat("map_center_latitude", 46.134f);
                        lastLon = ExternalDataService.getPreferences(service).getFloat("map_center_longitude", -1.194f);
                        Log.d(ExternalDataService.getTag2(), "w4d_socket_subscribe - w4d_center_latitude and w4d_center_longitude set by shared Preferences - subscribing");
                    } else {
                        Log.d(ExternalDataService.getTag2(), "w4d_socket_subscribe - mLatitude == 0 && mLongitude == 0, using last known location " + lastKnownGeoPoint.toString());
                    }
                }
            } else {
                lastLat = ExternalDataService.getW4dCenterLatitude(service);
                lastLon = ExternalDataService.getW4dCenterLongitude(service);
                radius = ExternalDataService.getW4dSubscribeRadius(service);
                // When the w4d center is unset, the map center preference is used and a message
                // with what 2021 is relayed to the graph side.
                if (lastLat == 0 && lastLon == 0) {
                    lastLat = ExternalDataService.getPreferences(service).getFloat("map_center_latitude", 46.134f);
                    lastLon = ExternalDataService.getPreferences(service).getFloat("map_center_longitude", -1.194f);
                    Log.d(ExternalDataService.getTag2(), "w4d_socket_subscribe - w4d_center_latitude and w4d_center_longitude set by shared Preferences - subscribing");
                    Message msg1 = Message.obtain(null, 2021);
                    ExternalDataService.relayGraphMessage(service, msg1);
                }
            }

            // The thread-pool executor lets subscription tasks run in parallel instead of queuing
            // behind other tasks on the default serial executor.
            new SubscribeInternetAisTask(service, lastLat, lastLon, radius).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        }

        // reschedule itself after the subscribe interval
        Log.d(ExternalDataService.getTag2(), "w4d will run the subscribe_runnableCode call in " + ExternalDataService.getW4dIntervalMillis(service) + " ms");
        // Reposted even when reconnect is off, so polling continues until this runnable is removed
        // from that handler.
        ExternalDataService.getW4dSubscribeHandler(service).postDelayed(this,
                ExternalDataService.getW4dIntervalMillis(service));
    }
}
