package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valtarel.paid.NoGoZoneEditActivity;

/**
 * Closes the editor with RESULT_CANCELED, so edits to the zone are not written to its file.
 */
public class CancelEditListener implements View.OnClickListener {
    final NoGoZoneEditActivity activity;

    public CancelEditListener(NoGoZoneEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent resultIntent = new Intent();
        // Set result and finish this Activity. Set RESULT_CANCELED so activity.onActivityResult is NOT called on calling activity
        activity.setResult(Activity.RESULT_CANCELED, resultIntent);
        activity.finish();
    }
}
