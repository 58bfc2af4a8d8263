package unnamed;

import com.valtarel.paid.MainActivity;

public class InvalidateMapRunnable
        implements Runnable
{

    public InvalidateMapRunnable(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public void run()
    {
        // Must run on the UI thread, as View.invalidate() requires.
        activity.mapView.invalidate();
    }

    final MainActivity activity;
}
