/*
 * Builds the beacon settings screen. onCreate loads the layout, restores SettingsActivity's static
 * context and preferences if they are missing, and binds the zoom-level switch summary through
 * SettingsActivity. It then attaches click handlers for saving and loading beacons as CSV and for
 * a confirmed reset of marks. Each handler is given this fragment.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import unnamed.OpenSaveBeaconsClick;
import unnamed.OpenLoadBeaconsClick;
import unnamed.ConfirmDeleteBeaconsClick;

/**
 * This fragment shows beacon preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$MarksPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_marks);
        setHasOptionsMenu(true);

        if(SettingsActivity.getSharedPrefs()==null) {
            // Reinitialize the shared context and preferences
            SettingsActivity.sContext = SailGribApp.getAppContext();
            SettingsActivity.sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.getSettingsContext());
        }

        // The static preferences are restored above first, so that they are in place before this
        // call.
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("beacon_zoom_level_switch"));

        // Define actions
        Preference button_save_csv = findPreference("button_save_csv_beacons");
        // The save and load buttons get separate handler objects, each built with this fragment so
        // they can reach it when clicked.
        button_save_csv.setOnPreferenceClickListener(new OpenSaveBeaconsClick(this));
        Preference button_load_csv = findPreference("button_load_csv_beacons");
        button_load_csv.setOnPreferenceClickListener(new OpenLoadBeaconsClick(this));

        Preference resetMarks = findPreference("button_reset_marks");
        // The reset button goes through a confirmation handler rather than deleting the marks
        // directly.
        resetMarks.setOnPreferenceClickListener(new ConfirmDeleteBeaconsClick(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation starts SettingsActivity again and consumes the event.
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
