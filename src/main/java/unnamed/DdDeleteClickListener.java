/*
 * Removes the edited waypoint from the activity's in-memory route, rewrites the route's KML file
 * from the waypoints that remain, and closes the screen.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.RouteWaypointEditActivityDD;

import java.io.File;
import java.io.IOException;

public class DdDeleteClickListener
        implements View.OnClickListener
{
    public DdDeleteClickListener(RouteWaypointEditActivityDD activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // The route is shortened before the write, so the file written below no longer holds this
        // waypoint.
        this.activity.route.removeWaypoint(this.activity.waypointId);

        File kmlFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + this.activity.kmlFileName);
        try
        {
            RouteKmlFileWriter.writeKmlRouteFile(this.activity.route.getName(), this.activity.route.getWaypoints(), kmlFile);
        }
        catch (IOException e)
        {
            Log.e("com.sailgrib.MyWaypointEditActivity", "IOException: " + e.getMessage(), e);
            RouteWaypointEditActivityDD.getLogger(this.activity).error("MyWaypointEditActivity onCreate IOException: " + e.getMessage());
        }
        // A failed write is only logged to both logs, and this line still runs, so the screen
        // closes either way.
        this.activity.finish();
    }

    final RouteWaypointEditActivityDD activity;
}
