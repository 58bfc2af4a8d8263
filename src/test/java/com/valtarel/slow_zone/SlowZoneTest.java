/*
 * Tests slow zones against real KML files in the slow-zone folder. setUp writes two rectangular
 * zones with box and the KML writer, and each test reads them back through the KML reader, the
 * chooser, the zone editor or the point editors. The editors work on the zone named in the
 * loaded_slowzone_files preference, which the tests set before building them. Zone efficiency is
 * stored as a fraction, 0.8, and is shown and typed as a percentage, 80. The efficiency check
 * takes latitude, then longitude.
 */
package com.valtarel.slow_zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import unnamed.SlowZonePoint;
import unnamed.SlowZonePolygon;

/**
 * Slow zones: zones written as KML keep their efficiency, the chooser selects the nearby ones
 * and saves the choice, and the routing reads the efficiency at a position.
 */
@RunWith(RobolectricTestRunner.class)
public class SlowZoneTest {

    private File zoneDir;

    /**
     * Builds a one-polygon zone covering the rectangle lat0..lat1 by lon0..lon1, named name and
     * kept in file name.kml. The ring has five points because the first corner is repeated to
     * close it. The point count and bounding box are set by hand, taking min and max so the
     * corners may come in either order; for pertuis this gives 46.0 to 46.2 N and -1.4 to -1.2 of
     * longitude.
     */
    public static SlowZone box(String name, double efficiency, double lat0, double lon0, double lat1, double lon1) {
        SlowZone zone = new SlowZone(name + ".kml");
        zone.setZoneName(name);
        zone.setPolarEfficiency(efficiency);
        SlowZonePolygon polygon = new SlowZonePolygon(name);
        double[][] pts = {{lat0, lon0}, {lat0, lon1}, {lat1, lon1}, {lat1, lon0}, {lat0, lon0}};
        for (double[] p : pts) {
            SlowZonePoint sp = new SlowZonePoint();
            sp.setLat(p[0]);
            sp.setLon(p[1]);
            polygon.addPoint(sp);
        }
        polygon.setPointCount(pts.length);
        polygon.setMinLat(Math.min(lat0, lat1));
        polygon.setMaxLat(Math.max(lat0, lat1));
        polygon.setMinLon(Math.min(lon0, lon1));
        polygon.setMaxLon(Math.max(lon0, lon1));
        zone.addPolygon(polygon);
        zone.setNumberOfPolygons(1);
        return zone;
    }

    @Before
    public void setUp() throws Exception {
        // Set before any activity is built in the tests.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The folder name comes from the app's string resources, the same folder the chooser and
        // editors list.
        zoneDir = new File(Environment.getExternalStorageDirectory(), SailGribApp.getAppContext().getString(R.string.slowzone_dir));
        zoneDir.mkdirs();
        // Pertuis, at 0.8, surrounds the chooser centre 46.15, -1.25; antilles, at 0.5, lies far
        // from it, so only pertuis counts as nearby.
        SlowZoneKmlFileWriter.writeKmlSlowZoneFile(box("pertuis", 0.8, 46.0, -1.4, 46.2, -1.2), new File(zoneDir, "pertuis.kml"));
        SlowZoneKmlFileWriter.writeKmlSlowZoneFile(box("antilles", 0.5, 15.0, -61.5, 15.5, -61.0), new File(zoneDir, "antilles.kml"));
    }

