package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.valtarel.util.LocaleHelper;

/**
 * Lists the map layer switches stored in the default preferences as plain text, one "label :
 * true/false" line each.
 */
public class ShowDisplayActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String default_text="";
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_display);
		
		// The default passed to each getBoolean applies only when the key
		// was never written, so on a fresh install wind, pressure and air temperature read true
		// and the rest false.
		SharedPreferences layer_settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		boolean display_wind = layer_settings.getBoolean("display_wind", true);
		default_text="wind : "+display_wind+"\n";

		boolean display_wind_map = layer_settings.getBoolean("display_wind_map", false);
		default_text+="wind map : "+display_wind_map+"\n";

		boolean display_pressure = layer_settings.getBoolean("display_pressure", true);
		default_text+="pressure : "+display_pressure+"\n\n";
		
		boolean display_cloud_cover = layer_settings.getBoolean("display_cloud_cover", false);
		default_text+="cloud cover : "+display_cloud_cover+"\n";

		boolean display_precipitation = layer_settings.getBoolean("display_precipitation", false);
		default_text+="precipitation : "+display_precipitation+"\n\n";
		
		boolean display_air_temperature = layer_settings.getBoolean("display_air_temperature", true);
		default_text+="air temperature : "+display_air_temperature+"\n";

		boolean display_sea_temperature = layer_settings.getBoolean("display_sea_temperature", false);
		default_text+="seatemperature : "+display_sea_temperature+"\n\n";
		
		// The heading is prepended after all lines are built, so the text starts "Map\nwind :
		// true\n...".
		default_text="Map\n"+default_text;
		
		String buffer= "";
		TextView default_text_view = (TextView) findViewById(R.id.tutorial_text);
		default_text_view.setText(buffer+default_text);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		String sailgrib_free_paid_text=settings.getString("sailgrib_free_paid", "0");
		
		// Integer.parseInt throws NumberFormatException unless the stored string is a decimal
		// integer. The default "0" parses to 0.
		int  sailgrib_free_paid=Integer.parseInt(sailgrib_free_paid_text);
		setTitle(getString(R.string.app_version_paid));
	}
	
	@Override
	protected void attachBaseContext(Context base) {
	    super.attachBaseContext(LocaleHelper.onAttach(base));
	}

}
