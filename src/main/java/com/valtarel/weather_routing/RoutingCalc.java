/*
 * Loads routing settings from the default shared preferences when constructed, keeps the map,
 * route, runs, position file and four floating action buttons, and then starts a
 * RoutingCalc$WeatherRoutingAsync task on the thread pool executor, passing itself. The task is
 * started only after every field has been set, so it sees the full configuration. The static
 * accessors give other classes the private activity, context and preferences editor. The helper
 * methods write the routing start time into preferences, either from the clock or from a position
 * file. findPivotIsochrone seeds the current run with the isochrones of a previous run, up to and
 * including the one that contains a saved pivot point.
 */
package com.valtarel.weather_routing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.MapCenterTargetOverlay;
import com.valtarel.paid.MyLocationOverlay;
import com.valtarel.paid.NoGoZone;
import com.valtarel.paid.R;
import com.valtarel.paid.Route;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Shoreline;
import com.valtarel.paid.ShorelineShapefile;
import com.valtarel.paid.Waypoint;
import com.valtarel.polar.Boat;
import com.valtarel.slow_zone.SlowZone;
import com.valtarel.vr.PositionFile;
import com.valtarel.weather_routing.util.RoutingGrib;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.views.MapView;

/**
 * Most fields are package-private, so other classes in this package can read and change the
 * routing state directly.
 */
public class RoutingCalc {

    private static final String TAG = RoutingCalc.class.getSimpleName();
    static Logger LOGGER = Logger.getLogger(RoutingCalc.class);

    private final Activity activity;

    static String getLogTag() {
        return TAG;
    }

    private Context context;

    /**
     * These static accessors take the instance explicitly, which gives callers read access to
     * private fields without instance getters.
     */
    public static Activity getActivity(RoutingCalc calc) {
        return calc.activity;
    }

    public static Context getContext(RoutingCalc calc) {
        return calc.context;
    }

    public static SharedPreferences.Editor getEditor(RoutingCalc calc) {
        return calc.editor;
    }

    /**
     * Created once in the constructor from the default preferences and shared by everything that
     * writes through getEditor.
     */
    private SharedPreferences.Editor editor;

    /**
     * Prints day, abbreviated month, two-digit year, time with seconds, and zone name.
     */
    DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("ddMMMyy HH:mm:ss z");
    MapView mapView;
    Route route;
    RoutingRun run;
    PositionFile positionFile;
    RoutingRun previousRun;
    FloatingActionButton button1;
    FloatingActionButton button2;
    FloatingActionButton button3;
    FloatingActionButton button4;
    LocationManager locationManager;
    MyLocationOverlay myLocationOverlay;
    SharedPreferences preferences;
    String bestProvider;
    Long startTime;
    Long endTime;
    RoutingGrib routingGrib;

    private Criteria criteria;

    ArrayList<NoGoZone> noGoZones;
    ArrayList<SlowZone> slowZones;
    Shoreline shoreline;
    ShorelineShapefile shorelineShapefile;

    /**
     * Only the defaults set here are shown; none of these counters or flags are changed in this
     * class.
     */
    int routingState;
    int isochroneCounter = 0;
    long elapsedMillis = 0L;
    int isochroneNumber;

    boolean routingStopped;

    /**
     * -1 means no pivot, the same sentinel that findPivotIsochrone returns.
     */
    int pivotIsochroneIndex = -1;

    String polarName;
    Boat boat;
    List<Waypoint> waypoints;
    MapCenterTargetOverlay mapCenterTargetOverlay;

    double startLat;
    double startLon;
    double endLat;
    double endLon;
    double totalDistance;
    double initialBearing;

