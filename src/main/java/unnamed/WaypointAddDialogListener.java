/*
 * When the dialog button is pressed, sets the waypoint_add_at_screen_center flag to true and
 * commits it; neither the dialog nor the button id is used.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class WaypointAddDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    public WaypointAddDialogListener(MainActivity activity) { this.activity = activity; }

    @Override public void onClick(DialogInterface dialog, int id) {
        MainActivity.getPrefsEditor(activity).putBoolean("waypoint_add_at_screen_center", true);
        MainActivity.getPrefsEditor(activity).commit();
    }
}
