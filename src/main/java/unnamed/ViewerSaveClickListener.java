package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.valtarel.paid.NoGoZoneKmlFileWriter;
import com.valtarel.paid.NoGoZonePointEditActivityDMS;
import com.valtarel.paid.R;

import java.io.File;
import java.io.IOException;

/**
 * Deletes the current point from the first polygon, rewrites the zone's KML file and closes the
 * editor.
 */
public class ViewerSaveClickListener implements View.OnClickListener {
    final NoGoZonePointEditActivityDMS activity;

    public ViewerSaveClickListener(NoGoZonePointEditActivityDMS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A point is removed only while more than three remain, so the polygon always keeps at
        // least three. For example, 4 points become 3, but 3 points are left alone.
        if (activity.noGoZone.getPolygons().get(0).getPoints().size() > 3) {
            activity.noGoZone.getPolygons().get(0).removePoint(activity.pointId);

            // Now write the KML back to the file
            File kmlFile = new File(Environment.getExternalStorageDirectory() + "/" + activity.folderName + "/" + activity.kmlFileName);
            // A failed write is logged and shown to the user. The point stays removed in memory and
            // the activity still finishes.
            try {
                NoGoZoneKmlFileWriter.writeKmlNoGoZoneFile(activity.noGoZone, kmlFile);
            } catch (IOException e) {
                Log.e("com.sailgrib.NoGoZonePointEditActivity", "IOException: " + e.getMessage(), e);
                NoGoZonePointEditActivityDMS.getLogger(activity).error("NoGoZonePointEditActivity onCreate ExcIOExceptioneption: " + e.getMessage());
                Toast.makeText(activity.getApplicationContext(), "Saving the no-go zone failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
        else
        {
            // With 3 points or fewer, warn the user instead of removing one.
            Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.too_few), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Runs on both branches, after either the removal or the warning.
        activity.finish();
    }
}
