/*
 * On a tap, centers the map on the current location and then syncs the map to the present time,
 * and does nothing while location is disabled on the activity.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;

/**
 * User wants to center map on current location
 */

public class CenterMapClickListener implements View.OnClickListener {

    final MainActivity activity;

    public CenterMapClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        if (!MainActivity.isLocationDisabled(activity)) {
            activity.centerMapToCurrentLocation();
            activity.syncMapToNow();
        }
    }
}
