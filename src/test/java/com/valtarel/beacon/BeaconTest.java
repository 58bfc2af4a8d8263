/*
 * Exercises the mark screens under Robolectric against the DB_Beacons database, which setUp
 * empties before every test. One test fills the DD editor through an intent carrying beaconId -1
 * and a position, then checks the pickers and the stored row. The other inserts two marks and
 * exports them from SaveBeaconsCSVActivity with a faked GPS and network fix. It then reads the
 * CSV, clears the database and imports the file again through LoadBeaconsActivity. find is the
 * shared lookup by exact name and returns null when no mark matches.
 */
package com.valtarel.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Marks: a mark is created and edited in the DD editor, the marks are exported to CSV and
 * loaded back from the load screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    private DB_Beacons db;

    @Before
    public void setUp() {
        // deleteAll clears the shared database so marks left by another test cannot change counts
        // or lookups.
        db = new DB_Beacons();
        db.deleteAll();
    }

    private Beacon find(String name) {
        for (Beacon b : db.getBeaconList()) {
            if (b.getName().equals(name)) return b;
        }
        return null;
    }

    @Test
    public void markCreatedInDdEditorIsStoredWithItsPosition() {
        Intent intent = new Intent(SailGribApp.getAppContext(), BeaconEditActivityDD.class);
        // The test expects beaconId -1 to create a new mark; with atMyLocation false the editor
        // takes its position from the latitude and longitude extras.
        intent.putExtra("beaconId", -1);
        intent.putExtra("atMyLocation", false);
        intent.putExtra("latitude", 46.15);
        intent.putExtra("longitude", -1.20);
        BeaconEditActivityDD a = Robolectric.buildActivity(BeaconEditActivityDD.class, intent).setup().get();
        // the pickers show the given position
        assertEquals(46, ((NumberPicker) a.findViewById(R.id.numpickLatDeg2)).getValue());
        // 46.15 shows as 46 in the degrees picker and 150 in the decimal picker, that is
        // thousandths of a degree; the negative longitude checks the W radio button.
        assertEquals(150, ((NumberPicker) a.findViewById(R.id.numberPickerLatDec)).getValue());
        assertTrue(((RadioButton) a.findViewById(R.id.radioButtonLonW)).isChecked());

        ((EditText) a.findViewById(R.id.editName)).setText("Chauveau");
        ((EditText) a.findViewById(R.id.editComment)).setText("south cardinal");
        ((EditText) a.findViewById(R.id.editLight)).setText("Q(6)+LFl 15s");
        ((NumberPicker) a.findViewById(R.id.numberPickerLonDec)).setValue(275);
        // With the decimal picker set to 275 and W checked, the saved longitude is 1 degree plus
        // 275 thousandths, negated: -1.275.
        a.findViewById(R.id.buttonSave).performClick();

        Beacon b = find("Chauveau");
        assertEquals("south cardinal", b.getComment());
        // The latitude is kept exactly as given (46.15), within 1e-9.
        assertEquals(46.15, b.getLatitude(), 1e-9);
        assertEquals(-1.275, b.getLongitude(), 1e-9);
        // Saving closes the editor.
        assertTrue(a.isFinishing());
    }

    @Test
    public void marksSavedToCsvAreLoadedBack() throws Exception {
        db.insertBeacon(new Beacon("Chauveau", "south cardinal", "Q(6)+LFl 15s", 46.1325, -1.2841, "beacon_cardinal_south.png"));
        db.insertBeacon(new Beacon("Lavardin", "isolated danger", "Fl(2) 6s", 46.1281, -1.2583, "beacon_mark_isolated_danger.png"));

        // the boat is at Chauveau; Lavardin is about 1.1 NM away; location is granted at the splash
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The controller is built but not set up yet, so the LocationManager can be seeded with
        // last fixes before the screen is created.
        ActivityController<SaveBeaconsCSVActivity> controller = Robolectric.buildActivity(SaveBeaconsCSVActivity.class);
        LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix at Chauveau's position, so whichever provider the screen
        // asks, Chauveau is 0.0 NM away.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(46.1325);
            fix.setLongitude(-1.2841);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }

        SaveBeaconsCSVActivity save = controller.setup().get();
        EditText name = (EditText) save.findViewById(R.id.beacon_filename);
        // the default name is marks_ followed by the UTC date and time
        assertTrue(name.getText().toString(), name.getText().toString().matches("marks_\\d{8}_\\d{6}"));
        ListView list = save.getListView();
        assertEquals(2, list.getCount());
        // sorted by distance; the slider selects the marks within its distance
        assertEquals("Chauveau - 0.0 NM", String.valueOf(list.getItemAtPosition(0)));
        SeekBar slider = (SeekBar) save.findViewById(R.id.beacons_slider);
        // Progress 1 checks only Chauveau and progress 2 checks both, so Lavardin, at about 1.1
        // NM, lies between the two slider steps.
        slider.setProgress(1);
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        slider.setProgress(2);
        assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
        name.setText("larochelle");
        save.findViewById(R.id.beacons_save_button).performClick();

        // The file is written under external storage in SailGribApp's beacon path, named after the
        // text typed in plus .csv.
        File csv = new File(Environment.getExternalStorageDirectory(), SailGribApp.getBeaconPath() + "/larochelle.csv");
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals("name,comment,light,latitude,longitude,image_filename", lines.get(0));
        // A header plus one line per selected mark gives 3 lines; coordinates are written with six
        // decimals, so 46.1325 becomes 46.132500.
        assertEquals(3, lines.size());
        assertEquals("Chauveau,south cardinal,Q(6)+LFl 15s,46.132500,-1.284100,beacon_cardinal_south.png", lines.get(1));

        // Emptying the database makes the final count of 2 come only from the import.
        db.deleteAll();
        assertEquals(0, db.getBeaconCount());
        LoadBeaconsActivity load = Robolectric.buildActivity(LoadBeaconsActivity.class).setup().get();
        // the exported file is offered for import
        ListView files = load.getListView();
        assertEquals(1, files.getCount());
        assertTrue(String.valueOf(files.getItemAtPosition(0)).contains("larochelle.csv"));
        shadowOf(files).performItemClick(0);
        // the import runs as an AsyncTask
        for (int i = 0; i < 100 && !load.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(load.isFinishing());

        assertEquals(2, db.getBeaconCount());
        Beacon b = find("Lavardin");
        assertEquals("Fl(2) 6s", b.getLight());
        // The tolerance of 1e-6 fits the six decimals the CSV keeps.
        assertEquals(46.1281, b.getLatitude(), 1e-6);
        assertEquals(-1.2583, b.getLongitude(), 1e-6);
        assertEquals("beacon_mark_isolated_danger.png", b.getImage_filename());
    }
}
