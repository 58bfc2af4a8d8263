/*
 * Click handler that only calls finish() on the given BeaconEditActivityDMS; the clicked view is
 * ignored and nothing is saved.
 */
package unnamed;

import android.view.View;

import com.valtarel.beacon.BeaconEditActivityDMS;

public class BeaconEditDMSCancelListener implements View.OnClickListener {
    private final BeaconEditActivityDMS activity;

    public BeaconEditDMSCancelListener(BeaconEditActivityDMS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
