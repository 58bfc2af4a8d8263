/*
 * Dialog button handler for the chart download purchase screen; it keeps a reference to the
 * activity but does nothing when clicked.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

public class ChartDownloadCancelListener implements DialogInterface.OnClickListener
{

    final ChartDownloadPurchaseActivity activity;

    public ChartDownloadCancelListener(ChartDownloadPurchaseActivity purchaseActivity)
    {
        activity = purchaseActivity;
    }

    public void onClick(DialogInterface d, int which) {}

}
