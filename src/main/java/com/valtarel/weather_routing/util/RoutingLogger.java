/*
 * Reads the start and end positions and the routing options from the default shared preferences
 * and sends them to Flurry as four events when a weather routing calculation starts. Positions are
 * converted from degree-minute strings with GeoMath, which also gives the distance and bearing
 * between them. Every value is sent as a string, and fields that depend on a switch are added only
 * when that switch is on. Each event is logged as a timed event.
 */
package com.valtarel.weather_routing.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.SailGribApp;

import java.util.HashMap;
import java.util.Map;

public class RoutingLogger {
	
	/**
	 * Static and stateless; it needs SailGribApp's application context to reach the preferences.
	 */
	public static void logFlurryStartWREvent() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		
		// Log polar, start and end locations
		double start_lat = GeoMath.convertLatitudeDegMinToDecimal(prefs.getString("start_latitude", ""));
		double start_lon = GeoMath.convertLongitudeDegMinToDecimal(prefs.getString("start_longitude", ""));
		double end_lat = GeoMath.convertLatitudeDegMinToDecimal(prefs.getString("end_latitude", ""));
		double end_lon = GeoMath.convertLongitudeDegMinToDecimal(prefs.getString("end_longitude", ""));
		
		double orthoDist = GeoMath.distance(start_lat, start_lon, end_lat, end_lon);
		double orthoBearing = GeoMath.bearing(start_lat, start_lon, end_lat, end_lon);
		
		Map<String, String> startWrParams = new HashMap<String, String>();
		// (int)(start_lat*10)/10 is integer division, so only whole degrees truncated toward zero
		// are sent: 45.67 gives 456, then 45; -3.9 gives -39, then -3.
		startWrParams.put("start_latitude", String.valueOf((int)(start_lat*10)/10));
		startWrParams.put("start_longitude", String.valueOf((int)(start_lon*10)/10));
		startWrParams.put("end_latitude", String.valueOf((int)(end_lat*10)/10));
		startWrParams.put("end_longitude", String.valueOf((int)(end_lon*10)/10));
		// Distance and bearing are truncated to whole numbers in whatever units GeoMath returns.
		startWrParams.put("ortho_dist", String.valueOf((int)orthoDist));
		startWrParams.put("ortho_bear", String.valueOf((int)orthoBearing));
		startWrParams.put("polar", prefs.getString("polar", "sunfast3200.pol"));
		// The third argument true marks the event as timed in the Flurry API.
		FlurryAgent.logEvent("Weather_Routing_Calc", startWrParams , true);

		// Log routing options
		Map<String, String> startWrParams1 = new HashMap<String, String>();
		
		// String.valueOf leaves a String unchanged; the default shown is the value sent when the
		// preference is unset.
		startWrParams1.put("low_wind_efficiency", String.valueOf(prefs.getString("low_wind_efficiency", "100")));
		startWrParams1.put("high_wind_efficiency", String.valueOf(prefs.getString("high_wind_efficiency", "100")));
		startWrParams1.put("auto_parameters", String.valueOf(prefs.getBoolean("auto_parameters", true)));
		// The manual isochrone settings are sent only when automatic parameters are turned off.
		if (!prefs.getBoolean("auto_parameters", true)) {
			startWrParams1.put("isochrone_time_step", String.valueOf((prefs.getString("isochrone_time_step", "60"))));
			startWrParams1.put("overall_sweep_angle", String.valueOf((prefs.getString("overall_sweep_angle", "160"))));
			startWrParams1.put("bearing_sector_angle", String.valueOf((prefs.getString("bearing_sector_angle", "2"))));
		}
		startWrParams1.put("land_avoidance", String.valueOf((prefs.getBoolean("land_avoidance", true))));
		FlurryAgent.logEvent("Weather_Routing_Calc1", startWrParams1 , true);

		Map<String, String> wrOptsParams = new HashMap<String, String>();
		wrOptsParams.put("wind_limits", String.valueOf((prefs.getBoolean("wind_limits", false))));
		// The four wind limits are sent only when wind limits are enabled.
		if (prefs.getBoolean("wind_limits", false)) {
			wrOptsParams.put("min_wind_limit_up", String.valueOf((prefs.getString("min_wind_limit_up", "0"))));
			wrOptsParams.put("min_wind_limit_down", String.valueOf((prefs.getString("min_wind_limit_down", "0"))));
			wrOptsParams.put("max_wind_limit_up", String.valueOf((prefs.getString("max_wind_limit_up", "60"))));
			wrOptsParams.put("max_wind_limit_down", String.valueOf((prefs.getString("max_wind_limit_down", "60"))));
		}
		wrOptsParams.put("continue_after_grib_end", String.valueOf((prefs.getBoolean("continue_after_grib_end", false))));
		wrOptsParams.put("constant_wind", String.valueOf((prefs.getBoolean("constant_wind", false))));
		// Direction and speed are sent only when constant wind is on.
		if (prefs.getBoolean("constant_wind", false)) {
			wrOptsParams.put("constant_wind_direction", String.valueOf((prefs.getString("constant_wind_direction", "0"))));
			wrOptsParams.put("constant_wind_speed", String.valueOf((prefs.getString("constant_wind_speed", "12"))));
		}
		FlurryAgent.logEvent("Weather_Routing_Calc2", wrOptsParams , true);

		// mixed routing and display options
		Map<String, String> wrLayersParams = new HashMap<String, String>();
		wrLayersParams.put("mixed_routing", String.valueOf((prefs.getBoolean("mixed_routing", false))));
		if (prefs.getBoolean("mixed_routing", false)) {
			wrLayersParams.put("mixed_routing_speed_limit", String.valueOf((prefs.getString("mixed_routing_speed_limit", "3"))));
			// The event key differs from the preference key it reads.
			wrLayersParams.put("mMixedRoutingMotoringSpeed", String.valueOf((prefs.getString("mixed_routing_motoring_speed", "6"))));
		}

		wrLayersParams.put("create_route_gpx_file", String.valueOf((prefs.getBoolean("create_route_gpx_file", false))));
		wrLayersParams.put("draw_best_route_windbarbs", String.valueOf((prefs.getBoolean("draw_best_route_windbarbs", true))));
		wrLayersParams.put("draw_isochrone", String.valueOf((prefs.getBoolean("draw_isochrone", true))));
		wrLayersParams.put("draw_isochrone_segment", String.valueOf((prefs.getBoolean("draw_isochrone_segment", false))));

		FlurryAgent.logEvent("Weather_Routing_Calc3", wrLayersParams , true);

	}

}
