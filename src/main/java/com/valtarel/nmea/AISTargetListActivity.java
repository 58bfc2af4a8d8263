/*
 * Lists nearby AIS targets (vessels, navigation aids and base stations) in two side-by-side
 * tables: headerTable holds one MMSI/name cell per row and targetTable holds the matching row of
 * details. onCreate reads own position, course and speed from the launching intent and the limits
 * from preferences, then binds ExternalDataService through a ServiceManager. onResume loads
 * targets from DB_AIS_Target with loadShips, builds both tables with populateTable and schedules a
 * RefreshRunnable five seconds later. Static accessors let code outside the class update own
 * position, log time and the listening flag, reload, redraw and open the detail dialog, which
 * buildShipDetails fills from one ActiveShip.
 */
package com.valtarel.nmea;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtarel.paid.BaseActivity;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.ServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.TargetListHandler;
import unnamed.RefreshRunnable;
import unnamed.TargetClickListener;
import unnamed.NoOpDialogListener;

public class AISTargetListActivity extends BaseActivity {

	private TableLayout headerTable;
	private TableLayout targetTable;
	private TextView cell;
	/**
	 * Set through setListening and cleared by stopListeningToNmea; isListeningToNmea exposes it.
	 */
	private boolean listening = false;
	private Handler handler;
	private Runnable refreshTask;
	private ServiceManager serviceManager;
	private SharedPreferences prefs;
	private DateTimeZone zone;
	private DateTimeFormatter timeFormatter;
	private Locale locale;
	private int fontSize;
	/**
	 * Shared scratch row: addHeaderRow and populateTable each assign a new TableRow here before
	 * filling it.
	 */
	private TableRow row;
	// layout param
	TableRow.LayoutParams rowLayoutParams;
	/**
	 * Column widths as percentages of screen width, indexed by position; createCell and
	 * createHeaderCell turn them into pixels.
	 */
	int[] columnPercents;
	/**
	 * Row height in pixels, set in onResume from 60 density-independent units.
	 */
	int rowHeight;
	private double ownLatitude;
	private double ownLongitude;
	private double ownSpeed;
	private double ownCourse;
	private ArrayList<ActiveShip> ships;
	/**
	 * Rebuilt by populateTable in the same order as the table rows, so a row's tag is its index in
	 * this list.
	 */
	private ArrayList<ActiveShip> displayedShips;
	private ArrayList<NavAid> navAids;
	private ArrayList<BaseStation> baseStations;
	private ActiveShip currentShip;
	private int ownMmsi;
	private DB_AIS_Target database;
	private static final String logTag = "AISTargetListActivity";
	private boolean logMode;
	/**
	 * In log mode this replaces the clock: loadShips passes it to the log query and
	 * buildShipDetails measures target age from it.
	 */
	private long logTime = 0;
	private boolean useGmt;
	private Context appContext;

	private int trackMinutes;
	private int maxCpaDistance;
	/**
	 * Stored in preferences in tenths and divided by 10 in onCreate, then compared with CPA values
	 * shown in nm.
	 */
	private double cpaAlarmDistance;
	private int cpaAlarmMinutes;
	private int removeMinutesLost;

	// accessors used by the helper classes outside this package
	public static double setOwnLatitude(AISTargetListActivity activity, double latitude) {
		activity.ownLatitude = latitude;
		return latitude;
	}

	/**
	 * Only meaningful in log mode, where it becomes the reference time for queries and ages.
	 */
	public static long setLogTime(AISTargetListActivity activity, long time) {
		activity.logTime = time;
		return time;
	}

	public static void openShipDialog(AISTargetListActivity activity, ActiveShip ship) {
		activity.showShipDialog(ship);
	}

	public static boolean isLogMode(AISTargetListActivity activity) {
		return activity.logMode;
	}

	public static boolean setListening(AISTargetListActivity activity, boolean listening) {
		activity.listening = listening;
		return listening;
	}

