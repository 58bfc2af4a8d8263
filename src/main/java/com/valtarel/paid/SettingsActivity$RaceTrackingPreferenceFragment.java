/*
 * Builds the race tracking settings screen and shows or hides its race controls depending on
 * whether track_race is on. onCreate first caches every controlled preference in a field, then
 * calls updateRacePreferences. That method removes the cached preferences from the category when
 * tracking is off and adds them back when it is on. When a race is active, it fills the summaries
 * from DB_race_tracking with the race name and the last imported position time. The click handlers
 * get this fragment, and refreshRaceSettings reruns the visibility and summary update.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.valtarel.race_tracking.DB_race_tracking;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import unnamed.RaceTrackingLoadClick;
import unnamed.OpenLoadRaceClick;
import unnamed.OpenEditRaceClick;
import unnamed.OpenLoadPositionsClick;
import unnamed.OpenShowRaceRankingsClick;

/**
 * Click handlers for tracking, race management, editing, position import and rankings are attached
 * to the cached preferences.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$RaceTrackingPreferenceFragment extends PreferenceFragment {
    /**
     * These fields keep the preference objects alive so they can be re-added; once removed from
     * the category, findPreference no longer finds them.
     */
    private CheckBoxPreference trackRacePreference;
    private Preference manageRacesPreference;
    private Preference editActiveRacePreference;
    private CheckBoxPreference displayBoatsPreference;
    private CheckBoxPreference displayBoatSpeedPreference;
    private Preference loadPositionFilePreference;
    private Preference displayRankingPreference;
    private ListPreference displayedRankingPreference;
    /**
     * Created with no arguments when the fragment is constructed; it supplies the race name and
     * latest position time.
     */
    private DB_race_tracking raceDb = new DB_race_tracking();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_race_tracking);
        setHasOptionsMenu(true);

        if(SettingsActivity.getSharedPrefs()==null) {
            // Reinitialize the shared context and preferences
            SettingsActivity.sContext = SailGribApp.getAppContext();
            SettingsActivity.sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.getSettingsContext());
        }

        // Lookups happen before updateRacePreferences, which may remove these entries; done
        // afterwards, they could return null.
        trackRacePreference = (CheckBoxPreference) getPreferenceScreen().findPreference("track_race");
        manageRacesPreference = getPreferenceScreen().findPreference("manage_races");
        editActiveRacePreference = getPreferenceScreen().findPreference("edit_active_race");
        displayBoatsPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("display_active_race_boats");
        displayBoatSpeedPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("display_active_race_boat_speed");
        loadPositionFilePreference = getPreferenceScreen().findPreference("load_position_file");
        displayRankingPreference = getPreferenceScreen().findPreference("display_race_ranking");
        displayedRankingPreference = (ListPreference) getPreferenceScreen().findPreference("track_race_displayed_ranking");

        // Binds the ranking list's summary to its value while it is still on the screen.
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("track_race_displayed_ranking"));

        // Sets visibility and summaries before the click listeners are attached.
        updateRacePreferences();


        // The tracking checkbox handler receives this fragment, which lets it call
        // refreshRaceSettings after the flag changes.
        trackRacePreference.setOnPreferenceClickListener(new RaceTrackingLoadClick(this));

        manageRacesPreference.setOnPreferenceClickListener(new OpenLoadRaceClick(this));

        editActiveRacePreference.setOnPreferenceClickListener(new OpenEditRaceClick(this));

        loadPositionFilePreference.setOnPreferenceClickListener(new OpenLoadPositionsClick(this));

        displayRankingPreference.setOnPreferenceClickListener(new OpenShowRaceRankingsClick(this));
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateRacePreferences() {
        // Tracking is treated as off when track_race has never been stored.
        boolean tracking = SettingsActivity.getSharedPrefs().getBoolean("track_race", false);

        if(!tracking) {
            // no tracked race: hide track options
            PreferenceCategory cat = (PreferenceCategory) findPreference("settings_race_tracking_category");
            // Each removal is guarded by a null check, so hiding again after the entries are
            // already gone skips them.
            if(getPreferenceScreen().findPreference("manage_races")!=null)
                cat.removePreference(getPreferenceScreen().findPreference("manage_races"));
            if(getPreferenceScreen().findPreference("edit_active_race")!=null)
                cat.removePreference(getPreferenceScreen().findPreference("edit_active_race"));
            if(getPreferenceScreen().findPreference("display_active_race_boats")!=null)
                cat.removePreference(getPreferenceScreen().findPreference("display_active_race_boats"));
            if(getPreferenceScreen().findPreference("display_active_race_boat_speed")!=null)
                cat.removePreference(getPreferenceScreen().findPreference("display_active_race_boat_speed"));
            if(getPreferenceScreen().findPreference("load_position_file")!=null)
                cat.removePreference(getPreferenceScreen().findPreference("load_position_file"));
            if(getPreferenceScreen().findPreference("display_race_ranking")!=null)
                cat.removePreference(getPreferenceScreen().findPreference("display_race_ranking"));
            if(getPreferenceScreen().findPreference("track_race_displayed_ranking")!=null)
                cat.removePreference(getPreferenceScreen().findPreference("track_race_displayed_ranking"));
        } else {
            // add preferences
            PreferenceCategory cat = (PreferenceCategory) findPreference("settings_race_tracking_category");
            // The cached objects are added back, because they are no longer findable by key once
            // removed.
            cat.addPreference(manageRacesPreference);
            cat.addPreference(editActiveRacePreference);
            cat.addPreference(displayBoatsPreference);
            cat.addPreference(displayBoatSpeedPreference);
            cat.addPreference(loadPositionFilePreference);
            cat.addPreference(displayRankingPreference);
            cat.addPreference(displayedRankingPreference);


            // has a tracked race?
            int activeRaceLocalId = SettingsActivity.getSharedPrefs().getInt("track_race_active_race_id", -1);
            if(activeRaceLocalId != -1) {
                // update button title
                editActiveRacePreference.setTitle(getString(R.string.track_race_title_edit_active_race));
                // The race name for the active id fills the "$1" placeholder of the active-race
                // summary.
                String raceName = raceDb.getRaceName(SettingsActivity.getSharedPrefs().getInt("track_race_active_race_id", -1));
                editActiveRacePreference.setSummary(getString(R.string.track_race_summary_active_race).replace("$1", raceName));

                // update details on last load of position
                long lastImport = raceDb.getMostRecentPositionTimeMilli(SettingsActivity.getSharedPrefs().getInt("track_race_active_race_id", -1));
                // A time of 0 or less means no position has been imported. The position-file
                // summary then shows the no-import text.
                if(lastImport > 0) {
                    // Both the DateTime and the formatter are set to UTC, so the shown time does
                    // not depend on the device time zone, and " UTC" is appended to label it.
                    DateTime dateTime = new DateTime(lastImport).withZone(DateTimeZone.UTC);
                    // set date format
                    String dtfOut = DateTimeFormat.forPattern("E dd MMM yyyy" +
                            " HH:mm")
                            .withZone(DateTimeZone.UTC)
                            .print(dateTime.withZone(DateTimeZone.UTC));
                    dtfOut += " UTC";
                    // The formatted time replaces "$1" in the last-position-file summary.
                    loadPositionFilePreference.setSummary(getString(R.string.track_race_summary_last_position_file).replace("$1", dtfOut));
                } else {
                    loadPositionFilePreference.setSummary(getString(R.string.track_race_summary_no_position_file));
                }
            } else {
                // no tracked race
                editActiveRacePreference.setTitle(getString(R.string.track_race_title_load_race));
                // With no active race the edit button is retitled as a load-race action, and both
                // summaries show their "none" texts.
                editActiveRacePreference.setSummary(getString(R.string.track_race_summary_no_active_race));
                loadPositionFilePreference.setSummary(getString(R.string.track_race_summary_no_position_file));
            }
        }
    }

    /**
     * Static entry point for click handlers holding this fragment to redo visibility and summaries
     * after a change.
     */
    public static void refreshRaceSettings(SettingsActivity$RaceTrackingPreferenceFragment fragment) {
        fragment.updateRacePreferences();
    }
}
