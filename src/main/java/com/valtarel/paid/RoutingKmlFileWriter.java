/*
 * Writes one KML file that holds a planned route and a computed routing, with routing settings
 * read from the app's shared preferences. writeKmlRouteFile stores its Route and Routing in static
 * fields, opens the file, writes the XML prolog and kml root, then calls the other writers in a
 * fixed order. Elements are opened in one method and closed in a later one, so changing the call
 * order produces unbalanced XML. writeRoutingParameters reads the static routing field, so it only
 * works after writeKmlRouteFile has set it.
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

public class RoutingKmlFileWriter {
	
	/**
	 * Shared by all calls and overwritten on each writeKmlRouteFile call; only routing is read
	 * elsewhere, by writeRoutingParameters for the motoring length.
	 */
	static Route route;
	static Routing routing;
	
	/**
	 * Creates or truncates the target file and writes the whole document. If any write throws, the
	 * finally block still closes the writer and the IOException propagates, leaving a partly
	 * written file on disk.
	 */
	public static void writeKmlRouteFile(Route r,Routing rou,File file) throws IOException {
		
		route=r;
		routing=rou;
		
		String route_name = route.getName();
		List<Waypoint> route_waypointsList = route.getWaypoints();
			
	
		String routing_name = routing.getName();
		List<WaypointRouting> routing_waypointsList = routing.getWaypoints();
		
		FileWriter fstream=null;

			// Opened before the try so the finally block never has to close a writer that failed
			// to open; a constructor failure simply propagates.
			fstream = new FileWriter(file);
			try {
			fstream.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
			fstream.write("<kml xmlns:sg=\"http://www.windpath.example\" xmlns=\"http://www.opengis.net/kml/2.2\">\n");
			// Nesting depends on this order: writeHeader opens Document, writeRouteHeader opens
			// the route Folder, writeRouteWaypoints closes it, writeRoutingHeader opens the
			// routing Folder, and writeFooter closes that Folder, Document and kml.
			writeHeader(fstream,routing_name);
			writeRouteHeader(fstream,route_name);
			writeRouteWaypoints(fstream,route_waypointsList);
			
			writeRoutingHeader(fstream,routing_name);
			writeRoutingParameters(fstream);
			writeRoutingWaypoints(fstream,routing_waypointsList);
			writeRouting(fstream,routing_waypointsList);
			writeFooter(fstream);
			} finally {
				fstream.close();
			}


	}
	
	/**
	 * Leaves Document open for the folders that follow. The document name is the escaped routing
	 * name with ".kml" appended, e.g. "Leg1" becomes "Leg1.kml".
	 */
	public static void writeHeader(FileWriter fstream,String routing_name) throws IOException{
		fstream.write("<Document>\n");
		fstream.write("\t<name>"+GPXFileWriter.escapeXml(routing_name)+".kml</name>\n");
		fstream.write("\t<description>Powered by Windpath (http://www.windpath.example)</description>\n");
		fstream.write("\t<ExtendedData xmlns:prefix=\"sg\">\n");
		fstream.write("\t\t<sg:version>1.0</sg:version>\n");
		fstream.write("\t</ExtendedData>\n");
	}
	
	/**
	 * Leaves the Folder open for the waypoint placemarks. The sg:type value "route" in
	 * ExtendedData marks this folder as the route, as opposed to the routing folder.
	 */
	public static void writeRouteHeader(FileWriter fstream,String route_name) throws IOException {
		fstream.write("\t<!-- ROUTE -->\n");
		fstream.write("\t<Folder>\n");
		fstream.write("\t\t<name>"+GPXFileWriter.escapeXml(route_name)+".kml</name>\n");
		fstream.write("\t\t<description></description>\n");
		fstream.write("\t\t<ExtendedData xmlns:prefix=\"sg\">\n");
		fstream.write("\t\t<sg:type>route</sg:type>\n");
		fstream.write("\t\t</ExtendedData>\n");
	}
	
	// also closes the route folder
	public static void writeRouteWaypoints(FileWriter fstream,List<Waypoint> routeList)  throws IOException {
		// Writes one Placemark per waypoint in list order; an empty list gives a folder with no
		// placemarks. Coordinates are longitude then latitude as KML expects, each with five
		// decimals and Locale.US so the separator is always a dot, e.g. longitude -4.5, latitude
		// 48.25 gives "-4.50000,48.25000".
		for(int i=0; i<routeList.size(); i++ ) {
			Waypoint wpt=routeList.get(i);
	 			
			fstream.write("\t\t<Placemark>\n");
			fstream.write("\t\t\t<name>"+GPXFileWriter.escapeXml(wpt.getName())+"</name>\n");
			fstream.write("\t\t\t<Point>\n");

			fstream.write("\t\t\t\t<coordinates>"+String.format(Locale.US,"%.5f",wpt.getLongitude())+","+String.format(Locale.US,"%.5f",wpt.getLatitude())+"</coordinates>\n");

			fstream.write("\t\t\t</Point>\n");
			fstream.write("\t\t</Placemark>\n");
		}
		fstream.write("\t</Folder>\n");


	}
	
	public static void writeRouteFooter(FileWriter fstream)  throws IOException { 

		fstream.write("\t</Folder>\n");

		
	}
	
	/**
	 * Leaves the routing Folder open: the parameters, routing placemarks and route line are all
	 * written inside it, and writeFooter closes it.
	 */
	public static void writeRoutingHeader(FileWriter fstream,String routing_name) throws IOException {
		
		fstream.write("\t<!-- ROUTING -->\n");
		fstream.write("\t<Folder>\n");
		fstream.write("\t\t<name>"+GPXFileWriter.escapeXml(routing_name)+".kml</name>\n");
		fstream.write("\t\t<description></description>\n");
	
	}
	
	/**
	 * Each value is written as stored in the default shared preferences, or the given default when
	 * the key is absent. Booleans become "true" or "false".
	 */
	public static void writeRoutingParameters(FileWriter fstream) throws IOException {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		
		fstream.write("\t\t<ExtendedData xmlns:prefix=\"sg\">\n");
		fstream.write("\t\t<sg:type>routing</sg:type>\n");
		fstream.write("\t\t<sg:polar>"+preferences.getString("polar", "") + "</sg:polar>\n");
		// Removes every occurrence of the external storage path from the grib file name, so a name
		// under that directory is stored relative to it, e.g. "/storage/emulated/0/grib/a.grb"
		// becomes "/grib/a.grb". A name outside that directory is written unchanged.
		String path=Environment.getExternalStorageDirectory().getAbsolutePath();
		String file=preferences.getString("wind_gribfile_name","");
		file=file.replace(path, "");
		fstream.write("\t\t<sg:gribfile>"+file + "</sg:gribfile>\n");
		fstream.write("\t\t<sg:gribfile_speed_multiplier>"+preferences.getString("grib_wind_speed_multiplier", "100") + "</sg:gribfile_speed_multiplier>\n");
		fstream.write("\t\t<sg:low_wind_efficiency>"+preferences.getString("low_wind_efficiency", "100") + "</sg:low_wind_efficiency>\n");
		fstream.write("\t\t<sg:high_wind_efficiency>"+preferences.getString("high_wind_efficiency", "100") + "</sg:high_wind_efficiency>\n");
		fstream.write("\t\t<sg:night_efficiency_loss>"+preferences.getString("night_efficiency_loss", "0") + "</sg:night_efficiency_loss>\n");
		fstream.write("\t\t<sg:auto_parameters>"+String.valueOf(preferences.getBoolean("auto_parameters", true)) + "</sg:auto_parameters>\n");
		fstream.write("\t\t<sg:isochrone_time_step>"+preferences.getString("isochrone_time_step", "60") + "</sg:isochrone_time_step>\n");
		fstream.write("\t\t<sg:overall_sweep_angle>"+preferences.getString("overall_sweep_angle", "160") + "</sg:overall_sweep_angle>\n");
		fstream.write("\t\t<sg:bearing_sector_angle>"+preferences.getString("bearing_sector_angle", "2") + "</sg:bearing_sector_angle>\n");
		fstream.write("\t\t<sg:mixed_routing>"+String.valueOf(preferences.getBoolean("mixed_routing",false)) + "</sg:mixed_routing>\n");
		fstream.write("\t\t<sg:mixed_routing_speed_limit>"+preferences.getString("mixed_routing_speed_limit", "0") + "</sg:mixed_routing_speed_limit>\n");
		fstream.write("\t\t<sg:mixed_routing_motoring_speed>"+preferences.getString("mixed_routing_motoring_speed", "6") + "</sg:mixed_routing_motoring_speed>\n");
		// This value comes from the static routing rather than preferences, formatted with five
		// decimals.
		fstream.write("\t\t<sg:tot_dog_motoring>"+String.format(Locale.US, "%.5f", routing.getMotoringLength()) + "</sg:tot_dog_motoring>\n");
		fstream.write("\t\t<sg:wind_limits>"+String.valueOf(preferences.getBoolean("wind_limits",false)) + "</sg:wind_limits>\n");
		fstream.write("\t\t<sg:min_wind_limit_up>"+preferences.getString("min_wind_limit_up", "0") + "</sg:min_wind_limit_up>\n");
		fstream.write("\t\t<sg:min_wind_limit_down>"+preferences.getString("min_wind_limit_down", "0") + "</sg:min_wind_limit_down>\n");
		fstream.write("\t\t<sg:max_wind_limit_down>"+preferences.getString("max_wind_limit_down", "60") + "</sg:max_wind_limit_down>\n");
		fstream.write("\t\t<sg:max_wind_limit_up>"+preferences.getString("max_wind_limit_up", "60") + "</sg:max_wind_limit_up>\n");
		fstream.write("\t\t<sg:min_wind_angle_limit_up>"+preferences.getString("min_wind_angle_limit_up", "0") + "</sg:min_wind_angle_limit_up>\n");
		fstream.write("\t\t<sg:max_wind_angle_limit_down>"+preferences.getString("max_wind_angle_limit_down", "180") + "</sg:max_wind_angle_limit_down>\n");
		fstream.write("\t\t<sg:land_avoidance>"+String.valueOf(preferences.getBoolean("land_avoidance",true)) + "</sg:land_avoidance>\n");
		fstream.write("\t\t<sg:shoreline_shapefile_desc>"+preferences.getString("shoreline_shapefile_desc", "") + "</sg:shoreline_shapefile_desc>\n");
		fstream.write("\t\t<sg:grib_current>"+String.valueOf(preferences.getBoolean("grib_current",true)) + "</sg:grib_current>\n");
		fstream.write("\t\t<sg:grib_current_file>"+preferences.getString("grib_current_file", "")+"</sg:grib_current_file>\n");
		fstream.write("\t\t</ExtendedData>\n");

				
	}
	
	public static void writeRoutingWaypoints(FileWriter fstream,List<WaypointRouting> routingHisto)  throws IOException {
		// Writes one Placemark per routing point in list order, each with its position, a
		// TimeStamp and ExtendedData holding weather and boat values.
		for(int i=0; i<routingHisto.size(); i++ ) {
			WaypointRouting wpt=routingHisto.get(i);
	 			
			fstream.write("\t\t<Placemark>\n");
			fstream.write("\t\t\t<name>"+wpt.getName()+"</name>\n");
			fstream.write("\t\t\t<Point>\n");

			// Same longitude-then-latitude, five-decimal Locale.US format as the route waypoints.
			fstream.write("\t\t\t\t<coordinates>"+String.format(Locale.US,"%.5f",wpt.getLongitude())+","+String.format(Locale.US,"%.5f",wpt.getLatitude())+"</coordinates>\n");

			fstream.write("\t\t\t</Point>\n");
			fstream.write("\t\t\t<TimeStamp>\n");
			// The timestamp is written exactly as getTimestamp returns it, so its text format
			// depends entirely on WaypointRouting.
			fstream.write("\t\t\t\t<when>"+wpt.getTimestamp()+"</when>\n");
			fstream.write("\t\t\t</TimeStamp>\n");
			fstream.write("\t\t\t<ExtendedData xmlns:prefix=\"sg\">\n");
			// Numeric values use three decimals with Locale.US, e.g. 12.34567 becomes "12.346".
			// The model attribute groups current values under "myocean" and wind values under
			// "gfs".
			fstream.write("\t\t\t\t<sg:WeatherVariable model=\"myocean\" name=\"cs\">"+String.format(Locale.US,"%.3f",wpt.getCurrentSpeed())+"</sg:WeatherVariable>\n");
			fstream.write("\t\t\t\t<sg:WeatherVariable model=\"myocean\" name=\"cd\">"+String.format(Locale.US,"%.3f",wpt.getCurrentDirection())+"</sg:WeatherVariable>\n");
			fstream.write("\t\t\t\t<sg:WeatherVariable model=\"gfs\" name=\"tws\">"+String.format(Locale.US,"%.3f",wpt.getTrueWindSpeed())+"</sg:WeatherVariable>\n");
			fstream.write("\t\t\t\t<sg:WeatherVariable model=\"gfs\" name=\"twd\">"+String.format(Locale.US,"%.3f",wpt.getTrueWindDirection())+"</sg:WeatherVariable>\n");
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"cog\">"+String.format(Locale.US,"%.3f",wpt.getCourseOverGround())+"</sg:BoatVariable>\n");
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"sog\">"+String.format(Locale.US,"%.3f",wpt.getSpeedOverGround())+"</sg:BoatVariable>\n");
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"dog\">"+String.format(Locale.US,"%.3f",wpt.getDistanceOverGround())+"</sg:BoatVariable>\n");
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"ctw\">"+String.format(Locale.US,"%.3f",wpt.getCourseThroughWater())+"</sg:BoatVariable>\n");
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"stw\">"+String.format(Locale.US,"%.3f",wpt.getSpeedThroughWater())+"</sg:BoatVariable>\n");
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"swa\">"+String.format(Locale.US,"%.3f",wpt.getSurfaceWindAngle())+"</sg:BoatVariable>\n");

			
			// The %f conversion requires getIsMotoring to return a float, double or BigDecimal;
			// otherwise String.format throws IllegalFormatConversionException. The value is
			// written with one decimal, e.g. 1 becomes "1.0".
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"ismotoring\">"+String.format(Locale.US,"%.1f",wpt.getIsMotoring())+"</sg:BoatVariable>\n");
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"dtw\">"+String.format(Locale.US,"%.3f",wpt.getDistToWaypoint())+"</sg:BoatVariable>\n");
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"dfwtf\">"+String.format(Locale.US,"%.3f",wpt.getRemDistToRouteEnd())+"</sg:BoatVariable>\n");
			// Sail name and tack are written as their string conversion, with no number
			// formatting.
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"sail\">"+wpt.getSail_name()+"</sg:BoatVariable>\n");
			fstream.write("\t\t\t\t<sg:BoatVariable name=\"tack\">"+wpt.getTack()+"</sg:BoatVariable>\n");



			fstream.write("\t\t\t</ExtendedData>\n");
			fstream.write("\t\t</Placemark>\n");


		}


	}
	
	
	/**
	 * Joins all routing points into a single LineString placemark in list order; tessellate 1
	 * tells KML viewers to draw the line along the ground. Points are written with Java's default
	 * string conversion rather than the five-decimal format used for the placemarks.
	 */
	public static void writeRouting(FileWriter fstream,List<WaypointRouting> routingHisto) throws IOException {
		fstream.write("\t\t<Placemark>\n");
		fstream.write("\t\t\t<name>Route</name>\n");
		fstream.write("\t\t\t<Description>WindpathRoute</Description>\n");
		fstream.write("\t\t\t<LineString>\n");
		fstream.write("\t\t\t\t<tessellate>1</tessellate>\n");
		fstream.write("\t\t\t\t<coordinates>\n");
		for(int i=0; i<routingHisto.size(); i++ ){
			WaypointRouting wpt=routingHisto.get(i);
			fstream.write("\t\t\t\t"+wpt.getLongitude()+","+wpt.getLatitude()+"\n");	
		}
		fstream.write("\t\t\t\t</coordinates>\n");
		fstream.write("\t\t\t</LineString>\n");
		fstream.write("\t\t</Placemark>\n");
				
	}
	
	/**
	 * Must be written last: it closes the routing Folder left open by writeRoutingHeader, then the
	 * Document and the kml root.
	 */
	public static void writeFooter(FileWriter fstream) throws IOException {
		fstream.write("\t</Folder>\n");
		fstream.write("</Document>\n");
		fstream.write("</kml>\n");
	}
	
	
}
