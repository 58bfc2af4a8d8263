/*
 * Builds the GPS, NMEA and AIS settings screen from R.xml.pref_gps_nmea_ais, showing the own-ship
 * MMSI as a live summary and hooking a click listener that receives this fragment to each of four
 * preferences. restorePrefs runs first so the shared preferences exist.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import unnamed.OpenAisSettingsClick;
import unnamed.OpenAnemomindLoginClick;
import unnamed.OpenNmeaSettingsClick;
import unnamed.OpenSetTrackClick;

/**
 * GPS, NMEA and AIS: opens the NMEA, AIS, track and Anemomind screens.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$GpsNmeaAisPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_gps_nmea_ais);
        setHasOptionsMenu(true);
        SettingsActivity.restorePrefs();

        // A missing own_ship_mmsi preference is skipped by the binding, whereas the findPreference
        // calls below throw a NullPointerException if their key is absent from the XML.
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("own_ship_mmsi"));
        findPreference("nmea_settings").setOnPreferenceClickListener(new OpenNmeaSettingsClick(this));
        findPreference("ais_settings").setOnPreferenceClickListener(new OpenAisSettingsClick(this));
        findPreference("track_settings").setOnPreferenceClickListener(new OpenSetTrackClick(this));
        findPreference("anemomind_login").setOnPreferenceClickListener(new OpenAnemomindLoginClick(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reopens SettingsActivity and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
