/*
 * Covers the chart chooser and the chart layers under Robolectric with native graphics, so tile
 * bitmaps have real pixels to read. setUp resets the chart database, creates sailgrib/charts under
 * external storage, marks storage mounted and points custom_chart_directory at that folder.
 * ChartTestFiles builds small chart files there with a tile at zoom 3, x 1, y 2. Layer tests find
 * the map's TilesOverlay, read its private tile provider by reflection and poll it with
 * waitForTile. waitForTile retries until a drawable appears or the time runs out, so a null result
 * means no tile was shown in that time.
 */
package com.valtarel.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.valtarel.paid.R;
import com.valtarel.stubserver.ChartServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Offline charts: the chooser of the charts to show, the MBTiles layer and its tiles, the
 * SGTiles layer showing owned charts only, and the NOAA online layer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowZoomButtonsController.class)
public class ChartLayersTest {

	private Context context;
	private SharedPreferences prefs;
	private File chartDir;

	@Before
	public void setUp() throws Exception {
		ChartTestFiles.resetChartDatabase();
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		chartDir = new File(Environment.getExternalStorageDirectory(), "sailgrib/charts");
		chartDir.mkdirs();
		// osmdroid reads archives only from mounted storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// commit, so the chart folder preference is written before any screen or layer reads it.
		prefs.edit().putString("custom_chart_directory", chartDir.getAbsolutePath()).commit();
	}

