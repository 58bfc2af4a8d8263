/*
 * Checks the chooser rows whose zone lies near a reference point. Each listed KML file is parsed
 * into a zone, then each zone's first polygon is reduced to the centre of its bounding box and
 * measured against the activity's centre and radius. Every row is unchecked first, and only rows
 * within radius end up checked.
 */
package unnamed;

import android.os.Environment;
import android.view.View;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.NoGoZone;
import com.valtarel.paid.NoGoZoneChooserActivity;
import com.valtarel.paid.NoGoZoneKmlFileReader;

import java.io.File;
import java.util.ArrayList;

public class ZoneNearbyCheckListener implements View.OnClickListener {
    final NoGoZoneChooserActivity activity;

    public ZoneNearbyCheckListener(NoGoZoneChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.noGoZones = new ArrayList<>();

        for (int k = 0; k < activity.kmlFiles.length; k++) {
            // A null goes in for each file first, so noGoZones keeps one slot per kmlFiles index
            // even when a file is skipped.
            activity.noGoZones.add(null);
            // Names of three characters or fewer, directories and files of 10 bytes or less keep
            // their null slot.
            if (activity.kmlFiles[k].length() > 3) {
                File kmlFile = new File(Environment
                        .getExternalStorageDirectory()
                        + "/" + activity.kmlDirectory + "/"
                        + activity.kmlFiles[k]);
                if (kmlFile.isDirectory()) {
                    continue;
                }

                if (kmlFile.length() > 10) {
                    NoGoZone noGoZone = new NoGoZoneKmlFileReader()
                            .getNoGoZone(kmlFile);
                    activity.noGoZones.set(k, noGoZone);
                }
            }

        }

        // size() equals kmlFiles.length here, so this is false only when no files are listed.
        if (activity.noGoZones.size() > 0) {
            // The row index also indexes noGoZones: a skipped file leaves null in its row.
            for (int i = 0; i < activity.kmlFiles.length; i++) {
                // unselect the item in the list
                activity.getListView().setItemChecked(i, false);
                if (activity.noGoZones.get(i) == null) continue;

                // get the 1st polygon
                ZonePolygon polygon = activity.noGoZones.get(i).getPolygons()
                        .get(0);

                // get the center of the polygon
                double lat = (polygon.getMaxLatitude() + polygon.getMinLatitude()) / 2;
                double lon = (polygon.getMaxLongitude() + polygon.getMinLongitude()) / 2;

                // check if the center of the polygon is within the defined
                // range
                if (GeoMath.distance(activity.centerLat, activity.centerLon,
                        lat, lon) <= activity.radius) {
                    activity.getListView().setItemChecked(i, true);
                }
            }
        }
    }
}
