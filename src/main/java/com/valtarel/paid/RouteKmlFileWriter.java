/*
 * Writes a route as a KML file. The output is an XML declaration and kml root, then a Document
 * holding a Folder, one Point placemark per waypoint, one LineString placemark joining all
 * waypoints in list order, and the closing tags. Each helper writes only its own fragment, so they
 * must run in the order writeKmlRouteFile uses, header first and footer last, for the XML to be
 * well formed. Every line ends in CRLF.
 */
package com.valtarel.paid;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class RouteKmlFileWriter {

	public static void writeKmlRouteFile(String routeName,
			List<Waypoint> waypoints, File fileToWrite) throws IOException {

		// FileWriter replaces any existing content; the finally block closes the file even when a
		// write fails, and the IOException still reaches the caller.
		FileWriter fw = new FileWriter(fileToWrite);
		try {

		fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		fw.write("<kml xmlns:sg=\"http://www.marinenav.example\" xmlns=\"http://www.opengis.net/kml/2.2\">\r\n");

		writeRouteHeader(fw, routeName);

		writeRouteWaypoints(fw, waypoints);
		
		writeRoute(fw, waypoints);
	
			writeFooter(fw);
		} finally {
			fw.close();
		}
	}

	public static void writeRouteHeader(FileWriter file, String routeName) throws IOException {

			file.write("\t<Document>\r\n");
			// Route names are XML-escaped, and ".kml" is appended to both the Document and Folder
			// names.
			file.write("\t\t<name>" + GPXFileWriter.escapeXml(routeName) + ".kml</name>\r\n");
			file.write("\t\t<description>Powered by MarineNav (http://www.marinenav.example)</description>\r\n");
			file.write("\t\t<ExtendedData xmlns:prefix=\"sg\">\r\n");
			file.write("\t\t\t<sg:version>1.0</sg:version>\r\n");
			file.write("\t\t</ExtendedData>\r\n");
			file.write("\t\t<Folder>\r\n");
			file.write("\t\t\t<name>" + GPXFileWriter.escapeXml(routeName) + ".kml</name>\r\n");
			file.write("\t\t\t<description></description>\r\n");
			file.write("\t\t\t<ExtendedData xmlns:prefix=\"sg\">\r\n");
			file.write("\t\t\t<sg:type>route</sg:type>\r\n");
			file.write("\t\t\t</ExtendedData>\r\n");
	}
	
	
	public static void writeRouteWaypoints(FileWriter file, List<Waypoint> waypoints) throws IOException {

		for (int i = 0; i < waypoints.size(); i++) {
			Waypoint wp = waypoints.get(i);
			file.write("\t\t\t<Placemark>\r\n");
			file.write("\t\t\t\t<name>" + GPXFileWriter.escapeXml(wp.getName()) + "</name>\r\n");
			file.write("\t\t\t\t<Point>\r\n");
			// Coordinates use KML's longitude,latitude,altitude order, and the altitude is written
			// as stored, negative values included.
			file.write("\t\t\t\t\t<coordinates>" + wp.getLongitude() + "," + wp.getLatitude() + "," + wp.getAltitude() + "</coordinates>\r\n"); 
			file.write("\t\t\t\t</Point>\r\n");
			file.write("\t\t\t</Placemark>\r\n");
		}
	}

	
	/**
	 * Every waypoint appears a second time here, one coordinate tuple per line, forming a single
	 * line through the points in list order.
	 */
	public static void writeRoute(FileWriter file, List<Waypoint> waypoints) throws IOException {

	    file.write("\t\t\t<Placemark>\r\n");
	    file.write("\t\t\t\t<name>Route</name>\r\n");
	    file.write("\t\t\t\t<Description>SailGribRoute</Description>\r\n");
	    file.write("\t\t\t\t<LineString>\r\n");
	    file.write("\t\t\t\t\t<tessellate>1</tessellate>\r\n");
	    file.write("\t\t\t\t\t<coordinates>\r\n");
		for (int i = 0; i < waypoints.size(); i++) {
			Waypoint wp = waypoints.get(i);
		    file.write("\t\t\t\t\t"+wp.getLongitude()+"," + wp.getLatitude() + "," + wp.getAltitude() + "\r\n");
		}
	    file.write("\t\t\t\t\t</coordinates>\r\n");
	    file.write("\t\t\t\t</LineString>\r\n");
	    file.write("\t\t\t</Placemark>\r\n");
	}

	
	/**
	 * Closes the Folder and Document opened by writeRouteHeader and the kml root opened in
	 * writeKmlRouteFile.
	 */
	public static void writeFooter(FileWriter file) throws IOException {

		file.write("\t\t</Folder>\r\n");
		file.write("\t</Document>\r\n");
		file.write("</kml>\r\n");

	}

}
