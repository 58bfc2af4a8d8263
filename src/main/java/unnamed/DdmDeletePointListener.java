package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.slow_zone.SlowZoneKmlFileWriter;
import com.valtarel.slow_zone.SlowZonePointEditActivityDDM;

import java.io.File;
import java.io.IOException;

/**
 * Deletes the point being edited from polygon 0 and rewrites the KML file.
 */
public class DdmDeletePointListener implements View.OnClickListener {
    final SlowZonePointEditActivityDDM activity;

    public DdmDeletePointListener(SlowZonePointEditActivityDDM activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {

        // A point is removed only when more than three remain, so at least three are left. The
        // activity closes in both branches.
        if ((activity.slowZone.getPolygons().get(0)).getPoints().size() > 3) {
            (activity.slowZone.getPolygons().get(0)).removePoint(activity.pointId);

            // write the new KML file
            File kmlSlowZoneFile = new File(Environment.getExternalStorageDirectory() + "/" + activity.folderName + "/" + activity.kmlFileName);
            // A failed write is logged and shown to the user, and the in-memory zone keeps the removal.
            try {
                SlowZoneKmlFileWriter.writeKmlSlowZoneFile(activity.slowZone, kmlSlowZoneFile);
            } catch (IOException e) {
                Log.e(SlowZonePointEditActivityDDM.getTag(), "IOException: " + e.getMessage(), e);
                activity.getLogger().error("SlowZonePointEditActivity onCreate ExcIOExceptioneption: " + e.getMessage());
                Toast.makeText(activity.getApplicationContext(), "Saving the slow zone failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else {
            // inform the user that there is at least 3 points and nothing will be deleted.
            Toast cannotDeletePoints = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.cannot_delete_points), Toast.LENGTH_SHORT);
            cannotDeletePoints.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            cannotDeletePoints.show();
        }
        // close activity
        activity.finish();

    }
}
