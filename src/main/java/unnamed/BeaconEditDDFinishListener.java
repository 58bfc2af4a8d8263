/*
 * Click handler that only calls finish() on the given BeaconEditActivityDD; the view it receives
 * is ignored and no data is written.
 */
package unnamed;

import android.view.View;

import com.valtarel.beacon.BeaconEditActivityDD;

public class BeaconEditDDFinishListener implements View.OnClickListener {
    private final BeaconEditActivityDD activity;

    public BeaconEditDDFinishListener(BeaconEditActivityDD activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //leave to previous activity
        activity.finish();
    }
}
