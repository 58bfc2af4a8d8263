package com.valtarel.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarel.iab_util.Inventory;
import com.valtarel.iab_util.Purchase;
import com.valtarel.stubserver.ChartServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Chart shop: the chart list from the chart server (the local stand-in), the list sorted by
 * distance, the download of a free MBTiles chart to the chart folder, a paid chart refused as
 * unpaid; and the rules the shop rests on (chart list parsing, ownership from the inventory file).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSpinnerSelectsOnLayout.class, ShadowZoomButtonsController.class })
public class ChartShopTest {

	private Context context;
	private SharedPreferences prefs;
	private File chartDir;
	private File served;
	private ChartServer server;

	@Before
	public void setUp() throws Exception {
		ChartTestFiles.resetChartDatabase();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		File ext = Environment.getExternalStorageDirectory();
		// the default chart folder, not made yet; 1 MB free (256 blocks of 4 kB), room for the small charts
		chartDir = new File(ext, "sailgrib/charts");
		ShadowStatFs.registerStats(ext, 100000, 256, 256);

		// the served charts: a free one near the default position (46.13 N, 1.18 W), a free one
		// off New England, a paid one near too
		served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served");
		served.mkdirs();
		ChartTestFiles.mbtiles(new File(served, "pertuis.mbtiles"), 3, 1, 2);
		ChartTestFiles.write(new File(served, "pertuis.bounds"), "-1.6,46.4,-1.0,45.9");
		ChartTestFiles.mbtiles(new File(served, "boston.mbtiles"), 3, 1, 2);
		ChartTestFiles.write(new File(served, "boston.bounds"), "-71.0,42.6,-70.5,42.2");
		ChartTestFiles.mbtiles(new File(served, "rochelle.sgtiles"), 3, 1, 2);
		ChartTestFiles.write(new File(served, "rochelle.bounds"), "-1.3,46.2,-1.1,46.1");
		server = new ChartServer(served, 0);
		server.start();
		prefs.edit().putString("chart_server_url", server.getChartListUrl()).commit();
	}

	@After
	public void tearDown() {
		server.stop();
		ShadowPausedAsyncTask.reset();
	}

	private void downloadChartList() {
		assertTrue(new ChartListFileDownload().getChartListFile());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((OfflineChart) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	// The shop lists the server's charts nearest first, downloads a free MBTiles chart to the
	// chart folder and refuses the paid one as unpaid.
	@Test
	public void shopDownloadsAFreeChartAndRefusesAPaidOne() throws Exception {
		downloadChartList();
		assertTrue(server.getLastRequestBody().contains("request_auth="));
		ChartDownloadPurchaseActivity a = Robolectric.buildActivity(ChartDownloadPurchaseActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = a.findViewById(android.R.id.list);
		List<String> names = names(list);
		assertEquals(3, names.size());
		assertEquals("boston", names.get(2));

		// the free chart near by
		int free = names.indexOf("pertuis");
		list.performItemClick(list.getAdapter().getView(free, null, list), free, free);
		shadowOf(Looper.getMainLooper()).idle();
		long id = ChartDownloadPurchaseActivity.getDownloadId(a);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
		assertEquals("http://127.0.0.1:" + server.getPort() + "/charts/pertuis.mbtiles", request.getUri().toString());

		// the download manager's part: fetch the file, then report the download complete
		File destination = new File(request.getDestination().getPath());
		destination.getParentFile().mkdirs();
		try (InputStream in = new URL(request.getUri().toString()).openStream();
				FileOutputStream out = new FileOutputStream(destination)) {
			in.transferTo(out);
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();

		File chart = new File(chartDir, "pertuis.mbtiles");
		assertTrue(chart.exists());
		assertEquals(new File(served, "pertuis.mbtiles").length(), chart.length());
		assertFalse(ChartDownloadPurchaseActivity.isDownloading(a));
		ShadowAlertDialog.reset();

		// the paid chart: the purchase is refused, nothing is downloaded
		names = names(list);
		int paid = names.indexOf("rochelle");
		list.performItemClick(list.getAdapter().getView(paid, null, list), paid, paid);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.startsWith(context.getString(com.valtarel.paid.R.string.error_purchasing))
				|| message.startsWith(context.getString(com.valtarel.paid.R.string.failed_purchase)));
		assertEquals(id, ChartDownloadPurchaseActivity.getDownloadId(a));
		assertFalse(new File(chartDir, "rochelle.sgtiles").exists());
		assertFalse(new DB_offline_charts(false).isOwned("rochelle"));
	}

	// Rule: each row of the 19-column chart list becomes one chart, the quoted polygon kept whole.
	@Test
	public void chartListRowsBecomeCharts() {
		downloadChartList();
		DB_offline_charts db = new DB_offline_charts(false);
		ArrayList<OfflineChart> charts = db.getOfflineCharts("");
		assertEquals(3, charts.size());
		OfflineChart boston = null;
		for (OfflineChart c : charts) {
			if (c.getName().equals("boston")) {
				boston = c;
			}
		}
		assertNotNull(boston);
		assertEquals("mbtiles", boston.getFormat());
		assertEquals("", boston.getSku());
		assertEquals(-71.0, boston.getWestlong(), 1e-9);
		assertEquals(42.6, boston.getNorthlat(), 1e-9);
		assertTrue(boston.getPolygon_string(), boston.getPolygon_string().startsWith("POLYGON((-71.0 42.6,"));
		assertTrue(boston.getUrl().endsWith("/charts/boston.mbtiles"));
		// the region spinner: all sources, then each source once
		assertEquals(2, db.getSources().length);
		assertEquals("NOAA - USA", db.getSources()[1]);
	}

	// Rule: a chart list that cannot be read, here gone from the device, leaves the charts as they were.
	@Test
	public void unreadableChartListKeepsTheCharts() {
		downloadChartList();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "sailgrib/chartlist.csv").delete());
		assertEquals(3, new DB_offline_charts(true).getOfflineCharts("").size());
	}

	// Rule: when billing cannot be reached, a chart bought earlier (kept in the encrypted inventory
	// file) counts as owned; the other paid charts stay locked.
	@Test
	public void ownershipComesFromTheInventoryFileWhenBillingFails() throws Exception {
		prefs.edit().putString("sailgrib_free_paid", "1").commit();
		java.lang.reflect.Constructor<Inventory> ctor = Inventory.class.getDeclaredConstructor();
		ctor.setAccessible(true);
		Inventory bought = ctor.newInstance();
		java.lang.reflect.Method add = Inventory.class.getDeclaredMethod("addPurchase", Purchase.class);
		add.setAccessible(true);
		add.invoke(bought, new Purchase("inapp", "{\"productId\":\"chart_rochelle\",\"purchaseTime\":1700000000000}", "sig"));
		new File(Environment.getExternalStorageDirectory(), "sailgrib").mkdirs();
		new InventoryFile().writeInventoryFile(bought);
		// the file is not readable as plain text
		assertFalse(new String(java.nio.file.Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "sailgrib/valtarel.inv").toPath()),
				java.nio.charset.StandardCharsets.ISO_8859_1).contains("chart_rochelle"));

		ChartTestFiles.mbtiles(new File(served, "yeu.sgtiles"), 3, 1, 2);
		// no billing service on this device
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		downloadChartList();
		DB_offline_charts db = new DB_offline_charts(false);
		assertTrue(db.isOwned("rochelle"));
		assertFalse(db.isOwned("yeu"));
	}
}