    @Test
    public void chooserSelectsNearbyZonesAndSavesTheChoice() throws Exception {
        new File(zoneDir, "empty.kml").createNewFile(); // skipped by "Nearby", listed between the two
        Intent intent = new Intent(SailGribApp.getAppContext(), SlowZoneChooserActivity.class);
        intent.putExtra("centerLat", 46.15);
        intent.putExtra("centerLon", -1.25);
        SlowZoneChooserActivity chooser = Robolectric.buildActivity(SlowZoneChooserActivity.class, intent).setup().get();
        ListView list = chooser.getListView();
        // Position 2 is pertuis.kml, after antilles.kml and empty.kml.
        assertEquals("pertuis.kml", list.getItemAtPosition(2));
        // Only the row of the zone around the centre gets checked.
        chooser.findViewById(R.id.slowzone_list_select_nearby).performClick();
        assertTrue(list.isItemChecked(2));
        assertFalse(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        chooser.findViewById(R.id.slowzone_list_save).performClick();
        // The choice is saved as file names each followed by a comma, so one zone gives
        // "pertuis.kml,".
        assertEquals("pertuis.kml,", PreferenceManager.getDefaultSharedPreferences(chooser).getString("loaded_slowzone_files", ""));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void efficiencyIsReadBackAndAppliedInsideTheZoneOnly() {
        SlowZone read = new SlowZoneKmlFileReader().getSlowZone(new File(zoneDir, "pertuis.kml"));
        assertEquals("pertuis", read.getZoneName());
        assertEquals(0.8, read.getPolarEfficiency(), 1e-9);
        // The fraction 0.8 is read back as the integer percentage 80.
        assertEquals(80, read.getPolarEfficiencyInt());
        // Five points, the closing corner included, as box wrote them.
        assertEquals(5, read.getPolygons().get(0).getPointCount());
        ArrayList<SlowZone> zones = new ArrayList<SlowZone>();
        zones.add(read);
        zones.add(new SlowZoneKmlFileReader().getSlowZone(new File(zoneDir, "antilles.kml")));
        // the routing passes latitude then longitude (OtherIsochrone)
        assertEquals(0.8, SlowZoneCheck.getSlowZoneEfficiency(46.1, -1.3, zones), 1e-9);
        assertEquals(100, SlowZoneCheck.getSlowZoneEfficiency(46.1, -1.0, zones), 0);
        assertEquals(100, SlowZoneCheck.getSlowZoneEfficiency(45.9, -1.3, zones), 0);
    }

    @Test
    public void zoneKmlNamedWithoutExtensionAndWithoutAltitudesIsReadBack() throws Exception {
        // as another KML tool writes it: a document name with no ".kml", lon,lat tuples
        File kml = new File(zoneDir, "weed.kml");
        // Coordinates come as space-separated longitude,latitude pairs with no altitude.
        java.nio.file.Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Weed</name>\n"
                + "<Placemark><name>Weed</name><description>Weed</description><Polygon><outerBoundaryIs><LinearRing>\n"
                + "<coordinates>-1.4,46.0 -1.2,46.0 -1.2,46.2 -1.4,46.2 -1.4,46.0</coordinates>\n"
                + "</LinearRing></outerBoundaryIs></Polygon></Placemark></Document></kml>\n").getBytes("UTF-8"));
        SlowZone read = new SlowZoneKmlFileReader().getSlowZone(kml);
        assertEquals("Weed", read.getZoneName());
        assertEquals(5, read.getPolygons().get(0).getPointCount());
        // The bounds are derived from the points read: highest latitude 46.2, lowest longitude
        // -1.4.
        assertEquals(46.2, read.getPolygons().get(0).getMaxLat(), 1e-6);
        assertEquals(-1.4, read.getPolygons().get(0).getMinLon(), 1e-6);
    }

