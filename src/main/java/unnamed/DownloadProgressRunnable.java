/*
 * Background loop that keeps querying the download manager for the activity's current download. On
 * each pass it computes a percentage and posts a DownloadProgressUiUpdater to the UI thread. The
 * shared downloading flag starts the loop and a successful status clears it; clearing the flag
 * from elsewhere also stops the loop after the current pass.
 */
package unnamed;

import android.app.DownloadManager;
import android.database.Cursor;
import android.util.Log;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Runnable that polls the download manager for the progress of a chart download.
 */
public class DownloadProgressRunnable implements Runnable {
    final ChartDownloadPurchaseActivity activity;

    public DownloadProgressRunnable(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void run() {
        ChartDownloadPurchaseActivity.setDownloading(activity, true);
        // Get information about the download
        try {
            while (ChartDownloadPurchaseActivity.isDownloading(activity)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(ChartDownloadPurchaseActivity.getDownloadId(activity));
                Cursor cursor = ChartDownloadPurchaseActivity.getDownloadManager(activity).query(query);
                cursor.moveToFirst();
                int bytes_downloaded = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int total_size = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The multiplication is done in long so it cannot overflow int before the
                // division: 50,000,000 of 200,000,000 bytes gives 5,000,000,000 / 200,000,000 =
                // 25.
                int percent = Math.round((bytes_downloaded * 100L) / total_size);
                // Show progress and percentage
                activity.runOnUiThread(new DownloadProgressUiUpdater(this, bytes_downloaded, total_size, percent));
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    ChartDownloadPurchaseActivity.setDownloading(activity, false);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any exception, such as a failed query or column read, ends the loop and is only
            // logged.
            Log.e(ChartDownloadPurchaseActivity.getTag(), ""+e.getMessage());
        }
    }
}
