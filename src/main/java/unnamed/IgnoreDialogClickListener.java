/*
 * Click handler for a dialog button on the chart download activity that ignores both the dialog
 * and the button index, changing no state.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Dialog click listener that does nothing.
 */
public class IgnoreDialogClickListener implements DialogInterface.OnClickListener {
    final ChartDownloadPurchaseActivity activity;

    public IgnoreDialogClickListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do
    }
}
