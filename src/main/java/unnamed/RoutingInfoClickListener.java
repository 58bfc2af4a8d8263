/*
 * Handles a tap on the routing info dock by starting one of two longer jobs in another activity,
 * each behind a non-cancelable wait dialog and a preference flag. When routing files are listed in
 * preferences, the checked radio button picks a file, and with boat tracking on a road book is
 * prepared for it. Otherwise a meteogram is requested at the map centre from the stored wind GRIB
 * file. Nothing happens unless a timestamps database helper exists or a routing file is listed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.valtarel.meteogram.MeteogramActivity;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;
import com.valtarel.weather_routing.roadbook.RoadBookActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.osmdroid.util.GeoPoint;

/**
 * User clicked on routing info dock
 */

public class RoutingInfoClickListener implements View.OnClickListener {

    final MainActivity activity;

    public RoutingInfoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {

        String routingFilesString = MainActivity.getPrefs(activity).getString("loaded_routing_files", "");
        // Splitting an empty preference yields one empty element, so the length is 1 rather than
        // 0; the real test for listed files is a first entry longer than two characters.
        activity.routingFiles = routingFilesString.split(",");

        // The outer test passes with a database helper alone, and the inner test below then sends
        // that case to the meteogram branch.
        if (MainActivity.getTimestampsDbHelper(activity) != null || activity.routingFiles.length != 0 && activity.routingFiles[0].length() > 2) {
            if (activity.routingFiles.length > 0 && activity.routingFiles[0].length() > 2) {
                RadioGroup routingFilesRadioGroup = activity.findViewById(R.id.radioGroupRoutings);
                int idx = routingFilesRadioGroup.getCheckedRadioButtonId();
                View radioButton = routingFilesRadioGroup.findViewById(idx);
                // With no button checked the id is -1, no child is found and the index is -1,
                // which the range check below rejects, so no road book is started.
                Integer mRoutingFileIndex = routingFilesRadioGroup.indexOfChild(radioButton);

                if (MainActivity.getPrefs(activity).getBoolean("track_boat", false)) {
                    // compute and create weather road book
                    if (mRoutingFileIndex != null && mRoutingFileIndex >= 0 && mRoutingFileIndex < activity.routingFiles.length) {
                        String mRoutingFileName = activity.routingFiles[mRoutingFileIndex];
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getActivityContext(activity));
                        builder.setTitle(activity.getString(R.string.roadbook_calculating_title));
                        builder.setMessage(activity.getString(R.string.roadbook_calculating_message) + mRoutingFileName)
                                .setCancelable(false);
                        activity.waitDialog = builder.create();
                        activity.waitDialog.show();

                        // The preparing_roadbook flag is committed before RoadBookActivity is
                        // launched with the chosen file name as an extra.
                        MainActivity.getPrefsEditor(activity).putBoolean("preparing_roadbook", true);
                        MainActivity.getPrefsEditor(activity).commit();

                        Intent nmeactivity = new Intent(activity, RoadBookActivity.class);
                        nmeactivity.putExtra("mRoutingFileName", mRoutingFileName);
                        activity.startActivity(nmeactivity);
                    }
                }
            } else {
                // get map center
                GeoPoint mapCenter = (GeoPoint) activity.mapView.getMapCenter();
                double latitude = mapCenter.getLatitude();
                double longitude = mapCenter.getLongitude();
                // Degrees and minutes is the default format, and the "dd" and "dms" settings
                // replace it.
                String lat = GeoMath.convertLatitudeDectoDegMin(latitude);
                String lon = GeoMath.convertLongitudeDectoDegMin(longitude);
                String unit_coordinates = MainActivity.getPrefs(activity).getString("unit_coordinates", "ddm");
                if (unit_coordinates.equals("dd")) {
                    lat = GeoMath.convertLatitudeDectoDec(latitude);
                    lon = GeoMath.convertLongitudeDectoDec(longitude);
                } else if (unit_coordinates.equals("dms")) {
                    lat = GeoMath.convertLatitudeDectoDegMinSec(latitude);
                    lon = GeoMath.convertLongitudeDectoDegMinSec(longitude);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getActivityContext(activity));
                builder.setTitle(activity.getString(R.string.menu_meteogram_create));
                // Only the part after the last '/' of the wind GRIB path is shown; with no '/',
                // lastIndexOf gives -1 and the whole name is kept.
                builder.setMessage(activity.getString(R.string.meteogram_create_line1) + lat + " / " + lon
                        + "\n" + activity.getString(R.string.meteogram_create_line2) + MainActivity.getPrefs(activity).getString("wind_gribfile_name", "").substring(MainActivity.getPrefs(activity).getString("wind_gribfile_name", "").lastIndexOf("/") + 1)).setCancelable(false);
                activity.waitDialog = builder.create();
                activity.waitDialog.show();

                MainActivity.getPrefsEditor(activity).putBoolean("preparing_meteogram", true);
                MainActivity.getPrefsEditor(activity).commit();

                // MeteogramActivity gets the full wind GRIB path and the centre's decimal
                // coordinates, not the formatted strings.
                Intent nmeactivity = new Intent(activity, MeteogramActivity.class);
                nmeactivity.putExtra("mGribFileName", MainActivity.getPrefs(activity).getString("wind_gribfile_name", ""));
                nmeactivity.putExtra("mLatitude", latitude);
                nmeactivity.putExtra("mLongitude", longitude);
                activity.startActivity(nmeactivity);
                // Only the meteogram path records the time of the user action.
                MainActivity.getPrefsEditor(activity).putLong("user_action_timestamp", new DateTime(DateTimeZone.UTC).getMillis());
                MainActivity.getPrefsEditor(activity).commit();
            }
        }
    }
}
