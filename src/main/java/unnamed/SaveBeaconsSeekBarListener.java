/*
 * Seek bar listener that reads the progress value as a distance in nautical miles. It writes the
 * value into the label, stores it on the activity as the maximum distance, and checks each list
 * row whose beacon distance is at or below that limit.
 */
package unnamed;

import android.widget.SeekBar;

import com.valtarel.beacon.SaveBeaconsCSVActivity;
import com.valtarel.paid.R;

public class SaveBeaconsSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    private final SaveBeaconsCSVActivity activity;

    public SaveBeaconsSeekBarListener(SaveBeaconsCSVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        SaveBeaconsCSVActivity.getDistanceLabel(activity).setText(progressValue+"nm "+ activity.getString(R.string.save_beacons_distance_label));
        SaveBeaconsCSVActivity.setMaxDistance(activity, progressValue);
        for (int i = 0; i < SaveBeaconsCSVActivity.getBeacons(activity).size(); i++) {

            activity.getListView().setItemChecked(i, false);
            // List row i must show beacon i; with a limit of 5, a beacon at 5.0 is checked and one
            // at 5.1 is not.
            if (SaveBeaconsCSVActivity.getBeacons(activity).get(i).getDistance() <= SaveBeaconsCSVActivity.getMaxDistance(activity)) {
                activity.getListView().setItemChecked(i, true);
            } else {
                activity.getListView().setItemChecked(i, false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
