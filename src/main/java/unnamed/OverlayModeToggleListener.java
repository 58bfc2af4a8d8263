/*
 * Sets the display level from two switches. The level is 0 when this switch is off, 1 when it is
 * on alone, and 2 when it is on together with the second switch. Turning this switch off also
 * unchecks the second switch. The map is invalidated after every change.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.MainActivity;

public class OverlayModeToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;
    final CompoundButton button;
    final CompoundButton secondButton;

    public OverlayModeToggleListener(MainActivity activity, CompoundButton button, CompoundButton secondButton) {
        this.activity = activity;
        this.button = button;
        this.secondButton = secondButton;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            button.setChecked(true);
            if (secondButton.isChecked())
                MainActivity.setDisplayLevel(activity, 2);
            else
                MainActivity.setDisplayLevel(activity, 1);
        } else {
            button.setChecked(false);
            MainActivity.setDisplayLevel(activity, 0);
            secondButton.setChecked(false);
        }
        activity.mapView.invalidate();
    }
}
