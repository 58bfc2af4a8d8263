/*
 * Writes one routing export as a KML document: a route folder of plain waypoint placemarks, then a
 * routing folder holding the routing preferences, timed routing waypoints with weather and boat
 * values, and a line through those waypoints. writeKmlRouteFile is the entry point; it stores the
 * route and routing in static fields, opens the file and calls the section writers in a fixed
 * order. That order matters because the sections open and close nested elements: writeHeader opens
 * Document, writeRouteWaypoints closes the route Folder, writeRoutingHeader opens the routing
 * Folder, and writeFooter closes that folder, Document and kml.
 */
package com.valtarel.paid;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.valtarel.weather_routing.WaypointRouting;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TrackKmlFileWriter {

	/**
	 * Static state set on every writeKmlRouteFile call; writeRoutingParameters reads routing from
	 * here, so its value is whatever the most recent export stored.
	 */
	static Route route;
	static Routing routing;
	
	
	/**
	 * Takes the names and waypoint lists from the route and routing up front, then streams the
	 * whole document straight to outFile with no in-memory tree. Any existing file is overwritten,
	 * and an IOException from any section stops the export with the file left partly written.
	 */
	public static void writeKmlRouteFile(Route route, Routing routing, File outFile) throws IOException{
		TrackKmlFileWriter.route = route;
		TrackKmlFileWriter.routing = routing;
		
		String routeName = TrackKmlFileWriter.route.getName();
		List<Waypoint> waypoints = TrackKmlFileWriter.route.getWaypoints();
		
		String routingName = TrackKmlFileWriter.routing.getName();
		List<WaypointRouting> waypointsRouting = TrackKmlFileWriter.routing.getWaypoints();
		
		// Opened before the try so that a failure to open throws before anything is written; once
		// it is open, the finally block closes it even when a write fails.
		FileWriter fileWriter = new FileWriter(outFile);
		try {
		fileWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		fileWriter.write("<kml xmlns:sg=\"http://www.sailgrib.com\" xmlns=\"http://www.opengis.net/kml/2.2\">\n");

		// The document name comes from the routing name, not the route name, and each section
		// writer depends on the elements the one before it left open.
		writeHeader(fileWriter,routingName);
		writeRouteHeader(fileWriter, routeName);
		writeRouteWaypoints(fileWriter, waypoints);
		writeRoutingHeader(fileWriter, routingName);
		writeRoutingParameters(fileWriter);
		writeRoutingWaypoints(fileWriter, waypointsRouting);
		writeRouting(fileWriter, waypointsRouting);
		writeFooter(fileWriter);
		} finally {
		fileWriter.close();
		}
	}
	
	/**
	 * Opens the Document element without closing it; writeFooter writes the matching close tag.
	 * The name gets a .kml suffix appended, so a routing called Leg1 is named Leg1.kml.
	 */
	public static void writeHeader(FileWriter fileWriter, String routingName) throws IOException {

		fileWriter.write("<Document>\n");
		fileWriter.write("	<name>" + GPXFileWriter.escapeXml(routingName) + ".kml</name>\n");
		fileWriter.write("	<description>Powered by SailGrib (http://www.sailgrib.com)</description>\n");
		fileWriter.write("	<ExtendedData xmlns:prefix=\"sg\">\n");
		fileWriter.write("		<sg:version>1.0</sg:version>\n");
		fileWriter.write("	</ExtendedData>\n");
	}

	
	/**
	 * Opens the route Folder and tags it with type route in the sg namespace. The folder is left
	 * open so that writeRouteWaypoints can add placemarks to it before closing it.
	 */
	public static void writeRouteHeader(FileWriter fileWriter, String routeName) throws IOException  {
		fileWriter.write("	<!-- ROUTE -->\n");
		fileWriter.write("	<Folder>\n");
		fileWriter.write("		<name>" + GPXFileWriter.escapeXml(routeName) + ".kml</name>\n");
		fileWriter.write("		<description></description>\n");
		fileWriter.write("		<ExtendedData xmlns:prefix=\"sg\">\n");
		fileWriter.write("		<sg:type>route</sg:type>\n");
		fileWriter.write("		</ExtendedData>\n");
	}

	// Writes the route waypoints and closes the route folder
	public static void writeRouteWaypoints(FileWriter fileWriter, List<Waypoint> waypoints) throws IOException  {
		Waypoint waypoint;
		// Each waypoint becomes one Point placemark. An empty list gives an empty folder that is
		// still closed.
		for(int i=0;i<waypoints.size();i++){
			waypoint = waypoints.get(i);
			fileWriter.write("		<Placemark>\n");
			fileWriter.write("			<name>" + GPXFileWriter.escapeXml(waypoint.getName()) + "</name>\n");
			fileWriter.write("			<Point>\n");
			// KML expects longitude before latitude. Locale.US forces a decimal point, since a
			// locale with decimal commas would mix with the comma that separates the two values.
			// Five decimals keeps, for example, -4.123456 as -4.12346.
			fileWriter.write("				<coordinates>"+String.format(Locale.US, "%.5f",waypoint.getLongitude())+","+String.format(Locale.US, "%.5f",waypoint.getLatitude())+"</coordinates>\n");
			fileWriter.write("			</Point>\n");
			fileWriter.write("		</Placemark>\n");
		}
		fileWriter.write("	</Folder>\n");
	}
	

	public static void writeRouteFooter(FileWriter fileWriter) throws IOException {
		fileWriter.write("	</Folder>\n");
	}

	/**
	 * Opens the routing Folder; it receives the routing name as routeName. The folder stays open
	 * for writeRoutingParameters, writeRoutingWaypoints and writeRouting, and only writeFooter
	 * closes it.
	 */
	public static void writeRoutingHeader(FileWriter fileWriter, String routeName) throws IOException  {
		fileWriter.write("	<!-- ROUTING -->\n");
		fileWriter.write("	<Folder>\n");
		fileWriter.write("		<name>" + GPXFileWriter.escapeXml(routeName) + ".kml</name>\n");
		fileWriter.write("		<description></description>\n");
	}
	

	/**
	 * Writes the current default shared preferences as the routing settings. Any key that was
	 * never stored is written with the default given here, for example 60 for isochrone_time_step.
	 * This method reads the static routing field, so it must run after writeKmlRouteFile has set
	 * it.
	 */
	public static void writeRoutingParameters(FileWriter fileWriter ) throws IOException  {
		// Get routing preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		fileWriter.write("		<ExtendedData xmlns:prefix=\"sg\">\n");
		fileWriter.write("		<sg:type>routing</sg:type>\n");
		fileWriter.write("		<sg:polar>" + prefs.getString("polar", "") + "</sg:polar>\n");
		String ePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String gribName = prefs.getString("wind_gribfile_name", "");
		// Removes the external storage root from the stored GRIB path, so a file at that root plus
		// /x.grb is written as /x.grb.
		gribName = gribName.replace(ePath,"");
		fileWriter.write("		<sg:gribfile>"+ gribName +"</sg:gribfile>\n");
		fileWriter.write("		<sg:gribfile_speed_multiplier>" + prefs.getString("grib_wind_speed_multiplier", "100") + "</sg:gribfile_speed_multiplier>\n");
		fileWriter.write("		<sg:low_wind_efficiency>" + prefs.getString("low_wind_efficiency", "100") + "</sg:low_wind_efficiency>\n");
		fileWriter.write("		<sg:high_wind_efficiency>" + prefs.getString("high_wind_efficiency", "100") + "</sg:high_wind_efficiency>\n");
		fileWriter.write("		<sg:night_efficiency_loss>" + prefs.getString("night_efficiency_loss", "0") + "</sg:night_efficiency_loss>\n");
		// Boolean preferences are written as the text true or false.
		fileWriter.write("		<sg:auto_parameters>" + String.valueOf(prefs.getBoolean("auto_parameters", true)) + "</sg:auto_parameters>\n");
		fileWriter.write("		<sg:isochrone_time_step>" + prefs.getString("isochrone_time_step", "60") + "</sg:isochrone_time_step>\n");
		fileWriter.write("		<sg:overall_sweep_angle>" + prefs.getString("overall_sweep_angle", "160") + "</sg:overall_sweep_angle>\n");
		fileWriter.write("		<sg:bearing_sector_angle>" + prefs.getString("bearing_sector_angle", "2") + "</sg:bearing_sector_angle>\n");
		// Motoring
		fileWriter.write("		<sg:mixed_routing>" + String.valueOf(prefs.getBoolean("mixed_routing", false)) + "</sg:mixed_routing>\n");
		fileWriter.write("		<sg:mixed_routing_speed_limit>" + prefs.getString("mixed_routing_speed_limit", "0") + "</sg:mixed_routing_speed_limit>\n");
		fileWriter.write("		<sg:mixed_routing_motoring_speed>" + prefs.getString("mixed_routing_motoring_speed", "6") + "</sg:mixed_routing_motoring_speed>\n");
		// Unlike the other values here, the motoring length comes from the routing itself and not
		// from preferences, formatted with five decimals.
		fileWriter.write("		<sg:tot_dog_motoring>" + String.format(Locale.US, "%.5f", routing.getMotoringLength()) + "</sg:tot_dog_motoring>\n");
		// Wind limits
		fileWriter.write("		<sg:wind_limits>" + String.valueOf(prefs.getBoolean("wind_limits", false)) + "</sg:wind_limits>\n");
		fileWriter.write("		<sg:min_wind_limit_up>" + prefs.getString("min_wind_limit_up", "0") + "</sg:min_wind_limit_up>\n");
		fileWriter.write("		<sg:min_wind_limit_down>" + prefs.getString("min_wind_limit_down", "0") + "</sg:min_wind_limit_down>\n");
		fileWriter.write("		<sg:max_wind_limit_down>" + prefs.getString("max_wind_limit_down", "60") + "</sg:max_wind_limit_down>\n");
		fileWriter.write("		<sg:max_wind_limit_up>" + prefs.getString("max_wind_limit_up", "60") + "</sg:max_wind_limit_up>\n");
		fileWriter.write("		<sg:min_wind_angle_limit_up>" + prefs.getString("min_wind_angle_limit_up", "0") + "</sg:min_wind_angle_limit_up>\n");
		fileWriter.write("		<sg:max_wind_angle_limit_down>" + prefs.getString("max_wind_angle_limit_down", "80") + "</sg:max_wind_angle_limit_down>\n");
		// Land / Shoreline
		fileWriter.write("		<sg:land_avoidance>" + String.valueOf(prefs.getBoolean("land_avoidance", true)) + "</sg:land_avoidance>\n");
		fileWriter.write("		<sg:shoreline_shapefile_desc>" + prefs.getString("shoreline_shapefile_desc", "") + "</sg:shoreline_shapefile_desc>\n");
		// Currents
		fileWriter.write("		<sg:grib_current>" + String.valueOf(prefs.getBoolean("grib_current", true)) + "</sg:grib_current>\n");
		fileWriter.write("		<sg:grib_current_file>" + prefs.getString("grib_current_file", "") + "</sg:grib_current_file>\n");
		
		fileWriter.write("		</ExtendedData>\n");
	}

	
	/**
	 * Each routing waypoint becomes a Point placemark with a TimeStamp and an ExtendedData block
	 * of current, wind and boat values. Every number uses Locale.US so the decimal separator is
	 * always a point. The model attributes are fixed text and are not read from the data.
	 */
	public static void writeRoutingWaypoints(FileWriter fileWriter, List<WaypointRouting> waypoints) throws IOException  {
		WaypointRouting waypoint;
		for(int i=0;i<waypoints.size();i++){
			waypoint = waypoints.get(i);
			fileWriter.write("		<Placemark>\n");
			fileWriter.write("			<name>" + GPXFileWriter.escapeXml(waypoint.getName()) + "</name>\n");
			fileWriter.write("			<Point>\n");
			fileWriter.write("				<coordinates>"+String.format(Locale.US, "%.5f",waypoint.getLongitude())+","+String.format(Locale.US, "%.5f",waypoint.getLatitude())+"</coordinates>\n");
			fileWriter.write("			</Point>\n");
			fileWriter.write("			<TimeStamp>\n");
			// The timestamp is written exactly as getTimestamp returns it, with no formatting
			// applied here.
			fileWriter.write("				<when>" + waypoint.getTimestamp() + "</when>\n");
			fileWriter.write("			</TimeStamp>\n");
			fileWriter.write("			<ExtendedData xmlns:prefix=\"sg\">\n");
			fileWriter.write("				<sg:WeatherVariable model=\"myocean\" name=\"cs\">"+String.format(Locale.US, "%.3f",waypoint.getCurrentSpeed())+"</sg:WeatherVariable>\n");
			fileWriter.write("				<sg:WeatherVariable model=\"myocean\" name=\"cd\">"+String.format(Locale.US, "%.3f",waypoint.getCurrentDirection())+"</sg:WeatherVariable>\n");
			fileWriter.write("				<sg:WeatherVariable model=\"gfs\" name=\"tws\">"+ String.format(Locale.US, "%.3f",waypoint.getTrueWindSpeed())+"</sg:WeatherVariable>\n");
			fileWriter.write("				<sg:WeatherVariable model=\"gfs\" name=\"twd\">"+String.format(Locale.US, "%.3f",waypoint.getTrueWindDirection())+"</sg:WeatherVariable>\n");
			fileWriter.write("				<sg:BoatVariable name=\"cog\">"+String.format(Locale.US, "%.3f",waypoint.getCourseOverGround())+"</sg:BoatVariable>\n");
			fileWriter.write("				<sg:BoatVariable name=\"sog\">"+String.format(Locale.US, "%.3f",waypoint.getSpeedOverGround())+"</sg:BoatVariable>\n");
			fileWriter.write("				<sg:BoatVariable name=\"dog\">"+String.format(Locale.US, "%.3f",waypoint.getDistanceOverGround())+"</sg:BoatVariable>\n");
			fileWriter.write("				<sg:BoatVariable name=\"ctw\">"+String.format(Locale.US, "%.3f",waypoint.getCourseThroughWater())+"</sg:BoatVariable>\n");
			fileWriter.write("				<sg:BoatVariable name=\"stw\">"+String.format(Locale.US, "%.3f",waypoint.getSpeedThroughWater())+"</sg:BoatVariable>\n");
			fileWriter.write("				<sg:BoatVariable name=\"swa\">"+String.format(Locale.US, "%.3f",waypoint.getSurfaceWindAngle())+"</sg:BoatVariable>\n");
			fileWriter.write("				<sg:BoatVariable name=\"ismotoring\">"+String.format(Locale.US, "%.1f",waypoint.getIsMotoring())+"</sg:BoatVariable>\n");
			fileWriter.write("				<sg:BoatVariable name=\"dtw\">"+String.format(Locale.US, "%.3f",waypoint.getDistToWaypoint())+"</sg:BoatVariable>\n");
			fileWriter.write("			</ExtendedData>\n");

			fileWriter.write("		</Placemark>\n");
		}
	}

	/**
	 * Draws the routing as a single LineString through the same waypoints, in list order.
	 * tessellate set to 1 asks viewers to drape the line along the ground.
	 */
	public static void writeRouting(FileWriter fileWriter, List<WaypointRouting> waypoints) throws IOException  {
		fileWriter.write("		<Placemark>\n");
		fileWriter.write("			<name>Route</name>\n");
		fileWriter.write("			<Description>SailGribRoute</Description>\n");
		fileWriter.write("			<LineString>\n");
		fileWriter.write("				<tessellate>1</tessellate>\n");
		fileWriter.write("				<coordinates>\n");

		WaypointRouting waypoint;
		for (int i=0;i<waypoints.size();i++){
			waypoint = waypoints.get(i);
			// Plain concatenation uses Double's default string form, so these coordinates keep
			// full precision and do not depend on the locale, unlike the five-decimal values in
			// the placemarks.
			fileWriter.write("				" + waypoint.getLongitude() + "," + waypoint.getLatitude() + "\n");
		}

		fileWriter.write("				</coordinates>\n");
		fileWriter.write("			</LineString>\n");
		fileWriter.write("		</Placemark>\n");
	}



	/**
	 * The first close tag ends the routing Folder opened by writeRoutingHeader; the route Folder
	 * was already closed by writeRouteWaypoints.
	 */
	public static void writeFooter(FileWriter fileWriter) throws IOException {
		fileWriter.write("	</Folder>\n");
		fileWriter.write("</Document>\n");
		fileWriter.write("</kml>\n");
	}

}
