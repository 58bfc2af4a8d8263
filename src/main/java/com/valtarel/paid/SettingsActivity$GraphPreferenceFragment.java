/*
 * Builds the graph settings screen and keeps each seek bar's summary showing its stored integer
 * followed by a unit word. onCreate loads the layout, restores SettingsActivity's static context
 * and preferences if they are null, registers this fragment as a preference listener, and writes
 * the first summaries. onDestroy unregisters that listener. On each change,
 * onSharedPreferenceChanged raises a stored 0 to 1 for four of the keys and refreshes that key's
 * summary. A change to the keep-hours key also deletes older graph rows and shows a toast with how
 * many were removed.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.valtarel.graph.DB_graph;
import com.valtarel.util.SeekBarPreference;

/**
 * This fragment shows graph preferences.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$GraphPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_graph);
        setHasOptionsMenu(true);

        // SettingsActivity holds its context and preferences in static fields; when they are null
        // they are rebuilt from the application context, so the getSharedPrefs() calls below and
        // in the listener have an object to read.
        if(SettingsActivity.getSharedPrefs()==null) {
            // Reinitialize the shared context and preferences
            SettingsActivity.sContext = SailGribApp.getAppContext();
            SettingsActivity.sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.getSettingsContext());
        }

        // Listen for changes to update the summaries
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // Each summary is the stored int, or the default parsed from a string resource when the
        // key is absent, then a space and the unit string; a stored 15 on a minutes key gives "15"
        // plus the minutes unit.
        SeekBarPreference pref = (SeekBarPreference) getPreferenceScreen()
                .findPreference("mpandroidchart_mYAvg1Minutes");
        pref.setSummary(Integer.toString(SettingsActivity.getSharedPrefs().getInt("mpandroidchart_mYAvg1Minutes", Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg1Minutes))))
                +" "+getString(R.string.graph_unit_minutes));

        SeekBarPreference pref2 = (SeekBarPreference) getPreferenceScreen()
                .findPreference("mpandroidchart_mYAvg2Minutes");
        pref2.setSummary(Integer.toString(SettingsActivity.getSharedPrefs().getInt("mpandroidchart_mYAvg2Minutes", Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg2Minutes))))
                +" "+getString(R.string.graph_unit_minutes));

        SeekBarPreference pref3 = (SeekBarPreference) getPreferenceScreen()
                .findPreference("mpandroidchart_mYAvg1LineWidth");
        pref3.setSummary(Integer.toString(SettingsActivity.getSharedPrefs().getInt("mpandroidchart_mYAvg1LineWidth", Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg1LineWidth))))
                +" "+getString(R.string.graph_unit_pixels));

        SeekBarPreference pref4 = (SeekBarPreference) getPreferenceScreen()
                .findPreference("mpandroidchart_mInitialHours");
        pref4.setSummary(Integer.toString(SettingsActivity.getSharedPrefs().getInt("mpandroidchart_mInitialHours", Integer.parseInt(getString(R.string.default_mpandroidchart_mInitialHours))))
                +" "+getString(R.string.graph_unit_hours));

        SeekBarPreference pref5 = (SeekBarPreference) getPreferenceScreen()
                .findPreference("mpandroidchart_mKeepHours");
        pref5.setSummary(Integer.toString(SettingsActivity.getSharedPrefs().getInt("mpandroidchart_mKeepHours", Integer.parseInt(getString(R.string.default_mpandroidchart_mKeepHours))))
                +" "+getString(R.string.graph_unit_hours));

    }

    /**
     * Unregistering before super.onDestroy() stops changes made elsewhere from reaching this
     * fragment after it is gone.
     */
    @Override
    public void onDestroy() {
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation starts SettingsActivity again instead of popping back, and returning
            // true marks the item as handled.
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Dispatches on the changed key; keys not listed here are ignored.
        if(key.equals("mpandroidchart_mYAvg1Minutes")) {
            // A stored 0 is replaced by 1 and committed; the commit calls this listener again for
            // the same key, now reading 1, so the rewrite happens once and the outer call then
            // shows 1.
            if(prefs.getInt("mpandroidchart_mYAvg1Minutes", Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg1Minutes))) == 0) {
                SettingsActivity.getEditor().putInt("mpandroidchart_mYAvg1Minutes", 1);
                SettingsActivity.getEditor().commit();
            }
            // The summary is only touched while the fragment is attached, because
            // getPreferenceScreen() and the resource lookups depend on it.
            if(isAdded()) {
                SeekBarPreference pref = (SeekBarPreference) getPreferenceScreen()
                        .findPreference(key);

                pref.setSummary(Integer.toString(prefs.getInt(key, Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg1Minutes))))
                        + " " + getString(R.string.graph_unit_minutes));
            }
        } else if(key.equals("mpandroidchart_mYAvg2Minutes")) {
            if(prefs.getInt("mpandroidchart_mYAvg2Minutes", Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg2Minutes))) == 0) {
                SettingsActivity.getEditor().putInt("mpandroidchart_mYAvg2Minutes", 1);
                SettingsActivity.getEditor().commit();
            }
            if(isAdded()) {
                SeekBarPreference pref2 = (SeekBarPreference) getPreferenceScreen()
                        .findPreference(key);

                pref2.setSummary(Integer.toString(prefs.getInt(key, Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg2Minutes))))
                        + " " + getString(R.string.graph_unit_minutes));
            }
        } else if(key.equals("mpandroidchart_mYAvg1LineWidth")) {
            if(prefs.getInt("mpandroidchart_mYAvg1LineWidth", Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg1LineWidth))) == 0) {
                SettingsActivity.getEditor().putInt("mpandroidchart_mYAvg1LineWidth", 1);
                SettingsActivity.getEditor().commit();
            }
            if(isAdded()) {
                SeekBarPreference pref3 = (SeekBarPreference) getPreferenceScreen()
                        .findPreference(key);

                pref3.setSummary(Integer.toString(prefs.getInt(key, Integer.parseInt(getString(R.string.default_mpandroidchart_mYAvg1LineWidth))))
                        + " " + getString(R.string.graph_unit_pixels));
            }
        } else if(key.equals("mpandroidchart_mInitialHours")) {
            if(prefs.getInt("mpandroidchart_mInitialHours", Integer.parseInt(getString(R.string.default_mpandroidchart_mInitialHours))) == 0) {
                SettingsActivity.getEditor().putInt("mpandroidchart_mInitialHours", 1);
                SettingsActivity.getEditor().commit();
            }
            if(isAdded()) {
                SeekBarPreference pref4 = (SeekBarPreference) getPreferenceScreen()
                        .findPreference(key);

                pref4.setSummary(Integer.toString(prefs.getInt(key, Integer.parseInt(getString(R.string.default_mpandroidchart_mInitialHours))))
                        + " " + getString(R.string.graph_unit_hours));
            }
        } else if(key.equals("mpandroidchart_mKeepHours")) {
            if(isAdded()) {
                SeekBarPreference pref5 = (SeekBarPreference) getPreferenceScreen()
                        .findPreference(key);

                pref5.setSummary(Integer.toString(prefs.getInt(key, Integer.parseInt(getString(R.string.default_mpandroidchart_mKeepHours))))
                        + " " + getString(R.string.graph_unit_hours));
            }
            // delete old data
            int hours = prefs.getInt("mpandroidchart_mKeepHours", Integer.parseInt(getString(R.string.default_mpandroidchart_mKeepHours)));
            // The setting is in hours but the database call takes minutes, so 24 hours becomes
            // 1440 minutes.
            hours *= 60;
            // A new DB_graph is built on the settings context for each change to this key.
            DB_graph db = new DB_graph(SettingsActivity.getSettingsContext());
            // The count is read before the delete so the toast can report how many rows the delete
            // removes.
            int deleted = db.getDeletePreviousMinutesCount(hours);
            db.deletePreviousMinutes(hours);

            String msg = getString(R.string.graph_message_entries_deleted);
            // The "$1" placeholder in the message is replaced by the count, so 42 deleted rows put
            // "42" in its place.
            msg = msg.replace("$1", deleted+"");
            Toast toast = Toast.makeText(SailGribApp.getAppContext(), msg, Toast.LENGTH_SHORT);
            toast.show();

        }
    }
}
