package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;

/**
 * Capture a MOB point on a long click
 */

public class MobWaypointLongClickListener implements View.OnLongClickListener {

    final MainActivity activity;

    public MobWaypointLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onLongClick(View view) {
        // nothing to do until the GPS tracker exists
        if (MainActivity.getGpsTracker(activity) == null) {
            return true;
        }
        // A MOB waypoint needs is_vr off, gpsMode 1 or active NMEA, and a running tracker. The
        // long press is always consumed.
        if (!MainActivity.getPrefs(activity).getBoolean("is_vr", false) &&
                (activity.gpsMode == 1 ||
                        MainActivity.isNmeaActive(activity)) &&
                MainActivity.getGpsTracker(activity).isRunning()) {
            // add Man Overboard waypoint
            activity.activateMobWaypoint();
        }
        return true;
    }
}
