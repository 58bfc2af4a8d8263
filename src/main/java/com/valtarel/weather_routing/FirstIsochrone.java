/*
 * Builds the first isochrone of a sailing route: from one start position it fans out candidate
 * headings, works out where the boat would be after one time interval on each, and records each
 * result as a routing point. The constructor reads every routing option from the default shared
 * preferences once. Later calls to calcFirstIsochrone use those options together with GRIB wind
 * and current, the boat's polars, optional slow zones and a shoreline check. The new points are
 * filtered down to the selectable ones, stored as a new isochrone on the RoutingRun, and the same
 * run is returned.
 */
package com.valtarel.weather_routing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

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
import com.valtarel.vr.PositionFile;
import com.valtarel.weather_routing.util.RoutingTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * Holds the routing options read at construction plus per-candidate counters, so one instance
 * carries its options into each calcFirstIsochrone call; lastPathId and the counters change during
 * a call.
 */
public class FirstIsochrone {
    private boolean debugLog = false;
    private boolean slowZoneLog = false;
    private static final String logTag = FirstIsochrone.class.getSimpleName();
    private RoutingPoint routingPoint;
    private int lastPathId;
    private boolean greatCircleRouting;
    private SharedPreferences preferences;
    private Context context;
    private boolean isVr;
    private boolean vrFoils;
    private boolean vrPolish;
    private boolean vrProWinches;
    private boolean vrFoilsPref;
    private double minimumWindKts;
    private boolean roundWindAngle;
    private double constantWindDirection;
    private double constantWindSpeed;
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
    private boolean tackPenalty;
    private double tackPenaltyMn;
    private double tackPenaltyPct;
    private boolean sailChangePenalty;
    private double sailChangePenaltyMn;
    private double sailChangePenaltyPct;
    private boolean slowZoneEnabled;

    /**
     * Used as the slow-zone factor when slow zones are off; when they are on, each candidate
     * overwrites it with the value looked up at the start position.
     */
    private double slowZoneEfficiency = 100.0;
    private double lowWindEfficiency;
    private double highWindEfficiency;
    private double nightEfficiencyLoss;
    private boolean tackInsideIsochrone;
    private ArrayList<SlowZone> slowZones;

    /**
     * Flags (0 or 1) reset for every candidate heading and copied into its RoutingPoint, recording
     * whether a sail-change penalty, a tack penalty or the VMG speed cap changed that candidate's
     * speed.
     */
    private int sailChangePenalized;
    private int tackPenaltyApplied;
    private int vmgAdjusted;

