/*
 * Locks the screen orientation to the activity's current orientation and stores that lock value
 * under "screen_orientation_lock".
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class OrientationLockListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public OrientationLockListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.setScreenOrientationLock(activity, activity.getScreenOrientation());
        // The value is read back through getScreenOrientationLock after it is set and is stored as
        // a string, for example "1" for 1.
        MainActivity.getPrefsEditor(activity).putString("screen_orientation_lock", Integer.toString(MainActivity.getScreenOrientationLock(activity)));
        MainActivity.getPrefsEditor(activity).commit();
    }
}
