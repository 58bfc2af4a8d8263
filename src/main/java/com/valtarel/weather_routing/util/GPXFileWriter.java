/*
 * Writes the best route of a routing run as a GPX document. writeGpxRouteFile opens the file and
 * writes the XML declaration. It then writes a gpx root whose version and namespace, 1.1 or 1.0,
 * come from the "gpx_version_11" preference, and hands the single rte element to writeRoutePoints.
 * writeRoutePoints reads the best route points of the last isochrone and turns each point after
 * the first into one or two rtept elements, then adds the end point of the last leg. Each waypoint
 * is named with a running number and a UTC time from the shared formatter.
 */
package com.valtarel.weather_routing.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtarel.paid.SailGribApp;
import com.valtarel.weather_routing.RoutingPoint;
import com.valtarel.weather_routing.RoutingRun;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class GPXFileWriter {
		
	/**
	 * Shared by every waypoint name below; it formats times in UTC.
	 */
	private final static SimpleDateFormat waypointTimeFormat = new SimpleDateFormat("yyyyMMdd_HH:mm'Z'");
	static {
		// Names show UTC whatever the device time zone is.
		waypointTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	* save the best route of a routing run in gpx format
	* 
	* @param routeName
	* @param rr
	* @param f
	* @throws IOException
	*/
	public static void writeGpxRouteFile(String routeName, RoutingRun rr, File f) throws IOException  {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		// The file is created or overwritten, and the finally block closes it even when a write
		// throws.
		FileWriter fY = new FileWriter(f);
		try {
		fY.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");

		// An unset preference reads as false, so GPX 1.0 is the default.
		if (mPrefs.getBoolean("gpx_version_11", false)) {
			fY.write("<gpx\n" + 
						"\tversion=\"1.1\"\n" + 
						"\tcreator=\"SailGrib\"\n" +
	                    "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
	                    "\txmlns=\"http://www.topografix.com/GPX/1/1\"\n" + 
	                    "\txsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n");
		}
		else {
			fY.write("<gpx\n" + 
					"\tversion=\"1.0\"\n" + 
					"\tcreator=\"SailGrib\"\n" + 
			        "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
			        "\txmlns=\"http://www.topografix.com/GPX/1/0\"\n" +
			        "\txsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">\n");
		}
		// The route must sit between the root's opening tag and the closing tag written next.
		writeRoutePoints(routeName, fY, rr);
		fY.write("</gpx>");
		} finally {
			fY.close();
		}
		
	}
	
	/**
	 * This method creates the route section from the best route points of the last isochrone
	 * 
	 * @param routeName
	 * @param fY
	 * @param rr
	 * @throws IOException
	 */
	public static void writeRoutePoints(String routeName, FileWriter fY, RoutingRun rr) throws IOException {
		
		// With no isochrones this index is -1, and get throws IndexOutOfBoundsException.
		int last_iso = rr.getIsochrones().size()-1;
		ArrayList <RoutingPoint> best_isochrone = rr.getIsochrones().get(last_iso).getBestRoutePoints();
		fY.write("\t<rte>\n");
		// A null name goes through escapeXml as null, and concatenation then writes the text
		// "null".
		fY.write("\t\t<name>" + escapeXml(routeName) +"</name>\n");
		
		// An empty best-point list yields an rte holding only its name.
		if (best_isochrone.size() > 0) {
			int waypt_nb = 1;
			// Index 0 gives no waypoint of its own. With a single point the loop does nothing, and
			// only the end point below is written, numbered 1.
			for (int i = 1; i < best_isochrone.size(); i++) {
				RoutingPoint p = best_isochrone.get(i);
				// Both third coordinates at zero mark a leg sailed on one tack.
				if (p.getLat3() == 0 && p.getLng3() == 0) {
					// Distance over speed gives hours, and multiplying by 3600*1000 turns them
					// into milliseconds before the loop time. For example, 6 over 4 is 1.5 h, or
					// 5,400,000 ms earlier. The added 0.00001 keeps a zero speed from dividing by
					// zero.
					long p_loop_timenr = (long)(p.getLoop_timenr() - (p.getDistance_over_ground()/(p.getSpeed_over_ground()+.00001))* 3600 * 1000);
					String dateString = Integer.toString(waypt_nb) + "_" + waypointTimeFormat.format( new Date(p_loop_timenr));
					// There is only one tack for the current leg
					StringBuffer buffer = new StringBuffer()				
						.append("\t\t<rtept lat=\"" + p.getLat1() + "\" lon=\"" + p.getLng1() + "\">\n")
						.append("\t\t\t<ele>0.0</ele>\n")
						.append("\t\t\t<name>" + dateString + "</name>\n")
						.append("\t\t</rtept>\n");
					fY.write(buffer.toString());
					waypt_nb++;
				}
				else {
					// There are 2 tacks for the current leg
					// First one
					long p_loop_timenr = (long)(p.getLoop_timenr() - 
							(p.getDistance_over_ground()/(p.getSpeed_over_ground()+.00001))* 3600 * 1000 - 
							(p.getDistance_over_ground3()/(p.getSpeed_over_ground3()+.00001))* 3600 * 1000);
					// The first tack starts before both segments. With 1 h for one segment and 0.5
					// h for the other, its time is the loop time minus 1.5 h.
					String dateString = Integer.toString(waypt_nb) + "_" + waypointTimeFormat.format( new Date(p_loop_timenr));
				
					StringBuffer buffer = new StringBuffer()	
						.append("\t\t<rtept lat=\"" + p.getLat1() + "\" lon=\"" + p.getLng1() + "\">\n")
						.append("\t\t\t<ele>0.0</ele>\n")
						.append("\t\t\t<name>" + dateString + "</name>\n")
						.append("\t\t</rtept>\n");
					fY.write(buffer.toString());
					waypt_nb++;
					// Second one
					p_loop_timenr = (long)(p.getLoop_timenr() - (p.getDistance_over_ground()/(p.getSpeed_over_ground()+.00001))* 3600 * 1000);
					// The turn point at lat3/lng3 is timed before only the
					// distance_over_ground/speed_over_ground segment, so that segment runs from
					// the turn to the loop time.
					dateString = Integer.toString(waypt_nb) + "_" + waypointTimeFormat.format( new Date(p_loop_timenr));
				
					buffer = new StringBuffer()	
						.append("\t\t<rtept lat=\"" + p.getLat3() + "\" lon=\"" + p.getLng3() + "\">\n")
						.append("\t\t\t<ele>0.0</ele>\n")
						.append("\t\t\t<name>" + dateString + "</name>\n")
						.append("\t\t</rtept>\n");
					fY.write(buffer.toString());
					waypt_nb++;
				}
						
			}
			// add the end point of the last route point
			RoutingPoint p = best_isochrone.get(best_isochrone.size()-1);
			// The final point uses lat2/lng2 at the loop time itself, with no leg subtracted.
			long p_loop_timenr = p.getLoop_timenr();
			String dateString = Integer.toString(waypt_nb) + "_" + waypointTimeFormat.format( new Date(p_loop_timenr));
			StringBuffer buffer = new StringBuffer()	
				.append("\t\t<rtept lat=\"" + p.getLat2() + "\" lon=\"" + p.getLng2() + "\">\n")
				.append("\t\t\t<ele>0.0</ele>\n")
				.append("\t\t\t<name>" + dateString + "</name>\n")
				.append("\t\t</rtept>\n");
			fY.write(buffer.toString());
		}
		fY.write("\t</rte>\n");
	}
	
	// Escapes XML special characters so the route name cannot break the document
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped twice.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
