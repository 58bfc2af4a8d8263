/*
 * Lets the user edit one race's course, ranking waypoint, start date and time, and reference boat
 * through a preference screen backed by the shared active_race_* keys. onCreate first copies the
 * race's stored values into those keys and only then inflates the preference XML, so the widgets
 * show this race and not whichever race was edited last. It then fills the list choices from the
 * route folder, the chosen route's waypoints and the race's boats. Each edit passes through
 * onPreferenceChange, which writes it to the database before the preference is saved; returning
 * false rejects the edit.
 */
package com.valtarel.race_tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.Route;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Waypoint;
import com.valtarel.util.LocaleHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Details of the race given by the extra RACE_ID: racecourse (a route file of sailgrib/route), the
 * ranking waypoint (one of that route's waypoints), the start date and time (UTC) and the
 * reference boat. Each choice is kept in its active_race_* preference and written to the race row.
 */
public class EditRaceDetailsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private static final String TAG = EditRaceDetailsActivity.class.getSimpleName();
    /**
     * Start times are epoch milliseconds, printed and parsed as UTC: 3,600,000 ms prints as
     * 1970-01-01 and 01:00:00.
     */
    static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd").withZoneUTC();
    static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm:ss").withZoneUTC();

    DB_race_tracking db = new DB_race_tracking();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
    /**
     * Stays -1 when the intent carries no RACE_ID extra, and that id is still passed to getRace.
     */
    int raceId = -1;

    ListPreference racecoursePref;
    ListPreference rankingWaypointPref;
    EditTextPreference startDatePref;
    EditTextPreference startTimePref;
    ListPreference referenceBoatPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            raceId = extras.getInt("RACE_ID", -1);
        }
        Race2Track race = db.getRace(raceId);
        // Without a race, the return keeps the rest of onCreate from reading fields of a null
        // race.
        if (race == null) {
            Toast.makeText(this, getString(R.string.toast_loadrace_race_database_isnull), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setTitle(race.getName());

        // the preferences show the stored values of this race
        SharedPreferences.Editor editor = prefs.edit();
        // A null field is stored as "", so showSummary later skips it and the preference keeps its
        // layout summary.
        editor.putString("active_race_racecourse", race.getRace_course_file_name() == null ? "" : race.getRace_course_file_name());
        editor.putString("active_race_ranking_waypoint", race.getRanking_point() == null ? "" : race.getRanking_point());
        // A start time of 0 or less counts as unset, so both date and time are blanked.
        if (race.getStart_time() > 0) {
            editor.putString("active_race_start_date", dateFormatter.print(race.getStart_time()));
            editor.putString("active_race_start_time", timeFormatter.print(race.getStart_time()));
        } else {
            editor.putString("active_race_start_date", "");
            editor.putString("active_race_start_time", "");
        }
        int referenceBoatId = db.getReferenceBoatIdInRace(raceId);
        String referenceBoatName = db.getBoat(raceId, referenceBoatId).getName();
        editor.putString("active_race_reference_boat", referenceBoatName == null ? "" : referenceBoatName);
        editor.commit();

        // The keys must already hold this race's values here, because the inflated preferences
        // take their current values from them.
        addPreferencesFromResource(R.xml.race_details_preferences);
        racecoursePref = (ListPreference) findPreference("active_race_racecourse");
        rankingWaypointPref = (ListPreference) findPreference("active_race_ranking_waypoint");
        startDatePref = (EditTextPreference) findPreference("active_race_start_date");
        startTimePref = (EditTextPreference) findPreference("active_race_start_time");
        referenceBoatPref = (ListPreference) findPreference("active_race_reference_boat");

        CharSequence[] routeFiles = listRouteFiles();
        // Entries and entry values are the same file names, so the stored racecourse is the bare
        // file name.
        racecoursePref.setEntries(routeFiles);
        racecoursePref.setEntryValues(routeFiles);
        fillWaypoints(prefs.getString("active_race_racecourse", ""));

        ArrayList<String> boatNames = new ArrayList<>();
        for (RaceBoat boat : db.getBoatsLike(raceId, "")) {
            boatNames.add(boat.getName());
        }
        CharSequence[] boats = boatNames.toArray(new CharSequence[0]);
        referenceBoatPref.setEntries(boats);
        referenceBoatPref.setEntryValues(boats);

        // One listener serves all five preferences, and each summary starts from its stored value.
        for (Preference p : new Preference[]{racecoursePref, rankingWaypointPref, startDatePref, startTimePref, referenceBoatPref}) {
            p.setOnPreferenceChangeListener(this);
            showSummary(p, prefs.getString(p.getKey(), ""));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * The .kml files of sailgrib/route, sorted by name.
     */
    private CharSequence[] listRouteFiles() {
        // Builds the path from external storage plus a fixed sailgrib/route folder.
        File routeDir = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route");
        String[] names = routeDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".kml");
            }
        });
        // File.list returns null when the folder is missing or unreadable, which here gives an
        // empty course list.
        if (names == null) names = new String[0];
        Arrays.sort(names);
        return names;
    }

    private void fillWaypoints(String racecourse) {
        List<CharSequence> names = new ArrayList<>();
        // A null, empty or one-character name gives no waypoints and empties the waypoint choices.
        if (racecourse != null && racecourse.length() > 1) {
            Route route = new Route(racecourse, true);
            // The waypoint list is untyped, so each element is cast to Waypoint.
            for (Object w : route.getWaypoints()) {
                names.add(((Waypoint) w).getName());
            }
        }
        CharSequence[] array = names.toArray(new CharSequence[0]);
        rankingWaypointPref.setEntries(array);
        rankingWaypointPref.setEntryValues(array);
    }

    private void showSummary(Preference preference, String value) {
        // An empty value leaves the previous summary on screen.
        if (value != null && value.length() > 0) {
            preference.setSummary(value);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = String.valueOf(newValue);
        String key = preference.getKey();
        if (key.equals("active_race_racecourse")) {
            db.updateRacecourse(raceId, value);
            // The waypoint choices switch to the new route; the stored ranking waypoint is left as
            // it was.
            fillWaypoints(value);
        } else if (key.equals("active_race_ranking_waypoint")) {
            db.updateRankingWaypoint(raceId, value);
        } else if (key.equals("active_race_start_date") || key.equals("active_race_start_time")) {
            // During this callback the changed key's preference still holds its old value, so the
            // changed half comes from newValue and the other half from prefs.
            String date = key.equals("active_race_start_date") ? value : prefs.getString("active_race_start_date", "");
            String time = key.equals("active_race_start_time") ? value : prefs.getString("active_race_start_time", "");
            // With no date yet the value is accepted but nothing is written to the race; a time
            // entered first is used once a date is set, since that branch reads the saved time.
            if (date.trim().length() == 0) {
                // the start time is written once a date is known
                showSummary(preference, value);
                return true;
            }
            // A blank time means midnight, and "14:30" becomes "14:30:00" to fit HH:mm:ss; other
            // lengths go to the parser as typed.
            if (time.length() == 0) time = "00:00:00";
            if (time.length() == 5) time = time + ":00";
            try {
                DateTime day = dateFormatter.parseDateTime(date.trim());
                DateTime t = timeFormatter.parseDateTime(time.trim());
                // The date parses to UTC midnight and the time's hour, minute and second are set
                // on it: a date with "14:30:00" gives that midnight plus 52,200,000 ms.
                long start = day.withZone(DateTimeZone.UTC).withTime(t.getHourOfDay(), t.getMinuteOfHour(), t.getSecondOfMinute(), 0).getMillis();
                db.updateRaceStartTime(raceId, start);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "start date/time not read: " + date + " " + time);
                Toast.makeText(this, getString(R.string.track_race_message_cant_parse_date).replace("$1", value), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (key.equals("active_race_reference_boat")) {
            // The preference holds the boat's name but the race row holds its id, so the name is
            // looked up as an id in this race.
            db.updateReferenceBoatId(raceId, db.getBoatIdInRace(raceId, value));
        }
        // Reached only for accepted values, so a rejected date or time leaves its summary
        // unchanged.
        showSummary(preference, value);
        return true;
    }
}
