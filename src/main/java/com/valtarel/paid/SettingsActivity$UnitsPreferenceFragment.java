/*
 * Builds the unit settings screen. It binds the summaries of the coordinate, temperature, wind
 * speed, wind direction, boat speed and depth unit preferences through SettingsActivity.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

/**
 * This fragment shows unit preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$UnitsPreferenceFragment extends PreferenceFragment {
    /**
     * Loads the units screen, restores the shared preferences if they are missing, then passes
     * each unit preference to bindPreferenceSummaryToValue.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_units);
        setHasOptionsMenu(true);

        if(SettingsActivity.getSharedPrefs()==null) {
            // Reinitialize the shared context and preferences
            SettingsActivity.sContext = SailGribApp.getAppContext();
            SettingsActivity.sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.getSettingsContext());
        }

        // Each key is looked up on this screen and passed straight to SettingsActivity's binder.
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("unit_coordinates"));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("unit_tmp"));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("unit_wind_speed"));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("unit_wind_direction"));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("unit_boat_speed"));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("unit_depth"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation starts SettingsActivity again and returns true; other items go to the
        // default handling.
        if (id == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
