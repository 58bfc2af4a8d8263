/*
 * Deletes the waypoint being edited from the in-memory route, writes the shortened route to its
 * KML file and closes the screen.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.RouteWaypointEditActivityDDM;

import java.io.File;
import java.io.IOException;

public class DdmDeleteClickListener
        implements View.OnClickListener
{
    public DdmDeleteClickListener(RouteWaypointEditActivityDDM ddm)
    {
        this.ddm = ddm;
    }

    @Override
    public void onClick(View view)
    {
        // Removal comes first so that the write below stores the route without this waypoint.
        this.ddm.route.removeWaypoint(this.ddm.waypointId);

        File kmlFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + this.ddm.kmlFileName);
        try
        {
            RouteKmlFileWriter.writeKmlRouteFile(this.ddm.route.getName(), this.ddm.route.getWaypoints(), kmlFile);
        }
        catch (IOException e)
        {
            Log.e("com.sailgrib.MyWaypointEditActivity", "IOException: " + e.getMessage(), e);
            RouteWaypointEditActivityDDM.getLogger(this.ddm).error("MyWaypointEditActivity onCreate IOException: " + e.getMessage());
        }
        // This runs whether or not the write failed. An IOException is logged only, and the screen
        // closes anyway.
        this.ddm.finish();
    }

    final RouteWaypointEditActivityDDM ddm;
}
