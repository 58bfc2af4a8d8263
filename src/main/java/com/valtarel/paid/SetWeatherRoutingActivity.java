/*
 * Drives the routing-parameter settings screen. It inflates the preference hierarchy, keeps each
 * preference's summary in step with the stored SharedPreferences value, and shows or hides groups
 * of preferences according to their on/off switches and the VR flag. onCreate binds every
 * preference to a field by key. onResume rebuilds the file lists from external-storage folders,
 * converts the chosen start date and time to a UTC string, writes derived values and hides
 * dependent preferences, and only at its very end registers the change listener that onPause
 * removes again. onSharedPreferenceChanged refreshes summaries on every change, then validates,
 * corrects or toggles according to the changed key. Static fields carry the current GRIB path,
 * file and DB_current between this activity, its helper classes and OpenCurrentGribFile.
 */
package com.valtarel.paid;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valtarel.util.DatePreference;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.SeekBarPreference;
import com.valtarel.util.SeekBarPreference_CalcMode;
import com.valtarel.util.TimePreference;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.KmlFileFilter3;
import unnamed.CurrentGribFileComparator;
import unnamed.PickRouteDialogListener;
import unnamed.RouteButtonClickListener;
import unnamed.FileNameComparator3;
import unnamed.GribFileFilter3;
import unnamed.GribFileComparator;
import unnamed.PolarFileFilter;
import unnamed.VrPolarFileFilter;
import unnamed.LoadCurrentGribTask;
import unnamed.LoadSecondWindGribTask;

/**
 * A PreferenceActivity that also listens to its own SharedPreferences. Removing a preference from
 * its category takes it off the screen but not out of memory, so every preference that can be
 * hidden is kept in a field and can be added back later. findPreference only searches what is
 * currently attached, so it returns null for a hidden preference. That is why many blocks look the
 * preference up again by key and check for null before removing it.
 */
