/*
 * Preference screen for the AIS target list, loaded from ais_target_list_preferences, that keeps
 * the raw_font_size summary showing the current value. onCreate registers this activity as a
 * change listener and writes the first summary, and onSharedPreferenceChanged rewrites it on each
 * change. onPause unregisters the listener and onResume registers it again.
 */
package com.valtarel.nmea;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.valtarel.paid.R;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.SeekBarPreference;

import org.apache.log4j.Logger;

public class SetAISTargetListParametersActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static Logger logger = Logger.getLogger(SetAISTargetListParametersActivity.class);
	private SharedPreferences preferences;
	private SeekBarPreference fontSizePreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ais_target_list_preferences);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The listener is registered both on the default preferences and on the screen's
		// preferences; onPause removes both registrations, but onResume adds back only the
		// screen's one.
		preferences.registerOnSharedPreferenceChangeListener(this);
		
		fontSizePreference = (SeekBarPreference) this.findPreference("raw_font_size");

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// Update the summaries (it isn't done automatically)
		int font_size = preferences.getInt("raw_font_size", 12);

		// The summary string's $1 is replaced with the font size, which defaults to 12 when the
		// key is unset; a stored value of 14 makes the summary show 14 where $1 was.
		fontSizePreference.setSummary(getString(R.string.pref_set_plotter_list_font_size_summary).replace("$1", ""+font_size ));

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onStop () {

		super.onStop();
	}

    @Override
    protected void onResume() {

		super.onResume();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onPause() {

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// This runs for any changed key, not only raw_font_size, and always rebuilds the summary
		// from the stored value.
		int font_size = 0;

		font_size = sharedPreferences.getInt("raw_font_size", 12);

		fontSizePreference.setSummary(getString(R.string.pref_set_plotter_list_font_size_summary).replace("$1", ""+font_size));

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and reports the key as handled; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;  
		}
		else {       
			return super.onKeyDown(keyCode, event);
		}

	}


}
