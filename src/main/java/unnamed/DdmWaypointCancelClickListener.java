/*
 * Closes the waypoint edit screen. The route, the waypoint and the KML file are left as they were,
 * so unsaved edits are lost.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.RouteWaypointEditActivityDDM;

public class DdmWaypointCancelClickListener
        implements View.OnClickListener
{
    public DdmWaypointCancelClickListener(RouteWaypointEditActivityDDM ddm)
    {
        this.ddm = ddm;
    }

    @Override
    public void onClick(View view)
    {
        this.ddm.finish();
    }

    final RouteWaypointEditActivityDDM ddm;
}