@SuppressWarnings("deprecation")
public class SetWeatherRoutingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Tag passed to every android.util.Log call in this class; getLogTag hands it to other
	 * classes.
	 */
	private static final String logTag = "SetWeatherRoutingActivity";
    /**
     * Full path of the GRIB file of current. It is written by the grib_current_file handler and by
     * setCurrentGribPath, and read by OpenCurrentGribFile. One of those writers must run before
     * OpenCurrentGribFile so that the intended file is opened.
     */
    private static String currentGribPath;
    /**
     * Replaced on every OpenCurrentGribFile call. It stays null when the last open attempt failed;
     * getCurrentGribFile exposes it.
     */
    private static GribFile currentGribFile = null;
    /**
     * A fresh DB_current is created on each OpenCurrentGribFile call, before the file is even
     * opened, so the object returned by getCurrentDb changes with every attempt.
     */
    private static DB_current currentDb;
    
    /**
     * Holds the activity itself, assigned in onCreate; getActivityContext returns null until the
     * first onCreate has run.
     */
    private static Context app_context = null;
    /**
     * Assigned in onCreate and exposed through getRunWrPreference. onResume detaches it from the
     * screen every time, but this reference keeps the object alive and usable.
     */
    private static CheckBoxPreference runWrPreference;
    /**
     * Rebuilt from the chosen route file name in onResume and whenever the route key changes.
     */
    private static Route route;

	private EditTextPreference mixedRoutingSpeedLimitPreference;
	private EditTextPreference mixedRoutingMotoringSpeedPreference;
	
	private EditTextPreference lowWindEfficiencyPreference;
	private EditTextPreference highWindEfficiencyPreference;
	private EditTextPreference vrWindEfficiencyPreference;
	private EditTextPreference nightEfficiencyLossPreference;
	/**
	 * Second log sink used beside android.util.Log for errors that are also written to the log4j
	 * output.
	 */
	private static Logger logger = Logger.getLogger(SetGribParametersActivity.class);
    
	private CheckBoxPreference greatCircleRoutingPreference;
	private CheckBoxPreference useCurrentPreference;
	private CheckBoxPreference atlasCurrentPreference;
	private CheckBoxPreference gribCurrentPreference;
	private CheckBoxPreference constantCurrentPreference;
    
    private EditTextPreference minWindLimitUpPreference;
    private EditTextPreference maxWindLimitUpPreference;
    private EditTextPreference minWindLimitDownPreference;
    private EditTextPreference maxWindLimitDownPreference;
    private EditTextPreference minWindAngleLimitUpPreference;
    private EditTextPreference maxWindAngleLimitDownPreference;
	
	private EditTextPreference constantCurrentDirectionPreference;
	private EditTextPreference constantCurrentSpeedPreference;
	private EditTextPreference currentSpeedMultiplierPreference;
	
	private EditTextPreference myRouteGpxDirectoryPreference;
	private EditTextPreference myRouteExcelDirectoryPreference;
	private CheckBoxPreference gpxVersion11Preference;

	private CheckBoxPreference gribWindTimeOffsetPreference;
	private EditTextPreference gribWindMinutesOffsetPreference;
      
    private EditTextPreference constantWindDirectionPreference;
    private EditTextPreference constantWindSpeedPreference;  
    private EditTextPreference gribWindSpeedMultiplierPreference;
    
    private CheckBoxPreference tackPenaltyPreference;
    private SeekBarPreference tackPenaltyPctPreference;
    private SeekBarPreference tackPenaltyMnPreference;
    
    private CheckBoxPreference sailChangePenaltyPreference;
    private CheckBoxPreference proSailsPreference;
    private CheckBoxPreference vrFoilsPreference;
    private CheckBoxPreference vrPolishPreference;
    private CheckBoxPreference vrProWinchesPreference;
    private SeekBarPreference minimumWindKtsPreference;
    private SeekBarPreference sailChangePenaltyPctPreference;
    private SeekBarPreference sailChangePenaltyMnPreference;
    private SeekBarPreference routingDaysMaxPreference;
    
    private ListPreference autoSpeedModePreference;
    private Preference autoSpeedModeListPreference;
    private CheckBoxPreference windLimitsPreference;
    private CheckBoxPreference continueAfterGribEndPreference;
    private CheckBoxPreference constantWindPreference;
    private CheckBoxPreference mixedRoutingPreference;
    
    /**
     * Read only in onResume. The listener uses this cached value, so toggling use_gmt takes effect
     * on the time summary and UTC conversion only after the next resume.
     */
    private boolean useGmt;
    /**
     * Read in onResume and refreshed at the start of every onSharedPreferenceChanged call, before
     * any key-specific branch tests it.
     */
    private boolean isVr;
    /**
     * These two strings are cached at onResume. The is_vr branch of the listener tests these
     * cached values, while the vr_boat_name / vr_regatta_list branch reads fresh values from the
     * store.
     */
    private String vrRegattaList;
    private String vrBoatName;
    /**
     * Parsed from a string preference in onResume; the value 0 together with isPremium selects the
     * premium window title.
     */
    private int sailgribFreePaid;
    private boolean isPremium;
	/**
	 * Returns the static activity reference; null before onCreate has run once.
	 */
	public static Context getActivityContext() {
		return app_context;
	}
	
	/**
	 * Each of these static accessors takes an activity instance and returns one of its private
	 * fields, so classes outside this one reach the preferences, editor, VR flag, second-wind
	 * database and file through the instance they were handed.
	 */
	public static SharedPreferences getPrefs(SetWeatherRoutingActivity setWeatherRoutingActivity) {
		return setWeatherRoutingActivity.prefs;
	}
	
	/**
	 * The assignment expression both stores the path in the static field and returns it.
	 */
	public static String setCurrentGribPath(String currentGribPath) {
		return SetWeatherRoutingActivity.currentGribPath = currentGribPath;
	}

	public static CheckBoxPreference getRunWrPreference() {
		return runWrPreference;
	}

	public static boolean isVrMode(SetWeatherRoutingActivity activity) {
		return activity.isVr;
	}

	/**
	 * Returns null until OpenSecondWindGribFile has run on that instance.
	 */
	public static DB_wind_2 getSecondWindDb(SetWeatherRoutingActivity SecondWindGribFile) {
		return SecondWindGribFile.secondWindDb;
	}

	public static String getLogTag() {
		return logTag;
	}

	/**
	 * Shown only outside VR mode; the VR branch of onResume removes it from the second category.
	 */
	private CheckBoxPreference drawIsochronePivotPointsPreference;

	public static SharedPreferences.Editor getPrefsEditor(SetWeatherRoutingActivity setWeatherRoutingActivity) {
		return setWeatherRoutingActivity.prefsEditor;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static GribFile getCurrentGribFile() {
		return currentGribFile;
	}

	/**
	 * Null until OpenSecondWindGribFile runs, and null again after an open attempt that failed.
	 */
	public static GribFile getSecondWindGribFile(SetWeatherRoutingActivity secondWindGribFile) {
		return secondWindGribFile.secondWindGribFile;
	}
	public static int getSailgribFreePaid(SetWeatherRoutingActivity setSailgribPreferenceActivity) {
		return setSailgribPreferenceActivity.sailgribFreePaid;
	}
	private GribFile secondWindGribFile;

	private DB_wind_2 secondWindDb;
	/**
	 * Builds the activity on the context returned by LocaleHelper.onAttach, so string and array
	 * resources loaded later through getString resolve against that context.
	 */
	@Override 
	protected void attachBaseContext(Context newBase) { 
	super.attachBaseContext(LocaleHelper.onAttach(newBase)); }
	public static DB_current getCurrentDb() {
		return currentDb;
	}
	// Options
    private CheckBoxPreference drawIsochronePreference;
    /**
     * Visible only in VR mode while draw_isochrone is on; onResume and the draw_isochrone handler
     * add or remove it.
     */
    private CheckBoxPreference vrDrawPivotOnlyPreference;
    /**
     * The default SharedPreferences, which is the store the preference screen writes to by
     * default; every read in onResume goes through it.
     */
    private SharedPreferences prefs;
    /**
     * A single editor reused for all writes in this class. Each batch of puts is followed by
     * commit, which writes synchronously, so values read immediately afterwards see the new data.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Its entries and entry values are both the bare file names listed from the route folder, so
     * the stored route value is a file name.
     */
    private ListPreference routePreference;
	private CheckBoxPreference updateStartPositionPreference;
	private ListPreference shorelinePreference;
	private EditTextPreference shorelineFilenamePreference;
	
    /**
     * The start date and time are stored as strings that the code parses with the patterns
     * yyyy.MM.dd and HH:mm.
     */
    private DatePreference startDatePreference;
    private TimePreference startTimePreference;
    private EditTextPreference windGribfileNamePreference;
    private CheckBoxPreference windGribfile2UsePreference;
    private ListPreference windGribfile2NamePreference;
    // ENGINE
    private EditTextPreference isochroneTimeStepPreference;
    private ListPreference polarPreference;
    private ListPreference startSailPreference;
    
    private ListPreference gribCurrentFilePreference;
    
 
    /**
     * The listener keeps the sweep angle within 10..180 and the bearing sector within 1..half the
     * sweep.
     */
    private EditTextPreference overallSweepAnglePreference;
    private EditTextPreference bearingSectorAnglePreference;
    private CheckBoxPreference raceStartPreference;

    private CheckBoxPreference ellipseFilterPreference;

    @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps run in a fixed order: the XML hierarchy is inflated, then the layout is set,
		// then the preference store and editor are obtained. After that the route button is wired
		// and every preference is bound to its field. Nothing here reads preference values for
		// display; onResume does that.
		super.onCreate(savedInstanceState);
		app_context = this;
		// Create preferences defined in the weather routing XML
		addPreferencesFromResource(R.xml.setweatherrouting);
		// Show UI
		setContentView(R.layout.setweatherroutingview);
		// Read preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		// Must come after setContentView, because it looks up the route button in the inflated
		// layout.
		initRouteButton();
		// WEATHER ROUTING
		// route
		routePreference = (ListPreference) getPreferenceScreen().findPreference("route");
		updateStartPositionPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("update_start_position_if_at_sea");
		shorelinePreference = (ListPreference) getPreferenceScreen().findPreference("shoreline");
		shorelineFilenamePreference = (EditTextPreference) getPreferenceScreen().findPreference("shoreline_filename");
		
	
		// BOAT - WIND
    	startDatePreference = (DatePreference) getPreferenceScreen().findPreference("start_date");
    	startTimePreference = (TimePreference) getPreferenceScreen().findPreference("start_time");
    	windGribfileNamePreference = (EditTextPreference) getPreferenceScreen().findPreference("wind_gribfile_name");
    	// The wind GRIB name is shown only as a disabled summary line; it cannot be edited from
    	// this screen.
    	windGribfileNamePreference.setEnabled(false);
    	windGribfile2UsePreference = (CheckBoxPreference) getPreferenceScreen().findPreference("wind_gribfile_2_use");
    	windGribfile2NamePreference = (ListPreference) getPreferenceScreen().findPreference("wind_gribfile_2_name");
    	// ENGINE
    	isochroneTimeStepPreference = (EditTextPreference) getPreferenceScreen().findPreference("isochrone_time_step");
    	raceStartPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("race_start");
    	polarPreference = (ListPreference) getPreferenceScreen().findPreference("polar");
    	startSailPreference = (ListPreference) getPreferenceScreen().findPreference("start_sail");
    	proSailsPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("pro_sails");
    	vrFoilsPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("vr_foils");
    	vrPolishPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("vr_polish");
    	vrProWinchesPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("vr_pro_winches");
    	minimumWindKtsPreference = (SeekBarPreference) getPreferenceScreen().findPreference("minimum_wind_kts");
    	
    	gribCurrentFilePreference = (ListPreference) getPreferenceScreen().findPreference("grib_current_file");
    	constantCurrentPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("constant_current");
    	constantCurrentDirectionPreference = (EditTextPreference) getPreferenceScreen().findPreference("constant_current_direction");
    	constantCurrentSpeedPreference = (EditTextPreference) getPreferenceScreen().findPreference("constant_current_speed");
    	
    	overallSweepAnglePreference = (EditTextPreference) getPreferenceScreen().findPreference("overall_sweep_angle");
    	bearingSectorAnglePreference = (EditTextPreference) getPreferenceScreen().findPreference("bearing_sector_angle");
    	
    	// The ellipse filter checkbox; auto mode writes ellipseFilter directly instead of showing
    	// it.
    	ellipseFilterPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("ellipseFilter");
    	
    	constantWindDirectionPreference = (EditTextPreference) getPreferenceScreen().findPreference("constant_wind_direction");
    	constantWindSpeedPreference = (EditTextPreference) getPreferenceScreen().findPreference("constant_wind_speed");
    	gribWindSpeedMultiplierPreference = (EditTextPreference) getPreferenceScreen().findPreference("grib_wind_speed_multiplier");
    	
    	lowWindEfficiencyPreference = (EditTextPreference) getPreferenceScreen().findPreference("low_wind_efficiency");
    	highWindEfficiencyPreference = (EditTextPreference) getPreferenceScreen().findPreference("high_wind_efficiency");
    	nightEfficiencyLossPreference= (EditTextPreference) getPreferenceScreen().findPreference("night_efficiency_loss");
    	
    	vrWindEfficiencyPreference= (EditTextPreference) getPreferenceScreen().findPreference("vr_wind_efficiency");
    	minWindLimitUpPreference = (EditTextPreference) getPreferenceScreen().findPreference("min_wind_limit_up");
        maxWindLimitUpPreference = (EditTextPreference) getPreferenceScreen().findPreference("max_wind_limit_up");
        minWindLimitDownPreference = (EditTextPreference) getPreferenceScreen().findPreference("min_wind_limit_down");
        maxWindLimitDownPreference = (EditTextPreference) getPreferenceScreen().findPreference("max_wind_limit_down");
        minWindAngleLimitUpPreference = (EditTextPreference) getPreferenceScreen().findPreference("min_wind_angle_limit_up");
        maxWindAngleLimitDownPreference = (EditTextPreference) getPreferenceScreen().findPreference("max_wind_angle_limit_down");
    	mixedRoutingSpeedLimitPreference = (EditTextPreference) getPreferenceScreen().findPreference("mixed_routing_speed_limit");
    	mixedRoutingMotoringSpeedPreference = (EditTextPreference) getPreferenceScreen().findPreference("mixed_routing_motoring_speed");
    	myRouteGpxDirectoryPreference = (EditTextPreference) getPreferenceScreen().findPreference("my_route_gpx_directory");
    	gpxVersion11Preference = (CheckBoxPreference) getPreferenceScreen().findPreference("gpx_version_11");
    	myRouteExcelDirectoryPreference = (EditTextPreference) getPreferenceScreen().findPreference("my_route_excel_directory");
    	// Kept in a static field for other classes even though onResume removes it from the
    	// visible hierarchy.
    	runWrPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("run_wr");
    	
    	greatCircleRoutingPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("great_circle_routing");
    	useCurrentPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("use_current");
    	atlasCurrentPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("atlas_current");
    	gribCurrentPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("grib_current");
    	constantCurrentPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("constant_current");
    	currentSpeedMultiplierPreference = (EditTextPreference) getPreferenceScreen().findPreference("current_speed_multiplier");
    	gribWindTimeOffsetPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("grib_wind_time_offset");
    	gribWindMinutesOffsetPreference = (EditTextPreference) getPreferenceScreen().findPreference("grib_wind_minutes_offset");
    	tackPenaltyPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("tack_penalty");
    	tackPenaltyPctPreference = (SeekBarPreference) getPreferenceScreen().findPreference("tack_penalty_pct");
    	tackPenaltyMnPreference = (SeekBarPreference) getPreferenceScreen().findPreference("tack_penalty_mn");
    	sailChangePenaltyPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("sail_change_penalty");
    	sailChangePenaltyPctPreference = (SeekBarPreference) getPreferenceScreen().findPreference("sail_change_penalty_pct");
    	sailChangePenaltyMnPreference = (SeekBarPreference) getPreferenceScreen().findPreference("sail_change_penalty_mn");
    	
    	routingDaysMaxPreference = (SeekBarPreference) getPreferenceScreen().findPreference("routing_days_max");
    	
    	autoSpeedModePreference = (ListPreference) getPreferenceScreen().findPreference("auto_speed_mode");
    	// Held as a plain Preference. The non-VR branch of the is_vr handler looks the same key up
    	// again and casts it to SeekBarPreference_CalcMode before removing it.
    	autoSpeedModeListPreference = getPreferenceScreen().findPreference("auto_speed_modeListPreference");
    	windLimitsPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("wind_limits");
    	continueAfterGribEndPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("continue_after_grib_end");
    	constantWindPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("constant_wind");
    	mixedRoutingPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("mixed_routing");
    	
    	drawIsochronePreference = (CheckBoxPreference) getPreferenceScreen().findPreference("draw_isochrone");
    	drawIsochronePivotPointsPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("draw_isochrone_pivot_points");
    	
    	vrDrawPivotOnlyPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("vr_draw_pivot_only");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Flags are re-read on every resume, so changes made on other screens take effect here.
		useGmt = prefs.getBoolean("use_gmt", false);
		isVr = prefs.getBoolean("is_vr", false);
		vrRegattaList = prefs.getString("vr_regatta_list", "");
		vrBoatName = prefs.getString("vr_boat_name", "");
		// Route dir
		File routeDir = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/");
		// Try to create route dir
		try {
			// Folder creation may be refused. A SecurityException is ignored, and the exists()
			// test below decides whether a list is built at all.
			routeDir.mkdirs();
		} catch (SecurityException e) {
		}
		// Calculate entries for routes
		CharSequence[] routeEntries = null;
		// Three outcomes: a missing folder leaves routeEntries null, a failed listing shows a
		// toast and also leaves it null, and an empty folder gives the single placeholder entry.
		if (routeDir.exists()) {
			File[] routeFiles = routeDir.listFiles(new KmlFileFilter3(this));
			if(routeFiles == null) {
				Toast.makeText(this, getString(R.string.error_polar_dir), Toast.LENGTH_LONG).show();
			} else if (routeFiles.length > 0) {
				// File names are ordered by FileNameComparator3 before being copied into the entry
				// array in that order.
				Arrays.sort(routeFiles, new FileNameComparator3());
				routeEntries = new CharSequence[routeFiles.length];
				for (int i = 0; i < routeFiles.length; i++) {
					routeEntries[i] = routeFiles[i].getName();
				}
			} else {
				// The placeholder text serves as both entry and value, so choosing it stores that
				// text under the route key.
				routeEntries = new CharSequence[]{"no route found"};
			}
		}
		
    	// Entries and values are the same array, so the stored value is exactly the displayed file
    	// name.
    	routePreference.setEntries(routeEntries);
    	routePreference.setEntryValues(routeEntries);
    	
    	// Set values for routes
    	routePreference.setSummary(prefs.getString("route", ""));
    	// Ask the user to pick a route if none is set yet
     	String route_file = prefs.getString("route", "");
    	// When the stored route is the sentinel text (compared ignoring case), the pick dialog is
    	// shown and the method returns at once. Everything below is skipped, including the
    	// listener registration at the end, until the next onResume.
    	if (route_file.equalsIgnoreCase("pick a route"))
    	{
    		this.showRoutePickDialog();
    		return;
    	}
    	// The route name is the text before the first dot. For example, MyRoute.kml gives MyRoute
    	// and a.b.kml gives a; a value with no dot is used whole.
    	String routeName = route_file.split("\\.")[0];
    	route = new Route(routeName, true);
    	
        SimpleDateFormat sdfLongDate = new SimpleDateFormat("EEEE dd MMMM yyyy");
        SimpleDateFormat sdfShortDate = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        sdfLongDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdfShortDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDate;
        String currentTime;
        // compute current date from millisecs
        DateTime now = new DateTime();
        DateTimeZone timeZoneUTC = DateTimeZone.UTC;
        DateTimeZone currentTimeZone = DateTimeZone.getDefault();
        DateTimeFormatter fmtLong = DateTimeFormat.forPattern("yyyy.MM.dd HH:mm");
        DateTimeFormatter fmtDate = DateTimeFormat.forPattern("yyyy.MM.dd");
        DateTimeFormatter fmtTime = DateTimeFormat.forPattern("HH:mm");
        DateTimeFormatter fmtDateTmp = DateTimeFormat.forPattern("EEEE dd MMM yyyy");
	    String startDateTime;
        // The time summary shows the stored or current time with a zone label. For example, 14:30
        // gets the GMT string appended with use_gmt, or the device zone ID (such as Europe/Paris)
        // without it.
        if (useGmt)
        {
            currentDate = fmtDate.withZone(timeZoneUTC).print(now);
            currentTime = fmtTime.withZone(timeZoneUTC).print(now);
            startTimePreference.setSummary(prefs.getString("start_time", currentTime) + " " + getString(R.string.gmt));
        }
        else
        {
            currentDate = fmtDate.withZone(currentTimeZone).print(now);
            currentTime = fmtTime.withZone(currentTimeZone).print(now);
        	startTimePreference.setSummary(prefs.getString("start_time", currentTime) + " " + currentTimeZone.getID());
        }
	    // Set values for start date and time
	    startDateTime = prefs.getString("start_date", currentDate) + " " + prefs.getString("start_time", currentTime);
	    // Calculate startDateTime in UTC
	    if (!useGmt)
	    {
	    	// Outside GMT mode the combined local date and time are parsed in the device zone and
	    	// reprinted in UTC. In a zone one hour ahead of UTC, 14:30 becomes 13:30, and the date
	    	// moves back when the hour crosses midnight. In GMT mode the combined string is stored
	    	// unchanged as UTC.
	    	try {
	    		DateTime tmp = fmtLong.withZone(currentTimeZone).parseDateTime(startDateTime);
	    		startDateTime = fmtLong.withZone(timeZoneUTC).print(tmp);
	    	} catch (IllegalArgumentException e) {
	    		Log.e(logTag, "" + e.getMessage());
	    		logger.error("" + e.getMessage());
	    		// An unparseable combination falls back to the current instant in UTC rather than
	    		// leaving a bad value stored.
	    		startDateTime = fmtLong.withZone(timeZoneUTC).print(now);
	    	}
	    }
	    // Set start date/time/datetime
	    prefsEditor.putString("start_date", prefs.getString("start_date", currentDate));
		// The start date and time are written back with their defaults so that both keys exist in
		// the store even before the user has opened the pickers.
		prefsEditor.putString("start_time", prefs.getString("start_time", currentTime));
		// start_date_time_utc always has the form yyyy.MM.dd HH:mm in UTC after this block.
		prefsEditor.putString("start_date_time_utc", startDateTime);
	   	// No change callback runs for these writes, because the listener is registered only at the
	   	// end of onResume and onPause removed it.
	   	prefsEditor.commit();
	   	// VR mode: hide the parameters the game does not use
	   	if (isVr)
	   	{
			// In VR mode, preferences for inputs the mode does not use are detached from the first
			// category and the matching values are forced below. Each removal is guarded against
			// null, so running this block again after they are already gone does no harm.
			PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
			// With both a boat name and a regatta list, the start-position checkbox is retitled.
			// Without them it is removed from the screen.
			if (vrBoatName.length() > 0 && vrRegattaList.length() > 0) {
				updateStartPositionPreference.setTitle(getString(R.string.update_start_position1));
				updateStartPositionPreference.setSummary(getString(R.string.update_start_position_summary2));
			}
			else {
				CheckBoxPreference checkPreference = (CheckBoxPreference)findPreference("update_start_position_if_at_sea");
				if(checkPreference != null) ctPreferenceCategory.removePreference(checkPreference);
			}
	    	// Remove not useful parameters in this mode

			if(windGribfileNamePreference != null) ctPreferenceCategory.removePreference(windGribfileNamePreference);

			if(windGribfile2UsePreference != null) ctPreferenceCategory.removePreference(windGribfile2UsePreference);

			if(windGribfile2NamePreference != null) ctPreferenceCategory.removePreference(windGribfile2NamePreference);

			// These removals use the held fields, so the preferences can be re-added in non-VR
			// mode even though they are no longer attached to the screen.
			if(lowWindEfficiencyPreference != null) ctPreferenceCategory.removePreference(lowWindEfficiencyPreference);

			if(highWindEfficiencyPreference != null) ctPreferenceCategory.removePreference(highWindEfficiencyPreference);

			if(nightEfficiencyLossPreference != null) ctPreferenceCategory.removePreference(nightEfficiencyLossPreference);

			if(minWindLimitUpPreference != null) ctPreferenceCategory.removePreference(minWindLimitUpPreference);

			if(maxWindLimitUpPreference != null) ctPreferenceCategory.removePreference(maxWindLimitUpPreference);

			if(minWindLimitDownPreference != null) ctPreferenceCategory.removePreference(minWindLimitDownPreference);

			if(maxWindLimitDownPreference != null) ctPreferenceCategory.removePreference(maxWindLimitDownPreference);

			if(minWindAngleLimitUpPreference != null) ctPreferenceCategory.removePreference(minWindAngleLimitUpPreference);

			if(maxWindAngleLimitDownPreference != null) ctPreferenceCategory.removePreference(maxWindAngleLimitDownPreference);

			if(currentSpeedMultiplierPreference != null) ctPreferenceCategory.removePreference(currentSpeedMultiplierPreference);

			if(mixedRoutingSpeedLimitPreference != null) ctPreferenceCategory.removePreference(mixedRoutingSpeedLimitPreference);

			if(mixedRoutingMotoringSpeedPreference != null) ctPreferenceCategory.removePreference(mixedRoutingMotoringSpeedPreference);

			// Looked up by key rather than through the field: findPreference returns null once the
			// preference is already hidden, and that null skips the removal.
			EditTextPreference gribWindSpeedPreference = (EditTextPreference) findPreference("grib_wind_speed_multiplier");
			if(gribWindSpeedPreference != null) ctPreferenceCategory.removePreference(gribWindSpeedPreference);

			CheckBoxPreference windLimitsPreference = (CheckBoxPreference) findPreference("wind_limits");
			if(windLimitsPreference != null) ctPreferenceCategory.removePreference(windLimitsPreference);

			CheckBoxPreference continueAfterGribEndPreference = (CheckBoxPreference) findPreference("continue_after_grib_end");
			if(continueAfterGribEndPreference != null) ctPreferenceCategory.removePreference(continueAfterGribEndPreference);

			CheckBoxPreference constantWindPreference = (CheckBoxPreference) findPreference("constant_wind");
			if(constantWindPreference != null) ctPreferenceCategory.removePreference(constantWindPreference);

			CheckBoxPreference useCurrentPreference = (CheckBoxPreference) findPreference("use_current");
			if(useCurrentPreference != null) ctPreferenceCategory.removePreference(useCurrentPreference);

			CheckBoxPreference mixedRoutingPreference = (CheckBoxPreference) findPreference("mixed_routing");
			if(mixedRoutingPreference != null) ctPreferenceCategory.removePreference(mixedRoutingPreference);
			
			// The pivot-points option lives in the second category, so the category reference is
			// switched before removing it.
			ctPreferenceCategory = (PreferenceCategory)findPreference("second_category");
			if(drawIsochronePivotPointsPreference != null) ctPreferenceCategory.removePreference(drawIsochronePivotPointsPreference);
			// Add the VR-only parameters
			ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
			// The VR wind efficiency preference is attached, and its summary shows the stored
			// percentage, defaulting to 100.
			ctPreferenceCategory.addPreference(vrWindEfficiencyPreference);
			vrWindEfficiencyPreference.setSummary(prefs.getString("vr_wind_efficiency", "100") + "%");
			ctPreferenceCategory = (PreferenceCategory)findPreference("second_category");
			// The pivot-only option is shown only while draw_isochrone is on, which defaults to
			// true.
			if(prefs.getBoolean("draw_isochrone", true)) ctPreferenceCategory.addPreference(vrDrawPivotOnlyPreference);				
	    		else if (vrDrawPivotOnlyPreference != null) ctPreferenceCategory.removePreference(vrDrawPivotOnlyPreference);				

			// VR mode pins the values the hidden preferences would otherwise control. The wind
			// multiplier is 100, both low and high wind efficiency copy vr_wind_efficiency, the
			// night loss is 0, and the optional features and automatic re-runs are switched off.
			prefsEditor.putString("grib_wind_speed_multiplier", "100");
			prefsEditor.putString("low_wind_efficiency", prefs.getString("vr_wind_efficiency", "100"));
			prefsEditor.putString("high_wind_efficiency", prefs.getString("vr_wind_efficiency", "100"));
			prefsEditor.putString("night_efficiency_loss", "0");
			prefsEditor.putBoolean("wind_limits", false);
			prefsEditor.putBoolean("continue_after_grib_end", false);
			prefsEditor.putBoolean("constant_wind", false);
			prefsEditor.putBoolean("use_current", false);
			prefsEditor.putBoolean("mixed_routing", false);
			prefsEditor.putBoolean("run_wr_after_position_download", false);
			prefsEditor.putBoolean("run_wr_after_grib_download", false);
			prefsEditor.commit();
			
			// is_round_wind_angle always mirrors pro_sails in VR mode.
			if(prefs.getBoolean("pro_sails", false)) {
				prefsEditor.putBoolean("is_round_wind_angle", true);
				prefsEditor.commit();
			} else {
				prefsEditor.putBoolean("is_round_wind_angle", false);
				prefsEditor.commit();
			}
			
			// The start-sail list switches between two array resources depending on pro_sails.
			if(prefs.getBoolean("pro_sails", false)) {
				startSailPreference.setEntries(R.array.vr_sail_choices_pro);
				startSailPreference.setEntryValues(R.array.vr_sail_choices_pro);		
			} else {
				startSailPreference.setEntries(R.array.vr_sail_choices_entry_values);
				startSailPreference.setEntryValues(R.array.vr_sail_choices_entry_values);		
				// Without pro sails only jib or spinnaker is kept. Any other stored start sail is
				// reset to jib.
				if(!prefs.getString("start_sail", "jib").equals("jib") && !prefs.getString("start_sail", "jib").equals("spinnaker")) {
					prefsEditor.putString("start_sail", "jib");
					prefsEditor.commit();
				}
			}
			
			startSailPreference.setSummary(prefs.getString("start_sail", "jib"));
		
			// Current atlases are turned off for VR mode.
			prefsEditor.putBoolean("show_current_atlases", false);
			prefsEditor.commit();
		}
	   	// If not VR
	   	else
	   	{
			// The non-VR branch restores the standard title and summary of the start-position
			// checkbox.
			updateStartPositionPreference.setTitle(getString(R.string.update_start_position));
			updateStartPositionPreference.setSummary(getString(R.string.update_start_position_summary));
	
			// Restore the parameters hidden in VR mode
			PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
			// Every non-VR preference is attached first. The switch-driven blocks further down
			// then detach the ones whose switch is off, so this order must stay: re-adding after
			// those blocks would show hidden fields.
			ctPreferenceCategory.addPreference(windGribfileNamePreference);
			ctPreferenceCategory.addPreference(windGribfile2UsePreference);
			// The second wind GRIB name appears only while wind_gribfile_2_use is on.
			if(prefs.getBoolean("wind_gribfile_2_use", false)) ctPreferenceCategory.addPreference(windGribfile2NamePreference);
				else if(windGribfile2NamePreference != null) ctPreferenceCategory.removePreference(windGribfile2NamePreference);
			ctPreferenceCategory.addPreference(lowWindEfficiencyPreference);
			ctPreferenceCategory.addPreference(highWindEfficiencyPreference);
			ctPreferenceCategory.addPreference(nightEfficiencyLossPreference);
			ctPreferenceCategory.addPreference(minWindLimitUpPreference);
			ctPreferenceCategory.addPreference(maxWindLimitUpPreference);
			ctPreferenceCategory.addPreference(minWindLimitDownPreference);
			ctPreferenceCategory.addPreference(maxWindLimitDownPreference);
			ctPreferenceCategory.addPreference(minWindAngleLimitUpPreference);
			ctPreferenceCategory.addPreference(maxWindAngleLimitDownPreference);
			ctPreferenceCategory.addPreference(currentSpeedMultiplierPreference);
			ctPreferenceCategory.addPreference(mixedRoutingSpeedLimitPreference);
			ctPreferenceCategory.addPreference(mixedRoutingMotoringSpeedPreference);
			EditTextPreference gribWindSpeedPreference = gribWindSpeedMultiplierPreference;
			ctPreferenceCategory.addPreference(gribWindSpeedPreference);
			CheckBoxPreference windLimitsPreference = this.windLimitsPreference;
			ctPreferenceCategory.addPreference(windLimitsPreference);
			CheckBoxPreference continueAfterGribEndPreference = this.continueAfterGribEndPreference;
			ctPreferenceCategory.addPreference(continueAfterGribEndPreference);
			CheckBoxPreference constantWindPreference = this.constantWindPreference;
			ctPreferenceCategory.addPreference(constantWindPreference);
			CheckBoxPreference useCurrentPreference = this.useCurrentPreference;
			ctPreferenceCategory.addPreference(useCurrentPreference);
			CheckBoxPreference mixedRoutingPreference = this.mixedRoutingPreference;
			ctPreferenceCategory.addPreference(mixedRoutingPreference);

			// The VR-only preferences are detached through their fields with null checks.
			if(raceStartPreference != null) ctPreferenceCategory.removePreference(raceStartPreference);

			if(proSailsPreference != null) ctPreferenceCategory.removePreference(proSailsPreference);

			if(startSailPreference != null) ctPreferenceCategory.removePreference(startSailPreference);

			if(vrFoilsPreference != null) ctPreferenceCategory.removePreference(vrFoilsPreference);

			if(vrPolishPreference != null) ctPreferenceCategory.removePreference(vrPolishPreference);

			if(vrProWinchesPreference != null) ctPreferenceCategory.removePreference(vrProWinchesPreference);

			if(minimumWindKtsPreference != null) ctPreferenceCategory.removePreference(minimumWindKtsPreference);

			if(sailChangePenaltyPreference != null) ctPreferenceCategory.removePreference(sailChangePenaltyPreference);

			if(sailChangePenaltyPctPreference != null) ctPreferenceCategory.removePreference(sailChangePenaltyPctPreference);

			if(sailChangePenaltyMnPreference != null) ctPreferenceCategory.removePreference(sailChangePenaltyMnPreference);

			// Remove the VR-only parameters
			ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
			// auto_speed_mode and best_route_sail_color are VR-only and are looked up by key
			// before removal.
			ListPreference autoSpeedModePreference = (ListPreference) findPreference("auto_speed_mode");
			if(autoSpeedModePreference != null) ctPreferenceCategory.removePreference(autoSpeedModePreference);
			ctPreferenceCategory = (PreferenceCategory)findPreference("second_category");
			CheckBoxPreference drawRouteSailColorPreference = (CheckBoxPreference) findPreference("best_route_sail_color");
			if(drawRouteSailColorPreference != null) ctPreferenceCategory.removePreference(drawRouteSailColorPreference);
			ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
			EditTextPreference vrWindEfficiencyPreference = (EditTextPreference) findPreference("vr_wind_efficiency");
			if(vrWindEfficiencyPreference != null) ctPreferenceCategory.removePreference(vrWindEfficiencyPreference);
			ctPreferenceCategory = (PreferenceCategory)findPreference("second_category");
			if(vrDrawPivotOnlyPreference != null) ctPreferenceCategory.removePreference(vrDrawPivotOnlyPreference);

			// Non-VR mode resets the engine tuning to multiplier 1 and sector increment 2. The
			// auto_parameters block below leaves these values alone outside VR mode.
			prefsEditor.putInt("bs_multiplier", 1);
			prefsEditor.putInt("auto_sector_increment", 2);
			prefsEditor.commit();
			prefsEditor.putBoolean("is_round_wind_angle", false);
			prefsEditor.commit();
		}
    	// Set values for start date
    	DateTime myDate = new DateTime();
        // The start date is parsed in the device zone for display only. A parse failure is logged
        // and leaves myDate at the current date.
        try
        {
        	myDate = fmtDate.parseDateTime(prefs.getString("start_date", currentDate));
        }
        catch (IllegalArgumentException e)
        {
			Log.e(logTag, "" + e.getMessage());
			logger.error("" + e.getMessage());
        }
	    // Set UI values
    	startDatePreference.setSummary(fmtDateTmp.print(myDate));
    	// Set values for wind gribfile
    	if (prefs.getBoolean("wind_gribfile_loaded", false))
    	{
			// Only the part after the last slash is shown. For /x/y/file.grb the summary reads
			// file.grb; names of 4 characters or fewer give an empty summary.
			String gribName = prefs.getString("wind_gribfile_name", "");
			String gribShortName = "";
			if (gribName.length() > 4)
			{
				int index = gribName.lastIndexOf("/");
				gribShortName = gribName.substring(index + 1);
			}
    		windGribfileNamePreference.setSummary(gribShortName);
    	}
    	else
    	{
    		// Without a loaded wind GRIB the summary reads the none string.
    		windGribfileNamePreference.setSummary(getString(R.string.none));
    	}
 
    	// Set values for engine
    	isochroneTimeStepPreference.setSummary(prefs.getString("isochrone_time_step", "60") + getString(R.string.units_minute));

    	// Summaries append a unit to the raw stored string. For example, 160 shows as 160°, and an
    	// empty stored value shows only the unit.
    	overallSweepAnglePreference.setSummary(prefs.getString("overall_sweep_angle", "160") + "°");
    	
    	bearingSectorAnglePreference.setSummary(prefs.getString("bearing_sector_angle", "2") + "°");

    	constantCurrentDirectionPreference.setSummary(prefs.getString("constant_current_direction", "") + "°");
    	constantCurrentSpeedPreference.setSummary(prefs.getString("constant_current_speed", "") + getString(R.string.units_speed));
    	constantWindDirectionPreference.setSummary(prefs.getString("constant_wind_direction", "") + "°");
    	constantWindSpeedPreference.setSummary(prefs.getString("constant_wind_speed", "") + getString(R.string.units_speed));
    	gribWindSpeedMultiplierPreference.setSummary(prefs.getString("grib_wind_speed_multiplier", "") + "%");

    	lowWindEfficiencyPreference.setSummary(prefs.getString("low_wind_efficiency", "") + "%");
    	highWindEfficiencyPreference.setSummary(prefs.getString("high_wind_efficiency", "") + "%");
    	nightEfficiencyLossPreference.setSummary(prefs.getString("night_efficiency_loss", "") + "%");
    	minWindLimitUpPreference.setSummary(prefs.getString("min_wind_limit_up", "") + getString(R.string.units_speed));
        maxWindLimitUpPreference.setSummary(prefs.getString("max_wind_limit_up", "") + getString(R.string.units_speed));
        minWindLimitDownPreference.setSummary(prefs.getString("min_wind_limit_down", "") + getString(R.string.units_speed));
        maxWindLimitDownPreference.setSummary(prefs.getString("max_wind_limit_down", "") + getString(R.string.units_speed));
        minWindAngleLimitUpPreference.setSummary(prefs.getString("min_wind_angle_limit_up", "") + "°");
        maxWindAngleLimitDownPreference.setSummary(prefs.getString("max_wind_angle_limit_down", "") + "°");
        currentSpeedMultiplierPreference.setSummary(prefs.getString("current_speed_multiplier", "") + "%");
        mixedRoutingSpeedLimitPreference.setSummary(prefs.getString("mixed_routing_speed_limit", "") + getString(R.string.units_speed));
        mixedRoutingMotoringSpeedPreference.setSummary(prefs.getString("mixed_routing_motoring_speed", "") + getString(R.string.units_speed));
        
		// An empty GPX folder is replaced with the default resource text through setText, which
		// persists it; the summary then reads the stored value back.
		String pref = prefs.getString("my_route_gpx_directory", "");
		if (pref.length() == 0)                            
		{
			myRouteGpxDirectoryPreference.setText(getString(R.string.default_my_route_gpx_directory));
		}
		myRouteGpxDirectoryPreference.setSummary(prefs.getString("my_route_gpx_directory", getString(R.string.default_my_route_gpx_directory)));

		// The Excel folder follows the same empty-value rule as the GPX folder.
		pref = prefs.getString("my_route_excel_directory", "");
		if (pref.length() == 0)                            
		{
			myRouteExcelDirectoryPreference.setText(getString(R.string.default_xls_directory));
		}
		myRouteExcelDirectoryPreference.setSummary(prefs.getString("my_route_excel_directory", getString(R.string.default_xls_directory)));

		gribWindMinutesOffsetPreference.setSummary(prefs.getString("grib_wind_minutes_offset", "0") + getString(R.string.units_minute));

		// Penalty summaries join percentage and minutes. With the defaults 50 and 2 the checkbox
		// summary reads 50, the pct string, the and string, 2 and the minute unit; when the
		// penalty is off it shows summary0 instead.
		tackPenaltyPctPreference.setSummary(prefs.getInt("tack_penalty_pct", 50) + getString(R.string.pct));
		tackPenaltyMnPreference.setSummary(prefs.getInt("tack_penalty_mn", 2) + getString(R.string.units_minute));
		boolean tackPenalty = prefs.getBoolean("tack_penalty", false);
		if(!tackPenalty) tackPenaltyPreference.setSummary(getString(R.string.tack_penalty_summary0));
		else tackPenaltyPreference.setSummary(prefs.getInt("tack_penalty_pct", 50) + getString(R.string.pct) + getString(R.string.and) 
				+ prefs.getInt("tack_penalty_mn", 2) + getString(R.string.units_minute));
		
		sailChangePenaltyPctPreference.setSummary(prefs.getInt("sail_change_penalty_pct", 50) + getString(R.string.pct));
		sailChangePenaltyMnPreference.setSummary(prefs.getInt("sail_change_penalty_mn", 2) + getString(R.string.units_minute));
		boolean sailChangePenalty = prefs.getBoolean("sail_change_penalty", false);
		if(!sailChangePenalty) sailChangePenaltyPreference.setSummary(getString(R.string.sail_change_penalty_summary0));
		else sailChangePenaltyPreference.setSummary(prefs.getInt("sail_change_penalty_pct", 50) + getString(R.string.pct) + getString(R.string.and) 
				+ prefs.getInt("sail_change_penalty_mn", 2) + getString(R.string.units_minute));
		
		// Values above 1 use summary1 and values of 1 or less use summary2. For example, 8 gives 8
		// plus summary1.
		if(prefs.getInt("routing_days_max", 8) > 1) {
			routingDaysMaxPreference.setSummary(prefs.getInt("routing_days_max", 8) + getString(R.string.routing_days_max_summary1));
		} else routingDaysMaxPreference.setSummary(prefs.getInt("routing_days_max", 8) + getString(R.string.routing_days_max_summary2));
		
		// The stored shoreline number is parsed as an integer; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException, which nothing here catches.
		String shoreParam = prefs.getString("shoreline", "0");
		int shoreNum = Integer.parseInt(shoreParam);
		Shoreline shoreline = new Shoreline(shoreNum);
		
 		shorelinePreference.setSummary(shoreline.getShapefileDesc());
 		// The file name preference takes its text from the Shoreline for that number. That
 		// persists the value even though the preference is always detached from the screen below.
 		shorelineFilenamePreference.setText(shoreline.getInShapefile());
    	
    	// With automatic parameters on, the four manual engine settings are hidden. In VR mode the
    	// speed-mode list takes their place.
    	if (prefs.getBoolean("auto_parameters", true))
    	{
    		PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
            EditTextPreference isochroneTimeStepPreference = (EditTextPreference) findPreference("isochrone_time_step");
    		if(isochroneTimeStepPreference != null) ctPreferenceCategory.removePreference(isochroneTimeStepPreference);

            EditTextPreference overallSweepAnglePreference = (EditTextPreference) findPreference("overall_sweep_angle");
    		if(overallSweepAnglePreference != null) ctPreferenceCategory.removePreference(overallSweepAnglePreference);

            EditTextPreference bearingSectorAnglePreference = (EditTextPreference) findPreference("bearing_sector_angle");
    		if(bearingSectorAnglePreference != null) ctPreferenceCategory.removePreference(bearingSectorAnglePreference);
    		
            CheckBoxPreference ellipseFilterPreference = (CheckBoxPreference) findPreference("ellipseFilter");
    		if(ellipseFilterPreference != null) ctPreferenceCategory.removePreference(ellipseFilterPreference);

            if(isVr) {
            	ctPreferenceCategory.addPreference(autoSpeedModePreference);
        		int value = Integer.parseInt(prefs.getString("auto_speed_mode", "2"));
            	// getLargeMemoryClass reports the large-heap limit in megabytes. Any failure falls
            	// back to 96, which selects the low-memory branch of each case.
            	ActivityManager ctActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            	int largeMemoryClass;
        		try {
        			largeMemoryClass = ctActivityManager.getLargeMemoryClass();
        		} catch (Exception exception) {
        			Log.e(logTag, "Exception " + exception.getMessage());
        			largeMemoryClass = 96;
        		}
        		
        		// Speed modes map to stored engine values. Mode 1 writes increment 3 above 128 MB
        		// and 4 otherwise. Mode 2 writes 1 and 2. Mode 3 turns the ellipse filter off and
        		// writes multiplier 2 above 128 MB. Any other value matches no case and changes
        		// nothing.
        		switch (value) {
        		case 1: autoSpeedModePreference.setSummary(getString(R.string.auto_speed_mode_summary1)); 
		            	prefsEditor.putBoolean("ellipseFilter", true);
        		if(largeMemoryClass > 128) {
		            	prefsEditor.putInt("bs_multiplier", 1);
		            	prefsEditor.putInt("auto_sector_increment", 3);
        		} else {
		            	prefsEditor.putInt("bs_multiplier", 1);
		            	prefsEditor.putInt("auto_sector_increment", 4);
        		}
		            	prefsEditor.commit();
        		break;
        		case 2: autoSpeedModePreference.setSummary(getString(R.string.auto_speed_mode_summary2));
        	        	prefsEditor.putBoolean("ellipseFilter", true);
        		if(largeMemoryClass > 128) {
		            	prefsEditor.putInt("bs_multiplier", 1);
		            	prefsEditor.putInt("auto_sector_increment", 1);
        		} else {
		            	prefsEditor.putInt("bs_multiplier", 1);
		            	prefsEditor.putInt("auto_sector_increment", 2);
	        	} 
        				prefsEditor.commit();
        		break;
        		case 3: autoSpeedModePreference.setSummary(getString(R.string.auto_speed_mode_summary3));
		        		prefsEditor.putBoolean("ellipseFilter", false);
        		if(largeMemoryClass > 128) {
           				prefsEditor.putInt("bs_multiplier", 2);
	            	    prefsEditor.putInt("auto_sector_increment", 1);
        		} else {
		            	prefsEditor.putInt("bs_multiplier", 1);
		            	prefsEditor.putInt("auto_sector_increment", 1);
        		}
		            	prefsEditor.commit();
        		break;
        		}
            }
    	} else {
    		// Without automatic parameters the speed-mode list is hidden and only the multiplier
    		// is reset to 1.
    		PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
            ListPreference autoSpeedModePreference = (ListPreference) findPreference("auto_speed_mode");
    		if(autoSpeedModePreference != null) ctPreferenceCategory.removePreference(autoSpeedModePreference);
    		prefsEditor.putInt("bs_multiplier", 1);
    		prefsEditor.commit();
    	}

    	// The shoreline list is hidden when land avoidance is off; land_avoidance defaults to on.
    	if (!prefs.getBoolean("land_avoidance", true))
    	{
    		PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
            ListPreference shorelinePreference = (ListPreference) findPreference("shoreline");
    		if(shorelinePreference != null) ctPreferenceCategory.removePreference(shorelinePreference);
    	}
    	PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
        EditTextPreference shorelineFilenamePreference = (EditTextPreference) findPreference("shoreline_filename");
		// The shoreline file name preference is always detached; it only carries a value derived
		// from the shoreline choice.
		if(shorelineFilenamePreference != null) ctPreferenceCategory.removePreference(shorelineFilenamePreference);

            	// Each of the following blocks hides the dependent fields of a switch that is off.
            	// They rely on the non-VR branch above having re-attached everything first.
            	if (!prefs.getBoolean("wind_limits", false))
                {
            		PreferenceCategory winddPreferenceCategory = (PreferenceCategory)findPreference("first_category");
                    EditTextPreference minWindLimitUpPreference = (EditTextPreference) findPreference("min_wind_limit_up");
            		if(minWindLimitUpPreference != null) winddPreferenceCategory.removePreference(minWindLimitUpPreference);
                    EditTextPreference maxWindLimitUpPreference = (EditTextPreference) findPreference("max_wind_limit_up");
            		if(maxWindLimitUpPreference != null) winddPreferenceCategory.removePreference(maxWindLimitUpPreference);
                    EditTextPreference minWindLimitDownPreference = (EditTextPreference) findPreference("min_wind_limit_down");
            		if(minWindLimitDownPreference != null) winddPreferenceCategory.removePreference(minWindLimitDownPreference);
                    EditTextPreference maxWindLimitDownPreference = (EditTextPreference) findPreference("max_wind_limit_down");
            		if(maxWindLimitDownPreference != null) winddPreferenceCategory.removePreference(maxWindLimitDownPreference);
                }
                if (!prefs.getBoolean("constant_wind", false))
                {
            		PreferenceCategory constantPreferenceCategory = (PreferenceCategory)findPreference("first_category");
                    EditTextPreference constantWindDirectionPreference = (EditTextPreference) findPreference("constant_wind_direction");
            		if(constantWindDirectionPreference != null) constantPreferenceCategory.removePreference(constantWindDirectionPreference);
                    EditTextPreference constantWindSpeedPreference = (EditTextPreference) findPreference("constant_wind_speed");
            		if(constantWindSpeedPreference != null) constantPreferenceCategory.removePreference(constantWindSpeedPreference);
                }
                if (!prefs.getBoolean("mixed_routing", false))
                {
            		PreferenceCategory mixedRoutingPreferenceCategory = (PreferenceCategory)findPreference("first_category");
                    EditTextPreference mixedRoutingSpeedLimitPreference = (EditTextPreference) findPreference("mixed_routing_speed_limit");
                    if(mixedRoutingSpeedLimitPreference != null) mixedRoutingPreferenceCategory.removePreference(mixedRoutingSpeedLimitPreference);
                    EditTextPreference mixedRoutingMotoringSpeedPreference = (EditTextPreference) findPreference("mixed_routing_motoring_speed");
                    if(mixedRoutingMotoringSpeedPreference != null) mixedRoutingPreferenceCategory.removePreference(mixedRoutingMotoringSpeedPreference);
                }
              // The GPX folder and version options appear only while create_route_gpx_file is on.
              if (!prefs.getBoolean("create_route_gpx_file", false))
                {
            		PreferenceCategory gpxPreferenceCategory = (PreferenceCategory)findPreference("first_category");
             		EditTextPreference myRouteKmlDirectoryPreference = (EditTextPreference) findPreference("my_route_gpx_directory");
            		if(myRouteKmlDirectoryPreference != null)gpxPreferenceCategory.removePreference(myRouteKmlDirectoryPreference);
             		CheckBoxPreference gpxVersion11Preference = (CheckBoxPreference) findPreference("gpx_version_11");
            		if(gpxVersion11Preference != null)gpxPreferenceCategory.removePreference(gpxVersion11Preference);
                }
              if (!prefs.getBoolean("create_route_excel_file", false))
              {
          		PreferenceCategory excelPreferenceCategory = (PreferenceCategory)findPreference("first_category");
           		EditTextPreference myRouteExcelDirectoryPreference = (EditTextPreference) findPreference("my_route_excel_directory");
          		if(myRouteExcelDirectoryPreference != null)excelPreferenceCategory.removePreference(myRouteExcelDirectoryPreference);
              }

              
           		PreferenceCategory secondpreferenceCategory = (PreferenceCategory)findPreference("second_category");
           		CheckBoxPreference runWrCheckBoxPreference = (CheckBoxPreference) findPreference("run_wr");
          		// run_wr is detached on every resume; the preference object is still reachable
          		// through the static getter.
          		if(runWrCheckBoxPreference != null)secondpreferenceCategory.removePreference(runWrCheckBoxPreference);

          		// The stored value is a string and is parsed as an integer; a non-numeric value
          		// throws NumberFormatException.
          		sailgribFreePaid = Integer.parseInt(prefs.getString("sailgrib_free_paid", "0" ));
           		isPremium =  prefs.getBoolean("isPremium", false);
    			setTitle(getString(R.string.setroutingparameters) );
    			// The premium title replaces the plain one only when the parsed value is 0 and
    			// isPremium is true.
    			if(sailgribFreePaid == 0 && isPremium) setTitle(getString(R.string.setroutingparameters_premium));
          	 
            	String dir;
        	 
            	// The GRIB folder is a path under external storage taken from my_grib_directory,
            	// defaulting to download.
            	dir = prefs.getString("my_grib_directory", "download");

        		File gribDir = new File(Environment.getExternalStorageDirectory() + "/"+ dir + "/");
                // Attempt to create GRIB dir
                try
                {
                	gribDir.mkdirs();
                }
            	catch (SecurityException e)
            	{
            		Log.e(logTag, "Uunable to write on sd card " );
            	}
            	// gribEntries stays null when the folder is missing or cannot be listed, with no
            	// toast in either case. An empty folder yields the placeholder entry instead.
            	CharSequence[] gribEntries = null;
        		if(gribDir.exists()) {
        			File[] gribFiles = gribDir.listFiles(new GribFileFilter3());
        			prefs.getBoolean("grib_current", false);

        			if(gribFiles != null) {
        				if(gribFiles.length > 0) {
        					// GribFileComparator receives the activity and decides the display
        					// order of the wind GRIB files.
        					Arrays.sort(gribFiles, new GribFileComparator(this));
        					gribEntries = new CharSequence[gribFiles.length];
        					for(int i=0;i< gribFiles.length;i++) {
        						gribEntries[i] = gribFiles[i].getName();
        					}
        				} else {
        					gribEntries = new CharSequence[]{"no grib found"};
        				}
        			}
        		}
        		
        		windGribfile2NamePreference.setEntries(gribEntries);
        		windGribfile2NamePreference.setEntryValues(gribEntries);
        		windGribfile2NamePreference.setSummary(prefs.getString("wind_gribfile_2_name", ""));
              
    			File polarDir = null;
   
        		// VR mode reads polars from a separate polar_vr folder with its own filter; the
        		// other mode uses the polar folder.
        		polarDir = new File(Environment.getExternalStorageDirectory() + "/sailgrib/polar/");
    			if(isVr) polarDir = new File(Environment.getExternalStorageDirectory() + "/sailgrib/polar_vr/");
        		
        		// Attempt to create polar dir
            	try
        		{
        			polarDir.mkdirs();
        		}
            	catch (SecurityException e)
            	{
            	}
            	// In both modes a failed listing and an empty folder each raise the polar-folder
            	// toast, but only an empty folder gets a placeholder entry.
            	if (!isVr) {
	            	CharSequence[] polarEntries = null;
	        		if(polarDir.exists()) {
	        			File[] polarFiles = polarDir.listFiles(new PolarFileFilter(this));
	        			if(polarFiles == null) {
	        				Toast.makeText(this, getString(R.string.error_polar_dir), Toast.LENGTH_LONG).show();
	        			} else if(polarFiles.length > 0) {
	    					Arrays.sort(polarFiles, new FileNameComparator3());
	    					polarEntries = new CharSequence[polarFiles.length];
	    					for(int i=0;i< polarFiles.length;i++) {
	    						polarEntries[i] = polarFiles[i].getName();
	    					}
	    				} else {
	    					polarEntries = new CharSequence[]{"no polar found"};
	        				Toast.makeText(this, getString(R.string.error_polar_dir), Toast.LENGTH_LONG).show();
	    				}
	        		}
	            	polarPreference.setEntries(polarEntries);
	                polarPreference.setEntryValues(polarEntries);
	            	// Each mode has its own default polar name for the summary when none is
	            	// stored.
	            	polarPreference.setSummary(prefs.getString("polar", "sunfast3200.pol"));
            	} else {
            		CharSequence[] polarEntries = null;
	        		if(polarDir.exists()) {
	        			File[] polarFiles = polarDir.listFiles(new VrPolarFileFilter(this));
	        			if(polarFiles == null) {
	        				Toast.makeText(this, getString(R.string.error_polar_dir), Toast.LENGTH_LONG).show();
	        			} else if(polarFiles.length > 0) {
	    					Arrays.sort(polarFiles, new FileNameComparator3());
	    					polarEntries = new CharSequence[polarFiles.length];
	    					for(int i=0;i< polarFiles.length;i++) {
	    						polarEntries[i] = polarFiles[i].getName();
	    					}
	    				} else {
	    					polarEntries = new CharSequence[]{"no polar found"};
	        				Toast.makeText(this, getString(R.string.error_polar_dir), Toast.LENGTH_LONG).show();
	    				}
	        		}
	            	polarPreference.setEntries(polarEntries);
	                polarPreference.setEntryValues(polarEntries);
	            	polarPreference.setSummary(prefs.getString("polar", "imoca_60_new"));
            	}	
        		
    			// Current GRIB files are listed from the same folder as wind GRIB files and
    			// filtered with the same GribFileFilter3; only the sort order differs.
    			File gribCurrentDir = new File(Environment.getExternalStorageDirectory() + "/" + dir + "/");
                // Attempt to create GRIB dir
                try
            	{
            		gribCurrentDir.mkdirs();
            	}
            	catch (SecurityException e)
            	{
            		Log.e("com.valtarel.swra", "unable to write on sd card " );
            	}
               	CharSequence[] currentGribEntries = null;
        		if(gribCurrentDir.exists()) {
        			File[] currentGribFiles = gribCurrentDir.listFiles(new GribFileFilter3());
        			// The toasts for a missing or empty listing appear only when GRIB current is
        			// switched on.
        			boolean grib_current_present = prefs.getBoolean("grib_current", false);
        			if(currentGribFiles == null) {
        				if(grib_current_present) Toast.makeText(this, getString(R.string.error_grib_current_dir), Toast.LENGTH_LONG).show();
        			} else if(currentGribFiles.length > 0) {
    					Arrays.sort(currentGribFiles, new CurrentGribFileComparator(this));
    					currentGribEntries = new CharSequence[currentGribFiles.length];
    					for(int i=0;i< currentGribFiles.length;i++) {
    						currentGribEntries[i] = currentGribFiles[i].getName();
    					}
    				} else {
    					currentGribEntries = new CharSequence[]{"no grib of current found"};
    					if(grib_current_present) Toast.makeText(this, getString(R.string.error_grib_current_dir), Toast.LENGTH_LONG).show();
    				}
        		}

            	gribCurrentFilePreference.setEntries(currentGribEntries);
        		gribCurrentFilePreference.setEntryValues(currentGribEntries);
        		gribCurrentFilePreference.setSummary(prefs.getString("grib_current_file", ""));

           		// The current-source blocks run in sequence. use_current off hides everything.
           		// Atlas shows the four toggles and hides the file and constant fields. GRIB also
           		// shows the file list. Constant shows direction and speed. When several flags are
           		// set, the last matching block decides what is visible.
           		boolean useCurrent = prefs.getBoolean("use_current", false);
            	if(!useCurrent) {
            		PreferenceCategory currentparameters = (PreferenceCategory) findPreference("first_category");

            		EditTextPreference currentSpeedMultiplierPreference = (EditTextPreference) findPreference("current_speed_multiplier");
            		if (currentSpeedMultiplierPreference != null) currentparameters.removePreference(currentSpeedMultiplierPreference);
            		CheckBoxPreference atlasCurrentPreference = (CheckBoxPreference) findPreference("atlas_current");
            		if (atlasCurrentPreference != null) currentparameters.removePreference(atlasCurrentPreference);
            		CheckBoxPreference gribCurrentPreference = (CheckBoxPreference) findPreference("grib_current");
            		if (gribCurrentPreference != null) currentparameters.removePreference(gribCurrentPreference);
            		ListPreference gribCurrentFilePreference = (ListPreference) findPreference("grib_current_file");
            		if (gribCurrentFilePreference != null) currentparameters.removePreference(gribCurrentFilePreference);
            		CheckBoxPreference constantCurrentPreference = (CheckBoxPreference) findPreference("constant_current");
            		if (constantCurrentPreference != null) currentparameters.removePreference(constantCurrentPreference);
            		EditTextPreference constantCurrentDirectionPreference = (EditTextPreference) findPreference("constant_current_direction");
            		if (constantCurrentDirectionPreference != null) currentparameters.removePreference(constantCurrentDirectionPreference);
            		EditTextPreference constantCurrentSpeedPreference = (EditTextPreference) findPreference("constant_current_speed");
            		if (constantCurrentSpeedPreference != null) currentparameters.removePreference(constantCurrentSpeedPreference);
            	}
           		// atlas_current defaults to true, so with use_current on and nothing stored the
           		// atlas layout is shown.
           		boolean atlasCurrent = prefs.getBoolean("atlas_current", true);
            	if(useCurrent && atlasCurrent) {
            		PreferenceCategory currentparameters = (PreferenceCategory) findPreference("first_category");
            		currentparameters.addPreference(currentSpeedMultiplierPreference);
            		currentparameters.addPreference(atlasCurrentPreference);
            		currentparameters.addPreference(gribCurrentPreference);
            		currentparameters.addPreference(constantCurrentPreference);
            		ListPreference gribCurrentFilePreference = (ListPreference) findPreference("grib_current_file");
            		if (gribCurrentFilePreference != null) currentparameters.removePreference(gribCurrentFilePreference);
            		EditTextPreference constantCurrentDirectionPreference = (EditTextPreference) findPreference("constant_current_direction");
            		if (constantCurrentDirectionPreference != null) currentparameters.removePreference(constantCurrentDirectionPreference);
            		EditTextPreference constantCurrentSpeedPreference = (EditTextPreference) findPreference("constant_current_speed");
            		if (constantCurrentSpeedPreference != null) currentparameters.removePreference(constantCurrentSpeedPreference);
            	}
           		boolean gribCurrent = prefs.getBoolean("grib_current", false);
            	if(useCurrent && gribCurrent) {
            		PreferenceCategory currentparameters = (PreferenceCategory) findPreference("first_category");
            		currentparameters.addPreference(currentSpeedMultiplierPreference);
            		currentparameters.addPreference(atlasCurrentPreference);
            		currentparameters.addPreference(gribCurrentPreference);
            		currentparameters.addPreference(constantCurrentPreference);
            		currentparameters.addPreference(gribCurrentFilePreference);
            		EditTextPreference constantCurrentDirectionPreference = (EditTextPreference) findPreference("constant_current_direction");
            		if (constantCurrentDirectionPreference != null) currentparameters.removePreference(constantCurrentDirectionPreference);
            		EditTextPreference constantCurrentSpeedPreference = (EditTextPreference) findPreference("constant_current_speed");
            		if (constantCurrentSpeedPreference != null) currentparameters.removePreference(constantCurrentSpeedPreference);
            	}
           		boolean constantCurrent = prefs.getBoolean("constant_current", false);
            	if(useCurrent && constantCurrent) {
            		PreferenceCategory currentparameters = (PreferenceCategory) findPreference("first_category");
            		currentparameters.addPreference(currentSpeedMultiplierPreference);
            		currentparameters.addPreference(atlasCurrentPreference);
            		currentparameters.addPreference(gribCurrentPreference);
            		currentparameters.addPreference(constantCurrentPreference);
            		ListPreference gribCurrentFilePreference = (ListPreference) findPreference("grib_current_file");
            		if (gribCurrentFilePreference != null) currentparameters.removePreference(gribCurrentFilePreference);
            		currentparameters.addPreference(constantCurrentDirectionPreference);
            		currentparameters.addPreference(constantCurrentSpeedPreference);
            		// A constant current always runs with the speed multiplier set to 100 through
            		// setText, which also persists it.
            		currentSpeedMultiplierPreference.setText(Integer.toString(100));
            	}
               	// The minutes field is shown only while the wind time offset switch is on.
               	boolean grib_wind_offset = prefs.getBoolean("grib_wind_time_offset", false);
            	if((!grib_wind_offset)) {
            		PreferenceCategory gribWindTimeOffsetPreferenceCategory = (PreferenceCategory)findPreference("first_category");
            		EditTextPreference gribWindMinutesOffsetPreference = (EditTextPreference) findPreference("grib_wind_minutes_offset");
            		if (gribWindMinutesOffsetPreference != null) gribWindTimeOffsetPreferenceCategory.removePreference(gribWindMinutesOffsetPreference);
            	}
               	boolean tack_penalty = prefs.getBoolean("tack_penalty", false);
            	if((!tack_penalty)) {
            		PreferenceCategory tackPenaltyPreferenceCategory = (PreferenceCategory)findPreference("first_category");
            		SeekBarPreference tackPenaltyPctPreference = (SeekBarPreference) findPreference("tack_penalty_pct");
            		if (tackPenaltyPctPreference != null) tackPenaltyPreferenceCategory.removePreference(tackPenaltyPctPreference);
            		SeekBarPreference tackPenaltyMnPreference = (SeekBarPreference) findPreference("tack_penalty_mn");
            		if (tackPenaltyMnPreference != null) tackPenaltyPreferenceCategory.removePreference(tackPenaltyMnPreference);
            	}
               	boolean sail_change_penalty = prefs.getBoolean("sail_change_penalty", false);
            	if((!sail_change_penalty)) {
            		PreferenceCategory sailChangePenaltyPreferenceCategory = (PreferenceCategory)findPreference("first_category");
            		SeekBarPreference sailChangePenaltyPctPreference = (SeekBarPreference) findPreference("sail_change_penalty_pct");
            		if (sailChangePenaltyPctPreference != null) sailChangePenaltyPreferenceCategory.removePreference(sailChangePenaltyPctPreference);
            		SeekBarPreference sailChangePenaltyMnPreference = (SeekBarPreference) findPreference("sail_change_penalty_mn");
            		if (sailChangePenaltyMnPreference != null) sailChangePenaltyPreferenceCategory.removePreference(sailChangePenaltyMnPreference);
            	}
			// isPivotWr is cleared on every resume. The listener is registered right after this
			// commit, so this write triggers no callback.
			prefsEditor.putBoolean("isPivotWr", false);
			prefsEditor.commit();

			// Listen for preference changes
	        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		// Unregistering here pairs with the registration at the end of onResume, so no change
		// callback reaches a paused screen.
		super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false reports every menu item as not handled by this activity.
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		
		// Every change, whatever its key, first refreshes all the summaries below from the store.
		// The key-specific branch runs afterwards.
		routePreference.setSummary(sharedPreferences.getString("route", ""));
    	// Uses the useGmt cached at onResume rather than the stored value.
    	if (useGmt)
    	{
 			startTimePreference.setSummary(sharedPreferences.getString("start_time", "") + " " + getString(R.string.gmt));
    	}
    	else
    	{
            DateTimeZone currentTimeZone = DateTimeZone.getDefault();
        	startTimePreference.setSummary(sharedPreferences.getString("start_time", "") + " " + currentTimeZone.getID());
    	}
 		// isVr is refreshed here so the branches below, including those guarded by isVr, see the
 		// new value.
 		isVr = sharedPreferences.getBoolean("is_vr", false);
    	isochroneTimeStepPreference.setSummary(sharedPreferences.getString("isochrone_time_step", "60") + getString(R.string.units_minute));
     	polarPreference.setSummary(sharedPreferences.getString("polar", ""));
       	gribCurrentFilePreference.setSummary(sharedPreferences.getString("grib_current_file", ""));
       	overallSweepAnglePreference.setSummary(sharedPreferences.getString("overall_sweep_angle", "160") + "°");
       	
       	bearingSectorAnglePreference.setSummary(sharedPreferences.getString("bearing_sector_angle", "2") + "°");
       	
       	constantCurrentDirectionPreference.setSummary(sharedPreferences.getString("constant_current_direction", "") + "°");
    	constantCurrentSpeedPreference.setSummary(sharedPreferences.getString("constant_current_speed", "") + getString(R.string.units_speed));
    	constantWindDirectionPreference.setSummary(sharedPreferences.getString("constant_wind_direction", "") + "°");
    	constantWindSpeedPreference.setSummary(sharedPreferences.getString("constant_wind_speed", "") + getString(R.string.units_speed));
       	gribWindSpeedMultiplierPreference.setSummary(sharedPreferences.getString("grib_wind_speed_multiplier", "100") + "%");
       	vrWindEfficiencyPreference.setSummary(sharedPreferences.getString("vr_wind_efficiency", "") + "%");
       	lowWindEfficiencyPreference.setSummary(sharedPreferences.getString("low_wind_efficiency", "") + "%");
       	highWindEfficiencyPreference.setSummary(sharedPreferences.getString("high_wind_efficiency", "") + "%");
       	nightEfficiencyLossPreference.setSummary(sharedPreferences.getString("night_efficiency_loss", "") + "%");
    	minWindLimitUpPreference.setSummary(sharedPreferences.getString("min_wind_limit_up", "") + getString(R.string.units_speed));
        maxWindLimitUpPreference.setSummary(sharedPreferences.getString("max_wind_limit_up", "") + getString(R.string.units_speed));
        minWindLimitDownPreference.setSummary(sharedPreferences.getString("min_wind_limit_down", "") + getString(R.string.units_speed));
        maxWindLimitDownPreference.setSummary(sharedPreferences.getString("max_wind_limit_down", "") + getString(R.string.units_speed));
        minWindAngleLimitUpPreference.setSummary(sharedPreferences.getString("min_wind_angle_limit_up", "") + "°");
        maxWindAngleLimitDownPreference.setSummary(sharedPreferences.getString("max_wind_angle_limit_down", "") + "°");
        currentSpeedMultiplierPreference.setSummary(sharedPreferences.getString("current_speed_multiplier", "100") + "%");
        mixedRoutingSpeedLimitPreference.setSummary(sharedPreferences.getString("mixed_routing_speed_limit", "") + getString(R.string.units_speed));
        mixedRoutingMotoringSpeedPreference.setSummary(sharedPreferences.getString("mixed_routing_motoring_speed", "") + getString(R.string.units_speed));
        myRouteGpxDirectoryPreference.setSummary(sharedPreferences.getString("my_route_gpx_directory", getString(R.string.default_my_route_gpx_directory)));
       	gribWindMinutesOffsetPreference.setSummary(sharedPreferences.getString("grib_wind_minutes_offset", "0") + getString(R.string.units_minute));
       	tackPenaltyPctPreference.setSummary(sharedPreferences.getInt("tack_penalty_pct", 50) + getString(R.string.pct));
    	tackPenaltyMnPreference.setSummary(sharedPreferences.getInt("tack_penalty_mn", 2) + getString(R.string.units_minute));
    	sailChangePenaltyPctPreference.setSummary(sharedPreferences.getInt("sail_change_penalty_pct", 50) + getString(R.string.pct));
    	sailChangePenaltyMnPreference.setSummary(sharedPreferences.getInt("sail_change_penalty_mn", 2) + getString(R.string.units_minute));

       	// Exactly one branch of this else-if chain runs for a given key. Branches ending in &&
       	// isVr fall through to no action outside VR mode.
       	if (key.equals("vr_boat_name") || key.equals("vr_regatta_list"))
   		{
	   			if (isVr)
	   			{
	   				// Both names are read fresh here. If either is empty, the start-position
	   				// update is switched off and its checkbox removed.
	   				if (sharedPreferences.getString("vr_boat_name", "").length() > 0 && sharedPreferences.getString("vr_regatta_list", "").length() > 0) {
		   				updateStartPositionPreference.setTitle(getString(R.string.update_start_position1));
		   				updateStartPositionPreference.setSummary(getString(R.string.update_start_position_summary2));
	   				}
	   				else {
	   					// Committing from inside the listener triggers another callback for
	   					// update_start_position_if_at_sea. That key only reaches the summary
	   					// refresh, because no branch handles it.
	   					prefsEditor.putBoolean("update_start_position_if_at_sea", false);
	   					prefsEditor.commit();
	   					PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
						CheckBoxPreference checkPreference = (CheckBoxPreference)findPreference("update_start_position_if_at_sea");
						if(checkPreference != null) ctPreferenceCategory.removePreference(checkPreference);
	   				}

	   			}
   		}
       	else if (key.equals("is_vr"))
       	{
   			// Switching VR on mirrors the VR setup in onResume. It also attaches the speed-mode
   			// slider held as autoSpeedModeListPreference and the pro-sails checkbox.
   			if (isVr)
   			{
   				PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
   				// Unlike the branch above, this test uses the names cached at the last onResume.
   				if (vrRegattaList.length() > 0 && vrBoatName.length() > 0) {
	   				updateStartPositionPreference.setTitle(getString(R.string.update_start_position1));
	   				updateStartPositionPreference.setSummary(getString(R.string.update_start_position_summary2));
   				}
   				else {
					CheckBoxPreference checkPreference = (CheckBoxPreference)findPreference("update_start_position_if_at_sea");
					if(checkPreference != null) ctPreferenceCategory.removePreference(checkPreference);
   				}

				ctPreferenceCategory.addPreference(autoSpeedModeListPreference);
				ctPreferenceCategory.addPreference(proSailsPreference);	

				ctPreferenceCategory.addPreference(vrWindEfficiencyPreference);
				vrWindEfficiencyPreference.setSummary(sharedPreferences.getString("vr_wind_efficiency", "100") + "%");

				if(lowWindEfficiencyPreference != null) ctPreferenceCategory.removePreference(lowWindEfficiencyPreference);

				if(highWindEfficiencyPreference != null) ctPreferenceCategory.removePreference(highWindEfficiencyPreference);

				if(nightEfficiencyLossPreference != null) ctPreferenceCategory.removePreference(nightEfficiencyLossPreference);

				if(minWindLimitUpPreference != null) ctPreferenceCategory.removePreference(minWindLimitUpPreference);

				if(maxWindLimitUpPreference != null) ctPreferenceCategory.removePreference(maxWindLimitUpPreference);

				if(minWindLimitDownPreference != null) ctPreferenceCategory.removePreference(minWindLimitDownPreference);

				if(maxWindLimitDownPreference != null) ctPreferenceCategory.removePreference(maxWindLimitDownPreference);

				if(minWindAngleLimitUpPreference != null) ctPreferenceCategory.removePreference(minWindAngleLimitUpPreference);

				if(maxWindAngleLimitDownPreference != null) ctPreferenceCategory.removePreference(maxWindAngleLimitDownPreference);

				if(currentSpeedMultiplierPreference != null) ctPreferenceCategory.removePreference(currentSpeedMultiplierPreference);

				if(mixedRoutingSpeedLimitPreference != null) ctPreferenceCategory.removePreference(mixedRoutingSpeedLimitPreference);

				if(mixedRoutingMotoringSpeedPreference != null) ctPreferenceCategory.removePreference(mixedRoutingMotoringSpeedPreference);

				EditTextPreference gribWindSpeedPreference = (EditTextPreference) findPreference("grib_wind_speed_multiplier");
				if(gribWindSpeedPreference != null) ctPreferenceCategory.removePreference(gribWindSpeedPreference);

				CheckBoxPreference windLimitsPreference = (CheckBoxPreference) findPreference("wind_limits");
				if(windLimitsPreference != null) ctPreferenceCategory.removePreference(windLimitsPreference);

				CheckBoxPreference continueAfterGribEndPreference = (CheckBoxPreference) findPreference("continue_after_grib_end");
				if(continueAfterGribEndPreference != null) ctPreferenceCategory.removePreference(continueAfterGribEndPreference);

				CheckBoxPreference constantWindPreference = (CheckBoxPreference) findPreference("constant_wind");
				if(constantWindPreference != null) ctPreferenceCategory.removePreference(constantWindPreference);

				CheckBoxPreference useCurrentPreference = (CheckBoxPreference) findPreference("use_current");
				if(useCurrentPreference != null) ctPreferenceCategory.removePreference(useCurrentPreference);

				CheckBoxPreference mixedRoutingPreference = (CheckBoxPreference) findPreference("mixed_routing");
				if(mixedRoutingPreference != null) ctPreferenceCategory.removePreference(mixedRoutingPreference);

				// This commit runs inside the listener. For each key whose value actually changes
				// it triggers a nested callback; for example, use_current turning false reaches
				// the use_current branch, which hides the current preferences.
				prefsEditor.putString("grib_wind_speed_multiplier", "100");
				prefsEditor.putString("low_wind_efficiency", sharedPreferences.getString("vr_wind_efficiency", "100"));
				prefsEditor.putString("high_wind_efficiency", sharedPreferences.getString("vr_wind_efficiency", "100"));
				prefsEditor.putString("night_efficiency_loss", "0");
				prefsEditor.putBoolean("wind_limits", false);
				prefsEditor.putBoolean("continue_after_grib_end", false);
				prefsEditor.putBoolean("constant_wind", false);
				prefsEditor.putBoolean("use_current", false);
				prefsEditor.putBoolean("mixed_routing", false);
				prefsEditor.commit();
				
				if(sharedPreferences.getBoolean("pro_sails", false)) {
					prefsEditor.putBoolean("is_round_wind_angle", true);
					prefsEditor.commit();
				} else {
					prefsEditor.putBoolean("is_round_wind_angle", false);
					prefsEditor.commit();
				}
				
				prefsEditor.putBoolean("show_current_atlases", false);
				prefsEditor.commit();
				
				// Pro winches set both penalties to 2 minutes and 31 percent here, but leave the
				// penalty on/off switches untouched.
				if(sharedPreferences.getBoolean("vr_pro_winches", false)) {
					prefsEditor.putInt("tack_penalty_mn", 2);
					prefsEditor.putInt("tack_penalty_pct", 31);
					prefsEditor.putInt("sail_change_penalty_mn", 2);
					prefsEditor.putInt("sail_change_penalty_pct", 31);
					prefsEditor.commit();
				}
				
				// With polish on, vr_wind_efficiency is rewritten to 100.3; the nested callback
				// for that key then copies it into low and high efficiency.
				if(sharedPreferences.getBoolean("vr_polish", false)) {
					prefsEditor.putString("vr_wind_efficiency", "100.3");
					prefsEditor.commit();
				}
				
				if(sharedPreferences.getBoolean("pro_sails", false)) {
					startSailPreference.setEntries(R.array.vr_sail_choices_pro);
					startSailPreference.setEntryValues(R.array.vr_sail_choices_pro);		
				} else {
					startSailPreference.setEntries(R.array.vr_sail_choices_entry_values);
					startSailPreference.setEntryValues(R.array.vr_sail_choices_entry_values);		
				}
				
				startSailPreference.setSummary(sharedPreferences.getString("start_sail", "jib"));
	
   			}
   			else
   			{
   				// Switching VR off re-attaches the standard preferences through their fields and
   				// detaches the VR-only ones.
   				updateStartPositionPreference.setTitle(getString(R.string.update_start_position));
   				updateStartPositionPreference.setSummary(getString(R.string.update_start_position_summary));

				PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
   				ctPreferenceCategory.addPreference(lowWindEfficiencyPreference);
				ctPreferenceCategory.addPreference(highWindEfficiencyPreference);
				ctPreferenceCategory.addPreference(nightEfficiencyLossPreference);
				ctPreferenceCategory.addPreference(minWindLimitUpPreference);
				ctPreferenceCategory.addPreference(maxWindLimitUpPreference);
				ctPreferenceCategory.addPreference(minWindLimitDownPreference);
				ctPreferenceCategory.addPreference(maxWindLimitDownPreference);
				ctPreferenceCategory.addPreference(minWindAngleLimitUpPreference);
				ctPreferenceCategory.addPreference(maxWindAngleLimitDownPreference);
				ctPreferenceCategory.addPreference(currentSpeedMultiplierPreference);
				ctPreferenceCategory.addPreference(mixedRoutingSpeedLimitPreference);
				ctPreferenceCategory.addPreference(mixedRoutingMotoringSpeedPreference);
				EditTextPreference gribWindSpeedPreference = gribWindSpeedMultiplierPreference;
				ctPreferenceCategory.addPreference(gribWindSpeedPreference);
				CheckBoxPreference windLimitsPreference = this.windLimitsPreference;
				ctPreferenceCategory.addPreference(windLimitsPreference);
				CheckBoxPreference continueAfterGribEndPreference = this.continueAfterGribEndPreference;
				ctPreferenceCategory.addPreference(continueAfterGribEndPreference);
				CheckBoxPreference constantWindPreference = this.constantWindPreference;
				ctPreferenceCategory.addPreference(constantWindPreference);
				CheckBoxPreference useCurrentPreference = this.useCurrentPreference;
				ctPreferenceCategory.addPreference(useCurrentPreference);
				CheckBoxPreference mixedRoutingPreference = this.mixedRoutingPreference;
				ctPreferenceCategory.addPreference(mixedRoutingPreference);

				ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
				EditTextPreference vrWindEfficiencyPreference = (EditTextPreference) findPreference("vr_wind_efficiency");
				if(vrWindEfficiencyPreference != null) ctPreferenceCategory.removePreference(vrWindEfficiencyPreference);

				if(raceStartPreference != null) ctPreferenceCategory.removePreference(raceStartPreference);

				if(proSailsPreference != null) ctPreferenceCategory.removePreference(proSailsPreference);

				if(startSailPreference != null) ctPreferenceCategory.removePreference(startSailPreference);

				if(vrFoilsPreference != null) ctPreferenceCategory.removePreference(vrFoilsPreference);

				if(vrPolishPreference != null) ctPreferenceCategory.removePreference(vrPolishPreference);

				if(vrProWinchesPreference != null) ctPreferenceCategory.removePreference(vrProWinchesPreference);

				if(minimumWindKtsPreference != null) ctPreferenceCategory.removePreference(minimumWindKtsPreference);

				if(sailChangePenaltyPreference != null) ctPreferenceCategory.removePreference(sailChangePenaltyPreference);

				if(sailChangePenaltyPctPreference != null) ctPreferenceCategory.removePreference(sailChangePenaltyPctPreference);

				if(sailChangePenaltyMnPreference != null) ctPreferenceCategory.removePreference(sailChangePenaltyMnPreference);
				
				ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
				// The speed-mode slider is looked up by its key and cast to
				// SeekBarPreference_CalcMode before removal.
				SeekBarPreference_CalcMode seekBarPreference = (SeekBarPreference_CalcMode) findPreference("auto_speed_modeListPreference");
				if(seekBarPreference != null) ctPreferenceCategory.removePreference(seekBarPreference);
				// The same non-VR engine values as onResume: multiplier 1, sector increment 2, no
				// wind angle rounding.
				prefsEditor.putInt("bs_multiplier", 1);
				prefsEditor.putInt("auto_sector_increment", 2);
				prefsEditor.commit();
				prefsEditor.putBoolean("is_round_wind_angle", false);
				prefsEditor.commit();
			
   		}
		}
       	else if (key.equals("pro_sails"))
   		{

			// Same rules as in onResume: rounding mirrors pro_sails, and without pro sails any
			// start sail other than jib or spinnaker becomes jib.
			if(sharedPreferences.getBoolean("pro_sails", false)) {
				prefsEditor.putBoolean("is_round_wind_angle", true);
				prefsEditor.commit();
			} else {
				prefsEditor.putBoolean("is_round_wind_angle", false);
				prefsEditor.commit();
			}
			
			if(sharedPreferences.getBoolean("pro_sails", false)) {
				startSailPreference.setEntries(R.array.vr_sail_choices_pro);
				startSailPreference.setEntryValues(R.array.vr_sail_choices_pro);		
			} else {
				startSailPreference.setEntries(R.array.vr_sail_choices_entry_values);
				startSailPreference.setEntryValues(R.array.vr_sail_choices_entry_values);		
				if(!sharedPreferences.getString("start_sail", "jib").equals("jib") && !sharedPreferences.getString("start_sail", "jib").equals("spinnaker")) {
					prefsEditor.putString("start_sail", "jib");
					prefsEditor.commit();
				}
			}
			
			startSailPreference.setSummary(sharedPreferences.getString("start_sail", "jib"));
   		}
       	else if (key.equals("route"))
       	{
	    	// A new Route is built from the text before the first dot of the stored file name,
	    	// whatever that file is.
	    	String route_file = sharedPreferences.getString("route", "Pornic_Baiona.kml");
	    	String routeName = route_file.split("\\.")[0];
	    	route = new Route(routeName, true);
       	}
       	
		else if (key.equals("start_latitude"))
		{
			String startLat = sharedPreferences.getString("start_latitude", "");
			// Latitude must be two degree digits up to 90, the degree sign, two minute digits up
			// to 59, a dot, three decimals and N or S. For example, 47°12.500'N matches, while
			// 47°12.5'N, 7°12.500'N and 91°00.000'N do not.
			String pattern = "([0-8][0-9]|[9][0])" + '\u00B0' + "[0-5][0-9]\\.[0-9][0-9][0-9]'[NS]";
			if (!matchesPattern(startLat, pattern))
			{
			    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SetWeatherRoutingActivity.this);
			    alertDialog.setTitle(getString(R.string.latitude_error_title));
			    alertDialog.setMessage(getString(R.string.latitude_error_message));
			    alertDialog.setPositiveButton(android.R.string.ok, null);
			    // The dialog only warns; the rejected value stays stored.
			    alertDialog.show();
			}
		}
		else if (key.equals("end_latitude"))
		{
			String endLat = sharedPreferences.getString("end_latitude", "");
			String pattern = "([0-8][0-9]|[9][0])" + '\u00B0' + "[0-5][0-9]\\.[0-9][0-9][0-9]'[NS]";
			if (!matchesPattern(endLat, pattern))
			{
			    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SetWeatherRoutingActivity.this);
			    alertDialog.setTitle(getString(R.string.latitude_error_title));
			    alertDialog.setMessage(getString(R.string.latitude_error_message));
			    alertDialog.setPositiveButton(android.R.string.ok, null);
			    alertDialog.show();
			}
		}
		else if (key.equals("start_longitude"))
		{
			String startLon = sharedPreferences.getString("start_longitude", "");
			// Longitude needs three degree digits from 000 to 180, then the same minute format and
			// E or W. For example, 003°45.000'W and 180°30.000'E match, while 3°45.000'W and
			// 181°00.000'E do not.
			String pattern = "([0][0-9][0-9]|[1][0-7][0-9]|[1][8][0])" + '\u00B0' + "[0-5][0-9]\\.[0-9][0-9][0-9]'[EW]";
			if (!matchesPattern(startLon, pattern))
			{
			    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SetWeatherRoutingActivity.this);
			    alertDialog.setTitle(getString(R.string.longitude_error_title));
			    alertDialog.setMessage(getString(R.string.longitude_error_message));
			    alertDialog.setPositiveButton(android.R.string.ok, null);
			    alertDialog.show();
			}
		}
		else if (key.equals("end_longitude"))
		{
			String endLat = sharedPreferences.getString("end_longitude", "");
			String pattern = "([0][0-9][0-9]|[1][0-7][0-9]|[1][8][0])" + '\u00B0' + "[0-5][0-9]\\.[0-9][0-9][0-9]'[EW]";
			if (!matchesPattern(endLat, pattern))
			{
			    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SetWeatherRoutingActivity.this);
			    alertDialog.setTitle(getString(R.string.longitude_error_title));
			    alertDialog.setMessage(getString(R.string.longitude_error_message));
			    alertDialog.setPositiveButton(android.R.string.ok, null);
			    alertDialog.show();
			}
		}
		else if (key.equals("start_date") || key.equals("start_time"))
		{
			DateTimeFormatter fmtLong;
			DateTimeZone timeZoneUTC = DateTimeZone.UTC;
            DateTimeZone currentTimeZone = DateTimeZone.getDefault();
            fmtLong = DateTimeFormat.forPattern("yyyy.MM.dd HH:mm");
            String startDateTime;
            // The UTC start is rebuilt as in onResume. Missing date or time gives an unparseable
            // string, which falls back to the current instant; in GMT mode the concatenation is
            // stored as is.
            startDateTime = sharedPreferences.getString("start_date", "") + " " + sharedPreferences.getString("start_time", "");
		    // Calculate startDateTime in UTC
		    if (!useGmt)
		    {
		    	try {
		    		DateTime tmp = fmtLong.withZone(currentTimeZone).parseDateTime(startDateTime);
		    		startDateTime = fmtLong.withZone(timeZoneUTC).print(tmp);
		    	} catch (IllegalArgumentException e) {
		    		Log.e(logTag, "" + e.getMessage());
		    		logger.error("" + e.getMessage());
		    		startDateTime = fmtLong.withZone(timeZoneUTC).print(new DateTime());
		    	}
		    }
		    // Set start date/time/datetime
		    prefsEditor.putString("start_date_time_utc", startDateTime);
		   	prefsEditor.commit();
		}
		else if (key.equals("constant_wind_direction"))
		{
			// A direction of 360 or more is reset to 0. For example, 360 becomes 0 and 359.5
			// stays, while a non-numeric value makes Double.parseDouble throw
			// NumberFormatException.
			double constantWindDirection = Double.parseDouble(sharedPreferences.getString("constant_wind_direction", "0"));
			if (constantWindDirection >= 360.0)
				constantWindDirectionPreference.setText(Integer.toString(0));
		}
		else if (key.equals("isochrone_time_step"))
		{
			// An empty time step is replaced with 60 minutes. setText persists the value, which
			// triggers this branch again with a non-empty value.
			if (sharedPreferences.getString("isochrone_time_step", "60").length() == 0)
				isochroneTimeStepPreference.setText(Integer.toString(60));
		}
		else if (key.equals("overall_sweep_angle"))
		{
			// An empty value is first replaced with 160, so the parse below reads 160. The result
			// is then clamped: 5 becomes 10 and 200 becomes 180. Each setText triggers this branch
			// again with a value that is already in range.
			if (sharedPreferences.getString("overall_sweep_angle", "160").length() == 0)
				overallSweepAnglePreference.setText(Integer.toString(160));
			int overallSweepAngle = Integer.parseInt(sharedPreferences.getString("overall_sweep_angle", "160"));
			if (overallSweepAngle < 10)
				overallSweepAnglePreference.setText(Integer.toString(10));
			else if (overallSweepAngle > 180)
				overallSweepAnglePreference.setText(Integer.toString(180));
		}
		else if (key.equals("bearing_sector_angle"))
		{
			// The bearing sector is kept between 1 and half the sweep. With a sweep of 160 the
			// limit is 80, so 95 becomes 80 and 0 becomes 1.
			if (sharedPreferences.getString("bearing_sector_angle", "2").length() == 0)
				bearingSectorAnglePreference.setText(Integer.toString(2));
			int bearingSectorAngle = Integer.parseInt(sharedPreferences.getString("bearing_sector_angle", "2"));
			
			if (bearingSectorAngle < 1)
				bearingSectorAnglePreference.setText(Integer.toString(1));

		    // Dividing by 2.0 keeps a fractional half. A sweep of 15 gives 7.5, so a sector of 8
		    // is cut to (int) 7.5 = 7.
		    double overallSectorAngle = Integer.parseInt(sharedPreferences.getString("overall_sweep_angle", "160")) / 2.0;
			
			if (bearingSectorAngle > overallSectorAngle)
				bearingSectorAnglePreference.setText(Integer.toString((int)(overallSectorAngle)));			
		}
		else if (key.equals("auto_parameters"))
		{
			// Turning auto on hides the four manual engine settings and writes ellipseFilter true.
			// In VR mode the switch below may then overwrite that value.
			if (sharedPreferences.getBoolean("auto_parameters", true))
			{
				PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
	            EditTextPreference isochroneTimeStepPreference = (EditTextPreference) findPreference("isochrone_time_step");
				if(isochroneTimeStepPreference != null) ctPreferenceCategory.removePreference(isochroneTimeStepPreference);
	            EditTextPreference overallSweepAnglePreference = (EditTextPreference) findPreference("overall_sweep_angle");
				if(overallSweepAnglePreference != null) ctPreferenceCategory.removePreference(overallSweepAnglePreference);
				EditTextPreference bearingSectorAnglePreference = (EditTextPreference) findPreference("bearing_sector_angle");
				if(bearingSectorAnglePreference != null) ctPreferenceCategory.removePreference(bearingSectorAnglePreference);
	            CheckBoxPreference ellipseFilterPreference = (CheckBoxPreference) findPreference("ellipseFilter");
				if(ellipseFilterPreference != null) ctPreferenceCategory.removePreference(ellipseFilterPreference);
				
				prefsEditor.putBoolean("ellipseFilter", true);
				prefsEditor.commit();

                if(isVr) {
                	ctPreferenceCategory.addPreference(autoSpeedModePreference);
            		int value = Integer.parseInt(sharedPreferences.getString("auto_speed_mode", "2"));
                	ActivityManager ctActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                	int largeMemoryClass;
            		try {
            			largeMemoryClass = ctActivityManager.getLargeMemoryClass();
            		} catch (Exception exception) {
            			Log.e(logTag, "Exception " + exception.getMessage());
            			largeMemoryClass = 96;
            		}
                	
            		// This copy of the speed-mode table writes ellipseFilter inside each memory
            		// branch. Here mode 2 writes sector increment 2 for both memory classes, while
            		// modes 1 and 3 match the values written in onResume.
            		switch (value) {
            		case 1: autoSpeedModePreference.setSummary(getString(R.string.auto_speed_mode_summary1)); 
			            	if(largeMemoryClass > 128) {
			            	prefsEditor.putInt("bs_multiplier", 1);
			            	prefsEditor.putInt("auto_sector_increment", 3);
			            	prefsEditor.putBoolean("ellipseFilter", true);
            		} else {
			            	prefsEditor.putInt("bs_multiplier", 1);
			            	prefsEditor.putInt("auto_sector_increment", 4);
			            	prefsEditor.putBoolean("ellipseFilter", true);
            		}
			            	prefsEditor.commit();
            		break;
            		case 2: autoSpeedModePreference.setSummary(getString(R.string.auto_speed_mode_summary2));
	            	if(largeMemoryClass > 128) {
			            	prefsEditor.putInt("bs_multiplier", 1);
			            	prefsEditor.putInt("auto_sector_increment", 2);
			            	prefsEditor.putBoolean("ellipseFilter", true);
            		} else {
			            	prefsEditor.putInt("bs_multiplier", 1);
			            	prefsEditor.putInt("auto_sector_increment", 2);
			            	prefsEditor.putBoolean("ellipseFilter", true);
            		} 
            				prefsEditor.commit();
            		break;
            		case 3: autoSpeedModePreference.setSummary(getString(R.string.auto_speed_mode_summary3));
			        		if(largeMemoryClass > 128) {
				            	prefsEditor.putInt("bs_multiplier", 2);
				            	prefsEditor.putInt("auto_sector_increment", 1);
				            	prefsEditor.putBoolean("ellipseFilter", false);
            		} else {
			            	prefsEditor.putInt("bs_multiplier", 1);
			            	prefsEditor.putInt("auto_sector_increment", 1);
			            	prefsEditor.putBoolean("ellipseFilter", false);
            		}
			            	prefsEditor.commit();
            		break;
            		}
                }
			}
			else
			{
				// Turning auto off re-attaches the four manual settings from their fields and
				// hides the speed-mode list.
				PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
				ctPreferenceCategory.addPreference(isochroneTimeStepPreference);
				ctPreferenceCategory.addPreference(overallSweepAnglePreference);
				ctPreferenceCategory.addPreference(bearingSectorAnglePreference);
				ctPreferenceCategory.addPreference(ellipseFilterPreference);
				
	    		ListPreference autoSpeedModePreference = (ListPreference) findPreference("auto_speed_mode");
	    		if(autoSpeedModePreference != null) ctPreferenceCategory.removePreference(autoSpeedModePreference);
	    		prefsEditor.putInt("bs_multiplier", 1);
	    		prefsEditor.commit();
			}
		}
		else if (key.equals("auto_speed_mode"))
		{
				// Runs whether or not VR mode is active and uses the same table as onResume. The
				// mode string is parsed as an integer, so a non-numeric value throws
				// NumberFormatException.
				int value = Integer.parseInt(sharedPreferences.getString("auto_speed_mode", "2"));
            	ActivityManager ctActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            	int largeMemoryClass;
        		try {
        			largeMemoryClass = ctActivityManager.getLargeMemoryClass();
        		} catch (Exception exception) {
        			Log.e(logTag, "Exception " + exception.getMessage());
        			largeMemoryClass = 96;
        		}
        		
        		switch (value) {
        		case 1: autoSpeedModePreference.setSummary(getString(R.string.auto_speed_mode_summary1)); 
		            	prefsEditor.putBoolean("ellipseFilter", true);
        		if(largeMemoryClass > 128) {
		            	prefsEditor.putInt("bs_multiplier", 1);
		            	prefsEditor.putInt("auto_sector_increment", 3);
        		} else {
		            	prefsEditor.putInt("bs_multiplier", 1);
		            	prefsEditor.putInt("auto_sector_increment", 4);
        		}
		            	prefsEditor.commit();
        		break;
        		case 2: autoSpeedModePreference.setSummary(getString(R.string.auto_speed_mode_summary2));
        	        	prefsEditor.putBoolean("ellipseFilter", true);
        		if(largeMemoryClass > 128) {
		            	prefsEditor.putInt("bs_multiplier", 1);
		            	prefsEditor.putInt("auto_sector_increment", 1);
        		} else {
		            	prefsEditor.putInt("bs_multiplier", 1);
		            	prefsEditor.putInt("auto_sector_increment", 2);
	        	} 
        				prefsEditor.commit();
        		break;
        		case 3: autoSpeedModePreference.setSummary(getString(R.string.auto_speed_mode_summary3));
		        		prefsEditor.putBoolean("ellipseFilter", false);
        		if(largeMemoryClass > 128) {
           				prefsEditor.putInt("bs_multiplier", 2);
	            	    prefsEditor.putInt("auto_sector_increment", 1);
        		} else {
		            	prefsEditor.putInt("bs_multiplier", 1);
		            	prefsEditor.putInt("auto_sector_increment", 1);
        		}
		            	prefsEditor.commit();
        		break;
        		}
		}
		else if (key.equals("land_avoidance"))
		{
			// The shoreline list is detached when land avoidance goes off and re-attached from its
			// field when it comes back on.
			if (!sharedPreferences.getBoolean("land_avoidance", true))
			{
				PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
	            ListPreference shorelinePreference = (ListPreference) findPreference("shoreline");
				if(shorelinePreference != null) ctPreferenceCategory.removePreference(shorelinePreference);
			}
			else
			{
				PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("first_category");
				ctPreferenceCategory.addPreference(shorelinePreference);
			}
		}
		else if (key.equals("shoreline"))
		{
			// The summary follows the new shoreline number. The stored file name follows it for
			// any number of 0 or more, so negative numbers leave the file name unchanged.
			String shoreParam = sharedPreferences.getString("shoreline", "0");
			int shoreNum = Integer.parseInt(shoreParam);
			Shoreline shoreline = new Shoreline(shoreNum);
			
	 		shorelinePreference.setSummary(shoreline.getShapefileDesc());
	 		// The stored file name follows every shoreline choice, shoreline 0 included.
	 		if (shoreNum >= 0)
	 		{
	 	 		shorelineFilenamePreference.setText(shoreline.getInShapefile());
	 		}
		}

       	else if (key.equals("use_current"))
       	{
           		// Turning current on re-attaches the multiplier and the three source toggles, then
           		// applies the same source rules as onResume. Atlas hides the file and constant
           		// fields, GRIB shows the file list, and constant shows direction and speed.
           		boolean useCurrent = sharedPreferences.getBoolean("use_current", false);
               	if(!useCurrent) {
               		PreferenceCategory currentparameters = (PreferenceCategory) findPreference("first_category");

               		EditTextPreference currentSpeedMultiplierPreference = (EditTextPreference) findPreference("current_speed_multiplier");
               		if (currentSpeedMultiplierPreference != null) currentparameters.removePreference(currentSpeedMultiplierPreference);
               		CheckBoxPreference atlasCurrentPreference = (CheckBoxPreference) findPreference("atlas_current");
               		if (atlasCurrentPreference != null) currentparameters.removePreference(atlasCurrentPreference);
               		CheckBoxPreference gribCurrentPreference = (CheckBoxPreference) findPreference("grib_current");
               		if (gribCurrentPreference != null) currentparameters.removePreference(gribCurrentPreference);
               		ListPreference gribCurrentFilePreference = (ListPreference) findPreference("grib_current_file");
               		if (gribCurrentFilePreference != null) currentparameters.removePreference(gribCurrentFilePreference);
               		CheckBoxPreference constantCurrentPreference = (CheckBoxPreference) findPreference("constant_current");
               		if (constantCurrentPreference != null) currentparameters.removePreference(constantCurrentPreference);
               		EditTextPreference constantCurrentDirectionPreference = (EditTextPreference) findPreference("constant_current_direction");
               		if (constantCurrentDirectionPreference != null) currentparameters.removePreference(constantCurrentDirectionPreference);
               		EditTextPreference constantCurrentSpeedPreference = (EditTextPreference) findPreference("constant_current_speed");
               		if (constantCurrentSpeedPreference != null) currentparameters.removePreference(constantCurrentSpeedPreference);
               	} else {
               		PreferenceCategory currentparameters = (PreferenceCategory) findPreference("first_category");
               		currentparameters.addPreference(currentSpeedMultiplierPreference);
               		currentparameters.addPreference(atlasCurrentPreference);
               		currentparameters.addPreference(gribCurrentPreference);
               		currentparameters.addPreference(constantCurrentPreference);
               		boolean atlasCurrent = sharedPreferences.getBoolean("atlas_current", true);

               		if(useCurrent && atlasCurrent) {
                	ListPreference gribCurrentFilePreference = (ListPreference) findPreference("grib_current_file");
                	if (gribCurrentFilePreference != null) currentparameters.removePreference(gribCurrentFilePreference);
               		EditTextPreference constantCurrentDirectionPreference = (EditTextPreference) findPreference("constant_current_direction");
               		if (constantCurrentDirectionPreference != null) currentparameters.removePreference(constantCurrentDirectionPreference);
               		EditTextPreference constantCurrentSpeedPreference = (EditTextPreference) findPreference("constant_current_speed");
               		if (constantCurrentSpeedPreference != null) currentparameters.removePreference(constantCurrentSpeedPreference);
               		}
	               	boolean gribCurrent = sharedPreferences.getBoolean("grib_current", false);

	               	// Re-attaches the file list from its field, since findPreference cannot find
	               	// it while it is detached.
	               	if(useCurrent && gribCurrent) {
                		PreferenceCategory currentparameters2 = (PreferenceCategory) findPreference("first_category");
                		currentparameters2.addPreference(gribCurrentFilePreference);
                		EditTextPreference constantCurrentDirectionPreference = (EditTextPreference) findPreference("constant_current_direction");
                		if (constantCurrentDirectionPreference != null) currentparameters2.removePreference(constantCurrentDirectionPreference);
                		EditTextPreference constantCurrentSpeedPreference = (EditTextPreference) findPreference("constant_current_speed");
                		if (constantCurrentSpeedPreference != null) currentparameters2.removePreference(constantCurrentSpeedPreference);
	               	}
	               	boolean constantCurrent = sharedPreferences.getBoolean("constant_current", false);
	               	if(useCurrent && constantCurrent) {
                		PreferenceCategory currentparameters2 = (PreferenceCategory) findPreference("first_category");
                		ListPreference gribCurrentFilePreference = (ListPreference) findPreference("grib_current_file");
                		if (gribCurrentFilePreference != null) currentparameters2.removePreference(gribCurrentFilePreference);

                		currentparameters2.addPreference(constantCurrentDirectionPreference);
                		currentparameters2.addPreference(constantCurrentSpeedPreference);
	               	}
               	}
       	}
       	else if (key.equals("current_speed_multiplier"))
       	{
           		// Here constant_current defaults to true when absent. An empty multiplier, or any
           		// change made while constant current is on, resets the multiplier to 100.
           		boolean constantCurrent = sharedPreferences.getBoolean("constant_current", true);
           		if (sharedPreferences.getString("current_speed_multiplier", "100").length() == 0 || constantCurrent) {
           			currentSpeedMultiplierPreference.setText(Integer.toString(100));
           		}
       	}
       	else if (key.equals("atlas_current"))
       	{
           		// The three current sources act as exclusive choices. Checking one unchecks the
           		// other two through setChecked, which persists and calls back for their keys; the
           		// false case does nothing in each of these branches.
           		boolean atlasCurrent = sharedPreferences.getBoolean("atlas_current", true);

               	if(atlasCurrent) {
               		PreferenceCategory atlasCurrentPreferenceCategory = (PreferenceCategory)findPreference("first_category");
               		gribCurrentPreference.setChecked(false);
               		constantCurrentPreference.setChecked(false);
               		ListPreference gribCurrentFilePreference = (ListPreference) findPreference("grib_current_file");
               		if (gribCurrentFilePreference != null) atlasCurrentPreferenceCategory.removePreference(gribCurrentFilePreference);

               		EditTextPreference constantCurrentDirectionPreference = (EditTextPreference) findPreference("constant_current_direction");
               		if (constantCurrentDirectionPreference != null) atlasCurrentPreferenceCategory.removePreference(constantCurrentDirectionPreference);
               		EditTextPreference constantCurrentSpeedPreference = (EditTextPreference) findPreference("constant_current_speed");
               		if (constantCurrentSpeedPreference != null) atlasCurrentPreferenceCategory.removePreference(constantCurrentSpeedPreference);
               	} 
       	}
       	else if (key.equals("grib_current"))
       	{
           		// Checking GRIB current shows the file list and hides the constant-current fields.
           		boolean gribCurrent = sharedPreferences.getBoolean("grib_current", true);

               	if(gribCurrent) {
               		PreferenceCategory gribCurrentPreferenceCategory = (PreferenceCategory)findPreference("first_category");
               		atlasCurrentPreference.setChecked(false);
               		constantCurrentPreference.setChecked(false);

                	gribCurrentPreferenceCategory.addPreference(gribCurrentFilePreference);
               		EditTextPreference constantCurrentDirectionPreference = (EditTextPreference) findPreference("constant_current_direction");
               		if (constantCurrentDirectionPreference != null) gribCurrentPreferenceCategory.removePreference(constantCurrentDirectionPreference);
               		EditTextPreference constantCurrentSpeedPreference = (EditTextPreference) findPreference("constant_current_speed");
               		if (constantCurrentSpeedPreference != null) gribCurrentPreferenceCategory.removePreference(constantCurrentSpeedPreference);
               		
               	}	
           	}
       	else if (key.equals("constant_current"))
       	{
           		// Checking constant current also forces the multiplier to 100 and shows the
           		// direction and speed fields.
           		boolean constantCurrent = sharedPreferences.getBoolean("constant_current", true);

               	if(constantCurrent) {
               		PreferenceCategory constantCurrentPreferenceCategory = (PreferenceCategory)findPreference("first_category");
               		currentSpeedMultiplierPreference.setText(Integer.toString(100));
               		atlasCurrentPreference.setChecked(false);
               		gribCurrentPreference.setChecked(false);

               		ListPreference gribCurrentFilePreference = (ListPreference) findPreference("grib_current_file");
               		if (gribCurrentFilePreference != null) constantCurrentPreferenceCategory.removePreference(gribCurrentFilePreference);
               		
                	constantCurrentPreferenceCategory.addPreference(constantCurrentDirectionPreference);
                	constantCurrentPreferenceCategory.addPreference(constantCurrentSpeedPreference);
               		
               	}	
            }
       	
       	
		else if (key.equals("grib_current_file"))
		{
       		// The full path is the external storage root, the GRIB folder name and the chosen file
       		// name; it is stored in the static field that OpenCurrentGribFile reads later.
       		String gribDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + sharedPreferences.getString("my_grib_directory", "download");
       		currentGribPath = gribDir + "/" + sharedPreferences.getString("grib_current_file", "");
       		GribFile gribFile=null;

        	// Each open failure, including OutOfMemoryError, is logged and leaves gribFile null,
        	// which the check below treats as unusable.
        	try {
                		gribFile = new GribFile(currentGribPath);
                	}
                	catch(IOException e) {
                		 Log.e(logTag, "IOException: " + e.getMessage(), e);
                		 logger.error("SetWeatherRoutingActivity onSharedPreferenceChanged IOException: " + e.getMessage());
                    		}
                	catch(NotSupportedException e) {
                		 Log.e(logTag, "NotSupportedException: " + e.getMessage(), e);
                		 logger.error("SetWeatherRoutingActivity onSharedPreferenceChanged NotSupportedException: " + e.getMessage());
                		}
                	catch(NoValidGribException e) {
                		 Log.e(logTag, "NoValidGribException: " + e.getMessage(), e);
                		 logger.error("SetWeatherRgeoutingActivity onSharedPreferenceChanged NoValidGribException: " + e.getMessage());
                		}
                	catch(OutOfMemoryError e) {
               		 Log.e(logTag, "OutOfMemoryError: " + e.getMessage(), e);
               		 logger.error("SetWeatherRoutingActivity onSharedPreferenceChanged OutOfMemoryError: " + e.getMessage());
               		}
                    
                    		// A current GRIB file must contain the "uogrd" parameter
                    		boolean uogrd = false;
                    		// The file is accepted only when one of its parameter type names
                    		// equals uogrd, ignoring case. getTypeNames is called again on every
                    		// pass of the loop.
                    		if(gribFile != null) {
                    			for (int i = 0; i < gribFile.getTypeNames().length; i++) {
                    				String name = gribFile.getTypeNames()[i];
                    				if(name.equalsIgnoreCase("uogrd")) uogrd = true;
                    			}
                    		}
                		// A rejected file shows a toast and unchecks use_current, whose nested
                		// callback hides the current preferences. An accepted file is reopened by
                		// OpenCurrentGribFile, which starts the load task.
                		if(!uogrd) {
                			Toast.makeText(this, getString(R.string.error_grib_current_uogrd), Toast.LENGTH_LONG).show();
                			useCurrentPreference.setChecked(false);
                			}
                		else OpenCurrentGribFile();
       	}
       	else if (key.equals("wind_limits"))
       	{

           		// The four speed limit fields are shown only while wind_limits is on. They are
           		// re-attached from their fields because findPreference cannot find detached
           		// preferences.
           		boolean windLimits = sharedPreferences.getBoolean("wind_limits", false);
            	if(!windLimits) {
            		PreferenceCategory windLimitsPreferenceCategory = (PreferenceCategory)findPreference("first_category");
            		EditTextPreference minWindLimitUpPreference = (EditTextPreference) findPreference("min_wind_limit_up");
            		if (minWindLimitUpPreference != null) windLimitsPreferenceCategory.removePreference(minWindLimitUpPreference);

            		EditTextPreference maxWindLimitUpPreference = (EditTextPreference) findPreference("max_wind_limit_up");
                    if (maxWindLimitUpPreference != null) windLimitsPreferenceCategory.removePreference(maxWindLimitUpPreference);
            		EditTextPreference minWindLimitDownPreference = (EditTextPreference) findPreference("min_wind_limit_down");
              		if (minWindLimitDownPreference != null) windLimitsPreferenceCategory.removePreference(minWindLimitDownPreference);
              		EditTextPreference maxWindLimitDownPreference = (EditTextPreference) findPreference("max_wind_limit_down");
              		if (maxWindLimitDownPreference != null) windLimitsPreferenceCategory.removePreference(maxWindLimitDownPreference);
               	} else {
                		PreferenceCategory windLimitsPreferenceCategory = (PreferenceCategory)findPreference("first_category");
                		windLimitsPreferenceCategory.addPreference(minWindLimitUpPreference);
                		windLimitsPreferenceCategory.addPreference(maxWindLimitUpPreference);
                		windLimitsPreferenceCategory.addPreference(minWindLimitDownPreference);
                		windLimitsPreferenceCategory.addPreference(maxWindLimitDownPreference);
               	}	
           	}
       	else if (key.equals("min_wind_limit_up"))
       	{
			// Each limit field restores its default when cleared: 0 for the minima, 60 for the
			// maximum speeds and 180 for the maximum angle.
			if (sharedPreferences.getString("min_wind_limit_up", "0").length() == 0)
				minWindLimitUpPreference.setText(Integer.toString(0));
       	}
       	else if (key.equals("max_wind_limit_up"))
       	{
			if (sharedPreferences.getString("max_wind_limit_up", "60").length() == 0)
				maxWindLimitUpPreference.setText(Integer.toString(60));
       	}
       	else if (key.equals("min_wind_limit_down"))
       	{
			if (sharedPreferences.getString("min_wind_limit_down", "0").length() == 0)
				minWindLimitDownPreference.setText(Integer.toString(0));
       	}
       	else if (key.equals("max_wind_limit_down"))
       	{
			if (sharedPreferences.getString("max_wind_limit_down", "60").length() == 0)
				maxWindLimitDownPreference.setText(Integer.toString(60));
       	}
       	else if (key.equals("min_wind_angle_limit_up"))
       	{
			if (sharedPreferences.getString("min_wind_angle_limit_up", "0").length() == 0)
				minWindAngleLimitUpPreference.setText(Integer.toString(0));
       	}
       	else if (key.equals("max_wind_angle_limit_down"))
       	{
			if (sharedPreferences.getString("max_wind_angle_limit_down", "180").length() == 0)
				maxWindAngleLimitDownPreference.setText(Integer.toString(180));
       	}
       	else if (key.equals("constant_wind"))
       	{
           		// Both constant wind fields are detached when the switch goes off and re-attached
           		// from their fields when it comes on.
           		boolean constantWind = sharedPreferences.getBoolean("constant_wind", false);
            	if(!constantWind) {
            		PreferenceCategory constantWindPreferenceCategory = (PreferenceCategory)findPreference("first_category");
               		constantWindPreferenceCategory.removePreference((EditTextPreference) findPreference("constant_wind_direction"));
               		constantWindPreferenceCategory.removePreference((EditTextPreference) findPreference("constant_wind_speed"));
               	} else {
            		PreferenceCategory constantWindPreferenceCategory = (PreferenceCategory)findPreference("first_category");
    				constantWindPreferenceCategory.addPreference(constantWindDirectionPreference);
    				constantWindPreferenceCategory.addPreference(constantWindSpeedPreference);
               	}	
           	}
       	else if (key.equals("grib_wind_speed_multiplier"))
       	{
			if (sharedPreferences.getString("grib_wind_speed_multiplier", "100").length() == 0)
				gribWindSpeedMultiplierPreference.setText(Integer.toString(100));
       	}
       	else if (key.equals("vr_wind_efficiency"))
		{
			// An empty VR efficiency becomes 100. Low and high efficiency always copy the VR
			// value, so VR routing uses one efficiency for both.
			if (sharedPreferences.getString("vr_wind_efficiency", "100").length() == 0)
				vrWindEfficiencyPreference.setText(Integer.toString(100));
			
			prefsEditor.putString("low_wind_efficiency", sharedPreferences.getString("vr_wind_efficiency", "100"));
			prefsEditor.putString("high_wind_efficiency", sharedPreferences.getString("vr_wind_efficiency", "100"));
			prefsEditor.commit();
		}
       	else if (key.equals("low_wind_efficiency"))
		{
			// Night loss must stay below the efficiency it is subtracted from. With low 100 and
			// night 100, 100 - 100 = 0 ≤ 0, so night loss is reset to 0 and a toast explains why.
			if (sharedPreferences.getString("low_wind_efficiency", "100").length() == 0)
				lowWindEfficiencyPreference.setText(Integer.toString(100));
			
            double low = Double.parseDouble(sharedPreferences.getString("low_wind_efficiency", "100"));
			double night = Double.parseDouble(sharedPreferences.getString("night_efficiency_loss", "0"));

			if ((low - night) <= 0)
			{
				nightEfficiencyLossPreference.setText(Integer.toString(0));
				Toast.makeText(this, getString(R.string.night_efficiency_loss_notification), Toast.LENGTH_LONG).show();
			}
		}
       	else if (key.equals("high_wind_efficiency"))
		{
			if (sharedPreferences.getString("high_wind_efficiency", "100").length() == 0)
				highWindEfficiencyPreference.setText(Integer.toString(100));
			
            double high = Double.parseDouble(sharedPreferences.getString("high_wind_efficiency", "100"));
			double night = Double.parseDouble(sharedPreferences.getString("night_efficiency_loss", "0"));

			if ((high - night) <= 0)
			{
				nightEfficiencyLossPreference.setText(Integer.toString(0));
				Toast.makeText(this, getString(R.string.night_efficiency_loss_notification), Toast.LENGTH_LONG).show();
			}
		}
       	else if (key.equals("night_efficiency_loss"))
		{
			// A new night loss is checked against both low and high efficiency. night is read
			// again before the second test because the first test may already have reset it to 0.
			if (sharedPreferences.getString("night_efficiency_loss", "0").length() == 0)
				nightEfficiencyLossPreference.setText(Integer.toString(0));
			
            double low = Double.parseDouble(sharedPreferences.getString("low_wind_efficiency", "100"));
			double night = Double.parseDouble(sharedPreferences.getString("night_efficiency_loss", "0"));

			if ((low - night) <= 0)
			{
				nightEfficiencyLossPreference.setText(Integer.toString(0));
				Toast.makeText(this, getString(R.string.night_efficiency_loss_notification), Toast.LENGTH_LONG).show();
			}
			double high = Double.parseDouble(sharedPreferences.getString("high_wind_efficiency", "100"));
			night = Double.parseDouble(sharedPreferences.getString("night_efficiency_loss", "0"));
			if ((high - night) <= 0)
			{
				nightEfficiencyLossPreference.setText(Integer.toString(0));
				Toast.makeText(this, getString(R.string.night_efficiency_loss_notification), Toast.LENGTH_LONG).show();
			}

		}
       	else if (key.equals("mixed_routing"))
       	{
           		// The motoring fields are detached when mixed routing goes off and re-attached
           		// from their fields when it comes on.
           		boolean mixedRouting = sharedPreferences.getBoolean("mixed_routing", false);
            	if(!mixedRouting) {
            		PreferenceCategory mixedRoutingPreferenceCategory = (PreferenceCategory)findPreference("first_category");
               		mixedRoutingPreferenceCategory.removePreference((EditTextPreference) findPreference("mixed_routing_speed_limit"));
               		mixedRoutingPreferenceCategory.removePreference((EditTextPreference) findPreference("mixed_routing_motoring_speed"));
               	} else {
            		PreferenceCategory mixedRoutingPreferenceCategory = (PreferenceCategory)findPreference("first_category");
    				mixedRoutingPreferenceCategory.addPreference(mixedRoutingSpeedLimitPreference);
    				mixedRoutingPreferenceCategory.addPreference(mixedRoutingMotoringSpeedPreference);
               	}	
           	}
       	else if (key.equals("mixed_routing_speed_limit"))
		{
			// Input is cut at the second dot. For 3.5.2 the second dot is at index 3 (greater than
			// 1), so the value becomes 3.5; with no second dot ordinalIndexOf returns -1 and
			// nothing changes.
			if (sharedPreferences.getString("mixed_routing_speed_limit", "3").length() == 0)
				mixedRoutingSpeedLimitPreference.setText(Integer.toString(3));
			// Cut the value at a second decimal point
			String mixedRoutingSpeedLimit = sharedPreferences.getString("mixed_routing_speed_limit", "3");
			if (StringUtils.ordinalIndexOf(mixedRoutingSpeedLimit, ".", 2) > 1) 
			{
				mixedRoutingSpeedLimit = mixedRoutingSpeedLimit.substring(0, StringUtils.ordinalIndexOf(mixedRoutingSpeedLimit, ".", 2));
				mixedRoutingSpeedLimitPreference.setText(mixedRoutingSpeedLimit);
			}
		}
       	else if (key.equals("mixed_routing_motoring_speed"))
		{
			if (sharedPreferences.getString("mixed_routing_motoring_speed", "6").length() == 0)
				mixedRoutingMotoringSpeedPreference.setText(Integer.toString(6));
			// Cut the value at a second decimal point
			String mixedRoutingMotoringSpeed = sharedPreferences.getString("mixed_routing_motoring_speed", "6");
			if (StringUtils.ordinalIndexOf(mixedRoutingMotoringSpeed, ".", 2) > 1) 
			{
				mixedRoutingMotoringSpeed = mixedRoutingMotoringSpeed.substring(0, StringUtils.ordinalIndexOf(mixedRoutingMotoringSpeed, ".", 2));
				mixedRoutingMotoringSpeedPreference.setText(mixedRoutingMotoringSpeed);
			}
		}
       	else if (key.equals("create_route_gpx_file"))
     	{
			// The GPX folder and version checkbox follow create_route_gpx_file, the same rule
			// onResume applies.
			if (!sharedPreferences.getBoolean("create_route_gpx_file", false))
            {
        		PreferenceCategory gpxPreferenceCategory = (PreferenceCategory)findPreference("first_category");
        		EditTextPreference myRouteKmlDirectoryPreference = (EditTextPreference) findPreference("my_route_gpx_directory");
        		if(myRouteKmlDirectoryPreference != null)gpxPreferenceCategory.removePreference(myRouteKmlDirectoryPreference);
         		CheckBoxPreference gpxVersion11Preference = (CheckBoxPreference) findPreference("gpx_version_11");
        		if(gpxVersion11Preference != null)gpxPreferenceCategory.removePreference(gpxVersion11Preference);
            }
			else
            {
        		PreferenceCategory gpxPreferenceCategory = (PreferenceCategory)findPreference("first_category");
        		gpxPreferenceCategory.addPreference(myRouteGpxDirectoryPreference);	
			   	gpxPreferenceCategory.addPreference(gpxVersion11Preference);	
            }
		}
       	else if (key.equals("my_route_gpx_directory"))
     	{
			// A cleared GPX folder is replaced with the default text, and the summary is refreshed
			// from the stored value.
			String pref = sharedPreferences.getString("my_route_gpx_directory", "");
			if (pref.length() == 0)                            
			{
				myRouteGpxDirectoryPreference.setText(getString(R.string.default_my_route_gpx_directory));
				myRouteGpxDirectoryPreference.setSummary(sharedPreferences.getString("my_route_gpx_directory", getString(R.string.default_my_route_gpx_directory)));
			}
		}
       	else if (key.equals("create_route_excel_file"))
     	{
			// The Excel folder field follows create_route_excel_file.
			if (!sharedPreferences.getBoolean("create_route_excel_file", false))
            {
        		PreferenceCategory excelPreferenceCategory = (PreferenceCategory)findPreference("first_category");
        		EditTextPreference myRouteExcelDirectoryPreference = (EditTextPreference) findPreference("my_route_excel_directory");
        		if(myRouteExcelDirectoryPreference != null)excelPreferenceCategory.removePreference(myRouteExcelDirectoryPreference);
            }
			else
            {
        		PreferenceCategory excelPreferenceCategory = (PreferenceCategory)findPreference("first_category");
        		excelPreferenceCategory.addPreference(myRouteExcelDirectoryPreference);	
			}
		}
       	else if (key.equals("my_route_excel_directory"))
     	{
			String pref = sharedPreferences.getString("my_route_excel_directory", "");
			if (pref.length() == 0)                            
			{
				myRouteExcelDirectoryPreference.setText(getString(R.string.default_xls_directory));
				myRouteExcelDirectoryPreference.setSummary(sharedPreferences.getString("my_route_excel_directory", getString(R.string.default_xls_directory)));
			}
		}
       	else if (key.equals("great_circle_routing"))
     	{
			sharedPreferences.getBoolean("great_circle_routing", false);
		}
	  	else if (key.equals("best_cmg_routing"))
     	{
			// Turning best CMG routing on unchecks great-circle routing; setChecked persists the
			// change and triggers a callback for that key.
			boolean best_cmg_mode = sharedPreferences.getBoolean("best_cmg_routing", false);
			if(best_cmg_mode) this.greatCircleRoutingPreference.setChecked(false);
		}
	   	else if (key.equals("grib_wind_time_offset"))
     	{
           		// The minutes field follows grib_wind_time_offset; clearing the minutes field
           		// below restores 0.
           		boolean gribWindTimeOffset = sharedPreferences.getBoolean("grib_wind_time_offset", false);
            	if(!gribWindTimeOffset) {
            		PreferenceCategory gribWindTimeOffsetPreferenceCategory = (PreferenceCategory)findPreference("first_category");
            		EditTextPreference gribWindMinutesOffsetPreference = (EditTextPreference) findPreference("grib_wind_minutes_offset");
               		if (gribWindMinutesOffsetPreference != null) gribWindTimeOffsetPreferenceCategory.removePreference(gribWindMinutesOffsetPreference);
               	} else {
            		PreferenceCategory gribWindTimeOffsetPreferenceCategory = (PreferenceCategory)findPreference("first_category");
    				gribWindTimeOffsetPreferenceCategory.addPreference(gribWindMinutesOffsetPreference);
               	}	
           	}
	   	else if (key.equals("grib_wind_minutes_offset"))
	    {
			if (sharedPreferences.getString("grib_wind_minutes_offset", "0").length() == 0)
				gribWindMinutesOffsetPreference.setText(Integer.toString(0));
	    }
		else if (key.equals("tack_penalty") || key.equals("tack_penalty_mn") || key.equals("tack_penalty_pct"))
	    {
			// The switch and its two sliders share one branch, so moving either slider also
			// re-attaches both sliders and rebuilds the combined summary, such as 50 percent and 2
			// minutes.
			boolean tackPenalty = sharedPreferences.getBoolean("tack_penalty", false);
            if(!tackPenalty) {
	    		PreferenceCategory tackPenaltyPreferenceCategory = (PreferenceCategory)findPreference("first_category");
	    		SeekBarPreference tackPenaltyPctPreference = (SeekBarPreference) findPreference("tack_penalty_pct");
	    		if(tackPenaltyPctPreference != null) tackPenaltyPreferenceCategory.removePreference(tackPenaltyPctPreference);
	     		SeekBarPreference tackPenaltyMnPreference = (SeekBarPreference) findPreference("tack_penalty_mn");
	    		if(tackPenaltyMnPreference != null) tackPenaltyPreferenceCategory.removePreference(tackPenaltyMnPreference);
				tackPenaltyPreference.setSummary(getString(R.string.tack_penalty_summary0));
	     	} else {
	    		PreferenceCategory tackPenaltyPreferenceCategory = (PreferenceCategory)findPreference("first_category");
	    		tackPenaltyPreferenceCategory.addPreference(tackPenaltyPctPreference);	
			   	tackPenaltyPreferenceCategory.addPreference(tackPenaltyMnPreference);
			   	tackPenaltyPctPreference.setSummary(sharedPreferences.getInt("tack_penalty_pct", 50) + getString(R.string.pct));
	    		tackPenaltyMnPreference.setSummary(sharedPreferences.getInt("tack_penalty_mn", 2) + getString(R.string.units_minute));
				tackPenaltyPreference.setSummary(sharedPreferences.getInt("tack_penalty_pct", 50) + getString(R.string.pct) + getString(R.string.and) 
						+ sharedPreferences.getInt("tack_penalty_mn", 2) + getString(R.string.units_minute));
	     	}	
 	    }
        else if (key.equals("sail_change_penalty") || key.equals("sail_change_penalty_mn") || key.equals("sail_change_penalty_pct"))
        {
			// Sail change penalties follow the same pattern as tack penalties, with the same
			// defaults of 50 percent and 2 minutes.
			boolean sailChangePenalty = sharedPreferences.getBoolean("sail_change_penalty", false);
            if(!sailChangePenalty) {
	    		PreferenceCategory sailChangePenaltyPreferenceCategory = (PreferenceCategory)findPreference("first_category");
	    		SeekBarPreference sailChangePenaltyPctPreference = (SeekBarPreference) findPreference("sail_change_penalty_pct");
	    		if(sailChangePenaltyPctPreference != null) sailChangePenaltyPreferenceCategory.removePreference(sailChangePenaltyPctPreference);
	     		SeekBarPreference sailChangePenaltyMnPreference = (SeekBarPreference) findPreference("sail_change_penalty_mn");
	    		if(sailChangePenaltyMnPreference != null) sailChangePenaltyPreferenceCategory.removePreference(sailChangePenaltyMnPreference);
				sailChangePenaltyPreference.setSummary(getString(R.string.sail_change_penalty_summary0));
	     	} else {
	    		PreferenceCategory sailChangePenaltyPreferenceCategory = (PreferenceCategory)findPreference("first_category");
	    		sailChangePenaltyPreferenceCategory.addPreference(sailChangePenaltyPctPreference);	
			   	sailChangePenaltyPreferenceCategory.addPreference(sailChangePenaltyMnPreference);
			   	sailChangePenaltyPctPreference.setSummary(sharedPreferences.getInt("sail_change_penalty_pct", 50) + getString(R.string.pct));
	    		sailChangePenaltyMnPreference.setSummary(sharedPreferences.getInt("sail_change_penalty_mn", 2) + getString(R.string.units_minute));
		    	sailChangePenaltyPreference.setSummary(sharedPreferences.getInt("sail_change_penalty_pct", 50) + getString(R.string.pct) + getString(R.string.and) 
						+ sharedPreferences.getInt("sail_change_penalty_mn", 2) + getString(R.string.units_minute));
	     	}	
 	    }
       	
	    else if (key.equals("routing_days_max")) {
			// Zero days are not allowed. The slider is moved to 1 and 1 is stored; the commit
			// triggers this branch again with 1, which picks summary2.
			if(sharedPreferences.getInt("routing_days_max", 8) == 0) {
				routingDaysMaxPreference.setProgress(1);
				prefsEditor.putInt("routing_days_max", 1);
				prefsEditor.commit();
			}
			if(sharedPreferences.getInt("routing_days_max", 8) > 1) {
				routingDaysMaxPreference.setSummary(sharedPreferences.getInt("routing_days_max", 8) + getString(R.string.routing_days_max_summary1));
			} else routingDaysMaxPreference.setSummary(sharedPreferences.getInt("routing_days_max", 8) + getString(R.string.routing_days_max_summary2));

       	 	}
       	
	    else if (key.equals("wind_gribfile_2_use")) {
	   		// The second wind GRIB list is attached only while wind_gribfile_2_use is on.
	   		PreferenceCategory gribFile2PreferenceCategory = (PreferenceCategory)findPreference("first_category");
			if(sharedPreferences.getBoolean("wind_gribfile_2_use", false)) {
       			gribFile2PreferenceCategory.addPreference(windGribfile2NamePreference);	
			} else {
				if(windGribfile2NamePreference != null)gribFile2PreferenceCategory.removePreference(windGribfile2NamePreference);
			}
		}
	    else if (key.equals("wind_gribfile_2_name")) {
			
			windGribfile2NamePreference.setSummary(sharedPreferences.getString("wind_gribfile_2_name", ""));
			
		}
	    else if (key.equals("draw_isochrone") && isVr) {
	    	
			// In VR mode the pivot-only option follows draw_isochrone, which defaults to true.
			PreferenceCategory ctPreferenceCategory = (PreferenceCategory)findPreference("second_category");
			if(sharedPreferences.getBoolean("draw_isochrone", true)) ctPreferenceCategory.addPreference(vrDrawPivotOnlyPreference);				
    		else if (vrDrawPivotOnlyPreference != null) ctPreferenceCategory.removePreference(vrDrawPivotOnlyPreference);				

     	}
	    else if (key.equals("vr_pro_winches") && isVr) 		{
			// Turning pro winches on enables both penalties at 2 minutes and 31 percent. Turning
			// it off restores 50 percent but leaves both switches on. The nested callbacks for
			// these keys refresh the penalty summaries.
			if(sharedPreferences.getBoolean("vr_pro_winches", false)) {
				prefsEditor.putBoolean("tack_penalty", true);
				prefsEditor.putInt("tack_penalty_mn", 2);
				prefsEditor.putInt("tack_penalty_pct", 31);
				prefsEditor.putBoolean("sail_change_penalty", true);
				prefsEditor.putInt("sail_change_penalty_mn", 2);
				prefsEditor.putInt("sail_change_penalty_pct", 31);
				prefsEditor.commit();
     			} else {
				prefsEditor.putInt("tack_penalty_mn", 2);
				prefsEditor.putInt("tack_penalty_pct", 50);
				prefsEditor.putInt("sail_change_penalty_mn", 2);
				prefsEditor.putInt("sail_change_penalty_pct", 50);
				prefsEditor.commit();
     			}
        }
	    
	    else if (key.equals("vr_polish") && isVr) 		{
			// Polish stores 100.3 or 100.0 as the VR efficiency. The nested callback for
			// vr_wind_efficiency then copies it into low and high efficiency.
			if(sharedPreferences.getBoolean("vr_polish", false)) {
				prefsEditor.putString("vr_wind_efficiency", "100.3");
				prefsEditor.commit();
			} else {
				prefsEditor.putString("vr_wind_efficiency", "100.0");
				prefsEditor.commit();
			}
     	}
	    else if (key.equals("start_sail") && isVr) 		{
			// Only the summary changes here. The value itself was already stored by the list
			// preference.
			startSailPreference.setSummary(sharedPreferences.getString("start_sail", "jib"));
	     	}

	}

	/**
	 * The whole text must match, because Matcher.matches anchors both ends. The pattern is
	 * compiled on each call, and any RuntimeException, such as a null text, is logged and reported
	 * as no match.
	 */
	private static boolean matchesPattern(String text, String regex)
	{
		boolean ismatch=false;
	    try {
	        Pattern pattern = Pattern.compile(regex);
	        Matcher matcher = pattern.matcher(text);
	    	ismatch =  matcher.matches();

	    } catch (RuntimeException e) {
	    	    Log.e(logTag, "RuntimeException: " + e.getMessage(), e);
	    		logger.error("SetWeatherRoutingActivity IsMatch RuntimeException: " + e.getMessage());
	    }
	    return ismatch;
	}
	
	/**
	 * Shows a dialog that cannot be cancelled and offers one button, handled by
	 * PickRouteDialogListener. onResume returns right after calling this.
	 */
	private void showRoutePickDialog() {
		DialogInterface.OnClickListener dialogClickListener = new PickRouteDialogListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.choose_route)).setPositiveButton(getString(R.string.yes), dialogClickListener).setCancelable(false)
				.show();
	}
	
    /**
     * The button gets a click listener and is registered for a context menu. onCreate calls this
     * only after setContentView, so findViewById can find the button.
     */
    private void initRouteButton() {
    	View.OnClickListener addRouteListener = new RouteButtonClickListener(this);
    	Button addRouteButton = (Button) this.findViewById(R.id.routeButton);
		addRouteButton.setOnClickListener(addRouteListener);
		registerForContextMenu(addRouteButton);		
	}
    
    /**
     * Opens the given file as the second wind GRIB. It returns true and starts
     * LoadSecondWindGribTask only when the file opened. Open errors are logged and return false.
     */
    public boolean OpenSecondWindGribFile(String currentGribPath) {

    	Context context = SailGribApp.getAppContext();

    	// A new DB_wind_2 replaces the previous one on every call, even when the file below fails
    	// to open.
    	secondWindDb = new DB_wind_2(context);
   		secondWindGribFile = null;
   		try {
   			secondWindGribFile = new GribFile(currentGribPath);
   		}
   		catch(IOException e) {
   			Log.e(logTag, "IOException: " + e.getMessage(), e);
   			logger.error("SetWeatherRoutingActivity OpenCurrentGribFile IOException: " + e.getMessage());
   		}
   		catch(NotSupportedException e) {
   			Log.e(logTag, "NotSupportedException: " + e.getMessage(), e);
   			logger.error("SetWeatherRoutingActivity OpenCurrentGribFile NotSupportedException: " + e.getMessage());
   		}
   		catch(NoValidGribException e) {
   			Log.e(logTag, "NoValidGribException: " + e.getMessage(), e);
   			logger.error("SetWeatherRoutingActivity OpenCurrentGribFile NoValidGribException: " + e.getMessage());
   		}

   		// The task starts only after the file has opened. It receives this activity, from which it
   		// can read the file and database through the static accessors.
   		if(secondWindGribFile != null) {
   			new LoadSecondWindGribTask(this).execute();
   			return true;
   		}
   		return false;
   	
   }
    
    /**
     * Opens the file at the static currentGribPath, so that path must be set first. It returns
     * true and starts LoadCurrentGribTask only when the file opened; open errors are logged and
     * return false.
     */
    public static boolean OpenCurrentGribFile() {

    	SailGribApp.getAppContext();

    	// A new DB_current replaces the previous one before the open attempt, and currentGribFile
    	// is cleared, so a failed attempt leaves no previous file exposed.
    	currentDb = new DB_current();
   		currentGribFile = null;
   		try {
   			currentGribFile = new GribFile(currentGribPath);
   		}
   		catch(IOException e) {
   			Log.e(logTag, "IOException: " + e.getMessage(), e);
   			logger.error("SetWeatherRoutingActivity OpenCurrentGribFile IOException: " + e.getMessage());
   		}
   		catch(NotSupportedException e) {
   			Log.e(logTag, "NotSupportedException: " + e.getMessage(), e);
   			logger.error("SetWeatherRoutingActivity OpenCurrentGribFile NotSupportedException: " + e.getMessage());
   		}
   		catch(NoValidGribException e) {
   			Log.e(logTag, "NoValidGribException: " + e.getMessage(), e);
   			logger.error("SetWeatherRoutingActivity OpenCurrentGribFile NoValidGribException: " + e.getMessage());
   		}

   		// LoadCurrentGribTask takes no arguments, so it relies on the static currentGribFile and
   		// currentDb that were just set.
   		if(currentGribFile != null) {
   			new LoadCurrentGribTask().execute();
   			return true;
   		}
   		return false;
   	
   }
}
