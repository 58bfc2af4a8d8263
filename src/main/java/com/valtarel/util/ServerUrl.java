package com.valtarel.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.valtarel.paid.SailGribApp;

/**
 * Base address of the weather servers (GRIB requests, model, region and file lists, GMN, Great
 * Circle). The preference "weather_server_url" (e.g. http://127.0.0.1:8123) replaces the scheme
 * and host written in the code; when it is empty the code's own address is used.
 */
public final class ServerUrl {
    public static final String PREF_KEY = "weather_server_url";

    private ServerUrl() {
    }

    /**
     * @param defaultBase scheme and host as written in the code, without a trailing slash
     */
    public static String of(String defaultBase) {
        Context context = SailGribApp.getAppContext();
        if (context == null) {
            return defaultBase;
        }
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, "");
        if (base == null || base.trim().length() == 0) {
            return defaultBase;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }
}
