package com.valtarel.nmea;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valtarel.paid.SailGribApp;

/**
 * Reads the name of the Wi-Fi network the device is on, for the NMEA settings hint.
 */
public class WifiReceiver {

    public WifiReceiver() {
    }

    /** @return the SSID without quotes, "" when not connected to Wi-Fi */
    public String getSSID() {
        try {
            WifiManager wifiManager = (WifiManager) SailGribApp.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return "";
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null || info.getSSID() == null || info.getNetworkId() == -1) return "";
            String ssid = info.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() >= 2)
                ssid = ssid.substring(1, ssid.length() - 1);
            return "<unknown ssid>".equals(ssid) ? "" : ssid;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
