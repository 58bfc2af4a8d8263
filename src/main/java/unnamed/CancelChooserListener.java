package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valtarel.paid.NoGoZoneChooserActivity;

/**
 * Closes the chooser with RESULT_CANCELED and leaves the loaded-file preference as it was.
 */
public class CancelChooserListener implements View.OnClickListener {
    final NoGoZoneChooserActivity activity;

    public CancelChooserListener(NoGoZoneChooserActivity activity) {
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
