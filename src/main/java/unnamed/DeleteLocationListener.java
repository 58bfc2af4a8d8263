/*
 * Confirms deletion of the selected beacon. It deletes the id from
 * MainActivity.getSelectedBeaconId from the beacon database, redraws beacons at the current zoom
 * level, and invalidates the map.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class DeleteLocationListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public DeleteLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.getBeaconDb(activity).deleteLocation(MainActivity.getSelectedBeaconId(activity));
        MainActivity.getBeaconsOverlay(activity).drawBeacons(activity.mapView.getZoomLevel());
        activity.mapView.invalidate();
    }
}
