/*
 * Runnable that, when run, centers the activity's map on the current location through
 * centerMapToCurrentLocation.
 */
package unnamed;

import com.valtarel.paid.MainActivity;

public class CenterMapRunnable
        implements Runnable
{

    public CenterMapRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.centerMapToCurrentLocation();
    }

    final MainActivity activity;
}
