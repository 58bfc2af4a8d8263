/*
 * Dialog button callback bound to the chart download activity; its click handler leaves both the
 * dialog and the activity untouched, whichever button index arrives.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Dialog click listener that does nothing.
 */
public class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final ChartDownloadPurchaseActivity activity;

    public CancelDialogClickListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do
    }
}