	public static double setOwnLongitude(AISTargetListActivity activity, double longitude) {
		activity.ownLongitude = longitude;
		return longitude;
	}

	public static void reloadShips(AISTargetListActivity activity) {
		activity.loadShips();
	}

	public static double setOwnCourse(AISTargetListActivity activity, double course) {
		activity.ownCourse = course;
		return course;
	}

	public static void refreshTable(AISTargetListActivity activity) {
		activity.populateTable();
	}

	public static double setOwnSpeed(AISTargetListActivity activity, double speed) {
		activity.ownSpeed = speed;
		return speed;
	}

	public static Handler getHandler(AISTargetListActivity activity) {
		return activity.handler;
	}

	/**
	 * Returns the live list itself, so its indexes match the current row tags until the next
	 * populateTable.
	 */
	public static ArrayList<ActiveShip> getDisplayedShips(AISTargetListActivity activity) {
		return activity.displayedShips;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ais_target_list);
		appContext = SailGribApp.getAppContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (getIntent().getExtras() != null) {
			ownLatitude = getIntent().getExtras().getDouble("mLatitude");
			ownLongitude = getIntent().getExtras().getDouble("mLongitude");
			ownCourse = getIntent().getExtras().getDouble("mCOG");
			ownSpeed = getIntent().getExtras().getDouble("mSOG");
		} else finish();

		// Each limit is stored as an int preference; the default comes from a string resource
		// parsed as an int, which throws if that resource is not numeric.
		removeMinutesLost = prefs.getInt("ais_remove_minutes_lost_target", Integer.parseInt(getString(R.string.ais_remove_minutes_lost_target)));
		maxCpaDistance = prefs.getInt("ais_max_dist_cpa_calculation", Integer.parseInt(getString(R.string.ais_max_dist_cpa_calculation)));
		trackMinutes = prefs.getInt("ais_minutes_track", Integer.parseInt(getString(R.string.ais_minutes_track)));
		// Example: a stored 5 becomes an alarm distance of 0.5.
		cpaAlarmDistance = (prefs.getInt("ais_max_dist_cpa_alarm", Integer.parseInt(getString(R.string.ais_max_dist_cpa_alarm)))) / 10.0;
		cpaAlarmMinutes = prefs.getInt("ais_max_minutes_cpa_alarm", Integer.parseInt(getString(R.string.ais_max_minutes_cpa_alarm)));

		String nmeaSource = prefs.getString("nmea_source", getString(R.string.default_nmea_source));

		// Log mode switches loadShips to the log query and bases ages on logTime rather than the
		// current clock.
		if (nmeaSource.equalsIgnoreCase("Log")) logMode = true;

		timeFormatter = DateTimeFormat.forPattern("HH:mm:ss zz");

		ownMmsi = 0;
		// The default "000000000" parses to 0; a non-numeric preference is logged and leaves
		// ownMmsi at 0.
		try {
			ownMmsi = Integer.parseInt(prefs.getString("own_ship_mmsi", "000000000"));
		} catch (NumberFormatException e) {
			android.util.Log.e(logTag, e.getMessage());
		}

		// Messages from the service are delivered to a TargetListHandler holding this activity.
		serviceManager = new ServiceManager(SailGribApp.getAppContext(), ExternalDataService.class,
				new TargetListHandler(this));

