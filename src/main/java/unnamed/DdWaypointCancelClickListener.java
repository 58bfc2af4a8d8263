/*
 * Closes the waypoint edit screen without touching the route or its file. On-screen edits are
 * dropped because nothing copies them into the waypoint.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.RouteWaypointEditActivityDD;

public class DdWaypointCancelClickListener
        implements View.OnClickListener
{
    public DdWaypointCancelClickListener(RouteWaypointEditActivityDD activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.finish();
    }

    final RouteWaypointEditActivityDD activity;
}
