/*
 * Saves each change of a toggle under the "ultrasonic_activate" preference through the activity's
 * shared editor, and commits it at once on every change.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.nmea.UltrasonicSettingsActivity;

public class ActivateListener implements CompoundButton.OnCheckedChangeListener {
    final UltrasonicSettingsActivity activity;

    public ActivateListener(UltrasonicSettingsActivity ultrasonicSettingsActivity) {
        activity = ultrasonicSettingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.prefsEditor.putBoolean("ultrasonic_activate", isChecked);
        activity.prefsEditor.commit();

    }
}
