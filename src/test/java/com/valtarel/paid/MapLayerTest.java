/*
 * Robolectric tests that start MainActivity offline and drive its map layer controls. Most tests
 * click the map's layer button to open the layer panel, pick a radio button, and check the
 * map_style and map_layer_index preferences along with the tile source and tile overlays of the
 * map view. setUp must run before each test because every test reads views, the fragment manager
 * and the map view through the activity it starts. The other tests cover cancelling the login
 * dialog shown for map_style "7", the NOAA offer on a first run in the United States, and the grib
 * checkboxes hidden when no grib is loaded.
 */
package com.valtarel.paid;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The layer chooser (LayerFragment) opened from the map's layer button switches the base
 * layer through map_style.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
public class MapLayerTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // Permissions and offline mode are set before startMain so they are in place when the
        // activity starts; the United States test undoes markNotFirstRun by removing
        // ChangeLog.VERSION_KEY.
        CoreTestSupport.grantPermissionsAndGoOffline();
        CoreTestSupport.markNotFirstRun();
        ActivityController<MainActivity> c = CoreTestSupport.startMain();
        main = c.get();
    }

    private RadioGroup openLayerChooser() {
        main.findViewById(R.id.map_layer).performClick();
        // The click only queues the fragment transaction, so it is run here; otherwise
        // findFragmentById could still return null.
        main.getFragmentManager().executePendingTransactions();
        assertNotNull("the layer panel is shown", main.fragmentManager.findFragmentById(R.id.layer_fragment_container));
        // layer_group belongs to the panel's view, so it can be looked up only after the fragment
        // is attached.
        return main.findViewById(R.id.layer_group);
    }

    // index is the child position inside the group; idling afterwards lets the click's handlers
    // write preferences and change the tile source before the caller asserts.
    private void choose(RadioGroup group, int index) {
        ((RadioButton) group.getChildAt(index)).performClick();
        CoreTestSupport.idle();
    }

    @Test
    public void choosingALayerWritesMapStyleAndSwitchesTheTileSource() {
        // Before any choice the base layer is MAPNIK.
        assertEquals(TileSourceFactory.MAPNIK.name(), main.mapView.getTileProvider().getTileSource().name());

        RadioGroup group = openLayerChooser();
        // Index 4 is stored twice with different types: map_style as the string "4" and
        // map_layer_index as the int 4.
        choose(group, 4);
        assertEquals("4", CoreTestSupport.prefs().getString("map_style", "0"));
        assertEquals(4, CoreTestSupport.prefs().getInt("map_layer_index", 0));
        ITileSource noaa = main.mapView.getTileProvider().getTileSource();
        assertTrue(noaa instanceof OnlineTileSourceBase);
        // The URL built for a sample tile must point at the NOAA chart tile service.
        assertTrue(((OnlineTileSourceBase) noaa).getTileURLString(new org.osmdroid.tileprovider.MapTile(3, 1, 2))
                .contains("tileservice.charts.noaa.gov"));

        // seamarks over OpenStreetMap: the seamark tiles are an overlay above the static ones
        choose(group, 1);
        assertEquals(TileSourceFactory.MAPNIK.name(), main.mapView.getTileProvider().getTileSource().name());
        // Index 1 keeps MAPNIK as the base and adds exactly one seamark TilesOverlay.
        assertEquals(1, countSeamarkOverlays());

        // back to the plain map: the seamark overlay goes away
        choose(group, 0);
        assertEquals(0, countSeamarkOverlays());
        StartTest.assertStaticOverlaySlots(main.mapView.getOverlays());

        // the layer button closes the panel again
        main.findViewById(R.id.map_layer).performClick();
        main.getFragmentManager().executePendingTransactions();
        // A second click on the layer button removes the panel fragment, so the button toggles the
        // panel.
        assertNull(main.fragmentManager.findFragmentById(R.id.layer_fragment_container));
    }

    @Test
    public void cancellingTheChartSdkLoginPutsTheMapBackOnLayer0() {
        // The test expects that writing map_style "7" with commit() brings up the login dialog
        // that is checked next.
        CoreTestSupport.prefs().edit().putString("map_style", "7").commit();
        android.app.AlertDialog login = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_message_brinotor_login), org.robolectric.Shadows.shadowOf(login).getMessage());
        // Pressing the negative button must reset map_style to "0" and hide ll_brinotor_map.
        login.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        CoreTestSupport.idle();
        assertEquals("0", CoreTestSupport.prefs().getString("map_style", ""));
        assertEquals(View.GONE, main.findViewById(R.id.ll_brinotor_map).getVisibility());
    }

    /** A first run in the United States offers the NOAA charts, and yes sets them. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void firstRunInTheUnitedStatesOffersNoaaCharts() {
        // Removing the version key makes the second startMain run as a first run; the en-rUS
        // qualifier supplies the United States locale that the offer depends on.
        CoreTestSupport.prefs().edit().remove(ChangeLog.VERSION_KEY).commit();
        CoreTestSupport.startMain();
        // main still refers to the activity from setUp and is used here only to resolve the
        // message text that shownDialog looks for.
        CoreTestSupport.shownDialog(main.getString(R.string.dialog_message_set_tiles_to_noaa)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        assertEquals("4", CoreTestSupport.prefs().getString("map_style", "0"));
    }

    @Test
    public void gribLayerBoxesAreHiddenWithoutALoadedGrib() {
        // grib_loaded is written before the panel opens so the value is already stored when the
        // panel's checkboxes are shown.
        CoreTestSupport.prefs().edit().putBoolean("grib_loaded", false).commit();
        openLayerChooser();
        assertEquals(View.GONE, main.findViewById(R.id.sv_layer_checkbox).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cb_wind).getVisibility());
    }

    private int countSeamarkOverlays() {
        int n = 0;
        for (Overlay o : main.mapView.getOverlays()) {
            // MinimapOverlay is excluded because the check counts it as a TilesOverlay too; what
            // remains are the seamark overlays.
            if (o instanceof TilesOverlay && !(o instanceof org.osmdroid.views.overlay.MinimapOverlay)) {
                n++;
            }
        }
        return n;
    }
}
