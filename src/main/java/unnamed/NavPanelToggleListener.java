/*
 * Advances the navigation panel state stored in preferences, applies it through the activity, then
 * records the UTC time of the user action.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.valtarel.paid.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * User tapped on the toggle navigation buttons
 */

public class NavPanelToggleListener implements View.OnClickListener {

    final MainActivity activity;

    public NavPanelToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {

        int stateButtonNavPanel = MainActivity.getPrefs(activity).getInt("stateButtonNavPanel", 0);

        Log.d(MainActivity.getTag(), "initFabPanel  stateButtonNavPanel = " + stateButtonNavPanel);

        // cycle through three states with NMEA enabled, two otherwise
        if (MainActivity.getPrefs(activity).getBoolean("nmea_enabled", false)) {
            // Example: with NMEA enabled, state 2 becomes 3 % 3 = 0; without it, 1 becomes 0, and
            // a stored 2 left from an NMEA session becomes 3 % 2 = 1.
            stateButtonNavPanel = ++stateButtonNavPanel % 3;
        } else {
            stateButtonNavPanel = ++stateButtonNavPanel % 2;
        }

        MainActivity.setNavPanelState(activity, stateButtonNavPanel);

        MainActivity.getPrefsEditor(activity).putLong("user_action_timestamp", new DateTime(DateTimeZone.UTC).getMillis());
        MainActivity.getPrefsEditor(activity).commit();
    }
}
