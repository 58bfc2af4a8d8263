/*
 * Runs the meteogram settings screen and keeps the titles and summaries of its list and seek-bar
 * preferences in step with the values in default SharedPreferences. onCreate fills the seek-bar
 * summaries, onResume fills the unit titles, and onSharedPreferenceChanged refreshes them while
 * the listener is registered. Pressing back stores preparing_meteogram as true, shows a dialog
 * that cannot be cancelled and finishes the activity. The dialog is dismissed when that flag later
 * changes to false, or else in onDestroy.
 */
package com.valtarel.meteogram;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.valtarel.paid.R;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.SeekBarPreference;

import org.apache.log4j.Logger;

public class SetMeteogramParametersActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences preferences;
	private ListPreference coordinatesPref;
	private ListPreference tmpPref;
	private ListPreference windSpeedPref;
	private ListPreference windDirectionPref;
	/**
	 * Created on the back key; dismissed when preparing_meteogram turns false or in onDestroy.
	 */
	private AlertDialog progressDialog;

	private SeekBarPreference maxDistToHarborPref;
	private SeekBarPreference rawFontSizePref;
	private static Logger logger = Logger.getLogger(SetMeteogramParametersActivity.class);

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_meteogram);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Each key must exist in preferences_meteogram with the matching preference type, because
		// these fields are used later without null checks.
		coordinatesPref = (ListPreference) this.getPreferenceScreen().findPreference("unit_coordinates"); // find preference from key-string 
		tmpPref = (ListPreference) this.getPreferenceScreen().findPreference("unit_tmp"); // find preference from key-string 
		windSpeedPref = (ListPreference) this.getPreferenceScreen().findPreference("unit_wind_speed"); // find preference from key-string 
		windDirectionPref = (ListPreference) this.getPreferenceScreen().findPreference("unit_wind_direction"); // find preference from key-string 
		maxDistToHarborPref = (SeekBarPreference) this.getPreferenceScreen().findPreference("max_dist_to_harbor");
		rawFontSizePref = (SeekBarPreference) findPreference("raw_font_size");    
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		int value;
		// The "$1" placeholder in the summary string is replaced by the stored value, 20 if none
		// is stored, and "NM" is appended; for example, 35 gives the summary text with 35 followed
		// by NM.
		value = preferences.getInt("max_dist_to_harbor",20);
		maxDistToHarborPref.setSummary(getString(R.string.max_dist_to_harbor_summary).replace("$1", value + ""   ) + "NM");

		value = preferences.getInt("raw_font_size",12);
		rawFontSizePref.setSummary(getString(R.string.raw_font_size_summary).replace("$1", value + ""   ));

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The coordinate and temperature titles append the raw stored string. The wind titles go
		// through updateListPreferenceTitle so they show the matching display entry instead.
		coordinatesPref.setTitle(getString(R.string.settings_coordinates_title) + (preferences.getString("unit_coordinates", getString(R.string.default_unit_coordinate))));
		tmpPref.setTitle(getString(R.string.settings_temp_title) + (preferences.getString("unit_tmp", getString(R.string.default_unit_temp))));
		updateListPreferenceTitle(windSpeedPref, getString(R.string.settings_wind_speed_title), (preferences.getString("unit_wind_speed", "1")));
		updateListPreferenceTitle(windDirectionPref, getString(R.string.settings_wind_direction_title), (preferences.getString("unit_wind_direction", "1")));
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Passes on the context returned by LocaleHelper.onAttach, so this activity's resource and
		// getString lookups go through it.
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the title for the changed key is rebuilt. Here temperature falls back to an empty
		// string, not to the default that onResume uses.
		if (key.equals("unit_coordinates")) {
			coordinatesPref.setTitle(getString(R.string.settings_coordinates_title) + sharedPreferences.getString("unit_coordinates", getString(R.string.default_unit_coordinate)));
		}
		if (key.equals("unit_tmp")) {
			tmpPref.setTitle(getString(R.string.settings_temp_title) + sharedPreferences.getString("unit_tmp", ""));
		}
		if (key.equals("unit_wind_speed")) {
			updateListPreferenceTitle(windSpeedPref, getString(R.string.settings_wind_speed_title), (sharedPreferences.getString("unit_wind_speed", "1")));
		}
		if (key.equals("unit_wind_direction")) {
			updateListPreferenceTitle(windDirectionPref, getString(R.string.settings_wind_direction_title), (sharedPreferences.getString("unit_wind_direction", "1")));
		}

		// Both summaries are rebuilt on every change, whatever the key, using the same defaults as
		// onCreate.
		int value;
		value = sharedPreferences.getInt("max_dist_to_harbor",20);
		maxDistToHarborPref.setSummary(getString(R.string.max_dist_to_harbor_summary).replace("$1", value + ""   ) + "NM");

		value = sharedPreferences.getInt("raw_font_size",12);
		rawFontSizePref.setSummary(getString(R.string.raw_font_size_summary).replace("$1", value + ""   ));

		// Dismisses only when this key was just set to false and a dialog exists. Setting it to
		// true on back does not dismiss anything.
		if(key.equals("preparing_meteogram") && !sharedPreferences.getBoolean("preparing_meteogram",false) && progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here. commit writes the flag synchronously, so it is stored before
		// finish is called, and returning true skips the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.scanning_dlg_title));
			builder.setMessage(getString(R.string.scanning_dlg_message))
			.setCancelable(false);

			progressDialog = builder.create();
			progressDialog.show();

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("preparing_meteogram", true);
			editor.commit();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateListPreferenceTitle(ListPreference listPref, String prefix, String value) {
		// findIndexOfValue returns -1 for a value that is not among the entry values, and then the
		// title is the bare prefix. For example, value "1" at index 0 gives the prefix, a space
		// and the first entry.
		int index = listPref.findIndexOfValue(value);
		String title;
		if (index >= 0) {
			title = prefix + " " + listPref.getEntries()[index];
		} else {
			title = prefix;
		}
		listPref.setTitle(title);
	}
}
