/*
 * Button callback that passes straight on to the activity's chart list refresh; the clicked view
 * is ignored, so it can be attached to any view.
 */
package unnamed;

import android.view.View;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Listener class for clicks on the refresh button.
 */
public class RefreshClickListener implements View.OnClickListener {
    final ChartDownloadPurchaseActivity activity;

    public RefreshClickListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        ChartDownloadPurchaseActivity.refreshChartList(activity);
    }
}
