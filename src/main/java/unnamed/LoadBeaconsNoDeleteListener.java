/*
 * Dialog button handler that starts a CsvImportTask with the activity's selected path and log tag,
 * without calling deleteAll first, so existing beacons are kept before the import runs.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.beacon.LoadBeaconsActivity;

public class LoadBeaconsNoDeleteListener implements android.content.DialogInterface.OnClickListener {
    private final LoadBeaconsActivity activity;

    public LoadBeaconsNoDeleteListener(LoadBeaconsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CsvImportTask task = new CsvImportTask(activity);
        task.execute(LoadBeaconsActivity.getSelectedPath(activity), LoadBeaconsActivity.getLogTag());//we go to importer of task
    }
}
