/*
 * Stores the GRIB display switch under "display_grib" and sets the stored button to match the new
 * state.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.MainActivity;

public class GribToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;
    final CompoundButton button;

    public GribToggleListener(MainActivity activity, CompoundButton button) {
        this.activity = activity;
        this.button = button;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the preference and the button change here. No map redraw is requested, unlike in
        // the tides and track switch handlers.
        if (isChecked) {
            MainActivity.getPrefsEditor(activity).putBoolean("display_grib", true);
            MainActivity.getPrefsEditor(activity).commit();
            button.setChecked(true);
        } else {
            MainActivity.getPrefsEditor(activity).putBoolean("display_grib", false);
            MainActivity.getPrefsEditor(activity).commit();
            button.setChecked(false);
        }
    }
}
