/*
 * Debug screen that switches the nmea_debug_sentences preference on while it exists and off again
 * in onDestroy. It records a start time, zeroes a counter and creates a ServiceManager for
 * ExternalDataService with an NmeaDebugHandler given this activity. The static accessors let that
 * handler reach the two text views and the counter, which are private.
 */
package com.valtarel.nmea;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.valtarel.paid.BaseActivity;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.ServiceManager;

import unnamed.NmeaDebugHandler;

public class NMEADebugActivity extends BaseActivity {
	private static final String TAG = "NMEADebugActivity";
	public static TextView getFirstTextView(NMEADebugActivity nmeaDebugActivity) {
		return nmeaDebugActivity.firstTextView;
	}
	/**
	 * Post-increment returns the old value: with count at 0, this returns 0 and leaves count at 1.
	 */
	public static int incrementCount(NMEADebugActivity nmeaDebugActivity) {
		return nmeaDebugActivity.count++;
	}
	public static int getCount(NMEADebugActivity nmeaDebugActivity) {
		return nmeaDebugActivity.count;
	}
	public static TextView getSecondTextView(NMEADebugActivity nmeaDebugActivity) {
		return nmeaDebugActivity.secondTextView;
	}
	private TextView firstTextView;
	private TextView secondTextView;
	/**
	 * Milliseconds since the epoch, set once in onCreate.
	 */
	public Long startTime;
	private int count;
	private ServiceManager serviceManager;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nmea_debug);
		context = SailGribApp.getAppContext();
		firstTextView = (TextView) findViewById(R.id.text_view1);
		secondTextView = (TextView) findViewById(R.id.text_view2);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		// commit writes the flag synchronously, so it is stored before the service manager is
		// created below.
		preferencesEditor.putBoolean("nmea_debug_sentences", true);
		preferencesEditor.commit();
		startTime = System.currentTimeMillis();
		count = 0;
		serviceManager = new ServiceManager(SailGribApp.getAppContext(), ExternalDataService.class, new NmeaDebugHandler(this));   
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		// Resets the flag so debug sentences stop once the screen is gone.
		preferencesEditor.putBoolean("nmea_debug_sentences", false);
		preferencesEditor.commit();

	}

}
