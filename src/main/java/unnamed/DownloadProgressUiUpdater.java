/*
 * Runs on the UI thread with one snapshot from DownloadProgressRunnable and writes a status line
 * into the activity's progress view. It fills $1 with the chart name and $2 with either the file
 * size or the percentage.
 */
package unnamed;

import com.valtarel.paid.R;
import com.valtarel.chart.ChartDownloadPurchaseActivity;

class DownloadProgressUiUpdater implements Runnable { // Used to handle download progress
    final int bytesSoFar;
    /**
     * Kept only to reach the activity through its activity field.
     */
    final DownloadProgressRunnable downloadTask;
    final int totalSize;
    final int percent;

    DownloadProgressUiUpdater(DownloadProgressRunnable downloadTask, int bytesSoFar, int totalSize, int percent) {
        this.downloadTask = downloadTask;
        this.bytesSoFar = bytesSoFar;
        this.totalSize = totalSize;
        this.percent = percent;
    }

    public void run() {
        // Zero bytes is tested first, so a download that has not begun shows the starting text
        // even while the total is still unknown.
        if(bytesSoFar == 0) { // Download starting
            ChartDownloadPurchaseActivity.getProgressView(downloadTask.activity).setText(downloadTask.activity.getString(R.string.download_starting).replace("$1", ChartDownloadPurchaseActivity.getChartName(downloadTask.activity)));
        }
        else if(bytesSoFar >= totalSize * 0.995) { // Ending: 99.5% or more
            ChartDownloadPurchaseActivity.getProgressView(downloadTask.activity).setText(downloadTask.activity.getString(R.string.download_success).replace("$1", ChartDownloadPurchaseActivity.getChartName(downloadTask.activity)).replace("$2", ChartDownloadPurchaseActivity.getFileSize(downloadTask.activity)));
        }
        else if (bytesSoFar > 0 && bytesSoFar < totalSize){ // update progress status
            ChartDownloadPurchaseActivity.getProgressView(downloadTask.activity).setText(downloadTask.activity.getString(R.string.downloading).replace("$1", ChartDownloadPurchaseActivity.getChartName(downloadTask.activity)).replace("$2", String.valueOf(percent)));
        }
    }
}
