/*
 * Dialog callback that, once the user confirms, logs the file name and starts downloading the
 * chart at the activity's selected index. The button index is ignored, so any button bound to it
 * starts the download.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Listener class for confirming the overwrite of a chart.
 */
public class OverwriteConfirmListener  implements DialogInterface.OnClickListener {
    final ChartDownloadPurchaseActivity activity;

    public OverwriteConfirmListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.i(ChartDownloadPurchaseActivity.getTag(), "File " + ChartDownloadPurchaseActivity.getFileName(activity) + " owned, we are within the update period, we want to overwrite it: download the map");
        ChartDownloadPurchaseActivity.startDownload(activity, ChartDownloadPurchaseActivity.getSelectedIndex(activity));
    }
}
