/*
 * Unchecks list rows at positions 0 through one less than the length of the activity's chart
 * array, which assumes the list holds one row per chart in that order.
 */
package unnamed;

import android.view.View;

import com.valtarel.chart.ChartChooserActivity;

/**
 * Listener class for button clicks to deselect all.
 */
public class DeselectAllClickListener implements View.OnClickListener {
    final ChartChooserActivity activity;

    public DeselectAllClickListener(ChartChooserActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        for(int i = 0; i < ChartChooserActivity.getCharts(activity).length; i++) {
            activity.getListView().setItemChecked(i, false);
        }
    }
}