		if (!serviceManager.isBound()) {
			serviceManager.bind();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh database object is created on every resume, before loadShips uses it.
		database = new DB_AIS_Target();

		fontSize = prefs.getInt("raw_font_size", 12);
		float density = appContext.getResources().getDisplayMetrics().density;
		String lang = Locale.getDefault().getISO3Language();
		List<String> languagesList = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");
		DateTimeZone zone = DateTimeZone.getDefault();
		useGmt = prefs.getBoolean("use_gmt", false);
		// Only the listed ISO 639-2 codes keep the device locale for time formatting; any other
		// language falls back to Locale.US.
		if (languagesList.contains(lang)) locale = Locale.getDefault();
		else locale = Locale.US;

		// With use_gmt set, update times print in UTC; otherwise they use the device default zone
		// read just above.
		if (useGmt) this.zone = DateTimeZone.UTC;
		else this.zone = zone;

		// loadShips must fill ships before populateTable walks it; the tables, layout params and
		// widths must also be assigned before populateTable runs.
		loadShips();
		rowLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Index 0 is not used by the table code. Example: index 3 is 15%, so on a 1080 px wide
		// screen a cell gets 1080*15/100 = 162 px.
		columnPercents = new int[]{0, 5, 10, 15, 20, 25};
		// Example: at density 2.0 a row is 120 px high.
		rowHeight = (int) (60 * density);

		headerTable = findViewById(R.id.AISTargetListHeader);
		targetTable = findViewById(R.id.AISTargetListTable);
		headerTable.setBackgroundResource(android.R.color.transparent);
		targetTable.setBackgroundResource(android.R.color.transparent);

		populateTable();

		// create a handler to monitor data changes
		handler = new Handler();
		refreshTask = new RefreshRunnable(this);
		// The handler is kept in a field so onStop can cancel the pending refresh.
		handler.postDelayed(refreshTask, 5000);
	}

	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// Resets the stored AIS button state when the list leaves the screen; commit writes it
		// synchronously.
		prefsEditor.putInt("stateButtonAIS", 0);
		prefsEditor.commit();
		if (handler != null) {
			// Removes any queued refresh so it does not run while the activity is stopped;
			// onResume schedules a new one.
			handler.removeCallbacks(refreshTask);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (serviceManager != null && serviceManager.isBound()) {
			// The unbind is skipped when the manager never bound or was already unbound.
			serviceManager.unbind();
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	/**
	 * Builds one data cell. position picks alternating greys (even 192, odd 212) so rows are
	 * striped, width is a percentage of screen width, and a non-null background drawable replaces
	 * the colour on API 16 and above.
	 */
	private TextView createCell(int position, String cellString, int color, int width, int height,
								GradientDrawable background) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		cell = new TextView(this);

		if (position % 2 == 0) cell.setBackgroundColor(Color.rgb(192, 192, 192));
		else cell.setBackgroundColor(Color.rgb(212, 212, 212));
		cell.setText(cellString);
		cell.setTextColor(color);
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		// Integer arithmetic: multiplying before dividing keeps precision, e.g. 10% of 1080 px
		// gives 108 px.
		cell.setWidth(width * screenWidth / 100);
		cell.setHeight(height);
		cell.setGravity(Gravity.CENTER);
		if (background != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			cell.setBackground(background);
		}
		return cell;
	}

	/**
	 * Header cells use fixed black text on slate grey; gravity is combined with CENTER rather than
	 * replacing it.
	 */
	private TextView createHeaderCell(String cellString, int width, int height, int gravity) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		cell = new TextView(this);
		cell.setText(cellString);
		cell.setTextColor(Color.BLACK);
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		cell.setWidth(width * screenWidth / 100);
		cell.setHeight(height);
		cell.setGravity(gravity | Gravity.CENTER);
		cell.setBackgroundColor(Color.rgb(119, 136, 153));

		return cell;
	}

