/*
 * Serializes one slow zone into a KML document on disk. writeKmlSlowZoneFile opens the file,
 * writes the XML declaration and kml root, then calls writeHeader, writeSlowZonePolygon and
 * writeFooter in that order on the same writer. The footer closes the Document and kml elements
 * opened earlier, so the three must run in that sequence. Only the first polygon of the zone is
 * written, and the zone name passes through escapeXml before it enters the markup.
 */
package com.valtarel.slow_zone;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;


/**
 * Writes a slow zone to a KML file.
 */
public class SlowZoneKmlFileWriter {
	private static final String TAG = SlowZoneKmlFileWriter.class.getSimpleName();

	public static void writeKmlSlowZoneFile(SlowZone slowZone, File outputFile) throws IOException {
		FileWriter writer = new FileWriter(outputFile);
		// The finally block closes the file even when a write fails, and the IOException still
		// reaches the caller.
		try {
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		writer.write("<kml xmlns:sg=\"http://www.zone-namespace.example\" xmlns=\"http://www.opengis.net/kml/2.2\">\r\n");
		writeHeader(writer, slowZone.getZoneName());
		writeSlowZonePolygon(writer, slowZone);
		writeFooter(writer);
		} finally {
		writer.close();
		}
	}

	public static void writeHeader(FileWriter writer, String fileName) throws IOException {
		// header of file
		writer.write("<Document>\r\n");
		//name
		if(fileName.endsWith(".kml")){
			writer.write("	<name>" + escapeXml(fileName) + "</name>\r\n");
		}
		else{
			writer.write("	<name>" + escapeXml(fileName) + ".kml</name>\r\n");
		}
		writer.write("\t<Style id=\"sn_ylw-pushpin\">\r\n");
		writer.write("\t\t<LineStyle>\r\n");
		writer.write("\t\t\t<color>ff9a9a9a</color>\r\n");
		writer.write("\t\t</LineStyle>\r\n");
		writer.write("\t\t<PolyStyle>\r\n");
		writer.write("\t\t\t<color>7f0000ff</color>\r\n");
		writer.write("\t\t</PolyStyle>\r\n");
		writer.write("\t</Style>\r\n");
		writer.write("\t<Style id=\"sh_ylw-pushpin\">\r\n");
		writer.write("\t\t<IconStyle>\r\n");
		writer.write("\t\t\t<scale>1.2</scale>\r\n");
		writer.write("\t\t</IconStyle>\r\n");
		writer.write("\t\t<LineStyle>\r\n");
		writer.write("\t\t\t<color>ff9a9a9a</color>\r\n");
		writer.write("\t\t</LineStyle>\r\n");
		writer.write("\t\t<PolyStyle>\r\n");
		writer.write("\t\t\t<color>7f0000ff</color>\r\n");
		writer.write("\t\t</PolyStyle>\r\n");
		writer.write("\t</Style>\r\n");
		writer.write("\t<StyleMap id=\"msn_ylw-pushpin\">\r\n");
		writer.write("\t\t<Pair>\r\n");
		writer.write("\t\t\t<key>normal</key>\r\n");
		writer.write("\t\t\t<styleUrl>#sn_ylw-pushpin</styleUrl>\r\n");
		writer.write("\t\t</Pair>\r\n");
		writer.write("\t\t<Pair>\r\n");
		writer.write("\t\t\t<key>highlight</key>\r\n");
		writer.write("\t\t\t<styleUrl>#sh_ylw-pushpin</styleUrl>\r\n");
		writer.write("\t\t</Pair>\r\n");
		writer.write("\t</StyleMap>\r\n");

	}

	public static void writeSlowZonePolygon(FileWriter writer, SlowZone slowZone) throws IOException {
		// coordinates of the first polygon as "lon,lat,0 " tuples

		DecimalFormat coordFormat = new DecimalFormat("0.0000");
		// The zone must hold at least one polygon; this get(0) sits outside the try, so an empty
		// polygon list throws to the caller.
		int nbPoint = slowZone.getPolygons().get(0).points.size();
		String pointString = "";
		try{
		for(int i=0; i<nbPoint; i++) {
			// Locale.US forces a dot as decimal separator whatever the device locale, and %.4f
			// rounds to four places: longitude -4.48612 and latitude 48.3901 give
			// "-4.4861,48.3901,0 ". Each KML tuple is longitude, latitude, altitude, with altitude
			// fixed at 0 and a space between tuples.
			pointString +=  String.format(Locale.US,"%.4f",slowZone.getPolygons().get(0).getPoints().get(i).getLongitude());
			pointString +=  ",";
			pointString +=  String.format(Locale.US,"%.4f",slowZone.getPolygons().get(0).getPoints().get(i).getLatitude());
			pointString +=  ",0 ";
		}
		}
		catch(ArrayIndexOutOfBoundsException ex){
			Log.w(TAG,"trying to access a polygon point that does not exist "+ex);
		}
		writer.write("\t<Placemark>\r\n");
		writer.write("	<name>" + escapeXml(slowZone.getZoneName()) + "</name>\r\n");
		writer.write("\t<ExtendedData xmlns:prefix=\"sg\">\r\n");
		// The efficiency is written unformatted, from its plain string conversion, inside the
		// sg-prefixed element whose namespace the kml root declares.
		writer.write("		<sg:polar_efficiency>" + slowZone.getPolarEfficiency() + "</sg:polar_efficiency>\r\n");
		writer.write("\t</ExtendedData>\r\n");
		writer.write("	<description>" + escapeXml(slowZone.getZoneName()) + "</description>\r\n");
		writer.write("\t<styleUrl>#msn_ylw-pushpin</styleUrl>\r\n");
		writer.write("\t\t<Polygon>\r\n");
		writer.write("\t\t\t<tessellate>1</tessellate>\r\n");
		writer.write("\t\t\t<outerBoundaryIs>\r\n");
		writer.write("\t\t\t\t<LinearRing>\r\n");
		writer.write("\t\t\t\t\t<coordinates>\r\n");
		writer.write("					"+ pointString + "\r\n");
		writer.write("\t\t\t\t\t</coordinates>\r\n");
		writer.write("\t\t\t\t</LinearRing>\r\n");
		writer.write("\t\t\t</outerBoundaryIs>\r\n");
		writer.write("\t\t</Polygon>\r\n");
		writer.write("\t</Placemark>\r\n");

	}

	public static void writeFooter(FileWriter writer) throws IOException {
		// footer of file
		writer.write("\t</Document>\r\n");
		writer.write("</kml>\r\n");
	}

	// escapes characters that would break the XML markup
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// Ampersands are replaced first so the & of the entities added next is not escaped again:
		// "A&B<1>" becomes "A&amp;B&lt;1&gt;". Quotes stay as they are, which suffices for element
		// text, the only place this writer uses the result.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
