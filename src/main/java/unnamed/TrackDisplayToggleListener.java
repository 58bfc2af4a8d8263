/*
 * Stores the track switch under "display_track". When on, it reloads the track for the number of
 * days in "reload_track_days" (default "2"). When off, it clears the drawn path. The map is
 * invalidated in both cases.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.MainActivity;

public class TrackDisplayToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    public TrackDisplayToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            MainActivity.getPrefsEditor(activity).putBoolean("display_track", true);
            MainActivity.getPrefsEditor(activity).commit();
            // When the track overlay is null, both branches change only the preference.
            // Integer.parseInt throws NumberFormatException if the stored days value is not an
            // integer.
            if (MainActivity.getTrackOverlay(activity) != null)
                MainActivity.getTrackOverlay(activity).loadTrack(activity.mapView, Integer.parseInt(MainActivity.getPrefs(activity).getString("reload_track_days", "2")));
        } else {
            MainActivity.getPrefsEditor(activity).putBoolean("display_track", false);
            MainActivity.getPrefsEditor(activity).commit();
            if (MainActivity.getTrackOverlay(activity) != null)
                MainActivity.getTrackOverlay(activity).clearPath();
        }
        activity.mapView.invalidate();
    }
}
