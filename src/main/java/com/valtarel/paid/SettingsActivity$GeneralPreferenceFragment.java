/*
 * Builds the general settings screen from R.xml.pref_general: three preferences show their stored
 * value as a live summary, and two get click listeners that receive this fragment. restorePrefs
 * runs before any binding so the shared preferences exist.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.valtarel.util.LocaleHelper;

import unnamed.ConfirmClearAppDataClick;
import unnamed.ConfirmRestorePrefsClick;

/**
 * General settings: language, time zone, GRIB folder, clearing the app data and restoring the
 * preferences from a backup file.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$GeneralPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        setHasOptionsMenu(true);
        SettingsActivity.restorePrefs();

        // The binding skips a null preference, so a key missing from the XML is harmless here,
        // unlike the listener lines below, which dereference findPreference directly.
        SettingsActivity.bindPreferenceSummaryToValue(findPreference(LocaleHelper.SELECTED_LANGUAGE));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("my_grib_directory"));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("days_before_deletion"));

        findPreference("clear_app_data").setOnPreferenceClickListener(new ConfirmClearAppDataClick(this));
        findPreference("restore_preferences").setOnPreferenceClickListener(new ConfirmRestorePrefsClick(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow starts SettingsActivity again; other items fall through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
