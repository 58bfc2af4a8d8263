/*
 * Names the route from the text field, places its first waypoint and writes the route as a KML
 * file under the external storage route directory. Unless is_vr is set, it asks through a second
 * dialog whose buttons pass this listener to LocateWaypointClickListener or WaypointAddListener.
 * With is_vr set, it picks the point itself. The file is written straight away in both cases,
 * before any waypoint chosen through that dialog is added. On success, the file name is committed
 * as the "route" preference.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;
import com.valtarel.paid.RouteKmlFileWriter;

import java.io.File;
import java.io.IOException;

import org.osmdroid.util.GeoPoint;

public class SaveRouteClickListener
        implements android.content.DialogInterface.OnClickListener
{

    public SaveRouteClickListener(MainActivity activity, EditText nameField, Context context)
    {
        this.activity = activity;
        this.nameField = nameField;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        String routeName = nameField.getText().toString();
        activity.route.setName(routeName);
        if (!MainActivity.getSharedPrefs(activity).getBoolean("is_vr", false))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(activity.getString(R.string.route_editor_first_waypoint_title));
            builder.setMessage(activity.getString(R.string.route_editor_first_waypoint_message));
            builder.setPositiveButton(activity.getString(R.string.route_editor_first_waypoint_positive), new LocateWaypointClickListener(this));
            builder.setNegativeButton(activity.getString(R.string.route_editor_first_waypoint_negative), new WaypointAddListener(this));
            builder.show();
        } else
        {
            // The last location is used unless waypoint_add_at_screen_center is set or no location
            // is known; in those cases the map center is used.
            if (!MainActivity.getSharedPrefs(activity).getBoolean("waypoint_add_at_screen_center", false) && activity.lastLocation != null)
            {
                activity.newWaypoint = new GeoPoint(activity.lastLocation);
            } else
            {
                activity.newWaypoint = new GeoPoint((GeoPoint)activity.mapView.getMapCenter());
            }
            activity.waypointIndex = 0;
            // This addWaypoint call passes no name, unlike the call in
            // LocateWaypointClickListener.
            activity.route.addWaypoint(activity.waypointIndex.intValue(), activity.newWaypoint.getLatitude(), activity.newWaypoint.getLongitude());
            activity.drawRouteWaypoints(activity.mapView, activity.route);
            activity.mapView.invalidate();
            activity.routeEditMode = 1;
        }
        String directoryPath = Environment.getExternalStorageDirectory() + activity.routeDirectory;
        File file = new File(directoryPath);
        if (!file.exists())
        {
            // mkdir creates only the last directory level of the path.
            file.mkdir();
        }
        // The route name is used as given, so a route named "Bay" is saved as Bay.kml in the route
        // directory.
        String fileName = activity.route.getName() + ".kml";
        file = new File(Environment.getExternalStorageDirectory() + activity.routeDirectory + "/" + fileName);
        try
        {
            RouteKmlFileWriter.writeKmlRouteFile(activity.route.getName(), activity.route.getWaypoints(), file);
        }
        catch (IOException e)
        {
            // Not saved: say so and leave the "route" preference as it was.
            Log.e(MainActivity.getTag(), "IOException: " + e.getMessage(), e);
            MainActivity.getLogger().error("MainActivity onContextItemSelected, IOException: " + e.getMessage());
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // A fresh editor is stored on the activity first, so the put and commit below and later
        // getEditor calls all use it.
        MainActivity.setEditor(activity, MainActivity.getSharedPrefs(activity).edit());
        MainActivity.getEditor(activity).putString("route", fileName);
        MainActivity.getEditor(activity).commit();
    }

    final Context context;
    final EditText nameField;
    final MainActivity activity;
}
