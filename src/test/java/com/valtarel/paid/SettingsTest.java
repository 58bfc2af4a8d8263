/*
 * Drives SettingsActivity and its preference fragments, SetDisplayActivity and the preferences
 * backup helper under Robolectric, then checks what lands in the app's default preferences.
 * openFragment builds a new SettingsActivity for each fragment and shownFragment finds the
 * fragment it shows; clickPreference and chooseValue replay the calls Android would make on a tap.
 * The "sailgrib_free_paid" and "isPremium" preferences gate the charts and NMEA settings. Buttons
 * that end in System.exit are pressed only after blockExit installs a SecurityManager, and
 * pressYes and tearDown remove it again.
 */
package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.valtarel.util.SharedPreferencesBackup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Settings: the header screen and its fragments, display settings, clear data, restore of the
 * preferences, and the purchase gates they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Shared with the activities under test, so a value committed here is what they read and a
     * value they write is what the asserts check.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        CoreTestSupport.applyTargetSdkCompatibility();
        // Each test starts as the paid build, so a gated setting behaves as in that build unless a
        // test changes the flag.
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        // as SplashActivity sets it for the paid build
        prefs.edit().putString("sailgrib_free_paid", "1").commit();
    }

    @After
    public void tearDown() {
        // pressYes removes the manager too, but an assertion failing before it would leave exit
        // blocked for the rest of the run.
        System.setSecurityManager(null);
    }

    /**
     * With a fragment name, EXTRA_SHOW_FRAGMENT plus EXTRA_NO_HEADERS makes the PreferenceActivity
     * show that fragment alone; with null it shows the header list. The centre extras feed
     * SettingsActivity's static centre.
     */
    private SettingsActivity openFragment(String fragmentName) {
        Intent intent = new Intent(SailGribApp.getAppContext(), SettingsActivity.class);
        intent.putExtra("centerLat", 47.5);
        intent.putExtra("centerLon", -3.2);
        if (fragmentName != null) {
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragmentName);
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs the fragment transactions posted during setup, so shownFragment can find the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the first PreferenceFragment attached, or null when none is, as with the header
     * list.
     */
    private PreferenceFragment shownFragment(Activity activity) {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) {
                return (PreferenceFragment) f;
            }
        }
        return null;
    }

    private static void clickPreference(Preference p) {
        assertNotNull(p);
        // Calls the listener directly, so a preference without one fails here. A return of true
        // means the click was handled rather than passed on.
        assertTrue(p.getOnPreferenceClickListener().onPreferenceClick(p));
        // Runs work the click posted, such as showing a dialog, before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ListPreference's dialog does this when an entry is chosen. */
    private static void chooseValue(ListPreference p, String value) {
        // The change listener can veto a value; as in the dialog, the value is stored only when
        // there is no listener or it returns true.
        if (p.getOnPreferenceChangeListener() == null || p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) {
            p.setValue(value);
        }
    }

    /** Every header opens its fragment; a unit chosen there is the unit the map shows. */
    @Test
    public void everyHeaderOpensItsFragmentAndUnitsReachTheReaders() {
        SettingsActivity activity = openFragment(null);
        // The static accessors reflect the last SettingsActivity created, with the centre from its
        // intent.
        assertTrue(SettingsActivity.getSettingsActivity() == activity);
        assertEquals(47.5, SettingsActivity.getCenterLat(), 0);
        assertEquals(-3.2, SettingsActivity.getCenterLon(), 0);

        List<PreferenceActivity.Header> headers = new ArrayList<>();
        activity.onBuildHeaders(headers);
        // All 11 headers must open a distinct fragment class; a set size of 11 proves no two
        // headers share one.
        assertEquals(11, headers.size());
        Set<String> opened = new HashSet<>();
        for (PreferenceActivity.Header h : headers) {
            SettingsActivity a = openFragment(h.fragment);
            PreferenceFragment f = shownFragment(a);
            assertNotNull(h.fragment, f);
            assertEquals(h.fragment, f.getClass().getName());
            // Each fragment must have inflated at least one preference, not just an empty screen.
            assertTrue(h.fragment, f.getPreferenceScreen().getPreferenceCount() > 0);
            opened.add(f.getClass().getSimpleName());
        }
        assertEquals(11, opened.size());

        // a header clicked on a phone opens its fragment in a new instance without the map centre
        Intent child = new Intent(SailGribApp.getAppContext(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, headers.get(2).fragment);
        Robolectric.buildActivity(SettingsActivity.class, child).setup();
        // An instance started without centre extras keeps the centre the first one set, rather
        // than resetting it.
        assertEquals(47.5, SettingsActivity.getCenterLat(), 0);

        PreferenceFragment units = shownFragment(openFragment("com.valtarel.paid.SettingsActivity$UnitsPreferenceFragment"));
        ListPreference windSpeed = (ListPreference) units.findPreference("unit_wind_speed");
        // Choosing "3" updates the summary and the stored string, which the map's reader parses to
        // the unit number.
        chooseValue(windSpeed, "3");
        assertEquals("Kilometres per hour", windSpeed.getSummary().toString());
        int unit = Integer.parseInt(prefs.getString("unit_wind_speed", "1"));
        assertEquals(" km/h ", ConvertUnits.convertWindSpeedUnitInt(unit));
        // With that stored unit, ConvertUnits turns 20 into 37, so the unit chosen on screen is
        // the one conversion uses.
        assertEquals(37, ConvertUnits.convertWindSpeedInt(20, unit));

        ListPreference coordinates = (ListPreference) units.findPreference("unit_coordinates");
        chooseValue(coordinates, "dms");
        // This is the key the route editor reads to choose which waypoint editor opens.
        assertEquals("dms", prefs.getString("unit_coordinates", "ddm"));
    }

    /** The chart SDK functions stay locked while nothing is bought; premium unlocks them. */
    @Test
    public void chartSdkGateRefusesUnlessUnlocked() {
        PreferenceFragment charts = shownFragment(openFragment("com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment"));
        // With nothing bought, the purchase count is 0 and the gate is locked.
        assertEquals(0, SettingsActivity.getBrinotorPurchased());
        assertFalse(SettingsActivity.isUnlocked());

        clickPreference(charts.findPreference("backup_brinotor_charts"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // While locked, a click only shows the unavailable notice.
        assertEquals(charts.getString(R.string.charts_pref_brinotor_functionality_unavailable),
                shadowOf(dialog).getMessage().toString());

        // isPremium alone unlocks it, and isUnlocked sees the change without the fragment being
        // rebuilt.
        prefs.edit().putBoolean("isPremium", true).commit();
        assertTrue(SettingsActivity.isUnlocked());
        clickPreference(charts.findPreference("backup_brinotor_charts"));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Unlocked, the same click opens the backup dialog instead.
        assertEquals(charts.getString(R.string.backup_brinotor_dialog_title), shadowOf(dialog).getTitle().toString());
    }

    /** NMEA settings open in the paid version; the free version without premium only gets a notice. */
    @Test
    public void nmeaSettingsGateFollowsVersionAndPremium() {
        SettingsActivity activity = openFragment("com.valtarel.paid.SettingsActivity$GpsNmeaAisPreferenceFragment");
        PreferenceFragment gps = shownFragment(activity);
        // With "sailgrib_free_paid" set to "1" from setUp, the click starts NMEASettingsActivity.
        clickPreference(gps.findPreference("nmea_settings"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.valtarel.nmea.NMEASettingsActivity", started.getComponent().getClassName());

        // Free version without premium: nothing starts and a dialog appears instead.
        prefs.edit().putString("sailgrib_free_paid", "0").putBoolean("isPremium", false).commit();
        clickPreference(gps.findPreference("nmea_settings"));
        // The earlier start was already taken off the queue, so null means this click started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // In the free version, premium opens the NMEA settings again.
        prefs.edit().putBoolean("isPremium", true).commit();
        clickPreference(gps.findPreference("nmea_settings"));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Folder choosers and the chart chooser hand their results to the charts fragment. */
    @Test
    public void chartsFragmentStoresChooserResults() {
        PreferenceFragment charts = shownFragment(openFragment("com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment"));
        File folder = new File(Environment.getExternalStorageDirectory(), "chart_backup");
        folder.mkdirs();
        // The choosers return their folder as a File under "output_file_object".
        Intent result = new Intent().putExtra("output_file_object", folder);
        // Request code 2 stores the backup folder's absolute path and shows it as the chooser's
        // summary.
        charts.onActivityResult(2, Activity.RESULT_OK, result);
        assertEquals(folder.getAbsolutePath(), prefs.getString("backup_brinotor_charts_directory", ""));
        assertEquals(folder.getAbsolutePath(), charts.findPreference("backup_brinotor_charts_directory_chooser").getSummary().toString());

        // A cancelled result for request 1 stores nothing, even though it carries a folder.
        charts.onActivityResult(1, Activity.RESULT_CANCELED, result.putExtra("output_file_object", new File("/elsewhere")));
        assertFalse(prefs.contains("custom_chart_directory"));
        charts.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("output_file_object", folder));
        // Request 1 with RESULT_OK stores the custom chart folder.
        assertEquals(folder.getAbsolutePath(), prefs.getString("custom_chart_directory", ""));

        prefs.edit().putBoolean("refresh_mapview", false).commit();
        // Request 125 with RESULT_OK sets refresh_mapview, whatever the intent holds.
        charts.onActivityResult(125, Activity.RESULT_OK, new Intent());
        assertTrue(prefs.getBoolean("refresh_mapview", false));
    }

    /** The no-go zone transparency moved on its seek bar is kept, shown and read again by the map. */
    @Test
    public void noGoZoneTransparencyMovedOnItsSeekBarIsStored() {
        PreferenceFragment nogo = shownFragment(openFragment("com.valtarel.paid.SettingsActivity$NoGoZonePreferenceFragment"));
        com.valtarel.util.SeekBarPreference transparency = (com.valtarel.util.SeekBarPreference) nogo.findPreference("nogozones_transparency");
        // fromUser is true as in a drag; the preference then stores 60, puts it in its summary and
        // sets request_to_load_nogo_zones for the map.
        transparency.onProgressChanged(new android.widget.SeekBar(nogo.getActivity()), 60, true);   // as the user's drag reports it
        assertEquals(60, prefs.getInt("nogozones_transparency", 20));
        assertTrue(transparency.getSummary().toString().contains("60"));
        assertTrue(prefs.getBoolean("request_to_load_nogo_zones", false));
    }

    /** Blocks the System.exit the clear-data and restore buttons end with. */
    private static void blockExit() {
        // Every permission check passes except exit, which throws, so only System.exit is stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message, so a stack trace shows which exit was
                // attempted.
                throw new SecurityException("exit " + status);
            }
        });
    }

    /**
     * Presses the positive button of the latest dialog. The exit that the confirm ends with throws
     * SecurityException, which is caught, and work queued before the exit has already run.
     */
    private static void pressYes() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            // the process would end here
        }
        // Removed straight away, so no later code in the test meets a blocked exit.
        System.setSecurityManager(null);
    }

    /** Restore the preferences from Download/sharedpreferences.txt, then clear the app data. */
    @Test
    public void restorePreferencesThenClearData() throws Exception {
        // the Graphs settings, opened before, listen to the preferences the restore clears
        assertNotNull(shownFragment(openFragment("com.valtarel.paid.SettingsActivity$GraphPreferenceFragment")));
        // Saved as F and true, then changed to M and false, so a successful restore is visible.
        prefs.edit().putString("unit_depth", "F").putBoolean("is_vr", true).commit();
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        File backup = new File(download, "sharedpreferences.txt");
        assertTrue(SharedPreferencesBackup.saveSharedPreferencesToFile(backup));
        prefs.edit().putString("unit_depth", "M").putBoolean("is_vr", false).commit();

        PreferenceFragment general = shownFragment(openFragment("com.valtarel.paid.SettingsActivity$GeneralPreferenceFragment"));
        // The click shows a confirm dialog; the restore itself runs when pressYes presses its
        // button.
        clickPreference(general.findPreference("restore_preferences"));
        blockExit();
        pressYes();
        // The restore brought back the saved values from Download/sharedpreferences.txt.
        assertEquals("F", prefs.getString("unit_depth", ""));
        assertTrue(prefs.getBoolean("is_vr", false));

        // A file in the app's files folder stands for app data; clear-data must delete it and
        // finish the screen.
        File data = new File(SailGribApp.getAppContext().getFilesDir(), "routes.kml");
        assertTrue(data.createNewFile());
        clickPreference(general.findPreference("clear_app_data"));
        blockExit();
        pressYes();
        assertFalse(data.exists());
        assertTrue(general.getActivity().isFinishing());
    }

    /** A backup holding a type the backup never writes is refused, and the preferences stay. */
    @Test
    public void restoreRefusesABackupHoldingOtherTypes() throws Exception {
        prefs.edit().putString("unit_depth", "F").commit();
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        File backup = new File(download, "sharedpreferences.txt");
        // A serialized HashMap holding an ArrayList, a value type the backup never writes.
        java.util.HashMap<String, Object> saved = new java.util.HashMap<>();
        saved.put("unit_depth", "M");
        saved.put("recent_files", new ArrayList<>(java.util.Arrays.asList("a.grb", "b.grb")));
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(backup))) {
            out.writeObject(saved);
        }
        // Load refuses the whole file: unit_depth stays F and the paid flag from setUp is
        // untouched, so nothing is applied partially.
        assertFalse(SharedPreferencesBackup.loadSharedPreferencesFromFile(backup));
        assertEquals("F", prefs.getString("unit_depth", ""));
        assertEquals("1", prefs.getString("sailgrib_free_paid", ""));
    }

    /** Display settings offer only the layer boxes of the records the loaded GRIB holds. */
    @Test
    public void displaySettingsFollowTheLoadedGrib() {
        // Creates the wind database; the rows below give two UGRD records and one PRMSL record.
        new DB_wind(true);
        android.database.sqlite.SQLiteDatabase db = DB_wind.OpenHelper.getInstance(SailGribApp.getAppContext()).getWritableDatabase();
        db.execSQL("insert into records (id, type) values (1, 'UGRD')");
        db.execSQL("insert into records (id, type) values (2, 'PRMSL')");
        db.execSQL("insert into records (id, type) values (3, 'UGRD')");

        // Without a loaded GRIB, every layer box is offered, including wave height and CAPE.
        prefs.edit().putBoolean("wind_gribfile_loaded", false).commit();
        ActivityController<SetDisplayActivity> c = Robolectric.buildActivity(SetDisplayActivity.class).setup();
        SetDisplayActivity a = c.get();
        assertNotNull(a.findPreference("display_wave_height"));
        assertNotNull(a.findPreference("display_cape"));
        // Pause then resume on the same instance makes the screen re-read the flag and the
        // records.
        c.pause();

        prefs.edit().putBoolean("wind_gribfile_loaded", true).commit();
        c.resume();
        // With only UGRD and PRMSL records, the wind and pressure boxes stay while wave height,
        // CAPE and current go. font_size_int is not a layer box and stays.
        assertNotNull(a.findPreference("display_wind"));
        assertNotNull(a.findPreference("display_pressure"));
        assertNull(a.findPreference("display_wave_height"));
        assertNull(a.findPreference("display_cape"));
        assertNull(a.findPreference("display_current"));
        assertNotNull(a.findPreference("font_size_int"));
    }
}
