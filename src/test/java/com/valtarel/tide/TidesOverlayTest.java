/*
 * Imports the tide database, lays out an 800 by 800 pixel map at zoom 9 centred on 46.15 N, 1.15
 * W, and runs TidesOverlay's update so its markers land in the map's overlay list. The marker
 * titles are checked against the harbours expected in that area. A tap fed straight to the gesture
 * listener must then start TideShowActivity with the harbour's latitude. Background tasks run
 * inline and the main looper is idled after each step, so results are read without waiting.
 */
package com.valtarel.tide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.valtarel.chart.ShadowZoomButtonsController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Tides: the tide markers on the map (TidesOverlay needs MainActivity's class, so this test
 * stands apart from TideTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZoomButtonsController.class)
public class TidesOverlayTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		// Clears the helper's static sharedInstance through reflection, so this test opens its own
		// database helper rather than one left by an earlier test in the same JVM.
		Field f = DB_Tides$OpenHelper.class.getDeclaredField("sharedInstance");
		f.setAccessible(true);
		f.set(null, null);
		// AsyncTask work runs on the calling thread; tearDown resets the executor so later tests
		// get the default one.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sailgrib_free_paid", "1").commit();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private DB_Tides importTides() {
		DB_Tides db = new DB_Tides((Activity) null);
		// Delivers what the import posted to the main looper before the database is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return db;
	}

	// The harbours of the data show as tide markers near the map centre; a tap opens the tide
	// screen on that harbour.
	@Test
	public void tideMarkersShowOnTheMapAndOpenTheTideScreen() {
		importTides();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = new MapView(host);
		// Measure and layout give the map a fixed 800 pixel square, so the area around the centre
		// that the overlay fills with markers is defined.
		mapView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, 800, 800);
		mapView.getController().setZoom(9);
		mapView.getController().setCenter(new GeoPoint(46.15, -1.15));

		TidesOverlay tides = new TidesOverlay(host, mapView);
		tides.updateTidesOverlay(new MutableDateTime(DateTimeZone.UTC), null);
		shadowOf(Looper.getMainLooper()).idle();

		// Keeps the last ItemizedIconOverlay found; the null check below fails if the update added
		// none.
		ItemizedIconOverlay<OverlayItem> markers = null;
		for (Overlay o : mapView.getOverlays()) {
			if (o instanceof ItemizedIconOverlay) {
				markers = (ItemizedIconOverlay<OverlayItem>) o;
			}
		}
		assertNotNull(markers);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < markers.size(); i++) {
			titles.add(markers.getItem(i).getTitle());
		}
		// zoom 9: harbours and sub-harbours within the area, not the coefficient reference
		assertTrue(titles.toString(), titles.contains("Port Aval"));
		assertTrue(titles.toString(), titles.contains("Anse Claire"));
		assertFalse(titles.toString(), titles.contains("Coefficient reference"));
		// The marker count must equal the size of the overlay's own tide list.
		assertEquals(titles.size(), TidesOverlay.getTides(tides).size());

		// tap on Port Aval's marker
		int index = titles.indexOf("Port Aval");
		// Calls the listener directly, so the tap needs neither a touch event nor hit testing on
		// the map.
		new unnamed.HarborOverlayGestureListener(tides).onItemSingleTapUp(index, markers.getItem(index));
		Intent started = shadowOf((android.app.Application) context).getNextStartedActivity();
		assertEquals(TideShowActivity.class.getName(), started.getComponent().getClassName());
		// The intent carries the tapped harbour's latitude in mLatitude; the default of 0 makes a
		// missing extra fail.
		assertEquals(46.15, started.getDoubleExtra("mLatitude", 0), 1e-9);
	}

}
