/*
 * Exports the activity's current route as a KML file, named after the route, in the route
 * directory on external storage. It then leaves route mode, sets the route state to 2, draws the
 * waypoints and clears the isochrones-loaded flag. It can also trigger a shoreline, and it hands
 * the route and the screen width in dp to the route info view. With no route set, only the
 * directory is created.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.Shoreline;

import java.io.File;
import java.io.IOException;

/**
 * User want to export the route as KML
 */

public class RouteExportClickListener implements View.OnClickListener {

    final MainActivity activity;

    public RouteExportClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        String dirPath = android.os.Environment.getExternalStorageDirectory() + activity.routeDirectory;
        File projDir = new File(dirPath);
        // mkdir creates a single directory level.
        if (!projDir.exists()) {
            projDir.mkdir();
        }
        if (activity.route != null) {
            String routeName = activity.route.getName() + ".kml";

            File routeFile = new File(android.os.Environment
                    .getExternalStorageDirectory()
                    + activity.routeDirectory
                    + "/"
                    + routeName);

            // A write failure is only logged, and the steps below still run, so route mode ends
            // either way.
            try {
                RouteKmlFileWriter.writeKmlRouteFile(activity.route.getName(), activity.route.getWaypoints(), routeFile);
            } catch (IOException e) {
                Log.e(MainActivity.getTag(), "IOException: " + e.getMessage(), e);
                MainActivity.getLogger().error("MainActivity onContextItemSelected, IOException: " + e.getMessage());
            }

            activity.endRouteMode();
            activity.routeState = 2;
            activity.drawRouteWaypoints(activity.mapView, activity.route);

            MainActivity.getPrefsEditor(activity).putBoolean("bIsochronesLoaded", false);
            MainActivity.getPrefsEditor(activity).commit();
            // Request to draw shoreline
            int mShorelineExtractionDensity = Integer.parseInt(MainActivity.getPrefs(activity).getString("shoreline", "0"));
            if (mShorelineExtractionDensity == 0) {
                double startLat = activity.route.getStartLat();
                double startLon = activity.route.getStartLon();
                double endLat = activity.route.getEndLat();
                double endLon = activity.route.getEndLon();
                new Shoreline(mShorelineExtractionDensity, startLat, startLon, endLat, endLon);
                MainActivity.getShorelineOverlay(activity).setShapefile();
            }
            // pass the route to the route info view
            if (MainActivity.getRouteInfoView(activity) != null) {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                float density = activity.getResources().getDisplayMetrics().density;
                // Width in density-independent pixels: for example, 1080 px at density 3.0 gives
                // 360.
                float scaled_width = displayMetrics.widthPixels / density;
                MainActivity.getRouteInfoView(activity).setScaled_width(scaled_width);
                MainActivity.getRouteInfoView(activity).setRoute(activity.route);
            }
            activity.mapView.invalidate();
        }
    }
}
