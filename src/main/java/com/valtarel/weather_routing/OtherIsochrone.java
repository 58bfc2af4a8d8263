/*
 * Computes one time step of isochrone weather routing for a sailing boat. From each point of the
 * previous isochrone held in a RoutingRun, it works out where the boat can get within one time
 * increment. The inputs are wind from one of two GRIB sets or a constant wind, optional current,
 * the boat's polars, and speed penalties for tacking and sail changes. The constructor copies user
 * settings into fields once; checkIfDestinationCanBeReached tests whether the destination is
 * reachable within the increment, and loopOnBearingSectors builds the next Isochrone, either by
 * placing direct arrival points or by handing the course sweep to loopOnNewPointsNotAtDestination.
 * The methods share the penalty flag fields, lastPathId, the slow zone list stored by
 * checkIfDestinationCanBeReached and the static arrival tolerance it sets.
 */
package com.valtarel.weather_routing;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.current_atlas.CurrentsOverlay;
import com.valtarel.paid.Current;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.Route;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.ShorelineShapefile;
import com.valtarel.paid.Wind;
import com.valtarel.polar.Boat;
import com.valtarel.polar.Point;
import com.valtarel.polar.Sail;
import com.valtarel.slow_zone.SlowZone;
import com.valtarel.slow_zone.SlowZoneCheck;
import com.valtarel.weather_routing.util.RoutingGrib;
import com.valtarel.weather_routing.util.RoutingTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sourceforge.jgrib.GribRecord;

import org.osmdroid.views.MapView;

public class OtherIsochrone {
    private static final String logTag = "OtherIsochrone";

    /**
     * Static, so the overlay looked up by the most recent constructor call is the one every
     * instance reads. It is only consulted when both current and atlas current are enabled.
     */
    private static CurrentsOverlay currentsOverlay;
    private boolean debugLog = false;

    /**
     * Static and reassigned for every sector inside checkIfDestinationCanBeReached: 0.001 NM
     * without current, 0.1 NM with current, 0.2 NM with current plus either penalty.
     * loopOnBearingSectors compares against whatever value the last such call left, or 0.001 if
     * none ran.
     */
    private static double destinationTolerance = 0.001; // in NM
    /**
     * Percentage passed to calcAdjBoatSpeed. It is only recomputed when bTryFinishRun (finish
     * check) or the slowzone setting (isochrone build) is on; otherwise the last computed value,
     * or 100, carries over to later sectors and calls.
     */
    private double slowZoneEfficiency = 100.0;
    /**
     * Assigned only at the start of checkIfDestinationCanBeReached, so loopOnBearingSectors reads
     * the list passed to the most recent finish check on this instance.
     */
    private ArrayList<SlowZone> slowZones;
    private ShorelineShapefile shorelineShapefile;
    private boolean greatCircleRouting;
    private boolean useCurrent;
    private boolean atlasCurrent;
    private boolean gribCurrent;
    private boolean constantCurrent;
    /**
     * Whole-number percentage from settings, e.g. 100 leaves current speed unchanged; applied
     * through Current.getSpeedMultiplied.
     */
    private int currentSpeedMultiplier;
    private boolean tackInsideIsochrone;
    private boolean isVr;
    private boolean vrFoils;
    private boolean tackPenalty;
    private boolean sailChangePenalty;
    private double tackPenaltyMn;
    /**
     * Fraction of normal speed kept while the penalty lasts, e.g. the stored 50 becomes 0.5.
     */
    private double tackPenaltyPct;
    private double sailChangePenaltyMn;
    private double sailChangePenaltyPct;
    private boolean roundWindAngle;
    /**
     * Set to 1 when the course's tack differs from the tack stored on the origin point; while it
     * is 1 the sail change penalty is not added on top.
     */
    private int tackChangedFlag;
    /**
     * These three flags are reset to 0 for each origin point or swept course, and their final
     * values are copied into the RoutingPoint built for it.
     */
    private int tackPenaltyApplied;
    private int sailChangePenaltyApplied;

    private boolean slowZone;
    DecimalFormat decimalFormat;
    private double trueWindDirection;
    private double trueWindSpeed;
    private boolean constantWind;
    private boolean windLimits;
    private double minWindAngleLimitUp;
    private double maxWindAngleLimitDown;
    private double minWindLimitUp;
    private double minWindLimitDown;
    private double maxWindLimitUp;
    private double maxWindLimitDown;
    private double gribWindSpeedMultiplier;
    private boolean mixedRouting;
    private double mixedRoutingSpeedLimit;
    private double mixedRoutingMotoringSpeed;
    private double lowWindEfficiency;
    private double highWindEfficiency;
    private boolean landAvoidance;
    /**
     * Passed to calcAdjBoatSpeed; while it is 0 no night lookups are done and isAtNight stays
     * false.
     */
    private double nightEfficiencyLoss = 0.0;
    private SharedPreferences preferences;
    /**
     * Holds a point only between its construction and its addition to the isochrone, then is
     * cleared back to null.
     */
    private RoutingPoint pendingPoint;
    /**
     * Seeded from the RoutingRun at the start of loopOnBearingSectors and incremented once per
     * candidate point, so each new point gets the next id, which is also appended to its pathId
     * string.
     */
    private int lastPathId = 0;


    /**
     * Reads every routing setting once from the default shared preferences. The fields keep those
     * values for the life of the instance, except the constant current values and the GRIB current
     * file name, which are read again for each sector.
     */
    public OtherIsochrone(MapView map, ShorelineShapefile shapefile) {
        shorelineShapefile = shapefile;
        // initialize other preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        greatCircleRouting = preferences.getBoolean("great_circle_routing", false);
        useCurrent = preferences.getBoolean("use_current", false);
        atlasCurrent = preferences.getBoolean("atlas_current", false);
        gribCurrent = preferences.getBoolean("grib_current", false);
        constantCurrent = preferences.getBoolean("constant_current", false);
        // Integer.parseInt throws NumberFormatException if the stored text is not a whole number;
        // there is no fallback here.
        currentSpeedMultiplier = Integer.parseInt(preferences.getString("current_speed_multiplier", "100"));
        // The currents overlay is found by its index in the map's overlay list and cast, so that
        // slot must hold a CurrentsOverlay.
        currentsOverlay = (CurrentsOverlay) map.getOverlays().get(SailGribApp.getStaticOverlayCurrentatlas());
        tackInsideIsochrone = preferences.getBoolean("tack_inside_isochrone", true);
        isVr = preferences.getBoolean("is_vr", false);
        vrFoils = preferences.getBoolean("vr_foils", false);
        tackPenalty = preferences.getBoolean("tack_penalty", false);
        // Used as a duration in the same unit as INCR_TIME (minutes) and divided by it, so it is
        // the part of the step spent at reduced speed.
        tackPenaltyMn = preferences.getInt("tack_penalty_mn", 2) * 1.0;
        // Stored as an int percentage; dividing by 100.0 keeps the fraction in double precision,
        // e.g. 50 gives 0.5 rather than 0.
        tackPenaltyPct = preferences.getInt("tack_penalty_pct", 50) / 100.0;
        sailChangePenalty = preferences.getBoolean("sail_change_penalty", false);
        sailChangePenaltyMn = preferences.getInt("sail_change_penalty_mn", 2) * 1.0;
        sailChangePenaltyPct = preferences.getInt("sail_change_penalty_pct", 50) / 100.0;
        // Wind angle rounding can only be enabled in VR mode; in any other mode the setting is
        // ignored and rounding stays off.
        if (!isVr) roundWindAngle = false;
        else roundWindAngle = preferences.getBoolean("is_round_wind_angle", true);
        slowZone = preferences.getBoolean("slowzone", false);
        // Three decimals, e.g. 1.23456 is shown as 1.235.
        decimalFormat = new DecimalFormat("#0.000");

        constantWind = preferences.getBoolean("constant_wind", false);

        windLimits = preferences.getBoolean("wind_limits", false);

        // These settings are stored as strings, so Double.parseDouble is needed. Unparseable text
        // throws, except for the two mixed routing values below, which are caught.
        minWindAngleLimitUp = Double.parseDouble(preferences.getString("min_wind_angle_limit_up", "0"));
        maxWindAngleLimitDown = Double.parseDouble(preferences.getString("max_wind_angle_limit_down", "180"));

        minWindLimitUp = Double.parseDouble(preferences.getString("min_wind_limit_up", "0"));
        minWindLimitDown = Double.parseDouble(preferences.getString("min_wind_limit_down", "0"));
        maxWindLimitUp = Double.parseDouble(preferences.getString("max_wind_limit_up", "60"));
        maxWindLimitDown = Double.parseDouble(preferences.getString("max_wind_limit_down", "60"));

        // Passed straight to Wind.getWind with every GRIB wind lookup.
        gribWindSpeedMultiplier = Double.parseDouble(preferences.getString("grib_wind_speed_multiplier", "100"));

        mixedRouting = preferences.getBoolean("mixed_routing", false);
        // On unparseable text the error is logged and the limit falls back to 3.0, the same value
        // as the default string.
        try {
            mixedRoutingSpeedLimit = Double.parseDouble(preferences.getString("mixed_routing_speed_limit", "3"));
        } catch (NumberFormatException nfe) {
            Log.e(logTag, nfe.getMessage() + "");
            mixedRoutingSpeedLimit = 3.0;
        }

        try {
            // Same guard as above, falling back to a motoring speed of 6.0. Later code detects
            // motoring by exact equality with this value.
            mixedRoutingMotoringSpeed = Double.parseDouble(
                    preferences.getString("mixed_routing_motoring_speed", "6"));
        } catch (NumberFormatException nfe) {
            Log.e(logTag, nfe.getMessage() + "");
            mixedRoutingMotoringSpeed = 6.0;
        }

        // Both efficiencies, and the night loss below, are only passed on to
        // RoutingTools.calcAdjBoatSpeed and calcIntermediatePointIfInsideVMGAngle.
        lowWindEfficiency = Double.parseDouble(preferences.getString("low_wind_efficiency", "100"));
        highWindEfficiency = Double.parseDouble(preferences.getString("high_wind_efficiency", "100"));
        nightEfficiencyLoss = Double.parseDouble(preferences.getString("night_efficiency_loss", "0"));

        // Defaults to true; when true, candidate arrivals are checked against the shoreline before
        // being accepted.
        landAvoidance = preferences.getBoolean("land_avoidance", true);

    }

