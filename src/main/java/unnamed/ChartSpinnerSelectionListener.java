/*
 * Keeps the activity's selected chart name in line with the spinner: each selection stores the
 * chosen item's text, turns the list's prompt entry into an empty name, and then asks the activity
 * to redraw.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.R;
import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Listener class for spinner selection changes.
 */
public class ChartSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final ChartDownloadPurchaseActivity activity;

    public ChartSpinnerSelectionListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        ChartDownloadPurchaseActivity.setSelectedChart(activity, ChartDownloadPurchaseActivity.getSpinner(activity).getSelectedItem().toString());
        // The prompt is matched case-insensitively against the localized string, so the rest of
        // the activity sees an empty name rather than the prompt text when no real chart is
        // picked.
        if (ChartDownloadPurchaseActivity.getSelectedChart(activity).equalsIgnoreCase(activity.getString(R.string.select_from_list))) {
            ChartDownloadPurchaseActivity.setSelectedChart(activity, "");
        }
        activity.updateUi();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
