/*
 * Runnable that invalidates the activity's map view, so the map is redrawn on a later frame.
 */
package unnamed;

import com.valtarel.paid.MainActivity;

public class InvalidateMapRunnable
        implements Runnable
{

    public InvalidateMapRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.mapView.invalidate();
    }

    final MainActivity activity;
}
