/*
 * Click handler that only calls finish() on the given BeaconEditActivityDDM; the clicked view is
 * ignored and nothing is saved.
 */
package unnamed;

import android.view.View;

import com.valtarel.beacon.BeaconEditActivityDDM;

public class BeaconEditDDCancelListener implements View.OnClickListener {
    private final BeaconEditActivityDDM activity;

    public BeaconEditDDCancelListener(BeaconEditActivityDDM activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
