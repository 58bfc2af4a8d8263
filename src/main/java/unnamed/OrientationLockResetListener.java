/*
 * Resets screen_orientation_lock to zero when its dialog button is pressed, storing the value as
 * the string "0", so it must be read back with getString.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

public class OrientationLockResetListener
implements DialogInterface.OnClickListener {

    final MainActivity activity;

    //constructor
    public OrientationLockResetListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.getEditor(activity).putString("screen_orientation_lock", Integer.toString(0));
        MainActivity.getEditor(activity).commit();
    }
}
