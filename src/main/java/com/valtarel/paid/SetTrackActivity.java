/*
 * GPS track-recording settings screen. onCreate loads the preference XML, caches the preferences,
 * writes the seek-bar summaries and attaches a delete-tracks handler to the "buttonReset" entry.
 * onResume writes the five text summaries and registers this activity as a change listener;
 * onPause unregisters it. onSharedPreferenceChanged corrects invalid numbers, passes the minimum
 * accuracy, time and distance to GPSLoggerService, and then rewrites all five text summaries,
 * whichever key changed.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.valtarel.loggers.GPSLoggerService;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.SeekBarPreference;

import unnamed.DeleteTracksClickListener;

/**
 * The Class SetTrackActivity.
 */
public class SetTrackActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	
	/** The reload days pref. */
	private EditTextPreference reloadDaysPref;

	/** The keep days pref. */
	private EditTextPreference keepDaysPref;

	/** The min dist pref. */
	private EditTextPreference minDistPref;

	/** The min time pref. */
	private EditTextPreference minTimePref;
	
	/** The min accuracy pref. */
	private EditTextPreference minAccuracyPref;
	
	/** The Track LIne Width pref. */
	private SeekBarPreference trackWidthPref;
	
	/** The COG Arrow hours pref. */
	private SeekBarPreference arrowHoursPref;
		
	/** The activity. */
	private PreferenceActivity activity;

	/** The prefs editor. */
	SharedPreferences.Editor prefsEditor;

	/** The prefs. */
	SharedPreferences prefs;

	/**
	 * Gets the activity.
	 * 
	 * @return the activity
	 */
	public static PreferenceActivity getActivity(SetTrackActivity a) {
		// Returns the activity field set in onCreate, so it is null before onCreate has run.
		return a.activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.PreferenceActivity#onCreate(android.os.
	 * Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.gps_tracks_options);
		// Stored for getActivity; it is the same object as this.
		activity = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A single editor is created here and reused in onSharedPreferenceChanged to write back a
		// corrected arrow-hours value.
		prefsEditor = prefs.edit();

		reloadDaysPref = (EditTextPreference) getPreferenceScreen()
				.findPreference("reload_track_days");

		keepDaysPref = (EditTextPreference) getPreferenceScreen()
				.findPreference("keep_track_days");

		minDistPref = (EditTextPreference) getPreferenceScreen()
				.findPreference("track_min_dist");

		minTimePref = (EditTextPreference) getPreferenceScreen()
				.findPreference("track_min_time");
		
		minAccuracyPref = (EditTextPreference) getPreferenceScreen()
				.findPreference("track_min_accuracy");
		
		trackWidthPref = (SeekBarPreference) getPreferenceScreen()
				.findPreference("track_width");
		
		arrowHoursPref = (SeekBarPreference) getPreferenceScreen()
				.findPreference("cog_predictor_arrow_hours");
		// Width is clamped to at least 1 pixel for display, with 5 used when unset; the summary
		// gets " pixels" appended.
		int trackWidth = Math.max(1 , prefs.getInt("track_width", 5));
		trackWidthPref.setSummary(getString(R.string.track_with_preference_summary).replace("$1", "" + trackWidth) + " pixels");
		
		// Arrow hours default to 1, and a stored 0 is shown as 1.
		int arrowHours = Math.max(1 , prefs.getInt("cog_predictor_arrow_hours", 1));
		arrowHoursPref.setSummary(getString(R.string.cog_predictor_arrow_hours_summary).replace("$1", "" + arrowHours));

		// buttonReset works as a button; DeleteTracksClickListener gets this activity to handle
		// the click.
		Preference buttonDeleteTracks = findPreference("buttonReset");
		buttonDeleteTracks
				.setOnPreferenceClickListener(new DeleteTracksClickListener(
						this));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Each summary is the stored text followed by a localized unit string, e.g. "15" plus the
		// days string for keep_track_days.
		reloadDaysPref.setSummary(prefs.getString("reload_track_days", "2")
				+ getString(R.string.days));
		keepDaysPref.setSummary(prefs.getString("keep_track_days", "15")
				+ getString(R.string.days));
		minDistPref.setSummary(prefs.getString("track_min_dist", "1")
				+ getString(R.string.meters));
		minTimePref.setSummary(prefs.getString("track_min_time", "10")
				+ getString(R.string.seconds));
		minAccuracyPref.setSummary(prefs.getString("track_min_accuracy", "60")
				+ getString(R.string.meters));

		// Registration is paired with the unregister call in onPause, so edits are only handled
		// while this screen is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause so no callback runs once pausing has begun.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.SharedPreferences.OnSharedPreferenceChangeListener#
	 * onSharedPreferenceChanged (android.content.SharedPreferences,
	 * java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		// A reload value below 1, or one that is not a number, is reset to 1. setText stores the
		// new value, which fires this listener again; that second pass parses fine and changes
		// nothing.
		if (key.equals("reload_track_days")) {
			try {
				String reloadDaysText = reloadDaysPref.getText();
				int reloadDays = Integer.parseInt(reloadDaysText);
				if (reloadDays < 1) {
					reloadDaysPref.setText(Integer.toString(1));
				}

			} catch (NumberFormatException nfe) {
				reloadDaysPref.setText(Integer.toString(1));

			}

		} else if (key.equals("keep_track_days")) {
			// Keep days below 1 become 1, but text that is not a number becomes 15.
			try {
				String keepDaysText = keepDaysPref.getText();
				int keepDays = Integer.parseInt(keepDaysText);
				if (keepDays < 1) {
					keepDaysPref.setText(Integer.toString(1));
				}

			} catch (NumberFormatException nfe) {
				keepDaysPref.setText(Integer.toString(15));

			}

		}
		else if (key.equals("track_width")) {
			
			int trackWidth = Math.max(1 , prefs.getInt("track_width", 5));
			trackWidthPref.setSummary(getString(R.string.track_with_preference_summary).replace("$1", "" + trackWidth) + " pixels");
			
		}
		
		else if (key.equals("cog_predictor_arrow_hours")) {
			
			// The seek bar can store 0. In that case 1 is written back with the cached editor, and
			// the commit fires this listener again with 1, which skips the write.
			int arrowHours = prefs.getInt("cog_predictor_arrow_hours", 1);
			if (arrowHours == 0) {
				// Store at least one hour
				arrowHours = Math.max(1, prefs.getInt("cog_predictor_arrow_hours", 1));
				prefsEditor.putInt("cog_predictor_arrow_hours", arrowHours);
				prefsEditor.commit();
			}
			arrowHoursPref.setSummary(getString(R.string.cog_predictor_arrow_hours_summary).replace("$1", "" + arrowHours));
			
		}
		else if (key.equals("track_min_accuracy")) {
			try {
				// A parsed value is passed straight to the logger. If parsing fails, the text is
				// reset to "50", which triggers this listener again with a value that parses.
				GPSLoggerService.setMinAccuracyMeters(Integer.parseInt(prefs.getString(key, "50")));
			} catch (NumberFormatException nfe) {
				minAccuracyPref.setText("50");
			}
		} else if (key.equals("track_min_time")) {
			try {
				// Seconds become milliseconds, e.g. "10" gives 10000. The 1000L factor makes the
				// product a long, so large entries do not overflow int.
				GPSLoggerService.setMinTimeMillis(Integer.parseInt(prefs.getString(key, "10")) * 1000L);
			} catch (NumberFormatException nfe) {
				minTimePref.setText("10");
			}
		} else if (key.equals("track_min_dist")) {
			try {
				// The minimum distance, in meters, goes to the logger unchanged. Text that is not
				// a number is reset to "1".
				GPSLoggerService.setMinDistanceMeters(Integer.parseInt(prefs.getString(key, "1")));
			} catch (NumberFormatException nfe) {
				minDistPref.setText("1");
			}
		}

		// All five summaries are rewritten after every change, so they show any value corrected by
		// the branches above.
		reloadDaysPref.setSummary(prefs.getString("reload_track_days", "2")
				+ getString(R.string.days));
		keepDaysPref.setSummary(prefs.getString("keep_track_days", "15")
				+ getString(R.string.days));

		minDistPref.setSummary(prefs.getString("track_min_dist", "1")
				+ getString(R.string.meters));
		minTimePref.setSummary(prefs.getString("track_min_time", "10")
				+ getString(R.string.seconds));
		minAccuracyPref.setSummary(prefs.getString("track_min_accuracy", "50")
				+ getString(R.string.meters));

	}

}