    @Test
    public void zonePointThatCannotBeWrittenKeepsTheDdmEditorOpen() {
        // With "ddm", a point click opens the DDM editor.
        PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).edit()
                .putString("loaded_slowzone_files", "pertuis.kml,").putString("unit_coordinates", "ddm").commit();
        SlowZoneEditActivity edit = Robolectric.buildActivity(SlowZoneEditActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView points = (ListView) edit.findViewById(R.id.slowzone_edit_point_list);
        // populateItems lays out the list rows so a row click can be performed.
        org.robolectric.Shadows.shadowOf(points).populateItems();
        org.robolectric.Shadows.shadowOf(points).performItemClick(1);
        // The intent the edit screen started for point 1 is reused to build the editor.
        Intent intent = org.robolectric.Shadows.shadowOf(edit).getNextStartedActivity();
        SlowZonePointEditActivityDDM ddm = Robolectric.buildActivity(SlowZonePointEditActivityDDM.class, intent).setup().get();
        File kml = new File(zoneDir, "pertuis.kml");
        // Replacing the file with a folder of the same name makes the write fail.
        assertTrue(kml.delete() && kml.mkdir());   // the zone file can no longer be written
        ddm.findViewById(R.id.slow_zone_point_save_button).performClick();
        // The editor stays open and reports the failure in a toast.
        assertFalse(ddm.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Could not save the zone file"));
    }

    @Test
    public void efficiencyLeftEmptyKeepsTheEditorOpenAndADecimalOneIsSaved() {
        PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).edit()
                .putString("loaded_slowzone_files", "pertuis.kml,").commit();
        SlowZoneEditActivity edit = Robolectric.buildActivity(SlowZoneEditActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.EditText efficiency = (android.widget.EditText) edit.findViewById(R.id.slowzone_edit_efficiency);
        // An empty efficiency is rejected: the screen stays open and the file still holds 0.8.
        efficiency.setText("");
        edit.findViewById(R.id.slowzone_list_save).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(0.8, new SlowZoneKmlFileReader().getSlowZone(new File(zoneDir, "pertuis.kml")).getPolarEfficiency(), 1e-9);
        // Typed as a percentage, so 72.5 is stored as 72.5 / 100 = 0.725.
        efficiency.setText("72.5");
        edit.findViewById(R.id.slowzone_list_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(0.725, new SlowZoneKmlFileReader().getSlowZone(new File(zoneDir, "pertuis.kml")).getPolarEfficiency(), 1e-9);
    }

    @Test
    public void zonePointEditedInDdIsSavedWithTheZoneEfficiency() {
        PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).edit()
                .putString("loaded_slowzone_files", "pertuis.kml,").putString("unit_coordinates", "dd").commit();
        SlowZoneEditActivity edit = Robolectric.buildActivity(SlowZoneEditActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The stored 0.8 is shown as "80".
        assertEquals("80", ((android.widget.EditText) edit.findViewById(R.id.slowzone_edit_efficiency)).getText().toString());
        ((android.widget.EditText) edit.findViewById(R.id.slowzone_edit_name)).setText("Pertuis north");
        edit.findViewById(R.id.slowzone_list_save).performClick();
        // Saving the zone details writes the new name to the file straight away.
        assertEquals("Pertuis north", new SlowZoneKmlFileReader().getSlowZone(new File(zoneDir, "pertuis.kml")).getZoneName());
        ListView points = (ListView) edit.findViewById(R.id.slowzone_edit_point_list);
        org.robolectric.Shadows.shadowOf(points).populateItems();
        org.robolectric.Shadows.shadowOf(points).performItemClick(1);
        Intent intent = org.robolectric.Shadows.shadowOf(edit).getNextStartedActivity();
        // With "dd", the point click opens the DD editor, with the clicked row's index as pointId.
        assertEquals(SlowZonePointEditActivityDD.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("pointId", -1));

        SlowZonePointEditActivityDD dd = Robolectric.buildActivity(SlowZonePointEditActivityDD.class, intent).setup().get();
        ((android.widget.NumberPicker) dd.findViewById(R.id.lat_dd_picker)).setValue(46);
        ((android.widget.NumberPicker) dd.findViewById(R.id.lat_dec_picker)).setValue(50);
        ((android.widget.NumberPicker) dd.findViewById(R.id.lng_dd_picker)).setValue(1);
        ((android.widget.NumberPicker) dd.findViewById(R.id.lng_dec_picker)).setValue(150);
        ((android.widget.RadioButton) dd.findViewById(R.id.latPositiveRB)).setChecked(true);
        ((android.widget.RadioButton) dd.findViewById(R.id.lngNegativeRB)).setChecked(true);
        // The decimal pickers count thousandths of a degree: 46 and 50 give 46.050, 1 and 150 give
        // 1.150, and the negative longitude button makes it -1.15.
        dd.findViewById(R.id.slow_zone_point_save_button).performClick();

        SlowZone read = new SlowZoneKmlFileReader().getSlowZone(new File(zoneDir, "pertuis.kml"));
        assertEquals(46.05, read.getPolygons().get(0).getPoints().get(1).getLat(), 1e-6);
        assertEquals(-1.15, read.getPolygons().get(0).getPoints().get(1).getLon(), 1e-6);
        // Saving a point leaves the zone efficiency at 0.8.
        assertEquals(0.8, read.getPolarEfficiency(), 1e-9);
    }
}