    /**
     * Takes the application context from SailGribApp, so it must run after the app has set that
     * context up.
     */
    public FirstIsochrone(){
        this.context = SailGribApp.getAppContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.greatCircleRouting = preferences.getBoolean("great_circle_routing", false);
        this.isVr = preferences.getBoolean("is_vr", false);
        this.vrFoils = preferences.getBoolean("vr_foils", false);
        this.vrFoilsPref = preferences.getBoolean("vr_foils", false);
        this.vrPolish = preferences.getBoolean("vr_polish", false);
        this.vrProWinches = preferences.getBoolean("vr_pro_winches", false);
        // Integer preferences are widened to double so the later divisions by intervalInMinutes
        // are done in floating point.
        this.minimumWindKts = 1.0 * preferences.getInt("minimum_wind_kts", 2);
        this.tackPenalty = preferences.getBoolean("tack_penalty", false);
        this.tackPenaltyMn = 1.0 * preferences.getInt("tack_penalty_mn", 2);
        // Percent preferences become fractions here, e.g. a stored 50 becomes 0.5.
        this.tackPenaltyPct = preferences.getInt("tack_penalty_pct", 50) / 100.0;
        this.sailChangePenalty = preferences.getBoolean("sail_change_penalty", false);
        this.sailChangePenaltyMn = 1.0 * preferences.getInt("sail_change_penalty_mn", 2);
        this.sailChangePenaltyPct = preferences.getInt("sail_change_penalty_pct", 50) / 100.0;
        this.slowZoneEnabled = preferences.getBoolean("slowzone", false);
        // Wind angle rounding can only be turned on in VR mode; otherwise it stays off whatever
        // the preference says.
        if (!isVr) {
            this.roundWindAngle = false;
        } else {
            this.roundWindAngle = preferences.getBoolean("is_round_wind_angle", true);
        }

        // Preferences stored as strings are parsed here; a value that is not a number throws
        // NumberFormatException out of the constructor, except for the two mixed-routing values
        // below, which log the error and fall back to 3 and 6.
        this.constantWindDirection = Double.parseDouble(preferences.getString("constant_wind_direction", "0"));
        this.constantWindSpeed = Double.parseDouble(preferences.getString("constant_wind_speed", "12"));

        this.windLimits = preferences.getBoolean("wind_limits", false);

        this.minWindAngleLimitUp = Double.parseDouble(preferences.getString("min_wind_angle_limit_up", "0"));
        this.maxWindAngleLimitDown = Double.parseDouble(preferences.getString("max_wind_angle_limit_down", "180"));
        this.minWindLimitUp = Double.parseDouble(preferences.getString("min_wind_limit_up", "0"));
        this.minWindLimitDown = Double.parseDouble(preferences.getString("min_wind_limit_down", "0"));
        this.maxWindLimitUp = Double.parseDouble(preferences.getString("max_wind_limit_up", "60"));
        this.maxWindLimitDown = Double.parseDouble(preferences.getString("max_wind_limit_down", "60"));

        this.gribWindSpeedMultiplier = Double.parseDouble(preferences.getString("grib_wind_speed_multiplier", "100"));

        this.mixedRouting = preferences.getBoolean("mixed_routing", false);

        try {
            this.mixedRoutingSpeedLimit = Double.parseDouble(preferences.getString("mixed_routing_speed_limit", "3"));
        } catch (NumberFormatException e){
            Log.e(logTag, ""  + e.getMessage());
            this.mixedRoutingSpeedLimit = 3.0;
        }

        try {
            this.mixedRoutingMotoringSpeed = Double.parseDouble(preferences.getString("mixed_routing_motoring_speed", "6"));
        } catch (NumberFormatException e) {
            Log.e(logTag, ""  + e.getMessage());
            this.mixedRoutingMotoringSpeed = 6.0;
        }

        this.lowWindEfficiency = Double.parseDouble(preferences.getString("low_wind_efficiency", "100"));
        this.highWindEfficiency = Double.parseDouble(preferences.getString("high_wind_efficiency", "100"));
        this.nightEfficiencyLoss = Double.parseDouble(preferences.getString("night_efficiency_loss", "0"));
        this.tackInsideIsochrone = preferences.getBoolean("tack_inside_isochrone", true);
    }