    /**
     * For every origin point of isochrone i-1 named in bearingSectors, estimates the ground speed
     * and course straight to (Lat, Lng) with wind, current, VMG tacking and penalties applied. If
     * one increment covers that distance, it computes the arrival time. Returns {arrived flag,
     * earliest arrival time in ms, that time minus loopTime_milli, distance in metres from the
     * estimated arrival point to the destination}. If no sector arrives within tolerance, slot 1
     * stays 10000000000000 and slot 2 stays lastIncrTime_milli. The isArrived argument is copied
     * in, so setting it here only changes slot 0.
     */
    public long[] checkIfDestinationCanBeReached(RoutingRun rr, int i, int[] bearingSectors, long loopTime_milli,
                                                 int INCR_TIME, Long lastIncrTime_milli, RoutingGrib routingGrib,
                                                 long prevGribTime, long nextGribTime, GribRecord prevRecUGRD,
                                                 GribRecord prevRecVGRD, GribRecord nextRecUGRD, GribRecord nextRecVGRD,
                                                 long prevGribTime_2, long nextGribTime_2, GribRecord prevRecUGRD_2,
                                                 GribRecord prevRecVGRD_2, GribRecord nextRecUGRD_2, GribRecord nextRecVGRD_2,
                                                 long prevCurrentGribTime, long nextCurrentGribTime,
                                                 GribRecord prevRecUOGRD, GribRecord prevRecVOGRD, GribRecord nextRecUOGRD,
                                                 GribRecord nextRecVOGRD, double Lat, double Lng, Boat boat,
                                                 boolean bTryFinishRun, ArrayList<SlowZone> slowZoneList, boolean isArrived){

        // Passed to the shoreline check as its last argument, so that argument always equals
        // landAvoidance.
        boolean atSea = landAvoidance;

        long[] to_return_array = {0L,0L,0L,0L};// isDestinationReached, best time, best time from loop start, distance to finish in meters
        int nbBearingSectors = bearingSectors.length;
        // One BestPoint is created per call and passed into each getSpeedThroughWater call, which
        // returns the object used afterwards.
        Boat.BestPoint bestPoint = boat.new BestPoint();
        // Stored in the field so a later loopOnBearingSectors on this instance can look up slow
        // zone efficiency.
        slowZones = slowZoneList;

        Long best_time_delta = lastIncrTime_milli;
        // Sentinel larger than any real epoch time in ms, so the first accepted arrival always
        // replaces it.
        long best_time_to_dest = 10000000000000L;
        long best_Distance_to_finish = 0L;

        // Cached night state for this call; because it starts at (0,0), the first origin more than
        // 100 NM from there triggers a night lookup.
        double lastNightLat = 0.0;
        double lastNightLon = 0.0;
        boolean isAtNight = false;

        // j counts from 1, so bearingSectors[j - 1] selects the sector and (i - 1) the previous
        // isochrone whose point is the origin.
        for (int j = 1; j <= nbBearingSectors; j++) {
            tackChangedFlag = 0;
            tackPenaltyApplied = 0;
            sailChangePenaltyApplied = 0;
            // Index 0 is latitude and index 1 longitude of the origin point.
            double[] point = rr.getPoint(i - 1, bearingSectors[j - 1]);
            double start_lat = point[0];
            double start_lng = point[1];

            // avoid -180 to be same as +180
            if (start_lng < -180.0) {
                // Keeps longitude in [-180, 180], e.g. -181 becomes 179 and 185 becomes -175, so
                // the lookups below see one canonical value.
                start_lng += 360.0;
            } else if (start_lng > 180.0) {
                start_lng -= 360.0;
            }

            double[] wind = { 0.0, 0.0, 0.0, 0.0 }; // see below for index

            if (!constantWind) { // if we want to use a GRIB wind
                // Choose between the 2 GRIB files
                int GRIB_File = 1;
                // The second GRIB set is only considered when its first U record exists; otherwise
                // set 1 is always used.
                if (prevRecUGRD_2 != null) {
                    // routingGrib decides which set to use for this position and time; a return
                    // value of 2 selects the _2 records, any other value selects set 1.
                    GRIB_File = routingGrib.getBestWindGribFile(prevGribTime, nextGribTime, prevRecUGRD, prevGribTime_2, nextGribTime_2, prevRecUGRD_2, start_lat, start_lng, loopTime_milli);
                }
                if (GRIB_File == 2) {
                    wind = Wind.getWind(start_lat, start_lng, loopTime_milli,
                            prevGribTime_2,nextGribTime_2,
                            prevRecUGRD_2, prevRecVGRD_2, nextRecUGRD_2, nextRecVGRD_2, gribWindSpeedMultiplier, isVr);
                } else {
                    wind = Wind.getWind(start_lat, start_lng, loopTime_milli,
                            prevGribTime, nextGribTime,
                            prevRecUGRD, prevRecVGRD, nextRecUGRD, nextRecVGRD, gribWindSpeedMultiplier, isVr);
                }
            } else {
                wind = Wind.getConstantWind(); // returns the user defined wind speed & direction
            }


            // Wind arrays carry speed at index 2 and direction at index 3. These true wind values
            // go into fields and are used for the tack tests below.
            trueWindDirection = wind[3];
            trueWindSpeed = wind[2];

            // Only logs when the wind speed exceeds 1000, a magnitude no real wind reaches.
            if (trueWindSpeed > 1000)
                Log.v(logTag, "------------------------\ni : " + i + " j : " + j + "\nmTWS : " + String.format("%1$,.2f", trueWindSpeed) + " mTWD : " + String.format("%1$,.2f", trueWindDirection));

            // Tack and sail name stored on the origin point; the penalties below compare the new
            // course and best sail against them.
            int tack = rr.getTack(i - 1, bearingSectors[j - 1]);
            String sailName = rr.getSailName(i - 1, bearingSectors[j - 1]);

            double[] current = { 0.0, 0.0, 0.0, 0.0 }; // cx, cy, speed, dir

            // The tolerance is widened when current is used, and further with penalties. The
            // arrival point is estimated from one combined ground vector, so it cannot be expected
            // to land as close as without current.
            if (useCurrent) destinationTolerance = 0.1; // in NM
            else destinationTolerance = 0.001; // in NM
            if (useCurrent && (tackPenalty || sailChangePenalty)) destinationTolerance = 0.2; // in NM
            // Current
            double current_speed = 0.0d;
            double current_direction = 0.0d;

            // Only one current source is used, chosen in this order: atlas, then GRIB, then
            // constant. If current is on but no source is selected, the zero array stays and
            // current speed is 0.
            if (useCurrent && atlasCurrent) {
                current = currentsOverlay.getCurrentFull(start_lat, start_lng, loopTime_milli);
                current_speed = current[2];
                current_direction = current[3];
            } else if (useCurrent && gribCurrent) {
                // GRIB current is read only when both bracketing record times are set; otherwise
                // current is treated as zero for this sector.
                if (prevCurrentGribTime > 0 && nextCurrentGribTime > 0) {
                    // The file path is rebuilt for each sector from the external storage root, the
                    // configured directory (default "download") and the configured current file
                    // name.
                    String filename_Grib = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + preferences.getString("my_grib_directory", "download");
                    filename_Grib += "/" + preferences.getString("grib_current_file", "");
                    current = Current.getCurrent(filename_Grib, start_lat, start_lng, loopTime_milli,
                            prevCurrentGribTime, nextCurrentGribTime,
                            prevRecUOGRD, prevRecVOGRD, nextRecUOGRD, nextRecVOGRD);
                    current_speed = current[2];
                    current_direction = current[3];
                } else {
                    current_speed = 0;
                    current_direction = 0;
                }
            } else if (useCurrent && constantCurrent) {
                // Re-read from settings for each sector; unparseable text throws
                // NumberFormatException here.
                current_direction = Double.parseDouble(preferences.getString("constant_current_direction", "0"));
                current_speed = Double.parseDouble(preferences.getString("constant_current_speed", "2.0"));
                current = Current.getConstantCurrent(current_speed, current_direction);
            }


            if (useCurrent) {
                // The multiplied array replaces the original, and speed and direction are read
                // back from it. Every later step therefore sees the scaled current, e.g. a
                // multiplier of 50 turns 2 kn into 1 kn.
                current = Current.getSpeedMultiplied(current, currentSpeedMultiplier); // as percentage
                current_speed = current[2]; // speed in knots
                current_direction = current[3]; //direction in degree
            }

            // Wind combined with current; SWS and SWD, not the true wind, drive every polar lookup
            // in this sector.
            double SWS = Wind.calcSWS(wind, current);
            double SWD = Wind.calcSWD(wind, current);

            // First step: speed and course from the current point straight to the destination

            double distance_to_end = GeoMath.distance(start_lat, start_lng, Lat, Lng);
            // First pass: assume the boat heads straight for the destination, get the polar speed
            // for that wind angle and the best sail at it.
            double bearing = GeoMath.bearing(start_lat, start_lng, Lat, Lng);

            double destination_SWA = Wind.calcWindAngle(bearing, SWD);

            bestPoint = boat.getSpeedThroughWater(SWS, destination_SWA, isVr, vrFoils, bestPoint);
            double boatSpeedThroughWater = bestPoint.getBoatSpeed();
            Sail mSail = bestPoint.getBestSail();

            // VMG point of the chosen sail, whose speed and wind angle decide whether the direct
            // heading is sailable.
            Point optimal_angle_for_vmg = mSail.getVelocityMadeGood(SWS, destination_SWA, roundWindAngle);

            double optimal_angle_for_vmg_speed = optimal_angle_for_vmg.getBoatSpeed();
            double optimal_angle_for_vmg_wind_angle = optimal_angle_for_vmg.getTrueWindAngle();


            // Motoring is detected by exact equality with the motoring speed, and a motoring boat
            // is not limited by VMG angles.
            if (mixedRouting && boatSpeedThroughWater == mixedRoutingMotoringSpeed) {
                // motoring: we can go directly towards the target
            } else if ((destination_SWA < optimal_angle_for_vmg_wind_angle && destination_SWA < 90 ) ||
                    (destination_SWA > optimal_angle_for_vmg_wind_angle && destination_SWA > 90 )) {
                // we don't point to the target but to the vmg.
                // To go straight to the target, we'll tack a little during the INCR_TIME period
                if (tackInsideIsochrone) {
                    // Speed along the direct bearing while zig-zagging at the VMG angle, e.g. a
                    // VMG-point speed of 4 kn with the target at 60 degrees gives 4 / cos 60 = 8
                    // kn.
                    boatSpeedThroughWater = optimal_angle_for_vmg_speed / Math
                            .abs(Math.cos(GeoMath.toRadians(destination_SWA)));
                    // if tack penalty, we steer slower
                    if (tackPenalty){
                        // Blends full speed with penalised speed over the penalty duration, e.g.
                        // penalty 2, INCR_TIME 10, pct 0.5: 6 kn × 0.8 + 6 kn × 0.5 × 0.2 = 5.4
                        // kn.
                        boatSpeedThroughWater = (1.0 - tackPenaltyMn / INCR_TIME) * boatSpeedThroughWater + boatSpeedThroughWater * tackPenaltyPct * tackPenaltyMn / INCR_TIME;
                        optimal_angle_for_vmg_speed = (1.0 - tackPenaltyMn / INCR_TIME) * optimal_angle_for_vmg_speed + optimal_angle_for_vmg_speed * tackPenaltyPct * tackPenaltyMn / INCR_TIME;
                        tackPenaltyApplied = 1;
                    }
                } else {
                    // With tacking inside an isochrone disabled, a target that needs tacking
                    // cannot be reached in this step, so speed is set to 0.
                    optimal_angle_for_vmg_speed = 0.0;
                    boatSpeedThroughWater = 0.0;
                }
            }

            // Combines boat speed on the bearing with the current; index 0 is speed over ground
            // and index 1 the resulting course, which is tested for a tack change.
            double[] diff = GeoMath.calc_sog_ctw(bearing, boatSpeedThroughWater, current_direction, current_speed);
            double SOG = diff[0];

            // Tack penalty applies when the course's tack differs from the tack stored on the
            // origin point; same blend as above, applied to SOG.
            if (tackPenalty && Wind.calcTack(diff[1], trueWindDirection) != tack) {
                SOG = SOG * tackPenaltyPct * tackPenaltyMn / INCR_TIME + (1.0 - tackPenaltyMn / INCR_TIME) * SOG;
                tackChangedFlag = 1;
            }

            // we change sail
            if (sailChangePenalty && tackChangedFlag == 0 && !sailName.equalsIgnoreCase(mSail.getName())) {
                // The sail change penalty is only added when no tack change was charged and the
                // best sail's name differs, ignoring case, from the origin's sail.
                SOG = SOG * sailChangePenaltyPct * sailChangePenaltyMn / INCR_TIME + (1.0 - sailChangePenaltyMn / INCR_TIME) * SOG;
                sailChangePenaltyApplied = 1;
            }


            // Minutes to the destination at this SOG, e.g. 3 NM at 6 kn gives 30 minutes. A zero
            // SOG gives infinity and selects the else branch below.
            double dest_ETA = distance_to_end / SOG * 60.0; // time in minutes

            double dest_Lat;
            double dest_Lon;

            // shift the end point back against the current
            if (current_speed > 0 && dest_ETA < INCR_TIME) {
                // Aims upstream of the destination by the distance the current drifts the boat in
                // the estimated time, e.g. 2 kn over 30 minutes puts the aim point 1 NM
                // up-current. Steering there lets the current carry the boat onto the destination.
                double[] arrivalPoint = GeoMath.destination(Lat, Lng, GeoMath.addDegrees(current_direction, 180.0), dest_ETA * current_speed / 60.0);
                dest_Lat = arrivalPoint[0];
                dest_Lon = arrivalPoint[1];
            } else {
                // If arrival would take at least one increment, the shift covers the full
                // INCR_TIME instead.
                double[] arrivalPoint = GeoMath.destination(Lat, Lng, GeoMath.addDegrees(current_direction, 180.0), INCR_TIME * current_speed / 60.0);
                dest_Lat = arrivalPoint[0];
                dest_Lon = arrivalPoint[1];
            }

            double initial_bearing;

            // With current, the heading is re-aimed at the shifted point; without current, the
            // shifted point equals the destination and the direct bearing is kept.
            if (current_speed > 0) {
                GeoMath.distance(start_lat, start_lng, dest_Lat, dest_Lon);
                initial_bearing = GeoMath.bearing(start_lat, start_lng, dest_Lat, dest_Lon);
            } else {
                initial_bearing = bearing;
            }

            // recalculate the boat speed for the bearing to the shifted end point
            double initial_SWA = Wind.calcWindAngle(initial_bearing, SWD);
            // Second pass: polar speed and best sail recomputed for the re-aimed heading.
            bestPoint = boat.getSpeedThroughWater(SWS, initial_SWA, isVr, vrFoils, bestPoint);
            double initial_boat_speed = bestPoint.getBoatSpeed();
            mSail = bestPoint.getBestSail();

            // The tack test reuses the course from the first pass (diff[1]), not the re-aimed
            // heading.
            if (tackPenalty && Wind.calcTack(diff[1], trueWindDirection) != tack) {
                initial_boat_speed = initial_boat_speed * tackPenaltyPct * tackPenaltyMn / INCR_TIME + (1.0 - tackPenaltyMn / INCR_TIME) * initial_boat_speed;
                tackChangedFlag = 1;
            }

            // we change sail
            if (sailChangePenalty && tackChangedFlag == 0 && !sailName.equalsIgnoreCase(mSail.getName())) {
                initial_boat_speed = (1.0 - sailChangePenaltyMn / INCR_TIME) * initial_boat_speed + initial_boat_speed * sailChangePenaltyPct * sailChangePenaltyMn / INCR_TIME;
                sailChangePenaltyApplied = 1;
            }

            // Same VMG handling as the first pass, applied to the re-aimed wind angle.
            if (!( mixedRouting && initial_boat_speed == mixedRoutingMotoringSpeed )) {
                if ((initial_SWA < optimal_angle_for_vmg_wind_angle && initial_SWA < 90 ) ||
                        (initial_SWA > optimal_angle_for_vmg_wind_angle && initial_SWA > 90)) {

                    if (tackInsideIsochrone) {
                        initial_boat_speed = optimal_angle_for_vmg_speed / Math
                                .abs(Math.cos(GeoMath.toRadians(initial_SWA)));
                        if (tackPenalty){
                            initial_boat_speed = initial_boat_speed * tackPenaltyPct * tackPenaltyMn / INCR_TIME + (1.0 - tackPenaltyMn / INCR_TIME) * initial_boat_speed;
                            tackPenaltyApplied = 1;
                        }
                    } else {
                        initial_boat_speed = 0.0;
                    }
                }
            }

            double new_SOG;

            if (current_speed > 0) {
                // Ground speed and course for the direct bearing at the new boat speed. The course
                // replaces initial_bearing as the starting heading for the iteration.
                double[] new_lat_lng_time = GeoMath.calc_sog_ctw(bearing, initial_boat_speed, current_direction,
                        current_speed);
                new_SOG = new_lat_lng_time[0];
                initial_bearing = new_lat_lng_time[1];
            } else {
                initial_bearing = bearing;
                new_SOG = initial_boat_speed;
            }

            // A zero ground speed means this origin cannot progress, so it is skipped without an
            // arrival check.
            if (new_SOG > 0.0) {
                if (current_speed > 0) {
                    // iterate to find the right ctw and sog. we stop if the difference on speed between two iterations is less than 1%
                    double deltaSOGpct = 1.0;

                    // Repeats the polar lookup along the latest course until boat speed changes by
                    // less than 1% between passes, at most 30 times. It stops at once if the speed
                    // reaches 0.
                    for (int iter = 0; initial_boat_speed > 0 && deltaSOGpct >= 0.01 && iter < 30; iter++) {

                        initial_SWA = Wind.calcWindAngle(initial_bearing, SWD);
                        // The polar lookup uses the current heading's wind angle each pass, so
                        // speed and heading settle together.
                        double new_initial_boat_speed = boat.getSpeedThroughWater(SWS, initial_SWA, isVr, vrFoils, bestPoint).getBoatSpeed();

                        Point optimal_angle_for_vmg1 = mSail.getVelocityMadeGood(SWS, initial_SWA, roundWindAngle);

                        double optimal_angle_for_vmg_speed1 = optimal_angle_for_vmg1.getBoatSpeed();
                        double optimal_angle_for_vmg_wind_angle1 = optimal_angle_for_vmg1.getTrueWindAngle();

                        if (tackPenalty && Wind.calcTack(diff[1], trueWindDirection) != tack) {
                            new_initial_boat_speed = (1.0 - tackPenaltyMn / INCR_TIME) * new_initial_boat_speed + new_initial_boat_speed * tackPenaltyPct * tackPenaltyMn / INCR_TIME;
                            tackChangedFlag = 1;
                        }

                        // we change sail
                        if (sailChangePenalty && tackChangedFlag == 0 && !sailName.equalsIgnoreCase(mSail.getName())) {
                            new_initial_boat_speed = new_initial_boat_speed * (1.0 - sailChangePenaltyMn / INCR_TIME) + sailChangePenaltyPct * new_initial_boat_speed * sailChangePenaltyMn / INCR_TIME;
                            sailChangePenaltyApplied = 1;
                        }

                        if (mixedRouting && new_initial_boat_speed == mixedRoutingMotoringSpeed) {
                            // motoring: we can go directly towards the target
                        } else if ((initial_SWA < optimal_angle_for_vmg_wind_angle1 && initial_SWA < 90) ||
                                (initial_SWA > optimal_angle_for_vmg_wind_angle1 && initial_SWA > 90)) {
                            if (tackInsideIsochrone) {
                                new_initial_boat_speed = optimal_angle_for_vmg_speed1 / Math
                                        .abs(Math.cos(GeoMath.toRadians(initial_SWA)));
                                // if tack penalty, we steer slower
                                if (tackPenalty){
                                    new_initial_boat_speed = new_initial_boat_speed * tackPenaltyPct * tackPenaltyMn / INCR_TIME + (1.0 - tackPenaltyMn / INCR_TIME) * new_initial_boat_speed;
                                    tackPenaltyApplied = 1;
                                }
                            } else {
                                new_initial_boat_speed = 0.0;
                            }
                        }

                        // Relative change between passes; the 1e-8 keeps the division finite when
                        // the new speed is 0.
                        deltaSOGpct = Math.abs((new_initial_boat_speed - initial_boat_speed) / (1e-8 + new_initial_boat_speed));

                        // Re-solves the heading needed against the current for the direct bearing
                        // at the new speed; the next pass uses it.
                        initial_bearing = GeoMath.calc_sog_ctw(bearing, new_initial_boat_speed,
                                current_direction, current_speed)[1];
                        initial_boat_speed = new_initial_boat_speed;
                    }
                }

                // VMG values recomputed at the converged wind angle so the adjustment below uses
                // the final heading.
                Point optimal_angle_for_vmg1 = mSail.getVelocityMadeGood(SWS, initial_SWA, roundWindAngle);
                optimal_angle_for_vmg_speed = optimal_angle_for_vmg1.getBoatSpeed();
                optimal_angle_for_vmg_wind_angle = optimal_angle_for_vmg1.getTrueWindAngle();

                // night status is only recomputed once the boat has moved more than 100 NM
                if (nightEfficiencyLoss == 0) {
                    isAtNight = false;
                } else {
                    // Night state is refreshed only when this origin is more than 100 NM from the
                    // last origin checked, to limit the cost of the daylight calculation.
                    if (GeoMath.distance(start_lat, start_lng, lastNightLat, lastNightLon) > 100) {
                        isAtNight = RoutingTools.isAtNight(new Date(loopTime_milli), start_lat, start_lng);
                        lastNightLon = start_lng;
                        lastNightLat = start_lat;
                    }
                }

                if (bTryFinishRun) {
                    // Slow zone efficiency for this origin, from the list passed into this call.
                    slowZoneEfficiency = SlowZoneCheck.getSlowZoneEfficiency(start_lat, start_lng, slowZoneList);
                    if (debugLog) {
                        Log.d(logTag, "Coords: " + start_lat + " / " + start_lng + " | slow zone efficiency: " + slowZoneEfficiency);
                    }
                }


                // Applies efficiencies, night loss, wind limits, mixed routing and slow zones;
                // index 0 is the adjusted boat speed and index 1 the adjusted VMG-point speed.
                double[] vmgValueArray = RoutingTools.calcAdjBoatSpeed(initial_boat_speed, optimal_angle_for_vmg_speed, optimal_angle_for_vmg_wind_angle,
                        SWS, lowWindEfficiency, highWindEfficiency, isAtNight, nightEfficiencyLoss,
                        mixedRouting, mixedRoutingSpeedLimit, mixedRoutingMotoringSpeed, windLimits,
                        minWindLimitUp, minWindLimitDown, maxWindLimitUp, maxWindLimitDown, initial_SWA, bTryFinishRun, slowZoneEfficiency);
                double addMaxVMG = vmgValueArray[0];
                double addMaxVMGVMG = vmgValueArray[1];

                // The VMG correction is redone on the adjusted speeds, because the adjustment may
                // have changed them.
                if (!( mixedRouting && addMaxVMG == mixedRoutingMotoringSpeed )) {

                    if ((initial_SWA < optimal_angle_for_vmg_wind_angle && initial_SWA < 90)
                            || (initial_SWA > optimal_angle_for_vmg_wind_angle && initial_SWA > 90 )) {

                        if (tackInsideIsochrone) {
                            addMaxVMG = addMaxVMGVMG / Math
                                    .abs(Math.cos(GeoMath.toRadians(initial_SWA)));
                            if (tackPenalty){
                                addMaxVMG = (1.0 - tackPenaltyMn / INCR_TIME) * addMaxVMG + addMaxVMG * tackPenaltyPct * tackPenaltyMn / INCR_TIME;
                                tackPenaltyApplied = 1;
                            }
                        } else {
                            addMaxVMG = 0.0;
                        }
                    }
                }


                // calculate the destination point for the provided initial_bearing
                double[] para = GeoMath.destination(start_lat, start_lng, initial_bearing, addMaxVMG * INCR_TIME / 60.0);
                // Position after one increment on the chosen heading through the water: speed ×
                // INCR_TIME / 60 NM, e.g. 6 kn for 30 minutes is 3 NM.
                double new_lat = para[0];
                double new_lng = para[1];
                // Ground speed and ground course of boat vector plus current; used below to
                // estimate the arrival point.
                double addSpeeds = GeoMath.addSpeeds(addMaxVMG, initial_bearing, current_speed, current_direction);
                double addDirections = GeoMath.addDirections(addMaxVMG, initial_bearing, current_speed, current_direction);

                // added current
                if (current_speed > 0) {
                    // Drift from the current over the same increment is added to get the position
                    // over ground.
                    double[] xy1 = GeoMath.destination(new_lat, new_lng, current_direction, current_speed * INCR_TIME / 60.0);
                    new_lat = xy1[0]; // get the new Lat
                    new_lng = xy1[1]; // get the new Lng
                }

                double distance_traveled = GeoMath.distance(start_lat, start_lng, new_lat, new_lng);
                GeoMath.bearing(start_lat, start_lng, new_lat, new_lng);

                // Arrival is only considered when one increment covers at least the distance to
                // the destination.
                if (distance_traveled >= distance_to_end) {
                    int isPointAtSea;
                    if (landAvoidance) {
                        // Index 1 of the shoreline result must be 0 for the arrival to count; when
                        // land avoidance is off it is treated as 0.
                        isPointAtSea = ShorelineShapefile.checkAtSeaAndIntersecting(start_lat, start_lng, Lat, Lng, landAvoidance, atSea)[1];
                    } else {
                        isPointAtSea = 0;
                    }

                    // Starts at the same sentinel as the best time, so a miss outside tolerance
                    // can never replace the best.
                    long time_at_destination = 10000000000000L;

                    if (isPointAtSea == 0) {
                        // time needed to reach the destination at the speed of this step
                        long dest_ETA_Arrival = (long) (60000.0 * (distance_to_end / distance_traveled * INCR_TIME));
                        // Time to cover the remaining distance at this step's pace in ms, e.g. 2
                        // NM left, 4 NM per 60-minute step gives 30 minutes = 1,800,000 ms.
                        // Dividing by 3.6e6 turns ms into hours for the ground distance.
                        double[] arrivalPoint = GeoMath.destination(start_lat, start_lng, addDirections,
                                addSpeeds * dest_ETA_Arrival / 3.6e6);
                        // How far the estimated arrival point ends up from the destination; only
                        // within destinationTolerance is it accepted.
                        double distance_to_dest_at_ETA_Arrival = GeoMath.distance(arrivalPoint[0], arrivalPoint[1], Lat, Lng);

                        if (distance_to_dest_at_ETA_Arrival <= destinationTolerance) {
                            time_at_destination = loopTime_milli + dest_ETA_Arrival;
                            isArrived = true;
                        }
                        // Keeps the earliest accepted arrival across all sectors, with its delta
                        // from loop start and its miss distance.
                        if (time_at_destination < best_time_to_dest) {
                            best_time_to_dest = time_at_destination;
                            best_time_delta = best_time_to_dest - loopTime_milli;
                            // NM converted to metres with 1852 m per NM and truncated to a long.
                            best_Distance_to_finish = (long) (distance_to_dest_at_ETA_Arrival * 1852.0); // distance in meters
                        }
                    }
                }
            }

        } // for every bearing sector

        if (isArrived) {
            // Set when any sector arrived within tolerance or the caller already passed isArrived
            // as true.
            to_return_array[0] = 1L;
        }
        to_return_array[1] = best_time_to_dest;
        to_return_array[2] = best_time_delta;
        to_return_array[3] = best_Distance_to_finish;

        return to_return_array;
    }