	// The chooser lists the chart files of the chart folder and keeps the chosen ones.
	@Test
	public void chooserKeepsTheChosenCharts() throws Exception {
		ChartTestFiles.mbtiles(new File(chartDir, "bay.mbtiles"), 3, 1, 2);
		ChartTestFiles.mbtiles(new File(chartDir, "approach.mbtiles"), 3, 1, 2);
		ChartTestFiles.write(new File(chartDir, "notes.txt"), "not a chart");
		// loaded_mbtiles_charts is a list of file names, each followed by a comma; here only bay
		// is chosen.
		prefs.edit().putString("loaded_mbtiles_charts", "bay.mbtiles,").commit();

		Intent intent = new Intent(context, ChartChooserActivity.class);
		intent.putExtra("centerLat", 46.1);
		intent.putExtra("centerLon", -1.2);
		ChartChooserActivity a = Robolectric.buildActivity(ChartChooserActivity.class, intent).setup().get();

		// Only two entries are listed because notes.txt is not a chart; approach sorts first, so
		// the checked entry at index 1 is bay.
		assertEquals(2, a.getListView().getCount());
		assertEquals("approach.mbtiles", a.getListView().getItemAtPosition(0));
		assertTrue(a.getListView().isItemChecked(1));
		assertTrue(!a.getListView().isItemChecked(0));

		((Button) a.findViewById(R.id.trackrecorder_selectall)).performClick();
		((Button) a.findViewById(R.id.trackrecorder_ok)).performClick();
		// After select all and OK, the saved list holds both names in list order, each followed by
		// a comma.
		assertEquals("approach.mbtiles,bay.mbtiles,", prefs.getString("loaded_mbtiles_charts", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	// Charts deselected in the chooser (its result sets refresh_mapview) leave the map as it comes back.
	@Test
	@Config(shadows = {com.valtarel.paid.ShadowLocationManagerTarget29.class, com.valtarel.paid.ShadowToastTarget29.class, ShadowZoomButtonsController.class})
	public void chartDeselectedInTheChooserLeavesTheMap() throws Exception {
		com.valtarel.paid.CoreTestSupport.grantPermissionsAndGoOffline();
		com.valtarel.paid.CoreTestSupport.markNotFirstRun();
		ChartTestFiles.mbtiles(new File(chartDir, "bay.mbtiles"), 3, 1, 2);
		// Starts with bay loaded, so the main map first shows its tile.
		prefs.edit().putString("map_style", "2").putString("loaded_mbtiles_charts", "bay.mbtiles,").commit();
		org.robolectric.android.controller.ActivityController<com.valtarel.paid.MainActivity> c = com.valtarel.paid.CoreTestSupport.startMain();
		assertNotNull(waitForTile(providerOf(chartOverlay(c.get().mapView)), new MapTile(3, 1, 2), 5000));
		// Emptying the list and setting refresh_mapview is what the chooser's result leaves
		// behind; pausing and resuming MainActivity then rebuilds the map, and the tile must not
		// appear within 1 s.
		prefs.edit().putString("loaded_mbtiles_charts", "").putBoolean("refresh_mapview", true).commit();
		c.pause().resume();
		assertNull(waitForTile(providerOf(chartOverlay(c.get().mapView)), new MapTile(3, 1, 2), 1000));
	}

	/**
	 * Returns the first TilesOverlay on the map, or null when there is none.
	 */
	private static TilesOverlay chartOverlay(MapView mapView) {
		for (Overlay o : mapView.getOverlays()) if (o instanceof TilesOverlay) return (TilesOverlay) o;
		return null;
	}

	/**
	 * TilesOverlay keeps its provider in the private field mTileProvider, read here by reflection.
	 */
	private static MapTileProviderBase providerOf(TilesOverlay overlay) throws Exception {
		Field f = TilesOverlay.class.getDeclaredField("mTileProvider");
		f.setAccessible(true);
		return (MapTileProviderBase) f.get(overlay);
	}

	/**
	 * Asks once before any wait, so an already cached tile returns at once; after that it sleeps
	 * 50 ms, idles the main looper and asks again until the deadline.
	 */
	private static Drawable waitForTile(MapTileProviderBase provider, MapTile tile, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		Drawable d = provider.getMapTile(tile);
		while (d == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			d = provider.getMapTile(tile);
		}
		return d;
	}

	// The tile lookup rule: the MBTiles layer shows the tile stored for the map's tile,
	// its row counted from the south (TMS) as the format stores it.
	@Test
	public void mbtilesLayerShowsTheStoredTile() throws Exception {
		ChartTestFiles.mbtiles(new File(chartDir, "bay.mbtiles"), 3, 1, 2);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = new MapView(host);

		// missing.mbtiles does not exist; the layer must still serve bay's tile.
		Mbtile layer = new Mbtile(mapView, new ArrayList<>(Arrays.asList("bay.mbtiles", "missing.mbtiles")));
		layer.addOverlay();
		TilesOverlay overlay = null;
		// Keeps the last TilesOverlay found.
		for (Overlay o : mapView.getOverlays()) {
			if (o instanceof TilesOverlay) {
				overlay = (TilesOverlay) o;
			}
		}
		assertNotNull(overlay);

		// The map asks for row 2 at zoom 3; with 8 rows counted from the south, the stored row is
		// 8 - 1 - 2 = 5.
		Drawable tile = waitForTile(providerOf(overlay), new MapTile(3, 1, 2), 5000);
		assertNotNull("tile (3,1,2) read from the chart", tile);
		Bitmap bitmap = ((BitmapDrawable) tile).getBitmap();
		assertEquals(256, bitmap.getWidth());
		// The tile must be 256 px wide and red at its centre, the colour the test expects the
		// chart to hold.
		assertEquals(Color.RED, bitmap.getPixel(128, 128));
		layer.detach();
	}

	// A SGTiles chart the chart database does not list as owned is not shown.
	@Test
	public void sgtilesLayerSkipsChartsNotOwned() throws Exception {
		// The file is an MBTiles database under the .sgtiles name; after the reset in setUp the
		// chart database does not list it as owned.
		ChartTestFiles.mbtiles(new File(chartDir, "paid.sgtiles"), 3, 1, 2);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = new MapView(host);

		Sgtile layer = new Sgtile(mapView, new ArrayList<>(Arrays.asList("paid.sgtiles")));
		layer.addOverlay();
		TilesOverlay overlay = null;
		for (Overlay o : mapView.getOverlays()) {
			// The overlay is matched by the mTilesOverlay type, then used as a TilesOverlay.
			if (o instanceof mTilesOverlay) {
				overlay = (TilesOverlay) o;
			}
		}
		assertNotNull(overlay);
		// No tile may appear within 1 s.
		assertNull(waitForTile(providerOf(overlay), new MapTile(3, 1, 2), 1000));
	}

	// The NOAA layer draws the chart tiles of its tile server (the chart stand-in here).
	@Test
	public void noaaLayerDrawsTilesOfItsServer() throws Exception {
		File served = new File(context.getCacheDir(), "served");
		// The folder layout zoom/x/y makes the server return this file for MapTile(5, 15, 11).
		File png = new File(served, "tiles/5/15/11.png");
		png.getParentFile().mkdirs();
		java.nio.file.Files.write(png.toPath(), ChartTestFiles.png(0, 255, 0));
		ChartServer server = new ChartServer(served, 0);
		server.start();
		// The tile URL is set before the NOAA layer is built and enabled.
		prefs.edit().putString("noaa_tile_server_url", server.getTileUrl()).commit();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = new MapView(host);
		new NoaaOnline(mapView).enable();
		// Polls the map's own tile provider for up to 10 s, since this tile comes over HTTP.
		Drawable tile = waitForTile(mapView.getTileProvider(), new MapTile(5, 15, 11), 10000);
		// The server is stopped before the asserts, so a failing assert does not leave it running.
		server.stop();
		assertNotNull("tile (5,15,11) from the tile server", tile);
		assertEquals(Color.GREEN, ((BitmapDrawable) tile).getBitmap().getPixel(128, 128));
	}
}