    /**
     * Receives the start position, the destination, the GRIB wind and current at the start (GRIB
     * and oGRIB arrays), the interval length and the fan parameters. It appends exactly one new
     * Isochrone to routingRun and returns the same object. When iLeg is not 0, the isochrone at
     * index iLeg must already hold at least one best route point, because the path strings are
     * built from the last of them.
     */
    public RoutingRun  calcFirstIsochrone(RoutingRun routingRun, int iPathId, Route route, double boatSpeed, int iLeg, int intervalInMinutes, Long currentTime, double mStartLat, double mStartLng, double mEndLat, double mEndLng, double iInitialCourse, double iAngle, int isoPointsCount, int angleStep, int sectorSize, Boat boat, double[] GRIB, double[] oGRIB, ShorelineShapefile shoreline, boolean wereInShoreline, boolean derouting, PositionFile positionFile, ArrayList<SlowZone> slowZones) {
        Isochrone isochrone = new Isochrone(1, 0);
        // Path ids continue from the run's last id; each candidate below takes the next one.
        this.lastPathId = routingRun.getLastPathId();

        // distance from start point to destination
        double mDistToDest = GeoMath.distance(mStartLat, mStartLng, mEndLat, mEndLng);
        // Whether it is night is worked out once, for the start time and position, and only when a
        // night efficiency loss is set; otherwise it is false.
        boolean isAtNight = nightEfficiencyLoss > 0 ? RoutingTools.isAtNight(new Date(currentTime), mStartLat, mStartLng) : false;

        double mLat;
        double mLng;
        double mSWS;
        double mSWD;
        double mDTW;
        double mDOG;
        double mDOGwt;
        double mDTWFromStart;
        double mCOGFromStart;
        double mDTWToDest;
        double mDOGToDest;
        double mSTW;
        double mSOG;
        double mTWA;
        double mVMG;
        double mVMGLat;
        double mVMGLng;
        double mDTWtoVMGDest;
        double mVMGSTW;
        double mVMGCOG;
        double mVMGSOG;
        double mVMGCTW0;

        double mCOG;
        double mCTW;
        double mCTW0;
        double mCurDirection;
        double mCurSpeed;

        double mLatWithCurrent;
        double mLngWithCurrent;
        double mLatwt;
        double mLngwt;
        double mCOGwt;
        double mSOGwt;

        /* is the new point at sea, and does the way to it cross the shoreline? */
        int isAtSea;
        int mXing;

        String path_id_path;
        String pathPath;

        double oTWA; // optimal TWA for VMG

        // The fan spans at most 180 degrees, and the loop bound uses integer division. For
        // example, isoPointsCount 200 and angleStep 5 give angleCount 180 and 36 candidates.
        int angleCount = Math.min(180, isoPointsCount);

        Sail bestSail;
        Boat.BestPoint currentBestPoint = boat.new BestPoint();
        this.slowZones = slowZones;
        int k;
        for (k = 1; k <= angleCount / angleStep; k++) {

            tackPenaltyApplied = 0;
            vmgAdjusted = 0;
            sailChangePenalized = 0;

            // Candidate course through the water, centred on iAngle. With iAngle 90, angleCount
            // 180 and angleStep 5, k=1 gives 0 and k=36 gives 175. Adding 360 before the modulo
            // keeps the result non-negative.
            mCTW0 = (iAngle - (double) angleCount / 2 + (double) (k - 1) * angleStep + 360) % 360;

            // With great circle routing the fan is centred on the initial great circle course
            // instead of iAngle.
            if (this.greatCircleRouting) {
                mCTW0 = (iInitialCourse - (double) angleCount / 2 + (double) (k - 1) * angleStep + 360) % 360;
            }

            // The "constant" wind fields are overwritten with the GRIB wind speed and direction at
            // the start, so the tack calculations and stored wind values below use the GRIB wind.
            constantWindDirection = GRIB[3];
            constantWindSpeed = GRIB[2];

            // Without a position file the boat is assumed to be on the configured start sail with
            // tack 0, and racing stays false, so the tack and sail-change penalties in the next
            // steps cannot apply.
            String currentSail = this.preferences.getString("start_sail", "jib");
            boolean raceStart = this.preferences.getBoolean("race_start", false);
            boolean racing = false;
            int currentTack = 0;
            if (positionFile != null) {
                currentSail = positionFile.getPosition().getSailName();
                currentTack = Wind.calcTack(positionFile.getPosition().getCap(), constantWindDirection);

                // No distance sailed yet marks the race start, and some distance remaining marks
                // the boat as racing; the first penalty checks need racing and not race start.
                if (positionFile.getPosition().getDistanceparcourue() == 0) {
                    raceStart = true;
                }

                if (positionFile.getPosition().getDistancerestante() > 0) {
                    racing = true;
                }

            }

            mCurSpeed = oGRIB[2];
            mCurDirection = oGRIB[3];

            // Wind speed and direction are taken from both the wind and current arrays, and the
            // wind angle is measured against the candidate course.
            mSWS = Wind.calcSWS(GRIB, oGRIB);
            mSWD = Wind.calcSWD(GRIB, oGRIB);
            double windAngle = Wind.calcWindAngle(mCTW0, mSWD);

            // When rounding, the course is moved by the rounding error so the angle stays
            // consistent with an integer TWA. For example, windAngle 42.6 rounds to 43 and mCTW
            // becomes mCTW0 - 0.4.
            if (roundWindAngle) {
                mTWA = Math.round(windAngle);
                // course shifted by the rounding of the wind angle
                mCTW = mCTW0 - mTWA + windAngle;
            } else {
                mCTW = mCTW0;
                mTWA = windAngle;
            }

            if (debugLog) Log.v(logTag, "===================\n" +
                    "k=" + k + "\n" +
                    " --Wind--\n" +
                    "mCTW0 : " + String.format("%1$,.2f", mCTW0) + "\n" +
                    "mUGRD : " + String.format("%1$,.2f", GRIB[0]) + " mVGRD : " + String.format("%1$,.2f", GRIB[1]) + "\n" +
                    "mTWS : " + String.format("%1$,.2f", constantWindSpeed) + " mTWD : " + String.format("%1$,.2f", constantWindDirection) + "\n" +
                    "mSWS : " + String.format("%1$,.2f", mSWS) + " mSWD : " + String.format("%1$,.2f", mSWD) + " mSWA : " + String.format("%1$,.2f", mTWA) + "\n" +
                    "--Current--\n" +
                    "mUOGRD : " + String.format("%1$,.2f", oGRIB[0]) + " mVOGRD : " + String.format("%1$,.2f", oGRIB[1]) + "\n" +
                    "mCurSpeed : " + String.format("%1$,.2f", mCurSpeed) + " mCurDirection : " + String.format("%1$,.2f", mCurDirection));

            // The polar lookup returns the speed and the best sail for this wind; the BestPoint
            // object is passed back in and replaced on each iteration.
            currentBestPoint = boat.getSpeedThroughWater(mSWS, mTWA, this.isVr, this.vrFoils, currentBestPoint);

            double polarSpeed = currentBestPoint.getBoatSpeed();
            bestSail = currentBestPoint.getBestSail();
            mSTW = polarSpeed;

            // a penalty slows the boat down for its minutes within the interval
            if (this.tackPenalty && racing && !raceStart) {
                if (Wind.calcTack(mCTW, constantWindDirection) != currentTack) {
                    mSTW = ((1 - this.tackPenaltyMn / intervalInMinutes) * mSTW) + (this.tackPenaltyPct * mSTW * this.tackPenaltyMn / intervalInMinutes);
                    tackPenaltyApplied = 1;
                }
            }

            // The sail-change penalty is only applied when no tack penalty was applied to this
            // candidate, so at most one of the two reduces mSTW here.
            if (this.sailChangePenalty && tackPenaltyApplied == 0 && racing && !raceStart) {
                if (!currentSail.equalsIgnoreCase(bestSail.getName())) {
                    mSTW = ((1 - this.sailChangePenaltyMn / intervalInMinutes) * mSTW) + (mSTW * this.sailChangePenaltyPct * this.sailChangePenaltyMn / intervalInMinutes);
                    sailChangePenalized = 1;
                }
            }

            // The best VMG for the chosen sail in this wind gives both the VMG speed and the
            // optimal angle oTWA that the inside-VMG test below uses.
            Point vmgPoint = bestSail.getVelocityMadeGood(mSWS, mTWA, roundWindAngle);
            mVMG = vmgPoint.getBoatSpeed();
            oTWA = vmgPoint.getTrueWindAngle();

            if (slowZoneEnabled) {
                slowZoneEfficiency = SlowZoneCheck.getSlowZoneEfficiency(mStartLat, mStartLng, slowZones);
                if (slowZoneLog) Log.d(logTag, "Coords: " + mStartLat + " / " + mStartLng +  " | slow zone efficiency: " + slowZoneEfficiency);
            }
            // The result array holds the adjusted speed through water, the adjusted VMG, and a
            // limits flag in index 2 that is stored on the routing point as an int.
            double[] adjBoatSpeeds = RoutingTools.calcAdjBoatSpeed(mSTW, mVMG, oTWA, mSWS, lowWindEfficiency, highWindEfficiency, isAtNight, nightEfficiencyLoss, mixedRouting, mixedRoutingSpeedLimit, mixedRoutingMotoringSpeed, windLimits, minWindLimitUp, minWindLimitDown, maxWindLimitUp, maxWindLimitDown, mTWA, slowZoneEnabled, slowZoneEfficiency);
            mSTW = adjBoatSpeeds[0];
            mVMG = adjBoatSpeeds[1];
            int mLimits = (int) adjBoatSpeeds[2];

            // sailing closer to the wind upwind, or deeper downwind, than the optimal VMG angle
            boolean isInsideVMGAngle = (!mixedRouting || mSTW != mixedRoutingMotoringSpeed)
                    && (mTWA < oTWA && mTWA < 90 || mTWA > oTWA && mTWA > 90);

            // Inside the VMG angle, speed is capped so that the component along the wind equals
            // the VMG. For example, mVMG 4 at mTWA 30 gives 4 / cos 30° ≈ 4.62. This branch scales
            // speed and VMG by the tack-penalty formula whenever the option is on, without the
            // racing check used earlier.
            if (isInsideVMGAngle) {
                polarSpeed = mVMG / Math.abs(Math.cos(GeoMath.toRadians(mTWA)));

                if (tackPenalty) {
                    polarSpeed = ((1 - this.tackPenaltyMn / intervalInMinutes) * polarSpeed) + (this.tackPenaltyPct * polarSpeed * this.tackPenaltyMn / intervalInMinutes);
                    mVMG = ((1 - this.tackPenaltyMn / intervalInMinutes) * mVMG) + (this.tackPenaltyPct * mVMG * this.tackPenaltyMn / intervalInMinutes);
                }
                vmgAdjusted = 1;
                mSTW = polarSpeed;
            }

            // Distance covered through the water in this interval is speed times hours; for
            // example, 6 kn for 30 minutes gives 3.
            mDTW = mSTW * intervalInMinutes / 60;

            double[] point = GeoMath.destination(mStartLat, mStartLng, mCTW, mDTW);
            mLat = point[0];
            mLng = point[1];

            // Current moves the sailed end point along the current direction by current speed
            // times hours; with no current the position is unchanged.
            if (mCurSpeed > 0) {
                double[] pointCur = GeoMath.destination(mLat, mLng, mCurDirection, mCurSpeed * intervalInMinutes / 60);
                mLatWithCurrent = pointCur[0];
                mLngWithCurrent = pointCur[1];
            } else {
                mLatWithCurrent = mLat;
                mLngWithCurrent = mLng;
            }

            // Speed and course over ground are the vector sum of the boat's motion through the
            // water and the current.
            mSOG = GeoMath.addSpeeds(mSTW, mCTW, mCurSpeed, mCurDirection);
            mCOG = GeoMath.addDirections(mSTW, mCTW, mCurSpeed, mCurDirection);
            mDOG = mSOG * intervalInMinutes / 60;

            // Shoreline results default to {at sea, no crossing} so that legs which are never
            // checked do not affect the combined result below.
            int[] mVMGisAtSea = {1, 0};
            int[] mVMGtoLLisAtSea = {1, 0};

            // For candidates inside the VMG angle, the leg is split at an intermediate point.
            // Going by how the result is read, indices 0–1 are the intermediate position, 2–3 the
            // course and distance to it, 4–5 the course and distance after it, and 6 the minutes
            // spent reaching it.
            if (isInsideVMGAngle && (!mixedRouting || mSTW != mixedRoutingMotoringSpeed) && mSOG > 0) {
                double[] intermediatePoint = RoutingTools.calcIntermediatePointIfInsideVMGAngle(mStartLat, mStartLng, mLat, mLng, mSTW, mCTW, mSWS, mSWD, mTWA, mVMG, oTWA, boat, intervalInMinutes, lowWindEfficiency, highWindEfficiency, isAtNight, nightEfficiencyLoss, mixedRouting, mixedRoutingSpeedLimit, mixedRoutingMotoringSpeed, windLimits, minWindLimitUp, minWindLimitDown, maxWindLimitUp, maxWindLimitDown);

                // Speed is recomputed at the optimal angle so its along-wind part equals the VMG,
                // and ground distance covers only the minutes left after the intermediate point.
                mSTW = mVMG / Math.abs(Math.cos(GeoMath.toRadians(oTWA)));
                mCTW = intermediatePoint[4];
                mDTW = intermediatePoint[5];

                mSOG = GeoMath.addSpeeds(mSTW, mCTW, mCurSpeed, mCurDirection);
                mCOG = GeoMath.addDirections(mSTW, mCTW, mCurSpeed, mCurDirection);
                mDOG = mSOG * ((intervalInMinutes - intermediatePoint[6]) / 60);

                if (debugLog) Log.v(logTag, "-- inside VMG -- ");

                mVMGCTW0 = intermediatePoint[2];
                // Speed on the first part is its distance divided by its duration in hours.
                double mVMGBoatSpeed = intermediatePoint[3] / (intermediatePoint[6] / 60);

                mVMGLat = intermediatePoint[0];
                mVMGLng = intermediatePoint[1];

                // Current shifts the intermediate point by current speed times the minutes spent
                // reaching it.
                if (mCurSpeed > 0) {
                    double[] pointCurVMG = GeoMath.destination(intermediatePoint[0], intermediatePoint[1], mCurDirection, intermediatePoint[6] * mCurSpeed / 60);
                    mVMGLat = pointCurVMG[0];
                    mVMGLng = pointCurVMG[1];
                }

                // calculating current effect to VMG position
                mVMGSOG = GeoMath.addSpeeds(mVMGBoatSpeed, mVMGCTW0, mCurSpeed, mCurDirection);
                mVMGCOG = GeoMath.addDirections(mVMGBoatSpeed, mVMGCTW0, mCurSpeed, mCurDirection);
                mVMGSTW = mVMGSOG * (intermediatePoint[6] / 60);

                // Both parts of the split leg, start to intermediate point and intermediate point
                // to end point, are checked against the shoreline, but only when wereInShoreline
                // is set.
                if (wereInShoreline) {
                    mVMGisAtSea = ShorelineShapefile.checkAtSeaAndIntersecting(mStartLat, mStartLng, mVMGLat, mVMGLng, wereInShoreline, derouting);
                    mVMGtoLLisAtSea = ShorelineShapefile.checkAtSeaAndIntersecting(mVMGLat, mVMGLng, mLat, mLng, wereInShoreline, derouting);
                }

                // The stored TWA becomes the optimal VMG angle, because the boat sails at that
                // angle after the split.
                mTWA = oTWA;
            } else {
                // Zero VMG coordinates mark a candidate without an intermediate point; the
                // distance-to-destination and tack-inside-isochrone checks below test for this.
                mVMGLat = 0;
                mVMGLng = 0;
                mVMGSOG = 0;
                mVMGCTW0 = 0;
                mVMGCOG = 0;
                mVMGSTW = 0;
            }

            // Ground speed and course without the VMG split, from the uncorrected course mCTW0 and
            // polarSpeed, which may have been reduced above; these end at the position pointWT.
            double[] sogCogWT = GeoMath.calc_sog_cog(mCTW0, polarSpeed, mCurDirection, mCurSpeed);
            mSOGwt = sogCogWT[0];
            mCOGwt = sogCogWT[1];
            mDOGwt = mSOGwt * intervalInMinutes / 60;

            double[] pointWT = GeoMath.destination(mStartLat, mStartLng, mCOGwt, mDOGwt);
            mLatwt = pointWT[0];
            mLngwt = pointWT[1];

            // The main leg is checked from the current-shifted end point back to the start.
            // Multiplying the three at-sea flags gives 0 if any part reaches land, and the
            // crossing count is capped at 1.
            if (wereInShoreline) {
                int[] mLLisAtSea = ShorelineShapefile.checkAtSeaAndIntersecting(mLatWithCurrent, mLngWithCurrent, mStartLat, mStartLng, wereInShoreline, derouting);
                isAtSea = mLLisAtSea[0] * mVMGisAtSea[0] * mVMGtoLLisAtSea[0];
                mXing = Math.min(1, mLLisAtSea[1] + mVMGisAtSea[1] + mVMGtoLLisAtSea[1]);
            } else {
                mXing = 0;
                isAtSea = 1;
            }

            if (debugLog) Log.v(logTag, "iLeg + 1 before: " + String.format("%1$,2d", iLeg + 1) +
                    "\nisAtSea : " + isAtSea +
                    "\nmXing : " + mXing + "\n\n");

            // The distance and bearing to the destination are measured from the current-shifted
            // end point.
            mDTWToDest = GeoMath.distance(mLatWithCurrent, mLngWithCurrent, mEndLat, mEndLng);
            mDOGToDest = GeoMath.bearing(mLatWithCurrent, mLngWithCurrent, mEndLat, mEndLng);

            mDTWFromStart = GeoMath.distance(mStartLat, mStartLng, mLatWithCurrent, mLngWithCurrent);
            // A zero distance from the start leaves no defined bearing, so the course through the
            // water is used instead.
            if (mDTWFromStart > 0) {
                mCOGFromStart = GeoMath.bearing(mStartLat, mStartLng, mLatWithCurrent, mLngWithCurrent);
            } else {
                mCOGFromStart = mCTW;
            }

            if (mVMGLat == 0 && mVMGLng == 0) {
                mDTWtoVMGDest = 0;
            } else {
                mDTWtoVMGDest = GeoMath.distance(mVMGLat, mVMGLng, mEndLat, mEndLng);
            }

            // Destination Sector Code
            double routeSectorDst = mCOGFromStart + ((double) sectorSize / 2);

            int routeSector = (int) (routeSectorDst - routeSectorDst % sectorSize);

            if (routeSector >= 360) {
                routeSector = routeSector - 360;
            }

            // On the first leg the bearing path starts from the initial course. Later legs extend
            // the bearing path of the last best route point of isochrone iLeg.
            if (iLeg == 0) {
                pathPath = String.valueOf((int) iInitialCourse) + "/" + routeSector;
            } else {
                pathPath = (routingRun.getIsochrones().get(iLeg).getBestRoutePoints().get(routingRun.getIsochrones().get(iLeg).getBestRoutePoints().size() - 1))
                        .getBearing_path() + "/" + routeSector;
            }

            double pathPathDst = mDOGToDest + 0;

            // Subtracting the fractional part truncates the bearing to whole degrees, for example
            // 359.7 becomes 359, and 360 wraps to 0.
            int pathTargetBearing = (int) (pathPathDst - pathPathDst % 1);

            if (pathTargetBearing >= 360) {
                pathTargetBearing = pathTargetBearing - 360;
            }

            if (debugLog) Log.v(logTag, "iLeg + 1 : " + String.format("%1$,2d", iLeg + 1) +
                    "\nisAtSea : " + isAtSea +
                    "\nmXing : " + mXing +
                    "\nstartLat : " + String.format("%1$,.2f", mStartLat) + " startLng : " + String.format("%1$,.2f", mStartLng) +
                    "\nmLat : " + String.format("%1$,.2f", mLat) + " mLng : " + String.format("%1$,.2f", mLng) +
                    "\nmLatWithCurrent : " + String.format("%1$,.2f", mLatWithCurrent) + " mLngWithCurrent : " + String.format("%1$,.2f", mLngWithCurrent) +
                    "\n" +
                    "\nmLatwt : " + String.format("%1$,.2f", mLatwt) + " mLngwt : " + String.format("%1$,.2f", mLngwt) +
                    "\nmCurSpeed : " + String.format("%1$,.2f", mCurSpeed) + " mCurDirection : " + String.format("%1$,.2f", mCurDirection) +
                    "\nmVMG : " + String.format("%1$,.2f", mVMG) +
                    "\nmCTW : " + String.format("%1$,.2f", mCTW) + " mSTW : " + String.format("%1$,.2f", mSTW) + " mDTW : " + String.format("%1$,.2f", mDTW) +
                    "\nmCOG : " + String.format("%1$,.2f", mCOG) + " mSOG : " + String.format("%1$,.2f", mSOG) + " mDOG : " + String.format("%1$,.2f", mDOG) +
                    "\nmCOGwt : " + String.format("%1$,.2f", mCOGwt) + " mSOGwt : " + String.format("%1$,.2f", mSOGwt) + " mDOGwt : " + String.format("%1$,.2f", mDOGwt)
            );

            // Every candidate takes a new id, including ones on land, and the id path is extended
            // the same way as the bearing path.
            lastPathId++;

            if (iLeg == 0) {
                path_id_path = String.valueOf(0) + "/" + lastPathId;
            } else {
                RoutingPoint bestRoutingPoint = (routingRun.getIsochrones().get(iLeg).getBestRoutePoints().get(routingRun.getIsochrones().get(iLeg).getBestRoutePoints().size() - 1));
                path_id_path = (bestRoutingPoint).getPath_id_path() + "/" + lastPathId;
            }

            int isDistFromStartMax = 0;
            int isDistToDestMin = 0;
            int isBestPathForSector = 0;

            // Only points at sea whose leg does not cross the shoreline can be selected. A point
            // reached through a VMG split also needs tackInsideIsochrone to be on.
            if (isAtSea == 1 && mXing == 0) {
                // a point reached through an intermediate VMG tack only counts when tacking inside the isochrone is allowed
                if (tackInsideIsochrone || (mVMGLat == 0 && mVMGLng == 0)) {
                    isDistFromStartMax = 1;
                    isDistToDestMin = 1;
                    isBestPathForSector = 1;
                }

                routingPoint = new RoutingPoint(lastPathId,
                        iLeg + 1,
                        currentTime + intervalInMinutes * 60000,
                        k,
                        routeSector,
                        path_id_path,
                        pathPath,
                        mDTWFromStart,
                        mCOGFromStart,
                        mDTWToDest,
                        mDOGToDest,
                        mStartLat,
                        mStartLng,
                        mLatWithCurrent,
                        mLngWithCurrent,
                        constantWindSpeed,
                        constantWindDirection,
                        mSWS,
                        mSWD,
                        mTWA,
                        0.0,
                        0.0,
                        0.0,
                        mCurSpeed,
                        mCurDirection,
                        mCOG,
                        mSOG,
                        mDOG,
                        mCTW,
                        mSTW,
                        mDTW,
                        isDistFromStartMax,
                        isDistToDestMin,
                        isBestPathForSector,
                        isAtSea,
                        mXing,
                        mVMGLat,
                        mVMGLng,
                        mVMGSOG,
                        mVMGCOG,
                        mVMGSTW,
                        mVMGCTW0,
                        mLimits,
                        iPathId,
                        mDistToDest,
                        boatSpeed,
                        mDTWtoVMGDest,
                        pathTargetBearing,
                        bestSail.getName(),
                        Wind.calcTack(mCTW, constantWindDirection),
                        tackPenaltyApplied,
                        vmgAdjusted,
                        sailChangePenalized,
                        intervalInMinutes
                );
            } else {

                // Points on land or across the shoreline are still built and added with the same
                // values, but all three selection flags stay 0, so the filter below drops them.
                routingPoint = new RoutingPoint(lastPathId,
                        iLeg + 1,
                        currentTime + intervalInMinutes * 60000,
                        k,
                        routeSector,
                        path_id_path,
                        pathPath,
                        mDTWFromStart,
                        mCOGFromStart,
                        mDTWToDest,
                        mDOGToDest,
                        mStartLat,
                        mStartLng,
                        mLatWithCurrent,
                        mLngWithCurrent,
                        constantWindSpeed,
                        constantWindDirection,
                        mSWS,
                        mSWD,
                        mTWA,
                        0.0,
                        0.0,
                        0.0,
                        mCurSpeed,
                        mCurDirection,
                        mCOG,
                        mSOG,
                        mDOG,
                        mCTW,
                        mSTW,
                        mDTW,
                        isDistFromStartMax,
                        isDistToDestMin,
                        isBestPathForSector,
                        isAtSea,
                        mXing,
                        mVMGLat,
                        mVMGLng,
                        mVMGSOG,
                        mVMGCOG,
                        mVMGSTW,
                        mVMGCTW0,
                        mLimits,
                        iPathId,
                        mDistToDest,
                        boatSpeed,
                        mDTWtoVMGDest,
                        pathTargetBearing,
                        bestSail.getName(),
                        Wind.calcTack(mCTW, constantWindDirection),
                        tackPenaltyApplied,
                        vmgAdjusted,
                        sailChangePenalized,
                        intervalInMinutes
                );

            }

            isochrone.addRoutingPoint(routingPoint);
        }

        // Only points flagged as best for their sector are kept as the isochrone's selected
        // points.
        ArrayList<RoutingPoint> isoPoints = isochrone.getCalculatedIsochronePoints();

        ArrayList<RoutingPoint> selectedIsochronePoints = new ArrayList<>();

        for (int i = 0; i < isoPoints.size(); i++) {
            if (isoPoints.get(i).getIs_best_path_for_sector() == 1) {
                selectedIsochronePoints.add(isoPoints.get(i));
            }
        }


        isochrone.setSelectedIsochronePoints(selectedIsochronePoints);
        // After the loop, k has gone one past the last candidate, that is angleCount / angleStep +
        // 1, and this value is stored on both the isochrone and the run.
        isochrone.setCalculatedPointsCount(k);

        // The new isochrone is appended to the run's list, so the same routingRun instance is
        // changed and then returned.
        routingRun.getIsochrones().add(isochrone);
        routingRun.setCalculatedPointsCount(k);

        return routingRun;
    }
}