    /**
     * Builds isochrone i from isochrone i-1. For each listed origin point, if the run is marked
     * arrived, it tries to reach the destination in the last, shorter increment and adds a direct
     * arrival point. Otherwise it sweeps the allowed courses through
     * loopOnNewPointsNotAtDestination. Points whose sector flag is set are kept as selected, the
     * isochrone is appended to the RoutingRun, and its computed-point count is added to the run's
     * total.
     */
    public RoutingRun loopOnBearingSectors(OtherIsochroneParameters othIsochronParameters) {

        // Every input comes from the parameter object; the names below mirror its getters.
        RoutingRun rr = othIsochronParameters.getRoutingRun();
        int pLeg = othIsochronParameters.getpLeg();
        Route route = othIsochronParameters.getRoute();
        double remDistanceToRouteEnd = othIsochronParameters.getRem_distance_to_route_end();
        int i = othIsochronParameters.getI();
        int[] bearingSectors = othIsochronParameters.getBearingSectors();
        long loopTime_milli = othIsochronParameters.getLoopTimeMilli();
        int INCR_TIME = othIsochronParameters.getIncrTime();
        long lastIncrTime_milli = othIsochronParameters.getLastIncrTimeMilli();
        RoutingGrib routingGrib = othIsochronParameters.getRoutingGrib();
        long prevGribTime = othIsochronParameters.getPrevGribTime();
        long nextGribTime = othIsochronParameters.getNextGribTime();
        GribRecord prevRecUGRD = othIsochronParameters.getPrevRecUGRD();
        GribRecord prevRecVGRD = othIsochronParameters.getPrevRecVGRD();
        GribRecord nextRecUGRD = othIsochronParameters.getNextRecUGRD();
        GribRecord nextRecVGRD = othIsochronParameters.getNextRecVGRD();
        long prevGribTime_2 = othIsochronParameters.getPrevGribTime_2();
        long nextGribTime_2 = othIsochronParameters.getNextGribTime_2();
        GribRecord prevRecUGRD_2 = othIsochronParameters.getPrevRecUGRD_2();
        GribRecord prevRecVGRD_2 = othIsochronParameters.getPrevRecVGRD_2();
        GribRecord nextRecUGRD_2 = othIsochronParameters.getNextRecUGRD_2();
        GribRecord nextRecVGRD_2 = othIsochronParameters.getNextRecVGRD_2();
        long prevCurrentGribTime = othIsochronParameters.getPrevCurrentGribTime();
        long nextCurrentGribTime = othIsochronParameters.getNextCurrentGribTime();
        GribRecord prevRecUOGRD = othIsochronParameters.getPrevRecUOGRD();
        GribRecord prevRecVOGRD = othIsochronParameters.getPrevRecVOGRD();
        GribRecord nextRecUOGRD = othIsochronParameters.getNextRecUOGRD();
        GribRecord nextRecVOGRD = othIsochronParameters.getNextRecVOGRD();
        double startRoutingLAT = othIsochronParameters.getStartLat();
        double startRoutingLNG = othIsochronParameters.getStartLng();
        double endRoutingLAT = othIsochronParameters.getEndLat();
        double endRoutingLNG = othIsochronParameters.getEndLng();
        double ortho_bear = othIsochronParameters.getOrtho_bear();
        double ortho_dist = othIsochronParameters.getOrtho_dist();
        double loxo_bear = othIsochronParameters.getLoxo_bear();
        int bearing_sweep_angle = othIsochronParameters.getBearingSweepAngle();
        int mSectorIncrement = othIsochronParameters.getmSectorIncrement();
        boolean bMixedBs = othIsochronParameters.getbMixedBs();
        boolean bOverHalf = othIsochronParameters.getbOverHalf();
        Boat boat = othIsochronParameters.getBoat();
        int endRoutingAtSea = othIsochronParameters.getEndAtSea();
        othIsochronParameters.getmTWD();
        othIsochronParameters.getmTWS();
        boolean isArrived = othIsochronParameters.getisArrived();
        othIsochronParameters.getmDist2End();
        double mCTW0 = othIsochronParameters.getmMinCTW0();
        double mCTW9 = othIsochronParameters.getmMaxCTW0();
        int bs_multiplier = othIsochronParameters.getBs_multiplier();
        boolean atSea = landAvoidance;

        // New isochrone numbered i for leg pLeg; all points from every origin accumulate in it.
        Isochrone theoricalIsoc = new Isochrone(i, pLeg);
        // Continues the id sequence of the run, so new ids do not repeat earlier ones.
        lastPathId = rr.getLastPathId();

        // Shared BestPoint for all polar lookups in this call.
        Boat.BestPoint bestPoint = boat.new BestPoint();
        // Declared outside the loop, so in the branches that do not assign it, it keeps its
        // previous contents.
        double[] current = {0.0, 0.0, 0.0, 0.0}; // cx, cy, speed, dir
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        double[] new_lat_lng_time = {0.0, 0.0};
        // Shoreline check result; it starts as {1, 0} before each check, and index 1 is read as
        // the at-sea flag.
        int[] return_UZ_Shore = new int[2];

        int nbBearingSectors = bearingSectors.length;

        double lastNightLat = 0.0;
        double lastNightLon = 0.0;
        boolean isAtNight = false;

        // Same origin selection as in the finish check: sector bearingSectors[j - 1] of isochrone
        // i-1.
        for (int j = 1; j <= nbBearingSectors; j++) {
            tackChangedFlag = 0;
            tackPenaltyApplied = 0;
            sailChangePenaltyApplied = 0;

            double[] point = rr.getPoint(i - 1, bearingSectors[j - 1]);
            double start_lat = point[0];
            double start_lng = point[1];

            // avoid -180 to be same as +180
            if (start_lng < -180.0) {
                start_lng += 360.0;
            } else if (start_lng > 180.0) {
                start_lng -= 360.0;
            }

            // Path and path id strings of the origin; each new point appends its sector and its id
            // to them.
            String path = rr.getPath(i - 1, bearingSectors[j - 1]);
            String pathId = rr.getPathIdPath(i - 1, bearingSectors[j - 1]);
            double distance_to_end = GeoMath.distance(start_lat, start_lng, endRoutingLAT, endRoutingLNG);

            // night status is only recomputed once the boat has moved more than 100 NM
            if (nightEfficiencyLoss == 0) {
                // Same 100 NM caching rule as in the finish check; the cache is local to this
                // call.
                isAtNight = false;
            } else {
                if (GeoMath.distance(start_lat, start_lng, lastNightLat, lastNightLon) > 100) {
                    Date currentTime = new Date(loopTime_milli);
                    isAtNight = RoutingTools.isAtNight(currentTime, start_lat, start_lng);
                    lastNightLat = start_lat;
                    lastNightLon = start_lng;
                }
            }

            if (slowZone) {
                // Uses the list stored by the last checkIfDestinationCanBeReached call, not a
                // parameter.
                slowZoneEfficiency = SlowZoneCheck.getSlowZoneEfficiency(start_lat, start_lng, slowZones);
                if (debugLog) {
                    Log.d(logTag, "Coords: " + start_lat + " / " + start_lng + " | slow zone efficiency: " + slowZoneEfficiency);
                }
            }

            double[] wind; // see below for index

            if (!constantWind) { // if we want to use a GRIB wind
                // Choose between the 2 GRIB files

                int GRIB_File = 1;
                // Same choice between the two GRIB wind sets as in the finish check.
                if (prevRecUGRD_2 != null) {
                    GRIB_File = routingGrib.getBestWindGribFile(prevGribTime, nextGribTime, prevRecUGRD, prevGribTime_2, nextGribTime_2, prevRecUGRD_2, start_lat, start_lng, loopTime_milli);
                }
                if (GRIB_File == 2) {
                    wind = Wind.getWind(start_lat, start_lng, loopTime_milli,
                            prevGribTime_2,nextGribTime_2,
                            prevRecUGRD_2, prevRecVGRD_2, nextRecUGRD_2, nextRecVGRD_2, gribWindSpeedMultiplier, isVr);
                } else {
                    wind = Wind.getWind(start_lat, start_lng, loopTime_milli,
                            prevGribTime, nextGribTime,
                            prevRecUGRD, prevRecVGRD, nextRecUGRD, nextRecVGRD, gribWindSpeedMultiplier, isVr);
                }
            } else {
                wind = Wind.getConstantWind(); // returns the user defined wind speed & direction
            }

            // True wind from index 3 (direction) and index 2 (speed); TWD is used for the tack
            // tests below.
            double TWD = wind[3];
            double TWS = wind[2];

            // Current
            double current_speed;
            double current_direction;

            // Same source order as in the finish check. The extra else branch guarantees current
            // speed and direction are assigned when current is off.
            if (useCurrent && atlasCurrent) {
                current = currentsOverlay.getCurrentFull(start_lat, start_lng, loopTime_milli);
                current_speed = current[2];
                current_direction = current[3];
            } else if (useCurrent && gribCurrent) {
                if (prevCurrentGribTime > 0 && nextCurrentGribTime > 0) {
                    String filename_Grib = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + settings.getString("my_grib_directory", "download");
                    filename_Grib += "/" + settings.getString("grib_current_file", "");
                    current = Current.getCurrent(filename_Grib, start_lat, start_lng, loopTime_milli,
                            prevCurrentGribTime, nextCurrentGribTime,
                            prevRecUOGRD, prevRecVOGRD, nextRecUOGRD, nextRecVOGRD);
                    current_speed = current[2];
                    current_direction = current[3];
                } else {
                    current_speed = 0;
                    current_direction = 0;
                }
            } else if (useCurrent && constantCurrent) {
                current_direction = Double.parseDouble(settings.getString("constant_current_direction", "0"));
                current_speed = Double.parseDouble(settings.getString("constant_current_speed", "2.0"));
                current = Current.getConstantCurrent(current_speed, current_direction);
            } else {
                current_speed = 0;
                current_direction = 0;
            }

            if (useCurrent) {
                current = Current.getSpeedMultiplied(current, currentSpeedMultiplier); // as percentage
                current_speed = current[2]; // speed in knots
                current_direction = current[3]; //direction in degree
            }

            double SWS = Wind.calcSWS(wind, current);
            double SWD = Wind.calcSWD(wind, current);

            // Origin's tack and sail, compared with the new course and sail for penalties.
            int tack = rr.getTack(i - 1, bearingSectors[j - 1]);
            String sailName = rr.getSailName(i - 1, bearingSectors[j - 1]);

            double time_step;

            // A normal step lasts INCR_TIME minutes. Once the run is arrived, the last increment
            // in ms is converted to fractional minutes, e.g. 90,000 ms gives 1.5.
            if (!isArrived) time_step = INCR_TIME;
            else time_step = lastIncrTime_milli / 60000.0;

            // Arrived branch: only a direct course to the destination is tried, no sweep.
            if (isArrived){
                double dest_Lat;
                double dest_Lon;
                // Same upstream aim as in the finish check, scaled to this step's length: current
                // speed × time_step / 60 NM against the current.
                if (current_speed > 0) {
                    // shift the end point back against the current
                    double arrivalPoint[] = GeoMath.destination(endRoutingLAT, endRoutingLNG, GeoMath.addDegrees(current_direction, 180.0), current_speed * time_step / 60.0);
                    dest_Lat = arrivalPoint[0];
                    dest_Lon = arrivalPoint[1];

                } else {
                    dest_Lat = endRoutingLAT;
                    dest_Lon = endRoutingLNG;
                }

                distance_to_end = GeoMath.distance(start_lat, start_lng, endRoutingLAT, endRoutingLNG);
                // The unshifted bearing is what calc_sog_ctw receives below; the shifted bearing
                // only picks the initial wind angle.
                double bearing_to_end = GeoMath.bearing(start_lat, start_lng, endRoutingLAT, endRoutingLNG);
                GeoMath.distance(start_lat, start_lng, dest_Lat, dest_Lon);

                // bearing towards the shifted end point
                double shift_bearing = GeoMath.bearing(start_lat, start_lng, dest_Lat, dest_Lon);

                // Wind angle, boat speed and best sail for heading toward the shifted end point.
                double destSWA = Wind.calcWindAngle(shift_bearing, SWD);
                bestPoint = boat.getSpeedThroughWater(SWS, destSWA, isVr, vrFoils, bestPoint);
                double boatSpeedThroughWater = bestPoint.getBoatSpeed();
                Sail onSail = bestPoint.getBestSail();

                // Tack test against the shifted heading and true wind direction, with the same
                // penalty blend as elsewhere.
                if (tackPenalty && Wind.calcTack(shift_bearing, TWD) != tack) {
                    boatSpeedThroughWater = boatSpeedThroughWater * tackPenaltyPct * tackPenaltyMn / INCR_TIME + (1.0 - tackPenaltyMn / INCR_TIME) * boatSpeedThroughWater;
                    tackChangedFlag = 1;
                }
                // we change sail
                if (sailChangePenalty && tackChangedFlag == 0 && !sailName.equalsIgnoreCase(onSail.getName())) {
                    boatSpeedThroughWater = (1.0 - sailChangePenaltyMn / INCR_TIME) * boatSpeedThroughWater + boatSpeedThroughWater * sailChangePenaltyPct * sailChangePenaltyMn / INCR_TIME;
                    sailChangePenaltyApplied = 1;
                }

                // VMG point of the chosen sail at this angle; opspe and op_ang feed the VMG
                // correction and calcAdjBoatSpeed.
                Point opta = onSail.getVelocityMadeGood(SWS, destSWA, roundWindAngle);
                double opspe = opta.getBoatSpeed();
                double op_ang = opta.getTrueWindAngle();

                // Same tacking rule as elsewhere. When tacking is applied, the VMG-point speed is
                // penalised too, because it is passed to calcAdjBoatSpeed later.
                if (!( mixedRouting && boatSpeedThroughWater == mixedRoutingMotoringSpeed )) {
                    if ((destSWA < op_ang && destSWA < 90) ||
                            (destSWA > op_ang && destSWA > 90)) {

                        if (tackInsideIsochrone) {
                            boatSpeedThroughWater = opspe
                                    / Math.abs(Math.cos(GeoMath.toRadians(destSWA)));
                            if (tackPenalty){
                                boatSpeedThroughWater = boatSpeedThroughWater * tackPenaltyPct * tackPenaltyMn / INCR_TIME + (1.0 - tackPenaltyMn / INCR_TIME) * boatSpeedThroughWater;
                                opspe = (1.0 - tackPenaltyMn / INCR_TIME) * opspe + opspe * tackPenaltyPct * tackPenaltyMn / INCR_TIME;
                                tackPenaltyApplied = 1;
                            }
                        } else {
                            boatSpeedThroughWater = 0.0;
                            opspe = 0.0;
                        }
                    }
                }

                // Defaults used when there is no current: boat speed on the direct bearing.
                new_lat_lng_time[0] = boatSpeedThroughWater;
                new_lat_lng_time[1] = bearing_to_end;

                double dest_SOG;
                double dest_COG;
                // With current, calc_sog_ctw gives ground speed and the heading to steer for the
                // direct bearing.
                if (current_speed > 0) {
                    new_lat_lng_time = GeoMath.calc_sog_ctw(bearing_to_end, boatSpeedThroughWater, current_direction,
                            current_speed);
                    dest_SOG = new_lat_lng_time[0];
                    dest_COG = new_lat_lng_time[1];
                } else {
                    dest_SOG = boatSpeedThroughWater;
                    dest_COG = bearing_to_end;
                }

                // A stopped boat gets a fixed heading of 180 so later geometry has a defined
                // course.
                if (dest_SOG == 0.0) {
                    dest_COG = 180.0;
                }

                if (current_speed > 0) {
                    // iterate to find the right ctw and sog. we stop if the difference on speed between two iterations is less than 1%
                    double deltaSOGpct = 1.0;

                    // Same fixed-point iteration as in the finish check: up to 30 passes until
                    // boat speed changes by less than 1%.
                    for (int iter = 0; boatSpeedThroughWater > 0 && deltaSOGpct >= 0.01 && iter < 30; iter++) {

                        destSWA = Wind.calcWindAngle(dest_COG, SWD);
                        double new_boat_speed = boat.getSpeedThroughWater(SWS, destSWA, isVr, vrFoils, bestPoint).getBoatSpeed();

                        if (tackPenalty && Wind.calcTack(shift_bearing, TWD) != tack) {
                            new_boat_speed = new_boat_speed * tackPenaltyPct * tackPenaltyMn / INCR_TIME + (1.0 - tackPenaltyMn / INCR_TIME) * new_boat_speed;
                            tackChangedFlag = 1;
                        }
                        // we change sail
                        if (sailChangePenalty && tackChangedFlag == 0 && !sailName.equalsIgnoreCase(onSail.getName())) {
                            new_boat_speed = (1.0 - sailChangePenaltyMn / INCR_TIME) * new_boat_speed + new_boat_speed * sailChangePenaltyPct * sailChangePenaltyMn / INCR_TIME;
                            sailChangePenaltyApplied = 1;
                        }

                        Point opta1 = onSail.getVelocityMadeGood(SWS, destSWA, roundWindAngle);
                        double opspe_aux = opta1.getBoatSpeed();
                        double op_ang_aux = opta1.getTrueWindAngle();

                        if (mixedRouting && new_boat_speed == mixedRoutingMotoringSpeed) {
                            // motoring: we can go directly towards the target
                        } else if ((destSWA < op_ang_aux && destSWA < 90) ||
                                (destSWA > op_ang_aux && destSWA > 90)) {
                            if (tackInsideIsochrone) {
                                new_boat_speed = opspe_aux
                                        / Math.abs(Math.cos(GeoMath.toRadians(destSWA)));
                                // if tack penalty, we steer slower
                                if (tackPenalty){
                                    new_boat_speed = new_boat_speed * tackPenaltyPct * tackPenaltyMn / INCR_TIME + (1.0 - tackPenaltyMn / INCR_TIME) * new_boat_speed;
                                    // In the iteration only the boat speed comes from the new VMG
                                    // point; opspe keeps its earlier value and only receives the
                                    // penalty blend.
                                    opspe = (1.0 - tackPenaltyMn / INCR_TIME) * opspe + opspe * tackPenaltyPct * tackPenaltyMn / INCR_TIME;
                                    tackPenaltyApplied = 1;
                                }
                            } else {
                                new_boat_speed = 0.0;
                                opspe = 0.0;
                            }
                        }

                        // Relative change, with 1e-8 keeping the division finite at zero speed.
                        deltaSOGpct = Math.abs((new_boat_speed - boatSpeedThroughWater) / (1e-8 + new_boat_speed));

                        new_lat_lng_time = GeoMath.calc_sog_ctw(bearing_to_end, new_boat_speed,
                                current_direction, current_speed);
                        dest_COG = new_lat_lng_time[1];
                        boatSpeedThroughWater = new_boat_speed;
                    }
                }

                // Index 2 of the result is cast to int and stored on the point as its VMG sector.
                double[] vmgValueArray = RoutingTools.calcAdjBoatSpeed(boatSpeedThroughWater, opspe, op_ang, SWS,
                        lowWindEfficiency, highWindEfficiency, isAtNight, nightEfficiencyLoss,
                        mixedRouting, mixedRoutingSpeedLimit, mixedRoutingMotoringSpeed,
                        windLimits, minWindLimitUp, minWindLimitDown,
                        maxWindLimitUp, maxWindLimitDown, destSWA, slowZone, slowZoneEfficiency);

                double addMaxVMG = vmgValueArray[0];
                double addMaxVMGVMG = vmgValueArray[1];
                int addMaxVMGSector = (int) vmgValueArray[2];

                // VMG correction redone on adjusted speeds; unlike elsewhere no tack penalty is
                // applied here.
                if (!( mixedRouting && addMaxVMG == mixedRoutingMotoringSpeed )) {

                    if ((destSWA < op_ang && destSWA < 90) ||
                            (destSWA > op_ang && destSWA > 90)) {

                        if (tackInsideIsochrone) {
                            addMaxVMG = addMaxVMGVMG
                                    / Math.abs(Math.cos(GeoMath.toRadians(destSWA)));
                        } else {
                            addMaxVMG = 0.0;
                        }
                    }
                }

                // Water-track position after time_step minutes at the adjusted speed on the final
                // heading.
                double[] para = GeoMath.destination(start_lat, start_lng, dest_COG,
                        addMaxVMG * time_step / 60.0);

                double new_lat = para[0];
                double new_lng = para[1];

                double addSpeeds = GeoMath.addSpeeds(addMaxVMG, dest_COG, current_speed, current_direction);
                double addDirections = GeoMath.addDirections(addMaxVMG, dest_COG, current_speed, current_direction);
                // Ground distance for the step, e.g. 7 kn over 1.5 minutes is 0.175 NM.
                double distance_SOG = addSpeeds * time_step / 60.0;

                // Current drift over time_step is added to get the ground position.
                if (current_speed > 0) {
                    double[] xy = GeoMath.destination(new_lat, new_lng, current_direction,
                            current_speed * time_step / 60.0);
                    new_lat = xy[0];
                    new_lng = xy[1];
                }

                GeoMath.distance(new_lat, new_lng, endRoutingLAT, endRoutingLNG);
                double distance_traveled = GeoMath.distance(start_lat, start_lng, new_lat, new_lng);
                // Arrival estimate along the combined ground course and distance; it must fall
                // within destinationTolerance of the end point.
                double[] arrivalPoint = GeoMath.destination(start_lat, start_lng, addDirections, distance_SOG);

                if (GeoMath.distance(arrivalPoint[0], arrivalPoint[1], endRoutingLAT, endRoutingLNG) <= destinationTolerance) {
                    return_UZ_Shore[0] = 1;
                    return_UZ_Shore[1] = 0;
                    int isPointAtSea;
                    if (landAvoidance) {
                        // The shoreline result replaces {1, 0}; its index 1 must be 0 for the
                        // point to be added.
                        return_UZ_Shore = ShorelineShapefile.checkAtSeaAndIntersecting(start_lat, start_lng, endRoutingLAT, endRoutingLNG, landAvoidance, atSea);
                        isPointAtSea = return_UZ_Shore[1];
                    } else {
                        isPointAtSea = 0;
                    }

                    if (isPointAtSea == 0) {
                        // Time to cover the remaining distance at this step's pace in ms, e.g. 1
                        // NM left, 2 NM traveled in a 10-minute step gives 300,000 ms.
                        long dt = (long) (distance_to_end / distance_traveled * time_step * 60000.0);

                        double intermediate_COG;
                        double intermediate_distance;
                        double intermediate_bearing;
                        double intermediate_SOG;
                        double intermediate_lng;
                        double intermediate_lat;

                        // When the final approach needs tacking and the boat moves, the step is
                        // split into a first leg at the VMG angle, from
                        // calcIntermediatePointIfInsideVMGAngle, and a second leg to the end.
                        if (!(mixedRouting && addMaxVMG == mixedRoutingMotoringSpeed) && addSpeeds > 0.0
                                && ((destSWA < op_ang && destSWA < 90) || (destSWA > op_ang && destSWA > 90))) {
                            if (tackInsideIsochrone) {
                                // split the step: first leg to the intermediate point at the VMG angle
                                double[] intermediate = RoutingTools.calcIntermediatePointIfInsideVMGAngle(start_lat, start_lng, endRoutingLAT,
                                        endRoutingLNG, addMaxVMGVMG / Math.abs(Math.cos(GeoMath.toRadians(destSWA))), bearing_to_end,
                                        SWS, SWD, destSWA, addMaxVMGVMG, op_ang, boat, lastIncrTime_milli / 60000.0, lowWindEfficiency,
                                        highWindEfficiency, isAtNight, nightEfficiencyLoss, mixedRouting, mixedRoutingSpeedLimit,
                                        mixedRoutingMotoringSpeed, windLimits, minWindLimitUp, minWindLimitDown, maxWindLimitUp,
                                        maxWindLimitDown);
                                // Index 4 of the result becomes the heading of the second leg, and
                                // index 6 is the first leg's duration in minutes.
                                bearing_to_end = intermediate[4];
                                double vmg_speed = addMaxVMGVMG / Math.abs(Math.cos(GeoMath.toRadians(op_ang)));
                                addSpeeds = GeoMath.addSpeeds(vmg_speed, bearing_to_end, current_speed, current_direction);
                                GeoMath.addDirections(vmg_speed, bearing_to_end, current_speed, current_direction);
                                // Second-leg ground distance = (total time in hours − first leg
                                // hours) × ground speed, e.g. dt 0.5 h and a 12-minute first leg
                                // at 6 kn give (0.5 − 0.2) × 6 = 1.8 NM.
                                distance_SOG = (dt / 1000.0 / 60.0 / 60.0 - intermediate[6] / 60.0) * addSpeeds;
                                addMaxVMG = addMaxVMGVMG / Math.abs(Math.cos(GeoMath.toRadians(op_ang)));
                                // First leg speed = leg distance (index 3) / leg duration in
                                // hours, e.g. 1 NM over 12 minutes is 5 kn.
                                double intermediate_speed = intermediate[3] / (intermediate[6] / 60.0);
                                intermediate_bearing = intermediate[2];
                                intermediate_lat = intermediate[0];
                                intermediate_lng = intermediate[1];
                                // The first leg's end is moved by the current drift over its
                                // duration.
                                if (current_speed > 0) {
                                    double[] shifted = GeoMath.destination(intermediate[0], intermediate[1], current_direction,
                                            intermediate[6] * current_speed / 60.0);
                                    intermediate_lat = shifted[0];
                                    intermediate_lng = shifted[1];
                                }
                                intermediate_SOG = GeoMath.addSpeeds(intermediate_speed, intermediate_bearing, current_speed, current_direction);
                                intermediate_COG = GeoMath.addDirections(intermediate_speed, intermediate_bearing, current_speed, current_direction);
                                // First leg ground distance = its minutes / 60 × its ground speed.
                                intermediate_distance = intermediate[6] / 60.0 * intermediate_SOG;
                                // After the split the point records the VMG angle as its wind
                                // angle.
                                destSWA = op_ang;
                            } else {
                                // Without tacking inside the isochrone the approach is zeroed and
                                // the intermediate fields are set to zero.
                                intermediate_lng = 0.0;
                                intermediate_lat = 0.0;
                                addMaxVMG = 0.0;
                                intermediate_SOG = 0.0;
                                intermediate_COG = 0.0;
                                intermediate_distance = 0.0;
                                intermediate_bearing = 0.0;
                            }
                        } else {
                            intermediate_lng = 0.0;
                            intermediate_lat = 0.0;
                            intermediate_SOG = 0.0;
                            intermediate_COG = 0.0;
                            intermediate_distance = 0.0;
                            intermediate_bearing = 0.0;
                        }

                        // An intermediate position of exactly (0,0) is the "no intermediate leg"
                        // marker, giving a distance of 0.
                        double intermediate_dist_to_end = intermediate_lat == 0.0 && intermediate_lng == 0.0 ? 0.0
                                : GeoMath.distance(intermediate_lat, intermediate_lng, endRoutingLAT, endRoutingLNG);

                        // sectors are clockwise from 0 to 359
                        int sector;
                        // Sector = bearing rounded to the nearest multiple of mSectorIncrement;
                        // mSectorIncrement / 2 is integer division. Example with 5: bearing 47.6 →
                        // 49.6 → 45; bearing 358 → 360, wrapped to 0 below. The mixed-sector case
                        // uses the heading to the end, the other case the route's great circle
                        // bearing.
                        if (bMixedBs && bOverHalf) {
                            double sectorBearing = bearing_to_end + mSectorIncrement / 2;
                            sector = (int) (sectorBearing - sectorBearing % mSectorIncrement);
                        } else {
                            double sectorBearing = ortho_bear + mSectorIncrement / 2;
                            sector = (int) (sectorBearing - sectorBearing % mSectorIncrement);
                        }
                        if (sector >= 360) {
                            sector -= 360;
                        }

                        // Path grows by "/sector"; the id path grows by "/id".
                        String newPath = path + "/" + sector;

                        double bearingAux = bearing_to_end;
                        // Whole-degree slot of the bearing, e.g. 123.7 → 123, wrapped into 0..359.
                        int bearingSlot = (int) (bearingAux - bearingAux % 1);
                        if (bearingSlot >= 360) {
                            bearingSlot -= 360;
                        }

                        lastPathId++;
                        // The arrival point records the destination as its position, with distance
                        // 0 to the end and the time at the end of the last increment.
                        pendingPoint = new RoutingPoint(lastPathId, i, loopTime_milli + lastIncrTime_milli, j, sector,
                                pathId + "/" + lastPathId, newPath,
                                ortho_dist, ortho_bear, 0.0, bearing_to_end, start_lat, start_lng, endRoutingLAT, endRoutingLNG,
                                TWS, TWD, SWS, SWD, destSWA, 0.0, 0.0, 0.0, current_speed, current_direction,
                                bearing_to_end, addSpeeds, distance_SOG, dest_COG, addMaxVMG, addMaxVMG * time_step / 60.0,
                                0, 1, 1, endRoutingAtSea, isPointAtSea, intermediate_lat, intermediate_lng, intermediate_SOG,
                                intermediate_COG, intermediate_distance, intermediate_bearing, addMaxVMGSector, pLeg,
                                distance_to_end, remDistanceToRouteEnd, intermediate_dist_to_end, bearingSlot, onSail.getName(),
                                Wind.calcTack(dest_COG, TWD), tackChangedFlag, tackPenaltyApplied,
                                sailChangePenaltyApplied, time_step);
                        theoricalIsoc.addRoutingPoint(pendingPoint);
                        pendingPoint = null;
                    }
                }

            } else { // not yet at the destination: sweep the allowed courses
                // Course limits for the sweep from the route geometry and sweep angle. Both calls
                // take identical arguments; index 0 is the lower limit and index 1 the upper.
                double minCTWp = RoutingTools.calcLimCTW(start_lat, start_lng, endRoutingLAT, endRoutingLNG,
                        bearing_sweep_angle, loxo_bear, mCTW0, mCTW9, this.greatCircleRouting)[0];
                double maxCTWp = RoutingTools.calcLimCTW(start_lat, start_lng, endRoutingLAT, endRoutingLNG,
                        bearing_sweep_angle, loxo_bear, mCTW0, mCTW9, this.greatCircleRouting)[1];

                // to avoid negative headings
                double minCTW = minCTWp < 0.0 ? minCTWp + 360.0 : minCTWp;

                // Passes 0L as last_time_step_milli, the only value for which the sweep method
                // does any work.
                theoricalIsoc =
                        loopOnNewPointsNotAtDestination(theoricalIsoc, pLeg,
                                route,
                                remDistanceToRouteEnd,
                                i, j, 0L, INCR_TIME, lastIncrTime_milli,
                                loopTime_milli, start_lat, start_lng,
                                startRoutingLAT, startRoutingLNG, endRoutingLAT,
                                endRoutingLNG, minCTW, minCTWp, maxCTWp,
                                TWS, TWD,
                                constantWind, SWD, SWS,
                                wind, current, boat, lowWindEfficiency,
                                highWindEfficiency, isAtNight, nightEfficiencyLoss,
                                mSectorIncrement, path, pathId, bMixedBs,
                                bOverHalf, isArrived, mixedRouting,
                                mixedRoutingSpeedLimit, mixedRoutingMotoringSpeed,
                                windLimits, minWindLimitUp, minWindLimitDown,
                                maxWindLimitUp, maxWindLimitDown, tack, sailName, bs_multiplier, slowZone, slowZoneEfficiency);
            }


        } // for j

        // keep only the best point of each sector
        ArrayList <RoutingPoint> isocrhonePoints = theoricalIsoc.getCalculatedIsochronePoints();
        // Only points whose best-path-for-sector flag is 1 are copied to the selected list; all
        // computed points stay in the isochrone.
        ArrayList<RoutingPoint> selectedPoints = new ArrayList<>();

        for (int k = 0;k < isocrhonePoints.size(); k++) {
            if (  isocrhonePoints.get(k).getIs_best_path_for_sector() ==1 )
                selectedPoints.add(isocrhonePoints.get(k));
        }

        theoricalIsoc.setSelectedIsochronePoints(selectedPoints);

        // The new isochrone is appended last, so the next step reads it as index i.
        rr.getIsochrones().add(theoricalIsoc);
        // The run's total grows by the isochrone's count, which includes every sweep iteration,
        // not only kept points.
        rr.setCalculatedPointsCount(rr.getCalculatedPointsCount()+theoricalIsoc.getCalculatedPointsCount());
        return rr;
    }

