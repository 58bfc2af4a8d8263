/*
 * Redraws the activity on every change to the search box text. Only onTextChanged acts, so the UI
 * updates once per edit, with the new text already in place.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.valtarel.chart.ChartDownloadPurchaseActivity;

/**
 * Watcher class to handle changes in the search box content.
 */
public class SearchTextWatcher implements TextWatcher {
    final ChartDownloadPurchaseActivity activity;

    public SearchTextWatcher(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.updateUi();
    }
}
