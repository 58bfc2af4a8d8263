/*
 * On a long press, zooms the map to take in the current location and the active waypoint unless
 * location is disabled, and always reports the press as consumed.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;

public class MapZoomLongClickListener implements View.OnLongClickListener {

    final MainActivity activity;

    public MapZoomLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onLongClick(View view) {
        if (!MainActivity.isLocationDisabled(activity)) {
            activity.zoomMapToCurrentLocationAndActiveWaypont();
        }
        return true;
    }
}
