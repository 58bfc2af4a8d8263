/*
 * Reacts to screen on/off broadcasts. On screen-off it switches Wi-Fi off and back on, and for
 * every broadcast it starts ExternalDataService with the current screen state in the screen_state
 * extra.
 */
package com.valtarel.nmea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.valtarel.paid.SailGribApp;

/*
 * Broadcastreceiver for handling ACTION_SCREEN_OFF and ACTION_SCREEN_ON.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Kept on the instance; for a broadcast that is neither screen-off nor screen-on, the last
     * stored value is sent unchanged.
     */
    private boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
            turnWifiOffAndOn();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
        }
        Intent i = new Intent(context, ExternalDataService.class);
        i.putExtra("screen_state", screenOff);
        context.startService(i);

    }

    public void turnWifiOffAndOn () {
        WifiManager wm = (WifiManager) SailGribApp.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        // Wait for 100ms
        try {
            // The sleep runs on the thread that called onReceive and blocks it for 100 ms; if the
            // sleep is interrupted, Wi-Fi is still turned back on.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        wm.setWifiEnabled(true);
    }

}
