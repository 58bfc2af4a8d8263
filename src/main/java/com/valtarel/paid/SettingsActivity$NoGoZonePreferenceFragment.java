/*
 * Builds the no-go zone settings screen. It clears the request_to_load_nogo_zones flag on every
 * onCreate. The flag is set to true only when the zone chooser returns RESULT_OK for request code
 * 126. The transparency seek bar's summary comes from a template with the stored value in place of
 * "$1", and refreshSummary lets the change listener redo it. A contour-only checkbox gets its own
 * click handler.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.valtarel.util.SeekBarPreference;

import unnamed.OpenNoGoZoneChooserClick;
import unnamed.NoGoZoneChangeListener;
import unnamed.NoGoZoneLoadClick;

/**
 * This fragment shows no-go zones preference only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$NoGoZonePreferenceFragment extends PreferenceFragment {
    /**
     * Assigned in onCreate; updateSummary dereferences it, so summary updates only work after
     * onCreate has run.
     */
    SeekBarPreference transparencyPreference;

    /**
     * Static entry point for outside handlers holding this fragment, such as the transparency
     * change listener, to rebuild the summary.
     */
    public static void refreshSummary(SettingsActivity$NoGoZonePreferenceFragment fragment) {
        fragment.updateSummary();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_nogo_zone);
        setHasOptionsMenu(true);

        if(SettingsActivity.getSharedPrefs()==null) {
            // Reinitialize the shared context and preferences
            SettingsActivity.sContext = SailGribApp.getAppContext();
            SettingsActivity.sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.getSettingsContext());
        }

        // Define actions
        Preference choose_nogozones = getPreferenceScreen().findPreference("choose_nogozones");
        // The chooser click handler is given this fragment, and its result arrives in
        // onActivityResult below.
        choose_nogozones.setOnPreferenceClickListener(new OpenNoGoZoneChooserClick(this));

        // reset flag to reload
        SettingsActivity.getEditor().putBoolean("request_to_load_nogo_zones", false);
        SettingsActivity.getEditor().commit();

        // The field is set before updateSummary and before the change listener is attached,
        // because both depend on it.
        transparencyPreference = (SeekBarPreference) getPreferenceScreen().findPreference("nogozones_transparency");

        updateSummary();

        transparencyPreference.setOnPreferenceChangeListener(new NoGoZoneChangeListener(this));

        CheckBoxPreference contours = (CheckBoxPreference) (getPreferenceScreen().findPreference("nogozones_contour_only"));
        contours.setOnPreferenceClickListener(new NoGoZoneLoadClick(this));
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
        // Only request code 126 with RESULT_OK sets the flag; a cancelled chooser leaves it false.
        if (requestCode == 126) {
            if (resultCode == Activity.RESULT_OK) {
                // request loading of the chosen zones
                SettingsActivity.getEditor().putBoolean("request_to_load_nogo_zones", true);
                SettingsActivity.getEditor().commit();
            }
        }
    }

    private void updateSummary() {
        // Reads the stored transparency, defaulting to 20 when unset; a stored 35 turns the
        // template's "$1" into "35".
        int transparencyInt = SettingsActivity.getSharedPrefs().getInt("nogozones_transparency", 20);
        String newSummary = SettingsActivity.getSettingsContext().getString(R.string.nogozone_summary_transparency);
        newSummary = newSummary.replace("$1", transparencyInt+"");
        transparencyPreference.setSummary(newSummary);
    }
}
