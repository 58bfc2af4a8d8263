/*
 * Preference screen for eight list preferences, nke_dynamic_1 to nke_dynamic_8, where each row's
 * summary shows a label from a string array. The stored string value is parsed as an int and used
 * as the index into that array. onCreate loads the screen, finds the eight preferences and reads
 * the array. onResume fills all eight summaries and then registers this activity as the change
 * listener, and onPause unregisters it. While it is registered, each change refreshes only the
 * summary of the key that changed.
 */
package com.valtarel.nmea;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.valtarel.paid.R;
import com.valtarel.util.LocaleHelper;

public class NKESettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "NKESettingsActivity";

	/**
	 * Both fields alias this same activity instance.
	 */
	private Activity activity = this;
	private Context context = this;
    /**
     * Default shared preferences, used in onResume to read the eight stored selections.
     */
    SharedPreferences preferences;

    /**
     * One ListPreference per key. Each is null if the XML lacks that key, and onResume would then
     * fail on setSummary.
     */
    private ListPreference dynamicPreference1;
    private ListPreference dynamicPreference2;
    private ListPreference dynamicPreference3;
    private ListPreference dynamicPreference4;
    private ListPreference dynamicPreference5;
    private ListPreference dynamicPreference6;
    private ListPreference dynamicPreference7;
    private ListPreference dynamicPreference8;
    
    /**
     * Static, so it is shared by every instance of this activity and replaced each time onCreate
     * runs.
     */
    private static String[] summaries;

	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before findPreference, which otherwise finds nothing on an empty
        // screen.
        addPreferencesFromResource(R.xml.nke_settings_preferences);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        dynamicPreference1 = (ListPreference) getPreferenceScreen().findPreference("nke_dynamic_1");
        dynamicPreference2 = (ListPreference) getPreferenceScreen().findPreference("nke_dynamic_2");
        dynamicPreference3 = (ListPreference) getPreferenceScreen().findPreference("nke_dynamic_3");
        dynamicPreference4 = (ListPreference) getPreferenceScreen().findPreference("nke_dynamic_4");
        dynamicPreference5 = (ListPreference) getPreferenceScreen().findPreference("nke_dynamic_5");
        dynamicPreference6 = (ListPreference) getPreferenceScreen().findPreference("nke_dynamic_6");
        dynamicPreference7 = (ListPreference) getPreferenceScreen().findPreference("nke_dynamic_7");
        dynamicPreference8 = (ListPreference) getPreferenceScreen().findPreference("nke_dynamic_8");

        // The array is read through the context returned by LocaleHelper.onAttach in
        // attachBaseContext, so its text follows that context's resources.
        summaries = context.getResources().getStringArray(R.array.nke_dynamic_values_summary);
    }

    @SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
        

    // The default for slot n is the string "n", so an unset slot shows summaries[n]; for example,
    // unset nke_dynamic_3 shows summaries[3]. A stored value that is not numeric throws
    // NumberFormatException, and one outside the array's bounds throws
    // ArrayIndexOutOfBoundsException.
    dynamicPreference1.setSummary(summaries[Integer.parseInt(preferences.getString("nke_dynamic_1", "1"))]);
    dynamicPreference2.setSummary(summaries[Integer.parseInt(preferences.getString("nke_dynamic_2", "2"))]);
    dynamicPreference3.setSummary(summaries[Integer.parseInt(preferences.getString("nke_dynamic_3", "3"))]);
    dynamicPreference4.setSummary(summaries[Integer.parseInt(preferences.getString("nke_dynamic_4", "4"))]);
    dynamicPreference5.setSummary(summaries[Integer.parseInt(preferences.getString("nke_dynamic_5", "5"))]);
    dynamicPreference6.setSummary(summaries[Integer.parseInt(preferences.getString("nke_dynamic_6", "6"))]);
    dynamicPreference7.setSummary(summaries[Integer.parseInt(preferences.getString("nke_dynamic_7", "7"))]);
    dynamicPreference8.setSummary(summaries[Integer.parseInt(preferences.getString("nke_dynamic_8", "8"))]);

		// Registration comes after the summaries are filled and pairs with the unregister in
		// onPause, so callbacks arrive only while the screen is in front.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		// Unregistering before super.onPause stops summary updates while the activity is not
		// resumed.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
    
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before any resource lookup, so all later getResources calls
        // go through the helper's context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,  String key) {

		//To change listPreference choice label
		if (key.equals("nke_dynamic_1")) {
			dynamicPreference1.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("nke_dynamic_1", "1"))]);
		}
		if (key.equals("nke_dynamic_2")) {
			dynamicPreference2.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("nke_dynamic_2", "2"))]);
		}
		if (key.equals("nke_dynamic_3")) {
			dynamicPreference3.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("nke_dynamic_3", "3"))]);
		}
		if (key.equals("nke_dynamic_4")) {
			dynamicPreference4.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("nke_dynamic_4", "4"))]);
		}
		if (key.equals("nke_dynamic_5")) {
			dynamicPreference5.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("nke_dynamic_5", "5"))]);
		}
		if (key.equals("nke_dynamic_6")) {
			dynamicPreference6.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("nke_dynamic_6", "6"))]);
		}
		if (key.equals("nke_dynamic_7")) {
			dynamicPreference7.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("nke_dynamic_7", "7"))]);
		}
		if (key.equals("nke_dynamic_8")) {
			dynamicPreference8.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("nke_dynamic_8", "8"))]);
		}

	}

}
