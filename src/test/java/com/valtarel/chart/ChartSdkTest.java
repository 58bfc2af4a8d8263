/*
 * Opens the charts page of SettingsActivity and drives the chart-SDK backup, restore and login
 * preferences under Robolectric. setUp makes AsyncTasks run on the calling thread and sets
 * sailgrib_free_paid to 1. It registers storage stats for external storage and derives the SDK
 * chart folder, from the package name, and the backup folder under sailgrib. tearDown restores the
 * AsyncTask executor. click fires a preference's click listener and returns the dialog it opened,
 * and each test presses buttons on that dialog.
 */
package com.valtarel.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.SettingsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Chart SDK from its settings: backup and restore of its chart folder copy real files; the
 * login runs on the SDK stand-in, which stays logged out (the purchase gate is SettingsTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class ChartSdkTest {

	private SharedPreferences prefs;
	private File sdkCharts;
	private File backup;

	@Before
	public void setUp() {
		// Runnable::run runs each AsyncTask's work at once on the calling thread, so one looper
		// idle after a button press is enough to finish a copy.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("sailgrib_free_paid", "1").commit();
		File ext = Environment.getExternalStorageDirectory();
		// Registers 100000 blocks with 50000 free and 50000 available for external storage, so
		// space checks see room for the copies.
		ShadowStatFs.registerStats(ext, 100000, 50000, 50000);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The SDK chart folder nests the package name twice:
		// android/data/<package>/files/<package>/brinotor/charts.
		sdkCharts = new File(ext, "android/data/" + pkg + "/files/" + pkg + "/brinotor/charts");
		backup = new File(ext, "sailgrib/brinotor_backup");
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private PreferenceFragment openChartSettings() {
		Intent intent = new Intent(SailGribApp.getAppContext(), SettingsActivity.class);
		intent.putExtra("centerLat", 46.1);
		intent.putExtra("centerLon", -1.2);
		// EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS opens the charts fragment directly,
		// without the header list.
		intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment");
		intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The first fragment of the activity is taken as the charts page.
		return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
	}

	private static AlertDialog click(PreferenceFragment f, String key) {
		// Resetting first means getLatestAlertDialog can only return a dialog opened by this
		// click.
		ShadowAlertDialog.reset();
		Preference p = f.findPreference(key);
		assertNotNull(key, p);
		// The listener must return true, that is, report the click as handled.
		assertTrue(p.getOnPreferenceClickListener().onPreferenceClick(p));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	// The SDK's charts are backed up to the backup folder and restored from it.
	@Test
	public void backupAndRestoreCopyTheChartFolder() throws Exception {
		prefs.edit().putBoolean("isPremium", true).commit();
		write(new File(sdkCharts, "cell_a.nv2"), "chart cell A");
		// A file inside tiles/ checks that subfolders are copied as well.
		write(new File(sdkCharts, "tiles/cell_b.nv2"), "chart cell B");
		PreferenceFragment f = openChartSettings();

		AlertDialog confirm = click(f, "backup_brinotor_charts");
		// The confirmation text must name the backup folder's absolute path.
		assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains(backup.getAbsolutePath()));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("chart cell A", new String(Files.readAllBytes(new File(backup, "cell_a.nv2").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(backup, "tiles/cell_b.nv2").exists());

		// the charts are lost, then restored from the backup
		new File(sdkCharts, "cell_a.nv2").delete();
		// Both files are deleted, so their contents after the restore can only come from the
		// backup.
		new File(sdkCharts, "tiles/cell_b.nv2").delete();
		confirm = click(f, "restore_brinotor_charts");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("chart cell A", new String(Files.readAllBytes(new File(sdkCharts, "cell_a.nv2").toPath()), StandardCharsets.UTF_8));
		assertEquals("chart cell B", new String(Files.readAllBytes(new File(sdkCharts, "tiles/cell_b.nv2").toPath()), StandardCharsets.UTF_8));
	}

	// The login goes to the SDK stand-in, which does not log in.
	@Test
	public void loginStaysLoggedOut() throws Exception {
		// isPremium is set before the settings open.
		prefs.edit().putBoolean("isPremium", true).commit();
		PreferenceFragment f = openChartSettings();
		AlertDialog login = click(f, "brinotor_login");
		login.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the login dialog is used, the SDK must still report no logged-in user.
		assertFalse(BrinotorMobileServices.isBrinotorUserLoggedIn());
	}
}
