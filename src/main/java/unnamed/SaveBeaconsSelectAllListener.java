/*
 * Click handler that checks each list row from 0 up to the activity's beacon count, so rows and
 * beacons must share indices; it never unchecks any row.
 */
package unnamed;

import android.view.View;

import com.valtarel.beacon.SaveBeaconsCSVActivity;

public class SaveBeaconsSelectAllListener implements View.OnClickListener {
    private final SaveBeaconsCSVActivity activity;

    public SaveBeaconsSelectAllListener(SaveBeaconsCSVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // when click, select all
        for (int i = 0; i < SaveBeaconsCSVActivity.getBeacons(activity).size(); i++) {

            activity.getListView().setItemChecked(i, true);
        }
    }

}
