package com.valtarel.paid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.valtarel.util.LocaleHelper;

import java.util.List;
import java.util.Map;

import unnamed.PreferenceSummaryChangeListener;

/**
 * The settings screen: a list of headers (R.xml.pref_headers), each opening one preference
 * fragment. The fragments reach the shared context, preferences and editor through the static
 * members below. The map centre given by the caller (extras centerLat/centerLon) is handed on to
 * the choosers that show the map.
 */
public class SettingsActivity extends PreferenceActivity {

    private static final String TAG = "SettingsActivity";

    static Context sContext;
    static SharedPreferences sSharedPrefs;
    static SharedPreferences.Editor sEditor;

    private static SettingsActivity sActivity;
    private static double centerLat;
    private static double centerLon;

    /**
     * Shows a preference's value as its summary (list preferences show the entry label).
     */
    private static final Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new PreferenceSummaryChangeListener();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sActivity = this;
        sContext = getApplicationContext();
        sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        sEditor = sSharedPrefs.edit();
        Intent intent = getIntent();
        // A header opens its fragment in a new instance without the extras: the centre given by
        // the map is kept.
        if (intent != null && intent.hasExtra("centerLat")) {
            centerLat = intent.getDoubleExtra("centerLat", 0);
            centerLon = intent.getDoubleExtra("centerLon", 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (sActivity == this) {
            sActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * Only the fragments of this screen may be opened through its intent.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || (fragmentName != null && fragmentName.startsWith(SettingsActivity.class.getName() + "$")
                        && fragmentName.endsWith("PreferenceFragment"));
    }

    /**
     * Sets the summary from the stored value and keeps it up to date. Values of any type are
     * shown; a preference missing from the screen (null) is skipped.
     */
    static void bindPreferenceSummaryToValue(Preference preference) {
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        Map<String, ?> all = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getAll();
        Object value = all.get(preference.getKey());
        if (preference instanceof CheckBoxPreference) {
            return;
        }
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, value == null ? "" : value);
    }

    private static SharedPreferences prefs() {
        if (sSharedPrefs == null) {
            sContext = SailGribApp.getAppContext();
            sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        }
        return sSharedPrefs;
    }

    public static Context getSettingsContext() {
        return sContext;
    }

    public static Context getContext() {
        if (sContext == null) {
            prefs();
        }
        return sContext;
    }

    public static SharedPreferences getSharedPrefs() {
        return sSharedPrefs;
    }

    public static SharedPreferences getPrefs() {
        return prefs();
    }

    public static SharedPreferences.Editor getEditor() {
        if (sEditor == null && sSharedPrefs != null) {
            sEditor = sSharedPrefs.edit();
        }
        return sEditor;
    }

    public static String getTag() {
        return TAG;
    }

    public static SettingsActivity getSettingsActivity() {
        return sActivity;
    }

    public static SettingsActivity getActivityInstance() {
        return sActivity;
    }

    public static double getCenterLat() {
        return centerLat;
    }

    public static double getCenterLon() {
        return centerLon;
    }

    /**
     * Free (0) or paid (1) version of the app.
     */
    private static int getAppVersion() {
        try {
            return Integer.parseInt(prefs().getString("sailgrib_free_paid", Integer.toString(SailGribApp.getVersion())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * State of the chart SDK plug-in purchase (0 = not bought), as recorded by the purchase flow.
     */
    public static int getBrinotorPurchased() {
        return prefs().getInt("brinotor_purchased", 0);
    }

    /**
     * A premium subscription or purchase unlocks the chart SDK functions.
     */
    public static boolean isUnlocked() {
        return prefs().getBoolean("isPremium", false);
    }

    /**
     * 1 for a user of the paid version, 0 for the free version.
     */
    public static int getUserType() {
        return getAppVersion();
    }

    /**
     * A premium user may buy current packs in the free version.
     */
    public static boolean isAuthorized() {
        return prefs().getBoolean("isPremium", false);
    }

    /**
     * Input mode 0 (free version) only reads the internal GPS, unless premium enables the external
     * input (NMEA, AIS).
     */
    public static int getInputMode() {
        return getAppVersion();
    }

    public static boolean isExternalInputEnabled() {
        return prefs().getBoolean("isPremium", false);
    }

    /**
     * Restores the shared context and preferences when the fragment is created without the
     * activity (e.g. after the process was restarted).
     */
    static void restorePrefs() {
        if (getSharedPrefs() == null) {
            sContext = SailGribApp.getAppContext();
            sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getSettingsContext());
        }
        if (sEditor == null) {
            sEditor = sSharedPrefs.edit();
        }
    }
}