    boolean isVr;
    int freeOrPaid;
    boolean isPremium;
    boolean isFastCalc;
    int gribWindMinutesOffset;
    long firstInstalledDate;
    int isochroneTimeStep;
    int overallSweepAngle;
    int bearingSectorAngle;
    int bsMultiplier;
    /**
     * The initializer value is replaced in the constructor, whose preference default is also true.
     */
    boolean ellipseFilter = true;
    boolean greatCircleRouting;
    boolean tackInsideIsochrone;
    int routingDaysMax;
    boolean continueAfterGribEnd;
    boolean landAvoidance;
    boolean noGoZone;
    boolean slowZone;
    double lowWindEfficiency;
    double highWindEfficiency;
    double nightEfficiencyLoss;
    boolean useCurrent;
    boolean currentAtlas;
    boolean gribCurrent;
    boolean constantCurrent;
    boolean windLimits;
    double minWindAngleLimitUp;
    double maxWindAngleLimitDown;
    int currentMultiplier;
    boolean mixedRouting;
    double mixedRoutingSpeedLimit;
    double mixedRoutingMotoringSpeed;
    boolean constantWind;
    double constantWindDirection;
    double constantWindSpeed;
    double minWindLimitUp;
    double minWindLimitDown;
    double maxWindLimitUp;
    double maxWindLimitDown;
    double windSpeedMultiplier;
    File file;
    boolean routingAllowed = true;
    boolean displayIsochrones = true;
    boolean routingEnded = false;
    boolean routingAborted = false;
    boolean debug;
    boolean debugGrib;
    boolean debugIsochrone;
    boolean debugSectors;
    boolean mixedBearingSectors;
    long legStartTime;
    long routingStartTime;
    long routingDuration;
    int legsCount;
    int routingPointId;
    int clearedPointsCount;
    double startAltitude;
    double endAltitude;

