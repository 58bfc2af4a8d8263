/*
 * Dialog button handler for a chart file that is already owned and still inside its update period;
 * clicking it only logs that the file is left untouched.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

public class ChartDownloadOwnedListener implements DialogInterface.OnClickListener {
    final ChartDownloadPurchaseActivity activity;

    public ChartDownloadOwnedListener(ChartDownloadPurchaseActivity purchaseActivity) {
        activity = purchaseActivity;
    }

    /**
     * Reads the file name from the activity through a static accessor at click time, so the log
     * shows whichever file the activity currently holds.
     */
    public void onClick(DialogInterface d, int which) {
        Log.i(ChartDownloadPurchaseActivity.getTag(), "File " + ChartDownloadPurchaseActivity.getFileName(activity) + " owned, we are within the update period, we do not want to overwrite it: do nothing");
    }
}
