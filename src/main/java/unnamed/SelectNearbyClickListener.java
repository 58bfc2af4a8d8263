package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.valtarel.paid.GeoMath;
import com.valtarel.slow_zone.SlowZone;
import com.valtarel.slow_zone.SlowZoneChooserActivity;
import com.valtarel.slow_zone.SlowZoneKmlFileReader;

import java.io.File;
import java.util.ArrayList;

/**
 * Checks each list row whose first polygon's bounding-box center lies within activity.radius of
 * the activity's center.
 */
public class SelectNearbyClickListener implements View.OnClickListener {

	final SlowZoneChooserActivity activity;

	public SelectNearbyClickListener (SlowZoneChooserActivity activity) {
		this.activity = activity; 
	}

	@Override
	public void onClick(View v) {
		// Zones are re-read from disk on every click.
		activity.zones = new ArrayList<SlowZone>();
		for (int f=0; f < activity.kmlFiles.length; f++) {
			activity.zones.add(null);
			String kmlFileName = activity.kmlDir + "/" + activity.kmlFiles[f];
			// Names of 3 characters or fewer, directories and files of 10 bytes or less are
			// skipped. A skipped file leaves null in its row, so zones and kmlFiles line up.
			if (activity.kmlFiles[f].length() > 3) {
				File kmlFile = new File(Environment.getExternalStorageDirectory() + "/" + kmlFileName);

				if (!kmlFile.isDirectory() && kmlFile.length() > 10) {
					// Try to parse it if it is a KML file

					SlowZoneKmlFileReader reader = new SlowZoneKmlFileReader();
					SlowZone zone = reader.getSlowZone(kmlFile);						
					activity.zones.set(f, zone);
				}
			}
		}

		// Now select the files whose center is within the requested radius
		if (activity.kmlFiles.length > 0) {
			for (int p=0; p < activity.kmlFiles.length; p++){
				activity.getListView().setItemChecked(p,false);
				try {
					// A missing zone or polygon throws here. It is logged, and that row stays
					// unchecked.
					SlowZonePolygon polygon = activity.zones.get(p).getPolygons().get(0);	// Only look at the first polygon
					double avgLon = (polygon.getMaxLon() + polygon.getMinLon()) / 2.0;
					double avgLat = (polygon.getMaxLat() + polygon.getMinLat()) / 2.0;
					if (GeoMath.distance(activity.centerLat, activity.centerLon, avgLat, avgLon) <= activity.radius) {
						activity.getListView().setItemChecked(p,true);
					}
				} catch (Exception e) {
					Log.e(SlowZoneChooserActivity.getTag(), " " + e.getMessage());
				}
			}
		}

	}
}
