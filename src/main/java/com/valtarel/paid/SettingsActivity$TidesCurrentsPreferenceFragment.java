/*
 * Builds the tides and currents settings screen, where some entries appear only when their parent
 * options are on. onCreate caches the extra-times checkbox and two seek bars, then runs
 * updateTidesPreferences. That method adds or removes them in the fifth settings category and
 * writes their summaries. Change and click handlers get this fragment, and refreshTidesSettings
 * lets them rerun the update. Separate handlers open the current atlas chooser and the purchase
 * action.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.valtarel.util.SeekBarPreference;

import unnamed.TidesCurrentsClick;
import unnamed.TidesTimeStepChangeListener;
import unnamed.TidesMaxHoursChangeListener;
import unnamed.OpenCurrentAtlasChooserClick;
import unnamed.TidesCurrentsClickListener;

/**
 * This fragment shows tides&currents preferences only.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$TidesCurrentsPreferenceFragment extends PreferenceFragment {
    /**
     * Cached so they can be added back after removal from the category, where lookup by key would
     * no longer find them.
     */
    CheckBoxPreference extraTimesPreference;
    SeekBarPreference incrementMinutesPreference;
    SeekBarPreference maxHoursPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_tides_currents);
        setHasOptionsMenu(true);

        if(SettingsActivity.getSharedPrefs()==null) {
            // Reinitialize the shared context and preferences
            SettingsActivity.sContext = SailGribApp.getAppContext();
            SettingsActivity.sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.getSettingsContext());
        }

        extraTimesPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("show_extra_times");
        incrementMinutesPreference = (SeekBarPreference) getPreferenceScreen().findPreference("show_extra_times_increment_minutes");
        maxHoursPreference = (SeekBarPreference) getPreferenceScreen().findPreference("show_extra_times_max_hours");

        // The visibility update runs after the three fields are set and before the listeners are
        // attached.
        updateTidesPreferences();

        extraTimesPreference.setOnPreferenceClickListener(new TidesCurrentsClick(this));

        incrementMinutesPreference.setOnPreferenceChangeListener(new TidesTimeStepChangeListener(this));

        maxHoursPreference.setOnPreferenceChangeListener(new TidesMaxHoursChangeListener(this));

        // Define actions
        Preference loadCurrentAtlases = getPreferenceScreen().findPreference("load_current_atlases");
        loadCurrentAtlases.setOnPreferenceClickListener(new OpenCurrentAtlasChooserClick(this));

        Preference purchase = (Preference)(getPreferenceScreen().findPreference("purchase_current_pack"));
        purchase.setOnPreferenceClickListener(new TidesCurrentsClickListener(this));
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

    private void updateTidesPreferences() {
        // Atlases count as shown when show_current_atlases has never been stored.
        boolean show = SettingsActivity.getSharedPrefs().getBoolean("show_current_atlases", true);
        PreferenceCategory cat = (PreferenceCategory) findPreference("settings_fifth_category");
        // The extra-times checkbox is shown when atlases are shown; with atlases hidden, all three
        // entries are removed.
        if(show) {
            // show the extra times option
            if(extraTimesPreference!=null)
                cat.addPreference(extraTimesPreference);

        } else {
            // hide all preferences
            if(extraTimesPreference!=null)
                cat.removePreference(extraTimesPreference);
            if(incrementMinutesPreference!=null)
                cat.removePreference(incrementMinutesPreference);
            if(maxHoursPreference!=null)
                cat.removePreference(maxHoursPreference);
        }

        // This also requires show, so with atlases hidden the increment and max-hours entries
        // removed above stay hidden.
        boolean showS = show && SettingsActivity.getSharedPrefs().getBoolean("show_extra_times", false);
        if(showS) {
            // show all preferences
            if(incrementMinutesPreference!=null) {
                cat.addPreference(incrementMinutesPreference);
                // The displayed increment has a floor of 10 and a default of 60, so a stored 5
                // reads as 10; only the summary is clamped, not the stored value.
                int increment = Math.max(10, SettingsActivity.getSharedPrefs().getInt("show_extra_times_increment_minutes", 60));
                String summaryIncrement = getString(R.string.current_atlas_settings_summary_show_extra_times_increment_minutes);
                summaryIncrement = summaryIncrement.replace("$1", String.valueOf(increment));
                incrementMinutesPreference.setSummary(summaryIncrement);
            }
            if(maxHoursPreference!=null) {
                cat.addPreference(maxHoursPreference);
                // The displayed maximum is capped at 240 and defaults to 24, so a stored 300 reads
                // as 240; the stored value stays unchanged.
                int maxHours = Math.min(240, SettingsActivity.getSharedPrefs().getInt("show_extra_times_max_hours", 24));
                String summaryMaxHours = getString(R.string.current_atlas_settings_summary_show_extra_times_max_hours);
                summaryMaxHours = summaryMaxHours.replace("$1", String.valueOf(maxHours));
                maxHoursPreference.setSummary(summaryMaxHours);
            }
        } else {
            // hide the extra times settings
            if(incrementMinutesPreference!=null)
                cat.removePreference(incrementMinutesPreference);
            if(maxHoursPreference!=null)
                cat.removePreference(maxHoursPreference);
        }
    }

    /**
     * Static entry point for the checkbox and seek bar handlers to redo visibility and summaries
     * after a change.
     */
    public static void refreshTidesSettings(SettingsActivity$TidesCurrentsPreferenceFragment fragment) {
        fragment.updateTidesPreferences();
    }
}
