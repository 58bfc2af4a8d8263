/*
 * Shows a read-only summary of stored settings: grib request options, file size limit, grib
 * directory and units. Each value is read from the default shared preferences, with the fallback
 * given in code when the key is absent. The premium title is chosen only when sailgrib_free_paid
 * parses to 0 and isPremium is true.
 */
package com.valtarel.paid;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

public class ShowSettingsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_show_settings);

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				
		String output = "Grib file request\n"
				+"model : "  + preferences.getString("model", "GFS")  +"\n"
				+"resolution : "  + preferences.getString("resolution", "1.0")  +" degree(s)" +"\n"
				+"time interval : "  + preferences.getString("time_interval", "1.0")  +" hours" +"\n"
				+"days : "  + preferences.getString("f_days", "8")  +"\n"
				+"wind : "  + preferences.getBoolean("wind", true)  +"\n"
				+"pressure : "  + preferences.getBoolean("pressure", false)  +"\n"
				+"\n"
				+"max file size : "  + preferences.getString("max_filesize", "5000")  +" kb" +"\n"
				+"grib file directory : "  + preferences.getString("my_grib_directory", "")  +"\n"
				+"Units"+"\n"
				+"Temperature "  + " : "  + preferences.getString("unit_tmp", "Fahrenheit")  +"\n"
				+"Wind speed"  + " : "  + preferences.getString("unit_wind_speed", "1")  +"\n"
				+"Wind direction "  + " : "  + preferences.getString("unit_wind_direction", "1")  +"\n"
				;
		
		 ((TextView) findViewById(R.id.show_settings_grib)).setText(output);
			
		// The flag is stored as a string and parsed; a value that is not an integer makes
		// Integer.parseInt throw NumberFormatException.
		int sailgrib_free_paid = Integer.parseInt(preferences.getString("sailgrib_free_paid", "0"));
		boolean isPremiumUser = preferences.getBoolean("isPremium", false);
		// The plain title is set first and replaced only in the premium case.
		setTitle(getString(R.string.title_activity_show_settings));

		if (sailgrib_free_paid == 0 && isPremiumUser)
			setTitle(getString(R.string.title_activity_show_settings_premium));

	}
}
