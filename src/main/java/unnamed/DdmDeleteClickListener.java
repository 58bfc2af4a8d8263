package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.RouteWaypointEditActivityDDM;

import java.io.File;
import java.io.IOException;

/**
 * Removes the edited waypoint from the route and rewrites the route's KML file.
 */
public class DdmDeleteClickListener
        implements View.OnClickListener
{
    public DdmDeleteClickListener(RouteWaypointEditActivityDDM paramMyWaypointEditActivityDDM)
    {
        this.ddm = paramMyWaypointEditActivityDDM;
    }

    @Override
    public void onClick(View paramView)
    {
        // Removal happens before the write, so the file no longer holds this waypoint. Unlike
        // save, the length is not recalculated.
        this.ddm.route.removeWaypoint(this.ddm.waypointId);

        File localFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + this.ddm.kmlFileName);
        try
        {
            RouteKmlFileWriter.writeKmlRouteFile(this.ddm.route.getName(), this.ddm.route.getWaypoints(), localFile);
        }
        catch (IOException localIOException)
        {
            // On write failure the removal exists in memory only, and the screen closes anyway.
            Log.e("com.sailgrib.MyWaypointEditActivity", "IOException: " + localIOException.getMessage(), localIOException);
            RouteWaypointEditActivityDDM.getLogger(this.ddm).error("MyWaypointEditActivity onCreate IOException: " + localIOException.getMessage());
        }
        this.ddm.finish();
    }

    final RouteWaypointEditActivityDDM ddm;
}
