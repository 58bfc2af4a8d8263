/*
 * Drives the download progress dialog from messages whose data bundle carries an "act" string. An
 * "init" message sets the maximum from "max", resets the progress, shows the dialog and sets the
 * file name as its message; any other message reports a running count under "total". Once the
 * count reaches the maximum, the dialog is dismissed, the notifier stopped, the dates spinner
 * rebuilt from the timestamps database and the activity flagged. Exceptions are logged, not
 * rethrown.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtarel.paid.DateSpinner;
import com.valtarel.paid.MainActivity;

/**
 * The Handler that gets information back from the threads downloading Grib files
 */

public class ProgressMessageHandler extends Handler {

    final MainActivity activity;

    public ProgressMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void handleMessage(Message msg) {
        // Calling "init".equals copes with a missing act key, and such a message falls to the
        // progress branch.
        String msgAction = msg.getData().getString("act");
        try {
            if ("init".equals(msgAction)) {
                int totalCount = msg.getData().getInt("max");
                if (MainActivity.getDownloadProgressDialog(activity) != null) {
                    MainActivity.getDownloadProgressDialog(activity).setMax(totalCount);
                    MainActivity.getDownloadProgressDialog(activity).setProgress(0);
                    MainActivity.getDownloadProgressDialog(activity).show();
                    String fName = msg.getData().getString("fileName");
                    MainActivity.getDownloadProgressDialog(activity).setMessage(fName);
                }
            } else {

                int cnt = msg.getData().getInt("total");
                // A count of 0 or less is ignored, as is any message that arrives while no dialog
                // exists.
                if (cnt > 0 && MainActivity.getDownloadProgressDialog(activity) != null) {
                    MainActivity.getDownloadProgressDialog(activity).setProgress(cnt);

                    // We just finished download grib files
                    if (cnt >= MainActivity.getDownloadProgressDialog(activity).getMax()) {
                        MainActivity.getDownloadProgressDialog(activity).dismiss();

                        if (MainActivity.getNewGribNotifier(activity) != null) {
                            MainActivity.getNewGribNotifier(activity).stop(0);
                        }

                        // refresh the dates spinner from the grib file timestamps database
                        DateSpinner.populateDatesSpinner(activity.datesSpinner, MainActivity.getTimestampsDbHelper(activity).getDb(), 0L);
                        MainActivity.setGribDownloadFinished(activity, true);
                        MainActivity.setNewGribFilesLoaded(activity, true);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(MainActivity.getTag(), "Exception: " + e.getMessage(), e);
            MainActivity.getLogger().error("MainActivity handler, Exception: " + e.getMessage());
        }
    }
}
