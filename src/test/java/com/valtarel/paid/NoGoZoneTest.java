/*
 * Tests for no-go zones stored as KML files in the external storage zone folder. Before each test,
 * setUp writes a fresh reef.kml built from the square fixture. The chooser test lists that folder
 * and saves the selection to the loaded_nogozone_files preference, the reader tests parse both
 * this writer's KML and KML written by another tool, and the routing tests pass legs built by
 * leg() through NoGoZoneCheck and read back the is_at_sea and is_xing flags. The edit test renames
 * the zone, opens one point in the DD editor through the started intent, and checks that both
 * changes reach reef.kml.
 */
package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingPoint;
import com.valtarel.weather_routing.RoutingRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import unnamed.ZonePoint;
import unnamed.ZonePolygon;

/**
 * No-go zones: a zone written as KML is listed and chosen in the chooser, read back, and the
 * routing check marks the points inside it and the legs crossing it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoGoZoneTest {

    /**
     * This is the folder named by R.string.nogozones_folder_name under external storage, which the
     * chooser, reader and edit activities all read.
     */
    private File zoneDir;

    /** Square zone 46.0..46.2 N, 1.4..1.2 W. */
    static NoGoZone square(String fileName) {
        // The ring has five points because the last repeats the first to close it, which is why
        // five points are expected after reading.
        return zone(fileName, new double[][] {{46.0, -1.4}, {46.0, -1.2}, {46.2, -1.2}, {46.2, -1.4}, {46.0, -1.4}});
    }

    /** A zone of one closed polygon through the given lat/lon points. */
    static NoGoZone zone(String fileName, double[][] pts) {
        NoGoZone zone = new NoGoZone(fileName);
        // The zone name is the file name up to the first '.', so "reef.kml" gives "reef"; a name
        // with no '.' makes indexOf return -1 and substring throw.
        zone.setZoneName(fileName.substring(0, fileName.indexOf('.')));
        ZonePolygon polygon = new ZonePolygon("p1");
        // The bounds start at opposite extremes so the first point sets all four; the square ends
        // with latitude 46.0..46.2 and longitude -1.4..-1.2.
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (double[] p : pts) {
            ZonePoint zp = new ZonePoint();
            zp.setLatitude(p[0]);
            zp.setLongitude(p[1]);
            polygon.addPoint(zp);
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLon = Math.min(minLon, p[1]);
            maxLon = Math.max(maxLon, p[1]);
        }
        // The point count includes the closing point, because it is the array length.
        polygon.setPointCount(pts.length);
        polygon.setMinLatitude(minLat);
        polygon.setMaxLatitude(maxLat);
        polygon.setMinLongitude(minLon);
        polygon.setMaxLongitude(maxLon);
        zone.addPolygon(polygon);
        zone.setNumberOfPolygons(1);
        return zone;
    }

    @Before
    public void setUp() throws Exception {
        // The property is set before any activity is built, so spinners report their selection
        // after layout and not inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        zoneDir = new File(Environment.getExternalStorageDirectory(), SailGribApp.getAppContext().getString(R.string.nogozones_folder_name));
        zoneDir.mkdirs();
        // reef.kml is rewritten before every test, so edits made by one test do not carry over to
        // the next.
        NoGoZoneKmlFileWriter.writeKmlNoGoZoneFile(square("reef.kml"), new File(zoneDir, "reef.kml"));
    }

    @Test
    public void zoneKmlIsChosenInTheChooserAndReadBack() throws Exception {
        new File(zoneDir, "empty.kml").createNewFile(); // skipped by "Nearby", listed before reef
        Intent intent = new Intent(SailGribApp.getAppContext(), NoGoZoneChooserActivity.class);
        // The centre (46.1, -1.3) lies inside the reef square, and the test expects "Nearby" to
        // check reef.kml at position 1 and leave position 0 unchecked.
        intent.putExtra("centerLat", 46.1);
        intent.putExtra("centerLon", -1.3);
        NoGoZoneChooserActivity chooser = Robolectric.buildActivity(NoGoZoneChooserActivity.class, intent).setup().get();
        ListView list = chooser.getListView();
        assertEquals(2, list.getCount());
        assertEquals("reef.kml", list.getItemAtPosition(1));
        assertFalse(list.isItemChecked(1));
        chooser.findViewById(R.id.nogo_nearby_button).performClick();
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));
        chooser.findViewById(R.id.nogo_save_button).performClick();
        // The saved selection is a comma-terminated list, so a single file is stored as
        // "reef.kml,".
        assertEquals("reef.kml,", PreferenceManager.getDefaultSharedPreferences(chooser).getString("loaded_nogozone_files", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // The file is parsed again from disk, so the count and the bounds are those the reader
        // rebuilds from the file and not those of the fixture.
        NoGoZone read = new NoGoZoneKmlFileReader().getNoGoZone(new File(zoneDir, "reef.kml"));
        assertEquals(1, read.getNumberOfPolygons());
        ZonePolygon p = read.getPolygons().get(0);
        assertEquals(5, p.getPointCount());
        assertEquals(46.2, p.getMaxLatitude(), 1e-6);
        assertEquals(-1.4, p.getMinLongitude(), 1e-6);
        assertEquals(-1.2, p.getPoints().get(1).getLongitude(), 1e-6);
    }

    @Test
    public void zoneKmlNamedWithoutExtensionAndWithoutAltitudesIsReadBack() throws Exception {
        // as another KML tool writes it: a document name with no ".kml", lon,lat tuples
        File kml = new File(zoneDir, "shoal.kml");
        // The coordinates are lon,lat pairs with no altitude, so the reader must swap them to give
        // a maximum latitude of 46.2 and a minimum longitude of -1.4.
        java.nio.file.Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Shoal</name>\n"
                + "<Placemark><name>Shoal</name><description>Shoal</description><Polygon><outerBoundaryIs><LinearRing>\n"
                + "<coordinates>-1.4,46.0 -1.2,46.0 -1.2,46.2 -1.4,46.2 -1.4,46.0</coordinates>\n"
                + "</LinearRing></outerBoundaryIs></Polygon></Placemark></Document></kml>\n").getBytes("UTF-8"));
        NoGoZone read = new NoGoZoneKmlFileReader().getNoGoZone(kml);
        // The zone name comes from the document name "Shoal", which has no ".kml" to strip.
        assertEquals("Shoal", read.getZoneName());
        ZonePolygon p = read.getPolygons().get(0);
        assertEquals(5, p.getPointCount());
        assertEquals(46.2, p.getMaxLatitude(), 1e-6);
        assertEquals(-1.4, p.getMinLongitude(), 1e-6);
    }

    /**
     * Each leg starts at sea with no crossing, so any flag that differs from these values
     * afterwards was set by the check.
     */
    private static RoutingPoint leg(int id, double lat1, double lng1, double lat2, double lng2) {
        RoutingPoint p = new RoutingPoint(id);
        p.setLat1(lat1);
        p.setLng1(lng1);
        p.setLat2(lat2);
        p.setLng2(lng2);
        p.setIs_at_sea(1);
        p.setIs_xing(0);
        return p;
    }

    @Test
    public void routingCheckRejectsPointsInsideAndLegsCrossingTheZone() {
        ArrayList<NoGoZone> zones = new ArrayList<NoGoZone>();
        zones.add(new NoGoZoneKmlFileReader().getNoGoZone(new File(zoneDir, "reef.kml")));
        Isochrone iso = new Isochrone(0, 0);
        iso.addRoutingPoint(leg(1, 45.9, -1.3, 46.1, -1.3));   // ends inside
        iso.addRoutingPoint(leg(2, 46.1, -1.5, 46.1, -1.1));   // crosses
        iso.addRoutingPoint(leg(3, 45.9, -1.5, 45.9, -1.1));   // passes south of it
        RoutingRun run = new RoutingRun();
        run.addIsochrone(iso);
        // The first argument selects isochrone 0, the only one added to the run.
        NoGoZoneCheck.CheckIfNoGoZoneFast(0, run, zones, true);
        ArrayList<RoutingPoint> pts = run.getIsochrones().get(0).getCalculatedIsochronePoints();
        // Leg 1 ends at (46.1, -1.3), inside the square, so it is no longer at sea; leg 2 stays at
        // sea but is flagged as crossing; leg 3, at 45.9 N, keeps both flags.
        assertEquals(0, pts.get(0).getIs_at_sea(), 0);
        assertEquals(1, pts.get(1).getIs_at_sea(), 0);
        assertEquals(1, pts.get(1).getIs_xing(), 0);
        assertEquals(1, pts.get(2).getIs_at_sea(), 0);
        assertEquals(0, pts.get(2).getIs_xing(), 0);
        // point rule: ray casting inside the polygon, outside beside it
        assertFalse(NoGoZoneCheck.checkNoGo(46.1, -1.3));
        // checkNoGo takes no zone list and is called after CheckIfNoGoZoneFast; it returns false
        // for a point inside the square and true for (46.1, -1.1), east of it.
        assertTrue(NoGoZoneCheck.checkNoGo(46.1, -1.1));
        // Leg 2 against the square's east edge from (46.0, -1.2) to (46.2, -1.2): the leg runs
        // along 46.1 N and meets the edge at -1.2.
        assertTrue(NoGoZoneCheck.intersects(46.1, -1.5, 46.1, -1.1, 46.0, -1.2, 46.2, -1.2));
    }

    @Test
    public void routingCheckKeepsALegPassingBesideAZoneEdgeOfConstantLatitude() {
        // triangle whose south edge runs along 46 N from 2 W to 1 W
        ArrayList<NoGoZone> zones = new ArrayList<NoGoZone>();
        // The triangle is closed with four points, so its south edge runs from -2.0 to -1.0 along
        // 46.0.
        zones.add(zone("shoal.kml", new double[][] {{46.0, -2.0}, {46.0, -1.0}, {47.0, -1.5}, {46.0, -2.0}}));
        Isochrone iso = new Isochrone(0, 0);
        // Latitude 46.0 is half way from 45.5 to 46.5, so the leg is there at -0.5 + 0.5 × (-1.0 -
        // -0.5) = -0.75, east of the edge's end at -1.0.
        iso.addRoutingPoint(leg(1, 45.5, -0.5, 46.5, -1.0));   // crosses 46 N at 0.75 W, east of the edge
        RoutingRun run = new RoutingRun();
        run.addIsochrone(iso);
        NoGoZoneCheck.CheckIfNoGoZoneFast(0, run, zones, true);
        RoutingPoint p = run.getIsochrones().get(0).getCalculatedIsochronePoints().get(0);
        // Neither flag may change, because the leg crosses the latitude of the edge outside the
        // edge's span.
        assertEquals(1, p.getIs_at_sea(), 0);
        assertEquals(0, p.getIs_xing(), 0);
    }

    @Test
    public void zonePointEditedInDdIsSavedToItsKml() {
        // The "dd" units choice is why a point click below opens NoGoZonePointEditActivityDD.
        PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).edit()
                .putString("loaded_nogozone_files", "reef.kml,").putString("unit_coordinates", "dd").commit();
        NoGoZoneEditActivity edit = Robolectric.buildActivity(NoGoZoneEditActivity.class).setup().get();
        ((android.widget.EditText) edit.findViewById(R.id.nogozone_name_edit)).setText("Reef north");
        // Saving writes the new name into reef.kml, which is then read back from disk.
        edit.findViewById(R.id.save_nogozone).performClick();
        assertEquals("Reef north", new NoGoZoneKmlFileReader().getNoGoZone(new File(zoneDir, "reef.kml")).getZoneName());
        ListView points = (ListView) edit.findViewById(R.id.zone_point_list);
        // The shadow's populateItems fills the list before the five points are counted and an item
        // is clicked.
        shadowOf(points).populateItems();
        assertEquals(5, points.getCount());
        // Row 1 is the point (46.0, -1.2), and its index is passed as the pointId extra.
        shadowOf(points).performItemClick(1);
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(NoGoZonePointEditActivityDD.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("pointId", -1));

        // The editor is built from the captured intent, so it shows point 1, whose latitude
        // degrees are 46.
        NoGoZonePointEditActivityDD dd = Robolectric.buildActivity(NoGoZonePointEditActivityDD.class, intent).setup().get();
        assertEquals(46, ((NumberPicker) dd.findViewById(R.id.lat_deg_dd)).getValue());
        ((NumberPicker) dd.findViewById(R.id.lat_deg_dd)).setValue(46);
        ((NumberPicker) dd.findViewById(R.id.lat_min_dd)).setValue(50);
        ((NumberPicker) dd.findViewById(R.id.lon_deg_dd)).setValue(1);
        ((NumberPicker) dd.findViewById(R.id.lon_min_dd)).setValue(150);
        ((RadioButton) dd.findViewById(R.id.northRadio_dd)).setChecked(true);
        ((RadioButton) dd.findViewById(R.id.westRadio_dd)).setChecked(true);
        // The minute pickers hold thousandths of a degree: latitude 46 with 50 gives 46.05, and
        // longitude 1 with 150 and West checked gives -1.15.
        dd.findViewById(R.id.save_nogozone).performClick();

        ZonePolygon p = new NoGoZoneKmlFileReader().getNoGoZone(new File(zoneDir, "reef.kml")).getPolygons().get(0);
        assertEquals(46.05, p.getPoints().get(1).getLatitude(), 1e-6);
        assertEquals(-1.15, p.getPoints().get(1).getLongitude(), 1e-6);
        // Point 2 must keep its latitude of 46.2, so only the edited point is rewritten.
        assertEquals(46.2, p.getPoints().get(2).getLatitude(), 1e-6);
    }
}
