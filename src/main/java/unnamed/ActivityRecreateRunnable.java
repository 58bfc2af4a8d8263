/*
 * Runnable that, when run, calls recreate on the activity that MainActivity.getActivity returns
 * for the stored MainActivity.
 */
package unnamed;

import com.valtarel.paid.MainActivity;

public class ActivityRecreateRunnable implements Runnable {
    final MainActivity activity;

    public ActivityRecreateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        MainActivity.getActivity(activity).recreate();
    }
}
