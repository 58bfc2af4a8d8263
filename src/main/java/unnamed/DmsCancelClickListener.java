package unnamed;

import android.view.View;

import com.valtarel.paid.RouteWaypointEditActivityDMS;

/**
 * Closes the editor without touching the route or its file, so picker changes are dropped.
 */
public class DmsCancelClickListener
        implements View.OnClickListener
{
    public DmsCancelClickListener(RouteWaypointEditActivityDMS paramMyWaypointEditActivityDMS)
    {
        this.dms = paramMyWaypointEditActivityDMS;
    }

    @Override
    public void onClick(View paramView)
    {
        this.dms.finish();
    }

    final RouteWaypointEditActivityDMS dms;
}