    /**
     * Sweeps headings from minCTWp up to maxCTWp in mSectorIncrement steps from one origin and
     * computes the position after one step for each heading. Each heading gets wind, current,
     * polar speed, penalties, efficiency adjustment and possible VMG tacking split. Per sector,
     * only the point farthest from the routing start is kept; separately, the point closest to the
     * end is added when it beats the isochrone's best. Returns the same Isochrone it was given,
     * with points added or replaced; unless last_time_step_milli is 0, it returns it unchanged.
     */
    public Isochrone loopOnNewPointsNotAtDestination(
            Isochrone theoricalIsoc, int pLeg, Route route,
            double remDistanceToRouteEnd, int i,
            final int j, Long last_time_step_milli,
            int INCR_TIME, Long lastIncrTime_milli,
            Long loopTime_milli, double start_lat, double start_lng,
            double startRoutingLAT, double startRoutingLNG,
            double endRoutingLAT, double endRoutingLNG,
            double minCTW, double minCTWp, double maxCTWp,
            double trueWindSpeed, double trueWindDirection, boolean constantWind,
            double SWD, double SWS, double[] wind, double[] current, Boat boat,
            double lowWindEfficiency, double highWindEfficiency, boolean isAtNight,
            double nightEfficiencyLoss, int mSectorIncrement, String path,
            String pathId, boolean bMixedBs, boolean bOverHalf,
            boolean isArrived, boolean mixedRouting, double mixedRoutingSpeedLimit,
            double mixedRoutingMotoringSpeed, boolean windLimits,
            double minWindLimitUp, double minWindLimitDown,
            double maxWindLimitUp, double maxWindLimitDown,
            int tack,
            String sailName,
            int bs_multiplier, boolean slowZone, double slowZoneEfficiency) {

        // Candidate for the point closest to the end; it is only replaced when a heading beats
        // minDistanceToEnd.
        RoutingPoint lrp = new RoutingPoint(); // point closest to the end
        // Starts from the isochrone's current best, so lrp only changes when a heading comes
        // closer to the end than any point already stored.
        double minDistanceToEnd = theoricalIsoc.getDistanceToEndMin();

        if (last_time_step_milli == 0) {

            double distance_to_end = GeoMath.distance(start_lat, start_lng, endRoutingLAT, endRoutingLNG);
            // Uses the current array computed by the caller for this origin (index 2 speed, index
            // 3 direction), already multiplied.
            double current_speed = current[2];
            double current_direction = current[3];
            // Recomputed from the wind and current arrays, which gives the same relative wind as
            // the caller passed in SWS and SWD.
            double relativeWindSpeed = Wind.calcSWS(wind, current);
            double relativeWindDirection = Wind.calcSWD(wind, current);
            Boat.BestPoint bestPoint = boat.new BestPoint();

            double iCTW = minCTW;
            double sweepCTW = minCTWp;
            // iCTW is the real heading kept in 0..360, sweepCTW the unwrapped counter. The loop
            // runs while the counter is below maxCTWp and it stays below 180, so at most 179
            // headings. Example: -20 to 40 by 5 gives 12 headings: 340, 345, 350, 355, 0, ..., 35.
            int it = 1;

            // we cycle the whole sweep angle
            while (sweepCTW < maxCTWp && it < 180) {
                // Penalty flags are reset per heading so each point records only its own
                // penalties.
                tackChangedFlag = 0;
                tackPenaltyApplied = 0;
                sailChangePenaltyApplied = 0;

                double windAngle = Wind.calcWindAngle(iCTW, relativeWindDirection);
                double destination_SWA;
                // Rounding mode: the polar is read at a whole-degree wind angle, and the heading
                // is moved by the rounding difference to stay consistent, e.g. 42.3 rounds to 42
                // and iCTW shifts by 0.3.
                if (roundWindAngle) {
                    destination_SWA = Math.round(windAngle);
                    // keep the heading consistent with the rounded wind angle
                    iCTW = iCTW - destination_SWA + windAngle;
                } else {
                    destination_SWA = windAngle;
                }

                bestPoint = boat.getSpeedThroughWater(relativeWindSpeed, destination_SWA, isVr, vrFoils, bestPoint);
                double initial_boat_speed = bestPoint.getBoatSpeed();
                Sail mSail = bestPoint.getBestSail();

                // Tack test on the swept heading against true wind, compared with the origin's
                // tack; same blend as elsewhere.
                if (tackPenalty && Wind.calcTack(iCTW, trueWindDirection) != tack) {
                    initial_boat_speed = (1.0 - tackPenaltyMn / INCR_TIME) * initial_boat_speed + initial_boat_speed * tackPenaltyPct * tackPenaltyMn / INCR_TIME;
                    tackChangedFlag = 1;
                }

                // we change sail
                if (sailChangePenalty && tackChangedFlag == 0 && !sailName.equalsIgnoreCase(mSail.getName())) {
                    initial_boat_speed = (1.0 - sailChangePenaltyMn / INCR_TIME) * initial_boat_speed + initial_boat_speed * sailChangePenaltyPct * sailChangePenaltyMn / INCR_TIME;
                    sailChangePenaltyApplied = 1;
                }

                if (mSail == null) {
                    Log.e(logTag, "mSail is null mSWS, mSWA" + relativeWindSpeed + " " + destination_SWA);
                }

                Point optimal_angle_for_vmg = mSail.getVelocityMadeGood(relativeWindSpeed, destination_SWA, roundWindAngle);
                double optimal_angle_for_vmg_speed = optimal_angle_for_vmg.getBoatSpeed();
                double optimal_angle_for_vmg_wind_angle = optimal_angle_for_vmg.getTrueWindAngle();

                // Adjusted speeds for this heading: index 0 boat speed, index 1 VMG-point speed,
                // index 2 a sector cast to int.
                double[] vmgValueArray = RoutingTools.calcAdjBoatSpeed(initial_boat_speed, optimal_angle_for_vmg_speed,
                        optimal_angle_for_vmg_wind_angle, relativeWindSpeed, lowWindEfficiency, highWindEfficiency,
                        isAtNight, nightEfficiencyLoss, mixedRouting, mixedRoutingSpeedLimit,
                        mixedRoutingMotoringSpeed, windLimits, minWindLimitUp, minWindLimitDown,
                        maxWindLimitUp, maxWindLimitDown, destination_SWA, slowZone, slowZoneEfficiency);
                double addMaxVMG = vmgValueArray[0];
                double addMaxVMGVMG = vmgValueArray[1];
                int addMaxVMGSector = (int) vmgValueArray[2];

                if (!(mixedRouting && addMaxVMG == mixedRoutingMotoringSpeed)) {
                    if ((destination_SWA < optimal_angle_for_vmg_wind_angle && destination_SWA < 90) ||
                            (destination_SWA > optimal_angle_for_vmg_wind_angle && destination_SWA > 90)) {
                        if (tackInsideIsochrone) {
                            addMaxVMG = addMaxVMGVMG / Math.abs(Math.cos(GeoMath.toRadians(destination_SWA)));
                            // Both the zig-zag speed and the VMG speed are penalised, because the
                            // VMG speed also feeds the intermediate point split below.
                            if (tackPenalty) {
                                addMaxVMG = (1.0 - tackPenaltyMn / INCR_TIME) * addMaxVMG + addMaxVMG * tackPenaltyPct * tackPenaltyMn / INCR_TIME;
                                addMaxVMGVMG = (1.0 - tackPenaltyMn / INCR_TIME) * addMaxVMGVMG + addMaxVMGVMG * tackPenaltyPct * tackPenaltyMn / INCR_TIME;
                                tackPenaltyApplied = 1;
                            }
                        } else {
                            addMaxVMGVMG = 0.0;
                            addMaxVMG = 0.0;
                        }
                    }
                }

                // Integer division by 60000L gives whole minutes when arrived, e.g. 90,000 ms
                // becomes 1; otherwise INCR_TIME.
                double time_step = !isArrived ? INCR_TIME : lastIncrTime_milli / 60000L;

                // Water-track position after time_step at the adjusted speed on this heading.
                double[] para = GeoMath.destination(start_lat, start_lng, iCTW, addMaxVMG * time_step / 60.0);
                double new_lat = para[0];
                double new_lng = para[1];

                double dest_Lat;
                double dest_Lon;
                // Ground position adds current drift over the same step; without current it equals
                // the water-track position.
                if (current_speed > 0.0) {
                    double[] xy = GeoMath.destination(new_lat, new_lng, current_direction, current_speed * time_step / 60.0);
                    dest_Lat = xy[0];
                    dest_Lon = xy[1];
                } else {
                    dest_Lat = new_lat;
                    dest_Lon = new_lng;
                }

                double addDirections;
                double addSpeeds;
                // Ground speed and course of boat plus current; without current they are the
                // boat's own speed and heading.
                if (current_speed > 0.0) {
                    addSpeeds = GeoMath.addSpeeds(addMaxVMG, iCTW, current_speed, current_direction);
                    addDirections = GeoMath.addDirections(addMaxVMG, iCTW, current_speed, current_direction);
                } else {
                    addDirections = iCTW;
                    addSpeeds = addMaxVMG;
                }
                double distance_SOG = addSpeeds * time_step / 60.0;

                double intermediate_lat;
                double intermediate_lng;
                double intermediate_SOG;
                double intermediate_COG;
                double intermediate_distance;
                double intermediate_bearing;

                // Same split rule as the arrival branch. This call passes false for mixed routing
                // and the full time_step, rather than the last increment, to the intermediate
                // calculation.
                if (!(mixedRouting && addMaxVMG == mixedRoutingMotoringSpeed) && addSpeeds > 0.0
                        && ((destination_SWA < optimal_angle_for_vmg_wind_angle && destination_SWA < 90)
                        || (destination_SWA > optimal_angle_for_vmg_wind_angle && destination_SWA > 90))) {
                    if (tackInsideIsochrone) {
                        // split the step: first leg to the intermediate point at the VMG angle
                        double[] intermediate = RoutingTools.calcIntermediatePointIfInsideVMGAngle(start_lat, start_lng,
                                new_lat, new_lng, addMaxVMG, iCTW, relativeWindSpeed, relativeWindDirection,
                                destination_SWA, addMaxVMGVMG, optimal_angle_for_vmg_wind_angle, boat, time_step * 1.0,
                                lowWindEfficiency, highWindEfficiency, isAtNight, nightEfficiencyLoss, false,
                                mixedRoutingSpeedLimit, mixedRoutingMotoringSpeed, windLimits, minWindLimitUp,
                                minWindLimitDown, maxWindLimitUp, maxWindLimitDown);
                        // The heading becomes the second leg's direction from index 4; the point's
                        // iCTW records it.
                        iCTW = intermediate[4];
                        double vmg_speed = addMaxVMGVMG / Math.abs(Math.cos(GeoMath.toRadians(optimal_angle_for_vmg_wind_angle)));
                        if (current_speed > 0.0) {
                            addSpeeds = GeoMath.addSpeeds(vmg_speed, iCTW, current_speed, current_direction);
                            addDirections = GeoMath.addDirections(vmg_speed, iCTW, current_speed, current_direction);
                        } else {
                            addSpeeds = vmg_speed;
                            addDirections = iCTW;
                        }
                        // Remaining minutes of the increment after the first leg, times the second
                        // leg's ground speed, e.g. 10-minute step, 4-minute first leg, 6 kn: 6/60
                        // × 6 = 0.6 NM.
                        distance_SOG = (INCR_TIME - intermediate[6]) / 60.0 * addSpeeds;
                        addMaxVMG = addMaxVMGVMG / Math.abs(Math.cos(GeoMath.toRadians(optimal_angle_for_vmg_wind_angle)));
                        // First leg speed from distance (index 3) over duration in hours (index 6
                        // / 60).
                        intermediate_SOG = intermediate[3] / (intermediate[6] / 60.0);
                        intermediate_bearing = intermediate[2];
                        intermediate_lat = intermediate[0];
                        intermediate_lng = intermediate[1];
                        // First leg end shifted by current drift over its duration.
                        if (current_speed > 0.0) {
                            double[] shifted = GeoMath.destination(intermediate[0], intermediate[1], current_direction,
                                    intermediate[6] * current_speed / 60.0);
                            intermediate_lat = shifted[0];
                            intermediate_lng = shifted[1];
                        }
                        // First leg ground speed and course with current; without current the
                        // leg's own bearing is its course.
                        if (current_speed > 0.0) {
                            double intermediate_SOG_with_current = GeoMath.addSpeeds(intermediate_SOG, intermediate_bearing, current_speed, current_direction);
                            intermediate_COG = GeoMath.addDirections(intermediate_SOG, intermediate_bearing, current_speed, current_direction);
                            intermediate_SOG = intermediate_SOG_with_current;
                        } else {
                            intermediate_COG = intermediate_bearing;
                        }
                        // First leg ground distance from its duration and ground speed.
                        intermediate_distance = intermediate[6] / 60.0 * intermediate_SOG;
                    } else {
                        // Without tacking inside isochrones the heading yields no movement; the
                        // VMG angle field is overwritten with the heading's wind angle for the
                        // stored point.
                        intermediate_lat = 0.0;
                        addMaxVMG = 0.0;
                        intermediate_SOG = 0.0;
                        intermediate_COG = 0.0;
                        intermediate_distance = 0.0;
                        intermediate_bearing = 0.0;
                        optimal_angle_for_vmg_wind_angle = destination_SWA;
                        intermediate_lng = 0.0;
                    }
                } else {
                    // No split: the intermediate fields are zeroed and the stored angle is the
                    // heading's own wind angle.
                    intermediate_lat = 0.0;
                    intermediate_SOG = 0.0;
                    intermediate_COG = 0.0;
                    intermediate_distance = 0.0;
                    intermediate_bearing = 0.0;
                    optimal_angle_for_vmg_wind_angle = destination_SWA;
                    intermediate_lng = 0.0;
                }

                // Distances and bearings of the new ground position to the end and from the
                // routing start, which drive sector choice and pruning.
                double distance_to_dest = GeoMath.distance(dest_Lat, dest_Lon, endRoutingLAT, endRoutingLNG);
                double bearing_to_dest = GeoMath.bearing(dest_Lat, dest_Lon, endRoutingLAT, endRoutingLNG);
                double distance_from_start = GeoMath.distance(startRoutingLAT, startRoutingLNG, dest_Lat, dest_Lon);
                double bearing_from_start;
                // At zero distance from the start the bearing is undefined, so the heading is used
                // instead.
                if (distance_from_start > 0.0) {
                    bearing_from_start = GeoMath.bearing(startRoutingLAT, startRoutingLNG, dest_Lat, dest_Lon);
                } else {
                    bearing_from_start = iCTW;
                }

                double intermediate_dist_to_end;
                // (0,0) marks "no intermediate leg", so its distance to end is 0.
                if (intermediate_lat == 0.0 && intermediate_lng == 0.0) {
                    intermediate_dist_to_end = 0.0;
                } else {
                    intermediate_dist_to_end = GeoMath.distance(intermediate_lat, intermediate_lng, endRoutingLAT, endRoutingLNG);
                }

                int sector;
                // Sector from the bearing scaled by bs_multiplier, rounded to mSectorIncrement,
                // wrapped at 360 × multiplier. Example with 5 and multiplier 2: bearing 47.6 →
                // (47.6 + 2) × 2 = 99.2 → 95. Mixed sectors use the bearing to the end, otherwise
                // the bearing from the start.
                if (bMixedBs && bOverHalf) {
                    double sectorBearing = (bearing_to_dest + mSectorIncrement / 2) * bs_multiplier;
                    sector = (int) (sectorBearing - sectorBearing % mSectorIncrement);
                    int sectorLimit = bs_multiplier * 360;
                    if (sector >= sectorLimit) {
                        sector -= sectorLimit;
                    }
                } else {
                    double sectorBearing = (bearing_from_start + mSectorIncrement / 2) * bs_multiplier;
                    sector = (int) (sectorBearing - sectorBearing % mSectorIncrement);
                    int sectorLimit = bs_multiplier * 360;
                    if (sector >= sectorLimit) {
                        sector -= sectorLimit;
                    }
                }

                double bearingAux = bearing_to_dest;
                // Whole-degree slot of the bearing to the end, wrapped into 0..359.
                int bearingSlot = (int) (bearingAux - bearingAux % 1);
                if (bearingSlot >= 360) {
                    bearingSlot -= 360;
                }

                String newPath = path + "/" + sector;

                long newTime;
                // Point time is the end of this step: INCR_TIME minutes as ms, e.g. 10 → +600,000,
                // or the last increment when arrived.
                if (!isArrived) {
                    newTime = loopTime_milli + 60000 * INCR_TIME;
                } else {
                    newTime = loopTime_milli + lastIncrTime_milli;
                }

                // The id is consumed for every heading, kept or not, so stored ids can skip
                // numbers.
                lastPathId++;

                // we only keep the point farthest from the start in each sector
                double distance_from_start_max;
                // Looks up the stored point of this sector with the greatest distance from start
                // (a negative index means none). A farther new point removes it before being
                // added.
                if (theoricalIsoc.getCalculatedIsochronePoints().size() > 0) {
                    int rP_index = theoricalIsoc.getDistanceFromStartMaxIndex(sector);

                    if (rP_index >= 0) {
                        distance_from_start_max = theoricalIsoc.getCalculatedIsochronePoints()
                                .get(rP_index).getDist_from_start();
                    } else {
                        distance_from_start_max = 0.0;
                    }

                    if (distance_from_start > distance_from_start_max && rP_index >= 0) {
                        theoricalIsoc.removeCalculatedIsochronePoint(rP_index);
                    }
                } else {
                    distance_from_start_max = 0.0;
                }

                // Added only when strictly farther from the start than the sector's stored best (0
                // when empty), so a tie keeps the existing point.
                if (distance_from_start_max < distance_from_start) {
                    pendingPoint = new RoutingPoint(lastPathId, i, newTime, j, sector, pathId + "/" + lastPathId, newPath,
                            distance_from_start, bearing_from_start, distance_to_dest, bearing_to_dest, start_lat,
                            start_lng, dest_Lat, dest_Lon, trueWindSpeed, trueWindDirection, relativeWindSpeed,
                            relativeWindDirection, optimal_angle_for_vmg_wind_angle, 0.0, 0.0, 0.0, current_speed,
                            current_direction, addDirections, addSpeeds, distance_SOG, iCTW, addMaxVMG,
                            addMaxVMG * time_step / 60.0, 0, 0, 0, 1, 0, intermediate_lat, intermediate_lng,
                            intermediate_SOG, intermediate_COG, intermediate_distance, intermediate_bearing,
                            addMaxVMGSector, pLeg, distance_to_end, remDistanceToRouteEnd, intermediate_dist_to_end,
                            bearingSlot, mSail.getName(), Wind.calcTack(iCTW, trueWindDirection), tackChangedFlag,
                            tackPenaltyApplied, sailChangePenaltyApplied, time_step);
                    theoricalIsoc.addRoutingPoint(pendingPoint);
                    pendingPoint = null;
                }

                // Closest-to-end tracking only runs once the isochrone has at least one point, and
                // it uses a strict comparison.
                if (theoricalIsoc.getCalculatedIsochronePoints().size() > 0 && distance_to_dest < minDistanceToEnd) {
                    lrp = new RoutingPoint(lastPathId, i, newTime, j, sector, pathId + "/" + lastPathId, newPath,
                            distance_from_start, bearing_from_start, distance_to_dest, bearing_to_dest, start_lat,
                            start_lng, dest_Lat, dest_Lon, trueWindSpeed, trueWindDirection, relativeWindSpeed,
                            relativeWindDirection, optimal_angle_for_vmg_wind_angle, 0.0, 0.0, 0.0, current_speed,
                            current_direction, addDirections, addSpeeds, distance_SOG, iCTW, addMaxVMG,
                            addMaxVMG * time_step / 60.0, 0, 0, 0, 1, 0, intermediate_lat, intermediate_lng,
                            intermediate_SOG, intermediate_COG, intermediate_distance, intermediate_bearing,
                            addMaxVMGSector, pLeg, distance_to_end, remDistanceToRouteEnd, intermediate_dist_to_end,
                            bearingSlot, mSail.getName(), Wind.calcTack(iCTW, trueWindDirection), tackChangedFlag,
                            tackPenaltyApplied, sailChangePenaltyApplied, time_step);
                    minDistanceToEnd = distance_to_dest;
                }

                it++;
                // The counter advances by the sector increment and the heading is wrapped into
                // 0..360, e.g. counter 365 gives heading 5.
                sweepCTW += (double) mSectorIncrement;
                iCTW = sweepCTW % 360.0;
                if (iCTW < 0.0) {
                    iCTW += 360.0;
                }
            }

            // also keep the point closest to the end when it beats the isochrone's best
            if (lrp.getDist_to_finish() < theoricalIsoc.getDistanceToEndMin() && lrp.getDist_to_finish() > 0.0) {
                // The closest point is added only if it beats the isochrone's current best and has
                // a positive distance to the end, which excludes an lrp never filled by the sweep.
                theoricalIsoc.addRoutingPoint(lrp);
            }
            // Adds it, which ends at one more than the number of headings swept, since it starts
            // at 1 and grows once per heading.
            theoricalIsoc.setCalculatedPointsCount(theoricalIsoc.getCalculatedPointsCount() + it);
        }

        // Returns the same Isochrone object that was passed in; with a non-zero
        // last_time_step_milli it is unchanged.
        return theoricalIsoc;
    }


}
