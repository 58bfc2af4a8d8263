package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valtarel.chart.ChartChooserActivity;

/**
 * Listener class for button clicks to cancel the selection.
 */
public class CancelSelectionClickListener implements View.OnClickListener {
    final ChartChooserActivity activity;

    public CancelSelectionClickListener(ChartChooserActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent data = new Intent();
        // Reports cancellation with an empty Intent; stored chart lists and preferences are left
        // as they were.
        activity.setResult(Activity.RESULT_CANCELED, data);
        // Close the activity
        activity.finish();
    }
}
