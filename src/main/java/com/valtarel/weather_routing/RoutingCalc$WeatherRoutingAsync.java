/*
 * Runs one weather-routing calculation as an AsyncTask. onPreExecute, on the UI thread, clears the
 * map and loads the boat polar, the route file and the zone files into the shared RoutingCalc
 * object. doInBackground then reads the wind grib files and, when current comes from a grib, uses
 * the current file read earlier; it checks the route against land and grib coverage and grows
 * isochrones leg by leg into routingCalc.run. Progress reaches the UI as publishProgress arrays
 * whose first value is a message code or the newest isochrone index, and onProgressUpdate turns
 * these into alerts, toasts or redraws. Flags such as runningWr and context_menu are set at the
 * start and put back by onPostExecute or onCancelled.
 */
package com.valtarel.weather_routing;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.valtarel.current_atlas.CurrentsOverlay;
import com.valtarel.paid.Current;
import com.valtarel.paid.DB_track;
import com.valtarel.paid.DateSpinner;
import com.valtarel.paid.FileUtil;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.MapCenterTargetOverlay;
import com.valtarel.paid.NoGoZone;
import com.valtarel.paid.NoGoZoneCheck;
import com.valtarel.paid.NoGoZoneKmlFileReader;
import com.valtarel.paid.R;
import com.valtarel.paid.RouteKmlFileReader;
import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Shoreline;
import com.valtarel.paid.ShorelineOverlay;
import com.valtarel.paid.ShorelineShapefile;
import com.valtarel.paid.Wind;
import com.valtarel.polar.Boat;
import com.valtarel.slow_zone.SlowZone;
import com.valtarel.slow_zone.SlowZoneKmlFileReader;
import com.valtarel.util.MemoryUsage;
import com.valtarel.vr.VRTools;
import com.valtarel.weather_routing.overlay.RoutingDraw;
import com.valtarel.weather_routing.util.RoutingCounter;
import com.valtarel.weather_routing.util.RoutingDebug;
import com.valtarel.weather_routing.util.RoutingLogger;
import com.valtarel.weather_routing.util.RoutingTools;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;

import unnamed.WeatherRoutingCancelClickListener;
import unnamed.ShowWrToggleClickListener;

public class RoutingCalc$WeatherRoutingAsync extends AsyncTask<Void, Integer, Void> {
    /**
     * Wind grib file #1. It is read at the start of doInBackground when constant wind is off and
     * is passed to every record lookup for file 1; under constant wind it stays null.
     */
    private GribFile windGribFile;
    /**
     * Wind grib file #2. It is set to null first and read only when wind_gribfile_2_use is on and
     * the file name is longer than 4 characters, so lookups for file 2 may receive null.
     */
    private GribFile secondWindGribFile;
    /**
     * Surface-current grib file. It is read in onPreExecute only when useCurrent and gribCurrent
     * are both set. The isochrone loop asks it for its record count whenever that pair of flags is
     * on.
     */
    private GribFile currentGribFile;
    /**
     * Direct distance of the leg being routed, overwritten at the start of each leg. onPostExecute
     * reads the value left by the last routed leg to decide whether the free-use counter goes up.
     */
    private double legDistance;
    /**
     * Larger of the two stored free-use counters. doInBackground sets it just before publishing
     * code 1014, and onProgressUpdate reads it to show how many runs remain.
     */
    private int routeCounter;
    public final RoutingCalc routingCalc;
    /**
     * Overlay taken from the map at the current-atlas index. Its markers are cleared in
     * onPreExecute, and it is asked for current values at each leg's start when the current atlas
     * is in use.
     */
    private CurrentsOverlay currentsOverlay;

    /**
     * The cast assumes the map's overlay list already holds a CurrentsOverlay at the static
     * current-atlas index. Any other type there throws a ClassCastException while the task is
     * being built.
     */
    public RoutingCalc$WeatherRoutingAsync(RoutingCalc routingCalc) {
        this.routingCalc = routingCalc;
        this.currentsOverlay = (CurrentsOverlay) routingCalc.mapView.getOverlays().get(SailGribApp.getStaticOverlayCurrentatlas());
    }

