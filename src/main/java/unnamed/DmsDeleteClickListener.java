/*
 * Removes the edited waypoint from the activity's route in memory, then rewrites the route's KML
 * file and closes the screen.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.RouteWaypointEditActivityDMS;

import java.io.File;
import java.io.IOException;

public class DmsDeleteClickListener
        implements View.OnClickListener
{
    public DmsDeleteClickListener(RouteWaypointEditActivityDMS dms)
    {
        this.dms = dms;
    }

    @Override
    public void onClick(View view)
    {
        // The waypoint is dropped before the write, so the rewritten file reflects the removal.
        this.dms.route.removeWaypoint(this.dms.waypointId);

        File kmlFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + this.dms.kmlFileName);
        try
        {
            RouteKmlFileWriter.writeKmlRouteFile(this.dms.route.getName(), this.dms.route.getWaypoints(), kmlFile);
        }
        catch (IOException e)
        {
            Log.e("com.sailgrib.MyWaypointEditActivity", "IOException: " + e.getMessage(), e);
            RouteWaypointEditActivityDMS.getLogger(this.dms).error("MyWaypointEditActivity onCreate IOException: " + e.getMessage());
        }
        // Also reached after a failed write, which is only logged, so the screen closes in both
        // cases.
        this.dms.finish();
    }

    final RouteWaypointEditActivityDMS dms;
}
