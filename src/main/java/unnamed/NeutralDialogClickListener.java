/*
 * Dialog button callback for the chart download activity whose handler has an empty body, so
 * clicking it alters neither the activity nor the dialog's state.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Dialog click listener that does nothing.
 */
public class NeutralDialogClickListener implements DialogInterface.OnClickListener {
    final ChartDownloadPurchaseActivity activity;

    public NeutralDialogClickListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do
    }
}
