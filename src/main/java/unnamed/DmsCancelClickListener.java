/*
 * Closes the waypoint edit screen, discarding any on-screen edits, since nothing is written to the
 * route or its file.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.RouteWaypointEditActivityDMS;

public class DmsCancelClickListener
        implements View.OnClickListener
{
    public DmsCancelClickListener(RouteWaypointEditActivityDMS dms)
    {
        this.dms = dms;
    }

    @Override
    public void onClick(View view)
    {
        this.dms.finish();
    }

    final RouteWaypointEditActivityDMS dms;
}
