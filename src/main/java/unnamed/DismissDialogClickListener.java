/*
 * Empty dialog button callback for the chart download activity: a click on any button index
 * changes no state in the dialog or the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Dialog click listener that does nothing.
 */
public class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final ChartDownloadPurchaseActivity activity;

    public DismissDialogClickListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do
    }
}
