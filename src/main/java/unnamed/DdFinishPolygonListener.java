/*
 * Button listener that removes the edited point from the first polygon of the DD editor's zone and
 * writes the zone back to its KML file. If the polygon is too small for a removal, it shows a
 * toast instead. The point index, zone, folder and file name are all read from the activity when
 * the button is clicked. The editor finishes in every case.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.valtarel.paid.NoGoZoneKmlFileWriter;
import com.valtarel.paid.NoGoZonePointEditActivityDD;
import com.valtarel.paid.R;

import java.io.File;
import java.io.IOException;

public class DdFinishPolygonListener implements View.OnClickListener {
	final NoGoZonePointEditActivityDD activity;

	public DdFinishPolygonListener(NoGoZonePointEditActivityDD activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Removal needs at least four stored points, so at least three remain afterwards. For
		// example, four points become three, while a list of three stays unchanged and shows the
		// toast.
		if (activity.zone.getPolygons().get(0).getPoints().size() > 3) {
			activity.zone.getPolygons().get(0).removePoint(activity.pointId);
			// Keeps the polygon's stored point count equal to the list size after the removal.
			activity.zone.getPolygons().get(0).setPointCount(activity.zone
					.getPolygons().get(0).getPoints().size());

			// The target path is <external storage>/<folderName>/<kmlFileName>, built from the
			// activity's fields at click time.
			File newGpxFile = new File(Environment.getExternalStorageDirectory() + "/" + activity.folderName
					+ "/" + activity.kmlFileName);

			try {
				NoGoZoneKmlFileWriter.writeKmlNoGoZoneFile(activity.zone, newGpxFile);
			}
			catch (IOException ex) {
				Log.e("com.sailgrib.NoGoZonePointEditActivity", "IOException: " + ex.getMessage(), ex);
				NoGoZonePointEditActivityDD.getLogger(activity).error(
						"NoGoZonePointEditActivity onCreate ExcIOExceptioneption: " + ex.getMessage());
				Toast.makeText(activity.getApplicationContext(), "Saving the no-go zone failed: " + ex.getMessage(),
						Toast.LENGTH_LONG).show();
			}

		}
		else {
			// we can't make a polygon with less than 3 points
			Toast notifyMinPoints = Toast.makeText(activity.getApplicationContext(),
					activity.getString(R.string.NoGoZonePointEditActivity_toast_min_points), Toast.LENGTH_SHORT);
			notifyMinPoints.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			notifyMinPoints.show();

		}
		// Reached after a removal, a failed write or a refused removal alike.
		activity.finish();
	}
}
