/*
 * Runnable that sets the map to a given zoom and center and then animates to that point. When the
 * displayBrinotor preference is true, it also moves the Brinotor view to the same point.
 */
package unnamed;

import com.brinotor.android.nms.model.NMSLocationCoordinate2D;
import com.valtarel.paid.MainActivity;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;

public class MoveToPointRunnable
        implements Runnable
{

    public MoveToPointRunnable(MainActivity activity, int zoom, GeoPoint point)
    {
        this.activity = activity;
        this.zoom = zoom;
        this.point = point;
    }

    public void run()
    {
        // The zoom and the point come from the constructor and are applied each time the runnable
        // runs.
        IMapController controller = activity.mapView.getController();
        controller.setZoom(zoom);
        controller.setCenter(point);
        controller.animateTo(point);
        if (MainActivity.getSharedPrefs(activity).getBoolean("displayBrinotor", false))
        {
            NMSLocationCoordinate2D location = new NMSLocationCoordinate2D(point.getLatitude(), point.getLongitude());
            // Brinotor follows only when displayed. It uses the map view's zoom after setZoom and
            // animates, unlike the scroll listener.
            MainActivity.getBrinotorView(activity).moveToLocation(location, activity.mapView.getZoomLevel(), true);
        }
    }

    final MainActivity activity;
    final GeoPoint point;
    final int zoom;
}
