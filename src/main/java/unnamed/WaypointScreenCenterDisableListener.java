/*
 * When the dialog button is clicked, stores false under the "waypoint_add_at_screen_center"
 * preference and commits it. No other state in the activity changes.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class WaypointScreenCenterDisableListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public WaypointScreenCenterDisableListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.getPrefsEditor(activity).putBoolean("waypoint_add_at_screen_center", false);
        MainActivity.getPrefsEditor(activity).commit();
    }
}
