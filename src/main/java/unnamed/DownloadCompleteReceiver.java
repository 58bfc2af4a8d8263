/*
 * Filters download-complete broadcasts down to the activity's current download id. When the
 * manager still has that row, it lets the activity inspect it.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Receiver class for download completion. Passes the queried download row to the activity.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    final ChartDownloadPurchaseActivity activity;

    public DownloadCompleteReceiver(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        long dl_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Completion broadcasts for other downloads carry a different id and are ignored here.
        if (dl_id != ChartDownloadPurchaseActivity.getDownloadId(activity)) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(dl_id);
        Cursor cursor = ChartDownloadPurchaseActivity.getDownloadManager(activity).query(query);
        if (cursor.moveToFirst()) {
            ChartDownloadPurchaseActivity.onDownloadQueried(activity, cursor);
        }
        // The cursor is closed only after the activity callback returns, so the callback must read
        // what it needs before returning.
        cursor.close();
    }
}
