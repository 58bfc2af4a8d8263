/*
 * Recurring check, posted on the overlay's handler, of whether position fixes are still arriving.
 * It compares the mloLastLocationMillis preference, which NmeaHandler updates on each fix, with
 * the overlay's fix timeout. When the fix is stale, it turns the SOG value red, shows the plain
 * GPS icon and hides the info item. When fixes are current, it shows the alternate GPS icon. After
 * four timeouts without a fix, it clears the digital boat demo flag. The check reposts itself, at
 * four times the timeout, only while navigating with NMEA enabled or gps_source "3".
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.valtarel.paid.MyLocationOverlay;
import com.valtarel.paid.R;
import com.valtarel.util.AutoFitTextView;

public class NavStatusChecker implements Runnable {

    final MyLocationOverlay overlay;
    final Context context;
    public NavStatusChecker(MyLocationOverlay overlay, Context context){
        this.overlay = overlay;
        this.context = context;
    }


    @Override
    public void run() {
        // Makes sure we are still receiving position messages.
        // If not, shows the SOG in red and swaps the GPS icon
        long lastLocationMillis = MyLocationOverlay.getPrefs(overlay).getLong("mloLastLocationMillis", 0);
        // lastLocationMillis is 0 when no fix was ever stored, so the elapsed time below becomes
        // the whole epoch time and counts as stale.
        Log.d(MyLocationOverlay.getTag(), "Checking to see if we are still receiving position messages. lastLocationMillis = " + lastLocationMillis);
        // Example: with a 10,000 ms timeout, a fix 12 s old counts as lost and one 8 s old counts
        // as current.
        if (System.currentTimeMillis() - lastLocationMillis > MyLocationOverlay.getFixTimeoutMillis(overlay)) {

            AutoFitTextView textVSpeed = (AutoFitTextView) MyLocationOverlay.getNavPanelLayout(overlay).findViewById(R.id.SOG_value);
            // Only this branch sets the color; the branch for current fixes does not reset it.
            textVSpeed.setTextColor(Color.parseColor("#ff0000"));

            if (MyLocationOverlay.getGpsMenuItem(overlay) != null) {
                // This branch sets the plain icon and the other branch sets the alternate one. The
                // item is made visible only when nmea_enabled is set, and this method never hides
                // it.
                MyLocationOverlay.getGpsMenuItem(overlay).setActionView(MyLocationOverlay.getGpsIconView(overlay));
                if (MyLocationOverlay.getPrefs(overlay).getBoolean("nmea_enabled", false)) {
                    MyLocationOverlay.getGpsMenuItem(overlay).setVisible(true);
                }
            }
            if (MyLocationOverlay.getInfoMenuItem(overlay) != null) {
                MyLocationOverlay.getInfoMenuItem(overlay).setVisible(false);
            }

            // The logged age adds one to the whole seconds, e.g. 4500 ms logs as 5 seconds.
            if (lastLocationMillis>0)
                Log.d(MyLocationOverlay.getTag(), "Lost GPS Fix. Last position received " + ((System.currentTimeMillis() - lastLocationMillis) / 1000 + 1) + " seconds ago. / lastLocationMillis = " + lastLocationMillis);
            else
                Log.d(MyLocationOverlay.getTag(), "Lost GPS Fix. No fix since device start");

            //if we are in digital boat simulation, disable it when no fix.
            if (lastLocationMillis>0 && System.currentTimeMillis() - lastLocationMillis > MyLocationOverlay.getFixTimeoutMillis(overlay) * 4) {
                // Reached only when a fix once existed and is older than four timeouts, e.g. over
                // 40 s with a 10 s timeout. The flag is reset only when the server address equals
                // the digital boat address string.
                if (MyLocationOverlay.getPrefs(overlay).getString("server_ip_address", context.getString(R.string.server_ip_address)).equals(context.getString(R.string.digital_boat_ip_address))) {
                    if (MyLocationOverlay.getPrefs(overlay).getBoolean("digital_boat_demo_set", false)) {
                        MyLocationOverlay.getPrefsEditor(overlay).putBoolean("digital_boat_demo_set", false);
                        // The getBoolean check above means the reset is written once, not on every
                        // later pass.
                        MyLocationOverlay.getPrefsEditor(overlay).commit();
                        Log.d(MyLocationOverlay.getTag(), "Digital Yacht demo boat must have disappeared - digital_boat_demo_set was reset to false.  / lastLocationMillis = " + lastLocationMillis);
                    }
                }
            }

        } else {
            // update GPS icon
            if (MyLocationOverlay.getGpsMenuItem(overlay) != null) {
                MyLocationOverlay.getGpsMenuItem(overlay).setActionView(MyLocationOverlay.getGpsIconViewAlt(overlay));
                if (MyLocationOverlay.getPrefs(overlay).getBoolean("nmea_enabled", false)) {
                    MyLocationOverlay.getGpsMenuItem(overlay).setVisible(true);
                }

            }

        }

        // If we are in navigation loop back
        if ((MyLocationOverlay.getPrefs(overlay).getBoolean("in_navigation", false)
                && (MyLocationOverlay.getPrefs(overlay).getBoolean("nmea_enabled", false) || ((MyLocationOverlay.getPrefs(overlay).getString("gps_source", "0")).equals("3"))))) {
            // Without this post the checks stop until something posts the task again.
            MyLocationOverlay.getHandler(overlay).postDelayed(this, MyLocationOverlay.getFixTimeoutMillis(overlay) * 4);
        }

    }
}
