package com.valtarel.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.BeaconPopulateTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Marks: CSV files picked on the load screen, the bundled marks import, and the save screen. Apart
 * from BeaconTest because the marks screens keep the marks folder in static fields set at their
 * first use (one JVM per test class, pom), and BeaconTest's export test needs them set in its own
 * run.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconImportTest {

    private DB_Beacons db;

    @Before
    public void setUp() {
        db = new DB_Beacons();
        db.deleteAll();
        // the marks screens fix their folder at first use (see above): both get it in the same test
        SaveBeaconsCSVActivity.getBeaconDirPath();
        LoadBeaconsActivity.getLogTag();
    }

    /** Puts one CSV file in the marks folder the screens use and opens the load screen. */
    private LoadBeaconsActivity loadScreenWith(String name, String content) throws Exception {
        File dir = new File(SaveBeaconsCSVActivity.getBeaconDirPath());
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Robolectric.buildActivity(LoadBeaconsActivity.class).setup().get();
    }

    /** Runs the import task started by a tap until the screen closes or a toast shows. */
    private static void awaitImport(LoadBeaconsActivity load) throws Exception {
        for (int i = 0; i < 100 && !load.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void importSkipsARowWithAMissingFieldAndLoadsTheOthers() throws Exception {
        LoadBeaconsActivity load = loadScreenWith("larochelle.csv", "name,comment,light,latitude,longitude,image_filename\n"
                + "Chauveau,south cardinal,Q(6)+LFl 15s,46.132500,-1.284100,beacon_cardinal_south.png\n"
                + "Richelieu,west cardinal,Q(9) 15s,46.150000\n"
                + "Lavardin,isolated danger,Fl(2) 6s,46.128100,-1.258300,beacon_mark_isolated_danger.png\n");
        shadowOf(load.getListView()).performItemClick(0);
        awaitImport(load);
        assertTrue(load.isFinishing());
        assertEquals(2, db.getBeaconCount());
    }

    @Test
    public void fileGoneBeforeTheTapKeepsTheLoadScreenOpen() throws Exception {
        LoadBeaconsActivity load = loadScreenWith("gone.csv", "name,comment,light,latitude,longitude,image_filename\n");
        // the listed file is removed before the user taps it
        new File(SaveBeaconsCSVActivity.getBeaconDirPath(), "gone.csv").delete();
        shadowOf(load.getListView()).performItemClick(0);
        awaitImport(load);
        assertFalse(load.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).getBoolean("beacon_populated", false));
    }

    @Test
    public void bundledMarksThatCannotBeReadAreNotMarkedLoaded() throws Exception {
        // this build bundles no marks/larochelle_marks.csv, so the first-run import fails
        BeaconPopulateTask task = new BeaconPopulateTask(new DB_Beacons(null));
        task.execute();
        for (int i = 0; i < 100 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).getBoolean("beacon_populated", false));
    }

    /** Opens the save screen with GPS and network on, each with the given last fix or none. */
    private static SaveBeaconsCSVActivity saveScreenWithFix(Location fix) {
        ActivityController<SaveBeaconsCSVActivity> controller = Robolectric.buildActivity(SaveBeaconsCSVActivity.class);
        LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        return controller.setup().get();
    }

    /** Without a position the marks come unsorted, all selected, and the distance slider is hidden. */
    private static void assertNoLocationUsed(SaveBeaconsCSVActivity save) {
        ListView list = save.getListView();
        assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
        assertEquals(View.INVISIBLE, save.findViewById(R.id.beacons_slider).getVisibility());
    }

    @Test
    public void withoutALocationAllMarksAreSelectedAndTheSliderIsHidden() {
        db.insertBeacon(new Beacon("Chauveau", "south cardinal", "Q(6)+LFl 15s", 46.1325, -1.2841, "beacon_cardinal_south.png"));
        db.insertBeacon(new Beacon("Lavardin", "isolated danger", "Fl(2) 6s", 46.1281, -1.2583, "beacon_mark_isolated_danger.png"));
        Application app = RuntimeEnvironment.getApplication();
        // location granted, but no fix yet
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNoLocationUsed(saveScreenWithFix(null));
        // a fix, but location not granted
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.1325);
        fix.setLongitude(-1.2841);
        assertNoLocationUsed(saveScreenWithFix(fix));
    }

    @Test
    public void aFileNameTheSaveCannotWriteKeepsTheSaveScreenOpen() {
        db.insertBeacon(new Beacon("Chauveau", "south cardinal", "Q(6)+LFl 15s", 46.1325, -1.2841, "beacon_cardinal_south.png"));
        SaveBeaconsCSVActivity save = Robolectric.buildActivity(SaveBeaconsCSVActivity.class).setup().get();
        // the slash names a folder that does not exist
        ((EditText) save.findViewById(R.id.beacon_filename)).setText("regatta 12/06");
        save.findViewById(R.id.beacons_save_button).performClick();
        assertFalse(save.isFinishing());
        assertTrue(ShadowToast.getLatestToast() != null);
    }
}
