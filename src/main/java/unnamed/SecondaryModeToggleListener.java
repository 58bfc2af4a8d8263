/*
 * Sets the display level from this switch. Turning it on gives level 2 and checks both stored
 * buttons. Turning it off gives 1 if the second button is still checked and 0 otherwise. Unlike
 * OverlayModeToggleListener, it does not invalidate the map.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.MainActivity;

public class SecondaryModeToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;
    final CompoundButton button;
    final CompoundButton secondButton;

    public SecondaryModeToggleListener(MainActivity activity, CompoundButton button, CompoundButton secondButton) {
        this.activity = activity;
        this.button = button;
        this.secondButton = secondButton;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            button.setChecked(true);
            MainActivity.setDisplayLevel(activity, 2);
            secondButton.setChecked(true);
        } else {
            button.setChecked(false);
            if (secondButton.isChecked())
                MainActivity.setDisplayLevel(activity, 1);
            else
                MainActivity.setDisplayLevel(activity, 0);
        }
    }
}
