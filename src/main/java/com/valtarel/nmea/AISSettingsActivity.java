/*
 * Shows and edits the AIS settings screen: it loads the preference layout, keeps each slider's
 * summary text showing its stored value, and corrects or links some values as they change.
 * onCreate looks up every preference and fills the summaries, onResume fills them again, and
 * onSharedPreferenceChanged updates only the summary whose key changed. Several branches write
 * back to the same SharedPreferences from inside the listener, which fires the listener again for
 * that key; each such write stores a value that the same branch then accepts, so the chain stops
 * after one extra pass. The listener is registered in onCreate and onResume and removed in
 * onPause.
 */
package com.valtarel.nmea;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.SeekBarDecimalPreference;
import com.valtarel.util.SeekBarPreference;

/**
 * Activity that is its own change listener, so every write to the preferences while it is
 * registered, including its own corrective writes, comes back through onSharedPreferenceChanged.
 */
public class AISSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Default preferences of this context, read for the first summaries in onCreate and
	 * unregistered in onPause.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * The fields below are preference widgets looked up by key in onCreate; after that they are
	 * used only to set a summary, the enabled state or the checked state.
	 */
	private SeekBarPreference radiusPreference;
	
	private EditTextPreference ownShipMmsiPreference;
	
	/**
	 * These two checkboxes are kept consistent by the listener: turning sound on forces the alarm
	 * on, and turning the alarm off forces sound off.
	 */
	private CheckBoxPreference alarmPreference;
	private CheckBoxPreference alarmSoundPreference;
	
	private SeekBarPreference maxDistCpaCalculationPreference;
	/**
	 * Its stored int is in tenths, so it is shown divided by 10.
	 */
	private SeekBarDecimalPreference maxDistCpaAlarmPreference;
	private SeekBarPreference maxMinutesCpaAlarmPreference;
	private SeekBarPreference soundMinutesCpaAlarmPreference;
	private SeekBarPreference removeMinutesLostTargetPreference;
	private SeekBarPreference minutesCogPredictorPreference;
	private SeekBarPreference minutesTrackPreference;
	private SeekBarPreference ackMinutesCpaAlarmPreference;
	private SeekBarPreference gpsFilterPeriodPreference;
	private SeekBarPreference keepMinutesPreference;
	
	
	/**
	 * Sets up the screen once: it loads the layout, caches each preference, then fills every
	 * summary from the stored values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The XML must be loaded before any findPreference call below, or those lookups find
		// nothing.
		addPreferencesFromResource(R.xml.ais_settings_preferences);

		// The listener is registered here on the default preferences and again on the screen's own
		// preferences below.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// Each key must exist in the XML with the matching type: a different type fails the cast,
		// and a missing key leaves null, so the later setSummary call throws.
		radiusPreference = (SeekBarPreference) findPreference("ais_over_internet_radius");
		ownShipMmsiPreference = (EditTextPreference) getPreferenceScreen().findPreference("own_ship_mmsi");
		
		maxDistCpaCalculationPreference = (SeekBarPreference) getPreferenceScreen().findPreference("ais_max_dist_cpa_calculation");
		maxDistCpaAlarmPreference = (SeekBarDecimalPreference) findPreference("ais_max_dist_cpa_alarm");
		maxMinutesCpaAlarmPreference = (SeekBarPreference) getPreferenceScreen().findPreference("ais_max_minutes_cpa_alarm");
		soundMinutesCpaAlarmPreference = (SeekBarPreference) findPreference("ais_sound_minutes_cpa_alarm");
		removeMinutesLostTargetPreference = (SeekBarPreference) getPreferenceScreen().findPreference("ais_remove_minutes_lost_target");
		minutesCogPredictorPreference = (SeekBarPreference) findPreference("ais_minutes_cog_predictor");
		minutesTrackPreference = (SeekBarPreference) findPreference("ais_minutes_track");
		ackMinutesCpaAlarmPreference = (SeekBarPreference) findPreference("ais_ack_minutes_cpa_alarm");
		gpsFilterPeriodPreference = (SeekBarPreference) findPreference("ais_gps_filter_period");
		keepMinutesPreference = (SeekBarPreference) findPreference("ais_keep_minutes");
		
		alarmPreference = (CheckBoxPreference) findPreference("ais_alarm");
		alarmSoundPreference = (CheckBoxPreference) findPreference("ais_alarm_sound");
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// The MMSI field is greyed out while autodiscovery is on; the default of true means a
		// missing key counts as on.
		ownShipMmsiPreference.setSummary(sharedPreferences.getString("own_ship_mmsi", ""));
		if(sharedPreferences.getBoolean("autodiscover_own_ship_mmsi", true))
			ownShipMmsiPreference.setEnabled(false);
		else ownShipMmsiPreference.setEnabled(true);

		// Every slider summary follows the same pattern: read the int, using the numeric string
		// resource parsed as the default, then put the value where the title string has $1. For
		// example, a stored 30 replaces $1 in the title with 30. A default resource that is not
		// numeric makes parseInt throw here.
		int distRad = sharedPreferences.getInt("ais_over_internet_radius",Integer.parseInt(getString(R.string.ais_over_internet_radius_default)));
		radiusPreference.setSummary(getString(R.string.ais_over_internet_radius_title).replace("$1", distRad+""));
		
		int maxDistCpaCalculation = sharedPreferences.getInt("ais_max_dist_cpa_calculation",Integer.parseInt(getString(R.string.ais_max_dist_cpa_calculation_default)));
		maxDistCpaCalculationPreference.setSummary(getString(R.string.ais_max_dist_cpa_calculation_title).replace("$1", maxDistCpaCalculation+""));
		
		// Dividing by 10.0 keeps the fraction: a stored 15 shows as 1.5 and a stored 20 shows as
		// 2.0, since that is how a double prints.
		double maxDistCpaAlarm = sharedPreferences.getInt("ais_max_dist_cpa_alarm",Integer.parseInt(getString(R.string.ais_max_dist_cpa_alarm_default))) / 10.0;
		maxDistCpaAlarmPreference.setSummary(getString(R.string.ais_max_dist_cpa_alarm_title).replace("$1", maxDistCpaAlarm+""));
		
		int minutesCpaAlarm = sharedPreferences.getInt("ais_max_minutes_cpa_alarm",Integer.parseInt(getString(R.string.ais_max_minutes_cpa_alarm_default)));
		maxMinutesCpaAlarmPreference.setSummary(getString(R.string.ais_max_minutes_cpa_alarm_title).replace("$1", minutesCpaAlarm+""));
		
		int minutesCpaAlarmSound = sharedPreferences.getInt("ais_sound_minutes_cpa_alarm",Integer.parseInt(getString(R.string.ais_sound_minutes_cpa_alarm_default)));
		soundMinutesCpaAlarmPreference.setSummary(getString(R.string.ais_sound_minutes_cpa_alarm_title).replace("$1", minutesCpaAlarmSound+""));
		
		int ackMinutesCpaAlarm = sharedPreferences.getInt("ais_ack_minutes_cpa_alarm",Integer.parseInt(getString(R.string.ais_ack_minutes_cpa_alarm_default)));
		ackMinutesCpaAlarmPreference.setSummary(getString(R.string.ais_ack_minutes_cpa_alarm_title).replace("$1", ackMinutesCpaAlarm+""));
		
		int minutesRemoveLostTarget = sharedPreferences.getInt("ais_remove_minutes_lost_target",Integer.parseInt(getString(R.string.ais_remove_minutes_lost_target_default)));
		removeMinutesLostTargetPreference.setSummary(getString(R.string.ais_remove_minutes_lost_target_title).replace("$1", minutesRemoveLostTarget+""));
		
		int minutesCogPredictor = sharedPreferences.getInt("ais_minutes_cog_predictor",Integer.parseInt(getString(R.string.ais_minutes_cog_predictor_default)));
		minutesCogPredictorPreference.setSummary(getString(R.string.ais_minutes_cog_predictor_title).replace("$1", minutesCogPredictor+""));
		
		int minutesTrack = sharedPreferences.getInt("ais_minutes_track",Integer.parseInt(getString(R.string.ais_minutes_track_default)));
		minutesTrackPreference.setSummary(getString(R.string.ais_minutes_track_title).replace("$1", minutesTrack+""));
		
		int gpsFilterPeriod = sharedPreferences.getInt("ais_gps_filter_period",Integer.parseInt(getString(R.string.ais_gps_filter_period_default)));
		gpsFilterPeriodPreference.setSummary(getString(R.string.ais_gps_filter_period_title).replace("$1", gpsFilterPeriod+""));
		
		int keepMinutes = sharedPreferences.getInt("ais_keep_minutes",Integer.parseInt(getString(R.string.ais_keep_minutes_default)));
		keepMinutesPreference.setSummary(getString(R.string.ais_keep_minutes_title).replace("$1", keepMinutes+""));
		
	}

	

	
	/**
	 * Refreshes every summary from storage, because changes made while paused do not reach the
	 * listener. The MMSI field's enabled state is not refreshed here; it is set only in onCreate
	 * and when the autodiscovery key changes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		ownShipMmsiPreference.setSummary(sp.getString("own_ship_mmsi", ""));
		
		int distRad = sp.getInt("ais_over_internet_radius",Integer.parseInt(getString(R.string.ais_over_internet_radius_default)));
		radiusPreference.setSummary(getString(R.string.ais_over_internet_radius_title).replace("$1", distRad+""));
		
		int maxDistCpaCalculation = sp.getInt("ais_max_dist_cpa_calculation",Integer.parseInt(getString(R.string.ais_max_dist_cpa_calculation_default)));
		maxDistCpaCalculationPreference.setSummary(getString(R.string.ais_max_dist_cpa_calculation_title).replace("$1", maxDistCpaCalculation+""));
		
		double maxDistCpaAlarm = sp.getInt("ais_max_dist_cpa_alarm",Integer.parseInt(getString(R.string.ais_max_dist_cpa_alarm_default))) / 10.0;
		maxDistCpaAlarmPreference.setSummary(getString(R.string.ais_max_dist_cpa_alarm_title).replace("$1", maxDistCpaAlarm+""));
		
		int minutesCpaAlarm = sp.getInt("ais_max_minutes_cpa_alarm",Integer.parseInt(getString(R.string.ais_max_minutes_cpa_alarm_default)));
		maxMinutesCpaAlarmPreference.setSummary(getString(R.string.ais_max_minutes_cpa_alarm_title).replace("$1", minutesCpaAlarm+""));
		
		int minutesCpaAlarmSound = sp.getInt("ais_sound_minutes_cpa_alarm",Integer.parseInt(getString(R.string.ais_sound_minutes_cpa_alarm_default)));
		soundMinutesCpaAlarmPreference.setSummary(getString(R.string.ais_sound_minutes_cpa_alarm_title).replace("$1", minutesCpaAlarmSound+""));
		
		int ackMinutesCpaAlarm = sp.getInt("ais_ack_minutes_cpa_alarm",Integer.parseInt(getString(R.string.ais_ack_minutes_cpa_alarm_default)));
		ackMinutesCpaAlarmPreference.setSummary(getString(R.string.ais_ack_minutes_cpa_alarm_title).replace("$1", ackMinutesCpaAlarm+""));
		
		int minutesRemoveLostTarget = sp.getInt("ais_remove_minutes_lost_target",Integer.parseInt(getString(R.string.ais_remove_minutes_lost_target_default)));
		removeMinutesLostTargetPreference.setSummary(getString(R.string.ais_remove_minutes_lost_target_title).replace("$1", minutesRemoveLostTarget+""));
		
		int minutesCogPredictor = sp.getInt("ais_minutes_cog_predictor",Integer.parseInt(getString(R.string.ais_minutes_cog_predictor_default)));
		minutesCogPredictorPreference.setSummary(getString(R.string.ais_minutes_cog_predictor_title).replace("$1", minutesCogPredictor+""));
		
		int minutesTrack = sp.getInt("ais_minutes_track",Integer.parseInt(getString(R.string.ais_minutes_track_default)));
		minutesTrackPreference.setSummary(getString(R.string.ais_minutes_track_title).replace("$1", minutesTrack+""));
		
		int gpsFilterPeriod = sp.getInt("ais_gps_filter_period",Integer.parseInt(getString(R.string.ais_gps_filter_period_default)));
		gpsFilterPeriodPreference.setSummary(getString(R.string.ais_gps_filter_period_title).replace("$1", gpsFilterPeriod+""));
		
		int keepMinutes = sp.getInt("ais_keep_minutes",Integer.parseInt(getString(R.string.ais_keep_minutes_default)));
		keepMinutesPreference.setSummary(getString(R.string.ais_keep_minutes_title).replace("$1", keepMinutes+""));
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Removes the listener from both the screen's preferences and the default preferences. While
	 * paused, neither the summary updates nor the corrective rules in the listener run.
	 */
	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * Passes the base context through LocaleHelper.onAttach before the activity uses it, so
	 * strings fetched with getString here resolve against the returned context.
	 */
	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

	/**
	 * Keys are compared ignoring case, and keys not listed here are ignored. Branches that write
	 * back with commit re-enter this method for the same key before commit returns, so each
	 * correction must store a value its own branch accepts.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if (key.equalsIgnoreCase("ais_over_internet_radius")) {
			int distRad = sp.getInt("ais_over_internet_radius",Integer.parseInt(getString(R.string.ais_over_internet_radius_default)));
			radiusPreference.setSummary(getString(R.string.ais_over_internet_radius_title).replace("$1", distRad+""));
		}else if(key.equalsIgnoreCase("own_ship_mmsi")){
			ownShipMmsiPreference.setSummary(sp.getString("own_ship_mmsi", ""));
			if(sp.getString("own_ship_mmsi", "").length() == 0){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("own_ship_mmsi", "0");
				editor.commit();
			}else{
				// parseInt serves only as a check, and its result is discarded. A non-numeric
				// value, or a number above 2147483647 such as a ten-digit one, throws and is
				// replaced by "000000000", which parses as 0 on the re-entry.
				try{
					Integer.parseInt(sp.getString("own_ship_mmsi", "000000000"));
				}catch(NumberFormatException e){
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("own_ship_mmsi", "000000000");
					editor.commit();
				}
			}
		}else if(key.equalsIgnoreCase("ais_max_dist_cpa_calculation")){
			int maxDistCpaCalculation = sp.getInt("ais_max_dist_cpa_calculation",Integer.parseInt(getString(R.string.ais_max_dist_cpa_calculation_default)));
			maxDistCpaCalculationPreference.setSummary(getString(R.string.ais_max_dist_cpa_calculation_title).replace("$1", maxDistCpaCalculation+""));
		}else if(key.equalsIgnoreCase("ais_max_dist_cpa_alarm")){
			double maxDistCpaAlarm = sp.getInt("ais_max_dist_cpa_alarm",Integer.parseInt(getString(R.string.ais_max_dist_cpa_alarm_default))) / 10.0;
			maxDistCpaAlarmPreference.setSummary(getString(R.string.ais_max_dist_cpa_alarm_title).replace("$1", maxDistCpaAlarm+""));
		}else if(key.equalsIgnoreCase("ais_max_minutes_cpa_alarm")){
			int minutesCpaAlarm = sp.getInt("ais_max_minutes_cpa_alarm",Integer.parseInt(getString(R.string.ais_max_minutes_cpa_alarm_default)));
			maxMinutesCpaAlarmPreference.setSummary(getString(R.string.ais_max_minutes_cpa_alarm_title).replace("$1", minutesCpaAlarm+""));
		}else if(key.equalsIgnoreCase("ais_sound_minutes_cpa_alarm")){
			int minutesCpaAlarmSound = sp.getInt("ais_sound_minutes_cpa_alarm",Integer.parseInt(getString(R.string.ais_sound_minutes_cpa_alarm_default)));
			soundMinutesCpaAlarmPreference.setSummary(getString(R.string.ais_sound_minutes_cpa_alarm_title).replace("$1", minutesCpaAlarmSound+""));
		}else if(key.equalsIgnoreCase("ais_ack_minutes_cpa_alarm")){
			int ackMinutesCpaAlarm = sp.getInt("ais_ack_minutes_cpa_alarm",Integer.parseInt(getString(R.string.ais_ack_minutes_cpa_alarm_default)));
			ackMinutesCpaAlarmPreference.setSummary(getString(R.string.ais_ack_minutes_cpa_alarm_title).replace("$1", ackMinutesCpaAlarm+""));
		}else if(key.equalsIgnoreCase("ais_remove_minutes_lost_target")){
			int minutesRemoveLostTarget = sp.getInt("ais_remove_minutes_lost_target",Integer.parseInt(getString(R.string.ais_remove_minutes_lost_target_default)));
			removeMinutesLostTargetPreference.setSummary(getString(R.string.ais_remove_minutes_lost_target_title).replace("$1", minutesRemoveLostTarget+""));
			
			// Removal times below 6 minutes are raised to 6. The write re-enters with 6, which
			// updates the summary to 6 and fails this test, so a slider set to 3 ends up stored
			// and shown as 6. No call here moves the slider widget itself.
			if(minutesRemoveLostTarget < 6){
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("ais_remove_minutes_lost_target", 6);
				editor.commit();
			}
		}else if(key.equalsIgnoreCase("ais_minutes_cog_predictor")){
			int minutesCogPredictor = sp.getInt("ais_minutes_cog_predictor",Integer.parseInt(getString(R.string.ais_minutes_cog_predictor_default)));
			minutesCogPredictorPreference.setSummary(getString(R.string.ais_minutes_cog_predictor_title).replace("$1", minutesCogPredictor+""));			
		}else if(key.equalsIgnoreCase("ais_minutes_track")){
			int minutesTrack = sp.getInt("ais_minutes_track",Integer.parseInt(getString(R.string.ais_minutes_track_default)));
			minutesTrackPreference.setSummary(getString(R.string.ais_minutes_track_title).replace("$1", minutesTrack+""));
		}else if(key.equalsIgnoreCase("ais_gps_filter_period")){
			int gpsFilterPeriod = sp.getInt("ais_gps_filter_period",Integer.parseInt(getString(R.string.ais_gps_filter_period_default)));
			gpsFilterPeriodPreference.setSummary(getString(R.string.ais_gps_filter_period_title).replace("$1", gpsFilterPeriod+""));			
		
			// A filter period of 0 is raised to 1 in the same way; any other value, including a
			// negative one, is kept.
			if(gpsFilterPeriod == 0){
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("ais_gps_filter_period", 1);
				editor.commit();
			}
		}else if(key.equalsIgnoreCase("ais_keep_minutes")){
			int keepMinutes = sp.getInt("ais_keep_minutes",Integer.parseInt(getString(R.string.ais_keep_minutes_default)));
			keepMinutesPreference.setSummary(getString(R.string.ais_keep_minutes_title).replace("$1", keepMinutes+""));
			
			//Remove position reports older than the keep time
			DB_AIS_Target dbATarget = new DB_AIS_Target();
			// The count is taken before clearOldPositionReports runs with the same keepMinutes
			// limit, and that count is what the toast reports.
			int nbTargets = dbATarget.getOldPositionReports(keepMinutes);
			dbATarget.clearOldPositionReports(keepMinutes);

			// $1 in the cleanup text becomes that count.
			String msg = getString(R.string.ais_keep_minutes_cleanup).replace("$1", nbTargets+"");
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			
		}else if(key.equalsIgnoreCase("ais_alarm_sound")){
			// Turning sound on forces the alarm on, both in storage and on the checkbox. The write
			// re-enters under ais_alarm, whose branch does nothing while the alarm is true.
			// Turning sound off changes nothing.
			if(sp.getBoolean("ais_alarm_sound", false)){
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("ais_alarm", true);
				editor.commit();
				alarmPreference.setChecked(true);
			}
		}else if(key.equalsIgnoreCase("ais_alarm")){
			// Turning the alarm off forces sound off, and the re-entry under ais_alarm_sound sees
			// false and does nothing. Turning the alarm on changes nothing else.
			if(!sp.getBoolean("ais_alarm", false)){
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("ais_alarm_sound", false);
				editor.commit();
				alarmSoundPreference.setChecked(false);
				// The notice toast is built on the application context from
				// SailGribApp.getAppContext rather than on this activity.
				Toast.makeText(SailGribApp.getAppContext(), getString(R.string.ais_alarm_notice), Toast.LENGTH_LONG).show();
			}
		}else if(key.equalsIgnoreCase("autodiscover_own_ship_mmsi")){
			// Autodiscovery on, or missing, disables manual MMSI entry; off enables it.
			if(sp.getBoolean("autodiscover_own_ship_mmsi", true))
				ownShipMmsiPreference.setEnabled(false);
			else ownShipMmsiPreference.setEnabled(true);
		}else if(key.equalsIgnoreCase("own_ship_mmsi")){
			if(sp.getString("own_ship_mmsi", "000000000").length() == 0){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("own_ship_mmsi", "000000000");
				editor.commit();
			}
			try{
				Integer.parseInt(sp.getString("own_ship_mmsi", "000000000"));
			}catch(NumberFormatException e){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("own_ship_mmsi", "000000000");
				editor.commit();
			}
			
		}
	}

}
