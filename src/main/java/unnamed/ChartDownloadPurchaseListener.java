/*
 * Dialog button handler that starts the chart download for the entry currently selected in the
 * purchase activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

public class ChartDownloadPurchaseListener implements DialogInterface.OnClickListener {
    final ChartDownloadPurchaseActivity activity;

    public ChartDownloadPurchaseListener(ChartDownloadPurchaseActivity purchaseActivity) {
        activity = purchaseActivity;
    }

    public void onClick(DialogInterface d, int which) {
        // The selected index is read when the button is clicked, not when the listener is built.
        ChartDownloadPurchaseActivity.startDownload(activity, ChartDownloadPurchaseActivity.getSelectedIndex(activity));
    }
}
