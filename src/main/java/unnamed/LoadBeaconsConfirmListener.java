package unnamed;

import android.content.DialogInterface;

import com.valtarel.beacon.LoadBeaconsActivity;

/**
 * Yes answer: every stored beacon is removed on the UI thread before the import task starts.
 */
public class LoadBeaconsConfirmListener implements android.content.DialogInterface.OnClickListener {
    private final LoadBeaconsActivity activity;

    public LoadBeaconsConfirmListener(LoadBeaconsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //yes is clicked so we delete all beacons
        LoadBeaconsActivity.getBeaconDb(activity).deleteAll();
        CsvImportTask task = new CsvImportTask(activity);
        // Path first, then tag, matching the order importCsv reads.
        task.execute(LoadBeaconsActivity.getSelectedPath(activity), LoadBeaconsActivity.getLogTag()); //and we go to importer task
    }
}
