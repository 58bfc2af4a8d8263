package com.valtarel.tide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valtarel.paid.R;
import com.valtarel.paid.SearchHarborActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.TideEntry;

/**
 * Tides: the tide screen, the harbour search, and the rules they
 * rest on (harmonic height, high/low water search, secondary-port corrections, nearest harbour).
 * Data: src/main/assets/tides_data (made-up harbours: 1 Port Aval, 3 Ile Verte, -1 Anse Claire
 * tied to Port Aval, 0 the coefficient reference).
 */
@RunWith(RobolectricTestRunner.class)
public class TideTest {

	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// one database per test: forget the helper singleton of the previous test
		Field f = DB_Tides$OpenHelper.class.getDeclaredField("sharedInstance");
		f.setAccessible(true);
		f.set(null, null);
		// run the import tasks in place
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("sailgrib_free_paid", "1").putBoolean("use_gmt", true).commit();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private DB_Tides importTides() {
		DB_Tides db = new DB_Tides((Activity) null);
		shadowOf(Looper.getMainLooper()).idle();
		return db;
	}

	private static String hhmm(DateTime t) {
		return DateTimeFormat.forPattern("HH'h'mm").withZone(DateTimeZone.UTC).print(t);
	}

	/** The HW/LW rows of the table, as "type|time|height". */
	private static List<String> tableRows(Activity a) {
		TableLayout table = a.findViewById(R.id.tableLayoutTide);
		List<String> rows = new ArrayList<>();
		for (int i = 1; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			rows.add(((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText() + "|"
					+ ((TextView) row.getChildAt(2)).getText());
		}
		return rows;
	}

	// The tide screen opened on a harbour shows that day's waters; the date picker and the
	// swipe change the day.
	@Test
	public void tideScreenShowsTheDayAndFollowsDatePickerAndSwipe() {
		DB_Tides db = importTides();
		Intent intent = new Intent(context, TideShowActivity.class);
		intent.putExtra("mLatitude", 46.15);
		intent.putExtra("mLongitude", -1.15);
		TideShowActivity a = Robolectric.buildActivity(TideShowActivity.class, intent).setup().get();

		Spinner spinner = a.findViewById(R.id.harborSpinner);
		assertEquals("Port Aval", spinner.getItemAtPosition(0));
		List<String> rows = tableRows(a);
		assertTrue("3 or 4 waters a day: " + rows, rows.size() >= 3 && rows.size() <= 4);

		// date picker: 10 March 2024
		((EditText) a.findViewById(R.id.dateField)).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 2, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, a.selectedDate.getDayOfMonth());
		assertTrue(((EditText) a.findViewById(R.id.dateField)).getText().toString().contains("10-March-2024"));

		// the table now holds the waters of Port Aval on that day, as the harmonic prediction gives
		Tide.init_calHeight(db, 1);
		long day = new DateTime(2024, 3, 10, 0, 0, DateTimeZone.UTC).getMillis();
		ArrayList<TideEntry> expected = Tide.calHLTides(day, false);
		rows = tableRows(a);
		assertEquals(expected.size(), rows.size());
		for (int i = 0; i < expected.size(); i++) {
			String type = expected.get(i).index == -1 ? "Low water" : "High water";
			assertTrue(rows.get(i), rows.get(i).startsWith(type + "|" + hhmm(expected.get(i).time)));
		}

		// swipe to the left: next day
		View swipe = a.findViewById(R.id.textview_tide_swipe_message);
		long t0 = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 400, 50, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10, MotionEvent.ACTION_MOVE, 250, 52, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, 100, 54, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 30, MotionEvent.ACTION_UP, 20, 55, 0));
		assertEquals(11, a.selectedDate.getDayOfMonth());
		assertTrue(((EditText) a.findViewById(R.id.dateField)).getText().toString().contains("11-March-2024"));
	}

	// The harbour search finds a harbour by part of its name and opens its tides.
	@Test
	public void harbourSearchFindsAHarbourByName() {
		importTides();
		SearchHarborActivity a = Robolectric.buildActivity(SearchHarborActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listViewHarbor);
		((EditText) a.findViewById(R.id.editTextSearchHarbor)).setText("verte");
		list = a.findViewById(R.id.listViewHarbor);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ile Verte", list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(TideShowActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(45.95, started.getDoubleExtra("mLatitude", 0), 1e-9);
		assertEquals(3, prefs.getInt("harbor_search_id", 0));
		assertTrue(prefs.getBoolean("harbor_search_flag", false));
	}

	// Rule: the height is Z0 plus the harmonic terms; a harbour with only M2 (1000 mm, lag 0) and
	// Z0 1 m, at the 1980-01-01 epoch: M2 and its two satellite rows give
	// cos(43.32°) - 0.02857·cos(131.98°) - 0.03704·cos(195.22°) = 0.7824 m, so 1.7824 m.
	@Test
	public void harmonicHeightMatchesAHandComputation() {
		DB_Tides db = importTides();
		HarborRec rec = new HarborRec();
		rec.setId(99);
		rec.setName("M2 only");
		rec.setNameSearch("m2 only");
		rec.setZ0(100);
		rec.setM2_a(1000);
		db.insertHarborTransac(rec);
		Tide.init_calHeight(db, 99);

		long epoch = new DateTime(1980, 1, 1, 0, 0, DateTimeZone.UTC).getMillis();
		assertEquals(1.7824, Tide.calHeightPrincipal(epoch), 0.0005);
		// six hours later (0.25 day): cos(217.22°) - 0.02857·cos(309.15°) - 0.03704·cos(369.11°)
		// = -0.8509 m, so 0.1491 m
		assertEquals(0.1491, Tide.calHeightPrincipal(epoch + 6 * 3600000L), 0.0005);
	}

	// Rule: high and low waters alternate, sit on local extremes and come about 6 h 12 min apart.
	@Test
	public void highAndLowWaterSearchFindsAlternatingExtremes() {
		DB_Tides db = importTides();
		Tide.init_calHeight(db, 1);
		long day = new DateTime(2024, 6, 1, 0, 0, DateTimeZone.UTC).getMillis();
		ArrayList<TideEntry> hl = Tide.calHLTides(day, false);
		assertTrue(hl.size() >= 3);
		for (int i = 0; i < hl.size(); i++) {
			TideEntry e = hl.get(i);
			long t = e.time.getMillis();
			double before = Tide.calHeightPrincipal(t - 600000L), after = Tide.calHeightPrincipal(t + 600000L);
			if (e.index == 1) {
				assertTrue(e.height >= before && e.height >= after);
			} else {
				assertEquals(-1, e.index);
				assertTrue(e.height <= before && e.height <= after);
			}
			if (i > 0) {
				assertEquals(-hl.get(i - 1).index, e.index);
				double gapH = (t - hl.get(i - 1).time.getMillis()) / 3600000.0;
				assertTrue("gap " + gapH, gapH > 5.0 && gapH < 7.5);
			}
		}
		// an hour after a low water the tide rises: trend 2, the flood
		for (TideEntry e : hl) {
			if (e.index == -1) {
				TideEntry rising = Tide.calHeight(e.time.getMillis() + 3600000L);
				assertEquals(2, rising.index);
				assertEquals("Flood", Tide.getHLTypeString(rising.index));
				break;
			}
		}
		// coefficients come from the high waters of the reference harbour 0
		Tide.init_calHeight(db, 0);
		for (int c : Tide.calCoeffTides(day)) {
			assertTrue("coefficient " + c, c >= 20 && c <= 120);
		}
	}

	// Rule: the closest high water is a high even when a low water lies nearer to the time.
	@Test
	public void closestHighWaterSkipsANearerLowWater() {
		DB_Tides db = importTides();
		Tide.init_calHeight(db, 1);
		long day = new DateTime(2024, 6, 1, 0, 0, DateTimeZone.UTC).getMillis();
		ArrayList<TideEntry> hl = Tide.calHLTides(day, false);
		long low = 0;
		for (int i = 1; i < hl.size() && low == 0; i++) {
			if (hl.get(i).index == -1) low = hl.get(i).time.getMillis();
		}
		long time = low - 600000L;
		ArrayList<TideEntry> after = Tide.calHLTides(time, false);
		assertEquals(-1, after.get(0).index);
		long high = 0;
		for (TideEntry e : after) {
			if (e.index == 1 && high == 0) high = e.time.getMillis();
		}
		assertEquals((int) ((time - high) / 60000.0), Tide.calClosestHighTide(time, false));
	}

	// Rule: secondary-port corrections take the low-water columns for lows and the high-water ones
	// for highs (Anse Claire: lows 25 to 30 min after Port Aval, highs 15 to 20 min; heights mapped
	// linearly between neap and spring levels).
	@Test
	public void secondaryPortCorrectionsFollowTheKindOfWater() {
		DB_Tides db = importTides();
		double[][] ph = db.getPrincipalHarborAdjustmentParameters(1);
		double[][] sh = db.getSubHarborAdjustmentParameters(-1);
		Tide.init_calHeight(db, 1);
		ArrayList<TideEntry> hl = Tide.calHLTides(new DateTime(2024, 6, 1, 0, 0, DateTimeZone.UTC).getMillis(), false);
		for (TideEntry e : hl) {
			double minutes = Tide.adjustTime(e.index, e.time, ph, sh) * 24 * 60;
			if (e.index == -1) {
				assertTrue("low shift " + minutes, minutes >= 25 - 0.1 && minutes <= 30 + 0.1);
			} else {
				assertTrue("high shift " + minutes, minutes >= 15 - 0.1 && minutes <= 20 + 0.1);
			}
		}
		// Port Aval spring high 6.40 m -> -0.40 m, neap high 4.90 m -> -0.25 m, spring low 1.10 m -> -0.05 m
		assertEquals(-0.40, Tide.adjustHeight(1, 6.40, ph, sh), 1e-9);
		assertEquals(-0.25, Tide.adjustHeight(1, 4.90, ph, sh), 1e-9);
		assertEquals(-0.05, Tide.adjustHeight(-1, 1.10, ph, sh), 1e-9);
	}

	// Rule: the nearest harbour may be a sub-harbour; the sorted list starts with the nearest.
	@Test
	public void nearestHarbourIncludesSubHarbours() {
		DB_Tides db = importTides();
		assertEquals(-1, db.getClosestHarbourId(46.19, -1.38));
		assertEquals(1, db.getPrincipalHarborId(-1));
		ArrayList<Harbor> sorted = db.getSortedHarbourList(45.96, -1.29, true);
		assertEquals("Ile Verte", sorted.get(0).getName());
		for (int i = 1; i < sorted.size(); i++) {
			assertTrue(sorted.get(i - 1).getDistance() <= sorted.get(i).getDistance());
		}
		// the free list leaves the sub-harbours out
		for (Harbor h : db.getSortedHarbourList(45.96, -1.29, false)) {
			assertTrue(h.getId() > 0);
		}
	}

	// The sub-harbour table is imported again when it is empty, even after the harbours were.
	@Test
	public void emptySubHarbourTableIsReimported() {
		DB_Tides db = importTides();
		DB_Tides.getDatabase().execSQL("delete from sub_harbor");
		prefs.edit().putBoolean("sub_harbor_populated", false).commit();
		assertEquals(0, db.getSub_HarborCount());
		DB_Tides again = importTides();
		assertEquals(2, again.getSub_HarborCount());
	}
}
