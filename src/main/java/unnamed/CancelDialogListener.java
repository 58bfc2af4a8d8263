package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.valtarel.chart.ChartChooserActivity;

/**
 * Listener class for dialog button clicks that cancel the chart selection.
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {
    final ChartChooserActivity activity;

    public CancelDialogListener(ChartChooserActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent data = new Intent();
        // Same outcome as the cancel button: RESULT_CANCELED with an empty Intent, whichever
        // dialog button was pressed.
        activity.setResult(Activity.RESULT_CANCELED, data);
        // Close the activity
        activity.finish();
    }
}