    /**
     * Runs on the UI thread before the background work. Each failed check below shows an alert and
     * calls cancel(true). doInBackground and the isochrone loop test isCancelled(), and
     * onCancelled, not onPostExecute, then restores the screen.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.v(RoutingCalc.getLogTag(), "Starting onPreExecute");
        // Listener for the cancel button
        WeatherRoutingCancelClickListener mWeatherRoutingCancelClickLister = new WeatherRoutingCancelClickListener(this);
        // The cancel button is shown for the whole run. It is hidden again by onPostExecute,
        // onCancelled or code 1013, and its listener is given this task.
        Button cancelBut = (Button) RoutingCalc.getActivity(routingCalc).findViewById(R.id.cancelBut);
        cancelBut.setVisibility(View.VISIBLE);
        cancelBut.setOnClickListener(mWeatherRoutingCancelClickLister);

        // Listener for the button show wr
        ShowWrToggleClickListener mShowWrToggleClickListener = new ShowWrToggleClickListener(this);
        // The show-wr toggle is given a listener tied to this task but stays hidden during the
        // run.
        Button showWrToggleBut = (Button) RoutingCalc.getActivity(routingCalc).findViewById(R.id.btnShowWrToggle);
        showWrToggleBut.setVisibility(View.INVISIBLE);
        showWrToggleBut.setOnClickListener(mShowWrToggleClickListener);

        // The four routing buttons, the seek bar and the date spinner are hidden while isochrones
        // are computed. onPostExecute and onCancelled show them again.
        routingCalc.button1.setVisibility(View.INVISIBLE);
        routingCalc.button3.setVisibility(View.INVISIBLE);
        routingCalc.button2.setVisibility(View.INVISIBLE);
        routingCalc.button4.setVisibility(View.INVISIBLE);
        SeekBar seekBar = (SeekBar) RoutingCalc.getActivity(routingCalc).findViewById(R.id.seekBar);
        seekBar.setVisibility(View.GONE);
        Spinner spinnerDates = (Spinner) RoutingCalc.getActivity(routingCalc).findViewById(R.id.dateSpinner);
        spinnerDates.setVisibility(View.GONE);

        // Disable long tap to get the context menu
        RoutingCalc.getEditor(routingCalc).putBoolean("show_wr", true);
        // With context_menu false, the long-tap menu stays off until onPostExecute or onCancelled
        // writes true back. show_wr is committed in the same batch.
        RoutingCalc.getEditor(routingCalc).putBoolean("context_menu", false);
        RoutingCalc.getEditor(routingCalc).commit();
        // Put a flag to know that the last routing calculation has not been reset to pivot wr only
        RoutingCalc.getEditor(routingCalc).putBoolean("resetPivotWr", false);
        // runningWr marks a calculation in progress, and both onPostExecute and onCancelled clear
        // it. resetPivotWr starts false here, and only onPostExecute sets it true again, after a
        // pivot run.
        RoutingCalc.getEditor(routingCalc).putBoolean("runningWr", true);
        RoutingCalc.getEditor(routingCalc).commit();

        // Remove all overlays on the map except the first static ones
        List<Overlay> overlays = routingCalc.mapView.getOverlays();
        int numberOfOverlays = overlays.size();
        // Removing from the top index down keeps the lower indexes valid while the list shrinks.
        // Example: with 12 overlays and a last static index of 8, indexes 11, 10 and 9 are removed
        // and 0 to 8 stay.
        for (int i = numberOfOverlays - 1; i > SailGribApp.getStaticOverlaysLastIndex(); i--) {
            overlays.remove(i);
        }
        // The overlay at the static tides index is cast and emptied. A NullPointerException from
        // removeAllItems is only logged, so the rest of the preparation still runs.
        ItemizedIconOverlay<?> myRouteWaypointsOverlay = (ItemizedIconOverlay<?>) overlays
                .get(SailGribApp.getStaticOverlayTides());
        if (myRouteWaypointsOverlay != null) {
            try {
                myRouteWaypointsOverlay.removeAllItems();
                Log.v(RoutingCalc.getLogTag(), "ItemizedIconOverlay removed all items");
            } catch (NullPointerException npe) {
                Log.e(RoutingCalc.getLogTag(), "NullPointerException: " + npe.getMessage(), npe);

            }
        }
        
        // Remove all the current markers
		if (currentsOverlay != null) {
			try {
				// Current markers from an earlier display are cleared. As above, a
				// NullPointerException is only logged.
				currentsOverlay.clearCurrentsOverlay();
			} catch (NullPointerException npe) {
				Log.e(RoutingCalc.getLogTag(),"NullPointerException: "+npe.getMessage(),npe);
			}
		}
        // The overlay at the map-center-target index is stored on routingCalc and its drawing is
        // turned off for the run. onProgressUpdate fetches and disables it again after each redraw
        // clears the dynamic overlays.
        routingCalc.mapCenterTargetOverlay = (MapCenterTargetOverlay) overlays.get(SailGribApp
                .getStaticOverlayMapcentertarget());
        routingCalc.mapCenterTargetOverlay.disableDrawing();

        // reset the overlays indexes
        RoutingCalc.getEditor(routingCalc).putInt("gcolMapOverlayStartIndex", 0);
        // The three overlay indexes go back to 0 because the dynamic overlays they point to were
        // just removed. The isochrone redraw in onProgressUpdate repeats this reset.
        RoutingCalc.getEditor(routingCalc).putInt("gcolMapOverlayEndIndex", 0);
        RoutingCalc.getEditor(routingCalc).putInt("myRouteWaypointsOverlayId", 0);
        RoutingCalc.getEditor(routingCalc).commit();
        
		// The route is drawn and framed before any calculation, so the waypoints are on screen
		// while the grib data loads.
		RoutingDraw.drawRouteWaypoints(RoutingCalc.getActivity(routingCalc), routingCalc.mapView,
				routingCalc.route);
		RoutingDraw.zoomToRoute(routingCalc.mapView, routingCalc.route);
        routingCalc.mapView.postInvalidate();

        // Location tracking is paused during the run. onPostExecute and onCancelled turn it back
        // on only when in_navigation is set.
        if (routingCalc.myLocationOverlay != null) {
            // No more tracking the location
            routingCalc.myLocationOverlay.disableMyLocation();
        }
        // Read the polar
        try {
            // The polar named in the "polar" preference is loaded, with a different default for VR
            // and non-VR runs. If the Boat constructor throws, the assignment does not happen and
            // routingCalc.boat keeps whatever it held before.
            if (routingCalc.isVr) {
                routingCalc.boat = new Boat(routingCalc.preferences.getString("polar", "imoca_60_new"));
            } else {
                routingCalc.boat = new Boat(routingCalc.preferences.getString("polar", "sunfast3200.pol"));
            }

        } catch (Exception e) {
            // cannot read the polar file
            Log.e(RoutingCalc.getLogTag(), "Cannot read polar - Exception: " + e.getMessage(), e);
            RoutingCalc.LOGGER.error(RoutingCalc.getLogTag() + e.getMessage());

        }

        // apply wind angle limits to polars
        if (routingCalc.boat != null && routingCalc.minWindAngleLimitUp > 0.0) {
            // Limits are applied only when they narrow the polar: a minimum upwind angle above 0,
            // or a maximum downwind angle below 180 degrees.
            routingCalc.boat.truncateForMinTWAUp(routingCalc.minWindAngleLimitUp);

        }
        if (routingCalc.boat != null && routingCalc.maxWindAngleLimitDown < 180.0) {
            routingCalc.boat.truncateForMaxTWADown(routingCalc.maxWindAngleLimitDown);
        }

        // Check if the boat is OK
        if (routingCalc.boat == null) {
            // With no boat the run cannot go on, so after the alert and the logs the method
            // returns at once. The later steps here call routingCalc.boat.
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.cant_read_polar_file) ;
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);

            if (routingCalc.debug) {
                Log.v(RoutingCalc.getLogTag(), "Error: can't read polar file " + routingCalc.preferences.getString("polar", ""));
            }
            RoutingCalc.LOGGER.debug(RoutingCalc.getLogTag() + " - Error: can't read polar file " + routingCalc.preferences.getString("polar", ""));

            cancel(true);
            return;
        }

        // Check if there are sails in the polar
        if (routingCalc.boat.getSailCount() == 0) {
            // A polar with no sails cancels the run, but there is no return. The route and zone
            // files are still read before the cancelled task stops.
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.cant_find_polar_file);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
            if (routingCalc.debug) {
                Log.v(RoutingCalc.getLogTag(), "Error: can't find polar file " + routingCalc.preferences.getString("polar", ""));
            }
            RoutingCalc.LOGGER.debug("WRouting - Error: can't find polar file " + routingCalc.preferences.getString("polar", ""));

            cancel(true);
        }

        // Read the current grib file if any
        if (routingCalc.useCurrent && routingCalc.gribCurrent) {
            // The current grib path is the external storage directory, then my_grib_directory
            // (default "download"), then grib_current_file. It is kept in routingCalc.polarName,
            // which doInBackground passes on to Current.getCurrent.
            routingCalc.polarName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + routingCalc.preferences.getString("my_grib_directory", "download") + "/" + routingCalc.preferences.getString("grib_current_file", "");
            currentGribFile = routingCalc.routingGrib.readGribFile(routingCalc.polarName);
        }

        // Read the waypoint kml file
        RouteKmlFileReader routeReader = new RouteKmlFileReader();
        // The route KML is read from sailgrib/route under external storage, under the name in the
        // "route" preference. These waypoints feed only the count check below; the leg checks and
        // doInBackground work on routingCalc.route.
        routingCalc.file = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + routingCalc.preferences.getString("route", "Pornic_Baiona.kml"));
        routingCalc.waypoints = routeReader.getWaypoints(routingCalc.file);

        // At least 2 waypoints are needed
        if (routingCalc.waypoints.size() < 2) {
            // A route needs a start and an end, so fewer than two waypoints cancels the run. The
            // route block below is then skipped because it tests isCancelled().
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.please_create_load_valid_route);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
            if (routingCalc.debug) {
                Log.v(RoutingCalc.getLogTag(), "Please create or load a valid route.");
            }
            RoutingCalc.LOGGER.debug("WRouting - Please create or load a valid route.");
            cancel(true);
        }
        if (routingCalc.debug) {
            Log.v(RoutingCalc.getLogTag(), "Number of waypoints in the route : " + routingCalc.waypoints.size());
        }
        RoutingCalc.LOGGER.info("WRouting - Number of waypoints in the route : " + routingCalc.waypoints.size());
        // Coordinates and leg count are cleared so that a skipped route block leaves zeros rather
        // than values from an earlier run.
        routingCalc.startLat = 0;
        routingCalc.startLon = 0;
        routingCalc.endLat = 0;
        routingCalc.endLon = 0;
        routingCalc.legsCount = 0;
        if (routingCalc.route != null && !isCancelled()) {
            // Walks consecutive waypoint pairs, wp and wp + 1; with three waypoints it checks (0,
            // 1) and (1, 2). The tests compare exact double values against fixed marker numbers,
            // so any other coordinate passes. A failed test cancels without breaking the loop, so
            // one run can raise several alerts.
            for (int wp = 0; wp < routingCalc.route.getWaypoints().size() - 1; wp++) {
                routingCalc.startLat = routingCalc.route.getWaypoints().get(wp).getLatitude();
                routingCalc.startLon = routingCalc.route.getWaypoints().get(wp).getLongitude();
                routingCalc.endLat = routingCalc.route.getWaypoints().get(wp + 1).getLatitude();
                routingCalc.endLon = routingCalc.route.getWaypoints().get(wp + 1).getLongitude();
                if (routingCalc.startLat == 0.00001 && routingCalc.startLon == 0.00001 && routingCalc.endLat == 0.00001 && routingCalc.endLon == 0.00001) {
                    String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.please_create_load_valid_route);
                    RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Please set start and end points. Long tap on the desired locations");
                    }
                    RoutingCalc.LOGGER.info("WRouting - Please set start and end points. Long tap on the desired locations");
                    cancel(true);
                }
                if (routingCalc.startLat == 0.0001 || routingCalc.startLon == 0.0001) {
                    String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.please_check_start_parameters);
                    RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Please check your parameters : start coordinates not formated correctly");
                    }
                    RoutingCalc.LOGGER.info("WRouting - Please check your parameters : start coordinates not formated correctly");
                    cancel(true);
                }
                if (routingCalc.endLat == 0.0001 || routingCalc.endLon == 0.0001) {
                    String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.please_check_end_parameters);
                    RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Please check your parameters : end coordinates not formated correctly");
                    }
                    RoutingCalc.LOGGER.info("WRouting - Please check your parameters : end coordinates not formated correctly");
                    cancel(true);
                }
            }

            // After the loop, the fields used per pair are overwritten with the route's overall
            // start, end and leg count. doInBackground uses these for its bounding box and its
            // grib checks.
            routingCalc.legsCount = routingCalc.route.getLegsCount();
            routingCalc.startLat = routingCalc.route.getStartLat();
            routingCalc.startLon = routingCalc.route.getStartLon();
            routingCalc.endLat = routingCalc.route.getEndLat();
            routingCalc.endLon = routingCalc.route.getEndLon();
		    
			// Update Routing panel with start wp lat lon
			RoutingCalc.getEditor(routingCalc).putString("start_latitude",GeoMath.convertLatitudeDectoDegMin(routingCalc.startLat));
			// The degree-minute strings written here feed the routing panel. The whole batch is
			// committed once, below.
			RoutingCalc.getEditor(routingCalc).putString("start_longitude",GeoMath.convertLongitudeDectoDegMin(routingCalc.startLon));
			// Update Routing panel with end wp lat lon
			RoutingCalc.getEditor(routingCalc).putString("end_latitude",GeoMath.convertLatitudeDectoDegMin(routingCalc.endLat));
			RoutingCalc.getEditor(routingCalc).putString("end_longitude",GeoMath.convertLongitudeDectoDegMin(routingCalc.endLon));
			RoutingCalc.getEditor(routingCalc).commit();
        }

        // Read the nogozone kml files
        routingCalc.noGoZones = new ArrayList<NoGoZone>();
        // The list is recreated on every run, so zones from a previous run never remain. It is
        // filled only when the noGoZone option is on.
        if (routingCalc.noGoZone) {
            String[] kmlNoGoZonesFileNameArray = routingCalc.preferences.getString("loaded_nogozone_files", "").split(",");
            String sailGribDirectoryNoGoZone = RoutingCalc.getActivity(routingCalc).getString(R.string.sailgrib_directory);
            // An empty preference splits into one empty string, which fails the length test, so no
            // file is read. Example: "a1.kml,zone2.kml" gives two names; the first must be longer
            // than 2 characters and each name longer than 3 to be read. A null result from the
            // reader is dropped.
            if (kmlNoGoZonesFileNameArray.length > 0 && kmlNoGoZonesFileNameArray[0].length() > 2) {
                for (int i = 0; i < kmlNoGoZonesFileNameArray.length; i++) {
                    if (kmlNoGoZonesFileNameArray[i].length() > 3) {
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + sailGribDirectoryNoGoZone + "/" + kmlNoGoZonesFileNameArray[i]);
                        NoGoZoneKmlFileReader noGoZoneReader = new NoGoZoneKmlFileReader();
                        NoGoZone noGoZone = noGoZoneReader.getNoGoZone(file);
                        if (noGoZone != null) {
                            routingCalc.noGoZones.add(noGoZone);
                        }
                    }
                }
            }
        }

        // Read the slowzone kml files
        routingCalc.slowZones = new ArrayList<SlowZone>();
        // Slow zones follow the same rules as no-go zones. They are read from their own directory
        // resource and kept only when slowZone is on.
        if (routingCalc.slowZone) {
            String[] kmlSlowZonesFileNameArray = routingCalc.preferences.getString("loaded_slowzone_files", "").split(",");
            String sailGribDirectorySlowZone = RoutingCalc.getActivity(routingCalc).getString(R.string.sailgrib_directory_slowzone);
            if (kmlSlowZonesFileNameArray.length > 0 && kmlSlowZonesFileNameArray[0].length() > 2) {
                for (int i = 0; i < kmlSlowZonesFileNameArray.length; i++) {
                    if (kmlSlowZonesFileNameArray[i].length() > 3) {
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + sailGribDirectorySlowZone + "/" + kmlSlowZonesFileNameArray[i]);
                        SlowZoneKmlFileReader slowZoneReader = new SlowZoneKmlFileReader();
                        SlowZone slowZone = slowZoneReader.getSlowZone(file);
                        if (slowZone != null) routingCalc.slowZones.add(slowZone);
                    }
                }
            }
        }

        Log.v(RoutingCalc.getLogTag(), "Finished onPreExecute");
    }

    /**
     * Runs on the UI thread for each publishProgress call, and progress[0] picks the branch. 0
     * starts the run display; 1001 to 1019 and 2000 to 2007 show messages; 1812 and 1813 handle
     * the points cloud and low memory. Any other value is the index of the newest isochrone and
     * triggers a full redraw. progress[1] carries a value such as a time in seconds or a distance
     * in tenths, and progress[3] carries a leg or waypoint index.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // A new formatter set to UTC is built on each call and is used by the ETA and grib-end
        // messages.
        SimpleDateFormat gmt = new SimpleDateFormat("EEE dd MMM yyyy - HH:mm 'UTC'");
        gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 0 : start routing display route info
        if (progress[0] == 0) {
            // Code 0 is sent once, at the start of the first leg. The waypoints are redrawn and
            // the route length is shown with one decimal, so 123.45 appears as 123.5.
            RoutingDraw.drawRouteWaypoints(RoutingCalc.getActivity(routingCalc), routingCalc.mapView, routingCalc.route);
            routingCalc.mapView.postInvalidate();

            String msg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.route_length) + String.format("%.1f", routingCalc.route.getLength()) + " NM";
            routingCalc.makeToast(msg, Toast.LENGTH_LONG);

            // Flurry success log
            RoutingLogger.logFlurryStartWREvent();
        } // 2000 = time until destination
        else if (progress[0] == 2000) {
            // progress[1] holds seconds, and multiplying by 1000L makes the product a long.
            // Example: 3,000,000 seconds becomes 3,000,000,000 ms, which an int product would
            // overflow.
            String msg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.estimated_eta) + gmt.format(progress[1] * 1000L);
            routingCalc.makeToast(msg, Toast.LENGTH_LONG);
        } // 2001 = Waypoint unreachable
        else if (progress[0] == 2001) {
            String errMsg;
            // The advice depends on the wind-limit option: with limits off the user is told to try
            // an extended limit, and with limits on simply to try again.
            if (!routingCalc.windLimits) {
                errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.unreachable_try_extended_limit);
            } else {
                errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.unreachable_try_again);
            }
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 2002 = End of grib file
        else if (progress[0] == 2002) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.over_end_of_grib_file);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 2003 = End of grib file - weather routing continuing
        else if (progress[0] == 2003) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.over_end_of_grib_file_routing_continuing);
            // Code 2003 appends the time of the last grib record. doInBackground sends it once per
            // run, when routing goes on past the end of the file.
            String finalMsg = errMsg + gmt.format(progress[1] * 1000L);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), finalMsg);
        } // 2004 = Stopping, corrupt grib file
        else if (progress[0] == 2004) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.stopping_corrupt_grib_file);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 2005 - Wind is null at this point
        else if (progress[0] == 2005) {
            String toastMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.wind_is_null_at_this_point);
            routingCalc.makeToast(toastMsg, Toast.LENGTH_LONG);
        } // 2006 - Max days limit reached, weather routing stopped
        else if (progress[0] == 2006) {
            String toastMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.max_days_weather_routing_stopped);
            routingCalc.makeToast(toastMsg, Toast.LENGTH_LONG);
        }
        else if (progress[0] == 2007) {
            // Code 2007 is sent when a pivot run finds no pivot isochrone.
            String toastMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.routing_pivot_stopped);
            routingCalc.makeToast(toastMsg, Toast.LENGTH_LONG);
        } // 1001 = Start time before grib file times
        else if (progress[0] == 1001) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.start_time_before_grib_times);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1002 - Start time after grib file times
        else if (progress[0] == 1002) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.start_time_after_grib_times);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1003 - Start point outside grib file
        else if (progress[0] == 1003) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.start_point_outside_grib);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1004 - Destination point outside grib file
        else if (progress[0] == 1004) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.end_point_outside_grib);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1005 - Please check your parameters - coordinates not formatted correctly
        else if (progress[0] == 1005) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.please_check_start_parameters);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1006 - Please check your parameters - coordinates not formatted correctly
        else if (progress[0] == 1006) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.please_check_end_parameters);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1007 - Leg # - Start point on land
        else if (progress[0] == 1007) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.leg_start_point_on_land);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1008 - Leg # - End point on land
        else if (progress[0] == 1008) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.leg_end_point_on_land);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1009 - Please create or load a valid route
        else if (progress[0] == 1009) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.please_create_load_valid_route);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1010 - Error: can't find polar file
        else if (progress[0] == 1010) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.cant_find_polar_file);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1019 - Error: can't read polar file
        else if (progress[0] == 1019) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.cant_read_polar_file);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        }// 1011 - Distance greater than limit for free version
        else if (progress[0] == 1011) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.long_route_more_than_free_version);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } // 1012 - Shoreline Shapefile to display
        else if (progress[0] == 1012) {
            // Code 1012 reports the shapefile chosen in doInBackground, whose description was
            // stored in shoreline_shapefile_desc just before the code was sent. It then reloads
            // the shoreline overlay at its static index.
            String msgShowVector = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.show_vector);
            msgShowVector = msgShowVector + routingCalc.preferences.getString("shoreline_shapefile_desc", RoutingCalc.getContext(routingCalc).getResources().getString(R.string.shapefile_resolution_default));
            routingCalc.makeToast(msgShowVector, Toast.LENGTH_SHORT);

            // Show the shoreline in the mapview
            ShorelineOverlay shorelineOverlay = (ShorelineOverlay) routingCalc.mapView.getOverlays().get(SailGribApp.getStaticOverlayShoreline());
            shorelineOverlay.setShapefile();
            routingCalc.mapView.postInvalidate();

        }// 1013 - Free version - Reached the limit of routing calculation
        else if (progress[0] == 1013) {
            // Code 1013 reports that a free run hit its counter limit and restores part of the
            // screen. The buttons and the seek bar come back only when the date spinner holds more
            // than one date.
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.free_version_max_distance_reached);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
            // Hide the cancel button
            Button cancelBut = (Button) RoutingCalc.getActivity(routingCalc).findViewById(R.id.cancelBut);
            cancelBut.setVisibility(View.INVISIBLE);
            Spinner spinnerDates = (Spinner) RoutingCalc.getActivity(routingCalc).findViewById(R.id.dateSpinner);
            if (spinnerDates.getAdapter().getCount() > 1) {
                // Display buttons
                routingCalc.button1.setVisibility(View.VISIBLE);
                routingCalc.button2.setVisibility(View.VISIBLE);
                routingCalc.button3.setVisibility(View.VISIBLE);
                SeekBar seekBar = (SeekBar) RoutingCalc.getActivity(routingCalc).findViewById(R.id.seekBar);
                seekBar.setVisibility(View.VISIBLE);
            }
            // Enable my location overlay
            if (routingCalc.preferences.getBoolean("in_navigation", false) && routingCalc.myLocationOverlay != null) {
                // Location tracking resumes in navigation mode and is turned off otherwise.
                routingCalc.myLocationOverlay.enableMyLocation();
            } else if (routingCalc.myLocationOverlay != null) {
                routingCalc.myLocationOverlay.disableMyLocation();
            }
            routingCalc.mapView.postInvalidate();
        }

        // 1014 - Remaining routing calculations for free version
        else if (progress[0] == 1014) {
            // Ten free runs are allowed, and routeCounter was set just before code 1014 was sent.
            // Example: a counter of 7 shows 3 remaining.
            int counterLeft = 10 - routeCounter;
            String msg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.remaining_free_routings) + counterLeft;
            routingCalc.makeToast(msg, Toast.LENGTH_LONG);

        } // 1015 - no wind or no route waypoints
        else if (progress[0] == 1015) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.routing_no_wind_or_no_wpt);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        }// 1016 - Waypoint in the land
        else if (progress[0] == 1016) {
            // Code 1016 carries, in progress[3], the index of the waypoint found on land. Its name
            // sits between the two message strings, and each such waypoint raises its own alert.
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.routing_waypoint) + routingCalc.route.getWaypoints().get(progress[3]).getName() +
                    RoutingCalc.getContext(routingCalc).getResources().getString(R.string.routing_waypoint_on_land2);
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        }// 1017 - Update start pos
        else if (progress[0] == 1017) {
            // Codes 1017 and 1018 follow a change of the first waypoint, so the route markers are
            // redrawn at the new start.
            String msg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.tracking_updated_start_position);
            routingCalc.makeToast(msg, Toast.LENGTH_LONG);
            // Display points of the updated route
            RoutingDraw.drawRouteWaypoints(RoutingCalc.getActivity(routingCalc), routingCalc.mapView, routingCalc.route);
            routingCalc.mapView.postInvalidate();
        }// 1018 - Update start pos (new WP)
        else if (progress[0] == 1018) {
            String msg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.update_start_position_new_wp);
            routingCalc.makeToast(msg, Toast.LENGTH_LONG);
            RoutingDraw.drawRouteWaypoints(RoutingCalc.getActivity(routingCalc), routingCalc.mapView, routingCalc.route);
            routingCalc.mapView.postInvalidate();
        }
        else if (progress[0] == 1019) {
            String msg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.start_position_updated);
            routingCalc.makeToast(msg, Toast.LENGTH_LONG);
            routingCalc.mapView.postInvalidate();
        }
        // 1812 - draw the points cloud
        else if (progress[0] == 1812) {

            // Draws the stored points cloud for isochrones 1 through progress[1], only when
            // draw_points_cloud is on. doInBackground keeps the unselected points in that case.
            if (routingCalc.preferences.getBoolean("draw_points_cloud", false)) {
                for (int i = 1; i <= progress[1]; i++) {
                    routingCalc.run.drawPointsCloud(i);
                }
            }
        }
        // 1813 - low memory
        else if (progress[0] == 1813) {
            String errMsg = RoutingCalc.getContext(routingCalc).getResources().getString(R.string.routing_low_memory);
            // The two memory values from doInBackground are appended as "(free / total)" with Mb
            // labels, for example "(40Mb / 256Mb)".
            errMsg = errMsg+"("+progress[1]+"Mb / "+ progress[2]+"Mb)";
            RoutingTools.buildAlert(RoutingCalc.getActivity(routingCalc), errMsg);
        } else {
            // Remove all overlays on the map except the first static ones
            List<Overlay> overlays = routingCalc.mapView.getOverlays();
            // Any other code is an isochrone index. Every dynamic overlay is removed and
            // isochrones 1 through progress[0] are drawn again, so each update costs more as the
            // run grows. Isochrone 0 holds only the start and end points and is never drawn as an
            // isochrone.
            int numberOfOverlays = overlays.size();
            for (int i = numberOfOverlays - 1; i > SailGribApp.getStaticOverlaysLastIndex(); i--) {
                overlays.remove(i);
            }
            try {
                // The overlays were just removed, so the map-center target overlay is taken again
                // from its static index and kept from drawing.
                routingCalc.mapCenterTargetOverlay = (MapCenterTargetOverlay) overlays.get(SailGribApp.getStaticOverlayMapcentertarget());
                routingCalc.mapCenterTargetOverlay.disableDrawing();
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(RoutingCalc.getLogTag(), "ArrayIndexOutOfBoundsException: " + e.getMessage(), e);
                RoutingCalc.LOGGER.error("WeatherRoutingCalc onProgressUpdate ArrayIndexOutOfBoundsException: " + e.getMessage());

            }


            // button3 is taken out of the layout while isochrones are drawn. onPostExecute and
            // onCancelled make it visible again.
            routingCalc.button3.setVisibility(View.GONE);
            // reset the overlays indexes
            RoutingCalc.getEditor(routingCalc).putInt("gcolMapOverlayStartIndex", 0);
            RoutingCalc.getEditor(routingCalc).putInt("gcolMapOverlayEndIndex", 0);
            RoutingCalc.getEditor(routingCalc).putInt("myRouteWaypointsOverlayId", 0);
            RoutingCalc.getEditor(routingCalc).commit();

            RoutingDraw.drawRouteWaypoints(RoutingCalc.getActivity(routingCalc), routingCalc.mapView, routingCalc.route);

            // Draw the isochrone only the ones over 3NM from finish
            if (routingCalc.preferences.getBoolean("draw_isochrone", true)) {
                // Isochrones whose distance to the waypoint is 3 or less are skipped, so the
                // crowded shapes near the finish are not drawn. The same test applies to the pivot
                // points, the VR isochrones and the segments below.
                for (int i = 1; i <= progress[0]; i++) {
                    if (routingCalc.run.getIsochrones().get(i).getDistanceToWaypoint() > 3.0) {
                        routingCalc.run.drawIsochrone(i);
                    }
                }
            }

            // Draw the isochrone pivot points
            if (routingCalc.preferences.getBoolean("draw_isochrone_pivot_points", true) && !routingCalc.preferences.getBoolean("is_vr", false)) {
                // Pivot points are drawn for non-VR runs only; VR runs draw their own wind-shift
                // points below.
                for (int i = 1; i <= progress[0]; i++) {
                    if (routingCalc.run.getIsochrones().get(i).getDistanceToWaypoint() > 3.0) {
                        routingCalc.run.drawPivotIsochronePoints(i);
                    }
                }
            }

            // Draw the VR isochrones
            if (routingCalc.preferences.getBoolean("is_vr", false) && routingCalc.preferences.getBoolean("draw_isochrone", true)) {
                for (int i = 1; i <= progress[0]; i++) {
                    if (routingCalc.run.getIsochrones().get(i).getDistanceToWaypoint() > 3.0) {
                        routingCalc.run.drawVrWindShiftIsochrone(i);
                    }
                }
            }

            // Draw the VR isochrones pivot points
            if (routingCalc.preferences.getBoolean("is_vr", false) && routingCalc.preferences.getBoolean("draw_isochrone", true)) {
                // Both VR blocks test the same two preferences, so the VR isochrones and their
                // points appear or disappear together.
                for (int i = 1; i <= progress[0]; i++) {
                    if (routingCalc.run.getIsochrones().get(i).getDistanceToWaypoint() > 3.0) {
                        routingCalc.run.drawVrWindShiftIsochronePoints(i);
                    }
                }
            }

            // Draw the VR pivot point
            if (routingCalc.preferences.getBoolean("isPivotWr", false)) {
                // The pivot point appears only while isPivotWr is set. onPostExecute clears that
                // flag after a pivot run that produced isochrones.
                routingCalc.run.drawVrPivotPoint();
            }

			// Draw the positions of the VR Boat
			if (routingCalc.preferences.getBoolean("is_vr", false)
					&& routingCalc.positionFile != null){
				// The VR boat path needs the position file; without it nothing is drawn.
				routingCalc.run.drawVrPath(routingCalc.positionFile);
			}
            
            // Draw the isochrones segments only the ones over 3NM from finish
            if (routingCalc.preferences.getBoolean("draw_isochrone_segment", false)) {
                for (int i = 1; i <= progress[0]; i++) {
                    if (routingCalc.run.getIsochrones().get(i).getDistanceToWaypoint() > 3.0) {
                        routingCalc.run.drawIsochroneSegments(i);
                    }
                }
            }
            // Draw the best route and the course data
            routingCalc.run.drawBestRoute(progress[0]);
            // The best route and the course data are drawn up to the newest isochrone, with
            // progress[3] naming the leg.
            routingCalc.run.drawCourseData(progress[0],progress[3],routingCalc.route);
            routingCalc.mapView.postInvalidate();
        }


        // If a leg has been calculated, draw its best route
        if (progress[2] == 1) {
            // doInBackground sets progress[2] to 1 for the isochrone in which the waypoint was
            // reached. The best route is then drawn once more, after whichever branch ran.
            routingCalc.run.drawBestRoute(progress[0]);
            routingCalc.mapView.postInvalidate();
        }

    }

    /**
     * Called on the UI thread instead of onPostExecute when the task was cancelled, for example by
     * a failed check, a free-version limit or low memory. It clears runningWr and turns the
     * context menu back on. It writes no result files and leaves track_boat and the free counter
     * unchanged. Unlike onPostExecute, it shows the date spinner, the seek bar and all four
     * buttons without checking how many dates exist.
     */
    @Override
    protected void onCancelled(Void result) {
        Log.d(RoutingCalc.getLogTag(), "WR canceled.");
        RoutingCalc.LOGGER.debug("WeatherRoutingCalc onCancelled");

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(RoutingCalc.getContext(routingCalc));


        RoutingCalc.getEditor(routingCalc).putBoolean("runningWr", false);
        RoutingCalc.getEditor(routingCalc).putBoolean("context_menu", true);
        RoutingCalc.getEditor(routingCalc).commit();

        // Hide the cancel button
        Button cancelBut = (Button) RoutingCalc.getActivity(routingCalc).findViewById(R.id.cancelBut);
        cancelBut.setVisibility(View.INVISIBLE);

        // Tracking comes back only in navigation mode and only when a location overlay exists.
        if (preferences.getBoolean("in_navigation", false) && routingCalc.myLocationOverlay != null) {
            routingCalc.myLocationOverlay.enableMyLocation();
        }


        Spinner spinnerDates = (Spinner) RoutingCalc.getActivity(routingCalc).findViewById(R.id.dateSpinner);

        spinnerDates.setVisibility(View.VISIBLE);
        SeekBar seekBar = (SeekBar) RoutingCalc.getActivity(routingCalc).findViewById(R.id.seekBar);
        seekBar.setVisibility(View.VISIBLE);
        // Display buttons
        routingCalc.button1.setVisibility(View.VISIBLE);
        routingCalc.button2.setVisibility(View.VISIBLE);
        routingCalc.button3.setVisibility(View.VISIBLE);
	    routingCalc.button4.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the UI thread after doInBackground returns without cancellation. This includes
     * runs stopped by the grib end, a corrupt file or the day limit, which end with break rather
     * than cancel. It closes the timed analytics event, updates the free counter, writes the
     * result files and restores the screen.
     */
    @Override
    protected void onPostExecute(Void result) {

        FlurryAgent.endTimedEvent("Weather_Routing_Calc");

        RoutingCalc.getEditor(routingCalc).putBoolean("runningWr", false);
        RoutingCalc.getEditor(routingCalc).commit();

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(RoutingCalc.getContext(routingCalc));
	    
        // The install date is stored as a string of milliseconds. A missing value parses as 0,
        // which is below the threshold below, so the counter is left alone.
        Long firstInstalledDate = Long.parseLong(preferences.getString("sailgrib_first_intalled_date","0"));

        // Increment the counter if finished and distance > 50NM (for
        // trial version only)
        if ((routingCalc.freeOrPaid == 0) && (!routingCalc.isPremium) && (legDistance > 50) && (firstInstalledDate > 1386028800000L)) {
            // The counter moves only for free, non-premium installs whose last routed leg was
            // longer than 50 and whose install date is after the fixed threshold. The larger of
            // the preference and the internal file is used, so the count survives if one store is
            // cleared. Example: a preference of 3 and a file value of 5 leave the preference at 6,
            // while the file receives 5.
            int sgbFreeCounterValue = preferences.getInt("sailgrib_free_counter_over_50nm", 0);
            int savedSailGribCounterValue = 0;
            // A NullPointerException from the file read is logged, and the file's value counts as
            // 0.
            try {
                savedSailGribCounterValue = RoutingCounter.readFileCounterFromInternalStorage("cntsgb.txt");
            } catch (NullPointerException e) {
                Log.e(RoutingCalc.getLogTag(), "NullPointerException: "+e.getMessage(),e);
                RoutingCalc.LOGGER.error("WeatherRoutingCalc onPostExecute NullPointerException: " + e.getMessage());
            }

            RoutingCalc.getEditor(routingCalc).putInt("sailgrib_free_counter_over_50nm",
                    (Math.max(sgbFreeCounterValue, savedSailGribCounterValue) + 1));
            RoutingCalc.getEditor(routingCalc).commit();
            // Write to file the maximum counter value
            RoutingCounter.writeFileCounterToInternalStorage("cntsgb.txt",
                    Math.max(sgbFreeCounterValue, savedSailGribCounterValue));
        }

        // track_boat is switched on and the long-tap menu is turned back on now that the run has
        // finished.
        RoutingCalc.getEditor(routingCalc).putBoolean("track_boat", true);
        RoutingCalc.getEditor(routingCalc).putBoolean("context_menu", true);
        RoutingCalc.getEditor(routingCalc).commit();

        // Create the string for the date in UTC
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // One UTC stamp in the form yyyyMMdd_HHmmss names every output file of this run. The KML,
        // GPX and Excel files and the file name saved below all share it.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateTimeString = dateFormat.format(Calendar.getInstance().getTime());
        // Write The kml Routing file
        if (routingCalc.run.getIsochrones().size() > 1) {
            // Files are written only when the run holds more than isochrone 0, that is, when at
            // least one isochrone was computed.
            RoutingTools.WriteRoutingKMLFile(routingCalc.run, currentDateTimeString);

            // Write the gpx file
            if (preferences
                    .getBoolean("create_route_gpx_file", false)) {
                // The GPX and Excel outputs each follow their own preference, and both are off by
                // default.
                RoutingTools.WriteRouteGPXFile(routingCalc.run, currentDateTimeString);
            }


            // Write the excel file
            if (preferences
                    .getBoolean("create_route_excel_file", false)) {
                RoutingTools.WriteRouteExcelFile(routingCalc.run, currentDateTimeString);
            }

            if (routingCalc.isVr) {
                // Write the Virtual Regatta file
                DateTime date = new DateTime().withZone(DateTimeZone.UTC);
                // The VR file name uses the device's default time zone, unlike the UTC stamp
                // above. It starts with the position file's pseudo when there is one, and with
                // "vrTools_" otherwise.
                DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd_HHmmss");

                VRTools vrTools = new VRTools(routingCalc.run, routingCalc.positionFile);
                // if a pseudo exists write the file name with the pseudo
                String vrFilename;
                if (routingCalc.positionFile != null) {
                    vrFilename = routingCalc.positionFile.getPseudo()+"_"+fmt.print(date.withZone(DateTimeZone.getDefault()))+".txt";
                } else {
                    vrFilename = "vrTools_"+fmt.print(date.withZone(DateTimeZone.getDefault()))+".txt";
                }
                // A write failure is shown as a toast and does not stop the file-name bookkeeping
                // below.
                try {
                    vrTools.writeVRToolsFile(vrFilename);
                } catch (IOException e) {
                    e.printStackTrace();
                    routingCalc.makeToast("Cannot write file " + vrFilename + ": " + e.getMessage(), Toast.LENGTH_LONG);
                }
            }

            // Save the new Routing file name to the preferences and add it to loaded_routing_files
            String loadedFilesNames = preferences.getString("loaded_routing_files", "");
            // The name is "wr_", then the route file name up to its first dot, then the UTC stamp.
            // Example: route "Pornic_Baiona.kml" with stamp S gives "wr_Pornic_Baiona_S.kml". The
            // name goes at the front of loaded_routing_files, and a list of 4 characters or fewer
            // counts as empty and is replaced.
            String currentFileName = "wr_" + preferences.getString("route", "").split("\\.")[0] + "_" + currentDateTimeString + ".kml";
            String updatedFilesNames = "";
            if (loadedFilesNames.length() > 4) {
                updatedFilesNames = currentFileName + "," + loadedFilesNames;
            } else {
                updatedFilesNames = currentFileName;
            }
            RoutingCalc.getEditor(routingCalc).putString("last_calculated_routing_file", currentFileName);
            RoutingCalc.getEditor(routingCalc).putString("loaded_routing_files", updatedFilesNames);
            RoutingCalc.getEditor(routingCalc).commit();

            // Reset the properties PivotWr to get back the complete display of the best route
            if (preferences.getBoolean("isPivotWr", false)) {

                // Reset to true
                RoutingCalc.getEditor(routingCalc).putBoolean("resetPivotWr", true);
                // After a pivot run, the pivot flag is cleared and resetPivotWr is set, so the
                // next run starts from the beginning. onPreExecute sets resetPivotWr back to
                // false.
                RoutingCalc.getEditor(routingCalc).commit();
                RoutingCalc.getEditor(routingCalc).putBoolean("isPivotWr", false);
                RoutingCalc.getEditor(routingCalc).commit();
            }

        }

        // Hide the cancel button
        Button cancelBut = (Button) RoutingCalc.getActivity(routingCalc).findViewById(R.id.cancelBut);
        cancelBut.setVisibility(View.INVISIBLE);

        // Show the spinner
        Spinner spinnerDates = (Spinner) RoutingCalc.getActivity(routingCalc).findViewById(R.id.dateSpinner);
        // The date spinner is refilled from the routing start time plus 1 ms, the same value
        // doInBackground used as legStartTime, and the position it returns is selected.
        spinnerDates.setVisibility(View.VISIBLE);

        // Populate the date spinner
        spinnerDates.setSelection(DateSpinner.populateDatesSpinner(spinnerDates,
                RoutingTools.initializeStartTime(preferences.getString("start_date_time_utc", "")).getTime() + 1));

        // The seek bar and the buttons are shown only when there is more than one date to step
        // through.
        if (spinnerDates.getAdapter().getCount() > 1) {
            // Display seek bar
            SeekBar seekBar = (SeekBar) RoutingCalc.getActivity(routingCalc).findViewById(R.id.seekBar);
            seekBar.setVisibility(View.VISIBLE);

            // Display buttons
            routingCalc.button1.setVisibility(View.VISIBLE);
            routingCalc.button2.setVisibility(View.VISIBLE);

            routingCalc.button3.setVisibility(View.VISIBLE);
	        routingCalc.button4.setVisibility(View.VISIBLE);
        }

        // Enable my location overlay if in navigation
        if (preferences.getBoolean("in_navigation", false) && routingCalc.myLocationOverlay != null) {
            routingCalc.myLocationOverlay.enableMyLocation();
        }

    }

    /**
     * Runs on a worker thread. It reads the grib files and sets the land-check area and shapefile.
     * It may move the route's first waypoint to the boat's position, then checks the waypoints,
     * the start time and the grib coverage, and finally loops over legs and isochrones. A failed
     * check publishes a code and cancels without returning; later steps test isCancelled(), and
     * the main loop starts only if the task is still live.
     */
    @Override
    protected Void doInBackground(Void... args) {

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(RoutingCalc.getContext(routingCalc));

        // Wall-clock start, used for the debug timings and for routingCalc.routingDuration at the
        // end.
        long startTime = System.currentTimeMillis();

        // Great-circle routing narrows the sweep to 2 degrees. Each leg sets these again, with a
        // sector angle of 1.
        if (routingCalc.greatCircleRouting) {
            routingCalc.overallSweepAngle = 2;
            routingCalc.bearingSectorAngle = 2;
        }
        // The starting sail defaults to "jib". A VR start update below may replace it with the
        // sail held in the position file.
        String startSail = preferences.getString("start_sail", "jib");
        boolean landAvoidanceBool = routingCalc.landAvoidance;
	    // Read once here. The isochrone loop fetches times and records from file 2 only when this
	    // is on.
	    boolean secondWindFileUse = preferences.getBoolean("wind_gribfile_2_use", false);
        // Read the wind grib file if constantWind is not selected
        if (!routingCalc.constantWind) {
            RoutingCalc.LOGGER.info("WRouting - Reading wind grib file #1");
            // File #1 is read from the full path stored in wind_gribfile_name. File #2's path is
            // built below from the storage directory, my_grib_directory and the file's name.
            windGribFile = routingCalc.routingGrib.readGribFile(preferences.getString("wind_gribfile_name",""));
            Log.i(RoutingCalc.getLogTag(),"WRouting - Reading wind grib file #1: "+preferences.getString("wind_gribfile_name",""));
            RoutingCalc.LOGGER.info("WRouting - Finished reading wind grib file #1: "+preferences.getString("wind_gribfile_name",""));

	        secondWindGribFile = null;
	        if (secondWindFileUse) {
		        if (preferences.getString("wind_gribfile_2_name","").length() > 4) {
			        String sailgribDir = preferences.getString("my_grib_directory", "download");
			        // This windGribFile is a local String holding the path. Inside this block it
			        // hides the GribFile field of the same name.
			        String windGribFile = Environment.getExternalStorageDirectory() + "/" + sailgribDir + "/" + preferences.getString("wind_gribfile_2_name", "");
			        RoutingCalc.LOGGER.info("WRouting - Reading wind grib file #2: "+windGribFile);
			        Log.i(RoutingCalc.getLogTag(),"WRouting - Reading wind grib file #2: "+windGribFile);
			        secondWindGribFile = routingCalc.routingGrib.readGribFile(windGribFile);

		        } else {
			        RoutingCalc.LOGGER.info("WRouting - wind grib file #2 is null");
		        }
	        }

        }

        // If there is a wind grib file but there is no wind data inside, do not continue
        if (!routingCalc.routingGrib.isTypeIn("ugrd") && !routingCalc.constantWind) {
            // With constant wind off, a grib without the "ugrd" type holds no usable wind, so the
            // run is cancelled with code 1015.
            publishProgress(new Integer[]{1015, 0, 0, 0});
            cancel(true);
                if (routingCalc.debug) {
                    Log.v(RoutingCalc.getLogTag(), "Grib has no wind");
                }
                RoutingCalc.LOGGER.info("WRouting - Grib has no wind");
        }

        // Check if there's no waypoints
        if (routingCalc.route.getWaypoints().size() == 0) {
            // An empty route also ends with 1015, the shared "no wind or no waypoint" message.
            publishProgress(new Integer[]{1015, 0, 0, 0});
            cancel(true);
                if (routingCalc.debug) {
                    Log.v(RoutingCalc.getLogTag(), "Route has no waypoint");
                }
                RoutingCalc.LOGGER.info("WRouting - Route has no waypoint");
        }

        // Reading the GSHSS shapefile - choose the one to use
        int shorelineShapefileId = Integer.parseInt(preferences.getString("shoreline", "0"));
        // Set the latlon bounds to draw vector maps
        double mmMinLat = Math.min(routingCalc.startLat, routingCalc.endLat);
        // The land-check box starts from the start and end set in onPreExecute and, with land
        // avoidance on, is widened by every waypoint. Example: start 47, -2 and end 42, -9 with a
        // waypoint at 45, -10 give latitudes 42 to 47 and longitudes -10 to -2.
        double mmMaxLat = Math.max(routingCalc.startLat, routingCalc.endLat);
        double mmMinLon = Math.min(routingCalc.startLon, routingCalc.endLon);
        double mmMaxLon = Math.max(routingCalc.startLon, routingCalc.endLon);

        // Check the route waypoints to set the area bounds accordingly
        if ((routingCalc.route != null) && (routingCalc.landAvoidance) && !isCancelled()) {
            int i = 0;
            while (i < routingCalc.route.getWaypointsCount()) {
                mmMinLat = Math.min(mmMinLat, routingCalc.route.getWaypoints().get(i).getLatitude());
                mmMaxLat = Math.max(mmMaxLat, routingCalc.route.getWaypoints().get(i).getLatitude());
                mmMinLon = Math.min(mmMinLon, routingCalc.route.getWaypoints().get(i).getLongitude());
                mmMaxLon = Math.max(mmMaxLon, routingCalc.route.getWaypoints().get(i).getLongitude());

                i++;
            }
        }

        // Calculate number of segments automatically based on distance from start to finish.
        double gridDistance = GeoMath.distance(mmMinLat, mmMinLon, mmMaxLat, mmMaxLon);
        // numSegments scales with the diagonal of that box and is passed to the shapefile reader.
        // Above 600 it is the distance divided by 200, truncated, so 1000 gives 5; at 600 or less
        // it is 3.
        int numSegments;
        if (gridDistance > 600.0) {
            numSegments = (int) (gridDistance / 200.0);
        } else {
            numSegments = 3;
        }

        // SHORELINE SETUP
        routingCalc.shoreline = new Shoreline(shorelineShapefileId, mmMinLat, mmMinLon, mmMaxLat, mmMaxLon);
        // the shapefile is read only if landAvoidance is checked
        String shapefileSelectedName = "sailgrib/shapefile/GSHHS_l_L1_clipped.shp"; // default

        // A Shoreline is built on every run, but its shapefile choice is used only under land
        // avoidance. Otherwise the default name and type 0 go on to the debug output and the loop.
        int shapefileType = 0;
        if ((routingCalc.landAvoidance) && (!isCancelled())) {
            // SHAPEFILE CHOICE
            shapefileSelectedName = routingCalc.shoreline.getInShapefile();
            // The chosen shapefile's description, id and file name are saved so that the 1012
            // toast in onProgressUpdate can show them.
            int shapefileSelectedId = routingCalc.shoreline.getShapefileId();
            String shapefileLabel = routingCalc.shoreline.getShapefileDesc();
            shapefileType = routingCalc.shoreline.getShapefileType();

            // Set up information for current selected shapefile.
            RoutingCalc.getEditor(routingCalc).putString("shoreline_shapefile_desc",shapefileLabel);
            RoutingCalc.getEditor(routingCalc).putInt("shoreline_shapefile_id", shapefileSelectedId);
            RoutingCalc.getEditor(routingCalc).putString("shoreline_filename", shapefileSelectedName);
            RoutingCalc.getEditor(routingCalc).commit();

            // post a Toast to let the user know which shapefile is being used.
            publishProgress(new Integer[]{1012, shapefileSelectedId, 0, 0});

        }

        // Read the land shapefile
        if ((routingCalc.landAvoidance) && (!isCancelled())) {
            // The instance is not kept; the land checks below go through static ShorelineShapefile
            // methods.
            new ShorelineShapefile(mmMinLat, mmMinLon, mmMaxLat, mmMaxLon, numSegments, shapefileSelectedName, shapefileType);
        }

        // Update the start position if the boat is at sea - Nmea
        if (preferences.getBoolean("update_start_position_if_at_sea", false) && !routingCalc.isVr) {
            // For non-VR runs the start moves to the boat's position. It comes from the last NMEA
            // track entry when NMEA is on and gps_source is not 0, and otherwise from the last
            // known position of routingCalc.bestProvider.
            Location location = null;
            // Check if nmea running and use it if it is
            if (preferences.getBoolean("nmea_enabled", false) && Integer.parseInt(preferences.getString("gps_source", "0")) != 0) {
                // Get the last saved location from the nmea logging
                DB_track db_track = new DB_track(RoutingCalc.getContext(routingCalc));
                location = db_track.getLastSavedLocation();
            } else {
                // get the last known location
                if (routingCalc.bestProvider != null) {
					// Permissions are only checked here, not requested
					if (ActivityCompat.checkSelfPermission(RoutingCalc.getContext(routingCalc), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(RoutingCalc.getContext(routingCalc), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					}
                    location = routingCalc.locationManager.getLastKnownLocation(routingCalc.bestProvider);
                }
            }
            // If a location has been found and is at sea, update the route and copy the existing route and save it
            if (location != null && routingCalc.landAvoidance
                    && ShorelineShapefile.checkAtSeaNum(location.getLatitude(), location.getLongitude()) == 1) {
                // The start moves only when land avoidance is on and the position tests at sea
                // (result 1). First, the route file named after the route is copied to a
                // UTC-stamped backup; for a route named R this is R_yyyyMMdd_HHmmss.kml. A failed
                // copy is logged and the update goes on.
                File sourceFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route", routingCalc.route.getName() + ".kml");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Calendar gmt = Calendar.getInstance();
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String destFileName = routingCalc.route.getName() + "_" + dateFormat.format(gmt.getTime()) + ".kml";
                File destinationFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route", destFileName);

                // Save the existing file as back up
                try {
                    FileUtil.copy(sourceFile, destinationFile);
                } catch (IOException e) {
					Log.e(RoutingCalc.getLogTag(),"IOException: "+e.getMessage(),e);
                    RoutingCalc.LOGGER.error("com.sailgrib.WeatherRoutingCalc IOException: " + e.getMessage());
                }

                // Update the route and save it
                routingCalc.route.getWaypoints().get(0).setLatitude(location.getLatitude());
                // Only the first waypoint changes. The start fields are reread from the route,
                // saved for the panel and written back to the file read in onPreExecute, and code
                // 1017 tells the UI to redraw.
                routingCalc.route.getWaypoints().get(0).setLongitude(location.getLongitude());
                routingCalc.startLat = routingCalc.route.getStartLat();
                routingCalc.startLon = routingCalc.route.getStartLon();

	            // Update Routing panel with start wp lat lon
                RoutingCalc.getEditor(routingCalc).putString("start_latitude",
                        GeoMath.convertLatitudeDectoDegMin(routingCalc.startLat));
                RoutingCalc.getEditor(routingCalc).putString("start_longitude",
                        GeoMath.convertLongitudeDectoDegMin(routingCalc.startLon));
                RoutingCalc.getEditor(routingCalc).commit();

                try {
                    RouteKmlFileWriter.writeKmlRouteFile(routingCalc.route.getName(), routingCalc.route.getWaypoints(), routingCalc.file);
                } catch (IOException e) {
					Log.e(RoutingCalc.getLogTag(),"IOException: "+e.getMessage(),e);
                    RoutingCalc.LOGGER.error("MyRouteEditActivity onCreate ExcIOExceptioneption: " + e.getMessage());
                }
                // Save the time
                routingCalc.saveCurrentStartTime();
                
		        publishProgress(new Integer[]{ 1017, 0, 0, 0 });

            }
        } // Update the start position if at sea  - Vr
        else if (preferences.getBoolean("update_start_position_if_at_sea", false) && routingCalc.isVr) {
            // VR read the positionFile to get the new start position
            File sourceFile = null;
            // VR runs take the new start and the starting sail from the position file, and only
            // when it holds at least one path point. Land avoidance is not required here.
            File destinationFile = null;
            if (routingCalc.positionFile != null && (routingCalc.positionFile.getPathPoints().size() > 0)) {
                sourceFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route", routingCalc.route.getName() + ".kml");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Calendar gmt = Calendar.getInstance();
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String destFileName = routingCalc.route.getName() + "_" + dateFormat.format(gmt.getTime()) + ".kml";
                destinationFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route", destFileName);

                // Save the existing file as back up
                try {
                    // As for non-VR runs, the route file is copied to a UTC-stamped backup before
                    // it is rewritten; a failed copy is only logged.
                    FileUtil.copy(sourceFile, destinationFile);
                } catch (IOException e) {
					Log.e(RoutingCalc.getLogTag(),"IOException: "+e.getMessage(),e);
                    RoutingCalc.LOGGER.error("com.sailgrib.WeatherRoutingCalc IOException: " + e.getMessage());
                }

                // Update the route and save it
				if (routingCalc.positionFile != null){
					routingCalc.route.getWaypoints().get(0).setLatitude(routingCalc.positionFile.getPosition().getLatitude());
					routingCalc.route.getWaypoints().get(0).setLongitude(routingCalc.positionFile.getPosition().getLongitude());
				}
                // The start is reread from the route after the move, and the position's sail
                // replaces the default starting sail.
                routingCalc.startLat = routingCalc.route.getStartLat();
                routingCalc.startLon = routingCalc.route.getStartLon();
				if (routingCalc.positionFile != null){
                	startSail = routingCalc.positionFile.getPosition().getSailName();
				}
		        // Update Routing panel with start wp lat lon
		        RoutingCalc.getEditor(routingCalc).putString("start_latitude",
				        GeoMath.convertLatitudeDectoDegMin(routingCalc.startLat));
		        RoutingCalc.getEditor(routingCalc).putString("start_longitude",
				        GeoMath.convertLongitudeDectoDegMin(routingCalc.startLon));
		        RoutingCalc.getEditor(routingCalc).commit();
		        
                try {
                    RouteKmlFileWriter.writeKmlRouteFile(routingCalc.route.getName(), routingCalc.route.getWaypoints(), routingCalc.file);
                } catch (IOException e) {
					Log.e(RoutingCalc.getLogTag(),"IOException: "+e.getMessage(),e);
                    RoutingCalc.LOGGER.error("MyRouteEditActivity onCreate ExcIOExceptioneption: " + e.getMessage());
                }
                // Save the time
                routingCalc.saveStartTimeFromPosition();

			    // Code 1017 makes onProgressUpdate redraw the moved start.
			    publishProgress(new Integer[]{ 1017, 0, 0, 0 });
            }
        }

        // Check if waypoint on land
        if ((routingCalc.route != null) && (!isCancelled()) && (routingCalc.landAvoidance)) {
            // Every waypoint is tested, not just the leg ends, and a result of 0 counts as land.
            // Each waypoint on land raises its own 1016 alert with its index in progress[3], and
            // the run is cancelled without leaving the loop.
            for (int wp = 0; wp < routingCalc.route.getWaypointsCount(); wp++) {
                routingCalc.startLat = routingCalc.route.getWaypoints().get(wp).getLatitude();
                routingCalc.startLon = routingCalc.route.getWaypoints().get(wp).getLongitude();
                if (ShorelineShapefile.checkAtSeaNum(routingCalc.startLat, routingCalc.startLon) == 0) {
                    publishProgress(new Integer[]{1016, 0, 0, wp});
                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Leg " + (wp + 1) + " / Waypoint in land / " + wp + " / Lat:" + routingCalc.startLat + " / Lon:" + routingCalc.startLon);
                    }
                    RoutingCalc.LOGGER.info("WRouting - Leg " + (wp + 1) + " / Waypoint in land / " + wp + " / Lat:" + routingCalc.startLat + " / Lon:" + routingCalc.startLon);
                    cancel(true);
                }
            }

            // startLat and startLon served as scratch in the loop above, so the route's real
            // start, end and leg count are restored and saved for the panel.
            routingCalc.legsCount = routingCalc.route.getLegsCount();
            routingCalc.startLat = routingCalc.route.getStartLat();
            routingCalc.startLon = routingCalc.route.getStartLon();
            routingCalc.endLat = routingCalc.route.getEndLat();
            routingCalc.endLon = routingCalc.route.getEndLon();

            // Update Routing panel with start wp lat lon
            RoutingCalc.getEditor(routingCalc).putString("start_latitude",
                    GeoMath.convertLatitudeDectoDegMin(routingCalc.startLat));
            RoutingCalc.getEditor(routingCalc).putString("start_longitude",
                    GeoMath.convertLongitudeDectoDegMin(routingCalc.startLon));
            // Update Routing panel with end wp lat lon
            RoutingCalc.getEditor(routingCalc).putString("end_latitude",
                    GeoMath.convertLatitudeDectoDegMin(routingCalc.endLat));
            RoutingCalc.getEditor(routingCalc).putString("end_longitude",
                    GeoMath.convertLongitudeDectoDegMin(routingCalc.endLon));
            RoutingCalc.getEditor(routingCalc).commit();
        }

        // Display routing start time
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        SimpleDateFormat gmtwithmsec = new SimpleDateFormat("HH:mm:ss.SSS");
        gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        gmtwithmsec.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The start time comes from start_date_time_utc, and adding 1 ms gives legStartTime;
        // onPostExecute uses the same value when filling the date spinner. routingStartTime keeps
        // this value for the whole run, and the VR elapsed-hour count reads it.
        Date date = RoutingTools.initializeStartTime(preferences.getString("start_date_time_utc", ""));
        routingCalc.legStartTime = date.getTime() + 1L;
        routingCalc.routingStartTime = routingCalc.legStartTime;

        // Check data for start position and destination position are inside
        // grib file
        long prevGribTime = 0;
        long nextGribTime = 0;
        long prevGribTime_2 = 0;
        long nextGribTime_2 = 0;
        if (!routingCalc.constantWind) {
            // Grib times are looked up at legStartTime shifted back by the wind offset. Example:
            // an offset of 30 minutes looks 1,800,000 ms earlier. A result of 0 means there is no
            // record on that side.
            prevGribTime = routingCalc.routingGrib.getPrevWindGribTime(1, routingCalc.legStartTime - routingCalc.gribWindMinutesOffset * 60 * 1000,"ugrd");
            nextGribTime = routingCalc.routingGrib.getNextWindGribTime(1, routingCalc.legStartTime - routingCalc.gribWindMinutesOffset * 60 * 1000,"ugrd");
            if (routingCalc.debugGrib) {
                Log.d(RoutingCalc.getLogTag(), "prevGribTime = " + prevGribTime);
            }
            if (routingCalc.debugGrib) {
                Log.d(RoutingCalc.getLogTag(), "nextGribTime = " + nextGribTime);
            }

            // Grib file wind 2
            prevGribTime_2 = routingCalc.routingGrib.getPrevWindGribTime(2,routingCalc.legStartTime - routingCalc.gribWindMinutesOffset * 60 * 1000,"ugrd");
            nextGribTime_2 = routingCalc.routingGrib.getNextWindGribTime(2,routingCalc.legStartTime - routingCalc.gribWindMinutesOffset * 60 * 1000,"ugrd");
            if (routingCalc.debugGrib) {
                Log.d(RoutingCalc.getLogTag(), "prevGribTime_2 = " + prevGribTime_2);
            }
            if (routingCalc.debugGrib) {
                Log.d(RoutingCalc.getLogTag(), "nextGribTime_2 = " + nextGribTime_2);
            }

            // Start time before grib file times
            if ((prevGribTime == 0) && (prevGribTime_2 == 0)) {
                // The start counts as before the grib data only if neither file has an earlier
                // record; one file covering it is enough.
                publishProgress(new Integer[]{1001, 0, 0, 0});

                if (routingCalc.debug) {
                    Log.v(RoutingCalc.getLogTag(), "Start time before grib file times");
                }
                cancel(true);
            }
            // Start time after grib file times
            if ((nextGribTime == 0) && (nextGribTime_2 == 0) && (!isCancelled())) {
                // Likewise, the start counts as after the data only when neither file has a later
                // record. The test is skipped once the task is already cancelled.
                publishProgress(new Integer[]{1002, 0, 0, 0});

                if (routingCalc.debug) {
                    Log.v(RoutingCalc.getLogTag(), "Start time after grib file times");
                }
                RoutingCalc.LOGGER.info("WRouting - Start time after grib file times");
                cancel(true);
            }
        }

        // Check if start and finish points are in grib file
        GribRecord prevRecUGRD = null;
        GribRecord prevRecUGRD_2 = null;
        // The earliest u-wind records for both files are fetched here, and the leg loop reuses
        // them for the first leg.
        if (!routingCalc.constantWind && (!isCancelled())) {
            // Grib file wind 1
            prevRecUGRD = routingCalc.routingGrib.getWindGribRecord(1, windGribFile, prevGribTime, "ugrd");
            // Grib file wind 2
            prevRecUGRD_2 = routingCalc.routingGrib.getWindGribRecord(2, secondWindGribFile, prevGribTime_2, "ugrd");

            if (routingCalc.debugGrib) {
                Log.d(RoutingCalc.getLogTag(), "prevGribTime: " + prevGribTime);
                if (prevRecUGRD != null) {
                    Log.v(RoutingCalc.getLogTag(), "prevRecUGRDtime " + routingCalc.dateTimeFormatter.print(new DateTime(prevRecUGRD.getTime()).withZone(DateTimeZone.UTC)));
                }
                Log.d(RoutingCalc.getLogTag(), "prevGribTime_2: " + prevGribTime_2);
                if (prevRecUGRD_2 != null) {
                    Log.v(RoutingCalc.getLogTag(), "prevRecUGRDtime_2 " + routingCalc.dateTimeFormatter.print(new DateTime(prevRecUGRD_2.getTime()).withZone(DateTimeZone.UTC)));
                }
            }
            // Test if the wind grib files contain a record close to the
            // starting and final point position
            if (prevRecUGRD != null || prevRecUGRD_2 != null) {
                // Coverage is checked only when at least one file has a record at the start time.
                // A start outside both files cancels with 1003.
                if ((!routingCalc.routingGrib.isGeoPointInGribFiles(windGribFile, secondWindGribFile, routingCalc.startLat, routingCalc.startLon,
                        routingCalc.legStartTime - routingCalc.gribWindMinutesOffset * 60 * 1000)) && (!isCancelled())) {
                    publishProgress(new Integer[]{1003, 0, 0, 0});

                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Start point outside grib file");
                    }
                    RoutingCalc.LOGGER.info("WRouting - Start point outside grib file");
                    cancel(true);
                }
                if ((!routingCalc.routingGrib.isGeoPointInGribFiles(windGribFile, secondWindGribFile, routingCalc.endLat, routingCalc.endLon,
                        routingCalc.legStartTime - routingCalc.gribWindMinutesOffset * 60 * 1000)) && (!isCancelled())) {
                    // A destination outside the files only raises alert 1004. The task is not
                    // cancelled and routing goes on.
                    publishProgress(new Integer[]{1004, 0, 0, 0});

                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Destination point outside grib file");
                    }
                    RoutingCalc.LOGGER.info("WRouting - Destination point outside grib file");
                }
            }

        }

        if (!isCancelled()) {
            // Loop state carried across legs. lastIncrTimeMilli comes back from each destination
            // check. isochroneOffset is the index of the last isochrone of earlier legs.
            // notifyGribEnd lets 2003 appear once per run. bestRouteTime is the arrival time of
            // the last finished leg and becomes the next leg's start.
            long lastIncrTimeMilli = 0L;
            boolean stopped = false;
            int pLeg = 0;
            boolean maxDaysReached = false;
            // pivotDone becomes true on the first pass of a pivot run, so the pivot restart
            // happens once. isVrShift and hourSinceShift carry the VR wind-shift state from
            // isochrone to isochrone and from leg to leg.
            boolean pivotDone = false;
            int isochroneOffset = 0;
            boolean isVrShift = false;
            double hourSinceShift = 0.0;
            boolean notifyGribEnd = true;
            boolean isArrived = false;
            long bestRouteTime = 0L;

            // MAIN WEATHER ROUTING LOOP, one pass per leg
            while (pLeg < routingCalc.legsCount) {
                // Cancellation and the day limit end the leg loop at the start of the next leg.
                if (isCancelled()) {
                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Weather Routing stopped");
                    }
                    RoutingCalc.LOGGER.info("WRouting - Weather Routing stopped");
                    break;
                }
                if (maxDaysReached) {
                    break;
                }

                // Leg start and end points
                routingCalc.startLat = routingCalc.route.getGoThroughWaypoints().get(pLeg).getLatitude();
                // Legs join the route's go-through waypoints, leg pLeg running from entry pLeg to
                // entry pLeg + 1. The ids of both ends go to checkForNonGoThroughWaypoints.
                routingCalc.startLon = routingCalc.route.getGoThroughWaypoints().get(pLeg).getLongitude();
                routingCalc.startAltitude = routingCalc.route.getGoThroughWaypoints().get(pLeg).getAltitude();
                int nextWpIndex = pLeg + 1;
                routingCalc.endLat = routingCalc.route.getGoThroughWaypoints().get(nextWpIndex).getLatitude();
                routingCalc.endLon = routingCalc.route.getGoThroughWaypoints().get(nextWpIndex).getLongitude();
                routingCalc.endAltitude = routingCalc.route.getGoThroughWaypoints().get(nextWpIndex).getAltitude();
                int pGoThr = routingCalc.route.getGoThroughWaypoints().get(pLeg).getId();
                int pEndWP = routingCalc.route.getGoThroughWaypoints().get(nextWpIndex).getId();
                double distanceToFinish;
                // With several legs, distanceToFinish is the route distance left after this leg's
                // end waypoint, added into each point's total distance. A single leg uses 0.
                if (routingCalc.legsCount > 1) {
                    distanceToFinish = routingCalc.route.getDistanceToFinish(routingCalc.route.getGoThroughWaypoints().get(nextWpIndex).getId());
                } else {
                    distanceToFinish = 0.0;
                }
                // Every leg after the first starts at the arrival time of the leg before it.
                if (pLeg > 0) {
                    routingCalc.legStartTime = bestRouteTime;
                }
                // legDistance is the direct distance of this leg, so the free limits and the time
                // step below apply per leg, not per route.
                legDistance = GeoMath.distance(routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon);
                double orthoBearing = GeoMath.bearing(routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon);
                double loxoBearing = GeoMath.loxo_bearing(routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon);

                // Free version limits
                if (routingCalc.freeOrPaid == 0 && !routingCalc.isPremium && legDistance > 150.0) {
                    // A free, non-premium leg longer than 150 cancels the run with 1011.
                    publishProgress(new Integer[]{1011, 0, 0, pLeg});
                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Distance greater than limit for free version");
                    }
                    RoutingCalc.LOGGER.info("WRouting - Distance greater than limit for free version");
                    cancel(true);
                }
                // For free installs after the fixed threshold, a leg longer than 50 and shorter
                // than 150 uses one of ten counted runs. A counter of 10 or more cancels with
                // 1013; otherwise 1014 shows how many remain. The counter itself is raised only in
                // onPostExecute.
                if (routingCalc.freeOrPaid == 0 && !routingCalc.isPremium && routingCalc.firstInstalledDate > 1386028800000L) {
                    int sgbFreeCounterValue = preferences.getInt("sailgrib_free_counter_over_50nm", 0);
                    int savedSailGribCounterValue = RoutingCounter.readFileCounterFromInternalStorage("cntsgb.txt");
                    routeCounter = Math.max(sgbFreeCounterValue, savedSailGribCounterValue);
                    if (legDistance > 50.0 && legDistance < 150.0) {
                        if (Math.max(sgbFreeCounterValue, savedSailGribCounterValue) >= 10) {
                            publishProgress(new Integer[]{1013, 0, 0, pLeg});
                            if (routingCalc.debug) {
                                Log.v(RoutingCalc.getLogTag(), "Reached the limit over 10 NM for free version");
                            }
                            RoutingCalc.LOGGER.info("WRouting - Reached the limit over 10 NM for free version");
                            cancel(true);
                        } else {
                            publishProgress(new Integer[]{1014, 0, 0, pLeg});
                            if (routingCalc.debug) {
                                Log.v(RoutingCalc.getLogTag(), "Route Counter 50<dist<150 " + sgbFreeCounterValue);
                            }
                            RoutingCalc.LOGGER.info("WRouting - Route Counter 50<dist<150 " + sgbFreeCounterValue);
                        }
                    }
                }

                // Check if start and end points are at sea
                int startAtSea;
                int endAtSea;
                // Without land avoidance, both ends count as at sea (1) and no shapefile is
                // consulted.
                if (routingCalc.landAvoidance) {
                    startAtSea = ShorelineShapefile.checkAtSeaNum(routingCalc.startLat, routingCalc.startLon);
                    endAtSea = ShorelineShapefile.checkAtSeaNum(routingCalc.endLat, routingCalc.endLon);
                } else {
                    endAtSea = 1;
                    startAtSea = 1;
                }
                // Land at either end cancels the run with 1007 or 1008. nextWpIndex in the log is
                // the leg number counted from 1.
                if (startAtSea == 0) {
                    publishProgress(new Integer[]{1007, 0, 0, pLeg});
                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Leg " + nextWpIndex + " / Start point on land / " + routingCalc.startLat);
                    }
                    RoutingCalc.LOGGER.info("WRouting - Leg " + nextWpIndex + " / Start point on land / " + routingCalc.startLat);
                    cancel(true);
                }
                if (endAtSea == 0) {
                    publishProgress(new Integer[]{1008, 0, 0, pLeg});
                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Leg " + nextWpIndex + " / Destination point on land + /" + routingCalc.endLat);
                    }
                    RoutingCalc.LOGGER.info("WRouting - Leg " + nextWpIndex + " / Destination point on land + /" + routingCalc.endLat);
                    cancel(true);
                }

                // Time step and sweep angle
                boolean autoParameters = preferences.getBoolean("auto_parameters", true);
                // Automatic steps use, as the boat's reference speed, the polar speed at wind 12
                // and angle 90.
                if (autoParameters) {
                    Boat.BestPoint speedThroughWater = routingCalc.boat.getSpeedThroughWater(12.0, 90.0, false, false, null);
                    double boatSpeed = speedThroughWater.getBoatSpeed();
                    speedThroughWater.getBestSail();
                    if (!routingCalc.isVr) {
                        if (routingCalc.legsCount == 1) {
                            // A single non-VR leg steps in whole hours: one twentieth of the
                            // estimated leg time, rounded down. Example: 200 / 6.5 / 20 = 1.54,
                            // giving 60 minutes. Below one hour it steps in tens of minutes, at
                            // least 10: 30 / 6 / 20 × 6 = 1.5 gives 10. The result is capped at
                            // 180.
                            int timeStep = (int) (legDistance / boatSpeed / 20.0) * 60;
                            if (timeStep == 0) {
                                timeStep = Math.max(10, (int) (legDistance / boatSpeed / 20.0 * 6.0) * 10);
                            }
                            routingCalc.isochroneTimeStep = Math.min(180, timeStep);
                        } else {
                            int timeStep;
                            // On multi-leg routes, legs longer than 50 follow the single-leg rule
                            // and are capped at 180 minutes.
                            if (legDistance > 50.0) {
                                int step = (int) (legDistance / boatSpeed / 20.0) * 60;
                                if (step == 0) {
                                    step = Math.max(10, (int) (legDistance / boatSpeed / 20.0 * 6.0) * 10);
                                }
                                timeStep = Math.min(180, step);
                            } else if (legDistance > 10.0 && legDistance <= 50.0) {
                                // For legs over 10 and up to 50, the step is one tenth of the
                                // estimated leg minutes, rounded to 30. Example: 30 at speed 6 is
                                // 300 minutes; one tenth is 30, giving 30. If that rounds to 0, a
                                // multiple of 15 is used instead, at least 10.
                                timeStep = (int) (Math.round(legDistance / boatSpeed * 60.0 / 10.0 / 30.0) * 30L);
                                if (timeStep == 0) {
                                    timeStep = Math.max(10,
                                            (int) (Math.round(legDistance / boatSpeed * 60.0 / 10.0 / 15.0) * 15L));
                                }
                            } else if (!(legDistance <= 10.0)) {
                                // only reached when the distance is not a number
                                timeStep = 60;
                            } else {
                                // Legs of 10 or less step by a quarter of the estimated minutes,
                                // rounded to 10. Example: 8 at speed 6 is 80 minutes; a quarter is
                                // 20, giving 20. If that rounds to 0, a multiple of 5 is used, at
                                // least 4.
                                timeStep = (int) (Math.round(legDistance / boatSpeed * 60.0 / 4.0 / 10.0) * 10L);
                                if (timeStep == 0) {
                                    timeStep = (int) Math.max(4L,
                                            Math.round(legDistance / boatSpeed * 60.0 / 4.0 / 5.0) * 5L);
                                }
                            }
                            routingCalc.isochroneTimeStep = timeStep;
                        }
                    } else {
                        // VR: align the isochrones on the grib update times
                        int iAutoSpeedMode = Integer.parseInt(preferences.getString("auto_speed_mode", "2"));
                        // With grib_wind_time_offset on, the offset is taken modulo 10, so "25"
                        // gives 5; otherwise the offset is 0.
                        int minutesOffset = preferences.getBoolean("grib_wind_time_offset", false)
                                ? Integer.parseInt(preferences.getString("grib_wind_minutes_offset", "0")) % 10 : 0;
                        int minuteOfHour = new DateTime(routingCalc.legStartTime, DateTimeZone.UTC).getMinuteOfHour();
                        int period;
                        // Speed mode 3 aligns on 10-minute periods; every other mode aligns on
                        // hours.
                        if (iAutoSpeedMode == 3) {
                            period = 10;
                        } else {
                            period = 60;
                        }
                        // Each VR step ends on a fixed minute of its period, period - 10 + offset.
                        // Example: with period 60, no offset and a leg starting at minute 20, (60
                        // - 10 - 20) % 60 = 30, so the first isochrone ends at minute 50. The
                        // remainder is made non-negative, so it always stays below the period.
                        routingCalc.isochroneTimeStep = (((period - 10 + minutesOffset - minuteOfHour) % period) + period) % period;
                        // A 0 means the leg starts exactly on a step boundary, so a full period is
                        // used. Example: mode 3, offset 0 and minute 0 give (10 - 10 - 0) % 10 =
                        // 0, which becomes 10.
                        if (routingCalc.isochroneTimeStep == 0) {
                            routingCalc.isochroneTimeStep = period;
                        }
                        Log.v(RoutingCalc.getLogTag(), "incrTime= " + routingCalc.isochroneTimeStep);
                    }
                    // Points along the great circle to check for land crossing
                    double[] intermediateLats = new double[21];
                    // The leg is sampled at 21 points, at fractions 0, 0.05 and so on up to 1,
                    // which gives 20 great-circle segments.
                    double[] intermediateLngs = new double[21];
                    double fraction = 0.0;
                    for (int k = 0; k < 21; k++) {
                        intermediateLats[k] = GeoMath.intermediate(routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon, fraction, "lat");
                        intermediateLngs[k] = GeoMath.intermediate(routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon, fraction, "lng");
                        fraction += 0.05;
                    }
                    // The sweep is 160 degrees. It widens to 180 when a segment crosses land
                    // (result 1) or speed mode 3 is set. The land test stops at the first
                    // crossing.
                    routingCalc.overallSweepAngle = 160;
                    if (routingCalc.landAvoidance) {
                        int intersecting = 0;
                        for (int k = 1; intersecting == 0 && k < 21; k++) {
                            intersecting = ShorelineShapefile.checkIntersectingNum(intermediateLats[k - 1], intermediateLngs[k - 1], intermediateLats[k], intermediateLngs[k]);
                            if (intersecting == 1) {
                                routingCalc.overallSweepAngle = 180;
                            }
                        }
                    }
                    if (Integer.parseInt(preferences.getString("auto_speed_mode", "2")) == 3) {
                        routingCalc.overallSweepAngle = 180;
                    }
                    // The sector angle comes from auto_sector_increment, default 1.
                    routingCalc.bearingSectorAngle = preferences.getInt("auto_sector_increment", 1);
                } else {
                    // Manual mode reads only the time step, default 60 minutes. The sweep and
                    // sector angles keep their earlier values.
                    routingCalc.isochroneTimeStep = Integer.parseInt(preferences.getString("isochrone_time_step", "60"));
                }
                // Great-circle routing overrides both angles for every leg, in either mode.
                if (routingCalc.greatCircleRouting) {
                    routingCalc.overallSweepAngle = 2;
                    routingCalc.bearingSectorAngle = 1;
                }

                // Initial isochrone with the start and end points
                if (pLeg == 0) {
                    // Isochrone 0 is built once, for the first leg, from two points: the start (id
                    // 0) and the end (id 1). Both become selected points. Later legs continue in
                    // the same run, after the last isochrone of the leg before.
                    Isochrone isochrone = new Isochrone(0, 0);
                    routingCalc.routingPointId = 0;
                    int bearing = (int) orthoBearing;
                    isochrone.addRoutingPoint(new RoutingPoint(routingCalc.routingPointId, 0, date.getTime(), 0, bearing,
                            String.valueOf(routingCalc.routingPointId), String.valueOf(bearing), 0.0, 0.0, legDistance, orthoBearing, routingCalc.startLat,
                            routingCalc.startLon, routingCalc.startLat, routingCalc.startLon, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                            0.0, 0.0, 0.0, 0.0, 0.0, 1, 1, 1, startAtSea, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0,
                            legDistance, legDistance + distanceToFinish, 0.0, 0, startSail, 0, 0, 0, 0, 0.0));
                    routingCalc.routingPointId++;
                    isochrone.addRoutingPoint(new RoutingPoint(routingCalc.routingPointId, 0, date.getTime(), 0, bearing,
                            String.valueOf(routingCalc.routingPointId), String.valueOf(bearing), legDistance, orthoBearing, 0.0, 0.0, routingCalc.endLat,
                            routingCalc.endLon, routingCalc.endLat, routingCalc.endLon, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                            0.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0, endAtSea, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0.0,
                            distanceToFinish, 0.0, 0, "_", 0, 0, 0, 0, 0.0));
                    isochrone.setSelectedIsochronePoints(isochrone.getCalculatedIsochronePoints());
                    routingCalc.run.addIsochrone(isochrone);
                }
                if (pLeg == 0) {
                    // Code 0 starts the display, and progress[1] carries the leg distance in
                    // tenths.
                    publishProgress(new Integer[]{0, (int) (legDistance * 10.0), 0, pLeg});
                }
                if (pLeg == 0) {
                    RoutingDebug.printDebugInfo_1(startTime, date, routingCalc.isochroneTimeStep, legDistance, orthoBearing, loxoBearing,
                            autoParameters, routingCalc.overallSweepAngle, routingCalc.bearingSectorAngle, 1, 5.0,
                            routingCalc.constantWind, routingCalc.constantWindSpeed, routingCalc.constantWindDirection,
                            startAtSea, endAtSea, shapefileSelectedName, routingCalc.polarName, routingCalc.route, routingCalc.debug);
                }
                RoutingCalc.LOGGER.info("leg : " + pLeg);
                RoutingCalc.LOGGER.info("start Lat : " + routingCalc.startLat + " /" + GeoMath.convertLatitudeDectoDegMin(routingCalc.startLat));
                RoutingCalc.LOGGER.info("start Lon : " + routingCalc.startLon + " /"
                        + GeoMath.convertLongitudeDectoDegMin(routingCalc.startLon));
                RoutingCalc.LOGGER.info("end Lat : " + routingCalc.endLat + " /"
                        + GeoMath.convertLatitudeDectoDegMin(routingCalc.endLat));
                RoutingCalc.LOGGER.info("end Lon : " + routingCalc.endLon + " /"
                        + GeoMath.convertLongitudeDectoDegMin(routingCalc.endLon));
                if (routingCalc.debug) {
                    Log.v("&&&", "---- Starting leg # : " + nextWpIndex + " -----");
                    Log.v("&&&", "ortho_dist " + (int) legDistance * 10 / 10 + "/ time step = " + routingCalc.isochroneTimeStep);
                }
                RoutingCalc.LOGGER.info("WRouting - ---- Starting leg # : " + nextWpIndex + " -----");
                RoutingCalc.LOGGER.info("WRouting - ortho_dist " + (int) legDistance * 10 / 10 + "/ time step = "
                        + routingCalc.isochroneTimeStep);

                // Wind records at the start of the leg
                GribRecord prevRecVGRD;
                GribRecord nextRecUGRD;
                GribRecord nextRecVGRD;
                GribRecord prevRecVGRD_2;
                GribRecord nextRecUGRD_2;
                GribRecord nextRecVGRD_2;
                if (!routingCalc.constantWind) {
                    // The remaining start records are fetched for both files. The run stops as
                    // corrupt when one file is incomplete and the other has no record at all.
                    // Example: file 1 missing its next v-wind record, with no second file, sets
                    // stopped.
                    prevRecVGRD = routingCalc.routingGrib.getWindGribRecord(1, windGribFile, prevGribTime, "vgrd");
                    nextRecUGRD = routingCalc.routingGrib.getWindGribRecord(1, windGribFile, nextGribTime, "ugrd");
                    nextRecVGRD = routingCalc.routingGrib.getWindGribRecord(1, windGribFile, nextGribTime, "vgrd");
                    prevRecVGRD_2 = routingCalc.routingGrib.getWindGribRecord(2, secondWindGribFile, prevGribTime_2, "vgrd");
                    nextRecUGRD_2 = routingCalc.routingGrib.getWindGribRecord(2, secondWindGribFile, nextGribTime_2, "ugrd");
                    nextRecVGRD_2 = routingCalc.routingGrib.getWindGribRecord(2, secondWindGribFile, nextGribTime_2, "vgrd");
                    if ((prevRecUGRD == null || prevRecVGRD == null || nextRecUGRD == null || nextRecVGRD == null)
                            && prevRecUGRD_2 == null && prevRecVGRD_2 == null && nextRecUGRD_2 == null && nextRecVGRD_2 == null
                            || (prevRecUGRD_2 == null || prevRecVGRD_2 == null || nextRecUGRD_2 == null || nextRecVGRD_2 == null)
                            && prevRecUGRD == null && prevRecVGRD == null && nextRecUGRD == null && nextRecVGRD == null) {
                        publishProgress(new Integer[]{2004, 0, 0, pLeg});
                        if (routingCalc.debug) {
                            Log.v(RoutingCalc.getLogTag(), "Stopping, corrupt Grib file");
                        }
                        RoutingCalc.LOGGER.info("WRouting - Stopping, corrupt Grib file");
                        // stopped skips this leg's first isochrone and its isochrone loop. It is
                        // never set back to false, so later legs compute nothing either.
                        stopped = true;
                    }
                } else {
                    // Under constant wind no records are used, and prevRecUGRD is still null from
                    // its declaration.
                    prevRecVGRD = null;
                    nextRecVGRD_2 = null;
                    nextRecUGRD = null;
                    nextRecVGRD = null;
                    prevRecVGRD_2 = null;
                    nextRecUGRD_2 = null;
                }

                // Course limits around the loxodromic (or orthodromic) bearing
                double loxoBearingSweep = GeoMath.loxo_bearing(routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon);
                // The course range is the leg's rhumb-line bearing plus and minus half the sweep;
                // great-circle routing centres it on the great-circle bearing instead. Example:
                // bearing 200 with sweep 160 gives 120 to 280. The values are not wrapped to 0-360
                // here.
                double mMinCTW0 = loxoBearingSweep - routingCalc.overallSweepAngle / 2.0;
                double mMaxCTW0 = loxoBearingSweep + routingCalc.overallSweepAngle / 2.0;
                if (routingCalc.greatCircleRouting) {
                    double orthoBearingSweep = GeoMath.bearing(routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon);
                    mMinCTW0 = orthoBearingSweep - routingCalc.overallSweepAngle / 2.0;
                    mMaxCTW0 = orthoBearingSweep + routingCalc.overallSweepAngle / 2.0;
                }
                if (isCancelled()) {
                    if (routingCalc.debug) {
                        Log.v(RoutingCalc.getLogTag(), "Weather Routing stopped");
                    }
                    RoutingCalc.LOGGER.info("WRouting - Weather Routing stopped");
                    break;
                }

                if (!stopped) {
                    // A normal run, or a pivot run whose restart has already happened, computes
                    // the leg's first isochrone. A pivot run's first pass only looks up the pivot
                    // isochrone.
                    if (!preferences.getBoolean("isPivotWr", false) || pivotDone) {
                        // FIRST ISOCHRONE
                        double[] wind = {0.0, 0.0, 0.0, 0.0};
                        if (!routingCalc.constantWind) {
                            Wind.getWind(routingCalc.startLat, routingCalc.startLon, routingCalc.legStartTime, prevGribTime, nextGribTime, prevRecUGRD,
                                    prevRecVGRD, nextRecUGRD, nextRecVGRD, routingCalc.windSpeedMultiplier, routingCalc.isVr);
                            int bestWindGribFile;
                            // When file 2 has a start record, getBestWindGribFile picks the file
                            // to use at the start point; otherwise file 1 is used.
                            if (prevRecUGRD_2 != null) {
                                bestWindGribFile = routingCalc.routingGrib.getBestWindGribFile(prevGribTime, nextGribTime, prevRecUGRD,
                                        prevGribTime_2, nextGribTime_2, prevRecUGRD_2, routingCalc.startLat, routingCalc.startLon,
                                        routingCalc.legStartTime);
                            } else {
                                bestWindGribFile = 1;
                            }
                            if (bestWindGribFile == 2) {
                                wind = Wind.getWind(routingCalc.startLat, routingCalc.startLon, routingCalc.legStartTime, prevGribTime_2,
                                        nextGribTime_2, prevRecUGRD_2, prevRecVGRD_2, nextRecUGRD_2, nextRecVGRD_2,
                                        routingCalc.windSpeedMultiplier, routingCalc.isVr);
                            } else {
                                wind = Wind.getWind(routingCalc.startLat, routingCalc.startLon, routingCalc.legStartTime, prevGribTime,
                                        nextGribTime, prevRecUGRD, prevRecVGRD, nextRecUGRD, nextRecVGRD,
                                        routingCalc.windSpeedMultiplier, routingCalc.isVr);
                            }
                        } else {
                            wind = Wind.getConstantWind();
                        }
                        // wind[2] is the speed, printed as mTWS below. A zero speed raises toast
                        // 2005, but the leg still runs.
                        if (wind[2] == 0.0) {
                            publishProgress(new Integer[]{2005, 0, 0, 0});
                            if (routingCalc.debug) {
                                Log.v(RoutingCalc.getLogTag(), "Wind is null at this point");
                            }
                            RoutingCalc.LOGGER.info("WRouting - Wind is null at this point");
                        }
                        if (routingCalc.debugGrib) {
                            Log.d(RoutingCalc.getLogTag(),
                                    "Start: mTWS : " + String.format("%1$,.3f", wind[2])
                                    + " mTWD : " + String.format("%1$,.3f", wind[3]));
                        }

                        // Current at the start point
                        double[] current = {0.0, 0.0, 0.0, 0.0};
                        // The current source is, in this order, the current atlas, the current
                        // grib, then a constant current. A failed atlas lookup is logged and
                        // leaves zero current.
                        if (routingCalc.useCurrent && routingCalc.currentAtlas) {
                            try {
                                current = currentsOverlay.getCurrentFull(routingCalc.startLat, routingCalc.startLon, routingCalc.legStartTime);
                            } catch (NullPointerException e) {
                                Log.e(RoutingCalc.getLogTag(), "" + e.getMessage());
                            }
                        } else if (routingCalc.useCurrent && routingCalc.gribCurrent) {
                            long prevCurrentGribTime = routingCalc.routingGrib.getPrevGribTime(routingCalc.legStartTime, "uogrd");
                            long nextCurrentGribTime = routingCalc.routingGrib.getNextGribTime(routingCalc.legStartTime, "uogrd");
                            if (currentGribFile != null) {
                                // Grib files with a single date hold two records
                                if (currentGribFile.getRecordCount() == 2 && nextCurrentGribTime == 0L) {
                                    // A file with one date holds just a u and a v record, so there
                                    // is no next time, and the same record serves as both ends of
                                    // the interpolation. Both times must be above 0 for the file
                                    // to be used.
                                    nextCurrentGribTime = prevCurrentGribTime;
                                }
                                if (prevCurrentGribTime > 0L && nextCurrentGribTime > 0L) {
                                    GribRecord prevCurrentRecU = routingCalc.routingGrib.getGribRecord(currentGribFile, prevCurrentGribTime, "uogrd");
                                    GribRecord prevCurrentRecV = routingCalc.routingGrib.getGribRecord(currentGribFile, prevCurrentGribTime, "vogrd");
                                    GribRecord nextCurrentRecU = routingCalc.routingGrib.getGribRecord(currentGribFile, nextCurrentGribTime, "uogrd");
                                    GribRecord nextCurrentRecV = routingCalc.routingGrib.getGribRecord(currentGribFile, nextCurrentGribTime, "vogrd");
                                    current = Current.getCurrent(routingCalc.polarName, routingCalc.startLat, routingCalc.startLon,
                                            routingCalc.legStartTime, prevCurrentGribTime, nextCurrentGribTime, prevCurrentRecU,
                                            prevCurrentRecV, nextCurrentRecU, nextCurrentRecV);
                                }
                            }
                        } else if (routingCalc.useCurrent && routingCalc.constantCurrent) {
                            double constantCurrentDirection = Double.parseDouble(preferences.getString("constant_current_direction", "0"));
                            current = Current.getConstantCurrent(Double.parseDouble(preferences.getString("constant_current_speed",
                                    "2.0")), constantCurrentDirection);
                        }
                        // The multiplier is applied only when current is in use; otherwise the
                        // zero array passes through.
                        double[] currentMultiplied = routingCalc.useCurrent
                                ? Current.getSpeedMultiplied(current, routingCalc.currentMultiplier) : current;

                        // Make sure the first isochrone is not beyond the destination
                        if (!autoParameters) {
                            // In manual mode the first step must not overshoot the end. The leg
                            // time is estimated at the polar speed for wind 15 and angle 110, and
                            // if it is shorter than one step, the step becomes half of it.
                            // Example: 5 at speed 7.5 is 40 minutes, under a 60-minute step, so
                            // the step becomes 20.
                            double time = GeoMath.distance(routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon)
                                    / routingCalc.boat.getSpeedThroughWater(15.0, 110.0, false, false, null)
                                    .getBoatSpeed() * 60.0;
                            if (time / routingCalc.isochroneTimeStep < 1.0) {
                                routingCalc.isochroneTimeStep = (int) (time / 2.0);
                            }
                        }
                        FirstIsochrone firstIsochrone = new FirstIsochrone();
                        // The leg's first isochrone goes to index isochroneOffset + 1, so leg 0
                        // fills index 1, next to isochrone 0. The returned run replaces
                        // routingCalc.run.
                        routingCalc.run = firstIsochrone.calcFirstIsochrone(routingCalc.run, pLeg, routingCalc.route, distanceToFinish,
                                isochroneOffset, routingCalc.isochroneTimeStep, routingCalc.legStartTime, routingCalc.startLat,
                                routingCalc.startLon, routingCalc.endLat, routingCalc.endLon, orthoBearing, loxoBearing,
                                routingCalc.overallSweepAngle, routingCalc.bearingSectorAngle, 1, routingCalc.boat, wind,
                                currentMultiplied, routingCalc.shorelineShapefile, routingCalc.landAvoidance, landAvoidanceBool,
                                routingCalc.positionFile, routingCalc.slowZones);
                        // No-go zones, wind limits and the go-through rule prune points before
                        // selection, so the selected and best-route points are taken from what
                        // remains.
                        if (routingCalc.noGoZone) {
                            NoGoZoneCheck.CheckIfNoGoZoneFast(isochroneOffset + 1, routingCalc.run, routingCalc.noGoZones, false);
                        }
                        if (routingCalc.windLimits) {
                            routingCalc.run.checkForWindSpeedLimits(isochroneOffset + 1);
                        }
                        int firstIndex = isochroneOffset + 1;
                        routingCalc.run.checkForNonGoThroughWaypoints(pGoThr, pEndWP, routingCalc.route, firstIndex);
                        if (routingCalc.debug) {
                            Log.v(RoutingCalc.getLogTag(),
                                    "WR - Sector Count Non goThrough WP: "
                                    + Integer.toString(routingCalc.run.getSectorCount(firstIndex)));
                        }
                        routingCalc.run.updateSelectedPoints(firstIndex);
                        routingCalc.run.updateBestRoutePoints(firstIndex);
                        routingCalc.run.updateBestRoutePointsWithTackGybe(firstIndex);
                        double minDistToEnd = routingCalc.run.getMinDistToEnd(firstIndex);
                        if (routingCalc.debug) {
                            Log.v("&&&",
                                    "leg =" + pLeg + " / loop i = " + firstIndex + " / isochrone time :"
                                    + gmt.format(routingCalc.legStartTime + routingCalc.isochroneTimeStep * 60000)
                                    + "/ Dist to end :" + (int) (minDistToEnd * 10.0) / 10.0);
                        }
                        int dist2EndTenths = (int) (minDistToEnd * 10.0);
                        RoutingCalc.LOGGER.info("WRouting - leg =" + pLeg + " / loop i = " + firstIndex + " / isochrone time :"
                                + gmt.format(routingCalc.legStartTime + routingCalc.isochroneTimeStep * 60000)
                                + "/ Dist to end :" + dist2EndTenths / 10.0);
                        // The destination counts as unreachable when isochrone 1 or its bearing
                        // sectors are empty, or when this leg's first isochrone has no best-route
                        // point. 2001 carries the last arrival time in seconds, which is 0 on the
                        // first leg.
                        if (Math.min(routingCalc.run.getIsochrones().get(1).getSectorCount(),
                                routingCalc.run.getBearingSectors(1, 2, false).length) == 0
                                || routingCalc.run.getIsochrones().get(firstIndex).getBestRoutePoints().size() == 0) {
                            publishProgress(new Integer[]{2001, (int) (bestRouteTime / 1000L), 0, 0});
                            cancel(true);
                            stopped = true;
                        }
                        if (!stopped) {
                            // dist2EndTenths carries the closest distance to the end in tenths, so
                            // 12.34 is sent as 123.
                            publishProgress(new Integer[]{firstIndex, dist2EndTenths, 0, pLeg});
                        }
                    } else {
                        // The pivot isochrone index is looked up here; the code below treats -1 as
                        // no pivot.
                        routingCalc.pivotIsochroneIndex = routingCalc.findPivotIsochrone();
                    }
                }

                // One OtherIsochrone serves every isochrone of this leg.
                OtherIsochrone otherIsochrone = new OtherIsochrone(routingCalc.mapView, routingCalc.shorelineShapefile);
                new OtherIsochroneParameters();
                // loopStartMilli is the start time of the isochrone being built, and each pass
                // adds one time step to it.
                long loopStartMilli = routingCalc.legStartTime;
                // Restart the routing from the pivot point
                if (preferences.getBoolean("isPivotWr", false) && !pivotDone) {
                    // A pivot run restarts from the chosen pivot isochrone. With pivot index 12
                    // the offset becomes 11, so the loop's first index, offset + 2, is 13. The
                    // time step is the pivot isochrone's duration in minutes (3,600,000 ms gives
                    // 60), and its VR shift state is restored. The leg becomes the pivot's leg,
                    // and the start becomes the saved pivot point.
                    if (routingCalc.pivotIsochroneIndex == -1) {
                        publishProgress(new Integer[]{2007, (int) (bestRouteTime / 1000L), 0, 0});
                        cancel(true);
                        stopped = true;
                    } else {
                        int pivotIndex = routingCalc.pivotIsochroneIndex;
                        isochroneOffset = pivotIndex - 1;
                        loopStartMilli = routingCalc.run.getIsochrones().get(pivotIndex - 1).getStartTime();
                        routingCalc.isochroneTimeStep = (int) ((routingCalc.run.getIsochrones().get(pivotIndex).getEndTime()
                                - routingCalc.run.getIsochrones().get(pivotIndex).getStartTime()) / 60000.0);
                        isVrShift = routingCalc.run.getIsochrones().get(pivotIndex).isVrShift();
                        hourSinceShift = routingCalc.run.getIsochrones().get(pivotIndex).getHourSinceShift();
                        // Get last calculated leg to replace pLeg count
                        pLeg = routingCalc.run.getLegForPivot(pivotIndex);
                        routingCalc.startLat = preferences.getFloat("pivot_point_latitude", 0.0F);
                        routingCalc.startLon = preferences.getFloat("pivot_point_longitude", 0.0F);
                        routingCalc.endLat = routingCalc.route.getGoThroughWaypoints().get(pLeg + 1).getLatitude();
                        routingCalc.endLon = routingCalc.route.getGoThroughWaypoints().get(pLeg + 1).getLongitude();
                        routingCalc.endAltitude = routingCalc.route.getGoThroughWaypoints().get(pLeg + 1).getAltitude();
                        pGoThr = routingCalc.route.getGoThroughWaypoints().get(pLeg).getId();
                        pEndWP = routingCalc.route.getGoThroughWaypoints().get(pLeg + 1).getId();
                        distanceToFinish = routingCalc.legsCount > 1
                                ? routingCalc.route.getDistanceToFinish(routingCalc.route.getGoThroughWaypoints().get(pLeg + 1).getId()) : 0.0;
                        // A pivot at the leg's end is already there: its route and arrival stay as they were,
                        // and the next leg starts at the pivot's time.
                        isArrived = GeoMath.distance(routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon) < 0.01;
                        if (isArrived) {
                            bestRouteTime = routingCalc.run.getBestRouteTime(pivotIndex);
                        }
                    }
                    // pivotDone makes this restart happen once per run; later legs take the normal
                    // first-isochrone path.
                    pivotDone = true;
                }

                // ISOCHRONES LOOP
                int i = 2;
                // Builds isochrones 2 to 500 of the leg, each from the one before, until the
                // waypoint is reached or the run stops. Cancellation, the day limit, the grib end
                // and a corrupt file leave the loop by break.
                while (i <= 500 && !isArrived && !stopped) {
                    if (isCancelled()) {
                        if (routingCalc.debug) {
                            Log.v(RoutingCalc.getLogTag(), "Weather Routing stopped");
                        }
                        RoutingCalc.LOGGER.info("WRouting - Weather Routing stopped");
                        break;
                    }
                    // loopTimeMilli is this isochrone's end time. The VR block below may change
                    // isochroneTimeStep after this sum; the new value goes into this isochrone's
                    // parameters and into the next pass's time.
                    long loopTimeMilli = loopStartMilli + routingCalc.isochroneTimeStep * 60000;
                    if (routingCalc.isVr && autoParameters) {
                        int iAutoSpeedMode = Integer.parseInt(preferences.getString("auto_speed_mode", "2"));
                        // VR step choice works on local time in the Europe/Paris zone. The
                        // minute-of-day windows (470, 480] and (1190, 1200] are the ten minutes up
                        // to 08:00 and up to 20:00 there.
                        DateTime date_from_milli = new DateTime(loopTimeMilli).withZone(DateTimeZone.forID("Europe/Paris"));
                        int currentHour = date_from_milli.getHourOfDay();
                        int currentMinute = date_from_milli.getMinuteOfHour();
                        int currentMinuteOfDay = date_from_milli.getMinuteOfDay();
                        long duration = loopTimeMilli - routingCalc.routingStartTime;
                        // Whole hours since the run started; 5.5 hours gives 5.
                        int elapsedhours = (int) (duration / (60 * 60 * 1000));
                        boolean isMark = false;

                        // Once a shift has started, each pass adds its step in hours, so a
                        // 120-minute step adds 2.0.
                        if (isVrShift) {
                            hourSinceShift = hourSinceShift + (routingCalc.isochroneTimeStep) / 60.0;
                        }

                        // Modes 1 and 2 behave the same way. The step is 60 minutes, and it stays
                        // 60 until 24 hours after a shift, then becomes 120, 180 from 48 hours and
                        // 360 from 72. Any other mode leaves the step unchanged.
                        switch (iAutoSpeedMode) {
                            case 1: {
                                routingCalc.isochroneTimeStep = 60;
                                if ((((currentMinuteOfDay > 470) && (currentMinuteOfDay <= 480))
                                        || ((currentMinuteOfDay > 1190) && (currentMinuteOfDay <= 1200))) && !isVrShift) {
                                    // a wind shift starts
                                    isMark = true;
                                    routingCalc.isochroneTimeStep = 60;
                                } else if (hourSinceShift >= 24 && hourSinceShift < 48 && isVrShift) { // 24-48 routing step at 2h
                                    routingCalc.isochroneTimeStep = 120;
                                } else if (hourSinceShift >= 48 && hourSinceShift < 72 && isVrShift) { // 48-72 routing step at 3h
                                    routingCalc.isochroneTimeStep = 180;
                                } else if (hourSinceShift >= 72 && isVrShift) { // over 72 routing step at 6h
                                    routingCalc.isochroneTimeStep = 360;
                                }
                                break;
                            }
                            case 2: {
                                routingCalc.isochroneTimeStep = 60;
                                if ((((currentMinuteOfDay > 470) && (currentMinuteOfDay <= 480))
                                        || ((currentMinuteOfDay > 1190) && (currentMinuteOfDay <= 1200))) && !isVrShift) {
                                    // a wind shift starts
                                    isMark = true;
                                    routingCalc.isochroneTimeStep = 60;
                                } else if (hourSinceShift >= 24 && hourSinceShift < 48 && isVrShift) { // 24-48 routing step at 2h
                                    routingCalc.isochroneTimeStep = 120;
                                } else if (hourSinceShift >= 48 && hourSinceShift < 72 && isVrShift) { // 48-72 routing step at 3h
                                    routingCalc.isochroneTimeStep = 180;
                                } else if (hourSinceShift >= 72 && isVrShift) { // over 72 routing step at 6h
                                    routingCalc.isochroneTimeStep = 360;
                                }
                                break;
                            }
                            case 3: {
                                // increment at 10 mins, longer steps after a wind shift
                                routingCalc.isochroneTimeStep = 10;
                                // In mode 3 a shift is marked only between 4 and 23 elapsed whole
                                // hours. After the shift the step is 60 for 24 hours, then 120,
                                // then 180 from 48 hours; the first two also set bsMultiplier to
                                // 1.
                                if ((((currentMinuteOfDay > 470) && (currentMinuteOfDay <= 480))
                                        || ((currentMinuteOfDay > 1190) && (currentMinuteOfDay <= 1200))) && !isVrShift
                                        && elapsedhours > 3 && elapsedhours < 24) {
                                    // a wind shift starts
                                    isMark = true;
                                    routingCalc.isochroneTimeStep = 60;
                                } else if (hourSinceShift < 24 && isVrShift) { // 0-24 routing step at 1h
                                    routingCalc.isochroneTimeStep = 60;
                                    routingCalc.bsMultiplier = 1;
                                } else if (hourSinceShift >= 24 && hourSinceShift < 48 && isVrShift) { // 24-48 routing step at 2h
                                    routingCalc.isochroneTimeStep = 120;
                                    routingCalc.bsMultiplier = 1;
                                } else if (hourSinceShift >= 48 && isVrShift) { // over 48 routing step at 3h
                                    routingCalc.isochroneTimeStep = 180;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // The mark turns into isVrShift for the following passes, so the hour
                        // count starts with the next isochrone.
                        if (isMark) {
                            isVrShift = true;
                        }
                    }

                    // Stop when the max number of days is reached, unless continueAfterGribEnd is set
                    if ((loopTimeMilli > routingCalc.legStartTime + routingCalc.routingDaysMax * 24L * 3600L * 1000L) && (!routingCalc.continueAfterGribEnd)) {
                        // The day limit counts from this leg's start; 10 days is 864,000,000 ms.
                        // The break leaves the isochrone loop, and maxDaysReached ends the leg
                        // loop on its next pass.
                        publishProgress(new Integer[]{2006, 0, 0, pLeg});
                        Log.v(RoutingCalc.getLogTag(), "2006 - Max days limit reached, weather routing stopped");
                        RoutingCalc.LOGGER.info("WRouting - 2002 - Over the end of the grib file, weather routing stopped");
                        maxDaysReached = true;
                        break;
                    }

                    // Wind records around the isochrone time
                    if (!routingCalc.constantWind) {
                        // Grib times are looked up again around this isochrone's end, with the
                        // same offset as at the start.
                        prevGribTime = routingCalc.routingGrib.getPrevWindGribTime(1, loopTimeMilli - routingCalc.gribWindMinutesOffset * 60 * 1000,"ugrd");
                        nextGribTime = routingCalc.routingGrib.getNextWindGribTime(1, loopTimeMilli - routingCalc.gribWindMinutesOffset * 60 * 1000,"ugrd");

                        // Grib file 2
                        if (secondWindFileUse) {
                            prevGribTime_2 = routingCalc.routingGrib.getPrevWindGribTime(2,loopTimeMilli - routingCalc.gribWindMinutesOffset * 60 * 1000,"ugrd");
                            nextGribTime_2 = routingCalc.routingGrib.getNextWindGribTime(2,loopTimeMilli - routingCalc.gribWindMinutesOffset * 60 * 1000,"ugrd");
                        } else {
                            prevGribTime_2 = 0L;
                            nextGribTime_2 = 0L;
                        }

                        // Past the last record of both files, the run stops with 2002 unless
                        // continueAfterGribEnd is set. With it set, 2003 is shown once and the
                        // last record is used as both ends, which holds the wind constant. The
                        // 2002 break ends only this leg's isochrones.
                        if ((nextGribTime == 0) && (nextGribTime_2 == 0)) {
                            if (!routingCalc.continueAfterGribEnd && !routingCalc.constantWind) {
                                publishProgress(new Integer[]{2002, 0, 0, pLeg});
                                Log.v(RoutingCalc.getLogTag(), "2002 - Over the end of the grib file, weather routing stopped");
                                RoutingCalc.LOGGER.info("WRouting - 2002 - Over the end of the grib file, weather routing stopped");
                                break;
                            }
                            if (notifyGribEnd) {
                                publishProgress(new Integer[]{2003, (int) (prevGribTime / 1000L), 0, pLeg});
                                notifyGribEnd = false;
                            }
                            Log.v(RoutingCalc.getLogTag(), "Over the end of the grib file, weather routing continuing");
                            RoutingCalc.LOGGER.info("WRouting - Over the end of the grib file, weather routing continuing");
                            nextGribTime = prevGribTime;
                            nextGribTime_2 = prevGribTime_2;
                        }

                        // WIND GRIB FILE 1
                        GribRecord newPrevRecUGRD = routingCalc.routingGrib.getWindGribRecord(1, windGribFile, prevGribTime, "ugrd");
                        // New records go into temporaries first. The file 2 temporaries keep their
                        // previous values unless file 2 is in use, while prevRecUGRD_2 is updated
                        // directly.
                        GribRecord newPrevRecVGRD = routingCalc.routingGrib.getWindGribRecord(1, windGribFile, prevGribTime, "vgrd");
                        GribRecord newNextRecUGRD = routingCalc.routingGrib.getWindGribRecord(1, windGribFile, nextGribTime, "ugrd");
                        GribRecord newNextRecVGRD = routingCalc.routingGrib.getWindGribRecord(1, windGribFile, nextGribTime, "vgrd");
                        // WIND GRIB FILE 2
                        GribRecord newPrevRecVGRD_2 = prevRecVGRD_2;
                        GribRecord newNextRecUGRD_2 = nextRecUGRD_2;
                        GribRecord newNextRecVGRD_2 = nextRecVGRD_2;
                        if (secondWindFileUse) {
                            prevRecUGRD_2 = routingCalc.routingGrib.getWindGribRecord(2, secondWindGribFile, prevGribTime_2, "ugrd");
                            newPrevRecVGRD_2 = routingCalc.routingGrib.getWindGribRecord(2, secondWindGribFile, prevGribTime_2, "vgrd");
                            newNextRecUGRD_2 = routingCalc.routingGrib.getWindGribRecord(2, secondWindGribFile, nextGribTime_2, "ugrd");
                            newNextRecVGRD_2 = routingCalc.routingGrib.getWindGribRecord(2, secondWindGribFile, nextGribTime_2, "vgrd");

                            if (routingCalc.debugGrib) {
                                Log.d(RoutingCalc.getLogTag(), "prevGribTime_2: " + prevGribTime_2);
                                Log.v(RoutingCalc.getLogTag(), "prevRecUGRD_2time: " + routingCalc.dateTimeFormatter.print(new DateTime(prevRecUGRD_2.getTime()).withZone(DateTimeZone.UTC)));
                                Log.v(RoutingCalc.getLogTag(), "prevRecUGRD_2: " + prevRecUGRD_2.getDescription() + " / " + prevRecUGRD_2.getType());
                            }
                        }

                        // The run stops when file 1 is incomplete and file 2 has no record, or
                        // when file 2 is incomplete and file 1 has none. With no second file, a
                        // complete file 1 passes.
                        if (!((newPrevRecUGRD != null && newPrevRecVGRD != null && newNextRecUGRD != null && newNextRecVGRD != null
                                || prevRecUGRD_2 != null || newPrevRecVGRD_2 != null || newNextRecUGRD_2 != null || newNextRecVGRD_2 != null)
                                && (prevRecUGRD_2 != null && newPrevRecVGRD_2 != null && newNextRecUGRD_2 != null && newNextRecVGRD_2 != null
                                || newPrevRecUGRD != null || newPrevRecVGRD != null || newNextRecUGRD != null || newNextRecVGRD != null))) {
                            publishProgress(new Integer[]{2004, 0, 0, pLeg});
                            Log.v(RoutingCalc.getLogTag(), "2004 - Stopping, corrupt Grib file");
                            RoutingCalc.LOGGER.info("WRouting - 2004 - Stopping, corrupt Grib file");
                            prevRecUGRD = newPrevRecUGRD;
                            break;
                        }
                        // The new records take effect from this pass on.
                        prevRecUGRD = newPrevRecUGRD;
                        prevRecVGRD = newPrevRecVGRD;
                        nextRecUGRD = newNextRecUGRD;
                        nextRecVGRD = newNextRecVGRD;
                        prevRecVGRD_2 = newPrevRecVGRD_2;
                        nextRecUGRD_2 = newNextRecUGRD_2;
                        nextRecVGRD_2 = newNextRecVGRD_2;
                    }

                    // Surface current records
                    long prevCurrentGribTime = 0L;
                    // Current records are cleared on each pass and filled only for grib current. A
                    // RuntimeException, such as one from a missing current file, is logged, and
                    // any records not yet assigned stay null.
                    long nextCurrentGribTime = 0L;
                    GribRecord prevRecUOGRD = null;
                    GribRecord prevRecVOGRD = null;
                    GribRecord nextRecUOGRD = null;
                    GribRecord nextRecVOGRD = null;
                    try {
                        if (routingCalc.useCurrent && routingCalc.gribCurrent) {
                            prevCurrentGribTime = routingCalc.routingGrib.getPrevGribTime(loopTimeMilli, "uogrd");
                            nextCurrentGribTime = routingCalc.routingGrib.getNextGribTime(loopTimeMilli, "uogrd");

                            // Grib files with a single date hold two records
                            if ((this.currentGribFile.getRecordCount() == 2) && (nextCurrentGribTime == 0)) {
                                nextCurrentGribTime = prevCurrentGribTime;
                            }

                            prevRecUOGRD = routingCalc.routingGrib.getGribRecord(currentGribFile, prevCurrentGribTime, "uogrd");
                            prevRecVOGRD = routingCalc.routingGrib.getGribRecord(currentGribFile, prevCurrentGribTime, "vogrd");
                            nextRecUOGRD = routingCalc.routingGrib.getGribRecord(currentGribFile, nextCurrentGribTime, "uogrd");
                            nextRecVOGRD = routingCalc.routingGrib.getGribRecord(currentGribFile, nextCurrentGribTime, "vogrd");
                        }
                    } catch (RuntimeException e) {
                        Log.e("com.WeatherRoutingCalc", "RuntimeException: " + e.getMessage(), e);
                    }

                    // This pass computes isochrone isochroneOffset + i from the one just before
                    // it.
                    int isochroneIndex = isochroneOffset + i;
                    int previousIndex = isochroneIndex - 1;
                    double maxDistFromStart = routingCalc.run.getMaxDistFromStart(previousIndex);
                    double minDistToEnd = routingCalc.run.getMinDistToEnd(previousIndex);
                    // True once the farthest point of the previous isochrone is more than nine
                    // tenths of the leg from the start. Example: a leg of 100 needs more than 90.
                    boolean hasTravelledMostofDistance = maxDistFromStart > legDistance * 9.0 / 10.0;
                    int[] bearingSectors = routingCalc.run.getBearingSectors(previousIndex, 2, false);

                    long[] resultArray = {0, 0, 0, 0};
                    // The returned array gives arrival in [0] (1 means reached), the last
                    // increment time in [2] and the distance to the end in [3].
                    resultArray = otherIsochrone.checkIfDestinationCanBeReached(routingCalc.run, isochroneIndex,
                            bearingSectors, loopTimeMilli, routingCalc.isochroneTimeStep, lastIncrTimeMilli, routingCalc.routingGrib,
                            prevGribTime, nextGribTime, prevRecUGRD, prevRecVGRD, nextRecUGRD, nextRecVGRD,
                            prevGribTime_2, nextGribTime_2, prevRecUGRD_2, prevRecVGRD_2, nextRecUGRD_2, nextRecVGRD_2,
                            prevCurrentGribTime, nextCurrentGribTime, prevRecUOGRD, prevRecVOGRD, nextRecUOGRD, nextRecVOGRD,
                            routingCalc.endLat, routingCalc.endLon, routingCalc.boat, routingCalc.slowZone, routingCalc.slowZones, isArrived);
                    if (routingCalc.debugIsochrone) {
                        Log.v(RoutingCalc.getLogTag(), "isochrone " + isochroneOffset + i + " isArrived: " + resultArray[0]);
                    }
                    // Arrival stays true once an earlier pass has set it.
                    boolean arrived = resultArray[0] == 1L ? true : isArrived;
                    lastIncrTimeMilli = resultArray[2];
                    long mDist2End = resultArray[3];

                    // Bearing sector increment in degrees for a 5 NM spacing
                    int sectorIncrement;
                    // The increment is the angle in degrees that spans 5 at the given radius: 5 /
                    // r radians times 57.2958, rounded up, at least 1 and at most
                    // bearingSectorAngle. Example: radius 200 gives 1.43, so 2; radius 50 gives
                    // 5.73, so 6 before the cap. On a mixed-sector leg near its end, the radius is
                    // the distance to the end.
                    if (routingCalc.mixedBearingSectors && hasTravelledMostofDistance) {
                        sectorIncrement = Math.min(routingCalc.bearingSectorAngle,
                                Math.max(1, (int) Math.ceil(5.0 / minDistToEnd * 57.29577951308232)));
                    } else {
                        sectorIncrement = Math.min(routingCalc.bearingSectorAngle,
                                Math.max(1, (int) Math.ceil(5.0 / maxDistFromStart * 57.29577951308232)));
                    }
                    if (routingCalc.debugIsochrone) {
                        Log.v(RoutingCalc.getLogTag(),
                                "bearingSectorAngle = " + routingCalc.bearingSectorAngle + " / mSectorIncrement = " + sectorIncrement);
                        Log.v(RoutingCalc.getLogTag(), "bs_multiplier = " + routingCalc.bsMultiplier);
                    }
                    // When the previous isochrone kept fewer than half of the possible sectors
                    // (sweep divided by angle), the increment is capped at 2, and below a quarter
                    // it is capped at 1. Example: sweep 160 and angle 2 allow about 80 sectors; 30
                    // sectors cap it at 2 and 15 cap it at 1. The 0.001 keeps a zero angle from
                    // dividing by zero.
                    if (bearingSectors.length / (routingCalc.overallSweepAngle / (routingCalc.bearingSectorAngle + 0.001)) < 0.5) {
                        sectorIncrement = Math.min(sectorIncrement, 2);
                    }
                    if (bearingSectors.length / (routingCalc.overallSweepAngle / (routingCalc.bearingSectorAngle + 0.001)) < 0.25) {
                        sectorIncrement = Math.min(sectorIncrement, 1);
                    }

                    // All inputs for the sector loop go into one parameter object; the constant
                    // wind speed and direction are passed even for grib wind. loopOnBearingSectors
                    // returns the run that replaces routingCalc.run.
                    OtherIsochroneParameters otherIsochroneParameters = new OtherIsochroneParameters();
                    otherIsochroneParameters.setRoutingRun(routingCalc.run);
                    otherIsochroneParameters.setpLeg(pLeg);
                    otherIsochroneParameters.setRoute(routingCalc.route);
                    otherIsochroneParameters.setRem_distance_to_route_end(distanceToFinish);
                    otherIsochroneParameters.setI(isochroneIndex);
                    otherIsochroneParameters.setBearingSectors(bearingSectors);
                    otherIsochroneParameters.setLoopTimeMilli(loopTimeMilli);
                    otherIsochroneParameters.setIncrTime(routingCalc.isochroneTimeStep);
                    otherIsochroneParameters.setLastIncrTimeMilli(lastIncrTimeMilli);
                    otherIsochroneParameters.setRoutingGrib(routingCalc.routingGrib);
                    otherIsochroneParameters.setPrevGribTime(prevGribTime);
                    otherIsochroneParameters.setNextGribTime(nextGribTime);
                    otherIsochroneParameters.setPrevRecUGRD(prevRecUGRD);
                    otherIsochroneParameters.setPrevRecVGRD(prevRecVGRD);
                    otherIsochroneParameters.setNextRecUGRD(nextRecUGRD);
                    otherIsochroneParameters.setNextRecVGRD(nextRecVGRD);
                    otherIsochroneParameters.setPrevGribTime_2(prevGribTime_2);
                    otherIsochroneParameters.setNextGribTime_2(nextGribTime_2);
                    otherIsochroneParameters.setPrevRecUGRD_2(prevRecUGRD_2);
                    otherIsochroneParameters.setPrevRecVGRD_2(prevRecVGRD_2);
                    otherIsochroneParameters.setNextRecUGRD_2(nextRecUGRD_2);
                    otherIsochroneParameters.setNextRecVGRD_2(nextRecVGRD_2);
                    otherIsochroneParameters.setPrevCurrentGribTime(prevCurrentGribTime);
                    otherIsochroneParameters.setNextCurrentGribTime(nextCurrentGribTime);
                    otherIsochroneParameters.setPrevRecUOGRD(prevRecUOGRD);
                    otherIsochroneParameters.setPrevRecVOGRD(prevRecVOGRD);
                    otherIsochroneParameters.setNextRecUOGRD(nextRecUOGRD);
                    otherIsochroneParameters.setNextRecVOGRD(nextRecVOGRD);
                    otherIsochroneParameters.setStartLat(routingCalc.startLat);
                    otherIsochroneParameters.setStartLng(routingCalc.startLon);
                    otherIsochroneParameters.setEndLat(routingCalc.endLat);
                    otherIsochroneParameters.setEndLng(routingCalc.endLon);
                    otherIsochroneParameters.setOrtho_bear(orthoBearing);
                    otherIsochroneParameters.setOrtho_dist(legDistance);
                    otherIsochroneParameters.setLoxo_bear(loxoBearing);
                    otherIsochroneParameters.setBearingSweepAngle(routingCalc.overallSweepAngle);
                    otherIsochroneParameters.setmSectorIncrement(sectorIncrement);
                    otherIsochroneParameters.setbMixedBs(routingCalc.mixedBearingSectors);
                    otherIsochroneParameters.setbOverHalf(hasTravelledMostofDistance);
                    otherIsochroneParameters.setBoat(routingCalc.boat);
                    otherIsochroneParameters.setEndAtSea(endAtSea);
                    otherIsochroneParameters.setmTWD(routingCalc.constantWindDirection);
                    otherIsochroneParameters.setmTWS(routingCalc.constantWindSpeed);
                    otherIsochroneParameters.setIsArrived(arrived);
                    otherIsochroneParameters.setmDist2End(mDist2End);
                    otherIsochroneParameters.setmMinCTW0(mMinCTW0);
                    otherIsochroneParameters.setmMaxCTW0(mMaxCTW0);
                    otherIsochroneParameters.setBs_multiplier(routingCalc.bsMultiplier);
                    routingCalc.run = otherIsochrone.loopOnBearingSectors(otherIsochroneParameters);

                    DecimalFormat df = new DecimalFormat("#0.000");
                    ArrayList<RoutingPoint> calculatedIsochronePoints = new ArrayList<>();
                    calculatedIsochronePoints = routingCalc.run.getIsochrones().get(isochroneIndex).getCalculatedIsochronePoints();
                    if (routingCalc.debugIsochrone) {
                        Log.v(RoutingCalc.getLogTag(), "++++++ Final isochrone calculated points ++++++");
                        for (int m = 0; m < calculatedIsochronePoints.size(); m++) {
                            Log.v(RoutingCalc.getLogTag(), " iLeg + i= " + isochroneIndex + " bs= " + calculatedIsochronePoints.get(m).getBearing_sector() + " mStartDist= " + df.format(calculatedIsochronePoints.get(m).getDist_from_start()) + " mEndDist= " + df.format(calculatedIsochronePoints.get(m).getDist_to_finish()));
                        }
                    }
                    // The VR shift state is stored on the isochrone so that a later pivot run can
                    // resume from it.
                    routingCalc.run.getIsochrones().get(isochroneIndex).setIsVrShift(isVrShift);
                    routingCalc.run.getIsochrones().get(isochroneIndex).setHourSinceShift(hourSinceShift);

                    // Order matters here. Sector distances are updated, land and no-go points are
                    // removed, and then the best point per sector and the selection are computed.
                    // Wind limits, the go-through rule and the distance filters prune further
                    // after that.
                    routingCalc.run.updateMinEndDistforSector(isochroneIndex, routingCalc.tackInsideIsochrone);
                    routingCalc.run.updateMaxStartDistforSector(isochroneIndex, routingCalc.tackInsideIsochrone);
                    if (routingCalc.landAvoidance) {
                        ShorelineShapefile.CheckAtSeaFast(isochroneIndex, routingCalc.run, shapefileType);
                    }
                    // read the no go zones from the loaded file and control
                    if (routingCalc.noGoZone) {
                        NoGoZoneCheck.CheckIfNoGoZoneFast(isochroneIndex, routingCalc.run, routingCalc.noGoZones, false);
                    }

                    routingCalc.run.updateBestPathforSector(isochroneIndex, 0.0);
                    if (routingCalc.debugSectors) {
                        Log.v(RoutingCalc.getLogTag(), "WR - Calculated points: " + Integer.toString(routingCalc.run.getIsochrones().get(isochroneIndex).getCalculatedPointsCount()));
                        Log.v(RoutingCalc.getLogTag(), "WR - Sector Count Raw: " + Integer.toString(routingCalc.run.getSectorCount(isochroneIndex)));
                    }

                    routingCalc.run.updateSelectedPoints(isochroneIndex);
                    if (routingCalc.windLimits) {
                        routingCalc.run.checkForWindSpeedLimits(isochroneIndex);
                    }

                    routingCalc.run.checkForNonGoThroughWaypoints(pGoThr, pEndWP, routingCalc.route, isochroneIndex);

                    // No ellipse filter when crossing the antimeridian
                    if ((routingCalc.startLon > 150 && routingCalc.endLon < -150) ||
                            (routingCalc.startLon < -150 && routingCalc.endLon > 150)){

                    } else {
                        // Remove remote points that are too far off the main bearing
                        int sectorCount = routingCalc.run.getSectorCount(isochroneIndex);
                        // Routes between longitudes above 150 and below -150 skip this filter.
                        // Otherwise the ellipse filter is applied, with true, only when it is
                        // enabled and sectorCount minus the value the filter returns with false is
                        // at least 10.
                        if (sectorCount - routingCalc.run.updateBestPathforSectorEllipseFilter(isochroneIndex, routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon, 0.95, false) >= 10 && routingCalc.ellipseFilter) {
                            routingCalc.run.updateBestPathforSectorEllipseFilter(isochroneIndex, routingCalc.startLat, routingCalc.startLon, routingCalc.endLat, routingCalc.endLon, 0.95, true);
                            if (routingCalc.debugSectors) {
                                Log.v(RoutingCalc.getLogTag(), "WR - Sector Ellipse: " + Integer.toString(routingCalc.run.getSectorCount(isochroneIndex)));
                            }

                        }
                    }
                    // Remove points too far away from the best bearing
                    routingCalc.run.updateBestPathforSectorRemovePointsWayTooFar(isochroneIndex, 2.0, 2.5, 0.3);
                    if (routingCalc.debugSectors) {
                        Log.v(RoutingCalc.getLogTag(), "WR - Sector Count Way too far: " + Integer.toString(routingCalc.run.getSectorCount(isochroneIndex)));
                    }

                    // Points are selected again after filtering, and the best route is rebuilt.
                    // Unselected points are deleted unless the points cloud is to be drawn, since
                    // that drawing needs them.
                    routingCalc.run.updateSelectedPoints(isochroneIndex);
                    routingCalc.run.updateBestRoutePoints(isochroneIndex);
                    routingCalc.run.updateBestRoutePointsWithTackGybe(isochroneIndex);
                    if (!preferences.getBoolean("draw_points_cloud", false)) {
                        routingCalc.clearedPointsCount = routingCalc.run.cleanUpIsochronePointsNotSelected(isochroneIndex);
                    }
                    if (routingCalc.debugSectors) {
                        Log.v(RoutingCalc.getLogTag(), "WR - Cleared " + routingCalc.clearedPointsCount + " calculated routing points");
                    }

                    // The same unreachable test as for the first isochrone, applied to this
                    // isochrone.
                    if (Math.min(routingCalc.run.getIsochrones().get(isochroneIndex).getSectorCount(), routingCalc.run
                            .getBearingSectors(isochroneIndex, 2, false).length) == 0
                            || routingCalc.run.getIsochrones().get(isochroneIndex).getBestRoutePoints().size() == 0) {
                        publishProgress(new Integer[]{2001, (int) (bestRouteTime / 1000L), 0, pLeg});
                        cancel(true);
                        stopped = true;
                    }

                    // Check if finish has been reached
                    if (arrived) {
                        // The leg's arrival time becomes the next leg's start. An arrival time
                        // before the leg's start is reported as unreachable and stops the run.
                        bestRouteTime = routingCalc.run.getBestRouteTime(isochroneIndex);
                        if (bestRouteTime < routingCalc.legStartTime) {
                            publishProgress(new Integer[]{2001, (int) (bestRouteTime / 1000L), 0, pLeg});
                            stopped = true;
                        }
                        if (routingCalc.debug) {
                            Log.v("&&&", " Waypoint reached on loop i = " + isochroneIndex + " / End time : " + gmt.format(bestRouteTime));
                            Log.v("&&&", " Waypoint reached on loop i = " + isochroneIndex + " / Route time : " + (bestRouteTime - routingCalc.legStartTime) / 86400000L + "days " + gmtwithmsec.format(bestRouteTime - routingCalc.legStartTime));
                        }
                        RoutingCalc.LOGGER.info("WRouting - Waypoint reached on loop i = " + isochroneIndex + " / End time : " + gmt.format(bestRouteTime));
                        RoutingCalc.LOGGER.info("WRouting - Waypoint reached on loop i = " + isochroneIndex + " / Route time : " + (bestRouteTime - routingCalc.legStartTime) / 86400000L + "days " + gmtwithmsec.format(bestRouteTime - routingCalc.legStartTime));
                    }
                    double dist2Wpt = routingCalc.run.getMinDistToEnd(isochroneIndex);

                    if (routingCalc.debug && (!arrived) && (!stopped)) {
                        Log.v("&&&", "loop i = " + isochroneIndex + "\n isochrone time :" + gmt.format(loopTimeMilli + routingCalc.isochroneTimeStep * 60000) + " / Dist to wpt :" + String.format("%1$,.1f", dist2Wpt) + " / calc time: " + gmtwithmsec.format(System.currentTimeMillis() - startTime));
                    }

                    // Slot 2 is 0 while the waypoint is not yet reached and 1 on arrival, which
                    // makes onProgressUpdate draw the best route. After the last leg, code 2000
                    // follows with the arrival time in seconds.
                    if (!arrived && (!stopped)) {
                        RoutingCalc.LOGGER.info("loop i = " + isochroneIndex + " -  isochrone time :" + gmt.format(loopTimeMilli + routingCalc.isochroneTimeStep * 60000) + " / Dist to wpt :" + String.format("%1$,.1f", dist2Wpt) + " / calc time: " + gmtwithmsec.format(System.currentTimeMillis() - startTime));
                        publishProgress(new Integer[]{isochroneIndex, (int) (dist2Wpt * 10.0), 0, pLeg});
                    } else if (!stopped) {
                        publishProgress(new Integer[]{isochroneIndex, (int) (dist2Wpt * 10.0), 1, pLeg}); //draw last isochrone to final point
                        if (pLeg == routingCalc.legsCount - 1) {
                            publishProgress(new Integer[]{2000, (int) (bestRouteTime / 1000L), 0, pLeg});
                        }
                    }

                    int nextI = i + 1;

                    // Log memory usage.
                    MemoryUsage.logHeap();

                    // When MemoryUsage reports less than 0.15 of memory free, 1813 reports free
                    // and total memory and the run is cancelled. The loop ends at the next
                    // isCancelled() check.
                    if (MemoryUsage.isLowMemory(0.15)) {
                        Log.e("&&&", "Canceling on low free memory: " + MemoryUsage.getFreeMemory() +
                                " / " + MemoryUsage.getTotaleMemory());

                        publishProgress(new Integer[]{1813,(int) MemoryUsage.getFreeMemory(), (int) MemoryUsage.getTotaleMemory()});
                        cancel(true);
                    }

                    // i, isArrived and loopStartMilli advance together, so the next isochrone
                    // starts where this one ended.
                    i = nextI;
                    isArrived = arrived;
                    loopStartMilli = loopTimeMilli;
                } // end of computing isochrone loop

                // After the loop, i is one past the last index built. Example: with offset 0 and
                // isochrones 2 to 15 built, i is 16 and the offset becomes 15, so the next leg's
                // first isochrone goes to 16.
                isochroneOffset = isochroneOffset + i - 1;
                // isArrived is cleared so that the next leg's isochrone loop runs.
                if (pLeg < routingCalc.legsCount) {
                    isArrived = false;
                }
                pLeg = pLeg + 1;
            } // end of weather routing loop

            // Total routing time, logged with millisecond precision.
            routingCalc.routingDuration = System.currentTimeMillis() - startTime;
            RoutingCalc.LOGGER.info("WRouting - Finished the main weather routing loop in " + gmtwithmsec.format(routingCalc.routingDuration));

            if (routingCalc.debug) {
                Log.v("&&&", " Finished the main weather routing loop in " + gmtwithmsec.format(routingCalc.routingDuration));
                Log.v("&&&", " Number of calculated points: " + routingCalc.run.getCalculatedPointsCount());

                Log.v("&&&", "============ Finished Run ====================");
            }
            // The result is not used; onPostExecute runs after a normal return, and onCancelled
            // runs after cancellation.
            return null;
        }
        // Reached when the task was cancelled before the leg loop, so no isochrone is added in
        // this call.
        return null;
    }
}
