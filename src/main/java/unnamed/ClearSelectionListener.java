/*
 * Unchecks list rows 0 up to the beacon list's size; the loop bound comes from the beacon list,
 * not from the list view.
 */
package unnamed;

import android.view.View;

import com.valtarel.beacon.SaveBeaconsCSVActivity;

public class ClearSelectionListener implements View.OnClickListener {
    final SaveBeaconsCSVActivity activity;

    public ClearSelectionListener(SaveBeaconsCSVActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        for (int i = 0; i < SaveBeaconsCSVActivity.getBeacons(activity).size(); i++) {
            this.activity.getListView().setItemChecked(i, false);
        }
    }
}
