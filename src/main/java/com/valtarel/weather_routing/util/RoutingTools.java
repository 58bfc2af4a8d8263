package com.valtarel.weather_routing.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.paid.Route;
import com.valtarel.paid.Routing;
import com.valtarel.paid.RoutingKmlFileWriter;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Wind;
import com.valtarel.polar.Boat;
import com.valtarel.util.Location;
import com.valtarel.util.SunriseSunsetCalculator;
import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingPoint;
import com.valtarel.weather_routing.RoutingRun;
import com.valtarel.weather_routing.WaypointRouting;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jxl.write.WriteException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Static helpers for weather routing: file export of a routing run, start time parsing, night
 * check, boat speed adjustment and routing geometry.
 */
public class RoutingTools {
    private static final String logTag= RoutingTools.class.getSimpleName();
    private static Logger logger = Logger.getLogger(RoutingTools.class);

    /**
     * Routing file
     *
     * @param myRoutingRun
     */
    public static String WriteRoutingKMLFile(RoutingRun myRoutingRun, String boatName) {
        SimpleDateFormat utcFormatterDateTime = new SimpleDateFormat("yyyyMMdd_HH:mm'Z'");
        utcFormatterDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        Boolean verbose = false;
        Context context = SailGribApp.getAppContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Directory where to store kml files
        String destinationRoutingDirectorySDcard = context.getResources().getString(R.string.routing_kml_directory);
        // The stored directory is used only when non-empty; otherwise the resource default
        // applies. The path is relative to external storage.
        if (settings.getString("my_routing_kml_directory", "").length() > 0) {
            destinationRoutingDirectorySDcard = settings.getString("my_routing_kml_directory", destinationRoutingDirectorySDcard);
        }
        // Remove file extension
        String route_name = settings.getString("route", "").split("\\.")[0];
        // Create route and routing for writing to file
        Route myRoute = new Route(route_name, true);
        Routing myRouting = new Routing("wr_" + route_name + "_" + boatName);
        myRouting.setRoute(myRoute);
        // Line segments formation
        int numberOfIsochrones = myRoutingRun.getIsochrones().size();
        // The run must hold at least one isochrone, or get(lastIso) throws. The best route is read
        // from the last isochrone only.
        int lastIso = numberOfIsochrones - 1;
        Isochrone isoWithFinishPoint = myRoutingRun.getIsochrones().get(lastIso);
        ArrayList<RoutingPoint> bestRouteForKmlFile = isoWithFinishPoint.getBestRoutePoints();
        long previousTime = bestRouteForKmlFile.size() > 0 ? bestRouteForKmlFile.get(0).getLoop_timenr() : 0;
        String routingFileName = "";
        if (bestRouteForKmlFile.size() > 0) {
            // Build routing
            // First point
            int waypointNumber = 0;
            // Fill routing
            for (int i = 1; i < bestRouteForKmlFile.size(); i++) {
                RoutingPoint currentRP = bestRouteForKmlFile.get(i);
                // Lat3 and lng3 both exactly 0.0 mean the point has no reverse segment, so it
                // gives one waypoint. Anything else inserts two.
                if (currentRP.getLat3() == 0.0 && currentRP.getLng3() == 0.0) {
                    // Leg start time is the point's loop time minus the leg duration, distance /
                    // SOG hours turned into milliseconds. For example, 3 NM at 6 kn is 0.5 h, so
                    // the time is about 1,800,000 ms earlier. The 0.00001 kn keeps a zero SOG from
                    // dividing by zero.
                    long time = (long) (currentRP.getLoop_timenr() - (currentRP.getDistance_over_ground() / (currentRP.getSpeed_over_ground() + 0.00001)) * (60 * 60) * 1000);
                    // Keep previous time when the boat doesn't move although there is wind
                    if (currentRP.getSpeed_over_ground() == 0.0 && currentRP.getTrue_wind_speed() > 0.0) {
                        // At zero SOG with wind, the added 0.00001 kn would give a huge offset for
                        // any non-zero distance, so the previous point's loop time is reused.
                        time = previousTime;
                    }
                    myRouting.addWaypoint(waypointNumber);
                    WaypointRouting current = myRouting.getWaypoint(waypointNumber);
                    waypointNumber++;
                    // waypointNumber has already been incremented, so waypoint names are 1-based.
                    current.setName(waypointNumber + "_" + utcFormatterDateTime.format(time));
                    current.setTimenr(time);
                    current.setTimestamp(current.getTimenr());
                    current.setLatitude(currentRP.getLat1());
                    current.setLongitude(currentRP.getLng1());
                    current.setCourseOverGround(currentRP.getCourse_over_ground());
                    current.setSpeedOverGround(currentRP.getSpeed_over_ground());
                    current.setDistanceOverGround(currentRP.getDistance_over_ground());
                    current.setTrueWindSpeed(currentRP.getTrue_wind_speed());
                    current.setTrueWindDirection(currentRP.getTrue_wind_direction());
                    current.setSurfaceWindAngle(currentRP.getSurface_wind_angle());
                    // TODO create parameter in RoutingPoint for dist_to_finish without course
                    current.setDistToWaypoint(currentRP.getInit_dist_to_finish());
                    current.setIsMotoring(currentRP.getIs_motoring());
                    current.setCurrentSpeed(currentRP.getCurrent_speed());
                    current.setCurrentDirection(currentRP.getCurrent_direction());
                    current.setCourseThroughWater(currentRP.getCourse_through_water());
                    current.setSpeedThroughWater(currentRP.getSpeed_through_water());
                    current.setRemDistToRouteEnd(currentRP.getRem_distance_to_route_end());
                    current.setSail_name(currentRP.getSail_name());
                    current.setTack(currentRP.getTack());
                } else {
                    // REVERSE LINE SEGMENT MUST BE INSERTED
                    long time = (long) (currentRP.getLoop_timenr() - (currentRP.getDistance_over_ground() / (currentRP.getSpeed_over_ground() + 0.00001)) * (60 * 60) * 1000 - (currentRP.getDistance_over_ground3() / (currentRP.getSpeed_over_ground3() + 0.00001)) * (60 * 60) * 1000);
                    // Use straight line as first option
                    myRouting.addWaypoint(waypointNumber);
                    WaypointRouting current = myRouting.getWaypoint(waypointNumber);
                    waypointNumber++;
                    current.setName(waypointNumber + "_" + utcFormatterDateTime.format(time));
                    current.setTimenr(time);
                    current.setTimestamp(current.getTimenr());
                    current.setLatitude(currentRP.getLat1());
                    current.setLongitude(currentRP.getLng1());
                    current.setCourseOverGround(currentRP.getCourse_over_ground3());
                    current.setSpeedOverGround(currentRP.getSpeed_over_ground3());
                    current.setDistanceOverGround(currentRP.getDistance_over_ground3());
                    current.setTrueWindSpeed(currentRP.getTrue_wind_speed());
                    current.setTrueWindDirection(currentRP.getTrue_wind_direction());
                    current.setSurfaceWindAngle(currentRP.getSurface_wind_angle());
                    // TODO create parameter in RoutingPoint for dist_to_finish without course
                    current.setDistToWaypoint(currentRP.getInit_dist_to_finish());
                    current.setIsMotoring(currentRP.getIs_motoring());
                    current.setCurrentSpeed(currentRP.getCurrent_speed());
                    current.setCurrentDirection(currentRP.getCurrent_direction());
                    current.setCourseThroughWater(currentRP.getCourse_through_water3());
                    current.setSpeedThroughWater(currentRP.getSpeed_through_water());
                    current.setRemDistToRouteEnd(currentRP.getRem_distance_to_route_end());
                    current.setSail_name(currentRP.getSail_name());
                    // The tack is flipped for the reverse leg. This only works while tacks are 0
                    // or 1; any other value becomes 1.
                    if (currentRP.getTack() == 0) {
                        current.setTack(1);
                    } else {
                        current.setTack(0);
                    }

                    // Add point on reverse track
                    time = (long) (currentRP.getLoop_timenr() - (currentRP.getDistance_over_ground() / (currentRP.getSpeed_over_ground() + 0.00001)) * (60 * 60) * 1000);
                    myRouting.addWaypoint(waypointNumber);
                    current = myRouting.getWaypoint(waypointNumber);
                    waypointNumber++;
                    current.setName(waypointNumber + "_" + utcFormatterDateTime.format(time));
                    current.setTimenr(time);
                    current.setTimestamp(current.getTimenr());
                    current.setLatitude(currentRP.getLat3());
                    current.setLongitude(currentRP.getLng3());
                    current.setCourseOverGround(currentRP.getCourse_over_ground());
                    current.setSpeedOverGround(currentRP.getSpeed_over_ground());
                    current.setDistanceOverGround(currentRP.getDistance_over_ground());
                    current.setTrueWindSpeed(currentRP.getTrue_wind_speed());
                    current.setTrueWindDirection(currentRP.getTrue_wind_direction());
                    current.setSurfaceWindAngle(currentRP.getSurface_wind_angle());
                    // TODO create parameter in RoutingPoint for dist_to_finish without course
                    current.setDistToWaypoint(currentRP.getInit_dist_to_finish3());
                    current.setIsMotoring(currentRP.getIs_motoring());
                    current.setCurrentSpeed(currentRP.getCurrent_speed());
                    current.setCurrentDirection(currentRP.getCurrent_direction());
                    current.setCourseThroughWater(currentRP.getCourse_through_water());
                    current.setSpeedThroughWater(currentRP.getSpeed_through_water());
                    current.setRemDistToRouteEnd(currentRP.getRem_distance_to_route_end());
                    current.setSail_name(currentRP.getSail_name());
                    current.setTack(currentRP.getTack());
                }
                // Update previous time
                previousTime = currentRP.getLoop_timenr();
            }
            // Last point
            int i = bestRouteForKmlFile.size() - 1;
            RoutingPoint lastRP = bestRouteForKmlFile.get(i);
            myRouting.addWaypoint(waypointNumber);
            WaypointRouting last = myRouting.getWaypoint(waypointNumber);
            last.setLatitude(lastRP.getLat2());
            last.setLongitude(lastRP.getLng2());
            last.setRemDistToRouteEnd(lastRP.getRem_distance_to_route_end());
            // Don't extrapolate the time if we are inisde finish circle
            if (lastRP.getRem_distance_to_route_end() < 0.1) {
                last.setTimenr(lastRP.getLoop_timenr());
            } else {
                if (i >= 2) {
                    last.setTimenr(lastRP.getLoop_timenr());
                } else
                    last.setTimenr(lastRP.getLoop_timenr());
            }
            last.setTimestamp(last.getTimenr());
            last.setName((i + 1) + "_" + utcFormatterDateTime.format(last.getTimenr()));
            // Make directory if necessacy
            File directory = new File(Environment.getExternalStorageDirectory() + "/" + destinationRoutingDirectorySDcard);
            boolean dirOK = true;
            if (!directory.exists()) {
                // mkdir creates only the last path level. If a parent is missing, nothing is
                // written and the returned name stays "".
                dirOK = directory.mkdir();
            }
            if (dirOK) {
                routingFileName = "wr_" + route_name + "_" + boatName + ".kml";
                File kmlRoutingFile = new File(Environment.getExternalStorageDirectory() + "/" + destinationRoutingDirectorySDcard + "/" + routingFileName);
                try {
                    RoutingKmlFileWriter.writeKmlRouteFile(myRoute, myRouting, kmlRoutingFile);
                    // The toast appears only after the writer returns without IOException. An
                    // IOException is logged and no user message is shown.
                    Toast.makeText(context, context.getString(R.string.writing_kml_1) + routingFileName + context.getString(R.string.writing_kml_2), Toast.LENGTH_SHORT).show();

                } catch (IOException e) {
                    Log.e(logTag, "IOException: " + e.getMessage(), e);
                }
                if (verbose) Log.v(logTag, "Kml routing file saved as : " + destinationRoutingDirectorySDcard + "/" + routingFileName);
            }
        } else {
            if (verbose) Log.v(logTag, "Kml routing file not saved as bestRouteForKmlFile.length = 0");
        }

        // The file name without directory, or "" if no route points exist or the directory could
        // not be made.
        return routingFileName;
    }

