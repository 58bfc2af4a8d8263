/*
 * Saves the beacons checked in the list to a CSV file and a GPX waypoint file with the same base
 * name in the beacon directory, then closes the screen with a result. The typed file name is used
 * when non-empty, otherwise the activity's default name. Each write is tried separately, so a
 * failure in one does not skip the other, and either failure sends a canceled result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;

import com.valtarel.beacon.BeaconsGPXFileWriter;
import com.valtarel.beacon.SaveBeaconsCSVActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SaveClickListener implements View.OnClickListener {
    final SaveBeaconsCSVActivity activity;

    public SaveClickListener(SaveBeaconsCSVActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // A fresh list on each click keeps selections from an earlier click from being added
        // twice.
        SaveBeaconsCSVActivity.setSelectedBeacons(this.activity, new ArrayList());
        SparseBooleanArray checked = this.activity.getListView().getCheckedItemPositions();
        // Checked positions can include entries set to false, so each value is tested; the keys
        // are row positions used as indexes into the beacon list.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                SaveBeaconsCSVActivity.getSelectedBeacons(this.activity).add(SaveBeaconsCSVActivity.getBeacons(this.activity).get(checked.keyAt(i)));
            }
        }
        if (SaveBeaconsCSVActivity.getFileNameInput(this.activity).getText().toString().length() > 0) {
            SaveBeaconsCSVActivity.setCsvFileName(this.activity, SaveBeaconsCSVActivity.getFileNameInput(this.activity).getText().toString());
        } else {
            SaveBeaconsCSVActivity.setCsvFileName(this.activity, SaveBeaconsCSVActivity.getDefaultFileName(this.activity));
        }
        File rootPath = new File(SaveBeaconsCSVActivity.getBeaconDirPath());
        // mkdir creates only the last directory level; the log line runs only when it reports
        // success.
        if (!rootPath.exists()) {
            if (rootPath.mkdir()) {
                Log.v(SaveBeaconsCSVActivity.getLogTag(), "directory sailgrib/marks created");
            }
        }
        File csvFile = new File(SaveBeaconsCSVActivity.getBeaconDirPath() + "/" + SaveBeaconsCSVActivity.getCsvFileName(this.activity) + ".csv");
        File gpxFile = new File(SaveBeaconsCSVActivity.getBeaconDirPath() + "/" + SaveBeaconsCSVActivity.getCsvFileName(this.activity) + ".gpx");
        boolean saved = true;
        try {
            this.activity.writeCSVFile(csvFile);
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }
        try {
            BeaconsGPXFileWriter.writeGpxWaypointFile(SaveBeaconsCSVActivity.getSelectedBeacons(this.activity), gpxFile);
        } catch (IOException e2) {
            e2.printStackTrace();
            saved = false;
        }
        Intent intent = new Intent();
        // -1 is Activity.RESULT_OK; it is sent only when both writes succeeded.
        this.activity.setResult(saved ? -1 : Activity.RESULT_CANCELED, intent);
        this.activity.finish();
    }
}
