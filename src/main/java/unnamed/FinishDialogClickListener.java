/*
 * Dialog callback that asks the activity to refresh its chart list and only then finishes it, so
 * the refresh runs while the activity is still active.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Refreshes the chart list and finishes the activity on dialog click.
 */
public class FinishDialogClickListener implements DialogInterface.OnClickListener {
    final ChartDownloadPurchaseActivity activity;

    public FinishDialogClickListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        ChartDownloadPurchaseActivity.refreshChartList(activity);
        activity.finish();
    }
}
