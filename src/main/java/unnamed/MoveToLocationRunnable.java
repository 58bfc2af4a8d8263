package unnamed;

import com.brinotor.android.nms.model.NMSLocationCoordinate2D;
import com.valtarel.paid.MainActivity;

public class MoveToLocationRunnable implements Runnable {

    final MainActivity activity;
    final NMSLocationCoordinate2D coordinates;

    //constructor
    public MoveToLocationRunnable(final MainActivity activity, final NMSLocationCoordinate2D coordinates) {
        this.activity = activity;
        this.coordinates = coordinates;
    }

    public void run() {
        // Moves to the stored coordinates at the map view's current zoom level, so the user's zoom
        // is kept.
        MainActivity.getMapController(activity).moveToLocation(coordinates, activity.mapView.getZoomLevel(), true);
    }
}