	/**
	 * Adds one header line: the MMSI heading goes into headerTable as a single cell, while the
	 * other twelve headings form a row in targetTable, so the two tables gain one line each and
	 * stay level.
	 */
	private void addHeaderRow() {
		String headerString;

		headerString = getString(R.string.HeaderMMSI);
		TextView topEntry = createHeaderCell(headerString, columnPercents[3], rowHeight, Gravity.CENTER);
		headerTable.addView(topEntry);
		// The shared row field is replaced here; any row still being filled by populateTable must
		// already have been added to its table.
		row = new TableRow(this);
		row.setLayoutParams(rowLayoutParams);
		row.setGravity(Gravity.CENTER);
		row.setBackgroundColor(Color.rgb(105, 105, 79));

		headerString = getString(R.string.HeaderType);
		row.addView(createHeaderCell(headerString, columnPercents[1], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderStatus);
		row.addView(createHeaderCell(headerString, columnPercents[3], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderBearing);
		row.addView(createHeaderCell(headerString, columnPercents[2], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderDistance);
		row.addView(createHeaderCell(headerString, columnPercents[2], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderCOG);
		row.addView(createHeaderCell(headerString, columnPercents[2], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderSOG);
		row.addView(createHeaderCell(headerString, columnPercents[2], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderCPA);
		row.addView(createHeaderCell(headerString, columnPercents[2], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderTCPA);
		row.addView(createHeaderCell(headerString, columnPercents[1], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderAlarm);
		row.addView(createHeaderCell(headerString, columnPercents[1], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderUpdated);
		row.addView(createHeaderCell(headerString, columnPercents[3], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderLatitude);
		row.addView(createHeaderCell(headerString, columnPercents[3], rowHeight, Gravity.CENTER));

		headerString = getString(R.string.HeaderLongitude);
		row.addView(createHeaderCell(headerString, columnPercents[3], rowHeight, Gravity.CENTER));

		targetTable.addView(row);
	}

	public boolean isListeningToNmea() {
		return listening;
	}

	/**
	 * Replaces ships with a fresh list from the database, appends navigation aids and base
	 * stations converted to ActiveShip, then sorts the whole list by distance.
	 */
	private void loadShips() {

		if (!logMode) {
			// Underway, the query receives course, speed, CPA distance and track limits; otherwise
			// it asks for targets inside a circle of 100 around own position.
			if (prefs.getBoolean("in_navigation", false) == true) {
				ships = database.getClosestActiveShips(ownLatitude, ownLongitude, ownCourse, ownSpeed, removeMinutesLost, maxCpaDistance, trackMinutes, ownMmsi);
			} else {
				ships = database.getShipsInsideCircle(ownLatitude, ownLongitude, 100, removeMinutesLost);
			}
		} else {
			// Log playback uses the same parameters plus logTime.
			ships = database.getClosestActiveShipsLog(ownLatitude, ownLongitude, ownCourse, ownSpeed, removeMinutesLost, maxCpaDistance, trackMinutes, ownMmsi, logTime);
		}

		// add nav aids
		navAids = database.getNavAids(removeMinutesLost);
		// convert NavAid object into ActiveShip object
		for (int i = 0; i < navAids.size(); i++) {
			NavAid na = navAids.get(i);
			int mmsi = na.getMmsi();
			String name = na.getName();
			String aid_type = na.getAid_type();
			// Virtual and off-position flags are appended as extra lines of the type text, which
			// the Status column shows.
			if (na.getVirtual_aid()) aid_type += "\n" + appContext.getString(R.string.VirtualNavAid);
			if (na.getOff_position()) aid_type += "\n" + appContext.getString(R.string.OffPosition);
			double ll = na.getLatitude();
			double llo = na.getLongitude();
			long updated = na.getUpdated();
			// Distance is computed here from own position so these entries sort alongside vessels.
			double distance = GeoMath.distance(ownLatitude, ownLongitude, ll, llo);
			// Message type 21 makes populateTable label the entry as a navigation aid.
			currentShip = new ActiveShip(0, 21, mmsi, name, aid_type, 0, llo, ll, 0, 0, updated, distance,
					0, 0, -1, 0, 0, 0, new MeteoHydro(mmsi));

			ships.add(currentShip);
		}
		baseStations = database.getBaseStations(removeMinutesLost);
		// convert BaseStations object into ActiveShip object
		for (int i = 0; i < baseStations.size(); i++) {
			BaseStation bs = baseStations.get(i);
			int mmsi = bs.getMmsi();
			double ll = bs.getLatitude();
			double llo = bs.getLongitude();
			long updated = bs.getUpdated();
			double distance = GeoMath.distance(ownLatitude, ownLongitude, ll, llo);
			// Message type 4 makes populateTable label the entry as a base station.
			currentShip = new ActiveShip(0, 4, mmsi, "", "", 0, llo, ll, 0, updated, distance,
					0, 0, -1);
			ships.add(currentShip);
		}

		// Ascending distance, so the nearest target of any kind comes first.
		Collections.sort(ships, new DistanceComparator(this));
	}

	// rebuild the header and target tables from the loaded ships
	private void populateTable() {
		// Both tables are cleared so each call rebuilds them entirely from ships.
		headerTable.removeAllViews();
		targetTable.removeAllViews();

		addHeaderRow();

		int displayCount = 0;
		// Every ship is added, so displayCount always equals i and indexes this list.
		displayedShips = new ArrayList<>();
		for (int i = 0; i < ships.size(); i++) {
			currentShip = ships.get(i);
			displayedShips.add(currentShip);
			int mmsi = currentShip.getMmsi();
			// A header line is repeated before rows 10, 20, 30 and so on, never before row 0 since
			// addHeaderRow already ran.
			if ((i % 10 == 0) && (i != 0)) addHeaderRow();

			String name;
			// The name is shown under the MMSI only when it differs from the "unknown" string; the
			// <br> is rendered by Html.fromHtml below.
			if (!currentShip.getShipname().equalsIgnoreCase(appContext.getString(R.string.unknown))) {
				name = Integer.toString(mmsi) + "<br>" + currentShip.getShipname();
			} else
				name = Integer.toString(mmsi);
			TextView topEntry;
			// Red MMSI text marks a target inside the CPA alarm limits.
			if (isCpaAlarm(currentShip)) {
				topEntry = createCell(i, name, Color.RED, columnPercents[4], rowHeight, null);
			} else {
				topEntry = createCell(i, name, Color.BLACK, columnPercents[4], rowHeight, null);
			}
			topEntry.setText(Html.fromHtml(name));
			headerTable.addView(topEntry);

			row = new TableRow(this);
			row.setLayoutParams(rowLayoutParams);
			row.setGravity(Gravity.CENTER);
			row.setBackgroundColor(Color.WHITE);

			String info;

			info = "";
			int messageType = currentShip.getMsg_type();
			switch (messageType) {
				case 1:
					info = appContext.getString(R.string.Class_A);
					break;
				case 18:
					info = appContext.getString(R.string.Class_B);
					break;
				case 4:
					info = appContext.getString(R.string.BaseStation);
					break;
				case 9:
					info = appContext.getString(R.string.SAR_Aircraft);
					break;
				case 21:
					info = appContext.getString(R.string.NavAid);
					break;
				default:
					break;
			}

			row.addView(createCell(i, info, Color.BLACK, columnPercents[1], rowHeight, null));

			row.addView(createCell(i, currentShip.getStatus(), Color.BLACK, columnPercents[3], rowHeight, null));

			info = "";
			// Bearing and distance are left blank when either own coordinate is exactly 0.
			if (ownLatitude != 0 && ownLongitude != 0)
				info = String.format("%1$,.0f", GeoMath.bearing(ownLatitude, ownLongitude,
						currentShip.getLat(), currentShip.getLon())) + "°";
			row.addView(createCell(i, info, Color.BLACK, columnPercents[2], rowHeight, null));

			info = "";
			if (ownLatitude != 0 && ownLongitude != 0)
				info = String.format("%1$,.1f", currentShip.getDistance()) + "nm";
			row.addView(createCell(i, info, Color.BLACK, columnPercents[2], rowHeight, null));

			info = String.format("%1$,.1f", currentShip.getCourse()) + "°";
			row.addView(createCell(i, info, Color.BLACK, columnPercents[2], rowHeight, null));

			info = String.format("%1$,.1f", currentShip.getSpeed()) + "kt";
			row.addView(createCell(i, info, Color.BLACK, columnPercents[2], rowHeight, null));

			info = "";
			// CPA is shown only for a future closest approach (TCPA above 0) and when
			// crossing_behind is not -1.
			if ((currentShip.getTcpa() > 0) && (currentShip.getCrossing_behind() != -1))
				info = String.format("%1$,.1f", currentShip.getCpa()) + "nm";
			row.addView(createCell(i, info, Color.BLACK, columnPercents[2], rowHeight, null));

			info = "";
			if ((currentShip.getTcpa() > 0) && (currentShip.getCrossing_behind() != -1))
				info = String.format("%1$,.0f", currentShip.getTcpa() * 60) + "min";
			row.addView(createCell(i, info, Color.BLACK, columnPercents[2], rowHeight, null));

			info = "";
			if (isCpaAlarm(currentShip)) info = getString(R.string.cpaAlarm);
			row.addView(createCell(i, info, Color.BLACK, columnPercents[1], rowHeight, null));

			// Formats the update time with the zone and locale chosen in onResume, e.g. "14:05:09"
			// followed by the zone.
			info = timeFormatter.withLocale(locale).withZone(zone).print(currentShip.getUpdated());
			row.addView(createCell(i, info, Color.BLACK, columnPercents[3], rowHeight, null));

			info = GeoMath.convertLatitudeDectoDegMin(currentShip.getLat());
			row.addView(createCell(i, info, Color.BLACK, columnPercents[3], rowHeight, null));

			info = GeoMath.convertLongitudeDectoDegMin(currentShip.getLon());
			row.addView(createCell(i, info, Color.BLACK, columnPercents[3], rowHeight, null));

			// The tag is the index into displayedShips for the TargetClickListener attached below.
			row.setTag(displayCount);
			row.setOnClickListener(new TargetClickListener(this));
			targetTable.addView(row);
			displayCount++;
		}

		android.util.Log.d(logTag, "Displayed " + displayCount + " AIS targets out of " + ships.size());

	}

	public void stopListeningToNmea() {
		listening = false;
		// Clears the flag first, then stops the service through the manager.
		serviceManager.stop();

	}

	/**
	 * True only when the absolute CPA is below cpaAlarmDistance and TCPA lies strictly between 0
	 * and cpaAlarmMinutes converted to hours. Example: 30 minutes gives 0.5 h, so TCPA 0.4 h with
	 * CPA 0.3 against an alarm distance of 0.5 raises the alarm.
	 */
	private boolean isCpaAlarm(ActiveShip asship) {

		return Math.abs(asship.getCpa()) < cpaAlarmDistance && asship.getTcpa() < cpaAlarmMinutes / 60.0 && asship.getTcpa() > 0;
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ais_target_list, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_preferences:
				startActivity(new Intent(this, SetAISTargetListParametersActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The dialog cannot be cancelled by tapping outside or by Back; only the OK button closes it.
	 */
	private void showShipDialog(ActiveShip ship) {
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(ship.getShipname())
				.setMessage(buildShipDetails(ship))
				.setNeutralButton(
						appContext.getString(R.string.ok),
						new NoOpDialogListener(this)).show();
	}

	/**
	 * Builds the dialog text from pieces that are each empty or start with a newline, joined in a
	 * fixed order at the end.
	 */
	private String buildShipDetails(ActiveShip ship) {
		String info;

		info = "";
		// Message type 9 (SAR aircraft in the table) omits name and status.
		if (ship.getShipname().length() > 0 && (ship.getMsg_type() != 9))
			info = "\n" + ship.getShipname();
		String name = info;

		info = "";
		if (!ship.getStatus().equalsIgnoreCase("not defined") && (ship.getMsg_type() != 9))
			info = "\n" + ship.getStatus();
		String status = info;

		info = "\n" + appContext.getString(R.string.TargetLatitude) + GeoMath.convertLatitudeDectoDegMin(ship.getLat()) + "\n"
				+ appContext.getString(R.string.TargetLongitude) + GeoMath.convertLongitudeDectoDegMin(ship.getLon());
		String position = info;

		info = "";
		if (ownLatitude != 0 && ownLongitude != 0)
			info = "\n" + appContext.getString(R.string.TargetDistance)
					+ String.format("%1$,.1f", ship.getDistance()) + "nm";
		String distance = info;

		info = "";
		if (ownLatitude != 0 && ownLongitude != 0)
			info = "\n" + appContext.getString(R.string.TargetBearing)
					+ String.format("%1$,.1f", GeoMath.bearing(ownLatitude, ownLongitude, ship.getLat(), ship.getLon())) + "°";
		String bearing = info;

		info = "\n" + appContext.getString(R.string.TargetSOG) +
				String.format("%1$,.1f", ship.getSpeed()) + "kt " + appContext.getString(R.string.TargetCOG)
				+ String.format("%1$,.0f", ship.getCourse()) + "°";
		String SOG_COG = info;

		String cpa = "";
		String cpa_crossing = "";
		// The CPA lines appear only for a future approach with CPA below 100 and crossing_behind
		// not -1.
		if ((ship.getTcpa() > 0) && (ship.getCpa() < 100) && (ship.getCrossing_behind() != -1)) {
			info = "\n" + appContext.getString(R.string.TargetCPA) + String.format("%1$,.1f", ship.getCpa())
					+ appContext.getString(R.string.TargetTCPA) + String.format("%1$,.0f", ship.getTcpa() * 60) + appContext.getString(R.string.HeaderMins);
			cpa = info;

			// crossing_behind 1 reads as crossing astern and 0 as crossing ahead; other values add
			// no line.
			if (ship.getCrossing_behind() == 1) info = "\n" + appContext.getString(R.string.CrossingAstern);
			else if (ship.getCrossing_behind() == 0) info = "\n" + appContext.getString(R.string.CrossingAhead);
			else if (ship.getCrossing_behind() == -1) info = "\n" + appContext.getString(R.string.Parallel);
			else if (ship.getCrossing_behind() == -2) info = "";
			else info = "";

			cpa_crossing = info;
		}

		info = "";
		// With an own coordinate of exactly 0 the absolute update time is shown; otherwise the
		// target's age is shown.
		if (!(ownLatitude != 0 && ownLongitude != 0))
			info = "\n" + appContext.getString(R.string.TargetUpdated) + timeFormatter.withLocale(locale).withZone(zone).print(ship.getUpdated());
		else {
			long ageInSeconds;
			String timePassed = "";
			if (!logMode)
				ageInSeconds = Math.round((new DateTime().getMillis() - ship.getUpdated()) / 1000.0);
			else
				ageInSeconds = Math.round((new DateTime(logTime).getMillis() - ship.getUpdated()) / 1000.0);

			// Example: 125 s gives 125 % 60 = 5 and 125 / 60 = 2, so "2min 5s"; 45 s prints as
			// "45s".
			if (ageInSeconds < 60) {
				timePassed = Long.toString(ageInSeconds) + "s";
			} else {
				long seconds = ageInSeconds % 60;
				long minutes = (ageInSeconds / 60);
				timePassed = Long.toString(minutes) + "min " + Long.toString(seconds) + "s";
			}
			info = "\n" + appContext.getString(R.string.HeaderAge) + timePassed;
		}
		String age = info;

		// Order: MMSI, name, status, distance, bearing, speed and course, CPA, crossing, position,
		// then time or age.
		String msg = "mmsi: "
				+ ship.getMmsi()
				+ name
				+ status
				+ distance
				+ bearing
				+ SOG_COG
				+ cpa
				+ cpa_crossing
				+ position
				+ age;
		return msg;
	}
}
