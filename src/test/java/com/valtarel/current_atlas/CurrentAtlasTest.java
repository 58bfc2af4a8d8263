package com.valtarel.current_atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.valtarel.chart.ShadowSpinnerSelectsOnLayout;
import com.valtarel.chart.ShadowZoomButtonsController;
import com.valtarel.nmea.CurrentAtlasMath;
import com.valtarel.paid.CoreTestSupport;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;
import com.valtarel.paid.ShadowLocationManagerTarget29;
import com.valtarel.paid.ShadowToastTarget29;
import com.valtarel.tide.DB_Tides;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Current atlas: chooser and info screens, the import of the chosen atlas, the arrows of the
 * overlay, the current at a point for routing and the instruments, the pack shop (unpaid); and the
 * interpolation rules (minutes from high water, coefficient, position).
 * Data: src/main/assets/current (atlas 1 "Pertuis Aval", free, a 4 x 5 grid of 0.1°, reference
 * harbour 1, high-water steps -360..360 min by 60, coefficients 45 and 95, u = c·(1 + 0.1·column)
 * ·cos(π·dt/372.5), v = 0.3·c·(1 + 0.1·column)·sin(π·dt/372.5), c = 0.4 at 45 and 1.0 at 95;
 * atlas 2 in the paid pack "Kerbrume pack").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSpinnerSelectsOnLayout.class, ShadowZoomButtonsController.class, ShadowLocationManagerTarget29.class, ShadowToastTarget29.class })
public class CurrentAtlasTest {

	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { DB_Current_atlas$OpenHelper.class, Class.forName("com.valtarel.tide.DB_Tides$OpenHelper") }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("sailgrib_free_paid", "1").commit();
		// the tide harbours (reference harbour of the atlas and the coefficient harbour)
		new DB_Tides((Activity) null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private CurrentAtlasChooserActivity openChooser() {
		Intent intent = new Intent(context, CurrentAtlasChooserActivity.class);
		intent.putExtra("centerLat", 46.15);
		intent.putExtra("centerLon", -1.3);
		return Robolectric.buildActivity(CurrentAtlasChooserActivity.class, intent).setup().get();
	}

	/** Chooses every owned atlas in the chooser and imports it as the map does. */
	private DB_Current_atlas chooseAndImport(Activity host, MapView mapView) throws Exception {
		CurrentAtlasChooserActivity chooser = openChooser();
		chooser.findViewById(R.id.buttonAll).performClick();
		chooser.findViewById(R.id.buttonLoad).performClick();
		DB_Current_atlas db = new DB_Current_atlas(context, host, mapView);
		db.populateCurrent();
		waitForImport();
		return db;
	}

	private void waitForImport() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!prefs.getBoolean("current_atlas_loaded", false) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// The chooser lists the owned atlases; the chosen one is imported.
	@Test
	public void chosenAtlasIsImported() throws Exception {
		ShadowPausedAsyncTask.reset();
		CoreTestSupport.grantPermissionsAndGoOffline();
		CoreTestSupport.markNotFirstRun();
		ActivityController<MainActivity> controller = CoreTestSupport.startMain();
		CurrentAtlasChooserActivity chooser = openChooser();
		ListView list = chooser.getListView();
		// the free atlas only: the pack atlas is not bought
		assertEquals(1, list.getCount());
		assertTrue(list.getItemAtPosition(0).toString().contains("Pertuis Aval"));
		assertFalse(list.isItemChecked(0));
		chooser.findViewById(R.id.buttonAll).performClick();
		chooser.findViewById(R.id.buttonLoad).performClick();
		assertTrue(prefs.getBoolean("request_to_load_current_atlas", false));
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

		// back on the map, the first import runs at once
		controller.pause().stop().restart().start().resume();
		waitForImport();
		assertEquals(4 * 5 * 13 * 2, new DB_Current_atlas().getCurrentCount(1));
		assertEquals(android.view.View.GONE, controller.get().findViewById(R.id.pBar).getVisibility());
	}

	// The drawer's current atlas switch, no atlas loaded yet, opens the info screen at the map
	// centre; it loads all atlases or hands on to the chooser.
	@Test
	public void infoScreenLoadsAllOrOpensTheChooser() {
		CoreTestSupport.grantPermissionsAndGoOffline();
		CoreTestSupport.markNotFirstRun();
		MainActivity main = CoreTestSupport.startMain().get();
		main.mapView.getController().setCenter(new org.osmdroid.util.GeoPoint(46.15, -1.3));
		android.support.design.widget.NavigationView nav = main.findViewById(R.id.navigation_view);
		((android.widget.CompoundButton) nav.getMenu().findItem(R.id.nav_show_current_atlases).getActionView()).setChecked(true);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CurrentAtlasInfoActivity.class.getName(), intent.getComponent().getClassName());
		CurrentAtlasInfoActivity info = Robolectric.buildActivity(CurrentAtlasInfoActivity.class, intent).setup().get();
		info.findViewById(R.id.buttonSubset).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals(CurrentAtlasChooserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(46.15, started.getDoubleExtra("centerLat", 0), 0.01);

		info.findViewById(R.id.buttonAll).performClick();
		assertEquals(1, info.atlasDb.getAtlasStatus(1));
		assertTrue(prefs.getBoolean("request_to_load_current_atlas", false));
		assertTrue(info.isFinishing());
	}

	// After the import the overlay computes one arrow per grid point at the chosen time, and
	// the current at a point reaches routing (overlay) and the instruments (CurrentAtlasMath).
	@Test
	public void overlayArrowsAndCurrentAtAPoint() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = new MapView(host);
		chooseAndImport(host, mapView);

		CurrentsOverlay overlay = new CurrentsOverlay(context, host, mapView);
		DateTime time = new DateTime(2024, 6, 1, 10, 0, DateTimeZone.UTC);
		prefs.edit().putLong("currentsOverlayUpdateDateTimeMilli", time.getMillis()).commit();
		overlay.updateOverlay(time, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CurrentsOverlay.isDoDraw(overlay));
		// one arrow per grid point of each loaded atlas (4 x 5 and 3 x 3)
		assertEquals(20 + 9, CurrentsOverlay.getCurrentPoints(overlay).size());

		double[] routing = overlay.getCurrentFull(46.15, -1.35, time.getMillis());
		double[] instruments = CurrentAtlasMath.getCurrentFull(46.15, -1.35, time.getMillis());
		assertTrue(routing[2] > 0);
		assertEquals(routing[0], instruments[0], 1e-9);
		assertEquals(routing[1], instruments[1], 1e-9);
		assertEquals(routing[2], Math.hypot(routing[0], routing[1]) * 3600 / 1852, 1e-9);
		// outside every loaded atlas: no current
		assertEquals(0.0, overlay.getCurrentFull(43.0, -3.0, time.getMillis())[2], 0);
	}