    /**
     * Writes the GPX file into the preferred or default directory under external storage. Failures
     * are only logged.
     */
    public static void WriteRouteGPXFile(RoutingRun myRoutingRun, String boatName) {
        // SDcard
        File SDcard = Environment.getExternalStorageDirectory();
        Context context = SailGribApp.getAppContext();
        // SD Card Directory where to write gpx files
        String destinationDirectorySDcard = context.getResources().getString(R.string.routing_gpx_directory);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings.getString("my_route_gpx_directory", "").length() > 0) {
            destinationDirectorySDcard = settings.getString("my_route_gpx_directory", destinationDirectorySDcard);
        }

        File directory = new File(Environment.getExternalStorageDirectory() + "/" + destinationDirectorySDcard);
        boolean dirOK = true;
        if (!directory.exists()) {
            dirOK = directory.mkdir();
        }
        if (dirOK) {
            String route_name = settings.getString("route", "").split("\\.")[0];
            // Write a GPX file
            String gpxFileName = "wr_" + route_name + "_" + boatName + ".gpx";
            String timestamp = "wr_" + route_name + boatName;
            File gpxFile = new File(SDcard, destinationDirectorySDcard + "/" + gpxFileName);
            try {
                GPXFileWriter.writeGpxRouteFile(timestamp, myRoutingRun, gpxFile);
                Toast.makeText(context, context.getResources().getString(R.string.writing_gpx_1) + gpxFileName + context.getResources().getString(R.string.writing_gpx_2) + destinationDirectorySDcard + context.getResources().getString(R.string.writing_gpx_3), Toast.LENGTH_SHORT).show();

            } catch (IOException e) {
                Log.e(logTag, "IOException: " + e.getMessage(), e);
            }
        }

    }

    /**
     * Writes the Excel file. Write and IO failures are only logged, and the toast appears only on
     * success.
     */
    public static void WriteRouteExcelFile(RoutingRun myRoutingRun, String boatName) {
        Boolean verbose = false;
        Context context = SailGribApp.getAppContext();
        String destinationDirectorySDcard = context.getResources().getString(R.string.routing_excel_directory);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings.getString("my_route_excel_directory", "").length() > 0) {
            destinationDirectorySDcard = settings.getString("my_route_excel_directory", destinationDirectorySDcard);
        }
        File directory = new File(Environment.getExternalStorageDirectory() + "/" + destinationDirectorySDcard);
        boolean dirOK = true;
        if (!directory.exists()) {
            dirOK = directory.mkdir();
        }
        if (dirOK) {
            String route_name = settings.getString("route", "").split("\\.")[0];
            String fileName = "wr_" + route_name + "_" + boatName + ".xls";
            ExcelFileWriter excelFileWriter = new ExcelFileWriter(route_name, myRoutingRun);
            // The full path is built from the File, so it includes the external storage root.
            excelFileWriter.setOutputFile(directory + "/" + fileName);

            try {
                excelFileWriter.write();
                Toast.makeText(context, context.getResources().getString(R.string.writing_excel_1) + fileName + context.getResources().getString(R.string.writing_excel_2) + destinationDirectorySDcard + context.getResources().getString(R.string.writing_excel_3), Toast.LENGTH_SHORT).show();

            } catch (WriteException e) {
                Log.e(logTag, "WriteException: " + e.getMessage(), e);
            } catch (java.io.IOException e) {
                Log.e(logTag, "IOException: " + e.getMessage(), e);
            }
            if (verbose) Log.v(logTag, "Excel route file saved as : " + destinationDirectorySDcard + "/" + fileName + ".xls");
        }
    }

    /**
     * Parse startTime string and transform to Date object or set initial date/time
     * @param startTime
     * @return
     */
    public static Date initializeStartTime(String startTime) {
        Calendar calendar = Calendar.getInstance(); // gets a calendar using the default time zone and locale.

        SimpleDateFormat sdfSaveDate = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat sdfSaveDateTime = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        SimpleDateFormat sdfSaveSeconds = new SimpleDateFormat("HH:mm:ss.SSS");
        SimpleDateFormat sdfSaveTime = new SimpleDateFormat("HH:mm");
        sdfSaveDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdfSaveDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdfSaveSeconds.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdfSaveTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        // No start date/time defined. Store system date/time in hours/minutes
        if (startTime.length() == 0) {
            String dateStr = sdfSaveDate.format(calendar.getTime());
            String timeStr = sdfSaveTime.format(calendar.getTime());
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("start_date", dateStr);
            editor.putString("start_time", timeStr);
            editor.putString("start_date_time_utc", dateStr + " " + timeStr);
            // commit() writes synchronously, so the stored start time is saved before returning.
            editor.commit();
            startTime = dateStr + " " + timeStr;
        }
        // Create Date object
        SimpleDateFormat sdf = sdfSaveDateTime;
        Date startingDate = null;
        try {
            // Expects "yyyy.MM.dd HH:mm" read as UTC. Any other format logs the error and returns
            // null.
            startingDate = sdf.parse(startTime);
        } catch (ParseException ex) {
            Log.e(logTag, "ParseException: " + ex.getMessage(), ex);
            logger.error("WeatherRoutingCalcTools initializeStartTime ParseException: " + ex.getMessage());
        }
        return startingDate;
    }

    /**
     * Parse startTime string and transform to unix time in milliseconds or set initial date/time
     * @param startTime string
     * @return
     */
    public static long initializeStartTimeJoda(String startTime) {
        // Use Joda DateTime
        DateTime startDate = new DateTime(DateTimeZone.UTC);
        try
        {
            // On empty input the current UTC time is kept, seconds and milliseconds included, and
            // also stored in the preferences at minute precision.
            if (startTime.length() == 0) {
                DateTimeFormatter sdtf_date = DateTimeFormat.forPattern("yyyy.MM.dd").withZoneUTC();
                DateTimeFormatter sdtf_time = DateTimeFormat.forPattern("HH:mm").withZoneUTC();
                String date = sdtf_date.print(startDate);
                String time = sdtf_time.print(startDate);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("start_date", date);
                editor.putString("start_time", time);
                editor.putString("start_date_time_utc", date + " " + time);
                editor.commit();
            } else {
                // Default milliseconds set to 000
                DateTimeFormatter sdtf = DateTimeFormat.forPattern("yyyy.MM.dd HH:mm").withZoneUTC();
                // The parsed time has zero seconds and milliseconds.
                startDate = sdtf.parseDateTime(startTime);
            }
        } catch (Exception e) {
            Log.e(logTag, "" + e.getMessage());
        }
        return startDate.getMillis();
    }

    /**
     * Check if it is night
     * @param date					date/time that should be checked
     * @param latitude				position latitude
     * @param longitude				position longitude
     * @return true if date/time at position is before official sunrise or after official sunset otherwise false
     */
    public static boolean isAtNight(Date date, double latitude, double longitude) {
        try {
            Calendar cal = Calendar.getInstance();
            // The calendar keeps the instant but reads its fields in UTC. Sunrise and sunset are
            // therefore taken for the UTC calendar date of the given time, which can differ from
            // the local date far from Greenwich.
            cal.setTime(date);
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            Location location = new Location(latitude,longitude);
            SunriseSunsetCalculator isNightCalc = new SunriseSunsetCalculator(location, "UTC");
            // Check if date/time falls between official sunrise/sunset for location date
            long starFromTime = isNightCalc.getOfficialSunriseCalendarForDate(cal).getTimeInMillis();
            long starToTime = isNightCalc.getOfficialSunsetCalendarForDate(cal).getTimeInMillis();
            // True strictly before sunrise or strictly after sunset. The exact sunrise and sunset
            // instants count as day.
            return (date.getTime() < starFromTime || date.getTime() > starToTime);
        } catch (NullPointerException ex) {
            Log.e(logTag, "" + ex.getMessage());
            logger.error(logTag + ex.getMessage());
            return false;
        }
    }


    /**
     * Adjust polar boat speeds for wind dependent reduction, sail reduction, boat speed factor,
     * restricted wind speed zones and minimum CTW
     * @param polar_speed 	polar speed forward
     * @param sideSpeed 	polar speed sideways
     * @param currentTWA
     * @param twsOfGribPoint
     * @param lowwindreduc	low wind % (TWS <= 10 kn)
     * @param highwindreduc	high wind % (TWS > 20 kn)
     * @param isPowingEnabled
     * @param reduc			percent sail reduction
     * @param checkPortStarboard
     * @param minimumCTW
     * @param alternativeVMGAngle	value used for both speeds when the minimum CTW is enforced
     * @param restrictModePortStbd
     * @param startRestrictLowWS
     * @param endRestrictLowWS
     * @param startRestrictHighWS
     * @param endRestrictHighWS
     * @param courseOverGround
     * @param isBoatSpeedFactorEnabled
     * @param boatSpeedFactor
     * @return double[3] = adjusted speed in forward direction, adjusted side direction speed, isLimitCTWenforced (double for easier access in the algorithm)
     */
    public static double[] calcAdjBoatSpeed(double polar_speed, double sideSpeed, double currentTWA, double twsOfGribPoint,
                                            double lowwindreduc, double highwindreduc, Boolean isPowingEnabled, double reduc, boolean checkPortStarboard,
                                            double minimumCTW, double alternativeVMGAngle, boolean restrictModePortStbd, double startRestrictLowWS,
                                            double endRestrictLowWS, double startRestrictHighWS, double endRestrictHighWS, double courseOverGround,
                                            boolean isBoatSpeedFactorEnabled, double boatSpeedFactor)
    {
        // Compute boat speed after using the default % correction table
        double adjForwardSpeed = 0.0;
        double adjSideSpeed = 0.0;
        double[] speedArray = new double[3];

        // At TWS of 10 kn or less the low wind percentage applies; above 20 kn the high wind
        // percentage applies.
        if (twsOfGribPoint <= 10.0) {
            adjForwardSpeed = polar_speed * lowwindreduc / 100;
            adjSideSpeed = sideSpeed * lowwindreduc / 100;
        } else if (twsOfGribPoint > 20) {
            adjForwardSpeed = polar_speed * highwindreduc / 100;
            adjSideSpeed = sideSpeed * highwindreduc / 100;
        } else
        // linear interpolation between lowwind and highwind values
        {
            // Linear blend of the two percentages between 10 and 20 kn TWS. With low 80 and high
            // 100 at 15 kn: 1.0 + 0.5 * (0.8 - 1.0) = 0.9. It equals the low value at 10 kn and
            // the high value at 20 kn, so there is no jump at either end.
            double inter = (highwindreduc / 100) + ((20 - twsOfGribPoint) / 10) * ((lowwindreduc / 100) - (highwindreduc / 100));
            adjForwardSpeed = polar_speed * (inter);
            adjSideSpeed = sideSpeed * (inter);
        }
        // Reef sails
        if ((isPowingEnabled) && (reduc > 0.0)) {
            adjForwardSpeed = adjForwardSpeed * (1 - reduc / 100);
            adjSideSpeed = adjSideSpeed * (1 - reduc / 100);
        }
        // Apply boat speed factor
        if (isBoatSpeedFactorEnabled && boatSpeedFactor < 100)
        {
            // The factor multiplies the speeds directly. Values of 100 or more leave the speeds
            // unchanged.
            adjForwardSpeed = adjForwardSpeed * boatSpeedFactor;
            adjSideSpeed = adjSideSpeed * boatSpeedFactor;
        }

        double speed;
        // Check if we enforced a minimum CTW
        boolean isLimitCTWenforced = false;

        // Check sail preference for Port/Starboard
        if ((restrictModePortStbd) &&
                ((twsOfGribPoint < startRestrictLowWS && courseOverGround <= 90.0)
                        || (twsOfGribPoint < endRestrictLowWS && courseOverGround > 90.0)
                        || (twsOfGribPoint > startRestrictHighWS && courseOverGround <= 90.0)
                        || (twsOfGribPoint > endRestrictHighWS && courseOverGround > 90.0))) {
            // Restrict zones set and wind speed falls in restrict area
            speed = adjForwardSpeed = 0.0;
        } else {
            // Outside restricted zones the returned second speed is the side speed, not the
            // forward speed.
            speed = adjSideSpeed;
        }
        // No minimum CTW check when wind speed is over the restrict high speeds
        if (!((twsOfGribPoint > startRestrictHighWS && courseOverGround <= 90.0) ||
                (twsOfGribPoint > endRestrictHighWS && courseOverGround > 90.0)) && checkPortStarboard) {
            boolean isBelowMinimumCTW;
            if (((courseOverGround < currentTWA) && (courseOverGround < 90.0)) || ((courseOverGround > currentTWA) && (courseOverGround > 90.0))) {
                // CTW is corrected for course and Wind
                double CTW = (speed / Math.abs(Math.cos(GeoMath.toRadians(currentTWA))));
                isBelowMinimumCTW = CTW < minimumCTW;
            } else {
                isBelowMinimumCTW = adjForwardSpeed < minimumCTW;
            }
            if (isBelowMinimumCTW) {
                // When enforced, both returned speeds take alternativeVMGAngle, and index 2
                // signals this with 1.
                adjForwardSpeed = alternativeVMGAngle;
                speed = adjForwardSpeed;
                isLimitCTWenforced = true;
            }
        }
        speedArray[0] = adjForwardSpeed;
        speedArray[1] = speed;
        // The flag is stored as a double so the whole result fits one array: 1 when enforced, 0
        // otherwise.
        speedArray[2] = isLimitCTWenforced ? 1 : 0;

        return speedArray;
    }


    /**
     * Calculate intermediate point P on the limit VMG line from the starting point, and the courses through water on both tacks.
     * @param startLat1				starting point latitude
     * @param startLon1				starting point longitude
     * @param endLat1				ending point latitude
     * @param endLon1				ending point longitude
     * @param speedOnCourse			boat speed along courseAngle
     * @param courseAngle			course angle
     * @param tws
     * @param twd					true wind direction
     * @param currentTWA
     * @param boatSpeedForTest
     * @param TWAOnLimitVMG			TWA on the limit VMG line on which point P is placed
     * @param polar
     * @param time_step				time step in minute
     * @param bearing12
     * @param distance12
     * @param checkPortStarboard
     * @param current_course_over_ground
     * @param allowLowWindAvoidArea
     * @param startRestrictLowWS
     * @param endRestrictLowWS
     * @param isPosLimitTimeEnabled
     * @param posLimitTime
     * @param polar_reduction_for_low_wind
     * @param polar_reduction_for_high_wind
     * @param powering_vs_tws
     * @return array :
     * 		0							latitude of point P
     * 		1							longitude of point P
     * 		2							course through water from starting point to point P
     * 		3							distance in NM from starting point to point P
     * 		4							course through water on the opposite tack from point P
     * 		5							distance in NM from point P to ending point
     * 		6							time in minutes from starting point to point P
     */
    public static double[] calcIntermediatePointIfInsideVMGAngle(double startLat1, double startLon1, double endLat1, double endLon1,
                                                                 double speedOnCourse, double courseAngle, double tws, double twd, double currentTWA,
                                                                 double boatSpeedForTest, double TWAOnLimitVMG,
                                                                 Boat polar, double time_step, double bearing12, double distance12, boolean checkPortStarboard,
                                                                 double current_course_over_ground, boolean allowLowWindAvoidArea, double startRestrictLowWS, double endRestrictLowWS, boolean isPosLimitTimeEnabled,
                                                                 double posLimitTime, double polar_reduction_for_low_wind, double polar_reduction_for_high_wind,
                                                                 double powering_vs_tws) {

        double[] twoIntermediateNodes = new double[7];
        int tack = Wind.calcTack(courseAngle, twd);

        // Calculate vector AP (from start point A to point P)
        double courseThroughWater = Wind.getCourseThroughWater(twd, TWAOnLimitVMG, tack);
        // Distance sailed in one time step along the limit VMG line, in NM. time_step is in
        // minutes, so /60 gives hours. For example, 6 kn at TWA 60° gives 12 kn, which over 10 min
        // is 2 NM.
        double distance2ToStartPoint = Math.abs(boatSpeedForTest / Math.cos(GeoMath.toRadians(TWAOnLimitVMG))) * time_step/60;
        double distance1ToStartPoint =0.0;
        // The correction to distance1 has its sign chosen by which side of 90° TWAOnLimitVMG lies.
        if (TWAOnLimitVMG <= 90.0)
            distance1ToStartPoint = distance2ToStartPoint - (boatSpeedForTest / 2) * (Math.tan(GeoMath.toRadians(TWAOnLimitVMG)) - Math.tan(GeoMath.toRadians(currentTWA)))
                    / Math.cos(GeoMath.toRadians(90 - TWAOnLimitVMG)) * time_step/60;
        else
            distance1ToStartPoint = (boatSpeedForTest / 2) * (Math.tan(GeoMath.toRadians(TWAOnLimitVMG)) - Math.tan(GeoMath.toRadians(currentTWA)))
                    / Math.cos(GeoMath.toRadians(90 - TWAOnLimitVMG)) * time_step/60 + distance2ToStartPoint;

        // Time in minutes needed to reach point P
        double timeToPointP = time_step * distance1ToStartPoint / distance2ToStartPoint;

        // Calculate POINT P
        double[] latlonPointP = GeoMath.destination(startLat1, startLon1, courseThroughWater, distance1ToStartPoint);
        double latPointP = latlonPointP[0];
        double lonPointP = latlonPointP[1];

        // Course through water on the opposite tack from point P and distance from point P to end point B
        int tack2 = (tack + 1) % 2;
        double courseThroughWaterPToB = Wind.getCourseThroughWater(twd, TWAOnLimitVMG, tack2);
        double distancePToB = GeoMath.distance(latPointP, lonPointP, endLat1, endLon1);

        double[] latlonOnCourse = GeoMath.destination(startLat1, startLon1, courseAngle, speedOnCourse * time_step / 60);
        double latOnCourse = latlonOnCourse[0];
        double lonOnCourse = latlonOnCourse[1];

        twoIntermediateNodes[0] = latPointP;
        twoIntermediateNodes[1] = lonPointP;
        twoIntermediateNodes[2] = courseThroughWater;
        twoIntermediateNodes[3] = distance1ToStartPoint;
        twoIntermediateNodes[4] = courseThroughWaterPToB;
        twoIntermediateNodes[5] = distancePToB;
        twoIntermediateNodes[6] = timeToPointP;
        return twoIntermediateNodes;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Calculate recommended CTW interval.
    ///////////////////////////////////////////////////////////////////////////
    public static double[] calcLimCTW(double departure_lat, double departure_lon, double dest_lat, double dest_lon, int CTWinterval, double currentTWA, double recommendedTWA, double twd, boolean isRL) {
        double[] limCTW = {0.0,0.0};
        double dephtoDest = GeoMath.loxo_bearing(departure_lat, departure_lon, dest_lat, dest_lon);
        // The interval is centered on the bearing to the destination. For 350° and an interval of
        // 40, the limits are 330..370. The limits are not wrapped into 0..360, so callers get
        // values below 0 or above 360.
        double limitCTW1 = dephtoDest - (CTWinterval / 2.0) ;
        double limitCTW2 = (GeoMath.loxo_bearing(departure_lat, departure_lon, dest_lat, dest_lon)) + (CTWinterval / 2.0) ;
        // With isRL the limits use GeoMath.bearing instead of loxo_bearing.
        if (isRL) {
            limitCTW1 = (GeoMath.bearing(departure_lat, departure_lon, dest_lat, dest_lon)) - (CTWinterval / 2.0) ;
            limitCTW2 = (GeoMath.bearing(departure_lat, departure_lon, dest_lat, dest_lon)) + (CTWinterval / 2.0) ;
        }
        // Keeps the second limit at or above the first by adding a full turn.
        if (limitCTW2 < limitCTW1) {
            limitCTW2 += 360;
        }
        limCTW[0] = limitCTW1;
        limCTW[1] = limitCTW2;

        return limCTW;
    }


    /**
     * Add Alert dialog
     *
     * @param activity
     * @param message
     */
    public static void buildAlert(Activity activity, String message) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.alert_attention));
        builder.setMessage(message);
        // A null listener means the button only dismisses the dialog.
        builder.setNeutralButton(activity.getString(R.string.alert_ok), null);


        AlertDialog alert = builder.create();
        // This must run on the UI thread of a live activity.
        alert.show();
    }

}
