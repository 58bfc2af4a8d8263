/*
 * Writes a nogozone as a KML document: an XML declaration and the kml root, a Document header with
 * the zone name and a fixed style map, one Placemark holding the coordinates of the first polygon,
 * then the closing tags. writeKmlNoGoZoneFile calls the three static helpers in that order on one
 * FileWriter, and the output is well formed only when they run in that order. Every line ends with
 * CRLF.
 */
package com.valtarel.paid;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import unnamed.ZonePolygon;

//////////////////////////////////////////////////////////////////////////////////////

/**
 * This class helps in writing down NoGoZone kml files
 * 
 */
public class NoGoZoneKmlFileWriter {

	private static final String TAG = NoGoZoneKmlFileWriter.class.getSimpleName(); 

	/**
	 * This static method will write a kml given a nogozone object
	 * 
	 * @param n
	 *            nogozone to store
	 * @param f file to write to
	 */
	public static void writeKmlNoGoZoneFile(NoGoZone n, File f) throws IOException {
		FileWriter file;

		// The FileWriter replaces any existing file content; the finally block closes it even when
		// a write throws, and the IOException still reaches the caller.
		file = new FileWriter(f);
		try {
		file.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+"\r\n");
		file.write("<kml xmlns:sg=\"http://www.sailgrib.com\" xmlns=\"http://www.opengis.net/kml/2.2\">"+"\r\n");
		NoGoZoneKmlFileWriter.writeHeader(file, n.getZoneName());
		writeNoGoZonePolygon(file, n);
		NoGoZoneKmlFileWriter.writeFooter(file);
		} finally {
			file.close();
		}
	}

	//////////////////////////////////////////////////////////////


	public static void writeHeader(FileWriter file, String fileName) throws IOException {

		file.write("<Document>"+"\r\n");
		// The name always ends in ".kml": "Reef" is written as "Reef.kml", while "Reef.kml" is
		// kept as it is.
		if (fileName.endsWith(".kml")) {
			file.write("\t<name>"+ GPXFileWriter.escapeXml(fileName) +"</name>"+"\r\n");
		}
		else {
			file.write("\t<name>"+ GPXFileWriter.escapeXml(fileName) +".kml</name>"+"\r\n");
		}
		
		// The normal and highlight styles differ only in the icon scale and share the same line
		// and fill colours; the StyleMap below pairs them under the id that the Placemark's
		// styleUrl points to.
		file.write("\t<Style id=\"sn_ylw-pushpin\">"+"\r\n");
		file.write("\t\t<LineStyle>"+"\r\n");
		file.write("\t\t\t<color>ff9a9a9a</color>"+"\r\n");
		file.write("\t\t</LineStyle>"+"\r\n");
		file.write("\t\t<PolyStyle>"+"\r\n");
		file.write("\t\t\t<color>7f0000ff</color>"+"\r\n");
		file.write("\t\t</PolyStyle>"+"\r\n");
		file.write("\t</Style>"+"\r\n");
		file.write("\t<Style id=\"sh_ylw-pushpin\">"+"\r\n");
		file.write("\t\t<IconStyle>"+"\r\n");
		file.write("\t\t\t<scale>1.2</scale>"+"\r\n");
		file.write("\t\t</IconStyle>"+"\r\n");
		file.write("\t\t<LineStyle>"+"\r\n");
		file.write("\t\t\t<color>ff9a9a9a</color>"+"\r\n");
		file.write("\t\t</LineStyle>"+"\r\n");
		file.write("\t\t<PolyStyle>"+"\r\n");
		file.write("\t\t\t<color>7f0000ff</color>"+"\r\n");
		file.write("\t\t</PolyStyle>"+"\r\n");
		file.write("\t</Style>"+"\r\n");
		file.write("\t<StyleMap id=\"msn_ylw-pushpin\">"+"\r\n");
		file.write("\t\t<Pair>"+"\r\n");
		file.write("\t\t\t<key>normal</key>"+"\r\n");
		file.write("\t\t\t<styleUrl>#sn_ylw-pushpin</styleUrl>"+"\r\n");
		file.write("\t\t</Pair>"+"\r\n");
		file.write("\t\t<Pair>"+"\r\n");
		file.write("\t\t\t<key>highlight</key>"+"\r\n");
		file.write("\t\t\t<styleUrl>#sh_ylw-pushpin</styleUrl>"+"\r\n");
		file.write("\t\t</Pair>"+"\r\n");
		file.write("\t</StyleMap>"+"\r\n");
	}

	/**
	 * write polygons in the nogozone object
	 * @param file
	 * @param n
	 * @throws IOException
	 */
	public static void writeNoGoZonePolygon(FileWriter file, NoGoZone n) throws IOException {
		new DecimalFormat("0.0000");
		String allCoords = "";
		
		// Only the first polygon is written, so any other polygons in the zone are left out of the
		// file.
		ZonePolygon polygon = n.getPolygons().get(0);
	    try {
	        for (int j = 0; j < polygon.points.size(); j++) {
	            // Each point becomes "lon,lat,0 " with four decimals, and Locale.US keeps the
	            // decimal separator a dot, so longitude -4.5 with latitude 48.1 gives
	            // "-4.5000,48.1000,0 ".
	            allCoords = allCoords + String.format(Locale.US, "%.4f",polygon.getPoints().get(j).getLongitude()) + "," + String.format(Locale.US, "%.4f",polygon.getPoints().get(j).getLatitude()) + ",0 ";
	        }
	    }catch(ArrayIndexOutOfBoundsException e) {
	        Log.w(TAG, "trying to access a polygon point that does not exist " + e);
	    }

		file.write("\t<Placemark>"+"\r\n");
		file.write("\t<name>"+GPXFileWriter.escapeXml(n.getZoneName())+"</name>"+"\r\n");
		file.write("\t<description>"+GPXFileWriter.escapeXml(n.getZoneName())+"</description>"+"\r\n");
		file.write("\t<styleUrl>#msn_ylw-pushpin</styleUrl>"+"\r\n");
		file.write("\t\t<Polygon>"+"\r\n");
		file.write("\t\t\t<tessellate>1</tessellate>"+"\r\n");
		file.write("\t\t\t<outerBoundaryIs>"+"\r\n");
		file.write("\t\t\t\t<LinearRing>"+"\r\n");
		file.write("\t\t\t\t\t<coordinates>"+"\r\n");
		// All coordinate tuples go on one line, each followed by a space, as the KML coordinates
		// element expects.
		file.write("\t\t\t\t\t"+allCoords+"\r\n");
		file.write("\t\t\t\t\t</coordinates>"+"\r\n");
		file.write("\t\t\t\t</LinearRing>"+"\r\n");
		file.write("\t\t\t</outerBoundaryIs>"+"\r\n");
		file.write("\t\t</Polygon>"+"\r\n");
		file.write("\t</Placemark>"+"\r\n");

	}

	public static void writeFooter(FileWriter file) throws IOException {

		// Closes the Document opened in writeHeader and the kml root written by
		// writeKmlNoGoZoneFile.
		file.write("\t</Document>"+"\r\n");
		file.write("</kml>"+"\r\n");
	}

	//////////////////////////////////////////////////////////////////////////////////////
}