    /**
     * The order matters because the preferences, editor and every setting must be filled in before
     * the last line hands this object to the background task.
     */
    public RoutingCalc(Activity activity, Context context, MapView mapView, MyLocationOverlay myLocationOverlay, Route route, RoutingRun run, PositionFile positionFile, RoutingRun previousRun) {
        this.activity = activity;
        this.context = context;
        this.mapView = mapView;
        this.myLocationOverlay = myLocationOverlay;
        this.route = route;
        this.run = run;
        this.positionFile = positionFile;
        this.previousRun = previousRun;
        this.button1 = ((FloatingActionButton) activity.findViewById(R.id.fab_start_routing));
        this.button2 = ((FloatingActionButton) activity.findViewById(R.id.fab_stop_routing));
        this.button3 = ((FloatingActionButton) activity.findViewById(R.id.fab_save_run));
        this.button4 = ((FloatingActionButton) activity.findViewById(R.id.fab_delete_run));

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        this.locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        this.criteria = new Criteria();
        // 2 is Criteria.ACCURACY_COARSE.
        this.criteria.setAccuracy(2);
        // Passing true limits the choice to enabled providers, so the result is null when none is
        // enabled.
        this.bestProvider = this.locationManager.getBestProvider(this.criteria, true);
        this.routingGrib = new RoutingGrib();
        // Most numeric settings are stored as strings and parsed directly, so a non-numeric value
        // throws NumberFormatException out of the constructor. Only the two mixed-routing values
        // below fall back to a default.
        this.freeOrPaid = Integer.parseInt(preferences.getString("sailgrib_free_paid", "0"));
        this.isPremium = preferences.getBoolean("isPremium", false);
        this.isVr = preferences.getBoolean("is_vr", false);
        this.isFastCalc = preferences.getBoolean("is_fast_calc", false);
        this.routingStopped = false;
        // The minute offset only counts when this toggle is on. A stored "30" with the toggle off
        // still ends up as 0.
        boolean gribWindTimeOffset = preferences.getBoolean("grib_wind_time_offset", false);
        this.gribWindMinutesOffset = Integer.parseInt(preferences.getString("grib_wind_minutes_offset", "0"));
        if (!gribWindTimeOffset) {
            this.gribWindMinutesOffset = 0;
        }
        this.firstInstalledDate = Long.parseLong(preferences.getString("sailgrib_first_intalled_date", "0"));
        this.isochroneTimeStep = Integer.parseInt(preferences.getString("isochrone_time_step", "60"));
        // Clamped from below, so a stored "5" becomes 10, while "160" is kept as is.
        this.overallSweepAngle = Math.max(10, Integer.parseInt(preferences.getString("overall_sweep_angle", "160")));
        // A stored "0" or a negative value becomes 1, so the sector angle is never below one.
        this.bearingSectorAngle = Math.max(1, Integer.parseInt(preferences.getString("bearing_sector_angle", "2")));
        // Read with getInt, unlike its string-stored neighbours, so this key must hold an int
        // preference.
        this.bsMultiplier = preferences.getInt("bs_multiplier", 1);
        this.ellipseFilter = preferences.getBoolean("ellipseFilter", true);
        // In VR mode the stored flag is forced off and committed synchronously before the read
        // below, so greatCircleRouting is always false for VR.
        if (this.isVr) {
            this.editor.putBoolean("great_circle_routing", false);
            this.editor.commit();
        }
        this.greatCircleRouting = preferences.getBoolean("great_circle_routing", false);
        this.tackInsideIsochrone = preferences.getBoolean("tack_inside_isochrone", true);
        this.routingDaysMax = preferences.getInt("routing_days_max", 8);
        this.continueAfterGribEnd = preferences.getBoolean("continue_after_grib_end", false);
        this.landAvoidance = preferences.getBoolean("land_avoidance", true);
        this.noGoZone = preferences.getBoolean("nogozone", true);
        this.slowZone = preferences.getBoolean("slowzone", false);
        this.lowWindEfficiency = Double.parseDouble(preferences.getString("low_wind_efficiency", "100"));
        this.highWindEfficiency = Double.parseDouble(preferences.getString("high_wind_efficiency", "100"));
        this.nightEfficiencyLoss = Double.parseDouble(preferences.getString("night_efficiency_loss", "0"));
        this.useCurrent = preferences.getBoolean("use_current", false);
        this.currentAtlas = preferences.getBoolean("atlas_current", false);
        this.gribCurrent = preferences.getBoolean("grib_current", false);
        this.constantCurrent = preferences.getBoolean("constant_current", false);
        this.windLimits = preferences.getBoolean("wind_limits", false);
        this.minWindAngleLimitUp = Double.parseDouble(preferences.getString("min_wind_angle_limit_up", "0"));
        this.maxWindAngleLimitDown = Double.parseDouble(preferences.getString("max_wind_angle_limit_down", "180"));
        this.currentMultiplier = Integer.parseInt(preferences.getString("current_speed_multiplier", "100"));
        this.mixedRouting = preferences.getBoolean("mixed_routing", false);
        // A stored value such as "abc" is logged and replaced by 3.0 instead of aborting
        // construction.
        try {
            this.mixedRoutingSpeedLimit = Double.parseDouble(preferences.getString("mixed_routing_speed_limit", "3"));
        } catch (NumberFormatException e) {
            Log.e(TAG, "" + e.getMessage());
            this.mixedRoutingSpeedLimit = 3.0D;
        }
        try {
            // Same fallback pattern as above, with 6.0 as the default motoring speed.
            this.mixedRoutingMotoringSpeed = Double.parseDouble(preferences.getString("mixed_routing_motoring_speed", "6"));
        } catch (NumberFormatException e) {
            Log.e(TAG, "" + e.getMessage());
            this.mixedRoutingMotoringSpeed = 6.0D;
        }

        this.constantWind = preferences.getBoolean("constant_wind", false);
        this.constantWindDirection = Double.parseDouble(preferences.getString("constant_wind_direction", "0"));
        this.constantWindSpeed = Double.parseDouble(preferences.getString("constant_wind_speed", "12"));
        this.minWindLimitUp = Double.parseDouble(preferences.getString("min_wind_limit_up", "0"));
        this.minWindLimitDown = Double.parseDouble(preferences.getString("min_wind_limit_down", "0"));
        this.maxWindLimitUp = Double.parseDouble(preferences.getString("max_wind_limit_up", "60"));
        this.maxWindLimitDown = Double.parseDouble(preferences.getString("max_wind_limit_down", "60"));
        this.windSpeedMultiplier = Double.parseDouble(preferences.getString("grib_wind_speed_multiplier", "100"));

        // Runs on the shared thread pool rather than the serial default executor, so it does not
        // queue behind other AsyncTasks.
        new RoutingCalc$WeatherRoutingAsync(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A duration of 0 gives a short toast, and any other value gives a long one.
     */
    public void makeToast(String text, int duration) {
        if (duration == 0) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes the current instant and formats it in UTC, storing date, time and their combination.
     * Unlike saveStartTimeFromPosition, start_date and start_time stay in UTC whatever use_gmt
     * says.
     */
    final void saveCurrentStartTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = dateFormat.format(calendar.getTime());
        String time = timeFormat.format(calendar.getTime());
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        prefsEditor.putString("start_date", date);
        prefsEditor.putString("start_time", time);
        prefsEditor.putString("start_date_time_utc", date + " " + time);
        // commit writes synchronously, so the values are on disk before the method returns.
        prefsEditor.commit();
    }

    /**
     * Uses the position file's GMT timestamp as the start time. With no position file it only logs
     * a warning and leaves the preferences untouched.
     */
    final void saveStartTimeFromPosition() {
        if (this.positionFile != null) {
            DateTime dateTimeGMT = this.positionFile.getPosition().getDateTimeGMT();
            DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyy.MM.dd");
            DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
            String date = dateFormatter.withLocale(Locale.getDefault()).withZoneUTC().print(dateTimeGMT);
            String time = timeFormatter.withLocale(Locale.getDefault()).withZoneUTC().print(dateTimeGMT);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            // The combined key always gets the UTC rendering, written before the date and time may
            // be converted below.
            prefsEditor.putString("start_date_time_utc", date + " " + time);
            // Unless use_gmt is true, start_date and start_time are re-rendered in the device's
            // default zone. A UTC 23:30 shown in a zone one hour ahead becomes the next day at
            // 00:30.
            if (!sharedPreferences.getBoolean("use_gmt", false)) {
                date = dateFormatter.withLocale(Locale.getDefault()).withZone(DateTimeZone.getDefault()).print(dateTimeGMT);
                time = timeFormatter.withLocale(Locale.getDefault()).withZone(DateTimeZone.getDefault()).print(dateTimeGMT);
            }
            prefsEditor.putString("start_date", date);
            prefsEditor.putString("start_time", time);
            prefsEditor.commit();
        } else {
            Log.w(TAG, "PositionFile is null");
        }
    }

    /**
     * Returns the index of the first isochrone, counting from 1, in the previous run that has a
     * selected point within 0.01 GeoMath.distance of the saved pivot, or -1. On success, that
     * isochrone and every one before it from index 1 are added to the current run.
     */
    final int findPivotIsochrone() {
        if (this.previousRun == null) {
            return -1;
        }
        // Reads through the application context rather than this.context.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        double pivotLat = sharedPreferences.getFloat("pivot_point_latitude", 0.0F);
        double pivotLng = sharedPreferences.getFloat("pivot_point_longitude", 0.0F);
        // A pivot stored as exactly 0,0 is treated as unset, including the defaults when the keys
        // are missing.
        if ((pivotLat == 0.0D) && (pivotLng == 0.0D)) {
            return -1;
        }
        int i = -1;
        // Index 0 is never examined or copied; the scan starts at 1.
        for (int j = 1; j < this.previousRun.getIsochrones().size(); j++) {
            // The break below leaves only the inner loop. This guard makes the remaining outer
            // iterations do nothing once a match is found.
            if (i == -1) {
                Isochrone isochrone = this.previousRun.getIsochrones().get(j);
                // A null isochrone, or one with no selected points, ends the search with -1 even
                // if a later isochrone holds the pivot.
                if (isochrone == null) {
                    return -1;
                }
                ArrayList<RoutingPoint> points = isochrone.getSelectedIsochronePoints();
                if (points.size() == 0) {
                    return -1;
                }
                for (int k = 0; k < points.size(); k++) {
                    double distance = GeoMath.distance(points.get(k).getLat2(), points.get(k).getLng2(), pivotLat, pivotLng);
                    if (distance < 0.01D) {
                        Log.v(TAG, "Found a pivot point in isochrone " + j + " dist: " + String.format("%.3f", distance));
                        i = j;
                        break;
                    }
                }
            }
        }
        if (i == -1) {
            return -1;
        }
        // For a pivot found in isochrone 3, isochrones 1 and 2 are added here, and 3 is added
        // after its points are flagged. The method then returns 3.
        for (int m = 1; m < i; m++) {
            Isochrone isochrone = this.previousRun.getIsochrones().get(m);
            this.run.addIsochrone(isochrone);
        }
        Isochrone pivotIsochrone = this.previousRun.getIsochrones().get(i);
        // Points within the 0.01 threshold get flag 1 and all others get 0, so more than one point
        // can be flagged if several lie that close to the pivot.
        for (int n = 0; n < pivotIsochrone.getSelectedIsochronePoints().size(); n++) {
            if (GeoMath.distance(pivotIsochrone.getSelectedIsochronePoints().get(n).getLat2(), pivotIsochrone.getSelectedIsochronePoints().get(n).getLng2(), pivotLat, pivotLng) >= 0.01D) {
                pivotIsochrone.getSelectedIsochronePoints().get(n).setIs_best_path_for_sector(0);
            } else {
                pivotIsochrone.getSelectedIsochronePoints().get(n).setIs_best_path_for_sector(1);
            }
        }
        this.run.addIsochrone(pivotIsochrone);
        return i;
    }
}
