/*
 * Sends the user to the system Wi-Fi settings from a CanReachSailGribServerAsync dialog. Before
 * launching the screen, it saves "nmea_service_started" as false and "openBackWifiSettings" as
 * true in the request's preferences.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valtarel.paid.SailGrib_GribRequestGet;

public class WifiSettingsListener implements  DialogInterface.OnClickListener
{
    final SailGrib_GribRequestGet.CanReachSailGribServerAsync task;

    public WifiSettingsListener(final SailGrib_GribRequestGet.CanReachSailGribServerAsync task)
    {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton)
    {
        final SharedPreferences.Editor prefsEditor = SailGrib_GribRequestGet.getPrefs(this.task.gribRequestGet).edit();
        prefsEditor.putBoolean("nmea_service_started", false);
        prefsEditor.putBoolean("openBackWifiSettings", true);
        // commit writes synchronously, so both flags are stored before the settings activity is
        // launched.
        prefsEditor.commit();
        SailGrib_GribRequestGet.getActivity(this.task.gribRequestGet).startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }
}
