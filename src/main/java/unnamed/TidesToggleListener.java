/*
 * Stores the tides switch under "show_tides" and sets the stored button to match. It then
 * refreshes tides through MainActivity.refreshTides and invalidates the map.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.MainActivity;

public class TidesToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;
    final CompoundButton button;

    public TidesToggleListener(MainActivity activity, CompoundButton button) {
        this.activity = activity;
        this.button = button;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            MainActivity.getPrefsEditor(activity).putBoolean("show_tides", true);
            MainActivity.getPrefsEditor(activity).commit();
            button.setChecked(true);
        } else {
            MainActivity.getPrefsEditor(activity).putBoolean("show_tides", false);
            MainActivity.getPrefsEditor(activity).commit();
            button.setChecked(false);
        }
        // The refresh and redraw run in both branches, always after the new preference value has
        // been written.
        MainActivity.refreshTides(activity);
        activity.mapView.invalidate();
    }
}
