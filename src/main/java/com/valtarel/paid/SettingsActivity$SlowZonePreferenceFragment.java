/*
 * Builds the slow zone settings screen. onCreate restores SettingsActivity's static context and
 * preferences and, if it is missing, its editor. It then wires the zone chooser button and clears
 * request_to_load_slow_zones. When the chooser returns RESULT_OK for request code 127,
 * onActivityResult sets that flag to true.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import unnamed.OpenSlowZoneChooserClick;

/**
 * This fragment shows slow zone preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$SlowZonePreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_slow_zone);
        setHasOptionsMenu(true);

        if(SettingsActivity.getSharedPrefs()==null) {
            // Reinitialize the shared context and preferences
            SettingsActivity.sContext = SailGribApp.getAppContext();
            SettingsActivity.sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.getSettingsContext());
        }

        // Define actions
        Preference choose_slowzones = getPreferenceScreen().findPreference("choose_slowzones");
        // The chooser handler is given this fragment; the chooser's result comes back through
        // onActivityResult below.
        choose_slowzones.setOnPreferenceClickListener(new OpenSlowZoneChooserClick(this));

        // Unlike the other screens, this one also rebuilds the static editor from the shared
        // preferences when it is null, before the editor is used below.
        if(SettingsActivity.getEditor()==null) {
            SettingsActivity.sEditor = SettingsActivity.getSharedPrefs().edit();
        }

        // reset flag to reload
        SettingsActivity.getEditor().putBoolean("request_to_load_slow_zones", false);
        SettingsActivity.getEditor().commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 127 with RESULT_OK asks for a reload; other codes and cancelled
        // results leave the flag false.
        if (requestCode == 127) {
            if (resultCode == Activity.RESULT_OK) {
                // request loading of the chosen zones
                SettingsActivity.getEditor().putBoolean("request_to_load_slow_zones", true);
                SettingsActivity.getEditor().commit();
            }
        }
    }
}
