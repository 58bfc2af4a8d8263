/*
 * Passes each change of the compass switch straight to the activity's compass setter; unlike the
 * other toggles here, it writes no preference itself.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.nmea.UltrasonicSettingsActivity;

public class CompassToggleListener implements CompoundButton.OnCheckedChangeListener {
    final UltrasonicSettingsActivity activity;

    public CompassToggleListener(UltrasonicSettingsActivity ultrasonicSettingsActivity) {
        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UltrasonicSettingsActivity.setCompassEnabled(activity, isChecked);

    }
}
