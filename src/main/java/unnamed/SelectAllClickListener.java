/*
 * Checks list rows by position, from 0 up to the chart array's length, so the checked set matches
 * the charts that ConfirmSelectionClickListener later reads back.
 */
package unnamed;

import android.view.View;

import com.valtarel.chart.ChartChooserActivity;

/**
 * Listener class for button clicks to select all.
 */
public class SelectAllClickListener implements View.OnClickListener {
    final ChartChooserActivity activity;

    public SelectAllClickListener(ChartChooserActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        for (int i = 0; i < ChartChooserActivity.getCharts(activity).length; i++) {
            activity.getListView().setItemChecked(i, true);
        }
    }
}