	// The pack shop lists the pack and refuses the purchase as unpaid.
	@Test
	public void packShopAnswersUnpaid() {
		CurrentPackPurchaseActivity shop = Robolectric.buildActivity(CurrentPackPurchaseActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = shop.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		CurrentPack pack = (CurrentPack) list.getAdapter().getItem(0);
		assertEquals("Kerbrume pack", pack.getName());
		assertFalse(pack.isOwned());

		ShadowAlertDialog.reset();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertFalse(new DB_Current_atlas().isAtlasOwned("Baie de Kerbrume"));
	}

	private static double u(double c, int column, int dt) {
		return c * (1 + 0.1 * column) * Math.cos(Math.PI * dt / 372.5);
	}

	// Rule: between stored steps the current is blended linearly in minutes from high water, then
	// between the 45 and 95 coefficients; at a position between grid points, bilinearly.
	@Test
	public void currentIsInterpolatedByTimeCoefficientAndPosition() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DB_Current_atlas db = chooseAndImport(host, new MapView(host));

		// 90 min after high water, coefficient 70: halfway between the 60 and 120 min grids, then
		// halfway between the 45 (c 0.4) and 95 (c 1.0) grids
		double u45 = (u(0.4, 0, 60) + u(0.4, 0, 120)) / 2, u95 = (u(1.0, 0, 60) + u(1.0, 0, 120)) / 2;
		double expected = u45 + (u95 - u45) * (70 - 45) / 50.0;
		ArrayList<CurrentPoint> points = db.getAllCurrentPoints(1, 90, 70);
		assertEquals(20, points.size());
		// first point: 46.3 N, 1.5 W (column 0)
		assertEquals(46.3, points.get(0).getLatitude(), 1e-9);
		assertEquals(expected, points.get(0).getUCurr(), 1e-3);

		// at a stored step and coefficient the stored value comes back
		assertEquals(u(1.0, 0, 120), db.getAllCurrentPoints(1, 120, 95).get(0).getUCurr(), 1e-3);

		// between the columns 0 and 1 and two rows: the mean of the four corners
		double[] uv = db.getCurrentPoint(46.15, -1.45, 1, 70, 90);
		assertEquals(expected * 1.05, uv[0], 2e-3);
	}
}
