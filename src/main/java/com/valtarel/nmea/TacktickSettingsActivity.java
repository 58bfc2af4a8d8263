/*
 * Settings screen for four configurable Tacktick display slots, tacktick_dynamic_1 to
 * tacktick_dynamic_4, each a ListPreference whose summary shows the chosen entry's label. onCreate
 * loads the screen and the label array. onResume writes all four summaries and then starts
 * listening, and onPause stops listening, so the refresh in onResume picks up any changes made
 * while the screen was paused.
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

public class TacktickSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "TacktickSettingsActivity";

	private Activity activity = this;

	private Context context = this;

	private ListPreference dynamic1Preference, dynamic2Preference, dynamic3Preference, dynamic4Preference;

    SharedPreferences prefs;

    /**
     * Static, so all instances share it and each onCreate replaces it; it must be loaded before
     * onResume or onSharedPreferenceChanged indexes into it.
     */
    private static String[] summaries;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.tacktick_settings_preferences);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

        dynamic1Preference = (ListPreference) getPreferenceScreen().findPreference("tacktick_dynamic_1");
        dynamic2Preference = (ListPreference) getPreferenceScreen().findPreference("tacktick_dynamic_2");
        dynamic3Preference = (ListPreference) getPreferenceScreen().findPreference("tacktick_dynamic_3");
        dynamic4Preference = (ListPreference) getPreferenceScreen().findPreference("tacktick_dynamic_4");

        summaries = context.getResources().getStringArray(R.array.entries_tacktick_infos);


	}

	@Override
	protected void onResume() {
		super.onResume();

        // Each stored value is a string parsed as an index into summaries, with defaults 1 to 4
        // when nothing is stored, so slot 1 shows summaries[1], the second label. A non-numeric
        // value throws NumberFormatException, and an index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        dynamic1Preference.setSummary(summaries[Integer.parseInt(prefs.getString("tacktick_dynamic_1", "1"))]);
        dynamic2Preference.setSummary(summaries[Integer.parseInt(prefs.getString("tacktick_dynamic_2", "2"))]);
        dynamic3Preference.setSummary(summaries[Integer.parseInt(prefs.getString("tacktick_dynamic_3", "3"))]);
        dynamic4Preference.setSummary(summaries[Integer.parseInt(prefs.getString("tacktick_dynamic_4", "4"))]);

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Only the slot whose key changed is refreshed; keys outside the four slots are ignored.
		if (key.equals("tacktick_dynamic_1")) {
			dynamic1Preference.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("tacktick_dynamic_1", "1"))]);
		}
        if (key.equals("tacktick_dynamic_2")) {
            dynamic2Preference.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("tacktick_dynamic_2", "2"))]);
        }
        if (key.equals("tacktick_dynamic_3")) {
            dynamic3Preference.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("tacktick_dynamic_3", "3"))]);
        }
        if (key.equals("tacktick_dynamic_4")) {
            dynamic4Preference.setSummary(summaries[Integer.parseInt(sharedPreferences.getString("tacktick_dynamic_4", "4"))]);
        }

	}
}
