/*
 * Removes one entry from the comma-separated loaded_routing_files preference and selects radioR0.
 * It then rebuilds the weather overlay for the selected date, using the any-time overlay when one
 * exists and the grib overlay otherwise. When the stored list is left with at most one character
 * it hides the routing radio group. It invalidates the map in every case.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valtarel.paid.DateSpinner;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

import org.joda.time.DateTime;

public class RemoveRouteFileClickListener
        implements android.content.DialogInterface.OnClickListener
{

    public RemoveRouteFileClickListener(MainActivity activity, int routeIndex)
    {
        this.activity = activity;
        this.routeIndex = routeIndex;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // String.split drops trailing empty strings, so the trailing comma written by the loop
        // below adds no blank entry on the next removal.
        String[] files = MainActivity.getSharedPrefs(activity).getString("loaded_routing_files", "").split(",");
        String keptFiles = "";
        // Rebuild the file list without the removed entry
        for (int i = 0; i < files.length; i++)
        {
            // routeIndex is a position in the split list. With "a.grb,b.grb,c.grb," and index 1,
            // the stored value becomes "a.grb,c.grb,". An index outside the list keeps every
            // entry.
            if (i != routeIndex)
            {
                keptFiles = keptFiles + files[i] + ",";
            }
        }

        SharedPreferences.Editor editor = MainActivity.getSharedPrefs(activity).edit();
        editor.putString("loaded_routing_files", keptFiles);
        editor.commit();
        ((RadioButton)activity.findViewById(R.id.radioR0)).setChecked(true);
        if (MainActivity.getAnyTimeOverlay(activity) != null)
        {
            // The any-time overlay is rebuilt with the activity's current route, grib file,
            // options and wind and current settings.
            DateTime time = new DateTime(DateSpinner.convertDateInStringToLong(MainActivity.getSelectedDate(activity)));
            MainActivity.getAnyTimeOverlay(activity).CreateAnyTimeOverlay(time, activity.mapView, MainActivity.getMapOverlays(activity), MainActivity.getOverlayResources(activity), MainActivity.getOverlayPaint(activity), activity.route, MainActivity.getGribFile(activity), activity.overlayOptions, MainActivity.getWindSettings(activity), MainActivity.getCurrentSettings(activity));
            activity.mapView.invalidate();
        } else
        if (files != null)
        {
            MainActivity.getGribOverlay(activity).CreateOverlay(MainActivity.getSelectedDate(activity), MainActivity.getMapOverlays(activity));
            activity.mapView.invalidate();
        }
        // An empty or one-character list hides the group. Removing index 1 from
        // an empty preference still leaves ",".
        if (MainActivity.getSharedPrefs(activity).getString("loaded_routing_files", "").length() <= 1)
        {
            ((RadioGroup)activity.findViewById(R.id.radioGroupRoutings)).setVisibility(View.GONE);
        }
        activity.mapView.invalidate();
    }

    final MainActivity activity;
    final int routeIndex;
}
