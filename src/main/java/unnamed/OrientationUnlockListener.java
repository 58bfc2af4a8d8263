/*
 * Clears the orientation lock by storing "0" under "screen_orientation_lock". Unlike the lock
 * handler, it does not change the activity's in-memory lock value.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class OrientationUnlockListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public OrientationUnlockListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.getPrefsEditor(activity).putString("screen_orientation_lock", Integer.toString(0));
        MainActivity.getPrefsEditor(activity).commit();
    }
}
