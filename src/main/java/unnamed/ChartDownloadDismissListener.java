/*
 * Dialog button handler for the chart download purchase screen; it holds the activity reference
 * but takes no action when its button is clicked.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

public class ChartDownloadDismissListener
    implements DialogInterface.OnClickListener
{

    final ChartDownloadPurchaseActivity activity;

    public ChartDownloadDismissListener(ChartDownloadPurchaseActivity purchaseActivity)
    {
        this.activity = purchaseActivity;
    }
    
    public void onClick(DialogInterface dialog, int which) {}

}
