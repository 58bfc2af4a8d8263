/*
 * Handles the current-atlas switch. Turning it on stores true under "show_current_atlases", sets
 * the activity flag and the button, and shows the currents overlay. If no atlas is marked loaded,
 * it also opens the atlas info screen at the map centre. Once the overlay is ready, it updates the
 * overlay for the current UTC minute and stores that time. Turning the switch off hides the
 * overlay, stores false and schedules a map redraw.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.widget.CompoundButton;

import com.valtarel.current_atlas.CurrentAtlasInfoActivity;
import com.valtarel.paid.MainActivity;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class CurrentsOverlayToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;
    final CompoundButton button;

    public CurrentsOverlayToggleListener(MainActivity activity, CompoundButton button) {
        this.activity = activity;
        this.button = button;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            Log.d(MainActivity.getTag(), "currentsOverlay show_current_atlases set to true");
            MainActivity.getPrefsEditor(activity).putBoolean("show_current_atlases", true);
            MainActivity.getPrefsEditor(activity).commit();
            activity.showCurrentAtlases = true;
            button.setChecked(true);
            activity.currentsOverlay.setShowCurrentsOverlay(true);
            // no atlas loaded yet: the info screen offers all, none or those around the map centre
            if (!MainActivity.getPrefs(activity).getBoolean("current_atlas_loaded", false)) {
                Intent intent = new Intent(activity, CurrentAtlasInfoActivity.class);
                intent.putExtra("centerLat", activity.mapView.getMapCenter().getLatitude());
                intent.putExtra("centerLon", activity.mapView.getMapCenter().getLongitude());
                activity.startActivity(intent);
            }
            // When the overlay is not ready, the method stops here. The preference, flag and
            // button are already set, but no update time is stored and updateOverlay is not
            // called.
            if (!activity.currentsOverlayReady) {
                return;
            }
            MutableDateTime updateTime = new MutableDateTime(DateTimeZone.UTC);
            // Rounding down to the minute clears seconds and milliseconds, so 10:42:37.512 UTC
            // becomes 10:42:00.000. That same value is stored in milliseconds and passed to
            // updateOverlay.
            updateTime = updateTime.minuteOfDay().roundFloor();
            MainActivity.getPrefsEditor(activity).putLong("currentsOverlayUpdateDateTimeMilli", updateTime.getMillis());
            MainActivity.getPrefsEditor(activity).commit();
            Log.d(MainActivity.getTag(), "Calling currentsOverlay.updateOverlay for " + updateTime.toString());
            activity.currentsOverlay.updateOverlay(updateTime.toDateTime(), MainActivity.getOverlayContext(activity));
            // The map redraw is scheduled after 300 ms here, compared with 50 ms when the overlay
            // is switched off.
            activity.invalidateMapWithDelay(300L);
        } else {
            activity.currentsOverlay.setShowCurrentsOverlay(false);
            MainActivity.getPrefsEditor(activity).putBoolean("show_current_atlases", false);
            MainActivity.getPrefsEditor(activity).commit();
            activity.showCurrentAtlases = false;
            button.setChecked(false);
            activity.invalidateMapWithDelay(50L);
        }
    }
}
