package unnamed;

import android.view.View;

import com.valtarel.paid.RouteWaypointEditActivityDDM;

/**
 * Closes the editor without touching the route or its file, so picker changes are dropped.
 */
public class DdmWaypointCancelClickListener
        implements View.OnClickListener
{
    public DdmWaypointCancelClickListener(RouteWaypointEditActivityDDM paramMyWaypointEditActivityDDM)
    {
        this.ddm = paramMyWaypointEditActivityDDM;
    }

    @Override
    public void onClick(View paramView)
    {
        this.ddm.finish();
    }

    final RouteWaypointEditActivityDDM ddm;
}
